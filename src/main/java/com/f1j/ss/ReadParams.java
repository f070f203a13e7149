package com.f1j.ss;

import java.util.Properties;

/**
 * Options for reading a book: the code page of text files, the open password and whether the
 * cached query results stored in the file are read.
 */
public class ReadParams
{
	int m_nCodePage;
	String m_strPassword;
	boolean m_bReadQueryCache;
	String m_strDataPipesOverrideFile;
	Properties m_dataPipesOverrideProperties;

	/**
	 * Every option stays at its Java default: code page 0, no password, the query cache not read
	 * and no data pipe override.
	 */
	public ReadParams() {
	}

	/**
	 * Reads text files in the given code page.
	 */
	public ReadParams(int codePage) {
		m_nCodePage = codePage;
	}

	/**
	 * Reads a file protected with the given open password.
	 */
	public ReadParams(String password) {
		m_strPassword = password;
	}

	/**
	 * Returns this so that setters chain, as in new
	 * ReadParams().setCodePage(cp).setReadQueryCache(true).
	 */
	public ReadParams setCodePage(int codePage) {
		m_nCodePage = codePage;
		return this;
	}


	/**
	 * The query cache is off unless set here; no constructor turns it on.
	 */
	public ReadParams setReadQueryCache(boolean bReadQueryCache) {
		m_bReadQueryCache = bReadQueryCache;
		return this;
	}

	public boolean getReadQueryCache() {
		return m_bReadQueryCache;
	}

	/**
	 * A file whose data pipe settings take the place of those stored in the book, or null.
	 */
	public String getDataPipesOverrideFile() {
		return m_strDataPipesOverrideFile;
	}


	/**
	 * Data pipe settings that take the place of those stored in the book, or null.
	 */
	public Properties getDataPipesOverrideProperties() {
		return m_dataPipesOverrideProperties;
	}

}
