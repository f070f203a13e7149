package com.f1j.util;

import java.io.IOException;

/**
 * Writes the parameters of a book as a report parameter file: a header line with the number of
 * parameters, then one line a parameter with its name, type, flags and value separated by tabs
 * (tabs, line breaks and backslashes inside are escaped with a backslash).
 */
public class ROPFileWriter
{
	private final Group				m_group;
	private final java.io.Writer	m_writer;
	private final short				m_eType;

	public ROPFileWriter( Group group, java.io.Writer writer, short eType )
	{
		m_group = group;
		m_writer = writer;
		m_eType = eType;
	}

	public void startROPFile( int nParams ) throws IOException
	{
		// The header holds "ROP", the file type and the parameter count, separated by tabs.
		m_writer.write( "ROP\t" + m_eType + "\t" + nParams + "\n" );
	}

	public void writeParam( String name, String value, short eType ) throws IOException
	{
		writeParam( name, value, eType, false, false, false );
	}

	/**
	 * One parameter: the flags say whether it is hidden, required and ad hoc.
	 */
	public void writeParam( String name, String value, short eType, boolean bHidden, boolean bRequired, boolean bAdHoc ) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		escape( sb, name );
		sb.append( '\t' ).append( eType );
		// Hidden and ad hoc give 5; required alone gives 2.
		sb.append( '\t' ).append( ( bHidden ? 1 : 0 ) | ( bRequired ? 2 : 0 ) | ( bAdHoc ? 4 : 0 ) );
		sb.append( '\t' );
		escape( sb, value );
		sb.append( '\n' );
		m_writer.write( sb.toString() );
	}

	private static void escape( StringBuffer sb, String s )
	{
		// A null name or value writes an empty field, which reads the same as "".
		if ( s == null )
			return;
		for ( int i = 0; i < s.length(); i++ )
		{
			char ch = s.charAt( i );
			switch ( ch )
			{
				case '\t':	sb.append( "\\t" ); break;
				case '\n':	sb.append( "\\n" ); break;
				case '\r':	sb.append( "\\r" ); break;
				// The backslash itself is escaped, so a reader can tell an escaped tab from a
				// backslash followed by 't'.
				case '\\':	sb.append( "\\\\" ); break;
				default:	sb.append( ch ); break;
			}
		}
	}

	public void endROPFile() throws IOException
	{
		// The writer is flushed, not closed.
		m_writer.flush();
	}

	public Group getGroup()
	{
		return m_group;
	}
}
