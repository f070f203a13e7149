package com.f1j.util;

/**
 * The objects that work together (a book, its views, its calc engine) share one Group: it holds
 * their lock, which a thread takes with getLock and gives back with releaseLock (the lock counts,
 * so a thread may take it again), the UI and format locales with the locale objects made for them,
 * and a pool of StringParsers. A copy of the objects maps their group to the group of the copy.
 */
public class Group extends SharedObj
{
	private int						m_lcidUI;
	private int						m_lcidFormat;
	private short					m_eDigitSubstitution;
	private String					m_strApplicationName = "";
	private String					m_strUserName;

	// the lock
	private Thread					m_lockOwner;
	/**
	 * How often the owner has taken the lock; the lock is free only at zero.
	 */
	private int						m_nLockCount;
	/**
	 * Threads blocked in getLock; checkForInterrupt reads this to ask long jobs to let go.
	 */
	private int						m_nWaiting;

	// the locale objects made for this group
	private LocaleObj				m_localeObjs;
	// free StringParsers
	private StringParser			m_freeParsers;
	private ThreadPool				m_threadPool;

	// The words TRUE and FALSE of the UI locale
	public StringToken				m_stTrue;
	public StringToken				m_stFalse;
	// Scratch objects of the formatting and parsing code, used under the lock
	public DoubleToDigits			formatD2D = new DoubleToDigits();
	public DateTime					formatDateTime = new DateTime();
	public FormatDigits[]			formatDigits;
	public DateTime					tmpDateTime = new DateTime();
	// the decimal separator of the format locale
	public CharToken				m_ctDecimalSeparator;
	// user interface settings shared by the group's views
	public boolean					m_bMetric;
	public boolean					m_bShowChartTips = true;
	public java.util.Date			tmpDate = new java.util.Date();
	public Value					tmpValue = new Value();

	public Group()
	{
		this( Locale.getDefault() );
	}

	public Group( int lcidUI )
	{
		this( lcidUI, Locale.getDefault() );
	}

	public Group( int lcidUI, int lcidFormat )
	{
		// A zero locale id means the default locale.
		m_lcidUI = lcidUI == 0 ? Locale.getDefault() : lcidUI;
		m_lcidFormat = lcidFormat == 0 ? Locale.getDefault() : lcidFormat;
		formatDigits = new FormatDigits[] { new FormatDigits( this ), new FormatDigits( this ), new FormatDigits( this ) };
		initLogicalWords();
		// Needs the locales set above.
		m_ctDecimalSeparator = getBasicLocaleInfo().m_ctDecimalSeparator;
		// Only a US UI locale is not metric.
		m_bMetric = !"US".equals( Locale.getCountry( m_lcidUI ) );
	}

	private void initLogicalWords()
	{
		WeightTable wt = WeightTable.getWeightTable( this );
		com.f1j.util.pvt.Resources rsc = com.f1j.util.pvt.Resources.getResources( this, m_lcidUI );
		m_stTrue = rsc.getStringToken( wt, com.f1j.util.pvt.Resources.rscValueTrue );
		m_stFalse = rsc.getStringToken( wt, com.f1j.util.pvt.Resources.rscValueFalse );
	}

	// NUMBERS TO TEXT

	/**
	 * Puts the digits of n into buf, replacing its contents.
	 */
	public void init( int n, CharBuffer buf, CharToken decimal )
	{
		buf.clear();
		buf.append( n );
	}

	/**
	 * Appends d as it is edited: up to 15 significant digits, in scientific notation when it
	 * needs more integer digits, with the decimal separator given.
	 */
	/**
	 * Appends d rounded to nDecimals decimal places, without trailing zeros.
	 */
	public void append( double d, int nDecimals, CharBuffer buf, CharToken decimal )
	{
		// Uses a shared scratch converter, so the caller must hold the lock.
		formatD2D.doubleToDigits( d, nDecimals, -1, true, 0 );
		if ( formatD2D.m_bNegative )
			buf.append( '-' );
		formatD2D.append( buf, decimal );
	}

	/**
	 * Appends d with up to 15 significant digits; negative numbers get their '-' here and are
	 * converted as their absolute value.
	 */
	public void append( double d, CharBuffer buf, CharToken decimal )
	{
		// -0.0 is not less than zero, so it gets no sign.
		if ( d < 0 )
		{
			buf.append( '-' );
			d = -d;
		}
		formatD2D.doubleToDigits( d, 15, 15, true, 0 );
		formatD2D.append( buf, decimal );
	}

	/**
	 * With the digit substitution (0 context, 1 none, 2 national); others are not valid.
	 */
	public Group( int lcidUI, int lcidFormat, short eDigitSubstitution ) throws F1Exception
	{
		// A digit substitution outside 0 to 2 throws InvalidArgumentException.
		this( lcidUI, lcidFormat );
		setDigitSubstitution( eDigitSubstitution );
	}

	// LOCK

	/**
	 * Takes the lock, waiting while another thread holds it.
	 */
	public synchronized void getLock()
	{
		Thread t = Thread.currentThread();
		// The owner taking the lock again only raises the count.
		if ( m_lockOwner != t )
		{
			boolean bInterrupted = false;
			// Counted while blocked so that checkForInterrupt can tell the holder that a thread is
			// waiting; the finally block undoes the count even if waiting fails.
			m_nWaiting++;
			try
			{
				while ( m_lockOwner != null )
				{
					try
					{
						wait();
					}
					catch ( InterruptedException e )
					{
						// The interrupt is noted, not thrown, so getLock always returns with the
						// lock held.
						bInterrupted = true;
					}
				}
			}
			finally
			{
				m_nWaiting--;
			}
			m_lockOwner = t;
			// The interrupt status is set again for the caller to see.
			if ( bInterrupted )
				t.interrupt();
		}
		m_nLockCount++;
	}

	public void releaseLock()
	{
		boolean bReleased;
		synchronized ( this )
		{
			// Throws IllegalStateException for a thread that does not own the lock.
			if ( m_lockOwner != Thread.currentThread() )
				throw new IllegalStateException( "lock not held" );
			// Listeners run only on the last release, and only if there are any.
			bReleased = m_nLockCount == 1 && !m_releaseLockListeners.isEmpty();
		}
		// the listeners run while the lock is still held, just before it goes
		if ( bReleased )
		{
			// A snapshot, so listeners may add or remove listeners while they are told.
			Object[] listeners = m_releaseLockListeners.toArray();
			for ( int i = 0; i < listeners.length; i++ )
				if ( listeners[i] instanceof ReleaseLockListener )
					( (ReleaseLockListener) listeners[i] ).onReleaseLock( this );
		}
		synchronized ( this )
		{
			// The count goes down only after the listeners have run, so they still own the lock.
			if ( --m_nLockCount == 0 )
			{
				m_lockOwner = null;
				notifyAll();
			}
		}
	}

	/**
	 * Told when a thread gives the lock back for the last time (its hold count goes to zero).
	 */
	public interface ReleaseLockListener
	{
		public void onReleaseLock( Group group );
	}

	private final java.util.Vector m_releaseLockListeners = new java.util.Vector();

	/**
	 * Adds a listener; objects that are no ReleaseLockListener are kept but not told.
	 */
	public void addReleaseLockListener( Object listener )
	{
		// Nulls and listeners already present (by equals) are ignored.
		if ( listener != null && !m_releaseLockListeners.contains( listener ) )
			m_releaseLockListeners.addElement( listener );
	}

	public void removeReleaseLockListener( Object listener )
	{
		m_releaseLockListeners.removeElement( listener );
	}

	public synchronized boolean hasLock()
	{
		return m_lockOwner == Thread.currentThread();
	}

	/**
	 * Gives back every hold of the current thread; returns their number for rewindLock.
	 */
	public synchronized int unwindLock()
	{
		// A thread without the lock gets 0, and rewindLock(0) does nothing.
		if ( m_lockOwner != Thread.currentThread() )
			return 0;
		int n = m_nLockCount;
		m_nLockCount = 0;
		m_lockOwner = null;
		// Wakes waiting threads, since the lock is now free whatever the count was.
		notifyAll();
		return n;
	}

	/**
	 * Takes the lock again as often as unwindLock gave it back.
	 */
	public void rewindLock( int n )
	{
		// Each getLock may wait for other threads that took the lock in the meantime.
		for ( int i = 0; i < n; i++ )
			getLock();
	}

	/**
	 * Long jobs holding the lock call this now and then: it throws when another thread waits for
	 * the lock or the thread was interrupted, so the job can stop and let it go.
	 */
	public void checkForInterrupt() throws InterruptedException
	{
		boolean bWaiting;
		synchronized ( this )
		{
			bWaiting = m_nWaiting > 0;
		}
		// Thread.interrupted clears the interrupt status when it is read; while a thread waits it
		// is not read, so the status is kept.
		if ( bWaiting || Thread.interrupted() )
			throw new InterruptedException();
	}

	// LOCALES

	public int getUILocale()
	{
		return m_lcidUI;
	}

	public int getFormatLocale()
	{
		return m_lcidFormat;
	}

	public java.util.Locale getJavaUILocale()
	{
		return Locale.getJavaLocale( m_lcidUI );
	}

	public java.util.Locale getJavaFormatLocale()
	{
		return Locale.getJavaLocale( m_lcidFormat );
	}

	public short getDigitSubstitution()
	{
		return m_eDigitSubstitution;
	}

	public void setDigitSubstitution( short e ) throws F1Exception
	{
		if ( e < 0 || e > 2 )
			throw new InvalidArgumentException();
		m_eDigitSubstitution = e;
	}

	/**
	 * The locale object of the type made for the two locales, or null.
	 */
	public synchronized LocaleObj getLocaleObj( int nObjType, int lcidFormat, int lcidUI )
	{
		for ( LocaleObj obj = m_localeObjs; obj != null; obj = obj.m_nextLocaleObj )
		{
			if ( obj.matches( nObjType, lcidFormat, lcidUI ) )
				return obj;
		}
		return null;
	}

	public synchronized void addLocaleObj( LocaleObj obj )
	{
		// Skipped only when this very object is already listed; another object for the same key
		// goes in front and is the one found from then on.
		if ( obj == null || getLocaleObj( obj.getLocaleObjType(), obj.m_lcidFormat, obj.m_lcidUI ) == obj )
			return;
		obj.m_nextLocaleObj = m_localeObjs;
		m_localeObjs = obj;
	}

	public BasicLocaleInfo getBasicLocaleInfo()
	{
		return BasicLocaleInfo.getBasicLocaleInfo( this, m_lcidFormat, m_lcidUI );
	}

	/** An internal locale (kInitLocale, kFileLocale...) stands for the UI locale as well. */
	public BasicLocaleInfo getBasicLocaleInfo( int lcidFormat )
	{
		// Internal locales are used for both the format and the UI locale.
		return BasicLocaleInfo.getBasicLocaleInfo( this, lcidFormat, Locale.isAnyInternalLocale( lcidFormat ) ? lcidFormat : m_lcidUI );
	}

	public BasicLocaleInfo getBasicLocaleInfo( int lcidFormat, int lcidUI )
	{
		return BasicLocaleInfo.getBasicLocaleInfo( this, lcidFormat, lcidUI );
	}

	public ExtendedLocaleInfo getExtendedLocaleInfo()
	{
		return ExtendedLocaleInfo.getExtendedLocaleInfo( this, m_lcidFormat, m_lcidUI );
	}

	public ExtendedLocaleInfo getExtendedLocaleInfo( int lcidFormat, int lcidUI )
	{
		return ExtendedLocaleInfo.getExtendedLocaleInfo( this, lcidFormat, lcidUI );
	}

	public StringComparator getStringComparator()
	{
		StringComparator sc = (StringComparator) getLocaleObj( StringComparator.getObjType(), m_lcidFormat, m_lcidUI );
		if ( sc == null )
		{
			sc = StringComparator.getStringComparator( this, m_lcidFormat, m_lcidUI );
			addLocaleObj( sc );
		}
		return sc;
	}

	public WeightTable getWeightTable()
	{
		return WeightTable.getWeightTable( this );
	}

	// STRING PARSERS

	/**
	 * A parser from the pool; give it back with release.
	 */
	public StringParser getStringParser()
	{
		StringParser sp;
		synchronized ( this )
		{
			// Last released, first handed out; a new parser is made outside the monitor when the
			// list is empty.
			sp = m_freeParsers;
			if ( sp != null )
			{
				m_freeParsers = sp.m_next;
				sp.m_next = null;
			}
		}
		if ( sp == null )
			sp = new StringParser( this );
		return sp;
	}

	public StringParser getStringParser( String s )
	{
		StringParser sp = getStringParser();
		sp.init( s );
		return sp;
	}

	public StringParser getStringParser( CharBuffer cb )
	{
		StringParser sp = getStringParser();
		sp.init( cb );
		return sp;
	}

	/**
	 * A parser over nLength characters of cb from nNext.
	 */
	public StringParser getStringParser( CharBuffer cb, int nNext, int nLength )
	{
		StringParser sp = getStringParser();
		sp.init( cb, nNext, nLength );
		return sp;
	}

	/**
	 * A parser over the characters of chars from nNext to the end index nLength.
	 */
	public StringParser getStringParser( char[] chars, int nNext, int nLength )
	{
		StringParser sp = getStringParser();
		sp.init( chars, nNext, nLength );
		return sp;
	}

	/**
	 * A parser over the rest of another one.
	 */
	public StringParser getStringParser( StringParser from )
	{
		StringParser sp = getStringParser();
		// The third argument is a count: a parser at 3 of 10 characters gives one over 7
		// characters.
		sp.init( from, from.m_nNext, from.m_nLength - from.m_nNext );
		return sp;
	}

	public StringParser getStringParser( StringToken st )
	{
		StringParser sp = getStringParser();
		sp.init( st );
		return sp;
	}

	public void release( StringParser sp )
	{
		if ( sp == null )
			return;
		// the parser keeps its text until it is handed out again (BookImpl.getRealName reads
		// it after the release)
		synchronized ( this )
		{
			// Each parser must be released once; releasing it twice puts it in the list twice and
			// hands it to two users.
			sp.m_next = m_freeParsers;
			m_freeParsers = sp;
		}
	}

	/**
	 * True when the strings are equal ignoring case, as the group's string comparator sees it.
	 */
	public boolean equalsIgnoreCase( String a, String b )
	{
		// Null equals only null.
		if ( a == null || b == null )
			return a == b;
		char[] ca = a.toCharArray(), cb = b.toCharArray();
		return getStringComparator().compare( ca, ca.length, cb, cb.length, true ) == 0;
	}

	// NAME

	private static final java.util.WeakHashMap s_names = new java.util.WeakHashMap();
	private String m_strName;

	public String getName()
	{
		return m_strName;
	}

	/**
	 * Names the group; a name another group has is not valid (error 31). owner is the object that
	 * asks.
	 */
	public void setName( String strName, Object owner ) throws F1Exception
	{
		synchronized ( s_names )
		{
			// A null or empty name removes the group's entry; setting its own name again is
			// allowed.
			if ( strName != null && strName.length() > 0 )
			{
				for ( java.util.Iterator it = s_names.entrySet().iterator(); it.hasNext(); )
				{
					java.util.Map.Entry e = (java.util.Map.Entry) it.next();
					// Only another group with the same name is refused, with error 31.
					if ( e.getKey() != this && strName.equals( e.getValue() ) )
						throw new F1Exception( (short) 31, strName );
				}
				s_names.put( this, strName );
			}
			else
				s_names.remove( this );
			m_strName = strName;
		}
	}

	// FILES

	private int m_nReading;

	/**
	 * True while one of the group's books reads a file.
	 */
	public synchronized boolean isReadingFile()
	{
		return m_nReading > 0;
	}

	/**
	 * A book of the group starts reading a file; each begin is ended by endReadingFile.
	 */
	public synchronized void beginReadingFile()
	{
		m_nReading++;
	}

	public synchronized void endReadingFile()
	{
		// Never goes below zero, so an extra end does not hide a later begin.
		if ( m_nReading > 0 )
			m_nReading--;
	}

	/**
	 * The code page of the UI locale.
	 */
	public int getCodePage()
	{
		return Locale.getCodePage( m_lcidUI );
	}

	/**
	 * Lets go of what the group keeps only to save time (the free parsers).
	 */
	public synchronized void gc()
	{
		// Parsers in use are not affected; those released afterwards fill the pool again.
		m_freeParsers = null;
	}

	// APPLICATION

	public String getApplicationName()
	{
		return m_strApplicationName;
	}

	public void setApplicationName( String s )
	{
		m_strApplicationName = s == null ? "" : s;
	}

	/**
	 * The user name stored in files: the one set, else the system's.
	 */
	public String getUserName()
	{
		// Read once and kept; setUserName(null) makes the next call read the system property
		// again.
		if ( m_strUserName == null )
		{
			try
			{
				m_strUserName = System.getProperty( "user.name", "" );
			}
			catch ( SecurityException e )
			{
				// Reading the property may be refused by a security manager; an empty name is
				// stored then.
				m_strUserName = "";
			}
		}
		return m_strUserName;
	}

	public void setUserName( String s )
	{
		m_strUserName = s;
	}

	// THREADS

	/**
	 * The pool that runs the group's background jobs, null until useThreadPool.
	 */
	public synchronized ThreadPool getThreadPool()
	{
		return m_threadPool;
	}

	public synchronized void useThreadPool()
	{
		// Safe to call more than once; only the first call makes the pool.
		if ( m_threadPool == null )
			m_threadPool = new ThreadPool( this );
	}
}
