package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedConst;

/**
* Pivot engine Selection kept in step with a spreadsheet engine Selection object.
*/
public class Selection extends RangeImpl
{
    private final com.f1j.ss.Selection m_ssSelection;

    /**
    * Constructs a selection backed by the given spreadsheet engine selection.
    */
    public Selection(com.f1j.ss.Selection ssSelection)
    {
        super(ssSelection);
        m_ssSelection = ssSelection;
    }
    
    /**
    * The spreadsheet selection this selection follows.
    */
    com.f1j.ss.Selection getSSSelection()
    {
        return m_ssSelection;
    }

    /**
    * Returns a new Selection over the copy of the spreadsheet selection made for
    * this copy operation, if there is one; otherwise defers to the base class.
    */    
    public Mutable sharedNewInstance(CopyInfo info)
    {
        SharedConst ssCopySel = m_ssSelection.getDstCopy(info);
        // Anything other than a spreadsheet selection copy, null included, falls back to the base
        // copy.
        if (ssCopySel instanceof com.f1j.ss.Selection)
            return new Selection((com.f1j.ss.Selection)ssCopySel);
        else
        {
            return super.sharedNewInstance(info);
        }
    }

    /**
    * Copies the given selection.
    * @param c the selection to copy
    */
    public void sharedCopy(Const c, CopyInfo info)
    {
        super.sharedCopy(c, info);
    }


    /**
    * Rebuilds the spreadsheet engine's version of the selection from the selection rules.
    */
    public final void updateSSRange()
    {
        RuleEvaluator evaluator = getRuleEvaluator();
        // busy, so the rebuilt areas leave this selection in control of the sheet selection
        m_ssSelection.beginSheetRefresh();
        try
        {
            com.f1j.ss.Selection ssSelection = m_ssSelection;
            // The spreadsheet selection is cleared before the rules are replayed, so each rebuild
            // starts from an empty selection.
            ssSelection.clearAreas();
            ssSelection.getExtraRange().clear();
            for (int i = 0; i < getRuleCount(); ++i)
                evaluator.evaluate(getRule(i), ssSelection, ssSelection.getExtraRange());
            // Hooks are checked only after all rules are applied, so they see the finished
            // selection.
            ssSelection.checkHooks();
        }
        finally{
            // The evaluator is cleared even when evaluation throws, so no state carries into the
            // next rebuild.
            evaluator.clear();
            m_ssSelection.endSheetRefresh(); }
    }

    /**
    * Returns whether the whole pivot range is selected.
    */
    boolean isWholePivotRange()
    {
        validate();
        return getRuleCount() == 1 && getRule(0).getType() == 3;
    }

    /**
    * Returns whether the selection is a single top left cell.
    */
    boolean isTopLeft()
    {
        validate();
        return getRuleCount() == 1 && getRule(0).getType() == 4;
    }

    /**
    * Toggles the top left cell of the pivot range in this selection.
    */
    void toggleTopLeft(PivotRangeImpl pivotRange)
    {
        validate();
        setControlling(true);
        setPivotRange(pivotRange);
        // Toggles between the whole range (rule type 3) and its top left cell (rule type 4).
        if (getRuleCount() == 1 && getRule(0).getType() == 3)
        {
            clearRulesAndAdd(Rule.createTopLeftRule(pivotRange, false));
            setPivotSelectionType(true, false);
        }
        else     	
        {
            clearRulesAndAdd(Rule.createPivotRangeRule(pivotRange));
            setPivotSelectionType(true, true);
        }
        invalidateSSRange();
    }

    void setBlankColumnArea(PivotRangeImpl pivotRange)
    {
        validate();
        setControlling(true);
        setPivotRange(pivotRange);
        clearRulesAndAdd(Rule.createBlankColumnHeaderRule(pivotRange, false));
        setPivotSelectionType(true, false);
        invalidateSSRange();
    }

    boolean isFieldDataSelection(PivotField field)
    {
        validate();
        if (isControlling())
        {
            if (getRuleCount() == 1)
            {
                Rule rule = getRule( 0);
                if (rule.isDataRule() && rule.getFilterCount() == 1)
                {
                    Filter filter = rule.getFilter( 0);
                    if (filter instanceof ItemFilter)
                    {
                        ItemFilter itemFilter = (ItemFilter) filter;
                        // Data selection means one data rule whose single item filter is for this
                        // field, has no items and has apply flags equal to 1, which is the shape
                        // toggleField builds.
                        return itemFilter.getAbstractField() == field &&
                            itemFilter.getItemCount() == 0 && itemFilter.getApplyFlags() == 1;
                    }
                }
            }
        }
        return false;
    }

    /**
    * Selects all the data cells of a field, or the field title if the field's data
    * is already selected or the field is in area type 3.
    */
    void toggleField(PivotField field)
    {
        validate();
        setControlling(true);
        setPivotRange( field.getPivotRange());
        // A second toggle on a field whose data is selected, or any toggle in area 3, selects the
        // title instead, so toggling alternates between data and title.
        if (!isFieldDataSelection(field) && field.getArea().getType() != 3)
        {
            Rule rule = Rule.createDataItemsRule(
                field.getPivotRange(), false, false, false);
            ItemFilter filter = new ItemFilter(rule, field, true);
            filter.setAppliesTo( (short) 0, true);
            rule.addFilter(filter);
            clearRulesAndAdd(rule);
        }
        else
        {
            clearRulesAndAdd(Rule.createFieldTitleRule( field.getPivotRange(), field));
        }
        invalidateSSRange();
    }

    /**
    * Adds to the rule an item filter for the page item of each page field,
    * other than the given one, that has a page item.
    */
    private void addFilteredPageItems(Rule rule, FieldImpl field)
    {
        PageArea pageArea = getPivotRange().getPageArea();
        for (int i = pageArea.getFieldCount(); i-- > 0;)
        {
            FieldImpl field2 = (FieldImpl) pageArea.getField(i);
            if (field2 != field && field2.getPageItem() != null)
            {
                ItemFilter filter = new ItemFilter( rule, field2, false);
                filter.setAppliesTo( (short) 0, true);
                filter.addItem(field2.getPageItem());
                rule.addFilter(filter);
            }
        }
    }
    
    /**
    * Selects the page item of the given field, filtered by the page items
    * of the other page fields.
    */
    void setPageItemSelection(FieldImpl field)
    {
        validate();
        setControlling(true);
        setPivotRange(field.getPivotRange());
        Rule rule = Rule.createLineItemRule(getPivotRange());
        ItemFilter filter = new ItemFilter(rule, field, true);
        filter.setAppliesTo( (short) 0, true);
        // the page item may be null
        if (field.getPageItem() != null)
            filter.addItem(field.getPageItem());
        rule.addFilter(filter);
        addFilteredPageItems( rule, field);
        clearRulesAndAdd(rule);
        invalidateSSRange();
    }
    
    /**
    * Adds the page item of another field to the selection. Only adds a filter
    * if the field is not already in the selection rule.
    */
    void addPageItemSelection(FieldImpl field)
    {
        validate();
        // Relies on an existing first rule; a filter is only added for a field not already
        // filtered, so repeated calls do not duplicate it.
        Rule rule = getRule( 0);
        ItemFilter filter = (ItemFilter) rule.findFilter( field);
        if (filter == null)
        {
            filter = new ItemFilter( rule, field, false);
            filter.setAppliesTo( (short) 0, true);
            // the page item may be null
            if (field.getPageItem() != null)
                filter.addItem( field.getPageItem());
            rule.addFilter( filter);
        }
        invalidateSSRange();
    }

    void setLineItemSelection(RCArea area, int nLineItemIndex, int nViewIndex)
    {
        validate();
        setControlling(true);
        setPivotRange( area.getPivotRange());
        Rule rule = Rule.createLineItemRule(getPivotRange());
        LineItem lineItem = area.getLineItem(nLineItemIndex);
        // Line items of type 13 or without elements select the grand total.
        if (lineItem.getType() == 13 || lineItem.getNumElements() == 0)
        {
            if (area.getType() == 1)
                rule.setRowGrandTotal(true);
            else
                rule.setColumnGrandTotal(true);
            int dataFieldIndex = area.getDataFieldIndex();
            // A negative index means the area has no data field, and then the grand total is
            // selected without an item filter.
            if (dataFieldIndex >= 0)
            {
                ItemFilter filter = new ItemFilter(
                    rule, area.getField(dataFieldIndex), false);
                filter.setAppliesTo( (short) 0, true);
                filter.addItem( lineItem.getElement(dataFieldIndex));
                rule.addFilter(filter);
            }
        }
        else
        {
            ItemFilter filter = new ItemFilter(
                rule, area.getField(nViewIndex), true);
            // On the last view index of a line item whose type is not 0 the filter selects the
            // total of that type rather than one item element.
            if (nViewIndex == lineItem.getMaxViewIndex() - 1 && lineItem.getType() != 0)
                filter.setAppliesTo(lineItem.getType(), true);
            else
            {
                filter.setAppliesTo( (short) 0, true);
                filter.addItem( lineItem.getElement( nViewIndex));
            }
            // This call repeats the applies-to setting from the branch above with the same choice
            // of type, so both paths end with it enabled.
            filter.setAppliesTo(
                nViewIndex == lineItem.getMaxViewIndex() - 1 ? lineItem.getType() : (short) 0, true);
            rule.addFilter(filter);
        }
        // Passing null excludes no page field, so every page field that has a page item restricts
        // the line item selection.
        addFilteredPageItems( rule, null);
        clearRulesAndAdd(rule);
        invalidateSSRange();
    }

    void toggleLineItemSelection(RCArea area, int nLineItemIndex, int nViewIndex)
    {
        validate();
        // This assumes the selection already holds at least one rule, as set by a previous
        // set...Selection call.
        Rule rule = getRule( 0);
        LineItem lineItem = area.getLineItem(nLineItemIndex);
        // toggle grand total
        if (lineItem.getType() == 13 || lineItem.getNumElements() == 0)
        {
            if (area.getType() == 1)
                rule.toggleRowGrandTotal();
            else
                rule.toggleColumnGrandTotal();
        }
        else
        {
            PivotField field = area.getField( nViewIndex);
            if (nViewIndex == lineItem.getMaxViewIndex() - 1 && lineItem.getType() != 0)
            {
                // Only toggle the total when the single filter is for the same field.
                if (rule.getFilterCount() == 1)
                {
                    ItemFilter filter = (ItemFilter) rule.getFilter( 0);
                    if (filter.getAbstractField() == field)
                        filter.toggleAppliesTo( lineItem.getType());
                }
            }
            else
            {
                AbstractItem item = lineItem.getElement(nViewIndex);
                ItemFilter filter = (ItemFilter) rule.findFilter( field);
                if (filter == null)
                {
                    filter = new ItemFilter(rule, field, false);
                    filter.setAppliesTo( (short) 0, true);
                    filter.addItem( item);
                    rule.addFilter( filter);
                }
                else
                    filter.toggleItem( item);
            }
        }
        invalidateSSRange();
    }
}
