/*
 * Edits a JDBC query in a tabbed dialog. A QueryHandler owns the query, checks it and rolls it
 * back. A TabHandler builds the tabs, which are design or stored-procedure design, SQL, parameters
 * or stored-procedure parameters, fields, preview and properties. ErrorHandlerImpl turns query
 * errors into messages and parameter-tab resets. Cancel commits the parameters tab, checks for
 * changes and parameter errors, then offers to save. Apply validates parameters, checks the whole
 * query, then lets the user keep an invalid one. m_iReturnTo is a one-shot tab target that the
 * error handler sets and that checkForReturnToDesign and cancelClicked clear. Window position and
 * last tab live in DataManagerDlg preferences.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.JdbcQuery;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Obj;
import com.f1j.util.RscBase;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Properties;

class QueryEditor
        extends TabDialog
        implements ComponentListener
{
	//-----------------------------------------------------------
	// Inner Classes
	//-----------------------------------------------------------
	static class Error
	{
        /**
         * handleError acts only on types above zero, so ERROR_NONE never reaches the user. The
         * other codes reuse resource ids, which getErrorMessage uses as message keys.
         */
        static final int ERROR_NONE = -1;
        static final int ERROR_INVALID_PARAMETER = Resources.rscParamHasInvalidName;
        static final int ERROR_ALL_INVALID_IN_TOTALS = Resources.rscErrAllNotAllowInTotals;
        static final int ERROR_ALIAS_APPLIED_TO_ALL = Resources.rscErrAliasAppliedToAll;
        static final int ERROR_SORT_APPLIED_TO_ALL = Resources.rscErrSortAppliedToAll;
        static final int ERROR_CRITERIA_APPLIED_TO_ALL = Resources.rscErrWhereAppliedToAll;
        static final int ERROR_STORED_PROC_EMPTY = Resources.rscStoredProcEmpty;
        static final int ERROR_QUERY_EMTPY = Resources.rscQueryEmpty;
        static final int ERROR_COLUMN_NOT_DEFINED = Resources.rscColumnNotDefined;
        static final int ERROR_PARAMETER_NOT_DEFINED = Resources.rscParamNotDefined;
        static final int ERROR_PARAMETER_HAS_INVALID_VALUE = Resources.rscParamHasInvalidValue;
        static final int ERROR_ONE_ITEM_MUST_BE_SELECTED = Resources.rscNothingSelected;
        static final int ERROR_STORED_PROC_INVALID = Resources.rscErrStoredProcedureNotFound;
        static final int ERROR_STORED_PROC_SYNTAX_ERROR = Resources.rscStoredProcedureSyntaxError;

		private final int m_iErrorType;
		private final String m_strErrorInfo;
        /**
         * Set once the message has been shown, so handleError does not show the same Error twice.
         */
        private boolean m_bHandled;
        
        Error( int iErrorType, String strErrorInfo )
        {
            m_iErrorType = iErrorType;
            m_strErrorInfo = strErrorInfo;
        }
        
        String getErrorInfo()       { return m_strErrorInfo; }
        int    getErrorType()       { return m_iErrorType; }

        public boolean isHandled()
        {
            return m_bHandled;
        }

        public void setHandled(boolean handled)
        {
            m_bHandled = true;
        }

        /**
         * When extra info is present, the resource string serves as a pattern that
         * RscBase.formatString fills with that info; otherwise the plain resource string is
         * returned.
         */
        String getErrorMessage( Group group ){
			Resources resources = Resources.lockAndGetResources(group);
            // ERROR_NONE gives a fixed text without looking up a resource.
            return getErrorType () == ERROR_NONE ? "No Error" :
                   getErrorInfo() != null ? RscBase.formatString (resources.getString(getErrorType()), getErrorInfo()) :
                   resources.getString(getErrorType());
        }

        /**
         * These three types make handleError reset the parameter tab and bring it to the front
         * before showing the message.
         */
        boolean isParameterError()
        {
            return     m_iErrorType == ERROR_PARAMETER_NOT_DEFINED
                    || m_iErrorType == ERROR_COLUMN_NOT_DEFINED
                    || m_iErrorType == ERROR_PARAMETER_HAS_INVALID_VALUE;
        }

    }
    /**
     * Holds at most one pending exception, and a second registerException replaces the first.
     * handleExceptions reports it once, clears it and returns true; with nothing pending it
     * returns false.
     */
    class ErrorHandlerImpl implements ErrorHandler
    {
        private Throwable m_error;

        public void registerException( Throwable e )
        {
            m_error = e;
        }

        public boolean handleExceptions()
        {
            if (m_error != null)
            {
                handleException(m_error);
                m_error = null;
                return true;
            }
            return false;
        }

        public void handleError(Error error) {
            // For a parameter error the parameter tab is reset, any pending return target is
            // cleared and the parameter tab is selected. A failure while doing this goes to the
            // dialog's own handler.
            if (error.getErrorType() > 0) {
                if (error.isParameterError())
                {
                    try {
                        m_tabHandler.resetParameterTabs();
                        setReturnToDesign( RETURN_TO_CLEARED );
                        makeParamsTabActive();
                    } catch (Throwable e) {
                        handleException(e);
                    }
                }
                if (!error.isHandled())
                {
                    showError(error.getErrorMessage(getGroup()));
                    error.setHandled( true );
                }
            }
        }
    }
    interface ErrorHandler
    {
        void registerException(Throwable e);

        boolean handleExceptions();

        void handleError(Error error);
    }
    
    //-----------------------------------------------------------
	// Instance and class fields
	//-----------------------------------------------------------
    static final int RETURN_TO_CLEARED = -1;
    /**
     * These equal TabHandler.TAB_DESIGN and TAB_SQL, so m_iReturnTo can be passed straight to
     * setReturnTab.
     */
    static final int RETURN_TO_DESIGN = 0;
    static final int RETURN_TO_SQL = 1;
   
    /**
     * One-shot target: checkForReturnToDesign and cancelClicked both reset it to RETURN_TO_CLEARED
     * after reading it.
     */
    private int      m_iReturnTo = RETURN_TO_CLEARED;
    /**
     * When true, cancel always asks whether to save, even with nothing modified.
     */
    private final boolean m_bCopied;
	private QueryHandler m_qryHandler;
	private final TabHandler m_tabHandler; // Handles opened tabs and saves/restores opened tabs
    private Cursor       m_activeCursor;

    //-----------------------------------------------------------
	// Constructors
	//-----------------------------------------------------------
	QueryEditor( JBook book, JdbcQuery qry, boolean bCopied )
	{
        super( book, 1073872923, Resources.rscQueryEditor );

        this.setSaveLocation( true );
        this.setSaveSize( true );

        setResizable( true );

        try
        {
            // The editor cannot work without a query handler, so a failure here is passed on
            // to the caller with its cause.
            m_qryHandler = new QueryHandler( this.getErrorHandler(), qry );
        }
        catch( QueryHandler.QueryHandlerException e )
        {
            throw new RuntimeException( e );
        }

        // Lets the query handler ask the user, through dialogs naming the driver, how to proceed
        // when it needs database metadata.
        QueryHandler.MetaDataMessageCallback mdmcb = new QEMetaDataMessageCallback();
        m_qryHandler.setMetaDataMessageCallback(mdmcb);

        m_bCopied = bCopied;

        // The TabHandler constructor reads m_qryHandler to choose the stored-procedure or plain
        // tabs, so it must be built after the query handler.
        m_tabHandler = new TabHandler();

        addComponentListener(this);

        setResizable(true);
        Rectangle rect = DataManagerDlg.getPreferences().getQueryEditorRect();

        // Make sure that the editor is positioned on our screen.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A saved width of zero means no stored geometry. The dialog is then centered on a 500x400
        // box; on a 1920x1080 screen that is x = 960-250 = 710 and y = 540-200 = 340.
        if (rect.width == 0)
        {
            rect = new Rectangle(Math.max(screenSize.width/2 - 250, 0),
                             Math.max(screenSize.height/2 - 200, 0),
                             500, 400);
        }
        // The size is clamped to the screen, but only x and y are applied below. The dialog's size
        // comes from the fixed 640x480 preferred size of the tabbed pane and pack().
        if (rect.width > screenSize.width) rect.width = screenSize.width;
        if (rect.height > screenSize.height) rect.height = screenSize.height;
        getTabbedPane().setPreferredSize(new Dimension(640, 480));
        setLocation(rect.x, rect.y);

        // The SQL tab is shown first when the handler does not use the design tab, or when the SQL
        // tab was the last one stored in the preferences.
        if (!m_qryHandler.useDesignTab() || DataManagerDlg.getPreferences().getRecentEditorTab() == QueryEditor.TabHandler.TAB_SQL)
        {
            makeSQLTabActive();
            setDefaultTabIndex(QueryEditor.TabHandler.TAB_SQL);
        }

        pack();
    }

	QueryHandler getQueryHandler()
	{
		return m_qryHandler;
	}

    //-----------------------------------------------------------
	// Sets the tab that the next call to checkForReturnToDesign
    // returns to.
	//-----------------------------------------------------------
    void setReturnToDesign( int iTab )
    {
        m_iReturnTo = iTab;
    }

    //-----------------------------------------------------------
	// Passes on the return to design request to the
    // tab handler
	//-----------------------------------------------------------
    boolean checkForReturnToDesign()
    {
        // Example: after an error sets RETURN_TO_SQL (1), this selects the SQL tab, returns true
        // and clears the target, so a second call returns false.
        boolean bWantsTab = m_tabHandler.setReturnTab(m_iReturnTo);
        setReturnToDesign( RETURN_TO_CLEARED );
        return bWantsTab;
    }
	
    //-----------------------------------------------------------
	// create dialog
	//-----------------------------------------------------------
	public void init() throws java.lang.Throwable
	{
		super.init();
		// The handler builds the title from the resource title and the localized stored-procedure
		// label.
		setTitle( m_qryHandler.getTitle( getTitle(), getImplString( Resources.rscStoredProcedure )) );
	}

    //-----------------------------------------------------------
	// Checks to see if the QueryHandler isModified as well.
	//-----------------------------------------------------------
	public boolean isModified()
	{
		// A change is reported when the tabs report one, or else when the handler's finalCheck
		// does. An exception from finalCheck counts as a change, so cancel still asks to save.
		boolean bModified = super.isModified();
		if ( !bModified )
        {
            try
            {
			    bModified = m_qryHandler.finalCheck();
		    }
            catch( Exception e )
            {
                bModified = true;
            }
        }
		return bModified;
	}

    //-----------------------------------------------------------
	// Transparently commit the parameters tab in order to set it
    // for a call to IsModified
	//-----------------------------------------------------------
	private void commitParametersTab()
	{
        // Only a parameters tab that was inited and modified is committed. Any failure is
        // swallowed so cancel can go on to its own checks.
        QETab tabParams = m_tabHandler.getTab(m_tabHandler.getParamsTab());
        try
        {
            if(tabParams.isModified() && tabParams.isInited())
            {
                tabParams.set();
            }
        }
        catch (Throwable e)
        {
            //Dont throw an error here!
        }

    }

    //-----------------------------------------------------------
	// Cancel dialog - check isModified
	//-----------------------------------------------------------
	public void cancelClicked() {

		// The stored rectangle takes its width and height from the tabbed pane and its x and y
		// from the dialog, matching how the constructor reads it back.
		Rectangle rect = this.getTabbedPane().getBounds();
		rect.x = this.getBounds().x;
		rect.y = this.getBounds().y;
		DataManagerDlg.getPreferences().setQueryEditorRect(rect);

        /* We dont want the window close to close the dialog automatically
         * because we should always be able to check the isModified flag
         * to see if the user is changing things.
         */
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Committing first lets unsaved parameter edits count in isModified below.
        commitParametersTab();
        boolean bModified = isModified();
		
        // A pending return target only gets cleared here, and the dialog stays open, so the user
        // lands back on the chosen tab.
        if (m_iReturnTo == RETURN_TO_SQL || m_iReturnTo == RETURN_TO_DESIGN)
        {
            m_iReturnTo = RETURN_TO_CLEARED;

        }
        else
        {
            // A parameter error shows its message, brings up the parameter tab and keeps the
            // dialog open.
            Error error = m_qryHandler.checkParameters();
            if (error.getErrorType() != QueryEditor.Error.ERROR_NONE) {
                getErrorHandler().handleError(error);
                return;
            }
			// With no changes on an original query, the handler is rolled back with false and the
			// dialog closes without asking.
			if ( !bModified && !m_bCopied )
			{
				m_qryHandler.rollback( false );
				super.cancelClicked();
			}
			else
			{
				// showConfirm gives 0 for yes and 1 for no; the switch has no case for any other
				// result, so the dialog then stays open.
				int iResult = showConfirm(getImplString(Resources.rscSaveQuery), 1);
				switch ( iResult )
				{
					case 0: // yes
						// A failed apply keeps the dialog open. A failure in the final parameter
						// update is ignored and the dialog still closes.
						if(!applyClicked())
                            return;
                        else
                        {
                            try {
                                m_qryHandler.updateParametersFinally();
                            } catch (Exception e) {
                            }
                        }
						dispose();
						m_tabHandler.savePreferences();
						break;
					case 1: // no
						// Discarding changes rolls back with true, unlike the unmodified case
						// above, which passes false.
						m_qryHandler.rollback( true );
						super.cancelClicked();
						break;
				}
			}
        }

	}

	public void windowOpened(WindowEvent e) {
		setResizable(true);
        m_tabHandler.windowOpened();
        super.windowOpened(e);
	}

	public void windowClosed(WindowEvent e) {
		// Releases the connection info the query handler used for its lookups.
		m_qryHandler.close();
		super.windowClosed(e);
	}

	private void makeParamsTabActive() {
        m_tabHandler.makeActive(m_tabHandler.getParamsTab());
	}
	
	/**
	 * A tab is initialized only while its inited flag is false. Tabs reset with setInited(false)
	 * are therefore re-initialized before their next commit. The error tab goes back to -1 only
	 * when the commit succeeds.
	 */
	private void set( int iTabNumber ) throws java.lang.Throwable
	{
		QETab tab = m_tabHandler.getTab(iTabNumber);
		setErrorTab( 2 );
		if (!tab.isInited())
		{
			tab.init();
            tab.setInited( true );
		}
		tab.set();
		setErrorTab( -1 );
	}

	private void validateParameters() throws java.lang.Throwable
	{
		// Only queries with input parameters are checked. Metadata is not requested, and the
		// parameter tab that matches the query kind is committed.
		if (m_qryHandler.hasInputParameters()) {
			
			m_qryHandler.checkBookmark( QueryHandler.NO_METADATA_NEEDED );
			set( m_qryHandler.isStoredProcedure() ? QueryEditor.TabHandler.TAB_SPPARAMS : QueryEditor.TabHandler.TAB_PARAMS );
		}
	}

	/**
	 * Compares by identity and returns -1 when the tab is not in the pane, for example a design
	 * tab that was never added for a stored procedure.
	 */
	private int findTab( Tab tabToFind )
	{
		for ( int i = 0; i < getTabCount(); i++ ) {
			if ( getTab(i) == tabToFind )
				return i;
		}
		return -1;
	}

	void updateTabs()
	{
        updateTabs(true);
	}

	/**
	 * Passing false resets only the preview tab; true also resets the fields tab and the active
	 * parameter tab.
	 */
	void updateTabs(boolean cleanParameters)
	{
        m_tabHandler.updateTabs( cleanParameters );
	}


	void setDesignTabModified( boolean bModified )
	{
        m_tabHandler.setDesignTabModified(bModified);
	}

    private void makeSQLTabActive()
	{
		m_tabHandler.makeActive( QueryEditor.TabHandler.TAB_SQL );
	}

	/**
	 * The whole window is filled with the system control color before the components are painted
	 * over it.
	 */
	public void paint(Graphics g)
	{
		Rectangle rect = getBounds();

		g.setColor(SystemColor.control);
		g.fillRect(0, 0, rect.width, rect.height);

		super.paint(g);
	}

    /**
     * After the base OK succeeds, the report parameters are updated from the book's data sources.
     * An F1Exception is logged and keeps the dialog open.
     */
    protected boolean okClicked() {
        if (!super.okClicked())
            return false;

        try {
            getQueryHandler().getQuery().getBook().getReportParameterCollection().updateParameters(getQueryHandler().getQuery().getBook().getDataSourceCollection());
            return true;
        } catch (F1Exception e) {
            Obj.dumpDebugInfo(e, "Error setting parameters to Defined Names");
            return false;
        }
    }

    /**
     * Query handler errors go to the error handler, which can reset tabs and show localized text;
     * every other exception goes to the base dialog.
     */
    public void handleException(Throwable e)
	{
		if ( e instanceof QueryHandler.QueryHandlerException )
		{
			getErrorHandler().handleError(((QueryHandler.QueryHandlerException)e).getError());
			return;
		}
        super.handleException(e);
	}

	/**
	 * Runs in two phases. Any failure in base apply, parameter validation or the full bookmark
	 * check marks apply as failed. After that, an invalid query only leads to a question to the
	 * user, who may keep it.
	 */
	protected boolean applyClicked()
	{
		try
		{
			if (!super.applyClicked())
				return false;

            validateParameters();

			// Update the datasource with the query.
            m_qryHandler.checkBookmark( QueryHandler.CHECK_EVERYTHING );
            m_qryHandler.setQuery( null );
		}
		catch( Throwable e )
		{
            handleException( e );
			setApplied (false);
			return false;
		}
        try
        {
            // An invalid query is turned into an F1Exception so it reaches the confirmation path
            // below.
            if (!getQueryHandler().getQuery().isValid())
            {
                Obj.throwF1Exception((short) 42);
            }
                return true;

        }
        catch(Throwable e)
        {
            StringBuffer strBuf = new StringBuffer(getImplString(Resources.rscQueryFailedValidation));
            strBuf.append("\n\n");
            String errorMessage;
            // Error code 76 uses getMessage. Other errors prefer the localized message, then the
            // plain message, then the class name, so the text is never null.
            if (e instanceof F1Exception && ((F1Exception)e).getError() == 76)
                errorMessage = e.getMessage();
            else
            {
              errorMessage = e.getLocalizedMessage();
              if(errorMessage == null)
                 errorMessage = e.getMessage() != null ? e.getMessage() :  e.getClass().getName();
            }

            strBuf.append(formatErrorMessage(errorMessage));
            strBuf.append("\n\n");
            strBuf.append(getImplString( Resources.rscContinueAnyway ));
            int iResult = showConfirm(strBuf.toString(), 0);
            switch ( iResult )
            {
                case 0: // yes
                    return true;
                default: // no
                    // Refusing leaves the dialog unapplied and the tabs modified, and re-enables
                    // Apply so the user can try again.
                    setApplied (false);
                    setTabsModified( true );
                    getApplyButton().setEnabled( true );
                    return false;
            }
        }
    }

	/**
	 * The tabs write into a scratch Properties, and each key/value pair is copied into the
	 * dialog's own properties.
	 */
	protected void saveProperties()
	{
		super.saveProperties();
		Properties properties = new Properties();
        m_tabHandler.saveProperties(properties);
		Enumeration propsEnum = properties.keys();
		while (propsEnum.hasMoreElements())
		{
			String key = (String) propsEnum.nextElement();
			setProperty(key, properties.getProperty(key));
		}
	}

    private final ErrorHandler m_errorHandler = new ErrorHandlerImpl();

    ErrorHandler getErrorHandler()
	{
		return m_errorHandler;
	}

	void updateSQLTabs()
	{
		m_tabHandler.updateSQLTabs();
	}

	void updateStateTabs()
	{
		m_tabHandler.updateStateTabs();
	}

    public void stopWaiting()
    {
        setCursor(m_activeCursor);
    }

    /**
     * The cursor in use is stored so stopWaiting can restore it. A second call before stopWaiting
     * would store the wait cursor itself.
     */
    public void waitCursor()
    {
        // Set the wait cursor. Remember the old cursor.
        m_activeCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

	//---------------------------------------------------------------------
	// TestCase section
	//---------------------------------------------------------------------

	protected TestCaseAPI createTestCaseAPI()
	{
		return new TestCaseAPIImpl();
	}

	//---------------------------------------------------------------------
	// QueryEditor TestCaseAPI.
	//---------------------------------------------------------------------

	class TestCaseAPIImpl extends com.f1j.swing.tools.TabDialog.TestCaseAPIImpl
	{
		//-----------------------------------------------------------
		// TestCaseAPI
		//-----------------------------------------------------------

		public void switchTab(int iIndex) {
			m_tabHandler.makeActive( iIndex );
		}

		public com.f1j.swing.tools.Tab getTab( int iIndex )
		{
			return m_tabHandler.getTab(iIndex);
		}
	}

    /**
     * Creates each tab and records it under a fixed index. The stored-procedure and plain variants
     * exclude each other, so for a given query the slots of the other variant stay null. For
     * example, m_tabs[TAB_DESIGN] is null for a stored procedure.
     */
    class TabHandler
    {
        private QEDesignTab m_tabDesign;
        private QESQLTab m_tabSQL;
        private QEParametersTab m_tabParams;
        private final QEFieldsTab m_tabFields;
        private final QEPreviewTab m_tabPreview;
        private final QEPropertiesTab m_tabProperties;
        private QEStoredProcDesignTab m_tabSPDesign;
        private QEStoredProcParametersTab m_tabSPParams;

        // Zero based tabs. These have to correspond to
        // the order they are added.
        static final int TAB_DESIGN = 0;
		static final int TAB_SQL = 1;
        static final int TAB_PARAMS = 2;
        static final int TAB_FIELDS = 3;
        static final int TAB_PREVIEW = 4;
        static final int TAB_PROPERTIES = 5;
        static final int TAB_SPPARAMS = 6;
        static final int TAB_SPDESIGN = 7;
        static final int NUM_TABS = 8;
        private final QETab[] m_tabs = new QETab[NUM_TABS];

        TabHandler()
        {
            if( m_qryHandler.isStoredProcedure())
            {
                m_tabSPDesign = new QEStoredProcDesignTab( QueryEditor.this );
                add( TAB_SPDESIGN, m_tabSPDesign );
            }
            else
            {
                m_tabDesign   = new QEDesignTab( QueryEditor.this );
                add( TAB_DESIGN, m_tabDesign );
            }
            m_tabSQL      = new QESQLTab( QueryEditor.this );
            add( TAB_SQL, m_tabSQL );

            if( m_qryHandler.isStoredProcedure())
            {
                m_tabSPParams = new QEStoredProcParametersTab( QueryEditor.this );
                add( TAB_SPPARAMS, m_tabSPParams );
            }
            else
            {
                m_tabParams   = new QEParametersTab( QueryEditor.this );
                add( TAB_PARAMS, m_tabParams );
            }
            m_tabFields      = new QEFieldsTab( QueryEditor.this );
            add( TAB_FIELDS, m_tabFields );
            m_tabPreview  = new QEPreviewTab( QueryEditor.this );
            add( TAB_PREVIEW, m_tabPreview );
            m_tabProperties = new QEPropertiesTab( QueryEditor.this );
            add( TAB_PROPERTIES, m_tabProperties );
        }

        /**
         * The index only picks the array slot; the tab's position in the pane follows the order of
         * addTab calls, which is why makeActive goes through findTab.
         */
        void add( int iTab, QETab tab )
        {
            m_tabs[iTab] = tab;
            addTab(tab);
        }

        /**
         * Clearing inited makes each tab re-initialize the next time it is committed or shown.
         */
        void updateTabs(boolean cleanParameters)
        {
            m_tabPreview.setInited( false );
            if (cleanParameters) {
                m_tabFields.setInited( false );
                if( m_qryHandler.isStoredProcedure()) {
                    m_tabSPParams.setInited( false );
                } else {
                    m_tabParams.setInited( false );
                }
            }

        }

        boolean setReturnTab( int iReturnTo )
        {
            boolean bHasTab = false;
            if (iReturnTo == TAB_DESIGN) // Return to design.
    		{
                makeActive( TAB_DESIGN );
                bHasTab = true;
    		}
    		else if (iReturnTo == TAB_SQL) // Return to SQL.
    		{
    			makeActive( TAB_SQL );
                bHasTab = true;
    		}
            return bHasTab;
        }

        QETab getTab( int iTab )
        {
            return m_tabs[iTab];
        }

        void makeActive( int iTabToMake )
        {
            int index = findTab(m_tabs[iTabToMake]);
            if (index >= 0) getTabbedPane().setSelectedIndex(index);
        }

        void savePreferences()
        {
            // The stored tab is the one the constructor reads back on the next open: design when
            // the handler uses state, otherwise SQL.
            int iTabToStore = m_qryHandler.isUseState() ? TAB_DESIGN : TAB_SQL;
            DataManagerDlg.getPreferences().setRecentEditorTab( iTabToStore );
        }

        void updateStateTabs()
        {
            if( m_qryHandler.isStoredProcedure())
            {
                m_tabSPDesign.setInited( false );
                m_tabSPParams.setInited( false );
            }
            else
            {
                m_tabDesign.setInited(false);
                m_tabParams.setInited( false );
            }
        }

        /**
         * m_tabDesign is null for stored procedures, so no table dialog is shown for them.
         */
        void windowOpened()
        {
            // Show the table dialog when the design tab is on top.
            if( m_tabDesign != null )
            {
                m_tabDesign.setShowTableDlg(true);
                if ( getTabbedPane().getSelectedComponent() == m_tabDesign )
                    m_tabDesign.showTableDlg();
            }
        }

        void setDesignTabModified( boolean bModified )
        {
            if (m_qryHandler.isStoredProcedure())
                m_tabSPDesign.setModified( bModified );
            else
                m_tabDesign.setModified( bModified );
        }

        void updateSQLTabs()
        {
		    if (m_tabSQL != null)
			    m_tabSQL.setInited( false );
        }

        public int getParamsTab()
        {
            return m_qryHandler.isStoredProcedure() ? TAB_SPPARAMS : TAB_PARAMS;
        }

        /**
         * Clearing inited forces a rebuild, and setting modified makes commitParametersTab and
         * isModified take the tab into account.
         */
        public void resetParameterTabs()
        {
            getTab(getParamsTab()).setInited( false );
            getTab(getParamsTab()).setModified( true );
        }

        private void saveProperties( Properties out )
        {
            // Only the plain parameters tab saves properties; a stored-procedure parameters tab
            // adds nothing.
            if( m_tabParams != null )
                m_tabParams.saveProperties(out);
        }
    }

    private class QEMetaDataMessageCallback implements QueryHandler.MetaDataMessageCallback
    {

        public int metaDataMessageWithCache(JdbcQuery qry)
        {
            // With cached metadata the user gets Yes/No/Cancel, otherwise Yes/No; the JOptionPane
            // result goes back to the query handler unchanged.
            return com.f1j.swing.tools.OptionPane.showConfirmDialog(QueryEditor.this,
                RscBase.formatString(getImplString(Resources.rscMetaDataCallbackWithCache), qry.getDriverName()),
                    getJBook().getApplicationName(), javax.swing.JOptionPane.YES_NO_CANCEL_OPTION,
                        javax.swing.JOptionPane.QUESTION_MESSAGE);
        }

        public int metaDataMessageWithoutCache(JdbcQuery qry)
        {
            return com.f1j.swing.tools.OptionPane.showConfirmDialog(QueryEditor.this,
                RscBase.formatString(getImplString(Resources.rscMetaDataCallbackNoCache), qry.getDriverName()),
                    getJBook().getApplicationName(), javax.swing.JOptionPane.YES_NO_OPTION,
                        javax.swing.JOptionPane.QUESTION_MESSAGE);
        }
    }

}
