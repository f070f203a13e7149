package com.f1j.util;

/**
 * An object that logs messages to a MessageLogger: its own when one is set, else the default
 * logger.
 */
public class LoggingObj extends Obj
{
	private MessageLogger m_logger;

	public LoggingObj()
	{
	}

	protected LoggingObj( LoggingObj src, CopyInfo info )
	{
		super( src, info );
		// A copy shares the source's logger; with none set, the copy falls back to the default
		// logger too.
		m_logger = src.m_logger;
	}

	public MessageLogger getMessageLogger()
	{
		return m_logger != null ? m_logger : MessageLogger.getDefaultLogger();
	}

	public void setMessageLogger( MessageLogger logger )
	{
		m_logger = logger;
	}

	public void logMessage( Message msg )
	{
		getMessageLogger().logMessage( msg );
	}
}
