/*
 * Turns formula text into a token list by recursive descent and rejects bad input with an error
 * code. parse sets per-call options from a flag word. getNextToken then scans one token at a time
 * into shared fields: m_eCurToken, m_val, m_curRange, m_curOp, m_curFunc and the name fields.
 * parseOperator climbs the operator levels down to parseElement, parseFunc handles argument lists,
 * and together they emit tokens to a FormulaBuilder, mostly after their operands. The lookahead
 * token always sits in those fields, so each parsing method expects the first token of its
 * construct to be read already and leaves the token after it read. getParseResults then returns
 * the built Formula, or evaluates it and rebuilds a Formula from a cell, area or region result.
 */
package com.f1j.calc;

import com.f1j.ss.AreaParser;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcParseConstants;
import com.f1j.ss.DefinedName;
import com.f1j.ss.IndexExtension;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.Region;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.CharToken;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;
import com.f1j.util.StringParser;
import com.f1j.util.StringToken;
import com.f1j.util.ValueArray;
import com.f1j.util.ValueFormat;
import com.f1j.util.WeightTableBase;

/**
 * Parser for formulas, expressions, and expression lists.
 */
class Parser extends Iterator implements CalcParseConstants {
    /**
     * Caller's option bits from parse; each boolean below is read from one bit, and the low eleven
     * bits (mask 0x7ff) ask getParseResults for a coerced result.
     */
    int m_flags;
    boolean m_bArrayFormula;
    boolean m_bAddNames;
    boolean m_bCellFormula;
    boolean m_bWants3dRefs;
    boolean m_bWants3dNames;
    boolean m_bWantsAbsoluteRefs;
    boolean m_bEncodeDoubles;
    /**
     * Argument class expected at the current position, compared by fixOperandToken with 32, 64 or
     * 96; parse starts it at 64 for cell formulas and 32 otherwise, and parseFunc sets it per
     * argument.
     */
    short m_eGetArgType;
    boolean m_bSpecial;
    /**
     * Lookahead token code written by getNextToken: 16385 after '(', 16386 after ')', 16387 for an
     * argument separator, 16388 for an operator held in m_curOp, 16392 for '{', 16393 at end of
     * text; lower codes are operands.
     */
    short m_eCurToken;
    /**
     * Nesting depth of function argument lists; while non-zero the locale list separator reads as
     * an argument separator instead of an operator, and a parenthesis group saves and zeroes it.
     */
    int m_iGetArgSeparator;
    Op m_curOp;
    Func m_curFunc;
    /**
     * Sheet indexes from the last sheet specifier, put in ascending order by findBook; -2 marks a
     * book-level reference.
     */
    int m_iCurSheet1;
    int m_iCurSheet2;
    /**
     * First error code raised during the current parse; later throwError calls keep it.
     */
    short m_eCurError;
    ExternSheet m_externSheet;
    /**
     * Value format index handed back to the caller, -1 while none is known; a referenced cell's
     * format takes precedence over a function's automatic format.
     */
    short m_nValFormat;
    boolean m_bValFormatFromRef;
    DefinedName m_definedName;
    ExternName m_externName;
    SharedIdentifier m_queryField;
    SharedVRef m_vref;
    /**
     * Cell or area read by getRange; relative rows and columns are held as masked offsets from the
     * formula's own cell.
     */
    TArea m_curRange;
    /**
     * Working copy of the formula text; its m_nNext cursor is moved and reset by every token
     * reader.
     */
    StringParser m_curInfix;
    WeightTableBase m_wt;
    CharBuffer m_cb;
    /**
     * Constant of the current number, string, logical or error token, copied into the token list
     * or into an array constant.
     */
    com.f1j.util.Value m_val;
    /**
     * Remembers from the last cvtArea call which coordinates were relative; parseElement and
     * setValFormatFromRef read it after getRange.
     */
    AreaParser m_rangeParser;
    CalcEngine m_calcEngine;
    FormulaBuilder m_formulaBuilder;
    BasicLocaleInfo m_bli;
    FuncLists m_fl;
    CharToken m_ctListSep;
    CharToken m_ctArrayColSep;
    CharToken m_ctArrayRowSep;
    char[] m_listSepAsArray;
    /**
     * Class of the last element parsed: 32 after references and names, 64 after constants and
     * value operators, 96 after an array constant, a function's return type after a call;
     * parseFunc checks it for arguments that need a reference.
     */
    int m_eLastArgType;
    /**
     * When set, operands are limited to functions and index tokens, and array constants and
     * functions flagged m_bNotInPivotRange raise error 0x12.
     */
    IndexExtension m_indexExtension;
    /**
     * One of the eTrigger constants. parse starts it at eTrigger1 outside cell formulas, aggregate
     * arguments reset it to eTrigger1, and nested operands or arguments lift eTrigger1 to
     * eTrigger2; fixOperandToken reads it.
     */
    int m_eTriggerA;
    /**
     * Lets fixOperandToken push function results to class 96; it starts true outside cell
     * formulas.
     */
    boolean m_bTriggerF;
    static final int eTriggerNone = 0;
    static final int eTrigger1 = 1;
    static final int eTrigger2 = 2;
    static final int kMaxFuncNest = 30;
    static final int kMaxOperatorLevel = 9;
    Parser m_next;

    /**
     * Builds the per-engine scratch objects once; m_wt is the weight table of m_curInfix, so
     * weights from the text and from operator and function names compare in one table.
     */
    Parser(CalcEngine eng) {
        m_calcEngine = eng;
        m_curRange = new TArea();
        m_curInfix = new StringParser(eng.m_group);
        m_wt = m_curInfix.m_wt;
        m_cb = new CharBuffer();
        m_val = new com.f1j.util.Value();
        m_rangeParser = new AreaParser();
    }

    /**
     * Keeps only the first error code for the caller and always throws the generic bad-formula
     * exception, so every failure unwinds the whole parse and code after a throwError call never
     * runs.
     */
    void throwError(short err)
            throws InvalidArgumentException {
        if (m_eCurError == 0) {
            m_eCurError = err;
        }
        throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
    }

    /**
     * Emits an operator after its operands are already in the list, with the attribute word from
     * getAttributes, which is zero here.
     */
    void putOperator(Op op) {
        m_formulaBuilder.putToken(op, getAttributes());
    }

    /**
     * Runs one parse: resets the per-call state from flags, reads the first token, parses a whole
     * expression at the loosest level 9, and accepts only if the lookahead is then the end-of-text
     * token 16393. Empty text fails, because the first getNextToken returns false. The builder is
     * taken here and released in the finally block whatever happens, and retValFormat[0] receives
     * the value format even when the parse throws.
     */
    Formula parse(StringParser si, int flags, short[] retValFormat, BasicLocaleInfo bli)
            throws InvalidArgumentException {
        m_flags = flags;
        m_formulaBuilder = m_calcEngine._getFormulaBuilder();
        try {
            m_nValFormat = -1;
            m_bValFormatFromRef = false;
            // Only bit 0x4000 makes an array formula; startTokens must hear this before any token
            // is put.
            m_bArrayFormula = (m_flags & 0x4000) != 0;
            m_formulaBuilder.startTokens(m_bArrayFormula);
            m_eCurError = 0;
            m_curInfix.copy(si);
            m_bCellFormula = (m_flags & 0x2000) != 0;
            m_bWants3dRefs = (m_flags & 0x100000) != 0;
            m_bWantsAbsoluteRefs = (m_flags & 0x200000) != 0;
            m_bWants3dNames = (m_flags & 0x10000) != 0;
            m_eGetArgType = (short) (m_bCellFormula ? 64 : 32);
            m_bAddNames = (m_flags & 0x1000) != 0;
            m_bSpecial = false;
            m_bEncodeDoubles = (m_flags & 0x40000) != 0;
            // Outside cell formulas both triggers start active so fixOperandToken can widen
            // operands; cell formulas start with eTriggerNone.
            m_bTriggerF = !m_bCellFormula;
            m_eTriggerA = m_bCellFormula ? 0 : 1;
            m_bli = bli;
            // Locale separators are used only for a non-internal format locale; internal locales
            // use ',' for lists and array columns and ';' for array rows, so {1,2;3,4} reads the
            // same under all of them.
            if (!Locale.isAnyInternalLocale(m_bli.m_lcidFormat)) {
                m_ctListSep = m_bli.m_ctListSeparator;
                m_listSepAsArray = m_bli.m_listSepAsArray;
                m_ctArrayColSep = m_bli.m_ctArrayColSeparator;
                m_ctArrayRowSep = m_bli.m_ctArrayRowSeparator;
            } else {
                m_ctListSep = m_ctArrayColSep = new CharToken(m_calcEngine.m_group, m_bli.m_lcidUI, ',');
                m_ctArrayRowSep = new CharToken(m_calcEngine.m_group, m_bli.m_lcidUI, ';');
                m_listSepAsArray = new char[1];
                m_listSepAsArray[0] = ',';
            }
            // Built-in function names are looked up for the UI locale id.
            m_fl = FuncLists.getFuncLists(m_calcEngine.m_group, m_bli.m_lcidUI);
            m_iGetArgSeparator = 0;
            // The first token is read here because every parse method expects the lookahead
            // already loaded.
            if (getNextToken((short) 0)) {
                parseOperator(9);
                if (m_eCurToken == 16393) {
                    // Bit 0x8000 asks the builder to check array iteration before the results are
                    // taken.
                    if ((m_flags & 0x8000) != 0) {
                        m_formulaBuilder.checkArrayIterator();
                    }
                    return getParseResults();
                }
            }
            throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
        } finally {
            // getParseResults may already have released the builder and set the field to null;
            // this test keeps it from being released twice.
            if (m_formulaBuilder != null) {
                m_calcEngine.release(m_formulaBuilder);
            }
            m_formulaBuilder = null;
            if (retValFormat != null) {
                retValFormat[0] = m_nValFormat;
            }
        }
    }

    /**
     * When flags ask for a result kind (any bit of 0x7ff), returns the formula itself if it is
     * already of an accepted kind; otherwise it evaluates the formula at the current cell and
     * rebuilds a Formula from the resulting cell, area or region. A cell passes with any of bits
     * 1, 2 or 4, an area or 3D area with 2 or 4, a region only with 4, a constant with 8 and base
     * token 32 with 0x10. With flags 2, the text A1:B2 is a single area token and returns at once.
     */
    private Formula getParseResults()
            throws InvalidArgumentException {
        Formula f = (Formula) m_formulaBuilder.finishTokens();
        if ((m_flags & 0x7ff) == 0) {
            // No result type was requested, just return the Formula.
            return f;
        }

        // Some kind of result coercion was requested by the caller ...

        if (f.m_firstToken.isNameToken() && (m_flags & 0x800) == 0) {
            // If this is a simple name reference, check for a direct return:
            Token t = f.m_firstToken.m_next;
            boolean bDirectReturn = false;
            // Names joined by token 16 appear in postfix order (name, name, 16); the walk skips
            // each name-and-16 pair and reaches null only when the whole formula is such a chain,
            // e.g. N1 alone or N1 N2 16.
            while (t != null) {
                if (t.isNameToken()) {
                    Token t2 = t.m_next;
                    if (t2 != null && t2.m_eToken == 16) {
                        t = t2.m_next;
                        continue;
                    }
                }
                break;
            }
            // Only a pure name chain is evaluated here; the kind of its value decides whether the
            // formula may be returned as it is.
            if (t == null) {
                Value v = (Value) m_calcEngine.evaluate(f, m_sheet, getRow(), getCol(), false);
                if (v.isCell()) {
                    bDirectReturn = (m_flags & 7) != 0;
                } else if (v.isArea() || v.isArea3d()) {
                    bDirectReturn = (m_flags & 6) != 0;
                } else if (v.isRegion()) {
                    bDirectReturn = (m_flags & 4) != 0;
                }
            }
            if (bDirectReturn) {
                return f;
            }
        } else if (f.m_firstToken.m_next == null && (f.m_firstToken.isReference())) {
            // Check for a single base reference token:
            if (f.m_firstToken.isRefToken()) {
                if ((m_flags & 7) != 0) {
                    return f;
                }
            } else if (f.m_firstToken.isAreaToken()) {
                if ((m_flags & 6) != 0) {
                    return f;
                }
            } else if (f.m_firstToken.getBaseToken() == 32) {
                if (((m_flags & 0x10)) != 0) {
                    return f;
                }
            } else {
                if (f.isConstant()) {
                    if ((m_flags & 8) != 0) {
                        return f;
                    }
                }
            }
        } else if (f.m_firstToken.isReference() && ((m_flags & 4)) != 0) {
            // Check if the formula is a single reference chain
            Token t = f.m_firstToken.m_next;
            // Walks reference tokens two at a time; the formula is returned unchanged only when
            // the walk ends exactly past the last token.
            while (t != null && t.isReference()) {
                Token t2 = t.m_next;
                if (t2 == null || !t2.isReference()) {
                    break;
                }
                t = t2.m_next;
            }
            if (t == null) {
                return f;
            }
        }

        // If we made it here, we have to return the evaluated formula result, rather than the formula itself.
        m_calcEngine.release(m_formulaBuilder);
        // Nulling the builder here makes parse's finally block skip its own release.
        m_formulaBuilder = null;

        Value v = (Value) m_calcEngine.evaluate(f, m_sheet, getRow(), getCol(), false);

        if (v.isCell()) {
            if ((m_flags & 7) != 0) {
                v.getArea(m_curRange);
                // areaToFormula builds a new reference formula on the sheet the value came from,
                // using the area copied into m_curRange.
                return (Formula) m_calcEngine.areaToFormula(v.getSheet(), m_book, m_curRange);
            }
        } else if (v.isArea() || v.isArea3d()) {
            if ((m_flags & 6) != 0) {
                v.getArea(m_curRange);
                return (Formula) m_calcEngine.areaToFormula(v.getSheet(), m_book, m_curRange);
            }
        } else if (v.isRegion() && ((m_flags & 4)) != 0) {
            Region r = v.getRegion();
            return (Formula) m_calcEngine.regionToFormula(v.getSheet(), m_book, r);
        }

        // A number, text or a kind the flags do not accept fails here with the generic error
        // instead of eBadFormula.
        throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
    }

    /**
     * Reads the start of an operand; a ')' or argument separator there means an operand is
     * missing, as in 1+) or SUM(1+,2), and raises error 1.
     */
    void getNextOperand()
            throws InvalidArgumentException {
        getNextToken((short) 0);
        if (m_eCurToken == 16386 || m_eCurToken == 16387) {
            throwError((short) 0x01);
        }
    }

    /**
     * Parses an expression at precedence level range, where level 0 holds the tightest operators
     * and parseElement reads the operands. Each level parses operands at the level below and loops
     * over operators whose m_iOrder equals range, emitting each operator after its right operand,
     * so the output is postfix and operators of one level group left to right. If '+' sits at a
     * higher level than '*', 1+2*3 emits 1 2 3 * + and 1*2+3 emits 1 2 * 3 +.
     */
    void parseOperator(int range)
            throws InvalidArgumentException {
        // A prefix operator of this level applies to an operand parsed at the same level, so two
        // such prefixes in a row nest: the inner operator is emitted first, then the outer.
        if (m_eCurToken == 16388 && range == m_curOp.m_iOrder && m_curOp.m_bIsUnary) {
            Op op = m_curOp;
            getNextOperand();
            parseOperator(range);
            putOperator(op);
            m_eLastArgType = op.m_bRefOperands ? 32 : 64;
            return;
        }
        if (range > 0) {
            parseOperator(range - 1);
        } else {
            // Operands below an operator run under eTrigger2 unless triggering is off, and the
            // saved state is put back afterwards so sibling operands see the original.
            int triggerA = m_eTriggerA;
            m_eTriggerA = m_eTriggerA == 0 ? 0 : 2;
            parseElement();
            m_eTriggerA = triggerA;
        }

        while (m_eCurToken == 16388 && range == m_curOp.m_iOrder) {
            Op op = m_curOp;
            // A postfix operator is emitted at once and another operator is then expected, so
            // postfix operators in a row all apply.
            if (op.m_bIsPostUnary) {
                putOperator(op);
                m_eLastArgType = op.m_bRefOperands ? 32 : 64;
                getNextToken((short) 1);
            } else {
                int triggerA = m_eTriggerA;
                m_eTriggerA = m_eTriggerA == 0 ? 0 : 2;
                getNextOperand();
                if (range > 0) {
                    parseOperator(range - 1);
                } else {
                    parseElement();
                }
                m_eTriggerA = triggerA;
                putOperator(op);
                m_eLastArgType = op.m_bRefOperands ? 32 : 64;
            }
        }
    }

    final void putToken(Token t, int attr) {
        m_formulaBuilder.putToken(t, attr);
    }

    /**
     * Attribute word attached to every emitted token; zero in this class.
     */
    int getAttributes() {
        return 0;
    }

    /**
     * Takes the value format of the first referenced cell as the formula's format. Relative
     * coordinates that getRange stored as masked offsets are made absolute again by adding the
     * current row or column: a reference to row 3 from a formula in row 5 is stored as 3-5 masked
     * to 0x3ffffffe, and 0x3ffffffe+5 masked with 0x3fffffff gives 3. A format index below 0
     * leaves later references free to set it.
     */
    void setValFormatFromRef(SheetImpl ref) {
        if (ref == null || m_bValFormatFromRef) {
            return;
        }
        com.f1j.ss.Cell c = ref.getCell(m_rangeParser.isRow1Relative() ? m_curRange.getRow1() + getRow() & 0x3fffffff : m_curRange.getRow1(),
                m_rangeParser.isCol1Relative() ? m_curRange.getCol1() + getCol() & 0x7fff : m_curRange.getCol1());
        if (c != null) {
            ValueFormat vf = c.getValueFormat();
            m_nValFormat = (short) ref.m_book.findValueFormat(vf);
            m_bValFormatFromRef = m_nValFormat >= 0;
        }
    }

    /**
     * Uses the current function's automatic format only when no format is set yet; automatic
     * values 18 and 19 are replaced by the locale's preferred time format index, asked with false
     * and true respectively.
     */
    void setValFormatFromFunc() {
        if (m_curFunc != null && m_nValFormat < 0) {
            m_nValFormat = m_curFunc.m_nAutoValFormat;
            switch (m_nValFormat) {
                case 18:
                    m_nValFormat = (short) m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(false);
                    break;
                case 19:
                    m_nValFormat = (short) m_book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true);
                    break;
            }
        }
    }

    /**
     * Emits the operand held in the lookahead and ends by reading the next token as an operator
     * (getNextToken with 1). Token codes below 0x4001 pass through Base.getTokenBase before the
     * switch, so codes it maps to one base share a case. A ')' or argument separator returns
     * without emitting or reading and is left to the caller; any other unmatched token raises
     * error 1.
     */
    void parseElement()
            throws InvalidArgumentException {
        switch (m_eCurToken < 0x4001 ? Base.getTokenBase(m_eCurToken) : m_eCurToken) {
            case 23:
            case 28:
            case 29:
            case 31:
                m_formulaBuilder.putTokenValue(m_val, getAttributes());
                m_eLastArgType = 64;
                break;
            case 34:
            case 33:
                setValFormatFromFunc();
                parseFunc();
                break;
            case 35:
                putName(false);
                m_eLastArgType = 32;
                break;
            case 57:
                putName(true);
                m_eLastArgType = 32;
                break;
            case 2176:
                m_formulaBuilder.putTokenIndexExtension(m_eCurToken, m_indexExtension.getCurrentIndex(), getAttributes());
                m_eLastArgType = 64;
                break;
            case 2688:
                m_formulaBuilder.putTokenQueryField(m_queryField, m_eCurToken, getAttributes());
                m_eLastArgType = 64;
                break;
            case 2464:
                m_formulaBuilder.putTokenVRef(m_vref, m_eCurToken, getAttributes());
                m_eLastArgType = 32;
                break;
            case 36:
                // Relative flags are dropped when absolute references are wanted; getRange then
                // left m_curRange absolute too.
                m_formulaBuilder.putTokenRef(m_curRange.getRow1(), m_curRange.getCol1(), !m_bWantsAbsoluteRefs && m_rangeParser.isRow1Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isCol1Relative(), m_eCurToken, getAttributes());
                m_eLastArgType = 32;
                setValFormatFromRef(m_sheet);
                break;
            case 58:
                m_formulaBuilder.putTokenRef3d(m_externSheet, m_curRange.getRow1(), m_curRange.getCol1(), !m_bWantsAbsoluteRefs && m_rangeParser.isRow1Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isCol1Relative(), m_eCurToken, getAttributes());
                m_eLastArgType = 32;
                // The format lookup runs only when the specifier named a real sheet of that book;
                // a book-level -2 fails the lower bound.
                if (m_iCurSheet1 >= 0 && m_iCurSheet1 < m_externSheet.m_supBook.m_book.getSheetCount()) {
                    setValFormatFromRef(m_externSheet.m_supBook.m_book.getSheetImpl(m_iCurSheet1));
                }
                break;
            case 37:
                m_formulaBuilder.putTokenArea(m_curRange.getRow1(), m_curRange.getCol1(), m_curRange.getRow2(), m_curRange.getCol2(), !m_bWantsAbsoluteRefs && m_rangeParser.isRow1Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isCol1Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isRow2Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isCol2Relative(), m_eCurToken, getAttributes());
                m_eLastArgType = 32;
                setValFormatFromRef(m_sheet);
                break;
            case 59:
                m_formulaBuilder.putTokenArea3d(m_externSheet, m_curRange.getRow1(), m_curRange.getCol1(), m_curRange.getRow2(), m_curRange.getCol2(), !m_bWantsAbsoluteRefs && m_rangeParser.isRow1Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isCol1Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isRow2Relative(), !m_bWantsAbsoluteRefs && m_rangeParser.isCol2Relative(), m_eCurToken, getAttributes());
                m_eLastArgType = 32;
                m_eLastArgType = 32;
                if (m_iCurSheet1 >= 0 && m_iCurSheet1 < m_externSheet.m_supBook.m_book.getSheetCount()) {
                    setValFormatFromRef(m_externSheet.m_supBook.m_book.getSheetImpl(m_iCurSheet1));
                }
                break;
            case 16385:
                // A parenthesised group saves the argument depth and zeroes it, so a list
                // separator inside, as in SUM((A1,B1)), is read as an operator; an empty () is
                // rejected before parsing.
                int tokenStartStartOuterParen = m_iGetArgSeparator;
                m_iGetArgSeparator = 0;
                getNextToken((short) 0);
                if (m_eCurToken == 16386) {
                    throwError((short) 0x01);
                }
                parseOperator(9);
                if (m_eCurToken != 16386) {
                    throwError((short) 0x02);
                }
                m_formulaBuilder.putTokenParen();
                m_iGetArgSeparator = tokenStartStartOuterParen;
                break;
            // Reads {...} row by row into a ValueArray; only number, string, logical and error
            // constants may appear, split by the locale's array column and row separators. The
            // first row fixes the column count and each later row must match: {1,2;3,4} gives 2
            // rows of 2, while {1,2;3} fails with error 1 when its second row ends after one
            // value.
            case 16392:
                if (m_indexExtension != null) {
                    throwError((short) 0x12);
                }
                int nRows = 0;
                int nColumns = 0;
                int nCols = 0;
                ValueArray val = new ValueArray();
                do {
                    getNextToken((short) 0);
                    switch (m_eCurToken) {
                        case 23:
                        case 28:
                        case 29:
                        case 31:
                            // The array grows to cover the next cell when needed, so values fill
                            // in row by row without a preset size.
                            if (nRows >= val.getRowCount() || nCols >= val.getColCount()) {
                                val.setSize(nRows + 1, nCols + 1);
                            }
                            val.getValue(nRows, nCols).copy(m_val);
                            ++nCols;
                            m_curInfix.clipWhiteSpace();
                            short w = m_curInfix.getNextWeight();
                            if (w != m_ctArrayColSep.m_nWeight) { // Check for end of column
                                if (w == m_ctArrayRowSep.m_nWeight || w == 125) { // Check for end of row
                                    ++nRows;
                                    if (nRows == 1) {
                                        nColumns = nCols;
                                    } else if (nCols != nColumns) {
                                        throwError((short) 0x01);
                                    }
                                    // The closing brace, weight 125, ends the last row; the array
                                    // goes out with its class set by fixOperandToken from 64, and
                                    // the method returns after reading the following operator
                                    // itself.
                                    if (w == 125) {
                                        m_formulaBuilder.putTokenArray(val, true, fixOperandToken(m_curFunc, (short) 64), getAttributes());
                                        m_eLastArgType = 96;
                                        getNextToken((short) 1);
                                        return;
                                    } else {
                                        nCols = 0;
                                    }
                                } else {
                                    throwError((short) 0x01);
                                }
                            }
                            continue;
                        default:
                            throwError((short) 0x01);
                    }
                } while (true);
            // ')' and the argument separator belong to the caller; parseFunc or the parenthesis
            // case reads them.
            case 16386:
            case 16387:
                return;
            default:
                throwError((short) 0x01);
                return;
        }
        getNextToken((short) 1);
    }

    /**
     * Emits a name token from m_definedName or, with grp, a 3D name token that also carries the
     * extern sheet's SupBook and m_externName; getNextNameToken must have set these fields.
     */
    void putName(boolean grp) {
        if (!grp) {
            m_formulaBuilder.putToken(new TokenName(m_definedName, m_eCurToken, getAttributes()), 1);
        } else {
            m_formulaBuilder.putToken(new TokenName3d(m_externSheet.m_supBook, m_definedName, m_externName, m_eCurToken, getAttributes()), 1);
        }
    }

    /**
     * Parses the argument list after a function token; the next token must be '('. Each argument
     * gets its own expected class, special flag and trigger state, restored after it, and the
     * function token is emitted after all arguments, with a count when the arity can vary. For a
     * function taking 1 to 3 arguments, F(1,2) emits 1, 2 and then putTokenFuncVar with count 2; a
     * fixed-arity call uses putTokenFunc with no count. Errors: 3 when no '(' follows, 7 for too
     * few arguments, 2 for too many or a missing ')'.
     */
    void parseFunc()
            throws InvalidArgumentException {
        // Nested calls overwrite m_curFunc while arguments are parsed, so it is saved here and put
        // back at the end.
        Func curFunc = m_curFunc;  // save current function info
        boolean bVarArgs = curFunc.m_eFuncNum == 255;
        short nFuncID = curFunc.m_eFuncNum;
        short saveToken = m_eCurToken; // save current token
        int nArgNum = 0;
        // Raising the depth makes the list separator an argument separator inside this call.
        ++m_iGetArgSeparator;
        short saveGetArgType = m_eGetArgType;
        if (m_indexExtension != null && curFunc.m_bNotInPivotRange) {
            throwError((short) 0x12);
        }
        if (getNextToken((short) 0) && m_eCurToken == 16385) {
            do {
                m_eGetArgType = curFunc.getArgType(nArgNum + 1);
                m_bSpecial = curFunc.getSpecial(nArgNum + 1);
                int saveTriggerA = m_eTriggerA;
                // Aggregate arguments reset triggering to eTrigger1, other arguments lift
                // eTrigger1 to eTrigger2, and eTriggerNone stays off.
                if (curFunc.getAggregate(nArgNum + 1)) {
                    m_eTriggerA = 1;
                } else if (m_eTriggerA == 1) {
                    m_eTriggerA = 2;
                }
                boolean saveTrigger = m_bTriggerF;
                // Outside cell formulas the function trigger is on; in a cell formula it is on
                // only in an array formula, and then only if it was already on or the argument is
                // an aggregate.
                m_bTriggerF = !m_bCellFormula || m_bArrayFormula && (m_bTriggerF || curFunc.getAggregate(nArgNum + 1));
                // Functions with token type 2 turn both triggers off for their arguments.
                if (curFunc.m_eTokenType == 2) {
                    m_eTriggerA = 0;
                    m_bTriggerF = false;
                }
                if (!getNextToken((short) 0)) {
                    break;
                }
                if (m_eCurToken == 16386) { // Check for end of argument list
                    if (nArgNum != 0) { // Argument list ended with a comma
                        ++nArgNum;
                        // The empty last argument of F(1,) is pushed as token 22 and counted; F()
                        // pushes nothing and keeps a count of 0.
                        m_formulaBuilder.putToken((short) 22, getAttributes(), 1);
                    }
                    if (!bVarArgs && nArgNum < curFunc.m_nMinArgs) {
                        // too few arguments
                        break;
                    }
                } else if (!bVarArgs && nArgNum == curFunc.m_nMaxArgs) {
                    // An argument beyond the maximum raises error 2 before it is parsed.
                    throwError((short) 0x02);
                } else {
                    // An empty argument before a separator, as in F(,1), is pushed as token 22
                    // only when another argument may still follow; otherwise the separator passes
                    // through parseOperator without emitting a token, and the max-count check
                    // below raises error 2.
                    if (m_eCurToken == 16387 && (bVarArgs || nArgNum + 1 < curFunc.m_nMaxArgs)) {
                        // Missing argument
                        m_formulaBuilder.putToken((short) 22, getAttributes(), 1);
                    } else {
                        // Parse argument expression
                        parseOperator(9);
                    }
                    ++nArgNum;
                    // An argument that must be a reference rejects anything that did not leave
                    // class 32, such as 1+1.
                    if (curFunc.getNeedsReference(nArgNum) && m_eLastArgType != 32) {
                        throwError((short) 0x01);
                    }
                }
                m_bTriggerF = saveTrigger;
                m_eTriggerA = saveTriggerA;
                // Functions 1 and 100 get control tokens between arguments: after the first
                // argument putTokenIf for 1 or putTokenChoose for 100, and putTokenGoto after each
                // later one.
                if (nFuncID == 1 || nFuncID == 100) {
                    if (nArgNum != 1) {
                        m_formulaBuilder.putTokenGoto();
                    } else if (nFuncID == 1) {
                        m_formulaBuilder.putTokenIf();
                    } else {
                        m_formulaBuilder.putTokenChoose();
                    }
                }
                // Any token other than a separator ends the list; the check after the loop then
                // requires it to be ')'.
                if (m_eCurToken != 16387) {
                    break;
                }
                if (!bVarArgs && nArgNum == curFunc.m_nMaxArgs) {
                    throwError((short) 0x02);
                }
            } while (true);
            if (!bVarArgs) {
                if (nArgNum < curFunc.m_nMinArgs) {
                    throwError((short) 0x07);
                } else if (nArgNum > curFunc.m_nMaxArgs) {
                    throwError((short) 0x02);
                }
            }
        } else {
            throwError((short) 0x03);
        }
        if (m_eCurToken != 16386) {
            throwError((short) 0x02);
        }
        if (bVarArgs || curFunc.m_nMinArgs != curFunc.m_nMaxArgs) {
            // The function needs an argc parameter.
            if (bVarArgs) {
                ++nArgNum; // Count the arg count as an extra arg.
            }
            // When getNextNameToken sent a defined name followed by '(' here through
            // Func.m_funcs[255], the name token it emitted already precedes these arguments in the
            // list.
            m_formulaBuilder.putTokenFuncVar(nFuncID, nArgNum, saveToken, getAttributes());
            m_eLastArgType = curFunc.getReturnType();
        } else {
            m_formulaBuilder.putTokenFunc(nFuncID, saveToken, getAttributes());
            m_eLastArgType = curFunc.getReturnType();
        }
        m_eGetArgType = saveGetArgType;
        m_bSpecial = false;
        --m_iGetArgSeparator;
        m_curFunc = curFunc;
    }

    /**
     * Scans one token into the shared fields and returns false only at end of text. eTokenType 0
     * expects an operand (number, string, function, reference, name, error constant or prefix
     * operator); 1 expects an operator, and then a single leading space counts, so A1:B2 C1:C9
     * yields the intersection operator 15 for the space. When nothing matches, the cursor goes
     * back to where the token began and error 1 is raised. Every token passes through
     * fixOperandToken before returning.
     */
    boolean getNextToken(short eTokenType)
            throws InvalidArgumentException {
        Func curFunc = m_curFunc;
        int pos = m_curInfix.m_nNext;
        boolean bWS = eTokenType == 1 ? m_curInfix.clipChar((short) 32) : false;
        m_curInfix.clipWhiteSpace();
        boolean bRet = true;
        short wCurChar = m_curInfix.getNextWeightWithoutAdvance();
        // Numbers are tried first, with the locale decimal separator, so text that reads as a
        // number never reaches the name or reference checks.
        if (eTokenType == 0 && m_curInfix.clipDouble(m_bli.m_ctDecimalSeparator)) {
            m_val.setValue(m_curInfix.m_nDouble);
            m_eCurToken = 31;
        } else if (wCurChar == m_ctListSep.m_nWeight && m_iGetArgSeparator != 0) {
            m_eCurToken = 16387;
            m_curInfix.advance();
        } else if (wCurChar == 123) {
            m_eCurToken = 16392;
            m_curInfix.advance();
        } else if (wCurChar == 40) {
            if (bWS) {
                // A space before '(' acts as the intersection operator.
                m_eCurToken = 16388;
                m_curOp = Op.getOp((short) 15);
                // Setting the cursor to pos+1 consumes only the space, so the '(' is read again as
                // the next operand.
                m_curInfix.m_nNext = pos + 1;
            } else {
                m_eCurToken = 16385;
                m_curInfix.advance();
            }
        } else if (wCurChar == 41) {
            m_eCurToken = 16386;
            m_curInfix.advance();
        } else if (wCurChar == 34) {
            m_curInfix.advance();
            short quote;
            CharBuffer cb = m_val.makeEmptyText(0);
            do {
                quote = m_curInfix.getNextWeight();
                if (quote == 0) {
                    m_curInfix.m_nNext = pos;
                    throwError((short) 0x05);
                }
                if (quote == 34) {
                    if (m_curInfix.getNextWeightWithoutAdvance() != 34) {
                        break;
                    } else {
                        m_curInfix.advance(); // skip the second quote
                    }
                } else if (cb.m_nLength > 255) {
                    m_curInfix.m_nNext = pos;
                    throwError((short) 0x06);
                }
                cb.append(m_curInfix.getCharFromOffset(-1));
            } while (true);
            m_eCurToken = 23;
        } else {
            boolean bEncoded = false;
            if (m_bEncodeDoubles && wCurChar == 35) {
                // Skip the first '#' and look for a second '#' followed by a base-32 encoded double.
                int posHash = m_curInfix.m_nNext++;
                bEncoded = m_curInfix.clipChar((short) 35) && m_curInfix.clipBase32EncodedDouble();
                if (bEncoded) {
                    m_val.setValue(m_curInfix.m_nDouble);
                    m_eCurToken = 31;
                } else {
                    m_curInfix.m_nNext = posHash;
                }
            }
            if (bEncoded) {
                // handled above
            } else if (wCurChar == 0) {
                m_eCurToken = 16393;
                bRet = false;
            } else if (!m_wt.isLetter(wCurChar) && getNextOpToken(eTokenType)) {
                // operator
            } else if (eTokenType == 0 && (getNextFuncToken() || m_indexExtension == null && getNext3dToken() || m_indexExtension == null && m_bCellFormula && getQueryFieldToken() || m_indexExtension == null && m_bCellFormula && getVRefToken() || m_indexExtension == null && getRange(false) || m_indexExtension == null && getNextNameToken(m_book, null))) {
                // function, reference, field or name
            } else if (eTokenType == 0 && m_indexExtension != null && m_indexExtension.getNextIndexToken(m_curInfix)) {
                m_eCurToken = m_indexExtension.getCurrentTokenID();
            } else if (eTokenType == 0 && m_val.getErrorToken(m_curInfix)) {
                m_eCurToken = 28;
            } else if (eTokenType != 0 && bWS) {
                m_eCurToken = 16388;
                m_curOp = Op.getOp((short) 15);
                m_curInfix.m_nNext = pos + 1;
            } else {
                m_curInfix.m_nNext = pos;
                throwError((short) 0x01);
                m_eCurToken = 16393;
                bRet = false;
            }
        }
        // Punctuation passes through too, but fixOperandToken changes only codes whose 0x60 bits
        // equal 64.
        m_eCurToken = fixOperandToken(curFunc, m_eCurToken);
        return bRet;
    }

    /**
     * Sets an operand token's class, held in its 0x60 bits, to what the argument position and
     * triggers call for; only class-64 tokens change, +32 moving them to 96 and -32 to 32. In a
     * cell formula that is not an array formula, an argument typed 32 turns the cell token 68 from
     * getRange into 36, and function tokens 65 and 66 move only when the current function's return
     * type equals the expected class. A bare 64 that would drop to 32 becomes 96 with triggering
     * on, else stays 64.
     */
    short fixOperandToken(Func curFunc, short eCurToken) {
        // check argument type for function
        if ((eCurToken & 0x60) == 64) { // may have to fix argument type
            boolean bFunc = eCurToken == 65 || eCurToken == 66;
            if (m_bCellFormula && !m_bArrayFormula) { // implicit intersection
                if (m_eGetArgType == 96 && (!bFunc || m_curFunc.m_eReturnType == 96)) {
                    eCurToken += 32;
                } else if (m_eGetArgType == 32 && (!bFunc || m_curFunc.m_eReturnType == 32)) {
                    eCurToken -= 32;
                    if (eCurToken == 32) {
                        eCurToken = (short) (m_eTriggerA != 0 ? 96 : 64);
                    }
                } else if (m_eGetArgType == 64 && !bFunc && m_eTriggerA == 2) {
                    eCurToken += 32;
                } else if (eCurToken == 64 && !bFunc && m_eTriggerA != 0) {
                    eCurToken = 96;
                }
            } else { // implicit union
                // For array formulas and non-cell formulas, functions move to class 96 when the
                // function trigger is on or an array argument meets an array-returning function;
                // other operands move up under eTrigger2, array arguments, eTrigger1 for code 64
                // or a special argument; only arguments typed 32 move down, under the trigger
                // conditions tested.
                if (bFunc && m_curFunc.m_eTokenType != 2 && (m_bTriggerF || m_eGetArgType == 96 && (m_curFunc.m_eReturnType == 96 || m_curFunc.m_eReturnType == 79))) {
                    eCurToken += 32;
                } else if (!bFunc && (m_eTriggerA == 2 || m_eGetArgType == 96 || eCurToken == 64 && m_eTriggerA == 1 || m_bSpecial)) {
                    eCurToken += 32;
                } else if (m_eGetArgType == 32 && (!bFunc || bFunc && m_curFunc.m_eTokenType == 2) && (m_eTriggerA == 0 && eCurToken != 64 || m_eTriggerA == 1)) {
                    eCurToken -= 32;
                }
            }
        }
        return eCurToken;
    }

    /**
     * Tries operators in list order and takes the first whose full name matches the text weight by
     * weight; the operator with token 16 is matched by the locale list separator instead of its
     * stored name. Only prefix operators match when an operand is expected and only non-prefix
     * ones otherwise, so one symbol can have both a prefix and a binary entry. Since the first
     * match wins, an operator whose name begins a longer one hides it unless listed after it.
     */
    boolean getNextOpToken(short eTokenType) {
        for (m_curOp = Op.m_firstOp; m_curOp != null; m_curOp = m_curOp.m_nextOp) {
            char[] chars = m_curOp.m_eOpToken == 16 ? m_listSepAsArray : m_curOp.m_name;
            int i = 0;
            for (; i != chars.length; ++i) {
                if (m_wt.getParseWeight(chars[i]) != m_curInfix.getWeightFromOffset(i)) {
                    break;
                }
            }
            if (i == chars.length && (eTokenType == 0 ? m_curOp.m_bIsUnary : !m_curOp.m_bIsUnary)) {
                m_curInfix.skip(i);
                m_eCurToken = 16388;
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the text at the cursor spells one built-in name, comparing weights from
     * offset 1 because the caller matched the first. A match followed by optional white space and
     * '(' becomes a call token, 66 for var-args functions and 65 otherwise, consuming the name and
     * spaces but not the '('. Without '(', a following letter or digit rules the name out, so SUM
     * does not match SUMIF(; function numbers 34 and 35 then read as the logical constants true
     * and false, and any other name fails without moving.
     */
    boolean getNextFuncToken(Func curFunc, StringToken name) {
        int i = 1;
        for (; i < name.m_weights.length; i++) {
            short wNC = m_curInfix.getWeightFromOffset(i);
            if (name.m_weights[i] != wNC) {
                return false;
            }
        }

        short wNC = m_curInfix.getWeightFromOffset(i);
        boolean bLetterOrDigit = m_wt.isLetterOrDigit(wNC);
        for (; m_curInfix.isWhiteSpaceAtOffset(i); ++i) {
        }

        if (m_curInfix.getWeightFromOffset(i) == 40) {
            m_curFunc = curFunc;
            m_eCurToken = m_curFunc.m_bIsVarArgs ? (short) 66 : (short) 65;
            m_curInfix.skip(i);
            return true;
        }
        if (bLetterOrDigit) {
            // If followed by letters or digits, but not followed by
            // right paren, it can't be a function.
            return false;
        }
        if (curFunc.m_eFuncNum == 34) {
            m_val.setValue(true);
            m_eCurToken = 29;
            m_curInfix.skip(i);
            return true;
        }
        if (curFunc.m_eFuncNum == 35) {
            m_val.setValue(false);
            m_eCurToken = 29;
            m_curInfix.skip(i);
            return true;
        }
        return false;
    }

    /**
     * Skips to the first table entry whose first weight is not below the current character, then
     * tries each entry sharing that weight in table order; this needs m_builtInNames sorted by
     * first weight and paired index by index with m_builtInFuncs. The first entry that matches
     * wins.
     */
    boolean getNextFuncToken() {
        short wNC = m_curInfix.getNextWeightWithoutAdvance();
        StringToken[] table = m_fl.m_builtInNames;
        Func[] funcTable = m_fl.m_builtInFuncs;
        int low = 0;
        for (; low < table.length; ++low) {
            if (wNC <= table[low].m_weights[0]) {
                break;
            }
        }
        for (; low < table.length; ++low) {
            if (wNC != table[low].m_weights[0]) {
                break;
            }
            if (getNextFuncToken(funcTable[low], table[low])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first sheet whose name clipToken consumes at the cursor and that is followed by
     * end of text or ':', leaving the cursor after the name. Otherwise the cursor is reset before
     * the next sheet is tried, so if clipToken consumes Sheet1 from the text Sheet10, a sheet
     * named Sheet10 can still match. Null sheets are skipped, and null means no match.
     */
    Sheet clipSheet(BookImpl book, StringParser name) {
        for (int iSheet = 0; iSheet < book.getSheetCount(); ++iSheet) {
            Sheet sheet = book.getSheet(iSheet);
            int pos = name.m_nNext;
            if (sheet != null && name.clipToken(sheet.getName())) {
                switch (name.getNextCharWithoutAdvance()) {
                    case '\0':
                    case ':':
                        return sheet;
                    default:
                        name.m_nNext = pos;
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Reads a sheet specifier, the text before '!', such as [Book]Sheet1:Sheet3: an optional
     * bracketed book name looked up in the engine cache, then one sheet or two, stored ascending
     * in m_iCurSheet1 and m_iCurSheet2, so Sheet3:Sheet1 gives the same indexes as Sheet1:Sheet3.
     * With no bracket and no sheet match, the whole text is looked up as a book and both indexes
     * become -2 for a book-level reference. Null means the specifier did not resolve.
     */
    BookImpl findBook(StringParser name) {
        BookImpl book = m_book;
        int pos = name.m_nNext;
        if (name.getNextWeightWithoutAdvance() == 91) {
            // Skip the opening bracket:
            name.advance();

            // Find the next closing bracket:
            int close = name.findChar((short) 93);
            // An unclosed bracket fails the specifier.
            if (close < 0) {
                return null;
            }
            StringParser parser = m_calcEngine.m_group.getStringParser(name.m_chars, name.m_nNext, close);
            book = m_calcEngine.m_cache.findBook(parser);
            m_calcEngine.m_group.release(parser);
            if (book == null) {
                return null;
            }
            name.m_nNext = close + 1;
        }
        Sheet sheet1, sheet2;
        // Find the first sheet name.
        if ((sheet1 = clipSheet(book, name)) == null) {
            // After a bracketed book a missing sheet name fails, because the cursor has moved;
            // only unbracketed text may name a whole book.
            if (name.m_nNext != pos || (book = m_calcEngine.m_cache.findBook(name)) == null) {
                return null;
            }
            m_iCurSheet2 = -2;
            m_iCurSheet1 = -2;
            return book;
        }

        // Check for the second sheet name.
        sheet2 = sheet1;
        // clipSheet stopped at ':' or at the end, so anything left means a second sheet follows,
        // and advance steps over the ':'.
        if (!name.atEnd()) {
            name.advance();
            if ((sheet2 = clipSheet(book, name)) == null) {
                return null;
            }
        }

        // Get the sheet numbers.
        m_iCurSheet1 = sheet1.getSheetNumber();
        m_iCurSheet2 = sheet2.getSheetNumber();

        int tmp;
        if (m_iCurSheet1 > m_iCurSheet2) {
            tmp = m_iCurSheet1;
            m_iCurSheet1 = m_iCurSheet2;
            m_iCurSheet2 = tmp;
        }
        return book;
    }

    /**
     * Reads a cell or area address at the cursor into m_curRange: token 68 for a cell, 69 for an
     * area, or 90 and 91 with bExtern or when 3D references are wanted and a current sheet exists,
     * m_externSheet then naming only that sheet. Unless absolute references are wanted, each
     * relative row or column is stored as its offset from the formula's cell, masked to 30 bits
     * for rows and 15 for columns: column B seen from column D, 1-3, is stored as 0x7ffe.
     */
    boolean getRange(boolean bExtern) {
        if (m_rangeParser.cvtArea(m_curInfix, m_curRange, true)) {
            if (!bExtern && m_bWants3dRefs && m_sheet != null) {
                int n = m_sheet.getSheetNumber();
                m_externSheet = m_calcEngine.makeExternSheet(m_book, n, n, m_book);
                bExtern = true;
            }
            m_eCurToken = (short) (bExtern ? 90 : 68);
            if (!m_bWantsAbsoluteRefs) { // Convert relative cells
                if (m_rangeParser.isRow1Relative()) {
                    m_curRange.setRow1(m_curRange.getRow1() - getRow() & 0x3fffffff);
                }
                if (m_rangeParser.isCol1Relative()) {
                    m_curRange.setCol1(m_curRange.getCol1() - getCol() & 0x7FFF);
                }
            }
            if (m_rangeParser.isArea()) { // Treat as a range
                m_eCurToken = (short) (bExtern ? 91 : 69);
                if (!m_bWantsAbsoluteRefs) { // Convert relative cells
                    if (m_rangeParser.isRow2Relative()) {
                        m_curRange.setRow2(m_curRange.getRow2() - getRow() & 0x3fffffff);
                    }
                    if (m_rangeParser.isCol2Relative()) {
                        m_curRange.setCol2(m_curRange.getCol2() - getCol() & 0x7FFF);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads a sheet specifier ending in '!' and then a 3D cell, area or name. A quoted specifier
     * uses a doubled quote for one quote and needs its closing quote just before '!', so 'Q1
     * ''Data'''!A1 gives the specifier Q1 'Data'. An unquoted one stops at the first character
     * that needs quoting, except '[', ']' and ':'. On any failure the cursor returns to where it
     * started, so the text can be tried as something else.
     */
    boolean getNext3dToken() {
        boolean bRet = false;
        int pos = m_curInfix.m_nNext;
        boolean bQuoteMode = m_curInfix.clipChar((short) 39);
        short nWC = 0;
        m_cb.clear();
        do {
            nWC = m_curInfix.getNextWeight();
            if (bQuoteMode && nWC == 39)  {
                // We saw at least one quote.
                nWC = m_curInfix.getNextWeight();
                if (nWC == 39) {
                    m_cb.append('\'');
                    continue;
                }
                if (nWC != 33) {
                    break;
                }
                bQuoteMode = false;
            }
            if (!bQuoteMode) {
                if (nWC == 33) {
                    // Found the end of the sheet specifier:
                    StringParser parser = m_calcEngine.m_group.getStringParser(m_cb);
                    BookImpl book = findBook(parser);
                    m_calcEngine.m_group.release(parser);
                    if (book != null) {
                        m_externSheet = m_calcEngine.makeExternSheet(book, m_iCurSheet1, m_iCurSheet2, m_book);
                        // Check for a 3D range:
                        if (!getRange(true) && !getNextNameToken(book, m_externSheet.m_supBook)) {
                            break;
                        } else {
                            bRet = true;
                            break;
                        }
                    }
                    break;
                }
                // '[', ']' and ':' mark the book and the sheet range, which findBook reads.
                if (m_wt.needsQuotes(nWC) && nWC != 91 && nWC != 93 && nWC != 58) {
                    break;
                }
            }
            // End of text without '!' means this is not a sheet-qualified token.
            if (nWC == 0) {
                break;
            }
            m_cb.append(m_curInfix.getCharFromOffset(-1));
        } while (true);

        if (!bRet) {
            m_curInfix.m_nNext = pos;
        }
        return bRet;
    }

    /**
     * Reads a bracketed field such as [Amount] for a cell formula, only when a field source
     * exists, m_iCurSheet1 equals m_iCurSheet2 and data extensions are not being resolved. The
     * text between the brackets, spaces trimmed at both ends, goes to the field source as a
     * bounded sub-parse that must consume all of it. The field is shared through makeNew, and the
     * shared fields are invalidated only when the new object became the shared one. On failure the
     * cursor returns to the '['.
     */
    boolean getQueryFieldToken() {
        boolean bRet = false;
        int pos = m_curInfix.m_nNext;
        if (m_curInfix.clipChar((short) 0x5b)) { // left bracket
            if (getFieldSource() != null && m_iCurSheet1 == m_iCurSheet2 && !m_calcEngine.isResolvingDataExtensions()) { // can't have 3d
                m_curInfix.clipSpaces();
                int start = m_curInfix.m_nNext;
                int end = m_curInfix.findChar((short) 0x5d); // right bracket
                // The assignment moves the cursor to the ']' so clipSpacesBackward can trim from
                // there.
                if (end > start && (m_curInfix.m_nNext = end) != 0) {
                    end = m_curInfix.clipSpacesBackward();
                    if (end > start) {
                        int pos2 = m_curInfix.m_nNext + 1;
                        m_curInfix.m_nNext = start;
                        long saveInfix = m_curInfix.beginSubParse(end);
                        CalcIdentifier query = null;
                        try {
                            query = getFieldSource().parseToken(getRow(), getCol(), m_curInfix);
                            if (query != null && m_curInfix.atEnd()) {
                                SharedIdentifier token = new SharedIdentifier(query.getUnparsedToken());
                                m_queryField = (SharedIdentifier)  m_calcEngine.m_sharedFields.makeNew(token);
                                if (m_queryField == token) {
                                    m_calcEngine.invalidateSharedFields();
                                }
                                m_eCurToken = 2688;
                                bRet = true;
                            }
                        } finally {
                            // endSubParse restores the full text bound even when parseToken
                            // throws.
                            m_curInfix.endSubParse(saveInfix);
                            m_curInfix.m_nNext = pos2;
                        }
                    }
                }
            }
        }
        if (!bRet) {
            m_curInfix.m_nNext = pos;
        }
        return bRet;
    }

    final boolean isValidNameFirstChar(short weight) {
        return m_calcEngine.isValidNameFirstChar(m_wt, weight);
    }

    final boolean isValidNameChar(short weight) {
        return m_calcEngine.isValidNameChar(m_wt, weight);
    }

    boolean getVRefToken() {
        boolean bRet = false;
        int pos = m_curInfix.m_nNext;
        if (m_curInfix.clipChar((short) 64)
                && !m_curInfix.atEnd()
                && getVirtualNameSource() != null
                && m_iCurSheet1 == m_iCurSheet2) {
            short nWeight = m_curInfix.getNextWeightWithoutAdvance();
            if (isValidNameFirstChar(nWeight) || nWeight == 39) {
                CalcIdentifier grouping = null;
                int posName = m_curInfix.m_nNext + 1;
                int index = 0;
                boolean bQuoting = m_curInfix.clipChar((short) 39);

                if (bQuoting) {
                    // For a quoted part, posName stops at the closing quote or end of text, and
                    // index adds 1 to step over that quote.
                    while (m_curInfix.m_weights[posName] != 39 && m_curInfix.m_weights[posName] != 0)
                        ++posName;
                    ++index;
                } else {
                    while (isValidNameChar(m_curInfix.m_weights[posName]))
                        ++posName;
                }

                index += posName;
                // A '!' right after the first part makes it a grouping candidate; the sub-parse is
                // bounded at posName, which leaves a closing quote out.
                if (index < m_curInfix.m_nLength && m_curInfix.m_weights[index] == 33 && posName > m_curInfix.m_nNext) {
                    // A maybe grouping.
                    CalcIdentifierSource source = getGroupingSource();
                    long saveParse = m_curInfix.beginSubParse(posName);

                    try {
                        grouping = source == null ? null : source.parseToken(getRow(), getCol(), m_curInfix);
                        if (!m_curInfix.atEnd())
                            grouping = null;
                    } finally {
                        m_curInfix.endSubParse(saveParse);
                        // The cursor lands after the '!' whether or not the grouping parsed; after
                        // a failure posName lies behind the cursor or bQuoting stays set, so no
                        // name is tried.
                        m_curInfix.m_nNext = index + 1;
                    }

                    if (grouping != null) {
                        posName = m_curInfix.m_nNext;
                        // The name after '!' is scanned unquoted: a valid first character, then
                        // valid name characters.
                        boolean bNameStart = isValidNameFirstChar(m_curInfix.m_weights[posName]);
                        while (bNameStart) {
                            ++posName;
                            bNameStart = isValidNameChar(m_curInfix.m_weights[posName]);
                        }
                        bQuoting = false;
                    }
                }

                if (posName > m_curInfix.m_nNext && !bQuoting) {
                    long saveParse = m_curInfix.beginSubParse(posName);
                    CalcIdentifier name = null;

                    try {
                        name = getVirtualNameSource().parseToken(getRow(), getCol(), grouping, m_curInfix);
                        if (!m_curInfix.atEnd())
                            name = null;
                    } finally {
                        m_curInfix.endSubParse(saveParse);
                        m_curInfix.m_nNext = posName;
                    }

                    if (name != null) { // Got a virtual name:
                        SharedIdentifier groupingId = null;

                        if (grouping != null) {
                            SharedIdentifier tmpId = new SharedIdentifier(grouping.getUnparsedToken());
                            groupingId = (SharedIdentifier) m_calcEngine.m_sharedGroupings.makeNew(tmpId);
                            if (tmpId == groupingId) {
                                m_calcEngine.invalidateSharedGroupings();
                            }
                        }

                        SharedIdentifier tmpNameId = new SharedIdentifier(name.getUnparsedToken());
                        SharedIdentifier nameId = (SharedIdentifier) m_calcEngine.m_sharedVirtualNames.makeNew(tmpNameId);
                        if (nameId == tmpNameId) {
                            m_calcEngine.invalidateSharedVirtualNames();
                        }

                        SharedVRef vtoken = new SharedVRef(groupingId, nameId, m_calcEngine);
                        m_vref = (SharedVRef) m_calcEngine.m_sharedVRefs.makeNew(vtoken);
                        m_calcEngine.fireCreateVRef(m_vref);
                        m_eCurToken = 2496;
                        bRet = true;
                    }
                }
            }
        }

        if (!bRet) {
            m_curInfix.m_nNext = pos;
        }

        return bRet;
    }

    /**
     * Reads a defined name: a letter, '_' or '\' followed by letters, digits, '_', '.', '\', '?'
     * or combining characters, taking at most 255 characters. It is looked up with
     * findBestDefinedName in the given book, under a sheet specifier scoped to its single sheet or
     * searched with no sheet for a range or book-level specifier, and created when m_bAddNames is
     * set. A name without a specifier followed by '(' becomes a call: an add-in if one is known,
     * otherwise the name token is emitted and m_curFunc becomes Func.m_funcs[255]; the lookahead
     * is then 34.
     */
    boolean getNextNameToken(BookImpl book, SupBook supBook) {
        boolean bRes = false;
        int cName = 0;
        short nChar = m_curInfix.getNextWeightWithoutAdvance();

        if (nChar == 95 || nChar == 92 || m_wt.isLetter(nChar)) {
            for (; ++cName != 0;) { // Skip to the next potential name char
                nChar = m_curInfix.getWeightFromOffset(cName);
                if (!(m_wt.isLetterOrDigit(nChar) || nChar == 95 || nChar == 46 || nChar == 92 || nChar == 63 || m_wt.isCombiningChar(nChar)) || cName >= 255) {
                    break;
                }
            }
        }
        if (cName != 0) {
            String nameStr = new String(m_curInfix.m_chars, m_curInfix.m_nNext, cName);
            SheetImpl sheet = m_sheet;
            // When 3D names are wanted, a plain name is handled as if qualified by the current
            // sheet, through an extern sheet for it.
            if (supBook == null && m_bWants3dNames) { // replace current sheet with 3d ref
                int nSheet = m_sheet.getSheetNumber();
                m_iCurSheet1 = m_iCurSheet2 = nSheet;
                m_externSheet = m_calcEngine.makeExternSheet(book, nSheet, nSheet, m_book);
                supBook = m_externSheet.m_supBook;
            }
            if (supBook != null) { // This is an external name
                if (m_iCurSheet1 >= 0 && m_iCurSheet1 == m_iCurSheet2) {
                    // Book level names can still have a sheet reference.
                    sheet = supBook.m_book.getSheetImpl(m_iCurSheet1);
                } else {
                    sheet = null;
                }
            }
            m_definedName = book.findBestDefinedName(nameStr, sheet);
            if (m_definedName == null && m_bAddNames) {
                // A failed creation is ignored and leaves m_definedName null, so the add-in check
                // below still runs.
                try { // Create a new defined name
                    book.setDefinedName(null, null, 0, 0, nameStr, null, book.getGroup().getBasicLocaleInfo(536870912));
                    m_definedName = book.findBestDefinedName(nameStr, sheet);
                } catch (F1Exception F1Exception) {
                }
            }
            // Check for the presence of a defined name:
            if (m_definedName != null) {
                m_curInfix.skip(cName);

                if (supBook != null) {
                    DefinedName name = m_definedName;
                    // A specifier naming the formula's own book keeps the defined name itself;
                    // another book gets an extern name and no defined name.
                    if (supBook.m_book == m_book) { // Not really external
                        m_externName = null;
                    } else {
                        m_externName = supBook.makeExternName(book.getGroup(), nameStr, sheet == null ? -1 : sheet.getSheetNumber());
                        m_definedName = null;
                    }
                    // A book-level name reached through a sheet specifier is re-pointed at a
                    // book-level extern sheet with -2 for both sheets.
                    if (name.m_sheet == null && (m_externSheet.m_iSupSheet1 != -2 || m_externSheet.m_iSupSheet2 != -2)) { // 3d ref to a book level name
                        m_externSheet = m_calcEngine.makeExternSheet(supBook.m_book, -2, -2, m_book);
                    }

                    m_eCurToken = 89;
                } else {
                    m_eCurToken = 67;
                }
                bRes = true;
                // Maybe parsing a function name:
                m_curInfix.clipWhiteSpace();
                if (m_curInfix.getNextWeightWithoutAdvance() == 40) {
                    // A name under a sheet specifier cannot be called, so the match is withdrawn.
                    if (supBook != null) {
                        bRes = false;
                    } else { // Check for an ADDIN function:
                        m_curFunc = Func.getAddin(m_fl, nameStr, m_calcEngine.m_group);
                        if (m_curFunc == null) {
                            // The name token goes out now, ahead of the arguments parseFunc will
                            // read, with Func.m_funcs[255] as the function for that call.
                            m_curFunc = Func.m_funcs[255];
                            putName(false);
                        } else {
                            m_eCurToken = 57;
                            // An add-in call is stored as a 3D name: an extern name in a SupBook
                            // made with an empty name, at book level with -2 for both sheets.
                            SupBook tmpSupBook = m_calcEngine.makeSupBook(null, true, "", m_book);
                            m_externSheet = m_calcEngine.makeExternSheet(tmpSupBook, -2, -2);
                            m_externName = m_externSheet.m_supBook.makeExternName(book.getGroup(), nameStr, -1);
                            m_definedName = null;
                            putName(true);
                            bRes = true;
                        }
                    }
                    // Token 34 sends parseElement to parseFunc, which then reads the '(' and the
                    // arguments.
                    m_eCurToken = 34; // Force end of function
                }
            } else if (supBook == null) {
                // An undefined name without a specifier is consumed here and can still be an
                // add-in call.
                m_curInfix.skip(cName);
                m_curInfix.clipWhiteSpace();
                if (m_curInfix.getNextWeightWithoutAdvance() == 40)
                // Check for an ADDIN function:
                {
                    m_curFunc = Func.getAddin(m_fl, nameStr, m_calcEngine.m_group);
                    if (m_curFunc != null) {
                        m_eCurToken = 57;
                        SupBook tmpSupBook = m_calcEngine.makeSupBook(null, true, "", m_book);
                        m_externSheet = m_calcEngine.makeExternSheet(tmpSupBook, -2, -2);
                        m_externName = m_externSheet.m_supBook.makeExternName(book.getGroup(), nameStr, -1);
                        m_definedName = null;
                        putName(true);
                        bRes = true;
                        m_eCurToken = 34; // Force end of function
                    }
                }
            }
        }
        return bRes;
    }

}
