/*
 * Holds report parameters by name in a hash map. Each setParameter overload drops any entry with
 * that name and stores a new AcSimpleReportParameter built from the value and flags, so a name
 * maps to at most one parameter. getParameter reads an entry back, and toXml has every stored
 * parameter write itself into a DOM fragment under the caller's parent.
 */
package com.obvivio.ers.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public class AcReportParameterCollection
{
	public AcReportParameterCollection()
	{
	}
		
	public void setParameter( final String name, final int value, final boolean fPrompt,
		final boolean fUserIsPrompted )
	{
		// Removing first means the new parameter fully replaces an earlier one with the same name,
		// whatever its value type was.
		m_parameters.remove( name );
		m_parameters.put( name, new AcSimpleReportParameter( name, value, fPrompt,
			fUserIsPrompted ) );
	}
	
	public void setParameter( final String name, final Object value, final int n, final boolean fPrompt,
		final boolean fUserIsPrompted )
	{
		m_parameters.remove( name );
		m_parameters.put( name, new AcSimpleReportParameter( name, value, n, fPrompt,
			fUserIsPrompted ) );
	}
	
	public void setParameter( final String name, final double value, final boolean fPrompt,
		final boolean fUserIsHidden, final boolean fUserIsPrompted )
	{
		m_parameters.remove( name );
		m_parameters.put( name, new AcSimpleReportParameter( name, value, fPrompt,
			fUserIsHidden, fUserIsPrompted ) );
	}
	
	public void setParameter( final String name, final String value, final boolean fPrompt,
		final boolean fUserIsPrompted )
	{
		m_parameters.remove( name );
		m_parameters.put( name, new AcSimpleReportParameter( name, value, fPrompt,
			fUserIsPrompted ) );
	}

	public void setParameter( final String name, final Date value, final boolean fPrompt,
		final boolean fUserIsHidden, final boolean fUserIsPrompted )
	{
		m_parameters.remove( name );
		m_parameters.put( name, new AcSimpleReportParameter( name, value, fPrompt,
			fUserIsHidden, fUserIsPrompted ) );
	}

	public void setParameter( final String name, final boolean value, final boolean fPrompt,
		final boolean fUserIsPrompted )
	{
		m_parameters.remove( name );
		m_parameters.put( name, new AcSimpleReportParameter( name, value, fPrompt,
			fUserIsPrompted ) );
	}
	
	/**
	 * Returns null when no parameter with this name has been set, since HashMap.get yields null
	 * for a missing key.
	 */
	public AcSimpleReportParameter getParameter( final String name )
	{
		return (AcSimpleReportParameter)m_parameters.get( name );
	}
	
	/**
	 * Parameters come out in HashMap iteration order, which need not match the order they were
	 * set. Each one writes into its own fresh fragment; appending that fragment moves its children
	 * under parent.
	 */
	void toXml( final DocumentFragment parent )
	{
		final Document document = parent.getOwnerDocument();

		final Iterator itor = m_parameters.keySet().iterator();
		while ( itor.hasNext() )
		{
			final AcSimpleReportParameter p =
				(AcSimpleReportParameter)m_parameters.get( itor.next() );
			final DocumentFragment f =
				document.createDocumentFragment();
			p.toXml( f );
			parent.appendChild( f );
		}
	}

	/**
	 * Raw map from parameter name to AcSimpleReportParameter; every setParameter overload writes
	 * to it and toXml reads it.
	 */
	private final HashMap m_parameters = new HashMap();
}
