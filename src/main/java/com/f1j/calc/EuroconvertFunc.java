/*
 * Converts an amount between the currency codes in a fixed table, going through the rate of the
 * first entry, whose rate is 1.0. The three to five linked argument values are the amount, the
 * source code, the target code, an optional flag that skips the final rounding and an optional
 * intermediate precision. The result, or error 3, is written into the first argument value.
 */
package com.f1j.calc;

import com.f1j.util.CharBuffer;

public class EuroconvertFunc extends Func
{
    byte m_nID;

    /**
     * The trailing null ends the lookup loops, so an unknown code stops at index 16.
     */
    private final static CharBuffer[] countries = { new CharBuffer("EUR"), new CharBuffer("BEF"),
        new CharBuffer("LUF"), new CharBuffer("DEM"), new CharBuffer("ESP"), new CharBuffer("FRF"),
        new CharBuffer("IEP"), new CharBuffer("ITL"), new CharBuffer("NLG"), new CharBuffer("ATS"), 
        new CharBuffer("PTE"), new CharBuffer("FIM"), new CharBuffer("DKK"), new CharBuffer("GRD"), 
        new CharBuffer("SEK"), new CharBuffer("GBP"), null };
    
    /**
     * Entries with a rate of 0 are listed but rejected by evaluate.
     */
    private final static double[] conversions = {  1.0, 40.3399, 40.3399, 1.95583,
        166.386, 6.55957, .787564, 1936.27, 2.20371, 13.7603, 200.482, 5.94573, 
        0, 0, 0, 0 };
    
    /**
     * The precision used in the final rounding, indexed like the code and rate tables.
     */
    private final static int[] calcPrec = {  2, 0, 0, 2, 0, 2, 2, 0, 2, 2, 1, 2, 0, 0, 0, 0 };


    // internal identifiers

    static final  byte eEuroconvert      =  0;

    // don't forget to update JavaDoc for the package com.f1j.calc

    EuroconvertFunc()
    {
        Func func;

        // Registers the single Euroconvert function with 3 to 5 arguments and marks every argument
        // as a reference argument.
        func = new EuroconvertFunc(eEuroconvert,  "Euroconvert", Resources.rscFnEUROCONVERT, 3, 5); func.setAllRefArgs();  func.m_eWriteFlags = 12320;
    }

    public EuroconvertFunc( byte nID, String funcName, int nAttr, int nMinArgs, int nMaxArgs)
    {
		super( funcName, nAttr, true, 255, nMinArgs, nMaxArgs, (short)-1);

        m_nID      = nID;
    }

    public void evaluate(Evaluator eval, int nArgs)
    {
        Value  c     = eval.getCurVal();
        Value  v = c.getNext();
        Value  o = v.getNext();
        Value  ov = null;
        Value  n = null;

        if (nArgs >= 4) {
        	// Each further argument is reached by getNext from the one before, so the optional
        	// ones are read only when nArgs shows they were passed.
        	n = o.getNext();
        }
        
        if (nArgs == 5) {
        	ov = n.getNext();
        }
        
        if (!c.checkNumber( eval) || !v.checkText( eval) || !o.checkText( eval)
        	|| (nArgs >= 4 && !n.checkLogical( eval)) || (nArgs == 5 && !ov.checkInt(eval))) {
            c.setError((short)3);

        } else {
            double cash = c.getNumber();
            CharBuffer old = v.m_text;
            CharBuffer neu = o.m_text;
            boolean nInput = (n == null) ? false : n.getLogical();
            // Defaults to 15 and is clamped to 3..15; at 15 the intermediate rounding is skipped.
            int nPrecision = (ov == null) ?15 :(int)Math.rint(ov.getNumber());
            if (nPrecision < 3) nPrecision = 3;
            else if (nPrecision > 15) nPrecision = 15;

            int oldPos = 0;
            int neuPos = 0;
            int i = 0;

            while (countries[i] != null && !countries[i].equalsIgnoreCase(old))
            	++i;
            oldPos = i;

            i = 0;
            while (countries[i] != null && !countries[i].equalsIgnoreCase(neu))
            	++i;
            neuPos = i;

            // The null check must come before the rate checks, because index 16 is past the end of
            // conversions.
            if (countries[oldPos] == null || countries[neuPos] == null || conversions[oldPos] == 0.0 || conversions[neuPos] == 0.0) {
                c.setError((short)3);
                return;
            }

            double result;

            // The same code in both positions returns the amount unchanged, with no rounding.
            if (oldPos == neuPos) {
                result = cash;
            } else {
                if (oldPos != 0) {
                    // Dividing by the source rate expresses the amount in the first entry's units,
                    // which is why index 0 skips it. For example, 100 DEM / 1.95583 = 51.129, and
                    // × 6.55957 that is 335.39 FRF before the final rounding with calcPrec 2.
                    cash /= conversions[oldPos];
                }

                if (nPrecision < 15) {
                    cash = com.f1j.math.Math.round(cash, nPrecision);
                }

                result = cash * conversions[neuPos];
                // A true flag keeps the full-precision product.
                if (!nInput) {
                    result = com.f1j.math.Math.round( result, calcPrec[neuPos]);
                }
            }

            c.setValue(result);
        }
    }
}
