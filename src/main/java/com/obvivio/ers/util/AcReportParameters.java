/*
 * Collects report parameters, the ungrouped ones inherited from AcReportParameterCollection plus
 * named groups, and serializes them as a version header followed by XML. write(String) opens the
 * file and hands the stream to write(OutputStream), which writes the header bytes and then
 * transforms the DOM built by toXml(). toXml() builds the MetaData root and its ReportParameters
 * element, and toXml(DocumentFragment) fills that element with the inherited parameters first and
 * one Group element per named group after them.
 */
package com.obvivio.ers.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class AcReportParameters extends AcReportParameterCollection{
	/**
	 * Maps each group name to its own collection; names stay unique because newGroup refuses a key
	 * that is already present.
	 */
	private final HashMap m_groups=new HashMap();
	
	/**
	 * Returns null when no group of that name has been created.
	 */
	public AcReportParameterCollection getGroup(String name){
		return (AcReportParameterCollection)m_groups.get(name);
	}
	
	/**
	 * Returns null, not the existing collection, when the name is taken, so callers must check the
	 * result before adding parameters to it.
	 */
	public AcReportParameterCollection newGroup(String name){
		AcReportParameterCollection coll;
		if(m_groups.containsKey(name))
			coll=null;
		else
		{
			coll= new AcReportParameterCollection();
			m_groups.put(name,coll);
		}
			
		return coll;
	}
	
	public void write(String file) throws IOException, TransformerException, ParserConfigurationException{
		OutputStream out=null;
		
		//Write ops in a try/finally in order to close the file on a bad write
		try{
			// The false flag truncates an existing file instead of appending to it.
			out=new FileOutputStream(file, false);
			write(out);
		}
		finally{
			if(out!=null){
				out.close();
			}
		}
	}	
	
	/**
	 * The header bytes go straight to out before the buffer wraps it, so they come first; the XML
	 * declaration is omitted, leaving the header as the very start of the stream.
	 */
	public void write(OutputStream out) throws TransformerException, ParserConfigurationException, IOException{
		StreamResult result;
		BufferedOutputStream bout=null;
		//Write the version header
		out.write(AcReportParameters.getActualVersionBytes());
		//write the params
		Transformer transformer=TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	
		bout=new BufferedOutputStream(out);
		result=new StreamResult(bout);
		// The transform writes into the buffer wrapping out. Flushing that buffer also flushes
		// out; it is not closed here, because the caller owns out.
		transformer.transform(new DOMSource(this.toXml()), result);
		
		bout.flush();
	}
	
	/**
	 * Builds a fresh document on each call, so every write reflects the groups as they are at that
	 * moment.
	 */
	Document toXml() throws ParserConfigurationException{
		Document doc;
		DocumentBuilder doc_builder;
		DocumentFragment frag;
		Element el_root,el_params;
		
		doc_builder=DocumentBuilderFactory.newInstance().newDocumentBuilder();
		
		doc=doc_builder.newDocument();
		el_root=doc.createElement("MetaData");
		el_root.setAttribute("Type",AcReportParameters.TYPE);
		el_root.setAttribute("Version", "1.0");
		doc.appendChild(el_root);
		
		el_params=doc.createElement("ReportParameters");
		el_root.appendChild(el_params);
		
		// A fragment lets the recursive toXml append any number of siblings, which then move under
		// ReportParameters in one appendChild.
		frag=doc.createDocumentFragment();
		this.toXml(frag);
		el_params.appendChild(frag);
		
		return doc;
	}
	
	void toXml(DocumentFragment frag){
		Document doc;
		DocumentFragment child_frag;
		Element el_group;
		String name;
		AcReportParameterCollection collection;
		
		super.toXml(frag);
		
		// HashMap iteration order is unspecified, so groups may appear in any order in the output.
		for(Iterator it=m_groups.keySet().iterator();it.hasNext();){
			name=(String)it.next();
			collection=(AcReportParameterCollection)m_groups.get(name);
			
			doc=frag.getOwnerDocument();
			el_group=doc.createElement("Group");
			el_group.setAttribute("Name", name);		
			frag.appendChild(el_group);
			
			child_frag=doc.createDocumentFragment();
			collection.toXml(child_frag);
			el_group.appendChild(child_frag);
		}
	}
	
	/**
	 * Its decimal text, 4294901762, is the version header written before the XML.
	 */
	public static final long ROP_VERSION_ACTUATE7=0xFFFF0002L;
	
	private static final String TYPE="Parameter";
	private static final int MAJOR_VERSION=1;
	private static final int MINOR_VERSION=0;
	
	
	/**
	 * Returns the UTF-8 bytes of Long.toString of the version constant; data stays null only if
	 * the encoding is rejected.
	 */
	public static byte[] getActualVersionBytes(){
		byte[] data =null;
		
		try {
			data = Long.toString(ROP_VERSION_ACTUATE7).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			//We should never get here.
		}
		return data;
	}
	
}
