package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.AcResultSetMetaData;
import com.f1j.data.query.JdbcQuery;
import com.f1j.ss.DefinedName;
import com.f1j.ss.report.ReportParameter;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.StringHelpers;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A parameter of a stored procedure signature.
 */
class StoredProcedureParameterItem {

	void updateName(final JdbcQuery qry, final int sig, final int par, final String returnLabel, final String parameterLabel) {
		/*
		 * Not like with tables, these can be empty
		 */
		if (StringHelpers.isNullOrEmpty(m_strName)) {
			m_strName = (m_iType == DatabaseMetaData.procedureColumnResult) ?
						returnLabel :
						parameterLabel;
			if (sig >= 0) {
				m_strName += (sig + 1);
			}
			if (par >= 0) {
				if (sig >= 0) {
					m_strName += "_";
				}
				m_strName += (par + 1);
			}
		}
		/**
		 * First make sure the name is a valid range name
		 */
		m_strGeneratedParamName = DefinedName.makeValidName(qry.getBook().getGroup(), m_strName);
		// A leading underscore added by name validation is removed, here and again after
		// prefixing.
		if (m_strGeneratedParamName.indexOf('_') == 0) {
			m_strGeneratedParamName = m_strGeneratedParamName.substring(1);
		}
		/*
		 * Make them unique by datasource_query
		 */
		m_strGeneratedParamName = DefinedName.makeValidName(qry.getBook().getGroup(),
				qry.getDataSource().getName() + '_' + qry.getName() + '_' + m_strGeneratedParamName);
		if (m_strGeneratedParamName.indexOf('_') == 0) {
			m_strGeneratedParamName = m_strGeneratedParamName.substring(1);
		}
		/*
		 * Now set the m_ParamInfo from the ReportParameterCollection
		 */
		updateParameter(qry);
	}

	StoredProcedureParameterItem(final ResultSet rs, boolean sqlsvr, boolean orcl) throws SQLException {
		m_strName = StringHelpers.toEmptyIfPossible(rs.getString("COLUMN_NAME"), true); // parm_name
		m_iType = rs.getShort("COLUMN_TYPE"); // parm_type
		int dt = rs.getInt("DATA_TYPE"); // data_type
		m_strDataType = StringHelpers.toEmptyIfPossible(rs.getString("TYPE_NAME"), true); // type_name
		m_iNullable = rs.getShort("NULLABLE"); // nullable
		m_strRemark = StringHelpers.toEmptyIfPossible(rs.getString("REMARKS"), true); // remarks
		m_strValue = null;
		if (sqlsvr) {
			dt = AcResultSetMetaData.fixSQLServerColumnType(dt);
		}
		// an Oracle REF CURSOR output returns a result set
		if (orcl && isOutput() && dt == Types.OTHER &&
				StringHelpers.equalsIgnoreCase(m_strDataType, "REF CURSOR", true)) {
			dt = -10;
		}
		m_iDataType = dt;
	}

	String getName() {
		return m_strName;
	}

	void setName(final String name) {
		m_strName = name;
	}

	int getType() {
		return m_iType;
	}

	int getDataType() {
		return m_iDataType;
	}

	String getDataTypeName() {
		return m_strDataType;
	}

	ParameterInfo setValue(final String val) {
		if (!StringHelpers.equals(m_strValue, val)) {
			final boolean wasLiteral = isLiteral();
			m_strValue = val;
			// A change to or from a literal drops the cached info so the next call rebuilds it with
			// the right literal flag; a value starting with ":" is a parameter reference.
			if (isLiteral() || wasLiteral) {
				/**
				 * Drop the param info so that it is regenerated with the
				 * flags of a literal, allowing to switch back and forth
				 * between literal and parameter
				 */
				m_paramInfo = null;
			}
		}
		return getParameterInfo();
	}

	boolean isLiteral() {
		// A null value is neither literal nor reference.
		return m_strValue != null && !m_strValue.startsWith(":");
	}

	boolean isInput() {
		return m_iType == DatabaseMetaData.procedureColumnIn ||
		       m_iType == DatabaseMetaData.procedureColumnInOut;
	}

	boolean isOutput() {
		return m_iType == DatabaseMetaData.procedureColumnOut ||
		       m_iType == DatabaseMetaData.procedureColumnInOut ||
		       m_iType == DatabaseMetaData.procedureColumnReturn ||
		       m_iType == DatabaseMetaData.procedureColumnResult;
	}

	boolean isNullable() {
		return m_iNullable == DatabaseMetaData.procedureNullable;
	}

	String getRemark() {
		return m_strRemark;
	}

	/**
	 * Takes over the name and the value or parameter reference of an
	 * extracted parameter.
	 */
	void updateParameter(final com.f1j.data.query.ParameterInfo pi) {
		getParameterInfo().setName(pi.getName());
		if (pi.isLiteralParameter()) {
			setValue(pi.getValue());
		} else {
			setValue(":" + pi.getName());
			// Leaving a literal rebuilds the info, so the name is taken over again.
			getParameterInfo().setName(pi.getName());
		}
	}

	/**
	 * This is where the m_paramInfo is set from the ReportParameterCollection
	 * @param qry
	 */
	void updateParameter(final JdbcQuery qry) {
		final ParameterInfo pi = getParameterInfo();
		final ReportParameter rp = qry.getBook().getReportParameterCollection().get(pi.getName());
		if (rp != null) {
			pi.setValue(rp.getValueLocal());
			pi.setDefault(rp.getDefaultValueLocal());
			pi.setType(rp.getType().getQueryShortType());
		}
	}

	private int getParameterFlags() {
		// The base value 36 is set on every parameter; the bits below add direction, nullability,
		// return and literal markers.
		int retval = 36; // flags every stored procedure parameter carries
		if (isInput()) {
			retval |= 1;
		}
		if (isOutput()) {
			retval |= 2;
		}
		if (isNullable()) {
			retval |= 0x40;
		}
		if (m_iType == DatabaseMetaData.procedureColumnReturn) {
			retval |= 0x200;
		}
		if (isLiteral()) {
			retval |= 0x100;
		}
		return retval;
	}

	short getQueryShortType() {
		return ReportParameter.EType.getTypeFromSQLType(m_iDataType).getQueryShortType();
	}

	private int getParameterType() {
		return m_paramInfo == null ? getQueryShortType() : m_paramInfo.getType();
	}

	ReportParameter.EType getReportParameterType() {
		try {
			// Falls back to mapping as an SQL type when the stored type is not a known query type.
			return ReportParameter.EType.getType((short) getParameterType());
		} catch (F1Exception ignore) {
			return ReportParameter.EType.getTypeFromSQLType((short) getParameterType());
		}
	}

	ParameterInfo createParameterInfo() {
		final ParameterInfo retval = new ParameterInfo(true,
				getParameterFlags(), m_strGeneratedParamName == null ?
				m_strName : m_strGeneratedParamName, getQueryShortType(),
		    null, // no default here
		    getDataTypeName(), getRemark(), m_iArgumentIndex);
		retval.setSQLType(getDataType());
		if (isLiteral()) {
			retval.setValue(getValue());
		}
		return retval;
	}

	ParameterInfo createParameterInfo(final ReportParameter rp) {
		final ParameterInfo retval = createParameterInfo();
		retval.setName(rp.getName());
		retval.setValue(rp.getValueLocal());
		retval.setDefault(rp.getDefaultValueLocal());
		return retval;
	}

	ParameterInfo getParameterInfo() {
		// Each call returns a fresh copy of the cached info, so edits to a returned object only
		// stick through setters that store it back.
		m_paramInfo = (m_paramInfo == null) ?
		              createParameterInfo() :
		              new ParameterInfo(m_paramInfo);
		return m_paramInfo;
	}

	ParameterInfo getNewParameterInfo() {
		m_paramInfo = null;
		return getParameterInfo();
	}

	public void setArguementIndex(int iArgument) {
		m_iArgumentIndex = iArgument;
	}

	public ParameterInfo resetParameterInfo(ReportParameter rp, ParameterInfo pi) {
		if (rp != null) {
			m_paramInfo = createParameterInfo(rp);
		} else if (pi != null) {
			m_paramInfo = pi;
		}
		return getParameterInfo();
	}

	public String getValue() {
		return m_strValue;
	}

	public String getSQLValue(Group g) {
		if (isLiteral()) {
			if (getDataType() == Types.DATE) {
				// Values already in JDBC escape form are passed unchanged; unparsable dates also
				// come back as typed.
				if (!m_strValue.startsWith("{d")) {
					DateTime dt = DateTime.createDateTime(g, m_strValue);
					return (dt == null) ? m_strValue : dt.getJDBCDateString();
				}
			} else if (getDataType() == Types.TIME) {
				if (!m_strValue.startsWith("{t")) {
					DateTime dt = DateTime.createDateTime(g, m_strValue);
					return (dt == null) ? m_strValue : dt.getJDBCTimeString();
				}
			} else if (getDataType() == Types.TIMESTAMP) {
				if (!m_strValue.startsWith("{ts")) {
					DateTime dt = DateTime.createDateTime(g, m_strValue);
					return (dt == null) ? m_strValue : dt.getJDBCTimeStampString();
				}
			}
		}
		return m_strValue;
	}

	public void setParameterInfo(final ParameterInfo m_paramInfo) {
		this.m_paramInfo = new ParameterInfo(m_paramInfo);
	}

	private String m_strName; // parm_name
	private final int m_iType; // parm_type
	private final int m_iDataType; // data_type
	private final String m_strDataType; // type_name
	private final int m_iNullable; // nullable
	private final String m_strRemark; // remarks
	private String m_strValue;
	private String m_strGeneratedParamName;
	private ParameterInfo m_paramInfo;
	private int m_iArgumentIndex;
}
