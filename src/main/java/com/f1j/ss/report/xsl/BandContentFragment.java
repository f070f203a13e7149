/*
 * Builds a DOM fragment of row and cell elements that describes the cells of one report band. The
 * constructor captures the sheet, styles, contained defined names, conditional formats, result set
 * model and range origin from the template model. build runs the inherited setup first and then
 * lets the band drive an inner visitor through onStartRow, onCell and onEndRow for each row. The
 * visitor keeps per-row state: the count of pending skipped columns, the cells still covered by a
 * horizontal merge, and whether every cell shares one style so that the style can be moved up to
 * the row. Formula cells are unparsed, and each database field they mention becomes an
 * xsl:value-of that selects a group field variable.
 */
package com.f1j.ss.report.xsl;

import com.f1j.data.XML2Format;
import com.f1j.data.adapter.RsmlGenerator;
import com.f1j.paint.Font;
import com.f1j.paint.MFCharBuffer;
import com.f1j.paint.MFTextRuns;
import com.f1j.ss.BookImpl;
import com.f1j.ss.Cell;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.HyperlinkImpl;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.report.Band;
import com.f1j.ss.report.CellVisitor;
import com.f1j.ss.report.ConditionalFormatCollection;
import com.f1j.ss.report.ConditionalFormatXmlSerializer;
import com.f1j.ss.report.GroupingLevel;
import com.f1j.ss.report.NameRegionMap;
import com.f1j.ss.report.ResultSetModel;
import com.f1j.ss.report.Style;
import com.f1j.ss.report.StyleCollection;
import com.f1j.ss.report.TemplateModel;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;
import com.f1j.xml.XmlIdentifier;
import com.f1j.xml.dom.Helpers;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class BandContentFragment extends Fragment {
	private Sheet m_sheet;

	private StyleCollection m_styles;

	/**
	 * Looked up with offsets relative to the range origin (m_nRow1, m_nCol1), not with absolute
	 * sheet coordinates.
	 */
	private Generator.CellVirtualNameMap m_cellVirtualNameMap;

	/**
	 * Queried with absolute sheet coordinates, one cell at a time, in setCellVirtualDefinedName.
	 */
	private NameRegionMap m_savedDefNames;

	private ConditionalFormatCollection m_conditionalFmts;

	private ResultSetModel m_rsm;

	/**
	 * Top-left corner of the template range: the base for relative virtual-name lookups and the
	 * origin passed to formula unparsing.
	 */
	private int m_nRow1;

	private int m_nCol1;

	private final Generator.FieldNameToVariableMap m_fieldMap;

	/**
	 * super.build must run first, because the visitor appends rows to the inherited fragment and
	 * creates its nodes from the inherited document.
	 */
	public DocumentFragment build(Document doc, Band band) {
		super.build(doc, band);
		band.visit(new BandContentCellVisitor());
		return m_docFragment;
	}

	public BandContentFragment(TemplateModel tm,
			Generator.CellVirtualNameMap cellVirtualNameMap,
			Generator.FieldNameToVariableMap fieldMap) {
		m_cellVirtualNameMap = cellVirtualNameMap;
		m_savedDefNames = tm.getContainedDefinedNames();
		m_sheet = tm.getSheet();
		m_styles = tm.getStyles();
		m_conditionalFmts = tm.getConditionalFormats();
		m_rsm = tm.getResultSetModel();
		m_nRow1 = tm.getRange().getRow1();
		m_nCol1 = tm.getRange().getCol1();
		m_fieldMap = fieldMap;
	}

	/**
	 * Unknown type codes fall back to their decimal text, so a code the map lacks, such as 7, is
	 * written as "7".
	 */
	private static String encodeHyperlinkType(int nHlinkType) {
		String strHlinkType;
		strHlinkType = HyperlinkImpl.HyperlinkTypeMap.getInstance().lookup(nHlinkType);
		if (strHlinkType == null) {
			strHlinkType = String.valueOf(nHlinkType);
		}
		return strHlinkType;
	}

	/**
	 * Receives callbacks from band.visit. onStartRow resets the per-row skip and style tracking,
	 * onCell adds to it, and onEndRow settles it; the merge counter is not reset between rows.
	 */
	private final class BandContentCellVisitor implements CellVisitor {
		private int m_nRow = -1;

		private int m_nCol = -1;

		private Cell m_cell = null;

		private Element m_curRowElement = null;

		private Element m_curCellElement = null;

		/**
		 * Columns left out since the last appended cell; the next cell that has content records
		 * this count in its skip attribute.
		 */
		private int m_skipCol = 0;

		private int m_maxWidth = -1;

		/**
		 * Cells to the right of a horizontal merge anchor that onCell must still swallow without
		 * output.
		 */
		private int m_mergedCellCount = 0;

		/**
		 * Style name of the first styled cell in the row; it is compared against every later cell.
		 */
		private String m_styleName = null;

		/**
		 * Cleared by the first differing style or by any gap in the row.
		 */
		private boolean m_entireRowUsesSameStyle = true;

		/**
		 * Makes sure begin-group is written only on the first row this visitor sees.
		 */
		private boolean m_bDoneBeginRowGroup = false;

		public boolean onStartRow(int nRow) {
			m_nRow = nRow;
			m_curRowElement = m_document.createElement("row");
			m_docFragment.appendChild(m_curRowElement);

			if (m_sheet.isRowHidden(m_nRow)) {
				m_curRowElement.setAttribute("hidden", "true");
			}

			// If default heights are automatic, only a fixed-height row needs an explicit height.
			// If they are not, an automatic row is marked auto and a fixed row is written only
			// when it differs from the default. An automatic row under an automatic default gets
			// nothing.
			boolean rowHeightsAutomatic = m_sheet.isDefaultRowHeightAutomatic();
			boolean autoHeight = m_sheet.isRowHeightAutomatic(m_nRow);
			int height = m_sheet.getRowHeight(m_nRow);
			if (rowHeightsAutomatic && !autoHeight) {
				m_curRowElement.setAttribute("height-twips", String
						.valueOf(height));
			} else if (!rowHeightsAutomatic) {
				if (autoHeight) {
					m_curRowElement.setAttribute("height", "auto");
				} else {
					if (height != m_sheet.getDefaultRowHeight()) {
						m_curRowElement.setAttribute("height-twips", String
								.valueOf(height));
					}
				}
			}

			int outline = m_sheet.getRowOutlineLevel(m_nRow);
			if (outline > 0) {
				m_curRowElement.setAttribute("outline", String
						.valueOf(outline));
			}

			// Outline type 2 is the value this code treats as collapsed.
			boolean collapsed = m_sheet.getRowOutlineType(m_nRow) == 2;
			if (collapsed) {
				m_curRowElement.setAttribute("collapsed", String
						.valueOf(collapsed));
			}

			// A break at this row is found by asking for the next break after the previous row;
			// for row 5, getNextBreak(4) must return 5.
			if (m_sheet.getPrintInfo().getRowBreaks().getNextBreak(m_nRow - 1) == m_nRow) {
				m_curRowElement.setAttribute("page-break", "true");
			}

			GroupingLevel group = m_band.getGroup();
			if (group.isRowGroup() && !m_bDoneBeginRowGroup) {
				m_curRowElement.setAttribute("begin-group", m_band.getGroup()
						.getName());
				m_bDoneBeginRowGroup = true;
			}

			m_skipCol = 0;

			m_styleName = null;
			m_entireRowUsesSameStyle = true;
			return true;
		}

		/**
		 * When the row kept one style, the style moves to the row element and the cell styles are
		 * removed. Cells that had only a style then become empty, so the skip counts are
		 * recomputed. Example: cells A (style only), B (style and text) and C (style only) give A
		 * removed, B with skip="1", and C kept, because trailing empties are cut from the removal
		 * list.
		 */
		public boolean onEndRow(int nRow) {
			if (m_entireRowUsesSameStyle) {
				m_curRowElement.setAttribute("style", m_styleName);
				NodeList listCells = m_curRowElement
						.getElementsByTagName("cell");
				if (listCells.getLength() > 0) {
					m_skipCol = 0;
					Vector v = new Vector();
					for (int row = 0; row < listCells.getLength(); ++row) {
						Element e = (Element) listCells.item(row);
						e.removeAttribute("style");
						if (e.hasChildNodes()
								|| e.getAttributes().getLength() > 0) {
							if (m_skipCol > 0) {
								e.setAttribute("skip", String
										.valueOf(m_skipCol));
								m_skipCol = 0;
							}
						} else {
							m_skipCol++;
							v.addElement(e);
						}
					}
					if (m_skipCol > 0) {
						// handle unwanted skip on last elements in sequence
						v.setSize(v.size() - m_skipCol);
						m_skipCol = 0;
					}
					Enumeration enu = v.elements();
					while (enu.hasMoreElements()) {
						m_curRowElement.removeChild((Element) enu
								.nextElement());
					}
				}
			}

			// The appended cell covers one of the trailing columns itself, so three trailing
			// skipped columns give a cell with skip="2".
			if (m_skipCol > 0) {
				Element e = m_document.createElement("cell");
				m_curRowElement.appendChild(e);
				if (m_skipCol > 1) {
					// if there's only 1 cell wide skip, omit the skip attribute
					e.setAttribute("skip", Integer.toString(m_skipCol
							- 1));
				}
			}
			return true;
		}

		/**
		 * There are three branches: an empty slot emits a cell only when it has a virtual name, a
		 * slot covered by a merge is consumed silently without adding to the skip count, and
		 * anything else gets a fully built cell.
		 */
		public boolean onCell(int nRow, int nCol, Cell cell) {
			m_curCellElement = null;
			m_nCol = nCol;
			m_cell = cell;

			m_maxWidth = Math.max(m_nCol, m_maxWidth);

			if (m_cell == null) {
				if (currentCellHasVirtualName()) {
					m_curCellElement = m_document.createElement("cell");
				} else {
					m_skipCol++;
					m_entireRowUsesSameStyle = false;
				}
			} else if (m_mergedCellCount > 0) {
				--m_mergedCellCount;
			} else {
				m_curCellElement = m_document.createElement("cell");

				// setCellStyle also updates the row's uniform-style tracking, so it must run for
				// every built cell.
				setCellVirtualDefinedName();
				setCellStyle();
				setHidden();
				setCellConditionalFormat();

				// Hyperlinks produced by formulas are left out; only stored hyperlinks become
				// attributes.
				if (m_sheet.isHyperlink(m_nRow, m_nCol)
						&& !((SheetImpl) m_sheet)
								.isFormulaHyperlink(m_nRow, m_nCol)) {
					setCellHyperlink();
				}

				if (m_cell.getFormat().isMergedCell()) {
					setMergedCells();
				}

				setCellContent();
			}

			// When skips are pending, a cell with content takes the skip count, while an empty one
			// counts as one more skipped column instead. A cell is appended only when no skip is
			// pending.
			if (m_curCellElement != null) {
				setCellVirtualName();

				if (m_skipCol > 0) {
					if (m_curCellElement.hasChildNodes()
							|| m_curCellElement.getAttributes()
									.getLength() > 0) {
						m_curCellElement.setAttribute("skip", String
								.valueOf(m_skipCol));
						m_skipCol = 0;
					} else {
						// don't append empty <cell>s to the output
						m_entireRowUsesSameStyle = false;
						m_skipCol++;
					}
				}

				if (m_skipCol == 0) {
					m_curRowElement.appendChild(m_curCellElement);
				}
			}
			return true;
		}

		/**
		 * Written only when the cell's hidden flag differs from its row's, so a visible cell in a
		 * hidden row gets hidden="false".
		 */
		private void setHidden() {
			if (m_sheet.isRowHidden(m_nRow) != m_cell.getFormat().isHidden()) {
				m_curCellElement.setAttribute("hidden", m_cell.getFormat().isHidden() ? "true"
						: "false");
			}
		}

		/**
		 * A cell without a style counts as the empty name, so an unstyled cell next to a styled
		 * one breaks the uniform-style flag.
		 */
		private void setCellStyle() {
			Style style = m_styles.getStyleForFormat(m_cell.getFormat());
			String styleName = (style == null) ? "" : style.getName();
			if (styleName.length() > 0) {
				m_curCellElement.setAttribute("style", styleName);
			}

			if (m_styleName == null) {
				m_styleName = styleName;
			}
			if (m_entireRowUsesSameStyle && !styleName.equals(m_styleName)) {
				m_entireRowUsesSameStyle = false;
			}
		}

		/**
		 * Asks the sheet for conditional formats on a single-cell area and refers to them by the
		 * name of their shared serializer.
		 */
		private void setCellConditionalFormat() {
			TArea[] rangeOfCell = new TArea[1];
			rangeOfCell[0] = new TArea(m_nRow, m_nCol, m_nRow, m_nCol);
			ConditionalFormat[] cFmt = m_sheet
					.getConditionalFormats(rangeOfCell);
			if (cFmt.length > 0) {
				ConditionalFormatXmlSerializer saver = m_conditionalFmts
						.getSerializerForConditionalFormats(cFmt);
				m_curCellElement.setAttribute("conditional", saver.getName());
			}
		}

		/**
		 * Example: the cell at row 12, column 3 with origin (10, 2) is looked up at (2, 1).
		 */
		private boolean currentCellHasVirtualName() {
			String strVirtualName = m_cellVirtualNameMap.getCellVirtualName(
					m_nRow - m_nRow1, m_nCol - m_nCol1);
			return (strVirtualName != null && strVirtualName.length() > 0);
		}

		private void setCellVirtualName() {
			String strVirtualName = m_cellVirtualNameMap.getCellVirtualName(
					m_nRow - m_nRow1, m_nCol - m_nCol1);
			if (!StringHelpers.isNullOrEmpty(strVirtualName)) {
				m_curCellElement.setAttribute("virtual-names", strVirtualName);
			}
		}

		/**
		 * Names are comma-joined; a cell covered by "Total" and "Sum" gets "Total,Sum".
		 */
		private void setCellVirtualDefinedName() {
			StringBuffer virtualDefinedName = new StringBuffer();
			String[] saNames = m_savedDefNames.getNamesForCell(m_nRow, m_nCol);
			for (int ii = 0; ii < saNames.length; ii++) {
				if (virtualDefinedName.length() > 0) {
					virtualDefinedName.append(',');
				}
				virtualDefinedName.append(saNames[ii]);
			}
			if (virtualDefinedName.length() > 0) {
				m_curCellElement.setAttribute("virtual-defined-name",
						virtualDefinedName.toString());
			}
		}

		/**
		 * All three values are read before any attribute is set, so a failing read leaves the cell
		 * with no hyperlink attributes at all.
		 */
		private void setCellHyperlink() {
			try {
				String strHlink = m_sheet.getHyperlinkText(m_nRow, m_nCol);
				String strHlinkTip = m_sheet.getHyperlinkToolTipText(m_nRow,
						m_nCol);
				int nHlinkType = m_sheet.getHyperlinkType(m_nRow, m_nCol);
				m_curCellElement.setAttribute("hlink", strHlink);
				m_curCellElement.setAttribute("hlink-type", encodeHyperlinkType(nHlinkType));
				m_curCellElement.setAttribute("hlink-tooltip", strHlinkTip);
			} catch (F1Exception GetHlinkX) {
			}
		}

		/**
		 * Example: a merge three columns wide sets the counter to 2 and writes
		 * merge-horizontal="3".
		 */
		private void setMergedCells() {
			// only the horizontal extent of the merge is handled here; the
			// following covered cells of this row are skipped in onCell
			m_mergedCellCount = m_sheet.getMergedCell(m_nRow, m_nCol).getNrCols() - 1;

			m_curCellElement.setAttribute("merge-horizontal", String
					.valueOf(m_mergedCellCount + 1));
		}

		/**
		 * A negative sheet type marks a formula, and setFormula decides its type. Otherwise the
		 * cell text is written as plain or rich text, and codes 2, 1 and 3 map to text, number and
		 * boolean; any other code gets no type attribute.
		 */
		private void setCellContent() {
			String type = null;
			final short nType = m_sheet.getType(m_nRow, m_nCol);
			if (nType < 0) {
				type = setFormula();
			} else {
				CharBuffer charBuffer = m_cell.getCharBuffer(m_cell.m_sheet
						.getBook().getGroup());
				if (!charBuffer.isEmpty()) {
					if (m_cell.containsRichText())
						setRichTextCellContent((MFCharBuffer) charBuffer);
					else
						m_curCellElement.appendChild(m_document
								.createTextNode(charBuffer.toString()));
				}
				if (nType == 2)
					type = "text";
				else if (nType == 1)
					type = "number";
				else if (nType == 3)
					type = "boolean";
			}
			if (type != null) {
				m_curCellElement.setAttribute("type", type);
			}
		}

		/**
		 * Each run spans from its position to the next position or to the buffer end. Its font is
		 * compared with the cell font, or the book default when the format has no font. A
		 * differing name, size or color goes on a font element, and differing italic, bold,
		 * strikeout and underline nest as i, b, s and u with the text innermost; a bold-only run
		 * becomes a bare b element.
		 */
		private void setRichTextCellContent(MFCharBuffer charBuffer) {

			MFTextRuns runs = charBuffer.getTextRuns();

			Font defaultFont = m_cell.getFormat().isUseFont() ? m_cell
					.getFormat().getFont() : m_sheet.getBook().getDefaultFont();

			int[] positions = runs.getPositions();

			for (int i = 0; i < positions.length; ++i) {
				Element parent = m_curCellElement;
				CharBuffer run = charBuffer.substring(positions[i],
						(i < positions.length - 1) ? positions[i + 1]
								: charBuffer.length());
				Font font = runs.getFont(i);

				Element fontElement = m_document.createElement("font");

				if (!font.getName().equals(defaultFont.getName())) {
					fontElement.setAttribute("name", font.getName());
				}

				if (font.getHeight() != defaultFont.getHeight()) {
					fontElement.setAttribute("size", String.valueOf(font
							.getHeight()));
				}

				if (font.getColor() != defaultFont.getColor()) {
					fontElement.setAttribute("color",
							XML2Format.ColorAttribute
									.toString(m_sheet
											.getBook()
											.getPalette()
											.getRGB(
													font
															.getColor())));
				}
				// A font element without attributes is dropped, so the nesting then starts at the
				// cell itself.
				if (fontElement.getAttributes().getLength() > 0) {
					parent.appendChild(fontElement);
					parent = fontElement;
				}

				if (font.getItalic() != defaultFont.getItalic()) {
					Element italic = m_document.createElement("i");
					parent.appendChild(italic);
					parent = italic;
				}

				if (font.getBold() != defaultFont.getBold()) {
					Element bold = m_document.createElement("b");
					parent.appendChild(bold);
					parent = bold;
				}

				if (font.getStrikeout() != defaultFont.getStrikeout()) {
					Element strike = m_document.createElement("s");
					parent.appendChild(strike);
					parent = strike;
				}

				if (font.getUnderline() != defaultFont.getUnderline()) {
					Element under = m_document.createElement("u");
					parent.appendChild(under);
					parent = under;
				}

				if (run.length() > 0) {
					parent.appendChild(Helpers.textForXsl(run.toString(),
							m_document));
				}
			}
		}

		/**
		 * Unparses the formula relative to the range origin and splits it into literal text and
		 * tokens prefixed with FLD:. It returns the field's type name only when the formula is
		 * exactly one field, and null otherwise.
		 */
		private String setFormula() {
			String type = null;

			BookImpl book = (BookImpl) m_sheet.getBook();

			CharBuffer translatedFormula = book.getCalcEngine().unparse(m_cell
					.getFormula(), book, (SheetImpl) m_sheet, m_nRow1, m_nCol1,
					m_sheet.getBook().getGroup().getBasicLocaleInfo(
							1073807362), 786432, m_band.getGroup().getCalcIdentifier());

			DocumentFragment docFragmentTranslatedFormula = m_document
					.createDocumentFragment();

			DatabaseFieldFormulaTokenizer tokenizer = new DatabaseFieldFormulaTokenizer(
					translatedFormula);
			Vector stringValueOf = new Vector();
			Vector strictDoubleValueOf = new Vector();

			int nDatabaseFieldsInFormula = 0;
			int nTextElementsInFormula = 0;
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (!token.startsWith("FLD:")) {
					docFragmentTranslatedFormula.appendChild(Helpers
							.textForXsl(token, m_document));
					nTextElementsInFormula++;
					continue;
				}

				// The variable scope is resolved by walking the group tree from the band's group;
				// if the lookup throws, g stays where the walk stopped and type is not updated.
				boolean bLookupInOuterScope = false;
				String fieldName = token.substring(4);

				GroupingLevel g = m_band.getGroup();
				try {
					int nFieldIndex = m_rsm.getFieldIndex(fieldName);

					int nGroupLevel = m_rsm.getMetaData().getFieldGroup(
							nFieldIndex);
					if (nGroupLevel == -1) {
						// fields without a group level belong to the first row group
						for (; !g.isRowGroup(); g = g.getFirstChild())
							;
					} else {
						// From an inner group, climb to the child of the nearest range group; from
						// a range group, take its first child. Then descend one child per level,
						// so a level-1 field under range group R resolves to R's first child's
						// first child.
						if (!g.isRangeGroup()) {
							for (; !g.getParent().isRangeGroup(); g = g
									.getParent())
								;
						} else {
							g = g.getFirstChild();
						}

						// descend one child per group level of the field
						int nChildLevelDrops = nGroupLevel;
						while (nChildLevelDrops-- > 0) {
							g = g.getFirstChild();
						}
					}

					// A field from a group inside the band's group is read from that group's first
					// record, or its last record in a footer.
					bLookupInOuterScope = m_band.getGroup().isOuterTo(g);

					type = RsmlGenerator.getTypeName(m_rsm
							.getFieldType(nFieldIndex));
				} catch (Exception x) {
				}

				Element xslValueOf = m_document.createElement("xsl:value-of");
				docFragmentTranslatedFormula.appendChild(xslValueOf);

				// Example: group Orders, variable amt, outer scope, footer band gives
				// $LAST_Orders_fields[$amt].
				StringBuffer selectExpression = new StringBuffer();
				String groupName = XmlIdentifier.makeValid(g.getName());

				fieldName = m_fieldMap.getValidVariableName(fieldName);
				selectExpression.append('$');
				if (bLookupInOuterScope) {
					selectExpression
							.append(m_band.isFooter() ? "LAST" : "FIRST");
					selectExpression.append('_');
				}
				selectExpression.append(groupName);
				selectExpression.append("_fields[$");
				selectExpression.append(fieldName);
				selectExpression.append(']');

				xslValueOf.setAttribute("select", selectExpression.toString());

				// These are remembered so that a mixed formula can quote text fields and mark
				// double fields.
				if ("text".equals(type)) {
					stringValueOf.add(xslValueOf);
				} else if ("double".equals(type)) {
					strictDoubleValueOf.add(xslValueOf);
				}

				nDatabaseFieldsInFormula++;
			}

			// A lone field is emitted as the cell's value; anything else becomes a formula
			// attribute.
			boolean bReturnType = nDatabaseFieldsInFormula == 1
					&& nTextElementsInFormula == 0;

			// Text fields are wrapped in double quotes so their values read as string literals,
			// and double fields get a "##" prefix.
			if (!bReturnType) {

				final String QT = "\"";
				for (Enumeration enu = stringValueOf.elements(); enu
						.hasMoreElements();) {
					Element e = (Element) enu.nextElement();
					Node next = e.getNextSibling();
					Node parent = e.getParentNode();
					parent.insertBefore(m_document.createTextNode(QT), e);
					Text closeQuote = m_document.createTextNode(QT);
					if (next != null)
						parent.insertBefore(closeQuote, next);
					else
						parent.appendChild(closeQuote);
				}

				final String DD = "##";

				for (Enumeration enu = strictDoubleValueOf.elements(); enu
						.hasMoreElements();) {
					Element e = (Element) enu.nextElement();
					e.getParentNode().insertBefore(m_document.createTextNode(DD),
							e);
				}

				NodeList list = docFragmentTranslatedFormula.getChildNodes();
				Node child1 = list.item(0);
				// A formula that is still one text node goes into a plain attribute; otherwise an
				// xsl:attribute builds it at transform time.
				if (list.getLength() == 1
						&& child1.getNodeType() == Node.TEXT_NODE) {

					m_curCellElement.setAttribute("formula", child1
							.getNodeValue());
				} else {
					Element attribute = m_document.createElement("xsl:attribute");
					m_curCellElement.appendChild(attribute);
					attribute.setAttribute("name", "formula");
					attribute.appendChild(docFragmentTranslatedFormula);
				}
			} else {
				m_curCellElement.appendChild(docFragmentTranslatedFormula);
			}
			return (bReturnType) ? type : null;
		}
	}
}
