/*
 * Wraps JAXP parsing and XSLT for the library. The constructor checks that the needed SAX, DOM and
 * JAXP classes can be loaded. parseXML streams a document through XMLContentHandler into an
 * XMLReader. parseToDoc builds a DOM, optionally validating it against a drml.xsd found on the
 * system class path, and stores the error handler it installs in m_xmlErrorHandler. haveErrors and
 * reportErrors read that handler, so they only reflect the latest parseToDoc call. The transform
 * methods apply an XSL stylesheet and return either a DOM or an in-memory stream; their inputs are
 * read through a SAX source that replaces external entities with empty content.
 */
package com.f1j.data.handler;

import com.f1j.data.XMLOptions;
import com.f1j.util.F1Exception;
import com.f1j.util.LoggingObj;
import com.f1j.util.Message;
import com.f1j.xml.XMLReader;
import com.f1j.xml.dom.DocumentImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Interface class to the Xerces XML parser.
 */
public class XMLEngine {
    
	/**
	 * Reset to null at the start of each parseToDoc and set only when schema validation was
	 * configured; otherwise it stays null.
	 */
	XMLErrorHandler m_xmlErrorHandler;

	public XMLEngine () throws F1Exception {
		super();
        try {
            //Check to see we have all necessary classes
            Class c  = Class.forName("org.xml.sax.InputSource");
            c = Class.forName("org.w3c.dom.Document");
            c = Class.forName("javax.xml.parsers.DocumentBuilder");
            c = Class.forName("javax.xml.parsers.SAXParser");
            c = Class.forName("javax.xml.parsers.SAXParserFactory");
            c = Class.forName("javax.xml.parsers.DocumentBuilderFactory");
            c = Class.forName("javax.xml.parsers.FactoryConfigurationError");
            c = Class.forName("javax.xml.parsers.ParserConfigurationException");
            c = Class.forName("javax.xml.transform.TransformerFactory");
            c = Class.forName("javax.xml.parsers.DocumentBuilderFactory");
        }
        catch (Exception ex) {
            throw new F1Exception((short) 58);
        }
	}

	/**
	 * Returns false when no handler was installed, which covers non-validating parses and the time
	 * before any parseToDoc.
	 */
	public boolean haveErrors() {
		if(m_xmlErrorHandler != null) {
			return m_xmlErrorHandler.haveErrors();
		}
		return false;
	}

	/**
	 * The stream takes precedence over the reader. The handler rereads the source line by line
	 * from the beginning to quote the failing lines, so it must be positioned at the document
	 * start.
	 */
	public void reportErrors(InputStream is, Reader r) {
		if(m_xmlErrorHandler != null) {
			if(is == null) {
				m_xmlErrorHandler.reportErrors(r);
			}
			else {
				m_xmlErrorHandler.reportErrors(is);
			}
		}
	}

	public void parseXML(XMLReader reader, InputStream inStream) throws Exception {
		SAXParser parser = null;
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		try {
			//Do not resolve external entities
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(Exception ex) {
		}
		parser = parserFactory.newSAXParser();
		parser.parse(inStream, new XMLContentHandler(reader));
		// The stream is closed only when parse returns normally.
		inStream.close();
	}

	public Document parseToDoc(LoggingObj log, XMLOptions options,
							   java.io.InputStream inStream, Reader r, boolean validate) throws Exception {
		try {
			InputSource inputSource = null;
			m_xmlErrorHandler = null;
			// The stream is preferred when both a stream and a reader are given.
			if(inStream != null) {
				inputSource = new InputSource(inStream);
			}
			else if(r != null) {
				inputSource = new InputSource(r);
			}
			boolean isErrorHandlerSet = false;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				//Do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception ex) {
			}
			URL url = ClassLoader.getSystemResource("drml.xsd");
			// Validation needs all three: the options flag, the caller's flag, and the schema
			// resource.
			if(options.isValidating() && validate && url != null) {      //Validate according to the drml Schema
				factory.setValidating(true);
				try {
					String urlString = url.toString();
					StringBuffer sb = new StringBuffer();
					// Spaces become %20, so "file:/my dir/drml.xsd" becomes
					// "file:/my%20dir/drml.xsd". The schema location value is a space-separated
					// pair of namespace and location, and a raw space would split the URL.
					for(int i = 0, len = urlString.length();i < len;i++) {
						char c = urlString.charAt(i);
						if(c == ' ') {
							sb.append("%20");
						}
						else {
							sb.append(c);
						}
					}
					urlString = sb.toString();
					StringBuffer externalSchemas = new StringBuffer();
					externalSchemas.append("http://www.obvivio.com/drml").append(" ").append(urlString);
					factory.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation",
										 externalSchemas.toString());
					factory.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
					factory.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);
					factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",
										 Boolean.TRUE);
					factory.setAttribute("http://apache.org/xml/features/validation/schema-full-checking",
										 Boolean.FALSE);
					// The error handler is installed only after all the schema attributes were
					// accepted.
					isErrorHandlerSet = true;
				}
				catch (IllegalArgumentException ex) {
					// A parser that rejects one of the attributes throws IllegalArgumentException;
					// validation is then switched off, a message is logged, and parsing continues.
					factory.setValidating(false);
					log.logMessage(new Message((short) 9, ""));
				}
			}
			else {
				factory.setValidating(false);
				// Validation was requested but the schema resource is missing, so a message is
				// logged and the parse runs without validation.
				if(options.isValidating() && validate) {
					log.logMessage(new Message((short) 10, ""));
				}
			}
			//  Set up the builder
			DocumentBuilder builder = factory.newDocumentBuilder();
			if(isErrorHandlerSet) {
					m_xmlErrorHandler = new XMLErrorHandler(log);
					builder.setErrorHandler(m_xmlErrorHandler);
			}
			return builder.parse(inputSource);
		}
		catch(SAXException saxE) {
			// SAX failures are logged and rethrown unchanged, while factory configuration failures
			// become F1Exception code 1.
			log.logMessage(new Message((short) 4, saxE.getMessage()));
			throw saxE;
		}
		catch(FactoryConfigurationError fce) {
			throw new F1Exception((short) 1);
		}
		catch(ParserConfigurationException pce) {
			throw new F1Exception((short) 1);
		}
	}

	public Document transform(Document doc, InputStream xsl) throws F1Exception {		
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer trans = transFactory.newTransformer(localEntitySource(new InputSource(xsl)));
			Source src = new DOMSource(doc);
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// The output goes into a fresh empty Document, so the cast of the result node below
			// holds.
			Document destDoc = builder.newDocument();
			DOMResult result = new DOMResult(destDoc);
			trans.transform(src, result);
			return (Document)result.getNode();
		} 
		catch (TransformerConfigurationException e) {
			throw new F1Exception((short) 61);
		} 
		catch (TransformerException e) {
			throw new F1Exception((short) 61);
		}		
		catch (ParserConfigurationException e) {
			throw new F1Exception((short) 61);
		}		
	}

	public InputStream transform(InputStream doc, InputStream xsl) throws F1Exception {
		return transform(localEntitySource(new InputSource(doc)), xsl);
	}

	public InputStream transform(Reader r, InputStream xsl) throws F1Exception {		
		return transform(localEntitySource(new InputSource(r)), xsl);
	}

	public InputStream transform(com.f1j.xml.dom.Document doc, InputStream xsl) throws F1Exception {
		// The cast requires the library Document to be a DocumentImpl, whose wrapped W3C document
		// is transformed.
		return transform(new DOMSource(((DocumentImpl)doc).getDocument()), xsl);
	}		

	private InputStream transform(Source src, InputStream xsl) throws F1Exception {
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer trans = transFactory.newTransformer(localEntitySource(new InputSource(xsl)));
			
			// The whole result is buffered in memory before being returned as a
			// ByteArrayInputStream.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			trans.transform(src, new StreamResult(outStream));
			return new ByteArrayInputStream(outStream.toByteArray());
		} 
		catch (TransformerConfigurationException e) {
			throw new F1Exception((short) 61);
		} 
		catch (TransformerException e) {
			throw new F1Exception((short) 61);
		}
	}

	private static Source localEntitySource(InputSource inputSource) throws F1Exception {
		try {
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness is enabled because stylesheets and their input are read through
			// this SAX reader.
			parserFactory.setNamespaceAware(true);
			org.xml.sax.XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			xmlReader.setEntityResolver(new EntityResolver() {
				// Every external entity or DTD is replaced by an empty reader, so the parser reads
				// empty content in its place instead of loading it.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			return new SAXSource(xmlReader, inputSource);
		}
		catch (ParserConfigurationException e) {
			throw new F1Exception((short) 61);
		}
		catch (SAXException e) {
			throw new F1Exception((short) 61);
		}
	}
	
}
