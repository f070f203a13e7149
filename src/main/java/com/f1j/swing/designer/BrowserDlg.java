/*
 * Modal dialog that asks for a browser path and stores it in the designer preferences when set()
 * is called. The text field is looked up in initLayout. pathSet() reports whether a set() call has
 * finished storing the path since the last layout.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.DialogDataException;

import javax.swing.JComponent;
import javax.swing.JTextField;

// Referenced classes of package com.f1j.swing.designer:
//            Dialog, Designer

public class BrowserDlg extends Dialog
{

    private JTextField m_txtBrowser;
    /**
     * Becomes true only after set() has stored the path. The constructor and initLayout reset it
     * to false.
     */
    private boolean bPathSet;
    static Class cachedResourcesClass;

    public BrowserDlg(Designer designer)
    {
        super(designer, true, 0x4000007b);
        bPathSet = false;
    }

    protected void initLayout()
    {
        super.initLayout();
        m_txtBrowser = getJTextField(Resources.ctlBrowserFile);
        bPathSet = false;
    }

    public boolean pathSet()
    {
        return bPathSet;
    }

    protected JComponent getFocusControl()
    {
        return m_txtBrowser;
    }

    /**
     * The DialogDataException is prepared before the text is stored. Any failure while storing
     * rethrows it in place of the original error, and bPathSet stays false.
     */
    public void set()
        throws Throwable
    {
        DialogDataException exception = createDialogDataException();
        try
        {
            // The Resources class is looked up once and cached in the static field for later
            // calls.
            exception.init(m_txtBrowser, cachedResourcesClass == null ? (cachedResourcesClass = classForName("com.f1j.stdgui.designer.Resources")) : cachedResourcesClass, Resources.rscErrBrowser);
            Designer.getPreferences().setBrowser(m_txtBrowser.getText());
        }
        catch (Throwable _ex)
        {
            throw exception;
        }
        bPathSet = true;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the
     * lookup can be used inside expressions.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
