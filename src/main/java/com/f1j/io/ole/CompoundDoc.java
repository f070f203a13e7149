package com.f1j.io.ole;

import com.f1j.io.Constants;
import com.f1j.io.InputStream;
import com.f1j.io.Storage;
import com.f1j.io.Stream;
import com.f1j.util.Obj;

/**
* Provide access to OLE compound document.
*/
public final class CompoundDoc extends Obj implements Constants
{
	private CompoundDoc() {}

	/**
	* Opens a Storage object in a Stream.
	* @param stream input stream
	* @param nFlags access flags.
	* @return storage object.
	* @see com.f1j.io.Constants
	*/
	public static Storage openStorage( Stream stream, int nFlags )
	throws Exception
	{
		// The same stream is passed as both the source and the writable target.
		return _createStorage(new Fat(stream, stream, nFlags));
	}

	/**
	* Opens a Storage object in an InputStream.
	* @param stream input stream
	* @param nFlags access flags.
	* @return storage object.
	* @see com.f1j.io.Constants
	*/
	public static Storage openStorage( InputStream stream, int nFlags )
	throws Exception
	{
		// No output stream is given here; null takes the place of the writable side.
		return _createStorage(new Fat(stream, null, nFlags));
	}

	/**
	* Create a Storage object in a Stream.
	* @param stream output stream
	* @param nFlags access flags; the create flag is added.
	* @return storage object.
	* @see com.f1j.io.Constants
	*/
	public static Storage createStorage(Stream stream, int nFlags)
	throws Exception
	{
		return _createStorage(new Fat(stream, stream, nFlags | STGM_CREATE));
	}

	private static Storage _createStorage(Fat fat)
	throws Exception
	{
		Storage storage =
			new StorageImpl(fat.m_dirChain, fat, 0, fat.m_bRead, fat.m_bWrite);
		// Released only after StorageImpl is built, so fat stays referenced while the storage is
		// constructed.
		fat.release();
		return storage;
	}

	/**
	* Check if file contains a compound document header.  The first nLength
	* bytes of the data buffer are compared with the known header signatures
	* (8 bytes each).
	* @param data start of data buffer.
	* @param nLength number of bytes to compare.
	* @return true if data is OLE compound document header, otherwise false.
	*/
	public static boolean isCompoundDoc(byte[] data, int nLength)
	{
		for (int i = 0; i < sigs.length; i++)
		{
			int j = 0;
			while (true)
			{
				// Precondition: nLength must not exceed 8 or the length of data. An nLength of 0
				// matches at once.
				if (j == nLength)
					return true;
				if (sigs[i][j] != data[j])
					break;
				++j;
			}
		}
		return false;
	}

	/**
	 * These are the two accepted 8-byte header signatures; data matching either prefix counts.
	 */
	final static byte[][] sigs =
	{
		// 0xd0 0xcf 0x11 0xe0 0xa1 0xb1 0x1a 0xe1
		{(byte)0xd0, (byte)0xcf, 0x11, (byte)0xe0, (byte)0xa1, (byte)0xb1, 0x1a, (byte)0xe1},
		// 0x0e 0x11 0xfc 0x0d 0xd0 0xcf 0x11 0xe0
		{0x0e, 0x11, (byte)0xfc, 0x0d, (byte)0xd0, (byte)0xcf, 0x11, (byte)0xe0}
	};
}
