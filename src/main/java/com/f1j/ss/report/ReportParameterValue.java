/*
 * Holds one typed report parameter value, built either from user text or from a calculated value,
 * and returns it through getters that check the type code. The type code picks which field carries
 * the value: types 3 and 5 use the double, type 2 uses the int, and in the calculated-value
 * constructor type 7 stores a 0/1 flag in the int. Each getter throws F1Exception with code 73
 * when called for a type it does not serve. None of the getters check the empty flag, so an empty
 * value returns the field's default.
 */
package com.f1j.ss.report;

import com.f1j.ss.CalcValue;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Obj;
import com.f1j.util.StringHelpers;
import com.f1j.util.StringParser;

// ========================================================================================
public class ReportParameterValue
{
  // ----------------------------------------------------------------------------------------
  public ReportParameterValue(final Group documentGroup, final short type, final String value)
    throws F1Exception
  {
    m_type = type;

    // Null or "" marks the value empty and leaves every typed field at its Java default.
    m_bEmpty = StringHelpers.isNullOrEmpty(value);

    if (!m_bEmpty)
    {
      // numeric types are parsed using the group's locale separators
      if (type == 3 ||
          type == 5 ||
          type == 2)
      {
        // The text is read with this group's own separators, so with a comma thousands separator
        // and a period decimal separator, "1,234.5" becomes 1234.5.
        BasicLocaleInfo basicLocale = documentGroup.getBasicLocaleInfo();

        StringParser p = documentGroup.getStringParser(value);

        if (type == 3 ||
            type == 5)
        {
          // If the text cannot be clipped as a number, the constructor throws code 73 and no
          // object is created.
          if (!p.clipDouble(basicLocale.m_ctThousandsSeparator,
                            basicLocale.m_ctDecimalSeparator))
            Obj.throwF1Exception((short) 73);
          m_double = p.m_nDouble;
        }
        else
        {
          if (!p.clipInt())
            Obj.throwF1Exception((short) 73);

          m_int = p.m_nInt;
        }
      }
      else
      {
        // Every other type keeps the raw text unparsed.
        m_string = value;
      }
    }
  }
  // ----------------------------------------------------------------------------------------
  ReportParameterValue(final short type, final CalcValue value)
  {
    m_type = type;
    m_bEmpty = value == null;

    if (!m_bEmpty)
    {
      switch (type)
      {
        default:
        {
          CharBuffer buf = new CharBuffer();
          value.getText(buf);
          m_string = buf.toString();
          // Text that renders as empty makes the value empty, just as a null value does.
          m_bEmpty = StringHelpers.isNullOrEmpty(m_string);
        }
        break;

        case 3:
        case 5:
          m_double = value.getNumber();
          break;

        case 2:
          // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
          m_int = (int)value.getNumber();
          break;

        case 7:
          // getBoolean reads this flag back by testing for nonzero.
          m_int = value.isTrue() ? 1 : 0;
          break;
      }
    }
  }
  // ----------------------------------------------------------------------------------------
  public boolean isEmpty()
  {
    return m_bEmpty;
  }
  // ----------------------------------------------------------------------------------------
  public short getType()
  {
    return m_type;
  }
  // ----------------------------------------------------------------------------------------
  public String getString() throws F1Exception
  {
    // Only types 1, 4 and 6 return a string, and any other type throws code 73.
    switch (m_type)
    {
      default:
        Obj.throwF1Exception((short) 73);
        return null;

      case 1:
      case 4:
      case 6:
        return m_string;
    }
  }
  // ----------------------------------------------------------------------------------------
  public double getDouble() throws F1Exception
  {
    switch (m_type)
    {
      default:
        throw new F1Exception((short) 73);
        
      case 3:
      case 5:
        return m_double;
    }
  }
  // ----------------------------------------------------------------------------------------
  public int getInteger() throws F1Exception
  {
    switch (m_type)
    {
      default:
        throw new F1Exception((short) 73);
        
      case 2:
        return m_int;
    }
  }
  // ----------------------------------------------------------------------------------------
  public boolean getBoolean() throws F1Exception
  {
    switch (m_type)
    {
      default:
        throw new F1Exception((short) 73);
        
      case 7:
        return m_int != 0;
    }
  }
  // ----------------------------------------------------------------------------------------
  private final short  m_type;
  private String       m_string;
  private double       m_double;
  /**
   * Type 2 uses this field for its integer and type 7 for its 0/1 flag.
   */
  private int          m_int;
  private boolean      m_bEmpty;
}
