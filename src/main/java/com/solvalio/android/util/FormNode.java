package com.solvalio.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A mutable XML element: its name as written (with any prefix, e.g. xfa:datasets), attributes,
 * text and child elements. Used for XFA packets and XFDF. Attribute names are matched ignoring
 * case; element names exactly.
 */
public class FormNode {
	private String name;
	/** Attribute names and values in document order, as name/value pairs. */
	private ArrayList<String[]> attributes = new ArrayList<String[]>();
	private String text;
	private Vector<FormNode> children = new Vector<FormNode>();

	public FormNode() {
	}

	public FormNode(String name) {
		this.name = name;
	}

	/**
	 * Replaces this node with the root element of the XML read from the stream.
	 *
	 * @throws XmlParseException when the XML is not well formed
	 */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Not every parser knows this feature; external entities are still not loaded below.
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			root = builder.parse(in).getDocumentElement();
		} catch (SAXParseException e) {
			throw new XmlParseException(null, e.getLineNumber(), e.getMessage());
		} catch (SAXException e) {
			throw new XmlParseException(null, e.getMessage());
		} catch (ParserConfigurationException e) {
			throw new XmlParseException(null, e.getMessage());
		}
		attributes.clear();
		children.clear();
		text = null;
		read(root);
	}

	private void read(Element element) {
		name = element.getTagName();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			attributes.add(new String[] { attrs.item(i).getNodeName(), attrs.item(i).getNodeValue() });
		}
		StringBuilder content = new StringBuilder();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				FormNode child = new FormNode();
				child.read((Element) node);
				children.add(child);
			} else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				content.append(node.getNodeValue());
			}
		}
		// Whitespace that only lays out child elements is not text.
		if (content.length() > 0 && (children.isEmpty() || content.toString().trim().length() > 0)) {
			text = content.toString();
		}
	}

	/**
	 * Writes the element as UTF-8 XML with an XML declaration.
	 */
	public void write(OutputStream out) throws IOException {
		write(out, true);
	}

	/**
	 * Writes the element as UTF-8 XML, with an XML declaration when declaration is true.
	 */
	public void write(OutputStream out, boolean declaration) throws IOException {
		Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		if (declaration) {
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		}
		write(writer);
		writer.flush();
	}

	private void write(Writer writer) throws IOException {
		writer.write('<');
		writer.write(name);
		for (String[] attribute : attributes) {
			writer.write(' ');
			writer.write(attribute[0]);
			writer.write("=\"");
			writer.write(escape(attribute[1]));
			writer.write('"');
		}
		if (text == null && children.isEmpty()) {
			writer.write("/>");
			return;
		}
		writer.write('>');
		if (text != null) {
			writer.write(escape(text));
		}
		for (FormNode child : children) {
			child.write(writer);
		}
		writer.write("</");
		writer.write(name);
		writer.write('>');
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String name() {
		return name;
	}

	/**
	 * The element's text, or null when it has none.
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The attribute's value, or null when it is absent.
	 */
	public String getAttribute(String attributeName) {
		for (String[] attribute : attributes) {
			if (attribute[0].equalsIgnoreCase(attributeName)) {
				return attribute[1];
			}
		}
		return null;
	}

	public String getAttributeOrDefault(String attributeName, String defaultValue) {
		String value = getAttribute(attributeName);
		return value != null ? value : defaultValue;
	}

	/**
	 * The attribute as an integer, or defaultValue when it is absent.
	 *
	 * @throws XmlParseException when the value is not an integer
	 */
	public int attributeInt(String attributeName, int defaultValue) {
		String value = getAttribute(attributeName);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new XmlParseException(name, "attribute " + attributeName + " is not an integer: " + value);
		}
	}

	/**
	 * Sets the attribute to the value's text; bytes are taken one char per byte.
	 */
	public void setAttribute(String attributeName, Object value) {
		String s = value instanceof byte[] ? new String((byte[]) value, StandardCharsets.ISO_8859_1) : String.valueOf(value);
		for (String[] attribute : attributes) {
			if (attribute[0].equalsIgnoreCase(attributeName)) {
				attribute[1] = s;
				return;
			}
		}
		attributes.add(new String[] { attributeName, s });
	}

	/**
	 * The first child element with the given name, or null.
	 */
	public FormNode getChild(String childName) {
		for (FormNode child : children) {
			if (childName.equals(child.name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * The child elements themselves; changes to the vector change this node.
	 */
	public Vector<FormNode> getChildren() {
		return children;
	}

	/**
	 * A new vector of the child elements with the given name.
	 */
	public Vector<FormNode> getChildren(String childName) {
		Vector<FormNode> named = new Vector<FormNode>();
		for (FormNode child : children) {
			if (childName.equals(child.name)) {
				named.add(child);
			}
		}
		return named;
	}

	public int getChildCount() {
		return children.size();
	}

	public FormNode childAt(int index) {
		return children.get(index);
	}

	public void addChild(FormNode child) {
		children.add(child);
	}

	public void removeChild(FormNode child) {
		children.remove(child);
	}
}
