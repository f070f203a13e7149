package com.f1j.swing.tools;

import com.f1j.util.Group;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * A text field for an amount of money, read with or without the currency sign.
 */
public class CurrencyTextField extends NumberTextField
{
	public CurrencyTextField(Group group, int nColumns)
	{
		super(group, false);
		setColumns(nColumns);
	}

	public double getValue() throws DialogDataException
	{
		String text = getText().trim();
		try
		{
			// Text with the default locale's currency sign is read here; a parse failure falls
			// back to getDouble for plain numbers.
			return NumberFormat.getCurrencyInstance().parse(text).doubleValue();
		}
		catch (ParseException e)
		{
			return getDouble();
		}
	}
}
