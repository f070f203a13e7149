package com.f1j.swing.engine.ss;

import com.f1j.paint.Rect;
import com.f1j.ss.FcComboBox;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The list that drops down under a combo box of a sheet (a form control): its items are the
 * combo box's; choosing one sets the combo box's selection and tells the combo box's listener (an
 * auto filter filters by it). Closing the list, chosen or not, tells the combo box's view of the
 * cancel, so the next click opens a new list.
 */
public class ComboBoxPopup extends JPopupMenu implements com.f1j.ss.ComboBoxPopup, PopupMenuListener
{
	public static final long serialVersionUID = 1L;

	private final transient FcComboBox.View m_view;
	private final JList m_list;

	public ComboBoxPopup(FcComboBox.View view, Component invoker)
	{
		m_view = view;
		FcComboBox.Model model = view.getComboBoxModel();
		DefaultListModel items = new DefaultListModel();
		for (int i = 0; i < model.getNumItems(); i++)
			items.addElement(model.getItemText(i, false).toString());
		m_list = new JList(items);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// an empty item (the first of an auto filter's list) is as high as the others
		m_list.setFixedCellHeight(m_list.getFontMetrics(m_list.getFont()).getHeight() + 2);
		// A selection outside the items, such as -1, leaves nothing selected.
		if (model.getSelection() >= 0 && model.getSelection() < items.size())
			m_list.setSelectedIndex(model.getSelection());
		if (model.getMaxLines() > 0)
			m_list.setVisibleRowCount(Math.min(model.getMaxLines(), Math.max(items.size(), 1)));
		m_list.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				// locationToIndex gives the nearest item, so a release below the last item chooses
				// it. An empty list gives -1.
				choose(m_list.locationToIndex(e.getPoint()));
			}
		});
		m_list.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					choose(m_list.getSelectedIndex());
			}
		});
		JScrollPane scroll = new JScrollPane(m_list);
		scroll.setBorder(null);
		add(scroll);
		addPopupMenuListener(this);

		// under the combo box, at least as wide as it and as the list's minimum width
		Rect rc = view.getViewRect();
		int width = Math.max(rc.getWidth(), model.getMinWidth());
		// A combo box 60 wide with a minimum of 100 and a list preferring 80 gets a width of 100.
		setPopupSize(Math.max(width, getPreferredSize().width), getPreferredSize().height);
		show(invoker, rc.left, rc.bottom);
		// Focus is taken so that Enter reaches the key listener.
		m_list.requestFocusInWindow();
	}

	/** Sets the combo box's selection to the item and closes the list. */
	private void choose(int index)
	{
		// -1 means nothing was chosen: the list just closes.
		if (index >= 0)
		{
			m_view.getLock();
			try
			{
				m_view.getComboBoxModel().setSelection(index, true);
				if (m_view.getListener() != null)
					m_view.getListener().onSelection();
			}
			finally
			{
				m_view.releaseLock();
			}
		}
		// Hiding the list calls onCancel through popupMenuWillBecomeInvisible, even after a
		// choice.
		setVisible(false);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		// The view's lock is held around onCancel, as it is around the selection in choose.
		m_view.getLock();
		try
		{
			m_view.onCancel();
		}
		finally
		{
			m_view.releaseLock();
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}
}
