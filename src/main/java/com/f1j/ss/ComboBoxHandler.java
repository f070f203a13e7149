package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Does the work behind a combo box model (FcComboBox.Model): the model asks its handler for its
 * items, selection and size, and the handler gives the model's own list (the super-prefixed
 * methods of the model). Subclasses, such as the auto filter's handler, give other lists.
 * The type is written with the combo box as its list type: 1 for a combo box on the sheet (the
 * reader keeps only combo boxes of a non-zero type), 3 for the auto filter's drop-downs.
 */
public class ComboBoxHandler extends Obj
{
	public static final short eTypeNormal = 0;
	/**
	 * A new handler takes this type.
	 */
	public static final short eTypeDropDown = 1;

	protected FcComboBox.Model m_model;
	protected short m_type;

	public ComboBoxHandler(FcComboBox.Model model)
	{
		m_model = model;
		m_type = eTypeDropDown;
	}

	protected ComboBoxHandler(ComboBoxHandler src, CopyInfo info)
	{
		super(src, info);
		// the copy belongs to the copy of the model
		m_model = (FcComboBox.Model) Helpers.getDstCopy(src.m_model, info);
	}

	public Mutable newInstance(CopyInfo info)
	{
		return new ComboBoxHandler(this, info);
	}

	/**
	 * Only the type is copied here; the copy constructor sets the model.
	 */
	public void copy(Const src, CopyInfo info)
	{
		m_type = ((ComboBoxHandler) src).m_type;
	}

	public FcComboBox.Model getModel()
	{
		return m_model;
	}

	public void setModel(FcComboBox.Model model)
	{
		m_model = model;
	}

	public short getType()
	{
		return m_type;
	}

	public void setType(short type)
	{
		m_type = type;
	}

	public CharBuffer getItemText(int index, boolean bSelected)
	{
		// These calls go to the model's super-prefixed methods, its own list. A subclass overrides
		// them to give another list.
		return m_model.superGetItemText(index, bSelected);
	}

	public int getMaxLines()
	{
		return m_model.superGetMaxLines();
	}

	public int getMinWidth()
	{
		return m_model.superGetMinWidth();
	}

	public int getNumItems()
	{
		return m_model.superGetNumItems();
	}

	public int getSelection()
	{
		return m_model.superGetSelection();
	}

	public void recalc()
	{
		m_model.superRecalc();
	}

	public void setSelection(int selection, boolean bRecalc)
	{
		m_model.superSetSelection(selection, bRecalc);
	}
}
