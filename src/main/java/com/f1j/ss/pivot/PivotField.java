/*
 * Holds the state that every kind of pivot field shares: a name, the owning pivot range, the area
 * the field sits in (null when hidden), a data-area flag, a bit mask of hit types and an optional
 * filter drop-down. Subclasses supply item handling and most settings, and many base versions here
 * throw F1UnsupportedOperationException or DataConflictException until a subclass overrides them.
 * Placement goes through setArea and setPosition into AreaImpl.insertField or removeField, and a
 * reorder or hide then invalidates the pivot range. The inner API class is the public Field view.
 * Every Field method other than getLock and releaseLock takes the pivot range lock, most reject
 * deleted fields, and most edits run inside a ValidationWrapper that is validated on success and
 * always finished. Array stores fields and finds one by name.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.ClientAnchorImpl;
import com.f1j.ss.FcComboBox;
import com.f1j.ss.SheetImpl;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DeletedObjectException;
import com.f1j.util.F1Exception;
import com.f1j.util.F1UnsupportedOperationException;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.ValueFormat;

/**
 * A generic class for pivot fields.
 * On the API side, it is represented by the Field interface.
 */
public abstract class PivotField extends SharedIndexObj
    implements AbstractField
{
    //----------------------------------------------------------------------------
    //  Constants
    //----------------------------------------------------------------------------
    static final short      eHitTypeSelected = 31;

    /**
     * Bit 31 marks the selected hit type. 1 << 31 is Integer.MIN_VALUE, so a mask holding only
     * this bit is negative, which isHit still treats as hit because it tests for non-zero.
     */
    static final int        kHitMaskSelected = (1 << eHitTypeSelected);
    /**
     * Bit 0 is the data hit, matching the setHit(int) and getHit documentation.
     */
    static final int        kHitMaskData = 1;
    /**
     * 0xfffe covers bits 1 through 15, which is every bit setHit() turns on except the data bit 0;
     * neither this mask nor 0xffff includes bit 31.
     */
    static final int        kHitMaskSubtotals = 0xfffe;

    //----------------------------------------------------------------------------
    //  Inner classes
    //----------------------------------------------------------------------------
    /**
     * A placeholder item class that stands in for a missing item
     */
    private class NullItem extends SharedIndexObj
        implements AbstractItem
    {
        /**
         * The placeholder's only state is this hit flag, set and cleared through setHit and
         * clearHit; every other member returns a fixed empty answer or does nothing.
         */
        private boolean m_bHit;

        /**
         * The placeholder has no name, formula or group and is never visible, so a caller that
         * reaches it gets null, false or -1 instead of an exception.
         */
        public CharBuffer getSourceName() { return null; }
        public CharBuffer getName() { return null; }
        public boolean isCalculated() { return false; }
        public boolean isHit() { return m_bHit; }
        public boolean isNullItem() { return true; }
        public boolean isShowingDetail() { return false; }
        public boolean isSummary() { return false; }
        public boolean isVisible() { return false; }
        public void setName(CharBuffer sName) {}
        public String getFormula(BasicLocaleInfo basicLocaleInfo) { return null; }
        public Group getGroup() { return null; }
        public Item getItemAPI() { return null; }
        public int getPosition() { return -1; }
        public void setFormula(java.lang.String sFormula, BasicLocaleInfo basicLocaleInfo) {}
        public void checkName(CharBuffer sName) {}
        public void setShowDetail(boolean bShowDetail) {}
        public void setVisibility(boolean bVisible) {}
        public Mutable sharedNewInstance(CopyInfo copyInfo) { return null; }
        public void setHit() { m_bHit = true; }
        public void clearHit() { m_bHit = false; }
        public void setPosition(int nPosition) {}
    };


    //----------------------------------------------------------------------------
    //  Scratch buffer
    //----------------------------------------------------------------------------
    private final CharBuffer m_tempCB1;


    //----------------------------------------------------------------------------
    //  Private member data
    //----------------------------------------------------------------------------
    private boolean         m_bDeleted = false;
    /**
     * Bit mask of hit types for this field: bit 0 is data, the kHitMaskSubtotals bits are 1 to 15,
     * and bit 31 is the selected bit. It starts at 0, so a new field is not hit.
     */
    private int             m_hit;
    /**
     * Each field has exactly one placeholder, and getNullItem returns it for every request, so all
     * users of this field's null item share its hit flag.
     */
    private final NullItem  m_nullItem = new NullItem();
    /**
     * Null until a name comes from the two-argument constructor, setName or sharedCopy; getName
     * returns this buffer itself.
     */
    private CharBuffer      m_name;

    //----------------------------------------------------------------------------
    // Instance member data
    //----------------------------------------------------------------------------
    private boolean         m_inDataArea;
    /**
     * Owning pivot range, fixed at construction; locking, validation, invalidation, area lookup
     * and name lookup all go through it.
     */
    private final PivotRangeImpl   m_pivotRange;

    /**
     * Area holding this field, or null when hidden; hide and getOrientation fall back to the data
     * area when this is null but m_inDataArea is true.
     */
    private AreaImpl        m_area;

    // If this field is in the page area, the following member points to a drop down 
    // combo box.
    private FcComboBox      m_filterDropDown;

    //----------------------------------------------------------------------------
    //  Non-member data
    //----------------------------------------------------------------------------
    /**
     * Cached API reference of this field
     */
    private transient API m_api;

    //----------------------------------------------------------------------------
    /**
     * Construct a pivot field
     * @param pivotRange   -   our pivot range
     */
    PivotField(PivotRangeImpl pivotRange)
    {
        // Every field starts hidden, outside the data area, unnamed and without a drop-down; the
        // scratch buffer is created once per field and reused by API.getItem(String).
        m_pivotRange = pivotRange;
        m_area = null;
        m_inDataArea = false;
        m_name = null;
        m_filterDropDown = null;
        m_tempCB1 = new CharBuffer();
    }

    //----------------------------------------------------------------------------
    /**
     * Construct a pivot field
     * @param pivotRange   -   our pivot range
     * @param sName - our name
     */
    PivotField(PivotRangeImpl pivotRange, CharBuffer sName)
    {
        this(pivotRange);
        // Keeps the caller's buffer itself, whereas setName and sharedCopy allocate a new
        // CharBuffer when no name is held yet.
        m_name = sName;
    }

    //----------------------------------------------------------------------------
    /**
     * Overridden sharedCopy method
     */
    public void sharedCopy(Const other, CopyInfo copyInfo)
    {
        // Throws ClassCastException if other is not a PivotField.
        PivotField src = (PivotField)other;

        // The name is copied into a new buffer, so this copy and the source do not share one name
        // buffer.
        m_name = (src.m_name == null) ? null : new CharBuffer(src.m_name);
        m_inDataArea = src.m_inDataArea;

        super.sharedCopy(other, copyInfo);

        AreaImpl srcArea = src.getArea();
        // The area is not copied as an object. Its type is looked up in this field's own pivot
        // range, so the field points at that range's area of the same type, or at null if the
        // source was hidden.
        m_area = srcArea == null ? null : getPivotRange().getArea(srcArea.getType());

        // This is only needed for undo, and for a saved copy (a global edit's) and a copy back from
        // one, which share the drawing: a range copied back onto another sheet takes its drop-downs off
        if (copyInfo.isUndo() || getPivotRange().getBook().m_bNeverRecalc || src.getPivotRange().getBook().m_bNeverRecalc)
            m_filterDropDown = src.m_filterDropDown;
    }

    //----------------------------------------------------------------------------
    public boolean isDeleted() { return m_bDeleted; }

    //----------------------------------------------------------------------------
    public void setDeleted()
    {
        m_bDeleted = true;
        // Deletion only sets a flag and tells the pivot range that collection is needed. After
        // that, API calls throw DeletedObjectException through checkDeleted.
        m_pivotRange.setNeedsGC();
    }

    //----------------------------------------------------------------------------
    protected abstract void finishRead();

    //----------------------------------------------------------------------------
    protected final PivotRangeImpl getPivotRange() { return m_pivotRange; }

    //----------------------------------------------------------------------------
    protected final BookImpl getBook() { return m_pivotRange.getBook(); }

    //----------------------------------------------------------------------------
    public final Group getGroup() { return getPivotRange().getGroup(); }

    //----------------------------------------------------------------------------
    protected ValueFormat getValueFormat() { return null; }
    /**
     * Both overloads return null in this class, so callers must accept a null format from any
     * field that does not override them.
     */
    protected ValueFormat getValueFormat(boolean reserved) { return null; }

    //----------------------------------------------------------------------------
    protected AbstractItem getNullItem() { return m_nullItem; }

    //----------------------------------------------------------------------------
    /**
     * Mark all items as hit
     */
    abstract void setHitItems();

    //----------------------------------------------------------------------------
    /**
     * Mark all items as not hit
     */
    abstract void clearHitItems();

    //----------------------------------------------------------------------------
    /**
     * Tests to see if all items in this field are currently hit
     * @return true if all items are hit
     */
    abstract boolean isHitAllItems();

    //----------------------------------------------------------------------------
    /**
     * Set the values of the hit mask.
     * Bit 0 set = data hit
     *
     * @param hit An integer representing the hit mask
     */
    public final void setHit(int hit)
    {
        // Replaces the whole mask. An int argument picks this overload, so setHit(5) stores 5
        // rather than setting bit 5; pass a short, as eHitTypeSelected is, to set a single bit.
        m_hit = hit;
    }

    //----------------------------------------------------------------------------
    /**
     * Set the bit for the given hit type in the hit mask.
     * @param hitType An integer representing the hit type
     */
    public final void setHit(short hitType)
    {
        // ORs in one bit and keeps the others; for example, with m_hit 1, setHit((short)3) gives 1
        // | 8 = 9. Java masks int shift counts to 0..31, so a hitType of 32 would set bit 0.
        m_hit |= 1 << hitType;
    }

    //----------------------------------------------------------------------------
    public final void setHit()
    {
        // Sets bits 0 to 15, the data bit plus every subtotal bit, but not the selected bit 31.
        m_hit = 0xffff;
    }

    //----------------------------------------------------------------------------
    public final void clearHit()
    {
        m_hit = 0;
    }

    //----------------------------------------------------------------------------
    /**
     * Return the value of hit mask.
     * Bit 0 set = data hit
     * @return hit mask
     */
    public final int getHit()
    {
        return m_hit;
    }

    //----------------------------------------------------------------------------
    /**
     * Is the field hit.
     * return true if any bit of the hit mask is set
     */
    public final boolean isHit()
    {
        // True for any set bit, including bit 31 alone, so a field that is only selected still
        // counts as hit.
        return (m_hit != 0);
    }

    //----------------------------------------------------------------------------
    public final boolean isHit(short hitType)
    {
        // For example, with m_hit 9, isHit((short)3) tests 9 & 8 and returns true, while
        // isHit((short)1) tests 9 & 2 and returns false.
        return ((m_hit & (1 << hitType)) != 0);
    }

    //----------------------------------------------------------------------------
    /**
     * Mark items starting at the given item index as hit
     *
     * @param itemIndex The item's index
     * @return True if successful
    */
    public boolean setHitItems(int itemIndex)
    {
        // The base version marks nothing and returns false; overriding classes supply the marking.
        return false;
    }

    //----------------------------------------------------------------------------
    // This is overridden where necessary
    protected boolean checkItemCount() { return true; }


    //----------------------------------------------------------------------------
    /**
     * Is this field in the data area
     */
    protected boolean isInDataArea() { return m_inDataArea; }

    //----------------------------------------------------------------------------
    /**
     * Set whether this field is in the data area.
     */
    protected void setInDataArea(boolean inDataFiled) { m_inDataArea = inDataFiled; }

    //----------------------------------------------------------------------------
    /**
     * Return the area this field belongs to or null if it is hidden
     */
    protected AreaImpl getArea() { return m_area; }

    //----------------------------------------------------------------------------
    /**
     * Set the area this field belongs to without any
     * field arrangement. Use with caution.
     * @param area The area
     */
    protected void setAreaMember(AreaImpl area) { m_area = area; }

    //----------------------------------------------------------------------------
    /**
     * Place this field into the given area. If null, hide the field.
     */
    protected final void setArea(AreaImpl area)
        throws AccessDeniedException, DataConflictException, F1Exception
    {
        // -1 is the value setPosition passes on for a target outside the area, and the value
        // moveToEnd uses.
        setArea(area, -1);
    }

    //----------------------------------------------------------------------------
    /**
     * Place this field into the given area. If null, hide the field.
     */
    protected void setArea(AreaImpl pNewArea, int position) throws AccessDeniedException, DataConflictException, F1Exception
    {
        // The current area is read before any change so that it can be removed from, or handed to
        // insertField as the source.
        AreaImpl area = getArea();

        // A null destination hides the field; a field that is already hidden is left as it is.
        if (pNewArea == null)
        {
            // The hiding case is simple.
            if (area != null)
                area.removeField(this);
        }
        else
        {
            // insertField gets the old area, which may be null, as well as the new one;
            // setPosition uses the same call with one area in both places to reorder. Unlike
            // setPosition and hide, this path does not invalidate the range.
            pNewArea.insertField(area, this, position);
        }
    }

    //----------------------------------------------------------------------------
    /**
     * Return this fields position within the area's field collection.
     * If the field is a summary, this is the index of the summary
     * within the data field.
     */
    public int getPosition()
    {
        // Data fields
        if (isSummary() && isInDataArea())
            return getPivotRange().getDataField().findSummary((Summary)this);

        // A summary in the data area reports its index among the data field's summaries. Any other
        // field reports its index in its area, and a hidden field reports 0, the same value as the
        // first field of an area.
        return m_area == null ? 0 : m_area.getFieldIndex(this);
    }

    //----------------------------------------------------------------------------
    /**
     * Determines if this field can be moved
     * @param moveType The type of move
     */
    protected boolean canMove(Range.EMoveType moveType)
    {
        // A hidden field has no area to move within, so every move is refused.
        AreaImpl area = getArea();
        if (area == null)
            return false;
            
        int fldCount = area.getFieldCount();
        int fldIdx = getPosition();

        // With 3 fields, the field at index 0 cannot move to the beginning or to the previous
        // slot, the field at index 2 cannot move to the end or to the next slot, and the middle
        // field can move either way.
        if (moveType == Range.EMoveType.eToBeginning || moveType == Range.EMoveType.eToPrevious)
            return fldIdx > 0;
        else if (moveType == Range.EMoveType.eToEnd || moveType == Range.EMoveType.eToNext)
            return fldIdx < (fldCount-1);

        // Any other move type is refused.
        return false;
    }

    //----------------------------------------------------------------------------
    protected void addFilterDropDown(SheetImpl sheet, int x1, int y1, int x2, int y2, boolean autoSort) throws AccessDeniedException, F1Exception
    {
        // The drop-down is placed by an anchor over the given corner coordinates, with m_bDontMove
        // set on it.
        ClientAnchorImpl anchor = new ClientAnchorImpl();
        anchor.set(x1, y1, x2, y2);
        anchor.m_bDontMove = true;

        FcComboBox dropDown = new FcComboBox(sheet, anchor, autoSort);
        FcComboBox.Model model = (FcComboBox.Model)dropDown.getModel();
        model.setType(2);
        model.getHandler().setType((short) 1);
        // The combo box is added to the sheet's drawing before this field records it, so the
        // stored drop-down is already a shape on the sheet.
        sheet.getDrawingImpl().addShape(dropDown);

        setFilterDropDown(dropDown);
    }

    //----------------------------------------------------------------------------
    protected void removeFilterDropDown() throws AccessDeniedException, F1Exception
    {
        // A drop-down that is already deleted is skipped so that it is not deleted a second time;
        // in both cases the reference is cleared.
        if (m_filterDropDown != null && !m_filterDropDown.isDeleted())
            m_filterDropDown.deleteNoCheck();

        m_filterDropDown = null;
    }

    //----------------------------------------------------------------------------
    protected void setFilterDropDown(FcComboBox dropDown) throws AccessDeniedException, F1Exception
    {
        // Passing null deletes the current drop-down through removeFilterDropDown rather than only
        // dropping the reference.
        if (dropDown == null)
            removeFilterDropDown();
        else
            m_filterDropDown = dropDown;
    }

    //----------------------------------------------------------------------------
    protected FcComboBox getFilterDropDown()
    {
        return m_filterDropDown;
    }

    //----------------------------------------------------------------------------
    protected boolean isSummary() { return false; }
    /**
     * Defaults for a plain field are not a summary, not a data field, not calculated, and numeric;
     * subclasses override these as needed.
     */
    protected boolean isDataField() { return false; }
    protected boolean isCalculated() { return false; }
    protected boolean isNumeric() { return true; }


    //----------------------------------------------------------------------------
    public CharBuffer getName()
    {
        // Returns null if the field was built without a name and never named.
        return m_name;
    }

    //----------------------------------------------------------------------------
    public void setName(CharBuffer name)
    {
        // The first name is copied into a new buffer; after that, the existing buffer is reused
        // through init.
        if (m_name == null)
            m_name = new CharBuffer(name);
        else
            m_name.init(name);
    }

    //----------------------------------------------------------------------------
    /**
     * Check the new name passed in.
     *
     * @exception DuplicateNameException (eDuplicateFieldName)
     */
    public void checkName(CharBuffer name) throws DuplicateNameException
    {
        // Looks the name up in the owning pivot range.
        PivotField field = getPivotRange().findFieldNamed(name);

        // Finding this same field is allowed, so renaming a field to its current name passes; any
        // other field with that name raises eDuplicateFieldName.
        if (field != null && field != this)
            throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);
    }

    //----------------------------------------------------------------------------
    /**
     * These methods fix up pivots that don't meet external constraints.
     */
    protected void fixupPivot() throws AccessDeniedException, F1Exception {}

    //----------------------------------------------------------------------------
    /**
     * Reset the indexes to identity for a field and its children.
     */
    protected void resetIndexes() {}

    //----------------------------------------------------------------------------
    protected abstract void setUsed(PivotRangeImpl pivot);

    //----------------------------------------------------------------------------
    /**
     * Return the showAllItems property
     */
    protected boolean showAllItems() { return false; }

    //----------------------------------------------------------------------------
    protected abstract boolean canDragToRow();
    protected abstract boolean canDragToColumn();
    protected abstract boolean canDragToPage();
    protected abstract boolean canDragToHide();

    //----------------------------------------------------------------------------
    protected boolean canDragToArea(AreaImpl pArea)
    {
        // A null area means hiding, which a subclass allows or refuses through canDragToHide.
        if (pArea == null)
            return canDragToHide();

        switch (pArea.getType())
        {
            case 1: return canDragToRow();
            case 2: return canDragToColumn();
            case 3: return canDragToPage();
        }

        // Any area type other than 1, 2 or 3 is allowed without asking the subclass.
        return true;
    }

    //----------------------------------------------------------------------------
    /**
     * Set the position of this field within its area.
     * @param position The new position
     */
    public void setPosition(int position)
        throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
    {
        // For a summary in the data area this is the summary index; for any other field it is the
        // index in the area.
        int fromIdx = getPosition();
        if (fromIdx == position)
            return; // We're already there

        // For example, a field at index 1 moved to index 2 becomes an insert at 3, while a move to
        // index 0 stays at 0.
        if (fromIdx < position)
            position++; // moving towards the end: insert after the target position

        // A summary can be reordered only while it is in the data area, and only within that area.
        // A summary outside the data area, or any field with no area, raises eCannotReorder.
        AreaImpl area = null;
        if (isSummary())
        {
            if (isInDataArea())
                area = getPivotRange().getDataArea();
            else
                throw new SelectionException(SelectionException.eCannotReorder);
        }
        else
            area = getArea();

        if (area == null)
            throw new SelectionException(SelectionException.eCannotReorder);
            
        int numFields = area.getFieldCount();
        
        // Targets that are out of range become -1. This covers the -1 from moveToEnd and a bumped
        // target past the last index: in an area of 4 fields, moving index 1 to 3 bumps the target
        // to 4, so -1 is passed.
        if (position < 0 || position >= numFields)
            position = -1;
 
        // The same area is passed as both source and destination, so the field is reordered inside
        // it.
        area.insertField(area, this, position);

        // The range is invalidated after every reorder that gets this far; setArea does not do
        // this itself.
        getPivotRange().invalidate();
    }

    //----------------------------------------------------------------------------
    protected void moveToBeginning() throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
    {
        // Position 0 reaches insertField unchanged, because a field already at 0 returns early and
        // a field at a higher index is not bumped.
        setPosition(0);
    }

    //----------------------------------------------------------------------------
    protected void moveToEnd() throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
    {
        // -1 fails the range check in setPosition and is passed on as -1.
        setPosition(-1);
    }

    //----------------------------------------------------------------------------
    protected void moveToNext() throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
    {
        // From the last index, this asks for one past the end, which setPosition bumps once more
        // and then turns into -1. For example, index 3 of 4 gives 4, then 5, then -1.
        setPosition(getPosition() + 1);
    }

    //----------------------------------------------------------------------------
    protected void moveToPrevious() throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
    {
        // From index 0 the target is -1, which setPosition passes on as the same -1 that moveToEnd
        // uses; canMove reports eToPrevious as not allowed at index 0.
        setPosition(getPosition() - 1);
    }

    //----------------------------------------------------------------------------
    // These will get overridden by those subclasses that support them
    protected RowColumnFieldSettings getDataFieldSettings()
    {
        // This method and the base methods below it throw F1UnsupportedOperationException, which
        // is unchecked because these methods declare no throws for it, until a subclass overrides
        // them. The API wrappers do not catch it.
        throw new F1UnsupportedOperationException();
    }
    protected void setDataFieldSettings(RowColumnFieldSettings dataSettings)
        throws DataConflictException 
    {
        throw new F1UnsupportedOperationException();
    }
    protected Summary getSummary( int iSummary )
    {
        throw new F1UnsupportedOperationException();
    }

    //----------------------------------------------------------------------------
    protected int getSummaryCount()
    {    
        throw new F1UnsupportedOperationException();
    }
    
    //----------------------------------------------------------------------------
    protected SummaryFieldSettings getSummaryFieldSettings()
    {
        throw new F1UnsupportedOperationException();
    }
    
    protected void checkSummaryFieldSettings( SummaryFieldSettings pSummarySettings ) throws DataConflictException { throw new F1UnsupportedOperationException(); }
    protected void setSummaryFieldSettings( SummaryFieldSettings pSummarySettings ) throws F1Exception { throw new F1UnsupportedOperationException(); }
    protected ItemImpl addCalculatedItem( String pItemName, String pszFormula, BasicLocaleInfo basicLocaleInfo ) throws DataConflictException, DuplicateNameException, F1Exception { throw new F1UnsupportedOperationException(); }
    protected void applyFieldGroupDef( FieldGroupDefImpl pFieldGroupDef ) throws DataConflictException, SelectionException, F1Exception { throw new F1UnsupportedOperationException(); }
    protected void checkCanAddCalculatedItem() throws DataConflictException { throw new F1UnsupportedOperationException(); }
    protected FieldGroupDefImpl createFieldGroupDef() { throw new F1UnsupportedOperationException(); }
    protected FieldGroupDefImpl getFieldGroupDef() { throw new F1UnsupportedOperationException(); }
    protected void deleteCalculatedItem( String pItemName ) throws F1Exception { throw new F1UnsupportedOperationException(); }
    protected int getCalculatedItemCount() throws DataConflictException { throw new F1UnsupportedOperationException(); }
    protected ItemImpl getCalculatedItem( int iItem ) throws DataConflictException { throw new F1UnsupportedOperationException(); }
    protected String getFormula(BasicLocaleInfo basicLocaleInfo) { throw new F1UnsupportedOperationException(); }
    /**
     * Unlike its neighbours, this returns false instead of throwing, so API.hasCalculatedItem
     * works on a field that does not override it.
     */
    protected boolean hasCalculatedItem() throws DataConflictException { return false; }
    protected void setFormula(String pszFormula, BasicLocaleInfo basicLocaleInfo) throws AccessDeniedException, DataConflictException, DuplicateNameException, F1Exception { throw new F1UnsupportedOperationException(); }

    protected FieldSettingsImpl getFieldSettings() { throw new F1UnsupportedOperationException(); }
    protected void setFieldSettings( FieldSettingsImpl pSettings ) throws DataConflictException, F1Exception { throw new F1UnsupportedOperationException(); }

    public AbstractItem getAbstractItem( int iItem ) { throw new F1UnsupportedOperationException(); }
    protected AbstractItem getAbstractItem(CharBuffer name) { throw new F1UnsupportedOperationException(); }
    /**
     * findItem is abstract, so every concrete field must supply it, even though the other item
     * lookups have throwing defaults.
     */
    protected abstract int findItem( AbstractItem pItem );
    protected int getItemCount() throws DataConflictException { throw new F1UnsupportedOperationException(); }

    //----------------------------------------------------------------------------
    protected void hide() throws AccessDeniedException, SelectionException, F1Exception
    {
        // Remove this field from its area, or from the data area for a summary
        PivotRangeImpl pivot = getPivotRange();
        AreaImpl pArea = getArea();

        // A summary in the data area may have no area of its own, so the data area is used for it;
        // any other field with no area is left unchanged.
        if (isSummary() && pArea == null && isInDataArea())
            pArea = pivot.getDataArea();

        if (pArea != null)
        {
            pArea.removeField(this);
            // The range is invalidated only when a field was actually removed.
            pivot.invalidate();
        }
    }

    //----------------------------------------------------------------------------
    protected boolean isGrouped() { return false; }

    //----------------------------------------------------------------------------
    protected AbstractItem getPage()
        throws DataConflictException
    {
        // This method and the other page methods reject every call with eFieldNotInPageArea until
        // overridden; API.getPageItems turns this exception into null, while API.getPage passes it
        // on.
        throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
    }

    //----------------------------------------------------------------------------
    protected void setPage(String pItemName)
        throws DataConflictException
    {
        throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
    }

    //----------------------------------------------------------------------------
    protected void setPage(ItemImpl pItem)
        throws DataConflictException
    {
        throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
    }

    //----------------------------------------------------------------------------
    protected AbstractItem.Array getPageItems()
        throws DataConflictException
    {
        throw new DataConflictException(DataConflictException.eFieldNotInPageArea);
    }

    //----------------------------------------------------------------------------
    // Is this field in the inner group (last column or row)?
    protected boolean isInner()
    {
        AreaImpl area = getArea();
        // Only areas of type 1 and 2 count, so a hidden field, or a field in any other area, is
        // never inner.
        if (area == null || (area.getType() != 2 && area.getType() != 1))
            return false;

        // The position is compared with the area's getLast value, so for a summary in the data
        // area the summary index is what gets compared.
        return getPosition() == area.getLast();
    }


    //----------------------------------------------------------------------------
    protected CharBuffer getSourceName() { throw new F1UnsupportedOperationException(); }

    //----------------------------------------------------------------------------
    public Field getFieldAPI()
    {
        // The wrapper is created on first request and then reused, so repeated calls return the
        // same Field object. Because the field is transient, a deserialized field starts with none
        // and builds a new one.
        if (m_api == null)
            m_api = new API();

        return m_api;
    }

    //----------------------------------------------------------------------------
    /**
     * Cast the given API counterpart to its implementation class.
     * @param api The API object
     * @throws java.lang.ClassCastException If the cast object is of the wrong type
     * @return The real object
     */
    public static PivotField fromAPI(Field api)
    {
        // Throw an exception if the API object passed in isn't an implementation. It is an error condition
        // and no field (a field list with nothing selected) gives none
        return api == null ? null : ((API)api).getField();
    }

    //----------------------------------------------------------------------------
    protected class API
        implements Field
    {
        //----------------------------------------------------------------------------
        // Implementation
        //----------------------------------------------------------------------------
        /**
         * Return the implementation object
         */
        protected final PivotField getField() { return PivotField.this; }

        //----------------------------------------------------------------------------
        private Item addCalculatedItem(String itemName, String formula, BasicLocaleInfo basicLocaleInfo)
            throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception
        {
            // Private helper with no locking or deleted check of its own; both public callers do
            // those first and differ only in the BasicLocaleInfo they pass.
            if (getPivotRange().isInvalidPivotRange())
                throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

            // This wrapper is created over the pivot group rather than the single range, as it is
            // for every calculated-item, formula and field-group edit in this class.
            ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange().getPivotGroup(), getPivotRange().getBook());
            try {
                ItemImpl item = getField().addCalculatedItem( itemName, formula, basicLocaleInfo );
                // validate is reached only when the add did not throw, so a failed add is never
                // validated; finish runs in every case.
                wrapper.validate();
                return item.getItemAPI();
            } finally {
                wrapper.finish();
            }
        }

        
        /**
         * Called first in nearly every public method, so calls on a deleted field throw the
         * unchecked DeletedObjectException.
         */
        private void checkDeleted()
        {
            if (getField().isDeleted())
                throw new DeletedObjectException();
        }

        //----------------------------------------------------------------------------
        // Interface - Field
        //----------------------------------------------------------------------------
        public Item addCalculatedItem(String sItemName, String sFormula)
            throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception
        { 
            // getLock is called before the try, so releaseLock in finally runs only for a lock
            // that was actually taken.
            getLock();
            try {
                checkDeleted();
                // This variant passes getBasicLocaleInfo with the fixed argument, while
                // addCalculatedItemLocal passes the no-argument version.
                return addCalculatedItem(sItemName, sFormula, PivotField.this.getGroup().getBasicLocaleInfo(536870912));
            } finally {
                releaseLock();
            }
        }
        
        //----------------------------------------------------------------------------
        public Item addCalculatedItemLocal(String sItemName, String sFormula)
            throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception
        { 
            getLock();
            try {
                checkDeleted();
                return addCalculatedItem(sItemName, sFormula, PivotField.this.getGroup().getBasicLocaleInfo());
            } finally {
                releaseLock();
            }
        }
        
        //----------------------------------------------------------------------------
        public void applyFieldGroupDef(FieldGroupDef fieldGroupDef) throws InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception { 
            // Lock, deleted check, invalid-range check, then the wrapper: every editing method in
            // this class follows this order, so a deleted field reports DeletedObjectException
            // before any range problem.
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
        
                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange().getPivotGroup(), getPivotRange().getBook());
                try {
                    // Throws ClassCastException if the argument is not a FieldGroupDefImpl.
                    getField().applyFieldGroupDef( (FieldGroupDefImpl)fieldGroupDef );
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean canAddToArea(Area area) { 
            getLock();
            try {
                checkDeleted();
                // If converting the Area yields null, canDragToArea asks canDragToHide.
                return getField().canDragToArea(AreaImpl.fromAPI(area)); 
            } finally {
                releaseLock();
            }
        }
        //----------------------------------------------------------------------------
        public void checkCanAddCalculatedItem() throws DataConflictException, InvalidPivotRangeException { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
                // Range validity is tested before the subclass check, which in the base class
                // throws F1UnsupportedOperationException.
                getField().checkCanAddCalculatedItem();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void checkCanShowDateGroupDialog() throws InvalidPivotRangeException { 
            // This check and the three that follow perform only the deleted and invalid-range
            // tests: each either throws or returns normally.
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void checkCanShowFieldSettings() throws InvalidPivotRangeException { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void checkCanShowItemFilterDlg() throws InvalidPivotRangeException { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void checkCanShowNumericGroupDialog() throws InvalidPivotRangeException { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public FieldGroupDef createFieldGroupDef() throws InvalidPivotRangeException { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
                // This only creates and returns a definition, so no ValidationWrapper is used.
                return getField().createFieldGroupDef(); 
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void deleteCalculatedItem(String itemName) throws InvalidPivotRangeException, F1Exception { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                // The wrapper is created after the validity check, so an invalid range throws
                // before any wrapper exists.
                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange().getPivotGroup(), getPivotRange().getBook());
                try {
                    getField().deleteCalculatedItem(itemName);
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public int getCalculatedItemCount() { 
            getLock();
            try {
                checkDeleted();
                return getField().getCalculatedItemCount();
            } catch (DataConflictException e) {
                // A DataConflictException from the field is reported as zero calculated items
                // instead of being passed on.
                return 0; 
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public Item getCalculatedItem(int itemIndex) { 
            getLock();
            try {
                checkDeleted();
                return getField().getCalculatedItem(itemIndex).getItemAPI();
            } catch (DataConflictException e) {
                // A DataConflictException gives null here rather than an exception.
                return null; 
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean hasCalculatedItem() { 
            getLock();
            try {
                checkDeleted();
                return getField().hasCalculatedItem();
            } catch (DataConflictException e) {
                return false; 
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public RowColumnFieldSettings getDataFieldSettings() { 
            getLock();
            try {
                checkDeleted();
                // Getters such as this one skip the invalid-range test and the wrapper; only the
                // deleted check applies.
                return getField().getDataFieldSettings();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public FieldGroupDef getFieldGroupDef() { 
            getLock();
            try {
                checkDeleted();
                return getField().getFieldGroupDef();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        private String getFormula(BasicLocaleInfo basicLocaleInfo) { 
            // No lock or deleted check here; getFormula and getFormulaLocal do both before calling
            // it.
            return getField().getFormula(basicLocaleInfo);
        }
        
        //----------------------------------------------------------------------------
        public String getFormula() { 
            getLock();
            try {
                checkDeleted();
                // Same pairing as for calculated items: this variant uses getBasicLocaleInfo with
                // the fixed argument, while getFormulaLocal uses the no-argument one.
                return getFormula(PivotField.this.getGroup().getBasicLocaleInfo(536870912));
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public String getFormulaLocal() { 
            getLock();
            try {
                checkDeleted();
                return getFormula(PivotField.this.getGroup().getBasicLocaleInfo());
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public FieldSettings getFieldSettings() { 
            getLock();
            try {
                checkDeleted();
                return getField().getFieldSettings();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public Item getItem(int itemIndex) throws InvalidIndexException { 
            getLock();
            try {
                checkDeleted();
                // The bound comes from this wrapper's getItemCount, which calls getLock a second
                // time before the first is released. That method returns 0 on
                // DataConflictException, so every index is then rejected with
                // InvalidIndexException.
                if (itemIndex < 0 || itemIndex >= getItemCount())
                    throw new InvalidIndexException();
                
                return getField().getAbstractItem(itemIndex).getItemAPI();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public Item getItem(String sItemName) { 
            getLock();
            try {
                checkDeleted();
                // The outer field's scratch buffer is filled with the name after getLock and
                // passed to the lookup, so no new CharBuffer is made per call.
                m_tempCB1.init(sItemName);
                AbstractItem item = getField().getAbstractItem( m_tempCB1 );
                // When the lookup returns null, null is returned rather than an exception.
                return item == null ? null : item.getItemAPI();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public int getItemCount() { 
            getLock();
            try {
                checkDeleted();
                return getField().getItemCount();
            } catch (DataConflictException e) {
                // A DataConflictException from the subclass is reported as zero items.
                return 0; 
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void getLock() {  getPivotRange().getLock(); }

        //----------------------------------------------------------------------------
        public String getName() { 
            getLock();
            try {
                checkDeleted();
                return getField().getName().toString();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public PivotRange.EArea getOrientation() { 
            getLock();
            try {
                checkDeleted();
                // Orientation starts as code 0 for a hidden field. An area supplies its own type
                // code, and a field with no area that is in the data area gets code 4.
                PivotRange.EArea eOrientation = PivotRange.EArea.get((short) 0);
                 AreaImpl area = PivotField.this.getArea();
                 if (area != null)
                    eOrientation = PivotRange.EArea.get(area.getType());
                 else if (PivotField.this.isInDataArea())
                    eOrientation = PivotRange.EArea.get((short) 4);
                
                return eOrientation;
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public int getPosition() { 
            getLock();
            try {
                checkDeleted();
                return getField().getPosition(); 
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public String getSourceName() { 
            getLock();
            try {
                checkDeleted();
                return getField().getSourceName().toString();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public Field getSummary(int itemIndex) throws DataConflictException, InvalidIndexException { 
            getLock();
            try {
                checkDeleted();
                if (itemIndex < 0 || itemIndex >= getItemCount())
                    throw new InvalidIndexException();
                return getField().getSummary(itemIndex).getFieldAPI();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public int getSummaryCount() { 
            getLock();
            try {
                checkDeleted();
                // The base getSummaryCount throws F1UnsupportedOperationException, which is not
                // caught here, unlike the DataConflictException that getItemCount maps to 0.
                return getField().getSummaryCount();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public SummaryFieldSettings getSummaryFieldSettings() { 
            getLock();
            try {
                checkDeleted();
                return getField().getSummaryFieldSettings();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void hide() throws AccessDeniedException, InvalidPivotRangeException, SelectionException, F1Exception { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                // Placement and settings edits wrap the single pivot range rather than the pivot
                // group.
                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                try {
                    getField().hide();
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean isCalculated() { 
            getLock();
            try {
                checkDeleted();
                return getField().isCalculated();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean isDataField() { 
            getLock();
            try {
                checkDeleted();
                return getField().isDataField();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean isDeleted() { 
            getLock();
            try {
                // A deleted field returns true here, before checkDeleted() is reached.
                if (getField().isDeleted())
                    return true;
                checkDeleted();
                return getField().isDeleted();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean isGrouped() { 
            getLock();
            try {
                checkDeleted();
                return getField().isGrouped();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean isInner() { 
            getLock();
            try {
                checkDeleted();
                return getField().isInner();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean isNumeric() { 
            getLock();
            try {
                checkDeleted();
                return getField().isNumeric();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public boolean isSummary() { 
            getLock();
            try {
                checkDeleted();
                return getField().isSummary();
            } finally {
                releaseLock();
            }
        }
  
        //----------------------------------------------------------------------------
        public void releaseLock() {  getPivotRange().releaseLock(); }

        //----------------------------------------------------------------------------
        public void setDataFieldSettings(RowColumnFieldSettings dataSettings) throws DataConflictException, InvalidPivotRangeException, F1Exception { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                try {
                    getField().setDataFieldSettings(dataSettings);
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void setFieldSettings(FieldSettings fieldSettings) throws DataConflictException, InvalidPivotRangeException, F1Exception { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                try {
                    // Throws ClassCastException if the settings object is not a FieldSettingsImpl.
                    getField().setFieldSettings( (FieldSettingsImpl)fieldSettings );
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        private void setFormula(String formula, BasicLocaleInfo basicLocaleInfo) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception { 
            // Private helper without locking; setFormula and setFormulaLocal take the lock and
            // check for deletion before calling it.
            if (getPivotRange().isInvalidPivotRange())
                throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

            ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange().getPivotGroup(), getPivotRange().getBook());
            try {
                getField().setFormula(formula, basicLocaleInfo);
                wrapper.validate();
            } finally {
                wrapper.finish();
            }
        }

        //----------------------------------------------------------------------------
        public void setFormula(String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception { 
            getLock();
            try {
                checkDeleted();
                setFormula(formula, PivotField.this.getGroup().getBasicLocaleInfo(536870912));
            } finally {
                releaseLock();
            }
        }
        
        //----------------------------------------------------------------------------
        public void setFormulaLocal(String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception { 
            getLock();
            try {
                checkDeleted();
                setFormula(formula, PivotField.this.getGroup().getBasicLocaleInfo());
            } finally {
                releaseLock();
            }
        }
        
        //----------------------------------------------------------------------------
        public void setName(String name) throws InvalidPivotRangeException, DuplicateNameException, InvalidNameException, F1Exception { 
            getLock();
            try {
                checkDeleted();
             
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                // A null name is refused before any CharBuffer is built.
                if (name == null)
                    throw new InvalidNameException(InvalidNameException.eInvalidFieldName);

                CharBuffer cbName = new CharBuffer( name );
                // The duplicate test runs on the outer field before renaming, so a clash throws
                // DuplicateNameException and leaves the name unchanged; no ValidationWrapper is
                // used for a rename.
                PivotField.this.checkName( cbName );

                // setName either copies cbName into a new buffer or reuses the existing one, so
                // cbName itself is not kept as the field's name.
                getField().setName(cbName);
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void setSummaryFieldSettings(SummaryFieldSettings summarySettings) throws InvalidPivotRangeException, F1Exception { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                // The settings are checked before the wrapper is created, so a rejected setting
                // throws without any validation step.
                PivotField.this.checkSummaryFieldSettings( summarySettings );

                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                try {
                    getField().setSummaryFieldSettings( summarySettings );
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public Item getPage() throws DataConflictException
        { 
            getLock();
            try {
                checkDeleted();
                // getPage has no invalid-range test; for a field outside the page area, the base
                // version throws DataConflictException, which reaches the caller.
                AbstractItem pageItem = getField().getPage();
                return pageItem == null ? null : pageItem.getItemAPI();
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void setPage(String pageItemName)
            throws InvalidPivotRangeException, DataConflictException, F1Exception
        {
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                try {
                    // The item is resolved by name in the subclass; the base version throws
                    // eFieldNotInPageArea.
                    getField().setPage(pageItemName);
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void setPage(Item pPageItem)
            throws InvalidPivotRangeException, DataConflictException, F1Exception
        {
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                try {
                    // ItemImpl.fromAPI converts the item before the field sees it.
                    getField().setPage(ItemImpl.fromAPI(pPageItem));
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public Item[] getPageItems()
            throws DataConflictException
        {
            getLock();
            try {
                checkDeleted();
                // A field not in the page area yields null here, because the base getPageItems
                // throws DataConflictException and the catch below handles it.
                return ItemImpl.getItemAPIs(getField().getPageItems());
            } catch (DataConflictException e) {
                return null; 
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void setPosition(int position) throws AccessDeniedException, InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception
        { 
            getLock();
            try {
                checkDeleted();
                if (getPivotRange().isInvalidPivotRange())
                    throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                try {
                    // Delegates to the field's setPosition, which bumps forward moves, maps
                    // out-of-range targets to -1 and invalidates the range.
                    getField().setPosition(position);
                    wrapper.validate();
                } finally {
                    wrapper.finish();
                }
            } finally {
                releaseLock();
            }
        }

        //----------------------------------------------------------------------------
        public void ungroup()
            throws F1Exception
        {
            getLock();
            try {
                checkDeleted();
                // For a field that is not grouped this is a silent no-op; the invalid-range test
                // and the wrapper apply only to grouped fields.
                if (getField().isGrouped()) { 
                    if (getPivotRange().isInvalidPivotRange())
                        throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);

                    ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
                    try {
                        ((FieldImpl)getField()).ungroup();
                        wrapper.validate();
                    } finally {
                        wrapper.finish();
                    }
                }
            } finally {
                releaseLock();
            }
        }
    }

    //----------------------------------------------------------------------------
    /**
     * Array of pivot fields.
     */
    public static class Array extends IndexArray
    {
        /**
         * Typed view of the stored objects, assigned in setObjects; get and find read from it.
         */
        private PivotField m_fields[];

        public Array() { super(PivotField.class, new com.f1j.util.Indexed.ArrayStrategy()); }

        protected Mutable sharedNewInstance(CopyInfo copyInfo) { return new PivotField.Array(); }
            
        void resetIndexes()
        {
            // The array's own indexes are reset first, then each field's resetIndexes runs, which
            // does nothing in the PivotField base class.
            super.setNewIndexToIdentity();

            for (int index=0; index < getSize(); index++)
                m_fields[index].resetIndexes();
        }

        protected void setObjects(Object[] objects) 
        {
            super.setObjects(objects);
            // The cast needs the array's runtime type to be PivotField[] or a subtype; an Object[]
            // that merely holds fields would throw ClassCastException.
            m_fields = (PivotField[])objects;
        }

        /**
         * An index beyond the backing array raises ArrayIndexOutOfBoundsException.
         */
        protected PivotField get(int iField) { return m_fields[iField]; }

        protected int find(CharBuffer sFieldName)
        {
            // The search runs from the end, so when two fields share a name the higher index wins;
            // for example, names A, B, A give 2 for A.
            int iField = getSize();

            while(--iField >= 0) {
                PivotField field = get(iField);
                // Names are compared with the field's group and the true flag, and a result of 0
                // counts as a match.
                if (field.getName().compare(field.getGroup(), sFieldName, true) == 0)
                    return iField;
            }

            // Returns -1 when no field matches, which includes an empty array.
            return -1;
        }
    }
}
