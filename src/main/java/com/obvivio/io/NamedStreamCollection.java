package com.obvivio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface is used to represent a collection of streams
 * that can be accessed by a unique name.
 */
public interface NamedStreamCollection
{
    /**
     * Returns a java <code>InputStream</code> to access the stream
     * <code>name</code> of the collection.
     *  
     * @param name The name of the stream in the collection
     * 
     * @return The java <code>InputStream</code>. The user is
     * responsible for closing the stream.
     * 
     * @throw IOException If a problem occurs obtaining this InputStream
     */
    public InputStream getJavaInputStream(String name) throws IOException; 

    /**
     * Returns an array of the names of the streams in the collection.
     *  
     * @return An array of names of the streams in the collection. 
     * 
     * @throw IOException If a problem occurs obtaining this array
     */
    public String[] getNames() throws IOException;
}
