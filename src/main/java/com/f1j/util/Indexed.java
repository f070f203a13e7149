/*
 * Defines the index bookkeeping IndexArray needs from its elements. That covers flags marking an
 * element used, unused or uninitialized, a copy index naming its slot in a destination array, an
 * application index, and a legacy new index for renumbering. The nested ArrayStrategy builds
 * destination elements for deep copies slot by slot and keeps the source references for undo.
 */
package com.f1j.util;

public interface Indexed extends Mutable {

    public abstract int getAnyIndex();

    public abstract boolean isUsedIndexFlag();

    public abstract void setUsedIndexFlag();

    public abstract boolean isUnusedIndexFlag();

    public abstract void setUnusedIndexFlag();

    public abstract boolean isUninitializedIndexFlag();

    public abstract void setUninitializedIndexFlag();

    public abstract boolean isCopyIndex();

    public abstract int getCopyIndex();

    public abstract void setCopyIndex(int nIndex, CopyInfo copyInfo);

    public abstract void setCopyIndex(
            int nIndex, Const copySource, CopyInfo copyInfo);

    public abstract void prepareForCopy(
            IndexArray array, CopyInfo copyInfo);

    public abstract void prepareForCopy(
            IndexArray array, int nIndex, CopyInfo copyInfo);

    public abstract boolean isApplicationIndex();

    public abstract int getApplicationIndex();

    public abstract void setApplicationIndex(int nIndex);

    public abstract boolean isLegacyNewIndexCompatible();

    public abstract boolean isLegacyNewIndexDefined();

    public abstract int getLegacyNewIndex();

    public abstract void setLegacyNewIndex(int nIndex);

    class ArrayStrategy extends Array.StrategyImpl
            implements IndexArray.Strategy {

        /**
         * Gives each copy a fresh strategy, so saved undo references are not carried into the new
         * array.
         */
        public ObjectArray.Strategy getInstanceCopy() {
            return new ArrayStrategy();
        }

        /**
         * Returning false makes deepNewInstance create a new destination element for each non-null
         * slot.
         */
        protected boolean canReuseObjects() {
            return true;
        }

        /**
         * Fills the first nSize destination slots one by one. A null source gives null, and an
         * undo rollback puts back the references saved in the destination array's strategy.
         * Otherwise the existing destination element is reused when it has the source's class and
         * reuse is allowed, and newInstance makes one if not. Except when saving for undo, each
         * source element is first pointed at its own slot, so copy lookups map it to the same
         * position.
         */
        public void deepNewInstance(
                Object srcObjs[], Object dstObjs[], int nSize,
                ObjectArray dstArray, CopyInfo copyInfo) {
            Indexed srcIndexObjs[] = (Indexed[]) srcObjs;
            Indexed dstIndexObjs[] = (Indexed[]) dstObjs;
            IndexArray dstIndexArray = (IndexArray) dstArray;
            // The destination array's strategy must be an ArrayStrategy; rollback reads its
            // m_undoRefs, not this one's.
            ArrayStrategy strategy =
                    (ArrayStrategy) dstIndexArray.getStrategy();
            boolean bRollback = copyInfo != null && copyInfo.isUndoRollback();
            boolean bSave = copyInfo != null && copyInfo.isUndoSave();
            boolean bForceNew = !canReuseObjects();
            for (int nIndex = 0; nIndex < nSize; nIndex++) {
                Indexed srcObj = srcIndexObjs[nIndex];
                if (srcObj == null) {
                    dstIndexObjs[nIndex] = null;
                } else if (bRollback) {
                    dstIndexObjs[nIndex] = strategy.m_undoRefs[nIndex];
                } else {
                    Indexed dstObj = dstIndexObjs[nIndex];
                    if (!bSave)
                        srcObj.prepareForCopy(dstIndexArray, nIndex, copyInfo);
                    if (bForceNew || dstObj == null ||
                            dstObj.getClass() != srcObj.getClass()) {
                        dstIndexObjs[nIndex] =
                                (Indexed) srcObj.newInstance(copyInfo);
                    }
                }
            }

            makeUndoRefs(srcObjs, dstObjs, nSize, dstArray, copyInfo);
        }

        /**
         * Creates or reuses the destination elements first, then copies each non-null source into
         * the element at the same slot.
         */
        public void deepCopy(
                Object srcObjs[], Object dstObjs[], int nSize,
                ObjectArray dstArray, CopyInfo copyInfo) {
            Indexed srcIndexObjs[] = (Indexed[]) srcObjs;
            Indexed dstIndexObjs[] = (Indexed[]) dstObjs;
            boolean bSave = copyInfo != null && copyInfo.isUndoSave();
            deepNewInstance(srcObjs, dstObjs, nSize, dstArray, copyInfo);
            for (int index = 0; index < nSize; index++) {
                Indexed srcObj = srcIndexObjs[index];
                if (srcObj != null) {
                    dstIndexObjs[index].copy(srcObj, copyInfo);
                }
            }
            makeUndoRefs(srcObjs, dstObjs, nSize, dstArray, copyInfo);
        }

        /**
         * Records only during an undo save and only once per strategy. The array is sized to
         * destObjects but holds the first nSize source references, and later calls leave it
         * unchanged.
         */
        protected void makeUndoRefs(
                Object objects[], Object destObjects[], int nSize,
                ObjectArray array, CopyInfo copyInfo) {
            if (copyInfo != null && copyInfo.isUndoSave() &&
                    m_undoRefs == null) {
                m_undoRefs = new Indexed[destObjects.length];
                System.arraycopy(objects, 0, m_undoRefs, 0, nSize);
            }
        }

        public boolean isUndoCopy() {
            return m_undoRefs != null;
        }

        protected Indexed m_undoRefs[];
    };
}
