/*
 * Decides, for one pass over an object's members, how each kind of member gets from a source
 * object to a destination. There are five CopyStrategy singletons. Each one maps five member
 * categories (peculiar, borrowedFinal, identity, full, borrowed) to one of nine CopyMethod
 * singletons, and identity also reads info.isUndo() in two of them. A CopyMethod handles one
 * member at a time: its clone overloads return the value the member should hold afterwards, and
 * its copy overloads work on dst in place. The strategies and methods keep no per-call state;
 * everything about a pass travels in the CopyInfo argument.
 */
package com.f1j.util;

/**
 * The constructor is private, so the only strategies are the five anonymous singletons declared
 * below, reached through the get...MethodStrategy accessors.
 */
public abstract class CopyStrategy
{
    /**
     * Because it is private, no code outside this class can add a strategy; the anonymous
     * subclasses below can still call it because they are nested here.
     */
    private CopyStrategy()
    {
    }
    /**
     * Each is... query defaults to false, and each singleton overrides exactly one of them to
     * return true, so at most one is true for any strategy.
     */
    public boolean isNewInstance()
    {
        return false;
    }
    public boolean isSetDstCopy()
    {
        return false;
    }
    public boolean isCopy()
    {
        return false;
    }
    public boolean isInit()
    {
        return false;
    }
    public boolean isDispose()
    {
        return false;
    }
    /**
     * The five category methods map a kind of member to the CopyMethod used for it in this pass;
     * peculiar answers s_setDstCopy in the new-instance, set-dst-copy and copy strategies,
     * s_assign in init, and s_null in dispose.
     */
    public abstract CopyMethod peculiar();
    public abstract CopyMethod borrowedFinal();
    /**
     * Only identity takes CopyInfo. The new-instance and copy strategies read info.isUndo() here
     * to choose between their full method and s_setDstCopy; the other three ignore info.
     */
    public abstract CopyMethod identity( CopyInfo info );
    public abstract CopyMethod full();
    public abstract CopyMethod borrowed();
    /**
     * Handles one member for one pass. Plain values, Object references and primitive arrays are
     * settled by m_bAssign in this base class unless an instance overrides them, while Const,
     * Mutable, shared and container members must be handled by each instance. The only instances
     * are the nine static singletons below.
     */
    public static abstract class CopyMethod
    {
        // true: plain values and arrays take src, false: they keep dst
        private final boolean m_bAssign;
        /**
         * It is private, so only the nested singletons can exist, and the flag is fixed for each
         * of them.
         */
        private CopyMethod( boolean bAssign )
        {
            m_bAssign = bAssign;
        }

        /**
         * Returns src when m_bAssign is set and keeps dst otherwise; for example, with s_copy
         * assign(5, 7, info) gives 5, and with s_newInstance it gives 7. These defaults do not use
         * info.
         */
        public Object assign( Object src, Object dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public boolean assign( boolean src, boolean dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public byte assign( byte src, byte dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public short assign( short src, short dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public char assign( char src, char dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public int assign( int src, int dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public long assign( long src, long dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public float assign( float src, float dst, CopyInfo info )
            { return m_bAssign ? src : dst; }
        public double assign( double src, double dst, CopyInfo info )
            { return m_bAssign ? src : dst; }

        /**
         * With m_bAssign set, the source array goes to Helpers.shallowClone with info; otherwise
         * the destination array is returned untouched.
         */
        public Object[] shallowClone( Object[] src, Object[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.shallowClone( src, info ) : dst; }
        /**
         * Primitive arrays follow the same rule through Helpers.clone, which gets no info; so
         * under s_copy an int[] member becomes the result of Helpers.clone(src), while s_assign
         * overrides this to share the very src array.
         */
        public byte[] clone( byte[] src, byte[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.clone( src ) : dst; }
        public short[] clone( short[] src, short[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.clone( src ) : dst; }
        public char[] clone( char[] src, char[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.clone( src ) : dst; }
        public int[] clone( int[] src, int[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.clone( src ) : dst; }
        public long[] clone( long[] src, long[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.clone( src ) : dst; }
        public float[] clone( float[] src, float[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.clone( src ) : dst; }
        public double[] clone( double[] src, double[] dst, CopyInfo info )
            { return m_bAssign ? Helpers.clone( src ) : dst; }

        /**
         * The clone overloads return what the member should hold after the pass. Several instances
         * return a new object or null instead of touching dst, so the returned value, not dst, is
         * what counts.
         */
        public abstract Const clone( Const src, Const dst, CopyInfo info );
        public abstract Mutable clone( Mutable src, Mutable dst, CopyInfo info );
        public abstract SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info );
        public abstract Shared clone( Shared src, Shared dst, CopyInfo info );    
        /**
         * Array overloads of the object kinds are also left to each instance; depending on the
         * instance they keep dst, dispose it, build from src or throw.
         */
        public abstract Const[] clone( Const[] src, Const[] dst, CopyInfo info );
        public abstract Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info );
        public abstract SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info );
        public abstract Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info );    
        /**
         * The instances that fill containers share one null rule: if both are null the result is
         * null, if dst is null a fresh object is built from src, if src is null dst is cleared and
         * returned, and if both are present dst is filled from src.
         */
        public abstract AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info );
        public abstract AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info );

        /**
         * The copy overloads act on dst in place and return nothing; each instance must supply the
         * container ones.
         */
        public abstract void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info );
        public abstract void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info );

        /**
         * By default a Mutable does nothing here; s_newInstance and s_setDstCopy inherit this
         * unchanged, and s_copy calls it as super before copying.
         */
        public void copy( Mutable src, Mutable dst, CopyInfo info )
        {
        }
        /**
         * By default the shared kinds call setDstCopy on a non-null src with dst and info, and
         * skip a null src; s_newInstance, s_setDstCopy and s_copy all keep this, and s_copy then
         * also copies content.
         */
        public void copy( SharedConst src, SharedConst dst, CopyInfo info )
        {
            if ( src != null )
                src.setDstCopy( dst, info );
        }
        public void copy( Shared src, Shared dst, CopyInfo info )
        {
            if ( src != null )
                src.setDstCopy( dst, info );
        }
        /**
         * Used for full members in the new-instance strategy and for identity members there during
         * undo. m_bAssign is false, so plain values and primitive arrays keep dst, and so do Const
         * and Const[]. Mutable and Shared are replaced by a new instance made from src, and
         * containers are preallocated rather than filled.
         */
        static final CopyMethod s_newInstance = new CopyMethod( false )
        {
            public Const clone( Const src, Const dst, CopyInfo info )
                { return dst; }
            // The old dst is disposed before Helpers.newInstance builds a replacement from src, so
            // the previous object is released before the new one is returned; dst is never reused
            // here.
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return Helpers.newInstance( src, info ); }
            // A SharedConst member throws here; s_setDstCopy, s_copy and s_dispose throw the same
            // message, so a SharedConst must fall in a category that maps to one of the other
            // methods.
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { throw new UnsupportedOperationException(
                    "SharedConst only allowed for borrowed members" ); }
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return ( Shared ) Helpers.newInstance( src, info ); }

            // Arrays of Const and Mutable are kept as dst; this method builds no new array for
            // them.
            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { return dst; }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { return dst; }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { throw new UnsupportedOperationException( "Need to implement this." ); }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { throw new UnsupportedOperationException( "Need to implement this." ); }

            // If there is no dst but there is a src, the result is src.deepNewInstance(info). A
            // null src clears an existing dst. Otherwise dst.preallocateForCopy(src, info)
            // prepares dst from src without filling in its content here. If both are null the
            // result is null.
            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( dst == null )
                    dst = ( src == null ) ? null : ( AbstractContainer ) src.deepNewInstance( info );
                else if ( src == null )
                    dst.clear();
                else
                    dst.preallocateForCopy( src, info );
                return dst;
            }
            // Delegates to the AbstractContainer overload and casts back, so shared containers
            // follow exactly the same cases.
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { return ( AbstractSharedContainer ) clone( ( AbstractContainer ) src, ( AbstractContainer ) dst, info ); }

            // In place, a non-null src preallocates dst and a null src clears dst if there is one;
            // dst must be non-null whenever src is.
            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( src != null )
                    dst.preallocateForCopy( src, info );
                else if ( dst != null )
                    dst.clear();
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                copy( ( AbstractContainer ) src, ( AbstractContainer ) dst, info );
            }
        };
        /**
         * Used for peculiar members in three strategies, for identity members outside undo, and
         * for every category except borrowed ones in the set-dst-copy strategy. It never changes a
         * member's value: every clone that does not throw returns dst, and only the shared kinds
         * pass src and dst on to setDstCopy.
         */
        static final CopyMethod s_setDstCopy = new CopyMethod( false )
        {
            public Const clone( Const src, Const dst, CopyInfo info )
                { return dst; }
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { return dst; }
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { throw new UnsupportedOperationException(
                    "SharedConst only allowed for borrowed members" ); }
            // Goes through Helpers.setDstCopy instead of calling src directly, and the result is
            // dst unchanged.
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { Helpers.setDstCopy( src, dst, info );
                    return dst; }

            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { return dst; }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { return dst; }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { throw new UnsupportedOperationException( "Need to implement this." ); }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { throw new UnsupportedOperationException( "Need to implement this." ); }

            // A plain container is returned as dst with no call at all, matching the empty copy
            // below.
            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
                { return dst; }
            // Checks src for null itself before calling setDstCopy on it; a null src leaves dst as
            // it is.
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                if ( src != null )
                    src.setDstCopy( dst, info );
                return dst;
            }

            // Plain containers are not passed to setDstCopy in this pass; only shared containers
            // are.
            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                if ( src != null )
                    src.setDstCopy( dst, info );
            }
        };
        /**
         * Used for full members of the copy strategy and for identity members there during undo.
         * m_bAssign is true, so plain values take src and primitive arrays become Helpers.clone
         * copies; objects are either copied into dst or replaced by a clone.
         */
        static final CopyMethod s_copy = new CopyMethod( true ) // map to assign
        {
            // A Const member is replaced: the old dst is disposed first, and then
            // Helpers.clone(src, info) is returned as the new value.
            public Const clone( Const src, Const dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return Helpers.clone( src, info ); }
            // An existing Mutable dst is updated in place from src and returned; with no dst the
            // result is null, and nothing is built from src.
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
            {
                if ( dst != null )
                    dst.copy( src, info );
                return dst;
            }
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { throw new UnsupportedOperationException(
                    "SharedConst only allowed for borrowed members" ); }
            // For a Shared member, both building the clone and disposing dst are left to
            // Helpers.makeCloneAndDispose, and its result becomes the member value.
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { return Helpers.makeCloneAndDispose( src, dst, info ); }
            // Const[] and Mutable[] both go through Helpers.cloneAndDispose with dst; the Mutable
            // form casts the result back.
            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { return Helpers.cloneAndDispose( src, dst, info ); }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { return ( Mutable[] ) Helpers.cloneAndDispose( src, dst, info ); }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { throw new UnsupportedOperationException( "Need to implement this." ); }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { throw new UnsupportedOperationException( "Need to implement this." ); }

            // If there is no dst, the result is src.clone(info), or null when src is null. A null
            // src clears dst. Otherwise dst.copy(src, info) fills the existing container, so the
            // member keeps the same container object.
            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( dst == null )
                    dst = ( src == null ) ? null : ( AbstractContainer ) src.clone( info );
                else if ( src == null )
                    dst.clear();
                else
                    dst.copy( src, info );
                return dst;
            }
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { return ( AbstractSharedContainer ) clone( ( AbstractContainer ) src, ( AbstractContainer ) dst, info ); }

            // A non-null src is copied into dst, which must then be non-null; a null src clears
            // dst if it is present.
            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( src != null )
                    dst.copy( src, info );
                else if ( dst != null )
                    dst.clear();
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                copy( ( AbstractContainer ) src, ( AbstractContainer ) dst, info );
            }

            // super.copy is the empty base default, so only the second step does anything: src is
            // copied into dst, or dst is cleared when src is null.
            public void copy( Mutable src, Mutable dst, CopyInfo info )
            {
                super.copy( src, dst, info );
                if ( src != null )
                    dst.copy( src, info );
                else if ( dst != null )
                    dst.clear();
            }
            public void copy( SharedConst src, SharedConst dst, CopyInfo info )
            {
                // super just calls setDstCopy
                super.copy( src, dst, info );
            }
            // super.copy first calls setDstCopy on src with dst and info, and then dst.copy fills
            // dst from src; a null src skips the first step and clears dst instead.
            public void copy( Shared src, Shared dst, CopyInfo info )
            {
                super.copy( src, dst, info );
                if ( src != null )
                    dst.copy( src, info );
                else if ( dst != null )
                    dst.clear();
            }
        };
        /**
         * Used only for borrowed members in the copy strategy. Every plain value, Object, array of
         * primitives, Const and Mutable throws, so a borrowed member there must be a shared kind,
         * an array of one, or a container. Shared values are not cloned but come from
         * Helpers.getDstCopy, and containers are copied shallowly.
         */
        static final CopyMethod s_getDstCopy = new CopyMethod( false )
        {
            // The m_bAssign defaults would keep dst, but these throw instead, so a plain member in
            // the borrowed category of the copy strategy fails with UnsupportedOperationException.
            public Object assign( Object src, Object dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public boolean assign( boolean src, boolean dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public byte assign( byte src, byte dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public short assign( short src, short dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public char assign( char src, char dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public int assign( int src, int dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public long assign( long src, long dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public float assign( float src, float dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public double assign( double src, double dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }

            // Object[] and primitive arrays throw as well, so none of them can be borrowed under
            // the copy strategy.
            public Object[] shallowClone( Object[] src, Object[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public byte[] clone( byte[] src, byte[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public short[] clone( short[] src, short[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public char[] clone( char[] src, char[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public int[] clone( int[] src, int[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public long[] clone( long[] src, long[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public float[] clone( float[] src, float[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public double[] clone( double[] src, double[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }

            public Const clone( Const src, Const dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            // dst is ignored; the member is replaced by whatever Helpers.getDstCopy returns for
            // src and info.
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { return Helpers.getDstCopy( src, info ); }
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { return ( Shared ) Helpers.getDstCopy( src, info ); }

            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            // Arrays of shared values are copied shallowly from src through Helpers.shallowClone,
            // and dst is ignored.
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { return Helpers.shallowClone( src, info ); }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { return Helpers.shallowClone( src, info ); }

            // The same container cases as s_copy, but shallow: src.shallowClone(info) when there
            // is no dst, dst.shallowCopy(src, info) when both exist, and dst.clear() when src is
            // null.
            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( dst == null )
                    dst = ( src == null ) ? null : ( AbstractContainer ) src.shallowClone( info );
                else if ( src == null )
                    dst.clear();
                else
                    dst.shallowCopy( src, info );
                return dst;
            }
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { return ( AbstractSharedContainer ) clone( ( AbstractContainer ) src, ( AbstractContainer ) dst, info ); }

            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( src != null )
                    dst.shallowCopy( src, info );
                else if ( dst != null )
                    dst.clear();
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                copy( ( AbstractContainer ) src, ( AbstractContainer ) dst, info );
            }

            // In-place copy of Mutable and the shared kinds is refused; in this method, shared
            // values are handled only through clone.
            public void copy( Mutable src, Mutable dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public void copy( SharedConst src, SharedConst dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public void copy( Shared src, Shared dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
        };
        /**
         * Used by the init strategy for every category except borrowedFinal. Everything is taken
         * by reference: primitive arrays and Object[] return src itself without cloning, plain
         * values take src through m_bAssign, and object members dispose dst and then return src,
         * so the member refers to the same object as the source.
         */
        static final CopyMethod s_assign = new CopyMethod( true )
        {
            // Because src itself is returned, source and destination hold one array after an init
            // pass, and a later write through either one is seen by both.
            public Object[] shallowClone( Object[] src, Object[] dst, CopyInfo info )
                { return src; }
            public byte[] clone( byte[] src, byte[] dst, CopyInfo info )
                { return src; }
            public short[] clone( short[] src, short[] dst, CopyInfo info )
                { return src; }
            public char[] clone( char[] src, char[] dst, CopyInfo info )
                { return src; }
            public int[] clone( int[] src, int[] dst, CopyInfo info )
                { return src; }
            public long[] clone( long[] src, long[] dst, CopyInfo info )
                { return src; }
            public float[] clone( float[] src, float[] dst, CopyInfo info )
                { return src; }
            public double[] clone( double[] src, double[] dst, CopyInfo info )
                { return src; }

            // dst is disposed before src is returned, so whatever the member held before is
            // released when it starts pointing at the source object.
            public Const clone( Const src, Const dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }

            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return src; }

            // With no dst the member simply takes src, a null src clears dst, and otherwise
            // dst.directCopy(src, info) fills the existing container, which is kept.
            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( dst == null )
                    dst = src;
                else if ( src == null )
                    dst.clear();
                else
                    dst.directCopy( src, info );
                return dst;
            }
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { return ( AbstractSharedContainer ) clone( ( AbstractContainer ) src, ( AbstractContainer ) dst, info ); }

            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( src != null )
                    dst.directCopy( src, info );
                else if ( dst != null )
                    dst.clear();
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                copy( ( AbstractContainer ) src, ( AbstractContainer ) dst, info );
            }

            // super is no-op
            public void copy( Mutable src, Mutable dst, CopyInfo info )
            {
            }
            // The shared kinds are also overridden to do nothing, so an init pass never calls
            // setDstCopy, as the base default would.
            public void copy( SharedConst src, SharedConst dst, CopyInfo info )
            {
            }
            public void copy( Shared src, Shared dst, CopyInfo info )
            {
            }
        };
        /**
         * Used for borrowed members in the set-dst-copy strategy. No member changes: every clone
         * returns dst and every copy does nothing, except that shared containers pass src and dst
         * to Helpers.setDstCopy in both clone and copy.
         */
        static final CopyMethod s_borrowedSetDstCopy = new CopyMethod( false )
        {
            public Const clone( Const src, Const dst, CopyInfo info )
                { return dst; }
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { return dst; }
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { return dst; }
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { return dst; }

            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { return dst; }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { return dst; }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { return dst; }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { return dst; }

            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
                { return dst; }
            // Shared containers are the only borrowed kind passed on in this pass; Shared and
            // SharedConst values above are left alone.
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                Helpers.setDstCopy( src, dst, info );
                return dst;
            }

            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                // no-op
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                Helpers.setDstCopy( src, dst, info );
            }

            // no-op
            public void copy( Mutable src, Mutable dst, CopyInfo info )
            {
            }
            // nothing for SharedConst
            public void copy( SharedConst src, SharedConst dst, CopyInfo info )
            {
            }
            public void copy( Shared src, Shared dst, CopyInfo info )
            {
            }
        };
        /**
         * Leaves every member as it is: m_bAssign is false, so plain values and primitive arrays
         * keep dst, every object clone returns dst, and every copy does nothing. It serves
         * borrowed members of the new-instance strategy, borrowedFinal in init, and three
         * categories in dispose.
         */
        static final CopyMethod s_null = new CopyMethod( false )
        {
            public Const clone( Const src, Const dst, CopyInfo info )
                { return dst; }
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { return dst; }
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { return dst; }
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { return dst; }

            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { return dst; }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { return dst; }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { return dst; }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { return dst; }

            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
                { return dst; }
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { return dst; }

            // no-op
            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
            }

            // no-op
            public void copy( Mutable src, Mutable dst, CopyInfo info )
            {
            }
            // nothing for SharedConst
            public void copy( SharedConst src, SharedConst dst, CopyInfo info )
            {
            }
            public void copy( Shared src, Shared dst, CopyInfo info )
            {
            }
        };
        /**
         * Disposes of the members: every clone disposes of dst and returns null, so the member is
         * dropped; copies empty dst.
         */
        static final CopyMethod s_dispose = new CopyMethod( false )
        {
            // m_bAssign is false, so plain values and primitive arrays keep dst even in this pass;
            // only object members are dropped, and each old dst is disposed before null is
            // returned.
            public Const clone( Const src, Const dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }
            // SharedConst and SharedConst[] throw instead of being dropped.
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { throw new UnsupportedOperationException(
                    "SharedConst only allowed for borrowed members" ); }
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }

            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { throw new UnsupportedOperationException( "Need to implement this." ); }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }

            // clone disposes and drops a container, whereas the copy overloads below only clear
            // it.
            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { Helpers.dispose( dst, info );
                    return null; }

            // The copies never dispose: they clear an existing dst and leave a null dst alone.
            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
            {
                if ( dst != null )
                    dst.clear();
            }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
            {
                if ( dst != null )
                    dst.clear();
            }

            public void copy( Mutable src, Mutable dst, CopyInfo info )
            {
                if ( dst != null )
                    dst.clear();
            }
            // SharedConst is not cleared, unlike the other copy overloads here.
            public void copy( SharedConst src, SharedConst dst, CopyInfo info )
            {
            }
            public void copy( Shared src, Shared dst, CopyInfo info )
            {
                if ( dst != null )
                    dst.clear();
            }
        };
        /**
         * Used for borrowedFinal members in the new-instance, set-dst-copy and copy strategies.
         * Every clone and every container copy throws, so such members are handled only through
         * copy, and only the shared kinds do any work there; plain values keep dst because
         * m_bAssign is false.
         */
        static final CopyMethod s_borrowedFinal = new CopyMethod( false )
        {
            public Const clone( Const src, Const dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public Mutable clone( Mutable src, Mutable dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public SharedConst clone( SharedConst src, SharedConst dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public Shared clone( Shared src, Shared dst, CopyInfo info )
                { throw new UnsupportedOperationException(); } 

            public Const[] clone( Const[] src, Const[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public Mutable[] clone( Mutable[] src, Mutable[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public SharedConst[] clone( SharedConst[] src, SharedConst[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public Shared[] clone( Shared[] src, Shared[] dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }

            public AbstractContainer clone( AbstractContainer src, AbstractContainer dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public AbstractSharedContainer clone( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }

            public void copy( AbstractContainer src, AbstractContainer dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }
            public void copy( AbstractSharedContainer src, AbstractSharedContainer dst, CopyInfo info )
                { throw new UnsupportedOperationException(); }

            // no-op
            public void copy( Mutable src, Mutable dst, CopyInfo info )
            {
            }
            // insure previously copied
            public void copy( SharedConst src, SharedConst dst, CopyInfo info )
            {
                // A null src, or one for which hasDstCopy(info) is already true, is left alone;
                // only otherwise is dst handed to setDstCopy. None of the other copy methods here
                // make this check.
                if ( src != null && ! src.hasDstCopy( info ) )
                    src.setDstCopy( dst, info );
            }
            public void copy( Shared src, Shared dst, CopyInfo info )
            {
                // Shared is cast to SharedConst and reuses that overload, so both kinds share the
                // hasDstCopy check.
                copy( ( SharedConst ) src, ( SharedConst ) dst, info );
            }
        };    
    }

    /**
     * New-instance strategy: full members are rebuilt by s_newInstance, borrowed members are left
     * alone by s_null, and identity members only go to s_setDstCopy unless info.isUndo() is true,
     * in which case they are rebuilt too.
     */
    private static CopyStrategy s_newInstanceStrategy = new CopyStrategy()
    {
        public boolean isNewInstance()
            { return true; }
        public CopyMethod peculiar()
            { return CopyMethod.s_setDstCopy; }
        public CopyMethod borrowedFinal()
            { return CopyMethod.s_borrowedFinal; }
        public CopyMethod identity( CopyInfo info )
            { return info.isUndo() ? CopyMethod.s_newInstance : CopyMethod.s_setDstCopy; }
        public CopyMethod full()
            { return CopyMethod.s_newInstance; }
        public CopyMethod borrowed()
            { return CopyMethod.s_null; }
    };
    /**
     * Each accessor returns the same singleton on every call.
     */
    public static CopyStrategy getNewInstanceMethodStrategy()
        { return s_newInstanceStrategy; }

    /**
     * Set-dst-copy strategy: peculiar, identity and full all map to s_setDstCopy, so no member
     * value changes; borrowed members go to s_borrowedSetDstCopy, which only acts on shared
     * containers.
     */
    private static CopyStrategy s_setDstCopyStrategy = new CopyStrategy()
    {
        public boolean isSetDstCopy()
            { return true; }
        public CopyMethod peculiar()
            { return CopyMethod.s_setDstCopy; }
        public CopyMethod borrowedFinal()
            { return CopyMethod.s_borrowedFinal; }
        // info is ignored, so undo passes make no difference in this strategy.
        public CopyMethod identity( CopyInfo info )
            { return CopyMethod.s_setDstCopy; }
        public CopyMethod full()
            { return CopyMethod.s_setDstCopy; }
        public CopyMethod borrowed()
            { return CopyMethod.s_borrowedSetDstCopy; }
    };
    public static CopyStrategy getSetDstCopyMethodStrategy()
        { return s_setDstCopyStrategy; }

    /**
     * Copy strategy: full members are copied or cloned by s_copy, borrowed members come from
     * s_getDstCopy, and identity members depend on info.isUndo().
     */
    private static CopyStrategy s_copyStrategy = new CopyStrategy()
    {
        public boolean isCopy()
            { return true; }
        public CopyMethod peculiar()
            { return CopyMethod.s_setDstCopy; }
        public CopyMethod borrowedFinal()
            { return CopyMethod.s_borrowedFinal; }
        // For example, in an undo pass an identity Mutable member is filled from src by s_copy;
        // outside undo it goes to s_setDstCopy, whose clone returns dst unchanged.
        public CopyMethod identity( CopyInfo info )
            { return info.isUndo() ? CopyMethod.s_copy : CopyMethod.s_setDstCopy; }
        public CopyMethod full()
            { return CopyMethod.s_copy; }
        public CopyMethod borrowed()
            { return CopyMethod.s_getDstCopy; }
    };
    public static CopyStrategy getCopyMethodStrategy()
        { return s_copyStrategy; }

    /**
     * Init strategy: every category except borrowedFinal maps to s_assign, so members take the
     * source values and objects by reference; borrowedFinal members are left alone by s_null.
     */
    private static CopyStrategy s_initStrategy = new CopyStrategy()
    {
        public boolean isInit()
            { return true; }
        public CopyMethod peculiar()
            { return CopyMethod.s_assign; }
        public CopyMethod borrowedFinal()
            { return CopyMethod.s_null; }
        public CopyMethod identity( CopyInfo info )
            { return CopyMethod.s_assign; }
        public CopyMethod full()
            { return CopyMethod.s_assign; }
        public CopyMethod borrowed()
            { return CopyMethod.s_assign; }
    };
    public static CopyStrategy getInitMethodStrategy()
        { return s_initStrategy; }

    /**
     * Dispose strategy: identity and full members go to s_dispose and are dropped or cleared,
     * while peculiar, borrowed and borrowedFinal members go to s_null and are kept as they are.
     */
    private static CopyStrategy s_disposeStrategy = new CopyStrategy()
    {
        public boolean isDispose()
            { return true; }
        public CopyMethod peculiar()
            { return CopyMethod.s_null; }
        public CopyMethod borrowedFinal()
            { return CopyMethod.s_null; }
        public CopyMethod identity( CopyInfo info )
            { return CopyMethod.s_dispose; }
        public CopyMethod full()
            { return CopyMethod.s_dispose; }
        public CopyMethod borrowed()
            { return CopyMethod.s_null; }
    };
    public static CopyStrategy getDisposeMethodStrategy()
        { return s_disposeStrategy; }
}
