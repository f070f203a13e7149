package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.SharedObj;

/**
 * The lookups every QueryMetaData shares; subclasses supply the fields and groups.
 */
public abstract class QueryMetaDataBaseImpl extends SharedObj implements QueryMetaData {

    protected QueryMetaDataBaseImpl() {
    }

    protected QueryMetaDataBaseImpl(QueryMetaDataBaseImpl src, CopyInfo info) {
        super(src, info);
    }

    /**
     * Plain metadata; subclasses that map other metadata override this.
     */
    public boolean isMapper() {
        return false;
    }

    /**
     * The plain names are searched first, then the qualified names.
     */
    public int findFieldName(String name) {
        // A null name matches no field.
        if (name == null) {
            return -1;
        }
        int count = getFieldCount();
        // All plain names are tried before any qualified name. A field whose name equals another
        // field's qualified name therefore wins, and the first match in index order is returned.
        for (int i = 0; i < count; i++) {
            if (name.equals(getFieldName(i))) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (name.equals(getQualifiedFieldName(i))) {
                return i;
            }
        }
        return -1;
    }

    /** One line a field (index, name, qualified name, type, SQL type, group), then one a group. */
    public String dumpDebugData() {
        // Example line: "field 0: ID (T.ID) type=2 sqlType=4 group=-1".
        StringBuffer sb = new StringBuffer();
        int n = getFieldCount();
        for (int i = 0; i < n; i++) {
            sb.append("field ").append(i).append(": ").append(getFieldName(i))
              .append(" (").append(getQualifiedFieldName(i)).append(") type=").append(getFieldType(i))
              .append(" sqlType=").append(getSQLFieldType(i)).append(" group=").append(getFieldGroup(i)).append('\n');
        }
        int g = getGroupCount();
        for (int i = 0; i < g; i++) {
            sb.append("group ").append(i).append(": ").append(getGroupName(i))
              .append(" field=").append(getGroupIndex(i)).append('\n');
        }
        return sb.toString();
    }

    /**
     * There is no state of its own; only the base state is copied.
     */
    public void sharedCopy(Const src, CopyInfo info) {
        super.sharedCopy(src, info);
    }
}
