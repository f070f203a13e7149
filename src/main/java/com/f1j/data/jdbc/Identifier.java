package com.f1j.data.jdbc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The name of a database object (a schema, table or column) with the names of the objects that
 * hold it, and the forms it is written in: stored in files, and normalized (quoted as the
 * database needs) in SQL.
 */
public class Identifier extends QualifiedName {
    /** Level of a stored column name. */
    public static final int kColumnLevel = 0;
    /** Level of a stored table name. */
    public static final int kTableLevel = 1;
    /** Level of a stored schema name. */
    public static final int kSchemaLevel = 2;

    /**
     * Every part of this identifier is null.
     */
    public static final Identifier EMPTY_IDENTIFIER = new Identifier(null, null, null, null);

    protected Identifier(Identifier src, CopyInfo copyInfo) {
        super(src, copyInfo);
    }

    public Identifier(String catalog, String schema, String table, String column) {
        super(catalog, schema, table, column);
    }

    /** The column of the given table. */
    public Identifier(Identifier table, String column) {
        super(table, column);
    }

    protected Identifier(String[] names) {
        super(names);
    }

    /**
     * Reads a stored name (see getStoredName). Its parts are the trailing parts of a name of the
     * given level: a column name (level 0) ends with the column, a table name (1) with the table,
     * a schema name (2) with the schema.
     */
    public Identifier(String storedName, int level) {
        super(parseStoredName(storedName, level));
    }

    private static String[] parseStoredName(String stored, int level) {
        java.util.ArrayList parts = new java.util.ArrayList();
        // A null or empty stored name gives all four parts null.
        if (stored != null && stored.length() > 0) {
            StringBuffer part = new StringBuffer();
            int n = stored.length();
            for (int i = 0; i < n; i++) {
                char ch = stored.charAt(i);
                if (ch == INTERNAL_SEPARATOR) {
                    // A doubled separator stands for one separator character inside a part.
                    if (i + 1 < n && stored.charAt(i + 1) == INTERNAL_SEPARATOR) {
                        // a doubled separator is a separator character of the name
                        part.append(ch);
                        i++;
                    } else {
                        parts.add(part.toString());
                        part.setLength(0);
                        // an escape marks a name that starts with a separator or an escape
                        if (i + 1 < n && stored.charAt(i + 1) == INTERNAL_ESCAPE) {
                            i++;
                        }
                    }
                } else {
                    part.append(ch);
                }
            }
            // The last part is always added, so a trailing separator gives an empty final part.
            parts.add(part.toString());
        }
        String[] names = new String[4];
        // The parts are right-aligned so that the last one lands in slot 3 - level, with the level
        // clamped to 0..3. For example, two parts at level 1 fill slots 1 and 2. Five parts at
        // level 0 start at slot -1, so the first part is dropped.
        int last = 3 - Math.max(0, Math.min(level, 3));
        int first = last - parts.size() + 1;
        for (int i = 0; i < parts.size(); i++) {
            if (first + i >= 0) {
                names[first + i] = (String) parts.get(i);
            }
        }
        return names;
    }

    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new Identifier(this, copyInfo);
    }

    public void sharedCopy(Const src, CopyInfo copyInfo) {
        super.sharedCopy(src, copyInfo);
    }

    /** The name of the innermost object named: the column, else the table, schema or catalog. */
    public String getName() {
        // The innermost part that is not null is used. An empty string counts as given.
        if (getColumn() != null) {
            return getColumn();
        } else if (getTable() != null) {
            return getTable();
        } else if (getSchema() != null) {
            return getSchema();
        }
        return getCatalog();
    }

    /** Whether the identifier names all columns ("*"). */
    public boolean isAllColumns() {
        return "*".equals(getColumn());
    }

    /**
     * The chosen parts, each normalized (quoted when the database needs it), joined by dots.
     */
    public String toNormalizedString(QueryState state, boolean withCatalog, boolean withSchema,
                                     boolean withTable, boolean withColumn) {
        StringBuffer sb = new StringBuffer();
        append(sb, state, withCatalog ? getCatalog() : null);
        append(sb, state, withSchema ? getSchema() : null);
        append(sb, state, withTable ? getTable() : null);
        append(sb, state, withColumn ? getColumn() : null);
        return sb.toString();
    }

    private static void append(StringBuffer sb, QueryState state, String name) {
        // Null and empty parts are skipped, so no dots are doubled. For example, a null catalog
        // with schema "dbo" and table "t" gives "dbo.t".
        if (name == null || name.length() == 0) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(DISPLAY_SEPARATOR);
        }
        // When state is null, the name is written without normalizing.
        sb.append(state == null ? name : state.getNormalizedString(name));
    }

    /** The column, qualified with its catalog, schema and table when bQualified. */
    public String toNormalizedColumn(QueryState state, boolean bQualified) {
        return toNormalizedString(state, bQualified, bQualified, bQualified, true);
    }

    /** The table, qualified with its catalog and schema when bQualified. */
    public String toNormalizedTable(QueryState state, boolean bQualified) {
        // When bQualified is false, this gives the table name alone.
        return toNormalizedString(state, bQualified, bQualified, true, false);
    }
}
