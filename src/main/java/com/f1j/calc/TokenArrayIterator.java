/*
 * Applies the rest of a formula element by element when its arguments are ranges or arrays.
 * evaluate looks at the top m_iArgCount stack values. If any is a type-6 value spanning more than
 * one cell, or a type-9 or type-10 array, the following tokens run once per element with the
 * evaluator's iterator indexes set, and the results are gathered into a read/write array in the
 * first argument's slot. Otherwise the next token runs once.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.util.ValueArray;

public class TokenArrayIterator extends Token {
	/**
	 * Number of stack values, ending at the current top, that the iterated code consumes.
	 */
	int m_iArgCount;

	public Token clone(CopyInfo copyinfo) {
		return new TokenArrayIterator(m_iArgCount);
	}

	public TokenArrayIterator(int argCount) {
		super((short) 0, 0);
		m_iArgCount = argCount;
	}

	public void evaluate(Evaluator eva) throws InterruptedException {
		Value vals[] = eva.m_vals;
		Value saveVals[] = eva.m_saveVals;
		int argCount = m_iArgCount;
		short valIndex = eva.m_val.m_nVal;
		// With three arguments and the top at index 10, firstArg is 8.
		int firstArg = eva.m_val.m_nVal - (argCount - 1);
		Value result = vals[firstArg];
		int iterate = 0;
		int rowCount = 1;
		int colCount = 1;
		for (int arg = 0; arg < argCount; arg++) {
			Value saved = saveVals[arg];
			// The arguments are snapshotted because each pass overwrites the stack and later
			// passes must start from the same inputs.
			saved.copy(vals[firstArg + arg]);
			switch (saved.getType()) {
			case 6:
				int rows = saved.m_nRow2 - saved.m_nRow1 + 1;
				int cols = saved.m_nCol2 - saved.m_nCol1 + 1;
				if (rows > 1 || cols > 1) {
					iterate = 1;
					// The result size is the largest extent seen in each direction: a 3x1 range
					// with a 1x4 array gives a 3x4 result.
					if (rows > rowCount)
						rowCount = rows;
					if (cols > colCount)
						colCount = cols;
				}
				break;
			case 9:
			case 10:
				iterate = 1;
				ValueArray valuearray = saved.getEitherArray();
				int arrayRows = valuearray.getRowCount();
				int arrayCols = valuearray.getColCount();
				if (arrayRows > rowCount)
					rowCount = arrayRows;
				if (arrayCols > colCount)
					colCount = arrayCols;
				break;
			}
		}

		if (iterate != 0) {
			// evaluate the rest of the formula once per element and collect the results
			boolean savedUseIndexes = eva.m_bUseArrayIteratorIndexes;
			eva.m_bUseArrayIteratorIndexes = true;
			boolean savedLookAhead = eva.m_bLookAheadWhenCalcing;
			eva.m_bLookAheadWhenCalcing = false;
			int savedRowIndex = eva.m_iArrayIteratorRowIndex;
			int savedColIndex = eva.m_iArrayIteratorColIndex;
			eva.m_resultArray.setSize(rowCount, colCount);
			for (int row = 0; row < rowCount; row++) {
				eva.m_iArrayIteratorRowIndex = row;
				for (int col = 0; col < colCount; col++) {
					eva.m_iArrayIteratorColIndex = col;
					// The first pass uses the stack as it is; each later pass first restores the
					// saved arguments and the stack top.
					if (row != 0 || col != 0) {
						for (int arg = 0; arg < argCount; arg++)
							vals[firstArg + arg].copy(saveVals[arg]);

						eva.m_val = vals[valIndex];
					}
					eva.m_calcToken = m_next;
					m_next.evaluate(eva);
					result.checkValue(eva);
					eva.m_resultArray.getValue(row, col).copy(result);
				}

			}

			// Restoring these lets an enclosing iterator carry on with its own indexes and
			// settings.
			eva.m_bLookAheadWhenCalcing = savedLookAhead;
			eva.m_bUseArrayIteratorIndexes = savedUseIndexes;
			eva.m_iArrayIteratorRowIndex = savedRowIndex;
			eva.m_iArrayIteratorColIndex = savedColIndex;
			result.makeRWArray().copy(eva.m_resultArray);
		} else {
			eva.m_calcToken = m_next;
			m_next.evaluate(eva);
		}
	}

	/**
	 * Writes nothing, so the iterator never appears in the serialized postfix.
	 */
	public void write(PostfixPtr ptr) {
	}
}
