package com.f1j.util;

public class StringComparator extends LocaleObj
	implements WeightConstants
{
	protected StringComparator(int nObjType, Group docGroup, int nLCIDFormat, int nLCIDUI) {
		super(nObjType, nLCIDFormat, nLCIDUI);
		init(docGroup, nLCIDFormat, nLCIDUI);
	}

	protected StringComparator(Group docGroup, int nLCIDFormat, int nLCIDUI) {
		this(s_nObjType, docGroup, nLCIDFormat, nLCIDUI);
	}

	protected StringComparator()
	{
		this(s_nObjType, null, 0, 0);
	}

	public void init(Group docGroup, int nLCIDFormat, int nLCIDUI)
	{
		// With an LCID of 0 no weight table or Info buffers are built, and every compare or
		// preparse call would then fail. The no-argument constructor leaves the object in this
		// state until init is called again.
		m_lcidFormat = nLCIDFormat;
		m_lcidUI = nLCIDUI;
		if (nLCIDFormat != 0) {
			m_wt = WeightTable.getWeightTable(docGroup, nLCIDFormat);
			m_info0 = new Info();
			m_info1 = new Info();
			m_preparsedInfo = new PreparsedInfo();
			m_latin1Table = m_wt.m_latin1SortTable;
			m_localTable = m_wt.m_localSortTable;
			m_chLocalTableMin = m_wt.m_chLocalTableMin;
			m_chLocalTableMax = m_wt.m_chLocalTableMax;
		}
	}


	public static StringComparator getStringComparator(Group docGroup, int nLCIDFormat, int nLCIDUI)
	{
		StringComparator sc;

		sc = new StringComparator();
		sc.init(docGroup, nLCIDFormat, nLCIDUI);
		return sc;
	}

	public final boolean preparse(char[] info0Chars, int nInfo0Len,
		boolean fStopAtWildcard)
	{
		return preparse(info0Chars, 0, nInfo0Len, fStopAtWildcard);
	}

	public boolean preparse(char[] chars, int nStart, int nLen,
		boolean fStopAtWildcard)
	{
		m_info0.init(chars, nStart, nLen);
		return m_preparsedInfo.init(this, fStopAtWildcard);
	}

	public final int compareToPreparsed(char[] info0Chars, int nInfo0Len,
		boolean fFoldCase)
	{
		return compareToPreparsed(info0Chars, 0, nInfo0Len, fFoldCase);
	}

	public int compareToPreparsed(char[] info0chars, int nStart, int nLen,
		boolean fFoldCase)
	{
		int nInfo0NextSecondary, nInfo1NextSecondary,
			nInfo0NextTertiary, nInfo1NextTertiary;

		m_info0.init(info0chars, nStart, nLen);
		// This compares the current m_info0 text against the weights saved by the last preparse.
		// The preparse must come first on the same comparator, because both use m_info0.
		for (m_info0.start(), m_preparsedInfo.start();
			   _nextWeight(m_info0);)
		{
			// keep only the primary weight
			m_info0.m_nNextWeight &= kPrimaryMask;

			if (m_info0.m_nNextWeight != 0) {
				for (;;) {
					// If the preparsed side runs out of primaries while this side still has one,
					// this string sorts after it.
					if (!_nextWeight(m_preparsedInfo))
						return 1;
					// keep only the primary weight
					m_preparsedInfo.m_nNextWeight &= kPrimaryMask;

					if (m_preparsedInfo.m_nNextWeight != 0)
						break;
				}
				if (m_info0.m_nNextWeight != m_preparsedInfo.m_nNextWeight)
					return m_info0.m_nNextWeight - m_preparsedInfo.m_nNextWeight;
			}
		}
		// This side is exhausted. Any remaining nonzero primary on the preparsed side makes this
		// string sort first, while trailing zero-primary weights do not count.
		for (;;) {
			if (!_nextWeight(m_preparsedInfo))
				break;
			// the preparsed string still has primary weights left
			if ((m_preparsedInfo.m_nNextWeight & kPrimaryMask) != 0)
				return -1;
		}

		// now we need to compare the secondary weights
		if (m_wt.m_eCollationType == 1) {
			for (m_info0.startBackwards(), m_preparsedInfo.startBackwards();; ) {
				nInfo0NextSecondary = nextSecondaryFrench(m_info0);
				if (nInfo0NextSecondary == 0) {
					if (nextSecondaryFrench(m_preparsedInfo) != 0)
						return -1;
					break;
				}
				nInfo1NextSecondary = nextSecondaryFrench(m_preparsedInfo);
				if (nInfo1NextSecondary != nInfo0NextSecondary) {
					// the accents are different
					return nInfo0NextSecondary - nInfo1NextSecondary;
				}
			}
		} else {
			for (m_info0.start(), m_preparsedInfo.start();; ) {
				nInfo0NextSecondary = nextSecondary(m_info0);
				if (nInfo0NextSecondary == 0)
					break;

				if ((nInfo1NextSecondary = nextSecondary(m_preparsedInfo)) !=
					nInfo0NextSecondary)
					return nInfo0NextSecondary - nInfo1NextSecondary;
			}

			// since we got a zero secondary weight, we need to be sure the second doesn't
			//	contain more valid secondary weights
			if (nextSecondary(m_preparsedInfo) != 0)
				return -1;
		}

		// now we need to compare the tertiary weights
		if (fFoldCase) {
			for (m_info0.start(), m_preparsedInfo.start();;) {
				// Case and width are folded before comparing, so only the other tertiary bits can
				// decide the result.
				nInfo0NextTertiary = WeightTableBase.foldCaseAndWidth(nextTertiary(m_info0));
				if (nInfo0NextTertiary == 0) {
					if (WeightTableBase.foldCaseAndWidth(nextTertiary(m_preparsedInfo)) != 0)
						return -1;
					break;
				}
				nInfo1NextTertiary = WeightTableBase.foldCaseAndWidth(nextTertiary(m_preparsedInfo));
				if (nInfo1NextTertiary != nInfo0NextTertiary)
					return nInfo0NextTertiary - nInfo1NextTertiary;
			}
		} else {
			for (m_info0.start(), m_preparsedInfo.start();;) {
				nInfo0NextTertiary = nextTertiary(m_info0);
				if (nInfo0NextTertiary == 0)
					break;
				nInfo1NextTertiary = nextTertiary(m_preparsedInfo);
				if (nInfo1NextTertiary != nInfo0NextTertiary) {
					return nInfo0NextTertiary - nInfo1NextTertiary;
				}
			}

			// since we got a zero tertiary weight, we need to be sure the second doesn't
			//	contain more valid tertiary weights
			if (nextTertiary(m_preparsedInfo) != 0)
				return -1;
		}
		return 0;
	}

	public final int compare(char[] info0chars, int nInfo0Len,
		char[] info1chars, int nInfo1Len, boolean fFoldCase)
	{
		return compare(info0chars, 0, nInfo0Len, info1chars, 0, nInfo1Len, fFoldCase);
	}

	protected static int[] s_CRCTable = {
		0x0000, 0xcc01, 0xd801, 0x1400,
		0xf001, 0x3c00, 0x2800, 0xe401,
		0xa001, 0x6c00, 0x7800, 0xb401,
		0x5000, 0x9c01, 0x8801, 0x4400
	};

	/**
	 * Every weight's primary is fed through a nibble-wise CRC-16 table. The length goes in the top
	 * 8 bits, so strings that compare equal with different lengths may still hash apart.
	 */
	public int hashCode(char[] info0chars, int nInfo0Len)
	{
		int nPos, nCh, nHashVal = 0;

		for (m_info0.init(info0chars, 0, nInfo0Len), m_info0.start();
				 _nextWeight(m_info0);) {
			for (nPos = 0; nPos < 4; nPos++) {
				// high primary weight byte first
				nCh = ((m_info0.m_nNextWeight & kPrimaryMask) >>> (3 - nPos) * 8) & 0xff;
				nHashVal = (nHashVal >> 4) & 0x0fff ^ s_CRCTable[nHashVal & 0x0f] ^ s_CRCTable[nCh & 0x0f];
				nHashVal = (nHashVal >> 4) & 0x0fff ^ s_CRCTable[nHashVal & 0x0f] ^ s_CRCTable[((nCh >> 4) & 0x0f)];
			}
		}
		// The length shifted by 24 overwrites the high byte, and lengths of 128 or more make the
		// result negative.
		return nHashVal | (nInfo0Len << 24);
	}

	public int compare(char[] info0chars, int nInfo0Start, int nInfo0Len,
		char[] info1chars, int nInfo1Start, int nInfo1Len,
		boolean fFoldCase)
	{
		int nInfo0NextSecondary, nInfo1NextSecondary, nInfo0NextTertiary,
			nInfo1NextTertiary;

		m_info0.init(info0chars, nInfo0Start, nInfo0Len);
		m_info1.init(info1chars, nInfo1Start, nInfo1Len);
		for (m_info0.start(), m_info1.start();
			   _nextWeight(m_info0);)
		{
			// keep only the primary weight
			m_info0.m_nNextWeight &= kPrimaryMask;

			if (m_info0.m_nNextWeight != 0) {
				// kPrimaryMask keeps the primary weight of a packed weight. Zero-primary
				// weights are skipped on the second string too, so accents and case marks never
				// split the primary pass.
				for (;;) {
					if (!_nextWeight(m_info1))
						return 1;
					// keep only the primary weight
					m_info1.m_nNextWeight &= kPrimaryMask;

					if (m_info1.m_nNextWeight != 0)
						break;
				}
				if (m_info0.m_nNextWeight != m_info1.m_nNextWeight)
					return m_info0.m_nNextWeight - m_info1.m_nNextWeight;
			}
		}
		for (;;) {
			if (!_nextWeight(m_info1))
				break;
			if ((m_info1.m_nNextWeight & kPrimaryMask) != 0)
				return -1;
		}

		// now we need to compare the secondary weights
		if (m_wt.m_eCollationType == 1) {
			for (m_info0.startBackwards(), m_info1.startBackwards();
					 ;
				 ) {
				nInfo0NextSecondary = nextSecondaryFrench(m_info0);
				if (nInfo0NextSecondary == 0) {
					if (nextSecondaryFrench(m_info1) != 0)
						return -1;
					break;
				}
				nInfo1NextSecondary = nextSecondaryFrench(m_info1);
				if (nInfo0NextSecondary != nInfo1NextSecondary) {
					// diacritics are different
					return nInfo0NextSecondary - nInfo1NextSecondary;
				}
			}
		} else {
			for (m_info0.start(), m_info1.start();; ) {
				nInfo0NextSecondary = nextSecondary(m_info0);
				if (nInfo0NextSecondary == 0) {
					if (nextSecondary(m_info1) != 0)
						return -1;
					break;
				}
				if ((nInfo1NextSecondary = nextSecondary(m_info1)) !=
					nInfo0NextSecondary) {
					// diacritics are different
					return nInfo0NextSecondary - nInfo1NextSecondary;
				}
			}
		}

		// now we need to compare the tertiary weights
		if (fFoldCase) {
			for (m_info0.start(), m_info1.start();;) {
				nInfo0NextTertiary = WeightTableBase.foldCaseAndWidth(nextTertiary(m_info0));
				if (nInfo0NextTertiary == 0) {
					if (WeightTableBase.foldCaseAndWidth(nextTertiary(m_info1)) != 0)
						return -1;
					break;
				}
				nInfo1NextTertiary = WeightTableBase.foldCaseAndWidth(nextTertiary(m_info1));
				if (nInfo0NextTertiary != nInfo1NextTertiary)
					return nInfo0NextTertiary - nInfo1NextTertiary;
			}
		} else {
			for (m_info0.start(), m_info1.start();;) {
				nInfo0NextTertiary = nextTertiary(m_info0);
				if (nInfo0NextTertiary == 0) {
					if (nextTertiary(m_info1) != 0)
						return -1;
					break;
				}
				if ((nInfo1NextTertiary = nextTertiary(m_info1)) !=
					nInfo0NextTertiary)
					return nInfo0NextTertiary - nInfo1NextTertiary;
			}
		}
		return 0;
	}

	// instead of comparing the strings completely, do it one pass at a time.
	//	return any difference found in that pass
	public final int multiPassCompare(int nPass, char[] info0chars, int nInfo0Len,
		char[] info1chars, int nInfo1Len, boolean fFoldCase)
	{
		return multiPassCompare(nPass, info0chars, 0, nInfo0Len, info1chars, 0, nInfo1Len, fFoldCase);
	}

	public int multiPassCompare(int nPass, char[] info0chars, int nInfo0Start, int nInfo0Len,
		char[] info1chars, int nInfo1Start, int nInfo1Len, boolean fFoldCase)
	{
		int nInfo0NextSecondary, nInfo1NextSecondary, nInfo0NextTertiary,
			nInfo1NextTertiary;

		m_info0.init(info0chars, nInfo0Start, nInfo0Len);
		m_info1.init(info1chars, nInfo1Start, nInfo1Len);
		// Pass 0 compares primaries, pass 1 secondaries and pass 2 tertiaries. Any other pass
		// returns 0. A caller should only move to the next pass when this one returns 0.
		switch (nPass) {
			case 0:
				for (m_info0.start(), m_info1.start();
					   _nextWeight(m_info0);)
				{
					// keep only the primary weight
					m_info0.m_nNextWeight &= kPrimaryMask;

					if (m_info0.m_nNextWeight != 0) {
						for (;;) {
							if (!_nextWeight(m_info1))
								return 1;
							// keep only the primary weight
							m_info1.m_nNextWeight &= kPrimaryMask;

							if (m_info1.m_nNextWeight != 0)
								break;
						}
						if (m_info0.m_nNextWeight != m_info1.m_nNextWeight)
							return m_info0.m_nNextWeight - m_info1.m_nNextWeight;
					}
				}
				for (;;) {
					if (!_nextWeight(m_info1))
						break;
					if ((m_info1.m_nNextWeight & kPrimaryMask) != 0)
						return -1;
				}
				return 0;

			case 1:
				// now we need to compare the secondary weights
				if (m_wt.m_eCollationType == 1) {
					for (m_info0.startBackwards(), m_info1.startBackwards();
							 ;
						 ) {
						nInfo0NextSecondary = nextSecondaryFrench(m_info0);
						if (nInfo0NextSecondary == 0) {
							if (nextSecondaryFrench(m_info1) != 0)
								return -1;
							break;
						}
						nInfo1NextSecondary = nextSecondaryFrench(m_info1);
						if (nInfo0NextSecondary != nInfo1NextSecondary) {
							// diacritics are different
							return nInfo0NextSecondary - nInfo1NextSecondary;
						}
					}
				} else {
					for (m_info0.start(), m_info1.start();; ) {
						nInfo0NextSecondary = nextSecondary(m_info0);
						if (nInfo0NextSecondary == 0) {
							if (nextSecondary(m_info1) != 0)
								return -1;
							break;
						}
						if ((nInfo1NextSecondary = nextSecondary(m_info1)) !=
							nInfo0NextSecondary) {
							// diacritics are different
							return nInfo0NextSecondary - nInfo1NextSecondary;
						}
					}
				}
				return 0;

			case 2:
				// now we need to compare the tertiary weights
				if (fFoldCase) {
					for (m_info0.start(), m_info1.start();;) {
						nInfo0NextTertiary = WeightTableBase.foldCaseAndWidth(nextTertiary(m_info0));
						if (nInfo0NextTertiary == 0) {
							if (WeightTableBase.foldCaseAndWidth(nextTertiary(m_info1)) != 0)
								return -1;
							break;
						}
						nInfo1NextTertiary = WeightTableBase.foldCaseAndWidth(nextTertiary(m_info1));
						if (nInfo1NextTertiary !=
							nInfo0NextTertiary) {
							return nInfo0NextTertiary -
								nInfo1NextTertiary;
						}
					}
				} else {
					for (m_info0.start(), m_info1.start();;) {
						nInfo0NextTertiary = nextTertiary(m_info0);
						if (nInfo0NextTertiary == 0) {
							if (nextTertiary(m_info1) != 0)
								return -1;
							break;
						}
						if ((nInfo1NextTertiary = nextTertiary(m_info1)) !=
							nInfo0NextTertiary) {
							return nInfo0NextTertiary - nInfo1NextTertiary;
						}
					}
				}
				return 0;

			default:
				break;
		}
		return 0;
	}

	// the functions for retrieving secondary and tertiary weights from
	//	a string's sort weights.
	public int nextSecondary(Info info)
	{
		int nCurSecondary = 0;

		for (;;) {
			if (info.m_nNextWeight != 0) {
				nCurSecondary = info.m_nNextWeight & kSecondaryMask;

				// a following zero-primary weight replaces a kDefaultSecondary secondary
				if (_nextWeight(info) &&
					(info.m_nNextWeight & kPrimaryMask) == 0 &&
					nCurSecondary == kDefaultSecondary) {
					// Only a zero-primary weight that carries a secondary of its own replaces the
					// kDefaultSecondary one, and it is consumed here so the next call starts after it.
					if ((info.m_nNextWeight & kSecondaryMask) != 0) {
						nCurSecondary =
							info.m_nNextWeight & kSecondaryMask;
						_nextWeight(info);
					}
				}
				if (nCurSecondary != 0) {
					break;
				}
			} else if (!_nextWeight(info)) {
				return 0;
			}
		}
		return nCurSecondary;
	}

	public int nextSecondary(PreparsedInfo info)
	{
		int nCurSecondary = 0;

		for (;;) {
			if (info.m_nNextWeight != 0) {
				nCurSecondary = info.m_nNextWeight & kSecondaryMask;
				// a following zero-primary weight replaces a kDefaultSecondary secondary
				if (_nextWeight(info) &&
					(info.m_nNextWeight & kPrimaryMask) == 0 &&
					nCurSecondary == kDefaultSecondary) {
					if ((info.m_nNextWeight & kSecondaryMask) != 0) {
						nCurSecondary =
							info.m_nNextWeight & kSecondaryMask;
						_nextWeight(info);
					}
				}
				if (nCurSecondary != 0) {
					break;
				}
			} else if (!_nextWeight(info)) {
				return 0;
			}
		}
		return nCurSecondary;

	}

	public int nextSecondaryFrench(Info info)
	{
		int nCurSecondary = 0;

		for (;;) {
			if (info.m_nNextWeight != 0) {
				nCurSecondary = info.m_nNextWeight;

				// skip the weight preceding a zero-primary secondary when it has the kDefaultSecondary secondary
				if (_nextWeightBackwards(info) &&
					(nCurSecondary & kPrimaryMask) == 0 &&
					(nCurSecondary &= kSecondaryMask) != 0 &&
					(info.m_nNextWeight & kSecondaryMask) == kDefaultSecondary) {
					_nextWeightBackwards(info);
				}
				nCurSecondary &= kSecondaryMask;
				if (nCurSecondary != 0)
					break;
			} else if (!_nextWeightBackwards(info)) {
				return 0;
			}
		}
		return nCurSecondary;
	}

	public int nextSecondaryFrench(PreparsedInfo info)
	{
		int nCurSecondary = 0;

		for (;;) {
			if (info.m_nNextWeight != 0) {
				nCurSecondary = info.m_nNextWeight;

				// skip the weight preceding a zero-primary secondary when it has the kDefaultSecondary secondary
				if (_nextWeightBackwards(info) &&
					(nCurSecondary & kPrimaryMask) == 0 &&
					(nCurSecondary &= kSecondaryMask) != 0 &&
					(info.m_nNextWeight & kSecondaryMask) == kDefaultSecondary) {
					_nextWeightBackwards(info);
				}
				nCurSecondary &= kSecondaryMask;
				if (nCurSecondary != 0)
					break;
			} else if (!_nextWeightBackwards(info)) {
				return 0;
			}
		}
		return nCurSecondary;
	}

	public int nextTertiary(Info info)
	{
		int nCurTertiary = 0;
		int nCurSecondary;

		for (;;) {
			if (info.m_nNextWeight != 0) {
				nCurSecondary = info.m_nNextWeight;
				// This consumes a following zero-primary weight after a kDefaultSecondary secondary, as
				// nextSecondary does. Tertiary values then line up with the secondary pass, and
				// the tertiary stays that of the base weight.
				if (_nextWeight(info) &&
					(info.m_nNextWeight & kPrimaryMask) == 0 &&
					(nCurSecondary & kSecondaryMask) == kDefaultSecondary) {
					if ((info.m_nNextWeight & kSecondaryMask) != 0) {
						_nextWeight(info);
					}
				}
				if ((nCurTertiary = nCurSecondary & kTertiaryMask) != 0)
					break;
			} else if (!_nextWeight(info)) {
				return 0;
			}
		}
		return nCurTertiary;
	}

	public int nextTertiary(PreparsedInfo info)
	{
		int nCurTertiary = 0;
		int nCurSecondary;

		for (;;) {
			if (info.m_nNextWeight != 0) {
				nCurSecondary = info.m_nNextWeight;

				if (_nextWeight(info) &&
					(info.m_nNextWeight & kPrimaryMask) == 0 &&
					(nCurSecondary & kSecondaryMask) == kDefaultSecondary) {
					if ((info.m_nNextWeight & kSecondaryMask) != 0) {
						_nextWeight(info);
					}
				}
				if ((nCurTertiary = nCurSecondary & kTertiaryMask) != 0)
					break;
			} else if (!_nextWeight(info)) {
				return 0;
			}
		}
		return nCurTertiary;
	}

	public boolean _nextWeight(Info info)
	{
		char ch;
		int nCurCompression;
		int nCompression;

		if (info.m_nSequencePos < info.m_nSequenceEnd) {
			info.m_nNextWeight = m_wt.m_sortSequences[info.m_nSequencePos++];
		} else if (info.m_nPos < info.m_nEnd) {
			ch = info.m_chars[info.m_nPos++];
			if (ch < 0x100) {
				info.m_nNextWeight = m_latin1Table[ch];
			} else if (ch <= m_chLocalTableMax &&
					   ch >= m_chLocalTableMin) {
				info.m_nNextWeight = m_localTable[ch - m_chLocalTableMin];
			} else {
				int[] sortTable = m_wt.m_sortTable[ch >>> 10];

				// A character outside every table gets the default weight made from its Unicode
				// properties, so its case and accent variants share one primary.
				if (sortTable == null)
					info.m_nNextWeight = m_wt.getSortWeight(ch);
				else
					info.m_nNextWeight = sortTable[ch & 0x03ff];
			}
			// Bit 31 marks a weight that is not final. If bit 30 is clear, the low 16 bits index
			// the compression list for multi-character matches. If bit 30 is set, those bits start
			// a run in m_sortSequences, and bits 16 to 20 hold its length (0 to 31 entries).
			if ((info.m_nNextWeight & kNotFinal) != 0) {
				if ((info.m_nNextWeight & kSequence) == 0) {
					// regular compression
					nCurCompression = info.m_nNextWeight & 0xffff;
					// Past the end of the string the lookahead character is 0, so a contraction
					// can only match within nLen.
					char nSecondChar = (info.m_nPos >= info.m_nEnd) ? 0 : info.m_chars[info.m_nPos];
					char nThirdChar = 0xffff;
					// walk the compression list until a match or the end marker
					while ((nCompression = m_wt.m_compressions[nCurCompression]) != kCompressionEnd) {
						if ((nCompression & 0xffff) == 0xffff) {
							nCurCompression++;
							// check to see if the next word matches
							if ((m_wt.m_compressions[nCurCompression] & 0xffff) ==
								nSecondChar) {
								// see if maybe we have a third character
								if (nThirdChar == 0xffff)
									nThirdChar = (info.m_nPos + 1 >= info.m_nEnd) ? 0 : info.m_chars[info.m_nPos + 1];
								// check if this is one we're looking for
								if (m_wt.m_compressions[nCurCompression] >>> 16 ==
									nThirdChar) {
									info.m_nPos += 2;
									break;
								}
							}
						} else if ((nCompression & 0xffff) ==
							nSecondChar) {
							info.m_nPos += 1;
							break;
						}
						nCurCompression = nCompression >>> 16;
					}
					info.m_nNextWeight = m_wt.m_compressions[nCurCompression + 1];
				} else {
					info.m_nSequencePos = info.m_nNextWeight & 0xffff;
					info.m_nSequenceEnd = info.m_nSequencePos + ((info.m_nNextWeight & 0x001f0000) >>> 16);
					info.m_nNextWeight = m_wt.m_sortSequences[info.m_nSequencePos++];

				}
			}
		} else {
			info.m_nNextWeight = 0;
			return false;
		}
		return true;
	}

	public boolean _nextWeight(PreparsedInfo info)
	{
		if (info.m_nPos < info.m_nEnd) {
			info.m_nNextWeight = info.m_weights[info.m_nPos++];
			return true;
		}

		info.m_nNextWeight = 0;
		return false;
	}

	public boolean _nextWeightBackwards(Info info)
	{
		char ch;
		int nCurCompression;
		int nCompression;

		if (info.m_nSequencePos > info.m_nSequenceEnd) {
			info.m_nNextWeight = m_wt.m_sortSequences[info.m_nSequencePos--];
		} else if (info.m_nPos >= info.m_nStart) {
			ch = info.m_chars[info.m_nPos--];
			if (ch < 0x100) {
				info.m_nNextWeight = m_latin1Table[ch];
			} else if (ch <= m_chLocalTableMax &&
					   ch >= m_chLocalTableMin) {
				info.m_nNextWeight = m_localTable[ch - m_chLocalTableMin];
			} else {
				int[] sortTable = m_wt.m_sortTable[ch >>> 10];
				if (sortTable == null)
					info.m_nNextWeight = m_wt.getSortWeight(ch);
				else
					info.m_nNextWeight = sortTable[ch & 0x03ff];

			}

			if ((info.m_nNextWeight & kNotFinal) != 0) {
				if ((info.m_nNextWeight & kSequence) == 0) {
					// regular compression
					nCurCompression = info.m_nNextWeight & 0xffff;
					char nSecondChar = (info.m_nPos < info.m_nStart) ? 0 : info.m_chars[info.m_nPos];
					char nThirdChar = 0xffff;
					// walk the compression list until a match or the end marker
					while ((nCompression = m_wt.m_compressions[nCurCompression]) != kCompressionEnd) {
						if ((nCompression & 0xffff) == 0xffff) {
							nCurCompression++;
							// check to see if the next word matches
							if ((m_wt.m_compressions[nCurCompression] & 0xffff) ==
								nSecondChar) {
								// see if maybe we have a third character
								if (nThirdChar == 0xffff)
									nThirdChar = (info.m_nPos - 1 < info.m_nStart) ? 0 : info.m_chars[info.m_nPos - 1];
								// check if this is one we're looking for
								if (m_wt.m_compressions[nCurCompression] >>> 16 ==
									nThirdChar) {
									// The scan runs downward, so m_nPos moves down by the matched
									// count.
									info.m_nPos -= 2;
									break;
								}
							}
						} else if ((nCompression & 0xffff) ==
							nSecondChar) {
							info.m_nPos -= 1;
							break;
						}
						nCurCompression = nCompression >>> 16;
					}
					info.m_nNextWeight = m_wt.m_compressions[nCurCompression + 1];
				} else {
					// A sequence is walked from its last entry down to m_nSequenceEnd + 1. For
					// example, start 10 and length 3 gives end 9 and position 12, reading 12, 11
					// and 10.
					info.m_nSequenceEnd = (info.m_nNextWeight & 0xffff) - 1;
					info.m_nSequencePos = info.m_nSequenceEnd + ((info.m_nNextWeight & 0x001f0000) >>> 16);
					info.m_nNextWeight = m_wt.m_sortSequences[info.m_nSequencePos--];
				}
			}
		} else {
			info.m_nNextWeight = 0;
			return false;
		}
		return true;
	}

	public boolean _nextWeightBackwards(PreparsedInfo info)
	{
		if (info.m_nPos >= 0) {
			info.m_nNextWeight = info.m_weights[info.m_nPos--];
			return true;
		}

		info.m_nNextWeight = 0;
		return false;
	}


	/**
	 * This is the cursor over one string's characters. m_nPos is an index into m_chars.
	 * m_nSequencePos and m_nSequenceEnd walk an expansion run before the next character is read.
	 */
	public static class Info
	{
		public char[]	m_chars;
		public int		  m_nPos;			// position in chars
		public int		  m_nStart;		// start of string
		public int		  m_nEnd;			// end of string
		public int		  m_nSequencePos;	// position in a weight sequence
		public int		  m_nSequenceEnd;	// end of the weight sequence
		public int		  m_nNextWeight;	// current weight

		public void init(char[] chars, int nStart, int nLen) {
			m_chars = chars;
			m_nStart = nStart;
			m_nEnd = nStart + nLen;
		}

		/**
		 * Resetting m_nNextWeight to 0 is needed because the next* loops treat 0 as "fetch another
		 * weight" before they look at a value.
		 */
		public void start() {
			m_nSequenceEnd = 0;		// end of the weight sequence
			m_nSequencePos = 0;		// position in a weight sequence
			m_nPos = m_nStart;			// position in chars;
			m_nNextWeight = 0;
		}

		public void startBackwards() {
			m_nSequenceEnd = 0;		// end of the weight sequence
			m_nSequencePos = 0;		// position in a weight sequence
			m_nPos = m_nEnd - 1;	// position in chars;
			m_nNextWeight = 0;
		}
	};

	public static class PreparsedInfo
	{
		public int m_weights[];
		public int m_nPos;			// current position
		public int m_nEnd;			// last position
		public int m_nNextWeight;

		public boolean init(StringComparator sc, boolean fStopAtWildcard) {
			// Wildcards are matched on primary and secondary bits only (mask 0x3ffffff), so case
			// or width bits in the tertiary do not hide a '?' or '*'.
			int nWildcardPrimary = sc.m_latin1Table['?'] & 0x3ffffff;
			int nAsteriskPrimary = sc.m_latin1Table['*'] & 0x3ffffff;
			Info preparseInfo = sc.m_info0;

			// The buffer is reused between calls and only grows. Doubling the character count
			// leaves room for expansions before the in-loop growth step is needed.
			if (m_weights == null || m_weights.length < preparseInfo.m_nEnd)
				m_weights = new int[preparseInfo.m_nEnd * 2];

			m_nEnd = 0;
			for (preparseInfo.start(); sc._nextWeight(preparseInfo);) {
				if (fStopAtWildcard) {
					int nWeight = preparseInfo.m_nNextWeight & 0x3ffffff;
					// The weights before the first wildcard are kept, and true tells the caller a
					// wildcard was found. False means the whole string was preparsed.
					if (nWeight == nWildcardPrimary || nWeight == nAsteriskPrimary) {
						// this is a wildcard, so return the preparsed string to this point
						return true;
					}
				}
				if (m_nEnd >= m_weights.length) {
					int nNewWeights[] = new int[m_nEnd + preparseInfo.m_nEnd];
					System.arraycopy(m_weights, 0, nNewWeights, 0, m_nEnd);
					m_weights = nNewWeights;
				}

				m_weights[m_nEnd++] = preparseInfo.m_nNextWeight;
			}
			return false;
		}

		public void start() {
			m_nPos = 0;		// position in weights
			m_nNextWeight = 0;
		}

		public void startBackwards() {
			m_nPos = m_nEnd - 1;	// position in weights
			m_nNextWeight = 0;
		}
	};

	public WeightTable   m_wt;
	public Info m_info0, m_info1;
	public PreparsedInfo m_preparsedInfo;
	public int[]	m_latin1Table;
	public int[]	m_localTable;
	public char	  m_chLocalTableMin, m_chLocalTableMax;

	private static int s_nObjType = LocaleObj.getNextObjType();
	public static int getObjType()
	{
		return s_nObjType;
	};
};
