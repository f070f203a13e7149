/*
 * Tracks one external workbook that formulas refer to: its name, the loaded BookImpl when one is
 * found, an ordered list of SupSheet entries naming its sheets, the ExternName entries defined
 * against it, and the books that depend on it. update finds the book again in the engine's cache.
 * When the sheet count has changed, it rebuilds the sheet list and remaps every ExternSheet of the
 * engine that points at this object. Sheet and name lookups use the engine group's
 * case-insensitive comparison, and hit flags set on the book are pushed down to each SupSheet so
 * isHit can narrow a check to a range of sheets.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.RangeImpl;
import com.f1j.ss.SheetImpl;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;

/**
 * A supporting workbook
 */
public class SupBook extends HitIndexObj {
	/**
	 * Never null, because setName and setBook turn null into an empty string; it serves as the
	 * name whenever m_book is null.
	 */
	private String m_bookName = "";
	boolean m_bRefersToAddin;
	boolean m_bTriedToLoad;
	BookImpl m_book;
	/**
	 * The element class objects are resolved once by name and cached in static fields shared by
	 * all instances.
	 */
	IndexArray m_supSheets = new IndexArray(supSheetClass == null ? (supSheetClass = classForName("com.f1j.calc.SupSheet")) : supSheetClass);
	IndexArray m_externNames = new IndexArray(externNameClass == null ? (externNameClass = classForName("com.f1j.calc.ExternName")) : externNameClass);
	Array m_dependantBooks = new Array(bookImplClass == null ? (bookImplClass = classForName("com.f1j.ss.BookImpl")) : bookImplClass);
	CalcEngine m_calcEngine;

	/**
	 * Returns an empty SupBook on the same engine; its content is filled in afterwards by copy.
	 */
	public Mutable newInstance(com.f1j.util.CopyInfo cip) {
		return new SupBook(m_calcEngine);
	}

	/**
	 * Tests equality only, giving 0 when equal and 1 otherwise, never a negative value. Books are
	 * compared by reference, names case-insensitively and only when no book is loaded, and sheets
	 * pairwise in order.
	 */
	public int compare(Const right) {
		SupBook other = (SupBook)right;
		if(m_bRefersToAddin != other.m_bRefersToAddin || m_book != other.m_book)
			return 1;
		if(m_book == null && m_calcEngine.m_group.equalsIgnoreCase(m_bookName, other.m_bookName) == false)
			return 1;
		int sheets = getSupSheetCount();
		if(sheets != other.getSupSheetCount())
			return 1;
		for(int i = 0;i < sheets;i++)
			if(getSupSheet(i).equals(other.getSupSheet(i)) == false)
				return 1;
		return 0;
	}

	/**
	 * The sheet and name lists are copied through their own copy with cip, but the dependant books
	 * are copied by reference; the engine set by the constructor is kept.
	 */
	public void copy(Const right, com.f1j.util.CopyInfo cip) {
		SupBook owner = (SupBook)right;
		m_supSheets.copy(owner.m_supSheets, cip);
		m_externNames.copy(owner.m_externNames, cip);
		int count = owner.m_dependantBooks.getSize();
		// The array is sized first and then filled from the last slot down.
		m_dependantBooks.setSize(count, true);
		while(--count >= 0)
			m_dependantBooks.setObject(count, owner.m_dependantBooks.getObject(count));
		m_bookName = owner.m_bookName;
		m_bRefersToAddin = owner.m_bRefersToAddin;
		m_book = owner.m_book;
	}

	public String getName() {
		// A loaded book's current name wins over the stored one.
		return m_book != null ? m_book.getName() : m_bookName;
	}

	public void setName(String sName) {
		m_bookName = sName == null ? "" : sName;
	}

	public void setUnusedIndexFlag() {
		// Also marks every child sheet and extern name, not just this object.
		super.setUnusedIndexFlag();
		m_supSheets.setNewIndexToUnused();
		m_externNames.setNewIndexToUnused();
	}

	SupBook(CalcEngine engine) {
		m_calcEngine = engine;
	}

	void update(Group group) {
		// A held book is kept only while the engine's cache still contains it. Otherwise the book
		// is looked up by its last known name, which is first refreshed from the held book.
		BookImpl book = m_book;
		if(book != null) {
			m_bookName = book.getName();
			if(!m_calcEngine.m_cache.contains(book))
				book = null;
		}
		if(book == null)
			book = m_calcEngine.m_cache.findBook(m_bookName);
		m_book = book;
		// A book that is not yet inited, or is flagged never to recalc, stops here after m_book is
		// set but before sheets and names are touched.
		if(book != null && (book.isInited() == false || book.m_bNeverRecalc != false))
			return;
		boolean bAddSheetsChanged = false;
		// The new sheet list is built in this local and installed only at the end, so
		// findSheetIndex and getSupSheet keep reading the old list during the remap.
		IndexArray supSheets = m_supSheets;
		if(book != null) {
			int iSheets = book.getSheetCount();
			// The list is rebuilt only when the sheet count differs; with the same count, sheets
			// are renamed in place by position.
			if(getSupSheetCount() != iSheets) {
				// Old entries are reset first, so only sheets found again by name record their new
				// position through setLegacyNewIndex.
				m_supSheets.setNewIndexToUnused();
				supSheets = new IndexArray(supSheetClass == null ? (supSheetClass = classForName("com.f1j.calc.SupSheet")) : supSheetClass);
				supSheets.setSize(iSheets, true);
				for(int iSheet = 0;iSheet < iSheets;iSheet++) {
					String sName = book.getSheet(iSheet).getName();
					supSheets.setObject(iSheet, new SupSheet(m_calcEngine, sName));
					int iOldSheet = findSheetIndex(sName);
					if(iOldSheet >= 0)
						getSupSheet(iOldSheet).setLegacyNewIndex(iSheet);
				}
				// Extern sheet indices are remapped only if there was an old list to map from.
				bAddSheetsChanged = m_supSheets.getSize() > 0;
				int iExternSheet = m_calcEngine.getExternSheetCount();
				while(--iExternSheet >= 0) {
					ExternSheet externSheet = m_calcEngine.getExternSheet(iExternSheet);
					if(externSheet.m_supBook == this) {
						int iSupSheet1 = externSheet.m_iSupSheet1;
						int iSupSheet2 = externSheet.m_iSupSheet2;
						if(bAddSheetsChanged != false) {
							// An old index past the end is clamped to the last old sheet and then
							// replaced by that sheet's new position, or by -1 if it was not found
							// again. Example: with 3 old sheets, index 5 becomes 2, and if old
							// sheet 2 is now sheet 0 the result is 0.
							if(iSupSheet1 >= 0) {
								if(iSupSheet1 >= getSupSheetCount())
									iSupSheet1 = getSupSheetCount() - 1;
								SupSheet supSheet = getSupSheet(iSupSheet1);
								iSupSheet1 = supSheet.isLegacyNewIndexDefined() != false ? supSheet.getLegacyNewIndex() : -1;
							}
							if(iSupSheet2 >= 0) {
								if(iSupSheet2 >= getSupSheetCount())
									iSupSheet2 = getSupSheetCount() - 1;
								SupSheet supSheet = getSupSheet(iSupSheet2);
								iSupSheet2 = supSheet.isLegacyNewIndexDefined() != false ? supSheet.getLegacyNewIndex() : -1;
							}
						}
						// A -2 at either end makes both ends -2, any other negative makes both -1,
						// and a valid pair is put in ascending order, so 4 and 1 become 1 and 4.
						if(iSupSheet1 == -2 || iSupSheet2 == -2) {
							iSupSheet1 = -2;
							iSupSheet2 = -2;
						} else if(iSupSheet1 < 0 || iSupSheet2 < 0) {
							iSupSheet1 = -1;
							iSupSheet2 = -1;
						} else if(iSupSheet1 > iSupSheet2) {
							int tmp = iSupSheet1;
							iSupSheet1 = iSupSheet2;
							iSupSheet2 = tmp;
						}
						externSheet.m_iSupSheet1 = (short)iSupSheet1;
						externSheet.m_iSupSheet2 = (short)iSupSheet2;
					}
				}
			} else
				for(int iSheet = iSheets;--iSheet >= 0;)
					getSupSheet(iSheet).setSheetName(book.getSheet(iSheet).getName());
		}
		// Extern names are updated before the new list is installed, so during these calls
		// m_supSheets is still the old list.
		for(int iName = 0;iName < getExternNameCount();iName++)
			getExternName(iName).update(group, this, bAddSheetsChanged);
		m_supSheets = supSheets;
	}

	/**
	 * Returns the index of an existing sheet with this name, or appends a new sheet and returns
	 * the last index.
	 */
	int makeSheet(String sSheetName) {
		int iSheet = findSheetIndex(sSheetName);
		if(iSheet < 0) {
			SupSheet supSheet = new SupSheet(m_calcEngine, sSheetName);
			m_supSheets.add(supSheet);
			return m_supSheets.getSize() - 1;
		}
		return iSheet;
	}

	/**
	 * A null name searches for an empty name. The scan runs from the end, so duplicate names
	 * return the highest index, and -1 means not found.
	 */
	int findSheetIndex(String sSheetName) {
		if(sSheetName == null)
			sSheetName = "";
		for(int iSupSheet = m_supSheets.getSize();--iSupSheet >= 0;)
			if(m_calcEngine.m_group.equalsIgnoreCase(sSheetName, getSheetName(iSupSheet)))
				return iSupSheet;
		return -1;
	}

	SupSheet findSheet(String sSheetName) {
		int iSheet = findSheetIndex(sSheetName);
		return iSheet >= 0 ? getSupSheet(iSheet) : null;
	}

	/**
	 * The sheet's number is used directly as the index into the sheet list, so the two must line
	 * up.
	 */
	void fixExternRef(BookImpl book, SheetImpl sheet) {
		m_bookName = book.getName();
		if(sheet != null)
			((SupSheet)m_supSheets.getObject(sheet.getSheetNumber())).setSheetName(sheet.getName());
	}

	void setBook(BookImpl book) {
		m_book = book;
		m_bRefersToAddin = false;
		m_bookName = book != null ? book.getName() : null;
		if(m_bookName == null)
			m_bookName = "";
	}

	/**
	 * True for the same non-null book, or, when no book is loaded, for the same add-in flag and a
	 * case-insensitive name match; && binds tighter than ||.
	 */
	boolean equals(BookImpl bookImpl, boolean bIsAppnNew, String sNewOldBook) {
		return bookImpl != null && m_book == bookImpl || m_book == null && m_bRefersToAddin == bIsAppnNew && sNewOldBook != null && m_calcEngine.m_group.equalsIgnoreCase(m_bookName, sNewOldBook);
	}

	/**
	 * Reuses an existing name with the same text (case-insensitive) and the same sheet index, so
	 * repeated calls return one shared instance.
	 */
	ExternName makeExternName(Group group, String sName, int iSheet) {
		for(int iName = 0;iName < getExternNameCount();iName++) {
			ExternName name = getExternName(iName);
			if(m_calcEngine.m_group.equalsIgnoreCase(name.m_name, sName) && name.m_iSheet == iSheet)
				return name;
		}
		ExternName name = new ExternName(m_calcEngine);
		name.setName(group, sName, iSheet, false, this);
		m_externNames.add(name);
		return name;
	}

	int getExternNameCount() {
		return m_externNames.getSize();
	}

	String getSheetName(int iSheet) {
		return ((SupSheet)m_supSheets.getObject(iSheet)).m_sheetName;
	}

	SupSheet getSupSheet(int iSheet) {
		return (SupSheet)m_supSheets.getObject(iSheet);
	}

	int getSupSheetCount() {
		return m_supSheets.getSize();
	}

	BookImpl getDependantBook(int iBook) {
		return (BookImpl)m_dependantBooks.getObject(iBook);
	}

	int getDependantBookCount() {
		return m_dependantBooks.getSize();
	}

	/**
	 * Returns true only when the book was not already listed, which keeps the list free of
	 * duplicates.
	 */
	boolean addDependantBook(BookImpl book) {
		if(m_dependantBooks.contains(book) == false) {
			m_dependantBooks.add(book);
			return true;
		}
		return false;
	}

	void removeDependantBook(BookImpl book) {
		// Removes the first match; an absent book is ignored.
		int iBook = m_dependantBooks.find(book);
		if(iBook >= 0)
			m_dependantBooks.delete(iBook, 1);
	}

	ExternName getExternName(int iName) {
		return (ExternName)m_externNames.getObject(iName);
	}

	/**
	 * Each hit setter here updates this object's own flag and then every sheet's flag.
	 */
	public void setHit() {
		super.setHit();
		int iSheet;
		for(iSheet = getSupSheetCount();--iSheet >= 0;)
			getSupSheet(iSheet).setHit();
	}

	public boolean setHit(boolean value) {
		super.setHit(value);
		int iSheet;
		for(iSheet = getSupSheetCount();--iSheet >= 0;)
			getSupSheet(iSheet).setHit(value);
		// Returns the value passed in, not the previous state.
		return value;
	}

	public void clearHit() {
		super.clearHit();
		int iSheet;
		for(iSheet = getSupSheetCount();--iSheet >= 0;)
			getSupSheet(iSheet).clearHit();
	}

	public void setHit(boolean[] values) {
		// The book counts as hit if any sheet's setHit call returns true; values needs at least
		// one entry per sheet.
		m_bHit = false;
		int iSheet;
		for(iSheet = getSupSheetCount();--iSheet >= 0;)
			m_bHit |= getSupSheet(iSheet).setHit(values[iSheet]);
	}

	public void setHit(boolean value, RangeImpl range) {
		// A sheet is set only if value is true and the range contains the book's sheet at the same
		// position, which needs m_book to be set.
		m_bHit = false;
		int iSheet;
		for(iSheet = getSupSheetCount();--iSheet >= 0;)
			m_bHit |= getSupSheet(iSheet).setHit(value && range.contains(m_book.getSheetImpl(iSheet)));
	}

	public boolean isHit(int iSheetHint1, int iSheetHint2) {
		// Negative hints mean any hit on the book counts. Otherwise only sheets from hint1 to
		// hint2 inclusive are checked, and a hint1 above hint2 gives false.
		if(m_bHit) {
			if(iSheetHint1 < 0 || iSheetHint2 < 0)
				return true;
			for(int iSheet = iSheetHint1;iSheet <= iSheetHint2;iSheet++)
				if(getSupSheet(iSheet).isHit())
					return true;
			return false;
		}
		return false;
	}

	
static Class supSheetClass;
	
static Class externNameClass;
	
static Class bookImplClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
