/*
 * Preferences tab with two radio groups that load and store the UTF-8 and big-endian preferences.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.DialogResourceManager;

class TabCompatibilityPref extends Tab
{
    TabCompatibilityPref(TabDialog owner)
    {
        super(owner, Resources.rscTabCompatibilityPref);
    }

    public void init()
    {
        DialogResourceManager rscManager = getResourceManager();
        // Selection 1 stands for true and 0 for false; set treats any selection above 0 as true.
        rscManager.setRadioGroupSelection
            (1073872934, Designer.getPreferences().isUTF8() ? 1 : 0);
        // In the group identified by ctlLittleEndian, selection 1 corresponds to big endian being
        // set.
        rscManager.setRadioGroupSelection
            (Resources.ctlLittleEndian, Designer.getPreferences().isBigEndian() ? 1 : 0);
    }

    public void set() throws Throwable
    {
        DialogResourceManager rscManager = getResourceManager();
        Designer.getPreferences().setUTF8(
            rscManager.getRadioGroupSelection(1073872934) > 0);
        Designer.getPreferences().setBigEndian(
            rscManager.getRadioGroupSelection(Resources.ctlLittleEndian) > 0);
    }
}
