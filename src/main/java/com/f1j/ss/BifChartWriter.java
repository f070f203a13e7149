/*
 * Writes one chart model into a workbook's binary chart record stream, either as a chart sheet or
 * as an embedded chart. writeChart drives the sequence: print setup, font bases and drawing data
 * come first, then series groups (real series, then error bars, then trend lines), then the axes
 * groups with their chart format groups, then titles and data labels, and finally dimensions and
 * cached array values. Every record goes through the shared BifBookWriter: start opens a record,
 * the put calls fill its body in on-disk order, and write closes it. Two flags set in the
 * constructor steer the layouts: m_bBiff8 selects the newer record layouts, and m_bExcel, set when
 * isF1File() is false, drops or simplifies the extensions. m_iSeriesFileIndex numbers series
 * groups as they are emitted, and the series, error bar and trend line writers share it.
 */
package com.f1j.ss;

import com.f1j.chart.AxesImpl;
import com.f1j.chart.AxisImpl;
import com.f1j.chart.BackDropImpl;
import com.f1j.chart.CategoryScaleImpl;
import com.f1j.chart.DataLabelImpl;
import com.f1j.chart.DataLabelStyleImpl;
import com.f1j.chart.DataPointImpl;
import com.f1j.chart.ErrorBarImpl;
import com.f1j.chart.Fill;
import com.f1j.chart.LabelImpl;
import com.f1j.chart.LegendImpl;
import com.f1j.chart.LegendItemImpl;
import com.f1j.chart.LineStyle;
import com.f1j.chart.Location;
import com.f1j.chart.Marker;
import com.f1j.chart.OpenCloseBarImpl;
import com.f1j.chart.PieBopPopImpl;
import com.f1j.chart.PlotGroupImpl;
import com.f1j.chart.SeriesImpl;
import com.f1j.chart.SeriesScaleImpl;
import com.f1j.chart.StockOptionsImpl;
import com.f1j.chart.ThreedImpl;
import com.f1j.chart.TimeScaleImpl;
import com.f1j.chart.TitleImpl;
import com.f1j.chart.TrendLineImpl;
import com.f1j.chart.ValueScaleImpl;
import com.f1j.chart.YAxisImpl;
import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.DrawingClient;
import com.f1j.drawing.EscherWriter;
import com.f1j.drawing.EscherWriterClient;
import com.f1j.drawing.PropertyContainer;
import com.f1j.drawing.ShapeImpl;
import com.f1j.nio.ByteBuffer;
import com.f1j.paint.Font;
import com.f1j.paint.FontBasis;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Palette;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.GUID;
import com.f1j.util.Value;
import com.f1j.util.ValueArray;

/**
 * Implements EscherWriterClient so the escher drawing writer calls back into this object for the
 * anchors, client data and text boxes of shapes inside the chart.
 */
class BifChartWriter extends BifChart implements EscherWriterClient {
  /**
   * Running file index of emitted series groups. Real series, error bars and trend lines each take
   * the next value, so the order writeSeriesData, writeErrorBars, writeTrendLines in writeChart
   * fixes the numbering.
   */
  int m_iSeriesFileIndex;
  /**
   * Book writer that owns the output buffer and all record framing; every start, put and write in
   * this class goes to it.
   */
  BifBookWriter m_bw;
  /**
   * Created on first use by getEscherWriter and then reused for every gel frame of the chart.
   */
  EscherWriter m_escherWriter;

  /**
   * Both layout flags are derived from the book writer before anything is written: BIFF8 layouts
   * when its BIFF version is 8 or more, Excel mode when it is not writing an F1 file.
   * prepareForFile is called on the chart before any writer reads it.
   */
  BifChartWriter(FcChartImpl chartImpl, BifBookWriter bookWriter, boolean isSheet) {
    super(chartImpl, isSheet);
    this.m_bw = bookWriter;
    this.m_bBiff8 = this.m_bw.getBiffVersion() >= 8;
    this.m_iSeriesFileIndex = 0;
    this.m_bExcel = this.m_bw.isF1File() ^ true;
    this.m_chart.prepareForFile();
  }

  // converts to 16.16 fixed point
  int fixedPoint2Int(double value) {
    // The integer part goes into the upper 16 bits and the fraction times 65536 into the lower 16,
    // so 1.5 becomes 65536 | 32768 = 98304.
    return (int)value << 16 | (int)((value - (double)((int)value)) * 65536.0D);
  }

  /**
   * Escher callback for a shape anchored inside the chart: a flags short whose bit 2 carries
   * m_bDontSize, followed by left, top, right and bottom as 32-bit ints taken from the anchor.
   */
  public void writeClientAnchor(ByteBuffer buffer, Object object, ClientAnchor anchor, DrawingClient client) throws Exception {
    com.f1j.chart.ClientAnchorImpl anchorImpl = (com.f1j.chart.ClientAnchorImpl)anchor;
    short flags = 0;
    if(anchorImpl.m_bDontSize) {
      flags = (short)(flags | 2);
    }

    buffer.putShort(flags);
    buffer.putInt(anchorImpl.left);
    buffer.putInt(anchorImpl.top);
    buffer.putInt(anchorImpl.right);
    buffer.putInt(anchorImpl.bottom);
  }

  /**
   * Shape client data and client text boxes go through the book writer, the same as for sheet
   * drawings.
   */
  public void writeClientData(ByteBuffer buffer, Object object, ShapeImpl shape) throws Exception {
    this.m_bw.writeClientData(buffer, object, shape);
  }

  public void writeClientTextbox(ByteBuffer buffer, Object object, ShapeImpl shape) throws Exception {
    this.m_bw.writeClientTextbox(buffer, object, shape);
  }

  /**
   * Builds one EscherWriter with this object as its client, so anchor callbacks come back to
   * writeClientAnchor.
   */
  EscherWriter getEscherWriter() {
    if(this.m_escherWriter == null) {
      this.m_escherWriter = new EscherWriter(this);
    }

    return this.m_escherWriter;
  }

  /**
   * Opens a record of the given type on the book writer; the fields put after this belong to it
   * until write closes it.
   */
  final void start(int recordType) throws Exception {
    this.m_bw.start(recordType);
  }

  /**
   * The extra argument is passed through unchanged; a text group for a value label passes 10 on
   * every record of the group.
   */
  final void start(int recordType, int extra) throws Exception {
    this.m_bw.start(recordType, extra);
  }

  /**
   * Maps a palette index to the stored colour index through the book writer. Each caller chooses
   * its own defaultColor, for example 65 for area foregrounds, 64 for area backgrounds and 77 for
   * lines and text.
   */
  int unfixClr(int color, int defaultColor) {
    return this.m_bw.unfixClr(color, defaultColor);
  }

  /**
   * Placements are folded only in Excel mode: 5 and 6 become 3, 8 and 9 become 4, and any other
   * value passes through. Other files keep the model's value.
   */
  short unfixLegendPlacement(short placement) {
    if(this.m_bExcel) {
      switch(placement) {
      case 5:
      case 6:
        return 3;
      case 8:
      case 9:
        return 4;
      }
    }

    return placement;
  }

  /**
   * Excel mode translates pen style and weight through LineStyle; other files store the model
   * values unchanged.
   */
  int unfixLineStyle(int style) {
    return this.m_bExcel?(int)LineStyle.penToExcelStyle(style):style;
  }

  int unfixLineWeight(int weight) {
    return this.m_bExcel?(int)LineStyle.penToExcelWeight(weight):weight;
  }

  /**
   * Excel mode maps marker style 10 to 3 and 11 to 7; every other style is kept.
   */
  short unfixMarkerStyle(short style) {
    if(this.m_bExcel) {
      switch(style) {
      case 10:
        style = 3;
        break;
      case 11:
        style = 7;
      }
    }

    return style;
  }

  /**
   * Collapses orientation type 4, which carries its angle separately, to one of three fixed types
   * by that angle. Strictly between 45 and 90 gives 2, strictly between -90 and -45 gives 3, and
   * anything else gives 0. So 60 gives 2, -60 gives 3, and 45 or 90 fall to 0.
   */
  int unfixOrientationType(MFTextStyle textStyle) {
    int orientationType = textStyle.getOrientationType();
    if(orientationType == 4) {
      int orientationValue = textStyle.getOrientationValue();
      if(orientationValue < 90 && orientationValue > 45) {
        orientationType = 2;
      } else if(orientationValue > -90 && orientationValue < -45) {
        orientationType = 3;
      } else {
        orientationType = 0;
      }
    }

    return orientationType;
  }

  /**
   * A value of 91 is written as 255, and negative angles are moved above 90, so -30 becomes 120;
   * angles from 0 up are kept.
   */
  int unfixOrientationValue(MFTextStyle textStyle) {
    int orientationValue = textStyle.getOrientationValue();
    return orientationValue == 91?255:(orientationValue < 0?90 + Math.abs(orientationValue):orientationValue);
  }

  /**
   * Excel mode folds units 0 to 4 into 0, 5 and 6 into 1, and 7 into 2. Values outside 0 to 7 and
   * all units in other files pass through.
   */
  short unfixTimeScaleUnit(short unit) {
    if(this.m_bExcel) {
      switch(unit) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
        return 0;
      case 5:
      case 6:
        return 1;
      case 7:
        return 2;
      }
    }

    return unit;
  }

  /**
   * In Excel mode a date serial becomes a count in the given unit: unit 1 gives months since
   * January 1900 and unit 2 gives years since 1900. A serial in March 2001 gives 101 * 12 + 2 =
   * 1214 for unit 1 and 101 for unit 2. Other units and other files keep the serial. writeAxcExt
   * passes the unit after unfixTimeScaleUnit has folded it.
   */
  double unfixTimeScaleValue(double value, short unit) {
    DateTime time;
    if(this.m_bExcel) {
      switch(unit) {
      case 1:
        time = new DateTime();
        time.numberToDate(value, 0);
        value = (double)((time.m_nYear - 1900) * 12 + (time.m_nMonth - 1));
        break;
      case 2:
        time = new DateTime();
        time.numberToDate(value, 0);
        value = (double)(time.m_nYear - 1900);
      }
    }

    return value;
  }

  /**
   * Writes the chart's records in a fixed order. The book writer's compression flag is cleared for
   * the whole run and restored in the finally block, even when a write throws or the embedded
   * branch returns early.
   */
  void writeChart() throws Exception {
    boolean compressed = this.m_bw.m_bCompressed;
    this.m_bw.m_bCompressed = false;

    try {
      // Only an embedded chart opens with its own BOF record; no BOF is written here for a chart
      // sheet.
      if(!this.m_bIsSheet) {
        this.writeBOF();
      }

      // Print centering, the four margins, page setup and print size come first, each as its own
      // record.
      com.f1j.chart.PrintInfo printInfo = this.m_chart.m_printInfo;
      this.start(131);
      BifBookWriter bookWriter = this.m_bw;
      bookWriter = this.m_bw;
      bookWriter.putShort((short)BifBookWriter.b2i(printInfo.m_bHCenter));
      this.write();
      this.start(132);
      bookWriter = this.m_bw;
      bookWriter = this.m_bw;
      bookWriter.putShort((short)BifBookWriter.b2i(printInfo.m_bVCenter));
      this.write();
      this.writeMargin(38, printInfo.m_dLeftMargin);
      this.writeMargin(39, printInfo.m_dRightMargin);
      this.writeMargin(40, printInfo.m_dTopMargin);
      this.writeMargin(41, printInfo.m_dBottomMargin);
      this.writeSetup(printInfo);
      this.start(51);
      this.m_bw.putShort(printInfo.getPrintSize());
      this.write();
      // Before BIFF8 the external sheet references of the chart's sheet are written into the chart
      // stream; BIFF8 writes none here.
      if(!this.m_bBiff8) {
        this.m_bw.getCalcWriter().writeExternSheets(this.m_fcChart.m_sheet, this.m_bw);
      }

      // Font bases and the escher drawing come before the main chart record.
      this.writeFontBasis();
      this.writeEscher();
      // Outer chart rectangle: the origin is always 0,0 and the size is the twips size divided by
      // 20, i.e. points, in 16.16 fixed point. A width of 7200 twips is 360 points, written as 360
      // << 16 = 23592960.
      this.start(4098);
      Rectangle coordinates = this.m_chart.m_twipsCoordinates;
      int left = this.fixedPoint2Int(0.0D / 20.0D);
      int top = this.fixedPoint2Int(0.0D / 20.0D);
      int width = this.fixedPoint2Int((double)coordinates.width / 20.0D);
      int height = this.fixedPoint2Int((double)coordinates.height / 20.0D);
      this.m_bw.putInt(left);
      this.m_bw.putInt(top);
      this.m_bw.putInt(width);
      this.m_bw.putInt(height);
      this.write();
      // This empty 4147 record is matched by the empty 4148 written after the data labels;
      // everything between them is nested under the chart record.
      this.writeEmpty(4147);
      // Plot growth factors, also in 16.16 fixed point.
      this.start(4196);
      this.m_bw.putInt(this.fixedPoint2Int(this.m_plot.m_dPlotGrowthX));
      this.m_bw.putInt(this.fixedPoint2Int(this.m_plot.m_dPlotGrowthY));
      this.write();
      // A frame for the chart area is written only when its backdrop differs from the default.
      if(!this.m_chart.m_label.isDefaultBackDropFormat(true)) {
        this.writeFrame(this.m_chart.m_label, false, true);
      }

      // Error bars and trend lines must follow the real series, because they continue
      // m_iSeriesFileIndex and refer back to their parent series by number.
      this.writeSeriesData();
      this.writeErrorBars();
      this.writeTrendLines();
      // Bit 1 is set when there are several axes groups or the chart type is not 0, bit 2 when
      // only visible values are plotted, bit 4 when m_bSizeWith is false, and bits 8 and 16
      // together (24) when layout is manual. The empty-values type follows the flags.
      this.start(4164);
      int axesCount = this.m_plot.getAxesCount();
      short flags = 0;
      if(axesCount > 1 || this.m_chart.getChartType() != 0) {
        flags = (short)(flags | 1);
      }

      if(this.m_fcChart.m_bPlotVisibleValuesOnly) {
        flags = (short)(flags | 2);
      }

      if(!this.m_fcChart.m_bSizeWith) {
        flags = (short)(flags | 4);
      }

      if(!this.m_chart.isAutoLayout()) {
        flags = (short)(flags | 24);
      }

      this.m_bw.putShort(flags);
      this.m_bw.putShort(this.m_plot.m_sEmptyValuesType);
      this.write();
      // BIFF8 writes the default texts for types 2 and 3 here; older versions write type 2 inside
      // the first chart format group instead. Only non-Excel range charts link the chart's default
      // text to the link range formula and its series-in-rows setting.
      if(this.m_bBiff8) {
        CalcFormula linkFormula = null;
        boolean seriesInRows = false;
        if(!this.m_bExcel && this.m_fcChart.isRangeData()) {
          linkFormula = this.m_fcChart.getRangeData().m_linkRange.m_calcFormula;
          seriesInRows = this.m_fcChart.getRangeData().m_bSeriesInRows;
        }

        this.writeDefaultText(2, this.m_chart.m_label, linkFormula, seriesInRows);
        this.writeDefaultText(3, this.m_plot.m_label, (CalcFormula)null, false);
      }

      // Number of axes groups actually written. Excel mode keeps at most two, and a second group
      // with no plot groups is dropped. So three groups in Excel mode become two, or one if the
      // second has no plot groups.
      this.start(4166);
      if(this.m_bExcel) {
        axesCount = Math.min(2, axesCount);
      }

      if(axesCount == 2) {
        AxesImpl secondaryAxes = this.m_plot.getAxesImpl(1);
        axesCount = secondaryAxes.isPlotGroupsEmpty()?1:2;
      }

      this.m_bw.putShort((short)axesCount);
      this.write();
      // The plot location and the rectangle of axes 0 are read once, before the loop, and reused
      // on every pass.
      Location plotLocation = this.m_plot.m_label.m_location;
      Rectangle axisLocation = this.m_plot.getAxisLocation(0);

      for(int index = 0; index < axesCount; ++index) {
        boolean primary = index == 0;
        // Each axes group record holds its zero-based index and the axis rectangle; its child
        // records follow between an empty 4147 and an empty 4148.
        this.start(4161);
        this.m_bw.putShort((short)index);
        this.m_bw.putInt(axisLocation.x);
        this.m_bw.putInt(axisLocation.y);
        this.m_bw.putInt(axisLocation.width);
        this.m_bw.putInt(axisLocation.height);
        this.write();
        this.writeEmpty(4147);
        AxesImpl axes = this.m_plot.getAxesImpl(index);
        // The X axis and its position record are written for the primary group, and for the
        // secondary group only in Excel mode, where the position is an empty rectangle.
        if(this.m_bExcel || primary) {
          Rectangle position;
          if(primary) {
            position = plotLocation;
          } else {
            position = this.emptyRect();
          }

          this.writePos(position, 2, 2);
          this.writeAxis(axes.getXAxisImpl(), primary);
        }

        // The Y axis is always written; the Z axis only for 3D plots.
        this.writeAxis(axes.getYAxisImpl(), primary);
        if(this.m_plot.do3Dimensional()) {
          this.writeAxis(axes.getZAxisImpl(), primary);
        }

        // The plot area frame belongs to the primary group only, and only when it is not the
        // default; an empty 4149 record comes right before it.
        if(primary && !this.m_plot.m_label.isDefaultBackDropFormat(true)) {
          this.writeEmpty(4149);
          this.writeFrame(this.m_plot.m_label, true, true);
        }

        // Every plot group in this axes group gets a chart format group, whose index comes from
        // getChartFormatIndex.
        int plotGroupCount = axes.getPlotGroupCount();

        for(int group = 0; group < plotGroupCount; ++group) {
          this.writeChartFormat(axes.getPlotGroupImpl(group));
        }

        this.writeEmpty(4148);
      }

      // A visible title links to the main title formula when the chart uses range data. In Excel
      // mode a hidden title is still written, with null text and the deleted flag set; other files
      // write nothing for it.
      TitleImpl title = this.m_chart.m_title;
      CalcFormula titleFormula;
      if(title.isVisible()) {
        if(this.m_fcChart.isRangeData()) {
          titleFormula = this.m_fcChart.getRangeData().m_mainTitle.m_calcFormula;
        } else {
          titleFormula = null;
        }

        this.writeTextComplex(title, (DataLabelStyleImpl)null, titleFormula, title.getText(), this.m_chart.isAutoLayout(), false, false, 1, 0, 0);
      } else if(this.m_bExcel) {
        this.writeTextComplex(title, (DataLabelStyleImpl)null, (CalcFormula)null, (String)null, true, false, true, 1, 0, 0);
      }

      // Data labels come after the title and before the empty 4148 that closes the group opened
      // after the chart record.
      this.writeDataLabels();
      this.writeEmpty(4148);
      // Report info and dimensions come next. For isExcel97 files the cached values of
      // array-valued series follow in category, value, bubble order, each after a series index
      // record with the same type number.
      this.writeReportInfo();
      this.writeDimensions();
      if(this.isExcel97()) {
        int maxDataPointCount = this.m_chart.getMaxDataPointCount();
        int seriesCount = this.m_fcChart.m_datasource.getSeriesCount();
        this.writeSeriesIndex(2);
        this.writeArrayData((short)2, seriesCount, maxDataPointCount);
        this.writeSeriesIndex(1);
        this.writeArrayData((short)1, seriesCount, maxDataPointCount);
        this.writeSeriesIndex(3);
        this.writeArrayData((short)3, seriesCount, maxDataPointCount);
      }

      // A chart sheet ends with its window and view scale records. An embedded chart ends with an
      // empty type 10 record and returns, and the finally block still runs.
      if(this.m_bIsSheet) {
        this.m_bw.writeWindow2(this.m_fcChart.m_sheet);
        this.m_bw.writeViewScale(this.m_fcChart.m_sheet.m_sheetViewInfo);
      } else {
        this.writeEmpty(10);
        return;
      }
    } finally {
      this.m_bw.m_bCompressed = compressed;
    }

  }

  void write() throws Exception {
    this.m_bw.write(true);
  }

  /**
   * Link record with no cached value.
   */
  void writeAI(int linkId, int referenceType, boolean customFormat, int formatIndex, CalcFormula formula) throws Exception {
    this.writeAI(linkId, referenceType, customFormat, formatIndex, formula, (CalcValue)null);
  }

  /**
   * Link record with the series-in-rows flag off and extra 0.
   */
  void writeAI(int linkId, int referenceType, boolean customFormat, int formatIndex, CalcFormula formula, CalcValue value) throws Exception {
    this.writeAI(linkId, referenceType, customFormat, formatIndex, formula, false, value, 0);
  }

  /**
   * Writes one link record: link id, reference type, flags, number format index, then the formula.
   * When the cached value is an array, reference type 1 is written whatever the caller passed.
   * Flag bit 1 marks a custom number format and bit 2 marks series in rows.
   */
  void writeAI(int linkId, int referenceType, boolean customFormat, int formatIndex, CalcFormula formula, boolean seriesInRows, CalcValue value, int extra) throws Exception {
    this.start(4177, extra);
    boolean isArray = value == null?false:value.isEitherArray();
    this.m_bw.put((byte)linkId);
    this.m_bw.put((byte)(isArray?1:referenceType));
    short flags = 0;
    if(customFormat) {
      flags = (short)(flags | 1);
    }

    if(seriesInRows) {
      flags = (short)(flags | 2);
    }

    this.m_bw.putShort(flags);
    this.m_bw.putShort((short)formatIndex);
    // The formula is stored in one of three ways: by index when getF1Version() is at least 1793;
    // as a zero length for an array value in an isExcel97 file, whose values writeArrayData writes
    // separately; otherwise as the length from prepareFormula followed by the formula bytes.
    if(this.m_bw.getF1Version() >= 1793) {
      this.m_bw.writeFormulaIndex(formula);
    } else if(this.isExcel97() && isArray) {
      this.m_bw.putShort((short)0);
    } else {
      this.m_bw.putShort((short)this.m_bw.prepareFormula(formula, 0, 0, 0));
      this.m_bw.writeFormula();
    }

    this.write();
  }

  /**
   * Writes the fill as foreground and background RGB, pattern type, flags, then the two colour
   * indices. Flag bit 1 marks an automatic fill and bit 2 marks inversion for negative values.
   */
  void writeAreaFormat(Fill fill) throws Exception {
    this.start(4106);
    boolean beforeVersion11 = this.m_bw.isF1BeforeVersion11();
    String text = null;
    int foreColor = fill.getForeColor();
    int backColor = fill.getBackColor();
    short type = fill.getType();
    short flags = 0;
    if(fill.isAuto()) {
      flags = (short)(flags | 1);
    }

    if(fill.isInvertNegative()) {
      flags = (short)(flags | 2);
    }

    // Before version 11 writeGelFrame skips gel fills, so here the gel fill is flattened into
    // palette colours and a pattern read from its property container. Fill type 1 looks up the
    // pattern through the GUID stored at offset 8 of the property blob; any other fill type keeps
    // the fill's own type.
    if(fill.isGelFrame() && beforeVersion11) {
      PropertyContainer properties = fill.getPropertyContainer();
      int fillType = properties.getInt((short)384);
      backColor = com.f1j.drawing.Helpers.getPaletteIndex(this.m_palette, properties.getInt((short)385), 16777215);
      foreColor = com.f1j.drawing.Helpers.getPaletteIndex(this.m_palette, properties.getInt((short)387), 16777215);
      int pattern;
      switch(fillType) {
      case 1:
        byte[] bytes = properties.getByteBufferDirect((short)390).array();
        GUID guid = new GUID(bytes, 8);
        pattern = GRObjectCompatibility.m_patterns[this.m_chart.getModelSource().getDrawingGroupImpl().m_cache.getPatternIndex(guid)];
        break;
      default:
        pattern = fill.getType();
      }

      type = (short)pattern;
    }

    this.writeRGB(foreColor);
    this.writeRGB(backColor);
    this.m_bw.putShort(type);
    this.m_bw.putShort(flags);
    // The colour indices go through unfixClr with 65 as the default for the foreground and 64 for
    // the background.
    this.m_bw.putShort((short)this.unfixClr(foreColor, 65));
    this.m_bw.putShort((short)this.unfixClr(backColor, 64));
    if(text != null) {
      this.m_bw.writeString(text);
    }

    this.write();
  }

  /**
   * Writes the cached values of array-valued series for one data type as number and label cells,
   * with the point as row and the series as column. Nothing is written without range data, or when
   * no series holds an array for this type.
   */
  void writeArrayData(short dataType, int seriesCount, int pointCount) throws Exception {
    FcChartRangeData rangeData = this.m_fcChart.getRangeData();
    if(rangeData == null) {
      return;
    }

    boolean hasArray = false;

    int point;
    for(point = 0; point < seriesCount; ++point) {
      FcChartRangeData.SeriesData seriesData = rangeData.getSeriesData(point);
      FcChartRangeData.CalcData calcData = seriesData.getCalcData(dataType);
      if(calcData.m_calcValue.isEitherArray()) {
        hasArray = true;
        break;
      }
    }

    if(!hasArray) {
      return;
    }

    // Cells are emitted point by point, each across all series. Only the first row of each array
    // is read, and points past its length or values that are neither number nor text are skipped.
    // With two series where series 1 holds {5, "a"}, the cells are number 5 at row 0 column 1 and
    // label "a" at row 1 column 1.
    for(point = 0; point < pointCount; ++point) {
      for(int series = 0; series < seriesCount; ++series) {
        FcChartRangeData.SeriesData seriesData = rangeData.getSeriesData(series);
        FcChartRangeData.CalcData calcData = seriesData.getCalcData(dataType);
        if(calcData.m_calcValue.isEitherArray()) {
          ValueArray array = calcData.m_calcValue.getROArray();
          if(point < array.m_rows[0].length) {
            Value value = array.m_rows[0][point];
            if(value.isNumber()) {
              this.writeNumber(value.getNumber(), point, series);
            } else if(value.isText()) {
              CharBuffer buffer = new CharBuffer();
              value.getText(buffer, this.m_bw.m_book.getGroup());
              this.writeLabel(buffer.toString(), point, series);
            }
          }
        }
      }
    }

  }

  /**
   * Label type 0 writes no record. The tests run in order and only the first match sets a bit:
   * exactly 10 gives 4, then bit 8 gives 2, bit 4 gives 1, bit 2 gives 16, and bit 16 gives 32
   * only for BIFF8. Type 10 is tested first because it also has bits 8 and 2 set; type 12 gives
   * only 2.
   */
  void writeAttachedLabel(short labelType) throws Exception {
    if(labelType != 0) {
      this.start(4108);
      short flags = 0;
      if(labelType == 10) {
        flags = (short)(flags | 4);
      } else if((labelType & 8) != 0) {
        flags = (short)(flags | 2);
      } else if((labelType & 4) != 0) {
        flags = (short)(flags | 1);
      } else if((labelType & 2) != 0) {
        flags = (short)(flags | 16);
      } else if((labelType & 16) != 0 && this.m_bBiff8) {
        flags = (short)(flags | 32);
      }

      this.m_bw.putShort(flags);
      this.write();
    }
  }

  /**
   * Nothing is written when the chart uses no axes. A secondary X axis counts as hidden: its
   * crossing setting is inverted, its line is written as invisible, and it gets no title.
   */
  void writeAxis(AxisImpl axis, boolean primary) throws Exception {
    if(this.m_chart.usesAxes()) {
      this.start(4125);
      short type = axis.getType();
      boolean isYAxis = type == 1;
      boolean isXAxis = type == 0;
      boolean hidden = isXAxis && !primary;
      this.m_bw.putShort(type);
      this.m_bw.putZeros(16);
      // A Y axis carries its length ratio and adjacent flag only outside Excel mode. In Excel mode
      // a ratio other than 1 or a false adjacent flag is reported to the book writer as lost data
      // and not written.
      if(isYAxis) {
        YAxisImpl yAxis = (YAxisImpl)axis;
        int lengthRatio = yAxis.m_iLengthRatio;
        boolean showAdjacent = yAxis.m_bShowAdjacent;
        if(!this.m_bExcel) {
          this.m_bw.putShort((short)lengthRatio);
          this.m_bw.putShort((short)(showAdjacent?1:0));
        } else if(lengthRatio != 1 || !showAdjacent) {
          this.m_bw.setLostData();
        }
      }

      this.write();
      this.writeEmpty(4147);
      // The scale type picks the range records: 0 writes a category range, in Excel mode a default
      // extension, and label info; 1 a value range; 2 a category range, its time extension and
      // label info; 3 only a category range.
      switch(axis.m_scale.getType()) {
      case 0:
        CategoryScaleImpl categoryScale = axis.getCategoryScaleImpl();
        this.writeAxisCatRange(categoryScale, hidden);
        if(this.m_bExcel) {
          this.writeAxcExt((TimeScaleImpl)null);
        }

        this.writeAxisLabelInfoNoDoc(categoryScale);
        break;
      case 1:
        this.writeAxisValueRange(axis.getValueScaleImpl(), hidden);
        break;
      case 2:
        TimeScaleImpl timeScale = axis.getTimeScaleImpl();
        this.writeAxisCatRange(timeScale, hidden);
        this.writeAxcExt(timeScale);
        this.writeAxisLabelInfoNoDoc(timeScale);
        break;
      case 3:
        this.writeAxisCatRange(axis.getSeriesScaleImpl(), hidden);
      }

      // A number format record is written only when the axis labels are not linked to the source
      // format.
      if(!axis.m_labels.m_bValueFormatLinked) {
        this.start(4174);
        short formatIndex = (short)axis.m_labels.m_valueFormat.getLegacyNewIndex();
        this.m_bw.putShort(formatIndex);
        this.write();
      }

      this.writeAxisTick(axis);
      this.writeFontX(axis.m_labels);
      // The axis line record is needed either to hide the line or to keep a custom format; a
      // visible default line is left out. The ticks flag follows visibility.
      boolean visible = axis.isVisible() && !hidden;
      boolean customLine = !axis.isDefaultLineFormat();
      if(!visible || customLine) {
        this.writeLine(4129, 0, axis.m_line, visible, visible);
      }

      // Major and minor gridlines are written, as line ids 1 and 2, only when their format is not
      // the default.
      boolean customMajorGrid = !axis.m_majorGrid.isDefaultFormat();
      if(customMajorGrid) {
        this.writeLine(4129, 1, axis.m_majorGrid.m_line);
      }

      boolean customMinorGrid = !axis.m_minorGrid.isDefaultFormat();
      if(customMinorGrid) {
        this.writeLine(4129, 2, axis.m_minorGrid.m_line);
      }

      // In 3D plots the X axis carries the walls and the Y axis the floor, each as line id 3
      // followed by area format and gel fill.
      if(this.m_plot.do3Dimensional()) {
        if(isXAxis) {
          this.writeLine(4129, 3, this.m_plot.m_walls.m_line);
          this.writeAreaFormat(this.m_plot.m_walls.m_fill);
          this.writeGelFrame(this.m_plot.m_walls.m_fill);
        } else if(isYAxis) {
          this.writeLine(4129, 3, this.m_plot.m_floor.m_line);
          this.writeAreaFormat(this.m_plot.m_floor.m_fill);
          this.writeGelFrame(this.m_plot.m_floor.m_fill);
        }
      }

      this.writeEmpty(4148);
      // The title's object link is 3 for the X axis and 2 for any other axis; on range charts its
      // formula comes from checkAxisTitle.
      if(!hidden) {
        TitleImpl title = axis.m_title;
        if(title.isVisible()) {
          CalcFormula titleFormula;
          if(this.m_fcChart.isRangeData()) {
            titleFormula = this.m_fcChart.getRangeData().checkAxisTitle(type, axis.getIndex()).m_calcFormula;
          } else {
            titleFormula = null;
          }

          this.writeTextComplex(title, (DataLabelStyleImpl)null, titleFormula, title.getText(), true, false, false, type == 0?3:2, 0, 0);
        }
      }

    }
  }

  /**
   * Flag bits 1, 2, 4, 8 and 16 mark automatic minimum, maximum, major unit, minor unit and
   * crossing; 32 marks logarithmic, 64 reversed order, 128 crossing at the maximum. For a hidden
   * axis the crossing flag is inverted.
   */
  void writeAxisValueRange(ValueScaleImpl scale, boolean hidden) throws Exception {
    this.start(4127);
    short flags = 0;
    if(scale.m_bAutoMin) {
      flags = (short)(flags | 1);
    }

    if(scale.m_bAutoMax) {
      flags = (short)(flags | 2);
    }

    if(scale.m_bAutoMajor) {
      flags = (short)(flags | 4);
    }

    if(scale.m_bAutoMinor) {
      flags = (short)(flags | 8);
    }

    if(scale.m_bAutoIntersection) {
      flags = (short)(flags | 16);
    }

    if(scale.m_bLogarithmic) {
      flags = (short)(flags | 32);
    }

    if(scale.m_bReverseOrder) {
      flags = (short)(flags | 64);
    }

    boolean crossMax;
    if(hidden) {
      crossMax = !scale.m_bCrossMax;
    } else {
      crossMax = scale.m_bCrossMax;
    }

    if(crossMax) {
      flags = (short)(flags | 128);
    }

    // An automatic value is written as 0 instead of the stored number, so an automatic minimum of
    // 5 still writes 0.
    this.m_bw.putDouble(scale.m_bAutoMin?0.0D:scale.m_dMinimum);
    this.m_bw.putDouble(scale.m_bAutoMax?0.0D:scale.m_dMaximum);
    this.m_bw.putDouble(scale.m_bAutoMajor?0.0D:scale.m_dMajorUnit);
    this.m_bw.putDouble(scale.m_bAutoMinor?0.0D:scale.m_dMinorUnit);
    this.m_bw.putDouble(scale.m_bAutoIntersection?0.0D:scale.m_dIntersection);
    this.m_bw.putShort(flags);
    this.write();
  }

  /**
   * The crossing point is truncated to a short, so 2.7 becomes 2. Flag 1 marks crossing between
   * categories, 2 crossing at the maximum (inverted for a hidden axis), and 4 reversed order.
   */
  void writeAxisCatRange(SeriesScaleImpl scale, boolean hidden) throws Exception {
    this.start(4128);
    this.m_bw.putShort((short)(int)scale.m_dIntersection);
    this.m_bw.putShort((short)scale.m_iLabelFrequency);
    this.m_bw.putShort((short)scale.m_iTickFrequency);
    short flags = 0;
    if(scale.doCrossBetween()) {
      flags = (short)(flags | 1);
    }

    boolean crossMax;
    if(hidden) {
      crossMax = !scale.m_bCrossMax;
    } else {
      crossMax = scale.m_bCrossMax;
    }

    if(crossMax) {
      flags = (short)(flags | 2);
    }

    if(scale.m_bReverseOrder) {
      flags = (short)(flags | 4);
    }

    this.m_bw.putShort(flags);
    this.write();
  }

  /**
   * Written only when label frequency is not automatic; the three shorts before the flags are
   * fixed values.
   */
  void writeAxisLabelInfoNoDoc(CategoryScaleImpl scale) throws Exception {
    if(!scale.m_bAutoLabelFrequency) {
      this.start(2134);
      this.m_bw.putShort((short)0);
      this.m_bw.putShort((short)100);
      this.m_bw.putShort((short)2);
      short flags = 0;
      if(scale.m_bAutoLabelFrequency) {
        flags = (short)(flags | 1);
      }

      this.m_bw.putShort(flags);
      this.write();
    }
  }

  /**
   * Before BIFF8 there is no record for date axis settings, so any time scale is reported as lost
   * data. In Excel mode, limits and crossing are written as 16-bit whole numbers, not doubles. The
   * major interval and unit are followed by the minor ones. A null scale writes the defaults for a
   * plain category axis.
   */
  void writeAxcExt(TimeScaleImpl scale) throws Exception {
    if(this.m_bBiff8) {
      this.start(4194);
      if(scale != null) {
        // Units are folded first, and the folded base unit is what unfixTimeScaleValue gets, so in
        // Excel mode a month base unit stores minimum and maximum as month counts.
        short baseUnit = this.unfixTimeScaleUnit(scale.m_sBaseUnit);
        short majorUnit = this.unfixTimeScaleUnit(scale.m_sMajorUnit);
        short minorUnit = this.unfixTimeScaleUnit(scale.m_sMinorUnit);
        double minimum = this.unfixTimeScaleValue(scale.m_dMinimum, baseUnit);
        double maximum = this.unfixTimeScaleValue(scale.m_dMaximum, baseUnit);
        if(this.m_bExcel) {
          this.m_bw.putShort((short)((int)minimum));
          this.m_bw.putShort((short)((int)maximum));
        } else {
          this.m_bw.putDouble(minimum);
          this.m_bw.putDouble(maximum);
        }

        this.m_bw.putShort((short)scale.m_iMajorUnitInterval);
        this.m_bw.putShort(majorUnit);
        this.m_bw.putShort((short)scale.m_iMinorUnitInterval);
        this.m_bw.putShort(minorUnit);
        this.m_bw.putShort(baseUnit);
        if(this.m_bExcel) {
          this.m_bw.putShort((short)((int)scale.m_dIntersection));
        } else {
          this.m_bw.putDouble(scale.m_dIntersection);
        }

        short flags = 0;
        if(scale.m_bAutoMin) {
          flags = (short)(flags | 1);
        }

        if(scale.m_bAutoMax) {
          flags = (short)(flags | 2);
        }

        if(scale.m_bAutoMajor) {
          flags = (short)(flags | 4);
        }

        if(scale.m_bAutoMinor) {
          flags = (short)(flags | 8);
        }

        // Bit 16 is always set; base unit 32 and crossing 64 follow their automatic settings like
        // the four bits above.
        flags = (short)(flags | 16);
        if(scale.m_bAutoBase) {
          flags = (short)(flags | 32);
        }

        if(scale.m_bAutoIntersection) {
          flags = (short)(flags | 64);
        }

        this.m_bw.putShort(flags);
        // Only non-Excel files append the base unit interval as an int.
        if(!this.m_bExcel) {
          this.m_bw.putInt(scale.m_iBaseUnitInterval);
        }
      } else {
        this.m_bw.putShort((short)0);
        this.m_bw.putShort((short)0);
        this.m_bw.putShort((short)1);
        this.m_bw.putShort((short)0);
        this.m_bw.putShort((short)1);
        this.m_bw.putShort((short)0);
        this.m_bw.putShort((short)0);
        this.m_bw.putShort((short)0);
        this.m_bw.putShort((short)111);
      }

      this.write();
    } else {
      this.m_bw.setLostData();
    }
  }

  /**
   * Writes major and minor tick styles, label position and a fixed 1 as bytes, then the label
   * colour as RGB, 16 zero bytes and the flags.
   */
  void writeAxisTick(AxisImpl axis) throws Exception {
    this.start(4126);
    this.m_bw.put((byte)axis.m_majorTick.getStyle());
    this.m_bw.put((byte)axis.m_minorTick.getStyle());
    this.m_bw.put((byte)axis.m_majorTick.getLabelPosition());
    this.m_bw.put((byte)1);
    int fontColorIndex = axis.m_labels.getFontColorIndex();
    this.writeRGB(fontColorIndex);
    this.m_bw.putZeros(16);
    // Flags start at 2. Bit 1 is set for font colour index 0 and bit 32 for automatic orientation;
    // the orientation type is shifted into mask 28 and the reading order into the top two bits. A
    // non-zero colour with type 2 and reading order 1 gives 2 | 8 | 16384 = 16394.
    short flags = 2;
    Palette palette = this.m_palette;
    if(fontColorIndex == 0) {
      flags |= 1;
    }

    if(axis.m_labels.m_textStyle.isOrientationAuto()) {
      flags |= 32;
    }

    flags = (short)(flags | this.unfixOrientationType(axis.m_labels.m_textStyle) << 2 & 28);
    flags = (short)(flags | axis.m_labels.m_textStyle.getReadingOrder() << 14 & '\uc000');
    this.m_bw.putShort(flags);
    // BIFF8 adds the colour index with default 77 and the rotation from unfixOrientationValue.
    if(this.m_bBiff8) {
      this.m_bw.putShort((short)this.unfixClr(fontColorIndex, 77));
      this.m_bw.putShort((short)this.unfixOrientationValue(axis.m_labels.m_textStyle));
    }

    // Files before version 11 get two more fixed ints.
    if(this.m_bw.isF1BeforeVersion11()) {
      this.m_bw.putInt(60);
      this.m_bw.putInt(30);
    }

    this.write();
  }

  /**
   * The BOF body depends on the version: BIFF8 writes fixed ints and leaves out the middle two in
   * short form, while older versions write the first 4 or 8 bytes of EXCEL5CHARTBOF. Short form
   * applies only to non-Excel output while the book writer is compressing.
   */
  void writeBOF() throws Exception {
    boolean shortForm = false;
    if(!this.m_bExcel && this.m_bw.m_bCompressed) {
      shortForm = true;
    }

    this.start(2057);
    if(this.m_bBiff8) {
      this.m_bw.putInt(2098688);
      if(!shortForm) {
        this.m_bw.putInt(130813371);
        this.m_bw.putInt(0);
      }

      this.m_bw.putInt(6);
    } else {
      this.m_bw.put(EXCEL5CHARTBOF, 0, shortForm?4:8);
    }

    this.write();
  }

  /**
   * The format index is the group's position among the plot groups. The first group, index 0, also
   * carries the 3D settings, the legend, the data label lines outside Excel mode, and before BIFF8
   * the default text.
   */
  void writeChartFormat(PlotGroupImpl plotGroup) throws Exception {
    this.start(4116);
    this.m_bw.putZeros(16);
    int formatIndex = this.getChartFormatIndex(plotGroup);
    short flags = 0;
    if(plotGroup.m_bVaryColors) {
      flags = (short)(flags | 1);
    }

    this.m_bw.putShort(flags);
    this.m_bw.putShort((short)formatIndex);
    this.write();
    this.writeEmpty(4147);
    this.writeChartGroup(plotGroup);
    if(formatIndex == 0) {
      this.writeThreed();
      this.writeLegend();
      if(!this.m_bExcel && this.m_plot.m_dataLabelLines.isVisible()) {
        this.writeLine(4124, 3, this.m_plot.m_dataLabelLines.m_line);
      }

      if(!this.m_bBiff8) {
        this.writeDefaultText(2, this.m_chart.m_label, (CalcFormula)null, false);
      }
    }

    // Stock extras follow: up and down bars as a pair, then drop lines (id 0), high-low lines (id
    // 1) and series lines (id 2), each only when visible.
    StockOptionsImpl stock = plotGroup.m_stock;
    if(stock.m_bOpenCloseBarsVisible) {
      this.writeDropBar(plotGroup, true);
      this.writeDropBar(plotGroup, false);
    }

    if(stock.m_dropLines.isVisible()) {
      this.writeLine(4124, 0, stock.m_dropLines.m_line);
    }

    if(stock.m_highLowLines.isVisible()) {
      this.writeLine(4124, 1, stock.m_highLowLines.m_line);
    }

    if(plotGroup.m_seriesLines.isVisible()) {
      this.writeLine(4124, 2, plotGroup.m_seriesLines.m_line);
    }

    this.writeEmpty(4148);
  }

  /**
   * Writes the single record for the group's chart type; type 5 and unknown types write nothing.
   */
  void writeChartGroup(PlotGroupImpl plotGroup) throws Exception {
    int flags = 0;
    short type = plotGroup.getType();
    // Types 0 and 4 share a record, and 4 sets bit 1. Stacked or percent sets 2 and percent also
    // sets 4, so a percent group of type 4 gives 7.
    switch(type) {
    case 0:
    case 4:
      this.start(4119);
      this.m_bw.putShort((short)plotGroup.m_iBarGapRatio);
      this.m_bw.putShort((short)plotGroup.m_iXGapRatio);
      if(type == 4) {
        flags = (short)(flags | 1);
      }

      if(plotGroup.m_bStacked || plotGroup.m_bPercent) {
        flags = (short)(flags | 2);
      }

      if(plotGroup.m_bPercent) {
        flags = (short)(flags | 4);
      }

      this.m_bw.putShort((short)flags);
      this.write();
      break;
    // Type 1 sets bit 1 for stacked or percent and bit 2 for percent.
    case 1:
      this.start(4120);
      if(plotGroup.m_bStacked || plotGroup.m_bPercent) {
        flags = (short)(flags | 1);
      }

      if(plotGroup.m_bPercent) {
        flags = (short)(flags | 2);
      }

      this.m_bw.putShort((short)flags);
      this.write();
      break;
    // Types 2 and 3 share a record. Outside Excel mode the type is appended; Excel mode drops it
    // and reports type 3 as lost data.
    case 2:
    case 3:
      this.start(4122);
      if(plotGroup.m_bStacked || plotGroup.m_bPercent) {
        flags = (short)(flags | 1);
      }

      if(plotGroup.m_bPercent) {
        flags = (short)(flags | 2);
      }

      this.m_bw.putShort((short)flags);
      if(!this.m_bExcel) {
        type = plotGroup.getType();
        this.m_bw.putShort(type);
      } else if(type == 3) {
        this.m_bw.setLostData();
      }

      this.write();
      break;
    case 5:
    default:
      break;
    // Types 6 and 7 write the start angle, then the hole size, which is always 0 for type 6. BIFF8
    // adds flags: bit 2 for visible data label lines in Excel mode, otherwise bit 4 for pie
    // weighting.
    case 6:
    case 7:
      this.start(4121);
      this.m_bw.putShort((short)plotGroup.m_iStartAngle);
      this.m_bw.putShort((short)(type == 6?0:plotGroup.m_iDoughnutPercent));
      if(this.m_bBiff8) {
        if(this.m_bExcel) {
          if(this.m_plot.m_dataLabelLines.isVisible()) {
            flags = (short)(flags | 2);
          }
        } else if(plotGroup.m_bPieWeighting) {
          flags = (short)(flags | 4);
        }

        this.m_bw.putShort((short)flags);
      }

      this.write();
      break;
    // BIFF8 writes bubble size, a fixed 2, and bit 1 for type 9; older versions write an empty
    // body.
    case 8:
    case 9:
      this.start(4123);
      if(this.m_bBiff8) {
        this.m_bw.putShort((short)plotGroup.m_iBubbleSize);
        this.m_bw.putShort((short)2);
        if(type == 9) {
          flags = (short)(flags | 1);
        }

        this.m_bw.putShort((short)flags);
      }

      this.write();
      break;
    // Type 10 writes a byte that is 2 when m_bBarOfPie is set and 1 otherwise, the auto split
    // byte, split type, position, percent, size, gap ratio and split value, then a zero short.
    case 10:
      this.start(4193);
      PieBopPopImpl boppop = plotGroup.m_boppop;
      this.m_bw.put((byte)(boppop.m_bBarOfPie?2:1));
      this.m_bw.put((byte)(boppop.m_bAutoSplit?1:0));
      this.m_bw.putShort(boppop.m_sSplitType);
      this.m_bw.putShort((short)boppop.m_iSplitPosition);
      this.m_bw.putShort((short)boppop.m_iSplitPercent);
      this.m_bw.putShort((short)boppop.m_iSizePercent);
      this.m_bw.putShort((short)boppop.m_iGapRatio);
      this.m_bw.putDouble(boppop.m_dSplitValue);
      this.m_bw.putShort((short)0);
      this.write();
      // Split type 3 adds a record listing, as a bitmap over the points of series 0, which points
      // are split out.
      if(boppop.m_sSplitType == 3) {
        this.start(4199);
        short pointCount = (short)plotGroup.getSeriesImpl(0).getDataPointCount();
        this.m_bw.putShort(pointCount);
        // One bit per point, rounded up to whole bytes, so 10 points need 9 / 8 + 1 = 2 bytes.
        int byteCount = (pointCount - 1) / 8 + 1;
        byte[] bits = new byte[byteCount];
        int point = pointCount - 1;

        // one bit per data point, last point in the lowest bit of the last byte
        for(int byteIndex = byteCount - 1; byteIndex >= 0; --byteIndex) {
          // With 10 points, points 9 down to 2 fill bits 0 to 7 of byte 1, and points 1 and 0 fill
          // bits 0 and 1 of byte 0; the loop stops once point drops below 0. Math.pow(2, bit) is
          // the value 1 << bit.
          for(int bit = 0; bit < 8; ++bit) {
            if(boppop.isSplitCustom(point)) {
              bits[byteIndex] = (byte)(bits[byteIndex] | (int)Math.pow(2.0D, (double)bit));
            }

            --point;
            if(point < 0) {
              break;
            }
          }
        }

        for(int byteIndex = 0; byteIndex < byteCount; ++byteIndex) {
          this.m_bw.put(bits[byteIndex]);
        }

        this.write();
      }
      break;
    // Types 11 and 12 write only the axis labels flag and type 13 only the surface fill flag, each
    // as bit 1.
    case 11:
      this.start(4158);
      if(plotGroup.m_bRadarAxisLabels) {
        flags = (short)(flags | 1);
      }

      this.m_bw.putShort((short)flags);
      this.write();
      break;
    case 12:
      this.start(4160);
      if(plotGroup.m_bRadarAxisLabels) {
        flags = (short)(flags | 1);
      }

      this.m_bw.putShort((short)flags);
      this.write();
      break;
    case 13:
      this.start(4159);
      if(plotGroup.m_bSurfaceFill) {
        flags = (short)(flags | 1);
      }

      this.m_bw.putShort((short)flags);
      this.write();
    }

  }

  /**
   * Callers pass 65535 as the point index for series-wide formats and the point's number for a
   * single point; the series index is the running file index and the series number the model's own
   * index.
   */
  void writeDataFormat(int pointIndex, int seriesIndex, int seriesNumber) throws Exception {
    this.start(4102);
    this.m_bw.putShort((short)pointIndex);
    this.m_bw.putShort((short)seriesIndex);
    this.m_bw.putShort((short)seriesNumber);
    this.m_bw.putShort((short)0);
    this.write();
  }

  /**
   * Per-point labels come first, for each point with label text or a style. The series label
   * follows only when its style type is not 0, with point index 0xffff, after its location is
   * reset with init(true).
   */
  void writeDataLabels() throws Exception {
    int seriesCount = this.m_plot.getSeriesCount();

    int pointCount;
    for(int series = 0; series < seriesCount; ++series) {
      SeriesImpl seriesImpl = this.m_plot.getSeriesImpl(series);
      DataLabelImpl seriesLabel = seriesImpl.m_dataLabel;
      pointCount = seriesImpl.getDataPointCount();

      int point;
      for(point = 0; point < pointCount; ++point) {
        DataPointImpl dataPoint = seriesImpl.getDataPointImpl(point);
        DataLabelImpl pointLabel = dataPoint.m_dataLabel;
        if(pointLabel.hasLabel() || pointLabel.hasStyle()) {
          LabelImpl label = pointLabel.getLabelImpl();
          DataLabelStyleImpl style = pointLabel.getStyleImpl();
          // Position is automatic only when the point label's location is, text is written unless
          // the style marks it automatic, and the object link is 4.
          this.writeTextComplex(label, style, (CalcFormula)null, style.getText(), label.m_location.isAutoLocation(), style.isAutoText(), false, 4, series, point);
        }
      }

      if(seriesLabel.getStyleImpl().m_sType != 0) {
        LabelImpl label = seriesLabel.getLabelImpl();
        DataLabelStyleImpl style = seriesLabel.getStyleImpl();
        label.m_location.init(true);
        this.writeTextComplex(label, style, (CalcFormula)null, (String)null, true, true, false, 4, series, '\uffff');
      }
    }

  }

  /**
   * Records which default text follows, then writes the basic text group for the label.
   */
  void writeDefaultText(int textType, LabelImpl label, CalcFormula formula, boolean seriesInRows) throws Exception {
    this.start(4132);
    this.m_bw.putShort((short)textType);
    this.write();
    this.writeTextBasic(label, formula, seriesInRows);
  }

  /**
   * BIFF8 writes the point range as two ints, 0 and the largest point count; older versions write
   * a short 0 and an int computed from that count. Both layouts then write the series count and a
   * zero short.
   */
  void writeDimensions() throws Exception {
    int seriesCount = this.m_fcChart.m_datasource.getSeriesCount();
    int maxDataPointCount = this.m_chart.getMaxDataPointCount();
    if(this.m_bBiff8) {
      this.start(512);
      this.m_bw.putInt(0);
      this.m_bw.putInt(maxDataPointCount);
      this.m_bw.putShort((short)0);
    } else {
      this.start(0);
      this.m_bw.putShort((short)0);
      this.m_bw.putInt((short)maxDataPointCount * 2);
    }

    this.m_bw.putShort((short)seriesCount);
    this.m_bw.putShort((short)0);
    this.write();
  }

  /**
   * writeChartFormat calls this in pairs, up bars first. Both bars use the group's gap ratio and
   * write their own line, fill and gel fill inside a nested group.
   */
  void writeDropBar(PlotGroupImpl plotGroup, boolean up) throws Exception {
    this.start(4157);
    StockOptionsImpl stock = plotGroup.m_stock;
    OpenCloseBarImpl bar = up?stock.m_upBars:stock.m_downBars;
    this.m_bw.putShort((short)plotGroup.m_iXGapRatio);
    this.write();
    this.writeEmpty(4147);
    this.writeLineFormat(bar.m_line);
    this.writeAreaFormat(bar.m_fill);
    this.writeGelFrame(bar.m_fill);
    this.writeEmpty(4148);
  }

  void writeEmpty(int recordType) throws Exception {
    this.writeEmpty(recordType, 0);
  }

  /**
   * When extra is positive, an int 0 is put into the body before the record is closed.
   */
  void writeEmpty(int recordType, int extra) throws Exception {
    this.start(recordType, extra);
    if(extra > 0) {
      this.m_bw.putInt(0);
    }

    this.write();
  }

  /**
   * Each error bar is written as an extra series group with placeholder counts and links, the
   * links only in Excel mode and the fourth only for BIFF8. It takes the next m_iSeriesFileIndex
   * and names its parent by a one-based series number, so the bar of series 0 writes 1.
   */
  void writeErrorBars() throws Exception {
    int seriesCount = this.m_plot.getSeriesCount();

    for(int series = 0; series < seriesCount; ++series) {
      SeriesImpl seriesImpl = this.m_plot.getSeriesImpl(series);
      Array errorBars = seriesImpl.getPlottableErrorBars();
      int size = errorBars.getSize();

      for(int index = 0; index < size; ++index) {
        ErrorBarImpl errorBar = (ErrorBarImpl)errorBars.getObject(index);
        // Placeholder counts: one category and one value of type 1, bubble type 1 with count 0.
        this.writeSeries(1, 1, 1, 1, 1, 0);
        this.writeEmpty(4147);
        if(this.m_bExcel) {
          this.writeAI(0, 1, false, 0, (CalcFormula)null);
          this.writeAI(1, 1, false, 0, (CalcFormula)null);
          this.writeAI(2, 1, false, 0, (CalcFormula)null);
          if(this.m_bBiff8) {
            this.writeAI(3, 1, false, 0, (CalcFormula)null);
          }
        }

        // Post-increment: the bar's format uses the current index, and the next series group gets
        // the following one.
        this.writeDataFormat(65535, this.m_iSeriesFileIndex++, 0);
        this.writeEmpty(4147);
        if(!errorBar.isDefaultFormat()) {
          this.writeLineFormat(errorBar.m_line);
        }

        this.writeEmpty(4148);
        this.start(4170);
        this.m_bw.putShort((short)(series + 1));
        this.write();
        // Error bar body: type, source, tee flag and a fixed 1 as bytes, then the value and a
        // fixed short 1.
        this.start(4187);
        this.m_bw.put((byte)errorBar.m_sType);
        this.m_bw.put((byte)errorBar.m_sSource);
        this.m_bw.put((byte)(errorBar.m_bTeeTop?1:0));
        this.m_bw.put((byte)1);
        this.m_bw.putDouble(errorBar.m_dValue);
        this.m_bw.putShort((short)1);
        this.write();
        this.writeEmpty(4148);
      }
    }

  }

  /**
   * Only a chart with a drawing writes escher data; the whole drawing is written with no
   * selection.
   */
  void writeEscher() throws Exception {
    if(this.m_chart.m_drawing != null) {
      this.m_bw.writeDrawing(this.m_chart.m_drawing, (com.f1j.drawing.Selection)null, this.m_chart);
    }

  }

  /**
   * One font basis record per font that has a basis, in font list order, each ending with the
   * font's legacy index.
   */
  void writeFontBasis() throws Exception {
    Array fonts = this.m_chart.getFonts();
    int size = fonts.getSize();

    for(int index = 0; index < size; ++index) {
      Font font = (Font)fonts.getObject(index);
      if(font.isFontBasis()) {
        FontBasis fontBasis = font.getFontBasis();
        this.start(4192);
        this.m_bw.putShort(fontBasis.m_sWidth);
        this.m_bw.putShort(fontBasis.m_sHeight);
        this.m_bw.putShort(fontBasis.m_sFontHeight);
        this.m_bw.putShort(fontBasis.m_sScale);
        this.m_bw.putShort((short)font.getLegacyNewIndex());
        this.write();
      }
    }

  }

  /**
   * A font reference record is needed only when the label has its own font or a non-default
   * colour; otherwise nothing is written.
   */
  void writeFontX(LabelImpl label, int extra) throws Exception {
    if(label.isFont() || !label.isDefaultFontColorIndex()) {
      this.start(4134, extra);
      Font font = label.getFont();
      int fontIndex = font.getLegacyNewIndex();
      this.m_bw.putShort((short)fontIndex);
      this.write();
    }

  }

  void writeFontX(LabelImpl label) throws Exception {
    this.writeFontX(label, 0);
  }

  /**
   * Writes 4 when the backdrop line has a shadow and 0 otherwise, then flags with bit 1 for auto
   * size and bit 2 for auto position. Line, area and gel fill follow inside a nested group.
   */
  void writeFrame(BackDropImpl backDrop, boolean autoSize, boolean autoPosition, int extra) throws Exception {
    this.start(4146, extra);
    this.m_bw.putShort((short)(backDrop.m_line.isShadow()?4:0));
    short flags = 0;
    if(autoSize) {
      flags = (short)(flags | 1);
    }

    if(autoPosition) {
      flags = (short)(flags | 2);
    }

    this.m_bw.putShort(flags);
    this.write();
    this.writeEmpty(4147);
    this.writeLineFormat(backDrop.m_line);
    this.writeAreaFormat(backDrop.m_fill);
    this.writeGelFrame(backDrop.m_fill);
    this.writeEmpty(4148);
  }

  void writeFrame(BackDropImpl backDrop, boolean autoSize, boolean autoPosition) throws Exception {
    this.writeFrame(backDrop, autoSize, autoPosition, 0);
  }

  /**
   * Before version 11 writeAreaFormat has already folded the gel fill into colours and a pattern,
   * so nothing is written here; a fill without a gel frame writes nothing either.
   */
  void writeGelFrame(Fill fill) throws Exception {
    boolean beforeVersion11 = this.m_bw.isF1BeforeVersion11();
    if(!fill.isGelFrame() || beforeVersion11) {
      return;
    }

    EscherWriter escherWriter = this.getEscherWriter();
    ByteBuffer buffer = escherWriter.writeGelFrame(fill.getPropertyContainer(), this.m_chart);

    // split the escher data over as many records as needed
    while(buffer.hasRemaining()) {
      this.start(4198);
      // Each chunk is the smaller of what is left in the escher data and the free room in the
      // current record, so data larger than one record is spread over several type 4198 records.
      this.m_bw.writeByteBuffer(buffer, Math.min(buffer.remaining(), this.m_bw.capacity() - this.m_bw.position()));
      this.write();
    }

  }

  /**
   * A text cell at the point row and series column with format index 0, used by writeArrayData.
   */
  void writeLabel(String text, int row, int column) throws Exception {
    this.start(516);
    this.m_bw.putShort((short)row);
    this.m_bw.putShort((short)column);
    this.m_bw.putShort((short)0);
    this.m_bw.writeString(text);
    this.write();
  }

  /**
   * A hidden legend writes nothing. With manual layout the placement is written as 7; with
   * automatic layout unfixLegendPlacement folds it.
   */
  void writeLegend() throws Exception {
    LegendImpl legend = this.m_chart.m_legend;
    if(legend.isVisible()) {
      this.start(4117);
      boolean autoLayout = this.m_chart.isAutoLayout();
      short placement = autoLayout?this.unfixLegendPlacement(legend.getPlacement()):7;
      Location location = legend.m_location;
      this.m_bw.putInt(location.x);
      this.m_bw.putInt(location.y);
      this.m_bw.putInt(location.width);
      this.m_bw.putInt(location.height);
      this.m_bw.put((byte)placement);
      this.m_bw.put((byte)1);
      // Flags start at 2, automatic layout adds 1, 4 and 8, and a vertical legend adds 16. An
      // automatic vertical legend gives 31 and a manual horizontal one gives 2.
      short flags = 2;
      if(autoLayout) {
        flags = (short)(flags | 1);
      }

      if(autoLayout) {
        flags = (short)(flags | 4);
      }

      if(autoLayout) {
        flags = (short)(flags | 8);
      }

      if(legend.isVertical()) {
        flags = (short)(flags | 16);
      }

      this.m_bw.putShort(flags);
      this.write();
      this.writeEmpty(4147);
      // An auto-sized legend keeps an empty size in the position record; otherwise the size is the
      // twips size divided by 20. The location comes from the model either way, and the second
      // mode is 2 for auto size and 1 otherwise.
      boolean autoSize = location.isAutoSize();
      Rectangle position = this.emptyRect();
      if(!autoSize) {
        Rectangle twips = legend.m_twipsCoordinates;
        position.setSize(twips.width / 20, twips.height / 20);
      }

      position.setLocation(location.x, location.y);
      this.writePos(position, 5, autoSize?2:1);
      this.writeTextBasic(legend, (CalcFormula)null, false);
      // A frame is written for a custom backdrop or a legend that is not auto-sized.
      if(!legend.isDefaultBackDropFormat(false) || !autoSize) {
        this.writeFrame(legend, autoSize, true);
      }

      this.writeEmpty(4148);
    }
  }

  /**
   * A default legend item writes nothing. Bit 1 marks a hidden item and bit 2 one with its own
   * label, whose basic text group then follows inside a nested group.
   */
  void writeLegendItem(LegendItemImpl legendItem) throws Exception {
    if(!legendItem.isDefaultFormat()) {
      this.start(4163);
      this.m_bw.putShort((short)legendItem.getIndexForFile());
      short flags = 0;
      boolean hasLabel = legendItem.hasLabel();
      if(!legendItem.isVisible()) {
        flags = (short)(flags | 1);
      }

      if(hasLabel) {
        flags = (short)(flags | 2);
      }

      this.m_bw.putShort(flags);
      this.m_bw.write();
      if(hasLabel) {
        this.writeEmpty(4147);
        this.writeTextBasic(legendItem.getLabelImpl(), (CalcFormula)null, false);
        this.writeEmpty(4148);
      }
    }

  }

  void writeLine(int recordType, int lineId, LineStyle style) throws Exception {
    this.writeLine(recordType, lineId, style, true, false);
  }

  /**
   * Writes the line id record, then a separate line format record for that line.
   */
  void writeLine(int recordType, int lineId, LineStyle style, boolean visible, boolean showTicks) throws Exception {
    this.start(recordType);
    this.m_bw.putShort((short)lineId);
    this.write();
    this.writeLineFormat(style, visible, showTicks);
  }

  void writeLineFormat(LineStyle style) throws Exception {
    this.writeLineFormat(style, true, false);
  }

  /**
   * Writes the colour as RGB, then style, weight and flags. An invisible line writes style 5 and
   * flags 8 with no auto or tick bits; a visible one writes the folded style, bit 1 if automatic
   * and bit 4 if ticks are shown. BIFF8 appends the colour index with default 77.
   */
  void writeLineFormat(LineStyle style, boolean visible, boolean showTicks) throws Exception {
    this.start(4103);
    int color = style.getColor();
    this.writeRGB(color);
    short value;
    if(!visible) {
      value = 5;
    } else {
      value = (short)this.unfixLineStyle(style.getStyle());
    }

    this.m_bw.putShort(value);
    value = (short)this.unfixLineWeight(style.getWeight());
    this.m_bw.putShort(value);
    value = 0;
    if(visible) {
      if(style.isAuto()) {
        value = (short)(value | 1);
      }

      if(showTicks) {
        value = (short)(value | 4);
      }
    } else {
      value = 8;
    }

    this.m_bw.putShort(value);
    if(this.m_bBiff8) {
      this.m_bw.putShort((short)this.unfixClr(color, 77));
    }

    this.write();
  }

  /**
   * One double per record; the record type chooses which margin it is.
   */
  void writeMargin(int recordType, double margin) throws Exception {
    this.start(recordType);
    this.m_bw.putDouble(margin);
    this.write();
  }

  /**
   * A colour of -1 is written as index 0 for the foreground or 1 for the background, with flag 32
   * or 16 set in its place. Flag 1 marks an automatic marker, and BIFF8 adds both indices and the
   * size.
   */
  void writeMarkerFormat(Marker marker) throws Exception {
    this.start(4105);
    short flags = 0;
    int foreground = marker.m_iForeground;
    if(foreground == -1) {
      foreground = 0;
      flags = (short)(flags | 32);
    }

    int background = marker.m_iBackground;
    if(background == -1) {
      background = 1;
      flags = (short)(flags | 16);
    }

    if(marker.m_bAuto) {
      flags = (short)(flags | 1);
    }

    this.writeRGB(foreground);
    this.writeRGB(background);
    short style = this.unfixMarkerStyle(marker.m_sStyle);
    this.m_bw.putShort(style);
    this.m_bw.putShort(flags);
    if(this.m_bBiff8) {
      this.m_bw.putShort((short)foreground);
      this.m_bw.putShort((short)background);
      this.m_bw.putInt(marker.m_iSize);
    }

    this.write();
  }

  /**
   * A number cell at the point row and series column with format index 0, used by writeArrayData.
   */
  void writeNumber(double number, int row, int column) throws Exception {
    this.start(515);
    this.m_bw.putShort((short)row);
    this.m_bw.putShort((short)column);
    this.m_bw.putShort((short)0);
    this.m_bw.putDouble(number);
    this.write();
  }

  /**
   * Explosion distance as a short; callers pass the plot's value for a series and, for a point,
   * its own value unless that is -1.
   */
  void writePieFormat(int explosion) throws Exception {
    this.start(4107);
    this.m_bw.putShort((short)explosion);
    this.write();
  }

  /**
   * Two mode shorts, then the rectangle as four ints.
   */
  void writePos(Rectangle rectangle, int topLeftMode, int bottomRightMode, int extra) throws Exception {
    this.start(4175, extra);
    this.m_bw.putShort((short)topLeftMode);
    this.m_bw.putShort((short)bottomRightMode);
    this.m_bw.putInt(rectangle.x);
    this.m_bw.putInt(rectangle.y);
    this.m_bw.putInt(rectangle.width);
    this.m_bw.putInt(rectangle.height);
    this.write();
  }

  void writePos(Rectangle rectangle, int topLeftMode, int bottomRightMode) throws Exception {
    this.writePos(rectangle, topLeftMode, bottomRightMode, 0);
  }

  /**
   * Only non-Excel range charts with a report range write this. Files before version 11 use type
   * 32313 with a leading short 7, newer ones type 63455. The body holds simulated series and point
   * counts, data minimum and maximum, a fixed-data flag, then the report range name after the byte
   * from prepareString.
   */
  void writeReportInfo() throws Exception {
    if(!this.m_bExcel && this.m_fcChart.isReportDataWithReportRange()) {
      if(this.m_bw.isF1BeforeVersion11()) {
        this.start(32313);
        this.m_bw.putShort((short)7);
      } else {
        this.start(63455);
      }

      FcChartReportData reportData = this.m_fcChart.getRangeData().m_reportData;
      this.m_bw.putInt(reportData.m_iSimulatedFixedNumSeries);
      this.m_bw.putInt(reportData.m_iSimulatedFixedNumPoints);
      this.m_bw.putDouble(reportData.m_dSimulatedFixedDataMin);
      this.m_bw.putDouble(reportData.m_dSimulatedFixedDataMax);
      short flags = 0;
      if(reportData.m_bSimulatedDataFixed) {
        flags = (short)(flags | 1);
      }

      this.m_bw.putShort(flags);
      this.m_bw.put((byte)this.m_bw.prepareString(reportData.getReportRangeName()));
      this.m_bw.writeString();
      this.write();
    }
  }

  /**
   * Looks up the palette colour and writes red, green, blue and a zero byte, so 0x336699 becomes
   * 0x33, 0x66, 0x99, 0.
   */
  void writeRGB(int colorIndex) throws Exception {
    int rgb = this.m_palette.getRGB(colorIndex);
    byte red = (byte)(rgb >> 16 & 255);
    byte green = (byte)(rgb >> 8 & 255);
    byte blue = (byte)(rgb & 255);
    this.m_bw.put(red);
    this.m_bw.put(green);
    this.m_bw.put(blue);
    this.m_bw.put((byte)0);
  }

  /**
   * Data types and counts for categories and values; BIFF8 adds the bubble type and count.
   */
  void writeSeries(int categoryType, int valueType, int categoryCount, int valueCount, int bubbleType, int bubbleCount) throws Exception {
    this.start(4099);
    this.m_bw.putShort((short)categoryType);
    this.m_bw.putShort((short)valueType);
    this.m_bw.putShort((short)categoryCount);
    this.m_bw.putShort((short)valueCount);
    if(this.m_bBiff8) {
      this.m_bw.putShort((short)bubbleType);
      this.m_bw.putShort((short)bubbleCount);
    }

    this.write();
  }

  /**
   * Writes each series as a group: counts, link records, series-wide format, per-point formats,
   * link to its chart format group and legend items. On range charts the loop runs to the larger
   * of the plot's and the range data's series count; where there is no plot series, seriesImpl is
   * null and the loop position serves as the series index.
   */
  void writeSeriesData() throws Exception {
    int seriesCount = this.m_plot.getSeriesCount();
    if(this.m_fcChart.isRangeData()) {
      seriesCount = Math.max(seriesCount, this.m_fcChart.getRangeData().getSeriesCount());
    }

    for(int series = 0; series < seriesCount; ++series) {
      SeriesImpl seriesImpl = this.m_plot.getSeriesImpl(series);
      int seriesIndex = seriesImpl != null?seriesImpl.getIndex():series;
      short categoryType = 1;
      short valueType = 1;
      short bubbleType = 1;
      int categoryCount = 0;
      int valueCount = 0;
      int bubbleCount = 0;
      String name = null;
      CalcFormula nameFormula = null;
      CalcFormula valueFormula = null;
      CalcFormula categoryFormula = null;
      CalcFormula bubbleFormula = null;
      CalcValue categoryValue = null;
      CalcValue valueValue = null;
      CalcValue bubbleValue = null;
      boolean writeLinks = true;
      if(this.m_fcChart.isRangeData()) {
        FcChartRangeData rangeData = this.m_fcChart.getRangeData();
        FcChartRangeData.SeriesData seriesData;
        // In Excel mode a chart with a report range takes its series data from
        // getSeriesDataForMode on the report data instead of from the range data.
        if(this.m_bExcel && this.m_fcChart.isReportDataWithReportRange()) {
          seriesData = rangeData.m_reportData.getSeriesDataForMode(seriesIndex);
        } else {
          seriesData = rangeData.getSeriesData(seriesIndex);
        }

        // Data types 0 to 3 select name, values, categories and bubbles. Before BIFF8 the bubble
        // type is 0 and the bubble count 3.
        if(seriesData != null) {
          FcChartRangeData.CalcData nameData = seriesData.getCalcData(0);
          FcChartRangeData.CalcData categoryData = seriesData.getCalcData(2);
          FcChartRangeData.CalcData valueData = seriesData.getCalcData(1);
          FcChartRangeData.CalcData bubbleData = seriesData.getCalcData(3);
          categoryType = categoryData.m_sDataType;
          valueType = valueData.m_sDataType;
          bubbleType = this.m_bBiff8?bubbleData.m_sDataType:0;
          categoryCount = categoryData.getDataPointCount();
          valueCount = valueData.getDataPointCount();
          bubbleCount = this.m_bBiff8?bubbleData.getDataPointCount():3;
          // A default name stays null, so no series text record is written for it.
          name = seriesData.isDefaultName(seriesIndex)?null:seriesData.getNameAsText();
          nameFormula = nameData.m_calcFormula;
          valueFormula = valueData.m_calcFormula;
          categoryFormula = categoryData.m_calcFormula;
          bubbleFormula = bubbleData.m_calcFormula;
          valueValue = valueData.m_calcValue;
          categoryValue = categoryData.m_calcValue;
          bubbleValue = bubbleData.m_calcValue;
        } else {
          // When the range data has no entry for this series, link records are written only in
          // Excel mode.
          writeLinks = this.m_bExcel;
        }
      } else {
        // Without range data every count comes from the data source and there are no formulas;
        // BIFF8 also takes the bubble count from it, older versions use 3.
        categoryType = 1;
        valueType = 1;
        bubbleType = (short)(this.m_bBiff8?1:0);
        categoryCount = this.m_fcChart.m_datasource.getDataPointCount(seriesIndex);
        valueCount = this.m_fcChart.m_datasource.getDataPointCount(seriesIndex);
        bubbleCount = this.m_bBiff8?this.m_fcChart.m_datasource.getDataPointCount(seriesIndex):3;
      }

      // A series with no categories is given as many as it has values.
      if(categoryCount == 0) {
        categoryCount = valueCount;
      }

      this.writeSeries(categoryType, valueType, categoryCount, valueCount, bubbleType, bubbleCount);
      this.writeEmpty(4147);
      // The reference type is 2 with a formula; without one it is 1 for name, values and bubbles
      // and 0 for categories.
      if(writeLinks) {
        this.writeAI(0, nameFormula == null?1:2, false, 0, nameFormula);
        if(name != null) {
          this.writeSeriesText(name);
        }

        this.writeAI(1, valueFormula == null?1:2, false, 0, valueFormula, valueValue);
        this.writeAI(2, categoryFormula == null?0:2, false, 0, categoryFormula, categoryValue);
        if(this.m_bBiff8) {
          this.writeAI(3, bubbleFormula == null?1:2, false, 0, bubbleFormula, bubbleValue);
        }
      }

      // The series-wide format uses point index 65535 and the current file index. Only a
      // non-default series writes its format records, in the fixed order bar shape, line, area,
      // explosion, series format, gel fill, marker, attached label.
      this.writeDataFormat(65535, this.m_iSeriesFileIndex, seriesIndex);
      this.writeEmpty(4147);
      if(seriesImpl != null && !seriesImpl.isDefaultFormat()) {
        BackDropImpl backDrop = seriesImpl.m_backDrop;
        this.writeThreedBarShape(seriesImpl.m_iNumSides, seriesImpl.m_iTopRatio);
        this.writeLineFormat(backDrop.m_line);
        this.writeAreaFormat(backDrop.m_fill);
        this.writePieFormat(this.m_plot.m_iExplosion);
        this.writeSeriesFormat(seriesImpl);
        this.writeGelFrame(backDrop.m_fill);
        this.writeMarkerFormat(seriesImpl.m_marker);
        this.writeAttachedLabel(seriesImpl.m_dataLabel.getStyleImpl().m_sType);
      }

      this.writeEmpty(4148);
      if(seriesImpl != null) {
        int pointCount = seriesImpl.getDataPointCount();

        // A point gets its own format group only when its backdrop, marker, explosion or label
        // type differs from the series; an explosion of -1 falls back to the plot's explosion.
        for(int point = 0; point < pointCount; ++point) {
          DataPointImpl dataPoint = seriesImpl.getDataPointImpl(point);
          if(dataPoint.hasUniqueBackDrop() || dataPoint.hasUniqueMarker() || dataPoint.hasUniqueExplosion() || dataPoint.hasUniqueDataLabelType()) {
            this.writeDataFormat(point, this.m_iSeriesFileIndex, seriesIndex);
            this.writeEmpty(4147);
            BackDropImpl pointBackDrop = dataPoint.getBackDropImpl();
            this.writeLineFormat(pointBackDrop.m_line);
            this.writeAreaFormat(pointBackDrop.m_fill);
            int explosion = dataPoint.getExplosion();
            this.writePieFormat(explosion == -1?this.m_plot.getExplosion():explosion);
            this.writeGelFrame(pointBackDrop.m_fill);
            this.writeMarkerFormat(dataPoint.getMarker());
            this.writeAttachedLabel(dataPoint.m_dataLabel.getStyleImpl().m_sType);
            this.writeEmpty(4148);
          }
        }
      }

      // The file index advances only after the series format and every point format have used it,
      // so they all share one number.
      ++this.m_iSeriesFileIndex;
      this.writeSerToCrt(seriesImpl);
      // Legend type 0 writes one item for the series and type 1 one item per data point; other
      // types write none.
      if(seriesImpl != null) {
        switch(this.m_chart.m_legend.getType()) {
        case 0:
          this.writeLegendItem(seriesImpl.m_legendItem);
          break;
        case 1:
          int pointCount = seriesImpl.getDataPointCount();

          for(int point = 0; point < pointCount; ++point) {
            DataPointImpl dataPoint = seriesImpl.getDataPointImpl(point);
            this.writeLegendItem(dataPoint.m_legendItem);
          }
        }
      }

      this.writeEmpty(4148);
    }

  }

  /**
   * A zero short, then outside Excel mode a flags short with bit 1 for m_bBarAsLine.
   */
  void writeSeriesFormat(SeriesImpl seriesImpl) throws Exception {
    this.start(4189);
    this.m_bw.putShort((short)0);
    boolean barAsLine = seriesImpl.m_bBarAsLine;
    if(!this.m_bExcel) {
      short flags = 0;
      if(barAsLine) {
        flags = (short)(flags | 1);
      }

      this.m_bw.putShort(flags);
    }

    this.write();
  }

  void writeSeriesIndex(int index) throws Exception {
    this.start(4197);
    this.m_bw.putShort((short)index);
    this.write();
  }

  /**
   * Null text writes nothing. The byte returned by prepareString, called with 255, goes before the
   * string body.
   */
  void writeSeriesText(String text, int extra) throws Exception {
    if(text != null) {
      this.start(4109, extra);
      this.m_bw.putShort((short)0);
      this.m_bw.put((byte)this.m_bw.prepareString(text, 255));
      this.m_bw.writeString();
      this.write();
    }

  }

  void writeSeriesText(String text) throws Exception {
    this.writeSeriesText(text, 0);
  }

  /**
   * Links the series to a chart format group by index. In Excel mode a series on axes beyond the
   * second, which writeChart does not write, is attached to the primary plot group of axes 0, or
   * of axes 1 when axes 0 has none. Index 0 is used for a null series or when no group is found.
   */
  void writeSerToCrt(SeriesImpl seriesImpl) throws Exception {
    this.start(4165);
    int formatIndex = 0;
    if(seriesImpl != null) {
      if(this.m_bExcel && seriesImpl.getAxesIndex() > 1) {
        AxesImpl axes = this.m_plot.getAxesImpl(0);
        PlotGroupImpl plotGroup = axes.getPrimaryPlotGroup();
        if(plotGroup == null) {
          axes = this.m_plot.getAxesImpl(1);
          plotGroup = axes.getPrimaryPlotGroup();
        }

        if(plotGroup != null) {
          formatIndex = this.getChartFormatIndex(plotGroup);
        }
      } else {
        formatIndex = this.getChartFormatIndex(seriesImpl.getPlotGroupImpl());
      }
    }

    this.m_bw.putShort((short)formatIndex);
    this.write();
  }

  /**
   * Flag bits: 1 left-to-right order, 2 when m_bLandscape is false, 4 m_bNew, 8 no colour, 128
   * when automatic page numbering is off. Landscape with automatic numbering and the other three
   * off gives 0; portrait adds 2.
   */
  void writeSetup(com.f1j.chart.PrintInfo printInfo) throws Exception {
    short flags = 0;
    if(printInfo.m_bLeftToRight) {
      flags = (short)(flags | 1);
    }

    if(!printInfo.m_bLandscape) {
      flags = (short)(flags | 2);
    }

    if(printInfo.m_bNew) {
      flags = (short)(flags | 4);
    }

    if(printInfo.m_bNoColor) {
      flags = (short)(flags | 8);
    }

    if(!printInfo.m_bAutoPageNumbering) {
      flags = (short)(flags | 128);
    }

    this.start(161);
    this.m_bw.putShort(printInfo.m_sPaperSize);
    this.m_bw.putShort(printInfo.m_sScale);
    this.m_bw.putShort((short)printInfo.m_iPageStart);
    this.m_bw.putShort((short)printInfo.m_iFitWidth);
    this.m_bw.putShort((short)printInfo.m_iFitHeight);
    this.m_bw.putShort(flags);
    this.m_bw.putShort(printInfo.m_sRes);
    this.m_bw.putShort(printInfo.m_sVRes);
    this.m_bw.putDouble(printInfo.m_dHeaderMargin);
    this.m_bw.putDouble(printInfo.m_dFooterMargin);
    this.m_bw.putShort((short)printInfo.m_iNumCopies);
    this.write();
  }

  /**
   * Minimal text group: fixed alignment bytes, a zero rectangle and flags 16 | 32, plus 1 for
   * colour index 0; BIFF8 adds the colour index and two zero shorts. Inside the nested group come
   * an empty position in Excel mode, the font reference and a name link to the given formula.
   */
  void writeTextBasic(LabelImpl label, CalcFormula formula, boolean seriesInRows) throws Exception {
    this.start(4133);
    this.m_bw.put((byte)2);
    this.m_bw.put((byte)2);
    this.m_bw.putShort((short)1);
    int fontColorIndex = label.getFontColorIndex();
    this.writeRGB(fontColorIndex);
    this.m_bw.putInt(0);
    this.m_bw.putInt(0);
    this.m_bw.putInt(0);
    this.m_bw.putInt(0);
    short flags = 0;
    Palette palette = this.m_palette;
    if(fontColorIndex == 0) {
      flags |= 1;
    }

    flags = (short)(flags | 16);
    flags = (short)(flags | 32);
    this.m_bw.putShort(flags);
    if(this.m_bBiff8) {
      this.m_bw.putShort((short)this.unfixClr(fontColorIndex, 77));
      this.m_bw.putShort((short)0);
      this.m_bw.putShort((short)0);
    }

    this.write();
    this.writeEmpty(4147);
    if(this.m_bExcel) {
      this.writePos(this.emptyRect(), 2, 2);
    }

    this.writeFontX(label);
    this.writeAI(0, 1, false, 0, formula, seriesInRows, (CalcValue)null, 0);
    this.writeEmpty(4148);
  }

  /**
   * Writes a full text group for titles and data labels. When the style shows values (type 1),
   * extra 10 is passed to every record of the group.
   */
  void writeTextComplex(LabelImpl label, DataLabelStyleImpl style, CalcFormula formula, String text, boolean autoPosition, boolean autoText, boolean deleted, int objectLink, int seriesIndex, int pointIndex) throws Exception {
    boolean showValue = style != null && style.m_sType == 1;
    this.start(4133, showValue?10:0);
    this.m_bw.put((byte)MFTextStyle.unfixHorzAlignment(label.m_textStyle.getHorizontalAlignment()));
    this.m_bw.put((byte)MFTextStyle.unfixVertAlignment(label.m_textStyle.getVerticalAlignment()));
    this.m_bw.putShort((short)1);
    int fontColorIndex = label.getFontColorIndex();
    this.writeRGB(fontColorIndex);
    Location location = label.m_location;
    this.m_bw.putInt(location.x);
    this.m_bw.putInt(location.y);
    this.m_bw.putInt(location.width);
    this.m_bw.putInt(location.height);
    // Flags start at 128, with 1 for colour index 0, 16 for automatic text and 64 for a deleted
    // text. Label types are tested in the same order as in writeAttachedLabel but set other bits:
    // 10 gives 2048, bit 8 gives 4096, bit 4 gives 4, and bits 2 and 16 give 16384 and 8192 only
    // for BIFF8. The orientation type goes into mask 1792.
    short flags = 128;
    Palette palette = this.m_palette;
    if(fontColorIndex == 0) {
      flags |= 1;
    }

    if(autoText) {
      flags |= 16;
    }

    if(deleted) {
      flags |= 64;
    }

    if(style != null) {
      short labelType = style.m_sType;
      if(labelType == 10) {
        flags = (short)(flags | 2048);
      } else if((labelType & 8) != 0) {
        flags = (short)(flags | 4096);
      } else if((labelType & 4) != 0) {
        flags |= 4;
      } else if((labelType & 2) != 0) {
        if(this.m_bBiff8) {
          flags = (short)(flags | 16384);
        }
      } else if((labelType & 16) != 0 && this.m_bBiff8) {
        flags = (short)(flags | 8192);
      }
    }

    flags = (short)(flags | this.unfixOrientationType(label.m_textStyle) << 8 & 1792);
    this.m_bw.putShort(flags);
    // BIFF8 adds the colour index, a position kept to its low four bits and the rotation. The
    // position is the style's position when automatic, 0 when automatic without a style, and 10
    // when placed by hand.
    if(this.m_bBiff8) {
      this.m_bw.putShort((short)this.unfixClr(fontColorIndex, 77));
      short position = 0;
      if(autoPosition) {
        position = style != null?style.m_sPosition:0;
      } else {
        position = 10;
      }

      this.m_bw.putShort((short)(0 | position & 15));
      this.m_bw.putShort((short)this.unfixOrientationValue(label.m_textStyle));
    }

    this.write();
    this.writeEmpty(4147, showValue?10:0);
    // The position record gets the location's size converted to pixels, but its origin is the
    // stored offset when the location uses one, and 0,0 otherwise.
    Rectangle rectangle = this.emptyRect();
    this.m_chart.modelCoordinatesToPixels(location, rectangle);
    if(location.isUseOffset()) {
      Point offset = location.getOffset();
      rectangle.setLocation(offset.x, offset.y);
    } else {
      rectangle.setLocation(0, 0);
    }

    this.writePos(rectangle, 2, 2, showValue?10:0);
    this.writeFontX(label, showValue?10:0);
    // Excel mode never writes the text link formula.
    if(this.m_bExcel) {
      formula = null;
    }

    // The link marks a custom number format when the label's value format is not linked.
    this.writeAI(0, formula == null?1:2, !label.m_bValueFormatLinked, label.m_valueFormat.getLegacyNewIndex(), formula, false, (CalcValue)null, showValue?10:0);
    if(!autoText) {
      this.writeSeriesText(text, showValue?10:0);
    }

    if(!label.isDefaultBackDropFormat(true)) {
      this.writeFrame(label, true, true, showValue?10:0);
    }

    // The object link record ties the text to its owner: callers pass 1 for the chart title, 2 or
    // 3 for axis titles and 4 for data labels, with series and point indices.
    this.start(4135, showValue?10:0);
    this.m_bw.putShort((short)objectLink);
    this.m_bw.putShort((short)seriesIndex);
    this.m_bw.putShort((short)pointIndex);
    this.write();
    // For BIFF8, label types that are not a single bit 2, 4, 8 or 16 get an extended record with
    // the type and separator, and type 10 gets it only with a separator set. Type 6 writes it,
    // type 4 does not, and type 1 writes a zero short instead of the separator.
    if(style != null && this.m_bBiff8) {
      short labelType = style.m_sType;
      if(labelType != 2 && labelType != 4 && labelType != 8 && labelType != 16 && (labelType != 10 || style.m_separator != null)) {
        this.start(2155);
        this.m_bw.putShort((short)0);
        this.m_bw.putInt(0);
        this.m_bw.putInt(0);
        this.m_bw.putShort(labelType);
        if(style.m_separator != null && labelType != 1) {
          this.m_bw.writeString(style.m_separator);
        } else {
          this.m_bw.putShort((short)0);
        }

        this.write();
      }
    }

    this.writeEmpty(4148, showValue?10:0);
  }

  /**
   * Only 3D plots write this: rotation, elevation, distance, height, depth and gap ratios, then
   * flags that start at 16 and add 1 for perspective, 2 for clustered, 4 for automatic scaling and
   * 32 for m_b2DWallsGridLines.
   */
  void writeThreed() throws Exception {
    if(this.m_plot.do3Dimensional()) {
      this.start(4154);
      ThreedImpl threed = this.m_plot.m_threed;
      this.m_bw.putShort((short)threed.m_iRotation);
      this.m_bw.putShort((short)threed.m_iElevation);
      this.m_bw.putShort((short)threed.m_iDistance);
      this.m_bw.putShort((short)threed.m_iHeightRatio);
      this.m_bw.putShort((short)threed.m_iDepthRatio);
      this.m_bw.putShort((short)threed.m_iZGapRatio);
      short flags = 16;
      if(threed.doUsePerspective()) {
        flags = (short)(flags | 1);
      }

      if(threed.doClustered()) {
        flags = (short)(flags | 2);
      }

      if(threed.m_bAutoScaling) {
        flags = (short)(flags | 4);
      }

      if(threed.m_b2DWallsGridLines) {
        flags = (short)(flags | 32);
      }

      this.m_bw.putShort(flags);
      this.write();
    }
  }

  /**
   * Excel mode reduces the shape to two bytes, each 0 only for 4 sides and for a top ratio of 100;
   * so 4 sides with ratio 100 give 0, 0 and 6 sides with ratio 0 give 1, 1. Other files keep both
   * numbers as shorts.
   */
  void writeThreedBarShape(int numSides, int topRatio) throws Exception {
    if(this.m_plot.do3Dimensional()) {
      this.start(4191);
      if(this.m_bExcel) {
        this.m_bw.put((byte)(numSides == 4?0:1));
        this.m_bw.put((byte)(topRatio == 100?0:1));
      } else {
        this.m_bw.putShort((short)numSides);
        this.m_bw.putShort((short)topRatio);
      }

      this.write();
    }
  }

  /**
   * Each trend line is written as an extra series group like an error bar, taking the next
   * m_iSeriesFileIndex and naming its parent by a one-based series number. A custom name becomes
   * series text; in Excel mode it sits between the name link and the other placeholder links.
   */
  void writeTrendLines() throws Exception {
    int totalSeries;
    int seriesCount = totalSeries = this.m_plot.getSeriesCount();

    for(int series = 0; series < seriesCount; ++series) {
      SeriesImpl seriesImpl = this.m_plot.getSeriesImpl(series);
      int trendLineCount = seriesImpl.getTrendLineCount();

      for(int index = 0; index < trendLineCount; ++index) {
        TrendLineImpl trendLine = seriesImpl.getTrendLineImpl(index);
        this.writeSeries(1, 1, 1, 1, 1, 0);
        this.writeEmpty(4147);
        boolean customName = !trendLine.isAutoText();
        if(this.m_bExcel) {
          this.writeAI(0, 1, false, 0, (CalcFormula)null);
          if(customName) {
            this.writeSeriesText(trendLine.getName());
          }

          this.writeAI(1, 1, false, 0, (CalcFormula)null);
          this.writeAI(2, 1, false, 0, (CalcFormula)null);
          if(this.m_bBiff8) {
            this.writeAI(3, 1, false, 0, (CalcFormula)null);
          }
        } else if(customName) {
          this.writeSeriesText(trendLine.getName());
        }

        this.writeDataFormat(65535, this.m_iSeriesFileIndex++, 0);
        this.writeEmpty(4147);
        if(!trendLine.isDefaultFormat()) {
          this.writeLineFormat(trendLine.m_line);
        }

        this.writeEmpty(4148);
        this.start(4170);
        this.m_bw.putShort((short)(series + 1));
        this.write();
        this.start(4171);
        // Type -1 is written as type 0 with order 1; type 0 writes its own order, type 4 its
        // period, and any other type order 2.
        short type = trendLine.m_sType;
        short order = 2;
        switch(type) {
        case -1:
          type = 0;
          order = 1;
          break;
        case 0:
          order = (short)trendLine.m_iOrder;
          break;
        case 4:
          order = (short)trendLine.m_iPeriod;
          break;
        default:
          break;
        }

        this.m_bw.put((byte)type);
        this.m_bw.put((byte)order);
        // In Excel mode an automatic intercept is written as two fixed ints in place of the
        // double; otherwise the stored intercept is written.
        if(this.m_bExcel && trendLine.isAutoIntercept()) {
          this.m_bw.putInt(-1);
          this.m_bw.putInt(-65280);
        } else {
          this.m_bw.putDouble(trendLine.m_dIntercept);
        }

        this.m_bw.put((byte)(trendLine.m_bDisplayEquation?1:0));
        this.m_bw.put((byte)(trendLine.m_bDisplayRSquared?1:0));
        this.m_bw.putDouble(trendLine.m_dForecastForward);
        this.m_bw.putDouble(trendLine.m_dForecastBackward);
        this.write();
        // Only legend type 0 carries legend items for trend lines.
        if(this.m_chart.m_legend.getType() == 0) {
          LegendItemImpl legendItem = trendLine.m_legendItem;
          this.writeLegendItem(legendItem);
        }

        this.writeEmpty(4148);
      }
    }

  }

  /**
   * Returns the group's position in the list from getPlotGroups(true). Excel mode first deletes
   * groups on axes beyond the second, walking from the end so a deletion does not shift entries
   * not yet visited; a group on such axes is then no longer in the list.
   */
  private int getChartFormatIndex(PlotGroupImpl plotGroup) {
    Array plotGroups = this.m_plot.getPlotGroups(true);
    if(this.m_bExcel) {
      // Excel only knows the primary and secondary axes
      for(int index = plotGroups.getSize(); index-- > 0; ) {
        PlotGroupImpl group = (PlotGroupImpl)plotGroups.getObject(index);
        if(group.getAxesIndex() > 1) {
          plotGroups.delete(index, 1);
        }
      }
    }

    return plotGroups.find(plotGroup);
  }
}
