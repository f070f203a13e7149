package com.obvivio.ers.util;

import com.obvivio.ais.oda.translator.ParseException;
import com.obvivio.data.design.QBEtoROP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of AcReportParameter_8.
 */
class AcReportParameterImpl_8
	implements AcReportParameter_8
{
	private final String m_strName; // internal name used to reference the parameter
	private int m_iType; 
	private String m_strValue;  // stores the parameter's current value
	private String m_strDefaultValue;  // stores the parameter's default value
	private int m_iControlType;
	private String m_strDescription;
	private String m_strDisplay;  // the display name of the parameter
	private String m_strGroup; // the name of the group in which the parameter resides
	private boolean m_bHidden;
	private boolean m_bOutput;
	private boolean m_bPassword;
	private boolean m_bRequired;
	private Vector m_vctFields; // stores field parameters of a table
	private String[] m_strListLabels; // stores a list of parameter's choices 
	private String[] m_strListValues; // stores a list of values associated with the choices
	private String[][] m_strTableValues; // stores the values for a table
	private SimpleDateFormat m_frmDate; // used to format the date parameter value
	private SimpleDateFormat m_frmTime; // used to format the time parameter value
	private String m_strTrue = "True"; // label string used for boolean true value
	private String m_strFalse = "False"; // label string used for boolean false value
	private String m_strDynamicListSQL; // stores the dynamic list query text.
	private String m_adhocQueryColumnName;
	private int m_adhocQueryColumnType;
	
	AcReportParameterImpl_8 ( String strName, int iType )
	{
		m_strName = strName;
		m_iType = iType;
		m_bRequired = true;
	}
	
	public void setValue ( String strValue )
	{
		m_strValue = strValue;
	}
	
	public void setValue ( int iValue )
	{
		setValue( Integer.toString(iValue) );
	}
	
	public void setValue( double dValue )
	{
		setValue( Double.toString(dValue) );
	}
	
	public void setValue ( Date date )
	{
		setValue( getDateString(date) );
	}
	
	public void setValue ( boolean bValue )
	{
		setValue( bValue ? "1" : "0" );
	}
	
	public void setValue ( Object value )
	{
		setValue( value.toString() );
	}
	
	
	public String getAdhocQueryColumnName()
	{
		return( m_adhocQueryColumnName );
	}


	public void setAdhocQueryColumnName( String value )
	{
		m_adhocQueryColumnName = value;
	}


	public int getAdhocQueryColumnType()
	{
		return( m_adhocQueryColumnType );
	}


	public void setAdhocQueryColumnType( int value )
	{
		m_adhocQueryColumnType = value;
	}


	public boolean isAdhoc()
	{
		return( m_adhocQueryColumnName != null );
	}




	public String getName()
	{
		return m_strName;
	}
	
	
	public String getGroupName()
	{
		return m_strGroup;
	}
	
	
	/**
	 * Sets the dynamic list SQL.
	 * @param strDynamicSQL value for the dynamic list SQL
	 */
	public void setDynamicListSQL ( String strDynamicSQL )
	{
		m_strDynamicListSQL = strDynamicSQL;
	}


	/**
	 * Sets the data type.
	 * @param iType type of data to store
	 */
	public void setType ( int iType )
	{
		m_iType = iType;
	}
	
	
	public void setDefaultValue ( String strDefaultValue )
	{
		m_strDefaultValue = strDefaultValue;
	}
	
	public void setDefaultValue ( int iValue )
	{
		setDefaultValue( Integer.toString(iValue) );
	}
	
	public void setDefaultValue( double dValue )
	{
		setDefaultValue( Double.toString(dValue) );
	}
	
	public void setDefaultValue ( Date date )
	{
		setDefaultValue( getDateString(date) );
	}
	
	public void setDefaultValue ( boolean bValue )
	{
		setDefaultValue( bValue ? "1" : "0" );
	}
	
	public void setDefaultValue ( Object value )
	{
		setDefaultValue( value.toString() );
	}
	
	
	/**
	 * Sets the control type for the parameter.
	 * @param iType type of control
	 */
	public void setControlType ( int iType )
	{
		m_iControlType = iType;
	}
	
	public void setDescription ( String strDescription )
	{
		m_strDescription = strDescription;
	}
	
	/**
	 * Sets the display name the user will see for the parameter.
	 * @param strDisplayName label to associate with the parameter
	 */
	public void setDisplayName ( String strDisplayName )
	{
		m_strDisplay = strDisplayName;
	}
	
	
	public void setGroupName ( String strGroupName )
	{
		m_strGroup = strGroupName;
	}
	
	
	/**
	 * Sets the hidden state of the parameter.
	 * @param bHidden if true, the parameter will be hidden; otherwise the parameter will be visible.
	 */
	public void setHidden ( boolean bHidden )
	{
		m_bHidden = bHidden;
	}
	
	public void setOutput ( boolean bOutput )
	{
		m_bOutput = bOutput;
	}
	
	public void setPassword ( boolean bPassword )
	{
		m_bPassword = bPassword;
	}
	
	
	/**
	 * Sets the requiredness of the parameter.
	 * @param bRequired if true, the parameter is required; otherwise it is optional.
	 */
	public void setRequired ( boolean bRequired )
	{
		m_bRequired = bRequired;
	}
	
	
	/**
	 * Creates a new parameter field, or returns the existing field with the same name.
	 * @param strName name of the field
	 * @param iType type of data to be stored in the parameter
	 */
	public AcReportParameter_8 addFieldParameter ( String strName, int iType )
	{
		// A repeated name returns the existing field unchanged, so the iType given on the second
		// call is ignored.
		AcReportParameterImpl_8 newParam = getField( strName );
		if ( newParam == null )
		{
			newParam = new AcReportParameterImpl_8( strName, iType );
			if ( m_vctFields == null )
				m_vctFields = new Vector();
			m_vctFields.addElement( newParam );
			
		}
		return newParam;
	}
	
	
	/**
	 * Adds a new choice to the list of choices for the parameter (will be a String).
	 * @param strChoice name of the choice
	 */
	public void addListLabel ( String strChoice )
	{
		// Each add copies the whole array to grow it by one, so n adds cost O(n squared); labels
		// and values are kept as separate arrays that may differ in length.
		if ( m_strListLabels == null )
			m_strListLabels = new String[1];
		else
		{
			String[] strTemp = new String[m_strListLabels.length + 1];
			System.arraycopy( m_strListLabels, 0, strTemp, 0, m_strListLabels.length );
			m_strListLabels = strTemp;
		}
		
		m_strListLabels[m_strListLabels.length - 1] = strChoice;
	}
	
	
	public void addListValue( String value )
	{
		if ( m_strListValues == null )
			m_strListValues = new String[1];
		else
		{
			String[] strTemp = new String[m_strListValues.length + 1];
			System.arraycopy( m_strListValues, 0, strTemp, 0, m_strListValues.length );
			m_strListValues = strTemp;
		}
		
		m_strListValues[m_strListValues.length - 1] = value;
	}
	
	
	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be integer.
	 * @param iChoice value of the choice to add
	 */
	public void addSelectedListItem ( int iChoice )
	{
		addListLabel( Integer.toString(iChoice) );
	}
	
	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be double.
	 * @param dChoice value of the choice to add
	 */
	public void addSelectedListItem ( double dChoice )
	{
		addListLabel( Double.toString(dChoice) );
	}
	
	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be date.
	 * @param dateChoice value of the choice to add
	 */
	public void addSelectedListItem ( Date dateChoice )
	{
		addListLabel( getDateString(dateChoice) );
	}
	
	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be boolean
	 * @param bChoice value of the choice to add
	 */
	public void addSelectedListItem ( boolean bChoice )
	{
		addListLabel( bChoice ? "1" : "0" );
	}
	
	public void addSelectedListItem ( Object choice )
	{
		addListLabel( choice.toString() );
	}
	
	
	/**
	 * Sets record value (used exclusively for table parameters).
	 * @param iRow row where record will be placed
	 * @param iField column where record will be placed under the row
	 * @param strValue value for the record
	 */
	public void setTableItem ( int iRow, int iField, String strValue )
	{
		if ( iRow >= getTableRowCount() )
		{
			// Grows the table to iRow+1 rows sized to the current field count; existing rows are
			// copied cell by cell, so fields must all be added before any row is set. Rows with
			// index between the old count and iRow stay null-filled, and iField beyond the field
			// count throws.
			String[][] strTemp = new String[iRow+1][getFieldCount()];
			for ( int row = 0; row < getTableRowCount(); row++ )
			{
				for ( int col = 0; col < getFieldCount(); col++ )
					strTemp[row][col] = m_strTableValues[row][col];
			}
			m_strTableValues = strTemp;
		}
		
		m_strTableValues[iRow][iField] = strValue;
	}
	
	/**
	 * Sets record value (used exclusively for table parameters).
	 * @param iRow row where record will be placed
	 * @param iField column where record will be placed under the row
	 * @param iValue value for the record
	 */
	public void setTableItem ( int iRow, int iField, int iValue )
	{
		setTableItem( iRow, iField, Integer.toString(iValue) );
	}
	
	/**
	 * Sets record value (used exclusively for table parameters).
	 * @param iRow row where record will be placed
	 * @param iField column where record will be placed under the row
	 * @param dValue value for the record
	 */
	public void setTableItem ( int iRow, int iField, double dValue )
	{
		setTableItem( iRow, iField, Double.toString(dValue) );
	}
	
	/**
	 * Sets record value (used exclusively for table parameters).
	 * @param iRow row where record will be placed
	 * @param iField column where record will be placed under the row
	 * @param dateValue value for the record
	 */
	public void setTableItem ( int iRow, int iField, Date dateValue )
	{
		// The date is formatted by the field's own type, not this parameter's, so a field of type
		// 4 gets "T" plus time even inside a table of another type; iField must already name an
		// added field.
		setTableItem( iRow, iField, getDateString(dateValue, getField(iField).m_iType) );
	}
	
	/**
	 * Sets record value (used exclusively for table parameters).
	 * @param iRow row where record will be placed
	 * @param iField column where record will be placed under the row
	 * @param bValue value for the record
	 */
	public void setTableItem ( int iRow, int iField, boolean bValue )
	{
		setTableItem( iRow, iField, bValue ? "1" : "0" );
	}
	
	public void setTableItem ( int iRow, int iField, Object value )
	{
		setTableItem( iRow, iField, value.toString() );
	}
	
	
	private SimpleDateFormat getDateFormat()
	{
		if ( m_frmDate == null )
			m_frmDate = new SimpleDateFormat( "yyyy-MM-dd" );
		return( m_frmDate );
	}
	
	private SimpleDateFormat getTimeFormat()
	{
		if ( m_frmTime == null )
			m_frmTime = new SimpleDateFormat( "HH:mm:ss" );
		return( m_frmTime );
	}
	
	
	private String getDateString( Date date, int iROPType )
	{
		if ( date == null )
			return( null );

		// Types 3, 4 and 5 give "2024-01-31", "T13:05:00" and "2024-01-31T13:05:00"; any other
		// type falls back to Date.toString().
		switch( iROPType )
		{
			case kDate:
				return( getDateFormat().format( date ) );

			case kTime:
				StringBuffer result = new StringBuffer();
				result.append( 'T' );
				result.append( getTimeFormat().format( date ) );
				return( result.toString() );

			case kTimeStamp:
				result = new StringBuffer();
				result.append( getDateFormat().format( date ) );
				result.append( 'T' );
				result.append( getTimeFormat().format( date ) );
				return( result.toString() );
		}
		
		return( date.toString() );
	}
	

	private String getDateString( Date date )
	{
		return( getDateString( date, m_iType ) );
	}


	private int getFieldCount()
	{
		return( m_vctFields == null ? 0 : m_vctFields.size() );
	}

	private AcReportParameterImpl_8 getField( int index )
	{
		return(( AcReportParameterImpl_8 )m_vctFields.elementAt( index ));
	}


	private AcReportParameterImpl_8 getField( String strName )
	{
		// Searches from the newest field backwards and compares by exact name, so a null strName
		// throws here and addFieldParameter never adds two fields with the same name.
		for ( int n = getFieldCount() - 1; n >= 0; n-- )
		{
			if ( strName.equals( getField( n ).m_strName ) )
				return( getField( n ) );
		}

		return( null );
	}


	private int getTableRowCount()
	{
		return( m_strTableValues == null ? 0 : m_strTableValues.length );
	}


	private static boolean isNullOrEmpty( String s )
	{
		return( s == null || s.length() < 1 );
	}


	private static boolean isNullOrEmptyTag( String s )
	{
		return( isNullOrEmpty( s ) || "<null>".equalsIgnoreCase( s ) );
	}


	private String getROPTypeName()
	{
		return( getROPTypeName( m_iType ) );
	}


	/**
	 * Types 3, 4 and 5 all map to "Date" and 2 and 9 both to "Double"; 6 and 7 are not listed and
	 * map to "String" through the default.
	 */
	private static String getROPTypeName( int iType )
	{
		String str;
		switch ( iType )
		{
			case kString: str = "String"; break;
			case kInteger: str = "Integer"; break;
			case kDouble: str = "Double"; break;
			case kDate: str = "Date"; break;
			case kTime: str = "Date"; break;
			case kTimeStamp: str = "Date"; break;
			case kBoolean: str = "Boolean"; break;
			case kDecimal: str = "Double"; break;
			case kCurrency: str = "Currency"; break;
			default: str = "String"; break;
		}

		return( str );
	}


	private static final String kNullValue = "1";


	private static final String kEmptyValue = "2";


	private static final String kNonNullNonEmptyValue = "3";


	/*
	** We will include a ValueState attribute which can be:
	**    1 = null
	**    2 = empty string
	**    3 = non-null, non-empty string
	*/
	private void appendValue( Document doc, Element owner, String tag, String value, String altValue )
	{
		Element valueElement = doc.createElement( tag );

		// The value is null, empty or '<null>'.
		if ( isNullOrEmptyTag( value ) )
		{
			// If altValue is also null or empty, the ValueState is null and
			// no value is output.
			if ( isNullOrEmpty( altValue ) )
				valueElement.setAttribute( "ValueState", kNullValue );

			// Otherwise the ValueState is empty and a "Null" element is output.
			else
			{
				valueElement.setAttribute( "ValueState", kEmptyValue );
				valueElement.appendChild( doc.createElement( "Null" ) );
			}
		}

		// The value is non-null and non-empty, so it is written out.
		else
		{
			valueElement.setAttribute( "ValueState", kNonNullNonEmptyValue );
			toValueElement( doc, valueElement, null, value );
		}

		owner.appendChild( valueElement );
	}
	

	private void actualValue( Document doc, Element owner, String value, String altValue )
	{
		appendValue( doc, owner, "ActualValue", value, altValue );
	}
	

	
	
	/**
	 * The function will add a DefaultValue element to the owner if either
	 * the altValue or the default value is acceptable. It will also add an
	 * ActualValue if there is no altValue.
	 */
	private boolean defaultValue( Document doc, Element owner, String altValue )
	{
		// altValue carries the owning table's name for field parameters, so inside a table a
		// DefaultValue element is always written, even when the default is absent, and no
		// ActualValue follows it.
		boolean hasAlt = !isNullOrEmpty( altValue );
		if ( !hasAlt )
		{
			if ( isNullOrEmptyTag( m_strDefaultValue ) )
				return( false );
		}
		
		appendValue( doc, owner, "DefaultValue", m_strDefaultValue, altValue );
		if ( !hasAlt )
			appendValue( doc, owner, "ActualValue", m_strDefaultValue, altValue );
		
		return( true );
	}
	
	
	private void setSimpleParam( Document doc, Element parameter, String tableName )
	{
		parameter.setAttribute( "Name", m_strName );
		if ( !isNullOrEmpty( m_strDisplay ) )
			parameter.setAttribute( "Alias", m_strDisplay );
		else if ( tableName != null )
			parameter.setAttribute( "Alias", m_strName );
		if ( m_bRequired )
			parameter.setAttribute( "Required", "true" );
		if ( m_bHidden )
			parameter.setAttribute( "Hidden", "true" );
		if ( m_bPassword )
			parameter.setAttribute( "EchoValue", "false" );
		// String is the default type and is only named for field parameters, which always carry an
		// explicit Type.
		if ( m_iType != kString || tableName != null )
			parameter.setAttribute( "Type", getROPTypeName() );
		
		// For field parameters of tables we need to include additional information.
		if (tableName != null) {
			parameter.setAttribute("QueryColumnName", isNullOrEmpty(
					m_strDisplay) ? m_strName : m_strDisplay);
			parameter.setAttribute("QueryColumnType", getROPTypeName());			
		}

		// A plain value is written only for top-level parameters; field values are written by the
		// table under TableValue instead.
		if ( !defaultValue( doc, parameter, tableName ) )
		{
			if ( isNullOrEmpty( tableName ) )
			{
				if ( !isNullOrEmptyTag( m_strValue ) )
					actualValue( doc, parameter, m_strValue, null );
			}
		}

		// Boolean parameters always get the fixed two-entry list and never a user list, since
		// toXmlList also returns null for type 8.
		DocumentFragment docFrag = toXmlBoolean( doc );
		if ( docFrag != null )
			parameter.appendChild( docFrag );
		else
		{
			docFrag = toXmlList( doc );
			if ( docFrag != null )
				parameter.appendChild( docFrag );
		}
	}
	
	
	void toXml( DocumentFragment docFrag )
	{
		Document doc = docFrag.getOwnerDocument();
		
		// Table and struct output wins over ad hoc output, which wins over the plain Simple
		// element.
		DocumentFragment df = toXmlTable( doc );
		if ( df == null ) df = toXmlAdhoc( doc );

		if ( df == null )
		{
			Element parameter = doc.createElement( "Simple" );
			setSimpleParam( doc, parameter, null );
			docFrag.appendChild( parameter );
		}
		else
		{
			docFrag.appendChild( df );
		}
	}
	
	
	private String getControlTypeName()
	{
		String name = null;
		switch( m_iControlType )
		{
			case kList:
			case kEditableList:	name = "list"; break;
			case kRadioButtons: name = "radio"; break;
			case kCheckBox:	name = "checkbox"; break;
		}
		
		return( name );
	}


	private DocumentFragment toXmlBoolean( Document doc )
	{
		if ( m_iType != kBoolean )
			return( null ); // ==========>

		DocumentFragment df = doc.createDocumentFragment();
		// The owner document is read back from the fragment so every element is created by the
		// same document that owns the fragment.
		doc = df.getOwnerDocument();

		Element selList = doc.createElement( "SelectionList" );
		
		String name = getControlTypeName();
		// A boolean without a recognised control type defaults to a checkbox.
		if ( name == null ) name = "checkbox";
		selList.setAttribute( "Type", name );

		df.appendChild( selList );
		
		Element text = doc.createElement( "Label" );
		text.appendChild( doc.createTextNode( m_strFalse ) );
		selList.appendChild( text );
		text = doc.createElement( "Value" );
		text.appendChild( doc.createTextNode( "0" ) );
		selList.appendChild( text );
		
		text = doc.createElement( "Label" );
		text.appendChild( doc.createTextNode( m_strTrue ) );
		selList.appendChild( text );
		text = doc.createElement( "Value" );
		text.appendChild( doc.createTextNode( "1" ) );
		selList.appendChild( text );

		// The same element is appended twice, and DOM moves a node rather than duplicating it, so
		// the list appears once.
		df.appendChild( selList );

		return( df );
	}

	
	private boolean isListControlType()
	{
		return(
			m_iControlType == kList ||
			m_iControlType == kEditableList ||
			m_iControlType == kRadioButtons
			);
	}


	private boolean toXmlList( Document doc, Element parent )
	{
		DocumentFragment df = toXmlList( doc );
		if ( df == null )
			return( false );

		parent.appendChild( df );
		return( true );
	}


	private boolean toValueElement( Document doc, Element parent, String tag, String value )
	{
		boolean has = value != null;
		if ( has )
		{
			// For ad hoc parameters the value is parsed by QBEtoROP for the query column type; a
			// ParseException drops the value silently, yet true is still returned.
			if ( isAdhoc() )
			{
				try
				{
					if ( tag != null )
						parent.appendChild( QBEtoROP.toDocumentFragment( doc, tag, value, getAdhocQueryColumnROPTypeName() ) );
					else
						QBEtoROP.toElement( doc, parent, value, getAdhocQueryColumnROPTypeName() );
				}
				catch ( ParseException e )
				{
					// a value that cannot be parsed is left out
				}
			}
			else
			{
				Node child = doc.createTextNode( value );
				if ( tag != null )
				{
					Element t = doc.createElement( tag );
					t.appendChild( child );
					child = t;
				}
				
				parent.appendChild( child );
			}
		}
		return( has );
	}


	private static boolean isEmpty( String[] a )
	{
		return( a == null || a.length < 1 );
	}


	private DocumentFragment toXmlList( Document doc )
	{
		DocumentFragment df;

		// Control type 4 is not a list type, so it yields no list here even though
		// getControlTypeName names it.
		if ( m_iType == kBoolean || !isListControlType() )
			return( null ); // ==========>

		// A dynamic query takes precedence, so any static labels and values are ignored once the
		// SQL is set.
		if ( m_strDynamicListSQL != null )
		{
			df = doc.createDocumentFragment();
			doc = df.getOwnerDocument();

			Element listEl = doc.createElement( "DynamicValueList" );
			listEl.setAttribute( "Type", getControlTypeName() );

			if ( m_iControlType == kEditableList )
				listEl.setAttribute( "AllowNewValue", "true" );

			Element text = doc.createElement( "IsEnabled" );
			text.appendChild( doc.createTextNode( "true" ) );
			listEl.appendChild( text );

			text = doc.createElement( "QueryText" );
			text.appendChild( doc.createTextNode( m_strDynamicListSQL ) );
			listEl.appendChild( text );

			df.appendChild( listEl );
			return( df );
		}
		
		if ( isEmpty( m_strListLabels ) && isEmpty( m_strListValues ) )
			return( null ); // ==========>
		
		df = doc.createDocumentFragment();
		doc = df.getOwnerDocument();

		Element listEl = doc.createElement( "SelectionList" );
		listEl.setAttribute( "Type", getControlTypeName() );

		if ( m_iControlType == kEditableList )
			listEl.setAttribute( "AllowNewValue", "true" );

		df.appendChild( listEl );
		
		int nLabels = m_strListLabels == null ? 0 : m_strListLabels.length;
		int nValues = m_strListValues == null ? 0 : m_strListValues.length;
		// The longer of the two arrays decides how many entries are written; where a value is
		// missing, the label at the same index is used as the value and the label itself is never
		// written as a label.
		int n = nLabels > nValues ? nLabels : nValues;
		String label;
		for ( int i = 0; i < n; i++ )
		{
			label = i < nLabels ? m_strListLabels[ i ] : null;
			if ( label != null && i < nValues )
			{
				Element text = doc.createElement( "Label" );
				text.appendChild( doc.createTextNode( label ) );
				listEl.appendChild( text );
			}
			toValueElement( doc, listEl, "Value", i < nValues ? m_strListValues[ i ] : label );
		}

		df.appendChild( listEl );
		return( df );
	}


	private DocumentFragment toXmlTable( Document doc )
	{
		// Type 6 is written as a Table with all stored rows and type 7 as a Struct with one record
		// built from the fields' own values.
		if ( m_iType != kTable && m_iType != kStruct )
			return( null ); // ==========>

		DocumentFragment df = doc.createDocumentFragment();
		doc = df.getOwnerDocument();

		Element table = doc.createElement( "UserDefined" );
		
		table.setAttribute( "Name", m_strName );
		table.setAttribute( "Type", m_iType == kTable ? "Table" : "Struct" );

		Element tdef = doc.createElement( "TableDefinition" );
		tdef.setAttribute( "NumberOfFields", Integer.toString( getFieldCount() ) );

		Element rdef = doc.createElement( "RecordDefinition" );
		
		int n = getFieldCount();
		int i;
		AcReportParameterImpl_8 table_field;
		boolean hasTableValue = false;

		for ( i = 0; i < n; i++ )
		{
			table_field = getField( i );

			Element field = doc.createElement( "FieldDefinition" );
			table_field.setSimpleParam( doc, field, m_strName );
			rdef.appendChild( field );

			if ( table_field.m_strValue != null )
				hasTableValue = true;
		}

		tdef.appendChild( rdef );
		table.appendChild( tdef );

		if ( m_iType == kTable )
		{	
			if ( m_strTableValues != null && m_strTableValues.length > 0 )
			{
				Element tval = doc.createElement( "TableValue" );

				for ( int iRow = 0; iRow < m_strTableValues.length; iRow++ )
				{
					Element rval = doc.createElement( "RecordValue" );
					// Column count comes from the row, which was sized to the field count at the
					// time it grew; fields added afterwards are beyond existing rows and make
					// getField fail only if rows are widened later.
					for ( int iCol = 0; iCol < m_strTableValues[ iRow ].length; iCol++ )
					{
						Element fval = doc.createElement( "FieldValue" );
						
						table_field = getField( iCol );
						fval.setAttribute( "Name", table_field.m_strName );

						if ( table_field.m_iType != kString )
							fval.setAttribute( "Type", table_field.getROPTypeName() );

						actualValue( doc, fval, m_strTableValues[ iRow ][ iCol ], m_strName );

						rval.appendChild( fval );
					}

					tval.appendChild( rval );
				}

				table.appendChild( tval );
			}
		}
		else if ( hasTableValue )
		{
			Element tval = doc.createElement( "TableValue" );
			Element rval = doc.createElement( "RecordValue" );

			for ( i = 0; i < n; i++ )
			{
				Element fval = doc.createElement( "FieldValue" );

				table_field = getField( i );
				fval.setAttribute( "Name", table_field.m_strName );

				if ( table_field.m_iType != kString )
					fval.setAttribute( "Type", table_field.getROPTypeName() );

				actualValue( doc, fval, table_field.m_strValue, m_strName );

				rval.appendChild( fval );
			}

			tval.appendChild( rval );
			table.appendChild( tval );
		}

		df.appendChild( table );
		return( df );
	}


	private DocumentFragment toXmlAdhoc( Document doc )
	{
		if ( !isAdhoc() )
			return( null ); // ==========>

		DocumentFragment df = doc.createDocumentFragment();
		doc = df.getOwnerDocument();

		Element adhoc = doc.createElement( "AdHoc" );
		adhoc.setAttribute( "Name", m_strName );

		adhoc.setAttribute( "Type", "String" );
		adhoc.setAttribute( "QueryColumnName", getAdhocQueryColumnName() );
		adhoc.setAttribute( "QueryColumnType", getAdhocQueryColumnROPTypeName() );
		adhoc.setAttribute( "Position", "0" );
		
		// When neither a default nor a value exists, an ActualValue with ValueState 1 is still
		// written for ad hoc parameters.
		if ( !defaultValue( doc, adhoc, null ) )
			actualValue( doc, adhoc, m_strValue, null );

		toXmlList( doc, adhoc );

		df.appendChild( adhoc );
		return( df );
	}


	private String getAdhocQueryColumnROPTypeName()
	{
		return( getROPTypeName( getAdhocQueryColumnType() ) );
	}


	
	/**
	 * Sets the true label for the boolean parameter.
	 * Only valid when type is boolean; otherwise has no effect.
	 * @param strTrue value for the true boolean value
	 */
	public void setTrueLabel ( String strTrue )
	{
		m_strTrue = strTrue;
	}
	
	/**
	 * Sets the false label for the boolean parameter.
	 * Only valid when type is boolean; otherwise has no effect.
	 * @param strFalse value for the false boolean value
	 */
	public void setFalseLabel ( String strFalse )
	{
		m_strFalse = strFalse;
	}
	
	
	public boolean hasGroup()
	{
		return( m_strGroup != null && m_strGroup.length() > 0 );
	}
}
