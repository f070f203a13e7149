package com.f1j.swing.tools;

import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.lang.reflect.Method;

import javax.swing.JComponent;

/**
 * Thrown when a dialog control holds data that cannot be applied. It names the control, so the
 * dialog can report the message and move the focus there. The message is either given directly,
 * taken from a cause, or looked up by resource id in a Resources class of the stdgui packages.
 */
public class DialogDataException extends Exception
{
	private JComponent	m_component;
	private String		m_strMessage;
	private Throwable	m_cause;
	private Class		m_rscClass;
	/**
	 * -1 means no resource id, and getMessage then skips the resource lookup.
	 */
	private int			m_nRscID = -1;
	private Group		m_group;
	private int			m_nMin;
	private int			m_nMax;
	private boolean		m_bRange;

	public DialogDataException()
	{
	}

	public DialogDataException(JComponent c)
	{
		m_component = c;
	}

	public DialogDataException(JComponent c, String strMessage)
	{
		init(c, strMessage);
	}

	public DialogDataException(JComponent c, Throwable cause)
	{
		init(c, cause);
	}

	public DialogDataException(JComponent c, Class rscClass, int nRscID)
	{
		init(c, rscClass, nRscID);
	}

	/**
	 * Every init starts here, so only one message source is set at a time. The group is not reset.
	 */
	private void clear(JComponent c)
	{
		m_component = c;
		m_strMessage = null;
		m_cause = null;
		m_rscClass = null;
		m_nRscID = -1;
		m_bRange = false;
	}

	public void init(JComponent c, String strMessage)
	{
		clear(c);
		m_strMessage = strMessage;
	}

	public void init(JComponent c, Throwable cause)
	{
		clear(c);
		m_cause = cause;
	}

	public void init(JComponent c, Class rscClass, int nRscID)
	{
		clear(c);
		m_rscClass = rscClass;
		m_nRscID = nRscID;
	}

	/**
	 * Points the exception at a number field whose value must lie within min..max; the message
	 * is the tools range error with both bounds.
	 */
	public void init(Container container, JComponent c, int nMin, int nMax)
	{
		clear(c);
		m_group = container == null ? null : container.getGroup();
		m_bRange = true;
		m_nMin = nMin;
		m_nMax = nMax;
	}

	public JComponent getComponent()
	{
		return m_component;
	}

	public void setComponent(JComponent c)
	{
		m_component = c;
	}

	public Throwable getCause()
	{
		return m_cause;
	}

	/**
	 * Keeps a group that is already set, such as the one taken from the container in the range
	 * init.
	 */
	public void setGroup(Group group)
	{
		if (m_group == null)
			m_group = group;
	}

	public String getMessage()
	{
		return getMessage(m_group);
	}

	public String getLocalizedMessage()
	{
		return getMessage(m_group);
	}

	/**
	 * Resolves the message, looking up resource ids through the given group's UI locale.
	 */
	public String getMessage(Group group)
	{
		// Sources are tried in a fixed order: the given text, the cause, the range, then the
		// resource id.
		if (m_strMessage != null)
			return m_strMessage;
		if (m_cause != null)
		{
			String msg = m_cause.getLocalizedMessage();
			// An empty localized text falls back to getMessage. If both are null, toString still
			// names the cause's class.
			if (msg == null || msg.length() == 0)
				msg = m_cause.getMessage();
			return msg == null ? m_cause.toString() : msg;
		}
		if (m_bRange)
		{
			RscBase rsc = com.f1j.stdgui.tools.Resources.getResources(group);
			// For example, bounds 1 and 255 fill the format string as "1" and "255".
			return RscBase.formatString(rsc.getString(com.f1j.stdgui.tools.Resources.rscErrInvalidValueRange),
					Integer.toString(m_nMin), Integer.toString(m_nMax));
		}
		if (m_rscClass != null && m_nRscID != -1)
		{
			RscBase rsc = getResources(m_rscClass, group);
			if (rsc != null)
				return rsc.getString(m_nRscID);
		}
		// Null when no source is set or the resource lookup failed.
		return null;
	}

	/**
	 * Calls the static getResources(Group) of a Resources class.
	 */
	static RscBase getResources(Class rscClass, Group group)
	{
		// Any reflection failure yields null instead of an exception. This includes a missing,
		// non-static or throwing getResources.
		try
		{
			Method m = rscClass.getMethod("getResources", new Class[] {Group.class});
			return (RscBase) m.invoke(null, new Object[] {group});
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
