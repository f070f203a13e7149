package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.ss.BifWriter;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.TArea;
import com.f1j.util.F1Exception;

import java.net.MalformedURLException;

/**
 * Interface to runtime functionality for ranges in report documents. 
 */
public interface ReportRange extends DataRange
{
 /**
  * These are the range attribute names used in DRML, and the one value defined for the version
  * attribute.
  */
 public static final String DRML_RANGE_ATTR_VERSION = "version";
 public static final String DRML_RANGE_ATTR_VERSION_1000 = "1000";
 public static final String DRML_RANGE_FORMULA_ORIGIN = "formula-origin";

 public TemplateModel getTemplateModel();

 public BandingModel getBandingModel();

 public int[] getBandRowCounts();

 public void setBandRowCounts(int[] bandRowCounts)
  throws F1Exception;

 public ChooseBandsDlgModel getChooseBandsDlgModel();

 public void invokeDesignMode();

 public void invokeRunMode();

 public void setUsed();

 public void update()
  throws F1Exception;

 /**
  * A group is addressed by a grouping index plus a level within it. getGroupingLevel and
  * getCalcGroupingLevel take the same pair.
  */
 public String getGroupName(int rangeGroupingIndex, int level);

 public GroupingLevel getGroupingLevel(int rangeGroupingIndex, int level);

 public CalcIdentifierSource getCalcFieldSource();

 public CalcIdentifierSource getCalcGroupingSource();

 public CalcIdentifierSource getCalcVirtualNameSource();

 public CalcIdentifier getCalcGroupingLevel(int rangeGroupingIndex, int level);

 public int getFieldCount();

 public String[] getFieldNames();

 public boolean isDesignMode();

 public void fixup(TArea area, TArea absArea, int index, boolean hasMoved);

 public void setUserSpecifiedXsl(boolean userSpecified)
  throws F1Exception;

 public boolean hasTemplate();

 /** Whether the cell lies in the range. */
 public boolean intersects(int row, int col);

 /** Moves the range (with its template) to the area given. */
 public void move(int row1, int col1, int row2, int col2)
  throws F1Exception;

 /** True when the XSL of the range is the user's own rather than one made from the template. */
 public boolean isUserSpecifiedXsl();

 /** Whether the widths of the range's columns follow the data. */
 public boolean isAdjustColWidth();

 /** The sorting of the detail rows, as the sort dialog edits it. */
 public com.f1j.data.query.SortingModelInfoModifier getDetailSortingModelInfoModifier();

 /** Writes the result set of the range's query as RSML. */
 public void exportRSML(java.io.OutputStream os)
  throws Exception;
 
 public void writeGroupIndices(BifWriter bifw) 
  throws Exception;

 /**
  * The path form can also throw MalformedURLException, so callers must handle it as well as
  * F1Exception.
  */
 public void setXSLTDocumentPath(String xsltDocumentPath)
  throws MalformedURLException, F1Exception;

 public void setXSLTDocument(String xsltDocument)
  throws F1Exception;
}
