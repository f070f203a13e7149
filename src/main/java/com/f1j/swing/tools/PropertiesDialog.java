package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.RscDialog;

import java.awt.Component;

import javax.swing.JComponent;

public class PropertiesDialog extends Dialog {

    public PropertiesDialog(Component owner, JBook jBook, String strTitle, String strMessage, String[] aStrValues) {
        super(owner,
              jBook.getAdapter(),
              jBook.getBook().getGroup(),
              Resources.lockAndGetResources(jBook.getBook().getGroup()),
              true,
	          Resources.rscPropertiesDialog,
              Resources.rscPropertiesDialog);
	    if (strTitle != null)
		    setTitle(strTitle);
        m_strMessage = strMessage;

        if (aStrValues == null)
            aStrValues = DialogResourceManager.tokenize(getImplString(Resources.rscPropertiesHeadings));

        // The panel is built in the constructor because createCustomControl returns this same
        // instance during layout.
        m_pnlProps = new PropertiesPanel(jBook, aStrValues);
    }

    public void initLayout() {
        super.initLayout();
	    // A null message leaves the title panel with its resource text.
	    if ( m_strMessage != null )
		    getTitlePanel(Resources.frmProps).setText(m_strMessage);
    }

    public JComponent createCustomControl(RscDialog rc) {
        switch (rc.m_nID) {
        // The resource control with this ID is replaced by the properties panel.
        case Resources.ctlProps:
            return m_pnlProps;
        }
        return super.createCustomControl(rc);
    }

	/**
	 * Add a new property by specifying title, type, value. label
	 * and type of properties are defined in the resources.
	 *
	 * @param   strLabel  the title of the property
	 * @param   pet       the type of the property
	 * @param   strValue      the initial value of the property
	 */
	public int addItem(String strLabel, EPropertyEditorType pet, String strValue, String[] astrValues) {
        return m_pnlProps.addItem(strLabel, pet, strValue, astrValues);
    }

	/**
	 * Adds a new property with the given titles, type and value.
	 */
	public int addItem(String[] astrLabels, EPropertyEditorType pet, String strValue, String[] astrValues) {
        return m_pnlProps.addItem(astrLabels, pet, strValue, astrValues);
    }

	/**
	 * Returns the string value of the specified property.
	 *
	 * @param   strLabel    the title of the property as specified in addItem()
	 */
	public String getItemText(String strLabel) {
        return m_pnlProps.getItemText(strLabel);
    }

	/**
	 * Returns the string value of the specified property.
	 *
	 * @param   nProp   the index of the property as returned by addItem()
	 */
	public String getItemText(int nProp) {
        return m_pnlProps.getItemText(nProp);
    }

	/**
	 * Returns the integer value of the specified property.
	 *
	 * @param  strLabel     the title of the property as specified in addItem()
	 * @return              the integer value of the property
	 * @exception           DialogDataException
	 */
	public int getItemInt(String strLabel)
	    throws DialogDataException {
        return m_pnlProps.getItemInt(strLabel);
    }

	/**
	 * Returns the integer value of the specified property.
	 *
	 * @param  nProp    the index of the property as returned by addItem()
	 * @return          the integer value of the property
	 * @exception       DialogDataException
	 */
	public int getItemInt(int nProp)
	    throws DialogDataException {
        return m_pnlProps.getItemInt(nProp);
    }

	/**
	 * Returns the double value of the specified property.
	 *
	 * @param  strLabel     the title of the property as specified in addItem()
	 * @return              the double value of the property
	 * @exception           DialogDataException
	 */
	public double getItemDouble(String strLabel)
	    throws DialogDataException {
        return m_pnlProps.getItemDouble(strLabel);
    }

	/**
	 * Returns the double value of the specified property.
	 *
	 * @param  nProp    the index of the property as returned by addItem()
	 * @return          the double value of the property
	 * @exception       DialogDataException
	 */
	public double getItemDouble(int nProp)
	    throws DialogDataException {
        return m_pnlProps.getItemDouble(nProp);
    }

	/**
	 * Returns the boolean value of the specified property.
	 *
	 * @param  strLabel     the title of the property as specified in addItem()
	 * @return              the boolean value of the property
	 * @exception           DialogDataException
	 */
	public boolean getItemBoolean(String strLabel)
	    throws DialogDataException {
        return m_pnlProps.getItemBoolean(strLabel);
    }

	/**
	 * Returns the boolean value of the specified property.
	 *
	 * @param  nProp    the index of the property as returned by addItem()
	 * @return          the boolean value of the property
	 * @exception       DialogDataException
	 */
	public boolean getItemBoolean(int nProp)
	    throws DialogDataException {
        return m_pnlProps.getItemBoolean(nProp);
    }

	/**
	 * Exposes the shared panel, so changes made through it show in this dialog.
	 */
	public PropertiesPanel getPropertiesPanel() {
		return m_pnlProps;
	}

    private final String m_strMessage;

    private final PropertiesPanel m_pnlProps;
}
