package com.f1j.util;

/**
 * Static helpers of the copy machinery (cloning members, mapping shared members to their copies,
 * disposing of replaced members) and of plain arrays.
 */
public class Helpers
{
	protected Helpers()
	{
	}

	// PLAIN ARRAYS: a copy of the same length, null for null

	public static boolean[] clone( boolean[] a )
	{
		return a == null ? null : a.clone();
	}

	public static byte[] clone( byte[] a )
	{
		return a == null ? null : a.clone();
	}

	public static short[] clone( short[] a )
	{
		return a == null ? null : a.clone();
	}

	public static char[] clone( char[] a )
	{
		return a == null ? null : a.clone();
	}

	public static int[] clone( int[] a )
	{
		return a == null ? null : a.clone();
	}

	public static long[] clone( long[] a )
	{
		return a == null ? null : a.clone();
	}

	public static float[] clone( float[] a )
	{
		return a == null ? null : a.clone();
	}

	public static double[] clone( double[] a )
	{
		return a == null ? null : a.clone();
	}

	public static String[] clone( String[] a )
	{
		return a == null ? null : a.clone();
	}

	/**
	 * A shallow copy: the new table holds the same keys and values.
	 */
	public static Object clone( java.util.Hashtable h )
	{
		return h == null ? null : h.clone();
	}

	// OBJECTS

	/**
	 * A clone of c made for the copy, null for null.
	 */
	public static <T extends Const> T clone( T c, CopyInfo info )
	{
		// The cast is unchecked, so a clone of another class shows as a ClassCastException only
		// where the result is used as T.
		return c == null ? null : (T) c.clone( info );
	}

	/**
	 * An array of the same type whose elements are clones of a's.
	 */
	public static <T extends Const> T[] clone( T[] a, CopyInfo info )
	{
		if ( a == null )
			return null;
		// The new array takes a's runtime component type. An array of a subclass therefore comes
		// back as that array type, which the erased T[] result needs.
		T[] b = (T[]) java.lang.reflect.Array.newInstance( a.getClass().getComponentType(), a.length );
		for ( int i = 0; i < a.length; i++ )
			b[i] = clone( a[i], info );
		return b;
	}

	/**
	 * A new list whose Const elements are cloned; other elements are shared.
	 */
	public static java.util.ArrayList clone( java.util.ArrayList list, CopyInfo info )
	{
		if ( list == null )
			return null;
		java.util.ArrayList ret = new java.util.ArrayList( list.size() );
		for ( int i = 0; i < list.size(); i++ )
		{
			Object o = list.get( i );
			// Elements that are no Const go into the new list as they are, shared with the old
			// one.
			ret.add( o instanceof Const ? ( (Const) o ).clone( info ) : o );
		}
		return ret;
	}

	/**
	 * A new array of the same type holding the same elements.
	 */
	public static <T> T[] shallowClone( T[] a, CopyInfo info )
	{
		return a == null ? null : a.clone();
	}

	/**
	 * A clone of a Const object; other objects are not copied.
	 */
	public static Object clone( Object o, CopyInfo info )
	{
		return o instanceof Const ? ( (Const) o ).clone( info ) : o;
	}

	/**
	 * A new table whose Const values are cloned.
	 */
	public static java.util.Hashtable clone( java.util.Hashtable h, CopyInfo info )
	{
		if ( h == null )
			return null;
		java.util.Hashtable ret = new java.util.Hashtable();
		for ( java.util.Iterator it = h.entrySet().iterator(); it.hasNext(); )
		{
			java.util.Map.Entry e = (java.util.Map.Entry) it.next();
			// Keys are shared; only the values go through clone.
			ret.put( e.getKey(), clone( e.getValue(), info ) );
		}
		return ret;
	}

	/**
	 * A new vector whose Const elements are cloned.
	 */
	public static java.util.Vector clone( java.util.Vector v, CopyInfo info )
	{
		if ( v == null )
			return null;
		java.util.Vector ret = new java.util.Vector( v.size() );
		for ( int i = 0; i < v.size(); i++ )
			ret.addElement( clone( v.elementAt( i ), info ) );
		return ret;
	}

	/**
	 * A new container holding the same elements.
	 */
	public static Const shallowClone( AbstractContainer c, CopyInfo info )
	{
		return c == null ? null : c.shallowClone( info );
	}

	public static Mutable newInstance( Mutable m, CopyInfo info )
	{
		return m == null ? null : m.newInstance( info );
	}

	public static void dispose( Const c, CopyInfo info )
	{
		if ( c != null )
			c.dispose();
	}

	public static void dispose( Const[] a, CopyInfo info )
	{
		if ( a != null )
		{
			for ( int i = 0; i < a.length; i++ )
				dispose( a[i], info );
		}
	}

	/**
	 * Clones the elements of src into a new array and disposes of dst's.
	 */
	public static Const[] cloneAndDispose( Const[] src, Const[] dst, CopyInfo info )
	{
		// dst is disposed of before src is cloned. With a null src the result is null, and dst is
		// still disposed of.
		dispose( dst, info );
		return clone( src, info );
	}

	/**
	 * The copy of a shared src: its recorded copy when it has one (then dst is disposed of unless
	 * it is that copy), else a clone.
	 */
	public static Shared makeCloneAndDispose( Shared src, Shared dst, CopyInfo info )
	{
		if ( src == null )
		{
			// There is nothing to copy, but the old dst is still disposed of.
			dispose( dst, info );
			return null;
		}
		Shared ret = src.hasDstCopy( info ) ? (Shared) src.getDstCopy( info ) : (Shared) src.clone( info );
		// A dst that already is the recorded copy is the one returned, so it must not be disposed
		// of.
		if ( dst != ret )
			dispose( dst, info );
		return ret;
	}

	// SHARED MEMBERS

	/**
	 * The copy recorded for s in the run of info; s itself when it is not part of the copy.
	 */
	public static SharedConst getDstCopy( SharedConst s, CopyInfo info )
	{
		return s == null ? null : s.getDstCopy( info );
	}

	/**
	 * For members of any type: the copy of shared ones, others as they are.
	 */
	public static Object getDstCopy( Object o, CopyInfo info )
	{
		// Members that are no SharedConst come back unchanged, null among them.
		return o instanceof SharedConst ? ( (SharedConst) o ).getDstCopy( info ) : o;
	}

	public static void setDstCopy( SharedConst src, SharedConst dst, CopyInfo info )
	{
		if ( src != null )
			src.setDstCopy( dst, info );
	}

	// SORTING

	/**
	 * Orders two objects: negative, 0 or positive.
	 */
	public interface Comparator
	{
		public int compare( Object o1, Object o2 );
	}

	/**
	 * Sorts the array (stable) with the comparator.
	 */
	public static void sort( Object[] a, final Comparator c )
	{
		// Arrays.sort on objects is stable, so elements the comparator calls equal keep their
		// order.
		java.util.Arrays.sort( a, new java.util.Comparator()
		{
			public int compare( Object o1, Object o2 )
			{
				return c.compare( o1, o2 );
			}
		} );
	}

	// MISC

	public static Boolean getBooleanInstance( boolean b )
	{
		// Hands out the shared Boolean constants instead of making new objects.
		return b ? Boolean.TRUE : Boolean.FALSE;
	}
}
