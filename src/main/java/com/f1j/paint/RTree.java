package com.f1j.paint;

import com.f1j.util.AbstractContainer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * A <tt>RTree</tt> is a lightweight <tt>R-Tree</tt> used to collect
 * <tt>{@link com.f1j.paint.RTree.Item}</tt> objects.
 * <blockquote><pre>
 * RTree rTree = new RTree();
 *
 * rTree.insert(item); // (the nodes are populated on demand...)
 * ...
 * Item it = rTree.findItem(mousePoint, null);
 * ...
 * rTree.delete(item);
 * ...
 * RTree.Iterator i = rTree.getIterator();
 * while (i.next())
 *         use(i.get());
 * i.release();
 * ...
 * </pre></blockquote>
 * In addition, a <tt>RTree</tt> provide Volatile Iterators.  A Volatile Iterators
 * is not tied to the lifespan of the <tt>RTree</tt> it was derived from. Then
 * there is no need to release a Volatile Iterators.
 */
public class RTree extends Obj implements AbstractContainer
{

	/**
	 * Type reported by inner nodes. It keeps them apart from user item types in findItem and the
	 * iterators.
	 */
	static final Item.EType eTypeNode = new Item.EType();

	/**
	 * Type reported by leaves.
	 */
	static final Item.EType eTypeLeaf = new Item.EType();

	/**
	 * The minimum number of children
	 */
	static public final int kMinChildren = 4;

	/**
	 * The maximum number of children
	 */
	static public final int kMaxChildren = 20;

	/**
	 * The number of splitting operation
	 */
	short	m_splitting		= 0;

	/**
	 * The number of condensing operation
	 */
	short	m_condensing	= 0;

	/**
	 * A node leaf
	 */
	class Leaf extends Node
	{

		/**
		 * A reference map to the children in the leaf of the undo cache
		 */
		Item	m_childUndoRefs[];

		/**
		 * A constructor
		 */
		Leaf()
		{
			super();
		}

		/**
		 * Puts this leaf back on the free list
		 */
		void release()
		{
			setNext(RTree.this.m_firstFreeLeaf);
			RTree.this.m_firstFreeLeaf = this;
		}

		/**
		 * Not supported.
		 * 
		 * @param info
		 *            A CopyInfo
		 * @return never returns
		 * @exception UnsupportedOperationException
		 *                Always
		 */
		public Mutable newInstance(CopyInfo info)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Accessor for leaf
		 * 
		 * @return <tt>this</tt>
		 */
		@Override
		Leaf getLeaf()
		{
			return this;
		}

		/**
		 * Verifies the consistency of this Node object
		 * 
		 * @return true
		 */
		@Override
		public boolean assertValid()
		{
			return assertValid(true);
		}

		/**
		 * Verifies the consistency of this Node object
		 * 
		 * @return true
		 */
		@Override
		public boolean assertValid(boolean deep)
		{
			return true;
		}

		/**
		 * Not supported.
		 * 
		 * @param source
		 *            A source <tt>Mutable</tt>
		 * @param info
		 *            A <tt>CopyInfo</tt> object
		 * @exception UnsupportedOperationException
		 *                Always
		 */
		@Override
		public void copy(Const source, CopyInfo info)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Shallow copy for undo management a <tt>Leaf</tt> from another
		 * 
		 * @param source
		 *            A <tt>Node</tt>
		 * @param info
		 *            A <tt>CopyInfo</tt> object used to specify copy form instructions
		 */
		@Override
		void shallowCopy(Const source, CopyInfo info)
		{
			Leaf	leaf		= (Leaf) source;

			Item	child		= null;
			Item	childClone	= null;
			int		i			= 0;

			// Copy the rectangle
			copy(leaf);

			// How many children ?
			m_nChildren = leaf.m_nChildren;

			for (i = 0; i < m_nChildren; ++i)
			{
				child = leaf.m_children[i];

				if (info.isUndoRollback()) // on Ctrl-Z
				{
					// On rollback, this tree is live and the source is the saved copy. The saved
					// leaf holds clones, and m_childUndoRefs holds the live items that existed at
					// save time. Their values are copied back into those items, so item identity
					// survives an undo.
					childClone = leaf.m_childUndoRefs[i];

					if (childClone != child)
					{
						// Restitute all values
						childClone.copy(child, info);
					}

					// Return the contents of the cache entry
					m_children[i] = childClone;
				}
				else if (info.isUndoSave()) // before editing
				{
					m_children[i] = RTree.this.getClone(child, info);
				}
				else
				{
					// A plain copy puts new items into this tree, so they are notified. The undo
					// paths skip the notification.
					m_children[i] = RTree.this.getClone(child, info);
					m_children[i].rtOnAdd(RTree.this);
				}
			}

			// Stores a copy of the item references of the undo cache
			if (info.isUndoSave())
			{
				// Remembers which live items the clones came from. The rollback branch above reads
				// it, so a leaf that was never undo-saved must not be rolled back.
				m_childUndoRefs = new Item[m_children.length];
				System.arraycopy(leaf.m_children, 0, m_childUndoRefs, 0, m_nChildren);
			}
		}

		/**
		 * Performs a direct shallow copy of this object with a given source
		 * 
		 * @param source
		 *            The source <tt>Node</tt>
		 * @param info
		 *            A <tt>CopyInfo</tt> object
		 */
		@Override
		public void directCopy(Node source, CopyInfo info)
		{
			// runtime cast to access specific method
			Leaf	original	= (Leaf) source;

			// Copy the rectangle
			copy(original);

			// Copy the children
			m_nChildren = original.m_nChildren;

			// Shallow the children
			System.arraycopy(original.m_children, 0, m_children, 0, m_nChildren);
		}

		/**
		 * Clears the leaf, optionally notifying the items of their removal
		 * 
		 * @param notifyItems
		 *            true is for UI, Undo
		 */
		@Override
		public void clear(boolean notifyItems)
		{
			int i = 0;

			if (notifyItems)
			{
				for (i = 0; i < m_nChildren; ++i)
				{
					m_children[i].rtOnRemove(RTree.this);
				}
			}
			shallowClear();
		}

		/**
		 * Clears the leaf without notifying the items and drops the undo references
		 */
		@Override
		public void shallowClear()
		{
			super.shallowClear();

			m_childUndoRefs = null;
		}

		/**
		 * Performs a findItem of a RPoint. e.g: double click
		 * 
		 * @param pt
		 *            the point
		 * @param eType
		 *            A type specifier if present
		 */
		@Override
		Item findItem(LPoint pt, Item.EType eType)
		{
			int		i	= 0;
			Item	item;

			for (i = 0; i < m_nChildren; ++i)
			{
				item = m_children[i];

				// A null type accepts any item; otherwise the item's type must be that exact
				// instance.
				if (item.rtContains(pt) && ((eType == null) || (item.rtGetType() == eType)))
				{
					return item;
				}
			}

			return null;
		}

		/**
		 * Performs a finding leaf of a <tt>RTree</tt> items
		 * 
		 * @param item
		 *            the item
		 */
		@Override
		Leaf findLeaf(Item item)
		{
			int i;

			for (i = 0; i < m_nChildren; ++i)
			{
				if (m_children[i] == item)
				{
					return this;
				}
			}

			return null;
		}

		/**
		 * A leaf is always the chosen node.
		 * 
		 * @param item
		 *            the item
		 * @param nLevel
		 *            the level
		 */
		Node chooseNode(Item item, int nLevel)
		{
			return this;
		}

		/**
		 * Add a subnode within the self node without tree re-aranging
		 * 
		 * @param item
		 *            the child node to add
		 */
		@Override
		public void makeChild(Item item)
		{
			m_children[m_nChildren++] = item;

			// Items moved around by a split or condense are not re-added
			if ((RTree.this.m_splitting | RTree.this.m_condensing) == 0)
			{
				item.rtOnAdd(RTree.this);
			}
			// The first child sets the rectangle, and later children enlarge it.
			if (isUndefinedRect())
			{
				item.rtGetRect(this);
			}
			else
			{
				item.rtUnion(this);
			}
		}

		/**
		 * Splits the Node or its derives
		 * 
		 * @return the next node
		 */
		@Override
		Node split()
		{
			// The sibling is a new leaf under the same parent.
			return split(RTree.this.getLeaf(getParent()));
		}

		/**
		 * Remove an item from its node-leaf
		 * 
		 * @param item
		 *            the item to be removed
		 */
		@Override
		void removeItem(Item item)
		{
			// The item is notified before it leaves the leaf.
			item.rtOnRemove(RTree.this);
			super.removeItem(item);
		}

		/**
		 * Accessor for Type
		 */
		@Override
		public Item.EType rtGetType()
		{
			return RTree.eTypeLeaf;
		}
	}

	/**
	 * A node object
	 */
	public class Node extends LRect implements Item
	{

		/**
		 * The parent node
		 */
		private Node	m_parent; 			
												// Node - synonymous with next in free list

		/**
		 * The children nodes
		 */
		Item			m_children[];

		/**
		 * The number of children
		 */
		int				m_nChildren;

		/**
		 * Puts this node back on the free list
		 */
		void release()
		{
			setNext(RTree.this.m_firstFreeNode);
			RTree.this.m_firstFreeNode = this;
		}

		/**
		 * Not supported.
		 * 
		 * @param info
		 *            A CopyInfo
		 * @return never returns
		 * @exception UnsupportedOperationException
		 *                Always
		 */
		public Mutable newInstance(CopyInfo info)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Accessor for parent
		 * 
		 * @return <tt>RTree.Node</tt>
		 */
		Node getParent()
		{
			return m_parent;
		}

		/**
		 * Setter for parent
		 * 
		 * @param parent a new parent
		 */
		void setParent(Node parent)
		{
			m_parent = parent;
		}

		/**
		 * Accessor for next node
		 * 
		 * @return <tt>RTree.Node</tt>
		 */
		Node getNext()
		{
			return m_parent;
		}

		/**
		 * Setter for next node
		 * 
		 * @param next the next node in the free list
		 */
		void setNext(Node next)
		{
			// A node on a free list has no parent, so m_parent doubles as the free-list link. Any
			// call to setParent on a released node breaks the list.
			m_parent = next; // Node - saving space
		}

		/**
		 * Always returns null. (Default implementation) Accessor for leaf
		 * 
		 * @return <tt>Leaf</tt>
		 */
		Leaf getLeaf()
		{
			return null;
		}

		/**
		 * Verifies the consistency of this Node object
		 * 
		 * @return true
		 */
		public boolean assertValid()
		{
			return assertValid(true);
		}

		/**
		 * Verifies the consistency of this Node object
		 * 
		 * @return true
		 */
		public boolean assertValid(boolean deep)
		{
			return true;
		}

		/**
		 * Dumps nothing.
		 * 
		 * @param ps
		 *            the print stream
		 * @param psLeadIn
		 *            the first line insert
		 */
		public void dump(PrintStream ps, String psLeadIn)
		{}

		/**
		 * Not supported.
		 * 
		 * @param source
		 *            A source <tt>Mutable</tt>
		 * @param info
		 *            A <tt>CopyInfo</tt> object
		 * @exception UnsupportedOperationException
		 *                Always
		 */
		public void copy(Const source, CopyInfo info)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Shallow copy for undo management a <tt>Node</tt> from another
		 * 
		 * @param source
		 *            A <tt>Node</tt>
		 * @param info
		 *            A <tt>CopyInfo</tt> object used to specify copy form instructions
		 */
		void shallowCopy(Const source, CopyInfo info)
		{
			Node	node		= (Node) source;

			Node	subNode		= null;
			Node	subNodeClone	= null;
			int		childIndex	= 0;

			// Copy the rectangle
			copy(node);

			// How many children ?
			m_nChildren = node.m_nChildren;

			for (childIndex = 0; childIndex < m_nChildren; ++childIndex)
			{
				subNode = node.m_children[childIndex].rtGetNode();

				// Each copied child is a node or leaf matching the source child, with this node as
				// its parent.
				subNodeClone = (subNode.getLeaf() == null) ? RTree.this.getNode(this) : RTree.this.getLeaf(this);

				// copy the sub node: lands on a Leaf or recurses
				subNodeClone.shallowCopy(subNode, info);

				m_children[childIndex] = subNodeClone;
			}
		}

		/**
		 * Performs a direct shallow copy of this object with a given source
		 * 
		 * @param source
		 *            The source <tt>Node</tt>
		 * @param info
		 *            A <tt>CopyInfo</tt> object
		 */
		void directCopy(Node source, CopyInfo info)
		{
			Node	subNode			= null;
			Node	subNodeClone	= null;
			int		i;

			copy(source);

			m_nChildren = source.m_nChildren;

			for (i = 0; i < m_nChildren; ++i)
			{
				subNode = source.m_children[i].rtGetNode();
				subNodeClone = (subNode.getLeaf() == null) ? RTree.this.getNode(this) : RTree.this.getLeaf(this);

				subNodeClone.directCopy(subNode, info);

				m_children[i] = subNodeClone;
			}
		}

		/**
		 * Clears the children recursively and returns them to the free lists
		 * 
		 * @param notifyItems
		 *            true is for UI, Undo
		 */
		public void clear(boolean notifyItems)
		{
			int		i;
			Node	subNode;

			for (i = 0; i < m_nChildren; ++i)
			{
				subNode = m_children[i].rtGetNode();

				subNode.clear(notifyItems);
				// Children go back to the free lists. The node itself is released by its own
				// caller.
				subNode.release();
			}
			shallowClear();
		}

		/**
		 * Shallow clear (soft way) !!!
		 */
		public void shallowClear()
		{
			// Nulling the slots drops references to removed children. setParent(null) also clears
			// the free-list link, so this must come before release.
			java.util.Arrays.fill(m_children, null);
			m_nChildren = 0;
			setParent(null);
			setUndefinedRect();
		}

		/**
		 * Whether the rectangle is unset (all coordinates <tt>Long.MIN_VALUE</tt>)
		 * 
		 * @return true if the rectangle is undefined
		 */
		public boolean isUndefinedRect()
		{
			// Long.MIN_VALUE in all four coordinates marks an empty node. makeChild copies the
			// first child's rectangle instead of unioning with this sentinel.
			return (left == Long.MIN_VALUE && top == Long.MIN_VALUE && right == Long.MIN_VALUE && bottom == Long.MIN_VALUE);
		}

		/**
		 * Marks the rectangle as unset
		 */
		public void setUndefinedRect()
		{
			set(Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE);
		}

		/**
		 * Initinalize nodes
		 * 
		 * @param parent
		 *            the parent node
		 * @param nMaxChildren
		 *            number of maximum children
		 */
		void init(Node parent, int nMaxChildren)
		{
			setParent(parent);
			if ((m_children == null) || (m_children.length <= nMaxChildren))
			{
				// One extra slot lets a node hold max + 1 children for a moment before split runs.
				// With 20 as the maximum the array has 21 entries, and a smaller reused array is
				// replaced.
				m_children = new Item[nMaxChildren + 1];
			}
			m_nChildren = 0;
			setUndefinedRect();
		}

		/**
		 * Performs a findItem of a RPoint. e.g: double click
		 * 
		 * @param pt
		 *            the point
		 * @param eType
		 *            A type specifier if present
		 */
		Item findItem(LPoint pt, Item.EType eType)
		{
			int		i	= 0;
			Node	node;
			Item	item;

			for (i = 0; i < m_nChildren; ++i)
			{
				node = m_children[i].rtGetNode();
				// Only subtrees containing the point are searched, and the first match in child
				// order wins.
				if (node.contains(pt))
				{
					item = node.findItem(pt, eType);
					if (item != null)
					{
						return item;
					}
				}
			}

			return null;
		}

		/**
		 * Performs a finding leaf of a <tt>RTree</tt> items
		 * 
		 * @param item
		 *            A <tt>Item</tt>
		 */
		Leaf findLeaf(Item item)
		{
			int		i;
			Node	node;
			Leaf	leaf;

			for (i = 0; i < m_nChildren; ++i)
			{
				node = m_children[i].rtGetNode();
				// Only subtrees whose rectangle contains the item's rectangle can hold it. The
				// leaf then matches by identity, not equality.
				if (item.rtIsContainedBy(node))
				{
					leaf = node.findLeaf(item);
					if (leaf != null)
					{
						return leaf;
					}
				}
			}

			return null;
		}

		/**
		 * Chooses the node at the given depth below this one that best fits the item
		 * 
		 * @param item
		 *            A <tt>Item</tt>
		 * @param nLevel
		 *            Level or <tt>MAX_VALUE</tt>
		 */
		Node chooseNode(Item item, int nLevel)
		{
			long	minArea;
			long	minExpCost;

			// Level 0 returns this node, and each step down consumes one level. Integer.MAX_VALUE
			// never reaches 0 in practice, so the descent stops at a leaf, whose chooseNode
			// returns itself.
			if (nLevel-- == 0)
			{
				return this;
			}

			// Pick the child whose rectangle grows least when the item is added.
			int		i;
			// Reads child 0, so this node must have at least one child.
			Node	node		= m_children[0].rtGetNode();
			Node	bestNode	= node;
			minArea = item.rtGetArea();
			// The cost is the growth of the child's bounding box if the item were added.
			minExpCost = item.rtGetUnionArea((LRect) node) - minArea;
			for (i = 1; i < m_nChildren; i++)
			{
				Node	node2	= m_children[i].rtGetNode();
				long	area	= item.rtGetArea();
				long	expCost	= item.rtGetUnionArea((LRect) node2) - area;
				if (expCost < minExpCost || (expCost == minExpCost && area < minArea))
				{
					bestNode = node2;
					minExpCost = expCost;
					minArea = area;
				}
			}
			return bestNode.chooseNode(item, nLevel);
		}

		/**
		 * Chooses the leaf for the item
		 * 
		 * @param item
		 *            A <tt>Item</tt>
		 * @return the chosen leaf
		 */
		Leaf chooseLeaf(Item item)
		{
			return chooseNode(item, Integer.MAX_VALUE).getLeaf();
		}

		/**
		 * Add child
		 * 
		 * @param item
		 *            The added item
		 */
		public void makeChild(Item item)
		{
			m_children[m_nChildren++] = item;

			if (isUndefinedRect())
			{
				item.rtGetRect(this);
			}
			else
			{
				item.rtUnion(this);
			}

			// Children of an inner node are nodes, and their parent link is set here.
			item.rtGetNode().setParent(this);
		}

		/**
		 * Performs adadding child
		 * 
		 * @param item
		 *            A <tt>Item</tt>
		 */
		void addItem(Item item)
		{
			Node parent = null;

			makeChild(item);

			// The child is added first and the node is then split if it overflows, which is why
			// the array has the extra slot.
			if (m_nChildren > RTree.this.m_nMaxChildren)
			{
				parent = split();
			}
			parent = adjustTree(parent);
			if (parent != null)
			{
				RTree.this.grow(parent);
			}
		}

		/**
		 * Performs adding from array
		 * 
		 * @param array
		 *            the array of items to be added
		 */
		void addItems(Item[] array)
		{
			Item item = null;
			int i = 0;

			for (i = 0; i < array.length; ++i)
			{
				item = array[i];
				if (item != null)
				{
					makeChild(item);
				}
			}
		}

		/**
		 * Perform Node .split
		 */
		Node split()
		{
			return split(RTree.this.getNode(getParent()));
		}

		/**
		 * Splits from a derived
		 * 
		 * @param newNode
		 *            the new node
		 */
		Node split(Node newNode)
		{
			// This is a counter rather than a flag, because a split can cascade up through
			// adjustTree while an outer split or condense is still running. Leaf.makeChild sends
			// no rtOnAdd while either counter is nonzero.
			RTree.this.m_splitting++;
			newNode = _split(newNode);
			RTree.this.m_splitting--;
			return newNode;
		}

		/**
		 * Distributes the children between this node and the new node
		 * 
		 * @param newNode
		 *            the new node
		 */
		Node _split(Node newNode)
		{
			Item[] children = m_children;
			// The old array keeps the unsorted children, and each one is nulled once it is placed.
			// This node refills a fresh array of the same length.
			m_children = new Item[children.length];
			int nItemsUnallocated = m_nChildren;
			m_nChildren = 0;
			setUndefinedRect();
			pickSeeds(children, newNode);
			nItemsUnallocated -= 2;
			for (;;)
			{
				if (nItemsUnallocated <= 0)
				{
					break;
				}
				// If one side needs every remaining item to reach the minimum, it takes them all.
				// Example with a minimum of 4: this node has 1 child and 3 are left, so all 3 go
				// here. addItems skips the nulled slots.
				if (m_nChildren + nItemsUnallocated == RTree.this.m_nMinChildren)
				{
					addItems(children);
					break;
				}
				if (newNode.m_nChildren + nItemsUnallocated == RTree.this.m_nMinChildren)
				{
					newNode.addItems(children);
					break;
				}
				long	a1	= getArea();
				long	a2	= newNode.getArea();
				int		j	= -1;
				Item	item	= null;
				long	chgA1	= -1;
				long	chgA2	= -1;
				long	d		= -1;
				// Picks the remaining item whose enlargement differs most between the two nodes,
				// so the item with the strongest preference is placed first. d starts at -1, so
				// some item is always picked.
				for (int i = 0; i < children.length; ++i)
				{
					Item it = children[i];
					if (it != null)
					{
						long chg1 = it.rtGetUnionArea((LRect) this) - a1;
						long chg2 = it.rtGetUnionArea((LRect) newNode) - a2;
						long d2 = Math.abs(chg2 - chg1);
						if (d2 > d)
						{
							j = i;
							item = it;
							chgA1 = chg1;
							chgA2 = chg2;
							d = d2; // store this one if bigger than all the others
						}
					}
				}
				// The item goes to the node it enlarges less. On a tie it goes to the node with
				// the smaller area, and then to the one with fewer children.
				if (chgA1 == chgA2 ? (a1 == a2 ? (m_nChildren < newNode.m_nChildren) : (a1 < a2)) : (chgA1 < chgA2))
				{
					// add item to this
					makeChild(item);
				}
				else
				{
					// add item to newNode
					newNode.makeChild(item);
				}
				children[j] = null;
				nItemsUnallocated--;
			}
			return newNode;
		}

		/**
		 * Performs a picking seeds from an array of items
		 * 
		 * @param children
		 *            the items
		 * @param newNode
		 *            the new node
		 */
		void pickSeeds(Item[] children, Node newNode)
		{
			int		seed1		= -1;
			int		seed2		= -1;
			Item	item1		= null;
			Item	item2		= null;
			long	maxWaste	= -1;

			for (int i = 0; i < children.length; ++i)
			{
				Item it = children[i];
				if (it != null)
				{
					long a1 = it.rtGetArea();
					for (int j = i + 1; j < children.length; ++j)
					{
						Item item = children[j];
						if (item != null)
						{
							long a2 = item.rtGetArea();
							long a12 = it.rtGetUnionArea(item);
							// This is the dead space a pair would waste together: the bounding
							// area minus both areas, plus the overlap counted twice. Example: 2x2
							// squares at x 0 and x 4 give 12 - 4 - 4 + 0 = 4. The pair with the
							// largest value becomes the two seeds.
							long w = a12 - a1 - a2 + it.rtGetIntersectionArea(item);
							if (w > maxWaste)
							{
								seed1 = i;
								seed2 = j;
								item1 = it;
								item2 = item;
								maxWaste = w;
							}
						}
					}
				}
			}
			// Needs at least two non-null children. A split only runs on max + 1 children, so this
			// holds.
			makeChild(item1);
			newNode.makeChild(item2);
			children[seed2] = null;
			children[seed1] = null;
		}

		/**
		 * Propagates the enlarged rectangle upwards and adds a split-off sibling
		 * to the parent, splitting it in turn when full.
		 * 
		 * @param newNode
		 *            the split-off sibling, or null
		 * @return the node to grow the root with, or null
		 */
		Node adjustTree(Node newNode)
		{
			Node parent = getParent();	// parent == null and newNode == null, we return null;
			
			if (parent == null)
			{
				// At the root, a non-null sibling means the root itself split. The caller then
				// grows the tree.
				return newNode;
			}
			// Enlarges the parent to cover this node, then carries any split-off sibling one level
			// up, splitting the parent in turn if it overflows.
			rtUnion(parent);
			if (newNode != null)
			{
				parent.makeChild(newNode);
				if (parent.m_nChildren > RTree.this.m_nMaxChildren)
				{
					newNode = parent.split();

				}
				else
				{
					newNode = null;
				}

			}
			return parent.adjustTree(newNode);
		}

		/**
		 * Remove an item
		 * 
		 * @param item
		 *            the item to remove
		 */
		void removeItem(Item item)
		{
			for (int i = 0; i < m_nChildren; ++i)
			{
				if (m_children[i] == item)
				{
					// Shifts the tail left over the removed slot. Only the first m_nChildren
					// entries are meaningful afterwards.
					System.arraycopy(m_children, i + 1, m_children, i, m_children.length - i - 1);
					--m_nChildren;
					break;
				}
			}
		}

		/**
		 * Reconstruct an Node 's Cohesion
		 */
		public void condense()
		{
			RTree.this.m_condensing++;
			_condense();
			RTree.this.m_condensing--;
		}

		/**
		 * Eventually condenses a Node
		 */
		public void _condense()
		{
			Node parent = getParent();
			boolean merge = false;	// true if this node is removed and its children reinserted
			// Only an underfull node that has siblings is dissolved. A sole child is kept so the
			// parent is never left empty.
			if (parent != null && m_nChildren < RTree.this.m_nMinChildren && parent.m_nChildren > 1)
			{
				merge = true;
				parent.removeItem(this);
			}
			// If self has children, re-union to make rectangle correct,
			// otherwise make undefined.
			else if (m_nChildren > 0)
			{
				m_children[0].rtGetRect(this);
				for (int i = 1; i < m_nChildren; i++)
				{
					m_children[i].rtUnion(this);
				}
			}
			else
			{
				setUndefinedRect();
			}
			if (parent != null)
			{
				// Determine the level of the current node (0 = the top).
				int nLevel = 0;
				Node node = parent;
				while (node != null)
				{
					nLevel++;
					node = node.getParent();
				}
				// Condense the parent and thereby correct all of the
				// rectangles at the upper levels.
				parent.condense();
				if (merge)
				{
					// Reinsert the orphaned children at this node's level.
					for (int i = 0; i < m_nChildren; i++)
					{
						Item item = m_children[i];
						Node node2 = RTree.this.m_root.chooseNode(item, nLevel);
						node2.addItem(item);
					}
					// shallowClear runs before release because it nulls m_parent. The other order
					// would erase the free-list link that release has just set.
					shallowClear();
					release();
				}
			}
		}

		/**
		 * Called when added to a <tt>RTree</tt>; does nothing for a node.
		 * 
		 * @param tree
		 *            A tree
		 */
		public void rtOnAdd(RTree tree)
		{}

		/**
		 * Called when removed from a <tt>RTree</tt>; does nothing for a node.
		 * 
		 * @param tree
		 *            A tree
		 */
		public void rtOnRemove(RTree tree)
		{}

		/**
		 * Accessor for self
		 * 
		 * @return <tt>this</tt>
		 */
		public Node rtGetNode()
		{
			return this;
		}

		/**
		 * Accessor for Item
		 * 
		 * @return <tt>RTree.eTypeNode</tt>
		 */
		public Item.EType rtGetType()
		{
			return RTree.eTypeNode;
		}

		/**
		 * Answers the area of the union of this <tt>Node</tt> and a given <tt>Item</tt>
		 * 
		 * @param item
		 *            A <tt>Node</tt>
		 */
		public long rtGetUnionArea(Item item)
		{
			return rtGetUnionArea((LRect) item);
		}

		/**
		 * Answers the intersection of this <tt>Node</tt> and a given <tt>Node</tt>
		 * 
		 * @param item
		 *            A <tt>Node</tt>
		 */
		public long rtGetIntersectionArea(Item item)
		{
			LRect rect = (LRect) item;
			// Area of the overlap. Example: [0,4]x[0,2] and [2,6]x[1,3] overlap by (4-2)*(3-...
			// wait clipped to 2-1) giving 2*1 = 2. Disjoint rectangles give 0.
			return intersects(rect) ?
				((right < rect.right ? right : rect.right) - (left > rect.left ? left : rect.left)) * ((bottom < rect.bottom ? bottom : rect.bottom) - (top > rect.top ? top : rect.top)) :
				0;
		}

		/**
		 * Accessor for area
		 * 
		 * @return the area of this <tt>Rectangle</tt>
		 */
		public long rtGetArea()
		{
			return getArea();
		}

		/**
		 * Accessor for rectangle
		 * 
		 * @param RTreeNode
		 *            A target <tt>Rectangle</tt>
		 */
		public void rtGetRect(LRect RTreeNode)
		{
			RTreeNode.copy(this);
		}

		/**
		 * Answers the area of the union of this <tt>Rectangle</tt> and a given <tt>Rectangle</tt>
		 * 
		 * @return the union area
		 */
		public long rtGetUnionArea(LRect RTreeNode)
		{
			// Area of the common bounding box. For the same two rectangles: (6-0)*(3-0) = 18.
			return ((right > RTreeNode.right ? right : RTreeNode.right) - (left < RTreeNode.left ? left : RTreeNode.left)) * ((bottom > RTreeNode.bottom ? bottom : RTreeNode.bottom) - (top < RTreeNode.top ? top : RTreeNode.top));
		}

		/**
		 * Union a rectangle
		 * 
		 * @param RTreeNode
		 *            A target <tt>Rectangle</tt>
		 */
		public void rtUnion(LRect RTreeNode)
		{
			RTreeNode.union(this);
		}

		/**
		 * Answers if a given <tt>Rectangle</tt> intersects self
		 * 
		 * @param RTreeNode
		 *            A rectangle
		 */
		public boolean rtIntersects(LRect RTreeNode)
		{
			return intersects(RTreeNode);
		}

		/**
		 * Answers if a given <tt>Rectangle</tt> is a container self
		 * 
		 * @param r
		 *            A rectangle
		 */
		public boolean rtIsContainedBy(LRect r)
		{
			return r.contains(this);
		}

		/**
		 * Answers if this <tt>Rectangle</tt> contains a given <tt>LPoint</tt>
		 * 
		 * @param pt
		 *            The point
		 */
		public boolean rtContains(LPoint pt)
		{
			return contains(pt);
		}
	}

	/**
	 * The node count
	 */
	int		m_nMinChildren;

	int		m_nMaxChildren;

	Node	m_root;

	int		m_nLevels;

	int		m_nItemCount;

	Error	m_lockInfo;

	int		m_nLockCount	= 0;

	/**
	 * Did we copy from a undo object, a editor copy , a save copy
	 */
	private boolean m_bUndoCopy     = false;
	private boolean m_bNewInstance  = false;

	// For consistency checking
	int m_nItemCountTest;

	Iterator m_firstFreeIterator;

	Node m_firstFreeNode;

	Leaf m_firstFreeLeaf;

	/**
	 * Base of the <tt>RTree</tt> iterators; visits the items intersecting up to
	 * two rectangles, optionally of a given type.
	 */
	public static abstract class BaseIterator
	{
		/**
		 * A type specifier
		 */
		Item.EType	m_eType;

		/**
		 * Rectangles of interest
		 */
		LRect		m_r1			= new LRect();

		/**
		 * A rectangle of interest
		 */
		LRect		m_r2			= new LRect();

		/**
		 * A union
		 */
		LRect		m_union			= new LRect();

		/**
		 * Indices
		 */
		int[]		m_iterIndices;

		/**
		 * Do we have to check for a special type
		 */
		boolean		m_bCheckType;

		/**
		 * The number of rectangles
		 */
		int			m_nRects;

		/**
		 * The current Item
		 */
		Item		m_cur;

		/**
		 * An overridable accessor for RTree
		 * 
		 * @return A <tt>RTree</tt>
		 */
		protected abstract RTree getRTree();

		/**
		 * Verifies the consistency of this <tt>BaseIterator</tt> object
		 * 
		 * @return true
		 */
		public boolean assertValid()
		{
			return true;
		}

		/**
		 * Accessor for assignation and rewind
		 * 
		 * @param eType
		 *            A type specifier
		 * @param nRects
		 *            a number of rectangles
		 * @param left1
		 *            coordinate
		 * @param top1
		 *            Coordinate
		 * @param right1
		 *            Coordinate
		 * @param bottom1
		 *            Coordinate
		 * @param left2
		 *            Coordinate
		 * @param top2
		 *            Coordinate
		 * @param right2
		 *            Coordinate
		 * @param bottom2
		 *            Coordinate
		 */
		void init(Item.EType eType, int nRects, long left1, long top1, long right1, long bottom1, long left2, long top2, long right2, long bottom2)
		{
			m_cur = null;
			m_eType = eType;
			m_bCheckType = (m_eType != null);
			m_nRects = nRects;
			m_r1.set(left1, top1, right1, bottom1);
			m_r2.set(left2, top2, right2, bottom2);
			if (m_nRects == 2)
			{
				m_union.copy(m_r2);
				m_union.union(m_r1);
			}
			// the index array grows in steps of 4 levels
			int currentIterSpace = (m_iterIndices == null) ? 0 : m_iterIndices.length;
			// The array is sized to a multiple of 4 that is at least the level count. Example: an
			// empty array and 6 levels give 8 slots.
			if (currentIterSpace < getRTree().m_nLevels)
			{
				currentIterSpace += 4;
				while (currentIterSpace < getRTree().m_nLevels)
				{
					currentIterSpace += 4;
				}
				m_iterIndices = new int[currentIterSpace];
			}

			java.util.Arrays.fill(m_iterIndices, 0);

			// Leaves always sit at depth m_nLevels - 1. Only that slot starts at -1, because the
			// leaf loop pre-increments its index before reading.
			m_iterIndices[(getRTree().m_nLevels) - 1] = -1;
		}

		/**
		 * Gets the current Item
		 */
		public Item get()
		{
			return m_cur;
		}

		/**
		 * Gets the next Item
		 */
		public Item getNext()
		{
			return m_cur = getNext(getRTree().m_root, 0);
		}

		/**
		 * Test if next Item
		 */
		public boolean next()
		{
			return getNext() != null;
		}

		/**
		 * Rewind : put in init state
		 */
		public void rewind()
		{
			init(m_eType, m_nRects, m_r1.left, m_r1.top, m_r1.right, m_r1.bottom, m_r2.left, m_r2.top, m_r2.right, m_r2.bottom);
		}

		/**
		 * Gets the next RTree Item
		 * 
		 * @param node
		 *            the node
		 * @param nLevel
		 *            A level
		 * @return item if test is true
		 */
		Item getNext(Node node, int nLevel)
		{
			// An empty tree has an empty root, so this returns before any child slot is read.
			if (getRTree().m_nItemCount == 0)
			{
				return null;
			}
			int nIndex = m_iterIndices[nLevel];
			try
			{
				// The type filter applies only at leaves, because inner nodes always report
				// eTypeNode.
				if (node.getLeaf() == null) // Node
				{
					for (;;)
					{
						Item item = node.m_children[nIndex];
						boolean test = true;
						// With 0 rectangles no case matches, so every subtree and item passes the
						// spatial test.
						switch (m_nRects)
						{
							case 1:
								test &= item.rtIntersects(m_r1);
								break;
							case 2:
								// The union is a cheap first test. An item that misses it cannot
								// touch either rectangle.
								test &= item.rtIntersects(m_union) && (item.rtIntersects(m_r1) || item.rtIntersects(m_r2));
						}
						if (test)
						{
							item = getNext(item.rtGetNode(), nLevel + 1);
							if (item != null)
							{
								return item;
							}
						}
						if (++nIndex >= node.m_nChildren)
						{
							break;
						}
					}
					nIndex = 0;
					return null;
				}
				else
				{
					// Leaf node
					for (;;)
					{
						if (++nIndex >= node.m_nChildren)
						{
							break;
						}
						Item item = node.m_children[nIndex];
						boolean test = (!m_bCheckType || (item.rtGetType() == m_eType));
						if (test)
						{
							switch (m_nRects)
							{
								case 1:
									test = item.rtIntersects(m_r1);
									break;
								case 2:
									test = item.rtIntersects(m_union) && (item.rtIntersects(m_r1) || item.rtIntersects(m_r2));
							}
							if (test)
							{
								return item;
							}
						}
					}
				}
				nIndex = -1;
				return null;
			}
			finally
			{
				// Each level keeps its own resume position, so the next call re-enters the same
				// child path where the last one stopped. Leaves use a pre-increment and rest at
				// -1; inner nodes resume on the child they were last in and rest at 0 once they
				// are exhausted.
				m_iterIndices[nLevel] = nIndex;
			}
		}
	}

	/**
	 * The classical lockable iterator. This differs from the Volatile
	 * <tt>Iterator</tt> by the lockable feature of the <tt>RTree</tt>.
	 */
	public final static class Iterator extends BaseIterator
	{
		private final RTree m_rtree;

		/**
		 * The next iterator in the free list
		 */
		Iterator 	m_nextFree;
		
		boolean		m_bHasLock;

		/**
		 * A constructor
		 * 
		 * @param rtree
		 *            the <tt>RTree</tt>
		 */
		Iterator(RTree rtree)
		{
			m_rtree = rtree;
		}

		/**
		 * Returns this iterator to the free list and releases the lock
		 */
		public void release()
		{
			// Each iterator from getIterator is released once. This puts it back on the free list
			// for reuse and drops the tree's lock count.
			m_cur = null;

			m_nextFree = getRTree().m_firstFreeIterator;

			getRTree().m_firstFreeIterator = this;

			getRTree().releaseLock();

			m_bHasLock = false;
		}

		@Override
		protected void finalize() throws Throwable
		{
			super.finalize();
		}

		/**
		 * Accessor for assignation and rewind
		 * 
		 * @param eType
		 *            A type specifier
		 * @param nRects
		 *            a number of rectangles
		 * @param left1
		 *            coordinate
		 * @param top1
		 *            Coordinate
		 * @param right1
		 *            Coordinate
		 * @param bottom1
		 *            Coordinate
		 * @param left2
		 *            Coordinate
		 * @param top2
		 *            Coordinate
		 * @param right2
		 *            Coordinate
		 * @param bottom2
		 *            Coordinate
		 */
		void init(Item.EType eType, int nRects, long left1, long top1, long right1, long bottom1, long left2, long top2, long right2, long bottom2)
		{
			super.init(eType, nRects, left1, top1, right1, bottom1, left2, top2, right2, bottom2);

			// rewind calls init again, so the flag keeps one iterator from taking the lock twice.
			if (m_bHasLock == false)
			{
			    getRTree().getLock();
			}

			m_bHasLock = true;
		}

		/**
		 * Accessor for RTree
		 * 
		 * @return A <tt>RTree</tt>
		 */
		protected RTree getRTree()
		{
			return m_rtree;
		}

	}

	/**
	 * A <tt>RTree.VolatileIterator</tt> iterates over a copy of the tree taken at
	 * creation, so it holds no lock and needs no release.
	 */
	public final static class VolatileIterator extends BaseIterator
	{
		private RTree m_rtreeCopy;

		/**
		 * A constructor
		 * 
		 * @param rtree
		 *            A <tt>RTree</tt>
		 */
		VolatileIterator(RTree rtree)
		{
			// Iterates over a private copy of the tree's nodes. The leaves share the same item
			// objects, so later changes to the tree's shape are not seen, but changes inside items
			// are.
			m_rtreeCopy = new RTree();

			m_rtreeCopy.directCopy(rtree, CopyInfo.getCopyInfo());
		}

		/**
		 * Accessor for RTree
		 * 
		 * @return A <tt>RTree</tt>
		 */
		protected RTree getRTree()
		{
			return m_rtreeCopy;
		}
	}

	/**
	 * An <tt>Item</tt> in a <tt>RTree</tt>. An <tt>Item</tt> represents a
	 * <tt>Mutable</tt> with a rectangular, axis-ooriented bounding box in a
	 * <tt>RTree</tt>.
	 */
	public interface Item extends Mutable
	{

		/**
		 * Called when the item is added to a tree
		 * 
		 * @param tree
		 *            A tree
		 */
		void rtOnAdd(RTree tree);

		/**
		 * Called when the item is removed from a tree
		 * 
		 * @param tree
		 *            A tree
		 */
		void rtOnRemove(RTree tree);

		/**
		 * <tt>Item</tt> Accessor
		 */
		Node rtGetNode();

		/**
		 * Accessor for type
		 */
		EType rtGetType();

		/**
		 * Answers the union of the <tt>Item</tt>
		 * 
		 * @param item
		 *            a <tt>Item</tt>
		 */
		long rtGetUnionArea(Item item);

		/**
		 * Answers the intersection of the <tt>Item</tt>
		 * 
		 * @param item
		 *            a <tt>Item</tt>
		 */
		long rtGetIntersectionArea(Item item);

		/**
		 * Accessor for area
		 */
		long rtGetArea();

		/**
		 * Accessor for rectangle
		 */
		void rtGetRect(LRect r);

		/**
		 * Answers the union of the <tt>LRect</tt>
		 * 
		 * @param r
		 *            a <tt>LRect</tt>
		 */
		long rtGetUnionArea(LRect r);

		/**
		 * Union the <tt>LRect</tt>
		 * 
		 * @param r
		 *            a <tt>LRect</tt>
		 */
		void rtUnion(LRect r);

		/**
		 * Test for intersection
		 */
		boolean rtIntersects(LRect r);

		/**
		 * Test for containment
		 */
		boolean rtIsContainedBy(LRect r);

		/**
		 * Test for point containment
		 */
		boolean rtContains(LPoint point);

		/**
		 * A type of <tt>Item</tt>
		 */
		class EType extends com.f1j.util.Enum
		{
			/**
			 * A constructor
			 */
			public EType()
			{}

			/**
			 * A constructor
			 * 
			 * @param ref
			 *            A reference
			 * @param value
			 *            The value
			 */
			public EType(Class ref, int value)
			{
				super(ref, value);
			}
		}
	}

	/**
	 * Accessor for Node
	 */
	Node getNode(Node parent)
	{
		// get a Node from the free list if possible, otherwise allocate a new Node
		Node tempNode = null;

		if (m_firstFreeNode == null)
		{
			tempNode = new Node();
		}
		else
		{
			tempNode = m_firstFreeNode;
			
			// The link is cleared before init so the recycled node does not keep a stale next
			// pointer.
			m_firstFreeNode = tempNode.getNext();
			tempNode.setNext(null);
		}
		
		tempNode.init(parent, m_nMaxChildren);

		return tempNode;
	}

	/**
	 * Accessor for Leaf
	 */
	Leaf getLeaf(Node parent)
	{
		// get a Leaf from the free list if possible, otherwise allocate a new Leaf
		Leaf tempLeaf = null;
		
		if (m_firstFreeLeaf == null)
		{
			tempLeaf = new Leaf();
		}
		else
		{
			// Only leaves are pushed on this list, so the link read through getNext is a Leaf and
			// getLeaf() returns it.
			tempLeaf = m_firstFreeLeaf;

			// -->synonymous with next in free list
			
			m_firstFreeLeaf = (tempLeaf.getNext()==null)?null:tempLeaf.getNext().getLeaf();
			tempLeaf.setNext(null);
		}
		tempLeaf.init(parent, m_nMaxChildren);
		return tempLeaf;
	}

	/**
	 * A constructor
	 */
	public RTree()
	{
		this(kMinChildren, kMaxChildren);
	}
	

	/**
	 * A constructor with arguments
	 * 
	 * @param nMinChildren
	 *            a minimum of children
	 * @param nMaxChildren
	 *            a maximum of children
	 */
	public RTree(int nMinChildren, int nMaxChildren)
	{
		m_nMinChildren = nMinChildren;

		m_nMaxChildren = nMaxChildren;

		init();
	}

	/**
	 * Constructor required by <tt>newInstance</tt>
	 * 
	 * @param source
	 *            A <tt>RTree</tt>
	 * @param info
	 *            A <tt>CopyInfo</tt>
	 */
	protected RTree(RTree source, CopyInfo info)
	{
		super(source, info);
		m_nMinChildren = source.m_nMinChildren;
		m_nMaxChildren = source.m_nMaxChildren;
		init();
		m_bNewInstance = true;
		m_bUndoCopy = ((info != null) && info.isUndoSave());
	}

	/**
	 * Creates an empty root leaf.
	 */
	private void init()
	{
		// Create the root node
		
		m_root = getLeaf(null);
		// A single root leaf makes one level, and the leaves sit at depth m_nLevels - 1.
		m_nLevels = 1;
		m_nItemCount = 0;
	}

	/**
	 * Creates a new, empty instance of this object.
	 * 
	 * @see Obj
	 */
	public Mutable newInstance(CopyInfo info)
	{
		return new RTree(this, info);
	}

	/**
	 * Creates a new instance and preallocates it for a copy of this object.
	 * 
	 * @see Obj
	 */
	final public Mutable deepNewInstance(CopyInfo info)
	{
		RTree copy = (RTree) newInstance(info);
		copy.preallocateForCopy(this, info);
		return copy;
	}

	/**
	 * Creates a new instance holding a shallow copy of this object.
	 * 
	 * @see Obj
	 */
	public Const shallowClone(CopyInfo info)
	{
		RTree instance = (RTree) newInstance(info);
		instance.shallowCopy(this, info);
		return instance;
	}

	/**
	 * Creates a new instance holding a direct copy of this object.
	 * 
	 * @see Obj
	 */
	public Const directClone(CopyInfo info)
	{
		RTree copy = (RTree) newInstance(info);
		copy.directCopy(this, info);
		return copy;
	}
	
	/**
	 * Get the lock
	 */
	void getLock()
	{
		synchronized (this)
		{
			m_nLockCount++;
		}
	}

	/**
	 * Release the lock
	 */
	void releaseLock()
	{
		synchronized (this)
		{
			m_nLockCount--;
		}
	}

	/**
	 * Whether an iterator holds the lock
	 */
	boolean isLocked()
	{
		return m_nLockCount > 0;
	}

	/**
	 * Find item point
	 */
	public Item findItem(LPoint pt, Item.EType eType)
	{
		return m_root.findItem(pt, eType);
	}

	/**
	 * Find item rect
	 * 
	 * @param rect
	 *            a RECT
	 * @param eType
	 *            possible type
	 * @return item
	 */
	public Item findItem(LRect rect, Item.EType eType)
	{
		return findItem(rect.left, rect.top, rect.right, rect.bottom, eType);
	}

	/**
	 * Find item
	 * 
	 * @param l1
	 *            coordinate
	 * @param t1
	 *            coordinate
	 * @param r1
	 *            coordinate
	 * @param b1
	 *            coordinate
	 * @param eType
	 *            possible type
	 * @return item
	 */
	public Item findItem(long l1, long t1, long r1, long b1, Item.EType eType)
	{
		Iterator iter = getIterator(eType, l1, t1, r1, b1);
		// The iterator is released even if the search throws, so the lock count stays balanced.
		try
		{
			return iter.getNext();
		}
		finally
		{
			iter.release();
		}
	}

	/**
	 * Insert item
	 * 
	 * @param item
	 *            to insert
	 */
	public void insert(Item item)
	{
		// The count changes only after the insertion, including any split or growth of the root,
		// has finished.
		m_root.chooseLeaf(item).addItem(item);
		++m_nItemCount;
	}

	void grow(Node item)
	{
		// The tree gains a level: a new inner root holds the old root and its split-off sibling.
		Node oldRoot = m_root;

		m_root = getNode(null);
		m_root.makeChild(oldRoot);
		m_root.makeChild(item);
		++m_nLevels;
	}

	/**
	 * Delete item
	 * 
	 * @param item
	 *            to delete
	 */
	public void delete(Item item)
	{
		// An item not found in the tree changes nothing, including the count.
		Leaf leaf = m_root.findLeaf(item);
		if (leaf != null)
		{
			leaf.removeItem(item);
			leaf.condense();
			shrink();
			--m_nItemCount;
		}
	}

	/**
	 * Shrink the tree
	 */
	public void shrink()
	{
		// A root that is an inner node with a single child is redundant, so the child is promoted
		// and the tree loses a level.
		if (m_root.m_nChildren == 1 && m_root.getLeaf() == null)
		{
			Node oldRoot = m_root;
			
			m_root = m_root.m_children[0].rtGetNode();
			m_root.setParent(null);
			--m_nLevels;
			// The old root is cleared and then released, in that order, so the free-list link
			// written by release survives.
			oldRoot.shallowClear();
			oldRoot.release();
		}
	}

	/**
	 * Returns an iterator over the items intersecting the given rectangles
	 * 
	 * @param eType
	 *            and 2 LRects, null if none
	 * @return new iterator
	 */
	public Iterator getIterator(Item.EType eType, LRect l1, LRect l2)
	{
		// When l2 is given, l1 must be given too, because its fields are read.
		return ((l2 == null)) ?
			((l1 == null)) ? getIterator(eType) : getIterator(eType, l1.left, l1.top, l1.right, l1.bottom) :
			getIterator(eType, l1.left, l1.top, l1.right, l1.bottom, l2.left, l2.top, l2.right, l2.bottom);
	}

	/**
	 * @return new iterator
	 */
	public Iterator getIterator()
	{
		return getIterator(null);
	}

	/**
	 * @param eType
	 *            subtype
	 * @return new iterator
	 */
	public Iterator getIterator(Item.EType eType)
	{
		Iterator iter = null;
		
		if (m_firstFreeIterator == null)
		{
			iter = new Iterator(this);
		}
		else
		{
			iter = m_firstFreeIterator;
			m_firstFreeIterator = iter.m_nextFree;
		}

		iter.init(eType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		return iter;
	}

	/**
	 * @param eType
	 *            subtype
	 * @return new iterator over one rectangle
	 */
	public Iterator getIterator(Item.EType eType, long l1, long t1, long r1, long b1)
	{
		Iterator iter = null;
		
		if (m_firstFreeIterator == null)
		{
			iter = new Iterator(this);
		}
		else
		{
			iter = m_firstFreeIterator;
			m_firstFreeIterator = iter.m_nextFree;
		}
		iter.init(eType, 1, l1, t1, r1, b1, l1, t1, r1, b1);
		return iter;
	}

	/**
	 * @param eType
	 *            subtype
	 * @return new iterator over two rectangles
	 */
	public Iterator getIterator(Item.EType eType, long l1, long t1, long r1, long b1, long l2, long t2, long r2, long b2)
	{
		Iterator iter = null;
		
		if (m_firstFreeIterator == null)
		{
			iter = new Iterator(this);
		}
		else
		{
			iter = m_firstFreeIterator;
			m_firstFreeIterator = iter.m_nextFree;
		}

		iter.init(eType, 2, l1, t1, r1, b1, l2, t2, r2, b2);
		return iter;
	}

	/**
	 * Returns a volatile iterator over the items intersecting the given rectangles
	 * 
	 * @param eType
	 *            and 2 LRects, null if none
	 * @return new iterator
	 */
	public VolatileIterator getVolatileIterator(Item.EType eType, LRect l1, LRect l2)
	{
		return ((l2 == null)) ?
			((l1 == null)) ? getVolatileIterator(eType) : getVolatileIterator(eType, l1.left, l1.top, l1.right, l1.bottom) :
			getVolatileIterator(eType, l1.left, l1.top, l1.right, l1.bottom, l2.left, l2.top, l2.right, l2.bottom);
	}

	/**
	 * @return new iterator
	 */
	public VolatileIterator getVolatileIterator()
	{
		return getVolatileIterator(null);
	}

	/**
	 * @param eType
	 *            subtype
	 * @return new iterator
	 */
	public VolatileIterator getVolatileIterator(Item.EType eType)
	{
		VolatileIterator iter = new VolatileIterator(this);

		iter.init(eType, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		
		return iter;
	}

	/**
	 * @param eType
	 *            subtype
	 * @return new iterator over one rectangle
	 */
	public VolatileIterator getVolatileIterator(Item.EType eType, long left1, long top1, long right1, long bottom1)
	{
		VolatileIterator iter = new VolatileIterator(this);
		
		iter.init(eType, 1, left1, top1, right1, bottom1, left1, top1, right1, bottom1);
		
		return iter;
	}

	/**
	 * @param eType
	 *            subtype
	 * @return new iterator over two rectangles
	 */
	public VolatileIterator getVolatileIterator(Item.EType eType, long left1, long top1, long right1, long bottom1, long left2, long top2, long right2, long bottom2)
	{
		VolatileIterator iter = new VolatileIterator(this);
		
		iter.init(eType, 2, left1, top1, right1, bottom1, left2, top2, right2, bottom2);
		
		return iter;
	}

	/**
	 * Not supported.
	 */
	public void deepClear()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Clears the tree, notifying the items.
	 */
	public void clear()
	{
		clear(true);
	}

	/**
	 * Clear the whole tree.
	 * 
	 * @param notifyItems
	 *            true is for UI and Undo
	 */
	public void clear(boolean notifyItems)
	{
		m_root.clear(notifyItems);
		m_root.release();
		m_root = getLeaf(null);
		m_nLevels = 1;
		m_nItemCount = 0;
	}

	/**
	 * Verifies the consistency of this RTree object
	 * 
	 * @return true
	 */
	public boolean assertValid()
	{
		return assertValid(true);
	}

	/**
	 * Verifies the consistency of this RTree object
	 * 
	 * @return true
	 */
	public boolean assertValid(boolean deep)
	{
		return true;
	}

	/**
	 * Checks that the tree contains the item.
	 * 
	 * @param item
	 *            The item to be found
	 * @return true
	 */
	public boolean assertContains(Item item, boolean deep)
	{
		return true;
	}

	/**
	 * Dumps nothing.
	 * 
	 * @param ps
	 *            the print stream
	 * @param psLeadIn
	 *            the first line insert
	 */
	public void dump(PrintStream ps, String psLeadIn)
	{}

	/**
	 * Not supported.
	 * 
	 * @param source
	 *            A source <tt>RTree</tt>
	 * @param info
	 *            A <tt>CopyInfo</tt> object
	 */
	public void preallocateForCopy(Const source, CopyInfo info)
	{
		throw new UnsupportedOperationException();
	}


	/**
	 * Not supported.
	 * 
	 * @param source
	 *            A source <tt>Mutable</tt>
	 * @param info
	 *            A <tt>CopyInfo</tt> object
	 */
	public void copy(Const source, CopyInfo info)
	{
		throw new UnsupportedOperationException();
	}

	

	/**
	 * Shallow copy for undo management a <tt>RTree</tt> from another
	 * 
	 * @param source
	 *            A RTree
	 * @param info
	 *            A <tt>CopyInfo</tt> object used to specify copy form instructions
	 */
	public void shallowCopy(Const source, CopyInfo info)
	{
		RTree tree = (RTree) source;

		m_bUndoCopy = ((info != null) && info.isUndoSave());
		
		m_bNewInstance = false;

		// If copying for undo then don't notify the items.
		clear(!info.isUndo());

		m_nMinChildren = tree.m_nMinChildren;
		m_nMaxChildren = tree.m_nMaxChildren;
		m_nLevels = tree.m_nLevels;
		m_nItemCount = tree.m_nItemCount;
		
		m_root.release();
		
		m_root = ((tree.m_root.getLeaf() == null) ? getNode(null) : getLeaf(null));

		m_root.shallowCopy(tree.m_root, info);
	}

	/**
	 * Performs a direct shallow copy of this object with a given source
	 * 
	 * @param source
	 *            A source <tt>RTree</tt>
	 * @param info
	 *            A <tt>CopyInfo</tt> object
	 */
	public void directCopy(Const source, CopyInfo info)
	{
		RTree tree = (RTree) source;

		m_bUndoCopy = ((info != null) && info.isUndoSave());
		m_bNewInstance = false;

		clear(false);

		m_nMinChildren = tree.m_nMinChildren;
		m_nMaxChildren = tree.m_nMaxChildren;
		m_nLevels = tree.m_nLevels;
		m_nItemCount = tree.m_nItemCount;

		m_root.release();
		
		m_root = (tree.m_root.getLeaf() == null) ? getNode(null) : getLeaf(null);
		
		m_root.directCopy(tree.m_root, info);
	}


	/**
	 * Retruns the count of elements
	 * 
	 * @return this.m_nItemCount
	 */
	public int getItemCount()
	{
		return m_nItemCount;
	}

	/**
	 * Returns a clone of the item.
	 * 
	 * @param item
	 *            A <tt>Item</tt> to be cloned
	 * @param info
	 *            A <tt>CopyInfo</tt> object used to specify copy form instructions
	 * @return A clone of the item
	 */
	protected Item getClone(Item item, CopyInfo info)
	{
		return (Item) item.clone(info);
	}

}
