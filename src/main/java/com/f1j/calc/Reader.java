package com.f1j.calc;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BifRecords;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcConsolidationRange;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcReader;
import com.f1j.ss.CalcWriter;
import com.f1j.ss.DefinedName;
import com.f1j.ss.OldExternSheet;
import com.f1j.ss.SheetImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.IndexArray;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.StringParser;
import com.f1j.util.StringToken;
import com.f1j.util.ValueArray;

import java.io.File;
import java.io.IOException;

class Reader extends PostfixPtr implements CalcReader, CalcWriter, BifRecords {
	CalcEngine m_calcEngine;
	FormulaBuilder m_formulaBuilder;
	FuncLists m_fl;
	int m_iEndTok;
	com.f1j.util.Value m_val;
	SupBook m_curSupBook;
	SupBook m_curSharedSupBook;
	IndexArray m_supBooks;
	IndexArray m_externSheets;
	IndexArray m_oldExternSheets;
	SheetImpl m_curSheetForExternSheets;
	ExternSheet m_curExternSheet;
	OldExternSheet m_curOldExternSheet;
	IndexArray m_sharedFields;
	IndexArray m_sharedGroupings;
	IndexArray m_sharedVNames;
	IndexArray m_sharedVRefs;
	int m_iFormulaCount;
	int m_iEndArrayTok;
	int m_iTotalSize;
	int m_iOldExternSheetCount;
	byte[] m_formulaBuf;
	public Formula[] m_formulas;
	Token m_NATokenChain;
	static com.f1j.util.Value naValue;
	static Class externSheetClass;
	static Class oldExternSheetClass;
	static Class sharedIdentifierClass;
	static Class sharedVRefClass;
	static Class supBookClass;

	public Mutable newInstance(final CopyInfo copyInfo) {
		throw new UnsupportedOperationException();
	}

	public void copy(final Const c, final CopyInfo copyInfo) {
		throw new UnsupportedOperationException();
	}
	
	public final int getAttributes() {
		return 0;
	}

	public CalcFormula getFormulaFromIndex(final int iFormula, final int iFlags) {
		final Formula formula = m_formulas[iFormula];

		if ((iFlags & 0x8000) != 0) {
			return m_formulaBuilder.checkArrayIterator(formula);
		}
		return formula;
	}
	
	public byte[] getPostfix() {
		return m_postfix;
	}

	public int getPostfixSize() {
		return m_iEndTok;
	}

	public int getTotalSize() {
		return m_iTotalSize;
	}

	public boolean hadUnsupportedFeature() {
		return m_bHadUnsupportedFeature;
	}

	public int prepareFormula(final CalcFormula calcFormula, final int row,
		final int col, final int flags, int flagsToCheck) {
		int errorFlag = 0;

		m_iRowOffset = row;
		m_iColOffset = col;
		m_iFlags = flags;

		if (m_postfix == null) {
			m_postfix = new byte[1024];
		}
		if (m_arrayPostfix != null) {
			m_arrayPostfix.m_iOffset = 0;
		}

		final Formula formula = (Formula) calcFormula;
		Token t;

		m_iOffset = 0;
		
		if (formula.isAlwaysCalc() && !m_bF17) {
			putInt(281);
		}

		t = formula.m_firstToken;
		do {
			if ((flagsToCheck & t.getWriteFlags()) != 0) {
				if ((flagsToCheck & t.getWriteDeleteFlags()) != 0) {
					// this Token needs to be deleted when writing - NA token
					// is used
					t = m_NATokenChain;
					m_iOffset = 0;
					if (m_arrayPostfix != null) {
						m_arrayPostfix.m_iOffset = 0;
					}
					errorFlag = 2;
				} else {
					errorFlag = 1;
				}
			}

			checkSize(256);

			t.write(this);

			checkGotos(t.m_next);

			for (int iTotalParens = t.getParens(); iTotalParens > 0; --iTotalParens) {
				putByte(21);
			}
		} while ((t = t.m_next) != null);

		m_iEndTok = m_iOffset;
		m_iTotalSize = m_iEndTok;

		if ((m_arrayPostfix != null) && (m_arrayPostfix.m_iOffset) > 0) {
			final int size = m_arrayPostfix.m_iOffset;
			checkSize(size);
			putBytes(m_arrayPostfix.m_postfix, size);
			m_iTotalSize += size;
		}
		
		return errorFlag;
	}
	
	public void readExternName(final String name, final boolean bBuiltIn,
		final int iExternSheet) {
		final ExternName externName = new ExternName(m_calcEngine);

		externName.m_bBuiltin = bBuiltIn;

		if (m_curSupBook.m_bRefersToAddin) {
			final Func addinFunc = Func.findAddin(m_fl, name, m_calcEngine.m_group);

			externName.m_addin = addinFunc;
			externName.m_name = (addinFunc != null && addinFunc.m_nIDLocal >= 0)
				? Resources
					.getResources(m_calcEngine.m_group).getString(addinFunc.m_nIDLocal)
				: name;
		} else {
			externName.m_name = name;
		}

		externName.m_iSheet = iExternSheet;

		if (m_bBiff8) {
			m_curSupBook.m_externNames.add(externName);
			externName.setLegacyNewIndex(m_curSharedSupBook.m_externNames.makeNewIndex(externName));
		} else {
			m_curOldExternSheet.newExtName();
			m_curOldExternSheet.m_extNameIndex[m_curOldExternSheet.m_nExtNames - 1] = (short) m_curSupBook.m_externNames
				.makeNewIndex(externName);
		}
	}
	
	public void readExternSheet(final int nExternSheetsTotal, final int iExternSheet,
		final int iSupBook, final int iSupFirst, final int iSupLast) {
		if (m_externSheets == null) {
			m_externSheets = new IndexArray(externSheetClass == null ? externSheetClass = classForName("com.f1j.calc.ExternSheet")
								: externSheetClass);
		}

		m_externSheets.setSize(nExternSheetsTotal, true);

		final SupBook supBook = (SupBook) m_supBooks.getObject(iSupBook);
		int iNewSupFirst = iSupFirst;
		int iNewSupLast = iSupLast;

		if (supBook.m_supSheets.getSize() > 0) {
			if (iSupFirst >= 0) {
				iNewSupFirst = supBook.getSupSheet(iSupFirst).getLegacyNewIndex();
			}
			if (iSupLast >= 0) {
				iNewSupLast = supBook.getSupSheet(iSupLast).getLegacyNewIndex();
			}
		}

		final ExternSheet externSheet = new ExternSheet(supBook, iNewSupFirst, iNewSupLast);

		m_externSheets.setObject(iExternSheet, externSheet);

		externSheet.setLegacyNewIndex(m_calcEngine.makeExternSheet(m_calcEngine
				.getSupBook(supBook.getLegacyNewIndex()), iNewSupFirst, iNewSupLast).getLegacyNewIndex());
	}

	public SheetImpl getSheetFromOldIndex(final int iExternSheet) {
		final OldExternSheet oldExternSheet = getOldExternSheet(iExternSheet);

		return m_book.findSheet(oldExternSheet.m_sheetName);
	}
	
	public void readExternSheet(final SheetImpl curSheet,
		final int iSupFirst, final OldExternSheet oldExternSheet) {
		if (m_oldExternSheets == null) {
			m_oldExternSheets = new IndexArray(oldExternSheetClass == null ?
				oldExternSheetClass = classForName("com.f1j.ss.OldExternSheet") : 
				oldExternSheetClass);
		} 

		// if the referencing sheet has changed, clear the existing extern
		// sheets for the new sheet
		if (m_curSheetForExternSheets != curSheet) {
			m_oldExternSheets.clear();
		}

		m_curSheetForExternSheets = curSheet;
		m_curOldExternSheet = oldExternSheet;

		final int iSupFirstToUse = (iSupFirst < 0) ? /*gEXT_ILL_REF*/-2 : iSupFirst;

		switch (oldExternSheet.m_eType) {
			case /*gEXTOWNSHEET*/4:
			case /*gEXTDDELINK*/2:
				m_curSupBook = m_calcEngine.makeSupBook(m_book, false, null, m_book);
				oldExternSheet.m_nSupBook = m_curSupBook.getLegacyNewIndex();
				oldExternSheet.m_nSupSheet = iSupFirstToUse;
				break;

			case /*gEXTADDIN*/58:
				m_curSupBook = m_calcEngine.makeSupBook(null, true, null, m_book);
				oldExternSheet.m_nSupBook = m_curSupBook.getLegacyNewIndex();
				oldExternSheet.m_nSupSheet = iSupFirstToUse;
				break;

			default:
				// external sheet
				BookImpl wb = m_book;
				
				if (oldExternSheet.m_bookName.length() == 0 || (wb = m_calcEngine.m_cache.findBook(oldExternSheet.m_bookName)) != null) {
					wb.findSheet(oldExternSheet.m_sheetName);
				}

				m_curSupBook = m_calcEngine.makeSupBook(wb, false, oldExternSheet.m_bookName, m_book);
				oldExternSheet.m_nSupBook = m_curSupBook.getLegacyNewIndex();
				oldExternSheet.m_nSupSheet = (wb == m_book) ? iSupFirstToUse :
						m_curSupBook.makeSheet(oldExternSheet.m_sheetName);
		
				break;
		}

		m_oldExternSheets.add(oldExternSheet);
	}
	
	public CalcFormula readFormula(final byte btoken[], final int iOffset,
			final int iLength, final int iLengthArray, final SheetImpl sheet,
			final int iRowOffset, final int iColOffset, final int iFlags) {
		int iEndArrayTok = 0;
		int iRow1 = 0;
		int iCol1 = 0;
		int iRow2 = 0;
		int iCol2 = 0;
		short iToken;
		short iTokenBase;
		final FormulaBuilder formulaBuilder = m_formulaBuilder;
		final CalcEngine calcEngine = m_calcEngine;

		boolean bArrayFormula = ((iFlags & 0x4000) != 0);
		try {
			m_postfix = btoken;
			m_iOffset = iOffset;
			m_iEndTok = m_iOffset + iLength;
			m_iEndArrayTok = m_iOffset + iLengthArray;
			m_iRowOffset = iRowOffset;
			m_iColOffset = iColOffset;
			m_iFlags = iFlags;
			// array constant data follows the tokens
			iEndArrayTok = m_iEndTok;

			if (getByte(0) == 1) {
				// array formula
				bArrayFormula = true;

				skip(1);

				final int iRefOff = 0;

				skip(getRef(iRefOff, true, false));

				iRow1 = m_iRow1;
				iCol1 = m_iCol1;
				iRow2 = m_iRow2;
				iCol2 = m_iCol2;
			}

			formulaBuilder.startTokens(bArrayFormula);

			// before reading any calc tokens, clear this record's external sheet
			m_curOldExternSheet = null;

			tokenLoop:
			while (m_iOffset < m_iEndTok) {
				iToken = getToken();
				iTokenBase = Base.getTokenBase(iToken);

				switch (iTokenBase) {
					case 21:
						formulaBuilder.putTokenParen();
						break;
					case 22:
						formulaBuilder.putToken((short) 22, getAttributes(), 1);
						break;
					case /*gTNAME*/35:
						Token tokenName = null;

						final int iName = getWord(0) - 1;

						if (!m_bBiff8) {
							skip(14);

							if (m_curOldExternSheet != null && m_curExternSheet != null) {
								// external name
								final int iExternName = m_curOldExternSheet.m_extNameIndex[iName];
								final SupBook supBook = m_curExternSheet.m_supBook;
								tokenName = new TokenName3d(m_curExternSheet,
										null, supBook.getExternName(iExternName),
										(short) 57,
										getAttributes());
								tokenName
										.setOperandType((short) (iToken & 0x60));
							}
						} else {
							skip(4);
						}
						if (tokenName == null) {
							tokenName = new TokenName(m_book.makeDefinedName(iName),
									iToken, getAttributes());
						}

						formulaBuilder.putToken(tokenName, 1);
						break;

					case 45:
						iToken -= 0x8;
					case 37:
						skip(getRef(0, true, (iTokenBase == 45)));
						formulaBuilder.putTokenArea(m_iRow1, m_iCol1, m_iRow2,
								m_iCol2, m_bRow1Relative, m_bCol1Relative,
								m_bRow2Relative, m_bCol2Relative, iToken,
								getAttributes());
						break;
					case /*gTOK_FUNC*/33:
						final short id = getShort();
						formulaBuilder.putTokenFunc(id, iToken, getAttributes());
						break;
					case 41:
					case 47:
					case 38:
					case 39:
					case 40:
					case 46:
						skip(getTokenSize(iTokenBase));
						break;
					case /*gTB1MEMA*/60:
					case /*gTB2MEMA*/61:
					case /*gTB1A*/42:
					case /*gTB2A*/43:
						final int iSkipSize = m_bBiff8 ? getTokenSize(iTokenBase)
								: (iTokenBase == /*gTB1A*/42 ? 3
										: iTokenBase == /*gTB2A*/43 ? 6
												: iTokenBase == /*gTB1MEMA*/60 ? 17
														: 20);

						skip(iSkipSize);

						m_val.setError((short) 4);

						formulaBuilder.putTokenValue(m_val, getAttributes());
						break;
					case 26:
						// sheet reference used by the following tokens
						final int iSheetRef = getShort(6);
						m_curOldExternSheet = getOldExternSheet(iSheetRef);
						m_curExternSheet = convert3d(iSheetRef, iSheetRef, iSheetRef);
						skip(10);
						break;
					case 27:
						m_curOldExternSheet = null;
						skip(4);
						break;
					case /*gTOK_ERR*/28:
						final int err = getByte();
						m_val.setExcelError(err);
						formulaBuilder.putTokenValue(m_val, getAttributes());
						break;

					case /*gTOK_BOOL*/29:
						final boolean b = getByte() != 0;
						m_val.setValue(b);
						formulaBuilder.putTokenValue(m_val, getAttributes());
						break;
					case /*gTOK_INT*/30:
						m_val.setValue(getWord());
						formulaBuilder.putTokenValue(m_val, getAttributes());
						break;
					case /*gTOK_NUM*/31:
						m_val.setValue(getDouble());
						formulaBuilder.putTokenValue(m_val, getAttributes());
						break;
					case /*gTOK_NAR*/32:
						skip(7);
						final ValueArray valueArray = new ValueArray();
						iEndArrayTok = getArray(iEndArrayTok, valueArray);
						formulaBuilder.putTokenArray(valueArray, false,
								iToken, getAttributes());
						break;
					case /*gTOK_STR*/23:
						getString(m_val.makeEmptyText(16), false);
						formulaBuilder.putTokenValue(m_val, getAttributes());
						break;
					case /*gTOK_ATTR*/25:
						final int attrFlags = getByte();
						final int wSpace = getWord();
						if ((attrFlags & 0x10) != 0) {
							formulaBuilder.putTokenSum(1, getAttributes());
						} else if ((attrFlags == 0) || ((attrFlags & 0x8) != 0)) {
							formulaBuilder.putTokenGoto();
						} else if ((attrFlags & 0x2) != 0) {
							formulaBuilder.putTokenIf();
						} else if ((attrFlags & 0x4) != 0) {
							formulaBuilder.putTokenChoose();

							// can handle tokens by skipping over table
							skip((wSpace + 1) * 2);
						}
						break;
					case /*gTOK_FUNCVAR*/34:
						final int nNfArgs = getByte();
						final int functionID = getWord();
						final Func func = Func.getFunc(functionID);
						if (func == null) {
							new Func("#FUNC!", -1, true, functionID, 0, /*gADDG_NONE*/30, (short) -1);
							
						}
						formulaBuilder.putTokenFuncVar(functionID, nNfArgs,
								iToken, getAttributes());
						break;
					case 44:
						iToken -= 0x8;
					case /*gTOK_REF*/36:
						skip(getRef(0, false, (iTokenBase == 44)));
						formulaBuilder.putTokenRef(m_iRow1, m_iCol1,
								m_bRow1Relative, m_bCol1Relative, iToken,
								getAttributes());
						break;
					case 57:
						final int iNameSheet = getShort(0);
						int iNameIndex;
						ExternSheet nameSheet;

						if (!m_bBiff8) {
							iNameIndex = getWord(10) - 1;
							skip(24);

							if (iNameSheet > 0) {
								final OldExternSheet oldSheet = getOldExternSheet(iNameSheet);
								final SupBook nameSupBook = calcEngine.getSupBook(oldSheet.m_nSupBook);
								iNameIndex = oldSheet.m_extNameIndex[iNameIndex];
								nameSheet = calcEngine.makeExternSheet(nameSupBook, -2, -2);
							} else {
								nameSheet = convert3d(-1, -2, -2);
							}
						} else {
							iNameIndex = getWord(2) - 1;
							skip(6);

							final ExternSheet readNameSheet = (ExternSheet) m_externSheets.getObject(iNameSheet);
							if (readNameSheet.m_supBook.m_book != m_book) {
								iNameIndex = readNameSheet.m_supBook.getExternName(iNameIndex).getLegacyNewIndex();
							}
							nameSheet = calcEngine.getExternSheet(readNameSheet.getLegacyNewIndex());
						}

						DefinedName definedName = null;
						ExternName externName = null;

						if (nameSheet.m_supBook.m_book == m_book) {
							definedName = m_book.makeDefinedName(iNameIndex);
						} else {
							externName = nameSheet.m_supBook.getExternName(iNameIndex);
						}

						formulaBuilder.putToken(new TokenName3d(nameSheet, definedName, externName,
								iToken, getAttributes()), 1);
						break;
					case /*gTOK_REF3*/58:
					case /*gTOK_AREA3*/59:
						boolean bArea = (iTokenBase == /*gTOK_AREA3*/59);
						int iExternSheet = getShort(0);
						int iRefStart = 2;

						ExternSheet externSheet;

						if (!m_bBiff8) {
							externSheet = convert3d((short) iExternSheet,
									getShort(10), getShort(12));
							iRefStart = 14;
						} else {
							if (m_externSheets != null
									&& (externSheet = (ExternSheet) m_externSheets
											.getObject(iExternSheet)) != null) {
								externSheet = m_calcEngine
										.getExternSheet(externSheet.getLegacyNewIndex());
							} else {
								externSheet = m_calcEngine.makeExternSheet(m_calcEngine.makeSupBook(m_book, false, null, m_book), 0, 0);
							}
						}

						skip(iRefStart
								+ getRef(iRefStart, bArea, ((m_iFlags & 0x2000) == 0)));

						if (bArea) {
							formulaBuilder.putTokenArea3d(externSheet, m_iRow1,
									m_iCol1, m_iRow2, m_iCol2, m_bRow1Relative,
									m_bCol1Relative, m_bRow2Relative,
									m_bCol2Relative, iToken, getAttributes());
						} else {
							formulaBuilder.putTokenRef3d(externSheet, m_iRow1,
									m_iCol1, m_bRow1Relative, m_bCol1Relative,
									iToken, getAttributes());
						}

						break;
					case /*TOK_INDEX_EXTENSION*/2176:
						int idx = getInt();
						formulaBuilder.putTokenIndexExtension(idx, getAttributes());
						break;
					case /*TOK_QUERY_FIELD*/2688:
						int i = getWord();
						SharedIdentifier field = null;
						if (i >= 0 && i < m_sharedFields.getSize()) {
							field = (SharedIdentifier) m_sharedFields
									.getObject(i);
						}
						formulaBuilder.putTokenQueryField(field, iToken, getAttributes());
						break;
					case /*TOK_VREF*/2464:
						i = getWord();
						SharedVRef ref = null;
						if (i >= 0 && i < m_sharedVRefs.getSize()) {
							ref = (SharedVRef) m_sharedVRefs.getObject(i);
						}
						formulaBuilder.putTokenVRef(ref, iToken, getAttributes());
						break;

					default:
						// check Op
						boolean bFound = false;

						for (Op op = Op.m_firstOp; op != null; op = op.m_nextOp) {
							if (op.m_eOpToken == iToken) {
								try {
									formulaBuilder.putToken(op, getAttributes());
									bFound = true;
									break;
								} catch (Throwable e) {
								}
							}
						}

						if (!bFound) {
							formulaBuilder.startTokens(bArrayFormula);

							m_val.setError((short) 8);

							formulaBuilder.putTokenValue(m_val, 0);

							// unknown token: skip the rest of the formula
							break tokenLoop;
						} else {
							// next token
							continue;
						}
				}
			}
			if ((iFlags & 0x8000) != 0) {
				formulaBuilder.checkArrayIterator();
			}

			// finish the formula & get a Formula object
			final Formula formula = (Formula) formulaBuilder.finishTokens();

			if (bArrayFormula) {
				formula.setArrayRange(m_calcEngine, iRow1, iCol1, iRow2,
						iCol2);
			}

			// trigger CalcEngine calculation 
			// if there are AlwaysCalc formulas in the book
			if (formula.isAlwaysCalc()) {
				m_calcEngine.invalidateRecalc(m_book);
			}
			return formula;
		} catch (Throwable t) {
			formulaBuilder.startTokens(false);
			m_val.setError((short) 8);
			formulaBuilder.putTokenValue(m_val, 0);
			return formulaBuilder.finishTokens();
		}
	}
	
	public void readFormulas(BifBookReader in) throws Exception {
		final int nFormulas = in.getInt();
		if (nFormulas > 0) {
			int nSize;
			m_formulaBuf = new byte[384];
			m_formulas = new Formula[Math.min(nFormulas, 256)];
	
			for (int i = 0; i < nFormulas; i++) {
				if (i == m_formulas.length) {
					final Formula[] grown = new Formula[(int) Math.min(nFormulas, 2L * m_formulas.length)];
					System.arraycopy(m_formulas, 0, grown, 0, m_formulas.length);
					m_formulas = grown;
				}
				int nTokenSize = in.getWord();
				nSize = in.getWord();
				if (nSize > m_formulaBuf.length) {
					m_formulaBuf = new byte[nSize];
				}
				in.get(m_formulaBuf, 0, nSize);
	
				m_formulas[i] = (Formula) readFormula(m_formulaBuf, 0,
						nTokenSize, nSize, null, 0, 0, 0);
			}
		}
	}

	public void readSharedField(final String name) {
		if (m_sharedFields == null) {
			m_sharedFields = new IndexArray(sharedIdentifierClass == null ?
				sharedIdentifierClass = classForName("com.f1j.calc.SharedIdentifier") :
				sharedIdentifierClass);
		}
		final SharedIdentifier sharedIdentifier = new SharedIdentifier(
				new StringToken(m_calcEngine.m_group, name));
		m_sharedFields.add(m_calcEngine.m_sharedFields.makeNew(sharedIdentifier));
		m_calcEngine.invalidateSharedFields();
	}
	
	public void readSharedGrouping(final String name) {
		if (m_sharedGroupings == null) {
			m_sharedGroupings = new IndexArray(sharedIdentifierClass == null ?
				sharedIdentifierClass = classForName("com.f1j.calc.SharedIdentifier") :
				sharedIdentifierClass);
		}
		final SharedIdentifier sharedIdentifier = new SharedIdentifier(new StringToken(m_calcEngine.m_group, name));
		m_sharedGroupings.add(m_calcEngine.m_sharedGroupings.makeNew(sharedIdentifier));
		m_calcEngine.invalidateSharedGroupings();
	}

	public void readSharedVName(final String name) {
		if (m_sharedVNames == null) {
			m_sharedVNames = new IndexArray(sharedIdentifierClass == null ?
				sharedIdentifierClass = classForName("com.f1j.calc.SharedIdentifier") :
				sharedIdentifierClass);
		}
		final SharedIdentifier sharedIdentifier = new SharedIdentifier(new StringToken(m_calcEngine.m_group, name));
		m_sharedVNames.add(m_calcEngine.m_sharedVirtualNames.makeNew(sharedIdentifier));
		m_calcEngine.invalidateSharedVirtualNames();
	}

	public void readSharedVRef(final int groupingIndex, final int nameIndex) {
		if (m_sharedVRefs == null) {
			m_sharedVRefs = new IndexArray(sharedVRefClass == null ?
				sharedVRefClass = classForName("com.f1j.calc.SharedVRef") : sharedVRefClass);
		}

		final SharedIdentifier grouping = (groupingIndex < 0) ? null : (SharedIdentifier) m_sharedGroupings.getObject(groupingIndex);

		final SharedIdentifier name = (nameIndex < 0) ? null : (SharedIdentifier) m_sharedVNames.getObject(nameIndex);

		final SharedVRef sharedVRef = new SharedVRef(grouping, name, m_calcEngine);

		m_sharedVRefs.add(m_calcEngine.m_sharedVRefs.makeNew(sharedVRef));
	}
	
	public void readSupBook(final boolean bOwnWorkbook,
		final boolean bRefersToAddin, final String wbName,
		final String[] sheetNames) {
		if (m_supBooks == null) {
			m_supBooks = new IndexArray(supBookClass == null ?
				supBookClass = classForName("com.f1j.calc.SupBook") : 
				supBookClass);
		}

		SupBook supBook = new SupBook(m_calcEngine);

		supBook.m_bRefersToAddin = bRefersToAddin;
		supBook.setName(wbName);

		if (!bRefersToAddin) {
			supBook.m_book = (bOwnWorkbook) ? m_book : m_calcEngine.m_cache.findBook(wbName);
		}

		int iTotalSheets = (sheetNames != null) ? sheetNames.length : 0;

		for (int i = 0; i < iTotalSheets; i++) {
			final SupSheet sheet = new SupSheet(m_calcEngine, sheetNames[i]);

			supBook.m_supSheets.add(sheet);
			sheet.setLegacyNewIndex(i);
		}

		final int iNewBook = m_calcEngine.m_supBooks.makeNewIndex(supBook);

		supBook.setLegacyNewIndex(iNewBook);

		m_curSharedSupBook = m_calcEngine.getSupBook(iNewBook);
		m_curSharedSupBook.addDependantBook(m_book);

		if (m_curSharedSupBook != supBook) {
			for (int i = 0; i < iTotalSheets; i++) {
				final SupSheet sheet = supBook.getSupSheet(i);
				final int iLocalSupSheet = m_curSharedSupBook.findSheetIndex(sheet.m_sheetName);
				sheet.setLegacyNewIndex(iLocalSupSheet);
			}
		}

		m_supBooks.add(supBook);
		m_curSupBook = supBook;
		m_calcEngine.invalidateSupBooks();
	}
	
	public int getExternSheetIndex(final SheetImpl sheet) {
		final int iSheet = sheet.getSheetNumber();
		final SupBook supBook = m_calcEngine.findSupBook(sheet.m_book);
		final SupSheet supSheet = supBook.getSupSheet(iSheet);

		return supSheet.getLegacyNewIndex() + 1;
	}
	
	public void setIndexesForWriting(final SheetImpl sheet, final boolean bF17) {
		final CalcEngine calcEngine = m_calcEngine;
		boolean bDeletedSheetRefs = false;

		if (!bF17 && sheet == null) {
			for (int i = m_book.getDefinedNameCount(); i-- > 0;) {
				if (m_book.getDefinedName(i).m_sheet != null) {
					bDeletedSheetRefs = true;

					for (int j = 0; j < m_book.getSheetCount(); j++) {
						calcEngine.makeExternSheet(m_book, j, j, m_book);
					}
				}
			}
		}

		calcEngine.checkEverything();

		calcEngine.m_bNeedMissingSheetEXTERNSHEET = false;

		calcEngine.m_formulas.setNewIndexToUnused();
		calcEngine.m_supBooks.setNewIndexToUnused();
		calcEngine.m_externSheets.setNewIndexToUnused();
		calcEngine.m_sharedFields.setNewIndexToUnused();
		calcEngine.m_sharedGroupings.setNewIndexToUnused();
		calcEngine.m_sharedVirtualNames.setNewIndexToUnused();
		calcEngine.m_sharedVRefs.setNewIndexToUnused();

		try {
			m_book.visitAllFormulas(true, true, sheet, bF17, false, false, (short) 1);
		} catch (final InterruptedException e) {
		}

		if (bDeletedSheetRefs) {
			for (int i = 0; i < m_book.getSheetCount(); i++) {
				final ExternSheet externSheet = calcEngine.findExternSheet(
						calcEngine.findSupBook(m_book), i, i);

				externSheet.setUsedIndexFlag();
			}
		}

		if (bF17) {
			int nSize = calcEngine.getExternSheetCount();
			while (nSize-- > 0) {
				final ExternSheet externSheet = calcEngine.getExternSheet(nSize);

				if (externSheet.isUsedIndexFlag()) {
					externSheet.m_supBook.setUsedIndexFlag();
				}
			}

			nSize = calcEngine.getSupBookCount();

			while (nSize-- > 0) {
				final SupBook supBook = calcEngine.getSupBook(nSize);

				if (supBook.isUsedIndexFlag()) {
					supBook.m_externNames.setNewUsedIndexes(0);
					supBook.m_supSheets.setNewUsedIndexes(supBook.m_supSheets.getSize());
				}
			}

			m_iFormulaCount = calcEngine.m_formulas.setNewUsedIndexes();
			calcEngine.m_supBooks.setNewUsedIndexes(0);
			calcEngine.m_externSheets.setNewUsedIndexes(0);
		} else {
			m_iOldExternSheetCount = calcEngine.m_bNeedMissingSheetEXTERNSHEET ? 1
					: 0;

			for (int i = 0; i < calcEngine.getSupBookCount(); i++) {
				final SupBook supBook = calcEngine.getSupBook(i);

				if (supBook.isUsedIndexFlag()) {
					supBook.setLegacyNewIndex(m_iOldExternSheetCount++);
				}

				for (int j = 0; j < supBook.getSupSheetCount(); j++) {
					final SupSheet supSheet = supBook.getSupSheet(j);

					if (supSheet.isUsedIndexFlag()) {
						supSheet.setLegacyNewIndex(m_iOldExternSheetCount++);
					}
				}

				supBook.m_externNames.setNewUsedIndexes(0);
			}
		}

		m_bHadUnsupportedFeature |= (calcEngine.m_sharedFields
				.setNewUsedIndexes(0) > 0)
				&& !m_bF17;
		m_bHadUnsupportedFeature |= (calcEngine.m_sharedGroupings
				.setNewUsedIndexes(0) > 0)
				&& !m_bF17;
		m_bHadUnsupportedFeature |= (calcEngine.m_sharedVirtualNames
				.setNewUsedIndexes(0) > 0)
				&& !m_bF17;
		m_bHadUnsupportedFeature |= (calcEngine.m_sharedVRefs
				.setNewUsedIndexes(0) > 0)
				&& !m_bF17;
	}
	
	public void prepareAllTablesForWrite() {
		setIndexesForWriting(null, true);
	}
	
	public void startSheet(final SheetImpl sheet) {
	}
	
	public void writeConsolidationRange(final BifBookWriter out,
		final CalcConsolidationRange consolidationRange) throws Exception {
		((ConsolidationRange) consolidationRange).write(out, consolidationRange); 
	}

	public void writeExternSheets(final SheetImpl sheet,
		final BifBookWriter out) throws Exception {
		setIndexesForWriting(sheet, false);

		if (m_iOldExternSheetCount > 0) {
			final CharBuffer cb = new CharBuffer();
			final StringParser sp = m_book.getGroup().getStringParser();

			out.start(/*gEXTERNCOUNT*/22);
			out.putShort((short) m_iOldExternSheetCount);
			out.write();

			if (m_calcEngine.m_bNeedMissingSheetEXTERNSHEET) {
				out.start(/*gSECONDREF*/23);
				out.put((byte) 1);
				out.put((byte) 4);
				out.write();
			}

			for (int i = 0; i < m_calcEngine.getSupBookCount(); i++) {
				boolean bExternBook;
				boolean bExternSheet;

				cb.clear();

				final SupBook supBook = m_calcEngine.getSupBook(i);
				bExternBook = supBook.m_book != m_book;
				bExternSheet = supBook.isLegacyNewIndexDefined();

				if (bExternSheet) {
					out.start(/*gSECONDREF*/23);
				}

				if (supBook.m_bRefersToAddin) {
					if (bExternSheet) {
						out.put((byte) 1);
						out.put((byte) /*gEXTADDIN*/58);
						out.write();
					}
				} else if (bExternBook) {
					sp.init(supBook.getName());

					int iExtStart = 0;
					char ch1 = sp.getNextCharWithoutAdvance();

					if (((ch1 >= 'A') && (ch1 <= 'Z'))
							|| ((ch1 >= 'a') && (ch1 <= 'z')))
					{
						if((sp.getCharFromOffset(1) == ':'))
						{
							cb.append((char)/*gEXTVOLUME*/1);
							cb.append(Character.toUpperCase(ch1));
							sp.m_nNext += 2;
							if (sp.getNextCharWithoutAdvance() == '\\')
								sp.advance();
							iExtStart = cb.m_nLength;
						}
					}
					else if(ObjConst.isPathSeparator(ch1))
					{
						if(ObjConst.isPathSeparator(sp.getCharFromOffset(1)))
						{
							cb.append((char)/*gEXTVOLUME*/1);
							cb.append('@');
							sp.m_nNext += 2;
						}
						else
						{
							cb.append((char)/*gEXTSAMEVOLUME*/2);
							sp.advance();
						}
						iExtStart = cb.m_nLength;
					}
					char c;
					while ((c = sp.getNextChar()) != '\0') {
						if (ObjConst.isPathSeparator(c)) {
							cb.append((char)/*gEXTSEPARATOR*/3);
							iExtStart = cb.m_nLength;
						} else if (c == '.' && sp.getNextCharWithoutAdvance() == '.' &&
							ObjConst.isPathSeparator(sp.getCharFromOffset(1))) {
							cb.append((char)/*gEXTLEVELUP*/4);
							sp.m_nNext += 2;
							iExtStart = cb.m_nLength;
						}
						else if (c == '.' && ObjConst.isPathSeparator(sp.getNextCharWithoutAdvance())) {
							sp.advance();
						} else {
							cb.append(c);
						}
					}
					cb.insert('[', iExtStart);
					cb.append(']');
					if (bExternSheet) {
						out.put((byte) (out.prepareString(cb, 0xfe) + 1));
						out.put((byte) 1);
						out.writeString();
						out.write();
					}
				}
				else if (bExternSheet) {
					out.put((byte) 1);
					out.put((byte) 4);
					out.write();
				}

				int nLen = cb.m_nLength;
				for (int j = 0; j < supBook.getSupSheetCount(); j++) {
					final SupSheet supSheet = supBook.getSupSheet(j);

					if (supSheet.isLegacyNewIndexDefined()) {
						out.start(/*gSECONDREF*/23);
						if (!bExternBook && sheet != null && j == sheet.getSheetNumber()) {
							out.putShort((short)/*gTHISSHEET*/0x201);
						}
						else {
							cb.append(supSheet.m_sheetName);
							out.put((byte) (out.prepareString(cb, 0xfe) + (bExternBook ? 1
									: 0)));
							out.put((byte) (bExternBook ? 1 : 0x03));

							out.writeString();
							cb.m_nLength = nLen;
						}
						out.write();
					}
				}

				for (int j = 0; j < supBook.getExternNameCount(); j++) {
					final ExternName externName = supBook.getExternName(j);

					if (externName.isLegacyNewIndexDefined()) {
						out.start(/*gEXTERNNAME*/35);
						out.putShort((short) (externName.m_bBuiltin ? 1 : 0));
						out.putShort((short) (externName.m_iSheet + 1));
						out.putShort((short) 0);
						out.put((byte) out.prepareString(externName.m_name, 0xff));
						out.writeString();

						final int iLen = out.prepareFormula(externName.m_formula, 0, 0, 0);

						if (iLen > 0) {
							out.putShort((short) iLen);
							out.writeFormula();
						} else {
							// error token as the name's formula
							out.putShort((short) 0x002);
							out.put((byte) 28);
							out.put((byte) 23);
						}
						out.write();
					}
				}
			}

			m_book.getGroup().release(sp);
		}
	}
	
	public void writeFormulas(final BifBookWriter out) throws Exception {
		if (m_iFormulaCount > 0) {
			out.start(/*gFORMULA*/63475);
			out.putInt(m_iFormulaCount);

			final int iSize = m_calcEngine.m_formulas.m_iSize;
			final Formula[] formulas = m_calcEngine.m_formulas.m_formulas;
			for (int i = 0; i < iSize; i++) {
				for (Formula formula = formulas[i]; formula != null; formula = formula.m_next) {
					if (formula.isLegacyNewIndexDefined()) {
						out.putShort((short) out.prepareFormula(formula, 0, 0, 0));
						out.putShort((short) out.m_nTotalLen);
						out.writeFormula();
					}
				}
			}
			out.write();
		}
	}
	
	public void writeSupBooks(final BifBookWriter out) throws Exception {
		final StringParser sp = m_book.getGroup().getStringParser();
		final CalcEngine calcEngine = m_calcEngine;

		for (int i = 0; i < calcEngine.getSupBookCount(); i++) {
			final SupBook supBook = calcEngine.getSupBook(i);

			if (supBook.isLegacyNewIndexDefined()) {
				m_iEndTok = 0;

				out.start(/*gSUPBOOK*/430);

				if (supBook.m_book == m_book) {
					out.putShort((short) m_book.getSheetCount());
					out.put((byte) 1);
					out.put((byte) 0x04);
				} else if (!supBook.m_bRefersToAddin) {
					final CharBuffer cb = out.m_cb;

					sp.init(supBook.getName());

					cb.init((char)/*gEXTREF*/1);

					while (!sp.atEnd()) {
						final char ch1 = sp.getNextCharWithoutAdvance();

						if (ObjConst.isPathSeparator(ch1)) {
							final char ch2 = sp.getCharFromOffset(1);
							if (ch2 == ch1) {
								cb.append((char)/*gEXTVOLUME*/1);
								cb.append('@');
								sp.advance();
							} else {
								if (sp.m_nNext == 0) {
									cb.append((char)/*gEXTSAMEVOLUME*/2);
								}
								else {
									cb.append((char)/*gEXTSEPARATOR*/3);
								}
							}
							sp.advance();
						} else if((ch1 == '.') && 
                                  ((sp.m_nNext == 0) ||
								   ObjConst.isPathSeparator(sp.getCharFromOffset(-1)) ||
								   (sp.getCharFromOffset(-1) == ':')) &&
								  (sp.getCharFromOffset(1) == '.') &&
								  ObjConst.isPathSeparator(sp.getCharFromOffset(2))) {
							cb.append((char)/*gEXTLEVELUP*/4);
							sp.m_nNext += 3;
						} else if((ch1 >= 'A') && (ch1 <= 'Z') ||
							      (ch1 >= 'a') && (ch1 <= 'z')) {
							char ch2 = sp.getCharFromOffset(1);
							
							if(ch2 == ':') {
								cb.append((char)/*gEXTVOLUME*/1);
								cb.append(Character.toUpperCase(ch1));
								sp.m_nNext += 
									((sp.getCharFromOffset(2) == '\\') ? 3 : 2);
							}
							else {
								cb.append(ch1);
								sp.advance(); 
							}
						} else {
							cb.append(ch1);
							sp.advance();
						}
					}

					out.putShort((short) supBook.m_supSheets.getSize());
					out.writeString(cb);

					for (int j = 0; j < supBook.m_supSheets.getSize(); j++) {
						out.writeString(supBook.getSupSheet(j).m_sheetName);
					}
				} else {
					out.putShort((short) 1);
					out.put((byte) 1);
					out.put((byte) 0x3a);
				}

				out.write();

				for (int j = 0; j < supBook.getExternNameCount(); j++) {
					final ExternName externName = supBook.getExternName(j);

					if (externName.isLegacyNewIndexDefined()) {
						out.start(/*gEXTERNNAME*/35);

						final String name = (supBook.m_bRefersToAddin
								&& out.isF1File() && externName.m_addin != null) ? new String(externName.m_addin.m_nameUS)
								: externName.m_name;
						out.putShort((short) BifBookWriter.b2i(externName.m_bBuiltin));
						out.putInt(externName.m_iSheet + 1);

						out.put((byte) out.prepareString(name, 0xff));
						out.writeString();

						final int iLen = out.prepareFormula(
								externName.m_formula, 0, 0, 0);

						if (iLen > 0) {
							out.putShort((short) iLen);
							out.writeFormula();
						} else if (supBook.m_bRefersToAddin) {
							out.putShort((short) 0);
						} else {
							// error token as the name's formula
							out.putShort((short) 0x002);
							out.put((byte) 28);
							out.put((byte) 23);
						}
						out.write();
					}
				}
			}
		}

		int nSize = 0;
		for (int i = calcEngine.getExternSheetCount(); i-- > 0;) {
			if (calcEngine.getExternSheet(i).isLegacyNewIndexDefined()) {
				nSize++;
			}
		}

		if (nSize > 0) {
			out.start(/*gSECONDREF*/23);
			out.putShort((short) nSize);
			nSize = calcEngine.getExternSheetCount();

			for (int i = 0; i < nSize; i++) {
				final ExternSheet externSheet = calcEngine.getExternSheet(i);

				if (externSheet.isLegacyNewIndexDefined()) {
					final SupBook supBook = externSheet.m_supBook;
					out.putShort((short) supBook.getLegacyNewIndex());

					for (int j = 0, iSupSheet = externSheet.m_iSupSheet1; j < 2; iSupSheet = externSheet.m_iSupSheet2, j++) {
						if (supBook.m_book != m_book && iSupSheet >= 0) {
							final SupSheet supSheet = supBook
									.getSupSheet(iSupSheet);
							iSupSheet = supSheet.getLegacyNewIndex();
						}
						out.putShort((short) iSupSheet);
					}
				}
			}
			out.write();
		}

		m_book.getGroup().release(sp);
	}

	public void writeSharedFields(final BifBookWriter out) throws Exception {
		final CalcEngine calcEngine = m_calcEngine;

		for (int i = 0; i < calcEngine.getSharedFieldCount(); i++) {
			final SharedIdentifier field = calcEngine.getSharedField(i);

			if (field.isLegacyNewIndexDefined()) {
				if (out.getF1Version() < 2818) {
					out.start(/*gSHAREDNAMEID*/63454);
					out.putShort((short) 1);
				} else {
					out.start(/*gNEXTFIELD*/63459);
				}
				out.writeString(field.m_stName.toString());
				out.write();
			}
		}
	}

	public void writeSharedGroupings(final BifBookWriter out) throws Exception {
		final CalcEngine calcEngine = m_calcEngine;

		for (int i = 0; i < calcEngine.getSharedGroupingCount(); i++) {
			final SharedIdentifier grouping = calcEngine.getSharedGrouping(i);

			if (grouping.isLegacyNewIndexDefined()) {
				if (out.getF1Version() < 2818) {
					out.start(/*gSHAREDNAMEID*/63454);
					out.putShort((short) 2);
				} else {
					out.start(/*gNEXTGROUPING*/63458);
				}
				out.writeString(grouping.m_stName.toString());
				out.write();
			}
		}
	}

	public void writeSharedVNames(final BifBookWriter out) throws Exception {
		final CalcEngine calcEngine = m_calcEngine;

		for (int i = 0; i < calcEngine.getSharedVirtualNameCount(); i++) {
			final SharedIdentifier name = calcEngine.getSharedVirtualName(i);

			if (name.isLegacyNewIndexDefined()) {
				if (out.getF1Version() < 2818) {
					out.start(/*gSHAREDNAMEID*/63454);
					out.putShort((short) 3);
				} else {
					out.start(/*gNEXTVNAME*/63457);
				}
				out.writeString(name.m_stName.toString());
				out.write();
			}
		}
	}
	
	public void writeSharedVRefs(final BifBookWriter out) throws Exception {
		final CalcEngine calcEngine = m_calcEngine;

		for (int i = 0; i < calcEngine.getSharedVRefCount(); i++) {
			final SharedVRef ref = calcEngine.getSharedVRef(i);

			if (ref.isLegacyNewIndexDefined()) {
				if (out.getF1Version() < 2818) {
					out.start(/*gSHAREDNAMEID*/63454);
					out.putShort((short) 4);
				} else {
					out.start(/*gNEXTVREF*/ 63456);
				}
				out.putShort((short) ((ref.m_grouping == null) ? -1 : ref.m_grouping.getLegacyNewIndex()));
				out.putShort((short) ((ref.m_name == null) ? -1 : ref.m_name.getLegacyNewIndex()));
				out.write();
			}
		}
	}
	
	Reader(final CalcEngine calcEngine, final BookImpl book, final short type) {
		m_calcEngine = calcEngine;
		m_formulaBuilder = calcEngine._getFormulaBuilder();
		int lcid = calcEngine.m_group.getUILocale();
		switch (type) {
			case 1:
				lcid = 1073745120;
				break;
			case 2:
				lcid = 1073748288;
				break;
			case 3:
				lcid = 1073749312;
				break;
		}
		m_fl = FuncLists.getFuncLists(calcEngine.m_group, lcid);
		m_book = book;
		m_eRWType = type;
		m_bF17 = (type == 3);
		m_bBiff8 = (type == 2) |
		                   (type == 5) |
		                   m_bF17; 
		m_val = new com.f1j.util.Value();

		m_iRowMask = /*gMAXROW*/0x3FFFFFFF;
		m_iColMask = /*gMAXCOL*/0x7FFF;
		m_iRowHighBits = 0;
		m_iColHighBits = 0;

		switch (type) {
			case 1:
			case 4:
				m_iRowMask = /*gBIFF5MAXROW*/0x00003FFF;
				m_iColMask = /*gBIFF5MAXCOL*/0x000000FF;
				m_iRowHighBits = 0xffffe000;
				m_iColHighBits = 0xffffff80;
				break;

			case 2:
			case 5:
				m_iRowMask = /*gBIFF8MAXROW*/0x0000FFFF;
				m_iColMask = /*gBIFF8MAXCOL*/0x000000FF;
				m_iRowHighBits = 0xffff8000;
				m_iColHighBits = 0xffffff80;
				break;
		}

		naValue = new com.f1j.util.Value();

		naValue.setError((short) 7);

		m_NATokenChain = new TokenValue(naValue, 0);
	}

	int getArray(final int iEndArrayTok, final ValueArray valueArray) {
		int iColumnFirst;
		int iColumnLast;
		int iCurFieldType;
		com.f1j.util.Value value;

		final int iOffset = m_iOffset;

		m_iOffset = iEndArrayTok;
		iColumnFirst = getByte() + 1;
		iColumnLast = getWord() + 1;

		if (!m_bBiff8) {
			if (--iColumnFirst == 0) {
				iColumnFirst = 256;
			}
			iColumnLast--;
		}

		if ((iColumnLast > 0) && (iColumnFirst > 0)
				&& (m_iOffset + iColumnLast * iColumnFirst <= m_iEndArrayTok)) {
			// finally we can alloc the ArrayValue
			valueArray.setSize(iColumnLast, iColumnFirst);

			for (int iRow = 0; iRow < iColumnLast; iRow++) {
				final com.f1j.util.Value[] r = valueArray.getRow(iRow);
				for (int iColumn = 0; iColumn < iColumnFirst; iColumn++) {
					value = r[iColumn];
					iCurFieldType = (short) getByte();

					switch (iCurFieldType) {
						case 1:
							value.setValue(getDouble());
							break;

						case 2:
							getString(value.makeEmptyText(0), true);
							break;

						case 4:
							value.setValue(getByte() != 0);
							m_iOffset += 7;
							break;

						case 16:
							value.setExcelError(getByte());
							m_iOffset += 7;
							break;
						default:
							// invalid array member
							throw new Error();
					}
				}
			}

			final int result = m_iOffset;

			if (result > m_iEndArrayTok) {
				// the array extends beyond the end of the record
				throw new Error();
			}

			m_iOffset = iOffset;

			return result;
		}
		// array dimensions extend beyond the end of the record
		throw new Error();
	}
	
	OldExternSheet getOldExternSheet(final int iIndex) {
		return (OldExternSheet) m_oldExternSheets.getObject(iIndex - 1);
	}

	ExternSheet convert3d(final int nSupBook, final int nSupSheet1,
			final int nSupSheet2) {
		SupBook supBook;
		int iSupSheet1;
		int iSupSheet2;

		if (nSupBook < 0) {
			supBook = m_calcEngine.makeSupBook(m_book, false, null, m_book);
			iSupSheet1 = nSupSheet1;
			iSupSheet2 = nSupSheet2;
		} else {
			final OldExternSheet oldExternSheet = getOldExternSheet(nSupBook);
			supBook = m_calcEngine.getSupBook(oldExternSheet.m_nSupBook);
			iSupSheet1 = oldExternSheet.m_nSupSheet;
			iSupSheet2 = getOldExternSheet(nSupSheet2).m_nSupSheet;
		}

		if (iSupSheet1 > iSupSheet2) {
			final int tmp = iSupSheet1;
			iSupSheet1 = iSupSheet2;
			iSupSheet2 = tmp;
		}

		return m_calcEngine.makeExternSheet(supBook, iSupSheet1, iSupSheet2);
	}
	
	public CalcConsolidationRange readConsolidationRange(final BifBookReader in,
			final boolean bUpdateSources) throws InvalidFileException, IOException {
		ConsolidationRange consolidationRange = null;
		final boolean bF16 = in.getF1Version() < 1792;

		String label;
		switch (in.getRecordType()) {
		case /*gCONSOLIDATION*/437:
			label = String.valueOf((char)(in.get() & 0xff));

			in.skip(3);

			consolidationRange = new ConsolidationRange(m_calcEngine,
					(short) 2, label, bUpdateSources);
			break;
		case /*gRNGSTRING*/82:
			label = in.readString();
			consolidationRange = new ConsolidationRange(m_calcEngine,
					(short) 1, label, bUpdateSources);
			break;
		case /*gRNGROW*/81:
			final int wRow1 = in.readRow();
			final int wRow2 = in.readRow();
			final int wCol1 = (bF16) ? in.get() & 0xFF : in.getShort() & 0xFF;
			final int wCol2 = (bF16) ? in.get() & 0xFF : in.getShort() & 0xFF;

			consolidationRange = new ConsolidationRange(m_calcEngine, wRow1,
					wCol1, wRow2, wCol2, bUpdateSources);
			break;
		default:
			return null;
		}

		int iParseStartOffset = 0;

		final short wSize = in.getShort();

		String groupName = "";
		if (wSize > 0) {
			groupName = in.readString(wSize);
		}

		// book path (the part inside brackets) and the remaining reference
		CharBuffer sb1 = null;
		CharBuffer sb2 = new CharBuffer();
		boolean bBracket = false;
		final int nSize = groupName.length();
		if (nSize > 0) {
			switch (groupName.charAt(iParseStartOffset++)) {
				case 0:
				case /*gEXTADDIN*/58:
					break;

				case /*gEXTREF*/1:
					while (iParseStartOffset < nSize) {
						final char c = groupName.charAt(iParseStartOffset++);
						switch (c) {
							case /*gEXTVOLUME*/'\u0001':
								sb2.append(groupName.charAt(iParseStartOffset++));
								sb2.append(':');
								sb2.append('\\');
								continue;
							case '\u0002':
							case '\u0003':
								break;
							case '\u0004':
								sb2.append("..");
								break;
							case '\u0005':
							case '\u0006':
							case '\u0007':
							case '\b':
							case '\t':
								continue;
							case '[':
								if (!bBracket && sb1 == null) {
									bBracket = true;
									continue;
								}
								throw new InvalidFileException();
							case ']':
								if (bBracket) {
									sb1 = sb2;
									sb2 = new CharBuffer();
									bBracket = false;
								}
								continue;
							default:
								sb2.append(c);
								continue;
						}
						// path element ends with a separator
						final char lastChar = sb2.getLastChar();
						if (!ObjConst.isPathSeparator(lastChar) && lastChar != '[') {
							sb2.append(File.separatorChar);
						}
					}
					if (sb1 == null) {
						sb1 = sb2;
						sb2 = null;
					}
					break;

				case 2:
				case 3:
				case 4:
					sb2.append(groupName, iParseStartOffset, nSize - iParseStartOffset);
					break;

				default:
					sb2.append(groupName, iParseStartOffset - 1, nSize - (iParseStartOffset - 1));
					break;
			}
		}
		if ((sb2 != null) && sb2.length() == 0) {
			sb2 = null;
		}
		consolidationRange.finishRead(m_calcEngine, m_book, in.getSheet(), (sb1 == null) ? null : sb1.toString(), (sb2 == null) ? null : sb2.toString());

		return (ConsolidationRange) (m_calcEngine.m_consolidationRanges
				.makeNew(consolidationRange));
	}

	public void finishGlobals() throws InvalidFileException {
		int i = m_calcEngine.m_consolidationRanges.getSize();
		while (i-- > 0) {
			final ConsolidationRange consolidationRange = ((ConsolidationRange) m_calcEngine.m_consolidationRanges.getObject(i));
			consolidationRange.initAfterRead(m_calcEngine, m_book, null);
		}
	}

	public void finishSheet(final SheetImpl sheet) throws InvalidFileException {
		int i = m_calcEngine.m_consolidationRanges.getSize();
		while (i-- > 0) {
			((ConsolidationRange) m_calcEngine.m_consolidationRanges
					.getObject(i)).initAfterRead(m_calcEngine, m_book, sheet);
		}
	}
	
	static Class classForName(String s) {
		Class result;

		try {
			result = Class.forName(s);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return result;
	}
}
