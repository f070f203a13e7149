package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.ScrollList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A tab of the defined name dialog: the list of the book's defined names of one kind (plain
 * names, or virtual names when the options hold the virtual flag), the name and the formula it
 * refers to. Names are edited here and given to the book on OK.
 */
class DefinedNameTab extends Tab implements ListSelectionListener, ActionListener
{
	/** The options flag of virtual names (the second tab of the dialog). */
	private static final short kVirtual = 4096;

	private final short m_options;
	private JTextField m_edtName;
	private JTextField m_edtFormula;
	private ScrollList m_lstNames;
	private JButton m_btnDelete;
	/** The names shown and their formulas, as edited. */
	private final Map<String, String> m_names = new LinkedHashMap<String, String>();
	/** The names and formulas as the book had them. */
	private final Map<String, String> m_original = new LinkedHashMap<String, String>();
	/** The names of the book deleted here. */
	private final List<String> m_deleted = new ArrayList<String>();

	DefinedNameTab(TabDialog dialog, int nID, short options)
	{
		super(dialog, nID);
		m_options = options;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_edtName = getJTextField(Resources.ctlNameText);
		m_edtFormula = getJTextField(Resources.ctlFormula);
		m_lstNames = getScrollList(Resources.ctlNameList);
		m_btnDelete = getJButton(Resources.ctlDelete);
		if (m_lstNames != null)
			m_lstNames.addListSelectionListener(this);
		if (m_btnDelete != null)
			m_btnDelete.addActionListener(this);
	}

	/** Loads the book's names of this tab's kind (those shown in dialogs). */
	public void init() throws Throwable
	{
		BookModel book = getBookModel();
		boolean bVirtual = (m_options & kVirtual) != 0;
		m_names.clear();
		m_original.clear();
		m_deleted.clear();
		int count = book.getDefinedNameCount();
		// Defined names are numbered from 1 to count.
		for (int i = 1; i <= count; i++)
		{
			// Names hidden from dialogs and names of the other kind are never loaded, so set()
			// never touches them.
			if (!book.isShowDefinedNameInDlg(i) || book.isVirtualDefinedName(i) != bVirtual)
				continue;
			String name = book.getDefinedName(i);
			m_names.put(name, book.getDefinedNameLocal(name));
		}
		// m_original is the snapshot that set() compares against to find changed formulas.
		m_original.putAll(m_names);
		if (m_lstNames != null)
			m_lstNames.setItems(m_names.keySet().toArray());
		m_edtName.setText("");
		m_edtFormula.setText("");
	}

	/** The selected name fills the name and formula fields. */
	public void valueChanged(ListSelectionEvent e)
	{
		Object sel = m_lstNames.getList().getSelectedValue();
		if (sel == null)
			return;
		// The pending edit is stored before the fields are overwritten; otherwise a name being
		// typed would be lost.
		storeEdit();
		m_edtName.setText(sel.toString());
		String formula = m_names.get(sel.toString());
		m_edtFormula.setText(formula == null ? "" : formula);
	}

	/** Delete removes the name in the name field. */
	public void actionPerformed(ActionEvent e)
	{
		String name = m_edtName.getText().trim();
		// Only a name in the map can be deleted. A name that was added here just disappears, while
		// a book name is queued for deletion.
		if (m_names.remove(name) != null)
		{
			if (m_original.containsKey(name))
				m_deleted.add(name);
			if (m_lstNames != null)
				m_lstNames.removeItem(name);
			m_edtName.setText("");
			m_edtFormula.setText("");
			setModified(true);
		}
	}

	/** Keeps the name and formula being typed as an edited name. */
	private void storeEdit()
	{
		String name = m_edtName.getText().trim();
		String formula = m_edtFormula.getText().trim();
		// A name or formula left empty is not stored.
		if (name.length() == 0 || formula.length() == 0)
			return;
		if (!formula.equals(m_names.get(name)))
		{
			// A new name is added to the list. Storing a name again takes it off the delete queue.
			if (!m_names.containsKey(name) && m_lstNames != null)
				m_lstNames.addItem(name);
			m_names.put(name, formula);
			m_deleted.remove(name);
		}
	}

	/** Gives the deleted and edited names to the book. */
	public void set() throws Throwable
	{
		// Text still in the fields is stored first, so it is included without selecting another
		// name.
		storeEdit();
		BookModel book = getBookModel();
		for (String name : m_deleted)
		{
			try
			{
				book.deleteDefinedName(name);
			}
			catch (Throwable t)
			{
				// The first failing delete ends set(), with the error shown at the name list.
				throw new DialogDataException(m_lstNames, t);
			}
		}
		m_deleted.clear();
		// After the deletes, m_original keeps only the names still shown.
		m_original.keySet().retainAll(m_names.keySet());
		for (Map.Entry<String, String> entry : m_names.entrySet())
		{
			try
			{
				// Only new or changed formulas are written. m_original is updated per name, so
				// after an error a second OK writes only the names not yet written.
				if (!entry.getValue().equals(m_original.get(entry.getKey())))
				{
					book.setDefinedNameLocal(entry.getKey(), entry.getValue(), m_options);
					m_original.put(entry.getKey(), entry.getValue());
				}
			}
			catch (Throwable t)
			{
				// The failing name is put back in the fields so the error points at it.
				m_edtName.setText(entry.getKey());
				m_edtFormula.setText(entry.getValue());
				throw new DialogDataException(m_edtFormula, t);
			}
		}
	}
}
