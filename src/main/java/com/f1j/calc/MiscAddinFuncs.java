/*
 * Implements a set of spreadsheet worksheet functions as one Func subclass, covering base
 * conversion, unit conversion, workday and week arithmetic, dated cash-flow rates and small
 * numeric helpers. The no-argument constructor builds one instance per function ID, with its name,
 * resource token and argument bounds. At evaluation time, evaluate switches on m_nID, reads the
 * arguments as a chain of Values starting at the evaluator's current value, and writes the result
 * or an error code back into that first Value. checkBase parses base-n input into a number in
 * place and formatBase renders a number as base-n text; the two are chained for the *2bin, *2oct
 * and *2hex functions. The static tables at the end drive CONVERT, NETWORKDAYS and WORKDAY, and
 * several branches reuse helper objects and scratch dates held on the Evaluator.
 */
package com.f1j.calc;

import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.ValueArray;

/**
 * Each instance stands for one worksheet function, and evaluate picks its branch from m_nID.
 */
public class MiscAddinFuncs extends Func {
	/**
	 * Function ID, one of the e* constants at the end of the class.
	 */
	byte m_nID;

	/**
	 * Creates one instance per function ID. Each gets its minimum and maximum argument count, then
	 * the same ref-arg, aggregate and write-flag settings. SQL.Request is the only one left
	 * without setAllRefArgs and setAllAggregate.
	 */
	MiscAddinFuncs() {
		Func f = new MiscAddinFuncs(eBin2dec, "", Resources.rscFnBIN2DEC, 1, 1);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eBin2hex, "", Resources.rscFnBIN2HEX, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eBin2oct, "", Resources.rscFnBIN2OCT, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eConvert, "Convert", Resources.rscFnCONVERT, 3, 3);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eDec2bin, "", Resources.rscFnDEC2BIN, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eDec2hex, "", Resources.rscFnDEC2HEX, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eDec2oct, "", Resources.rscFnDEC2OCT, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eDelta, "Delta", Resources.rscFnDELTA, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eDollarde, "Dollarde", Resources.rscFnDOLLARDE, 2, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eDollarfr, "Dollarfr", Resources.rscFnDOLLARFR, 2, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eFactDouble, "FactDouble", Resources.rscFnFACTDOUBLE, 1, 1);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eFVSchedule, "FVSchedule", Resources.rscFnFVSCHEDULE, 2, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eGCD, "", Resources.rscFnGCD, 1, 29);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eGEStep, "GEStep", Resources.rscFnGESTEP, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eHex2bin, "", Resources.rscFnHEX2BIN, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eHex2dec, "", Resources.rscFnHEX2DEC, 1, 1);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eHex2oct, "", Resources.rscFnHEX2OCT, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eLCM, "", Resources.rscFnLCM, 1, 29);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eMRound, "MRound", Resources.rscFnMROUND, 2, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eMultinomial, "Multinomial", Resources.rscFnMULTINOMIAL, 1, 29);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eNetWorkDays, "NetWorkDays", Resources.rscFnNETWORKDAYS, 2, 3);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eOct2bin, "", Resources.rscFnOCT2BIN, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eOct2dec, "", Resources.rscFnOCT2DEC, 1, 1);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eOct2hex, "", Resources.rscFnOCT2HEX, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eQuotient, "Quotient", Resources.rscFnQUOTIENT, 2, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		// Registered with 0 to 2 arguments, but evaluate rejects any count other than two with
		// error 7. Only this function sets m_bAlwaysCalc and m_bNotInPivotRange.
		f = new MiscAddinFuncs(eRandbetween, "Randbetween", Resources.rscFnRANDBETWEEN, 0, 2);
		f.m_bAlwaysCalc = true;
		f.m_bNotInPivotRange = true;
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eSeriesSum, "SeriesSum", Resources.rscFnSERIESSUM, 4, 4);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eSqrtPI, "SqrtPI", Resources.rscFnSQRTPI, 1, 1);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eWeeknum, "", Resources.rscFnWEEKNUM, 1, 2);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eWorkday, "Workday", Resources.rscFnWORKDAY, 2, 3);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eXirr, "Xirr", Resources.rscFnXIRR, 2, 3);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eXnpv, "", Resources.rscFnXNPV, 3, 3);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eIsEven, "IsEven", Resources.rscFnISEVEN, 1, 1);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eIsOdd, "", Resources.rscFnISODD, 1, 1);
		f.setAllRefArgs();
		f.setAllAggregate();
		f.m_eWriteFlags = 4128;
		f = new MiscAddinFuncs(eSQLRequest, "SQL.Request", Resources.rscFnSQL_REQUEST, 4, 5);
		f.m_eWriteFlags = 4128;
	}

	public MiscAddinFuncs(final byte nID, final String szName, final int nTok, final int nMinArgs, final int nMaxArgs) {
		// Each function passes the same true, 255 and -1 to Func; only the name, token and
		// argument bounds differ.
		super(szName, nTok, true, 255, nMinArgs, nMaxArgs, (short)(-1));
		this.m_nID = nID;
	}

	/**
	 * Arguments arrive as a chain of Values: eval.getCurVal() is the first, and getNext() reaches
	 * each later one. Every branch leaves its result in the first Value, sets an error code there,
	 * or calls eval.pop(nArgs) when an argument check fails. The switch is labelled evaluation so
	 * the nested loops in SERIESSUM, XIRR and XNPV can leave the whole case at once.
	 */
	public void evaluate(final Evaluator eval, final int nArgs) {
		// Set to 1 by GEStep and Dollarde just before they fall through into the case shared with
		// Delta and Dollarfr; 0 selects the partner function's formula.
		int nMode = 0;
		evaluation: switch (this.m_nID) {
		case eBin2dec: {
			// checkBase does all of BIN2DEC by itself. It overwrites the argument with its decimal
			// value or with error 6 or 7, so its boolean result is not needed.
			checkBase(eval, 2, -512L, 511L);
			break;
		}
		case eBin2hex: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			// The places argument must be a number and the input must parse in base 2; either
			// failure pops the arguments.
			if ((nArgs >= 2 && !arg1.checkNumber(eval)) || !checkBase(eval, 2, -512L, 511L)) {
				eval.pop(nArgs);
				break;
			}
			// -1 stands for places not given, and formatBase then writes only as many digits as
			// the value needs.
			final int nPlaces = (nArgs == 2) ? ((int)dest.getNext().m_nNumber) : -1;
			// Places must be 1 to 10, the widest text formatBase produces.
			if (nArgs == 2 && (nPlaces <= 0 || nPlaces > 10)) {
				dest.setError((short)6);
				break;
			}
			formatBase(dest, 16, nPlaces);
			break;
		}
		case eBin2oct: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			if ((nArgs >= 2 && !arg1.checkNumber(eval)) || !checkBase(eval, 2, -512L, 511L)) {
				eval.pop(nArgs);
				break;
			}
			final int nPlaces = (nArgs == 2) ? ((int)dest.getNext().m_nNumber) : -1;
			if (nArgs == 2 && (nPlaces <= 0 || nPlaces > 10)) {
				dest.setError((short)6);
				break;
			}
			formatBase(dest, 8, nPlaces);
			break;
		}
		case eConvert: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			Value arg2 = arg1.getNext();
			// The order is value, from-unit text, to-unit text; if any check fails, the arguments
			// are popped.
			if (dest.checkNumber(eval) && arg1.checkText(eval) && arg2.checkText(eval)) {
				final CharBuffer fromUnit = arg1.m_text;
				final CharBuffer toUnit = arg2.m_text;
				final int nLenFrom = fromUnit.getLength();
				final int nLenTo = toUnit.getLength();
				if (nLenFrom != 0 && nLenTo != 0) {
					double fAdjuster = 0.0;
					double fFromPrefix = 1.0;
					double fToPrefix = 1.0;
					// searchUnits returns the unit's index into units and the parallel tables, or
					// -1 when the text is not listed.
					short nFrom = searchUnits(fromUnit);
					short nTo = searchUnits(toUnit);
					// an unknown unit may carry a metric prefix in its first character
					if (nFrom == -1 && nLenFrom > 1) {
						final char cFrom = fromUnit.charAt(0);
						final int i = MiscAddinFuncs.prefix.findChar(0, cFrom);
						if (i >= 0) {
							fFromPrefix = MiscAddinFuncs.prefixMultiplier[i];
							// Drops the prefix character so that the rest can be looked up, while
							// fFromPrefix keeps its scale.
							fromUnit.right(nLenFrom - 1);
							nFrom = searchUnits(fromUnit);
							// prefixAllowed holds one character per unit index, and '0' marks a
							// unit that takes no prefix. The match is discarded and CONVERT fails
							// with error 7.
							if (nFrom >= 0 && MiscAddinFuncs.prefixAllowed.charAt(nFrom) == '0') {
								nFrom = -1;
							}
						}
					}
					// Same prefix handling for the target unit, whose multiplier divides the
					// result instead.
					if (nTo == -1 && nLenTo > 1) {
						final char cTo = toUnit.charAt(0);
						final int i = MiscAddinFuncs.prefix.findChar(0, cTo);
						if (i >= 0) {
							fToPrefix = MiscAddinFuncs.prefixMultiplier[i];
							toUnit.right(nLenTo - 1);
							nTo = searchUnits(toUnit);
							if (nTo >= 0 && MiscAddinFuncs.prefixAllowed.charAt(nTo) == '0') {
								nTo = -1;
							}
						}
					}
					// both units must belong to the same group
					if (nFrom == -1 || nTo == -1 || nTo < MiscAddinFuncs.groupIndexStart.charAt(nFrom) || nTo > MiscAddinFuncs.groupIndexEnd.charAt(nFrom)) {
						dest.setError((short)7);
						break;
					}
					// conversion rows are indexed by the absolute source unit, but columns by the
					// target's position within its group, so nFT is nTo minus its group's start.
					final int nFT = nTo - MiscAddinFuncs.groupIndexStart.charAt(nTo);
					// Only source units 0 to 2 carry an additive offset, from the 3 by 3
					// adjustments table; every other group converts by a factor alone.
					fAdjuster = ((nFrom <= 2) ? MiscAddinFuncs.adjustments[nFrom][nFT] : 0.0);
					// Example: from unit 0 to the unit at position 1 of its group, without
					// prefixes, 100 * conversion[0][1] (1.8) + adjustments[0][1] (32) = 212. A
					// prefix multiplier of 1000 on the source alone scales the factor part by
					// 1000.
					dest.setValue(dest.m_nNumber * MiscAddinFuncs.conversion[nFrom][nFT] * fFromPrefix / fToPrefix + fAdjuster);
					break;
				}
				else {
					// An empty unit text gives the same error 7 as an unknown or mismatched unit.
					dest.setError((short)7);
					break;
				}
			}
			else {
				eval.pop(nArgs);
				break;
			}
		}
		// The three decimal-to-base functions share one branch, and m_nID chooses the base and the
		// range limit.
		case eDec2bin:
		case eDec2hex:
		case eDec2oct: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			if ((nArgs >= 2 && !arg1.checkNumber(eval)) || !dest.checkNumber(eval)) {
				eval.pop(nArgs);
				break;
			}
			final int nBase = (this.m_nID == eDec2bin) ? 2 : ((this.m_nID == eDec2hex) ? 16 : 8);
			// Largest positive input for each base. The smallest allowed is -lMax-1, so DEC2BIN
			// takes -512 to 511, the ten-digit two's-complement range, and DEC2HEX and DEC2OCT
			// follow the same rule for 16 and 8.
			final long lMax = (this.m_nID == eDec2bin) ? 511L : ((this.m_nID == eDec2hex) ? 549755813887L : 536870911L);
			final int nPlaces = (nArgs == 2) ? ((int)arg1.m_nNumber) : -1;
			// The input is truncated to long before the range test, so 511.9 passes for DEC2BIN
			// and prints as 111111111.
			if ((long)dest.m_nNumber < -lMax - 1L || (long)dest.m_nNumber > lMax || (nArgs == 2 && (nPlaces <= 0 || nPlaces > 10))) {
				dest.setError((short)6);
				break;
			}
			formatBase(dest, nBase, nPlaces);
			break;
		}
		case eGEStep: {
			// GESTEP uses the Delta code path with nMode 1, testing greater-or-equal instead of
			// equality.
			nMode = 1;
		}
		case eDelta: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			// checkValue resolves the first argument, and an empty first argument counts as 0.
			dest.checkValue(eval);
			if (dest.isNumber() || dest.isEmpty()) {
				double fDest = dest.isNumber() ? dest.m_nNumber : 0.0;
				double fArg1 = 0.0;
				// With one argument fArg1 stays 0, so DELTA(0) is 1, GESTEP(-1) is 0 and GESTEP(0)
				// is 1.
				if (nArgs == 2) {
					arg1.checkValue(eval);
					if (arg1.isNumber()) {
						fArg1 = arg1.m_nNumber;
					}
					else if (arg1.isError()) {
						// An error value in the second argument goes through eval.pop(2) instead
						// of getting a new code.
						eval.pop(2);
						break;
					}
					else {
						// An empty second argument gives error 7, while text and other non-numbers
						// give error 3.
						dest.setError(arg1.isEmpty() ? ((short)7) : ((short)3));
						break;
					}
				}
				final boolean bres = (nMode != 0) ? (fDest >= fArg1) : (fDest == fArg1);
				dest.setValue(bres ? 1.0 : 0.0);
				break;
			}
			// If the first argument already holds an error, it is kept. Otherwise error 3 is set,
			// because the branch above has already taken empty inputs.
			if (!dest.isError()) {
				dest.setError(dest.isEmpty() ? ((short)7) : ((short)3));
				break;
			}
			break;
		}
		case eDollarde: {
			nMode = 1;
		}
		case eDollarfr: {
			// Both functions need two numbers: the dollar value, then the fraction denominator.
			if (eval.checkNumbers(2)) {
				Value dest = eval.getCurVal();
				final double fDollar = dest.m_nNumber;
				// The integer part is truncated toward zero, so the fraction keeps the input's
				// sign: -1.25 splits into -1 and -0.25.
				final double fIntPart = (fDollar < 0.0) ? Math.ceil(fDollar) : Math.floor(fDollar);
				final double fFracPart = fDollar - fIntPart;
				final Value arg1 = dest.getNext();
				final int nDec = (int)arg1.m_nNumber;
				// The denominator is truncated, so 0.5 counts as 0. A negative denominator gives
				// error 6 and zero gives error 2.
				if (nDec <= 0) {
					dest.setError((nDec < 0) ? ((short)6) : ((short)2));
					break;
				}
				// nPow10 is the number of decimal digits in nDec, because 0.434294481903251 is
				// log10(e) and turns the natural log into log10. So 16 gives 1 + floor(1.204) = 2,
				// and a denominator of 1 uses 0.
				final int nPow10 = (nDec == 1) ? 0 : (1 + (int)Math.floor(Math.log(nDec) * 0.434294481903251));
				// DOLLARDE(1.02, 16) gives 1 + 0.02 * 100 / 16 = 1.125, and DOLLARFR(1.125, 16)
				// gives 1 + 0.125 * 16 / 100 = 1.02.
				final double fPow10 = (nMode != 0) ? (fFracPart * Math.pow(10.0, nPow10) / nDec) : (fFracPart * nDec / Math.pow(10.0, nPow10));
				dest.setValue(fIntPart + fPow10);
				break;
			}
			else {
				break;
			}
		}
		case eFactDouble: {
			if (eval.checkNumbers(1)) {
				Value dest = eval.getCurVal();
				// The floor comes before the range check, so 300.9 is accepted and -0.5 becomes
				// -1, which is rejected.
				double fVal = Math.floor(dest.m_nNumber);
				if (fVal > 300.0 || fVal < 0.0) {
					dest.setError((short)6);
					break;
				}
				double fProduct = 1.0;
				// Multiplies n, n-2, n-4 and so on while the factor exceeds 1, so 7 gives 7*5*3 =
				// 105 and 0 or 1 leave the product at 1.
				while (fVal > 1.0) {
					fProduct *= fVal;
					fVal -= 2.0;
				}
				dest.setValue(fProduct);
				break;
			}
			else {
				break;
			}
		}
		case eFVSchedule: {
			// The list helper is created once and cached on the evaluator, and later FVSCHEDULE
			// calls reuse it.
			if (eval.m_fvScheduleFunc == null) {
				eval.m_fvScheduleFunc = new FVScheduleListFunc();
			}
			Value tval = eval.getCurVal();
			if (tval.checkNumber(eval)) {
				((FVScheduleListFunc)eval.m_fvScheduleFunc).m_nFVSched = tval.m_nNumber;
				final short nTokenVal = tval.m_nVal;
				// The remaining nArgs-1 arguments are passed with the first argument's token value
				// plus one. The outcome is then taken from the following Value and copied over the
				// first.
				eval.evaluateListArgsFunc(eval.m_fvScheduleFunc, nArgs - 1, nTokenVal + 1, false);
				tval.copy(tval.getNext());
				break;
			}
			break;
		}
		case eGCD: {
			// GCD and LCM share GCDListFunc. It is built with true here and false for LCM, and
			// each is cached in its own evaluator field.
			if (eval.m_gcdFunc == null) {
				eval.m_gcdFunc = new GCDListFunc(true);
			}
			final short nTokenVal2 = eval.getCurVal().m_nVal;
			eval.evaluateListArgsFunc(eval.m_gcdFunc, nArgs, nTokenVal2, false);
			break;
		}
		case eHex2bin: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			// The limits -512 to 511 apply because the result must fit in ten binary digits.
			if ((nArgs >= 2 && !arg1.checkNumber(eval)) || !checkBase(eval, 16, -512L, 511L)) {
				eval.pop(nArgs);
				break;
			}
			final int nPlaces = (nArgs == 2) ? ((int)dest.getNext().m_nNumber) : -1;
			if (nArgs == 2 && (nPlaces <= 0 || nPlaces > 10)) {
				dest.setError((short)6);
				break;
			}
			formatBase(dest, 2, nPlaces);
			break;
		}
		case eHex2dec: {
			// HEX2DEC accepts the full ten-digit hexadecimal two's-complement range.
			checkBase(eval, 16, -549755813888L, 549755813887L);
			break;
		}
		case eHex2oct: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			// The limits are the ten-digit octal range, because the result is written in base 8.
			if ((nArgs >= 2 && !arg1.checkNumber(eval)) || !checkBase(eval, 16, -536870912L, 536870911L)) {
				eval.pop(nArgs);
				break;
			}
			final int nPlaces = (nArgs == 2) ? ((int)dest.getNext().m_nNumber) : -1;
			if (nArgs == 2 && (nPlaces <= 0 || nPlaces > 10)) {
				dest.setError((short)6);
				break;
			}
			formatBase(dest, 8, nPlaces);
			break;
		}
		case eLCM: {
			if (eval.m_lcmFunc == null) {
				eval.m_lcmFunc = new GCDListFunc(false);
			}
			final short nTokenVal2 = eval.getCurVal().m_nVal;
			eval.evaluateListArgsFunc(eval.m_lcmFunc, nArgs, nTokenVal2, false);
			break;
		}
		case eMRound: {
			if (eval.checkNumbers(nArgs)) {
				Value dest = eval.getCurVal();
				final double fProd = dest.m_nNumber;
				final double fMult = dest.getNext().m_nNumber;
				// Opposite signs give error 6. A zero on either side passes, and a zero multiple
				// returns 0.
				if (fProd * fMult < 0.0) {
					dest.setError((short)6);
					break;
				}
				double fResult = 0.0;
				if (fMult != 0.0) {
					fResult = Math.floor(fProd / fMult);
					// The remainder is measured in multiples and rounded up from just under one
					// half. MROUND(10, 3) gives floor 3 and remainder 1/3, so the result is 9.
					// MROUND(11, 3) has remainder 2/3, so it bumps to 4 * 3 = 12. MROUND(-11, -3)
					// gives -12 the same way.
					if ((fProd - fResult * fMult) / fMult >= 0.499999999999999) {
						++fResult;
					}
					fResult *= fMult;
				}
				dest.setValue(fResult);
				break;
			}
			break;
		}
		case eMultinomial: {
			if (eval.m_vectorFunc == null) {
				// The vector helper gathers every argument into dest.m_rwArray, and the entries
				// are then read from row 0.
				eval.m_vectorFunc = new VectorBuilderListFunc();
			}
			final Value dest = eval.getCurVal();
			final short nToken = dest.m_nVal;
			((VectorBuilderListFunc)eval.m_vectorFunc).evaluate(eval, dest, nToken, nArgs);
			if (dest.isError()) {
				break;
			}
			// Walks the gathered row from its last column down to column 0.
			int nN = dest.m_rwArray.getColCount();
			double fPartialSum = 0.0;
			double fLogProduct = 0.0;
			final com.f1j.util.Value[] vars = dest.m_rwArray.getRow(0);
			while (true) {
				if (nN-- <= 0) {
					// The result is (sum)! / product of each factorial, taken in logs with
					// gammaln(k+1) = ln k!. For 2 and 3 it is exp(ln 120 - ln 2 - ln 6) = 10.
					dest.setValue(Math.exp(DistributionFuncs.gammaln(fPartialSum + 1.0) - fLogProduct));
					break;
				}
				// An entry that holds an error passes its own code through, and any other
				// non-number gives error 3.
				if (!vars[nN].checkNumber(eval.m_calcEngine.m_group)) {
					dest.setError(vars[nN].isError() ? ((short)vars[nN].m_nNumber) : ((short)3));
					break;
				}
				// Values are truncated toward zero, so 2.9 counts as 2, and a negative result
				// gives error 6.
				final long lVal = (long)vars[nN].m_nNumber;
				if (lVal < 0L) {
					dest.setError((short)6);
					break;
				}
				fPartialSum += lVal;
				// Zero terms are skipped because ln 0! is 0.
				if (lVal > 0L) {
					fLogProduct += DistributionFuncs.gammaln(lVal + 1L);
				}
			}
			break;
		}
		case eNetWorkDays: {
			if (eval.checkNumbers(2)) {
				final Value dest = eval.getCurVal();
				final Value arg1 = dest.getNext();
				final Value arg2 = (nArgs == 3) ? arg1.getNext() : null;
				// Dates are floored to whole days. If the start follows the end, the two are
				// swapped and the final count is negated.
				double fStartDate = Math.floor(dest.m_nNumber);
				double fEndDate = Math.floor(arg1.m_nNumber);
				double fMultiple = 1.0;
				if (fStartDate > fEndDate) {
					fMultiple = -1.0;
					final double fTemp = fStartDate;
					fStartDate = fEndDate;
					fEndDate = fTemp;
				}
				short nError = 6;
				// A third argument that cannot be read as an array pops the arguments.
				if (nArgs == 3 && !arg2.checkROArray()) {
					eval.pop(nArgs);
					break;
				}
				// nError keeps 6 unless checkHolidays runs, and then its code decides, with 0
				// meaning fine. Short-circuiting reports an invalid start or end date as 6 before
				// the holidays are read. m_date and m_date2 keep the weekdays used below, and
				// m_date3 is scratch for the holiday check.
				if (!eval.m_date.numberToDate(fStartDate, 0) || !eval.m_date2.numberToDate(fEndDate, 0) || (arg2 != null && (nError = checkHolidays(eval, arg2, eval.m_date3)) != 0)) {
					dest.setError(nError);
					break;
				}
				// five workdays per whole week plus the partial week looked up by start and end weekday
				int nWholeWeeks = 5 * ((int)(fEndDate - fStartDate) / 7);
				// partWeek is read as a 7 by 7 grid, with the row chosen by the start weekday and
				// the column by the end weekday. Each character minus '0' (48) is added to the
				// five days per whole week.
				nWholeWeeks = nWholeWeeks + MiscAddinFuncs.partWeek.charAt(7*(eval.m_date.m_nWeekday - 1) + (eval.m_date2.m_nWeekday - 1)) - 48;
				// Each holiday inside the inclusive range removes one day. checkHolidays has
				// already replaced weekend, blank and repeated entries with -1.
				if (arg2 != null) {
					final ValueArray arr = arg2.m_roArray;
					final int nRows = arr.getRowCount();
					final int nCols = arr.getColCount();
					for (int nRow = 0; nRow < nRows; ++nRow) {
						final com.f1j.util.Value[] vals = arr.getRow(nRow);
						for (int nCol = 0; nCol < nCols; ++nCol) {
							final double fArg = vals[nCol].m_nNumber;
							if (fArg <= fEndDate && fArg >= fStartDate) {
								--nWholeWeeks;
							}
						}
					}
				}
				dest.setValue(nWholeWeeks * fMultiple);
				break;
			}
			break;
		}
		case eOct2bin: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			if ((nArgs >= 2 && !arg1.checkNumber(eval)) || !checkBase(eval, 8, -512L, 511L)) {
				eval.pop(nArgs);
				break;
			}
			final int nPlaces = (nArgs == 2) ? ((int)dest.getNext().m_nNumber) : -1;
			if (nArgs == 2 && (nPlaces <= 0 || nPlaces > 10)) {
				dest.setError((short)6);
				break;
			}
			formatBase(dest, 2, nPlaces);
			break;
		}
		case eOct2dec: {
			checkBase(eval, 8, -536870912L, 536870911L);
			break;
		}
		case eOct2hex: {
			Value dest = eval.getCurVal();
			Value arg1 = dest.getNext();
			if ((nArgs >= 2 && !arg1.checkNumber(eval)) || !checkBase(eval, 8, -536870912L, 536870911L)) {
				eval.pop(nArgs);
				break;
			}
			final int nPlaces = (nArgs == 2) ? ((int)dest.getNext().m_nNumber) : -1;
			if (nArgs == 2 && (nPlaces <= 0 || nPlaces > 10)) {
				dest.setError((short)6);
				break;
			}
			formatBase(dest, 16, nPlaces);
			break;
		}
		case eQuotient: {
			if (eval.checkNumbers(nArgs)) {
				final Value dest = eval.getCurVal();
				final double fNum = dest.m_nNumber;
				final double fDenom = dest.getNext().m_nNumber;
				if (fDenom == 0.0) {
					dest.setError((short)2);
					break;
				}
				final double fResult = fNum / fDenom;
				// The quotient is truncated toward zero, so -7 / 2 = -3.5 gives -3; a zero
				// denominator gives error 2.
				dest.setValue((fResult < 0.0) ? Math.ceil(fResult) : Math.floor(fResult));
				break;
			}
			break;
		}
		case eRandbetween: {
			if (eval.checkNumbers(nArgs)) {
				final Value dest = eval.getCurVal();
				// Only the two-argument form is computed, and any other count gives error 7.
				if (nArgs == 2) {
					final double fFrom = dest.m_nNumber;
					final double fTo = dest.getNext().m_nNumber;
					// A reversed range gives error 6. Bounds that are not integers are rounded
					// inward to the integers they enclose.
					if (fTo < fFrom) {
						dest.setError((short)6);
						break;
					}
					final double fStart = Math.ceil(fFrom);
					double fEnd = Math.floor(fTo);
					if (fEnd < fStart) {
						// When no integer lies between the bounds, as with 1.2 and 1.8, start
						// becomes 2 and end is raised to it, so the result is 2.
						fEnd = fStart;
					}
					final double fNextLower = fStart - 1.0;
					eval.rand();
					final double fRandom = eval.m_val.m_nNumber;
					// Scales the random number between fEnd and one below the start, then rounds
					// up. With bounds 1 and 3, a random value of 0 gives 3 and one near 1 gives
					// ceil of a small positive number, which is 1. The 0.999999999999999 factor
					// keeps the value above fNextLower, so the ceiling never reaches start - 1.
					dest.setValue(Math.ceil(fEnd + fRandom * 0.999999999999999 * (fNextLower - fEnd)));
					break;
				}
				dest.setError((short)7);
				break;
			}
			else {
				break;
			}
		}
		case eSeriesSum: {
			// Only x, n and m are checked as numbers; the fourth argument supplies the
			// coefficients.
			if (eval.checkNumbers(3)) {
				final Value dest = eval.getCurVal();
				final double fX = dest.m_nNumber;
				final Value arg1 = dest.getNext();
				final double fN = arg1.m_nNumber;
				final Value arg2;
				final double fM = (arg2 = arg1.getNext()).m_nNumber;
				final Value arrayArg = arg2.getNext();
				arrayArg.checkROArray();
				final ValueArray arr = arrayArg.m_roArray;
				final int nRows = arr.getRowCount();
				final int nCols = arr.getColCount();
				int nCoeffCount = 0;
				double fSeriesSum = 0.0;
				for (int nRow = 0; nRow < nRows; ++nRow) {
					final com.f1j.util.Value[] vals = arr.getRow(nRow);
					for (int nCol = 0; nCol < nCols; ++nCol) {
						// A non-number coefficient, including a blank cell, gives error 3 and
						// leaves the whole switch.
						if (!vals[nCol].isNumber()) {
							dest.setError((short)3);
							break evaluation;
						}
						// Coefficients are taken in row-major order, with the k-th (from 0)
						// multiplying x^(n + k*m). For x=2, n=1, m=2 and coefficients 1 and 3 the
						// sum is 1*2 + 3*8 = 26.
						final double fTemp = Math.pow(fX, fN + nCoeffCount++ * fM);
						fSeriesSum += vals[nCol].m_nNumber * fTemp;
					}
				}
				dest.setValue(fSeriesSum);
				break;
			}
			break;
		}
		case eSqrtPI: {
			if (eval.checkNumbers(1)) {
				final Value dest = eval.getCurVal();
				final double fNum = dest.m_nNumber;
				// Negative input gives error 6, and otherwise the result is sqrt(x * pi).
				if (fNum < 0.0) {
					dest.setError((short)6);
					break;
				}
				dest.setValue(Math.sqrt(fNum * 3.141592653589793));
				break;
			}
			else {
				break;
			}
		}
		case eWeeknum: {
			if (eval.checkNumbers(nArgs)) {
				Value dest = eval.getCurVal();
				final double fDate = Math.floor(dest.m_nNumber);
				final int nWeekType = (nArgs == 1) ? 1 : ((int)dest.getNext().m_nNumber);
				// Only week types 1 and 2 are accepted. numberToDate also fills m_date with the
				// date's fields, including its weekday.
				if (nWeekType != 1 && nWeekType != 2 || !eval.m_date.numberToDate(fDate, 0)) {
					dest.setError((short)6);
					break;
				}
				// The weekday is saved first, because m_date is then reused to reach 1 January.
				int nWeekDay = eval.m_date.m_nWeekday;
				// Setting day and month to 1 and calling dateToNumber leaves the serial of 1
				// January of the same year in m_date.m_nNumber.
				eval.m_date.m_nDay = 1;
				eval.m_date.m_nMonth = 1;
				eval.m_date.dateToNumber();
				final int nDiff = (int)(fDate - eval.m_date.m_nNumber);
				// Week number is the whole weeks since 1 January plus one. The leftover nDiff2
				// days may cross one more week boundary.
				int nWeek = nDiff / 7 + 1;
				final int nDiff2 = nDiff % 7;
				// For type 2, weekday 1 is moved to 8, placing it at the end of its week.
				if (nWeekType == 2 && nWeekDay == 1) {
					nWeekDay = 8;
				}
				// Example for type 1: with nDiff 8 and weekday 1, the week is 8/7 + 1 = 2 and the
				// leftover is 1. Since 1 - 1 = 0 < 1, the result becomes week 3.
				if (nWeekDay - nDiff2 < ((nWeekType == 1) ? 1 : 2)) {
					++nWeek;
				}
				dest.setValue(nWeek);
				break;
			}
			break;
		}
		case eWorkday: {
			if (eval.checkNumbers(2)) {
				final Value dest = eval.getCurVal();
				final Value arg1 = dest.getNext();
				final Value arg2 = (nArgs == 3) ? arg1.getNext() : null;
				double fStartDate = Math.floor(dest.m_nNumber);
				// The signed count of workdays to move, truncated toward zero; its sign sets the
				// direction.
				final int nForWeeks = (int)arg1.m_nNumber;
				short nError2 = 6;
				if (nArgs == 3 && !arg2.checkROArray()) {
					eval.pop(nArgs);
					break;
				}
				// m_date keeps the start date's weekday for the offset tables, and the holidays
				// are checked with m_date2 as scratch.
				if (!eval.m_date.numberToDate(fStartDate, 0) || (arg2 != null && (nError2 = checkHolidays(eval, arg2, eval.m_date2)) != 0)) {
					dest.setError(nError2);
					break;
				}
				// A zero count returns the floored start date unchanged, even when that date falls
				// on a holiday.
				if (nForWeeks == 0) {
					dest.setValue(fStartDate);
					break;
				}
				ValueArray arr = null;
				int nRows2 = 0;
				int nCols = 0;
				double fFoundHolidays2 = 0.0;
				if (arg2 != null) {
					arr = arg2.m_roArray;
					nRows2 = arr.getRowCount();
					nCols = arr.getColCount();
					// The first pass assumes every holiday cell lies in range, the widest window.
					// fFoundHolidays3 starts one higher only so that the loop is entered.
					fFoundHolidays2 = nRows2 * nCols;
				}
				double fFoundHolidays3 = fFoundHolidays2 + 1.0;
				double fNewDate = fStartDate;
				// repeat until the number of holidays inside the range stops changing
				while (fFoundHolidays2 != fFoundHolidays3) {
					// Each pass widens the workday count by the holidays found in the previous
					// window, subtracting them when moving backward.
					final int nWholeDays = (int)(nForWeeks + ((nForWeeks < 0) ? (-fFoundHolidays2) : fFoundHolidays2));
					// Every 5 workdays span 7 calendar days: 7 workdays give one 7-day week and a
					// remainder of 2, which is looked up in the offset table.
					final int nWeeks = 7 * (nWholeDays / 5);
					// Java division truncates toward zero, so for a negative count nRemainder runs
					// from 0 to -4. Subtracting it in negOffset's index moves forward within the
					// start weekday's row.
					final int nRemainder = nWholeDays % 5;
					int nOffset;
					if (nForWeeks < 0) {
						// posOffset and negOffset hold a row of five digit characters per start
						// weekday. A character minus '0' minus 2 is the extra calendar days for
						// the leftover workdays, added going forward and subtracted going
						// backward.
						nOffset = nWeeks - (MiscAddinFuncs.negOffset.charAt(5 * (eval.m_date.m_nWeekday - 1) - nRemainder) - 48 - 2);
					}
					else {
						nOffset = nWeeks + (MiscAddinFuncs.posOffset.charAt(5 * (eval.m_date.m_nWeekday - 1) + nRemainder) - 48 - 2);
					}
					fNewDate = fStartDate + nOffset;
					fFoundHolidays3 = fFoundHolidays2;
					// The recount covers the days after the start up to the new date. Holidays
					// outside that window are overwritten with -1 in the array, so later passes
					// skip them. The loop ends when a pass finds the same count as the previous
					// pass, and without holidays it ends after one pass.
					if (arr != null) {
						double fStart = fStartDate;
						double fEnd = fNewDate;
						if (fEnd < fStart) {
							final double fTemp2 = fStart;
							fStart = fEnd;
							fEnd = fTemp2;
						}
						fFoundHolidays2 = 0.0;
						for (int nRow2 = 0; nRow2 < nRows2; ++nRow2) {
							final com.f1j.util.Value[] vals2 = arr.getRow(nRow2);
							for (int nCol2 = 0; nCol2 < nCols; ++nCol2) {
								final double fVal = vals2[nCol2].m_nNumber;
								if (fVal > fStart && fVal <= fEnd) {
									++fFoundHolidays2;
								}
								else if (fVal != -1.0) {
									vals2[nCol2].m_nNumber = -1.0;
								}
							}
						}
					}
				}
				// The date reached must still convert to a valid date, or error 6 is returned.
				if (!eval.m_date.numberToDate(fNewDate, 0)) {
					dest.setError((short)6);
					break;
				}
				dest.setValue(fNewDate);
				break;
			}
			break;
		}
		case eXirr: {
			final Value dest = eval.getCurVal();
			final Value arg1 = dest.getNext();
			final Value arg2 = arg1.getNext();
			// Values and dates must both be arrays, and a given guess must be a number, or the
			// arguments are popped; the guess defaults to 0.1.
			if (!dest.checkROArray() || !arg1.checkROArray() || (nArgs >= 3 && !arg2.checkNumber(eval))) {
				eval.pop(nArgs);
				break;
			}
			double fGuess = (nArgs < 3) ? 0.1 : arg2.m_nNumber;
			final ValueArray values = dest.m_roArray;
			final ValueArray dates = arg1.m_roArray;
			final int nRows2 = values.getRowCount();
			final int nCols2 = values.getColCount();
			final int nRows3 = dates.getRowCount();
			final int nCols3 = dates.getColCount();
			// Only the cell counts must match, so a 1x4 row of values can pair with a 4x1 column
			// of dates.
			if (nRows2 * nCols2 != nRows3 * nCols3) {
				dest.setError((short)6);
				break;
			}
			int nStartDate = 0;
			double fAmount = 0.0;
			int nRow3 = 0;
			int nCol3 = 0;
			int nRow4 = 0;
			int nCol4 = 0;
			com.f1j.util.Value[] amounts = values.getRow(nRow3);
			com.f1j.util.Value[] currDates = dates.getRow(nRow4);
            int nDate = 0;
			boolean bPositive = false;
			boolean bNegative = false;
			// Both arrays are walked cell by cell in row-major order with separate row and column
			// counters, because their shapes can differ. The walk stops when either array runs
			// out.
			while (true) {
				// When both cells are filled, both must be numbers, and the date must be valid and
				// no earlier than the first cell's date.
				if (!amounts[nCol3].isEmpty() && !currDates[nCol4].isEmpty()) {
					if (!amounts[nCol3].checkNumber(eval.m_calcEngine.m_group) || !currDates[nCol4].checkNumber(eval.m_calcEngine.m_group)) {
						dest.setError((short)3);
						break evaluation;
					}
					fAmount = amounts[nCol3].m_nNumber;
					nDate = (int)currDates[nCol4].m_nNumber;
					if (!DateTime.isValidDate(nDate) || (nRow3 != 0 || nCol3 != 0) && nDate < nStartDate) {
						dest.setError((short)6);
						break evaluation;
					}
					// The date in the first cell of values becomes the reference date for every
					// later check.
					if (nRow3 == 0 && nCol3 == 0) {
						nStartDate = nDate;
					}
					if (fAmount > 0.0) {
						bPositive = true;
					}
					else if (fAmount < 0.0) {
						bNegative = true;
					}
				}
				else if ((amounts[nCol3].isEmpty() || amounts[nCol3].checkNumber(eval.m_calcEngine.m_group)) && (currDates[nCol4].isEmpty() || (currDates[nCol4].checkNumber(eval.m_calcEngine.m_group) && DateTime.isValidDate(currDates[nCol4].m_nNumber)))) {
					// Nothing to add: a pair with a blank on either side is skipped, as long as
					// its other cell is blank, a number, or for dates a valid date.
					;
				}
				else {
					dest.setError((short)3);
					break evaluation;
				}
				if (++nCol3 < nCols2) {
					if (++nCol4 < nCols3) {
						continue;
					}
					nCol4 = 0;
					if (++nRow4 >= nRows3) {
						break;
					}
					currDates = dates.getRow(nRow4);
				}
				else {
					nCol3 = 0;
					if (++nRow3 >= nRows2) {
						break;
					}
					amounts = values.getRow(nRow3);
					if (++nCol4 < nCols3) {
						continue;
					}
					nCol4 = 0;
					if (++nRow4 >= nRows3) {
						break;
					}
					currDates = dates.getRow(nRow4);
				}
			}
			// At least one positive and one negative amount are needed, otherwise no rate can
			// bring the sum to zero.
			if (!bPositive || !bNegative) {
				dest.setError((short)6);
				break;
			}
			// secant iteration on the net present value, step limited to 0.1
			double f1 = fGuess;
			// The second starting point sits 0.01 above the guess, which gives the secant its
			// first slope.
			double f2 = f1 + 0.01;
			double fNPV1 = getNPV(values, dates, f1, nRows2, nCols2, nRows3, nCols3);
			double fNPV2 = getNPV(values, dates, f2, nRows2, nCols2, nRows3, nCols3);
			double fDiff = 0.0;
			int nCount = 100;
			// Runs at most 100 steps and stops once successive rates differ by less than 1e-12.
			while (nCount-- > 0 && Math.abs(f1 - f2) >= 1.0E-12) {
				// Equal NPVs give a flat secant line with no zero crossing, so error 6 is
				// returned.
				if (fNPV1 == fNPV2) {
					dest.setError((short)6);
					break evaluation;
				}
				// Secant step to where the line through (f1, NPV1) and (f2, NPV2) meets zero. With
				// NPV 10 at 0.1 and 5 at 0.11, this is 0.11 - 5 * (0.1 - 0.11) / 5 = 0.12.
				fDiff = f2 + -fNPV2 / (fNPV1 - fNPV2) * (f1 - f2);
				// Each step is held within 0.1 of f2, so from 0.11 the rate can only reach 0.01 to
				// 0.21.
				if (fDiff > f2 + 0.1) {
					fDiff = f2 + 0.1;
				}
				if (fDiff < f2 - 0.1) {
					fDiff = f2 - 0.1;
				}
				final double f3 = getNPV(values, dates, fDiff, nRows2, nCols2, nRows3, nCols3);
				fNPV1 = fNPV2;
				f1 = f2;
				fNPV2 = f3;
				f2 = fDiff;
			}
			// Running out of steps gives error 6 instead of the last estimate.
			if (nCount <= 0) {
				dest.setError((short)6);
				break;
			}
			dest.setValue(fDiff);
			break;
		}
		case eXnpv: {
			final Value dest = eval.getCurVal();
			final Value arg1 = dest.getNext();
			final Value arg2 = arg1.getNext();
			// Argument order is rate, values, dates. There is no blank skipping: every paired cell
			// must pass checkNumber, or the result is error 3.
			if (!eval.checkNumbers(1) || !arg1.checkROArray() || !arg2.checkROArray()) {
				eval.pop(nArgs);
				break;
			}
			final double fRate = dest.m_nNumber;
			final ValueArray values2 = arg1.m_roArray;
			final ValueArray dates3 = arg2.m_roArray;
			final int nRows4 = values2.getRowCount();
			final int nCols4 = values2.getColCount();
			final int nRows5 = dates3.getRowCount();
			final int nCols5 = dates3.getColCount();
			if (nRows4 * nCols4 != nRows5 * nCols5) {
				dest.setError((short)6);
				break;
			}
			int nStartDate2 = 0;
			double fAmount2 = 0.0;
			double fSum = 0.0;
			int nRow6 = 0;
			int nCol6 = 0;
			int nRow7 = 0;
			int nCol7 = 0;
			com.f1j.util.Value[] amounts2 = values2.getRow(nRow6);
			com.f1j.util.Value[] currDates2 = dates3.getRow(nRow7);
            int nDate2 = 0;
			while (true) {
				if (amounts2[nCol6].checkNumber(eval.m_calcEngine.m_group) && currDates2[nCol7].checkNumber(eval.m_calcEngine.m_group)) {
					fAmount2 = amounts2[nCol6].m_nNumber;
					nDate2 = (int)currDates2[nCol7].m_nNumber;
					if (!DateTime.isValidDate(nDate2) || (nRow6 != 0 || nCol6 != 0) && nDate2 < nStartDate2) {
						dest.setError((short)6);
						break evaluation;
					}
					if (nRow6 == 0 && nCol6 == 0) {
						nStartDate2 = nDate2;
					}
					// Each amount is discounted by (1+rate)^(days since the first date / 365).
					// With rate 0.1, -100 on the first date and 110 one 365-day year later give
					// -100 + 110/1.1 = 0.
					fSum += fAmount2 / Math.pow(1.0 + fRate, (nDate2 - nStartDate2) / 365.0);
					if (++nCol6 < nCols4) {
						if (++nCol7 < nCols5) {
							continue;
						}
						nCol7 = 0;
						if (++nRow7 < nRows5) {
							currDates2 = dates3.getRow(nRow7);
							continue;
						}
						break;
					}
					else {
						nCol6 = 0;
						if (++nRow6 >= nRows4) {
							break;
						}
						amounts2 = values2.getRow(nRow6);
						if (++nCol7 < nCols5) {
							continue;
						}
						nCol7 = 0;
						if (++nRow7 < nRows5) {
							currDates2 = dates3.getRow(nRow7);
							continue;
						}
						break;
					}
				}
				else {
					dest.setError((short)3);
					break evaluation;
				}
			}
			dest.setValue(fSum);
			break;
		}
		case eIsEven: {
			if (eval.checkNumbers(1)) {
				final Value dest = eval.getCurVal();
				final double fVal = dest.m_nNumber;
				long lVal = 0L;
				// 9.007199254740991E15 is 2^53 - 1. Beyond it lVal stays 0, so ISEVEN returns true
				// and ISODD false.
				if (Math.abs(fVal) <= 9.007199254740991E15) {
					lVal = (long)fVal;
				}
				// The cast truncates toward zero, so 2.7 tests 2. -3 has its low bit set in two's
				// complement, so ISODD(-3) is true.
				dest.setValue((lVal & 0x1L) == 0x0L);
				break;
			}
			else {
				break;
			}
		}
		case eIsOdd: {
			if (eval.checkNumbers(1)) {
				final Value dest = eval.getCurVal();
				final double fVal = dest.m_nNumber;
				long lVal = 0L;
				if (Math.abs(fVal) <= 9.007199254740991E15) {
					lVal = (long)fVal;
				}
				// Same truncation and limit as ISEVEN, testing for a set low bit instead.
				dest.setValue((lVal & 0x1L) == 0x1L);
				break;
			}
			else {
				break;
			}
		}
		case eSQLRequest: {
			// SQL.Request is not evaluated here, and it always yields error 7.
			eval.getCurVal().setError((short)7);
			break;
		}
		}
	}

	// Marks empty, weekend and duplicate holidays with -1 so they are not counted.
	private static short checkHolidays(final Evaluator eval, final Value holidays, final DateTime oDateTime) {
		// Works on the holiday array in place. Cells are floored or set to -1, and the callers
		// then count from that same array.
		final ValueArray arr = holidays.m_roArray;
		final int nRows = arr.getRowCount();
		final int nCols = arr.getColCount();
		for (int nRow = 0; nRow < nRows; ++nRow) {
			final com.f1j.util.Value[] cells = arr.getRow(nRow);
			for (int nCol = 0; nCol < nCols; ++nCol) {
				final com.f1j.util.Value cell = cells[nCol];
				// Cells of type 0 are treated as blank and set to -1.
				if (cell.getType() == 0) {
					cell.setValue(-1.0);
				}
				else {
					// Stops at the first bad cell: a non-number returns 3 and a number that is not
					// a valid date returns 6. Reaching the end returns 0.
					if (!cell.checkNumber(eval.m_calcEngine.m_group)) {
						return 3;
					}
					cell.m_nNumber = Math.floor(cell.m_nNumber);
					final double fVal = cell.m_nNumber;
					if (!oDateTime.numberToDate(cell.m_nNumber, 0)) {
						return 6;
					}
					// Weekdays 1 and 7 are not workdays, so a holiday on one of them is dropped.
					if (oDateTime.m_nWeekday == 1 || oDateTime.m_nWeekday == 7) {
						cell.m_nNumber = -1.0;
					}
					else {
						// Compares against every earlier cell in row-major order, all of them
						// already floored. So 40000.3 and 40000.7 in one list count once.
						search: for (int nCheckRow = 0; nCheckRow <= nRow; ++nCheckRow) {
							final com.f1j.util.Value[] checkCells = arr.getRow(nCheckRow);
							for (int nCheckCol = 0; nCheckCol < nCols && (nCheckRow != nRow || nCheckCol < nCol); ++nCheckCol) {
								if (checkCells[nCheckCol].m_nNumber == fVal) {
									cell.m_nNumber = -1.0;
									break search;
								}
							}
						}
					}
				}
			}
		}
		return 0;
	}

	// Reads the current value as a number written in the given base; ten-digit values are two's complement.
	private static boolean checkBase(final Evaluator eval, final int nBase, final long lMin, final long lMax) {
		long lVal = 0L;
		final Value dest = eval.getCurVal();
		// A blank first argument is rejected with error 7 before checkValue runs.
		if (dest.isEmpty()) {
			dest.setError((short)7);
			return false;
		}
		dest.checkValue(eval);
		double fBase = 1.0;
		// A numeric input is read as digits written out in decimal. BIN2DEC(1011) takes 1, 1, 0, 1
		// from the right as 1 + 2 + 0 + 8 = 11.
		if (dest.isNumber()) {
			// Negative and non-integer numbers give error 6.
			if (dest.m_nNumber < 0.0) {
				dest.setError((short)6);
				return false;
			}
			lVal = (long)dest.m_nNumber;
			if (dest.m_nNumber != lVal) {
				dest.setError((short)6);
				return false;
			}
			// The decimal result is built up in m_nNumber from 0 as the digits are peeled off
			// lVal.
			dest.m_nNumber = 0.0;
			// Marks a ten-digit number whose top digit is above half the base. Its lower digits
			// are then added as complements, nBase-1-digit.
			final boolean bNegative = lVal > nBase / 2 * 1000000000L;
			// Reads at most ten digits. Any lVal left after the loop means more than ten digits,
			// which gives error 6 below.
			for (int nPosition = 0; nPosition < 10 && lVal > 0L; lVal /= 10L, ++nPosition) {
				final long lBit = lVal % 10L;
				if (lBit >= nBase) {
					dest.setError((short)6);
					return false;
				}
				// The tenth digit turns the complement total negative. For BIN2DEC(1111111110) the
				// lowest digit adds 1, the others add 0, and the tenth makes -(1+1) = -2.
				if (nPosition == 9 && lBit >= nBase / 2) {
					final long lNewBit = lBit - nBase / 2;
					final long lComplement = nBase / 2 - 1 - lNewBit;
					final Value value = dest;
					value.m_nNumber += lComplement * fBase;
					final Value value2 = dest;
					value2.m_nNumber = -(value2.m_nNumber + 1.0);
				}
				else if (bNegative) {
					final Value value3 = dest;
					value3.m_nNumber += (nBase - 1 - lBit) * fBase;
				}
				else {
					final Value value4 = dest;
					value4.m_nNumber += lBit * fBase;
				}
				fBase *= nBase;
			}
			// Limits come from the caller, so the result must fit the range of the output base.
			if (lVal > 0L || dest.m_nNumber < lMin || dest.m_nNumber > lMax) {
				dest.setError((short)6);
				return false;
			}
		}
		else if (dest.isText()) {
			final CharBuffer buf = dest.m_text;
			int nLen = buf.getLength();
			// Text must be 1 to 10 characters long.
			if (nLen > 10 || nLen == 0) {
				dest.setError((short)6);
				return false;
			}
			final char cFirst = buf.m_chars[0];
			// Uppercase digits are looked up first. The lowercase search starts at index 10, so
			// only a to f match there.
			int nPos = "0123456789ABCDEF".indexOf(cFirst, 0);
			if (nPos == -1) {
				nPos = "0123456789abcdef".indexOf(cFirst, 10);
			}
			// Ten characters with a leading digit of at least half the base mark a negative
			// two's-complement value.
			final boolean bNegative2 = nLen == 10 && nPos >= nBase / 2;
			double fVal = 0.0;
			// Characters are read right to left, and fBase grows by a factor of nBase at each
			// step.
			while (nLen-- > 0) {
				final char c = buf.m_chars[nLen];
				nPos = "0123456789ABCDEF".indexOf(c, 0);
				if (nPos == -1) {
					nPos = "0123456789abcdef".indexOf(c, 10);
					if (nPos == -1) {
						dest.setError((short)6);
						return false;
					}
				}
				if (nPos >= nBase) {
					dest.setError((short)6);
					return false;
				}
				// For HEX2DEC("FFFFFFFFFE"), E adds 15-14 = 1 and the middle F's add 0. The
				// leading F then gives -(1 + 0 + 1) = -2.
				if (nLen == 0 && buf.getLength() == 10 && nPos >= nBase / 2) {
					final int nVal = nPos - nBase / 2;
					fVal = -(fVal + (nBase / 2 - 1 - nVal) * fBase + 1.0);
				}
				else if (bNegative2) {
					fVal += (nBase - 1 - nPos) * fBase;
				}
				else {
					fVal += nPos * fBase;
				}
				fBase *= nBase;
			}
			if (fVal < lMin || fVal > lMax) {
				dest.setError((short)6);
				return false;
			}
			dest.setValue(fVal);
		}
		else if (dest.isEmpty()) {
			// A value that checkValue leaves empty reads as 0.
			dest.setValue(0.0);
		}
		else {
			// Any other type gets error 3. A value that is already an error is kept as it is, and
			// both cases return false.
			if (!dest.isError()) {
				dest.setError((short)3);
				return false;
			}
			if (dest.isError()) {
				return false;
			}
		}
		return true;
	}

	// Writes the value as text in the given base; negative values use ten-digit two's complement.
	private static void formatBase(final Value dest, final int nBase, int nPlaces) {
		boolean bNegative = false;
		long lVal = (long)dest.m_nNumber;
		// Negative values are always written as ten digits. The stored magnitude is -(v+1), and
		// each digit written is nBase-1 minus its digit, which gives two's complement.
		if (lVal < 0L) {
			bNegative = true;
			nPlaces = 10;
			lVal = -(lVal + 1L);
		}
		// Without places, the buffer is 10 long and trimmed afterwards.
		int nLen = (nPlaces > 0) ? nPlaces : 10;
		final CharBuffer buffer = dest.makeEmptyText(nLen);
		buffer.makeSize(nLen);
		// Digits are written right to left. With places, every position is filled, including
		// leading zeros. Without places, the loop stops when the value runs out, but it always
		// writes at least one digit.
		while (nLen > 0 && (nPlaces > 0 || lVal > 0L || nLen == 10)) {
			--nLen;
			int nPosition = (int)(lVal % nBase);
			if (bNegative) {
				nPosition = nBase - 1 - nPosition;
				if (nPlaces == 0) {
					nPosition += nBase;
				}
			}
			// -2 in base 16 stores 1. The first digit written is 15-1 = E and the other nine are
			// F, giving FFFFFFFFFE.
			buffer.m_chars[nLen] = "0123456789ABCDEF".charAt(nPosition);
			lVal /= nBase;
		}
		// Value left over after every position is filled means it does not fit the requested
		// places, so error 6 is set. For example, 255 in base 16 with 1 place.
		if (lVal > 0L) {
			dest.setError((short)6);
		}
		// Keeps only the digits at the end of the buffer. 11 in base 2 fills the last four
		// positions, leaves nLen at 6 and returns "1011".
		if (nPlaces == -1 && nLen > 0) {
			final int nTotalSize = 10;
			buffer.right(nTotalSize - nLen);
		}
	}

	/**
	 * Searches units from index 47, the last entry, down to 0, so the highest matching index wins
	 * and a miss ends at -1.
	 */
	private static short searchUnits(final CharBuffer szUnit) {
		int i = 47;
		while (i >= 0 && !szUnit.equals(MiscAddinFuncs.units[i])) {
			--i;
		}
		return (short)i;
	}

	/**
	 * Uses the same row-major paired walk and discounting as XNPV but with no checks, reading
	 * m_nNumber directly. XIRR calls it only after its own validation walk.
	 */
	private static double getNPV(final ValueArray values, final ValueArray dates, final double fRate, final int nRows2, final int nCols2, final int nRows3, final int nCols3) {
		int nStartDate = 0;
		double fAmount2 = 0.0;
		double fSum = 0.0;
		int nRow6 = 0;
		int nCol6 = 0;
		int nRow7 = 0;
		int nCol7 = 0;
		com.f1j.util.Value[] amounts2 = values.getRow(nRow6);
		com.f1j.util.Value[] currDates2 = dates.getRow(nRow7);
        int nDate2 = 0;
		while (true) {
			fAmount2 = amounts2[nCol6].m_nNumber;
			nDate2 = (int)currDates2[nCol7].m_nNumber;
			if (nRow6 == 0 && nCol6 == 0) {
				nStartDate = nDate2;
			}
			fSum += fAmount2 / Math.pow(1.0 + fRate, (nDate2 - nStartDate) / 365.0);
			if (++nCol6 < nCols2) {
				if (++nCol7 < nCols3) {
					continue;
				}
				nCol7 = 0;
				if (++nRow7 >= nRows3) {
					break;
				}
				currDates2 = dates.getRow(nRow7);
			}
			else {
				nCol6 = 0;
				if (++nRow6 >= nRows2) {
					break;
				}
				amounts2 = values.getRow(nRow6);
				if (++nCol7 < nCols3) {
					continue;
				}
				nCol7 = 0;
				if (++nRow7 >= nRows3) {
					break;
				}
				currDates2 = dates.getRow(nRow7);
			}
		}
		return fSum;
	}

	private static final String upperHex = "0123456789ABCDEF";

	private static final String lowerHex = "0123456789abcdef";

	/**
	 * Read as a 7 by 7 grid of digit characters indexed by start and end weekday.
	 */
	private static final String partWeek = "";

	/**
	 * Read as rows of five digit characters per start weekday, indexed by weekday and remaining
	 * workdays.
	 */
	private static final String posOffset = "";

	private static final String negOffset = "";

	/**
	 * Unit names for CONVERT. Entry positions are the unit indices shared with groupIndexStart,
	 * groupIndexEnd, conversion and prefixAllowed.
	 */
	private static final CharBuffer[] units = { new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer("Pica"), new CharBuffer(""), new CharBuffer("day"), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer("sec"), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer(""), new CharBuffer(""),
			new CharBuffer(""), new CharBuffer(""), new CharBuffer("") };

	private static final short lastUnitIndex = 47;

	/**
	 * Character i, read as a number, is the first unit index of unit i's group.
	 */
	private static final String groupIndexStart = "";

	/**
	 * Character i, read as a number, is the last unit index of unit i's group.
	 */
	private static final String groupIndexEnd = "";

	/**
	 * Row per source unit, column per target position within the group. Each entry multiplies the
	 * input value.
	 */
	private static final double[][] conversion = { { 1.0, 1.8, 1.0 }, { 0.555555555555556, 1.0, 0.555555555555556 },
			{ 1.0, 1.8, 1.0 }, { 1.0, 6.8521779647661e-05, 0.00220462262184878, 6.02213665167516E23, 0.0352739619495804 },
			{ 14593.9, 1.0, 32.1740420809988, 8.78864600808821E27, 514.784673295982 },
			{ 453.59237, 0.0310809564270003, 1.0, 2.7315952362972E26, 16.0 },
			{ 1.6605402e-24, 1.13783169680483e-28, 3.66086448940929e-27, 1.0, 5.85738318305486e-26 },
			{ 28.349523125, 0.00194255977668752, 0.0625, 1.70724702268575E25, 1.0 },
			{ 1.0, 0.000621371192237334, 0.000539956803455724, 39.3700787401575, 3.28083989501312, 1.09361329833771,
			1E10, 2834.64566929134 },
			{ 1609.344, 1.0, 0.868976241900648, 63360.0, 5280.0, 1760.0, 1.609344E13, 4.56192E06 },
			{ 1852.0, 1.15077944802354, 1.0, 72913.3858267717, 6076.1154855643, 2025.37182852143, 1.852E13,
			5.24976377952756E06 },
			{ 0.0254, 1.57828282828282e-05, 1.37149028077754e-05, 1.0, 0.0833333333333333, 0.0277777777777778, 2.54E08,
			72.0 }, { 0.3048, 0.000189393939393939, 0.000164578833693305, 12.0, 1.0, 0.333333333333333, 3.048E09, 864.0 },
			{ 0.9144, 0.000568181818181818, 0.000493736501079914, 36.0, 3.0, 1.0, 9.144E09, 2592.0 },
			{ 1e-10, 6.21371192237334e-14, 5.39956803455724e-14, 3.93700787401575e-09, 3.28083989501312e-10,
			1.09361329833771e-10, 1.0, 2.83464566929134e-07 },
			{ 0.000352777777777778, 2.19205948372615e-07, 1.90484761219102e-07, 0.0138888888888888, 0.0011574074074074,
			0.000385802469135802, 3.52777777777778E06, 1.0 }, { 1.0, 365.25, 8766.0, 525960.0, 3.15576E07 },
			{ 0.0027378507871321, 1.0, 24.0, 1440.0, 86400.0 },
			{ 0.000114077116130504, 0.0416666666666667, 1.0, 60.0, 3600.0 },
			{ 1.90128526884174e-06, 0.000694444444444444, 0.0166666666666667, 1.0, 60.0 },
			{ 3.16880878140289e-08, 1.15740740740741e-05, 0.000277777777777778, 0.0166666666666667, 1.0 },
			{ 1.0, 9.86923266716013e-06, 0.0075006168270417 }, { 101325.0, 1.0, 760.0 },
			{ 133.322368421053, 0.00131578947368421, 1.0 }, { 1.0, 100000.0, 0.224808943099711 },
			{ 1e-05, 1.0, 2.24808943099711e-06 }, { 4.4482216152605, 444822.16152605, 1.0 },
			{ 1.0, 1E07, 0.239005736137667, 0.238845896627496, 6.24150636309403E18, 3.72506121802856e-07,
			0.000277777777777778, 23.7303604570562, 0.000947816987913438 },
			{ 1e-07, 1.0, 2.39005736137667e-08, 2.38845896627496e-08, 6.24150636309403E11, 3.72506121802856e-14,
			2.77777777777778e-11, 2.37303604570562e-06, 9.47816987913438e-11 },
			{ 4.184, 4.184E07, 1.0, 0.999331231489443, 2.61144626231854E19, 1.55856561362315e-06, 0.00116222222222222,
			99.2878281523233, 0.00396566627742982 },
			{ 4.1868, 4.1868E07, 1.00066921606119, 1.0, 2.61319388410021E19, 1.5596086307642e-06, 0.001163,
			99.354273161603, 0.00396832016499598 },
			{ 1.60217733e-19, 1.60217733e-12, 3.82929572179732e-20, 3.82673480940097e-20, 1.0, 5.96820863638755e-26,
			4.45049258333333e-23, 3.80202455570239e-18, 1.51857089102379e-22 },
			{ 2.68451964E06, 2.68451964E13, 641615.592734226, 641186.500429923, 1.67554464149109E25, 1.0, 745.6999,
			6.37046187112468E07, 2544.43331917927 },
			{ 3600.0, 3.6E10, 860.420650095602, 859.845227858985, 2.24694229071385E22, 0.00134102203849028, 1.0,
			85429.2976454024, 3.41214115648838 },
			{ 0.04214011, 421401.1, 0.0100717280114723, 0.0100649923569313, 2.63017764706482E17, 1.56974489484458e-08,
			1.17055861111111e-05, 1.0, 3.99411121305409e-05 },
			{ 1055.056, 1.055056E10, 252.164435946463, 251.995796312219, 6.58513873742053E21, 0.000393014818844834,
			0.293071111111111, 25036.8591823799, 1.0 }, { 1.0, 745.6999 }, { 0.00134102203849028, 1.0 }, { 1.0, 10000.0 },
			{ 0.0001, 1.0 },
			{ 1.0, 0.333333333333333, 0.166666666666666, 0.0208333333333333, 0.0104166666666666, 0.00520833333333333,
			0.00130208333333333, 0.00492892166666667 },
			{ 3.0, 1.0, 0.5, 0.0625, 0.03125, 0.015625, 0.00390625, 0.014786765 },
			{ 6.0, 2.0, 1.0, 0.125, 0.0625, 0.03125, 0.0078125, 0.02957353 },
			{ 48.0, 16.0, 8.0, 1.0, 0.5, 0.25, 0.0625, 0.23658824 }, { 96.0, 32.0, 16.0, 2.0, 1.0, 0.5, 0.125, 0.4731765 },
			{ 192.0, 64.0, 32.0, 4.0, 2.0, 1.0, 0.25, 0.9463529 }, { 768.0, 256.0, 128.0, 16.0, 8.0, 4.0, 1.0, 3.785412 },
			{ 202.884133209664, 67.6280444032214, 33.8140222016107, 4.22675277520134, 2.11337629827348, 1.05668826079573,
			0.264172037284185, 1.0 } };

	/**
	 * Additive offsets for source units 0 to 2, indexed like conversion.
	 */
	private static final double[][] adjustments = { { 0.0, 32.0, 273.15 }, { -17.7777777777778, 0.0, 255.372222222222 },
			{ -273.15, -459.67, 0.0 } };

	/**
	 * One character per unit index, and '0' forbids a prefix on that unit.
	 */
	private static final CharBuffer prefixAllowed = new CharBuffer("");

	/**
	 * The position of a prefix character here selects its entry in prefixMultiplier.
	 */
	private static final CharBuffer prefix = new CharBuffer("");

	/**
	 * Sixteen powers of ten from 1E18 down to 1e-18, skipping 1.
	 */
	private static final double[] prefixMultiplier = { 1E18, 1E15, 1E12, 1E09, 1E06, 1000.0, 100.0, 10.0, 0.1, 0.01,
			0.001, 1e-06, 1e-09, 1e-12, 1e-15, 1e-18 };

	/**
	 * Function IDs, stored in m_nID and used as the case labels in evaluate.
	 */
	static final byte eBin2dec = 0;

	static final byte eBin2hex = 1;

	static final byte eBin2oct = 2;

	static final byte eConvert = 3;

	static final byte eDec2bin = 4;

	static final byte eDec2hex = 5;

	static final byte eDec2oct = 6;

	static final byte eDelta = 7;

	static final byte eDollarde = 8;

	static final byte eDollarfr = 9;

	static final byte eFactDouble = 10;

	static final byte eFVSchedule = 11;

	static final byte eGCD = 12;

	static final byte eGEStep = 13;

	static final byte eHex2bin = 14;

	static final byte eHex2dec = 15;

	static final byte eHex2oct = 16;

	static final byte eLCM = 17;

	static final byte eMRound = 18;

	static final byte eMultinomial = 19;

	static final byte eNetWorkDays = 20;

	static final byte eOct2bin = 21;

	static final byte eOct2dec = 22;

	static final byte eOct2hex = 23;

	static final byte eQuotient = 24;

	static final byte eRandbetween = 25;

	static final byte eSeriesSum = 26;

	static final byte eSqrtPI = 27;

	static final byte eWeeknum = 28;

	static final byte eWorkday = 29;

	static final byte eXirr = 30;

	static final byte eXnpv = 31;

	static final byte eIsEven = 32;

	static final byte eIsOdd = 33;

	static final byte eSQLRequest = 34;
}
