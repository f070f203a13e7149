package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A tool bar of command buttons and command combo boxes (and menu bars holding menu commands).
 * Pressing a button carries out its command through the listener; updateUIInfo asks the
 * listener for the state of every command and shows it.
 */
public class JToolBar extends javax.swing.JToolBar
{
	public final CommandListener m_listener;
	public final int m_nID;
	private final boolean m_bDockable;
	private boolean m_bToolTipAbove;

	/**
	 * @param bDockable whether the tool bar goes into a dockable tool bar window, which does the
	 * floating; the tool bar itself never floats
	 */
	public JToolBar(CommandListener listener, int nID, boolean bDockable)
	{
		super(HORIZONTAL);
		m_listener = listener;
		m_nID = nID;
		m_bDockable = bDockable;
		setFloatable(false);
		setRollover(true);
	}

	public int getID()
	{
		return m_nID;
	}

	public boolean isDockable()
	{
		return m_bDockable;
	}

	/** Adds the button of a command. */
	public AbstractButton addCommand(int nCmdID, String strToolTip, Icon icon, boolean bToggle)
	{
		// Only toggle buttons show the checked state that updateUIInfo reads from the listener.
		AbstractButton button = bToggle ? (AbstractButton) new ToolToggleButton(nCmdID)
				: new ToolButton(nCmdID);
		button.setIcon(icon);
		// A button without an icon shows its tool tip as its text.
		if (icon == null)
			button.setText(strToolTip);
		button.setToolTipText(strToolTip);
		// Clicking a non-focusable button leaves the keyboard focus where it was.
		button.setFocusable(false);
		button.setMargin(new java.awt.Insets(1, 1, 1, 1));
		final int nID = nCmdID;
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Without a listener a press does nothing. The command gets 0 as its second
				// argument and the pressed button as its source.
				if (m_listener != null)
					m_listener.onCommand(nID, 0, (Component) e.getSource());
			}
		});
		add(button);
		return button;
	}

	/** Tool tips show above the buttons, for a tool bar at the bottom of the window. */
	public void setToolTipAbove(boolean bAbove)
	{
		m_bToolTipAbove = bAbove;
	}

	public boolean isToolTipAbove()
	{
		return m_bToolTipAbove;
	}

	Point toolTipLocation(Component c, MouseEvent e)
	{
		if (!m_bToolTipAbove)
			return null;
		// Null lets Swing place the tip as usual. The negative y puts it one text line plus 8
		// pixels above the button.
		return new Point(0, -c.getFontMetrics(c.getFont()).getHeight() - 8);
	}

	/** Shows the state the listener gives for every command of the tool bar. */
	public void updateUIInfo()
	{
		// Without a listener the shown states stay as they are, and neither before nor after is
		// called.
		if (m_listener == null)
			return;
		// Every beforeUpdateCommandUI is matched by afterUpdateCommandUI once all components are
		// done.
		m_listener.beforeUpdateCommandUI(m_nID);
		CommandUI ui = new CommandUI();
		for (int i = 0; i < getComponentCount(); i++)
		{
			Component c = getComponent(i);
			// Menu bars on the tool bar are brought up to date item by item by
			// MenuResourceManager.
			if (c instanceof Menu)
			{
				MenuResourceManager.updateCommandUI((Menu) c, m_listener);
				continue;
			}
			// Components that carry no command id are skipped.
			int nID;
			if (c instanceof ToolButton)
				nID = ((ToolButton) c).m_nID;
			else if (c instanceof ToolToggleButton)
				nID = ((ToolToggleButton) c).m_nID;
			else if (c instanceof CommandComboBox)
				nID = ((CommandComboBox) c).m_nID;
			else
				continue;
			// One CommandUI is reused for every command, so each field is reset first. A listener
			// that sets nothing leaves the command disabled, visible and unchecked.
			ui.m_nID = nID;
			ui.m_nIndex = c instanceof CommandComboBox ? ((CommandComboBox) c).getSelectedIndex() : 0;
			ui.m_strText = null;
			ui.m_multiText = null;
			ui.m_chMnemonic = 0;
			ui.m_bEnabled = false;
			ui.m_bVisible = true;
			ui.m_bChecked = false;
			ui.m_icon = null;
			ui.m_background = c.getBackground();
			m_listener.updateCommandUI(ui, c);
			if (c instanceof CommandComboBox)
				((CommandComboBox) c).update(ui);
			else
			{
				AbstractButton b = (AbstractButton) c;
				b.setEnabled(ui.m_bEnabled);
				b.setVisible(ui.m_bVisible);
				if (b instanceof JToggleButton)
					b.setSelected(ui.m_bChecked);
				// A null icon keeps the current icon; the listener can replace an icon but not
				// remove it.
				if (ui.m_icon != null)
					b.setIcon(ui.m_icon);
			}
		}
		m_listener.afterUpdateCommandUI(m_nID);
	}

	/** A button of a command. */
	class ToolButton extends javax.swing.JButton
	{
		final int m_nID;

		ToolButton(int nID)
		{
			m_nID = nID;
		}

		public Point getToolTipLocation(MouseEvent e)
		{
			return toolTipLocation(this, e);
		}
	}

	/** A button of a command that is on or off. */
	class ToolToggleButton extends JToggleButton
	{
		final int m_nID;

		ToolToggleButton(int nID)
		{
			m_nID = nID;
		}

		public Point getToolTipLocation(MouseEvent e)
		{
			return toolTipLocation(this, e);
		}
	}
}
