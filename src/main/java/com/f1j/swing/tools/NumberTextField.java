package com.f1j.swing.tools;

import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.text.DecimalFormatSymbols;

/**
 * A text field for a number. Reading the value parses the text and throws a DialogDataException
 * naming this field when it is no number, not whole where only whole numbers are allowed, or out
 * of the field's range.
 */
public class NumberTextField extends JTextField
{
	private final Group m_group;
	private boolean m_bIntegerOnly;
	/**
	 * The default range is all finite doubles; -Double.MAX_VALUE is the most negative one.
	 */
	private double m_dMin = -Double.MAX_VALUE;
	private double m_dMax = Double.MAX_VALUE;

	public NumberTextField(Group group)
	{
		this(group, false);
	}

	public NumberTextField(Group group, boolean bIntegerOnly)
	{
		super(6);
		m_group = group;
		m_bIntegerOnly = bIntegerOnly;
		setHorizontalAlignment(RIGHT);
	}

	/** A field for whole numbers from nMin to nMax. */
	public NumberTextField(Group group, int nMin, int nMax)
	{
		this(group, true);
		// A field given int bounds accepts whole numbers only, both bounds included.
		m_dMin = nMin;
		m_dMax = nMax;
	}

	public Group getGroup()
	{
		return m_group;
	}

	public void setRange(double dMin, double dMax)
	{
		m_dMin = dMin;
		m_dMax = dMax;
	}

	public void setIntegerOnly(boolean b)
	{
		m_bIntegerOnly = b;
	}

	public boolean isEmpty()
	{
		return getText().trim().length() == 0;
	}

	public void setValue(double d)
	{
		// Whole numbers below 1e15 in magnitude show without ".0". In whole-number mode a fraction
		// is cut toward zero, so 2.7 shows as "2".
		if (m_bIntegerOnly || d == Math.rint(d) && Math.abs(d) < 1e15)
			setText(Long.toString((long) d));
		else
		{
			String s = Double.toString(d);
			// Double.toString always uses '.', which becomes the locale's separator, so 1.5 shows
			// as "1,5".
			char sep = new DecimalFormatSymbols().getDecimalSeparator();
			setText(sep == '.' ? s : s.replace('.', sep));
		}
	}

	public void setValue(int n)
	{
		setText(Integer.toString(n));
	}

	public double getValue() throws DialogDataException
	{
		return getDouble();
	}

	public int getInt() throws DialogDataException
	{
		// getInt needs a whole number in every mode. Values past the int range cast to
		// Integer.MIN_VALUE or Integer.MAX_VALUE.
		return (int) parse(true);
	}

	public double getDouble() throws DialogDataException
	{
		return parse(m_bIntegerOnly);
	}

	private double parse(boolean bWhole) throws DialogDataException
	{
		String s = getText().trim();
		char sep = new DecimalFormatSymbols().getDecimalSeparator();
		// The locale's separator goes back to '.', so "1,5" reads as 1.5. Empty text fails to
		// parse.
		if (sep != '.')
			s = s.replace(sep, '.');
		double d;
		try
		{
			d = Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			throw error(com.f1j.stdgui.tools.Resources.rscErrNumberTextField, null);
		}
		// parseDouble accepts "NaN" and "Infinity", so they are rejected here.
		if (Double.isNaN(d) || Double.isInfinite(d) || (bWhole && d != Math.rint(d)))
			throw error(com.f1j.stdgui.tools.Resources.rscErrNumberTextField, null);
		// Both bounds are allowed.
		if (d < m_dMin)
			throw error(com.f1j.stdgui.tools.Resources.rscErrNumberTextFieldMin, format(m_dMin));
		if (d > m_dMax)
			throw error(com.f1j.stdgui.tools.Resources.rscErrNumberTextFieldMax, format(m_dMax));
		return d;
	}

	private static String format(double d)
	{
		// A whole bound shows without ".0", so 10.0 shows as "10".
		return d == Math.rint(d) ? Long.toString((long) d) : Double.toString(d);
	}

	private DialogDataException error(int nRscID, String strBound)
	{
		// Without a bound the message id is passed on as is; with a bound the message is formatted
		// from the group's resources.
		if (strBound == null)
			return new DialogDataException(this, com.f1j.stdgui.tools.Resources.class, nRscID);
		RscBase rsc = com.f1j.stdgui.tools.Resources.getResources(m_group);
		return new DialogDataException(this, RscBase.formatString(rsc.getString(nRscID), strBound));
	}
}
