package com.f1j.ss.report;

import com.obvivio.ers.util.AcReportParameterCollection_8;
import com.obvivio.ers.util.AcReportParameter_8;
import com.obvivio.util.AcDataType;
import com.obvivio.util.Collections;
import com.obvivio.util.NativeDataType;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQueryParamCollection;
import com.f1j.data.query.DatabaseQueryParameter;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcValue;
import com.f1j.ss.DefinedName;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.report.ReportParameter.EControlType;
import com.f1j.ss.report.ReportParameter.EType;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.ExtendedLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.Reader;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;
import com.f1j.util.StringParser;
import com.f1j.util.ValueFormat;
import com.f1j.util.Writer;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
	A report parameter.
	Can optionally be associated with a defined name of the same name.
*/
public class ReportParameterImpl extends SharedIndexObj {

	private final BookImpl m_bookImpl;

	private final StringParser m_strParser;
	
	// formatting locales
	private final BasicLocaleInfo m_bliAPI, m_bliBook;

	// fields that describe the parameter
	private String m_strGroupName;
	private String m_strName;
	private EType m_eType = EType.EString;
	private String m_strValue;
	private String m_strDefaultValue;
	private int m_iFlags = kDefinedNameMask + kRequiredMask;
	private String m_strDisplayName;
	private String m_strDescription;
	private EControlType m_controlType = EControlType.ETextField;
	private StringArray m_saListItems = new StringArray(null, false, false, false);
	
	// pending value and type, applied by updateValueAndType()
	private String m_strUpdateValue;
	private EType m_eUpdateType;
	private boolean m_bUpdateSet;

	// prevent infinite recursion when calling setDefinedName()
	private boolean m_bSettingDefinedName;
	
	// associated queries
	private List m_queryAssociations = new LinkedList();

	// tables
	private final ParameterTable m_table = new ParameterTable();
	
	// structures
	private final List m_structParams = new LinkedList();
	
	// used for adhoc parameter bindings
	private String m_adhocQueryColumnName;
	private EType m_adhocQueryColumnType = EType.EString;
	private String m_strListSQL;
	
	// flags
	private static final int kDefinedNameMask 		= 0x0001; 
	private static final int kHiddenMask 			= 0x0002;
	private static final int kOutputMask 			= 0x0004;
	private static final int kPasswordMask 			= 0x0008;
	private static final int kRequiredMask 			= 0x0010;
	private static final int kStrippedMask 			= 0x0020;
	private static final int kInputOutputMask 		= 0x0040;
	private static final int kODAMask 				= 0x0100; // mask for the ODA flag
	private static final int kDynamicValueListMask 	= 0x0200; // mask for dynamic value list
	private static final int kVersion9Mask 			= 0x0400;
	private static final int kValueNull 			= 0x1000;
	private static final int kDefaultNull 			= 0x2000;
	private static final int kHasPrefix				= 0x4000;
			
	private API	m_api;

	public ReportParameterImpl(final BookImpl bookImpl) {
		this.m_bookImpl = bookImpl;
		// The parser is released back to the group at once but kept in this field.
		// getStringParser(String) reinitialises it on each use, so this instance must not be used
		// across calls that might also take it from the group.
		m_strParser = this.m_bookImpl.getGroup().getStringParser();
		bookImpl.getGroup().release(m_strParser);
		
		// The API locale is the fixed locale that stored values use. The book locale is used for
		// user-facing ("Local") input and output.
		m_bliAPI = bookImpl.getGroup().getBasicLocaleInfo(536870912);
		m_bliBook = bookImpl.getGroup().getBasicLocaleInfo();
	}

	BookImpl getBookImpl() {
		return m_bookImpl;
	}

	public void sharedCopy(final Const objSrc, final CopyInfo copyInfo) {
		final ReportParameterImpl paramSrc = (ReportParameterImpl)objSrc;
		m_strGroupName = paramSrc.m_strGroupName;
		m_strName = paramSrc.m_strName;
		m_eType = paramSrc.m_eType;
		m_strValue = paramSrc.m_strValue;
		m_strDefaultValue = paramSrc.m_strDefaultValue;
		m_iFlags = paramSrc.m_iFlags;
		m_strDisplayName = paramSrc.m_strDisplayName;
		m_strDescription = paramSrc.m_strDescription;
		// The list items are copied into a new StringArray, so adding items to the copy does not
		// change the source's list.
		m_saListItems = new StringArray(paramSrc.m_saListItems.getArray(), false, false, false);
		m_controlType = paramSrc.m_controlType;
		m_strUpdateValue = paramSrc.m_strUpdateValue;
		m_eUpdateType = paramSrc.m_eUpdateType;
		m_bUpdateSet = paramSrc.m_bUpdateSet;

		// tables
		m_table.copy( paramSrc.m_table );
		
		// structures
		clearStruct();
		for (int i = 0; i < paramSrc.getStructCount(); i++) {
			// Struct members and query associations are cloned, not shared, so changes to the copy
			// do not reach the source.
			final ReportParameterImpl struct = paramSrc.getStructParameter(i).clone((BookImpl)null);
			addStructParameter(struct);
		}

		m_queryAssociations.clear();
		for (int i = 0; i < paramSrc.getAssociatedQueryCount(); i++) {
			m_queryAssociations.add(paramSrc.getAssociatedQuery(i).clone());
		}
		m_strListSQL = paramSrc.m_strListSQL;
		m_adhocQueryColumnName = paramSrc.m_adhocQueryColumnName;
		m_adhocQueryColumnType = paramSrc.m_adhocQueryColumnType;

	}

	public Mutable sharedNewInstance(final com.f1j.util.CopyInfo copyInfo) {
		BookImpl dstBook = m_bookImpl;
		if (copyInfo != null && copyInfo instanceof com.f1j.ss.CopyInfo){
			if (((com.f1j.ss.CopyInfo)copyInfo).getDstBook() != null){
				dstBook = ((com.f1j.ss.CopyInfo)copyInfo).getDstBook();
			}
		}
		return new ReportParameterImpl(dstBook);
	}

	public int compare(final Const objSrc, final CopyInfo unused) {
		final ReportParameterImpl paramSrc = (ReportParameterImpl)objSrc;

		// Parameters match by name only, since a non-zero result means they differ. Type and value
		// are not compared.
		if (ObjConst.strEqual(m_strName, paramSrc.m_strName)) {
			return 0;
		}
		return 1;
	}

	public ReportParameterImpl clone(final BookImpl bookImpl) {
		// A null book means the clone stays in the same book as this parameter.
		final ReportParameterImpl param = new ReportParameterImpl(bookImpl == null ? this.m_bookImpl : bookImpl);
		param.copy(this, null);
		return param;
	}

	/**
		Gets the parent group.
		
		@return The parent group.
	*/
	private Group getGroup() {
		return m_bookImpl.getGroup();
	}

	/**
		Gets the API formatting locale.
	*/
	private BasicLocaleInfo getAPILocale() {
		return m_bliAPI;
	}

	/**
		Gets the Book formatting locale.
	*/
	private BasicLocaleInfo getBookLocale() {
		return m_bliBook;
	}

	/**
		Get the associated defined name, if there is one.
		
		@return The associated defined name, or null.
	*/
	private DefinedName getDefinedName() {

		DefinedName definedName = null;
		if (isDefinedName() && getName() != null) {
			definedName = m_bookImpl.findDefinedName(getName());
		}
		return definedName;
	}

	/**
		Does an associated defined name exist?

		@return true, if an associated defined name exists, else false.
	*/
	private boolean hasDefinedName() {

		return getDefinedName() != null;
	}

	/**
		Flag tests.
		
		@param grfFlag The flag to test.
		@return true, if the flag is set, else false.
	*/
	private boolean isTrue(final int grfFlag) {

		return (m_iFlags & grfFlag) != 0;
	}

	/**
		Update a flag.
		
		@param grfFlag The flag.
		@param bValue The value to set the flag to.
	*/
	private void setFlags(final int grfFlag, final boolean bValue) {

		if (bValue) {
			m_iFlags |= grfFlag;
		} else {
			m_iFlags &= ~grfFlag;
		}
	}

	/**
	 *  Tests whether there is an associated defined name.
	 * 
	 * @see ReportParameterImpl#setDefinedName(boolean)
	 * @return true, if there is an associated defined name, else false.
	 */
	public boolean isDefinedName() {
		return isTrue(kDefinedNameMask);
	}

	/**
	 * 	Associate or disassociate this report parameter with a defined name.
	 * 
	 * 	When the association is removed, an existing defined name is deleted and the
	 * 	current value is kept in the report parameter.
	 *
	 * @see ReportParameterImpl#isDefinedName()
	 * @param bDefinedName true if an associated defined name is desired; false, otherwise.
	 * @return null, or an exception for why a defined name could not be set or removed.
	 */
	public F1Exception setDefinedName(boolean bDefinedName) {
		F1Exception e = null;

		// Runs when the flag changes, and also when the flag is already on but the book has lost
		// the defined name, so that the name is recreated.
		if (bDefinedName != isDefinedName() || (bDefinedName && !hasDefinedName())) {

			// Record the old defined name, unless there was none.
			final DefinedName oldDefinedName = getDefinedName();
			// We want to preserve the value of the report parameter when we remove the defined name.
			final String oldValue = getValue();

			// Update the defined Name flag
			setFlags(kDefinedNameMask, bDefinedName);

			// set/remove defined name according to flag setting (and get the current value)
			try {
				if (bDefinedName) {
					updateDefinedName();
				} else if (oldDefinedName != null) {
					// get rid of the old defined name
					m_bookImpl.deleteDefinedName(m_strName);
					// After the defined name is deleted, the value it held is kept here so the
					// parameter still has a value.
					m_strValue = oldValue;
				}
			} catch (final F1Exception exception) {
				e = exception;
			}
		}
		return e;
	}

	/**
		Set parameter name (this will update any associated defined name).
		
		@param strValue The new name.
		@return null, or an F1Exception if the parameter name could not be changed.
		@see ReportParameterImpl#getName()
	*/
	public F1Exception setName(final String strValue) {
		F1Exception e = null;
		if (!StringHelpers.equals(strValue, m_strName)) {
			if (hasDefinedName()) {
				try {
					getDefinedName().setName(strValue);
					m_strName = strValue;
				} catch(final F1Exception exception) {
					e = exception;
				}
			} else {
				m_strName = strValue;
			}
		}
		return e;
	}

	/**
	 * 	Get the report parameter name. The name is used to match up against the
	 *  name of an associated defined name.
	 * 
	 * @see ReportParameterImpl#setName(String)
	 * @return The name.
	 */
	public String getName() {

		return m_strName;
	}
	
	/**
	 * 	Get the parameter group name.
	 *  
	 * @see ReportParameterImpl#setGroupName(String)
	 * @return The groupName.
	 */
	public String getGroupName() {
		return m_strGroupName;
	}
	
	/**
	 * 	Set the parameter group name. may be null or ""
	 *  
	 * @see ReportParameterImpl#getGroupName()
	 * @param strGroupName
	 */
	public void setGroupName(final String strGroupName) {
		m_strGroupName = StringHelpers.toNullIfPossible(strGroupName);
	}
	
	/**
	 * Set the parameter display name. may be null or ""
	 * 
	 * @param strDisplayName
	 */
	public void setDisplayName(final String strDisplayName) {
		m_strDisplayName = StringHelpers.toNullIfPossible(strDisplayName);
	}

	/**
	 * 	Get the parameter display name.
	 * 
	 * @return The parameter display name, or null.
	 */
	public String getDisplayName() {
		return m_strDisplayName;
	}

	/**
	 * Set the parameter description. may be null or ""
	 * 
	 * @param strDescription
	 */
	public void setDescription(final String strDescription) {
		m_strDescription = StringHelpers.toNullIfPossible(strDescription);
	}

	/**
	 * 	Get the parameter description.
	 * 
	 * @return The parameter description, or null.
	 */
	public String getDescription() {
		return m_strDescription;
	}

	/**
	 * Set the parameter default value. May be null. A non-null default also becomes the value
	 * if the value is null or empty.
	 * 
	 * @param strDefaultValue
	 */
	public void setDefaultValue(String strDefaultValue ) {
		m_strDefaultValue = strDefaultValue;
		if(m_strDefaultValue != null && StringHelpers.isNullOrEmpty(m_strValue)) {
			setValue(m_strDefaultValue);
		}
	}
	
	/**
	 * 
	 * @return The parameter default value.
	 * @see ReportParameterImpl#getEvaluatedDefaultValue() 
	 */
	public String getDefaultValue() {
		return m_strDefaultValue;
	}

	/**
	 * 	Change the parameter type and value at the same time.
	 * 
	 * @see ReportParameterImpl#setValue(String)
	 * @param type [IN] The new type.
	 * @param strValue [IN] The new value.
	 * @return null, or an F1Exception if the value could not be changed.
	 */
	private F1Exception setTypeAndValue(final EType type, final String strValue) {

		setType(type);
		return setValue(strValue);
	}

	/**
	 * @param type
	 */
	public void setType(final AcDataType type) {
		setType(EType.fromAcDataType(type));
	}

    /**
	 * 	Change the parameter type. Does not change any formula.
	 * 
	 * @see ReportParameterImpl#setValue(String)
	 * @param eType The new type.
	 */
	public void setType(final EType eType) {
		m_eType = eType;
	}

	/**
	 * 	Get the parameter type.
	 * 
	 * @return The parameter type.
	 */
	public EType getType() {

		return m_eType;
	}

	/**
	 * 	Get the type suitable for calling setDefinedName.
	 * 
	 * @return The type.
	 */
	private short getShortType() {

		short type = 0;
		if (m_eType.isTable()) {
			type = EType.EString.getShortType();
		} else {
			type = m_eType.getShortType();
		}
		return type;
	}

	/**
	 * 	Update the defined name value.
	 * 	
	 * @param value The new value.
	 * @return null, or an F1Exception if the defined name could not be updated.
	 */
	private F1Exception setDefinedName(final String value) {
		try {
			// Set before calling into the book so that the book's call back into
			// setDefinedName(DefinedName) is ignored instead of recursing.
			m_bSettingDefinedName = true;
			short type = getShortType();
			String strFormula;
			if (ReportParameterImpl.isFormula(value)) {
				// Type 6 marks the defined name as holding a formula. getValue() checks for the
				// same code to put back the leading "=".
				type = 6;
				strFormula = getFormulaString(value);
			} else {
				// For string, table and struct types, quotes are doubled before the value is
				// stored as the defined name's formula text. unFixup() in getValue() reverses
				// this.
				strFormula = fixup(value);
			}
			// Table types are stored as string (see getShortType()), because the defined name has
			// no table type.
			m_bookImpl.setDefinedName(null, null, 0, 0, getName(), strFormula, 
					getAPILocale(),true, isStripped(), type);
			return null;
		} catch (final F1Exception exception) {
			return exception;
		} finally {
			m_bSettingDefinedName = false;
		}
	}

	/**
	 * 	Update the value. The value is stored even if updating the defined name fails.
	 * 	
	 * @param strValue The new value.
	 * @return null, or an F1Exception if the defined name could not be updated.
	 * @see ReportParameterImpl#getValue()
	 */
	public F1Exception setValue(final String strValue) {
		F1Exception e = null;
		// The defined name is updated first, but m_strValue is set even when that fails, so the
		// parameter and the defined name can differ after an error.
		if (hasDefinedName()) {
			e = setDefinedName(strValue);
		}
		m_strValue = strValue;
		return e;
	}
	
	/**
	 * Get the underlying string value of a defined name.
	 * 
	 * @param definedName A defined name
	 * @return The formula string.
	 */
	public static String getFormulaString(final BookImpl bookImpl, final DefinedName definedName) {
		
		return definedName.getFormula() == null ? null : definedName.getFormula(bookImpl, 0, 0, bookImpl.getGroup().getBasicLocaleInfo());
	}

	/**
	 * 	Get the underlying value.
	 * 
	 * @return The value, maybe a formula, in the report parameter format.
	 * @see ReportParameterImpl#getEvaluatedValue() 
	 */
	public String getValue() {

		String result = m_strValue;
		if (hasDefinedName()) {

			final DefinedName definedName = getDefinedName();
			if (definedName.getFormula() != null) {

				final String strFormula = definedName.getUnparsedFormula(
						m_bookImpl, 0, 0, getAPILocale());

				// An empty formula with no stored value gives null rather than "", so a parameter
				// with no value stays null.
				result = strFormula == null ||  strFormula.length() == 0 && m_strValue == null ? null : unFixup(strFormula);
				if(result != null && definedName.getType() == 6) {
					result =  "=" + result;
				}
				// Keeps the cached value in step with the defined name, so the value survives if
				// the association is later removed.
				m_strValue = result;
			}
		}
		// Formula-typed parameters return the formula without its leading "=".
		if(getType().isFormula()) {
			result = getFormulaString(result);
		}
		return result;
	}

	/**
	 * Get the column name binding
	 *  
	 * @see ReportParameterImpl#setAdhocQueryColumnName(String)
	 * @return The column name binding
	 */
	public String getAdhocQueryColumnName() {
		return m_adhocQueryColumnName;
	}
	
	/**
	 * Set the column name binding.
	 * 
	 * @see ReportParameterImpl#getAdhocQueryColumnName()
	 */
	public void setAdhocQueryColumnName(final String strAdhocQueryColumnName) {
		m_adhocQueryColumnName = StringHelpers.toNullIfPossible(strAdhocQueryColumnName);
	}
	
	/**
	 * The column type to go with the column name binding.
	 * 
	 * @see ReportParameterImpl#setAdhocQueryColumnType(EType)
	 * @return The parameter type.
	 */
	public EType getAdhocQueryColumnType() {
		return m_adhocQueryColumnType;
	}

	/**
	 * Set the column type.
	 * 
	 * @see ReportParameterImpl#getAdhocQueryColumnType()
	 * @param type The type; null means string.
	 */
	public void setAdhocQueryColumnType(final EType type) {
		m_adhocQueryColumnType = type == null ? EType.EString : type;
	}
	

	/**
	 * 	Tests whether the parameter is an output parameter.
	 * 
	 * @see ReportParameterImpl#setOutput(boolean)
	 * @return true, if the parameter is an output parameter, else false.
	 */
	public boolean isOutput() {
		
		// An input/output parameter reports as both output and input. See isInput().
		return isTrue(kOutputMask) || isInputOutput();
	}

	public boolean isInput() {
		
		return !isOutput() || isInputOutput();
	}
	
	public boolean isInputOutput() {
		
		return isTrue(kInputOutputMask);

	}

	/**
	 * 	Changes whether this is an output parameter.
	 * 	The associated defined name, if any, is updated as well.
	 * 
	 * @param bOutputParameter true if this is an output parameter; false, if it is an input parameter.
	 * @see ReportParameterImpl#isOutput()
	 */
	public void setOutput(final boolean bOutputParameter) {
		
		if (bOutputParameter != isOutput()) {
			if (hasDefinedName()) {
				// The defined name is updated before the flag changes, so the two agree unless the
				// call throws.
				getDefinedName().setOutputParameter(bOutputParameter);
			}
			setFlags(kOutputMask, bOutputParameter);
		}
	}
	
	public void setInputOutput(final boolean bInputOutputParameter) {
		
		if (bInputOutputParameter != isInputOutput()) {
			setFlags(kInputOutputMask, bInputOutputParameter);
			if (hasDefinedName()) {
				// The defined name's output state follows isOutput(), which includes the
				// input/output flag, so it is set only after the flag is updated.
				getDefinedName().setOutputParameter(isOutput());
			}
		}
	}
	
	/**
	 * 	Tests whether the parameter is required.
	 * 
	 * @see	ReportParameterImpl#setRequired(boolean)
	 * @return true, if the parameter is required, else false.
	 */
	public boolean isRequired() {
		
		return isTrue(kRequiredMask);
	}

	/**
	 * 	Changes whether this parameter requires a value.
	 * 
	 * @param bRequiredParameter true if this is a required parameter; false, otherwise.
	 * @see ReportParameterImpl#isRequired()
	 */
	public void setRequired(final boolean bRequiredParameter){
		
		if (bRequiredParameter != isRequired()) {
			setFlags(kRequiredMask, bRequiredParameter);
		}
	}

	/**
	 * 	Tests whether the parameter's value will be stripped of formatting.
	 * 
	 * @see ReportParameterImpl#setStripped(boolean)
	 * @return true, if the parameter value will be formatting stripped, else false.
	 */
	public boolean isStripped() {
		
		return isTrue(kStrippedMask);
	}

	/**
	 * 	Changes whether the parameter's value will be stripped of formatting.
	 * 	The associated defined name, if any, is updated as well.
	 * 	
	 * @param bStrip true if the parameter value will be formatting stripped, else false.
	 * @see ReportParameterImpl#isStripped()
	 */
	public void setStripped(final boolean bStrip) {
		
		if (bStrip != isStripped()) {
			if (hasDefinedName()) {
				getDefinedName().setStripped(bStrip);
			}
			setFlags(kStrippedMask, bStrip);
		}
	}
	
	public boolean isSystem() {
		// Any name starting with "AC_" counts as a system parameter. System parameters reject
		// changes through the API and are left out of addROP8().
		return m_strName != null && m_strName.startsWith("AC_");
	}
	
	public boolean isSystemReportOutputPath() {
		return isSystem() && m_strName.equalsIgnoreCase("AC_REPORT_OUTPUT_PATH");
	}
	
	public void setODA(final boolean oda) {
		if(oda != isODA()) {
			setFlags(kODAMask, oda);
		}
	}
	public boolean isODA() {
		return isTrue(kODAMask);
	}
	
	public void setDynamicValueList(final boolean bDVL) {
		if (bDVL != isDynamicValueListEnabled() ) {
			setFlags(kDynamicValueListMask, bDVL);
		}
	}
	
	public boolean isDynamicValueListEnabled() {
		return isTrue(kDynamicValueListMask);
	}
	
	public void setDynamicValueListSQL(final String strListSQL) {
		m_strListSQL = StringHelpers.toNullIfPossible(strListSQL);
	}

	public String getDynamicValueListSQL() {
		return m_strListSQL;
	}
	
	private static boolean isFormula(final String strValue) {
		// A lone "=" is not a formula, because at least one character must follow the sign.
		return strValue != null && strValue.startsWith("=") && strValue.length() > 1;
	}
	
	// remove =
	private static String getFormulaString(final String strValue) {
		return isFormula(strValue) ? strValue.substring(1) : strValue;
	}

	/**
	 * 	Tests whether the parameter value is a formula.
	 * 
	 * @return true, if the parameter value is a formula.
	 */
	public boolean isFormula() {

		return isFormula(getValue());
	}

	/**
	 * Used by the ROP writers
	 * 
	 * @return The ROP data type; 0 for a formula value.
	 */
	public int getActuateRopFileDataType() {

		int result = 0;
		if (!isFormula()) {
			result = getType().getActuateRopFileDataType();
		}
		return result;
	}

	/**
	 * 	Tests whether the parameter is hidden.
	 * 
	 * @return true, if the parameter is hidden.
	 */
	public boolean isHidden() {
		
		return isTrue(kHiddenMask);
	}
	
	/**
	 * 	Changes whether the parameter is hidden.
	 * 
	 * @param bHideParameter true if the parameter is hidden, else false.
	 */
	public void setHidden(final boolean bHideParameter) {
		
		if (bHideParameter != isHidden()) {
			setFlags(kHiddenMask, bHideParameter);
		}
	}

	/**
	 * 	Tests whether the parameter is a password.
	 * 	Password parameters cannot have item lists.
	 * 
	 * @return true, if the parameter is a password.
	 */
	public boolean isPassword() {
		
		return isTrue(kPasswordMask);
	}
	
	/**
	 * 	Changes whether the parameter is a password.
	 * 
	 * @param bPasswordParameter true if the parameter is a password, else false.
	 */
	public void setPassword(final boolean bPasswordParameter) {
		
		if (bPasswordParameter != isPassword()) {
			setFlags(kPasswordMask, bPasswordParameter);
		}
	}

	/**
	 * @return The parameter control type. May be null.
	 */
	public EControlType getControlType() {
		return m_controlType;
	}

	/**
	 * 	Change the parameter control type.
	 * 
	 * @param type The new control type. May be null.
	 */
	public void setControlType(final EControlType type) {
		m_controlType = type;
	}

	/**
	 * 	Clears the stored update data.
	 */
	public void clearUpdateValueAndType() {
		m_strUpdateValue = null;
		m_eUpdateType = null;
		m_bUpdateSet = false;
	}

	/**
	 * Stores new update data, applied later by updateValueAndType().
	 * Must have already been validated.
	 * 
	 * @see ReportParameterImpl#updateValueAndType()
	 * @param strUpdateValue The new value.
	 * @param eUpdateType The new type. Null means keep the old type.
	 */
	public void setUpdateValueAndType(final String strUpdateValue, final EType eUpdateType) {
		m_strUpdateValue = strUpdateValue;
		m_eUpdateType = eUpdateType;
		m_bUpdateSet = true;
	}
	
	/**
	 * Returns what getValue() will return after a call to updateValueAndType().
	 * 
	 * @return The value.
	 */
	String getPreviewValue() {
		// A pending value is returned even when it is null, because m_bUpdateSet and not the value
		// shows that an update is pending.
		return m_bUpdateSet ? m_strUpdateValue : getValue();
	}
	
	/**
	 * @return The type after a call to updateValueAndType().
	 */
	EType getPreviewType() {
		return m_bUpdateSet && m_eUpdateType != null ? m_eUpdateType : getType();
	}
	
	/**
	 * 	Applies the stored update data, if any, and clears it.
	 * 
	 * @return null, or an F1Exception if the value could not be set.
	 */
	public F1Exception updateValueAndType() {
		F1Exception e = null;
		if (m_bUpdateSet) {
			// A null pending type keeps the current type. The type is set before the value so the
			// value is applied under the new type.
			if (m_eUpdateType != null) {
				setType(m_eUpdateType);
			}
			e = setValue(m_strUpdateValue);
			clearUpdateValueAndType();
		}
		return e;
	}
	
	/**
	 * Returns this parameter, or, if an update is pending, a copy with the pending type and value.
	 *  
	 * @return The parameter to use for a query preview.
	 * @throws F1Exception
	 */
	public ReportParameterImpl getQueryPreviewReportParameter() throws F1Exception {
		ReportParameterImpl result = this;
		
		// A copy is made only when the pending type or value differs, so callers may get this same
		// object back.
		if (getPreviewType() != getType() || ! StringHelpers.equals(getPreviewValue(), getValue() )) {
			result = new ReportParameterImpl(m_bookImpl);
			result.copy(this, null);
			
			// The copy must not touch the defined name.
			result.setFlags(kDefinedNameMask, false);
			
			// Set the value as a string, then switch to the preview type.
			result.setType(EType.EString);

			result.setValue(getPreviewValue());
			result.setType(getPreviewType());
		}
		
		return result;
	}

	/**
	 * Get the JDBC object that may be set into the PreparedStatement, using the pending update data.
	 * 
	 * @see ReportParameterImpl#getJDBCQueryValue(int)
	 * @param sqlType The SQL type, as in java.sql.Types. 
	 * @return The complex value/type object
	 */
	public JDBCValue getJDBCQueryPreviewValue(final int sqlType) throws F1Exception {
		return new JDBCValue(this.getQueryPreviewReportParameter(), sqlType);
	}

	/**
	 * Get the JDBC object that may be set into the PreparedStatement.
	 * 
	 * @see ReportParameterImpl#getJDBCQueryPreviewValue(int)
	 * @param sqlType The SQL type, as in java.sql.Types. 
	 * @return The complex value/type object
	 */
	public JDBCValue getJDBCQueryValue(final int sqlType) throws F1Exception {
		return new JDBCValue(this, sqlType);
	}
	
	/**
	 * 	Sets the required and stripped flags, then the type and value.
	 * 
	 * @param strValue The new value.
	 * @param type The new type.
	 * @param bRequired The required flag.
	 * @param bStripped The stripped flag.
	 * @return null, or an F1Exception if the value could not be set.
	 */
	public F1Exception setParameterValues(final String strValue, final EType type,
				final boolean bRequired, final boolean bStripped) throws F1Exception {

		setRequired(bRequired);
		setStripped(bStripped);

		// update if necessary
		return setTypeAndValue(type, strValue);
	}

	/**
	 * 	Delete this object (removes the associated defined name, if any).
	 */
	public void delete() {
		if (hasDefinedName()) {
			try {
				m_bookImpl.deleteDefinedName(getName());
			} catch (final F1Exception exception) {
				// ignore
			}
		}
	}

	/**
	 *	Here we execute a formula and coerce it to the proper type.
	 *
	 * @param strFormula The formula to evaluate.
	 * @return The result, as a string.
	 */
	private String evaluateFormula(final String strFormula) throws F1Exception {
		String result = strFormula;

		if (strFormula != null) {

			// remove a leading = sign, if one exists
			result = getFormulaString(strFormula);
			if (!StringHelpers.isNullOrEmpty(result)) {

				final CalcValue calcValue = m_bookImpl.getCalcEngine().evaluate(result, (SheetImpl)m_bookImpl.getSheet(0), 0, 0, true, getAPILocale());

				result = null;
				if (calcValue != null) {

					final EType type = getType();

					if (type.isDouble() || type.isDecimal() || type.isCurrency()) {
						result = Double.toString(calcValue.getNumber());

					} else if (type.isDate() || type.isTimeStamp()) {

						// A date result outside the valid date range fails as a bad formula
						// instead of giving an unusable number.
						if (!DateTime.isValidDate(calcValue.getNumber())) {
							throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
						}
						result = Double.toString(calcValue.getNumber());

					} else if (type.isTime()) {

						if (!DateTime.isValidTime(calcValue.getNumber())) {
							throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
						}
						result = Double.toString(calcValue.getNumber());

					} else if (type.isInteger()) {

						// Rounds half up by adding 0.5 before truncating: 2.5 gives 3, but -2.5
						// gives -2 because the cast truncates toward zero.
						result = Integer.toString((int)(calcValue.getNumber() + 0.5));

					} else if (type.isBoolean()) {

						result = calcValue.isTrue() ? "1" : "0";

					} else {

						final CharBuffer charBuffer = new CharBuffer();
						calcValue.getText(charBuffer);
						result = StringHelpers.toNullIfPossible(charBuffer.toString());
					}
				}
			}
		}
		return result;
	}

	/**
	 * 	Given the underlying value string, possibly including formula and leading "=",
	 * 	return the "evaluated" string value.
	 * 	
	 * @see ReportParameterImpl#getValue()
	 * @param strValue value to evaluate
	 * @return The evaluated value, as a string representation.
	 */
	private String getEvaluatedValue(String strValue) throws F1Exception {
		if (strValue != null) {
			// The given value starts formula evaluation when strValue itself is a formula, or
			// when the type is a formula type.
			if (getType().isFormula() || isFormula(strValue)) {

				strValue = evaluateFormula(strValue);

			} else if (getType().isString()) {

				// A string starting with '= (optionally quoted) is a literal, not a formula: drop the apostrophe.
				if (strValue.startsWith("'=")) {
					strValue = strValue.substring(1);

				} else if (strValue.startsWith("\"'=") && strValue.endsWith("\"")) {
					strValue = strValue.substring(1, strValue.length() - 1);
				}
			}
		}
		return strValue;
	}
	
	/**
	 * @see ReportParameterImpl#getEvaluatedValue(String)
	 * @return The evaluated value, as a string representation.
	 */
	public String getEvaluatedValue() throws F1Exception {
		return getEvaluatedValue(getValue());		
	}
	
	/**
	 * 
	 * @see ReportParameterImpl#getEvaluatedValue(String)
	 * @return The evaluated default value, as a string representation.
	 */
	public String getEvaluatedDefaultValue() throws F1Exception {
		return getEvaluatedValue(getDefaultValue());		
	}
	
	private boolean isNullDate(final String strValue) {
		boolean result = false;
		if (getType().isDateOrTime()) {
			final double value = getNumber(strValue);
			// A date/time of 1 counts as null.
			result = strValue == null || Math.abs(value - 1) < 1e-7;
		}
		return result;
	}
	
	private boolean isNullDate() {
		return isNullDate(getValue());
	}
	
	public void write(final Writer writer) throws Exception {

		writer.putString(m_strGroupName);
		writer.putString(m_strName);
		
		m_eType.write(writer);
		writer.putString(m_strValue);
		writer.putString(m_strDefaultValue);

		// Record whether the value and default value were null, so that null and "" can be told apart when read.
		int iFlags = m_iFlags;
		if (m_strValue == null) {
			iFlags |= kValueNull;
		} else {
			iFlags &= (~kValueNull);
		}
		if (m_strDefaultValue == null) {
			iFlags |= kDefaultNull;
		} else {
			iFlags &= (~kDefaultNull);
		}
		// The stored flags always carry kVersion9Mask, so read() knows the list SQL and ad hoc
		// column fields follow the associated queries; dropping it makes newly written files
		// unreadable past that point.
		writer.putInt(iFlags | kVersion9Mask);
		writer.putString(m_strDisplayName);
		writer.putString(m_strDescription);
		
		// write control type
		if (m_controlType != null) {
			m_controlType.write(writer);
		} else {
			// -10001 is written in place of a control type to show there is none.
			writer.putShort((short) -10001);
		}
		
		// write list items
		final int iListCount = m_saListItems == null || !canHaveList() ? 0 : m_saListItems.getSize();		
		writer.putInt(iListCount);
		for (int i = 0; i < iListCount; ++i) {
			writer.putString(m_saListItems.getString(i));
		}
		
		// write table (if present)
		if ( m_eType.isTable() ) {
			m_table.write(writer);
		}
		
		// write struct (if present)
		if ( m_eType.isStruct() ) {
			writer.putInt( getStructCount() );
			for(int i = 0; i < getStructCount(); ++i) {
				getStructParameter(i).write(writer);
			}
		}
		
		// write associated queries
		writer.putInt( getAssociatedQueryCount() );
		for (int i = 0; i < getAssociatedQueryCount(); ++i) {
			final AssociatedQuery queryAssociation = getAssociatedQuery(i);
			queryAssociation.write(writer);
		}
		
		// write adhoc query binding columns info
		writer.putString(m_strListSQL);
		writer.putString(m_adhocQueryColumnName);
		m_adhocQueryColumnType.write(writer);
	}

	/**
	 * 	Returns true if this element type supports list items
	 * 
	 * @return true if this element type supports list items
	 */
	public boolean canHaveList() {
		return m_eType.canHaveList()
			&& m_controlType != null
			&& m_controlType.hasItemList()
			&& !isPassword();
	}
	
	/**
	 * 	Read a saved parameter.
	 * 
	 * @param reader The resource from which to read the state.
	 */
	private void read(final Reader reader) throws Exception {

		m_strGroupName = StringHelpers.toNullIfPossible(reader.getString());
		m_strName = reader.getString();
		
		m_eType = EType.read(reader);
		m_strValue = reader.getString();
		m_strDefaultValue = reader.getString();
		m_iFlags = reader.getInt();

		// The null markers exist only in the stream. They are cleared here so isTrue() never sees
		// them later, and a string read back as null without its marker becomes "" because the
		// writer recorded it as non-null.
		if (isTrue(kValueNull)) {
			m_strValue = null;
			setFlags(kValueNull, false);
		} else if (m_strValue == null) {
			m_strValue = "";
		}

		if (isTrue(kDefaultNull)) {
			m_strDefaultValue = null;
			setFlags(kDefaultNull, false);
		} else if (m_strDefaultValue == null) {
			m_strDefaultValue = "";
		}
		
		if (isODA()) {
			// ODA parameters have their values normalised through validateValue() when read.
			// Formulas are left as they are.
			if (m_strValue != null && m_strValue.length() > 0 && !m_eType.isFormula() && !isFormula(m_strValue)) {
				m_strValue = validateValue(m_strValue);
			}
			if (m_strDefaultValue != null && m_strDefaultValue.length() > 0 && !m_eType.isFormula() && !isFormula(m_strDefaultValue)) {
				m_strDefaultValue = validateValue(m_strDefaultValue);
			}
		}

		m_strDisplayName = StringHelpers.toNullIfPossible(reader.getString());
		m_strDescription = StringHelpers.toNullIfPossible(reader.getString());
		
		// read control type
		m_controlType = EControlType.read(reader);
		
		final int iListCount = reader.getInt();
		for (int i = 0; i < iListCount; ++i) {
			addListItem(reader.getString());
		}
		
		if ( m_eType.isTable() ) {
			m_table.read(m_bookImpl, reader);
		}
		
		if ( m_eType.isStruct() ) {
			final int iParamCount = reader.getInt();
			for(int i = 0; i < iParamCount; ++i) {
				addStructParameter( createParameter(m_bookImpl, reader) );
			}
		}

		// read associated queries
		final int iQueryCount = reader.getInt();
		for (int i = 0; i < iQueryCount; ++i) {
			m_queryAssociations.add(new AssociatedQuery(reader));
		}
		
		// Streams without kVersion9Mask end after the associated queries, so these three fields
		// are read only when the writer set the flag.
		if (isTrue(kVersion9Mask)) {
			m_strListSQL = StringHelpers.toNullIfPossible(reader.getString());
			m_adhocQueryColumnName = StringHelpers.toNullIfPossible(reader.getString());
			m_adhocQueryColumnType = EType.read(reader);
		}
	}
	
	private ReportParameterImpl(final BookImpl bookImpl, final Reader reader) throws Exception {
		this(bookImpl);
		read(reader);
	}

	private ReportParameterImpl(
			final BookImpl bookImpl,
			final String strName, final EType eType, final String strValue, final boolean bOutput, final boolean bRequired,
			final boolean bStripped) {

		this(bookImpl);

		m_strName = strName;
		m_eType = eType;
		m_strValue = strValue;
		// This constructor starts from zero flags, so the field default's defined-name and
		// required bits do not apply.
		m_iFlags = 0;
		setFlags(kOutputMask, bOutput);
		setFlags(kRequiredMask, bRequired);
		setFlags(kStrippedMask, bStripped);
		
		// table parameters can't have defined names
		setFlags(kDefinedNameMask, !eType.isTable());
	}
	
	/**
	 * 	Read a report parameter.
	 * 	
	 * @param bookImpl
	 * @param reader
	 * @return The parameter read.
	 * @throws Exception
	 */
	public static ReportParameterImpl createParameter(final BookImpl bookImpl, final Reader reader) throws Exception {
		return new ReportParameterImpl(bookImpl, reader);
	}
	
	/**
	 * 	Create and initialize a report parameter.
	 * 
	 * @param bookImpl The Book.
	 * @param strName The name.
	 * @param eType The type.
	 * @param strValue The value string (may be null or =formula).
	 * @param bOutput True if this is an output parameter.
	 * @param bRequired True if this parameter is required.
	 * @param bStripped True if formatting should be stripped for this parameter.
	 * @return The new parameter.
	 */
	public static ReportParameterImpl createReportParameter(
			final BookImpl bookImpl,
			final String strName, final EType eType, final String strValue,
			final boolean bOutput, final boolean bRequired, final boolean bStripped) {

		return new ReportParameterImpl(bookImpl, strName, eType, strValue, bOutput, bRequired, bStripped);
	}

	/**
	 *	This creates a report parameter from the defined name of that name, if any.
	 */
	public static ReportParameterImpl createReportParameter(final BookImpl bookImpl, final String name, final boolean bOutput, final boolean bRequired, boolean bWithValue) throws F1Exception {
		final DefinedName definedName = bookImpl.findDefinedName(name);
		EType type = EType.EString;
		boolean bStripped = true;
		String strValue = null;

		if (definedName != null) {
			// A defined-name type of 0 or less falls back to string.
			type = definedName.getType() > 0 ? EType.getType(definedName.getType()) : EType.EString;
			if (bWithValue)
				strValue = getFormulaString(bookImpl, definedName);
			bStripped = definedName.isStripped();
		}					
		return new ReportParameterImpl(bookImpl, name, type, strValue, bOutput, bRequired, bStripped);
	}
	
	public void updateDefinedName() throws F1Exception {
	
		final DefinedName definedName = getDefinedName();
		// A value missing on the parameter is taken from the defined name's formula before the two
		// are synchronised.
		if (definedName != null && definedName.getFormula() != null && m_strValue == null) {
			m_strValue = getFormulaString(m_bookImpl, definedName);
		}

		// Make defined name correspond to value, if no formula in defined name.
		if (isDefinedName() && (!hasDefinedName() || getDefinedName().getFormula() == null)) {

			final F1Exception exception = setDefinedName(m_strValue);
			if (exception != null) {
				throw exception;
			}
			getDefinedName().setOutputParameter(isOutput());
		}
	}

	/**
	 * Add a new item to the end of the list of values for this parameter.
	 * 
	 * @param strValue The item to be added to the item list.
	 */
	public void addListItem(final String strValue) {
		m_saListItems.add(strValue);
	}

	public String[] getListItems() {
		// An empty list returns null, not an empty array.
		return m_saListItems.getSize() == 0 ? null : m_saListItems.getArray();
	}
	
	public String[] getODAListItems() {
		final String strValues[] = getListItems();
		if(strValues != null) {
	    	for(int i = 0; i < strValues.length; i++) {
	    		// Converts each item in place in the array that getListItems() returned.
	    		strValues[i] = getODAValue(strValues[i]);
	    	}
		} else {
			return strValues;
		}
		return strValues;
	}

	/**
	 * Clear the list of values for this parameter.
	 */
	public void clearListItems() {
		m_saListItems.clear();
	}

	/**
	 * 	Remove all parameters from the struct.
	 */
	public void clearStruct() {
		m_structParams.clear();
	}

	public int getStructCount() {
		return m_structParams.size();
	}
	
	public void setStructParameters(final ReportParameterImpl[] structParameters) {
		
		clearStruct();
		if (structParameters != null) {
			for(int i = 0; i < structParameters.length; ++i) {
				addStructParameter(structParameters[i]);
			}
		}
	}

	/**
	 * Add a new struct parameter.
	 * 
	 * @param structParameter The parameter to add.
	 */
	public void addStructParameter(final ReportParameterImpl structParameter) {
		m_structParams.add(structParameter);
		
		// also add it as a table column
		m_table.addParameter(structParameter);
	}

	public ReportParameterImpl getStructParameter(final int structDataColumn) {
		return (ReportParameterImpl)m_structParams.get(structDataColumn);
	}

	public ReportParameterImpl getStructParameter(final String structDataColumnName) {
		ReportParameterImpl structParameter = null;
		// The search runs from the last member, so when names repeat the last match wins. No match
		// returns null.
		for (int index = getStructCount() - 1; index >= 0; --index) {
			final ReportParameterImpl setStructParameterName = getStructParameter(index);
			if (StringHelpers.equals(structDataColumnName, setStructParameterName.getName())) {
				structParameter = setStructParameterName;
				break;
			}
		}
		return structParameter;
		
	}
	
	private String fixup(String value) {
		if (value != null && (getType().isString() || getType().isTable() || getType().isStruct())) {
			value = StringHelpers.doubleUpQuotes(value, true);
		}
		return value;
	}
	
	private String unFixup(String value) {
		if (value != null && (getType().isString() || getType().isTable() || getType().isStruct())) {
			value = StringHelpers.undoubleQuotes(value);
		}
		return value;
	}
	
	public void clearTableValues() {
		m_table.clearValues();
	}

	public void setTableParameters(final ReportParameterImpl[] columnParameters) {
		m_table.setParameters(columnParameters);
	}

	/**
	 * Get a table parameter (to get its type info and/or name).
	 * 
	 * @param iColumn The column number, from 0.
	 * @return The column parameter.
	 */
	public ReportParameterImpl getTableParameter(final int iColumn) {
		return m_table.getParameter(iColumn);
	}

	public ReportParameterImpl getTableParameter(final String structDataColumnName) {
		ReportParameterImpl tableColumn = null;
		for (int i = getTableColumnCount() - 1; i >= 0; --i) {
				
			final ReportParameterImpl setTableColumn = getTableParameter(i);
			if (StringHelpers.equals(structDataColumnName, setTableColumn.getName())) {
				tableColumn = setTableColumn;
				break;
			}
		}
		return tableColumn;
	}

	/**
	 * Add a row to the table.
	 * 
	 * @param strValues ALL table values.
	 */
	public void addTableRow(final String[] strValues) throws F1Exception {
		
		m_table.addRow(strValues);
	}

	public Iterator getMemberParameters() {
		if ( getType().isTable() ) {
			return new ReportParameterImplClosure(this);
		} else if ( getType().isStruct() ) {
			return new ReportParameterImplClosure2(this);
		} else {
			return new Collections.EmptyIterator();
		}
	}

	/**
	 * Retrieve a cell in a table input parameter.
	 * 
	 * @param iRow
	 * @param iColumn
	 */
	public String getTableValue(final int iRow, final int iColumn) {
		
		return m_table.getValue(iRow, iColumn);
	}
	
	/**
	 * Retrieve a cell in a table input parameter, evaluated with the column parameter's type.
	 * 
	 * @param iRow
	 * @param iColumn
	 * @return The evaluated value.
	 * @throws F1Exception
	 */
	public String getEvaluatedTableValue(final int iRow, final int iColumn) throws F1Exception {
		
		return m_table.getParameter(iColumn).getEvaluatedValue(m_table.getValue(iRow, iColumn)); 
	}

	/**
	 * @return The number of table columns.
	 */
	public int getTableColumnCount() {
		return m_table.getColumnCount();
	}

	/**
	 * @return The number of table rows.
	 */
	public int getTableRowCount() {
		return m_table.getRowCount();
	}

	/**
	 * 	Update name, type and flags from the given defined name.
	 * 	Ignored while this parameter is itself setting its defined name.
	 * 	
	 * @param definedName The defined name.
	 */
	void setDefinedName(final DefinedName definedName) throws F1Exception {

		if (!m_bSettingDefinedName) {
			setName(definedName.getName());
			setType(EType.getType(definedName.getType()));
			setStripped(definedName.isStripped());
			setOutput(definedName.isOutputParameter());
			setDefinedName(true);
			setHidden(definedName.isHidden());
		}
	}

	public ReportParameter getAPI() {
		if (m_api == null) {
			m_api = new API();
		}
		return m_api;
	}

	/**
	 * Remove all query associations.
	 */
	public void clearAssociatedQueries() {
		m_queryAssociations.clear();
	}

	public static ReportParameterImpl fromAPI(final ReportParameter api) {
		return api == null ? null : ((API)api).getImpl();
	}
	
	protected class API implements ReportParameter, Collections.Collector {
		
		private void validateChange() throws F1Exception {
			// Error 106 means the parameter cannot be changed. ODA and system parameters reject
			// every setter that calls this.
			if (isODA() || isSystem()) {	// ODA and system parameters cannot be changed
				throw new F1Exception((short) 106);
			}
		}

		public String getName() {
			return ReportParameterImpl.this.getName();
		}

		private void throwIt(final F1Exception exception) throws F1Exception {
			if (exception != null) {
				throw exception;
			}
		}
		
		public void setName(final String strValue) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				throwIt(ReportParameterImpl.this.setName(strValue));
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public boolean isDefinedName() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isDefinedName();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void setDefinedName(final boolean bParamDefinedName) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				throwIt(ReportParameterImpl.this.setDefinedName(bParamDefinedName));
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public EType getType() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getType();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public Object collect(final Object object) {
			return ((ReportParameterImpl)object).getAPI();
		}

		public Iterator getMemberParameters() {
			m_bookImpl.getLock();
			try {
				return Collections.collect(ReportParameterImpl.this.getMemberParameters(), this);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public NativeDataType getNativeDataType(final DataQuery dataQuery) {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getNativeDataType(dataQuery);
			} finally {
				m_bookImpl.releaseLock();
			}	
		}

		public void setType(final AcDataType acDataType)  throws F1Exception {
			if(acDataType == null) {
				throw new F1Exception((short) 2);
			}
			m_bookImpl.getLock();
			try {
				validateChange();
				// Get the value formatted in the api locale.
				validateValue(EType.fromAcDataType(acDataType), getValue(), getAPILocale());
				
				ReportParameterImpl.this.setType(acDataType);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setType(final EType type) throws F1Exception {
			if(type == null) {
				throw new F1Exception((short) 2);
			}
			m_bookImpl.getLock();
			try {
				validateChange();
				validateValue(type, getValue(), getAPILocale());
				ReportParameterImpl.this.setType(type);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		private String getFormattedValue(final BasicLocaleInfo bli, String strValue) {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.formatValue(strValue, bli, ReportParameterImpl.isFormula(strValue));
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		private String getEvaluatedValue(final BasicLocaleInfo bli, final String strValue) {
			String strReturnValue = strValue;
			m_bookImpl.getLock();
			try {
				if (!getType().isFormula()) {
					strReturnValue = ReportParameterImpl.this.formatValue(strValue, bli, false);
				}
				
			} finally {
				m_bookImpl.releaseLock();
			}
			return strReturnValue;
		}
		
		public String getValue(final BasicLocaleInfo bli) {
			m_bookImpl.getLock();
			try {
				return getFormattedValue(bli, ReportParameterImpl.this.getValue());
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getValue() {
			return getValue(getAPILocale());
		}
		
		public String getODAValue() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getODAValue();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getROPValue() {
			m_bookImpl.getLock();
			try {
				return getFormattedValue(getAPILocale(), ReportParameterImpl.this.getROPValue());
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String getValueLocal() {
			return getValue(getBookLocale());
		}

		private BasicLocaleInfo getAPILocale() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getAPILocale();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		private BasicLocaleInfo getBookLocale() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getBookLocale();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void setValue(final String value, final BasicLocaleInfo bli) throws F1Exception {
			String strValue = value;
			m_bookImpl.getLock();
			try {
				// A null value for a required input parameter falls back to the default value.
				if (strValue == null && isRequired() && !isOutput()) {
					// A required input parameter set to null uses the default instead. If there is
					// no default, error 2 is thrown.
					strValue = getDefaultValue();
					if (strValue == null) {
						ObjConst.throwF1Exception((short) 2);
					}
				}
				// Does regular validation, formula => double coercion, etc.
				strValue = validateValue(getType(), strValue, bli);
				throwIt(ReportParameterImpl.this.setValue(strValue));
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void setValue(final String value) throws F1Exception {

			setValue(value, getAPILocale());
		}
		
		public void setValueLocal(final String strValue) throws F1Exception  {

			setValue(strValue, getBookLocale());
		}

		public boolean isRequired() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isRequired();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setRequired(final boolean bRequiredParameter) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setRequired(bRequiredParameter);
			} finally {
				m_bookImpl.releaseLock();
			}
			
		}

		public boolean isSystem() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isSystem();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public boolean isSystemReportOutputPath() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isSystemReportOutputPath();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getEvaluatedValue() throws F1Exception {
			m_bookImpl.getLock();
			try {
				// Uses the query value, so a null date/time gives null instead of being formatted.
				return getEvaluatedValue(getAPILocale(), ReportParameterImpl.this.getQueryValue());
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String getEvaluatedValueLocal() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return getEvaluatedValue(getBookLocale(), ReportParameterImpl.this.getQueryValue());
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public int getActuateRopFileDataType() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getActuateRopFileDataType();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public boolean isDynamicValueListEnabled() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isDynamicValueListEnabled();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getDynamicValueListSQL() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getDynamicValueListSQL();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public EType getAdhocQueryColumnType() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getAdhocQueryColumnType();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getAdhocQueryColumnName() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getAdhocQueryColumnName();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public boolean isODA() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isODA();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setODA(final boolean oda) throws F1Exception {
			m_bookImpl.getLock();
			try {
				if(isSystem()) {
					throw new F1Exception((short) 106);
				}
				ReportParameterImpl.this.setODA(oda);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public boolean isStripped() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isStripped();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setStripped(final boolean bStripParameter) {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.setStripped(bStripParameter);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public boolean isOutput() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isOutput();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setOutput(final boolean bOutput) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setOutput(bOutput);
			} finally {
				m_bookImpl.releaseLock();
			}
		}		
		
		public boolean isInputOutput() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isInputOutput();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void setInputOutput(final boolean bInputOutput) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setInputOutput(bInputOutput);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public boolean isHidden() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isHidden();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setHidden(final boolean hide) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setHidden(hide);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public boolean isPassword() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isPassword();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setPassword(final boolean password) throws F1Exception{
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setPassword(password);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void delete() {
			// Only removes associated defined name, if any.
			// (Does NOT remove parameter from report parameter list).
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.delete();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void setParameterValues(final String value, final EType type, final boolean bRequired, final boolean bStripped) throws F1Exception {
			// Does regular validation, formula => double coercion, etc.
			m_bookImpl.getLock();
			try {
				validateChange();
				// The value is validated in the book locale before the flags and type are set.
				throwIt(ReportParameterImpl.this.setParameterValues(validateValue(type, value, getBookLocale()), type, bRequired, bStripped));
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void clearUpdateValueAndType() {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.clearUpdateValueAndType();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setUpdateValueAndType(final String strUpdateValue, final EType eUpdateType) throws F1Exception {
			// A null update type keeps the current type; the value is validated against that type.
			m_bookImpl.getLock();
			try {
				final EType eType = eUpdateType == null ? getType() : eUpdateType;
				// The value is validated against the current type when no new type is given, but
				// the null type is stored, so the update keeps the old type.
				ReportParameterImpl.this.setUpdateValueAndType(validateValue(eType, strUpdateValue, getBookLocale()), eUpdateType);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public boolean hasDefinedName() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.hasDefinedName();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void write(final Writer writer) throws Exception {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.write(writer);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void updateValueAndType() throws F1Exception {
			m_bookImpl.getLock();
			try {
				throwIt(ReportParameterImpl.this.updateValueAndType());
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void addListItem(final String strValue, final BasicLocaleInfo bli) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				// Does regular validation, formula => double coercion, etc.
				final String value = validateValue(getType(), strValue, bli);
				ReportParameterImpl.this.addListItem(value);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void addListItem(final String strValue) throws F1Exception {
			addListItem(strValue, getAPILocale());
		}

		public void addListItemLocal(final String strValue) throws F1Exception {	
			addListItem(strValue, getBookLocale());
		}
		
		public String[] getListItems(final BasicLocaleInfo bli) {
			m_bookImpl.getLock();
			try {
				final String strItems[] = ReportParameterImpl.this.getListItems();
				if(strItems != null) {
					for(int i = 0; i < strItems.length; i++) {
						strItems[i] = formatValue(strItems[i], bli, ReportParameterImpl.isFormula(strItems[i]));
					}
					return strItems;
				} else {
					return strItems;
				}
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String[] getListItems() {
			return getListItems(getAPILocale());
		}
		
		public String[] getListItemsLocal() {
			return getListItems(getBookLocale());
		}

		public String[] getODAListItems() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getODAListItems();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void clearListItems() throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.clearListItems();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		/**
		 * 	Checks if this report parameter is a table - if not, throws an exception.
		 */
		private void validateTable() throws F1Exception {
			if(!getType().isTable()) {
				throw new F1Exception((short) 73);
			}
		}

		public void clearTableValues() throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateTable();
				ReportParameterImpl.this.clearTableValues();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setTableParameters(final ReportParameter[] columnParameters) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				// A null array clears all the columns; see ParameterTable.setParameters().
				final ReportParameterImpl[] cols = columnParameters == null ? null : new ReportParameterImpl[columnParameters.length];
				for(int i = 0; columnParameters != null && i < columnParameters.length; ++i) {
					cols[i] = columnParameters[i].getImpl();
				}
				ReportParameterImpl.this.setTableParameters(cols);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public ReportParameter getTableParameter(final int iColumn) {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableParameter(iColumn).getAPI();
			} finally {
				m_bookImpl.releaseLock();
			}		
		}
		
		public ReportParameter getTableParameter(final String structDataColumnName) {
			m_bookImpl.getLock();
			try {
				// Throws NullPointerException when no column has this name, because the lookup
				// returns null.
				return ReportParameterImpl.this.getTableParameter(structDataColumnName).getAPI();
			} finally {
				m_bookImpl.releaseLock();
			}		
		}

		private String[] validateRow(final String[] strValues, final BasicLocaleInfo bli) throws F1Exception {
			// A row must have exactly one value per column, otherwise error 2 is thrown.
			if ( strValues == null || strValues.length != getTableColumnCount() ) {
				ObjConst.throwF1Exception((short) 2);
			}
			
			final String[] values = new String[strValues.length];
			for(int i = 0; i < strValues.length; ++i) {
				values[i] = validateValue(ReportParameterImpl.this.getTableParameter(i).getType(), strValues[i], bli);
			}
			
			return values;
		}
		
		public void addTableValues(final String[] strValues, final BasicLocaleInfo bli) throws F1Exception {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.addTableRow(validateRow(strValues, bli));
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void addTableValues(final String[] strValues) throws F1Exception {
			addTableValues(strValues, getAPILocale());
		}
		
		public void addTableValuesLocal(final String[] strValues) throws F1Exception {	
			addTableValues(strValues, getBookLocale());
		}	

		public String getTableValue(final int iRow, final int iColumn, final BasicLocaleInfo bli) {
			m_bookImpl.getLock();
			try {
				final String value = ReportParameterImpl.this.getTableValue(iRow, iColumn);
				return ReportParameterImpl.this.getTableParameter(iColumn).formatValue(value, bli, ReportParameterImpl.isFormula(value));
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String getTableValue(final int iRow, final int iColumn) {
			return getTableValue(iRow, iColumn, getAPILocale());
		}
		
		public String getTableValueLocal(final int iRow, final int iColumn) {
			return getTableValue(iRow, iColumn, getBookLocale());
		}
		
		public double getTableValueNumber(final int iRow, final int iColumn) throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableValueNumber(iRow, iColumn);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public Date getTableValueDate(final int iRow, final int iColumn) throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableValueDate(iRow, iColumn);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public Date getTableValueTime(final int row, final int col) throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableValueTime(row, col);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public Date getTableValueTimeStamp(final int iRow, final int iColumn) throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableValueTimeStamp(iRow, iColumn);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
	
		public int getTableColumnCount() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableColumnCount();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public int getTableRowCount() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableRowCount();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void updateDefinedName() throws F1Exception {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.updateDefinedName();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public EControlType getControlType() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getControlType();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public Date getDate() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getDate();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public Date getTime() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTime();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public Date getTimeStamp() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTimeStamp();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setControlType(final EControlType controlType) throws F1Exception {
			if(controlType ==  null) {
				throw new F1Exception((short) 2);
			}
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setControlType(controlType);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getGroupName() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getGroupName();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setGroupName(final String groupName) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setGroupName(groupName);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String getDisplayName() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getDisplayName();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void setDisplayName(final String displayName) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setDisplayName(displayName);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String getDescription() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getDescription();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void setDescription(final String description) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.setDescription(description);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getDefaultValue(final BasicLocaleInfo bli) {
			m_bookImpl.getLock();
			try {
				return getFormattedValue(bli, ReportParameterImpl.this.getDefaultValue());
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getDefaultValue() {
			return getDefaultValue(getAPILocale());
		}

		public String getDefaultODAValue() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getDefaultODAValue();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String getDefaultROPValue() {
			
			m_bookImpl.getLock();
			try {
				return getFormattedValue(getAPILocale(), ReportParameterImpl.this.getDefaultROPValue());
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getTableROPValue(final int iRow, final int iColumn) {
			m_bookImpl.getLock();
			try {
				return getFormattedValue(getAPILocale(), ReportParameterImpl.this.getTableROPValue(iRow, iColumn));
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public String getTableODAValue(final int iRow, final int iColumn) throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getTableODAValue(iRow, iColumn);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public String getDefaultValueLocal() {
			return getDefaultValue(getBookLocale());
		}

		public void setDefaultValue(final String value, final BasicLocaleInfo bli) throws F1Exception {
			
			m_bookImpl.getLock();
			try {
				// Does regular validation, formula => double coercion, etc.
				final String strValue = validateValue(getType(), value, bli);
				ReportParameterImpl.this.setDefaultValue(strValue);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		
		public void setDefaultValue(final String value) throws F1Exception {

			setDefaultValue(value, getAPILocale());
		}

		public void setDefaultValueLocal(final String strValue) throws F1Exception {
			setDefaultValue(strValue, getBookLocale());
		}

		public void clearStruct() throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				ReportParameterImpl.this.clearStruct();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public int getStructCount() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getStructCount();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void setStructParameters(final ReportParameter[] structParameter) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				final ReportParameterImpl[] params = new ReportParameterImpl[structParameter == null ? 0 : structParameter.length];
				for(int i = 0; i < params.length; ++i) {
					params[i] = structParameter[i].getImpl();
				}
				ReportParameterImpl.this.setStructParameters(params);
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public void addStructParameter(final ReportParameter structParameter) throws F1Exception {
			m_bookImpl.getLock();
			try{
				validateChange();
				ReportParameterImpl.this.addStructParameter(structParameter == null ? null : structParameter.getImpl());
			} finally {
				m_bookImpl.releaseLock();
			}
			
		}
		
		public ReportParameter getStructParameter(int iIndex) {
			m_bookImpl.getLock();
			try{
				return ReportParameterImpl.this.getStructParameter(iIndex).getAPI();
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public ReportParameter getStructParameter(final String structDataColumnName) {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getStructParameter(structDataColumnName).getAPI();
			} finally {
				m_bookImpl.releaseLock();
			}	
		}
		
		public ReportParameterImpl getImpl() {
			return ReportParameterImpl.this;
		}
		
		public BookImpl getBookImpl() {
			return m_bookImpl;
		}
		
		public void addQueryAssociation(final DataQuery dataQuery) {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.addQueryAssociation(dataQuery);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public boolean removeQueryAssociation(final DataQuery dataQuery) {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.removeQueryAssociation(dataQuery);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void updateAssociatedQueryConnectionName(final String strPreviousConnectionName, final String strConnectionName) {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.updateAssociatedQueryConnectionName(strPreviousConnectionName, strConnectionName);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		public void updateAssociatedQueryName(final String strConnectionName, final String strPreviousQueryName, final String strQueryName) {
			m_bookImpl.getLock();
			try {
				ReportParameterImpl.this.updateAssociatedQueryName(strConnectionName, strPreviousQueryName, strQueryName);
			} finally {
				m_bookImpl.releaseLock();
			}
		}
			
		public boolean isAssociatedWithQuery(final DataQuery dataQuery) {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isAssociatedWithQuery(dataQuery);
			} finally {
				m_bookImpl.releaseLock();
			}		
		}

		/**
		 * Return the parameter value, coerced to a double.
		 * 
		 * @return The number.
		 * @throws F1Exception
		 */
		public double getValueNumber() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getValueNumber();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
		
		/**
		 * Return the parameter default value, coerced to a double.
		 * 
		 * @return The number.
		 * @throws F1Exception
		 */
		public double getDefaultValueNumber() throws F1Exception {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.getDefaultValueNumber();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
	
		public void setTypeAndValue(final EType eType, final String strValue) throws F1Exception {
			m_bookImpl.getLock();
			try {
				validateChange();
				
				// The value is validated in the book locale.
				ReportParameterImpl.this.setTypeAndValue(eType, validateValue(eType, strValue, getBookLocale()));
			} finally {
				m_bookImpl.releaseLock();
			}
		}

		public boolean isNameAndTypeChangeable() {
			m_bookImpl.getLock();
			try {
				return ReportParameterImpl.this.isNameAndTypeChangeable();
			} finally {
				m_bookImpl.releaseLock();
			}
		}
	}

	/**
	 * 	Given a stored report parameter value, produce the value to display in a parameters editor.
	 * 
	 * @param strValue	The stored value. May be null.
	 * @param strNullDisplay The value that stands for null; for string parameters it is shown as <Null>.
	 * @return The value to display.
	 */
	public String getEditorOutputValue(final String strValue, final String strNullDisplay) {
		// Empty strings become null for non-string types only.
		String result = StringHelpers.toNullIfPossible(strValue, !getType().isString());
		if (result != null && getType().isString()) {
			// Typed-in null text is shown as <Null>. Enclosing double quotes are stripped, so
			// "\"x\"" is shown as x.
			if(result.equalsIgnoreCase(strNullDisplay)) {
				result = "<Null>";
			} else if (result.startsWith("\"") && result.endsWith("\"")) { 	// strip the enclosing quotes
				result = result.substring(1, result.length() - 1);
			}
		}
		return result;
	}
	
	/**
	 * 	The opposite convertor from getEditorOutputValue().
	 * 
	 * @param strValue  The value as entered in the editor.
	 * @param strNullDisplay The value that stands for null (used for <Null> in string parameters)
	 * @return The value as it should be stored.
	 */
	public String getEditorInputValue(String strValue, final String strNullDisplay) {
	
		// A null input is stored as "", not null.
		if (strValue == null) {
			strValue = "";

		} else if (getType().isString()) {
			if ("<Null>".equalsIgnoreCase(strValue)) {
				// <Null> is stored as the null-display text, or as a single space when there is
				// none. isNullForODA() treats a one-character blank string as null.
				strValue = strNullDisplay == null ? " " : strNullDisplay;
			} else if (strValue.length() == 0 || strValue.startsWith("\"") && strValue.endsWith("\"")) {
				final StringBuffer stringBuffer = new StringBuffer(strValue);
				stringBuffer.insert(0, '"');
				stringBuffer.append('"');
				strValue = stringBuffer.toString();
			}
		}
		return strValue;
	}
	
	
	public boolean isNullForROP(final String strValue) {
		return strValue == null || getType().isString() && "<Null>".equalsIgnoreCase(strValue);
	}
	
	public String getROPValue(final String strValue) {
		return isNullForROP(strValue)
			? null : strValue;
	}

	// Return the value as it will be stored in the ROP file.
	public String getROPValue() {
		return getROPValue(getValue());
	}
	
	/**
	 * Return the default value as it will be stored in the ROP file.
	 * @return The default ROP value.
	 */
	public String getDefaultROPValue() {
		return getROPValue(getDefaultValue());
	}

	public String getTableROPValue(final int iRow, final int iColumn) {

		// Load the cell into the column parameter, then take its ROP value.
		getTableParameter(iColumn).setValue(getTableValue(iRow, iColumn));
		return getTableParameter(iColumn).getROPValue();
	}

	public boolean isNullForODA(final String strValue) {
		return isNullForROP(strValue)
			|| getType().isString() && (strValue.length() == 1 && strValue.trim().length() == 0);
	}
	/**
	 * 	Return the value, coerced to the ODA representation of the parameter type.
	 * 
	 * @return The ODA value.
	 */
	public String getODAValue(final String strValue) {
		
		String result;
		if (isNullForODA(strValue)) {
			result = "";
			
		} else if (getType().isString()) {
			result = strValue == null ? "" : strValue;
			
		} else if (getType().isInteger() || getType().isBoolean()) {
			// Rounds half up: 2.5 gives "3". Booleans become "1" or "0".
			result = Integer.toString((int)(getNumber(strValue) + 0.5));

		} else if (getType().isDouble() || getType().isCurrency() || getType().isDecimal()) {
			result = Double.toString(getNumber(strValue));

		} else if (getType().isDateOrTime()) {
			result = DateTime.getRopTimeString(getNumber(strValue));
			
		} else {
			result = strValue;
		}
		return result;
	}
	
	/**
	 * 
	 * @see ReportParameterImpl#getEvaluatedValue()
	 * @return The evaluated value in ODA form.
	 */
	public String getODAValue() throws F1Exception {
		return getODAValue(getEvaluatedValue());
	}

	/**
	 * Return the evaluated default value in ODA form.
	 * @return The ODA default value.
	 */
	public String getDefaultODAValue() throws F1Exception {
		return getODAValue(getEvaluatedDefaultValue());
	}
	
	/**
	 *  Return the table value in ODA form.
	 * 
	 * @param iRow
	 * @param iColumn
	 * @return The ODA value.
	 * @throws F1Exception
	 */
	public String getTableODAValue(final int iRow, final int iColumn) throws F1Exception {

		// Load the cell into the column parameter, then take its ODA value.
		getTableParameter(iColumn).setValue(getTableValue(iRow, iColumn));

		return getTableParameter(iColumn).getODAValue();
	}

	/**
	 * Name and type can be changed only for non-system, non-ODA parameters without associated queries.
	 */
	public boolean isNameAndTypeChangeable() {
		return !isSystem() && !isODA() && !hasAssociatedQueries();
	}

	/**
	 * 	Return the evaluated value, coerced to a date.
	 */
	public Date getDate() throws F1Exception {
		return getDate(getEvaluatedValue());
	}
	
	/**
	 * 	Return the evaluated value, coerced to a time.
	 */
	public Date getTime() throws F1Exception {
		return getTime(getEvaluatedValue());
	}
	
	/**
	 * 	Return the evaluated value, coerced to a timestamp.
	 */
	public Date getTimeStamp() throws F1Exception {
		return getTimeStamp(getEvaluatedValue());
	}
	
	private static Date getDate(final double value) {
		// The day number is truncated to a whole day, so 45000.6 gives day 45000 and any time part
		// is dropped.
		return new Date(DateTime.numberToMillis((long)value));		
	}
	
	private Date getDate(String value) {
		return getDate(getNumber(value));
	}
	private static Date getTime(final double value) {
		
		// Only the fraction of a day is kept: 45000.25 gives 0.25, which is 06:00.
		return new Date(DateTime.numberToMillis(value - (long)value));		
	}
	
	private Date getTime(String value) {
		return getTime(getNumber(value));
	}
	
	private static Timestamp getTimeStamp(final double value) {
		final Timestamp t = new Timestamp(DateTime.numberToMillis(value));
		// Whole milliseconds are kept, but nanos are cleared, so anything below a second is
		// dropped.
		t.setNanos(0);
		return t;
	}
	
	private Timestamp getTimeStamp(final String value) {
		return getTimeStamp(getNumber(value));
	}

	/**
	 * 	Return the value to use in a query: null for a null date/time, else the evaluated value.
	 * 
	 * @return The query value.
	 */
	public String getQueryValue() throws F1Exception {
		return isNullDate() ? null : getEvaluatedValue();
	}
	
	/**
	 * Return the table value, coerced to a double.
	 * 
	 * @param iRow
	 * @param iColumn
	 * @throws F1Exception Thrown if an invalid value or type is in the table.
	 */
	public double getTableValueNumber(final int iRow, final int iColumn) throws F1Exception { 
		return getTableParameter(iColumn).getNumber(getEvaluatedTableValue(iRow, iColumn));	
	}
	
	/**
	 * 	Return the table value, coerced to a date.
	 * 
	 * @throws F1Exception
	 */
	public Date getTableValueDate(final int iRow, final int iColumn) throws F1Exception {

		return getTableParameter(iColumn).getDate(getEvaluatedTableValue(iRow, iColumn));		
	}

	/**
	 * 	Return the table value, coerced to a time.
	 * 
	 * @throws F1Exception
	 */
	public Date getTableValueTime(final int iRow, final int iColumn) throws F1Exception {

		return getTableParameter(iColumn).getTime(getEvaluatedTableValue(iRow, iColumn));		
	}
	
	/**
	 * 	Return the table value, coerced to a time stamp.
	 * 
	 * @throws F1Exception
	 */
	public Date getTableValueTimeStamp(final int iRow, final int iColumn) throws F1Exception {

		return getTableParameter(iColumn).getTimeStamp(getEvaluatedTableValue(iRow, iColumn));		
	}
	

	
	/**
	 * @return The shared string parser, initialized with the given input.
	 */
	private StringParser getStringParser(String strInput) {

		m_strParser.init(strInput);

		return m_strParser;
	}
	
	/**
	 * Return the value, coerced to a double.
	 * @param strValue The evaluated value.
	 * @return The number, or 0 if it cannot be converted.
	 */
	private double getNumber(final String strValue) {
		
		// Table, struct and cursor types, and null values, always give 0.
		if (strValue != null && !getType().isTable() && !getType().isStruct() && !getType().isOracleCursor()) {
			
			if (getType().isBoolean()) {
				// "0" and "false" are false; everything else is true.
				return "0".equals(strValue) || "false".equalsIgnoreCase(strValue) ? 0 : 1;
			}
				
			final StringParser strParser = getStringParser(strValue);

			// Conversions are tried in order: integer, then double, then date. String and formula
			// types fall through all three, so "1.5" becomes 1.5 and a date string becomes its day
			// number.
			if (getType().isFormula() || getType().isString() || getType().isInteger()) {
				if (strParser.clipInt() && strParser.atEnd()) {
					return strParser.m_nInt;
				}
				try {
					return Integer.parseInt(strValue);
				} catch (final NumberFormatException exception) {
					// try the other conversions
				}
			}

			if (getType().isFormula() || getType().isString() || getType().isDouble()
							|| getType().isCurrency() || getType().isDecimal()) {

				final BasicLocaleInfo localeInfo = getAPILocale();
				if (strParser.clipDouble(localeInfo.m_ctThousandsSeparator, localeInfo.m_ctDecimalSeparator) && strParser.atEnd()) {
					return strParser.m_nDouble;
				}
				try {
					return Double.parseDouble(strValue);
				} catch (final NumberFormatException exception) {
					// try the other conversions
				}
			}
			
			if (getType().isFormula() || getType().isString() || getType().isDateOrTime()) {

				final DateTime dateTime = new DateTime();
				if (dateTime.ropTimeToDateTime(strValue)) {
					return dateTime.m_nNumber;
				}

				final BasicLocaleInfo localeInfo = getAPILocale();
				if (dateTime.stringToDateTime(getGroup(), strParser, null,
						getGroup().getExtendedLocaleInfo(localeInfo.m_lcidFormat, localeInfo.m_lcidUI))
							&& dateTime.dateTimeToNumber()) {
					return dateTime.m_nNumber;
				}

				// The shared parser was used up by the date attempt, so it is reset before parsing
				// a plain number.
				strParser.init(strValue);
				if (strParser.clipDouble(localeInfo.m_ctThousandsSeparator, localeInfo.m_ctDecimalSeparator)
						&& strParser.atEnd()) {
					return strParser.m_nDouble;
				}

				// last resort: Java's own date parsing
				try {
					// Date.parse() is a deprecated JDK method, used here as the last parse
					// attempt. Unparsable text gives 0, not an error.
					return DateTime.getExcelTime(Date.parse(strValue));
				} catch (final IllegalArgumentException exception) {
					return 0;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 	Return the evaluated value, coerced to a double.
	 * 
	 * @return The number.
	 * @throws F1Exception
	 */
	public double getValueNumber() throws F1Exception {
		return getNumber(getEvaluatedValue());
	}
	
	/**
	 * 	Return the evaluated default value, coerced to a double.
	 * 
	 * @return The number.
	 * @throws F1Exception
	 */
	public double getDefaultValueNumber() throws F1Exception {
		return getNumber(getEvaluatedDefaultValue());
	}
	
	/**
	 * 	Get the formula to be set, converted to the API locale; null for empty values, tables and structs.
	 * 
	 */
	private String getFormula(final EType type, final String strValue, final BasicLocaleInfo bli) throws F1Exception {
		
		String strResult = null;
		if (!StringHelpers.isNullOrEmpty(strValue) && !type.isTable() && !type.isStruct()) {
			strResult = getParsedFormula(strValue, bli, getAPILocale());
		}
		return strResult;
	}

	public String validateValue(final String strValue) {
		String result = strValue;
		try {
			result = validateValue(getType(), strValue, getBookLocale());
		} catch (final Throwable throwable) {
			try{
				result = validateValue(getType(), strValue, getAPILocale());
			} catch(final Throwable throwable2) {
				// keep the value as it is
			}
		}
		return result;
	}
	
	/**
	 * 	Validate a value, written in the book's locale, for the given type.
	 * 	Backs ReportParameter.Value.validate().
	 */
	static String validate(final BookImpl bookImpl, final EType type, final String strValue) throws F1Exception {
		final ReportParameterImpl param = new ReportParameterImpl(bookImpl);
		return param.validateValue(type, strValue, param.getBookLocale());
	}

	/**
	 * 	Validate a value for the given type and convert it to its stored form.
	 * 
	 * @param type The type.
	 * @param strValue The value. May be null.
	 * @param bli The locale the value is written in.
	 * @return The stored form of the value.
	 */
	private String validateValue(final EType type, final String strValue, final BasicLocaleInfo bli) throws F1Exception {
        if (type == null) {
        	ObjConst.throwF1Exception((short) 2);
        }
        
		String strResult = strValue;
		// Null and empty values are returned as given, without any check against the type.
		if (!StringHelpers.isNullOrEmpty(strValue)) {
			
			if (!type.isTable() && !type.isStruct()) {
				if (isFormula(strValue)) {
					strResult = getFormula(type, strValue, bli);
				} else {

					final Group group = getGroup();
					StringParser strParser = null;
					try {
						if (type.isInteger()) {

							String unquoted = StringHelpers.unquote(strValue.trim());
							// Integer parameters accept "true" and "false" (quotes removed) and
							// store them as "1" and "0".
							if ("true".equalsIgnoreCase(unquoted)) {
								strResult = "1";
							} else if("false".equalsIgnoreCase(unquoted)) {
								strResult = "0";
							} else {
								strParser = group.getStringParser(unquoted);
								if (strParser.clipInt() && strParser.atEnd()) {
									strResult = Integer.toString(strParser.m_nInt);
								} else {
									ObjConst.throwF1Exception((short) 73);
								}
							}
						
						} else if (type.isDouble() || type.isCurrency() || type.isDecimal()) {

							strParser = group.getStringParser(StringHelpers.unquote(strValue.trim()));
							if (strParser.clipDouble(bli.m_ctThousandsSeparator, bli.m_ctDecimalSeparator) && strParser.atEnd()) {

								// store the number with the API decimal separator
								final CharBuffer buffer = new CharBuffer();
								// Numbers are parsed with bli's separators but always stored with
								// the API decimal separator, so stored values do not depend on the
								// input locale.
								group.append(strParser.m_nDouble, buffer, getAPILocale().m_ctDecimalSeparator);
								strResult = buffer.toString();
								
							} else {
								ObjConst.throwF1Exception((short) 73);
							}

						} else if (type.isDateOrTime()) {
							
							final String strBody = StringHelpers.unquote(strValue.trim());

							final DateTime dateTime = new DateTime();
							double dDateTime;
							if (dateTime.ropTimeToDateTime(strBody)) {
								dDateTime = dateTime.m_nNumber;
							} else {
								strParser = group.getStringParser(strBody);

								if (dateTime.stringToDateTime(group, strParser, null,
										group.getExtendedLocaleInfo(bli.m_lcidFormat, bli.m_lcidUI))) {

									if (!dateTime.dateTimeToNumber()) {
										ObjConst.throwF1Exception((short) 73);
									}
									dDateTime = dateTime.m_nNumber;

								} else {
									strParser.init(strBody);
									// A plain number is accepted as a date only when it is a valid
									// day number.
									if (!strParser.clipDouble(bli.m_ctThousandsSeparator, bli.m_ctDecimalSeparator)
											|| !strParser.atEnd() || !DateTime.isValidDate(strParser.m_nDouble)) {
										ObjConst.throwF1Exception((short) 73);
									}
									dDateTime = strParser.m_nDouble;
								}
							}

							final CharBuffer buffer = new CharBuffer();
							// store the date/time number with the API decimal separator
							getGroup().append(dDateTime, buffer, getAPILocale().m_ctDecimalSeparator);
							strResult = buffer.toString();
							
						} else if (type.isFormula()) {
							strResult = getFormula(type, strValue, bli);
							
						} else {
							
							// Boolean parameters accept 1/0, true/false and yes/no, in any case.
							if (type.isBoolean() && !"1".equals(strValue) && !"0".equals(strValue)) {
								final String strProposedBoolean = strValue.toLowerCase();
								if ("true".equals(strProposedBoolean) || "yes".equals(strProposedBoolean)) {
									strResult = "1";
								} else if ("false".equals(strProposedBoolean) || "no".equals(strProposedBoolean)) {
									strResult = "0";
								} else {
									ObjConst.throwF1Exception((short) 73);
								}
							}
						}
					} finally {
						
						if (strParser != null) {
							// Parsers taken from the group are returned in finally, so they are
							// released even when validation throws.
							group.release(strParser);
						}
					}
				}
			}
		}
		return strResult;
	}

	/**
	 * 	Formats a date/time value with the locale's date format and preferred time format.
	 * 
	 * @param dDateTime The date/time value.
	 * @param bli The locale to format in.
	 */
	private String formatDateTimeValue(final double dDateTime, final BasicLocaleInfo bli) {
		
		final ExtendedLocaleInfo extendedLocaleInfo
			= getGroup().getExtendedLocaleInfo(bli.m_lcidFormat, bli.m_lcidUI);

		final StringBuffer strFormat = new StringBuffer();

		if (DateTime.hasDisplayableDateComponent(dDateTime)) {
			final StringParser strParser = getGroup().getStringParser(extendedLocaleInfo.m_valueFormats[14]);

			final ValueFormat valueFormat = new ValueFormat();
			if (!valueFormat.parse(getGroup(), strParser, null, getAPILocale())) {
				// a bad format is ignored
			}
			getGroup().release(strParser);

			strFormat.append(formatValue(dDateTime, valueFormat));
		}

		if (DateTime.hasValidTimeComponent(dDateTime)) {
			if (strFormat.length() > 0) {
				strFormat.append(' ');
			}
			final StringParser strParser = getGroup().getStringParser(
					extendedLocaleInfo.m_valueFormats[extendedLocaleInfo.getPreferredTimeFormatIndex(true)]);

			final ValueFormat valueFormat = new ValueFormat();
			if (!valueFormat.parse(getGroup(), strParser, null, getAPILocale())) {
				// a bad format is ignored
			}
			strFormat.append(formatValue(dDateTime, valueFormat));

			getGroup().release(strParser);
		}
		return strFormat.length() > 0 ? strFormat.toString() : null;
	}
	
	private String formatValue(final double dValue, final ValueFormat valueFormat) {
		
		// Used for the Date/Time parameter type.
		final FormatBuffer formatBuffer = new FormatBuffer();
		// A format of type 9 is not applied, so the value gives empty text.
		if (valueFormat != null && valueFormat.getType() != 9) {
			final com.f1j.util.Value value = new com.f1j.util.Value();
			value.setValue(dValue);
			valueFormat.format(m_bookImpl.getGroup(), value, formatBuffer);
		}
		return formatBuffer.toString();
	}
	
	/**
	 * Format a stored value for display in the given locale.
	 * 
	 * @param strValue The value. May be null (nothing to format).
	 * @param bli The locale to format in.
	 * @param isFormula Whether the value is a formula.
	 * @return The formatted value.
	 */
	private String formatValue(final String strValue, final BasicLocaleInfo bli, final boolean isFormula) {
		
		final EType type = getType();
		if (StringHelpers.isNullOrEmpty(strValue) || type.isString() || type.isTable() || type.isStruct()
				|| type.isInteger()
				) {

			// nothing to format
		} else {

			final Group group = getGroup();
			StringParser strParser = null;
			String strFormatted = strValue;
			try {
				if (type.isFormula() || isFormula) {
					
					// Formulas are not re-localised while a file is being read; the stored text is
					// returned as it is.
					if (!m_bookImpl.getGroup().isReadingFile()) {
						try {
							strFormatted = getParsedFormula(strValue, getAPILocale(), bli);
							
							if(type.isFormula()) {
								strFormatted = getFormulaString(strFormatted);
							}
							
						} catch (final InvalidArgumentException exception) {
							strFormatted = strValue;
						}
					}
					
				} else if (type.isDouble() || type.isCurrency() || type.isDecimal()) {
	
					// Nothing is reformatted when the target locale is the API locale, because the
					// stored value is already in that form.
					if (bli != getAPILocale()) {
	
						strParser = group.getStringParser(strValue);
						if (strParser.clipDouble(getAPILocale().m_ctThousandsSeparator, getAPILocale().m_ctDecimalSeparator) && !strParser.atEnd()) {
							// the parsed number is used below either way
						}
						
						final CharBuffer buffer = new CharBuffer();
						// The number parsed above is used even if parsing stopped early, so
						// trailing text is dropped.
						group.append(strParser.m_nDouble, buffer, bli.m_ctDecimalSeparator);
						strFormatted = buffer.toString();
					}
					
				} else if (type.isDateOrTime()) {
					
					strParser = group.getStringParser(strValue);
					final DateTime dateTime = new DateTime();
					
					if (dateTime.stringToDateTime(group, strParser, null, 
							group.getExtendedLocaleInfo(getAPILocale().m_lcidFormat, getAPILocale().m_lcidUI))) {
	
						if (!dateTime.dateTimeToNumber()) {
							// the number is formatted regardless
						}
						strFormatted = formatDateTimeValue(dateTime.m_nNumber, bli);
					} else {
						strParser.init(strValue);
	
						if (strParser.clipDouble(getAPILocale().m_ctThousandsSeparator, getAPILocale().m_ctDecimalSeparator) && strParser.atEnd()) {
							strFormatted = formatDateTimeValue(strParser.m_nDouble, bli);
						}
					}
				}
			} finally {
				
				if (strParser != null) {
					group.release(strParser);
				}
			}
			
			return strFormatted;
		}
		return strValue;
	}

	/**
	 * 	Parse a formula in one locale and unparse it in another.
	 * 
	 * @param strFormula		The formula, with or without a leading =.
	 * @param apiLocale			The locale to parse in.
	 * @param bli				The locale to unparse in.
	 * @return The formula, with a leading =.
	 * @throws InvalidArgumentException If the formula cannot be parsed.
	 */
	private String getParsedFormula(final String strFormula, final BasicLocaleInfo apiLocale,
			final BasicLocaleInfo bli) throws InvalidArgumentException {

		final CalcFormula calcFormula = m_bookImpl.m_cache.getCalcEngine().parse(
				getFormulaString(strFormula), m_bookImpl, null, 0, 0,
				1085440,
				null, apiLocale); 

		return "=" + m_bookImpl.m_cache.getCalcEngine().unparse(calcFormula, m_bookImpl, null, 0, 0, bli).toString();
	}

	/**
	 * 	A table of values with one report parameter per column.
	 */
	private static class ParameterTable {

		private ReportParameterImpl[] m_rps;
		private String[][] m_strValues;
		
		private ParameterTable() {
			clear();
		}
		
		/**
		 * Reset the table - remove all columns, and all rows.
		 */
		private void clear() {
			m_rps = new ReportParameterImpl[0];
			m_strValues = new String[0][0];
		}
		
		private void clearValues() {
			// remove all rows
			m_strValues = new String[0][0];
		}
		
		/**
		 * @see ReportParameterImpl#getTableColumnCount()
		 * @return The number of columns.
		 */
		private int getColumnCount() {
			return m_rps.length;
		}
		
		/**
		 * @see ReportParameterImpl#getTableRowCount()
		 * @return The number of rows.
		 */
		private int getRowCount() {
			return m_strValues.length;
		}
		
		/**
		 * Get the parameter of a column.
		 * 
		 * @see ReportParameterImpl#getTableParameter(int)
		 * @param column The column number
		 * @return The column parameter.
		 */
		private ReportParameterImpl getParameter(final int column) {
			return m_rps[column];
		}
		
		/**
		 * Get the value of a cell.
		 * 
		 * @param row
		 * @param column
		 * @return The cell value.
		 */
		private String getValue(final int row, final int column) {
			return m_strValues[row][column];
		}
		
		/**
		 * Replace the columns; removes all rows.
		 *  
		 * @param columnParameters
		 */
		private void setParameters(final ReportParameterImpl[] columnParameters) {
			if (columnParameters == null) {
				clear();
			} else {
				m_rps = new ReportParameterImpl[columnParameters.length];
				// Replacing the columns also drops every row, because old rows no longer match the
				// new column layout.
				m_strValues = new String[0][columnParameters.length];
				System.arraycopy(columnParameters, 0, m_rps, 0, columnParameters.length);
			}
		}

		/**
		 * Add a column; removes all rows.
		 * 
		 * @see ReportParameterImpl#addStructParameter(ReportParameterImpl)
		 * @param columnParameter
		 */
		private void addParameter(final ReportParameterImpl columnParameter) {
			
			if (columnParameter != null) {
				
				final ReportParameterImpl[] newArray = new ReportParameterImpl[m_rps.length + 1];
				System.arraycopy(m_rps, 0, newArray, 0, m_rps.length);
				
				newArray[m_rps.length] = columnParameter;
				m_rps = newArray;
				// Adding a column drops every row. The new row width is one more than the column
				// count just raised, so rows made here are one slot wider than m_rps; addRow()
				// rebuilds rows at m_rps.length, so only that width is used.
				m_strValues = new String[0][getColumnCount() + 1];
			}
		}
		
		/**
		 * Add one row.
		 * 
		 * @see ReportParameterImpl#addTableRow(String[])
		 * @param strColumnValues The values of the new row.
		 */
		private void addRow(final String[] strColumnValues) {
			// Each added row copies the whole table, so building n rows costs on the order of n
			// squared copies. strColumnValues must have at least getColumnCount() entries; extra
			// entries are ignored.
			final String[][] newValues = new String[m_strValues.length + 1][m_rps.length];
			for (int row = 0; row < m_strValues.length; row++) {
				for (int column = 0; column < m_rps.length; column++) {
					newValues[row][column] = m_strValues[row][column];
				}
			}
			for (int column = 0; column < m_rps.length; column++) {
				newValues[m_strValues.length][column] = strColumnValues[column];
			}
			m_strValues = newValues;
		}
		
		private void write(final Writer writer) throws Exception {
			final int iRows = getRowCount();
			final int iColumns = getColumnCount();
			
			// write dimensions
			writer.putInt(iRows);
			writer.putInt(iColumns);
			
			// write columns
			for(int i = 0; i < iColumns; ++i) {
				m_rps[i].write(writer);
			}
			
			// write values
			for( int iRow = 0; iRow < iRows; ++iRow ) {
				for( int iColumn = 0; iColumn < iColumns; ++iColumn) {
					writer.putString(m_strValues[iRow][iColumn]);
				}
			}
		}
		
		private void read(final BookImpl bookImpl, final Reader reader) throws Exception {
			// read dimensions
			final int iRows = reader.getInt();
			final int iColumns = reader.getInt();
			
			// read columns
			m_rps = new ReportParameterImpl[iColumns];
			m_strValues = new String[iRows][iColumns];
			for(int i = 0; i < m_rps.length; ++i) {
				m_rps[i] = ReportParameterImpl.createParameter(bookImpl, reader);
			}
			
			// read values
			for(int iRow = 0; iRow < m_strValues.length; ++iRow ) {
				for( int iColumn = 0; iColumn < m_rps.length; ++iColumn) {
					// Cells are read row by row, in the same order write() puts them out.
					m_strValues[iRow][iColumn] = reader.getString();
				}
			}
		}
		
		/**
		 * 	Copy the columns (cloned) and the values.
		 * 
		 * @param paramTable The source table.
		 */
		private void copy(final ParameterTable paramTable) {
			m_rps = new ReportParameterImpl[paramTable.getColumnCount()];
			m_strValues = new String[paramTable.getRowCount()][paramTable.getColumnCount()];

			for(int i = 0; i < m_rps.length; ++i) {
				// Column parameters are cloned into their own source book, not into the book of
				// the copy.
				m_rps[i] = paramTable.m_rps[i].clone((BookImpl)null);
			}
			
			for (int row = 0; row < m_strValues.length; row++) {
				for (int column = 0; column < m_rps.length; column++) {
					m_strValues[row][column] = paramTable.getValue(row, column);
				}
			}
		}
		
	}

	private AssociatedQuery getAssociatedQuery(final int iQuery) {
		return (AssociatedQuery)m_queryAssociations.get(iQuery);
	}
	
	private int getAssociatedQueryCount() {
		return m_queryAssociations == null ? 0 : m_queryAssociations.size();
	}
	
	
	private AssociatedQuery findAssociatedQuery(final String strConnectionName, final String strQueryName) {
		
		AssociatedQuery result = null;
		for (int i = getAssociatedQueryCount() - 1; i >= 0; --i) {

			if(getAssociatedQuery(i).equals(strConnectionName, strQueryName)) {
				result = getAssociatedQuery(i);
				break;
			}
		}
		return result;
	}
	
	public AssociatedQuery findAssociatedQuery(final DataQuery dataQuery) {
		return findAssociatedQuery(dataQuery.getDataSource().getName(), dataQuery.getName());
	}

	public AssociatedQuery addQueryAssociation(final DataQuery dataQuery) {
		AssociatedQuery result = findAssociatedQuery(dataQuery);
		if (result == null) {
			result = new AssociatedQuery(dataQuery.getDataSource().getName(), dataQuery.getName());
			m_queryAssociations.add(result);
		}
		// The required flag is recomputed from the data sources after every add, even when the
		// association already existed.
		updateRequired();
		return result;
	}

	public boolean removeQueryAssociation(final DataQuery dataQuery) {
		
		final AssociatedQuery result = findAssociatedQuery(dataQuery);
		// The required flag is recomputed before the association is removed, so the query being
		// removed still counts.
		updateRequired();
		if (result != null) {
			
			m_queryAssociations.remove(result);
			// True only when this removal left the parameter with no query associations at all.
			return m_queryAssociations.isEmpty();
		}
		return false;
	}

	public void updateAssociatedQueryConnectionName(final String strOldConnectionName, final String strConnectionName) {
		for (int i = getAssociatedQueryCount() - 1; i >= 0; --i) {
			getAssociatedQuery(i).updateConnection(strOldConnectionName, strConnectionName);
		}
	}
	
	public void updateAssociatedQueryName(final String strConnectionName, final String strOldQueryName, final String strQueryName) {
		for (int i = getAssociatedQueryCount() - 1; i >= 0; --i) {
			getAssociatedQuery(i).updateQuery(strConnectionName, strOldQueryName, strQueryName);
		}
	}
	
	private void updateRequired() {
		setRequired(getBookImpl().getDataSourceCollection().isParameterRequired(m_strName));
	}
	
	public boolean hasAssociatedQueries() {
		
		boolean result = m_queryAssociations.size() > 0;
		if (!result) {
			
			final DataSourceCollection dataSourceCollection = m_bookImpl.getDataSourceCollection();
			if (dataSourceCollection != null) {

				final Source[] sources = dataSourceCollection.get();
				if (sources != null) {
					for (int i = 0; i < sources.length; i++) {
						// Source type 0 is treated as holding JdbcQuery objects; the cast fails on
						// any other query class.
						if (sources[i].getType() == 0) {
							final DataQuery[] dataQueries = sources[i].getDataQueryCollection().get();
							if (dataQueries != null) {
								for (int j = 0; j < dataQueries.length; j++) {
									final JdbcQuery jdbcQuery = (JdbcQuery)dataQueries[j];
									final DatabaseQueryParamCollection databaseQueryParamCollection = jdbcQuery.getParameterCollection();
									if (databaseQueryParamCollection != null) {
										DatabaseQueryParameter[] databaseQueryParame1ter = null;
										try {
											databaseQueryParame1ter = databaseQueryParamCollection.get();
										} catch (final Throwable exception) {
										}
										if (databaseQueryParame1ter != null) {
											for (int k = 0; k < databaseQueryParame1ter.length; k++) {
												// Query parameter names are compared with the extra
												// flags given to StringHelpers.equals, so a match
												// may not need the same case.
												if (StringHelpers.equals(databaseQueryParame1ter[k].getName(), getName(), false, true)) {
													result = true;
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Does this ReportParameter have a query association with this query?
	 * 
	 * @see ReportParameterImpl#findAssociatedQuery(String, String)
	 * @param dataQuery The data query
	 * @return true, if the parameter is associated with this query; false, otherwise.
	 */
	public boolean isAssociatedWithQuery(final DataQuery dataQuery) {
		return findAssociatedQuery(dataQuery) != null;
	}

	public void setNativeDataType(final DataQuery dataQuery, final NativeDataType nativeDataType) {
		final AssociatedQuery queryAssociation = addQueryAssociation(dataQuery);
		queryAssociation.setNativeDataType(nativeDataType);
	}

	public NativeDataType getNativeDataType(final DataQuery dataQuery) {
		
		final AssociatedQuery queryAssociation = findAssociatedQuery(dataQuery);
		return queryAssociation != null ? queryAssociation.getNativeDataType() : null;
	}

	
	private boolean hasPrefix() {
		return isTrue(kHasPrefix);
	}
	
	public void setPrefix(final boolean hasPrefix) {
		setFlags(kHasPrefix, hasPrefix);
	}

	public boolean hasODAPrefix(){
		boolean result = false;
		if (hasPrefix() && isODA() && m_strName.indexOf("_") >= 0) {

			for (int i = getAssociatedQueryCount() - 1; i >= 0; --i) {
				final AssociatedQuery queryAssociation = getAssociatedQuery(i);

				// A name counts as prefixed when it starts with "query_" or "connection_query_"
				// for an associated query.
				if (m_strName.startsWith(queryAssociation.m_strQuery + '_')) {
					result = true;
					break;
				}
			
				if (m_strName.startsWith(queryAssociation.m_strConnection + '_' + queryAssociation.m_strQuery + '_')) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	public boolean isODAMatch(final String strODAName) {
		boolean result = false;
		if (isODA()) {
			if (m_strName.equals(strODAName)) {
				result = true;

			} else if (hasODAPrefix()) {

				for (int i = getAssociatedQueryCount() - 1; i >= 0; --i) {
					final AssociatedQuery queryAssociation = getAssociatedQuery(i);

					if (m_strName.equals(queryAssociation.m_strQuery + '_' + strODAName)) {
						result = true;
						break;
					}
				
					if (m_strName.equals(queryAssociation.m_strConnection + '_' + queryAssociation.m_strQuery + '_' + strODAName)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	public String getODAName() {
		
		String strODAName = m_strName;
		if (hasODAPrefix()) {
			
			for (int i = getAssociatedQueryCount() - 1; i >= 0; --i) {
				final AssociatedQuery queryAssociation = getAssociatedQuery(i);

				String strCompare = queryAssociation.m_strQuery + '_';
				if (m_strName.startsWith(strCompare)) {
					strODAName = m_strName.substring(strCompare.length());
					break;
				}
			
				strCompare = queryAssociation.m_strConnection + '_' + queryAssociation.m_strQuery + '_';
				if (m_strName.startsWith(strCompare)) {
					strODAName = m_strName.substring(strCompare.length());
					break;
				}
			}
		}
		return strODAName;
	}

	public void changeODAName(final boolean bConnectionChange, final boolean bQueryChange) {
		
		if (isODA() && getAssociatedQueryCount() > 0 && (bConnectionChange || bQueryChange)) {
			
			setPrefix(true);
			// Only the first associated query supplies the new prefix. Example: connection c,
			// query q, ODA name p gives "c_q_p".
			final AssociatedQuery queryAssociation = getAssociatedQuery(0);
			if (bConnectionChange) {
				// getODAName() strips the old prefix first, so renaming does not pile up prefixes.
				m_strName = queryAssociation.m_strConnection + '_' + queryAssociation.m_strQuery + '_' + getODAName();
			} else if (bQueryChange) {
				m_strName = queryAssociation.m_strQuery + '_' + getODAName();
			}
		}		
	}
	
	/**
	 * 	An association of the parameter with a query, identified by connection and query name.
	 */
	public static class AssociatedQuery implements Cloneable {
		
		private String m_strConnection;
		private String m_strQuery;
		
		private NativeDataType m_nativeDataType;

		private AssociatedQuery(final String strConnectionName, final String strQueryName) {
			m_strConnection = strConnectionName;
			m_strQuery = strQueryName;
		}

		private AssociatedQuery(final Reader reader) throws Exception {
			m_strConnection = reader.getString();
			m_strQuery = reader.getString();
			
			final int iFlags = reader.getInt();
			
			if( (iFlags & kContainsNativeDataType) != 0 ) {
				final String strNamespace = reader.getString();
				final int iCode = reader.getInt();
				final String strDisplayName = StringHelpers.toNullIfPossible(reader.getString());
				m_nativeDataType = new NativeDataType(strNamespace, iCode, strDisplayName);
			}
		}

		private boolean equals(final String strConnectionName, final String strQueryName) {
			return StringHelpers.equals(m_strConnection, strConnectionName) && StringHelpers.equals(m_strQuery, strQueryName);
		}
		
		private void updateConnection(final String strOldConnectionName, final String strConnectionName) {
			if (StringHelpers.equals(m_strConnection, strOldConnectionName)) {
				m_strConnection = strConnectionName;
			}
		}
		
		private void updateQuery(final String strConnectionName, final String strOldQueryName, final String strQueryName) {
			if (equals(strConnectionName, strOldQueryName)) {
				m_strQuery = strQueryName;
			}
		}
		
		protected Object clone() {
			try {
				final AssociatedQuery clonedAssociatedQuery = (AssociatedQuery)super.clone();
				clonedAssociatedQuery.m_nativeDataType = m_nativeDataType != null ? (NativeDataType)m_nativeDataType.clone() : null;
				return clonedAssociatedQuery;
			} catch (final CloneNotSupportedException exception) {
				throw new InternalError();
			}
		}

		private static final int kContainsNativeDataType = 0x01;

		private void write(final Writer writer) throws Exception {
			writer.putString(m_strConnection);
			writer.putString(m_strQuery);
			
			final boolean bNativeDataType = m_nativeDataType != null;
			
			int iFlags = 0;
			if (bNativeDataType) {
				iFlags |= kContainsNativeDataType;
			}
			writer.putInt(iFlags);

			if (bNativeDataType) {
				writer.putString(m_nativeDataType.getNamespace());
				writer.putInt(m_nativeDataType.getCode());
				// A null display name is written as "". The reader turns "" back into null.
				writer.putString(StringHelpers.toEmptyIfPossible(m_nativeDataType.getDisplayName()));
			}
		}
		
		private void setNativeDataType(final NativeDataType nativeDataType) {
			m_nativeDataType = nativeDataType;
		}
		
		private NativeDataType getNativeDataType() {
			return m_nativeDataType;
		}
		
	}
	
	private String getROPFileValue(final String value) {
		String strValue = value;
		if(value != null) {
			if(!isFormula(value)) {
				if(getType().isInteger()) {
					final int value1 = (int)(getNumber(value) + 0.5);
					strValue = getControlType() != null && getControlType().isCheckBox() ?
							value1 == 0 ? "False":"True":Integer.toString(value1);
				} else if(getType().isDouble() || getType().isCurrency() || getType().isDecimal()) {
					strValue = Double.toString(getNumber(value));
				} else if(getType().isDateOrTime()) {
					strValue = DateTime.getRopTimeString(getNumber(value));
				}
			}
		}
		return strValue;
	}
	
	private void setROP8(final AcReportParameter_8 acReportParameter) throws F1Exception {

		final String strValue = getROPValue();
		final String strDefaultValue = getDefaultROPValue();
		
		if (isFormula()) {
			
			acReportParameter.setValue(strValue);
			acReportParameter.setDefaultValue(strDefaultValue);
			
		} else if (getType().isInteger()) {
			if (getControlType() != null && getControlType().isCheckBox()) {
				acReportParameter.setType(8);
				if (strValue != null) {
					// Check box integer parameters go to the ROP as "True" or "False", using the
					// integer rounded half up.
					acReportParameter.setValue((int)(getValueNumber() + 0.5) == 0 ? "False" : "True");
				}
				if (strDefaultValue != null) {
					acReportParameter.setDefaultValue((int)(getDefaultValueNumber() + 0.5) == 0 ? "False" : "True");
				}
				
			} else {
				if (strValue != null) {
					// Non-check-box integers are truncated, not rounded, so 2.7 gives 2, unlike
					// the check box path.
					acReportParameter.setValue((int)getValueNumber());
				}
				if (strDefaultValue != null) {
					acReportParameter.setDefaultValue((int)getDefaultValueNumber());
				}
			}
			
		} else if (getType().isDouble() || getType().isCurrency() || getType().isDecimal()) {
			if (strValue != null) {
				acReportParameter.setValue(getValueNumber());
			}
			if (strDefaultValue != null) {
				acReportParameter.setDefaultValue(getDefaultValueNumber());
			}
			
		} else if (getType().isDateOrTime()) {
			if (strValue != null) {
				// Date/time values keep the time part here. getDate(double) would drop it.
				acReportParameter.setValue(new Date(DateTime.numberToMillis(getValueNumber())));
			}
			if (strDefaultValue != null) {
				acReportParameter.setDefaultValue(new Date(DateTime.numberToMillis(getDefaultValueNumber())));
			}
			
		} else {
			acReportParameter.setValue(strValue);
			acReportParameter.setDefaultValue(strDefaultValue);
		}

		acReportParameter.setGroupName(getGroupName());
		acReportParameter.setDisplayName(getDisplayName());
		acReportParameter.setDescription(getDescription());
		acReportParameter.setPassword(isPassword());
		acReportParameter.setRequired(isRequired());
		acReportParameter.setHidden(isHidden());
		acReportParameter.setControlType(getControlType() != null
				? getControlType().getActuateRopFileControlType() : 0);

		if (getAdhocQueryColumnName() != null && getAdhocQueryColumnType() != null) {
			acReportParameter.setAdhocQueryColumnName(getAdhocQueryColumnName());
			acReportParameter.setAdhocQueryColumnType(getAdhocQueryColumnType().getActuateRopFileDataType());
		}

		if(getType().canHaveList()) {
			final String strListItems[] = getListItems();
			if (strListItems != null) {
		    	for(int i = 0; i < strListItems.length; i++) {
	    			acReportParameter.addListValue(getROPFileValue(getROPValue(strListItems[i])));
		    	}
	    	}
			if (isDynamicValueListEnabled() && StringHelpers.isNotNullOrEmpty(getDynamicValueListSQL())) {
				acReportParameter.setDynamicListSQL(getDynamicValueListSQL());
			}
		}
		
		if(getType().isStruct()) {
			for (int i = 0; i < getStructCount(); ++i) {
				final ReportParameterImpl structParam = getStructParameter(i);
				structParam.setROP8(acReportParameter.addFieldParameter(structParam.getName(), structParam.getActuateRopFileDataType()));
			}
		} else if(getType().isTable()) {
			final int iColumns = getTableColumnCount();
			for (int iColumn = 0; iColumn < iColumns; ++iColumn) {
				final ReportParameterImpl param = getTableParameter(iColumn);
				param.setROP8(acReportParameter.addFieldParameter(param.getName(), param.getActuateRopFileDataType()));
			}
			
			final int iRows = getTableRowCount();
			for (int iRow = 0; iRow < iRows; ++iRow) {
				for (int iColumn = 0; iColumn < iColumns; ++iColumn) {
					final String strROPTableValue = getTableROPValue(iRow, iColumn);
					if (strROPTableValue != null) { 
						ReportParameterImpl param = getTableParameter(iColumn);
						if(param.getType().isInteger()) {
							acReportParameter.setTableItem(iRow, iColumn, (int)getTableValueNumber(iRow, iColumn) );
						} else if(param.getType().isDouble() || param.getType().isCurrency()
								|| param.getType().isDecimal()) {
							acReportParameter.setTableItem(iRow, iColumn, getTableValueNumber(iRow, iColumn));
						} else if(param.getType().isDateOrTime()) {
							acReportParameter.setTableItem(iRow, iColumn, new Date(DateTime.numberToMillis(getTableValueNumber(iRow, iColumn))));
						} else {
							acReportParameter.setTableItem(iRow, iColumn, strROPTableValue);
						}
					}
				}
			}
		}
	}
	
    public void addROP8(AcReportParameterCollection_8 acReportParameterCollection) throws F1Exception {
        // Only input parameters that are not system or cursor parameters go to the ROP.
        if (isInput()
        		&& !isSystem()
        		&& !getType().isOracleCursor()) {
    		
        	AcReportParameter_8 acReportParameter =
    				acReportParameterCollection.addReportParameter(getName(), getActuateRopFileDataType());
    		setROP8(acReportParameter);
        }
    }
    
    /**
     * The query value of a parameter, with its type and its numeric form.
     * The number is NaN when the value is null.
     */
    public static class Value {
    	
		protected EType m_type;
		protected String m_stringValue;
		protected double m_dValue;
		
		private Value(final ReportParameterImpl param) throws F1Exception {
			m_type = param.getType();
			m_stringValue = param.getQueryValue();
			if (m_stringValue == null) {
				// NaN marks the null value, so callers must test isEmpty() and not compare the
				// number.
				m_dValue = Double.NaN;
			} else {
				m_dValue = param.getNumber(m_stringValue);
			}
		}
		
		public boolean isEmpty() {
			return m_stringValue == null;
		}

		public String getString() {
			return m_stringValue;
		}
		
		public double getNumber() {
			return m_dValue;
		}

    }

    /**
     * A query value prepared for a JDBC statement parameter of a given SQL type.
     * Date and time values are held as JDBC escape strings.
     */
    public static class JDBCValue extends Value {
    	
    	// value that the database needs
    	private final int m_iSQLType;

		private JDBCValue(final ReportParameterImpl param, final int sqlType) throws F1Exception {
			
			super(param);
			
			// after str -> double value conversion
			if (m_stringValue != null) {
				if (m_type.isDate()) {
					m_stringValue = DateTime.getJDBCDateString(m_dValue);
				} else if (m_type.isTime()) {
					m_stringValue = DateTime.getJDBCTimeString(m_dValue);
				} else if (m_type.isTimeStamp()) {
					m_stringValue = DateTime.getJDBCTimeStampString(m_dValue);
				}
			}
			m_iSQLType = sqlType;
		}
		
		private boolean isDouble() {
			return m_type.isDouble() || m_type.isDecimal() || m_type.isCurrency()
					|| m_iSQLType == Types.FLOAT || m_iSQLType == Types.REAL 
						|| m_iSQLType == Types.DOUBLE;
		}

		private boolean isInteger() {
			return m_type.isInteger()
					|| m_iSQLType == Types.NUMERIC || m_iSQLType == Types.DECIMAL 
						|| m_iSQLType == Types.INTEGER || m_iSQLType == Types.SMALLINT 
							|| m_iSQLType == Types.BIGINT || m_iSQLType == Types.TINYINT;
		}
		
		private boolean isDate() {
			return m_type.isDate() || m_iSQLType == Types.DATE;
		}

		private boolean isTime() {
			return m_type.isTime() || m_iSQLType == Types.TIME;
		}
		
		private boolean isTimeStamp() {
			return m_type.isTimeStamp() || m_iSQLType == Types.TIMESTAMP;
		}
		
		private boolean isString() {
			return m_type.isString()
					|| m_iSQLType == Types.VARCHAR || m_iSQLType == Types.LONGVARCHAR ||
						m_iSQLType == Types.CHAR;
		}

		private boolean isBoolean() {
			return m_type.isBoolean() || m_iSQLType == Types.BIT;
		}
		
		/**
		 * 	Set the value into a prepared statement parameter.
		 * 
		 * @param statement SQL prepared statement.
		 * @param iStatementParameter The statement parameter index.
		 * @param bTryThoroughlyButUseLengthySolution true to set strings with setString(), false to use setObject().
		 */
		public void setJDBCStatement(final PreparedStatement statement, final int iStatementParameter, final boolean bTryThoroughlyButUseLengthySolution) throws SQLException, F1Exception {
			
			if (m_stringValue == null) {
				
				try {
					statement.setNull(iStatementParameter, m_iSQLType);
				} catch (final SQLException exception) {
					// fall back to an empty string when the driver rejects setNull()
					statement.setObject(iStatementParameter, "");
				}
				
			} else if (isString()) {
				if (bTryThoroughlyButUseLengthySolution) {
					statement.setString(iStatementParameter, m_stringValue);
				} else {
					statement.setObject(iStatementParameter, m_stringValue);
				}
				
			} else if (isDouble()) {
				statement.setDouble(iStatementParameter, m_dValue);
				
			} else if (isInteger()) {
				// Rounds half up by adding 0.5, so 2.5 is bound as 3.
				statement.setInt(iStatementParameter, (int)(m_dValue + 0.5));
				
			} else if (isDate()) {
				statement.setDate(iStatementParameter, new java.sql.Date(getDate(m_dValue).getTime()));
				
			} else if (isTime()) {
				statement.setTime(iStatementParameter, new Time(getTime(m_dValue).getTime()));
				
			} else if (isTimeStamp()){
				statement.setTimestamp(iStatementParameter, getTimeStamp(m_dValue));
				
			} else if (isBoolean()){
				statement.setBoolean(iStatementParameter, (int)(m_dValue + 0.5) != 0);
				
			} else {
				statement.setObject(iStatementParameter, m_stringValue);
			}
		}
    
    }
}
