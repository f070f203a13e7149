package com.f1j.data.query;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;

import java.lang.reflect.Array;

/**
 * A {@link QueryMetaData} that maps the names and types of the fields of an
 * underlying {@link QueryMetaData}.
 * <p>
 * The underlying metadata is set by method {@link #syncMap}. Fields without a
 * name or type mapping report the name or type of the underlying metadata.
 * </p>
 */
public class MetaDataMapper extends QueryMetaDataBaseImpl {
    /** Value for no mapping for the name or type of the column. */
    public static final int kNoMap = -1;

    /**
     * Both arrays are indexed by column of the underlying metadata, and a null entry means that
     * column has no mapping. After syncMap they are at least getFieldCount() long. They can be
     * longer, holding mappings for indexes past the field count.
     */
    private Integer[] m_types;
    private String[] m_names;
    private QueryMetaData m_md;
    private final DataQuery m_query;
    static final int kNoMapper = -1;

    /**
     * Creates a new QueryMetaDataMapper that maps two QueryMetaData's columns.
     * 
     * @param prototype
     *            the metadata whos columns the mapped metadata contains.
     * @param source
     *            the query whos data this metadata performs mappings to.
     * @param reader
     *            the reader to read the map information from.
     * @throws java.lang.Exception
     */
    public MetaDataMapper(QueryMetaData prototype, DataQuery source, BifBookReader reader) throws Exception {
        // This must run before the maps are read, because setNameMap and setTypeMap use m_md and
        // the arrays that syncMap sets up.
        syncMap(prototype);
        m_query = source;
        
        // Each entry is an index followed by a string. The list ends at kNoMapper, in the order
        // write produces.
        for (int i = reader.getInt(); i != kNoMapper; i = reader.getInt()) {
            setNameMap(i, reader.readString());
        }

        // Each entry is an index followed by a type. The list ends at kNoMapper.
        for (int i = reader.getInt(); i != kNoMapper; i = reader.getInt()) {
            setTypeMap(i, reader.getInt());
        }     
    }
    
    /**
     * Creates a new QueryMetaDataMapper that maps two QueryMetaData's columns.
     * 
     * @param prototype
     *            the metadata whos columns the mapped metadata contains.
     * @param source
     *            the query whos data this metadata performs mappings to.
     */
    public MetaDataMapper(QueryMetaData prototype, DataQuery source) {
        syncMap(prototype);
        m_query = source;      
    }

    /** Test to see is this is a mapper. */
    public boolean isMapper() {
        return true;
    }
    
    /**
     * Copy Constructor.
     */
    protected MetaDataMapper(MetaDataMapper md, CopyInfo inf) {
        // Only the query is copied here. The names, types and underlying metadata are filled in by
        // sharedCopy.
        super(md, inf);
        m_query = (DataQuery) Helpers.getDstCopy(md.m_query, inf);
    }
    // /////////////////////////////////////////////////////////// sharing ///
    /**
     * The sharedNewInstance method.
     */
    public Mutable sharedNewInstance(CopyInfo inf) {
        return new MetaDataMapper(this, inf);
    }

    /**
     * The sharedCopy method.
     */
    public void sharedCopy(Const obj, CopyInfo inf) {
        MetaDataMapper md = (MetaDataMapper) obj;      
        m_names = Helpers.shallowClone(md.m_names, inf);
        m_types = Helpers.shallowClone(md.m_types, inf);
        super.sharedCopy(obj, inf);
          
        // The underlying metadata is copied after super.sharedCopy, in the same copy context as
        // the arrays.
        m_md = (QueryMetaData) Helpers.getDstCopy(md.m_md, inf);
    }

    /**
     * Writes the mapper's contents. This only writes the mapped fields.
     * 
     * @throws java.lang.Exception
     */
    public void write(BifBookWriter writer) throws Exception {
        writer.putInt(0);

        // Only mapped entries are written, each as its index and then its value. An index is never
        // -1, so kNoMapper can safely end each list.
        for (int x = 0; x < m_names.length; x++) {
            if (isNameMapped(x)) {
                writer.putInt(x);
                writer.writeString(m_names[x]);
            }
        }

        writer.putInt(kNoMapper);

        for (int x = 0; x < m_types.length; x++) {
            if (isTypeMapped(x)) {
                writer.putInt(x);
                writer.putInt(m_types[x]);
            }
        }

        writer.putInt(kNoMapper);
    }

    /**
     * Grows the array to index + 1 when needed and keeps the existing entries. For example, index
     * 5 on a length-3 array gives length 6 with entries 3 to 5 null. Passing cls gives the new
     * array the right runtime type, so the caller's cast to String[] or Integer[] succeeds.
     */
    private Object[] checkSize(Object[] a, Class cls, int index) {
        if (index >= a.length) {
            Object prev = a;
            a = (Object[])Array.newInstance(cls, index + 1);
            System.arraycopy(prev, 0, a, 0, ((Object[])prev).length);
        }
        return a;
    }

    /**
     * Causes the current mapper to be synchronized with the contents of the
     * given metadata, creating a one to one mapping using the given metadata's
     * names and types as the defaults.
     * 
     * @param md
     *            the metadata to create maps to.
     */
    public void syncMap(QueryMetaData md) {

        int count = md.getFieldCount();
        // Sized to the larger of the old length and the new count, so mappings past the new field
        // count are kept.
        Integer[] types = new Integer[Math.max(m_types != null ? m_types.length : 0, count)];
        String[] names = new String[Math.max(m_names != null ? m_names.length : 0, count)];

        if (m_md != null) {
            for (int x = 0; x < count; x++) {
                // This looks the name up in the old m_md, which is only replaced at the end. The
                // mapping therefore follows a column by name to its new position, and a column
                // with no same-named predecessor gets no mapping.
                int oldIndex = getIndexFromName(md.getFieldName(x));

                if (oldIndex >= 0) {
                    types[x] = m_types[oldIndex];
                    names[x] = m_names[oldIndex];
                }
            }
        }

        // Entries at or past the new count have no column to match by name, so they are kept at
        // the same position.
        if (m_names != null && count < m_names.length) {
            for (int x = count; x < m_names.length; x++) {
                names[x] = m_names[x];
            }
        }

        if (m_types != null && count < m_types.length) {
            for (int x = count; x < m_types.length; x++) {
                types[x] = m_types[x];
            }
        }

        m_md = md;
        m_types = types;
        m_names = names;
    }

    public QueryField[] getFields() {
        return m_md.getFields();
    }

    public QueryGroup[] getGroups() {
        return m_md.getGroups();
    }

    /**
     * Returns <code>true</code> if a name mapping is defined for the given
     * column index.
     */
    public boolean isNameMapped(int colIndex) {
        // colIndex must be less than the array length, or an ArrayIndexOutOfBoundsException is
        // thrown.
        return m_names[colIndex] != null;
    }

    /**
     * Returns <code>true</code> if a type mapping is defined for the given
     * column index.
     */
    public boolean isTypeMapped(int colIndex) {
        return m_types[colIndex] != null;
    }

    /**
     * Sets a mapping for the field at the specified index, to the new name
     * provided. A <code>null</code> name is permitted and will cause the
     * definition to revert to the original mapping defined by the base class.
     * 
     * @param oldColIndex
     *            the index of the field to define a mapping for.
     * @param newName
     *            the new name for the column.
     * 
     * @see #setNameMap(String, String)
     */
    public void setNameMap(int oldColIndex, String newName) {
        // A name equal to the underlying name is not stored; it clears the mapping instead. Any
        // non-null name at an index past the field count is stored, growing the array. Clearing an
        // index past the array end does nothing.
        if (newName != null && (oldColIndex >= m_md.getFieldCount() || !newName.equals(m_md.getFieldName(oldColIndex)))) {
            m_names = (String[]) checkSize(m_names, String.class, oldColIndex);
            m_names[oldColIndex] = newName;
        } else if (oldColIndex < m_names.length) {
            m_names[oldColIndex] = null;
        }
    }

    /**
     * Sets a mapping for the field of a given name to the new name provided. A
     * <code>null</code> name is permitted and will cause the definition to
     * revert to the original mapping defined by the base class.
     * 
     * @param oldName
     *            the name of the field to define a mapping for.
     * @param newName
     *            the new name for the column.
     * 
     * @return the index of the field mapped or -1 if the column was not found.
     * 
     * @see #setNameMap(int, String)
     */
    public int setNameMap(String oldName, String newName) {
        int index = getIndexFromName(oldName);
        // For a negative index (no metadata, or a name not found) nothing is changed, and the
        // index is still returned.
        if (index > kNoMapper) {
            setNameMap(index, newName);
        }
        return index;
    }

    /**
     * Sets a type map for the given column. A value of {@link #kNoMap} can be
     * used for field type which causes the previous definition to be unmapped.
     * 
     * @param oldColIndex
     *            the index of the column to define a type map for.
     * @param newType
     *            the new type definition for the column.
     * 
     * @see #setNameMap(int, String)
     */
    public void setTypeMap(int oldColIndex, int newType) {
        if (newType == kNoMap) {
            // Clearing clears the query cache only if a mapping existed. An index past the array
            // end does nothing.
            if (oldColIndex < m_types.length) {
                if (m_types[oldColIndex] != null) {
                    // Can affect query
                    clearQuery();
                }

                m_types[oldColIndex] = null;
            }
        } else {
            m_types = (Integer[]) checkSize(m_types, Integer.class, oldColIndex);

            // Setting the same type again does nothing. A change clears the cache only for an
            // index within the field count.
            if (m_types[oldColIndex] == null || newType != m_types[oldColIndex].intValue()) {
                if (oldColIndex < m_md.getFieldCount()) {
                    // Can affect query
                    clearQuery();
                }

                m_types[oldColIndex] = new Integer(newType);
            }
        }
    }

    /**
     * Sets a type map for the given column. A value of {@link #kNoMap} can be
     * used for field type which causes the previous definition to be unmapped.
     * 
     * @param oldName
     *            the name of the field to map the type of.
     * @param newType
     *            the new type definition for the column.
     * 
     * @return the index of the field mapped or -1 if the column could not be
     *         found.
     * 
     * @see #setTypeMap
     */
    public int setTypeMap(String oldName, int newType) {
        int index = getIndexFromName(oldName);
        if (index > kNoMapper) {
            setTypeMap(index, newType);
        }
        return index;
    }

    private void clearQuery() {
        if (m_query != null) {
            m_query.clearCache();
        }
    }

    private int getIndexFromName(String name) {
        // This is kNoMap (-1) while no metadata has been set.
        return m_md == null ? kNoMap : m_md.findFieldName(name);
    }

    /**
     * Gets the name for the field found within the original data specified by
     * the index for the current metadata.
     * 
     * @param index
     *            the original index
     * @return the is the name of this field
     */
    public String getActualFieldName(int index) {
        return (m_md.getFieldName(index));
    }

    /**
     * Gets the type for the field found within the original data specified by
     * the index for the current metadata.
     * 
     * @param index
     *            the original index
     * @return the type of this field
     */
    public int getActualFieldType(int index) {
        return (m_md.getFieldType(index));
    }

    /**
     * The getFieldCount method.
     */
    public int getFieldCount() {
        // The count comes from the underlying metadata, not from the arrays, which may be longer.
        if (m_md != null) {
            return m_md.getFieldCount();
        }

        return 0;
    }

    /**
     * The getFieldName method.
     */
    public String getFieldName(int colIndex) {
        if (m_names[colIndex] != null) {
            return m_names[colIndex];
        } else {
            return m_md.getFieldName(colIndex);
        }
    }

    public String getQualifiedFieldName(int colIndex) {
        if (m_names[colIndex] != null) {
            return m_names[colIndex];
        } else {
            return m_md.getQualifiedFieldName(colIndex);
        }
    }

    /**
     * The getFieldType method.
     */
    public int getFieldType(int colIndex) {
        if (m_types[colIndex] != null) {
            return m_types[colIndex];
        } else {
            return m_md.getFieldType(colIndex);
        }
    }

    /**
     * The getSQLFieldType method.
     */
    public int getSQLFieldType(int colIndex) {
        // The SQL type is never mapped and always comes from the underlying metadata.
        return m_md.getSQLFieldType(colIndex);
    }

    /**
     * The getFieldGroup method.
     */
    public int getFieldGroup(int colIndex) {
        return m_md.getFieldGroup(colIndex);
    }

    /**
     * The getGroupCount method.
     */
    public int getGroupCount() {
        return m_md.getGroupCount();
    }

    /**
     * The getGroupName method.
     */
    public String getGroupName(int index) {
        return (m_md.getGroupName(index));
    }

    /**
     * The getGroupIndex method.
     */
    public int getGroupIndex(int index) {
        return (m_md.getGroupIndex(index));
    }

    /**
     * Test to see if the mappings are the same.
     * 
     * @param md
     *            the metadata to test against.
     * @return true if all mappings are the same
     */
    public boolean isSameMapping(MetaDataMapper md) {
        // Only the maps are compared, not the underlying metadata.
        return ObjConst.equals(m_names, md.m_names) && ObjConst.equals(m_types, md.m_types);
    }

    /**
     * Returns the number of types mapped in this MetaDataMapper.
     * 
     * @return the number of types mapped.
     */
    public int getTypeMapCount() {
        // This is the array length, so unmapped (null) slots are counted too.
        return m_types != null ? m_types.length : 0;
    }

    /**
     * Returns the number of names mapped in this MetaDataMapper.
     * 
     * @return the number of names mapped.
     */
    public int getNameMapCount() {
        return m_names != null ? m_names.length : 0;
    }

    /**
     * Checks to see if all query column mappings match between two arrays of
     * query mappings.
     * 
     * @param qmd1
     *            the array of mappings.
     * @param qmd2
     *            the array of mappings.
     * @return true if the same.
     */
    public static boolean checkMappings(MetaDataMapper[] qmd1, MetaDataMapper[] qmd2) {
        // The same reference, including both null, counts as equal, and exactly one null counts as
        // unequal. Otherwise the lengths must match, and the loop stops at the first differing
        // element.
        boolean sameMapping = qmd1 == qmd2;

        if (!sameMapping && qmd1 != null && qmd2 != null) {
            int i = 0;

            for (sameMapping = qmd1.length == qmd2.length; sameMapping && i < qmd1.length; i++)
                sameMapping = checkMapping(qmd1[i], qmd2[i]);
        }

        return sameMapping;
    }

    /**
     * Checks to see if all query column mappings match between two query
     * mappings.
     * 
     * @param qmd1
     *            the mapping.
     * @param qmd2
     *            the other mapping.
     * @return true if the same.
     */
    public static boolean checkMapping(MetaDataMapper qmd1, MetaDataMapper qmd2) {
        // The same reference, including both null, counts as equal, and exactly one null counts as
        // unequal.
        boolean sameMapping = qmd1 == qmd2;

        if (!sameMapping && qmd1 != null && qmd2 != null) {
            sameMapping = qmd1.isSameMapping(qmd2);
        }

        return sameMapping;
    }
    
}
