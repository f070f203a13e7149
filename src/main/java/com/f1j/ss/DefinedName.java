package com.f1j.ss;

import com.f1j.ss.report.ReportParameterCollectionImpl;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.IndexObj;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * A defined name of a book: a name, global or local to a sheet (m_sheet), with the formula it
 * stands for. Report parameters are defined names too. The calc engine keeps the name's last
 * value and change counts.
 */
public class DefinedName extends IndexObj
{
	/**
	 * The built-in names, indexed by the one-character code a built-in name is stored as.
	 */
	private static final String[] s_builtinNames = {
		"Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database", "Criteria",
		"Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate",
		"Auto_Deactivate", "Sheet_Title", "_FilterDatabase"
	};

	public BookImpl m_book;
	public SheetImpl m_sheet;
	public CalcFormula m_formula;
	/**
	 * The value the calc engine last computed for the name, or null.
	 */
	public Value m_value;
	String m_name;
	String m_strDataRange;
	public boolean m_bParameter;
	public boolean m_bOutputParam;
	public boolean m_bStripParameter;
	public short m_sType;
	public boolean m_bVirtual;
	public boolean m_bHidden;
	public boolean m_bFunc;
	public boolean m_bRun;
	public boolean m_bProc;
	public boolean m_bCalcExp;
	public boolean m_bBuiltIn;
	public int m_nFuncGroup;
	public boolean m_bNotesFX;
	public byte m_bKey;
	int m_nLastChangeCount;
	int m_nLastChangeCountChecked;

	public DefinedName(BookImpl book) {
		m_book = book;
	}

	protected DefinedName(DefinedName src, CopyInfo copyInfo) {
		super(src, copyInfo);
	}

	public Mutable newInstance(CopyInfo copyInfo) {
		return new DefinedName(this, copyInfo);
	}

	/**
	 * Copies the name; between books the sheet becomes the destination's sheet of the same
	 * number (when the destination has no sheets yet, a copy of the whole book finds the sheet's
	 * copy once the sheets are copied) and the formula is copied for the destination.
	 */
	public void copy(Const srcC, CopyInfo copyInfo) {
		DefinedName src = (DefinedName) srcC;
		com.f1j.ss.CopyInfo info = copyInfo instanceof com.f1j.ss.CopyInfo ? (com.f1j.ss.CopyInfo) copyInfo : null;
		// The destination book when the copy information names one, else the source's book.
		m_book = info != null && info.getDstBook() != null ? info.getDstBook() : src.m_book;
		m_sheet = src.m_sheet == null || m_book == src.m_book || src.m_sheet.getSheetNumber() >= m_book.getSheetCount() ? src.m_sheet : m_book.getSheetImpl(src.m_sheet.getSheetNumber());
		// The formula is cloned only with book copy information. General copy information shares
		// the formula object with src.
		m_formula = src.m_formula == null ? null : (info != null ? src.m_formula.clone(info) : src.m_formula);
		m_name = src.m_name;
		m_strDataRange = src.m_strDataRange;
		m_bParameter = src.m_bParameter;
		m_bOutputParam = src.m_bOutputParam;
		m_bStripParameter = src.m_bStripParameter;
		m_sType = src.m_sType;
		m_bVirtual = src.m_bVirtual;
		m_bHidden = src.m_bHidden;
		m_bFunc = src.m_bFunc;
		m_bRun = src.m_bRun;
		m_bProc = src.m_bProc;
		m_bCalcExp = src.m_bCalcExp;
		m_bBuiltIn = src.m_bBuiltIn;
		m_nFuncGroup = src.m_nFuncGroup;
		m_bNotesFX = src.m_bNotesFX;
		m_bKey = src.m_bKey;
	}

	/**
	 * The name of built-in name code type.
	 */
	public static String getBuiltinName(int type) {
		// Codes out of range give null. For example, code 6 gives "Print_Area".
		return type >= 0 && type < s_builtinNames.length ? s_builtinNames[type] : null;
	}

	public static String getBuiltinName(short type) {
		// The short is widened to the int overload.
		return getBuiltinName((int) type);
	}

	/**
	 * True when name can be a defined name: it starts with a letter, '_' or '\', goes on with
	 * letters, digits, '_', '.' or '\', and is no cell reference.
	 */
	public static boolean isValidName(Group group, String name) {
		// Names of null, of no characters, or of more than 255 characters are refused.
		if (name == null || name.length() == 0 || name.length() > 255)
			return false;
		char first = name.charAt(0);
		if (!Character.isLetter(first) && first != '_' && first != '\\')
			return false;
		for (int i = 1; i < name.length(); i++) {
			char c = name.charAt(i);
			// After the first character, '?' is accepted too.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '\\' && c != '?')
				return false;
		}
		// For example, "AB12" reads as a cell reference and is refused.
		return !isCellReference(name);
	}

	/**
	 * name made a valid defined name: characters a name cannot hold become '_', and a name that
	 * would start with one or read as a cell reference gets a leading '_'.
	 */
	public static String makeValidName(Group group, String name) {
		// A name of null or with no characters becomes "_".
		if (name == null || name.length() == 0)
			return "_";
		StringBuffer sb = new StringBuffer(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// For example, "1st Qtr" becomes "1st_Qtr". Its first character is no letter, so the
			// result is "_1st_Qtr".
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\' ? c : '_');
		}
		char first = sb.charAt(0);
		// For example, "A1" becomes "_A1".
		if (!Character.isLetter(first) && first != '_' && first != '\\' || isCellReference(sb.toString()))
			sb.insert(0, '_');
		return sb.toString();
	}

	/**
	 * True for names that read as a cell reference: letters followed by digits (A1), or R and C
	 * alone or with numbers (R1C1).
	 */
	private static boolean isCellReference(String name) {
		String upper = name.toUpperCase();
		if (upper.equals("R") || upper.equals("C"))
			return true;
		// Matches "RC", "R1C", "RC2" and "R1C1", whatever the case.
		if (upper.matches("R[0-9]*C[0-9]*"))
			return true;
		// One to three letters then digits. "ABC123" matches; "ABCD1" does not.
		return upper.matches("[A-Z]{1,3}[0-9]+");
	}

	/**
	 * The name as it shows: a built-in name is stored as its one-character code.
	 */
	public String getName() {
		if (m_bBuiltIn && m_name != null && m_name.length() == 1) {
			// The char widens to the int overload. A code past the table shows as stored.
			String builtin = getBuiltinName(m_name.charAt(0));
			if (builtin != null)
				return builtin;
		}
		return m_name;
	}

	/**
	 * The name as stored.
	 */
	public String getNameDirect() {
		return m_name;
	}

	public void setNameDirect(String name) {
		m_name = name;
	}

	/** Declares F1Exception, which ReportParameterImpl handles when a name is refused. */
	public void setName(String name) throws com.f1j.util.F1Exception {
		setName(name, false);
	}

	/**
	 * Sets the name; a name equal to a built-in one is stored as the built-in code when
	 * bCheckBuiltin is set.
	 */
	public void setName(String name, boolean bCheckBuiltin) {
		if (bCheckBuiltin) {
			for (int i = 0; i < s_builtinNames.length; i++) {
				if (s_builtinNames[i].equalsIgnoreCase(name)) {
					// For example, "print_area" is stored as the single character of code 6.
					m_name = String.valueOf((char) i);
					m_bBuiltIn = true;
					return;
				}
			}
		}
		m_name = name;
		// Any other name clears the built-in flag, even on a name that was built in before.
		m_bBuiltIn = false;
	}

	/**
	 * True when this is the name of the given scope; names compare ignoring case, a built-in
	 * name by the name it shows (BookImpl.findDefinedNameIndex looks names up with this).
	 */
	public boolean equals(String name, SheetImpl sheet) {
		String own = getName();
		// The sheet is compared by identity, with null for a global name. "Print_Area" finds a
		// name stored as its code.
		return m_sheet == sheet && own != null && own.equalsIgnoreCase(name);
	}

	/**
	 * True when this is the name of the given scope, compared as stored.
	 */
	public boolean equalsDirect(String name, SheetImpl sheet) {
		// A built-in name matches here only by its one-character code.
		return m_sheet == sheet && m_name != null && m_name.equalsIgnoreCase(name);
	}

	public BookImpl getBook() {
		return m_book;
	}

	/**
	 * The number of the sheet the name is local to, or -1 for a global name.
	 */
	public int getSheetNumber() {
		return m_sheet == null ? -1 : m_sheet.getSheetNumber();
	}

	/**
	 * The name that references to this name resolve to on sheet: a local name there with a
	 * formula, else the global one.
	 */
	public DefinedName getBestDefinedName(SheetImpl sheet) {
		return m_book.findBestDefinedName(getName(), sheet);
	}

	public CalcFormula getFormula() {
		return m_formula;
	}

	public void setFormula(CalcFormula formula) {
		m_formula = formula;
		// The last value belongs to the old formula.
		m_value = null;
		// The answer for the new formula is worked out now, not during a later unparse of a
		// formula that uses this name.
		requiresParens();
		// The name takes a new change count, so formulas using it are recalculated.
		if (m_book != null && m_book.m_relatedBooks != null) {
			// Without a book or its related books, no new change count is taken.
			m_nLastChangeCount = m_book.m_relatedBooks.getNewChangeCount();
			m_book.m_relatedBooks.invalidateRecalc();
		}
	}

	public void clearFormula() {
		// Unlike setFormula, this takes no new change count and does not invalidate the recalc.
		m_formula = null;
		m_value = null;
	}

	/**
	 * The formula as text, relative to row, col, or null when there is none.
	 */
	public String getFormula(BookImpl book, int row, int col, BasicLocaleInfo localeInfo) {
		return getUnparsedFormula(book, row, col, localeInfo);
	}

	public String getUnparsedFormula(BookImpl book, int row, int col, BasicLocaleInfo localeInfo) {
		if (m_formula == null)
			return null;
		return book.getCalcEngine().unparse(m_formula, book, m_sheet, row, col, localeInfo).toString();
	}

	/**
	 * Evaluates the formula on sheet into region; false when it is no reference.
	 */
	public boolean evaluate(SheetImpl sheet, Region region) {
		if (m_formula == null)
			return false;
		CalcEngine engine = m_book.getCalcEngine();
		// The formula is evaluated at row 0, column 0.
		CalcValue value = engine.evaluate(m_formula, sheet, 0, 0, false);
		try {
			return value.getRegion(region);
		} finally {
			// The value goes back to the engine even when getRegion throws.
			engine.release(value);
		}
	}

	public short getType() {
		return m_sType;
	}

	public boolean isParameter() {
		return m_bParameter;
	}

	public boolean isOutputParameter() {
		return m_bOutputParam;
	}

	public void setOutputParameter(boolean b) {
		m_bOutputParam = b;
	}

	public boolean isStripped() {
		return m_bStripParameter;
	}

	public void setStripped(boolean b) {
		m_bStripParameter = b;
	}

	/**
	 * True for a parameter that the report server supplies itself.
	 */
	public boolean isSystemParameter() {
		if (!m_bParameter)
			return false;
		String name = getName();
		String[] systemNames = ReportParameterCollectionImpl.m_systemParamNames;
		// The system names are compared ignoring case.
		for (int i = 0; i < systemNames.length; i++)
			if (systemNames[i].equalsIgnoreCase(name))
				return true;
		return false;
	}

	public boolean isVirtual() {
		return m_bVirtual;
	}

	public boolean isHidden() {
		return m_bHidden;
	}

	public boolean isBuiltIn() {
		return m_bBuiltIn;
	}

	/**
	 * True when the name is listed in the names dialog.
	 */
	public boolean showInDlg() {
		return !m_bHidden && !m_bVirtual;
	}

	public String getDataRange() {
		return m_strDataRange;
	}

	public void setDataRange(String dataRange) {
		m_strDataRange = dataRange;
	}

	public int getLastChangeCount() {
		return m_nLastChangeCount;
	}

	public void setLastChangeCount(int n) {
		m_nLastChangeCount = n;
	}

	public int getLastChangeCountChecked() {
		return m_nLastChangeCountChecked;
	}

	public void setLastChangeCountChecked(int n) {
		m_nLastChangeCountChecked = n;
	}

	/**
	 * True when the name stands for a union of references (its formula has a comma outside
	 * parentheses and quotes), so that an operator next to it needs the name in parentheses.
	 */
	public boolean requiresParens() {
		CalcFormula formula = getFormula();
		if (formula == null || m_book == null)
			return false;
		// The answer is kept for the formula: working it out unparses the name's formula into the
		// unparser's shared buffers, so the unparser asks before it unparses a formula that uses
		// the name. A plain reference never needs the parentheses.
		if (formula != m_parensFormula) {
			m_parensFormula = formula;
			// getRange is true for a plain reference, and then the text is not scanned.
			m_bRequiresParens = !formula.getRange(new TArea()) && hasListSeparator();
		}
		return m_bRequiresParens;
	}

	private CalcFormula m_parensFormula;
	private boolean m_bRequiresParens;

	private boolean hasListSeparator() {
		// The formula is unparsed at row 0, column 0 in the book's locale.
		String text = getFormula(m_book, 0, 0, m_book.getGroup().getBasicLocaleInfo());
		if (text == null)
			return false;
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '"' || ch == '\'')
				quoted = !quoted;
			else if (!quoted && ch == '(')
				depth++;
			else if (!quoted && ch == ')')
				depth--;
			else if (!quoted && depth == 0 && ch == ',')
				return true;
		}
		return false;
	}
}
