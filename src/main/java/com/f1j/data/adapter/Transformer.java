/*
 * Runs an XSLT stylesheet over XML that arrives either as text or as a DOM, and keeps the
 * resulting Document for downstream consumers. Text sources reach onText and DOM sources reach
 * onDom through inner listener objects that are created on first request. Both paths go through
 * refreshXSLT, which builds a JAXP transformer from the range's XSLT document, passes workbook
 * parameter names as stylesheet parameters, and lets processTransform write the output into a
 * fresh DOM. The result is stored in m_drmlDom and returned by getDom, and registered DomListeners
 * are then signalled through m_domListeners. Failures are logged with the range name and source
 * location and surface as F1Exception.
 */
package com.f1j.data.adapter;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.XSLTDocumentImpl;
import com.f1j.data.query.DomListener;
import com.f1j.data.query.DomListenerList;
import com.f1j.data.query.DomSource;
import com.f1j.data.query.TextListener;
import com.f1j.data.query.TextSource;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcValue;
import com.f1j.ss.DefinedName;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.SheetImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Message;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class Transformer extends XMLRangeAdapter implements DomSource
{
/**
 * Both factories are created once in the constructor and reused on every refresh; a new
 * transformer and document builder are taken from them for each run.
 */
private TransformerFactory m_transformerFactory = null;
private DocumentBuilderFactory m_documentBuilderFactory = null;
private final DomListenerList m_domListeners = new DomListenerList(this);
/**
 * Holds the last successful transform result. It stays null until the first refresh succeeds and
 * is not cleared when a later refresh fails.
 */
private Document m_drmlDom = null;
private TextListener m_textListener = null;
private DomListener m_domListener = null;

    public Transformer (DataRange range) throws F1Exception
    {
        super(range);
        // A missing transform factory and a missing parser factory are reported with distinct
        // F1Exception codes.
        try
        {
            m_transformerFactory = TransformerFactory.newInstance();
            m_documentBuilderFactory = DocumentBuilderFactory.newInstance();      
        }
        catch(javax.xml.transform.TransformerFactoryConfigurationError e1)
        {
        	throw new F1Exception((short) 58);
        }
        catch(javax.xml.parsers.FactoryConfigurationError zz)
        {
            throw new F1Exception((short) 1);
        }
    }
    
    /**
     * Mutable Interface
     */
    public Mutable newInstance(CopyInfo info)
    {
        // Copying is not supported, so both Mutable methods throw.
        throw new UnsupportedOperationException();
    }

    public void copy(Const source, CopyInfo info)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * TextListener Interface
     */
    public TextListener getTextListener()
    {
        // The listener is created on the first request and then reused, so every caller gets the
        // same instance.
        if (m_textListener == null)
            m_textListener = new TransformerTextListener();
        return m_textListener;
    }

    /**
     * DomListener Interface
     */
    public DomListener getDomListener()
    {
        if (m_domListener == null)
            m_domListener = new TransformerDomListener();
        return m_domListener;
    }


    private void onText(TextSource source) throws F1Exception
    {
        Reader reader = null;
        try
        {
             // The text is parsed by the reader configured in createXMLReader and not handed to
             // the transformer as a plain stream.
             reader = source.getReader();
             m_drmlDom = refreshXSLT(new javax.xml.transform.sax.SAXSource(
                                    createXMLReader(),
                                    new org.xml.sax.InputSource(reader)));
   		}
        catch(Exception e)
        {
            // Any other exception, such as a parse or I/O error, is wrapped so that callers only
            // see F1Exception. Because of this rethrow, the listeners below are not fired on
            // failure.
            if (!(e instanceof F1Exception))
                e = new F1Exception(e);
            throw (F1Exception)e;
   		}
        finally
        {
            // The reader is closed whether or not the transform succeeded. A failure to close is
            // ignored so that it does not replace the exception already in flight.
            try { if (reader != null) reader.close(); }
            catch(IOException e) {}
        }

        // Reached only after m_drmlDom has been replaced, so listeners that call getDom see the
        // new result.
        m_domListeners.fireDomEvent();
    }

    private static org.xml.sax.XMLReader createXMLReader()
            throws ParserConfigurationException, org.xml.sax.SAXException
    {
        // A new factory and reader are built on each call. Namespace awareness is on because XSLT
        // matches namespace-qualified names.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        org.xml.sax.XMLReader xmlReader = spf.newSAXParser().getXMLReader();
        try
        {
            // Turns off external general and parameter entities. A parser that does not recognise
            // these features throws SAXException, which is ignored so that the reader is still
            // returned.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (org.xml.sax.SAXException e)
        {
        }
        // Any external entity the parser still tries to resolve is given empty content instead of
        // the referenced resource.
        xmlReader.setEntityResolver(new org.xml.sax.EntityResolver()
        {
            public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
            {
                return new org.xml.sax.InputSource(new java.io.StringReader(""));
            }
        });
        return xmlReader;
    }

    public void addListener(DomListener listener)
    {
        m_domListeners.addListener(listener);
    }

    public void removeListener(DomListener listener)
    {
        m_domListeners.removeListener(listener);
    }


    public Document getDom()
    {
        return m_drmlDom;
    }


    private void onDom(DomSource source)
    {
       try
       {
            // The upstream DOM is wrapped as a DOMSource and transformed the same way as text. On
            // failure the F1Exception is caught here, m_drmlDom keeps its previous value and no
            // listeners are notified.
            m_drmlDom = refreshXSLT(new DOMSource( source.getDom()));
    		source = null;
            m_domListeners.fireDomEvent();
      }
      catch(F1Exception e)
      {	
      }
    }

    public Document refreshXSLT(javax.xml.transform.Source source)
            throws F1Exception
    {
      try
      {
		Hashtable params = putParameters();
		// A new JAXP transformer is compiled from the range's XSLT document on every call, so a
		// changed stylesheet takes effect on the next refresh.
		javax.xml.transform.Transformer tf = m_transformerFactory.newTransformer(
						((XSLTDocumentImpl)m_range.getXSLTDocument()).get());
		Document d = processTransform(params, tf, source);
        tf = null;
        return d;
      }
      catch (ParserConfigurationException ez)
      {
          // Parser-configuration and I/O failures map to code 61 without any extra logging.
          ObjConst.throwF1Exception((short) 61);
      }
      catch (TransformerConfigurationException tcx)
      {
        // TransformerConfigurationException extends TransformerException, so this catch must come
        // before the general one. It logs the range name and the located message, then chains tcx
        // as the cause.
        if (m_range != null)
          logMessage(new Message((short) 0, m_range.getName()));

        Message msg = new Message((short) 7,
              XSLErrorListener.getRootLocationString(tcx) + tcx.getMessage());
        logMessage(msg);

        throw new F1Exception((short) 61, tcx);
      }
      catch (TransformerException tx)
      {
        // Logs the same two messages as above, but the thrown F1Exception carries no cause.
        if (m_range != null)
          logMessage(new Message((short) 0, m_range.getName()));

        Message msg = new Message((short) 7,
              XSLErrorListener.getRootLocationString(tx) + tx.getMessage());
        logMessage(msg);
        throw new F1Exception((short) 61);
      }
      catch (IOException e1)
      {               
      	ObjConst.throwF1Exception((short) 61);
      }
      return null;
    }
    
/**
 * Applies the parameters to tf and transforms into an empty DOM. If m_xmlEngine then reports
 * errors, it throws, after optionally dumping the result to the DRML log first.
 */
private Document processTransform(Hashtable params, javax.xml.transform.Transformer tf, javax.xml.transform.Source source) 
   throws ParserConfigurationException, TransformerException, F1Exception, IOException {
     // Create a DOM builder for the result document
      DocumentBuilder docBuilder = m_documentBuilderFactory.newDocumentBuilder();
      javax.xml.transform.Result out = new javax.xml.transform.dom.DOMResult(docBuilder.newDocument());
      String key;
   
      // A name that begins with the range name followed by a non-alphanumeric character loses that
      // prefix and that one separator. For range Sales, "Sales.year" becomes "year", while
      // "SalesTax" (next character is a letter) and "Sales" (nothing follows) pass unchanged.
      for(Enumeration e = params.keys(); e.hasMoreElements();)
      {
        String v = (String)params.get(key = (String) e.nextElement());
        // nuke the prefix
        if (key.startsWith(m_range.getName()) && key.length() > m_range.getName().length()
                && !Character.isLetterOrDigit(key.charAt(m_range.getName().length())))
        	key = key.substring(m_range.getName().length()+1);
        tf.setParameter(key, v);
      }

	// Logged once per transform with the range name, before the transform runs.
	Message msg = new Message((short) 0, m_range.getName());
    logMessage(msg);

    // A fresh XSLErrorListener sends the transformer's warnings and errors into this adapter's
    // log.
    tf.setErrorListener(new XSLErrorListener(this));

	Document d = null;
    tf.transform(source, out);
    // The result node is the Document handed to DOMResult above, now filled by the transform.
    d = (Document) (((DOMResult)out).getNode());
    
    // Engine errors fail the refresh even though a result exists. With DRML logging on, the result
    // is first serialised by an identity transformer and written, prettified, to the log file if
    // one could be opened.
    if (m_xmlEngine.haveErrors()) {
        if (getXMLOptions().isLogDRML()) {
             OutputStreamWriter osw = createLogFileWriter((DataRangeImpl)m_range);
             CharArrayWriterExt arrayWriter = new CharArrayWriterExt();
             javax.xml.transform.Transformer xFormer = TransformerFactory.newInstance().newTransformer();
             javax.xml.transform.Result logResult = new StreamResult(arrayWriter); // Write out the transformed XML as a string
             xFormer.transform(new DOMSource(d), logResult);
             if (osw != null) {
                 osw.write(arrayWriter.toPrettyByteArray());
                 osw.close();
             }
             arrayWriter.close();
             logResult = null;
         }
   	    ObjConst.throwF1Exception((short) 61);
    }

    return d;
}

/**
 * Collects each defined name in the book that has a formula and is flagged as a parameter. It
 * evaluates the name itself as a formula and stores the result's text under that name; for
 * example, a parameter "rate" whose formula yields 42 is stored as "rate" with the text of 42.
 * Names without a formula are skipped.
 */
private Hashtable putParameters() throws InvalidArgumentException
{
  Hashtable t = new Hashtable();
  BookImpl book = ((DataRangeImpl)m_range).getBook();
    
  DefinedName dn;
  int nameCount = book.getDefinedNameCount();
    
  for (int i = 0; i < nameCount; i++)
  {
    dn = book.getDefinedName(i);
    if (dn.getFormula() != null && dn.isParameter()) {
      String name = dn.getName();
      CalcValue cv = getValueFromFormula(book, name);
      CharBuffer cb = new CharBuffer();
      cv.getText(cb);
	    t.put(name, cb.toString());
	  }
    }
  return t;
}


// throws InvalidArgumentException
private CalcValue getValueFromFormula(BookImpl book, String formula) throws InvalidArgumentException
{
    // Evaluated against the book's first sheet, using the group's basic locale info.
    return book.getCalcEngine().evaluate(formula, (SheetImpl) book.getSheet(0), 0, 0, true, book.getGroup().getBasicLocaleInfo());
}

    /**
     * These inner adapters forward listener callbacks to the private onText and onDom, which keeps
     * those handlers off Transformer's public interface.
     */
    private class TransformerTextListener implements TextListener
    {
        public void onText(TextSource source) throws F1Exception
        {
            Transformer.this.onText(source);
        }
    }

    private class TransformerDomListener implements DomListener
    {
        public void onDom(DomSource source)
        {
            Transformer.this.onDom(source);
        }
    }
}
