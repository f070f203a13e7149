package com.f1j.ss;

/**
 * The 16-bit password hash of the spreadsheet file format, used for sheet and book protection
 * and for the file-sharing (save) password.
 */
class EncryptPassword
{
	/**
	 * Hashes the first length bytes of password. bFileSharing tells a save password from a
	 * protection password; both use the same hash.
	 */
	static short encryptPassword(byte[] password, int length, boolean bFileSharing) {
		int hash = 0;
		// Each character, from last to first, is mixed in after the hash is rotated left by one
		// within 15 bits.
		for (int i = length; --i >= 0; ) {
			hash = ((hash >> 14) & 0x01) | ((hash << 1) & 0x7fff);
			hash ^= password[i] & 0xff;
		}
		hash = ((hash >> 14) & 0x01) | ((hash << 1) & 0x7fff);
		hash ^= length ^ 0xce4b;
		return (short) hash;
	}
}
