/*
 * Forwards JAXP transform warnings, errors and fatal errors to a LoggingObj as messages with three
 * distinct codes. Each message is prefixed with the location of the innermost located exception.
 * The static getRootLocationString, which Transformer also uses, walks the exception's cause chain
 * to find and format that location.
 */
package com.f1j.data.adapter;

import com.obvivio.util.JDKAdapter;
import com.f1j.util.LoggingObj;
import com.f1j.util.Message;

import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class XSLErrorListener implements javax.xml.transform.ErrorListener {
	
   LoggingObj m_lo;
    
   public XSLErrorListener(LoggingObj lObj) {
   	 m_lo = lObj;
   }
    
   public void error(TransformerException te) {
   	  m_lo.logMessage(new Message((short) 6,
   	     getRootLocationString(te) + te.getMessage()));
   }
    
   public void fatalError(TransformerException te) {
   	  m_lo.logMessage(new Message((short) 7,
   	     getRootLocationString(te) + te.getMessage()));   	
   }
    
   public void warning(TransformerException te) {
   	  m_lo.logMessage(new Message((short) 8, 
   	     getRootLocationString(te) + te.getMessage()));   	
   }
    
    
   /**
    * Walks from root through its causes (getCause via JDKAdapter for a TransformerException,
    * getException for a SAXException) until none is left, overwriting the prefix at each located
    * step, so the deepest location wins. A SAXParseException gives " line:col: " and a
    * TransformerException with a locator gives "[line,col]: ". For example, a TransformerException
    * at [12,5] wrapping a SAXParseException at 3:7 yields " 3:7: ". With no location anywhere in
    * the chain, nothing is prefixed.
    */
   public static String getRootLocationString(Throwable root) {
      String messageStr = "";
      
      do {
         Throwable actual = root;
         if (actual instanceof org.xml.sax.SAXParseException) {
            StringBuffer sBuf = new StringBuffer();
         	sBuf.append(' ');
            sBuf.append(((org.xml.sax.SAXParseException) actual).getLineNumber());
            sBuf.append(':');
            sBuf.append(((org.xml.sax.SAXParseException) actual).getColumnNumber());
            sBuf.append(": ");
            messageStr = sBuf.toString();
         }
         else if( actual instanceof TransformerException) {
           SourceLocator locator = ((TransformerException) actual).getLocator();
           // A TransformerException without a locator keeps any location found earlier in the
           // chain.
           if (null != locator) {
              StringBuffer sBuf = new StringBuffer();
              sBuf.append('[');
              sBuf.append(locator.getLineNumber());
              sBuf.append(',');
              sBuf.append(locator.getColumnNumber());
              sBuf.append("]: ");
              messageStr = sBuf.toString();
            }
         }
         
      if (actual instanceof TransformerException) 
      	  root = JDKAdapter.getJDKAdapter().getCause(actual);
      else if (actual instanceof SAXException) 
      	  root =((SAXException) actual).getException();
      else
      	 root = null;
    } while (null != root);

    return messageStr;
   }
   
}
