/*
 * Builds a report template on the range's sheet from the band list and the selected layout.
 * GenerateTemplate.build first grows the sheet area to the layout's size, then buildReportTemplate
 * walks the bands and drives the layout, which calls back into the startRow, startCell, append and
 * endRow methods to write cells through ReportRangeImpl. As cells are written, their positions
 * widen the current band's area and the overall report area, and cells given formula text are
 * tracked. After the walk, every band is stretched to the report's columns, and the tracked "="
 * texts are turned into real formulas.
 */
package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeGenerator;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.XML2Format;
import com.f1j.data.wizard.Layout;
import com.f1j.ss.Cell;
import com.f1j.ss.Constants;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.DataConflictException;
import com.f1j.util.F1Exception;
import com.f1j.util.F1NumberFormatException;
import com.f1j.util.Group;
import com.f1j.util.StringHelpers;

import java.util.ArrayList;

public class ReportRangeBuilder extends DataRangeGenerator implements Constants {
  /**
   * Exists only during buildReportTemplate; setFormula records each cell written with formula text
   * here, and setFormulas revisits those cells.
   */
  private Tracker m_tracker = null;
  /**
   * Area covered by all generated rows so far, starting as the single anchor cell; addToBand
   * widens it and setAllBandWidthsToRangeWidth reads its columns.
   */
  private TArea m_reportRange = null;
  private TArea m_currentBandRange;
  /**
   * Reused one-cell scratch area, so addToBand allocates nothing per call.
   */
  private final TArea m_currentCellRange = new TArea();
  private ReportRange m_range = null;
  private Sheet m_sheet = null;
  private Band m_currentBand = null;

  public ReportRangeBuilder(Group rootGroup, ReportRange range) throws F1Exception {
    super(rootGroup);
    m_range = range;
    m_sheet = range.getSheet();
    m_reportRange = new TArea(range.getRowNumber(), range.getColumnNumber());
  }

  protected DataRangeGenerator.Generate constructGenerate() throws F1Exception {
    return new GenerateTemplate();
  }

  protected ReportRange getRange() {
    return m_range;
  }

  protected TemplateModel getTemplateModel() {
    return getRange().getTemplateModel();
  }

  protected BandList getBandList() {
    return getTemplateModel().getBandList();
  }

  /**
   * Any open band is closed first so its gathered area is stored; the null area makes the next
   * addToBand start a fresh area for the new band.
   */
  protected void beginBand(Band band) {
    if (m_currentBand != null) {
      endBand();
    }
    m_currentBand = band;
    m_currentBandRange = null;
  }

  /**
   * A band that received no cells keeps whatever range it already had.
   */
  protected void endBand() {
    if ( (m_currentBand != null) && (m_currentBandRange != null)) {
      m_currentBand.setRange(m_currentBandRange);
    }
    m_currentBand = null;
    m_currentBandRange = null;
  }

  /**
   * Example: cells (5,2) then (5,6) give the band rows 5-5, columns 2-6, and the report area is
   * widened to include that.
   */
  protected void addToBand(int row, int col) {
    m_currentCellRange.set(row, col);
    if (m_currentBandRange == null) {
      m_currentBandRange = new TArea(m_currentCellRange);
    }
    else {
      m_currentBandRange.union(m_currentBandRange, m_currentCellRange);
    }
    m_reportRange.union(m_reportRange, m_currentBandRange);
  }

  /**
   * Gives every band with a range (col2 >= 0) the report's full column span; for example, with
   * report columns 2-8, a band over columns 2-5 becomes columns 2-8 on the same rows.
   */
  protected void setAllBandWidthsToRangeWidth() {
    getBandList().visit(new BandList.SimpleBandVisitor() {
      // Captured once when the visitor is made, so the whole walk uses the same bounds.
      private final int m_col1 = m_reportRange.getCol1();
      private final int m_col2 = m_reportRange.getCol2();

      public boolean onBand(Band band) {
        TArea range = band.getRange();
        int col2 = range.getCol2();
        if (col2 >= 0) {
          if (col2 != m_col2) {
            band.setRange(range.getRow1(), m_col1, range.getRow2(), m_col2);
          }
        }
        return true;
      }
    });
    getBandList().cacheRanges();
  }

  /**
   * Converts tracked cells whose text starts with "=" into formulas. It keeps only the first
   * failure so the remaining cells are still converted, and setFormulas rethrows that failure
   * after the walk.
   */
  private class MyCellVisitor implements CellVisitor {
    private F1Exception m_ex = null;

    public boolean onStartRow(int row) {
      return true;
    }

    public boolean onEndRow(int row) {
      return true;
    }

    public boolean onCell(int row, int column, Cell cell) {
      String text = m_sheet.getText(row, column);
      if (!StringHelpers.isNullOrEmpty(text)) {
        // Example: the text "=[Amount]" becomes the formula "[Amount]"; text without a leading "="
        // is left as it is.
        if (text.charAt(0) == '=') {
          try {
            m_sheet.setFormula(row, column, text.substring(1));
          }
          catch (F1Exception ex) {
            if (m_ex == null) {
              m_ex = ex;
            }
          }
        }
      }
      return true;
    }

    private void throwException() throws F1Exception {
      if (m_ex != null) {
        throw m_ex;
      }
    }
  }

  private void setFormulas() throws F1Exception {
    MyCellVisitor visitor = new MyCellVisitor();
    m_tracker.visit(visitor);
    visitor.throwException();
  }

  /**
   * The target area r keeps the old top-left corner and takes the layout's height and width.
   * Example: old rows 3-4, columns 1-2, layout 5 by 4 gives r rows 3-7, columns 1-4. Columns 3-4
   * are appended beside rows 3-4 first, then rows 5-7 across columns 1-4.
   */
  protected void allocateTemplateSpace() throws AccessDeniedException,
            DataConflictException, InvalidArgumentException, F1Exception {
    DataRange range = getRange();
    SheetImpl sheet = (SheetImpl) range.getSheet();
    final TArea oldRange = range.getRange();
    TArea r = new TArea(oldRange.getRow1(), oldRange.getCol1(),
                        oldRange.getRow1() + getGeneratedRangeHeight() - 1,
                        oldRange.getCol1() + getGeneratedRangeWidth() - 1);
    // Widening comes first, so the row append below can span the full new width r.getCol2().
    if (oldRange.getNrCols() < r.getNrCols()) {
      try {
        DataRangeImpl.appendRange(sheet, oldRange.getRow1(), oldRange.getCol2() + 1,
                        oldRange.getRow2(), r.getCol2(), 1, (short) 0x20);

      } catch (com.f1j.data. DataConflictException e) {
        // fail if another data range lies across the column boundary, else retry with another mode
        checkDataRangeColumnOverlap(oldRange.getCol2());

        try {
          DataRangeImpl.appendRange(sheet, oldRange.getRow1(), oldRange.getCol2() + 1,
                        oldRange.getRow2(), r.getCol2(), 4, (short) 0x20);
        } catch (com.f1j.data. DataConflictException e2) {
          // When the second mode also conflicts, the first conflict is what the caller sees.
          throw e;
        }
      }
    }
    if (oldRange.getNrRows() < r.getNrRows()) {
      try {
        DataRangeImpl.appendRange(sheet, oldRange.getRow2() + 1, oldRange.getCol1(), r.getRow2(), r.getCol2(), 2, (short) 0x20);
      } catch (com.f1j.data.DataConflictException e) {
        // fail if another data range lies across the row boundary, else retry with another mode
        checkDataRangeRowOverlap(oldRange.getRow2());

        try {
          DataRangeImpl.appendRange(sheet, oldRange.getRow2() + 1, oldRange.getCol1(), r.getRow2(),
            r.getCol2(), 3, (short) 0x20);
        } catch (com.f1j.data.DataConflictException e2) {
          throw e;
        }
      }
    }
    // The range takes the new size only after both appends have succeeded.
    range.updateRangeSize(r);
  }

  /**
   * Throws only when some other data range touches column col and extends past it to the right,
   * that is, straddles the boundary. A range ending at col does not throw, so the caller can
   * retry. The owning range is skipped by identity.
   */
  protected void checkDataRangeColumnOverlap(int col) throws
      com.f1j.data.DataConflictException {
    // A column strip from row 0 to (1 << 30) - 1, taken as the whole column.
    TArea c = new TArea(0, col, (1 << 30) - 1, col);
    DataRange range = getRange();
    DataRange datarange[] = range.getSheet().getDataRangeCollection().
        get();

    for (int i = 0; i < datarange.length; i++) {
      DataRange current = datarange[i];
      if (current != range) {
        TArea currentArea = current.getRange();
        if (currentArea.intersects(c)) {
          if (currentArea.getCol2() > col) {
            throw new com.f1j.data. DataConflictException(com.f1j.data.DataConflictException
                .ePlacementCollision);
          }
        }
      }
    }
  }

  /**
   * Same rule for rows: another range crossing below row causes ePlacementCollision.
   */
  protected void checkDataRangeRowOverlap(int row) throws
      com.f1j.data.DataConflictException {
    TArea c = new TArea(row, 0, row, 32767);
    DataRange range = getRange();
    DataRange datarange[] = range.getSheet().getDataRangeCollection().
        get();

    for (int i = 0; i < datarange.length; i++) {
      DataRange current = datarange[i];
      if (current != range) {
        TArea currentArea = current.getRange();
        if (currentArea.intersects(c)) {
          if (currentArea.getRow2() > row) {
            throw new com.f1j.data. DataConflictException(com.f1j.data.DataConflictException
                .ePlacementCollision);
          }
        }
      }
    }
  }

  /**
   * Band callbacks arrive in band-list order. The group index rises on each header and falls on
   * each footer, so a header and its footer share an index. Example: the range header moves it
   * from -1 to 0; a group header calls onGroupHeader(0) and moves it to 1; that group's footer
   * moves it back to 0 and calls onGroupFooter(0); the range footer returns it to -1.
   */
  protected void buildReportTemplate() throws F1Exception {

    final Layout layout = getSelectedLayout();
    m_currentBand = null;
    m_tracker = new Tracker((SheetImpl) m_sheet);

    getBandList().visit(new BandList.BandVisitor() {
      // True from a detail band until the next footer, so the detail footer is emitted once per
      // run of detail rows.
      private boolean m_includeDetailFooterInBand = false;
      private int m_groupIndex = -1;

      public boolean onHeader(Band band) {
        beginBand(band);
        if (band.getGroup().isRangeGroup()) {
          layout.onRangeHeader();
        }
        else {
          layout.onGroupHeader(m_groupIndex);
        }
        ++m_groupIndex;
        return true;
      }

      public boolean onRow(Band band) {
        // The detail header is laid out before beginBand, so its rows still count toward the band
        // opened before, not the detail band.
        layout.onDetailHeader();
        beginBand(band);
        layout.onDetail();
        m_includeDetailFooterInBand = true;
        return true;
      }

      public boolean onFooter(Band band) {
        --m_groupIndex;
        if (m_includeDetailFooterInBand) {
          // Runs before beginBand for the footer, so the detail footer rows widen the detail
          // band's area.
          layout.onDetailFooter();
          m_includeDetailFooterInBand = false;
        }
        beginBand(band);
        if (band.getGroup().isRangeGroup()) {
          layout.onRangeFooter();
        }
        else {
          layout.onGroupFooter(m_groupIndex);
        }
        // Footers are closed at once; headers and detail bands are closed by the next beginBand.
        endBand();
        return true;
      }
    });

    // Runs only after all bands are laid out, when the report's final column span is known.
    setAllBandWidthsToRangeWidth();

    // Formula text is written during layout and converted only now, after every cell exists.
    setFormulas();

    m_tracker = null; // release because we don't need it anymore
  }

  private Layout getSelectedLayout() {
    return getManager().getSelectedLayout();
  }

  /**
   * Layout callback target that writes the template. m_row and m_col are the cursor: startRow
   * resets the column, endCell advances it and endRow advances the row. Cell formats are built
   * from the style's row and cell attributes plus any per-cell additions.
   */
  public class GenerateTemplate extends DataRangeGenerator.AbstractGenerate {
    private StringBuffer m_buffer = new StringBuffer();
    /**
     * Shared scratch area used by FieldReference.setReference to turn a position into text.
     */
    private TArea s_scratchRange = new TArea();
    private final XML2Format m_XML2Format = new XML2Format();
    private int m_row;
    private int m_col;
    /**
     * Remembers where each summarized field was first placed, so footer summaries can point at
     * that cell.
     */
    private FieldReferences m_summaries = new FieldReferences();
    private final XML2Format.AttributeHolder m_cellAttributes = new XML2Format.AttributeHolder();
    private final XML2Format.AttributeHolder m_rowAttributes = new XML2Format.AttributeHolder();
    private final XML2Format.AttributeHolder m_currentCellAttributes = new XML2Format.AttributeHolder();

    protected String getSubTotalString() {
      return super.getSubTotalString();
    }

    protected ReportRangeImpl getReportRange() {
      return (ReportRangeImpl) ReportRangeBuilder.this.getRange();
    }

    class FieldReference {
      DataRangeGenerator.Field m_field;
      String m_refStr;
      String m_summaryFormula;

      FieldReference(DataRangeGenerator.Field field, int row, int col) {
        m_field = field;
        setReference(row, col);
      }

      String getFieldName() {
        return m_field.getFieldName();
      }

      String getName() {
        return m_field.getName();
      }

      String getSummaryFormula() {
        String groupName = m_currentBand.getGroup().getName().toString();
        String ref = '@' + groupName + '!'+ m_refStr;
        return ( (m_field.getSummaryFunction() != 0) ?
                new StringBuffer().append('=').append(getSubTotalString()).
                append('(').append(m_field.getSummaryFunction()).append(
                ",").append(ref).append(')').toString() : null);
      }

      /**
       * The text is taken at once, so reusing the scratch area afterwards does not change
       * m_refStr.
       */
      void setReference(int r, int c) {
        s_scratchRange.set(r, c);
        m_refStr = s_scratchRange.toString();
      }
    }

    private class FieldReferences {
      private ArrayList m_references = new ArrayList();

      /**
       * Only the first placement of a field is kept; unknown fields and fields without a summary
       * function are ignored.
       */
      void addSummarizedFieldReference(String fldName, int r, int c) {
        DataRangeGenerator.Field field = getFieldCollection().
            findName(fldName);
        if ( (field != null) && (field.getSummaryFunction() != 0)) {
          if (findFieldReference(fldName) == null) {
            FieldReference reference = new FieldReference(field, r, c);
            m_references.add(reference);
          }
        }
      }

      FieldReference findFieldReference(String fldName) {
        FieldReference fldRef = null;
        for (int i = 0; i < m_references.size(); i++) {
          FieldReference current = (FieldReference) m_references.get(i);
          if (current.getName().equals(fldName)) {
            fldRef = current;
            break;
          }
        }
        return fldRef;
      }

      DataRangeGenerator.Field getField(String fldName) {
        FieldReference ref = findFieldReference(fldName);
        return ( (ref == null) ? null : ref.m_field);
      }
    } // inner class FieldReferences

    protected int getGeneratedRangeHeight() {
      return getManager().getSelectedLayout().getGeneratedRangeHeight();
    }

    protected int getGeneratedRangeWidth() {
      return getManager().getSelectedLayout().getGeneratedRangeWidth();
    }

    /**
     * Space is allocated before writing, and the cursor starts at the range's anchor cell.
     * buildReportTemplate runs between startRange and endRange, and update follows only after the
     * column-width flags are restored.
     */
    protected void build() throws F1Exception {
      allocateTemplateSpace();

      ReportRangeImpl range = getReportRange();
      m_reportRange = new TArea(range.getRowNumber(), range.getColumnNumber());
      m_row = m_reportRange.getRow1();
      m_col = m_reportRange.getCol1();

      range.startRange();
      buildReportTemplate();
      // column width adjustment is turned off while the range is ended
      boolean adjustColWidths = range.isAdjustColWidth();
      boolean resetAutoColWidths = range.isResetAutoColumnWidthsAfterFirstRefresh();
      range.setAdjustColWidth(false);
      range.setResetAutoColumnWidthsAfterFirstRefresh(false);
      getReportRange().endRange();
      // reset the properties to their initial values
      range.setAdjustColWidth(adjustColWidths);
      range.setResetAutoColumnWidthsAfterFirstRefresh(resetAutoColWidths);

      getReportRange().update();
    }

    /**
     * Example: "Amount" gives "=[Amount]"; the buffer is reused, and toString returns a separate
     * string.
     */
    private String formatField(String fieldName) {
      m_buffer.setLength(0);
      m_buffer.append('=');
      m_buffer.append('[');
      m_buffer.append(fieldName);
      m_buffer.append(']');
      return m_buffer.toString();
    }

    /**
     * An F1Exception from setting attributes is discarded here and by the two overloads below, so
     * one bad attribute does not stop generation.
     */
    private void setAttribute(XML2Format.AttributeHolder holder, String attr, String val) {
      try {
        holder.setAttribute(attr, val);
      }
      catch (F1Exception ex) {}
    }

    private void setAttributes(XML2Format.AttributeHolder holder, String[][] attrs) {
      try {
        holder.setAttributes(attrs);
      }
      catch (F1Exception ex) {}
    }

    private void setAttributes(XML2Format.AttributeHolder holder, XML2Format.AttributeHolder attrs) {
      try {
        holder.setAttributes(attrs);
      }
      catch (F1Exception ex) {}
    }

    /**
     * Each row starts at the report's left column, and its first cell is added to the current band
     * before anything is written.
     */
    private void startRow() {
      m_col = m_reportRange.getCol1();
      addToBand(m_row, m_col);
      try {
        getBandList().cacheRanges();
        getReportRange().startRow();
        getBandList().restoreRanges();
      }
      catch (F1Exception ex) {}
    }

    /**
     * The formula goes in as text and is tracked so setFormulas later converts it; the column is
     * advanced by endCell, not here.
     */
    private void setFormula(String formula) {
      try {
        getReportRange().setCellAsText(formula);
        m_tracker.track(m_row, m_col);
      }
      catch (F1Exception ex) {}
    }

    /**
     * Set by startCell and cleared by startCellNoFormat; while false, addCellAttribute and
     * addCellAttributes do nothing.
     */
    private boolean m_bIsFormattedCell;

    /**
     * Each start*Row method has the same shape: start the row, then load the style's cell and row
     * formats for that row kind into the holders used by the cells that follow.
     */
    public void startRangeHeaderRow() {
      startRow();
      setAttributes(m_cellAttributes,
                    getManager().getSelectedStyle().getRangeHeaderCellFormats());
      setAttributes(m_rowAttributes,
                    getManager().getSelectedStyle().getRangeHeaderRowFormats());
    }

    public void startGroupHeaderRow(int groupIndex) {
      startRow();
      setAttributes(m_cellAttributes,
                    getManager().getSelectedStyle().getGroupHeaderCellFormats(groupIndex));
      setAttributes(m_rowAttributes, getManager().getSelectedStyle().
                    getGroupHeaderRowFormats(groupIndex));
    }

    public void startDetailHeaderRow() {
      startRow();
      setAttributes(m_cellAttributes,
                    getManager().getSelectedStyle().getDetailHeaderCellFormats());
      setAttributes(m_rowAttributes,
                    getManager().getSelectedStyle().getDetailHeaderRowFormats());
    }

    public void startRangeFooterRow() {
      startRow();
      setAttributes(m_cellAttributes,
                    getManager().getSelectedStyle().getRangeFooterCellFormats());
      setAttributes(m_rowAttributes,
                    getManager().getSelectedStyle().getRangeFooterRowFormats());
    }

    public void startGroupFooterRow(int groupIndex) {
      startRow();
      setAttributes(m_cellAttributes,
                    getManager().getSelectedStyle().getGroupFooterCellFormats(groupIndex));
      setAttributes(m_rowAttributes, getManager().getSelectedStyle().
                    getGroupFooterRowFormats(groupIndex));
    }

    public void startDetailFooterRow() {
      startRow();
      setAttributes(m_cellAttributes,
                    getManager().getSelectedStyle().getDetailFooterCellFormats());
      setAttributes(m_rowAttributes,
                    getManager().getSelectedStyle().getDetailFooterRowFormats());
    }

    public void startDetailRow() {
      startRow();
      setAttributes(m_cellAttributes,
                    getManager().getSelectedStyle().getDetailCellFormats());
      setAttributes(m_rowAttributes,
                    getManager().getSelectedStyle().getDetailRowFormats());
    }

    /**
     * Applies the gathered row format, then clears the row attributes for the next row. Example:
     * with left column 2 and three cells, m_col is 5, so (row,4) is added; with no cells, (row,2)
     * is added.
     */
    public void endRow() {
      try {
        m_XML2Format.buildRowFormat(getReportRange(), m_rowAttributes.getElement());
        getReportRange().endRow();
        m_rowAttributes.clearAttributes();
      }
      catch (F1NumberFormatException ex) {}
      catch (F1Exception e) {}
      // m_col points past the last cell of the row, so step back one when cells were added
      int inc = (m_col - m_reportRange.getCol1() > 0) ? 1 : 0;
      addToBand(m_row, m_col - inc);
      ++m_row;
    }

    /**
     * Row formats are applied first and cell formats after, and the current cell's holder collects
     * them.
     */
    public void startCell() {
      m_bIsFormattedCell = true;
      setAttributes(m_currentCellAttributes, m_rowAttributes);
      setAttributes(m_currentCellAttributes, m_cellAttributes);
      try {
        getReportRange().startCell();
      }
      catch (F1Exception e) {}
    }

    public void startCellNoFormat() {
      m_bIsFormattedCell = false;
      try {
        getReportRange().startCell();
      }
      catch (F1Exception e) {}
    }

    /**
     * The column advances even when ending the cell fails, so the cursor stays aligned with the
     * layout's cells.
     */
    public void endCell() {
      try {
        getReportRange().endCell();
        m_currentCellAttributes.clearAttributes();
      }
      catch (F1Exception e) {}
      ++m_col;
    }

    public void addCellAttribute(String attribute, String value) {
      if (m_bIsFormattedCell) {
        setAttribute(m_currentCellAttributes, attribute, value);
      }
    }

    public void addCellAttributes(String[][] attributes) {
      if (m_bIsFormattedCell) {
        setAttributes(m_currentCellAttributes, attributes);
      }
    }

    public void addRowAttribute(String attribute, String value) {
      setAttribute(m_rowAttributes, attribute, value);
    }

    public void addRowAttributes(String[][] attributes) {
      setAttributes(m_rowAttributes, attributes);
    }

    /**
     * The format is built from the current cell attributes before the text is written into that
     * cell.
     */
    public void appendCellText(String text) {
      try {
        m_XML2Format.buildCellFormat(getReportRange(), m_currentCellAttributes.getElement());
        getReportRange().setCellAsText(text);
      }
      catch (F1NumberFormatException ex) {}
      catch (F1Exception ex) {}
    }

    /**
     * Records the summary reference at the cursor before writing. The field's value format is
     * added to the cell format, and the cell gets "=[fieldName]" as tracked text.
     */
    public void appendCellField(String fieldName) {
      try {
        m_summaries.addSummarizedFieldReference(fieldName, m_row, m_col);
        String format = getFieldCollection().findName(fieldName).
            getValueFormat();
        if (!StringHelpers.isNullOrEmpty(format)) {
          m_currentCellAttributes.setAttribute("value-format", format);
        }
        m_XML2Format.buildCellFormat(getReportRange(), m_currentCellAttributes.getElement());
        setFormula(formatField(fieldName));
      }
      catch (F1NumberFormatException ex) {}
      catch (F1Exception ex) {}
    }

    /**
     * Writes the subtotal formula for a field placed earlier, using the field's summary format if
     * it has one; without a reference or a summary function, the cell is left empty.
     */
    public void appendRangeSummary(String fieldName) {
      try {
        FieldReference reference = m_summaries.findFieldReference(fieldName);
        String formula = (reference != null) ? reference.getSummaryFormula() : null;
        if (formula == null) {
          appendCellText("");
        }
        else {
          String subFormat = reference.m_field.getSummaryFunctionFormat();
          if (!StringHelpers.isNullOrEmpty(subFormat)) {
            setAttribute(m_currentCellAttributes, "value-format", subFormat);
          }
          m_XML2Format.buildCellFormat(getReportRange(), m_currentCellAttributes.getElement());
          setFormula(formula);
        }
      }
      catch (F1NumberFormatException e) {}
      catch (F1Exception e) {}
    }

    /**
     * Same steps as appendRangeSummary; the group in the formula comes from the band being
     * written.
     */
    public void appendSummary(String fieldName) {
      try {
        FieldReference reference = m_summaries.findFieldReference(fieldName);
        String formula = (reference != null) ? reference.getSummaryFormula() : null;
        if (formula == null) {
          appendCellText("");
        }
        else {
          String subFormat = reference.m_field.getSummaryFunctionFormat();
          if (!StringHelpers.isNullOrEmpty(subFormat)) {
            setAttribute(m_currentCellAttributes, "value-format", subFormat);
          }
          m_XML2Format.buildCellFormat(getReportRange(), m_currentCellAttributes.getElement());
          setFormula(formula);
        }
      }
      catch (F1NumberFormatException ex) {}
      catch (F1Exception ex) {}
    }
  } // inner class GenerateTemplate
}
