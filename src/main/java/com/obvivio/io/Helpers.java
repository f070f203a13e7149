package com.obvivio.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class exists to provide Helper functions
 */
public class Helpers
{
    /**
     * Writes all the contents available on <code>input</code>
     * to <code>output</code>.
     * 
     * @param input input stream.
     * 
     * @param output output stream.
     * 
     * @throw IOException If a problem occurs during input and output
     */
    static public void inputStreamToOutputStream(InputStream input, OutputStream output)
        throws IOException
    {
        byte[] buffer = new byte[16384];
        // A zero-length read returns 0 rather than -1, so the loop keeps going; only end of stream
        // stops it. Neither stream is closed here.
        for (int nSize = input.read(buffer); nSize != -1;  nSize = input.read(buffer))
        {
            output.write(buffer, 0, nSize);
        }
        // Flushing lets buffered output reach its target before the caller uses it.
        output.flush();
    }
}
