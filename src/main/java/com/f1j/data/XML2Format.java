/*
 * Reads formatting attributes from DOM elements and applies them to a data range's range, row and
 * cell settings, to their cell formats and to up to three conditional formats, and writes formats
 * and conditional formats back out as element attributes. Each build method walks the element's
 * attributes, looks each name up in a name table whose index picks a switch case, parses the value
 * with one of the reusable typed Attribute parsers held as instance fields, and calls the matching
 * setter. The range, row and cell builders then pass the same element to buildConditionalFormat
 * and finally to buildFormat. Parsed value formats are cached per instance, while the color,
 * pattern and border text maps are static, created lazily and dropped by onEnd.
 */
package com.f1j.data;

import com.f1j.paint.Border;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.ss.BookImpl;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.Format;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.F1NumberFormatException;
import com.f1j.util.Group;
import com.f1j.util.StringArray;
import com.f1j.util.ValueFormat;
import com.f1j.util.X11Colors;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XML2Format
{

	/**
	 * One parser of each kind is created here and reused for every attribute, so each check call
	 * overwrites that parser's m_value and the value must be read straight after the check. With
	 * m_bRangeAttributeLocal false, value formats are parsed with the fixed locale info that
	 * setValueFormat requests by constant.
	 */
	public XML2Format()
	{
		m_tmpCF = null;
		m_string = new StringAttribute();
		m_integer = new IntegerAttribute();
		m_short = new ShortAttribute();
		m_double = new DoubleAttribute();
		m_boolean = new BooleanAttribute();
		m_color = new ColorAttribute();
		m_pattern = new PatternAttribute();
		m_border = new BorderAttribute();
		m_valueFormats = new HashMap();
		m_bRangeAttributeLocal = false;
	}

	/**
	 * Under the DOM contract getAttribute yields an empty string for a missing attribute, so a
	 * present but empty attribute also counts as absent here.
	 */
	public static boolean elementHasAttribute(Element element, String attrName)
	{
		String value = element.getAttribute(attrName);
		return value.length() != 0;
	}

	/**
	 * Applies the range-wide default row height and column width, then fills the range's
	 * conditional formats from child elements, then the range cell format from the same
	 * attributes. buildFormat rescans every attribute, so names outside s_strRangeFormats are not
	 * lost, only left for that later pass.
	 */
	public void buildRangeFormat(DataRangeImpl range, Element elemRange)
		throws F1Exception, F1NumberFormatException
	{
		NamedNodeMap attrs = elemRange.getAttributes();
		int attrCount = attrs.getLength();
		for(int attrIndex = 0; attrIndex < attrCount; attrIndex++)
		{
			String strAttributeName = attrs.item(attrIndex).getNodeName();
			// A negative index means the name is not in the range table; val then stays null and
			// the attribute is skipped.
			int attrType = s_saRangeFormats.find(strAttributeName);
			String val = null;
			if(attrType >= 0)
				val = attrs.item(attrIndex).getNodeValue();
			if(val != null && val.length() > 0)
				switch(attrType)
				{
				default:
					break;

				case RANGE_HEIGHT:
					// Height is given in points and stored in twips at 20 per point, so
					// height="15" sets 300.
					if(m_integer.check(val))
						range.setDefaultRowHeight(m_integer.m_value * 20);
					break;

				case RANGE_TWIPS:
					// A value that fails to parse makes check return false and the setter is
					// skipped, leaving the previous height in place.
					if(m_integer.check(val))
						range.setDefaultRowHeight(m_integer.m_value);
					break;

				case RANGE_HEIGHT_CENTIMETERS:
					// Centimeters go to inches by 0.3937 and then to twips at 1440 per inch, with
					// +0.5 rounding: 1.0 gives 566.93 + 0.5, truncated to 567.
					if(m_double.check(val))
						range.setDefaultRowHeight((int)(m_double.m_value * 0.3937D * 1440D + 0.5D));
					break;

				case RANGE_INCHES:
					// For example 0.25 inches gives 360.0 + 0.5, truncated to 360 twips.
					if(m_double.check(val))
						range.setDefaultRowHeight((int)(m_double.m_value * 1440D + 0.5D));
					break;

				case RANGE_COLUMN_WIDTH:
					if(m_integer.check(val))
						range.setDefaultColumnWidth(m_integer.m_value);
					break;
				}
		}

		// The returned count says how many of the range's conditional format slots were filled
		// from child elements.
		range.setRangeConditionalFormatUsed(buildConditionalFormat(range.getRangeConditionalFormats(), elemRange, "conditional"));
		buildFormat(range.getRangeFormat(), elemRange);
	}

	/**
	 * Sets per-row height, visibility, outline and name from the element, then builds the row's
	 * conditional formats and row cell format.
	 */
	public void buildRowFormat(DataRangeImpl range, Element elemRange)
		throws F1Exception, F1NumberFormatException
	{
		NamedNodeMap attrs = elemRange.getAttributes();
		int attrCount = attrs.getLength();
		String strConditional = null;
		boolean bStyleFound = false;
		for(int attrIndex = 0; attrIndex < attrCount; attrIndex++)
		{
			String strAttributeName = attrs.item(attrIndex).getNodeName();
			// Only the first style attribute is skipped here; style is not in the row table, so
			// any further one is ignored by the lookup anyway.
			if(!bStyleFound && strAttributeName.equals("style"))
			{
				bStyleFound = true;
				continue;
			}
			int attrType = s_saRowFormats.find(strAttributeName);
			String val = null;
			if(attrType >= 0)
				val = attrs.item(attrIndex).getNodeValue();
			if(val != null && val.length() > 0)
				switch(attrType)
				{
				default:
					break;

				case ROW_FORMAT_CONDITIONAL:
					// A conditional attribute with a value only records the text; its effect is to
					// skip reading conditional child elements below.
					if(m_string.check(val))
						strConditional = m_string.m_value;
					break;

				case ROW_FORMAT_HEIGHT:
					// Points to twips as in the range builder: height="12" stores 240.
					if(m_integer.check(val))
						range.setRowHeight(m_integer.m_value * 20);
					break;

				case ROW_FORMAT_HEIGHT_TWIPS:
					if(m_integer.check(val))
						range.setRowHeight(m_integer.m_value);
					break;

				case ROW_FORMAT_HEIGHT_INCHES:
					if(m_double.check(val))
						range.setRowHeight((int)(m_double.m_value * 1440D + 0.5D));
					break;

				case ROW_FORMAT_HEIGHT_CENTIMETERS:
					if(m_double.check(val))
						range.setRowHeight((int)(m_double.m_value * 0.3937D * 1440D + 0.5D));
					break;

				case ROW_FORMAT_HIDDEN:
					if(m_boolean.check(val))
						range.setRowHidden(m_boolean.m_value);
					break;

				case ROW_FORMAT_COLLAPSED:
					if(m_boolean.check(val))
						range.setRowOutlineCollapsed(m_boolean.m_value);
					break;

				case ROW_FORMAT_OUTLINE:
					// The outline level is passed on as parsed, with no range check here.
					if(m_integer.check(val))
						range.setRowOutlineLevel(m_integer.m_value);
					break;

				case ROW_FORMAT_DEFINED_NAME:
					if(m_string.check(val))
						range.updateRowName(m_string.m_value);
					break;
				}
		}

		// Without a conditional attribute the conditional children are read and the used count
		// replaced; with one, the row's existing count is left untouched.
		if(strConditional == null)
			range.setRowConditionalFormatUsed(buildConditionalFormat(range.getRowConditionalFormats(), elemRange, "conditional"));
		buildFormat(range.getRowFormat(), elemRange);
	}

	/**
	 * Sets column width, column outline and cell names from the element, then builds the cell
	 * conditional formats and cell format.
	 */
	public void buildCellFormat(DataRangeImpl range, Element elemRange)
		throws F1Exception, F1NumberFormatException
	{
		NamedNodeMap attrs = elemRange.getAttributes();
		int attrCount = attrs.getLength();
		String strConditional = null;
		boolean bStyleFound = false;
		for(int attrIndex = 0; attrIndex < attrCount; attrIndex++)
		{
			String strAttributeName = attrs.item(attrIndex).getNodeName();
			if(!bStyleFound && strAttributeName.equals("style"))
			{
				bStyleFound = true;
				continue;
			}
			int attrType = s_saCellFormats.find(strAttributeName);
			String val = null;
			if(attrType >= 0)
				val = attrs.item(attrIndex).getNodeValue();
			if(val != null && val.length() > 0)
				switch(attrType)
				{
				default:
					break;

				case CELL_ABSOLUTE_DEFINED_NAME:
					// The three name attributes call updateCellName with different flags: true for
					// absolute-defined-name, false for defined-name, and the three-argument form
					// with true, false for virtual-defined-name.
					if(m_string.check(val))
						range.updateCellName(m_string.m_value, true);
					break;

				case CELL_VIRTUAL_DEFINED_NAME:
					if(m_string.check(val))
						range.updateCellName(m_string.m_value, true, false);
					break;

				case CELL_WIDTH:
					// Unlike the row heights, the column width is passed on with no unit
					// conversion.
					if(m_integer.check(val))
						range.setColumnWidth(m_integer.m_value);
					break;

				case CELL_COLLAPSED:
					if(m_boolean.check(val))
						range.setColumnOutlineCollapsed(m_boolean.m_value);
					break;

				case CELL_OUTLINE:
					if(m_integer.check(val))
						range.setColumnOutlineLevel(m_integer.m_value);
					break;

				case CELL_CONDITIONAL:
					if(m_string.check(val))
						strConditional = m_string.m_value;
					break;

				case CELL_DEFINED_NAME:
					if(m_string.check(val))
						range.updateCellName(m_string.m_value, false);
					break;
				}
		}

		// Same rule as for rows: a conditional attribute suppresses reading the conditional child
		// elements.
		if(strConditional == null)
			range.setCellConditionalFormatUsed(buildConditionalFormat(range.getCellConditionalFormats(), elemRange, "conditional"));
		buildFormat(range.getCellFormat(), elemRange);
	}

	/**
	 * Applies every recognised formatting attribute of the element to f. A style attribute alone
	 * only marks f changed, while any recognised attribute with a value marks it changed and
	 * clears its style before setting the property, so explicit attributes replace a named style.
	 */
	public void buildFormat(CellFormat f, Element elemRange)
		throws F1Exception, F1NumberFormatException
	{
		NamedNodeMap attrs = elemRange.getAttributes();
		int attrCount = attrs.getLength();
		String formatName = null;
		boolean bStyleFound = false;
		for(int attrIndex = 0; attrIndex < attrCount; attrIndex++)
		{
			String strAttributeName = attrs.item(attrIndex).getNodeName();
			if(!bStyleFound && strAttributeName.equals("style"))
			{
				f.setChanged(true);
				bStyleFound = true;
				continue;
			}
			// A negative index means the name is not a format attribute; row, cell and range
			// attributes therefore reach this loop but are ignored.
			int attrType = m_saFormats.find(strAttributeName);
			String val = null;
			if(attrType >= 0)
				val = attrs.item(attrIndex).getNodeValue();
			if(val != null && val.length() > 0)
			{
				f.setChanged(true);
				// The style is cleared before parsing, so even a value that then fails to parse
				// still removes the style.
				f.setStyle(null);
				switch(attrType)
				{
				default:
					break;

				case FORMAT_ALIGNMENT_HORIZONTAL:
					if(m_string.check(val))
						f.setHorizontalAlignment(Map.mapHorizontalAlignment(m_string.m_value));
					break;

				case FORMAT_ALIGNMENT_VERTICAL:
					if(m_string.check(val))
						f.setVerticalAlignment(Map.mapVerticalAlignment(m_string.m_value));
					break;

				case FORMAT_BORDER_BOTTOM:
					if(m_border.check(val))
						f.setBottomBorder(m_border.m_value);
					break;

				case FORMAT_BORDER_COLOR_BOTTOM:
					if(m_color.check(val))
						f.setBottomBorderColor(m_color.m_value);
					break;

				case FORMAT_BORDER_COLOR_LEFT:
					if(m_color.check(val))
						f.setLeftBorderColor(m_color.m_value);
					break;

				case FORMAT_BORDER_COLOR_RIGHT:
					if(m_color.check(val))
						f.setRightBorderColor(m_color.m_value);
					break;

				case FORMAT_BORDER_COLOR_TOP:
					if(m_color.check(val))
						f.setTopBorderColor(m_color.m_value);
					break;

				case FORMAT_BORDER_LEFT:
					if(m_border.check(val))
						f.setLeftBorder(m_border.m_value);
					break;

				case FORMAT_BORDER_RIGHT:
					if(m_border.check(val))
						f.setRightBorder(m_border.m_value);
					break;

				case FORMAT_BORDER_TOP:
					if(m_border.check(val))
						f.setTopBorder(m_border.m_value);
					break;

				case FORMAT_FONT:
					if(m_string.check(val))
						f.setFontName(m_string.m_value);
					break;

				case FORMAT_FONT_BOLD:
					if(m_boolean.check(val))
						f.setFontBold(m_boolean.m_value);
					break;

				case FORMAT_FONT_COLOR:
					if(m_color.check(val))
						f.setFontColor(m_color.m_value);
					break;

				case FORMAT_FONT_ITALIC:
					if(m_boolean.check(val))
						f.setFontItalic(m_boolean.m_value);
					break;

				case FORMAT_FONT_SIZE:
					// font-size is in points and may be fractional, while font-size-twips is a
					// whole twips value passed to setFontSize.
					if(m_double.check(val))
						f.setFontSizeInPoints(m_double.m_value);
					break;

				case FORMAT_FONT_SIZE_TWIPS:
					if(m_integer.check(val))
						f.setFontSize(m_integer.m_value);
					break;

				case FORMAT_FONT_STRIKEOUT:
					if(m_boolean.check(val))
						f.setFontStrikeout(m_boolean.m_value);
					break;

				case FORMAT_FONT_UNDERLINE:
					if(m_boolean.check(val))
						f.setFontUnderline(m_boolean.m_value);
					break;

				case FORMAT_HIDDEN:
					if(m_boolean.check(val))
						f.setHidden(m_boolean.m_value);
					break;

				case FORMAT_LOCKED:
					if(m_boolean.check(val))
						f.setLocked(m_boolean.m_value);
					break;

				case FORMAT_ORIENTATION:
					// Orientation must fit a short; for example "40000" fails to parse and is
					// skipped.
					if(m_short.check(val))
						f.setOrientation(m_short.m_value);
					break;

				case FORMAT_PATTERN:
					if(m_pattern.check(val))
						f.setPattern(m_pattern.m_value);
					break;

				case FORMAT_PATTERN_BG:
					if(m_color.check(val))
						f.setPatternBG(m_color.m_value);
					break;

				case FORMAT_PATTERN_FG:
					if(m_color.check(val))
						f.setPatternFG(m_color.m_value);
					break;

				case FORMAT_VALUE_FORMAT:
					if(m_string.check(val))
					{
						// value-format applies at once and cancels any pending valueFormat, while
						// valueFormat is applied after the loop; whichever of the two comes later
						// in the attribute map takes effect.
						formatName = null;
						setValueFormat(f, m_string.m_value);
					}
					break;

				case FORMAT_VALUEFORMAT:
					if(m_string.check(val))
						formatName = val;
					break;

				case FORMAT_WRAP:
					if(m_boolean.check(val))
						f.setWordWrap(m_boolean.m_value);
					break;
				}
			}
		}

		// Applies a deferred valueFormat after all other attributes have been set on f.
		if(formatName != null)
			setValueFormat(f, formatName);
	}

	/**
	 * Parses each distinct pattern text once per instance: the first call parses it into f and
	 * stores the resulting object under the text, later calls with the same text hand the cached
	 * object to f instead of parsing again.
	 */
	private void setValueFormat(CellFormat f, String formatName)
		throws F1NumberFormatException
	{
		// parsed value formats are cached by their pattern text
		ValueFormat vf = (ValueFormat)m_valueFormats.get(formatName);
		if(vf == null)
		{
			// With m_bRangeAttributeLocal set the group's own locale info is used; otherwise the
			// locale info requested with the fixed constant, the same one toXml uses when writing
			// value-format.
			f.setValueFormat(formatName, m_bRangeAttributeLocal ? f.getGroup().getBasicLocaleInfo() : f.getGroup().getBasicLocaleInfo(0x40010002));
			m_valueFormats.put(formatName, f.getValueFormatObject());
		} else
		{
			f.setValueFormat(vf);
		}
	}

	/**
	 * True when either value format spelling is present with a value; as a side effect m_string
	 * holds the text found.
	 */
	protected boolean hasValueFormatStyle(Element elemRange)
		throws F1Exception
	{
		if(elemRange == null)
			return false;
		else
			return m_string.check(elemRange, "value-format") || m_string.check(elemRange, "valueFormat");
	}

	/**
	 * Walks only the direct children of elemRange, skipping text and other non-element nodes, and
	 * fills cfs in document order with at most three matching elements. For example four
	 * conditional children fill cfs[0] to cfs[2] and return 3, and the fourth is ignored; cfs must
	 * have a slot for each element used.
	 */
	public int buildConditionalFormat(ConditionalFormat cfs[], Element elemRange, String strTag)
		throws F1Exception, F1NumberFormatException
	{
		int conditions = 0;
		for(Node node = elemRange.getFirstChild(); node != null && conditions < 3; node = node.getNextSibling())
			if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(strTag))
				buildCondition(node, cfs[conditions++]);

		return conditions;
	}

	/**
	 * Routes one conditional element by its type attribute: cell comparisons read value, between
	 * and notbetween read value1 and value2, and formula conditions read formula. Any other type
	 * or op leaves cf unchanged.
	 */
	private void buildCondition(Node node, ConditionalFormat cf)
		throws F1Exception, F1NumberFormatException
	{
		Element attributes = (Element)node;
		String type = attributes.getAttribute("type");
		if(type != null)
			if(type.equals("cell"))
			{
				String op = attributes.getAttribute("op");
				if(op != null)
				{
					// The six comparison operators share one value; Map.mapOperator turns the text
					// into its index, for example ">=" gives 7.
					if(op.equals("=") || op.equals("!=") || op.equals(">") || op.equals(">=") || op.equals("<") || op.equals("<="))
					{
						String formula1 = attributes.getAttribute("value");
						if(formula1 != null)
							setCF(cf, attributes, ConditionalFormat.eTypeCell, Map.mapOperator(op), formula1, null);
					}
					String formula2;
					if(op.equals("between") || op.equals("notbetween"))
					{
						String formula1 = attributes.getAttribute("value1");
						formula2 = attributes.getAttribute("value2");
						if(formula1 != null && formula2 != null)
							setCF(cf, attributes, ConditionalFormat.eTypeCell, Map.mapOperator(op), formula1, formula2);
					}
				}
			} else
			if(type.equals("formula"))
			{
				String formula1 = attributes.getAttribute("formula");
				if(formula1 != null)
					setCF(cf, attributes, ConditionalFormat.eTypeFormula, ConditionalFormat.eOperatorNone, formula1, null);
			}
	}

	/**
	 * Creates one scratch CellFormat on first use with the book given then and reuses it on every
	 * later call, resetting it with init each time.
	 */
	private CellFormat getTempCellFormat(BookImpl book)
	{
		if(m_tmpCF == null)
			m_tmpCF = new CellFormat(book);
		m_tmpCF.init();
		return m_tmpCF;
	}

	/**
	 * The condition's highlight format is built from the attributes of the same conditional
	 * element, so font-bold or pattern there describe how matching cells look. The scratch format
	 * is reset and filled by buildFormat before being handed to cf, after the condition's type,
	 * operator and formulas are set.
	 */
	public void setCF(ConditionalFormat cf, Element elemRange, short type, short op, String formula1, String formula2)
		throws F1Exception, F1NumberFormatException
	{
		CellFormat format = getTempCellFormat((BookImpl)cf.getSheet().getBook());
		buildFormat(format, elemRange);
		// The condition's own format is reset before the new format is handed over, so properties
		// from an earlier use of cf do not carry over.
		cf.getCellFormat().init();
		cf.setType(type);
		cf.setOperator(op);
		cf.setFormula1(formula1, 0, 0);
		if(formula2 != null)
			cf.setFormula2(formula2, 0, 0);
		cf.setCellFormat(format);
	}

	/**
	 * Only "true" in any letter case gives true; "1", "yes" or an empty string give false, and a
	 * null s throws NullPointerException.
	 */
	public static boolean getBoolean(String s)
	{
		return s.equalsIgnoreCase("true");
	}

	/**
	 * Writes a conditional format in the attribute layout buildCondition reads: type, op and one
	 * or two values, or a formula, followed by the highlight properties the condition's format
	 * defines.
	 */
	public static void toXml(ConditionalFormat cf, Element elemRange)
	{
		short type = cf.getType();
		if(type == ConditionalFormat.eTypeCell)
		{
			short op = cf.getOperator();
			elemRange.setAttribute("type", "cell");
			// mapOperator indexes the operator array directly, so an operator outside 0 to 8
			// throws ArrayIndexOutOfBoundsException.
			elemRange.setAttribute("op", Map.mapOperator(op));
			if(op == ConditionalFormat.eOperatorBetween || op == ConditionalFormat.eOperatorNotBetween)
			{
				elemRange.setAttribute("value1", cf.getFormula1(0, 0));
				elemRange.setAttribute("value2", cf.getFormula2(0, 0));
			} else
			{
				elemRange.setAttribute("value", cf.getFormula1(0, 0));
			}
		} else
		if(type == ConditionalFormat.eTypeFormula)
		{
			elemRange.setAttribute("type", "formula");
			elemRange.setAttribute("formula", cf.getFormula1(0, 0));
		}
		// Font and pattern attributes are written only for properties the condition's format marks
		// as defined, so an unset bold does not come out as font-bold="false".
		com.f1j.ss.CellFormat cuse = cf.getCellFormat();
		if(cuse.isDefineProp((short)2))
			elemRange.setAttribute("font-bold", BooleanAttribute.toString(cuse.isFontBold()));
		if(cuse.isDefineProp((short)3))
			elemRange.setAttribute("font-italic", BooleanAttribute.toString(cuse.isFontItalic()));
		if(cuse.isDefineProp((short)5))
			elemRange.setAttribute("font-strikeout", BooleanAttribute.toString(cuse.isFontStrikeout()));
		if(cuse.isDefineProp((short)4))
			elemRange.setAttribute("font-underline", BooleanAttribute.toString(cuse.isFontUnderline()));
		if(cuse.isDefineProp((short)6))
			elemRange.setAttribute("font-color", ColorAttribute.toString(cuse.getFontColor()));
		if(cuse.isDefineProp((short)13))
			elemRange.setAttribute("pattern", PatternAttribute.toString(cuse.getPattern()));
		if(cuse.isDefineProp((short)14))
			elemRange.setAttribute("pattern-fg", ColorAttribute.toString(cuse.getPatternFG()));
		if(cuse.isDefineProp((short)15))
			elemRange.setAttribute("pattern-bg", ColorAttribute.toString(cuse.getPatternBG()));
		// Each border is written with its style and color only when defined. An F1Exception stops
		// the remaining borders silently; attributes already set stay on the element.
		try
		{
			if(!cuse.isUndefined(com.f1j.ss.CellFormat.eTopBorder))
			{
				elemRange.setAttribute("border-top", BorderAttribute.toString(cuse.getTopBorder()));
				elemRange.setAttribute("border-color-top", ColorAttribute.toString(cuse.getTopBorderColor()));
			}
			if(!cuse.isUndefined(com.f1j.ss.CellFormat.eBottomBorder))
			{
				elemRange.setAttribute("border-bottom", BorderAttribute.toString(cuse.getBottomBorder()));
				elemRange.setAttribute("border-color-bottom", ColorAttribute.toString(cuse.getBottomBorderColor()));
			}
			if(!cuse.isUndefined(com.f1j.ss.CellFormat.eLeftBorder))
			{
				elemRange.setAttribute("border-left", BorderAttribute.toString(cuse.getLeftBorder()));
				elemRange.setAttribute("border-color-left", ColorAttribute.toString(cuse.getLeftBorderColor()));
			}
			if(!cuse.isUndefined(com.f1j.ss.CellFormat.eRightBorder))
			{
				elemRange.setAttribute("border-right", BorderAttribute.toString(cuse.getRightBorder()));
				elemRange.setAttribute("border-color-right", ColorAttribute.toString(cuse.getRightBorderColor()));
			}
		}
		catch(F1Exception f1exception) { }
	}

	/**
	 * Writes a format's attribute groups, each only when the format marks that group as used.
	 * Palette indices are turned into RGB with palette.getRGB and then into text by
	 * ColorAttribute, so the colors read back through decodeColor.
	 */
	public static void toXml(Group group, Format fmt, Element elemRange, Palette palette)
	{
		if(fmt.isUseFormat())
		{
			elemRange.setAttribute("value-format", fmt.getValueFormat().unparse(group, group.getBasicLocaleInfo(0x40010002)));
		}
		if(fmt.isUseFont())
		{
			Font font = fmt.getFont();
			elemRange.setAttribute("font", font.getName());
			elemRange.setAttribute("font-color", ColorAttribute.toString(palette.getRGB(font.getColor())));
			elemRange.setAttribute("font-bold", BooleanAttribute.toString(font.getBold()));
			elemRange.setAttribute("font-italic", BooleanAttribute.toString(font.getItalic()));
			elemRange.setAttribute("font-strikeout", BooleanAttribute.toString(font.getStrikeout()));
			elemRange.setAttribute("font-underline", BooleanAttribute.toString(font.getUnderline()));
			// Font height goes out under font-size-twips, which buildFormat reads back with
			// setFontSize.
			elemRange.setAttribute("font-size-twips", IntegerAttribute.toString(font.getHeight()));
		}
		if(fmt.isUseAlignmentAndWrap())
		{
			elemRange.setAttribute("alignment-horizontal", Map.mapHorizontalAlignment(fmt.getHorizontalAlignment()));
			elemRange.setAttribute("alignment-vertical", Map.mapVerticalAlignment(fmt.getVerticalAlignment()));
			elemRange.setAttribute("orientation", ShortAttribute.toString(fmt.getOrientation()));
			elemRange.setAttribute("wrap", BooleanAttribute.toString(fmt.isWrap()));
		}
		if(fmt.isUseBorder())
		{
			Border border = fmt.getBorder();
			// Bottom and right border styles are always written, left and top only when non-zero,
			// and each border color only when its style is non-zero.
			elemRange.setAttribute("border-bottom", BorderAttribute.toString((short)border.m_nBottomStyle));
			if(border.m_nLeftStyle != 0)
				elemRange.setAttribute("border-left", BorderAttribute.toString((short)border.m_nLeftStyle));
			elemRange.setAttribute("border-right", BorderAttribute.toString((short)border.m_nRightStyle));
			if(border.m_nTopStyle != 0)
				elemRange.setAttribute("border-top", BorderAttribute.toString((short)border.m_nTopStyle));
			if(border.m_nBottomStyle != 0)
				elemRange.setAttribute("border-color-bottom", ColorAttribute.toString(palette.getRGB(border.m_nBottomColor)));
			if(border.m_nLeftStyle != 0)
				elemRange.setAttribute("border-color-left", ColorAttribute.toString(palette.getRGB(border.m_nLeftColor)));
			if(border.m_nRightStyle != 0)
				elemRange.setAttribute("border-color-right", ColorAttribute.toString(palette.getRGB(border.m_nRightColor)));
			if(border.m_nTopStyle != 0)
				elemRange.setAttribute("border-color-top", ColorAttribute.toString(palette.getRGB(border.m_nTopColor)));
		}
		if(fmt.isUsePattern())
		{
			elemRange.setAttribute("pattern", PatternAttribute.toString(fmt.getPattern()));
			elemRange.setAttribute("pattern-bg", ColorAttribute.toString(palette.getRGB(fmt.getBackgroundColor())));
			elemRange.setAttribute("pattern-fg", ColorAttribute.toString(palette.getRGB(fmt.getForegroundColor())));
		}
		if(fmt.isUseLockedAndHidden())
		{
			elemRange.setAttribute("hidden", BooleanAttribute.toString(fmt.isHidden()));
			elemRange.setAttribute("locked", BooleanAttribute.toString(fmt.isLocked()));
		}
	}

	/**
	 * When true, later setValueFormat calls parse with the group's own locale info instead of the
	 * fixed one.
	 */
	void setRangeAttributeLocal(boolean localValue)
	{
		m_bRangeAttributeLocal = localValue;
	}

	/**
	 * Uses the X11 color name when the table has one; otherwise builds "0x" followed by the hex
	 * digits appendHex produces for a width of 6.
	 */
	private static String encodeColor(int colorid)
	{
		String value = X11Colors.getInstance().lookup(colorid);
		if(value == null)
		{
			CharBuffer cb = new CharBuffer(8);
			cb.append("0x");
			cb.appendHex(colorid, 6);
			value = cb.toString();
		}
		return value;
	}

	/**
	 * Colors resolve by X11 name first, then by the static color map; that map has no radix, so
	 * unnamed text is parsed by Integer.decode, which accepts forms such as "0x00FF00" (65280),
	 * "#00FF00" or plain decimal.
	 */
	private static int decodeColor(String text)
		throws InvalidValueException
	{
		return getColorMap().decodeValue(X11Colors.getInstance(), text);
	}

	/**
	 * Unnamed border types are written as decimal text, which decodeBorderType parses back with
	 * radix 10.
	 */
	private static String encodeBorderType(short borderType)
	{
		String value = com.f1j.ss.CellFormat.BorderTypeMap.getInstance().lookup(borderType);
		if(value == null)
			value = String.valueOf(borderType);
		return value;
	}

	/**
	 * The border map uses radix 10, so an unnamed value must be decimal: "3" gives 3, while "0x3"
	 * throws InvalidValueException.
	 */
	private static short decodeBorderType(String text)
		throws InvalidValueException
	{
		return (short)getBorderMap().decodeValue(com.f1j.ss.CellFormat.BorderTypeMap.getInstance(), text);
	}

	private static String encodePatternType(short pattern)
	{
		String value = com.f1j.util.FormatImpl.PatternTypeMap.getInstance().lookup(pattern);
		if(value == null)
			value = String.valueOf(pattern);
		return value;
	}

	/**
	 * Like decodeBorderType: a known pattern name or a decimal number, otherwise
	 * InvalidValueException.
	 */
	private static short decodePatternType(String pattern)
		throws InvalidValueException
	{
		return (short)getPatternMap().decodeValue(com.f1j.util.FormatImpl.PatternTypeMap.getInstance(), pattern);
	}

	public static synchronized void onStart()
	{
	}

	/**
	 * Drops the three static maps and the numbers they cached; the next lookup creates empty maps
	 * again through the getters.
	 */
	public static synchronized void onEnd()
	{
		s_colorMap = null;
		s_patternMap = null;
		s_borderMap = null;
	}

	/**
	 * Created lazily under the class lock with -1 as the value that marks a miss and no radix, so
	 * Integer.decode is used.
	 */
	private static synchronized String2IntMap getColorMap()
	{
		if(s_colorMap == null)
			s_colorMap = new String2IntMap(-1);
		return s_colorMap;
	}

	/**
	 * Radix 10 makes unnamed pattern text parse with Integer.parseInt as decimal.
	 */
	private static synchronized String2IntMap getPatternMap()
	{
		if(s_patternMap == null)
			s_patternMap = new String2IntMap(-1, 10);
		return s_patternMap;
	}

	private static synchronized String2IntMap getBorderMap()
	{
		if(s_borderMap == null)
			s_borderMap = new String2IntMap(-1, 10);
		return s_borderMap;
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message,
	 * so callers need no try block.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Scratch format shared by every setCF call; see getTempCellFormat.
	 */
	private CellFormat m_tmpCF;
	/**
	 * Reusable parsers; each keeps the value of its last successful check in m_value until the
	 * next check.
	 */
	public final StringAttribute m_string;
	public final IntegerAttribute m_integer;
	public final ShortAttribute m_short;
	public final DoubleAttribute m_double;
	public final BooleanAttribute m_boolean;
	public final ColorAttribute m_color;
	public final PatternAttribute m_pattern;
	public final BorderAttribute m_border;
	/**
	 * Maps value format pattern text to the parsed ValueFormat object; filled by setValueFormat
	 * and never cleared.
	 */
	private final HashMap m_valueFormats;
	private boolean m_bRangeAttributeLocal;
	private static String2IntMap s_colorMap = null;
	private static String2IntMap s_patternMap = null;
	private static String2IntMap s_borderMap = null;
	/**
	 * Each RANGE_ constant below equals the position of its name in this array, since the switch
	 * treats the result of find as that position; adding a name means renumbering the constants.
	 */
	private static String s_strRangeFormats[] = {
		"column-width", "height", "height-centimeters", "height-inches", "height-twips"
	};
	private static final int RANGE_COLUMN_WIDTH = 0;
	private static final int RANGE_HEIGHT = 1;
	private static final int RANGE_HEIGHT_CENTIMETERS = 2;
	private static final int RANGE_INCHES = 3;
	private static final int RANGE_TWIPS = 4;
	private static StringArray s_saRangeFormats;
	/**
	 * The ROW_FORMAT_ constants below are the positions of these names; keep both in step.
	 */
	private static String s_strRowFormats[] = {
		"collapsed", "conditional", "defined-name", "height", "height-centimeters", "height-inches", "height-twips", "hidden", "outline"
	};
	private static final int ROW_FORMAT_COLLAPSED = 0;
	private static final int ROW_FORMAT_CONDITIONAL = 1;
	private static final int ROW_FORMAT_DEFINED_NAME = 2;
	private static final int ROW_FORMAT_HEIGHT = 3;
	private static final int ROW_FORMAT_HEIGHT_CENTIMETERS = 4;
	private static final int ROW_FORMAT_HEIGHT_INCHES = 5;
	private static final int ROW_FORMAT_HEIGHT_TWIPS = 6;
	private static final int ROW_FORMAT_HIDDEN = 7;
	private static final int ROW_FORMAT_OUTLINE = 8;
	private static StringArray s_saRowFormats;
	/**
	 * The CELL_ constants below are the positions of these names; keep both in step.
	 */
	private static String s_strCellFormats[] = {
		"absolute-defined-name", "collapsed", "conditional", "defined-name", "outline", "virtual-defined-name", "width"
	};
	private static final int CELL_ABSOLUTE_DEFINED_NAME = 0;
	private static final int CELL_COLLAPSED = 1;
	private static final int CELL_CONDITIONAL = 2;
	private static final int CELL_DEFINED_NAME = 3;
	private static final int CELL_OUTLINE = 4;
	private static final int CELL_VIRTUAL_DEFINED_NAME = 5;
	private static final int CELL_WIDTH = 6;
	private static StringArray s_saCellFormats;
	/**
	 * Twenty-seven names matching FORMAT_ constants 0 to 26; both spellings of the value format
	 * have their own index and are handled differently in buildFormat.
	 */
	private static String s_strFormats[] = {
		"alignment-horizontal", "alignment-vertical", "border-bottom", "border-color-bottom", "border-color-left", "border-color-right", "border-color-top", "border-left", "border-right", "border-top", 
		"font", "font-bold", "font-color", "font-italic", "font-size", "font-size-twips", "font-strikeout", "font-underline", "hidden", "locked", 
		"orientation", "pattern", "pattern-bg", "pattern-fg", "value-format", "valueFormat", "wrap"
	};
	private static final int FORMAT_ALIGNMENT_HORIZONTAL = 0;
	private static final int FORMAT_ALIGNMENT_VERTICAL = 1;
	private static final int FORMAT_BORDER_BOTTOM = 2;
	private static final int FORMAT_BORDER_COLOR_BOTTOM = 3;
	private static final int FORMAT_BORDER_COLOR_LEFT = 4;
	private static final int FORMAT_BORDER_COLOR_RIGHT = 5;
	private static final int FORMAT_BORDER_COLOR_TOP = 6;
	private static final int FORMAT_BORDER_LEFT = 7;
	private static final int FORMAT_BORDER_RIGHT = 8;
	private static final int FORMAT_BORDER_TOP = 9;
	private static final int FORMAT_FONT = 10;
	private static final int FORMAT_FONT_BOLD = 11;
	private static final int FORMAT_FONT_COLOR = 12;
	private static final int FORMAT_FONT_ITALIC = 13;
	private static final int FORMAT_FONT_SIZE = 14;
	private static final int FORMAT_FONT_SIZE_TWIPS = 15;
	private static final int FORMAT_FONT_STRIKEOUT = 16;
	private static final int FORMAT_FONT_UNDERLINE = 17;
	private static final int FORMAT_HIDDEN = 18;
	private static final int FORMAT_LOCKED = 19;
	private static final int FORMAT_ORIENTATION = 20;
	private static final int FORMAT_PATTERN = 21;
	private static final int FORMAT_PATTERN_BG = 22;
	private static final int FORMAT_PATTERN_FG = 23;
	private static final int FORMAT_VALUE_FORMAT = 24;
	private static final int FORMAT_VALUEFORMAT = 25;
	private static final int FORMAT_WRAP = 26;
	private static StringArray m_saFormats;
	/**
	 * Holds java.lang.String's Class once StringAttribute.getValueType has loaded it.
	 */
	static Class stringClass;

	/**
	 * Builds the four lookup tables once when the class loads, before any build method can call
	 * find.
	 */
	static 
	{
		s_saRangeFormats = new StringArray(s_strRangeFormats, true, false, false);
		s_saRowFormats = new StringArray(s_strRowFormats, true, false, false);
		s_saCellFormats = new StringArray(s_strCellFormats, true, false, false);
		m_saFormats = new StringArray(s_strFormats, true, false, false);
	}




	/**
	 * Text parser whose setValue never throws, so check(String) always returns true and
	 * check(Element, name) is true exactly when the attribute is non-empty.
	 */
	public static class StringAttribute extends Attribute
	{

		public Object getValue()
		{
			return m_value;
		}

		public Class getValueType()
		{
			// Loads the String class by name on first call and keeps it in the static field for
			// later calls.
			return XML2Format.stringClass == null ? (XML2Format.stringClass = XML2Format.classForName("java.lang.String")) : XML2Format.stringClass;
		}

		public void setValue(String value)
		{
			m_value = value;
		}

		public String m_value;
	}

	/**
	 * Short.valueOf throws NumberFormatException for non-numeric text or values outside -32768 to
	 * 32767, which check turns into false while m_value keeps its old value.
	 */
	public static class ShortAttribute extends Attribute
	{

		public Object getValue()
		{
			return new Short(m_value);
		}

		public Class getValueType()
		{
			return Short.TYPE;
		}

		public void setValue(String value)
		{
			m_value = Short.valueOf(value).shortValue();
		}

		public static String toString(short value)
		{
			return String.valueOf(value);
		}

		public short m_value;

		public ShortAttribute()
		{
		}
	}

	/**
	 * Integer.valueOf accepts decimal only, so "0x10" fails and check returns false.
	 */
	public static class IntegerAttribute extends Attribute
	{

		public Object getValue()
		{
			return new Integer(m_value);
		}

		public Class getValueType()
		{
			return Integer.TYPE;
		}

		public void setValue(String value)
		{
			m_value = Integer.valueOf(value).intValue();
		}

		public static String toString(int value)
		{
			return String.valueOf(value);
		}

		public int m_value;

		public IntegerAttribute()
		{
		}
	}

	/**
	 * Double.valueOf accepts forms such as "1.5" or "2e1"; other text makes check return false.
	 */
	public static class DoubleAttribute extends Attribute
	{

		public Object getValue()
		{
			return new Double(m_value);
		}

		public Class getValueType()
		{
			return Double.TYPE;
		}

		public void setValue(String value)
		{
			m_value = Double.valueOf(value).doubleValue();
		}

		public static String toString(double value)
		{
			return String.valueOf(value);
		}

		public double m_value;

		public DoubleAttribute()
		{
		}
	}

	/**
	 * Pattern names or decimal numbers decode through decodePatternType. Unrecognised text leaves
	 * m_value as it was and does not make check return false.
	 */
	public static class PatternAttribute extends ShortAttribute
	{

		public void setValue(String value)
		{
			try
			{
				m_value = decodePatternType(value);
			}
			catch(InvalidValueException ive) { }
		}

		public static String toString(short patternType)
		{
			return encodePatternType(patternType);
		}

		public PatternAttribute()
		{
		}
	}

	/**
	 * Border names or decimal numbers decode through decodeBorderType; unrecognised text leaves
	 * m_value unchanged and check still returns true.
	 */
	public static class BorderAttribute extends ShortAttribute
	{

		public void setValue(String value)
		{
			try
			{
				m_value = decodeBorderType(value);
			}
			catch(InvalidValueException ive) { }
		}

		public static String toString(short borderType)
		{
			return encodeBorderType(borderType);
		}

		public BorderAttribute()
		{
		}
	}

	/**
	 * Color names or numbers decode through decodeColor; unrecognised text leaves m_value
	 * unchanged and check still returns true.
	 */
	public static class ColorAttribute extends IntegerAttribute
	{

		public void setValue(String value)
		{
			try
			{
				m_value = decodeColor(value);
			}
			catch(InvalidValueException ive) { }
		}

		public static String toString(int colorid)
		{
			return encodeColor(colorid);
		}

		public ColorAttribute()
		{
		}
	}

	/**
	 * Never throws: "TRUE" gives true and any other text, including "1", gives false.
	 */
	public static class BooleanAttribute extends Attribute
	{

		public Object getValue()
		{
			return new Boolean(m_value);
		}

		public Class getValueType()
		{
			return Boolean.TYPE;
		}

		public void setValue(String value)
		{
			m_value = "true".equalsIgnoreCase(value);
		}

		public static String toString(boolean value)
		{
			return String.valueOf(value);
		}

		public boolean m_value;

		public BooleanAttribute()
		{
		}
	}

	/**
	 * Collects attribute name and value pairs on one detached element, so they can be passed to
	 * methods such as buildFormat that take an Element.
	 */
	public static class AttributeHolder
	{

		/**
		 * One Document is created on first use and shared by every holder; factory or parser
		 * configuration failures become F1Exception with code 75.
		 */
		private static Document getDocument()
			throws F1Exception
		{
			if(m_document == null)
				try
				{
					m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				}
				catch(ParserConfigurationException pce)
				{
					throw new F1Exception((short)75);
				}
				catch(FactoryConfigurationError fce)
				{
					throw new F1Exception((short)75);
				}
			return m_document;
		}

		/**
		 * The element is created lazily and never added to the document tree.
		 */
		public Element getElement()
			throws F1Exception
		{
			if(m_element == null)
				m_element = getDocument().createElement("range-builder-attribute-element");
			return m_element;
		}

		/**
		 * A null name is ignored; an existing attribute with the same name is overwritten.
		 */
		public void setAttribute(String name, String value)
			throws F1Exception
		{
			if(name != null)
				getElement().setAttribute(name, value);
		}

		/**
		 * Each row must hold the name at index 0 and the value at index 1; a shorter row throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public void setAttributes(String attributes[][])
			throws F1Exception
		{
			if(attributes == null)
				return;
			for(int i = 0; i < attributes.length; i++)
				setAttribute(attributes[i][0], attributes[i][1]);

		}

		/**
		 * Copies every attribute of element onto this holder, overwriting same-named ones and
		 * keeping the rest.
		 */
		public void setAttributes(Element element)
			throws F1Exception
		{
			if(element == null || element == this)
				return;
			NamedNodeMap map = element.getAttributes();
			int len = map.getLength();
			for(int i = 0; i < len; i++)
			{
				Attr attr = (Attr)map.item(i);
				setAttribute(attr.getName(), attr.getValue());
			}

		}

		public void setAttributes(AttributeHolder element)
			throws F1Exception
		{
			if(element != null)
				setAttributes(element.getElement());
		}

		/**
		 * Always removes item(0) because the attribute map is live and shrinks after each removal;
		 * the loop ends when item(0) returns null for an empty map.
		 */
		public void clearAttributes()
			throws F1Exception
		{
			NamedNodeMap map = getElement().getAttributes();
			Attr attr;
			while((attr = (Attr)map.item(0)) != null) 
				getElement().removeAttributeNode(attr);
		}

		/**
		 * As with getAttribute elsewhere, an attribute set to an empty string counts as absent.
		 */
		public boolean hasAttribute(String name)
			throws F1Exception
		{
			return getElement().getAttribute(name).length() > 0;
		}

		private static Document m_document = null;
		private Element m_element;

		public AttributeHolder()
		{
			m_element = null;
		}
	}

	/**
	 * Base for the typed parsers: subclasses store the parsed value in their own m_value field,
	 * and check reports false only when setValue throws NumberFormatException.
	 */
	public static abstract class Attribute
	{

		/**
		 * A missing or empty attribute returns false without calling setValue, so m_value is left
		 * unchanged.
		 */
		public boolean check(Element element, String name)
		{
			String s = element.getAttribute(name);
			if(s.length() != 0)
				try
				{
					setValue(s);
					return true;
				}
				catch(NumberFormatException nfe)
				{
					return false;
				}
			else
				return false;
		}

		public boolean check(String s)
		{
			try
			{
				setValue(s);
				return true;
			}
			catch(NumberFormatException nfe)
			{
				return false;
			}
		}

		public abstract Class getValueType();

		public abstract void setValue(String s);

		public abstract Object getValue();

		public Attribute()
		{
		}
	}

	/**
	 * Caches numbers parsed from text that the key map does not name, so repeated numeric strings
	 * are found by lookup instead of being parsed again.
	 */
	private static class String2IntMap extends com.f1j.util.String2IntMap
	{

		/**
		 * A miss is signalled by keyMap returning its own invalidValue, which becomes an
		 * InvalidValueException.
		 */
		private synchronized int lookupValue(com.f1j.util.String2IntMap keyMap, String key)
			throws InvalidValueException
		{
			int value = keyMap.lookup(key);
			if(value == keyMap.invalidValue())
				throw new InvalidValueException();
			else
				return value;
		}

		// tries the key map, then this map, then parses the key as a number and caches it here
		int decodeValue(com.f1j.util.String2IntMap keyMap, String key)
			throws InvalidValueException
		{
			com.f1j.util.String2IntMap searchMap = keyMap;
			int value = keyMap.invalidValue();
			do
			{
				try
				{
					value = lookupValue(searchMap, key);
					searchMap = null;
				}
				catch(InvalidValueException ive)
				{
					// On a miss the search moves from keyMap to this map; on a second miss the key
					// is parsed as a number. Setting searchMap to null ends the loop.
					if(searchMap != this)
						searchMap = this;
					else
						try
						{
							// With the border map, "7" misses both maps, parseInt("7", 10) gives 7
							// and it is stored here, so the next "7" is found in this map; text
							// that does not parse throws InvalidValueException.
							value = m_radix == RADIX_UNSPECIFIED ? Integer.decode(key).intValue() : Integer.parseInt(key, m_radix);
							synchronized(this)
							{
								put(key, value);
								searchMap = null;
							}
						}
						catch(NumberFormatException nfe)
						{
							throw new InvalidValueException();
						}
				}
			} while(searchMap != null);
			return value;
		}

		/**
		 * The invalid value is what lookupValue compares against when this map is searched; the
		 * getters pass -1.
		 */
		String2IntMap(int invalidValue)
		{
			m_invalidValue = invalidValue;
		}

		String2IntMap(int invalidValue, int radix)
		{
			m_invalidValue = invalidValue;
			m_radix = radix;
		}

		public synchronized int invalidValue()
		{
			return m_invalidValue;
		}

		/**
		 * Reports this map to its base class as case-insensitive.
		 */
		public boolean isCaseSensitive()
		{
			return false;
		}

		/**
		 * Selects Integer.decode instead of Integer.parseInt with a fixed radix.
		 */
		private static final int RADIX_UNSPECIFIED = -1;
		private int m_radix = RADIX_UNSPECIFIED;
		private int m_invalidValue = Integer.MIN_VALUE;

	}

	/**
	 * Checked exception used inside this class to signal that text could not be decoded by name or
	 * number.
	 */
	private static class InvalidValueException extends Exception
	{

		public InvalidValueException()
		{
		}

		public InvalidValueException(String message)
		{
			super(message);
		}
	}

	/**
	 * Converts between attribute text and the short codes of operators and alignments; a code is
	 * the position of its text in the array.
	 */
	private static class Map
	{

		public static short mapOperator(String operator)
		{
			// Unknown operator text maps to 1, the index of "between"; for example "<=" maps to 8.
			return mapLookup(m_operatorMap, operator, (short)8, (short)1);
		}

		public static String mapOperator(int operator)
		{
			// Indexes the array directly, so a code outside 0 to 8 throws
			// ArrayIndexOutOfBoundsException.
			return m_operatorMap[operator];
		}

		public static short mapHorizontalAlignment(String alignment)
		{
			// Unknown text maps to 0, "general"; for example "right" maps to 3.
			return mapLookup(m_horizontalAlignmentMap, alignment, (short)6, (short)0);
		}

		public static String mapHorizontalAlignment(int alignmentIndex)
		{
			return m_horizontalAlignmentMap[alignmentIndex];
		}

		public static short mapVerticalAlignment(String alignment)
		{
			// Unknown text maps to 2, "bottom"; for example "center" maps to 1.
			return mapLookup(m_verticalAlignmentMap, alignment, (short)2, (short)2);
		}

		public static String mapVerticalAlignment(int alignmentIndex)
		{
			return m_verticalAlignmentMap[alignmentIndex];
		}

		/**
		 * Linear, case-sensitive scan of positions 0 to max inclusive, so max must be the last
		 * valid index; a null key throws NullPointerException.
		 */
		public static short mapLookup(String array[], String key, short max, short defval)
		{
			for(short i = 0; i <= max; i++)
				if(key.equals(array[i]))
					return i;

			return defval;
		}

		private static final short m_operatorMapMax = 8;

		private static final short m_operatorMapDefault = 1;

		/**
		 * Order matters: each position is the operator code read and written by buildCondition and
		 * toXml.
		 */
		private static final String m_operatorMap[] = {
			"none", "between", "notbetween", "=", "!=", ">", "<", ">=", "<="
		};

		private static final short m_horizontalAlignmentMapMax = 6;

		private static final short m_horizontalAlignmentMapDefault = 0;

		private static final String m_horizontalAlignmentMap[] = {
			"general", "left", "center", "right", "fill", "justify", "across"
		};

		private static final short m_verticalAlignmentMapMax = 2;

		private static final short m_verticalAlignmentMapDefault = 2;

		private static final String m_verticalAlignmentMap[] = {
			"top", "center", "bottom"
		};

		public Map()
		{
		}
	}

}
