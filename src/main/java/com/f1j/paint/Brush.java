package com.f1j.paint;

import com.f1j.util.BrushCompatibility;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.GUID;
import com.f1j.util.Mutable;

/**
 * The Brush class stores data for a brush
 */
public class Brush extends AbstractBrush implements BrushCompatibility {

    public static final short eSubclassed = -1;

    /**
     * Style-indexed GUID table, built on first use by initGUIDs. It stays null until then, so
     * callers must go through initGUIDs or findNearestStyle.
     */
    public static GUID[] s_guids = null;

    /**
     * Highest style that has a slot in s_guids; the table holds eLastStyle entries, indexes 0 to
     * 88. Style 89 (named texture) has no slot, and neither do 90 and 91.
     */
    public static final short eLastStyle = 89;

    /**
     * Style code. 0 hollow, 1 solid, 2-49 pattern, 51-64 gradient, 65-88 standard texture, 89
     * named texture, 90 pattern bytes, 91 texture bytes.
     */
    private int m_iStyle;

    // fill and pattern colors
    private int m_iFillColor, m_iPatternColor;

    /**
     * While set, each single-property setter reports a change and clears this flag, even when the
     * value is the same.
     */
    private boolean m_bAuto;

    // texture name or pattern/texture bytes
    private Object m_objData;

    /**
     * Creates a new brush.
     */
    public Brush() {
        // Starts as an auto solid brush: style 1, fill color 1, pattern color 0.
        this.setAuto(true);
    }

    /**
     * Creates a new brush from an initialized set of fields
     *
     * @param iStyle
     * @param iFillColor
     * @param iPatternColor
     * @param bAuto
     */
    public Brush(final int iStyle, final int iFillColor, final int iPatternColor, final boolean bAuto) {
        // Leaves m_objData null, so a texture or bytes style set here reads as none of those kinds
        // until data is assigned.
        this.set(iStyle, iFillColor, iPatternColor, bAuto);
    }

    @Override
    public Mutable newInstance(final CopyInfo copyInfo) {
        return new Brush();
    }

    @Override
    public void copy(final Const pSrc, final CopyInfo copyInfo) {
        // Only a Brush source is copied. Any other AbstractBrush leaves this brush unchanged, and
        // a source that is not an AbstractBrush throws ClassCastException.
        this.copy((AbstractBrush) pSrc);
    }

    /**
     * Copies the specified Brush into this one.
     *
     * @param pSrc source brush
     */
    public void copy(final Brush pSrc) {
        this.m_iFillColor = pSrc.m_iFillColor;
        this.m_iPatternColor = pSrc.m_iPatternColor;
        this.m_iStyle = pSrc.m_iStyle;
        this.m_bAuto = pSrc.m_bAuto;
        // The reference is shared, not cloned, so both brushes point at the same byte array or
        // string.
        this.m_objData = pSrc.m_objData;
    }

    public void copy(final AbstractBrush pSrc) {
        if (pSrc instanceof Brush) {
            this.copy((Brush) pSrc);
        }
    }

    /**
     * Content comparison. Two references to the same object, or two nulls, count as equal.
     * Anything other than a pair of byte arrays is unequal.
     */
    private boolean equalBytes(final Object b1, final Object b2) {
        if (b1 == b2) {
            return true;
        }

        if ((b1 == null) || (b2 == null)) {
            return false;
        }

        if ((!(b1 instanceof byte[])) || (!(b2 instanceof byte[]))) {
            return false;
        }

        final byte[] ba1 = (byte[]) b1;
        final byte[] ba2 = (byte[]) b2;
        if (ba1.length != ba2.length) {
            return false;
        }

        for (int i = 0; i < ba1.length; i++) {
            if (ba1[i] != ba2[i]) {
                return false;
            }
        }

        return true;
    }

    private boolean equalString(final Object s1, final Object s2) {
        if (s1 == s2) {
            return true;
        }

        if ((s1 == null) || (s2 == null)) {
            return false;
        }

        if ((!(s1 instanceof String)) || (!(s2 instanceof String))) {
            return false;
        }

        return ((String) s1).equals(s2);
    }

    /**
     * Picks the comparison from o1's type only. A String paired with a byte[] is unequal. Any
     * other non-String o1 goes through equalBytes, which needs both to be byte[].
     */
    private boolean equalObject(final Object o1, final Object o2) {
        if (o1 == o2) {
            return true;
        }

        if ((o1 == null) || (o2 == null)) {
            return false;
        }

        final boolean bString = o1 instanceof String;
        if (bString) {
            return this.equalString(o1, o2);
        } else {
            return this.equalBytes(o1, o2);
        }
    }

    /**
     * This tests another Brush for equality.
     *
     * @param pSrc the brush to test for equality
     *
     * @return true if the brush being passed in is identical to this one, false
     * otherwise
     */
    public boolean isEqual(final Brush pSrc) {
        // If pSrc is Hollow.
        if (pSrc.isHollow()) {
            return this.isHollow();
        } // If pSrc is Solid.
        else if (pSrc.isSolid()) {
            return this.isSolid() && this.m_iFillColor == pSrc.m_iFillColor;
        } // If pSrc is Pattern.
        else if (pSrc.isPattern() && !pSrc.isPatternBytes()) {
            return this.isPattern() && (this.m_iStyle == pSrc.m_iStyle) && (this.m_iFillColor == pSrc.m_iFillColor)
                    && (this.m_iPatternColor == pSrc.m_iPatternColor);
        } // If pSrc is Gradient.
        else if (pSrc.isGradient()) {
            return this.isGradient() && (this.m_iStyle == pSrc.m_iStyle) && (this.m_iFillColor == pSrc.m_iFillColor)
                    && (this.m_iPatternColor == pSrc.m_iPatternColor);
        } // if pSrc is standard texture
        else if (pSrc.isStandardTexture()) {
            return this.isStandardTexture() && (this.m_iStyle == pSrc.m_iStyle);
        } // if pSrc is named texture
        else if (pSrc.isNamedTexture()) {
            return this.isNamedTexture() && this.equalString(this.m_objData, pSrc.m_objData);
        } // if pSrc is pattern bytes
        else if (pSrc.isPatternBytes()) {
            return this.isPatternBytes() && this.equalBytes(this.m_objData, pSrc.m_objData)
                    && (this.m_iFillColor == pSrc.m_iFillColor) && (this.m_iPatternColor == pSrc.m_iPatternColor);
        } // if pSrc is textures bytes
        else if (pSrc.isTextureBytes()) {
            return this.isTextureBytes() && this.equalBytes(this.m_objData, pSrc.m_objData);
        }

        // Reached when the source is none of these kinds, for example style 50, or style 89-91
        // without data of the right type.
        return false;
    }

    @Override
    public int compare(final Const pSrc, final CopyInfo copyInfo) {
        if (pSrc == this) {
            return 0;
        }

        if (!(pSrc instanceof Brush)) {
            return 1;
        }

        final Brush b = (Brush) pSrc;

        if ((this.m_iFillColor == b.m_iFillColor) && (this.m_iPatternColor == b.m_iPatternColor)
                && (this.m_iStyle == b.m_iStyle) && (this.m_bAuto == b.m_bAuto)
                && this.equalObject(this.m_objData, b.m_objData)) {
            return 0;
        }

        return 1;
    }

    /**
     * Returns the index of the nearest brush style which matches
     * <code>guid</code>.
     *
     * @param guid GUID of the filler type
     *
     * @return index of nearest brush style, or 0 (hollow) if no matching style
     * is found
     */
    public static int findNearestStyle(final GUID guid) {
        // Scans in index order and returns the first match. Null slots (0, 1 and 50-64) can never
        // match, so a miss and the hollow style both come back as 0.
        initGUIDs();

        for (int style = 0; style < s_guids.length; style++) {
            final GUID styleGuid = s_guids[style];
            if ((styleGuid != null) && styleGuid.equals(guid)) {
                return style;
            }
        }

        return 0;
    }

    /**
     * Gets the first color of this brush. If this brush is a pattern, the
     * first color is the color of the back of the pattern.
     *
     * @return the first brush color.
     */
    public int getFillColor() {
        return this.m_iFillColor;
    }

    /**
     * Gets the pattern value of the brush.
     *
     * @return the pattern of the brush
     */
    public int getPattern() {
        return this.m_iStyle;
    }

    /**
     * Get the associated tex map name or null if the brush was not assigned a
     * name
     *
     * @return the name or null
     */
    public String getTextureName() {
        if (this.isNamedTexture()) {
            return (String) this.m_objData;
        }

        return null;
    }

    /**
     * Get the associated pattern bytes or null
     *
     * @return the pattern bytes or null
     */
    public byte[] getPatternBytes() {
        if (this.isPatternBytes()) {
            return (byte[]) this.m_objData;
        }

        return null;
    }

    /**
     * Get the associated texture bytes or null
     *
     * @return the texture bytes or null
     */
    public byte[] getTextureBytes() {
        if (this.isTextureBytes()) {
            return (byte[]) this.m_objData;
        }

        return null;
    }

    /**
     * Gets the second color of this brush. If this brush is a pattern, the
     * second color is the color of the pen of the pattern.
     *
     * @return the second brush color.
     */
    public int getPatternColor() {
        return this.m_iPatternColor;
    }

    /** Lazily initializes the pattern and texture guids. */
    public static void initGUIDs() {
        if (s_guids == null) {
            // The length equals eLastStyle (89), so valid indexes are 0-88 and every lookup must
            // stay below that.
            final int numIds = eLastStyle;
            s_guids = new GUID[numIds];
            // Null slots have no GUID and are skipped by findNearestStyle.
            s_guids[0] = null; // no-fill
            s_guids[1] = null;
            s_guids[2] = new GUID(-1574573966, 58699, 7504, 41, 115, 112, 58, 34, 28, 77, 195); // pattern
            s_guids[3] = new GUID(-1308444949, 59951, 26473, 138, 126, 170, 104, 81, 152, 183, 89); // pattern
            s_guids[4] = new GUID(2011608209, 34322, 48407, 113, 214, 49, 14, 23, 118, 208, 38); // pattern
            s_guids[5] = new GUID(717434189, 7156, 25532, 155, 104, 231, 72, 195, 72, 159, 226); // pattern
            s_guids[6] = new GUID(-1562560886, 40964, 54529, 240, 72, 115, 212, 160, 208, 23, 163); // pattern
            s_guids[7] = new GUID(1568229422, 8126, 38239, 123, 96, 142, 64, 164, 237, 214, 85); // pattern
            s_guids[8] = new GUID(1666165301, 32239, 46510, 209, 131, 199, 37, 144, 52, 229, 1); // pattern
            s_guids[9] = new GUID(-296910625, 9255, 11513, 127, 44, 241, 210, 204, 71, 140, 140);
            s_guids[10] = new GUID(266726868, 62702, 23342, 93, 45, 32, 61, 170, 39, 165, 62);
            s_guids[11] = new GUID(241894294, 54929, 14167, 132, 123, 212, 121, 51, 229, 84, 127);
            s_guids[12] = new GUID(-1643384668, 12745, 43654, 61, 60, 42, 182, 73, 216, 156, 85);
            s_guids[13] = new GUID(1873618396, 35240, 64335, 193, 121, 173, 253, 121, 158, 64, 180);
            s_guids[14] = new GUID(1598241190, 31081, 40194, 117, 235, 19, 209, 21, 85, 255, 238);
            s_guids[15] = new GUID(-1118529412, 15895, 59552, 243, 248, 253, 204, 127, 140, 186, 230);
            s_guids[16] = new GUID(-572387619, 49119, 40415, 88, 111, 241, 231, 242, 14, 185, 152);
            s_guids[17] = new GUID(352806404, 13388, 49682, 179, 64, 49, 209, 242, 228, 129, 0);
            s_guids[18] = new GUID(-59231335, 29729, 50006, 36, 206, 1, 160, 142, 100, 236, 187);
            s_guids[19] = new GUID(1575961316, 45602, 33507, 73, 60, 57, 107, 2, 187, 223, 95);
            s_guids[20] = new GUID(311473663, 41265, 38162, 27, 235, 218, 1, 225, 164, 117, 38);
            s_guids[21] = new GUID(1550306983, 20435, 31216, 10, 157, 180, 173, 247, 69, 107, 145);
            s_guids[22] = new GUID(1182814584, 28670, 59874, 215, 226, 245, 74, 108, 47, 238, 73);
            s_guids[23] = new GUID(204394039, 36713, 48850, 197, 223, 63, 251, 79, 107, 205, 185);
            s_guids[24] = new GUID(-1447824953, 59422, 41489, 186, 145, 43, 221, 7, 184, 46, 170);
            s_guids[25] = new GUID(1250642660, 21572, 9921, 43, 62, 241, 160, 76, 128, 66, 235);
            s_guids[26] = new GUID(-529304895, 30437, 53698, 252, 151, 42, 150, 9, 34, 219, 154);
            s_guids[27] = new GUID(213184937, 59328, 7038, 49, 62, 117, 80, 212, 193, 189, 44);
            s_guids[28] = new GUID(-1597820123, 21190, 38651, 72, 77, 146, 59, 232, 227, 34, 134);
            s_guids[29] = new GUID(746660491, 23066, 40539, 249, 159, 3, 200, 68, 113, 48, 139);
            s_guids[30] = new GUID(-395792884, 51999, 63806, 200, 193, 34, 186, 102, 91, 103, 210);
            s_guids[31] = new GUID(1841335791, 32830, 61279, 155, 236, 224, 122, 54, 59, 43, 220);
            s_guids[32] = new GUID(312528153, 61406, 5084, 129, 14, 78, 240, 12, 26, 24, 183);
            s_guids[33] = new GUID(1707183715, 26201, 18472, 73, 33, 27, 62, 173, 161, 101, 64);
            s_guids[34] = new GUID(1640852348, 58432, 63055, 43, 6, 239, 56, 248, 197, 107, 148);
            s_guids[35] = new GUID(843432996, 63492, 26291, 89, 95, 44, 228, 73, 150, 33, 41);
            s_guids[36] = new GUID(-45128924, 19793, 15994, 31, 146, 14, 240, 58, 173, 207, 140);
            s_guids[37] = new GUID(-308653064, 63728, 30124, 137, 30, 237, 159, 163, 78, 92, 214);
            s_guids[38] = new GUID(264072509, 26450, 56543, 57, 5, 146, 253, 119, 74, 117, 179);
            s_guids[39] = new GUID(-1257713076, 25012, 23996, 48, 135, 151, 124, 165, 209, 231, 114);
            s_guids[40] = new GUID(160212546, 59264, 41100, 184, 157, 151, 75, 232, 94, 92, 221);
            s_guids[41] = new GUID(-1116374583, 65408, 18715, 152, 211, 152, 113, 148, 16, 204, 1);
            s_guids[42] = new GUID(-1650745, 24392, 42230, 19, 146, 197, 253, 8, 45, 238, 110);
            s_guids[43] = new GUID(1860412000, 38653, 52344, 24, 214, 188, 102, 8, 151, 97, 235);
            s_guids[44] = new GUID(-1087253015, 4074, 9888, 83, 157, 159, 207, 240, 201, 21, 219);
            s_guids[45] = new GUID(329339845, 47948, 269, 177, 177, 162, 238, 25, 69, 193, 181);
            s_guids[46] = new GUID(819810523, 50469, 12472, 234, 183, 162, 195, 111, 149, 39, 37);
            s_guids[47] = new GUID(-722205251, 43921, 24054, 6, 62, 194, 212, 209, 93, 70, 1);
            s_guids[48] = new GUID(-1848109196, 1590, 56260, 74, 198, 34, 43, 122, 99, 97, 190);
            s_guids[49] = new GUID(1488479794, 12871, 4601, 46, 78, 229, 230, 176, 191, 169, 255);
            s_guids[50] = null;
            s_guids[51] = null;
            s_guids[52] = null;
            s_guids[53] = null;
            s_guids[54] = null;
            s_guids[55] = null;
            s_guids[56] = null;
            s_guids[57] = null;
            s_guids[58] = null;
            s_guids[59] = null;
            s_guids[60] = null;
            s_guids[61] = null;
            s_guids[62] = null;
            s_guids[63] = null;
            // Slots 50-64 stay null, so gradient styles are never found by GUID.
            s_guids[64] = null; // gradient

            // standard textures
            s_guids[65] = new GUID(-1545834085, 57377, 44522, 26, 104, 61, 59, 22, 154, 244, 173);
            s_guids[66] = new GUID(1584293674, 62157, 39165, 32, 108, 65, 84, 76, 25, 39, 2);
            s_guids[67] = new GUID(-1337550403, 17798, 44845, 81, 218, 155, 98, 245, 62, 135, 34);
            s_guids[68] = new GUID(-78713192, 42767, 56754, 97, 82, 173, 65, 128, 32, 199, 71);
            s_guids[69] = new GUID(-349365159, 40978, 28245, 109, 153, 43, 200, 12, 217, 114, 147);
            s_guids[70] = new GUID(-220506563, 27225, 19692, 230, 206, 35, 61, 47, 156, 125, 62);
            s_guids[71] = new GUID(1779180445, 64258, 5965, 122, 102, 13, 88, 139, 25, 250, 239);
            s_guids[72] = new GUID(1251508164, 4428, 62137, 199, 171, 120, 63, 158, 159, 204, 127);
            s_guids[73] = new GUID(-551170859, 53464, 6930, 21, 94, 139, 113, 252, 97, 121, 220);
            s_guids[74] = new GUID(1616179486, 53208, 57532, 94, 73, 190, 41, 127, 81, 3, 75);
            s_guids[75] = new GUID(-926732011, 18485, 16290, 140, 213, 72, 84, 245, 226, 61, 149);
            s_guids[76] = new GUID(402242934, 43297, 52662, 13, 41, 78, 176, 192, 250, 243, 246);
            s_guids[77] = new GUID(-986833859, 48585, 43000, 240, 94, 65, 192, 54, 78, 39, 217);
            s_guids[78] = new GUID(-777016090, 61497, 7988, 21, 33, 174, 192, 1, 248, 217, 102);
            s_guids[79] = new GUID(-34250930, 49292, 60042, 96, 156, 222, 60, 241, 42, 224, 56);
            s_guids[80] = new GUID(-1745929755, 26191, 30753, 249, 127, 139, 130, 34, 233, 187, 1);
            s_guids[81] = new GUID(1321392410, 17786, 4411, 217, 129, 58, 104, 151, 169, 235, 204);
            s_guids[82] = new GUID(387203280, 22157, 50973, 116, 61, 32, 204, 134, 208, 132, 176);
            s_guids[83] = new GUID(1877744063, 47207, 26136, 176, 77, 81, 223, 29, 214, 26, 60);
            s_guids[84] = new GUID(1348379443, 48127, 24113, 245, 21, 175, 59, 127, 151, 75, 95);
            s_guids[85] = new GUID(308381430, 34238, 18811, 151, 37, 7, 110, 245, 137, 16, 131);

            // Slots 86-88 fall inside the standard texture range (65-88) of isStandardTexture.
            s_guids[86] = new GUID(2106785153, 3656, 56375, 57, 226, 36, 150, 167, 7, 134, 19);
            s_guids[87] = new GUID(159666045, 41418, 25411, 242, 34, 117, 60, 138, 110, 209, 8);
            s_guids[88] = new GUID(2013937533, 12709, 11096, 155, 38, 92, 37, 42, 144, 205, 146);
        }
    }

    /**
     * Returns the current state of the AutoPattern flag.
     *
     * @return true if pattern is on auto, false otherwise
     */
    public boolean isAuto() {
        return this.m_bAuto;
    }

    /**
     * Check whether the pattern is one of the gradient patterns.
     *
     * @param iPat the fill pattern id to check
     *
     * @return true if this is a gradient brush
     */
    public static boolean isGradient(final int iPat) {
        // Style 50 is outside every range, so it is neither pattern nor gradient.
        return (iPat >= 51) && (iPat <= 64);
    }

    /**
     * Check if this pattern is one of the gradient patterns.
     *
     * @return true if the pattern is a gradient pattern.
     */
    public boolean isGradient() {
        return isGradient(this.m_iStyle);
    }

    /**
     * Check if this pattern is hollow or not.
     *
     * @return true if the pattern is hollow.
     */
    public boolean isHollow() {
        return this.m_iStyle == 0;
    }

    /**
     * Check whether the pattern is one of the pattern patterns.
     *
     * @param iPat the fill pattern id to check
     *
     * @return true if this is a pattern brush
     */
    public static boolean isPattern(final int iPat) {
        // Style 90 counts as a pattern here whatever the data holds. The instance check
        // isPatternBytes also requires byte[] data.
        return ((iPat >= 2) && (iPat <= 49)) || isPatternBytes(iPat);
    }

    /**
     * Check whether the pattern is one of the standard texture patterns.
     *
     * @param iPat the fill pattern id to check
     *
     * @return true if this is a standard texture brush
     */
    public static boolean isStandardTexture(final int iPat) {
        return (iPat >= 65) && (iPat <= 88);
    }

    /**
     * Check whether the pattern is the named texture pattern.
     *
     * @param iPat the fill pattern id to check
     *
     * @return true if this is a named texture brush
     */
    public static boolean isNamedTexture(final int iPat) {
        // Tests only the style. The instance method also requires String data.
        return iPat == 89;
    }

    /**
     * Check whether the pattern is pattern with bytes.
     *
     * @param iPat the fill pattern id to check
     *
     * @return true if this is a pattern with bytes brush
     */
    public static boolean isPatternBytes(final int iPat) {
        return iPat == 90;
    }

    /**
     * Check whether the pattern is texture with bytes.
     *
     * @param iPat the fill pattern id to check
     *
     * @return true if this is a texture with bytes brush
     */
    public static boolean isTextureBytes(final int iPat) {
        return iPat == 91;
    }

    /**
     * Check whether the pattern is a texture brush.
     *
     * @param iPat the pattern to check
     *
     * @return true if this is a texture brush
     */
    public static boolean isTexture(final int iPat) {
        return isStandardTexture(iPat) || isNamedTexture(iPat) || isTextureBytes(iPat);
    }

    /**
     * Check if this pattern is a brush pattern.
     *
     * @return true if the pattern is a brush pattern.
     */
    public boolean isPattern() {
        // isPattern(int) already includes style 90, so the second test adds nothing for that
        // style.
        return isPattern(this.m_iStyle) || this.isPatternBytes();
    }

    /**
     * Check if this pattern is solid or not.
     *
     * @return true if the pattern is solid.
     */
    public boolean isSolid() {
        return this.m_iStyle == 1;
    }

    /**
     * Sets the pattern to solid.
     */
    public void setSolid() {
        this.m_iStyle = 1;
    }

    /**
     * Check if this pattern is one of the standard texture patterns
     *
     * @return true if the pattern is a standard texture
     */
    public boolean isStandardTexture() {
        return isStandardTexture(this.m_iStyle);
    }

    /**
     * Check if this pattern is a named texture pattern
     *
     * @return true if the pattern is a named texture
     */
    public boolean isNamedTexture() {
        // Style 89 with missing or non-String data is not a named texture, and getTextureName then
        // returns null.
        return this.m_iStyle == 89 && this.m_objData != null
                && this.m_objData instanceof String;
    }

    /**
     * Check if this pattern is a pattern with bytes
     *
     * @return true if the pattern is pattern with bytes
     */
    public boolean isPatternBytes() {
        return this.m_iStyle == 90 && this.m_objData != null
                && this.m_objData instanceof byte[];
    }

    /**
     * Check if this pattern is a texture with bytes
     *
     * @return true if the pattern is texture with bytes
     */
    public boolean isTextureBytes() {
        return this.m_iStyle == 91 && this.m_objData != null
                && this.m_objData instanceof byte[];
    }

    /**
     * Check if this pattern is one of the texture patterns
     *
     * @return true if the pattern is a texture
     */
    public boolean isTexture() {
        return this.isStandardTexture() || this.isNamedTexture() || this.isTextureBytes();
    }

    /**
     * Check if this pattern is valid.
     *
     * @param iPat the pattern to check for valid
     *
     * @return true if the pattern is valid.
     */
    public static boolean isValidPattern(final int iPat) {
        // Accepts 0-89 by range, and 90 and 91 through isPattern and isTexture. Anything else,
        // including negatives, is rejected.
        return ((iPat >= 0) && (iPat <= eLastStyle)) || isTexture(iPat)
                || isPattern(iPat);
    }

    /* Sets all brush properties; returns true if any of them changed. */
    public boolean set(final int iStyle, final int Color1, final int Color2, final boolean bAuto) {
        boolean bChanged = false;

        if ((this.m_iStyle != iStyle) || (this.m_iFillColor != Color1) || (this.m_iPatternColor != Color2)
                || (this.m_bAuto != bAuto)) {
            bChanged = true;

            this.m_iStyle = iStyle;
            this.m_iFillColor = Color1;
            this.m_iPatternColor = Color2;
            this.m_bAuto = bAuto;
        }

        return bChanged;
    }

    /**
     * Set or reset the Auto flag and reset the pattern if the auto flag is
     * turned on.
     *
     * @param bAuto true sets the brush to auto, false just sets the bit.
     */
    public void setAuto(final boolean bAuto) {
        // The flag is assigned first so that the false case still takes effect. When true, set()
        // applies the solid defaults: style 1, fill 1, pattern 0.
        this.m_bAuto = bAuto;
        if (bAuto) {
            this.set(1, 1, 0, bAuto);
        }
    }

    /**
     * Change the first color of the brush. The first color is the back color of
     * the pattern for pattern brushes.
     *
     * @param iColor color index 0-255 or color RGB value 0x00RRGGBB
     *
     * @return true if the color index or RGB value has changed
     */
    public boolean setFillColor(final int iColor) {
        // Returns true while auto is on even if the color is unchanged, because clearing the flag
        // is itself a change.
        if ((this.m_iFillColor != iColor) || this.m_bAuto) {
            this.m_bAuto = false;
            this.m_iFillColor = iColor;
            return true;
        }
        return false;
    }

    /**
     * Set the brush pattern.
     *
     * @param pattern the new pattern for this brush
     *
     * @return true if the pattern was changed
     */
    public boolean setPattern(final int pattern) {
        // Same rule as setFillColor. Changing the style leaves m_objData as it was.
        if ((this.m_iStyle != pattern) || this.m_bAuto) {
            this.m_bAuto = false;
            this.m_iStyle = pattern;

            return true;
        }

        return false;
    }

    /**
     * Change the second color of the brush. The second color is the color of
     * the pattern for pattern brushes.
     *
     * @param iColor color index 0-255 or color RGB value 0x00RRGGBB
     *
     * @return true if the color index or RGB value has changed
     */
    public boolean setPatternColor(final int iColor) {
        if ((this.m_iPatternColor != iColor) || this.m_bAuto) {
            this.m_bAuto = false;
            this.m_iPatternColor = iColor;
            return true;
        }
        return false;
    }

    /**
     * Change the associated texture name
     *
     * @param texName texture name
     *
     * @return true if the name was changed
     */
    public boolean setTextureName(final String texName) {
        if (texName == null) {
            // A null name switches to hollow (style 0). The old data is kept, and the result
            // reflects only the style change.
            return this.setPattern(0);
        }

        if (this.isNamedTexture()) {
            if (texName.equals(this.m_objData)) {
                return false;
            }
        }

        // The result of setPattern is ignored, because a new name alone counts as a change. For
        // example, going from name "a" to "b" keeps style 89 and still returns true.
        this.setPattern(89);
        // The style is set before the data. Both must be in place before isNamedTexture reports
        // true.
        this.m_objData = texName;

        return true;
    }

    /**
     * Change the associated texture bytes
     *
     * @param texBytes texture bytes
     *
     * @return true if the bytes were changed
     */
    public boolean setTextureBytes(final byte[] texBytes) {
        if (texBytes == null) {
            return this.setPattern(0);
        }

        if (this.isTextureBytes()) {
            // Equality is by byte content, so a different array with the same bytes is not a
            // change.
            if (this.equalBytes(texBytes, this.m_objData)) {
                return false;
            }
        }

        this.setPattern(91);
        // The caller's array is stored without a copy, so later changes to it alter this brush.
        this.m_objData = texBytes;

        return true;
    }

    /**
     * Change the associated pattern bytes
     *
     * @param patBytes pattern bytes
     *
     * @return true if the bytes were changed
     */
    public boolean setPatternBytes(final byte[] patBytes) {
        if (patBytes == null) {
            return this.setPattern(0);
        }

        if (this.isPatternBytes()) {
            if (this.equalBytes(patBytes, this.m_objData)) {
                return false;
            }
        }

        this.setPattern(90);
        // The array is stored without a copy, as in setTextureBytes.
        this.m_objData = patBytes;

        return true;
    }

    public String toString() {
        return super.toString();
    }

    public boolean isMultipleGradient() {
        // Lists 55 through 64, the upper part of the gradient range. Styles 51-54 are single
        // gradients.
        return this.isGradient() && ((this.m_iStyle == 55) || (this.m_iStyle == 56)
                || (this.m_iStyle == 57) || (this.m_iStyle == 58) || (this.m_iStyle == 59)
                || (this.m_iStyle == 60) || (this.m_iStyle == 61) || (this.m_iStyle == 62)
                || (this.m_iStyle == 64) || (this.m_iStyle == 63));

    }

    public void invert() {
        // swap fill and pattern colors
        final int t = this.m_iPatternColor;
        // Only the colors are swapped. The style, auto flag and data are untouched, and calling
        // this twice restores the original colors.
        this.m_iPatternColor = this.m_iFillColor;
        this.m_iFillColor = t;
    }

}
