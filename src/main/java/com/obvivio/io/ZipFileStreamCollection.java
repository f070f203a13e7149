package com.obvivio.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class is used to represent a zip file as a collection.
 * Each stream can be accessed via its unique entry name.
 * The zip file is only opened when a InputStream is obtained from
 * the collection. It is closed if all the streams are closed.
 *   
 */
public class ZipFileStreamCollection implements NamedStreamCollection
{
    /**
     * Returns a new NamedStreamCollection for the zip file based on
     * the abstract path name.
     * 
     * @param file The zip file to use.
     */
    public ZipFileStreamCollection(File file)
    {
        m_file = file;
    }

    /**
     * Creates a <code>NamedStreamHashMap</code> with all the streams contained
     * in the input collection.
     * 
     * @param input The input stream that is under the form a ZIP file.
     * 
     * @return The collection populated with the content of the ZIP file
     */
    public static NamedStreamCollection getNamedStreamCollection(InputStream input)
        throws IOException
    {
        java.util.zip.ZipInputStream zipInput = new java.util.zip.ZipInputStream(input);
        try
        {
            NamedStreamHashMap collection = new NamedStreamHashMap();
            // Walk through the entries of the ZIP stream
            ZipEntry entry = zipInput.getNextEntry();
            // Each getNextEntry call ends the previous entry, so the copy in add reads exactly one
            // entry's bytes.
            while (entry != null)
            {
                // Directory entries carry no data and are left out; their names never appear in
                // the collection.
                if (! entry.isDirectory())
                {
                    // Add the entry to the collection
                    collection.add(entry.getName(), (InputStream)zipInput);
                }
                entry = zipInput.getNextEntry();
            }
            return collection;
        }
        finally
        {
            // Closing the zip stream also closes the caller's input stream.
            zipInput.close();
        }
    }

    /**
     * Returns a java <code>InputStream</code> to access the stream
     * <code>name</code> of the collection.
     *  
     * @param name The name of the stream in the collection
     * 
     * @return The java <code>InputStream</code>. The user is
     * responsible for closing the stream.
     */
    public synchronized InputStream getJavaInputStream(String name) throws IOException
    {        
        // Opens the file lazily; the finally block closes it again unless a returned stream still
        // holds it open.
        openZipFile();
        try
        {
            ZipEntry entry = m_zipFile.getEntry(name);
            // A name not in the archive gives a null entry, which getInputStream rejects with an
            // exception.
            InputStream input = m_zipFile.getInputStream(entry);
            try
            {
                // The constructor increments the open-stream count, so the later checkClose keeps
                // the file open.
                return new ZipInputStream(this, input);                
            }
            catch (RuntimeException e)
            {
                // Closing the raw stream here releases it when wrapping fails, since no wrapper
                // exists to close it.
                input.close();
                throw e;
            }
            catch (Error e)
            {
                input.close();
                throw e;
            }
        }
        finally
        {
            checkClose();
        }
    }
    
    /**
     * Returns an array of the names of the streams in the collection.
     * 
     * @return An array of names of the streams in the collection.
     */
    public synchronized String[] getNames() throws IOException
    {
        // Synchronized like getJavaInputStream, so it cannot overlap with a concurrent open or
        // close of m_zipFile.
        openZipFile();
        try
        {
            int counter = 0;
            ArrayList collector = new ArrayList();
            Enumeration zipEntries = m_zipFile.entries();
            while (zipEntries.hasMoreElements())
            {
                collector.add(counter++, ((ZipEntry)zipEntries.nextElement()).getName());
            }
            // The array is sized to the entry count, so toArray fills it without allocating
            // another.
            return (String[]) collector.toArray(new String[counter]);
        }
        finally
        {
            checkClose();
        }
    }

    private void openZipFile() throws IOException
    {
        if (m_zipFile == null)
        {
            m_zipFile = new ZipFile(m_file, ZipFile.OPEN_READ);
        }
    }
        
    /**
     * Called after every access; the file stays open only while some returned stream is unclosed.
     */
    private void checkClose() throws IOException
    {
        if (m_nOpenStreams == 0)
        {
            m_zipFile.close();
            m_zipFile = null;
        }
    }
    
    /**
     * Returns true if the ZIP file is currently open.
     * 
     * @return True if the ZIP file is currently open.
     */
    public boolean isZipFileOpen()
    {
        return m_zipFile != null;
    }
    
    /**
     * Wraps an entry stream so closing it decrements the owner's count and may close the zip file.
     */
    private static class ZipInputStream extends java.io.InputStream
    {
        ZipInputStream(ZipFileStreamCollection owner, InputStream in)
        {
            this.owner = owner;
            this.m_stream = in;
            owner.m_nOpenStreams++;
        }
    
        public int available() throws IOException
        {
            return m_stream.available();
        }
    
        public void close() throws IOException
        {
            // Locks the owner so the count and the close of m_zipFile match getJavaInputStream,
            // which holds the same lock.
            synchronized (owner)
            {
                m_stream.close();
                // Only the first close decrements the count, so closing one wrapper twice keeps
                // it right.
                if (!m_closed)
                {
                    m_closed = true;
                    owner.m_nOpenStreams--;
                    owner.checkClose();
                }
            }
        }
    
        public synchronized void mark(int readLimit)
        {
            m_stream.mark(readLimit);
        }
    
        public boolean markSupported()
        {
            return m_stream.markSupported();
        }
    
        public int read() throws IOException
        {
            return m_stream.read();
        }
    
        public int read(byte[] b) throws IOException
        {
            return m_stream.read(b);
        }
    
        public int read(byte[] b, int off, int len) throws IOException
        {
            return m_stream.read(b, off, len);
        }
    
        public synchronized void reset() throws IOException
        {
            m_stream.reset();
        }
    
        public long skip(long n) throws IOException
        {
            return m_stream.skip(n);
        }
    
        private InputStream m_stream;

        private boolean m_closed;

        private final ZipFileStreamCollection owner;
    }
    
    private File m_file;
    private ZipFile m_zipFile = null;
    /**
     * Number of wrappers still unclosed; must be zero for checkClose to release the file.
     */
    private int m_nOpenStreams = 0;
}
