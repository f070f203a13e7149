package com.f1j.data.query;

/**
 * Type-safe enumeration of the sort orders of a sort key. The values index the sort type names of
 * the sorting dialogs and are what the query state files store, so they must stay in this order:
 * none, ascending, descending, then the two orders done by the database query itself.
 */
public final class ESortType {
    public static final ESortType None = new ESortType(0);
    public static final ESortType Ascending = new ESortType(1);
    public static final ESortType Descending = new ESortType(2);
    public static final ESortType QueryAscending = new ESortType(3);
    public static final ESortType QueryDescending = new ESortType(4);

    /**
     * The position of each type here must equal its value, because getSortType looks types up by
     * position.
     */
    private static final ESortType[] s_types = {None, Ascending, Descending, QueryAscending, QueryDescending};

    private final int m_value;

    private ESortType(int value) {
        m_value = value;
    }

    /**
     * Returns the sort type stored under a value; unknown values give None.
     */
    public static ESortType getSortType(int value) {
        // Out-of-range values, such as -1 or 5 read from a damaged state file, give None rather
        // than throwing.
        return value >= 0 && value < s_types.length ? s_types[value] : None;
    }

    public int getValue() {
        return m_value;
    }

    public boolean isNoSort() {
        return this == None;
    }

    /**
     * This is true for the query orders as well, not only for Ascending and Descending.
     */
    public boolean isSorting() {
        return this != None;
    }

    /**
     * Only the in-memory ascending order; use isAnyAscending to include QueryAscending.
     */
    public boolean isAscending() {
        return this == Ascending;
    }

    public boolean isDescending() {
        return this == Descending;
    }

    /** True for the orders the database query does itself. */
    public boolean isQuerySort() {
        return this == QueryAscending || this == QueryDescending;
    }

    /**
     * Groups the in-memory and query orders by direction.
     */
    public boolean isAnyAscending() {
        return this == Ascending || this == QueryAscending;
    }

    public boolean isAnyDescending() {
        return this == Descending || this == QueryDescending;
    }

    public String toString() {
        // Names by value; unknown values never occur, since the constructor is private.
        switch (m_value) {
        case 1:
            return "Ascending";
        case 2:
            return "Descending";
        case 3:
            return "QueryAscending";
        case 4:
            return "QueryDescending";
        default:
            return "None";
        }
    }
}
