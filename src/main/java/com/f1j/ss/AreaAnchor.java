/*
 * Represents a rectangular cell range on a sheet, kept in the sheet's m_anchors RTree, with a flag
 * word whose bits decide how it follows cell moves, resizes, copies and deletions. Every method
 * that changes its bounds works the same way. If the anchor is on the sheet, it is taken out of
 * the tree. The rectangle is then changed with read-only lifted, and the anchor is put back, so
 * the tree indexes the new bounds and onChanged fires. The tree reports adds and removes through
 * rtOnAdd and rtOnRemove, which keeps m_isOnSheet current. Fragmenting splits the anchor into
 * pieces from onFragment and merges them back through onUnfragment, so startFragment must come
 * before finishFragment.
 */
package com.f1j.ss;

import com.f1j.paint.RTree;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class AreaAnchor extends TArea implements Anchor
{
   /**
    * Bits for iFlags. Each kNo bit switches a behaviour off, so flags of 0 mean the anchor moves,
    * sizes, prepends, appends, copies and dies with its cells and does not fragment.
    * kFragmentsOnPartialChange is the one bit that switches a behaviour on.
    */
   public static final int kNoMoveWithCells         = 0x001;
   public static final int kNoSizeWithCells         = 0x002;
   public static final int kNoSizeWithPrepend       = 0x004;
   public static final int kNoSizeWithAppend        = 0x008;
   public static final int kNoPrependsByDefault     = 0x010;
   public static final int kNoAppendsByDefault      = 0x020;
   public static final int kNoCopiesWithCells       = 0x040;
   public static final int kNoDiesWithCells         = 0x080;
   public static final int kFragmentsOnPartialChange= 0x100;


   private final SheetImpl m_sheet;
   private final EAnchorType m_eType;
   private final int m_iFlags;
   
   /**
    * m_isReadOnly is true except while a bound-changing method runs. m_isDeleting is true only
    * inside deleteAnchor, where it makes a nested delete return at once.
    */
   private transient boolean m_isReadOnly, m_isDeleting;
   /**
    * Link to the next anchor in a chain of hits; clearHits unlinks the whole chain.
    */
   private transient Anchor m_nextHit;
   private transient Array m_fragmentedAnchors;
   /**
    * Set when the anchor is removed for good or fragmented. insertAnchor clears it, and
    * deleteAnchor does nothing while it is set.
    */
   private transient boolean m_isDead;


   /**
    * Kept in step with membership in the sheet's m_anchors tree by rtOnAdd and rtOnRemove; it is
    * copied from a source only on undo.
    */
   private boolean m_isOnSheet;

   public AreaAnchor(SheetImpl sheet, TAreaConst range, EAnchorType eType, int iFlags)
   {
      this(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), eType, iFlags);
   }
   
   public AreaAnchor(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2, EAnchorType eType, int iFlags)
   {
      super(iRow1, iCol1, iRow2, iCol2);
      
      m_sheet = sheet;
      m_eType = eType;
      m_iFlags = iFlags;
      
      m_isReadOnly = true;
      m_isOnSheet = m_isDeleting = false;
   }
   
   /**
    * The sheet is mapped to its counterpart in the copy's destination, and type and flags are
    * shared. m_isOnSheet and the transient fields are not taken from dup.
    */
   protected AreaAnchor(AreaAnchor dup, CopyInfo info)
   {
      super(dup, info);
      
      m_sheet = (SheetImpl)Helpers.getDstCopy(dup.m_sheet, info);
      m_eType = dup.m_eType;
      m_iFlags = dup.m_iFlags;
   }
   
   public AreaAnchor(SheetImpl sheet, TAreaConst range, int iFlags)
   {
      this(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), iFlags);
   }
   
   public AreaAnchor(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2, int iFlags)
   {
      this(sheet, iRow1, iCol1, iRow2, iCol2, null, iFlags);
   }
   
   public AreaAnchor(SheetImpl sheet, int iFlags)
   {
      this(sheet, 0, 0, 0, 0, iFlags);
   }
   
   public AreaAnchor(SheetImpl sheet, EAnchorType eType, int iFlags)
   {
      this(sheet, 0, 0, 0, 0, eType, iFlags);
   }

   public void copy(Const dup, CopyInfo cpiInfo)
   {
      super.copy(dup, cpiInfo);

      final AreaAnchor dupanchor = (AreaAnchor)dup;
      
      // On undo, the on-sheet state follows dup. On an undo rollback, an anchor that is on the
      // sheet is also revived, so a rolled-back deletion leaves it live.
      if (cpiInfo.isUndo())
      {
         m_isOnSheet = dupanchor.m_isOnSheet;
         
         if (cpiInfo.isUndoRollback())
         {
            if (m_isOnSheet)
               m_isDead = false;
         }
      }
   }
   
   public boolean assertValid()
   {
      return true;
   }
   
   protected SheetImpl getSheet()
   {
      return m_sheet;
   }
   
   protected int getFlags()
   {
      return m_iFlags;
   }


   public RTree.Item.EType rtGetType()
   {
      return m_eType;
   }
   
   public EAnchorType getType()
   {
      return m_eType;
   }

   /**
    * copy(TArea) routes here as well, so even a plain copy of bounds keeps the tree in step.
    */
   public void init(TArea range)
   {
      m_isReadOnly = false;
      try
      {
         // Saved first because removing the anchor from the tree may reset m_isOnSheet through
         // rtOnRemove; this copy decides whether to reinsert.
         boolean isOnSheet = m_isOnSheet;
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         super.copy(range);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         // Restored even if a step throws, so isReadOnly reports true again once the change is
         // over.
         m_isReadOnly = true;
      }
   }
   
   public void copy(TArea range)
   {
      init(range);
   }
   
   public Mutable newInstance(CopyInfo cpiInfo)
   {
      return new AreaAnchor(this, cpiInfo);
   }

   public Anchor getClonedAnchor(CopyInfo cpiInfo)
   {
      return (Anchor)clone(cpiInfo);
   }

   /**
    * The clone is shifted by offset, which reindexes it only if the clone is already on the sheet.
    */
   public Anchor cloneAtOffset(CopyInfo cpiInfo, int iRowOffset, int iColOffset)
   {
      Anchor clone = (Anchor)clone(cpiInfo);
      clone.offset(iRowOffset, iColOffset);
      return clone;
   }

   public CellDecoration getCellDecoration()
   {
      return null;
   }
   
   
   /*--------------------------------------------------------    
      Anchor events
   --------------------------------------------------------*/
   
   protected void onChanged()
   {
   }
   
   protected void onDie()
   {
   }
   
   protected Array onFragment(int iRow1, int iCol1, int iRow2, int iCol2)
   {
      return null;
   }
   
   protected Anchor onUnfragment()
   {
      return null; 
   }
   
   /*--------------------------------------------------------
      Anchor interface 
   --------------------------------------------------------*/
   public boolean isOnSheet()
   {
      return m_isOnSheet;
   }

   public boolean isDead()
   {
      return m_isDead;
   }
   
   /*--------------------------------------------------------
      RTree.Item
   --------------------------------------------------------*/
   
   public void rtOnAdd(RTree rtree)
   {
      super.rtOnAdd(rtree);
      
      if (rtree == m_sheet.m_anchors)
         m_isOnSheet = true;
   }
   
   public void rtOnRemove(RTree rtree)
   {
      super.rtOnRemove(rtree);
   
      if (rtree == m_sheet.m_anchors)
         m_isOnSheet = false;
   }

   /*-------------------------------------------------------- 
      TArea overrides
   --------------------------------------------------------*/
   
   public boolean isReadOnly()
   {
      return m_isReadOnly;
   }

   /**
    * With a null range, returns a new TArea; otherwise it fills range and returns it. Either way
    * the caller gets a copy it can change without moving the anchor.
    */
   public TArea getRange(TArea range)
   {
      if (range == null)
         return new TArea(this);
      
      range.copy(this);
      return range;
   }
   
   public void offset(int iRowAdd, int iColAdd)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
            
         super.add(iRowAdd, iColAdd);
   
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }

   /**
    * Moves only the second corner. For example, (2,3)-(4,5) with addSize(1,-1) becomes
    * (2,3)-(5,4), and the first corner never changes.
    */
   public void addSize(int iRowAdd, int iColAdd)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         setRow2(getRow2() + iRowAdd);
         setCol2(getCol2() + iColAdd);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }
   
   /**
    * Each crop method replaces one edge with the given value; for example, cropTop(7) on rows 2 to
    * 9 leaves rows 7 to 9.
    */
   public void cropTop(int iRow)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         setRow1(iRow);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }

   public void cropLeft(int iCol)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         setCol1(iCol);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }

   public void cropBottom(int iRow)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         setRow2(iRow);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }

   public void cropRight(int iCol)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         setCol2(iCol);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }
   
   public void set(int iRow1, int iCol1, int iRow2, int iCol2)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         super.set(iRow1, iCol1, iRow2, iCol2);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }
   
   /**
    * Makes a one-cell area by passing the same cell as both corners to the four-value set.
    */
   public void set(int iRow, int iCol)
   {
      set(iRow, iCol, iRow, iCol);
   }
   
   /**
    * Grows the area so it also covers range, with the same reindexing as the other bound changes.
    */
   public void union(TAreaConst range)
   {
      m_isReadOnly = false;
      try
      {
         boolean isOnSheet = m_isOnSheet;
         if (isOnSheet)
            deleteAnchor(m_sheet, true);
         
         super.union(range);
         
         if (isOnSheet)
            insertAnchor(m_sheet, true);
      }
      finally
      {
         m_isReadOnly = true;
      }
   }

   /*--------------------------------------------------------
      Anchor interface
   --------------------------------------------------------*/
   public final void startFragment(int iRow1, int iCol1, int iRow2, int iCol2)
   {
      // The whole area leaves the tree and is marked dead before the pieces exist, so only the
      // pieces stand for it on the sheet.
      boolean isOnSheet = m_isOnSheet;
      if (isOnSheet)
         deleteAnchor(m_sheet, true);
      
      m_isDead = true;
   
      // Subclasses supply the pieces. When the anchor was on the sheet, each piece is inserted,
      // which also fires its onChanged.
      m_fragmentedAnchors = onFragment(iRow1, iCol1, iRow2, iCol2);
      
      if (isOnSheet)
      {
         int iSize = m_fragmentedAnchors.getSize();
         while (iSize-- > 0)
            ((Anchor)m_fragmentedAnchors.get(iSize)).insertAnchor(m_sheet, true);
      }
   }
   
   /**
    * Reads the pieces stored by startFragment. Pieces on the sheet are removed, live pieces are
    * turned back into anchors by onUnfragment, and each distinct result is put on the sheet if any
    * piece had been there.
    */
   public void finishFragment()
   {
      boolean anyOnSheet = false;
      
      int iSize = m_fragmentedAnchors.getSize();
      AreaAnchor anchor;
      while (iSize-- > 0)
      {
         anchor = (AreaAnchor)m_fragmentedAnchors.get(iSize);
         if (anchor.m_isOnSheet)
         {
            anchor.deleteAnchor(m_sheet, true);
            anyOnSheet = true;
         }
      }
      
      Array unfragmented = new Array();
      
      iSize = m_fragmentedAnchors.getSize();
      while (iSize-- > 0)
      {
         anchor = (AreaAnchor)m_fragmentedAnchors.get(iSize);
         // Pieces that died while fragmented are not merged back.
         if (anchor.m_isDead)
            continue;
         
         Anchor newAnchor = anchor.onUnfragment();
         
         // Several pieces may unfragment into the same anchor; find keeps one entry for it.
         if (unfragmented.find(newAnchor)<0)
            unfragmented.add(newAnchor);
      }
   
   
      if (anyOnSheet)
      {
         iSize = unfragmented.getSize();
         while (iSize-- > 0)
         {
            anchor = (AreaAnchor)unfragmented.get(iSize);
            // Results already in the tree are skipped so none is inserted twice.
            if (anchor.m_isOnSheet == false)
               anchor.insertAnchor(m_sheet, true);
         }
      }
      
      m_fragmentedAnchors = null;
   }

   public boolean prepareForFixup(boolean bRows, boolean bInserting, int iStart, int iCount)
   {
      return false;
   }
   
   public void fixup(boolean bRows, boolean bInserting, int iStart, int iCount)
   {
   }

   /**
    * Each flag test checks one bit of m_iFlags and ignores its argument. For example, flags 0x041
    * make movesWithCells and copiesWithCells false, while the other kNo tests stay true.
    */
   public boolean movesWithCells()
   {
      return ((m_iFlags&kNoMoveWithCells) == 0);
   }

   public boolean sizesWithCells(boolean bRows)
   {
      return ((m_iFlags&kNoSizeWithCells) == 0);
   }

   public boolean sizesWithPrepend(boolean bRows)
   {
      return ((m_iFlags&kNoSizeWithPrepend) == 0);
   }

   public boolean sizesWithAppend(boolean bRows)
   {
      return ((m_iFlags&kNoSizeWithAppend) == 0);
   }

   public boolean prependsByDefault(boolean bRows)
   {
      return ((m_iFlags&kNoPrependsByDefault) == 0);
   }

   public boolean appendsByDefault(boolean bRows)
   {
      return ((m_iFlags&kNoAppendsByDefault) == 0);
   }

   public boolean copiesWithCells(short sClipType)
   {
      return ((m_iFlags&kNoCopiesWithCells) == 0);
   }

   public boolean floatsOverCells()
   {
      return false;
   }

   public boolean diesWithCells(short sClipType)
   {
      return ((m_iFlags&kNoDiesWithCells) == 0);
   }
   
   /**
    * Unlike the tests above, this returns true only when its bit is set.
    */
   public boolean fragmentOnPartialChange()
   {
      return ((m_iFlags&kFragmentsOnPartialChange) != 0);
   }
   
   public boolean isProtected()
   {
      return false;
   }

   /**
    * None of the check methods raises a conflict, so moves, sizes, copies, cuts, deaths, partial
    * changes, shears and edits all pass unless a subclass overrides them.
    */
   public void checkMove(Params params) throws DataConflictException
   {  
   }
   
   public void checkSize(Params params) throws DataConflictException
   {
   }

   public void checkCopy(Params params) throws DataConflictException
   {
   }

   public void checkCut(Params params) throws DataConflictException
   {
   }
   
   public void checkDie(Params params) throws DataConflictException
   {
   }
   
   public void checkPartialChange(Params params) throws DataConflictException
   {
   }
   
   public void checkShear(Params params) throws DataConflictException
   {
   }

   public void checkEditCut(Params params) throws DataConflictException
   {
   }
   
   public void checkEditCopy(Params pms) throws DataConflictException
   {
   }

   /**
    * Each link is read before it is cleared so the walk can go on; this anchor's own link is cut
    * last.
    */
   public final void clearHits()
   {
      Anchor hit = m_nextHit;
      Anchor next;
      
      while (hit != null)
      {
         next = hit.getNextHit();
         hit.setNextHit(null);
         hit = next;
      }
      
      m_nextHit = null;
   }

   public void setNextHit(Anchor hit)
   {
      m_nextHit = hit;
   }

   public Anchor getNextHit()
   {
      return m_nextHit;
   }


   /*--------------------------------------------------------
      For internal use
   --------------------------------------------------------*/
   
   public void insertAnchor(SheetImpl sheet, boolean bOnSheetChanged)
   {
      // An insert always revives the anchor; onChanged fires only when the caller asks for it, as
      // the bound-changing methods do.
      m_isDead = false;
      
      sheet.m_anchors.insert(this);
      
      if (bOnSheetChanged)
         onChanged();
   }

   /**
    * A true bOnSheetChanged means a temporary removal for reindexing. False means the anchor is
    * gone, so onDie runs and it is marked dead before leaving the tree.
    */
   public void deleteAnchor(SheetImpl sheet, boolean bOnSheetChanged)
   {
      if (m_isDead || m_isDeleting)
         return;
   
      m_isDeleting = true;
      try
      {
         if (bOnSheetChanged == false)
         {
            onDie();
            m_isDead = true;
         }
   
         sheet.m_anchors.delete(this);
      }
      finally
      {
         m_isDeleting = false;
      }
   }

   
}
