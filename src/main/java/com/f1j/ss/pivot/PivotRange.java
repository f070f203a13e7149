/*
 * Declares the lockable public view of a pivot range: its book, bounds, definition, areas and
 * fields, auto format, refresh and re-definition. It also covers calculated fields and formulas,
 * each with plain and local variants. Two enum types name the pivot areas and the auto formats.
 * Most methods declare checked exceptions for access, data conflict, duplicate name and invalid
 * range cases.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.Book;
import com.f1j.ss.Sheet;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.Lockable;

/*
 * Public interface of a pivot range.
 */
public interface PivotRange extends Lockable
{
  /**
   * Return the Book that contains this PivotRange
   */
  public abstract Book getBook();

  public com.f1j.ss.Range getBounds();

  public abstract PivotRangeDef getDefinition();

  /**
   * The area is chosen by one of the EArea constants.
   */
  public abstract Area getArea( final EArea area );

  public abstract int getFieldCount();

  public abstract Field getField( final int index );

  public abstract Field getField( final String fieldName );

  public abstract Field getDataField();

  /**
   * Return the Name of the entire PivotRange
   */
  public abstract String getName();

  public EAutoFormat getAutoFormat();

  /**
   * Declares AccessDeniedException and DataConflictException besides F1Exception.
   */
  public void setAutoFormat( final EAutoFormat type )
  throws AccessDeniedException,
         DataConflictException,
         F1Exception;

  public void refresh()
  throws AccessDeniedException,
         DataConflictException,
         com.f1j.util.InvalidDataException,
         F1Exception;

  /**
   * Applying a definition returns a PivotRange rather than void. It can fail on duplicate names,
   * an invalid range, bad arguments or invalid data.
   */
  public abstract PivotRange applyDefinition( final PivotRangeDef def )
  throws DuplicateNameException,
         InvalidPivotRangeException,
         InvalidArgumentException,
         com.f1j.util.InvalidDataException,
         F1Exception;

  /**
   * Delete a calculated field given its name.
   */
  public abstract void deleteCalculatedField( final String name )
  throws InvalidPivotRangeException, F1Exception;

  public abstract Field getCalculatedField( final int index );

  public abstract int getCalculatedFieldCount();

  /**
   * Add a calculated field with the given name and formula.
   */
  public abstract Field addCalculatedField(
    final String name,
    final String value )
  throws DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception;

  /**
   * Local variant of addCalculatedField.
   */
  public abstract Field addCalculatedFieldLocal(
    final String name,
    final String value )
  throws AccessDeniedException,
         DataConflictException,
         DuplicateNameException,
         InvalidPivotRangeException,
         F1Exception;

  /**
   * Declared to throw InvalidPivotRangeException, which callers can use as a check before adding a
   * calculated field.
   */
  public abstract void checkCanAddCalculatedField()
  throws InvalidPivotRangeException, F1Exception;

  public abstract void checkIsValidPivotRange()
  throws InvalidPivotRangeException, F1Exception;

  /**
   * Index-based formula access. The plain form may throw InvalidArgumentException, while
   * getFormulaLocal declares no checked exception.
   */
  public abstract String getFormula( final int index )
  throws InvalidArgumentException, F1Exception;

  public abstract String getFormulaLocal( final int index );

  public abstract void moveFormula(
    final int fromIndex,
    final int toIndex )
  throws InvalidArgumentException, InvalidPivotRangeException, F1Exception;

  /**
   * Same move as the two-argument form, with a flag choosing the local variant.
   */
  public abstract void moveFormula(
    final int fromIndex,
    final int toIndex,
    final boolean local )
  throws InvalidArgumentException, InvalidPivotRangeException, F1Exception;

  public abstract void deleteFormula( final int index )
  throws InvalidPivotRangeException, F1Exception;

  /**
   * Same delete as the one-argument form, with a flag choosing the local variant.
   */
  public abstract void deleteFormula( final int index, final boolean local )
  throws InvalidPivotRangeException, F1Exception;

  public abstract String getFormulaName( final int index );

  public abstract int getFormulaCount();

  public abstract boolean isDrillDownEnabled();

  /**
   * List the formulas in a sheet
   */
  public abstract Sheet listFormulas()
  throws F1Exception;

  /*
   * Allowed input for Area
   */
  public class EArea extends com.f1j.util.Enum
  {
    /**
     * Private, so only the five constants below exist.
     */
    private EArea( final short val )
    {
      super( val );
    };

    protected final static EArea get( final short val )
    {
      // Any value outside 1 to 4 falls through to case 0 and maps to none. For example,
      // get((short)7) returns none.
      switch( val )
      {
        default :
        case 0 :
          return none;
        case 1 :
          return row;
        case 2 :
          return column;
        case 3 :
          return page;
        case 4 :
          return data;
      }
    }

    /**
     * Codes 0 to 4 match the cases in get().
     */
    public final static EArea none = new EArea( (short)0 );
    public final static EArea row = new EArea( (short)1 );
    public final static EArea column = new EArea( (short)2 );
    public final static EArea page = new EArea( (short)3 );
    public final static EArea data = new EArea( (short)4 );

  };

  /*
   * Pivot range auto formats.
   */
  public final class EAutoFormat extends com.f1j.util.Enum
  {
    /**
     * The class is final, so a protected constructor still limits instances to the constants
     * declared here.
     */
    protected EAutoFormat( final short val )
    {
      super( val );
    };

    /**
     * Codes run from 0 for eClassic through 1 to 10 for the report formats and 11 to 20 for the
     * table formats, ending at 21 for eNone.
     */
    public final static EAutoFormat eClassic = new EAutoFormat( (short)0 );
    public final static EAutoFormat eReport1 = new EAutoFormat( (short)1 );
    public final static EAutoFormat eReport2 = new EAutoFormat( (short)2 );
    public final static EAutoFormat eReport3 = new EAutoFormat( (short)3 );
    public final static EAutoFormat eReport4 = new EAutoFormat( (short)4 );
    public final static EAutoFormat eReport5 = new EAutoFormat( (short)5 );
    public final static EAutoFormat eReport6 = new EAutoFormat( (short)6 );
    public final static EAutoFormat eReport7 = new EAutoFormat( (short)7 );
    public final static EAutoFormat eReport8 = new EAutoFormat( (short)8 );
    public final static EAutoFormat eReport9 = new EAutoFormat( (short)9 );
    public final static EAutoFormat eReport10 = new EAutoFormat( (short)10 );
    public final static EAutoFormat eTable1 = new EAutoFormat( (short)11 );
    public final static EAutoFormat eTable2 = new EAutoFormat( (short)12 );
    public final static EAutoFormat eTable3 = new EAutoFormat( (short)13 );
    public final static EAutoFormat eTable4 = new EAutoFormat( (short)14 );
    public final static EAutoFormat eTable5 = new EAutoFormat( (short)15 );
    public final static EAutoFormat eTable6 = new EAutoFormat( (short)16 );
    public final static EAutoFormat eTable7 = new EAutoFormat( (short)17 );
    public final static EAutoFormat eTable8 = new EAutoFormat( (short)18 );
    public final static EAutoFormat eTable9 = new EAutoFormat( (short)19 );
    public final static EAutoFormat eTable10 = new EAutoFormat( (short)20 );
    public final static EAutoFormat eNone = new EAutoFormat( (short)21 );
  };
}
