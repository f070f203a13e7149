package com.f1j.ss;

/**
 * This interface allows you to display text in a variety of fonts and styles.
 *
 */
public interface FontFormat extends com.f1j.paint.FontFormat
{
    //==========================================================================
    //------------------------------------------------------------------------
    //
    // Accounting underline styles
    //
    EUnderline eUnderlineSingleAccounting = new EUnderline((short)33);

    /**
     * Accounting underline styles extend the base underline values; 33 is single accounting and 34
     * is double.
     */
    EUnderline eUnderlineDoubleAccounting = new EUnderline((short)34);
    //
    //------------------------------------------------------------------------
}
