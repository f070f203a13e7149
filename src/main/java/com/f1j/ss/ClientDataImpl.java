/*
 * Attaches spreadsheet-side data to a drawing shape: a type code derived from the shape, an ID,
 * lock and auto line/fill flags, and, for form-control shapes, the control that supplies formulas
 * and cell decoration. The inner anchor exposes the shape's client anchor as a cell-range anchor,
 * so the sheet can move, resize, crop, fix up, copy and index the shape in an R-tree alongside
 * other anchors. Most anchor operations read the live client anchor through getClientAnchor() and
 * then invalidate the shape's layout. Copies go through the SharedObj hooks, remapping shape and
 * control references through the CopyInfo. Group shapes are walked recursively when marking fonts
 * and formulas as used.
 */
package com.f1j.ss;

import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.ClientData;
import com.f1j.drawing.GroupShapeImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.LPoint;
import com.f1j.paint.LRect;
import com.f1j.paint.RTree;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.F1UnsupportedOperationException;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.SharedObj;

public class ClientDataImpl extends SharedObj implements ClientData, DrawingConstants, Constants, ShapeClient
{
	/**
	 * One anchor per instance, created with it; being an inner class, it reaches this instance's
	 * shape and control.
	 */
	private AnchorImpl m_anchor = new AnchorImpl();
	/**
	 * Last client anchor read from the shape; getClientAnchor replaces it whenever the shape
	 * returns a different object.
	 */
	ClientAnchorImpl m_clientAnchorCache;

	/**
	 * Defaults: ID -1, auto line, auto fill and locked on, always-locked off; the shape and type
	 * stay unset until setShape runs.
	 */
	ClientDataImpl()
	{
		m_nID = -1;
		m_bAutoLine = true;
		m_bAutoFill = true;
		m_bLocked = true;
		m_bAlwaysLocked = false;
	}

	ClientDataImpl(ShapeImpl sp)
	{
		this();
		setShape(sp);
	}

	/**
	 * The shape is assumed non-null and always remapped, while the control is null-checked because
	 * plain shapes have none.
	 */
	protected ClientDataImpl(ClientDataImpl src, com.f1j.util.CopyInfo info)
	{
		super(src, info);
		m_sp = (ShapeImpl)src.m_sp.getDstCopy(info);
		m_fc = src.m_fc == null ? null : (FormControlImpl)src.m_fc.getDstCopy(info);
	}

	protected Mutable sharedNewInstance(com.f1j.util.CopyInfo info)
	{
		return new ClientDataImpl(this, info);
	}

	Anchor getAnchor()
	{
		return m_anchor;
	}

	/**
	 * The anchor must be an AnchorImpl from this class, otherwise the cast throws
	 * ClassCastException.
	 */
	static ClientDataImpl fromAnchor(Anchor anchor)
	{
		return ((AnchorImpl)anchor).getClientDataImpl();
	}

	/**
	 * Type, ID and all flags are taken as is, so source and copy end up with the same ID;
	 * m_grObject is not copied, so the copy builds its own on demand.
	 */
	protected void sharedCopy(Const src, com.f1j.util.CopyInfo info)
	{
		ClientDataImpl dataSrc = (ClientDataImpl)src;
		m_eType = dataSrc.m_eType;
		m_nID = dataSrc.m_nID;
		m_bLocked = dataSrc.m_bLocked;
		m_bAlwaysLocked = dataSrc.m_bAlwaysLocked;
		m_bAutoFill = dataSrc.m_bAutoFill;
		m_bAutoLine = dataSrc.m_bAutoLine;
		// The source's scalar fields are taken; the shape and control references are remapped
		// from the source's values through the copy info.
		m_sp = (ShapeImpl)Helpers.getDstCopy(dataSrc.m_sp, info);
		m_fc = (FormControlImpl)Helpers.getDstCopy(dataSrc.m_fc, info);
	}

	private GRObject m_grObject;

	/**
	 * Built lazily on first use: chart controls get a GRChart, every other shape a GRObject over
	 * the shape. Once built it is kept, even if m_fc changes later.
	 */
	GRObject getGRObject()
	{
		if (m_grObject == null)
			if (m_fc != null && (m_fc instanceof FcChartImpl))
				m_grObject = new GRChart((FcChartImpl)m_fc);
			else
				m_grObject = new GRObject(m_sp);
		return m_grObject;
	}

	/**
	 * Requires m_sp to be set; the sheet is found through the shape's drawing and its client.
	 */
	final SheetImpl getSheet()
	{
		return SheetImpl.fromDrawingClient(m_sp.m_dg.getClient());
	}

	public int getID()
	{
		return m_nID;
	}

	/**
	 * Shapes without a control report no formulas: null here and a count of 0, so formula loops
	 * simply do nothing.
	 */
	public CalcFormula getFormula(int index)
	{
		return (m_fc == null ? null : m_fc.getFormula(index));
	}

	public CalcFormulaContainer getFormulaContainer(int index)
	{
		return (m_fc == null ? null : m_fc.getFormulaContainer(index));
	}

	public int getFormulaCount()
	{
		return (m_fc == null ? 0 : m_fc.getFormulaCount());
	}

	public boolean isAlwaysLocked()
	{
		return m_bAlwaysLocked;
	}

	public void setAlwaysLocked(boolean p)
	{
		m_bAlwaysLocked = p;
	}


	/**
	 * The print flag lives as a boolean property on the shape, not in this object, so it travels
	 * with the shape's properties.
	 */
	public boolean isPrint()
	{
		return m_sp.getBool((short) 959);
	}

	public void setPrint(boolean p)
	{
		m_sp.putBool((short) 959, p);
	}

	short m_eType;
	int m_nID;
	boolean m_bLocked;
	boolean m_bAlwaysLocked;
	boolean m_bAutoFill;
	boolean m_bAutoLine;
	ShapeImpl m_sp;
	FormControlImpl m_fc;
	int m_nEscherPos;

	// Derives the control type from the shape's type and auto shape
	void setShape(ShapeImpl sp)
	{
		m_sp = sp;
		// 30 is the fallback kept for every shape/auto-shape combination not matched below.
		m_eType = 30;
		switch (sp.m_eType)
		{
			case 1:
				// For example, shape type 1 with auto shape 2 yields type 1, and auto shape 3
				// yields 6.
				switch (sp.m_eShape)
				{
					case 0:
						m_eType = 2;
						break;
					case 1:
						m_eType = 3;
						break;
					case 2:
						m_eType = 1;
						break;
					case 3:
						m_eType = 6;
						break;
					default:
						break;
				}
				break;

			case 2:
				// A type-2 shape only counts as a control when it really is a FormControlImpl; any
				// other keeps type 30 and no control.
				if (sp instanceof FormControlImpl)
				{
					m_fc = (FormControlImpl)sp;
					m_eType = m_fc.m_eControl;
				}
				break;

			case 3:
				m_eType = 8;
				break;

			default:
				break;
		}
	}

	/**
	 * Reads the anchor from the shape on every call, so callers always get the shape's current
	 * anchor; it must be a ClientAnchorImpl.
	 */
	ClientAnchorImpl getClientAnchor()
	{
		ClientAnchor msoanchor = m_sp.getClientAnchorReadOnly();
		if (m_clientAnchorCache != msoanchor)
			m_clientAnchorCache = (ClientAnchorImpl)msoanchor;
		return m_clientAnchorCache;
	}

	void recalc()
	{
		if (m_fc != null)
			m_fc.recalc();
	}

	void reportRangeDeleted(ReportRangeImpl rrng)
	{
		if (m_fc != null)
			m_fc.reportRangeDeleted(rrng);
	}

	/**
	 * Groups recurse into each child's client data, which must be a ClientDataImpl; a leaf without
	 * a control marks nothing.
	 */
	void setFontsAsUsed()
	{
		if (!m_sp.isGroup())
		{
			if (m_fc != null)
				m_fc.setFontsAsUsed();
		}
		else
		{
			GroupShapeImpl gsp = (GroupShapeImpl)m_sp;
			for (int iSp = 0; iSp < gsp.getShapeCount(); iSp++)
			{
				ShapeImpl sp = gsp.getShapeImpl(iSp);
				((ClientDataImpl)sp.m_cd).setFontsAsUsed();
			}
		}
	}

	/**
	 * Counts down from getFormulaCount()-1 to 0; hdrs is only passed on to children.
	 */
	void setFormulasAsUsed(short hdrs)
	{
		if (!m_sp.isGroup())
		{
			for (int i = getFormulaCount(); i-- > 0;)
				getFormula(i).setUsed();
		}
		else
		{
			GroupShapeImpl gsp = (GroupShapeImpl)m_sp;
			for (int iSp = 0; iSp < gsp.getShapeCount(); iSp++)
			{
				ShapeImpl sp = gsp.getShapeImpl(iSp);
				((ClientDataImpl)sp.m_cd).setFormulasAsUsed(hdrs);
			}
		}
	}

	/**
	 * Cell-range anchor view of the enclosing shape; geometry and flags come from the shape's
	 * client anchor.
	 */
	private class AnchorImpl extends Obj implements Anchor
	{
		/**
		 * Link in the chain of hit anchors, cleared by clearHits.
		 */
		private Anchor m_nextHit;

		ClientDataImpl getClientDataImpl()
		{
			return ClientDataImpl.this;
		}

		/**
		 * The new anchor comes from a fresh shape instance, so anchor and shape are always created
		 * together.
		 */
		public Mutable newInstance(com.f1j.util.CopyInfo info)
		{
			return ((ClientDataImpl)((ShapeImpl)m_sp.newInstance(info)).m_cd).
				getAnchor();
		}

		public void copy(Const src, com.f1j.util.CopyInfo info)
		{
			ClientDataImpl psrc = ((AnchorImpl)(Anchor)src).getClientDataImpl();
			m_sp.copy(psrc.m_sp, info);
			m_fc = psrc.m_fc == null ? null : (FormControlImpl)psrc.m_fc.getDstCopy(info);
		}

		public Anchor.EAnchorType getType()
		{
			return Anchor.eShape;
		}

		/**
		 * During undo the same anchor is reused; otherwise it is the anchor of the shape's
		 * destination copy.
		 */
		public Anchor getClonedAnchor(com.f1j.util.CopyInfo info)
		{
			if (info.isUndo())
				return this;

			ClientDataImpl clientDataDst = (ClientDataImpl)((ShapeImpl)m_sp.getDstCopy(info)).m_cd;
			return clientDataDst.getAnchor();
		}

		public Anchor cloneAtOffset(com.f1j.util.CopyInfo info, int dx, int dy)
		{
			Anchor anchor = (Anchor)clone(info);
			anchor.offset(dx, dy);
			return anchor;
		}

		public CellDecoration getCellDecoration()
		{
			return m_fc == null ? null : m_fc.getCellDecoration();
		}

		/**
		 * Each geometry change edits the client anchor and then invalidates the shape's layout so
		 * its position is computed again.
		 */
		public void offset(int dx, int dy)
		{
			getClientAnchor().add(dx, dy);
			m_sp.invalidateObjLayout();
		}

		public void addSize(int dx, int dy)
		{
			getClientAnchor().addSize(dx, dy);
			m_sp.invalidateObjLayout();
		}

		public void cropTop(int y)
		{
			getClientAnchor().cropTop(y);
			m_sp.invalidateObjLayout();
		}

		public void cropLeft(int x)
		{
			getClientAnchor().cropLeft(x);
			m_sp.invalidateObjLayout();
		}

		public void cropBottom(int y)
		{
			getClientAnchor().cropBottom(y);
			m_sp.invalidateObjLayout();
		}

		public void cropRight(int x)
		{
			getClientAnchor().cropRight(x);
			m_sp.invalidateObjLayout();
		}

		/**
		 * Shape anchors cannot be split into fragments.
		 */
		public void startFragment(int r1, int c1, int r2, int c2)
		{
			throw new F1UnsupportedOperationException();
		}

		public void finishFragment()
		{
			throw new F1UnsupportedOperationException();
		}

		public boolean intersects(int r1, int c1, int r2, int c2)
		{
			return getClientAnchor().intersects(r1, c1, r2, c2);
		}

		public boolean isContainedBy(int r1, int c1, int r2, int c2)
		{
			return getClientAnchor().isContainedBy(r1, c1, r2, c2);
		}

		public int getRow1()
		{
			return getClientAnchor().getRow1();
		}

		public int getCol1()
		{
			return getClientAnchor().getCol1();
		}

		public int getRow2()
		{
			return getClientAnchor().getRow2();
		}

		public int getCol2()
		{
			return getClientAnchor().getCol2();
		}

		/**
		 * Fills the caller's area if one is given, allowing reuse; getRangeDirect instead returns
		 * the live anchor, so changes to it move the shape.
		 */
		public TArea getRange(TArea area)
		{
			if (area == null)
				return new TArea(getClientAnchor());
			area.copy(getClientAnchor());
			return area;
		}

		public TArea getRangeDirect()
		{
			return getClientAnchor();
		}

		/**
		 * Example with h true and i = 5: a single-row anchor on rows 4..4 qualifies because 4 >= 5
		 * - 1, while one on rows 3..3 does not.
		 */
		public boolean prepareForFixup(boolean h, boolean b, int i, int j)
		{
			ClientAnchorImpl cmsoa = getClientAnchor();
			if (h && cmsoa.getRow2() >= i || b && cmsoa.getCol2() >= j
				|| h && cmsoa.isSingleRow() && cmsoa.getRow1() >= i - 1
				|| b && cmsoa.isSingleCol() && cmsoa.getCol1() >= j - 1)
			{
				m_sp.invalidate();
				cmsoa.prepareForFixup(SheetImpl.fromDrawingClient(m_sp.m_dg.getClient()));
				return true;
			}
			return false;
		}

		/**
		 * Unlike prepareForFixup, the single-row and single-column cases are not checked here.
		 */
		public void fixup(boolean h, boolean b, int i, int j)
		{
			ClientAnchorImpl cmsoa = getClientAnchor();
			if (h && cmsoa.getRow2() >= i || b && cmsoa.getCol2() >= j)
			{
				cmsoa.fixup(SheetImpl.fromDrawingClient(m_sp.m_dg.getClient()));
				m_sp.invalidateObjLayout();
			}
		}

		/**
		 * excelBehavior is ignored; moving and sizing depend only on the client anchor's
		 * don't-move and don't-size flags.
		 */
		public boolean movesWithCells()
		{
			return !getClientAnchor().m_bDontMove;
		}

		public boolean sizesWithCells(boolean excelBehavior)
		{
			return !getClientAnchor().m_bDontSize;
		}

		public boolean sizesWithPrepend(boolean excelBehavior)
		{
			return false;
		}

		public boolean sizesWithAppend(boolean excelBehavior)
		{
			return false;
		}

		public boolean prependsByDefault(boolean excelBehavior)
		{
			return false;
		}

		public boolean appendsByDefault(boolean excelBehavior)
		{
			return false;
		}

		/**
		 * Copies with cells only when flags is exactly 7, the shape is not always-locked, and it
		 * moves with cells.
		 */
		public boolean copiesWithCells(short flags)
		{
			ClientAnchorImpl cmsoa = getClientAnchor();
			return flags == 7 && !m_bAlwaysLocked && !cmsoa.m_bDontMove;
		}

		/**
		 * Floats if it either moves or sizes with cells.
		 */
		public boolean floatsOverCells()
		{
			ClientAnchorImpl cmsoa = getClientAnchor();
			return !cmsoa.m_bDontMove || !cmsoa.m_bDontSize;
		}

		public boolean diesWithCells(short flags)
		{
			return false;
		}

		public boolean fragmentOnPartialChange()
		{
			return false;
		}

		/**
		 * Protected when the sheet does not allow the permission with code 1.
		 */
		public boolean isProtected()
		{
			return !getSheet().isAllowed(1);
		}

		/**
		 * The check hooks are all empty, so they never reject an operation.
		 */
		public void checkMove(Params params)
		{
		}

		public void checkSize(Params params)
		{
		}

		public void checkCopy(Params params)
		{
		}

		public void checkCut(Params params)
		{
		}

		public void checkDie(Params params)
		{
		}

		public void checkPartialChange(Params params)
		{
		}

		public void checkShear(Params params)
		{
		}

		public void checkEditCut(Params params)
		{
		}

		public void checkEditCopy(Params params)
		{
		}

		/**
		 * Each link's successor is read before the link is cleared, so the walk can go on and
		 * every anchor in the chain ends up detached.
		 */
		public final void clearHits()
		{
			Anchor anchorAfter;
			for (Anchor anchorNext = m_nextHit; anchorNext != null; anchorNext = anchorAfter)
			{
				anchorAfter = anchorNext.getNextHit();
				anchorNext.setNextHit(null);
			}
			m_nextHit = null;
		}

		public void setNextHit(Anchor anchorNext)
		{
			m_nextHit = anchorNext;
		}

		public Anchor getNextHit()
		{
			return m_nextHit;
		}

		/**
		 * With staging the anchor goes into the sheet's anchor collection; without it the shape is
		 * added straight to its drawing. deleteAnchor mirrors this.
		 */
		public void insertAnchor(SheetImpl sheet, boolean useTxoStaging)
		{
			if (useTxoStaging)
				sheet.m_anchors.insert(this);
			else
				m_sp.m_dg.addShape(m_sp);
		}

		public void deleteAnchor(SheetImpl sheet, boolean useTxoStaging) throws
			F1Exception
		{
			if (useTxoStaging)
				sheet.m_anchors.delete(this);
			else
				m_sp.m_dg.deleteShape(m_sp);
		}

		/**
		 * No R-tree node is tracked and the add/remove hooks do nothing; all geometry queries go
		 * to the client anchor.
		 */
		public void rtOnAdd(RTree tree)
		{
		}

		public void rtOnRemove(RTree tree)
		{
		}

		public RTree.Node rtGetNode()
		{
			return null;
		}

		public RTree.Item.EType rtGetType()
		{
			return getType();
		}

		public long rtGetUnionArea(RTree.Item item)
		{
			return getClientAnchor().rtGetUnionArea(item);
		}

		public long rtGetIntersectionArea(RTree.Item item)
		{
			return getClientAnchor().rtGetIntersectionArea(item);
		}

		public long rtGetArea()
		{
			return getClientAnchor().rtGetArea();
		}

		public void rtGetRect(LRect rect)
		{
			getClientAnchor().rtGetRect(rect);
		}

		public long rtGetUnionArea(LRect rect)
		{
			return getClientAnchor().rtGetUnionArea(rect);
		}

		public void rtUnion(LRect rect)
		{
			getClientAnchor().rtUnion(rect);
		}

		public boolean rtIntersects(LRect rect)
		{
			return getClientAnchor().rtIntersects(rect);
		}

		public boolean rtIsContainedBy(LRect rect)
		{
			return getClientAnchor().rtIsContainedBy(rect);
		}

		public boolean rtContains(LPoint pt)
		{
			return getClientAnchor().rtContains(pt);
		}

	}

}
