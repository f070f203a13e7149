/*
 * Preferences tab for XML validation, message display on error, and the DRML log with its mode and
 * path. init loads every control from the designer preferences. set writes each value to those
 * preferences and, for validation and the log settings, also to the designer's XML options. The
 * log mode and path controls are enabled only while the DRML log box is checked, refreshed after
 * init and on each action from that box.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class TabDataPref extends Tab
{
    private JCheckBox m_chkValidateXML;
    private JCheckBox m_chkOpenMessagesOnErr;
    private JCheckBox m_chkLogDRML;
    private JRadioButton m_rdoLogOnError;
    private JRadioButton m_rdoLogAlways;
    private JTextField m_xmlLogPath;

    TabDataPref(TabDialog owner)
    {
        super(owner, Resources.rscTabDataPref);
    }

    protected void initLayout()
    {
        super.initLayout();

        m_chkValidateXML = getJCheckBox(Resources.ctlValidateXML);
        m_chkOpenMessagesOnErr = getJCheckBox(Resources.ctlDisplayMess);
        m_chkLogDRML = getJCheckBox(1073872942);
        m_xmlLogPath = getJTextField(Resources.ctlDefaultLogPath);
        m_rdoLogOnError = getJRadioButton(Resources.ctlLogOnError);
        m_rdoLogAlways = getJRadioButton(Resources.ctlLogAlways);
    }

    public void init()
    {
        m_chkValidateXML.setSelected(Designer.getPreferences().getValidateXML());
        m_chkOpenMessagesOnErr.setSelected(Designer.getPreferences().getDisplayMessagesOnErr());
        m_chkLogDRML.setSelected(Designer.getPreferences().getLogDRML());
        // The two radio buttons encode one flag, log on error only or log always, so exactly one
        // is selected on load.
        if (Designer.getPreferences().getDRMLLogOnErrOnly())
           m_rdoLogOnError.setSelected(true);
        else
            m_rdoLogAlways.setSelected(true);
        m_xmlLogPath.setText(Designer.getPreferences().getXMLLogPath());
        enableComponents();
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
    
        // Toggling the log box updates the dependent controls before the base handling runs.
        if (source == m_chkLogDRML)
            enableComponents();

        super.actionPerformed(e);
    }
    
    
    /**
     * enable/disable the log controls depending on the state of the DRML log check box
     */
    protected void enableComponents()
    {
        m_rdoLogOnError.setEnabled(m_chkLogDRML.isSelected());
        m_rdoLogAlways.setEnabled(m_chkLogDRML.isSelected());
        m_xmlLogPath.setEnabled(m_chkLogDRML.isSelected());
    }

    public void set() throws Throwable
    {
        Designer designer = getDesigner();
        Designer.getPreferences().setValidateXML(m_chkValidateXML.isSelected());
        designer.getXMLOptions().setValidating(m_chkValidateXML.isSelected());
        Designer.getPreferences().setDisplayMessagesOnErr(m_chkOpenMessagesOnErr.isSelected());
        Designer.getPreferences().setLogDRML(m_chkLogDRML.isSelected());
        designer.getXMLOptions().setLogDRML(m_chkLogDRML.isSelected());
        Designer.getPreferences().setDRMLLogOnErrOnly(m_rdoLogOnError.isSelected());
        // The options take the opposite sense of the preference: logging always is true exactly
        // when on-error is not selected.
        designer.getXMLOptions().setDRMLLogAlways(!m_rdoLogOnError.isSelected());
        // The path is stored as typed, even while the field is disabled.
        Designer.getPreferences().setXMLLogPath(m_xmlLogPath.getText());
        designer.getXMLOptions().setXMLLogPath(m_xmlLogPath.getText());
    }
}
