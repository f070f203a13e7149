package com.f1j.ss;

/**
 * The pages of one area of a sheet's print region: its column pages times its row pages.
 */
class RCPageRange
{
	/**
	 * m_nPages is kept apart from the lists and is not recounted when they change.
	 */
	final RCPageList m_colPages = new RCPageList();
	final RCPageList m_rowPages = new RCPageList();
	/** The number of pages of the area. */
	int m_nPages;
}
