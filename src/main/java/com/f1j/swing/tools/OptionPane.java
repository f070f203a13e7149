package com.f1j.swing.tools;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The program's message boxes: JOptionPane boxes whose long messages are wrapped into lines.
 */
public class OptionPane extends JOptionPane
{
	/** Longest line of a message before it is wrapped. */
	private static final int kMaxLineLength = 80;

	public OptionPane(Object message, int messageType, int optionType, Icon icon)
	{
		super(message, messageType, optionType, icon);
	}

	/**
	 * JOptionPane wraps string messages at this many characters; by default it does not wrap.
	 */
	public int getMaxCharactersPerLineCount()
	{
		return kMaxLineLength;
	}

	private static int show(Component parent, Object message, String title, int optionType,
			int messageType, Icon icon)
	{
		OptionPane pane = new OptionPane(message, messageType, optionType, icon);
		// Without a parent the box follows the shared root frame's orientation.
		pane.setComponentOrientation((parent == null ? getRootFrame() : parent).getComponentOrientation());
		JDialog dialog = pane.createDialog(parent, title);
		// Called before the box shows, so the initial button has the focus.
		pane.selectInitialValue();
		// The dialog is modal; this returns once the user closes it.
		dialog.setVisible(true);
		dialog.dispose();
		Object value = pane.getValue();
		// A box closed without a button has no Integer value and counts as CLOSED_OPTION.
		if (value instanceof Integer)
			return ((Integer) value).intValue();
		return CLOSED_OPTION;
	}

	public static void showMessageDialog(Component parent, Object message)
	{
		showMessageDialog(parent, message, null, INFORMATION_MESSAGE);
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType)
	{
		show(parent, message, title, DEFAULT_OPTION, messageType, null);
	}

	public static void showMessageDialog(Component parent, Object message, String title,
			int messageType, Icon icon)
	{
		show(parent, message, title, DEFAULT_OPTION, messageType, icon);
	}

	public static int showConfirmDialog(Component parent, Object message)
	{
		// This asks Yes, No or Cancel under a question icon.
		return showConfirmDialog(parent, message, null, YES_NO_CANCEL_OPTION);
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int optionType)
	{
		return show(parent, message, title, optionType, QUESTION_MESSAGE, null);
	}

	public static int showConfirmDialog(Component parent, Object message, String title,
			int optionType, int messageType)
	{
		return show(parent, message, title, optionType, messageType, null);
	}

	public static int showConfirmDialog(Component parent, Object message, String title,
			int optionType, int messageType, Icon icon)
	{
		return show(parent, message, title, optionType, messageType, icon);
	}
}
