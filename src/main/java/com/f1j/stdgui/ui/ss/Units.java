package com.f1j.stdgui.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;

//-----------------------------------------------------------------------------
// Simple units converter specifically for units available in the GUI.
//-----------------------------------------------------------------------------
//
// CAUTION!!!! Use of this class will introduce a dependency on classes in the
// com.f1j.ss package (BookModel).
//
// Conversions involving character units and column width units need a
// BookModel; all other conversions are handled by the base class.
public class Units extends com.f1j.stdgui.tools.Units
{
  // used internally by the unit converter
  public BookModel m_bookModel;

  public Units(BookModel bookModel)
  {
    this(bookModel.getBook().getGroup());
    m_bookModel = bookModel;
  }


  public Units(Group group)
  {
    super(group);
  }


  //---------------------------------------------------------------------------
  // Overrides to support some conversions involving device units that require
  //  a model
  //---------------------------------------------------------------------------
  // these are units available in the group that are not device units
  public static final short eUnitsChars = 0, eUnitsColWidth = 4;

  public double convertValue(double val, short fromUnits, short toUnits)
  {
    try
    {
      if (fromUnits == toUnits)
        return val;

      switch (toUnits)
      {
        // convert to character units
        case eUnitsChars:
          switch (fromUnits)
          {
            case 1: /* centimeters */ return m_bookModel.twipsToCharWidth((int)(val / 2.54 * 1440.0 + 0.5)) / 256.0;
            case 2: /* inches */      return m_bookModel.twipsToCharWidth((int)(val * 1440.0 + 0.5)) / 256.0;
            case 3: /* twips */       return m_bookModel.twipsToCharWidth((int)val) / 256.0;
            case eUnitsColWidth:      return val / 256.0;
            default:                  break;
          }
          break;

        // convert to centimeters
        case 1:
          switch (fromUnits)
          {
            case eUnitsChars:         return m_bookModel.charWidthToTwips((int)(val * 256.0 + 0.5)) / 1440.0 * 2.54;
            case eUnitsColWidth:      return m_bookModel.charWidthToTwips((int)(val + 0.5)) / 1440.0 * 2.54;
            default:                  break;
          }
          break;

        // convert to inches
        case 2:
          switch (fromUnits)
          {
            case eUnitsChars:         return m_bookModel.charWidthToTwips((int)(val * 256.0 + 0.5)) / 1440.0;
            case eUnitsColWidth:      return m_bookModel.charWidthToTwips((int)(val + 0.5)) / 1440.0;
            default:                  break;
          }
          break;

        // convert to twips
        case 3:
          switch (fromUnits)
          {
            case eUnitsChars:         return m_bookModel.charWidthToTwips((int)(val * 256.0 + 0.5));
            case eUnitsColWidth:      return m_bookModel.charWidthToTwips((int)(val + 0.5));
            default:                  break;
          }
          break;

        case eUnitsColWidth:
          switch (fromUnits)
          {
            case eUnitsChars:         return val * 256.0;
            case 1: /* centimeters */ return m_bookModel.twipsToCharWidth((int)(val / 2.54 * 1440.0 + 0.5));
            case 2: /* inches */      return m_bookModel.twipsToCharWidth((int)(val * 1440.0 + 0.5));
            case 3: /* twips */       return m_bookModel.twipsToCharWidth((int)val);
            default:                  break;
          }
          break;

        default:
          break;
      }

      return super.convertValue(val, fromUnits, toUnits);
    }
    catch (F1Exception e)
    {
      return 0.0;
    }
  }
}
