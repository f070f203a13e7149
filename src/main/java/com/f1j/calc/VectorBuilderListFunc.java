/*
 * Collects the numeric arguments into a single-row array held by the target value. evaluate
 * readies that array and notes its allocated width, and enum_ appends each number, growing the
 * array when it is full. finish marks the value as an array unless it holds an error.
 */
package com.f1j.calc;

import com.f1j.util.ValueArray;

class VectorBuilderListFunc extends NumberListArgsFunc
{
	public void evaluate(
		Evaluator evaluator,
		Value val,
		int argList, int nArgs)
	{
		m_val = val;
		if (m_val.isEmpty() || m_val.isText() || m_val.isLogical())
			m_val.checkNumber(evaluator);
		m_val.checkArrayRange();
		m_arrayRef = m_val.m_rwArray;
		if (m_arrayRef == null)
			m_arrayRef = m_val.makeRWArrayWithoutSetting();
		// Capacity taken from the allocated width, so no resize is needed until it is exceeded.
		m_nVectorSize = m_arrayRef.getAllocedColLength(0);
		evaluator.evaluateListArgsFunc(this, nArgs, argList);
	}
	
	public void evaluate(
		Evaluator evaluator,
		Value vals[],
		int argList, int nArgs)
	{
		m_val = vals[argList];
		evaluate(evaluator,m_val,argList,nArgs);
	}
	
	void init()             
	{
		m_nCount = 0;
	}
	void enum_(double nArg) 
	{
		m_nCount++;
		if (m_nCount > m_nVectorSize)
		{
			// The growth is nine times the count divided by 8, rounded up, capped at 1024 above
			// the count. Example: count 9 gives 18, so the size becomes 27.
			int nMax = (m_nCount + 7) / 8;
			nMax = 9 * nMax;
			if (nMax - m_nCount > 1024)
				nMax = m_nCount + 1024; // don't overallocate more than 1024
			m_arrayRef.setSize(1, m_nCount + nMax);
			m_nVectorSize = m_arrayRef.getColCount();
			if (m_nCount > m_nVectorSize) // array could not grow; drop the value
			{
				m_nCount--;
				return;
			}
		}
		// This sets the logical length to the count within the allocated space.
		m_arrayRef.fastSetSize(1, m_nCount);
		m_arrayRef.getValue(0, m_nCount - 1).setValue(nArg);
	}
	void finish(Value val) 
	{
		if (!m_val.isError())
			m_val.makeRWArray();
	}
	
	// data
	Value m_val;
	ValueArray m_arrayRef;
	int m_nCount, m_nVectorSize;
	short m_nError;
}
