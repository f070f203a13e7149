/*
 * Keeps formulas in a hash table chained through each Formula's m_next field. get returns a stored
 * equal formula or inserts the argument, add inserts unconditionally, and remove unlinks by
 * identity. Renumbering flags every formula unused with setNewIndexToUnused; setNewUsedIndexes
 * then numbers those no longer flagged and compact drops those still flagged. Inserts and
 * compaction resize the bucket array through rebuild to keep the count between the two thresholds.
 */
package com.f1j.calc;

/**
 * The <code>FormulaList</code> class is used to manage collections of <code>Formula</code>
 * objects.
 *
 * @see Formula
 */
public class FormulaList
{

    FormulaList()
    {
        // m_iSize is set to kDefaultSize before this body runs, so the table starts with 16
        // buckets and thresholds 0 and 14.
        m_formulas = new Formula[m_iSize];
        m_iMinThreshhold = getMinThreshhold(m_iSize);
        m_iMaxThreshhold = getMaxThreshhold(m_iSize);
    }

    //*******************************************************************************
    // Public interface.

    // Removes all formulas flagged as unused and shrinks the table if it became sparse.

    void compact()
    {
        Formula f, prev_f;

        // Unlinks flagged formulas in place; prev_f stays on the last kept node, so a run of
        // removals links past all of them.
        for (int iBucket = m_iSize; iBucket-- > 0;)
        {
            prev_f = null;
            for (f = m_formulas[iBucket]; f != null; f = f.m_next)
            {
                if (f.isUnusedIndexFlag())
                {
                    m_iCount--;
                    if (prev_f == null)
                        m_formulas[iBucket] = f.m_next;
                    else
                        prev_f.m_next = f.m_next;
                }
                else
                    prev_f = f;
            }
        }

        if (m_iCount < m_iMinThreshhold)
            rebuild();
    }

    Formula get(Formula formula)
    {
        // Masking clears the sign bit so a negative hash still gives a bucket from 0 to m_iSize-1.
        int iBucket = (formula.hashCode() & 0x7FFFFFFF) % m_iSize;
        Formula f2 = m_formulas[iBucket];
        Formula f = f2;

        while (f != null)
        {
            if (f.equals(formula))
                return f;
            f = f.m_next;
        }

        // No equal formula found: the argument goes at the head of the bucket and is returned as
        // the stored one.
        m_formulas[iBucket] = formula;
        formula.m_next = f2;

        // Resizing is tried only when the count reaches the max threshold and the bucket already
        // held something.
        if (++m_iCount >= m_iMaxThreshhold && f2 != null)
            rebuild();

        return formula;
    }

    /**
     * Inserts formula at the head of its bucket, also when an equal formula is stored: cells that
     * hold formula need it in the table, which gives it its index when the book is written.
     */
    void add(Formula formula)
    {
        int iBucket = (formula.hashCode() & 0x7FFFFFFF) % m_iSize;
        formula.m_next = m_formulas[iBucket];
        m_formulas[iBucket] = formula;
        if (++m_iCount >= m_iMaxThreshhold && formula.m_next != null)
            rebuild();
    }

    int getCount()
    {
        return m_iCount;
    }

    void rebuild()
    {
        // The new size is the count at the other load factor, forced odd by |1 and at least
        // kDefaultSize. Example: 16 buckets and count 15, over 14, give 1500/60|1 = 25 buckets
        // with thresholds 6 and 22; count 5 in 25 buckets gives 500/90|1 = 5, raised to 16. A
        // count equal to the max threshold changes nothing.
        int m_iNewSize = m_iSize;
        if (m_iCount < m_iMinThreshhold)
            m_iNewSize = (m_iCount * 100) / kMaxLoadFactor | 1;
        else if (m_iCount > m_iMaxThreshhold)
            m_iNewSize = (m_iCount * 100) / kMinLoadFactor | 1;

        if (m_iNewSize < kDefaultSize)
            m_iNewSize = kDefaultSize;

        if (m_iNewSize != m_iSize)
        {
            Formula [] m_formulas2 = new Formula[m_iNewSize];

            for (int i = m_iSize; i-- > 0;)
            {
                Formula nextf, f = m_formulas[i];
                while (f != null)
                {
                    nextf = f.m_next;
                    // Every node is rehashed with the new size and relinked at the head of its new
                    // bucket.
                    int iBucket = (f.hashCode() & 0x7FFFFFFF) % m_iNewSize;
                    f.m_next = m_formulas2[iBucket];
                    m_formulas2[iBucket] = f;
                    f = nextf;
                }
            }
            m_formulas = m_formulas2;
            m_iSize = m_iNewSize;
            m_iMinThreshhold = getMinThreshhold(m_iSize);
            m_iMaxThreshhold = getMaxThreshhold(m_iSize);
        }
    }

    boolean remove(Formula f)
    {
        // Matches by identity, not equals, so an equal but different formula stays in place;
        // removal never resizes.
        int iBucket = (f.hashCode() & 0x7FFFFFFF) % m_iSize;
        Formula f2, prev_f2;

        prev_f2 = null;

        for (f2 = m_formulas[iBucket]; f2 != null; f2 = f2.m_next)
        {
            if (f2 == f)
            {
                m_iCount--;
                if (prev_f2 == null)
                    m_formulas[iBucket] = f.m_next;
                else
                    prev_f2.m_next = f.m_next;
                return true;
            }
            prev_f2 = f2;
        }

        return false;
    }

    //*******************************************************************************
    // Internal methods.

    // Walks the array of formulas and sets the new index of all Formula objects to
    // unused.

    void setNewIndexToUnused()
    {
        for (int i = m_formulas.length; i-- > 0;)
        {
            Formula f = m_formulas[i];
            while (f != null)
            {
                f.setUnusedIndexFlag();
                f = f.m_next;
            }
        }
    }

    // Walks the array of formulas, giving consecutive new indexes to each Formula
    // not flagged as unused. Returns the number of indexes given.

    int setNewUsedIndexes()
    {
        // Numbers start at 0 and follow bucket order, then chain order, so they shift whenever
        // inserts or a rebuild reorder the table.
        int m_iNewIndex = 0;
        for (int i = 0, n = m_iSize; i < n; i++)
        {
            Formula f = m_formulas[i];
            while (f != null)
            {
                if (!f.isUnusedIndexFlag())
                    f.setLegacyNewIndex(m_iNewIndex++);
                f = f.m_next;
            }
        }

        return m_iNewIndex;
    }

    protected void checkHit()
    {
        for (int i = m_formulas.length; i-- > 0;)
        {
            Formula f = m_formulas[i];
            while (f != null)
            {
                f.checkHit();
                f = f.m_next;
            }
        }
    }

    //*******************************************************************************
    // Static functions.

    static final int getMinThreshhold(int m_iSize)
    {
        // For 16 buckets this is 960/100 - 9 = 0.
        return (m_iSize * kMinLoadFactor) / 100 - 9;
    }

    static final int getMaxThreshhold(int m_iSize)
    {
        // For 25 buckets this is 2250/100 = 22.
        return (m_iSize * kMaxLoadFactor) / 100;
    }

	//*******************************************************
    // Fields.

	Formula [] m_formulas;

    int m_iCount;
    int m_iMinThreshhold, m_iMaxThreshhold;
    int m_iSize = kDefaultSize;

    static final int kDefaultSize = 16;
    static final int kMinLoadFactor = 60;
    static final int kMaxLoadFactor = 90;

}
