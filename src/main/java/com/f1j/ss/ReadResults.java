package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.Locale;
import com.f1j.util.TextConverter;

/**
 * What reading a book found out about its file: the file type and code page, the passwords and
 * encryption it carried and whether it may be written back.
 */
public class ReadResults
{
	BookImpl m_book;
	short m_eFileType;
	int m_nCodePage;
	boolean m_bModified;
	boolean m_bReadOnly;
	/**
	 * The hash of the save (file-sharing) password, 0 when there is none, and the user who set it.
	 */
	short m_nSavePassword;
	String m_strSavePasswordUser;
	String m_strOpenPassword;
	short m_eEncryption;

	/**
	 * Results start at their defaults: file type, code page and encryption 0, no passwords, and
	 * neither modified nor read-only.
	 */
	ReadResults(BookImpl book) {
		m_book = book;
	}

	/**
	 * Copies results; with bReset the results of the file are left at their defaults, for a new
	 * read into the same book.
	 */
	ReadResults(ReadResults src, boolean bReset) {
		// The book is carried over even with bReset, because it supplies the text converter for
		// testSavePassword.
		m_book = src.m_book;
		if (!bReset) {
			m_eFileType = src.m_eFileType;
			m_nCodePage = src.m_nCodePage;
			m_bModified = src.m_bModified;
			m_bReadOnly = src.m_bReadOnly;
			m_nSavePassword = src.m_nSavePassword;
			m_strSavePasswordUser = src.m_strSavePasswordUser;
			m_strOpenPassword = src.m_strOpenPassword;
			m_eEncryption = src.m_eEncryption;
		}
	}

	public short getFileType() {
		return m_eFileType;
	}

	public boolean isModified() {
		return m_bModified;
	}

	public boolean isReadOnly() {
		return m_bReadOnly;
	}

	public boolean isSavePasswordProtected() {
		// A hash of 0 is reserved to mean that no save password is set.
		return m_nSavePassword != 0;
	}

	public String getSavePasswordUser() {
		return m_strSavePasswordUser;
	}

	/**
	 * True when password hashes, as the writer hashes it, to the save password of the file.
	 */
	public boolean testSavePassword(String password) {
		// A null or empty password matches only a file without a save password.
		if (password == null || password.length() == 0)
			return m_nSavePassword == 0;
		// The text is converted with the converter of the book's group, so the bytes and the hash
		// follow that group's locale.
		TextConverter textConverter = Locale.getTextConverter(m_book.getGroup());
		CharBuffer cb = new CharBuffer(password);
		// This leaves room for two bytes per char; only the length bytes the converter reports are
		// hashed.
		byte[] buf = new byte[password.length() * 2];
		int length = textConverter.fromUnicode(buf, cb, 0, cb.m_nLength);
		return EncryptPassword.encryptPassword(buf, length, true) == m_nSavePassword;
	}
}
