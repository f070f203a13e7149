/*
 * An abstract anchor indexed in two sheet trees: m_anchors through AreaAnchor and m_anchorsEx
 * here. It adds check and event hooks for locking, array formulas, entries, formats and pastes,
 * all of which do nothing by default. Insert and delete wrap the superclass calls in their own
 * reentrancy guard, so both trees change together. Because AreaAnchor's bound-changing methods
 * reach these overrides through dynamic dispatch, reindexing also covers m_anchorsEx.
 */
package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ValueFormat;

public abstract class AreaAnchorEx extends AreaAnchor implements AnchorEx
{

   public AreaAnchorEx(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2, int iFlags)
   {
      super(sheet, iRow1, iCol1, iRow2, iCol2, iFlags);
      
      m_isDeleting = false;
   }
   
   public AreaAnchorEx(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2, EAnchorType eType, int iFlags)
   {
      super(sheet, iRow1, iCol1, iRow2, iCol2, eType, iFlags);
      
      m_isDeleting = false;
   }
   
   public AreaAnchorEx(SheetImpl sheet, int iFlags)
   {
      super(sheet, iFlags);
      
      m_isDeleting = false;
   }
   
   public AreaAnchorEx(SheetImpl sheet, EAnchorType eType, int iFlags)
   {
      super(sheet, eType, iFlags);
      
      m_isDeleting = false;
   }
   
   protected AreaAnchorEx(AreaAnchorEx dup, CopyInfo cpiInfo)
   {
      super(dup, cpiInfo);
   }

   public Mutable newInstance(CopyInfo cpiInfo)
   {
      return new AreaAnchor(this, cpiInfo);
   }
   
   /**
    * Each concrete subclass must supply its own clone.
    */
   public abstract Anchor getClonedAnchor(CopyInfo cpiInfo);
  
   
  
   public void copy(Const dup, CopyInfo cpiInfo)
   {
      super.copy(dup, cpiInfo);
   }

   /*--------------------------------------------------------
      AnchorEx
   --------------------------------------------------------*/


   
   public void checkLocked(int iRow1, int iCol1, int iRow2, int iCol2, boolean bLocked) throws DataConflictException
   {
   }

   /**
    * Like checkLocked, these checks raise no conflict unless a subclass overrides them.
    */
   public void checkNewArrayFormula(int iRow1, int iCol1, int iRow2, int iCol2) throws DataConflictException
   {
   }

   public void checkMultiSheetCellEdit(int iRow1, int iCol1, int iRow2, int iCol2) throws DataConflictException
   {
   }

   public boolean onEntry(int iRow, int iCol, Entry oOldEntry, boolean bNewEntry) throws F1Exception
   {
      return false;   // didn't do anything
   }

   public boolean onEntryFormat(ValueFormat vfmt, Entry eNew, int iRow, int iCol)
   {
      return false;   // didn't do anything
   }

   public boolean onFormat(int iRow1, int iCol1, int iRow2, int iCol2, CellFormat oldCellFormat)
   {
      return false;     // didnt do anything
   }

   public boolean onEditPaste(int iRow1, int iCol1, int iRow2, int iCol2, boolean bKeepAnchor)
   {
      return false;   // no changes
   }

   public boolean onEditPasteSpecial(int iRow1, int iCol1, int iRow2, int iCol2, short sClipType)
   {
      return false;   // no changes
   }

  
   /**
    * Returns at once if an insert or delete is already running on this anchor. Otherwise the
    * anchor goes into m_anchors, which clears its dead state and may fire onChanged, and then into
    * m_anchorsEx.
    */
   public void insertAnchor(SheetImpl sheet, boolean bOnSheetChanged)
   {
      if (m_isDeleting)
         return;
      
      m_isDeleting = true;
      try
      {
         super.insertAnchor(sheet, bOnSheetChanged);
         
         sheet.m_anchorsEx.insert(this);
      }
      finally
      {
         m_isDeleting = false;
      }
   }

   /**
    * The anchor leaves m_anchors first, where a final removal runs onDie and marks it dead, and
    * then leaves m_anchorsEx.
    */
   public void deleteAnchor(SheetImpl sheet, boolean bOnSheetChanged)
   {
      if (isDead() || m_isDeleting)
         return;
      
      m_isDeleting = true;
      try
      {
         super.deleteAnchor(sheet, bOnSheetChanged);
         
         sheet.m_anchorsEx.delete(this);
      }
      finally
      {
         m_isDeleting = false;
      }
   }
      
   /**
    * Private to this class and separate from AreaAnchor's private field of the same name, so the
    * constructors here set this one. It guards both insertAnchor and deleteAnchor.
    */
   private boolean m_isDeleting;
}
