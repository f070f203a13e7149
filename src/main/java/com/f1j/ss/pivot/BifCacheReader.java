/*
 * Reads one cache from a binary record stream and fills a CacheImpl with its header, fields,
 * items, group ranges, formulas and per-record indexes. The constructor picks the record source,
 * and read() then pulls records in a loop and dispatches each by type to a readSx method. A
 * numeric state (starting at 22) together with the field and item counters decides which records
 * are legal next and where each value goes. Before every record, checkField() either closes the
 * current field definition or, once every field definition has been read, selects the next data
 * field in rotation for value records.
 */
package com.f1j.ss.pivot;

import com.f1j.io.Constants;
import com.f1j.io.Storage;
import com.f1j.io.Stream;
import com.f1j.paint.MFCharBuffer;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifRecords;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcReader;
import com.f1j.util.CharBuffer;
import com.f1j.util.InvalidFileException;

import java.io.IOException;

class BifCacheReader extends BifReaderBase implements BifConstants, BifRecords, Constants {
	/**
	 * Book reader that also serves as the record source when the book reports isF1File.
	 */
	private BifBookReader m_bookReader;
	private CalcReader m_calcReader;
	private CalcEngine m_calcEngine;
	private CacheField m_field;
	private PTName.Array m_nameArray;
	private Formula.Field m_fieldFormula;
	private int m_fieldIndex;
	/**
	 * Per base field, the width of its index inside an SxDDB record: 0 means none, 1 means one
	 * byte, 2 means a short.
	 */
	private int[] m_indexes;
	/**
	 * Base fields whose values come as individual value records rather than as SxDDB indexes; only
	 * the first m_dataIndexesCount entries are used.
	 */
	private int[] m_dataIndexes;
	private int m_dataIndexesCount;
	/**
	 * Counts items of the current field; also counts range values in state 26 and formulas in
	 * state 23.
	 */
	private int m_itemIndex;
	private int m_groupItemIndex;
	private int m_nID;
	private int m_numIndexFields;
	private int m_numRecordsExpected;
	private int m_numFieldsExpected;
	/**
	 * Compared with m_numFieldsExpected, which stays -1 until readSxDB runs, so hasReadAllFields()
	 * is false before the header.
	 */
	private int m_numFieldsRead;
	private int m_numItemsExpectedForField;
	private int m_numGroupItemsExpectedForField;

	/**
	 * Reused for every string item to avoid a new buffer per record.
	 */
	private MFCharBuffer m_cb = new MFCharBuffer();

	/**
	 * State 22 and m_fieldIndex -1 mark that no field has been read; readSxFDB's first increment
	 * yields index 0.
	 */
	BifCacheReader(BifReader bifReader, int nID) throws Exception {
		this.m_numFieldsExpected = -1;
		this.m_numItemsExpectedForField = -1;
		this.m_numGroupItemsExpectedForField = -1;
		this.m_bookReader = bifReader.getBookReader();
		this.m_nID = nID;
		setState((short) 22);
		this.m_fieldIndex = -1;
		if (this.m_bookReader.isF1File())
			setReader(this.m_bookReader);
		else if (this.m_bookReader.isExcelFile()) {
			// The cache stream is named by nID written as four hex digits inside this sub-storage;
			// any failure opening it is reported as a corrupt file, and the storage is released
			// either way.
			Storage storage = this.m_bookReader.getRootStorage().openStorage("_SX_DB_CUR", 16);
			try {
				CharBuffer cb = new CharBuffer();
				cb.appendHex(nID, 4);
				try {
					Stream stm = storage.openStream(cb.toString(), 16);
					try {
						setReader(new com.f1j.ss.BifReader(this.m_bookReader, stm));
					} finally {
						stm.release();
					}
				} catch (Exception e) {
					com.f1j.ss.BifReader.throwCorruptFile(e);
				}
			} finally {
				storage.release();
			}
		}
	}

	private boolean hasReadAllFields() {
		return (this.m_numFieldsRead == this.m_numFieldsExpected);
	}

	private void checkFieldIndex() {
		// Wraps the data-field rotation: with two data fields, records take fields 0, 1, then the
		// index is reset here so the next record takes field 0 again.
		if (hasReadAllFields() && this.m_fieldIndex >= this.m_dataIndexesCount)
			this.m_fieldIndex = 0;
	}

	private void checkField() {
		if (hasReadAllFields()) {
			// Once all definitions are read, each record goes to the next data field, advancing
			// the index; past the end the field is null.
			this.m_field = (this.m_fieldIndex < this.m_dataIndexesCount) ? getCache().getField(this.m_dataIndexes[this.m_fieldIndex++]) : null;
			return;
		}
		boolean done = false;
		switch (getState()) {
		case 20:
			// A base field is complete when both its group items and its items reach the counts
			// read by readSxFDB.
			done = (this.m_groupItemIndex == this.m_numGroupItemsExpectedForField && this.m_itemIndex == this.m_numItemsExpectedForField);
			break;
		case 23:
			// A calculated field is complete after its single formula, which readSxFmla counts in
			// m_itemIndex.
			done = (this.m_itemIndex == 1);
			break;
		}
		if (done) {
			// Resetting to -1 stops a finished field from matching again before the next
			// readSxFDB.
			this.m_numItemsExpectedForField = -1;
			this.m_numGroupItemsExpectedForField = -1;
			this.m_numFieldsRead++;
			if (hasReadAllFields())
				this.m_fieldIndex = 0;
		}
	}

	void read(CacheImpl cache) throws Exception {
		setCache(cache);
		try {
			if (this.getReader().isF1File()) {
				this.getReader().readRecord();
				// An F1 stream must start with a type 2057 record before the cache records.
				if (this.getReader().getRecordType() != 2057) {
					com.f1j.ss.BifReader.throwCorruptFile();
				}
			}
			boolean looping = true;
			while (looping) {
				this.getReader().readRecord();
				// Runs before dispatch so that m_field already refers to the correct field for the
				// value record.
				checkField();
				switch (this.getReader().getRecordType()) {
				case 198:
					this.readSxDB(this.m_nID);
					break;
				case 199:
					this.readSxFDB();
					break;
				case 201:
					this.readSxNum();
					break;
				case 205:
					this.readSxString();
					break;
				case 202:
					this.readSxBool();
					break;
				case 203:
					this.readSxErr();
					break;
				case 204:
					this.readSxInt();
					break;
				case 207:
					this.readSxNil();
					break;
				case 200:
					this.readSxDDB();
					break;
				case 249:
					this.readSxFmla();
					break;
				case 206:
					this.readSxDTR();
					break;
				case 443:
					this.readSxFDbType();
					break;
				case 216:
					this.readSxRng();
					break;
				case 217:
					this.readSxISxOper();
					break;
				case 10:
					looping = false;
					// Type 10 ends the loop only after the cache passes a check against the record
					// count from the header.
					getCache().verifyCacheValid(this.m_numRecordsExpected);
					break;
				case 290:
					this.readSxDBEx();
					break;
				default:
					com.f1j.ss.BifReader.throwCorruptFile();
					break;
				}
			}
			getCache().finishRead();
			return;
		} catch (Exception e) {
			// Every failure, including ones from the dispatched readers, reaches the caller as
			// InvalidFileException.
			throw new InvalidFileException(e);
		} finally {
			// Only the stream opened by the constructor is released; the book reader's own stream
			// is not.
			if (this.getReader().isExcelFile())
				this.getReader().releaseStream();
		}
	}

	void readSxDB(int id) throws InvalidFileException, IOException {
		getCache().setNumRecords(this.m_numRecordsExpected = this.getReader().getInt());
		// The header must carry the id this reader was built for and must come before any field.
		if (id != this.getReader().getShort() || getState() != 22)
			com.f1j.ss.BifReader.throwCorruptFile();
		int flags = this.getReader().readExcelWordOrF1Int();
		getCache().setIsDataSavedWithLayout((flags & 0x1) != 0);
		getCache().setNeedsRefreshed((flags & 0x2) != 0);
		getCache().setRefreshOnLoad((flags & 0x4) != 0);
		getCache().setWantOptimizedCache((flags & 0x8) != 0);
		getCache().setWantBackgroundQuery((flags & 0x10) != 0);
		getCache().setCanRefresh((flags & 0x20) != 0);
		getCache().setRecordsPerDBBlock(this.getReader().getShort());
		short nBaseFields = this.getReader().getShort();
		getCache().setNumBaseFields(nBaseFields);
		this.m_numIndexFields = nBaseFields;
		this.m_numFieldsExpected = this.getReader().getShort();
		getCache().setFieldsSize(this.m_numFieldsExpected);
		this.getReader().getShort();
		// Maps the stored type to the data source type: 1 gives 0, 2 gives 1, 4 gives 2, 32768
		// gives 3, and any other value gives 0.
		int type = this.getReader().getWord();
		short excelSavedAs = 0;
		switch (type) {
		case 1:
			excelSavedAs = 0;
			break;
		case 4:
			excelSavedAs = 2;
			break;
		case 2:
			excelSavedAs = 1;
			break;
		case 32768:
			excelSavedAs = 3;
			break;
		}
		getCache().setDataSourceType(excelSavedAs);
		getCache().setLastUser(new CharBuffer(this.getReader().readString(this.getReader().getWord())));
		// Both arrays are sized by the base field count, so readSxFDB indexes them only for base
		// fields.
		this.m_indexes = new int[nBaseFields];
		this.m_dataIndexes = new int[nBaseFields];
	}

	void readSxDBEx() throws InvalidFileException, IOException {
		if (getState() != 22)
			com.f1j.ss.BifReader.throwCorruptFile();
		getCache().setDate(this.getReader().getDouble());
		this.getReader().getInt();
	}

	void readSxFDB() throws InvalidFileException, IOException {
		if (getState() != 22 && getState() != 20 && getState() != 23)
			com.f1j.ss.BifReader.throwCorruptFile();
		// Advances to this field's position; the first definition gets 0.
		this.m_fieldIndex++;
		int flags = this.getReader().readExcelWordOrF1Int();
		short parentIndex = this.getReader().getShort();
		short baseIndex = this.getReader().getShort();
		this.getReader().readExcelShortOrF1Int();
		this.m_numGroupItemsExpectedForField = this.getReader().readExcelShortOrF1Int();
		this.getReader().readExcelShortOrF1Int();
		this.m_numItemsExpectedForField = this.getReader().readExcelShortOrF1Int();
		boolean isCalcField = ((flags & 0x8000) != 0);
		this.m_field = getCache().makeField(isCalcField);
		this.m_field.setDataFollowsField(((flags & 0x1) != 0));
		this.m_field.setDataIsWithIndices(((flags & 0x2) != 0));
		this.m_field.setHasAreaRestrictions(((flags & 0x4) != 0));
		this.m_field.setHasRelatedGroupField(((flags & 0x8) != 0));
		this.m_field.setIsLabelFieldGroup(((flags & 0x10) != 0));
		this.m_field.setHasDoubleButNoDate(((flags & 0x20) != 0));
		this.m_field.setAllDoublesAreIntegers(((flags & 0x40) != 0));
		this.m_field.setHasString(((flags & 0x80) != 0));
		// This bit and 0x400 below set their flags when the bit is clear, unlike the other bits.
		this.m_field.setAllItemsAreStrings(((flags & 0x100) == 0));
		this.m_field.setUseLongIndex(((flags & 0x200) != 0));
		this.m_field.setAllItemsAreDates(((flags & 0x400) == 0));
		this.m_field.setHasDate(((flags & 0x800) != 0));
		this.m_field.setIsInnerTextGroup(((flags & 0x1000) != 0));
		this.m_field.setIsCalculatedField(isCalcField);
		this.m_field.setName(new CharBuffer(this.getReader().readString(this.getReader().getWord())));
		// Calculated fields go to 23, label groups to 25, base fields to 20 and the remaining
		// group fields to 24.
		setState(
				(short) (isCalcField ? 23 : (this.m_field.isLabelFieldGroup() ? 25 : ((this.m_fieldIndex < getCache().getNumBaseFields()) ? 20 : 24))));
		if (this.m_fieldIndex < getCache().getNumBaseFields()) {
			this.m_field.setItemsSize(this.m_numItemsExpectedForField);
			if (this.m_field.hasDataFollowingField()) {
				// A field with data following stores per-record indexes in SxDDB, two bytes wide
				// with a long index, otherwise one.
				this.m_indexes[this.m_fieldIndex] = this.m_field.useLongIndex() ? 2 : 1;
			} else {
				this.m_dataIndexes[this.m_dataIndexesCount++] = this.m_fieldIndex;
			}
			this.m_field.preallocateRecords(this.m_numRecordsExpected);
		}
		if (!isCalcField) {
			// a base field is written with base 0: it groups its own values
			CacheField baseField = (this.m_fieldIndex < getCache().getNumBaseFields()) ? this.m_field : getCache().getField(baseIndex);
			this.m_field.makeGroup(parentIndex, baseField, this.m_numGroupItemsExpectedForField);
		}
		// Item counters restart for each field so checkField() can compare them with this field's
		// expected counts.
		this.m_groupItemIndex = this.m_itemIndex = 0;
	}

	void readSxFDbType() throws InvalidFileException, IOException {
		this.getReader().getShort();
	}

	void readSxNum() throws InvalidFileException, IOException {
		double num = this.getReader().getDouble();
		// Wraps the data-field rotation before the value is stored.
		checkFieldIndex();
		switch (getState()) {
		case 20:
		case 21:
			this.m_field.factory(num, hasReadAllFields());
			this.m_itemIndex++;
			return;
		case 24:
			this.m_field.factory(num, hasReadAllFields());
			this.m_groupItemIndex++;
			return;
		case 26:
			// In state 26 the three numbers are the group's start, end and increment; the
			// increment finishes the range and returns to state 20.
			switch (this.m_itemIndex++) {
			case 0:
				this.m_field.setGroupInitialValue(num);
				return;
			case 1:
				this.m_field.setGroupFinalValue(num);
				return;
			case 2:
				this.m_field.setGroupIncrement(num);
				setState((short) 20);
				this.m_itemIndex = 0;
				return;
			}
			return;
		}
		com.f1j.ss.BifReader.throwCorruptFile();
	}

	void readSxDTR() throws InvalidFileException, IOException {
		short year = this.getReader().getShort();
		short month = this.getReader().getShort();
		int day = this.getReader().get();
		int hour = this.getReader().get();
		int minute = this.getReader().get();
		int second = this.getReader().get();
		checkFieldIndex();
		switch (getState()) {
		case 20:
		case 21:
			this.m_field.factory(year, month, day, hour, minute, second, hasReadAllFields());
			this.m_itemIndex++;
			return;
		case 24:
			this.m_field.factory(year, month, day, hour, minute, second, hasReadAllFields());
			this.m_groupItemIndex++;
			return;
		case 26:
			switch (this.m_itemIndex++) {
			case 0:
				this.m_field.setGroupInitialValue(year, month, day, hour, minute, second);
				return;
			case 1:
				this.m_field.setGroupFinalValue(year, month, day, hour, minute, second);
				return;
			case 2:
				// A date range takes no date as its increment; readSxInt supplies it.
				com.f1j.ss.BifReader.throwCorruptFile();
				return;
			}
			return;
		}
		com.f1j.ss.BifReader.throwCorruptFile();
	}

	void readSxString() throws InvalidFileException, IOException {
		// The string length is read as a word, and the text goes into the reused buffer.
		this.m_cb = (MFCharBuffer) this.getReader().readString(this.m_cb, this.getReader().getWord());
		checkFieldIndex();
		switch (getState()) {
		case 20:
		case 21:
			this.m_field.factory(this.m_cb, hasReadAllFields());
			this.m_itemIndex++;
			return;
		case 24:
			CacheField base = this.m_field.getBase();
			if (base != null) {
				// A group item with no equivalent in the base field's items is created through the
				// three-argument factory.
				if (base.findEquivalentItemByKey(this.m_cb) == null) {
					this.m_field.factory(this.m_cb, null, 0);
					this.m_groupItemIndex++;
					return;
				}
			}
			this.m_field.factory(this.m_cb, false);
			this.m_groupItemIndex++;
			return;
		case 25:
			this.m_field.labelFactory(this.m_cb, -1, false);
			this.m_groupItemIndex++;
			return;
		}
		com.f1j.ss.BifReader.throwCorruptFile();
	}

	void readSxNil() throws InvalidFileException, IOException {
		checkFieldIndex();
		switch (getState()) {
		case 20:
		case 21:
			this.m_field.factory(hasReadAllFields());
			this.m_itemIndex++;
			return;
		case 24:
			this.m_field.factory(hasReadAllFields());
			this.m_groupItemIndex++;
			return;
		}
		com.f1j.ss.BifReader.throwCorruptFile();
	}

	void readSxBool() throws InvalidFileException, IOException {
		short value = this.getReader().getShort();
		checkFieldIndex();
		switch (getState()) {
		case 20:
		case 21:
			this.m_field.factory((value != 0), hasReadAllFields());
			this.m_itemIndex++;
			return;
		case 24:
			this.m_field.factory((value != 0), hasReadAllFields());
			this.m_groupItemIndex++;
			return;
		}
		com.f1j.ss.BifReader.throwCorruptFile();
	}

	void readSxErr() throws InvalidFileException, IOException {
		short s = this.getReader().getShort();
		checkFieldIndex();
		switch (getState()) {
		case 20:
		case 21:
			// The true argument makes this an error item rather than a plain number.
			this.m_field.factory(s, true, hasReadAllFields());
			this.m_itemIndex++;
			return;
		case 24:
			this.m_field.factory(s, true, hasReadAllFields());
			this.m_groupItemIndex++;
			return;
		}
		com.f1j.ss.BifReader.throwCorruptFile();
	}

	void readSxInt() throws InvalidFileException, IOException {
		// An integer is accepted only as the third range value, after the start and end.
		if (getState() != 26 || this.m_itemIndex != 2)
			com.f1j.ss.BifReader.throwCorruptFile();
		this.m_field.setGroupIncrement(this.getReader().getShort());
		setState((short) 20);
		this.m_itemIndex = 0;
	}

	void readSxDDB() throws InvalidFileException, IOException {
		if (getState() != 20 && getState() != 21 && getState() != 23)
			com.f1j.ss.BifReader.throwCorruptFile();
		setState((short) 21);
		// Reads one index per base field that stores them, with the width set in readSxFDB, and
		// appends it as that field's record.
		for (int x = 0; x < this.m_numIndexFields; x++) {
			if (this.m_indexes[x] > 0) {
				int index = (this.m_indexes[x] == 1) ? this.getReader().get() : this.getReader().getShort();
				getCache().getField(x).addRecord(index);
			}
		}
		// Value records that follow begin again with the first data field.
		this.m_fieldIndex = 0;
	}

	void readSxRng() throws InvalidFileException, IOException {
		if (getState() != 25)
			com.f1j.ss.BifReader.throwCorruptFile();
		// Range values that follow are counted from 0 by readSxNum and readSxDTR.
		setState((short) 26);
		this.m_itemIndex = 0;
		int flags = this.getReader().readExcelWordOrF1Int();
		FieldGroup group = this.m_field.getFieldGroup();
		if (group != null && group instanceof LabelFieldGroup) {
			LabelFieldGroup lfg = (LabelFieldGroup) group;
			lfg.setUseDefaultInitialValue(((flags & 0x1) != 0));
			lfg.setUseDefaultFinalValue(((flags & 0x2) != 0));
			if (group instanceof DateFieldGroup) {
				DateFieldGroup dg = (DateFieldGroup) lfg;
				// Bits 2 to 4 hold the date type; flags 0x0D give default start true, default end
				// false and date type 3.
				dg.setDateType((flags & 0x1C) >> 2);
			}
		}
	}

	void readSxISxOper() throws InvalidFileException, IOException {
		if (getState() != 24)
			com.f1j.ss.BifReader.throwCorruptFile();
		setState((short) 20);
		// One index is read for each item of the group's base field.
		int numItems = this.m_field.getFieldGroup().getBase().getNumItems();
		int[] m_indexItems = new int[numItems];
		int x;
		for (x = 0; x < numItems; x++)
			m_indexItems[x] = this.getReader().readExcelShortOrF1Int();
		((TextFieldGroup) this.m_field.getFieldGroup()).setIndexes(m_indexItems);
	}

	/**
	 * State 22 reads an item formula followed by a rule record; state 23 reads the formula of the
	 * current calculated field.
	 */
	void readSxFmla() throws Exception {
		if (getState() != 22 && getState() != 23)
			com.f1j.ss.BifReader.throwCorruptFile();
		CalcFormula cf = null;
		short nNameCount = 0;
		Formula.Item dy = null;
		// From F1 version 1792 on, the formula is fetched by index; earlier versions hold its
		// bytes inline at the current position.
		if (this.getReader().getF1Version() >= 1792) {
			cf = readFormulaFromIndex(0);
			nNameCount = this.getReader().getShort();
		} else {
			short nFormulaLength = this.getReader().getShort();
			nNameCount = this.getReader().getShort();
			int pos = this.getReader().position();
			cf = readFormula(pos, nFormulaLength, nFormulaLength, 0);
		}
		this.m_nameArray = new PTName.Array();
		if (getState() == 22) {
			dy = new Formula.Item(cf, this.m_nameArray);
		} else {
			this.m_fieldFormula = new Formula.Field((CalcField) this.m_field, cf, this.m_nameArray);
			// The new formula is stored at the slot equal to the current formula count.
			getCache().setFieldFormula(this.m_fieldFormula, getCache().getFieldFormulaCount());
			((CalcField) this.m_field).setFormula(this.m_fieldFormula);
		}
		for (int i = 0; i < nNameCount; i++) {
			// Each name announced by the count must arrive as the next record of type 246.
			this.nextRecord(246);
			readSxName();
		}
		if (getState() == 22) {
			this.nextRecord(240);
			Rule sxRule = readSxRule();
			sxRule.setData(dy);
			getCache().addItemFormula(sxRule);
		}
		// Counting the formula lets checkField() close a calculated field on the next record.
		this.m_itemIndex++;
	}

	final CalcFormula readFormulaFromIndex(int trackingType) throws Exception {
		int index = this.getReader().getInt();
		// An index of -1 means no formula, and null is also returned when no calc reader exists.
		if (index == -1)
			return null;
		CalcReader calcReader = getCalcReader();
		if (calcReader == null)
			return null;
		return calcReader.getFormulaFromIndex(index, trackingType);
	}

	final CalcFormula readFormula(int position, int minLength, int fmlaLen, int trackingType) throws Exception {
		CalcFormula formula = null;
		if (fmlaLen > 0) {
			// A length of 0 or less yields null; otherwise the bytes must fit the record: position
			// 10 with length 20 fails when the limit is 25.
			if (fmlaLen < minLength || position + fmlaLen > this.getReader().limit())
				com.f1j.ss.BifReader.throwCorruptFile();
			CalcReader calcReader = getCalcReader();
			if (calcReader != null) {
				formula = calcReader.readFormula(this.getReader().m_buf_seeJavaDoc, position, minLength, fmlaLen, null, 0, 0, trackingType);
			}
		}
		return formula;
	}

	public final CalcReader getCalcReader() {
		// Refreshes the cached calc reader from the book reader on each call.
		return this.m_calcReader = this.m_bookReader.getCalcReader();
	}

	final CalcEngine getCalcEngine() {
		if (this.m_calcEngine == null)
			this.m_calcEngine = this.m_bookReader.getBook().m_cache.getCalcEngine();
		return this.m_calcEngine;
	}

	void readSxName() throws Exception {
		if (getState() != 22 && getState() != 23)
			com.f1j.ss.BifReader.throwCorruptFile();
		PTName ptName = new PTName();
		ptName.setNameError(((this.getReader().readExcelWordOrF1Int() & 0x2) != 0));
		// An item-formula name owns the pair records that follow, while a field-formula name holds
		// only a field index.
		if (getState() != 23) {
			this.m_nameArray.add(ptName);
			// Four bytes are skipped before the pair count word.
			this.getReader().skip(4);
			int nItems = this.getReader().getWord();
			for (int i = 0; i < nItems; i++) {
				this.nextRecord(248);
				readSxPair();
			}
		} else {
			ptName.setFieldIndex(this.getReader().getShort());
			ptName.setIsItem(false);
			this.m_nameArray.add(ptName);
		}
	}

	void readSxPair() throws Exception {
		if (getState() != 22)
			com.f1j.ss.BifReader.throwCorruptFile();
		// Each pair describes the name most recently added by readSxName.
		PTName ptName = this.m_nameArray.get(this.m_nameArray.getSize() - 1);
		ptName.setIsItem(true);
		ptName.setFieldIndex(this.getReader().getShort());
		ptName.setItemIndex(this.getReader().readExcelShortOrF1Int());
		this.getReader().skip(2);
		int flags = this.getReader().readExcelWordOrF1Int();
		ptName.setIsItemIndex(((flags & 0x8) != 0));
		ptName.setIsIndexRelative(((flags & 0x10) != 0));
	}

	void releaseStream() throws Exception {
		// Releases only a stream reader created by the constructor, never the book reader itself.
		if (this.getReader() != this.m_bookReader)
			this.getReader().releaseStream();
	}
}
