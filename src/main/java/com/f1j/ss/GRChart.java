/*
 * Exposes a chart object to callers by forwarding every call to the FcChartImpl it wraps. Most
 * methods catch any RuntimeException from the chart and rethrow it wrapped in the checked
 * F1Exception. getChartModel, getChartType, getLinkRange(Local), getTitle(Local) and
 * isSeriesInRows pass results straight through with no wrapping, so their runtime exceptions reach
 * the caller unchanged. Paired methods with a Local suffix call the chart's method of the same
 * name. The static getGRChart goes the other way, from the chart's API object back to this wrapper
 * through the chart's client data.
 */
package com.f1j.ss;

import com.f1j.chart.ChartModel;
import com.f1j.util.F1Exception;

public class GRChart 
  extends GRObject
  implements com.f1j.chart.Constants 
{

   /**
    * The single chart implementation that every call is forwarded to. It is set once in the
    * constructor and also handed to GRObject.
    */
   private FcChartImpl m_fcChart;

   /**
    * The same chart is given to the GRObject base and kept here with its concrete type for the
    * forwarding methods.
    */
   public GRChart(FcChartImpl fcChart){ super(fcChart); m_fcChart = fcChart; }

   /**
    * Errors raised while adding a series arrive as F1Exception, with the original RuntimeException
    * as the argument.
    */
   public void addSeries()  throws F1Exception{
	  try
	  {
         m_fcChart.addSeries();
	  }
	  catch(RuntimeException ex)
	  {
		  throw new F1Exception(ex);
	  }
   }

   /**
    * whichAxis and subAxis are passed unchanged; any range checks are left to the chart, and its
    * runtime errors are wrapped.
    */
   public String getAxisTitle(short whichAxis, int subAxis) throws F1Exception {
	   try
	   {
          return m_fcChart.getAxisTitle(whichAxis, subAxis);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public String getAxisTitleLocal(short whichAxis, int subAxis) throws F1Exception {
	   try
	   {
          return m_fcChart.getAxisTitleLocal(whichAxis, subAxis);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }


   public String getCategoryFormula() throws F1Exception{
     try
     {
        return m_fcChart.getCategoryFormula();
     }
     catch(RuntimeException ex)
     {
       throw new F1Exception(ex);
     }
   }

   public String getCategoryFormulaLocal() throws F1Exception{
     try
     {
        return m_fcChart.getCategoryFormulaLocal();
     }
     catch(RuntimeException ex)
     {
       throw new F1Exception(ex);
     }
   }

   /**
    * No exception wrapping here: the model comes straight from the chart.
    */
   public ChartModel getChartModel()
   {
	  return m_fcChart.getChartModel();
   }

   /**
    * Read-only pass-through. setChartType is the wrapped counterpart.
    */
   public short getChartType(){ 
	  return m_fcChart.getChartType(); 
   }
	
   /**
    * Returns the chart's API object, cast to FcChart.
    */
   public FcChart getFcChart(){
      return (FcChart)m_fcChart.getAPI();
   }

   public static GRChart getGRChart(FcChart chart)
   {
     // Finds the implementation behind the given API chart, reads its client data as
     // ClientDataImpl, and returns the GRObject stored there cast to GRChart. A chart whose client
     // data holds another kind of object fails with a ClassCastException.
     return (GRChart)((ClientDataImpl)FcChartImpl.fromFcChart(chart).m_cd).getGRObject();
   }

   /**
    * Unlike setLinkRange, neither getter here wraps runtime errors.
    */
   public String getLinkRange(){ 
	  return m_fcChart.getLinkRange();
   }

   public String getLinkRangeLocal(){ 
	  return m_fcChart.getLinkRangeLocal();
   }

   /**
    * series is the index passed to the chart unchanged; a bad index surfaces as F1Exception if the
    * chart throws.
    */
   public String getSeriesName(int series) throws F1Exception {
	  try
	  {
         return m_fcChart.getSeriesName(series);
	  }
	  catch(RuntimeException ex)
      {
        throw new F1Exception(ex);
      }
   }

   public String getSeriesNameLocal(int series) throws F1Exception {
      try
      {
         return m_fcChart.getSeriesNameLocal(series);
      }
      catch(RuntimeException ex)
      {
        throw new F1Exception(ex);
      }
   }


   /**
    * Plain pass-through like getLinkRange; only the setters for the title wrap errors.
    */
   public String getTitle(){ 
	  return m_fcChart.getTitle();
   }

   public String getTitleLocal(){ 
      return m_fcChart.getTitleLocal();
   }

   /**
    * The X, Y and size formula getters below all follow the same pattern: the series index is
    * forwarded and runtime errors are wrapped.
    */
   public String getSeriesXValueFormula(int series) throws F1Exception {
	   try
	   {
          return m_fcChart.getSeriesXValueFormula(series);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public String getSeriesXValueFormulaLocal(int series) throws F1Exception {
       try
       {
          return m_fcChart.getSeriesXValueFormulaLocal(series);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public String getSeriesYValueFormula(int series) throws F1Exception {
       try
       {
          return m_fcChart.getSeriesYValueFormula(series);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public String getSeriesYValueFormulaLocal(int series) throws F1Exception {
       try
       {
          return m_fcChart.getSeriesYValueFormulaLocal(series);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public String getSeriesSizeValueFormula(int series) throws F1Exception {
       try
       {
          return m_fcChart.getSeriesSizeValueFormula(series);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public String getSeriesSizeValueFormulaLocal(int series) throws F1Exception {
       try
       {
          return m_fcChart.getSeriesSizeValueFormulaLocal(series);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   /**
    * Reports the orientation last given to setLinkRange or setLinkRangeLocal through the chart.
    */
   public boolean isSeriesInRows(){
	   return m_fcChart.isSeriesInRows();
   }

   /**
    * Removing a series that the chart rejects raises F1Exception, not a runtime error.
    */
   public void removeSeries(int series) throws F1Exception {
	   try
	   {
          m_fcChart.removeSeries(series);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   /**
    * The title string is forwarded as given, including null.
    */
   public void setAxisTitle(short whichAxis, int subAxis, String title) throws F1Exception {
       try
       {
          m_fcChart.setAxisTitle(whichAxis, subAxis, title);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public void setAxisTitleLocal(short whichAxis, int subAxis, String title) throws F1Exception {
	  try
	  {
	     m_fcChart.setAxisTitleLocal(whichAxis, subAxis, title);
	  }
	  catch(RuntimeException ex)
	  {
		throw new F1Exception(ex);
      }
   }


   /**
    * The formula text is not checked here; parsing errors from the chart become F1Exception.
    */
   public void setCategoryFormula(String formula) throws F1Exception{
	   try
	   {
          m_fcChart.setCategoryFormula(formula);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public void setCategoryFormulaLocal(String formula) throws F1Exception{
	   try
	   {
          m_fcChart.setCategoryFormulaLocal(formula);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   /**
    * type is passed to the chart as given; invalid values are reported as F1Exception if the chart
    * throws.
    */
   public void setChartType(short type) throws F1Exception { 
       try
       {
          m_fcChart.setChartType(type);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   /**
    * The range and the series orientation are set together in one chart call.
    */
   public void setLinkRange(String rangeFormula, boolean isSeriesInRows) throws F1Exception { 
	   try
	   {
          m_fcChart.setLinkRange(rangeFormula, isSeriesInRows);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public void setLinkRangeLocal(String rangeFormula, boolean isSeriesInRows) throws F1Exception { 
       try
       {
          m_fcChart.setLinkRangeLocal(rangeFormula, isSeriesInRows);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   /**
    * Names the series at the given index; failures are wrapped like the other setters.
    */
   public void setSeriesName(int series, String name) throws F1Exception {
	   try
	   {
          m_fcChart.setSeriesName(series, name);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public void setSeriesNameLocal(int series, String name) throws F1Exception {
       try
       {
          m_fcChart.setSeriesNameLocal(series, name);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   /**
    * Unlike getTitle, this setter converts runtime errors into F1Exception.
    */
   public void setTitle(String title) throws F1Exception{
	   try
	   {
          m_fcChart.setTitle(title);
	   }
	   catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

   public void setTitleLocal(String title) throws F1Exception{
       try
       {
          m_fcChart.setTitleLocal(title);
       }
       catch(RuntimeException ex)
       {
         throw new F1Exception(ex);
       }
   }

	/**
	 * Each series-formula setter from here down sends its index and formula to the chart method of
	 * the same name and wraps any runtime error.
	 */
	public void setSeriesXValueFormula( int series, String formula ) 
	throws F1Exception
	{
		try	
		{
			m_fcChart.setSeriesXValueFormula( series, formula );
		}
		catch(RuntimeException ex)
		{
			throw new F1Exception(ex);
		}
	}

	public void setSeriesXValueFormulaLocal( int series, String formula ) throws F1Exception
	{
		try	
		{
			m_fcChart.setSeriesXValueFormulaLocal( series, formula );
		}
		catch(RuntimeException ex)
		{
			throw new F1Exception(ex);
		}
	}

	public void setSeriesYValueFormula( int series, String formula ) throws F1Exception
	{
		try	
		{
			m_fcChart.setSeriesYValueFormula( series, formula );
		}
		catch(RuntimeException ex)
		{
			throw new F1Exception(ex);
		}
	}

	public void setSeriesYValueFormulaLocal( int series, String formula ) throws F1Exception
	{
		try	
		{
			m_fcChart.setSeriesYValueFormulaLocal( series, formula );
		}
		catch(RuntimeException ex)
		{
			throw new F1Exception(ex);
		}
	}

	/**
	 * The size-value formula setters follow the same forwarding and wrapping as the X and Y ones.
	 */
	public void setSeriesSizeValueFormula( int series, String formula ) throws F1Exception
	{
		try	
		{
			m_fcChart.setSeriesSizeValueFormula( series, formula );
		}
		catch(RuntimeException ex)
		{
			throw new F1Exception(ex);
		}
	}

	public void setSeriesSizeValueFormulaLocal( int series, String formula ) throws F1Exception
	{
		try	
		{
			m_fcChart.setSeriesSizeValueFormulaLocal( series, formula );
		}
		catch(RuntimeException ex)
		{
			throw new F1Exception(ex);
		}
	}

	/**
	 * Gives direct access to the wrapped implementation, bypassing the exception wrapping of the
	 * methods above.
	 */
	public FcChartImpl getFcChartImpl()
    { return m_fcChart; }
}
