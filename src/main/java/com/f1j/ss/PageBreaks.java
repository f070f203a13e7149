package com.f1j.ss;

/**
 * The manual page breaks of the rows or the columns of a sheet, kept sorted. A break at n
 * starts a new page with row or column n.
 */
public class PageBreaks
{
	/**
	 * m_breaks is sorted ascending without duplicates. Only its first m_nBreaks entries count, and
	 * the array may be longer.
	 */
	final PrintInfo m_printInfo;
	int[] m_breaks = new int[0];
	int m_nBreaks;

	PageBreaks(PrintInfo printInfo) {
		m_printInfo = printInfo;
	}

	public void add(int rc) {
		int i = find(rc);
		if (i < m_nBreaks && m_breaks[i] == rc)
			return;
		if (m_nBreaks == m_breaks.length) {
			// When full, the array doubles, starting at 8. For example 0 -> 8 -> 16 -> 32.
			int[] breaks = new int[Math.max(8, m_nBreaks * 2)];
			System.arraycopy(m_breaks, 0, breaks, 0, m_nBreaks);
			m_breaks = breaks;
		}
		// Moving the tail up one place keeps the array sorted.
		System.arraycopy(m_breaks, i, m_breaks, i + 1, m_nBreaks - i);
		m_breaks[i] = rc;
		m_nBreaks++;
	}

	public void remove(int rc) {
		int i = find(rc);
		if (i < m_nBreaks && m_breaks[i] == rc) {
			System.arraycopy(m_breaks, i + 1, m_breaks, i, m_nBreaks - i - 1);
			m_nBreaks--;
		}
	}

	public boolean isPageBreak(int rc) {
		int i = find(rc);
		return i < m_nBreaks && m_breaks[i] == rc;
	}

	/**
	 * The first break at or after rc, or -1 when there is none.
	 */
	public int getNextBreak(int rc) {
		int i = find(rc);
		return i < m_nBreaks ? m_breaks[i] : -1;
	}

	public void clear() {
		// The array keeps its capacity; only the count is reset.
		m_nBreaks = 0;
	}

	public void copy(PageBreaks src) {
		// The copy's array is sized to exactly the source's count.
		m_breaks = new int[src.m_nBreaks];
		System.arraycopy(src.m_breaks, 0, m_breaks, 0, src.m_nBreaks);
		m_nBreaks = src.m_nBreaks;
	}

	/**
	 * The index of the first break at or after rc.
	 */
	private int find(int rc) {
		int lo = 0;
		int hi = m_nBreaks;
		while (lo < hi) {
			// The unsigned shift gives the right middle even if lo + hi overflows int.
			int mid = (lo + hi) >>> 1;
			if (m_breaks[mid] < rc)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}
}
