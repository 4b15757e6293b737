/*
 * Tracks the current element and its text for SAX subclasses. startElement resets text, characters
 * appends each chunk, and endElement clears both, so a subclass should read text in endElement
 * before calling super.
 */
package com.pelneren.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser base: tag holds the element being read and text its characters so far, both
 * cleared when the element ends. Subclasses read them in their callbacks and run parse().
 */
public abstract class XMLParser extends DefaultHandler {
	protected InputStream is;
	protected SAXParser parser;
	protected String tag;
	protected String text;

	public XMLParser(InputStream is) {
		this.is = is;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Needed for localName to be filled in; tag is taken from it.
			factory.setNamespaceAware(true);
			// If parser creation fails, parser stays null.
			parser = factory.newSAXParser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		tag = localName;
		text = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String part = new String(ch, start, length);
		// SAX may split one text node into several calls: "a&amp;b" can arrive as "a", "&" and
		// "b", giving "a&b".
		text = text == null ? part : text + part;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// After a child element ends, tag is null even though the parent is still open.
		tag = null;
		text = null;
	}

	public abstract Object parse();
}
