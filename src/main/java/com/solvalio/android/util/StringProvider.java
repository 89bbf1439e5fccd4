/*
 * Loads UI strings once, when the class is first used, from two XML resources: one for the default
 * locale's language and one default file. A lookup tries the language table first, then the
 * default table. If both miss, it logs an error and returns an empty string, so callers never get
 * null.
 */
package com.solvalio.android.util;

import android.util.Log;

import com.solvalio.android.pdf.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class StringProvider {
	private static HashMap<String, String> defaultStrings;
	private static HashMap<String, String> localizedStrings;
	
	static {
		// Constructing an instance here runs the private constructor's loading code once, at class
		// initialization.
		new StringProvider();
	}
	
	private StringProvider() {
		StringProvider.defaultStrings = new HashMap<String, String>();
		
		// Example: with German as the default locale, this resolves to /strings/strings-de.xml.
		String localeTag = "/strings/strings-" + Locale.getDefault().getLanguage() + ".xml";
		
		InputStream stringStream = this.getClass().getResourceAsStream(localeTag.toLowerCase());
		// The language table exists only when its resource is found. If parsing then fails, the
		// table stays empty but non-null, and lookups still fall through to the defaults.
		if (stringStream != null) {
			StringProvider.localizedStrings = new HashMap<String, String>();
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(stringStream);
				
				parseStrings(doc, localizedStrings);
			} catch (IOException ex) {
				Log.e("error on parse", Log.getStackTraceString(ex));
			} catch (SAXException ex) {
				Log.e("error on parse", Log.getStackTraceString(ex));
			} catch (ParserConfigurationException ex) {
				Log.e("error on parse", Log.getStackTraceString(ex));
			} finally {
				StreamUtils.closeQuietly(stringStream);
			}
		}
		
		try {
			// The default file is expected on the classpath; only I/O, parse and configuration
			// errors are caught.
			stringStream = this.getClass().getResourceAsStream("/strings/strings.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stringStream);
			parseStrings(doc, defaultStrings);
		} catch (IOException ex) {
			Log.e("error on parse", Log.getStackTraceString(ex));
		} catch (SAXException ex) {
			Log.e("error on parse", Log.getStackTraceString(ex));
		} catch (ParserConfigurationException ex) {
			Log.e("error on parse", Log.getStackTraceString(ex));
		} finally {
			StreamUtils.closeQuietly(stringStream);
		}
	}
	
	public static String getString(String id) {
		String ret = null;
		
		if (localizedStrings != null)
			ret = localizedStrings.get(id);
		
		if (ret == null)
			ret = defaultStrings.get(id);
		
		if (ret == null) {
			ret = "";
			Log.e("error on string provider", "no value found for string: " + id);
		}
		return ret;
		
	}

	private void parseStrings(Document doc, HashMap<String, String> map) {
		NodeList stringElements = doc.getElementsByTagName("string");
		
		for (int idx = 0; idx < stringElements.getLength(); ++idx) {
			Node string = stringElements.item(idx);
			// Each string element must carry a name attribute and text content, and a repeated
			// name keeps the later value.
			map.put(string.getAttributes().getNamedItem("name").getNodeValue(), string.getChildNodes().item(0).getNodeValue());
		}
	}
}
