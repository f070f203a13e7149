/*
 * Builds an XML DOM tree from a chart model and passes the finished document to the base class for
 * output. write first checks initDocument. writeChart then creates the root "chart" element and
 * works down through the chart format, the legend, the title and the plot. The plot in turn emits
 * 3D settings, its format, series data, axes and plot-group presentation, in that order. Most
 * helpers write an attribute only when the model value differs from its default, and numeric model
 * codes are turned into XML keywords by small switch helpers. Colors become hex strings built in
 * two reusable format buffers, and the write-data flag decides whether series data, axis scale
 * text and title text are included.
 */
package com.f1j.chart;

import com.f1j.paint.Font;
import com.f1j.paint.FontBasis;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Palette;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.Value;
import com.f1j.xml.dom.Element;
import com.f1j.xml.dom.Node;

import java.io.InputStream;
import java.io.OutputStream;

/** Writes a Chart object to XML data. */
public class XMLWriter
    extends XMLChartBase
{
  /** Constructs a writer to save the specified Chart object.
      @param chart The Chart object to be saved. */
  public XMLWriter(Chart chart)
  {
    // Hands the chart to the base class. The base class is where m_chart, m_plot, m_datasource and
    // the element-creation helpers used throughout this writer are declared.
    init(chart, false);
  }
  /** Sets whether the series data are to be written. The default is true.
      @param bWrite True if the series data are to be written */
  public void setWriteData(boolean bWrite)
  {
    // Read while the tree is being built, so it only affects writes that start after this call. It
    // gates series data, axis scale text and title text, but not formatting.
    m_bWriteData = bWrite;
  }
  /** Writes the chart to an output stream as XML data.
      @param os The stream to which the chart is to be written.
      @exception F1Exception Thrown when writing fails. */
  public void write(OutputStream os)
    throws F1Exception
  {
    // Same as the two-stream form with a null input stream.
    write(null, os);
  }
  /** Writes the chart to an output stream as XML data.
      @param is The input stream passed on when processing the document, or null.
      @param os The stream to which the chart is to be written.
      @exception F1Exception Thrown when writing fails. */
  public void write(InputStream is, OutputStream os)
    throws F1Exception
  {
    // When initDocument returns false, nothing is built and nothing reaches os. Otherwise the
    // whole DOM tree is filled before processDocument serializes it.
    if (initDocument()) {
      writeChart();
      processDocument(is, os);
    }
  }
  /**
   * Fills the root element. Its children appear in call order: format, legend, title, plot.
   */
  private void writeChart()
  {
    ExtendedFeatures extFeatures = m_chart.getExtendedFeatures();
    // Data is validated before any value is read from the data source in the helpers below.
    m_chart.validateData();
    Element element = createDocumentElement("chart");
    String name = extFeatures.getName();
    // Name and description are left out when null or empty, so a reader sees no attribute rather
    // than an empty one.
    if (name != null && name.length() > 0) {
      element.setAttribute("name", name);
    }
    String description = extFeatures.getDescription();
    if (description != null && description.length() > 0) {
      element.setAttribute("description", description);
    }
    // Antialiasing is written only when it is on; a missing attribute stands for off.
    if (m_chart.m_bAntiAliasing) {
      element.setAttribute("antialias", m_chart.m_bAntiAliasing);
    }
    // write chart format
    Element xmlFmt = createFormatElement(element);
    // The chart-level format comes from the chart's label, which acts as the outer backdrop.
    LabelImpl label = m_chart.m_label;
    // Fill and line are emitted only for a non-default backdrop, while writeFont is always called
    // and decides on its own whether a font element is needed.
    if (!label.isDefaultBackDropFormat(true)) {
      writeFill(xmlFmt, label.m_fill);
      writeLineStyle(xmlFmt, label.m_line);
    }
    writeFont(xmlFmt, label);
    writeLegend(element);
    writeTitle(element, m_chart.m_title);
    writePlot(element);
  }
  /**
   * Appends exactly two characters of nValue's hex form to frmtBuf. m_frmtBuffer2 is scratch space
   * reinitialized on every call, so its earlier contents never leak into the output.
   */
  private void appendHex(int nValue, FormatBuffer frmtBuf)
  {
    m_frmtBuffer2.init('0');
    m_frmtBuffer2.appendHex(nValue);
    // get positive index for two digits [0..9A..F]
    int nOffset = (m_frmtBuffer2.m_nLength > 2) ? 1 : 0;
    frmtBuf.append(m_frmtBuffer2.m_chars, nOffset, 2);
  }
  /**
   * Writes value as the text of parent and marks its kind. Type code 1 is treated as a number and
   * written from m_nNumber; every other type goes out as text formatted through m_frmtBuffer. A
   * "type" attribute is added only when the kind differs from nDefType. For example,
   * writeAxisScaleData passes 2, so text labels carry no attribute while numeric ones get
   * type="number".
   */
  private void appendValue(Value value, Element parent, short nDefType)
  {
    // A null value falls back to nDefType for choosing the branch, but both branches still read
    // from value.
    short nType = (value == null) ? nDefType : value.getType();
    if (nType == 1) {
      if (nDefType != 1) {
        parent.setAttribute("type", "number");
      }
      appendText(value.m_nNumber, parent);
    }
    else {
      if (nDefType != 2) {
        parent.setAttribute("type", "text");
      }
      value.getText(m_frmtBuffer, getGroup());
      appendText(m_frmtBuffer.toString(), parent);
    }
  }
  /**
   * Attaches element only if something was written into it. This lets callers build a format
   * element detached and have it dropped when every optional part was skipped.
   */
  private void checkAppendElement(Node parent, Element element)
  {
    if (element.getFirstChild() != null) {
      parent.appendChild(element);
    }
  }
  /**
   * Writes one numeric component of a data point as a child element. nType 0 gives yvalue, 1 gives
   * xvalue and 2 gives sizevalue. The number is taken from m_nNumber even when the value is not
   * numeric.
   */
  private void createDataPointValue(Node parent, int nSeriesIndex,
                                    int nDPIndex, int nType)
  {
    String elemName = null;
    switch (nType) {
      case 1:
        elemName = "xvalue";
        break;
      case 0:
        elemName = "yvalue";
        break;
      case 2:
        elemName = "sizevalue";
        break;
    }
    // writeDataPointData calls this with nType running from 0 to the point's value count minus
    // one. A count of 2 therefore yields yvalue then xvalue, and a count of 3 adds sizevalue.
    Value value = m_datasource.getDataPointValue(nSeriesIndex, nDPIndex, nType);
    // Missing values and values of type 0 produce no element, so a point can end up with no value
    // children at all.
    if (value != null && value.getType() != 0) {
      Element element = createElement(elemName, parent);
      appendText(value.m_nNumber, element);
    }
  }
  private Element createFormatElement()
  {
    // Created without a parent; callers attach it through checkAppendElement only if it gains
    // children.
    return createElement("format");
  }
  private Element createFormatElement(Node parent)
  {
    return createElement("format", parent);
  }
  /**
   * Creates the per-series presentation element used by the normal and stock paths. It always
   * carries seriesid, and carries yaxisindex only for series on a secondary axis set (index other
   * than 0).
   */
  private Element createSeriesElement(Node parent, SeriesImpl seriesImpl, String name)
  {
    Element element = createElement(name, parent);
    element.setAttribute("seriesid", seriesImpl.getIndex());
    int nAxesIndex = seriesImpl.getAxesIndex();
    if (nAxesIndex != 0) {
      element.setAttribute("yaxisindex", nAxesIndex);
    }
    return element;
  }
  /**
   * Resolves the line style to emit for a data point. An auto style is replaced by the series auto
   * style for the point's auto index, so the written color and pattern are concrete values rather
   * than an auto marker.
   */
  private LineStyle getDataPointLineStyle(DataPointImpl dataPoint)
  {
    BackDropImpl backDrop = dataPoint.getBackDropImpl();
    LineStyle lineStyle = backDrop.m_line;
    if (lineStyle.isAuto()) {
      lineStyle = Helpers.getSeriesAutoLineStyle(dataPoint.getAutoIndex());
    }
    return lineStyle;
  }
  /**
   * Looks up a palette index and returns its color as six hex characters, two each for red, green
   * and blue. For example, channels 0x12, 0x34 and 0x56 give "123456".
   */
  private String getRGBHexString(int index)
  {
    Palette palette = getPalette();
    int nValue = palette.getRGB(index);
    // Reuses the shared m_frmtBuffer. The String returned by toString is the only result, so later
    // users of the buffer cannot change it.
    FormatBuffer formatBuf = m_frmtBuffer;
    formatBuf.clear();
    appendHex(Palette.getRValue(nValue), formatBuf);
    appendHex(Palette.getGValue(nValue), formatBuf);
    appendHex(Palette.getBValue(nValue), formatBuf);
    return formatBuf.toString();
  }
  /**
   * Same auto-resolution as getDataPointLineStyle, but keyed by the series index.
   */
  private LineStyle getSeriesLineStyle(SeriesImpl series)
  {
    BackDropImpl backDrop = series.m_backDrop;
    LineStyle lineStyle = backDrop.m_line;
    if (lineStyle.isAuto()) {
      lineStyle = Helpers.getSeriesAutoLineStyle(series.getIndex());
    }
    return lineStyle;
  }
  /**
   * Returns the formatted display text of value, or null so callers can skip the attribute or
   * text.
   */
  private String getValueString(Value value)
  {
    if (value != null) {
      value.getFormattedText(m_frmtBuffer, getGroup());
      return m_frmtBuffer.toString();
    }
    return null;
  }
  /**
   * Recognizes the plot-group layouts that can be written as a single "stock" element. A single
   * group must be a stock line. Two groups must be one stock column and one stock line, in either
   * order. Zero groups or three or more always return false.
   */
  private boolean isStockGroups(Array plotGroups)
  {
    boolean bOk = false;
    int nSize = plotGroups.getSize();
    if (nSize == 1) {
      PlotGroupImpl plotGroup = (PlotGroupImpl)plotGroups.getObject(0);
      bOk = plotGroup.isStockLine();
    }
    else if (nSize == 2) {
      PlotGroupImpl plotGroup0 = (PlotGroupImpl)plotGroups.getObject(0);
      PlotGroupImpl plotGroup1 = (PlotGroupImpl)plotGroups.getObject(1);
      bOk = (plotGroup0.isStockColumn() &&
             plotGroup1.isStockLine()) ||
            (plotGroup1.isStockColumn() &&
             plotGroup0.isStockLine());
    }
    return bOk;
  }
  /**
   * Axis type 1 maps to yaxis, 2 to zaxis, and any other value to xaxis.
   */
  private String getAxisType(short type)
  {
    switch (type) {
      default:
        return "xaxis";
      case 1:
        return "yaxis";
      case 2:
        return "zaxis";
    }
  }
  /**
   * Codes 0 and any unlisted code map to position; 1 to value, 2 to percent, 3 to custom.
   */
  private String getBopPopSplitType(short sType)
  {
    String sValue;
    switch (sType) {
      default:
      case 0:
        sValue = "position";
        break;
      case 1:
        sValue = "value";
        break;
      case 2:
        sValue = "percent";
        break;
      case 3:
        sValue = "custom";
        break;
    }
    return sValue;
  }
  /**
   * Code 3 and any code outside 0..7 fall into the default and are written as days.
   */
  private String getTimeUnit(short sType)
  {
    String sValue;
    switch (sType) {
      default:
        sValue = "days";
        break;
      case 2:
        sValue = "hours";
        break;
      case 1:
        sValue = "minutes";
        break;
      case 5:
        sValue = "months";
        break;
      case 6:
        sValue = "quarters";
        break;
      case 0:
        sValue = "seconds";
        break;
      case 4:
        sValue = "weeks";
        break;
      case 7:
        sValue = "years";
        break;
    }
    return sValue;
  }
  /**
   * Codes 0, 10 and any unlisted code are written as "default".
   */
  private String getDataLabelPosition(short sType)
  {
    String strValue;
    switch (sType) {
      default:
        strValue = "default";
        break;
      case 1:
        strValue = "outside";
        break;
      case 2:
        strValue = "inside";
        break;
      case 3:
        strValue = "center";
        break;
      case 4:
        strValue = "axis";
        break;
      case 5:
        strValue = "above";
        break;
      case 6:
        strValue = "below";
        break;
      case 7:
        strValue = "left";
        break;
      case 8:
        strValue = "right";
        break;
      case 9:
        strValue = "auto";
        break;
      case 11:
        strValue = "stacked";
        break;
    }
    return strValue;
  }
  /**
   * Builds a semicolon-separated list from the bit flags: 1 seriesname, 2 category, 4 value, 8
   * percent, 0x10 bubblesize. For example, 6 (2|4) gives "category;value" and 5 gives
   * "seriesname;value". When no flag is set the result is "none".
   */
  private String getDataLabelType(short sType)
  {
    String strType = "";
    if ((sType & 1) != 0) {
      strType += "seriesname";
    }
    if ((sType & 2) != 0) {
      if (strType.length() > 1) {
        strType += ';';
      }
      strType += "category";
    }
    if ((sType & 4) != 0) {
      if (strType.length() > 1) {
        strType += ';';
      }
      strType += "value";
    }
    if ((sType & 8) != 0) {
      if (strType.length() > 1) {
        strType += ';';
      }
      strType += "percent";
    }
    if ((sType & 0x10) != 0) {
      if (strType.length() > 1) {
        strType += ';';
      }
      strType += "bubblesize";
    }
    if (strType.length() <= 1) {
      strType = "none";
    }
    return strType;
  }
  /**
   * Only codes 1 and 2 have names; anything else is "none". writePlot calls this only for non-zero
   * codes.
   */
  private String getEmptyValue(short sType)
  {
    String strValue;
    switch (sType) {
      default:
        strValue = "none";
        break;
      case 1:
        strValue = "zero";
        break;
      case 2:
        strValue = "interpolated";
        break;
    }
    return strValue;
  }
  /**
   * Alignment codes 2, 3 and 5 have names; any other code, including 0, 1 and 4, is written as
   * left.
   */
  private String getHorizAlignment(int nAlign)
  {
    String strValue;
    switch (nAlign) {
      default:
        strValue = "left";
        break;
      case 2:
        strValue = "center";
        break;
      case 3:
        strValue = "right";
        break;
      case 5:
        strValue = "justify";
        break;
    }
    return strValue;
  }
  /**
   * Codes 3, 7 and any other unlisted code map to right, which is also the value used when
   * placement is not written at all.
   */
  private String getLegendPlacement(short sType)
  {
    String strValue;
    switch (sType) {
      default:
        strValue = "right";
        break;
      case 0:
        strValue = "bottom";
        break;
      case 2:
        strValue = "top";
        break;
      case 4:
        strValue = "left";
        break;

      case 5:
        strValue = "topright";
        break;
      case 6:
        strValue = "bottomright";
        break;
      case 8:
        strValue = "topleft";
        break;
      case 9:
        strValue = "bottomleft";
        break;

      case 1:
        strValue = "corner";
        break;
    }
    return strValue;
  }
  /**
   * Code 255 means no line. Dot, dash and the dash-dot variants have their own codes, and every
   * other style is written as solid.
   */
  private String getLineStyle(int nStyle)
  {
    String strValue;
    switch (nStyle) {
      default:
        strValue = "solid";
        break;
      case 255:
        strValue = "none";
        break;
      case 3:
        strValue = "dot";
        break;
      case 6:
        strValue = "dash";
        break;
      case 7:
        strValue = "dashdot";
        break;
      case 8:
        strValue = "dashdotdot";
        break;
    }
    return strValue;
  }
  /**
   * Marker style codes 1..11 map to named shapes; 0 and any other code are written as none.
   */
  private String getMarkerStyle(short sStyle)
  {
    String strValue;
    switch (sStyle) {
      default:
        strValue = "none";
        break;
      case 1:
        strValue = "square";
        break;
      case 8:
        strValue = "circle";
        break;
      case 9:
        strValue = "plus";
        break;
      case 5:
        strValue = "star";
        break;
      case 4:
        strValue = "x";
        break;
      case 2:
        strValue = "diamond";
        break;
      case 7:
        strValue = "stddeviation";
        break;
      case 3:
        strValue = "triangle";
        break;
      case 10:
        strValue = "downtriangle";
        break;
      case 11:
        strValue = "dowjonesopen";
        break;
      case 6:
        strValue = "dowjonesclose";
        break;
    }
    return strValue;
  }
  /**
   * Rotation code 4, a custom angle, is not handled here; writeOrientation writes it as text
   * instead.
   */
  private String getOrientation(int nRotate)
  {
    String strValue;
    switch (nRotate) {
      default:
        strValue = "none";
        break;
      case 1:
        strValue = "toptobottom";
        break;
      case 2:
        strValue = "counterclockwise";
        break;
      case 3:
        strValue = "clockwise";
        break;
    }
    return strValue;
  }
  /**
   * Element name for a plot group's options, keyed by the same type codes as getSeriesElementName.
   * An unlisted type returns null.
   */
  private String getPlotGroupElementName(PlotGroupImpl plotGroup)
  {
    String name = null;
    switch (plotGroup.getType()) {
      case 2:
        name = "areaoptions";
        break;
      case 4:
        name = "baroptions";
        break;
      case 10:
        name = "boppopoptions";
        break;
      case 9:
        name = "bubbleoptions";
        break;
      case 0:
        name = "columnoptions";
        break;
      case 7:
        name = "doughnutoptions";
        break;
      case 1:
        name = "lineoptions";
        break;
      case 6:
        name = "pieoptions";
        break;
      case 8:
        name = "scatteroptions";
        break;
      case 3:
        name = "stepoptions";
        break;
    }
    return name;
  }
  /**
   * Codes 1 and 2 are explicit directions; anything else means reading order follows context.
   */
  private String getReadingOrder(int nReadingOrder)
  {
    String strValue;
    switch (nReadingOrder) {
      default:
        strValue = "context";
        break;
      case 1:
        strValue = "lefttoright";
        break;
      case 2:
        strValue = "righttoleft";
        break;
    }
    return strValue;
  }
  /**
   * Series element name by series type: 0 column, 1 line, 2 area, 3 step, 4 bar, 6 pie, 7
   * doughnut, 8 scatter, 9 bubble, 10 boppop. Other codes return null.
   */
  private String getSeriesElementName(SeriesImpl series)
  {
    String name = null;
    switch (series.getType()) {
      case 2:
        name = "area";
        break;
      case 4:
        name = "bar";
        break;
      case 10:
        name = "boppop";
        break;
      case 9:
        name = "bubble";
        break;
      case 0:
        name = "column";
        break;
      case 7:
        name = "doughnut";
        break;
      case 1:
        name = "line";
        break;
      case 6:
        name = "pie";
        break;
      case 8:
        name = "scatter";
        break;
      case 3:
        name = "step";
        break;
    }
    return name;
  }
  /**
   * Unlisted codes, including 0, are written as none.
   */
  private String getTickStyle(short nStyle)
  {
    String strValue;
    switch (nStyle) {
      default:
        strValue = "none";
        break;
      case 1:
        strValue = "inside";
        break;
      case 2:
        strValue = "outside";
        break;
      case 3:
        strValue = "cross";
        break;
    }
    return strValue;
  }
  /**
   * Unlisted codes, including 0, are written as none.
   */
  private String getTickLabelPosition(short nStyle)
  {
    String strValue;
    switch (nStyle) {
      default:
        strValue = "none";
        break;
      case 1:
        strValue = "low";
        break;
      case 2:
        strValue = "high";
        break;
      case 3:
        strValue = "nexttoaxis";
        break;
    }
    return strValue;
  }
  /**
   * Code 0 is polynomial; codes outside 0..4 fall to linear.
   */
  private String getTrendLineType(short nType)
  {
    String strValue;
    switch (nType) {
      default:
        strValue = "linear";
        break;
      case 1:
        strValue = "exponential";
        break;
      case 2:
        strValue = "logarithmic";
        break;
      case 0:
        strValue = "polynomial";
        break;
      case 3:
        strValue = "power";
        break;
      case 4:
        strValue = "movingaverage";
        break;
    }
    return strValue;
  }
  /**
   * Vertical code 1 and any unlisted code map to center, unlike the horizontal mapping whose
   * fallback is left.
   */
  private String getVertAlignment(int nAlign)
  {
    String strValue;
    switch (nAlign) {
      default:
        strValue = "center";
        break;
      case 0:
        strValue = "top";
        break;
      case 2:
        strValue = "bottom";
        break;
      case 3:
        strValue = "justify";
        break;
    }
    return strValue;
  }
  /**
   * Writes all three alignment attributes together. Callers decide beforehand whether alignment is
   * non-default.
   */
  private void writeAlignment(Node parent, MFTextStyle textStyle)
  {
    Element alignment = createElement("alignment", parent);
    alignment.setAttribute("horiz", getHorizAlignment(textStyle.getHorizontalAlignment()));
    alignment.setAttribute("vert", getVertAlignment(textStyle.getVerticalAlignment()));
    alignment.setAttribute("readingorder", getReadingOrder(textStyle.getReadingOrder()));
  }
  /**
   * The first X axis is always written. When the chart does not use axes it is written with bAll
   * false, so only its type, index and scale data appear and no Y axes follow. With axes, every Y
   * axis is written in index order with full detail.
   */
  private void writeAxes(Node parent)
  {
    boolean bUses = m_chart.usesAxes();
    AxisImpl axis;
    axis = m_plot.getXAxisImpl(0);
    writeAxis(parent, axis, bUses);
    if (bUses) {
      int nSize = m_plot.getYAxisCount();
      for (int i = 0; i < nSize; i++) {
        axis = m_plot.getYAxisImpl(i);
        writeAxis(parent, axis, true);
      }
    }
  }
  /**
   * Writes one "axis" element. With bAll false only type, index and the scale element are emitted.
   * With bAll true it also adds visibility, Y-axis extras, format, cross, ticks, grids and title.
   */
  private void writeAxis(Node parent, AxisImpl axis, boolean bAll)
  {
    ScaleImpl scale = axis.m_scale;
    LabelImpl labelFmt = axis.m_labels;
    short nScaleType = scale.getType();
    short nAxisType = axis.getType();
    int nAxisIndex = axis.getIndex();

    Element element = createElement("axis", parent);
    element.setAttribute("type", getAxisType(nAxisType));
    element.setAttribute("index", nAxisIndex);

    if (bAll) {
      if (!axis.isVisible()) {
        element.setAttribute("visible", false);
      }
      // Adjacent visibility is written only when switched off, and the length ratio only when it
      // differs from the default.
      if (nAxisType == 1) {
        YAxisImpl yaxis = (YAxisImpl)axis;
        if (!yaxis.m_bShowAdjacent) {
          element.setAttribute("adjacentvisible", yaxis.m_bShowAdjacent);
        }
        if (yaxis.m_iLengthRatio != Helpers.kDefaultAxisLengthRatio) {
          element.setAttribute("lengthratio", yaxis.m_iLengthRatio);
        }
      }

      // write axis format
      Element xmlFmt = createFormatElement();
      // The format element stays detached and is kept only if at least one of line style, font,
      // value format, alignment or orientation was written.
      if (!axis.isDefaultLineFormat()) {
        writeLineStyle(xmlFmt, axis.m_line);
      }
      writeFont(xmlFmt, labelFmt);
      writeValueFormat(xmlFmt, labelFmt);
      if (!labelFmt.isDefaultAlignment()) {
        writeAlignment(xmlFmt, labelFmt.m_textStyle);
      }
      if (!labelFmt.m_textStyle.isOrientationAuto()) {
        writeOrientation(xmlFmt, labelFmt.m_textStyle);
      }
      checkAppendElement(element, xmlFmt);
    }

    // write axis scale
    switch (nScaleType) {
      case 0:
        // Scale type 0 is a category scale, 1 a value scale, and 2 a time scale. A time scale is
        // written as a category scale with a nested time element, and that element appears only in
        // full mode.
        writeAxisCategoryScale(element, axis.getCategoryScaleImpl(), bAll);
        break;
      case 1:
        writeAxisValueScale(element, axis.getValueScaleImpl());
        break;
      case 2:
        TimeScaleImpl timeScale = axis.getTimeScaleImpl();
        Element catScale = writeAxisCategoryScale(element, timeScale, bAll);
        if (bAll) {
          writeAxisTimeScale(catScale, timeScale);
        }
        break;
    }

    // Minor ticks and minor gridlines are written only for value scales (type 1); category and
    // time scales get only major ones.
    if (bAll) {
      // write cross
      writeAxisCross(element, scale);
      // write major and minor ticks
      writeAxisTick(element, axis.m_majorTick);
      if (nScaleType == 1) {
        writeAxisTick(element, axis.m_minorTick);
      }
      // write major and minor gridlines
      writeAxisGrid(element, axis.m_majorGrid);
      if (nScaleType == 1) {
        writeAxisGrid(element, axis.m_minorGrid);
      }
      // write axis title
      writeTitle(element, axis.m_title);
    }
  }
  /**
   * Returns the created element so a time scale can nest its "time" child inside it. Scale data is
   * appended even when bAll is false.
   */
  private Element writeAxisCategoryScale(Node parent, SeriesScaleImpl catScale, boolean bAll)
  {
    Element categoryScaleElement = createElement("categoryscale", parent);
    if (bAll) {
      // Tick frequency goes out only when it differs from the default, and label frequency only
      // when it is not automatic.
      if (catScale.m_iTickFrequency != Helpers.kDefaultCategoryFrequency) {
        categoryScaleElement.setAttribute("tickfrequency", catScale.m_iTickFrequency);
      }
      if (!catScale.m_bAutoLabelFrequency) {
        categoryScaleElement.setAttribute("labelfrequency", catScale.m_iLabelFrequency);
      }
      if (catScale.m_bReverseOrder) {
        categoryScaleElement.setAttribute("reversed", catScale.m_bReverseOrder);
      }
    }
    writeAxisScaleData(categoryScaleElement, catScale.m_axis);
    return categoryScaleElement;
  }
  /**
   * Skipped entirely for a default cross. Otherwise "between" is always present, min and max only
   * when set, and the crossing value is added as text only when it is not automatic.
   */
  private void writeAxisCross(Node parent, ScaleImpl scale)
  {
    if (!scale.isDefaultCross()) {
      Element crossElem = createElement("cross", parent);
      if (scale.m_bCrossMin) {
        crossElem.setAttribute("min", scale.m_bCrossMin);
      }
      if (scale.m_bCrossMax) {
        crossElem.setAttribute("max", scale.m_bCrossMax);
      }
      crossElem.setAttribute("between", scale.doCrossBetween());
      if (!scale.m_bAutoIntersection) {
        appendText(scale.m_dIntersection, crossElem);
      }
    }
  }
  /**
   * Writes major or minor gridlines. writeLines returns null for invisible gridlines, so then no
   * type attribute is needed or possible.
   */
  private void writeAxisGrid(Node parent, GridLineImpl grid)
  {
    Element lines = writeLines(parent, grid, "grid");
    if (lines != null) {
      lines.setAttribute("type", (grid.isMajor() ? "major" : "minor"));
    }
  }
  /**
   * Writes axis labels as "text" children indexed by position. A value axis takes its values from
   * the data source; any other axis uses the scale's label-level arrays.
   */
  private void writeAxisScaleData(Node parent, AxisImpl axis)
  {
    // don't write data if requested
    if (!m_bWriteData) return;
    Array array;
    if (axis.isValueScale()) {
      array = m_datasource.getAxisScaleValues(axis.getType(), axis.getIndex(), new Array(Array.class));
    }
    else {
      array = axis.m_scale.getLabelLevelsArray();
    }
    // The outer array holds label levels and each inner array holds one value per position. Only
    // the inner index j is written, so entries from several levels can carry the same index.
    int nSize = array.getSize();
    for (int i = 0; i < nSize; i++) {
      Value value;
      Array levelArray = (Array)array.getObject(i);
      int nLevelSize = levelArray.getSize();
      for (int j = 0; j < nLevelSize; j++) {
        value = (Value)levelArray.getObject(j);
        if (value != null) {
          short nType = value.getType();
          // Null entries and values of type 0 are skipped, which leaves gaps in the written index
          // sequence.
          if (nType != 0) {
            Element element = createElement("text", parent);
            element.setAttribute("index", j);
            appendValue(value, element, (short)2);
          }
        }
      }
    }
  }
  /**
   * Nothing is written for a default tick. Otherwise type, style and label position are written
   * together.
   */
  private void writeAxisTick(Node parent, TickImpl tick)
  {
    if (!tick.isDefault()) {
      Element element = createElement("tick", parent);
      element.setAttribute("type", (tick.isMajor() ? "major" : "minor"));
      element.setAttribute("style", getTickStyle(tick.getStyle()));
      element.setAttribute("labelposition", getTickLabelPosition(tick.getLabelPosition()));
    }
  }
  /**
   * Each bound or unit is written only when it is not automatic. Unit and interval are always
   * written as a pair.
   */
  private void writeAxisTimeScale(Node parent, TimeScaleImpl timeScale)
  {
    Element timeElement = createElement("time", parent);
    if (!timeScale.m_bAutoMin) {
      timeElement.setAttribute("min", timeScale.m_dMinimum);
    }
    if (!timeScale.m_bAutoMax) {
      timeElement.setAttribute("max", timeScale.m_dMaximum);
    }
    if (!timeScale.m_bAutoBase) {
      timeElement.setAttribute("baseunit", getTimeUnit(timeScale.m_sBaseUnit));
      timeElement.setAttribute("baseunitinterval", timeScale.m_iBaseUnitInterval);
    }
    if (!timeScale.m_bAutoMajor) {
      timeElement.setAttribute("majorunit", getTimeUnit(timeScale.m_sMajorUnit));
      timeElement.setAttribute("majorunitinterval", timeScale.m_iMajorUnitInterval);
    }
  }
  /**
   * Logarithmic and reversed are flags written only when true; min, max, major and minor are
   * written only when not automatic.
   */
  private void writeAxisValueScale(Node parent, ValueScaleImpl valueScale)
  {
    Element valueScaleElement = createElement("valuescale", parent);
    if (valueScale.m_bLogarithmic) {
      valueScaleElement.setAttribute("logarithmic", valueScale.m_bLogarithmic);
    }
    if (valueScale.m_bReverseOrder) {
      valueScaleElement.setAttribute("reversed", valueScale.m_bReverseOrder);
    }
    // If any getter throws, the remaining attributes in this block are skipped silently, but the
    // scale data below is still written.
    try {
      if (!valueScale.m_bAutoMin) {
        valueScaleElement.setAttribute("min", valueScale.getMinimum());
      }
      if (!valueScale.m_bAutoMax) {
        valueScaleElement.setAttribute("max", valueScale.getMaximum());
      }
      if (!valueScale.m_bAutoMajor) {
        valueScaleElement.setAttribute("major", valueScale.getMajorUnit());
      }
      if (!valueScale.m_bAutoMinor) {
        valueScaleElement.setAttribute("minor", valueScale.getMinorUnit());
      }
    }
    catch (F1Exception e) {
    }
    writeAxisScaleData(valueScaleElement, valueScale.m_axis);
  }
  /**
   * Writes the complete label format unconditionally. Callers decide whether a custom format
   * exists; the fill carries the line's shadow setting.
   */
  private void writeDataLabelFormat(Node parent, LabelImpl label)
  {
    Element element = createFormatElement(parent);
    writeFill(element, label.m_fill, label.m_line.isShadow());
    writeLineStyle(element, label.m_line);
    writeFont(element, label);
    writeValueFormat(element, label);
    writeAlignment(element, label.m_textStyle);
    writeOrientation(element, label.m_textStyle);
  }
  /**
   * Writes a point-level format only for points with their own backdrop. An auto fill uses the
   * point's auto palette index as foreground and palette index 9 as background.
   */
  private void writeDataPointBackDrop(Node parent, DataPointImpl dataPoint)
  {
    if (dataPoint.hasBackDrop()) {
      Element element = createFormatElement(parent);
      element.setAttribute("datapointid", dataPoint.getIndex());
      writeFill(element, dataPoint.getBackDropImpl().m_fill, false, dataPoint.getAutoPaletteIndex(),
                9);
      writeLineStyle(element, dataPoint.getBackDropImpl().m_line);
    }
  }
  /**
   * Emits one "datapoint" per actual data point, with id equal to its position, and one value
   * child per stored component.
   */
  private void writeDataPointData(Node parent, SeriesImpl seriesImpl)
  {
    getGroup();

    int nSeriesIndex = seriesImpl.getIndex();
    int nDPCount = seriesImpl.getActualDataPointCount();
    for (int i = 0; i < nDPCount; i++) {
      Element element = createElement("datapoint", parent);
      DataPointImpl dataPoint = seriesImpl.getDataPointImpl(i);
      element.setAttribute("id", i);

      // The component count comes from each point, so points in the same series may have different
      // numbers of values.
      int nDataValueCount = dataPoint.getDataPointValueCount();
      for (int j = 0; j < nDataValueCount; j++) {
        createDataPointValue(element, nSeriesIndex, i, j);
      }
    }
  }
  /**
   * Writes per-point presentation overrides for a series. Unlike writeDataPointData it iterates
   * getDataPointCount, not the actual count.
   */
  private void writeDataPointPresentation(Node parent, SeriesImpl seriesImpl)
  {
    int nDPCount = seriesImpl.getDataPointCount();
    short nType = seriesImpl.getType();
    DataLabelImpl labels = seriesImpl.m_dataLabel;
    Element element;

    for (int i = 0; i < nDPCount; i++) {
      DataPointImpl dataPoint = seriesImpl.getDataPointImpl(i);
      // Type codes follow getSeriesElementName. Column, area, step, bar and bubble get only a
      // backdrop. Pie, doughnut and boppop add explosion and custom split. Line and scatter depend
      // on 3D mode.
      switch (nType) {
        case 0:
        case 2:
        case 3:
        case 4:
        case 9:
          writeDataPointBackDrop(parent, dataPoint);
          break;
        case 6:
        case 7:
        case 10:
          // Explosion is written only for points that have one, with the amount as element text.
          if (dataPoint.hasExplosion()) {
            element = createElement("explosion", parent);
            element.setAttribute("datapointid", i);
            appendText(dataPoint.getExplosion(), element);
          }
          writeDataPointBackDrop(parent, dataPoint);
          // A custom split marker is written only for boppop series whose group split type is 3
          // (custom) and only for points flagged as secondary values.
          if (nType == 10 &&
              seriesImpl.getPlotGroupImpl().m_boppop.m_sSplitType == 3 &&
              dataPoint.isSecondaryValue()) {
            element = createElement("customsplit", parent);
            element.setAttribute("datapointid", dataPoint.getIndex());
          }
          break;
        case 1:
        case 8:
          // In 3D, line and scatter points draw as solids, so a fill backdrop is written. In 2D
          // they get a line style and marker instead, and only when the point overrides either.
          if (do3Dimensional()) {
            writeDataPointBackDrop(parent, dataPoint);
          }
          else if (dataPoint.hasBackDrop() || dataPoint.hasMarker()) {
            element = createFormatElement(parent);
            element.setAttribute("datapointid", i);
            writeLineStyle(element, getDataPointLineStyle(dataPoint));
            writeMarker(element, dataPoint.getMarker(), seriesImpl.getIndex());
          }
          break;
      }
      // A data label element appears when the point has its own label or style. Position and type
      // are always written from the style, and the separator only when non-null.
      DataLabelImpl label1 = dataPoint.m_dataLabel;
      if (label1.hasLabel() || label1.hasStyle()) {
        element = createElement("datalabel", parent);
        DataLabelStyleImpl style = label1.getStyleImpl();
        element.setAttribute("datapointid", i);
        element.setAttribute("position", getDataLabelPosition(style.m_sPosition));
        element.setAttribute("type", getDataLabelType(style.m_sType));
        if (style.m_separator != null) {
          element.setAttribute("separator", style.m_separator);
        }
        // write custom annotation text
        if (!style.isAutoText()) {
          // Custom annotation text replaces the automatic text only when the style is not auto
          // text.
          appendText(style.getText(), element);
        }
        // write data label format
        if (label1.hasLabel()) {
          // The label format is written in full whenever the point has its own label object.
          LabelImpl label2 = label1.getLabelImpl();
          writeDataLabelFormat(element, label2);
          if (!label2.m_location.isAutoLocation()) {
          }
        }
      }
    }
  }
  /**
   * Plain fill with no shadow, using palette indices 1 and 0 as the auto colors.
   */
  private Element writeFill(Node parent, Fill fill)
  {
    return writeFill(parent, fill, false);
  }
  /**
   * Keeps the default auto colors 1 and 0 while allowing a shadow flag.
   */
  private Element writeFill(Node parent, Fill fill, boolean bShadow)
  {
    return writeFill(parent, fill, bShadow, 1, 0);
  }
  /**
   * Returns the "fill" element containing a pattern. The shadow attribute is present only when
   * true.
   */
  private Element writeFill(Node parent, Fill fill, boolean bShadow,
                            int nAutoForeColor, int nAutoBackColor)
  {
    Element element = createElement("fill", parent);
    // The auto colors take effect only when the fill is automatic; see writePattern.
    writePattern(element, fill, nAutoForeColor, nAutoBackColor);
    if (bShadow) {
      element.setAttribute("shadow", bShadow);
    }
    return element;
  }
  /**
   * Writes a font element only if the label has its own font or a non-default font color. Face,
   * size and color are always included, minsize only when non-default, and each style flag only
   * when true.
   */
  private void writeFont(Node parent, LabelImpl label)
  {
    label.getFontColorIndex();
    if (label.isFont() || !label.isDefaultFontColorIndex()) {
      Font font = label.getFont();
      Element element = createElement("font", parent);
      element.setAttribute("face", font.m_name);
      element.setAttribute("size", font.m_nHeight);
      element.setAttribute("color", getRGBHexString(label.getFontColorIndex()));
      if (!label.isDefaultReduceFontHeight()) {
        element.setAttribute("minsize", label.m_iReduceFontHeight);
      }
      if (font.m_bBold) {
        element.setAttribute("bold", font.m_bBold);
      }
      if (font.m_bItalic) {
        element.setAttribute("italic", font.m_bItalic);
      }
      if (font.m_bOutline) {
        element.setAttribute("outline", font.m_bOutline);
      }
      if (font.m_bShadow) {
        element.setAttribute("shadow", font.m_bShadow);
      }
      if (font.m_bStrikeout) {
        element.setAttribute("strikeout", font.m_bStrikeout);
      }
      if (font.m_bUnderline) {
        element.setAttribute("underline", font.m_bUnderline);
      }
      // write custom font basis
      if (font.isFontBasis()) {
        // A custom font basis adds its width and height as a nested element.
        FontBasis fontBasis = font.getFontBasis();
        Element basis = createElement("fontbasis", element);
        basis.setAttribute("width", fontBasis.m_sWidth);
        basis.setAttribute("height", fontBasis.m_sHeight);
      }
    }
  }
  /**
   * An invisible legend writes nothing, not even its items.
   */
  private void writeLegend(Node parent)
  {
    LegendImpl legend = m_chart.m_legend;
    if (legend.isVisible()) {
      Element element = createElement("legend", parent);
      // Placement is written only when non-default; when absent it reads as right, per
      // getLegendPlacement.
      if (!legend.isDefaultPlacement()) {
        element.setAttribute("placement", getLegendPlacement(legend.getPlacement()));
      }
      // Built detached and attached after the font step only if a fill, line or font was written.
      Element xmlFmt = createFormatElement();
      if (!legend.isDefaultBackDropFormat(false)) {
        writeFill(xmlFmt, legend.m_fill, legend.m_line.isShadow());
        writeLineStyle(xmlFmt, legend.m_line);
      }
      writeFont(xmlFmt, legend);
      checkAppendElement(element, xmlFmt);
      if (!legend.m_location.isAuto()) {
      }
      // Legend items come after the format element inside the legend.
      writeLegendItems(element, legend);
    }
  }
  /**
   * Writes an override for one legend entry, and only when its format is non-default. The value -1
   * for the trend line or data point index means the entry is not of that kind, so that attribute
   * is left out.
   */
  private void writeLegendItem(Node parent, LegendItemImpl legendItem,
                               int nSeriesIndex, int nTrendLineIndex, int nDPIndex)
  {
    if (!legendItem.isDefaultFormat()) {
      Element element = createElement("legenditem", parent);
      element.setAttribute("seriesid", nSeriesIndex);
      if (nTrendLineIndex != -1)
        element.setAttribute("trendlineid", nTrendLineIndex);
      if (nDPIndex != -1)
        element.setAttribute("datapointid", nDPIndex);
      // A hidden entry writes only visible=false and no font; a visible one writes its font
      // format.
      if (!legendItem.m_bVisible) {
        element.setAttribute("visible", false);
      }
      else {
        LabelImpl label = legendItem.getLabelImpl();
        // write legend font
        Element xmlFmt = createFormatElement(element);
        writeFont(xmlFmt, label);
      }
    }
  }
  /**
   * Legend type 0 lists each series followed by its trend lines, identified by series index and
   * trend line index. Type 1 lists the data points of the first series. Any other type writes no
   * items.
   */
  private void writeLegendItems(Node parent, LegendImpl legend)
  {
    LegendItemImpl legendItem;
    int nCount, nItems;
    SeriesImpl seriesImpl;

    switch (legend.getType()) {
      case 0:
        nCount = m_plot.getSeriesCount();
        for (int i = 0; i < nCount; i++) {
          seriesImpl = m_plot.getSeriesImpl(i);
          legendItem = seriesImpl.m_legendItem;
          writeLegendItem(parent, legendItem, i, -1, -1);
          nItems = seriesImpl.getTrendLineCount();
          for (int j = 0; j < nItems; j++) {
            TrendLineImpl trendLine = seriesImpl.getTrendLineImpl(j);
            legendItem = trendLine.m_legendItem;
            writeLegendItem(parent, legendItem, i, j, -1);
          }
        }
        break;
      case 1:
        seriesImpl = m_plot.getFirstSeries();
        int nSeriesIndex = seriesImpl.getIndex();
        nItems = seriesImpl.getActualDataPointCount();
        for (int i = 0; i < nItems; i++) {
          DataPointImpl dataPoint = seriesImpl.getDataPointImpl(i);
          legendItem = dataPoint.m_legendItem;
          writeLegendItem(parent, legendItem, nSeriesIndex, -1, i);
        }
        break;
    }
  }
  /**
   * Returns null and writes nothing for invisible lines. A visible line always produces an
   * element, with a nested format only for non-default styling.
   */
  private Element writeLines(Node parent, LineImpl line, String name)
  {
    if (line.isVisible()) {
      Element lineElem = createElement(name, parent);
      if (!line.isDefaultVisibleFormat()) {
        Element xmlFmt = createFormatElement(lineElem);
        writeLineStyle(xmlFmt, line.m_line);
      }
      return lineElem;
    }
    return null;
  }
  /**
   * Color, style and weight are always written together as concrete values.
   */
  private void writeLineStyle(Node parent, LineStyle line)
  {
    Element lineStyle = createElement("linestyle", parent);
    lineStyle.setAttribute("color", getRGBHexString(line.getColor()));
    lineStyle.setAttribute("style", getLineStyle(line.getStyle()));
    lineStyle.setAttribute("weight", line.getWeight());
  }
  /**
   * An auto marker is expanded into the concrete background, foreground, style and size for the
   * series index, so the output never records the auto flag itself.
   */
  private void writeMarker(Node parent, Marker marker, int index)
  {
    Element element = createElement("marker", parent);
    int nMarkerBackColor, nMarkerForeColor, nMarkerStyle, nMarkerSize;
    if (marker.m_bAuto) {
      nMarkerBackColor = Helpers.getMarkerAutoBackground(index);
      nMarkerForeColor = Helpers.getMarkerAutoForeground(index);
      nMarkerStyle = Helpers.getMarkerAutoStyle(index);
      nMarkerSize = Helpers.getMarkerAutoSize();
    }
    else {
      nMarkerBackColor = marker.m_iBackground;
      nMarkerForeColor = marker.m_iForeground;
      nMarkerStyle = marker.m_sStyle;
      nMarkerSize = marker.m_iSize;
    }
    element.setAttribute("size", nMarkerSize);
    element.setAttribute("style", getMarkerStyle((short)nMarkerStyle));
    element.setAttribute("bg", getRGBHexString(nMarkerBackColor));
    element.setAttribute("fg", getRGBHexString(nMarkerForeColor));
  }
  /**
   * Writes up or down bars only when open-close bars are visible. Non-default formats use the
   * bars' own auto palette colors for auto fills.
   */
  private void writeOpenCloseBars(Node parent, StockOptionsImpl stock, String name, boolean bUp)
  {
    boolean bVisible = stock.m_bOpenCloseBarsVisible;
    if (bVisible) {
      Element bars = createElement(name, parent);
      OpenCloseBarImpl openClose = (bUp ? stock.m_upBars : stock.m_downBars);
      if (!openClose.isDefaultBackDropFormat(false)) {
        Element xmlFmt = createFormatElement(bars);
        writeFill(xmlFmt, openClose.m_fill, false, openClose.getAutoPaletteForeColorIndex(),
                  openClose.getAutoPaletteBackColorIndex());
        writeLineStyle(xmlFmt, openClose.m_line);
      }
    }
  }
  /**
   * Custom angles (type 4) are written as the element's text; other orientations use a type
   * attribute.
   */
  private void writeOrientation(Node parent, MFTextStyle textStyle)
  {
    Element element = createElement("orientation", parent);
    int nType = textStyle.getOrientationType();
    // a custom angle is written as text, otherwise the orientation type
    if (nType == 4) {
      appendText(textStyle.getOrientationValue(), element);
    }
    else {
      String strType = getOrientation(nType);
      element.setAttribute("type", strType);
    }
  }
  /**
   * Emits only two pattern names: none for an empty fill and solid for everything else. When the
   * fill is automatic, the caller's auto colors replace the fill's own palette indices.
   */
  private void writePattern(Node parent, Fill fill,
                            int nAutoForeColor, int nAutoBackColor)
  {
    Element element = createElement("pattern", parent);
    String strStyle = (fill.isNone() ? "none" : "solid");
    int nForeColor = (fill.isAuto() ? nAutoForeColor : fill.getForeColor());
    int nBackColor = (fill.isAuto() ? nAutoBackColor : fill.getBackColor());
    element.setAttribute("name", strStyle);
    element.setAttribute("bg", getRGBHexString(nForeColor));
    element.setAttribute("fg", getRGBHexString(nBackColor));
  }
  /**
   * Builds the plot element. Child order is threed, format, series data, data label lines, axes
   * and plot-group presentation.
   */
  private void writePlot(Node parent)
  {
    Element plot = createElement("plot", parent);
    // Empty-value handling is written only for non-zero codes.
    if (m_plot.m_sEmptyValuesType != 0) {
      plot.setAttribute("emptyvalue", getEmptyValue(m_plot.m_sEmptyValuesType));
    }
    // The Y-axis count is written only for charts with axes, and only when the count differs from
    // the default.
    if (m_chart.usesAxes() && m_plot.getYAxisCount() != Helpers.kDefaultYAxisCount) {
      plot.setAttribute("yaxiscount", m_plot.getYAxisCount());
    }
    // write 3D settings
    writeThreed(plot);
    if (!m_plot.m_label.m_location.isAuto()) {
    }
    // write plot format
    BackDropImpl backDrop = m_plot.m_label;
    // The plot format uses the plot label's backdrop and is written only when non-default, with
    // the line's shadow passed on to the fill.
    if (!backDrop.isDefaultBackDropFormat(true)) {
      Element element = createFormatElement(plot);
      writeFill(element, backDrop.m_fill, backDrop.m_line.isShadow());
      writeLineStyle(element, backDrop.m_line);
    }
    // write series data
    writeSeriesData(plot);
    // write plot lines
    if (m_chart.usesDataLabelLines()) {
      // Data label lines are considered only for charts that use them; writeLines still skips them
      // when invisible.
      writeLines(plot, m_plot.m_dataLabelLines, "datalabellines");
    }
    // write axes
    writeAxes(plot);
    // write series plot groups
    writeSeriesPlotGroups(plot);
  }
  /**
   * Writes raw series data when data writing is enabled. Each series gets its position as id, an
   * optional name and its data points.
   */
  private void writeSeriesData(Node parent)
  {
    // don't write data if requested
    if (!m_bWriteData) return;

    int nCount = m_plot.getSeriesCount();
    for (int i = 0; i < nCount; i++) {
      Element element = createElement("series", parent);
      // Looks the series up by ID, while the plot groups below walk series through their groups.
      SeriesImpl seriesImpl = m_plot.getSeriesImplFromID(i);
      element.setAttribute("id", i);
      // The name comes from the data source's formatted text and is omitted when the source has
      // none.
      String strName = getValueString(m_datasource.getSeriesNameValue(i));
      if (strName != null) element.setAttribute("name", strName);
      writeDataPointData(element, seriesImpl);
    }
  }
  /**
   * Writes the series-wide data label only when labels are visible. Position and type are always
   * written, and the full format only when it is non-default.
   */
  private void writeSeriesDataLabelPresentation(Node parent, SeriesImpl seriesImpl)
  {
    DataLabelImpl labels = seriesImpl.m_dataLabel;
    if (labels.isVisible()) {
      Element element = createElement("datalabel", parent);
      LabelImpl label1 = labels.getLabelImpl();
      DataLabelStyleImpl style = labels.getStyleImpl();
      element.setAttribute("position", getDataLabelPosition(style.m_sPosition));
      element.setAttribute("type", getDataLabelType(style.m_sType));
      if (style.m_separator != null) {
        element.setAttribute("separator", style.m_separator);
      }
      // write data label format
      if (!label1.isDefaultLabelFormat()) {
        writeDataLabelFormat(element, label1);
      }
    }
  }
  /**
   * Writes a series fill and line only for a non-default backdrop. An auto fill uses the series
   * auto palette index as foreground and index 9 as background.
   */
  private void writeSeriesBackDrop(Element element, SeriesImpl series)
  {
    if (!series.isDefaultBackDrop()) {
      Element xmlFmt = createFormatElement(element);
      writeFill(xmlFmt, series.m_backDrop.m_fill, false, series.getAutoPaletteIndex(),
                9);
      writeLineStyle(xmlFmt, series.m_backDrop.m_line);
    }
  }
  /**
   * Writes presentation for all plot groups. Every group with stock options first gets a
   * stockoptions element. A recognized stock layout is then written as one "stock" element;
   * otherwise each group and its series are written one by one.
   */
  private void writeSeriesPlotGroups(Node parent)
  {
    Array plotGroups = m_plot.getPlotGroups(false);
    int nSize = plotGroups.getSize();
    boolean bStockGroup = false;
    for (int i = 0; i < nSize; i++) {
      PlotGroupImpl plotGroup = (PlotGroupImpl)plotGroups.getObject(i);
      if (plotGroup.doStockOptions()) {
        writeStockSeriesPlotGroupPresentation(parent, plotGroup);
        bStockGroup = true;
      }
    }
    // If some group has stock options but the layout is not a recognized stock combination, the
    // generic path runs as well. Those groups then carry both stockoptions and their regular
    // options element.
    if (bStockGroup && isStockGroups(plotGroups)) {
      Element stock = createElement("stock", parent);
      for (int i = 0; i < nSize; i++) {
        PlotGroupImpl plotGroup = (PlotGroupImpl)plotGroups.getObject(i);
        // The column group of a stock layout contributes its first series as the volume series.
        if (plotGroup.isStockColumn()) {
          SeriesImpl seriesImpl = plotGroup.getSeriesImpl(0);
          writeStockSeriesPresentation(stock, seriesImpl, "volume");
        }
        else {
          // Series roles follow position: four series are open, high, low, close; three are high,
          // low, close; two are high and low. Any other count writes no series for that group.
          switch (plotGroup.getSeriesCount()) {
            case 4:
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(0), "open");
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(1), "high");
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(2), "low");
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(3), "close");
              break;
            case 3:
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(0), "high");
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(1), "low");
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(2), "close");
              break;
            case 2:
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(0), "high");
              writeStockSeriesPresentation(stock, plotGroup.getSeriesImpl(1), "low");
              break;
          }
        }
      }
    }
    else {
      // Each group's options element is followed directly by its series, so series elements appear
      // after the group they belong to.
      for (int i = 0; i < nSize; i++) {
        PlotGroupImpl plotGroup = (PlotGroupImpl)plotGroups.getObject(i);
        writeSeriesPlotGroupPresentation(parent, plotGroup);
        int nSeriesCount = plotGroup.getSeriesCount();
        for (int j = 0; j < nSeriesCount; j++) {
          writeSeriesPresentation(parent, plotGroup.getSeriesImpl(j));
        }
      }
    }
  }
  /**
   * Writes one group's options element with type-specific attributes. Each is written only when it
   * differs from its default, except the boppop split type, which is written for types 1 to 3.
   */
  private void writeSeriesPlotGroupPresentation(Node parent, PlotGroupImpl plotGroup)
  {
    String name = getPlotGroupElementName(plotGroup);
    Element element = createElement(name, parent);
    // set series y-axis index
    int nAxesIndex = plotGroup.getAxesIndex();
    if (nAxesIndex != 0) {
      element.setAttribute("yaxisindex", nAxesIndex);
    }
    // Type codes match getPlotGroupElementName. Scatter (8) has no extra options.
    switch (plotGroup.getType()) {
      case 0:
      case 4:
        if (plotGroup.m_iBarGapRatio != Helpers.kDefaultBarGapRatio) {
          element.setAttribute("bargapratio", plotGroup.m_iBarGapRatio);
        }
        writeXGapRatio(element, plotGroup);
        writeStackedPercent(element, plotGroup);
        if (plotGroup.usesSeriesLines()) {
          writeLines(element, plotGroup.m_seriesLines, "serieslines");
        }
        break;
      case 1:
      case 2:
      case 3:
        writeStackedPercent(element, plotGroup);
        break;
      case 6:
        if (plotGroup.m_bPieWeighting) {
          element.setAttribute("weighting", plotGroup.m_bPieWeighting);
        }
        if (plotGroup.m_iFixedPieWidth != Helpers.kDefaultFixedPieWidth) {
          element.setAttribute("fixedsize", plotGroup.m_iFixedPieWidth);
        }
        if (plotGroup.m_iMaxPieShrinkPercent != Helpers.kDefaultMaxPieShrinkPercent) {
          element.setAttribute("maxshrinkpercent", plotGroup.m_iMaxPieShrinkPercent);
        }
        writeStartAngle(element, plotGroup);
        writeVaryColors(element, plotGroup);
        break;
      case 7:
        if (plotGroup.m_iDoughnutPercent != Helpers.kDefaultDoughnutHole) {
          element.setAttribute("doughnuthole", plotGroup.m_iDoughnutPercent);
        }
        writeStartAngle(element, plotGroup);
        writeVaryColors(element, plotGroup);
        break;
      case 8:
        break;
      case 9:
        if (plotGroup.m_iBubbleSize != Helpers.kDefaultBubbleSize) {
          element.setAttribute("bubblesize", plotGroup.m_iBubbleSize);
        }
        break;
      case 10:
        // Split type 1 writes splittype and splitvalue, 2 writes splittype and splitpercent, and 3
        // writes only splittype. Any other type, including position, writes just splitposition
        // without a splittype attribute.
        switch (plotGroup.getBOPPOPSplitType()) {
          default:
            if (plotGroup.m_boppop.m_iSplitPosition != Helpers.kDefaultBOPSplitPosition) {
              element.setAttribute("splitposition", plotGroup.m_boppop.m_iSplitPosition);
            }
            break;
          case 1:
            element.setAttribute("splittype", getBopPopSplitType(plotGroup.m_boppop.m_sSplitType));
            if (plotGroup.m_boppop.m_dSplitValue != Helpers.kDefaultBOPSplitValue) {
              element.setAttribute("splitvalue", plotGroup.m_boppop.m_dSplitValue);
            }
            break;
          case 2:
            element.setAttribute("splittype", getBopPopSplitType(plotGroup.m_boppop.m_sSplitType));
            if (plotGroup.m_boppop.m_iSplitPercent != Helpers.kDefaultBOPSplitPercent) {
              element.setAttribute("splitpercent", plotGroup.m_boppop.m_iSplitPercent);
            }
            break;
          case 3:
            element.setAttribute("splittype", getBopPopSplitType(plotGroup.m_boppop.m_sSplitType));
            break;
        }
        if (plotGroup.m_boppop.m_iSizePercent != Helpers.kDefaultBOPSizePercent) {
          element.setAttribute("size", plotGroup.m_boppop.m_iSizePercent);
        }
        writeVaryColors(element, plotGroup);
        // barofpie is written only when false, so a missing attribute means bar-of-pie.
        if (!plotGroup.m_boppop.m_bBarOfPie) {
          element.setAttribute("barofpie", plotGroup.m_boppop.m_bBarOfPie);
        }
        if (plotGroup.m_boppop.m_iGapRatio != Helpers.kDefaultBOPGapRatio) {
          element.setAttribute("gapwidth", plotGroup.m_boppop.m_iGapRatio);
        }
        // Series lines are always considered for boppop groups; writeLines skips them when
        // invisible.
        writeLines(element, plotGroup.m_seriesLines, "serieslines");
        break;
    }
  }
  /**
   * Writes one series' presentation. The element name depends on the series type, and the element
   * holds type-specific formatting, then data labels, trend lines and per-point overrides.
   */
  private void writeSeriesPresentation(Node parent, SeriesImpl series)
  {
    // series name
    // series presentation for type
    // series trend lines
    // series data point presentation
    String strName = getSeriesElementName(series);
    Element element = createSeriesElement(parent, series, strName);
    switch (series.getType()) {
      case 0:
      case 4:
        // Column and bar series record bars-as-line when set. In 3D they also record top ratio and
        // number of sides when non-default.
        if (series.m_bBarAsLine) {
          element.setAttribute("showbarsasline", series.m_bBarAsLine);
        }
        if (do3Dimensional()) {
          if (!series.isDefaultTopRatio()) {
            element.setAttribute("topratio", series.m_iTopRatio);
          }
          if (!series.isDefaultNumSides()) {
            element.setAttribute("numsides", series.m_iNumSides);
          }
        }
        writeSeriesBackDrop(element, series);
        break;
      case 1:
      case 8:
        // Line and scatter series follow the same 3D/2D split as their data points in
        // writeDataPointPresentation.
        if (do3Dimensional()) {
          writeSeriesBackDrop(element, series);
        }
        else if (!series.isDefaultBackDrop() || !series.isDefaultMarker()) {
          Element xmlFmt = createFormatElement(element);
          writeLineStyle(xmlFmt, getSeriesLineStyle(series));
          writeMarker(xmlFmt, series.m_marker, series.getIndex());
        }
        break;
      case 2:
      case 3:
      case 9:
        writeSeriesBackDrop(element, series);
        break;
      case 6:
      case 7:
      case 10:
        // The explosion amount written is the plot-wide m_iExplosion, not a value stored on the
        // series.
        if (!series.isDefaultExplosion()) {
          Element explosion = createElement("explosion", element);
          appendText(m_plot.m_iExplosion, explosion);
        }
        writeSeriesBackDrop(element, series);
        break;
    }
    writeSeriesDataLabelPresentation(element, series);
    writeTrendLines(element, series);
    writeDataPointPresentation(element, series);
  }
  /**
   * Each flag is written only when true.
   */
  private void writeStackedPercent(Element element, PlotGroupImpl plotGroup)
  {
    if (plotGroup.m_bStacked) {
      element.setAttribute("stacked", plotGroup.m_bStacked);
    }
    if (plotGroup.m_bPercent) {
      element.setAttribute("percent", plotGroup.m_bPercent);
    }
  }
  /**
   * Written only when different from the default angle.
   */
  private void writeStartAngle(Element element, PlotGroupImpl plotGroup)
  {
    if (plotGroup.m_iStartAngle != Helpers.kDefaultStartAngle) {
      element.setAttribute("startangle", plotGroup.m_iStartAngle);
    }
  }
  /**
   * Writes a series inside the "stock" element under its role name. Type 0 (the volume column)
   * gets a backdrop; type 1 gets only a non-default marker and no line style.
   */
  private void writeStockSeriesPresentation(Node parent, SeriesImpl series, String name)
  {
    Element element = createSeriesElement(parent, series, name);
    switch (series.getType()) {
      case 0:
        writeSeriesBackDrop(element, series);
        break;
      case 1:
        if (!series.isDefaultMarker()) {
          Element xmlFmt = createFormatElement(element);
          writeMarker(xmlFmt, series.m_marker, series.getIndex());
        }
        break;
    }
    writeSeriesDataLabelPresentation(element, series);
    writeTrendLines(element, series);
    writeDataPointPresentation(element, series);
  }
  /**
   * Writes stock-specific options for a group. Child order is downbars, droplines, highlowlines,
   * upbars, and each is skipped when not visible.
   */
  private void writeStockSeriesPlotGroupPresentation(Node parent, PlotGroupImpl plotGroup)
  {
    StockOptionsImpl stock = plotGroup.m_stock;
    Element element = createElement("stockoptions", parent);
    // set series y-axis index
    int nAxesIndex = plotGroup.getAxesIndex();
    if (nAxesIndex != 0) {
      element.setAttribute("yaxisindex", nAxesIndex);
    }
    // stock group presentation
    writeXGapRatio(element, plotGroup);
    writeOpenCloseBars(element, stock, "downbars", false);
    writeLines(element,  stock.m_dropLines, "droplines");
    writeLines(element,  stock.m_highLowLines, "highlowlines");
    writeOpenCloseBars(element, stock, "upbars", true);
  }
  /**
   * Handles the chart title and axis titles. Any title other than the chart's own is cast to
   * AxisTitleImpl, so only these two kinds may be passed.
   */
  private void writeTitle(Node parent, TitleImpl title)
  {
    if (title.isVisible()) {
      Element element = createElement("title", parent);
      // Title text is part of the data and is written only when data writing is on. Formatting is
      // written either way.
      if (m_bWriteData) {
        Value value;
        // Identity comparison picks the chart title; its text and each axis title's text come from
        // the data source.
        if (title == m_chart.m_title) {
          value = m_datasource.getTitleValue();
        }
        else {
          AxisImpl axis = ((AxisTitleImpl)title).m_axis;
          value = m_datasource.getAxisTitleValue(axis.getType(), axis.getIndex());
        }
        appendText(getValueString(value), element);
      }
      // Detached until the end and attached only if fill, line, font, alignment or orientation was
      // written.
      Element xmlFmt = createFormatElement();
      if (!title.isDefaultBackDropFormat(true)) {
        writeFill(xmlFmt, title.m_fill, title.m_line.isShadow());
        writeLineStyle(xmlFmt, title.m_line);
      }
      // write title font
      writeFont(xmlFmt, title);
      if (!title.isDefaultAlignment()) {
        // write title alignment
        writeAlignment(xmlFmt, title.m_textStyle);
      }
      if (!title.isDefaultOrientation()) {
        // write title orientation
        writeOrientation(xmlFmt, title.m_textStyle);
      }
      checkAppendElement(element, xmlFmt);
      if (!title.m_location.isAutoLocation()) {
      }
    }
  }
  /**
   * Writes 3D settings only in 3D mode. Each numeric setting appears only when it differs from its
   * default, perspective and clustered only when true, and autoscaling only when false.
   */
  private void writeThreed(Node parent)
  {
    if (do3Dimensional()) {
      ThreedImpl threed = m_plot.m_threed;
      Element element = createElement("threed", parent);
      if (threed.m_iRotation != Helpers.kDefault3DRotation) {
        element.setAttribute("rotation", threed.m_iRotation);
      }
      if (threed.m_iElevation != Helpers.kDefault3DElevation) {
        element.setAttribute("elevation", threed.m_iElevation);
      }
      if (threed.m_iDistance != Helpers.kDefault3DDistance) {
        element.setAttribute("distance", threed.m_iDistance);
      }
      if (threed.m_iHeightRatio != Helpers.kDefault3DHeightRatio) {
        element.setAttribute("heightratio", threed.m_iHeightRatio);
      }
      if (threed.m_iDepthRatio != Helpers.kDefault3DDepthRatio) {
        element.setAttribute("depthratio", threed.m_iDepthRatio);
      }
      if (threed.m_iZGapRatio != Helpers.kDefault3DZGapRatio) {
        element.setAttribute("zgapratio", threed.m_iZGapRatio);
      }
      if (threed.m_bUsePerspective) {
        element.setAttribute("perspective", threed.m_bUsePerspective);
      }
      if (threed.m_bClustered) {
        element.setAttribute("clustered", threed.m_bClustered);
      }
      if (!threed.m_bAutoScaling) {
        element.setAttribute("autoscaling", threed.m_bAutoScaling);
      }
      // Walls are written only when their backdrop is non-default, and their auto fill uses the
      // default auto colors.
      WallImpl walls = m_plot.m_walls;
      if (!walls.isDefaultBackDropFormat(false)) {
        Element wallsElem = createElement("walls", element);
        Element xmlFmt = createFormatElement(wallsElem);
        writeFill(xmlFmt, walls.m_fill);
        writeLineStyle(xmlFmt, walls.m_line);
      }
      // The same variable is reused for the floor, whose auto fill colors come from its own auto
      // palette indices.
      walls = m_plot.m_floor;
      if (!walls.isDefaultBackDropFormat(false)) {
        Element floor = createElement("floor", element);
        Element xmlFmt = createFormatElement(floor);
        writeFill(xmlFmt, walls.m_fill, false, walls.getAutoPaletteForeColorIndex(),
                  walls.getAutoPaletteBackColorIndex());
        writeLineStyle(xmlFmt, walls.m_line);
      }
    }
  }
  /**
   * Nothing is written when the series' plot group does not use trend lines, even if the series
   * has some. Otherwise each trend line gets its position as id.
   */
  private void writeTrendLines(Node parent, SeriesImpl series)
  {
    if (series.getPlotGroupImpl().usesTrendLines()) {
      Element element;
      TrendLineImpl trendLine;
      int nCount = series.getTrendLineCount();

      for (int i = 0; i < nCount; i++) {
        element = createElement("trendline", parent);
        trendLine = series.getTrendLineImpl(i);
        element.setAttribute("type", getTrendLineType(trendLine.getType()));
        element.setAttribute("id", i);
        // Optional settings are written only when they differ from their defaults or automatic
        // state: intercept, order, period, custom name, non-zero forecasts and line format.
        if (!trendLine.isAutoIntercept()) {
          element.setAttribute("intercept", trendLine.m_dIntercept);
        }
        if (trendLine.m_iOrder != Helpers.kDefaultTrendLineOrder) {
          element.setAttribute("order", trendLine.m_iOrder);
        }
        if (trendLine.m_iPeriod != Helpers.kDefaultTrendLinePeriod) {
          element.setAttribute("period", trendLine.m_iPeriod);
        }
        if (!trendLine.isAutoText()) {
          element.setAttribute("name", trendLine.getName());
        }
        if (trendLine.m_dForecastForward != 0.0) {
          element.setAttribute("forecastforward", trendLine.m_dForecastForward);
        }
        if (trendLine.m_dForecastBackward != 0.0) {
          element.setAttribute("forecastbackward", trendLine.m_dForecastBackward);
        }
        if (!trendLine.isDefaultFormat()) {
          Element xmlFmt = createFormatElement(element);
          writeLineStyle(xmlFmt, trendLine.m_line);
        }
      }
    }
  }
  /**
   * Writes the label's own number format only when it is not linked to the source data. The format
   * is rendered to text through m_frmtBuffer using locale information from the group.
   */
  private void writeValueFormat(Node parent, LabelImpl labelFmt)
  {
    if (!labelFmt.m_bValueFormatLinked) {
      Element valFmt = createElement("valueformat", parent);
      Group group = getGroup();
      labelFmt.m_valueFormat.unparse(group, group.getBasicLocaleInfo(1073807362), m_frmtBuffer);
      appendText(m_frmtBuffer.toString(), valFmt);
    }
  }
  /**
   * Written only when true.
   */
  private void writeVaryColors(Element element, PlotGroupImpl plotGroup)
  {
    if (plotGroup.m_bVaryColors) {
      element.setAttribute("varycolors", plotGroup.m_bVaryColors);
    }
  }
  /**
   * Written only when different from the default gap ratio.
   */
  private void writeXGapRatio(Element element, PlotGroupImpl plotGroup)
  {
    if (plotGroup.m_iXGapRatio != Helpers.kDefaultXGapRatio) {
      element.setAttribute("xgapratio", plotGroup.m_iXGapRatio);
    }
  }
  /** Use this for increased efficiency when writing numbers. */
  private FormatBuffer    m_frmtBuffer2 = new FormatBuffer();
  /** Use this for increased efficiency when writing values. */
  private FormatBuffer    m_frmtBuffer = new FormatBuffer();
  /** Export option to write the series data. */
  private boolean         m_bWriteData = true;
}
