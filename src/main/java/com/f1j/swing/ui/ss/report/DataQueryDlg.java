/*
 * A tab dialog that edits a given DataQuery or creates a new one on a source, and that owns a
 * Sample preview shared by its tabs. The Sample builds a separate JBook on demand, a source named
 * "Results" inside it, and a copy of the query in that source. Tabs write settings into this copy
 * and redraw a preview of at most 50 rows without changing the real query. Cancel removes a query
 * only if this dialog created it.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.handler.Text;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.MetaDataMapper;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.RowSource;
import com.f1j.data.source.File;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CopyInfo;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;

import java.awt.Component;
import java.awt.Dimension;

public class DataQueryDlg extends TabDialog
{
	public DataQueryDlg(Component parent, JBook jBook, Source source, DataQuery DataQuery, int resourceID)
	{
		super(parent, jBook, resourceID);

		m_source = source;

		// Picks the first free name by appending 1, 2, 3 and so on to the resource base. For
		// example, if base+1 and base+2 exist, the new query is named base+3.
		if (DataQuery == null)
		{
			final DataQueryCollection dqs = source.getDataQueryCollection();

			// Figure out what to call it

			int count = 1;
			final String base = getImplString(Resources.rscDataQueryString);
			String name;

			do
			{
				name = base + String.valueOf(count++);
			}
			while (dqs.find(name) != null);

			try
			{
				m_query = dqs.factory(name);
			}
			catch (Exception ignored)
			{
			}

			m_bIsDataQueryCreated = true;
		}
		else
		{
			m_query = DataQuery;
			m_bIsDataQueryCreated = false;
		}
	}

	Sample getSample()
	{
		return m_sample;
	}

	DataQuery getDataQuery()
	{
		return m_query;
	}


	Source getDataSource()
	{
		return m_source;
	}


	boolean isDataQueryCreated()
	{
		return m_bIsDataQueryCreated;
	}


	/**
	 * A query created by this dialog is deleted from the source. A query passed in is kept. Both
	 * fields are cleared before the superclass handles the cancel.
	 */
	protected void cancelClicked()
	{
		if (m_query != null)
		{
			if (m_bIsDataQueryCreated)
			{
				m_source.getDataQueryCollection().delete(m_query);
			}
		}

		m_bIsDataQueryCreated = false;
		m_query = null;

		super.cancelClicked();
	}


	/**
	 * For a new query, every tab is initialized and marked as active-inited, including tabs the
	 * user never opens.
	 */
	protected void afterInit()
	{
		super.afterInit();

		// Activate all tabs

		if (m_bIsDataQueryCreated)
		{
			final int count = getTabCount();

			for (int i = 0; i < count; i++)
			{
				getTab(i).initTab();
				getTab(i).setActiveInited(true);
			}

			// New DataQuery must be marked modified even if no changes are made.

			setTabsModified(true);
		}
	}

	/**
	 * Builds and caches a chain of objects: the sample book, then the "Results" source in it, then
	 * the "Results" query in that source. Each is first looked up by name and created only if
	 * missing.
	 */
	class Sample
	{
		private static final String EXAMPLE_NAME = "Results";
		static final int kMaxRowsToDisplay = 50;
		private MetaDataMapper m_mapper;

		protected void clearMapper()
		{
			m_mapper = null;
		}

		/**
		 * The new book takes its working file from the dialog's book.
		 */
		JBook getSampleJBook()
		{
			if (m_dataJBook == null)
			{
				m_dataJBook = new JBook();
				((BookImpl)m_dataJBook.getBook()).setWorkingFile(((BookImpl)DataQueryDlg.this.getJBook().getBook()).getWorkingFile());
			}

			return m_dataJBook;
		}

		/**
		 * The sample source has the same type as the real source. Only File sources also copy the
		 * real source's settings and receive the dialog's book as the example book.
		 */
		protected Source getSampleDataSource() throws F1Exception
		{
			if (m_dataDS == null)
			{
				m_dataDS = getSampleJBook().getDataSourceCollection().find(EXAMPLE_NAME);

				if (m_dataDS == null)
				{
					m_dataDS = getSampleJBook().getDataSourceCollection().factory(EXAMPLE_NAME, getDataSource().getType());

					// The settings and the example book are set only for File sources.
					if (m_dataDS instanceof File)
					{
						((File)m_dataDS).copy((File)getDataSource(), new CopyInfo());
						((File)m_dataDS).setExampleBook((BookImpl)getJBook().getBook());
					}
				}
			}

			return m_dataDS;
		}

		
		/**
		 * The real query is copied only when the sample query is first created. Later changes
		 * reach the sample only through tabs writing into its handler.
		 */
		protected DataQuery getSampleDataQuery() throws F1Exception
		{
			if (m_dataDQ == null)
			{
				if (m_dataDS == null)
				{
					m_dataDS = getSampleDataSource();
				}

				m_dataDQ = m_dataDS.getDataQueryCollection().find(EXAMPLE_NAME);

				if (m_dataDQ == null)
				{
					m_dataDQ = m_dataDS.getDataQueryCollection().factory(EXAMPLE_NAME);
					m_dataDQ.copy(getDataQuery(), getDataSource().getBook().getNullCopyInfo());

					// Positional text handler type
					if (m_dataDQ.getDataHandlerType() == 4)
					{
						((PositionalText)m_dataDQ.getDataHandler()).setDataPositions(PositionalText.DEFAULT_POSITIONS_ARRAY);
					}
				}
			}

			return m_dataDQ;
		}

		/**
		 * The mapper is cached until clearMapper is called. If getMapper fails, the error is shown
		 * and null is returned.
		 */
		protected MetaDataMapper getMapper()
		{
			if (m_mapper == null)
			{
				try
				{
					m_mapper = getSampleDataQuery().getMapper(0, true);
				}
				catch (final Throwable t)
				{
					showError(t);
				}
			}

			return m_mapper;
		}

		/**
		 * Uses the real query's raw metadata while no sample query exists, and the sample query's
		 * metadata after that.
		 */
		protected void updateMapper()
		{
			try
			{
				final QueryMetaData mData = m_dataDQ == null ? getDataQuery().getRawMetaData(true) : m_dataDQ.getRawMetaData(true);

				getMapper().syncMap(mData);
			}
			catch (Throwable t)
			{
				showError(t);
			}
		}

		/**
		 * Holds the sample book's lock while the book is formatted and redrawn. Errors are shown,
		 * not thrown.
		 */
		public void refresh()
		{
			final JBook exampleBook = getSampleJBook();

			exampleBook.getLock();
			
			try
			{
				formatJBook();
				refreshSample();
			}
			catch (final Exception t)
			{
				showError(t);
			}
			finally
			{
				exampleBook.releaseLock();
			}
		}
		

		/**
		 * Returns the first field of up to 50 rows, each followed by a newline. On an error it
		 * returns whatever was read before the error.
		 */
		public String readSample()
		{
			final StringBuffer sb = new StringBuffer();
			final JBook sampleBook = getSampleJBook();

			sampleBook.getLock();

			try
			{
				setRowLimit();
				final RowSource rs = getSampleDataQuery().getRowSource();

				try
				{
					for (int i = 0; i < kMaxRowsToDisplay && rs.next(); i++)
					{
						sb.append(rs.getFieldValue(0).getString());
						sb.append('\n');
					}
				}
				finally
				{
					rs.close();
				}
			}
			catch (final Exception e)
			{
				showError(e);
			}
			finally
			{
				sampleBook.releaseLock();
			}

			return sb.toString();
		}


		/**
		 * Sets the column count to the field count (three fields give a maximum column of 2), puts
		 * the field names in the headers, and fills up to 50 rows of text. The row source is
		 * closed even if drawing fails.
		 */
		protected void refreshSample() throws Exception
		{
			final QueryMetaData mData = getSampleDataQuery().getMetaData(false);

			setRowLimit();
			final RowSource rs = getSampleDataQuery().getRowSource();

			try
			{
				final JBook sampleBook = getSampleJBook();

				// Redraw the sample

				final int colCount = mData.getFieldCount();

				sampleBook.setMaxCol(colCount - 1);

				sampleBook.clearRange(0, 0, kMaxRowsToDisplay, sampleBook.getMaxCol(), (short) 7);

				for (int col = 0; col < colCount; col++)
				{
					sampleBook.setColText(col, mData.getFieldName(col));
				}

				for (int row = 0; row < kMaxRowsToDisplay && rs.next(); row++)
				{
					for (int col = 0; col < colCount; col++)
					{
						sampleBook.setText(row, col, rs.getFieldValue(col).getString());
					}
				}

				// Autofit

				sampleBook.setColWidthAuto(0, 0, 1073741823, sampleBook.getLastCol(), false);
			}
			finally
			{
				rs.close();
			}
		}

		private Source m_dataDS;
		private DataQuery m_dataDQ;

		private JBook m_dataJBook;

		/**
		 * Caps a Text handler's line limit at 50 rows, so the preview reads no more than it shows.
		 * For example, 200 becomes 50, -1 becomes 50, and 10 stays 10.
		 */
		private void setRowLimit() throws F1Exception
		{
			final Handler stream = getSampleDataQuery().getDataHandler();

			if (stream instanceof Text)
			{
				final Text text = (Text) stream;

				if (text.getLineLimit() < 0 || text.getLineLimit() > kMaxRowsToDisplay)
				{
					text.setLineLimit(kMaxRowsToDisplay);
				}
			}
		}

		/**
		 * Applies a fixed preview layout: 50 rows and 100 cleared column headers. The preferred
		 * size scales with screen resolution; at 96 dpi it is 288 by 144 (300*96/100 and
		 * 150*96/100).
		 */
		private void formatJBook()
		{
			final JBook sampleBook = getSampleJBook();

			sampleBook.getLock();
			try
			{
				sampleBook.setGroup("wizard");
				// set DialogRes defaults
				sampleBook.setShowEditBar(false);
				sampleBook.setShowEditBarCellRef(false);
				sampleBook.setShowTabs((short) 0);
				sampleBook.setShowTypeMarkers(false);
				sampleBook.setShowRowHeading(false);
				sampleBook.setAllowEditHeaders(false);
				sampleBook.setAllowShortcutMenus(false);
				sampleBook.setAllowLockedCellsErrMsg(false);

// Set size of example to a hardcoded size

				sampleBook.setMaxRow(kMaxRowsToDisplay);
				sampleBook.setMaxCol(100);
				for (int i = 0; i < 100; i++)
				{
					sampleBook.setColText(i, "");
				}

				// Size the sample from the screen resolution
				int dpi = sampleBook.getToolkit().getScreenResolution();
				sampleBook.setPreferredSize(new Dimension(300 * dpi / 100, 150 * dpi / 100));


				// set appropriate font
				sampleBook.setDefaultFont(Locale.getFixedCharWidthFont(sampleBook.getBook().getGroup().getUILocale()), 200);

				// Calculate default column width

				sampleBook.setColWidthAuto(0, 0, 100, 50, true);
				sampleBook.getBook().getSheet(0).setProtection(true, null, 0);
				sampleBook.setShowHScrollBar((short) 2);
				sampleBook.setShowVScrollBar((short) 2);


				sampleBook.setVisible(true);
			}
			catch (F1Exception t)
			{
			}
			finally
			{
				sampleBook.releaseLock();
			}
		}
	}

	private Source m_source;
	private DataQuery m_query;
	private final Sample m_sample = new Sample();
	/**
	 * True only when the constructor created the query itself.
	 */
	private boolean m_bIsDataQueryCreated;
}
