package com.f1j.data.jdbc;

import com.f1j.ss.BifBookWriter;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.SharedObj;

/**
 * An object of a database's catalog (a schema, table or column) with its identifier, the object
 * holding it and the objects it holds. The children are read from the database the first time
 * they are asked for (refreshChildren).
 */
public abstract class DatabaseObject extends SharedObj {
    protected QueryState m_state;
    protected DatabaseObject m_parent;
    protected Identifier m_identifier;
    protected Array m_children;
    /**
     * This is set by refresh and cleared by clearChildren. While it is false, the next child
     * access reads the database.
     */
    private boolean m_bLoaded;

    protected DatabaseObject(DatabaseObject src, CopyInfo copyInfo) {
        super(src, copyInfo);
    }

    protected DatabaseObject(QueryState state, DatabaseObject parent, Identifier identifier) {
        m_state = state;
        m_parent = parent;
        m_identifier = identifier;
    }

    public void sharedCopy(Const src, CopyInfo copyInfo) {
        DatabaseObject s = (DatabaseObject) src;
        m_state = (QueryState) Helpers.getDstCopy(s.m_state, copyInfo);
        m_parent = (DatabaseObject) Helpers.getDstCopy(s.m_parent, copyInfo);
        // The identifier reference is shared with the source, while the children are cloned
        // through copyInfo.
        m_identifier = s.m_identifier;
        m_children = Helpers.clone(s.m_children, copyInfo);
        m_bLoaded = s.m_bLoaded;
        super.sharedCopy(src, copyInfo);
    }

    public abstract String getName();

    public Identifier getIdentifier() {
        return m_identifier;
    }

    public DatabaseObject getParent() {
        return m_parent;
    }

    /** Reads the children from the database. */
    protected abstract void refreshChildren();

    /** Reads the children from the database again. */
    public void refresh() {
        refreshChildren();
        // The flag is set only after refreshChildren returns. If that throws, the next access
        // tries again.
        m_bLoaded = true;
    }

    /** Reads the children from the database unless they were read already. */
    public void loadChildren() {
        if (!m_bLoaded) {
            refresh();
        }
    }

    public boolean isLoaded() {
        return m_bLoaded;
    }

    /** The number of children there are without reading the database. */
    public int getLoadedCount() {
        // An unloaded object reports 0 here.
        return m_children == null ? 0 : m_children.getSize();
    }

    public int getChildCount() {
        loadChildren();
        return getLoadedCount();
    }

    public DatabaseObject getChildAt(int index) {
        loadChildren();
        return (DatabaseObject) m_children.getObject(index);
    }

    /** The child with the name (ignoring case), reading the children first when bLoad. */
    public DatabaseObject getChild(String name, boolean bLoad) {
        int index = getChildIndex(name, bLoad);
        // When bLoad is false, only children already read are searched.
        return index < 0 ? null : (DatabaseObject) m_children.getObject(index);
    }

    public int getChildIndex(String name, boolean bLoad) {
        if (bLoad) {
            loadChildren();
        }
        return m_children == null ? -1 : getIndexByName(m_children, name);
    }

    public void addChild(DatabaseObject child) {
        if (m_children == null) {
            m_children = new Array(DatabaseObject.class);
        }
        // The child's parent is set here, but the child stays in any other parent's list.
        child.m_parent = this;
        m_children.add(child);
    }

    public void removeChild(DatabaseObject child) {
        if (m_children != null && child != null) {
            for (int i = 0; i < m_children.getSize(); i++) {
                // Children are matched by identity, not by name, and only the first occurrence is
                // removed.
                if (m_children.getObject(i) == child) {
                    m_children.delete(i, 1);
                    return;
                }
            }
        }
    }

    public void clearChildren() {
        if (m_children != null) {
            m_children.clear();
        }
        // Clearing also marks the children unread, so the next access reads the database again.
        m_bLoaded = false;
    }

    /** The index of the object with the name (ignoring case) in an array of objects, or -1. */
    protected static int getIndexByName(Array objects, String name) {
        if (objects == null || name == null) {
            return -1;
        }
        for (int i = 0; i < objects.getSize(); i++) {
            String n = ((DatabaseObject) objects.getObject(i)).getName();
            // The first case-insensitive match wins. A child whose name is null never matches.
            if (name.equalsIgnoreCase(n)) {
                return i;
            }
        }
        return -1;
    }

    /** Writes the object's stored identifier. */
    protected void write(BifBookWriter writer) throws Exception {
        // A null identifier is written as an empty string.
        writer.writeString(m_identifier == null ? "" : m_identifier.getStoredName());
    }
}
