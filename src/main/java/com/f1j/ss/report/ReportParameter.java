package com.f1j.ss.report;

import com.obvivio.util.AcDataType;
import com.obvivio.util.NativeDataType;
import com.f1j.data.query.DataQuery;
import com.f1j.ss.BookImpl;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Reader;
import com.f1j.util.Writer;

import java.sql.Types;
import java.util.Date;
import java.util.Iterator;

/**
	Public interface of a report parameter. A report parameter has a name, a type and a value,
	and can optionally be associated with a defined name of the same name.
*/
public interface ReportParameter {

	/**
	 * 	The value type of a report parameter.
	 * 	The short codes 1 to 6 (string, integer, double, date, currency, formula) are the codes the
	 * 	defined names and the system parameter properties use; the rest follow them.
	 */
	public static final class EType extends com.f1j.util.Enum {

		private final short m_code;
		private final int m_sqlType;
		private final int m_ropType;

		private EType(final short code, final int sqlType, final int ropType) {
			super(code);
			m_code = code;
			m_sqlType = sqlType;
			m_ropType = ropType;
		}

		public static final EType EString = new EType((short) 1, Types.VARCHAR, 1);
		public static final EType EInteger = new EType((short) 2, Types.INTEGER, 2);
		public static final EType EDouble = new EType((short) 3, Types.DOUBLE, 3);
		public static final EType EDate = new EType((short) 4, Types.DATE, 4);
		public static final EType ECurrency = new EType((short) 5, Types.DOUBLE, 5);
		public static final EType EFormula = new EType((short) 6, Types.VARCHAR, 1);
		public static final EType EBoolean = new EType((short) 7, Types.BIT, 8);
		public static final EType ETime = new EType((short) 8, Types.TIME, 6);
		public static final EType ETimeStamp = new EType((short) 9, Types.TIMESTAMP, 7);
		public static final EType EDecimal = new EType((short) 10, Types.DECIMAL, 9);
		public static final EType EOracleCursor = new EType((short) 11, Types.OTHER, 0);
		public static final EType ETable = new EType((short) 12, Types.VARCHAR, 10);
		public static final EType EStruct = new EType((short) 13, Types.VARCHAR, 11);

		/** All types, indexed by short code. */
		private static final EType[] s_types = {
			null, EString, EInteger, EDouble, EDate, ECurrency, EFormula, EBoolean,
			ETime, ETimeStamp, EDecimal, EOracleCursor, ETable, EStruct
		};

		public short getShortType() {
			return m_code;
		}

		/**
		 * 	The type code a query parameter keeps; getType() takes it back. Formula, table and
		 * 	struct values go to a query as strings.
		 */
		public short getQueryShortType() {
			return isFormula() || isTable() || isStruct() ? EString.m_code : m_code;
		}

		/** @return the java.sql.Types code values of this type are bound as. */
		public int getSQLType() {
			return m_sqlType;
		}

		public int getActuateRopFileDataType() {
			return m_ropType;
		}

		public boolean isString() { return this == EString; }
		public boolean isInteger() { return this == EInteger; }
		public boolean isDouble() { return this == EDouble; }
		public boolean isDate() { return this == EDate; }
		public boolean isCurrency() { return this == ECurrency; }
		public boolean isFormula() { return this == EFormula; }
		public boolean isBoolean() { return this == EBoolean; }
		public boolean isTime() { return this == ETime; }
		public boolean isTimeStamp() { return this == ETimeStamp; }
		public boolean isDecimal() { return this == EDecimal; }
		public boolean isOracleCursor() { return this == EOracleCursor; }
		public boolean isTable() { return this == ETable; }
		public boolean isStruct() { return this == EStruct; }

		public boolean isDateOrTime() {
			return isDate() || isTime() || isTimeStamp();
		}

		/** Only plain value types can offer a list of values to choose from. */
		public boolean canHaveList() {
			return !isFormula() && !isTable() && !isStruct() && !isOracleCursor();
		}

		/**
		 * 	@return the type with this short code.
		 * 	@throws F1Exception (error 2) when no type has the code.
		 */
		public static EType getType(final short code) throws F1Exception {
			if (code <= 0 || code >= s_types.length) {
				throw new F1Exception((short) 2);
			}
			return s_types[code];
		}

		/** @return the type whose values suit a column or parameter of this java.sql.Types code. */
		public static EType getTypeFromSQLType(final int sqlType) {
			switch (sqlType) {
				case Types.BIT:
				case Types.BOOLEAN:
					return EBoolean;
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
					return EInteger;
				case Types.FLOAT:
				case Types.REAL:
				case Types.DOUBLE:
					return EDouble;
				case Types.NUMERIC:
				case Types.DECIMAL:
					return EDecimal;
				case Types.DATE:
					return EDate;
				case Types.TIME:
					return ETime;
				case Types.TIMESTAMP:
					return ETimeStamp;
				case Types.OTHER:
					return EOracleCursor;
				default:
					return EString;
			}
		}

		public static EType fromAcDataType(final AcDataType acDataType) {
			if (acDataType == AcDataType.INTEGER) {
				return EInteger;
			} else if (acDataType == AcDataType.DOUBLE) {
				return EDouble;
			} else if (acDataType == AcDataType.DECIMAL) {
				return EDecimal;
			} else if (acDataType == AcDataType.DATE) {
				return EDate;
			} else if (acDataType == AcDataType.TIME) {
				return ETime;
			} else if (acDataType == AcDataType.TIMESTAMP) {
				return ETimeStamp;
			} else if (acDataType == AcDataType.BOOLEAN) {
				return EBoolean;
			}
			return EString;
		}

		public void write(final Writer writer) throws Exception {
			writer.putShort(m_code);
		}

		public static EType read(final Reader reader) throws Exception {
			return getType(reader.getShort());
		}
	}

	/**
	 * 	The control a parameter's value is entered with.
	 */
	public static final class EControlType extends com.f1j.util.Enum {

		private final short m_code;

		private EControlType(final short code) {
			super(code);
			m_code = code;
		}

		public static final EControlType ETextField = new EControlType((short) 0);
		public static final EControlType EComboBox = new EControlType((short) 1);
		public static final EControlType EEditableComboBox = new EControlType((short) 2);
		public static final EControlType ECheckBox = new EControlType((short) 3);
		public static final EControlType ERadioButtons = new EControlType((short) 4);

		private static final EControlType[] s_types = {
			ETextField, EComboBox, EEditableComboBox, ECheckBox, ERadioButtons
		};

		public boolean isTextField() { return this == ETextField; }
		public boolean isComboBox() { return this == EComboBox; }
		public boolean isEditableComboBox() { return this == EEditableComboBox; }
		public boolean isCheckBox() { return this == ECheckBox; }
		public boolean isRadioButtons() { return this == ERadioButtons; }

		/** Combo boxes and radio buttons choose from a list of items. */
		public boolean hasItemList() {
			return isComboBox() || isEditableComboBox() || isRadioButtons();
		}

		/** @return the control type code of the ROP file (its codes start at 1). */
		public int getActuateRopFileControlType() {
			return m_code + 1;
		}

		public void write(final Writer writer) throws Exception {
			writer.putShort(m_code);
		}

		/** An unknown code reads as a text field. */
		public static EControlType read(final Reader reader) throws Exception {
			final short code = reader.getShort();
			return code < 0 || code >= s_types.length ? ETextField : s_types[code];
		}
	}

	/**
	 * 	Value helpers.
	 */
	public static final class Value {

		private Value() {
		}

		/**
		 * 	Check a value, written in the book's locale, against a type.
		 * 
		 * @return the value in its stored form.
		 * @throws F1Exception when the value does not suit the type.
		 */
		public static String validate(final BookImpl book, final EType type, final String value) throws F1Exception {
			return ReportParameterImpl.validate(book, type, value);
		}
	}

	String getName();
	void setName(String strValue) throws F1Exception;
	boolean isDefinedName();
	void setDefinedName(boolean bParamDefinedName) throws F1Exception;
	EType getType();
	Iterator getMemberParameters();
	NativeDataType getNativeDataType(DataQuery dataQuery);
	void setType(AcDataType acDataType) throws F1Exception;
	void setType(EType type) throws F1Exception;
	String getValue(BasicLocaleInfo bli);
	String getValue();
	String getODAValue() throws F1Exception;
	String getROPValue();
	String getValueLocal();
	void setValue(String value, BasicLocaleInfo bli) throws F1Exception;
	void setValue(String value) throws F1Exception;
	void setValueLocal(String strValue) throws F1Exception;
	boolean isRequired();
	void setRequired(boolean bRequiredParameter) throws F1Exception;
	boolean isSystem();
	boolean isSystemReportOutputPath();
	String getEvaluatedValue() throws F1Exception;
	String getEvaluatedValueLocal() throws F1Exception;
	int getActuateRopFileDataType();
	boolean isDynamicValueListEnabled();
	String getDynamicValueListSQL();
	EType getAdhocQueryColumnType();
	String getAdhocQueryColumnName();
	boolean isODA();
	void setODA(boolean oda) throws F1Exception;
	boolean isStripped();
	void setStripped(boolean bStripParameter);
	boolean isOutput();
	void setOutput(boolean bOutput) throws F1Exception;
	boolean isInputOutput();
	void setInputOutput(boolean bInputOutput) throws F1Exception;
	boolean isHidden();
	void setHidden(boolean hide) throws F1Exception;
	boolean isPassword();
	void setPassword(boolean password) throws F1Exception;
	void delete();
	void setParameterValues(String value, EType type, boolean bRequired, boolean bStripped) throws F1Exception;
	void clearUpdateValueAndType();
	void setUpdateValueAndType(String strUpdateValue, EType eUpdateType) throws F1Exception;
	boolean hasDefinedName();
	void write(Writer writer) throws Exception;
	void updateValueAndType() throws F1Exception;
	void addListItem(String strValue, BasicLocaleInfo bli) throws F1Exception;
	void addListItem(String strValue) throws F1Exception;
	void addListItemLocal(String strValue) throws F1Exception;
	String[] getListItems(BasicLocaleInfo bli);
	String[] getListItems();
	String[] getListItemsLocal();
	String[] getODAListItems();
	void clearListItems() throws F1Exception;
	void clearTableValues() throws F1Exception;
	void setTableParameters(ReportParameter[] columnParameters) throws F1Exception;
	ReportParameter getTableParameter(int iColumn);
	ReportParameter getTableParameter(String structDataColumnName);
	void addTableValues(String[] strValues, BasicLocaleInfo bli) throws F1Exception;
	void addTableValues(String[] strValues) throws F1Exception;
	void addTableValuesLocal(String[] strValues) throws F1Exception;
	String getTableValue(int iRow, int iColumn, BasicLocaleInfo bli);
	String getTableValue(int iRow, int iColumn);
	String getTableValueLocal(int iRow, int iColumn);
	double getTableValueNumber(int iRow, int iColumn) throws F1Exception;
	Date getTableValueDate(int iRow, int iColumn) throws F1Exception;
	Date getTableValueTime(int row, int col) throws F1Exception;
	Date getTableValueTimeStamp(int iRow, int iColumn) throws F1Exception;
	int getTableColumnCount();
	int getTableRowCount();
	void updateDefinedName() throws F1Exception;
	EControlType getControlType();
	Date getDate() throws F1Exception;
	Date getTime() throws F1Exception;
	Date getTimeStamp() throws F1Exception;
	void setControlType(EControlType controlType) throws F1Exception;
	String getGroupName();
	void setGroupName(String groupName) throws F1Exception;
	String getDisplayName();
	void setDisplayName(String displayName) throws F1Exception;
	String getDescription();
	void setDescription(String description) throws F1Exception;
	String getDefaultValue(BasicLocaleInfo bli);
	String getDefaultValue();
	String getDefaultODAValue() throws F1Exception;
	String getDefaultROPValue();
	String getTableROPValue(int iRow, int iColumn);
	String getTableODAValue(int iRow, int iColumn) throws F1Exception;
	String getDefaultValueLocal();
	void setDefaultValue(String value, BasicLocaleInfo bli) throws F1Exception;
	void setDefaultValue(String value) throws F1Exception;
	void setDefaultValueLocal(String strValue) throws F1Exception;
	void clearStruct() throws F1Exception;
	int getStructCount();
	void setStructParameters(ReportParameter[] structParameter) throws F1Exception;
	void addStructParameter(ReportParameter structParameter) throws F1Exception;
	ReportParameter getStructParameter(int iIndex);
	ReportParameter getStructParameter(String structDataColumnName);
	ReportParameterImpl getImpl();
	BookImpl getBookImpl();
	void addQueryAssociation(DataQuery dataQuery);
	boolean removeQueryAssociation(DataQuery dataQuery);
	void updateAssociatedQueryConnectionName(String strPreviousConnectionName, String strConnectionName);
	void updateAssociatedQueryName(String strConnectionName, String strPreviousQueryName, String strQueryName);
	boolean isAssociatedWithQuery(DataQuery dataQuery);
	double getValueNumber() throws F1Exception;
	double getDefaultValueNumber() throws F1Exception;
	void setTypeAndValue(EType eType, String strValue) throws F1Exception;
	boolean isNameAndTypeChangeable();
}
