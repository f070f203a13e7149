package com.f1j.data.query;

/**
 * The RSML schema versions a query's intermediate XML can be written in, by the index the query
 * properties list them at: 930 (the current one, index 0), 901 and 900.
 */
public final class ERSMLSchemaType {
    public static final ERSMLSchemaType RSML930 = new ERSMLSchemaType(0, "930");
    public static final ERSMLSchemaType RSML901 = new ERSMLSchemaType(1, "901");
    public static final ERSMLSchemaType RSML900 = new ERSMLSchemaType(2, "900");

    /**
     * The position of each type here must equal its index, because getSchemaFromType looks types
     * up by position.
     */
    private static final ERSMLSchemaType[] s_types = {RSML930, RSML901, RSML900};

    private final int m_index;
    private final String m_schema;

    private ERSMLSchemaType(int index, String schema) {
        m_index = index;
        m_schema = schema;
    }

    /** The type of a "SchemaVersion" option; unknown versions are 930. */
    public static ERSMLSchemaType getSchemaFromString(String schema) {
        // A null or unknown string matches nothing and falls through to 930.
        for (int i = 0; i < s_types.length; i++) {
            if (s_types[i].m_schema.equals(schema)) {
                return s_types[i];
            }
        }
        return RSML930;
    }

    /** The type at a list index; unknown indexes are 930. */
    public static ERSMLSchemaType getSchemaFromType(int index) {
        // A negative or too large index gives 930 instead of throwing. For example, index 3 gives
        // RSML930.
        return index >= 0 && index < s_types.length ? s_types[index] : RSML930;
    }

    public int getRSMLIndex() {
        return m_index;
    }

    /** The "SchemaVersion" option value. */
    public String getRSMLSchema() {
        return m_schema;
    }

    public String toString() {
        return m_schema;
    }
}
