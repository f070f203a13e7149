/*
 * Stores pivot LineItem objects in a fixed table of 1000 buckets, each a LineItem.Array chosen
 * from the item's long hash. add refuses items that contains already finds, and contains and find
 * treat matching hash values as a hit. Once any hash seen is negative or above a large threshold,
 * the table is marked overflowed and from then on lookups also compare item contents. That flag is
 * shared by every lookup and is cleared only by clear. The inner Iterator walks the buckets in
 * index order and each bucket from its first element, treating a null from get as the end of the
 * bucket.
 */
package com.f1j.ss.pivot;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

//--------------------------------------------------------------------------------------
//  A hash table of line items, bucketed by the line item hash
//--------------------------------------------------------------------------------------
public class HashTable extends Array {

//-----------------------------------------------------------------------------
// Constructor
//-----------------------------------------------------------------------------
   public HashTable() {
      // The element class is loaded once and cached in the static lineItemArrayClass.
      super(lineItemArrayClass == null
            ? lineItemArrayClass = loadClass("com.f1j.ss.pivot.LineItem$Array") : lineItemArrayClass);

      // Creates all s_hashSize bucket slots up front; the slots themselves stay null until add
      // needs them.
      setSize(s_hashSize,true);
   }
   //------------------------------------------------------------------------
   public final Mutable newInstance(CopyInfo info) {
      // The table cannot be duplicated through the generic copy support; this and _copyImpl both
      // refuse.
      throw new UnsupportedOperationException();
   }
   //------------------------------------------------------------------------
   protected void _copyImpl(Const src,CopyInfo info,boolean dogen) {
      throw new UnsupportedOperationException();
   }
   //------------------------------------------------------------------------
	@Override
	protected void setObjects(Object[] objects) {
		super.setObjects(objects);
		// Typed view of the bucket slots, kept in step with the base storage so buckets are
		// indexed without casts.
		m_lineItemArrays = (LineItem.Array[])objects;
	}
	//------------------------------------------------------------------------
	private int getHash(long key) {
		// Even a lookup can set the flag, and once set it holds until clear, so every later
		// comparison is done on contents.
		if(key < 0 || key > s_hashOverflowThreshhold)
			m_overflowed = true;

		// For example, key 123456 maps to bucket 456, and key -2005 gives -5, which becomes bucket
		// 5.
		int keyval = (int)(key % s_hashSize);
		return (keyval < 0) ? -keyval : keyval;
	}
	//------------------------------------------------------------------------
	public boolean add(LineItem item) {
		boolean added = false;
		// Duplicates by the contains rules are ignored and add returns false.
		if(!contains(item)) {
			int hash = getHash(item.getHash());
			// Buckets are created only when first used.
			if(m_lineItemArrays[hash] == null)
				m_lineItemArrays[hash] = new LineItem.Array();
			m_lineItemArrays[hash].add(item);
			added = true;
		}
		return added;
	}
	//------------------------------------------------------------------------
	public void clear() {
		int indx = getSize();
		// Buckets are emptied but kept, so later adds reuse them.
		while(--indx >= 0) {
			LineItem.Array array = m_lineItemArrays[indx];
			if(array != null)
				array.clear();
		}
		// Clearing is the only place the overflow flag is reset.
		m_overflowed = false;
	}
	//------------------------------------------------------------------------
	public boolean contains(LineItem item) {
		int hash = getHash(item.getHash());
		LineItem.Array array = m_lineItemArrays[hash];
		if(array != null) {
			int indx = array.getSize();
			while(--indx >= 0) {
				// Without overflow, an equal hash value counts as a match; after overflow the
				// contents must also match.
				if((item.getHash() == array.get(indx).getHash())
					&& (!m_overflowed || compareLIs(item,array.get(indx))))
					return true;
			}
		}
		return false;
	}
	//------------------------------------------------------------------------
	private static boolean compareLIs(LineItem item1,LineItem item2) {
		// Items match only if their view depth, type and subtotal flag agree and, at each view
		// position, both elements are null or share the same legacy index.
		if(item1.getMaxViewIndex() != item2.getMaxViewIndex()) return false;
		if(item1.getType()         != item2.getType())         return false;
		if(item1.isSubtotal()      != item2.isSubtotal())      return false;
		for(int i=0; i<item1.getMaxViewIndex(); i++) {
         AbstractItem item1item = item1.getElement(i);
         AbstractItem item2item = item2.getElement(i);
			if(item1item != null) {
				if(item2item == null) return false;
				if(item1item.getLegacyNewIndex() != item2item.getLegacyNewIndex()) return false;
			}
			else if(item2item != null) return false;
		}
		return true;
	}
	//------------------------------------------------------------------------
	public LineItem find(long hashVal,int maxViewIndex,short itemType,boolean blockTotal,LineItem.Record record) {
		int hashIndx = getHash(hashVal);
		LineItem.Array array = m_lineItemArrays[hashIndx];
		LineItem item;
		if(array != null) {
			int numLineItems = array.getSize();
			// The bucket is scanned from its end, so the most recently added match is returned
			// first.
			while(--numLineItems >= 0) {
				item = array.get(numLineItems);
				if(item.getHash() == hashVal) {
					// After overflow a hash match alone is not trusted and the item must also
					// match the given depth, type and block-total flag.
					if(m_overflowed) {
						if(item.getMaxViewIndex() != maxViewIndex) continue;
						if(item.getType() != itemType) continue;
						if(blockTotal != item.isBlockTotal()) continue;
						int cnt;
						for(cnt=0; cnt<maxViewIndex; cnt++) {
                     AbstractItem recItm = record.get(cnt);
							// Only record entries that are ItemImpl are checked, and by identity;
							// other entries at a position match anything.
							if(recItm instanceof ItemImpl && recItm != item.getElement(cnt)) break;
						}
						// The loop ran to the end without a mismatch, so every checked position
						// agreed.
						if(cnt >= maxViewIndex) return item;
					} else {
						return item;
					}
				}
			}
		}
		return null;
	}
	//------------------------------------------------------------------------
	public java.util.Iterator iterator() {
		return new Iterator();
	}
	//------------------------------------------------------------------------
	public class Iterator implements java.util.Iterator {

//------------------------------------------------------------------------
// Constructor:  Find the first LineItem instance in the Hash Table
//------------------------------------------------------------------------
		protected Iterator() {
			m_next = null;
			m_current = null;
			m_arrayIndex = 0;
			while(m_arrayIndex < m_lineItemArrays.length) {
				if(m_lineItemArrays[m_arrayIndex] != null)
					m_next = m_lineItemArrays[m_arrayIndex].get(m_itemIndex);
				// An empty bucket gives null, so the scan moves to the next slot; with an empty
				// table m_next stays null and hasNext is false.
				if(m_next != null)
					break;
				m_arrayIndex++;
			}
		}
		//------------------------------------------------------------------------
		public Object next() {
			m_current = m_next;
			// Advances within the current bucket; a null result means the bucket is exhausted.
			m_next    = m_lineItemArrays[m_arrayIndex].get(++m_itemIndex);
			if(m_next == null) {
				m_itemIndex  = 0;
				m_arrayIndex++;
				// Looks for the first element of the next non-empty bucket, starting again at
				// index 0.
				while(m_arrayIndex < m_lineItemArrays.length) {
					if(m_lineItemArrays[m_arrayIndex] != null)
						m_next = m_lineItemArrays[m_arrayIndex].get(m_itemIndex);
					if(m_next != null)
						break;
					m_arrayIndex++;
				}
			}
			return(m_current);
		}
		//------------------------------------------------------------------------
		public boolean hasNext() {
			// m_next always holds the element the next call will return, found one step ahead.
			return(m_next != null);
		}
		//------------------------------------------------------------------------
		public void remove() {
			throw new UnsupportedOperationException();
		}
		private LineItem m_next;
		private LineItem m_current;
		private int m_arrayIndex;
		private int m_itemIndex = 0;
	}
	//------------------------------------------------------------------------
	public boolean remove(LineItem item) {
		int hashIndx = getHash(item.getHash());
		// The bucket is checked first so that removing an item not in the table returns false.
		if(m_lineItemArrays[hashIndx] != null && m_lineItemArrays[hashIndx].find(item) != -1) {
			m_lineItemArrays[hashIndx].remove(item);
			return true;
		}
		else
			return false;
	}
	//------------------------------------------------------------------------
	public int size() {
		// Counts by walking every bucket, so the cost grows with the number of slots as well as
		// items.
		int size = 0;
		int indx = getSize();
		while(--indx >= 0) {
			LineItem.Array array = m_lineItemArrays[indx];
			if(array != null)
				size += array.getSize();
		}
		return size;
	}
	//------------------------------------------------------------------------
	private static final int s_hashSize = 1000;
	/**
	 * Keys above this value or below zero switch the table to content comparison.
	 */
	private static final long s_hashOverflowThreshhold = 10000000000000L;
	private boolean m_overflowed;
	private LineItem.Array []m_lineItemArrays;

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class lineItemArrayClass;
}
