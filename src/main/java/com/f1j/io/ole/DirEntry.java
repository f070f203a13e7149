/*
 * Holds one 128-byte directory entry as DirChain reads and writes it; the constants are the codes
 * stored in its type and color bytes.
 */
package com.f1j.io.ole;

import com.f1j.util.CharBuffer;
import com.f1j.util.GUID;

/**
	* Class for directory entries.
	*/
final class DirEntry extends com.f1j.util.Obj
{
	final static byte kStgtyInvalid = 0;
	final static byte kStgtyStorage = 1;
	final static byte kStgtyStream = 2;
	final static byte kStgtyLockBytes = 3;
	final static byte kStgtyProperty = 4;
	final static byte kStgtyRoot = 5;

	final static byte kDeRed = 0;
	final static byte kDeBlack = 1;

	CharBuffer m_cbName = new CharBuffer(32); // 16-bits per character

	byte m_type;
	byte m_color;

	int m_sidLeftSib;
	int m_sidRightSib;
	int m_sidChild;

	GUID m_clsid = new GUID(); // 16-byte GUID
	int m_nUserFlags;

	/**
	 * First sector of the entry's data, or Fat.kEndOfChain when it has none.
	 */
	int m_nSectStart;

	long m_nSize;
}
// class DirEntry
