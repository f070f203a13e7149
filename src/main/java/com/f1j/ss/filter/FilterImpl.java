/*
 * Holds the AutoFilter state for one column of a data filter's range: two stored conditions or a
 * top/bottom-N rule, the column's sorted unique cell values with their counts, and the drop-down
 * combo box and anchor tied to the column header. validate rebuilds the value list from the sheet
 * only after invalidate has marked it stale. filter turns a top/bottom-N rule into a single
 * threshold condition before asking the DataFilter to update and extract rows. read and write move
 * the two conditions through the binary workbook record, each as a 10-byte block followed by any
 * condition strings in the same order. The inner API class wraps these operations for outside
 * callers, taking the sheet lock around each call and parsing operator-prefixed criteria text.
 */
package com.f1j.ss.filter;

import com.f1j.ss.AreaAnchor;
import com.f1j.ss.Bif;
import com.f1j.ss.BifReader;
import com.f1j.ss.BifWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.ClientAnchorImpl;
import com.f1j.ss.ClientDataImpl;
import com.f1j.ss.Constants;
import com.f1j.ss.FcComboBox;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;
import com.f1j.util.CollateInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.IntArray;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.SharedObj;
import com.f1j.util.SortedArray;
import com.f1j.util.StringParser;
import com.f1j.util.Value;

/**
 * An AutoFilter on one column of a database range. It keeps the unique values
 * of that column and the filter criteria applied to it.
 */
public class FilterImpl extends SharedObj implements Constants {
  /**
   * Type codes stored in DOPER.m_vt and in the first byte of each condition block; readDOPER and
   * writeDOPER switch on them.
   */
  private static final int eTypeNotUsed = 0;
  private static final int eTypeRK = 2;
  private static final int eTypeIEEENumber = 4;
  private static final int eTypeString = 6;
  private static final int eTypeBoolean = 8;
  /**
   * Boolean and error share code 8, so the byte after the operator tells them apart: zero means a
   * logical, nonzero means an error code.
   */
  private static final int eTypeError = 8;
  private static final int eTypeEmpty = 10;
  private static final int eTypeBlanks = 12;
  private static final int eTypeNonBlanks = 14;
  /**
   * Upper bound on how many unique values getNumUniqueValues reports, even when m_values holds
   * more.
   */
  static private final int kMaxEntries = 1000;
  private static final int kDefaultTopTen = 10;
  /**
   * Indexed by DOPER.m_op, so op 3 is "<=" and op 6 is ">="; index 0 is null and means no
   * operator, which initConditionValue skips.
   */
  private static final String[] m_strOps = {null, "<", "=", "<=", ">", "<>", ">="};
  /**
   * Two-character operators come before single ones so that "<=5" is clipped as "<=" and not as
   * "<" followed by "=5".
   */
  private static final short[][] m_parserOps =
      {{ '<', '=' }, {'>', '=' }, {'<', '>' }, {'<'}, {'='}, {'>'}};
  // filter operator for each entry of m_parserOps, as indices into m_strOps
  private static final short[] m_parseOpsToFilterOps =
      {3, 6, 5, 1, 2, 4};
  /**
   * One-cell anchor at the drop-down's cell; set up in attachFilterControl and cloned per
   * destination sheet by Anchor.getClonedAnchor.
   */
  private final Anchor m_anchor;
  /**
   * Unique values of the column, sorted and de-duplicated by validate; the class object is fetched
   * once and cached in valueClass.
   */
  private final SortedArray m_values = new SortedArray(valueClass != null ?
      valueClass :(valueClass = classForName("com.f1j.util.Value")));
  /**
   * First and second conditions; in top/bottom-N mode only m_doper1 is used, filled with the
   * computed threshold by filter.
   */
  private final DOPER m_doper1 = new DOPER();
  private final DOPER m_doper2 = new DOPER();
  private boolean m_bBlankEntries;
  private boolean m_bShowAll;
  private final CharBuffer m_name = new CharBuffer();
  private boolean m_bTopTenFilter;
  private boolean m_bTop;
  private boolean m_bPercent;
  /**
   * Top/bottom count, or a percentage when m_bPercent is set; packed into the record flags by read
   * and write.
   */
  private int m_iTopTen;
  /**
   * True joins the two conditions with AND, false with OR; stored inverted as the low flag bit in
   * the record.
   */
  private boolean m_bJoin;
  private final transient DataFilter m_dataFilter;
  private FcComboBox m_comboBox;
  private FilterComboBoxHandler m_handler = new FilterComboBoxHandler(null);
  /**
   * Parallel to m_values after validate: entry i is how many cells collapsed into unique value i.
   */
  private int[] m_valueFrequencies;
  /**
   * Re-entry guard: validate calls getNumUniqueValues, which calls validate again, and this flag
   * makes that inner call return at once.
   */
  private boolean m_bValidating;
  private boolean m_bNeedsValidated = true;
  /**
   * Set by Anchor.onDie so removeFilterControl does not delete an anchor that has already died
   * with its cells.
   */
  private transient boolean m_hasBeenKilled;
  private transient API m_api;
  private transient CollateInfo m_collateInfo;
  /**
   * Scratch range overwritten by getRange, validate, extract, filter and attachFilterControl; it
   * holds nothing between calls.
   */
  private final transient TArea m_tmpRange = new TArea();
  final transient Value m_tempValue = new Value();
  final transient FormatBuffer m_tempFB = new FormatBuffer();

  /**
   * Copy constructor: m_dataFilter must be assigned before the Anchor, because getSheet reads it;
   * the remaining state arrives later through sharedCopy.
   */
  protected FilterImpl(FilterImpl src, CopyInfo info) {
    super(src, info);
    m_dataFilter = (DataFilter) Helpers.getDstCopy(src.m_dataFilter, info);
    m_anchor = new Anchor(getSheet());

  }

  /**
   * Builds an empty filter for the given data filter and resets it to the show-all state through
   * init(true).
   */
  FilterImpl(DataFilter df) {
    m_dataFilter = df;
    m_anchor = new Anchor(getSheet());
    init(true);
  }

  protected Mutable sharedNewInstance(CopyInfo info) {
    return new FilterImpl(this, info);
  }

  /**
   * Copies every persistent field from the source; the combo box is mapped through CopyInfo so the
   * copy refers to the destination's control.
   */
  protected void sharedCopy(Const src, CopyInfo info) {
    FilterImpl srcFilter = (FilterImpl) src;
    m_hasBeenKilled = srcFilter.m_hasBeenKilled;
    m_anchor.copy(srcFilter.m_anchor, info);
    m_values.copy(srcFilter.m_values, info);
    m_doper1.copy(srcFilter.m_doper1, info);
    m_doper2.copy(srcFilter.m_doper2, info);
    m_bBlankEntries = srcFilter.m_bBlankEntries;
    m_bShowAll = srcFilter.m_bShowAll;
    m_name.copy(srcFilter.m_name);
    m_bTopTenFilter = srcFilter.m_bTopTenFilter;
    m_bTop = srcFilter.m_bTop;
    m_bPercent = srcFilter.m_bPercent;
    m_iTopTen = srcFilter.m_iTopTen;
    m_bJoin = srcFilter.m_bJoin;
    super.sharedCopy(src, info);
    m_comboBox = (FcComboBox) Helpers.getDstCopy(srcFilter.m_comboBox, info);
    // A drop-down copied with the filter brings its own handler; a shared one keeps the source's.
    m_handler = (FilterComboBoxHandler) (m_comboBox != srcFilter.m_comboBox
        ? ((FcComboBox.Model) m_comboBox.getModel()).getHandler() : Helpers.getDstCopy(srcFilter.m_handler, info));
  }

  /**
   * Built lazily from the book's group and reused for every sort and comparison of values.
   */
  private CollateInfo getCollateInfo() {
    if (m_collateInfo == null)
      m_collateInfo = new CollateInfo(getGroup());
    return m_collateInfo;
  }

  private SheetImpl getSheet() {
    return m_dataFilter.getSheet();
  }

  private BookImpl getBook() {
    return (BookImpl) getSheet().getBook();
  }

  private Group getGroup() {
    return getBook().getGroup();
  }

  /**
   * Zero-based offset of the handler's column from the first column of the database range, used to
   * pick this column's popup list.
   */
  protected int getIndex() {
    return getHandler().getColumn() - m_dataFilter.getDatabaseRange().getCol1();
  }

  /**
   * Rebuilds the list first if it is stale, then caps the count at kMaxEntries; for example 1500
   * unique values report as 1000.
   */
  protected int getNumUniqueValues() {
    validate();
    return (m_values.getSize() > kMaxEntries) ? kMaxEntries : m_values.getSize();
  }

  /**
   * Starts from the database range, lets the data filter narrow it to the current rows, then
   * shrinks it to the single column the handler points at.
   */
  protected void getRange(TArea range) {
    range.copy(m_dataFilter.getDatabaseRange());
    m_dataFilter.getCurrentRange(range);
    range.setCol1(getHandler().getColumn());
    range.setCol2(getHandler().getColumn());
  }

  private CharBuffer getFormattedText(int row) {
    return getFormattedText(getValue(row));
  }

  /**
   * A null value gives an empty buffer, so callers can compare text without a null check.
   */
  private CharBuffer getFormattedText(Value value) {
    FormatBuffer fb = new FormatBuffer();
    if (value != null)
      value.getFormattedText(fb, getGroup());
    return fb;
  }

  protected String getName() {
    return m_name.toString();
  }

  protected Value getValue(int index) {
    return (Value) m_values.getObject(index);
  }

  protected boolean hasBlankEntries() {
    return m_bBlankEntries;
  }

  protected boolean isAllowUseAutoFilter() {
    return getSheet().isAllowed(4096); // AutoFilter
  }

  protected boolean isJoin() {
    return m_bJoin;
  }

  protected boolean isTopTenFilter() {
    return m_bTopTenFilter;
  }

  protected boolean wantsTop() {
    return m_bTop;
  }

  protected boolean wantsPercentage() {
    return m_bPercent;
  }

  /**
   * When not filtering this returns true; otherwise it scans the sorted values and answers by
   * whichever comes first, false for an error and true for a number, and false if neither occurs.
   */
  protected boolean checkTopTen() {
    if (!shouldFilter())
      return true;
    for (int i = 0; i < m_values.getSize(); i++) {
      Value value = (Value) m_values.getObject(i);
      if (value.isError())
        return false;
      else if (value.isNumber())
        return true;
    }
    return false;
  }

  /**
   * Builds a database over this column's current range and extracts rows using both condition
   * strings, the column and the AND/OR join.
   */
  protected void extract() throws F1Exception {
    getRange(m_tmpRange);
    DatabaseImpl database = m_dataFilter.getDB(true, false);
    database.setDatabase(getSheet(), m_tmpRange.toString());
    database.extract(database.getFilterInfo(m_doper1.m_conditionValue, m_doper2.m_conditionValue,
        getHandler().getColumn(), m_bJoin));
  }

  private void validate() {
    validate(false);
  }

  /**
   * Rebuilds m_values only when marked stale; force rebuilds even when the data filter says not to
   * filter, and otherwise the list is just left empty.
   */
  private void validate(boolean force) {
    if (m_bNeedsValidated &&(m_bValidating == false)) {
      try {
        FilterComboBoxHandler handler = getHandler();
        m_bValidating = true;

        getRange(m_tmpRange);

        // Remembers the current drop-down selection against the old list: an index inside the
        // unique values keeps that value, an index past them keeps only its offset beyond the
        // list, so it can be restored after the rebuild.
        int aiSelection = handler.getAdjustedSelection();
        Value val = null;
        if (aiSelection > -1 && aiSelection < getNumUniqueValues())
          val = getValue(aiSelection);
        else if (aiSelection >= getNumUniqueValues())
          aiSelection -= getNumUniqueValues();
        boolean shouldAdjust = false;

        m_values.clear();
        setBlankEntries(false);

        if (force || shouldFilter()) {
          m_values.setSorted(false);
          int count;
          int lastRow = m_tmpRange.getNrRows() - 1;
          // The first row of the range is the header cell, whose formatted text becomes the
          // filter's name; data rows start one row below it.
          m_name.init(getFormattedText(getSheet().getCell(m_tmpRange.getRow1(), handler.getColumn())));

          AutoFilterPopupList list = m_dataFilter.getAutoFilterPopupList(getIndex());
          // In show-all mode every data row of the range is read; otherwise only the rows the
          // popup list yields, and only then is the selection restored.
          if (list.isShowAllRows()) {
            for (count = 1; count <= lastRow; count++) {
              Value v = getSheet().getCell(m_tmpRange.getRow1() + count, handler.getColumn());
              setValue(v);
            }
          }
          else {
            shouldAdjust =(val != null || aiSelection > -1);

            while (list.hasMoreRows()) {
              Value v = getSheet().getCell(list.getNextRow(), handler.getColumn());
              setValue(v);
            }
          }

          // Sorting must happen before removeDuplicates, which only merges neighbouring entries
          // with the same formatted text.
          m_values.setSorted(true, false, getCollateInfo());
          m_valueFrequencies = removeDuplicates();

          if (shouldAdjust)
            adjustSelection(aiSelection, val, getFormattedText(val));
        }

        // Cleared even when filtering is off, so the empty list stays in place until invalidate is
        // called again.
        m_bNeedsValidated = false;
      }
      finally {
        // Reset in finally so an exception while reading cells does not leave validate permanently
        // blocked.
        m_bValidating = false;
      }
    }
  }

  /**
   * Null and empty values, and a value whose m_eType is 2 with null or zero-length text, are not
   * listed but set the blank-entries flag.
   */
  private void setValue(Value value) {
    if (value != null && !value.isEmpty() &&(value.m_eType != 2 || value.m_text != null && value.m_text.length() != 0))
      m_values.addItem(value);
    else
      setBlankEntries(true);
  }

  /**
   * val is non-null whenever the else branch runs, because validate only calls this when val is
   * set or aiSelection is above -1. With no value, the old offset past the list is added to the
   * new count; otherwise the value is found again.
   */
  private void adjustSelection(int aiSelection, Value val, CharBuffer trimmedFormattedText) {
    if (aiSelection > -1 && val == null) {
      getHandler().adjustSelection(getNumUniqueValues() + aiSelection);
    }
    else {
      int index = m_values.findItem(val);
      int i = index;
      // findItem matches by collation, so several neighbouring entries can compare equal; the one
      // whose formatted text matches the remembered text is searched for, first forward and then
      // backward.
      if (index >= 0 &&
          trimmedFormattedText.compare(getGroup(), getFormattedText(index), true) != 0) {
        // look among the neighbouring equal values for one with the same formatted text
        boolean found = false;
        i = index + 1;
        CollateInfo collateInfo = getCollateInfo();
        while (i < getNumUniqueValues()) {
          if (val.compare(getValue(i), collateInfo) != 0)
            break;
          if (trimmedFormattedText.compare(getGroup(), getFormattedText(i), true) == 0) {
            found = true;
            break;
          }
          i++;
        }
        if (!found) {
          i = index - 1;

          while (i >= 0) {
            if (val.compare(getValue(i), collateInfo) != 0)
              break;
            if (trimmedFormattedText.compare(getGroup(), getFormattedText(i), true) == 0) {
              found = true;
              break;
            }
            i--;
          }
        }
        // No neighbour with matching text, so the selection is cleared with -1.
        if (!found)
          i = -1;
      }
      getHandler().adjustSelection(i);
    }
  }

  protected int getColumn() {
    return m_anchor.getCol1();
  }

  protected FcComboBox getComboBox() {
    return m_comboBox;
  }

  protected FcComboBox.Model getModel() {
    return (FcComboBox.Model) m_comboBox.getModel();
  }

  protected FilterComboBoxHandler getHandler() {
    return m_handler;
  }

  protected void setHandler(FilterComboBoxHandler handler) {
    m_handler = handler;
  }

  protected DOPER getDOper1() {
    return m_doper1;
  }

  protected DOPER getDOper2() {
    return m_doper2;
  }

  /**
   * Resets the criteria to defaults: no top/bottom rule, top 10 items, AND join, both conditions
   * cleared.
   */
  private void init(boolean bShowAll) {
    m_bTopTenFilter = false;
    m_bTop = true;
    m_bPercent = false;
    m_iTopTen = kDefaultTopTen;
    m_bJoin = false;
    m_bShowAll = bShowAll;
    m_doper1.clear();
    m_doper2.clear();
  }

  protected void invalidate() {
    m_bNeedsValidated = true;
  }

  /**
   * Reads the flags word, then two 10-byte condition blocks, then the condition strings in the
   * same order, using the lengths the blocks returned.
   */
  protected void read(BifReader reader) throws Exception {
    int nSize1 = 0;
    int nSize2 = 0;
    short flags = reader.getShort();
    nSize1 = readDOPER(reader, m_doper1);
    nSize2 = readDOPER(reader, m_doper2);

    if (nSize1 > 0)
      m_doper1.m_value.setValue(new CharBuffer(reader.readString(nSize1)));
    if (nSize2 > 0)
      m_doper2.m_value.setValue(new CharBuffer(reader.readString(nSize2)));

    // Must follow the string reads, since string conditions only receive their text above.
    m_doper1.initConditionValue();
    m_doper2.initConditionValue();

    m_bTopTenFilter = (flags &16) != 0;
    // The top/bottom bits and the count are only read when bit 16 is set; otherwise those fields
    // keep their previous values.
    if (m_bTopTenFilter) {
      m_bTop = (flags &32) != 0;
      m_bPercent = (flags &64) != 0;
      // The count sits in the bits masked by 65408, shifted down by 7; write packs it with the
      // same mask and shift.
      m_iTopTen = (flags &65408) >> 7;
    }
    m_bJoin = (flags & 1) == 0;

  }

  /**
   * Consumes exactly 10 bytes for each known type: the type byte, the operator byte and eight data
   * bytes. It returns the string length for string conditions and 0 otherwise.
   */
  private int readDOPER(BifReader reader, DOPER doper) throws Exception {
    int nSize = 0;
    doper.m_vt = reader.get();
    doper.m_op = reader.get();
    switch (doper.m_vt) {
      // RK numbers take four bytes plus four of padding and are stored as IEEE numbers from then
      // on, so write emits the double form.
      case eTypeRK:
        doper.m_value.setValue(reader.getRK());
        reader.skip(4);
        doper.m_vt = eTypeIEEENumber;
        break;
      case eTypeIEEENumber:
        doper.m_value.setValue(reader.getDouble());
        break;
      case eTypeString:
        // String blocks carry only a length byte here; the text itself follows both blocks and is
        // read by read.
        reader.skip(4);
        nSize = reader.get();
        reader.skip(3);

        break;
      case eTypeBoolean:
        // The first data byte picks logical versus error; a logical is true only when the next
        // byte equals 1.
        if (reader.get() == 0)
          doper.m_value.setValue(reader.get() == 1);
        else
          doper.m_value.setExcelError(reader.get());
        reader.skip(6);
        break;
      case eTypeNotUsed:
      case eTypeEmpty:
      case eTypeBlanks:
      case eTypeNonBlanks:
        reader.skip(8);
        break;
    }
    return nSize;

  }

  private void setBlankEntries(boolean bBlankEntries) {
    this.m_bBlankEntries = bBlankEntries;

  }

  /**
   * Registers this filter with the shared handler, anchors a single cell at the control's top-left
   * corner and marks the values stale so the next query rebuilds them.
   */
  protected void attachFilterControl(FcComboBox comboBox) {
    m_comboBox = comboBox;
    getHandler().setAutoFilter(this);
    m_bShowAll = getHandler().isShowAllSelected();
    ClientAnchorImpl clientAnchor = (ClientAnchorImpl) m_comboBox.getClientAnchorReadOnly();
    m_tmpRange.set(clientAnchor.getRow1(), clientAnchor.getCol1(), clientAnchor.getRow1(), clientAnchor.getCol1());
    m_anchor.init(m_tmpRange);
    m_anchor.insertAnchor(getSheet(), false);
    invalidate();

  }

  /**
   * Creates a one-cell drop-down at the given cell, sharing m_handler between its model and this
   * filter, adds it to the sheet's drawing and then attaches it.
   */
  protected void addFilterControl(int row, int col) {
    ClientAnchorImpl ca = new ClientAnchorImpl();
    ca.setRow1(row);
    ca.setCol1(col);
    ca.setRow2(row + 1);
    ca.setCol2(col + 1);
		ca.m_bDontMove = true;  // Set this to true so it won't move as the book changes.

    FcComboBox cb = new FcComboBox(getSheet(), ca);
    FcComboBox.Model model = (FcComboBox.Model) cb.getModel();
    model.setType(2);
    model.setHandler(m_handler);
    model.setUse3dShading(true);
    m_handler.setModel(model);

    getSheet().getDrawingImpl().addShape(cb);
    ((ClientDataImpl) (cb.m_cd)).setAlwaysLocked(true);
    attachFilterControl(cb);
  }

  /**
   * Does nothing when no control is attached; after deleting the shape, the anchor is only removed
   * if it has not already died with its cells.
   */
  protected void removeFilterControl(boolean deleteCells) throws F1Exception {
    if (m_comboBox != null) {
      getSheet().getDrawingImpl().deleteShape(m_comboBox);
      m_comboBox = null;
      if (!m_hasBeenKilled)
        m_anchor.deleteAnchor(getSheet(), deleteCells);
    }

  }

  /**
   * Nothing is written when both conditions are unused; otherwise the record holds the column
   * index, the flags word, two 10-byte blocks and then any strings, matching read.
   */
  protected void write(BifWriter writer, int index) throws Exception {
    if (m_doper1.m_vt == eTypeNotUsed && m_doper2.m_vt == eTypeNotUsed)
      return;

    writer.start(158);
    writer.putShort((short) index);

    int flags = 0;
    if (!m_bJoin)
      flags |= 1;
    if (m_bTopTenFilter) {
      flags |= 16;
      if (m_bTop)
        flags |= 32;
      if (m_bPercent)
        flags |= 64;
      flags = (flags& ~65408)|(m_iTopTen << 7 &65408);
    }
    else {
      // Outside top/bottom mode, bits 4 and 8 are set for the first and second condition when its
      // operator is 2, the "=" entry of m_strOps.
      if (m_doper1.m_vt != eTypeNotUsed && m_doper1.m_op == 2)
        flags |= 4;
      if (m_doper2.m_vt != eTypeNotUsed && m_doper2.m_op == 2)
        flags |= 8;
    }

    writer.putShort((short) flags);

    // The string lengths are gathered first because the blocks must precede the text; each string
    // is prepared again before it is written.
    int strLen1 = writeDOPER(writer, m_doper1);
    int strLen2 = writeDOPER(writer, m_doper2);

    if (strLen1 > 0) {
      writer.clearPrepareString();
      writer.prepareString(m_doper1.m_value.m_text);
      writer.writeString();
    }
    if (strLen2 > 0) {
      writer.clearPrepareString();
      writer.prepareString(m_doper2.m_value.m_text);
      writer.writeString();
    }

    writer.write();
  }

  /**
   * Every branch writes 10 bytes: 10 zeros, or type and operator plus an 8-byte double, 4 zeros
   * with a length byte and 3 zeros, or two flag bytes and 6 zeros.
   */
  private int writeDOPER(BifWriter writer, DOPER doper) throws Exception {
    int strLen = 0;
    switch (doper.m_vt) {
      case eTypeNotUsed:
        writer.putZeros(10);
        break;
      case eTypeIEEENumber:
        writer.put((byte) doper.m_vt);
        writer.put((byte) doper.m_op);
        writer.putDouble(doper.m_value.m_nNumber);
        break;
      case eTypeEmpty:
      case eTypeBlanks:
      case eTypeNonBlanks:
        // Clearing the value makes isEmpty true below, so these types always write a zero length
        // and no text follows.
        doper.m_value.setEmpty();
        // fall through: written like a string record without text
      case eTypeString:
        writer.put((byte) doper.m_vt);
        writer.put((byte) doper.m_op);
        writer.putZeros(4);
        if (!doper.m_value.isEmpty()) {
          writer.clearPrepareString();
          strLen = writer.prepareString(doper.m_value.m_text);
        }
        writer.put((byte) strLen);
        writer.putZeros(3);
        break;
      case eTypeBoolean:
        writer.put((byte) doper.m_vt);
        writer.put((byte) doper.m_op);
        boolean fIsError = doper.m_value.isError();
        writer.put((byte) Bif.b2i(fIsError));
        writer.put((fIsError) ? (byte) doper.m_value.getExcelError() : (byte) Bif.b2i(doper.m_value.getLogical()));
        writer.putZeros(6);
        break;
    }
    return strLen;
  }

  /**
   * Merges runs of neighbouring entries with equal formatted text and returns one count per
   * surviving entry. For example texts A, A, B, C, C, C become A, B, C with counts 2, 1, 3. A list
   * of zero or one entries gives the single count of its size.
   */
  private int[] removeDuplicates() {
    int[] frequencies;
    IntArray list = new IntArray();
    list.realloc(m_values.getSize());

    if (m_values.getSize() > 1) {
      for (int i = 0; i < m_values.getSize(); ) {
        int index = i;
        CharBuffer text = getFormattedText(i);
        i++;
        while (i < m_values.getSize()) {
          if (text.compare(getGroup(), getFormattedText(i), true) != 0)
            break;
          i++;
        }
        int freq = i - index;
        if (freq > 1) {
          m_values.delete(index + 1, freq - 1);
          // Steps i back by the number of deleted entries so it again points just past the
          // surviving entry.
          i -= freq - 1;
        }
        list.add(freq);

      }
      list.shrink();
    }
    else {
      list.add(m_values.getSize());

    }
    frequencies = list.getArray();

    return frequencies;
  }

  /**
   * Used by filter to turn a top/bottom rule into one numeric threshold on the first condition.
   */
  private void setTopTenCriteria(short op, Value val) {
    m_doper1.m_op = op;
    m_doper1.m_value.copy(val);
    m_doper1.initConditionValue();
    m_doper1.m_vt = eTypeIEEENumber;
  }

  private boolean shouldFilter() {
    return m_dataFilter.shouldFilter();
  }

  private void filterData() throws F1Exception {
    if (shouldFilter())
      filter(false);
  }

  /**
   * Rebuilds the values first, then converts a top/bottom rule into a threshold, refreshes the
   * database range, extracts rows and colours the drop-down when not everything is shown.
   */
  protected void filter(boolean force) throws F1Exception {
    validate(force);

    if (m_bTopTenFilter) {
      int lastNumeric = -1;

      int firstNumeric = -1;
      int rValue = 0;
      // Sums the counts of numeric entries into rValue and records the first and last numeric
      // positions; text, blank-free errors and booleans are ignored.
      for (int i = 0; i < m_values.getSize(); i++) {
        Value value = getValue(i);
        if (value.isNumber()) {
          if (firstNumeric < 0) // If firstNumeric is -1 then we haven't found the first numeric yet, so lets set it.
            firstNumeric = i;
          rValue += m_valueFrequencies[i];
          lastNumeric = i;
        }
      }
      if (rValue > 0) {

        // Percent counts use integer division: 10 percent of 25 numeric cells gives 2, and 10
        // percent of 5 gives 0, which makes the first step of the loop below already reach the
        // target.
        int top10Value = m_bPercent ? (m_iTopTen * rValue / 100) : m_iTopTen;
        rValue = 0;
        // Top walks from the last numeric entry down and sets ">=" (op 6) at the value where the
        // running count first reaches the target. With counts 2, 1, 3 and target 3, the last entry
        // alone reaches 3, giving ">=" that value.
        if (m_bTop) {
          for (int i = lastNumeric; i >= firstNumeric; i--) {
            rValue += m_valueFrequencies[i];
            if (rValue >= top10Value) {
              setTopTenCriteria((short) 6, getValue(i));
              break;
            }
          }
          if (rValue > 0 && rValue < top10Value) // Fewer entries than requested: keep every numeric value.
            setTopTenCriteria((short) 6, getValue(firstNumeric));

        }
        else {
          // Bottom walks up from the first numeric entry and sets "<=" (op 3) at the value where
          // the running count first reaches the target.
          for (int i = firstNumeric; i <= lastNumeric; i++) {
            rValue += m_valueFrequencies[i];
            if (rValue >= top10Value) {
              setTopTenCriteria((short) 3, getValue(i));
              break;
            }
          }
          if (rValue > 0 && rValue < top10Value) // Fewer entries than requested: keep every numeric value.
            setTopTenCriteria((short) 3, getValue(lastNumeric));
        }
      }
    }
    m_dataFilter.getCurrentRange(m_tmpRange);
    m_dataFilter.updateDatabase(m_tmpRange);
    m_dataFilter.autoFilterExtract();

      setUseSpecialColor(!m_bShowAll);
    m_dataFilter.invalidate();
  }

  protected void setUseSpecialColor(boolean useSpecialColor) {
    getModel().setUseSpecialColor(useSpecialColor);
  }

  protected int getTopTenValue() {
    return m_iTopTen;
  }

  protected boolean isShowAll() {
    return m_bShowAll;
  }

  protected void setFilterCriteria(short filterOp1, String text1) throws F1Exception {
    setFilterCriteria(filterOp1, text1, false, (short) 0, null);
  }

  /**
   * Clears any top/bottom rule, then stores each condition. Operator 2 keeps the text as text, and
   * other operators try a number first, falling back to text. filterOp2 of 0 means there is no
   * second condition and the join is AND.
   */
  protected void setFilterCriteria(short filterOp1, String text1, boolean join, short filterOp2, String text2) throws
      F1Exception {
    init(false);

    m_doper1.m_op = filterOp1;
    if (text1 == null || text1.length() == 0)
      m_doper1.m_value.setEmpty();
    else if (filterOp1 == 2)
      m_doper1.m_value.setText(text1);
    else if (!m_doper1.m_value.stringToNumber(getGroup(), text1, null))
      m_doper1.m_value.setText(text1);
    m_doper1.updateType();
    m_doper1.initConditionValue();

    if (filterOp2 == 0) {
      m_bJoin = true;
    }
    else {
      m_doper2.m_op = filterOp2;
      if (text2 == null || text2.equals(""))
        m_doper2.m_value.setEmpty();
      else if (filterOp2 == 2)
        m_doper2.m_value.setText(text2);
      else if (!m_doper2.m_value.stringToNumber(getGroup(), text2, null))
        m_doper2.m_value.setText(text2);
      m_doper2.updateType();
      m_doper2.initConditionValue();
      m_bJoin = join;
    }

    filterData();

  }

  /**
   * Only stores the rule here; the threshold itself is computed from the current values inside
   * filter.
   */
  protected void setTopTenCriteria(boolean top, int num, boolean percent) throws F1Exception {
    m_bTopTenFilter = true;
    m_doper1.clear();
    m_doper2.clear();
    m_bTop = top;
    m_iTopTen = num;
    m_bPercent = percent;
    m_bShowAll = false;
    m_bJoin = true;
    filterData();
  }

  /**
   * Clears both conditions and any top/bottom rule, then refilters if the data filter is
   * filtering.
   */
  protected void showAll() throws F1Exception {
    init(true);
    filterData();
  }

  protected void updateSpecialColorForReportRange() {
    boolean showAll = !shouldFilter();
    setSpecialColorForReportRange(showAll);
  }

  protected void initSpecialColorForReportRange() {
    setSpecialColorForReportRange(!getSheet().m_book.isReportModeDesign());
  }

  /**
   * With showAll true, the show-all state holds only when no top/bottom rule and no condition is
   * set; otherwise show-all is forced and the special colour is turned off.
   */
  private void setSpecialColorForReportRange(boolean showAll) {
    if (showAll) {
      m_bShowAll = !m_bTopTenFilter && m_doper1.isEmpty() && m_doper2.isEmpty();
    }
    else {
      m_bShowAll = true;
      setUseSpecialColor(false);
    }
  }

  //////////////////////////////////////
  // Filter API
  //////////////////////////////////////

  public Filter getAPI() {
    if (m_api == null)
      m_api = new API();
    return m_api;
  }

  public static FilterImpl fromAPI(Filter f) {
    return ((API) f).getFilterImpl();
  }

  /**
   * Public wrapper whose methods hold the sheet lock for the duration of each call and delegate to
   * the enclosing filter.
   */
  protected class API extends Obj implements Filter {
    private StringParser m_stringParser;
    private final short[] m_filterOp = new short[1];
    private final String[] m_criteria = new String[1];

    public final void getLock() {
      getSheet().getLock();
    }

    public final void releaseLock() {
      getSheet().releaseLock();
    }

    protected FilterImpl getFilterImpl() {
      return FilterImpl.this;
    }

    /**
     * Converts the count to text and routes it through the string form of apply, which checks the
     * 1 to 500 range.
     */
    public void apply(boolean top, int num, boolean percent) throws
        F1Exception {
      getLock();
      try {
        EOperator op = top ? (percent ? EOperator.eTop10Percent : EOperator.eTop10Items) :
            (percent ? EOperator.eBottom10Percent : EOperator.eBottom10Items);
        apply(Integer.toString(num), op, null);
      }
      finally {
        releaseLock();
      }
    }

    /**
     * Tries each operator prefix in m_parserOps order and maps the match to an m_strOps index;
     * with no prefix the operator is 2, "=". For ">=5" the second entry matches and gives 6.
     */
    private void criteriaParser(String criteria, short[] op, String[] operand) {
      if (m_stringParser == null)
        m_stringParser = new StringParser(getGroup());
      m_stringParser.init(criteria);
      short filterOp = 2;
      for (short i = 0; i < m_parserOps.length; i++) {
        if (m_stringParser.clipString(m_parserOps[i])) {
          filterOp = m_parseOpsToFilterOps[i];
          break;
        }
      }
      op[0] = filterOp;
      operand[0] = m_stringParser.getString();

    }

    /**
     * Null or empty criteria give 0, meaning no operator, which setFilterCriteria treats as no
     * second condition.
     */
    public short getFilterOp(String criteria) {
      short aiOp = 0;
      getLock();
      try {
        if (criteria == null || criteria.length() == 0) {
          aiOp = 0;
        }
        else {
          criteriaParser(criteria, m_filterOp, m_criteria);
          aiOp = m_filterOp[0];
        }
      }
      finally {
        releaseLock();
      }
      return aiOp;
    }

    public String getFilterStr(String criteria) {
      String apsCriteria = null;
      getLock();
      try {
        if (criteria == null || criteria.length() == 0) {
          apsCriteria = null;
        }
        else {
          criteriaParser(criteria, m_filterOp, m_criteria);
          apsCriteria = m_criteria[0];
        }
      }
      finally {
        releaseLock();
      }
      return apsCriteria;
    }

    /**
     * AND/OR sets a custom condition pair with model selection 3. Any other operator is a
     * top/bottom rule, where criteria1 must parse to operator 2, so a bare number works, and must
     * give a count from 1 to 500, defaulting to 10; non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void apply(String criteria1,
                      EOperator operator, String criteria2) throws F1Exception {
      getLock();
      try {
        short filterOp1 = getFilterOp(criteria1);
        short filterOp2 = getFilterOp(criteria2);
        String value1 = getFilterStr(criteria1);
        String value2 = getFilterStr(criteria2);
        if (operator == EOperator.eAnd || operator == EOperator.eOr) {
          boolean joinOp = operator == EOperator.eAnd;
          getModel().setSelection(3, true);
          setFilterCriteria(filterOp1, value1, joinOp, filterOp2, value2);
        }
        else {
          //top10
          if (filterOp1 != 2)
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
          int num = kDefaultTopTen;
          if (value1 != null && value1.length() > 0)
            num = Integer.parseInt(value1, 10);
          if (num < 1 || num > 500)
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
          boolean top = (operator == EOperator.eTop10Items || operator == EOperator.eTop10Percent);
          boolean percent = (operator == EOperator.eTop10Percent || operator == EOperator.eBottom10Percent);
          getModel().setSelection(2, true);
          setTopTenCriteria(top, num, percent);

        }
      }
      finally {
        releaseLock();
      }
    }

    public void apply(String criteria) throws F1Exception {
      apply(criteria, EOperator.eAnd, null);
    }

    /**
     * Returns the stored condition text, made of the operator prefix and value text, such as "<=5"
     * for op 3 and value 5; null when no condition is set.
     */
    public String getCriteria1() {
      String apsCriteria = null;
      getLock();
      try {
        if (getDOper1().m_conditionValue.isEmpty())
          apsCriteria = null;
        else
          apsCriteria = getDOper1().m_conditionValue.m_text.toString();
      }
      finally {
        releaseLock();
      }
      return apsCriteria;
    }

    public String getCriteria2() {
      String apsCriteria = null;
      getLock();
      try {
        if (getDOper2().m_conditionValue.isEmpty())
          apsCriteria = null;
        else
          apsCriteria = getDOper2().m_conditionValue.m_text.toString();
      }
      finally {
        releaseLock();
      }
      return apsCriteria;
    }

    public EOperator getOperator() {
      EOperator op;
      getLock();
      try {
        if (isTopTenFilter()) {
          if (wantsTop()) {
            op = wantsPercentage() ? EOperator.eTop10Percent : EOperator.eTop10Items;
          }
          else {
            op = wantsPercentage() ? EOperator.eBottom10Percent : EOperator.eBottom10Items;
          }
        }
        else {
          op = isJoin() ? EOperator.eAnd : EOperator.eOr;
        }
      }
      finally {
        releaseLock();
      }
      return op;
    }

    public String getName() {
      getLock();
      try {
        return getFilterImpl().getName();
      }
      finally {
        releaseLock();
      }
    }

    public int getNumUniqueValues() {
      getLock();
      try {
        return getFilterImpl().getNumUniqueValues();
      }
      finally {
        releaseLock();
      }
    }

    public int getTop10Criteria() {
      getLock();
      try {
        return m_iTopTen;
      }
      finally {
        releaseLock();
      }
    }

    /**
     * Formats into the shared m_tempFB buffer, which is why the lock is held until the string is
     * built.
     */
    public String getUniqueValue(int index) {
      getLock();
      try {
        getValue(index).getFormattedText(m_tempFB, getGroup());
        return m_tempFB.toString();
      }
      finally {
        releaseLock();
      }
    }

    /**
     * On means some filtering applies, the opposite of the show-all flag.
     */
    public boolean isOn() {
      getLock();
      try {
        return !m_bShowAll;
      }
      finally {
        releaseLock();
      }
    }

    public void showAll() throws F1Exception {
      getLock();
      try {
        getFilterImpl().showAll();
      }
      finally {
        releaseLock();
      }
    }
  }

  public class Anchor extends AreaAnchor {
    private static final int kFlags = 254;

    Anchor(SheetImpl sheet) {
      super(sheet, 0, 0, 0, 0, com.f1j.ss.Anchor.eAutoFilter, kFlags);
    }

    /**
     * Undo reuses this anchor. Otherwise it locates this filter's position in its data filter and
     * returns the anchor of the filter at the same position on the destination sheet.
     */
    public com.f1j.ss.Anchor getClonedAnchor(CopyInfo info) {
      if (info.isUndo())
        return this;
      return (((com.f1j.ss.CopyInfo) info).getDstSheet().getDataFilter().getAutoFilter(m_dataFilter.findAutoFilter(FilterImpl.
          this))).m_anchor;
    }

    protected void onDie() {
      m_hasBeenKilled = true;
    }

    /**
     * Dies only when the base rule agrees and bit 4 of the died flags is also set.
     */
    public boolean diesWithCells(short diedFlags) {
      return super.diesWithCells(diedFlags) && (diedFlags &4) != 0;
    }
  }

  static Class valueClass; //initialized by the m_values initializer

  /**
   * One condition: m_op indexes m_strOps, m_vt holds a type code from the constants above, m_value
   * is the operand, and m_conditionValue is the operator-prefixed text used for extraction.
   */
  class DOPER extends Obj {
    int m_op;
    int m_vt;
    Value m_value = new Value();
    Value m_conditionValue = new Value();

    public void clear() {
      m_op = 0;
      m_vt = eTypeNotUsed;
      m_value.clear();
      m_conditionValue.clear();
    }

    public boolean isEmpty() {
      return m_value.isEmpty();
    }

    /**
     * The new condition belongs to the destination copy of the filter, not to this one.
     */
    public Mutable newInstance(CopyInfo info) {
      return (((FilterImpl) FilterImpl.this.getDstCopy(info)).new DOPER());
    }

    public void copy(Const src, CopyInfo info) {
      DOPER srcDoper = (DOPER) src;
      m_op = srcDoper.m_op;
      m_vt = srcDoper.m_vt;
      m_value.copy(srcDoper.m_value);
      m_conditionValue.copy(srcDoper.m_conditionValue);
    }


    /**
     * An empty operand with operator 2 ("=") means blanks, with operator 5 ("<>") non-blanks, and
     * with any other operator empty. A non-empty operand takes its code from the value's type, and
     * anything unlisted counts as a string.
     */
    protected void updateType() {
      if (m_value.isEmpty()) {
        if (m_op == 2) {
          m_vt = eTypeBlanks;
        }
        else if (m_op == 5) {
          m_vt = eTypeNonBlanks;
        }
        else
          m_vt = eTypeEmpty;
      }
      else {
        switch (m_value.getType()) {
          case 1:
            m_vt = eTypeIEEENumber;
            break;
          case 3:
            m_vt = eTypeBoolean;
            break;
          case 4:
            m_vt = eTypeError;
            break;
          default:
            m_vt = eTypeString;
            break;
        }
      }
    }

    /**
     * Prefixes the operand text with the operator text; op 0 adds nothing, so an empty operand
     * with no operator yields empty text.
     */
    protected void initConditionValue() {
      CharBuffer text = new CharBuffer();
      m_value.getText(text, getGroup());
      if (m_op != 0)
        text.insert(m_strOps[m_op], 0);
      m_conditionValue.setValue(text);
    }

  }


  /**
   * Typed array of filters; setObjects keeps m_filters pointing at the base class's backing array
   * so get needs no cast.
   */
  public static class Array extends com.f1j.util.Array {
    private FilterImpl[] m_filters;

    public Array() {
      super(filterImplClass != null ? filterImplClass : ( filterImplClass = classForName("com.f1j.ss.filter.FilterImpl")));
    }

    protected void setObjects(Object[] v) {
      super.setObjects(v);
      m_filters = (FilterImpl[]) v;
    }

    protected FilterImpl get(int index) {
      return m_filters[index];
    }
  }
  static Class filterImplClass; //initialized in Array()

  /**
   * Turns a missing class into NoClassDefFoundError so the static class caches can be filled
   * inside field initializers and constructors.
   */
  static Class classForName(String className){
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

}
