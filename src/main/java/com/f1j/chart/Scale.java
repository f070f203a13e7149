package com.f1j.chart;

import com.f1j.util.DoubleArray;
import com.f1j.util.F1Exception;
import com.f1j.util.Value;

/**
 * The scale of an axis: value (minimum, maximum, units, logarithmic), category (label and tick
 * frequency, label levels), time (base, major and minor units) or series scale, with the
 * settings all of them share (reverse order, where the other axis crosses).
 *
 * @see ScaleImpl
 */
public interface Scale
{
	/**
	 * The kind of scale, as ScaleImpl numbers them: category 0, value 1, time 2 or series 3.
	 */
	public short getType();

	// common
	public boolean isReverseOrder() throws F1Exception;

	public void setReverseOrder(boolean bReverse) throws F1Exception;

	public boolean isCrossMax() throws F1Exception;

	public void setCrossMax(boolean bCrossMax) throws F1Exception;

	public boolean isCrossBetween() throws F1Exception;

	public void setCrossBetween(boolean bCrossBetween) throws F1Exception;

	public double getIntersection();

	public boolean isAutoIntersection() throws F1Exception;

	/**
	 * With isAuto true the scale picks the crossing and intersection is ignored; ScaleImpl keeps
	 * the last fixed value.
	 */
	public void setIntersection(double intersection, boolean isAuto) throws F1Exception;

	// layout
	public int getTickCountForLayout(boolean major);

	public int getTickIndexFromLayoutIndex(int layoutIndex, boolean major);

	public int getLevelCountForLayout();

	public int getLabelCountForLayout();

	/**
	 * 0 at the first position and 1 at the last; with bCheckRange the result is clamped into 0 to
	 * 1.
	 */
	public double getPercentOfValue(double value, boolean bCheckRange);

	public Value getValue(int iLevel, int iIndex);

	public DoubleArray getMinorValues();

	// value scale
	public boolean isAutomatic() throws F1Exception;

	/**
	 * The value scale settings; ScaleImpl throws F1Exception from them unless a subclass provides
	 * them.
	 */
	public void setAutomatic(boolean isAuto) throws F1Exception;

	public double getMinimum() throws F1Exception;

	public double getMaximum() throws F1Exception;

	/**
	 * Minimum and maximum are set in one call, so the pair is given as a whole.
	 */
	public void setMinAndMax(double min, double max) throws F1Exception;

	public boolean isAutoMinimum() throws F1Exception;

	public void setAutoMinimum(boolean isAuto) throws F1Exception;

	public boolean isAutoMaximum() throws F1Exception;

	public void setAutoMaximum(boolean isAuto) throws F1Exception;

	public double getMajorUnit() throws F1Exception;

	public void setMajorUnit(double unit) throws F1Exception;

	public double getMinorUnit() throws F1Exception;

	public void setMinorUnit(double unit) throws F1Exception;

	public boolean isAutoMajorUnit() throws F1Exception;

	public void setAutoMajorUnit(boolean isAuto) throws F1Exception;

	public boolean isAutoMinorUnit() throws F1Exception;

	public void setAutoMinorUnit(boolean isAuto) throws F1Exception;

	public int getMajorDivisions() throws F1Exception;

	public void setMajorDivisions(int divisions) throws F1Exception;

	public int getMinorDivisions() throws F1Exception;

	public void setMinorDivisions(int divisions) throws F1Exception;

	public boolean isLogarithmic() throws F1Exception;

	public void setLogarithmic(boolean isLogarithmic) throws F1Exception;

	// category scale
	public int getLabelFrequency() throws F1Exception;

	public boolean isAutoLabelFrequency() throws F1Exception;

	/**
	 * The category scale settings; the other kinds of scale throw from them.
	 */
	public void setLabelFrequency(int frequency) throws F1Exception;

	/**
	 * Sets the frequency and whether it is automatic in one step.
	 */
	public void setLabelFrequency(int frequency, boolean isAuto) throws F1Exception;

	public int getTickFrequency() throws F1Exception;

	public void setTickFrequency(int frequency) throws F1Exception;

	public boolean isMultipleLevels() throws F1Exception;

	// time scale
	public short getBaseUnit() throws F1Exception;

	/**
	 * The time scale settings; units and intervals are set in pairs, each pair through one setter.
	 */
	public int getBaseUnitInterval() throws F1Exception;

	public boolean isAutoBaseUnit() throws F1Exception;

	public void setAutoBaseUnit(boolean isAuto) throws F1Exception;

	public void setBaseUnitAndInterval(short unit, int interval) throws F1Exception;

	public short getMajorUnitType() throws F1Exception;

	public int getMajorUnitInterval() throws F1Exception;

	public void setMajorUnitAndInterval(short unitType, int interval) throws F1Exception;

	public short getMinorUnitType() throws F1Exception;

	public int getMinorUnitInterval() throws F1Exception;

	public void setMinorUnitAndInterval(short unitType, int interval) throws F1Exception;
	/**
	 * The layout queries declare no F1Exception, so layout code can call them on every kind of
	 * scale.
	 */
	public int getMajorDivisionsForLayout();
	public double getIntersectionForLayout();
}
