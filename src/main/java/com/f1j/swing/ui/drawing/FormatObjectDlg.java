/*
 * Builds a tabbed dialog that edits the format of the currently selected shapes. The constructor
 * reads the selection and its format, adds the colors-and-lines, size and picture pages that the
 * mask allows and the format uses, and sets the title from the selection's description. Pages edit
 * the format parts handed to them, and afterSetTabs writes the whole format back to the selection.
 * createUndoableEdit supplies the undo entry for the change.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.Format;
import com.f1j.drawing.ShapeRange;
import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.util.F1Exception;

// ================================================================
// FormatObjectDlg
// ================================================================
public class FormatObjectDlg extends com.f1j.swing.ui.drawing.TabDialog {

    // page ids
    public static final int kAllPages = 0xFFFF;
    /**
     * Page bits are ORed into the mask given to the constructor; kAllPages sets every one of them.
     */
    public static final int kColorsAndLinesPage = 0x0001;
    public static final int kSizePage = 0x0002;
    public static final int kPicturePage = 0x0004;
    public static final int kPropertiesPage = 0x0008;
    public static final int kProtectionPage = 0x0010;
    public static final int kFontPage = 0x0020;
    public static final int kAlignmentPage = 0x0040;
    public static final int kMarginsPage = 0x0080;



    // ----------------------------------------------------------------
    // defaultIndex -- the index of the tabbed page that is chosen by
    //  default when viewing this dialog
    // ----------------------------------------------------------------
    static int s_nDefaultIndex = 0;



    // ----------------------------------------------------------------
    // dialog structure
    // ----------------------------------------------------------------
    public ShapeRange m_sel;
    /**
     * Format read from the selection; its fill, line, placement and picture parts are handed to
     * the pages.
     */
    public Format m_format;



    // ----------------------------------------------------------------
    // FormatObjectDlg()
    // ----------------------------------------------------------------
    public FormatObjectDlg(DrawingClient dg) {
        // Requests every page by passing kAllPages.
        this(dg, kAllPages);
    }



    // ----------------------------------------------------------------
    // FormatObjectDlg(nPageMask)
    // ----------------------------------------------------------------
    public FormatObjectDlg(DrawingClient dg, int nPageMask) {
        // m_dg comes from the superclass, so the selection can be read only after this call.
        super(dg, true, Resources.rscFormatObject, false);
        // Must run before addPages, which reads m_format, and before updateTitle, which reads
        // m_sel.
        initFormat();
        addPages(nPageMask);
        updateTitle();
    }



    // ----------------------------------------------------------------
    // addPages
    // ----------------------------------------------------------------
    protected void addPages(int nPageMask) {
        // A page is added only when its mask bit is set and its format part is in use; colors and
        // lines needs only one of fill or line, so a shape with just a line still gets the tab.
        if ((nPageMask & kColorsAndLinesPage) != 0)
            if (m_format.fill().isUsed() || m_format.line().isUsed())
                addTab(new TabColorsAndLines(this, m_format.fill(), m_format.line()));

        // With the size bit set, the page appears only if the placement part is in use.
        if ((nPageMask & kSizePage) != 0)
            if (m_format.placement().isUsed())
                addTab(new TabSize(this, m_format.placement()));

        // With the picture bit set, the page appears only if the picture part is in use.
        if ((nPageMask & kPicturePage) != 0)
            if (m_format.picture().isUsed())
                addTab(new TabPicture(this, m_format.picture()));
    }



    // ----------------------------------------------------------------
    // initFormat
    // ----------------------------------------------------------------
    protected void initFormat() {
        // The selection is captured once, when the dialog opens; later selection changes don't
        // reach this dialog.
        m_sel = m_dg.getSelectedShapes();
        // The format read here is the one every page edits and afterSetTabs writes back.
        m_format = m_sel.getFormat();
    }



    // ----------------------------------------------------------------
    // afterSetTabs
    // ----------------------------------------------------------------
    protected void afterSetTabs() {
        // Applies the whole edited format to the captured selection in one call.
        m_sel.setFormat(m_format);
    }



    // ----------------------------------------------------------------
    // getDefaultIndex
    // ----------------------------------------------------------------
    protected int getDefaultIndex() {
        // Static, so the last chosen tab is shared by every instance of this dialog.
        return s_nDefaultIndex;
    }



    // ----------------------------------------------------------------
    // setDefaultIndex
    // ----------------------------------------------------------------
    protected void setDefaultIndex(int nIndex) {
        // Updates the shared static index for all later dialogs of this class.
        s_nDefaultIndex = nIndex;
    }



    // ----------------------------------------------------------------
    // createUndoableEdit
    // ----------------------------------------------------------------
    protected UndoableEdit createUndoableEdit() throws  F1Exception{
        // Resources from the client's group supply the localized label for the undo entry.
        Resources resources = Resources.lockAndGetResources(m_client.getAdapter().getGroup());
        // The edit is built from the drawing view and labelled with the format-object command
        // string.
        return com.f1j.drawing.UndoableEdit.getPropertiesEdit(m_dg.getDrawingModelImpl().getView(), 
                                            resources.getString(Resources.cmdFormatObject));
    }


    // ----------------------------------------------------------------
    // updateTitle
    // ----------------------------------------------------------------
    private void updateTitle() {
        // Reads the title pattern from the group's resources.
        Resources res = Resources.lockAndGetResources(m_client.getAdapter().getGroup());
        // formatString inserts the selection's description into the title pattern.
        setTitle(Resources.formatString(res.getString(Resources.rscFormatTitle), 
            getObjectDescription()));
    }



    // ----------------------------------------------------------------
    // getObjectDescription
    // ----------------------------------------------------------------
    protected String getObjectDescription() {
        // Subclasses can override this to change the text shown in the title.
        return m_sel.getDescription();
    }
}
