/*
 * Holds the editable grouping settings for one pivot field, which is either date or numeric: the
 * start, end and step of the groups, whether start and end follow the defaults, and, for dates,
 * which date units are enabled. put() loads this state from a field's cache, working out defaults
 * from the lowest and highest item values and copying any group the cache already has. Callers
 * then read and change the state through the public accessors, each of which holds the group lock.
 * get() writes the result back by building a date or number group on the cache field. The string
 * accessors parse and format through shared scratch objects, and they are called only from methods
 * that hold the lock.
 */
package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Locale;
import com.f1j.util.Obj;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

public class FieldGroupDefImpl extends Obj implements FieldGroupDef
{
  /**
   * Fixed at construction; selects the date or numeric branch in get(), put() and the string
   * conversions, and any other type gets neither branch.
   */
  private final EType                  m_type;  
  private final Group                  m_group;
  /**
   * Its length is the upper bound for the loop over date flags in allowIncrementAdjustment().
   */
  private final String                []m_dateTitles;
  private final boolean               []m_dateTypes;
  // default values used for comparisons
  private double                       m_defaultInitialValue;
  /**
   * Both defaults stay 0.0 until put() sets them from the cache items; the value setters compare
   * against them to set the wants-default flags.
   */
  private double                       m_defaultFinalValue;
  /**
   * This buffer and the four fields after it are scratch objects reused by every conversion, so
   * two conversions must not run at once.
   */
  private final CharBuffer             m_cb;
  private final Value                  m_value;
  private final DateTime               m_dateTime;
  private final ValueFormat            m_valueFormat;
  private final FormatBuffer           m_formatBuffer;
  // user selected settings, they can differ from the defaults
  private boolean                      m_useDefaultFinalValue;
  private boolean                      m_useDefaultInitialValue;
  private double                       m_initialValue;
  private double                       m_finalValue;
  /**
   * Step between groups; for date groups get() may overwrite it with 1.0.
   */
  private double                       m_increment;
  protected FieldGroupDefImpl(Group group, EType type)
  {
    m_group = group;
    m_type = type;
    // titles of the date grouping types
    m_dateTitles = Resources.getResources(m_group).getStringArray(Resources.rscDateTypeTitles);
    // One flag per date type, all false until put() or a setter enables one.
    m_dateTypes = new boolean[ EDateType.eYears.getValue() + 1 ];
    m_cb = new CharBuffer();
    m_dateTime = new DateTime();
    m_value = new Value();
    m_valueFormat = new ValueFormat(0, false);
    m_formatBuffer = new FormatBuffer();
  }
  private Group getGroup()
  {
    return m_group;
  }
  /**
   * Formats a date as a date string and a number through CacheItem.appendNum; for any other type
   * it returns null.
   */
  private String getValueAsString(double value)
  {
    String strValue = null;
    Group group = getGroup();
    if( m_type == EType.eDate )
    {
      int fmtIndx;
      // For example, 36526.5 has fraction 0.5 and selects format 22, while 36526.0 selects 14; a
      // negative value with a fraction gives a negative difference and also selects 14.
      if( ( value - (int) value ) > 0.0 )
        fmtIndx = 22;   // date with time of day
      else
        fmtIndx = 14;   // date only
      initValueFormat( fmtIndx, group );
      m_value.setValue( value );
      m_valueFormat.format( group, m_value, m_formatBuffer );
      strValue = m_formatBuffer.toString();      
    }
    else if( m_type == EType.eNumeric )
    {
      m_cb.clear();
      CacheItem.appendNum( group, m_cb, value );
      strValue = m_cb.toString();
    }
    return strValue;
  }
  /**
   * Parses text by the field type: dates through the group's date parser, numbers through
   * Double.valueOf. Either failure is reported as InvalidArgumentException, and any other type
   * returns 0.
   */
  private double getValueFromString( String str )
         throws com.f1j.util.InvalidArgumentException
  {
    Group group = getGroup();
    double value = 0;
    if( m_type == EType.eDate )
    {
      StringParser strParser = group.getStringParser( str );
      if( m_dateTime.stringToDateTime( group, strParser, null ) )
      {
        // dateTimeToNumber() fills m_nNumber, so it must run before that field is read.
        m_dateTime.dateTimeToNumber();
        value = m_dateTime.m_nNumber;
      }
      else throw new com.f1j.util.InvalidArgumentException();
    }
    else if( m_type == EType.eNumeric )
    {
      // Unparsable text is reported as InvalidArgumentException.
      try
      {
        value = Double.valueOf( str );
      }
      catch( NumberFormatException e )
      {
        throw new com.f1j.util.InvalidArgumentException();
      }
    }
    return value;
  }
  /**
   * Parses the locale's value format string at fmtIndx into m_valueFormat, which the date branch
   * of getValueAsString then uses.
   */
  private void initValueFormat( int fmtIndx, Group group )
  {
    StringParser formatParser = 
                 group.getStringParser( group.getExtendedLocaleInfo().m_valueFormats[ fmtIndx ] );
    if( !m_valueFormat.parse( group, formatParser, null, 
           Locale.getBasicLocaleInfo( group, 1610612736 ) ) )
    {
    }
  }
  /**
   * Uses Math.log, so zero gives negative infinity and a negative value gives NaN.
   */
  private static double logBase10(double value)
  { 
    return Math.log( value ) / Math.log( 10.0 ); 
  }
  /**
   * Acquires lock based on the resource of the class instance.
   */
  public void getLock()
  {
    getGroup().getLock();
  }
  /**
   * Releases lock based on the resource of the class instance.
   */
  public void releaseLock()
  {
    getGroup().releaseLock();
  }
  /**
   * Numeric fields always allow it. Date fields allow it only when the days flag is the one flag
   * set among the titled date types; for example, days plus months gives false.
   */
  public boolean allowIncrementAdjustment()
  {
    getLock();
    boolean allowIncr = false;
    try
    {
      if( m_type == EType.eNumeric )
        allowIncr = true;
      else
      {
        short days = EDateType.eDays.getValue();
        if( m_dateTypes[ days ] == true )
        {
          allowIncr = true;
          // getDateTypeTitleCount() takes the group lock again while this method already holds it.
          int nGroups = getDateTypeTitleCount();
          for( int i=0; i < nGroups; i++ )
          {
            if( i != days && m_dateTypes[ i ] == true )
            {
              allowIncr = false;
              break;
            }
          }
        }
      }
    }
    catch( InvalidStateException e )
    {
      // The date-only count call throws this; it is answered as not allowed.
      allowIncr = false;
    }
    finally
    {
      releaseLock();
    }
    return allowIncr;
  }
  public String[] getDateTypeTitles() throws InvalidStateException
  {
    getLock();
    try
    {
      if( m_type != EType.eDate )
        throw new InvalidStateException();
      return m_dateTitles;
    }
    finally
    {
      releaseLock();
    }
  }
  public double getFinalValue()
  {
    getLock();
    try
    {
      return m_finalValue;
    }
    finally
    {
      releaseLock();
    }
  }
  public String getFinalValueAsString()
  {
    getLock();
    try
    {
      return getValueAsString( m_finalValue );
    }
    finally
    {
      releaseLock();
    }
  }
  public double getIncrement()
  {
    getLock();
    try
    {
      return m_increment;
    }
    finally
    {
      releaseLock();
    }
  }
  public String getIncrementAsString()
  {
    getLock();
    try
    {
      return getValueAsString( m_increment );
    }
    finally
    {
      releaseLock();
    }
  }
  public double getInitialValue()
  {
    getLock();
    try
    {
      return m_initialValue;
    }
    finally
    {
      releaseLock();
    }
  }
  public String getInitialValueAsString()
  {
    getLock();
    try
    {
      return getValueAsString( m_initialValue );
    }
    finally
    {
      releaseLock();
    }
  }
  public int getDateTypeTitleCount() throws InvalidStateException
  {
    getLock();
    try
    {
      if( m_type != EType.eDate )
        throw new InvalidStateException();
      return m_dateTitles.length;
    }
    finally
    {
      releaseLock();
    }
  }
  public EType getType()
  {
    getLock();
    try
    {
      return m_type;
    }
    finally
    {
      releaseLock();
    }
  }
  public boolean isDateTypeEnabled(int grpVal) 
         throws InvalidStateException, InvalidIndexException
  {
    getLock();
    try
    {
      if( m_type != EType.eDate )
        throw new InvalidStateException();
      else if( grpVal >= 0 && grpVal < m_dateTypes.length )
        return m_dateTypes[ grpVal ];
      else throw new InvalidIndexException();
    }
    finally
    {
      releaseLock();
    }
  }
  /**
   * Unlike the int overload, an out-of-range value here is reported as InvalidStateException
   * rather than InvalidIndexException.
   */
  public boolean isDateTypeEnabled(EDateType grp) 
         throws InvalidStateException
  {
    getLock();
    try
    {
      if( m_type != EType.eDate )
        throw new InvalidStateException();
      int grpVal = grp.getValue();
      if( grpVal < 0 || grpVal >= m_dateTypes.length )
        throw new InvalidStateException();
      return m_dateTypes[ grpVal ];
    }
    finally
    {
      releaseLock();
    }
  }
  public void setDateTypeEnabled( int grpVal, boolean enabled ) 
         throws InvalidStateException, InvalidIndexException
  {
    getLock();
    try
    {
      if( m_type != EType.eDate )
        throw new InvalidStateException();
      else if( grpVal >= 0 && grpVal < m_dateTypes.length )
        m_dateTypes[ grpVal ] = enabled;
      else
        throw new InvalidIndexException();
    }
    finally
    {
      releaseLock();
    }
  }
  /**
   * As with the getter, the enum overload reports a bad value as InvalidStateException.
   */
  public void setDateTypeEnabled(EDateType grp, boolean enabled) 
      throws InvalidStateException
  {
      getLock();
      try
      {
          if( m_type != EType.eDate )
              throw new InvalidStateException();
          int grpVal = grp.getValue();
          if( grpVal < 0 || grpVal >= m_dateTypes.length )
              throw new InvalidStateException();
          m_dateTypes[ grpVal ] = enabled;
      }
      finally
      {
          releaseLock();
      }
  }
  /**
   * The wants-default flag follows equality: with a default of 120, setting 120 turns it on, and
   * setting 100 turns it off and keeps 100.
   */
  public void setFinalValue(double value)
  {
    getLock();
    try
    {
      m_finalValue = value; 
      // Update the default final value flag.
      setWantsDefaultFinalValue( m_finalValue == m_defaultFinalValue );
    }
    finally
    {
      releaseLock();
    }
  }
  public void setFinalValue( String value ) 
         throws com.f1j.util.InvalidArgumentException
  {
    getLock();
    try
    {
      // If parsing throws, the assignment never happens, so the old value and flag stay as they
      // were.
      m_finalValue = getValueFromString( value ); 
      // Update the default final value flag.
      setWantsDefaultFinalValue( m_finalValue == m_defaultFinalValue );
    }
    finally
    {
      releaseLock();
    }
  }
  public void setIncrement(double value)
  {
    getLock();
    try
    {
      m_increment = value; 
    }
    finally
    {
      releaseLock();
    }
  }
  public void setIncrement( String value ) 
         throws com.f1j.util.InvalidArgumentException
  {
    getLock();
    try
    {
      m_increment = getValueFromString( value ); 
    }
    finally
    {
      releaseLock();
    }
  }
  public void setInitialValue(double value)
  {
    getLock();
    try
    {
      m_initialValue = value; 
      // Update the default initial value flag.
      setWantsDefaultInitialValue( m_initialValue == m_defaultInitialValue );
    }
    finally
    {
      releaseLock();
    }
  }
  public void setInitialValue( String value ) 
         throws com.f1j.util.InvalidArgumentException
  {
    getLock();
    try
    {
      m_initialValue = getValueFromString( value ); 
      // Update the default initial value flag.
      setWantsDefaultInitialValue( m_initialValue == m_defaultInitialValue );
    }
    finally
    {
      releaseLock();
    }
  }
  /**
   * Turning the flag on replaces the final value with the default; turning it off leaves the
   * current value in place.
   */
  public void setWantsDefaultFinalValue(boolean useDefault)
  {
    getLock();
    try
    {
      m_useDefaultFinalValue = useDefault;
      if( m_useDefaultFinalValue )
        m_finalValue = m_defaultFinalValue;
    }
    finally
    {
      releaseLock();
    }
  }
  public void setWantsDefaultInitialValue(boolean useDefault)
  {
    getLock();
    try
    {
      m_useDefaultInitialValue = useDefault;
      if( m_useDefaultInitialValue )
        m_initialValue = m_defaultInitialValue;
    }
    finally
    {
      releaseLock();
    } 
  }  
  public boolean wantsDefaultFinalValue()
  {
    getLock();
    try
    {
      return m_useDefaultFinalValue;
    }
    finally
    {
      releaseLock();
    }
  }
  public boolean wantsDefaultInitialValue()
  {
    getLock();
    try
    {
      return m_useDefaultInitialValue;
    }
    finally
    {
      releaseLock();
    }
  }
  /**
   * Date fields OR one bit per enabled flag into a mask, and build no group if no flag is set.
   * Numeric fields always build a number group from the current settings.
   */
  protected void get(FieldImpl field) 
         throws DataConflictException, F1Exception
  {
    CacheField cf = field.getCacheField();
    if( m_type == EType.eDate )
    {
      int dateType = 0;
      int count = m_dateTypes.length;
      for( int i = 0; i < count; i++ )
      {
        if( m_dateTypes[ i ] )
          dateType |= DateFieldGroup.convertIndexToBit[ i ];
      }
      if( dateType != 0 )
      {
        // The stored increment is kept only when the mask equals 8; any other mask resets
        // m_increment to 1.0, and this also changes the value later getters return.
        m_increment = ( dateType == 8 ) ? m_increment : 1.0;
        cf.makeDateGroup( dateType, 
                          m_useDefaultInitialValue,
                          m_useDefaultFinalValue,
                          m_initialValue, 
                          m_finalValue, 
                          m_increment );
      }    
    }
    else if( m_type == EType.eNumeric )
    {
      cf.makeNumberGroup( m_useDefaultInitialValue,
                          m_useDefaultFinalValue,
                          m_initialValue, 
                          m_finalValue, 
                          m_increment );
    }
  }
  /**
   * Rebuilds the state from the cache: defaults come from the item range, the current settings
   * come from the existing group or from those defaults, and then type-specific setup follows.
   */
  protected void put(FieldImpl field)
  {
    m_defaultInitialValue = 0.0;
    m_defaultFinalValue = 0.0;
    CacheField cf = field.getCacheField();
    // Set the initial and final values.
    int numItems = cf.getNumItems();
    double minVal = Double.MAX_VALUE;
    double maxVal = -Double.MAX_VALUE;
    // With no items the loop never runs, so the sentinel extremes become the defaults.
    for(int i=0; i < numItems; i++)
    {
      CacheItem ci = cf.getItem(i);
      double value = ci.getValueAsDouble();
      if( value < minVal )
        minVal = value;
      if( value > maxVal )
        maxVal = value;
    }
    // For example, items all equal to 5 give the range 5 to 6 instead of an empty one.
    if(minVal == maxVal)
    {
      // In the case that the range of values is only one single unique value,
      // extend the max value to provide a useful step inteval in 
      // case they select "Number"    
      maxVal++;
    }
    // Set the default values.
    m_defaultInitialValue = minVal;
    m_defaultFinalValue = maxVal;
    // A field without an existing group returns null here and takes the default branch below.
    LabelFieldGroup lfi = (LabelFieldGroup) cf.getFieldGroup();
    if( lfi != null )
    {
      m_useDefaultInitialValue = lfi.useDefaultInitialValue();
      m_useDefaultFinalValue = lfi.useDefaultFinalValue();
      m_initialValue = lfi.getInitialValue();
      m_finalValue = lfi.getFinalValue();
      m_increment = lfi.getIncrement();
    }
    else
    {
      m_useDefaultInitialValue = true;
      m_useDefaultFinalValue = true;
      m_initialValue = m_defaultInitialValue;
      m_finalValue = m_defaultFinalValue;
    }
    if( m_type == EType.eDate )
    {
      if( lfi != null )
      {      
        DateFieldGroup dfg = (DateFieldGroup) lfi;
        // Walks up through the parent cache fields and enables the flag at index getDateType() - 1
        // for each level's date group, stopping when a level has no parent.
        while( dfg != null )
        {
          int grpVal = dfg.getDateType();
          m_dateTypes[ grpVal - 1 ] = true;
          CacheField parent = dfg.getParent();
          dfg = ( parent != null ) 
                ? (DateFieldGroup)parent.getFieldGroup() : null;
        }
      }
      else
      {
        // Without an existing group, the months flag is enabled with a step of 1.
        m_dateTypes[ EDateType.eMonths.getValue() ] = true;
        m_increment = 1.0;
      }
    }
    else if( m_type == EType.eNumeric )
    {
      if( lfi == null )
      {
        // The step is the largest power of ten p with 3p no greater than the range. For a range of
        // 250, rangeExp is 2.398 and incrExp is 2.477, which is greater, so it drops to 1.477 and
        // gives 10. A range of 400 gives 100, and the one-value range of 1 gives 0.1.
        double range = m_defaultFinalValue - m_defaultInitialValue;
        double lowerLimit = logBase10( 3 );
        double rangeExp = logBase10( range );
        double incrExp = Math.floor( rangeExp ) + lowerLimit;
        if( incrExp > rangeExp )
          incrExp -= 1.0;
        m_increment = Math.pow( 10.0, Math.floor( incrExp ) );
      }
    }   
  }
  /**
   * The two factories fix the field type for the lifetime of the new definition.
   */
  protected static FieldGroupDef makeDateDefinition( Group group )
  {
    return new FieldGroupDefImpl( group, EType.eDate );
  }
  protected static FieldGroupDef makeNumberDefinition( Group group )
  {
    return new FieldGroupDefImpl( group, EType.eNumeric );
  }
}
