/*
 * Holds a pivot table's ordered list of summaries and turns the Accumulator's partial results into
 * the values written to the data cells. updateLayout derives the data cell area and the optional
 * top-left block from the pivot range's bounds. populateCells then walks every row line item
 * against every column line item and asks getComputedValue for the aggregate of each pair. It
 * applies the summary's calculation type (comparison with a base item, running total or share of a
 * total) and writes the result through putValueInCell. The list edits insertField, removeField,
 * createSummary and removeSummary keep the nested DataField in step, adding it to an area when a
 * second summary appears and taking it out when one is left. accumulateTotals pushes each leaf
 * cell's data into the total cells chained from its line items, and fillCalcItems and
 * checkCalcField hand calculated-item and calculated-field formulas to the Accumulator.
 */
package com.f1j.ss.pivot;

import com.obvivio.util.Debug;
import com.f1j.ss.Cell;
import com.f1j.ss.Constants;
import com.f1j.ss.Entry;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.RscBase;
import com.f1j.util.Value;

/**
 * The area of a pivot range that owns the summaries. It answers as the data area and takes part in
 * layout through two LayoutInfo slots. populateCells, accumulateTotals and fillCalcItems keep
 * scratch state in instance fields between their own calls, so one such call must finish before
 * another starts on the same object.
 */
public class DataArea extends AreaImpl
        implements Constants
{

    /**
     * Passes Resources.rscDropDataItems to the base constructor, then creates the empty summary
     * list, an Accumulator bound to the same pivot range and the scratch TArea that populateCells
     * and getRules reuse.
     */
    DataArea(PivotRangeImpl pivotrange)
    {
        super(pivotrange, Resources.rscDropDataItems);
        m_summaries = new Summary.Array();
        m_accumulator = new Accumulator(getPivotRange());
        m_tmpArea = new TArea();
    }

    /**
     * Creates the copy attached to the destination copy of the pivot range taken from CopyInfo. It
     * starts with an empty summary list, which sharedCopy then fills from the source.
     */
    protected Mutable sharedNewInstance(CopyInfo copyinfo)
    {
        return new DataArea(
                (PivotRangeImpl)getPivotRange().getDstCopy(copyinfo));
    }

    protected void sharedCopy(Const src, CopyInfo info)
    {
        // Copies the source's summaries into this list through the same CopyInfo before the base
        // class copies its own state.
        DataArea dataarea = (DataArea)src;
        m_summaries.copy(dataarea.m_summaries, info);
        super.sharedCopy(src, info);
    }

    /**
     * Reports the flag that findItemEntry sets when it meets a relative item index of 0.
     * fillCalcItems clears it before each formula check, so it reflects only the cell being
     * checked.
     */
    protected boolean isCurrentFormulasCircular()
    {
        return m_isFormulaChainCircular;
    }

    protected void setIsCurrentFormulasCircular(boolean isCircular)
    {
        m_isFormulaChainCircular = isCircular;
    }

    /**
     * Recomputes every rectangle of this area after the base layout. populateCells and getField
     * read m_dataLayout, which stays null until this has run at least once.
     */
    protected void updateLayout()
            throws AccessDeniedException, F1Exception
    {
        super.updateLayout();
        PivotRangeImpl pivotrangeimpl = getPivotRange();
        TArea tarea = pivotrangeimpl.getBounds();
        // The selection runs from the first data row and column to the bottom-right corner of the
        // pivot range's bounds, so the header rows and columns stay outside it.
        setSelectionArea(pivotrangeimpl.getFirstDataRow(),
                pivotrangeimpl.getFirstDataColumn(), tarea.getRow2(),
                tarea.getCol2());
        // The whole range is the full bounds, so the area also covers the header cells that
        // containsCell and getField may be asked about.
        setWholeRange(tarea.getRow1(), tarea.getCol1(), tarea.getRow2(),
                tarea.getCol2());
        // The data layout wraps exactly the selection computed above.
        m_dataLayout = createLayoutInfo(getSelectionArea(), false, 0, 0, 0, false);
        int summaryCount = getSummaryCount();
        if(pivotrangeimpl.wantsClassicLayout())
        {
            int colFieldCount = pivotrangeimpl.getColumnArea().getFieldCount();
            int rowFieldCount = pivotrangeimpl.getRowArea().getFieldCount();
            // Extra header rows in the classic top-left block: one per column field, less one when
            // there are row fields. Example: 2 column fields and 1 row field give 1, so the block
            // spans two rows. With no column fields it is 0 and the block is one row high.
            int extraRows = colFieldCount != 0 ? colFieldCount - (rowFieldCount != 0 ? 1 : 0) : 0;
            // The block runs from the bounds' corner across to the column just before the first
            // data column.
            m_topLeftLayout = createLayoutInfo(tarea.getRow1(), tarea.getCol1(), tarea.getRow1() + extraRows, pivotrangeimpl.getFirstDataColumn() - 1, false, 0, 0, 0, false);
            // With exactly one summary the corner cell shows that summary's name (see
            // populateCells), so the corner is registered as a label.
            if(summaryCount == 1)
                addLabel(tarea.getRow1(), tarea.getCol1());
        } else
        {
            // Non-classic layouts have no top-left block. getLayoutInfoCount then reports one
            // layout and isTopLeft is false for every cell.
            m_topLeftLayout = null;
        }
        int colFieldCount = pivotrangeimpl.getColumnArea().getFieldCount();
        int rowFieldCount = pivotrangeimpl.getRowArea().getFieldCount();
        // m_topLeftArea is populated through the pivot range at the end of populateCells and
        // checked by getRules. It is dropped when there are two or more summaries and no column
        // fields.
        if(summaryCount >= 2 && colFieldCount <= 0)
            m_topLeftArea = null;
        else
        {
            // Reuses the existing TArea instead of allocating a new one on each layout pass.
            if(m_topLeftArea == null)
                m_topLeftArea = new TArea();
            m_topLeftArea.setRow1(tarea.getRow1());
            m_topLeftArea.setCol1(tarea.getCol1());
            // The area ends two rows above the first data row when row fields exist and one row
            // above otherwise. Example: bounds starting at row 3 and a first data row of 6 with
            // row fields give rows 3 to 4.
            m_topLeftArea.setRow2(pivotrangeimpl.getFirstDataRow() - (rowFieldCount > 0 ? 2 : 1));
            m_topLeftArea.setCol2(pivotrangeimpl.getFirstDataColumn() - 1);
        }
    }

    /**
     * Index 1 (eLayoutTopLeft) selects the top-left block, which may be null. Any other index
     * gives the data layout.
     */
    protected com.f1j.ss.pivot.AreaImpl.LayoutInfo getLayoutInfo(int index)
    {
        return index != 1 ? m_dataLayout : m_topLeftLayout;
    }

    /**
     * Two layouts exist only while the classic top-left block exists.
     */
    protected int getLayoutInfoCount()
    {
        return m_topLeftLayout != null ? 2 : 1;
    }

    /**
     * Finds the summary or field that a sheet cell shows. The top-left block answers only when
     * there is a single summary. In the data cells the sole summary is returned, or, with several,
     * the data field's area resolves the cell. Everything else returns null, apart from the
     * non-classic header handled last.
     */
    protected PivotField getField(int row, int col)
    {
        int summaryCount = getSummaryCount();
        if(m_topLeftLayout != null && m_topLeftLayout.getCellArea().contains(row, col))
        {
            if(summaryCount == 1)
                return getDataField().getSummary(0);
        } else
        if(m_dataLayout.getCellArea().contains(row, col))
        {
            if(summaryCount == 1)
                return getSummary(0);
            // With several summaries the data field sits in a row or column area, and that area
            // maps the cell to the summary of its line item.
            if(summaryCount > 1)
                return ((RCArea)getDataField().getArea()).getSummary(row, col);
        } else
        if(!getPivotRange().wantsClassicLayout())
        {
            // In a non-classic layout, the column offset from the start of the column area's
            // selection is taken as a summary index. Example: a selection starting at column 4 and
            // a cell in column 6 give summary 2.
            Summary summary = getSummary(col - getPivotRange().getColumnArea().getSelectionArea().getCol1());
            if(summary != null)
                return summary;
        }
        return null;
    }

    /**
     * Marks the field as being in the data area after the base class has added it. createSummary
     * calls this the first time a base field is used.
     */
    protected void addField(PivotField pivotfield)
            throws AccessDeniedException, DataConflictException, F1Exception
    {
        super.addField(pivotfield);
        pivotfield.setInDataArea(true);
    }

    /**
     * Puts a field into the data area at the given position and then invalidates the pivot range.
     * A field that is not yet a summary is wrapped in a new one. A field in another area is first
     * removed from it, and the data field itself is ignored.
     */
    protected void insertField(AreaImpl areaimpl, PivotField pivotfield, int position, boolean formatting)
            throws AccessDeniedException, DataConflictException, F1Exception
    {
        PivotRangeImpl pivotrangeimpl = getPivotRange();
        // While the cache has item formulas, a field may not appear twice. Both a field sitting in
        // another area and a field that already underlies a summary here throw
        // eTwiceEnteredFieldsAndCalcItems.
        if(pivotrangeimpl.getCache().getItemFormulaCount() > 0)
        {
            if(pivotfield.getArea() != null && pivotfield.getArea() != areaimpl)
                throw new InvalidArgumentException(InvalidArgumentException.eTwiceEnteredFieldsAndCalcItems);
            for(int j = 0; j < getSummaryCount(); j++)
                if(pivotfield == getSummary(j).getBase())
                    throw new InvalidArgumentException(InvalidArgumentException.eTwiceEnteredFieldsAndCalcItems);

        }
        if(pivotfield.isDataField())
            return;
        // A negative position or one past the end means append. The size is taken before any new
        // summary is created, so a newly created summary already sits at this position.
        if(position > m_summaries.getSize() || position < 0)
            position = m_summaries.getSize();
        Summary summary = null;
        if(pivotfield.isSummary())
        {
            // An existing summary is only reordered; it is not wrapped again.
            summary = (Summary)pivotfield;
        } else
        {
            // For a plain field, the field is detached from its old area without running fixup
            // there, then a summary is created, which also appends it to the list.
            if(areaimpl != null && areaimpl != this)
                areaimpl.removeField(pivotfield, false);
            summary = createSummary((FieldImpl)pivotfield);
            // The second summary makes the data field necessary, so it is inserted into the
            // default area at the default index that DataField.fixupPivot records.
            if(getSummaryCount() == 2)
                pivotrangeimpl.getDataDefaultArea().insertField(null, getDataField(), pivotrangeimpl.getDataDefaultIndex());
        }
        // Moves the summary when it is not already at the position. An existing summary asked to
        // go to the end uses size minus one, because the list still contains it. Example: with 3
        // summaries, moving summary 0 to position 3 becomes position 2, so after the remove and
        // insert it ends up last.
        if(getSummaryIndex(summary) != position)
        {
            if(position == m_summaries.getSize())
                position--;
            m_summaries.remove(summary);
            m_summaries.insert(summary, position);
        }
        pivotfield.setInDataArea(true);
        // fixupPivot runs only when the caller asks for formatting. The range is invalidated in
        // either case, so it is laid out again.
        if(formatting)
            pivotfield.fixupPivot();
        pivotrangeimpl.invalidate();
    }

    /**
     * Removing a plain field takes it out of the area and deletes every summary built on it.
     * Removing a summary goes through removeSummary. When a plain-field removal leaves exactly one
     * summary, the data field leaves its area, mirroring insertField, which adds it with the
     * second summary.
     */
    protected void removeField(PivotField pivotfield, boolean formatting)
            throws AccessDeniedException, F1Exception
    {
        if(!pivotfield.isSummary())
        {
            super.removeField(pivotfield, false);
            pivotfield.setInDataArea(false);
            boolean removedSummary = false;
            // Walks backward so that removing an entry does not shift the indexes still to be
            // visited.
            for(int i = getSummaryCount(); --i >= 0;)
            {
                Summary summary = m_summaries.get(i);
                if(summary.getBase() == pivotfield)
                {
                    removedSummary = true;
                    m_summaries.remove(summary);
                }
            }

            // Only a removal that actually deleted summaries can take the data field out.
            if(removedSummary && m_summaries.getSize() == 1)
            {
                DataField datafield = getDataField();
                datafield.getArea().removeField(datafield, true);
            }
        } else
        {
            removeSummary((Summary)pivotfield);
        }
        if(formatting)
            pivotfield.fixupPivot();
    }

    /**
     * Iteration intersects this area only on its field title, as isFieldTitle defines it.
     */
    protected boolean iterationIntersects(TAreaConst tareaconst)
    {
        return isFieldTitle(tareaconst);
    }

    /**
     * Conflicts with any range that touches the header block above and to the left of the data.
     * The block spans from the bounds' corner to one row above the first data row (two when row
     * fields exist) and to the column before the first data column.
     */
    protected boolean iterationConflicts(TAreaConst tareaconst)
    {
        PivotRangeImpl pivotrangeimpl = getPivotRange();
        return tareaconst.intersects(new TArea(pivotrangeimpl.getBounds().getRow1(), pivotrangeimpl.getBounds().getCol1(), pivotrangeimpl.getFirstDataRow() - (pivotrangeimpl.getRowArea().getFieldCount() <= 0 ? 1 : 2), pivotrangeimpl.getFirstDataColumn() - 1));
    }

    /**
     * Data items never allow iteration.
     */
    protected boolean canIterate(TAreaConst tareaconst)
    {
        return false;
    }

    /**
     * In the classic layout the title is the single bounds-corner cell, and only while there is
     * exactly one summary. Otherwise any range inside the column area's selection counts as the
     * title.
     */
    protected boolean isFieldTitle(TAreaConst tareaconst)
    {
        PivotRangeImpl pivotrangeimpl = getPivotRange();
        if(pivotrangeimpl.wantsClassicLayout())
            return getSummaryCount() == 1 && tareaconst.getRow1() == getPivotRange().getBounds().getRow1() && tareaconst.getCol1() == getPivotRange().getBounds().getCol1() && tareaconst.getNrRows() == 1 && tareaconst.getNrCols() == 1;
        else
            return pivotrangeimpl.getColumnArea().getSelectionArea().contains(tareaconst);
    }

    /**
     * Maps a range's first column to a summary index, counted from the start of the column area's
     * selection and clamped at 0. The result is 0 in the classic layout.
     */
    protected int getFirstFieldIndex(TAreaConst tareaconst)
    {
        return getPivotRange().wantsClassicLayout() ? 0 : Math.max(0, tareaconst.getCol1() - getPivotRange().getColumnArea().getSelectionArea().getCol1());
    }

    /**
     * Gives the last summary index covered by the range, capped at the last summary. Example: a
     * column area starting at column 4, a range ending at column 9 and 3 summaries give min(2, 5)
     * = 2.
     */
    protected int getLastFieldIndex(TAreaConst tareaconst)
    {
        return getPivotRange().wantsClassicLayout() ? 0 : Math.min(getSummaryCount() - 1, tareaconst.getCol2() - getPivotRange().getColumnArea().getSelectionArea().getCol1());
    }

    /**
     * Gives positional access to the summary list; this area's fields are its summaries.
     */
    protected PivotField getField(int pos)
    {
        return m_summaries.get(pos);
    }

    protected final DataField getDataField()
    {
        return getPivotRange().getDataField();
    }

    protected Summary createSummary(FieldImpl fieldimpl)
            throws AccessDeniedException, DataConflictException, F1Exception
    {
        CacheField cachefield = fieldimpl.getCacheField();
        // The default summary type is 0 for cache fields without strings or dates and 1 when the
        // field holds either. The calculation type starts at 0 and the name is generated.
        return createSummary(fieldimpl, !cachefield.hasString() && !cachefield.hasDate() ? (short)0 : 1, 0, null);
    }

    /**
     * Returns a summary name that is not yet in the list. Without a proposed name, the pivot
     * range's summary string for the type is formatted with the field name. If the name is taken,
     * a counter starting at 2 is appended: with X and X2 taken, the result is X3. The buffer
     * passed in is overwritten in place.
     */
    protected CharBuffer getUniqueSummaryName(FieldImpl fieldimpl, short type, CharBuffer charbuffer)
    {
        if(charbuffer == null)
            charbuffer = new CharBuffer(RscBase.formatString(getPivotRange().getSummaryString(type), fieldimpl.getName().toString()));
        // baseName keeps the unsuffixed text, so each attempt appends its counter to the original
        // name rather than to the previous attempt.
        CharBuffer baseName = getCB();
        baseName.copy(charbuffer);
        int i = 1;
        // The first pass checks the name as given. The loop ends as soon as find returns -1, that
        // is, when no summary has the name.
        for(int found = 0; found != -1; i++)
        {
            if(i > 1)
            {
                charbuffer.copy(baseName);
                charbuffer.append(i);
            }
            found = m_summaries.find(charbuffer);
        }

        return charbuffer;
    }

    protected Summary createSummary(FieldImpl fieldimpl, short type, int calculationType, CharBuffer charbuffer)
            throws AccessDeniedException, DataConflictException, F1Exception
    {
        // The base field joins the area the first time a summary uses it. Later summaries on the
        // same field reuse that entry.
        if(getFieldIndex(fieldimpl) < 0)
            addField(fieldimpl);
        charbuffer = getUniqueSummaryName(fieldimpl, type, charbuffer);
        Summary summary = new Summary(fieldimpl, type, calculationType, charbuffer);
        addSummary(summary);
        return summary;
    }

    /**
     * Appends without reordering; insertField moves the summary afterwards when needed.
     */
    private void addSummary(Summary summary)
    {
        m_summaries.add(summary);
    }

    /**
     * Removes the summary, notifies it, and then removes its base field unless another summary
     * still uses that field; that removal runs removeField's plain-field path with fixup. When one
     * summary remains, the data field leaves its area.
     */
    protected void removeSummary(Summary summary)
            throws AccessDeniedException, F1Exception
    {
        m_summaries.remove(summary);
        summary.doSummaryRemovedNotification();
        FieldImpl fieldimpl = summary.getBase();
        int summaryCount = getSummaryCount();
        // fieldimpl is set to null as soon as any remaining summary shares the base, which keeps
        // the field in the area.
        for(int j = 0; j < summaryCount; j++)
        {
            if(getSummary(j).getBase() != fieldimpl)
                continue;
            fieldimpl = null;
            break;
        }

        if(fieldimpl != null)
            removeField(fieldimpl, true);
        if(m_summaries.getSize() == 1)
        {
            DataField datafield = getDataField();
            datafield.getArea().removeField(datafield, true);
        }
    }

    protected Summary getSummary(int index)
    {
        return (Summary)m_summaries.getObject(index);
    }

    /**
     * Returns the field's position in the summary list, or -1 when it is absent.
     */
    protected int getSummaryIndex(PivotField pivotfield)
    {
        return m_summaries.find(pivotfield);
    }

    protected int getSummaryCount()
    {
        return m_summaries.getSize();
    }

    /**
     * Looks up a summary index by name; -1 when no summary has that name.
     */
    protected int getSummary(CharBuffer charbuffer)
    {
        return m_summaries.find(charbuffer);
    }

    /**
     * Searches from the last summary down for one whose base field name matches, so the highest
     * index wins; -1 when there is none. The Group used for the comparison is taken from the pivot
     * range of the first summary inspected.
     */
    protected int getSummaryByUnderlyingFieldName(CharBuffer charbuffer)
    {
        int found = -1;
        Group group = null;
        int j = getSummaryCount();
        do
        {
            if(j-- <= 0)
                break;
            Summary summary = getSummary(j);
            FieldImpl fieldimpl = summary.getBase();
            if(group == null)
                group = summary.getBase().getPivotRange().getGroup();
            if(fieldimpl.getName().compare(group, charbuffer, true) == 0)
            {
                found = j;
                break;
            }
        } while(true);
        return found;
    }

    protected void moveSummary(int from, int to)
    {
        // Moves one summary from index from to index to; ObjectArray.move takes the target first.
        m_summaries.move(to, from, 1);
    }

    /**
     * Returns null when no summary has the name, otherwise the summary itself.
     */
    protected Summary findSummary(String name)
    {
        CharBuffer charbuffer = getCB();
        charbuffer.init(name);
        int index = getSummary(charbuffer);
        if(index == -1)
            return null;
        else
            return getSummary(index);
    }

    protected void resetIndexes()
    {
        m_summaries.setNewIndexToIdentity();
    }

    /**
     * Prepares a fresh accumulation pass: the index mapping returns to identity and the
     * accumulator is reset with no area. The RCArea overload below resets it for that area
     * instead.
     */
    protected final void init()
            throws DataConflictException
    {
        m_summaries.setNewIndexToIdentity();
        m_accumulator.reset(null);
    }

    protected final void init(RCArea rcarea)
            throws DataConflictException
    {
        m_summaries.setNewIndexToIdentity();
        m_accumulator.reset(rcarea);
    }

    protected boolean isDataArea()
    {
        return true;
    }

    protected short getType()
    {
        return 4;
    }

    /**
     * Cells of the top-left block count as part of this area, in addition to the cells the base
     * class reports.
     */
    protected boolean containsCell(int row, int col)
    {
        return isTopLeft(row, col) || super.containsCell(row, col);
    }

    protected boolean isTopLeft(int row, int col)
    {
        return m_topLeftLayout != null && m_topLeftLayout.getCellArea().contains(row, col);
    }

    /**
     * Writes every data cell. With summaries, per-summary settings are computed first, then row
     * line items are crossed with column line items. Each cell is computed through
     * getComputedValue and the summary's calculation type, and rows or columns without partial
     * data get blank cells. Without summaries the pivot range fills the data cell area itself. The
     * top-left block or area is written last.
     */
    protected void populateCells()
    {
        PivotRangeImpl pivotrangeimpl = getPivotRange();
        FormatFactory formatfactory = pivotrangeimpl.getFormatFactory();
        int summaryCount = getSummaryCount();
        if(summaryCount > 0)
        {
            SheetImpl sheetimpl = getSheet();
            // The scratch values are created once and reused for every cell: m_workValue holds the
            // cell's result and m_workValue2 the value it is compared with.
            if(m_workValue == null)
            {
                m_workValue = new Value();
                m_workValue2 = new Value();
            }
            RCArea rowArea = pivotrangeimpl.getRowArea();
            RCArea colArea = pivotrangeimpl.getColumnArea();
            // The loops run to the counts that exclude eliminated items. rowLineItemCount and
            // colLineItemCount count all items and are used to locate the total line items in
            // calculation types 5 to 8.
            int rowCount = rowArea.getNumLineItemsExcludingEliminated();
            int colCount = colArea.getNumLineItemsExcludingEliminated();
            int rowLineItemCount = rowArea.getNumLineItems();
            int colLineItemCount = colArea.getNumLineItems();
            TArea tarea = m_dataLayout.getCellArea();
            int calcTypes[] = new int[summaryCount];
            FieldImpl displayFields[] = new FieldImpl[summaryCount];
            AreaImpl displayAreas[] = new AreaImpl[summaryCount];
            int displayItemIndexes[] = new int[summaryCount];
            ItemImpl displayItems[] = new ItemImpl[summaryCount];
            int displayFieldIndexes[] = new int[summaryCount];
            int index = 0;
            // For each summary with calculation type 1 to 4, caches the display field, its area
            // and, for row or column areas, its index there. For types 1 to 3 it also caches the
            // display item and its index, so the cell loop does not look them up per cell.
            do
            {
                if(index >= summaryCount)
                    break;
                Summary current = getSummary(index);
                calcTypes[index] = current.getCalculationType();
                if(calcTypes[index] == 1 || calcTypes[index] == 3 || calcTypes[index] == 2 || calcTypes[index] == 4)
                {
                    displayFields[index] = current.getDisplayField();
                    displayAreas[index] = displayFields[index].getArea();
                    if(displayAreas[index] instanceof RCArea)
                        displayFieldIndexes[index] = displayAreas[index].getFieldIndex(displayFields[index]);
                    if(calcTypes[index] != 4)
                    {
                        displayItemIndexes[index] = current.getDisplayItemIndex();
                        displayItems[index] = current.getDisplayItem();
                    }
                }
                index++;
            } while(true);
            // The current summary starts as summary 0. It switches whenever a row or column line
            // item carries its own summary; a column switch is made later, so it wins for that
            // cell. The state then carries over to later cells until the next switch.
            int summaryIndex = 0;
            Summary summary = getSummary(0);
            int calcType = calcTypes[0];
            FieldImpl displayField = displayFields[0];
            AreaImpl displayArea = displayAreas[0];
            int displayItemIndex = displayItemIndexes[0];
            ItemImpl displayItem = displayItems[0];
            int displayFieldIndex = displayFieldIndexes[0];
            for(int row = 0; row < rowCount; row++)
            {
                int sheetRow = tarea.getRow1() + row;
                // Rows past index 65535 and columns past 255 are skipped, so nothing is written
                // beyond those sheet indexes.
                if(sheetRow > 65535)
                    continue;
                LineItem rowItem = rowArea.getLineItem(row);
                // Line items marked for elimination after layout are skipped without writing
                // anything.
                if(rowItem.isEliminateAfterLayout())
                    continue;
                int rowPartialIndex = rowItem.getPartialIndex();
                // A row line item that has multiple data in the area names the summary used for
                // the whole row.
                if(rowPartialIndex != -1 && rowItem.hasMultiDataInArea())
                {
                    summaryIndex = rowItem.getSummaryIndex();
                    summary = getSummary(summaryIndex);
                    calcType = calcTypes[summaryIndex];
                    displayField = displayFields[summaryIndex];
                    displayArea = displayAreas[summaryIndex];
                    displayFieldIndex = displayFieldIndexes[summaryIndex];
                    displayItemIndex = displayItemIndexes[summaryIndex];
                    displayItem = displayItems[summaryIndex];
                }
                for(int col = 0; col < colCount; col++)
                {
                    int sheetCol = tarea.getCol1() + col;
                    if(sheetCol > 255)
                        continue;
                    LineItem colItem = colArea.getLineItem(col);
                    if(colItem.isEliminateAfterLayout())
                        continue;
                    // A row or column line item without accumulator data (partial index -1) yields
                    // a blank cell with that cell's format.
                    if(rowPartialIndex == -1 || colItem.getPartialIndex() == -1)
                    {
                        sheetimpl.setTextAndFormat(sheetRow, sheetCol, null, formatfactory.getFormat(sheetRow, sheetCol), false);
                        continue;
                    }
                    // A column line item with multiple data overrides the row's summary for this
                    // cell and, because the variables persist, for the cells after it.
                    if(colItem.hasMultiDataInArea())
                    {
                        summaryIndex = colItem.getSummaryIndex();
                        summary = getSummary(summaryIndex);
                        calcType = calcTypes[summaryIndex];
                        displayField = displayFields[summaryIndex];
                        displayArea = displayAreas[summaryIndex];
                        displayFieldIndex = displayFieldIndexes[summaryIndex];
                        displayItemIndex = displayItemIndexes[summaryIndex];
                        displayItem = displayItems[summaryIndex];
                    }
                    boolean hasValue = false;
                    // Dispatches on the summary's calculation type. Each case either leaves
                    // hasValue false, which writes a blank cell with the summary's format, or sets
                    // it so that putValueInCell writes m_workValue.
                    switch(calcType)
                    {
                    // Type 0 shows the computed value unchanged. Only a totals conflict blanks the
                    // cell; an empty result still goes to putValueInCell, which writes 0 or the
                    // null string.
                    case 0:
                        if(getComputedValue(row, col, m_workValue) != 2)
                            hasValue = true;
                        break;

                    // Types 1 to 3 compare the cell with the same cell of a base item of the
                    // display field, found in whichever area holds that field. Type 1 subtracts
                    // the base, type 2 divides by it, and type 3 takes (value - base) / base.
                    case 1:
                    case 2:
                    case 3:
                    {
                        int computed = getComputedValue(row, col, m_workValue);
                        // A totals conflict blanks the cell unless the column item is a block
                        // total with the data field in the row area, or the row item is a block
                        // total with the data field in the column area.
                        if(computed == 2 && (!colItem.isBlockTotal() || !rowArea.hasDataField()) && (!rowItem.isBlockTotal() || !colArea.hasDataField()))
                            break;
                        // The row area holds the display field, so the base is another row in the
                        // same column.
                        if(displayArea == rowArea)
                        {
                            // The cell is blank when the row cannot be compared at the display
                            // field's level. That holds when the row is not a data line with data
                            // and is neither a subtotal nor a top subtotal, or its depth does not
                            // pass the display field. It also holds when, for types 1 and 3 with a
                            // previous or next base (-1 or -2), the row is a subtotal not deeper
                            // than the display field or the data field offset.
                            if(!rowArea.isLineItemDataWithDataExcludeTopSubtotals(rowItem) && (!rowItem.isSubtotal() && !rowArea.isLineItemTopSubtotals(rowItem) || rowItem.getMaxViewIndex() <= displayFieldIndex) || rowItem.isSubtotal() && (calcType == 1 || calcType == 3) && (displayItemIndex == -1 || displayItemIndex == -2) && (rowItem.getMaxViewIndex() <= displayFieldIndex || rowItem.getMaxViewIndex() <= rowArea.getDataFieldOffset()))
                                break;
                            // The row is its own base when its element at the display field's
                            // level is the display item, or when, for type 2 with a previous or
                            // next base, it is a multi-data subtotal above the data field offset.
                            // Type 2 then gives 1 for a nonzero number and error code 2 for zero,
                            // while types 1 and 3 leave the cell blank.
                            if(displayItemIndex != -1 && displayItemIndex != -2 && rowItem.getElement(displayFieldIndex) == displayItem || (displayItemIndex == -1 || displayItemIndex == -2) && calcType == 2 && rowItem.isSubtotal() && rowItem.hasMultiDataInArea() && rowItem.getMaxViewIndex() - 1 < rowArea.getDataFieldOffset())
                            {
                                if(calcType == 2)
                                {
                                    if(m_workValue.isNumber())
                                    {
                                        if(m_workValue.m_nNumber == 0.0D)
                                            m_workValue.setError((short)2);
                                        else
                                            m_workValue.m_nNumber = 1.0D;
                                    } else
                                    if(!m_workValue.isError())
                                    {
                                        // A non-number, non-error result becomes error code 2 only
                                        // when getComputedValue reported no data (1); any other
                                        // code blanks the cell.
                                        if(computed != 1)
                                            break;
                                        m_workValue.setError((short)2);
                                    }
                                    hasValue = true;
                                }
                                break;
                            }
                            // locate the row line item that holds the base item
                            int other;
                            // For base -1, scans backward from the row above for the nearest line
                            // item of the same kind: same depth, data flag, summary, indent and
                            // type, and not a blank line. Its elements must match this row's at
                            // every level except the display field.
                            if(displayItemIndex == -1)
                            {
                                other = row;
                                while(--other >= 0)
                                {
                                    LineItem otherItem = rowArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != rowItem.getMaxViewIndex() || otherItem.isData() != rowItem.isData() || otherItem.getSummaryIndex() != rowItem.getSummaryIndex() || otherItem.isBlankLine() || otherItem.isIndentedData() != rowItem.isIndentedData() || otherItem.getType() != rowItem.getType())
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    // view reaches -1 only when no level outside the display field
                                    // differs, which marks a match.
                                    while(--view >= 0)
                                        if(rowArea.getField(view) != displayField && otherItem.getElement(view) != rowItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }
                                // With no earlier match, other becomes rowCount, the value the
                                // common code below treats as not found. A type 2 multi-data
                                // subtotal deeper than the data field offset is handled here
                                // instead: a nonzero number becomes 1, zero becomes error code 2,
                                // an error is kept, and anything else is blank.
                                if(other < 0)
                                {
                                    other = rowCount;
                                    if(calcType == 2 && rowItem.isSubtotal() && rowItem.hasMultiDataInArea() && rowItem.getMaxViewIndex() - 1 > rowArea.getDataFieldOffset())
                                    {
                                        if(!m_workValue.isNumber() && !m_workValue.isError())
                                            break;
                                        if(m_workValue.isNumber())
                                        {
                                            if(m_workValue.m_nNumber == 0.0D)
                                                m_workValue.setError((short)2);
                                            else
                                                m_workValue.m_nNumber = 1.0D;
                                            hasValue = true;
                                            break;
                                        }
                                        if(m_workValue.isError())
                                            hasValue = true;
                                        break;
                                    }
                                }
                            } else
                            if(displayItemIndex == -2)
                            {
                                // For base -2, applies the same match scanning forward from the
                                // next row. Running off the end leaves other equal to rowCount.
                                for(other = row + 1; other < rowCount; other++)
                                {
                                    LineItem otherItem = rowArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != rowItem.getMaxViewIndex() || otherItem.isData() != rowItem.isData() || otherItem.getSummaryIndex() != rowItem.getSummaryIndex() || otherItem.isBlankLine() || otherItem.isIndentedData() != rowItem.isIndentedData() || otherItem.getType() != rowItem.getType())
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    while(--view >= 0)
                                        if(rowArea.getField(view) != displayField && otherItem.getElement(view) != rowItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }

                                // This is the same type 2 special case as for a missing previous
                                // item, applied when no later match exists.
                                if(other == rowCount && calcType == 2 && rowItem.isSubtotal() && rowItem.hasMultiDataInArea() && rowItem.getMaxViewIndex() - 1 > rowArea.getDataFieldOffset())
                                {
                                    if(!m_workValue.isNumber() && !m_workValue.isError())
                                        break;
                                    if(m_workValue.isNumber())
                                    {
                                        if(m_workValue.m_nNumber == 0.0D)
                                            m_workValue.setError((short)2);
                                        else
                                            m_workValue.m_nNumber = 1.0D;
                                        hasValue = true;
                                        break;
                                    }
                                    if(m_workValue.isError())
                                        hasValue = true;
                                    break;
                                }
                            } else
                            {
                                // For a fixed base item, scans all rows for the line item that has
                                // the display item at the display field's level and matches this
                                // row at every other level.
                                for(other = 0; other < rowCount; other++)
                                {
                                    LineItem otherItem = rowArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != rowItem.getMaxViewIndex() || otherItem.isData() != rowItem.isData() || otherItem.getSummaryIndex() != rowItem.getSummaryIndex() || otherItem.isBlankLine() || otherItem.isIndentedData() != rowItem.isIndentedData() || otherItem.getType() != rowItem.getType())
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    while(--view >= 0)
                                        if(rowArea.getField(view) == displayField ? otherItem.getElement(view) != displayItem : otherItem.getElement(view) != rowItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }

                            }
                            // other below rowCount means a base row was found; its value in the
                            // same column is read into m_workValue2.
                            if(other < rowCount)
                            {
                                if(calcType == 2)
                                {
                                    if(!m_workValue.isError())
                                    {
                                        // Type 2 divides by the base only when the base is a
                                        // normal, nonzero number, and an empty cell counts as 0.
                                        // Example: 30 against a base of 120 gives 0.25. A zero,
                                        // missing or conflicting base gives error code 2, and an
                                        // error already in the cell is kept.
                                        if(getComputedValue(other, col, m_workValue2) == 0 && m_workValue2.isNumber() && m_workValue2.m_nNumber != 0.0D)
                                        {
                                            if(m_workValue.isEmpty())
                                                m_workValue.setValue(0.0D);
                                            m_workValue.m_nNumber /= m_workValue2.m_nNumber;
                                        } else
                                        {
                                            m_workValue.setError((short)2);
                                        }
                                    }
                                } else
                                if(calcType == 3)
                                {
                                    if(!m_workValue.isError())
                                    {
                                        // Type 3 gives (value - base) / base under the same
                                        // conditions, with a non-number value counted as 0.
                                        // Example: 150 against 120 gives 30 / 120 = 0.25.
                                        if(getComputedValue(other, col, m_workValue2) == 0 && m_workValue2.isNumber() && m_workValue2.m_nNumber != 0.0D)
                                        {
                                            if(m_workValue2.isError())
                                                m_workValue.copy(m_workValue2);
                                            else
                                            {
                                                if(!m_workValue.isNumber())
                                                    m_workValue.setValue(0.0D);
                                                m_workValue.m_nNumber -= m_workValue2.m_nNumber;
                                                m_workValue.m_nNumber /= m_workValue2.m_nNumber;
                                            }
                                        } else
                                        {
                                            m_workValue.setError((short)2);
                                        }
                                    }
                                } else
                                {
                                    // Type 1: a conflict in the cell itself blanks it, and a base
                                    // that is not a normal value or is empty counts as 0.
                                    if(computed == 2)
                                        break;
                                    if(getComputedValue(other, col, m_workValue2) != 0 || m_workValue2.isEmpty())
                                        m_workValue2.setValue(0.0D);
                                    // An empty cell shows minus the base, except on block totals
                                    // where it stays blank; otherwise the base is subtracted.
                                    // Example: 100 against 40 gives 60, and an empty cell against
                                    // 40 gives -40.
                                    if(m_workValue.isEmpty())
                                    {
                                        if(rowItem.isBlockTotal())
                                            break;
                                        m_workValue.setValue(-m_workValue2.m_nNumber);
                                    } else
                                    if(!m_workValue.isError())
                                    {
                                        if(m_workValue2.isError())
                                            m_workValue.copy(m_workValue2);
                                        else
                                        {
                                            if(!m_workValue.isNumber())
                                                m_workValue.setValue(0.0D);
                                            m_workValue.m_nNumber -= m_workValue2.m_nNumber;
                                        }
                                    }
                                }
                            } else
                            if(calcType == 2 && (displayItemIndex == -2 || displayItemIndex == -1))
                            {
                                // No base row was found. For type 2 with a previous or next base,
                                // a subtotal of type other than 1 crossing a column that is
                                // neither data nor block total turns a number or error into error
                                // code 2 when the accumulator does not support its summary type.
                                // Otherwise data lines become 1, and so do subtotals unless the
                                // column is a block total and the value is not a number.
                                if(rowItem.isSubtotal() && !colItem.isData() && !colItem.isBlockTotal() && rowItem.getType() != 1 && !m_accumulator.isSummaryTypeSupported(rowItem.getType() - 2) && (m_workValue.isNumber() || m_workValue.isError()))
                                {
                                    m_workValue.setError((short)2);
                                } else
                                if(rowItem.isData() || rowItem.isSubtotal() && (!colItem.isBlockTotal() || m_workValue.isNumber()))
                                    m_workValue.setValue(1.0D);
                            } else
                            if(displayItemIndex != -2 && displayItemIndex != -1)
                                m_workValue.setError((short)7);
                            else
                                m_workValue.setEmpty();
                        } else
                        if(displayArea == colArea)
                        {
                            // The column area holds the display field. The same rules as the row
                            // branch apply with rows and columns swapped, so the base is another
                            // column in the same row and the scans move left for -1 and right for
                            // -2.
                            if(!colArea.isLineItemDataWithDataExcludeTopSubtotals(colItem) && (!colItem.isSubtotal() && !colArea.isLineItemTopSubtotals(colItem) || colItem.getMaxViewIndex() <= displayFieldIndex) || colItem.isSubtotal() && (calcType == 1 || calcType == 3) && (displayItemIndex == -1 || displayItemIndex == -2) && (colItem.getMaxViewIndex() <= displayFieldIndex || colItem.getMaxViewIndex() <= colArea.getDataFieldOffset()))
                                break;
                            if(displayItemIndex != -1 && displayItemIndex != -2 && colItem.getElement(displayFieldIndex) == displayItem || (displayItemIndex == -1 || displayItemIndex == -2) && calcType == 2 && colItem.isSubtotal() && colItem.hasMultiDataInArea() && colItem.getMaxViewIndex() - 1 < colArea.getDataFieldOffset())
                            {
                                if(calcType == 2)
                                {
                                    if(m_workValue.isNumber())
                                    {
                                        if(m_workValue.m_nNumber == 0.0D)
                                            m_workValue.setError((short)2);
                                        else
                                            m_workValue.m_nNumber = 1.0D;
                                    } else
                                    if(!m_workValue.isError())
                                    {
                                        if(computed != 1)
                                            break;
                                        m_workValue.setError((short)2);
                                    }
                                    hasValue = true;
                                }
                                break;
                            }
                            // locate the column line item that holds the base item
                            int other;
                            // For base -1, scans leftward for the nearest column of the same kind
                            // that matches at every level except the display field.
                            if(displayItemIndex == -1)
                            {
                                other = col;
                                while(--other >= 0)
                                {
                                    LineItem otherItem = colArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != colItem.getMaxViewIndex() || otherItem.isData() != colItem.isData() || otherItem.getSummaryIndex() != colItem.getSummaryIndex() || otherItem.isBlankLine() || otherItem.isIndentedData() != colItem.isIndentedData() || otherItem.getType() != colItem.getType())
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    while(--view >= 0)
                                        if(colArea.getField(view) != displayField && otherItem.getElement(view) != colItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }
                                if(other < 0)
                                {
                                    // No earlier column matched; other is set to colCount, except
                                    // for the type 2 multi-data subtotal case handled right here.
                                    other = colCount;
                                    if(calcType == 2 && colItem.isSubtotal() && colItem.hasMultiDataInArea() && colItem.getMaxViewIndex() - 1 > colArea.getDataFieldOffset())
                                    {
                                        if(!m_workValue.isNumber() && !m_workValue.isError())
                                            break;
                                        if(m_workValue.isNumber())
                                        {
                                            if(m_workValue.m_nNumber == 0.0D)
                                                m_workValue.setError((short)2);
                                            else
                                                m_workValue.m_nNumber = 1.0D;
                                        }
                                        hasValue = true;
                                        break;
                                    }
                                }
                            } else
                            if(displayItemIndex == -2)
                            {
                                // For base -2, scans rightward from the next column with the same
                                // match.
                                for(other = col + 1; other < colCount; other++)
                                {
                                    LineItem otherItem = colArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != colItem.getMaxViewIndex() || otherItem.isData() != colItem.isData() || otherItem.getSummaryIndex() != colItem.getSummaryIndex() || otherItem.isBlankLine() || otherItem.isIndentedData() != colItem.isIndentedData() || otherItem.getType() != colItem.getType())
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    while(--view >= 0)
                                        if(colArea.getField(view) != displayField && otherItem.getElement(view) != colItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }

                                if(other == colCount && calcType == 2 && colItem.isSubtotal() && colItem.hasMultiDataInArea() && colItem.getMaxViewIndex() - 1 > colArea.getDataFieldOffset())
                                {
                                    if(!m_workValue.isNumber() && !m_workValue.isError())
                                        break;
                                    if(m_workValue.isNumber())
                                    {
                                        if(m_workValue.m_nNumber == 0.0D)
                                            m_workValue.setError((short)2);
                                        else
                                            m_workValue.m_nNumber = 1.0D;
                                    }
                                    hasValue = true;
                                    break;
                                }
                            } else
                            {
                                // For a fixed base item, scans all columns for the one carrying
                                // the display item at the display field's level.
                                for(other = 0; other < colCount; other++)
                                {
                                    LineItem otherItem = colArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != colItem.getMaxViewIndex() || otherItem.isData() != colItem.isData() || otherItem.getSummaryIndex() != colItem.getSummaryIndex() || otherItem.isBlankLine() || otherItem.isIndentedData() != colItem.isIndentedData() || otherItem.getType() != colItem.getType())
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    while(--view >= 0)
                                        if(colArea.getField(view) == displayField ? otherItem.getElement(view) != displayItem : otherItem.getElement(view) != colItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }

                            }
                            if(other < colCount)
                            {
                                if(calcType == 2)
                                {
                                    if(!m_workValue.isError())
                                    {
                                        // Type 2 against the base column in the same row: it
                                        // divides by a normal, nonzero base and otherwise gives
                                        // error code 2.
                                        if(getComputedValue(row, other, m_workValue2) == 0 && m_workValue2.isNumber() && m_workValue2.m_nNumber != 0.0D)
                                        {
                                            if(m_workValue.isEmpty())
                                                m_workValue.setValue(0.0D);
                                            m_workValue.m_nNumber /= m_workValue2.m_nNumber;
                                        } else
                                        {
                                            m_workValue.setError((short)2);
                                        }
                                    }
                                } else
                                if(calcType == 3)
                                {
                                    if(!m_workValue.isError())
                                    {
                                        // Type 3 against the base column: (value - base) / base,
                                        // with a non-number value counted as 0.
                                        if(getComputedValue(row, other, m_workValue2) == 0 && m_workValue2.isNumber() && m_workValue2.m_nNumber != 0.0D)
                                        {
                                            if(m_workValue2.isError())
                                                m_workValue.copy(m_workValue2);
                                            else
                                            {
                                                if(!m_workValue.isNumber())
                                                    m_workValue.setValue(0.0D);
                                                m_workValue.m_nNumber -= m_workValue2.m_nNumber;
                                                m_workValue.m_nNumber /= m_workValue2.m_nNumber;
                                            }
                                        } else
                                        {
                                            m_workValue.setError((short)2);
                                        }
                                    }
                                } else
                                {
                                    // Type 1 against the base column: the base is subtracted, and
                                    // an empty cell shows minus the base unless the column is a
                                    // block total.
                                    if(computed == 2)
                                        break;
                                    if(getComputedValue(row, other, m_workValue2) != 0 || m_workValue2.isEmpty())
                                        m_workValue2.setValue(0.0D);
                                    if(m_workValue.isEmpty())
                                    {
                                        if(colItem.isBlockTotal())
                                            break;
                                        m_workValue.setValue(-m_workValue2.m_nNumber);
                                    } else
                                    if(!m_workValue.isError())
                                    {
                                        if(m_workValue2.isError())
                                            m_workValue.copy(m_workValue2);
                                        else
                                        {
                                            if(!m_workValue.isNumber())
                                                m_workValue.setValue(0.0D);
                                            m_workValue.m_nNumber -= m_workValue2.m_nNumber;
                                        }
                                    }
                                }
                            } else
                            if(calcType == 2 && (displayItemIndex == -2 || displayItemIndex == -1))
                            {
                                // No base column was found. These are the same outcomes as in the
                                // row branch: error code 2 for unsupported subtotal types, 1 for
                                // data and qualifying subtotals, error code 7 for a missing fixed
                                // item, and empty otherwise.
                                if(colItem.isSubtotal() && !rowItem.isData() && !rowItem.isBlockTotal() && colItem.getType() != 1 && !m_accumulator.isSummaryTypeSupported(colItem.getType() - 2) && (m_workValue.isNumber() || m_workValue.isError()))
                                {
                                    m_workValue.setError((short)2);
                                } else
                                if(colItem.isData() || colItem.isSubtotal() && (!rowItem.isBlockTotal() || m_workValue.isNumber()))
                                    m_workValue.setValue(1.0D);
                            } else
                            if(displayItemIndex != -2 && displayItemIndex != -1)
                                m_workValue.setError((short)7);
                            else
                                m_workValue.setEmpty();
                        } else
                        {
                            // The display field is in neither the row area nor the column area, so
                            // the cell shows error code 7.
                            m_workValue.setError((short)7);
                        }
                        // Every path that reaches this point writes m_workValue, including the
                        // error and empty results set above.
                        hasValue = true;
                        break;
                    }

                    case 4:
                    {
                        // Type 4 is a running total along the display field: the cell's own value,
                        // with empty counted as 0, plus the value already written in the previous
                        // matching row of this column.
                        int computed = getComputedValue(row, col, m_workValue);
                        if(m_workValue.isEmpty())
                            m_workValue.setValue(0.0D);
                        if(displayArea == rowArea)
                        {
                            // The cell is blank when the row is shallower than the display field,
                            // when it is neither a data line with data nor a qualifying subtotal,
                            // or when it lies in a block-total column with a totals conflict.
                            if(rowItem.getMaxViewIndex() - 1 < displayFieldIndex || !rowArea.isLineItemDataWithDataExcludeTopSubtotals(rowItem) && (!rowItem.isSubtotal() && !rowArea.isLineItemTopSubtotals(rowItem) || rowItem.getMaxViewIndex() <= displayFieldIndex) || colItem.isBlockTotal() && computed == 2)
                                break;
                            // Only rows deeper than the display field (and past the data field, if
                            // the row area has one), or exactly at its level, add a predecessor.
                            // Other rows keep their own value.
                            if(rowItem.getMaxViewIndex() - 1 > displayFieldIndex && (!rowArea.hasDataField() || rowItem.getMaxViewIndex() > rowArea.getDataFieldOffset()) || rowItem.getMaxViewIndex() - 1 == displayFieldIndex && (!rowArea.hasDataField() || displayFieldIndex >= rowArea.getDataFieldOffset()))
                            {
                                // add the running total of the previous matching row
                                int other = row;
                                // Scans upward for the closest row of the same depth that is a
                                // data line or a subtotal of the same summary and type. It must
                                // match this row at every level except the display field and the
                                // data field.
                                while(--other >= 0)
                                {
                                    LineItem otherItem = rowArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != rowItem.getMaxViewIndex())
                                        continue;
                                    if(!(otherItem.isData() && rowItem.isData() && otherItem.getSummaryIndex() == rowItem.getSummaryIndex() && !otherItem.isBlankLine() && otherItem.isIndentedData() == rowItem.isIndentedData() && otherItem.getType() == rowItem.getType() || otherItem.isSubtotal() && rowItem.isSubtotal() && otherItem.getSummaryIndex() == rowItem.getSummaryIndex() && otherItem.getType() == rowItem.getType()))
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    while(--view >= 0)
                                        if(rowArea.getField(view) != displayField && !rowArea.getField(view).isDataField() && otherItem.getElement(view) != rowItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }

                                if(other >= 0)
                                {
                                    // Reads the previously written sheet cell, which already holds
                                    // that row's running total, so this depends on rows being
                                    // written top to bottom in this pass. Example: 15 above and 5
                                    // here give 20. An error above replaces the value.
                                    Cell cell = sheetimpl.getCell(tarea.getRow1() + other, tarea.getCol1() + col);
                                    if(cell != null)
                                    {
                                        if(cell.isError())
                                            m_workValue.copy(cell);
                                        else
                                        if(cell.isNumber())
                                            m_workValue.m_nNumber += cell.m_nNumber;
                                    }
                                }
                            }
                        } else
                        if(displayArea == colArea)
                        {
                            // This is the column variant. Here a block-total row blanks the cell
                            // on any result other than a normal value, not only on a conflict.
                            if(colItem.getMaxViewIndex() - 1 < displayFieldIndex || !colArea.isLineItemDataWithDataExcludeTopSubtotals(colItem) && (!colItem.isSubtotal() && !colArea.isLineItemTopSubtotals(colItem) || colItem.getMaxViewIndex() <= displayFieldIndex) || rowItem.isBlockTotal() && computed != 0)
                                break;
                            if(colItem.getMaxViewIndex() - 1 > displayFieldIndex && (!colArea.hasDataField() || colItem.getMaxViewIndex() > colArea.getDataFieldOffset()) || colItem.getMaxViewIndex() - 1 == displayFieldIndex && (!colArea.hasDataField() || displayFieldIndex >= colArea.getDataFieldOffset()))
                            {
                                // add the running total of the previous matching column
                                int other = col;
                                while(--other >= 0)
                                {
                                    LineItem otherItem = colArea.getLineItem(other);
                                    if(otherItem.getMaxViewIndex() != colItem.getMaxViewIndex())
                                        continue;
                                    if(!(otherItem.isData() && colItem.isData() && otherItem.getSummaryIndex() == colItem.getSummaryIndex() && !otherItem.isBlankLine() && otherItem.isIndentedData() == colItem.isIndentedData() && otherItem.getType() == colItem.getType() || otherItem.isSubtotal() && colItem.isSubtotal() && otherItem.getSummaryIndex() == colItem.getSummaryIndex() && otherItem.getType() == colItem.getType()))
                                        continue;
                                    int view = otherItem.getMaxViewIndex();
                                    while(--view >= 0)
                                        if(colArea.getField(view) != displayField && !colArea.getField(view).isDataField() && otherItem.getElement(view) != colItem.getElement(view))
                                            break;
                                    if(view < 0)
                                        break;
                                }

                                if(other >= 0)
                                {
                                    // Reads the cell to the left in the same sheet row, which was
                                    // written earlier in this row's column loop.
                                    Cell cell = sheetimpl.getCell(sheetRow, tarea.getCol1() + other);
                                    if(cell != null)
                                    {
                                        if(cell.isError())
                                            m_workValue.copy(cell);
                                        else
                                        if(cell.isNumber())
                                            m_workValue.m_nNumber += cell.m_nNumber;
                                    }
                                }
                            }
                        } else
                        {
                            m_workValue.setError((short)7);
                        }
                        hasValue = true;
                        break;
                    }

                    case 5:
                        // Type 5 divides the value by this row's value in its total column. A
                        // conflict outside data lines blanks the cell, and an empty value counts
                        // as 0.
                        if(getComputedValue(row, col, m_workValue) == 2 && !colItem.isData() && !rowItem.isData())
                            break;
                        if(m_workValue.isEmpty())
                            m_workValue.setValue(0.0D);
                        if(m_workValue.isNumber())
                        {
                            // The total column is the last column line item, or, when the column
                            // area holds the data field, the one for the current summary among the
                            // last summaryCount columns. Example: 10 column line items, 3
                            // summaries and summary 1 give 10 + 1 - 3 = 8.
                            int totalCol = colLineItemCount - 1;
                            if(colArea.hasDataField())
                                totalCol = (colLineItemCount + summaryIndex) - getSummaryCount();
                            // A conflicting total blanks the cell; otherwise computePercentOf
                            // divides or sets an error.
                            if(getComputedValue(row, totalCol, m_workValue2) == 2)
                                break;
                            computePercentOf(m_workValue, m_workValue2);
                        }
                        hasValue = true;
                        break;

                    case 6:
                        // Type 6 applies the same rule against this column's total row, which is
                        // offset by the summary index when the row area holds the data field.
                        if(getComputedValue(row, col, m_workValue) == 2 && !colItem.isData() && !rowItem.isData())
                            break;
                        if(m_workValue.isEmpty())
                            m_workValue.setValue(0.0D);
                        if(m_workValue.isNumber())
                        {
                            int totalRow = rowLineItemCount - 1;
                            if(rowArea.hasDataField())
                                totalRow = (rowLineItemCount + summaryIndex) - getSummaryCount();
                            if(getComputedValue(totalRow, col, m_workValue2) == 2)
                                break;
                            computePercentOf(m_workValue, m_workValue2);
                        }
                        hasValue = true;
                        break;

                    case 7:
                        // Type 7 divides by the grand total cell. The data field adjustment
                        // applies to the total column when the column area holds the data field,
                        // and otherwise to the total row.
                        if(getComputedValue(row, col, m_workValue) == 2 && !colItem.isData() && !rowItem.isData())
                            break;
                        if(m_workValue.isEmpty())
                            m_workValue.setValue(0.0D);
                        if(m_workValue.isNumber())
                        {
                            int totalRow = rowLineItemCount - 1;
                            int totalCol = colLineItemCount - 1;
                            if(colArea.hasDataField())
                                totalCol = (colLineItemCount + summaryIndex) - getSummaryCount();
                            else
                            if(rowArea.hasDataField())
                                totalRow = (rowLineItemCount + summaryIndex) - getSummaryCount();
                            if(getComputedValue(totalRow, totalCol, m_workValue2) == 2)
                                break;
                            computePercentOf(m_workValue, m_workValue2);
                        }
                        hasValue = true;
                        break;

                    case 8:
                        // Type 8 computes value * grand total / row total / column total. The cell
                        // is blank on a conflict where a block total meets a subtotal or another
                        // block total.
                        if(getComputedValue(row, col, m_workValue) == 2 && (colItem.isBlockTotal() && rowItem.isSubtotal() || rowItem.isBlockTotal() && colItem.isSubtotal() || rowItem.isBlockTotal() && colItem.isBlockTotal()))
                            break;
                        if(m_workValue.isEmpty())
                            m_workValue.setValue(0.0D);
                        if(m_workValue.isNumber())
                        {
                            int totalRow = rowLineItemCount - 1;
                            int totalCol = colLineItemCount - 1;
                            if(colArea.hasDataField())
                                totalCol = (colLineItemCount + summaryIndex) - getSummaryCount();
                            else
                            if(rowArea.hasDataField())
                                totalRow = (rowLineItemCount + summaryIndex) - getSummaryCount();
                            // Only a normal grand total continues. An error in it is copied into
                            // the cell, and a non-number leaves the value unchanged.
                            if(getComputedValue(totalRow, totalCol, m_workValue2) != 0)
                                break;
                            if(m_workValue2.isError())
                            {
                                m_workValue.copy(m_workValue2);
                            } else
                            if(m_workValue2.isNumber())
                            {
                                // Example: value 10, grand total 200, row total 40 and column
                                // total 50 give 10 * 200 = 2000, then 2000 / 40 = 50, then 50 / 50
                                // = 1.
                                m_workValue.m_nNumber *= m_workValue2.m_nNumber;
                                if(getComputedValue(row, totalCol, m_workValue2) != 2)
                                {
                                    if(m_workValue2.isError())
                                    {
                                        m_workValue.copy(m_workValue2);
                                    } else
                                    if(m_workValue2.isNumber())
                                    {
                                        computePercentOf(m_workValue, m_workValue2);
                                        // The column total divides last, and only while the value
                                        // is still a number. A conflicting column total leaves the
                                        // partial result as it is.
                                        if(m_workValue.isNumber() && getComputedValue(totalRow, col, m_workValue2) != 2)
                                        {
                                            if(m_workValue2.isError())
                                                m_workValue.copy(m_workValue2);
                                            else
                                            if(m_workValue2.isNumber())
                                                computePercentOf(m_workValue, m_workValue2);
                                            else
                                                m_workValue.setError((short)2);
                                        }
                                    } else
                                    {
                                        m_workValue.setError((short)2);
                                    }
                                }
                            }
                        }
                        hasValue = true;
                        break;

                    // Any other calculation type leaves the cell blank.
                    default:
                        break;
                    }
                    // Results go through putValueInCell, which picks the number format from the
                    // summary. Blank cells still receive the summary's cell format.
                    if(hasValue)
                        putValueInCell(formatfactory, sheetRow, sheetCol, summary);
                    else
                        sheetimpl.setTextAndFormat(sheetRow, sheetCol, null, formatfactory.getFormat(sheetRow, sheetCol, summary), false);
                }

            }
            // When fewer column line items were written than the column area has fields, the
            // columns to the right of the written ones are handed to the pivot range through the
            // scratch area.
            if(colCount < colArea.getFieldCount())
            {
                m_tmpArea.copy(tarea);
                m_tmpArea.setCol1(tarea.getCol1() + colCount);
                pivotrangeimpl.populate(m_tmpArea);
            }
        } else
        {
            // With no summaries the pivot range fills the data cells itself.
            pivotrangeimpl.populate(m_dataLayout.getCellArea());
        }
        // The classic top-left block is written cell by cell with its formats, and the method
        // returns afterwards, so m_topLeftArea is not populated in this layout.
        if(m_topLeftLayout != null)
        {
            TArea topLeftCells = m_topLeftLayout.getCellArea();
            Summary titleSummary = summaryCount != 1 ? null : getSummary(0);
            int row1 = topLeftCells.getRow1();
            int col1 = topLeftCells.getCol1();
            int row2 = topLeftCells.getRow2();
            int col2 = topLeftCells.getCol2();
            for(int r = row1; r <= row2; r++)
            {
                for(int c = col1; c <= col2; c++)
                {
                    com.f1j.ss.Format format = formatfactory.getFormat(r, c);
                    // Only the corner cell, and only with exactly one summary, shows that
                    // summary's name; every other cell gets null text.
                    CharBuffer charbuffer = titleSummary == null || r != row1 || c != col1 ? null : titleSummary.getName();
                    getSheet().setTextAndFormat(r, c, charbuffer, format, false);
                }

            }

            return;
        }
        // an auto formatted range's corner is written blank, so a label moved out leaves none
        if(m_topLeftArea != null)
            pivotrangeimpl.populate(m_topLeftArea);
    }

    /**
     * Divides value by divisor in place; an error in divisor is copied through, and a non-number or
     * zero divisor turns value into error code 2. Example: 30 and 120 give 0.25.
     */
    private static void computePercentOf(Value value, Value divisor)
    {
        if(divisor.isError())
            value.copy(divisor);
        else
        if(divisor.isNumber() && divisor.m_nNumber != 0.0D)
            value.m_nNumber /= divisor.m_nNumber;
        else
            value.setError((short)2);
    }

    // Returns eNormalValue, eNoDataCase or eTotalsConflict.
    private int getComputedValue(int row, int col, Value value)
    {
        // Fills value with the accumulator's result for one pair of row and column line items,
        // choosing the summary type from the kinds of the two items. An item type of 1 means the
        // summary's own type applies, and other item types are shifted down by 2 to give the type
        // passed to the accumulator.
        PivotRangeImpl pivotrangeimpl = getPivotRange();
        RCArea rowArea = pivotrangeimpl.getRowArea();
        RCArea colArea = pivotrangeimpl.getColumnArea();
        LineItem rowItem = rowArea.getLineItem(row);
        int rowPartialIndex = rowItem.getPartialIndex();
        // An item counts as a total when it is a block total, subtotal, top subtotal or grand
        // total, or when it is a data line of an area without fields while there is a single
        // summary.
        boolean rowTotal = rowItem.isBlockTotal() || rowItem.isSubtotal() || rowArea.isLineItemTopSubtotals(rowItem) || rowItem.isGrandTotal() || rowItem.isData() && rowArea.getFieldCount() == 0 && getSummaryCount() == 1;
        LineItem colItem = colArea.getLineItem(col);
        int colPartialIndex = colItem.getPartialIndex();
        boolean colTotal = colItem.isBlockTotal() || colItem.isSubtotal() || colArea.isLineItemTopSubtotals(colItem) || colItem.isGrandTotal() || colItem.isData() && colArea.getFieldCount() == 0 && getSummaryCount() == 1;
        // Value is cleared first, so a pair that matches none of the branches reports eNoDataCase.
        value.setEmpty();
        if(rowTotal && colTotal)
        {
            // Usually one area holds the data field: dataItem is that area's item and otherItem
            // the other one. With no data field all three are null and summary 0 is used.
            RCArea dataFieldArea = rowArea.hasDataField() ? rowArea : colArea.hasDataField() ? colArea : null;
            LineItem dataItem = rowArea.hasDataField() ? rowItem : colArea.hasDataField() ? colItem : null;
            LineItem otherItem = rowArea.hasDataField() ? colItem : colArea.hasDataField() ? rowItem : null;
            Summary summary = getSummary(dataFieldArea == null ? 0 : dataItem.getSummaryIndex());
            int legacyNewIndex;
            int type;
            // Both are totals, and at least one of them is not a subtotal or block total (a grand
            // total, top subtotal or single data line).
            if(!rowItem.isBlockTotal() && !rowItem.isSubtotal() || !colItem.isBlockTotal() && !colItem.isSubtotal())
            {
                // If neither item is a subtotal or block total, the summary's own type applies.
                if(!rowItem.isBlockTotal() && !rowItem.isSubtotal() && !colItem.isBlockTotal() && !colItem.isSubtotal())
                {
                    legacyNewIndex = summary.getBase().getCacheField().getLegacyNewIndex();
                    type = summary.getType();
                } else
                {
                    // Mixed totals: the type comes from the side that is a subtotal or block
                    // total.
                    CacheField cachefield = summary.getBase().getCacheField();
                    legacyNewIndex = cachefield.getLegacyNewIndex();
                    LineItem nonTotalItem = !rowItem.isSubtotal() && !rowItem.isBlockTotal() ? rowItem : colItem;
                    // Calculated fields use type 0 in this branch.
                    if(summary.getBase().isCalcField())
                    {
                        type = 0;
                    } else
                    if(nonTotalItem == dataItem)
                    {
                        // The non-subtotal item is the data item, so the type comes from the other
                        // item. A calculated cache field starts at 2, which the shift turns into
                        // 0.
                        if(cachefield.isCalculatedField())
                            type = 2;
                        else
                            type = (dataItem == rowItem ? colItem : rowItem).getType();
                        if(type == 1)
                            type = summary.getType();
                        else
                            type -= 2;
                    } else
                    if(dataFieldArea == null)
                    {
                        // No data field: without subtotals, the block total's shifted type
                        // applies, or the summary's type when there is none. With a subtotal, the
                        // type of the item that is not the grand total applies when neither type
                        // is 1.
                        if(!rowItem.isSubtotal() && !colItem.isSubtotal())
                        {
                            if(!rowItem.isBlockTotal() && !colItem.isBlockTotal())
                                type = summary.getType();
                            else
                                type = (rowItem.isBlockTotal() ? rowItem.getType() : colItem.getType()) - 2;
                        } else
                        if(rowItem.getType() != 1 && colItem.getType() != 1)
                            type = (rowItem.isGrandTotal() ? colItem.getType() : rowItem.getType()) - 2;
                        else
                            type = summary.getType();
                    } else
                    {
                        // The data field is on the grand or top total's side, so the subtotal's
                        // type applies. A summary type the accumulator cannot compute takes the
                        // conflictValues entry for that item type and returns as a normal value.
                        type = (!rowItem.isBlockTotal() && !rowItem.isSubtotal() ? colItem : rowItem).getType();
                        if(type == 1)
                        {
                            type = summary.getType();
                        } else
                        {
                            type -= 2;
                            if(!m_accumulator.isSummaryTypeSupported(type))
                            {
                                value.copy(conflictValues[type + 2]);
                                return 0;
                            }
                        }
                    }
                }
            } else
            if(summary.getBase().isCalcField())
            {
                // Both items are subtotals or block totals on a calculated field, so type 0
                // applies. Block totals, and subtotals of types other than 1, crossing each other
                // are conflicts.
                legacyNewIndex = summary.getBase().getCacheField().getLegacyNewIndex();
                type = 0;
                if(dataItem == null)
                {
                    if(rowItem.getType() != 1 && colItem.getType() != 1)
                        return 2;
                } else
                if(dataItem.isBlockTotal() && (otherItem.isBlockTotal() || otherItem.getType() != 1) || dataItem.isSubtotal() && dataItem.getType() != 1 && (otherItem.isBlockTotal() || otherItem.isSubtotal() && otherItem.getType() != 1))
                    return 2;
            } else
            if(dataItem == null)
            {
                // No data field: both shifted item types must agree, or it is a conflict. Example:
                // item types 5 and 5 give summary type 3, while 5 and 6 return eTotalsConflict.
                legacyNewIndex = getSummary(0).getBase().getCacheField().getLegacyNewIndex();
                if(rowItem.getType() != 1 && colItem.getType() != 1)
                {
                    type = rowItem.getType() - 2;
                    if(type != colItem.getType() - 2)
                        return 2;
                } else
                if(rowItem.getType() == 1 && colItem.getType() == 1)
                {
                    type = getSummary(0).getType();
                } else
                {
                    // Exactly one item has type 1: the other item's shifted type applies. Above
                    // type 1 it is replaced by the conflictValues entry unless a block total
                    // crosses a subtotal.
                    type = (rowItem.getType() == 1 ? colItem.getType() : rowItem.getType()) - 2;
                    if((!rowItem.isBlockTotal() || !colItem.isSubtotal()) && (!colItem.isBlockTotal() || !rowItem.isSubtotal()) && type > 1)
                    {
                        value.copy(conflictValues[type + 2]);
                        return 0;
                    }
                }
            } else
            {
                CacheField cachefield = summary.getBase().getCacheField();
                legacyNewIndex = cachefield.getLegacyNewIndex();
                // The data item is a block total: the non-1 item type applies, and two different
                // non-1 types conflict.
                if(dataItem.isBlockTotal())
                {
                    short rowType = rowItem.getType();
                    short colType = colItem.getType();
                    if(summary.getBase().isCalcField())
                        return 1;
                    if(rowType == 1)
                    {
                        type = colType - 2;
                    } else
                    if(colType == 1)
                    {
                        type = rowType - 2;
                    } else
                    {
                        type = rowType - 2;
                        if(type != colType - 2)
                            return 2;
                    }
                } else
                {
                    // The data item is a subtotal. The cross item's type wins when it is not 1,
                    // and a different non-1 data item type then conflicts unless the cache field
                    // is calculated. Otherwise the data item's own type applies, checked for
                    // accumulator support, or else the summary's type.
                    short dataType = dataItem.getType();
                    if(otherItem.getType() != 1)
                    {
                        type = otherItem.getType() - 2;
                        if(!cachefield.isCalculatedField() && dataType != 1 && type != dataType - 2)
                            return 2;
                    } else
                    if(dataType != 1)
                    {
                        type = dataType - 2;
                        if(!m_accumulator.isSummaryTypeSupported(type))
                        {
                            value.copy(conflictValues[dataType]);
                            return 0;
                        }
                    } else
                    {
                        type = summary.getType();
                    }
                }
            }
            // The final true separates this total lookup from the plain lookup in getValue, which
            // passes false.
            m_accumulator.getValue(value, rowPartialIndex, colPartialIndex, legacyNewIndex, type, true);
        } else
        if(rowTotal || colTotal)
        {
            // Exactly one item is a total: totalArea and totalItem are that side, and crossArea
            // and crossItem the other.
            RCArea totalArea = rowTotal ? rowArea : colArea;
            RCArea crossArea = rowTotal ? colArea : rowArea;
            LineItem totalItem = rowTotal ? rowItem : colItem;
            LineItem crossItem = rowTotal ? colItem : rowItem;
            int legacyNewIndex;
            int type;
            // The data field is on the total's side, so the summary is the element at the data
            // field offset. Item types 13 and 1 and indented data use the summary's type; other
            // items use their shifted type.
            if(totalArea.hasDataField())
            {
                Summary summary = (Summary)totalItem.getElement(totalArea.getDataFieldOffset());
                legacyNewIndex = summary.getBase().getCacheField().getLegacyNewIndex();
                type = totalItem.getType() != 13 && totalItem.getType() != 1 && !totalItem.isIndentedData() ? totalItem.getType() - 2 : summary.getType();
                // For a calculated field, block totals and subtotals of a type other than 1 are
                // conflicts.
                if(summary.getBase().isCalcField() && (totalItem.isBlockTotal() || totalItem.isSubtotal() && totalItem.getType() != 1))
                    return 2;
            } else
            if(crossArea.hasDataField())
            {
                // The data field is on the cross side. A subtotal or block total takes its shifted
                // type, or the summary's type for type 1, and is a conflict for a calculated
                // field. Grand and top totals use the summary's type.
                Summary summary = (Summary)crossItem.getElement(crossArea.getDataFieldOffset());
                legacyNewIndex = summary.getBase().getCacheField().getLegacyNewIndex();
                if(totalItem.isSubtotal() || totalItem.isBlockTotal())
                {
                    type = totalItem.getType();
                    if(type == 1)
                        type = summary.getType();
                    else
                    if(summary.getBase().isCalcField())
                        return 2;
                    else
                        type -= 2;
                } else
                {
                    type = summary.getType();
                }
            } else
            {
                // No data field, so summary 0 is used. A block total, or a subtotal of type other
                // than 1, conflicts for calculated fields and otherwise takes its shifted type. A
                // block total of type 1 gives 0 when all cache items are numbers and 1 otherwise.
                Summary summary = getSummary(0);
                CacheField cachefield = summary.getBase().getCacheField();
                legacyNewIndex = cachefield.getLegacyNewIndex();
                if(totalItem.isSubtotal() && totalItem.getType() != 1 || totalItem.isBlockTotal())
                {
                    if(summary.getBase().isCalcField())
                        return 2;
                    type = totalItem.getType();
                    if(type == 1)
                        type = cachefield.allItemsAreNumbers() ? 0 : 1;
                    else
                        type -= 2;
                } else
                {
                    type = summary.getType();
                }
            }
            m_accumulator.getValue(value, rowPartialIndex, colPartialIndex, legacyNewIndex, type, true);
        } else
        if(rowArea.isLineItemDataWithDataExcludeTopSubtotals(rowItem) || rowItem.isData() && rowItem.isAccumulateData() || rowItem.isData() && rowArea.getFieldCount() == 0)
        {
            // Neither item is a total: a value exists only where both are data lines (data with
            // data, accumulated data, or data in an area without fields). The summary is summary 0
            // when there is one, else the element at the data field offset of the area that holds
            // the data field.
            if(colArea.isLineItemDataWithDataExcludeTopSubtotals(colItem) || colItem.isData() && colItem.isAccumulateData() || colItem.isData() && colArea.getFieldCount() == 0)
                getValue(value, rowPartialIndex, colPartialIndex, getSummaryCount() != 1 ? !rowArea.hasDataField() ? (Summary)colItem.getElement(colArea.getDataFieldOffset()) : (Summary)rowItem.getElement(rowArea.getDataFieldOffset()) : getSummary(0));
        }
        // Returns eNoDataCase when nothing was filled in and eNormalValue otherwise; conflicts
        // have already returned above.
        return value.isEmpty() ? 1 : 0;
    }

    /**
     * Plain cell lookup with the summary's own type and its base field's cache index.
     */
    protected void getValue(Value value, int row, int column, Summary summary)
    {
        int legacyNewIndex = summary.getBase().getCacheField().getLegacyNewIndex();
        short summaryType = summary.getType();
        m_accumulator.getValue(value, row, column, legacyNewIndex, summaryType, false);
    }

    /**
     * Sort values come straight from the accumulator for the given cell, field index and summary
     * type.
     */
    protected double getSortValue(int row, int column, int legacyNewIndex, int summaryType, boolean largestSort)
    {
        return m_accumulator.computeSortValues(row, column, legacyNewIndex, summaryType, largestSort);
    }

    /**
     * Writes m_workValue to the sheet. Numbers get the format built from the summary's value
     * format; empty results become 0 or the range's null string; anything else is written as an
     * error.
     */
    private void putValueInCell(FormatFactory formatfactory, int row, int col, Summary summary)
    {
        if(m_workValue.isNumber())
        {
            com.f1j.ss.Format format = formatfactory.getFormat(row, col, summary, summary.getValueFormat());
            getSheet().setNumberAndFormat(row, col, m_workValue.m_nNumber, format, false);
        } else
        {
            com.f1j.ss.Format format1 = formatfactory.getFormat(row, col);
            if(m_workValue.isEmpty())
            {
                // The null string replaces 0 only when the pivot range is set to display it.
                if(!getPivotRange().displayNullString())
                    getSheet().setNumberAndFormat(row, col, 0.0D, format1, false);
                else
                    getSheet().setTextAndFormat(row, col, getPivotRange().getNullString(), format1, false);
            } else
            {
                CharBuffer charbuffer = getPivotRange().getErrorString();
                // A non-number that is not an error becomes error code 3 so that it can be written
                // as an error.
                if(!m_workValue.isError())
                    m_workValue.setError((short)3);
                if(getPivotRange().displayErrorString())
                {
                    // An empty error string is replaced by null before the text is written.
                    if(charbuffer != null && charbuffer.isEmpty())
                        charbuffer = null;
                    getSheet().setTextAndFormat(row, col, charbuffer, format1, false);
                } else
                {
                    // The error code is held in the number slot and is cast to short for the
                    // sheet.
                    getSheet().setErrorAndFormat(row, col, (short)m_workValue.m_nNumber, format1, false);
                }
            }
        }
    }

    protected void accumulate(LineItem lineitem, LineItem colItem, int recordIndex)
    {
        // Nothing is accumulated without summaries.
        if(getSummaryCount() == 0)
            return;
        int partialIndex = lineitem.getPartialIndex();
        // A single-dimension table passes no column item and uses column index 0.
        int colPartialIndex = colItem != null ? colItem.getPartialIndex() : 0;
        m_accumulator.accumulate(partialIndex, colPartialIndex, recordIndex);
    }

    protected void accumulateTotals(LineItem rowItem, LineItem colItem)
    {
        // Skipped without summaries, for items without partial data, and for multi-data items
        // whose summary reports a legacy index above 0.
        if(getSummaryCount() == 0 || rowItem.getPartialIndex() == -1 || colItem.getPartialIndex() == -1)
            return;
        if(rowItem.hasMultiDataInArea() && getSummary(rowItem.getSummaryIndex()).getLegacyNewIndex() > 0)
            return;
        if(colItem.hasMultiDataInArea() && getSummary(colItem.getSummaryIndex()).getLegacyNewIndex() > 0)
        {
            return;
        } else
        {
            // The original items are stored in fields before the walk, because processRow and
            // processCol compare against them and processCol restarts every row from m_origColLI.
            m_origRowLI = rowItem;
            m_origColLI = colItem;
            // The original cell's child array and index are the source added into every total cell
            // reached.
            double childArray[] = m_accumulator.getChildArray(m_origRowLI.getPartialIndex(), m_origColLI.getPartialIndex());
            int childIndex = m_accumulator.getChildIndex(m_origRowLI.getPartialIndex(), m_origColLI.getPartialIndex());
            processRow(m_origRowLI, childArray, childIndex);
            return;
        }
    }

    private void processRow(LineItem rowItem, double childArray[], int childIndex)
    {
        // Visits this row and then every row reachable through its getNextSubGT and getNextBlock
        // links, recursing on each. A row with partial index -1 gets nothing, but its links are
        // still followed.
        if(rowItem.getPartialIndex() != -1)
            processCol(rowItem, m_origColLI, childArray, childIndex);
        if(rowItem.getNextSubGT() != null)
            processRow(rowItem.getNextSubGT(), childArray, childIndex);
        if(rowItem.getNextBlock() != null)
            processRow(rowItem.getNextBlock(), childArray, childIndex);
    }

    private void processCol(LineItem rowItem, LineItem colItem, double childArray[], int childIndex)
    {
        // Adds the original cell's child data into each pair except the original cell itself and
        // pairs where both items are data lines with data. Columns with partial index -1 get
        // nothing.
        if((rowItem != m_origRowLI || colItem != m_origColLI) && (!getPivotRange().getRowArea().isLineItemDataWithDataExcludeTopSubtotals(rowItem) || !getPivotRange().getColumnArea().isLineItemDataWithDataExcludeTopSubtotals(colItem)))
        {
            int rowPartialIndex = rowItem.getPartialIndex();
            int colPartialIndex = colItem.getPartialIndex();
            if(colPartialIndex != -1)
                m_accumulator.accumulate(m_accumulator.getChildArray(rowPartialIndex, colPartialIndex), m_accumulator.getChildIndex(rowPartialIndex, colPartialIndex), childArray, childIndex);
        }
        // Follows the column's subtotal and block links in the same way, keeping the row fixed.
        if(colItem.getNextSubGT() != null)
            processCol(rowItem, colItem.getNextSubGT(), childArray, childIndex);
        if(colItem.getNextBlock() != null)
            processCol(rowItem, colItem.getNextBlock(), childArray, childIndex);
    }

    protected void accumulateTotals(LineItem lineitem)
    {
        // This is the single-dimension form with column index 0; only m_origRowLI is set.
        if(getSummaryCount() == 0 || lineitem.getPartialIndex() == -1)
            return;
        if(lineitem.hasMultiDataInArea() && getSummary(lineitem.getSummaryIndex()).getLegacyNewIndex() > 0)
        {
            return;
        } else
        {
            m_origRowLI = lineitem;
            double childArray[] = m_accumulator.getChildArray(m_origRowLI.getPartialIndex(), 0);
            int childIndex = m_accumulator.getChildIndex(m_origRowLI.getPartialIndex(), 0);
            processVectorCell(m_origRowLI, childArray, childIndex);
            return;
        }
    }

    private void processVectorCell(LineItem lineitem, double childArray[], int childIndex)
    {
        // Adds the original line item's data into every chained line item that is neither the
        // original nor a data line with data.
        if(lineitem != m_origRowLI && !getPivotRange().getRowArea().isLineItemDataWithDataExcludeTopSubtotals(lineitem))
        {
            int partialIndex = lineitem.getPartialIndex();
            if(partialIndex != -1)
                m_accumulator.accumulate(m_accumulator.getChildArray(partialIndex, 0), m_accumulator.getChildIndex(partialIndex, 0), childArray, childIndex);
        }
        if(lineitem.getNextSubGT() != null)
            processVectorCell(lineitem.getNextSubGT(), childArray, childIndex);
        // The block step continues with processVectorCell, which does not read m_origColLI.
        if(lineitem.getNextBlock() != null)
            processVectorCell(lineitem.getNextBlock(), childArray, childIndex);
    }

    protected void dumpAccumulator()
    {
        m_accumulator.dumpTable();
    }

    protected void setUsed(PivotRangeImpl pivotrangeimpl)
    {
        for(int i = 0; i < m_summaries.getSize(); i++)
            m_summaries.get(i).setUsed(pivotrangeimpl);

    }

    protected boolean checkLocked(int row1, int col1, int row2, int col2)
            throws DataConflictException
    {
        // Throws eCannotChangeThisPart for any range spanning several rows and several columns. A
        // single row or column passes only when its first cell lies in the top-left block and
        // outside the selection, and then true is returned.
        boolean locked = row1 != row2 && col1 != col2;
        if(!locked)
            locked = getSelectionArea().contains(row1, col1) || m_topLeftLayout == null || !m_topLeftLayout.getCellArea().contains(row1, col1);
        if(locked)
            throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
        else
            return true;
    }

    protected boolean onEntry(int row, int col, Entry entry)
    {
        // Text entered in the corner renames summary 0, the summary whose name populateCells shows
        // there, and the method returns true.
        CharBuffer charbuffer = getCB();
        entry.getValue().getText(charbuffer, getPivotRange().getGroup());
        m_summaries.get(0).setName(charbuffer);
        return true;
    }

    protected boolean hasFieldUsedMoreThanOnce()
    {
        // A pairwise check for two summaries that share one base field; it stops at the first pair
        // found.
        int summaryCount = getSummaryCount();
        for(int j = 0; j < summaryCount; j++)
        {
            Summary summary = getSummary(j);
            for(int k = j + 1; k < summaryCount; k++)
            {
                Summary otherSummary = getSummary(k);
                if(summary.getBase() == otherSummary.getBase())
                    return true;
            }

        }

        return false;
    }

    // Returns the row in the high and the column in the low 32 bits, kRefError or kMissingItem.
    protected long findItemEntry(int row, int column, PTName ptname, int mode)
    {
        // Resolves the pivot field from the name's cache field. It looks in the row area unless
        // mode is 2; when mode is 2 or the field is not a row field, the column area is used.
        CacheField cachefield = ptname.getField();
        FieldImpl fieldimpl = getPivotRange().getField(cachefield.getLegacyNewIndex());
        int fieldIndex = mode != 2 ? getPivotRange().getRowArea().getFieldIndex(fieldimpl) : -1;
        boolean inRowArea = fieldIndex >= 0;
        if(!inRowArea)
            fieldIndex = getPivotRange().getColumnArea().getFieldIndex(fieldimpl);
        RCArea rcarea = inRowArea ? getPivotRange().getRowArea() : getPivotRange().getColumnArea();
        Object item = null;
        // The target item comes from the name's item, from an offset relative to the current line
        // item's item at that field, or from an absolute visible index.
        if(!ptname.isItemIndex())
            item = fieldimpl.getIndirectItem(ptname.getItem().getLegacyNewIndex());
        else
        if(ptname.isIndexRelative())
        {
            int itemIndex = ptname.getItemIndex();
            // A relative offset of 0 is flagged as circular on both the data area and the pivot
            // range, and kRefError is returned.
            if(itemIndex == 0)
            {
                getPivotRange().getDataArea().setIsCurrentFormulasCircular(true);
                getPivotRange().setCircularReferenceError(true);
                return -1L;
            }
            item = fieldimpl.getVisibleDataItemByRelativeIndex((ItemImpl)rcarea.getLineItem(inRowArea ? row : column).getElement(fieldIndex), itemIndex);
        } else
        {
            item = fieldimpl.getVisibleItemByIndex(ptname.getItemIndex());
        }
        // An item that cannot be resolved gives kRefError.
        if(item == null)
            return -1L;
        // Builds the wanted element path in m_workItems: the current line item's elements with the
        // field's level replaced by the target item. m_workItems is only allocated during
        // fillCalcItems.
        LineItem lineitem = rcarea.getLineItem(inRowArea ? row : column);
        for(int view = 0; view < lineitem.getMaxViewIndex(); view++)
            m_workItems[view] = lineitem.getElement(view);

        m_workItems[fieldIndex] = ((ItemImpl) (item));
        int lineItemCount = rcarea.getNumLineItems();
        int maxViewIndex = lineitem.getMaxViewIndex();
        int found;
        // Finds the first line item of the same depth that is not a block total, grand total or
        // blank line and whose elements equal that path at every level.
        for(found = 0; found < lineItemCount; found++)
        {
            LineItem candidate = rcarea.getLineItem(found);
            if(candidate.getMaxViewIndex() != maxViewIndex || candidate.isBlockTotal() || candidate.isBlockTotal() || candidate.isGrandTotal() || candidate.isBlankLine())
                continue;
            int view;
            for(view = 0; view < maxViewIndex; view++)
                if(candidate.getElement(view) != m_workItems[view])
                    break;

            if(view == maxViewIndex)
                break;
        }

        // When no line item matches, the result is kMissingItem.
        if(found == lineItemCount)
            return -2L;
        // Outside mode 2, for a column field the found index becomes the column and the row is
        // kept. For a row field the found index becomes the row and the column is kept. The row
        // goes in the high 32 bits: row 5 and found column 3 give (5 << 32) | 3.
        return (long)(!inRowArea && mode != 2 ? row : found) << 32 | (!inRowArea && mode != 2 ? found : column);
    }

    private void getFormIndexes(RCArea rcarea, boolean isCalcLIs[])
    {
        // Marks each line item of the area that has a calculated item at any level. The array must
        // hold at least getNumLineItems entries, and a null area leaves it untouched.
        if(rcarea != null)
        {
            int lineItemCount = rcarea.getNumLineItems();
            for(int j = 0; j < lineItemCount; j++)
            {
                isCalcLIs[j] = false;
                LineItem lineitem = rcarea.getLineItem(j);
                for(int k = 0; k < lineitem.getMaxViewIndex(); k++)
                {
                    AbstractItem abstractitem = lineitem.getElement(k);
                    if(abstractitem instanceof ItemImpl && ((ItemImpl)abstractitem).isCalcItem())
                        isCalcLIs[j] = true;
                }

            }

        }
    }

    private Rule getNextFormulaIndex(int row, int col, int mode)
    {
        // Returns the formula rule for a cell, or null when no calculated item is involved; the
        // evaluator is fetched lazily.
        if(m_rulesEvaluator == null)
            m_rulesEvaluator = getPivotRange().getCache().getForulaRulesEvaluator(getPivotRange());
        // Mode 0 checks both line item flags. Other modes check only the row flags and pass the
        // index as the row for mode 1 and as the column otherwise, with -1 on the unused side.
        if(mode == 0)
        {
            if(m_isRowCalcLIs[row] || m_isColCalcLIs[col])
                return m_rulesEvaluator.getForLineItems(row, col);
        } else
        if(m_isRowCalcLIs[row])
        {
            return m_rulesEvaluator.getForLineItems(mode != 1 ? -1 : row, mode != 1 ? row : -1);
        }
        return null;
    }

    protected void fillCalcItems(RCArea rcarea)
    {
        // Finds every cell whose line items involve a calculated item and hands its rule to the
        // accumulator. With no area it crosses row line items with column line items in mode 0.
        // With an area it crosses that area's line items with its fields, in mode 1 for a row area
        // and 2 otherwise. Nothing happens without summaries or item formulas.
        if(getSummaryCount() == 0)
            return;
        if(getPivotRange().getCache().getItemFormulaCount() == 0)
            return;
        RCArea rcarea1 = rcarea != null ? rcarea : getPivotRange().getRowArea();
        RCArea rcarea2 = rcarea != null ? null : getPivotRange().getColumnArea();
        int rowCount = rcarea1.getNumLineItems();
        int colCount = rcarea != null ? rcarea.getFieldCount() : rcarea2.getNumLineItems();
        int rowFieldCount = rcarea1.getFieldCount();
        int colFieldCount = rcarea == null ? rcarea2.getFieldCount() : 0;
        // m_workItems is the element path buffer for findItemEntry, sized to the larger field
        // count. It and the flag arrays exist only during this call and are cleared at the end.
        m_workItems = new AbstractItem[rowFieldCount <= colFieldCount ? colFieldCount : rowFieldCount];
        // the rules are taken afresh: calculated items may have come or gone since the last pass
        m_rulesEvaluator = null;
        m_isRowCalcLIs = new boolean[rowCount];
        getFormIndexes(rcarea1, m_isRowCalcLIs);
        m_isColCalcLIs = new boolean[colCount];
        boolean hasColCalc = false;
        if(rcarea2 != null)
        {
            getFormIndexes(rcarea2, m_isColCalcLIs);
            // hasColCalc records whether any column line item is calculated, so a row without
            // calculated items is still checked when some column has them.
            for(int i1 = 0; i1 < colCount; i1++)
            {
                if(!m_isColCalcLIs[i1])
                    continue;
                hasColCalc = true;
                break;
            }

        }
        for(int j1 = 0; j1 < rowCount; j1++)
        {
            LineItem lineitem = rcarea1.getLineItem(j1);
            // Skips totals, blank lines, grand totals of areas with more than one field or with a
            // single non-data field, rows with no calculated item on either side, and data lines
            // that carry no data.
            if(lineitem.isBlockTotal() || lineitem.isSubtotal() || lineitem.isBlankLine() || lineitem.isGrandTotal() && (rcarea1.getFieldCount() > 1 || rcarea1.getFieldCount() == 1 && !rcarea1.getField(0).isDataField()) || !m_isRowCalcLIs[j1] && !hasColCalc || lineitem.isData() && rcarea1.getFieldCount() != 0 && !rcarea1.isLineItemDataWithData(lineitem))
                continue;
            for(int k1 = 0; k1 < colCount; k1++)
            {
                if(rcarea == null)
                {
                    LineItem lineitem1 = rcarea2.getLineItem(k1);
                    // Applies the same filter to the column item; a cell is checked when its row
                    // or its column line item is calculated.
                    if(lineitem1.isBlockTotal() || lineitem1.isSubtotal() || lineitem1.isBlankLine() || lineitem1.isGrandTotal() && (rcarea2.getFieldCount() > 1 || rcarea2.getFieldCount() == 1 && !rcarea2.getField(0).isDataField()) || !m_isRowCalcLIs[j1] && !m_isColCalcLIs[k1])
                        continue;
                    // The circular flag is cleared before each check, so a mark from findItemEntry
                    // applies only to this cell.
                    setIsCurrentFormulasCircular(false);
                    checkForItemFormula(j1, k1, -1, null, 0);
                    continue;
                }
                // Field form: skips the data field, rows without calculated items and fields whose
                // wantAutoShow is false.
                PivotField pivotfield = rcarea1.getField(k1);
                if(pivotfield.isDataField() || !m_isRowCalcLIs[j1] || !((FieldImpl)pivotfield).wantAutoShow())
                    continue;
                setIsCurrentFormulasCircular(false);
                checkForItemFormula(j1, k1, -1, (FieldImpl)pivotfield, !rcarea.isRow() ? 2 : 1);
            }

        }

        m_workItems = null;
        m_isRowCalcLIs = null;
        m_isColCalcLIs = null;
    }

    protected void checkForItemFormula(int row, int col, int calcFieldIndex, FieldImpl fieldimpl, int mode)
    {
        // calcFieldIndex and fieldimpl are passed through to the accumulator together with the
        // rule.
        Rule rule = getNextFormulaIndex(row, col, mode);
        if(rule != null)
            m_accumulator.setCalcItemEntry(row, col, rule, calcFieldIndex, fieldimpl, mode);
    }

    protected void getRules(RangeImpl rangeimpl, TAreaConst tareaconst)
    {
        PivotRangeImpl pivotrangeimpl = getPivotRange();
        // A fully covered top-left area gets a whole rule. A partly covered one gets a partial
        // rule whose offsets are relative to the area's corner, and its end offsets are set only
        // when the overlap stops short. Example: top-left rows 3 to 5 and a request for rows 4 to
        // 10 give a partial first row of 1 and no partial last row.
        if(m_topLeftArea != null)
            if(tareaconst.contains(m_topLeftArea))
                rangeimpl.addRule(Rule.createTopLeftRule(pivotrangeimpl, false));
            else
            if(tareaconst.intersects(m_topLeftArea))
            {
                Rule rule = Rule.createTopLeftRule(pivotrangeimpl, true);
                m_tmpArea.copy(tareaconst);
                m_tmpArea.intersect(m_topLeftArea);
                rule.setPartialRow1(m_tmpArea.getRow1() - m_topLeftArea.getRow1());
                rule.setPartialCol1(m_tmpArea.getCol1() - m_topLeftArea.getCol1());
                if(m_tmpArea.getRow2() < m_topLeftArea.getRow2())
                    rule.setPartialRow2(m_tmpArea.getRow2() - m_topLeftArea.getRow1());
                if(m_tmpArea.getCol2() < m_topLeftArea.getCol2())
                    rule.setPartialCol2(m_tmpArea.getCol2() - m_topLeftArea.getCol1());
                rangeimpl.addRule(rule);
            }
        // The data items rule is added only when the request covers the whole selection area.
        if(getSummaryCount() > 0)
        {
            TArea tarea = getSelectionArea();
            if(tareaconst.contains(tarea))
                rangeimpl.addRule(Rule.createDataItemsRule(pivotrangeimpl, false, false));
            else
            if(tareaconst.intersects(tarea));
        }
    }

    protected void fixupAfterRefresh()
    {
        // Lets each summary repair itself after the cache has been refreshed.
        for(int i = 0; i < getSummaryCount(); i++)
            getSummary(i).fixupAfterRefresh();

    }

    protected boolean hasCalcFields()
    {
        // True as soon as any summary's base is a calculated field.
        for(int i = 0; i < getSummaryCount(); i++)
            if(getSummary(i).getBase().isCalcField())
                return true;

        return false;
    }

    protected void checkCalcField(int row, int col)
    {
        RCArea rowArea = getPivotRange().getRowArea();
        RCArea colArea = getPivotRange().getColumnArea();
        LineItem rowItem = rowArea.getLineItem(row);
        LineItem colItem = colArea.getLineItem(col);
        // Two-dimensional calculated field cell: nothing happens when either line item has no
        // partial data or when none of the candidate summaries uses a calculated field.
        if(rowItem.getPartialIndex() == -1 || colItem.getPartialIndex() == -1)
            return;
        boolean usesCalcField = (getSummaryCount() == 1 && getSummary(0).getBase().isCalcField()) || (rowItem.hasMultiDataInArea() && getSummary(rowItem.getSummaryIndex()).getBase().isCalcField()) || (colItem.hasMultiDataInArea() && getSummary(colItem.getSummaryIndex()).getBase().isCalcField());
        if(!usesCalcField)
            return;
        Summary summary = null;
        // The row's own summary wins over the column's, and summary 0 is used when neither item
        // carries multiple data with a calculated field.
        if(rowItem.hasMultiDataInArea() && getSummary(rowItem.getSummaryIndex()).getBase().isCalcField())
            summary = getSummary(rowItem.getSummaryIndex());
        else
        if(colItem.hasMultiDataInArea() && getSummary(colItem.getSummaryIndex()).getBase().isCalcField())
            summary = getSummary(colItem.getSummaryIndex());
        else
            summary = getSummary(0);
        // Hands the field's formula to the accumulator for this cell, with no area and array index
        // 0.
        m_accumulator.calculateFieldEntry(row, col, ((CalcField)summary.getBase().getCacheField()).getFormula(), null, 0);
    }

    protected void checkCalcField(int lineItemIndex, RCArea rcarea, int dataArrayIndex)
    {
        LineItem lineitem = rcarea.getLineItem(lineItemIndex);
        if(lineitem.getPartialIndex() == -1 || getSummaryCount() == 0)
            return;
        // Single-dimension form for one line item. Each pass looks up summary l for a data area
        // and the line item's own summary otherwise, and calls the accumulator only for calculated
        // fields.
        int slotCount = rcarea.isDataArea() ? 1 : getSummaryCount();
        for(int l = 0; l < slotCount; l++)
        {
            int summaryIndex = rcarea.isDataArea() ? l : getSummaryCount() <= 0 ? l : lineitem.getSummaryIndex();
            Summary summary = getSummary(summaryIndex);
            if(!summary.getBase().isCalcField())
                continue;
            m_accumulator.calculateFieldEntry(lineItemIndex, 0, ((CalcField)summary.getBase().getCacheField()).getFormula(), rcarea, dataArrayIndex);
        }

    }

    protected int findFirstSummaryForField(FieldImpl fieldimpl)
    {
        // Returns the lowest summary index whose base is the field, or -1.
        for(int i = 0; i < getSummaryCount(); i++)
            if(getSummary(i).getBase() == fieldimpl)
                return i;

        return -1;
    }

    protected void handleCalcFieldInitialization(LineItem rowItem, LineItem colItem)
    {
        m_accumulator.handleCalcFieldInitialization(rowItem, colItem);
    }

    protected void handleCalcFieldInitialization(RCArea rcarea, LineItem lineitem, Summary summary)
    {
        m_accumulator.handleCalcFieldInitialization(rcarea, lineitem, summary);
    }

    private static final int eItemCircRef = 1;
    private static final int eItemValue = 2;
    private static final int eItemFormula = 3;
    private static final int eItemNone = 4;
    public static final int eAreaTypeNormal = 0;
    public static final int eAreaTypeRowAreaVector = 1;
    public static final int eAreaTypeColAreaVector = 2;
    public static final int eAreaTypeFieldVector = 3;
    private static final int eNormalValue = 0;
    private static final int eNoDataCase = 1;
    private static final int eTotalsConflict = 2;
    private static final double CircularRefIndicator = -1.23456789E08;
    public static final long kRefError = -1L;
    public static final long kMissingItem = -2L;
    /**
     * These are the indexes that getLayoutInfo accepts.
     */
    protected static final int eLayoutData = 0;
    protected static final int eLayoutTopLeft = 1;
    /**
     * Fixed results used by getComputedValue when the accumulator cannot compute a summary type,
     * indexed by item type. Entries 0 and 1 stay null.
     */
    private static Value conflictValues[] = new Value[13];
    private static Value zeroValue = new Value();
    private static Value div0Value = new Value();
    /**
     * A scratch rectangle shared by populateCells and getRules.
     */
    private final TArea m_tmpArea;
    /**
     * The original row line item of the current accumulateTotals walk.
     */
    private LineItem m_origRowLI;
    private LineItem m_origColLI;
    /**
     * Summaries in display order; a line item's summary index indexes this list.
     */
    private final Summary.Array m_summaries;
    /**
     * The element path buffer, alive only during fillCalcItems.
     */
    private AbstractItem m_workItems[];
    /**
     * Calculated-item flags per line item, filled by getFormIndexes and alive only during
     * fillCalcItems.
     */
    private boolean m_isRowCalcLIs[];
    private boolean m_isColCalcLIs[];
    private boolean m_isFormulaChainCircular;
    /**
     * Created by the first populateCells with summaries and then reused.
     */
    private Value m_workValue;
    private Value m_workValue2;
    private final Accumulator m_accumulator;
    /**
     * Set by updateLayout and read by populateCells and getField.
     */
    private com.f1j.ss.pivot.AreaImpl.LayoutInfo m_dataLayout;
    private com.f1j.ss.pivot.AreaImpl.LayoutInfo m_topLeftLayout;
    /**
     * The top-left rectangle populated by populateCells and matched by getRules; null when
     * updateLayout decides there is none.
     */
    private TArea m_topLeftArea;
    /**
     * Fetched lazily by getNextFormulaIndex and reset at the start of fillCalcItems.
     */
    RulesEngine.LastRelevantEvaluator m_rulesEvaluator;

    static 
    {
        // zeroValue holds 0 and div0Value holds error code 2. Item types 2 to 12 map to one of
        // them, except entry 3, which is left null.
        zeroValue.setValue(0);
        div0Value.setError((short)2);
        conflictValues[2] = zeroValue;
        conflictValues[3] = null;
        conflictValues[4] = div0Value;
        conflictValues[5] = zeroValue;
        conflictValues[6] = zeroValue;
        conflictValues[7] = zeroValue;
        conflictValues[8] = zeroValue;
        conflictValues[9] = div0Value;
        conflictValues[10] = div0Value;
        conflictValues[11] = div0Value;
        conflictValues[12] = div0Value;
    }

    /**
     * A pseudo-field standing for the set of summaries, so they can be placed and reordered like
     * the items of an ordinary field. Its item list is the data area's summary list.
     */
    public static class DataField extends PivotField
    {

        DataField(DataArea dataarea, PivotRangeImpl pivotrangeimpl)
        {
            super(pivotrangeimpl);
            dataArea = dataarea;
            // m_bHitAllItems starts false, so the first setHitItems call marks everything.
            m_bHitAllItems = false;
        }

        public Mutable sharedNewInstance(CopyInfo copyinfo)
        {
            // Binds the copy to the destination copies of both the pivot range and the data area.
            PivotRangeImpl pivotrangeimpl = (PivotRangeImpl)getPivotRange().getDstCopy(copyinfo);
            DataArea dataarea = (DataArea)dataArea.getDstCopy(copyinfo);
            return new DataField(dataarea, pivotrangeimpl);
        }

        protected void finishRead()
        {
            int summaryCount = getSummaryCount();
            for(int j = 0; j < summaryCount; j++)
                getSummary(j).finishRead();

        }

        private DataArea getDataArea()
        {
            return dataArea;
        }

        protected boolean isDataField()
        {
            return true;
        }

        public CharBuffer getName()
        {
            CharBuffer charbuffer = super.getName();
            // Falls back to the pivot range's default data name when no name is set.
            if(charbuffer == null)
                charbuffer = getPivotRange().getDataDefaultName();
            return charbuffer;
        }

        protected void setUsed(PivotRangeImpl pivotrangeimpl)
        {
        }

        protected void fixupPivot()
                throws AccessDeniedException, F1Exception
        {
            // When the data field is in no area while several summaries exist, all summaries and
            // fields of the data area are cleared. When it is placed, its area type and index
            // become the defaults insertField uses to re-add it, with the last position stored as
            // -1. Example: the third of three fields gives -1, and the second gives 1.
            if(getArea() == null)
            {
                if(getSummaryCount() > 1)
                {
                    dataArea.m_summaries.clear();
                    dataArea.removeAllFields();
                }
            } else
            {
                getPivotRange().setDataDefaultArea(getArea().getType());
                int fieldIndex = getArea().getFieldIndex(this);
                getPivotRange().setDataDefaultIndex(fieldIndex == getArea().getFieldCount() - 1 ? -1 : fieldIndex);
            }
        }

        protected int getSummaryCount()
        {
            return getDataArea().getSummaryCount();
        }

        protected int findSummary(Summary summary)
        {
            return findItem(summary);
        }

        protected Summary getSummary(int iSummary)
        {
            return getDataArea().getSummary(iSummary);
        }

        protected Summary getSummary(String name)
        {
            // A name lookup directly on the summary list; null when absent.
            CharBuffer charbuffer = getArea().getCB();
            charbuffer.init(name);
            int index = dataArea.m_summaries.find(charbuffer);
            if(index == -1)
            {
                return null;
            } else
            {
                return dataArea.m_summaries.get(index);
            }
        }

        protected void resetIndexes()
        {
            // Resets the base class's indexes and the summary list's mapping.
            super.resetIndexes();
            dataArea.m_summaries.setNewIndexToIdentity();
        }

        protected boolean canDragToRow()
        {
            // The data field may be dragged to the row or column area or hidden, but not to the
            // page area.
            return true;
        }

        protected boolean canDragToColumn()
        {
            return true;
        }

        protected boolean canDragToPage()
        {
            return false;
        }

        protected boolean canDragToHide()
        {
            return true;
        }

        protected RowColumnFieldSettings getDataFieldSettings()
        {
            // Builds a settings object filled from this field.
            DataFieldSettingsImpl datafieldsettingsimpl = new DataFieldSettingsImpl(getGroup());
            datafieldsettingsimpl.put(this);
            return datafieldsettingsimpl;
        }

        public void setDataFieldSettings(RowColumnFieldSettings rowcolumnfieldsettings)
                throws DataConflictException
        {
            int itemCount = rowcolumnfieldsettings.getItemCount();
            boolean anyVisible = false;
            // The scan stops at the first visible item counted from the end.
            for(int j = itemCount; --j >= 0;)
            {
                anyVisible = rowcolumnfieldsettings.isVisible(j);
                if(anyVisible)
                    break;
            }

            // Settings that hide every item, including an empty set, throw eAllItemsHidden.
            // Otherwise they are applied and the range is invalidated.
            if(!anyVisible)
            {
                throw new DataConflictException(DataConflictException.eAllItemsHidden);
            } else
            {
                ((DataFieldSettingsImpl)rowcolumnfieldsettings).get(this);
                getPivotRange().invalidate();
                return;
            }
        }

        public AbstractItem getAbstractItem(int iItem)
        {
            // Integer.MAX_VALUE selects the null item; any other index selects a summary.
            return iItem != Integer.MAX_VALUE ? (AbstractItem)getSummary(iItem) : getNullItem();
        }

        protected int findItem(AbstractItem abstractitem)
        {
            return dataArea.m_summaries.find(abstractitem);
        }

        protected AbstractItem getItem(CharBuffer charbuffer)
        {
            int index = getDataArea().getSummary(charbuffer);
            return index != -1 ? (AbstractItem)getSummary(index) : null;
        }

        protected int getItemCount()
        {
            return getSummaryCount();
        }

        void setHitItems()
        {
            // The first call marks every summary and the null item and records that. Later calls
            // only assert that they are still marked, so clearHitItems must run before the set of
            // hits can change.
            if(!m_bHitAllItems)
            {
                int i = getSummaryCount();
                do
                {
                    if(i-- <= 0)
                        break;
                    Summary summary = getSummary(i);
                    summary.setHit();
                } while(true);
                getNullItem().setHit();
                m_bHitAllItems = true;
            } else
            {
                int j = getSummaryCount();
                do
                {
                    if(j-- <= 0)
                        break;
                    Summary summary = getSummary(j);
                    Debug.acassert(summary.isHit());
                } while(true);
                Debug.acassert(getNullItem().isHit());
            }
        }

        void clearHitItems()
        {
            // Clears every summary and the null item, so the next setHitItems call marks
            // everything again.
            int i = getSummaryCount();
            do
            {
                if(i-- <= 0)
                    break;
                Summary summary = getSummary(i);
                summary.clearHit();
            } while(true);
            getNullItem().clearHit();
            m_bHitAllItems = false;
        }

        boolean isHitAllItems()
        {
            return m_bHitAllItems;
        }

        public CharBuffer getSourceName()
        {
            return getPivotRange().getDataDefaultName();
        }

        public boolean setHitItems(int hitFlags)
        {
            boolean anyHit = false;
            int summaryCount = getSummaryCount();
            // Marks summaries from bit flags and reports whether any was marked. 15 marks all of
            // them.
            if(hitFlags == 15)
            {
                setHitItems();
                anyHit = true;
            } else
            if(hitFlags == 0)
            {
                // 0 marks only a sole summary; with several summaries nothing is marked.
                clearHitItems();
                if(summaryCount == 1)
                {
                    getSummary(0).setHit();
                    anyHit = true;
                }
            } else
            if(hitFlags == 8)
            {
                // 8 marks only the last summary.
                clearHitItems();
                if(summaryCount > 0)
                {
                    getSummary(summaryCount - 1).setHit();
                    anyHit = true;
                }
            } else
            {
                clearHitItems();
                // For other flags the first summary follows bit 1, and later summaries alternate
                // between bit 2 for odd indexes and bit 4 for even ones.
                boolean markCurrent = (hitFlags & 1) != 0;
                boolean useBit4 = false;
                int j2 = 0;
                Summary current = getSummary(j2);
                while(++j2 < summaryCount) 
                {
                    Summary next = getSummary(j2);
                    if(markCurrent)
                    {
                        current.setHit();
                        anyHit = true;
                    }
                    current = next;
                    markCurrent = (hitFlags & (useBit4 ? 4 : 2)) != 0;
                    useBit4 = !useBit4;
                }
                // The last summary is marked only when both its own bit and bit 8 are set.
                // Example: flags 3 with three summaries mark summaries 0 and 1, while the last one
                // would need bits 4 and 8.
                boolean markLast = markCurrent && (hitFlags & 8) != 0;
                if(markLast)
                {
                    current.setHit();
                    anyHit = true;
                }
            }
            return anyHit;
        }

        private final DataArea dataArea;
        /**
         * Set once setHitItems has marked every item, and cleared by clearHitItems.
         */
        boolean m_bHitAllItems;
    }


}
