/*
 * Implements statistical distribution, test and combinatorial spreadsheet functions. Each instance
 * carries an internal id. The evaluate overloads switch on that id, read arguments from the Value
 * array starting at nFirst, check them, and then overwrite val[nFirst] with either the result or
 * an error code. Most of the work goes through static numeric routines. Binomial, chi-square, F,
 * t, Poisson and gamma results come from the incomplete beta integral (incbet) or the incomplete
 * gamma integrals (igam, igamc), and the inverses come from incbi and igami. ZTEST, CHITEST, FTEST
 * and TTEST hand their range arguments to helper objects cached on the Evaluator, then combine the
 * sums those helpers collect.
 */
package com.f1j.calc;

public class DistributionFuncs extends Func {
	/**
	 * Set once by the two-argument constructor and used as the switch key in both evaluate
	 * overloads. The meaning of a value depends on which overload is called.
	 */
	byte m_nInternalID;
	static final byte idBinomDist = 0;
	static final byte idCritBinom = 1;
	static final byte idChiDist = 2;
	static final byte idChiInv = 3;
	static final byte idExponDist = 4;
	static final byte idFDist = 5;
	static final byte idFInv = 6;
	static final byte idGammaDist = 7;
	static final byte idGammaInv = 8;
	static final byte idHypGeomDist = 9;
	static final byte idLogNormDist = 10;
	static final byte idLogInv = 11;
	static final byte idNormDist = 12;
	static final byte idNormSDist = 13;
	static final byte idNormInv = 14;
	static final byte idNormSInv = 15;
	static final byte idStandardize = 16;
	static final byte idPoisson = 17;
	static final byte idTDist = 18;
	static final byte idTInv = 19;
	static final byte idWeibull = 20;
	static final byte idFisher = 21;
	static final byte idFisherInv = 22;
	static final byte idChiTest = 23;
	static final byte idFTest = 24;
	static final byte idTTest = 25;
	static final byte idGammaLn = 26;
	static final byte idCombin = 27;
	static final byte idPermut = 28;
	static final byte idConfidence = 29;
	static final byte idNegBinomDist = 30;

	/**
	 * These three ids reuse the values 0 to 2 already taken by idBinomDist, idCritBinom and
	 * idChiDist. They are only meaningful in the evaluate overload that takes an argument count.
	 */
	static final byte idBetaDist = 0;
	static final byte idBetaInv = 1;
	static final byte idZTest = 2;

	/**
	 * MACHEP is the relative tolerance that stops the series and iterations, and the margin used
	 * when results are clamped near 0 or 1. MAXLOG and MINLOG limit the arguments passed to
	 * Math.exp. MAXGAM limits a+b before gamma() is called directly instead of working in log
	 * space.
	 */
	static final double MACHEP = 1.1102230246251565e-16;
	static final double MAXLOG = 709.782712893384;
	static final double MINLOG = -708.3964185322641;
	static final double MAXNUM = 1.7976931348623153E308;
	static final double MAXGAM = 171.6243769563027;
	static final double PIO2 = 1.5707963267948966;
	static final double PIO4 = 0.7853981633974483;
	static final double LOGPI = 1.1447298858494002;
	static final double SQRT2 = 1.4142135623730951;
	static final double SQRTH = 0.7071067811865476;
	static final double LOG2E = 1.4426950408889634;
	static final double SQ2OPI = 0.7978845608028654;
	static final double SQTPI = 2.5066282746310007;
	static final double LOGE2 = 0.6931471805599453;
	static final double LOGSQ2 = 0.34657359027997264;
	static final double THPIO4 = 2.356194490192345;
	static final double TWOOPI = 0.6366197723675814;
	static final double s2pi = 2.5066282746310007;
	/**
	 * big and biginv rescale the continued-fraction recurrences in incbcf, incbd and igamc once
	 * their terms grow too large or too small. Numerators and denominators are scaled together, so
	 * the ratio pk/qk is unchanged.
	 */
	static final double big = 4.503599627370496E15;
	static final double biginv = 2.220446049250313e-16;

	/**
	 * The size 101 matches the "< 101" tests in combin, permut, poisson and hypgeomdist. Those
	 * methods use the table only when every index they need is at most 100.
	 */
	public static final int factListSize = 101;
	public static double factList[] = null;

	/**
	 * Precomputed factorials 0! .. 100!, used for small arguments.
	 */
	static {
		factList = new double[factListSize];
		factList[0] = 1;
		for (int i = 1; i < factListSize; i++) {
			// Each entry builds on the previous one, so factList[3] = 3 * factList[2] = 3 * 2 = 6.
			// factList[100] is about 9.3e157, which still fits in a double.
			factList[i] = i * factList[i - 1];
		}
	}

	/**
	 * Builds one instance per supported function id, pairing the id passed to Func with the
	 * internal id this class switches on. Every instance gets the same write flags. The object
	 * created by this no-argument constructor itself keeps the default internal id 0.
	 */
	DistributionFuncs() {
		new DistributionFuncs(eBinomDist, idBinomDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eCritBinom, idCritBinom).m_eWriteFlags = 4128;
		new DistributionFuncs(eChiDist, idChiDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eChiInv, idChiInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eExponDist, idExponDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eFDist, idFDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eFInv, idFInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eGammaDist, idGammaDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eGammaInv, idGammaInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eHypGeomDist, idHypGeomDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eLogNormDist, idLogNormDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eLogInv, idLogInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eNormDist, idNormDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eNormSDist, idNormSDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eNormInv, idNormInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eNormSInv, idNormSInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eStandardize, idStandardize).m_eWriteFlags = 4128;
		new DistributionFuncs(ePoisson, idPoisson).m_eWriteFlags = 4128;
		new DistributionFuncs(eTDist, idTDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eTInv, idTInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eWeibull, idWeibull).m_eWriteFlags = 4128;
		new DistributionFuncs(eFisher, idFisher).m_eWriteFlags = 4128;
		new DistributionFuncs(eFisherInv, idFisherInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eChiTest, idChiTest).m_eWriteFlags = 4128;
		new DistributionFuncs(eFTest, idFTest).m_eWriteFlags = 4128;
		new DistributionFuncs(eTTest, idTTest).m_eWriteFlags = 4128;
		new DistributionFuncs(eGammaLn, idGammaLn).m_eWriteFlags = 4128;
		new DistributionFuncs(eCombin, idCombin).m_eWriteFlags = 4128;
		new DistributionFuncs(ePermut, idPermut).m_eWriteFlags = 4128;
		new DistributionFuncs(eConfidence, idConfidence).m_eWriteFlags = 4128;
		new DistributionFuncs(eNegBinomDist, idNegBinomDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eBetaDist, idBetaDist).m_eWriteFlags = 4128;
		new DistributionFuncs(eBetaInv, idBetaInv).m_eWriteFlags = 4128;
		new DistributionFuncs(eZTest, idZTest).m_eWriteFlags = 4128;
	}

	DistributionFuncs(short id, byte iVal) {
		super(id);
		this.m_nInternalID = iVal;
	}

	/**
	 * Handles the functions whose argument count varies: BETAINV, BETADIST and ZTEST. nCnt is the
	 * number of arguments actually supplied, starting at val[nFirst].
	 */
	public void evaluate(Evaluator eval, Value[] val, int nFirst, int nCnt) {
		switch (this.m_nInternalID) {
			case idBetaInv: {
				Value opr = val[nFirst];
				if (eval.checkNumbers(nCnt, nFirst)) {
					// The 4th argument is the lower bound and the 5th the upper bound, defaulting
					// to 0 and 1. With nCnt 4, only the lower bound is replaced and the upper
					// stays 1.
					double nStart = nCnt >= 4 ? val[nFirst + 3].m_nNumber : 0.0D;
					double nEnd = nCnt == 5 ? val[nFirst + 4].m_nNumber : 1.0D;
					double nProb = opr.m_nNumber;
					double aVal = val[nFirst + 1].m_nNumber;
					double bVal = val[nFirst + 2].m_nNumber;
					// The probability must lie in (0, 1], both shape parameters must be positive,
					// and the bounds must be strictly increasing. Anything else sets error code 6
					// instead of calling betainv.
					if (!(aVal <= 0.0D) && !(bVal <= 0.0D) && !(nStart >= nEnd) && !(nProb <= 0.0D) && !(nProb > 1.0D)) {
						opr.m_nNumber = betainv(nProb, aVal, bVal, nStart, nEnd);
					} else {
						opr.setError((short) 6);
					}
				}
				break;
			}
			case idBetaDist: {
				Value opr = val[nFirst];
				if (eval.checkNumbers(nCnt, nFirst)) {
					double nStart = nCnt >= 4 ? val[nFirst + 3].m_nNumber : 0.0D;
					double nEnd = nCnt == 5 ? val[nFirst + 4].m_nNumber : 1.0D;
					double nVal = opr.m_nNumber;
					double aVal = val[nFirst + 1].m_nNumber;
					double bVal = val[nFirst + 2].m_nNumber;
					// The value must lie inside [nStart, nEnd], since betadist maps that interval
					// onto [0, 1] before calling incbet.
					if (!(aVal <= 0.0D) && !(bVal <= 0.0D) && !(nStart >= nEnd) && !(nVal < nStart) && !(nVal > nEnd)) {
						opr.m_nNumber = betadist(nVal, aVal, bVal, nStart, nEnd);
					} else {
						opr.setError((short) 6);
					}
				}

				return;
			}
			case idZTest: {
				// The helper is created on first use and then reused for every ZTEST on this
				// evaluator, so its fields are overwritten on each call.
				if (eval.m_ztestFunc == null) {
					eval.m_ztestFunc = new ZTestListFunc();
				}

				ZTestListFunc ztestFunc = (ZTestListFunc) eval.m_ztestFunc;
				ztestFunc.m_dFunc = this;
				Value r = val[nFirst];
				Value x = val[nFirst + 1];
				Value sigma = val[nFirst + 2];
				// A standard deviation argument is present only when exactly three arguments are
				// given; otherwise m_nStd keeps whatever value it had before.
				ztestFunc.m_haveStd = nCnt == 3;
				// If x, or a supplied sigma, is not numeric, the arguments are popped and nothing
				// further is computed.
				if (!x.checkNumber(eval) || ztestFunc.m_haveStd && !sigma.checkNumber(eval)) {
					eval.pop(nCnt, nFirst);
					return;
				}

				ztestFunc.m_x = x.m_nNumber;
				if (ztestFunc.m_haveStd) {
					ztestFunc.m_nStd = sigma.m_nNumber;
					// A zero standard deviation is rejected before the list evaluation runs.
					if (sigma.m_nNumber == 0.0D) {
						r.setError((short) 6);
						return;
					}
				}

				// The list evaluation over the first argument relies on m_dFunc, m_x, m_haveStd
				// and m_nStd set above, so those assignments must come first.
				eval.evaluateListArgsFunc(ztestFunc, 1, nFirst);
				return;
			}
			default:
				return;
		}
	}

	/**
	 * Handles the fixed-arity functions. Each case checks types and domain, truncates any
	 * integer-valued arguments by casting, calls the matching static method, and writes the result
	 * over val[nFirst].
	 */
	public void evaluate(Evaluator eval, Value[] val, int nFirst) {
		Value opr;
		Value nP1;
		Value nP2;
		Value arg3;
		switch (this.m_nInternalID) {
			case idBinomDist: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				arg3 = val[nFirst + 3];
				// Three numbers plus a logical cumulative flag are required; if any check fails,
				// all four arguments are popped.
				if (eval.checkNumbers(3, nFirst) && arg3.checkLogical(eval)) {
					// k must lie in [0, n] and p in [0, 1]. n must not exceed the int maximum, so
					// the cast below stays in range. Casting truncates, so 2.7 successes become 2.
					if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > nP1.m_nNumber) && !(nP1.m_nNumber > 2.147483647E9D) && !(nP2.m_nNumber < 0.0D) && !(nP2.m_nNumber > 1.0D)) {
						opr.m_nNumber = binomdist((int) opr.m_nNumber, (int) nP1.m_nNumber, nP2.m_nNumber, arg3.m_nNumber != 0.0D);
					} else {
						opr.setError((short) 6);
					}
				} else {
					eval.pop(4, nFirst);
				}

				return;
			}
			case idCritBinom: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (!eval.checkNumbers(3, nFirst)) {
					return;
				} else if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 2.147483647E9D) && !(nP1.m_nNumber <= 0.0D) && !(nP1.m_nNumber >= 1.0D) && !(nP2.m_nNumber < 0.0D) && !(nP2.m_nNumber > 1.0D)) {
					opr.m_nNumber = critbinom((int) opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idChiDist: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				if (!eval.check2Numbers(nFirst)) {
					return;
				} else if (!(opr.m_nNumber < 0.0D) && !(nP1.m_nNumber < 1.0D) && !(nP1.m_nNumber >= 1.0E10D)) {
					opr.m_nNumber = chidist(opr.m_nNumber, (long) nP1.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idChiInv: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				if (!eval.check2Numbers(nFirst)) {
					return;
				} else if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 1.0D) && !(nP1.m_nNumber < 1.0D) && !(nP1.m_nNumber >= 1.0E10D)) {
					opr.m_nNumber = chiinv(opr.m_nNumber, (long) nP1.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idExponDist: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (eval.check2Numbers(nFirst) && nP2.checkLogical(eval)) {
					// x must be non-negative and lambda positive; the logical third argument
					// chooses density or cumulative.
					if (!(opr.m_nNumber < 0.0D) && !(nP1.m_nNumber <= 0.0D)) {
						opr.m_nNumber = expondist(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber != 0.0D);
					} else {
						opr.setError((short) 6);
					}
				} else {
					eval.pop(3, nFirst);
				}

				return;
			}
			case idFDist: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (!eval.checkNumbers(3, nFirst)) {
					return;
				} else if (!(opr.m_nNumber < 0.0D) && !(nP1.m_nNumber < 1.0D) && !(nP1.m_nNumber > 1.0E10D) && !(nP2.m_nNumber < 1.0D) && !(nP2.m_nNumber > 1.0E10D)) {
					opr.m_nNumber = fdist(opr.m_nNumber, (long) nP1.m_nNumber, (long) nP2.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idFInv: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (!eval.checkNumbers(3, nFirst)) {
					return;
				} else if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 1.0D) && !(nP1.m_nNumber < 1.0D) && !(nP1.m_nNumber > 1.0E10D) && !(nP2.m_nNumber < 1.0D) && !(nP2.m_nNumber > 1.0E10D)) {
					opr.m_nNumber = finv(opr.m_nNumber, (long) nP1.m_nNumber, (long) nP2.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idGammaDist: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				arg3 = val[nFirst + 3];
				if (eval.checkNumbers(3, nFirst) && arg3.checkLogical(eval)) {
					// x may be zero, but both alpha and beta must be positive, because gammadist
					// divides by beta and takes its log.
					if (!(opr.m_nNumber < 0.0D) && !(nP1.m_nNumber <= 0.0D) && !(nP2.m_nNumber <= 0.0D)) {
						opr.m_nNumber = gammadist(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber, arg3.m_nNumber != 0.0D);
					} else {
						opr.setError((short) 6);
					}
				} else {
					eval.pop(4, nFirst);
				}

				return;
			}
			case idGammaInv: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (!eval.checkNumbers(3, nFirst)) {
					return;
				} else if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 1.0D) && !(nP1.m_nNumber <= 0.0D) && !(nP2.m_nNumber <= 0.0D)) {
					opr.m_nNumber = gammainv(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idHypGeomDist: {
				opr = val[nFirst];
				if (eval.checkNumbers(4, nFirst)) {
					// All four arguments are truncated to long before the range checks.
					long x = (long) opr.m_nNumber;
					long n = (long) val[nFirst + 1].m_nNumber;
					long M = (long) val[nFirst + 2].m_nNumber;
					long N = (long) val[nFirst + 3].m_nNumber;
					// x >= n - N + M ensures the n - x draws outside the success group fit into
					// the N - M remaining items. M <= N and n <= N keep every factorial index
					// non-negative.
					if (x >= 0L && x <= n && x <= M && x >= n - N + M && n <= N && M <= N) {
						opr.m_nNumber = hypgeomdist(x, n, M, N);
					} else {
						opr.setError((short) 6);
					}
				}

				return;
			}
			case idLogNormDist: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (!eval.checkNumbers(3, nFirst)) {
					return;
				} else if (!(opr.m_nNumber <= 0.0D) && !(nP2.m_nNumber <= 0.0D)) {
					opr.m_nNumber = lognormdist(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idLogInv: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (!eval.checkNumbers(3, nFirst)) {
					return;
				} else if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 1.0D) && !(nP2.m_nNumber <= 0.0D)) {
					opr.m_nNumber = loginv(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idNormDist: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				arg3 = val[nFirst + 3];
				if (eval.checkNumbers(3, nFirst) && arg3.checkLogical(eval)) {
					// Only the standard deviation is range-checked; x and the mean may be any
					// numbers.
					if (nP2.m_nNumber <= 0.0D) {
						opr.setError((short) 6);
					} else {
						opr.m_nNumber = normdist(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber, arg3.m_nNumber != 0.0D);
					}
				} else {
					eval.pop(4, nFirst);
				}

				return;
			}
			case idNormSDist: {
				opr = val[nFirst];
				// No domain check is needed: normsdist saturates to 0 or 1 for extreme inputs.
				if (opr.checkNumber(eval)) {
					opr.m_nNumber = normsdist(opr.m_nNumber);
				}

				return;
			}
			case idNormInv: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (eval.checkNumbers(3, nFirst)) {
					if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 1.0D) && !(nP2.m_nNumber <= 0.0D)) {
						opr.m_nNumber = norminv(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber);
					} else {
						opr.setError((short) 6);
					}
				}

				return;
			}
			case idNormSInv: {
				opr = val[nFirst];
				if (opr.checkNumber(eval)) {
					// Endpoints 0 and 1 pass the check, and normsinv maps them to -MAXNUM and
					// MAXNUM.
					if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 1.0D)) {
						opr.m_nNumber = normsinv(opr.m_nNumber);
					} else {
						opr.setError((short) 6);
					}
				}

				return;
			}
			case idStandardize: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (eval.checkNumbers(3, nFirst)) {
					if (nP2.m_nNumber <= 0.0D) {
						opr.setError((short) 6);
					} else {
						opr.m_nNumber = standardize(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber);
					}
				}

				return;
			}
			case idPoisson: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (eval.check2Numbers(nFirst) && nP2.checkLogical(eval)) {
					// The upper limit on x keeps the cast to long within range; the mean only has
					// to be non-negative.
					if (!(opr.m_nNumber < 0.0D) && !(nP1.m_nNumber < 0.0D) && !(opr.m_nNumber > 9.223372036854776E18D)) {
						opr.m_nNumber = poisson((long) opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber != 0.0D);
					} else {
						opr.setError((short) 6);
					}
				} else {
					eval.pop(3, nFirst);
				}

				return;
			}
			case idTDist: {
				opr = val[nFirst];
				if (eval.checkNumbers(3, nFirst)) {
					// df and tails are truncated. tails must be 1 or 2 because tdist multiplies
					// the one-tailed probability by it.
					long df = (long) val[nFirst + 1].m_nNumber;
					int tails = (int) val[nFirst + 2].m_nNumber;
					if (!(opr.m_nNumber < 0.0D) && df >= 1L && tails >= 1 && tails <= 2) {
						opr.m_nNumber = tdist(opr.m_nNumber, df, tails);
					} else {
						opr.setError((short) 6);
					}
				}

				return;
			}
			case idTInv: {
				opr = val[nFirst];
				if (eval.check2Numbers(nFirst)) {
					long df = (long) val[nFirst + 1].m_nNumber;
					// The probability is two-tailed; tinv halves it before inverting.
					if (!(opr.m_nNumber < 0.0D) && !(opr.m_nNumber > 1.0D) && df >= 1L) {
						opr.m_nNumber = tinv(opr.m_nNumber, df);
					} else {
						opr.setError((short) 6);
					}
				}

				return;
			}
			case idWeibull: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				arg3 = val[nFirst + 3];
				if (eval.checkNumbers(3, nFirst) && arg3.checkLogical(eval)) {
					if (!(opr.m_nNumber < 0.0D) && !(nP1.m_nNumber <= 0.0D) && !(nP2.m_nNumber <= 0.0D)) {
						opr.m_nNumber = weibull(opr.m_nNumber, nP1.m_nNumber, nP2.m_nNumber, arg3.m_nNumber != 0.0D);
					} else {
						opr.setError((short) 6);
					}
				} else {
					eval.pop(4, nFirst);
				}

				return;
			}
			case idFisher: {
				opr = val[nFirst];
				if (opr.checkNumber(eval)) {
					// The open interval (-1, 1) keeps (1+x)/(1-x) positive and finite for the log
					// in fisher.
					if (!(opr.m_nNumber <= -1.0D) && !(opr.m_nNumber >= 1.0D)) {
						opr.m_nNumber = fisher(opr.m_nNumber);
					} else {
						opr.setError((short) 6);
					}
				}

				return;
			}
			case idFisherInv: {
				opr = val[nFirst];
				if (opr.checkNumber(eval)) {
					opr.m_nNumber = fisherinv(opr.m_nNumber);
				}

				return;
			}
			case idChiTest: {
				// The chi-test helper is cached on the evaluator like the other list helpers, and
				// its fields are reset or overwritten by its own evaluate.
				if (eval.m_chitestFunc == null) {
					eval.m_chitestFunc = new ChitestListArgsFunc();
				}

				ChitestListArgsFunc chitestFunc = (ChitestListArgsFunc) eval.m_chitestFunc;
				// The helper fills m_nSum with the statistic, records m_rowCount1 and m_colCount1
				// for the first range, and reports problems through m_nError or an error on
				// val[nFirst].
				chitestFunc.evaluate(eval, val, nFirst);
				opr = val[nFirst];
				if (opr.isError()) {
					return;
				} else if (chitestFunc.m_nError != 0) {
					opr.setError(chitestFunc.m_nError);
					return;
				} else if (chitestFunc.m_cellsProcessed <= 0) {
					opr.setError((short) 2);
					return;
				} else {
					long df;
					// For a table, df = (rows-1)(cols-1), so 3 rows by 4 columns gives 6. A single
					// row of 5 gives 4, and a single column of 5 also gives 4.
					if (chitestFunc.m_rowCount1 > 1 && chitestFunc.m_colCount1 > 1) {
						df = (chitestFunc.m_rowCount1 - 1) * (chitestFunc.m_colCount1 - 1);
					} else if (chitestFunc.m_rowCount1 == 1) {
						df = chitestFunc.m_colCount1 - 1;
					} else {
						df = chitestFunc.m_rowCount1 - 1;
					}

					// A 1 by 1 range gives df 0, which is rejected with error code 7.
					if (df < 1L) {
						opr.setError((short) 7);
					} else {
						// The statistic's p-value is the upper tail of the chi-square
						// distribution.
						opr.setValue(chidist(chitestFunc.m_nSum, df));
					}

					return;
				}
			}
			case idFTest: {
				// One variance helper serves both ranges, so each count must be read immediately
				// after its own evaluation.
				if (eval.m_varFunc == null) {
					eval.m_varFunc = new StdevVarListFunc(true, true);
				}

				StdevVarListFunc varFunc = (StdevVarListFunc) eval.m_varFunc;
				opr = val[nFirst];
				Value argument2 = val[nFirst + 1];
				// This evaluation writes the variance of the first range into opr.
				eval.evaluateListArgsFunc(varFunc, 1, nFirst);
				if (opr.isError()) {
					return;
				} else {
					// The count is saved now because the second evaluation below reuses varFunc
					// and overwrites m_nCount.
					int nCount1 = varFunc.m_nCount;
					eval.evaluateListArgsFunc(varFunc, 1, nFirst + 1);
					if (argument2.isError()) {
						eval.pop(2, nFirst);
						return;
					} else {
						int nCount2 = varFunc.m_nCount;
						if (!opr.isError() && !argument2.isError()) {
							double v1 = opr.m_nNumber;
							double v2 = argument2.m_nNumber;
							if (v1 != 0.0D && v2 != 0.0D) {
								double f;
								long dfn;
								long dfd;
								// The larger variance goes in the numerator so that f >= 1, and
								// the degrees of freedom swap with it. Variances 4 and 2 with
								// counts 10 and 8 give f = 2, dfn = 9 and dfd = 7.
								if (v1 > v2) {
									f = v1 / v2;
									dfn = nCount1 - 1;
									dfd = nCount2 - 1;
								} else {
									f = v2 / v1;
									dfn = nCount2 - 1;
									dfd = nCount1 - 1;
								}

								// Doubling the upper tail gives the two-tailed p-value. If that
								// exceeds 1, it is folded back as 2 - p.
								opr.setValue(2.0D * fdist(f, dfn, dfd));
								if (opr.m_nNumber > 1.0D) {
									opr.m_nNumber = 2.0D - opr.m_nNumber;
								}
							} else {
								// A zero variance in either range gives error code 2, avoiding
								// division by zero.
								opr.setError((short) 2);
							}
						}

						return;
					}
				}
			}
			case idTTest: {
				if (eval.m_pearsonFunc == null) {
					eval.m_pearsonFunc = new PearsonListArgsFunc();
				}

				PearsonListArgsFunc pearsonFunc = (PearsonListArgsFunc) eval.m_pearsonFunc;
				if (eval.m_varFunc == null) {
					eval.m_varFunc = new StdevVarListFunc(true, true);
				}

				StdevVarListFunc varFunc = (StdevVarListFunc) eval.m_varFunc;
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				arg3 = val[nFirst + 3];
				// tails and type must be integers; if either check fails, all four arguments are
				// popped.
				if (nP2.checkInt(eval) && arg3.checkInt(eval)) {
					long tails = (long) nP2.m_nNumber;
					int type = (int) arg3.m_nNumber;
					if ((tails == 1L || tails == 2L) && type >= 1 && type <= 3) {
						if (type == 1) {
							// Paired test: the Pearson helper walks both arrays together and
							// accumulates the sums of X, Y, X², Y² and XY.
							pearsonFunc.evaluate(eval, val, nFirst);
							if (opr.isError()) {
								return;
							}

							// The sample covariance of X and Y, computed as (ΣXY - ΣXΣY/n)/(n-1).
							double var = (pearsonFunc.m_nSumXY - pearsonFunc.m_nSumX * pearsonFunc.m_nSumY / pearsonFunc.m_cellsProcessed) / (pearsonFunc.m_cellsProcessed - 1);
							// The standard error of the mean paired difference is sqrt((varX +
							// varY - 2·cov)/n), with each variance written as (nΣX² -
							// (ΣX)²)/(n(n-1)).
							double stderr = Math.sqrt(((pearsonFunc.m_cellsProcessed * pearsonFunc.m_nSumX2 - pearsonFunc.m_nSumX * pearsonFunc.m_nSumX) / ((double) pearsonFunc.m_cellsProcessed * (pearsonFunc.m_cellsProcessed - 1)) + (pearsonFunc.m_cellsProcessed * pearsonFunc.m_nSumY2 - pearsonFunc.m_nSumY * pearsonFunc.m_nSumY) / ((double) pearsonFunc.m_cellsProcessed * (pearsonFunc.m_cellsProcessed - 1)) - 2.0D * var) / pearsonFunc.m_cellsProcessed);
							// t is the absolute difference of the two means over that standard
							// error, with n-1 degrees of freedom.
							opr.setValue(tdist(Math.abs((pearsonFunc.m_nSumX / pearsonFunc.m_cellsProcessed - pearsonFunc.m_nSumY / pearsonFunc.m_cellsProcessed) / stderr), pearsonFunc.m_cellsProcessed - 1, tails));
						} else {
							// Unpaired tests run the variance helper over each range in turn,
							// copying the sums and count out before the helper is reused.
							eval.evaluateListArgsFunc(varFunc, 1, nFirst);
							double xs = varFunc.m_nSum;
							double xss = varFunc.m_nSumSq;
							int nx = varFunc.m_nCount;
							eval.evaluateListArgsFunc(varFunc, 1, nFirst + 1);
							double ys = varFunc.m_nSum;
							double yss = varFunc.m_nSumSq;
							int ny = varFunc.m_nCount;
							if (opr.isError() || nP1.isError()) {
								eval.pop(4, nFirst);
								return;
							}

							double stderr;
							double df;
							if (type == 2) {
								// Type 2 uses the pooled variance of both samples, scaled by 1/nx
								// + 1/ny, with nx + ny - 2 degrees of freedom.
								stderr = Math.sqrt((xss - xs * xs / nx + (yss - ys * ys / ny)) / (nx + ny - 2.0D) * (1.0D / nx + 1.0D / ny));
								opr.setValue(tdist(Math.abs((xs / nx - ys / ny) / stderr), nx + ny - 2, tails));
							} else {
								// Type 3 keeps the two sample variances separate.
								double varX = (nx * xss - xs * xs) / ((double) nx * (nx - 1));
								double varY = (ny * yss - ys * ys) / ((double) ny * (ny - 1));
								stderr = varX / nx + varY / ny;
								double t = Math.abs((xs / nx - ys / ny) / Math.sqrt(stderr));
								// The Welch–Satterthwaite degrees of freedom are usually
								// fractional, so the next line calls incbet directly instead of
								// tdist, which takes a long df. That incbet expression is the same
								// one stdtr uses for a tail.
								df = stderr * stderr / (varX / nx * (varX / nx) / (nx - 1) + varY / ny * (varY / ny) / (ny - 1));
								opr.setValue(0.5D * incbet(0.5D * df, 0.5D, df / (df + t * t)) * tails);
							}
						}

						return;
					} else {
						opr.setError((short) 6);
						return;
					}
				} else {
					eval.pop(4, nFirst);
					return;
				}
			}
			case idGammaLn: {
				opr = val[nFirst];
				if (opr.checkNumber(eval)) {
					// gammaln is only accepted for positive arguments.
					if (opr.m_nNumber <= 0.0D) {
						opr.setError((short) 6);
					} else {
						opr.m_nNumber = gammaln(opr.m_nNumber);
					}
				}

				return;
			}
			case idCombin: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				if (!eval.check2Numbers(nFirst)) {
					return;
				} else if (!(opr.m_nNumber < nP1.m_nNumber) && !(nP1.m_nNumber < 0.0D) && !(opr.m_nNumber > 2.147483647E9D)) {
					opr.m_nNumber = combin((int) opr.m_nNumber, (int) nP1.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idPermut: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				if (!eval.check2Numbers(nFirst)) {
					return;
				} else if (!(opr.m_nNumber < nP1.m_nNumber) && !(nP1.m_nNumber < 0.0D) && !(opr.m_nNumber > 2.147483647E9D)) {
					// Same bounds as COMBIN, since permut indexes factList with n and n - k.
					opr.m_nNumber = permut((int) opr.m_nNumber, (int) nP1.m_nNumber);
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idConfidence: {
				opr = val[nFirst];
				nP1 = val[nFirst + 1];
				nP2 = val[nFirst + 2];
				if (!eval.checkNumbers(3, nFirst)) {
					return;
				} else if (!(opr.m_nNumber <= 0.0D) && !(opr.m_nNumber >= 1.0D) && !(nP1.m_nNumber <= 0.0D) && !(nP2.m_nNumber < 1.0D)) {
					// The sample size is floored and must be at least 1. alpha must lie strictly
					// inside (0, 1) so that normsinv stays finite.
					opr.m_nNumber = confidence(opr.m_nNumber, nP1.m_nNumber, Math.floor(nP2.m_nNumber));
					return;
				} else {
					opr.setError((short) 6);
					return;
				}
			}
			case idNegBinomDist: {
				if (eval.checkNumbers(3, nFirst)) {
					opr = val[nFirst];
					double x = opr.m_nNumber;
					// The second and third arguments are reached by following getNext from the
					// first value rather than by indexing val.
					nP1 = opr.getNext();
					double r = nP1.m_nNumber;
					nP2 = nP1.getNext();
					double pr = nP2.m_nNumber;
					// p must lie strictly inside (0, 1) because negBinomDist takes log(p) and
					// log(1-p).
					if (!(x < 0.0D) && !(r <= 0.0D) && !(pr <= 0.0D) && !(pr >= 1.0D)) {
						opr.m_nNumber = negBinomDist(x, r, pr);
					} else {
						opr.setError((short) 6);
					}
				}
			}
		}

		return;
	}

	public static double betadist(double x, double a, double b, double A, double B) {
		if (A != 0.0D || B != 1.0D) {
			// Maps x from [A, B] onto [0, 1]: with A = 2 and B = 4, x = 3 becomes 0.5. The step is
			// skipped for the default bounds.
			x = (x - A) / (B - A);
		}

		return incbet(a, b, x);
	}

	public static double betainv(double y0, double a, double b, double A, double B) {
		double x = incbi(a, b, y0);
		if (A != 0.0D || B != 1.0D) {
			// The unit-interval quantile is mapped back to [A, B], the reverse of betadist.
			x = x * (B - A) + A;
		}

		return x;
	}

	public static double binomdist(int k, int n, double p, boolean cumulative) {
		// The density is computed directly: k = 2, n = 4, p = 0.5 gives 6 · 0.25 · 0.25 = 0.375.
		// The cumulative form uses the incomplete beta integral through bdtr.
		return cumulative ? bdtr(k, n, p) : combin(n, k) * Math.pow(p, (double) k) * Math.pow(1.0D - p, (double) (n - k));
	}

	public static double chidist(double x, long degFreedom) {
		// Upper tail via igamc(df/2, x/2). With df = 2 this is e^(-x/2), so x = 2 gives about
		// 0.368.
		return igamc((double) degFreedom / 2.0D, x / 2.0D);
	}

	public static double chiinv(double y, long df) {
		// igami inverts the upper-tail integral, so y is read as a right-tail probability,
		// matching chidist.
		return 2.0D * igami(0.5D * (double) df, y);
	}

	public static double combin(int n, int k) {
		// Uses exact factorial ratios below 101: combin(5, 2) = 120 / (2 · 6) = 10. Larger n works
		// in log space through gammaln to avoid overflow.
		return n < 101 ? factList[n] / (factList[k] * factList[n - k]) : Math.exp(gammaln(n + 1.0D) - (gammaln(k + 1.0D) + gammaln(n + 1.0D - k)));
	}

	public static double confidence(double alpha, double sd, double sampSize) {
		// Two-sided normal margin: alpha 0.05 gives normsinv(0.975) ≈ 1.96, and with sd 2.5 and
		// sample size 50 the result is 1.96 · 2.5 / 7.07 ≈ 0.693.
		return normsinv(1.0D - alpha / 2.0D) * sd / Math.sqrt(sampSize);
	}

	/**
	 * Smallest k for which the cumulative binomial distribution is at least nAlpha,
	 * found by a bracketing secant search.
	 */
	public static double critbinom(int n, double p, double nAlpha) {
		// The bracket starts at mn = -1 with cumulative value 0 and mx = n with cumulative value
		// 1. The first guess is alpha·n truncated.
		double mn = -1.0D;
		double ynMn = 0.0D;
		double mx = n;
		double ynMx = 1.0D;
		double mid = (double) ((int) (nAlpha * n));

		// Example with n = 10, p = 0.5, alpha = 0.5. mid = 5 gives 0.623, so mx becomes 5 and the
		// secant step gives mid = 3. mid = 3 gives 0.172, so mn becomes 3 and mid moves to 4. mid
		// = 4 gives 0.377, which is adjacent to mx, so the search returns 5.
		for (int iter = 0; iter < 100; ++iter) {
			double value = bdtr((int) mid, n, p);
			// The small factor lets a cumulative value that is equal to alpha apart from rounding
			// count as reaching it.
			if (value < 0.999999999999995D * nAlpha) {
				// If the next integer up is already mx, then mx is the smallest k that reaches
				// alpha.
				if (mid >= mx - 1.0D) {
					return mx;
				}

				// Secant interpolation between the current point and the upper bracket. If
				// truncation would not advance mid, it steps by one.
				double imid = (double) ((int) (mid + (nAlpha - value) / (ynMx - value) * (mx - mid)));
				mn = mid;
				mid = mid < imid ? imid : mid + 1.0D;
				ynMn = value;
			} else {
				// An exact match (value within tolerance but not above alpha) is accepted
				// immediately.
				if (!(value > nAlpha)) {
					return mid;
				}

				if (mid <= mn + 1.0D) {
					return mid;
				}

				// Secant interpolation toward the lower bracket. The result is kept strictly above
				// mn by falling back to mn + 1.
				double imid = (double) ((int) (mid + (nAlpha - value) / (ynMn - value) * (mn - mid)));
				mx = mid;
				mid = imid > mn ? imid : mn + 1.0D;
				ynMx = value;
			}
		}

		// After 100 iterations without settling, the result is NaN.
		return 0.0D / 0.0;
	}

	public static double negBinomDist(double x, double r, double p) {
		// Works in log space so large x or r do not overflow. x = 0, r = 1, p = 0.5 gives exp(0 -
		// 0 + ln 0.5) = 0.5.
		return Math.exp(gammaln(x + r) - (gammaln(r) + gammaln(x + 1.0D)) + (Math.log(p) * r + Math.log(1.0D - p) * x));
	}

	public static double expondist(double x, double lambda, boolean cumulative) {
		double v = Math.exp(-lambda * x);
		// The density is lambda·e^(-lambda·x) and the cumulative value is 1 - e^(-lambda·x).
		return !cumulative ? lambda * v : 1.0D - v;
	}

	public static double fdist(double f, long degFreedomNum, long degFreedomDenom) {
		double dfn = (double) degFreedomNum;
		double dfd = (double) degFreedomDenom;
		// Returns the right-tail probability. With f = 1 and both df equal to 2 this is incbet(1,
		// 1, 0.5) = 0.5.
		return incbet(0.5D * dfd, 0.5D * dfn, dfd / (dfd + dfn * f));
	}

/**
 * F inverse distribution function.
 *
 * Determines the quantity X such that the area under the
 * right hand tail (from X to infinity) of the F
 * density function is y0, i.e. fdist(X, df1, df2) = y0.
 */
	public static double finv(double y0, long df1, long df2) {
		double dfn = (double) df1;
		double dfd = (double) df2;
		// incbet(dfd/2, dfn/2, 0.5) is the tail at F = dfd/dfn. When y0 is at least that and not
		// below 0.001, the first branch solves for w = dfn·X/(dfd + dfn·X) through 1 - y0.
		// Otherwise the second branch solves for w = dfd/(dfd + dfn·X) directly.
		if (!(incbet(0.5D * dfd, 0.5D * dfn, 0.5D) > y0) && !(y0 < 0.001D)) {
			double w = incbi(0.5D * dfn, 0.5D * dfd, 1.0D - y0);
			return dfd * w / (dfn * (1.0D - w));
		} else {
			double w = incbi(0.5D * dfd, 0.5D * dfn, y0);
			return (dfd - dfd * w) / (dfn * w);
		}
	}

	public static double fisher(double x) {
		// fisher(0.5) = 0.5 · ln 3 ≈ 0.549; fisherinv reverses it.
		return 0.5D * Math.log((1.0D + x) / (1.0D - x));
	}

	public static double fisherinv(double y) {
		double e = Math.exp(2.0D * y);
		return (e - 1.0D) / (e + 1.0D);
	}

	public static double gammadist(double x, double alpha, double beta, boolean cumulative) {
		if (cumulative) {
			// The cumulative value uses the lower incomplete gamma integral on x scaled by beta.
			return igam(alpha, x / beta);
		} else if (x == 0.0D) {
			// x = 0 returns 0 here so that log(x) below is never evaluated at zero.
			return 0.0D;
		} else {
			// The log of the density x^(alpha-1)·e^(-x/beta) / (beta^alpha·Γ(alpha)),
			// exponentiated afterwards to avoid overflow in the factors.
			double lt = Math.log(x) * (alpha - 1.0D) + -x / beta - (Math.log(beta) * alpha + gammaln(alpha));
			return Math.exp(lt);
		}
	}

	public static double gammainv(double y0, double alpha, double beta) {
		// igami solves the upper-tail integral, so the lower-tail probability y0 is passed as 1 -
		// y0 before scaling by beta.
		return igami(alpha, 1.0D - y0) * beta;
	}

	public static double gammaln(double xx) {
		// Below 13, the recurrence Γ(x+1) = xΓ(x) shifts z into [2, 3) while w collects the
		// factors. For xx = 5, z steps 4, 3, 2 with w = 24, and the result is ln 24 = ln Γ(5).
		if (xx < 13.0D) {
			double w = 1.0D;
			double s = 0.0D;
			double z = xx;
			while (z >= 3.0D) {
				--s;
				z = xx + s;
				w *= z;
			}

			while (z < 2.0D) {
				w /= z;
				++s;
				z = xx + s;
			}

			if (z == 2.0D) {
				return Math.log(w);
			} else {
				// xx becomes z - 2 in [0, 1), and a rational approximation gives ln Γ(2 + xx),
				// added to ln w.
				xx += s - 2.0D;
				double p = (((((-1378.2515256912086D * xx + -38801.631513463784D) * xx + -331612.9927388712D) * xx + -1162370.974927623D) * xx + -1721737.0082083966D) * xx + -853555.6642457654D) * xx;
				double q = (((((xx + -351.81570143652345D) * xx + -17064.210665188115D) * xx + -220528.59055385445D) * xx + -1139334.4436798252D) * xx + -2532523.0717758294D) * xx + -2018891.4143353277D;
				return Math.log(w) + p / q;
			}
		} else if (xx > 2.556348E305D) {
			// Arguments past this point return infinity instead of overflowing the series.
			return Double.POSITIVE_INFINITY;
		} else {
			double ls2pi = 0.9189385332046728D;
			// Stirling's series for large arguments: (x - 0.5)·ln x - x plus the constant ls2pi,
			// with correction terms in 1/x² added below.
			double q = (xx - 0.5D) * Math.log(xx) - xx + ls2pi;
			// Above 1e8 the correction terms are negligible and are skipped.
			if (xx > 1.0E8D) {
				return q;
			} else {
				double w = 1.0D / (xx * xx);
				// From 1000 upward a three-term correction is used; between 13 and 1000 a longer
				// polynomial is used.
				if (xx >= 1000.0D) {
					xx = ((0.0007936507936507937D * w + -0.002777777777777778D) * w + 0.08333333333333333D) / xx;
				} else {
					double p1 = w * 0.0008116141674705085D + -5.950619042843014E-4D;
					p1 = w * p1 + 7.936503404577169E-4D;
					p1 = w * p1 + -0.002777777777300997D;
					p1 = w * p1 + 0.08333333333333319D;
					xx = p1 / xx;
				}

				return q + xx;
			}
		}
	}

	public static double hypgeomdist(long x, long n, long M, long N) {
		// C(M,x)·C(N-M,n-x)/C(N,n). Because every index is at most N, the table path is used only
		// when N < 101; larger N uses gammaln. x = 1, n = 2, M = 3, N = 5 gives 3 · 2 / 10 = 0.6.
		return N < 101L ? factList[(int) M] / (factList[(int) x] * factList[(int) M - (int) x]) * (factList[(int) N - (int) M] / (factList[(int) n - (int) x] * factList[(int) N - (int) M - ((int) n - (int) x)])) / (factList[(int) N] / (factList[(int) n] * factList[(int) N - (int) n])) : Math.exp(gammaln(M + 1.0D) - (gammaln(x + 1.0D) + gammaln(M + 1.0D - x)) + (gammaln(N - M + 1.0D) - (gammaln(n - x + 1.0D) + gammaln(N - M + 1.0D - (n - x)))) - (gammaln(N + 1.0D) - (gammaln(n + 1.0D) + gammaln(N + 1.0D - n))));
	}

	public static double loginv(double y0, double mean, double sigma) {
		// Inverts the lognormal by exponentiating a normal quantile.
		return Math.exp(mean + sigma * normsinv(y0));
	}

	public static double lognormdist(double x, double mean, double sigma) {
		// Only the cumulative distribution is computed; there is no density option.
		return normsdist((Math.log(x) - mean) / sigma);
	}

	public static double normdist(double x, double mean, double standardDeviation, boolean bCumulative) {
		if (!bCumulative) {
			// Density: x is standardized and then the normal density is divided by the standard
			// deviation.
			x = (x - mean) / standardDeviation;
			return Math.exp(-0.5D * x * x) / (standardDeviation * 2.5066282746310007D);
		} else {
			return normsdist((x - mean) / standardDeviation);
		}
	}

/**
 * Returns the inverse of the normal cumulative distribution
 * for the given mean and standard deviation.
 */
	public static double norminv(double probability, double mean, double standardDeviation) {
		return normsinv(probability) * standardDeviation + mean;
	}

	public static double normsdist(double x) {
		// Scales by 1/√2 so the approximations below work in terms of the error function argument.
		double z = x * SQRTH;
		double y = Math.abs(z);
		// For |z| < 1, a rational approximation of erf gives the result as 0.5 + 0.5·erf(z).
		if (y < 1.0D) {
			double x2 = z * z;
			return 0.5D + 0.5D * (z * ((((9.604973739870516D * x2 + 90.02601972038427D) * x2 + 2232.005345946843D) * x2 + 7003.325141128051D) * x2 + 55592.30130103949D) / (((((x2 + 33.56171416475031D) * x2 + 521.3579497801527D) * x2 + 4594.323829709801D) * x2 + 22629.000061389095D) * x2 + 49267.39426086359D));
		}

		double w = y;
		// e = -y² is the exponent of the erfc factor used in the tails.
		double e = y * -w;
		// Very negative exponents, or z above 8.5, skip straight to the saturated result below.
		if (!(e < -MAXLOG) && !(z > 8.5D)) {
			double ex = Math.exp(e);
			double xnum;
			double xden;
			// Two rational fits of erfc are used, split at w = 8.
			if (w < 8.0D) {
				xnum = 2.461969814735305e-10D * w + 0.5641895648310689D;
				xnum = w * xnum + 7.463210564422699D;
				xnum = w * xnum + 48.63719709856814D;
				xnum = w * xnum + 196.5208329560771D;
				xnum = w * xnum + 526.4451949954773D;
				xnum = w * xnum + 934.5285271719576D;
				xnum = w * xnum + 1027.5518868951572D;
				xnum = w * xnum + 557.5353353693994D;
				xden = w + 13.228195115474499D;
				xden = w * xden + 86.70721408859897D;
				xden = w * xden + 354.9377788878199D;
				xden = w * xden + 975.7085017432055D;
				xden = w * xden + 1823.9091668790973D;
				xden = w * xden + 2246.3376081871097D;
				xden = w * xden + 1656.6630919416134D;
				xden = w * xden + 557.5353408177277D;
			} else {
				xnum = 0.5641895835477551D * w + 1.275366707599781D;
				xnum = w * xnum + 5.019050422511805D;
				xnum = w * xnum + 6.160210979930536D;
				xnum = w * xnum + 7.4097426995044895D;
				xnum = w * xnum + 2.9788666537210022D;
				xden = w + 2.2605286322011726D;
				xden = w * xden + 9.396035249380015D;
				xden = w * xden + 12.048953980809666D;
				xden = w * xden + 17.08144507475659D;
				xden = w * xden + 9.608968090632859D;
				xden = w * xden + 3.369076451000815D;
			}

			// p is the lower tail for negative z; for positive z it is reflected to 1 - p.
			double p = 0.5D * ex * xnum / xden;
			if (z > 0.0D) {
				p = 1.0D - p;
			}

			// Any value that rounding pushed outside [0, 1] is dropped in favour of the saturated
			// 0 or 1.
			if (!(p < 0.0D) && !(p > 1.0D)) {
				return p;
			}
		}

		if (z > 0.0D) {
			return 1.0D;
		}

		return 0.0D;
	}

	public static double normsinv(double y0) {
		boolean code = true;
		// The endpoints map to ±MAXNUM rather than infinities.
		if (y0 <= 0.0D) {
			return -MAXNUM;
		} else if (y0 >= 1.0D) {
			return MAXNUM;
		} else {
			double y = y0;
			// Upper values are complemented so that only the lower region is approximated. code =
			// false means the final sign is not flipped.
			if (y > 0.8646647167633873D) {
				y = 1.0D - y;
				code = false;
			}

			double x;
			if (y > 0.1353352832366127D) {
				y = y - 0.5D;
				double y2 = y * y;
				// Central region: a rational function of y - 0.5, scaled by s2pi on return.
				x = y + y * (y2 * ((((-59.96335010141079D * y2 + 98.00107541859997D) * y2 + -56.67628574690703D) * y2 + 13.931260938727968D) * y2 + -1.2391658386738125D)) / ((((((((y2 + 1.9544885833814176D) * y2 + 4.676279128988815D) * y2 + 86.36024213908905D) * y2 + -225.46268785411937D) * y2 + 200.26021238006066D) * y2 + -82.03722561683334D) * y2 + 15.90562251262117D) * y2 + -1.1833162112133D);
				return s2pi * x;
			} else {
				// Tail region: x0 = sqrt(-2 ln y) with a correction in z = 1/x0. There are
				// separate polynomial fits below and above x0 = 8.
				double x0 = Math.sqrt(-2.0D * Math.log(y));
				double x1 = x0 - Math.log(x0) / x0;
				double z = 1.0D / x0;
				double p;
				double q;
				if (x0 < 8.0D) {
					p = (((((((4.0554489230596245D * z + 31.525109459989388D) * z + 57.16281922464213D) * z + 44.08050738932008D) * z + 14.684956192885803D) * z + 2.1866330685079025D) * z + -0.1402560791713545D) * z + -0.03504246268278482D) * z + -0.0008574567851546854D;
					q = (((((((z + 15.779988325646675D) * z + 45.39076351288792D) * z + 41.3172038254672D) * z + 15.04253856929075D) * z + 2.504649462083094D) * z + -0.14218292285478779D) * z + -0.03808064076915783D) * z + -0.0009332594808954574D;
				} else {
					p = (((((((3.2377489177694603D * z + 6.915228890689842D) * z + 3.9388102529247444D) * z + 1.3330346081580755D) * z + 0.20148538954917908D) * z + 0.012371663481782003D) * z + 0.00030158155350823543D) * z + 2.6580697468673755e-06D) * z + 6.239745391849833e-09D;
					q = (((((((z + 6.02427039364742D) * z + 3.6798356385616087D) * z + 1.3770209948908132D) * z + 0.21623699359449663D) * z + 0.013420400608854318D) * z + 0.00032801446468212774D) * z + 2.8924786474538068e-06D) * z + 6.790194080099813e-09D;
				}

				x = x1 - z * p / q;
				if (code) {
					// The tail result is positive as computed, so the lower tail (code true) flips
					// it negative.
					x = -x;
				}

				return x;
			}
		}
	}

	public static double permut(int n, int k) {
		// permut(5, 2) = 120 / 6 = 20. Large n uses gammaln differences.
		return n < 101 ? factList[n] / factList[n - k] : Math.exp(gammaln(n + 1.0D) - gammaln(n + 1.0D - k));
	}

	public static double poisson(long k, double xM, boolean cumulative) {
		double lt;
		if (!cumulative) {
			if (k < 101L) {
				// Table path for the probability mass: k = 2, mean 1 gives e^(-1) / 2 ≈ 0.184.
				// Larger k works in log space.
				lt = Math.pow(xM, (double) k) * Math.exp(-xM) / factList[(int) k];
			} else {
				lt = Math.log(xM) * (double) k + -xM - gammaln((double) (k + 1L));
				lt = Math.exp(lt);
			}
		} else {
			// igamc(k + 1, mean) equals P(X ≤ k) for a Poisson variable.
			lt = igamc((double) (k + 1L), xM);
		}

		return lt;
	}

	public static double standardize(double x, double mean, double sigma) {
		return (x - mean) / sigma;
	}

	public static double tdist(double t, long df, long tails) {
		// df is capped at 10,000,000 to bound the series work in stdtr.
		if (df > 10000000L) {
			df = 10000000L;
		}

		// By symmetry, the lower tail at -t equals the upper tail at t; tails = 2 doubles it.
		double p = stdtr(df, -t);
		return p * tails;
	}

	public static double tinv(double y, long df) {
		if (df > 100000000L) {
			df = 100000000L;
		}

		// The two-tailed probability is halved, inverted as a lower tail, then negated to give a
		// positive t. For y = 0.05 this inverts 0.025.
		return -stdtri(df, y / 2.0D);
	}

	public static double weibull(double x, double alpha, double beta, boolean cumulative) {
		return cumulative ? 1.0D - Math.exp(-Math.pow(x / beta, alpha)) : alpha * Math.pow(x, alpha - 1.0D) * Math.exp(-Math.pow(x / beta, alpha)) / Math.pow(beta, alpha);
	}

	public static double gamma(double x) {
		// sgngam stays 1, so the Stirling branch returns stirf unchanged.
		int sgngam = 1;
		if (Double.isNaN(x)) {
			return x;
		} else if (x >= Double.POSITIVE_INFINITY) {
			return x;
		} else if (x <= Double.NEGATIVE_INFINITY) {
			return Double.NaN;
		} else if (Math.abs(x) > 33.0D) {
			return sgngam * stirf(x);
		} else {
			double z = 1.0D;
			// Uses Γ(x) = (x-1)Γ(x-1) until x < 3, collecting the factors in z. For x = 5, z
			// becomes 24 at x = 2.
			while (x >= 3.0D) {
				x -= 1.0D;
				z *= x;
			}

			while (x < 2.0D) {
				// Near zero it uses Γ(x) ≈ 1/(x(1 + γx)) scaled by z. Exactly zero gives NaN.
				if (x < 1.0E-9D) {
					if (x == 0.0D) {
						return Double.NaN;
					} else {
						return z / ((1.0D + 0.5772156649015329D * x) * x);
					}
				}

				// Arguments below 2 are raised with Γ(x) = Γ(x+1)/x.
				z /= x;
				x += 1.0D;
			}

			if (x == 2.0D) {
				return z;
			} else {
				x -= 2.0D;
				// Ratio of polynomials approximating Γ(2 + x) on [0, 1).
				double p = (((((0.00016011952247675185D * x + 0.0011913514700658638D) * x + 0.010421379756176158D) * x + 0.04763678004571372D) * x + 0.20744822764843598D) * x + 0.4942148268014971D) * x + 1.0D;
				double q = ((((((-2.3158187332412014e-05D * x + 0.0005396055804933034D) * x + -0.004456419138517973D) * x + 0.011813978522206043D) * x + 0.035823639860549865D) * x + -0.23459179571824335D) * x + 0.0714304917030273D) * x + 1.0D;
				return z * p / q;
			}
		}
	}

	private static double stirf(double x) {
		double MAXSTIR = 143.01608D;
		double w = 1.0D / x;
		double y = 1.0D + w * ((((0.0007873113957930937D * w + -0.00022954996161337813D) * w + -0.0026813261780578124D) * w + 0.0034722222160545866D) * w + 0.08333333333334822D);
		double y1 = Math.exp(x);
		double v;
		// Above MAXSTIR, x^(x-0.5) would overflow, so it is computed as two half powers with the
		// exponential divided out between them.
		if (x > MAXSTIR) {
			double p = Math.pow(x, 0.5D * x - 0.25D);
			v = p * (p / y1);
		} else {
			v = Math.pow(x, x - 0.5D) / y1;
		}

		return SQTPI * v * y;
	}

/**
 * Binomial distribution.
 * <br /><br />
 * Returns the sum of the terms 0 through k of the Binomial
 * probability density:
 *<br /><br />
 * <pre>
 *   k
 *   --  ( n )   j      n-j
 *   >   (   )  p  (1-p)
 *   --  ( j )
 *  j=0
 * </pre>
 *
 * The terms are not summed directly; instead the incomplete beta
 * integral is employed, according to the formula
 *<br /><br />
 * y = bdtr( k, n, p ) = incbet( n-k, k+1, 1-p ).
 */
	public static double bdtr(int k, int n, double p) {
		// k = n covers every outcome, so the result is 1. k = 0 leaves only the (1-p)^n term,
		// which is computed directly.
		if (k == n) {
			return 1.0D;
		} else {
			double dn = (double) (n - k);
			return k == 0 ? Math.pow(1.0D - p, dn) : incbet(dn, (double) (k + 1), 1.0D - p);
		}
	}

/**
 * Incomplete beta integral.
 * Returns incomplete beta integral of the arguments, evaluated
 * from zero to x.  The function is defined as:
 *<br /><br /><pre>
 *               x
 *  -            -
 * | (a+b)      | | a-1      b-1
 * -----------    |   t   (1-t)   dt.
 *  -     -     | |
 * | (a) | (b)   -
 *              0
 * </pre>
 * The domain of definition is 0 <= x <= 1.  Negative a or b, or x
 * outside the domain, give NaN.
 *
 * The integral from x to 1 may be obtained by the symmetry
 * relation
 * <pre>
 *     1 - incbet( a, b, x )  =  incbet( b, a, 1-x )
 * </pre>
 */
	public static double incbet(double aa, double bb, double xx) {
		// Domain errors return NaN via 0/0; the exact endpoints 0 and 1 return 0 and 1 without any
		// series.
		if (aa < 0.0D) {
			return 0.0D / 0.0;
		} else if (bb < 0.0D) {
			return 0.0D / 0.0;
		} else if (xx < 0.0D) {
			return 0.0D / 0.0;
		} else if (xx > 1.0D) {
			return 0.0D / 0.0;
		} else if (xx == 0.0D) {
			return 0.0D;
		} else if (xx == 1.0D) {
			return 1.0D;
		} else {
			int flag = 0;
			double t;
			double xc;
			double x;
			double y;
			double w;
			double a;
			double b;
			// The power series is used directly when b·x is small and x is not near 1.
			if (bb * xx <= 1.0D && xx <= 0.95D) {
				return pseries(aa, bb, xx);
			} else {
				// evaluate on the side of the mean that converges best
				if (xx > aa / (aa + bb)) {
					// flag records that a and b were swapped and x complemented, so the final y is
					// complemented back.
					flag = 1;
					a = bb;
					b = aa;
					xc = xx;
					x = 1.0D - xx;
				} else {
					a = aa;
					b = bb;
					xc = 1.0D - xx;
					x = xx;
				}

				if (flag == 1 && b * x <= 1.0D && x <= 0.95D) {
					y = pseries(a, b, x);
				} else {
					// The sign of w chooses between the two continued fractions; the incbd result
					// is divided by xc afterwards.
					w = x * (a + b - 2.0D) - (a - 1.0D);
					if (w < 0.0D) {
						t = incbcf(a, b, x);
					} else {
						t = incbd(a, b, x);
						t /= xc;
					}

					double ya = a * Math.log(x);
					double yb = b * Math.log(xc);
					// When a + b and the logs are small enough, the gamma ratio and powers are
					// evaluated directly. Otherwise everything is summed in log space and
					// underflow below MINLOG gives 0.
					if (a + b < MAXGAM && Math.abs(ya) < MAXLOG && Math.abs(yb) < MAXLOG) {
						y = Math.pow(xc, b) * Math.pow(x, a) / a * t * (gamma(a + b) / (gamma(a) * gamma(b)));
					} else {
						y = ya + (yb + gammaln(a + b) - gammaln(a) - gammaln(b) + Math.log(t / a));
						if (y < MINLOG) {
							y = 0.0D;
						} else {
							y = Math.exp(y);
						}
					}
				}

				if (flag == 1) {
					// A complement whose tail is at or below MACHEP is clamped to 1 - MACHEP
					// rather than exactly 1.
					if (y <= MACHEP) {
						y = 1.0D - MACHEP;
					} else {
						y = 1.0D - y;
					}
				}

				return y;
			}
		}
	}

/**
 * Continued fraction expansion #1 for incomplete beta integral.
 */
	private static double incbcf(double a, double b, double x) {
		// pkm1/pkm2 and qkm1/qkm2 are the two previous numerators and denominators of the
		// convergents. k1 to k8 hold the factors of the even and odd coefficients, which advance
		// each pass.
		double pkm1 = 1.0D;
		double pkm2 = 0.0D;
		double qkm1 = 1.0D;
		double qkm2 = 1.0D;

		double k1 = a;
		double k2 = a + b;
		double k3 = a;
		double k4 = a + 1.0D;
		double k5 = 1.0D;
		double k6 = b - 1.0D;
		double k7 = k4;
		double k8 = a + 2.0D;

		double r = 1.0D;
		double ans = 1.0D;
		double thresh = 3.0D * MACHEP;
		int n = 0;
		// Each pass applies one even and one odd coefficient, then compares the new convergent
		// pk/qk with the previous one.
		do {
			double xk = -(x * k1 * k2) / (k3 * k4);
			double pk = pkm1 + pkm2 * xk;
			double qk = qkm1 + qkm2 * xk;
			pkm2 = pkm1;
			pkm1 = pk;
			qkm2 = qkm1;
			qkm1 = qk;

			xk = x * k5 * k6 / (k7 * k8);
			pk = pkm1 + pkm2 * xk;
			qk = qkm1 + qkm2 * xk;
			pkm2 = pkm1;
			pkm1 = pk;
			qkm2 = qkm1;
			qkm1 = qk;

			// A zero denominator keeps the previous ratio r instead of dividing.
			if (qk != 0.0D) {
				r = pk / qk;
			}

			double t;
			if (r != 0.0D) {
				t = Math.abs((ans - r) / r);
				ans = r;
			} else {
				t = 1.0D;
			}

			// Stops once the relative change is below 3·MACHEP. Otherwise it returns the latest
			// convergent after 300 passes.
			if (t < thresh) {
				return ans;
			}

			k1 += 1.0D;
			k2 += 1.0D;
			k3 += 2.0D;
			k4 += 2.0D;
			k5 += 1.0D;
			k6 -= 1.0D;
			k7 += 2.0D;
			k8 += 2.0D;
			// Scaling the stored terms up or down by the same factor keeps their ratio and stops
			// overflow or underflow.
			if (Math.abs(qk) + Math.abs(pk) > big) {
				pkm2 *= biginv;
				pkm1 *= biginv;
				qkm2 *= biginv;
				qkm1 *= biginv;
			}

			if (Math.abs(qk) < biginv || Math.abs(pk) < biginv) {
				pkm2 *= big;
				pkm1 *= big;
				qkm2 *= big;
				qkm1 *= big;
			}
		} while (++n < 300);

		return ans;
	}

/**
 * Continued fraction expansion #2 for incomplete beta integral.
 */
	private static double incbd(double a, double b, double x) {
		double pkm1 = 1.0D;
		double pkm2 = 0.0D;
		double qkm1 = 1.0D;
		double qkm2 = 1.0D;

		double k1 = a;
		double k2 = b - 1.0D;
		double k3 = a;
		double k4 = a + 1.0D;
		double k5 = 1.0D;
		double k6 = a + b;
		double k7 = a + 1.0D;
		double k8 = a + 2.0D;

		double r = 1.0D;
		double ans = 1.0D;
		// This fraction is written in z = x/(1-x). It converges where incbcf is not chosen, and
		// incbet divides its result by 1-x.
		double z = x / (1.0D - x);
		double thresh = 3.0D * MACHEP;
		int n = 0;
		do {
			double xk = -(z * k1 * k2) / (k3 * k4);
			double pk = pkm1 + pkm2 * xk;
			double qk = qkm1 + qkm2 * xk;
			pkm2 = pkm1;
			pkm1 = pk;
			qkm2 = qkm1;
			qkm1 = qk;

			xk = z * k5 * k6 / (k7 * k8);
			pk = pkm1 + pkm2 * xk;
			qk = qkm1 + qkm2 * xk;
			pkm2 = pkm1;
			pkm1 = pk;
			qkm2 = qkm1;
			qkm1 = qk;

			if (qk != 0.0D) {
				r = pk / qk;
			}

			double t;
			if (r != 0.0D) {
				t = Math.abs((ans - r) / r);
				ans = r;
			} else {
				t = 1.0D;
			}

			if (t < thresh) {
				return ans;
			}

			k1 += 1.0D;
			k2 -= 1.0D;
			k3 += 2.0D;
			k4 += 2.0D;
			k5 += 1.0D;
			k6 += 1.0D;
			k7 += 2.0D;
			k8 += 2.0D;
			if (Math.abs(qk) + Math.abs(pk) > big) {
				pkm2 *= biginv;
				pkm1 *= biginv;
				qkm2 *= biginv;
				qkm1 *= biginv;
			}

			if (Math.abs(qk) < biginv || Math.abs(pk) < biginv) {
				pkm2 *= big;
				pkm1 *= big;
				qkm2 *= big;
				qkm1 *= big;
			}
		} while (++n < 300);

		return ans;
	}

/**
 * Power series for incomplete beta integral.
 *<br /><br />
 * Use when b*x is small and x not too close to 1.
 */
	private static double pseries(double a, double b, double x) {
		// The series terms are t/(a+n), with t built by the factor (n-b)·x/n. The loop ends when a
		// term falls below MACHEP/a.
		double ai = 1.0D / a;
		double u = (1.0D - b) * x;
		double v = u / (a + 1.0D);
		double t1 = v;
		double t = u;
		double n = 2.0D;
		double s = 0.0D;
		double z = MACHEP * ai;

		while (Math.abs(v) > z) {
			t *= (n - b) * x / n;
			v = t / (a + n);
			s += v;
			n += 1.0D;
		}

		// The first two terms, 1/a and t1, are added last so the small terms are summed first.
		s = s + (t1 + ai);
		u = a * Math.log(x);
		double y;
		// The normalisation by x^a and the beta function is done directly when safe, otherwise in
		// log space with underflow to 0.
		if (a + b < MAXGAM && Math.abs(u) < MAXLOG) {
			y = s * (gamma(a + b) / (gamma(a) * gamma(b))) * Math.pow(x, a);
		} else {
			t = gammaln(a + b) - gammaln(a) - gammaln(b) + u + Math.log(s);
			if (t < MINLOG) {
				y = 0.0D;
			} else {
				y = Math.exp(t);
			}
		}

		return y;
	}

/**
 * Incomplete gamma integral.
 * <pre>
 *  x
 *  -
 *  | | a-1  -t
 *  |  t   e   dt.
 *  -
 *  0
 * </pre>
 *<br /><br />
 * The domain of definition is 0 &le; x &le; &infin;.  In this
 * implementation a is restricted to real values greater than
 * zero.  The complementary function igamc() is defined as
 *<br /><br />
 * igamc(a,x)  = 1 - igam(a,x)
 *<br /><br />
 * In this implementation both arguments must be positive.
 * The integral is evaluated by either a power series or
 * continued fraction expansion, depending on the relative
 * values of a and x.
 */
	public static double igam(double a, double x) {
		if (x <= 0.0D) {
			return 0.0D;
		} else if (a <= 0.0D) {
			return 0.0D;
		} else if (x > 1.0D && x > a) {
			return 1.0D - igamc(a, x);
		} else {
			// ax is the log of x^a·e^(-x)/Γ(a), the prefactor for the series. If it underflows,
			// the result is 0.
			double ax = a * Math.log(x) - x - gammaln(a);
			if (ax < -MAXLOG) {
				return 0.0D;
			} else {
				ax = Math.exp(ax);
				double r = a;
				double c = 1.0D;
				double ans = 1.0D;
				// Power series Σ x^k / ((a+1)…(a+k)), stopped when a term's share of the sum drops
				// below MACHEP.
				do {
					++r;
					c *= x / r;
					ans += c;
				} while (c / ans > MACHEP);

				return ans * ax / a;
			}
		}
	}

/**
 * Complemented incomplete gamma integral.
 * <pre>
 *  inf.
 *  -
 * | |  a-1  -t
 * |   t   e   dt.
 * -
 *  x
 * </pre>
 * In this implementation both arguments must be positive.
 * The integral is evaluated by either a power series or
 * continued fraction expansion, depending on the relative
 * values of a and x.
 */
	public static double igamc(double a, double x) {
		if (x <= 0.0D) {
			return 1.0D;
		} else if (a <= 0.0D) {
			return 1.0D;
		} else if (x < 1.0D || x < a) {
			return 1.0D - igam(a, x);
		} else {
			double ax = a * Math.log(x) - x - gammaln(a);
			if (ax < -MAXLOG) {
				return 0.0D;
			} else {
				ax = Math.exp(ax);
				// A continued fraction for the upper tail: pk/qk are successive convergents, and
				// ans holds the latest ratio until the relative change is within MACHEP.
				double y = 1.0D - a;
				double z = x + y + 1.0D;
				double c = 0.0D;
				double pkm2 = 1.0D;
				double qkm2 = x;
				double pk1 = x + 1.0D;
				double qk1 = z * x;
				double ans = pk1 / qk1;

				double t;
				do {
					++c;
					++y;
					z += 2.0D;
					double yc = y * c;
					double pk = pk1 * z - pkm2 * yc;
					double qk = qk1 * z - qkm2 * yc;
					if (qk != 0.0D) {
						double r = pk / qk;
						t = Math.abs((ans - r) / r);
						ans = r;
					} else {
						t = 1.0D;
					}

					pkm2 = pk1;
					pk1 = pk;
					qkm2 = qk1;
					qk1 = qk;
					// When the numerator grows past big, all four stored terms are scaled down
					// together, leaving the ratio intact.
					if (Math.abs(pk) > big) {
						pkm2 *= biginv;
						pk1 *= biginv;
						qkm2 *= biginv;
						qk1 *= biginv;
					}
				} while (t > MACHEP);

				return ans * ax;
			}
		}
	}

	/**
	 * Inverse of complemented incomplete gamma integral.
	 *
	 * <p>Given y0, the function finds x such that
	 *<br /><br />
	 *  igamc( a, x ) = y0.
	 *<br /><br />
	 * Starting with the approximate value
	 *<pre>
	 *         3
	 *  x = a t
	 *
	 *  where t = 1 - d - normsinv(y0) sqrt(d)
	 *  and   d = 1/9a,
	 * </pre>
	 * the routine performs up to 10 Newton iterations to find the
	 * root of igamc(a,x) - y0 = 0, then falls back to interval halving.
	 */
	public static double igami(double a, double y0) {
		// x0 and yl track the smallest x found with igamc below y0, and x1 and yh the largest x
		// with igamc at or above y0. Since igamc falls as x grows, the root lies between x1 and
		// x0.
		double x0 = MAXNUM;
		double yl = 0.0D;
		double x1 = 0.0D;
		double yh = 1.0D;
		double dithresh = 5.0D * MACHEP;
		double d = 1.0D / (9.0D * a);

		// A target below 1e-20 returns infinity, and a target of 1 or more returns 0, without
		// iterating.
		if (y0 < 1.0E-20D) {
			return Double.POSITIVE_INFINITY;
		}

		if (y0 >= 1.0D) {
			return 0.0D;
		}

		double y = 1.0D - d - normsinv(y0) * Math.sqrt(d);
		double x = a * y * y * y;
		double lgm = gammaln(a);
		double step = 0.0D;

		// Newton steps stop early if x leaves the bracket, if the value falls outside [yl, yh], or
		// if the density underflows.
		for (int i = 0; i < 10 && !(x > x0) && !(x < x1); x -= step, i++) {
			y = igamc(a, x);
			if (y < yl || y > yh) {
				break;
			}

			if (y < y0) {
				x0 = x;
				yl = y;
			} else {
				x1 = x;
				yh = y;
			}

			double e = (a - 1.0D) * Math.log(x) - x - lgm;
			if (e < -MAXLOG) {
				break;
			}

			// The derivative of igamc with respect to x is -x^(a-1)e^(-x)/Γ(a), so this is the
			// Newton correction that the loop subtracts.
			step = (y - y0) / -Math.exp(e);
			// A relative step below 5·MACHEP counts as converged.
			if (Math.abs(step / x) < dithresh) {
				return x;
			}
		}

		// widen the search until an upper bound is found
		double growth = 0.0625D;
		if (x0 == MAXNUM) {
			// A non-positive x restarts the search from 1. The factor then grows 1.0625, 1.125,
			// 1.25 and so on until igamc drops below y0.
			if (x <= 0.0D) {
				x = 1.0D;
			}

			while (x0 == MAXNUM) {
				x = (1.0D + growth) * x;
				y = igamc(a, x);
				if (y < y0) {
					x0 = x;
					yl = y;
					break;
				}

				growth += growth;
			}
		}

		double frac = 0.5D;
		int dir = 0;
		// Bisection for up to 400 rounds. It stops when the bracket or the relative error is
		// within 5·MACHEP, or when x is no longer positive.
		for (int i = 0; i < 400; i++) {
			x = x1 + frac * (x0 - x1);
			y = igamc(a, x);
			if (Math.abs((x0 - x1) / (x1 + x0)) < dithresh || Math.abs((y - y0) / y0) < dithresh || x <= 0.0D) {
				break;
			}

			// dir counts consecutive moves of the same bound. Repeated moves push frac toward the
			// far end, a change of direction resets it to 0.5, and otherwise frac is a linear
			// interpolation between yl and yh.
			if (y >= y0) {
				x1 = x;
				yh = y;
				if (dir < 0) {
					dir = 0;
					frac = 0.5D;
				} else if (dir > 1) {
					frac = 0.5D * frac + 0.5D;
				} else {
					frac = (y0 - yl) / (yh - yl);
				}

				++dir;
			} else {
				x0 = x;
				yl = y;
				if (dir > 0) {
					dir = 0;
					frac = 0.5D;
				} else if (dir < -1) {
					frac = 0.5D * frac;
				} else {
					frac = (y0 - yl) / (yh - yl);
				}

				--dir;
			}
		}

		return x;
	}

	/**
	 * Inverse of incomplete Beta integral.
	 * Given yy0, the function finds x such that
	 *<br /><br />
	 *  incbet( aa, bb, x ) = yy0 .
	 *<br /><br />
	 * An initial estimate is refined by interval halving, followed
	 * by up to 8 Newton iterations on incbet(a,b,x) - y = 0.
	 */
	public static double incbi(double aa, double bb, double yy0) {
		// Targets at or beyond the ends return 0 or 1 without searching.
		if (yy0 <= 0.0D) {
			return 0.0D;
		} else if (yy0 >= 1.0D) {
			return 1.0D;
		}

		double x0 = 0.0D;
		double yl = 0.0D;
		double x1 = 1.0D;
		double yh = 1.0D;
		boolean done = false;
		boolean dithered = false;
		boolean rflg;
		double x;

		finish: {
			double eps;
			double a;
			double b;
			double y0;
			double y;
			// For a and b both above 1, a normal-based estimate starts the search. If it lands
			// within 20% of the target, the bisection phase is skipped.
			if (!(aa <= 1.0D) && !(bb <= 1.0D)) {
				eps = 1.0E-4D;
				double yp = -normsinv(yy0);
				// Targets above 0.5 are solved on the complementary integral with a and b swapped.
				// rflg records that, so x is reflected at the end.
				if (yy0 > 0.5D) {
					rflg = true;
					a = bb;
					b = aa;
					y0 = 1.0D - yy0;
					yp = -yp;
				} else {
					rflg = false;
					a = aa;
					b = bb;
					y0 = yy0;
				}

				double lgm = (yp * yp - 3.0D) / 6.0D;
				double h = 2.0D / (1.0D / (2.0D * a - 1.0D) + 1.0D / (2.0D * b - 1.0D));
				double w = 2.0D * (yp * Math.sqrt(h + lgm) / h - (1.0D / (2.0D * b - 1.0D) - 1.0D / (2.0D * a - 1.0D)) * (lgm + 0.8333333333333334D - 2.0D / (3.0D * h)));
				if (w < MINLOG && yy0 <= 0.0D) {
					x = 0.0D;
					break finish;
				}

				x = a / (a + b * Math.exp(w));
				y = incbet(a, b, x);
				if (Math.abs((y - y0) / y0) < 0.2D) {
					dithered = true;
				}
			} else {
				eps = 1.0E-6D;
				rflg = false;
				a = aa;
				b = bb;
				y0 = yy0;
				// Otherwise the search starts at the mean a/(a+b) with a looser tolerance of 1e-6.
				x = a / (a + b);
				y = incbet(a, b, x);
			}

			// The outer loop alternates bisection (while dithered is false) with one Newton phase
			// guarded by done. After a Newton pass that does not converge, eps is tightened and
			// bisection runs once more before exit.
			search: while (true) {
				if (!dithered) {
					int dir = 0;
					double dithx = 0.5D;

					for (int k = 0; k < 100; ++k) {
						if (k != 0) {
							// dithx is the fraction of the bracket [x0, x1] where the next trial
							// point is placed.
							x = x0 + dithx * (x1 - x0);
							// x is kept off exactly 1 and 0 so incbet and the logs in the Newton
							// phase stay finite.
							if (x == 1.0D) {
								x = 1.0D - MACHEP;
							}

							if (x == 0.0D) {
								dithx = 0.5D;
								x = x0 + dithx * (x1 - x0);
								if (x == 0.0D) {
									x = 0.0D;
									break search;
								}
							}

							y = incbet(a, b, x);
							// Bisection ends when the bracket is narrow or y is within eps of the
							// target, handing x to the Newton phase.
							if (Math.abs((x1 - x0) / (x1 + x0)) < eps) {
								dithered = true;
								continue search;
							}

							if (Math.abs((y - y0) / y0) < eps) {
								dithered = true;
								continue search;
							}
						}

						if (y < y0) {
							x0 = x;
							yl = y;
							if (dir < 0) {
								dir = 0;
								dithx = 0.5D;
							} else if (dir > 3) {
								// After several moves of the lower bound in a row, dithx is pushed
								// toward 1 to take larger steps upward.
								dithx = 1.0D - (1.0D - dithx) * (1.0D - dithx);
							} else if (dir > 1) {
								dithx = 0.5D * dithx + 0.5D;
							} else {
								dithx = (y0 - y) / (yh - yl);
							}

							++dir;
							// switch to the complementary integral when x gets too large
							if (x0 > 0.75D) {
								// Once the lower bound passes 0.75, the problem is recast on the
								// complementary integral, x is reflected, the bracket reset to [0,
								// 1] and the search restarted.
								if (rflg) {
									rflg = false;
									a = aa;
									b = bb;
									y0 = yy0;
								} else {
									rflg = true;
									a = bb;
									b = aa;
									y0 = 1.0D - yy0;
								}

								x = 1.0D - x;
								y = incbet(a, b, x);
								x0 = 0.0D;
								yl = 0.0D;
								x1 = 1.0D;
								yh = 1.0D;
								continue search;
							}
						} else {
							x1 = x;
							// On the reflected problem, an upper bound below MACHEP means the
							// answer rounds to 0 before the final reflection.
							if (rflg && x1 < MACHEP) {
								x = 0.0D;
								break search;
							}

							yh = y;
							if (dir > 0) {
								dir = 0;
								dithx = 0.5D;
							} else if (dir < -3) {
								// After several moves of the upper bound, dithx is squared to
								// shrink the step quickly.
								dithx *= dithx;
							} else if (dir < -1) {
								dithx = 0.5D * dithx;
							} else {
								dithx = (y - y0) / (yh - yl);
							}

							--dir;
						}

						// If the lower bound reaches 1, the result is clamped just below 1.
						if (x0 >= 1.0D) {
							x = 1.0D - MACHEP;
							break search;
						}
					}

					if (x <= 0.0D) {
						x = 0.0D;
						break;
					}

					continue;
				}

				if (done) {
					break;
				}

				done = true;
				// lgm is the log of 1/B(a,b), the constant in the beta density used for Newton
				// steps.
				double lgm = gammaln(a + b) - gammaln(a) - gammaln(b);

				for (int k = 0; k < 8; ++k) {
					if (k != 0) {
						y = incbet(a, b, x);
					}

					// Values outside [yl, yh] snap back to the matching bracket end; otherwise the
					// bracket is tightened around the root.
					if (y < yl) {
						x = x0;
						y = yl;
					} else if (y > yh) {
						x = x1;
						y = yh;
					} else if (y < y0) {
						x0 = x;
						yl = y;
					} else {
						x1 = x;
						yh = y;
					}

					if (x == 1.0D || x == 0.0D) {
						break;
					}

					// d is the log of the beta density at x. Underflow ends the search with the
					// current x, and overflow leaves the Newton loop.
					double d = (a - 1.0D) * Math.log(x) + (b - 1.0D) * Math.log(1.0D - x) + lgm;
					if (d < MINLOG) {
						break search;
					}

					if (d > MAXLOG) {
						break;
					}

					d = (y - y0) / Math.exp(d);
					double x_est = x - d;
					// A Newton step that leaves the bracket is replaced by a step partway toward
					// that bound, scaled by where x sits in the interval.
					if (x_est <= x0) {
						y = (x - x0) / (x1 - x0);
						x_est = x0 + 0.5D * y * (x - x0);
						if (x_est <= 0.0D) {
							break;
						}
					}

					if (x_est >= x1) {
						y = (x1 - x) / (x1 - x0);
						x_est = x1 - 0.5D * y * (x1 - x);
						if (x_est >= 1.0D) {
							break;
						}
					}

					x = x_est;
					// A relative correction below this tolerance is treated as converged.
					if (Math.abs(d / x) < 1.4210854715202004E-14D) {
						break search;
					}
				}

				// When Newton does not settle, another bisection pass runs with a much smaller
				// eps.
				eps = 2.842170943040401E-14D;
				dithered = false;
			}
		}

		if (rflg) {
			// Reflection back from the complementary problem; a result at or below MACHEP is
			// clamped to 1 - MACHEP.
			if (x <= MACHEP) {
				x = 1.0D - MACHEP;
			} else {
				x = 1.0D - x;
			}
		}

		return x;
	}

/**
 * Student's t distribution.
 *<br /><br />
 * Returns the integral from minus infinity to t of the Student's t
 * density with df degrees of freedom.
 */
	public static double stdtr(long df, double t) {
		if (t == 0.0D) {
			return 0.5D;
		} else if (t < -2.0D) {
			double rk = (double) df;
			return 0.5D * incbet(0.5D * rk, 0.5D, rk / (rk + t * t));
		} else {
			double x;
			if (t < 0.0D) {
				x = -t;
			} else {
				x = t;
			}

			double rk = (double) df;
			double z = 1.0D + x * x / rk;
			double p;
			// Odd df starts from the arctangent term and adds a finite series. Even df uses a
			// series alone. In both, f accumulates terms with ratio (j-1)/(z·j).
			if ((df & 1L) != 0L) {
				double xsqk = x / Math.sqrt(rk);
				p = Math.atan(xsqk);
				if (df > 1L) {
					double f = 1.0D;
					double tz = 1.0D;
					long j = 3L;
					double s = 1.0D;
					while (j <= df - 2L && tz / f > MACHEP) {
						if (s > 1.0D) {
							tz *= Math.pow((j - 1L) / (z * j), s);
						} else {
							tz *= (j - 1L) / (z * j);
						}

						f += s * tz;
						j = (long) (j + s * 2.0D);
						// Once j passes 10000·s, s grows tenfold. Each step then advances j by 2s
						// and applies the ratio to the power s, weighting the added term by s in
						// place of summing those terms one by one.
						if (j > 10000.0D * s) {
							s *= 10.0D;
						}
					}

					p += f * xsqk / z;
				}

				// Scaling by 2/π turns the arctangent sum into p, where the result is 0.5 + 0.5·p.
				p = p * TWOOPI;
			} else {
				double f = 1.0D;
				double tz = 1.0D;
				long j = 2L;
				double s = 1.0D;
				while (j <= df - 2L && tz / f > MACHEP) {
					if (s > 1.0D) {
						tz *= Math.pow((j - 1L) / (z * j), s);
					} else {
						tz *= (j - 1L) / (z * j);
					}

					f += s * tz;
					j = (long) (j + s * 2.0D);
					if (j > 10000.0D * s) {
						s *= 10.0D;
					}
				}

				p = f * x / Math.sqrt(z * rk);
			}

			// The series gives the two-sided mass for |t|; a negative t takes its sign before the
			// final shift to a cumulative value.
			if (t < 0.0D) {
				p = -p;
			}

			return 0.5D + 0.5D * p;
		}
	}

/**
 * Functional inverse of Student's t distribution.
 *
 * Given probability p, finds the argument t such that stdtr(k,t)
 * is equal to p.
 */
	public static double stdtri(long k, double p) {
		boolean small;
		double t;
		double x;
		double rk = (double) k;
		// For mid-range p, the symmetric central probability |1 - 2p| is inverted through
		// incbi(0.5, df/2) and turned into t.
		if (p > 0.25D && p < 0.75D) {
			if (p == 0.5D) {
				return 0.0D;
			} else {
				double u = 1.0D - 2.0D * p;
				u = incbi(0.5D, 0.5D * rk, Math.abs(u));
				t = Math.sqrt(rk * u / (1.0D - u));
				if (p < 0.5D) {
					t = -t;
				}

				return t;
			}
		} else {
			small = true;
			// Otherwise p is folded into the lower tail, with small recording which tail it was,
			// and incbi(df/2, 0.5, 2p) gives df/(df + t²).
			if (p >= 0.5D) {
				p = 1.0D - p;
				small = false;
			}

			double z = 2.0D * p;
			z = incbi(0.5D * rk, 0.5D, z);
			// If z is so small that df/z would overflow, an infinity of the right sign is
			// returned.
			if (MAXNUM * z < rk) {
				if (small) {
					return Double.NEGATIVE_INFINITY;
				} else {
					return Double.POSITIVE_INFINITY;
				}
			} else {
				// t = sqrt(df/z - df), negated for the lower tail.
				x = Math.sqrt(rk / z - rk);
				if (small) {
					x = -x;
				}

				return x;
			}
		}
	}
}
