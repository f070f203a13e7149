package com.f1j.ss;

import com.f1j.mvc.ModelImpl;
import com.f1j.paint.Palette;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Value;

/**
 * The model of a list form control: its items are the cells of a range (the range formula), the
 * index of the selected item (0 based, -1 for none) is kept and, when there is a cell link, also
 * written to the linked cell (1 based, as the sheet shows it).
 */
public abstract class ListBoxModel extends ModelImpl
{
	/**
	 * The formula slots; getFormula counts only those that are set.
	 */
	static final int kRangeFormula = 0;
	static final int kCellLinkFormula = 1;
	static final int kFormulaSlots = 2;

	protected final FormControlImpl m_fc;
	private FormulaSlot[] m_formulas = new FormulaSlot[kFormulaSlots];
	private CalcValue m_items;
	private int m_numItems;
	private int m_selection;
	private boolean m_bUse3dShading;
	private transient CharBuffer m_itemText;

	protected ListBoxModel(FormControlImpl fc)
	{
		m_fc = fc;
		init();
	}

	protected ListBoxModel(ListBoxModel src, CopyInfo info)
	{
		super(src, info);
		m_fc = (FormControlImpl) Helpers.getDstCopy(src.m_fc, info);
		init();
	}

	/**
	 * Both constructors create the slots here, since sharedCopy writes into them rather than
	 * creating them.
	 */
	private void init()
	{
		for (int i = 0; i < kFormulaSlots; i++)
			m_formulas[i] = new FormulaSlot();
		m_selection = -1;
		m_bUse3dShading = true;
	}

	protected void sharedCopy(Const source, CopyInfo info)
	{
		ListBoxModel src = (ListBoxModel) source;
		for (int i = 0; i < kFormulaSlots; i++)
		{
			CalcFormula formula = src.m_formulas[i].m_formula;
			// info must be a com.f1j.ss.CopyInfo, or the cast throws.
			m_formulas[i].m_formula = formula == null ? null : formula.clone((com.f1j.ss.CopyInfo) info);
		}
		m_numItems = src.m_numItems;
		m_selection = src.m_selection;
		m_bUse3dShading = src.m_bUse3dShading;
		// Items are not copied; the copy reads them from its own range when first asked.
		m_items = null;
		setGroup(src.getGroup());
	}

	public Palette getPalette()
	{
		return getSheet().m_book.getPalette();
	}

	final SheetImpl getSheet()
	{
		return m_fc.m_sheet;
	}

	private CalcEngine getCalcEngine()
	{
		return getSheet().m_book.getCalcEngine();
	}

	// ------------------------------------------------------------------
	// formulas

	public CalcFormula getRangeFormula()
	{
		return m_formulas[kRangeFormula].m_formula;
	}

	public CalcFormula getCellLinkFormula()
	{
		return m_formulas[kCellLinkFormula].m_formula;
	}

	/**
	 * Sets the range the items come from; bRecalc reads the items at once.
	 */
	public void setRange(CalcFormula formula, boolean bRecalc)
	{
		m_formulas[kRangeFormula].m_formula = formula;
		// The cached items belong to the old range; dropping them makes getItemText read the new
		// one.
		m_items = null;
		if (bRecalc)
			recalc();
	}

	/**
	 * Sets the cell the selection is written to; bRecalc reads the selection from it at once.
	 */
	public void setCellLink(CalcFormula formula, boolean bRecalc)
	{
		m_formulas[kCellLinkFormula].m_formula = formula;
		if (bRecalc)
			recalc();
	}

	/**
	 * index counts only the slots that are set: with only a cell link set, index 0 gives the cell
	 * link slot and index 1 gives null.
	 */
	private FormulaSlot getSlot(int index)
	{
		for (int i = 0; i < kFormulaSlots; i++)
			if (m_formulas[i].m_formula != null && index-- == 0)
				return m_formulas[i];
		return null;
	}

	public CalcFormula getFormula(int index)
	{
		FormulaSlot slot = getSlot(index);
		return slot == null ? null : slot.m_formula;
	}

	public CalcFormulaContainer getFormulaContainer(int index)
	{
		return getSlot(index);
	}

	public int getFormulaCount()
	{
		int count = 0;
		for (int i = 0; i < kFormulaSlots; i++)
			if (m_formulas[i].m_formula != null)
				count++;
		return count;
	}

	// ------------------------------------------------------------------
	// items and selection

	public boolean getUse3dShading()
	{
		return m_bUse3dShading;
	}

	public void setUse3dShading(boolean b)
	{
		m_bUse3dShading = b;
	}

	public int getNumItems()
	{
		return m_numItems;
	}

	public void setNumItems(int numItems)
	{
		// Negative counts become 0.
		m_numItems = Math.max(0, numItems);
	}

	public int getSelection()
	{
		return m_selection;
	}

	/**
	 * Selects item selection (-1 for none); with bRecalc the linked cell takes the new selection.
	 */
	public void setSelection(int selection, boolean bRecalc)
	{
		// Any value below -1 is taken as -1, no selection.
		if (selection < -1)
			selection = -1;
		m_selection = selection;
		if (bRecalc)
			writeCellLink();
	}

	/**
	 * The text of item index; an item outside the list, or a list without a range, gives empty
	 * text. The buffer is reused by the next call.
	 */
	public CharBuffer getItemText(int index, boolean bSelected)
	{
		if (m_itemText == null)
			m_itemText = new CharBuffer();
		// Cleared on every call, so text from an earlier call must be copied before calling again.
		m_itemText.clear();
		if (m_items == null && getRangeFormula() != null)
			evaluateItems();
		if (m_items != null && index >= 0 && index < m_numItems)
		{
			Value value = m_items.getDataPoint(index, false, m_items.getRowCount() == 1);
			if (value != null)
				value.getText(m_itemText, getGroup());
		}
		return m_itemText;
	}

	/**
	 * Reads the items from the range and the selection from the linked cell.
	 */
	public void recalc()
	{
		// Items are read first so that the selection is checked against the new item count.
		if (getRangeFormula() != null)
			evaluateItems();
		CalcFormula link = getCellLinkFormula();
		TArea area = new TArea();
		if (link != null && link.getRange(area))
		{
			// the linked cell is read as writeCellLink writes it: the engine evaluates nothing
			// (null) within a recalc, where the book recalcs its objects
			SheetImpl sheet = link.get3dSheet() != null ? link.get3dSheet() : getSheet();
			// Only the top-left cell of the link range is read.
			Value cell = sheet.getCell(area.getRow1(), area.getCol1());
			if (cell == null || !cell.isNumber())
				m_selection = -1;
			else
			{
				// Sheet numbers are 1 based and truncated: 3 gives item 2, 2.7 gives item 1; 0,
				// negatives and values past the item count give -1.
				int selection = (int) cell.getNumber() - 1;
				m_selection = selection < 0 || selection >= m_numItems ? -1 : selection;
			}
		}
	}

	private void evaluateItems()
	{
		CalcEngine engine = getCalcEngine();
		CalcValue value = engine.evaluate(getRangeFormula(), getSheet(), 0, 0, false);
		if (value == null)
		{
			// within a recalc: the items are read when next asked for
			m_items = null;
			return;
		}
		m_items = engine.getValue();
		m_items.copy(value);
		if (m_items.isArea() || m_items.isRegion() || m_items.isEitherArray())
			m_numItems = m_items.getRowCount() * m_items.getColCount();
		else
			m_numItems = m_items.isEmpty() ? 0 : 1;
		// A selection past the new end is dropped here; the linked cell is not rewritten.
		if (m_selection >= m_numItems)
			m_selection = -1;
	}

	/**
	 * Writes the selection, 1 based, to the linked cell; no selection clears the cell.
	 */
	private void writeCellLink()
	{
		CalcFormula link = getCellLinkFormula();
		if (link == null)
			return;
		TArea area = new TArea();
		if (!link.getRange(area))
			return;
		SheetImpl sheet = link.get3dSheet() != null ? link.get3dSheet() : getSheet();
		try
		{
			if (m_selection < 0)
				sheet.clearRange(area.getRow1(), area.getCol1(), area.getRow1(), area.getCol1(), (short) 6);
			else
				sheet.setNumber(area.getRow1(), area.getCol1(), m_selection + 1);
		}
		catch (F1Exception e)
		{
			// a protected or otherwise refused link cell keeps its value
		}
	}

	/**
	 * A formula of the model as the calc engine fixes it up when cells move.
	 */
	private class FormulaSlot implements CalcFormulaContainer
	{
		CalcFormula m_formula;

		public CalcFormula getFormula()
		{
			return m_formula;
		}

		public CalcFormula swapFormula(CalcFormula formula)
		{
			CalcFormula old = m_formula;
			m_formula = formula;
			// Any formula swap, the cell link included, drops the cached items.
			m_items = null;
			return old;
		}

		public SheetImpl getSheet()
		{
			return ListBoxModel.this.getSheet();
		}

		public boolean hasChangeCount()
		{
			// No change count is kept, so setLastChangeCount ignores its argument.
			return false;
		}

		public void setLastChangeCount(int changeCount)
		{
		}
	}
}
