/*
 * A Base subclass that hands shared-copy bookkeeping to a SharedHelper owned by each object. The
 * public copy entry points send this object, the other object and info to the helper together with
 * one static callback. The callback casts back to SharedBase and calls protected hooks that
 * subclasses may override. When a subclass reports isOptimized, newInstance returns the object
 * itself and copy does nothing.
 */
package com.f1j.calc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Shared;
import com.f1j.util.SharedConst;
import com.f1j.util.SharedHelper;

public class SharedBase extends Base implements Shared {
    private final SharedHelper m_sharedHelper = new SharedHelper();

    public SharedBase() {
    }

    /**
     * The new object is registered as the source's destination copy for info, with bSetRef false.
     */
    protected SharedBase(SharedBase src, CopyInfo info) {
        super(src, info);
        src.setDstCopy(this, info, false);
    }

    protected void assertValidImpl() {
    }

    /**
     * One callback with no state serves every instance; every method casts its argument to
     * SharedBase, so only SharedBase objects may be passed.
     */
    private static SharedHelper.Callback s_sharedCallback = new SharedHelper.Callback() {
        public SharedHelper getHelper(Shared aShared) {
            return ((SharedBase) aShared).m_sharedHelper;
        }

        public void onSetDstCopy(
                SharedConst aSrc0,
                Shared aDst0,
                CopyInfo info,
                boolean bSetRef) {
            ((SharedBase) aSrc0).onSetDstCopy(aDst0, info, bSetRef);
        }

        public Mutable sharedNewInstance(SharedConst aSrc0, CopyInfo info) {
            return ((SharedBase) aSrc0).sharedNewInstance(info);
        }

        // sharedCopy and precopy run on the destination; the other hooks run on the source.
        public void sharedCopy(Const aSrc0, Shared aDst0, CopyInfo info) {
            ((SharedBase) aDst0).sharedCopy(aSrc0, info);
        }

        public void precopy(Const aSrc0, Shared aDst0, CopyInfo info) {
            ((SharedBase) aDst0).precopy(aSrc0, info);
        }

        public boolean hasDstCopyOnDemand(SharedConst aSrc0, CopyInfo info) {
            return ((SharedBase) aSrc0).hasDstCopyOnDemand(info);
        }

        public Shared makeDstCopy(SharedConst aSrc0, CopyInfo info) {
            return ((SharedBase) aSrc0).makeDstCopy(info);
        }

        public SharedConst getBorrowingClient(SharedConst aSrc0) {
            return ((SharedBase) aSrc0).getBorrowingClient();
        }
    };

    public final boolean hasDstCopy(CopyInfo info) {
        return m_sharedHelper.hasDstCopy(this, info, s_sharedCallback);
    }

    public SharedConst getDstCopy(CopyInfo info) {
        return m_sharedHelper.getDstCopy(this, info, s_sharedCallback);
    }

    protected final void setDstCopy(
            SharedConst aDst0,
            CopyInfo info,
            boolean bSetRef) {
        m_sharedHelper.setDstCopy(this,
                (Shared) aDst0,
                info,
                bSetRef,
                s_sharedCallback);
    }

    /**
     * The public form always passes bSetRef true.
     */
    public final void setDstCopy(SharedConst aDst0, CopyInfo info) {
        setDstCopy(aDst0, info, true);
    }

    protected void onSetDstCopy(SharedConst aDst0, CopyInfo info, boolean bSetRef) {
    }

    protected boolean isOptimized(CopyInfo info) {
        return false;
    }

    /**
     * By default a new instance comes from Base.newInstance; the helper reaches this hook through
     * the callback.
     */
    protected Mutable sharedNewInstance(CopyInfo info) {
        return super.newInstance(info);
    }

    /**
     * An optimized object stands in for its own copy.
     */
    public final Mutable newInstance(CopyInfo info) {
        return (isOptimized(info) ?
                this :
                m_sharedHelper.newInstance(this, info, s_sharedCallback));
    }

    protected final Const _clone(CopyInfo info) {
        return super._clone(info);
    }

    /**
     * Skipped when the source is optimized, in line with newInstance having returned that source
     * itself.
     */
    public final void copy(Const aSrc0, CopyInfo info) {
        SharedBase src = (SharedBase) aSrc0;
        if (!src.isOptimized(info)) {
            m_sharedHelper.copy(src,
                    this,
                    src.m_sharedHelper,
                    info,
                    s_sharedCallback);
        }
    }

    protected void precopy(Const aSrc0, CopyInfo info) {
    }

    /**
     * By default, copying falls back to Base.copy.
     */
    protected void sharedCopy(Const aSrc0, CopyInfo info) {
        super.copy(aSrc0, info);
    }

    /**
     * By default there are no on-demand copies and no borrowing client.
     */
    protected boolean hasDstCopyOnDemand(CopyInfo info) {
        return false;
    }

    protected Shared makeDstCopy(CopyInfo info) {
        return null;
    }

    protected SharedConst getBorrowingClient() {
        return null;
    }

    public final SharedConst makeDstCopyForClient(
            SharedConst aSrc1,
            CopyInfo info) {
        return m_sharedHelper.makeDstCopyForClient(this,
                aSrc1,
                info,
                s_sharedCallback);
    }
}
