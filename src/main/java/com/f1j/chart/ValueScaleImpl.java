/*
 * Maintains the numeric range and tick spacing of a chart value axis. It picks rounded bounds and
 * units automatically from the axis data, or keeps the minimum, maximum and units a caller sets.
 * Bounds and units are held in scale units, which are base-10 exponents when the scale is
 * logarithmic, and are converted to actual values only at the public getters and setters. Data
 * changes flow through updateData and updateMinMax, which read the data extremes and call
 * validate. validate runs scaleLinear or scaleLogarithmic once per invalidation, then walks the
 * tick positions to fill the major and minor value lists; setters mark the scale stale through
 * invalidate so the next validate recomputes.
 */
package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DoubleArray;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

public class ValueScaleImpl extends ScaleImpl {
    ValueScaleImpl(AxisImpl axis) {
        super(axis);
    }

    protected ValueScaleImpl(ValueScaleImpl scale, CopyInfo copyInfo) {
        super(scale, copyInfo);
    }

    public Mutable newInstance(CopyInfo copyInfo) {
        return new ValueScaleImpl(this, copyInfo);
    }

    /**
     * Only the settings are copied. Both validation flags are cleared so the copy recomputes its
     * scale and re-reads its data before use, and the base class copy runs last.
     */
    public void copy(Const copyObj, CopyInfo copyInfo) {
        ValueScaleImpl copyScale = (ValueScaleImpl)copyObj;
        this.m_dMajorUnit = copyScale.m_dMajorUnit;
        this.m_dMinorUnit = copyScale.m_dMinorUnit;
        this.m_dMinimum = copyScale.m_dMinimum;
        this.m_dMaximum = copyScale.m_dMaximum;
        this.m_dDataMin = copyScale.m_dDataMin;
        this.m_dDataMax = copyScale.m_dDataMax;
        this.m_bAutoMin = copyScale.m_bAutoMin;
        this.m_bAutoMax = copyScale.m_bAutoMax;
        this.m_bAutoMajor = copyScale.m_bAutoMajor;
        this.m_bAutoMinor = copyScale.m_bAutoMinor;
        this.m_bLogarithmic = copyScale.m_bLogarithmic;
        this.m_bScaleValidated = false;
        this.m_bDataValidated = false;
        super.copy(copyObj, copyInfo);
    }

    public boolean doCrossBetween() {
        return false;
    }

    public boolean doOptimizeLabelFrequency() {
        return false;
    }

    public boolean doPercent() {
        return this.getAxes().doPercent();
    }

    public double getIntersection() {
        return this.getIntersectionForLayout();
    }

    /**
     * Chooses the crossing point in scale units, then converts it. Crossing at the maximum falls
     * back to the minimum on 3D charts. The automatic case clamps zero into the range: min -20 and
     * max 50 cross at 0, while min 10 and max 50 cross at 10.
     */
    public double getIntersectionForLayout() {
        double intersection;
        if (this.m_bCrossMin) {
            intersection = this.m_dMinimum;
        } else if (this.m_bCrossMax) {
            intersection = this.do3Dimensional() ? this.m_dMinimum : this.m_dMaximum;
        } else if (this.m_bAutoIntersection) {
            intersection = com.f1j.math.Math.bound(this.m_dMinimum, 0.0, this.m_dMaximum);
        } else {
            intersection = this.m_dIntersection;
        }

        return this.scale2ActualValue(intersection);
    }

    public int getLabelCountForLayout() {
        return this.getValueCount();
    }

    public int getLabelIndexFromLayoutIndex(int layoutIndex) {
        return layoutIndex;
    }

    public int getMajorDivisions() throws F1Exception {
        return this.getMajorDivisionsForLayout();
    }

    /**
     * Positions count both ends, so 0..100 with a major unit of 10 gives 11 positions and 10
     * divisions. The count is only current after scaleLinear or scaleLogarithmic has run.
     */
    public int getMajorDivisionsForLayout() {
        return this.m_walk.m_iMajorPositions - 1;
    }

    /**
     * On a logarithmic scale the stored unit is a number of decades, so a stored unit of 2 is
     * reported as 100.
     */
    public double getMajorUnit() throws F1Exception {
        return this.scale2ActualValue(this.m_dMajorUnit);
    }

    public double getMaximum() throws F1Exception {
        return this.scale2ActualValue(this.m_dMaximum);
    }

    public double getMinimum() throws F1Exception {
        return this.scale2ActualValue(this.m_dMinimum);
    }

    public int getMinorDivisions() throws F1Exception {
        return this.m_walk.m_iMinorPositions - 1;
    }

    public double getMinorUnit() throws F1Exception {
        return this.scale2ActualValue(this.m_dMinorUnit);
    }

    public DoubleArray getMinorValues() {
        return this.m_minorValues;
    }

    public int getMinorValueCount() {
        return this.m_minorValues.getSize();
    }

    /**
     * Measures the fraction in scale units: linear 0..200 puts 50 at 0.25, and logarithmic
     * exponents 0..3 put 100 at 2/3. With bCheckRange, out-of-range values clamp to 0 or 1. An
     * empty or reversed range yields 0.
     */
    public double getPercentOfValue(double value, boolean bCheckRange) {
        double scaleRange = this.m_dMaximum - this.m_dMinimum;
        double valueScaled = this.actual2ScaleValue(value);
        if (bCheckRange) {
            valueScaled = com.f1j.math.Math.bound(this.m_dMinimum, valueScaled, this.m_dMaximum);
        }

        return scaleRange <= (double)0.0F ? (double)0.0F : (valueScaled - this.m_dMinimum) / scaleRange;
    }

    public int getTickCountForLayout(boolean major) {
        return major ? this.getValueCount() : this.getMinorValueCount();
    }

    public int getTickIndexFromLayoutIndex(int layoutIndex, boolean major) {
        return layoutIndex;
    }

    public short getType() {
        return 1;
    }

    public boolean isAutomatic() throws F1Exception {
        return this.m_bAutoMin && this.m_bAutoMax && this.m_bAutoMajor && this.m_bAutoMinor;
    }

    public boolean isAutoMajorUnit() throws F1Exception {
        return this.m_bAutoMajor;
    }

    public boolean isAutoMaximum() throws F1Exception {
        return this.m_bAutoMax;
    }

    public boolean isAutoMinimum() throws F1Exception {
        return this.m_bAutoMin;
    }

    public boolean isAutoMinorUnit() throws F1Exception {
        return this.m_bAutoMinor;
    }

    public boolean isLogarithmic() throws F1Exception {
        return this.m_bLogarithmic;
    }

    public boolean isScaledForLayout() {
        return this.m_bAutoMajor && !this.m_bLogarithmic;
    }

    /**
     * All four flags change together. Switching on re-reads the data extremes and rescales;
     * switching off leaves the current computed bounds and units in place as the manual settings.
     */
    public void setAutomatic(boolean isAuto) throws F1Exception {
        if (this.isAutomatic() != isAuto) {
            this.m_bAutoMajor = this.m_bAutoMax = this.m_bAutoMin = this.m_bAutoMinor = isAuto;
            if (isAuto) {
                this.invalidateAndUpdateMinMax();
            }

        }
    }

    /**
     * Turning the flag on triggers a data re-read and rescale; turning it off only records the
     * flag.
     */
    public void setAutoMajorUnit(boolean isAuto) throws F1Exception {
        if (this.m_bAutoMajor != isAuto) {
            this.m_bAutoMajor = isAuto;
            if (isAuto) {
                this.invalidateAndUpdateMinMax();
            }

        }
    }

    public void setAutoMaximum(boolean isAuto) throws F1Exception {
        if (this.m_bAutoMax != isAuto) {
            this.m_bAutoMax = isAuto;
            if (isAuto) {
                this.invalidateAndUpdateMinMax();
            }

        }
    }

    public void setAutoMinimum(boolean isAuto) throws F1Exception {
        if (this.m_bAutoMin != isAuto) {
            this.m_bAutoMin = isAuto;
            if (isAuto) {
                this.invalidateAndUpdateMinMax();
            }

        }
    }

    public void setAutoMinorUnit(boolean isAuto) throws F1Exception {
        if (this.m_bAutoMinor != isAuto) {
            this.m_bAutoMinor = isAuto;
            if (isAuto) {
                this.invalidateAndUpdateMinMax();
            }

        }
    }

    /**
     * A manual intersection goes through actual2ScaleValueAPI, so on a logarithmic scale it must
     * be positive and is rounded down to a whole power of ten. A single invalidation covers a
     * change of the value, the auto flag, or both.
     */
    public void setIntersection(double intersection, boolean isAuto) throws F1Exception {
        boolean doInvalidate = false;
        if (!isAuto) {
            intersection = this.actual2ScaleValueAPI(intersection, false, true);
            if (this.m_dIntersection != intersection) {
                this.m_dIntersection = intersection;
                doInvalidate = true;
            }
        }

        if (this.m_bAutoIntersection != isAuto) {
            this.m_bAutoIntersection = isAuto;
            doInvalidate = true;
        }

        if (doInvalidate) {
            this.invalidate(false);
        }

    }

    /**
     * The data extremes depend on the mode, so invalidateAllPlotValues clears the data flag and
     * re-reads them in the new mode when a bound is automatic.
     */
    public void setLogarithmic(boolean isLogarithmic) throws F1Exception {
        if (this.m_bLogarithmic != isLogarithmic) {
            this.m_bLogarithmic = isLogarithmic;
            this.invalidateAllPlotValues();
        }

    }

    /**
     * Does nothing while all four settings are automatic. Otherwise the range is split evenly:
     * 0..100 with 4 divisions requests a major unit of 25. setMajorUnit still ignores the request
     * while the major unit itself is automatic.
     */
    public void setMajorDivisions(int divisions) throws F1Exception {
        if (!Helpers.checkValueScaleDivisions(divisions)) {
            ObjConst.throwF1BadArgument();
        }

        if (!this.isAutomatic()) {
            this.setMajorUnit(this.scale2ActualValue((this.m_dMaximum - this.m_dMinimum) / (double)divisions));
        }

    }

    /**
     * Ignored while the major unit is automatic. On a logarithmic scale the unit must be at least
     * 10 and becomes whole decades rounded down, so 500 gives 2; on a linear scale it must be
     * positive.
     */
    public void setMajorUnit(double unit) throws F1Exception {
        if (!this.m_bAutoMajor) {
            unit = this.actual2ScaleValueAPI(unit, true, true);
            if (this.m_dMajorUnit != unit) {
                this.m_dMajorUnit = unit;
                this.invalidate(false);
            }

        }
    }

    /**
     * Converts and stores without invalidating and without checking the auto flag; the return
     * value tells setMinAndMax whether anything changed. A logarithmic maximum is rounded up, so
     * 50 becomes exponent 2 (100).
     */
    public boolean setMaximum(double maximum) throws F1Exception {
        maximum = this.actual2ScaleValueAPI(maximum, false, false);
        if (this.m_dMaximum != maximum) {
            this.m_dMaximum = maximum;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as setMaximum, except that a logarithmic minimum is rounded down, so 50 becomes
     * exponent 1 (10).
     */
    public boolean setMinimum(double minimum) throws F1Exception {
        minimum = this.actual2ScaleValueAPI(minimum, false, true);
        if (this.m_dMinimum != minimum) {
            this.m_dMinimum = minimum;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The min < max check applies only when both ends are manual. Each end is stored only if it is
     * manual.
     */
    public void setMinAndMax(double min, double max) throws F1Exception {
        if (!this.m_bAutoMin && !this.m_bAutoMax && min >= max) {
            ObjConst.throwF1BadArgument();
        }

        boolean doInvalidate = false;
        if (!this.m_bAutoMin && this.setMinimum(min)) {
            doInvalidate = true;
        }

        if (!this.m_bAutoMax && this.setMaximum(max)) {
            doInvalidate = true;
        }

        if (doInvalidate) {
            this.invalidate(false);
        }

    }

    public void setMinorDivisions(int divisions) throws F1Exception {
        if (!Helpers.checkValueScaleDivisions(divisions)) {
            ObjConst.throwF1BadArgument();
        }

        if (!this.isAutomatic()) {
            this.setMinorUnit(this.scale2ActualValue((this.m_dMaximum - this.m_dMinimum) / (double)divisions));
        }

    }

    public void setMinorUnit(double unit) throws F1Exception {
        if (!this.m_bAutoMinor) {
            unit = this.actual2ScaleValueAPI(unit, true, true);
            if (this.m_dMinorUnit != unit) {
                this.m_dMinorUnit = unit;
                this.invalidate(false);
            }

        }
    }

    /**
     * Fills one base level with every major tick value. Minor tick values are gathered only while
     * the minor grid or minor ticks are visible. Both walks share m_walk, so the major walk must
     * finish before the minor one starts.
     */
    public void updateValues() {
        this.setBaseLevelCount(1);
        Array array = this.getMainLevel();
        this.assureValueCount(array, 0);

        for(Walk l_walk = this.getFirstWalkData(true); l_walk != null; l_walk = this.getNextWalkData()) {
            this.addValue(array, l_walk.m_dCurValue);
        }

        if (this.m_axis.m_minorGrid.isVisible() || this.m_axis.m_minorTick.isVisible()) {
            this.m_minorValues.setSize(0, false);

            for(Walk l_walk = this.getFirstWalkData(false); l_walk != null; l_walk = this.getNextWalkData()) {
                this.m_minorValues.add(l_walk.m_dCurValue);
            }
        } else {
            this.m_minorValues.clear();
        }

    }

    /**
     * Linear scaling aims for at most 10 major divisions. updateValues must follow because the
     * value lists depend on the new bounds and units.
     */
    public void validate() {
        if (!this.m_bScaleValidated) {
            if (this.m_bLogarithmic) {
                this.scaleLogarithmic();
            } else {
                this.scaleLinear(10);
            }

            this.updateValues();
            this.m_bScaleValidated = true;
        }
    }

    public FormatBuffer valueToBufferForLayout(int valueIndex, int numberStyle, FormatBuffer formatBuffer) {
        return this.valueToBuffer(valueIndex, numberStyle, formatBuffer);
    }

    /**
     * On a logarithmic scale, a range (unit) below 10, which is under one decade, throws; any
     * other value at or below zero also throws. The exponent is then floored for minimum-side
     * values and ceiled otherwise. On a linear scale only ranges are checked, and they must be
     * positive.
     */
    double actual2ScaleValueAPI(double actualValue, boolean isRange, boolean isMin) throws F1Exception {
        double scaleValue;
        if (this.m_bLogarithmic) {
            if (isRange) {
                if (actualValue < (double)10.0F) {
                    ObjConst.throwF1BadArgument();
                }
            } else if (actualValue <= (double)0.0F) {
                ObjConst.throwF1BadArgument();
            }

            scaleValue = this.actual2ScaleValue(actualValue);
            scaleValue = isMin ? com.f1j.math.Math.floor(scaleValue) : com.f1j.math.Math.ceil(scaleValue);
        } else {
            if (isRange && actualValue <= (double)0.0F) {
                ObjConst.throwF1BadArgument();
            }

            scaleValue = this.actual2ScaleValue(actualValue);
        }

        return scaleValue;
    }

    /**
     * Non-percent axes borrow the format of the first data point of the first series: the X format
     * when the axis type is 0, else the Y format. With no series or no data points the result is
     * null.
     */
    ValueFormat getLinkedValueFormat(int componentIndex) {
        ValueFormat linkedValueFormat = null;
        PlotImpl plotImpl = this.getPlot();
        if (this.doPercent()) {
            linkedValueFormat = this.getChart().getGlobalPercentValueFormat();
        } else if (plotImpl.getSeriesCount() > 0) {
            SeriesImpl seriesImpl = plotImpl.getFirstSeriesFromID();
            if (seriesImpl.getDataPointCount() > 0) {
                DataPointImpl dataPointImpl = seriesImpl.getFirstDataPoint();
                linkedValueFormat = this.getAxisType() == 0 ? dataPointImpl.getXValueFormat() : dataPointImpl.getYValueFormat();
            }
        }

        return linkedValueFormat;
    }

    /**
     * Starts as a linear 0..1 scale with everything automatic, so the first data update replaces
     * these values.
     */
    void init() {
        super.init();
        this.m_dDataMin = this.m_dMinimum = (double)0.0F;
        this.m_dDataMax = this.m_dMaximum = (double)1.0F;
        this.m_dMajorUnit = (double)1.0F;
        this.m_dMinorUnit = 0.2;
        this.m_bDataValidated = false;
        this.m_bScaleValidated = false;
        this.m_bLogarithmic = false;
        this.m_bAutoMinor = this.m_bAutoMajor = this.m_bAutoMax = this.m_bAutoMin = true;
    }

    /**
     * The axes' plot values are marked stale too, because plotted positions depend on the scale
     * range.
     */
    void invalidate(boolean invalidateTitle) {
        this.m_bScaleValidated = false;
        this.m_axis.m_axes.invalidatePlotValues(true);
        super.invalidate(invalidateTitle);
    }

    void invalidateAll(boolean invalidateTitle) {
        this.m_axis.m_axes.invalidatePlotValues(true);
        super.invalidateAll(invalidateTitle);
    }

    /**
     * Unlike invalidate, also clears the data flag and re-reads the data extremes, since
     * getValueMin and getValueMax take the logarithmic flag.
     */
    private void invalidateAllPlotValues() {
        this.m_bScaleValidated = false;
        this.m_axis.m_axes.invalidatePlotValues(false);
        this.m_bDataValidated = false;
        this.updateMinMax();
        super.invalidate(false);
    }

    private void invalidateAndUpdateMinMax() {
        this.updateMinMax();
        this.invalidate(false);
    }

    boolean isAnyAutomatic() {
        return this.m_bAutoMin || this.m_bAutoMax || this.m_bAutoMajor || this.m_bAutoMinor;
    }

    boolean isScaleValidated() {
        return this.m_bScaleValidated;
    }

    /**
     * Display values supplied by the data source win, indexed by series and then by value.
     * Otherwise the base value is used, divided by 100 on percent axes, so 50 becomes 0.5.
     */
    Value getDisplayValue(int seriesIndex, int valueIndex) {
        if (this.m_displayValues.isEmpty()) {
            Value displayValue = super.getDisplayValue(seriesIndex, valueIndex);
            return this.doPercent() ? this.getChart().getGlobalValue(displayValue.getNumber() / (double)100.0F) : displayValue;
        } else {
            Array valueArray = (Array)this.m_displayValues.getObject(seriesIndex);
            return (Value)valueArray.getObject(valueIndex);
        }
    }

    /**
     * Reloading the extremes can rescale before the display values for this axis type and index
     * are refreshed.
     */
    void updateData() {
        this.m_bDataValidated = false;
        this.updateMinMax();
        this.getDataSource().getAxisScaleValues(this.getAxisType(), this.getAxisIndex(), this.m_displayValues);
    }

    /**
     * Data is read only when a bound is automatic; with both bounds manual, nothing is read and
     * the data flag stays false. After a read, the scale is recomputed at once.
     */
    private void updateMinMax() {
        if (!this.m_bDataValidated && (this.m_bAutoMin || this.m_bAutoMax)) {
            this.m_dDataMin = this.m_axis.getValueMin(this.m_bLogarithmic);
            this.m_dDataMax = this.m_axis.getValueMax(this.m_bLogarithmic);
            this.m_bDataValidated = true;
            this.m_bScaleValidated = false;
            this.validate();
        }

    }

    /**
     * Returns the first position even if it is overlapped, or null when there are no positions.
     */
    private Walk getFirstWalkData(boolean isMajor) {
        this.m_walk.init(isMajor);
        return this.m_walk.getNumPositions() > 0 ? this.getWalkValue() : null;
    }

    /**
     * Recursively skips overlapped positions and returns null past the last one. Skipped positions
     * still pass through getWalkValue, which keeps the cached decade base for logarithmic minor
     * ticks current.
     */
    private Walk getNextWalkData() {
        ++this.m_walk.m_iCurPosition;
        if (this.m_walk.m_iCurPosition < this.m_walk.getNumPositions()) {
            this.m_walk = this.getWalkValue();
            return this.m_walk.isOverlapped() ? this.getNextWalkData() : this.m_walk;
        } else {
            return null;
        }
    }

    /**
     * Logarithmic minor ticks use ten slots per minor interval. Slot 0 caches the interval's base
     * power of ten, and slot d gives (d+1)^minorUnit times that base. With minimum 0 and minor
     * unit 1, position 23 (base 100, cached at 20) gives 4 × 100 = 400, so positions must be
     * visited in increasing order.
     */
    private Walk getWalkValue() {
        if (this.m_bLogarithmic && !this.m_walk.m_bMajor) {
            int scaleLevel = (int)((double)(this.m_walk.m_iCurPosition / 10) * this.m_dMinorUnit);
            int decimal = this.m_walk.m_iCurPosition % 10;
            if (decimal == 0) {
                this.m_walk.m_dTempValue = this.scale2ActualValue(this.m_dMinimum + (double)scaleLevel);
            }

            double factor = Math.pow((double)(decimal + 1), this.m_dMinorUnit);
            this.m_walk.setCurValue(factor * this.m_walk.m_dTempValue);
        } else {
            double factor = this.m_walk.m_bMajor ? this.m_dMajorUnit : this.m_dMinorUnit;
            this.m_walk.setCurValue(this.scale2ActualValue(this.m_dMinimum + factor * (double)this.m_walk.m_iCurPosition));
        }

        return this.m_walk;
    }

    /**
     * Keeps manual settings and then recalculates the tick position counts; step is the largest
     * wanted number of major divisions.
     */
    public void scaleLinear(int step) {
        if (this.isAnyAutomatic()) {
            double minimum = this.m_dMinimum;
            double maximum = this.m_dMaximum;
            double majorUnit = this.m_dMajorUnit;
            double minorUnit = this.m_dMinorUnit;
            double dataMin = this.m_dDataMin;
            double dataMax = this.m_dDataMax;
            boolean doAutoRange = this.isAutoMinAndMax();
            boolean doCrossAtZero = !this.doPercent();
            boolean doOffset = doCrossAtZero && this.doOffsetPrimary();
            boolean usedVisibleMinVal = false;
            boolean usedVisibleMaxVal = false;
            // Applies when both bounds are automatic and one-sided data lie within a factor of
            // 1.2. Zero is not forced in; instead, the near end moves two thirds of the data
            // extent toward zero, and 2D non-polar charts get a 5% margin at the far end. Data
            // 100..110 become about 93.33..110.5.
            if ((doOffset || doCrossAtZero) && doAutoRange && dataMin != dataMax) {
                if (dataMin > (double)0.0F && dataMax > (double)0.0F) {
                    if (dataMin * 1.2 >= dataMax) {
                        double extent = dataMax - dataMin;
                        if (doOffset) {
                            dataMax += extent * 0.049999999999997;
                            usedVisibleMaxVal = true;
                        }

                        if (doCrossAtZero) {
                            dataMin -= extent * 0.666666666666667;
                            usedVisibleMinVal = true;
                        }
                    }
                } else if (dataMin < (double)0.0F && dataMax < (double)0.0F && com.f1j.math.Math.fabs(dataMax) * 1.2 >= com.f1j.math.Math.fabs(dataMin)) {
                    double extent = dataMax - dataMin;
                    if (doOffset) {
                        dataMin -= extent * 0.049999999999997;
                        usedVisibleMinVal = true;
                    }

                    if (doCrossAtZero) {
                        dataMax += extent * 0.666666666666667;
                        usedVisibleMaxVal = true;
                    }
                }
            }

            // Otherwise the range is stretched to include zero, and a nonzero far end gets a 5%
            // margin on offset charts, so data 0..87 become 0..91.35.
            if (!usedVisibleMinVal) {
                if (dataMin > (double)0.0F) {
                    dataMin = (double)0.0F;
                } else if (doOffset) {
                    dataMin *= 1.049999999999997;
                }
            }

            if (!usedVisibleMaxVal) {
                if (dataMax < (double)0.0F) {
                    dataMax = (double)0.0F;
                } else if (doOffset) {
                    dataMax *= 1.049999999999997;
                }
            }

            // A single data value still needs a nonzero span.
            if (dataMin == dataMax) {
                ++dataMax;
            }

            // Lower the division count until the major unit gives at most the requested number of divisions.
            int attempts;
            for(attempts = step; attempts > 0; --attempts) {
                if (this.m_bAutoMajor) {
                    // The trial unit is reduced to a mantissa in [1, 10) and a power of ten.
                    // tenPower drops for spans under 1 because the int cast truncates toward zero.
                    // Each break the mantissa reaches selects the next allowed factor: 91.35 over
                    // 10 is 9.135, which gives 10, while a mantissa of 2.5 gives 2.
                    double valueRange = com.f1j.math.Math.fabs((this.m_bAutoMax ? dataMax : this.m_dMaximum) - (this.m_bAutoMin ? dataMin : this.m_dMinimum)) / (double)attempts;
                    int tenPower = (int)com.f1j.math.Math.log10(valueRange);
                    if (valueRange < (double)1.0F) {
                        --tenPower;
                    }

                    double tenFactor = com.f1j.math.Math.pow10(tenPower);
                    double factorWork = valueRange / tenFactor;
                    int factor = 0;

                    for(int breakIndex = 0; breakIndex < 3 && factorWork >= kFactorBreaks[breakIndex]; ++breakIndex) {
                        factor = breakIndex + 1;
                    }

                    majorUnit = kAllowedFactors[factor] * tenFactor;
                    if (!this.m_bAutoMinor) {
                        majorUnit = java.lang.Math.max(majorUnit, minorUnit);
                    }
                }

                // Automatic bounds round outward to multiples of the major unit. Against a manual
                // other end, they sit a whole number of units away: manual max 95, unit 20 and a
                // computed min of -10 give a span of 105, rounded up to 120, so the min becomes
                // -25.
                if (this.m_bAutoMin) {
                    minimum = this.autoValueFromMajor(dataMin, majorUnit, doOffset);
                    if (!this.m_bAutoMax) {
                        minimum = maximum - this.autoDifferenceFromManual(maximum, minimum, majorUnit);
                    }
                }

                if (this.m_bAutoMax) {
                    maximum = this.autoValueFromMajor(dataMax, majorUnit, doOffset);
                    if (!this.m_bAutoMin) {
                        maximum = minimum + this.autoDifferenceFromManual(maximum, minimum, majorUnit);
                    }
                }

                if (minimum >= maximum) {
                    minimum = maximum - majorUnit;
                }

                // A manual major unit stops the loop at once. Otherwise too many divisions retry
                // with one fewer, which widens the trial unit.
                if (!this.m_bAutoMajor || (maximum - minimum) / majorUnit <= (double)step) {
                    break;
                }
            }

            // After searching down to a single division, one major unit spans the whole range.
            if (attempts <= 1) {
                majorUnit = maximum - minimum;
            }

            // An automatic minor unit is a fifth of the major unit; a manual one is capped at the
            // major unit. checkUnit then limits each unit to at most 500 steps across the range.
            if (this.m_bAutoMinor) {
                minorUnit = majorUnit / (double)5.0F;
            } else {
                minorUnit = java.lang.Math.min(majorUnit, minorUnit);
            }

            majorUnit = this.checkUnit(majorUnit, minimum, maximum);
            minorUnit = this.checkUnit(minorUnit, minimum, maximum);
            this.m_dMinimum = minimum;
            this.m_dMaximum = maximum;
            this.m_dMajorUnit = majorUnit;
            this.m_dMinorUnit = minorUnit;
        }

        // The small delta keeps a ratio like 9.99999 from truncating to 9, so 0..100 with units 10
        // and 2 gives 11 and 51 positions.
        this.m_walk.m_iMajorPositions = 1 + (int)((this.m_dMaximum - this.m_dMinimum) / this.m_dMajorUnit + 2.0E-5);
        this.m_walk.m_iMinorPositions = 1 + (int)((this.m_dMaximum - this.m_dMinimum) / this.m_dMinorUnit + 2.0E-5);
    }

    private double autoDifferenceFromManual(double valueMax, double valueMin, double unit) {
        return unit * (double)((int)com.f1j.math.Math.ceil(com.f1j.math.Math.fabs(valueMax - valueMin) / unit));
    }

    /**
     * Rounds the magnitude up to a multiple of majorUnit and keeps the sign. An exact multiple
     * stays put unless doExactRatio is set: 100 with unit 10 gives 100 or 110, while 87 gives 90
     * either way. Zero stays zero.
     */
    private double autoValueFromMajor(double value, double majorUnit, boolean doExactRatio) {
        double val = (double)0.0F;
        if (value != (double)0.0F) {
            double ratio = com.f1j.math.Math.fabs(value) / majorUnit;
            int precision = (int)(ratio + (double)1.0F);
            if (!doExactRatio && ratio + (double)1.0F - (double)precision < 2.0E-5) {
                --precision;
            }

            val = majorUnit * (double)precision;
            if (value < (double)0.0F) {
                val = -val;
            }
        }

        return val;
    }

    /**
     * A range of 1000 with unit 1 would take 1000 steps, so the unit becomes 2.
     */
    private double checkUnit(double vMajorUnit, double vMin, double vMax) {
        double finalUnit = vMajorUnit;
        double range = vMax - vMin;
        if (range / vMajorUnit > (double)500.0F) {
            finalUnit = range / (double)500.0F;
        }

        return finalUnit;
    }

    private boolean isAutoMinAndMax() {
        return this.m_bAutoMin && this.m_bAutoMax;
    }

    /**
     * Works in decade exponents. Data 3..4500 become about 0.48..3.65, then are floored and ceiled
     * to 0..4, and an automatic major unit of one decade gives five major positions. The low end
     * is never above exponent 0, which is actual value 1.
     */
    private void scaleLogarithmic() {
        if (this.isAnyAutomatic()) {
            double minimum = this.m_dMinimum;
            double maximum = this.m_dMaximum;
            double majorUnit = this.m_dMajorUnit;
            double minorUnit = this.m_dMinorUnit;
            double dataMin = this.actual2ScaleValue(this.m_dDataMin);
            double dataMax = this.actual2ScaleValue(this.m_dDataMax);
            if (dataMin > dataMax) {
                double dataTemp = dataMax;
                dataMax = dataMin;
                dataMin = dataTemp;
            }

            if (dataMin > (double)0.0F) {
                dataMin = (double)0.0F;
            }

            if (dataMax < (double)0.0F) {
                dataMax = (double)0.0F;
            }

            if (dataMin == dataMax) {
                ++dataMax;
            }

            if (this.m_bAutoMajor) {
                majorUnit = (double)1.0F;
            }

            if (this.m_bAutoMin) {
                minimum = com.f1j.math.Math.floor(dataMin);
                if (!this.m_bAutoMax) {
                    minimum = maximum - majorUnit * com.f1j.math.Math.ceil((maximum - minimum) / majorUnit);
                }
            }

            if (this.m_bAutoMax) {
                maximum = com.f1j.math.Math.ceil(dataMax);
                if (!this.m_bAutoMin) {
                    maximum = minimum + majorUnit * com.f1j.math.Math.ceil((maximum - minimum) / majorUnit);
                }
            }

            if (this.isAutoMinAndMax()) {
                maximum = minimum + majorUnit * com.f1j.math.Math.ceil((maximum - minimum) / majorUnit);
            }

            if (this.m_bAutoMinor) {
                minorUnit = majorUnit;
            }

            this.m_dMinimum = minimum;
            this.m_dMaximum = maximum;
            this.m_dMajorUnit = majorUnit;
            this.m_dMinorUnit = minorUnit;
        }

        // Minor positions are ten slots per minor interval, matching getWalkValue, so 0..4 with a
        // minor unit of 1 gives 40.
        this.m_walk.m_iMajorPositions = 1 + (int)((this.m_dMaximum - this.m_dMinimum) / this.m_dMajorUnit + 2.0E-5);
        double l_dTempMinor = (this.m_dMaximum - this.m_dMinimum) / this.m_dMinorUnit;
        this.m_walk.m_iMinorPositions = 10 * (int)l_dTempMinor;
    }

    /**
     * Nonpositive values map to exponent 0 rather than failing.
     */
    private double actual2ScaleValue(double actualValue) {
        if (this.m_bLogarithmic) {
            actualValue = actualValue > (double)0.0F ? com.f1j.math.Math.log10(actualValue) : (double)0.0F;
        }

        return actualValue;
    }

    /**
     * Truncating the exponent makes logarithmic bounds and units come out as powers of ten.
     */
    private double scale2ActualValue(double scaleValue) {
        if (this.m_bLogarithmic) {
            scaleValue = com.f1j.math.Math.pow10((int)scaleValue);
        }

        return scaleValue;
    }

    /**
     * Margins apply only on 2D charts without polar axes.
     */
    private boolean doOffsetPrimary() {
        return !this.do3Dimensional() && !this.getChart().usesAxesPolar();
    }

    /**
     * Held in scale units: plain values on a linear scale, base-10 exponents on a logarithmic one.
     */
    public double m_dMinimum;
    public double m_dMaximum;
    public double m_dMajorUnit;
    public double m_dMinorUnit;
    public boolean m_bAutoMin;
    public boolean m_bAutoMax;
    public boolean m_bAutoMajor;
    public boolean m_bAutoMinor;
    public boolean m_bLogarithmic;
    /**
     * Data extremes in actual units; scaleLogarithmic converts them, while scaleLinear uses them
     * directly.
     */
    private double m_dDataMin;
    private double m_dDataMax;
    private boolean m_bScaleValidated;
    /**
     * Set once the data extremes have been read for the current data and mode.
     */
    private boolean m_bDataValidated;
    /**
     * A single shared cursor that getFirstWalkData resets, so only one walk can run at a time.
     */
    private Walk m_walk = new Walk();
    private DoubleArray m_minorValues = new DoubleArray();
    /**
     * Per-series arrays of display values from the data source; empty when the source supplies
     * none.
     */
    private Array m_displayValues = new Array(Array.class);
    private static final int kLogMinorIntervals = 10;
    /**
     * The mantissas a major unit may take, chosen by how many kFactorBreaks entries the trial
     * mantissa reaches.
     */
    private static final double[] kAllowedFactors = new double[]{(double)1.0F, (double)2.0F, (double)5.0F, (double)10.0F};
    private static final double[] kFactorBreaks = new double[]{1.414214, 3.162278, 7.071068};
    private static final double kOffsetMax = 1.049999999999997;
    private static final double kOffsetMinWithMax = 0.666666666666667;
    private static final double kOffsetMaxWithMin = 0.049999999999997;
    private static final double kOffsetDifference = 1.2;
    private static final double kRoundingDelta = 2.0E-5;
}
