/*
 * Reads an XML config into a ClientConfig through the SAX callbacks of the inherited XMLParser.
 * startElement creates the ClientConfig when the config element opens, characters copies the
 * current element's text into host, shareUrl or chanleVer, and parse runs the SAX parser over the
 * stream and returns the filled object.
 */
package com.pelneren.GameElf.Parser;

import com.pelneren.xml.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析配置
 */
public class ConfigParser extends XMLParser {

	public ConfigParser(InputStream is) {
		super(is);
	}

	ClientConfig config;

	final static String TAG_CONFIG = "config";
	final static String TAG_HOST = "host";
	final static String TAG_CHNANEL_VER = "chanel_ver";
	final static String TAG_SHARE_URL = "share_url";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Relies on tag and text as the superclass leaves them after its own characters call.
		if (TAG_HOST.equals(this.tag)) {
			config.host = text;
		} else if (TAG_SHARE_URL.equals(this.tag)) {
			config.shareUrl = text;
		} else if (TAG_CHNANEL_VER.equals(tag)) {
			// Null text sets 0, while non-numeric text makes parseInt throw NumberFormatException,
			// which parse does not catch.
			if (text != null) {
				config.chanleVer = Integer.parseInt(text);
			} else {
				config.chanleVer = 0;
			}

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

	}

	public Object parse() {
		try {
			parser.parse(is, this);
		} catch (SAXException e) {
			e.printStackTrace();
			// On a SAX or IO failure, parse returns null rather than a partly filled config.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Returns null if the document had no config element, because config is only created in
		// startElement.
		return config;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (TAG_CONFIG.equals(localName)) {
			config = new ClientConfig();
		}
	}

	public class ClientConfig {
		public String host;
		public String shareUrl;
		public int chanleVer;
	}

}
