package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * A trend line on a series: regression type, order or period, forecasts, intercept and
 * whether the equation and R-squared are shown.
 *
 * @see TrendLineImpl
 */
public interface TrendLine extends Line
{
	/**
	 * The setters for forecasts, order, period and type can refuse a value with an F1Exception;
	 * the display flags, intercept and name setters cannot.
	 */
	public int getSeriesIndex();
	public double getForecastBackward();
	public double getForecastForward();
	public double getIntercept();
	public int getOrder();
	public boolean isDisplayRSquared();
	public boolean isDisplayEquation();
	public boolean isAutoText();
	public boolean isAutoIntercept();
	public int getPeriod();
	public String getName();
	public short getType();
	public void delete();
	public void setDisplayEquation(boolean bDisplayEquation);
	public void setDisplayRSquared(boolean bDisplayRSquared);
	public void setForecastBackward(double dForecastBackward) throws F1Exception;
	public void setForecastForward(double dForecastForward) throws F1Exception;
	public void setOrder(int iOrder) throws F1Exception;
	public void setPeriod(int iPeriod) throws F1Exception;
	/**
	 * The auto flag goes with the value, so one call can set a fixed intercept or make it
	 * automatic again.
	 */
	public void setIntercept(double dIntercept, boolean auto, boolean bInvalidate);
	public void setName(String sText, boolean auto, boolean bValidate);
	public void setType(short sType) throws F1Exception;
}
