package com.obvivio.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Loads classes and calls methods by name, for libraries that may be missing at run time.
 */
public final class NewReflectionManager
{
	private NewReflectionManager()
	{
	}

	public static Class getReflectionClass( String name ) throws ClassNotFoundException
	{
		return Class.forName( name );
	}

	/**
	 * A new instance of the named class, made by its constructor taking one argument of the given
	 * type.
	 */
	public static Object createInstance( String className, Class argType, Object arg ) throws Exception
	{
		Class cls = Class.forName( className );
		try
		{
			// Only a public constructor whose parameter type is exactly argType matches; one
			// declared for a supertype of it is not found.
			return cls.getConstructor( new Class[] { argType } ).newInstance( new Object[] { arg } );
		}
		catch ( InvocationTargetException e )
		{
			throw unwrap( e );
		}
	}

	/**
	 * Calls the public method of obj with one argument of the given type.
	 */
	public static Object invoke( Object obj, String methodName, Class argType, Object arg ) throws Exception
	{
		try
		{
			// Only public methods, inherited ones included, are found, and the parameter type must
			// be exactly argType.
			return obj.getClass().getMethod( methodName, new Class[] { argType } ).invoke( obj, new Object[] { arg } );
		}
		catch ( InvocationTargetException e )
		{
			throw unwrap( e );
		}
	}

	/**
	 * Hands back the exception thrown inside the reflected call. An Error is rethrown as it is,
	 * and any other Throwable stays wrapped.
	 */
	private static Exception unwrap( InvocationTargetException e )
	{
		Throwable t = e.getTargetException();
		if ( t instanceof Exception )
			return (Exception) t;
		if ( t instanceof Error )
			throw (Error) t;
		return e;
	}
}
