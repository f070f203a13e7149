/*
 * Edits the hyperlink on the single selected cell block as one of four kinds: range, URL, file or
 * e-mail. init records the block's sheet and corners, reads the block's one existing link, selects
 * the matching radio button and fills the text fields. It also strips or adds a scheme prefix as
 * needed. update relabels the link field and shows the subject field only for e-mail. set
 * normalises the typed text for the chosen kind and adds the link with a type code. It then
 * rewrites cells whose text equalled the old link, or removes every link in the block if the text
 * is empty. set uses the block coordinates saved by init, so init must run first.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.Hyperlink;
import com.f1j.ss.HyperlinkList;
import com.f1j.ss.RangeRef;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.UndoableEdit;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Label;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
* <p> This class is responsible for the UI for link manipulation</p>
*/

public class HyperlinkDlg
    extends Dialog
{
    public HyperlinkDlg(JBook jb)
    {
        super( jb, true, Resources.rscHyperlinkDlg);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_rdbRange = getJRadioButton(Resources.ctlRange);
        m_rdbURL = getJRadioButton(1073872969);
        m_rdbFileName = getJRadioButton(Resources.ctlFileName);
        m_rdbEMailName = getJRadioButton(Resources.ctlEmailName);
        m_lblLink = getLabel(Resources.ctlLinkLabel);
        m_edtLink = getJTextField(Resources.ctlLinkEdit);
        m_lblEMailSubject = getLabel(Resources.ctlSubjectLabel);
        m_edtEMailSubject = getJTextField(Resources.ctlSubjectEdit);
    }

    /**
     * Runs from init and after every action event, so the label and subject field follow the
     * selected radio button. If no button is selected, nID stays 0.
     */
    protected void update()
    {
        int nID = 0;
        if( m_rdbEMailName.isSelected())
        {
            nID = Resources.rscEMailLabel;
            m_edtEMailSubject.setVisible(true);
            m_lblEMailSubject.setVisible(true);
        }
        else
        {
            m_edtEMailSubject.setVisible(false);
            m_lblEMailSubject.setVisible(false);
            if( m_rdbRange.isSelected())
                nID = Resources.rscRangeLabel;
            else if( m_rdbURL.isSelected())
                nID = 1073741878;
            else if( m_rdbFileName.isSelected())
                nID = Resources.rscFileLabel;
        }
        m_lblLink.setText( getImplString( nID));
        m_lblLink.setDisplayedMnemonic( getResources().getChar(nID));
        // Repacking is needed because showing or hiding the subject row changes the dialog's
        // preferred size.
        repack();
    }

    /**
     * A link counts as a range only if the book model parses it into a non-null RangeRef; any
     * exception is treated as not a range.
     */
    private boolean isRange( String strLink)
    {
        try
        {
            RangeRef rr = m_bookModel.formulaToRangeRef( strLink);
            return rr == null ? false : true;
        }
        catch( Exception ex) {}
        return false;
    }

    private static String combine( String strPrefix, String strPostfix, String strSeparator)
    {
        // Tests:
        // strPostfix does or does not start with separator
        int len = strSeparator.length();
        boolean bPrefixEndsWithSep = strPrefix.length() - len == strPrefix.lastIndexOf( strSeparator);
        boolean bPostfixStartsWithSep =
                strPostfix.indexOf( strSeparator) == 0;
        boolean bExactlyOne = bPrefixEndsWithSep != bPostfixStartsWithSep;
        if( bExactlyOne == false)
        {
            // If both don't start neither with separator or both do start with separator than we should add one separator to combine
            if( bPrefixEndsWithSep == false)
            {
                return strPrefix + strSeparator + strPostfix;
            }
            else
            {
                // If both do start with separator than we should remove one separator to combine
                return strPrefix + strPostfix.substring( len);
            }
        }
        return strPrefix + strPostfix;
    }

    public void init()
    {
        try
        {
            // Fields are prefilled only for a single selected block; otherwise only update runs
            // and the coordinate fields keep their previous values.
            if( m_bookModel.getSelectionCount() == 1)
            {
                RangeRef rr = m_bookModel.getSelection( 0);
                // The sheet and corner values are saved so that set works on the same block later.
                m_iSheet = m_bookModel.getSSView().getSheet().getSheetNumber();
                m_iRow1 = rr.getRow1();
                m_iCol1 = rr.getCol1();
                m_iRow2 = rr.getRow2();
                m_iCol2 = rr.getCol2();
                HyperlinkList hl = ((SheetImpl)m_bookModel.getSSView().getSheet()).getHyperlinks(m_iRow1, m_iCol1, m_iRow2, m_iCol2);
                int nCount = hl != null ? hl.getHyperlinkCount(): 0;
                String strLink = null;
                // A link string is read only when the block holds exactly one hyperlink; with none
                // or several, the dialog falls back to an empty range link.
                if (hl != null && nCount == 1)
                    strLink = hl.getHyperlink( 0).getLinkString();
                if( strLink != null && strLink.length() > 0 && nCount == 1)
                {
                    // Type 0 is shown as a range, types 1 and 2 as a URL or an e-mail address
                    // depending on the "mailto:" prefix, and any other type as a file.
                    switch( hl.getHyperlink( 0).getType())
                    {
                    case 0:
                        m_rdbRange.setSelected( true);
                        break;
                    case 1:
                    case 2:
                        if( isMail( strLink))
                        {
                            m_rdbEMailName.setSelected( true);
                            int iFind = strLink.indexOf( "?");
                            if( iFind >= 0)
                            {
                            // Parse out subject
                                int nParamIndex = findParam( strLink, m_strSubjectParam);
                                if( nParamIndex >= 0)
                                {
                                    nParamIndex += 2 + m_strSubjectParam.length();
                                    int nEndParamIndex = strLink.indexOf( "&", nParamIndex);
                                    if( nEndParamIndex < 0)
                                        nEndParamIndex = strLink.length();
                                    m_edtEMailSubject.setText( strLink.substring( nParamIndex, nEndParamIndex));
                                }
                            // Parse out message
                                nParamIndex = findParam( strLink, m_strMessageParam);
                                if( nParamIndex >= 0)
                                {
                                    nParamIndex += 2 + m_strMessageParam.length();
                                    int nEndParamIndex = strLink.indexOf( "&", nParamIndex);
                                    if( nEndParamIndex < 0)
                                        nEndParamIndex = strLink.length();
                                }
                                // Everything from '?' onward is dropped, so the link field shows
                                // only the address part.
                                strLink = strLink.substring( 0, iFind);
                            }
                            strLink = strLink.substring( m_strMailStarts[findString( m_strMailStarts, strLink)].length());
                        }
                        else
                        {
                            m_rdbURL.setSelected( true);
                            int iFind = findString( m_strURLStarts, strLink);
                            if( hl.getHyperlink( 0).getType() == 1)
                            {
                                if( iFind < 0)
                                    strLink = combine( m_strURLStarts[0], strLink, "/");
                            }
                            else
                            {
                                if( iFind >= 0)
                                    strLink = strLink.substring( m_strURLStarts[iFind].length());
                            }
                        }
                        break;
                    default:
                        m_rdbFileName.setSelected( true);
                        break;
                    }
                    m_edtLink.setText( strLink);
                }
                else
                {
                    m_rdbRange.setSelected( true);
                    m_edtLink.setText("");
                }
            }
            update();
        }
        catch( F1Exception e) {}
    }

    /**
     * Matching ignores case and surrounding spaces. The first parameter is searched as "?name="
     * and later ones as "&name=". Returns -1 when the name is null or not found.
     */
    private int findParam( String strLink, String strSubject)
    {
        if( strSubject == null)
            return -1;

        // first try to find at beginning
        strLink = strLink.trim().toLowerCase();
        strSubject = strSubject.trim().toLowerCase();
        int iFind = strLink.indexOf( "?" + strSubject + "=");
        if( iFind >= 0)
            return iFind;

        return strLink.indexOf( "&" + strSubject + "=");

    }

    private boolean hasParam( String strLink, String strSubject)
    {
        return findParam( strLink, strSubject) >= 0;
    }

    private String addParam( String strLink, String strSubject, String strText)
    {
        if( strText == null || strText.length() < 1)
            return strLink;
        if( hasParam( strLink, strSubject))
            return strLink;
        return strLink + (strLink.indexOf( "?") >= 0 ? "&" : "?") + strSubject + "=" + strText;
    }

    protected JComponent getFocusControl()
    {
        return m_edtLink;
    }

    public void set() throws Throwable
    {
        String strOldText = null;
        String strNewLink = null;
        // The undo record is created before any change to the sheet and is fired only after the
        // changes complete.
        UndoableEdit undoable = createUndoableRegionEdit( Resources.rscUndoHyperlink);
        HyperlinkList hl = ((SheetImpl)m_bookModel.getSSView().getSheet()).getHyperlinks(m_iRow1, m_iCol1, m_iRow2, m_iCol2);
        int nCount = hl != null ? hl.getHyperlinkCount(): 0;
        // The first existing link supplies the tooltip for the new link and the old link text used
        // to rewrite matching cells.
        if( hl != null && nCount > 0)
        {
            Hyperlink hlCur = hl.getHyperlink( 0);
            strNewLink = hlCur.getToolTipString();
            strOldText = hlCur.getLinkString();
        }
        String strLink = m_edtLink.getText().trim();
        if( strLink != null && strLink.length() > 0)
        {
            int nLinkType = -1;
            if( m_rdbRange.isSelected())
            {
                // A range link that does not parse throws F1Exception before anything is added.
                if( isRange( strLink) == false)
                    throw new F1Exception( (short) 4);
                nLinkType = 0;
            }
            else if( m_rdbURL.isSelected())
            {
                strLink = replace( strLink, "\\", "/");
                strLink = replace( strLink, File.separator, "/");
                if( isRelativeURL( strLink))
                    nLinkType = 2;
                else
                {
                    nLinkType = 1;
                    if( findString( m_strURLStarts, strLink) < 0)
                        strLink = combine( m_strURLStarts[0], strLink, "/");
                }
            }
            else if( m_rdbFileName.isSelected())
            {
                // The file type is chosen from the text as typed: 4 when isRelativeFile holds, 3
                // otherwise. Both slash styles are then converted to the platform separator.
                nLinkType = isRelativeFile( strLink) ? 4 : 3;
                strLink = replace( strLink, "\\", File.separator);
                strLink = replace( strLink, "/", File.separator);
            }
            else if( m_rdbEMailName.isSelected())
            {
                // E-mail links always end up as type 1 with a "mailto:" prefix, and a non-empty
                // subject is appended as a query parameter.
                if( isMail( strLink) == false)
                    strLink = m_strMailStarts[0] + strLink;
                strLink = replace( strLink, "\\", "/");
                strLink = replace( strLink, File.separator, "/");
                strLink = addParam( strLink, m_strSubjectParam, m_edtEMailSubject.getText());
                nLinkType = 1;
            }
            m_bookModel.addHyperlink( m_iSheet, m_iRow1, m_iCol1, m_iRow2, m_iCol2, strLink, nLinkType, strNewLink);
            // Cells in the block whose text equals the old link string take the new link text. The
            // lock is released in finally even if a cell update throws.
            if( strOldText != null)
            {
                getLock();
                try
                {
                    Sheet sheet = m_bookModel.getBook().getSheet( m_iSheet);
                    for( int row = m_iRow1; row <= m_iRow2; row++)
                    {
                        for( int col = m_iCol1; col <= m_iCol2; col++)
                        {
                            String cellText = sheet.getText( row, col);
                            if( cellText != null && cellText.equals( strOldText))
                            {
                                sheet.setText( row, col, strLink);
                            }
                        }
                    }
                }
                finally
                {
                    releaseLock();
                }
            }
        }
        else
        {
            // An empty link field removes every hyperlink in the block instead of adding one.
            if( hl != null)
            {
                for( int i = 0; i < nCount; i++)
                {
                    Hyperlink hlCur = hl.getHyperlink( i);
                    m_bookModel.removeHyperlink( hlCur);
                }
            }
        }
        fireUndoableEdit( undoable);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The labels are refreshed before the base dialog handles the event.
        update();
        super.actionPerformed( e);
    }

    private int findString( String[] astrScheme, String strLink)
    {
        final String strLinkLC = strLink.trim().toLowerCase();
        for( int i = 0; i < astrScheme.length; i++)
        {
            if( strLinkLC.startsWith( astrScheme[i]))
                return i;
        }
        return -1;
    }
    private boolean checkString( String[] astrScheme, String strLink)
    {
        return findString( astrScheme, strLink) >= 0;
    }

    private boolean isMail( String strLink)
    {
        return checkString( m_strMailStarts, strLink);
    }
    private boolean isURL( String strLink)
    {
        return checkString( m_strURLStarts, strLink);
    }
    private boolean isRelativeURL( String strLink)
    {
        final String strLinkLC = strLink.toLowerCase();
        return isURL( strLinkLC) == false && strLinkLC.startsWith( "//") == false && strLinkLC.startsWith( "www") == false;
    }

    /**
     * Replaces every occurrence, rescanning from the start after each change. The step is skipped
     * when old equals new, which would otherwise loop forever; this happens, for example, when
     * File.separator is already "/".
     */
    static String replace( String strString, String strOld, String strNew)
    {
        if( strOld.equals( strNew) == false)
        {
            int iPos = strString.indexOf( strOld);
            int nOldLen = strOld.length();
            while( iPos >= 0)
            {
                strString = strString.substring( 0, iPos) + strNew + strString.substring( iPos + nOldLen);
                iPos = strString.indexOf( strOld);
            }
        }
        return strString;
    }

    /**
     * Builds a path by joining the folder part of the book name with the file name. The folder
     * part ends at the last File.pathSeparator, otherwise at the last backslash, otherwise at the
     * last '/'. If none of these is found, the file name is returned unchanged. In the first two
     * cases the joined path is resolved with File.getAbsolutePath. For example, book
     * "/home/u/book.xls" and "a.xls" give "/home/u/a.xls", with no resolution.
     */
    private String getAbsolutePath( String strFileName)
    {
        String strBook = m_bookModel.getBook().getName();
        int iFind = strBook.lastIndexOf( File.pathSeparator);
        boolean bNeedCuttFileName = true;
        int nLen = File.pathSeparator.length();

        if( iFind >= 0)
        {
            replace( strFileName, "\\", File.pathSeparator);
            replace( strFileName, "/", File.pathSeparator);
        }
        else
        {
            nLen = 1;
            iFind = strBook.lastIndexOf( "\\");
            if( iFind >= 0)
            {
                replace( strBook, "\\", File.pathSeparator);
                replace( strFileName, "\\", File.pathSeparator);
                replace( strFileName, "/", File.pathSeparator);
            }
            else
            {
                iFind = strBook.lastIndexOf( "/");
                if( iFind >= 0)
                {
                    replace( strFileName, "\\", "/");
                    replace( strFileName, File.pathSeparator, "/");
                    bNeedCuttFileName = false;
                }
                else
                    return strFileName;
            }
        }
        // The separator itself is kept because the substring ends at iFind + nLen.
        String strAbsFile = strBook.substring( 0, iFind + nLen) + strFileName;
        if( bNeedCuttFileName == true)
        {
            strAbsFile = new File( strAbsFile).getAbsolutePath();
        }
        return strAbsFile;
    }

    /**
     * Returns true when the file exists next to the book. If the path comes back unchanged because
     * no folder could be joined, the result flips, so a path that does not exist is then treated
     * as relative.
     */
    private boolean isRelativeFile( String strFile)
    {
        String strAbs = getAbsolutePath( strFile);
        if( strAbs == null)
            return true;
        boolean bLocalExist = false;
        // Valid local path?
        try
        {
            File file = new File( strAbs);
            bLocalExist = file != null && file.exists();
        }
        catch( Exception e){}
        // Valid absolute path?
        if( strAbs.equals( strFile))
            bLocalExist = bLocalExist == false;
        return bLocalExist;
    }

    /**
     * True if the file exists as given or, failing that, relative to the book's folder; any
     * exception counts as not found.
     */
    private boolean isFile( String strFile)
    {
        try
        {
            File file = new File( strFile);
            if( file != null && file.exists())
                return true;
        }
        catch( Exception e){}
        try
        {
            File file = new File( getAbsolutePath( strFile));
            return file != null && file.exists();
        }
        catch( Exception e){}
        return false;
    }

    private JRadioButton m_rdbRange;
    private JRadioButton m_rdbURL;
    private JRadioButton m_rdbFileName;
    private JRadioButton m_rdbEMailName;
    private JTextField m_edtLink;
    private Label m_lblLink;
    private JTextField m_edtEMailSubject;
    private Label m_lblEMailSubject;

    /**
     * The sheet number and block corners are saved by init and reused by set.
     */
    private int m_iSheet, m_iRow1, m_iRow2, m_iCol1, m_iCol2;

    private static final String[] m_strURLStarts = new String[]{"http://", "ftp://"};
    private static final String[] m_strMailStarts = new String[]{"mailto:"};
    private static final String m_strSubjectParam = "subject";
    private static final String m_strMessageParam = "body";
}
