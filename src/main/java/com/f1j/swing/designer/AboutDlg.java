/*
 * Fills the about box's three labels when init runs. The first label shows the build string
 * constant. The second shows the library version text after its first line break. The third shows
 * the Java runtime's version and vendor through a resource format string.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.util.Obj;

class AboutDlg extends Dialog
{

    private static final String BUILD_VERSION_STRING = "Acme e.Spreadsheet Designer 8 Service Pack 1 (Build 80E050624)";
    AboutDlg(Designer designer)
    {
        super(designer, true, 0x40000079);
    }

    public void init()
    {
        String versionNumber = null;
        String javaString = null;

        // versionNumber is expected to contain a "\n". Both substring calls below split it at the
        // first one.
        versionNumber = Obj.getVersionNumberString(getDesigner().getGroup().getApplicationName());

        int versionNumberLength = BUILD_VERSION_STRING.length();
        if (versionNumberLength > 0)
            getLabel(Resources.ctlLabel3).setText(BUILD_VERSION_STRING);
        else
            getLabel(Resources.ctlLabel3).setText(versionNumber.substring(0, versionNumber.indexOf("\n")));

        // The text starts two characters past the first "\n", so the line break and the one
        // character after it are skipped.
        getLabel(Resources.ctlLabel4).setText(versionNumber.substring(versionNumber.indexOf("\n") + 2));

        // If reading the system properties throws, for example under a security manager that
        // denies property access, the label shows the exception's text in the same format instead.
        try
        {
            javaString = getResources().formatString(0x4000007a, new StringBuffer()
                    .append(System.getProperty("java.version")).append(' ')
                    .append(System.getProperty("java.vendor")).toString());
        }
        catch (Throwable e)
        {
            javaString = getResources().formatString(0x4000007a, e.toString());
        }
        getLabel(Resources.ctlLabel5).setText(javaString);
    }
}
