/*
 * Extends DatabaseImpl so that a filtered extract, run for a database function, totals one column
 * of the selected rows. initExtract must come first; it stores the evaluator, the error target and
 * the field selector, and a non-null evaluator sends done into this totaling path instead of the
 * inherited one. done receives the selected row indices, resolves the field to a sheet column and
 * fills the accumulator fields that DBFuncs reads. setDatabase and setCriteria clear the textual
 * spec, then copy in a region.
 */
package com.f1j.calc;

import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.filter.DatabaseImpl;
import com.f1j.util.F1Exception;

public class  Database extends DatabaseImpl
{

	/**
	 * Used by DBFuncs
	 */

	double      m_nCountStat;
	/**
	 * Count of numeric cells, plus logical and text cells in Lotus mode; m_nCountStat counts
	 * numeric cells only and drives the variance formulas.
	 */
	double         m_nCount;
	/**
	 * Counts every non-null cell in the column, including errors; DGET, DMAX, DMIN and DPRODUCT
	 * test it.
	 */
	double             m_nCounta;
	double             m_nMax,m_nMin;
	/**
	 * m_nSumA adds numbers and logicals, m_nSumX and m_nSumX2 add only numbers and their squares,
	 * and text zeroes m_nProduct.
	 */
	double             m_nSumA,m_nSumX,m_nSumX2,m_nProduct;
	double		m_selectedCount;

	Evaluator           m_eval = null;
	com.f1j.util.Value         m_celGetCell;
	Evaluator           m_filterEval;
	Value               m_errValue;
	Value               m_colValue;



	public Database() {  m_celGetCell = new com.f1j.util.Value();  }

	Database(Evaluator eval)
	{
    	this();
    	m_eval = eval;
	}

	/**
	 * Construct a new instance of <code>Database</code>
	 *
	 * @param      eval      an instance of this book's <code>Evaluator</code>
	 */
	public Database (Evaluator eval, boolean hidden)
	{
		super(hidden);
		m_celGetCell = new com.f1j.util.Value();
		m_eval = eval;
	}


	/**
	 * Setting m_filterEval non-null is what makes done take the totaling path rather than
	 * DatabaseImpl's.
	 */
	void    initExtract(Evaluator eval, Value errValue, Value colValue) {
			m_filterEval = eval;
			m_errValue = errValue;
			m_colValue = colValue;
	}

	// overrides DatabaseImpl.done
	public void done(int nCount, int[] pRows)  throws F1Exception
	{
		if (m_filterEval == null) {
			super.done(nCount,pRows);
			return;
		}

		com.f1j.ss.Cell cel;

		// The selected record count is taken before the column is read, so DGET sees records even
		// where the column cells are null.
		m_selectedCount = (double)nCount;

		m_errValue.setValue(0.0);
		m_nCountStat = 0.0;
		m_nCount     = 0.0;
		m_nCounta    = 0.0;
		// Seeds that let the first value replace them; if no cell is counted they stay extreme,
		// which DBFuncs masks with its counta test.
		m_nMax       = -Double.MAX_VALUE;
		m_nMin       =  Double.MAX_VALUE;
		m_nSumA = m_nSumX = m_nSumX2 = 0.0;
		m_nProduct = 1.0;

		TArea  area  = getDBRegion().getArea( 0);
		SheetImpl sheet = getDBRegion().m_sheet;

		int col1 = area.getCol1();
		int col2 = area.getCol2();

		int indexCol;
		// A null column means whole-record counting: count and counta both equal nCount, and the
		// other totals keep their reset values.
		if (m_colValue == null) {  // COUNT
			m_nCount  = (double)nCount;
			m_nCounta = (double)nCount;
			return;
		}
		if (m_colValue.isNumber()) {
			// A numeric selector is a 1-based offset into the area's columns, truncated by the
			// cast: for columns 3..6 a value of 2.9 gives 2, then 1, then sheet column 4.
			indexCol = (int)m_colValue.m_nNumber;
			if (indexCol < 1 || (indexCol > (col2-col1+1))) {
				m_errValue.setError((short)3);
				return;
			}
			indexCol--;
			indexCol += col1;

			setIndexColumn(indexCol);
		} else if (!m_colValue.isText()) {
			m_errValue.setError((short)3);
			return;
		} else if (setIndexColumn(match(m_colValue.m_text,sheet,area)) == -1) {
			m_errValue.setError((short)3);
			return;
		}
		indexCol = getIndexColumn();

		int row;
		for (int i = 0; i < nCount; i++) {
			row = pRows[i];
			cel = sheet.getCell(row,indexCol);
			if (cel != null)  {
				if (i == 0) {
					m_celGetCell.copy(cel); // first cell, used by DGET
				}
				if (cel.isNumber())  {
					double nn = cel.m_nNumber;
					m_nCountStat++;
					m_nCount++;
					m_nCounta++;
					if (nn > m_nMax) m_nMax = nn;
					if (nn < m_nMin) m_nMin = nn;
					m_nSumA += nn;
					m_nSumX += nn;
					m_nSumX2 += nn*nn;
					m_nProduct *= nn;
				} else if (cel.isLogical()) {
					m_nCounta++;
					// A logical counts as 1 or 0 in max, min, sumA and product, but never in sumX
					// or countStat.
					double nn = cel.isTrue(m_filterEval.m_calcEngine.m_group,false) ?1.0 :0.0;
					if (nn > m_nMax) m_nMax = nn;
					if (nn < m_nMin) m_nMin = nn;
					if (m_filterEval.m_sheet.m_bLotusEvaluation) {
						m_nCount++;
					}
					m_nSumA += nn;
					m_nProduct *= nn;
				} else if (cel.isText()) {
					m_nCounta++;
					// A text cell counts as 0 for max and min, and sets the product to 0.
					if (0.0 > m_nMax) m_nMax = 0.0;
					if (0.0 < m_nMin) m_nMin = 0.0;
					if (m_filterEval.m_sheet.m_bLotusEvaluation) {
						m_nCount++;
					}
					m_nProduct = 0.0;
				} else if (cel.isError()) {
					m_nCounta++;
					if (!m_errValue.isError()) {
							// Only the first error cell's code is kept in the error target.
							m_errValue.setError(cel.getError());
					}
				}
			} else if (i == 0) {
				m_celGetCell.clear();
			}
		}


	}

	public void setCriteria(Region thisRegion)
   {
   	setCriteria("");
      getCriteriaRegion().copy(thisRegion);
   }

	public void setDatabase(Region thisRegion)
   {
   	setDatabase("");
      getDBRegion().copy(thisRegion);
   }

}
