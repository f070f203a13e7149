package com.obvivio.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterators that filter or map other iterators as they go.
 */
public final class Collections
{
	private Collections()
	{
	}

	/**
	 * Chooses the elements a selection passes.
	 */
	public interface Selector
	{
		public boolean select( Object o );
	}

	/**
	 * Maps each element to another object.
	 */
	public interface Collector
	{
		public Object collect( Object o );
	}

	/**
	 * The elements of it that the selector selects.
	 */
	public static Iterator select( final Iterator it, final Selector selector )
	{
		return new Iterator()
		{
			private Object	m_next;
			private boolean	m_bHasNext;

			public boolean hasNext()
			{
				// Reads ahead in it until a match and keeps it. Calling hasNext again does not
				// skip elements, but the source is advanced and the selector is called before
				// next.
				while ( !m_bHasNext && it.hasNext() )
				{
					Object o = it.next();
					if ( selector.select( o ) )
					{
						m_next = o;
						m_bHasNext = true;
					}
				}
				return m_bHasNext;
			}

			public Object next()
			{
				if ( !hasNext() )
					throw new NoSuchElementException();
				// Clearing the flag makes the next call fetch a new match. Clearing m_next stops
				// the iterator holding the returned object.
				m_bHasNext = false;
				Object o = m_next;
				m_next = null;
				return o;
			}

			public void remove()
			{
				// The source may already be past the returned element, so its remove cannot be
				// forwarded.
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * The elements of it mapped by the collector.
	 */
	public static Iterator collect( final Iterator it, final Collector collector )
	{
		return new Iterator()
		{
			public boolean hasNext()
			{
				return it.hasNext();
			}

			public Object next()
			{
				// The collector runs lazily, once per call to next.
				return collector.collect( it.next() );
			}

			public void remove()
			{
				// Removes the source element behind the last mapped one, as far as the source
				// supports it.
				it.remove();
			}
		};
	}

	/**
	 * An iterator without elements.
	 */
	public static class EmptyIterator implements Iterator
	{
		public boolean hasNext()
		{
			return false;
		}

		public Object next()
		{
			throw new NoSuchElementException();
		}

		public void remove()
		{
			// No next ever succeeded, so there is nothing to remove.
			throw new IllegalStateException();
		}
	}

	/**
	 * Walks over the objects 0 to getCount() - 1 of an indexed collection.
	 */
	public static abstract class ExtentIterator implements Iterator
	{
		private int m_nNext;

		protected abstract int getCount();

		protected abstract Object getObject( int index );

		public boolean hasNext()
		{
			// getCount is read on every call, so a count that changes during the walk moves where
			// it stops.
			return m_nNext < getCount();
		}

		public Object next()
		{
			if ( !hasNext() )
				throw new NoSuchElementException();
			return getObject( m_nNext++ );
		}

		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
}
