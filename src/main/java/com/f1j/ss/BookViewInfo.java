package com.f1j.ss;

import com.f1j.paint.Rect;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;

import java.io.Serializable;

/** This class contains simple book attributes that are kept per view. These attributes include the active sheet, the selected tabs, and other flags.
 * 
 * Developer's Note: It is necessary to initialize this class as it isn't automatically done in the constructor
 */
public class BookViewInfo extends Rect implements Serializable {

    boolean m_bHidden;
    boolean m_bIconic;
    boolean m_bScrollToLastRC;
    boolean m_bShowTypeMarkers;
    boolean m_bShowEditBar;
    boolean m_bShowEditBarCellRef;
    boolean m_bAllowDesigner;
    boolean m_bAllowShortcutMenus;
    boolean m_bBorder;

    int m_nSheet;
    int m_nFirstShownSheetTab;
    int m_nSheetTabsSelected;
    int m_nSheetTabRatio;

    boolean m_sheetsSelected[];
    short m_eShowTabs;

    final transient Book m_book;
    final transient BookListener m_bookListener;   /// notify when view changes

    public BookViewInfo(Book book, BookListener bl) {
        m_book = book;
        // Both are transient, so a deserialized instance has no book or listener and its change
        // notices are dropped.
        m_bookListener = bl;
        // A one-slot array, never null after construction, so length checks and loops work before
        // init() runs.
        m_sheetsSelected = new boolean[1];
    }

    /**
     * Copies the Rect part only; fields are filled by copy(), which callers run after
     * newInstance().
     */
    protected BookViewInfo(BookViewInfo rhs, CopyInfo ci) {
        super(rhs, ci);
        m_book = rhs.m_book;
        m_bookListener = rhs.m_bookListener;
    }

    public void clear() {
        m_sheetsSelected = new boolean[1];
    }

    public Mutable newInstance(CopyInfo ci) {
        return new BookViewInfo(this, ci);
    }

    /**
     * Copies every view field, then the inherited rectangle. The selection array is cloned so the
     * two views never share it.
     */
    public void copy(Const rhs, CopyInfo ci) {
        BookViewInfo bvi = (BookViewInfo) rhs;
        m_bHidden = bvi.m_bHidden;
        m_bIconic = bvi.m_bIconic;
        m_bScrollToLastRC = bvi.m_bScrollToLastRC;
        m_bShowTypeMarkers = bvi.m_bShowTypeMarkers;
        m_bShowEditBar = bvi.m_bShowEditBar;
        m_bShowEditBarCellRef = bvi.m_bShowEditBarCellRef;
        m_bAllowDesigner = bvi.m_bAllowDesigner;
        m_bAllowShortcutMenus = bvi.m_bAllowShortcutMenus;
        m_bBorder = bvi.m_bBorder;

        m_nSheet = bvi.m_nSheet;
        m_nFirstShownSheetTab = bvi.m_nFirstShownSheetTab;
        m_nSheetTabsSelected = bvi.m_nSheetTabsSelected;
        m_nSheetTabRatio = bvi.m_nSheetTabRatio;

        m_sheetsSelected  = Helpers.clone(bvi.m_sheetsSelected);
        m_eShowTabs = bvi.m_eShowTabs;
        super.copy(rhs, ci);
    }

    public void copy(BookViewInfo bvi) {
        copy(bvi, null);
    }

    /** Copies only the sheet selection state from the given view info. */
    public void copySelectionState(BookViewInfo bvi, CopyInfo ci) {
        m_nSheet = bvi.m_nSheet;	//the sheet in focus
        m_nFirstShownSheetTab = bvi.m_nFirstShownSheetTab;
        m_nSheetTabsSelected = bvi.m_nSheetTabsSelected;
        m_sheetsSelected = ObjConst.clone(bvi.m_sheetsSelected);  //an array of selected sheets
    }

    public int getCurrentSheet() {
        return m_nSheet;
    }

    public int getFirstShownSheetTab() {
        return m_nFirstShownSheetTab;
    }

    /** returns the number of sheets that are selected */
    public int getSelectedSheetCount() {
        int result = 0;
        // Counts over the whole array. Slots past the book's sheet count are included until
        // fixupSelectedSheets() shrinks it.
        for (int i = getSheetsSelectedSize(); i-- > 0;) {
            if (m_sheetsSelected[i] == true) {
                result++;
            }
        }
        return result;
    }

    public int getSheetsSelectedSize() {
        return m_sheetsSelected.length;
    }

    public int getSheetTabRatio() {
        return m_nSheetTabRatio;
    }

    public short getShowTabs() {
        return m_eShowTabs;
    }

    /**
     * Resets everything to defaults. The selection is cleared first, then sheet 0 is made current
     * and selected, so the view always starts with one selected tab.
     */
    public void init() {
        clear();
        m_eShowTabs = 1;
        m_bShowEditBar = true;
        m_bBorder = true;
        m_bShowEditBarCellRef = true;
        m_bScrollToLastRC = true;
        m_bAllowShortcutMenus = true;
        m_bAllowDesigner = true;
        m_bShowTypeMarkers = false;
        m_bIconic = false;
        m_bHidden = false;
        m_nSheetTabsSelected = 1;
        // Default share given to the sheet tab area; the unit is not defined here.
        m_nSheetTabRatio = 600;
        bottom = 0;
        right = 0;
        top = 0;
        left = 0;
        m_nFirstShownSheetTab = 0;
        m_nSheet = 0;
        setSheetSelected(0, true);
    }

    public boolean isAllowDesigner() {
        return m_bAllowDesigner;
    }

    public boolean isAllowShortcutMenus() {
        return m_bAllowShortcutMenus;
    }

    public boolean isBorder() {
        return m_bBorder;
    }

    public boolean isScrollToLastRC() {
        return m_bScrollToLastRC;
    }

    public boolean isSheetSelected(int tab) {
        // Indexes past the array read as unselected, so the array only needs to reach the highest
        // selected sheet.
        return m_sheetsSelected == null || tab >= m_sheetsSelected.length ? false : m_sheetsSelected[tab];
    }

    public boolean isShowEditBar() {
        return m_bShowEditBar;
    }

    public boolean isShowEditBarCellRef() {
        return m_bShowEditBarCellRef;
    }

    public boolean isShowTypeMarkers() {
        return m_bShowTypeMarkers;
    }

    public void setAllowDesigner(boolean allow) {
        m_bAllowDesigner = allow;
        modified();
    }

    public void setAllowShortcutMenus(boolean allow) {
        m_bAllowShortcutMenus = allow;
        modified();
    }

    public void setBorder(boolean show) {
        m_bBorder = show;
        modified();
    }

    /**
     * Sheet index changes notify through _modified(); flag setters go through modified(). Both do
     * nothing without a listener.
     */
    public void setCurrentSheet(int sheet) {
        m_nSheet = sheet;
        _modified();
    }

    public void setFirstShownSheetTab(int sheet) {
        m_nFirstShownSheetTab = sheet;
        _modified();
    }

    /**
     * Selecting first grows the array if needed, so the loop below also covers the target sheet.
     * Example: length 3 and sheet 5 gives a six-slot array with only index 5 true.
     */
    public void setOneSheetSelected(int sheet) {
        setSheetSelected(sheet, true);
        int i;
        // Deselect all other sheets
        for (i = m_sheetsSelected.length; i-- > 0;) {
            setSheetSelected(i, (i == sheet));
        }
    }

    /** sets whether the view should scroll to the last cell edited. */
    public void setScrollToLastRC(boolean scroll) {
        m_bScrollToLastRC = scroll;
        modified();
    }

    public void setSheetSelected(int index, boolean bSel) {
        /// has selection state changed?
        if (bSel != isSheetSelected(index)) {
            /// sheet outside of bound?
            if (index >= m_sheetsSelected.length) {
                /// sheets outside the range are unselected by default
                if (bSel == false) {
                    return;
                }
                /// make the selected array handle the new request
                setSheetsSelectedSize(index + 1);
            }
            /// update the selection state
            m_sheetsSelected[index] = bSel;
            _modified();
        }
    }

    /**
     * Zero resets to the one-slot default instead of an empty array. Otherwise the array is
     * resized to the given length and the first min(old, new) entries keep their state. Nobody is
     * notified.
     */
    public void setSheetsSelectedSize(int size) {
        if (size == 0) {
            clear();
        } else {
            int nOldSize = getSheetsSelectedSize();
            if (size != nOldSize) {
                final boolean[] newArray = new boolean[size];
                int minSize = size < nOldSize ? size : nOldSize;
                for (int i = minSize; i-- > 0;) {
                    newArray[i] = m_sheetsSelected[i];
                }
                m_sheetsSelected = newArray;
            }
        }
    }

    public void setSheetTabRatio(int ratio) {
        m_nSheetTabRatio = ratio;
        modified();
    }

    public void setShowEditBar(boolean show) {
        m_bShowEditBar = show;
        modified();
    }

    public void setShowEditBarCellRef(boolean show) {
        m_bShowEditBarCellRef = show;
        modified();
    }

    public void setShowTabs(short showTabs) {
        m_eShowTabs = showTabs;
        modified();
    }

    public void setShowTypeMarkers(boolean markers) {
        m_bShowTypeMarkers = markers;
        modified();
    }

    /**
     * Only shrinks; a larger size is ignored, so growing happens only through setSheetSelected().
     */
    public void shrinkSheetsSelected(int size) {
        if (size < getSheetsSelectedSize()) {
            setSheetsSelectedSize(size);
        }
    }

    /**
     * Clamps to the last sheet. If that sheet is hidden, it walks forward to the next visible one,
     * else back from the end. The book needs at least one visible sheet, or the backward walk runs
     * below zero.
     */
    private int findNearestVisibleSheet(int sheet) {
        if (sheet >= m_book.getSheetCount()) {
            sheet = m_book.getSheetCount() - 1;
        }
        if (m_book.getSheet(sheet).getHiddenState() != 0) {
            while (sheet < m_book.getSheetCount() - 1 && m_book.getSheet(++sheet).getHiddenState() != 0);

            /// if it is still hidden, we hit the end of the list
            while (m_book.getSheet(sheet).getHiddenState() != 0) {
                sheet--;
            }
        }
        return sheet;
    }

    /**
     * Call after sheets are added, removed or hidden. The order matters: the array is trimmed, the
     * tabs are moved off hidden sheets, the active sheet is forced to be selected, and then hidden
     * sheets are deselected. The active sheet is already visible, so it stays selected.
     */
    void fixupSelectedSheets() {
        final int nCount = m_book.getSheetCount();
        int i;

        /// enforce the bounds on the selected sheet array
        shrinkSheetsSelected(nCount);

        /// update our first shown sheet if the current one is hidden
        m_nFirstShownSheetTab = findNearestVisibleSheet(m_nFirstShownSheetTab);

        /// make sure the current sheet number cannot be outside the legal range
        m_nSheet = findNearestVisibleSheet(m_nSheet >= nCount ? nCount - 1 : m_nSheet);

        /// active sheet is always selected
        if (isSheetSelected(m_nSheet) == false) {
            setSheetSelected(m_nSheet, true);
        }

        /// see if any of the selected sheets have been hidden
        for (i = 0; i < nCount; i++) {
            if (isSheetSelected(i) && m_book.getSheet(i).getHiddenState() != 0) {
                /// selection cleared
                setSheetSelected(i, false);
            }
        }
    }

    void modified() {
        if (m_bookListener != null) {
            _modified();
        }
    }

    private void _modified() {
        if (m_bookListener != null) {
            m_bookListener.modified(2, 0);
        }
    }
}
