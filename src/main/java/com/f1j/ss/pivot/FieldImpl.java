/*
 * Holds one pivot-table field's list of items, built from its cache field, and keeps that list in
 * step with the cache. updateItems, or updateTextGroupItems for text groups, drops stale items,
 * adds items for derived cache items not yet present, sorts only a list that started empty, and
 * then appends subtotal items through subtotalFactory. The list keeps data items first and its
 * m_subtotalCount subtotal items last, and several counting and insertion methods depend on that
 * layout. Page selection, hit marking, calculated items, grouping and field settings all read or
 * change this same list. Auto-sort and auto-show run through the inner AutoSort and AutoShow
 * classes, which reorder the list by summary values, pick the shown items and then restore the
 * earlier order; while an AutoShow exists, the "shown" accessors read its filtered list instead of
 * the full one.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcFormula;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PropertyVetoException;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.ListenerMediator;
import com.f1j.util.ListenerMediatorConst;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.StringComparator;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

public class FieldImpl extends PivotField implements CacheField.Listener {
    /**
     * Sentinel page-item index: setPageItem(int) turns it into no page item (m_pageItem null),
     * getPageItemIndex returns it when none is selected, and setPage(String) uses it for the page
     * area's all-items text.
     */
    public static final int kWantAllPageItems = 32765;

    /**
     * Length of m_enabledSubtotals; the arrays and loops below use the literal 11, so the two must
     * change together.
     */
    protected static final int kNumCustomSubtotalTypes = 11;

    /**
     * Indexes into m_enabledSubtotals; subtotalFactory creates the enabled ones in this index
     * order and onAddCalcItemEvent tests several of them by number.
     */
    protected static final int kSubtotalSum = 0, kSubtotalCounta = 1, kSubtotalAverage = 2, kSubtotalMax = 3,
            kSubtotalMin = 4, kSubtotalProduct = 5, kSubtotalCount = 6, kSubtotalStdev = 7, kSubtotalStdevp = 8,
            kSubtotalVar = 9, kSubtotalVarp = 10;

    /**
     * Scratch buffers reused by setPage, addCalculatedItem, deleteCalculatedItem(String) and
     * setFormula; each call overwrites what the previous one left, so nothing may rely on their
     * contents after a call returns.
     */
    private final CharBuffer m_tempCB1;
    private final CharBuffer m_tempCB2;
    /**
     * Both are reused on every formatWithSpaces call rather than allocated per call.
     */
    private final Value m_value;
    private final FormatBuffer m_formatBuffer;

    /**
     * Created on first use by getAutoSort and then kept; AutoShow sorts through this same
     * instance.
     */
    private AutoSort m_autoSort;
    /**
     * When non-null, getNumShownItems, getShownItem, getFirstShownItem and getIndirectShownItem
     * read its filtered list instead of m_items; doSimpleAutoShow sets it and resetSimpleAutoShow
     * clears it.
     */
    private AutoShow m_simpleAutoShow;
    /**
     * True only while a sort runs: AutoShow sets the first around its sort and AutoSort.sort sets
     * the second around the item sort, and both are cleared in finally blocks.
     */
    private boolean m_doingAutoShowSort;
    private boolean m_doingAutoSort;

    /**
     * Book format index held until finishRead turns it into m_valueFormat.
     */
    private int m_valueFormatIndex;

    /**
     * Data items first, then m_subtotalCount subtotal items at the tail.
     */
    private final ItemImpl.Array m_items;
    private FieldSettings.ESubtotalType m_subtotalType;
    /**
     * Indexed by the kSubtotal constants; subtotalFactory turns them into items only when
     * m_subtotalType is eCustom.
     */
    private boolean[] m_enabledSubtotals;
    /**
     * Number of subtotal items at the end of m_items; createItem(CacheItem) and getItemCount
     * subtract it to stay in front of, or leave out, those items.
     */
    private int m_subtotalCount;
    private boolean m_showAllItems;

    /**
     * Start false unless the first constructor finds a cache field without area restrictions;
     * after that only the setters and sharedCopy change them.
     */
    private boolean m_canDragToRow;
    private boolean m_canDragToColumn;
    private boolean m_canDragToPage;
    private boolean m_canDragToHide;

    private boolean m_wantAutoSort;
    private boolean m_wantAutoSortAscending;
    private boolean m_wantAutoShow;
    private boolean m_wantAutoShowTopN;
    private boolean m_isCalcField;
    private boolean m_wantPageBreaks;
    private boolean m_isIndented;
    private boolean m_wantBlankLine;
    private boolean m_wantsTopSubtotals;
    /**
     * Number of items AutoShow keeps before counting ties; the first constructor sets 10, the
     * second leaves the Java default of 0.
     */
    private int m_autoShowCount;
    /**
     * Cached summary indexes, refreshed only when getAutoShowFieldIndex or getAutoSortFieldIndex
     * is called with refresh true; -1 means no summary.
     */
    private int m_autoShowFieldIndex;
    private int m_autoSortFieldIndex;
    private String m_subtotalAlias;
    private ValueFormat m_valueFormat;
    /**
     * Last clear counter seen from the cache field; a mismatch in updateItems empties the list so
     * it is rebuilt from scratch.
     */
    private int m_clearItemsCounter;
    /**
     * Mean "some item has hidden detail" and "some item is hidden"; their setters rescan the items
     * before letting either flag go false.
     */
    private boolean m_hasItemHidingDetail;
    private boolean m_hasHiddenItem;
    /**
     * While true every item is hit, and createItem marks each new item hit so this stays true for
     * the whole list.
     */
    private boolean m_isHitItems;
    /**
     * Pairs this field, as a CacheField.Listener, with its cache field; sharedCopy repoints it and
     * dispose releases it.
     */
    private final ListenerMediator m_cacheFieldMediator;
    /**
     * Hold the summaries used for auto-show and auto-sort; when a summary is removed, its listener
     * clears the source and the matching want flag, so the field stops asking for that feature.
     */
    private ListenerMediator m_autoShowFieldMediator;
    private ListenerMediator m_autoSortFieldMediator;
    private CacheField m_cacheField;
    /**
     * Selected page item, or null for all items; getPageItem falls back by index when this object
     * is no longer in m_items.
     */
    private ItemImpl m_pageItem;

    /**
     * Builds a field over a cache field with default layout: subtotal type, drag permissions,
     * auto-sort and auto-show defaults, and a value format taken from the field group when grouped
     * or from the book default otherwise.
     */
    FieldImpl(PivotRangeImpl pivotRange, CacheField cacheField) {
        super(pivotRange);
        this.m_tempCB1 = new CharBuffer();
        this.m_tempCB2 = new CharBuffer();
        this.m_isHitItems = false;
        this.m_autoShowFieldMediator =
                new ListenerMediator(new Summary.Listener() {
                    public void onSummaryRemoved(Summary summary) {
                        FieldImpl.this.setAutoShowField(null);
                        FieldImpl.this.m_wantAutoShow = false;
                    }
                });
        this.m_autoSortFieldMediator =
                new ListenerMediator(new Summary.Listener() {
                    public void onSummaryRemoved(Summary summary) {
                        FieldImpl.this.setAutoSortField(null);
                        FieldImpl.this.m_wantAutoSort = false;
                    }
                });
        this.m_cacheField = cacheField;
        this.m_cacheFieldMediator = new ListenerMediator(this, cacheField);
        this.m_subtotalCount = 0;
        // When the cache field's group has a base field, subtotals start as eNone; otherwise
        // eAutomatic, which subtotalFactory turns into one subtotal item.
        FieldGroup fieldGroup = cacheField.getFieldGroup();
        CacheField base = (fieldGroup == null) ? null : fieldGroup.getBase();
        if (base != null) {
            this.m_subtotalType = FieldSettings.ESubtotalType.eNone;
        } else {
            this.m_subtotalType = FieldSettings.ESubtotalType.eAutomatic;
        }
        this.m_enabledSubtotals = new boolean[11];
        this.m_items = new ItemImpl.Array();
        this.m_showAllItems = false;
        // Restricted cache fields leave the three area drag flags false; dragging to hide is
        // allowed either way.
        if (!cacheField.hasAreaRestrictions()) {
            this.m_canDragToRow = true;
            this.m_canDragToColumn = true;
            this.m_canDragToPage = true;
        }
        this.m_canDragToHide = true;
        this.m_wantAutoSort = false;
        this.m_wantAutoSortAscending = true;
        this.m_wantAutoShow = false;
        this.m_wantAutoShowTopN = true;
        this.m_autoShowCount = 10;
        this.m_isCalcField = this.m_cacheField.isCalculatedField();
        this.m_wantPageBreaks = false;
        this.m_isIndented = false;
        this.m_wantBlankLine = false;
        this.m_wantsTopSubtotals = false;
        if (isGrouped()) {
            this.m_valueFormat = this.m_cacheField.getFieldGroup().getValueFormat(getBook());
        } else {
            this.m_valueFormat = getBook().getDefaultValueFormat();
        }
        this.m_value = new Value();
        this.m_formatBuffer = new FormatBuffer();
    }

    /**
     * Builds a named field with room for itemCount items and no subtotals; every other setting
     * keeps its Java default (false, 0 or null), so m_valueFormat stays null and m_autoShowCount
     * stays 0 until setters or finishRead fill them in.
     */
    FieldImpl(PivotRangeImpl pivotRange, CacheField cacheField, int itemCount, CharBuffer name) {
        super(pivotRange, name);
        this.m_tempCB1 = new CharBuffer();
        this.m_tempCB2 = new CharBuffer();
        this.m_isHitItems = false;
        this.m_autoShowFieldMediator =
                new ListenerMediator(new Summary.Listener() {
                    public void onSummaryRemoved(Summary summary) {
                        FieldImpl.this.setAutoShowField(null);
                        FieldImpl.this.m_wantAutoShow = false;
                    }
                });
        this.m_autoSortFieldMediator =
                new ListenerMediator(new Summary.Listener() {
                    public void onSummaryRemoved(Summary summary) {
                        FieldImpl.this.setAutoSortField(null);
                        FieldImpl.this.m_wantAutoSort = false;
                    }
                });
        this.m_cacheField = cacheField;
        this.m_cacheFieldMediator = new ListenerMediator(this, cacheField);
        this.m_subtotalCount = 0;
        this.m_subtotalType = FieldSettings.ESubtotalType.eNone;
        this.m_enabledSubtotals = new boolean[11];
        this.m_items = new ItemImpl.Array();
        this.m_value = new Value();
        this.m_formatBuffer = new FormatBuffer();
        this.m_items.preAllocate(itemCount);
    }

    /**
     * Appends an item of the given type at the very end, after any subtotal items; a negative
     * derivedIndex, as subtotalFactory passes, leaves it without a cache item.
     */
    protected ItemImpl createItem(int itemType, int derivedIndex, CharBuffer name) {
        CacheItem cacheItem = null;
        if (derivedIndex >= 0) {
            cacheItem = this.m_cacheField.getDerivedItem(derivedIndex);
        }
        ItemImpl itemImpl = new ItemImpl(this, itemType, cacheItem, name);
        // New items inherit the all-hit state so isHitAllItems stays true for the whole list.
        if (this.m_isHitItems) {
            itemImpl.setHit();
        }
        this.m_items.add(itemImpl);
        return itemImpl;
    }

    /**
     * Inserts an item for cacheItem at index, shifting every later item, subtotals included, up
     * one place.
     */
    protected ItemImpl createItem(CacheItem cacheItem, int index) {
        ItemImpl itemImpl = new ItemImpl(this, cacheItem);
        if (this.m_isHitItems) {
            itemImpl.setHit();
        }
        this.m_items.insert(itemImpl, index);
        return itemImpl;
    }

    /**
     * Inserts before the subtotal tail: with 5 items of which 2 are subtotals, the new item goes
     * to index 3 and the subtotals stay last.
     */
    protected ItemImpl createItem(CacheItem cacheItem) {
        return createItem(cacheItem, this.m_items.getSize() - this.m_subtotalCount);
    }

    /**
     * Appends the subtotal items for the current type. Callers first remove old subtotals, which
     * sets m_subtotalCount to 0; for eNone nothing is added and the count is left unchanged.
     */
    protected void subtotalFactory() {
        if (this.m_subtotalType == FieldSettings.ESubtotalType.eCustom) {
            this.m_subtotalCount = 0;
            // One item per enabled type in kSubtotal order; with sum and count enabled the tail
            // gets two items and m_subtotalCount becomes 2.
            for (int i = 0; i < 11; i++) {
                if (this.m_enabledSubtotals[i]) {
                    createItem(ItemImpl.convertFieldSubToItemSub(i), -1, null);
                    this.m_subtotalCount++;
                }
            }
            return;
        }
        if (this.m_subtotalType == FieldSettings.ESubtotalType.eAutomatic) {
            // Automatic mode makes exactly one subtotal item.
            this.m_subtotalCount = 1;
            createItem(1, -1, null);
        }
    }

    /**
     * Creates the destination instance through the first constructor, bound to the destination
     * copies of the pivot range and the cache field.
     */
    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new FieldImpl((PivotRangeImpl) getPivotRange().getDstCopy(copyInfo),
                (CacheField) this.m_cacheField.getDstCopy(copyInfo));
    }

    /**
     * Copies every setting and the item list from source; the cache field, items, value format,
     * mediators and page item are all mapped through copyInfo rather than shared with the source.
     */
    public void sharedCopy(Const source, CopyInfo copyInfo) {
        FieldImpl fieldImpl = (FieldImpl) source;
        // a field copied back into (undo) takes the copy's cache field too
        this.m_cacheField = (CacheField) fieldImpl.m_cacheField.getDstCopy(copyInfo);
        // The mediator has to follow the newly assigned cache field, or this field would stay
        // paired with the old one.
        this.m_cacheFieldMediator.setSource(this.m_cacheField);
        this.m_items.copy(fieldImpl.m_items, copyInfo);
        this.m_subtotalType = fieldImpl.m_subtotalType;
        System.arraycopy(fieldImpl.m_enabledSubtotals, 0, this.m_enabledSubtotals, 0, 11);
        this.m_subtotalCount = fieldImpl.m_subtotalCount;
        this.m_showAllItems = fieldImpl.m_showAllItems;
        this.m_canDragToRow = fieldImpl.m_canDragToRow;
        this.m_canDragToColumn = fieldImpl.m_canDragToColumn;
        this.m_canDragToPage = fieldImpl.m_canDragToPage;
        this.m_canDragToHide = fieldImpl.m_canDragToHide;
        this.m_wantAutoSort = fieldImpl.m_wantAutoSort;
        this.m_wantAutoSortAscending = fieldImpl.m_wantAutoSortAscending;
        this.m_wantAutoShow = fieldImpl.m_wantAutoShow;
        this.m_wantAutoShowTopN = fieldImpl.m_wantAutoShowTopN;
        this.m_isCalcField = fieldImpl.m_isCalcField;
        this.m_wantPageBreaks = fieldImpl.m_wantPageBreaks;
        this.m_isIndented = fieldImpl.m_isIndented;
        this.m_wantBlankLine = fieldImpl.m_wantBlankLine;
        this.m_wantsTopSubtotals = fieldImpl.m_wantsTopSubtotals;
        this.m_autoShowCount = fieldImpl.m_autoShowCount;
        this.m_autoShowFieldIndex = fieldImpl.m_autoShowFieldIndex;
        this.m_autoSortFieldIndex = fieldImpl.m_autoSortFieldIndex;
        this.m_subtotalAlias = fieldImpl.m_subtotalAlias;
        this.m_valueFormat = (ValueFormat) fieldImpl.m_valueFormat.getDstCopy(copyInfo);
        this.m_clearItemsCounter = fieldImpl.m_clearItemsCounter;
        this.m_hasItemHidingDetail = fieldImpl.m_hasItemHidingDetail;
        this.m_hasHiddenItem = fieldImpl.m_hasHiddenItem;
        this.m_isHitItems = fieldImpl.m_isHitItems;
        this.m_autoShowFieldMediator.copy(fieldImpl.m_autoShowFieldMediator, copyInfo);
        this.m_autoSortFieldMediator.copy(fieldImpl.m_autoSortFieldMediator, copyInfo);
        super.sharedCopy(source, copyInfo);
        // Mapped after super.sharedCopy; stays null when the source shows all page items.
        this.m_pageItem = (fieldImpl.m_pageItem == null) ? null : (ItemImpl) fieldImpl.m_pageItem
                .getDstCopy(copyInfo);
    }

    /**
     * Releases the three mediators; nothing else is torn down here.
     */
    public void dispose() {
        this.m_cacheFieldMediator.dispose();
        this.m_autoShowFieldMediator.dispose();
        this.m_autoSortFieldMediator.dispose();
    }

    /**
     * Marks every item and the null item hit once; repeat calls do nothing while m_isHitItems is
     * set.
     */
    void setHitItems() {
        if (!this.m_isHitItems) {
            int i = getNumItems();
            while (i-- > 0) {
                getItem(i).setHit();
            }
            getNullItem().setHit();
            this.m_isHitItems = true;
        }
    }

    /**
     * Clears hits on every item and on the null item and drops the all-hit flag.
     */
    void clearHitItems() {
        this.m_isHitItems = false;
        int i = getNumItems();
        while (i-- > 0) {
            getItem(i).clearHit();
        }
        getNullItem().clearHit();
    }

    boolean isHitAllItems() {
        return this.m_isHitItems;
    }

    /**
     * Marks items hit according to hitFlags and returns true when it marked at least one; with 15
     * the result is true even for a field with no items.
     */
    public boolean setHitItems(int hitFlags) {
        boolean hit = false;
        int i = getNumItems();
        // 15 sets all four bits the last branch tests, and hits every item plus the null item.
        if (hitFlags == 15) {
            setHitItems();
            hit = true;
        } else if (hitFlags == 0) {
            clearHitItems();
            if (i == 1) {
                getItem(0).setHit();
                hit = true;
            }
        } else if (hitFlags == 8) {
            clearHitItems();
            while (i-- > 0) {
                ItemImpl itemImpl = getItem(i);
                if (itemImpl.isVisible()) {
                    itemImpl.setHit();
                    hit = true;
                    break;
                }
            }
        } else {
            // Any other value: the first visible item is hit when 0x1 is set, later visible items
            // follow the alternation below, and the last one needs both its own bit and 0x8. For
            // 0x3 with visible A, B, C: A is hit by 0x1, B by 0x2, and C would need 0x4 and 0x8,
            // so only A and B are hit.
            clearHitItems();
            ItemImpl previous = null;
            int index = 0;
            boolean alternate = false;
            boolean hitPrevious = ((hitFlags & 0x1) != 0) ? true : false;
            // Skips leading hidden items so previous ends on the first visible one.
            while (index < i && !(previous = getItem(index)).isVisible())
                index++;
            // visible items after the first alternate between the 0x2 and 0x4 flags
            while (++index < i) {
                ItemImpl current = getItem(index);
                if (current.isVisible()) {
                    if (hitPrevious) {
                        previous.setHit();
                        hit = true;
                    }
                    previous = current;
                    if (alternate) {
                        hitPrevious = ((hitFlags & 0x4) != 0) ? true : false;
                    } else {
                        hitPrevious = ((hitFlags & 0x2) != 0) ? true : false;
                    }
                    alternate = !alternate;
                }
            }
            // previous is null when the field has no items, so it is checked before the setHit
            // call here.
            if (hitPrevious && previous != null && (hitFlags & 0x8) != 0) {
                previous.setHit();
                hit = true;
            }
        }
        return hit;
    }

    /**
     * True while the cache field has fewer than 32500 items, close to the limit updateItems
     * enforces on derived items.
     */
    protected boolean checkItemCount() {
        return (this.m_cacheField.getNumItems() < 32500);
    }

    protected final FieldSettings.ESubtotalType getSubtotalType() {
        return this.m_subtotalType;
    }

    protected final void setSubtotalType(FieldSettings.ESubtotalType subtotalType) {
        this.m_subtotalType = subtotalType;
    }

    protected final int getSubtotalCount() {
        return this.m_subtotalCount;
    }

    protected final void setSubtotalCount(int subtotalCount) {
        this.m_subtotalCount = subtotalCount;
    }

    /**
     * subtotal is a kSubtotal index from 0 to 10; other values throw
     * ArrayIndexOutOfBoundsException.
     */
    protected final boolean isSubtotalEnabled(int subtotal) {
        return this.m_enabledSubtotals[subtotal];
    }

    /**
     * Enabling a custom subtotal fails while the pivot cache has item formulas; disabling is
     * always accepted.
     */
    protected final void setSubtotalEnabled(int subtotal, boolean enabled) throws InvalidArgumentException {
        if (enabled && getPivotRange().getCache().getItemFormulaCount() > 0)
            throw new InvalidArgumentException(InvalidArgumentException.eNoCustomTotalsAndCalcItems);
        this.m_enabledSubtotals[subtotal] = enabled;
    }

    /**
     * True when any custom subtotal flag is on, whatever m_subtotalType is.
     */
    protected final boolean hasCustomSubtotal() {
        for (int i = 0; i < 11; i++) {
            if (this.m_enabledSubtotals[i])
                return true;
        }
        return false;
    }

    protected void setAutoShowField(Summary summary) {
        this.m_autoShowFieldMediator.setSource(summary);
    }

    protected void setAutoSortField(Summary summary) {
        this.m_autoSortFieldMediator.setSource(summary);
    }

    protected boolean hasAutoShowField() {
        return this.m_autoShowFieldMediator.hasSource();
    }

    protected boolean hasAutoSortField() {
        return this.m_autoSortFieldMediator.hasSource();
    }

    protected Summary getAutoShowField() {
        return (Summary) this.m_autoShowFieldMediator.getSource();
    }

    protected Summary getAutoSortField() {
        return (Summary) this.m_autoSortFieldMediator.getSource();
    }

    protected final int getAutoShowCount() {
        return this.m_autoShowCount;
    }

    protected final void setAutoShowCount(int autoShowCount) {
        this.m_autoShowCount = autoShowCount;
    }

    /**
     * Returns the cached index unless refresh is true, in which case it looks the summary up in
     * the data area, or stores -1 when none is set.
     */
    protected final int getAutoShowFieldIndex(boolean refresh) {
        if (refresh)
            if (!hasAutoShowField()) {
                this.m_autoShowFieldIndex = -1;
            } else {
                this.m_autoShowFieldIndex = getPivotRange().getDataArea().getSummaryIndex(getAutoShowField());
            }
        return this.m_autoShowFieldIndex;
    }

    /**
     * Same caching rule as getAutoShowFieldIndex, for the auto-sort summary.
     */
    protected final int getAutoSortFieldIndex(boolean refresh) {
        if (refresh)
            if (!hasAutoSortField()) {
                this.m_autoSortFieldIndex = -1;
            } else {
                this.m_autoSortFieldIndex = getPivotRange().getDataArea().getSummaryIndex(getAutoSortField());
            }
        return this.m_autoSortFieldIndex;
    }

    protected final void setAutoShowFieldIndex(int autoShowFieldIndex) {
        this.m_autoShowFieldIndex = autoShowFieldIndex;
    }

    protected final void setAutoSortFieldIndex(int autoSortFieldIndex) {
        this.m_autoSortFieldIndex = autoSortFieldIndex;
    }

    protected final void setSubtotalAlias(String subtotalAlias) {
        this.m_subtotalAlias = subtotalAlias;
    }

    protected final String getSubtotalAlias() {
        return this.m_subtotalAlias;
    }

    protected final boolean wantAutoSort() {
        return this.m_wantAutoSort;
    }

    protected final boolean wantAutoSortAscending() {
        return this.m_wantAutoSortAscending;
    }

    protected final boolean wantAutoShow() {
        return this.m_wantAutoShow;
    }

    protected final boolean wantAutoShowTopN() {
        return this.m_wantAutoShowTopN;
    }

    protected final boolean isCalcField() {
        return this.m_isCalcField;
    }

    protected final boolean wantPageBreaks() {
        return this.m_wantPageBreaks;
    }

    protected final boolean isDoingAutoShowSort() {
        return this.m_doingAutoShowSort;
    }

    protected final boolean isDoingAutoSort() {
        return this.m_doingAutoSort;
    }

    protected final void setShowAllItems(boolean showAllItems) {
        this.m_showAllItems = showAllItems;
    }

    protected final void setCanDragToRow(boolean canDragToRow) {
        this.m_canDragToRow = canDragToRow;
    }

    protected final void setCanDragToColumn(boolean canDragToColumn) {
        this.m_canDragToColumn = canDragToColumn;
    }

    protected final void setCanDragToPage(boolean canDragToPage) {
        this.m_canDragToPage = canDragToPage;
    }

    protected final void setCanDragToHide(boolean canDragToHide) {
        this.m_canDragToHide = canDragToHide;
    }

    protected final void setWantAutoSort(boolean wantAutoSort) {
        this.m_wantAutoSort = wantAutoSort;
    }

    protected final void setWantAutoSortAscending(boolean wantAutoSortAscending) {
        this.m_wantAutoSortAscending = wantAutoSortAscending;
    }

    protected final void setWantAutoShow(boolean wantAutoShow) {
        this.m_wantAutoShow = wantAutoShow;
    }

    protected final void setWantAutoShowTopN(boolean wantAutoShowTopN) {
        this.m_wantAutoShowTopN = wantAutoShowTopN;
    }

    protected final void setIsCalcField(boolean isCalcField) {
        this.m_isCalcField = isCalcField;
    }

    protected final void setWantPageBreaks(boolean wantPageBreaks) {
        this.m_wantPageBreaks = wantPageBreaks;
    }

    protected final void setDoingAutoShowSort(boolean doingAutoShowSort) {
        this.m_doingAutoShowSort = doingAutoShowSort;
    }

    protected final void setDoingAutoSort(boolean doingAutoSort) {
        this.m_doingAutoSort = doingAutoSort;
    }

    protected final boolean isIndented() {
        return this.m_isIndented;
    }

    protected final boolean wantBlankLine() {
        return this.m_wantBlankLine;
    }

    protected final boolean wantsTopSubtotals() {
        return this.m_wantsTopSubtotals;
    }

    /**
     * Needs both eCustom and at least one built subtotal item, so it reads false after
     * removeSubtotals until subtotalFactory runs again.
     */
    protected final boolean wantsCustomSubtotals() {
        return (this.m_subtotalCount > 0 && this.m_subtotalType == FieldSettings.ESubtotalType.eCustom);
    }

    protected final void setIsIndented(boolean isIndented) {
        this.m_isIndented = isIndented;
    }

    protected final void setWantBlankLine(boolean wantBlankLine) {
        this.m_wantBlankLine = wantBlankLine;
    }

    protected final void setWantsTopSubtotals(boolean wantsTopSubtotals) {
        this.m_wantsTopSubtotals = wantsTopSubtotals;
    }

    /**
     * Resolves the stored format index into m_valueFormat; setValueFormatIndex alone changes
     * nothing that formatting reads.
     */
    protected void finishRead() {
        setValueFormatFromIndex();
    }

    protected final void setValueFormatIndex(int valueFormatIndex) {
        this.m_valueFormatIndex = valueFormatIndex;
    }

    private final void setValueFormatFromIndex() {
        this.m_valueFormat = getBook().getValueFormat(this.m_valueFormatIndex);
    }

    /**
     * With useGroupFormat on a grouped field, the field group's format wins over the field's own
     * m_valueFormat.
     */
    protected final ValueFormat getValueFormat(boolean useGroupFormat) {
        if (useGroupFormat && isGrouped())
            return this.m_cacheField.getFieldGroup().getValueFormat(getBook());
        return this.m_valueFormat;
    }

    protected final ValueFormat getValueFormat() {
        return getValueFormat(false);
    }

    protected final void setValueFormat(ValueFormat valueFormat) {
        this.m_valueFormat = valueFormat;
    }

    /**
     * Formats number with the field's format. When pickDefaultFormat is set and the field uses the
     * book default, one of three book formats is picked instead: 19 below 1, 14 for whole numbers,
     * 22 otherwise. So 0.5 takes 19, 3.0 has IEEE remainder 0 and takes 14, 2.5 has remainder 0.5
     * and takes 22, and any negative number takes 19.
     */
    protected CharBuffer formatWithSpaces(double number, boolean pickDefaultFormat) {
        this.m_value.setValue(number);
        ValueFormat valueFormat = getValueFormat();
        if (pickDefaultFormat && valueFormat == getBook().getDefaultValueFormat())
            if (number < 1.0D) {
                valueFormat = getBook().getValueFormat(19);
            } else if (Math.IEEEremainder(number, 1.0D) == 0.0D) {
                valueFormat = getBook().getValueFormat(14);
            } else {
                valueFormat = getBook().getValueFormat(22);
            }
        valueFormat.format(getGroup(), this.m_value, this.m_formatBuffer);
        return this.m_formatBuffer.getBufferWithSpaces();
    }

    /**
     * Reads the stored list directly, ignoring auto-show; getFirstShownItem honours it.
     */
    protected ItemImpl getFirstItem() {
        return this.m_items.get(0);
    }

    protected ItemImpl getFirstShownItem() {
        return (this.m_simpleAutoShow == null) ? this.m_items.get(0) : this.m_simpleAutoShow.getItem(0);
    }

    /**
     * Starts at the last shown entry before the subtotal tail and steps back over hidden items.
     * With 6 shown entries and 1 subtotal it starts at index 4; if that item is hidden it tries 3,
     * and so on until an item is not hidden or getShownItem yields null.
     */
    protected ItemImpl getLastShownVisibleItem() {
        int i = getNumShownItems() - (getSubtotalCount() + 1);
        ItemImpl itemImpl = getShownItem(i);
        while (itemImpl != null && itemImpl.isHidden())
            itemImpl = getShownItem(--i);
        return itemImpl;
    }

    /**
     * True when the cache field holds any text or date values.
     */
    protected boolean wantsCountAsDefault() {
        CacheField cacheField = getCacheField();
        return !(!cacheField.hasString() && !cacheField.hasDate());
    }

    /**
     * Returns the selected page item; if that object is no longer in m_items, the item now at its
     * legacy new index stands in for it. Null means all items.
     */
    protected ItemImpl getPageItem() {
        ItemImpl itemImpl = null;
        if (this.m_pageItem != null)
            if (findItem(this.m_pageItem) < 0) {
                itemImpl = getItem(this.m_pageItem.getLegacyNewIndex());
            } else {
                itemImpl = this.m_pageItem;
            }
        return itemImpl;
    }

    /**
     * Rejects an item that is not in this field's list; null selects all items.
     */
    protected void setPageItem(ItemImpl pageItem) throws DataConflictException {
        if (pageItem != null && findItem(pageItem) == -1)
            throw new DataConflictException(DataConflictException.eNotAnItem);
        this.m_pageItem = pageItem;
    }

    /**
     * kWantAllPageItems clears the selection; any other index must name an existing item.
     */
    protected void setPageItem(int index) throws DataConflictException {
        if (index == kWantAllPageItems) {
            this.m_pageItem = null;
        } else {
            setPageItem(getItem(index));
        }
    }

    /**
     * Reports the selected item's legacy new index, not a fresh search of the list.
     */
    protected int getPageItemIndex() {
        return (this.m_pageItem == null) ? kWantAllPageItems : this.m_pageItem.getLegacyNewIndex();
    }

    protected ItemImpl getItem(int index) {
        return this.m_items.get(index);
    }

    protected ItemImpl getShownItem(int index) {
        return (this.m_simpleAutoShow == null) ? this.m_items.get(index) : this.m_simpleAutoShow.getItem(index);
    }

    protected int findItem(CharBuffer name) {
        return this.m_items.find(name);
    }

    /**
     * Removes, then reinserts, so toIndex is a position in the list after removal: moving index 1
     * to 3 in A, B, C, D, E gives A, C, D, B, E.
     */
    protected void moveItem(int toIndex, int fromIndex) {
        ItemImpl itemImpl = getItem(fromIndex);
        this.m_items.delete(fromIndex, 1);
        this.m_items.insert(itemImpl, toIndex);
    }

    /**
     * Returns the stored name without the cache-field fallback that getName applies, so it can be
     * null.
     */
    protected CharBuffer superGetName() {
        return super.getName();
    }

    protected boolean hasItemHidingDetail() {
        return this.m_hasItemHidingDetail;
    }

    /**
     * Setting true is taken as given; clearing only sticks when no item still has hidden detail,
     * found by a scan from the end.
     */
    protected void setHasItemHidingDetail(boolean hasItemHidingDetail) {
        if (this.m_hasItemHidingDetail && !hasItemHidingDetail) {
            int i = getNumItems();
            while (--i >= 0) {
                if (this.m_items.get(i).hasHiddenDetail()) {
                    hasItemHidingDetail = true;
                    break;
                }
            }
        }
        this.m_hasItemHidingDetail = hasItemHidingDetail;
    }

    protected boolean hasHiddenItem() {
        return this.m_hasHiddenItem;
    }

    /**
     * Same rule as setHasItemHidingDetail, for hidden items: clearing holds only when no item is
     * still hidden.
     */
    protected void setHasHiddenItem(boolean hasHiddenItem) {
        if (this.m_hasHiddenItem && !hasHiddenItem) {
            int i = getNumItems();
            while (--i >= 0) {
                if (this.m_items.get(i).isHidden()) {
                    hasHiddenItem = true;
                    break;
                }
            }
        }
        this.m_hasHiddenItem = hasHiddenItem;
    }

    protected AutoSort getAutoSort() {
        if (this.m_autoSort == null)
            this.m_autoSort = new AutoSort();
        return this.m_autoSort;
    }

    protected CacheField getCacheField() {
        return this.m_cacheField;
    }

    /**
     * Linear search: an item whose cache item is the same object wins; with matchKey, an item
     * whose key is equal and of the same class also matches, and two null keys count as equal. The
     * first match in list order is returned, or null when none matches.
     */
    private ItemImpl findCacheItem(CacheItem cacheItemToFind, boolean matchKey) {
        ItemImpl found = null;
        Object key = cacheItemToFind.getKey();
        int itemCount = getNumItems();
        for (int index = 0; index < itemCount; index++) {
            ItemImpl itemImpl = this.m_items.get(index);
            CacheItem cacheItem = itemImpl.getCacheItem();
            if (cacheItem == cacheItemToFind) {
                found = itemImpl;
                break;
            }
            if (matchKey) {
                Object otherKey = cacheItem.getKey();
                if (key == otherKey || (key != null && otherKey != null && key.getClass() == otherKey.getClass() && key
                        .equals(otherKey))) {
                    found = itemImpl;
                    break;
                }
            }
        }
        return found;
    }

    protected ItemImpl findCacheItem(CacheItem cacheItem) {
        return findCacheItem(cacheItem, false);
    }

    /**
     * Includes subtotal items; getItemCount leaves them out.
     */
    protected int getNumItems() {
        return this.m_items.getSize();
    }

    protected int getNumShownItems() {
        return (this.m_simpleAutoShow == null) ? this.m_items.getSize() : this.m_simpleAutoShow.getNumItems();
    }

    /**
     * Counts non-hidden items among the data items only, since getItemCount excludes subtotals and
     * may build the list first.
     */
    protected int getNumVisibleItems() throws DataConflictException {
        int visibleCount = 0;
        int j = getItemCount();
        while (--j >= 0) {
            if (!getItem(j).isHidden())
                visibleCount++;
        }
        return visibleCount;
    }

    /**
     * Removes every non-data item, scanning from the end so each removal cannot shift an item not
     * yet visited.
     */
    protected void removeSubtotals() {
        int i = getNumItems();
        while (--i >= 0) {
            ItemImpl itemImpl = this.m_items.get(i);
            if (!itemImpl.isData())
                this.m_items.remove(itemImpl);
        }
        this.m_subtotalCount = 0;
    }

    /**
     * For each item with a cache item, stores that item as the indirect item of the entry at the
     * cache item's legacy new index, so getIndirectItem(index) maps a cache index to the field
     * item holding that cache item.
     */
    protected void setIndirectCacheRefs() {
        int i = getNumItems();
        while (--i >= 0) {
            ItemImpl itemImpl = this.m_items.get(i);
            CacheItem cacheItem = itemImpl.getCacheItem();
            if (cacheItem != null)
                ((ItemImpl) this.m_items.getObject(cacheItem.getLegacyNewIndex())).setIndirectItem(itemImpl);
        }
    }

    protected ItemImpl getIndirectItem(int index) {
        return ((ItemImpl) this.m_items.getObject(index)).getIndirectItem();
    }

    protected ItemImpl getIndirectShownItem(int index) {
        return (this.m_simpleAutoShow == null) ? this.m_items.get(index).getIndirectItem() : this.m_simpleAutoShow.getIndirectItem(index);
    }

    protected void markItemsUnused() {
        this.m_items.setNewIndexToUnused();
    }

    protected void resetNameReferenceFlags() {
        for (int i = 0; i < this.m_items.getSize(); i++)
            getItem(i).setIsNameReferenceTarget(false);
    }

    protected void compactItems() {
        this.m_items.compact(0);
    }

    protected void updateItems() throws DataConflictException {
        updateItems(false, false);
    }

    /**
     * Rebuilds only when force is set, the field sits in an area, or it already has items and
     * calculated items; otherwise the list is emptied. A rebuild drops subtotals, discards stale
     * items, adds items for derived cache items not yet represented, sorts only a list that
     * started empty, and recreates the subtotal items.
     */
    protected void updateItems(boolean force, boolean unused) throws DataConflictException {
        // Items created during the rebuild start unhit, since createItem copies this flag.
        this.m_isHitItems = false;
        // A field whose format sits at book index 0 takes a copy of the cache field's own format,
        // registered in the book, when the cache field has one.
        if (getValueFormat().getLegacyNewIndex() == 0) {
            ValueFormat valueFormat = getCacheField().getValueFormat();
            if (valueFormat != null)
                setValueFormat(getBook().newValueFormat((ValueFormat) valueFormat.clone(getBook().getNullCopyInfo())));
        }
        if (force || getArea() != null || (getNumItems() != 0 && hasCalculatedItems())) {
            int derivedItemCount = getCacheField().getNumDerivedItems();
            // More than 32500 derived items aborts before the item list is touched.
            if (derivedItemCount > 32500)
                throw new DataConflictException(DataConflictException.eTooManyItems);
            CacheField cacheField = getCacheField();
            boolean labelFieldGroup = cacheField.isLabelFieldGroup();
            if (cacheField.getFieldGroup() instanceof TextFieldGroup) {
                updateTextGroupItems();
            } else {
                if (this.m_clearItemsCounter != getCacheField().getClearItemsCounter()) {
                    this.m_items.clear();
                    this.m_clearItemsCounter = getCacheField().getClearItemsCounter();
                }
                // Taken after a possible clear, so a cleared list counts as empty and gets sorted
                // below.
                boolean wasEmpty = (this.m_items.getSize() == 0) ? true : false;
                removeSubtotals();
                // present[k] records that derived item k already has an item: with 4 derived items
                // and items for 0 and 2, new items are created for 1 and 3.
                boolean[] present = new boolean[derivedItemCount];
                int itemCount = this.m_items.getSize();
                for (int index = 0; index < itemCount; index++) {
                    ItemImpl itemImpl = getItem(index);
                    CacheItem cacheItem = itemImpl.getCacheItem();
                    // An item is stale when its cache item is flagged unused or, in a label field
                    // group, still has an uninitialised index; stale slots are set to null in
                    // place so the loop's indexes stay valid.
                    boolean stale = (cacheItem.isUnusedIndexFlag() || (labelFieldGroup && cacheItem.isUninitializedIndexFlag())) ? true : false;
                    if (stale) {
                        this.m_items.setObject(index, null);
                    } else {
                        present[cacheItem.getLegacyNewIndex()] = true;
                        itemImpl.setIsMissing(cacheItem.isMissing());
                    }
                    itemImpl.setUsed();
                }
                for (int index = 0; index < derivedItemCount; index++) {
                    if (!present[index]) {
                        CacheItem cacheItem = cacheField.getDerivedItem(index);
                        // m_subtotalCount is 0 here after removeSubtotals, so each new item is
                        // appended.
                        ItemImpl itemImpl = createItem(cacheItem);
                        itemImpl.setIsMissing(cacheItem.isMissing());
                        itemImpl.setIsCalcItem(cacheItem.isCalculated());
                        itemImpl.setUsed();
                    }
                }
                // Sorting only a list built from scratch keeps any existing order on later
                // updates; label field groups are not sorted here.
                if (wasEmpty && !getCacheField().isLabelFieldGroup())
                    this.m_items.sort();
                compactItems();
                subtotalFactory();
            }
        } else {
            this.m_items.clear();
        }
    }

    /**
     * Rebuilds a text-grouped field from its base field: each base item in order gets an item at
     * the same index unless one with the same cache item or key exists, using the group field's
     * equivalent cache item when there is one. Then every derived item of the group field is made
     * sure of an item, and a new group item goes in at the position of its first member's item.
     */
    protected void updateTextGroupItems() throws DataConflictException {
        boolean wasEmpty = (this.m_items.getSize() == 0) ? true : false;
        removeSubtotals();
        CacheField cacheField = getCacheField();
        CacheField baseCacheField = cacheField.getFieldGroup().getBase();
        FieldImpl baseField = getPivotRange().findField(baseCacheField);
        int baseItemCount = baseField.getItemCount();
        for (int index = 0; index < baseItemCount; index++) {
            CacheItem cacheItem = baseField.getItem(index).getCacheItem();
            // On a first build every lookup is skipped, since nothing can match yet.
            ItemImpl existing = wasEmpty ? null : findCacheItem(cacheItem, true);
            if (existing == null) {
                CacheItem equivalent = wasEmpty ? null : cacheField.findEquivalentItem(cacheItem);
                createItem((equivalent == null) ? cacheItem : equivalent, index);
            }
        }
        markItemsUnused();
        int derivedItemCount = cacheField.getNumDerivedItems();
        for (int index = 0; index < derivedItemCount; index++) {
            CacheItem cacheItem = cacheField.getDerivedItem(index);
            ItemImpl itemImpl = findCacheItem(cacheItem);
            if (itemImpl == null) {
                if (cacheItem instanceof CacheGroupString) {
                    // The group takes the index of its first member's item, which puts it in front
                    // of that item.
                    itemImpl = createItem(cacheItem, findItem(findCacheItem(((CacheGroupString) cacheItem)
                            .getItem(0), true)));
                } else {
                    itemImpl = createItem(cacheItem);
                }
            } else {
                // Existing items get their missing flag refreshed and their cache item marked
                // used.
                itemImpl.setIsMissing(cacheItem.isMissing());
                cacheItem.setUsed();
            }
            itemImpl.setUsed();
        }
        compactItems();
        subtotalFactory();
    }

    /**
     * Returns the index of the first visible data item matching value, or -1. Text that parses as
     * a number is compared as that number, and a valid date number also matches date items by
     * date; aliased items are compared by their shown name through the group's string comparator.
     * For a grouped field, an item also matches when the field group maps value to that item's
     * cache item.
     */
    protected int findItem(Value value) {
        int notFound = -1;
        Group group = getPivotRange().getGroup();
        StringComparator stringComparator = Locale.getStringComparator(group);
        CharBuffer charBuffer = value.getCharBuffer(group);
        boolean convertedFromText = false;
        boolean isNumber = value.isNumber();
        boolean isError = value.isError();
        boolean isEmpty = value.isEmpty();
        boolean isLogical = value.isLogical();
        boolean hasDate = false;
        double number = value.m_nNumber;
        long dateLong = 0L;
        try {
            if (value.isText() &&
                    value.stringToNumber(group, charBuffer, null)) {
                isNumber = value.isNumber();
                isError = value.isError();
                isLogical = value.isLogical();
                number = value.m_nNumber;
                convertedFromText = true;
            }
            if (isNumber && DateTime.isValidDate(number)) {
                dateLong = CacheDateTime.getDateLongFromDouble(group, number);
                hasDate = true;
            }
            for (int index = 0; index < this.m_items.getSize(); index++) {
                ItemImpl itemImpl = this.m_items.get(index);
                // Hidden items and subtotal items are never matched.
                if (itemImpl.isData() && !itemImpl.isHidden()) {
                    if (itemImpl.hasAlias()) {
                        CharBuffer name = itemImpl.getName();
                        if (stringComparator.compare(name.m_chars, name.m_nLength, charBuffer.m_chars, charBuffer.m_nLength, true) == 0)
                            return index;
                    } else {
                        CacheItem cacheItem = itemImpl.getCacheItem();
                        if (cacheItem instanceof CacheString) {
                            CharBuffer itemText = cacheItem.getValueAsCharBuffer(group);
                            if (stringComparator
                                    .compare(itemText.m_chars, itemText.m_nLength, charBuffer.m_chars, charBuffer.m_nLength, true) == 0)
                                return index;
                        } else if (cacheItem instanceof CacheDateTime) {
                            if (hasDate &&
                                    dateLong == ((CacheDateTime) cacheItem).getValueAsDateLong())
                                return index;
                        } else if (cacheItem instanceof CacheDouble) {
                            if (isNumber && value.m_nNumber == cacheItem
                                    .getValueAsDouble())
                                return index;
                        } else if (cacheItem instanceof CacheError) {
                            if (isError && value.m_nNumber == ((Integer) cacheItem
                                    .getKey()).intValue())
                                return index;
                        } else if (cacheItem instanceof CacheBool) {
                            if (isLogical && value.m_nNumber != 0.0D == ((CacheBool) cacheItem)
                                    .getValueAsBoolean())
                                return index;
                        } else if (isEmpty) {
                            // An empty value matches the first item whose cache item is none of
                            // the types tested above.
                            return index;
                        }
                        if (isGrouped()) {
                            CacheItem derivedItem = getCacheField()
                                    .getFieldGroup().findDerivedItem(value, group);
                            if (derivedItem != null && derivedItem
                                    .equals(cacheItem))
                                return index;
                        }
                    }
                }
            }
            return notFound;
        } finally {
            // undo the temporary conversion of a text value to a number
            if (convertedFromText)
                value.setType((short) 2);
        }
    }

    protected void deleteItem(ItemImpl itemImpl) {
        this.m_items.delete(this.m_items.find(itemImpl), 1);
    }

    /**
     * Adds a calculated item to the cache field from formula text and returns this field's new
     * item. The formula is parsed with names limited to this field's items; if any field in the
     * range uses auto-show, or auto-sort with a summary, a formula naming an item by index is
     * refused. The name source is released on every path.
     */
    public ItemImpl putCalculatedItem(CharBuffer name, CharBuffer formulaText, BasicLocaleInfo localeInfo) throws DataConflictException, DuplicateNameException, F1Exception {
        PTNameSource nameSource = getPivotRange().getSetPTNameSource(null);
        try {
            int fieldIndex;
            int fieldCount = getPivotRange().getFieldCount();
            // fieldIndex stops at the first such field; reaching fieldCount means none exists.
            for (fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
                FieldImpl fieldImpl = getPivotRange().getField(fieldIndex);
                if (fieldImpl.wantAutoShow() || (fieldImpl
                        .wantAutoSort() && fieldImpl.getAutoSortField() != null))
                    break;
            }
            CalcEngine calcEngine = getBook().getCalcEngine();
            // A leading '=' is dropped before parsing.
            if (formulaText.charAt(0) == '=')
                formulaText = formulaText.substring(1);
            nameSource.setLimitItemsToCurrentField(true);
            nameSource.clearLimitFields();
            nameSource.addLimitField(this);
            CalcFormula calcFormula = calcEngine.parse(formulaText, getBook(), nameSource, null, localeInfo);
            if (fieldIndex < fieldCount)
                for (int nameIndex = 0; nameIndex < nameSource.getNameCount(); nameIndex++) {
                    PTName ptName = nameSource.getName(nameIndex);
                    if (!ptName.isNameError() && ptName.isItem() && ptName.isItemIndex())
                        throw new DataConflictException(DataConflictException.eItemFormulaWithIndexName);
                }
            this.m_cacheField.putCalculatedItem(name, calcFormula, nameSource, localeInfo);
            // the field takes the new item of its cache field before it is looked up
            updateItems(true, false);
            return getItem(findItem(name));
        } finally {
            getPivotRange().releaseNameSource(nameSource);
        }
    }

    /**
     * Looks the item up by name, removes it from the cache field, then from this field's list.
     */
    public void deleteCalculatedItem(CharBuffer name) throws F1Exception {
        ItemImpl itemImpl = getItem(findItem(name));
        PTNameSource nameSource = getPivotRange().getSetPTNameSource(null);
        try {
            this.m_cacheField.deleteCalcItem(itemImpl.getCacheItem(), nameSource);
            deleteItem(itemImpl);
        } finally {
            getPivotRange().releaseNameSource(nameSource);
        }
    }

    /**
     * Returns the next index after index whose item is visible or a name-reference target, not
     * missing and backed by a cache item; -1 when none follows. For items X, Y hidden, Z missing,
     * W, starting at 0 it returns 3.
     */
    protected int getNextEssentialDataMemberIndex(int index) {
        int i = index + 1;
        while (i < getNumItems()) {
            ItemImpl itemImpl = getItem(i);
            if ((!itemImpl.isHidden() || itemImpl.isNameReferenceTarget()) &&
                    !itemImpl.isMissing() &&
                    itemImpl.getCacheItem() != null)
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Counts only items that are visible, not missing and cache-backed, and returns the
     * visibleIndex-th of them: for A hidden, B, C missing, D, index 1 gives D. Past the last such
     * item the result is null.
     */
    protected ItemImpl getVisibleItemByIndex(int visibleIndex) {
        ItemImpl itemImpl = null;
        int i = 0;
        for (int index = 0; index < this.m_items.getSize(); index++) {
            itemImpl = this.m_items.get(index);
            if (!itemImpl.isHidden())
                if (!itemImpl.isMissing() &&
                        itemImpl.getCacheItem() != null)
                    if (visibleIndex == i++)
                        return itemImpl;
        }
        return null;
    }

    /**
     * Steps from start's legacy new index over items that are visible, not missing and
     * cache-backed: a negative offset moves back, a positive one forward, so offset 2 returns the
     * second such item after start. Offset 0 takes the forward branch and never reaches zero, so
     * it returns null.
     */
    protected ItemImpl getVisibleDataItemByRelativeIndex(ItemImpl start, int offset) {
        int i = start.getLegacyNewIndex();
        ItemImpl itemImpl = null;
        if (offset < 0) {
            while (--i >= 0) {
                itemImpl = this.m_items.get(i);
                if (!itemImpl.isHidden())
                    if (!itemImpl.isMissing() &&
                            itemImpl.getCacheItem() != null)
                        if (++offset == 0)
                            return itemImpl;
            }
        } else {
            while (++i < this.m_items.getSize()) {
                itemImpl = this.m_items.get(i);
                if (!itemImpl.isHidden())
                    if (!itemImpl.isMissing() &&
                            itemImpl.getCacheItem() != null)
                        if (--offset == 0)
                            return itemImpl;
            }
        }
        return null;
    }

    /**
     * Builds the filtered shown list only when auto-show is wanted; otherwise m_simpleAutoShow is
     * left as it was.
     */
    protected void doSimpleAutoShow() {
        if (wantAutoShow())
            this.m_simpleAutoShow = new AutoShow();
    }

    protected void resetSimpleAutoShow() {
        this.m_simpleAutoShow = null;
    }

    protected final boolean showAllItems() {
        return this.m_showAllItems;
    }

    protected final boolean canDragToRow() {
        return this.m_canDragToRow;
    }

    protected final boolean canDragToColumn() {
        return this.m_canDragToColumn;
    }

    protected final boolean canDragToPage() {
        return this.m_canDragToPage;
    }

    protected final boolean canDragToHide() {
        return this.m_canDragToHide;
    }

    protected boolean isCalculated() {
        return isCalcField();
    }

    protected boolean isGrouped() {
        return getCacheField().isGrouped();
    }

    /**
     * Numeric means only that the cache field holds no text, so a field of dates with no text
     * counts as numeric.
     */
    protected boolean isNumeric() {
        return !getCacheField().hasString();
    }

    /**
     * Falls back to the cache field's name when no name of its own is set.
     */
    public CharBuffer getName() {
        CharBuffer charBuffer = super.getName();
        if (charBuffer == null)
            charBuffer = this.m_cacheField.getName();
        return charBuffer;
    }

    public CharBuffer getSourceName() {
        return getCacheField().getName();
    }

    protected int findItem(AbstractItem item) {
        return this.m_items.find(item);
    }

    /**
     * For an area of type 3, a field with calculated items cannot be dropped, and an error while
     * checking counts as a refusal.
     */
    protected boolean canDragToArea(AreaImpl area) {
        boolean canDrag = super.canDragToArea(area);
        if (canDrag && area.getType() == 3) {
            try {
                canDrag = !hasCalculatedItems();
            } catch (DataConflictException dataConflictException) {
                canDrag = false;
            }
        }
        return canDrag;
    }

    protected void checkCanAddCalculatedItem() throws DataConflictException {
        getCacheField().checkCanAddCalculatedItem();
    }

    /**
     * Also resets each item's new index to its list position.
     */
    protected void resetIndexes() {
        super.resetIndexes();
        this.m_items.setNewIndexToIdentity();
    }

    protected void setUsed(PivotRangeImpl pivotRange) {
        this.m_valueFormat.setUsed();
    }

    /**
     * Ungroups the whole cache field, then has the range rebuild its fields.
     */
    protected void ungroup() throws F1Exception {
        this.m_cacheField.ungroup(true);
        getPivotRange().updateFields();
    }

    /**
     * Needs at least two items; their cache items go to the cache field, which does the
     * ungrouping.
     */
    protected void ungroup(AbstractItem.Array items) throws SelectionException, F1Exception {
        if (items == null)
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
        int itemCount = items.getSize();
        if (itemCount <= 1)
            throw new SelectionException(SelectionException.eCannotUngroup);
        CacheItem.Array array = new CacheItem.Array();
        for (int index = 0; index < itemCount; index++)
            array.add(((ItemImpl) items.get(index)).getCacheItem());
        getCacheField().ungroup(array);
    }

    /**
     * Valid only for a field in the page area; null means all items.
     */
    protected AbstractItem getPage() throws DataConflictException {
        if (getArea() != getPivotRange().getPageArea())
            throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
        ItemImpl itemImpl = getPageItem();
        return (itemImpl == null) ? null : itemImpl;
    }

    /**
     * Selects the page item by name: an item with that name is chosen first, else the page area's
     * all-items text selects all. Any other unknown name renames the current page item and keeps
     * it selected, and fails only when no page item is set. The range is invalidated after any
     * success.
     */
    protected void setPage(String pageName) throws DataConflictException {
        PageArea pageArea = getPivotRange().getPageArea();
        if (getArea() != pageArea)
            throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
        if (pageName == null || pageName.length() == 0)
            throw new DataConflictException(DataConflictException.eNoNullName);
        boolean isAll = pageArea.getStrAll().equals(pageName);
        int itemIndex = findItem(this.m_tempCB1.init(pageName));
        ItemImpl itemImpl = getPageItem();
        if (itemIndex == -1)
            if (isAll) {
                itemIndex = kWantAllPageItems;
            } else if (itemImpl == null) {
                throw new DataConflictException(DataConflictException.eNotAnItem);
            } else {
                itemImpl.setName(new CharBuffer(pageName));
            }
        // itemIndex is still -1 only after the rename, which needs no new selection.
        if (itemIndex != -1)
            setPageItem(itemIndex);
        getPivotRange().invalidate();
    }

    protected void setPage(ItemImpl pageItem) throws DataConflictException {
        if (getArea() != getPivotRange().getPageArea())
            throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
        setPageItem(pageItem);
        getPivotRange().invalidate();
    }

    /**
     * Lists visible, non-missing data items; getItemCount already leaves out subtotals.
     */
    protected AbstractItem.Array getPageItems() throws DataConflictException {
        if (getArea() != getPivotRange().getPageArea())
            throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
        AbstractItem.Array array = new AbstractItem.Array();
        int itemCount = getItemCount();
        for (int index = 0; index < itemCount; index++) {
            ItemImpl itemImpl = getItem(index);
            if (!itemImpl.isHidden() &&
                    !itemImpl.isMissing())
                array.add(itemImpl);
        }
        return array;
    }

    /**
     * Checks the whole range before adding: a field with subtotals other than one automatic item,
     * a summary of type 2 or above 7, a summary whose base field sits in an area, or this field as
     * base of any summary after the first each throw InvalidArgumentException.
     */
    protected ItemImpl addCalculatedItem(String name, String formula, BasicLocaleInfo localeInfo) throws DataConflictException, DuplicateNameException, F1Exception {
        this.m_tempCB1.init(name);
        this.m_tempCB2.init(formula);
        int i;
        for (i = 0; i < getPivotRange().getCache().getFieldCount(); i++) {
            FieldImpl fieldImpl = getPivotRange().getField(i);
            if (fieldImpl.getSubtotalCount() != 0 && (fieldImpl.getSubtotalCount() != 1 ||
                    fieldImpl
                            .getSubtotalType() != FieldSettings.ESubtotalType.eAutomatic))
                throw new InvalidArgumentException(InvalidArgumentException.eNoCustomTotalsAndCalcItems);
        }
        DataArea dataArea = getPivotRange().getDataArea();
        for (i = 0; i < dataArea.getSummaryCount(); i++) {
            Summary summary = dataArea.getSummary(i);
            short type = summary.getType();
            if (type == 2 || type > 7)
                throw new InvalidArgumentException(InvalidArgumentException.eNoComplexSummariesAndCalcItems);
            if (summary.getBase().getArea() != null)
                throw new InvalidArgumentException(InvalidArgumentException.eTwiceEnteredFieldsAndCalcItems);
            for (int j = i + 1; j < dataArea.getSummaryCount(); j++) {
                if (this == dataArea.getSummary(j).getBase())
                    throw new InvalidArgumentException(InvalidArgumentException.eTwiceEnteredFieldsAndCalcItems);
            }
        }
        return putCalculatedItem(this.m_tempCB1, this.m_tempCB2, localeInfo);
    }

    /**
     * Only an existing calculated item may be deleted; a plain item or an unknown name throws.
     */
    protected void deleteCalculatedItem(String name) throws F1Exception {
        this.m_tempCB1.init(name);
        int itemIndex = findItem(this.m_tempCB1);
        if (itemIndex == -1 || !getItem(itemIndex).isCalcItem())
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
        deleteCalculatedItem(this.m_tempCB1);
    }

    protected int getCalculatedItemCount() throws DataConflictException {
        int calcCount = 0;
        int itemCount = getItemCount();
        for (int index = 0; index < itemCount; index++) {
            if (getItem(index).isCalculated())
                calcCount++;
        }
        return calcCount;
    }

    /**
     * With items built, counts calculated ones; with an empty list, asks the cache field, so the
     * answer does not wait for updateItems.
     */
    protected boolean hasCalculatedItems() throws DataConflictException {
        return (getNumItems() > 0) ? ((getCalculatedItemCount() > 0)) : this.m_cacheField.hasCalcItems();
    }

    /**
     * Returns the calcIndex-th calculated item in list order, or null when there are fewer.
     */
    protected ItemImpl getCalculatedItem(int calcIndex) throws DataConflictException {
        ItemImpl itemImpl = null;
        int i = 0;
        int itemCount = getItemCount();
        for (int index = 0; index < itemCount; index++) {
            itemImpl = getItem(index);
            if (itemImpl.isCalculated()) {
                if (calcIndex == i)
                    return itemImpl;
                i++;
            }
        }
        return null;
    }

    /**
     * Only fields whose items are all dates or all numbers may be grouped, and a base cache field
     * needs at least one item. After the definition is applied and the range rebuilds its fields,
     * parent grouping fields are placed in the area and the cache is told it changed.
     */
    protected void applyFieldGroupDef(FieldGroupDefImpl fieldGroupDef) throws DataConflictException, SelectionException, F1Exception {
        if (fieldGroupDef == null)
            throw new com.f1j.util.InvalidArgumentException();
        CacheField cacheField = getCacheField();
        if (!cacheField.allItemsAreDates() && !cacheField.allItemsAreNumbers())
            throw new SelectionException(SelectionException.eCannotGroup);
        if (cacheField.isBase() && cacheField.getNumItems() < 1)
            throw new SelectionException(SelectionException.eCannotGroup);
        fieldGroupDef.get(this);
        // a grouping by several date types adds a field for each coarser type: the range takes
        // them, and they go before the field in its area, the coarsest first
        getPivotRange().updateFields();
        FieldImpl child = this;
        CacheField parent = cacheField.isGrouped() ? cacheField.getFieldGroup().getParent() : null;
        // Each parent is inserted at its child's current index, which puts it just before the
        // child; the walk climbs the parent chain while the field sits in an RCArea.
        for (; parent != null && getArea() instanceof RCArea; parent = parent.getFieldGroup().getParent()) {
            FieldImpl parentField = getPivotRange().findField(parent);
            getArea().insertField(null, parentField, getArea().getFieldIndex(child));
            child = parentField;
        }
        getPivotRange().getCache().cacheChanged();
    }

    /**
     * Makes a default date definition when all items are dates, else a number one when all are
     * numbers, filled from this field; null for mixed items.
     */
    protected FieldGroupDefImpl createFieldGroupDef() {
        FieldGroupDefImpl fieldGroupDefImpl = null;
        CacheField cacheField = getCacheField();
        if (cacheField.allItemsAreDates()) {
            fieldGroupDefImpl = (FieldGroupDefImpl) FieldGroupDefImpl.makeDateDefinition(getGroup());
        } else if (cacheField.allItemsAreNumbers()) {
            fieldGroupDefImpl = (FieldGroupDefImpl) FieldGroupDefImpl.makeNumberDefinition(getGroup());
        }
        if (fieldGroupDefImpl != null)
            fieldGroupDefImpl.put(this);
        return fieldGroupDefImpl;
    }

    /**
     * Only for label field groups; settings come from the base field when the group has one, and
     * the type is date for a DateFieldGroup, numeric otherwise.
     */
    protected FieldGroupDefImpl getFieldGroupDef() {
        FieldImpl fieldImpl = this;
        CacheField cacheField = fieldImpl.getCacheField();
        if (!cacheField.isLabelFieldGroup())
            return null;
        FieldGroup fieldGroup = cacheField.getFieldGroup();
        CacheField baseCacheField = fieldGroup.getBase();
        if (baseCacheField != null)
            fieldImpl = getPivotRange().findField(baseCacheField);
        FieldGroupDef.EType eType = FieldGroupDef.EType.eNumeric;
        if (fieldGroup instanceof DateFieldGroup)
            eType = FieldGroupDef.EType.eDate;
        FieldGroupDefImpl fieldGroupDefImpl = new FieldGroupDefImpl(getGroup(), eType);
        fieldGroupDefImpl.put(fieldImpl);
        return fieldGroupDefImpl;
    }

    /**
     * Formula text of the calculated field rendered through a name source; null for ordinary
     * fields.
     */
    protected String getFormula(BasicLocaleInfo localeInfo) {
        if (isCalcField()) {
            CalcField calcField = (CalcField) getCacheField();
            PTNameSource nameSource = getPivotRange().getSetPTNameSource(null);
            return calcField.getFormula().getFormulaText(nameSource, localeInfo).toString();
        }
        return null;
    }

    /**
     * Re-puts the calculated field under its current name with the new formula text, through the
     * pivot range.
     */
    protected void setFormula(String formula, BasicLocaleInfo localeInfo) throws AccessDeniedException, DataConflictException, DuplicateNameException, F1Exception {
        if (!isCalcField())
            throw new DataConflictException(DataConflictException.eFieldNotCalcField);
        CalcField calcField = (CalcField) getCacheField();
        getPivotRange().putCalculatedField(calcField.getName(), this.m_tempCB1.init(formula), localeInfo);
    }

    protected FieldSettingsImpl getFieldSettings() {
        FieldSettingsImpl fieldSettingsImpl = new FieldSettingsImpl(getGroup());
        fieldSettingsImpl.put(this);
        return fieldSettingsImpl;
    }

    /**
     * Refuses settings that hide every item, including settings listing no items at all; otherwise
     * applies them and invalidates the range.
     */
    protected void setFieldSettings(FieldSettingsImpl fieldSettings) throws DataConflictException, F1Exception {
        boolean anyVisible = false;
        int i = fieldSettings.getItemCount();
        while (--i >= 0) {
            anyVisible = fieldSettings.isVisible(i);
            if (anyVisible)
                break;
        }
        if (!anyVisible)
            throw new DataConflictException(DataConflictException.eAllItemsHidden);
        fieldSettings.get(this);
        getPivotRange().invalidate();
    }

    /**
     * Integer.MAX_VALUE selects the null item; any other index is a list position.
     */
    public AbstractItem getAbstractItem(int index) {
        return (index == Integer.MAX_VALUE) ? getNullItem() : getItem(index);
    }

    protected AbstractItem getAbstractItem(CharBuffer name) {
        int itemIndex = findItem(name);
        if (itemIndex == -1)
            return null;
        return getItem(itemIndex);
    }

    /**
     * A field outside any area with an empty list builds its items first; the count leaves out
     * subtotals, so 7 entries with 1 subtotal give 6.
     */
    protected int getItemCount() throws DataConflictException {
        if (getArea() == null && getNumItems() == 0)
            updateItems(true, false);
        return getNumItems() - getSubtotalCount();
    }

    /**
     * Refuses a new calculated item when a field is used more than once, or when a field with
     * custom subtotals has none of sum, counta, max, min, product or count enabled, for example
     * only average.
     */
    public void onAddCalcItemEvent() throws F1PropertyVetoException {
        PivotRangeImpl pivotRangeImpl = getPivotRange();
        if (pivotRangeImpl.hasFieldUsedMoreThanOnce())
            throw new PropertyVetoException(PropertyVetoException.eFieldUsedMultipleTimes);
        int fieldCount = pivotRangeImpl.getFieldCount();
        for (int index = 0; index < fieldCount; index++) {
            FieldImpl fieldImpl = pivotRangeImpl.getField(index);
            if (fieldImpl.getSubtotalType() == FieldSettings.ESubtotalType.eCustom &&
                    !fieldImpl
                            .isSubtotalEnabled(0) &&
                    !fieldImpl
                            .isSubtotalEnabled(1) &&
                    !fieldImpl
                            .isSubtotalEnabled(3) &&
                    !fieldImpl
                            .isSubtotalEnabled(4) &&
                    !fieldImpl
                            .isSubtotalEnabled(5) &&
                    !fieldImpl
                            .isSubtotalEnabled(6))
                throw new PropertyVetoException(PropertyVetoException.eCannotUseCustomSubtotals);
        }
    }

    /**
     * Refused once this field holds any item.
     */
    public void onAlternateBifValueStorageEvent() throws F1PropertyVetoException {
        if (this.m_items.getSize() > 0)
            throw new PropertyVetoException(PropertyVetoException.eCannotUseAlternateBifStorage);
    }

    /**
     * Sorts m_items by values from the auto-sort summary, and unsort later puts the items back in
     * their earlier order.
     */
    protected class AutoSort {
        /**
         * One value per derived cache item, indexed by cache index; null when no auto-sort summary
         * is set.
         */
        private transient double[] m_values;

        protected double getValue(int index) {
            return this.m_values[index];
        }

        /**
         * Resets item new indexes to identity, fills m_values from the summary when one is set,
         * then sorts the items, descending when m_wantAutoSortAscending is false. The
         * doing-auto-sort flag is on only for the sort itself.
         */
        protected void sort() throws DataConflictException {
            FieldImpl.this.m_items.setNewIndexToIdentity();
            this.m_values = null;
            int i = 0;
            CacheField cacheField = FieldImpl.this.m_cacheField;
            if (FieldImpl.this.hasAutoSortField()) {
                FieldImpl.this.getCacheField().resetIndexes();
                Summary summary = FieldImpl.this.getAutoSortField();
                CacheField summaryCacheField = summary.getBase().getCacheField();
                short type = summary.getType();
                // Sized by the derived item count and filled by the pivot range from this field,
                // the summary's cache field and its type.
                this.m_values = new double[FieldImpl.this.getCacheField().getNumDerivedItems()];
                FieldImpl.this.getPivotRange().generateValues(FieldImpl.this, summaryCacheField, type, this.m_values);
            }
            FieldImpl.this.setDoingAutoSort(true);
            try {
                FieldImpl.this.m_items.sort(!FieldImpl.this.m_wantAutoSortAscending);
            } finally {
                FieldImpl.this.setDoingAutoSort(false);
            }
        }

        // Puts the items back in place by following each chain of original indexes.
        protected void unsort() {
            // For [C, A, B] with indexes 2, 0, 1: at index 0, C goes to 2 and displaces B, B goes
            // to 1 and displaces A, and A lands in 0, giving [A, B, C]. Items already in place are
            // skipped.
            for (int index = 0; index < FieldImpl.this.m_items.getSize(); index++) {
                ItemImpl current = FieldImpl.this.getItem(index);
                int i = current.getAnyIndex();
                if (i != index) {
                    ItemImpl moving = current;
                    do {
                        current = FieldImpl.this.getItem(i);
                        FieldImpl.this.m_items.setObject(i, moving);
                        moving = current;
                        i = moving.getAnyIndex();
                        // A negative index read here is mapped back with -i - 1, so -3 becomes 2.
                        if (i < 0)
                            i = -i - 1;
                    } while (i != index);
                    FieldImpl.this.m_items.setObject(index, moving);
                }
            }
        }
    }

    /**
     * Holds the items shown under auto-show and a map from cache index to shown item; FieldImpl
     * reads both through m_simpleAutoShow.
     */
    protected class AutoShow {
        private transient ItemImpl.Array m_autoShowItems;
        private transient ItemImpl[] m_indirectShownItems;

        protected ItemImpl getItem(int index) {
            return this.m_autoShowItems.get(index);
        }

        protected int getNumItems() {
            return this.m_autoShowItems.getSize();
        }

        protected ItemImpl getIndirectItem(int index) {
            return this.m_indirectShownItems[index];
        }

        /**
         * Temporarily turns auto-sort on with the auto-show summary, descending for top N and
         * ascending otherwise, sorts, keeps the wanted items, unsorts, and in finally restores the
         * saved sort settings whatever happened.
         */
        protected AutoShow() {
            FieldImpl.AutoSort autoSort = FieldImpl.this.getAutoSort();
            this.m_autoShowItems = new ItemImpl.Array();
            this.m_indirectShownItems = new ItemImpl[FieldImpl.this.m_items.getSize()];
            boolean savedWantAutoSort = FieldImpl.this.m_wantAutoSort;
            boolean savedWantAutoSortAscending = FieldImpl.this.m_wantAutoSortAscending;
            Summary savedAutoSortField = FieldImpl.this.getAutoSortField();
            FieldImpl.this.m_wantAutoSort = true;
            FieldImpl.this.m_wantAutoSortAscending = !FieldImpl.this.m_wantAutoShowTopN;
            FieldImpl.this.m_autoSortFieldMediator.setSource(FieldImpl.this.getAutoShowField());
            try {
                int index;
                FieldImpl.this.setDoingAutoShowSort(true);
                autoSort.sort();
                FieldImpl.this.setDoingAutoShowSort(false);
                int i = 0;
                // NaN equals no value, so no tie can be claimed before the first item is kept.
                double d = Double.NaN;
                // keep the first items up to the count, plus any tied with the last kept value
                for (index = 0; index < FieldImpl.this.m_items.getSize(); index++) {
                    ItemImpl itemImpl = FieldImpl.this.m_items.get(index);
                    if (itemImpl.isData() && !itemImpl.isMissing() && !itemImpl
                            .isHidden()) {
                        // With count 2 and sorted values 9, 7, 7, 5: 9 and the first 7 fill the
                        // count, the second 7 ties with the last kept value and is kept too, and 5
                        // ends the scan. Without a summary only the first count items are kept.
                        if (i < FieldImpl.this.m_autoShowCount || (FieldImpl.this.hasAutoShowField() &&
                                autoSort
                                        .m_values[itemImpl.getCacheItem().getLegacyNewIndex()] == d)) {
                            if (FieldImpl.this.hasAutoShowField())
                                d = autoSort.m_values[itemImpl.getCacheItem().getLegacyNewIndex()];
                            // Marks each kept item so it can be recognised after the unsort.
                            itemImpl.setApplicationIndex(itemImpl.getLegacyNewIndex());
                            i++;
                            continue;
                        }
                        break;
                    }
                }
                // After the earlier order is restored, the shown list keeps subtotals and other
                // non-data items plus the marked data items, in list order.
                autoSort.unsort();
                for (index = 0; index < FieldImpl.this.m_items.getSize(); index++) {
                    ItemImpl itemImpl = FieldImpl.this.m_items.get(index);
                    if (!itemImpl.isApplicationIndex() && itemImpl.isData())
                        continue;
                    this.m_autoShowItems.add(itemImpl);
                    itemImpl.setLegacyNewIndex(itemImpl.getAnyIndex());
                    if (itemImpl.getCacheItem() != null)
                        this.m_indirectShownItems[itemImpl.getCacheItem().getLegacyNewIndex()] = itemImpl;
                }
            } catch (DataConflictException dataConflictException) {
                // A failed sort leaves the shown list empty; the earlier order is restored here.
                FieldImpl.this.getAutoSort().unsort();
            } finally {
                FieldImpl.this.m_wantAutoSort = savedWantAutoSort;
                FieldImpl.this.m_wantAutoSortAscending = savedWantAutoSortAscending;
                FieldImpl.this.m_autoSortFieldMediator.setSource(savedAutoSortField);
                FieldImpl.this.setDoingAutoShowSort(false);
            }
        }
    }
}
