/*
 * Keeps a query's parameters in one Hashtable, keyed by the trimmed name when the named flag 4 is
 * set and by the Integer statement index otherwise, so each key holds at most one parameter. Every
 * add path goes through addOrChangeParameter, which builds a DatabaseQueryParameterImpl, replaces
 * any entry under the same key and registers the query with that parameter's report parameter.
 * removeParameter and clear drop that registration again. Counts, lookups by flag and the name
 * checks scan the table, whose enumeration order Hashtable leaves undefined.
 */
package com.f1j.data.query;

import com.f1j.ss.report.ReportParameter;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.util.Enumeration;
import java.util.Hashtable;

public class DatabaseQueryParamCollectionImpl extends Obj implements DatabaseQueryParamCollection {
    /**
     * Keys are String names for named parameters and Integer indexes for the rest, so a named
     * parameter cannot be reached through getParameter(int).
     */
    protected Hashtable m_parameters;
    protected final DataQueryImpl m_query;

    /**
     * The table starts empty here and only copy fills it. m_query is resolved to the destination
     * copy of the source's query through the copy info.
     */
    protected DatabaseQueryParamCollectionImpl(final DatabaseQueryParamCollectionImpl other, final CopyInfo info) {
        super(other, info);
        this.m_parameters = new Hashtable();
        this.m_query = (DataQueryImpl) Helpers.getDstCopy(other.m_query, info);
    }

    DatabaseQueryParamCollectionImpl(final DataQueryImpl query) {
        this.m_parameters = new Hashtable();
        this.m_query = query;
    }

    public void addInputParameter(final int paramIndex, final int sqlDataType, final String valueLocal) throws F1Exception {
        // Flags 33 are the input bit (1) plus the 0x20 bit (32). No name is given, so the
        // parameter is keyed by its index.
        this.addInputParameterInternal(paramIndex, 33, sqlDataType, valueLocal, null, null, true, true);
    }

    public void addInputParameter(final int paramIndex, final int sqlDataType, final String valueLocal, final String name) throws F1Exception {
        int flags = 33;
        // A non-empty name adds the named flag, for example 33 | 4 = 37, which keys the entry by
        // name. A name of only spaces passes this check but is later trimmed to null, so nothing
        // is added.
        if (name != null && name.length() > 0) {
            flags |= 0x4;
        }
        this.addInputParameterInternal(paramIndex, flags, sqlDataType, valueLocal, null, name, true, true);
    }

    public void addInputParameter(final int paramIndex, int flags, final int sqlDataType, final String valueLocal, final String name) throws F1Exception {
        // The 0x20 bit is forced on, and addInputParameterInternal adds the input bit.
        flags |= 0x20;
        this.addInputParameterInternal(paramIndex, flags, sqlDataType, valueLocal, null, name, true, true);
    }

    public void addInputParameter(final int paramIndex, int flags, final int sqlDataType, final String valueLocal, final String valueDefault, final String name) throws F1Exception {
        flags |= 0x20;
        this.addInputParameterInternal(paramIndex, flags, sqlDataType, valueLocal, valueDefault, name, true, true);
    }

    public DatabaseQueryParameterImpl addInputParameterInternal(final int paramIndex, final int flags, final int sqlDataType, final String valueLocal,
                                                                final String valueDefault, final String name, final boolean bNameDefined,
                                                                final boolean bLink) throws F1Exception {
        // Forces the input bit. This returns null without adding anything when the named flag is
        // set but the name is blank.
        return this.addOrChangeParameter(paramIndex, flags | 0x1, sqlDataType, valueLocal, valueDefault, name, bNameDefined, bLink);
    }

    public void addReportParameter(final int paramIndex, final ReportParameter repParam) throws F1Exception {
        // Report parameters are always named and carry the 0x20 bit, and they are added with the
        // link argument false.
        int flags = 0x4 | 0x20;
        if (repParam.isOutput()) {
            flags |= 0x2;
        } else {
            flags |= 0x1;
        }
        int type = repParam.getType().getSQLType();
        // Positive SQL types are offset by 16384, so 12 becomes 16396; zero and negative types
        // pass through unchanged.
        if (type > 0) {
            type += 16384;
        }
        this.addOrChangeParameter(paramIndex, flags, type, repParam.getValueLocal(), null, repParam.getName(), repParam.isDefinedName(), false);
    }

    public void clear() {
        // Each parameter's query association is dropped as it is removed. The trailing clear
        // empties the table whatever the enumeration visited.
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            final DatabaseQueryParameter param = (DatabaseQueryParameter) this.m_parameters.get(key);
            this.m_parameters.remove(key);
            this.removeAssociation(param);
        }
        this.m_parameters.clear();
    }

    public int getInputParameterCount() {
        int cnt = 0;
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            if (((DatabaseQueryParameter) this.m_parameters.get(key)).isInputParameter()) {
                ++cnt;
            }
        }
        return cnt;
    }

    public int getOutputParameterCount() {
        int cnt = 0;
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            if (((DatabaseQueryParameter) this.m_parameters.get(key)).isOutputParameter()) {
                ++cnt;
            }
        }
        return cnt;
    }

    /**
     * Only finds parameters stored under a name, that is, those added with the named flag.
     */
    public DatabaseQueryParameter getNamedParameter(final String name) {
        return (DatabaseQueryParameter) this.m_parameters.get(name);
    }

    public DatabaseQueryParameter getParameter(final int paramIndex) {
        // Named parameters are stored under their name, so this returns null for them even if the
        // index matches.
        return (DatabaseQueryParameter) this.m_parameters.get(new Integer(paramIndex));
    }

    /**
     * Re-keys an index-keyed parameter under the name it reports after convertToNamed. If another
     * entry already has that name, it is replaced. Nothing happens if no entry is keyed by this
     * index.
     */
    public void convertToNamedParameter(final int paramIndex) {
        final DatabaseQueryParameter param = this.getParameter(paramIndex);
        if (param != null) {
            param.convertToNamed();
            this.m_parameters.remove(new Integer(paramIndex));
            this.m_parameters.put(param.getName(), param);
        }
    }

    @Override
    public void removeParameter(final int paramIndex) {
        final DatabaseQueryParameter param = this.getParameter(paramIndex);
        if (param != null) {
            this.m_parameters.remove(new Integer(paramIndex));
            this.removeAssociation(param);
        }
    }

    @Override
    public void removeParameter(final String name) {
        final DatabaseQueryParameter param = this.getNamedParameter(name);
        if (param != null) {
            this.m_parameters.remove(name);
            this.removeAssociation(param);
        }
    }

    private void removeAssociation(final DatabaseQueryParameter param) {
        // Failure to reach the report parameter or to drop the association is swallowed, so the
        // table removal still stands.
        try {
            param.getQueryReportParameter().removeQueryAssociation(this.m_query);
        } catch (F1Exception ex) {
        }
    }

    public void setOutputParameterInfo(final int paramIndex, final int columnIndex) {
        this.setOutputParameterInfo(paramIndex, columnIndex, null);
    }

    public void setOutputParameterInfo(final int paramIndex, final int columnIndex, final String name) {
        this.addOutputParameterInternal(paramIndex, columnIndex, name);
    }

    /**
     * The column index travels through the type argument of addOrChangeParameter. A thrown
     * F1Exception is swallowed and null returned, as also happens when a whitespace-only name sets
     * the named flag.
     */
    public DatabaseQueryParameterImpl addOutputParameterInternal(final int paramIndex, final int columnIndex, final String name) {
        DatabaseQueryParameterImpl param = null;
        try {
            int flags = 0x2;
            if (name != null && name.length() > 0) {
                flags |= 0x4;
            }
            param = this.addOrChangeParameter(paramIndex, flags, columnIndex, null, null, name, false, true);
        } catch (F1Exception ex) {
        }
        return param;
    }

    /**
     * Returns whichever output parameter the enumeration meets first, or null if there is none.
     */
    public DatabaseQueryParameter getOutputParameter() {
        DatabaseQueryParameter param = null;
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            final DatabaseQueryParameter ip = (DatabaseQueryParameter) this.m_parameters.get(key);
            if (ip.isOutputParameter()) {
                param = ip;
                break;
            }
        }
        return param;
    }

    /**
     * Returns null rather than an empty array when there are no output parameters. The index bound
     * stops filling once the counted slots are full.
     */
    public DatabaseQueryParameter[] getOutputParameters() {
        DatabaseQueryParameter[] params = null;
        final int cnt = this.getOutputParameterCount();
        if (cnt > 0) {
            params = new DatabaseQueryParameter[cnt];
            int index = 0;
            final Enumeration enum1 = this.m_parameters.keys();
            while (enum1.hasMoreElements() && index < params.length) {
                final Object key = enum1.nextElement();
                final DatabaseQueryParameter ip = (DatabaseQueryParameter) this.m_parameters.get(key);
                if (ip.isOutputParameter()) {
                    params[index++] = ip;
                }
            }
        }
        return params;
    }

    public void clearOutputParameterInfo() {
        // Entries removed here keep their association between the query and the report parameter,
        // unlike those removed through removeParameter.
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            final DatabaseQueryParameter ip = (DatabaseQueryParameter) this.m_parameters.get(key);
            if (ip.isOutputParameter()) {
                this.m_parameters.remove(key);
            }
        }
    }

    public DatabaseQueryParameter[] get() {
        final DatabaseQueryParameter[] params = new DatabaseQueryParameter[this.m_parameters.size()];
        final Enumeration enum1 = this.m_parameters.elements();
        int cnt = 0;
        while (enum1.hasMoreElements()) {
            final DatabaseQueryParameter param = (DatabaseQueryParameter) enum1.nextElement();
            params[cnt++] = param;
        }
        // An empty table yields null, not a zero-length array.
        return (params.length > 0) ? params : null;
    }

    public boolean isContainsInputParameters() {
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            if (((DatabaseQueryParameter) this.m_parameters.get(key)).isInputParameter()) {
                return true;
            }
        }
        return false;
    }

    public boolean isContainsOutputParameters() {
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            if (((DatabaseQueryParameter) this.m_parameters.get(key)).isOutputParameter()) {
                return true;
            }
        }
        return false;
    }

    public boolean isContainsOutputParameter() {
        return this.isContainsOutputParameters();
    }

    /**
     * Compares against getName of every entry, so index-keyed parameters that carry a name also
     * count.
     */
    public boolean isParameterUsed(final String name) {
        if (name == null) {
            return false;
        }
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            final DatabaseQueryParameterImpl dp = (DatabaseQueryParameterImpl) this.m_parameters.get(key);
            if (name.equals(dp.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers from the first entry found whose name matches. It returns false when none matches or
     * the name is null.
     */
    public boolean isParameterRequired(final String name) {
        if (name == null) {
            return false;
        }
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            final DatabaseQueryParameterImpl dp = (DatabaseQueryParameterImpl) this.m_parameters.get(key);
            if (name.equals(dp.getName())) {
                return dp.isRequired();
            }
        }
        return false;
    }

    public Mutable newInstance(final CopyInfo info) {
        return new DatabaseQueryParamCollectionImpl(this, info);
    }

    /**
     * Replaces the table with a clone made through the copy info, then runs the superclass copy.
     */
    public void copy(final Const src, final CopyInfo info) {
        final DatabaseQueryParamCollectionImpl other = (DatabaseQueryParamCollectionImpl) src;
        this.m_parameters = Helpers.clone(other.m_parameters, info);
        super.copy(src, info);
    }

    /**
     * Asks each stored parameter to update itself, in table enumeration order.
     */
    public void updateQueryParameters() {
        final Enumeration enum1 = this.m_parameters.keys();
        while (enum1.hasMoreElements()) {
            final Object key = enum1.nextElement();
            final DatabaseQueryParameterImpl ip = (DatabaseQueryParameterImpl) this.m_parameters.get(key);
            ip.updateParameter();
        }
    }

    private DatabaseQueryParameterImpl addOrChangeParameter(final int paramIndex, final int flags, final int type, final String valueLocal,
                                                            final String valueDefault, String name, final boolean bNameDefined,
                                                            final boolean bLink) throws F1Exception {
        // Names are trimmed and a blank name becomes null, so " a " and "a" land on the same key.
        if (name != null) {
            name = name.trim();
            if (name.length() == 0) {
                name = null;
            }
        }
        // Named flag without a name (or with a whitespace-only name) adds nothing and returns null.
        if ((flags & 0x4) > 0 && name == null) {
            return null;
        }
        DatabaseQueryParameter param;
        // With the named flag the trimmed name is the key; otherwise the Integer index is. Either
        // way, an existing entry under that key is replaced, so adding index 2 twice leaves only
        // the second.
        if ((flags & 0x4) > 0) {
            param = new DatabaseQueryParameterImpl(this.m_query, paramIndex, type, flags, valueLocal, name, valueDefault, bNameDefined, bLink);
            if (this.m_parameters.containsKey(name)) {
                this.m_parameters.remove(name);
            }
            // With the named flag set, name is non-null here.
            this.m_parameters.put(name, param);
        } else {
            final Integer ikey = new Integer(paramIndex);
            param = new DatabaseQueryParameterImpl(this.m_query, ikey.intValue(), type, flags, valueLocal, name, valueDefault, bNameDefined, bLink);
            if (this.m_parameters.containsKey(ikey)) {
                this.m_parameters.remove(ikey);
            }
            this.m_parameters.put(ikey, param);
        }
        // The table is already updated when this registration runs, so an F1Exception from it
        // reaches the caller with the new entry in place.
        param.getQueryReportParameter().addQueryAssociation(this.m_query);
        return (DatabaseQueryParameterImpl) param;
    }
}
