/*
 * Reads the common formatting of a cell block, a multi-sheet range, a selection, its headers or a
 * span of characters into one object, and writes such an object back to cells. Seven sub-format
 * objects hold the values: alignment, border, fill, font, number, protection and validation. The
 * inner iterator's getCellFormats seeds them from one cell, then walks the other cells and marks
 * as undefined each property that addCellFormat finds different, so only shared values stay
 * defined. setCellFormats first runs values2Indexes to turn fonts, validation rules and value
 * formats into book entries; iterate then pushes defined properties into formats through
 * changeFormat, clears the facing borders of neighbouring cells and rebuilds merged-cell anchors.
 * Reading and writing share the area bounds and the current row, column, cell and format fields,
 * so setSheet must run before setRow, and setRow before setCol.
 */
package com.f1j.ss;

import com.f1j.paint.Border;
import com.f1j.paint.Font;
import com.f1j.paint.FormatImpl;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.Palette;
import com.f1j.paint.RTree;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.FormatBaseImpl;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.NumberFormatImpl;
import com.f1j.util.String2IntMap;

/**
 * Each sub-format can be reached through the public interface accessors such as align() and
 * border(), or through the concrete getters such as getBorderFormat(); both return the same
 * object. The short property codes declared below are sent by getEProperty and getFormatObject to
 * the sub-format that owns them.
 */
public class CellFormat extends FormatImpl implements FormatHolder, com.f1j.util.Format
{
    /**
     * Border style codes run from 0 to 13 with no gaps, and eBorderLast equals the highest of
     * them. eBorderNone is the value that addCellFormat and the border readers test for before
     * they fall back to the facing edge of a neighbouring cell.
     */
    public static final short eBorderNone = 0;
    public static final short eBorderThin = 1;
    public static final short eBorderMedium = 2;
    public static final short eBorderDashed = 3;
    public static final short eBorderDotted = 4;
    public static final short eBorderThick = 5;
    public static final short eBorderDouble = 6;
    public static final short eBorderHair = 7;
    public static final short eBorderMediumDash = 8;
    public static final short eBorderDashDot = 9;
    public static final short eBorderMediumDashDot = 10;
    public static final short eBorderDashDotDot = 11;
    public static final short eBorderMediumDashDotDot = 12;
    public static final short eBorderSlantedDashDot = 13;
    public static final short eBorderLast = 13;
    /**
     * Property codes for the parts this class handles itself. They are not contiguous, and each
     * style code shares its sub-format property with its colour code, so eTopBorder and
     * eTopBorderColor select the same top border.
     */
    public static final short eMergeCells = 34;
    public static final short eValidationRule = 18;
    public static final short eValidationText = 19;
    public static final short eTopBorder = 20;
    public static final short eLeftBorder = 21;
    public static final short eBottomBorder = 22;
    public static final short eRightBorder = 23;
    public static final short eVerticalInsideBorder = 24;
    public static final short eHorizontalInsideBorder = 25;
    public static final short eDiagonalUpBorder = 35;
    public static final short eDiagonalDownBorder = 36;
    public static final short eTopBorderColor = 26;
    public static final short eLeftBorderColor = 27;
    public static final short eBottomBorderColor = 28;
    public static final short eRightBorderColor = 29;
    public static final short eVerticalInsideBorderColor = 30;
    public static final short eHorizontalInsideBorderColor = 31;
    public static final short eDiagonalUpBorderColor = 37;
    public static final short eDiagonalDownBorderColor = 38;
    public static final short ePivotRangeButton = 39;
    public static final short eHidden = 32;
    public static final short eLocked = 33;
    /**
     * Set by setSheet from the sheet, by the BookImpl constructor, or by the gather entry points;
     * getGroup, getPalette, getNewFont, values2Indexes and changeFormat all read it, so it must be
     * set before any of them runs.
     */
    protected BookImpl book;
	SheetImpl sheet;
	/**
	 * The cell whose full format seeds a gather when the first flag is true; the other cells in
	 * the area can then only make properties undefined.
	 */
	int activeRow;
	int activeCol;
	/**
	 * Bounds of the area currently being read or written. addCellFormat compares nRow and nCol
	 * with them to decide whether a cell edge counts as an outer border or an inside border.
	 */
	int row1;
	int col1;
	int row2;
	int col2;
	/**
	 * Current position. setRow and setCol set it, and addRow, the middle-row loop and
	 * setNextRowAndSkipIfPossible move it forward.
	 */
	int nRow;
	int nCol;
	/**
	 * The row is null when the sheet stores no row at nRow, and the cell is null when no cell is
	 * stored at nCol; in that case format holds the sheet's temporary format for the position
	 * rather than a cell's format.
	 */
	Row row;
	Cell cell;
	Format format;
	/**
	 * Scratch objects that getNewFont and changeFormat reuse between calls; each is set to null
	 * once the book keeps it as a new entry, so the next call allocates a fresh one.
	 */
	Font newFont;
	ValidationRule newRule;
	/**
	 * Computed by values2Indexes and passed to the inherited iterate for both cell areas and
	 * header formats.
	 */
	boolean updateRowHeight;
	/**
	 * Bit mask of neighbour edges to clear; it is nonzero only during the neighbour passes inside
	 * iterate, and the finally block there sets it back to 0.
	 */
	int clearingBorders;
    /**
     * Created by createFormats in every constructor except the copy constructor; sharedCopy
     * replaces them with clones.
     */
    private AlignFormatImpl m_align;
    private BorderFormatImpl m_border;
    private FillFormatImpl m_fill;
    private FontFormatImpl m_font;
    private NumberFormatImpl m_number;
    private ProtectionFormatImpl m_protection;
    private ValidationFormatImpl m_validation;
    
    /**
     * Maps border names to the style codes above, for text-based callers.
     */
    public static final class BorderTypeMap extends String2IntMap
    {
        /**
         * Value the map reports for a name it does not hold; -1 lies outside the style range 0 to
         * 13.
         */
        public int invalidValue() {
            return INVALID_BORDER;
        }

        /**
         * Lookups ignore case, so "Dash" and "DASH" both give eBorderDashed.
         */
        public boolean isCaseSensitive() {
            return false;
        }

        /**
         * The plain name "continuous" maps to the hair style, while the numbered forms give
         * increasing weights: continuous1 is thin, continuous2 medium and continuous3 thick.
         */
        public BorderTypeMap() {
            put("none", eBorderNone);
            put("continuous", eBorderHair);
            put("continuous1", eBorderThin);
            put("continuous2", eBorderMedium);
            put("continuous3", eBorderThick);
            put("dash", eBorderDashed);
            put("dot", eBorderDotted);
            put("double", eBorderDouble);
        }

        /**
         * One shared, unmodified instance serves every caller.
         */
        public static BorderTypeMap getInstance() {
            return s_theOne;
        }
        private static final BorderTypeMap s_theOne = new BorderTypeMap();
        public static final int INVALID_BORDER = -1;
    }

    /**
     * Compares the name, colour, size and six style flags; two fonts that differ in any other
     * attribute still count as equal here.
     */
    private static boolean equalFont(CellFormat format, CellFormat format1) {
        return format.getFontName().equals(format1.getFontName()) && format.getFontColor() == format1.getFontColor() && format.getFontSize() == format1.getFontSize() && format.isFontBold() == format1.isFontBold() && format.isFontItalic() == format1.isFontItalic() && format.isFontOutline() == format1.isFontOutline() && format.isFontShadow() == format1.isFontShadow() && format.isFontStrikeout() == format1.isFontStrikeout() && format.isFontUnderline() == format1.isFontUnderline();
    }

    /**
     * Splits the text of the active cell into runs of equal font and returns one CellFormat per
     * run, or null when length is negative or text selection is not possible. It moves the
     * selection caret across every position, reads a format at each one, and keeps a new entry
     * only when the font changes. For example, if the font changes at positions 2 and 5 of a text
     * with length 6, the result holds three formats.
     */
    public static CellFormat[] getTextFormats(Action action, int length)
        throws F1Exception
    {
        if(length < 0)
            return null;
        // Starting the action first makes sure the selection fields read below are current.
        action.start();
        Selection selection = action.m_selection;
        Sheet sheet = selection.m_sheetViewInfo.m_sheet;
        int savedStart = selection.m_iTextSelectionStart;
        int savedEnd = selection.m_iTextSelectionEnd;
        int start;
        int end;
        // An existing text selection limits the scan to its own span; without one, the whole text
        // from 0 to length is scanned.
        if(selection.hasTextSelection(sheet))
        {
            start = selection.m_iTextSelectionStart;
            end = selection.m_iTextSelectionEnd;
        } else
        if(selection.canDoTextSelection(sheet) != 0)
            return null;
        else
        {
            start = 0;
            end = length;
        }
        // The first entry always describes the start position, so the result is never empty once
        // the scan begins.
        CellFormat formats[] = new CellFormat[1];
        // Setting start and end to the same value collapses the selection to a caret, so each
        // CellFormat built below reads the font at that single position.
        selection.m_iTextSelectionEnd = start;
        selection.m_iTextSelectionStart = start;
        formats[0] = new CellFormat(action);
        for(int pos = start + 1; pos <= end; pos++)
        {
            selection.m_iTextSelectionEnd = pos;
            selection.m_iTextSelectionStart = pos;
            CellFormat cellformat = new CellFormat(action);
            // The new format is compared with the last one kept rather than with its direct
            // predecessor; with equalFont these give the same runs.
            if(!equalFont(cellformat, formats[formats.length - 1]))
            {
                // The array grows by exactly one slot for each font change.
                CellFormat grown[] = new CellFormat[formats.length + 1];
                for(int n = 0; n < formats.length; n++)
                    grown[n] = formats[n];

                grown[formats.length] = cellformat;
                formats = grown;
            }
        }

        // The caller's selection bounds are put back only when the loop completes; an exception
        // thrown above leaves the caret at the last scanned position.
        selection.m_iTextSelectionStart = savedStart;
        selection.m_iTextSelectionEnd = savedEnd;
        return formats;
    }

    /**
     * Works like getTextFormats but returns the character positions where each font run begins. In
     * the example with font changes at 2 and 5 and a scan starting at 0, the result is {0, 2, 5}.
     */
    public static int[] getTextFormatPositions(Action action, int length)
        throws F1Exception
    {
        if(length < 0)
            return null;
        action.start();
        Selection selection = action.m_selection;
        Sheet sheet = selection.m_sheetViewInfo.m_sheet;
        int savedStart = selection.m_iTextSelectionStart;
        int savedEnd = selection.m_iTextSelectionEnd;
        int start;
        int end;
        if(selection.hasTextSelection(sheet))
        {
            start = selection.m_iTextSelectionStart;
            end = selection.m_iTextSelectionEnd;
        } else
        if(selection.canDoTextSelection(sheet) != 0)
            return null;
        else
        {
            start = 0;
            end = length;
        }
        int positions[] = new int[1];
        selection.m_iTextSelectionEnd = start;
        selection.m_iTextSelectionStart = start;
        CellFormat cellformat = new CellFormat(action);
        // The first run always starts at the scan start, whether or not the text is selected.
        positions[0] = start;
        for(int pos = start + 1; pos <= end; pos++)
        {
            selection.m_iTextSelectionEnd = pos;
            selection.m_iTextSelectionStart = pos;
            CellFormat cellformat1 = new CellFormat(action);
            // The reference format moves forward at each change, so every position is compared
            // with the font of the run it might extend.
            if(!equalFont(cellformat, cellformat1))
            {
                int grown[] = new int[positions.length + 1];
                cellformat = cellformat1;
                for(int n = 0; n < positions.length; n++)
                    grown[n] = positions[n];

                grown[positions.length] = pos;
                positions = grown;
            }
        }

        selection.m_iTextSelectionStart = savedStart;
        selection.m_iTextSelectionEnd = savedEnd;
        return positions;
    }

    /**
     * Used when the format is copied; it does not call createFormats, so the sub-format fields get
     * values only when sharedCopy runs for the new instance.
     */
    protected CellFormat(CellFormat cellformat, com.f1j.util.CopyInfo info)
    {
        super(cellformat, info);
    }

    /**
     * The field initializer creating m_iter runs before this body, so the iterator already exists
     * when getCellFormats is called. Every reading constructor follows the same order: sub-formats
     * first, then a gather that fills them.
     */
    public CellFormat(Action action)
        throws F1Exception
    {
        createFormats();
        getCellFormats(action);
    }

    public CellFormat(RangeImpl range)
        throws F1Exception
    {
        createFormats();
        getCellFormats(range);
    }

    public CellFormat(RangeImpl range, int row, int col)
        throws F1Exception
    {
        createFormats();
        getCellFormats(range, row, col);
    }

    public CellFormat(SheetImpl sheet, int row1, int col1, int row2, int col2)
        throws F1Exception
    {
        createFormats();
        getCellFormats(sheet, row1, col1, row2, col2);
    }

    public CellFormat(BookImpl book, int firstSheet, int row1, int col1, int lastSheet, int row2, int col2)
        throws F1Exception
    {
        createFormats();
        getCellFormats(book, firstSheet, row1, col1, lastSheet, row2, col2);
    }

    /**
     * Builds an empty format bound to a book: it reads no cells and only resets every part through
     * init.
     */
    public CellFormat(BookImpl book)
    {
        createFormats();
        this.book = book;
        init();
    }
    
    /**
     * Each sub-format is built with this object as its owner.
     */
    private void createFormats() {
        m_align = new AlignFormatImpl(this);
        m_fill = new FillFormatImpl(this);
        m_font = new FontFormatImpl(this);
        m_number = new NumberFormatImpl(this);
        m_border = new BorderFormatImpl(this);
        m_protection = new ProtectionFormatImpl(this, false);
        m_validation = new ValidationFormatImpl(this);
    }

    /**
     * The border getters return the stored style code, one of eBorderNone to eBorderLast.
     */
    public short getBottomBorder()
    {
        return m_border.getStyle(BorderFormat.eBorderBottom).getValue();
    }

    public int getBottomBorderColor()
    {
        // The stored colour passes through Palette.stripAValue before it is returned; the other
        // border colour getters do the same.
        return Palette.stripAValue(m_border.getColor(BorderFormat.eBorderBottom));
    }

    /**
     * The cast means a Sheet that is not a SheetImpl fails with a ClassCastException before any
     * cell is read.
     */
    public void getCellFormats(Sheet sheet, int row1, int col1, int row2, int col2)
        throws F1Exception
    {
        m_iter.getCellFormats((SheetImpl)sheet, row1, col1, row2, col2);
    }

    public void getCellFormats(Book book, int firstSheet, int row1, int col1, int lastSheet, int row2, int col2)
        throws F1Exception
    {
        m_iter.getCellFormats(book, firstSheet, row1, col1, lastSheet, row2, col2);
    }

    public void getCellFormats(Action action)
        throws F1Exception
    {
        m_iter.getCellFormats(action);
    }

    public void getCellFormats(RangeImpl range)
        throws F1Exception
    {
        m_iter.getCellFormats(range);
    }

    public void getCellFormats(RangeImpl range, int row, int col)
        throws F1Exception
    {
        m_iter.getCellFormats(range, row, col);
    }

    /**
     * Exposes the raw gather for one area. It does not call init or clear the format hit flags, so
     * a caller can combine several areas into one result.
     */
    public void getCellFormats(int row1, int col1, int row2, int col2, int activeRow, int activeCol, boolean first)
        throws F1Exception
    {
        m_iter.getCellFormats(row1, col1, row2, col2, activeRow, activeCol, first);
    }

    /**
     * Both getGroup and getPalette ask the bound book and therefore need book to be set.
     */
    public Group getGroup()
    {
        return book.getGroup();
    }

    public short getHorizontalInsideBorder()
    {
        return m_border.getStyle(BorderFormat.eBorderInsideHoriz).getValue();
    }

    public int getHorizontalInsideBorderColor()
    {
        return Palette.stripAValue(m_border.getColor(BorderFormat.eBorderInsideHoriz));
    }

    public short getLeftBorder()
    {
        return m_border.getStyle(BorderFormat.eBorderLeft).getValue();
    }

    public int getLeftBorderColor()
    {
        return Palette.stripAValue(m_border.getColor(BorderFormat.eBorderLeft));
    }

    public Palette getPalette()
    {
        return book.getPalette();
    }

    public short getRightBorder()
    {
        return m_border.getStyle(BorderFormat.eBorderRight).getValue();
    }

    public int getRightBorderColor()
    {
        return Palette.stripAValue(m_border.getColor(BorderFormat.eBorderRight));
    }

    public short getTopBorder()
    {
        return m_border.getStyle(BorderFormat.eBorderTop).getValue();
    }

    public int getTopBorderColor()
    {
        return Palette.stripAValue(m_border.getColor(BorderFormat.eBorderTop));
    }

    public String getValidationRule()
    {
        return m_validation.getRule();
    }

    public String getValidationRuleLocal()
    {
        return m_validation.getRuleLocal();
    }

    public CalcFormula getValidationRuleFormula()
    {
        return m_validation.getRuleFormula();
    }

    public String getValidationText()
    {
        return m_validation.getText();
    }

    public short getVerticalInsideBorder()
    {
        return m_border.getStyle(BorderFormat.eBorderInsideVert).getValue();
    }

    public int getVerticalInsideBorderColor()
    {
        return Palette.stripAValue(m_border.getColor(BorderFormat.eBorderInsideVert));
    }

    /**
     * The sub-formats are reset before the base class, in the same order in which createFormats
     * builds them.
     */
    public void init()
    {
        m_align.init();
        m_fill.init();
        m_font.init();
        m_number.init();
        m_border.init();
        m_protection.init();
        m_validation.init();
        super.init();
    }

    public boolean isHidden()
    {
        return m_protection.isHidden();
    }

    public boolean isLocked()
    {
        return m_protection.isLocked();
    }

    public boolean isMergeCells()
    {
        return m_align.isMergeCells();
    }

    public boolean isPivotRangeButton()
    {
        return m_fill.isPivotRangeButton();
    }

    public boolean isUndefined(short property)
        throws F1Exception
    {
        return super.isUndefined(property);
    }

    /**
     * The base class is combined first, then border, protection and validation, which this class
     * adds on top of it.
     */
    public void combine(CellFormat cellformat)
        throws F1Exception
    {
        super.combine(cellformat);
        m_border.combine(cellformat.getBorderFormat());
        m_protection.combine(cellformat.getProtectionFormat());
        m_validation.combine(cellformat.getValidationFormat());
    }

    /**
     * Orders formats lexicographically: the base comparison decides first, then border, then
     * protection, then validation, and the first nonzero result is returned.
     */
    public int compare(Const other, com.f1j.util.CopyInfo info)
    {
        int result = super.compare(other, info);
        if(result != 0)
            return result;
        CellFormat cellformat = (CellFormat)other;
        int borderResult = m_border.compare(cellformat.m_border, info);
        if(borderResult != 0)
            return borderResult;
        int protectionResult = m_protection.compare(cellformat.m_protection, info);
        if(protectionResult != 0)
            return protectionResult;
        else
            return m_validation.compare(cellformat.m_validation, info);
    }

    /**
     * The copy constructor leaves the sub-formats to sharedCopy.
     */
    protected Mutable sharedNewInstance(com.f1j.util.CopyInfo info)
    {
        return new CellFormat(this, info);
    }

    /**
     * Each sub-format is cloned through the copy info, so a copy never shares them with the
     * source; the book reference is mapped to its counterpart on the destination side of the copy.
     */
    protected void sharedCopy(Const other, com.f1j.util.CopyInfo info)
    {
        CellFormat cellformat = (CellFormat)other;
        m_border = Helpers.clone(cellformat.m_border, info);
        m_protection = Helpers.clone(cellformat.m_protection, info);
        m_validation = Helpers.clone(cellformat.m_validation, info);
        m_number = Helpers.clone(cellformat.m_number, info);
        m_font = Helpers.clone(cellformat.m_font, info);
        m_fill = Helpers.clone(cellformat.m_fill, info);
        m_align = Helpers.clone(cellformat.m_align, info);
        super.sharedCopy(other, info);
        book = (BookImpl)Helpers.getDstCopy(cellformat.book, info);
    }

    /**
     * Changes the defined state of every property in the base class and in all seven sub-formats
     * together.
     */
    public void setAllDefined(boolean defined)
    {
        super.setAllDefined(defined);
        m_align.setAllDefined(defined);
        m_fill.setAllDefined(defined);
        m_font.setAllDefined(defined);
        m_number.setAllDefined(defined);
        m_border.setAllDefined(defined);
        m_protection.setAllDefined(defined);
        m_validation.setAllDefined(defined);
    }

    /**
     * Border, protection and validation are checked here on top of the base class answer.
     */
    public boolean isAnythingDefined()
    {
        return super.isAnythingDefined() || m_border.isDefined() || m_protection.isDefined() || m_validation.isDefined();
    }

    /**
     * Any exception from the border part, checked or not, reaches the caller wrapped in an
     * F1Exception; the other border setters that have a try block do the same.
     */
    public void setBottomBorder(short style)
        throws F1Exception
    {
        try
        {
            m_border.setStyle(BorderFormat.eBorderBottom, style);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setBottomBorderColor(int color)
        throws F1Exception
    {
        try
        {
            m_border.setColor(BorderFormat.eBorderBottom, color);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    /**
     * Writes this format to the same rectangle on each sheet from firstSheet to lastSheet.
     */
    public void setCellFormats(Book book, int firstSheet, int row1, int col1, int lastSheet, int row2, int col2)
        throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
    {
        m_iter.setCellFormats(book, firstSheet, row1, col1, lastSheet, row2, col2);
    }

    public void setCellFormats(Sheet sheet, int row1, int col1, int row2, int col2)
        throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
    {
        m_iter.setCellFormats((SheetImpl)sheet, row1, col1, row2, col2);
    }

    /**
     * Uses only the area's corners, so this call is the same as the five-argument form.
     */
    public void setCellFormats(Sheet sheet, TAreaConst area)
        throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
    {
        m_iter.setCellFormats((SheetImpl)sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    public void setCellFormats(Action action)
        throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
    {
        m_iter.setCellFormats(action);
    }

    public void setCellFormats(RangeImpl range)
        throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
    {
        m_iter.setCellFormats(range);
    }

    /**
     * An InvalidArgumentException from the fill part is dropped, so this call returns normally
     * even for a pattern it rejects.
     */
    public void setPattern(short pattern)
    {
        try
        {
            m_fill.setPattern(pattern);
        }
        catch(com.f1j.util.InvalidArgumentException e) { }
    }

    /**
     * Returns true only when this format turns merging on and some selected area holds a non-empty
     * cell other than its top-left one. With merging turned off or undefined it returns false
     * without looking at any cells.
     */
    public boolean wouldMergedCellsLoseData(Action action)
    {
        if(!isAlignmentUsed() || !isMergeCellsDefined() || !align().isMergeCells())
            return false;
        // Starting the action rewinds it, so getNext then visits each selected sheet from the
        // first.
        action.start();
        do
        {
            if(!action.getNext())
                break;
            for(int i = 0; i < action.m_selection.getAreaCount(); i++)
            {
                TAreaConst area = action.m_selection.getAreaConst(i);
                BookIterator iterator = new BookIterator(action.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                if(iterator.getFirst())
                    do
                    {
                        // any non-empty cell other than the top-left one would be lost
                        if(!iterator.m_cell.isEmpty() && (iterator.m_nRow != area.getRow1() || iterator.m_nCol != area.getCol1()))
                            return true;
                    } while(iterator.getNext());
            }

        } while(true);
        return false;
    }

    /**
     * An F1Exception from the protection part is dropped, so the call returns normally.
     */
    public void setHidden(boolean hidden)
    {
        try
        {
            m_protection.setHidden(hidden);
        }
        catch(F1Exception e) { }
    }

    public void setHorizontalInsideBorder(short style)
        throws F1Exception
    {
        try
        {
            m_border.setStyle(BorderFormat.eBorderInsideHoriz, style);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    /**
     * Unlike the top, bottom, right and vertical inside colour setters, this one and
     * setLeftBorderColor do not wrap exceptions.
     */
    public void setHorizontalInsideBorderColor(int color)
    {
        m_border.setColor(BorderFormat.eBorderInsideHoriz, color);
    }

    public void setLeftBorder(short style)
        throws F1Exception
    {
        try
        {
            m_border.setStyle(BorderFormat.eBorderLeft, style);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setLeftBorderColor(int color)
    {
        m_border.setColor(BorderFormat.eBorderLeft, color);
    }

    public void setLocked(boolean locked)
    {
        m_protection.setLocked(locked);
    }

    public void setMergeCells(boolean merge)
    {
        m_align.setMergeCells(merge);
    }

    public void setPivotRangeButton(boolean button)
    {
        m_fill.setPivotRangeButton(button);
    }

    public void setRightBorder(short style)
        throws F1Exception
    {
        try
        {
            m_border.setStyle(BorderFormat.eBorderRight, style);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setRightBorderColor(int color)
        throws F1Exception
    {
        try
        {
            m_border.setColor(BorderFormat.eBorderRight, color);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setTopBorder(short style)
        throws F1Exception
    {
        try
        {
            m_border.setStyle(BorderFormat.eBorderTop, style);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setTopBorderColor(int color)
        throws F1Exception
    {
        try
        {
            m_border.setColor(BorderFormat.eBorderTop, color);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setUndefined(short property, boolean undefined)
        throws F1Exception
    {
        super.setUndefined(property, undefined);
    }

    /**
     * Only the rule text and position reach the validation part; any exception it throws is
     * wrapped in an F1Exception.
     */
    public void setValidationRule(Book book, String rule, int row, int col)
        throws F1Exception
    {
        try
        {
            m_validation.setRule(rule, row, col);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    /**
     * This form takes an already parsed formula and does not wrap exceptions.
     */
    public void setValidationRule(Book book, CalcFormula formula, int row, int col)
    {
        m_validation.setRule(formula, row, col);
    }

    public void setValidationRuleLocal(Book book, String rule, int row, int col)
        throws F1Exception
    {
        try
        {
            m_validation.setRuleLocal(rule, row, col);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setValidationText(String text)
    {
        m_validation.setText(text);
    }

    public void setVerticalInsideBorder(short style)
        throws F1Exception
    {
        try
        {
            m_border.setStyle(BorderFormat.eBorderInsideVert, style);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public void setVerticalInsideBorderColor(int color)
        throws F1Exception
    {
        try
        {
            m_border.setColor(BorderFormat.eBorderInsideVert, color);
        }
        catch(Exception exception)
        {
            throw new F1Exception(exception);
        }
    }

    public String toString()
    {
        return super.toString();
    }

    /**
     * Marks all seven sub-formats as used, so that every part is applied when the format is
     * written.
     */
    public void useAllFormats()
    {
        m_align.useAll();
        m_fill.useAll();
        m_font.useAll();
        m_number.useAll();
        m_border.useAll();
        m_protection.useAll();
        m_validation.useAll();
    }

    /**
     * Prepares this format for writing and must run before iterate. After the base conversion it
     * works out updateRowHeight, converts the border values, resets the pending new-index marks on
     * the book's font and validation rule tables so getNewFont and changeFormat compute fresh
     * indexes, and replaces a defined value format with the book's own object for it.
     */
    public void values2Indexes()
    {
        super.values2Indexes();
        // Because && binds tighter than ||, hidden counts only when protection is used and hidden
        // is defined; any use of font or alignment sets the flag on its own.
        updateRowHeight = isFontUsed() || isAlignmentUsed() || m_protection.isUsed() && m_protection.isDefined(ProtectionFormat.eHidden);
        m_border.values2Indexes();
        if(isFontUsed())
            book.m_fonts.setNewIndexToUnused();
        if(m_validation.isUsed())
            book.m_validationRules.setNewIndexToUnused();
        if(m_number.isDefineProp(com.f1j.util.NumberFormat.eFormat))
            m_number.setValueFormatObject(book.newValueFormat(m_number.getValueFormatObject()));
    }

    /**
     * The iterator that does all reading and writing; it is an inner class, so it works on this
     * object's fields directly.
     */
    FmtIter m_iter;

    {
        // Instance initializers run after the superclass constructor and before each constructor
        // body, so every constructor can use m_iter.
        m_iter = new FmtIter();
    }

    public AlignFormat align()
    {
        return m_align;
    }

    public BorderFormat border()
    {
        return m_border;
    }

    public FillFormat fill()
    {
        return m_fill;
    }

    public FontFormat font()
    {
        return m_font;
    }

    public com.f1j.util.NumberFormat number()
    {
        return m_number;
    }

    public ProtectionFormat protection()
    {
        return m_protection;
    }

    public ValidationFormat validation()
    {
        return m_validation;
    }

    public com.f1j.paint.AlignFormatImpl getAlignFormat()
    {
        return m_align;
    }

    public BorderFormatImpl getBorderFormat()
    {
        return m_border;
    }

    protected com.f1j.paint.FillFormatImpl getFillFormat()
    {
        return m_fill;
    }

    public com.f1j.paint.FontFormatImpl getFontFormat()
    {
        return m_font;
    }

    public NumberFormatImpl getNumberFormat()
    {
        return m_number;
    }

    public ProtectionFormatImpl getProtectionFormat()
    {
        return m_protection;
    }

    public ValidationFormatImpl getValidationFormat()
    {
        return m_validation;
    }

    /**
     * Reads a header format into this object: when first is true the format seeds all properties
     * and borders, otherwise it can only make properties undefined. Callers zero the position and
     * area fields first, so the border readers see position 0, 0 and a one-cell area.
     */
    void getFormat(Format format, boolean first)
    {
        this.format = format;
        if(first)
        {
            getCellFormat();
            getTopLeftBorder();
            getBottomRightBorder();
        } else
        {
            addCellFormat();
        }
    }

    /**
     * Seeds every property from the current format field and cell. All properties are marked
     * defined first, so the later addCellFormat calls only need to clear properties that differ.
     * Any F1Exception stops the seeding at that point without reaching the caller.
     */
    void getCellFormat()
    {
        try
        {
            setAllDefined(true);
            // With a stored cell, its text runs are passed along, so fonts inside the text also
            // count.
            setFont(format.m_font, cell != null ? cell.getTextRuns() : null);
            setAlignment(format.m_eHAlignment, format.m_eVAlignment, format.m_eOrientation, format.m_bWrap, format.m_eReadingOrder);
            m_align.setMergeCells(format.m_bMergeCells);
            m_fill.setPivotRangeButton(format.m_isPivotRangeButton);
            setPattern((short)format.m_nFillPattern, format.m_nFGColor, format.m_nBGColor);
            setValueFormat(format.m_valueFormat);
            // The current cell, which may be null, serves as the sample value for the value
            // format.
            setValueFormatSampleValue(cell);
            ValidationRule rule = format.m_validationRule;
            // nRow and nCol are passed along with the rule formula, which the validation part
            // stores together with that position.
            m_validation.setRule(rule.m_formula, nRow, nCol);
            m_validation.setText(rule.m_text);
            m_protection.setHidden(format.m_bHidden);
            m_protection.setLocked(format.m_bLocked);
        }
        catch(F1Exception e) { }
    }

    /**
     * Used for a text selection inside one cell: every property starts unused and undefined, and
     * only the font for the characters from start to end is read.
     */
    void getCellFormat(int start, int end)
    {
        setAllUsed(false);
        setAllDefined(false);
        setFont(format.m_font, cell != null ? cell.getTextRuns() : null, start, end);
    }

    /**
     * Reads the top and left borders from the current cell, which the gather positions at the
     * area's top-left corner. A side with no style of its own takes the facing edge of the cell
     * above or to the left, except on row 0 or column 0, where no neighbour exists.
     */
    void getTopLeftBorder()
    {
        try
        {
            m_border.setStyleAndColorIndex(BorderFormat.eBorderTop, (short)format.m_border.m_nTopStyle, format.m_border.m_nTopColor);
            m_border.setStyleAndColorIndex(BorderFormat.eBorderLeft, (short)format.m_border.m_nLeftStyle, format.m_border.m_nLeftColor);
            // without an own border, use the facing border of the neighbouring cell
            if(m_border.getStyle(BorderFormat.eBorderTop) == BorderFormat.eBorderNone && nRow > 0)
            {
                Format tmpFormat = getTmpFormat(nRow - 1, nCol);
                m_border.setStyleAndColorIndex(BorderFormat.eBorderTop, (short)tmpFormat.m_border.m_nBottomStyle, tmpFormat.m_border.m_nBottomColor);
            }
            if(m_border.getStyle(BorderFormat.eBorderLeft) == BorderFormat.eBorderNone && nCol > 0)
            {
                Format tmpFormat = getTmpFormat(nRow, nCol - 1);
                m_border.setStyleAndColorIndex(BorderFormat.eBorderLeft, (short)tmpFormat.m_border.m_nRightStyle, tmpFormat.m_border.m_nRightColor);
            }
            // Inside borders are reset and marked defined only when the area spans more than one
            // row or column. For a one-row area such as rows 4 to 4, the horizontal inside border
            // stays undefined.
            m_border.clear(BorderFormat.eBorderInsideHoriz);
            m_border.clear(BorderFormat.eBorderInsideVert);
            m_border.setDefined(BorderFormat.eBorderInsideHoriz, row2 > row1);
            if(row2 > row1)
                m_border.setStyleAndColorIndex(BorderFormat.eBorderInsideHoriz, (short)format.m_border.m_nBottomStyle, format.m_border.m_nBottomColor);
            m_border.setDefined(BorderFormat.eBorderInsideVert, col2 > col1);
            if(col2 > col1)
                m_border.setStyleAndColorIndex(BorderFormat.eBorderInsideVert, (short)format.m_border.m_nRightStyle, format.m_border.m_nRightColor);
            // Clearing the changed marks means that values read here are not written back:
            // changeFormat and iterate only act on borders that are changed and defined.
            m_border.setAllChanged(false);
        }
        catch(com.f1j.util.InvalidArgumentException e) { }
    }

    /**
     * Mirrors getTopLeftBorder for the bottom-right corner cell; the neighbour fallback is skipped
     * on the sheet's last row or last column, given by SheetImpl.kMaxRow and SheetImpl.kMaxCol.
     */
    void getBottomRightBorder()
    {
        try
        {
            m_border.setStyleAndColorIndex(BorderFormat.eBorderBottom, (short)format.m_border.m_nBottomStyle, format.m_border.m_nBottomColor);
            m_border.setStyleAndColorIndex(BorderFormat.eBorderRight, (short)format.m_border.m_nRightStyle, format.m_border.m_nRightColor);
            if(m_border.getStyle(BorderFormat.eBorderBottom) == BorderFormat.eBorderNone && nRow < SheetImpl.kMaxRow)
            {
                Format tmpFormat = getTmpFormat(nRow + 1, nCol);
                m_border.setStyleAndColorIndex(BorderFormat.eBorderBottom, (short)tmpFormat.m_border.m_nTopStyle, tmpFormat.m_border.m_nTopColor);
            }
            if(m_border.getStyle(BorderFormat.eBorderRight) == BorderFormat.eBorderNone && nCol < SheetImpl.kMaxCol)
            {
                Format tmpFormat = getTmpFormat(nRow, nCol + 1);
                m_border.setStyleAndColorIndex(BorderFormat.eBorderRight, (short)tmpFormat.m_border.m_nLeftStyle, tmpFormat.m_border.m_nLeftColor);
            }
            m_border.setAllChanged(false);
        }
        catch(com.f1j.util.InvalidArgumentException e) { }
    }

    /**
     * Compares the current cell's format with the values gathered so far and marks each differing
     * property as undefined; it never sets a property back to defined. The checks for merging,
     * pivot button, validation and protection each compare one value, and a mismatch clears only
     * that property. Any F1Exception ends the comparison early without reaching the caller.
     */
    void addCellFormat()
    {
        try
        {
            addFont(format.m_font, cell != null ? cell.getTextRuns() : null);
            addAlignment(format.m_eHAlignment, format.m_eVAlignment, format.m_eOrientation, format.m_bWrap, format.m_eReadingOrder);
            if(m_align.isMergeCells() != format.m_bMergeCells)
                m_align.setDefineProp(AlignFormat.eMergeCells, false);
            if(m_fill.isPivotRangeButton() != format.m_isPivotRangeButton)
                m_fill.setDefineProp(FillFormat.ePivotRangeButton, false);
            addPattern((short)format.m_nFillPattern, format.m_nFGColor, format.m_nBGColor);
            addValueFormat(format.m_valueFormat);
            ValidationRule rule = format.m_validationRule;
            // Rule formulas match when both are null or when both are set and equal; a rule is
            // cleared only while it is still defined, since a cleared rule cannot become defined
            // again.
            if(m_validation.isDefined(ValidationFormat.eRule) && ((m_validation.getRuleFormula() != null) != (rule.m_formula != null) || m_validation.getRuleFormula() != null && !m_validation.getRuleFormula().equals(rule.m_formula)))
                m_validation.setDefined(ValidationFormat.eRule, false);
            if(m_validation.isDefined(ValidationFormat.eText) && ((m_validation.getText() != null) != (rule.m_text != null) || m_validation.getText() != null && !m_validation.getText().equals(rule.m_text)))
                m_validation.setDefined(ValidationFormat.eText, false);
            if(m_protection.isHidden() != format.m_bHidden)
                m_protection.setDefined(ProtectionFormat.eHidden, false);
            if(m_protection.isLocked() != format.m_bLocked)
                m_protection.setDefined(ProtectionFormat.eLocked, false);
            // Border checks depend on where the cell sits in the area, because an outer edge is
            // compared with the outer border and an inner edge with the inside border.
            Border cellBorder = format.m_border;
            // On the first row, the top edge (or the bottom edge of the row above, when the cell
            // has none) must match the top border. On other rows, a nonempty top edge must match
            // the horizontal inside border; an empty top edge is accepted, because the inside line
            // can be stored as the bottom edge of the row above.
            if(nRow == row1)
            {
                short style = (short)cellBorder.m_nTopStyle;
                short color = (short)cellBorder.m_nTopColor;
                if(style == eBorderNone && nRow > 0)
                {
                    Format tmpFormat = getTmpFormat(nRow - 1, nCol);
                    style = (short)tmpFormat.m_border.m_nBottomStyle;
                    color = (short)tmpFormat.m_border.m_nBottomColor;
                }
                if(!m_border.isSameStyle(BorderFormat.eBorderTop, style) || m_border.getColorIndex(BorderFormat.eBorderTop) != color)
                    m_border.setDefined(BorderFormat.eBorderTop, false);
            } else
            if(cellBorder.m_nTopStyle != eBorderNone && (!m_border.isSameStyle(BorderFormat.eBorderInsideHoriz, (short)cellBorder.m_nTopStyle) || m_border.getColorIndex(BorderFormat.eBorderInsideHoriz) != cellBorder.m_nTopColor))
                m_border.setDefined(BorderFormat.eBorderInsideHoriz, false);
            // Rows before the last must have a bottom edge equal to the inside border. On the last
            // row, the bottom edge, or the top edge of the row below when the cell has none, must
            // match the bottom border.
            if(nRow < row2)
            {
                if(!m_border.isSameStyle(BorderFormat.eBorderInsideHoriz, (short)cellBorder.m_nBottomStyle) || m_border.getColorIndex(BorderFormat.eBorderInsideHoriz) != cellBorder.m_nBottomColor)
                    m_border.setDefined(BorderFormat.eBorderInsideHoriz, false);
            } else
            {
                short style = (short)cellBorder.m_nBottomStyle;
                short color = (short)cellBorder.m_nBottomColor;
                if(style == eBorderNone && nRow < SheetImpl.kMaxRow)
                {
                    Format tmpFormat = getTmpFormat(nRow + 1, nCol);
                    style = (short)tmpFormat.m_border.m_nTopStyle;
                    color = (short)tmpFormat.m_border.m_nTopColor;
                }
                if(!m_border.isSameStyle(BorderFormat.eBorderBottom, style) || m_border.getColorIndex(BorderFormat.eBorderBottom) != color)
                    m_border.setDefined(BorderFormat.eBorderBottom, false);
            }
            // Columns follow the same rule as rows: the first column checks the left border with a
            // fallback to the right edge of the column before it, and later columns check a
            // nonempty left edge against the vertical inside border.
            if(nCol == col1)
            {
                short style = (short)cellBorder.m_nLeftStyle;
                short color = (short)cellBorder.m_nLeftColor;
                if(style == eBorderNone && nCol > 0)
                {
                    Format tmpFormat = getTmpFormat(nRow, nCol - 1);
                    style = (short)tmpFormat.m_border.m_nRightStyle;
                    color = (short)tmpFormat.m_border.m_nRightColor;
                }
                if(!m_border.isSameStyle(BorderFormat.eBorderLeft, style) || m_border.getColorIndex(BorderFormat.eBorderLeft) != color)
                    m_border.setDefined(BorderFormat.eBorderLeft, false);
            } else
            if(cellBorder.m_nLeftStyle != eBorderNone && (!m_border.isSameStyle(BorderFormat.eBorderInsideVert, (short)cellBorder.m_nLeftStyle) || m_border.getColorIndex(BorderFormat.eBorderInsideVert) != cellBorder.m_nLeftColor))
                m_border.setDefined(BorderFormat.eBorderInsideVert, false);
            if(nCol < col2)
            {
                if(!m_border.isSameStyle(BorderFormat.eBorderInsideVert, (short)cellBorder.m_nRightStyle) || m_border.getColorIndex(BorderFormat.eBorderInsideVert) != cellBorder.m_nRightColor)
                    m_border.setDefined(BorderFormat.eBorderInsideVert, false);
            } else
            {
                short style = (short)cellBorder.m_nRightStyle;
                short color = (short)cellBorder.m_nRightColor;
                if(style == eBorderNone && nCol < SheetImpl.kMaxCol)
                {
                    Format tmpFormat = getTmpFormat(nRow, nCol + 1);
                    style = (short)tmpFormat.m_border.m_nLeftStyle;
                    color = (short)tmpFormat.m_border.m_nLeftColor;
                }
                if(!m_border.isSameStyle(BorderFormat.eBorderRight, style) || m_border.getColorIndex(BorderFormat.eBorderRight) != color)
                    m_border.setDefined(BorderFormat.eBorderRight, false);
            }
            // The cell keeps one diagonal style and colour plus two direction flags, so a diagonal
            // direction stays defined only if its flag is set and both the style and the colour
            // match.
            if(!m_border.isSameStyle(BorderFormat.eBorderDiagUp, (short)cellBorder.m_nDiagonalStyle) || !cellBorder.m_bDiagonalUp || m_border.getColorIndex(BorderFormat.eBorderDiagUp) != cellBorder.m_nDiagonalColor)
                m_border.setDefined(BorderFormat.eBorderDiagUp, false);
            if(!m_border.isSameStyle(BorderFormat.eBorderDiagDown, (short)cellBorder.m_nDiagonalStyle) || !cellBorder.m_bDiagonalDown || m_border.getColorIndex(BorderFormat.eBorderDiagDown) != cellBorder.m_nDiagonalColor)
                m_border.setDefined(BorderFormat.eBorderDiagDown, false);
        }
        catch(F1Exception e) { }
    }

    /**
     * Must run before setCol, which reads both the row and nRow; row becomes null when the sheet
     * stores no row at rowIndex.
     */
    void setRow(int rowIndex)
    {
        nRow = rowIndex;
        row = sheet.getRow(rowIndex);
    }

    /**
     * Sets cell and format for nCol in the current row. When a cell is stored, its own format is
     * used. When it is not, cell ends up null (the assignment inside the condition also stores
     * null) and the sheet supplies a temporary format for the position.
     */
    void setCol(int colIndex)
    {
        nCol = colIndex;
        if(row != null)
        {
            if((cell = row.getCell(colIndex)) != null)
            {
                format = cell.getFormat();
                return;
            }
        } else
        {
            cell = null;
        }
        format = sheet.getTmpFormat(nRow, nCol, 0);
    }

    /**
     * Used for neighbour cells outside the current row. It asks for the format with flag 1, where
     * setCol asks with 0.
     */
    Format getTmpFormat(int rowIndex, int colIndex)
    {
        Cell tmpCell = sheet.getCell(rowIndex, colIndex);
        return tmpCell != null ? tmpCell.getFormat() : sheet.getTmpFormat(rowIndex, colIndex, 1);
    }

    /**
     * Compares every cell in one row. Stored cells are visited one by one up to the smaller of the
     * last stored column and col2. After that, one column is visited from each column-info range.
     * For example, with col1 = 0, col2 = 10, three stored cells and column ranges 3 to 5 and 6 to
     * 12, the visited columns are 0, 1, 2, 3 and 6.
     */
    void addRow(int rowIndex)
    {
        setRow(rowIndex);
        nCol = col1;
        if(row != null)
        {
            // getSize gives the number of stored slots, so size - 1 is the last stored column
            // index.
            int lastStored = row.getSize() - 1;
            if(lastStored > col2)
                lastStored = col2;
            while(nCol <= lastStored)
            {
                setCol(nCol);
                addCellFormat();
                nCol++;
            }
        }
        // Once a column-info range reaches or passes col2, nCol is set to col2 and the loop ends,
        // because the remaining columns share the format just compared.
        if(nCol <= col2)
            do
            {
                setCol(nCol);
                addCellFormat();
                if(nCol == col2)
                    return;
                // columns of one column info range share a format, visit only one of them
                nCol = sheet.getColInfo(nCol).getLastRC();
                if(nCol + 1 > col2)
                    nCol = col2;
            } while(nCol++ < col2);
    }

    /**
     * Moves nRow to the next row of the middle part of the area and returns false when it reaches
     * row2, which the caller handles with its own full addRow. Rows that hold no cells in col1 to
     * col2 share their row-info format, so only the first such row of each row-info range is
     * compared and the rest are skipped.
     */
    boolean setNextRowAndSkipIfPossible()
    {
        // The row just finished had no cells in the area columns, so it marks its row-info format
        // as already seen; later empty rows with the same format are then skipped.
        if(row == null || !row.containsColumns(col1, col2))
            sheet.getRowInfo(nRow).getFormat().setHit2();
        nextRow:
        while(true)
        {
            // Stops before the last row, so the caller can compare that row in full with addRow.
            if(++nRow >= row2)
                return false;
            setRow(nRow);
            if(row != null && row.containsColumns(col1, col2))
                return true;
            RCInfoItem rowInfo = sheet.getRowInfo(nRow);
            // A row-info format not seen yet must be compared, even when the row has no cells.
            if(!rowInfo.getFormat().isHit2())
                return true;
            // the row format was already seen, skip ahead to the next row holding cells
            int lastRC = rowInfo.getLastRC();
            // The skip never goes past the end of this row-info range or the row before row2. For
            // example, with row2 = 50 and a range ending at 80, lastRC becomes 49.
            if(lastRC > row2 - 1)
                lastRC = row2 - 1;
            int rowCount = sheet.getRowCount();
            do
            {
                if(nRow >= lastRC)
                    continue nextRow;
                // Beyond the last stored row no cells can turn up, so nRow jumps to the end of the
                // range, and the outer loop then steps past it.
                if(++nRow >= rowCount)
                {
                    nRow = lastRC;
                    continue nextRow;
                }
                row = sheet.getUncheckedRow(nRow);
            } while(row == null || !row.containsColumns(col1, col2));
            return true;
        }
    }

    /**
     * Binds the sheet and its book together; every gather and write calls this before touching
     * rows.
     */
    public void setSheet(SheetImpl sheet)
    {
        this.sheet = sheet;
        book = sheet.m_book;
    }

    /**
     * Walks cell areas for both directions: the getCellFormats methods read formats into the
     * enclosing CellFormat, and setCellFormats, iterate and changeFormat write it into formats.
     * All of them read and write the enclosing object's position and area fields.
     */
    class FmtIter extends FormatIterator
    {

        /**
         * Gathers one area on the current sheet. When first is true, the active cell seeds all
         * properties, the top-left cell seeds the top, left and inside borders, and the
         * bottom-right cell seeds the bottom and right borders. After that the first and last rows
         * are compared cell by cell, while middle rows compare each shared format once, using the
         * hit flags.
         */
        void getCellFormats(int firstRow, int firstCol, int lastRow, int lastCol, int currentRow, int currentCol, boolean first)
            throws F1Exception
        {
            // Only the second set of hit flags is reset here; the first set is reset by the entry
            // points, so a format compared in one area or sheet is not compared again in the next.
            book.clearFormatHit2s();
            row1 = firstRow;
            col1 = firstCol;
            row2 = lastRow;
            col2 = lastCol;
            activeRow = currentRow;
            activeCol = currentCol;
            if(first)
            {
                setRow(currentRow);
                setCol(currentCol);
                getCellFormat();
                setRow(firstRow);
                setCol(firstCol);
                getTopLeftBorder();
                setRow(lastRow);
                setCol(lastCol);
                getBottomRightBorder();
            }
            // addRow leaves nRow at firstRow, so the increment below moves to the first middle
            // row. For a one-row area, nRow becomes lastRow + 1, and both the middle loop and the
            // final addRow are skipped.
            addRow(firstRow);
            if(++nRow < lastRow)
            {
                setRow(nRow);
                // With more than one column, each middle row walks stored cells one by one and
                // then steps through column-info ranges; the last column is always compared so
                // that its right edge is checked.
                if(lastCol > firstCol)
                {
                    do
                    {
                        nCol = firstCol;
                        int lastStored = -1;
                        if(row != null)
                            lastStored = row.getSize() - 1;
                        if(lastStored > lastCol)
                            lastStored = lastCol;
                        do
                        {
                            // Past the stored cells, one column per column-info range is visited.
                            // For example, with lastCol = 10 and a range from 4 to 7, the visits
                            // are 4, then 8, and so on, ending with 10.
                            if(nCol > lastStored)
                            {
                                // past the stored cells, step by column info ranges
                                do
                                {
                                    setCol(nCol);
                                    if(nCol == lastCol)
                                    {
                                        addCellFormat();
                                        break;
                                    }
                                    // A format already compared in this gather is skipped; only
                                    // the last column is compared every time.
                                    if(!format.isHit())
                                    {
                                        addCellFormat();
                                        format.setHit();
                                    }
                                    RCInfoItem colInfo = sheet.getColInfo(nCol);
                                    nCol = colInfo.getLastRC() + 1;
                                    if(nCol > lastCol)
                                        nCol = lastCol;
                                } while(true);
                                break;
                            }
                            setCol(nCol);
                            if(nCol == lastCol)
                            {
                                addCellFormat();
                                break;
                            }
                            if(!format.isHit())
                            {
                                addCellFormat();
                                format.setHit();
                            }
                            nCol++;
                        } while(true);
                    } while(setNextRowAndSkipIfPossible());
                } else
                {
                    // A one-column area compares its single cell in every middle row without using
                    // the hit flags.
                    do
                    {
                        setCol(firstCol);
                        addCellFormat();
                    } while(setNextRowAndSkipIfPossible());
                }
            }
            // setNextRowAndSkipIfPossible stops with nRow equal to lastRow, so the last row is
            // then compared in full for its bottom edges.
            if(nRow == lastRow)
                addRow(lastRow);
            // Merging stays defined only if the first area gathered is exactly one existing merged
            // block; any later area or sheet clears it, because one result cannot describe several
            // merged blocks.
            if(isMergeCellsDefined() && align().isMergeCells())
                if(first)
                {
                    TArea mergedCell = sheet.getMergedCell(firstRow, firstCol);
                    if(mergedCell == null || mergedCell.getRow1() != firstRow || mergedCell.getCol1() != firstCol || mergedCell.getRow2() != lastRow || mergedCell.getCol2() != lastCol)
                        m_align.setDefineProp(getEProperty(eMergeCells), false);
                } else
                {
                    m_align.setDefineProp(getEProperty(eMergeCells), false);
                }
        }

        /**
         * Gathers the current selection on every sheet the action visits. Without a text
         * selection, every area is gathered and then the selected header formats are merged in;
         * with one, only the font of the selected characters in the active cell is read.
         */
        void getCellFormats(Action action)
            throws F1Exception
        {
            action.start();
            book = action.m_book;
            init();
            // Resets the first set of hit flags once for the whole gather, so formats shared by
            // several areas or sheets are compared only once.
            book.clearFormatHits();
            Selection selection = action.m_selection;
            activeRow = selection.getActiveRow();
            activeCol = selection.getActiveCol();
            Sheet selectionSheet = selection.m_sheetViewInfo.m_sheet;
            if(!selection.hasTextSelection(selectionSheet))
            {
                // Only the very first area of the first sheet seeds the properties; every later
                // area, sheet and header can only make properties undefined.
                boolean first = true;
                do
                {
                    if(!action.getNext())
                        break;
                    setSheet(action.m_sheet);
                    for(int areaIndex = 0; areaIndex < selection.getAreaCount(); areaIndex++)
                    {
                        TAreaConst area = selection.getAreaConst(areaIndex);
                        getCellFormats(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), activeRow, activeCol, first);
                        first = false;
                    }

                    // Header formats belong to no cell, so the position is reset to 0, 0 and the
                    // cell is dropped before they are read.
                    nRow = row1 = row2 = 0;
                    nCol = col1 = col2 = 0;
                    cell = null;
                    if(selection.isTopLeftHeaderSelected())
                    {
                        getFormat(sheet.m_topLeftHdrFormat, first);
                        first = false;
                    }
                    if(selection.isRowHeaderSelected())
                    {
                        getFormat(sheet.m_rowHdrFormat, first);
                        first = false;
                    }
                    if(selection.isColHeaderSelected())
                    {
                        getFormat(sheet.m_colHdrFormat, first);
                        first = false;
                    }
                } while(true);
            } else
            {
                // The text path works on the active cell of the sheet being shown and treats it as
                // a one-cell area.
                setSheet((SheetImpl)selectionSheet);
                book.clearFormatHit2s();
                row1 = row2 = activeRow;
                col1 = col2 = activeCol;
                setRow(activeRow);
                setCol(activeCol);
                getCellFormat(selection.m_iTextSelectionStart, selection.m_iTextSelectionEnd);
            }
        }

        /**
         * Same as the action form, but the sheets and areas come from the range, and the given row
         * and column act as the active cell that seeds the result.
         */
        void getCellFormats(RangeImpl range, int currentRow, int currentCol)
            throws F1Exception
        {
            book = range.getSheet(0).m_book;
            init();
            book.clearFormatHits();
            boolean first = true;
            for(int sheetIndex = 0; sheetIndex < range.getSheetCount(); sheetIndex++)
            {
                setSheet(range.getSheet(sheetIndex));
                for(int areaIndex = 0; areaIndex < range.getAreaCount(); areaIndex++)
                {
                    TAreaConst area = range.getAreaConst(areaIndex);
                    getCellFormats(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), currentRow, currentCol, first);
                    first = false;
                }

                nRow = row1 = row2 = 0;
                nCol = col1 = col2 = 0;
                cell = null;
                if(range.isTopLeftHeaderSelected())
                {
                    getFormat(sheet.m_topLeftHdrFormat, first);
                    first = false;
                }
                if(range.isRowHeaderSelected())
                {
                    getFormat(sheet.m_rowHdrFormat, first);
                    first = false;
                }
                if(range.isColHeaderSelected())
                {
                    getFormat(sheet.m_colHdrFormat, first);
                    first = false;
                }
            }

        }

        /**
         * The top-left corner of the first area acts as the active cell; a range with no areas
         * uses 0, 0.
         */
        void getCellFormats(RangeImpl range)
            throws F1Exception
        {
            if(range.getAreaCount() > 0)
            {
                TAreaConst area = range.getAreaConst(0);
                getCellFormats(range, area.getRow1(), area.getCol1());
            } else
            {
                getCellFormats(range, 0, 0);
            }
        }

        /**
         * The bounds are checked before anything is reset, so invalid rows or columns leave this
         * object unchanged. The top-left cell acts as the active cell.
         */
        void getCellFormats(SheetImpl sheetImpl, int firstRow, int firstCol, int lastRow, int lastCol)
            throws F1Exception
        {
            setSheet(sheetImpl);
            Helpers.checkRowsAndCols(firstRow, firstCol, lastRow, lastCol);
            init();
            book.clearFormatHits();
            getCellFormats(firstRow, firstCol, lastRow, lastCol, firstRow, firstCol, true);
        }

        /**
         * Sheets and bounds are checked first; the first sheet is then bound so that init and the
         * hit reset act on its book, and only the first sheet's gather seeds the properties.
         */
        void getCellFormats(Book workbook, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow, int lastCol)
            throws F1Exception
        {
            BookImpl bookImpl = (BookImpl)workbook;
            Helpers.checkRowsAndCols(firstRow, firstCol, lastRow, lastCol);
            bookImpl.checkSheets(firstSheet, lastSheet);
            setSheet(bookImpl.getSheetImpl(firstSheet));
            init();
            bookImpl.clearFormatHits();
            for(int sheetIndex = firstSheet; sheetIndex <= lastSheet; sheetIndex++)
            {
                setSheet(bookImpl.getSheetImpl(sheetIndex));
                getCellFormats(firstRow, firstCol, lastRow, lastCol, firstRow, firstCol, sheetIndex == firstSheet);
            }

        }

        /**
         * Writes this format to the selection. When merging is turned on, the selection is checked
         * first and a SelectionException is thrown before anything changes. A text selection
         * instead rewrites the fonts of the selected characters in the active cell.
         */
        void setCellFormats(Action action)
            throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
        {
            // The locked check runs before the action starts and before any sheet is touched.
            action.checkLocked((short)32);
            action.start();
            Selection selection = action.m_selection;
            SheetImpl sheetImpl = (SheetImpl)selection.m_sheetViewInfo.m_sheet;
            if(!selection.hasTextSelection(selection.m_sheetViewInfo.m_sheet))
            {
                // Merging is rejected for header selections, for areas the sheet cannot merge, for
                // whole rows or columns, and for areas that overlap one another.
                if(isAlignmentUsed() && isMergeCellsDefined() && align().isMergeCells())
                {
                    if(selection.isTopLeftHeaderSelected() || selection.isRowHeaderSelected() || selection.isColHeaderSelected())
                        throw new SelectionException();
                    for(int areaIndex = 0; areaIndex < selection.getAreaCount(); areaIndex++)
                    {
                        TAreaConst area = selection.getAreaConst(areaIndex);
                        if(!action.m_sheet.canMergeCells(area))
                            throw new SelectionException();
                        if(area.isWholeRows() || area.isWholeCols())
                            throw new SelectionException();
                        // merged areas must not overlap each other
                        for(int otherIndex = areaIndex + 1; otherIndex < selection.getAreaCount(); otherIndex++)
                        {
                            // The check runs on a fresh copy of the area, so whatever intersect
                            // does to its receiver leaves the selection's area as it was.
                            TArea tarea = new TArea();
                            tarea.copy(area);
                            if(tarea.intersect(selection.getAreaConst(otherIndex)))
                                throw new SelectionException();
                        }

                    }

                }
                // Starting the action again rewinds it, so getNext visits the selected sheets from
                // the first one.
                action.start();
                do
                {
                    if(!action.getNext())
                        break;
                    setSheet(action.m_sheet);
                    // values2Indexes runs for each sheet in this method, so each sheet's book gets
                    // its indexes prepared.
                    values2Indexes();
                    for(int areaIndex = 0; areaIndex < selection.getAreaCount(); areaIndex++)
                    {
                        TAreaConst area = selection.getAreaConst(areaIndex);
                        iterate(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                    }

                    nRow = row1 = row2 = 0;
                    nCol = col1 = col2 = 0;
                    boolean headerChanged = false;
                    if(selection.isTopLeftHeaderSelected())
                    {
                        // The inherited iterate returns the format to store for the header, and
                        // that result replaces the sheet's header format.
                        sheet.m_topLeftHdrFormat = iterate(sheet, sheet.m_topLeftHdrFormat, updateRowHeight);
                        headerChanged = true;
                    }
                    if(selection.isRowHeaderSelected())
                    {
                        sheet.m_rowHdrFormat = iterate(sheet, sheet.m_rowHdrFormat, updateRowHeight);
                        headerChanged = true;
                    }
                    if(selection.isColHeaderSelected())
                    {
                        sheet.m_colHdrFormat = iterate(sheet, sheet.m_colHdrFormat, updateRowHeight);
                        headerChanged = true;
                    }
                    // Header formats affect the whole sheet, so a change to any of them
                    // invalidates all of it.
                    if(headerChanged)
                        sheet.invalidateAll(false, false);
                } while(true);
            } else
            {
                // Prepares the font indexes that getNewFont reads below.
                values2Indexes();
                int row = selection.getActiveRow();
                int col = selection.getActiveCol();
                Cell activeCell = sheetImpl.getCell(row, col);
                // The entry length limits the run update to the text that actually exists.
                int length = sheetImpl.getEntry(row, col).length();
                Font font = format.m_font;
                MFTextRuns textRuns = activeCell.getTextRuns();
                MFTextRuns runs = new MFTextRuns();
                if(textRuns != null)
                {
                    runs.copy(textRuns);
                    // When the cell has runs, the font in effect at the selection start becomes
                    // the base for the new font. Without runs, the base comes from the format
                    // field, whatever setCol or getFormat last stored there.
                    font = runs.getFont(runs.findFontForPos(selection.m_iTextSelectionStart));
                } else
                {
                    runs.setFont(font);
                }
                // The font is replaced only on characters from start up to end of the run list. The
                // span is end - start characters.
                runs.setFont(getNewFont(font), selection.m_iTextSelectionStart, selection.m_iTextSelectionEnd - selection.m_iTextSelectionStart, length);
                runs.cleanup();
                activeCell.setTextRuns(runs);
                // Only the active cell's row is updated afterwards.
                sheetImpl.updateRows(row, row, false, true);
            }
        }

        /**
         * Range form of the write: the merge checks come first and must pass on every sheet of the
         * range before any sheet is changed. values2Indexes runs only for the first sheet, and the
         * indexes it prepares serve the remaining sheets.
         */
        void setCellFormats(RangeImpl range)
            throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
        {
            range.checkLocked((short)32);
            if(isAlignmentUsed() && isMergeCellsDefined() && align().isMergeCells())
            {
                if(range.isTopLeftHeaderSelected() || range.isRowHeaderSelected() || range.isColHeaderSelected())
                    throw new SelectionException();
                for(int areaIndex = 0; areaIndex < range.getAreaCount(); areaIndex++)
                {
                    TAreaConst area = range.getAreaConst(areaIndex);
                    int sheetCount = range.getSheetCount();
                    for(int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++)
                        if(!range.getSheet(sheetIndex).canMergeCells(area))
                            throw new SelectionException();

                    if(area.isWholeRows() || area.isWholeCols())
                        throw new SelectionException();
                    for(int otherIndex = areaIndex + 1; otherIndex < range.getAreaCount(); otherIndex++)
                    {
                        TArea tarea = new TArea();
                        tarea.copy(area);
                        if(tarea.intersect(range.getAreaConst(otherIndex)))
                            throw new SelectionException();
                    }

                }

            }
            boolean first = true;
            for(int sheetIndex = 0; sheetIndex < range.getSheetCount(); sheetIndex++)
            {
                setSheet(range.getSheet(sheetIndex));
                if(first)
                    values2Indexes();
                for(int areaIndex = 0; areaIndex < range.getAreaCount(); areaIndex++)
                {
                    TAreaConst area = range.getAreaConst(areaIndex);
                    iterate(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                }

                nRow = row1 = row2 = 0;
                nCol = col1 = col2 = 0;
                boolean headerChanged = false;
                if(range.isTopLeftHeaderSelected())
                {
                    sheet.m_topLeftHdrFormat = iterate(sheet, sheet.m_topLeftHdrFormat, updateRowHeight);
                    headerChanged = true;
                }
                if(range.isRowHeaderSelected())
                {
                    sheet.m_rowHdrFormat = iterate(sheet, sheet.m_rowHdrFormat, updateRowHeight);
                    headerChanged = true;
                }
                if(range.isColHeaderSelected())
                {
                    sheet.m_colHdrFormat = iterate(sheet, sheet.m_colHdrFormat, updateRowHeight);
                    headerChanged = true;
                }
                if(headerChanged)
                    sheet.invalidateAll(false, false);
                first = false;
            }

        }

        /**
         * Checks the bounds, prepares the indexes and writes one area on one sheet; header formats
         * are not touched.
         */
        void setCellFormats(SheetImpl sheetImpl, int firstRow, int firstCol, int lastRow, int lastCol)
            throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
        {
            setSheet(sheetImpl);
            Helpers.checkRowsAndCols(firstRow, firstCol, lastRow, lastCol);
            values2Indexes();
            iterate(firstRow, firstCol, lastRow, lastCol);
        }

        /**
         * values2Indexes runs once, for the first sheet, and then the same rectangle is written on
         * each sheet up to lastSheet.
         */
        void setCellFormats(Book workbook, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow, int lastCol)
            throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
        {
            Helpers.checkRowsAndCols(firstRow, firstCol, lastRow, lastCol);
            for(int sheetIndex = firstSheet; sheetIndex <= lastSheet; sheetIndex++)
            {
                setSheet((SheetImpl)workbook.getSheet(sheetIndex));
                if(sheetIndex == firstSheet)
                    values2Indexes();
                iterate(firstRow, firstCol, lastRow, lastCol);
            }

        }

        /**
         * Returns the book font that results from applying this format's font properties to the
         * given font. Each source font is converted once: the resulting index is recorded on it,
         * and later calls return the recorded font until values2Indexes marks it unused again. For
         * example, with 5 fonts in the book, an index of 5 means the scratch font was added and
         * now belongs to the book, while an index of 2 means an existing font matched and the
         * scratch font is kept for reuse.
         */
        Font getNewFont(Font font)
        {
            if(font.isUnusedIndexFlag())
            {
                if(newFont == null)
                    newFont = new Font(book.getGroup());
                newFont.copy(font);
                // The scratch copy starts as the source font, so getFont only needs to change the
                // properties this format applies.
                getFont(newFont);
                int fontCount = book.getFontCount();
                int newIndex = book.m_fonts.makeNewIndex(newFont);
                font.setLegacyNewIndex(newIndex);
                // a newly added font is now owned by the book
                if(newIndex >= fontCount)
                {
                    newFont.setLegacyNewIndex(newIndex);
                    newFont = null;
                }
            }
            return book.getFont(font.getLegacyNewIndex());
        }

        /**
         * Does not change any values: it only marks as used, on the given format, each part this
         * format uses.
         */
        void dontChangeFormat(Format format1)
        {
            format1.m_bUseAlignmentAndWrap |= isAlignmentUsed();
            format1.m_bUseBorder |= m_border.isUsed();
            format1.m_bUseFont |= isFontUsed();
            format1.m_bUseFormat |= isValueFormatUsed();
            format1.m_bUseLockedAndHidden |= m_protection.isUsed();
            format1.m_bUsePattern |= isBrushUsed();
        }

        /**
         * Writes this format's defined properties into one cell's format. In neighbour-clearing
         * mode it only sets the flagged edges to none and returns, so a neighbour pass changes
         * nothing else.
         */
        void changeFormat(Format format1)
        {
            // bit flags: 1 top, 2 left, 4 bottom, 8 right border of a neighbouring cell to clear
            if(clearingBorders != 0)
            {
                if((clearingBorders & 1) != 0)
                    format1.m_border.m_nTopStyle = eBorderNone;
                if((clearingBorders & 2) != 0)
                    format1.m_border.m_nLeftStyle = eBorderNone;
                if((clearingBorders & 4) != 0)
                    format1.m_border.m_nBottomStyle = eBorderNone;
                if((clearingBorders & 8) != 0)
                    format1.m_border.m_nRightStyle = eBorderNone;
                return;
            }
            // Besides the cell's main font, each font in the cell's text runs is converted. The
            // runs are copied only when at least one font actually changes, and are stored back
            // once at the end.
            if(isFontUsed())
            {
                format1.setFont(getNewFont(format1.m_font));
                format1.m_bUseFont = true;
                if(super.m_formatIteratorCell != null)
                {
                    MFTextRuns textRuns = m_formatIteratorCell.getTextRuns();
                    if(textRuns != null)
                    {
                        MFTextRuns runs = null;
                        // The countdown loop visits font indexes from the highest down to 0.
                        for(int fontIndex = textRuns.getNumFonts(); fontIndex-- > 0;)
                        {
                            Font font = textRuns.getFont(fontIndex);
                            Font font1 = getNewFont(font);
                            if(font1 != font)
                            {
                                if(runs == null)
                                {
                                    runs = new MFTextRuns();
                                    runs.copy(textRuns);
                                }
                                runs.setFont(fontIndex, font1);
                            }
                        }

                        if(runs != null)
                        {
                            runs.cleanup();
                            m_formatIteratorCell.setTextRuns(runs);
                        }
                    }
                }
            }
            if(isAlignmentUsed())
            {
                if(isDefineProp(eHorizontalAlignment))
                    format1.m_eHAlignment = getHorizontalAlignment();
                if(isDefineProp(eVerticalAlignment))
                    format1.m_eVAlignment = getVerticalAlignment();
                if(isDefineProp(eWordWrap))
                    format1.m_bWrap = isWordWrap();
                if(isDefineProp(eOrientation))
                    format1.m_eOrientation = getOrientation();
                if(isDefineProp((short)39))
                    format1.m_eReadingOrder = getReadingOrder();
                if(isMergeCellsDefined())
                    format1.m_bMergeCells = align().isMergeCells();
                format1.m_bUseAlignmentAndWrap = true;
            }
            // A brush change resets the pivot-range-button flag; the check after this block runs
            // later and can set it again.
            if(isBrushUsed())
            {
                format1.m_isPivotRangeButton = false;
                if(isDefineProp(ePattern))
                    format1.m_nFillPattern = (byte)getPattern();
                if(isDefineProp(ePatternFG))
                    format1.m_nFGColor = (byte)getPatternFGIndex();
                if(isDefineProp(ePatternBG))
                    format1.m_nBGColor = (byte)getPatternBGIndex();
                format1.m_bUsePattern = true;
            }
            if(isValueFormatUsed())
            {
                if(isDefineProp(eValueFormat))
                    format1.m_valueFormat = getValueFormatObject();
                format1.m_bUseFormat = true;
            }
            // Because this comes after the brush block, a used and defined pivot button value
            // always wins over that reset.
            if(m_fill.isUseProp(FillFormat.ePivotRangeButton) && m_fill.isDefineProp(FillFormat.ePivotRangeButton))
                format1.m_isPivotRangeButton = m_fill.isPivotRangeButton();
            // Validation rules work like fonts: each source rule is combined once with the defined
            // rule and text, the book gives its index, and the recorded index is reused for other
            // formats that share the same rule.
            if(m_validation.isUsed())
            {
                ValidationRule validationRule = format1.m_validationRule;
                if(validationRule.isUnusedIndexFlag())
                {
                    if(newRule == null)
                        newRule = new ValidationRule();
                    newRule.m_formula = m_validation.isDefined(ValidationFormat.eRule) ? m_validation.getRuleFormula() : validationRule.m_formula;
                    newRule.m_text = m_validation.isDefined(ValidationFormat.eText) ? m_validation.getText() : validationRule.m_text;
                    int ruleCount = book.getValidationRuleCount();
                    int newIndex = book.m_validationRules.makeNewIndex(newRule);
                    validationRule.setLegacyNewIndex(newIndex);
                    // A new index at or above the old count means the book kept newRule, so a
                    // fresh scratch rule will be needed next time.
                    if(newIndex >= ruleCount)
                        newRule = null;
                }
                format1.m_validationRule = book.getValidationRule(validationRule.getLegacyNewIndex());
            }
            // Edges are chosen by position in the area being written. For rows 3 to 5, for
            // example, row 3 gets the top border and the inside line as its bottom; row 4 gets its
            // top cleared and the inside line as its bottom; row 5 gets its top cleared and the
            // bottom border. Only borders that are changed and defined are written.
            if(m_border.isUsed() && m_border.isChanged())
            {
                // An inner row's top edge is cleared, because the inside line is already stored as
                // the bottom of the row above.
                if(m_nRow == m_area.getRow1())
                {
                    if(m_border.isChangedAndDefined(BorderFormat.eBorderTop))
                    {
                        format1.m_border.m_nTopStyle = (byte)m_border.getStyle(BorderFormat.eBorderTop).getValue();
                        format1.m_border.m_nTopColor = (byte)m_border.getColorIndex(BorderFormat.eBorderTop);
                    }
                } else
                if(m_border.isChangedAndDefined(BorderFormat.eBorderInsideHoriz))
                    format1.m_border.m_nTopStyle = (byte)BorderFormat.eBorderNone.getValue();
                if(m_nRow < m_area.getRow2())
                {
                    if(m_border.isChangedAndDefined(BorderFormat.eBorderInsideHoriz))
                    {
                        format1.m_border.m_nBottomStyle = (byte)m_border.getStyle(BorderFormat.eBorderInsideHoriz).getValue();
                        format1.m_border.m_nBottomColor = (byte)m_border.getColorIndex(BorderFormat.eBorderInsideHoriz);
                    }
                } else
                if(m_border.isChangedAndDefined(BorderFormat.eBorderBottom))
                {
                    format1.m_border.m_nBottomStyle = (byte)m_border.getStyle(BorderFormat.eBorderBottom).getValue();
                    format1.m_border.m_nBottomColor = (byte)m_border.getColorIndex(BorderFormat.eBorderBottom);
                }
                // Columns work the same way: the first column takes the left border, later columns
                // get their left edge cleared, and each right edge takes the inside line except in
                // the last column, which takes the right border.
                if(m_nCol == m_area.getCol1())
                {
                    if(m_border.isChangedAndDefined(BorderFormat.eBorderLeft))
                    {
                        format1.m_border.m_nLeftStyle = (byte)m_border.getStyle(BorderFormat.eBorderLeft).getValue();
                        format1.m_border.m_nLeftColor = (byte)m_border.getColorIndex(BorderFormat.eBorderLeft);
                    }
                } else
                if(m_border.isChangedAndDefined(BorderFormat.eBorderInsideVert))
                    format1.m_border.m_nLeftStyle = (byte)BorderFormat.eBorderNone.getValue();
                if(m_nCol < m_area.getCol2())
                {
                    if(m_border.isChangedAndDefined(BorderFormat.eBorderInsideVert))
                    {
                        format1.m_border.m_nRightStyle = (byte)m_border.getStyle(BorderFormat.eBorderInsideVert).getValue();
                        format1.m_border.m_nRightColor = (byte)m_border.getColorIndex(BorderFormat.eBorderInsideVert);
                    }
                } else
                if(m_border.isChangedAndDefined(BorderFormat.eBorderRight))
                {
                    format1.m_border.m_nRightStyle = (byte)m_border.getStyle(BorderFormat.eBorderRight).getValue();
                    format1.m_border.m_nRightColor = (byte)m_border.getColorIndex(BorderFormat.eBorderRight);
                }
                // Both diagonals share one style and colour field, so when both are changed the
                // down diagonal's values win, and both direction flags end up set.
                if(m_border.isChangedAndDefined(BorderFormat.eBorderDiagUp))
                {
                    format1.m_border.m_nDiagonalStyle = (byte)m_border.getStyle(BorderFormat.eBorderDiagUp).getValue();
                    format1.m_border.m_bDiagonalUp = true;
                    format1.m_border.m_nDiagonalColor = (byte)m_border.getColorIndex(BorderFormat.eBorderDiagUp);
                }
                if(m_border.isChangedAndDefined(BorderFormat.eBorderDiagDown))
                {
                    format1.m_border.m_nDiagonalStyle = (byte)m_border.getStyle(BorderFormat.eBorderDiagDown).getValue();
                    format1.m_border.m_bDiagonalDown = true;
                    format1.m_border.m_nDiagonalColor = (byte)m_border.getColorIndex(BorderFormat.eBorderDiagDown);
                }
                format1.m_bUseBorder = true;
            }
            if(m_protection.isUsed())
            {
                if(m_protection.isDefined(ProtectionFormat.eHidden))
                    format1.m_bHidden = m_protection.isHidden();
                if(m_protection.isDefined(ProtectionFormat.eLocked))
                    format1.m_bLocked = m_protection.isLocked();
                format1.m_bUseLockedAndHidden = true;
            }
        }

        /**
         * Writes one area of the current sheet. When merging is defined, it checks locking, lets
         * an extended anchor take over the format, and rejects cutting through array formulas. It
         * then writes the formats, clears the facing edges of neighbouring cells if borders
         * changed, deletes the merged blocks that overlap, and inserts a new merged block when
         * merging is on.
         */
        void iterate(int firstRow, int firstCol, int lastRow, int lastCol)
            throws AccessDeniedException, DataConflictException, F1Exception
        {
            try
            {
                // None of the merge-related work runs unless the merge property is both used and
                // defined.
                if(isAlignmentUsed() && isMergeCellsDefined())
                {
                    sheet.checkLocked(firstRow, firstCol, lastRow, lastCol, (short)4);
                    RTree.Iterator iterator = sheet.m_anchorsEx.getIterator(null, firstRow, firstCol, lastRow, lastCol);
                    try
                    {
                        do
                        {
                            if(!iterator.next())
                                break;
                            AnchorEx anchorEx = (AnchorEx)iterator.get();
                            // an extended anchor may handle the formatting of the area itself
                            if(anchorEx.onFormat(firstRow, firstCol, lastRow, lastCol, CellFormat.this))
                                return;
                        } while(true);
                    }
                    finally
                    {
                        iterator.release();
                    }
                    // With merging on, an array formula that overlaps the area must lie fully
                    // inside it and not start at its top-left cell. For an area of rows 0 to 2 and
                    // columns 0 to 2, an array at row 1, columns 1 to 2 is allowed; one starting
                    // at 0, 0 or reaching row 4 throws.
                    if(m_align.isMergeCells())
                    {
                        BookIterator bookIterator = new BookIterator(sheet, firstRow, firstCol, lastRow, lastCol);
                        if(bookIterator.getFirst())
                            do
                            {
                                CalcFormula formula = bookIterator.m_cell.getFormula();
                                if(formula != null && formula.isArrayFormula())
                                {
                                    int arrayRow1 = formula.getArrayRow1();
                                    int arrayCol1 = formula.getArrayCol1();
                                    int arrayRow2 = formula.getArrayRow2();
                                    int arrayCol2 = formula.getArrayCol2();
                                    // an array formula may not be cut by the merged area
                                    if(arrayRow2 >= firstRow && arrayRow1 <= lastRow && arrayCol2 >= firstCol && arrayCol1 <= lastCol && (arrayRow1 < firstRow || arrayRow2 > lastRow || arrayCol1 < firstCol || arrayCol2 > lastCol || arrayRow1 == firstRow && arrayCol1 == firstCol))
                                        throw new DataConflictException(DataConflictException.ePartialArrayFormula);
                                }
                            } while(bookIterator.getNext());
                    }
                }
                // The flag is on only during the main pass and only when borders changed, and is
                // turned off before the neighbour passes.
                m_bCheckEveryFormat = m_border.isUsed() && m_border.isChanged();
                row1 = firstRow;
                col1 = firstCol;
                row2 = lastRow;
                col2 = lastCol;
                iterate(sheet, firstRow, firstCol, lastRow, lastCol, updateRowHeight);
                m_bCheckEveryFormat = false;
                // A new outer edge would clash with the edge the neighbouring cell stores for the
                // same line, so that edge is cleared. For example, a new top border on rows 3 to 5
                // and columns 2 to 4 clears the bottom edges of row 2, columns 2 to 4. The bits 4,
                // 8, 1 and 2 choose the bottom, right, top and left edge in changeFormat.
                if(m_border.isUsed() && m_border.isChanged())
                {
                    if(firstRow > 0 && m_border.isChangedAndDefined(BorderFormat.eBorderTop))
                    {
                        clearingBorders = 4;
                        // The neighbour passes always pass false for the row-height update.
                        iterate(sheet, firstRow - 1, firstCol, firstRow - 1, lastCol, false);
                    }
                    if(firstCol > 0 && m_border.isChangedAndDefined(BorderFormat.eBorderLeft))
                    {
                        clearingBorders = 8;
                        iterate(sheet, firstRow, firstCol - 1, lastRow, firstCol - 1, false);
                    }
                    if(lastRow < SheetImpl.kMaxRow && m_border.isChangedAndDefined(BorderFormat.eBorderBottom))
                    {
                        clearingBorders = 1;
                        iterate(sheet, lastRow + 1, firstCol, lastRow + 1, lastCol, false);
                    }
                    if(lastCol < SheetImpl.kMaxCol && m_border.isChangedAndDefined(BorderFormat.eBorderRight))
                    {
                        clearingBorders = 2;
                        iterate(sheet, firstRow, lastCol + 1, lastRow, lastCol + 1, false);
                    }
                }
                // Overlapping merged blocks are collected first and deleted afterwards, so the
                // tree is no longer being iterated while anchors are removed.
                if(isAlignmentUsed() && isMergeCellsDefined())
                {
                    Anchor anchor = null;
                    try
                    {
                        // The hits form a list through setNextHit, with the most recent hit at its
                        // head.
                        RTree.Iterator mergedIterator = sheet.m_anchors.getIterator(Anchor.eMergedCell, firstRow, firstCol, lastRow, lastCol);
                        try
                        {
                            while(mergedIterator.next()) 
                            {
                                Anchor hit = (Anchor)mergedIterator.get();
                                hit.setNextHit(anchor);
                                anchor = hit;
                            }
                        }
                        finally
                        {
                            mergedIterator.release();
                        }
                        for(Anchor hit = anchor; hit != null; hit = hit.getNextHit())
                            hit.deleteAnchor(sheet, false);

                    }
                    finally
                    {
                        // The hit links are cleared even if deleting an anchor throws.
                        AnchorIndex.clearAnchorHits(anchor);
                    }
                    // When merging, every cell except the top-left one is cleared: first the
                    // columns to its right in all rows, then the rows below it. The new
                    // merged-cell anchor is inserted after that.
                    if(m_align.isMergeCells())
                    {
                        if(lastCol > firstCol)
                            sheet.clearRange(firstRow, firstCol + 1, lastRow, lastCol, (short)6);
                        if(lastRow > firstRow)
                            sheet.clearRange(firstRow + 1, firstCol, lastRow, lastCol, (short)6);
                        (new MergedCellsAnchor(sheet, firstRow, firstCol, lastRow, lastCol)).insertAnchor(sheet, false);
                    }
                }
            }
            finally
            {
                // Resetting here ensures that a failure during a neighbour pass does not leave the
                // next write in neighbour-clearing mode.
                clearingBorders = 0;
            }
        }

    }


    public boolean isAlignmentUsed()
    {
        return m_align.isUsed();
    }

    /**
     * True when the number (value) format part is used.
     */
    public boolean isValueFormatUsed()
    {
        return m_number.isUsed();
    }

    /**
     * getEProperty maps eMergeCells directly, so the catch only guards against its declared
     * exception.
     */
    private boolean isMergeCellsDefined()
    {
        try
        {
            return m_align.isDefineProp(getEProperty(eMergeCells));
        }
        catch(com.f1j.util.InvalidArgumentException e)
        {
            return false;
        }
    }

    public BookImpl getBook()
    {
        return book;
    }

    /**
     * Property codes and their color codes share one EProperty. For example, eTopBorder and
     * eTopBorderColor both map to the top border.
     */
    protected FormatBase.EProperty getEProperty(short property)
        throws com.f1j.util.InvalidArgumentException
    {
        switch(property)
        {
        case eTopBorderColor:
        case eTopBorder:
            return BorderFormat.eBorderTop;

        case eLeftBorder:
        case eLeftBorderColor:
            return BorderFormat.eBorderLeft;

        case eBottomBorder:
        case eBottomBorderColor:
            return BorderFormat.eBorderBottom;

        case eRightBorder:
        case eRightBorderColor:
            return BorderFormat.eBorderRight;

        case eVerticalInsideBorder:
        case eVerticalInsideBorderColor:
            return BorderFormat.eBorderInsideVert;

        case eHorizontalInsideBorder:
        case eHorizontalInsideBorderColor:
            return BorderFormat.eBorderInsideHoriz;

        case eMergeCells:
            return AlignFormat.eMergeCells;

        case eDiagonalUpBorder:
        case eDiagonalUpBorderColor:
            return BorderFormat.eBorderDiagUp;

        case eDiagonalDownBorder:
        case eDiagonalDownBorderColor:
            return BorderFormat.eBorderDiagDown;

        case eValidationRule:
            return ValidationFormat.eRule;

        case eValidationText:
            return ValidationFormat.eText;

        case eHidden:
            return ProtectionFormat.eHidden;

        case eLocked:
            return ProtectionFormat.eLocked;

        case ePivotRangeButton:
            return FillFormat.ePivotRangeButton;
        }
        // Codes not handled here, such as font, fill pattern or alignment codes, fall through to
        // the base class mapping.
        return super.getEProperty(property);
    }

    /**
     * Sends each property code handled here to the sub-format that stores it; any other code is
     * resolved by the base class.
     */
    protected FormatBaseImpl getFormatObject(short property)
    {
        switch(property)
        {
        case eTopBorder:
        case eLeftBorder:
        case eBottomBorder:
        case eRightBorder:
        case eVerticalInsideBorder:
        case eHorizontalInsideBorder:
        case eTopBorderColor:
        case eLeftBorderColor:
        case eBottomBorderColor:
        case eRightBorderColor:
        case eVerticalInsideBorderColor:
        case eHorizontalInsideBorderColor:
        case eDiagonalUpBorder:
        case eDiagonalDownBorder:
        case eDiagonalUpBorderColor:
        case eDiagonalDownBorderColor:
            return m_border;

        case eValidationRule:
        case eValidationText:
            return m_validation;

        case eHidden:
        case eLocked:
            return m_protection;

        case eMergeCells:
            return m_align;

        case ePivotRangeButton:
            return m_fill;
        }
        return super.getFormatObject(property);
    }
}
