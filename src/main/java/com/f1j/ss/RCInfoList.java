package com.f1j.ss;

/**
 * The row or column information of a sheet: a list of runs (RCInfoItem) that together cover
 * every row or column from 0 to m_nLastRC. Each run holds the size, format, hidden and outline
 * state shared by its rows or columns. Changes split the runs at the edges of the changed range;
 * update joins neighbouring runs that have become equal.
 */
public class RCInfoList
{
	RCInfoItem m_firstItem;
	/**
	 * The last row or column.
	 */
	int m_nLastRC;
	/**
	 * The default size of rows or columns and the size of the header.
	 */
	short m_nDefSize;
	short m_nHdrSize;
	boolean m_bAuto;
	boolean m_bSummaryBeforeDetail;
	/**
	 * The highest outline level of any run, kept up to date by update.
	 */
	int m_nMaxOutlineLevel;

	RCInfoList(int lastRC, int defSize, int hdrSize, boolean bAuto, Format format) {
		m_nLastRC = lastRC;
		// Sizes are kept as short and truncated above 32767.
		m_nDefSize = (short) defSize;
		m_nHdrSize = (short) hdrSize;
		m_bAuto = bAuto;
		m_firstItem = new RCInfoItem(lastRC, defSize, bAuto, format);
	}

	/**
	 * Makes this list a copy of src: the settings, and a copy of each run (its format is the
	 * copy's, as the runs copy it).
	 */
	void copy(RCInfoList src, com.f1j.util.CopyInfo info) {
		m_nLastRC = src.m_nLastRC;
		m_nDefSize = src.m_nDefSize;
		m_nHdrSize = src.m_nHdrSize;
		m_bAuto = src.m_bAuto;
		m_bSummaryBeforeDetail = src.m_bSummaryBeforeDetail;
		m_nMaxOutlineLevel = src.m_nMaxOutlineLevel;
		RCInfoItem last = null;
		// Each copied run is linked to the one before it in both directions.
		for (RCInfoItem item = src.m_firstItem; item != null; item = item.m_next) {
			RCInfoItem copy = (RCInfoItem) item.newInstance(info);
			copy.copy(item, info);
			copy.m_prev = last;
			if (last == null)
				m_firstItem = copy;
			else
				last.m_next = copy;
			last = copy;
		}
	}

	public RCInfoItem getFirstItem() {
		return m_firstItem;
	}

	/**
	 * The run holding rc.
	 */
	public RCInfoItem getInfo(int rc) {
		RCInfoItem item = m_firstItem;
		// This is a linear walk. An rc past every run gives the last run, and a negative rc gives
		// the first.
		while (item.m_next != null && item.m_nLastRC < rc)
			item = item.m_next;
		return item;
	}

	public int getDefSize() {
		return m_nDefSize;
	}

	/**
	 * Sets the default size; the runs that use the default size take the new one.
	 */
	public void setDefSize(int size, boolean bAuto) {
		m_nDefSize = (short) size;
		m_bAuto = bAuto;
		for (RCInfoItem item = m_firstItem; item != null; item = item.m_next) {
			// Runs with a size of their own keep it.
			if (item.m_bDefSize) {
				item.m_nSize = size;
				item.m_bAuto = bAuto;
			}
		}
	}

	public boolean isSummaryBeforeDetail() {
		return m_bSummaryBeforeDetail;
	}

	public int getOutlineLevel(int rc) {
		return getInfo(rc).m_nOutlineLevel;
	}

	/**
	 * The outline type of rc: 0 when it is no summary of a group, 1 for the summary of an
	 * expanded group and 2 for the summary of a collapsed one.
	 */
	public int getOutlineType(int rc) {
		// The detail next to a summary is the row after it when summaries come first, else the row
		// before. For example, with summaries after, rc 5 is a summary when row 4's level is
		// higher.
		int detail = m_bSummaryBeforeDetail ? rc + 1 : rc - 1;
		// A summary whose detail neighbour lies outside 0..m_nLastRC has type 0.
		if (detail < 0 || detail > m_nLastRC)
			return 0;
		if (getOutlineLevel(detail) <= getOutlineLevel(rc))
			return 0;
		return getInfo(rc).m_bCollapsed ? 2 : 1;
	}

	/**
	 * True when every run's format is locked (a run without a format counts as the book's
	 * default format).
	 */
	public boolean allLocked(BookImpl book) {
		for (RCInfoItem item = m_firstItem; item != null; item = item.m_next) {
			Format format = item.getFormat() != null ? item.getFormat() : book.getDefaultFormat();
			if (!format.isLocked())
				return false;
		}
		return true;
	}

	public boolean isHidden(int rc) {
		return getInfo(rc).isHidden();
	}

	/**
	 * The nearest row or column before rc that is not hidden, or -1.
	 */
	public int getPrevVisibleRC(int rc) {
		while (--rc >= 0) {
			RCInfoItem item = getInfo(rc);
			if (!item.isHidden())
				return rc;
			// This jumps to the start of the hidden run, and the loop's --rc then steps before it.
			// For example, with run 3..7 hidden, rc 8 tests 7, then 2.
			rc = item.m_nFirstRC;
		}
		return -1;
	}

	/**
	 * The nearest row or column after rc that is not hidden, or m_nLastRC + 1.
	 */
	public int getNextVisibleRC(int rc) {
		while (++rc <= m_nLastRC) {
			RCInfoItem item = getInfo(rc);
			if (!item.isHidden())
				return rc;
			// This jumps to the end of the hidden run, and ++rc then steps past it.
			rc = item.m_nLastRC;
		}
		return m_nLastRC + 1;
	}

	/**
	 * Splits the runs so that first and last are run edges, and returns the run starting at
	 * first.
	 */
	RCInfoItem split(int first, int last) {
		RCInfoItem item = getInfo(first);
		// A run is split only when first lies inside it, not at its start.
		if (item.m_nFirstRC < first)
			item = splitAfter(item, first - 1);
		// The run holding last is looked up after the first split, so it is found in the new list.
		// For example, run 0..9 with split(3, 5) gives 0..2, 3..5 and 6..9.
		RCInfoItem end = getInfo(last);
		if (end.m_nLastRC > last)
			splitAfter(end, last);
		return item;
	}

	/**
	 * Splits item after rc and returns the new second part.
	 */
	private RCInfoItem splitAfter(RCInfoItem item, int rc) {
		// The second part starts as a copy of item. Its links are taken before item.m_next is
		// changed.
		RCInfoItem second = (RCInfoItem) item.newInstance(null);
		second.copy(item, null);
		second.m_nFirstRC = rc + 1;
		second.m_nLastRC = item.m_nLastRC;
		item.m_nLastRC = rc;
		second.m_next = item.m_next;
		second.m_prev = item;
		if (item.m_next != null)
			item.m_next.m_prev = second;
		item.m_next = second;
		return second;
	}

	void setSize(int first, int last, int size, boolean bDefSize, boolean bAuto) {
		// After split, the runs starting at or before last end exactly at last.
		for (RCInfoItem item = split(first, last); item != null && item.m_nFirstRC <= last; item = item.m_next)
			item.setSize(size, bDefSize, bAuto);
		// update joins again the split parts that the change left equal to their neighbours.
		update();
	}

	void setHidden(int first, int last, boolean bHidden) {
		for (RCInfoItem item = split(first, last); item != null && item.m_nFirstRC <= last; item = item.m_next)
			item.m_bHidden = bHidden;
		update();
	}

	void setOutlineLevel(int first, int last, int level) {
		for (RCInfoItem item = split(first, last); item != null && item.m_nFirstRC <= last; item = item.m_next)
			item.m_nOutlineLevel = (byte) level;
		update();
	}

	void setCollapsed(int rc, boolean bCollapsed) {
		// split(rc, rc) returns the one-row run holding rc.
		split(rc, rc).setCollapsed(bCollapsed);
		update();
	}

	void setFormat(int first, int last, Format format) {
		for (RCInfoItem item = split(first, last); item != null && item.m_nFirstRC <= last; item = item.m_next)
			item.setFormat(format);
		update();
	}

	/**
	 * Gives the runs of first..last the formats the iterator makes from theirs.
	 */
	void setFormat(int first, int last, FormatIterator iterator) {
		for (RCInfoItem item = split(first, last); item != null && item.m_nFirstRC <= last; item = item.m_next)
			item.setFormat(iterator.newFormat(item.m_format));
		update();
	}

	/**
	 * Keeps the formats of the runs of first..last, changing only their use-flags through the
	 * iterator.
	 */
	void ignoreFormat(int first, int last, FormatIterator iterator) {
		for (RCInfoItem item = split(first, last); item != null && item.m_nFirstRC <= last; item = item.m_next)
			item.setFormat(iterator.sameFormat(item.m_format));
		update();
	}

	/**
	 * Joins neighbouring runs that have become equal and recounts the highest outline level.
	 */
	public void update() {
		int maxLevel = 0;
		for (RCInfoItem item = m_firstItem; item != null; item = item.m_next) {
			// item does not advance while its neighbour is equal, so a chain of equal runs becomes
			// one.
			while (item.m_next != null && item.compare(item.m_next) == 0) {
				RCInfoItem next = item.m_next;
				item.m_nLastRC = next.m_nLastRC;
				item.m_next = next.m_next;
				if (next.m_next != null)
					next.m_next.m_prev = item;
			}
			if (item.m_nOutlineLevel > maxLevel)
				maxLevel = item.m_nOutlineLevel;
		}
		m_nMaxOutlineLevel = maxLevel;
	}
}
