/*
 * Implements Indexed with one int that packs an index and its kind. The low two bits tell copy,
 * application and flag values apart, and the higher bits hold the index, read back with an
 * arithmetic shift so negative values survive. Copy indexes and legacy new indexes share one kind,
 * so getCopyIndex, getLegacyNewIndex and getAnyIndex all read the same bits. The used, unused and
 * uninitialized flags are fixed negative values with both kind bits set.
 */
package com.f1j.util;

public class IndexObj extends AbstractIndexObj {

    public IndexObj() {
    }

    protected IndexObj(IndexObj obj, CopyInfo copyInfo) {
        super(obj, copyInfo);
    }

    public String toString() {
        return super.toString();
    }

    public int getAnyIndex() {
        return m_nIndex >> kIndexShift;
    }

    public final boolean isUsedIndexFlag() {
        return m_nIndex == kUsed;
    }

    /**
     * Only an unused element becomes used; copy indexes, new indexes and the uninitialized flag
     * are left as they are.
     */
    public void setUsedIndexFlag() {
        if (m_nIndex == kUnused) {
            m_nIndex = kUsed;
        }
    }

    public final boolean isUnusedIndexFlag() {
        return m_nIndex == kUnused;
    }

    public void setUnusedIndexFlag() {
        m_nIndex = kUnused;
    }

    public final boolean isUninitializedIndexFlag() {
        return m_nIndex == kUninitialized;
    }

    public void setUninitializedIndexFlag() {
        m_nIndex = kUninitialized;
    }

    public boolean isCopyIndex() {
        return (m_nIndex & kSpecialMask) == kCopyIndex;
    }

    public int getCopyIndex() {
        return m_nIndex >> kIndexShift;
    }

    public void setCopyIndex(int nIndex, CopyInfo copyInfo) {
        // Index 7 is stored as 28, for example; an index of 2^29 or more in magnitude loses its
        // top bits in the shift.
        m_nIndex = nIndex << kIndexShift | kCopyIndex;
    }

    public void setCopyIndex(
            int nIndex, Const copySource, CopyInfo copyInfo) {
        setCopyIndex(nIndex, copyInfo);
    }

    /**
     * Ignores its arguments and marks the element unused, which clears any copy index from an
     * earlier pass.
     */
    public final void prepareForCopy(IndexArray array, CopyInfo copyInfo) {
        m_nIndex = kUnused;
    }

    /**
     * Points the element at slot nIndex of the destination, as ArrayStrategy does for slot-to-slot
     * deep copies.
     */
    public void prepareForCopy(
            IndexArray array, int nIndex, CopyInfo copyInfo) {
        setCopyIndex(nIndex, copyInfo);
    }

    public boolean isApplicationIndex() {
        return (m_nIndex & kSpecialMask) == kApplicationIndex;
    }

    public int getApplicationIndex() {
        return m_nIndex >> kIndexShift;
    }

    public void setApplicationIndex(int nIndex) {
        m_nIndex = nIndex << kIndexShift | kApplicationIndex;
    }

    public boolean isLegacyNewIndexCompatible() {
        return (m_nIndex & kSpecialMask) == kCopyIndex;
    }

    public final boolean isLegacyNewIndexDefined() {
        // False for all three flags, whose index bits read as -1, -2 and -3.
        return getLegacyNewIndex() >= 0;
    }

    public int getLegacyNewIndex() {
        return m_nIndex >> kIndexShift;
    }

    public void setLegacyNewIndex(int nIndex) {
        // A negative index gets the flag kind instead, so -1, -2 and -3 give exactly kUnused,
        // kUsed and kUninitialized, while 5 gives 20.
        m_nIndex = nIndex << kIndexShift | (byte) (nIndex >= 0 ? kCopyIndex : kIndexFlag);
    }

    private static final int kIndexShift = 2;
    private static final int kSpecialMask = 3;
    private static final int kCopyIndex = 0;
    private static final int kIdentityIndex = 1;
    private static final int kApplicationIndex = 2;
    private static final int kIndexFlag = 3;
    private static final int kUsed = -5;
    private static final int kUnused = -1;
    private static final int kUninitialized = -9;

    // The low two bits hold the kind of index, the remaining bits the index itself.
    private int m_nIndex = kUninitialized;
}
