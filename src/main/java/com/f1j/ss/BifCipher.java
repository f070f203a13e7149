package com.f1j.ss;

import com.f1j.util.F1Exception;
import com.f1j.util.Group;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The cipher of a file with an open password, as its file pass record (47) describes it.
 *
 * Type 1 (weak) is the XOR obfuscation of the file format (method 1): a byte is rotated left by 5
 * bits and XORed with the byte of a 16 byte array made from the password and its 16 bit key; the
 * array index of the first data byte of a record is its stream position plus the record length,
 * and it goes up by one a byte. Type 2 (standard) is RC4 with a 40 bit base key made from the MD5
 * hash of the password and a salt; the key is made anew every 1024 bytes of the stream from the
 * base key and the block number. Both are keyed by the stream position. The file pass record gives
 * the type (the Excel 5 layout knows only type 1), and the key and verifier of the password.
 */
public class BifCipher implements Cloneable
{
	/**
	 * The RC4 key is made anew at every multiple of this many stream bytes.
	 */
	static final int kBlockSize = 1024;

	/**
	 * The cipher type: 1 weak, 2 standard.
	 */
	short	m_eCipher;
	/**
	 * The password that opened the file or that it is written with.
	 */
	String	m_strPassword;

	private Group	m_group;
	private int		m_nBiffVersion;
	private int		m_nSSLength;

	// weak cipher
	private short	m_nKey;
	private short	m_nVerifier;
	private byte[]	m_xorArray;
	private int		m_nRecordLength;

	// standard cipher
	private byte[]	m_salt;
	private byte[]	m_encVerifier;
	private byte[]	m_encVerifierHash;
	private byte[]	m_baseKey;
	private int[]	m_rc4State;
	private int		m_rc4I;
	private int		m_rc4J;

	private long	m_lPos;
	private long	m_lBlock = -1;

	/**
	 * Reads the file pass data of a file and checks the password against it.
	 * @param nStreamPos the stream position after the record (the data length in F1 files).
	 */
	public BifCipher(Group group, int nStreamPos, byte[] buf, int off, int len, String strPassword)
		throws F1Exception
	{
		m_group = group;
		m_nSSLength = nStreamPos;
		m_strPassword = strPassword == null ? "" : strPassword;
		if (len < 4)
			throw new com.f1j.util.InvalidFileException();

		// The 4 byte Excel 5 data has no type word, only key and verifier. In the later layout
		// type 0 is the weak cipher, with its key and verifier after the type word.
		int nType = (len == 4) ? 0 : word(buf, off);
		if (len == 4)
		{
			m_nBiffVersion = 5;
			m_eCipher = 1;
			m_nKey = (short) word(buf, off);
			m_nVerifier = (short) word(buf, off + 2);
		}
		else if (nType == 0)
		{
			m_nBiffVersion = 8;
			m_eCipher = 1;
			if (len < 6)
				throw new com.f1j.util.InvalidFileException();
			m_nKey = (short) word(buf, off + 2);
			m_nVerifier = (short) word(buf, off + 4);
		}
		else if (nType == 1)
		{
			m_nBiffVersion = 8;
			int nMajor = word(buf, off + 2);
			int nMinor = word(buf, off + 4);
			// 54 bytes hold the type, major and minor words (6) and then salt, verifier and
			// verifier hash (16 each).
			if (nMajor != 1 || nMinor != 1 || len < 54)
				throw new F1Exception((short) 70); // unsupported encryption algorithm
			m_eCipher = 2;
			m_salt = copy(buf, off + 6, 16);
			m_encVerifier = copy(buf, off + 22, 16);
			m_encVerifierHash = copy(buf, off + 38, 16);
		}
		else
			throw new F1Exception((short) 70);

		if (m_eCipher == 1)
		{
			byte[] pw = passwordBytes(m_strPassword);
			if (verifierOf(pw) != m_nVerifier || keyOf(pw) != m_nKey)
				throw new F1Exception((short) 64); // invalid password
			m_xorArray = xorArrayOf(pw, m_nKey);
		}
		else
		{
			m_baseKey = baseKeyOf(m_strPassword, m_salt);
			// rc4() decrypts in place, so copies are used and the stored values stay as read for
			// getFILEPASS().
			byte[] verifier = m_encVerifier.clone();
			byte[] verifierHash = m_encVerifierHash.clone();
			// Verifier and hash share one keystream of block 0: the verifier takes key bytes 0 to
			// 15, the hash 16 to 31, so the two calls must stay in this order.
			rekey(0);
			rc4(verifier, 0, 16);
			rc4(verifierHash, 0, 16);
			if (!MessageDigest.isEqual(md5(verifier), verifierHash))
				throw new F1Exception((short) 64);
		}
		// The verifier check moved the RC4 state without moving m_lPos; m_lBlock -1 makes the
		// first key byte rekey block 0 afresh.
		reset();
	}

	/**
	 * Makes the cipher of a file written with a password.
	 * @param eEncryption 1 weak, 2 or 0 standard; the Excel 5 layout is always weak.
	 * @param nSSLength the stream position the file pass record is written at (plus its header),
	 * 0 for a stream that cannot seek.
	 */
	public BifCipher(Group group, int nBiffVersion, short eEncryption, int nSSLength, String strPassword)
		throws F1Exception
	{
		m_group = group;
		m_nBiffVersion = nBiffVersion;
		m_nSSLength = nSSLength;
		m_strPassword = strPassword == null ? "" : strPassword;
		m_eCipher = (nBiffVersion < 8 || eEncryption == 1) ? (short) 1 : (short) 2;

		if (m_eCipher == 1)
		{
			byte[] pw = passwordBytes(m_strPassword);
			m_nKey = keyOf(pw);
			m_nVerifier = verifierOf(pw);
			m_xorArray = xorArrayOf(pw, m_nKey);
		}
		else
		{
			SecureRandom random = new SecureRandom();
			m_salt = new byte[16];
			random.nextBytes(m_salt);
			byte[] verifier = new byte[16];
			random.nextBytes(verifier);
			byte[] verifierHash = md5(verifier);
			m_baseKey = baseKeyOf(m_strPassword, m_salt);
			rekey(0);
			rc4(verifier, 0, 16);
			rc4(verifierHash, 0, 16);
			m_encVerifier = verifier;
			m_encVerifierHash = verifierHash;
		}
		reset();
	}

	public Object clone()
	{
		try
		{
			BifCipher c = (BifCipher) super.clone();
			// super.clone() shares the state array, so without this copy the clone and the source
			// would advance one keystream.
			if (m_rc4State != null)
				c.m_rc4State = m_rc4State.clone();
			return c;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	/**
	 * Goes back to the start of the stream.
	 */
	public void reset()
	{
		m_lPos = 0;
		m_lBlock = -1;
	}

	/**
	 * Moves to the data of the record whose header starts at nFileLoc.
	 */
	public void nextRecord(int nFileLoc, int nLen)
	{
		m_nRecordLength = nLen;
		seek((long) nFileLoc + 4);
	}

	/**
	 * Passes over n bytes that are not encrypted.
	 */
	public void cycle(int n)
	{
		// The weak key index depends only on the position, so moving it is enough; RC4 has to draw
		// the key bytes to stay in step.
		if (m_eCipher == 1)
		{
			m_lPos += n;
			return;
		}
		while (n-- > 0)
			nextKeyByte();
	}

	public void decrypt(byte[] b, int off, int len)
	{
		if (m_eCipher == 1)
		{
			for (int i = 0; i < len; i++)
			{
				// XOR, then rotate right by 3, which undoes encrypt()'s rotate left by 5. E.g.
				// position 100 in a record of length 20 takes index (100 + 20) & 15 = 8.
				int v = (b[off + i] ^ m_xorArray[(int) ((m_lPos + m_nRecordLength) & 15)]) & 0xFF;
				b[off + i] = (byte) (v << 3 | v >>> 5);
				m_lPos++;
			}
			return;
		}
		for (int i = 0; i < len; i++)
			b[off + i] ^= nextKeyByte();
	}

	public void encrypt(byte[] b, int off, int len)
	{
		if (m_eCipher == 1)
		{
			for (int i = 0; i < len; i++)
			{
				int v = b[off + i] & 0xFF;
				b[off + i] = (byte) ((v << 5 | v >>> 3) ^ m_xorArray[(int) ((m_lPos + m_nRecordLength) & 15)]);
				m_lPos++;
			}
			return;
		}
		// RC4 is an XOR with the keystream, so encrypting is decrypting.
		decrypt(b, off, len);
	}

	/**
	 * The size of the file pass data.
	 */
	public int getSizeOfFILEPASS()
	{
		if (m_eCipher == 1)
			return m_nBiffVersion < 8 ? 4 : 6;
		return 54;
	}

	/**
	 * Puts the file pass data at buf[off] and gives its size.
	 */
	public int getFILEPASS(byte[] buf, int off)
	{
		int n = off;
		if (m_eCipher == 1)
		{
			if (m_nBiffVersion >= 8)
				n = putWord(buf, n, 0);
			n = putWord(buf, n, m_nKey);
			n = putWord(buf, n, m_nVerifier);
		}
		else
		{
			// Type 1, major 1, minor 1: the only values the reading constructor accepts.
			n = putWord(buf, n, 1);
			n = putWord(buf, n, 1);
			n = putWord(buf, n, 1);
			System.arraycopy(m_salt, 0, buf, n, 16);
			System.arraycopy(m_encVerifier, 0, buf, n + 16, 16);
			System.arraycopy(m_encVerifierHash, 0, buf, n + 32, 16);
			n += 48;
		}
		return n - off;
	}

	// ------------------------------------------------------------------------------------------

	private void seek(long lPos)
	{
		if (m_eCipher == 1)
		{
			m_lPos = lPos;
			return;
		}
		// RC4 cannot run backwards: going to another block or back in the same block rekeys and
		// drops key bytes from the block start. E.g. 2100 rekeys block 2 and drops 52 bytes from
		// 2048.
		if (lPos == m_lPos && m_lBlock == lPos / kBlockSize)
			return;
		if (m_lBlock != lPos / kBlockSize || lPos < m_lPos)
		{
			rekey(lPos / kBlockSize);
			m_lPos = m_lBlock * kBlockSize;
		}
		while (m_lPos < lPos)
			nextKeyByte();
	}

	private byte nextKeyByte()
	{
		// Crossing a 1024 byte boundary starts the keystream of the next block.
		if (m_lBlock != m_lPos / kBlockSize)
			rekey(m_lPos / kBlockSize);
		m_lPos++;
		int[] s = m_rc4State;
		m_rc4I = (m_rc4I + 1) & 0xFF;
		m_rc4J = (m_rc4J + s[m_rc4I]) & 0xFF;
		int t = s[m_rc4I];
		s[m_rc4I] = s[m_rc4J];
		s[m_rc4J] = t;
		return (byte) s[(s[m_rc4I] + s[m_rc4J]) & 0xFF];
	}

	private void rc4(byte[] b, int off, int len)
	{
		int[] s = m_rc4State;
		for (int k = 0; k < len; k++)
		{
			m_rc4I = (m_rc4I + 1) & 0xFF;
			m_rc4J = (m_rc4J + s[m_rc4I]) & 0xFF;
			int t = s[m_rc4I];
			s[m_rc4I] = s[m_rc4J];
			s[m_rc4J] = t;
			b[off + k] ^= (byte) s[(s[m_rc4I] + s[m_rc4J]) & 0xFF];
		}
	}

	/**
	 * The RC4 key of a block: the MD5 hash of the base key and the block number.
	 */
	private void rekey(long lBlock)
	{
		MessageDigest md = md5();
		md.update(m_baseKey);
		// The block number goes in as 4 bytes, low byte first.
		md.update((byte) lBlock);
		md.update((byte) (lBlock >>> 8));
		md.update((byte) (lBlock >>> 16));
		md.update((byte) (lBlock >>> 24));
		byte[] key = md.digest();

		int[] s = m_rc4State == null ? (m_rc4State = new int[256]) : m_rc4State;
		for (int i = 0; i < 256; i++)
			s[i] = i;
		for (int i = 0, j = 0; i < 256; i++)
		{
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		m_rc4I = 0;
		m_rc4J = 0;
		m_lBlock = lBlock;
	}

	private static byte[] baseKeyOf(String strPassword, byte[] salt)
	{
		MessageDigest md = md5();
		// At most 255 characters, each as its low byte then its high byte.
		int n = Math.min(strPassword.length(), 255);
		for (int i = 0; i < n; i++)
		{
			char c = strPassword.charAt(i);
			md.update((byte) c);
			md.update((byte) (c >>> 8));
		}
		byte[] h0 = md.digest();
		// 16 rounds of the first 5 hash bytes and the salt; the first 5 bytes of the result are
		// the 40 bit base key.
		for (int i = 0; i < 16; i++)
		{
			md.update(h0, 0, 5);
			md.update(salt);
		}
		return copy(md.digest(), 0, 5);
	}

	private static MessageDigest md5()
	{
		try
		{
			return MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new InternalError(e.toString());
		}
	}

	private static byte[] md5(byte[] b)
	{
		return md5().digest(b);
	}

	/**
	 * The password as the weak cipher uses it: the low bytes of its first 15 characters.
	 */
	private static byte[] passwordBytes(String strPassword)
	{
		// At most 15 characters; the cast keeps only the low byte of each.
		int n = Math.min(strPassword.length(), 15);
		byte[] pw = new byte[n];
		for (int i = 0; i < n; i++)
			pw[i] = (byte) strPassword.charAt(i);
		return pw;
	}

	private static short verifierOf(byte[] pw)
	{
		return EncryptPassword.encryptPassword(pw, pw.length, false);
	}

	/** The start key of a password by its length (method 1 of the file format). */
	private static final int[] s_initialCode = { 0xE1F0, 0x1D0F, 0xCC9C, 0x84C0, 0x110C, 0x0E10, 0xF1CE,
		0x313E, 0x1872, 0xE139, 0xD40F, 0x84F9, 0x280C, 0xA96A, 0x4EC3 };
	/** The first value of each row of the key matrix; a row goes on by the CRC step (x 2, 0x1021). */
	private static final int[] s_matrixRows = { 0xAEFC, 0x7B61, 0x4563, 0x0375, 0xD849, 0x6F45, 0xEB23,
		0x47D3, 0xB861, 0x45A0, 0xAA51, 0x76B4, 0x3730, 0x3331, 0x1021 };
	private static final byte[] s_padArray = { (byte) 0xBB, (byte) 0xFF, (byte) 0xFF, (byte) 0xBA, (byte) 0xFF,
		(byte) 0xFF, (byte) 0xB9, (byte) 0x80, 0x00, (byte) 0xBE, 0x0F, 0x00, (byte) 0xBF, 0x0F, 0x00 };

	/**
	 * The key of the weak cipher: the start key of the password's length, XORed with the matrix
	 * value of each of the low 7 bits set in each character (the last character takes the last
	 * row).
	 */
	private static short keyOf(byte[] pw)
	{
		// An empty password has key 0.
		if (pw.length == 0)
			return 0;
		int key = s_initialCode[pw.length - 1];
		for (int i = 0; i < pw.length; i++)
		{
			// A password of n characters takes rows 15 - n to 14; e.g. 3 characters take rows 12,
			// 13 and 14.
			int m = s_matrixRows[15 - pw.length + i];
			for (int bit = 0; bit < 7; bit++)
			{
				if ((pw[i] & (1 << bit)) != 0)
					key ^= m;
				m = (m & 0x8000) != 0 ? (m << 1 ^ 0x1021) & 0xFFFF : m << 1;
			}
		}
		return (short) key;
	}

	/**
	 * The 16 bytes of the weak cipher: the password, then the pad bytes, each XORed with the low
	 * (even places) or high (odd places) byte of the key and rotated right by 1 bit.
	 */
	private static byte[] xorArrayOf(byte[] pw, short nKey)
	{
		byte[] a = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			int k = (i & 1) == 0 ? nKey & 0xFF : (nKey >>> 8) & 0xFF;
			// Pad bytes follow the password; pw has at most 15 bytes, so only an empty password
			// runs past the 15 pad bytes, and its last place takes 0. E.g. 5 characters fill
			// places 5 to 15 from pad bytes 0 to 10.
			int v = ((i < pw.length ? pw[i] : i - pw.length < 15 ? s_padArray[i - pw.length] : 0) ^ k) & 0xFF;
			a[i] = (byte) (v >>> 1 | v << 7);
		}
		return a;
	}

	private static int word(byte[] b, int off)
	{
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	private static int putWord(byte[] b, int off, int w)
	{
		b[off] = (byte) w;
		b[off + 1] = (byte) (w >>> 8);
		return off + 2;
	}

	private static byte[] copy(byte[] b, int off, int len)
	{
		byte[] c = new byte[len];
		System.arraycopy(b, off, c, 0, len);
		return c;
	}
}
