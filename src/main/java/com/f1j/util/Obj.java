package com.f1j.util;

/**
 * Base of the mutable objects. clone(CopyInfo) makes a new instance and copies this one into it;
 * newInstance calls the class's copy constructor X(X, CopyInfo), and subclasses copy their members
 * in copy(Const, CopyInfo), calling super.copy.
 */
public class Obj extends ObjConst implements Mutable
{
	/**
	 * Maps each class to its copy constructor (or no-argument constructor), looked up once per
	 * class. Hashtable synchronizes each get and put.
	 */
	private static final java.util.Hashtable s_copyConstructors = new java.util.Hashtable();

	public Obj()
	{
	}

	protected Obj( Obj b, CopyInfo i )
	{
		super( b, i );
	}

	public Const clone( CopyInfo i )
	{
		return _clone( i );
	}

	protected Const _clone( CopyInfo i )
	{
		Mutable m = newInstance( i );
		// newInstance may return this object itself; copying it into itself is then skipped.
		if ( m != this )
			m.copy( this, i );
		return m;
	}

	/**
	 * A new object of this class made by its copy constructor (or, lacking one, its constructor
	 * without arguments), not yet filled.
	 */
	public Mutable newInstance( CopyInfo i )
	{
		Class cls = getClass();
		try
		{
			java.lang.reflect.Constructor c = (java.lang.reflect.Constructor) s_copyConstructors.get( cls );
			if ( c == null )
			{
				try
				{
					// Only constructors the class declares itself count: a subclass without X(X,
					// CopyInfo) falls back to its own no-argument constructor.
					c = cls.getDeclaredConstructor( new Class[] { cls, CopyInfo.class } );
				}
				catch ( NoSuchMethodException e )
				{
					c = cls.getDeclaredConstructor( new Class[0] );
				}
				// Lets protected and private constructors be called.
				c.setAccessible( true );
				s_copyConstructors.put( cls, c );
			}
			return (Mutable) ( c.getParameterTypes().length == 0
				? c.newInstance( new Object[0] ) : c.newInstance( new Object[] { this, i } ) );
		}
		catch ( java.lang.reflect.InvocationTargetException e )
		{
			// Runtime exceptions and errors from the constructor pass through unwrapped; checked
			// ones come wrapped.
			Throwable t = e.getTargetException();
			if ( t instanceof RuntimeException )
				throw (RuntimeException) t;
			if ( t instanceof Error )
				throw (Error) t;
			throw new java.lang.reflect.UndeclaredThrowableException( t );
		}
		catch ( Exception e )
		{
			// Any other failure, such as finding no suitable constructor, becomes
			// UnsupportedOperationException.
			throw new UnsupportedOperationException( "no copy constructor in " + cls.getName() );
		}
	}

	/**
	 * Copies the members of src (of this class) into this object; the base has none.
	 */
	public void copy( Const src, CopyInfo i )
	{
	}

	public void clear()
	{
	}
}
