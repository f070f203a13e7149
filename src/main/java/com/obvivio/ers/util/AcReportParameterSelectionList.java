package com.obvivio.ers.util;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * AcReportParameterSelectionList
 * <P>A class for generating a selection list for a report parameter.
 */
public final class AcReportParameterSelectionList {
	public final static int TYPE_RADIO_BUTTON = 1;
	public final static int TYPE_LIST = 2;
	public final static int TYPE_CHECKBOX = 3;
	
	/**
	 * Package-access constructor available to AcReportParameter classes
	 * @param param the parameter for which this selection list will apply
	 */
	AcReportParameterSelectionList ( AcSimpleReportParameter param )
	{
		m_param = param;
		
		// boolean parameters should have the values pre-defined
		if ( m_param.isBoolean() )
		{
			// False comes before true so list output follows false-then-true order, and boolean
			// lists are never empty.
			m_values.add( Boolean.FALSE );
			m_values.add( Boolean.TRUE );
		}
	}


	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be integer.
	 * @param iChoice value of the choice to add
	 * @return true if the value was added to the internal set of choices
	 */
	public boolean add ( int iChoice )
	{
		// The add overloads refuse values whose kind does not match the parameter type and then
		// return false; no duplicate check is made, so a repeated choice appears twice.
		return( m_param.isInteger() ? m_values.add( new Integer(iChoice) ) : false );
	}
	
	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be double or currency.
	 * @param dChoice value of the choice to add
	 * @return true if the value was added to the internal set of choices
	 */
	public boolean add ( double dChoice )
	{
		return( ( m_param.isDouble() || m_param.isCurrency() ) ? m_values.add( new Double(dChoice) ) : false );
	}
	
	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be string.
	 * @param strChoice value of the choice to add
	 * @return true if the value was added to the internal set of choices
	 */
	public boolean add ( String strChoice )
	{
		return( m_param.isString() ? m_values.add( strChoice ) : false );
	}
	
	/**
	 * Adds a new choice to list of choices under consideration during parameter generation.
	 * Parameter type must be date.
	 * @param dateChoice value of the choice to add
	 * @return true if the value was added to the internal set of choices
	 */
	public boolean add ( Date dateChoice )
	{
		return( m_param.isDate() ? m_values.add( dateChoice ) : false );
	}


	/**
	 * Sets the value of the type for the selection values.
	 * @param iType type of selection
	 */
	public void setSelectionType ( int iType )
	{
		// only accept valid selection types
		if ( iType == TYPE_RADIO_BUTTON || iType == TYPE_LIST || iType == TYPE_CHECKBOX )
			m_type = iType;
	}
	
	/**
	 * Sets the value of the allow user specified values flag.
	 * @param bAllowUserSpecified whether or not the user should be allowed to enter values other than those specified in the selection list.
	 */
	public void setAllowUserSpecifiedValues ( boolean bAllowUserSpecified )
	{
		m_bAllowUserSpecifiedValues = bAllowUserSpecified;
	}
	
	/**
	 * Sets the label to use for the boolean values
	 * @param strTrueValue true boolean label
	 * @param strFalseValue false boolean label
	 */
	public void setBooleanLabels ( String strTrueValue, String strFalseValue )
	{
		if ( !m_param.isBoolean() )
			return; // this parameter doesn't have boolean values
		
		m_trueLabel = strTrueValue;
		m_falseLabel = strFalseValue;
	}
	
	
	/**
	 * Creates and adds the XML representation of the values to the provided DocumentFragment
	 * @param df the DocumentFragment to which the XML will be added
	 */
	void toXml ( DocumentFragment df )
	{
		// An empty list writes nothing at all, not even an empty SelectionList element.
		if ( m_values.isEmpty() )
			return; // no values to create anything from
		
		Document doc = df.getOwnerDocument();
		
		Element selectionList = doc.createElement( "SelectionList" );
		selectionList.setAttribute( "Type", getTypeName() );
		selectionList.setAttribute( "AllowNewValue", new Boolean( m_bAllowUserSpecifiedValues ).toString() );
		
		df.appendChild( selectionList );

		// output labels for boolean values when at least one label has been set
		boolean bOutputBooleanLabels = ( m_param.isBoolean() && ( m_trueLabel != null || m_falseLabel != null ) );

		// create the XML for the individual values
		Iterator iter = m_values.iterator();
		Object currentValue;
		while ( iter.hasNext() )
		{
			currentValue = iter.next();
			
			if ( bOutputBooleanLabels )
			{
				// output the boolean values using the labels.
				Element labelElement = doc.createElement( "Label" );
				labelElement.appendChild( doc.createTextNode(
					((Boolean)currentValue).booleanValue() ? (m_trueLabel != null ? m_trueLabel : "TRUE") : (m_falseLabel != null ? m_falseLabel : "FALSE") ) );
				selectionList.appendChild( labelElement );
			}
			
			Element valueElement = doc.createElement( "Value" );
			valueElement.appendChild( doc.createTextNode( formatValue( currentValue ) ) );
			
			selectionList.appendChild( valueElement );
		}
	}


	/**
	 * Formats the specified value, but delegates responsibility to the parameter.
	 * @param value the value to format
	 * @return String the string representation of the value
	 * @see AcSimpleReportParameter
	 */
	protected String formatValue ( Object value )
	{
		return( m_param.formatValue( value ) );
	}
	
	
	private String getTypeName ( )
	{
		if ( m_type == TYPE_RADIO_BUTTON )
			return( "radio" );
		else if ( m_type == TYPE_CHECKBOX )
			return( "checkbox" );
		else
			return( "list" );
	}
	
	
	private final List m_values = new LinkedList();
	private final AcSimpleReportParameter m_param;
	private int m_type = TYPE_LIST;
	private boolean m_bAllowUserSpecifiedValues = false;
	private String m_trueLabel = null;
	private String m_falseLabel = null;
}
