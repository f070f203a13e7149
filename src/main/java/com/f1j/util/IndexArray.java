/*
 * Keeps an array of Indexed elements that can be shared and copied through a SharedHelper, and
 * lets each element carry an index that maps it to a slot in another IndexArray. During a copy
 * pass, the destination array's getCopy, makeCopy or getCopyIndex finds or creates the copy of a
 * source element. It then stores that destination slot in the source element, so later lookups in
 * the same pass reuse it. Passes are told apart by the CopyInfo hint, and a changed hint resets
 * the element indexes before they are used. Other methods give used elements new indexes and
 * compact away unused ones, and makeNewIndex adds an element only when no equal one is already
 * stored.
 */
package com.f1j.util;

public class IndexArray extends Array
        implements Shared, AbstractSharedContainer {

    /**
     * Creates a destination copy of indexArray and registers it through the source's helper as
     * that copy, with forClient false.
     */
    protected IndexArray(IndexArray indexArray, CopyInfo copyInfo) {
        super(indexArray, copyInfo);
        indexArray.setDstCopy(this, copyInfo, false);
    }

    protected void assertValidImpl() {
    }

    public final boolean hasDstCopy(CopyInfo copyInfo) {
        return m_helper.hasDstCopy(this, copyInfo, s_deepCallback);
    }

    public SharedConst getDstCopy(CopyInfo copyInfo) {
        return m_helper.getDstCopy(
                this, copyInfo, s_deepCallback);
    }

    public final void setDstCopy(SharedConst dstCopy, CopyInfo copyInfo) {
        this.setDstCopy(dstCopy, copyInfo, true);
    }

    /**
     * Records dstCopy as this array's copy for copyInfo through the helper. When the pass hint
     * differs from the last one seen, element indexes are reset first, unless the copy is this
     * array itself, a copy for this pass is already registered, or the pass is an undo. The new
     * hint is stored in every case, so later calls with the same hint skip the reset.
     */
    public final void setDstCopy(
            SharedConst dstCopy, CopyInfo copyInfo, boolean forClient) {
        // dstCopy must be an IndexArray; any other type fails here with ClassCastException.
        IndexArray otherArray = (IndexArray) dstCopy;
        if (copyInfo != null) {
            int otherHint = copyInfo.getHint();
            if (m_nHint != otherHint) {
                if (dstCopy != this && !hasDstCopy(copyInfo) && !copyInfo.isUndo()) {
                    prepareForCopy(copyInfo);
                }
                m_nHint = otherHint;
            }
        }
        m_helper.setDstCopy(
                this, otherArray, copyInfo, forClient, s_deepCallback);
    }

    protected void onSetDstCopy(
            SharedConst dstCopy, CopyInfo copyInfo, boolean bForClient) {
        // Empty.
    }

    /**
     * A subclass returning true makes newInstance return this array itself and makes _copyImpl
     * skip copying from it.
     */
    protected boolean isOptimized(CopyInfo copyInfo) {
        return false;
    }

    public final Mutable newInstance(CopyInfo copyInfo) {
        return isOptimized(copyInfo) ?
                this : m_helper.newInstance(this, copyInfo, s_deepCallback);
    }

    protected final Const _clone(CopyInfo copyInfo) {
        return super._clone(copyInfo);
    }

    /**
     * Copies from other through the source's helper, using the deep or shallow callback chosen by
     * bDeep. That callback's precopy and sharedCopy reach _precopyImpl and _sharedCopyImpl with
     * the same deep flag.
     */
    protected final void _copyImpl(
            Const other, CopyInfo copyInfo, boolean bDeep) {
        IndexArray source = (IndexArray) other;
        if (!source.isOptimized(copyInfo)) {
            SharedCallback callback = 
                bDeep ? s_deepCallback : s_shallowCallback;
            m_helper.copy(
                    source, this, source.m_helper, copyInfo, callback);
        }
    }

    /**
     * Registers this array as the source's destination copy before the base class preallocates;
     * the two-argument setDstCopy passes forClient as true.
     */
    public void preallocateForCopy(Const other, CopyInfo copyInfo) {
        IndexArray source = (IndexArray) other;
        source.setDstCopy(this, copyInfo);
        super.preallocateForCopy(other, copyInfo);
    }

    /**
     * Keeps m_objects as an Indexed[] view of the storage the base class holds; objs must be an
     * Indexed[] at run time or the cast fails.
     */
    protected void setObjects(Object[] objs) {
        super.setObjects(objs);
        m_objects = (Indexed[]) objs;
    }

    protected Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new IndexArray(this, copyInfo);
    }

    protected void _precopyImpl(
            Const other, CopyInfo copyInfo, boolean bDeep) {
    }

    /**
     * Runs Array's own _copyImpl rather than this class's helper-based override;
     * SharedCallback.sharedCopy leads here.
     */
    protected void _sharedCopyImpl(
            Const other, CopyInfo copyInfo, boolean bDeep) {
        super._copyImpl(other, copyInfo, bDeep);
    }

    /**
     * Defaults for the helper callbacks: no copy on demand here and makeDstCopy yields null;
     * subclasses may override both.
     */
    protected boolean hasDstCopyOnDemand(CopyInfo copyInfo) {
        return false;
    }

    protected Shared makeDstCopy(CopyInfo copyInfo) {
        return null;
    }

    /**
     * Removes null and unused-flagged elements from nIndex on, sliding the rest down in order,
     * then shrinks. Each slot is cleared before a kept element is written back, so the vacated
     * tail ends up null; for [A, B unused, null, C] with nIndex 0 the result is [A, C].
     */
    public void compact(int nIndex) {
        int nNew = nIndex;
        for (int nSize = getSize(); nIndex < nSize; nIndex++) {
            Indexed obj = m_objects[nIndex];
            m_objects[nIndex] = null;
            if (obj != null && !obj.isUnusedIndexFlag()) {
                m_objects[nNew++] = obj;
            }
        }
        shrink();
    }

    /**
     * Returns the destination slot for src's element at nSrcIndex, reusing the index already
     * stored in it or making the copy first; that element must be non-null.
     */
    public int getCopyIndex(
            IndexArray src, int nSrcIndex, CopyInfo copyInfo) {
        Indexed obj = src.m_objects[nSrcIndex];
        return obj.isCopyIndex() ?
                obj.getCopyIndex() : makeCopyIndex(obj, copyInfo);
    }

    /**
     * Reuses the copy recorded in the source element's copy index, otherwise makes one. The first
     * lookup of a copy pass resets the source's indexes (as setDstCopy does), so an index left by
     * an earlier pass or another use of the index is not taken for a copy.
     */
    public Mutable getCopy(
            IndexArray src, Indexed srcObj, CopyInfo copyInfo) {
        if (src.m_nHint != copyInfo.getHint() && !copyInfo.isUndo())
            src.prepareForCopy(copyInfo);
        src.m_nHint = copyInfo.getHint();
        // The stored index names a slot in this destination array, not in src.
        return srcObj.isCopyIndex() ?
                (Mutable) m_objects[srcObj.getCopyIndex()] :
                makeCopy(srcObj, copyInfo);
    }

    public IndexArray(Class objectClass, int nSize) {
        super(objectClass, nSize);
    }

    public IndexArray(Class objectClass, int nSize, boolean bCompact) {
        super(objectClass, nSize, bCompact);
    }

    public IndexArray(
            Class objectClass, int nSize, Strategy strategy) {
        super(objectClass, nSize, strategy);
    }

    public IndexArray(Class objectClass, Strategy strategy) {
        super(objectClass, strategy);
    }

    public IndexArray(Class objectClass) {
        super(objectClass);
    }

    /**
     * Makes or finds the copy, then returns the slot makeCopy stored in srcObj.
     */
    public int makeCopyIndex(Indexed srcObj, CopyInfo copyInfo) {
        makeCopy(srcObj, copyInfo);
        return srcObj.getCopyIndex();
    }

    /**
     * Reuses an equal element already in this array, searching from the end, and records its slot
     * in srcObj. Otherwise it reserves a null slot and stores that slot in srcObj before cloning,
     * so the source already points at the slot while clone runs. It then fills the slot with the
     * clone.
     */
    public Mutable makeCopy(Indexed srcObj, CopyInfo copyInfo) {
        Indexed newObject;
        int nIndex;
        for (nIndex = getSize(); --nIndex >= 0; ) {
            newObject = m_objects[nIndex];
            if (newObject != null && newObject.equals(srcObj, copyInfo)) {
                srcObj.setCopyIndex(nIndex, newObject, copyInfo);
                return newObject;
            }
        }
        nIndex = add(null);
        srcObj.setCopyIndex(nIndex, copyInfo);
        newObject = (Indexed) srcObj.clone(copyInfo);
        m_objects[nIndex] = newObject;
        return newObject;
    }

    /**
     * Returns the slot of an element equal to obj, otherwise stores obj in the lowest empty slot
     * or appends it. The scan runs from the end, so nEmptyIndex settles on the lowest empty slot:
     * for [A, null, B, null] and a new C, C goes to 1, while an obj equal to B returns 2. Empty
     * items are not compared.
     */
    public int makeNewIndex(Indexed obj) {
        int nEmptyIndex = -1;
        int nIndex;
        for (nIndex = getSize(); --nIndex >= 0; ) {
            Indexed item = m_objects[nIndex];
            if (isObjectEmpty(item)) {
                nEmptyIndex = nIndex;
            } else if (item.equals(obj)) {
                return nIndex;
            }
        }
        if (nEmptyIndex == -1)
            nIndex = add(obj);
        else
            m_objects[nIndex = nEmptyIndex] = obj;
        return nIndex;
    }

    public Mutable makeNew(Indexed obj) {
        // makeNewIndex may grow the storage, so the array is read after it
        int nIndex = makeNewIndex(obj);
        return (Mutable) m_objects[nIndex];
    }

    public boolean needsCompacting(int nUsed) {
        return setNewUsedIndexes(nUsed) < m_nSize;
    }

    /**
     * Resets the index of every non-null element for a new pass; IndexObj sets it to unused.
     */
    protected void prepareForCopy(CopyInfo copyInfo) {
        prepareForCopy(0, getSize(), copyInfo);
    }

    private void prepareForCopy(
            int nStartIndex, int nEndIndex, CopyInfo copyInfo) {
        for (; nStartIndex < nEndIndex; nStartIndex++) {
            Indexed obj = m_objects[nStartIndex];
            if (obj != null)
                obj.prepareForCopy(this, copyInfo);
        }
    }

    /**
     * The first nUsed elements get their own position as new index and the rest are flagged
     * unused. With IndexObj, those later elements are skipped by setNewUsedIndexes and removed by
     * compact unless they are marked used in between.
     */
    public void prepareNewIndex(int nUsed) {
        setNewIndexToIdentity(0, nUsed);
        setNewIndexToUnused(nUsed, getSize());
    }

    public void setNewIndexToIdentity() {
        setNewIndexToIdentity(0, getSize());
    }

    public void setNewIndexToUninitialized() {
        for (int nIndex = getSize(); --nIndex >= 0; )
            m_objects[nIndex].setUninitializedIndexFlag();
    }

    public void setNewIndexToUnused() {
        setNewIndexToUnused(0, getSize());
    }

    /**
     * The first nNumInit elements keep their position and must be non-null. Later elements that
     * are non-null and not flagged unused get consecutive numbers after them, and the count is
     * returned. For [A, B, C unused, D] with nNumInit 2, A and B get 0 and 1, D gets 2, and 3 is
     * returned, so needsCompacting is true when m_nSize is 4.
     */
    public int setNewUsedIndexes(int nNumInit) {
        int nIndex;
        for (nIndex = 0; nIndex < nNumInit; nIndex++)
            m_objects[nIndex].setLegacyNewIndex(nIndex);
        int nSize = getSize();
        int nNewIndex = nNumInit;
        for (; nIndex < nSize; nIndex++) {
            Indexed obj = m_objects[nIndex];
            if (obj != null && !obj.isUnusedIndexFlag())
                obj.setLegacyNewIndex(nNewIndex++);
        }
        return nNewIndex;
    }

    /**
     * An empty slot is one makeNewIndex may refill; subclasses can widen what counts as empty.
     */
    protected boolean isObjectEmpty(Mutable obj) {
        return obj == null;
    }

    private void setNewIndexToUnused(int nStartIndex, int nEndIndex) {
        for (; nStartIndex < nEndIndex; nStartIndex++) {
            Indexed obj = m_objects[nStartIndex];
            if (obj != null)
                obj.setUnusedIndexFlag();
        }
    }

    private void setNewIndexToIdentity(int nStartIndex, int nEndIndex) {
        for (; nStartIndex < nEndIndex; nStartIndex++) {
            Indexed obj = m_objects[nStartIndex];
            if (obj != null)
                obj.setLegacyNewIndex(nStartIndex);
        }
    }

    public void setSize(int nSize, boolean bShrinkable) {
        super.setSize(nSize, bShrinkable);
    }

    public String toString() {
        return super.toString();
    }

    protected SharedConst getBorrowingClient() {
        return null;
    }

    public final SharedConst makeDstCopyForClient(
            SharedConst internalClient, CopyInfo copyInfo) {
        return m_helper.makeDstCopyForClient(
                this, internalClient, copyInfo, s_deepCallback);
    }

    /**
     * Adds isUndoCopy, which ArrayStrategy answers from whether it holds saved undo references.
     */
    public interface Strategy extends Array.Strategy {

        boolean isUndoCopy();
    }

    /**
     * Adapter through which the helper reaches this class's protected hooks; m_bDeep is the flag
     * handed on to _precopyImpl and _sharedCopyImpl.
     */
    private static class SharedCallback extends SharedHelper.Callback {

        SharedCallback(boolean bDeep) {
            m_bDeep = bDeep;
        }

        public SharedHelper getHelper(Shared shared) {
            return ((IndexArray) shared).m_helper;
        }

        public void onSetDstCopy(
                SharedConst shared, Shared srcShared, CopyInfo copyInfo,
                boolean forClient) {
            ((IndexArray) shared).onSetDstCopy(
                    srcShared, copyInfo, forClient);
        }

        public Mutable sharedNewInstance(
                SharedConst shared, CopyInfo copyInfo) {
            return ((IndexArray) shared).sharedNewInstance(copyInfo);
        }

        public void precopy(Const src, Shared dst, CopyInfo copyInfo) {
            ((IndexArray) dst)._precopyImpl(src, copyInfo, m_bDeep);
        }

        public void sharedCopy(Const src, Shared dst, CopyInfo copyInfo) {
            ((IndexArray) dst)._sharedCopyImpl(src, copyInfo, m_bDeep);
        }

        public boolean hasDstCopyOnDemand(
                SharedConst shared, CopyInfo copyInfo) {
            return ((IndexArray) shared).hasDstCopyOnDemand(copyInfo);
        }

        public Shared makeDstCopy(SharedConst shared, CopyInfo copyInfo) {
            return ((IndexArray) shared).makeDstCopy(copyInfo);
        }

        public SharedConst getBorrowingClient(SharedConst shared) {
            return ((IndexArray) shared).getBorrowingClient();
        }

        private boolean m_bDeep;
    }

    protected Indexed m_objects[];
    /**
     * Hint of the last copy pass seen, starting at 0; a different hint from CopyInfo triggers the
     * index reset in setDstCopy and getCopy.
     */
    private int m_nHint;
    SharedHelper m_helper = new SharedHelper();
    /**
     * Shared by all instances, which is possible because each callback holds only the deep flag.
     */
    private static SharedCallback s_deepCallback =
            new SharedCallback(true);
    private static SharedCallback s_shallowCallback =
            new SharedCallback(false);
}
