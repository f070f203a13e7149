/*
 * Holds one call signature: an ordered parameter list filled by StoredProcedureItem.addParameter,
 * with each parameter given its position as its argument index. It builds a cached display string
 * of type names. It also builds signature-level info for the SQL generator that lists the return
 * placeholder and the argument texts.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.StoredProcedureSQLGenerator;
import com.f1j.data.query.JdbcQuery;
import com.f1j.util.StringArray;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * One signature of a stored procedure with its parameters.
 */
class StoredProcedureSignatureItem {
	StoredProcedureSignatureItem(final StoredProcedureItem sp) {
		m_sp = sp;
	}

	StoredProcedureItem getStoredProcedureItem() {
		return m_sp;
	}

	/**
	 * The index is the count before adding, so arguments are numbered from 0 in the order they are
	 * added.
	 */
	void addParameter(final StoredProcedureParameterItem param) {
		if (m_parameterList == null) {
			m_parameterList = new ArrayList();
		}
		param.setArguementIndex(getParameterCount());
		m_parameterList.add(param);
	}


	int getParameterCount() {
		return m_parameterList == null ? 0 : m_parameterList.size();
	}

	StoredProcedureParameterItem getParameter(final int index) {
		return (StoredProcedureParameterItem) m_parameterList.get(index);
	}

	/**
	 * Cached on first call and not rebuilt, so call it only after all parameters are added.
	 * Example: a NUMBER return with VARCHAR and DATE gives "NUMBER = (VARCHAR, DATE)"; no
	 * parameters gives "()".
	 */
	String getSignature() {
		if (m_strSignature == null) {
			int start = 0;
			final int len = getParameterCount();
			if (len > 0 && getParameter(0).getType() == DatabaseMetaData.procedureColumnReturn) {
				start++;
				m_strSignature = getParameter(0).getDataTypeName() + " = (";
			} else {
				m_strSignature = "(";
			}
			for (int i = start; i < len; i++) {
				m_strSignature += getParameter(i).getDataTypeName();
				// With only a return column, the loop adds nothing, giving "NUMBER = ()".
				if (i < (len - 1)) {
					m_strSignature += ", ";
				}
			}
			m_strSignature += ")";
		}
		return m_strSignature;
	}

	/**
	 * Procedure identity goes first because it clears the signature; the signature text is set
	 * afterwards.
	 */
	void updateQueryProcedure(final JdbcQuery qry) {
		m_sp.updateQueryProcedure(qry);
		qry.setStoredProcedureSignature(getSignature());
	}

	StoredProcedureSQLGenerator.StoredProcedureInfo getStoredProcedureInfo(
	  final JdbcQuery qry) {
		return new StoredProcedureInfoImpl(qry);
	}

	private class StoredProcedureInfoImpl implements
	  StoredProcedureSQLGenerator.StoredProcedureInfo {

		public String getSchemaName() {
			return m_qry.getSQLGenerationFlags().isSuppressSchemas() ? null
			       : m_sp.getSchema();
		}

		public String getProcedureName() {
			return m_qry.getSQLGenerationFlags().isSuppressPackages() ? m_sp
			       .getRealName() : m_sp.getName();
		}

		public String getCatalogName() {
			return m_qry.getSQLGenerationFlags().isSuppressCatalogs() ? null
			       : m_sp.getCatalog();
		}

		public String getReturnParameter() {
			return m_returnParameterName;
		}

		public StringArray getNonReturnParameters() {
			return m_parameterNames;
		}

		/**
		 * A leading return column is kept out of the argument list, and its ":name" is emitted
		 * only when the procedure allows it. Literals go in as SQL text from getSQLValue, so a
		 * DATE literal becomes a JDBC date escape. Other parameters appear as ":" plus their info
		 * name.
		 */
		StoredProcedureInfoImpl(final JdbcQuery qry) {
			m_qry = qry;
			int i = 0;
			final int len = getParameterCount();
			if (len > 0 && getParameter(0).getType() == DatabaseMetaData.procedureColumnReturn) {
				i++;
				if (m_sp.isGenerateReturnParameter()) {
					m_returnParameterName =
					  ':' +
					  getParameter(0).getParameterInfo().getName();
				}
			}
			for (; i < len; i++) {
				// literals are passed as SQL values, the rest as named parameters
				if (getParameter(i).isLiteral()) {
					m_parameterNames.add(getParameter(i).getSQLValue(m_qry.getGroup()));
				} else {
					m_parameterNames.add(':' +
					                     getParameter(i).getParameterInfo().getName());
				}
			}
		}

		private final JdbcQuery m_qry;
		private String m_returnParameterName;
		private final StringArray m_parameterNames = new StringArray();
	}

	private final StoredProcedureItem m_sp;
	private List m_parameterList;
	/**
	 * Built once by getSignature; null until then.
	 */
	private String m_strSignature;
}
