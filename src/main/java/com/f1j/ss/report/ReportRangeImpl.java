package com.f1j.ss.report;

import com.f1j.data.BifReader;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeImpl;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BifWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.Sheet;
import com.f1j.ss.TArea;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Mutable;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A report range: a data range whose cells are laid out from a template of bands (headers,
 * detail rows and footers of the groups) instead of a plain table. In design mode the sheet
 * shows the template; in run mode the template is stamped out once per group and row of the
 * query. Listeners hear of the mode changes, the end of each run and changes of the template.
 */
public class ReportRangeImpl extends DataRangeImpl implements ReportRange
{
	private TemplateModel m_template;
	/**
	 * A new range starts in design mode; one read from a file takes the mode its template was
	 * saved in.
	 */
	private boolean m_isDesignMode = true;
	private boolean m_userSpecifiedXsl;
	/**
	 * Not copied by sharedCopy(), so a copy starts with no listeners and no run error.
	 */
	private final transient List m_listeners = new ArrayList();
	/**
	 * Set by invokeRunMode() when the template fails to run, so that onBeforeOpen() can rethrow
	 * it. invokeRunMode() itself never throws.
	 */
	private transient F1Exception m_runModeError;

	public ReportRangeImpl(Sheet sheet, String name, int row1, int col1, int row2, int col2, boolean initializeNow)
	{
		super(sheet, name, row1, col1, row2, col2, initializeNow);
		// Until this line m_template is null, and the overrides below fall back to the data
		// range's own behaviour.
		m_template = new TemplateModel(this);
	}

	/**
	 * A report range read from a file: the range, then its template.
	 */
	public ReportRangeImpl(DataRangeCollection collection, Sheet sheet, BifReader reader) throws InvalidFileException, IOException
	{
		super(collection, sheet, reader);
		try
		{
			// The template is read after the range, the same order write() uses.
			m_template = new TemplateModel(this, reader);
			m_isDesignMode = m_template.isDesignMode();
		}
		catch (F1Exception e)
		{
			// A template that cannot be read makes the whole file invalid.
			throw new InvalidFileException(e);
		}
	}

	protected ReportRangeImpl(ReportRangeImpl source, CopyInfo info)
	{
		// m_template stays null here until sharedCopy() fills it in.
		super(source, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new ReportRangeImpl(this, info);
	}

	public void sharedCopy(Const src, CopyInfo info)
	{
		ReportRangeImpl range = (ReportRangeImpl) src;
		// The flags are copied before super.sharedCopy() and the template after it. So on a fresh
		// copy m_template is still null while the data range copies its state, and the overrides
		// take the data range's path.
		m_isDesignMode = range.m_isDesignMode;
		m_userSpecifiedXsl = range.m_userSpecifiedXsl;
		super.sharedCopy(src, info);
		// Cloned with the same CopyInfo as the range itself.
		m_template = Helpers.clone(range.m_template, info);
	}

	public boolean isReportRange()
	{
		return true;
	}

	/** Report ranges are of type 1 (the sheet view shows their banding guide by it). */
	public short getType()
	{
		return 1;
	}

	/**
	 * The template can be edited in design mode.
	 */
	public boolean isEditable()
	{
		return m_isDesignMode;
	}

	public void write(BifBookWriter writer) throws Exception
	{
		super.write(writer);
		m_template.write(writer);
	}

	/**
	 * The grouping the template's grouping model takes its sort types and detail sorting from:
	 * while the range is read (before its template), the grouping the range was saved with, else
	 * the grouping of the range's query.
	 */
	public com.f1j.data.query.GroupingModelInfo getQueryGroupingModelInfo()
	{
		return m_template == null ? super.getGroupingModelInfo() : super.getQueryGroupingModelInfo();
	}

	/**
	 * Sets the query; the template takes its fields from the query's columns. While the range is
	 * read (the data range sets its query before the template is read) there is no template yet.
	 */
	public void setQuery(com.f1j.data.query.DataQuery query) throws F1Exception
	{
		super.setQuery(query);
		if (m_template != null)
			m_template.populateFromQuery(this);
	}

	/**
	 * The grouping of the template's grouping model (the data range's own while it is read).
	 */
	protected com.f1j.data.query.GroupingModelInfo getGroupingModelInfo()
	{
		return m_template == null ? super.getGroupingModelInfo() : m_template.getGroupingModelInfo();
	}

	/**
	 * The groups go to the template, whose bands follow them.
	 */
	protected void setGroupingModelInfo(com.f1j.data.query.GroupingModelInfo info) throws F1Exception
	{
		if (m_template == null)
			super.setGroupingModelInfo(info);
		else
			m_template.applyGroupingModelInfo(info);
	}

	protected void applyDetailSortingModelInfo(com.f1j.data.query.SortingModelInfo info) throws F1Exception
	{
		if (m_template == null)
			super.applyDetailSortingModelInfo(info);
		else
			m_template.applyDetailSortingModelInfo(info);
	}

	/**
	 * The query is about to give its rows: without an XSL of the user's the template's bands are
	 * stamped out with them (TemplateModel.getRowListener), grouped and sorted as the grouping
	 * model says; a user's XSL fills the range the data range's way.
	 */
	public void onBeforeOpen(com.f1j.data.query.QueryContext context) throws F1Exception
	{
		// With a user's XSL the template is not run, and the mode does not change.
		if (m_userSpecifiedXsl)
		{
			super.onBeforeOpen(context);
			return;
		}
		// If the range is already in run mode, invokeRunMode() returns at once, so that open only
		// adds the row listener.
		context.addResultListener(m_template.getRowListener(), getSortingModelInfo());
		invokeRunMode();
		// A template that fails to run leaves the range in design mode, and opening the query
		// fails with the same error.
		if (m_runModeError != null)
			throw m_runModeError;
	}

	/*-------------------------------------------------------------------------
	 *	Listeners
	 *-----------------------------------------------------------------------*/

	public void addListener(ReportRangeListener listener)
	{
		// A listener added twice is still told only once.
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeListener(ReportRangeListener listener)
	{
		m_listeners.remove(listener);
	}

	private ReportRangeListener[] getListeners()
	{
		// Listeners are told from this copy, so one may add or remove listeners while being told.
		return (ReportRangeListener[]) m_listeners.toArray(new ReportRangeListener[m_listeners.size()]);
	}

	/**
	 * Tells the listeners and the book that the template changed.
	 */
	public void fireReportRangeChanged() throws F1Exception
	{
		ReportRangeEvent event = new ReportRangeEvent(this);
		ReportRangeListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].reportRangeChanged(event);
		((BookImpl) getSheet().getBook()).notifyReportRangeChanged(this);
	}

	/**
	 * Tells the listeners that the range is gone.
	 */
	protected void onDeleted() throws F1Exception
	{
		super.onDeleted();
		ReportRangeEvent event = new ReportRangeEvent(this);
		ReportRangeListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].reportRangeDeleted(event);
		((BookImpl) getSheet().getBook()).reportRangeDeleted(this);
		// The template is deleted last, after the listeners and the book have heard of the
		// deletion.
		m_template.delete();
	}

	/*-------------------------------------------------------------------------
	 *	Modes
	 *-----------------------------------------------------------------------*/

	public TemplateModel getTemplateModel()
	{
		return m_template;
	}

	public boolean hasTemplate()
	{
		return m_template != null;
	}

	public boolean isDesignMode()
	{
		return m_isDesignMode;
	}

	/**
	 * Shows the template on the sheet again.
	 */
	public void invokeDesignMode()
	{
		// Nothing is fired when the range is already in design mode.
		if (m_isDesignMode)
			return;
		ReportRangeEvent event = new ReportRangeEvent(this);
		ReportRangeListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].beforeDesignModeInvoked(event);
		try
		{
			// the rows of the run are cleared and the rows below moved to fit the template again
			m_template.prepareForDesignMode();
			m_template.designMode();
			m_isDesignMode = true;
		}
		catch (F1Exception e)
		{
			// the range stays in run mode
		}
		// The after-events fire even when the switch failed, so a listener told "before" is always
		// told "after". isDesignMode() says whether the switch took place.
		for (int i = 0; i < listeners.length; i++)
			listeners[i].afterDesignModeInvoked(event);
	}

	/**
	 * Runs the report: the template is stamped out with the rows of the query.
	 */
	public void invokeRunMode()
	{
		// Cleared on every call, even when already in run mode, so an old error is never rethrown.
		m_runModeError = null;
		if (!m_isDesignMode)
			return;
		ReportRangeEvent event = new ReportRangeEvent(this);
		ReportRangeListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].beforeRunModeInvoked(event);
		try
		{
			m_template.runMode();
			m_isDesignMode = false;
		}
		catch (F1Exception e)
		{
			// the range stays in design mode
			m_runModeError = e;
		}
		for (int i = 0; i < listeners.length; i++)
			listeners[i].afterRunModeInvoked(event);
	}

	/**
	 * After the rows are written the listeners are told the range has ended.
	 */
	public void endRange() throws F1Exception
	{
		// The data range writes its rows first; only then are the listeners told.
		super.endRange();
		ReportRangeEvent event = new ReportRangeEvent(this);
		ReportRangeListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].afterEndRange(event);
	}

	/**
	 * Brings the range and its template up to date with the sheet.
	 */
	public void update() throws F1Exception
	{
		super.update();
		m_template.update();
	}

	public void setUsed()
	{
		m_template.setUsed();
	}

	public void setCalcExtensionsAsUsed()
	{
		m_template.setCalcExtensionsAsUsed();
	}

	public void fixup(TArea area, TArea absArea, int index, boolean hasMoved)
	{
		m_template.fixup(area, absArea, index, hasMoved);
	}

	/*-------------------------------------------------------------------------
	 *	Template
	 *-----------------------------------------------------------------------*/

	public BandingModel getBandingModel()
	{
		return m_template.getBandingModel();
	}

	public int[] getBandRowCounts()
	{
		return m_template.getBandRowCounts();
	}

	public void setBandRowCounts(int[] bandRowCounts) throws F1Exception
	{
		m_template.setBandRowCounts(bandRowCounts);
	}

	public ChooseBandsDlgModel getChooseBandsDlgModel()
	{
		return m_template.getChooseBandsDlgModel();
	}

	/**
	 * The level of a grouping by its index from the range (0) in to the rows. The range has a
	 * single grouping, index 0.
	 */
	public GroupingLevel getGroupingLevel(int rangeGroupingIndex, int level)
	{
		if (rangeGroupingIndex != 0)
			return null;
		Array levels = m_template.createGroupArray();
		// A level out of range gives null rather than an exception.
		return level >= 0 && level < levels.getSize() ? (GroupingLevel) levels.getObject(level) : null;
	}

	public String getGroupName(int rangeGroupingIndex, int level)
	{
		GroupingLevel groupingLevel = getGroupingLevel(rangeGroupingIndex, level);
		return groupingLevel == null ? null : groupingLevel.getName();
	}

	public CalcIdentifier getCalcGroupingLevel(int rangeGroupingIndex, int level)
	{
		GroupingLevel groupingLevel = getGroupingLevel(rangeGroupingIndex, level);
		return groupingLevel == null ? null : groupingLevel.getCalcIdentifier();
	}

	public CalcIdentifierSource getCalcFieldSource()
	{
		return m_template.getCalcFieldSource();
	}

	public CalcIdentifierSource getCalcGroupingSource()
	{
		return m_template.getCalcGroupingSource();
	}

	public CalcIdentifierSource getCalcVirtualNameSource()
	{
		return m_template.getCalcVirtualNameSource();
	}

	public int getFieldCount()
	{
		return m_template.getFieldArray().getSize();
	}

	public String[] getFieldNames()
	{
		ResultSetModel fields = m_template.getResultSetModel();
		String[] names = new String[getFieldCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = fields.getFieldName(i);
		return names;
	}

	public void writeGroupIndices(BifWriter bifw) throws Exception
	{
		m_template.writeGroupIndices(bifw);
	}

	/**
	 * True when the XSL of the range is the user's own rather than the one made from the
	 * template.
	 */
	public boolean isUserSpecifiedXsl()
	{
		return m_userSpecifiedXsl;
	}

	/**
	 * A user's own XSL replaces the one made from the template; turning it off goes back to the
	 * template's (source type 3).
	 */
	public void setUserSpecifiedXsl(boolean userSpecified) throws F1Exception
	{
		m_userSpecifiedXsl = userSpecified;
		if (!userSpecified)
			getXSLTDocument().setSourceType((short) 3);
		// Fired both when the user's XSL is turned on and when it is turned off.
		fireReportRangeChanged();
	}

	/**
	 * The XSL is read from a file or URL (source type 2).
	 */
	public void setXSLTDocumentPath(String xsltDocumentPath) throws MalformedURLException, F1Exception
	{
		// Only a path with a scheme, that is "://" after at least one character, is checked as a
		// URL. Building the URL throws MalformedURLException before anything changes. Plain file
		// paths pass unchecked.
		if (xsltDocumentPath != null && xsltDocumentPath.indexOf("://") > 0)
			new java.net.URL(xsltDocumentPath);
		getXSLTDocument().setDocumentPath(xsltDocumentPath);
		getXSLTDocument().setSourceType((short) 2);
		m_userSpecifiedXsl = true;
		fireReportRangeChanged();
	}

	/**
	 * The XSL is the given document text (source type 1).
	 */
	public void setXSLTDocument(String xsltDocument) throws F1Exception
	{
		getXSLTDocument().setDocument(xsltDocument);
		getXSLTDocument().setSourceType((short) 1);
		m_userSpecifiedXsl = true;
		fireReportRangeChanged();
	}
}
