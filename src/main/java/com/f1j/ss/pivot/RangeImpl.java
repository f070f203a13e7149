/*
 * Links a spreadsheet cell range to a pivot table and carries out pivot edits on that selection.
 * checkSSRange finds the pivot range that holds the cells. onValidate collects rules for the
 * selection, and updateSSRange turns those rules back into cell areas. The private operations
 * (hide, show or hide detail, move, group, ungroup) usually call validate(), then walk the
 * selected lines with an item iterator, change fields, items or line items, and end by
 * invalidating the pivot range. The inner API class takes the sheet range's lock around each
 * operation and, for edits, runs a ValidationWrapper whose validate follows a successful call and
 * whose finish always runs.
 */
package com.f1j.ss.pivot;

import com.f1j.paint.MFTextRuns;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CellFormat;
import com.f1j.ss.RangeHookImpl;
import com.f1j.ss.RangePvt;
import com.f1j.ss.Region;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.util.Arrays;

/**
 * Range hook that keeps the list of pivot rules for the sheet range it wraps, plus the pivot range
 * that contains that sheet range, if any.
 */
public class RangeImpl extends RangeHookImpl implements AreaConstants

{
   /**
    * Created on first use by getRuleEvaluator and cleared at the end of every updateSSRange, so no
    * state is kept between evaluations.
    */
   private RuleEvaluator m_ruleEvaluator;
   /**
    * Scratch array filled and returned by getItems; each call clears it first, so a caller must
    * finish with the result before the next getItems call.
    */
   private final transient AbstractItem.Array m_tempItems;
   /**
    * Sheet-side facade, created on first use by getSSRangeAPI.
    */
   private SSAPI m_ssAPI;
   /**
    * Public Range facade, created on first use by getAPI and reused after that.
    */
   private API m_api;
   /**
    * Rule slots; only the first m_nRules entries are in use and the slots after them are null.
    * Capacity starts at 4 and doubles through growRules.
    */
   private Rule[] m_rules;
   private int m_nRules;
   /**
    * Set by checkSSRange only when both corners of the selection's bounding box fall inside one
    * area of a pivot range's region; otherwise null.
    */
   private PivotRangeImpl m_pivotRange;

   /**
    * Starts with an empty rule list of capacity 4 and no pivot range; checkSSRange and onValidate
    * fill these in later.
    */
   public RangeImpl(com.f1j.ss.RangeImpl prototype)
   {
      super(prototype);
      m_tempItems = new AbstractItem.Array();
      m_rules = new Rule[4];
      m_nRules = 0;
      m_pivotRange = null;
   }

   /**
    * Wraps the destination copy of the underlying sheet range, so the new hook points at the
    * copied cells and not the source ones.
    */
   public Mutable sharedNewInstance(CopyInfo info)
   {
      return (new RangeImpl((com.f1j.ss.RangeImpl) getSSRange().getDstCopy(info)));
   }

   /**
    * Copies the rule count and gives this copy an array of the same capacity as the source. Each
    * in-use rule is cloned through the CopyInfo, so the two ranges never share a Rule object. The
    * pivot range is mapped to its destination copy only after the superclass copy has run.
    */
   public void sharedCopy(Const src, CopyInfo info)
   {
      RangeImpl srcC = (RangeImpl) src;
      if(srcC.m_api != null)
         srcC.m_api.setDstCopy(getAPI(), info);
      m_nRules = srcC.m_nRules;
      // The new array is sized to the source's capacity, not its count, so later appends grow at
      // the same point as in the source.
      m_rules = new Rule[srcC.m_rules.length];
      for(int i = 0; i < m_nRules; i++)
         m_rules[i] = (Rule) srcC.m_rules[i].clone(info);

      super.sharedCopy(src, info);
      m_pivotRange = (PivotRangeImpl) Helpers.getDstCopy(srcC.m_pivotRange, info);
   }

   /**
    * Always true in this class, so the branches in showDetail(int, int) and hide() that test it
    * take the sheet path unless a subclass overrides this method.
    */
   protected boolean isSheetBased()
   {
      return true;
   }

   /**
    * Returns 2 when a pivot range contains the selection, 1 when the selection only overlaps one,
    * and 0 otherwise; it also resets and reassigns m_pivotRange. Only single-sheet selections are
    * checked. Example: selection B2:C3 against a pivot area A1:D10 gives 2; selection A5:F5
    * against the same area crosses its edge, so an area intersection gives 1.
    */
   public short checkSSRange()
   {
      m_pivotRange = null;
      boolean hit = false;
      com.f1j.ss.RangeImpl ssRange = getSSRange();
      if(ssRange.getSheetCount() == 1)
      {
         int ssR1 = ssRange.getRow1();
         int ssC1 = ssRange.getCol1();
         int ssR2 = ssRange.getRow2();
         int ssC2 = ssRange.getCol2();
         SheetImpl sheetImpl = ssRange.getSheet(0);
         // The outer loop stops after the first pivot range that produces a hit. The inner loop
         // still checks the remaining areas of that region.
         for(int i = 0; i < sheetImpl.getPivotRangeCount() && !hit; i++)
         {
            PivotRangeImpl pivotRangeImpl = sheetImpl.getPivotRangeImpl(i);
            Region region = pivotRangeImpl.getRegion();
            for(int j = 0; j < region.getAreaCount(); j++)
            {
               TAreaConst area = region.getAreaConst(j);
               // Only the two corners of the bounding box are tested. A multi-area selection whose
               // corners lie inside the area therefore counts as contained.
               if(area.contains(ssR1, ssC1) && area.contains(ssR2, ssC2))
               {
                  hit = true;
                  m_pivotRange = pivotRangeImpl;
               }
               else if(area.intersects(ssR1, ssC1, ssR2, ssC2))
               {
                  for(int k = 0; k < ssRange.getAreaCount() && !hit; k++)
                  {
                     if(area.intersects(ssRange.getAreaConst(k)))
                        hit = true;
                  }
               }
            }
         }
      }
      // A found pivot range takes priority over a bare hit; a hit from containment always also
      // sets m_pivotRange, so it yields 2.
      return (short) (m_pivotRange != null ? 2 : hit ? 1 : 0);
   }

   /**
    * Rebuilds the rules from scratch. When a containing pivot range is known, only it is asked.
    * Otherwise every pivot range on the single sheet is asked, once per area of the selection.
    * Multi-sheet selections with no pivot range end with no rules.
    */
   public void onValidate()
   {
      // Cleared first so the rule list reflects only this validation pass.
      clearRules();
      com.f1j.ss.RangeImpl ssRange = getSSRange();
      if(m_pivotRange != null)
      {
         for(int i = 0; i < ssRange.getAreaCount(); i++)
            m_pivotRange.getRules(this, ssRange.getAreaConst(i));
      }
      else if(ssRange.getSheetCount() == 1)
      {
         SheetImpl sheetImpl = ssRange.getSheet(0);
         for(int i = 0; i < sheetImpl.getPivotRangeCount(); i++)
         {
            PivotRangeImpl pivotRangeImpl = sheetImpl.getPivotRangeImpl(i);
            for(int j = 0; j < ssRange.getAreaCount(); j++)
               pivotRangeImpl.getRules(this, ssRange.getAreaConst(j));

         }
      }
   }

   RuleEvaluator getRuleEvaluator()
   {
      if(m_ruleEvaluator == null)
         m_ruleEvaluator = new RuleEvaluator();
      return m_ruleEvaluator;
   }

   /**
    * Empties the sheet range's areas and lets the evaluator add cells back for each rule in order,
    * then runs the hooks on the result.
    */
   public void updateSSRange()
   {
      RuleEvaluator ruleEvaluator = getRuleEvaluator();
      try
      {
         com.f1j.ss.RangeImpl ssRange = getSSRange();
         ssRange.clearAreas();
         for(int i = 0; i < getRuleCount(); i++)
            ruleEvaluator.evaluate(getRule(i), ssRange);

         ssRange.checkHooks();
      }
      finally
      {
         // In a finally block so the evaluator is reset even when evaluate or checkHooks throws.
         ruleEvaluator.clear();
      }
   }

   /**
    * The iterator covers this selection within the sheet range's group; callers must call start()
    * before reading from it.
    */
   protected ItemIterator getIterator()
   {
      return (AreaItemIterator.getAreaItemIterator(getSSRange().getGroup(), this));
   }

   /**
    * Returns the difference between the last and first selected field indexes, not a count. For
    * example, fields 2 to 4 give 2 and a single field gives 0. Non-title selections give 0.
    */
   private int getNumSelectedFields(ItemIterator iterator)
   {
      if(!iterator.isFieldTitles())
         return 0;
      return iterator.getLastSelectedFieldIndex() - iterator.getFirstSelectedFieldIndex();
   }

   /**
    * A summary field is replaced by the pivot range's data field before lookup. The selection must
    * resolve to exactly one distinct item of that field, otherwise eCannotReorder is thrown.
    * getItems can throw eFieldRequired first.
    */
   private AbstractItem getReorderItem(PivotField pField)
      throws SelectionException
   {
      if(pField.isSummary())
         pField = getPivotRange().getDataField();
      AbstractItem.Array items = getItems(pField);
      if(items != null && items.getSize() == 1)
         return items.get(0);
      throw new SelectionException(SelectionException.eCannotReorder);
   }

   /**
    * True when the started iterator reports that the selection is on field titles rather than on
    * lines.
    */
   private boolean containsFieldTitle()
   {
      validate();
      ItemIterator iter = getIterator();
      iter.start();
      return iter.isFieldTitles();
   }

   /**
    * True for a line selection that yields at least one line; field-title selections give false.
    */
   private boolean containsDataLine()
   {
      validate();
      ItemIterator iter = getIterator();
      iter.start();
      return !iter.isFieldTitles() && iter.next();
   }

   /**
    * Scans the selected lines and returns true at the first one whose item type is 14. Field-title
    * selections and empty selections give false.
    */
   private boolean containsBlankLine()
   {
      validate();
      ItemIterator iter = getIterator();
      iter.start();
      if(iter.isFieldTitles())
         return false;
      do
      {
         if(!iter.next())
            return false;
         if(iter.getItemType() == 14)
            return true;
      } while(true);
   }

   /**
    * Same scan as containsBlankLine, but it matches item type 13.
    */
   private boolean containsGrandTotal()
   {
      validate();
      ItemIterator iter = getIterator();
      iter.start();
      if(iter.isFieldTitles())
         return false;
      do
      {
         if(!iter.next())
            return false;
         if(iter.getItemType() == 13)
            return true;
      } while(true);
   }

   /**
    * Matches the first line whose item type is none of 0, 13 or 14. Types 13 and 14 are excluded
    * here so that this check and the two before it each pick out a different kind of line.
    */
   private boolean containsSubtotal()
   {
      validate();
      ItemIterator iter = getIterator();
      iter.start();
      if(iter.isFieldTitles())
         return false;
      do
      {
         if(!iter.next())
            return false;
         if(iter.getItemType() != 0 && iter.getItemType() != 14 && iter.getItemType() != 13)
            return true;
      } while(true);
   }

   /**
    * Uses the line item under the selection's top-left cell as the reference. The cast requires
    * the field's area to be an RCArea. getNextItem and getPreviousItem use the same lookup.
    */
   private AbstractItem getLastItem(PivotField pField)
   {
      RCArea area = (RCArea) pField.getArea();
      com.f1j.ss.RangeImpl ssRange = getSSRange();
      int lIndex = area.getLineItemIndex(ssRange.getRow1(), ssRange.getCol1());
      return area.getLastItem(pField, lIndex);
   }

   private AbstractItem getNextItem(PivotField pField)
   {
      RCArea area = (RCArea) pField.getArea();
      com.f1j.ss.RangeImpl ssRange = getSSRange();
      int lIndex = area.getLineItemIndex(ssRange.getRow1(), ssRange.getCol1());
      return area.getNextItem(pField, lIndex);
   }

   private AbstractItem getPreviousItem(PivotField pField)
   {
      RCArea area = (RCArea) pField.getArea();
      com.f1j.ss.RangeImpl ssRange = getSSRange();
      int lIndex = area.getLineItemIndex(ssRange.getRow1(), ssRange.getCol1());
      return area.getPreviousItem(pField, lIndex);
   }

   /**
    * On a field-title selection the whole field moves. Otherwise the single item picked by
    * getReorderItem moves to position 0.
    */
   private void moveToBeginning(PivotField pField)
      throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
   {
      if(containsFieldTitle())
      {
         pField.moveToBeginning();
      }
      else
      {
         AbstractItem item = getReorderItem(pField);
         item.setPosition(0);
      }
   }

   /**
    * A summary moves itself. Any other item takes the position of the last item in its area, and
    * nothing changes when the area reports no last item.
    */
   private void moveToEnd(PivotField pField)
      throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
   {
      if(containsFieldTitle())
      {
         pField.moveToEnd();
      }
      else
      {
         AbstractItem item = getReorderItem(pField);
         if(item.isSummary())
         {
            Summary summary = (Summary) item;
            summary.moveToEnd();
         }
         else
         {
            AbstractItem lastItem = getLastItem(pField);
            if(lastItem != null)
               item.setPosition(lastItem.getPosition());
         }
      }
   }

   /**
    * Same shape as moveToEnd, using the item after the reference line; a null neighbour leaves the
    * position unchanged.
    */
   private void moveToNext(PivotField pField)
      throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
   {
      if(containsFieldTitle())
      {
         pField.moveToNext();
      }
      else
      {
         AbstractItem item = getReorderItem(pField);
         if(item.isSummary())
         {
            Summary summary = (Summary) item;
            summary.moveToNext();
         }
         else
         {
            AbstractItem nextItem = getNextItem(pField);
            if(nextItem != null)
               item.setPosition(nextItem.getPosition());
         }
      }
   }

   /**
    * Mirror of moveToNext, using the item before the reference line.
    */
   private void moveToPrevious(PivotField pField)
      throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
   {
      if(containsFieldTitle())
      {
         pField.moveToPrevious();
      }
      else
      {
         AbstractItem item = getReorderItem(pField);
         if(item.isSummary())
         {
            Summary summary = (Summary) item;
            summary.moveToPrevious();
         }
         else
         {
            AbstractItem previousItem = getPreviousItem(pField);
            if(previousItem != null)
               item.setPosition(previousItem.getPosition());
         }
      }
   }

   /**
    * Collects the distinct items of pField across the selected lines, in first-seen order, into
    * the shared m_tempItems. It throws eFieldRequired when the field is not in the selection or
    * the selection is on field titles. Duplicates are removed with a linear find, so the cost
    * grows with the square of the line count.
    */
   private AbstractItem.Array getItems(PivotField pField)
      throws SelectionException
   {
      validate();
      m_tempItems.clear();

      ItemIterator iter = getIterator();
      iter.start();

      int fieldIndex = iter.getFieldIndex(pField);
      if((fieldIndex < 0) || iter.isFieldTitles())
         throw new SelectionException(SelectionException.eFieldRequired);
      while(iter.next())
      {
         AbstractItem item = iter.getItem(fieldIndex);
         if(m_tempItems.find(item) == -1)
            m_tempItems.add(item);
      }

      return m_tempItems;
   }

   /**
    * Summary fields are rejected. For an inner field, detail is hidden on the field just before it
    * in the same area. A data field, or an inner field at position 0, returns without change. On a
    * line selection, each selected line's item and line item are marked. On a field-title
    * selection, every item of the field is flagged. The pivot range is invalidated afterwards.
    */
   private void hideDetail(PivotField field)
      throws SelectionException
   {
      validate();

      if(field.isSummary())
         throw new SelectionException(SelectionException.eCannotShowHideDetail);
      if(field.isInner())
      {
         if(field.isDataField())
            return;
         int fieldIndex = field.getPosition();
         if(fieldIndex == 0)
            return;
         FieldImpl fi = (FieldImpl) field;
         AreaImpl area = fi.getArea();
         // Example: an inner field at position 2 switches the operation to the field at position 1
         // of the same area.
         field = area.getField(fieldIndex - 1);
         if(field.isDataField())
            return;
      }
      ItemIterator iter = getIterator();
      iter.start();
      if(!iter.isFieldTitles())
      {
         int fieldIndex = iter.getFieldIndex(field);
         // Rejected when the field is missing from the iterator or the selection holds a line of
         // the kinds that the contains* checks above look for.
         if(fieldIndex < 0 || containsBlankLine() || containsSubtotal() || containsGrandTotal())
            throw new SelectionException(SelectionException.eCannotShowHideDetail);
         while(iter.next())
         {
            // need to set the line items to hiding
            AbstractItem item = iter.getItem(fieldIndex);
            item.setShowDetail(false);
            LineItem lineItem = iter.getLineItem();
            lineItem.setIsHidingDetails(true);
         }
      }
      else
      {
         // Refused when the field index span of the title selection is more than 1; see
         // getNumSelectedFields.
         if(getNumSelectedFields(iter) > 1)
            throw new SelectionException(SelectionException.eCannotShowHideDetail);
         FieldImpl fi = (FieldImpl) field;
         int count = fi.getNumItems();
         for(int i = 0; i < count; i++)
         {
            ItemImpl item = fi.getItem(i);
            item.setHasHiddenDetail(true);
         }

      }
      getPivotRange().invalidate();
   }

   /**
    * Reverse of hideDetail, with no step to an outer field. Data fields and summaries are
    * rejected. Field titles clear the hidden-detail flag on every item of the field. Line
    * selections clear it on each selected line's item and on the line item itself.
    */
   private void showDetail(PivotField field)
      throws SelectionException
   {
      validate();
      if(field.isDataField() || field.isSummary())
         throw new SelectionException(SelectionException.eCannotShowHideDetail);
      ItemIterator iter = getIterator();
      iter.start();
      if(iter.isFieldTitles())
      {
         if(getNumSelectedFields(iter) > 1)
            throw new SelectionException(SelectionException.eCannotShowHideDetail);
         FieldImpl fi = (FieldImpl) field;
         int count = fi.getNumItems();
         for(int i = 0; i < count; i++)
         {
            ItemImpl item = fi.getItem(i);
            item.setHasHiddenDetail(false);
         }

      }
      else
      {
         int fieldIndex = iter.getFieldIndex(field);
         if(fieldIndex < 0)
            throw new SelectionException(SelectionException.eCannotShowHideDetail);
         while(iter.next())
         {
            ItemImpl item = (ItemImpl) iter.getItem(fieldIndex);
            item.setHasHiddenDetail(false);
            LineItem lineItem = iter.getLineItem();
            lineItem.setIsHidingDetails(false);
         }
      }
      getPivotRange().invalidate();
   }

   /**
    * Checked only for the classic layout: true when the cell lies in the cell area of the data
    * area's layout info at index 1. A null layout info gives false.
    */
   private boolean inTopLeftArea(int r, int c)
   {
      PivotRangeImpl pRange = getPivotRange();
      if(pRange.wantsClassicLayout())
      {
         AreaImpl.LayoutInfo li = pRange.getDataArea().getLayoutInfo(1);
         if(li != null && li.getCellArea().contains(r, c))
            return true;
      }
      return false;
   }

   /**
    * The cell must be in the selection. The selection must hold none of the line kinds that the
    * three contains* checks look for, and the cell must be outside the area tested by
    * inTopLeftArea.
    */
   private boolean canShowHideDetail(int r, int c)
   {
      return getSSRange().contains(r, c) && !containsBlankLine() && !containsSubtotal() && !containsGrandTotal() && !inTopLeftArea(r, c);
   }

   /**
    * A cell in the data area is handed to the pivot range, and the sheet it returns is passed
    * back. A cell in any other pivot area shows detail for the field at that cell, and the pivot
    * range's own sheet is returned. A cell in no pivot area throws eCannotShowHideDetail.
    */
   private SheetImpl showDetail(int r, int c)
      throws SelectionException, F1Exception
   {
      validate();
      if(!canShowHideDetail(r, c))
         throw new SelectionException(SelectionException.eCannotShowHideDetail);
      PivotRangeImpl pRange = getPivotRange();
      if(isSheetBased())
      {
         AreaImpl area = pRange.getArea(r, c);
         if(area == null)
            throw new SelectionException(SelectionException.eCannotShowHideDetail);
         if(area.isDataArea())
            return pRange.showDetail(r, c);
         showDetail(area.getField(r, c));
      }
      else
      {
         // Non-sheet path: uses the first selected field of the iterator in place of a cell
         // lookup.
         ItemIterator iter = getIterator();
         iter.start();
         showDetail(iter.getField(iter.getFirstSelectedFieldIndex()));
      }
      return pRange.getSheet();
   }

   /**
    * First turns showDetail off for every item of field, then clears the hidden-detail flags
    * through showDetail, and then inserts innerField into field's area, passing innerField's
    * current area and the index -1. When field has no area, only the flag changes happen.
    */
   private void showInnerDetail(PivotField field, PivotField innerField)
      throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
   {
      validate();
      int size = field.getItemCount();
      for(int i = 0; i < size; i++)
         field.getAbstractItem(i).setShowDetail(false);

      showDetail(field);
      AreaImpl area = field.getArea();
      if(area != null)
      {
         AreaImpl innerArea = innerField.getArea();
         area.insertField(innerArea, innerField, -1);
      }
      getPivotRange().invalidate();
   }

   /**
    * Appends in order without removing duplicates, so the same item can be counted twice in
    * okayToHideItems.
    */
   private void addItemsToHideList(AbstractItem.Array itemsToHide, AbstractItem.Array allItemsToHide)
   {
      int nMatchItems = itemsToHide.getSize();
      for(int i = 0; i < nMatchItems; i++)
         allItemsToHide.add(itemsToHide.get(i));

   }

   /**
    * Returns true when the items span more than one field, when the list is empty, or when every
    * item is a summary. For items of a single ordinary field, it returns false when their count
    * equals the field's visible item count. Example: a field with 5 visible items allows hiding 3
    * but refuses hiding all 5. A DataConflictException while counting also gives false.
    */
   private boolean okayToHideItems(AbstractItem.Array allItemsToHide)
   {
      DataArea dataArea = getPivotRange().getDataArea();
      PivotField matchField = null;
      DataArea.DataField dataField = dataArea.getDataField();
      int nMatchItems = allItemsToHide.getSize();
      for(int k = 0; k < nMatchItems; k++)
      {
         AbstractItem item = allItemsToHide.get(k);
         if(item.isSummary())
         {
            if(matchField == null)
               matchField = dataField;
            else if(matchField != dataField)
               return true;
         }
         else
         {
            ItemImpl itemImpl = (ItemImpl) item;
            if(matchField == null)
               matchField = itemImpl.getField();
            else if(matchField != itemImpl.getField())
               return true;
         }
      }

      if(matchField != null && matchField != dataField)
      {
         FieldImpl fieldImpl = (FieldImpl) matchField;
         try
         {
            return fieldImpl.getNumVisibleItems() != nMatchItems;
         }
         catch(DataConflictException e)
         {
            return false;
         }
      }
      else
      {
         return true;
      }
   }

   /**
    * Summaries are taken out of the data area; every other item is expected to be an ItemImpl and
    * is flagged hidden.
    */
   private void hideItems(AbstractItem.Array allItemsToHide)
      throws AccessDeniedException, F1Exception
   {
      DataArea dataArea = getPivotRange().getDataArea();
      int nMatchItems = allItemsToHide.getSize();
      for(int k = 0; k < nMatchItems; k++)
      {
         AbstractItem item = allItemsToHide.get(k);
         if(item.isSummary())
            dataArea.removeField((Summary) item);
         else
            ((ItemImpl) item).setIsHidden(true);
      }

   }

   /**
    * Turns off whatever produced each collected non-data line. For a subtotal or block total, an
    * automatic subtotal becomes none. Otherwise only that line's subtotal type is disabled, and
    * the field falls back to none once no custom subtotal remains. A blank line switches off the
    * field's blank line. A grand total switches off the row or column grand total, depending on
    * the area.
    */
   private void hideLineItems(LineItem.Array itemsToHide, RCArea rcArea)
      throws F1Exception
   {
      PivotRangeImpl pivotRange = getPivotRange();
      for(int i = 0; i < itemsToHide.getSize(); i++)
      {
         LineItem li = itemsToHide.get(i);
         if(li.isSubtotal() || li.isBlockTotal())
         {
            // The line's identical index doubles as the index of the field that owns the line
            // within the area.
            PivotField field = rcArea.getField(li.getIdentical());
            FieldImpl fieldImpl = (FieldImpl) field;
            if(fieldImpl.getSubtotalType() == FieldSettings.ESubtotalType.eAutomatic)
               fieldImpl.setSubtotalType(FieldSettings.ESubtotalType.eNone);
            else
            {
               fieldImpl.setSubtotalEnabled(li.getType(), false);
               if(!fieldImpl.hasCustomSubtotal())
                  fieldImpl.setSubtotalType(FieldSettings.ESubtotalType.eNone);
            }
         }
         else if(li.isBlankLine())
         {
            FieldImpl field = (FieldImpl) rcArea.getField(li.getIdentical());
            field.setWantBlankLine(false);
         }
         else if(li.isGrandTotal())
         {
            if(rcArea.isRow())
               pivotRange.setHasRowGrandTotal(false);
            else
               pivotRange.setHasColumnGrandTotal(false);
         }
      }
   }

   /**
    * Requires exactly one sheet and one area, and a pivot area other than the data area; a
    * page-area selection returns without change. The loop uses the last selected field as the
    * anchor. It gathers runs of items from data lines and keeps non-data lines separately. It then
    * checks the gathered items with okayToHideItems before hiding anything, so a refused hide
    * changes nothing.
    */
   private void doSheetBasedHide(ItemIterator iter)
      throws AccessDeniedException, SelectionException, F1Exception
   {
      com.f1j.ss.RangeImpl ssRange = getSSRange();
      if(ssRange.getSheetCount() == 0)
         throw new SelectionException(SelectionException.eGeneric);
      if(ssRange.getSheetCount() > 1)
         throw new SelectionException(SelectionException.eNoMultipleSheets);
      if(ssRange.getAreaCount() > 1)
         throw new SelectionException(SelectionException.eOnlyOneArea);
      iter.start();
      PivotRangeImpl pivotRange = getPivotRange();
      AreaImpl area = iter.getPivotArea();
      DataArea dataArea = pivotRange.getDataArea();
      if(area == null || area == dataArea)
         throw new SelectionException(SelectionException.eCannotHide);
      if(area == pivotRange.getPageArea())
         return;
      RCArea rcArea = (RCArea) area;
      // The anchor field index; items are taken from each line at this index.
      int initialField = iter.getLastSelectedFieldIndex();
      int lastFieldIndex = initialField;
      int numLineItems = rcArea.getNumLineItems();
      boolean collectingMatches = false;
      int lastLineItemIndex = -1;
      int parentIdentical = -1;
      LineItem startLineItem = null;
      // True only for the first line, because the for-update clears it after each pass. This lets
      // the first selected line be checked even when its identical index is deeper than the
      // anchor.
      boolean goodToGo = true;
      AbstractItem.Array itemsToHide = new AbstractItem.Array();
      AbstractItem.Array matchItems = new AbstractItem.Array();
      LineItem.Array lineItems = new LineItem.Array();
      for(; iter.next(); goodToGo = false)
      {
         LineItem lineItem = iter.getLineItem();
         lastLineItemIndex = iter.getLineItemIndex();
         AbstractItem item = lineItem.getElement(initialField);
         boolean doCheck = !collectingMatches;
         if(collectingMatches)
         {
            // While a run is open, a line whose identical index is shallower than the anchor and
            // differs from the previous line's starts a new outer level. Items at the end that
            // belong to other fields are dropped, and the outer item is added.
            int identical = lineItem.getIdentical();
            if(identical < initialField && identical != lastFieldIndex)
            {
               PivotField matchField = area.getField(identical);
               int k = matchItems.getSize();
               do
               {
                  if(k-- <= 0)
                     break;
                  AbstractItem matchItem = matchItems.get(k);
                  // a summary belongs to the data field, any other item to its own field
                  if(matchItem.isSummary() ? matchField == dataArea.getDataField() : matchField == ((ItemImpl) matchItem).getField())
                     break;
                  matchItems.delete(k, 1);
               } while(true);
               matchItems.add(lineItem.getElement(identical));
               // The run ends once the line reaches the start line's level or a shallower one. The
               // gathered items are moved to the hide list, and this line may start a new run if
               // it is a data line.
               if(identical <= startLineItem.getIdentical())
               {
                  collectingMatches = false;
                  addItemsToHideList(matchItems, itemsToHide);
                  matchItems.clear();
                  doCheck = lineItem.isData();
               }
            }
            else if(lineItem.isData() && initialField >= lineItem.getIdentical() && initialField >= parentIdentical)
               matchItems.add(item);
         }
         else
         {
            doCheck = true;
            // Remembers the level at which the current run started, so later lines and the
            // look-ahead below stay within that parent.
            parentIdentical = lineItem.getIdentical();
         }
         // A data line opens a run; a non-data line at or above the anchor level is kept for
         // hideLineItems.
         if(doCheck && (initialField >= lineItem.getIdentical() || goodToGo))
         {
            if(lineItem.isData())
            {
               collectingMatches = true;
               startLineItem = lineItem;
               matchItems.add(item);
            }
            else
            {
               lineItems.add(lineItem);
            }
         }
         lastFieldIndex = lineItem.getIdentical();
      }

      // A run still open at the end of the selection is closed by looking at the lines after it.
      // Example with anchor 2 and parent level 0: following levels 3, 1, 0 lower nextFieldIndex to
      // 0, so the element at level 0 is added. Levels 3 then 4 stop at 3, which is not below the
      // anchor, so nothing is added.
      if(collectingMatches)
      {
         int nextFieldIndex = -1;
         if(lastLineItemIndex != numLineItems - 1)
         {
            for(int k = lastLineItemIndex + 1; k < numLineItems; k++)
            {
               LineItem lineItem = rcArea.getLineItem(k);
               int identical = lineItem.getIdentical();
               if(nextFieldIndex < 0)
                  nextFieldIndex = identical;
               else if(identical < nextFieldIndex && identical >= parentIdentical)
                  nextFieldIndex = identical;
               else
                  break;
               if(nextFieldIndex == initialField)
                  break;
            }

         }
         else
         {
            // The selection ends at the area's last line, so level 0 is used as the outer level.
            nextFieldIndex = 0;
         }
         if(nextFieldIndex < initialField && nextFieldIndex >= parentIdentical)
         {
            PivotField matchField = area.getField(nextFieldIndex);
            int k = matchItems.getSize();
            do
            {
               if(k-- <= 0)
                  break;
               AbstractItem matchItem = matchItems.get(k);
               if(matchItem.isSummary() ? matchField != dataArea.getDataField() : matchField != ((ItemImpl) matchItem).getField())
                  matchItems.delete(k, 1);
               else
                  break;
            } while(true);
            LineItem lineItem = rcArea.getLineItem(lastLineItemIndex);
            matchItems.add(lineItem.getElement(nextFieldIndex));
         }
         addItemsToHideList(matchItems, itemsToHide);
      }
      // All-or-nothing: items and line items are changed only after the combined list passes
      // okayToHideItems.
      if(!okayToHideItems(itemsToHide))
      {
         throw new SelectionException(SelectionException.eCannotHide);
      }
      else
      {
         hideItems(itemsToHide);
         hideLineItems(lineItems, rcArea);
         return;
      }
   }

   /**
    * Field-title selections hide every field from the first to the last selected index, inclusive.
    * Non-sheet line selections hide the item at the first selected field on each line, removing
    * summaries through their own hide. Sheet-based line selections go through doSheetBasedHide.
    * The pivot range is always invalidated afterwards.
    */
   private void hide()
      throws AccessDeniedException, SelectionException, F1Exception
   {
      validate();
      ItemIterator iter = getIterator();
      iter.start();
      if(iter.isFieldTitles())
      {
         int last_col = iter.getLastSelectedFieldIndex();
         for(int col = iter.getFirstSelectedFieldIndex(); col <= last_col; col++)
            iter.getField(col).hide();

      }
      else if(!isSheetBased())
      {
         int field = iter.getFirstSelectedFieldIndex();
         while(iter.next())
         {
            AbstractItem item = iter.getItem(field);
            if(item.isSummary())
               ((Summary) item).hide();
            else
               item.setVisibility(false);
         }
      }
      else
      {
         doSheetBasedHide(iter);
      }
      getPivotRange().invalidate();
   }

   /**
    * Returns false when there is no pivot area, or when pField is a summary and the data area has
    * exactly one summary. A title selection must cover only pField and then defers to
    * pField.canMove. A line selection must be in an area of type 1 or 2 and hold exactly one line
    * with item type 0. That item's neighbour in the move direction must exist, or, for a summary,
    * the summary itself must allow the move.
    */
   private boolean canMove(Range.EMoveType moveType, PivotField pField)
   {
      validate();
      ItemIterator iter = getIterator();
      PivotRangeImpl pRange = getPivotRange();
      iter.start();
      if(iter.getPivotArea() != null && (!pField.isSummary() || pRange.getDataArea().getSummaryCount() != 1))
      {
         // A summary's index comes from the iterator's data field index in the classic layout, and
         // from its position among the data area's summaries otherwise. An ordinary field uses its
         // index in the iterator.
         int fieldIndex = pField.isSummary() ? pRange.wantsClassicLayout() ? iter.getDataFieldIndex() : pRange.getDataArea().getSummaryIndex(pField) : iter.getFieldIndex(pField);
         if(iter.isFieldTitles())
         {
            if(getNumSelectedFields(iter) > 1)
               return false;
            if(fieldIndex != iter.getFirstSelectedFieldIndex())
               return false;
            return pField.canMove(moveType);
         }
         AreaImpl area = iter.getPivotArea();
         if(area == null || area.getType() != 1 && area.getType() != 2)
            return false;
         if(iter.next())
         {
            AbstractItem item = iter.getItem(fieldIndex);
            if(iter.getItemType() != 0)
               return false;
            // A second line means more than one line is selected, which falls through to false.
            if(!iter.next())
            {
               if(item.isSummary())
               {
                  Summary summary = (Summary) item;
                  return summary.canMove(moveType);
               }
               if(moveType == Range.EMoveType.eToBeginning || moveType == Range.EMoveType.eToPrevious)
               {
                  return getPreviousItem(pField) != null;
               }
               if(moveType == Range.EMoveType.eToEnd || moveType == Range.EMoveType.eToNext)
               {
                  return getNextItem(pField) != null;
               }
            }
         }
         return false;
      }
      else
      {
         return false;
      }
   }

   /**
    * Dispatches on the move type; a type matching none of the four branches only invalidates the
    * pivot range.
    */
   private void move(Range.EMoveType moveType, PivotField pField)
      throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
   {
      validate();
      if(moveType == Range.EMoveType.eToBeginning)
         moveToBeginning(pField);
      else if(moveType == Range.EMoveType.eToEnd)
         moveToEnd(pField);
      else if(moveType == Range.EMoveType.eToPrevious)
         moveToPrevious(pField);
      else if(moveType == Range.EMoveType.eToNext)
         moveToNext(pField);
      getPivotRange().invalidate();
   }

   /**
    * Advances the iterator to its end and collects distinct cache items in first-seen order. Every
    * item at dim must be an ItemImpl.
    */
   private CacheItem.Array getCacheItems(ItemIterator iter, int dim)
   {
      CacheItem.Array cacheItems = new CacheItem.Array();
      while(iter.next())
      {
         ItemImpl item = (ItemImpl) iter.getItem(dim);
         CacheItem cacheItem = item.getCacheItem();
         if(cacheItems.find(cacheItem) == -1)
            cacheItems.add(cacheItem);
      }
      return cacheItems;
   }

   /**
    * Rejected for fields that already have a group definition, data fields, summaries and
    * page-area fields. The selection must be a line selection that includes the field and covers
    * at least two distinct cache items. The derived text-group field is then inserted before the
    * original field when it has no area yet.
    */
   private void group(PivotField pField)
      throws SelectionException, F1Exception
   {
      validate();
      if(pField.getFieldGroupDef() != null || pField.isDataField() || pField.isSummary() || pField.getArea() == getPivotRange().getPageArea())
      {
         throw new SelectionException(SelectionException.eCannotGroup);
      }
      else
      {
         ItemIterator iter = getIterator();
         iter.start();
         if(iter.isFieldTitles())
            throw new SelectionException(SelectionException.eCannotGroup);
         int fieldIndex = iter.getFieldIndex(pField);
         if(fieldIndex < 0)
            throw new SelectionException(SelectionException.eCannotGroup);
         CacheItem.Array cacheItems = getCacheItems(iter, fieldIndex);
         if(cacheItems.getSize() <= 1)
            throw new SelectionException(SelectionException.eCannotGroup);
         FieldImpl fieldImpl = (FieldImpl) pField;
         CacheField derived = fieldImpl.getCacheField().makeTextGroup(cacheItems);
         // the range takes the group field the grouping made, before the field in its area
         getPivotRange().updateFields();
         FieldImpl derivedField = getPivotRange().findField(derived);
         if(derivedField.getArea() == null)
            fieldImpl.getArea().insertField(null, derivedField, fieldImpl.getArea().getFieldIndex(fieldImpl));
         return;
      }
   }

   /**
    * A field with a group definition is ungrouped whole. Otherwise the field must appear in the
    * selection. A title selection whose field index span is more than 1 returns silently, and any
    * other title selection ungroups the whole field. A line selection ungroups only the cache
    * items it covers, and needs at least one.
    */
   private void ungroup(PivotField pField)
      throws SelectionException, F1Exception
   {
      validate();
      if(pField.isDataField() || pField.isSummary())
         throw new SelectionException(SelectionException.eCannotUngroup);
      FieldImpl fieldImpl = (FieldImpl) pField;
      if(pField.getFieldGroupDef() != null)
      {
         fieldImpl.ungroup();
      }
      else
      {
         ItemIterator iter = getIterator();
         iter.start();
         int fieldIndex = iter.getFieldIndex(pField);
         if(fieldIndex < 0)
            throw new SelectionException(SelectionException.eCannotUngroup);
         if(iter.isFieldTitles())
         {
            if(getNumSelectedFields(iter) > 1)
               return;
            fieldImpl.ungroup();
         }
         else
         {
            CacheItem.Array cacheItems = getCacheItems(iter, fieldIndex);
            if(cacheItems.getSize() < 1)
               throw new SelectionException(SelectionException.eCannotUngroup);
            ((FieldImpl) pField).getCacheField().ungroup(cacheItems);
         }
      }
   }

   /**
    * True when this range controls the selection and its first rule is a data rule.
    */
   boolean isPivotItemSelection()
   {
      return isControlling() && getRule(0).isDataRule();
   }

   boolean isPivotDataSelection()
   {
      validate();
      return isControlling() && !getRule(0).isNoData();
   }

   boolean isPivotLabelSelection()
   {
      validate();
      return isControlling() && !getRule(0).isNoHeader();
   }

   /**
    * Rule types 5 and 6, and non-controlling ranges, accept only label=false and data=false. Every
    * other rule type needs at least one flag set. Example: label=false and data=true on a rule of
    * type 3 gives true.
    */
   boolean isValidPivotSelectionType(boolean label, boolean data)
   {
      validate();
      if(isControlling())
      {
         Rule rule = getRule(0);
         switch(rule.getType())
         {
            case 5:
            case 6:
               return !(label | data);

            default:
               return label | data;
         }
      }
      else
      {
         return !(label | data);
      }
   }

   /**
    * For rule types other than 5 and 6, it stores the flags inverted on the first rule and marks
    * the sheet range for a rebuild. For types 5 and 6 it makes no change.
    */
   void setPivotSelectionType(boolean useLabel, boolean useData)
   {
      validate();
      if(isControlling())
      {
         Rule rule = getRule(0);
         switch(rule.getType())
         {
            case 5:
            case 6:
               break;

            default:
               rule.setNoHeader(!useLabel);
               rule.setNoData(!useData);
               invalidateSSRange();
               break;
         }
      }
   }

   /**
    * No check against the rule count: indexes from the count up to the capacity return null, and
    * larger ones throw ArrayIndexOutOfBoundsException.
    */
   public Rule getRule(int index)
   {
      return m_rules[index];
   }

   public int getRuleCount()
   {
      return m_nRules;
   }

   /**
    * An index below the count replaces that rule. Any other index raises the count by exactly one,
    * so callers append by passing the current count. Example: count 4 with capacity 4 and index 4
    * gives count 5, the array doubles to 8, and the rule is stored at slot 4.
    */
   public void setRule(int index, Rule rule)
   {
      if(index >= m_nRules)
         if(++m_nRules > m_rules.length)
            growRules();
      m_rules[index] = rule;
   }

   public void addRule(Rule rule)
   {
      setRule(m_nRules, rule);
   }

   /**
    * Shifts the later rules down one slot and nulls the freed last slot. Example: count 3 and
    * index 0 copy 2 entries and leave count 2.
    */
   public void removeRule(int index)
   {
      System.arraycopy(m_rules, index + 1, m_rules, index, m_nRules - index - 1);
      m_rules[--m_nRules] = null;
   }

   public void clear()
   {
      super.clear();
      clearRules();
      m_pivotRange = null;
   }

   /**
    * Fills the whole array, not just the used slots, so no stale Rule references stay behind.
    */
   public void clearRules()
   {
      Arrays.fill(m_rules, null);
      m_nRules = 0;
   }

   public void clearRulesAndAdd(Rule rule)
   {
      clearRules();
      addRule(rule);
   }

   /**
    * Doubles the capacity and keeps the existing entries in order; called only when an append
    * would exceed the length.
    */
   protected void growRules()
   {
      Rule tmpRules[] = new Rule[m_rules.length * 2];
      System.arraycopy(m_rules, 0, tmpRules, 0, m_rules.length);
      m_rules = tmpRules;
   }

   /**
    * Calls validate() first so the returned pivot range matches the current selection;
    * setPivotRange stores the value without validation.
    */
   public final PivotRangeImpl getPivotRange()
   {
      validate();
      return m_pivotRange;
   }

   public final void setPivotRange(PivotRangeImpl pRange)
   {
      m_pivotRange = pRange;
   }

   /**
    * All rules must name the same field, otherwise eNoMultipleFields is thrown. The result is null
    * when there are no rules.
    */
   public PivotField getField()
      throws SelectionException
   {
      validate();
      PivotField pField = null;
      for(int i = 0; i < getRuleCount(); i++)
         if(pField == null)
            pField = (PivotField) getRule(i).getField();
         else if(pField != (PivotField) getRule(i).getField())
            throw new SelectionException(SelectionException.eNoMultipleFields);

      return pField;
   }

   public RangePvt getSSRangeAPI()
   {
      if(m_ssAPI == null)
         m_ssAPI = new SSAPI(getSSRange());
      return m_ssAPI;
   }

   public API getAPI()
   {
      if(m_api == null)
         m_api = new API();
      return m_api;
   }

   /**
    * A non-null range must be an API instance of this class, otherwise the cast throws; the owning
    * RangeImpl is returned.
    */
   public static RangeImpl fromAPI(Range range)
   {
      if(range == null)
         return null;
      API api = (API) range;
      return api.getRangeImpl();
   }

   /**
    * Sheet-side facade that turns cell-level operations into no-ops: filters do nothing, getters
    * return null and setEntry returns 0.
    */
   protected class SSAPI extends com.f1j.ss.RangeImpl.HookAPIImpl
   {

      protected Mutable sharedNewInstance(CopyInfo info)
      {
         // Builds the copy as an inner instance of the copied outer RangeImpl, bound to the
         // destination copy of the wrapped sheet range.
         return ((RangeImpl) RangeImpl.this.getDstCopy(info)).new SSAPI((com.f1j.ss.RangeImpl) m_rangeImpl.getDstCopy(info));
      }

      protected void sharedCopy(Const src, CopyInfo info)
      {
         super.sharedCopy(src, info);
      }

      public void advancedFilter(CalcFormula listRange, boolean unique, boolean keepHeader, CalcFormula criteria)
      {
      }

      public AutoFilter autoFilter()
      {
         return null;
      }

      public CellFormat getCellFormat()
      {
         return null;
      }

      public CellFormat getCellFormat(int row, int col)
      {
         return null;
      }

      public String getEntry()
      {
         return null;
      }

      public void setCellFormat(CellFormat format)
      {
      }

      public int setEntry(CharBuffer buffer)
      {
         return 0;
      }

      public int setEntry(CharBuffer buffer, MFTextRuns runs)
         throws com.f1j.ss.SelectionException, F1Exception
      {
         return 0;
      }

      protected SSAPI(com.f1j.ss.RangeImpl impl)
      {
         super(impl);
      }
   }

   /**
    * Public Range facade. Each method takes the sheet range's lock and releases it in a finally
    * block, so an exception never leaves the lock held.
    */
   public class API extends SharedObj
      implements Range
   {

      public void getLock()
      {
         RangeImpl.this.getSSRange().getLock();
      }

      public void releaseLock()
      {
         RangeImpl.this.getSSRange().releaseLock();
      }

      protected RangeImpl getRangeImpl()
      {
         return RangeImpl.this;
      }

      public boolean containsBlankLine()
      {
         getLock();
         boolean blankLine;
         try
         {
            blankLine = RangeImpl.this.containsBlankLine();
         }
         finally
         {
            releaseLock();
         }
         return blankLine;
      }

      public boolean containsDataLine()
      {
         getLock();
         boolean dataLine;
         try
         {
            dataLine = RangeImpl.this.containsDataLine();
         }
         finally
         {
            releaseLock();
         }
         return dataLine;
      }

      public boolean containsFieldTitle()
      {
         getLock();
         boolean fieldTitle;
         try
         {
            fieldTitle = RangeImpl.this.containsFieldTitle();
         }
         finally
         {
            releaseLock();
         }
         return fieldTitle;
      }

      public boolean containsGrandTotal()
      {
         getLock();
         boolean grandTotal;
         try
         {
            grandTotal = RangeImpl.this.containsGrandTotal();
         }
         finally
         {
            releaseLock();
         }
         return grandTotal;
      }

      public boolean containsSubtotal()
      {
         getLock();
         boolean subTotal;
         try
         {
            subTotal = RangeImpl.this.containsSubtotal();
         }
         finally
         {
            releaseLock();
         }
         return subTotal;
      }

      public Field getField()
         throws SelectionException
      {
         getLock();
         PivotField field;
         try
         {
            field = RangeImpl.this.getField();
         }
         finally
         {
            releaseLock();
         }
         // The field is turned into its API object after the lock is released; a null field gives
         // null.
         return field != null ? field.getFieldAPI() : null;
      }

      public Item[] getItems(Field field)
         throws SelectionException
      {
         getLock();
         Item result[];
         try
         {
            // The conversion happens while the lock is held, because the returned array is the
            // shared m_tempItems scratch buffer.
            AbstractItem.Array arr = RangeImpl.this.getItems(PivotField.fromAPI(field));
            result = ItemImpl.getItemAPIs(arr);
         }
         finally
         {
            releaseLock();
         }
         return result;
      }

      public void group(Field field)
         throws InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            if(field == null)
               throw new SelectionException(SelectionException.eFieldRequired);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            // Unlike the other edits, which pass the pivot range itself, this change manager is
            // built on the pivot group. Its validate runs only after a successful call, and finish
            // always runs.
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange.getPivotGroup(), pivotRange.getBook());
            try
            {
               RangeImpl.this.group(PivotField.fromAPI(field));
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
      }

      public void ungroup(Field field)
         throws InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            if(field == null)
               throw new SelectionException(SelectionException.eFieldRequired);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange.getPivotGroup(), pivotRange.getBook());
            try
            {
               RangeImpl.this.ungroup(PivotField.fromAPI(field));
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
      }

      public boolean canShowHideDetail(int r, int c)
      {
         getLock();
         boolean canShowHideDetail;
         try
         {
            canShowHideDetail = RangeImpl.this.canShowHideDetail(r, c);
         }
         finally
         {
            releaseLock();
         }
         return canShowHideDetail;
      }

      public void hideDetail(Field field)
         throws InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            if(field == null)
               throw new SelectionException(SelectionException.eFieldRequired);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange, pivotRange.getBook());
            try
            {
               RangeImpl.this.hideDetail(PivotField.fromAPI(field));
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
      }

      public void showDetail(Field field)
         throws InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            if(field == null)
               throw new SelectionException(SelectionException.eFieldRequired);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange, pivotRange.getBook());
            try
            {
               RangeImpl.this.showDetail(PivotField.fromAPI(field));
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
      }

      public Sheet showDetail(int r, int c)
         throws InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         SheetImpl sheetImpl;
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange, pivotRange.getBook());
            try
            {
               sheetImpl = RangeImpl.this.showDetail(r, c);
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
         return sheetImpl;
      }

      public void showInnerDetail(Field field, Field innerField)
         throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            if(field == null || innerField == null)
               throw new SelectionException(SelectionException.eFieldRequired);
            // Calculated inner fields are rejected with IllegalPivotException before any change is
            // made.
            if(innerField.isCalculated())
               throw new IllegalPivotException(IllegalPivotException.eGeneric);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange, pivotRange.getBook());
            try
            {
               RangeImpl.this.showInnerDetail(PivotField.fromAPI(field), PivotField.fromAPI(innerField));
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
      }

      public boolean canMove(Range.EMoveType moveType, Field field)
         throws InvalidPivotRangeException
      {
         getLock();
         try
         {
            // A null field raises InvalidPivotRangeException here rather than SelectionException,
            // and this method does not check isInvalidPivotRange.
            if(field == null)
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            return RangeImpl.this.canMove(moveType, PivotField.fromAPI(field));
         }
         finally
         {
            releaseLock();
         }
      }

      public void move(Range.EMoveType moveType, Field field)
         throws AccessDeniedException, DataConflictException, InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            if(field == null)
               throw new SelectionException(SelectionException.eFieldRequired);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange, pivotRange.getBook());
            try
            {
               RangeImpl.this.move(moveType, PivotField.fromAPI(field));
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
      }

      public void hide()
         throws AccessDeniedException, InvalidPivotRangeException, SelectionException, F1Exception
      {
         getLock();
         try
         {
            if(RangeImpl.this.getPivotRange().isInvalidPivotRange())
               throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
            PivotRangeImpl pivotRange = RangeImpl.this.getPivotRange();
            ValidationWrapper changeManager = ValidationWrapper.create(pivotRange, pivotRange.getBook());
            try
            {
               RangeImpl.this.hide();
               changeManager.validate();
            }
            finally
            {
               changeManager.finish();
            }
         }
         finally
         {
            releaseLock();
         }
      }

      public boolean isPivotDataSelection()
      {
         getLock();
         boolean isPivotDataSelection;
         try
         {
            isPivotDataSelection = RangeImpl.this.isPivotDataSelection();
         }
         finally
         {
            releaseLock();
         }
         return isPivotDataSelection;
      }

      public boolean isPivotLabelSelection()
      {
         getLock();
         boolean isPivotLabelSelection;
         try
         {
            isPivotLabelSelection = RangeImpl.this.isPivotLabelSelection();
         }
         finally
         {
            releaseLock();
         }
         return isPivotLabelSelection;
      }

      /**
       * Reports whether this range controls the selection, the same test the other pivot-selection
       * queries start from.
       */
      public boolean isPivotSelection()
      {
         getLock();
         boolean isSelection;
         try
         {
            isSelection = RangeImpl.this.isControlling();
         }
         finally
         {
            releaseLock();
         }
         return isSelection;
      }

      public void setPivotSelectionType(boolean label, boolean data)
         throws SelectionException
      {
         getLock();
         try
         {
            // The flag combination is checked against the first rule's type before it is stored,
            // and an invalid pair throws eGeneric.
            if(!RangeImpl.this.isValidPivotSelectionType(label, data))
               throw new SelectionException(SelectionException.eGeneric);
            RangeImpl.this.setPivotSelectionType(label, data);
         }
         finally
         {
            releaseLock();
         }
      }

      protected void sharedCopy(Const cthat, CopyInfo info)
      {
         super.sharedCopy(cthat, info);
      }

      protected Mutable sharedNewInstance(CopyInfo info)
      {
         // Creates the copy as an inner instance of the destination copy of the outer RangeImpl,
         // so the copied facade talks to the copied range.
         return ((RangeImpl) RangeImpl.this.getDstCopy(info)).new API();
      }

      protected API()
      {
      }
   }

}
