package com.f1j.ss.pivot;

import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.WeightTable;

import java.util.Arrays;

/**
 * Rules define how to build report calculations and placements within a pivot
 * range. Rule objects are organized into a RulesEngine object, accessed from
 * PivotRangeImpl.
 * 
 * 
 * @see RulesEngine
 * @see PivotRangeImpl
 */
public class Rule extends SharedObj {

  /**
   * 
   * Rule applies to line items where all of the filters apply.
   * 
   * @see #appliesToLineItems
   */
  static final short eTypeDataItems = 1;
  /**
   * Rule applies data area.
   */
  static final short eTypeDataArea = 2;
  /**
   * Rule applies to pivot range
   */
  static final short eTypePivotRange = 3;
  /**
   * Rule applies to top-left corner label fields.
   */
  static final short eTypeTopLeft = 4;
  /**
   * Rule applies to field titles
   */
  static final short eTypeFieldTitle = 5;
  /**
   * Rule applies to a data column owned header.
   */
  static final short eTypeBlankColumnHeader = 6;
  /**
   * Rule applies to field title above line items.
   */
  static final short eTypePositionalFieldTitle = 16;
  /**
   * Rule applies to empty area above page items and blank column header.
   */
  static final short eTypeEmptyArea = 17;

  /**
   * First position subset rule flag
   */
  public static final int kPositionFirst = 1;

  /**
   * Odd positions flag
   */
  public static final int kPositionOdd = 2;

  /**
   * Even positions flag
   */
  public static final int kPositionEven = 4;

  /**
   * Last position flag
   */
  public static final int kPositionLast = 8;

  /**
   * No positions flag
   */
  public static final int kPositionOnly1 = 0;

  /**
   * All positions flag
   */
  public static final int kPositionAll = kPositionFirst | kPositionOdd
      | kPositionEven | kPositionLast;

  // For read/write.
  transient int m_extraFieldIndex;
  /**
   * Fixed at construction; only the four-flag createDataItemsRule can set it true.
   */
  private final boolean m_bBreakOnElement;
  // Partial report flag.
  private final boolean m_bPartial;
  /**
   * One of the eType constants, fixed at construction, so a rule never changes type.
   */
  private final short m_eType;
  /**
   * Starts as (-1, -1, -1, -1) and is edited in place through the setPartial methods; the
   * reference itself never changes.
   */
  private final TArea m_partialArea;
  private int m_extraFieldPos;
  private short m_eExtraFieldArea;
  private boolean m_bNoHeader;
  private boolean m_bNoData;
  private boolean m_bNoPageArea;
  private boolean m_bRowGrandTotal;
  private boolean m_bColumnGrandTotal;
  private boolean m_bCacheBased;
  private boolean m_bIndentedHeading;
  /**
   * Number of live entries at the front of m_filters; slots from this index on are not filters of
   * the rule.
   */
  private int m_nFilters;
  private Filter[] m_filters;
  /**
   * Filter instances recorded on an undo save so that a rollback can restore the same objects
   * rather than clones.
   */
  private Filter[] m_undoFilters;
  private Data m_data;
  private final AbstractFieldContainer m_fieldContainer;
  private AbstractField m_extraField;

  /**
   * Always creates a rule that does not break on element.
   */
  private Rule(AbstractFieldContainer root, boolean partial,
      boolean cacheBased, short eType) {
    this(root, partial, false, cacheBased, eType);
  }

  /**
   * Starts with room for two filters; growFilters doubles the array when more are set.
   */
  private Rule(AbstractFieldContainer root, boolean partial,
      boolean breakOnElement, boolean cacheBased, short eType) {
    m_nFilters = 0;
    m_filters = new Filter[2];
    m_fieldContainer = root;
    m_bPartial = partial;
    m_bBreakOnElement = breakOnElement;
    m_bCacheBased = cacheBased;
    m_eType = eType;
    m_partialArea = new TArea(-1, -1, -1, -1);
  }

  /**
   * Creates a non-partial rule.
   */
  private Rule(AbstractFieldContainer root, boolean cacheBased, short eType) {
    this(root, false, cacheBased, eType);
  }

  /**
   * Label-only rule; with no data set it never applies to line items.
   */
  public static Rule createBlankColumnHeaderRule(
      AbstractFieldContainer fieldContainer, boolean partial) {
    Rule rule = new Rule(fieldContainer, partial, false, eTypeBlankColumnHeader);
    rule.setNoData(true);

    return rule;
  }

  /**
   * Non-partial, non-cache-based data-items rule with both header and data enabled.
   */
  public static Rule createLineItemRule(AbstractFieldContainer fieldContainer) {
    return new Rule(fieldContainer, false, false, eTypeDataItems);
  }

  /**
   * Self-labelled data-items rule that still carries data.
   */
  public static Rule createDataItemsRule(AbstractFieldContainer root,
      boolean partial, boolean cacheBased) {
    Rule rule = new Rule(root, partial, cacheBased, eTypeDataItems);
    rule.setNoHeader(true);

    return rule;

  }

  /**
   * No data - only field
   */
  public static Rule createDataItemsRule(AbstractFieldContainer root,
      boolean partial, boolean breakOnElement, boolean cacheBased) {
    Rule rule = new Rule(root, partial, breakOnElement, cacheBased,
        eTypeDataItems);
    rule.setNoData(true);

    return rule;
  }

  /**
   * No data - only field
   */
  public static Rule createDataAreaRule(AbstractFieldContainer fieldContainer,
      boolean partial) {
    Rule r = new Rule(fieldContainer, partial, false, false, eTypeDataArea);
    r.setNoData(true);

    return r;
  }

  /**
   * exField becomes the extra field, which getField starts from for this type before checking the
   * filters.
   */
  public static Rule createFieldTitleRule(AbstractFieldContainer root,
      PivotField exField) {
    Rule r = new Rule(root, false, false, eTypeFieldTitle);
    r.m_extraField = exField;
    r.setNoData(true);

    return r;
  }

  /**
   * Identified by area and position rather than by a field; isPositional is always true for this
   * type.
   */
  public static Rule createPositionalFieldTitleRule(
      AbstractFieldContainer root, short exArea, int exPos) {
    Rule r = new Rule(root, false, false, eTypePositionalFieldTitle);
    r.m_eExtraFieldArea = exArea;
    r.m_extraFieldPos = exPos;
    r.setNoData(true);

    return r;
  }

  public static Rule createEmptyAreaRule(AbstractFieldContainer root,
      short exArea) {
    Rule r = new Rule(root, false, false, eTypeEmptyArea);
    r.m_eExtraFieldArea = exArea;
    r.setNoData(true);

    return r;
  }

  public static Rule createTopLeftRule(AbstractFieldContainer fieldContainer,
      boolean partial) {
    Rule rule = new Rule(fieldContainer, partial, false, eTypeTopLeft);
    rule.setNoData(true);

    return rule;
  }

  /**
   * Rule for the whole pivot range.
   */
  public static Rule createPivotRangeRule(AbstractFieldContainer root) {
    // Applies to every line item unless data is turned off; see appliesToLineItems.
    return new Rule(root, false, eTypePivotRange);
  }

  /**
   * @return true if the extra field is deleted or any filter is unused.
   */
  boolean isUnused() {
    // A deleted extra field settles the answer without scanning the filters.
    boolean unused = m_extraField != null && m_extraField.isDeleted();
    // Scans from the last filter and stops at the first unused one.
    for (int f = m_nFilters; !unused && f-- > 0;)
      unused = m_filters[f].isUnused();
    return unused;
  }

  public Mutable sharedNewInstance(CopyInfo info) {
    return new Rule((AbstractFieldContainer) m_fieldContainer.getDstCopy(info),
        m_bPartial, m_bBreakOnElement, m_bCacheBased, m_eType);
  }

  /**
   * Copies the mutable state of c. Filters are cloned, except on an undo rollback, where the
   * instances saved in m_undoFilters are reused and overwritten with the copied state.
   */
  public void sharedCopy(Const c, CopyInfo info) {
    Rule rule = (Rule) c;
    m_partialArea.copy(rule.m_partialArea);
    m_extraFieldPos = rule.m_extraFieldPos;
    m_eExtraFieldArea = rule.m_eExtraFieldArea;
    m_bNoHeader = rule.m_bNoHeader;
    m_bNoData = rule.m_bNoData;
    m_bNoPageArea = rule.m_bNoPageArea;
    m_bRowGrandTotal = rule.m_bRowGrandTotal;
    m_bColumnGrandTotal = rule.m_bColumnGrandTotal;
    m_bCacheBased = rule.m_bCacheBased;
    m_bIndentedHeading = rule.m_bIndentedHeading;
    m_nFilters = rule.m_nFilters;
    // Same capacity as the source, so later setFilter calls grow at the same points.
    m_filters = new Filter[rule.m_filters.length];
    for (int f = 0; f < m_nFilters; f++) {
      if (info.isUndoRollback()) {
        // Restore the saved filter objects, then copy their state back.
        m_filters[f] = rule.m_undoFilters[f];
        m_filters[f].copy(rule.m_filters[f], info);
      } else {
        m_filters[f] = (Filter) rule.m_filters[f].clone(info);
        // Records the source's filter instances in this copy; a later rollback copying from this
        // rule puts them back.
        if (info.isUndoSave()) {
          m_undoFilters = new Filter[m_nFilters];
          System.arraycopy(rule.m_filters, 0, m_undoFilters, 0, m_nFilters);
        }
      }
    }
    m_data = rule.m_data == null ? null : (Data) rule.m_data.clone(info);
    super.sharedCopy(c, info);
    m_extraField = rule.m_extraField == null ? null
        : (AbstractField) rule.m_extraField.getDstCopy(info);
  }

  /**
   * @return true if supercedes rule
   */
  public boolean supersedes(Rule rule) {
    // Never supersedes, so RulesEngine.add never deletes an existing rule because of it.
    return false;
  }

  /**
   * 
   * @return true if rule applies to line items.
   */
  boolean appliesToLineItems(PivotRangeImpl group, int row, int col) {
    // Label-only rules never apply to line items.
    if (isNoData())
      return false;
    // Data rules need every filter to apply, pivot-range rules apply everywhere, and all other
    // types never apply.
    switch (getType()) {
    case eTypeDataItems:
    case eTypeDataArea:
      for (int f = 0; f < getFilterCount(); ++f)
        if (!getFilter(f).appliesToLineItems(group, row, col))
          return false;
      // Cache-based rules must also match the line's data field; a rule with no extra field
      // matches any data field.
      if (isCacheBased()) {
        if (m_extraField == null)
          return true;

        RCArea area;
        // Prefers the row area; a row of -1 or a row area without a data field falls back to the
        // column area.
        int pos = row;
        if (pos == -1 || !(area = group.getRowArea()).hasDataField()) {
          pos = col;
          if (pos == -1 || !(area = group.getColumnArea()).hasDataField()) {
            // Neither axis has a data field: with exactly one summary that summary decides,
            // otherwise the rule applies.
            if (group.getDataArea().getSummaryCount() == 1) {
              return m_extraField == group.getDataArea().getSummary(0)
                  .getBase().getCacheField();
            } else
              return true;
          }
        }
        // The summary at the area's data-field offset in this line item gives the cache field to
        // compare.
        LineItem item = area.getLineItem(pos);
        return m_extraField == ((Summary) item
            .getElement(area.getDataFieldOffset())).getBase().getCacheField();
      } else
        return true;
    case eTypePivotRange:
      return true;
    default:
      return false;
    }
  }

  /**
   * Blank column header and field title rules apply to neither data nor headers.
   */
  boolean canApplyToDataOrHeader() {
    return m_eType != eTypeBlankColumnHeader && m_eType != eTypeFieldTitle;
  }

  /**
   * Returns the abstract field associated with this rule.
   * 
   * @exception SelectionException
   *              Rule's selection is ambiguous or missing.
   */
  public AbstractField getField() throws SelectionException {
    AbstractField field = null;
    switch (m_eType) {
    // Field title rules start from the extra field, and the filters must then agree with it.
    case 5/* eTypeFieldTitle */:
      field = m_extraField;
      break;
    }
    for (int f = 0; f < getFilterCount(); f++) {
      Filter filter = getFilter(f);
      // Item filters whose header is not selected are skipped.
      if (filter.isItemFilter() && !((ItemFilter) filter).isHeaderSelected())
        continue; // Rest are data headers.
      // Every counted filter must name the same field, or this throws; with no extra field and no
      // counted filters the result is null.
      if (field == null)
        field = filter.getAbstractField();
      else if (field != filter.getAbstractField())
        throw new SelectionException(SelectionException.eNoMultipleFields);
    }
    return field;
  }

  public AbstractFieldContainer getFieldContainer() {
    return m_fieldContainer;
  }

  public AbstractField getExtraField() {
    return m_extraField;
  }

  public int getExtraFieldIndex() {
    return m_extraFieldIndex;
  }

  public short getExtraFieldArea() {
    return m_eExtraFieldArea;
  }

  public int getExtraFieldPos() {
    return m_extraFieldPos;
  }

  public short getType() {
    return m_eType;
  }

  boolean isDataRule() {
    return m_eType == eTypeDataItems || m_eType == eTypeDataArea;
  }

  /**
   * Determines whether the calculation is cache-based or concatenation-based.
   * 
   * @return Boolean flag with a TRUE value if this rule represents a cache
   *         based field and FALSE if it represents a concatenated field.
   */
  public boolean isCacheBased() {
    return m_bCacheBased;
  }

  /**
   * Determines whether the rule applies to the very last columns in the
   * pivotrange.
   * 
   * @return Boolean flag with a TRUE value if this rule applies to the last
   *         columns in the pivot range.
   */
  public boolean isColumnGrandTotal() {
    return m_bColumnGrandTotal;
  }

  /**
   * Indicates whether the rule uses an indented line as the heading.
   * 
   * @return Boolean flag with a TRUE value if the first line of this rule uses
   *         a line with an indented first cell.
   */
  public boolean isIndentedHeading() {
    return m_bIndentedHeading;
  }

  /**
   * 
   * @return flag if calc found under a label, etc. if false, on separate line.
   */
  public boolean isNoHeader() {
    return m_bNoHeader;
  }

  public boolean isNoData() {
    return m_bNoData;
  }

  public boolean isNoPageArea() {
    return m_bNoPageArea;
  }

  public boolean isRowGrandTotal() {
    return m_bRowGrandTotal;
  }

  public void setColumnGrandTotal(boolean gTotal) {
    m_bColumnGrandTotal = gTotal;
  }

  public void setExtraField(AbstractField field) {
    m_extraField = field;
  }

  public void setExtraFieldIndex(int index) {
    m_extraFieldIndex = index;
  }

  public void setIndentedHeading(boolean indentedHeading) {
    m_bIndentedHeading = indentedHeading;
  }

  /**
   * Not a label (self-labelled)
   */
  public void setNoHeader(boolean bNoHeader) {
    m_bNoHeader = bNoHeader;
  }

  /**
   * Only label
   */
  public void setNoData(boolean bNoData) {
    m_bNoData = bNoData;
  }

  public void setNoPageArea(boolean noPageArea) {
    m_bNoPageArea = noPageArea;
  }

  public void setRowGrandTotal(boolean gTotal) {
    m_bRowGrandTotal = gTotal;
  }

  /**
   * A rule with no filters toggles only while the column grand total is on.
   */
  void toggleRowGrandTotal() {
    if (getFilterCount() == 0 && !m_bColumnGrandTotal)
      return;
    m_bRowGrandTotal = !m_bRowGrandTotal;
  }

  /**
   * A rule with no filters toggles only while the row grand total is on.
   */
  void toggleColumnGrandTotal() {
    if (getFilterCount() == 0 && !m_bRowGrandTotal)
      return;
    m_bColumnGrandTotal = !m_bColumnGrandTotal;
  }

  Filter findFilter(AbstractField field) {
    // Returns the last filter on field, or null when none matches.
    for (int i = getFilterCount(); i-- > 0;) {
      Filter filter = getFilter(i);
      if (filter.getAbstractField() == field)
        return filter;
    }
    return null;
  }

  public boolean isPositional() {
    // Positional field titles are positional by type; other rules only through a positional
    // filter.
    if (m_eType == eTypePositionalFieldTitle)
      return true;
    for (int i = getFilterCount(); i-- > 0;)
      if (getFilter(i).isPositional())
        return true;
    return false;
  }

  boolean isBreakOnElement() {
    return m_bBreakOnElement;
  }

  /**
   * 
   * @return false if for whole report, else true for some subset
   */
  public boolean isPartial() {
    return m_bPartial;
  }

  public void transposePartialArea() {
    m_partialArea.transpose();
  }

  public int getPartialRow1() {
    return m_partialArea.getRow1();
  }

  public int getPartialRow2() {
    return m_partialArea.getRow2();
  }

  public int getPartialCol1() {
    return m_partialArea.getCol1();
  }

  public int getPartialCol2() {
    return m_partialArea.getCol2();
  }

  public void setPartialRow1(int row) {
    m_partialArea.setRow1(row);
  }

  public void setPartialRow2(int row) {
    m_partialArea.setRow2(row);
  }

  public void setPartialCol1(int col) {
    m_partialArea.setCol1(col);
  }

  public void setPartialCol2(int col) {
    m_partialArea.setCol2(col);
  }

  public Filter getFilter(int index) {
    return m_filters[index];
  }

  /**
   * Returns the filter count.
   * 
   * @return Filter count.
   */
  public int getFilterCount() {
    return m_nFilters;
  }

  /**
   * Assigns a filter to a rule.
   * 
   * @param index
   *          The filter number.
   */
  public void setFilter(int index, Filter filter) {
    // An index equal to the count appends and raises the count by one; the array doubles once the
    // count exceeds it. Example: with 2 slots full, setFilter(2, f) makes the count 3 and grows
    // the array to 4.
    if (index >= m_nFilters && ++m_nFilters > m_filters.length)
      growFilters();
    m_filters[index] = filter;
  }

  public void addFilter(Filter filter) {
    setFilter(m_nFilters, filter);
  }

  public void removeFilter(int index) {
    // Shifts later filters left by one and nulls the freed last slot; index must be below the
    // count.
    System.arraycopy(m_filters, index + 1, m_filters, index, m_nFilters
        - index - 1);
    m_filters[--m_nFilters] = null;
  }

  public void clearFilters() {
    // Keeps the current capacity and only empties the slots.
    Arrays.fill(m_filters, null);
    m_nFilters = 0;
  }

  public void clearFiltersAndAdd(Filter filter) {
    clearFilters();
    addFilter(filter);
  }

  protected void growFilters() {
    // Doubles the capacity, as in 2, 4, 8, keeping the existing entries.
    Filter[] objects = new Filter[m_filters.length * 2];
    System.arraycopy(m_filters, 0, objects, 0, m_filters.length);
    m_filters = objects;
  }

  /**
   * @param data
   *          instance of class implementing interface Rule.Data
   */
  public void setData(Data data) {
    m_data = data;
  }

  /**
   * @return instance of class implementing interface Rule.Data
   */
  Rule.Data getData() {
    return m_data;
  }

  protected void finishRead() {
    // Only cache-based rules resolve the extra field and finish their filters; an index of 0 or
    // less means no extra field.
    if (isCacheBased()) {
      // The container must be a CacheImpl for a cache-based rule, or the cast fails.
      m_extraField = m_extraFieldIndex > 0
          ? ((CacheImpl) m_fieldContainer).getField(m_extraFieldIndex)
          : null;
      for (int f = m_nFilters; f-- > 0;)
        m_filters[f].finishRead();
    }
  }

  /**
   * Compares the container, type, partial area, extra field, flags and filters; the filters may be
   * in any order.
   */
  protected boolean matchesRule(Rule rule) {
    if (m_fieldContainer != rule.m_fieldContainer)
      return false;
    if (m_bPartial != rule.m_bPartial)
      return false;
    if (m_eType != rule.m_eType)
      return false;
    if (m_partialArea.compare(rule.m_partialArea, (com.f1j.util.CollateInfo) null) != 0)
      return false;
    if (m_extraField != rule.m_extraField)
      return false;
    if (m_bNoHeader != rule.m_bNoHeader)
      return false;
    if (m_bNoData != rule.m_bNoData)
      return false;
    if (m_bRowGrandTotal != rule.m_bRowGrandTotal)
      return false;
    if (m_bColumnGrandTotal != rule.m_bColumnGrandTotal)
      return false;
    if (m_bCacheBased != rule.m_bCacheBased)
      return false;
    if (m_bIndentedHeading != rule.m_bIndentedHeading)
      return false;
    if (m_nFilters != rule.m_nFilters)
      return false;
    int f;
    // Each filter must match some filter of the other rule, in any order.
    for (f = 0; f < m_nFilters; f++) {
      int i;
      for (i = 0; i < m_nFilters; i++)
        if (m_filters[f].matches(rule.m_filters[i]))
          break;
      if (i == m_nFilters)
        break;
    }
    return f == m_nFilters;
  }

  protected boolean anyMatch(AbstractField field, AbstractItem item) {
    // A rule without filters never matches.
    if (m_nFilters > 0) {
      for (int f = 0; f < m_nFilters; f++)
        if (m_filters[f].anyMatch(field, item))
          return true;
      return false;
    } else
      return false;
  }

  protected boolean meetsCriteria(RCArea area, LineItem.Record record,
      int position) {
    int f;
    // All filters must accept the record; a rule without filters always meets the criteria.
    for (f = 0; f < m_nFilters; f++)
      if (!m_filters[f].meetsCriteria(area, record, position))
        break;
    if (f != m_nFilters)
      return false;
    else
      return true;
  }

  /**
   * Sets the items used flag to TRUE for any items marked inList.
   */
  protected void setItemsUsed() {
    for (int f = 0; f < m_nFilters; f++)
      m_filters[f].setItemsUsed();
  }

  /**
   * Filter names joined by single spaces, followed by the extra field's name for cache-based
   * rules.
   */
  protected CharBuffer getNameText(PivotRangeImpl group) {
    CharBuffer name = new CharBuffer();
    for (int i = 0; i < m_nFilters; i++) {
      if (i > 0)
        name.append(' ');
      name.append(m_filters[i].getName(group));
    }

    if (m_extraField != null) {
      if (name.m_nLength > 0)
        name.append(' ');
      WeightTable table = group.getGroup().getWeightTable();
      AbstractField field = m_extraField;
      if (isCacheBased()) {
        final CharBuffer fname = group.getField(
            ((CacheField) field).getLegacyNewIndex()).getName();
        // Quotes the name when the weight table requires it or when its first character is not a
        // letter.
        boolean putQuotes = table.needsQuotes(fname)
            || !table.isLetter(table.getParseWeight(fname.charAt(0)));
        if (putQuotes)
          name.append('\'');
        name.concat3dPart(table, fname, putQuotes);
        if (putQuotes)
          name.append('\'');
      }
    }
    return name;
  }

  /**
   * @see Data
   */
  public interface Data extends com.f1j.util.Mutable {
  }

  /**
   * Inner class for array of rules
   */
  static class Array extends com.f1j.util.Array {
    private static Class ruleClass;

    /**
     * Constructor
     */
    public Array() {
      // The class is looked up once and cached in ruleClass.
      super(ruleClass == null ? (ruleClass = classForName("com.f1j.ss.pivot.Rule"))
          : ruleClass);
    }

    public Mutable newInstance(CopyInfo info) {
      return new Array();
    }

    /**
     * Keeps a typed view of the backing array so that get needs no cast.
     */
    protected void setObjects(Object[] objects) {
      super.setObjects(objects);
      m_rules = (Rule[]) objects;
    }

    protected Rule get(int index) {
      return m_rules[index];
    }

    private Rule[] m_rules;
  }

  /**
   * Turns a missing class into an Error so that callers need not handle a checked exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
