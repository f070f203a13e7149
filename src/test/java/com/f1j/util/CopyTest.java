package com.f1j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * A copy maps each shared object to one copy, so references to it inside the copied graph meet
 * again.
 */
public class CopyTest
{
	public static class Node extends SharedObj
	{
		Node m_other;
		int m_n;

		public Node()
		{
		}

		protected Node( Node src, CopyInfo info )
		{
			super( src, info );
		}

		protected void sharedCopy( Const src, CopyInfo info )
		{
			Node n = (Node) src;
			m_n = n.m_n;
			m_other = (Node) Helpers.getDstCopy( n.m_other, info );
			super.sharedCopy( src, info );
		}
	}

	@Test
	public void sharedReferencesMapToTheCopy()
	{
		Node a = new Node();
		Node b = new Node();
		a.m_n = 1;
		b.m_n = 2;
		a.m_other = b;
		b.m_other = a;
		// as the copy strategies do: first the new instances, then their contents
		CopyInfo info = new CopyInfo();
		Node a2 = (Node) a.newInstance( info );
		Node b2 = (Node) b.newInstance( info );
		a2.copy( a, info );
		b2.copy( b, info );
		assertNotSame( a, a2 );
		assertSame( a2, b2.m_other );
		assertSame( b2, a2.m_other );
		assertEquals( 1, a2.m_n );
		// outside a copy run an object maps to itself
		assertSame( a, Helpers.getDstCopy( a, new CopyInfo() ) );
	}
}
