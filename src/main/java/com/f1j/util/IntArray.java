/*
 * Keeps a growable list of ints, optionally in ascending order, optionally without duplicates, and
 * optionally with a count per item. The counts live in a parallel array that every shift, swap and
 * resize moves along with the items. Lookups go through find, which first tries the position
 * cached in m_iLastPos and then caches the one it finds or settles on. On a sorted miss, that
 * cached position is the insertion point add uses.
 */
package com.f1j.util;

public class IntArray extends Obj {


    public IntArray() {
    }


    /**
     * Flags are applied after the items are loaded: sorting, then counting, then duplicate
     * removal, so merged duplicates add their counts of 1. For [3, 3, 5] with all three flags
     * true, the result is [3, 5] with counts [2, 1].
     */
    public IntArray(int[] iaArray, boolean bSorted, boolean bAllowDuplicates, boolean bFreq) {
        if (iaArray == null || iaArray.length == 0) {
            setSize(0);
        } else {
            setSize(iaArray.length);
            System.arraycopy(iaArray, 0, m_iItems, 0, iaArray.length);
        }
        setSorted(bSorted);
        setDoFrequency(bFreq);
        setAllowDuplicates(bAllowDuplicates);
    }


    /**
     * For sorted [2, 5, 9] with the cache at 0, adding 7 narrows the search to positions 1 and 2
     * and misses with insertion point 2. Shifting 9 right then gives [2, 5, 7, 9]. The return is
     * the item's position, or the existing position when a duplicate is refused, with its count
     * raised when counting.
     */
    public int add(int iItem) {
        int iPos;
        // Unsorted lists that allow duplicates skip the search and append directly.
        if (!m_bAllowDuplicates || m_bSorted) {
            iPos = find(iItem);
        } else {
            iPos = -1;
        }
        if (iPos >= 0 && !m_bAllowDuplicates) {
            if (m_bDoFrequency) {
                m_iFreq[iPos] += 1;
            }
            return iPos;
        }
        increaseSize(1);
        if (m_bSorted) {
            if (iPos < 0) {
                // find left the insertion point in m_iLastPos; a found duplicate is instead
                // inserted before its equal.
                iPos = m_iLastPos;
            }
            for (int i = m_iSize - 1; i > iPos; i--) {
                m_iItems[i] = m_iItems[i - 1];
                if (m_bDoFrequency) {
                    m_iFreq[i] = m_iFreq[i - 1];
                }
            }
        } else {
            iPos = m_iSize - 1;
        }
        m_iItems[iPos] = iItem;
        if (m_bDoFrequency) {
            m_iFreq[iPos] = 1;
        }
        return iPos;
    }


    public void clear() {
        setSize(0);
    }


    public Mutable newInstance(CopyInfo copyInfo) {
        return new IntArray();
    }


    /**
     * Reports only equality, as 0; any difference in size, items or, when this list counts,
     * frequencies gives -1, so this is not an ordering.
     */
    public int compare(Const other, CopyInfo copyInfo) {
        IntArray otherArray = (IntArray) other;
        if (m_iSize != otherArray.m_iSize) {
            return -1;
        }
        for (int i = 0; i < m_iSize; i++) {
            if ((m_iItems[i] != otherArray.m_iItems[i])
                    || (m_bDoFrequency && (otherArray.m_iFreq == null
                            || m_iFreq[i] != otherArray.m_iFreq[i]))) {
                return -1;
            }
        }
        return 0;
    }



    /**
     * Storage is sized exactly to the source's count, and m_iLastPos is not copied.
     */
    public void copy(Const other, CopyInfo copyInfo) {
        super.copy(other, copyInfo);
        IntArray otherArray = (IntArray) other;
        m_iItems = new int[otherArray.m_iSize];
        System.arraycopy(otherArray.m_iItems, 0, m_iItems, 0, otherArray.m_iSize);
        m_iSize = otherArray.m_iSize;
        m_bSorted = otherArray.m_bSorted;
        m_bDoFrequency = otherArray.m_bDoFrequency;
        m_bAllowDuplicates = otherArray.m_bAllowDuplicates;
        if (m_bDoFrequency) {
            m_iFreq = new int[otherArray.m_iSize];
            System.arraycopy(otherArray.m_iFreq, 0, m_iFreq, 0, otherArray.m_iSize);
        }
    }


    public final int find(int iItem) {
        return find(iItem, 0, m_iSize - 1);
    }


    /**
     * Returns the internal array itself after trimming it to the size, so writes to it change this
     * list; an empty list gives null.
     */
    public int[] getArray() {
        shrink();
        return m_iItems;
    }


    /**
     * -1 means counts are not kept.
     */
    public int getFrequency(int iPos) {
        return (m_iFreq == null) ? -1 : m_iFreq[iPos];
    }


    public int getItem(int iPos) {
        return m_iItems[iPos];
    }


    public int getSize() {
        return m_iSize;
    }


    public boolean isEmpty() {
        return m_iSize == 0;
    }


    /**
     * Shifts later items left and blanks the freed last slot with -1 and count 0; capacity is
     * unchanged.
     */
    public void removePos(int iPos) {
        for (int i = iPos; i < m_iSize - 1; i++) {
            m_iItems[i] = m_iItems[i + 1];
            if (m_bDoFrequency) {
                m_iFreq[i] = m_iFreq[i + 1];
            }
        }
        m_iSize--;
        m_iItems[m_iSize] = -1;
        if (m_bDoFrequency) {
            m_iFreq[m_iSize] = 0;
        }
    }


    /**
     * Returns the position of the first removal; with duplicates allowed, every other occurrence
     * is removed too.
     */
    public int removeItem(int iItem) {
        int iPos = find(iItem);
        if (iPos < 0) {
            return -1;
        }
        removePos(iPos);
        if (m_bAllowDuplicates) {
            int iNextPos;
            while ((iNextPos = find(iItem)) >= 0) {
                removePos(iNextPos);
            }
        }
        return iPos;
    }


    /**
     * Turning duplicates off merges existing ones at once, adding their counts into the first
     * occurrence.
     */
    public void setAllowDuplicates(boolean b) {
        if (b != this.m_bAllowDuplicates) {
            this.m_bAllowDuplicates = b;
            if (!b) {
                removeDuplicates();
            }
        }
    }


    /**
     * Turning counting on sets every count to 1 over the whole capacity. With no storage yet, the
     * counts stay null until realloc allocates them with the items. Turning counting off drops the
     * counts.
     */
    public void setDoFrequency(boolean b) {
        if (b != this.m_bDoFrequency) {
            this.m_bDoFrequency = b;
            if (b && m_iItems != null) {
                m_iFreq = new int[m_iItems.length];
                for (int i = 0; i < m_iFreq.length; i++) {
                    m_iFreq[i] = 1;
                }
            } else {
                m_iFreq = null;
            }
        }
    }


    /**
     * setFrequency and increaseFrequency both need counting on, since m_iFreq is null otherwise.
     */
    public void setFrequency(int iPos, int iFrequency) {
        m_iFreq[iPos] = iFrequency;
    }


    public void setItem(int iPos, int iItem) {
        m_iItems[iPos] = iItem;
    }


    /**
     * Only switching on sorts; switching off keeps the current order.
     */
    public void setSorted(boolean b) {
        if (m_bSorted != b) {
            m_bSorted = b;
            if (b) {
                sort();
            }
        }
    }


    public void shrink() {
        realloc(m_iSize);
    }


    /**
     * Resizes the items, and the counts when kept, to exactly iSize while keeping the common
     * prefix; 0 releases both arrays.
     */
    public void realloc(int iSize) {
        if (m_iItems == null || m_iItems.length != iSize) {
            if (iSize == 0) {
                m_iItems = null;
                m_iFreq = null;
            } else {
                int[] temp = m_iItems;
                m_iItems = new int[iSize];
                if (temp != null) {
                    System.arraycopy(temp, 0, m_iItems, 0, Math.min(temp.length, iSize));
                }
                if (m_bDoFrequency) {
                    temp = m_iFreq;
                    m_iFreq = new int[iSize];
                    if (temp != null) {
                        System.arraycopy(temp, 0, m_iFreq, 0, Math.min(temp.length, iSize));
                    }
                }
            }
        }
    }


    private void setSize(int iSize) {
        realloc(iSize);
        m_iSize = iSize;
    }


    private void swap(int iPos1, int iPos2) {
        if (iPos1 != iPos2) {
            int temp = m_iItems[iPos1];
            m_iItems[iPos1] = m_iItems[iPos2];
            m_iItems[iPos2] = temp;
            if (m_bDoFrequency) {
                temp = m_iFreq[iPos1];
                m_iFreq[iPos1] = m_iFreq[iPos2];
                m_iFreq[iPos2] = temp;
            }
        }
    }


    /**
     * Selection sort, so quadratic in the size; swap moves each count with its item.
     */
    private void sort() {
        int min;
        for (int i = 0; i < m_iSize - 1; i++) {
            min = i;
            for (int j = i + 1; j < m_iSize; j++) {
                if (m_iItems[min] > m_iItems[j]) {
                    min = j;
                }
            }
            swap(i, min);
        }
    }

    private int[] m_iItems = null;
    private int[] m_iFreq = null;
    private int m_iSize = 0;
    private int m_iLastPos = 0;
    private boolean m_bSorted = false;
    private boolean m_bDoFrequency = false;
    private boolean m_bAllowDuplicates = true;


    /**
     * Tries the cached position first when it lies in the range, and for sorted items also narrows
     * the range around it. A sorted miss always ends with iHigh equal to iLow - 1, so iLow is
     * cached: the first position whose item is greater. An unsorted miss resets the cache to 0.
     */
    private int find(int iItem, int iLow, int iHigh) {
        int[] iItems = m_iItems;
        if (m_iLastPos >= iLow && m_iLastPos <= iHigh) {
            if (iItem == iItems[m_iLastPos]) {
                return m_iLastPos;
            } else if (m_bSorted) {
                // Narrowing the range by the last position only holds for sorted items.
                if (iItem < iItems[m_iLastPos]) {
                    iHigh = m_iLastPos - 1;
                } else {
                    iLow = m_iLastPos + 1;
                }
            }
        }
        int iMid;
        if (m_bSorted) {
            while (iLow <= iHigh) {
                iMid = (iLow + iHigh) / 2;
                if (iItem == iItems[iMid]) {
                    m_iLastPos = iMid;
                    return iMid;
                }
                if (iItem < iItems[iMid]) {
                    iHigh = iMid - 1;
                } else {
                    iLow = iMid + 1;
                }
            }
            m_iLastPos = (iHigh < iLow) ? iLow : iHigh;
            return -1;
        } else {
            for (int i = iLow; i <= iHigh; i++) {
                if (iItem == iItems[i]) {
                    m_iLastPos = i;
                    return i;
                }
            }
            m_iLastPos = 0;
            return -1;
        }
    }


    /**
     * For each position, later equal items are removed one at a time and their counts added to the
     * kept one.
     */
    private void removeDuplicates() {
        int iPos;
        if (m_iSize > 1) {
            for (int i = 0; i < m_iSize; i++) {
                while ((iPos = find(m_iItems[i], i + 1, m_iSize - 1)) >= 0) {
                    if (m_bDoFrequency) {
                        m_iFreq[i] += m_iFreq[iPos];
                    }
                    removePos(iPos);
                }
            }
        }
    }

    // Increments the frequency count of the item at the given position.


    public void increaseFrequency(int iPos) {
        m_iFreq[iPos] += 1;
    }


    /**
     * An empty list resets storage to 8 slots. Later, once the size exceeds capacity, the new
     * capacity is the smaller of twice the size and size plus 1024: size 9 over capacity 8 gives
     * 18, and size 2001 gives 3025.
     */
    private void increaseSize(int iSize) {
        if (m_iSize == 0) {
            realloc(8);
            m_iSize = iSize;
        } else {
            m_iSize += iSize;
            if (m_iSize > m_iItems.length) {
                realloc(Math.min(m_iSize << 1, m_iSize + 1024));
            }
        }
    }


    public String toString() {
        return super.toString();
    }

}
