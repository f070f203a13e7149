package com.obvivio.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * This class accumulates a set of arbitrary streams in a collection.
 * The streams can then be accessed via a unique name. 
 */
public class NamedStreamHashMap implements NamedStreamCollection
{
    /**
     * Returns a java <code>InputStream</code> to access the stream
     * <code>name</code> of the collection.
     *  
     * @param name The name of the stream in the collection
     * 
     * @return The java <code>InputStream</code>. The user is
     * responsible for closing the stream.
     */
    public InputStream getJavaInputStream(String name) throws IOException
    {
        // Unknown names give a null array, which the ByteArrayInputStream constructor rejects with
        // an exception.
        return new ByteArrayInputStream((byte[]) m_streams.get(name));
    }

    /**
     * Returns an array of the names of the streams in the collection.
     *  
     * @return An array of names of the streams in the collection. 
     */
    public String[] getNames() throws IOException
    {
        // The zero-length array only fixes the runtime type of the result; toArray allocates a
        // larger array when entries exist.
        return (String[]) m_streams.keySet().toArray(s_dummyStringArray);
    }

    /**
     * Adds the <code>bytes</code> to the collection with the name
     * <code>name</code>.
     * 
     * @param name The name of the entry in the collection.
     * 
     * @param bytes The array of bytes to add to the collection.
     */
    public void add(String name, byte[] bytes)
    {
        // A name already present is replaced, and the array is stored as given, so later changes
        // by the caller show through.
        m_streams.put(name, bytes);
    }

    /**
     * Reads all the contents available on <code>input</code> and stores
     * them in the <code>NamedStreamCollection</code>. The input stream will
     * be read and stored in memory in the collection. This can be resource
     * intensive.
     * 
     * @param name The name of the entry in the collection.
     * 
     * @param input input stream.
     * 
     * @throw IOException If a problem occurs during input and output
     */
    public void add(String name, InputStream input) throws IOException
    {
        // The whole stream is held in memory twice while copying: once in the buffer, once in the
        // returned array.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Helpers.inputStreamToOutputStream(input, output);
        m_streams.put(name, output.toByteArray());
    }

    /**
     * Maps each name to a byte array; the casts in this class depend on only String keys and
     * byte[] values being stored.
     */
    private HashMap m_streams = new HashMap();
    private static final String[] s_dummyStringArray = new String[0];
}
