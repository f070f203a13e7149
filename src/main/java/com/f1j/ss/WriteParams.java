package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
 * Options for writing a book: the file type and code page, the open and save passwords with
 * the encryption, and what extra data is written.
 */
public class WriteParams
{
	/** The book's own format (17, as .vts) unless set: writeToBlob and writeVTF write that. */
	short m_eFileType = 17;
	/**
	 * Stays 0 unless set or taken from the ReadResults.
	 */
	int m_nCodePage;
	String m_strOpenPassword;
	String m_strSavePassword;
	short m_eEncryption;
	boolean m_bStripParameters;
	/**
	 * Off by default, so the query cache is written only when it is asked for.
	 */
	boolean m_bWriteQueryCache;
	boolean m_bInVTF;

	public WriteParams() {
	}

	public WriteParams(short eFileType) {
		m_eFileType = eFileType;
	}

	/**
	 * Writes the book back as it was read: with the file type, code page, open password and
	 * encryption of rr, and the given save password.
	 */
	public WriteParams(ReadResults rr, String strSavePassword, boolean bStripParameters) throws F1Exception {
		// rr must not be null, since its fields are read directly.
		m_eFileType = rr.m_eFileType;
		m_nCodePage = rr.m_nCodePage;
		m_strOpenPassword = rr.m_strOpenPassword;
		m_eEncryption = rr.m_eEncryption;
		// The save password comes from the caller, not from rr.
		m_strSavePassword = strSavePassword;
		m_bStripParameters = bStripParameters;
	}

	public short getFileType() {
		return m_eFileType;
	}

	/**
	 * Each setter returns this, so the settings can be chained in one expression.
	 */
	public WriteParams setFileType(short eFileType) {
		m_eFileType = eFileType;
		return this;
	}

	public WriteParams setCodePage(int codePage) {
		m_nCodePage = codePage;
		return this;
	}

	public String getOpenPassword() {
		return m_strOpenPassword;
	}

	public WriteParams setOpenPassword(String password) {
		m_strOpenPassword = password;
		return this;
	}

	public String getSavePassword() {
		return m_strSavePassword;
	}

	public WriteParams setSavePassword(String password) {
		m_strSavePassword = password;
		return this;
	}

	public short getEncryption() {
		return m_eEncryption;
	}

	public WriteParams setEncryption(short eEncryption) {
		m_eEncryption = eEncryption;
		return this;
	}

	public boolean getWriteQueryCache() {
		return m_bWriteQueryCache;
	}

	public WriteParams setWriteQueryCache(boolean bWriteQueryCache) {
		m_bWriteQueryCache = bWriteQueryCache;
		return this;
	}

	/**
	 * True while the book is written into a template stream (the file's embedded copy), where
	 * the template itself is not written again.
	 */
	public boolean isInVTF() {
		return m_bInVTF;
	}

	/**
	 * The writer sets this while writing the embedded template copy and clears it afterwards.
	 */
	public WriteParams setInVTF(boolean bInVTF) {
		m_bInVTF = bInVTF;
		return this;
	}
}
