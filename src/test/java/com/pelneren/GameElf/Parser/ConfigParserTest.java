/*
 * Robolectric tests of ConfigParser reading UTF-8 byte streams: well-formed config XML gives a
 * ClientConfig with host, share url and channel version, and malformed XML gives null.
 */
package com.pelneren.GameElf.Parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

	/**
	 * parse returns a general type, so the result is cast. A null result passes through the cast
	 * unchanged, which is what the broken-XML test relies on.
	 */
	ConfigParser.ClientConfig parse(String xml) {
		return (ConfigParser.ClientConfig) new ConfigParser(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).parse();
	}

	@Test
	public void readsHostShareUrlAndChannelVersion() {
		ConfigParser.ClientConfig config = parse("<?xml version=\"1.0\"?>\n<config>\n  <host>http://h:1</host>\n"
				+ "  <share_url>http://s/x</share_url>\n  <chanel_ver>2</chanel_ver>\n</config>\n");
		assertEquals("http://h:1", config.host);
		assertEquals("http://s/x", config.shareUrl);
		// The chanel_ver text is read as a number: "2" becomes 2.
		assertEquals(2, config.chanleVer);
	}

	@Test
	public void brokenXmlGivesNoConfig() {
		// The host element is never closed, so the document is not well-formed.
		assertNull(parse("<config><host>x</config>"));
	}
}
