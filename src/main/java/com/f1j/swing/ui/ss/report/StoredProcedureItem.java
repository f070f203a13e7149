/*
 * Models one stored procedure read from a procedure metadata row, splitting off a package name
 * when the catalog column holds one, together with its call signatures. Signatures load lazily:
 * the first signature accessor runs updateSignatures, which reads the procedure's columns under
 * the book lock, groups them into signatures and then names the parameters. Extracted
 * ParameterInfo values given through setParameterInfo are laid over the loaded parameters by
 * position. updateQuery and updateQueryProcedure write the generated call SQL and the procedure's
 * identity into a JdbcQuery.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.StoredProcedureSQLGenerator;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.ParameterInfo;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.WrappedConnection;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure and its signatures.
 */
class StoredProcedureItem {
	/**
	 * Null becomes "" and whitespace is trimmed, so absent and blank columns compare and test
	 * alike.
	 */
	private static final String fixString(final String str) {
		return (str == null) ? "" : str.trim();
	}

	/**
	 * Signatures are compared pairwise by index and display text, so the same signatures in a
	 * different order are unequal; the count calls first load each side's parameters from the
	 * database if needed.
	 */
	boolean equalsSignatures(final StoredProcedureItem other) {
		if (getSignatureCount() != other.getSignatureCount()) {
			return false;
		}
		for (int i = getSignatureCount() - 1; i >= 0; i--) {
			if (!StringHelpers.equals(getSignature(i).getSignature(), other
			                            .getSignature(i).getSignature(), true, false, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This overloads rather than overrides Object.equals. The && chain compares signatures last,
	 * so the database lookup happens only when catalog, schema, name and package already match.
	 */
	boolean equals(final StoredProcedureItem other) {
		return StringHelpers.equals(m_strCatalog, other.m_strCatalog, true,
		                            false, true)
		       && StringHelpers.equals(m_strSchema, other.m_strSchema, true,
		                               false, true)
		       && StringHelpers.equals(m_strName, other.m_strName, true, false,
		                               true)
		       && StringHelpers.equals(m_strPackage, other.m_strPackage, true,
		                               false, true) && equalsSignatures(other);
	}

	/**
	 * Columns 1, 2, 3, 7 and 8 are read by position, so the row must follow that layout.
	 */
	StoredProcedureItem(final ResultSet rs,
	                    final QEStoredProcModel m,
	                    final StringArray packages,
	                    final String defaultCatalog) throws SQLException {
		final String catalog = fixString(rs.getString(1)); // PROCEDURE_CAT -
		// this could be the package
		m_strSchema = fixString(rs.getString(2)); // procedure_schem
		final String fullOrPartName = fixString(rs.getString(3)); // procedure_name
		m_strRemark = fixString(rs.getString(7)); // REMARKS
		m_iType = rs.getShort(8); // PROCEDURE_TYPE
		m_model = m;
		// A non-empty catalog value not found in the packages array is taken as a package.
		// Example: catalog "PKG" absent from the array, defaultCatalog " DB " gives catalog "DB",
		// package "PKG", name "PKG.PROC".
		if (packages != null && !StringHelpers.isNullOrEmpty(catalog)
		        && packages.find(catalog) < 0) {
			m_strCatalog = fixString(defaultCatalog);
			m_strPackage = catalog;
			m_strName = m_strPackage + '.' + fullOrPartName;
		} else {
			// This isn't a package
			m_strCatalog = catalog;
			// A null package, not "", marks an unpackaged procedure; getRealName and
			// updateSignatures test for null.
			m_strPackage = null;
			m_strName = fullOrPartName;
		}
	}

	String getCatalog() {
		return m_strCatalog;
	}

	String getPackage() {
		return m_strPackage;
	}

	String getSchema() {
		return m_strSchema;
	}

	String getName() {
		return m_strName;
	}

	/**
	 * The name without the Package
	 */
	String getRealName() {
		// Relies on the constructor's package + '.' + name form: "PKG.PROC" with package "PKG"
		// gives substring(4), "PROC".
		return m_strPackage == null ? m_strName :
		       m_strName.substring(m_strPackage.length() + 1);
	}

	String getRemark() {
		return m_strRemark;
	}

	int getType() {
		return m_iType;
	}

	/**
	 * The name match is exact and case-sensitive, and strName must not be null; a null catalog or
	 * schema matches any value.
	 */
	boolean isMatch(final String strCatalog, final String strSchema,
	                final String strName) {
		return strName.equals(getName()) && isIn(strCatalog, strSchema);
	}

	boolean isIn(final String strCatalog, final String strSchema) {
		return (strCatalog == null || strCatalog.equals(m_strCatalog))
		       && (strSchema == null || strSchema.equals(m_strSchema));
	}

	boolean hasCatalog() {
		return !StringHelpers.isNullOrEmpty(m_strCatalog, true);
	}

	boolean hasSchema() {
		return !StringHelpers.isNullOrEmpty(m_strSchema, true);
	}

	boolean hasName() {
		return !StringHelpers.isNullOrEmpty(m_strName, true);
	}

	boolean hasRemark() {
		return !StringHelpers.isNullOrEmpty(m_strRemark, true);
	}

	/**
	 * A signature starts with the first column and with each return column, so columns RETURN, IN,
	 * IN, RETURN, IN form two signatures of three and two parameters.
	 */
	private void addParameter(final StoredProcedureParameterItem item) {
		if (m_signatureList == null) {
			m_signatureList = new ArrayList();
		}
		int count = m_signatureList.size();
		if (count == 0 || item.getType() == DatabaseMetaData.procedureColumnReturn) {
			m_signatureList.add(new StoredProcedureSignatureItem(this));
			count++;
		}
		// This getSignature call does not reload, because updateSignatures sets the loaded flag
		// before adding parameters.
		getSignature(count - 1).addParameter(item);
	}

	/**
	 * The new info is applied at once to the loaded parameters; with no query, updateNames does
	 * not rename them.
	 */
	void setParameterInfo(final ParameterInfo[] pi) {
		m_paramInfo = pi;
		updateNames();
	}

	void updateNames() {
		updateNames(null, null, null);
	}

	/**
	 * Extracted infos are consumed by position, restarting at 0 for each signature. A leading
	 * return column takes an entry only if that entry is a return parameter. Example: entries [a,
	 * b] with a not a return, signature (RETURN, IN x): RETURN gets nothing and x gets a.
	 */
	void updateNames(final JdbcQuery qry, final String returnLabel,
	                 final String parameterLabel) {
		final int sigCount = getSignatureCount();
		for (int i = 0; i < sigCount; i++) {
			final StoredProcedureSignatureItem sig = getSignature(i);
			final int paraCount = sig.getParameterCount();
			int extIndex = 0;
			for (int j = 0; j < paraCount; j++) {
				final StoredProcedureParameterItem param = sig.getParameter(j);
				ParameterInfo ext = getExtractedParamInfo(extIndex);
				if (hasExtractedParams()) {
					if (j == 0
					        && param.getType() == DatabaseMetaData.procedureColumnReturn) {
						if (ext == null || !ext.isReturnParameter()) {
							ext = null;
							m_bGenerateReturnParameter = false;
						} else {
							extIndex++;
							m_bGenerateReturnParameter = true;
						}
					} else {
						extIndex++;
					}
					if (ext != null) {
						param.updateParameter(ext);
					}
				}
				// An index of -1 leaves that number out of a generated name. One signature drops
				// the signature number, and one signature with one parameter drops both. With two
				// signatures, the first parameter of the second becomes label + "2_1".
				if (qry != null) {
					param.updateName(qry,
					                 (sigCount == 1) ? -1 : i,
					                 (sigCount == 1 && paraCount == 1) ? -1 : j,
					                 returnLabel, parameterLabel);
				}
			}
		}
	}

	/**
	 * Returns null when no info was extracted or the index is past its end, so surplus parameters
	 * keep their own info.
	 */
	private ParameterInfo getExtractedParamInfo(final int i) {
		ParameterInfo retval = null;
		if (m_paramInfo != null && i < m_paramInfo.length) {
			retval = m_paramInfo[i];
		}
		return retval;
	}

	private boolean hasExtractedParams() {
		return m_paramInfo != null;
	}

	/**
	 * Runs at most once per item, since the flag is set before any work. The book lock is held for
	 * the whole lookup and released in finally.
	 */
	private void updateSignatures() {
		if (!hasGotParameters()) {
			// don't try and keep trying if it failed once. It will add an empty
			// signature.
			setGotParameters(true);
			ResultSet rs2 = null;
			final JdbcQuery qry = m_model.getJdbcQuery();
			qry.getBook().getLock();
			WrappedConnection con = null;
			try {
				final JDBC dataSource = (JDBC) qry.getDataSource();
				if (dataSource != null) {
					con = dataSource.getConnection();
					if (con != null) {
						final DatabaseMetaData md = con.getMetaData();
						if (md != null) {
							// A packaged procedure passes its package as the catalog argument and
							// its name without the prefix; the null pattern asks for all columns.
							rs2 = md.getProcedureColumns(
							          getPackage() == null ? getCatalog() : getPackage(),
							          getSchema(), getRealName(), null);
							if (rs2 != null) {
								while (rs2.next()) {
									addParameter(new StoredProcedureParameterItem(rs2, m_model.isSQLServer(), m_model.isOracle()));
								}
								rs2.close();
								rs2 = null;
								// Naming waits until all columns are added, because name suffixes
								// depend on the final signature and parameter counts.
								updateNames(qry, m_model.getReturnLabel(),
								            m_model.getParameterLabel());
							}
						}
					}
				}
			} catch (Exception err) {
				// ignore this
			} finally {
				if (rs2 != null) {
					try {
						rs2.close();
					} catch (Exception err) {/* ignore */
					}
				}
				if (con != null) {
					try {
						con.close();
					} catch (Exception err) {/* ignore */
					}
				}
				// A failed or empty lookup still leaves one empty signature, so getSignature(0)
				// finds an element.
				if (m_signatureList == null) {
					m_signatureList = new ArrayList();
					m_signatureList.add(new StoredProcedureSignatureItem(this));
				}
				qry.getBook().releaseLock();
			}
		}
	}

	int getSignatureCount() {
		updateSignatures();
		return m_signatureList == null ? 0 : m_signatureList.size();
	}

	int getParameterCount(final int index) {
		return getSignature(index).getParameterCount();
	}

	StoredProcedureSignatureItem getSignature(final int index) {
		updateSignatures();
		return (StoredProcedureSignatureItem) m_signatureList.get(index);
	}

	StoredProcedureParameterItem getParameter(final int sigIndex,
	                                          final int parIndex) {
		return getSignature(sigIndex).getParameter(parIndex);
	}

	boolean isGenerateReturnParameter() {
		// Oracle always gets a return parameter; otherwise this follows updateNames' last
		// decision, which defaults to true.
		return (m_model.isOracle() || m_bGenerateReturnParameter);
	}

	boolean hasGotParameters() {
		return m_bGotParameters;
	}

	void setGotParameters(final boolean b) {
		m_bGotParameters = b;
	}

	/**
	 * Sets identity only; StoredProcedureSignatureItem.updateQueryProcedure calls this first and
	 * then sets the signature.
	 */
	void updateQueryProcedure(final JdbcQuery qry) {
		qry.setQueryState(null); // we don't know the query state at this point
		qry.setStoredProcedureCatalog(getCatalog());
		qry.setStoredProcedureSchema(getSchema());
		qry.setStoredProcedureName(getName());
		qry.setStoredProcedurePackage(getPackage());
		qry.setStoredProcedureSignature(null); // cannot use this
		// signature as we may
		// have updated it
	}

	/**
	 * The SQL is built from procedure-level info, which has no parameters. The identity is then
	 * written and the query's parameter collection is emptied.
	 */
	void updateQuery(final JdbcQuery qry) throws Exception {
		qry.setQuery(m_model.getConnectionInfo()
		             .getStoredProcedureSQLGenerator(getStoredProcedureInfo(qry))
		             .toString(), true);
		updateQueryProcedure(qry);
		qry.getParameterCollection().clear();
	}

	StoredProcedureSQLGenerator.StoredProcedureInfo getStoredProcedureInfo(
	  final JdbcQuery qry) {
		return new StoredProcedureInfoImpl(qry);
	}

	/**
	 * Matches by plain position, including a leading return column, unlike updateNames, which
	 * skips an unmatched return entry.
	 */
	public void updateExtractedParams(final StoredProcedureSignatureItem sig) {
		if (hasExtractedParams()) {
			for (int i = 0; i < sig.getParameterCount(); i++) {
				final ParameterInfo p = getExtractedParamInfo(i);
				if (p != null) {
					sig.getParameter(i).updateParameter(p);
				}
			}
		}
	}

	private class StoredProcedureInfoImpl implements
	  StoredProcedureSQLGenerator.StoredProcedureInfo {

		public String getSchemaName() {
			return m_qry.getSQLGenerationFlags().isSuppressSchemas() ? null
			       : getSchema();
		}

		public String getProcedureName() {
			// With packages suppressed, "PKG.PROC" is emitted as "PROC".
			return m_qry.getSQLGenerationFlags().isSuppressPackages() ? getRealName()
			       : getName();
		}

		public String getCatalogName() {
			return m_qry.getSQLGenerationFlags().isSuppressCatalogs() ? null
			       : getCatalog();
		}

		public String getReturnParameter() {
			// no return parameter is generated at the procedure level
			return null;
		}

		public StringArray getNonReturnParameters() {
			// no parameters are generated at the procedure level
			return null;
		}

		public StoredProcedureInfoImpl(final JdbcQuery qry) {
			m_qry = qry;
		}

		private final JdbcQuery m_qry;
	}

	private final String m_strCatalog; // procedure_cat
	private final String m_strSchema; // procedure_schem
	private final String m_strName; // procedure_name
	private final String m_strRemark; // remarks
	private final String m_strPackage; // package
	private final int m_iType; // procedure_type
	/**
	 * Cleared by updateNames when a leading return column finds no extracted return entry.
	 */
	private boolean m_bGenerateReturnParameter = true;
	private boolean m_bGotParameters;
	/**
	 * Infos extracted from existing SQL, matched to parameters by position; null means none were
	 * given.
	 */
	private ParameterInfo[] m_paramInfo;

	/**
	 * Holds StoredProcedureSignatureItem elements in column order; null until the first signature
	 * access.
	 */
	private List m_signatureList;

	private final QEStoredProcModel m_model;
}
