package com.f1j.util;

/**
 * Base of the exceptions thrown by the product. Each exception carries an EType: the resources
 * class and the resource id of its message. The short error codes of the older interface map onto
 * the rscErrorXxx ids of com.f1j.util.Resources (code 0 is rscErrorNone).
 */
public class F1Exception extends Exception
{
	/**
	 * The kind of an exception: the resources class that holds its message and the message id.
	 */
	public static class EType
	{
		private final Class	m_rscClass;
		private final int	m_rscId;

		public EType( Class rscClass, int rscId )
		{
			m_rscClass = rscClass;
			m_rscId = rscId;
		}

		public Class getResourcesClass()
		{
			return m_rscClass;
		}

		public int getResourceId()
		{
			return m_rscId;
		}

		/**
		 * The message of this kind in the UI locale of the group (the default locale for null).
		 */
		public String getMessage( Group grp )
		{
			RscBase rsc = RscBase.getResources( m_rscClass, grp );
			return rsc == null ? null : rsc.getString( m_rscId );
		}
	}

	private static Class s_utilResources;

	static Class utilResources()
	{
		// Loaded on first use and kept.
		if ( s_utilResources == null )
			s_utilResources = Resources.classForName( "com.f1j.util.Resources" );
		return s_utilResources;
	}

	public static final short eNone		= 0;
	public static final short eGeneral	= 1;

	private short		m_nError;
	private EType		m_eType;
	private String		m_strArg;
	private Throwable	m_cause;

	public F1Exception()
	{
		this( eGeneral );
	}

	public F1Exception( short nError )
	{
		m_nError = nError;
		// The code is an offset from rscErrorNone: code 0 gives rscErrorNone.
		m_eType = new EType( utilResources(), Resources.rscErrorNone + nError );
	}

	/**
	 * The argument replaces %1 in the message.
	 */
	public F1Exception( short nError, String strArg )
	{
		this( nError );
		m_strArg = strArg;
	}

	public F1Exception( short nError, Throwable cause )
	{
		// The cause's message becomes the %1 argument.
		this( nError, cause == null ? null : cause.getMessage() );
		m_cause = cause;
	}

	public F1Exception( EType eType )
	{
		this( eType, (String) null );
	}

	public F1Exception( EType eType, String strArg )
	{
		m_eType = eType;
		m_strArg = strArg;
		// The code is derived from the type so getError answers for either kind of constructor.
		m_nError = errorOf( eType );
	}

	/**
	 * Wraps another throwable as a general error; its message becomes the argument.
	 */
	public F1Exception( Throwable cause )
	{
		this( eGeneral, cause );
	}

	public F1Exception( String strMessage )
	{
		this( eGeneral, strMessage );
	}

	// Types of com.f1j.util.Resources in the rscErrorXxx range give back their code, others count
	// as a general error.
	private static short errorOf( EType eType )
	{
		if ( eType != null && eType.getResourcesClass() == utilResources() )
		{
			int n = eType.getResourceId() - Resources.rscErrorNone;
			// Ids past rscErrorCannotModifyParameterProperty, the last error id accepted, count as
			// general.
			if ( n >= 0 && n <= Resources.rscErrorCannotModifyParameterProperty - Resources.rscErrorNone )
				return (short) n;
		}
		return eGeneral;
	}

	public short getError()
	{
		return m_nError;
	}

	public EType getType()
	{
		return m_eType;
	}

	public Throwable getCause()
	{
		return m_cause;
	}

	public String getArgument()
	{
		return m_strArg;
	}

	/**
	 * The message in the UI locale of the group, with the argument put in for %1.
	 */
	public String getMessage( Group grp )
	{
		String msg = null;
		try
		{
			msg = m_eType == null ? null : m_eType.getMessage( grp );
		}
		catch ( RuntimeException e )
		{
			msg = null;
		}
		// Without a message the argument alone is returned, which may be null.
		if ( msg == null || msg.length() == 0 )
			return m_strArg;
		return m_strArg == null ? msg : RscBase.formatString( msg, m_strArg );
	}

	/**
	 * The message of an error code in the UI locale lcid.
	 */
	public static String getMessage( short nError, Group grp, int lcid )
	{
		return Resources.getResources( grp, lcid ).getString( Resources.rscErrorNone + nError );
	}

	public String getMessage()
	{
		// Exception's own message is never used; the text always comes from the resources.
		return getMessage( null );
	}

	public String getLocalizedMessage()
	{
		return getMessage( null );
	}

	public String getDescription()
	{
		return getMessage();
	}

	/**
	 * Throws t as an F1Exception: an F1Exception as it is, an unchecked one wrapped.
	 */
	public static void throwF1Exception( Throwable t ) throws F1Exception
	{
		if ( t instanceof F1Exception )
			throw (F1Exception) t;
		// Any other throwable, checked or not, is wrapped as a general error with its message as
		// the argument.
		throw new F1Exception( t );
	}

	public static void throwF1Exception( short nError ) throws F1Exception
	{
		throw new F1Exception( nError );
	}
}
