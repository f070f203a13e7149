/*
 * Shows the query's SQL text in an editable text area and writes edits back to the query handler.
 * init loads the text, set stores it and refreshes other tabs when it changed, and
 * checkBecomingInActive decides whether the user may leave the tab. Stored-procedure syntax errors
 * are tolerated both when entering and when leaving.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;

/**
 * This displays the raw sql query as if written by the query
 * engine.
 */
class QESQLTab extends QETab
{
    private ScrollText m_txtQuery;
    private boolean m_bInInit;

    QESQLTab(QueryEditor queryEditor) {
        super(queryEditor, 0x400000a7);
    }

    protected void initLayout()
    {
        super.initLayout();

        m_txtQuery = getScrollText(Resources.txtQuery);

        m_txtQuery.requestFocus();
        m_txtQuery.selectAll();
    }

    public void init() throws Throwable
    {
        // Nothing is loaded while the editor is returning to the design tab.
        if (getQueryEditor().checkForReturnToDesign())
        {
            return;
        }

        // Marks loading so the setText below does not count as a user edit in textUpdated.
        m_bInInit = true;

        //This should never fail
        try
        {
            getQueryHandler().setBookmark(QueryHandler.NO_METADATA_NEEDED);
        }
        catch (Throwable t)
        {
            // Can never happen;
        }
        m_txtQuery.setText(getQueryHandler().getSQLText());
        m_txtQuery.requestFocus();
        m_txtQuery.selectAll();

        m_bInInit = false;
    }

    protected boolean checkBecomingInActive()
    {
        try
        {
            set();
            // When the handler's bookmark check passes, the editor tabs and state tabs are
            // refreshed.
            if (getQueryHandler().checkBookmark(QueryHandler.NO_METADATA_NEEDED))
            {
                getQueryEditor().updateTabs(true);
                updateStateTabs();
            }
            getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_CLEARED);
        }
        catch (QueryHandler.QueryHandlerException qhe)
        {
            // A stored-procedure syntax error still lets the tab be left, after the same refresh
            // as success.
            if ((qhe.getError().getErrorType()) == QueryEditor.Error.ERROR_STORED_PROC_SYNTAX_ERROR)
            {
                getQueryEditor().updateTabs(true);
                updateStateTabs();
                getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_CLEARED);
            }
            else
            {
                getQueryEditor().getErrorHandler().handleError(
                    qhe.getError());
                // Returning false keeps this tab active so the user can correct the SQL.
                return false;
            }
        }
        catch (F1Exception f1e)
        {
            showError(f1e);
            return false;
        }
        catch (Throwable t)
        {
            //Should never get thrown
        }
        return true;
    }

    public void set() throws Throwable
    {
        super.set();
        // Other tabs are refreshed only when the text differs from the handler's, checked before
        // the new text replaces it.
        if (!StringHelpers.equals(m_txtQuery.getText(),
            getQueryHandler().getSQLText()))
        {
            updateTabs();
        }
        getQueryHandler().setSQLText(m_txtQuery.getText());

        setInited(false);
    }

    protected boolean becomingActive()
    {
        getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_CLEARED);
        return super.becomingActive();
    }

    public void textUpdated()
    {
        // As long as we'e not in init
        if (!m_bInInit)
        {
            getQueryEditor().setDesignTabModified(false);
            super.textUpdated();
        }
    }

    /**
     * Only stored-procedure syntax errors are ignored here; any other handler error is rethrown.
     */
    protected void checkBecomingActive() throws Exception
    {
        // Overridden check for becoming active
        // to ignore this query error type
        try
        {
            super.checkBecomingActive();
        }
        catch (QueryHandler.QueryHandlerException e)
        {
            if (e.getError().getErrorType() != QueryEditor.Error.ERROR_STORED_PROC_SYNTAX_ERROR)
            {
                throw e;
            }
        }
    }
}
