/*
 * Evaluates a variable-argument summing function over the values on the evaluator's stack and adds
 * every argument into one double. evaluate walks the arguments from the first pushed one through
 * their m_next links. It handles plain values, single cells, rectangles, multi-area regions,
 * multi-sheet rectangles and arrays. The private sum helper scans a rectangle row by row straight
 * from the sheet's cell arrays. It records only the first cell error in evaluator.m_eError and
 * still returns a partial total, which evaluate then checks to stop the walk.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.ss.Region;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.ValueArray;

public class TokenSum extends TokenFuncVar
{

	public TokenSum(int nArgCnt, int nAttr)
	{
		super(Func.getFunc(4), nArgCnt, (short) 66, nAttr);
	}

	/**
	 * The token holds no state beyond its argument count and attributes, so rebuilding it from
	 * those two is a full copy.
	 */
	public Token clone(CopyInfo copyInfo)
	{
		// make exact copy
		return new TokenSum(m_bArgCount, getAttributes());
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Name:	 TokenSum::evaluate()
	//
	/////////////////////////////////////////////////////////////////////////////

	/*
	 * Evaluates function and modifies eval
	 */
	public void evaluate(Evaluator evaluator)
	{
		Value val;
		double dSum;
		int    nArgCnt;

		// The next token is set before any work so that evaluation continues after this token
		// whether the sum succeeds or fails.
		evaluator.m_calcToken = m_next;
		evaluator.m_eError = 0;
		dSum               = 0;
		nArgCnt            = m_bArgCount;
		// This moves the evaluator's current value to the first argument's slot, where the result
		// is written. For example, 3 arguments with m_nVal 10 gives index 10 - 3 + 1 = 8.
		val = evaluator.m_val = evaluator.m_vals[evaluator.m_val.m_nVal - nArgCnt + 1];

		// an error stops the loop with the remaining argument count still positive
		argLoop:
		do
		{
			switch(val.m_eType)
			{
				// Any other value type must convert to a number. An error value keeps its own code
				// and anything else unconvertible becomes error 3.
				default:
					if (val.checkNumber(evaluator))
						dSum += val.m_nNumber;
					else
					{
						evaluator.m_eError = (val.isError()) ? val.getError() : (short) 3;
						break argLoop;
					}
					break;

				// Type 5 reads one cell at row1/col1. Empty cells and text add nothing, and
				// logical cells count only under Lotus evaluation. A value with no sheet gives
				// error 4.
				case 5:
					if (val.m_sheet != null)
					{
						com.f1j.ss.Cell cell = val.m_sheet.getCell(val.getRow1(), val.getCol1());
						if (cell != null)
						{
							if (cell.isNumber())
								dSum += cell.m_nNumber;
							else if (cell.isError())
							{
								evaluator.m_eError = cell.getError();
								break argLoop;
							}
							else if (evaluator.m_sheet.m_bLotusEvaluation)
								if (cell.isLogical())
									dSum += cell.m_nNumber;
						}
					}
					else
					{
						evaluator.m_eError = 4;
						break argLoop;
					}
					break;

				case 6:
					if (val.m_sheet != null)
						dSum += sum(evaluator, val.m_sheet, val.getRow1(), val.getCol1(), val.getRow2(), val.getCol2());
					else
					{
						evaluator.m_eError = 4;
						break argLoop;
					}
					// sum may have seen an error cell while still adding the rest, so the error is
					// checked only after the rectangle is done.
					if (evaluator.m_eError != 0)
						break argLoop;
					break;

				case 7:
					// resolve the region
					Region region = val.m_region;

					int nArea, nAreaCnt = region.getAreaCount();
					for (nArea = 0; nArea < nAreaCnt; nArea++)
					{
						// resolve the area
						TArea area = region.getArea(nArea);

						// All areas are scanned before the error check, and every area is read
						// from the region's single sheet.
						dSum += sum(evaluator, region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
					}
					if (evaluator.m_eError != 0)
						break argLoop;
					break;

				case 8:
					int i;
					// The sheet bounds are inclusive, so sheets 2 through 4 sum the same rectangle
					// on three sheets.
					for (i = val.m_nSheet1; i <= val.m_nSheet2; i++)
					{
						dSum += sum(evaluator, val.m_book.getSheetImpl(i), val.getRow1(), val.getCol1(), val.getRow2(), val.getCol2());
					}
					if (evaluator.m_eError != 0)
						break argLoop;
					break;

				case 9:
				case 10:
					// resolve the array
					ValueArray valArray = val.getEitherArray();
					int nRowCnt = valArray.getRowCount();
					int nColCnt = valArray.getColCount();

					for (int nRow = 0; nRow < nRowCnt; nRow++)
					{
						com.f1j.util.Value[] valRow = valArray.getRow(nRow);

						for (int nCol = 0; nCol < nColCnt; nCol++)
						{
							com.f1j.util.Value valItem = valRow[nCol];

							// Array items are not subject to the Lotus flag: only numbers add,
							// text and logicals are skipped, and the first error stops the whole
							// function.
							if (valItem.isNumber())
								dSum += valItem.m_nNumber;
							else if (valItem.isError())
							{
								evaluator.m_eError = valItem.getError();
								break argLoop;
							}
						}
					}

					break;
			}

			// The count reaches zero only when every argument was handled, so a positive count
			// after the loop marks an early error break.
			nArgCnt--;
			if (nArgCnt == 0)
				break;
			val = val.m_next;
		}
		while (true);

		if (nArgCnt > 0)
		{
			evaluator.m_val.setError(evaluator.m_eError);
			evaluator.pop(nArgCnt);
		}
		else
			evaluator.m_val.setValue(dSum);
	}


	/////////////////////////////////////////////////////////////////////////////
	//
	// Name:	 TokenSum::write()
	//
	/////////////////////////////////////////////////////////////////////////////
	public void write(PostfixPtr ptr)
	{
		ptr.putOperandToken(this.getToken());
		ptr.putByte(m_bArgCount);
		// The trailing word is the same function number 4 that the constructor passes to
		// Func.getFunc.
		ptr.putWord(4);
	}

	/** **************************************************************************
	 * Fast REF summation helper method
	 ************************************************************************** */
	private final double sum(Evaluator eval, SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2)
	{
		// Returns the total of the numeric cells in the rectangle. Rows without storage are
		// skipped, and only the first error seen is kept in eval.m_eError.
		double nResult = 0.0;

		com.f1j.ss.Cell cell;
		Row row;
		int nCol, nCol2Row;

		// truncate the area
		if (nRow2 > sheet.getRow2())
			nRow2 = sheet.getRow2();

		// For a multi-column area, each row is clamped to its last stored cell and then scanned
		// right to left. For example, columns 2..10 on a row whose last cell is 5 visit 5, 4, 3,
		// 2.
		if (nCol2 > nCol1)
		{
			// 2+ cols, check if some are empty

			for (; nRow1 <= nRow2; nRow1++)
			{
				row = sheet.getUncheckedRow(nRow1);

				if (row != null)
				{
					// set valid cols on the row
					nCol2Row = row.getCell2();
					if (nCol2Row > nCol2)
						nCol2Row = nCol2;

					// use the cell array directly
					com.f1j.ss.Cell[] cellList = row.m_cells;

					for (nCol = nCol2Row; nCol >= nCol1; nCol--)
					{
						cell = cellList[nCol];
						if (cell != null)
						{
							if (cell.isNumber())
								nResult += cell.m_nNumber;
							else if (cell.isError())
							{
								if (eval.m_eError == 0)
									eval.m_eError = cell.getError();
							}
							else if (eval.m_sheet.m_bLotusEvaluation)
								if (cell.isLogical())
									nResult += cell.m_nNumber;
						}
					}
				}
			}
		}
		else
		{
			// single col, get cells directly
			for (; nRow1 <= nRow2; nRow1++)
			{
				row = sheet.getUncheckedRow(nRow1);
				// A single column is read only if it lies within the row's stored cells, which
				// keeps the array index in range.
				if (row != null && nCol1 <= row.getCell2())
				{
					cell = row.m_cells[nCol1];

					if (cell != null)
					{
						if (cell.isNumber())
							nResult += cell.m_nNumber;
						else if (cell.isError())
						{
							if (eval.m_eError == 0)
								eval.m_eError = cell.getError();
						}
						else if (eval.m_sheet.m_bLotusEvaluation)
							if (cell.isLogical())
								nResult += cell.m_nNumber;
					}
				}
			}
		}

		return nResult;
	}

}
