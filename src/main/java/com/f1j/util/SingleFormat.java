/*
 * Holds one compiled section of a display format: parse turns the section's text into a compact
 * stream of code chars with operands in the inherited CharBuffer, and records the section's type,
 * condition, color, scale, fixed denominator and per-group digit counts in fields. unparse and
 * format both walk that stream from its start through a parser taken from the Group and released
 * when they finish, so they must read each code's operands in the order parse appended them.
 * format draws digits and date fields from scratch objects held by the Group, overwriting them on
 * each call, while meetsCriteria tests a value against the bracketed condition.
 * setPrecisionAsDisplayed and getNumDecimalPlaces derive rounding and decimal counts from the
 * parsed digit counts and scale.
 */
package com.f1j.util;

import java.io.Serializable;

/**
 * Extends CharBuffer, so the compiled code stream lives in the inherited m_chars and m_nLength and
 * is cleared, copied and compared by the superclass calls below, while the fields declared at the
 * end hold what parse learns about the section as a whole.
 */
public class SingleFormat extends CharBuffer implements ParseConstants, Serializable
{

    // Simple initialization
    SingleFormat()
    {
        // The three Digits objects must exist before clear() runs, because clear() calls clear()
        // on each of them; index 0 is the integer part, 1 the fraction or numerator, 2 the
        // exponent or denominator.
        m_digits = new Digits[kNrDigitsObjects];
        int i;
        for (i = 0; i < kNrDigitsObjects; ++i)
            m_digits[i] = new Digits();
        // Puts the new object in the same empty state parse starts from: no type, no operator, no
        // color, zero scale and no fixed denominator.
        clear();
    }

    /**
     Creates new empty object of this class
     @return empty object of this class
     */
    public Mutable newInstance(CopyInfo ghost)
    {
        // The ghost argument is not used; the result is a fresh, cleared format with its own
        // Digits objects.
        return new SingleFormat();
    }

    /**
     Performs copy of object given as parameter into current object
     @param other Const object to copy from
     */
    public void copy(Const other, CopyInfo ghost)
    {
        // The cast throws ClassCastException when other is not a SingleFormat.
        copy((SingleFormat)other);
    }

    void copy(SingleFormat source)
    {
        // Clearing first resets the inherited buffer and every flag, so nothing from the previous
        // contents can survive alongside what the copy writes below.
        clear();
        m_eType = source.m_eType;
        m_eOperator = source.m_eOperator;
        m_nOperand = source.m_nOperand;
        m_bCommas = source.m_bCommas;
        m_bFill = source.m_bFill;
        m_bParens = source.m_bParens;
        m_bIsColor = source.m_bIsColor;
        m_bIsDate = source.m_bIsDate;
        m_bIsTime = source.m_bIsTime;
        m_bUserOperator = source.m_bUserOperator;
        m_eColor = source.m_eColor;
        m_nColor = source.m_nColor;
        m_nScale = source.m_nScale;
        m_nDenominator = source.m_nDenominator;
        // Digits are copied element by element into this object's own Digits instances rather than
        // taking the source's array, so later edits to either object stay separate.
        for (int i = 0; i < kNrDigitsObjects; ++i)
            m_digits[i].copy(source.m_digits[i]);
        // The inherited code stream is copied last, after the section-level fields.
        super.copy(source);
    }

    boolean equals(SingleFormat rhs)
    {
        // Two formats are equal only when every section-level field and the inherited code stream
        // match; the double operand is compared with ==.
        boolean equals = m_eType == rhs.m_eType &&
            m_eOperator == rhs.m_eOperator &&
            m_nOperand == rhs.m_nOperand &&
            m_bCommas == rhs.m_bCommas &&
            m_bFill == rhs.m_bFill &&
            m_bParens == rhs.m_bParens &&
            m_bIsColor == rhs.m_bIsColor &&
            m_bIsDate == rhs.m_bIsDate &&
            m_bIsTime == rhs.m_bIsTime &&
            m_bUserOperator == rhs.m_bUserOperator &&
            m_eColor == rhs.m_eColor &&
            m_nColor == rhs.m_nColor &&
            m_nScale == rhs.m_nScale &&
            m_nDenominator == rhs.m_nDenominator &&
            super.equals(rhs);
        // The loop keeps going after a mismatch, which does not change the result; all three digit
        // groups must match as well.
        for (int i = 0; i < kNrDigitsObjects; ++i)
            if (!m_digits[i].equals(rhs.m_digits[i]))
                equals = false;
        return equals;
    }

    public void clear()
    {
        // super.clear() empties the code stream; the values below are the defaults parse relies
        // on, e.g. eNoType lets the first deciding symbol pick the type and eNoOp lets one
        // bracketed condition be accepted.
        super.clear();
        m_eType = eNoType;
        m_eOperator = eNoOp;
        m_nOperand = 0;
        m_bCommas = false;
        m_bFill = false;
        m_bParens = false;
        m_bIsColor = false;
        m_bIsDate = false;
        m_bIsTime = false;
        m_bUserOperator = false;
        m_eColor = eNoColor;
        m_nColor = 0;
        m_nScale = 0;
        m_nDenominator = 0;
        // Each group's counts and flags are reset in place; the array and its objects are kept.
        for (int i = 0; i < kNrDigitsObjects; ++i)
            m_digits[i].clear();
    }

    /**
     * Compiles the section that begins at parser.m_nNext into this object's code stream and
     * returns true on success. Each symbol becomes one code char followed by its operands, which
     * unparse and format read back in the same order. On success the parser is left on the section
     * separator or at the end of input; on failure the fields hold whatever the last pass built.
     */
    boolean parse(Group group, StringParser parser, BasicLocaleInfo localeInfo)
    {
        // Symbol tokens (brackets, placeholders, date letters, colors, operators) come from the
        // group and locale, so the same text can compile differently under another locale.
        FormatSymbols formatSymbols = FormatSymbols.getFormatSymbols(group, localeInfo);
        WeightTableBase weightTable = parser.m_wt;
        // Saved so that each pass can rewind to the same place.
        int nSectionStart = parser.m_nNext;
        boolean bSuccess = false;
        // pass 0 reads ambiguous symbols as date/time first, pass 1 as number first
        for (int pass = 0; pass < 2 && !bSuccess; ++pass)
        {
            boolean bFractionSpace = false; // a '?' was seen in a fraction
            // Each pass rewinds to the section start, so the second pass reads exactly the text
            // the first one did.
            parser.m_nNext = nSectionStart;
            int nHourFlag = 0;              // 1 once an AM/PM marker was seen
            int nHourFlagPos = -1;          // position of the last hour's 12-hour flag
            int nDigitsGroup = 0;           // 0 integer, 1 fraction, 2 exponent/denominator
            // Discards the code stream, type, flags and digit counts from a failed first pass;
            // only the successful pass's output is kept.
            clear();
            section:
            for (;;)
            {
                // The General keyword is matched as a whole string before any single-char token;
                // it is accepted only while no type has been set.
                if (parser.clipString(formatSymbols.m_stGeneral))
                {
                    if (m_eType == eNoType)
                    {
                        m_eType = eGeneralType;
                        append((char)eGeneral);
                        continue;
                    }
                    // A second General, or General after other symbols have already set a type,
                    // leaves the section loop without success.
                    break;
                }

                // Consumes one char and returns its parse weight; every comparison below is by
                // weight, not by raw char.
                short nWeight = parser.getNextWeight();
                // The end of input or the section separator goes straight to the end-of-section
                // check; any other char is tried as a token.
                if (nWeight != kWeightEnd && nWeight != formatSymbols.m_ctSeparator.m_nWeight)
                {
                    // Pass 0 runs tries 0 and 1 (date/time reading, then number reading); pass 1
                    // runs tries 1 and 2 (number reading, then date/time reading). Branches valid
                    // for both readings come first, so they succeed on the first try.
                    for (int nTry = pass; nTry < pass + 2; ++nTry)
                    {
                        boolean bDateTry = nTry % 2 == 0;
                        // An opening bracket starts a condition, a color, an elapsed-time unit or,
                        // with '$', a currency and locale block; every bracket case ends by
                        // skipping to the closing bracket.
                        if (nWeight == formatSymbols.m_ctLBracket.m_nWeight)
                        {
                            if (!parser.clipChar((short)'$'))
                            {
                                bracket:
                                {
                                    // The loop index is stored directly as the operator code, so
                                    // the order of m_formatOps must follow eLessEqualOp through
                                    // eGreaterOp.
                                    for (int op = 0; op < kNrFormatOps; ++op)
                                    {
                                        if (parser.clipToken(formatSymbols.m_formatOps[op]))
                                        {
                                            // A section may hold only one condition; a second one
                                            // fails the section.
                                            if (m_eOperator != eNoOp)
                                                break section;
                                            m_bUserOperator = true;
                                            m_eOperator = (short)op;
                                            // The operand is optional; without a number m_nOperand
                                            // keeps the 0 set by clear().
                                            if (parser.clipDouble(localeInfo.m_ctDecimalSeparator))
                                                m_nOperand = parser.m_nDouble;
                                            break bracket;
                                        }
                                    }
                                    // Colors are matched with clipTokenBeforeDigits so the
                                    // numbered color token can be followed by its number; the loop
                                    // index becomes m_eColor.
                                    for (int color = 0; color < kNrFormatColors; ++color)
                                    {
                                        if (parser.clipTokenBeforeDigits(formatSymbols.m_colors[color]))
                                        {
                                            // A second color does not fail the section; its
                                            // bracket is skipped and the first color is kept.
                                            if (m_bIsColor)
                                                break bracket;
                                            m_bIsColor = true;
                                            m_eColor = (short)color;
                                            // Only the numbered color reads an integer; when none
                                            // follows, m_nColor stays 0.
                                            if (m_eColor == eColor && parser.clipInt())
                                            {
                                                // Accepts 1 to 56 and stores it zero-based, e.g. a
                                                // numbered color of 10 gives m_nColor 9; a number
                                                // outside that range fails the section.
                                                if (parser.m_nInt < 1 || parser.m_nInt > 56)
                                                    break section;
                                                m_nColor = parser.m_nInt - 1;
                                            }
                                            break bracket;
                                        }
                                    }
                                    // elapsed time: [h], [m], [s]
                                    if (!(parser.clipRepeatingChar(formatSymbols.m_ctHour) ||
                                          parser.clipRepeatingChar(formatSymbols.m_ctMinute) ||
                                          parser.clipRepeatingChar(formatSymbols.m_ctSecond) ||
                                          (formatSymbols.m_ctThaiHour.m_ch != '\ufffd' &&
                                           parser.clipRepeatingChar(formatSymbols.m_ctThaiHour)) ||
                                          (formatSymbols.m_ctThaiMinute.m_ch != '\ufffd' &&
                                           parser.clipRepeatingChar(formatSymbols.m_ctThaiMinute)) ||
                                          (formatSymbols.m_ctThaiSecond.m_ch != '\ufffd' &&
                                           parser.clipRepeatingChar(formatSymbols.m_ctThaiSecond))) ||
                                        !bDateTry ||
                                        m_eType != eNoType && m_eType != eDateType)
                                        break section;
                                    // Reached only when an h, m or s run (or a defined Thai unit
                                    // letter) was clipped during the date/time try while the type
                                    // is empty or date-only; any other bracket content fails the
                                    // section.
                                    m_eType = eDateTimeType;
                                    // The weight at offset -1 is the last char of the clipped run,
                                    // which tells which unit it was.
                                    short nUnitWeight = parser.getWeightFromOffset(-1);
                                    if (nUnitWeight == formatSymbols.m_ctHour.m_nWeight)
                                        append((char)eTotalHours);
                                    else if (nUnitWeight == formatSymbols.m_ctMinute.m_nWeight)
                                        append((char)eTotalMinutes);
                                    else if (nUnitWeight == formatSymbols.m_ctSecond.m_nWeight)
                                        append((char)eTotalSeconds);
                                    else if (nUnitWeight == formatSymbols.m_ctThaiHour.m_nWeight)
                                        append((char)eThaiTotalHours);
                                    else if (nUnitWeight == formatSymbols.m_ctThaiMinute.m_nWeight)
                                        append((char)eThaiTotalMinutes);
                                    else
                                        append((char)eThaiTotalSeconds);
                                    // The run length is stored as is, not capped: [hhh] stores 3,
                                    // and format uses it as the width for elapsed hours and
                                    // minutes or the minimum width for elapsed seconds.
                                    append((char)parser.m_nCount);
                                    // Fractional seconds: the decimal separator counts only when a
                                    // 0 placeholder follows it directly.
                                    if (nUnitWeight == formatSymbols.m_ctSecond.m_nWeight &&
                                        parser.getNextWeightWithoutAdvance() == localeInfo.m_ctDecimalSeparator.m_nWeight &&
                                        parser.getWeightFromOffset(1) == formatSymbols.m_ctDigit.m_nWeight)
                                    {
                                        // Steps over the decimal separator so the 0 run can be
                                        // clipped.
                                        parser.advance();
                                        if (!parser.clipRepeatingChar(formatSymbols.m_ctDigit))
                                            break section;
                                        // The number of fraction digits goes into m_nScale, e.g.
                                        // [ss].00 gives 2; in date and time sections m_nScale
                                        // means this count, not a power-of-ten shift.
                                        m_nScale = parser.m_nCount;
                                    }
                                    // Elapsed units count as a time part, which the date/time pass
                                    // needs in order to succeed.
                                    m_bIsTime = true;
                                }
                            }
                            else
                            {
                                // [$<currency>-<locale id>]
                                append((char)eLocale);
                                // nEnd becomes the nearer of '-' and ']'; when '-' is absent its
                                // negative position is replaced by the ']' position, and when ']'
                                // is absent the result is negative and the section fails.
                                int nEnd = parser.findChar((short)'-');
                                int nBracket = parser.findChar((short)']');
                                if (nBracket < nEnd || nEnd < 0)
                                    nEnd = nBracket;
                                if (nEnd < 0)
                                    break section;
                                // nLen counts the chars after '$'; [$-1A2B3] has none, so it
                                // records only a locale id and does not make the section a
                                // currency.
                                int nLen = nEnd - parser.m_nNext;
                                if (nLen > 0)
                                {
                                    // Non-empty currency text is refused in the date/time try and
                                    // cannot join a type that is already non-numeric.
                                    if (bDateTry || m_eType != eNoType && !isNumeric())
                                        break section;
                                    m_eType = eCurrencyType;
                                }
                                // Operands of the locale code: the text length, the text itself,
                                // then the locale id spread over two chars.
                                append((char)nLen);
                                append(parser.m_chars, parser.m_nNext, nLen);
                                // Leaves the parser on the '-' or ']' that ended the text.
                                parser.m_nNext = nEnd;
                                int nLcid = 0;
                                // Without '-' and a hex number the stored id is 0, which unparse
                                // then leaves out.
                                if (parser.clipChar((short)'-') && parser.clipHex())
                                    nLcid = parser.m_nInt;
                                // A 32-bit id needs two 16-bit chars: 0x1A2B3 is stored as 0xA2B3
                                // followed by 0x1, and unparse joins them back in that order.
                                append((char)nLcid);
                                append((char)(nLcid >>> 16));
                            }
                            // Anything between the recognized content and the closing bracket is
                            // skipped; a missing closing bracket fails the section.
                            int nClose = parser.findChar(formatSymbols.m_ctRBracket);
                            if (nClose < 0)
                                break section;
                            parser.m_nNext = nClose + 1;
                            continue section;
                        }
                        if (nWeight == formatSymbols.m_ctString.m_nWeight)
                        {
                            // In the number try a quoted currency symbol becomes the currency code
                            // instead of a literal string, but only when the closing quote follows
                            // it directly.
                            if (!bDateTry && parser.clipString(localeInfo.m_stCurrencySymbol))
                            {
                                if (parser.getNextWeight() == formatSymbols.m_ctString.m_nWeight)
                                {
                                    if (m_eType != eNoType && !isNumeric())
                                        break section;
                                    m_eType = eCurrencyType;
                                    append((char)eCurrency);
                                    continue section;
                                }
                                // Not a lone currency symbol: the clipped symbol is given back so
                                // the quoted text is read as an ordinary literal string.
                                parser.unclipToken();
                            }
                            // Operands of a literal string: its length, then its chars; an
                            // unterminated quote fails the section.
                            append((char)eString);
                            int nQuote = parser.findChar(formatSymbols.m_ctString);
                            if (nQuote < 0)
                                break section;
                            int nLen = nQuote - parser.m_nNext;
                            append((char)nLen);
                            append(parser.m_chars, parser.m_nNext, nLen);
                            // Parsing resumes just after the closing quote.
                            parser.m_nNext = nQuote + 1;
                            continue section;
                        }
                        if (nWeight == formatSymbols.m_ctFill.m_nWeight)
                        {
                            // Only one fill is allowed per section, and it needs a following char
                            // to repeat; either failure ends the section.
                            if (m_bFill)
                                break section;
                            m_bFill = true;
                            append((char)eFill);
                            if (parser.getNextWeightWithoutAdvance() == kWeightEnd)
                                break section;
                            append(parser.getNextChar());
                            continue section;
                        }
                        if (nWeight == formatSymbols.m_ctSkip.m_nWeight)
                        {
                            // The skip symbol stores the next char, which format renders as a gap
                            // the width of that char; it also needs a following char.
                            append((char)eSpaceChar);
                            if (parser.getNextWeightWithoutAdvance() == kWeightEnd)
                                break section;
                            append(parser.getNextChar());
                            continue section;
                        }
                        if (nWeight == localeInfo.m_ctUserEscape.m_nWeight)
                        {
                            // An escape at the very end of the section fails it; otherwise the
                            // escaped char is kept literally, and an escaped '(' also sets
                            // m_bParens.
                            if (parser.atEnd())
                                break section;
                            append((char)eChar);
                            if (parser.getNextWeightWithoutAdvance() == '(')
                                m_bParens = true;
                            append(parser.getNextChar());
                            continue section;
                        }
                        if (formatSymbols.m_ctThaiDigits.m_ch != '\ufffd' &&
                            nWeight == formatSymbols.m_ctThaiDigits.m_nWeight)
                        {
                            append((char)eThaiDigits);
                            continue section;
                        }
                        if (bDateTry)
                        {
                            // A date separator becomes a symbol only after a date part has been
                            // seen, and a time separator only after a time part; otherwise the
                            // char goes on to the multi-char checks or is kept as a literal.
                            if (nWeight == localeInfo.m_ctDateSeparator.m_nWeight && m_bIsDate)
                            {
                                append((char)eDateChar);
                                continue section;
                            }
                            if (nWeight == localeInfo.m_ctTimeSeparator.m_nWeight && m_bIsTime)
                            {
                                append((char)eTimeChar);
                                continue section;
                            }
                        }
                        else
                        {
                            // The 0, # and ? placeholders are digit symbols only while no fixed
                            // denominator has been read.
                            if (m_nDenominator == 0 &&
                                (nWeight == formatSymbols.m_ctDigit.m_nWeight ||
                                 nWeight == formatSymbols.m_ctDigitIfNeeded.m_nWeight ||
                                 nWeight == formatSymbols.m_ctDigitOrSpace.m_nWeight))
                            {
                                // The first placeholder makes an empty section a number; a
                                // placeholder after a date, string or General type fails the
                                // section.
                                if (m_eType == eNoType)
                                    m_eType = eNumberType;
                                if (!isNumeric())
                                    break section;
                                append((char)(nWeight == formatSymbols.m_ctDigit.m_nWeight ? eDigit :
                                              nWeight == formatSymbols.m_ctDigitIfNeeded.m_nWeight ? eDigitIfNeeded :
                                              eDigitOrSpace));
                                // Inside a fraction, once a '?' has been seen every later
                                // placeholder must also be '?'; a '?' before any denominator digit
                                // marks the denominator group left-justified.
                                if (m_eType == eFractionType)
                                {
                                    if (m_nDenominator != 0)
                                        break section;
                                    if (nWeight == formatSymbols.m_ctDigitOrSpace.m_nWeight)
                                    {
                                        if (m_digits[2].m_nDigits == 0)
                                            m_digits[2].m_bLeftJustified = true;
                                        bFractionSpace = true;
                                    }
                                    else if (bFractionSpace)
                                        break section;
                                }
                                // Operand: the digit group (0 integer, 1 fraction or numerator, 2
                                // exponent or denominator), whose count grows by one; e.g. 0.00
                                // appends three pairs with groups 0, 1 and 1.
                                append((char)nDigitsGroup);
                                m_digits[nDigitsGroup].m_nDigits++;
                                continue section;
                            }
                            // fixed denominator, e.g. "# ?/8"
                            if (m_eType == eFractionType && m_nDenominator == 0 && weightTable.isDigit(nWeight))
                            {
                                // Literal digits right after the slash form a fixed denominator:
                                // backup() returns to the first digit, clipInt reads the whole
                                // number, and one '?' entry in group 2 is appended per digit, so
                                // '# ?/16' stores m_nDenominator 16 and two entries.
                                if (nDigitsGroup == 2 && m_digits[2].m_nDigits == 0)
                                {
                                    m_digits[2].m_bLeftJustified = true;
                                    parser.backup();
                                    int nStart = parser.m_nNext;
                                    parser.clipInt();
                                    m_nDenominator = parser.m_nInt;
                                    m_digits[2].m_nDigits = parser.m_nNext - nStart;
                                    while (nStart++ < parser.m_nNext)
                                    {
                                        append((char)eDigitOrSpace);
                                        append((char)2);
                                    }
                                    continue section;
                                }
                                // A literal digit once denominator placeholders exist fails the
                                // section.
                                break section;
                            }
                            // A percent sign after no type or a plain number makes the section a
                            // percent; after another numeric type it keeps that type, and after a
                            // non-numeric type parse returns false at once without trying another
                            // pass.
                            if (nWeight == formatSymbols.m_ctPercent.m_nWeight)
                            {
                                if (m_eType != eNoType && m_eType != eNumberType)
                                {
                                    if (!isNumeric())
                                        return false;
                                }
                                else
                                    m_eType = ePercentType;
                                // Each percent sign lowers m_nScale by 2, e.g. '0%%' leaves -4;
                                // format passes the negated scale to Math.pow10, and unparse adds
                                // 2 back before writing trailing separators.
                                m_nScale -= 2;
                                append((char)ePercent);
                                continue section;
                            }
                            // The exponent symbol turns an empty or numeric section scientific and
                            // must be followed directly by '+' or '-'; anything else fails the
                            // section.
                            if (nWeight == formatSymbols.m_ctScientific.m_nWeight)
                            {
                                if (m_eType != eNoType && !isNumeric())
                                    break section;
                                m_eType = eScientificType;
                                append((char)eScientific);
                                // bit 0: lower case, bit 1: explicit '+'
                                char nCase = (char)(weightTable.isSameCase(nWeight, formatSymbols.m_ctScientific.m_nWeight) ? 0 : 1);
                                short nSignWeight = parser.getNextWeight();
                                if (nSignWeight == '+')
                                    nCase |= 2;
                                else if (nSignWeight != '-')
                                    break section;
                                append(nCase);
                                // Later placeholders count as exponent digits.
                                nDigitsGroup = 2;
                                continue section;
                            }
                            // A slash after integer placeholders, before any decimal separator or
                            // exponent, turns a number into a fraction.
                            if (m_eType == eNumberType && nDigitsGroup <= 0 &&
                                nWeight == formatSymbols.m_ctFraction.m_nWeight)
                            {
                                append((char)eFraction);
                                m_eType = eFractionType;
                                // the digits right before the slash form the numerator
                                for (int back = 2; parser.m_nNext - back >= nSectionStart; ++back)
                                {
                                    // The walk starts at offset 2 because the char at m_nNext - 1
                                    // is the slash itself, and it stops at the first
                                    // non-placeholder or at the section start.
                                    short nPrevWeight = parser.m_weights[parser.m_nNext - back];
                                    if (nPrevWeight != formatSymbols.m_ctDigit.m_nWeight &&
                                        nPrevWeight != formatSymbols.m_ctDigitIfNeeded.m_nWeight &&
                                        nPrevWeight != formatSymbols.m_ctDigitOrSpace.m_nWeight)
                                        break;
                                    // Each placeholder entry is two chars (code, group) and
                                    // eFraction was just appended, so m_nLength - (back - 1) * 2
                                    // is the group char of the matching entry; it moves from group
                                    // 0 to 1. For '# ??/??' the two '?' before the slash become
                                    // the numerator and '#' stays the integer part.
                                    m_chars[m_nLength - (back - 1) * 2]++;
                                    m_digits[0].m_nDigits--;
                                    m_digits[1].m_nDigits++;
                                }
                                // Placeholders after the slash count toward the denominator group.
                                nDigitsGroup = 2;
                                continue section;
                            }
                            // The text symbol makes the section a string type; it is allowed only
                            // with no condition or with the match-all operator.
                            if (nWeight == formatSymbols.m_ctText.m_nWeight)
                            {
                                if (m_eType == eNoType)
                                    m_eType = eStringType;
                                if (m_eType == eStringType && (m_eOperator == eNoOp || m_eOperator == eAnyOp))
                                {
                                    append((char)eValString);
                                    continue section;
                                }
                                break section;
                            }
                            // The first decimal separator switches later placeholders to group 1
                            // and marks that group left-justified; a second one is only written
                            // back as a symbol.
                            if (nWeight == localeInfo.m_ctDecimalSeparator.m_nWeight)
                            {
                                append((char)eDecimalSeparator);
                                if (nDigitsGroup == 0)
                                {
                                    nDigitsGroup = 1;
                                    m_digits[1].m_bLeftJustified = true;
                                }
                                continue section;
                            }
                            if (nWeight == localeInfo.m_ctThousandsSeparator.m_nWeight)
                            {
                                // Offset -1 is the separator just read, so -2 is the char before
                                // it; after anything but 0 or # the separator is kept as a literal
                                // char.
                                short nPrevWeight = parser.getWeightFromOffset(-2);
                                if (nPrevWeight != formatSymbols.m_ctDigit.m_nWeight &&
                                    nPrevWeight != formatSymbols.m_ctDigitIfNeeded.m_nWeight)
                                {
                                    append((char)eChar);
                                    append(parser.getCharFromOffset(-1));
                                    continue section;
                                }
                                // Separators not followed by 0 or # scale the number: each adds 3
                                // to m_nScale and consecutive ones are consumed here, e.g. '0,,'
                                // gives 6. A separator between placeholders only turns on grouping
                                // of the integer digits.
                                short nFollowWeight = parser.getNextWeightWithoutAdvance();
                                if (nFollowWeight != formatSymbols.m_ctDigit.m_nWeight &&
                                    nFollowWeight != formatSymbols.m_ctDigitIfNeeded.m_nWeight)
                                {
                                    // trailing separators scale by thousands
                                    do
                                    {
                                        m_nScale += 3;
                                    }
                                    while (parser.clipChar(localeInfo.m_ctThousandsSeparator));
                                    continue section;
                                }
                                m_digits[0].m_bCommas = true;
                                continue section;
                            }
                        }
                        // No symbol matched: step back onto the char so the multi-char tokens
                        // below can be clipped from its start.
                        parser.backup();
                        if (bDateTry)
                        {
                            // AM/PM markers are tried in order: the fixed long form (5 chars), the
                            // fixed short form (3 chars), then the locale's own string.
                            int nAmPmLen = 0;
                            if (parser.clipString(formatSymbols.m_stEnglishAMPM))
                            {
                                append((char)eAM_PM);
                                nAmPmLen = 5;
                            }
                            else if (parser.clipString(formatSymbols.m_stEnglishAP))
                            {
                                append((char)eA_P);
                                nAmPmLen = 3;
                            }
                            else if (parser.clipString(localeInfo.m_stAMPM))
                            {
                                append((char)eSystemAM_PM);
                                nAmPmLen = localeInfo.m_stAMPM.m_chars.length;
                            }
                            if (nAmPmLen != 0)
                            {
                                // Operands: the marker's length, then its chars copied back from
                                // the source, which format later splits at '/'.
                                append((char)nAmPmLen);
                                for (int offset = -nAmPmLen; offset < 0; ++offset)
                                    append(parser.getCharFromOffset(offset));
                                // Hours written after this marker store flag 1, and the most
                                // recent hour written before it has its flag slot patched through
                                // nHourFlagPos, so both 'h AM/PM' and 'AM/PM h' yield a 12-hour
                                // hour.
                                nHourFlag = 1;
                                if (nHourFlagPos >= 0)
                                    m_chars[nHourFlagPos] = 1;
                                m_bIsTime = true;
                                // An AM/PM marker turns an empty or date section into date-time;
                                // next to any other type it fails the section.
                                if (m_eType == eNoType || m_eType == eDateType)
                                    m_eType = eDateTimeType;
                                if (m_eType != eDateTimeType)
                                    break section;
                                continue section;
                            }
                            // Decides whether letters such as m are first read as time units: true
                            // when a time part is already set and peekSecondWeightWithRepeat does
                            // not report the date separator, or when it reports the time
                            // separator.
                            boolean bTime = m_bIsTime &&
                                parser.peekSecondWeightWithRepeat() != localeInfo.m_ctDateSeparator.m_nWeight ||
                                parser.peekSecondWeightWithRepeat() == localeInfo.m_ctTimeSeparator.m_nWeight;
                            // Two rounds, the preferred reading first; the reading flips at the
                            // end of the first round, so an m run can end up as a minute or a
                            // month.
                            for (int k = 0; k < 2; ++k)
                            {
                                tryToken:
                                {
                                    if (bTime)
                                    {
                                        if (parser.clipRepeatingChar(formatSymbols.m_ctHour))
                                        {
                                            // Hours store a width of 1 or 2, then a 12-hour flag
                                            // slot whose position is remembered for a later AM/PM
                                            // marker.
                                            append((char)eHour);
                                            append((char)(parser.m_nCount >= 2 ? 2 : 1));
                                            nHourFlagPos = m_nLength;
                                            append((char)nHourFlag);
                                        }
                                        else if (parser.clipRepeatingChar(formatSymbols.m_ctMinute))
                                        {
                                            // Minute and second runs are capped at width 2.
                                            append((char)eMinute);
                                            append((char)(parser.m_nCount >= 2 ? 2 : 1));
                                        }
                                        else if (parser.clipRepeatingChar(formatSymbols.m_ctSecond))
                                        {
                                            append((char)eSecond);
                                            append((char)(parser.m_nCount >= 2 ? 2 : 1));
                                            // Fraction digits after seconds set m_nScale just as
                                            // in the elapsed-seconds bracket.
                                            if (parser.getNextWeightWithoutAdvance() == localeInfo.m_ctDecimalSeparator.m_nWeight &&
                                                parser.getWeightFromOffset(1) == formatSymbols.m_ctDigit.m_nWeight)
                                            {
                                                parser.advance();
                                                if (!parser.clipRepeatingChar(formatSymbols.m_ctDigit))
                                                    break section;
                                                m_nScale = parser.m_nCount;
                                            }
                                        }
                                        else if (formatSymbols.m_ctThaiHour.m_ch != '\ufffd' &&
                                                 parser.clipRepeatingChar(formatSymbols.m_ctThaiHour))
                                        {
                                            append((char)eThaiHour);
                                            append((char)(parser.m_nCount >= 2 ? 2 : 1));
                                            nHourFlagPos = m_nLength;
                                            append((char)nHourFlag);
                                        }
                                        else if (formatSymbols.m_ctThaiMinute.m_ch != '\ufffd' &&
                                                 parser.clipRepeatingChar(formatSymbols.m_ctThaiMinute))
                                        {
                                            append((char)eThaiMinute);
                                            append((char)(parser.m_nCount >= 2 ? 2 : 1));
                                        }
                                        else if (formatSymbols.m_ctThaiSecond.m_ch != '\ufffd' &&
                                                 parser.clipRepeatingChar(formatSymbols.m_ctThaiSecond))
                                        {
                                            append((char)eThaiSecond);
                                            append((char)(parser.m_nCount >= 2 ? 2 : 1));
                                            if (parser.getNextWeightWithoutAdvance() == localeInfo.m_ctDecimalSeparator.m_nWeight &&
                                                parser.getWeightFromOffset(1) == formatSymbols.m_ctDigit.m_nWeight)
                                            {
                                                parser.advance();
                                                if (!parser.clipRepeatingChar(formatSymbols.m_ctDigit))
                                                    break section;
                                                m_nScale = parser.m_nCount;
                                            }
                                        }
                                        else
                                            break tryToken;
                                        // Any time unit makes the section date-time; after a
                                        // non-date type it fails the section.
                                        m_bIsTime = true;
                                        if (m_eType == eNoType || m_eType == eDateType)
                                            m_eType = eDateTimeType;
                                        if (m_eType != eDateTimeType)
                                            break section;
                                        continue section;
                                    }
                                    // Date runs are capped: a year of 1 or 2 letters stores 2 and
                                    // of 3 or more stores 4; a month keeps 1 to 5; a day 1 to 4;
                                    // an era name up to 3; an era year 1 or 2; a far-east day 4
                                    // for four or more letters, else 3.
                                    if (parser.clipRepeatingChar(formatSymbols.m_ctYear))
                                    {
                                        append((char)eYear);
                                        append((char)(parser.m_nCount >= 3 ? 4 : 2));
                                    }
                                    else if (parser.clipRepeatingChar(formatSymbols.m_ctMonth))
                                    {
                                        append((char)eMonth);
                                        append((char)(parser.m_nCount >= 5 ? 5 : parser.m_nCount));
                                    }
                                    else if (parser.clipRepeatingChar(formatSymbols.m_ctDay))
                                    {
                                        append((char)eDay);
                                        append((char)(parser.m_nCount >= 4 ? 4 : parser.m_nCount));
                                    }
                                    else if (formatSymbols.m_ctEraName.m_ch != '\ufffd' &&
                                             parser.clipRepeatingChar(formatSymbols.m_ctEraName))
                                    {
                                        append((char)eEraName);
                                        append((char)(parser.m_nCount >= 3 ? 3 : parser.m_nCount));
                                    }
                                    else if (formatSymbols.m_ctEraYear.m_ch != '\ufffd' &&
                                             parser.clipRepeatingChar(formatSymbols.m_ctEraYear))
                                    {
                                        append((char)eEraYear);
                                        append((char)(parser.m_nCount >= 2 ? 2 : 1));
                                    }
                                    else if (formatSymbols.m_ctFarEastDay.m_ch != '\ufffd' &&
                                             parser.clipRepeatingChar(formatSymbols.m_ctFarEastDay))
                                    {
                                        append((char)eFarEastDay);
                                        append((char)(parser.m_nCount >= 4 ? 4 : 3));
                                    }
                                    else if (formatSymbols.m_ctThaiYear.m_ch != '\ufffd' &&
                                             parser.clipRepeatingChar(formatSymbols.m_ctThaiYear))
                                    {
                                        // The Thai and Buddhist-year runs use the same caps as
                                        // their plain counterparts and are tried only when the
                                        // locale defines their letters.
                                        append((char)eThaiYear);
                                        append((char)(parser.m_nCount >= 3 ? 4 : 2));
                                    }
                                    else if (formatSymbols.m_ctThaiMonth.m_ch != '\ufffd' &&
                                             parser.clipRepeatingChar(formatSymbols.m_ctThaiMonth))
                                    {
                                        append((char)eThaiMonth);
                                        append((char)(parser.m_nCount >= 5 ? 5 : parser.m_nCount));
                                    }
                                    else if (formatSymbols.m_ctThaiDay.m_ch != '\ufffd' &&
                                             parser.clipRepeatingChar(formatSymbols.m_ctThaiDay))
                                    {
                                        append((char)eThaiDay);
                                        append((char)(parser.m_nCount >= 4 ? 4 : parser.m_nCount));
                                    }
                                    else if (formatSymbols.m_ctBhuddistYear.m_ch != '\ufffd' &&
                                             parser.clipRepeatingChar(formatSymbols.m_ctBhuddistYear))
                                    {
                                        append((char)eBhuddistYear);
                                        append((char)(parser.m_nCount >= 3 ? 4 : 2));
                                    }
                                    else
                                        break tryToken;
                                    // A date part makes an empty section a date and may join a
                                    // date-time one; after a number, string or General type it
                                    // fails the section.
                                    if (m_eType == eNoType)
                                        m_eType = eDateType;
                                    if (m_eType != eDateType && m_eType != eDateTimeType)
                                        break section;
                                    m_bIsDate = true;
                                    continue section;
                                }
                                // Neither unit list matched in this reading; the next round tries
                                // the other one.
                                bTime = !bTime;
                            }
                        }
                        else if (parser.clipString(localeInfo.m_stCurrencySymbol))
                        {
                            // In the number try an unquoted currency symbol becomes the currency
                            // code; it cannot join a non-numeric type.
                            if (m_eType != eNoType && !isNumeric())
                                break section;
                            m_eType = eCurrencyType;
                            append((char)eCurrency);
                            continue section;
                        }
                        // Re-consumes the char stepped back over by backup(), so the next try
                        // starts from the same position as this one.
                        parser.advance();
                    }
                    // After both tries, an unrecognized char fails the pass in a fully encoded
                    // file locale; elsewhere it is kept as a literal char.
                    if (Locale.isFullyEncodedFileLocale(localeInfo.m_lcidFormat))
                        break;
                    // The literal is taken from offset -1, the char consumed for nWeight, and a
                    // '(' also sets m_bParens.
                    append((char)eChar);
                    if (nWeight == '(')
                        m_bParens = true;
                    append(parser.getCharFromOffset(-1));
                    continue;
                }

                // end of the section; the date/time pass only succeeds with a date or time
                if ((m_eType != eFractionType || m_digits[2].m_nDigits != 0) &&
                    (pass != 0 || m_bIsDate || m_bIsTime))
                {
                    // Reached past the check that a fraction has denominator digits and that the
                    // date/time pass found a date or time part, so e.g. '0.00' fails pass 0 and is
                    // rebuilt by pass 1. A section holding only a condition or a color gets a
                    // General code so it still shows the value.
                    if (getLength() == 0 && (m_bUserOperator || m_bIsColor))
                    {
                        m_eType = eGeneralType;
                        append((char)eGeneral);
                    }
                    // The end code terminates the stream; unparse and format stop when they read
                    // it.
                    append((char)eEnd);
                    // Fractions and scientific formats drop any percent or thousands scaling.
                    if (m_eType == eFractionType || m_eType == eScientificType)
                        m_nScale = 0;
                    // getNextWeight consumed the separator; backing up leaves the parser on it.
                    if (nWeight == formatSymbols.m_ctSeparator.m_nWeight)
                        parser.backup();
                    bSuccess = true;
                }
                // Every way out of the token loop ends here, successful or not; a failed pass 0
                // goes on to pass 1.
                break;
            }
        }

        return bSuccess;
    }

    /**
     * Returns true when value.m_nNumber satisfies the section's condition. With no operator or the
     * match-all operator no case matches and the result stays true. Example: [<100] stores eLessOp
     * and 100, so 99.5 passes and 100 does not.
     */
    boolean meetsCriteria(Value value)
    {
        boolean bSuccess = true;
        switch (m_eOperator)
        {
            case eLessEqualOp :
                bSuccess = !(value.m_nNumber > m_nOperand);
                break;
            case eGreaterEqualOp :
                bSuccess = !(value.m_nNumber < m_nOperand);
                break;
            case eNotEqualOp :
                bSuccess = !(value.m_nNumber==(m_nOperand));
                break;
            case eLessOp :
                bSuccess = !(value.m_nNumber >= m_nOperand);
                break;
            case eEqualOp :
                bSuccess = !(value.m_nNumber != m_nOperand);
                break;
            case eGreaterOp :
                bSuccess = !(value.m_nNumber <= m_nOperand);
                break;
        }

        return bSuccess;
    }

    /**
     * Writes the section back as format text into buffer: first any color and condition brackets,
     * then one piece of text per code read from the stream parse built, stopping at the end code.
     */
    void unparse(Group group, CharBuffer buffer, BasicLocaleInfo localeInfo)
    {
        boolean bSlashSeparator = false;
        // The parser reads this object's code stream and is released when the end code is reached.
        StringParser parser = group.getStringParser(this);
        FormatSymbols formatSymbols = FormatSymbols.getFormatSymbols(group, localeInfo);
        // 47 is the code of '/'. The flag decides whether a literal '/' is checked against the
        // chars that need escaping: it starts set when the date separator is '/', is cleared by
        // each date part and is set again by a '/' fraction symbol.
        if (localeInfo.m_ctDateSeparator.m_nWeight == 47) //Divide
            bSlashSeparator = true;

        // Per-group counters of placeholders still to write, and their total, decide where
        // grouping separators and trailing scale separators go.
        int[] nNumDigitsLeft = new int[kNrDigitsObjects];
        int nTotalDigits = 0;
        for (int x = 0; x < kNrDigitsObjects; ++x)
            nTotalDigits += nNumDigitsLeft[x] = m_digits[x].m_nDigits;

        // The color prefix writes a numbered color one-based again, e.g. m_nColor 9 writes 10.
        if (m_bIsColor)
        {
            buffer.append(formatSymbols.m_ctLBracket);
            buffer.append(formatSymbols.m_colors[m_eColor]);
            if (m_eColor == eColor)
                buffer.append(m_nColor + 1);
            buffer.append(formatSymbols.m_ctRBracket);
        }

        // The condition prefix uses the operator's token and writes the operand with the locale's
        // decimal separator.
        if (m_bUserOperator)
        {
            buffer.append(formatSymbols.m_ctLBracket);
            buffer.append(formatSymbols.m_formatOps[m_eOperator]);
            group.append(m_nOperand, buffer, localeInfo.m_ctDecimalSeparator);
            buffer.append(formatSymbols.m_ctRBracket);
        }

        // elapsed time units are written in brackets
        boolean bFlag = false;

        for (;;)
        {
            // Each iteration reads one code and its case reads that code's operands, so the order
            // here must match the order parse appended them.
            int offset = parser.getNextChar();
            switch ((short)offset)
            {
                case eGeneral :
                    buffer.append(formatSymbols.m_stGeneral);
                    break;
                case eDigit :
                case eDigitIfNeeded :
                case eDigitOrSpace :
                {
                    // nPass is the group operand. Entries in group 2 of a fixed-denominator
                    // fraction write no placeholder, since the denominator number stands for them.
                    int nPass = parser.getNextChar();
                    boolean denominator = (nPass == 2 && m_nDenominator != 0);
                    if (!denominator)
                        buffer.append((short)offset == eDigitIfNeeded ?
                                      formatSymbols.m_ctDigitIfNeeded :
                                      (short)offset == eDigitOrSpace ?
                                      formatSymbols.m_ctDigitOrSpace :
                                      formatSymbols.m_ctDigit);


                    // Once the integer digits are used up, the rest belong to the fraction
                    if (nNumDigitsLeft[nPass] == 0 && nPass == 0)
                        nPass += 1;

                    nNumDigitsLeft[nPass] -= 1;

                    // Denominator entries write the number once, after the last entry, e.g. '16'
                    // after the second of two. Other placeholders get a grouping separator when
                    // their group has grouping and its remaining count is a nonzero multiple of 3:
                    // '#,##0' writes '#', then ',' with 3 left, then '##0'.
                    if (denominator)
                    {
                        if (nNumDigitsLeft[nPass] == 0)
                            buffer.append(m_nDenominator);
                    }
                    else
                        if (m_digits[nPass].m_bCommas &&
                            nNumDigitsLeft[nPass] != 0 &&
                            nNumDigitsLeft[nPass]%3 == 0)
                            buffer.append(localeInfo.m_ctThousandsSeparator);

                    // After the last placeholder, trailing separators are restored from m_nScale,
                    // one per 3, with percent's 2 added back first. Example: '0,,' has scale 6 and
                    // gets two separators; '0,%' has scale 1, plus 2 makes 3, so one.
                    if (--nTotalDigits == 0)
                    {
                        int n = m_nScale;
                        if (this.m_eType == ePercentType)
                            n += 2;
                        while (n > 0)
                        {
                            buffer.append(localeInfo.m_ctThousandsSeparator);
                            n -= 3;
                        }
                    }
                    break;
                }
                case eDecimalSeparator :
                    buffer.append(localeInfo.m_ctDecimalSeparator);
                    break;

                // In file locales the currency symbol is written inside quotes.
                case eCurrency :
                    if (Locale.isKindOfFileLocale(localeInfo.m_lcidFormat))
                        buffer.append(formatSymbols.m_ctString);
                    buffer.append(localeInfo.m_stCurrencySymbol);
                    if (Locale.isKindOfFileLocale(localeInfo.m_lcidFormat))
                        buffer.append(formatSymbols.m_ctString);

                    break;
                case eScientific :
                {
                    // Bit 0 selects the lower-case symbol, bit 1 a '+' instead of '-'.
                    short nChar = (short)parser.getNextChar();
                    buffer.append(((nChar&1) != 0) ?
                                   Character.toLowerCase(formatSymbols.m_ctScientific.m_ch) :
                                   formatSymbols.m_ctScientific.m_ch);

                    buffer.append(((nChar&2) != 0) ? '+' : '-');
                    break;
                }
                case ePercent :
                    buffer.append(formatSymbols.m_ctPercent);
                    break;
                case eFraction :
                    // After a fraction slash the literal-'/' check depends on whether the fraction
                    // symbol itself is '/'.
                    bSlashSeparator = (formatSymbols.m_ctFraction.m_nWeight == 47);
                    buffer.append(formatSymbols.m_ctFraction);
                    break;
                // Fill and skip write their symbol followed by the stored char.
                case eFill :
                    buffer.append(formatSymbols.m_ctFill);
                    buffer.append(parser.getNextChar());
                    break;
                case eSpaceChar :
                    buffer.append(formatSymbols.m_ctSkip);
                    buffer.append(parser.getNextChar());
                    break;
                case eDateChar :
                    buffer.append(localeInfo.m_ctDateSeparator);
                    break;
                case eTimeChar :
                    buffer.append(localeInfo.m_ctTimeSeparator);
                    break;
                case eMonth :
                case eDay :
                case eYear :
                case eEraName :
                case eEraYear :
                case eFarEastDay :
                case eThaiMonth :
                case eThaiDay :
                case eThaiYear :
                case eBhuddistYear:
                    // Date parts clear the slash flag and then fall through to the shared unit
                    // handling.
                    bSlashSeparator = false;
                case eHour :
                case eMinute :
                case eTotalHours :
                case eTotalMinutes :
                case eThaiHour :
                case eThaiMinute :
                case eThaiTotalHours :
                case eThaiTotalMinutes :
                    try
                    {
                        // The first operand is the stored run length, written back as that many
                        // letters.
                        char qualifier = parser.getNextChar();
                        CharToken token = null;
                        switch ((short)offset)
                        {
                            case eMonth:
                                token = formatSymbols.m_ctMonth;
                                break;
                            case eDay:
                               token = formatSymbols.m_ctDay;
                                break;
                            case eYear :
                                token = formatSymbols.m_ctYear;
                                break;
                            case eHour:
                                token = formatSymbols.m_ctHour;
                                // Skips the 12-hour flag operand, which has no text form.
                                parser.advance();
                                break;
                            case eTotalMinutes:
                                // Elapsed units set bFlag so their letters are written inside
                                // brackets, then fall through to the plain unit's letter.
                                bFlag = true;
                            case eMinute:
                                token = formatSymbols.m_ctMinute;
                                break;
                            case eTotalHours:
                                bFlag = true;
                                token = formatSymbols.m_ctHour;
                                break;
                            case eEraName :
                                token = formatSymbols.m_ctEraName;
                                break;
                            case eEraYear :
                                token = formatSymbols.m_ctEraYear;
                                break;
                            case eFarEastDay :
                                token = formatSymbols.m_ctFarEastDay;
                                break;
                            case eThaiMonth :
                                token = formatSymbols.m_ctThaiMonth;
                                break;
                            case eThaiDay :
                            token = formatSymbols.m_ctThaiDay;
                                break;
                            case eThaiYear :
                                token = formatSymbols.m_ctThaiYear;
                                break;
                            case eThaiHour:
                                token = formatSymbols.m_ctThaiHour;
                                parser.advance();
                                break;
                            case eThaiTotalMinutes:
                                bFlag = true;
                            case eThaiMinute:
                                token = formatSymbols.m_ctThaiMinute;
                                break;
                            case eThaiTotalHours:
                                bFlag = true;
                                token = formatSymbols.m_ctThaiHour;
                                break;
                            case eBhuddistYear:
                                token = formatSymbols.m_ctBhuddistYear;
                                break;
                        }

                        if (bFlag)
                            buffer.append(formatSymbols.m_ctLBracket);

                        buffer.repeatChar(token, qualifier);

                        if (bFlag)
                            buffer.append(formatSymbols.m_ctRBracket);
                    }
                    finally
                    {
                        // bFlag is cleared on every way out, so the next code starts without
                        // brackets.
                        bFlag = false;
                    }
                    break;
                case eTotalSeconds :
                case eThaiTotalSeconds :
                    // Elapsed seconds set bFlag and fall through to the seconds case.
                    bFlag = true;
                case eSecond :
                case eThaiSecond :
                    try
                    {
                        if (bFlag)
                            buffer.append(formatSymbols.m_ctLBracket);

                        // Thai seconds use the Thai letter; plain and elapsed seconds use the
                        // plain one.
                        buffer.repeatChar((short)offset == eSecond || (short)offset == eTotalSeconds ?
                                          formatSymbols.m_ctSecond :
                                          formatSymbols.m_ctThaiSecond,
                                          parser.getNextChar());

                        if (bFlag)
                            buffer.append(formatSymbols.m_ctRBracket);

                        // Here m_nScale is the fractional-second digit count, written as a decimal
                        // separator and that many 0 placeholders.
                        if (m_nScale != 0)
                        {
                            buffer.append(localeInfo.m_ctDecimalSeparator);
                            buffer.repeatChar(formatSymbols.m_ctDigit, m_nScale);
                        }
                    }
                    finally
                    {
                        bFlag = false;
                    }
                    break;
                case eAM_PM :
                case eA_P :
                case eSystemAM_PM :
                    // The marker text is written from its stored length and chars.
                    buffer.append(parser, parser.getNextChar());
                    break;
                case eChar :
                {
                    // The literal's weight decides escaping; getCharFromOffset(-1) below then
                    // gives the raw char just read.
                    short nChar = parser.getNextWeight();

                    // In fully encoded file locales and init locales every literal char is
                    // escaped.
                    boolean bIsTextin = false;
                    if (Locale.isFullyEncodedFileLocale(localeInfo.m_lcidFormat) ||
                        Locale.isKindOfInitLocale(localeInfo.m_lcidFormat))
                        bIsTextin = true;

                    // Otherwise a char is escaped when its weight matches one of the locale's
                    // special chars, using a separate set when the section has a date or time
                    // part; a '/' is checked only while bSlashSeparator is set.
                    if (bIsTextin == false && (nChar!=47 || bSlashSeparator == true))
                    {
                        WeightTable wt = WeightTable.getWeightTable(group, localeInfo.m_lcidFormat);
                        CharBuffer buf =
                            !m_bIsDate && !m_bIsTime ?
                            formatSymbols.m_cbSpecialChars :
                            formatSymbols.m_cbSpecialCharsDateTime; // Special characters under Date/Time

                        for (int k = 0; k < buf.m_nLength; ++k)
                            if (wt.getParseWeight(buf.m_chars[k]) == (int)nChar)
                            {
                                bIsTextin = true;
                                break;
                            }
                    }

                    if (bIsTextin == true)
                        buffer.append(localeInfo.m_ctUserEscape);
                    buffer.append(parser.getCharFromOffset(-1));
                    break;
                }
                // Literal strings are written back between the string symbols.
                case eString :
                    buffer.append(formatSymbols.m_ctString);
                    buffer.append(parser, parser.getNextChar());
                    buffer.append(formatSymbols.m_ctString);
                    break;
                case eValString :
                    buffer.append(formatSymbols.m_ctText);
                    break;
                case eLocale :
                {
                    // Rebuilds the '$' block: the two id chars are joined low half first, and the
                    // '-' and hex id are written only when the id is nonzero.
                    buffer.append(formatSymbols.m_ctLBracket);
                    buffer.append('$');

                    buffer.append(parser, parser.getNextChar());
                    int nLcid = parser.getNextChar();
                    nLcid |= (parser.getNextChar()<<16);

                    if (nLcid != 0)
                    {
                        buffer.append('-');
                        buffer.appendHex(nLcid);
                    }
                    buffer.append(formatSymbols.m_ctRBracket);
                    break;
                }
                case eThaiDigits:
                    buffer.append(formatSymbols.m_ctThaiDigits);
                    break;
                // The end code, or any code not listed, releases the parser and ends the output.
                default :
                    group.release(parser);
                    return;
            }
        }
    }

    /**
     * Renders value into formatBuffer and returns true, or returns false after filling the buffer
     * with 255 '#' chars when the number cannot become a date or time. Number digits are prepared
     * first in the group's shared FormatDigits, then the code stream is walked and each code draws
     * digits or date fields from that state, overwriting what any earlier call left there.
     */
    boolean format(Group group, Value value, ValueFormat format, FormatBuffer formatBuffer)
    {
        ExtendedLocaleInfo extendedLocaleInfo = group.getExtendedLocaleInfo();
        FormatSymbols formatSymbols = FormatSymbols.getFormatSymbols(group, extendedLocaleInfo);
        CharToken decimalPlace = extendedLocaleInfo.m_ctDecimalSeparator;
        boolean bNegative = false;
        double num = value.m_nNumber;
        DoubleToDigits formatD2D = group.formatD2D;
        int digitsCount;
        // The DateTime, the DoubleToDigits converter and the FormatDigits are scratch objects
        // shared through the group.
        DateTime dateTime = group.formatDateTime;
        FormatDigits[] digits = group.formatDigits;
        boolean noFractionDisplay = false;
        // Reads this object's code stream; it is released at the end code or on the failed date
        // path.
        StringParser parser = group.getStringParser(this);

        // Cleared first, so no output carries over from an earlier call.
        formatBuffer.clear();

        // The color goes to formatBuffer as a palette index; a numbered color maps to m_nColor +
        // 8, e.g. a format color of 10 (stored 9) gives 17, and any other value leaves
        // m_bIsColorIndex false.
        if (m_bIsColor)
        {
            formatBuffer.m_bIsColorIndex = true;
            switch (m_eColor)
            {
                case eWhite:
                    formatBuffer.m_iColor = 5;
                    break;
                case eBlack:
                    formatBuffer.m_iColor = 4;
                    break;
                case eBlue:
                    formatBuffer.m_iColor = 64;
                    break;
                case eRed:
                    formatBuffer.m_iColor = 6;
                    break;
                case eMagenta:
                    formatBuffer.m_iColor = 70;
                    break;
                case eYellow:
                    formatBuffer.m_iColor = 68;
                    break;
                case eGreen:
                    formatBuffer.m_iColor = 7;
                    break;
                case eCyan:
                    formatBuffer.m_iColor = 69;
                    break;
                case eColor:
                    formatBuffer.m_iColor = m_nColor+8;
                    break;
                default:
                    formatBuffer.m_bIsColorIndex = false;
                    break;
            }
        }

        // Date and time sections convert the number through the shared DateTime, choosing
        // date-time, date-only or time-only conversion from the flags parse set; m_nScale passes
        // the fractional-second digit count.
        if (m_eType == eDateTimeType || m_eType == eDateType)
        {
            boolean bOk;
            if (m_bIsDate)
            {
                if (m_bIsTime)
                    bOk = dateTime.numberToDateTime(extendedLocaleInfo, num, m_nScale);
                else
                    bOk = dateTime.numberToDate(extendedLocaleInfo, num, m_nScale);
            }
            else
                bOk = dateTime.numberToTime(num, m_nScale);

            // A failed conversion writes 255 '#' chars, releases the parser and returns false.
            if (!bOk)
            {
                formatBuffer.repeatChar('#', 255);
                group.release(parser);
                return false;
            }
        }
        else
            if (m_eType != eStringType && m_eType != eGeneralType)
            {
                // Numeric sections first apply the power-of-ten shift from percent signs and
                // trailing thousands separators.
                if (m_nScale != 0)
                    num = com.f1j.math.Math.pow10(num, -m_nScale);

                // The shared FormatDigits are reloaded from this section: wanted counts,
                // justification and grouping, then cleared of old digits.
                for (int i = 0; i < kNrDigitsObjects; ++i)
                {
                    digits[i].m_nDigitsWanted = m_digits[i].m_nDigits;
                    digits[i].m_bLeftJustified = m_digits[i].m_bLeftJustified;
                    digits[i].m_bCommas = m_digits[i].m_bCommas;
                    digits[i].clear();
                }

                if (m_eType == eScientificType)
                {
                    // Scientific: the significant digit count is integer plus fraction
                    // placeholders, the integer count is passed as well, and the exponent digits
                    // land in group 2.
                    digitsCount = digits[0].m_nDigitsWanted +
                        digits[1].m_nDigitsWanted;
                    formatD2D.doubleToDigits(num,
                                             digitsCount,
                                             0,
                                             true,
                                             digits[0].m_nDigitsWanted);
                    // The sign comes from the digit conversion, not from num directly.
                    bNegative = formatD2D.m_bNegative;
                    digits[0].init(formatD2D.m_left);
                    digits[1].init(formatD2D.m_right);
                    digits[2].init(formatD2D.m_exponent);
                }
                else
                    if (m_eType == eFractionType)
                    {
                        // Fractions get integer, numerator and denominator from getFractionInfo,
                        // bounded by the integer and denominator placeholder counts or by the
                        // fixed denominator.
                        formatD2D.getFractionInfo(num, m_digits[0].m_nDigits,
                                                  m_digits[2].m_nDigits,
                                                  m_nDenominator);
                        bNegative = formatD2D.m_bNegative;

                        // The integer part is filled only when the format has integer placeholders
                        // and the integer is nonzero or there is no numerator to show instead.
                        if (digits[0].m_nDigitsWanted != 0 &&
                            (formatD2D.m_nFractionInteger != 0 || formatD2D.m_nFractionNumerator == 0))
                        {
                            group.init(formatD2D.m_nFractionInteger,
                                      formatD2D.m_left,
                                      extendedLocaleInfo.m_ctDecimalSeparator);
                            digits[0].init(formatD2D.m_left);
                        }

                        // A zero numerator with a left-justified denominator and integer digits
                        // present hides the fraction: its placeholders and slash are written as
                        // spaces.
                        if (formatD2D.m_nFractionNumerator == 0 &&
                            digits[2].m_bLeftJustified &&
                            !digits[0].atEnd())
                        {
                            noFractionDisplay = true;
                            if (digits[0].atEnd())
                                bNegative = false;
                        }
                        if (!noFractionDisplay)
                        {
                            // Otherwise the numerator fills group 1 and the denominator group 2.
                            group.init(formatD2D.m_nFractionNumerator,
                                      formatD2D.m_right, decimalPlace);
                            digits[1].init(formatD2D.m_right);

                            group.init(formatD2D.m_nFractionDenominator,
                                      formatD2D.m_exponent, decimalPlace);
                            digits[2].init(formatD2D.m_exponent);
                        }
                    }
                    else  // FixedPoint
                    {
                        // Fixed point: digits are produced for as many decimals as the fraction
                        // placeholders ask for.
                        formatD2D.doubleToDigits(num,
                                              digits[1].m_nDigitsWanted,
                                              - 1,
                                              true,
                                              0);
                        bNegative = formatD2D.m_bNegative;
                        digits[0].init(formatD2D.m_left);
                        digits[1].init(formatD2D.m_right);
                        digits[2].init(formatD2D.m_exponent);
                    }
            }
        // The minus sign is written ahead of everything except in a section whose condition is
        // exactly [<0].
        if (bNegative && (m_eOperator != eLessOp || m_nOperand != 0))
            formatBuffer.append('-');

        boolean bFlag = false; // Thai digits for date and time
        boolean bComplexCtl = false; // Thai digits
        for (;;)
        {
            int offset = parser.getNextChar();
            short nChar = (short) offset;
            switch (nChar)
            {
                case eDigit :
                case eDigitIfNeeded :
                case eDigitOrSpace :
                {
                    // At the first placeholder of a group, digits beyond the placeholder count are
                    // flushed. Example: 1234567 under '#,##0' writes '1,23' here, then '4,' at the
                    // same placeholder, then 5, 6 and 7, giving 1,234,567.
                    int nPass = parser.getNextChar();
                    FormatDigits d = digits[nPass];
                    int nDigitsLeft = d.getNrCharsLeft();
                    while (nDigitsLeft > d.m_nDigitsWanted)
                    {
                        formatBuffer.append(d.getNextChar());
                        --nDigitsLeft;
                        if (d.m_bCommas &&
                            nDigitsLeft > 0 &&
                            nDigitsLeft % 3 == 0)
                            formatBuffer.append(extendedLocaleInfo.m_ctThousandsSeparator);
                    }
                    // ch stays 0 when nothing is written. Without a real digit, 0 writes '0', ?
                    // writes a space and # writes nothing, except in the integer part of a hidden
                    // fraction where every placeholder writes '0'.
                    char ch = 0;
                    // Left-justified groups (decimals, '?' denominators) take a digit while any
                    // remain; other groups are right-aligned and take a digit only when the digits
                    // left equal the placeholders left.
                    if (d.m_bLeftJustified ||
                        (m_eType == eFractionType &&
                         nPass == 2 &&
                         nChar == eDigitOrSpace) ?
                        nDigitsLeft > 0 :
                        nDigitsLeft == d.m_nDigitsWanted)
                    {
                        ch = d.getNextChar();
                    }
                    else
                        if (nChar != eDigit &&
                            !(nPass == 0 &&
                              m_eType == eFractionType &&
                              noFractionDisplay))
                        {
                            if (nChar == eDigitOrSpace)
                                ch = ' ';
                        }
                        else
                            ch = '0';

                    if (ch != 0)
                    {
                        // A space from ? is recorded with the width of '0' so columns line up.
                        if (ch == ' ')
                            formatBuffer.addSpaceChar('0', formatBuffer.m_nLength);
                        else
                            formatBuffer.append(ch);
                        // Grouping is checked again after the digit, using the group's remaining
                        // count.
                        nDigitsLeft = d.getNrCharsLeft();
                        if (d.m_bCommas &&
                            nDigitsLeft > 0 &&
                            nDigitsLeft%3 == 0)
                            formatBuffer.append(extendedLocaleInfo.m_ctThousandsSeparator);
                    }
                    // One fewer placeholder is left in this group, which the right-alignment test
                    // above relies on.
                    --d.m_nDigitsWanted;
                    break;
                }
                case eScientific :
                {
                    // The exponent sign is '-' for a negative exponent; otherwise '+' only when
                    // the format asked for it.
                    char nScientific = parser.getNextChar();
                    formatBuffer.append(((nScientific&1) != 0) ?
                                        Character.toLowerCase(formatSymbols.m_ctScientific.m_ch) :
                                        formatSymbols.m_ctScientific.m_ch);
                    if (formatD2D.m_bNegativeExponent)
                        formatBuffer.append('-');
                    else if ((nScientific&2) != 0)
                        formatBuffer.append('+');
                    break;
                }
                case ePercent :
                    formatBuffer.append(formatSymbols.m_ctPercent);
                    break;
                case eFraction :
                    // A hidden fraction writes a gap the width of the slash instead of the slash.
                    if (noFractionDisplay)
                        formatBuffer.addSpaceChar(formatSymbols.m_ctFraction, formatBuffer.m_nLength);
                    else
                        formatBuffer.append(formatSymbols.m_ctFraction);
                    break;
                case eMonth :
                case eDay :
                case eYear :
                case eHour :
                case eMinute :
                case eSecond :
                case eTotalHours :
                case eTotalMinutes :
                case eTotalSeconds :
                case eEraName :
                case eEraYear :
                case eFarEastDay :
                case eThaiMonth :
                case eThaiDay :
                case eThaiYear :
                case eThaiHour :
                case eThaiMinute :
                case eThaiSecond :
                case eThaiTotalHours :
                case eThaiTotalMinutes :
                case eThaiTotalSeconds:
                case eBhuddistYear:
                {
                    // Codes from eThaiMonth to eThaiTotalSeconds set bFlag so the digits written
                    // for them are converted to Thai digits in the finally block; cases that write
                    // names clear it first.
                    bFlag = false;
                    if ((nChar >= eThaiMonth) && (nChar <= eThaiTotalSeconds))
                        bFlag = true;

                    // Start of this field, where any Thai conversion begins.
                    int nLen = formatBuffer.m_nLength;
                    try
                    {
                        char qualifier = parser.getNextChar();
                        int nValue = 0;
                        switch (nChar)
                        {
                            case eMonth:
                            case eThaiMonth:
                                // A continue inside the try still runs the finally block and moves
                                // on to the next code, skipping the appendZeroFill below.
                                switch (qualifier)
                                {
                                    case 1: // [m]
                                    case 2: // [mm]
                                        nValue = dateTime.m_nMonth;
                                        break;
                                    case 3: // [mmm]
                                        formatBuffer.append(extendedLocaleInfo.getShortMonthName(dateTime.m_nMonth));
                                        bFlag = false;
                                        continue;
                                    case 4: // [mmmm]
                                        formatBuffer.append(extendedLocaleInfo.getLongMonthName(dateTime.m_nMonth));
                                        bFlag = false;
                                        continue;
                                    default: // [mmmmm]
                                        formatBuffer.append(extendedLocaleInfo.getLongMonthName(dateTime.m_nMonth),0,1);
                                        bFlag = false;
                                        continue;
                                }
                                break;
                            case eDay:
                            case eThaiDay:
                                switch (qualifier)
                                {
                                    case 1: // [d]
                                    case 2: // [dd]
                                        nValue = dateTime.m_nDay;
                                        break;
                                    case 3: // [ddd]
                                        formatBuffer.append(extendedLocaleInfo.getShortDayName(dateTime.m_nWeekday));
                                        bFlag = false;
                                        continue;
                                    default: //[dddd]
                                        formatBuffer.append(extendedLocaleInfo.getLongDayName(dateTime.m_nWeekday));
                                        bFlag = false;
                                        continue;
                                }
                                break;
                            case eYear:
                                // The buffer's all-years flag forces four-digit years; a two-digit
                                // year keeps the year modulo 100, e.g. a year ending in 05 gives
                                // 5, zero-filled to width 2.
                                if (formatBuffer.m_bAllYearsYYYY)
                                    qualifier = 4;
                                nValue = qualifier<3 ? (int)dateTime.m_nYear%100: (int)dateTime.m_nYear;
                                break;

                           case eHour:
                           case eThaiHour:
                                // Reads the 12-hour flag operand: 0 uses the 24-hour value,
                                // anything else the 12-hour one.
                                nValue = parser.getNextChar() == 0 ?
                                    (int)dateTime.m_nHour :
                                    (int)dateTime.m_n12Hour;
                                break;
                           case eMinute:
                           case eThaiMinute:
                                nValue = dateTime.m_nMinute;
                                break;
                           case eSecond:
                           case eThaiSecond:
                           case eTotalSeconds:
                           case eThaiTotalSeconds:
                                // Append does not pad with 0
                                if (nChar == eTotalSeconds || nChar == eThaiTotalSeconds)
                                {
                                    // Elapsed seconds are appended as a double and then padded
                                    // with leading '0's until the field reaches the stored run
                                    // length, e.g. a width of 3 turns 75 into 075.
                                    int nLength = formatBuffer.m_nLength;

                                    formatD2D.appendDoubleToBuf(dateTime.getTotalSeconds(), formatBuffer, decimalPlace);
                                    while (formatBuffer.m_nLength - nLength < qualifier)
                                        formatBuffer.insert('0', nLength);
                                }
                              else
                                  formatBuffer.appendZeroFill(dateTime.m_nSecond, qualifier);

                              // Fractional seconds write the milliseconds zero-filled to m_nScale
                              // digits.
                              if (m_nScale != 0)
                              {
                                formatBuffer.append(extendedLocaleInfo.m_ctDecimalSeparator);
                                formatBuffer.appendZeroFill(dateTime.m_nMilliSecond, m_nScale);
                              }
                            // Seconds are complete, so continue skips the shared appendZeroFill.
                            continue;

                            case eTotalHours:
                            case eThaiTotalHours:
                            // Elapsed hours and minutes are whole totals written with the stored
                            // run length as width.
                            nValue = dateTime.getTotalHours();
                            break;
                            case eTotalMinutes:
                            case eThaiTotalMinutes:
                            nValue = dateTime.getTotalMinutes();
                            break;
                            case eEraName:
                                switch (qualifier)
                                {
                                    case 1: // [g]
                                        formatBuffer.append(dateTime.m_strShortEraName);
                                        continue;
                                    case 2: // [gg]
                                        formatBuffer.append(dateTime.m_strMediumEraName);
                                        continue;
                                    default: // [ggg]
                                        formatBuffer.append(dateTime.m_strLongEraName);
                                        continue;
                                }
                            case eEraYear:
                                // One year and date-time-type combination writes a fixed char in
                                // place of the era year; otherwise the era year is written as a
                                // number.
                                if ((dateTime.m_nYear == 1912) && (extendedLocaleInfo.m_eDateTimeType == 6))
                                {
                                    formatBuffer.append('\u5143');  // first year of the era
                                    continue;
                                }
                                nValue = dateTime.m_nEraYear;
                                break;
                            case eFarEastDay:
                                switch (qualifier)
                                {
                                    case 3: // [aaa]
                                        formatBuffer.append(extendedLocaleInfo.getAltShortDayName(dateTime.m_nWeekday));
                                        continue;
                                    default: // [aaaa]
                                        formatBuffer.append(extendedLocaleInfo.getAltLongDayName(dateTime.m_nWeekday));
                                        continue;
                                }
                            case eThaiYear:
                            case eBhuddistYear:
                                if (formatBuffer.m_bAllYearsYYYY)
                                    qualifier = 4;
                                nValue = qualifier<3 ? (int)dateTime.m_nBhuddistYear%100: (int)dateTime.m_nBhuddistYear;
                                break;
                        }
                        // Numeric fields are zero-filled to the stored width, e.g. day 5 with
                        // width 2 gives 05.
                        formatBuffer.appendZeroFill(nValue, qualifier);
                    }
                    finally
                    {
                        // Converts the digits written since nLen to Thai digits for Thai fields.
                        if (bFlag)
                        {
                            formatBuffer.convertDigits(nLen, '\u0e50');
                            bFlag = false;
                        }
                    }
                    break;
                }
                case eAM_PM :
                case eA_P :
                case eSystemAM_PM :
                {
                    // qualifier is the marker's length; the marker's chars are still ahead of the
                    // parser.
                    char qualifier = parser.getNextChar();
                    int startOffset = 0, endOffset = 0;
                    int i;
                    // text before '/' is used before noon, text after it from noon on
                    for (i = 0; i < qualifier; ++i)
                    {
                        // Example: AM/PM at hour 15 finds '/' at 2, so chars 3 to 4 give PM;
                        // before noon chars 0 to 1 give AM.
                        int nWeight = parser.getWeightFromOffset(i);
                        if (nWeight == '/')
                        {
                            if (dateTime.m_nHour < 12)
                                endOffset = i;
                            else
                            {
                                startOffset = i + 1;
                                endOffset = qualifier;
                            }
                            break;
                        }
                    }
                    while (startOffset < endOffset)
                        formatBuffer.append(parser.getCharFromOffset(startOffset++));
                    // Skips the marker's chars whatever was written.
                    parser.skip(qualifier);
                    break;
                }
                case eValString :
                    // The text symbol writes the value itself.
                    value.appendValue(formatBuffer, group, extendedLocaleInfo);
                    break;
                case eDecimalSeparator :
                {
                    // Before the decimal point, any integer digits not yet written are flushed.
                    FormatDigits d = digits[0];
                    int nDigits = d.getNrCharsLeft();
                    for (; nDigits > 0; --nDigits)
                        formatBuffer.append(d.getNextChar());
                    formatBuffer.append(extendedLocaleInfo.m_ctDecimalSeparator);
                    break;
                }
                case eCurrency :
                    formatBuffer.append(extendedLocaleInfo.m_stCurrencySymbol);
                    break;
                case eString :
                    formatBuffer.append(parser, parser.getNextChar());
                    break;
                case eChar :
                    formatBuffer.append(parser.getNextChar());
                    break;
                case eFill :
                    // Fill only records where the fill goes and which char repeats; nothing is
                    // written now.
                    formatBuffer.m_nFillPos = formatBuffer.m_nLength;
                    formatBuffer.m_cFillChar = parser.getNextChar();
                    break;
                case eSpaceChar :
                    // Skip adds a gap the width of the stored char.
                    formatBuffer.addSpaceChar(parser.getNextChar(), formatBuffer.m_nLength);
                    break;
                case eDateChar :
                    formatBuffer.append(extendedLocaleInfo.m_ctDateSeparator);
                    break;
                case eTimeChar :
                    formatBuffer.append(extendedLocaleInfo.m_ctTimeSeparator);
                    break;
                case eLocale :
                    // Writes the currency text and steps over the two locale-id chars.
                    formatBuffer.append(parser, parser.getNextChar());
                    parser.advance();
                    parser.advance();
                    break;
                case eGeneral :
                    // General numbers write an optional sign, then up to 10 significant digits,
                    // recording the magnitude and the written span in formatBuffer's general
                    // fields; non-numbers are written as their own text.
                    if (value.isNumber())
                    {
                        int nLen = formatBuffer.m_nLength;
                        try
                        {
                            formatBuffer.m_nGeneralValue = value.m_nNumber;
                            // The magnitude is kept and the sign written separately, except under
                            // [<0].
                            if (formatBuffer.m_nGeneralValue < 0)
                            {
                                formatBuffer.m_nGeneralValue = -formatBuffer.m_nGeneralValue;
                                if (m_eOperator != eLessOp || m_nOperand != 0)
                                    formatBuffer.append('-');
                            }
                            formatBuffer.m_bIsGeneral = true;
                            formatBuffer.m_nGeneralPrecision = 10;
                            formatBuffer.m_nGeneralStart = formatBuffer.m_nLength;
                            formatD2D.doubleToDigits(formatBuffer.m_nGeneralValue,
                                                 formatBuffer.m_nGeneralPrecision,
                                                 formatBuffer.m_nGeneralPrecision,
                                                 true, 0);
                            formatD2D.append(formatBuffer, extendedLocaleInfo.m_ctDecimalSeparator);
                            formatBuffer.m_nGeneralEnd = formatBuffer.m_nLength;
                        }
                        finally
                        {
                            // Thai conversion applies only when an eThaiDigits code came earlier
                            // in the stream.
                            if (bComplexCtl)
                                formatBuffer.convertDigits(nLen, '\u0e50');
                        }
                    }
                    else
                        value.appendValue(formatBuffer, group, extendedLocaleInfo);
                    break;
                case eThaiDigits:
                    // Converts the shared digits to Thai and sets bComplexCtl for a later General
                    // code.
                    bComplexCtl = true;
                    for (int i = 0; i < digits.length; ++i)
                        digits[i].convertDigits('\u0e50');
                    break;
                default :
                    // The end code releases the parser and reports success.
                    group.release(parser);
                    return true;
            }
        }
    }

    /**
     * Rounds value.m_nNumber in place to the precision this section shows; zero is left alone, and
     * only General, number, currency, percent and scientific sections change the value.
     */
    void setPrecisionAsDisplayed(Group group, Value value)
    {
        double nNum = value.m_nNumber;

        if (nNum != (double)0)
        {
            DoubleToDigits formatD2D = group.formatD2D;
            // nExp starts as m_nScale, so the power-of-ten shift is taken into account for
            // fixed-point types.
            int nSigDigits = 0, nExp = m_nScale;
            switch (m_eType)
            {
                case eGeneralType :
                    // General keeps 15 significant digits, measured from the position firstDigit
                    // reports for the magnitude.
                    nSigDigits = 15;
                    nExp = com.f1j.math.Math.firstDigit(com.f1j.math.Math.fabs(nNum));
                    break;
                case eFractionType :
                {
                    formatD2D.getFractionInfo(nNum, m_digits[0].m_nDigits,
                                          m_digits[2].m_nDigits,
                                          m_nDenominator);
                    double d = formatD2D.m_nFractionInteger + (formatD2D.m_nFractionNumerator/formatD2D.m_nFractionDenominator);
                    if (formatD2D.m_bNegative)
                        d = -d;
                    return;
                }
                case eNumberType :
                case eCurrencyType :
                case ePercentType :
                    // Fixed point: decimal places minus scale, e.g. '0.0,' gives 1 - 3 = -2 and
                    // '0.0%' gives 1 - (-2) = 3.
                    nSigDigits = m_digits[1].m_nDigits;
                    break;
                case eScientificType :
                    // Scientific keeps integer plus fraction placeholders as significant digits,
                    // measured from the first digit's position.
                    nSigDigits = m_digits[0].m_nDigits + m_digits[1].m_nDigits;
                    nExp = com.f1j.math.Math.firstDigit(com.f1j.math.Math.fabs(nNum));
                    break;
                default :
                    return;
            }
            // nSigDigits - nExp is passed to Math.round as the rounding position.
            value.m_nNumber = com.f1j.math.Math.round(nNum, nSigDigits - nExp);
        }
    }

    /**
     * Decimal places shown: fraction placeholders for fixed-point types, integer plus fraction
     * placeholders for scientific, and 0 for every other type.
     */
    int getNumDecimalPlaces()
    {
        switch (m_eType)
        {
        case eFractionType :
            return 0;
        case eStringType :
        case eDateType :
        case eDateTimeType :
        case eGeneralType :
            return 0;
        case eNumberType :
        case eCurrencyType :
        case ePercentType :
            return m_digits[1].m_nDigits;
        case eScientificType :
            return m_digits[0].m_nDigits +
                m_digits[1].m_nDigits;
        case eNoType :
            return 0;
        }
        return 0;
    }

    /**
     * The types that accept number symbols; parse uses it to decide whether currency, percent,
     * exponent and placeholders may join the current type.
     */
    boolean isNumeric()
    {
        return
            m_eType == eNumberType ||
            m_eType == eCurrencyType ||
            m_eType == ePercentType ||
            m_eType == eScientificType ||
            m_eType == eFractionType;
    }

    /**
     * Set by the first symbol that decides it, starting from eNoType.
     */
    short               m_eType;           // non-editable type of format
    short               m_eOperator;       // a criteria for format that was entered
    /**
     * Meaningful only with a comparison operator; 0 when no number followed the operator.
     */
    double               m_nOperand;        // the operand associated with format operator
    boolean               m_bCommas;         // does value include a thousands separator?
    boolean               m_bFill;           // is value filled with a character?
    boolean               m_bParens;         // does value include left paren?
    boolean               m_bIsColor;        // does criteria include a color
    boolean               m_bIsDate;         // does format include a date component
    boolean               m_bIsTime;         // does format include a time component
    /**
     * True when the condition came from the format text; unparse writes a condition back only
     * then.
     */
    boolean               m_bUserOperator;
    /**
     * Index into the color tokens, eBlack to eColor, or eNoColor.
     */
    short               m_eColor;
    /**
     * Zero-based number of a numbered color, 0 to 55.
     */
    int                 m_nColor;
    /**
     * For numbers a power-of-ten shift (-2 per percent sign, +3 per trailing thousands separator,
     * forced to 0 for fraction and scientific); for date and time sections the count of
     * fractional-second digits.
     */
    int                 m_nScale;
    /**
     * Fixed fraction denominator, or 0 when the denominator is written with placeholders.
     */
    int                 m_nDenominator;
    /**
     * Indexed by the digit-group operand of the placeholder codes: 0 integer, 1 fraction or
     * numerator, 2 exponent or denominator.
     */
    Digits[] m_digits;    // digit requirements

    /**
     * Matches the three digit groups used as placeholder operands.
     */
    static final int kNrDigitsObjects = 3;
    /**
     * Count of condition tokens; operator codes up to eGreaterOp are their indices.
     */
    static final int kNrFormatOps = 6;
    /**
     * Count of color tokens, eBlack through eColor; eNoColor sits just past them.
     */
    static final int kNrFormatColors = 9;

    // type of format
    public static final short eGeneralType      = 0;
    public static final short eNumberType       = 1;
    public static final short eCurrencyType     = 2;
    public static final short eDateType         = 3;
    public static final short eDateTimeType     = 4;
    public static final short ePercentType      = 5;
    public static final short eFractionType     = 6;
    public static final short eScientificType   = 7;
    public static final short eStringType       = 8;
    /**
     * The cleared state; a section holding only literal text keeps it after parsing.
     */
    public static final short eNoType           = 9;

    // symbols
    static final short eGeneral =0;
    /**
     * Each placeholder code carries one operand, the digit group.
     */
    static final short eDigit = 1;
    static final short eDigitIfNeeded = 2;
    static final short eDigitOrSpace = 3;
    static final short eDecimalSeparator = 4;
    static final short eCurrency = 5;
    static final short eScientific = 6;
    static final short ePercent = 7;
    static final short eFraction = 8;
    static final short eMonth = 9;
    static final short eDay = 10;
    static final short eYear = 11;
    static final short eHour = 12;
    static final short eMinute = 13;
    static final short eSecond = 14;
    static final short eAM_PM = 15;
    static final short eA_P = 16;
    static final short eSystemAM_PM = 17;
    static final short eChar = 18; // extra character
    static final short eString = 19; // string
    static final short eValString = 20;
    static final short eFill = 21; // fill
    static final short eSpaceChar = 22; // next character is the width of a space
    static final short eDateChar = 23;
    static final short eTimeChar = 24;
    static final short eLocale = 25;
    static final short eTotalHours = 26;
    static final short eTotalMinutes = 27;
    static final short eTotalSeconds = 28;
    static final short eEraName   = 29;
    static final short eEraYear   = 30;
    static final short eFarEastDay = 31;
    /**
     * eThaiMonth to eThaiTotalSeconds form a contiguous range that format tests with two
     * comparisons, so other codes must not be placed inside it.
     */
    static final short eThaiMonth = 32;
    static final short eThaiDay = 33;
    static final short eThaiYear = 34;
    static final short eThaiHour = 35;
    static final short eThaiMinute = 36;
    static final short eThaiSecond = 37;
    static final short eThaiTotalHours = 38;
    static final short eThaiTotalMinutes = 39;
    static final short eThaiTotalSeconds = 40;
    static final short eBhuddistYear = 41;
    static final short eThaiDigits = 42;
    /**
     * unparse and format stop when they read this code.
     */
    static final short eEnd = 43; // end of the format

    // SingleFormats parse phase
    static final short kDateTimePass = 0;


    // operators in the format [<operator><operand>]
    static final short           eLessEqualOp =0;
    /**
     * Operator codes are indices into the condition tokens, so their order must follow that list;
     * eAnyOp and eNoOp lie outside it.
     */
    static final short           eGreaterEqualOp =1;
    static final short           eNotEqualOp =2;
    static final short           eLessOp =3;
    static final short           eEqualOp =4;
    static final short           eGreaterOp =5;
    static final short           eAnyOp =6;     // matches all values
    static final short           eNoOp =7;               // no operator

    // colors
    static final short           eBlack =0;
    /**
     * Color codes index the color tokens and choose the palette index written by format.
     */
    static final short           eBlue =1;
    static final short           eCyan =2;
    static final short           eGreen =3;
    static final short           eMagenta =4;
    static final short           eRed =5;
    static final short           eWhite =6;
    static final short           eYellow =7;
    static final short           eColor =8; // one of "color<n>"
    static final short           eNoColor =9;


}
