/*
 * Base class for XML data-range adapters. It holds the data range, the owning book's XML options
 * and an XMLEngine, and can open a UTF-8 writer for DRML log files. The constructor first confirms
 * that the JAXP factories and the engine class can be loaded, then reads the options from the book
 * that owns the range's sheet. Subclasses consult m_xmlEngine and these options after a transform.
 * Copying through the Mutable methods is not supported.
 */
package com.f1j.data.adapter;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.XMLOptions;
import com.f1j.data.handler.XMLEngine;
import com.f1j.ss.BookImpl;
import com.f1j.ss.Files;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.LoggingObj;
import com.f1j.util.Message;
import com.f1j.util.Mutable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class XMLRangeAdapter extends LoggingObj {
	
	/**
	 * The default instance is replaced in the constructor by the book's own options.
	 */
	private XMLOptions m_xmlOpt = new XMLOptions();
	protected XMLEngine m_xmlEngine;
	protected final DataRange m_range;
	    
	public XMLRangeAdapter(DataRange range) throws F1Exception{
		Class klass = null;
		    
	  try {
	      // Only a ClassNotFoundException for one of the three classes stops construction. Any
	      // other failure while creating the engine is caught and leaves m_xmlEngine null, which
	      // createLogFileWriter checks for.
	      klass = Class.forName("javax.xml.transform.TransformerFactory");
	      klass = Class.forName("javax.xml.parsers.DocumentBuilderFactory");
	      klass = Class.forName("com.f1j.data.handler.XMLEngine");
	      m_xmlEngine =  (XMLEngine)klass.newInstance();
	  } catch (ClassNotFoundException e1) {
	      throw new F1Exception((short) 58);
	  } catch (Throwable z) {
	      m_xmlEngine = null;
	  }
	  m_range = range;
	  m_xmlOpt = ((BookImpl)m_range.getSheet().getBook()).getXMLOptions();
	}
	
	/**
	 * Mutable Interface
	 */
	public Mutable newInstance(CopyInfo info) {
	   throw new UnsupportedOperationException();
	}
	
	public void copy(Const source, CopyInfo info) {
	   throw new UnsupportedOperationException();
	}
	
	
	public XMLOptions getXMLOptions() {
		return m_xmlOpt;
	}
	
	
	protected OutputStreamWriter createLogFileWriter(DataRangeImpl range) {
	    OutputStreamWriter osw = null;
	    // Returns null unless DRML logging is on and an engine exists. It also returns null when
	    // the directory cannot be created or the file cannot be opened, since every exception is
	    // swallowed. For range Sales the file is drml_Sales.<time string>.xml inside the
	    // configured log path.
	    if (getXMLOptions().isLogDRML() && m_xmlEngine != null) {
	        File logDir = getXMLOptions().getXMLLogPath();
	        try {
	            if (logDir.exists() || (!logDir.exists() && logDir.mkdirs())) {
	                StringBuffer fn = new StringBuffer("drml_");
	                fn.append(range.getName());
	                fn.append('.');
	                fn.append(Files.createTimeString());
	                fn.append(".xml");
	                File drmlFile = new File(logDir, fn.toString());
	                osw = new OutputStreamWriter(new FileOutputStream(drmlFile), "UTF-8");
	                logMessage(new Message((short) 1, drmlFile.getCanonicalPath()));
	            }
	        } catch (Exception d) {
	        }
	    }
	    return osw;
	}
	
}
