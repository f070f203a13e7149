/*
 * Parses and formats length text for dialogs, converting among centimetres, inches, twips and
 * points. The constructor takes the inch, centimetre and point abbreviations and the decimal
 * separator from the group's resources and locale, so parsing and output follow that locale.
 * parseInput runs the private tokenizer, which records the number and its units in shared work
 * fields, then converts that number into m_rResult. convertText reads those same fields after its
 * own parse, so they always reflect the last parse call. Every conversion passes through round,
 * which does nothing until setDecimalPlaces is given a value other than Integer.MAX_VALUE. The
 * metric flag lives on the group, so setMetric changes it for all code sharing that group.
 */
package com.f1j.stdgui.tools;

import com.f1j.util.CharBuffer;
import com.f1j.util.CharToken;
import com.f1j.util.Group;
import com.f1j.util.StringParser;
import com.f1j.util.StringToken;
import com.f1j.util.WeightTable;

/**
 * <p>Title: Units</p>
 * <p>Description: A utility for converting among several different units of measurement used in dialogs.</p>
 *
 */

public class Units {

  public Group m_group;
  public WeightTable m_wt;

  private StringToken m_stIn;   // inches
  private StringToken m_stCm;
  private StringToken m_stPt;

  private CharToken m_ctDecimal; // decimal point

  public static final short eUnitsCm = 1;
  public static final short eUnitsIn = 2;
  public static final short eUnitsTwips = 3;
  public static final short eUnitsPoints = 4;

  // work variables:
  private short m_eInputUnits;
  private double m_rInputSize;
  /**
   * Integer.MAX_VALUE is the sentinel round checks for; while it is set, converted values are
   * returned unrounded.
   */
  private int m_iDecimalPlaces = Integer.MAX_VALUE;

  /**
   * Only written after a successful parse; a failed parse leaves the previous result in place.
   */
  public double m_rResult;

  //---------------------------------------------
  public Units( Group group ) {

    m_group = group;
    m_wt = WeightTable.getWeightTable( m_group );
    Resources rsc = Resources.getResources( m_group );

    m_stIn = rsc.getStringToken( m_wt, Resources.rscInchesAbbrev);
    m_stCm = rsc.getStringToken( m_wt, Resources.rscCentimetersAbbrev);
    m_stPt = rsc.getStringToken( m_wt, Resources.rscPointsAbbrev);

    // The same separator is used to read numbers in _parseInput and to write them in format, so
    // text produced here parses back here.
    m_ctDecimal = m_group.getBasicLocaleInfo().m_ctDecimalSeparator;
  }

  //---------------------------------------------
  public int getDecimalPlaces() {
    return m_iDecimalPlaces;
  }

  //---------------------------------------------
  public boolean isMetric() {
    return m_group.m_bMetric;
  }

  //---------------------------------------------
  public void setDecimalPlaces( int decimalPlaces) {
    m_iDecimalPlaces = decimalPlaces;
  }

  //---------------------------------------------
  public void setMetric( boolean bMetric ) { m_group.m_bMetric = bMetric; }

  //---------------------------------------------
  public void setMetric( short units) {
    // Only centimetres and inches map to the flag; twips, points and unknown codes leave it as it
    // was.
    switch (units) {
      case eUnitsCm:
        m_group.m_bMetric = true;
        break;
      case eUnitsIn:
        m_group.m_bMetric = false;
        break;
      default:
        // do not change
    }
  }

  //---------------------------------------------
  // 返回默认单位
  public short getDefaultUnits() { return (m_group.m_bMetric ? eUnitsCm : eUnitsIn); }

  //---------------------------------------------
  // 没有单位后缀时使用 targetUnits
  private boolean _parseInput( String strIn, short targetUnits ) {

    boolean fRtn = false;
    CharBuffer cb = new CharBuffer( strIn );
    StringParser sp = new StringParser( m_wt, cb );
    sp.clipWhiteSpace();

    // If no number can be read at the start, the method returns false and the work fields keep
    // their values from the previous parse.
    if ( sp.clipDouble( m_ctDecimal) ) {
      m_rInputSize = sp.m_nDouble;
      sp.clipWhiteSpace();

      // Suffixes are tried in order: a double quote or the inch abbreviation, then centimetres,
      // then points. The first match wins.
      if ( sp.clipChar( (short) '\"' ) || sp.clipToken( m_stIn ) ) {
        m_eInputUnits = eUnitsIn;
      } else if ( sp.clipToken( m_stCm ) ) {
        m_eInputUnits = eUnitsCm;
      } else if ( sp.clipToken( m_stPt ) ) {
        m_eInputUnits = eUnitsPoints;
      } else {
        // With no recognised suffix, the number is taken to be in the caller's units.
        m_eInputUnits = targetUnits;
      }

      sp.clipWhiteSpace();
      // Anything left after the suffix and trailing spaces fails the parse, so "3 cm x" is
      // rejected even though "3 cm" was read.
      fRtn = sp.atEnd();
    }
    return fRtn;
  }

  //---------------------------------------------
  // 解析输入；输入有效时将转换后的值存入 m_rResult
  public boolean parseInput( String value, short defUnits, short targUnits ) {

    boolean fRtn = _parseInput( value, defUnits );

    if ( fRtn ) {    // 如果输入有效
      m_rResult = convertValue( m_rInputSize, m_eInputUnits, targUnits );
    }

    return fRtn;
  }

  //---------------------------------------------
  public boolean parseInput( String value, short defUnits, short targUnits, double min, double max ) {

    // The bounds are inclusive and tested on the converted value; with min 0 and max 10, input
    // "12" returns false, but m_rResult has already been set to 12.
    return parseInput( value, defUnits, targUnits ) && ((m_rResult >= min) && (m_rResult <= max));
  }

  //---------------------------------------------
  // 将值从一个单位转换为另一个单位，并按设定的小数位数舍入
  public double convertValue( double val, short unitsFrom, short unitsTo ) {

    // Same units skip conversion but are still rounded, so the result always honours the
    // decimal-place setting.
    if (unitsFrom == unitsTo) {
      return round(val);
    }
    switch (unitsTo) {
      case eUnitsCm:
        switch (unitsFrom) {
          case eUnitsIn:
            // 2.54 cm per inch: 2 in becomes 5.08 cm.
            return round(2.54*val);
          case eUnitsTwips:
            // 1440 twips per inch: 2880 twips becomes 2 in, then 5.08 cm.
            return round(2.54*(val/1440)) ;
          case eUnitsPoints:
            // 72 points per inch: 36 pt becomes 0.5 in, then 1.27 cm.
            return round(2.54*(val/72)) ;
          default:
            return round(val);
        }
      case eUnitsIn:
        switch (unitsFrom) {
          case eUnitsCm:
            return round(val/2.54);
          case eUnitsTwips:
            return round((val/1440)) ;
          case eUnitsPoints:
            return round((val/72)) ;
          default:
            return round(val);
        }
      case eUnitsTwips:
        switch (unitsFrom) {
          case eUnitsCm:
            return round(((val/2.54)*1440.0)+0.5);
          case eUnitsIn:
            return round((val*1440.0)+0.5);
          case eUnitsPoints:
            return round((val*20)+0.5) ;
          default:
            return round(val);
        }
      case eUnitsPoints:
        switch (unitsFrom) {
          case eUnitsCm:
            return round(val/2.54*72.0) ;
          case eUnitsIn:
            return round(val*72.0) ;
          case eUnitsTwips:
            // 20 twips per point: 240 twips becomes 12 pt.
            return round(val/20) ;
          default:
            return round(val);
        }

      default:
        // An unknown target code returns the value only rounded, not converted.
        return round(val);
    }
  }

  //---------------------------------------------
  // 将值从 unitsFrom 转换为 unitsTo，并附加 unitsTo 的单位后缀
  public String format( double val, short unitsTo, short unitsFrom ) {

    // The argument order here is target then source, the reverse of convertValue's parameter
    // order.
    val = convertValue( val, unitsFrom, unitsTo );
    CharBuffer rtnCb = new CharBuffer();
    m_group.append( val, 4, rtnCb, m_ctDecimal );
    // Inches get a double quote with no space instead of the localized abbreviation, which
    // _parseInput also accepts. Twips get no suffix at all.
    switch ( unitsTo ) {
      case eUnitsCm:
        rtnCb.append( ' ' );
        rtnCb.append( m_stCm);
        break;
      case eUnitsIn:
        rtnCb.append( '\"' );
        break;
      case eUnitsPoints:
        rtnCb.append( ' ' );
        rtnCb.append( m_stPt);
        break;
    }
    return rtnCb.toString();
  }

  //---------------------------------------------
  // 将文本从默认单位转换为目标单位，不检查取值范围
  public String convertText( String value, short defUnits, short targUnits ) {

    String strRtn = value;

    // Parsing with defUnits as both default and target sets m_eInputUnits to the units actually
    // typed and m_rInputSize to the raw typed number.
    if ( parseInput( value, defUnits, defUnits ) ) {    // must parse with default units
      // Text is rewritten only when the parsed units equal the default and differ from the target.
      // For example, "2" with inches as default and centimetres as target is reformatted from 2
      // in, while "5 cm" is returned as typed.
      if ( (m_eInputUnits == defUnits) && (m_eInputUnits != targUnits) ) {
        strRtn = format( m_rInputSize, targUnits, defUnits );
      }
    }

    return strRtn;
  }

  //---------------------------------------------
  private double round( double dbl ) {
    // Delegates to the library rounding with the configured number of places.
    if ( m_iDecimalPlaces != Integer.MAX_VALUE) {
      return com.f1j.math.Math.round( dbl, m_iDecimalPlaces );
    }
    else return dbl;
  }

}
