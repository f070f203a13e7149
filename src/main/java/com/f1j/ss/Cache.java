package com.f1j.ss;

import com.f1j.util.Group;
import com.f1j.util.GroupLocal;

/**
 * What the books of one group share: the list of the group's books, their calc engine, the
 * range on the clipboard and the view that is editing a cell. There is one cache per group.
 */
public class Cache extends com.f1j.util.Obj
{
	/**
	 * The range last cut or copied in one of the group's books. The state is -1 when there is
	 * none, 0 for a copy and 1 for a cut; views frame the range while it is set.
	 */
	public static class Clipboard
	{
		/**
		 * This is -1 when the clipboard is empty. set makes it 0 or 1, and cancel brings it back
		 * to -1.
		 */
		private int m_nState = -1;
		private SheetImpl m_sheet;
		/**
		 * cancel leaves the area as it was last set, so only the state tells whether it holds
		 * anything.
		 */
		private final TArea m_area = new TArea();
		private View m_view;

		public int getState() {
			return m_nState;
		}

		public Sheet getSheet() {
			return m_sheet;
		}

		public int getRow1() {
			return m_area.getRow1();
		}

		public int getCol1() {
			return m_area.getCol1();
		}

		public int getRow2() {
			return m_area.getRow2();
		}

		public int getCol2() {
			return m_area.getCol2();
		}

		/**
		 * Puts an area of sheet on the clipboard; bCut for a cut.
		 */
		void set(SheetImpl sheet, int row1, int col1, int row2, int col2, boolean bCut) {
			m_sheet = sheet;
			m_area.set(row1, col1, row2, col2);
			m_nState = bCut ? 1 : 0;
		}

		/**
		 * The view the range was cut from.
		 */
		public void setSSView(View view) {
			m_view = view;
		}

		View getSSView() {
			return m_view;
		}

		/**
		 * Takes the range off the clipboard.
		 */
		public void cancel() {
			m_nState = -1;
			m_sheet = null;
			m_view = null;
		}
	}

	/**
	 * Gives one Cache per group. initialValue runs the first time a group asks, and the private
	 * constructor allows no other instances.
	 */
	private static final GroupLocal s_caches = new GroupLocal() {
		protected Object initialValue(Group group) {
			return new Cache(group);
		}
	};

	/**
	 * The cache of group, made on first use.
	 */
	public static Cache getCache(Group group) {
		return (Cache) s_caches.get(group);
	}

	final Group m_group;
	public CalcEngine m_calcEngine;
	public final Clipboard m_clipboard = new Clipboard();
	/**
	 * The view (book listener) holding the current cell edit, or null.
	 */
	public BookListener m_currentBookListener;
	private final java.util.ArrayList m_books = new java.util.ArrayList();
	private CopyInfo m_nullCopyInfo;

	private Cache(Group group) {
		m_group = group;
	}

	public void add(BookImpl book) {
		// A book already listed is not added again, so each book appears at most once.
		if (!m_books.contains(book))
			m_books.add(book);
	}

	public void remove(BookImpl book) {
		m_books.remove(book);
	}

	public boolean contains(BookImpl book) {
		return m_books.contains(book);
	}

	public int getBookCount() {
		return m_books.size();
	}

	public BookImpl getBook(int i) {
		return (BookImpl) m_books.get(i);
	}

	/**
	 * The book of the group named name (ignoring case), or null.
	 */
	public BookImpl findBook(String name) {
		for (int i = 0; i < m_books.size(); i++) {
			BookImpl book = getBook(i);
			// Books without a name never match.
			if (book.getName() != null && book.getName().equalsIgnoreCase(name))
				return book;
		}
		return null;
	}

	/**
	 * The book whose name parser reads next; parser is moved past the name. Null when no book's
	 * name is next, with parser left where it was.
	 */
	public BookImpl findBook(com.f1j.util.StringParser parser) {
		int pos = parser.m_nNext;
		for (int i = 0; i < m_books.size(); i++) {
			BookImpl book = getBook(i);
			if (book.getName() != null && parser.clipToken(book.getName()))
				return book;
			// The parser is put back after each failed try, so every book is tried from the same
			// position.
			parser.m_nNext = pos;
		}
		return null;
	}

	/**
	 * The group's calc engine, made on first use.
	 */
	public CalcEngine getCalcEngine() {
		// m_calcEngine is assigned only after init returns, so an init that throws leaves no
		// engine stored.
		if (m_calcEngine == null) {
			com.f1j.calc.CalcEngine engine = new com.f1j.calc.CalcEngine();
			engine.init(this, m_group);
			m_calcEngine = engine;
		}
		return m_calcEngine;
	}

	/**
	 * Copy information for copies that stay where they are, so shared objects need no copy.
	 */
	public CopyInfo getNullCopyInfo() {
		// One instance is shared and cleared on every call, so a caller must be done with it
		// before the next call.
		if (m_nullCopyInfo == null)
			m_nullCopyInfo = new CopyInfo();
		// Each copy starts afresh: a copy recorded by an earlier one (a selection's active cell
		// range, changed since) would stand in for the object copied now.
		m_nullCopyInfo.clear();
		return m_nullCopyInfo;
	}

	public BookListener getCurrentBookListener() {
		return m_currentBookListener;
	}

	public void invalidateSupBooks() {
		// These do nothing without an engine, and they never create one.
		if (m_calcEngine != null)
			m_calcEngine.invalidateSupBooks();
	}

	public void scheduleGC() {
		if (m_calcEngine != null)
			m_calcEngine.scheduleGC();
	}
}
