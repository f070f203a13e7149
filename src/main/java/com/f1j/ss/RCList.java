/*
 * Lays out one axis of a sheet view, rows when vertical and columns otherwise, mapping row or
 * column numbers to position spans and back. init binds it to a Painter whose sizer gives each row
 * or column size. layout fills m_cells with fixed entries first, then scrolling entries from
 * m_nNewRC until the view end m_nPos2, and records outline, header and end positions. showRC,
 * layoutFromStart, invalidate and the setters only set the target, bounds or flags; the layout
 * itself runs in checkLayout. The position queries read the last layout's cells, extrapolate
 * through the sizer outside them, and return results through reused fields or caller arrays.
 */
package com.f1j.ss;

public class RCList {

	Painter painter;
	/**
	 * Only the first m_nRCs entries are current: fixed ones below index m_nFixedRCsDisplayed,
	 * scrolling ones after, each with inclusive start and end positions.
	 */
	RCListEntry[] m_cells;
	int m_nRCs;
	int m_nFixedRCs;
	/**
	 * Fixed entries actually placed; zero-size ones are skipped and placement stops at m_nPos2, so
	 * this can be below m_nFixedRCs.
	 */
	int m_nFixedRCsDisplayed;
	int m_nFixedHdrPos;	// end of header pos of fixed rows
	int m_nHdrPos1;	// start of header pos
	int m_nHdrPos2;	// end of header pos
	int m_nEndPos; // end of last pos
	int m_nFixedRC1; // first fixed row
	int m_nPos1;	// start pos
	int m_nPos2;	// end pos
	int m_nRC1;	// first row
	int m_nRC2;	// last row
	int m_nNewRC; // row to show on the next layout
	int m_nLastRC; // last row (allowed)
	int m_nLastCompleteRC;	// last complete row
	int m_nMinRC;	// min row
	int m_nMaxRC;	// max row
	/**
	 * Pending-layout flags: from start lays out forward from m_nNewRC; from end first walks back
	 * so m_nNewRC ends up the last whole entry. layout clears both.
	 */
	boolean m_bFromEnd;
	boolean m_bFromStart;
	boolean m_bIsVertical;
	boolean m_bNeedToRecalcLastScrollRC;
	int m_nLastScrollRC;
	/**
	 * Row or column numbers of the current entries, rebuilt at the end of layout in m_cells order.
	 */
	int[] m_rcs = new int[0];
	boolean m_bIsPrinting;
	boolean m_bIgnorePageBreaks;
	/**
	 * When set, layout drops a trailing partly visible scrolling entry, provided another scrolling
	 * entry remains.
	 */
	boolean m_bWholeRCs;
	int m_nOutlinePos1;
	int m_nOutlinePos2;
	int m_nOutlineLevels;	// max row/col outline level + 1
	
	int m_nRCPosRet1;	// return value for getRCPos
	int m_nRCPosRet2;
	/**
	 * Scratch holders reused across calls; a second call overwrites the results of the first.
	 */
	private StartEndPos m_getRCPos_sep = new StartEndPos();
	private long[] m_calcRCLPos_poses = new long[2];
	private int[] m_calcRCFromLPos_rc = new int[1];
	private short[] m_calcRCFromLPos_offset = new short[1];

	/**
	 * Gutter width is 2 * kOutlineMargin + kOutlineWidth per level; a maximum outline level of 2
	 * gives 3 levels and 4 + 39 = 43.
	 */
	static final int kOutlineMargin = 2;
	static final int kOutlineWidth = 13;
	static final int kOutlineBracketWidth = 8;

	public final short getRCFromLPosOffset() { return m_calcRCFromLPos_offset[0]; }
	public final int getRCFromLPosRC() { return m_calcRCFromLPos_rc[0]; }

	/**
	 * Read the result back with getRCFromLPosRC and getRCFromLPosOffset. A zero factor returns the
	 * offset in twips for rows or 1/256 character widths for columns.
	 */
	public void calcRCFromLPos(long lPos) {
		getRCFromLPos(lPos, m_calcRCFromLPos_rc, m_calcRCFromLPos_offset, (short)0);
	}

	public void calcRCFromLPos(long lPos, short offset) {
		getRCFromLPos(lPos, m_calcRCFromLPos_rc, m_calcRCFromLPos_offset, offset);
	}

	void calcRCLPos(int rcStart, int rcEnd, boolean bFromStart) {
		getRCLPos(rcStart, rcEnd, m_calcRCLPos_poses, bFromStart);
	}

	final long getRCLPos1() { return m_calcRCLPos_poses[0]; }
	final long getRCLPos2() { return m_calcRCLPos_poses[1]; }

	public int getHdrPos1() { return m_nHdrPos1; }
	public int getHdrPos2() { return m_nHdrPos2; }

	RCList() {}
	
	/**
	 * Sets m_bFromStart, so the first checkLayout lays out from m_nNewRC; the maximum starts at
	 * the last allowed row or column.
	 */
	void init(Painter painter, boolean bIsVertical, boolean bIsPrinting, int nLastRC, boolean bWholeRCs) {
		this.painter = painter;
		m_bIsVertical = bIsVertical;
		m_bIsPrinting = bIsPrinting;
		m_nLastRC = nLastRC;
		m_nMaxRC = nLastRC;
		m_bFromStart = true;
		m_bNeedToRecalcLastScrollRC = true;
		m_bWholeRCs = bWholeRCs;
	}
	
	RCList(RCList rhs) {
		copy(rhs);
	}

	
	/**
	 * Cell contents go through each entry's copy into entries from getCell, so this array grows as
	 * needed. Outline, scroll-limit and m_rcs fields are left untouched.
	 */
	void copy(RCList rhs) {
		m_nHdrPos1 = rhs.m_nHdrPos1;
		m_nHdrPos2 = rhs.m_nHdrPos2;
		m_nFixedHdrPos = rhs.m_nFixedHdrPos;
		m_nEndPos = rhs.m_nEndPos;
		m_nPos1 = rhs.m_nPos1;
		m_nPos2 = rhs.m_nPos2;
		m_nFixedRC1 = rhs.m_nFixedRC1;
		m_nFixedRCs = rhs.m_nFixedRCs;
		m_nFixedRCsDisplayed = rhs.m_nFixedRCsDisplayed;
		m_nRC1 = rhs.m_nRC1;
		m_nRC2 = rhs.m_nRC2;
		m_nNewRC = rhs.m_nNewRC;
		m_nRCs = rhs.m_nRCs;
		m_nLastRC = rhs.m_nLastRC;
		m_nLastCompleteRC = rhs.m_nLastCompleteRC;
		m_nMinRC = rhs.m_nMinRC;
		m_nMaxRC = rhs.m_nMaxRC;
		this.painter = rhs.painter;
		copyCells(rhs.m_cells, rhs.m_nRCs);
		m_bIsVertical = rhs.m_bIsVertical;
		m_bFromStart = rhs.m_bFromStart;
		m_bFromEnd = rhs.m_bFromEnd;
		m_bIsPrinting = rhs.m_bIsPrinting;
		m_bWholeRCs = rhs.m_bWholeRCs;
	}

	void copyCells(RCListEntry[] cells, int nCells) {
		int i = nCells;
		// Counting down means the first getCell call grows the array to its full size in one step.
		while (i-- > 0) {
			getCell(i).copy(cells[i]);
		}
	}

	/**
	 * Walks from nRC in the direction away from nStartRC, a run at a time, until it finds a
	 * nonzero size. If the walk leaves the allowed range, it searches from that bound back toward
	 * nStartRC. If that finds nothing, the clamped nStartRC is returned.
	 */
	int findVisibleRC(int nStartRC, int nRC) {
		int nMinRC = getMinRC1();
		int nDir = nRC < nStartRC ? -1 : 1;
		if (nStartRC < nMinRC) nStartRC = nMinRC;
		else if (nStartRC > m_nMaxRC) nStartRC = m_nMaxRC;
		Sizer sizer = getSizer();
		for (;;) {
			if (nRC < nMinRC) {
				for (nRC = nMinRC; nRC < nStartRC;
						nRC = sizer.getNextDifferentRCNr(nRC, true)) {
					if (isVisible(nRC))
						return nRC;
					}
				return nStartRC;
			}
			else if (nRC > m_nMaxRC) {
				for (nRC = m_nMaxRC; nRC > nStartRC;
						nRC = sizer.getNextDifferentRCNr(nRC, false)) {
					if (isVisible(nRC))
						return nRC;
				}
				return nStartRC;
			}
			else if (isVisible(nRC)) {
				return nRC;
			}
			nRC = sizer.getNextDifferentRCNr(nRC, nDir > 0);
		}
	}

	int getFirstNonFixedRC() {
		return (m_nRCs > m_nFixedRCsDisplayed) ?
			m_cells[m_nFixedRCsDisplayed].m_nRC : m_nRC1;
	}

	int getFirstRC() {
		return m_nRC1;
	}

	int getLastCompleteRC() {
		return m_nLastCompleteRC;
	}

	int getLastRC() {
		return m_nRC2;
	}

	int getMaxRC() {
		return m_nMaxRC;
	}

	int getMinRC() {
		return m_nMinRC;
	}

	/**
	 * On screen the first scrolling row or column may not lie in the fixed block. For example,
	 * minimum 0 with 3 fixed from 0 gives 3. Printing keeps m_nMinRC. The result is capped at
	 * m_nMaxRC.
	 */
	int getMinRC1() {
		int nMinRC = m_nMinRC;
		if (!isPrinting()) {
			if (m_nFixedRCs != 0 && nMinRC < m_nFixedRC1 + m_nFixedRCs)
				nMinRC = m_nFixedRC1 + m_nFixedRCs;
		}
		if (nMinRC > m_nMaxRC) nMinRC = m_nMaxRC;
		return nMinRC;
	}

	/**
	 * Page breaks of this axis; a sheet that is not a SheetImpl gets a PageBreaks built from null.
	 */
	PageBreaks getPageBreaks() {
		if (getSheet() instanceof SheetImpl) {
			PrintInfo printInfo  = ((SheetImpl)getSheet()).m_printInfo;
			return m_bIsVertical ? printInfo.m_rowBreaks : printInfo.m_colBreaks;
		}
		else
			return new PageBreaks(null);
	}
	/**
	 * The walk treats m_nFixedHdrPos as the start of m_nRC1. It steps back while the position lies
	 * before that point, then forward adding sizes until the position falls inside a row or
	 * column.
	 */
	void getRCFromLPos(long lPos, int[] rc, short[] offset, short nPixFactor) {
		int lRClPos = 0;
		int nRC = m_nRC1;
		
		// Find the first displayed row or column
		Sizer sizer =getSizer(); 
		int nSize = sizer.getSize(nRC);
		for (lRClPos = m_nFixedHdrPos; lRClPos > lPos; 
				lRClPos -= nSize, nSize = sizer.getSize(nRC)) {
			// Reaching row or column 0 while still before the position gives 0 with offset 0.
			if (nRC == 0) {
				rc[0] = nRC;
				offset[0] = 0;
				return;
			}
			nSize = sizer.getSize(--nRC);
		}
		for (; lRClPos + nSize <= lPos; nSize = sizer.getSize(nRC)) {
			if (nRC == m_nLastRC) { // beyond last rc
				rc[0] = nRC;
				// Past the last allowed row or column, the offset is its full extent: nPixFactor
				// itself, or the whole size converted to twips or 1/256 character widths.
				offset[0] = nPixFactor != 0 ? nPixFactor
					: m_bIsVertical ? (short)(0.5 + 1440.0 * nSize / sizer.ypi)
						: (short)(0.5 + 256.0 * nSize / sizer.charWidth);
				return;
			}
			lRClPos += nSize;
			nRC++;
		}
		rc[0] = nRC;
		// With a factor, the offset is the rounded fraction of the size. For example, factor 4,
		// size 20 and 13 into it gives (52 + 10) / 20 = 3.
		offset[0] = nPixFactor != 0 ? (short)(((lPos - lRClPos)
					* (long)nPixFactor + nSize/2) / nSize)
			: m_bIsVertical ? (short)(0.5 + 1440.0 * (lPos - lRClPos) / sizer.ypi)
				: (short)(0.5 + 256.0 * (lPos - lRClPos) / sizer.charWidth);
	}

	boolean getRCFromPos(int nPos, TCell tCell, boolean bClosest) { 
		boolean bFound = false;
		int nRC = 0;

		// Only scrolling entries are searched, so positions over fixed entries are not found here.
		for (int i = m_nFixedRCsDisplayed; i != m_nRCs; ++i) {
			if (nPos >= m_cells[i].m_nStart && nPos <= m_cells[i].m_nEnd) {
				bFound = true;
				nRC = m_cells[i].m_nRC;
				break;
			}
		}
		// When nothing matches, a position up to the fixed header end picks the row or column
		// before m_nRC1, at least 0. Any other position picks the one after m_nRC2, at most
		// m_nMaxRC.
		if (!bFound && bClosest) {
			bFound = true;
			if (nPos <= m_nFixedHdrPos) {
				nRC = m_nRC1 - 1;
				if (nRC < 0)
					nRC = 0;
			}
			else {
				nRC = m_nRC2 + 1;
				if (nRC > m_nMaxRC)
					nRC = m_nMaxRC;
			}
		}
		if (bFound) {
			if (m_bIsVertical)
				tCell.m_nRow = nRC;
			else 
				tCell.m_nCol = nRC;
		}
		return bFound;
	}

	/**
	 * Computes start and end positions of nRC1..nRC2, measured in the scrolling part or, without
	 * bFromStart, in the fixed part. Laid-out entries supply positions directly. Outside them, the
	 * sizer's runs are walked and size times run length is added in one step, so 10 rows of size
	 * 20 move the position by 200 at once.
	 */
	void getRCLPos(int nRC1, int nRC2, long[] sep, boolean bFromStart) {
		long nStartPos = 0;
		long nEndPos = 0;
		boolean bSinceZero = false;

		// Find first start pos
		Sizer sizer = getSizer();
		int lRClPos;
		int lRClNrc = m_nFixedRCsDisplayed;
		int lRClLrc = m_nRCs - 1;
		int lRClFrc = m_nRC1;
		int lRCrPos = m_nEndPos;
		int lRCrLrc = m_nRC2;
		if (bFromStart) {
			lRClPos = m_nFixedHdrPos + 1;
		}
		else {
			// Fixed part: extrapolation before it starts after the header, and after it starts at
			// the fixed header end.
			lRClPos = m_nHdrPos2 + 1;
			lRCrPos = m_nFixedHdrPos;
			lRClNrc = 0;
			lRClLrc = m_nFixedRCsDisplayed - 1;
			lRClFrc = m_nFixedRC1;
			lRCrLrc = lRClLrc >= 0 ? m_cells[lRClLrc].m_nRC : lRClFrc;
		}

		//	Find range of start pos for nRC1
		int nRC;
		int lRC = lRClNrc;
		int anRC;
		int anLRC;
		if (nRC1 < lRClFrc) {
			nStartPos = lRClPos;
			nRC = lRClFrc - 1;
			// The whole range lies before the entries. The walk first goes down to nRC2, and the
			// end is set just before where nRC2 + 1 starts.
			if (nRC >= nRC2) {
				// The range lies wholly before the laid out cells, so its end pos is found here too.
				for (; nRC > nRC2; nRC = (nStartPos < -(Integer.MAX_VALUE/2) ? nRC2 : anRC) - 1) {
					anRC = sizer.getInfoItem(nRC).getFirstRC();
					if (anRC < nRC2 + 1)
						anRC = nRC2 + 1;
					nStartPos -= (long)sizer.getSize(nRC) * (nRC - anRC + 1);
				}
				nEndPos = nStartPos - 1;
				bSinceZero = true;
			}
			for (; nRC >= nRC1; nRC = (nStartPos < -(Integer.MAX_VALUE/2) ? nRC1 : anRC) - 1) {
				anRC = sizer.getInfoItem(nRC).getFirstRC();
				if (anRC < nRC1)
					anRC = nRC1;
				nStartPos -= (long)sizer.getSize(nRC) * (nRC - anRC + 1);
			}
		}
		else if (nRC1 <= lRCrLrc) {
			// A hidden nRC1 has no entry, so the scan stops at the next laid-out one and uses its
			// start.
			while (nRC1 > m_cells[lRC].m_nRC)
				++lRC;
			nStartPos = m_cells[lRC].m_nStart;
		}

		//	Find range of end pos for nRC2
		if (!bSinceZero) {
			// The range ends after the entries, so the walk adds run sizes forward from the part's
			// end. If the range starts there too, its start is set right after the sum up to nRC1
			// - 1.
			if (nRC2 > lRCrLrc) {
				nEndPos = lRCrPos;
				nRC = lRCrLrc + 1;
				if (nRC <= nRC1) {
					for (; nRC < nRC1; nRC = (nEndPos > Integer.MAX_VALUE/2 ? nRC1 : anLRC) + 1) {
						anLRC = sizer.getInfoItem(nRC).getLastRC();
						if (anLRC > nRC1 - 1)
							anLRC = nRC1 - 1;
						nEndPos += (long)sizer.getSize(nRC) * (anLRC - nRC + 1);
					}
					nStartPos = nEndPos + 1;
				}
				for (; nRC <= nRC2; nRC = (nEndPos > Integer.MAX_VALUE/2 ? nRC2 : anLRC) + 1) {
					anLRC = sizer.getInfoItem(nRC).getLastRC();
					if (anLRC > nRC2)
						anLRC = nRC2;
					nEndPos += (long)sizer.getSize(nRC) * (anLRC - nRC + 1);
				}
			}
			else {
				// The scan advances to the last entry numbered at or below nRC2. If nRC2 precedes
				// even that entry, the end is one before its start, giving an empty span.
				while (lRC < lRClLrc && nRC2 >= m_cells[lRC + 1].m_nRC)
					++lRC;
				if (nRC2 >= m_cells[lRC].m_nRC)
					nEndPos = m_cells[lRC].m_nEnd;
				else
					nEndPos = m_cells[lRC].m_nStart - 1;
			}
		}

		sep[0] = nStartPos;
		sep[1] = nEndPos;
	}

	/**
	 * Fills m_nRCPosRet1 and m_nRCPosRet2 with positions inset one inside the cell edges. It
	 * returns false when the range neither overlaps nor touches the chosen part. Values two
	 * outside the frame, start - 2 or end + 2, mark a range that runs past it.
	 */
	boolean getRCPos(int nRCFrom, int nRCTo, boolean bFromStart) {
		int lRC;
		StartEndPos sep = m_getRCPos_sep;

		if (nRCFrom == 0 && nRCTo == m_nLastRC) {
			m_nRCPosRet1 = 0;
			m_nRCPosRet2 = m_nEndPos - 1;
		}
		else if (!getStartEndPos(sep, nRCFrom, nRCTo, bFromStart))
			return false;
		else if (nRCFrom > sep.m_nLastRC || nRCTo < sep.m_nFirstRC) { // out of frame
			// getStartEndPos admitted the range, so it must sit just before the first entry or
			// just after the last.
			if (nRCTo == sep.m_nFirstRC - 1)
				m_nRCPosRet1 = m_nRCPosRet2 = sep.m_nStartPos - 2;
			else
				m_nRCPosRet1 = m_nRCPosRet2 = sep.m_nEndPos + 2;
		}
		else {
			lRC = sep.m_nStartIndex;
			if (nRCFrom >= sep.m_nFirstRC) {
				while (nRCFrom > m_cells[lRC].m_nRC)
					++lRC;
				m_nRCPosRet1 = m_cells[lRC].m_nStart + 1;
			}
			else {
				m_nRCPosRet1 = sep.m_nStartPos - 2; // Special val
			}
			if (nRCTo > sep.m_nLastRC) {
				// If the frame ends before m_nPos2, the end is inset by one; otherwise end + 2
				// marks the range as running past the visible edge.
				m_nRCPosRet2 = sep.m_nEndPos + (sep.m_nEndPos < m_nPos2 ? -1 : 2);
			}
			else {
				while (nRCTo > m_cells[lRC].m_nRC)
					++lRC;
				// Steps back when nRCTo itself has no entry, so the end belongs to the last entry
				// numbered below it.
				if (nRCTo < m_cells[lRC].m_nRC)
					--lRC;
				m_nRCPosRet2 = m_cells[lRC].m_nEnd - 1;
			}
		}

		return true;
	}

	Sheet getSheet() { return painter.m_sheet; }
	Sizer getSizer() { return m_bIsVertical ? painter.m_rowSizer : painter.m_colSizer; }
	/**
	 * The sep fields are assigned inside the condition, so each is set only if the tests before it
	 * failed. Entries 10..30 accept a range 31..40, because 31 - 1 <= 30.
	 */
	boolean getStartEndPos(StartEndPos sep, int nRCFrom, int nRCTo, boolean bFromStart) {
		if (bFromStart) {
			sep.m_nStartIndex = m_nFixedRCsDisplayed;
			sep.m_nEndIndex = m_nRCs - 1;
			if (sep.m_nStartIndex > sep.m_nEndIndex
				|| nRCFrom - 1 > (sep.m_nLastRC = m_cells[sep.m_nEndIndex].m_nRC)
				|| nRCTo + 1 < (sep.m_nFirstRC = m_cells[m_nFixedRCsDisplayed].m_nRC))
				return false;
			sep.m_nStartPos = m_nFixedHdrPos + 1;
			sep.m_nEndPos = m_nEndPos;
		}
		else {
			sep.m_nStartIndex = 0;
			sep.m_nEndIndex = m_nFixedRCsDisplayed - 1;
			if (sep.m_nStartIndex > sep.m_nEndIndex
				|| nRCFrom - 1 > (sep.m_nLastRC = m_cells[sep.m_nEndIndex].m_nRC)
				|| nRCTo + 1 < ((sep.m_nFirstRC = m_cells[sep.m_nStartIndex].m_nRC)))
				return false;
			sep.m_nStartPos = m_nHdrPos2 + 1;
			sep.m_nEndPos = m_nFixedHdrPos;
		}
		return true;
	}

	/**
	 * A target already set by showRC or layoutFromStart is kept; otherwise layout is requested
	 * again from the current first.
	 */
	void invalidate() {
		if (!needsLayout())
			layoutFromStart(m_nRC1);
	}

	boolean isPrinting() {
		return m_bIsPrinting;
	}

	boolean isVisible(int nRC) {
		return getSizer().getSize(nRC) != 0;
	}

	/**
	 * A span ending at offset 0 does not reach into nRC2, so nRC2 is excluded unless it is also
	 * the start.
	 */
	boolean isVisiblePos(int nRC1, short offset1, int nRC2, short offset2) {
		if (offset2 == 0 && nRC2 > nRC1)
			--nRC2;
		for (int nRC = nRC1; nRC <= nRC2; ++nRC) {
			if (isVisible(nRC))
				return true;
		}
		return false;
	}

	void checkLayout() {
		if (needsLayout())
			layout();
	}

	/**
	 * Recomputes every entry position from m_nNewRC. It clears the pending flags, updates the
	 * view's layout and scroll state, and refreshes m_rcs and each entry's outline data.
	 */
	void layout() {
		int lRCs = 0;
		boolean bForcePageBreak;
		RCInfoList outlineInfo = null;

		m_nOutlineLevels = 0;
		m_nOutlinePos1 = m_nOutlinePos2 = m_nPos1;
		Sizer sizer = getSizer();
		if (!isPrinting() && painter.m_view != null) {
			painter.m_view.invalidateSelection();
			if (painter.m_view.getSheetViewInfo().m_bShowGuts) {
				Sheet sheet = getSheet();
				if (sheet instanceof SheetImpl) {
					SheetImpl si = (SheetImpl)sheet;
					RCInfoList rowOutline;
					// The gutter width comes from the other axis's maximum outline level, while
					// per-entry outline levels come from this axis's own info.
					if (m_bIsVertical) {
						rowOutline = si.m_colInfo;
						outlineInfo = si.m_rowInfo;
					} else {
						rowOutline = si.m_rowInfo;
						outlineInfo = si.m_colInfo;
					}
					m_nOutlineLevels = rowOutline.m_nMaxOutlineLevel;
					if (m_nOutlineLevels > 0) {
						++m_nOutlineLevels;
						// Only panes with this axis's m_nPane bit set (1 vertical, 2 horizontal)
						// reserve the gutter width.
						if ((painter.m_nPane & (m_bIsVertical ? 1 : 2)) != 0) {
							m_nOutlinePos2 += 2 * kOutlineMargin + (kOutlineWidth * m_nOutlineLevels);
						}
					}
					if (outlineInfo.m_nMaxOutlineLevel == 0) {
						outlineInfo = null;
					}
				}
			}
		}

		// The header starts at the gutter end. m_nFixedHdrPos starts at the header's inclusive end
		// and grows with each fixed entry.
		m_nFixedHdrPos = m_nHdrPos2 = (m_nHdrPos1 = m_nOutlinePos2) + sizer.getHeaderSize() - 1;
		m_nRCs = 0;

		int nMinRC = getMinRC1();

		if (m_nNewRC < nMinRC)
			m_nNewRC = nMinRC;

		// layout fixed rows
		if (m_nFixedRCs != 0) {
			int nRC2 = m_nFixedRC1 + m_nFixedRCs - 1;
			// A target inside the fixed block shortens the fixed entries so that row or column is
			// not shown twice.
			if (m_nNewRC <= nRC2)
				nRC2 = m_nNewRC - 1;
			int nPos = m_nHdrPos2 + 1;
			int nRC = m_nFixedRC1;
			for (; nRC <= nRC2; ++nRC) {
				int nSize = sizer.getSize(nRC);
				if (nSize == 0)
					continue;
				RCListEntry cell = getCell(m_nRCs);
				cell.m_nStart = nPos;
				cell.m_nEnd = nPos + nSize - 1;
				m_nRC2 = nRC;
				cell.m_nRC = nRC;
				cell.m_bIsPageBreak = false;
				nPos = cell.m_nEnd + 1;
				m_nFixedHdrPos += nSize;
				if (++m_nRCs != 0 && nPos >= m_nPos2)
					break;
			}
			if (m_nRCs != 0) {
				getCell(m_nRCs - 1).m_bIsPageBreak = true; // Always page break after fixed rows.
			}
		}

		m_nFixedRCsDisplayed = m_nRCs;

		// Layout from last visible rc
		for (;m_bFromEnd; m_bFromEnd = false) { // always only 1 iteration
			// Walks back from the target, adding sizes until the next would pass m_nPos2. With the
			// start at 20, m_nPos2 at 100 and rows of 20, target 10 fits 10, 9, 8 and 7, so layout
			// starts at 7.
			int nPos = m_nFixedHdrPos + 1;
			int nRC = findVisibleRC(getLastCompleteRC(), m_nNewRC);
			int nRC1 = nRC;
			int nCount = 0;
			for (;;) {
				int nSize = sizer.getSize(nRC);
				if (nSize != 0) {
					if ((nPos += nSize) > m_nPos2)
						break;
					nRC1 = nRC;
					++nCount;
				}
				if (nRC <= nMinRC)
					break;
				--nRC;
			}
			m_nNewRC = nRC1;
			m_bFromStart = true;
		}

		// Layout from m_nNewRC
		boolean more;
		do {
			more = false;

			PageBreaks pageBreaks = getPageBreaks();
			int nPos = m_nFixedHdrPos + 1;
			int nRC = findVisibleRC(m_nRC1, m_nNewRC);
			lRCs = m_nRCs;
			m_nLastCompleteRC = m_nRC2 = m_nRC1 = nRC;
			bForcePageBreak = false;
			// The next break after nRC, masked to a non-negative value; Integer.MAX_VALUE means no
			// break is reached.
			int pageBreak = m_bIgnorePageBreaks ? Integer.MAX_VALUE : (pageBreaks.getNextBreak(nRC + 1)) & 0x7FFFFFFF;
			for (;;) {
				int nSize = sizer.getSize(nRC);

				if (pageBreak == nRC + 1 && !m_bIsPrinting) {
					bForcePageBreak = true;
				}

				if (nSize != 0) {
					RCListEntry cell = getCell(lRCs);
					cell.m_nStart = nPos;
					cell.m_nEnd = nPos + nSize - 1;
					m_nRC2 = nRC;
					cell.m_nRC = nRC;
					cell.m_bIsPageBreak = bForcePageBreak;
					bForcePageBreak = false;
					++lRCs;
					// An exact fit at m_nPos2 counts as complete; otherwise m_nLastCompleteRC
					// stays at the previous row or column.
					if ((nPos += nSize) >= m_nPos2) {
						if (nPos == m_nPos2)
							m_nLastCompleteRC = nRC;
						else if (m_bWholeRCs && lRCs > m_nFixedRCsDisplayed + 1) {
							// Don't include last partial RC
							--lRCs;
							m_nRC2 = getCell(lRCs - 1).m_nRC;
						}
						break;
					}
				}
				else {
					// A zero size skips to the end of its run, kept below m_nMaxRC. A break inside
					// the skipped run marks the next visible entry.
					int lastRC = sizer.getInfoItem(nRC).getLastRC();
					if (lastRC >= m_nMaxRC)
						lastRC = m_nMaxRC - 1;
					if (lastRC > nRC) {
						nRC = lastRC;
						if (nRC >= pageBreak)
							bForcePageBreak = true;
					}
				}

				m_nLastCompleteRC = nRC;

				++nRC;
				// On screen, the last scrolling entry before the maximum gets a page-break mark.
				if (nRC - 1 >= m_nMaxRC) {
					if (!m_bIsPrinting) {
						if (lRCs > m_nFixedRCsDisplayed)
							getCell(lRCs - 1).m_bIsPageBreak = true;
					}
					break;
				}

				// When printing, a page ends at the break; on screen the next break is fetched.
				if (nRC >= pageBreak) {
					if (m_bIsPrinting)
						break;
					pageBreak = (pageBreaks.getNextBreak(nRC + 1)) & 0x7FFFFFFF;
				}
			}
		} while (more);
		m_nRCs = lRCs;

		m_bFromStart = false;
		// With no entries, the end falls back to the header end.
		m_nEndPos = m_nRCs != 0 ? m_cells[m_nRCs - 1].m_nEnd : m_nHdrPos2;
		if (!isPrinting() && painter.m_view != null) {
			painter.m_view.m_bLayoutChanged = true;
			painter.m_view.invalidateScrollPos(false);
		}

		painter.invalidateObjects();

		if (m_rcs.length != m_nRCs)
			m_rcs = new int [m_nRCs];
		for (int nRow = m_nRCs; nRow-- > 0; ) {
			m_rcs[nRow] = m_cells[nRow].m_nRC;
			if (outlineInfo != null) {
				m_cells[nRow].m_nOutlineLevel = outlineInfo.getOutlineLevel(m_rcs[nRow]);
				m_cells[nRow].m_eOutlineType = outlineInfo.getOutlineType(m_rcs[nRow]);
			}
		}
	}

	void layoutFromStart(int nNewRC) {
		m_nNewRC = nNewRC;
		m_bFromStart = true;
	}

	// Start of row nearest to nStart
	int startOfRC(int nStart, int nDir) {
		// Finds the last entry starting at or before nStart, steps nDir entries and clamps to the
		// index range. Starts 10, 30 and 50 with nStart 35 and nDir 1 give 50. If no entry starts
		// that early, nStart comes back unchanged.
		int nMin = this.m_nRCs;
		do {
			if (--nMin < 0) return nStart;
		} while (this.m_cells[nMin].m_nStart > nStart);
		nMin = Math.max(nMin + nDir, 0);
		nMin = Math.min(nMin, this.m_nRCs - 1);

		return this.m_cells[nMin].m_nStart;
	}

	boolean needsLayout() {
		return m_bFromStart || m_bFromEnd;
	}

	/**
	 * Only numbers inside nMinRC..nLastRC move, clamped to 0..m_nLastRC. With range 5..9 and
	 * offset -3, 6 becomes 3 and 2 stays 2.
	 */
	int offset(int nRC, int nMinRC, int nLastRC, int offset) {
		if (nRC < nMinRC || nRC > nLastRC)
			return nRC;

		nRC += offset;
		if (nRC < 0)
			nRC = 0;
		else if (nRC > m_nLastRC)
			nRC = m_nLastRC;
		return nRC;
	}

	/**
	 * Shifts the pending target (only while a layout is pending), the first, the last and each
	 * entry's number; positions are not recomputed.
	 */
	void offset(int nMinRC, int nLastRC, int offset) {
		if (m_bFromStart || m_bFromEnd)
			m_nNewRC = offset(m_nNewRC, nMinRC, nLastRC, offset);
		m_nRC1 = offset(m_nRC1, nMinRC, nLastRC, offset);
		m_nRC2 = offset(m_nRC2, nMinRC, nLastRC, offset);

		for (int i = 0; i < m_nRCs; ++i)
			m_cells[i].m_nRC = offset(m_cells[i].m_nRC, nMinRC, nLastRC, offset);
	}

	private int[] m_pinPointToGrid_rc = new int[1];
	private short[] m_pinPointToGrid_offset = new short[1];
	private long[] m_pinPointToGrid_pos = new long[2];

	/**
	 * With factor 4, an offset of 0 or 1 means the first half, so the result is one before the
	 * start; otherwise it is the end. Size 20 at 4 in gives (16 + 10) / 20 = 1, so start - 1.
	 */
	long pinPointToGrid(long lPos) {
		getRCFromLPos(lPos, m_pinPointToGrid_rc, m_pinPointToGrid_offset, (short)4);
		getRCLPos(m_pinPointToGrid_rc[0], m_pinPointToGrid_rc[0], m_pinPointToGrid_pos, true);
		return m_pinPointToGrid_offset[0] < 2 ? m_pinPointToGrid_pos[0] - 1 : m_pinPointToGrid_pos[1];
	}

	/**
	 * Saves the current layout in m_svl, lays out again, and returns true when the old and new
	 * spans overlap. In that case start[0] holds how far the content moved. len holds the first
	 * scrolling position and the larger end plus 2, capped at m_nPos2.
	 */
	boolean scroll(int[] start, int[] len) {
		RCList svl = m_svl;
		if (svl != null)
			svl.copy(this);
		else
			svl = m_svl = new RCList(this);

		layout();

		boolean bKeepOld = false;

		if (svl.m_nRC1 > getLastCompleteRC() || svl.getLastCompleteRC() < m_nRC1)
			;
		else if (m_nRC1 < svl.m_nRC1) {
			// Content moved down: the old first now begins after the new entry before it. With
			// fixed end 20 and row 4 ending at 60, the shift is 40.
			int rc = m_nFixedRCsDisplayed;
			while (m_cells[rc].m_nRC < svl.m_nRC1)
				++rc;
			if (rc > m_nFixedRCsDisplayed)
				start[0] = m_cells[rc - 1].m_nEnd - m_nFixedHdrPos;
			bKeepOld = true;
		}
		else if (m_nRC1 > svl.m_nRC1) {
			// Content moved up: the shift is the new end of the last new entry numbered at or
			// below the old last, minus the old last entry's end.
			int rc = m_nRCs - 1;
			while (m_cells[rc].m_nRC > svl.m_nRC2)
				--rc;
			start[0] = m_cells[rc].m_nEnd - svl.m_cells[svl.m_nRCs - 1].m_nEnd;
			bKeepOld = true;
		}

		len[0] = m_nFixedHdrPos + 1;
		len[1] = (m_nEndPos > svl.m_nEndPos ? m_nEndPos : svl.m_nEndPos) + 2;
		if (len[1] > m_nPos2)
			len[1] = m_nPos2;

		return bKeepOld;
	}

	/**
	 * Dropping all fixed rows or columns scrolls back to the first formerly fixed one.
	 */
	void setFixedRCs(int nFixedRC1, int nFixedRCs) {
		if (m_nFixedRCs > 0 && nFixedRCs == 0) {
			layoutFromStart(m_nFixedRC1);
		}
		m_nFixedRC1 = nFixedRC1;
		m_nFixedRCs = nFixedRCs;
		invalidate();
	}

	void setMaxRC(int nMaxRC) {
		m_nMaxRC = nMaxRC;
		invalidate();
	}

	void setMinRC(int nMinRC) {
		m_nMinRC = nMinRC;
		invalidate();
	}

	/**
	 * A row or column before the first is laid out from it; one after the last complete one is
	 * laid out to end there. The result is true when a layout is pending.
	 */
	boolean showRC(int nRC) {
		boolean bDifferent = true;
		if (nRC < m_nRC1) {
			m_bFromStart = true;
			m_nNewRC = nRC;
		} else if (nRC > getLastCompleteRC()) {
			m_bFromEnd = true;
			m_nNewRC = nRC;
		} else {
			bDifferent = false;
		}
		return bDifferent;
	}

	/**
	 * Unless the book scrolls to the last row or column, the limit is the lowest number from which
	 * the remaining rows or columns still fit whole before m_nPos2. It uses the current
	 * m_nFixedHdrPos, so it depends on a prior layout.
	 */
	void updateLastScrollRC() {
		 if (m_bNeedToRecalcLastScrollRC) {
			m_bNeedToRecalcLastScrollRC = false;
			int nRC = m_nMaxRC;
			
			int nMaxRC = m_nMaxRC;
			if (!painter.m_bookViewInfo.m_bScrollToLastRC) {
				int nStartPos = m_nFixedHdrPos + 1;
				nRC = nMaxRC + 1;
				int nRCs = 0;
				Sizer sizer = getSizer();
				do {
					--nRC;
					int nSize = sizer.getSize(nRC);
					if (nSize != 0) {
						if ((nStartPos += nSize) > m_nPos2)
							break;
						++nRCs;
						nMaxRC = nRC;
					}
				} while (nRC != 0);
			}
			if (m_nLastScrollRC != nMaxRC) {
				painter.m_view.invalidateScrollPos(false);
				m_nLastScrollRC = nMaxRC;
			}
		}
	}

	/**
	 * Grows to at least 12, then by half, and at least to index + 1, filling new slots; length 12
	 * and index 12 give 18.
	 */
	RCListEntry getCell(int index) {
		int nSize = m_cells != null ? m_cells.length : 0;
		if (index >= nSize) {
			if (nSize < 12) nSize = 12;
			else nSize += (nSize/2);
			if (nSize < index + 1) nSize = index + 1;
			RCListEntry[] temp = new RCListEntry[nSize];
			if (m_cells != null) System.arraycopy(m_cells, 0, temp, 0, m_cells.length);
			for (int i = (m_cells != null ? m_cells.length : 0); i < nSize; i++) {
				temp[i] = new RCListEntry();
			}
			m_cells = temp;
		}
		return m_cells[index];
	}

	RCList m_svl;
}
