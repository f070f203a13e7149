package com.f1j.ss;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * This is a helper type for File functions.
 *
 */
public class Files
{
    
    // store BOM bytes so we don't have to decode on the fly
    private static final byte[] UTF8_BOM_BYTES = {(byte)0xEF,(byte)0xBB,(byte)0xBF};
    private static final byte[] UTF16LE_BOM_BYTES = {(byte)0xFF,(byte)0xFE};
    private static final byte[] UTF16BE_BOM_BYTES = {(byte)0xFE,(byte)0xFF};
    
    /**
     * Creates a temporary file.
     * <P>
     * @param prefix the prefix for the name of the temporary file, must be 3 characters or more.
     * @param suffix the suffix for the name of the temporary file, if null then ".tmp" is used.
     * @param dir the directory to create the temporary file, if null the system default
     * temporary directory is used.
     * @throws java.io.IOException if there are problems when creating the file.
     * @throws IllegalArgumentException if prefix is too short.
     * @throws NullPointerException if prefix is null.
     */
    public static File createTempFile(String prefix, String suffix, File dir) throws IOException {
        if(prefix == null) {
            throw new NullPointerException();
        }
        if(prefix.length() < 3) {
            throw new IllegalArgumentException("Prefix string too short");
        }
        if(suffix == null) {
            suffix = ".tmp";
        }
        // The lock makes the counter step and the check-and-create one atomic step between
        // threads.
        synchronized( tmpFileLock ) {
            // Loops until createNewFile succeeds; a name that already exists just moves the
            // counter on.
            for(  ; ; ) {
                // The default directory is resolved inside the loop only on the first pass,
                // because dir is set after that.
                if( dir == null ) {
                    dir = new File( getTempDir() );
                }
                File result = generateFile(prefix, suffix, dir);

                // createNewFile fails if the file exists, so two callers never get the same file.
                if( result.createNewFile() ) {
                    return result;
                }
            }
        }
    }
    
    /**
     * Creates a temporary file in the tempdir directory.
     * <P>
     * @param prefix the prefix for the name of the temporary file, must be 3 characters or more.
     * @param suffix the suffix for the name of the temporary file, if null then ".tmp" is used.
     * @throws java.io.IOException if there are problems when creating the file.
     * @throws IllegalArgumentException if prefix is too short.
     * @throws NullPointerException if prefix is null.
     */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        return createTempFile(prefix, suffix, null);
    }
    
    private static File generateFile(String prefix, String suffix, File dir) {
        // The counter starts at a random value from 0 to 65535 to lower clashes with names left by
        // earlier runs.
        if(counter == -1) {
            counter = (new Random()).nextInt() & 0xffff;
        }
        counter++;
        StringBuffer buffer = new StringBuffer();
        // With prefix "abc", a counter of 1234 and no suffix, the name is "abc1234.tmp".
        buffer.append(prefix).append(Integer.toString(counter)).append(suffix);
        return new File(dir, buffer.toString());
    }

    private static String getTempDir() {
        if( tmpdir == null ) {
            // Read once and cached for the rest of the run.
            tmpdir = System.getProperty("java.io.tmpdir");
        }
        return tmpdir;
    }
    
    private static String tmpdir;
    private static int counter = -1;
    private static final Object tmpFileLock = new Object();
    
    /**
     * Builds a stamp such as 2_5_7.3_4_5.6 from the local clock; the month is shifted from 0-based
     * to 1-based and HOUR is on the 12-hour clock.
     */
    public static String createTimeString()
    {
      StringBuffer buf = new StringBuffer();
      
      GregorianCalendar cal = new GregorianCalendar();
      buf.append(cal.get(Calendar.YEAR));
      buf.append('_');
      buf.append(cal.get(Calendar.MONTH)+1);
      buf.append('_');
      buf.append(cal.get(Calendar.DATE));
      buf.append('.');
      buf.append(cal.get(Calendar.HOUR));
      buf.append('_');
      buf.append(cal.get(Calendar.MINUTE));
      buf.append('_');
      buf.append(cal.get(Calendar.SECOND));
      buf.append('.');
      buf.append(cal.get(Calendar.MILLISECOND));
      return buf.toString();
    }

    public static boolean exists(String strFilePath)
    {
      File f = new File(strFilePath);
      return f.exists();
    }

    
    /**
     * True if an existing file can be written, or a new one can be made there; a probe file is
     * created and then deleted.
     */
    public static boolean isValidWriteFile(String strFilePath)
    {
      boolean bValid = false;
      File f = new File(strFilePath);
      if (f.exists())
      {
        bValid = f.canWrite();
      }
      else
      {
        try
        {
          // An existing path is never overwritten; creating the file only tests that the directory
          // can be written.
          if (f.createNewFile())
          {
            bValid = true;
            f.delete();
          }
        }
        catch (Exception e)
        {
          ;
        }
      }
      return bValid;
    }    
    
    /**
     * Returns null when there is no short extension to replace, so a name with no extension gets
     * none added.
     */
    public static String resetExtension(String name, String ext)
    {
        String r = null;
        name = removeExtension(name);
        if (name != null)
        {
            r = name + "." + ext;
        }
        return r;
    }
        
    /**
     * Only an extension of up to three characters after the dot counts, and a leading dot does
     * not; "a.txt" gives "a", while "a.html" and ".cfg" give null.
     */
    public static String removeExtension(String strFilePath)
    {
        StringBuffer r = null;

        int dotIndex = strFilePath.lastIndexOf('.');
        if (dotIndex > 0)
        {
            int ext = strFilePath.length() - dotIndex;
            if (ext < 5)
            {
                r = new StringBuffer(strFilePath.substring(0, dotIndex));
            }
        }
        return (r != null) ? r.toString() : null;
    }

    public static boolean isValid(BookImpl bk, String strFilePath)
    {
      // An empty path is refused before any lookup; an exception while opening also gives false.
      if (strFilePath.length() == 0)
        return false;
      
      java.io.InputStream fis = null;
      try
      {
        fis = Helpers.processFilePath(bk, strFilePath).getJavaInputStream();
      }
      catch (Exception e) {;}

      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (Exception e) {;}
        
        return true;
      }
      return false;
    }

    /**
     * This method wraps the input stream with a PushbackInputStream so that the first
     * three bytes (if any) can be inspected to see if they are the UTF-8 or UTF-16 BOM. If
     * the BOM is discovered, the character set encoding is set correctly and the BOM is
     * discarded, but if no BOM is detected, the input stream is reset back to where it started
     * and the default platform character set encoding is used.
     * <P>
     * If necessary, a PushbackInputStream is used to be able to check and discard the UTF-8 BOM
     * without using a BufferedInputStream, because rewind/reset is not supported on the raw
     * input stream.
     * <P>
     * @param inputStream the input stream that will be wrapped inside a PushbackInputStream.
     * @return a Reader that is decoding the input stream to either UTF-8 or the platform
     * default OR a UTF-16 charater reader if LE or BE BOMs are present.
     * @throws java.io.IOException if there are problems with the input stream.
     */
    public static Reader getReaderWithBOMCheck(InputStream inputStream) throws IOException {
        // create a PushbackInputStream as we need to check the BOM
        PushbackInputStream is = new PushbackInputStream(inputStream, UTF8_BOM_BYTES.length);

        // read the potential BOM bytes and see if they match the UTF-8 BOM sequence
        byte[] potentialBOMBytes = new byte[UTF8_BOM_BYTES.length];
        Reader returnReader;
        // One read may return fewer than three bytes even before the end of the stream, and then
        // no UTF-8 BOM is seen.
        int readBytes = is.read(potentialBOMBytes);
        if (readBytes == UTF8_BOM_BYTES.length
                && potentialBOMBytes[0] == UTF8_BOM_BYTES[0]
                && potentialBOMBytes[1] == UTF8_BOM_BYTES[1]
                && potentialBOMBytes[2] == UTF8_BOM_BYTES[2]) {
            // we have the UTF-8 BOM, it has been consumed so decode the rest as UTF-8
            returnReader = new InputStreamReader(is, "UTF-8");
        } else if (readBytes > 1
                && (potentialBOMBytes[0] == UTF16LE_BOM_BYTES[0] || potentialBOMBytes[0] == UTF16BE_BOM_BYTES[0])
                && (potentialBOMBytes[1] == UTF16LE_BOM_BYTES[1] || potentialBOMBytes[1] == UTF16BE_BOM_BYTES[1])) {
            // we have a UTF-16 BOM, so unread them and then use a UTF-16 reader
            is.unread(potentialBOMBytes, 0, readBytes);
            returnReader = new InputStreamReader(is, "UTF-16");
        } else {
            // we don't have a BOM, so unread the bytes (if any were read), and fall back to the
            // default charset of the JVM for decoding
            if (readBytes > 0) {
                is.unread(potentialBOMBytes, 0, readBytes);
            }
            returnReader = new InputStreamReader(is);
        }
        return returnReader;
    }
}
