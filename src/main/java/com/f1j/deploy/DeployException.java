package com.f1j.deploy;

/**
 * A known failure while talking to the report server: the server cannot be reached, the
 * volume does not exist or the login was refused. It carries the resource id of its
 * message and the values that go into the message.
 */
public class DeployException extends Exception
{
	/** The server cannot be reached; the arguments are the host and the port. */
	public static final int rscCannotConnect = 1073741825;
	/** The volume is not on the server; the arguments are the volume and the host. */
	public static final int rscBadVolume = 1073741826;
	/** The user name or the password was refused; the argument is the user name. */
	public static final int rscBadLogin = 1073741827;

	private final int m_nID;
	private final String[] m_args;

	public DeployException(int nID, String arg1)
	{
		this(nID, new String[] { arg1 });
	}

	public DeployException(int nID, String arg1, String arg2)
	{
		this(nID, new String[] { arg1, arg2 });
	}

	private DeployException(int nID, String[] args)
	{
		super(formatMessage(nID, args));
		m_nID = nID;
		m_args = args;
	}

	/** The resource id of the message. */
	public int getID()
	{
		return m_nID;
	}

	/** The values that go into the message. */
	public String[] getArgs()
	{
		// A copy, so callers cannot change the arguments the exception holds.
		return m_args.clone();
	}

	private static String formatMessage(int nID, String[] args)
	{
		// The message is the id in hex followed by the arguments. For example, rscBadLogin with
		// "u" gives "0x40000003: u".
		StringBuffer sb = new StringBuffer("0x").append(Integer.toHexString(nID));
		for (int i = 0; i < args.length; i++)
		{
			sb.append(i == 0 ? ": " : ", ").append(args[i]);
		}
		return sb.toString();
	}
}
