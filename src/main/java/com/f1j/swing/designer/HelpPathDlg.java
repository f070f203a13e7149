/*
 * Modal dialog that asks for the help file path and writes it to the preferences when set
 * succeeds; callers check pathSet after showing it to learn whether a new path was stored.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.DialogDataException;

import javax.swing.JComponent;
import javax.swing.JTextField;

/** Dialog to get help location path from user. Path is saved if OK clicked.

*/

public class HelpPathDlg extends Dialog
{
    public HelpPathDlg(Designer frame)
    {
        super(frame, true, 1073741948);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_txtHelpPath = getJTextField(Resources.ctlHelpPathFile);

        bPathSet = false;
    }

    public boolean pathSet()
    {
        return bPathSet;
    }

    protected JComponent getFocusControl()
    {
        return m_txtHelpPath;
    }

    /**
     * Any failure while validating or storing throws the prepared DialogDataException, and
     * bPathSet then stays false; it becomes true only after the preference is written.
     */
    public void set() throws Throwable
    {
        DialogDataException dde = createDialogDataException();
        try
        {
            dde.init(m_txtHelpPath, resourcesClass == null ? (resourcesClass = classForName("com.f1j.stdgui.designer.Resources")) : resourcesClass, Resources.rscErrHelpFilePath);
            Designer.getPreferences().setHelpFilePath(m_txtHelpPath.getText());
        }
        catch (Throwable e)
        {
            throw dde;
        }

        bPathSet = true;
    }

    private JTextField m_txtHelpPath;
    private boolean bPathSet = false;
    /**
     * Resolved once through classForName and reused on later calls to set.
     */
    static Class resourcesClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
