package com.f1j.swing.tools;

import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.Rectangle;
import com.f1j.stdgui.tools.Resources;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.NumberFormat;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;

public class NumberFormatChooser extends BaseChooser
{
    //-----------------------------------------------
    // Member variable of NumberFormatChooser
    //-----------------------------------------------

    /**
     * flags choosing which optional controls are shown
     */
    private final int m_flags;

    /**
     * the sample format strings (String[]) of each format category
     */
    private final Object[] m_formats;

    //--------------------------------------
    // Members that hold ui components
    //--------------------------------------
    private JCheckBox m_chkLinked;
    private javax.swing.JTextField m_txtFormat;
    private ScrollList m_lstCategory;
    private ScrollList m_lstFormat;

    //--------------------------------------
    // Painting related members
    //--------------------------------------
    private Rectangle m_rect;
    private FormatBuffer m_buffer;
    private Value m_value;

    private Font m_font;
    private ValueFormat m_valueFormat;

    //------------------------------------
    // Public constants
    //------------------------------------

    /**
     * Shows the linked check box
     */
    public static final int kShowLinked = 1;

    /**
     * Shows the sample
     */
    public static final int kShowSample = 2;

    /**
     * shows all
     */
    public static final int kShowAll = 0xFFFF;




    // store previous category index to compute whether the updated list
    // (on selection event from category list) should be filled or not
    int m_iCategoryIndex = -1;

    //---------------------------------------------
    // Constructor
    //---------------------------------------------
    /**
     * Constructor for creating an instance of this class from within a
     * JDialog or JFrame.
     *
     * @param pParent the parent, either JDialog or JFrame
     * @param flags choose from kShowAll, kShowLinked or kShowSample
     * @param pFormats the sample format strings (String[]) of each
     * format category
     */
    public NumberFormatChooser(Container pParent, int flags, Object[] pFormats)
    {
        // The same resource ID is passed for both constructor arguments of BaseChooser.
        super(pParent, Resources.rscNumberFormatChooser, Resources.rscNumberFormatChooser);

        m_flags = flags;
        m_formats = pFormats;
    }

    //-----------------------------------------------
    // Overwrites of ContainerImpl
    //-----------------------------------------------
    public void initLayout()
    {
        super.initLayout();

        DialogResourceManager resourceManager = getResourceManager();

        m_font = new Font(getAdapter(), Locale.getUIFont(getAdapter().getUILocale()), 240, false, false);

        m_rect = new Rectangle();
        m_buffer = new FormatBuffer();

        m_value = new Value();
        // The sample value shown in the preview until a source format supplies its own.
        m_value.setValue(1234567.89);

        // The format parser is reused for every preview update.
        m_valueFormat = new ValueFormat(0, false);

        m_txtFormat = resourceManager.getJTextField(Resources.ctlFormatText);
        m_lstCategory = resourceManager.getScrollList(Resources.ctlCategoryList);
        m_lstFormat = resourceManager.getScrollList(Resources.ctlFormatList);
        m_chkLinked = resourceManager.getJCheckBox(Resources.ctlLinkedToData);

        // fill the categories please!
        resourceManager.addScrollListItems(m_lstCategory, Resources.rscNumberFormatCategoryOptions);

        initCtrls();
    }

    void initCtrls()
    {
        // Controls whose flag bit is clear are hidden; kShowAll sets every bit used here.
        if((m_flags & kShowLinked) == 0)
            m_chkLinked.setVisible(false);

        if((m_flags & kShowSample) == 0)
            getSample().setVisible(false);

    }

    //------------------------------------------------------------------
    // Public members
    //------------------------------------------------------------------
    public void enableLinked(boolean bEnable)
    {
        m_chkLinked.setEnabled(bEnable);
    }

    public void numberFormatToTextFormat(NumberFormat pSourceFormat) throws F1Exception
    {
        Value sampleValue = pSourceFormat.getValueFormatSampleValue();
        // A null sample value keeps the previous value, so the preview still has a number to
        // format.
        if(sampleValue != null)
            m_value = sampleValue;
        if(pSourceFormat.isUndefined(NumberFormat.eFormat))
            m_txtFormat.setText("");
        else {
            m_txtFormat.setText(pSourceFormat.getCustomFormatLocal());
            // The category list index is taken directly from the format type value, so the list
            // order must match those values.
            m_lstCategory.setSelectedIndex(pSourceFormat.getFormatType().getValue());
        }

        updateFormat();
    }

    public void textFormatToNumberFormat(NumberFormat pDestFormat) throws DialogDataException
    {
        try {
            // An empty format text clears the format property instead of storing an empty custom
            // format.
            if(isUndefined())
                pDestFormat.setUndefined(NumberFormat.eFormat);
            else
                pDestFormat.setCustomFormatLocal(
                    m_txtFormat.getText());
        }
        catch(F1Exception e) {
            // A parse failure is reported against the text field so the dialog can point at it.
            throw new DialogDataException(
                m_txtFormat,
                classForName("com.f1j.stdgui.tools.Resources"),
                Resources.rscErrInvalidNumberFormat);
        }
    }

    public boolean isLinked()
    {
        return m_chkLinked.isSelected();
    }

    public void setLinked(boolean bChecked)
    {
        m_chkLinked.setSelected(bChecked);
    }

    //----------------------------------------------------------
    // Private helpers
    //----------------------------------------------------------
    /**
     * Fills the format list with items according to the category (ID) passed.
     *
     * @param iCategory the category
     */
    void fillFormatList(int iCategory)
    {
        // fill the list with all sample formats for the chosen category
        m_lstFormat.setItems((String[])m_formats[iCategory]);

        // select the correct current item, iff possible
        final int iNumItems = m_lstFormat.getItemCount();

        // Only an exact text match selects a list item; otherwise no item is selected.
        for(int i = 0; i < iNumItems; i++)
            if(m_txtFormat.getText().equals(m_lstFormat.getItem(i))) {
                m_lstFormat.setSelectedIndex(i);
                break;
            }
    }

    public void actionPerformed(ActionEvent e)
    {
        updateFormat();
        setModified(true);
    }

    //---------------------------------------------
    // Interface ListSelectionListener
    //---------------------------------------------
    public void valueChanged(ListSelectionEvent e)
    {
        final Object src = e.getSource();
        if(src == m_lstCategory.getList()) { // is it the categories list?
            final int iIndex = m_lstCategory.getSelectedIndex();
            // Refilling only on a changed index avoids resetting the format list when the same
            // category is re-selected.
            if(iIndex != m_iCategoryIndex) {    // user clicked a different category?
                m_iCategoryIndex = iIndex;
                fillFormatList(iIndex);
            }

            // Any user choice of category or format unlinks the format.
            m_chkLinked.setSelected(false);
        }
        else if(src == m_lstFormat.getList()) {
            final String selStr = m_lstFormat.getSelectedItem();

            // update the text field only if it differs from the old one
            if(selStr != null && !m_txtFormat.getText().equals(selStr)) {
                // Setting the text also fires the document listener, which updates the preview as
                // well.
                m_txtFormat.setText(selStr); // update the format text field

                // fire that it was changed
                actionPerformed(new ActionEvent(e.getSource(),
                    ActionEvent.ACTION_PERFORMED, "numberFormatChanged"));
            }

            m_chkLinked.setSelected(false);
        }
    }

    //---------------------------------------------
    // Interface DocumentListener
    //---------------------------------------------
    public void insertUpdate(DocumentEvent e)
    {
        // Every edit to the text field refreshes the preview and marks the chooser modified.
        actionPerformed(new ActionEvent(m_txtFormat,
            ActionEvent.ACTION_PERFORMED, "numberFormatChanged"));
    }

    public void removeUpdate(DocumentEvent e)
    {
        actionPerformed(new ActionEvent(m_txtFormat,
            ActionEvent.ACTION_PERFORMED, "numberFormatChanged"));
    }

    protected void paintSample(Graphics g)
    {
        final DC dc = getAdapter().getDC(getSample(), g, getAdapter(), false);

        dc.setFont(m_font);
        dc.setTextColor(m_font.getColor());

        // overwrite the rect for full-window drawing
        final Dimension size = getSample().getSize();
        // A 5 pixel margin on the left and right, 15 at the top and 5 at the bottom, so a 200 by
        // 60 sample draws into 190 by 40.
        m_rect.setBounds(5, 15, size.width - 10, size.height - 20);

        dc.drawText(m_buffer, m_rect, 1186);

        // The device context is released after drawing.
        getAdapter().release(dc);
    }



    //---------------------------------------------------
    // Non-public helpers
    //---------------------------------------------------

    /**
     * Updates the buffer with formatted m_value, and updates the controls so that
     * they represent the current format.
     */
    private void updateFormat()
    {
        // The parse and format run while the adapter lock is held; releasing in finally keeps the
        // lock from staying held if parsing throws.
        getAdapter().getLock();
        try {
            if(isUndefined())
                m_buffer.clear();
            else {
                final Group pGroup = getGroup();
                final StringParser parser = pGroup.getStringParser(m_txtFormat.getText());
                // Text that fails to parse shows an empty preview rather than an error.
                if(m_valueFormat.parse(pGroup, parser, null, pGroup.getBasicLocaleInfo()))
                    m_valueFormat.format(pGroup, m_value, m_buffer);
                else
                    m_buffer.clear();
            }

            // update the controls while holding the lock
            updateCtrls();
        }
        finally {
            getAdapter().releaseLock();
        }
    }

    private boolean isUndefined()
    {
        final String fmt = m_txtFormat.getText();
        // A null or empty text counts as undefined.
        return (fmt == null || fmt.length() == 0);
    }

    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            // A missing class is turned into an unchecked error, so callers need not handle
            // ClassNotFoundException.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} // End of class NumberFormatChooser
