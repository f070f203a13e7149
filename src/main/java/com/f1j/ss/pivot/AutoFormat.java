/*
 * Holds a pivot range's auto-format settings and picks the rules engine that formats the range.
 * setType maps a short code to a newly built AbstractAutoFormat subclass stored in m_current. The
 * indent, top-subtotal, blank-line and rule queries all delegate to that object, while print
 * options and the grand-total alias are plain settings kept alongside. The constructor always
 * calls setIsClassic, so m_current is set before any delegating call. Copying takes two steps:
 * newInstance binds to the destination pivot range, then copy transfers the settings and rebuilds
 * the rules object through setType.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.pivot.autoformats.Classic;
import com.f1j.ss.pivot.autoformats.HeadDefault;
import com.f1j.ss.pivot.autoformats.None;
import com.f1j.ss.pivot.autoformats.Report1;
import com.f1j.ss.pivot.autoformats.Report10;
import com.f1j.ss.pivot.autoformats.Report2;
import com.f1j.ss.pivot.autoformats.Report3;
import com.f1j.ss.pivot.autoformats.Report4;
import com.f1j.ss.pivot.autoformats.Report5;
import com.f1j.ss.pivot.autoformats.Report6;
import com.f1j.ss.pivot.autoformats.Report7;
import com.f1j.ss.pivot.autoformats.Report8;
import com.f1j.ss.pivot.autoformats.Report9;
import com.f1j.ss.pivot.autoformats.Table1;
import com.f1j.ss.pivot.autoformats.Table10;
import com.f1j.ss.pivot.autoformats.Table2;
import com.f1j.ss.pivot.autoformats.Table3;
import com.f1j.ss.pivot.autoformats.Table4;
import com.f1j.ss.pivot.autoformats.Table5;
import com.f1j.ss.pivot.autoformats.Table6;
import com.f1j.ss.pivot.autoformats.Table7;
import com.f1j.ss.pivot.autoformats.Table8;
import com.f1j.ss.pivot.autoformats.Table9;
import com.f1j.ss.pivot.autoformats.TailDefault;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class AutoFormat extends Obj {
    private boolean m_isClassic;
    private boolean m_isIndented;
    private boolean m_repeatLabelsWhenPrinting;
    private String m_grandTotalAlias;
    /**
     * Rules object for the current type. setType replaces it with a new instance on every call, so
     * rules added earlier through addRule do not carry over.
     */
    private AbstractAutoFormat m_current;
    /**
     * Owning pivot range. The field queries and the head default rules read from it.
     */
    private final PivotRangeImpl m_pivotRange;
    /**
     * Type code from the constants below. Values outside 0 to 21 are stored as given but select
     * the Classic rules.
     */
    private short m_type;
    private boolean m_wantsPrintedTitles;
    /**
     * Code 0 has no case of its own in setType, so it reaches the default branch and selects
     * Classic rules. It is also the only code for which setType leaves m_isClassic true.
     */
    public static final short eFormatNoFormat = 0;
    public static final short eFormatReport1 = 1;
    public static final short eFormatReport2 = 2;
    public static final short eFormatReport3 = 3;
    public static final short eFormatReport4 = 4;
    public static final short eFormatReport5 = 5;
    public static final short eFormatReport6 = 6;
    public static final short eFormatReport7 = 7;
    public static final short eFormatReport8 = 8;
    public static final short eFormatReport9 = 9;
    public static final short eFormatReport10 = 10;
    public static final short eFormatTable1 = 11;
    public static final short eFormatTable2 = 12;
    public static final short eFormatTable3 = 13;
    public static final short eFormatTable4 = 14;
    public static final short eFormatTable5 = 15;
    public static final short eFormatTable6 = 16;
    public static final short eFormatTable7 = 17;
    public static final short eFormatTable8 = 18;
    public static final short eFormatTable9 = 19;
    public static final short eFormatTable10 = 20;
    public static final short eFormatNone = 21;
    /**
     * Counts the codes 0 through 21. The report and table bounds below match the literal ranges
     * tested by isReport (1 to 10) and isTable (11 to 20).
     */
    public static final int kNumFormats = 22;
    public static final int kFirstReport = 1;
    public static final int kLastReport = 10;
    public static final int kFirstTable = 11;
    public static final int kLastTable = 20;

    /**
     * Defaults are: not indented, no printed titles, labels repeated when printing and no
     * grand-total alias. setIsClassic then gives type 0 with Classic rules.
     */
    AutoFormat(PivotRangeImpl pivotRange) {
        this.m_pivotRange = pivotRange;
        this.m_isIndented = false;
        this.m_wantsPrintedTitles = false;
        this.m_repeatLabelsWhenPrinting = true;
        this.m_grandTotalAlias = null;
        setIsClassic();
    }

    AutoFormat(PivotRangeImpl pivotRange, boolean isClassic, short type, String aliasGT) {
        this(pivotRange);
        this.m_isClassic = isClassic;
        setType(type);
        this.m_grandTotalAlias = aliasGT;
    }

    @Override
    public Mutable newInstance(CopyInfo copyInfo) {
        // Only the pivot range link is set here, mapped to its copy through copyInfo; the settings
        // arrive later in copy.
        return new AutoFormat((PivotRangeImpl) this.m_pivotRange.getDstCopy(copyInfo));
    }

    @Override
    public void copy(Const src, CopyInfo copyInfo) {
        AutoFormat other = (AutoFormat) src;
        this.m_isIndented = other.m_isIndented;
        this.m_wantsPrintedTitles = other.m_wantsPrintedTitles;
        this.m_repeatLabelsWhenPrinting = other.m_repeatLabelsWhenPrinting;
        // setType builds a new rules object for the copy rather than sharing the source's one.
        setType(other.m_type);
        // Assigned after setType, which derives its own flag from the type, so the source's flag
        // is the one kept.
        this.m_isClassic = other.m_isClassic;
        this.m_grandTotalAlias = other.m_grandTotalAlias;
        super.copy(src, copyInfo);
    }

    public PivotRangeImpl getPivotRange() {
        return this.m_pivotRange;
    }

    public int getFieldCount() {
        return this.m_pivotRange.getFieldCount();
    }

    public FieldImpl getField(int iFieldId) {
        return this.m_pivotRange.getField(iFieldId);
    }

    public boolean wantAutoShowForField(int iFieldId) {
        return this.m_pivotRange.getField(iFieldId).wantAutoShow();
    }

    /**
     * Reads the current rules object, not the m_isIndented field.
     */
    protected boolean isIndented() {
        return this.m_current.isIndented();
    }

    protected boolean wantTopSubtotals() {
        return this.m_current.wantTopSubtotals();
    }

    protected AbstractAutoFormat.EBlankLines getBlankLines() {
        return this.m_current.getBlankLines();
    }

    /**
     * The print settings are stored here only and, unlike the layout queries above, never consult
     * m_current.
     */
    protected void setWantsPrintedTitles(boolean wantsPrintedTitles) {
        this.m_wantsPrintedTitles = wantsPrintedTitles;
    }

    protected void setRepeatLabelsWhenPrinting(boolean repeat) {
        this.m_repeatLabelsWhenPrinting = repeat;
    }

    protected boolean wantsPrintedTitles() {
        return this.m_wantsPrintedTitles;
    }

    protected boolean repeatLabelsWhenPrinting() {
        return this.m_repeatLabelsWhenPrinting;
    }

    /**
     * Example: setType(13) stores 13, sets m_isClassic false and installs a new Table3. setType(0)
     * or an unlisted code such as 25 reaches the default branch and installs Classic, though only
     * 0 leaves m_isClassic true.
     */
    protected void setType(short type) {
        this.m_type = type;
        this.m_isClassic = this.m_type == 0;
        switch (this.m_type) {
            case 1:
                this.m_current = getReport1();
                return;
            case 2:
                this.m_current = getReport2();
                return;
            case 3:
                this.m_current = getReport3();
                return;
            case 4:
                this.m_current = getReport4();
                return;
            case 5:
                this.m_current = getReport5();
                return;
            case 6:
                this.m_current = getReport6();
                return;
            case 7:
                this.m_current = getReport7();
                return;
            case 8:
                this.m_current = getReport8();
                return;
            case 9:
                this.m_current = getReport9();
                return;
            case 10:
                this.m_current = getReport10();
                return;
            case 11:
                this.m_current = getTable1();
                return;
            case 12:
                this.m_current = getTable2();
                return;
            case 13:
                this.m_current = getTable3();
                return;
            case 14:
                this.m_current = getTable4();
                return;
            case 15:
                this.m_current = getTable5();
                return;
            case 16:
                this.m_current = getTable6();
                return;
            case 17:
                this.m_current = getTable7();
                return;
            case 18:
                this.m_current = getTable8();
                return;
            case 19:
                this.m_current = getTable9();
                return;
            case 20:
                this.m_current = getTable10();
                return;
            case 21:
                this.m_current = getNone();
                return;
            default:
                this.m_current = getClassic();
                return;
        }
    }

    protected short getType() {
        return this.m_type;
    }

    /**
     * Resetting to type 0 also sets m_isClassic back to true and installs new Classic rules.
     */
    protected void setIsClassic() {
        setType((short) 0);
    }

    public boolean isClassic() {
        return this.m_isClassic;
    }

    protected boolean isNoneType() {
        return this.m_type == eFormatNone;
    }

    /**
     * The bounds equal kFirstTable and kLastTable. Types 0 and 21 count as neither table nor
     * report.
     */
    protected boolean isTable() {
        return this.m_type >= 11 && this.m_type <= 20;
    }

    protected boolean isReport() {
        return this.m_type >= 1 && this.m_type <= 10;
    }

    protected void setGTAlias(String gtAlias) {
        this.m_grandTotalAlias = gtAlias;
    }

    protected String getGTAlias() {
        return this.m_grandTotalAlias;
    }

    /**
     * Adds only to the current rules object, so a later setType discards the rule.
     */
    protected void addRule(Rule r) {
        this.m_current.add(r);
    }

    protected RulesEngine getRules() {
        return this.m_current;
    }

    /**
     * Built anew on each call from the pivot range's merged-label and classic-layout flags, unlike
     * m_current, which persists until setType.
     */
    protected RulesEngine getHeadDefaultRules() {
        return new HeadDefault(this, this.m_pivotRange.wantMergedLabels(), this.m_pivotRange.wantsClassicLayout());
    }

    /**
     * Also built anew on each call.
     */
    protected RulesEngine getTailDefaultRules() {
        return new TailDefault(this);
    }

    /**
     * Each factory below returns a new rules object bound to this AutoFormat; setType is their
     * only caller.
     */
    private AbstractAutoFormat getClassic() {
        return new Classic(this);
    }

    private AbstractAutoFormat getNone() {
        return new None(this);
    }

    private AbstractAutoFormat getReport1() {
        return new Report1(this);
    }

    private AbstractAutoFormat getReport2() {
        return new Report2(this);
    }

    private AbstractAutoFormat getReport3() {
        return new Report3(this);
    }

    private AbstractAutoFormat getReport4() {
        return new Report4(this);
    }

    private AbstractAutoFormat getReport5() {
        return new Report5(this);
    }

    private AbstractAutoFormat getReport6() {
        return new Report6(this);
    }

    private AbstractAutoFormat getReport7() {
        return new Report7(this);
    }

    private AbstractAutoFormat getReport8() {
        return new Report8(this);
    }

    private AbstractAutoFormat getReport9() {
        return new Report9(this);
    }

    private AbstractAutoFormat getReport10() {
        return new Report10(this);
    }

    private AbstractAutoFormat getTable1() {
        return new Table1(this);
    }

    private AbstractAutoFormat getTable2() {
        return new Table2(this);
    }

    private AbstractAutoFormat getTable3() {
        return new Table3(this);
    }

    private AbstractAutoFormat getTable4() {
        return new Table4(this);
    }

    private AbstractAutoFormat getTable5() {
        return new Table5(this);
    }

    private AbstractAutoFormat getTable6() {
        return new Table6(this);
    }

    private AbstractAutoFormat getTable7() {
        return new Table7(this);
    }

    private AbstractAutoFormat getTable8() {
        return new Table8(this);
    }

    private AbstractAutoFormat getTable9() {
        return new Table9(this);
    }

    private AbstractAutoFormat getTable10() {
        return new Table10(this);
    }
}
