/*
 * Evaluates a family of spreadsheet bond, depreciation and date functions from one Func subclass,
 * with m_nID choosing which formula evaluate runs. Each call reads its arguments as a chain of
 * Value objects starting at ev.getCurVal(), validates them, and usually writes either a number or
 * error code 6 back into that same first Value. Dates and intermediate results pass through
 * scratch fields of the Evaluator: in most bond cases m_date2 holds settlement, m_date4 maturity,
 * m_date1 issue, m_date3 the first or last coupon, m_int1 the coupon frequency and m_int2 the
 * day-count basis. The coupon helpers build a coupon schedule anchored on the month and day of
 * their second date, and partYear turns a date span into a year fraction under a basis.
 * setupIterator must run before price or iteratePrice, because it leaves the period counts and
 * period fractions that they read in m_int3, m_int4, m_nDouble2 and m_nDouble3.
 */
package com.f1j.calc;

import com.f1j.util.DateTime;

public class BondFuncs extends Func {

    /**
     * Formula selector that evaluate switches on; it holds one of the e* constants below and is
     * set only by the five-argument constructor.
     */
    byte m_nID;

    /**
     * Function identifiers 0 to 34 stored in m_nID; the no-argument constructor registers each of
     * them exactly once.
     */
    static final byte eAccrint = 0;

    static final byte eAccrintm = 1;

    static final byte eAmordegrc = 2;

    static final byte eAmorlinc = 3;

    static final byte eCoupdaysbs = 4;

    static final byte eCoupdays = 5;

    static final byte eCoupdaysnc = 6;

    static final byte eCoupncd = 7;

    static final byte eCoupnum = 8;

    static final byte eCouppcd = 9;

    static final byte eCumipmt = 10;

    static final byte eCumprinc = 11;

    static final byte eDisc = 12;

    static final byte eDuration = 13;

    static final byte eEffect = 14;

    static final byte eIntrate = 15;

    static final byte eMduration = 16;

    static final byte eNominal = 17;

    static final byte eOddfprice = 18;

    static final byte eOddfyield = 19;

    static final byte eOddlprice = 20;

    static final byte eOddlyield = 21;

    static final byte ePrice = 22;

    static final byte ePricedisc = 23;

    static final byte ePricemat = 24;

    static final byte eReceived = 25;

    static final byte eTbilleq = 26;

    static final byte eTbillprice = 27;

    static final byte eTbillyield = 28;

    static final byte eYield = 29;

    static final byte eYielddisc = 30;

    static final byte eYieldmat = 31;

    static final byte eEdate = 32;

    static final byte eEomonth = 33;

    static final byte eYearFrac = 34;

    /**
     * Registers all bond and date functions of this class.
     */
    BondFuncs() {
        // Each block builds one function object from its id, display name, resource index and the
        // minimum and maximum argument counts, then applies the same three settings: all arguments
        // as references, all as aggregate, and write flags 4128. evaluate reads an optional
        // trailing argument exactly when nArgs equals the larger bound, e.g. the basis of Accrint
        // when seven arguments are given.
        Func f = new BondFuncs(eAccrint, "Accrint", Resources.rscFnACCRINT, 6, 7);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eAccrintm, "Accrintm", Resources.rscFnACCRINTM, 3, 5);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eAmordegrc, "Amordegrc", Resources.rscFnAMORDEGRC, 6, 7);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eAmorlinc, "Amorlinc", Resources.rscFnAMORLINC, 6, 7);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eCoupdaysbs, "Coupdaybs", Resources.rscFnCOUPDAYBS, 3, 4);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eCoupdays, "Coupdays", Resources.rscFnCOUPDAYS, 3, 4);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eCoupdaysnc, "Coupdaysnc", Resources.rscFnCOUPDAYSNC, 3, 4);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eCoupncd, "Coupncd", Resources.rscFnCOUPNCD, 3, 4);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eCoupnum, "Coupnum", Resources.rscFnCOUPNUM, 3, 4);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eCouppcd, "Couppcd", Resources.rscFnCOUPPCD, 3, 4);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        // Cumipmt and Cumprinc have equal bounds, so all six arguments, including the
        // payment-timing type, are required.
        f = new BondFuncs(eCumipmt, "Cumipmt", Resources.rscFnCUMIPMT, 6, 6);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eCumprinc, "Cumprinc", Resources.rscFnCUMPRINC, 6, 6);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eDisc, "Disc", Resources.rscFnDISC, 4, 5);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eDuration, "Duration", Resources.rscFnDURATION, 5, 6);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        // Effect and Nominal take exactly two arguments, matching the checkNumbers(2) calls in
        // their cases.
        f = new BondFuncs(eEffect, "Effect", Resources.rscFnEFFECT, 2, 2);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eIntrate, "Intrate", Resources.rscFnINTRATE, 4, 5);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eMduration, "Mduration", Resources.rscFnMDURATION, 5, 6);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eNominal, "Nominal", Resources.rscFnNOMINAL, 2, 2);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eOddfprice, "Oddfprice", Resources.rscFnODDFPRICE, 8, 9);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eOddfyield, "Oddfyield", Resources.rscFnODDFYIELD, 8, 9);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eOddlprice, "Oddlprice", Resources.rscFnODDLPRICE, 7, 8);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eOddlyield, "Oddlyield", Resources.rscFnODDLYIELD, 7, 8);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(ePrice, "Price", Resources.rscFnPRICE, 6, 7);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(ePricedisc, "Pricedisc", Resources.rscFnPRICEDISC, 4, 5);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(ePricemat, "Pricemat", Resources.rscFnPRICEMAT, 5, 6);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eReceived, "Received", Resources.rscFnRECEIVED, 4, 5);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eTbilleq, "Tbilleq", Resources.rscFnTBILLEQ, 3, 3);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eTbillprice, "Tbillprice", Resources.rscFnTBILLPRICE, 3, 3);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eTbillyield, "Tbillyield", Resources.rscFnTBILLYIELD, 3, 3);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eYield, "Yield", Resources.rscFnYIELD, 6, 7);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eYielddisc, "Yielddisc", Resources.rscFnYIELDDISC, 4, 5);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eYieldmat, "Yieldmat", Resources.rscFnYIELDMAT, 5, 6);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        // Edate and Eomonth both take exactly two arguments, because the shared eDate helper
        // always reads a date and a month count.
        f = new BondFuncs(eEdate, "Edate", Resources.rscFnEDATE, 2, 2);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        f = new BondFuncs(eEomonth, "Eomonth", Resources.rscFnEOMONTH, 2, 2);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
        // YearFrac takes two dates and an optional basis that defaults to 0.
        f = new BondFuncs(eYearFrac, "YearFrac", Resources.rscFnYEARFRAC, 2, 3);
        f.setAllRefArgs();
        f.setAllAggregate();
        f.m_eWriteFlags = 4128;
    }

    public BondFuncs(byte nID, String sName, int nLibFuncInd, int nColsMin, int nColsMax) {
        // true, 255 and (short) -1 are passed unchanged for every function; only the identifier is
        // kept in this class.
        super(sName, nLibFuncInd, true, 255, nColsMin, nColsMax, (short) -1);
        m_nID = nID;
    }

    @Override
	public void evaluate(Evaluator ev, int nArgs) {
        // nOffset serves two roles: several cases store their basis argument in it, and Cumprinc
        // sets it to 1 before falling through into Cumipmt to pick the principal sum instead of
        // the interest sum.
        int nOffset = 0;

        switch (m_nID) {
            case eYearFrac:
                // When checkNumbers fails, this case writes nothing itself and leaves the outcome
                // to that call.
                if (ev.checkNumbers(nArgs)) {
                    // The first argument's Value is also the result slot, so every argument must
                    // be read before setValue or setError overwrites it.
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    // Date arguments are serial numbers, truncated to int before numberToDate
                    // converts them.
                    int nDate1 = (int) nVal.getNumber();
                    int nDate2 = (int) (nArg = nArg.getNext()).getNumber();
                    int nType = 0;
                    if (nArgs == 3) {
                        nType = (int) (nArg = nArg.getNext()).getNumber();
                    }
                // A false result from numberToDate rejects the serial, and a basis outside 0..4 is
                // rejected as well, both with error 6.
                if (!ev.m_date1.numberToDate(nDate1, 0) || !ev.m_date2.numberToDate(nDate2, 0) || nType < 0
                        || nType > 4) {
                        nVal.setError((short) 6);
                    }
                    else {
                        if (nDate1 >= nDate2) {
                            nDate2 = nDate1;
                            nDate1 = nDate2;
                            // Exchanges the two DateTime references held by the evaluator so
                            // m_date1 holds the earlier date; the exchanged references stay on the
                            // evaluator after this call.
                            DateTime tmp = ev.m_date1;
                            ev.m_date1 = ev.m_date2;
                            ev.m_date2 = tmp;
                        }
                        // For example, 180 days under basis 3 gives 180/365 ≈ 0.493.
                        double dYear = partYear(nType, ev.m_date1, ev.m_date2, ev.m_date);
                        nVal.setValue(dYear);
                    }
                }
                break;
            case eEomonth:
                if (eDate(ev, ev.m_date)) {
                    // After eDate has shifted the month, the day is replaced by that month's
                    // length, so the 15th of January plus one month becomes the last day of
                    // February; dateToNumber must refresh m_nNumber before it is read.
                    ev.m_date.m_nDay = DateTime.getDaysInMonth(ev.m_date.m_nMonth, ev.m_date.m_nYear);
                    ev.m_date.dateToNumber();
                    ev.getCurVal().setValue(ev.m_date.m_nNumber);
                }
                break;
            case eEdate:
                if (eDate(ev, ev.m_date)) {
                    // eDate has already clamped the day and recomputed the serial, so m_nNumber
                    // can be returned directly.
                    ev.getCurVal().setValue(ev.m_date.m_nNumber);
                }
                break;
            case eYieldmat:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    int nIssue = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dPrice = (nArg = nArg.getNext()).getNumber();
                    int nBasis = 0;
                    if (nArgs == 6) {
                        nBasis = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    // Besides range checks, this requires issue < settlement < maturity; the
                    // numberToDate calls also fill m_date2, m_date4 and m_date1, which the
                    // partYear calls below read.
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || !ev.m_date1.numberToDate(nIssue, 0) || dRate < 0.0 || dPrice <= 0.0 || nBasis < 0
                            || nBasis > 4 || nIssue >= nSettle || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // dYear1 spans issue to maturity and dYear2 spans issue to settlement,
                        // both under the chosen basis.
                        double dYear1 = partYear(nBasis, ev.m_date1, ev.m_date4, ev.m_date);
                        double dYear2 = partYear(nBasis, ev.m_date1, ev.m_date2, ev.m_date);
                        // Example: rate 0.05, price 99, dYear1 1.0 and dYear2 0.5 give 105 / (99 +
                        // 2.5) - 1 ≈ 0.03448, which the next division by 0.5 turns into ≈ 0.0690.
                        double dValue = 100.0e0 + dYear1 * dRate * 100.0e0;
                        dValue = dValue / (dPrice + dYear2 * dRate * 100.0e0) - 1.0e0;
                        // dYear1 - dYear2 is the settlement-to-maturity span measured from issue,
                        // so this divisor annualises the return.
                        dValue /= dYear1 - dYear2;
                        nVal.setValue(dValue);
                    }
                }
                break;
            case eYielddisc:
            case eIntrate:
                // Yielddisc and Intrate share one formula: relative gain divided by the year
                // fraction from settlement to maturity.
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    double dInvestment = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    int nBasis = 0;
                    if (nArgs == 5) {
                        nBasis = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    // Settlement must be strictly before maturity, so the year fraction used as a
                    // divisor below is not zero for the actual-day bases.
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || dInvestment <= 0.0 || dRedemption <= 0.0 || nBasis < 0 || nBasis > 4
                            || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // Example: investment 95, redemption 100 and half a year give 5/95 ≈
                        // 0.0526, times 1/0.5, ≈ 0.1053.
                        double dValue = (dRedemption - dInvestment) / dInvestment;
                        double dReciprocol = 1.0e0;
                        double dYear = partYear(nBasis, ev.m_date2, ev.m_date4, ev.m_date);
                        dReciprocol = dReciprocol / dYear;
                        dValue = dValue * dReciprocol;
                        nVal.setValue(dValue);
                    }
                }
                break;
            case eYield:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dPrice = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    // Frequency goes into m_int1 and basis into m_int2 because setupIterator,
                    // price and the coupon helpers read them from the evaluator rather than from
                    // parameters.
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 7) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    // Frequency must be 1, 2 or 4, so that 12 / frequency gives 12, 6 or 3 months
                    // per coupon period in the helpers.
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0) || dRate < 0.0
                            || dPrice <= 0.0 || dRedemption <= 0.0 || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4
                            || ev.m_int2 < 0 || ev.m_int2 > 4 || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // setupIterator(ev, 0) fills m_int3, m_nDouble2 and m_nDouble3 for a
                        // regular bond; it returns false when a coupon date cannot be formed.
                        if (!setupIterator(ev, 0)) {
                            nVal.setError((short) 6);
                        }
                        else {
                            // iteratePrice searches for the yield at which price() reproduces
                            // dPrice.
                            nVal.setValue(iteratePrice(ev, dRate, dPrice, dRedemption, 0));
                        }
                    }
                }
                break;
            case eTbillyield:
                // tBillCheck stores the third argument, here a price per 100, in m_nDouble1 and
                // leaves settlement in m_date2 and maturity in m_date4.
                if (tBillCheck(ev, ev.m_date2, ev.m_date4, ev.m_date)) {
                    // Example: price 98 over 180 days gives (100 - 98)/98 × 360/180 ≈ 0.0408.
                    double dYield = 100.0e0 - ev.m_nDouble1;
                    dYield = dYield / ev.m_nDouble1
                            * (360.0e0 / (ev.m_date4.m_nNumber - ev.m_date2.m_nNumber));
                    ev.getCurVal().setValue(dYield);
                }
                break;
            case eTbillprice:
                if (tBillCheck(ev, ev.m_date2, ev.m_date4, ev.m_date)) {
                    double dValue = 100.0e0;
                    // Here m_nDouble1 is the discount rate; 0.05 over 180 days gives 100 × (1 -
                    // 0.05 × 180/360) = 97.5.
                    dValue = dValue * (1.0e0 - ev.m_nDouble1 * (ev.m_date4.m_nNumber - ev.m_date2.m_nNumber) / 360.0e0);
                    ev.getCurVal().setValue(dValue);
                }
                break;
            case eTbilleq:
                if (tBillCheck(ev, ev.m_date2, ev.m_date4, ev.m_date)) {
                    // Example: rate 0.05 over 180 days gives 365 × 0.05 / (360 - 0.05 × 180) =
                    // 18.25/351 ≈ 0.0520.
                    double dVal = 365.0e0 * ev.m_nDouble1;
                    dVal /= 360.0e0 - ev.m_nDouble1 * (ev.m_date4.m_nNumber - ev.m_date2.m_nNumber);
                    ev.getCurVal().setValue(dVal);
                }
                break;
            case eReceived:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    double dInvestment = (nArg = nArg.getNext()).getNumber();
                    double dDiscount = (nArg = nArg.getNext()).getNumber();
                    int nBasis = 0;
                    if (nArgs == 5) {
                        nBasis = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    // Investment and discount must both be positive and settlement must precede
                    // maturity.
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || dInvestment <= 0.0 || dDiscount <= 0.0 || nBasis < 0 || nBasis > 4
                            || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // Example: investment 95, discount 0.05 and half a year give 95 / (1 -
                        // 0.025) ≈ 97.44.
                        double dValue = dDiscount * partYear(nBasis, ev.m_date2, ev.m_date4, ev.m_date);
                        dValue = 1.0e0 - dValue;
                        dValue = dInvestment / dValue;
                        nVal.setValue(dValue);
                    }
                }
                break;
            case ePricemat:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    int nIssue = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dYield = (nArg = nArg.getNext()).getNumber();
                    // nOffset holds the day-count basis in this case.
                    nOffset = 0;
                    if (nArgs == 6) {
                        nOffset = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    // Issue is converted into m_date1 but is not compared against settlement, so
                    // only settlement < maturity is enforced among the dates.
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || !ev.m_date1.numberToDate(nIssue, 0) || dRate < 0.0 || dYield < 0.0 || nOffset < 0
                            || nOffset > 4 || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // dYear1 first spans settlement to maturity, dYear2 spans issue to
                        // maturity; dYear1 is later reused for issue to settlement.
                        double dYear1 = partYear(nOffset, ev.m_date2, ev.m_date4, ev.m_date);
                        double dYear2 = partYear(nOffset, ev.m_date1, ev.m_date4, ev.m_date);
                        double dValue = 100.0e0;
                        // Example: rate 0.06, yield 0.05, dYear2 1.0 and dYear1 0.5 give (100 +
                        // 6)/1.025 ≈ 103.41, then minus 0.5 × 100 × 0.06 = 3 gives ≈ 100.41.
                        dValue = dValue + dYear2 * 100.0e0 * dRate;
                        dValue = dValue / (1.0e0 + dYear1 * dYield);
                        dYear1 = partYear(nOffset, ev.m_date1, ev.m_date2, ev.m_date);
                        dValue = dValue - dYear1 * 100.0e0 * dRate;
                        nVal.setValue(dValue);
                    }
                }
                break;
            case ePricedisc:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    // The third argument, held in dPrice, is multiplied with redemption and the
                    // year fraction below.
                    double dPrice = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    nOffset = 0;
                    if (nArgs == 5) {
                        nOffset = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || dPrice <= 0.0 || dRedemption <= 0.0 || nOffset < 0 || nOffset > 4
                            || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // Example: third argument 0.05, redemption 100 and half a year give 100 -
                        // 0.05 × 100 × 0.5 = 97.5.
                        double dTmp = dPrice * dRedemption * partYear(nOffset, ev.m_date2, ev.m_date4, ev.m_date);
                        dTmp = dRedemption - dTmp;
                        nVal.setValue(dTmp);
                    }
                }
                break;
            case ePrice:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dYield = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    // Price follows the same argument layout and checks as Yield, but evaluates
                    // the price directly instead of searching.
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 7) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0) || dRate < 0.0
                            || dYield < 0.0 || dRedemption <= 0.0 || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4
                            || ev.m_int2 < 0 || ev.m_int2 > 4 || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        if (!setupIterator(ev, 0)) {
                            nVal.setError((short) 6);
                        }
                        else {
                            // price with nFunc 0 uses the regular-coupon values that setupIterator
                            // has just stored.
                            nVal.setValue(price(ev, dRate, dYield, dRedemption, 0));
                        }
                    }
                }
                break;
            case eOddlyield:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    // nLast is the last coupon date; it goes into m_date3, which oddLPriceYield
                    // starts from.
                    int nLast = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dYield = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 8) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    // Requires last coupon <= settlement < maturity; the fifth argument, held in
                    // dYield, must be strictly positive here, while Oddlprice also accepts zero.
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || !ev.m_date3.numberToDate(nLast, 0) || dRate < 0.0 || dYield <= 0.0 || dRedemption <= 0.0
                            || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4 || ev.m_int2 < 0 || ev.m_int2 > 4
                            || nLast > nSettle || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // nFunc 1 makes oddLPriceYield treat the dYield slot as a price and return
                        // a yield.
                        nVal.setValue(oddLPriceYield(ev, 1, dRedemption, dRate, dYield));
                    }
                }
                break;
            case eOddlprice:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    int nLast = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dYield = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 8) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || !ev.m_date3.numberToDate(nLast, 0) || dRate < 0.0 || dYield < 0.0 || dRedemption <= 0.0
                            || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4 || ev.m_int2 < 0 || ev.m_int2 > 4
                            || nLast > nSettle || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // nFunc 0 makes oddLPriceYield return a price for the given yield.
                        nVal.setValue(oddLPriceYield(ev, 0, dRedemption, dRate, dYield));
                    }
                }
                break;
            case eOddfyield:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    int nIssue = (int) (nArg = nArg.getNext()).getNumber();
                    int nFirst = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dPrice = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 9) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    // The odd-first-period functions require issue <= settlement < first coupon <
                    // maturity, with the first coupon date in m_date3.
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || !ev.m_date1.numberToDate(nIssue, 0) || !ev.m_date3.numberToDate(nFirst, 0) || dRate < 0.0
                            || dPrice <= 0.0 || dRedemption <= 0.0 || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4
                            || ev.m_int2 < 0 || ev.m_int2 > 4 || nIssue > nSettle || nSettle >= nFirst
                            || nFirst >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // setupIterator(ev, 1) counts periods from the first coupon and the offset
                        // of settlement's next coupon, which price's odd-first branch uses.
                        if (!setupIterator(ev, 1)) {
                            nVal.setError((short) 6);
                        }
                        else {
                            double dValue = iteratePrice(ev, dRate, dPrice, dRedemption, 1);
                            nVal.setValue(dValue);
                        }
                    }
                }
                break;
            case eOddfprice:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    int nIssue = (int) (nArg = nArg.getNext()).getNumber();
                    int nFirst = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dYield = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 9) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || !ev.m_date1.numberToDate(nIssue, 0) || !ev.m_date3.numberToDate(nFirst, 0) || dRate < 0.0
                            || dYield < 0.0 || dRedemption <= 0.0 || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4
                            || ev.m_int2 < 0 || ev.m_int2 > 4 || nIssue > nSettle || nSettle >= nFirst
                            || nFirst >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        if (!setupIterator(ev, 1)) {
                            nVal.setError((short) 6);
                        }
                        else {
                            nVal.setValue(price(ev, dRate, dYield, dRedemption, 1));
                        }
                    }
                }
                break;
            case eNominal:
                if (ev.checkNumbers(2)) {
                    Value nVal = ev.getCurVal();
                    double dRate = nVal.getNumber();
                    // The second argument is the number of compounding periods per year.
                    double dInterval = nVal.getNext().getNumber();
                    // truncate the number of periods to a whole number
                    if (dInterval < 9.223372036854776E18 && dInterval > 0.0e0) {
                        long nTmp = (long) dInterval;
                        dInterval = nTmp;
                    }
                    if (dRate <= 0.0e0 || dInterval < 1.0e0) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // Example: rate 0.1025 with 2 periods gives (1.1025)^(1/2) - 1 = 0.05,
                        // times 2 = 0.10.
                        double dValue = dRate;
                        dValue = ++dValue;
                        dValue = Math.pow(dValue, 1.0e0 / dInterval) - 1.0e0;
                        dValue = dValue * dInterval;
                        nVal.setValue(dValue);
                    }
                }
                break;
            case eMduration:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    double dCoupon = (nArg = nArg.getNext()).getNumber();
                    double dYield = (nArg = nArg.getNext()).getNumber();
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 6) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || dCoupon < 0.0 || dYield < 0.0 || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4
                            || ev.m_int2 < 0 || ev.m_int2 > 4 || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // Example: a duration of ≈ 0.727 years at yield 0.1 and frequency 2
                        // becomes 0.727/1.05 ≈ 0.693.
                        double dValue = duration(ev, dCoupon, dYield);
                        dValue = dValue / (1.0e0 + dYield / ev.m_int1);
                        nVal.setValue(dValue);
                    }
                }
                break;
            case eEffect:
                if (ev.checkNumbers(2)) {
                    Value nVal = ev.getCurVal();
                    double dRate = nVal.getNumber();
                    // The period count is truncated to int, so 2.9 is used as 2.
                    int npery = (int) nVal.getNext().getNumber();
                    if (dRate <= 0.0 || npery < 1) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // Example: rate 0.1 with 2 periods gives 1.05^2 - 1 = 0.1025, the inverse
                        // of the Nominal example.
                        double dValue = dRate;
                        dValue = dValue / npery;
                        dValue = 1.0e0 + dValue;
                        dValue = Math.pow(dValue, npery) - 1.0e0;
                        nVal.setValue(dValue);
                    }
                }
                break;
            case eDuration:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    double dCoupon = (nArg = nArg.getNext()).getNumber();
                    double dYield = (nArg = nArg.getNext()).getNumber();
                    ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    if (nArgs == 6) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || dCoupon < 0.0 || dYield < 0.0 || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4
                            || ev.m_int2 < 0 || ev.m_int2 > 4 || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        double dValue = duration(ev, dCoupon, dYield);
                        nVal.setValue(dValue);
                    }
                }
                break;
            case eDisc:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nSettle = (int) nVal.getNumber();
                    int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
                    double dPrice = (nArg = nArg.getNext()).getNumber();
                    double dRedemption = (nArg = nArg.getNext()).getNumber();
                    nOffset = 0;
                    if (nArgs == 5) {
                        nOffset = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                            || dPrice <= 0.0 || dRedemption <= 0.0 || nOffset < 0 || nOffset > 4
                            || nSettle >= nOptMaturity) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // Example: price 97.5, redemption 100 and half a year give 2.5 / (100 ×
                        // 0.5) = 0.05.
                        double dTmp = dRedemption - dPrice;
                        double dYear = partYear(nOffset, ev.m_date2, ev.m_date4, ev.m_date);
                        double dDiscount = dRedemption * dYear;
                        dDiscount = dTmp / dDiscount;
                        nVal.setValue(dDiscount);
                    }
                }
                break;
            case eCumprinc:
                // There is no break, so Cumprinc runs Cumipmt's code with nOffset 1, which selects
                // the principal sum.
                nOffset = 1;
            case eCumipmt:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    double dRate = nVal.getNumber();
                    int npery = (int) (nArg = nArg.getNext()).getNumber();
                    double dPV = (nArg = nArg.getNext()).getNumber();
                    int nFirst = (int) (nArg = nArg.getNext()).getNumber();
                    int nLast = (int) (nArg = nArg.getNext()).getNumber();
                    int nType = (int) (nArg = nArg.getNext()).getNumber();
                    ev.m_int2 = 0;
                    // Requires positive rate, present value and period count, type 0 or 1, and 1
                    // <= first period <= last period <= total periods.
                    if (dRate <= 0.0 || dPV <= 0.0 || npery <= 0 || nType != 0 && nType != 1 || ev.m_int2 < 0
                            || ev.m_int2 > 4 || nFirst < 1 || nLast < nFirst || nLast > npery) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // pmt writes the level payment into nVal, whose rate argument is already
                        // copied into dRate, or marks nVal as an error, which the next test
                        // detects.
                        TokenFuncVarBasic.pmt(nVal, dRate, npery, dPV, null, nType == 1);
                        if (!nVal.isError()) {
                            boolean bBeginning = nType == 1;
                            double dValue = 0.0;
                            // dPrinc holds the full periodic payment; the loop splits it into
                            // interest and principal.
                            double dPrinc = nVal.m_nNumber;
                            for (int i = 1; i <= nLast; i++) {
                                // Interest is -dPV × dRate, except zero in period 1 when payments
                                // fall at the start of a period. For instance, if pmt left -100
                                // with dPV 1000 and rate 0.01, period 1 gives interest -10,
                                // principal -90, and dPV becomes 910.
                                double dInt = i == 1 && bBeginning ? 0.0 : -dPV * dRate;
                                double dPayPrinc = dPrinc - dInt;
                                dPV += dPayPrinc;
                                // Periods before nFirst are still simulated so that dPV is correct
                                // when summing starts.
                                if (i >= nFirst) {
                                    if (nOffset != 0) {
                                        dValue += dPayPrinc;
                                    }
                                    else {
                                        dValue += dInt;
                                    }
                                }
                            }
                            nVal.setValue(dValue);
                        }
                    }
                }
                break;
            case eCoupnum:
                // checkCouponArgs leaves settlement in m_date2, maturity in m_date4, frequency in
                // m_int1 and basis in m_int2; the helper writes its coupon dates into m_date.
                if (checkCouponArgs(ev, nArgs)) {
                    double dCup = coupnum(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                    ev.getCurVal().setValue(dCup);
                }
                break;
            case eCoupncd:
                if (checkCouponArgs(ev, nArgs)) {
                    // A false return from coupncd or couppcd means a coupon date could not be
                    // formed, reported as error 6.
                    if (coupncd(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date)) {
                        ev.getCurVal().setValue(ev.m_date.m_nNumber);
                    }
                    else {
                        ev.getCurVal().setError((short) 6);
                    }
                }
                break;
            case eCouppcd:
                if (checkCouponArgs(ev, nArgs)) {
                    if (couppcd(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date)) {
                        ev.getCurVal().setValue(ev.m_date.m_nNumber);
                    }
                    else {
                        ev.getCurVal().setError((short) 6);
                    }
                }
                break;
            case eCoupdaysnc:
                if (checkCouponArgs(ev, nArgs)) {
                    double dCup = coupDaysnc(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                    ev.getCurVal().setValue(dCup);
                }
                break;
            case eCoupdays:
                if (checkCouponArgs(ev, nArgs)) {
                    double dCup = coupDays(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                    ev.getCurVal().setValue(dCup);
                }
                break;
            case eCoupdaysbs:
                if (checkCouponArgs(ev, nArgs)) {
                    double dCup = coupDaybs(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                    ev.getCurVal().setValue(dCup);
                }
                break;
            case eAmorlinc:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    double dCost = nVal.getNumber();
                    int nPurchase = (int) (nArg = nArg.getNext()).getNumber();
                    int nFirstPeriod = (int) (nArg = nArg.getNext()).getNumber();
                    double dSalvage = (nArg = nArg.getNext()).getNumber();
                    int nPeriod = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    if (nArgs == 7) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    else {
                        ev.m_int2 = 0;
                    }
                    // Basis 2 is rejected for the depreciation functions, and the purchase date
                    // must precede the end of the first period.
                    if (!ev.m_date2.numberToDate(nPurchase, 0) || !ev.m_date4.numberToDate(nFirstPeriod, 0)
                            || nPeriod < 0 || dRate < 0.0e0 || dSalvage < 0.0e0 || dCost <= 0.0e0 || ev.m_int2 < 0
                            || ev.m_int2 == 2 || ev.m_int2 > 4 || nPurchase >= nFirstPeriod) {
                        nVal.setError((short) 6);
                    }
                    else {
                        double dRemaining = dCost;
                        // Fraction of a year from purchase to the end of the first period; for
                        // basis 1 it is recomputed below.
                        double dPartYear = partYear(ev.m_int2, ev.m_date2, ev.m_date4, ev.m_date);
                        if (ev.m_int2 == 1) {
                            // For basis 1 the day count is divided by the length of the purchase
                            // year, e.g. 181 days in a non-leap year give 181/365 ≈ 0.496.
                            dPartYear = nFirstPeriod - nPurchase;
                            if (DateTime.isLeapYear(ev.m_date2.m_nYear)) {
                                dPartYear = dPartYear / 366.0e0;
                            }
                            else {
                                dPartYear = dPartYear / 365.0e0;
                            }
                        }
                        int i = 0;
                        double dDepr;
                        // Straight-line loop: period 0 takes cost × rate × dPartYear and later
                        // periods take cost × rate. Example: cost 1000, rate 0.2, dPartYear 0.5,
                        // salvage 100, period 1 gives 100 for period 0 and 200 for period 1, which
                        // is returned.
                        while (true) {
                            dDepr = dCost * dRate * (i == 0 ? dPartYear : 1.0e0);
                            dRemaining -= dDepr;
                            // never depreciate below the salvage value
                            if (dRemaining < dSalvage) {
                                // A period that would drop the remaining value below salvage is
                                // cut by the shortfall.
                                dDepr -= dSalvage - dRemaining;
                            }
                            // Once a period's amount reaches zero or below, the result for this
                            // and any later requested period is 0.
                            if (dDepr <= 0.0e0) {
                                dDepr = 0.0e0;
                                break;
                            }
                            // The loop returns the depreciation of period nPeriod, counting the
                            // partial first period as period 0.
                            if (i == nPeriod) {
                                break;
                            }
                            ++i;
                        }
                        nVal.setValue(dDepr);
                    }
                }
                break;
            case eAmordegrc:
                if (ev.checkNumbers(nArgs)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    double dCost = nVal.getNumber();
                    int nPurchase = (int) (nArg = nArg.getNext()).getNumber();
                    int nFirstPeriod = (int) (nArg = nArg.getNext()).getNumber();
                    double dSalvage = (nArg = nArg.getNext()).getNumber();
                    int nPeriod = (int) (nArg = nArg.getNext()).getNumber();
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    // Asset life in years is the reciprocal of the rate, e.g. rate 0.25 gives 4
                    // and rate 0.2 gives 5.
                    double dLife = 1.0e0 / dRate;
                    if (nArgs == 7) {
                        ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
                    }
                    else {
                        ev.m_int2 = 0;
                    }
                    // Lives below 3, and lives strictly between 4 and 5, are rejected along with
                    // the same date and basis rules as Amorlinc.
                    if (!ev.m_date2.numberToDate(nPurchase, 0) || !ev.m_date4.numberToDate(nFirstPeriod, 0)
                            || nPeriod < 0 || dRate < 0.0e0 || dSalvage < 0.0e0 || dCost <= 0.0e0 || ev.m_int2 < 0
                            || ev.m_int2 == 2 || ev.m_int2 > 4 || dLife < 3.0e0 || dLife > 4.0e0 && dLife < 5.0e0
                            || nPurchase >= nFirstPeriod) {
                        nVal.setError((short) 6);
                    }
                    else {
                        double dDepr = 0.0e0;
                        // Degressive coefficient: 1.5 for lives up to 4, 2.0 up to 6, 2.5 beyond.
                        double dCoeff = dLife <= 4.0e0 ? 1.5e0 : dLife <= 6.0e0 ? 2.0e0 : 2.5e0;
                        double dPartYear = partYear(ev.m_int2, ev.m_date2, ev.m_date4, ev.m_date);
                        if (ev.m_int2 == 1) {
                            dPartYear = nFirstPeriod - nPurchase;
                            if (DateTime.isLeapYear(ev.m_date2.m_nYear)) {
                                dPartYear = dPartYear / 366.0e0;
                            }
                            else {
                                dPartYear = dPartYear / 365.0e0;
                            }
                        }
                        // Truncated life; the last two periods of it use the fixed rules below
                        // instead of the rate.
                        int nTotalPer = (int) dLife;
                        int i = 0;
                        // Declining-balance loop in which dCost is the remaining value. Example:
                        // cost 1000, rate 0.25, dPartYear 0.5, salvage 0: period 0 is 1000 × 0.25
                        // × 0.5 × 1.5 = 187.5, rounded to 188, leaving 812; period 1 is 812 × 0.25
                        // × 1.5 = 304.5, rounded to 305.
                        while (true) {
                            dDepr = dCost * dRate;
                            dDepr = dDepr * (i == 0 ? dPartYear : 1.0e0);
                            dDepr = dDepr * dCoeff;
                            // In the second-to-last period half of the remaining value is written
                            // off, and in the last period all of it.
                            if (i == nTotalPer - 1) {
                                dDepr = dCost * 0.5e0;
                            }
                            else if (i == nTotalPer) {
                                dDepr = dCost;
                            }
                            // Math.round rounds to the nearest whole number with .5 going up.
                            dDepr = Math.round(dDepr);
                            // Once the remaining value falls below salvage, this and later periods
                            // depreciate 0.
                            if (dCost < dSalvage) {
                                dDepr = 0.0e0;
                                break;
                            }
                            dCost -= dDepr;
                            if (i == nPeriod) {
                                break;
                            }
                            ++i;
                        }
                        nVal.setValue(dDepr);
                    }
                }
                break;
            case eAccrintm:
                // Only issue, settlement and rate are checked together; the optional par and basis
                // are checked one by one below.
                if (ev.checkNumbers(3)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nIssue = (int) nVal.getNumber();
                    int nSettle = (int) (nArg = nArg.getNext()).getNumber();
                    if (!ev.m_date1.numberToDate(nIssue, 0) || !ev.m_date2.numberToDate(nSettle, 0)
                            || nIssue >= nSettle) {
                        nVal.setError((short) 6);
                    }
                    else {
                        double dRate = (nArg = nArg.getNext()).getNumber();
                        double dPar = 1.0e3;
                        int nBasis = 0;
                        if (nArgs > 3) {
                            // An empty par argument keeps the 1000 default.
                            if (!(nArg = nArg.getNext()).isEmpty()) {
                                if (!nArg.checkNumber(ev)) {
                                    // On a non-numeric optional argument all nArgs values are
                                    // popped and the case leaves without writing a result here.
                                    ev.pop(nArgs);
                                    break;
                                }
                                dPar = nArg.getNumber();
                            }
                            if (nArgs > 4) {
                                if (!(nArg = nArg.getNext()).checkNumber(ev)) {
                                    ev.pop(nArgs);
                                    break;
                                }
                                nBasis = (int) nArg.getNumber();
                            }
                        }
                        if (dRate <= 0.0e0 || dPar <= 0.0e0 || nBasis < 0 || nBasis > 4) {
                            nVal.setError((short) 6);
                        }
                        else {
                            // Example: par 1000, rate 0.1 and half a year give 50.
                            double dPartYear = dPar * dRate;
                            dPartYear = dPartYear * partYear(nBasis, ev.m_date1, ev.m_date2, ev.m_date);
                            nVal.setValue(dPartYear);
                        }
                    }
                }
                break;
            case eAccrint:
                // checkNumbers(4) covers issue, first interest date, settlement and rate; par,
                // frequency and basis are checked individually.
                if (ev.checkNumbers(4)) {
                    Value nVal = ev.getCurVal();
                    Value nArg = nVal;
                    int nIssue = (int) nVal.getNumber();
                    int nFirst = (int) (nArg = nArg.getNext()).getNumber();
                    int nSettle = (int) (nArg = nArg.getNext()).getNumber();
                    if (!ev.m_date1.numberToDate(nIssue, 0) || !ev.m_date3.numberToDate(nFirst, 0)
                            || !ev.m_date2.numberToDate(nSettle, 0) || nIssue >= nSettle) {
                        nVal.setError((short) 6);
                        // Leaving here skips the reads of par, frequency and basis once the dates
                        // are rejected.
                        break;
                    }
                    double dRate = (nArg = nArg.getNext()).getNumber();
                    double dPar = 1.0e3;
                    // An empty par argument keeps the 1000 default; frequency below may not be
                    // empty.
                    nArg = nArg.getNext();
                    if (!nArg.isEmpty()) {
                        if (!nArg.checkNumber(ev)) {
                            ev.pop(nArgs);
                            break;
                        }
                        dPar = nArg.getNumber();
                    }
                    if (!(nArg = nArg.getNext()).checkNumber(ev)) {
                        ev.pop(nArgs);
                        break;
                    }
                    int nFrequency = (int) nArg.getNumber();
                    nOffset = 0;
                    if (nArgs == 7) {
                        nArg = nArg.getNext();
                        if (!nArg.checkNumber(ev)) {
                            ev.pop(nArgs);
                            break;
                        }
                        nOffset = (int) nArg.getNumber();
                    }
                    if (dRate <= 0.0e0 || dPar <= 0.0e0 || nOffset < 0 || nOffset > 4 || nFrequency != 1
                            && nFrequency != 2 && nFrequency != 4) {
                        nVal.setError((short) 6);
                    }
                    else {
                        // m_date4 becomes the reference date for the coupon schedule: the first
                        // interest date when it is after settlement, otherwise its month and day
                        // in the year after settlement.
                        if (ev.m_date3.m_nNumber > ev.m_date2.m_nNumber) {
                            ev.m_date4.numberToDate((int) ev.m_date3.m_nNumber, 0);
                        }
                        else {
                            ev.m_date4.m_nYear = (short) (ev.m_date2.m_nYear + 1);
                            ev.m_date4.m_nMonth = ev.m_date3.m_nMonth;
                            ev.m_date4.m_nDay = ev.m_date3.m_nDay;
                            // Feb 29 is moved to Feb 28 when the target year is not a leap year,
                            // so dateToNumber gets a valid date.
                            if (!DateTime.isLeapYear(ev.m_date4.m_nYear) && ev.m_date4.m_nMonth == 2
                                    && ev.m_date4.m_nDay == 29) {
                                ev.m_date4.m_nDay--;
                            }
                            ev.m_date4.dateToNumber();
                        }
                        double dAccInt = 0.0e0;
                        // Walks coupon periods from the issue date, adding the fraction of each
                        // period from the current date to the next coupon. coupncd writes the next
                        // coupon into m_date6, and the references are exchanged so m_date1
                        // advances; the loop stops at the first coupon date on or after
                        // settlement.
                        while (ev.m_date1.m_nNumber < ev.m_date2.m_nNumber) {
                            double dPartInd = coupDaysnc(ev.m_date1, ev.m_date4, nFrequency, nOffset, ev.m_date);
                            double dDen = coupDays(ev.m_date1, ev.m_date4, nFrequency, nOffset, ev.m_date);
                            dPartInd /= dDen;
                            dAccInt += dPartInd;
                            coupncd(ev.m_date1, ev.m_date4, nFrequency, nOffset, ev.m_date6);
                            DateTime date = ev.m_date6;
                            ev.m_date6 = ev.m_date1;
                            ev.m_date1 = date;
                        }
                        // When the walk passed settlement, the fraction from settlement to that
                        // coupon is removed; if the period fractions summed to 2 and this stub is
                        // 0.5, 1.5 periods of interest remain.
                        if (ev.m_date1.m_nNumber > ev.m_date2.m_nNumber) {
                            double dPartInd = coupDaysnc(ev.m_date2, ev.m_date4, nFrequency, nOffset, ev.m_date);
                            double dDen = coupDays(ev.m_date2, ev.m_date4, nFrequency, nOffset, ev.m_date);
                            dPartInd /= dDen;
                            dAccInt -= dPartInd;
                        }
                        // Example: 1.5 periods at rate 0.1, par 1000 and frequency 2 give 1.5 ×
                        // 0.1 × 1000 / 2 = 75.
                        dAccInt *= dRate;
                        dAccInt *= dPar;
                        dAccInt /= nFrequency;
                        nVal.setValue(dAccInt);
                    }
                }
        }
    }

    /**
     * Reads settlement, maturity, frequency and optional basis of the coupon functions.
     *
     * @return true if the arguments are valid
     */
    private boolean checkCouponArgs(Evaluator ev, int nArgs) {
        // When checkNumbers fails the method returns false without setting an error here.
        if (ev.checkNumbers(nArgs)) {
            Value nVal = ev.getCurVal();
            Value nArg = nVal;
            int nSettle = (int) nVal.getNumber();
            int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
            ev.m_int1 = (int) (nArg = nArg.getNext()).getNumber();
            ev.m_int2 = 0;
            if (nArgs == 4) {
                ev.m_int2 = (int) (nArg = nArg.getNext()).getNumber();
            }
            // Beyond frequency, basis and ordering checks, a settlement serial below 1 is
            // rejected.
            if (!ev.m_date2.numberToDate(nSettle, 0) || !ev.m_date4.numberToDate(nOptMaturity, 0)
                    || ev.m_int1 != 1 && ev.m_int1 != 2 && ev.m_int1 != 4 || ev.m_int2 < 0 || ev.m_int2 > 4
                    || nSettle >= nOptMaturity || nSettle < 1) {
                nVal.setError((short) 6);
                return false;
            }
            return true;
        }
        return false;
    }

    private static double coupDaybs(DateTime maturity, DateTime optMaturity, int nFrequency, int nBasis,
            DateTime rDate) {
        // Days from the previous coupon date, computed into rDate, up to the first date argument.
        double dPartInd = 0.0e0;
        couppcd(maturity, optMaturity, nFrequency, nBasis, rDate);
        // Bases 1, 2 and 3 count actual days between serials; bases 0 and 4 use days360, with the
        // European flag set only for basis 4.
        if (nBasis != 0 && nBasis != 4) {
            dPartInd = maturity.m_nNumber - rDate.m_nNumber;
        }
        else {
            // The first date's day is captured before days360 is called and compared afterwards.
            short nOld = maturity.m_nDay;
            dPartInd = TokenFuncVarBasic.days360(rDate, maturity, nBasis == 4);
            // For basis 0 with annual coupons, a February schedule day of 28 or later and a first
            // date on the 31st add one day.
            if (nBasis == 0 && nFrequency == 1 && optMaturity.m_nMonth == 2 && optMaturity.m_nDay >= 28
                    && nOld == 31) {
                ++dPartInd;
            }
            // A negative 30/360 count is clamped to zero.
            if (dPartInd < 0.0e0) {
                dPartInd = 0.0e0;
            }
        }
        return dPartInd;
    }

    private static double coupDays(DateTime maturity, DateTime optMaturity, int nFrequency, int nBasis,
            DateTime rDate) {
        // Period length in days: 360/frequency for bases 0, 2 and 4 (180 for frequency 2),
        // 365/frequency for basis 3 (182.5), and actual days for basis 1.
        double dPartInd = 360.0e0 / nFrequency;
        if (nBasis == 1) {
            // For basis 1 the next coupon's serial is saved in days before couppcd reuses rDate
            // for the previous coupon, and the difference is the period's actual length.
            coupncd(maturity, optMaturity, nFrequency, nBasis, rDate);
            double days = rDate.m_nNumber;
            short daysMonth = rDate.m_nDay;
            couppcd(maturity, optMaturity, nFrequency, nBasis, rDate);
            dPartInd = days - rDate.m_nNumber;
        }
        else if (nBasis == 3) {
            dPartInd = 365.0e0 / nFrequency;
        }
        return dPartInd;
    }

    private static double coupDaysnc(DateTime maturity, DateTime optMaturity, int nFrequency, int nBasis,
            DateTime rDate) {
        double dPartInd = 0.0e0;
        // Bases 1, 2 and 3 count actual days from the first date to the next coupon.
        if (nBasis != 0 && nBasis != 4) {
            coupncd(maturity, optMaturity, nFrequency, nBasis, rDate);
            dPartInd = rDate.m_nNumber - maturity.m_nNumber;
        }
        else {
            // Bases 0 and 4 take the 30/360 period length minus days since the previous coupon,
            // e.g. 180 - 60 = 120.
            dPartInd = coupDaybs(maturity, optMaturity, nFrequency, nBasis, rDate);
            double dItemb = coupDays(maturity, optMaturity, nFrequency, nBasis, rDate);
            dPartInd = dItemb - dPartInd;
        }
        return dPartInd;
    }

    private static boolean coupncd(DateTime maturity, DateTime optMaturity, int nFrequency, int nBasis, DateTime rDate) {
        // The next coupon is derived from the previous one, so any failure there also fails this
        // method.
        if (!couppcd(maturity, optMaturity, nFrequency, nBasis, rDate)) {
            return false;
        }
        // Adds one period of 12/frequency months with a year carry, e.g. September plus 6 becomes
        // March of the next year.
        rDate.m_nMonth = (short) (rDate.m_nMonth + 12 / nFrequency);
        if (rDate.m_nMonth > 12) {
            ++rDate.m_nYear;
            rDate.m_nMonth = (short) (rDate.m_nMonth - 12);
        }
        if (!rDate.dateToNumber()) {
            return false;
        }
        DateTime.getDaysInMonth(rDate.m_nMonth, rDate.m_nYear);
        // The day is reset to the schedule day, and moved to month end when the schedule date is
        // the last day of its month or the day does not exist; a schedule day of Feb 28 in a
        // non-leap year maps to the 31st in August.
        rDate.m_nDay = optMaturity.m_nDay;
        short daysOld = DateTime.getDaysInMonth(optMaturity.m_nMonth, optMaturity.m_nYear);
        short daysNew = DateTime.getDaysInMonth(rDate.m_nMonth, rDate.m_nYear);
        if (optMaturity.m_nDay == daysOld || rDate.m_nDay > daysNew) {
            rDate.m_nDay = daysNew;
        }
        if (rDate.m_nDay > daysNew) {
            rDate.m_nDay = daysNew;
        }
        return rDate.dateToNumber();
    }

    static double coupnum(DateTime d1, DateTime d2, int nFrequency, int nBasis, DateTime rDate) {
        // Counts whole coupon periods from the previous coupon to d2 by months only, e.g. previous
        // coupon in March and d2 in September two years later gives 30 × 2 / 12 = 5 with frequency
        // 2.
        couppcd(d1, d2, nFrequency, nBasis, rDate);
        int nYear = d2.m_nYear - rDate.m_nYear;
        int nMonth = d2.m_nMonth - rDate.m_nMonth;
        nYear = nYear * 12 + nMonth;
        nYear = nYear * nFrequency;
        nYear /= 12;
        return nYear;
    }

    /**
     * Computes the coupon date preceding the first date, stepping back from the
     * month and day of the second date.
     */
    private static boolean couppcd(DateTime maturity, DateTime optMaturity, int nFrequency, int nBasis, DateTime rDate) {
        // Starts from the schedule's month and day in the first date's year, going back a year
        // when that is after the first date.
        rDate.m_nYear = maturity.m_nYear;
        rDate.m_nMonth = optMaturity.m_nMonth;
        rDate.m_nDay = optMaturity.m_nDay;
        if (!rDate.dateToNumber()) {
            return false;
        }
        if (rDate.m_nNumber > maturity.m_nNumber) {
            --rDate.m_nYear;
        }
        // Advances by whole periods toward the first date; for a first date of May 10 and a
        // schedule day of March 15 with frequency 2, 2 months give 0 periods and March 15 is kept,
        // while October 1 gives 7 months, 1 period and September 15.
        int nMonth = maturity.m_nMonth - rDate.m_nMonth;
        int nYear = maturity.m_nYear - rDate.m_nYear;
        nMonth += nYear * 12;
        nMonth = nMonth * nFrequency / 12;
        nYear = nMonth * 12 / nFrequency;
        rDate.m_nMonth = (short) (rDate.m_nMonth + nYear);
        if (rDate.m_nMonth > 12) {
            ++rDate.m_nYear;
            rDate.m_nMonth = (short) (rDate.m_nMonth - 12);
        }
        if (!rDate.dateToNumber()) {
            return false;
        }
        short nOld1 = DateTime.getDaysInMonth(optMaturity.m_nMonth, optMaturity.m_nYear);
        // Corrects the candidate until it is on or before the first date, clamping the day to
        // month end when the schedule day is the last of its month or exceeds the month length.
        while (true) {
            short nOld2 = DateTime.getDaysInMonth(rDate.m_nMonth, rDate.m_nYear);
            if (optMaturity.m_nDay == nOld1 || rDate.m_nDay > nOld2) {
                rDate.m_nDay = nOld2;
            }
            // A candidate in the first date's own month but on a later day is moved back one
            // period before further checks.
            if (maturity.m_nMonth == rDate.m_nMonth && maturity.m_nYear == rDate.m_nYear
                    && maturity.m_nDay < rDate.m_nDay) {
                rDate.m_nMonth = (short) (rDate.m_nMonth - 12 / nFrequency);
                if (rDate.m_nMonth < 1) {
                    --rDate.m_nYear;
                    rDate.m_nMonth = (short) (rDate.m_nMonth + 12);
                }
                rDate.m_nDay = optMaturity.m_nDay;
                continue;
            }
            if (rDate.m_nDay > nOld2) {
                rDate.m_nDay = nOld2;
            }
            if (!rDate.dateToNumber()) {
                return false;
            }
            // The first candidate not after the first date is returned, with its serial refreshed.
            if (!(rDate.m_nNumber > maturity.m_nNumber)) {
                return rDate.dateToNumber();
            }
            rDate.m_nMonth = (short) (rDate.m_nMonth - 12 / nFrequency);
            if (rDate.m_nMonth <= 0) {
                --rDate.m_nYear;
                rDate.m_nMonth = (short) (rDate.m_nMonth + 12);
            }
            rDate.m_nDay = optMaturity.m_nDay;
            if (!rDate.dateToNumber()) {
                return false;
            }
        }
    }

    private double duration(Evaluator ev, double dCoupon, double dYield) {
        // count is the number of remaining coupons and dFirstPeriod the fraction of a period until
        // the next one.
        int count = (int) coupnum(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
        double dFirstPeriod = coupDaysnc(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
        double dYear = coupDays(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
        dFirstPeriod /= dYear;
        double dBase = 1.0e0 + dYield / ev.m_int1;
        double dExp = count - 1 + dFirstPeriod;
        // Redemption of 100 is discounted at count - 1 + fraction periods and weighted by that
        // time; each coupon 100 × coupon / frequency at i + fraction periods is added likewise.
        double dValue = 1.0e2 / Math.pow(dBase, dExp);
        double dDuration = dValue * (count - 1 + dFirstPeriod);
        for (int i = 0; i < count; ++i) {
            dExp = i + dFirstPeriod;
            double dTmp = 1.0e2 * dCoupon / (ev.m_int1 * Math.pow(dBase, dExp));
            dValue += dTmp;
            dTmp = dTmp * dExp;
            dDuration += dTmp;
        }
        // Time-weighted over total present value, then divided by frequency to convert periods to
        // years. Example: count 2, fraction 0.5, yield 0, coupon 0.1, frequency 2 give 160/110 ≈
        // 1.455 periods, ≈ 0.727 years.
        dValue = dDuration / dValue;
        dValue = dValue / ev.m_int1;
        return dValue;
    }

    private double oddLPriceYield(Evaluator ev, int nFunc, double dRedemption, double dRate, double dYield) {
        int nPer = 0;
        double dItem = 0.0;
        double dPartInd = 0.0;
        double dA = 0.0;
        double dDSC = 0.0;
        // Starts at the schedule coupon on or before the last coupon date and walks quasi-coupon
        // periods to maturity, summing dItem as total period fractions, dA as accrued fractions
        // before settlement and dDSC as fractions from settlement on.
        couppcd(ev.m_date3, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date5);
        while (ev.m_date5.m_nNumber < ev.m_date4.m_nNumber) {
            coupncd(ev.m_date5, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date6);
            double dFirstE = coupDays(ev.m_date5, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
            // In the first quasi-period only the days from the last coupon date count, split at
            // settlement when settlement falls before that period ends.
            if (nPer == 0) {
                double dFirstA = coupDaysnc(ev.m_date3, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                dPartInd = dFirstA;
                dPartInd /= dFirstE;
                dItem += dPartInd;
                if (ev.m_date2.m_nNumber > ev.m_date6.m_nNumber) {
                    dA += dPartInd;
                }
                else {
                    double dTest = coupDaysnc(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                    dA += (dFirstA - dTest) / dFirstE;
                    dDSC += dTest / dFirstE;
                }
            }
            else {
                // In later periods settlement before the start puts the whole fraction into dDSC,
                // and settlement inside the period splits it.
                double dTest = coupDaysnc(ev.m_date5, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                dPartInd = dTest;
                dPartInd /= dFirstE;
                dItem += dPartInd;
                if (ev.m_date2.m_nNumber > ev.m_date6.m_nNumber) {
                    dA += dPartInd;
                }
                else if (ev.m_date2.m_nNumber <= ev.m_date5.m_nNumber) {
                    dDSC += dPartInd;
                }
                else {
                    double dTS = coupDaysnc(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
                    dPartInd = dTS;
                    dPartInd /= dFirstE;
                    dA += (dTest - dTS) / dFirstE;
                    dDSC += dPartInd;
                }
            }
            // Exchanges the references so the next coupon just computed becomes the start of the
            // next quasi-period.
            DateTime date = ev.m_date5;
            ev.m_date5 = ev.m_date6;
            ev.m_date6 = date;
            ++nPer;
        }
        if (nFunc == 0) {
            // Price = (dItem × 100 × rate / f + redemption) / (1 + dDSC × yield / f) - dA × 100 ×
            // rate / f. Example: dItem 1, dA 0.5, dDSC 0.5, rate 0.1, f 2, yield 0.1 and
            // redemption 100 give 105/1.025 - 2.5 ≈ 99.94.
            double dNumr = 1.0e2 * dRate;
            dNumr /= ev.m_int1;
            dNumr = dItem * dNumr + dRedemption;
            double dDenom = dDSC * dYield;
            dDenom /= ev.m_int1;
            dDenom += 1.0e0;
            dPartInd = dNumr / dDenom;
            dItem = dA * 1.0e2 * dRate;
            dItem /= ev.m_int1;
            dItem = dPartInd - dItem;
            return dItem;
        }
        else {
            // Solves the same relation for yield, with the dYield slot holding the price: price
            // 99.94 with the example above gives (105 - 102.44)/102.44 × 2/0.5 ≈ 0.1.
            double dNumr = 1.0e2 * dRate;
            dNumr /= ev.m_int1;
            dNumr = dItem * dNumr + dRedemption;
            double dDenom = dA * 1.0e2 * dRate;
            dDenom /= ev.m_int1;
            dDenom = dYield + dDenom;
            dPartInd = dNumr - dDenom;
            dNumr = dA * 1.0e2 * dRate;
            dNumr /= ev.m_int1;
            dDenom = dYield + dNumr;
            dPartInd /= dDenom;
            dPartInd *= ev.m_int1;
            dPartInd /= dDSC;
            return dPartInd;
        }
    }

    private boolean setupIterator(Evaluator ev, int nFunc) {
        int nPer;
        if (nFunc == 0) {
            // nFunc 0 overwrites m_date1 with the coupon date preceding settlement.
            if (!couppcd(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date1)) {
                return false;
            }
            // Coupons remaining, by months, e.g. 30 months at frequency 2 give 5.
            nPer = ev.m_date4.m_nYear - ev.m_date1.m_nYear;
            int nTmp = ev.m_date4.m_nMonth - ev.m_date1.m_nMonth;
            nPer = nPer * 12 + nTmp;
            nPer = nPer * ev.m_int1;
            nPer /= 12;
            ev.m_int3 = nPer;
            // m_nDouble2 is the fraction of the period from settlement to the next coupon, and
            // m_nDouble3 the fraction already elapsed since the previous one.
            double dDen = coupDays(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
            ev.m_nDouble2 = coupDaysnc(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
            ev.m_nDouble2 = ev.m_nDouble2 / dDen;
            ev.m_nDouble3 = coupDaybs(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
            ev.m_nDouble3 = ev.m_nDouble3 / dDen;
        }
        else {
            // nFunc 1 counts coupons from the first coupon date to maturity, plus one, into
            // m_int3.
            int coupnum = (int) coupnum(ev.m_date3, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date5);
            ev.m_int3 = coupnum + 1;
            if (!coupncd(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date6)) {
                return false;
            }
            // m_int4 is the number of schedule periods between settlement's next coupon and the
            // first coupon, from the difference of the two counts.
            coupnum = (int) coupnum(ev.m_date6, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date5);
            coupnum = coupnum + 1 - ev.m_int3;
            ev.m_int4 = coupnum;
            double dDen = coupDaysnc(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
            dDen /= coupDays(ev.m_date2, ev.m_date4, ev.m_int1, ev.m_int2, ev.m_date);
            ev.m_nDouble2 = dDen;
        }
        return true;
    }

    /**
     * Searches the yield that gives the requested price by interpolating between two bracketing yields.
     */
    private double iteratePrice(Evaluator ev, double dRate, double dPrice, double dRedemption, int nFunc) {
        // The search starts with the bracket of yields 0 and 0.1; dVal0 keeps the price at yield 0
        // for resets.
        double dGuess = 0.0e0;
        double dFirst = 0.0e0;
        double dVal0 = price(ev, dRate, dFirst, dRedemption, nFunc);
        double dVal1 = dVal0;
        double dSecond = 0.1e0;
        double dVal2 = price(ev, dRate, dSecond, dRedemption, nFunc);
        for (int i = 100; i-- > 0;) {
            // Linear interpolation, e.g. price 110 at 0, 100 at 0.1 and target 105 give dPer 0.5
            // and a guess of 0.05.
            double dPer = (dPrice - dVal1) / (dVal2 - dVal1);
            dGuess = dFirst + dPer * (dSecond - dFirst);
            // A guess beyond the bracket extends it; one in its upper fifth raises the lower end;
            // one inside otherwise lowers the upper end; one at or below the lower end narrows
            // from below, resetting to yield 0 when the guess is not positive.
            if (dGuess > dSecond) {
                dFirst = dSecond;
                dVal1 = dVal2;
                dSecond = dGuess;
                dVal2 = price(ev, dRate, dGuess, dRedemption, nFunc);
            }
            else if (dGuess > dFirst + 0.8e0 * (dSecond - dFirst)) {
                dFirst = dGuess;
                dVal1 = price(ev, dRate, dGuess, dRedemption, nFunc);
            }
            else if (dGuess > dFirst) {
                dSecond = dGuess;
                dVal2 = price(ev, dRate, dGuess, dRedemption, nFunc);
            }
            else {
                dVal2 = dVal1;
                dSecond = dFirst;
                if (dGuess <= 0.0e0) {
                    dGuess = dFirst = 0.0e0;
                    dVal1 = dVal0;
                }
                else {
                    dFirst = dGuess;
                    dVal1 = price(ev, dRate, dGuess, dRedemption, nFunc);
                }
            }
            // Converges when the two bracketing prices differ by less than 1e-14 of dVal1.
            if (Math.abs(dVal1 - dVal2) < 1.0e-14 * dVal1) {
                return dGuess;
            }
        }
        // After 100 steps the latest guess is returned without any error flag.
        return dGuess;
    }

    private double price(Evaluator ev, double dRate, double dYield, double dRedemption, int nFunc) {
        double dValue = 0.0e0;
        // Rate and yield are turned into per-period values by dividing by the frequency.
        dRate /= ev.m_int1;
        dYield /= ev.m_int1;
        if (nFunc == 0) {
            // Each coupon 100 × rate is discounted at i + m_nDouble2 periods, redemption at the
            // last coupon's exponent, and accrued interest 100 × rate × m_nDouble3 is subtracted.
            // Example: m_int3 1, both fractions 0.5, rate 0.1, frequency 2, yield 0: 5 + 100 - 2.5
            // = 102.5.
            for (int i = 0; i < ev.m_int3; i++) {
                double dExp = i + ev.m_nDouble2;
                dValue += (1.0e2 * dRate) / Math.pow(1.0e0 + dYield, dExp);
            }
            double dExp = ev.m_int3 - 1 + ev.m_nDouble2;
            double dTmp = dRedemption / Math.pow(1.0e0 + dYield, dExp);
            dValue += dTmp;
            dValue -= 1.0e2 * dRate * ev.m_nDouble3;
        }
        else {
            // The odd-first branch shifts every exponent by m_int4 periods and subtracts no
            // accrued interest.
            for (int i = 1; i <= ev.m_int3; i++) {
                double dExp = (i - 1) + ev.m_int4 + ev.m_nDouble2;
                dValue += (1.0e2 * dRate) / Math.pow(1.0e0 + dYield, dExp);
            }
            double dExp = ev.m_int3 - 1 + ev.m_int4 + ev.m_nDouble2;
            dValue += dRedemption / Math.pow(1.0e0 + dYield, dExp);
        }
        return dValue;
    }

    private boolean tBillCheck(Evaluator ev, DateTime rSettle, DateTime rOptMaturity, DateTime rTmp) {
        if (ev.checkNumbers(3)) {
            Value nVal = ev.getCurVal();
            Value nArg = nVal;
            int nSettle = (int) nVal.getNumber();
            int nOptMaturity = (int) (nArg = nArg.getNext()).getNumber();
            ev.m_nDouble1 = (nArg = nArg.getNext()).getNumber();
            // Rejects a non-positive third argument, settlement after maturity, and spans longer
            // than one year under basis 1; the ordering test runs before partYear in the
            // short-circuit chain.
            if (!rSettle.numberToDate(nSettle, 0) || !rOptMaturity.numberToDate(nOptMaturity, 0)
                    || ev.m_nDouble1 <= 0.0e0 || nSettle > nOptMaturity || partYear(1, rSettle, rOptMaturity, rTmp)>1.0e0) {
                nVal.setError((short) 6);
            }
            else {
                return true;
            }
        }
        return false;
    }

    private static boolean eDate(Evaluator ev, DateTime date) {
        if (ev.checkNumbers(2)) {
            Value nVal = ev.getCurVal();
            // Reads a date serial and a month count, both truncated to int.
            int nDate = (int) nVal.getNumber();
            int nMonths = (int) nVal.getNext().getNumber();
            if (date.numberToDate(nDate, 0)) {
                // A converted date with day 0 is moved to the last day of the previous month
                // before shifting.
                if (date.m_nDay == 0) {
                    --date.m_nMonth;
                    if (date.m_nMonth <= 0) {
                        date.m_nMonth = (short) (date.m_nMonth + 12);
                        --date.m_nYear;
                    }
                    date.m_nDay = DateTime.getDaysInMonth(date.m_nMonth, date.m_nYear);
                }
                int nTmp = date.m_nMonth + nMonths;
                // Backward shifts are rejected when -nTmp is at least (year - 1900) × 12 + month;
                // otherwise the loop below normalises the negative month.
                if (nTmp <= 0) {
                    if (-nTmp >= (date.m_nYear - 1900) * 12 + date.m_nMonth) {
                        nVal.setError((short) 6);
                        return false;
                    }
                    date.m_nMonth = (short) nTmp;
                }
                if (nTmp > 0) {
                    // nMonths is reused to hold the new year; month 11 plus 3 gives nTmp 14, one
                    // year later and month 2.
                    nMonths = date.m_nYear + (nTmp - 1) / 12;
                    date.m_nMonth = (short) ((nTmp - 1) % 12 + 1);
                    // Years above 9999 are rejected with error 6.
                    if (nMonths > 9999) {
                        nVal.setError((short) 6);
                        return false;
                    }
                    date.m_nYear = (short) nMonths;
                }
                // E.g. month 2 minus 5 gives -3, which becomes month 9 of the previous year.
                while (date.m_nMonth < 1) {
                    --date.m_nYear;
                    date.m_nMonth = (short) (date.m_nMonth + 12);
                }
                // The day is clamped to the target month's length, so January 31 plus one month
                // gives the last day of February.
                short nMax = DateTime.getDaysInMonth(date.m_nMonth, date.m_nYear);
                if (date.m_nDay > nMax) {
                    date.m_nDay = nMax;
                }
                if (date.dateToNumber()) {
                    return true;
                }
            }
            nVal.setError((short) 6);
        }
        return false;
    }

    static double partYear(int basis, DateTime d1, DateTime d2, DateTime rTmp) {
        double dTmp = 0.0e0;
        // Reversed dates are exchanged in place, so the caller's DateTime objects are changed;
        // dTmp keeps d1's serial while d1 is overwritten.
        if (d1.m_nNumber > d2.m_nNumber) {
            dTmp = d1.m_nNumber;
            d1.numberToDate(d2.m_nNumber, 0);
            d2.numberToDate(dTmp, 0);
        }
        switch (basis) {
            case 1: {
                // Basis 1 divides actual days by a year length chosen from the years spanned.
                double dPartInd = 365.0e0;
                double dDays = d2.m_nNumber - d1.m_nNumber;
                if (d1.m_nYear == d2.m_nYear) {
                    dPartInd = DateTime.isLeapYear(d1.m_nYear) ? 366.0e0 : 365.0e0;
                }
                else if (d1.m_nYear + 1 != d2.m_nYear) {
                    dTmp = 0.0e0;
                    double dLength = 0.0e0;
                    for (int i = d1.m_nYear; i <= d2.m_nYear; i++) {
                        dLength += 1.0e0;
                        if (DateTime.isLeapYear(i)) {
                            dTmp += 1.0e0;
                        }
                    }
                    dPartInd = 365.0e0 + (dTmp / dLength);
                }
                else if (DateTime.isLeapYear(d1.m_nYear)) {
                    if (dDays > 365.0e0 && (dDays != 366.0e0 || d2.m_nMonth >= 3)) {
                        dPartInd = 365.5e0;
                    }
                    else {
                        dPartInd = d1.m_nMonth >= 3 ? 365.0e0 : 366.0e0;
                    }
                }
                else if (DateTime.isLeapYear(d2.m_nYear)) {
                    if (dDays > 365.0e0 && (dDays != 366.0e0 || d1.m_nMonth < 3)) {
                        dPartInd = 365.5e0;
                    }
                    else {
                        dPartInd = d2.m_nMonth <= 2 && (d2.m_nMonth != 2 || d2.m_nDay != 29) ? 365.0e0 : 366.0e0;
                    }
                }
                return dDays / dPartInd;
            }
            case 2:
                // Basis 2 is actual days over 360, e.g. 180 days give 0.5; basis 3 uses 365.
                double dPartInd = (int) d2.m_nNumber - (int) d1.m_nNumber;
                dPartInd /= 360.0e0;
                return dPartInd;
            case 3:
                dPartInd = (int) d2.m_nNumber - (int) d1.m_nNumber;
                dPartInd /= 365.0e0;
                return dPartInd;
            case 4:
                dPartInd = TokenFuncVarBasic.days360(d1, d2, true);
                dPartInd /= 360.0e0;
                return dPartInd;
            // Basis 0, and any other value not handled above, uses days360 without the European
            // flag; the callers shown reject bases above 4 before calling.
            default:
                dPartInd = TokenFuncVarBasic.days360(d1, d2, false);
                dPartInd /= 360.0e0;
                return dPartInd;
        }
    }
}
