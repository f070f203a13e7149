package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Container;

public class Tab extends com.f1j.swing.tools.Tab{

    /** Integer value of the title string.
     *  The value may or may not constitute an actual resource identifier.
     *  If not, then the task of retrieving the identified String must be
     *  handled in a context in which it is not restricted to resource files
     *  that would contain the identified String.
     */
    private int m_iTitle = -1;
    private String m_strTitle = null;

    /** Reference to the dialog that this tab is in. */
    private final TabDialog m_dialog;

    public Tab(Container container, int idHelp){
        this(container, idHelp, -1);
    }

    public Tab(Container container, int idHelp, String title){
        this(container, idHelp, -1);
        m_strTitle = title;
    }

    /**
     * The title id is stored only; it is resolved when the layout is initialized.
     */
    public Tab(Container container, int idHelp, int strTitle){
        super(container,
              Resources.lockAndGetResources(container.getGroup()),
              idHelp, idHelp);
        // Assumes the enclosing dialog is a TabDialog; any other dialog type fails this cast.
        m_dialog = (TabDialog)getDialog();
        m_iTitle = strTitle;
    }

    /** Returns the parent dialog of this tab.
     */
    protected TabDialog getTabDialog() {
        return m_dialog;
    }

    protected void initLayout(){
        super.initLayout();
        // A string title wins; a title id of -1 means no title is set.
        if (m_strTitle != null){
            setTitle(m_strTitle);
        }else if(m_iTitle != -1){
            setTitle(getImplString(m_iTitle));
        }
    }

    public void init() throws Throwable{
    }

    public void set() throws Throwable{
    }

    protected JBook getJBook(){
        return m_dialog.getJBook();
    }

    protected TabDialog getTabDlg(){
        return m_dialog;
    }
}
