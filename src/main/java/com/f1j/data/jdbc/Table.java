package com.f1j.data.jdbc;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.StringArray;

import java.sql.SQLException;

/**
 * A table (or view) of a database, whose columns are read from the database's metadata when they
 * are first asked for. An alias table is another name for a table and has the same columns.
 * A table is shown once its columns are used in the query, until it is hidden.
 */
public class Table extends DatabaseObject {
    /** Table kinds as getType gives them. */
    public static final int kTable = 0;
    public static final int kView = 1;
    public static final int kSystemTable = 2;

    private int m_type;
    private boolean m_bShown;
    private Table m_aliasTable;

    protected Table(Table src, CopyInfo copyInfo) {
        super(src, copyInfo);
    }

    Table(QueryState state, String name, Schema schema, int type) {
        // Without a schema the identifier has neither a catalog nor a schema.
        super(state, schema, new Identifier(schema == null ? null : schema.getCatalog(),
                schema == null ? null : schema.getName(), name, null));
        m_type = type;
    }

    /** An alias of a table. */
    Table(Table table, String alias) {
        // Only the table name differs; the catalog, schema and parent are those of the aliased
        // table.
        super(table.m_state, table.getParent(), new Identifier(table.getIdentifier().getCatalog(),
                table.getIdentifier().getSchema(), alias, null));
        m_type = table.m_type;
        m_aliasTable = table;
    }

    /** Reads a table written by write. */
    Table(QueryState state, Schema schema, BifBookReader reader) throws Exception {
        super(state, schema, new Identifier(reader.readString(), Identifier.kTableLevel));
        // Fields are read in the order write puts them: type, then flags, then the aliased name
        // only when bit 2 is set.
        m_type = reader.getInt();
        int flags = reader.getInt();
        m_bShown = (flags & 1) != 0;
        if ((flags & 2) != 0) {
            String aliased = reader.readString();
            // The aliased table is rebuilt from its name alone, in the alias's schema and with the
            // alias's type, so it is a new object and not the one the alias was made from.
            m_aliasTable = new Table(state, aliased, schema, m_type);
        }
    }

    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new Table(this, copyInfo);
    }

    public void sharedCopy(Const src, CopyInfo copyInfo) {
        Table s = (Table) src;
        m_type = s.m_type;
        m_bShown = s.m_bShown;
        // The copy refers to the same aliased Table object as the source.
        m_aliasTable = s.m_aliasTable;
        super.sharedCopy(src, copyInfo);
    }

    protected void write(BifBookWriter writer) throws Exception {
        super.write(writer);
        writer.putInt(m_type);
        // Bit 1 is shown and bit 2 is alias, the same bits the reading constructor tests; for
        // example, a shown alias writes 3.
        writer.putInt((m_bShown ? 1 : 0) | (m_aliasTable != null ? 2 : 0));
        if (m_aliasTable != null) {
            writer.writeString(m_aliasTable.getName());
        }
    }

    public String getName() {
        return m_identifier.getTable();
    }

    public String getSchema() {
        return m_identifier.getSchema();
    }

    public String getCatalog() {
        return m_identifier.getCatalog();
    }

    /** kTable, kView or kSystemTable. */
    public int getType() {
        return m_type;
    }

    public boolean isAliasType() {
        return m_aliasTable != null;
    }

    /** The table this one is an alias of, or null. */
    public Table getAliasTable() {
        return m_aliasTable;
    }

    public boolean isShown() {
        return m_bShown;
    }

    public void show() {
        m_bShown = true;
    }

    public void hide() {
        m_bShown = false;
    }

    /**
     * Reads the columns: "*" for all columns first, then the table's columns with whether each is
     * a unique key. An alias reads the columns of its table.
     */
    protected void refreshChildren() {
        clearChildren();
        // "*" is always child 0, and getColumnNames skips it through isAll.
        addChild(new Column(m_state, this, "*", java.sql.Types.OTHER, false));
        String table = isAliasType() ? m_aliasTable.getName() : getName();
        try {
            ConnectionInfo info = m_state.getDBInfo();
            ColumnInfo[] columns = info.getTableColumns(table, getSchema(), 0);
            StringArray unique = info.findUniqueCols(table, getSchema(), 0);
            for (int i = 0; columns != null && i < columns.length; i++) {
                String name = columns[i].getName();
                // A column counts as unique only when exactly one unique column is found, so a key
                // of several columns marks none of them unique.
                boolean bUnique = unique != null && unique.getSize() == 1 && unique.find(name) >= 0;
                addChild(new Column(m_state, this, name, columns[i].getSQLType(), bUnique));
            }
        } catch (SQLException e) {
            // a table the database does not describe has only "*"
        }
        // Reading the columns shows the table, even when the database gave nothing but "*".
        m_bShown = true;
    }

    public int getColumnCount() {
        return getChildCount();
    }

    public Column getColumn(int index) {
        return (Column) getChildAt(index);
    }

    /** The column with the name, reading the columns from the database when needed. */
    public Column getColumn(String name) {
        return (Column) getChild(name, true);
    }

    /** The column with the name among the columns read already. */
    public Column getLoadedColumn(String name) {
        return (Column) getChild(name, false);
    }

    /** The names of the columns (without "*"), normalized for SQL when bNormalized. */
    public String[] getColumnNames(boolean bNormalized) {
        int n = getColumnCount();
        StringArray names = new StringArray();
        for (int i = 0; i < n; i++) {
            Column c = getColumn(i);
            if (!c.isAll()) {
                names.add(bNormalized ? c.getIdentifier().toNormalizedColumn(m_state, false) : c.getName());
            }
        }
        return names.getArray();
    }
}
