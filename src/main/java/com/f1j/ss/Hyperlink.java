/*
 * Mutable hyperlink interface that defines type codes (range, absolute or relative URL or file,
 * network, unknown) and getters for type, link, tool tip and ranges.
 */
package com.f1j.ss;

import com.f1j.util.Mutable;

public interface Hyperlink extends Mutable
{
    // Hyperlink Type
    int kUnknown   = -1;
    int kRange   = 0;
    int kURLAbs  = 1;
    int kURLRel  = 2;
    int kFileAbs = 3;
    int kFileRel = 4;
    int kNet     = 5;


    /**
     * Hyperlink Getters
     */

        public int getType();

        public String getLinkString();

    public String getToolTipString();

    public String[] getRanges();

    public String getRange();


}
