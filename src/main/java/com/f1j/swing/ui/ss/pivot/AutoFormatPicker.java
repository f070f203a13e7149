/*
 * Swing picker over the shared auto-format model: createPicker builds the implementation with the
 * adapter and the model, and getAutoFormat reads the current choice back from that model. The
 * fixed item height is the row size AutoFormatDlg uses for its scroll math.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRange;
import com.f1j.stdgui.tools.PickerImpl;
import com.f1j.stdgui.ui.ss.pivot.AutoFormat;
import com.f1j.stdgui.ui.ss.pivot.AutoFormatPickerImpl;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.tools.Picker;
import com.f1j.util.Group;

public class AutoFormatPicker extends Picker {
    private final Group m_group;
    private final AutoFormat m_autoFormat;

    public AutoFormatPicker(Group group, AutoFormat autoFormat) {
        m_group = group;
        m_autoFormat = autoFormat;
    }

    protected Group getGroup() {
        return m_group;
    }

    protected PickerImpl createPicker(Adapter adapter) {
        return new AutoFormatPickerImpl(adapter, m_autoFormat);
    }

    protected PivotRange.EAutoFormat getAutoFormat() {
        return m_autoFormat.getAutoFormat();
    }

    protected int getItemHeight() {
        return 106;
    }
}
