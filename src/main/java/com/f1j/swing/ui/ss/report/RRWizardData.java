/*
 * Shared state for every report range wizard page: the data query, the target data range, and
 * lazily created models for name, columns, sorting and grouping, fields, subtotals, layout and
 * style. The column-based collections form a chain, each initialised from the ones before it, so
 * changing the query or the fields re-inits the later collections and their pages. build() turns
 * the choices into a ReportRange through ReportRangeBuilder. On failure it returns to the name
 * page, deletes the data range and throws a DialogDataException tied to the location editor.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.QueryMetaData;
import com.f1j.ss.BookModel;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.ReportRangeBuilder;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.WizardData;
import com.f1j.util.Group;
import com.f1j.util.StringHelpers;

/**
 * <code>RRWizardData</code> is a data model for the report range wizard.
 */
class RRWizardData extends WizardData {
    /**
     * Page slot indices; reInitPages ranges rely on sort, field and subtotals being contiguous (3
     * to 5), and kNumberOfPages is one past the last.
     */
    static final int kLocationPage  = 0;
    static final int kQueryPage     = 1;
    static final int kNamePage      = 2;
    static final int kSortPage      = 3;
    static final int kFieldPage     = 4;
    static final int kSubtotalsPage = 5;
    static final int kLayoutPage    = 6;
    static final int kStylePage     = 7;
    static final int kNumberOfPages = 8;

    RRWizardData(BookModel bm) {
        m_bookModel = bm;
    }

    BookModel getBookModel() {
        return m_bookModel;
    }

    Group getGroup() {
        return m_bookModel.getBook().getGroup();
    }

    // model info used across pages

    // Query
    private DataQuery m_query = null;

    /**
     * A query set explicitly wins; otherwise the data range's query is used; null when neither
     * exists.
     */
    DataQuery getDataQuery() {
        if (m_query != null) {
            return m_query;
        }
        return (getDataRange() == null) ? null : getDataRange().getQuery();
    }

    void setDataQuery(DataQuery dataQuery) throws Exception{
        m_query = dataQuery;
        // Clears cached metadata, so the next getMetaData reads from the new query.
        m_metaData = null;
        // A null query drops every collection, so the next getColumnModel builds them all fresh.
        // Otherwise the existing chain is re-inited in order: columns, sorting, fields, subtotals,
        // stopping at the first missing one.
        if (m_query == null) {
        	m_collColumns       = null;
        	m_collSortAndGroups = null;
            m_collFields        = null;
            m_collSubtotals     = null;
        } else if (m_collColumns != null) {
            m_collColumns.setMetaData(getMetaData());
            if (m_collSortAndGroups != null) {
            	m_collSortAndGroups.init(m_query, m_collColumns);
				if (m_collFields != null) {
					m_collFields.init(m_collColumns, m_collSortAndGroups);
					if (m_collSubtotals != null) {
						m_collSubtotals.init(m_collColumns, m_collFields, m_collSortAndGroups);
					}
				}
			}
        }

		reInitPages(kSortPage, kSubtotalsPage);
    }

    /**
     * Re-inits fields and then subtotals after sort or group changes, and refreshes pages 4 to 5.
     */
    void updateFields() {
        if (m_collFields != null) {
        	m_collFields.init(m_collColumns, m_collSortAndGroups);
            if (m_collSubtotals != null) {
            	m_collSubtotals.init(m_collColumns, m_collFields, m_collSortAndGroups);
            }
        }
        reInitPages(kFieldPage, kSubtotalsPage);
    }

    void updateSubtotals() {
        if (m_collSubtotals != null) {
        	m_collSubtotals.init(m_collColumns, m_collFields, m_collSortAndGroups);
        }
        reInitPage(kSubtotalsPage);
    }

    void reInitPage(int iPage) {
        ((RRWPage)getWizardPage(iPage)).reInitPage();
    }

    void reInitPages(int iPageLow, int iPageHigh) {
        for (int i=iPageLow; i<=iPageHigh; i++) {
            reInitPage(i);
        }
    }


    // Location
    private DataRange m_dataRange = null;

    DataRange getDataRange() {
        return m_dataRange;
    }

    void setDataRange(DataRange dataRange) {
        if (dataRange != m_dataRange) {
            m_dataRange = dataRange;
        }
    }

    // Columns
    private QueryMetaData m_metaData = null;

    /**
     * Fetched once and cached until setDataQuery clears it; with no query at all, getDataQuery()
     * is null and this throws NullPointerException.
     */
    public QueryMetaData getMetaData() throws Exception {
        if (m_metaData == null) {
            m_metaData = getDataQuery().getMetaData(true);
        }
        return m_metaData;
    }

    // Name
    private RRWNameModel m_mdlName = null;

    RRWNameModel getNameModel() {
		if (m_mdlName == null) {
			// Created once with the query current at that moment; setDataQuery does not replace
			// it.
			m_mdlName = new RRWNameModel(m_bookModel, getDataQuery(), null);
		}
		return m_mdlName;
	}

    // Columns
    private MetaDataColumnCollection m_collColumns = null;
    private SortingAndGroupingCollection m_collSortAndGroups = null;
    private FieldCollection m_collFields                 = null;
    private SubtotalCollection m_collSubtotals               = null;

    /**
     * Rebuilds when the metadata cache was cleared or no column collection exists, then creates or
     * re-inits each later collection in dependency order. For example, after setDataQuery(null)
     * all four are null, so the next call constructs all four.
     */
    MetaDataColumnCollection getColumnModel() throws Exception{
        if (m_metaData == null || m_collColumns == null) {
        	m_collColumns = new MetaDataColumnCollection(getMetaData());
	        if(m_collSortAndGroups == null) {
				m_collSortAndGroups = new SortingAndGroupingCollection(getDataQuery(), m_collColumns);
	        } else {
	        	m_collSortAndGroups.init(getDataQuery(), m_collColumns);
	        }
        	if (m_collFields == null) {
        		m_collFields = new FieldCollection(m_collColumns, m_collSortAndGroups);
			} else {
				m_collFields.init(m_collColumns, m_collSortAndGroups);
        	}
			if (m_collSubtotals == null) {
				m_collSubtotals = new SubtotalCollection(m_collColumns, m_collFields, m_collSortAndGroups);
			} else {
				m_collSubtotals.init(m_collColumns, m_collFields, m_collSortAndGroups);
			}
        }
        return m_collColumns;
    }

    SortingAndGroupingCollection getSortModel() throws Exception{
    	// Getters go through getColumnModel so the collections exist; metadata errors propagate as
    	// Exception.
    	getColumnModel(); // just to make sure it's built...
        return m_collSortAndGroups;
    }

    FieldCollection getFieldModel() throws Exception{
    	getColumnModel(); // just to make sure it's built...
        return m_collFields;
    }

    SubtotalCollection getSubtotalModel() throws Exception{
    	getColumnModel(); // just to make sure it's built...
        return m_collSubtotals;
    }

    // Layout
    private RRWLayoutModel m_mdlLayout = null;

    RRWLayoutModel getLayoutModel() {
		if (m_mdlLayout == null) {
			m_mdlLayout = new RRWLayoutModel(getGroup());
		}
		return m_mdlLayout;
	}

    // Style
    private RRWStyleModel m_mdlStyle = null;

    RRWStyleModel getStyleModel() {
		if (m_mdlStyle == null) {
			m_mdlStyle = new RRWStyleModel(getGroup());
		}
		return m_mdlStyle;
    }

	private String[] getValueFormats() {
        // Reads the formats under the book lock; the finally block releases it.
        m_bookModel.getLock();
        try {
		    return m_bookModel.getBook().getValueFormats(0, 536870912);
		} finally {
			m_bookModel.releaseLock();
		}
	}

	private String[] getGroupedFieldsFromQuery() {
		try {
			if (getDataQuery() != null && getDataQuery() instanceof JdbcQuery) {
				// JDBC grouping column numbers are 1-based, so they are shifted for getFieldName:
				// grouping {2, 5} yields fields 1 and 4. Any exception is swallowed and returns
				// null, as with a non-JDBC query or no grouping.
				int[] as = ((JdbcQuery)getDataQuery()).getGroupingColumns();
				if (as != null && as.length > 0) {
					QueryMetaData qmd = getMetaData();
					if (qmd != null) {
						String[] astr = new String[as.length];
						for (int i = 0; i < as.length; i++) {
							astr[i] = qmd.getFieldName(as[i] - 1);
						}
						return astr;
					}
				}
			}
		} catch (Exception e) {
			// don't do anything
		}
		return null;
	}

	boolean build() throws DialogDataException {
    	DataRange dataRange = null;
		try {
			// Makes sure every collection used below is non-null.
			getColumnModel();
			dataRange = getNameModel().getDataRange(getDataQuery());
			// Only report ranges are built; other data ranges skip to the final return true
			// unchanged.
			if (dataRange.isReportRange()) {
				ReportRange rr = (ReportRange)dataRange;
				GroupingModelInfoModifier gmim = rr.getGroupingModelInfoModifier();
				GroupingModelInfo gmi = gmim.getGroupingModelInfo();
				// Fills the grouping info from the sort and group collection and applies it to the
				// range before the builder is created.
				m_collSortAndGroups.getGroupingModelInfo(gmi);
				gmim.applyGroupingModelInfo(gmi);
				ReportRangeBuilder rrBuilder = new ReportRangeBuilder(getGroup(), rr);
	            rrBuilder.getFieldCollection().setMetaData(getMetaData(), getValueFormats());
	            
	            // copy the group data in the query's selected names.
				String[] astrImplicitGroups = m_collColumns.getNonQualifiedNames(m_collSortAndGroups.getGroupColumns());
				// Group columns are added as selected fields before the user's chosen fields, and
				// the same names then become the selected groups.
				for (int i = 0; i < astrImplicitGroups.length; i++) {
					rrBuilder.getFieldCollection().addToSelectedFields(astrImplicitGroups[i]);
				}

				// copy the selected columns in the query's selected names.
				String[] astrSelectedNames = m_collColumns.getNonQualifiedNames(m_collFields.getFields());  
	        	for (int i = 0; i < astrSelectedNames.length; i++) {
	        		rrBuilder.getFieldCollection().addToSelectedFields(astrSelectedNames[i]);
	        	}
	
	            // copy the group names as group on the field collection.
				String[] astrGroups = astrImplicitGroups;
				for (int i = 0; i < astrGroups.length; i++) {
					rrBuilder.getFieldCollection().addToSelectedGroups(astrGroups[i]);
				}

	            // copy the sortings in the field collection.
	            String[] astrSortings = m_collColumns.getNonQualifiedNames(m_collSortAndGroups.getSortColumns());
	            ESortType[] sortTypes = m_collSortAndGroups.getSortTypes();
	            // Sort types are parallel to the sort columns by index.
	            for (int i = 0; i < astrSortings.length; i++) {
	                rrBuilder.getFieldCollection().addToSortings(astrSortings[i], sortTypes[i].getValue());
	            }

	            // copy the summary functions and formats in the field collection for the summary fields.
	            String[] astrSummaries   = m_collColumns.getNonQualifiedNames(m_collSubtotals.getSubtotalColumns());
	            int[]    aiFunctions     = m_collSubtotals.getSubtotalFunctions();
	            String[] astrFormatArray = m_collSubtotals.getSubtotalFormats();
	            // Function and format arrays are parallel to the subtotal columns; a format is
	            // applied only when it is non-blank.
	            for (int i = 0; i < astrSummaries.length; i++) {
	                rrBuilder.getFieldCollection().findName(astrSummaries[i]).setSummaryFunction(aiFunctions[i]);
					if (!StringHelpers.isNullOrEmpty(astrFormatArray[i], true)) {
						rrBuilder.getFieldCollection().findName(astrSummaries[i]).setSummaryFunctionFormat(astrFormatArray[i]);
					}
				}
				rrBuilder.getFieldCollection().setSummaryDetail(m_collSubtotals.isSubtotalDetail());

				// set layout
				rrBuilder.getManager().setSelectedLayout(getLayoutModel().getLayout());

				// set style
				rrBuilder.getManager().setSelectedStyle(getStyleModel().getStyle());
				
				rrBuilder.build();
				return true;// no errors
			}
		} catch (Exception e) {
			// on failure, go back to the name page and report the error there.
			setWizButtons(true, true, true, true);
			// The page must switch to the name page before getCurrentPage is cast to RRWNamePage.
			setCurrentIndex(kNamePage);
			DialogDataException ddEx = null;
			// dataRange is null when the name model failed to produce one.
			if (dataRange != null) {
				SheetImpl sheet = (SheetImpl)dataRange.getSheet();
	            // A range overlapping merged cells gets its own resource message instead of the
	            // raw exception.
	            if (sheet.hasIntersectingMergedCells(dataRange.getRange().getRow1(), dataRange.getRange().getCol1(),  dataRange.getRange().getRow2(), dataRange.getRange().getCol2())) {
	            	ddEx = new DialogDataException(((RRWNamePage)getCurrentPage()).getLocationEditor(), Resources.class, Resources.rscDataRangeIntersectsMergedCellMessage);
	            } else {
					ddEx = new DialogDataException(((RRWNamePage)getCurrentPage()).getLocationEditor(), e);
	            }
			} else {
				ddEx = new DialogDataException(((RRWNamePage)getCurrentPage()).getLocationEditor(), e);
			}
			if (dataRange != null) {
				// A failed delete is ignored, so the original error still reaches the caller.
				try {
					// cleanup...
					dataRange.getSheet().getDataRangeCollection().delete(dataRange);
				} catch (Throwable e2) {
					// don't worry about it.					
				}
			}
			throw ddEx;
		}

		// Reached when the data range is not a report range.
		return true;
	}

	private BookModel m_bookModel;
}
