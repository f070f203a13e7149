package com.f1j.swing.ui.ss.report;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import com.f1j.swing.tools.ScrollList;

/**
 * Base of the report range wizard pages where one of several named layouts or styles is
 * chosen from a list; the picture of the one selected is shown beside the list.
 */
abstract class RRWLayoutStylePage extends RRWPage
{
	/**
	 * Empty arrays, not null, so the methods work before init() is called.
	 */
	private String[] m_names = new String[0];
	private Object[] m_pictures = new Object[0];
	private ScrollList m_list;
	private JLabel m_picture;

	RRWLayoutStylePage(RRWizard owner, int nIDLayout)
	{
		super(owner, nIDLayout);
	}

	/**
	 * Sets the names offered and their pictures (Icon or Image objects, by position; missing
	 * ones show no picture).
	 */
	void init(String[] names, Object[] pictures)
	{
		m_names = names != null ? names : new String[0];
		m_pictures = pictures != null ? pictures : new Object[0];
	}

	/** Finds the list and the picture of the layout and fills the list. */
	void initLayout(int nListID, int nPictureID)
	{
		m_list = getScrollList(nListID);
		JComponent c = getCtl(nPictureID);
		// The picture control is optional; without a JLabel no picture is shown.
		m_picture = c instanceof JLabel ? (JLabel) c : null;
		if (m_list == null)
			return;
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.removeAllItems();
		for (int i = 0; i < m_names.length; i++)
			m_list.addItem(m_names[i]);
		// The first entry is selected, so a selection always exists when there are names.
		if (m_names.length > 0)
			m_list.setSelectedIndex(0);
		updatePicture();
	}

	/** The name selected, the first one when none is. */
	String getSelectedItem()
	{
		String s = m_list == null ? null : m_list.getSelectedItem();
		if (s == null && m_names.length > 0)
			s = m_names[0];
		return s;
	}

	int getSelectedIndex()
	{
		return m_list == null ? -1 : m_list.getSelectedIndex();
	}

	void setSelectedItem(String name)
	{
		if (m_list != null && name != null)
		{
			m_list.setSelectedItem(name);
			updatePicture();
		}
	}

	private void updatePicture()
	{
		if (m_picture == null)
			return;
		int i = getSelectedIndex();
		// An index with no picture (fewer pictures than names, or none selected) gives a null
		// icon, which clears the label.
		Object pic = i >= 0 && i < m_pictures.length ? m_pictures[i] : null;
		Icon icon = null;
		if (pic instanceof Icon)
			icon = (Icon) pic;
		else if (pic instanceof Image)
			icon = new ImageIcon((Image) pic);
		m_picture.setIcon(icon);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Only selection changes in this page's list move the picture; every event still goes to
		// the base class.
		if (m_list != null && e.getSource() == m_list.getList())
			updatePicture();
		super.valueChanged(e);
	}
}
