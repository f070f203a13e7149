package com.f1j.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.ss.DefinedName;
import com.f1j.util.F1Exception;
import com.f1j.util.Reader;

import java.util.Iterator;

/**
 * The report parameters of a book, sharing one name space.
 */
public interface ReportParameterCollection
{
	void add(ReportParameter aParameter, DataQueryImpl dqi);

	String getUniqueName(String name);

	String getNextUnnamedParameter();

	void convertToDefinedNames() throws F1Exception;

	/**
	 * The type comes as a short here and as an EType in the overload below. The two declare
	 * different exceptions.
	 */
	ReportParameter factory(String aName, short aType, String aValue) throws F1PlugInException;

	ReportParameter factory(String aName, ReportParameter.EType aType, String aValue,
			boolean isOutput, boolean isRequired, boolean isDefaultAllowed,
			boolean definePermanentName) throws F1Exception;

	void factory(DefinedName name);

	ReportParameter register(String aName, boolean isOutput, boolean isRequired, boolean isUserDefined)
		throws F1Exception;

	int getParameterCount();

	ReportParameterImpl findParameterImpl(String aName);

	ReportParameter findParameter(String aName);

	ReportParameter[] get();

	ReportParameter get(String name);

	void delete(ReportParameter aParam);

	void delete(String aName);

	/**
	 * Unlike the two delete() methods, remove() declares F1Exception.
	 */
	void remove(String name) throws F1Exception;

	boolean needsUpdate();

	void updateParameters(DataSourceCollection dsc) throws F1Exception;

	void purgeParameters() throws F1Exception;

	void updateTimeParameter();

	void resetTimeParameter();

	void createAllSystemParams() throws F1Exception;

	void readParameter(Reader aReader) throws Exception;

	void updateAssociatedQueryConnectionName(String oldName, String newName);

	void updateAssociatedQueryName(String connectionName, String oldName, String newName);

	Iterator getAssociatedParameters(DataQuery associatedQuery);

	void removeQueryAssociation(DataQuery query);

	Iterator iterator();

	/** Whether every parameter (those inside structures and tables too) has a valid value. */
	boolean hasValidValues();

	/** Writes the parameters in the parameter file format of the report server. */
	void writeRop8(java.io.OutputStream stream) throws F1Exception;
}
