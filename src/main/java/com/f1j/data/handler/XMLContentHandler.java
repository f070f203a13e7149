/*
 * Forwards SAX parse events to an XMLReader. A document start calls start(), and each element
 * start calls element() with the qualified name, followed by one elementAttribute() call per
 * attribute in document order. Character data and ignorable whitespace both go to elementText(),
 * element ends go to endElement(), and the document end goes to close(). Any F1Exception from the
 * reader is wrapped in a SAXException, which aborts the parse and surfaces from the parser's parse
 * call. Prefix mappings, processing instructions, skipped entities and the locator are dropped.
 */
package com.f1j.data.handler;

import com.f1j.util.F1Exception;
import com.f1j.xml.XMLReader;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {

	/**
	 * Receives every forwarded event; set once by the package-private constructor, so only classes
	 * in this package can create handlers.
	 */
	private XMLReader m_reader; 

	/*package visibility*/ XMLContentHandler(XMLReader reader) {
		m_reader = reader;
	}

    //---------------------  
    // The four events over which we need control
    //---------------------  
    public void startElement(String namespaceURI, String localName,
                             String qualifiedName, Attributes atts) throws SAXException {
		try {
			m_reader.element(qualifiedName);
			// Attributes are sent after element() so the reader can attach them to the element
			// just opened.
			for( int i = 0, len = atts.getLength(); i < len; i++ ) {
				m_reader.elementAttribute(atts.getQName(i), atts.getValue(i));
			}
        }
		catch(F1Exception ex) {
			throw new SAXException(ex);
		}
    }  

    public void endElement(String namespaceURI, String localName,
                           String qualifiedName) throws SAXException {
		try {
			m_reader.endElement();
        }
		catch(F1Exception ex) {
			throw new SAXException(ex);
		}
    }

    public void characters(char[] chars, int start, 
                           int length) throws SAXException {
		try {
			// SAX may split one run of text over several calls, so the reader can see more than
			// one elementText() per text node.
			m_reader.elementText(new String(chars, start, length));
        }
		catch(F1Exception ex) {
			throw new SAXException(ex);
		}
    }

	public void ignorableWhitespace (char[] ch, int start, 
									 int length) throws SAXException{
		try {
			// Whitespace the parser marks as ignorable is still passed on as text, so it is not
			// lost.
			m_reader.elementText(new String(ch, start, length));
        }
		catch(F1Exception ex) {
			throw new SAXException(ex);
		}
	}     
  
    //   --- Start DefaultHandler baggage ---------------
    public void setDocumentLocator(Locator locator) {}
    public void startDocument() throws SAXException { 
		try {
			m_reader.start();
        }
		catch(F1Exception ex) {
			throw new SAXException(ex);
		}
	}      
    public void endDocument() throws SAXException { 
		try {
			m_reader.close();
        }
		catch(F1Exception ex) {
			throw new SAXException(ex);
		}
	}
    public void startPrefixMapping(String prefix, String uri) throws SAXException {}
    public void endPrefixMapping(String prefix) throws SAXException {}
    public void processingInstruction(String target, 
                                      String data) throws SAXException {}
    public void skippedEntity(String name) throws SAXException {}
    //   --- End DefaultHandler baggage ---------------------  
}
