/*
 * Declares the contract for building one report parameter: a typed value with defaults, list
 * choices, table cells, labels and display flags, plus two sets of int codes. Most value setters
 * come in overloads for several Java types, so callers can pass native values directly.
 * addFieldParameter returns another instance of this same interface, so parameters can nest.
 */
package com.obvivio.ers.util;

import java.util.Date;

public interface AcReportParameter_8
{
    /**
     * Data type codes, 0 through 10 with no gaps; they reuse the same numbers as the control codes
     * below, so an int alone does not say which set it comes from.
     */
    public static final int kString         = 0;
    public static final int kInteger        = 1;
    public static final int kDouble         = 2;
    public static final int kDate           = 3;
    public static final int kTime           = 4;
    public static final int kTimeStamp      = 5;
    public static final int kTable          = 6;
    public static final int kStruct         = 7;
    public static final int kBoolean        = 8;
    public static final int kDecimal        = 9;
     public static final int kCurrency        = 10;
    

    /**
     * Control type codes, 0 through 4; kTextField shares 0 with kString, so keep the two sets
     * apart when passing codes around.
     */
    public static final int kTextField          = 0;
 public static final int kList               = 1;
 public static final int kEditableList       = 2;
 public static final int kRadioButtons		 = 3;
 public static final int kCheckBox		 = 4; 
 

    public void addListValue( String value );

    public void addListLabel( String value );

    /**
     * Unlike setDefaultValue and setValue there is no String overload here, so a String argument
     * resolves to the Object overload.
     */
    public void addSelectedListItem( int value );

    public void addSelectedListItem( double value );

    public void addSelectedListItem( Date value );

    public void addSelectedListItem( boolean value );

    public void addSelectedListItem( Object value );

    public void setAdhocQueryColumnName( String value );

    public void setAdhocQueryColumnType( int value );

    public void setControlType( int value );

    public void setDefaultValue( String value );

    public void setDefaultValue( int value );

    public void setDefaultValue( double value );

    public void setDefaultValue( Date value );

    public void setDefaultValue( boolean value );

    public void setDefaultValue( Object value );

    public void setDescription( String value );

    public void setDisplayName( String value );

    public void setFalseLabel( String value );

    public void setGroupName( String value );

    public void setHidden( boolean value );

    public void setOutput( boolean value );

    public void setPassword( boolean value );

    public void setRequired( boolean value );

    /**
     * Cells are addressed by row first and then column, in that argument order.
     */
    public void setTableItem( int row, int column, String value );
    
    public void setTableItem( int row, int column, int value );

    public void setTableItem( int row, int column, double value );

    public void setTableItem( int row, int column, Date value );

    public void setTableItem( int row, int column, boolean value );

    public void setTableItem( int row, int column, Object value );

    public void setTrueLabel( String value );

    public void setValue( String value );

    public void setValue( int value );

    public void setValue( double value );

    public void setValue( Date value );

    public void setValue( boolean value );

    public void setValue( Object value );

    public String getGroupName();

    public void setType( int value );
    
    /**
     * Returns an AcReportParameter_8, so the new field parameter can be configured with the same
     * setters as its parent.
     */
    public AcReportParameter_8 addFieldParameter( String strFieldName, int nFieldValue );

    public void setDynamicListSQL(String strSQL);
    
}
