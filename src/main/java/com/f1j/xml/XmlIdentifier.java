package com.f1j.xml;

/**
 * Turns arbitrary names into valid XML names (usable as element names and XSL variable names).
 */
public class XmlIdentifier
{
	/**
	 * Every character that may not stand in a name is replaced by '_', and a name that does not
	 * start with a letter or '_' gets a leading '_'. An empty or null name gives "_".
	 */
	public static String makeValid(String name)
	{
		if (name == null || name.length() == 0)
			return "_";
		// The extra character leaves room for the leading '_' that a name may get.
		StringBuffer sb = new StringBuffer(name.length() + 1);
		char first = name.charAt(0);
		// A digit, '-' or '.' may appear later in a name but not first: "1st name" gives
		// "_1st_name".
		if (!(Character.isLetter(first) || first == '_'))
			sb.append('_');
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Any other character, such as a blank, becomes '_'.
			if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')
				sb.append(c);
			else
				sb.append('_');
		}
		return sb.toString();
	}
}
