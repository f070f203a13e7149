package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Lets the user follow a long job (a query, a server session) of a window and cancel it: asked
 * whether to cancel, the user answers the given question.
 */
public class JobListener implements com.f1j.util.JobListener
{
	private final Component m_owner;
	private final Adapter m_adapter;
	private final String m_strQuestion;
	private final String m_strTitle;

	public JobListener(Component owner, Adapter adapter, String strQuestion, String strTitle)
	{
		m_owner = owner;
		m_adapter = adapter;
		m_strQuestion = strQuestion;
		m_strTitle = strTitle;
	}

	public Adapter getAdapter()
	{
		return m_adapter;
	}

	/** Asks the user whether to cancel the job; true when the answer is yes. */
	public boolean askCancel()
	{
		// Any answer but yes, closing the box included, lets the job go on. OptionPane wraps a
		// long question.
		return OptionPane.showConfirmDialog(m_owner, m_strQuestion, m_strTitle,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
	}
}
