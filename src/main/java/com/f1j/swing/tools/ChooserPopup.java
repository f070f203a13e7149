package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * A popup that holds a chooser; the chooser closes it when a choice is made, and takes its key
 * events while it is shown.
 */
public class ChooserPopup extends JPopupMenu
{
	private final Adapter m_adapter;
	private Chooser m_chooser;

	public ChooserPopup(Adapter adapter)
	{
		m_adapter = adapter;
		setLayout(new BorderLayout());
		setFocusable(true);
	}

	public Adapter getAdapter()
	{
		return m_adapter;
	}

	public Chooser getChooser()
	{
		return m_chooser;
	}

	/** Puts the chooser into the popup. */
	public void setChooser(Chooser chooser)
	{
		// Removing the previous chooser first keeps just one in the popup, since another add to
		// CENTER would leave the old one as a child.
		if (m_chooser != null)
			remove(m_chooser);
		m_chooser = chooser;
		add(chooser, BorderLayout.CENTER);
		chooser.setPopup(this);
		// Packs again so the popup takes the size of the new chooser.
		pack();
	}

	/** Shows the popup at a point of the invoker and gives it the keyboard focus. */
	public void showPopup(Component invoker, int x, int y)
	{
		show(invoker, x, y);
		// Focus is asked for only after show, because a component that is not showing cannot get
		// it.
		requestFocus();
	}

	public void hidePopup()
	{
		setVisible(false);
	}
}
