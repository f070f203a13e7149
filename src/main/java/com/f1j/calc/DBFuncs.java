/*
 * Evaluates the spreadsheet database functions on three arguments: a database range, a field
 * selector and a criteria range. Both ranges are loaded into one Database object that is kept on
 * the Evaluator and shared across calls. The filtered extract calls back into Database.done, which
 * fills counts, sums, extremes and a product for the chosen column. A switch on the internal ID
 * then turns those totals into the result, or an error, written into the first argument value.
 */
package com.f1j.calc;

import com.f1j.util.F1Exception;

class DBFuncs extends Func
{
	/**
	 * Selects the branch of the result switch in evaluate; holds one of the twelve id constants
	 * below, 0 through 11.
	 */
	byte m_nInternalID;

	static final byte idDAverage =  0;
	static final byte idDCount   =  1;
	static final byte idDCountA  =  2;
	static final byte idDGet     =  3;
	static final byte idDMax     =  4;
	static final byte idDMin     =  5;
	static final byte idDProduct =  6;
	static final byte idDStDev   =  7;
	static final byte idDStDevP  =  8;
	static final byte idDSum     =  9;
	static final byte idDVar     = 10;
	static final byte idDVarP    = 11;

	// don't forget to update JavaDoc for the package com.f1j.calc

	DBFuncs()
	{
		Func func;

		// Builds one instance for each of the twelve functions, pairing its public ID with its
		// internal ID and setting the same write flags on each; the local reference is not kept
		// here.
		func = new DBFuncs(eDAverage,idDAverage); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDCount,idDCount  ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDCountA,idDCountA ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDGet,idDGet    ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDMax,idDMax    ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDMin,idDMin    ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDProduct,idDProduct); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDStDev,idDStDev  ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDStDevP,idDStDevP ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDSum,idDSum    ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDVar,idDVar    ); func.m_eWriteFlags = 4128;
		func = new DBFuncs(eDVarP,idDVarP   ); func.m_eWriteFlags = 4128;
	}

	/**
	 * nID goes to Func, while nInternalID is kept only for the switch in evaluate.
	 */
	DBFuncs(short nID, byte nInternalID)
	{
		super( nID);

		m_nInternalID = nInternalID;
	}

	public void evaluate(Evaluator eval, Value[] argList, int nFirstArg)
	{
		// Created lazily, once per Evaluator, and reused, so its totals are overwritten by each
		// later evaluation.
		if (eval.m_db == null) eval.m_db = new Database(eval);

		Value rngVal = argList[nFirstArg  ];
		Value colValue  = argList[nFirstArg+1];
		Value critVal   = argList[nFirstArg+2];

		// Both ranges must resolve to regions with exactly one area; anything else gives error 4
		// below.
		if (rngVal.getRegion(eval.m_region) && critVal.getRegion(eval.m_region2)
			&& eval.m_region.getAreaCount() == 1 && eval.m_region2.getAreaCount() == 1)
		{
			colValue.checkValue(eval);
			// The field argument is accepted when it is a number or text, or when it is empty but
			// only for DCOUNT and DCOUNTA; every other case gives error 3.
			if (!colValue.isError()
				&& (((m_nInternalID == idDCountA || m_nInternalID == idDCount) && colValue.isEmpty())
				|| colValue.isNumber() || colValue.checkText(eval)))
			{
				// A null column makes done count whole records and skip the per-cell pass.
				if (colValue.isEmpty()) colValue = null;  // an empty column argument counts whole records

				// The regions must be set before the extract, because done reads the area and
				// sheet from getDBRegion.
				eval.m_db.setDatabase( eval.m_region);
				eval.m_db.setCriteria( eval.m_region2);

				// save the comparator count and restore it after the extract
				int n1 = eval.m_db.getNumComparatorsUsed();

				try
				{
					// rngVal is handed in as the error target; done resets it to 0 and may store a
					// cell's error in it, so it carries both errors and, later, the result.
					eval.m_db.initExtract( eval, rngVal, colValue);
					eval.m_db.extract( eval.m_db.getFilterInfo( true, false));
				}
				catch(F1Exception ignored)
				{
					// Any F1Exception from the extract becomes error 3; the finally block still
					// restores the saved comparator count.
					rngVal.setError( (short)3);
					return;
				}
				finally
				{
					eval.m_db.setNumComparatorsUsed( n1);
				}

				// For the two count functions an error left in rngVal by done is overwritten by
				// the count; for the others it stays as the result.
				if (!rngVal.isError()
					|| m_nInternalID == idDCountA || m_nInternalID == idDCount)
				{
					double nn;
					switch(m_nInternalID)
					{
						case idDCountA:
							rngVal.setValue(eval.m_db.m_nCounta);
							break;

						case idDCount:
							rngVal.setValue(eval.m_db.m_nCount);
							break;

						case idDAverage:
							// Lotus mode divides sumA (numbers plus logicals) by counta; otherwise
							// sumX is divided by count, so logicals are left out. For 2, 4 and
							// TRUE: normal gives 6/2 = 3, Lotus gives 7/3 = 2.333.
							if ((eval.m_sheet.m_bLotusEvaluation ? eval.m_db.m_nCounta : eval.m_db.m_nCount) > 0.0)  // error if none selected
							{
								if (eval.m_sheet.m_bLotusEvaluation)
								{
									nn = eval.m_db.m_nSumA / eval.m_db.m_nCounta;
								}
								else
								{
									// SUM of selected valid cells divided by COUNT of selected
									// valid numeric cells:
									nn = eval.m_db.m_nSumX / eval.m_db.m_nCount;
								}
								rngVal.setValue( nn);
							}
							else
							{
								rngVal.setError( (short)2);
							}
							break;
						case idDGet:
							// m_celGetCell holds the column cell of the first selected record, so
							// one record with a non-empty cell is copied; more than one counted
							// cell gives error 6, and otherwise error 3.
							if (eval.m_db.m_selectedCount == 1.0 && !eval.m_db.m_celGetCell.isEmpty())  // if 1
							{
								rngVal.copy(eval.m_db.m_celGetCell);
							}
							else if (eval.m_db.m_nCounta > 1.0)  // > 1
							{
								rngVal.setError( (short)6);
							}
							else
							{
								rngVal.setError( (short)3);  // 0
							}
							break;
						case idDMax:
							// done seeds max, min and product with extreme or unit values, so when
							// nothing was counted the result is forced to 0 rather than those
							// seeds.
							rngVal.setValue((eval.m_db.m_nCounta > 0.0)   ?eval.m_db.m_nMax     :0.0);
							break;
						case idDMin:
							rngVal.setValue((eval.m_db.m_nCounta > 0.0)   ?eval.m_db.m_nMin     :0.0);
							break;

						case idDProduct:
							rngVal.setValue((eval.m_db.m_nCounta > 0.0)   ?eval.m_db.m_nProduct :0.0);
							break;

						case idDSum:
							rngVal.setValue((eval.m_sheet.m_bLotusEvaluation) ?eval.m_db.m_nSumA :eval.m_db.m_nSumX);
							break;

						case idDStDev:
							if (eval.m_db.m_nCountStat > 1.0)
							{
								// Uses n·Σx² − (Σx)² over numeric cells only. For 2 and 4: 2·20 −
								// 36 = 4, so DVAR = 4/(2·1) = 2, DVARP = 4/4 = 1 and DSTDEV = √2;
								// the sample forms need at least two values.
								nn = eval.m_db.m_nCountStat*eval.m_db.m_nSumX2 - eval.m_db.m_nSumX * eval.m_db.m_nSumX;
								rngVal.setValue( Math.sqrt(nn/(eval.m_db.m_nCountStat*(eval.m_db.m_nCountStat - 1.0))));
							}
							else
							{
								rngVal.setError( (short)2);
							}
							break;

						case idDStDevP:
							if (eval.m_db.m_nCountStat > 0.0)
							{
								nn = eval.m_db.m_nCountStat*eval.m_db.m_nSumX2 - eval.m_db.m_nSumX * eval.m_db.m_nSumX;

								rngVal.setValue( Math.sqrt(nn/(eval.m_db.m_nCountStat*eval.m_db.m_nCountStat)));
							}
							else
							{
								rngVal.setError( (short)2);
							}
							break;

						case idDVar:
							if (eval.m_db.m_nCountStat > 1.0)
							{
								nn = eval.m_db.m_nCountStat*eval.m_db.m_nSumX2 - eval.m_db.m_nSumX * eval.m_db.m_nSumX;

								rngVal.setValue( nn/(eval.m_db.m_nCountStat*(eval.m_db.m_nCountStat - 1.0)));
							}
							else
							{
								rngVal.setError( (short)2);
							}
							break;

						case idDVarP:
							if (eval.m_db.m_nCountStat > 0.0)
							{
								nn = eval.m_db.m_nCountStat*eval.m_db.m_nSumX2 - eval.m_db.m_nSumX * eval.m_db.m_nSumX;

								rngVal.setValue( nn/(eval.m_db.m_nCountStat*eval.m_db.m_nCountStat));
							}
							else
							{
								rngVal.setError( (short)2);
							}
							break;
					}
				}
			}
			else
			{
				rngVal.setError( (short)3);
			}
		}
		else
		{
			rngVal.setError( (short)4);
		}
	}
}
