package com.f1j.ss.report.xsl;

import com.f1j.data.query.QueryMetaData;
import com.f1j.ss.Cell;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.report.Band;
import com.f1j.ss.report.BandList;
import com.f1j.ss.report.CellVisitor;
import com.f1j.ss.report.ConditionalFormatCollection;
import com.f1j.ss.report.ConditionalFormatXmlSerializer;
import com.f1j.ss.report.LevelNode;
import com.f1j.ss.report.ResultSetModel;
import com.f1j.ss.report.TemplateModel;
import com.f1j.util.InvalidStateException;
import com.f1j.xml.XmlIdentifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a template as an XSL stylesheet that turns the result set XML of its query (the
 * "rsml" document: a "data" element holding nested "group" elements, each starting with a
 * "field" for its key, and "row" elements holding the other fields) into the report range XML
 * that XML2ReportRange reads.
 * <p>
 * Each level of the grouping becomes an xsl:for-each over its elements. In a level's scope the
 * variable NAME_fields holds the fields of the current element, and FIRST_NAME_fields and
 * LAST_NAME_fields hold those of the first and last element of every inner level, which is what
 * headers and footers read fields of inner levels through. Each field has a global variable
 * holding its position among the fields of its element.
 */
public class Generator
{
	private static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";

	/**
	 * The virtual names of the template cells, by row and column relative to the template's top
	 * left cell. A cell with several names has them separated by spaces.
	 */
	public static class CellVirtualNameMap
	{
		private final Map m_names = new HashMap();

		private static Long key(int row, int col)
		{
			// The row fills the high 32 bits and the column the low ones. The mask keeps a
			// negative column from overwriting the row bits. For example, row 1, column 2 gives
			// 0x100000002.
			return new Long(((long) row << 32) | (col & 0xffffffffL));
		}

		void add(int row, int col, String name)
		{
			Long k = key(row, col);
			String old = (String) m_names.get(k);
			// A further name for the same cell is appended after a space. Repeats are kept.
			m_names.put(k, old == null ? name : old + " " + name);
		}

		public String getCellVirtualName(int row, int col)
		{
			return (String) m_names.get(key(row, col));
		}
	}

	/**
	 * The names of the stylesheet variables that hold the position of each field: valid XML
	 * names, unique, and apart from the level variables.
	 */
	public static class FieldNameToVariableMap
	{
		private final Map m_variables = new LinkedHashMap();
		private final Set m_used = new HashSet();

		public String getValidVariableName(String fieldName)
		{
			// The lookup ignores case, so "Amount" and "AMOUNT" share one variable.
			String key = fieldName.toLowerCase();
			String answer = (String) m_variables.get(key);
			if (answer == null)
			{
				String base = "fld_" + XmlIdentifier.makeValid(fieldName);
				answer = base;
				// Names that are made valid to the same text get suffixes from 2. For example, the
				// second "fld_a_b" becomes "fld_a_b_2".
				for (int i = 2; m_used.contains(answer); i++)
					answer = base + "_" + i;
				m_used.add(answer);
				m_variables.put(key, answer);
			}
			return answer;
		}
	}

	private Document m_document;
	private TemplateModel m_template;
	private final CellVirtualNameMap m_cellVirtualNames = new CellVirtualNameMap();
	private final FieldNameToVariableMap m_fieldMap = new FieldNameToVariableMap();
	private final Map m_levelNamesDefined = new HashMap();

	/**
	 * Builds the stylesheet of a template.
	 * @throws InvalidStateException when the template has no bands or its query no fields
	 */
	public void build(TemplateModel template) throws InvalidStateException
	{
		m_template = template;
		// The referenced names are for the previous template. Resetting them makes isReferenced
		// gather them again for this one.
		m_referenced = null;
		m_cellVirtualNames.m_names.clear();
		BandList bands = template.getBandList();
		ResultSetModel rsm = template.getResultSetModel();
		// The metadata is needed because writeFieldVariables reads each field's group.
		if (bands == null || rsm == null || rsm.getMetaData() == null)
			throw new InvalidStateException();
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// The document must be namespace aware so that the xsl elements carry the XSL
			// namespace.
			factory.setNamespaceAware(true);
			m_document = factory.newDocumentBuilder().newDocument();
		}
		catch (javax.xml.parsers.ParserConfigurationException e)
		{
			throw new InvalidStateException();
		}

		List levels = new ArrayList();
		com.f1j.util.Array array = template.createGroupArray();
		for (int i = 0; i < array.getSize(); i++)
			levels.add(array.getObject(i));

		// This must run before makeGroups and the bands are built, which read the names it
		// collects.
		collectVirtualNames(levels, bands);

		Element stylesheet = m_document.createElementNS(XSL_NS, "xsl:stylesheet");
		stylesheet.setAttribute("version", "1.0");
		m_document.appendChild(stylesheet);
		Element output = xsl("output");
		output.setAttribute("method", "xml");
		output.setAttribute("encoding", "UTF-8");
		stylesheet.appendChild(output);

		writeFieldVariables(stylesheet, rsm);

		Element template0 = xsl("template");
		template0.setAttribute("match", "/");
		stylesheet.appendChild(template0);

		Element range = m_document.createElement("range");
		range.setAttribute("version", "1000");
		template0.appendChild(range);

		// Building starts past the outermost level. Range and row levels are also skipped inside
		// makeGroups.
		range.appendChild(makeGroups(levels, 1));
		range.appendChild(template.getStyles().toXml(m_document));
		range.appendChild(makeConditionals());
		TArea area = template.getRange();
		range.appendChild(new ColumnInfoFragment(template.getSheet(), area, false).build(m_document, null));

		// The outermost level's scope is each rsml/data element.
		Element data = xsl("for-each");
		data.setAttribute("select", "rsml/data");
		range.appendChild(data);
		writeLevel(data, levels, 0, bands);
	}

	private Element xsl(String name)
	{
		return m_document.createElementNS(XSL_NS, "xsl:" + name);
	}

	private static String levelName(LevelNode level)
	{
		return XmlIdentifier.makeValid(level.getName());
	}

	/**
	 * One global variable per field: a group key is the first field of its group's elements;
	 * every other field counts among the fields of a row.
	 */
	private void writeFieldVariables(Element stylesheet, ResultSetModel rsm)
	{
		QueryMetaData metaData = rsm.getMetaData();
		int rowPosition = 0;
		for (int i = 0; i < rsm.getFieldCount(); i++)
		{
			int level = -1;
			try
			{
				// A field the metadata cannot place in a group counts as a row field.
				level = metaData.getFieldGroup(i);
			}
			catch (RuntimeException e)
			{
				level = -1;
			}
			// Every group key is position 1, the first field of its group element. Row fields are
			// numbered in model order, skipping keys. For example, key, a, key2, b give 1, 1, 1,
			// 2.
			int position = level >= 0 ? 1 : ++rowPosition;
			Element variable = xsl("variable");
			variable.setAttribute("name", m_fieldMap.getValidVariableName(rsm.getFieldName(i)));
			variable.setAttribute("select", String.valueOf(position));
			stylesheet.appendChild(variable);
		}
	}

	/**
	 * The virtual names of the template are the cell addresses its formulas refer to, noted for
	 * the cells, and for each level the names of the cells in its bands.
	 */
	private void collectVirtualNames(List levels, BandList bands)
	{
		final TArea range = m_template.getRange();
		final Map byLevel = new HashMap();
		bands.visitVisibleBands(new BandList.SimpleBandVisitor()
		{
			public boolean onBand(final Band band)
			{
				// All bands of one group share one buffer, so the names of a level's header,
				// detail and footer are listed together.
				final StringBuffer names = byLevel.containsKey(band.getGroup())
					? (StringBuffer) byLevel.get(band.getGroup()) : new StringBuffer();
				byLevel.put(band.getGroup(), names);
				band.visit(new CellVisitor()
				{
					public boolean onStartRow(int row)
					{
						return true;
					}

					public boolean onCell(int row, int col, Cell cell)
					{
						String name = cellName(row, col);
						if (isReferenced(name))
						{
							// The name is the absolute sheet address, but the map's key is
							// relative to the range's top left cell.
							m_cellVirtualNames.add(row - range.getRow1(), col - range.getCol1(), name);
							if (names.length() > 0)
								names.append(' ');
							names.append(name);
						}
						return true;
					}

					public boolean onEndRow(int row)
					{
						return true;
					}
				});
				return true;
			}
		});
		for (Iterator it = levels.iterator(); it.hasNext();)
		{
			Object level = it.next();
			StringBuffer names = (StringBuffer) byLevel.get(level);
			// A level with no visible bands gets "", so makeGroups writes no virtual-ranges
			// attribute for it.
			m_levelNamesDefined.put(level, names == null ? "" : names.toString());
		}
	}

	private Set m_referenced;

	/** Whether a formula of the template refers to the cell address as a virtual name. */
	private boolean isReferenced(String name)
	{
		// The set is built once per build, at the first lookup.
		if (m_referenced == null)
		{
			m_referenced = new HashSet();
			m_template.visit(new TemplateModel.VirtualReferenceVisitor()
			{
				public boolean onVRef(com.f1j.ss.CalcVirtualReference vref)
				{
					com.f1j.util.StringToken token = vref.getVirtualName(null);
					if (token != null)
					{
						String s = token.toString();
						// Only the part after the last '.' or '!' is kept, upper-cased, to match
						// cellName. For example, "S!b5" gives "B5".
						int dot = Math.max(s.lastIndexOf('.'), s.lastIndexOf('!'));
						m_referenced.add((dot >= 0 ? s.substring(dot + 1) : s).toUpperCase());
					}
					return true;
				}
			});
		}
		return m_referenced.contains(name);
	}

	private static String cellName(int row, int col)
	{
		StringBuffer letters = new StringBuffer();
		// Columns are lettered in base 26 with no zero digit: 0 is A, 25 is Z, 26 is AA. Row 0,
		// column 27 gives "AB1".
		for (int c = col + 1; c > 0; c = (c - 1) / 26)
			letters.insert(0, (char) ('A' + (c - 1) % 26));
		return letters.append(row + 1).toString();
	}

	/**
	 * The "groups" element: the groups nested outermost first. The range and the rows are left
	 * out; the reader's grouping makes them itself.
	 */
	private Element makeGroups(List levels, int index)
	{
		Element groups = m_document.createElement("groups");
		Element parent = groups;
		for (int i = index; i < levels.size(); i++)
		{
			LevelNode level = (LevelNode) levels.get(i);
			// Range and row levels have no group element of their own.
			if (level.isRangeGroup() || level.isRowGroup())
				continue;
			Element group = m_document.createElement("group");
			group.setAttribute("name", level.getName());
			String names = (String) m_levelNamesDefined.get(level);
			if (names != null && names.length() > 0)
				group.setAttribute("virtual-ranges", names);
			parent.appendChild(group);
			// Each group nests inside the previous one, outermost first.
			parent = group;
		}
		return groups;
	}

	/** The "conditionals" element, with one "conditional" per set of conditions of the cells. */
	private Element makeConditionals()
	{
		final Element conditionals = m_document.createElement("conditionals");
		final ConditionalFormatCollection collection = m_template.getConditionalFormats();
		final SheetImpl sheet = m_template.getSheet();
		final Set written = new HashSet();
		m_template.visit(new CellVisitor()
		{
			public boolean onStartRow(int row)
			{
				return true;
			}

			public boolean onCell(int row, int col, Cell cell)
			{
				// These are the conditional formats of this single cell.
				ConditionalFormat[] formats = sheet.getConditionalFormats(new TArea[] { new TArea(row, col, row, col) });
				if (formats == null || formats.length == 0)
					return true;
				ConditionalFormatXmlSerializer serializer = collection.getSerializerForConditionalFormats(formats);
				// Cells with the same set share a serializer name, and only the first of them is
				// written.
				if (written.add(serializer.getName()))
				{
					Element conditional = m_document.createElement("conditional");
					conditional.setAttribute("name", serializer.getName());
					for (int i = 0; i < formats.length; i++)
					{
						Element condition = m_document.createElement("condition");
						com.f1j.data.XML2Format.toXml(formats[i], condition);
						conditional.appendChild(condition);
					}
					conditionals.appendChild(conditional);
				}
				return true;
			}

			public boolean onEndRow(int row)
			{
				return true;
			}
		});
		return conditionals;
	}

	/**
	 * Writes the scope of the level at index into parent: its variables, its header, the next
	 * level (or, for the rows, the detail band) and its footer.
	 */
	private void writeLevel(Element parent, final List levels, final int index, BandList bands)
	{
		final LevelNode level = (LevelNode) levels.get(index);
		String name = levelName(level);

		Element fields = xsl("variable");
		fields.setAttribute("name", name + "_fields");
		// The "field" children of the current element.
		fields.setAttribute("select", "field");
		parent.appendChild(fields);

		for (int inner = index + 1; inner < levels.size(); inner++)
		{
			LevelNode innerLevel = (LevelNode) levels.get(inner);
			String path = pathTo(levels, index, inner);
			Element first = xsl("variable");
			first.setAttribute("name", "FIRST_" + levelName(innerLevel) + "_fields");
			// The parentheses make [1] and [last()] pick from the whole set in document order, not
			// from each parent's children.
			first.setAttribute("select", "(" + path + ")[1]/field");
			parent.appendChild(first);
			Element last = xsl("variable");
			last.setAttribute("name", "LAST_" + levelName(innerLevel) + "_fields");
			last.setAttribute("select", "(" + path + ")[last()]/field");
			parent.appendChild(last);
		}

		// Only real groups get a begin-group marker.
		if (!level.isRangeGroup() && !level.isRowGroup())
		{
			Element begin = m_document.createElement("begin-group");
			begin.setAttribute("name", level.getName());
			parent.appendChild(begin);
		}

		Band[] own = findBands(bands, level);
		if (own[0] != null)
			parent.appendChild(buildBand(own[0]));
		// The row level writes its detail band and ends the nesting, so levels after it are not
		// written.
		if (level.isRowGroup())
		{
			if (own[1] != null)
				parent.appendChild(buildBand(own[1]));
		}
		else if (index + 1 < levels.size())
		{
			LevelNode next = (LevelNode) levels.get(index + 1);
			Element loop = xsl("for-each");
			// The next level's elements are "row" for the row level and "group" otherwise.
			loop.setAttribute("select", next.isRowGroup() ? "row" : "group");
			parent.appendChild(loop);
			writeLevel(loop, levels, index + 1, bands);
		}
		// The footer comes after all inner levels of the element.
		if (own[2] != null)
			parent.appendChild(buildBand(own[2]));
	}

	/** The path from an element of the level at from to the elements of the level at to. */
	private static String pathTo(List levels, int from, int to)
	{
		// Rows are matched at any depth below the element.
		if (((LevelNode) levels.get(to)).isRowGroup())
			return "descendant::row";
		StringBuffer path = new StringBuffer();
		// There is one "group" step per level between them. For example, from index 1 to 3 gives
		// "group/group".
		for (int i = from; i < to; i++)
		{
			if (path.length() > 0)
				path.append('/');
			path.append("group");
		}
		return path.toString();
	}

	/** The visible header, detail and footer bands of a level (null where it has none). */
	private static Band[] findBands(BandList bands, final LevelNode level)
	{
		final Band[] answer = new Band[3];
		bands.visitVisibleBands(new BandList.BandVisitor()
		{
			public boolean onHeader(Band band)
			{
				// Levels are compared by identity. When a level has several visible bands of a
				// kind, the last one visited wins.
				if (band.getGroup() == level)
					answer[0] = band;
				return true;
			}

			public boolean onRow(Band band)
			{
				if (band.getGroup() == level)
					answer[1] = band;
				return true;
			}

			public boolean onFooter(Band band)
			{
				if (band.getGroup() == level)
					answer[2] = band;
				return true;
			}
		});
		return answer;
	}

	private org.w3c.dom.Node buildBand(Band band)
	{
		// Each band gets its own fragment, since a fragment keeps only its last build.
		return new BandContentFragment(m_template, m_cellVirtualNames, m_fieldMap).build(m_document, band);
	}

	/**
	 * Writes the stylesheet built last.
	 */
	public void writeGeneratedXsl(OutputStream stream) throws IOException
	{
		// Before build there is no stylesheet to write.
		if (m_document == null)
			throw new IOException("no stylesheet has been built");
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(m_document), new StreamResult(stream));
		}
		catch (javax.xml.transform.TransformerException e)
		{
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
		// The stream is flushed, not closed. The caller closes it.
		stream.flush();
	}
}
