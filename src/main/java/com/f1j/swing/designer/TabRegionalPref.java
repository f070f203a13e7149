/*
 * A regional preferences tab for choosing the interface language and a digit-substitution mode.
 * m_installedLanguages holds language ids in the same order as the displayed names. sortLanguages
 * reorders both together, so a list row indexes straight into the array, and set and
 * showRestartWarning depend on that. init first looks for the stored locale among fully translated
 * languages and falls back to all installed ones. The full-translations checkbox rebuilds the list
 * while keeping the chosen language.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.tools.ScrollList;
import com.f1j.swing.tools.TitlePanel;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.StringComparator;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

class TabRegionalPref extends Tab {

    private Label m_lblLanguage;
    private ScrollList m_lstLanguage;
    private JCheckBox m_chkFullTranslations;
    /**
     * Language ids parallel to the list rows once sortLanguages has run.
     */
    private int[] m_installedLanguages;
    private TitlePanel m_pnlNumbers;
    private JComboBox m_cboDigitSubstitution;

    TabRegionalPref( TabDialog owner ) {
        super( owner, Resources.rscTabRegionalPref );
    }

    protected void initLayout() {
        super.initLayout();
        m_lblLanguage = getLabel( Resources.ctlCurLanguage );
        m_lstLanguage = getScrollList( Resources.ctlLanguage );
        m_chkFullTranslations = (JCheckBox)getResourceManager().getCtl( Resources.ctlFullTranslations );
        m_pnlNumbers = getTitlePanel( Resources.ctlNumbersFrame );
        m_cboDigitSubstitution = getJComboBox( Resources.ctlDigitSubstitution );

        // The numbers frame is hidden, but init and set still read and write the
        // digit-substitution combo.
        m_pnlNumbers.setVisible( false );
    }

    /**
     * Sorts list in place with the group's locale string comparator. The same swaps are applied to
     * m_installedLanguages (tmpIndices is that array, not a copy), so both must have the same
     * length. Returns the new position of row currLng; -1 comes back unchanged.
     */
    private int sortLanguages( String[] list, int currLng ) {
        // Shell sort of the names, keeping m_installedLanguages and the selected row in step.
        Object[] tmpValues = null;
        int[] tmpIndices = null;
        char[][] charList = null;
        Group mainG;

        mainG = getDesigner().getGroup();
        // The comparator is fetched under the group lock, and finally releases the lock even if
        // the lookup throws.
        mainG.getLock();
        StringComparator strCmp;
        try {
            strCmp = Locale.getStringComparator( mainG );
        }
        finally {
            mainG.releaseLock();
        }
        // Names are converted to char arrays once, because the comparator works on arrays and
        // lengths.
        charList = new char[list.length][];
        for( int m = 0; m < list.length; ++m ) {
            charList[m] = list[m].toCharArray();
        }
        tmpIndices = m_installedLanguages;
        String tmpValue;
        char[] tmpCharValue;
        int tmpIndex;

        if( list.length > 1 ) {
            // The gap halves each pass down to 1. The last pass is a plain insertion sort, which
            // makes the order complete. For example, 5 names use gaps 2 and then 1.
            int gap = list.length;
            int i, j;
            do {
                gap = gap / 2;
                for( i = gap; i < list.length; ++i ) {
                    tmpCharValue = charList[i];
                    tmpValue = list[i];
                    tmpIndex = tmpIndices[i];
                    // select records that the element being inserted is the selected row.
                    boolean select = currLng == i;

                    // Elements one gap apart are shifted up while they compare strictly greater,
                    // so equal names keep their relative order within a chain.
                    for( j = i; strCmp.compare( charList[j - gap], charList[j - gap].length, tmpCharValue,
                        tmpCharValue.length, true ) > 0; ) {
                        charList[j] = charList[j - gap];
                        list[j] = list[j - gap];
                        tmpIndices[j] = tmpIndices[j - gap];
                        // If the selected row is the one being shifted up, currLng follows it to
                        // its new slot.
                        if( currLng == j - gap ) {
                            select = false;
                            currLng = j;
                        }
                        j = j - gap;
                        // Stops before j - gap would fall below 0.
                        if( j < gap ) {
                            break;
                        }
                    }
                    charList[j] = tmpCharValue;
                    list[j] = tmpValue;
                    tmpIndices[j] = tmpIndex;
                    // The inserted element was the selected row, so the selection lands at its
                    // final slot j.
                    if( select ) {
                        currLng = j;
                    }
                }

            }
            while( gap > 1 );
        }
        return currLng;
    }

    public void init() {
        initCurLocale();
        Designer d = getDesigner();

        boolean fullTranslations = true;
        boolean found = false;
        int preferredLocale = -1;
        int sortedSelectedRow;

        // The first pass lists only fully translated languages. If the stored locale's language is
        // not among them, a second pass lists all installed languages and the checkbox ends
        // cleared. If neither pass finds it, preferredLocale stays -1 and no row is selected.
        for( int j = 0; j < 2; j++ ) {
            m_installedLanguages = Locale.getInstalledLanguages( fullTranslations );
            for( int i = 0; i < m_installedLanguages.length; ++i ) {
                if( Locale.areSameLanguage( m_installedLanguages[i], Designer.getPreferences().getLocale() ) ) {
                    preferredLocale = i;
                    found = true;
                    break;
                }
            }
            if( found ) {
                break;
            }
            else {
                fullTranslations = false;
            }
        }

        // Find the language names
        String[] languageNames = Locale.getLanguageNames( m_installedLanguages, d.getGroup().getUILocale() );
        // Sorting also permutes m_installedLanguages, so the returned row indexes both the names
        // and the ids.
        sortedSelectedRow = sortLanguages( languageNames, preferredLocale );

        m_lstLanguage.setItems( languageNames );
        if( sortedSelectedRow >= 0 ) {
            m_lstLanguage.setSelectedIndex( sortedSelectedRow );
        }

        m_chkFullTranslations.setSelected( fullTranslations );
        // The group's digit-substitution value is used directly as the combo index, so the combo's
        // item order must follow those values.
        m_cboDigitSubstitution.setSelectedIndex( d.getGroup().getDigitSubstitution() );
    }

    private void initCurLocale() {
        int uiLcid = getGroup().getUILocale();
        // Gives the current interface language's name, written in that same language.
        String[] curLanguage = Locale.getLanguageNames( new int[]{ uiLcid }, uiLcid );
        m_lblLanguage.setText( curLanguage[0] );
    }

    public void actionPerformed( ActionEvent e ) {
        Object source = e.getSource();
        if( source == m_chkFullTranslations ) {
            boolean fullTranslations = m_chkFullTranslations.isSelected();
            int selectedRow = m_lstLanguage.getSelectedIndex();
            int uiLcid = getGroup().getUILocale();
            // The selected id is captured before the array is replaced; 0 means no row was
            // selected.
            int selectedLcid = selectedRow < 0 ? 0 : m_installedLanguages[selectedRow];
            m_installedLanguages = Locale.getInstalledLanguages( fullTranslations );

            m_lstLanguage.removeAllItems();
            String[] languageNames = Locale.getLanguageNames( m_installedLanguages, uiLcid );
            // The returned row is not used here. Instead, the selection is restored below by
            // matching the language id against the re-sorted array.
            sortLanguages( languageNames, selectedRow );
            m_lstLanguage.setItems( languageNames );

            if( selectedLcid != 0 ) {
                // The loop has no break, so if several ids share the chosen language, the last
                // matching row is selected.
                for( int i = 0; i < m_installedLanguages.length; i++ ) {
                    if( Locale.areSameLanguage( m_installedLanguages[i], selectedLcid ) ) {
                        m_lstLanguage.setSelectedIndex( i );
                    }
                }
            }
            m_lstLanguage.invalidate();
        }
        else if( source == m_cboDigitSubstitution ) {
            setModified( true );
        }
    }

    public void set() throws Throwable {
        try {
            // With no row selected, the index is -1 and the array access throws. The empty catch
            // then leaves both the locale and the digit-substitution preferences unchanged.
            Designer.getPreferences().setLocale( m_installedLanguages[m_lstLanguage.getSelectedIndex()] );
            Designer.getPreferences().setDigitSubstitution( (short)m_cboDigitSubstitution.getSelectedIndex() );
        }
        catch( Throwable ex ) {
        }
    }

    /**
     * The comparison is against the stored locale, so this must run before set() stores the new
     * one; after that it never warns. Returns 0 when the tab was never initialised, no language is
     * selected or the language is unchanged.
     */
    int showRestartWarning() {
        if( isInited() && m_lstLanguage.getSelectedIndex() >= 0 ) {
            Designer d = getDesigner();

            if( !Locale.areSameLanguage( m_installedLanguages[m_lstLanguage.getSelectedIndex()],
                Designer.getPreferences().getLocale() ) ) {
                // Ask the user to restart Designer for the new language
                return OptionPane.showConfirmDialog( getDialog(), d.getRscString( Resources.rscRegionalPrefChanged ),
                    d.getApplicationName(), -1, 1 );
            }
        }
        return 0;
    }
}
