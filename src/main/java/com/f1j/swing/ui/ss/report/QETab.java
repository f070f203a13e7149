/*
 * Base class for the query editor's tabs. It reaches the query handler through the owning
 * QueryEditor and turns exceptions from init into registered errors. On leaving and entering, it
 * runs bookmark checks that can block the change of tab. A tab whose init or activation fails is
 * marked not inited, so it is set up again on its next use.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ScrollText;
import com.f1j.util.F1Exception;

import javax.swing.JTextField;

public class QETab extends Tab
{

    QETab(QueryEditor queryEditor, int idHelp)
    {
        super(queryEditor, idHelp);
    }

    protected QueryHandler getQueryHandler()
    {
        return getQueryEditor().getQueryHandler();
    }

    static final String getText(JTextField jtextfield)
    {
        return QueryEditor.getText(jtextfield);
    }

    static final String getText(ScrollText scrolltext)
    {
        return QueryEditor.getText(scrolltext);
    }

    protected void updateTabs()
    {
        getQueryEditor().updateTabs();
        // Refreshing the editor's tabs also counts as initializing this one.
        setInited(true);
    }

    protected void updateSQLTabs()
    {
        getQueryEditor().updateSQLTabs();
    }

    protected void updateStateTabs()
    {
        getQueryEditor().updateStateTabs();
    }

    protected QueryEditor getQueryEditor()
    {
        return (QueryEditor)getDialog();
    }

    public boolean initTab()
    {
        try
        {
            init();
        }
        catch(Throwable throwable)
        {
            // An exception is registered rather than thrown, and handleExceptions then decides
            // whether init failed.
            getQueryEditor().getErrorHandler().registerException(throwable);
        }
        if(getQueryEditor().getErrorHandler().handleExceptions())
        {
            setModified(true);
            setInited(false);
            return false;
        } else
        {
            return true;
        }
    }

    protected boolean checkBecomingInActive()
    {
        boolean bOK = true;
        try
        {
            // A failed bookmark check is reported and blocks leaving; any other exception is
            // ignored, and the superclass still decides.
            getQueryHandler().checkBookmark(QueryHandler.NO_METADATA_NEEDED);
        }
        catch(QueryHandler.QueryHandlerException queryhandlerexception)
        {
            getQueryEditor().getErrorHandler().handleError(queryhandlerexception.getError());
            bOK = false;
        }
        catch(F1Exception f1exception)
        {
            showError(f1exception);
            bOK = false;
        }
        catch(Exception exception) { }
        return bOK ? super.checkBecomingInActive() : bOK;
    }

    protected boolean becomingActive()
    {
        // The tab does not open when the editor is returning to design.
        if(!getQueryEditor().checkForReturnToDesign())
        {
            boolean bActive = super.becomingActive();
            boolean bFailed = getQueryEditor().getErrorHandler().handleExceptions();
            if(bActive && !bFailed)
                try
                {
                    checkBecomingActive();
                }
                catch(QueryHandler.QueryHandlerException queryhandlerexception)
                {
                    getQueryEditor().getErrorHandler().handleError(queryhandlerexception.getError());
                    // A parameter error is reported but still lets the tab open; any other handler
                    // error blocks it.
                    bFailed = queryhandlerexception.getError().isParameterError() ? false : true;
                }
                catch(Exception exception)
                {
                    bFailed = true;
                }
            // A refused or failed activation clears the inited state, so the tab is initialized
            // again next time.
            if(!bActive || bFailed)
                setInited(false);
            return bActive && !bFailed;
        } else
        {
            return false;
        }
    }

    /**
     * Subclasses may override this; the default sets the bookmark without requiring metadata, and
     * any exception it throws blocks activation.
     */
    protected void checkBecomingActive()
        throws Exception
    {
        getQueryHandler().setBookmark(QueryHandler.NO_METADATA_NEEDED);
    }
}
