package com.f1j.util;

/**
 * A growable array of objects of one class. Its Strategy decides how the elements are copied when
 * the array is: by default Mutable elements are copied deeply (a new instance filled by copy) and
 * other elements are shared.
 */
public class ObjectArray extends Obj implements AbstractContainer
{
	/**
	 * How the elements of an array are copied.
	 */
	public interface Strategy
	{
		/**
		 * The strategy for the copy of an array using this one.
		 */
		public Strategy getInstanceCopy();

		/**
		 * Makes dstObjs[i] a new instance for each srcObjs[i], not yet filled.
		 */
		public void deepNewInstance( Object[] srcObjs, Object[] dstObjs, int nSize, ObjectArray dstArray, CopyInfo copyInfo );

		/**
		 * Makes dstObjs[i] a deep copy of each srcObjs[i].
		 */
		public void deepCopy( Object[] srcObjs, Object[] dstObjs, int nSize, ObjectArray dstArray, CopyInfo copyInfo );
	}

	/**
	 * Walks over the elements in order.
	 */
	public class Iterator implements java.util.Iterator
	{
		private int m_nNext;

		public boolean hasNext()
		{
			// Reads the live size, so the iterator sees changes made while it walks.
			return m_nNext < m_nSize;
		}

		public Object next()
		{
			if ( m_nNext >= m_nSize )
				throw new java.util.NoSuchElementException();
			return m_objs[m_nNext++];
		}

		public void remove()
		{
			// Valid only after next. It removes the last returned element and steps back, so the
			// next call returns the element that moved into its place.
			if ( m_nNext == 0 )
				throw new IllegalStateException();
			delete( --m_nNext );
		}
	}

	/**
	 * The default strategy.
	 */
	public static class StrategyImpl implements Strategy
	{
		public Strategy getInstanceCopy()
		{
			return this;
		}

		/**
		 * True when an element already in the destination may be filled instead of replaced.
		 */
		protected boolean canReuseObjects()
		{
			// With true, subclasses refill destination elements of the same class instead of
			// making new ones.
			return false;
		}

		public void deepNewInstance( Object[] srcObjs, Object[] dstObjs, int nSize, ObjectArray dstArray, CopyInfo copyInfo )
		{
			boolean bReuse = canReuseObjects();
			for ( int i = 0; i < nSize; i++ )
			{
				Object src = srcObjs[i];
				// Elements that are not Mutable are shared, not copied.
				if ( src instanceof Mutable )
				{
					Object dst = dstObjs[i];
					// A new instance, unless reuse is allowed and the existing element is of
					// exactly the same class.
					if ( !bReuse || dst == null || dst.getClass() != src.getClass() )
						dstObjs[i] = ( (Mutable) src ).newInstance( copyInfo );
				}
				else
					dstObjs[i] = src;
			}
			makeUndoRefs( srcObjs, dstObjs, nSize, dstArray, copyInfo );
		}

		public void deepCopy( Object[] srcObjs, Object[] dstObjs, int nSize, ObjectArray dstArray, CopyInfo copyInfo )
		{
			deepNewInstance( srcObjs, dstObjs, nSize, dstArray, copyInfo );
			for ( int i = 0; i < nSize; i++ )
			{
				Object src = srcObjs[i];
				// The destination element is src itself when newInstance returned it; copying into
				// itself is skipped.
				if ( src instanceof Mutable && dstObjs[i] != src )
					( (Mutable) dstObjs[i] ).copy( (Const) src, copyInfo );
			}
			makeUndoRefs( srcObjs, dstObjs, nSize, dstArray, copyInfo );
		}

		/**
		 * Keeps what an undo needs; the default keeps nothing.
		 */
		protected void makeUndoRefs( Object[] srcObjs, Object[] dstObjs, int nSize, ObjectArray dstArray, CopyInfo copyInfo )
		{
		}
	}

	/**
	 * Shared by every array without a strategy of its own; it holds no state.
	 */
	private static final Strategy s_defaultStrategy = new StrategyImpl();

	protected Class		m_objectClass;
	protected Object[]	m_objs;
	protected int		m_nSize;
	private Strategy	m_strategy;
	// grow by one element at a time instead of doubling
	private boolean		m_bCompact;

	public ObjectArray()
	{
		this( Object.class );
	}

	public ObjectArray( Class objectClass )
	{
		this( objectClass, 0, false, null );
	}

	public ObjectArray( Class objectClass, int nSize )
	{
		this( objectClass, nSize, false, null );
	}

	public ObjectArray( Class objectClass, int nSize, boolean bCompact )
	{
		this( objectClass, nSize, bCompact, null );
	}

	public ObjectArray( Class objectClass, int nSize, Strategy strategy )
	{
		this( objectClass, nSize, false, strategy );
	}

	public ObjectArray( Class objectClass, Strategy strategy )
	{
		this( objectClass, 0, false, strategy );
	}

	private ObjectArray( Class objectClass, int nSize, boolean bCompact, Strategy strategy )
	{
		// The storage is always an array of the element class, so storing an object of another
		// class throws ArrayStoreException.
		m_objectClass = objectClass == null ? Object.class : objectClass;
		m_bCompact = bCompact;
		m_strategy = strategy == null ? s_defaultStrategy : strategy;
		setObjects( (Object[]) java.lang.reflect.Array.newInstance( m_objectClass, nSize ) );
	}

	/**
	 * The copy constructor: an empty array of the same class with a copy of the strategy.
	 */
	protected ObjectArray( ObjectArray src, CopyInfo copyInfo )
	{
		super( src, copyInfo );
		m_objectClass = src.m_objectClass;
		m_bCompact = src.m_bCompact;
		// The default strategy returns itself here, so copies share it.
		m_strategy = src.m_strategy.getInstanceCopy();
		// Starts empty; copy fills the elements afterwards.
		setObjects( (Object[]) java.lang.reflect.Array.newInstance( m_objectClass, 0 ) );
	}

	/**
	 * Every change of the storage goes through here, so subclasses can keep a typed view.
	 */
	protected void setObjects( Object[] objs )
	{
		m_objs = objs;
	}

	public Strategy getStrategy()
	{
		return m_strategy;
	}

	public void setStrategy( Strategy strategy )
	{
		m_strategy = strategy == null ? s_defaultStrategy : strategy;
	}

	public Class getObjectClass()
	{
		return m_objectClass;
	}

	// SIZE

	public int getSize()
	{
		return m_nSize;
	}

	public int size()
	{
		return m_nSize;
	}

	public boolean isEmpty()
	{
		return m_nSize == 0;
	}

	private void realloc( int nCapacity )
	{
		Object[] objs = (Object[]) java.lang.reflect.Array.newInstance( m_objectClass, nCapacity );
		// Callers set m_nSize before shrinking, so the copy never runs past either array.
		System.arraycopy( m_objs, 0, objs, 0, Math.min( m_nSize, nCapacity ) );
		setObjects( objs );
	}

	/**
	 * Empties the array and makes room for at least nCapacity elements, as the chart's shared
	 * arrays are filled anew after it.
	 */
	public void preAllocate( int nCapacity )
	{
		// Drops the elements first, so realloc copies none of them.
		setSize( 0, false );
		if ( nCapacity > m_objs.length )
			realloc( nCapacity );
	}

	private void ensureCapacity( int nSize )
	{
		// Compact arrays grow to exactly nSize. Otherwise the capacity doubles plus 4, by at most
		// 4096 at a time, and is never less than nSize: 0 becomes 4, 4 becomes 12, and 10000
		// becomes 14096.
		if ( nSize > m_objs.length )
			realloc( m_bCompact ? nSize : Math.max( nSize, Math.min( m_objs.length * 2 + 4, m_objs.length + 4096 ) ) );
	}

	/**
	 * New elements are null; elements cut off are dropped. With bShrinkable the storage shrinks to
	 * the size.
	 */
	public void setSize( int nSize, boolean bShrinkable )
	{
		if ( nSize < 0 )
			throw new IllegalArgumentException();
		ensureCapacity( nSize );
		// Nulls the cut-off slots so the storage no longer holds the dropped objects.
		for ( int i = nSize; i < m_nSize; i++ )
			m_objs[i] = null;
		m_nSize = nSize;
		// Without bShrinkable, the capacity is kept for growing again.
		if ( bShrinkable && m_objs.length != nSize )
			realloc( nSize );
	}

	public void setSize( int nSize )
	{
		setSize( nSize, false );
	}

	/**
	 * Grows to nSize when smaller; never shrinks.
	 */
	public void growSize( int nSize )
	{
		if ( nSize > m_nSize )
			setSize( nSize, false );
	}

	/**
	 * Cuts off the null elements at the end (IndexArray.compact leaves them there) and frees the
	 * storage beyond the size.
	 */
	public void shrink()
	{
		// Only trailing nulls are cut; nulls in the middle stay.
		while ( m_nSize > 0 && m_objs[m_nSize - 1] == null )
			m_nSize--;
		if ( m_objs.length != m_nSize )
			realloc( m_nSize );
	}

	// ELEMENTS

	/**
	 * Null for an index past the storage (the book's make methods then grow the array).
	 */
	public Object getObject( int i )
	{
		// Bounded by the storage length, not the size; a negative index still throws.
		return i < m_objs.length ? m_objs[i] : null;
	}

	public final Object getObjectFast( int i )
	{
		// No check against the size: any index below the capacity reads the storage directly.
		return m_objs[i];
	}

	public void setObject( int i, Object o )
	{
		// Writing past the end grows the array, and the slots in between become null.
		if ( i >= m_nSize )
			setSize( i + 1, false );
		m_objs[i] = o;
	}

	/**
	 * The storage itself; it may be longer than the size.
	 */
	public Object[] getObjects()
	{
		// Not a copy, and valid only until growing or shrinking replaces the storage.
		return m_objs;
	}

	/**
	 * A new array of the element class holding the elements.
	 */
	public Object[] getArray()
	{
		Object[] ret = (Object[]) java.lang.reflect.Array.newInstance( m_objectClass, m_nSize );
		System.arraycopy( m_objs, 0, ret, 0, m_nSize );
		return ret;
	}

	/**
	 * Appends o; returns its index.
	 */
	public int add( Object o )
	{
		ensureCapacity( m_nSize + 1 );
		m_objs[m_nSize] = o;
		// Returns the index from before the increment, which is the new element's index.
		return m_nSize++;
	}

	/**
	 * Inserts o at i; the elements from i on move up.
	 */
	public void insert( Object o, int i )
	{
		insert( i, 1 );
		m_objs[i] = o;
	}

	public void insert( int i, Object o )
	{
		insert( o, i );
	}

	/**
	 * Makes room for n null elements at i.
	 */
	public void insert( int i, int n )
	{
		ensureCapacity( m_nSize + n );
		// Moves the tail up by n; an i equal to the size appends.
		System.arraycopy( m_objs, i, m_objs, i + n, m_nSize - i );
		for ( int j = 0; j < n; j++ )
			m_objs[i + j] = null;
		m_nSize += n;
	}

	/**
	 * Removes the element at i; the later ones move down.
	 */
	public void delete( int i )
	{
		delete( i, 1 );
	}

	public void delete( int i, int n )
	{
		// No bounds check: i + n must not pass the size.
		System.arraycopy( m_objs, i + n, m_objs, i, m_nSize - i - n );
		// Nulls the n slots left free at the end.
		for ( int j = m_nSize - n; j < m_nSize; j++ )
			m_objs[j] = null;
		m_nSize -= n;
	}

	/**
	 * Removes o (the first element equal to it); returns its former index or -1.
	 */
	public int remove( Object o )
	{
		int i = find( o );
		if ( i >= 0 )
			delete( i );
		return i;
	}

	/**
	 * Removes the element at i (nothing for an index outside the array).
	 */
	public void clear( int i )
	{
		if ( i >= 0 && i < m_nSize )
			delete( i );
	}

	/**
	 * Sets n elements from i to null; the ones at the end are cut off.
	 */
	public void clear( int i, int n )
	{
		// Stops at the size, so n may reach past the end.
		for ( int j = i; j < i + n && j < m_nSize; j++ )
			m_objs[j] = null;
		// Trailing nulls are then cut off, including ones that were null before.
		while ( m_nSize > 0 && m_objs[m_nSize - 1] == null )
			m_nSize--;
	}

	public void clear()
	{
		setSize( 0, false );
	}

	/**
	 * The index of the first element equal to o (the same object first, then equals), or -1.
	 */
	public int find( Object o )
	{
		// Identity first, so the very object wins over an earlier element that merely equals it.
		for ( int i = 0; i < m_nSize; i++ )
			if ( m_objs[i] == o )
				return i;
		if ( o != null )
		{
			for ( int i = 0; i < m_nSize; i++ )
				if ( o.equals( m_objs[i] ) )
					return i;
		}
		return -1;
	}

	/**
	 * The index of the first element equal to o by Const.equals (equals for other objects), or
	 * -1.
	 */
	public int findEquals( Object o )
	{
		for ( int i = 0; i < m_nSize; i++ )
		{
			Object e = m_objs[i];
			if ( e == o )
				return i;
			// Const.equals is used only when both are Const.
			if ( e != null && o != null && ( e instanceof Const && o instanceof Const
				? ( (Const) e ).equals( (Const) o ) : e.equals( o ) ) )
				return i;
		}
		return -1;
	}

	/**
	 * True when an element equal to o (a copy of it) is in the array.
	 */
	public boolean containsCopy( Object o )
	{
		return findEquals( o ) >= 0;
	}

	/**
	 * The index of the last element, -1 when empty.
	 */
	public int getLast()
	{
		return m_nSize - 1;
	}

	public void addAll( java.util.Iterator it )
	{
		while ( it.hasNext() )
			add( it.next() );
	}

	/**
	 * Moves the nCount elements at nFrom to nTo; the elements in between move up or down to make
	 * room.
	 */
	public void move( int nTo, int nFrom, int nCount )
	{
		if ( nTo == nFrom || nCount <= 0 )
			return;
		// Saved first because the shift below overwrites its slots. nTo is where the block starts
		// afterwards: move(0, 3, 2) on [a,b,c,d,e] gives [d,e,a,b,c], and move(3, 0, 2) gives
		// [c,d,e,a,b].
		Object[] block = new Object[nCount];
		System.arraycopy( m_objs, nFrom, block, 0, nCount );
		if ( nTo < nFrom )
			System.arraycopy( m_objs, nTo, m_objs, nTo + nCount, nFrom - nTo );
		else
			System.arraycopy( m_objs, nFrom + nCount, m_objs, nFrom, nTo - nFrom );
		System.arraycopy( block, 0, m_objs, nTo, nCount );
	}

	/**
	 * Empties the array but keeps its storage for reuse.
	 */
	public void clearContents()
	{
		for ( int i = 0; i < m_nSize; i++ )
			m_objs[i] = null;
		m_nSize = 0;
	}

	public boolean contains( Object o )
	{
		return find( o ) >= 0;
	}

	public java.util.Iterator iterator()
	{
		return new Iterator();
	}

	/**
	 * Sorts the elements with the comparator.
	 */
	/**
	 * Sorts the elements (Const objects) by their compare; null elements go last.
	 */
	public void sort()
	{
		sort( new java.util.Comparator()
		{
			public int compare( Object a, Object b )
			{
				if ( a == b )
					return 0;
				if ( a == null )
					return 1;
				if ( b == null )
					return -1;
				// the collating form: the elements' classes (series, data points) override it
				return ( (Const) a ).compare( (Const) b, (CollateInfo) null );
			}
		} );
	}

	public void sort( java.util.Comparator c )
	{
		// Sorts only the first m_nSize slots; the spare capacity is left alone.
		java.util.Arrays.sort( m_objs, 0, m_nSize, c );
	}

	// COPY

	public void dispose()
	{
		// Disposes the Const elements but leaves them in the array.
		for ( int i = 0; i < m_nSize; i++ )
			if ( m_objs[i] instanceof Const )
				( (Const) m_objs[i] ).dispose();
	}

	public int compare( Const other, CopyInfo copyInfo )
	{
		ObjectArray b = (ObjectArray) other;
		// A shorter array orders first. Elements then compare in order, null before non-null;
		// non-Const elements only tell equal (0) or not (1).
		if ( m_nSize != b.m_nSize )
			return m_nSize < b.m_nSize ? -1 : 1;
		for ( int i = 0; i < m_nSize; i++ )
		{
			Object x = m_objs[i], y = b.m_objs[i];
			if ( x == y )
				continue;
			if ( x == null )
				return -1;
			if ( y == null )
				return 1;
			int n = ( x instanceof Const && y instanceof Const ) ? ( (Const) x ).compare( (Const) y, copyInfo ) : ( x.equals( y ) ? 0 : 1 );
			if ( n != 0 )
				return n;
		}
		return 0;
	}

	public void copy( Const src, CopyInfo copyInfo )
	{
		_copyImpl( src, copyInfo, true );
	}

	/**
	 * Copies the elements of other, deeply (through the strategy) or shallowly.
	 */
	protected void _copyImpl( Const other, CopyInfo copyInfo, boolean bDeep )
	{
		ObjectArray src = (ObjectArray) other;
		// src and this would share storage, so new instances would replace the very elements to be
		// copied.
		if ( src == this )
			return;
		int n = src.m_nSize;
		if ( bDeep )
		{
			// Sized first, so the strategy writes into storage that holds n elements.
			setSize( n, false );
			m_strategy.deepCopy( src.m_objs, m_objs, n, this, copyInfo );
		}
		else
			_directCopy( src );
		// The base copies last, after the elements.
		super.copy( other, copyInfo );
	}

	private void _directCopy( ObjectArray src )
	{
		// The elements are shared, not copied.
		setSize( 0, false );
		setSize( src.m_nSize, false );
		System.arraycopy( src.m_objs, 0, m_objs, 0, src.m_nSize );
	}

	public Mutable deepNewInstance( CopyInfo copyInfo )
	{
		ObjectArray dst = (ObjectArray) newInstance( copyInfo );
		// newInstance may return this itself, and an array is never filled from itself.
		if ( dst != this )
			dst.preallocateForCopy( this, copyInfo );
		return dst;
	}

	public void preallocateForCopy( Const other, CopyInfo copyInfo )
	{
		ObjectArray src = (ObjectArray) other;
		setSize( src.m_nSize, false );
		// New instances only; a later copy fills their contents.
		m_strategy.deepNewInstance( src.m_objs, m_objs, src.m_nSize, this, copyInfo );
	}

	public Const shallowClone( CopyInfo copyInfo )
	{
		// The new array shares the elements of this one.
		ObjectArray dst = (ObjectArray) newInstance( copyInfo );
		if ( dst != this )
			dst.shallowCopy( this, copyInfo );
		return dst;
	}

	public void shallowCopy( Const other, CopyInfo copyInfo )
	{
		_copyImpl( other, copyInfo, false );
	}

	public void directCopy( Const other, CopyInfo copyInfo )
	{
		_directCopy( (ObjectArray) other );
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer( "[" );
		for ( int i = 0; i < m_nSize; i++ )
		{
			if ( i > 0 )
				sb.append( ", " );
			sb.append( m_objs[i] );
		}
		return sb.append( ']' ).toString();
	}
}
