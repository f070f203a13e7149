/*
 * Loads a zip archive from a stream into a named stream collection and remembers one entry name
 * for each known suffix: .vts, .xls, .rop, .guid and .properties. Call create and then init before
 * reading; until init runs, get throws NullPointerException and the typed getters return null.
 * Each typed getter opens the stream of its remembered entry, or returns null when the archive had
 * no entry with that suffix.
 */
package com.obvivio.ers.util;

import com.obvivio.io.NamedStreamCollection;
import com.obvivio.io.ZipFileStreamCollection;

import java.io.IOException;
import java.io.InputStream;

/**
 * VtfFile reads the named streams of a VTF archive.
 *
 * @see ZipFileStreamCollection
 */
public class VtfFile {
    /**
     * Create a VtfFile.
     */
    public static VtfFile create() {
        return new VtfFile();
    }

    /**
     * Initialize the VTF file.
     */
    public void init(InputStream input_stream) throws IOException {
        // Replaces any collection from an earlier init, but names remembered earlier are kept
        // unless a new entry with the same suffix overwrites them.
        m_streams=ZipFileStreamCollection.getNamedStreamCollection(input_stream);
        String[] names = m_streams.getNames();
        for(int entry_no=0;entry_no<names.length;entry_no++){
        	String name=names[entry_no];
            // Suffix matching is case-sensitive, and when several entries share a suffix the last
            // one in getNames order wins.
            if(name.endsWith(".vts"))
                m_vts=name;
            else if(name.endsWith(".xls"))
                m_xls=name;
            else
            if(name.endsWith(".rop"))
            	m_rop=name;
            else
            if(name.endsWith(".guid"))
                m_guid=name;
            else
            if(name.endsWith(".properties"))
                m_properties=name;
        }
    }
    
    public NamedStreamCollection getStreamCollection(){
      return m_streams;
    }

    /**
     * Opens any entry by name, including ones that match none of the known suffixes.
     */
    public InputStream get(String name) throws IOException{
      return m_streams.getJavaInputStream(name);
    }
    
    public String getVTSName() {
      return m_vts;
    }
    
    public String getXLSName() {
      return m_xls;
    }
    
    public String getROPName() {
      return m_rop;
    }
    
    public String getGUIDName() {
      return m_guid;
    }
    
    public String getPropertiesName() {
        return m_properties;
    }

    public InputStream getVTS() throws IOException {
      return m_vts==null ? null : m_streams.getJavaInputStream(m_vts);
    }
    
    public InputStream getXLS() throws IOException {
      return m_xls==null ? null : m_streams.getJavaInputStream(m_xls);
    }

    public InputStream getROP() throws IOException {
      return m_rop==null ? null : m_streams.getJavaInputStream(m_rop);
    }

    public InputStream getGUID() throws IOException {
      return m_guid==null ? null : m_streams.getJavaInputStream(m_guid);
    }

    public InputStream getProperties() throws IOException {
        return m_properties==null ? null : m_streams.getJavaInputStream(m_properties);
      }
    
    /**
     * Private, so instances come only from create.
     */
    private VtfFile() {
    }
    
    private NamedStreamCollection m_streams;
    private String m_vts;
    private String m_xls;
    private String m_rop;
    private String m_guid;
    private String m_properties;
}
