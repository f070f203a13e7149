package com.f1j.data.query;

import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * A plain query field: name, qualified name, internal type and group index.
 */
public class QueryFieldImpl extends SharedObj implements QueryField {
    protected String m_name;
    protected String m_qualifiedName;
    protected int m_type;
    protected int m_group;
    protected int m_sqlType;

    public QueryFieldImpl(String qualifiedName, String name, int type, int group) {
        m_qualifiedName = qualifiedName;
        m_name = name;
        m_type = type;
        m_group = group;
        // The SQL type is worked out once from the internal type; nothing here changes m_type
        // afterwards, so the two stay in step.
        m_sqlType = DatabaseQueryField.convertSQLType(type);
    }

    /**
     * The field values are copied by sharedCopy, not by this constructor.
     */
    protected QueryFieldImpl(QueryFieldImpl src, CopyInfo info) {
        super(src, info);
    }

    /**
     * Makes a field name that can be used as a name in the book's formulas: characters that are
     * not letters, digits, '_' or '.' become '_', and a name that does not start with a letter or
     * '_' gets a leading '_'. An empty name becomes "Field".
     */
    public static String makeValidField(BookImpl book, String name) {
        // A null or empty name has no character to keep, so a fixed name is returned.
        if (name == null || name.length() == 0) {
            return "Field";
        }
        // One spare character leaves room for the '_' that may be put in front.
        StringBuffer sb = new StringBuffer(name.length() + 1);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each character is replaced one for one, so the length does not change. For example,
            // "Net Sales-2" becomes "Net_Sales_2".
            sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '.' ? c : '_');
        }
        // The builder holds at least one character here, because an empty name returned earlier.
        // For example, "2024 total" becomes "_2024_total" and ".x" becomes "_.x".
        char first = sb.charAt(0);
        if (!Character.isLetter(first) && first != '_') {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new QueryFieldImpl(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        QueryFieldImpl other = (QueryFieldImpl) src;
        m_name = other.m_name;
        m_qualifiedName = other.m_qualifiedName;
        m_type = other.m_type;
        m_group = other.m_group;
        m_sqlType = other.m_sqlType;
        // Own fields first, then the base class state.
        super.sharedCopy(src, info);
    }

    public int getGroup() {
        return m_group;
    }

    public void setGroup(int group) {
        m_group = group;
    }

    public int getType() {
        return m_type;
    }

    public String getName() {
        return m_name;
    }

    public String getQualifiedName() {
        return m_qualifiedName;
    }

    public int getSQLType() {
        return m_sqlType;
    }
}
