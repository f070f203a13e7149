/*
 * Refreshes a set of data ranges from an XML document, adding report features to the parent
 * XML2DataRange: named styles, named conditional formats, nested groups with formulas, column
 * settings, and skipped rows and cells. doRefresh takes the first range as the default range,
 * clears the style and conditional caches, turns off auto recalc and hands off to the parent. The
 * parent then calls the handlers and on* methods here. onStart only stores the document and
 * ranges; the parent start is deferred to onStart2, which runs after the "groups" element has been
 * handled. Each row, cell and column setting is applied to every range through the inner
 * DataRangeArray.
 */
package com.f1j.ss.report.xml;

import com.f1j.data.CellFormat;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.XML2DataRange;
import com.f1j.data.XML2Format;
import com.f1j.paint.Font;
import com.f1j.paint.MFCharBuffer;
import com.f1j.ss.Book;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.Cell;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TCell;
import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.F1NumberFormatException;
import com.f1j.util.FormattedTextXmlParser;
import com.f1j.util.StringHelpers;
import com.f1j.util.StringToken;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XML2ReportRange extends XML2DataRange
{
	// Used to refresh reports from xml files
	// This class is not coded for thread safety
	protected FormulaFactory m_formulaFactory = null;

	public class RangeChildHandler extends XML2DataRange.RangeChildHandler
	{
		/**
		 * Only ranges whose version attribute is "1000" get report handling; every other version
		 * goes straight to the parent handler.
		 */
		public void onElement(Element range, Element child) throws F1Exception, F1NumberFormatException
		{ 
			if (range.getAttribute("version").equals("1000")== true)
			{		
				String elementName = child.getNodeName();			
				if (elementName.equals("row"))
				{		
					// A skip count adds that many empty rows before this row is processed, e.g.
					// skip="2" emits two blank rows first.
					if (m_XML2Format.m_integer.check(child, "skip") == true)
						onSkipRow(m_XML2Format.m_integer.m_value);
					super.onElement(range, child);		
				}
				else if (elementName.equals("begin-group"))
				{
					// A begin-group element with no name attribute is ignored.
					if (m_XML2Format.m_string.check(child, "name") == true)
						onBeginGroup(m_XML2Format.m_string.m_value);								
				}
				else if (elementName.equals("style"))
				{
					onStyle(child);
				}
				else if (elementName.equals("groups"))
				{
					onGroups(child);
					// The parent's start runs only here, after all groups are read, so the formula
					// factory is built before rows reach onFormula or onCell. If the range has no
					// "groups" element, the parent start is not reached through this path.
					onStart2();
				}
				else if (elementName.equals("conditionals"))
				{
					onConditionals(child);
				}
				else if (elementName.equals("column"))
				{
					onColumn(child);						
				}
				else
				{
					super.onElement(range, child);		
				}	
			}
			else
			{
				super.onElement(range, child);		
			}
			return;
		}									
	}
	
	/**
	 * Collects nested group elements into three parallel lists, outermost first. Groups with an
	 * empty name are left out of all three lists, so a given index always refers to the same group
	 * in each list.
	 */
	protected class GroupChildHandler extends XML2DataRange.ChildElementHandler
	{
		private final ArrayList m_groupNames = new ArrayList();
		private final ArrayList m_groupVirtualRanges = new ArrayList();
		private final ArrayList m_groupVirtualRangeReferences = new ArrayList();
		private Element m_outerElement = null;
		
		protected GroupChildHandler()
		{ 
			
		}
		
		public void onElement(Element range, Element child) throws F1Exception, F1NumberFormatException
		{ 
			String groupName = child.getAttribute("name");
		
			if (groupName.length() > 0)
			{
				m_groupNames.add(new StringToken(getDefaultDataRange().getBook().getGroup(), groupName));
				m_groupVirtualRanges.add(child.getAttribute("virtual-ranges"));
				m_groupVirtualRangeReferences.add(child.getAttribute("virtual-range-references"));
			}
			
			// The first element seen marks the outermost group. doChildren recurses into inner
			// groups through this same method, so only the outermost call reaches the block below,
			// and by then every name is collected. doRefresh discards the handler so each refresh
			// starts with empty lists.
			if (m_outerElement == null)
				m_outerElement = child;
			
			doChildren(child);	// recurse to inner groups
			
			if (m_outerElement == child)
			{
				// done processing nested groups
				m_formulaFactory = new FormulaFactory(getDefaultDataRange().getSheet(), m_groupNames);
				// Virtual names are declared before their references, and resolution starts at the
				// formula origin. The origin is (0,0) unless a formula-origin attribute set it.
				declareVirtualNames();
				declareVirtualNameReferences();
				m_formulaFactory.beginVirtualRefResolution(getRangeOrigin());
			}
			
			return;
		}			
		
		private void declareVirtualNames()
		{
			int numNames = m_groupNames.size();
			
			for (int i = 0; i < numNames; i++)
			{
				String names = (String)m_groupVirtualRanges.get(i);
				// A missing attribute reads as an empty string, and such groups declare nothing.
				if (names.length() > 0)
				{
					StringToken groupName = (StringToken)m_groupNames.get(i);
					m_formulaFactory.declareVirtualNames(groupName.toString(), names);
				}
			}
			return;
		}
		
		private void declareVirtualNameReferences()
		{
			int numNames = m_groupNames.size();
			
			for (int i = 0; i < numNames; i++)
			{
				String names = (String)m_groupVirtualRangeReferences.get(i);
				if (names.length() > 0)
				{
					StringToken groupName = (StringToken)m_groupNames.get(i);
					m_formulaFactory.declareVirtualNameReferences(groupName.toString(), names);
				}
			}
			return;
		}		
	}
	
	/**
	 * A skip count on a cell element inserts that many blank one-column cells before the cell
	 * itself.
	 */
	protected class RowChildHandler extends XML2DataRange.RowChildHandler
	{
		protected RowChildHandler()
		{
		}

		public void onElement(Element row, Element child) throws F1Exception, F1NumberFormatException
		{							
			if (m_XML2Format.m_integer.check(child, "skip") == true)
				onSkipCell(m_XML2Format.m_integer.m_value);
			super.onElement(row, child);
			return;
		}		
	}
	
	public class ConditionalsChildHandler extends XML2DataRange.ChildElementHandler
	{ 
		public ConditionalsChildHandler()
    	{
    	}

		public void onElement(Element conditionals, Element child) throws F1Exception, F1NumberFormatException
    	{ 
    		// Children other than "conditional" are ignored.
    		String elementName = child.getNodeName();
    		if (elementName.equals("conditional") == true)
    		{
    			onConditional(child);
    		}
    		return;
    	}			    	
	}
	
	private XML2DataRange.ChildElementHandler m_conditionalsChildHandler = null; 
	/**
	 * Created on first use and then reused for the life of this object.
	 */
	protected XML2DataRange.ChildElementHandler getConditionalsHandler()
	{
		if (m_conditionalsChildHandler == null)
			m_conditionalsChildHandler = new ConditionalsChildHandler();
		return m_conditionalsChildHandler;
	}
			
	/**
	 * Fans each operation out to every range in the array. Column indexes passed in are relative
	 * and are offset by each range's first column.
	 */
	public class DataRangeArray extends XML2DataRange.DataRangeArray
	{
		public DataRangeArray(Array ranges)
		{
			super(ranges);
		}
		
		/** Starts a row in every range. */
		public void startRows() throws F1Exception
		{
			startRow();
		}

		public void endRows() throws F1Exception
		{
			endRow();
		}

		/** Starts a cell colspan columns wide in every range. */
		public void startCells(int colspan) throws F1Exception
		{
			startCell(colspan);
		}

		public void endCells() throws F1Exception
		{
			endCell();
		}

		/** Sets the text of the current cell of every range; null leaves the cell blank. */
		public void setCellsAsText(CharBuffer text) throws F1Exception
		{
			for (int i = 0; i < m_ranges.length; i++)
				m_ranges[i].setCellAsText(text);
		}

		public void setFormulas(CalcFormula formula) throws F1Exception
		{			
			final int numRanges = getSize();

			for (int i = 0; i < numRanges; i++)
			{		 
				m_ranges[i].setFormula(formula);				
			}			
		}

		public void setCells(MFCharBuffer cell) throws F1Exception
		{			
			final int numRanges = getSize();

			for (int i = 0; i < numRanges; i++)
			{		 
				m_ranges[i].setCell(cell);				
			}
		}

		public void buildRowStyles(CellFormat format) throws F1Exception
		{		 
			int numRanges = getSize();

			for (int i = 0; i < numRanges; i++)
				m_ranges[i].getRowFormat().copy(format, XML2ReportRange.this.getBook().getNullCopyInfo());
		}
		
		/**
		 * The target array must have at least as many slots as formats. The copy info is rebuilt
		 * for each pair because a source and target may be on different sheets.
		 */
		private void copyConditionalFormats(ConditionalFormat[] formats, ConditionalFormat[] rangeFormats)
		{
			int numConditions = formats.length;

			for (int i = 0; i < numConditions; i++)
			{
				// The copy info is built for the source and target sheets of each copy.
				com.f1j.util.CopyInfo copyInfo = XML2ReportRange.this.getCopyInfo(formats[i].getSheet(), rangeFormats[i].getSheet());
				rangeFormats[i].copy(formats[i], copyInfo);
			}
		}

		public void buildRowConditionalFormats(ConditionalFormat[] formats) throws F1Exception
		{		 
			final int numRanges = getSize();

			for (int i = 0; i < numRanges; i++)
			{
				DataRangeImpl range = m_ranges[i];
				
				copyConditionalFormats(formats, range.getRowConditionalFormats());
				// Records how many target slots are in use, e.g. two conditions fill slots 0 and 1
				// and set the count to 2.
				range.setRowConditionalFormatUsed(formats.length);													
			}
		}

		public void buildCellStyles(CellFormat format) throws F1Exception
		{		 
			int numRanges = getSize();

			for (int i = 0; i < numRanges; i++)
				m_ranges[i].getCellFormat().copy(format, XML2ReportRange.this.getBook().getNullCopyInfo()); 
		}
		
		public void buildCellConditionalFormats(ConditionalFormat[] formats) throws F1Exception
		{		 
			final int numRanges = getSize();

			for (int i = 0; i < numRanges; i++)
			{
				DataRangeImpl range = m_ranges[i];
				
				copyConditionalFormats(formats, range.getCellConditionalFormats());
				range.setCellConditionalFormatUsed(formats.length);													
			}
		}

		public void insertRowPageBreaks()
		{
			final int numRanges = getSize();

			for (int i = 0; i < numRanges; i++)
				m_ranges[i].insertRowPageBreak();
		}
		
        public void setColumnWidth(int col, int colWidth) throws F1Exception
        {
        	int numRanges = getSize();
        	
        	for (int i = 0; i < numRanges; i++)
        	{
        		DataRangeImpl range = m_ranges[i]; 
        		// A range starting at column D (index 3) with col 2 sets column F (index 5).
        		int rangeCol = range.getRange().getCol1() + col;
        
        		// Converts the width when the book does not keep widths in twips. Each range
        		// converts the original colWidth.
        		int rangeColWidth = colWidth;
        		if (range.getBook().isColWidthInTwips() == false)
        			rangeColWidth = range.getBook().convertColWidth(colWidth, false);
				range.getSheet().setColWidth(rangeCol, rangeCol, rangeColWidth, false);			
        	}    	
        }
        
        public void setColumnOutlineLevel(int col, int outlineLevel) throws F1Exception
        {
        	int numRanges = getSize();
        	
        	for (int i = 0; i < numRanges; i++)
        	{
        		DataRangeImpl range = m_ranges[i]; 
        		int rangeCol = range.getRange().getCol1() + col;

        		range.getSheet().setColOutlineLevel(rangeCol, rangeCol, outlineLevel, false);
        	}
        }

        public void setColumnOutlineCollapsed(int col, boolean collapsed) throws F1Exception
        {
        	int numRanges = getSize();
        	
        	for (int i = 0; i < numRanges; i++)
        	{
        		DataRangeImpl range = m_ranges[i]; 
        		int rangeCol = range.getRange().getCol1() + col;
				range.setColumnOutlineCollapsed(rangeCol, collapsed);
        	}
        }

        public void setColumnHidden(int col, boolean hidden) throws F1Exception
        {
        	int numRanges = getSize();
        	
        	for (int i = 0; i < numRanges; i++)
        	{
        		DataRangeImpl range = m_ranges[i]; 
        		int rangeCol = range.getRange().getCol1() + col;
				range.getSheet().setColHidden(rangeCol, rangeCol, hidden);
        	}
        }
        
        public void setColumnPageBreak(int col, boolean pageBreak) throws F1Exception
        {
        	// A false value never removes an existing break; it only skips adding one.
        	if (pageBreak == true)
        	{
	        	int numRanges = getSize();
	        	
	        	for (int i = 0; i < numRanges; i++)
	        	{
	        		DataRangeImpl range = m_ranges[i]; 
	        		int rangeCol = range.getRange().getCol1() + col;
					range.getSheet().addColPageBreak(rangeCol);
	        	}
        	}
        }
	}
	
	private CopyInfo m_copyInfo;
	private DataRangeArray m_reportRanges = null;
	/**
	 * Zero-based row and column, changed in place by setRangeOrigin; defaults to the first cell.
	 */
	private final TCell m_rangeOrigin = new TCell(0, 0);
	private DataRangeImpl m_defaultDataRange = null; //set at beginning of doRefresh
	private Document m_document;
	
	protected XML2DataRange.DataRangeArray newDataRangeArray(Array ranges)
	{
		m_reportRanges = new DataRangeArray(ranges);
		
		return m_reportRanges;
	}	
			
	/**
	 * Builds a new zero-based address from the default range's current row and column. It is used
	 * as the key when formulas and virtual names are registered.
	 */
	protected TCell getCurrentCell()
	{
		return new TCell(getDefaultDataRange().getCurrentRow(), getDefaultDataRange().getCurrentColumn());		
	}			
	
	protected XML2DataRange.ChildElementHandler getGroupChildHandler()
	{ 
    	if (m_groupChildHandler == null)
    		m_groupChildHandler = new GroupChildHandler();
    	
        return m_groupChildHandler;
	}
				
	protected XML2DataRange.ChildElementHandler getRangeChildHandler()
	{ 
    	if (m_rangeChildHandler == null)
    		m_rangeChildHandler = new RangeChildHandler();
    	
        return m_rangeChildHandler;
	}
	
	protected XML2DataRange.ChildElementHandler getRowChildHandler()
	{ 
    	if (m_rowChildHandler == null)
    		m_rowChildHandler = new RowChildHandler();
    	
        return m_rowChildHandler;
	}
	
	protected void onRange(Element range) throws F1Exception, F1NumberFormatException
	{           		
		// The origin is parsed before the parent processes the range, so it is in place when
		// groups start virtual reference resolution.
		if (m_XML2Format.m_string.check(range, "formula-origin") == true)
			setRangeOrigin(parseCellReference(m_XML2Format.m_string.m_value));
        
		super.onRange(range);
	}		
	
	// parses an absolute reference such as "$A$1"
	private TCell parseCellReference(String cellReference) throws F1Exception
	{
		// Upper-casing lets lowercase letters through. Letters form a bijective base-26 column,
		// e.g. "$B$12": B gives col 2, then digits give row 12, returned as (11, 1). "$AA$1" gives
		// col 26*1+1 = 27, returned as column 26.
		String ref = cellReference.toUpperCase();
		int i = 0;
		int phase;
		char c;
		int row = 0;
		int col = 0;
		int count = 0;
		
		// A reference shorter than four characters or without a leading '$' fails at once. "$A$1"
		// is the shortest accepted form.
		if ((ref.length() < 4) || (ref.charAt(i) != '$'))
			phase = -1;
		else
			phase = 0;
			
		for (;(phase >= 0) && (++i < ref.length()); )
		{
			c = ref.charAt(i);

			switch (phase)
			{
				// column
				case 0:
				{
					if ((c >= 'A') && (c <= 'Z'))
					{ 
						col = (26 * col) + ((c - 'A') + 1);  
						count++;
					}
					else if ((c == '$') && (count > 0))
					{
						 phase = 1;
						 count = 0;
					}
					else
						phase = -1;
				}
				break;
				// row 
				case 1:
				{
					if ((c >= '0') && (c <= '9'))
						row = (row * 10) + (c - '0');
					else
						phase = -1;
				}
				break;			
			}
		}

		// Fails on any unexpected character, on missing row digits, where the row stays 0 (e.g.
		// "$AB$"), and on row "0".
		if ((phase < 0) || (row < 1))
			throw new F1Exception((short) 7);
			
		// Converts one-based row and column to zero-based.
		return new TCell(--row, --col);
	}
	
	private CellFormat  getStyleElement(Element node)
	{
		String name = node.getAttribute("style");
		// A missing or empty style attribute gives null. An unknown name also gives null, because
		// the lookup misses.
		return (!StringHelpers.isNullOrEmpty(name)) ? getStyle(name) : null;
	}
		
	protected void onRow(Element row) throws F1Exception, F1NumberFormatException
	{            		
		if (m_XML2Format.m_string.check(row, "begin-group") == true)
			onBeginGroup(m_XML2Format.m_string.m_value);

		CellFormat format = getStyleElement(row);
		// Reset for every row. Every cell in the row then reads this flag in onCell to learn
		// whether the row style defines a value format.
		m_rowHasValueFormatStyle = false;
		if (format != null)
		{
			m_rowHasValueFormatStyle = format.isValueFormatDefined();
			m_reportRanges.buildRowStyles(format);
		}			
		
		// A missing attribute reads as "", which is never a key because onConditional stores only
		// non-empty names.
		ConditionalFormat[] conditions = getConditional(row.getAttribute("conditional"));
		
		if (conditions != null)
			m_reportRanges.buildRowConditionalFormats(conditions);
		
		// Page breaks are added only when the attribute is present and true.
		if ((m_XML2Format.m_boolean.check(row, "page-break") == true) && (m_XML2Format.m_boolean.m_value == true))
			m_reportRanges.insertRowPageBreaks();
		
		super.onRow(row);		 
	}
	
	protected void onCell(Element row, Element cell) throws F1Exception, F1NumberFormatException
	{					
		if (m_XML2Format.m_string.check(cell, "begin-group") == true)
			onBeginGroup(m_XML2Format.m_string.m_value);

		// Virtual names are registered at the current cell before the cell is written, using the
		// same address that onFormula uses.
		if (m_XML2Format.m_string.check(cell, "virtual-names") == true)
			m_formulaFactory.accumulate(getCurrentCell(), m_XML2Format.m_string.m_value);

		// The flag is true if either the row style or the cell's own style defines a value format.
		// A cell style cannot clear a flag set by the row.
		boolean hasValueFormatStyle = m_rowHasValueFormatStyle;
		
		CellFormat format = getStyleElement(cell);
		if (format != null)
		{
			if (hasValueFormatStyle == false)
				hasValueFormatStyle = format.isValueFormatDefined();
			m_reportRanges.buildCellStyles(format);
		}	

		String condNames = cell.getAttribute("conditional");
		if (!StringHelpers.isNullOrEmpty(condNames))
		{
			ConditionalFormat[] conditions = getConditional(condNames);
			
			if (conditions != null)
				m_reportRanges.buildCellConditionalFormats(conditions);
		}
			
		// Runs the parent's cell handling with the combined flag. Styles and conditionals are
		// copied before this call, and the cell text is set after it.
		onCell(row, cell, hasValueFormatStyle);
		
		// Get cell text and formatting
		MFCharBuffer cellText = m_formattedTextParser.parse(cell, getCurrentCellFont());
		
	    // Set cell data if present.
	    if (cellText != null) 
			m_reportRanges.setCells(cellText);
	}	
	
	protected void onFormula(String formula) throws F1Exception
	{            
        // The returned formula is registered at the current cell, and that single CalcFormula
        // object is set into every range.
        CalcFormula formulaObj = m_formulaFactory.addFormula(getCurrentCell(), m_XML2Format.m_string.m_value);
         
        m_reportRanges.setFormulas(formulaObj);  
	}
	
	protected void onEnd() throws F1Exception
	{
	    if (m_formulaFactory != null)
    		m_formulaFactory.endGroup(null); 
		super.onEnd();
	}
	
	protected void onGroups(Element groups) throws F1Exception, F1NumberFormatException
	{
		getGroupChildHandler().doChildren(groups);
	}
	
	protected Hashtable m_styleElements = new Hashtable();		
	protected Hashtable m_condElements = new Hashtable();
	private GroupChildHandler m_groupChildHandler = null;
	private boolean m_rowHasValueFormatStyle = false;
	private FormattedTextXmlParser m_formattedTextParser = null;
	private int m_colOffset = 0;
	
	private void onStyle(Element node) throws F1Exception, F1NumberFormatException
	{
		String name = node.getAttribute("name");
		
		// The first definition of a name wins; later styles with the same name are ignored. A
		// format with no name is never stored.
		if ((name.length() > 0) && (getStyle(name) == null))
		{				
			// The format is initialised, then filled from the element's attributes, then given the
			// style name, and cached for lookup by rows and cells.
			CellFormat format = new CellFormat(getBook());
			format.init();				
			m_XML2Format.buildFormat(format, node);			
			format.setStyle(name);
			m_styleElements.put(name, format);
		}
		return;	
	}		
	
	protected void onConditionals(Element node) throws F1Exception, F1NumberFormatException
	{
		getConditionalsHandler().doChildren(node);
		return;	
	}		
	
	protected void onConditional(Element node) throws F1Exception, F1NumberFormatException
	{
		String name = node.getAttribute("name");
		if ((name.length() > 0) && (getConditional(name) == null))
		{				
			// Up to three conditions are read into three slots. The array is trimmed to the number
			// actually built, e.g. two conditions store a two-element array, and zero stores an
			// empty one.
			ConditionalFormat [] formats = new ConditionalFormat[3];
			formats[0] = new ConditionalFormat(getDefaultDataRange().getSheet());
			formats[1] = new ConditionalFormat(getDefaultDataRange().getSheet());
			formats[2] = new ConditionalFormat(getDefaultDataRange().getSheet());

			int numConditions = m_XML2Format.buildConditionalFormat(formats, node, "condition");
			if (numConditions < 3)
			{
				ConditionalFormat [] condFormats = new ConditionalFormat[numConditions];
				for (int i = 0; i < numConditions; i++)
					condFormats[i] = formats[i];
				formats = condFormats;
			}				
			
			m_condElements.put(name, formats);
		}
	}
	
	protected void onColumn(Element node)
	{
		// A fresh parser is used, so reading column attributes leaves the values in the shared
		// m_XML2Format untouched.
		XML2Format xml2Format = new XML2Format();
		
        // m_colOffset is the running column index, reset in onStart. A skip moves it forward
        // before the settings apply, e.g. skip="2" on the first column applies to index 2.
        m_colOffset += (xml2Format.m_integer.check(node, "skip") == true) ? xml2Format.m_integer.m_value : 0;
     
		if (xml2Format.m_integer.check(node, "width") == true)
     	{
 			try
			{
	        	m_reportRanges.setColumnWidth(m_colOffset, xml2Format.m_integer.m_value);
			} 
 			catch (F1Exception e)
			{
				// do nothing
			}
     	}
     	
		if (xml2Format.m_integer.check(node, "outline") == true)
     	{
 			try
			{
	        	m_reportRanges.setColumnOutlineLevel(m_colOffset, xml2Format.m_integer.m_value);
			} 
 			catch (F1Exception e)
			{
				// do nothing
			}
     	}
     	
		if (xml2Format.m_boolean.check(node, "collapsed") == true)
     	{
 			try
			{
	        	m_reportRanges.setColumnOutlineCollapsed(m_colOffset, xml2Format.m_boolean.m_value);
			} 
 			catch (F1Exception e)
			{
				// do nothing
			}
     	}
     	
		if (xml2Format.m_boolean.check(node, "hidden") == true)
     	{
 			try
			{
	        	m_reportRanges.setColumnHidden(m_colOffset, xml2Format.m_boolean.m_value);
			} 
 			catch (F1Exception e)
			{
				// do nothing
			}
     	}
     	
		if (xml2Format.m_boolean.check(node, "page-break") == true)
     	{
 			try
			{
	        	m_reportRanges.setColumnPageBreak(m_colOffset, xml2Format.m_boolean.m_value);				
			}
 			catch (F1Exception e)
			{
				// do nothing
			}
     	}     	
     	// Moves to the next column, so consecutive column elements address consecutive columns.
     	m_colOffset++;
	}
	
	private CellFormat getStyle(String name)
	{
		return (CellFormat) m_styleElements.get(name);
	}
	
	private ConditionalFormat[] getConditional(String name)
	{
		return (ConditionalFormat[]) m_condElements.get(name);
	}
	
	protected void onSkipCell(int skip) throws F1Exception
	{
		// A count of zero or less adds nothing. Each skipped cell is one column wide with null
		// text, which leaves it blank.
		while (skip-- > 0)
		{
			m_reportRanges.startCells(1);
			m_reportRanges.setCellsAsText((CharBuffer)null);
			m_reportRanges.endCells();
		}
	}	
	
	protected void onSkipRow(int skip) throws F1Exception
	{
		// Each skipped row is started and ended with no cells.
		while (skip-- > 0)
		{
			m_reportRanges.startRows();
			m_reportRanges.endRows();
		}
	}	
	
	protected void onBeginGroup(String groupName) throws F1Exception
	{		
		m_formulaFactory.beginGroup(groupName);
	}
	
	protected DataRangeImpl getDefaultDataRange()
	{
		return m_defaultDataRange;
	}
	
	protected BookImpl getBook()
	{
		return getDefaultDataRange().getBook();
	}
	
	/**
	 * Returns null when the current sheet cell does not exist, and otherwise the font of that
	 * cell's format.
	 */
	protected Font getCurrentCellFont()
	{
		Font font = null;
		TCell address = getCurrentCell();
		Cell cell = getDefaultDataRange().getSheet().getCell(address.getRow(), address.getCol());
		
	    // Get the font from the cell.
		if (cell != null) 
		{
			com.f1j.ss.Format format = cell.getFormat();
			font = format.getFont();
		}
		
		return font;
	}
	
	private void setRangeOrigin(TCell rangeOrigin)
	{
		m_rangeOrigin.copy(rangeOrigin);
		return;
	}
			
	private TCell getRangeOrigin()
	{
		return m_rangeOrigin;
	}
	
	/**
	 * Only stores state and does not call the parent start. onStart2 makes that call later with
	 * these saved values, after groups are handled.
	 */
	protected void onStart(Document document, XML2DataRange.DataRangeArray ranges) throws F1Exception, F1NumberFormatException
	{			
		m_document = document;
		m_dataRanges = ranges;
		m_formattedTextParser = new FormattedTextXmlParser(getBook());
		m_colOffset = 0;
	}
	
	protected void onStart2() throws F1Exception, F1NumberFormatException
	{			
		super.onStart(m_document, m_dataRanges);
	}
	
	protected void doRefresh(Document document, Array ranges) throws F1Exception, F1NumberFormatException
	{
		// ranges must contain at least one element. The first one supplies the book, the sheet and
		// the current cell for the whole refresh.
		Book book = ((DataRangeImpl)ranges.getObject(0)).getBook();
        boolean autoRecalc = book.isAutoRecalc();
        
		try
		{	   
			// set autoRecalc to false
			book.setAutoRecalc(false);
		
			//empty out elements HashTables
			m_styleElements.clear();
			m_condElements.clear();
			// Dropping the handler gives the next group pass empty lists and a fresh outermost
			// marker.
			m_groupChildHandler = null;
						
			m_defaultDataRange = (DataRangeImpl)ranges.getObject(0); 
			
			super.doRefresh(document, ranges);	
		}
		finally
		{
			if (m_formulaFactory != null)
				m_formulaFactory.endVirtualRefResolution();
			book.setAutoRecalc(autoRecalc);
			// checkRecalc is only called when auto recalc was off before the refresh.
			if (!autoRecalc)
				book.checkRecalc();			
		}		
		return;
	}		

	/**
	 * The book's null copy info is used when source and target are the same sheet. Otherwise a
	 * CopyInfo is built from the target and source sheets. The result is kept in m_copyInfo and
	 * also returned.
	 */
	private com.f1j.util.CopyInfo getCopyInfo(SheetImpl source, SheetImpl target)
	{
		if (source == target)
			m_copyInfo = getBook().getNullCopyInfo();
		else
			m_copyInfo = new CopyInfo(target, source);
		
		return m_copyInfo;
	}
}
