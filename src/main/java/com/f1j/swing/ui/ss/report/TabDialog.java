package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.FileChooser;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/** This class is the base for implementing spreadsheet dialogs.
 *  @see Tab
 */

class TabDialog extends com.f1j.swing.tools.TabDialog {
    private JBook m_jBook;

    private int m_iDefIndex = 0;

    /** Resources class for ReportView */
    private Resources m_rsc;

    /** Constructor that takes a resource ID for title */
    TabDialog(JBook aJBook, int idTitle) {
        this(aJBook, aJBook, idTitle);
    }

    TabDialog(JBook aJBook, int idTitle, int idHelp) {
        this(aJBook, aJBook, idTitle, idHelp);
    }

    TabDialog(java.awt.Component comp, JBook aJBook, int idTitle) {
        super(comp, aJBook.getAdapter(), true,
            Resources.lockAndGetResources(aJBook.getBook().getGroup()).getString(idTitle));

        m_rsc = Resources.lockAndGetResources(aJBook.getBook().getGroup());

        m_jBook = aJBook;

        // Tells the book's adapter a child dialog is active as soon as the dialog exists, and
        // again on each activation.
        childIsActive();

    }

    TabDialog(java.awt.Component comp, JBook aJBook, int idTitle, int idHelp) {
        super(comp, aJBook.getAdapter(), aJBook.getBook().getGroup(), true, Resources.lockAndGetResources(aJBook.getBook().getGroup()), idTitle, idHelp, idHelp);

        m_rsc = Resources.lockAndGetResources(aJBook.getBook().getGroup());

        m_jBook = aJBook;

        childIsActive();
    }

    /** Notifies the book's adapter, under the lock, that a child dialog is active */
    private void childIsActive(){
        if(m_jBook != null){
            // The adapter call is made under the lock, which is released even if the call throws.
            getLock();
            try{
                m_jBook.getAdapter().childIsActive();
            }finally{
                releaseLock();
            }
        }
    }

    /** Notifies the book's adapter again whenever this dialog is activated */
    public void windowActivated(WindowEvent e){
        childIsActive();
    }

    public String getImplString(int resId){
        return m_rsc.getString(resId);
    }

    JBook getJBook(){ return m_jBook; }

    protected UndoableEdit createUndoableEdit() throws F1Exception{
        return null;
    }

    protected int getDefaultIndex(){ return m_iDefIndex; }

    protected void setDefaultIndex(int idx){ m_iDefIndex = idx; }

    /**
     * Returns the text of <code>tf</code> passed through
     * StringHelpers.toNullIfPossible if the JTextField is enabled,
     * otherwise null.
     */
    final static String getText(JTextField tf){
        return tf.isEnabled() ? StringHelpers.toNullIfPossible(tf.getText(),true) : null;
    }

    /** Returns the text of <code>st</code> passed through
     * StringHelpers.toNullIfPossible if the ScrollText is enabled,
     * otherwise null.
     */
    final static String getText(ScrollText st){
        return st.isEnabled() ? StringHelpers.toNullIfPossible(st.getText(),true) : null;
    }

    static private String getString(Object o){
        if(o == null)
            return null;
        else if (o instanceof String)
            return (String)o;
        else
            return o.toString();
    }

    /**
    * Returns the current item of the specified combobox as a String.
    * If the combobox is editable, the editor's item is used; if that is null or empty,
    * the selected item is used instead and, when non-empty, copied into the editor.
    * If the combobox is not editable, the selected item is used.
    * The result is passed through StringHelpers.toNullIfPossible, trimming according to
    * the TableComboBox trim flag if applicable.
    *
    * If the combo is not enabled, null is returned.
    */
    static String getText(JComboBox combo){
      String ret = null;
      if(combo.isEnabled()){
        String s;
        if(combo.isEditable()){
          // An editable combo may hold typed text that was never committed as the selected item,
          // so the editor is read first.
          s = getString(combo.getEditor().getItem()); //try to get text from the editor itself

          if(StringHelpers.isNullOrEmpty(s)){ //if we didn't get anything try getting the selected item
            s = getString(combo.getSelectedItem());
            if(!StringHelpers.isNullOrEmpty(s)){ //if we found a non-null/empty selected item, we explicitly set the editor item
            try{
              // Copies the selection into the editor so both agree; an IllegalStateException from
              // the editor is ignored and the value is still returned.
              combo.getEditor().setItem(s);
            }catch(IllegalStateException ise){}
            }
          }
        }else{
          s = getString(combo.getSelectedItem());
        }
        // Trimming follows the TableComboBox flag; every other combo box is trimmed.
        ret = StringHelpers.toNullIfPossible(s,combo instanceof TableComboBox ? ((TableComboBox)combo).getTrimStrings() : true);
    }
    return ret;
    }

    private String m_defaultFilePath = null;

    protected String getDefaultFilePath() {
        return m_defaultFilePath;
    }

    public void setDefaultFilePath(String path) {
        // A null path throws here, so callers must pass a non-null path.
        m_defaultFilePath = new String(path);
    }

    /** Member FileChooser */
    private FileChooser m_fileChooser;

    /** Launch a FileChooser
     *
     *@param path the path for the current directory
     *@param filters array of filters
     *@param iSelectedFilterIdx the array index for the default filter
     *@return String path
     */
    protected String browse(String path, FileFilter[] filters, int iSelectedFilterIdx){
        /* Create the file chooser */
        if (m_fileChooser == null) {
            // The chooser is built once and its filters are added only then; filters passed on
            // later calls are not added, only used to pick the selected type.
            m_fileChooser = new FileChooser(getToolsResources().m_lcidUI, null, false);

            for (int idx =0; idx < filters.length; idx++) {
                m_fileChooser.addFilter(filters[idx]);
            }
        }

        // iSelectedFilterIdx must be a valid index into filters.
        m_fileChooser.setSelectedFilterType(filters[iSelectedFilterIdx].getType());

        /* Start in the given path, otherwise in the default path if one is set */
        if (path.length() > 0) {
            File path2d = new File(path);
            m_fileChooser.setCurrentDirectory(path2d);
            m_fileChooser.setSelectedFile(null);
        }

        else if (m_defaultFilePath != null) {
            File path2d = new File(m_defaultFilePath);
            m_fileChooser.setCurrentDirectory(path2d);
            m_fileChooser.setSelectedFile(null);
        }

        m_fileChooser.rescanCurrentDirectory();

        /* Launch the dialog */
        int returnVal = m_fileChooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            m_fileChooser.cancelSelection();
            // On cancel the input path is returned unchanged.
            path = m_fileChooser.getSelectedFile().getPath();

        }

        return path;
    }

    /** Creates a FileFilter for use with a file chooser.
     * @see FileChooser
     * @return The resulting filter.
     */
    static FileFilter createFilter(String description, String acceptedExtentions, short type){
        return new FileFilter(description, acceptedExtentions, type);
    }

    /** Creates a FileFilter for use with a file chooser, taking its second
     * argument from the tools resource string identified by <code>descriptionId</code>.
     * @see FileChooser
     * @return The resulting filter.
     */
    protected FileFilter createFilter(String description, int descriptionId, short type){
        return createFilter(description, getToolsString(descriptionId),type);
    }

    protected FileFilter createFilter(String extentions[], int descriptionId, short type){
        return new FileFilter(extentions, getToolsString(descriptionId), type);
    }

    /**
    * If the array is shorter than <code>internalLength</code> and the string at
    * <code>translatableIndex</code> is not blank, returns a copy with an empty string
    * inserted at <code>translatableIndex</code>; otherwise returns the input array.
    */
    static String[] fixUpEmptyStrings(String[] sa, int internalLength, int translatableIndex){
        // Inserts a single empty element so the translatable slot exists; e.g. length 2,
        // internalLength 3, index 1 gives {a, "", b}. translatableIndex must be within the
        // original array.
        if(sa.length < internalLength){
            if(sa[translatableIndex].trim().length() > 0){
                String withEmpty[] = new String[sa.length+1];
                int index = 0;
                for(int i = 0; i < withEmpty.length; i++){
                withEmpty[i] = (i == translatableIndex ? "" : sa[index++]);
                }
                return withEmpty;
            }
        }
        return sa;
    }

    /** Tokenizes a String and pads with empty Strings if needed. */
    static String[] tokenize(String strItems, int requiredNElements){
        String toks[] = DialogResourceManager.tokenize(strItems);
        // Pads with empty strings or truncates to the required count; e.g. two tokens with 4
        // required gives {t0, t1, "", ""}.
        if(requiredNElements > 0 && toks.length != requiredNElements){ //if the requiredNElements arg is non-positive, just return the tokens
            String padded[] = new String[requiredNElements];
            for(int i = toks.length; i < padded.length; i++)padded[i] = "";
            int copyLen = Math.min(padded.length, toks.length);
            for(int i = 0; i < copyLen; i++){
                padded[i] = toks[i];
            }
            return padded;
        }
        return toks;
    }
}
