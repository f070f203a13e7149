package com.f1j.data.handler;

import com.f1j.util.LoggingObj;
import com.f1j.util.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Class to handle XML errors.
 */
public class XMLErrorHandler implements ErrorHandler {

	/**
	 * Messages and line numbers are stored in parallel; entry i of m_lines is the line for entry i
	 * of m_msgs.
	 */
	LoggingObj m_lo;
	
    Vector m_msgs = new Vector();
    Vector m_lines = new Vector();
        
    int[] m_lineArray = null;
    
    /**
     * CTOR.
     * @param  lo that specifies a class that supports the handling of logging and log messages.
     */
    public XMLErrorHandler(LoggingObj lo){
        m_lo = lo;
    }
    
	/**
	 * Handle an error.
	 * @param e an Exception
	 */
    public void error(SAXParseException e){
        // Message codes are 3 for errors, 4 for fatal errors and 5 for warnings.
        m_msgs.addElement(new Message((short) 3,getLocationString(e) + ": " + e.getMessage()));
        m_lines.addElement(new Integer(e.getLineNumber()));
    }

	/**
	 * Handle an fatal error
	 * @param e an Exception
	 */
    public void fatalError(SAXParseException e){
        m_msgs.addElement(new Message((short) 4,getLocationString(e) + ": " + e.getMessage()));    
        m_lines.addElement(new Integer(e.getLineNumber()));
    }

	/**
	 * Handle a warning
	 * @param e an Exception
	 */
   public void warning(SAXParseException e){
        m_msgs.addElement(new Message((short) 5,getLocationString(e) + ": " + e.getMessage()));    
        m_lines.addElement(new Integer(e.getLineNumber()));
    }
    
	/**
	 * Specifies whether XML errors occurred or not.
	 * @return  <code>true</code> if any errors stored, <code>false</code> otherwise.
	 */
	public boolean haveErrors() {
		// Warnings count too, so a document with only warnings still reports errors.
		return (m_msgs.size() > 0);
	}

	/**
	 * Report any XML errors that occurred.
	 * @param  br reader over the parsed document, used to quote the offending lines.
	 */
	private void outputErrors(BufferedReader br) {
		// Messages are logged even without a source reader; the reader only adds the offending
		// line text.
		if(m_msgs.size() > 0) {
			if(br != null) {
				try {
					m_lineArray = new int[m_lines.size()];
					for(int i = 0;i < m_lines.size();i++) {
						m_lineArray[i] = ((Integer)m_lines.elementAt(i)).intValue();
					}
					String aLine = null;
					// Line numbers from the parser are 1-based, so counting starts at 1.
					int index = 1;
					while(null != (aLine = br.readLine())) {
						// Only the first message for a given line gets the quoted text; the break
						// skips later messages on that line.
						for(int i = 0;i < m_lineArray.length;i++) {
							if(m_lineArray[i] == index) {
								Message msg = (Message)m_msgs.elementAt(i);
								StringBuffer sb = new StringBuffer(msg.getString());
								sb.append("\n   -- ");
								sb.append(aLine.trim());
								sb.append('\n');
								msg.setString(sb.toString());
								break;
							}
						}
						index++;
					}
					br.close();
				}
				catch(Exception ex) {
				}
			}
			for(int j = 0;j < m_msgs.size();j++) {
				m_lo.logMessage((Message)m_msgs.elementAt(j));
			}
		}
	}

	/**
	 * Report any XML errors that occurred.
	 * @param  reader read character streams.
	 */
	public void reportErrors(Reader reader) {
		BufferedReader br = null;
		if(reader != null) {
			try {
				br = new BufferedReader(reader);
			}
			catch(Exception ex) {
			}
		}
		outputErrors(br);
	}

	/**
	 * Report any XML errors that occurred.
	 * @param  inStream to read from.
	 */
	public void reportErrors(InputStream inStream) {
		BufferedReader br = null;
		if(inStream != null) {
			try {
				br = new BufferedReader(new InputStreamReader(inStream));
			}
			catch(Exception ex) {
			}
		}
		outputErrors(br);
	}

    private String getLocationString(SAXParseException e) {
        StringBuffer sb = new StringBuffer();
        String systemId = e.getSystemId();
        if (systemId != null) {
            // Only the file name after the last slash is kept, so "file:/a/b/doc.xml" becomes
            // "doc.xml".
            int index = systemId.lastIndexOf('/');
            if (index != -1) {
                systemId = systemId.substring(index + 1);
            }
            sb.append(systemId);
            sb.append(':');
        }
            
        // Unknown line or column numbers appear as -1, as SAX reports them.
        sb.append(e.getLineNumber());
        sb.append(':');
        sb.append(e.getColumnNumber());
        return sb.toString();
    }
}
