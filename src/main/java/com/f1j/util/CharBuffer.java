/*
 * A growable character buffer that keeps its text in m_chars and its logical length in m_nLength,
 * used as a mutable string for building, editing, formatting, comparing and searching text, and
 * also as a packed bit set. Every writing method first ensures capacity through growSize or
 * growSizeOne, then writes at or near m_nLength and advances it. Editing methods shift the tail
 * with array copies so that the first m_nLength slots always hold the text. Slots past m_nLength
 * are spare capacity with stale content, which is why every length-aware method reads only up to
 * m_nLength. Both fields are public, and some methods also read or advance fields of other
 * objects, such as a parser's m_nNext.
 */
package com.f1j.util;

/////////////////////////////////////////////////////////////////////////////
public class CharBuffer extends com.f1j.util.Obj implements com.f1j.util.ParseConstants, java.io.Serializable {

    /////////////////////////////////////////////////////////////////////////////
    // (section) Public Constants and Statics
    /////////////////////////////////////////////////////////////////////////////
    public static final CharBuffer emptyCharBuffer = new CharBuffer();

    /////////////////////////////////////////////////////////////////////////////
    // (section) Public Methods
    /////////////////////////////////////////////////////////////////////////////
    public final void append(char ch) {
	// growSizeOne reallocates only when the array is full, and then adds eight slots of slack, so
	// a run of single-char appends does not copy on every call.
	growSizeOne();
	m_chars[m_nLength++] = ch;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(char[] chars, int start, int nLength) {
	// Capacity must be ensured before the copy, because growSize may replace m_chars with a larger
	// array.
	growSize(nLength);
	arraycopy(chars, start, m_chars, m_nLength, nLength);
	m_nLength += nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(CharBuffer src) {
	// Only the valid prefix of src is copied, never its spare capacity.
	append(src.m_chars, 0, src.m_nLength);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(CharToken ch) {
	growSizeOne();
	m_chars[m_nLength++] = ch.m_ch;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(StringParser src, int len) {
	growSize(len);
	// Consumes the copied text from the parser: advancing src.m_nNext by len moves the parser's
	// cursor past exactly what was appended.
	arraycopy(src.m_chars, src.m_nNext, m_chars, m_nLength, len);
	src.m_nNext += len;
	m_nLength += len;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(byte[] chars, int index, int len) {
	growSize(len);

	// Each byte is widened as unsigned through the 0xff mask, so byte -23 (0xE9) becomes char
	// 0x00E9 rather than a negative value; one char is produced per byte.
	for (int i = 0; i < len; i++)
	    m_chars[m_nLength++] = (char)(chars[index++] & 0xff);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(char[] chars) {
	int len = chars.length;
	growSize(len);
	arraycopy(chars, 0, m_chars, m_nLength, len);
	m_nLength += len;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(int i) {
	// Eleven slots cover a sign plus the ten digits of the largest int magnitude, so the digit
	// loop below can write without further capacity checks.
	growSize(11);

	if (i < 0) {
	    i = -i;
	    append('-');
	}

	// Digits are produced least significant first and reversed afterward; for 305 the loop writes
	// '5','0','3' and the reverse yields "305".
	if (i != 0) {
	    int nStart = m_nLength;

	    while (i != 0) {
		m_chars[m_nLength++] = (char)('0' + i % 10);
		i /= 10;
	    }

	    reverse(nStart, m_nLength - nStart);
	}
	else
	    append('0');
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(long l) {
	int ii;
	int i;

	// Values that fit in an int take the shorter int path; otherwise twenty slots are reserved for
	// a sign plus up to nineteen digits.
	if ((ii = (int)l) != l) {
	    growSize(20);

	    if (l < 0) {
		l = -l;
		append('-');
	    }

	    // The magnitude is printed as a high part (l / 10^9) followed by exactly nine low digits;
	    // div is the power of ten used to peel digits off the high part.
	    int div = 100000000;

	    // When l / 10^18 is zero the high part fits in nine digits, and div is lowered to the
	    // highest power of ten not above it to avoid leading zeros; the high part is at least 2
	    // here because l is outside the int range. Example: 12345678901 gives high part 12, div
	    // ends at 10, writing "12".
	    if (0 >= (ii = (int)(l / 1000000000000000000L))) {
		ii = (int)(l / 1000000000);

		while (ii / div == 0) {
		    div /= 10;
		}
	    }
	    else {
		// A nineteen-digit value writes its top digit directly; the next nine digits are then
		// printed with div left at 10^8, so inner zeros are kept.
		m_chars[m_nLength++] = (char)(ii + '0');
		l %= 1000000000000000000L;
		ii = (int)(l / 1000000000);
	    }

	    while (div > 0) {
		m_chars[m_nLength++] = (char)(ii / div + '0');
		ii %= div;
		div /= 10;
	    }

	    // The low nine digits are always zero-padded; for 5000000001 the high part prints "5" and
	    // this part prints "000000001".
	    ii = (int)(l % 1000000000);
	    div = 100000000;

	    while (div > 0) {
		m_chars[m_nLength++] = (char)(ii / div + '0');
		ii %= div;
		div /= 10;
	    }
	}
	else
	    append(ii);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(String str) {
	int len = str.length();
	growSize(len);
	str.getChars(0, len, m_chars, m_nLength);
	m_nLength += len;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(String str, int start, int nLength) {
	growSize(nLength);
	// String.getChars takes an end index, so the end is start + nLength.
	str.getChars(start, start + nLength, m_chars, m_nLength);
	m_nLength += nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(StringToken str, int start, int nLength) {
	growSize(nLength);
	System.arraycopy(str.m_chars, start, m_chars, m_nLength, nLength);
	m_nLength += nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(StringToken str) {
	// The token's whole array is its text, so its array length is used as the length.
	int len = str.m_chars.length;
	growSize(len);
	System.arraycopy(str.m_chars, 0, m_chars, m_nLength, len);
	m_nLength += len;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(boolean b, Group grp) {
	// Appends the group's text for true or for false.
	append(b ? grp.m_stTrue : grp.m_stFalse);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void append(double d, boolean bGrouping, int nDecimalPlaces, Group grp) {
	// The sign is written first so that the digit extractor only ever sees a non-negative value.
	if (d < 0) {
	    append('-');
	    d = -d;
	}

	DoubleToDigits extractor = grp.formatD2D;
	// The extractor is the Group's own shared object; its m_left (digits before the decimal
	// separator) and m_right (digits after it) are read right after this call.
	extractor.doubleToDigits(d, nDecimalPlaces, -1, false, 0);
	BasicLocaleInfo pLCInfo = grp.getBasicLocaleInfo();

	// leading zero
	if (0 == extractor.m_left.m_nLength)
	    append('0');
	else {
	    // The first group gets 1 to 3 digits and the rest come in blocks of three. For 7 digits
	    // "1234567", nRemainder goes 7, 4, 1, giving "1" then ",234" and ",567"; for 6 digits it
	    // stops at 3, giving "123,456".
	    if (bGrouping) {
		// put in #s until remaining # is a multiple of 3
		int nRemainder = extractor.m_left.m_nLength;

		while (nRemainder > 3)
		    nRemainder -= 3;

		append(extractor.m_left.m_chars, 0, nRemainder);

		// add blocks of 3, putting in: thousands separators
		while (nRemainder < extractor.m_left.m_nLength) {
		    // The separator comes from the group's locale info, not a fixed comma.
		    append(pLCInfo.m_ctThousandsSeparator);
		    append(extractor.m_left.m_chars, nRemainder, 3);
		    nRemainder += 3;
		}
	    }
	    else
		append(extractor.m_left);
	}

	// With zero decimal places no separator is written at all; otherwise the separator and
	// fraction digits follow.
	if (0 != nDecimalPlaces) {
	    append(pLCInfo.m_ctDecimalSeparator);

	    append(extractor.m_right);

	    // zero fill to nDecimalPlaces
	    int nZeroes = nDecimalPlaces - extractor.m_right.m_nLength;

	    // Pads when the extractor returned fewer fraction digits than requested; for 2 places and
	    // m_right "5" one '0' is added, giving "5" then "0".
	    while (nZeroes-- > 0)
		append('0');
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void appendBase32Encoded(double d) {
	// The 64 bits are split into thirteen 5-bit groups (65 bits, the top group padded by the
	// unsigned shift), plus one '=', so fourteen slots are reserved.
	growSize(14);// length for bits (65/5) + 1
	long bits = Double.doubleToLongBits(d);
	// Groups are written from position 12 down to 0, so the least significant 5 bits end up last
	// and the text reads most significant first.
	int nBits = 12;

	do {
	    int i = (int)bits & 0x1F;
	    bits >>>= 5;

	    // Values 0..25 map to 'A'..'Z' and 26..31 map to '2'..'7'; 0.0 has all-zero bits and
	    // encodes as "AAAAAAAAAAAAA=".
	    if (i < 26) {
		m_chars[m_nLength + nBits] = (char)('A' + i);
	    }
	    else {
		i -= 26;
		m_chars[m_nLength + nBits] = (char)('2' + i);
	    }
	}
	while (--nBits >= 0);

	// The loop wrote at fixed offsets without moving m_nLength, so the length is advanced by
	// thirteen here before the trailing '=' is added.
	m_nLength += 13;
	m_chars[m_nLength++] = '=';
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void appendFromSelf(int start, int nLength) {
	// growSize may swap in a larger array before the copy; the source range is then read from the
	// new array, which holds the same prefix, so start + nLength must lie within the current
	// length.
	growSize(nLength);
	arraycopy(m_chars, start, m_chars, m_nLength, nLength);
	m_nLength += nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void appendHex(int i) {
	// At least one digit is always written, so 0 appends "0".
	growSizeOne();
	int start = m_nLength;
	m_chars[m_nLength++] = hexChar(i);

	// The unsigned shift makes negative values stop after eight digits; each further nibble is
	// inserted at start, so 0x1F writes 'F' and then inserts '1' to give "1F", and -1 gives
	// "FFFFFFFF".
	while ((i >>>= 4) != 0) {
	    insert(hexChar(i), start);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void appendHex(int i, int nLength) {
	// Fixed width: the slots are reserved first and filled from the right. Nibbles beyond nLength
	// are dropped, and missing ones come out as '0' because the shifted value reaches zero; 0x1F
	// with width 4 gives "001F".
	growSize(nLength);
	int start = m_nLength;
	m_nLength += nLength;

	for (int lim = m_nLength; lim > start;) {
	    m_chars[--lim] = hexChar(i);
	    i >>>= 4;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void appendZeroFill(int i, int c) {
	// Only the sign and the first digit are covered here; the later inserts and repeatChar grow
	// the buffer themselves.
	growSize(2);

	if (i < 0) {
	    i = -i;
	    // The sign is written before start, so the zero padding inserted at start lands after it:
	    // -5 with width 2 gives "-05".
	    m_chars[m_nLength++] = '-';
	}

	int start = m_nLength;
	m_chars[m_nLength++] = (char)('0' + i % 10);
	// c counts how many more digits are needed to reach the minimum width; for 7 with c = 3, one
	// digit is written, c drops to 2, and two '0's are inserted in front, giving "007".
	--c;

	while ((i /= 10) != 0) {
	    insert((char)('0' + i % 10), start);
	    --c;
	}

	if (c > 0)
	    repeatChar('0', start, c);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final char charAt(int i) {
	// Indexes at or past the length return '\0' instead of throwing; a negative index still fails
	// on the array access.
	return i < m_nLength ? m_chars[i] : '\0';
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(String str) {
	// A null string yields an empty buffer; otherwise the capacity is exactly the string's length.
	this(str != null ? str.length() : 0);
	init(str);
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(CharBuffer sb) {
	this(sb.m_nLength);
	copy(sb);
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(byte[] src, int len) {
	// The bytes are widened as unsigned, one char per byte.
	this(len);
	init(src, 0, len);
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(StringToken str) {
	this(str.m_chars.length);
	init(str.m_chars, 0, str.m_chars.length);
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(byte[] src, int start, int len) {
	this(len);
	init(src, start, len);
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(char[] src, int start, int len) {
	this(len);
	init(src, start, len);
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer() {
	this(0);
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(int size) {
	// Sets capacity only; the length starts at zero, and a size of 0 means the first append must
	// allocate.
	m_chars = new char[size];
    }

    /////////////////////////////////////////////////////////////////////////////
    public CharBuffer(char ch) {
	this(1);
	// The length is set by hand because the size constructor leaves it at zero.
	m_chars[0] = ch;
	m_nLength = 1;
    }

    /////////////////////////////////////////////////////////////////////////////
    protected CharBuffer(CharBuffer src, CopyInfo ci) {
	super(src, ci);
    }

    /////////////////////////////////////////////////////////////////////////////
    // (section) Attributes
    /////////////////////////////////////////////////////////////////////////////
    public Mutable newInstance(CopyInfo ci) {
	// Builds the new instance through the protected copy constructor, passing the same CopyInfo.
	return new CharBuffer(this, ci);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void clean() {
	// An in-place filter that keeps only the chars isPrint accepts; j never passes i, so a write
	// never overwrites a char that has not been read yet.
	int j = 0;

	for (int i = 0; i < m_nLength; ++i) {
	    if (isPrint(m_chars[i])) {
		m_chars[j++] = m_chars[i];
	    }
	}

	m_nLength = j;
    }

    /////////////////////////////////////////////////////////////////////////////
    public void clear() {
	// Only the length is reset; the array and its capacity are kept for reuse.
	m_nLength = 0;
    }

    /////////////////////////////////////////////////////////////////////////////
    public void clearAndRealloc(int size) {
	// Unlike clear, this drops the old array, for example to release a large buffer or to preset a
	// capacity.
	m_chars = new char[size];
	m_nLength = 0;
    }

    /////////////////////////////////////////////////////////////////////////////
    public int compare(Const c2, CollateInfo coll) {
	// c2 must be a CharBuffer, or the casts throw ClassCastException.
	int result;
	// See if the CollateInfo is null
	// and if it is, then basically just do a straight compare.
	if (null == coll) {
	    result = compare((CharBuffer)c2);
	}
	else {
	    result = compare(coll.m_group, (CharBuffer)c2, coll.m_bIgnoreCase);
	}
	return result;
    }

    /////////////////////////////////////////////////////////////////////////////
    public int compare(CharBuffer sb) {
	// Passes true for the ignore-case flag, so this plain compare is case-insensitive.
	return Locale.getDefaultStringComparator().compare(m_chars, m_nLength, sb.m_chars, sb.m_nLength, true);
    }

    /////////////////////////////////////////////////////////////////////////////
    public int compare(Group grp, CharBuffer sb) {
	// A null group falls back to the default comparator.
	StringComparator comp = (null == grp) ? Locale.getDefaultStringComparator() : grp.getStringComparator();
	return comp.compare(m_chars, m_nLength, sb.m_chars, sb.m_nLength, true);
    }

    /////////////////////////////////////////////////////////////////////////////
    public int compare(CharBuffer sb, boolean bIgnoreCase) {
	return Locale.getDefaultStringComparator().compare(m_chars, m_nLength, sb.m_chars, sb.m_nLength, bIgnoreCase);
    }

    /////////////////////////////////////////////////////////////////////////////
    public int compare(Group grp, CharBuffer sb, boolean bIgnoreCase) {
	StringComparator comp = (null == grp) ? Locale.getDefaultStringComparator() : grp.getStringComparator();
	return comp.compare(m_chars, m_nLength, sb.m_chars, sb.m_nLength, bIgnoreCase);
    }

    /////////////////////////////////////////////////////////////////////////////
    public int compare(Group grp, StringToken sb, boolean bIgnoreCase) {
	StringComparator comp = (null == grp) ? Locale.getDefaultStringComparator() : grp.getStringComparator();
	return comp.compare(m_chars, m_nLength, sb.m_chars, sb.m_chars.length, bIgnoreCase);
    }

    /////////////////////////////////////////////////////////////////////////////
    public int multiPassCompare(int numPasses, Group grp, CharBuffer sb, boolean bIgnoreCase) {
	StringComparator comp = (null == grp) ? Locale.getDefaultStringComparator() : grp.getStringComparator();
	return comp.multiPassCompare(numPasses, m_chars, m_nLength, sb.m_chars, sb.m_nLength, bIgnoreCase);
    }

    /////////////////////////////////////////////////////////////////////////////
    public void convertDigits(int start, char one) {
	// The offset is one minus '0', so each ASCII digit d becomes one + d and '0' maps to one
	// itself; chars that are not digits and chars before start are left unchanged.
	int offset = one - '0';

	while (start < m_nLength) {
	    char ch = m_chars[start];

	    if (ch <= '9' && ch >= '0') {
		m_chars[start] += offset;
	    }

	    ++start;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public void copy(Const src, CopyInfo ci) {
	CharBuffer srcSb = (CharBuffer)src;
	// The whole array is cloned, spare capacity included, and the superclass copy runs afterward.
	m_chars = Helpers.clone(srcSb.m_chars);
	m_nLength = srcSb.m_nLength;
	super.copy(src, ci);
    }

    /////////////////////////////////////////////////////////////////////////////
    public void copy(CharBuffer sb) {
	int newLen = sb.m_nLength;
	// makeSize sets the length and reallocates only if the array is too small; the copy then
	// overwrites the needed prefix.
	makeSize(newLen);

	if (newLen != 0) {
	    arraycopy(sb.m_chars, 0, m_chars, 0, newLen);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public void cut(CharBuffer src, int nSrcPos, int nDestPos, int nLength) {
	// The text is inserted into this buffer before it is deleted from src, so the copy reads src
	// while it is still intact.
	insert(src.m_chars, nSrcPos, nDestPos, nLength);
	src.delete(nSrcPos, nLength);
    }

    /////////////////////////////////////////////////////////////////////////////
    public void delete(int start, int nLength) {
	// The tail is shifted left only when something follows the deleted range. No clamping is done,
	// so start + nLength must not exceed the length.
	if (m_nLength > start + nLength) {
	    arraycopy(m_chars, start + nLength, m_chars, start, m_nLength - start - nLength);
	}

	m_nLength -= nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public void deleteLastChar() {
	// Nothing checks for emptiness, so the caller must make sure the buffer has at least one char.
	--m_nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public boolean equals(CharBuffer sb) {
	// Only the valid prefixes are compared, so buffers with different capacities but the same text
	// are equal.
	if (null == sb || m_nLength != sb.m_nLength) {
	    return false;
	}

	for (int i = 0; i < m_nLength; ++i) {
	    if (m_chars[i] != sb.m_chars[i]) {
		return false;
	    }
	}

	return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    public boolean equals(Object o) {
	// The Class object is looked up once and cached in charBufferClass. If o is not exactly a
	// CharBuffer (a subclass or another type), the answer comes from o's own equals with this as
	// argument. A null o throws NullPointerException.
	if (o.getClass() != (null == charBufferClass ? charBufferClass = classForName("com.f1j.util.CharBuffer") : charBufferClass)) {
	    return o.equals(this);
	}

	return equals((CharBuffer)o);
    }

    /////////////////////////////////////////////////////////////////////////////
    public boolean equals(String s) {
	if (m_nLength != s.length()) {
	    return false;
	}

	for (int i = 0; i < m_nLength; ++i) {
	    if (m_chars[i] != s.charAt(i)) {
		return false;
	    }
	}

	return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    public boolean equalsIgnoreCase(CharBuffer sb) {
	// Each char is upper-cased with Character.toUpperCase, with no locale, before comparing.
	if (m_nLength != sb.m_nLength) {
	    return false;
	}

	for (int i = 0; i < m_nLength; ++i) {
	    if (Character.toUpperCase(m_chars[i]) != Character.toUpperCase(sb.m_chars[i])) {
		return false;
	    }
	}

	return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    public boolean equalsIgnoreCase(String s) {
	if (m_nLength != s.length()) {
	    return false;
	}

	for (int i = 0; i < m_nLength; ++i) {
	    if (Character.toUpperCase(m_chars[i]) != Character.toUpperCase(s.charAt(i))) {
		return false;
	    }
	}

	return true;
    }

    /////////////////////////////////////////////////////////////////////////////
    public int find(int start, CharBuffer str) {
	// A naive scan that tries every start position. An empty pattern matches at start when start
	// is at most the length, and -1 means no match.
	int len = str.getLength();
	int i;

	while (start + len <= getLength()) {
	    for (i = 0; i < len; i++) {
		if (m_chars[start + i] != str.m_chars[i])
		    break;
	    }

	    if (i == len) {
		return start;
	    }

	    start++;
	}

	return -1;
    }

    /////////////////////////////////////////////////////////////////////////////
    public int findChar(int start, char ch) {
	for (; start < m_nLength; ++start) {
	    if (m_chars[start] == ch) {
		return start;
	    }
	}

	return -1;
    }

    /////////////////////////////////////////////////////////////////////////////
    public int findCRLF(int start) {
	while (start < m_nLength) {
	    char ch = m_chars[start];

	    // The cheap ch <= '\r' test rejects most chars before the two equality checks.
	    if ((ch <= '\r') && ((ch == '\r') || (ch == '\n'))) {
		return start;
	    }

	    ++start;
	}

	return -1;
    }

    /////////////////////////////////////////////////////////////////////////////
    public void removeCRLFs() {
	int n = 0;

	// Each CR or LF is deleted by itself. The search resumes at n, because deleting shifts the
	// next char into n.
	while ((n = findCRLF(n)) != -1) {
	    delete(n, 1);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public int skipCRLF(int i) {
	// Expects i at a line break and returns the index just past it, treating CR LF as one break:
	// in "a\r\nb" with i = 1 it returns 3, and any other char at i gives i + 1.
	if (m_chars[i] == '\r' && i + 1 < m_nLength && m_chars[i + 1] == '\n')
	    i++;

	return i + 1;
    }

    /////////////////////////////////////////////////////////////////////////////
    public int findWildcard(WeightTable weightTable, int idxStart, CharBuffer sbWildcard, int start2, boolean bIgnoreCase, boolean bIgnoreAccent, int[] matchLength) {

	// Searches this buffer from idxStart for the pattern in sbWildcard from start2. Pattern chars
	// are classed by their parse weight: question matches one char, asterisk matches a run, tilde
	// makes the next char literal, and other chars are matched by compare weight under a mask
	// chosen by the case and accent flags. Returns the start of the match or -1; matchLength[0] is
	// set to i - result, which on success is the matched span.
	int matchmask = WeightTable.getCompareMask(bIgnoreCase, bIgnoreAccent);
	int result = -1;
	int i = idxStart;
	int lim = getLength();
	int j = start2;
	int jlim = sbWildcard.getLength();

	// ideally, this would be a backtracking automaton
	for (;;) {
	    // The whole pattern is used up, so the current attempt starting at idxStart has matched.
	    if (j >= jlim) {
		result = idxStart;

		break;
	    }

	    // '?' wildcard
	    if (weightTable.getParseWeight(sbWildcard.m_chars[j]) == kWeightQuestion) {
		// A question mark at the end of the source breaks out through the final break, leaving
		// result at -1.
		if (i < lim) {
		    i++;
		    j++;

		    continue;
		}
	    }
	    // '*' wildcard
	    else if (weightTable.getParseWeight(sbWildcard.m_chars[j]) == kWeightAsterisk) {
		// skip! (handles too many wildcards)
		if (j >= jlim - 1) {
		    // An asterisk that ends the pattern matches whatever remains, but i is not advanced,
		    // so matchLength then covers only the chars matched before the asterisk.
		    result = idxStart;

		    break;
		}

		// we have an asterisk at j but no match at i,
		// look recursively
		int restStart = findWildcard(weightTable, i, sbWildcard, j + 1, bIgnoreCase, bIgnoreAccent, matchLength);

		if (restStart >= 0) {
		    result = idxStart;

		    // match asterisk, assume longest match is best
		    if (matchLength != null) {
			i = restStart + matchLength[0];
		    }

		    break;
		}

		// not a match, try again
		if (i < lim) {
		    // The rest of the pattern failed, so the whole attempt restarts one position later
		    // with the pattern rewound to start2.
		    i = ++idxStart;
		    j = start2;

		    continue;
		}

		// fall through
	    }
	    else {
		// '~' escape
		if (weightTable.getParseWeight(sbWildcard.m_chars[j]) == kWeightTilde) {
		    // skip tilda
		    if (j < jlim - 1) {
			// After a tilde the next pattern char is compared as a literal, even if it is a
			// wildcard. A tilde at the end of the pattern ends the search with no match.
			j++;
		    }
		    else {
			break;
		    }
		}

		if (i < lim) {
		    if ((weightTable.getCompareWeight(sbWildcard.m_chars[j]
		    ) & matchmask) == (weightTable.getCompareWeight(m_chars[i]
		    ) & matchmask)) {
			++i;
			++j;

			continue;
		    }
		    // go to next try
		    else {
			// try at next location in source
			i = ++idxStart;
			j = start2;

			continue;
		    }
		}
		// source too short
		else {
		    break;
		}
	    }

	    break;
	}

	if (matchLength != null) {
	    matchLength[0] = i - result;
	}

	return result;
    }

    /////////////////////////////////////////////////////////////////////////////
    public void getBytes(byte[] chars) {
	// Each char is truncated to its low 8 bits, and the target array must hold at least the
	// buffer's length.
	for (int i = 0; i < m_nLength; i++)
	    chars[i] = (byte)m_chars[i];
    }

    /////////////////////////////////////////////////////////////////////////////
    public char[] getChars() {
	// Returns an exact-length copy without the spare capacity.
	char[] chars = new char[m_nLength];
	arraycopy(m_chars, 0, chars, 0, m_nLength);
	return chars;
    }

    /////////////////////////////////////////////////////////////////////////////
    public char getLastChar() {
	// Returns '\0' when empty, which trimRight relies on to stop.
	return (m_nLength > 0) ? m_chars[m_nLength - 1] : '\0';
    }

    /////////////////////////////////////////////////////////////////////////////
    public final int getLength() {
	return m_nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void fastGrowSize(int nIncrease) {
	// growSize treats its argument as an increase over the length. With length 1000, a full array
	// and nIncrease 10, nMinIncrease is 1756 and the new array holds 2756 chars.
	int nNewSize = nIncrease + m_nLength;

	if (nNewSize > m_chars.length) {
	    // IMPORTANT: growSize() checks the boundaries again!
	    final int nMinIncrease = m_nLength + m_nLength / 2 + 256;
	    growSize(nNewSize > nMinIncrease ? nNewSize : nMinIncrease);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void growSize(int nIncrease) {
	// Grows to exactly the requested size with no slack, copying only the valid prefix, so
	// repeated small growSize calls copy each time.
	if (nIncrease + m_nLength > m_chars.length) {
	    char[] newChars = new char[nIncrease + m_nLength];

	    if (m_nLength > 0) {
		arraycopy(m_chars, 0, newChars, 0, m_nLength);
	    }

	    m_chars = newChars;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public int hashCode() {
	// Calculate a checksum
	int nCheck = 0;

	// A nibble-wise table checksum over each char's high byte and then its low byte; only valid
	// chars are read, so buffers equal under equals(CharBuffer) hash alike.
	for (int i = 0; i < m_nLength; i++) {
	    char ch = m_chars[i];
	    int d = (ch >> 8) & 0xff;

	    for (int j = 0; j < 2; j++) {
		nCheck = (nCheck >> 4 & 0xfff) ^ s_CRCTable[nCheck & 0xf] ^ s_CRCTable[d & 0xf];
		// Java's & binds tighter than ^, so this line groups the same way as the line above.
		nCheck = nCheck >> 4 & 0xfff ^ s_CRCTable[nCheck & 0xf] ^ s_CRCTable[d >> 4 & 0xf];
		d = ch & 0xff;
	    }
	}

	// The length is placed in the upper 16 bits of the result.
	return (nCheck | (m_nLength << 16));
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void init(String str, int start, int len) {
	// makeSize sets the length, and the old content is replaced rather than extended.
	makeSize(len);

	if (len != 0) {
	    str.getChars(start, start + len, m_chars, 0);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void init(byte[] chars, int len) {
	init(chars, 0, len);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void init(byte[] chars, int start, int len) {
	// Resetting the length lets the byte append path write from index 0 with unsigned widening.
	m_nLength = 0;
	append(chars, start, len);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void init(char c) {
	makeSize(1);
	m_chars[0] = c;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void init(char[] chars, int start, int len) {
	makeSize(len);

	if (len != 0) {
	    arraycopy(chars, start, m_chars, 0, len);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void init(CharBuffer sb) {
	init(sb.m_chars, 0, sb.m_nLength);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void init(StringToken str) {
	init(str.m_chars, 0, str.m_chars.length);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final CharBuffer init(String str) {
	// A null string yields an empty buffer; the buffer is returned so calls can be chained.
	int len = str != null ? str.length() : 0;
	makeSize(len);

	if (len != 0) {
	    str.getChars(0, len, m_chars, 0);
	}

	return this;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void insert(char ch, int start, int nLength) {
	// start must not exceed the length; at the length this acts as an append.
	growSize(nLength);

	if (start < m_nLength) {
	    arraycopy(m_chars, start, m_chars, start + nLength, m_nLength - start);
	}

	int limit = start + nLength;

	while (start < limit) {
	    m_chars[start] = ch;
	    ++start;
	    ++m_nLength;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void insert(char ch, int start) {
	growSizeOne();

	if (start < m_nLength) {
	    arraycopy(m_chars, start, m_chars, start + 1, m_nLength - start);
	}

	m_chars[start] = ch;
	++m_nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void insert(String str, int start) {
	int len = str.length();
	growSize(len);

	if (start < m_nLength) {
	    arraycopy(m_chars, start, m_chars, start + len, m_nLength - start);
	}

	str.getChars(0, len, m_chars, start);

	m_nLength += len;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void insert(char[] srcChars, int nStart, int nPos, int nLength) {
	growSize(nLength);

	// The tail is moved out of the way before the source chars are copied into the gap.
	if (nPos < m_nLength) {
	    arraycopy(m_chars, nPos, m_chars, nPos + nLength, m_nLength - nPos);
	}

	// now replace elements of the new buffer
	arraycopy(srcChars, nStart, m_chars, nPos, nLength);
	m_nLength += nLength;
    }

    /////////////////////////////////////////////////////////////////////////////
    public boolean isEmpty() {
	return length() == 0;
    }

    /////////////////////////////////////////////////////////////////////////////
    public static boolean isPrint(char ch) {
	// Accepts tab through carriage return, printable ASCII and 0xA0 to 0xFFFD; other control
	// chars, DEL, 0x80 to 0x9F and 0xFFFE/0xFFFF are rejected.
	return (ch >= 0x09 && ch <= 0x0D) || (ch >= 0x20 && ch <= 0x7E) || (ch >= 0xA0 && ch <= 0xFFFD);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void left(int length) {
	// Keeps the first length chars; a larger value leaves the buffer unchanged.
	if (length < m_nLength) {
	    m_nLength = length;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final int length() {
	return getLength();
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void makeSize(int nSize) {
	// When the array is replaced the new one is zero-filled and the old text is lost, so callers
	// must overwrite all nSize chars.
	m_nLength = nSize;

	if (nSize > m_chars.length) {
	    m_chars = new char[nSize];
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void mid(int start, int length) {
	// start and length are clamped to the buffer and the slice is moved to the front: "abcdef"
	// with mid(2, 10) becomes "cdef".
	if (start > m_nLength) {
	    start = m_nLength;
	}

	if (start + length > m_nLength) {
	    length = m_nLength - start;
	}

	if (length > 0) {
	    arraycopy(m_chars, start, m_chars, 0, length);
	}

	m_nLength = length;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void proper() {
	// Upper-cases every char that follows a non-letter and lower-cases every char that follows a
	// letter, so "hELLO o'neil" becomes "Hello O'Neil".
	boolean bLastCharIsAlpha = false;

	for (int i = 0; i < m_nLength; ++i) {
	    if (bLastCharIsAlpha) {
		m_chars[i] = Character.toLowerCase(m_chars[i]);
	    }
	    else {
		m_chars[i] = Character.toUpperCase(m_chars[i]);
	    }

	    bLastCharIsAlpha = Character.isLetter(m_chars[i]);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void repeatChar(char ch, int nLength) {
	growSize(nLength);

	while (nLength-- > 0) {
	    m_chars[m_nLength++] = ch;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void repeatChar(char ch, int start, int nLength) {
	// Inserts nLength copies at start, shifting the tail right; appendZeroFill uses this for its
	// leading zeros.
	growSize(nLength);

	if (start < m_nLength) {
	    arraycopy(m_chars, start, m_chars, start + nLength, m_nLength - start);
	}

	m_nLength += nLength;

	while (nLength-- > 0) {
	    m_chars[start++] = ch;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void repeatChar(CharToken ch, int nLength) {
	growSize(nLength);

	while (nLength-- > 0) {
	    m_chars[m_nLength++] = ch.m_ch;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void repeatChar(CharToken ch, int start, int nLength) {
	growSize(nLength);

	if (start < m_nLength) {
	    arraycopy(m_chars, start, m_chars, start + nLength, m_nLength - start);
	}

	m_nLength += nLength;

	while (nLength-- > 0) {
	    m_chars[start++] = ch.m_ch;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void replace(char[] chars, int nCharsStart, int nCharsLength, int nStart, int nLength) {
	// Apply the change
	int nReplLen = nCharsLength - nLength;

	if (nReplLen != 0) {
	    // Make room for new value
	    growSize(nReplLen);

	    // move old bits
	    arraycopy(m_chars, nStart + nLength, m_chars, nStart + nCharsLength, m_nLength - (nStart + nLength));

	    m_nLength += nReplLen;
	}

	// now replace elements of the new buffer
	arraycopy(chars, nCharsStart, m_chars, nStart, nCharsLength);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void replace(int start, int nLength, CharBuffer sb) {
	// The range is clamped to the buffer, so a range past the end only replaces what exists.
	if (start > m_nLength) {
	    start = m_nLength;
	}

	if (start + nLength > m_nLength) {
	    nLength = m_nLength - start;
	}

	replace(sb.m_chars, 0, sb.getLength(), start, nLength);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void reverse(int start, int nLength) {
	int i = start + nLength;

	// i starts one past the end and is decremented first; the swaps move inward until the two
	// indexes meet.
	while (--i > start) {
	    char ch = m_chars[start];
	    m_chars[start] = m_chars[i];
	    m_chars[i] = ch;
	    ++start;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void right(int length) {
	// Keeps the last length chars by moving them to the front.
	if (length < m_nLength) {
	    arraycopy(m_chars, m_nLength - length, m_chars, 0, length);
	    m_nLength = length;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final int substitute(CharBuffer f, CharBuffer r, int nOccur) {
	// With nOccur 0 every non-overlapping match is replaced and the count returned; with nOccur k
	// only the k-th match is replaced, returning 0 or 1. Example: "a-b-c", "-" to "+", nOccur 2
	// skips index 1 and replaces index 3, giving "a-b+c".
	int count = 0;
	int start = 0;

	while (true) {
	    int s = find(start, f);

	    if (s < 0) {
		break;
	    }

	    if (nOccur > 1) {
		--nOccur;
		start = s + f.getLength();

		continue;
	    }

	    replace(s, f.getLength(), r);
	    ++count;

	    if (nOccur != 0) {
		break;
	    }

	    // The search resumes after the inserted text, so a replacement that contains f is not
	    // matched again.
	    start = s + r.getLength();
	}

	return count;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final CharBuffer substring(int start) {
	return substring(start, length());
    }

    /////////////////////////////////////////////////////////////////////////////
    public final CharBuffer substring(int start, int stop) {
	CharBuffer result = new CharBuffer();

	// The range is half-open; an invalid or empty range returns an empty buffer instead of
	// throwing.
	if (start >= 0 && stop <= length() && start < stop) {
	    result.init(m_chars, start, (stop - start));
	}

	return result;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void swap(CharBuffer that) {
	// Swap the internal storage.
	char[] a = m_chars;
	// Exchanges arrays and lengths without copying any chars.
	int b = m_nLength;

	m_chars = that.m_chars;
	m_nLength = that.m_nLength;
	that.m_chars = a;
	that.m_nLength = b;
    }

    /////////////////////////////////////////////////////////////////////////////
    public char[] toCharArray() {
	char[] chars = new char[m_nLength];
	System.arraycopy(m_chars, 0, chars, 0, m_nLength);

	return chars;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void toLowerCase() {
	for (int i = 0; i < m_nLength; ++i) {
	    m_chars[i] = Character.toLowerCase(m_chars[i]);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public String toString() {
	return new String(m_chars, 0, m_nLength);
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void toUpperCase() {
	for (int i = 0; i < m_nLength; ++i) {
	    m_chars[i] = Character.toUpperCase(m_chars[i]);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void trim() {
	// Drops leading spaces and collapses each run of ASCII or ideographic (U+3000) spaces into the
	// first char of the run, so "  a   b  " becomes "a b"; tabs are not treated as spaces.
	int i = 0;
	int j = 0;
	boolean bLastSpace = true;

	while (i < m_nLength) {
	    m_chars[j] = m_chars[i++];

	    if (m_chars[j] == ' ' || (m_chars[j] == '\u3000')) {
		if (bLastSpace == false) {
		    ++j;
		    bLastSpace = true;
		}
	    }
	    else {
		++j;
		bLastSpace = false;
	    }
	}

	// A single trailing space may survive the loop; it is removed here, and j > 0 keeps an
	// all-space buffer at length 0.
	if (bLastSpace && (j > 0)) {
	    --j;
	}

	m_nLength = j;
    }

    /////////////////////////////////////////////////////////////////////////////
    // remove trailing whitespace
    public final CharBuffer trimRight() {

	// Stops when empty because getLastChar then returns '\0', which Character.isWhitespace
	// rejects.
	while (Character.isWhitespace(getLastChar())) {
	    deleteLastChar();
	}

	return this;
    }

    /////////////////////////////////////////////////////////////////////////////
    public final boolean usesHiByte() {
	// Any char above 0xFF makes this true, which is exactly the case where getBytes would lose
	// data.
	for (int i = 0; i < m_nLength; i++)
	    if ((m_chars[i] & 0xff00) != 0)
		return true;
	return false;
    }

    /////////////////////////////////////////////////////////////////////////////
    // (section) Private Methods
    /////////////////////////////////////////////////////////////////////////////
    private final void append(int i, int c) {
	// Writes digits least significant first and then pads with '0', with no capacity check; 42
	// with c = 4 writes "2400", so callers must reserve room and reverse the result.
	while (i != 0) {
	    m_chars[m_nLength++] = (char)('0' + i % 10);
	    --c;
	    i /= 10;
	}

	while (c > 0) {
	    m_chars[m_nLength++] = '0';
	    --c;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    private final static char hexChar(int i) {
	// Only the low nibble is used, so hexChar always returns '0'..'9' or
	// 'A'..'F'.
	i &= 15;

	if (i < 0)
	    i = -i;

	if (i < 10)
	    return (char)('0' + i);
	else
	    return (char)('A' + (i - 10));
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void concat3dPart(WeightTable weightTable, String str, boolean bEscape) {
	// Copies str, doubling each char whose parse weight is the quote weight so that it survives a
	// later quoted parse.
	for (int i = 0, n = str.length(); i < n; i++) {
	    char ch = str.charAt(i);
	    append(ch);

	    // double the quote character
	    if (weightTable.getParseWeight(ch) == kWeightQuote) {
		append(ch);
	    }
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public final void concat3dPart(WeightTable weightTable, CharBuffer str, boolean bEscape) {
	for (int i = 0, n = str.m_nLength; i < n; i++) {
	    char ch = str.charAt(i);
	    append(ch);

	    // double the quote character
	    if (weightTable.getParseWeight(ch) == kWeightQuote) {
		append(ch);
	    }
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public void allocBits(int nBits) {
	// Each char holds 16 bits, so the count rounds up: 17 bits need 2 chars. The length stays 0,
	// so the bits are not counted as text.
	int nWords = (nBits + 16 - 1) / 16;
	m_nLength = 0;
	growSize(nWords);

	// Explicit zeroing is needed because growSize may keep an existing array with stale content.
	for (int i = 0; i < nWords; i++) {
	    m_chars[i] = 0;
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public void setBit(int i, boolean bValue) {
	if (bValue) {
	    // Bit i lives in char i / 16 at position i % 16; bit 35 is bit 3 of char 2. No bounds
	    // check is made against allocBits.
	    m_chars[i / 16] |= 1 << (i % 16);
	}
	else {
	    m_chars[i / 16] &= ~(1 << (i % 16));
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    public boolean getBit(int i) {
	return (m_chars[i / 16] & (1 << (i % 16))) != 0;
    }

    /////////////////////////////////////////////////////////////////////////////
    // (section) Member Variables
    /////////////////////////////////////////////////////////////////////////////
    public char[] m_chars;
    /**
     * m_chars holds the text in its first m_nLength slots, and everything past that is spare
     * capacity.
     */
    public int m_nLength;

    /////////////////////////////////////////////////////////////////////////////
    // (section) private buffer manipulation methods
    /////////////////////////////////////////////////////////////////////////////
    private final void growSizeOne() {
	// growSize adds to the current length, so a full buffer grows to length + 8.
	if (m_nLength >= m_chars.length) {
	    growSize(8);
	}
    }

    /////////////////////////////////////////////////////////////////////////////
    // (section) CRC Table for computing character buffer CRC
    /////////////////////////////////////////////////////////////////////////////
    protected static int[] s_CRCTable = new int[]{0x0000, 0xcc01, 0xd801, 0x1400, 0xf001, 0x3c00, 0x2800, 0xe401, 0xa001, 0x6c00, 0x7800, 0xb401, 0x5000, 0x9c01, 0x8801, 0x4400,};

    // class literals
    static Class charBufferClass;

    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException cnfe) {
	    // The checked ClassNotFoundException is turned into an Error, so callers such as
	    // equals(Object) need no throws clause.
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }
}
