package com.f1j.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ObjConst extends Debug implements Const
{
	// ***********************
	// *** public constants ***
	// ***********************
	public static final boolean s_bOlap	 = true;
	public static final boolean s_bTimer = false;
	public static final boolean s_bBidi  = false;

	public static final int majorVersion	= 11;
	public static final int minorVersion	= 0;
	public static final int microVersion	= 1;
	public static final int build			= 157;
	public static final boolean beta		= false;

	public static final boolean useBackgroundThread = true;
	public static final String emptyString = "";

	// Java primitive constants.
   	public static final char SLASH     = '/';
  	public static final char BACKSLASH = '\\';

	// Trial check: warns during the last week and fails once the trial has expired.
	static
	{
		if ( toz.trial )
		{
			long now = System.currentTimeMillis();
			// Days left as a fraction, since 8.64E07 is the milliseconds in a day. A timeout 3
			// days ahead is 2.592E08 ms, giving 3.0.
			double daysLeft = (toz.timeout - now) / 8.64E07;	// milliseconds per day
			// An expiry more than 37 days ahead is not trusted and is clamped to now, so the check
			// below fails at once.
			if ( daysLeft > 37.0 )
			{
				// expiry lies too far ahead, treat the trial as expired now
				toz.timeout = now;
				daysLeft = 0.0;
			}
			Date expires = new Date( toz.timeout );
			// The notice prints only in the last 7 days, and also just before the expiry Error.
			if ( daysLeft <= 7.0 )
			{
				System.out.println( "\n\nThis is a trial version of Formula One which will expire\non or about "
					+ expires.toString()
					+ "\n\nTo inquire about purchasing a license, please\ncontact Example Software Inc. at:\n\n    Example Software Inc.\n    100 Sample Street, Suite 1\n    Springfield, ST 00000\n    555-0100 or 555-0101\n    Fax: 555-0102\n    www.vendor.example\n    sales@vendor.example\n" );
			}
			if ( daysLeft <= 0.0 )
			{
				// This is thrown from the static initializer, so the class fails to load and any
				// later use of it also fails.
				throw new Error( "\n\nThis trial version of Formula One has timed out.\n\n" );
			}
		}
	}

	public static boolean isPathSeparator( char ch ) {
		// A colon also counts as a separator, as well as both slash kinds.
		return ch == SLASH || ch == BACKSLASH || ch == ':';
	}

	// Constructor.
	public ObjConst()
	{
	}

	// Copy constructor.
	protected ObjConst( ObjConst b, CopyInfo i )
	{	
		this();
	}

	protected void assertValidImpl()
	{
	}

	public static void assertValidImpl( Const c )
	{
	}

	public final Object			clone()
	{
		Object ret;
		if ( !(this instanceof Cloneable) )
		{
			// wrapped in an unchecked exception, clone() declares none
			throw new java.lang.reflect.UndeclaredThrowableException( new CloneNotSupportedException() );
		}
		// Only Cloneable subclasses get past the check, and they must also override
		// clone(CopyInfo), since the base version always throws.
		ret = (Object) this.clone( (CopyInfo) null );
		return ret;
	}

	public Const				clone( CopyInfo i )
	{
		throw new UnsupportedOperationException();
	}

	public void					dispose()
	{
		// nothing to release
	}

	public int					compare( Const b, CollateInfo i )
	{
		return compare( b );
	}
	
	public int					compare( Const b, CopyInfo i )
	{
		return compare( b );
	}

	public int					compare( Const b )
	{
		// compare(Const) and compare(Const, CopyInfo) call each other, so a subclass must override
		// at least one of them or every comparison recurses without end.
		return compare( b, (CopyInfo) null );
	}

	public boolean				equals( Const b )
	{
		return compare( b ) == 0;
	}

	public boolean				equals( Const b, CopyInfo i )
	{
		return compare( b, i ) == 0;
	}

	public boolean				isEmpty()
	{
		return false;
	}

	public static final boolean				isTrial() 
	{ 
		return  toz.trial ; 
	}

	// Sets c bytes of b, starting at offset o, to d.
	public static final void	memset( byte[] b, int o, int c, byte d )
	{
		int care;
		// care starts at c, so this writes indices c-1 down to o+0. A c of zero or less writes
		// nothing.
		for ( care = c--; care-- > 0; )
			b[o+care] = d;
		
	}

	public static final void		memzero( byte[] b, int o, int c )
	{
		int care;
		// Same countdown as memset. A c of zero or less leaves b untouched.
		for ( care = c--; care-- > 0; )
			b[o+care] = 0;
		
	}

	public static final int  max( int a, int b )
	{
		return Math.max( a, b );
	}
	public static final long max( long a, long b )
	{
		return Math.max( a, b );
	}
	public static final int  min( int a, int b )
	{
		return Math.min( a, b );
	}
	public static final long min( long a, long b )
	{
		return Math.min( a, b );
	}

	public static final boolean		equals( boolean[] b1, boolean[] b2 )
	{
		if (b1 == null)
			return b2 == null;
		
		if ((b2 == null) || (b1.length != b2.length))
			return false;
		
		int care = b1.length;
		while (care-- > 0)
		{
			if (b1[care] != b2[care])
				return false;
			}
		
		return true;
		}

	public static final boolean[]	clone( boolean[] b )
	{
		if (b == null)
			return null;
		
		int len = b.length;
		boolean b2[] = new boolean[len];
		System.arraycopy( b, 0, b2, 0, len );
		return b2;
	}
	
	public static final boolean		equals( byte[] b1, byte[] b2 )
	{
		if (b1 == null)
			return b2 == null;
		
		if ((b2 == null) || (b1.length != b2.length))
			return false;
		
		int care = b1.length;
		while (care-- > 0)
		{
			if (b1[care] != b2[care])
				return false;
			}
		
		return true;
		}

	public static final byte[]		clone( byte[] b, int len )
	{
		// len may not exceed b.length, and b must not be null.
		byte b2[] = new byte[len];
		System.arraycopy( b, 0, b2, 0, len );
		return b2;
	}
	
	public static final byte[]		clone( byte[] b )
	{
		if (b == null)			return null;
		// A null array gives null. Otherwise the copy has the same length.
		return clone(b, b.length);
	}

	public static final boolean		equals( Const a, Const b )
	{
		// Two nulls are equal. A null a against a non-null b is not.
		return a == null ? b == null : a.equals( b );
	}

	public static final boolean		equals( Object a, Object b )
	{
		if (a == b)
			return true;
		
		if ((a == null) || (b == null))
			return false;
		
		return a.equals( b );
	}

	/* Calls equals(Object, Object) on each element. */
	public static final boolean		equals( Object[] b1, Object[] b2 )
	{
		if (b1 != b2)
		{
			// Element arrays of different lengths, or a single null, are unequal. The same
			// reference, including both null, is equal.
			if ((b1 == null) || (b2 == null) || (b1.length != b2.length))
				return false;
			else
			{
				int care = b1.length;
				while (care-- > 0)
				{
					if (!equals( b1[care], b2[care] ))
						return false;
				}
			}
		}
		return true;
	}

	public static final int[]		realloc(int a[], int b)
	{
		int c[] = new int[b];
		// Copies min(b, a.length) elements. Shrinking truncates and growing leaves the new tail at
		// zero.
		System.arraycopy(a, 0, c, 0, b < a.length ? b : a.length);
		return c;
	}
	
	// Grows a to old size + grow when the desired size c exceeds its length.
	public static Object[]			checkSize( Class ctype, Object[] a,
											   int c /* desired size */, 
											   int grow )
	{
		int old_size = (a == null) ? 0 : a.length; /* to get old size */
		int curit	 = c;	/* desired */		
		if (curit > old_size)
		{			
			// The new length is old_size + grow, not c. If grow is smaller than c - old_size, the
			// result is still shorter than c.
			Object b[] = (Object[]) java.lang.reflect.Array.newInstance( ctype, old_size + grow );
			if ( old_size > 0 )
				System.arraycopy( a, 0, b, 0, old_size );
			a = b;
		}
		return a;
	}

	// Stores n as a little-endian 16-bit word.
	public static void				putWord( byte[] d, int off, int n )
	{
		d[off]	 = (byte) n;
		// Low byte first, so 0x1234 is stored as 0x34 then 0x12. Bits above 16 are dropped.
		d[off+1] = (byte) (n >> 8);
	}

    public final static int getHScrollWidth() 
	{
		return 16;
	} /* getHScrollWidth */

    public final static int getHScrollHeight()
	{
		return 16;
	} /* getHScrollHeight */

    public final static int getVScrollWidth() 
	{
		return 16;
	} /* getVScrollWidth */

	// STRINGS //
	// =============================================================
	//  Compare strings.  Special comparison for null.
	//  ==============================================================
	public static boolean strEqual( String s, String t )
	{
		boolean result = false;	 // assume not equal
		if ( s == null ) // if  s == null, 
		{
			result = (t == null);  // true if  t == null too
		}

		if ( !result )  // if not equal yet, compare them
		{
			// Two null strings count as equal. A null and a non-null never do.
			result = s != null && s.equals( t );
		}

		return( result );

	}  // strEqual


	// =================================================
	//  Compares the control string, with the control charactes
	//  '*', '?', '\0', with the text string with no control
	//  characters
	//  ==================================================
	public static boolean strMatch
	( 	StringParser	m_strCntl,	// control string
		StringParser	m_strText	// text string
	)
	{	

		char			tc;			// m_strCntl character
		char			uc;			// m_strText character
		int				m_nNextCntl;	// current m_strCntl index
		int				m_nNextText;	// current m_strText index
		boolean			flgRet;

		m_nNextCntl = m_strCntl.m_nNext; // remember original string ptr
		m_nNextText = m_strText.m_nNext; // remember original string ptr

	loop:
		for( ; ;)
		{

			// Matching ignores case because both sides are upper-cased. A '\0' from getNextChar
			// marks the end of either string.
			tc = Character.toUpperCase(m_strCntl.getNextChar());	// get next character
			uc = Character.toUpperCase(m_strText.getNextChar());

			switch( tc )
			{

			case '?':
				if ( uc != '\0' )
					continue loop;	// any single character matches
				flgRet = false;
				break loop;

			case '*':
				// A trailing '*' matches whatever text remains, including none.
				if ( m_strCntl.getNextCharWithoutAdvance() == '\0' )
				{
					return true; // done

				}

				// the text's character read with the '*' is the first the rest is tried at
				if ( uc != '\0' )
					m_strText.backup();
				while ( !m_strText.atEnd() )
				{

					// Tries the rest of the pattern at each later text position. Each failed
					// attempt restores the indices it started from.
					if ( strMatch( m_strCntl, m_strText) )
					{
						return true; // match is true if this true
					}

					m_strText.advance(); // continue comparing wildcard

				} // while
				flgRet = false;
				break loop;

			} // switch

			// Ordinary characters, and a '\0' on either side, must match exactly.
			if ( tc != uc ) 
			{
				flgRet = false;
				break loop;
			}

			if ( tc == '\0' )
			{
				return true; // done
			}

		} // for

		// no match: restore the original indices
		m_strCntl.m_nNext = m_nNextCntl;
		m_strText.m_nNext = m_nNextText;

		return(flgRet);

	}	// strMatch method

	// FILE SUPPORT
	public static void deleteFile
	(
		String path	// name of file to be deleted
	)
	{
		File file = new File( path );
		file.delete();
	} // deleteFile

	// TIMER FUNCTIONS

	public static String				m_timerStrings[];
	public static long				m_timerTickStarts[];
	public static long				m_timerTickEnds[];
	public static int				m_nTimerTicks = 0;
	public final static long getTickCount() 
	{
		return System.currentTimeMillis();
	}
	public static void startTimer( String s ) 
	{
	}

	public static void addTimerTick( String s ) 
	{
	}

	public static void dumpTimerTicks() 
	{
	}


	// MISC. //
	// Compares two char arrays: the difference of the first differing chars,
	// 1 if data2 ends first, otherwise -1.
	public static int directCompare
	( 
		char[]	data1,
		int		data1_len,
		char[]	data2, 
		int		data2_len 
	) 
	{
		int i;
		for (i = 0; i != data1_len; i++)
		{
			if (i == data2_len)		// exit on end of string
		    return 1;
			if (data1[i] != data2[i])	// or difference
		    return data1[i] - data2[i];
		}
		// data1 ended, also when both have the same length
		return -1;
	} // directCompare method
	// internal version number for F1.File compatibility
	public static int getVersionNumber() 
	{
		// One byte per field, so each must stay below 256. For 11.0.1 build 157 this gives
		// 0x0B00019D.
		return ( (majorVersion << 24) | (minorVersion << 16)
			 | (microVersion << 8) | build );
	}

	private final static String versionString = 
		( isTrial() ? "%1 (Trial) " : "%1 " ) + majorVersion + 
			"." + minorVersion + "." + microVersion + " Build " + build + 
			".\n\nCopyright 1993-2005 Example Software Inc.";

	public static String			getVersionNumberString( String appName )
	{
		return RscBase.formatString( versionString, appName );
	}

	// argument types of clone( CopyInfo )
	private static Class m_cloneArgs[] = {CopyInfo.class };

	public static final Class getMapperClass( String s ) throws ClassNotFoundException
	{
		return ClassMapper.forName(s);
	}

	public static boolean isAssignableFrom(Class[] a, Class[] b)
	{
		// Pairs are compared position by position, with a[n] as the accepting type.
		if (a.length != b.length)
		return false;
    
		for (int n = 0; n < a.length; n++)
		{
	    if (!a[n].isAssignableFrom(b[n]))
			return false;
		}
		return true;
	}

	public static boolean isAssignableFrom(Constructor a, Constructor b)
	{
		return isAssignableFrom(a.getParameterTypes(), b.getParameterTypes());
	}

	private static Constructor getConstructor(Class cls, Class[] args)
	{
		Constructor[] use = cls.getConstructors();
		int found = 0;

		for (int i = 0; i < use.length; i++)
		{
			// Keeps only public constructors whose parameter types can accept the given argument
			// types, and nulls out the rest.
			if (isAssignableFrom(use[i].getParameterTypes(), args))
		{
		    found++;
		}
		else
		{
		    use[i] = null; // non-compatible, discard
		}
		}
    
		if (found == 0)
		return null;
    
		if (found > 1)
		{
			for (int i = 0; i < use.length; i++)
		{
		    Constructor cc = use[i];
		    
		    if (cc == null)
			continue;
		    
		    int j;
		    for (j = 0; j < use.length; j++)
		    {
			if (j == i)
			    continue;
			
			Constructor dd = use[j];
			
			if (dd == null)
			    continue;
			
			// When cc's parameters accept dd's, cc is the more general of the two and is dropped,
			// and the reverse likewise. Only one survivor counts as a match.
			if (isAssignableFrom(cc, dd))
			{
			    use[i] = null; // discard the more general instance
			    found--;
			    break;
			}
			else if (isAssignableFrom(dd, cc))
			{
			    use[j] = null; // discard the more general instance
			    found--;
			}
		    }
		}
		}
    
		// No match, or a tie between equally specific constructors, gives null.
		if (found != 1)
		return null;
    
		for (int i = 0; i < use.length; i++)
		{
		Constructor cc = use[i];
		if (cc != null)
		    return cc;
		}
		return null;
	}

	public static Object getInstance(Class cls, Object[] args) throws ClassNotFoundException
	{
		Class[] argTypes = new Class[args.length];
    
		for (int i = 0; i < args.length; i++)
		{
		// A null element throws NullPointerException here. Exact runtime classes are tried first.
		argTypes[i] = args[i].getClass();
		}

		try
		{
			return cls.getConstructor(argTypes).newInstance(args);
		}
		catch (Throwable t)
		{
		try
		{
		    // Falls back to the most specific compatible public constructor. If there is none, the
		    // first failure is rethrown.
		    Constructor cc = getConstructor(cls, argTypes);

		    if (cc == null)
		    {
			throw t;
		    }
		    else
		    {
			return cc.newInstance(args); // retry
		    }
		}
		catch (RuntimeException re)
		{
			throw re;
		}
		catch (Error e)
		{
			throw e;
		} 
		catch (Throwable t2)
		{
			// Checked exceptions, such as those from newInstance, are wrapped so only
			// ClassNotFoundException stays declared.
			throw new java.lang.reflect.UndeclaredThrowableException(t2);
		}
		}
    }

	// EXCEPTION SUPPORT
	public static void throwF1Exception( short err ) throws F1Exception
	{
		throw new F1Exception( err );
	} // throwF1Exception( short )

	public static void throwF1BadArgument() throws InvalidArgumentException
	{
		throw new InvalidArgumentException();
	} // throwF1BadArgument

	public static void		throwF1General() throws F1Exception
	{
		throwF1Exception( (short) 1 );
	} // throwF1General
		
	public static void		throwF1InvalidSelection() throws F1Exception
	{
		throwF1Exception( (short) 35 );
	} // throwF1InvalidSelection

	public static void		throwF1InvalidObjectType() throws F1Exception
	{
		throwF1Exception( (short) 37 );
	} // throwF1InvalidObjectType

	public static boolean	throwF1InvalidObjectTypeBool() throws F1Exception
	{
		throwF1InvalidObjectType();
		// Never reached, since the call above always throws. It only satisfies the return type.
		return false;
	} // throwF1InvalidObjectTypeBool

	public static short	throwF1InvalidObjectTypeInt() throws F1Exception
	{
	 	throwF1InvalidObjectType();
		return 0;
	} // throwF1InvalidObjectTypeInt

	public static void throwF1BadFormula() throws F1Exception
	{
		throwF1Exception( (short) 4 );	
	}	

	/**	arraycopy copies in a direction that is safe when src and dst are the
		same array and the ranges overlap.
		@param src as byte[]
		@param srcPos as int
		@param dst as byte[]
		@param dstPos as int
		@param length as int
	*/
	public static final void arraycopy( byte[] src, int srcPos, byte[] dst, int dstPos, int length )
	{
		// A forward copy when the source lies at or after the destination, and a backward copy
		// otherwise. Overlapping ranges in one array are then never overwritten before they are
		// read.
		if (src == dst && srcPos >= dstPos)
		{
			for (int i = 0; i < length; i++)
			{
				dst[i + dstPos] = src[i + srcPos];
			}
		}
		else
		{
			while (length-- > 0)
			{
				dst[length + dstPos] = src[length + srcPos];
			}
		}
	} // arraycopy method

	/**	arraycopy copies in a direction that is safe when src and dst are the
		same array and the ranges overlap.
		@param src as char[]
		@param srcPos as int
		@param dst as char[]
		@param dstPos as int
		@param length as int
	*/
	public static final void arraycopy( char[] src, int srcPos, char[] dst, int dstPos, int length )
	{
		// Same direction rule as the byte version.
		if (src == dst && srcPos >= dstPos)
		{
			for (int i = 0; i < length; i++)
			{
				dst[i + dstPos] = src[i + srcPos];
			}
		}
		else
		{
			while (length-- > 0)
			{
				dst[length + dstPos] = src[length + srcPos];
			}
		}
	} // arraycopy method

	public static void setArrayOfArrays(Array a, Class ctype, int c)
	{
    	int j = a.getSize();

		if (j != c)
		{
			// Growing fills every new slot with a fresh Array of ctype. Shrinking only cuts the
			// size.
			a.setSize(c, true);
			for (int i = j; i < c; i++)
			{
				a.setObject(i, new Array(ctype));
			}
		}
	}

	public static final Object[]	toArray(Vector v)
	{
		Object ar[] = {};
		return toArray(v, ar);
	}

	public static final Object[] toArray(Vector v, Object ar[])
	{
		// A new array of the same component type is made only when ar is too small.
		if (ar.length < v.size()) 
		{
			ar = (Object[])java.lang.reflect.Array.newInstance(ar.getClass().getComponentType(), v.size());
		}
	
		int count = 0;
		for (Enumeration e = v.elements(); 
			 e.hasMoreElements();) 
		{
			Object b = e.nextElement();
			// The element must be an instance of the component type, subclasses included.
			if (!ar.getClass().getComponentType().isInstance(b))
			{
				throw new ArrayStoreException();
			}
		 	ar[count++] = b;
		}
	
		if (ar.length > v.size()) 
		{
			// When ar is longer than the vector, the slot after the last element is set to null as
			// an end marker.
			ar[count] = null;
		}
	
		return ar;
	}

}
