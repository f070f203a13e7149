package com.f1j.data;

import com.f1j.util.Array;
import com.f1j.util.F1Exception;
import com.f1j.util.F1NumberFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills data ranges from a DRML document: each range element's rows and cells become the rows
 * and cells of the ranges, formatted as their attributes say (see XML2Format). Every range given
 * gets the same content.
 * <p>
 * The walk is done by handlers for the children of the range, row and other elements, which
 * subclasses replace to read more of DRML.
 * </p>
 */
public class XML2DataRange {
    /**
     * Shared by every range and cell. A value found by check() is read from m_value of the same
     * reader right after the check, as the code below does.
     */
    protected final XML2Format m_XML2Format = new XML2Format();
    /**
     * Set at the start of each refresh. The handlers write through it, so they only work during a
     * refresh.
     */
    protected DataRangeArray m_dataRanges;
    /**
     * Made on first use by the getters below. A subclass can set these fields or override the
     * getters to read more of DRML.
     */
    protected ChildElementHandler m_rangeChildHandler;
    protected ChildElementHandler m_rowChildHandler;
    private ChildElementHandler m_groupChildHandler;
    private ChildElementHandler m_conditionalsChildHandler;

    /**
     * Handles the child elements of one kind of element.
     */
    public abstract class ChildElementHandler {
        public abstract void onElement(Element parent, Element child) throws F1Exception, F1NumberFormatException;

        /** Calls onElement for each child element of the element, in order. */
        public void doChildren(Element parent) throws F1Exception, F1NumberFormatException {
            // Only element children reach onElement; text and comments between them are skipped.
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    onElement(parent, (Element) n);
                }
            }
        }
    }

    /**
     * The children of a range: rows, groups, conditionals and defined names.
     */
    public class RangeChildHandler extends ChildElementHandler {
        public void onElement(Element range, Element child) throws F1Exception, F1NumberFormatException {
            String name = localName(child);
            // Children with any other name are ignored.
            if (name.equals("row")) {
                onRow(child);
            } else if (name.equals("groups")) {
                // Plain data ranges skip groups and conditionals, because these getters return
                // ignoring handlers unless a subclass overrides them.
                getGroupChildHandler().doChildren(child);
            } else if (name.equals("conditionals")) {
                getConditionalsHandler().doChildren(child);
            } else if (name.equals("defined-name")) {
                onDefinedName(child);
            }
        }
    }

    /**
     * The children of a row: its cells.
     */
    public class RowChildHandler extends ChildElementHandler {
        public void onElement(Element row, Element child) throws F1Exception, F1NumberFormatException {
            if (localName(child).equals("cell")) {
                int span = 1;
                // A cell spans one column unless merge-horizontal says more. A value of 0 or less
                // still gives 1, and "3" gives 3.
                if (m_XML2Format.m_integer.check(child, "merge-horizontal")) {
                    span = Math.max(1, m_XML2Format.m_integer.m_value);
                }
                // The cell's format and value are set between startCell and endCell. If onCell
                // throws, endCell is not called.
                m_dataRanges.startCell(span);
                onCell(row, child);
                m_dataRanges.endCell();
            }
        }
    }

    /**
     * Children that plain data ranges do not use.
     */
    private class IgnoringChildHandler extends ChildElementHandler {
        public void onElement(Element parent, Element child) {
        }
    }

    /**
     * The data ranges being filled, receiving each step together.
     */
    public class DataRangeArray {
        protected final DataRangeImpl[] m_ranges;

        public DataRangeArray(Array ranges) {
            // A null list gives no ranges, so every step below does nothing.
            m_ranges = new DataRangeImpl[ranges == null ? 0 : ranges.getSize()];
            for (int i = 0; i < m_ranges.length; i++) {
                // Each element of the list has to be a DataRangeImpl, or the cast throws.
                m_ranges[i] = (DataRangeImpl) ranges.getObject(i);
            }
        }

        public int getSize() {
            return m_ranges.length;
        }

        public void startRange() throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].startRange();
            }
        }

        public void endRange() throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].endRange();
            }
        }

        public void startRow() throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].startRow();
            }
        }

        public void endRow() throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].endRow();
            }
        }

        public void startCell(int colspan) throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                // Cells only ever span columns here; the row span is always 1.
                m_ranges[i].startCell(colspan, 1);
            }
        }

        public void endCell() throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].endCell();
            }
        }

        public void setCell(String value) throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].setCell(value);
            }
        }

        public void setCellAsText(String value) throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].setCellAsText(value);
            }
        }

        public void setFormula(String formula) throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].setFormula(formula);
            }
        }

        public void setCellHyperlink(String link, int linkType, String displayText) throws F1Exception {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].setCellHyperlink(link, linkType, displayText);
            }
        }

        public void setDefinedName(String name, String address) {
            for (int i = 0; i < m_ranges.length; i++) {
                m_ranges[i].setDefinedName(name, address);
            }
        }

        public void buildRangeFormat(Element range) throws F1Exception, F1NumberFormatException {
            for (int i = 0; i < m_ranges.length; i++) {
                m_XML2Format.buildRangeFormat(m_ranges[i], range);
            }
        }

        public void buildRowFormat(Element row) throws F1Exception, F1NumberFormatException {
            for (int i = 0; i < m_ranges.length; i++) {
                m_XML2Format.buildRowFormat(m_ranges[i], row);
            }
        }

        public void buildCellFormat(Element cell) throws F1Exception, F1NumberFormatException {
            for (int i = 0; i < m_ranges.length; i++) {
                m_XML2Format.buildCellFormat(m_ranges[i], cell);
            }
        }
    }

    private static String localName(Element e) {
        // Elements built without namespace support have no local name, so the node name is used
        // instead.
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    protected DataRangeArray newDataRangeArray(Array ranges) {
        return new DataRangeArray(ranges);
    }

    protected ChildElementHandler getRangeChildHandler() {
        if (m_rangeChildHandler == null) {
            m_rangeChildHandler = new RangeChildHandler();
        }
        return m_rangeChildHandler;
    }

    protected ChildElementHandler getRowChildHandler() {
        if (m_rowChildHandler == null) {
            m_rowChildHandler = new RowChildHandler();
        }
        return m_rowChildHandler;
    }

    protected ChildElementHandler getGroupChildHandler() {
        if (m_groupChildHandler == null) {
            m_groupChildHandler = new IgnoringChildHandler();
        }
        return m_groupChildHandler;
    }

    protected ChildElementHandler getConditionalsHandler() {
        if (m_conditionalsChildHandler == null) {
            m_conditionalsChildHandler = new IgnoringChildHandler();
        }
        return m_conditionalsChildHandler;
    }

    /**
     * Fills the ranges (DataRangeImpl objects) from the document: its range elements (the root
     * element itself when it is one), in order.
     */
    protected void doRefresh(Document document, Array ranges) throws F1Exception, F1NumberFormatException {
        // A new array for each refresh. onStart then sets the field again from its argument.
        m_dataRanges = newDataRangeArray(ranges);
        onStart(document, m_dataRanges);
        Element root = document.getDocumentElement();
        // A root that is itself a range is the only range read. Otherwise only its direct children
        // named range are read, not deeper ones. A document without a root gets only the start and
        // the end.
        if (root != null && localName(root).equals("range")) {
            onRange(root);
        } else if (root != null) {
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && localName((Element) n).equals("range")) {
                    onRange((Element) n);
                }
            }
        }
        // Runs even when no range element was found, but not after an exception.
        onEnd();
    }

    /** Fills the ranges from a DRML document. */
    public void refresh(Document document, Array ranges) throws F1Exception, F1NumberFormatException {
        doRefresh(document, ranges);
    }

    protected void onStart(Document document, DataRangeArray ranges) throws F1Exception, F1NumberFormatException {
        m_dataRanges = ranges;
        // Started once per refresh, so several range elements all fill the same started range.
        ranges.startRange();
    }

    protected void onRange(Element range) throws F1Exception, F1NumberFormatException {
        m_dataRanges.buildRangeFormat(range);
        getRangeChildHandler().doChildren(range);
    }

    protected void onRow(Element row) throws F1Exception, F1NumberFormatException {
        // The row is started before its format is built, and its cells come between start and end.
        m_dataRanges.startRow();
        m_dataRanges.buildRowFormat(row);
        getRowChildHandler().doChildren(row);
        m_dataRanges.endRow();
    }

    /** Formats the cell, then sets its formula or its text. */
    protected void onCell(Element row, Element cell) throws F1Exception, F1NumberFormatException {
        // The format, formula and hyperlink come first. The text is set only when there is no
        // formula attribute, so it never replaces the formula.
        onCell(row, cell, false);
        if (!XML2Format.elementHasAttribute(cell, "formula")) {
            String text = cell.getTextContent();
            // Only type="string" is kept as text as it stands. Any other or missing type, which
            // DOM gives as "", goes to setCell.
            if ("string".equals(cell.getAttribute("type"))) {
                m_dataRanges.setCellAsText(text);
            } else {
                m_dataRanges.setCell(text);
            }
        }
    }

    /**
     * Formats the cell and sets its formula and hyperlink; bValueFormatStyle tells that a style
     * gives the cell a value format.
     */
    protected void onCell(Element row, Element cell, boolean bValueFormatStyle) throws F1Exception, F1NumberFormatException {
        m_dataRanges.buildCellFormat(cell);
        if (m_XML2Format.m_string.check(cell, "formula")) {
            onFormula(m_XML2Format.m_string.m_value);
        }
        if (m_XML2Format.m_string.check(cell, "hlink")) {
            // Kept in a local before the next check on the integer reader.
            String link = m_XML2Format.m_string.m_value;
            // Without hlinkType the link type is 0.
            int type = m_XML2Format.m_integer.check(cell, "hlinkType") ? m_XML2Format.m_integer.m_value : 0;
            // A missing tooltip attribute gives the empty string, as DOM getAttribute does.
            m_dataRanges.setCellHyperlink(link, type, cell.getAttribute("hlinkTooltip"));
        }
    }

    protected void onFormula(String formula) throws F1Exception {
        m_dataRanges.setFormula(formula);
    }

    protected void onDefinedName(Element definedName) {
        // The element's text is the address. A missing name attribute gives "".
        m_dataRanges.setDefinedName(definedName.getAttribute("name"), definedName.getTextContent());
    }

    protected void onEnd() throws F1Exception {
        m_dataRanges.endRange();
    }
}
