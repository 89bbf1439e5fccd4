/*
 * Parses XML into a FormNode tree and reads its names, attributes, text and children. It then
 * changes one text value, writes the tree out and parses the output again to compare. Malformed
 * input must raise XmlParseException with the line of the error in its message.
 */
package com.solvalio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class FormNodeTest {
	private static FormNode parse(String xml) throws Exception {
		// The root is made with the name "datasets", but after parsing, name() reports the
		// document element's qualified name with its prefix kept.
		FormNode node = new FormNode("datasets");
		node.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return node;
	}

	/** An XFA datasets packet is read, a value changed, and the packet written back and read again. */
	@Test
	public void readsChangesAndWritesXfaDatasets() throws Exception {
		FormNode datasets = parse("<?xml version=\"1.0\"?>\n"
				+ "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\">\n"
				+ "  <xfa:data>\n    <form1 Name=\"f\"><name>Ann &amp; Bo</name><city/><item>a</item><item>b</item></form1>\n"
				+ "  </xfa:data>\n</xfa:datasets>");

		assertEquals("xfa:datasets", datasets.name());
		FormNode form = datasets.getChild("xfa:data").getChildren().get(0);
		// The attribute is written as Name but asked for as name, so the lookup is expected to
		// ignore case.
		assertEquals("f", form.getAttribute("name"));
		assertEquals("Ann & Bo", form.getChild("name").getText());
		// An empty element such as <city/> has null text, not an empty string. The same holds for
		// form1, which holds only child elements.
		assertNull(form.getChild("city").getText());
		assertNull(form.getText());
		assertEquals(2, form.getChildren("item").size());

		// The new text holds a non-ASCII letter and markup characters. Reading it back unchanged
		// shows that write escapes '<' and keeps UTF-8 intact.
		form.getChild("city").setText("Köln <centre>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		datasets.write(out, false);
		// The output starts with the root element, with no XML declaration before it.
		assertTrue(out.toString("UTF-8").startsWith("<xfa:datasets xmlns:xfa="));

		FormNode reread = parse(out.toString("UTF-8"));
		FormNode form2 = reread.getChild("xfa:data").childAt(0);
		assertEquals("Köln <centre>", form2.getChild("city").getText());
		assertEquals("Ann & Bo", form2.getChild("name").getText());
		// The four children are name, city and the two item elements.
		assertEquals(4, form2.getChildCount());
	}

	@Test
	public void badXmlThrowsXmlParseException() throws Exception {
		try {
			parse("<xfdf>\n<fields>\n<field name=\"a\"></fields>\n</xfdf>");
			fail("parsed bad XML");
		} catch (XmlParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("at line 3"));
		}
	}
}
