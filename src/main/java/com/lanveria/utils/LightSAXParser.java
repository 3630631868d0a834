/*
 * Runs a SAX parse of an XML stream and sends every callback to one DefaultHandler, so callers
 * keep their element logic and results in the handler's own state and read them once parser
 * returns.
 */
package com.lanveria.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parsing of server XML.
 */
public class LightSAXParser {

	/**
	 * Parses the stream with the handler. The parser is namespace-aware, so handlers get the
	 * element name as localName.
	 */
	public static void parser(InputStream in, DefaultHandler handler)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		// DefaultHandler also implements the error and DTD callbacks, so the same object receives
		// parse errors; by default it ignores warnings and recoverable errors and rethrows fatal
		// ones, which end the parse with a SAXException.
		reader.setErrorHandler(handler);
		reader.setDTDHandler(handler);
		reader.parse(new InputSource(in));
	}
}
