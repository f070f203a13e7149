package com.f1j.calc;

import com.f1j.util.ValueArray;

/**
 * FREQUENCY: counts the numbers of the first argument per bin of the second. The result is a
 * one-column array with a row per bin, in the bins' own order, plus a last row for the numbers
 * above every bin. A number falls in the smallest bin not below it.
 */
class FrequencyListFunc extends VectorBuilderListFunc
{
	public void evaluate(Evaluator evaluator, Value[] vals, int base)
	{
		Value data = vals[base];
		Value bins = vals[base + 1];
		evaluate(evaluator, vals, base, 1);
		// A data error ends here, before the bins are read.
		if (data.isError())
		{
			evaluator.pop(2, base);
			return;
		}
		evaluate(evaluator, vals, base + 1, 1);
		if (bins.isError())
		{
			// A bins error is put into data, which carries the result.
			data.setError(bins.getError());
			return;
		}
		// Both values are read as one row each, so the column count is the number of entries.
		int nData = data.m_rwArray.getColCount();
		int nBins = bins.m_rwArray.getColCount();
		com.f1j.util.Value[] dataVals = data.m_rwArray.getRow(0);
		com.f1j.util.Value[] binVals = bins.m_rwArray.getRow(0);
		int[] counts = new int[nBins + 1];
		for (int i = 0; i < nData; i++)
		{
			double x = dataVals[i].m_nNumber;
			int iBin = nBins;
			for (int j = 0; j < nBins; j++)
			{
				double b = binVals[j].m_nNumber;
				// This picks the smallest bin at or above x, whatever the bins' order, and the
				// first of equal bins. Data 1, 2, 5, 9 with bins 6, 2 gives 1, 2, 1.
				if (x <= b && (iBin == nBins || b < binVals[iBin].m_nNumber))
					iBin = j;
			}
			counts[iBin]++;
		}
		ValueArray result = new ValueArray();
		result.setSize(nBins + 1, 1);
		for (int j = 0; j <= nBins; j++)
			result.getValue(j, 0).setValue(counts[j]);
		// The counts replace data's array, which holds the result.
		data.makeRWArray().copy(result);
	}
}
