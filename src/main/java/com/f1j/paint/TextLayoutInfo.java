/*
 * Classifies each UTF-16 char into a word of bit flags covering line breaking, combining marks,
 * vertical orientation and bidirectional type, then uses those flags to prepare a view's text for
 * display. Flags come from static 257-int tables, one per high byte, built on first use; pages
 * with identical contents share one array. getTextLayoutInfo(int[], CharBuffer) must run first: it
 * fills one flag word per char and ORs text-wide summary bits into element 0.
 * resolveBidirectionalText, substituteDigits and transformText read and rewrite that same array.
 * Instances are cached per locale id in a Group or in a static cache.
 */
package com.f1j.paint;

import com.f1j.util.CharBuffer;
import com.f1j.util.CharIterator;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;

import java.text.BreakIterator;

public class TextLayoutInfo extends LocaleObj
{
	protected static final boolean s_bUseUpperLowerCaseBidiTesting = false;

	/**
	 * Bits 0-3 hold an embedding level, whose lowest bit is kBidiEmbeddedLevelRTL; bit 4 is
	 * kBidiOverride. None of the tables built here set these bits.
	 */
	public static final int kBidiEmbeddedLevel = 0x000F;
	public static final int kBidiEmbeddedLevelRTL = 0x0001;
	public static final int kBidiOverride = 0x0010;

	/**
	 * Mask for the directional-type bits 0x0020 through 0x2000. kBidiSegmentSepChar and
	 * kBidiWhiteSpaceChar lie above it, so masking treats them as neutral. A switch on the masked
	 * value hits a case only when exactly one type bit is set. For example, LTR plus EuroNum masks
	 * to 0x00A0 and matches no case.
	 */
	public static final int kBidiCharType = 0x3FE0;

	public static final int kBidiLeftToRightChar = 0x0020;
	public static final int kBidiRightToLeftChar = 0x0040;

	/**
	 * Any char with either direction bit counts as strong; resolveBidirectionalText uses this to
	 * reset its Arabic context.
	 */
	public static final int kBidiTypeStrong = kBidiLeftToRightChar | kBidiRightToLeftChar;

	public static final int kBidiEuroNumChar = 0x0080;
	public static final int kBidiArabicNumChar = 0x0100;

	public static final int kBidiArabicNumSepChar = 0x0200;
	public static final int kBidiEuroNumSepChar = 0x0400;
	public static final int kBidiEuroNumTermChar = 0x0800;
	public static final int kBidiCommonNumSepChar = 0x1000;

	public static final int kBidiTypeWeak = kBidiEuroNumChar | kBidiArabicNumChar | kBidiArabicNumSepChar |
			kBidiEuroNumSepChar | kBidiEuroNumTermChar | kBidiCommonNumSepChar;

	public static final int kBidiBlockSepChar = 0x2000;
	public static final int kBidiSegmentSepChar = 0x4000;

	public static final int kBidiTypeSeparator = kBidiBlockSepChar | kBidiSegmentSepChar;

	public static final int kBidiWhiteSpaceChar = 0x8000;

	/**
	 * Zero, so OR-ing it adds nothing. A char is neutral when none of its type bits are set.
	 */
	public static final int kBidiNeutralChar = 0x0000;

	/**
	 * Sits above kBidiCharType, so it survives the "& ~kBidiCharType" rewrites. It marks Arabic
	 * letters so resolveBidirectionalText can tell an Arabic run from other strong text.
	 */
	public static final int kBidiArabicChar = 0x00010000;

	/**
	 * kLeadingChar, kFollowingChar and kOverflowChar are line-break flags. The break-iterator pass
	 * in getTextLayoutInfo moves the char before each boundary from leading to following.
	 */
	public static final int kLeadingChar = 0x00020000;
	public static final int kFollowingChar = 0x00040000;
	public static final int kOverflowChar = 0x00080000;

	public static final int kWhiteSpaceChar = 0x00100000;
	public static final int kCombiningChar = 0x00200000;
	public static final int kDoubleCombiningChar = 0x00400000;

	/**
	 * Vertical-layout class of a char. getVerticalForm turns every strong rotating char into
	 * kRotateThisChar.
	 */
	public static final int kStrongRotatingChar = 0x00800000;
	public static final int kStrongUprightChar = 0x01000000;

	public static final int kRotateThisChar = 0x02000000;
	/**
	 * Set for the 0x0E00-0x0EFF pages. If any char in the text carries it, the whole text gets a
	 * java.text.BreakIterator pass.
	 */
	public static final int kUseJavaBreakIterator = 0x04000000;

	/**
	 * Bits from here up are summary bits. They are only ORed into element 0 of a layout array,
	 * never into the page tables. 0x80000000 is the sign bit, so tests compare with != 0.
	 */
	public static final int kNeedsDigitSubstitution = 0x08000000;
	public static final int kHasBidiText = 0x10000000;
	public static final int kHasDigits = 0x20000000;
	public static final int kIsPureRightToLeft = 0x40000000;

	public static final int kHasStrongRotatingOrUpright = 0x80000000;

	/**
	 * Indexed by the char's high byte. Each built entry holds 256 flag words for the low byte plus
	 * a checksum at index 256. Entries stay null until initTextLayoutInfo builds them, and are
	 * shared by every instance.
	 */
	private static int[][] s_textLayoutInfo = new int[256][];

	public static final char s_chLRE = '\u202A';
	public static final char s_chRLE = '\u202B';
	public static final char s_chLRO = '\u202D';
	public static final char s_chRLO = '\u202E';
	public static final char s_chPDF = '\u202C';

	public static final char s_chLRM = '\u200E';
	public static final char s_chRLM = '\u200F';

	/**
	 * eReadingOrderContext (0) means the order is taken from the first strong char of the text.
	 */
	public static final short eReadingOrderContext = 0;
	public static final short eReadingOrderLTR = 1;
	public static final short eReadingOrderRTL = 2;

	public int m_lcid;
	/**
	 * Line BreakIterator for m_lcid. It is created on first need and reused, with its text reset
	 * on each getTextLayoutInfo call.
	 */
	public BreakIterator m_bi;

	/**
	 * Registered under this class's object type, with lcid as both locale keys.
	 */
	protected TextLayoutInfo(int lcid)
	{
		super(getObjType(), lcid, lcid);
		m_lcid = lcid;
	}

	public static TextLayoutInfo getTextLayoutInfo(Group group)
	{
		return getTextLayoutInfo(group, group.getUILocale());
	}

	/**
	 * With no group, the lookup can only come from the static cache.
	 */
	public static TextLayoutInfo getTextLayoutInfo(int lcid)
	{
		return getTextLayoutInfo(null, lcid);
	}

	/**
	 * Shared by every caller without a group entry. getTextLayoutInfo reads and adds to it only
	 * while holding its monitor.
	 */
	private static LocaleObjCache s_cache = new LocaleObjCache(4);

	/**
	 * A zero lcid falls back to the group's UI locale, or the default locale when group is null. A
	 * non-regional lcid is replaced by the fixed id 1415342. The group is searched first, then the
	 * static cache; on a miss a new instance is created and cached. Either way it is added to the
	 * group, so the next call finds it there. The result is never null.
	 */
	public static TextLayoutInfo getTextLayoutInfo(Group group, int lcid)
	{
		TextLayoutInfo rc;
		if (lcid == 0)
			lcid = group == null ? Locale.getDefault() : group.getUILocale();
		if (!Locale.isKindOfRegionalLocale(lcid))
			lcid = 1415342;

		LocaleObj tli = null;
		if (group == null)
			rc = null;
		else
			rc = (TextLayoutInfo) group.getLocaleObj(getObjType(), lcid, lcid);
		if (rc == null)
		{
			synchronized (s_cache)
			{
				tli = s_cache.get(lcid, lcid);
				if (tli == null)
				{
					rc = new TextLayoutInfo(lcid);
					s_cache.add(rc);
				}
				else
					rc = (TextLayoutInfo) tli;
				if (group != null)
					group.addLocaleObj(rc);
			}
		}

		return rc;
	}

	/**
	 * Builds the table for high byte nPage. For example, nPage 0x06 covers U+0600 to U+06FF, so
	 * only the blocks overlapping that span run. Every setter only ORs bits, so later calls in a
	 * block add to earlier ones and the call order within a block does not change the result. The
	 * block tests only skip work, because the setters clip to the page themselves.
	 */
	protected void initTextLayoutInfo(int nPage)
	{
		int k;

		int nPageStart = nPage << 8;
		int nPageEnd = (nPage << 8) + 255;

		// 256 flag slots plus slot 256 for the checksum used when looking for a matching page.
		int[] textLayoutInfo = new int[257];

		// U+0000 - U+007F
		//
		if(nPageStart <= 0x007F)
		{
			// Control chars and space get following, overflow and whitespace flags. Space also
			// gets the later bidi whitespace bits.
			setLayoutInfo(nPage, textLayoutInfo, 0x0000, 0x0020, kFollowingChar | kOverflowChar | kWhiteSpaceChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x0021, 0x002C, kLeadingChar);

			setLayoutInfo(nPage, textLayoutInfo, 0x002D, 0x002D, kFollowingChar);	// hyphen-minus
			
			setLayoutInfo(nPage, textLayoutInfo, 0x002E, 0x007F, kLeadingChar);
			// Pairs of range ends: '&'-'&', '@'-'@', 'A'-'Z', 'a'-'z'.
			setLayoutInfo(nPage, textLayoutInfo, "&&@@AZaz", kBidiLeftToRightChar);

			setLayoutInfo(nPage, textLayoutInfo, 0x0030, 0x0039, kBidiEuroNumChar);

			// Each char of the string is flagged on its own, so "#$%+-" flags five chars, not
			// ranges.
			setLayoutInfoSingles(nPage, textLayoutInfo, "/", kBidiEuroNumSepChar);
			setLayoutInfoSingles(nPage, textLayoutInfo, "#$%+-", kBidiEuroNumTermChar);
			setLayoutInfoSingles(nPage, textLayoutInfo, ",.:", kBidiCommonNumSepChar);

			// Tab becomes a segment separator, a bit outside kBidiCharType, so bidi switches treat
			// it as neutral.
			setLayoutInfo(nPage, textLayoutInfo, 0x0009, 0x0009, kBidiSegmentSepChar | kBidiNeutralChar);

			setLayoutInfo(nPage, textLayoutInfo, 0x0020, 0x0020, kBidiWhiteSpaceChar | kBidiNeutralChar);
		}

		// U+0080 - U+02FF
		//
		if(nPageStart <= 0x02FF && nPageEnd >= 0x0080)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0080, 0x02FF, kLeadingChar);
			// Pairs C0-D6, D8-F6 and F8-02FF, so U+00D7 and U+00F7 get no direction.
			setLayoutInfo(nPage, textLayoutInfo, "\u00C0\u00D6\u00D8\u00F6\u00F8\u00FF\u0100\u02FF", kBidiLeftToRightChar);	// Latin-1, Latin Extended-A
			setLayoutInfoSingles(nPage, textLayoutInfo, "\u00B2\u00B3\u00B9", kBidiEuroNumChar);	// superscripts
			// Ranges A2-A5 and B0-B1.
			setLayoutInfo(nPage, textLayoutInfo, "\u00A2\u00A5\u00B0\u00B1", kBidiEuroNumTermChar);	// currency symbols/degree/plus-minus
			setLayoutInfo(nPage, textLayoutInfo, 0x00A0, 0x00A0, kBidiWhiteSpaceChar | kBidiNeutralChar);	// NB-Space
		}

		// U+0300 - U+036F
		//
		if(nPageStart <= 0x036F && nPageEnd >= 0x0300)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0300, 0x036F,
				kLeadingChar | kFollowingChar | kCombiningChar | kBidiLeftToRightChar);

			setLayoutInfo(nPage, textLayoutInfo, 0x0360, 0x0361, kDoubleCombiningChar);
		}

		// U+0370 - U+03FF
		//
		if(nPageStart <= 0x03FF && nPageEnd >= 0x0370)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0370, 0x03FF, kLeadingChar | kBidiLeftToRightChar);
		}

		// U+0400 - U+04FF
		//
		if(nPageStart <= 0x04FF && nPageEnd >= 0x0400)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0400, 0x04FF, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x0484, 0x0486, kCombiningChar | kFollowingChar);
		}

		// U+0500 - U+058F
		//
		if(nPageStart <= 0x058F && nPageEnd >= 0x0500)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0500, 0x058F, kLeadingChar | kBidiLeftToRightChar);
		}

		// U+0590 - U+05FF
		//
		if(nPageStart <= 0x05FF && nPageEnd >= 0x0590)
		{
			// Hebrew marks keep the block's right-to-left bit and also become combining.
			setLayoutInfo(nPage, textLayoutInfo, 0x0590, 0x05FF, kLeadingChar | kBidiRightToLeftChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0591\u05A1\u05A3\u05B9\u05BB\u05BD\u05BF\u05BF\u05C1\u05C4",
				kCombiningChar | kFollowingChar);
		}

		// U+0600 - U+06FF
		//
		if(nPageStart <= 0x06FF && nPageEnd >= 0x0600)
		{
			// Every char of the block is tagged Arabic, but only 0600-060B, 060D-065F and
			// 066D-06EF become right-to-left. The rest get weak types below. For example, U+060C
			// ends with kLeadingChar, kBidiArabicChar and kBidiArabicNumSepChar, so its masked
			// type is Arabic number separator.
			setLayoutInfo(nPage, textLayoutInfo, 0x0600, 0x06FF, kLeadingChar | kBidiArabicChar);

			setLayoutInfo(nPage, textLayoutInfo, "\u064B\u0652\u0670\u0670\u06D6\u06E4\u06E7\u06E8\u06EA\u06ED",
				kCombiningChar | kFollowingChar);

			setLayoutInfo(nPage, textLayoutInfo, "\u0600\u060B\u060D\u065F\u066D\u06EF", kBidiRightToLeftChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x06F0, 0x06F9, kBidiEuroNumChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x066A, 0x066A, kBidiEuroNumTermChar);
			// Pairs 0660-0669 and 066B-066C.
			setLayoutInfo(nPage, textLayoutInfo, "\u0660\u0669\u066B\u066C", kBidiArabicNumChar);

			setLayoutInfo(nPage, textLayoutInfo, 0x060C, 0x060C, kBidiArabicNumSepChar);
		}

		// U+0900 - U+097F
		//
		if(nPageStart <= 0x097F && nPageEnd >= 0x0900)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0900, 0x097F, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0901\u0903\u093C\u093C\u093E\u094D\u0951\u0954\u0962\u0963",
				kCombiningChar | kFollowingChar);
		}

		// U+0980 - U+09FF
		//
		if(nPageStart <= 0x09FF && nPageEnd >= 0x0980)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0980, 0x09FF, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0981\u0983\u09BC\u09BC\u09BE\u09C4\u09C7\u09C8\u09CB\u09CD\u09D7\u09D7\u09E2\u09E2",
				kCombiningChar | kFollowingChar);
		}

		// U+0A00 - U+0A7F
		//
		if(nPageStart <= 0x0A7F && nPageEnd >= 0x0A00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0A00, 0x0A7F, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0A02\u0A02\u0A3C\u0A3C\u0A3E\u0A42\u0A47\u0A48\u0A4B\u0A4D",
				kCombiningChar | kFollowingChar);
		}

		// U+0A80 - U+0AFF
		//
		if(nPageStart <= 0x0AFF && nPageEnd >= 0x0A80)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0A80, 0x0AFF, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0A81\u0A83\u0ABC\u0ABC\u0ABE\u0AC5\u0AC7\u0AC9\u0ACB\u0ACD",
				kCombiningChar | kFollowingChar);
		}

		// U+0B00 - U+0B7F
		//
		if(nPageStart <= 0x0B7F && nPageEnd >= 0x0B00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0B00, 0x0B7F, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0B01\u0B03\u0B3C\u0B3C\u0B3E\u0B43\u0B47\u0B48\u0B4B\u0B4D\u0B56\u0B57",
				kCombiningChar | kFollowingChar);
		}

		// U+0B80 - U+0BFF
		//
		if(nPageStart <= 0x0BFF && nPageEnd >= 0x0B80)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0B80, 0x0BFF, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0B82\u0B83\u0BBE\u0BC2\u0BC6\u0BC8\u0BCA\u0BCD\u0BD7\u0BD7",
				kCombiningChar | kFollowingChar);
		}

		// U+0C00 - U+0C7F
		//
		if(nPageStart <= 0x0C7F && nPageEnd >= 0x0C00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0C00, 0x0C7F, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0C01\u0C03\u0C3E\u0C44\u0C46\u0C48\u0C4A\u0C4D\u0C55\u0C56",
				kCombiningChar | kFollowingChar);
		}

		// U+0C80 - U+0CFF
		//
		if(nPageStart <= 0x0CFF && nPageEnd >= 0x0C80)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0C80, 0x0CFF, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0C82\u0C83\u0CBE\u0CC4\u0CC6\u0CC8\u0CCA\u0CCD\u0CD5\u0CD6",
				kCombiningChar | kFollowingChar);
		}

		// U+0D00 - U+0D7F
		//
		if(nPageStart <= 0x0D7F && nPageEnd >= 0x0D00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0D00, 0x0D7F, kLeadingChar | kBidiLeftToRightChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0D02\u0D03\u0D3E\u0D43\u0D46\u0D48\u0D4A\u0D4D\u0D57\u0D57",
				kCombiningChar | kFollowingChar);
		}

		// U+0D80 - U+0DFF
		//
		if(nPageStart <= 0x0DFF && nPageEnd >= 0x0D80)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x0D80, 0x0DFF, kLeadingChar | kBidiLeftToRightChar);
		}

		// U+0E00 - U+0E7F
		//
		if(nPageStart <= 0x0E7F && nPageEnd >= 0x0E00)
		{
			// LTR covers 0E00-0E3A and 0E40-0E7F, leaving 0E3B-0E3F without a direction.
			setLayoutInfo(nPage, textLayoutInfo, 0x0E00, 0x0E7F, kLeadingChar | kUseJavaBreakIterator);
			setLayoutInfo(nPage, textLayoutInfo, "\u0E31\u0E31\u0E34\u0E3A\u0E47\u0E4E", kCombiningChar | kFollowingChar);
			setLayoutInfo(nPage, textLayoutInfo, "\u0E00\u0E3A\u0E40\u0E7F", kBidiLeftToRightChar);
		}

		// U+0E80 - U+0EFF
		//
		if(nPageStart <= 0x0EFF && nPageEnd >= 0x0E80)
		{
			// Only the listed Lao marks get a direction here.
			setLayoutInfo(nPage, textLayoutInfo, 0x0E80, 0x0EFF, kLeadingChar | kUseJavaBreakIterator);
			setLayoutInfo(nPage, textLayoutInfo, "\u0EB1\u0EB1\u0EB4\u0EB9\u0EBB\u0EBC\u0EC8\u0ECD",
				kCombiningChar | kFollowingChar | kBidiLeftToRightChar);
		}

		// U+0F00 - U+0FBF
		//
		if(nPageStart <= 0x0FBF && nPageEnd >= 0x0F00)
		{
			// Only the listed Tibetan ranges get flags. The other chars of U+0F00 to U+0FBF stay
			// zero: neutral, with no break flags.
			setLayoutInfo(nPage, textLayoutInfo, "\u0F18\u0F19\u0F35\u0F35\u0F37\u0F37\u0F39\u0F39\u0F71\u0F84\u0F86\u0F8B\u0F90\u0F95\u0F97\u0F97\u0F99\u0FAD\u0FB1\u0FB7\u0FB9\u0FB9",
				kCombiningChar | kFollowingChar | kBidiLeftToRightChar);
		}

		// U+0FC0 - U+10FF
		//
		if(nPageStart <= 0x10FF && nPageEnd >= 0x0FC0)
		{
			// This range spans pages 0x0F and 0x10. Each page's build takes its own clipped part.
			setLayoutInfo(nPage, textLayoutInfo, 0x0FC0, 0x10FF, kLeadingChar | kBidiLeftToRightChar);
		}

		// U+1100 - U+11FF
		//
		if(nPageStart <= 0x11FF && nPageEnd >= 0x1100)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x1100, 0x11FF, kStrongUprightChar | kLeadingChar | kBidiLeftToRightChar);	// Hangul Jamo
		}

		// U+1E00 - U+209F
		//
		if(nPageStart <= 0x209F && nPageEnd >= 0x1E00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x1E00, 0x209F, kLeadingChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x1E00, 0x1FFF, kBidiLeftToRightChar);

			// The empty string forces string concatenation; without it the chars would be added as
			// numbers. The singles are ascending, so the early-exit test in setLayoutInfoSingles
			// holds.
			setLayoutInfoSingles(nPage, textLayoutInfo, s_chLRM + "" + s_chLRE + s_chLRO, kBidiLeftToRightChar);
			setLayoutInfoSingles(nPage, textLayoutInfo, s_chRLM + "" + s_chRLE + s_chRLO, kBidiRightToLeftChar);		// Bidi Stuff

			setLayoutInfo(nPage, textLayoutInfo, 0x2070, 0x2070, kBidiEuroNumChar);	// superscripts
			setLayoutInfo(nPage, textLayoutInfo, 0x2074, 0x2079, kBidiEuroNumChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x2080, 0x2089, kBidiEuroNumChar);	// subscripts

			setLayoutInfo(nPage, textLayoutInfo, 0x2007, 0x2007, kBidiEuroNumSepChar);	// figure space
			setLayoutInfoSingles(nPage, textLayoutInfo, "\u207A\u207B\u208A\u208B", kBidiEuroNumTermChar);	// superscripts/subscripts plus&minus

			setLayoutInfo(nPage, textLayoutInfo, 0x2028, 0x2029, kBidiBlockSepChar | kBidiNeutralChar);	// Unicode Line/Para Separator

			// Pairs 2000-2006 and 2008-200B. U+2007 is set as a number separator above.
			setLayoutInfo(nPage, textLayoutInfo, "\u2000\u2006\u2008\u200B", kBidiWhiteSpaceChar | kBidiNeutralChar);	// Various types of whitespace
		}

		// U+20A0 - U+20CF
		//
		if(nPageStart <= 0x20CF && nPageEnd >= 0x20A0)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x20A0, 0x20CF, kLeadingChar | kBidiEuroNumTermChar);	// Currency Symbols
			setLayoutInfo(nPage, textLayoutInfo, 0x20A9, 0x20A9, kFollowingChar);
		}

		// U+20D0 - U+20FF
		//
		if(nPageStart <= 0x20FF && nPageEnd >= 0x20D0)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x20D0, 0x20FF,
				kLeadingChar | kFollowingChar | kCombiningChar | kBidiLeftToRightChar);
		}

		// U+2100 - U+2FFF
		//
		if(nPageStart <= 0x2FFF && nPageEnd >= 0x2100)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x2100, 0x2FFF, kLeadingChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x2160, 0x2182, kBidiLeftToRightChar);	// Roman numerals
			setLayoutInfo(nPage, textLayoutInfo, 0x2212, 0x2213, kBidiEuroNumTermChar);	// minus, minus-or-plus
		}

		// U+3000 - U+303F
		//
		if(nPageStart <= 0x303F && nPageEnd >= 0x3000)
		{
			// Opening CJK brackets are leading chars; closing brackets and marks below are
			// following chars.
			setLayoutInfoSingles(nPage, textLayoutInfo, "\u3008\u300A\u300C\u300E\u3010\u3014\u3016\u3018\u301A\u301D", kLeadingChar);
			setLayoutInfoSingles(nPage, textLayoutInfo, "\u3000\u3001\u3002\u3003\u3005\u3009\u300B\u300D\u300F\u3011\u3015\u3017\u3019\u301B\u301E\u303F",
				kFollowingChar);

			setLayoutInfoSingles(nPage, textLayoutInfo, "\u3000\u3001\u3002\u303F", kOverflowChar);
			setLayoutInfoSingles(nPage, textLayoutInfo, "\u3000\u303F", kWhiteSpaceChar);		// Ideographic whitespace, Ideographic half-whitespace
			setLayoutInfo(nPage, textLayoutInfo, 0x302A, 0x302F, kCombiningChar | kFollowingChar);	// Ideographic tone marks
			setLayoutInfo(nPage, textLayoutInfo, "\u3000\u3007\u3012\u3012\u301F\u3037\u303F\u303F", kStrongUprightChar);	// Ideographic Zero, etc.
			setLayoutInfo(nPage, textLayoutInfo, "\u3008\u3011\u3013\u301B", kStrongRotatingChar);	// brackets

			setLayoutInfo(nPage, textLayoutInfo, 0x3000, 0x3000, kBidiWhiteSpaceChar | kBidiNeutralChar);	// Ideographic-SPACE
		}

		// U+3040 - U+309F
		//
		if(nPageStart <= 0x309F && nPageEnd >= 0x3040)
		{
			setLayoutInfoSingles(nPage, textLayoutInfo, "\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308E\u309D\u309E", kFollowingChar);
			setLayoutInfo(nPage, textLayoutInfo, 0x3099, 0x309C, kCombiningChar | kFollowingChar);

			// Hiragana gets no kLeadingChar here; only the small forms above are following chars.
			setLayoutInfo(nPage, textLayoutInfo, 0x3040, 0x309f, kStrongUprightChar | kBidiLeftToRightChar);	// Hiragana
		}

		// U+30A0 - U+30FF
		//
		if(nPageStart <= 0x30FF && nPageEnd >= 0x30A0)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x30A0, 0x30FF, kBidiLeftToRightChar);

			setLayoutInfoSingles(nPage, textLayoutInfo, "\u30A1\u30A3\u30A5\u30A7\u30A9\u30C3\u30E3\u30E5\u30E7\u30F5\u30F6\u30FB\u30FC\u30FD\u30FE", kFollowingChar);
			// Upright covers 30A0-30FB and 30FD-30FE. U+30FC is rotating.
			setLayoutInfo(nPage, textLayoutInfo, "\u30A0\u30FB\u30FD\u30FE", kStrongUprightChar);	// Katakana
			setLayoutInfo(nPage, textLayoutInfo, 0x30FC, 0x30FC, kStrongRotatingChar);	// Katakana/Hiragana Prolonged Sound Mark
		}

		// U+3100 - U+312F
		//
		if(nPageStart <= 0x312F && nPageEnd >= 0x3100)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x3100, 0x312F, kStrongUprightChar | kBidiLeftToRightChar);
		}

		// U+3130 - U+318F
		//
		if(nPageStart <= 0x318F && nPageEnd >= 0x3130)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0x3130, 0x318F, kStrongUprightChar | kLeadingChar | kBidiLeftToRightChar);
		}

		// U+3190 - U+ABFF
		//
		if(nPageStart <= 0xABFF && nPageEnd >= 0x3190)
		{
			// Spans many pages; each page's build applies its own clipped part.
			setLayoutInfo(nPage, textLayoutInfo, 0x3190, 0xABFF, kStrongUprightChar | kBidiLeftToRightChar);
		}

		// U+AC00 - U+D7AF
		//
		if(nPageStart <= 0xD7AF && nPageEnd >= 0xAC00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xAC00, 0xD7AF, kStrongUprightChar | kLeadingChar | kBidiLeftToRightChar);	// Hangul Syllables
		}

		// U+D7B0 - U+D7FF
		//
		if(nPageStart <= 0xD7FF && nPageEnd >= 0xD7B0)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xD7B0, 0xD7FF, kStrongUprightChar);	// Hangul Jamo Ext-B
		}

		// U+D800 - U+DFFF
		//
		if(nPageStart <= 0xDBFF && nPageEnd >= 0xD800)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xD800, 0xDBFF, kLeadingChar);
		}
		if(nPageStart <= 0xDFFF && nPageEnd >= 0xDC00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xDC00, 0xDFFF, kLeadingChar | kFollowingChar | kCombiningChar);
		}

		// U+E000 - U+F8FF
		//
		if(nPageStart <= 0xF8FF && nPageEnd >= 0xE000)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xE000, 0xF8FF, kLeadingChar);
		}

		// U+F900 - U+FAFF
		//
		if(nPageStart <= 0xFAFF && nPageEnd >= 0xF900)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xF900, 0xFAFF, kStrongUprightChar | kBidiLeftToRightChar);
		}

		// U+FB00 - U+FB4F -- Alphabetic Presentation Forms
		//
		if(nPageStart <= 0xFB4F && nPageEnd >= 0xFB00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xFB00, 0xFB4F, kLeadingChar);
			setLayoutInfo(nPage, textLayoutInfo, 0xFB1E, 0xFB1E, kCombiningChar | kFollowingChar);
			setLayoutInfo(nPage, textLayoutInfo, 0xFB00, 0xFB17, kBidiLeftToRightChar);
		}

		// U+FB50 - U+FDFF
		if(nPageStart <= 0xFDFF && nPageEnd >= 0xFB50)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xFB50, 0xFDFF, kLeadingChar | kBidiArabicChar | kBidiRightToLeftChar);
		}

		// U+FE00 - U+FE1F
		if(nPageStart <= 0xFE1F && nPageEnd >= 0xFE00)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xFE00, 0xFE1F, kLeadingChar);
		}

		// U+FE20 - U+FE2F
		if(nPageStart <= 0xFE2F && nPageEnd >= 0xFE20)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xFE20, 0xFE2F, kLeadingChar | kCombiningChar | kFollowingChar | kBidiLeftToRightChar);
		}

		// U+FE30 - U+FE4F
		if(nPageStart <= 0xFE4F && nPageEnd >= 0xFE30)
		{
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFE35\uFE37\uFE39\uFE3B\uFE3D\uFE3F\uFE41\uFE43", kLeadingChar);
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFE30\uFE31\uFE33\uFE34\uFE36\uFE38\uFE3A\uFE3C\uFE3E\uFE40\uFE42\uFE44\uFE4F",
				kFollowingChar);
		}

		// U+FE50 - U+FE6F
		if(nPageStart <= 0xFE6F && nPageEnd >= 0xFE50)
		{
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFE53\uFE58\uFE59\uFE5B\uFE5D", kLeadingChar);

			setLayoutInfo(nPage, textLayoutInfo, 0xFE5F, 0xFE6F, kLeadingChar);

			// Pairs FE50-FE52 and FE54-FE57.
			setLayoutInfo(nPage, textLayoutInfo, "\uFE50\uFE52\uFE54\uFE57", kFollowingChar);
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFE5A\uFE5C\uFE5E", kFollowingChar);
		}

		// U+FE70 - U+FEFF
		if(nPageStart <= 0xFEFF && nPageEnd >= 0xFE70)
		{
			setLayoutInfo(nPage, textLayoutInfo, 0xFE70, 0xFEFF, kLeadingChar | kBidiArabicChar | kBidiRightToLeftChar);

			setLayoutInfo(nPage, textLayoutInfo, 0xFEFF, 0xFEFF, kBidiWhiteSpaceChar | kBidiNeutralChar);
		}

		// U+FF00 - U+FFEF
		if(nPageStart <= 0xFFEF && nPageEnd >= 0xFF00)
		{
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFF06\uFF08\uFF3B\uFF5B\uFF62\uFFE1\uFFE5", kLeadingChar);
			setLayoutInfo(nPage, textLayoutInfo, 0xFFA0, 0xFFDC, kLeadingChar);		// Halfwidth Hangul

			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFF01\uFF02\uFF05\uFF07\uFF09\uFF0C\uFF0E\uFF1A\uFF1B\uFF1F\uFF3D\uFF40\uFF5C\uFF5D\uFF5E\uFF61\uFF63\uFF64\uFF65\uFFE0\uFFE6",
				kFollowingChar);
			setLayoutInfo(nPage, textLayoutInfo, 0xFF67, 0xFF70, kFollowingChar);	// Small Kana
			setLayoutInfo(nPage, textLayoutInfo, 0xFF9E, 0xFF9F, kCombiningChar | kFollowingChar);	// Halfwidth semi/dakuten

			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFF08\uFF09\uFF3B\uFF3D\uFF3F\uFF5B\uFF5D\uFF5E\uFF62\uFF63\uFFE3", kStrongRotatingChar);
			setLayoutInfo(nPage, textLayoutInfo, "\uFF61\uFF61\uFF64\uFFE2\uFFE4\uFFDC", kStrongUprightChar);

			// Pairs FF21-FF3A, FF41-FF5A and FF61-FFDC.
			setLayoutInfo(nPage, textLayoutInfo, "\uFF21\uFF3A\uFF41\uFF5A\uFF61\uFFDC", kBidiLeftToRightChar);	// Fullwidth Latin, etc.

			setLayoutInfo(nPage, textLayoutInfo, 0xFF10, 0xFF19, kBidiEuroNumChar);	// Fullwidth Digits
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFF0E\uFF0F", kBidiEuroNumSepChar);	// Fullwidth decimal & date separators
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFF03\uFF04\uFF05\uFF0B\uFF0D\uFFE0\uFFE1\uFFE5\uFFE6", kBidiEuroNumTermChar);	// Fullwidth pound/dollar/percent,etc.
			setLayoutInfoSingles(nPage, textLayoutInfo, "\uFF0C\uFF1A", kBidiCommonNumSepChar);	// Fullwidth comma/colon

			// Depends on the default locale at the moment page 0xFF is first built. The table is
			// static, so it is not rebuilt if that locale changes later.
			if((Locale.getDefault() & 0x7FF) == 0x348)
			{
				setLayoutInfo(nPage, textLayoutInfo, 0xFF10, 0xFF19, kLeadingChar);	// Fullwidth Digits are Breakable
			}
		}

		// U+FFF0 - U+FFFF
		if(nPageEnd >= 0xFFF0)
		{
			// U+FFFE and U+FFFF stay zero.
			setLayoutInfo(nPage, textLayoutInfo, 0xFFF0, 0xFFFD, kLeadingChar);
		}

		// Store the sum, then share the table of an identical page built before.
		//
		int nSum = 0;
		// The sum wraps on int overflow. It only filters candidates; equal pages are confirmed by
		// the full comparison below.
		for(k = 0; k < 256; k++)
		{
			nSum += textLayoutInfo[k];
		}
		textLayoutInfo[256] = nSum;
		// The page is stored before the search. If an identical page is found, the store is
		// replaced by that page's array; tables are only read after this, so lookups give the same
		// values.
		s_textLayoutInfo[nPage] = textLayoutInfo;

		for(k = 0; k < 256; k++)
		{
			// Skips this page, unbuilt pages, and pages whose checksum differs.
			if(k == nPage || s_textLayoutInfo[k] == null || s_textLayoutInfo[k][256] != nSum)
				continue;

			boolean bIdentical = true;
			for(int m = 0; m < 256; m++)
			{
				if(s_textLayoutInfo[k][m] != textLayoutInfo[m])
				{
					bIdentical = false;
					break;
				}
			}

			if(bIdentical)
			{
				s_textLayoutInfo[nPage] = s_textLayoutInfo[k];
				break;
			}
		}
	}

	/**
	 * Clips [nStart, nEnd] to the page, and "k & 0xFF" turns a code point into its slot. For
	 * example, on page 0x0F the range 0FC0-10FF is clipped to 0FC0-0FFF, which sets slots 0xC0 to
	 * 0xFF.
	 */
	protected void setLayoutInfo(int nPage, int[] textLayoutInfo, int nStart, int nEnd, int iLayoutInfo)
	{
		int nPageStart = nPage << 8;
		int nPageEnd = (nPage << 8) + 255;

		if(nStart > nPageEnd || nEnd < nPageStart)
			return;

		if(nStart < nPageStart)
			nStart = nPageStart;
		if(nEnd > nPageEnd)
			nEnd = nPageEnd;

		for(int k = nStart; k <= nEnd; k++)
			textLayoutInfo[k & 0x00FF] |= iLayoutInfo;
	}

	/**
	 * sRanges holds start/end pairs, so its length must be even. The early exit compares the first
	 * start and last end, which is only right when the pairs are ascending.
	 */
	protected void setLayoutInfo(int nPage, int[] textLayoutInfo, String sRanges, int iLayoutInfo)
	{
		if(sRanges.charAt(0) > ((nPage << 8) + 255) || sRanges.charAt(sRanges.length() - 1) < (nPage << 8))
			return;

		for(int k = 0; k < sRanges.length(); k += 2)
			setLayoutInfo(nPage, textLayoutInfo, sRanges.charAt(k), sRanges.charAt(k+1), iLayoutInfo);
	}

	/**
	 * The early exit relies on sChars being ascending; each char is still checked against the page
	 * inside the loop.
	 */
	protected void setLayoutInfoSingles(int nPage, int[] textLayoutInfo, String sChars, int iLayoutInfo)
	{
		int nPageStart = nPage << 8;
		int nPageEnd = (nPage << 8) + 255;

		if(sChars.charAt(0) > nPageEnd || sChars.charAt(sChars.length() - 1) < nPageStart)
			return;

		for(int k = 0; k < sChars.length(); k++)
		{
			char c = sChars.charAt(k);
			if(c < nPageStart || c > nPageEnd)
				continue;
			textLayoutInfo[c & 0x00FF] |= iLayoutInfo;
		}
	}

	/**
	 * Returns one flag word per char of text, with the text-wide summary bits added to element 0.
	 * The caller's array is reused when it is long enough; otherwise a new one is allocated with
	 * 64 spare slots. Entries past the text length are cleared to neutral.
	 */
	public int[] getTextLayoutInfo(int[] paLayoutInfo, CharBuffer text)
	{
		int iLayoutInfo;
		int iHiByte;
		int iLoByte;
		char c;
		int nTextLen;
		int nContentGlobal = 0;

		// A caller's array is reused only if it covers the text. The tail is zeroed so stale flags
		// never reach the scans in resolveContextReadingOrder.
		if(paLayoutInfo == null || paLayoutInfo.length < text.getLength())
			paLayoutInfo = new int[text.getLength() + 64];
		java.util.Arrays.fill(paLayoutInfo, text.getLength(), paLayoutInfo.length, 0);

		nContentGlobal = 0;
		nTextLen = text.getLength();
		for(int k = 0; k < nTextLen; k++)
		{
			c = text.m_chars[k];

			// The high byte picks the page and the low byte the slot. A page's table is built the
			// first time one of its chars is seen.
			iHiByte = c >> 8;
			iLoByte = c & 0x000000FF;

			if(s_textLayoutInfo[iHiByte] == null)
				initTextLayoutInfo(iHiByte);

			iLayoutInfo = s_textLayoutInfo[iHiByte][iLoByte];

			// Collects across the whole text only the bits that the summary flags and the
			// break-iterator test need.
			nContentGlobal |= iLayoutInfo &
					(TextLayoutInfo.kUseJavaBreakIterator |
							TextLayoutInfo.kStrongUprightChar | TextLayoutInfo.kStrongRotatingChar |
							TextLayoutInfo.kBidiLeftToRightChar | TextLayoutInfo.kBidiRightToLeftChar |
							TextLayoutInfo.kBidiEuroNumChar | TextLayoutInfo.kBidiArabicNumChar);

			// Only ASCII digits set kHasDigits; fullwidth and Arabic-Indic digits do not.
			if(c >= '0' && c <= '9')
				nContentGlobal |= kHasDigits;

			if((iLayoutInfo & TextLayoutInfo.kDoubleCombiningChar) != 0)
			{
				// Mark the base character the double combining mark attaches to
				int nLevelsDown = 0;
				int j = k;
				while(j-- > 0)
				{
					if((paLayoutInfo[j] & TextLayoutInfo.kCombiningChar) == 0)
					{
						paLayoutInfo[j] |= TextLayoutInfo.kCombiningChar | TextLayoutInfo.kFollowingChar;
						break;
					}

					if((paLayoutInfo[j] & TextLayoutInfo.kDoubleCombiningChar) != 0)
					{
						if(nLevelsDown != 0)
							break;
					}
					else
						nLevelsDown = 1;
				}
			}

			// Written after the backward walk, so that walk sees only chars before k.
			paLayoutInfo[k] = iLayoutInfo;
		}

		// Any right-to-left char or Arabic digit marks bidi text. The text is pure right-to-left
		// only with no LTR char and no digit of either kind. For example, Hebrew letters alone get
		// both bits, while Hebrew plus '1' gets only kHasBidiText.
		if((nContentGlobal &
				(TextLayoutInfo.kBidiRightToLeftChar | TextLayoutInfo.kBidiArabicNumChar)) != 0)
		{
			paLayoutInfo[0] |= TextLayoutInfo.kHasBidiText;
			if((nContentGlobal & (TextLayoutInfo.kBidiLeftToRightChar | TextLayoutInfo.kBidiEuroNumChar | TextLayoutInfo.kBidiArabicNumChar)) == 0)
				paLayoutInfo[0] |= TextLayoutInfo.kIsPureRightToLeft;
		}

		if((nContentGlobal & (TextLayoutInfo.kStrongRotatingChar | TextLayoutInfo.kStrongUprightChar)) != 0)
			paLayoutInfo[0] |= TextLayoutInfo.kHasStrongRotatingOrUpright;

		paLayoutInfo[0] |= nContentGlobal & TextLayoutInfo.kHasDigits;

		// The pass covers the whole text, not only the chars that asked for it.
		if((nContentGlobal & TextLayoutInfo.kUseJavaBreakIterator) != 0)
		{
			if(m_bi == null)
			{
				// The iterator follows m_lcid's language and country and is kept for later calls.
				String isoLanguage = Locale.getISOLanguage(m_lcid);
				String country     = Locale.getCountry(m_lcid);
				m_bi = BreakIterator.getLineInstance(new java.util.Locale(isoLanguage, country));
			}

			m_bi.setText(new CharIterator(text));

			// The character before each line break may end a line
			int nBreak = m_bi.first();
			while(nBreak != BreakIterator.DONE)
			{
				// first() returns 0, which has no char before it. The final boundary at the text
				// length marks the last char.
				if(nBreak > 0)
				{
					paLayoutInfo[nBreak-1] &= ~kLeadingChar;
					paLayoutInfo[nBreak-1] |= kFollowingChar;
				}
				nBreak = m_bi.next();
			}
		}
		return paLayoutInfo;
	}

	/**
	 * Changes the array in place and expects flags from getTextLayoutInfo for the same text.
	 */
	public void getVerticalForm(int[] pLayoutInfo, CharBuffer text)
	{
		int nTextLen = text.getLength();

		while(--nTextLen >= 0)
		{
			if((pLayoutInfo[nTextLen] & TextLayoutInfo.kStrongRotatingChar) != 0)
				pLayoutInfo[nTextLen] |= TextLayoutInfo.kRotateThisChar;
		}
	}

	/**
	 * The pure right-to-left summary bit decides at once. Otherwise the first strong char wins,
	 * and the summary bits of element 0 lie outside kBidiCharType. The whole array is scanned, but
	 * tail entries are zero and match no case. For example, [EuroNum, ArabicNum, LTR] gives LTR,
	 * while [ArabicNum, neutral] gives RTL.
	 */
	public short resolveContextReadingOrder(int[] textLayoutInfo)
	{
		if((textLayoutInfo[0] & kIsPureRightToLeft) != 0)
			return eReadingOrderRTL;

		boolean bHasRTL = false;

		int nLen = textLayoutInfo.length;
		for (int k = 0; k < nLen; k++ )
		{
			switch (textLayoutInfo[k] & kBidiCharType)
			{
			case kBidiLeftToRightChar:
				return eReadingOrderLTR;

			case kBidiRightToLeftChar:
				return eReadingOrderRTL;

			case kBidiArabicNumChar:
				bHasRTL = true;
				break;
			}
		}

		// Without a strong character, Arabic digits make the text right-to-left.
		//
		return bHasRTL ? eReadingOrderRTL : eReadingOrderLTR;
	}

	/**
	 * Reads the buffer's fields directly; m_nLength bounds the scan.
	 */
	public final short resolveContextReadingOrder(CharBuffer wsText)
	{
		return resolveContextReadingOrder(wsText.m_chars, 0, wsText.m_nLength);
	}

	/**
	 * Looks up each char in the page tables, building pages as needed. It has no summary-bit
	 * shortcut, so a right-to-left run is found only at its first char.
	 */
	public short resolveContextReadingOrder(char[] sText, int nOffset, int nCount)
	{
		char c;
		int iHiByte;
		int iLoByte;

		boolean bHasRTL = false;

		int nCharLast = nOffset + nCount;
		for (int i = nOffset; i < nCharLast; i++)
		{
			c = sText[i];
			iHiByte = c >> 8;
			iLoByte = c & 0x000000FF;

			if(s_textLayoutInfo[iHiByte] == null)
				initTextLayoutInfo(iHiByte);

			switch(s_textLayoutInfo[iHiByte][iLoByte] & kBidiCharType)
			{
			case kBidiLeftToRightChar:
				return eReadingOrderLTR;
			case kBidiRightToLeftChar:
				return eReadingOrderRTL;
			case kBidiArabicNumChar:
				bHasRTL = true;
				break;
			}
		}

		// Without a strong character, Arabic digits make the text right-to-left.
		//
		return bHasRTL ? eReadingOrderRTL : eReadingOrderLTR;
	}

	/**
	 * Returns RLM for right-to-left text and LRM otherwise, including text with no strong char.
	 */
	public char getDirectionalMark(int[] textLayoutInfo)
	{
		return resolveContextReadingOrder(textLayoutInfo) == TextLayoutInfo.eReadingOrderRTL ? s_chRLM : s_chLRM;
	}

	/**
	 * Resolves the weak directional types of digits and number separators,
	 * like the implicit levels of the Unicode Bidirectional Algorithm but
	 * without tracking embedding levels.
	 *
	 * @param pView the view whose digit substitution settings apply
	 * @param textLayoutInfo - bidi information for each character of text
	 * @param wsText - the sequence of text characters to analyze.
	 * @param nReadingOrder is the reading order passed from a format property;
	 *        0 determines it from the first strong directional character
	 * @return the resolved reading order
	 */
	public short resolveBidirectionalText(MFTextView pView, int[] textLayoutInfo, CharBuffer wsText, short nReadingOrder)
	{
		int i, iArabicSentence;

		// A forced LTR order skips this shortcut. Pure right-to-left text returns before any digit
		// resolution, so kNeedsDigitSubstitution stays clear.
		if((textLayoutInfo[0] & kIsPureRightToLeft) != 0 && nReadingOrder != eReadingOrderLTR)
			return eReadingOrderRTL; 

		if(nReadingOrder == eReadingOrderContext)
			nReadingOrder = resolveContextReadingOrder(textLayoutInfo);

		// Nothing is rewritten unless the view enables substitution and the text holds ASCII
		// digits.
		if(pView.m_bDigitSubstitution && (textLayoutInfo[0] & kHasDigits) != 0)
		{
			int nLen;
			int defaultLayoutInfo;
			int pi, pi2;
			int ni;
			boolean bSubstituted;

			nLen = wsText.getLength();
			bSubstituted = false;
			iArabicSentence = 0;

			// Stands for the char before index 0. For an RTL order with UI language code 0x0032 it
			// also counts as Arabic, so the run starts in Arabic context.
			defaultLayoutInfo = kBidiLeftToRightChar;

			if(nReadingOrder == eReadingOrderRTL)
			{
				switch(pView.m_lcidUI & 0x7FF)
				{
				case 0x0032:
					defaultLayoutInfo = kBidiArabicChar | kBidiRightToLeftChar;
					iArabicSentence = 1;
					break;
				default:
					defaultLayoutInfo = kBidiRightToLeftChar;
					break;
				}
			}

			pi2 = defaultLayoutInfo;
			// kBidiBlockSepChar stands for the position past the last char, and also for the first
			// char of empty text.
			ni = (nLen > 0) ? textLayoutInfo[0] : kBidiBlockSepChar;

			for(i = 0; i < nLen; i++)
			{
				int nPrevType, nNextType;

				// pi, pi2 and ni are the previous, current and next character
				pi = pi2;
				nPrevType = pi & kBidiCharType;
				pi2 = ni;
				ni = (i < nLen - 1) ? textLayoutInfo[i+1] : kBidiBlockSepChar;
				nNextType = ni & kBidiCharType;

				// A strong char sets or clears Arabic context. Latin or Hebrew text ends it.
				if((pi2 & kBidiTypeStrong) != 0)
					iArabicSentence = (pi2 & kBidiArabicChar) != 0 ? 1 : 0;
				else
				{
					// Within Arabic text, European digits count as Arabic digits
					if(iArabicSentence != 0)
					{
						if(nPrevType == kBidiEuroNumChar)
							nPrevType = kBidiArabicNumChar;
						if(nNextType == kBidiEuroNumChar)
							nNextType = kBidiArabicNumChar;
					}

					switch(pi2 & kBidiCharType)
					{
					// In Arabic context a European digit becomes an Arabic digit and flags
					// substitution. Elsewhere it is left unchanged.
					case kBidiEuroNumChar:
						if(iArabicSentence != 0)
						{
							textLayoutInfo[i] = (pi2 & ~kBidiCharType) | kBidiArabicNumChar;
							bSubstituted = true;
						}
						continue;

					// This rewrite does not set bSubstituted; only the comma-type and European
					// cases do.
					case kBidiArabicNumSepChar:
						// Between Arabic digits it joins the number,
						// otherwise it is Arabic text.
						if(nPrevType == kBidiArabicNumChar && nNextType == kBidiArabicNumChar)
						{
							textLayoutInfo[i] = (pi2 & ~kBidiCharType) | kBidiArabicNumChar;
							continue;
						}
						textLayoutInfo[i] = (pi2 & ~kBidiCharType) | kBidiArabicChar | kBidiRightToLeftChar;
						continue;

					case kBidiCommonNumSepChar:
						// For example, "1,2" in Arabic context: both neighbours are promoted to
						// Arabic digits, so ',' becomes an Arabic digit. Without a match, control
						// falls into the European-separator test.
						if(nPrevType == kBidiArabicNumChar && nNextType == kBidiArabicNumChar)
						{
							textLayoutInfo[i] = (pi2 & ~kBidiCharType) | kBidiArabicNumChar;
							bSubstituted = true;
							continue;
						}
						// fall through
					case kBidiEuroNumSepChar:
						// Between European digits it joins the number.
						if((pi & kBidiCharType) == kBidiEuroNumChar &&
							(ni & kBidiCharType) == kBidiEuroNumChar)
						{
							textLayoutInfo[i] = (pi2 & ~kBidiCharType) | (iArabicSentence != 0 ? kBidiArabicNumChar : kBidiEuroNumChar);
							bSubstituted = true;
							continue;
						}
						// Unjoined separators and number terminators reach the neutral rewrite
						// below. Block separators and the remaining types are left as they are.
						break;
					case kBidiEuroNumTermChar:
						break;
					case kBidiBlockSepChar:
					default:
						continue;
					}

					// Clears only the type bits, keeping break, combining and summary flags.
					textLayoutInfo[i] = (pi2 & ~kBidiCharType) | kBidiNeutralChar;
				}
			}

			// Tells substituteDigits that some chars were resolved to Arabic digits.
			if(bSubstituted)
				textLayoutInfo[0] |= kNeedsDigitSubstitution;
		}
		return nReadingOrder;
	}

	public CharBuffer substituteDigits(MFTextView pView, CharBuffer wsText, int[] textLayoutInfo)
	{
		int i;

		// Only UI language code 0x0032 is handled. Other languages, mode 0, or text without ASCII
		// digits return wsText itself.
		if(pView.m_eDigitSubstitution != 0 &&
			(textLayoutInfo[0] & kHasDigits) != 0)
		{
			switch(pView.m_lcidUI & 0x7FF)
			{
			case 0x0032:
				// Mode 1 converts every European digit. Other nonzero modes convert only chars
				// resolved to Arabic digits.
				boolean bSubstituteArabicNumbers = pView.m_eDigitSubstitution == 1;
				if(bSubstituteArabicNumbers || (textLayoutInfo[0] & kNeedsDigitSubstitution) != 0)
				{
					// Changes go into a new CharBuffer built from wsText. transformText detects
					// substitution by comparing the returned reference with the model's buffer.
					wsText = new CharBuffer(wsText);
					for(i = 0; i < wsText.m_nLength; i++)
					{
						int la = textLayoutInfo[i];

						if((la & kBidiCharType) == kBidiArabicNumChar ||
							(bSubstituteArabicNumbers && (la & kBidiCharType) == kBidiEuroNumChar))
						{
							char ch = wsText.m_chars[i];
							if(ch >= '0' && ch <= '9')
								wsText.m_chars[i] = (char)(ch + ('\u0660' - '0'));
							else if(ch == pView.m_chDecimal)
								wsText.m_chars[i] = '\u066B';
							else if(ch == pView.m_chThousands)
								wsText.m_chars[i] = '\u060C';


							// Rewriting the type leaves a char that was already an Arabic digit
							// unchanged.
							textLayoutInfo[i] = (la & ~kBidiCharType) | kBidiArabicNumChar;	// Safe to do Arabic Numbers Twice
						}
					}
				}
				break;
			}
		}
		return wsText;
	}

	public void transformText(MFTextView pView, int[] textLayoutInfo)
	{
		MFText baseModel = pView.m_BaseModel;
		CharBuffer wsText = baseModel.getCharBuffer();
		short nReadingOrder = (short) baseModel.getReadingOrder();

		// Text without bidi content is taken as LTR without scanning.
		if (nReadingOrder == TextLayoutInfo.eReadingOrderContext)
		{
			nReadingOrder = ((textLayoutInfo[0] & TextLayoutInfo.kHasBidiText) != 0) ?
					resolveContextReadingOrder(textLayoutInfo) : TextLayoutInfo.eReadingOrderLTR;
		}

		// A new final model is made on every call, but m_Model switches to it only in the branches
		// below that fill it.
		MFText finalModel = (pView.m_FinalModel = new MFText());

		if ((textLayoutInfo[0] & TextLayoutInfo.kHasBidiText) != 0 ||
			nReadingOrder == TextLayoutInfo.eReadingOrderRTL)
		{
			// Runs before the line scan, so separators that resolution turned into Arabic letters
			// count as right-to-left below.
			nReadingOrder = resolveBidirectionalText(pView, textLayoutInfo, wsText, nReadingOrder);
			CharBuffer wsNewText = substituteDigits(pView, wsText, textLayoutInfo);

			finalModel.getStyle().copy(baseModel.getStyle(), null);
			finalModel.setReadingOrder(nReadingOrder);

			CharBuffer wsTextFinal = finalModel.getCharBuffer();
			wsTextFinal.clear();

			MFTextView.LineItem pLineInfo;
			int k,p,nLineCount;

			int lineBegin;
			// The view's lines must already index the text, because their bounds are read as
			// offsets into wsNewText.
			nLineCount = pView.getNumLines();
			wsTextFinal.growSize(wsNewText.getLength() * 2);
			for (p = 0; p < nLineCount; p++)
			{
				pLineInfo = pView.getLine(p);
				lineBegin = wsTextFinal.m_nLength;

				boolean bRTL = false;
				for (k = pLineInfo.m_iStart; k <= pLineInfo.m_iEnd && !bRTL; k++)
				{
					// Stops at the first right-to-left char on the line.
					if ((textLayoutInfo[k] & TextLayoutInfo.kBidiRightToLeftChar) != 0)
						bRTL = true;
				}
				// Lines with right-to-left text start with a directional mark
				if (bRTL)
				{
					// The mark follows the resolved paragraph order: LRM in LTR order, RLM
					// otherwise.
					wsTextFinal.append(nReadingOrder == TextLayoutInfo.eReadingOrderLTR ?
							TextLayoutInfo.s_chLRM : TextLayoutInfo.s_chRLM);
				}

				boolean bRevert = false;
				for (k = pLineInfo.m_iStart; k <= pLineInfo.m_iEnd; k++)
				{
					wsTextFinal.append(wsNewText.m_chars[k]);
				}

				if (bRevert)
					wsTextFinal.append(TextLayoutInfo.s_chPDF);

				pLineInfo.m_iStart = lineBegin;
				pLineInfo.m_iEnd = wsTextFinal.m_nLength - 1;
			}
			pView.m_Model = pView.m_FinalModel;
			return;
		}

		// Without bidi text or an RTL order, the final model is used only when digits were
		// substituted.
		CharBuffer wsNewText = substituteDigits(pView, wsText, textLayoutInfo);
		if (wsNewText != baseModel.getCharBuffer())
		{
			finalModel.getStyle().copy(baseModel.getStyle(), null);
			finalModel.setReadingOrder(nReadingOrder);
			finalModel.setCharBuffer(wsNewText);
			pView.m_Model = pView.m_FinalModel;
		}
	}

	/**
	 * Key under which instances are stored in a Group and in s_cache.
	 */
	private static int s_nObjType = LocaleObj.getNextObjType();

	public static int getObjType()
	{
		return s_nObjType;
	}
}
