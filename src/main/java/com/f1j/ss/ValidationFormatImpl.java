package com.f1j.ss;

import com.f1j.paint.FormatHolder;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.FormatBaseImpl;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

/**
 * The validation part of a cell format. The rule is kept parsed, with the cell it was given
 * for, so that its text can be given back relative to that cell. The holder is the CellFormat
 * whose book and sheet parse and spell the rule.
 */
public class ValidationFormatImpl extends FormatBaseImpl implements ValidationFormat
{
	/** US English, the language of rules in files. */
	private static final int kLcidEnglish = 1033;

	private CalcFormula m_formula;
	private String m_text;
	private int m_nRow;
	private int m_nCol;

	public ValidationFormatImpl(FormatHolder holder)
	{
		super(holder);
	}

	protected ValidationFormatImpl(ValidationFormatImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable newInstance(CopyInfo info)
	{
		return new ValidationFormatImpl(this, info);
	}

	public void copy(Const source, CopyInfo info)
	{
		ValidationFormatImpl src = (ValidationFormatImpl) source;
		// The parsed formula is shared with src, not copied. super.copy runs after the fields are
		// taken over.
		m_formula = src.m_formula;
		m_text = src.m_text;
		m_nRow = src.m_nRow;
		m_nCol = src.m_nCol;
		super.copy(source, info);
	}

	public void validateProperty(FormatBase.EProperty property) throws InvalidArgumentException
	{
		if (!(property instanceof ValidationFormat.EProperty))
			throw new InvalidArgumentException();
	}

	private CellFormat getCellFormat()
	{
		return m_formatHolder instanceof CellFormat ? (CellFormat) m_formatHolder : null;
	}

	private BookImpl getBookImpl()
	{
		CellFormat cf = getCellFormat();
		return cf == null ? null : cf.getBook();
	}

	private SheetImpl getSheetImpl()
	{
		CellFormat cf = getCellFormat();
		return cf == null ? null : cf.sheet;
	}

	private String unparse(BasicLocaleInfo localeInfo)
	{
		BookImpl book = getBookImpl();
		if (m_formula == null || book == null)
			return null;
		// Spells the rule relative to the cell it was set for, with a leading '='.
		return "=" + book.getCalcEngine().unparse(m_formula, book, getSheetImpl(), m_nRow, m_nCol, localeInfo).toString();
	}

	public String getRule()
	{
		BookImpl book = getBookImpl();
		// US English is asked for both locale arguments.
		return book == null ? null : unparse(book.getGroup().getBasicLocaleInfo(kLcidEnglish, kLcidEnglish));
	}

	public String getRuleLocal()
	{
		BookImpl book = getBookImpl();
		return book == null ? null : unparse(book.getGroup().getBasicLocaleInfo());
	}

	public CalcFormula getRuleFormula()
	{
		return m_formula;
	}

	public String getText()
	{
		return m_text;
	}

	private void parse(String rule, int row, int col, BasicLocaleInfo localeInfo) throws F1Exception
	{
		// Null, empty or "=" clears the rule. It still counts as defined.
		if (rule == null || rule.length() == 0 || rule.equals("="))
		{
			setRule((CalcFormula) null, row, col);
			return;
		}
		BookImpl book = getBookImpl();
		// Only a rule with text needs a book; clearing works without one.
		if (book == null)
			throw new InvalidArgumentException();
		// Only one leading '=' is stripped.
		String text = rule.startsWith("=") ? rule.substring(1) : rule;
		setRule(book.getCalcEngine().parse(text, book, getSheetImpl(), row, col, 0, null, localeInfo), row, col);
	}

	public void setRule(String rule, int row, int col) throws F1Exception
	{
		BookImpl book = getBookImpl();
		parse(rule, row, col, book == null ? null : book.getGroup().getBasicLocaleInfo(kLcidEnglish, kLcidEnglish));
	}

	public void setRuleLocal(String rule, int row, int col) throws F1Exception
	{
		BookImpl book = getBookImpl();
		parse(rule, row, col, book == null ? null : book.getGroup().getBasicLocaleInfo());
	}

	public void setRule(CalcFormula rule, int row, int col)
	{
		m_formula = rule;
		m_nRow = row;
		m_nCol = col;
		// Defined even when rule is null, so combine carries a cleared rule over too.
		setDefineProp(eRule, true);
	}

	public void setText(String text)
	{
		m_text = text;
		setDefineProp(eText, true);
	}

	/**
	 * Takes the defined properties of format over this one's.
	 */
	public void combine(ValidationFormatImpl format) throws F1Exception
	{
		// Only the properties defined in format are taken over. Its rule comes with the cell it
		// was set for.
		if (format == null || !format.isDefined())
			return;
		if (format.isDefined(eRule))
			setRule(format.m_formula, format.m_nRow, format.m_nCol);
		if (format.isDefined(eText))
			setText(format.m_text);
	}
}
