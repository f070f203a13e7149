/*
 * Records calc-engine state so that an edit can be undone and redone. Construction copies the
 * book's calc engine into a fresh engine. It also links together the formula containers whose
 * formulas are marked hit, each holding its current formula. undo and redo both run swap under the
 * group lock. swap first snapshots the present state into the temporary fields, then restores the
 * saved snapshot and promotes the temporary one, so each call toggles between the two states.
 * Subclasses choose what is hit by overriding hitFormulas.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CacheFormulaIterator;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcFormulaContainer;
import com.f1j.ss.CalcUndoableEdit;
import com.f1j.ss.RangeImpl;
import com.f1j.util.IndexArray;

public abstract class UndoableEdit implements CalcUndoableEdit
{

	BookImpl           m_book;
	RangeImpl          m_range;
	CalcEngine         m_calcEngine;
	CalcEngine         m_calcEngineCopy;

	UndoableFormula    m_undoableFormulas;
	
	/**
	 * The temporary engine and formula list are set only between saveStep and rollbackStep, or
	 * until cleanupAfterSwapError clears them.
	 */
	CalcEngine         m_tmpCalcEngine;
	UndoableFormula    m_tmpUndoableFormulas;
	
	public static UndoableEdit getBookEdit(BookImpl book)
	{
		return new UndoableGlobalEdit(book);
	}

	public static UndoableEdit getSheetEdit(BookImpl book, RangeImpl range)
	{
		return new UndoableSheetEdit(book, range);
	}
	
	protected UndoableEdit(BookImpl book, RangeImpl range)
	{
		init(book, range);
	}

	protected UndoableEdit(BookImpl book)
	{
		// The whole-book form builds a range holding every sheet, added from last to first.
		RangeImpl range = new RangeImpl(book.getGroup());
		int nSheet = book.getSheetCount();
		while (nSheet-- > 0)
		{
			range.add(book.getSheetImpl(nSheet));
		}
		init(book, range);
	}
	
	private void init(BookImpl book, RangeImpl range)
	{
		m_book = book;
		m_range = range;
		
        // snapshot current formulas and engine data
        m_calcEngine = (CalcEngine) m_book.getCalcEngine();
        // The engine is brought fully up to date before it is copied, so the snapshot reflects
        // current state.
        m_calcEngine.checkEverything();
        m_calcEngineCopy = new CalcEngine();
        m_calcEngineCopy.initTables();

		// save data tables and formulas
        m_undoableFormulas = save(m_calcEngineCopy, m_calcEngine);
	}		

    protected static void clearHits(IndexArray array)
    {
        int idx = array.getSize();
        while (idx-- > 0)
        {
             HitIndexObj hit = (HitIndexObj) array.getObject(idx);
             // Resets the hit mark on every entry of the array.
             hit.m_bHit = false;
        }
    }

    protected void hitExternSheets(CalcEngine calcEngine)
    {
        int idx = calcEngine.getExternSheetCount();
        while (idx-- > 0)
            calcEngine.getExternSheet(idx).checkHit();
    }
	
	public void die()
	{
	}

	public String getPresentationName()
	{
		return null;
	}

	public void redo()
	{
        m_calcEngine.m_group.getLock();
        try
        {
            swap();
        }
        finally
        {
            m_calcEngine.m_group.releaseLock();
        }
	}

	public void saveStep()
	{
        m_tmpCalcEngine = new CalcEngine();
        m_tmpCalcEngine.initTables();

		// save data tables and formulas
        m_calcEngine.checkEverything();
        m_tmpUndoableFormulas = save(m_tmpCalcEngine, m_calcEngine);
	}

	public void rollbackStep()
	{
  		rollback(m_calcEngine, m_calcEngineCopy, m_undoableFormulas);

        m_calcEngineCopy = m_tmpCalcEngine;
        m_undoableFormulas = m_tmpUndoableFormulas;
			
        m_tmpCalcEngine = null;
        m_tmpUndoableFormulas = null;
	}

	public void cleanupAfterSwapError()
	{
        // cleanup temporary values
        m_tmpCalcEngine = null;
        m_tmpUndoableFormulas = null;
	}	
	
	protected void swap()
	{
		// The present state must be saved before rolling back, since rollbackStep overwrites it
		// with the older snapshot.
		saveStep();
		rollbackStep();
	}
	
	public void undo()
	{
   	    m_calcEngine.m_group.getLock();
        try
        {
            swap();
        }
        finally
        {
            m_calcEngine.m_group.releaseLock();
        }
	}

	public void setSecondaryUndo(com.f1j.mvc.UndoableEdit undo)
	{
	}

	public com.f1j.mvc.UndoableEdit getSecondaryUndo()
	{
		return null;
	}

    protected void hitFormulas(CalcEngine calcEngine)
    {
        calcEngine.m_formulas.checkHit();
    }

    protected UndoableFormula save(CalcEngine calcEngineTarget, CalcEngine calcEngineSource)
    {
    	// copy the current engine data
    	calcEngineTarget.copy(calcEngineSource, new CopyInfo(false));
    	
        // set hits in source calcEngine
    	hitFormulas(calcEngineSource);
    	
    	UndoableFormula undoableFormulas = null;
    	
        CacheFormulaIterator cfi = calcEngineSource.getFormulaIterator();
        if (cfi.first(false))
        {
	        do
	        {
	        	CalcFormulaContainer container = cfi.getFormulaContainer();
	        	if (container != null)
	        	{
		        	CalcFormula formula = container.getFormula();
		        	if (formula != null && formula.isHit())
		        	{
			            // Each hit container is prepended, so the list runs in reverse iteration
			            // order. The result is null when no formula is hit.
			            undoableFormulas = new UndoableFormula(container, undoableFormulas);
		        	}
	        	}
	        }
	        while (cfi.next());
        }
        
        return undoableFormulas;
    }
        
    protected void rollback(CalcEngine calcEngineTarget, CalcEngine calcEngineSource, UndoableFormula undoableFormulas)
    {
        // restore the old calc engine
        calcEngineTarget.copy(calcEngineSource, new CopyInfo(true));

    	// swap formulas
    	UndoableFormula undoableFormula = undoableFormulas;
    	while (undoableFormula != null)
    	{
    		undoableFormula.rollback();
    		undoableFormula = undoableFormula.m_next;
    	}
    }

	public void visitAllFormulas(boolean bAll, boolean bOtherDocs, boolean bTemplate, short sheetType) throws InterruptedException
	{
		// Only the bAll case does anything, and it marks every saved formula as used. The other
		// parameters are ignored.
		if (bAll)
		{
	    	UndoableFormula undoableFormula = m_undoableFormulas;
	    	while (undoableFormula != null)
	    	{
	    		undoableFormula.setUsed();
	    		undoableFormula = undoableFormula.m_next;
	    	}
	    }
	}
	
	//--------------------------------------------------------------------------
	// internal 

	protected final class UndoableFormula
	{
	    CalcFormulaContainer m_container;
	    Formula              m_oldFormula;	
   	    UndoableFormula      m_next;
	    
	    public UndoableFormula(CalcFormulaContainer container, UndoableFormula undoableFormula)
	    {
			m_container = container;
			// Captures the container's formula at snapshot time, which rollback later swaps back
			// in.
			m_oldFormula = (Formula) m_container.getFormula();
			m_next = undoableFormula;
	    }
	    
	    public void rollback()
	    {
	        m_container.swapFormula(m_oldFormula);
	    }
	    
	    public void setUsed()
	    {
	    	// A container that held no formula when saved has nothing to mark.
	    	if (m_oldFormula != null)
	    		m_oldFormula.setUsed();
	    }
	}	
	
	protected static class CopyInfo extends com.f1j.util.CopyInfo
	{

		private boolean m_bRollback;

		protected CopyInfo(boolean bRollback)
		{
			m_bRollback = bRollback;
		}

		public boolean isUndoSave()
		{
			return !m_bRollback;
		}

		public boolean isUndoRollback()
		{
			return m_bRollback;
		}
	}
}
