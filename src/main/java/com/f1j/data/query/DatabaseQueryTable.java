package com.f1j.data.query;

/**
 * A table of a database as its metadata lists it: the name and the kind (0 table, 1 view,
 * 2 system table).
 */
public class DatabaseQueryTable {
    private final String m_name;
    private final int m_type;

    public DatabaseQueryTable(String name, int type) {
        m_name = name;
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    /**
     * The name alone, so a list of tables shows just the names.
     */
    public String toString() {
        return m_name;
    }
}
