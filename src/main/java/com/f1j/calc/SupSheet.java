/*
 * Holds the name of one sheet of an external workbook, plus the engine whose group compares names,
 * as an element of SupBook's sheet list.
 */
package com.f1j.calc;

import com.f1j.util.Const;
import com.f1j.util.Mutable;

class SupSheet extends HitIndexObj {
	String m_sheetName;
	CalcEngine m_calcEngine;

	public Mutable newInstance(com.f1j.util.CopyInfo cip) {
		// A copy into another calc engine's book is bound to that book's engine.
		return new SupSheet(cip instanceof com.f1j.ss.CopyInfo ? (CalcEngine)((com.f1j.ss.CopyInfo)cip).getDstBook().getCalcEngine() : m_calcEngine, m_sheetName);
	}

	public int compare(Const right) {
		return m_calcEngine.m_group.equalsIgnoreCase(m_sheetName, ((SupSheet)right).m_sheetName) == false ? 1 : 0;
	}

	public void copy(Const right, com.f1j.util.CopyInfo cip) {
		SupSheet supSheet = (SupSheet)right;
		m_sheetName = supSheet.m_sheetName;
	}

	SupSheet(CalcEngine engine, String sSheetName) {
		m_calcEngine = engine;
		m_sheetName = sSheetName;
	}

	void setSheetName(String sSheetName) {
		m_sheetName = sSheetName;
	}
}
