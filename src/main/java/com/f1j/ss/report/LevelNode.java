package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoModifier;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfoModifier;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.StringToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of the chain of levels a GroupingModel keeps: the range node, the group nodes and the
 * row node, each the parent of the next. The operations of GroupingModel.Group (inserting,
 * moving and deleting groups) work on this chain and tell the model's listeners.
 */
public abstract class LevelNode extends GroupingLevel implements GroupingModel.Group
{
	private GroupNode m_parent;

	protected LevelNode(StringToken name, GroupNode parent)
	{
		super(name);
		m_parent = parent;
	}

	protected LevelNode(LevelNode src, CopyInfo copyInfo)
	{
		super(src, copyInfo);
		// The parent becomes the copy's counterpart of the source's parent, as getDstCopy gives
		// it.
		m_parent = (GroupNode) Helpers.getDstCopy(src.m_parent, copyInfo);
	}

	public GroupNode getParent()
	{
		return m_parent;
	}

	public GroupNode getParentNode()
	{
		return m_parent;
	}

	void setParentNode(GroupNode parent)
	{
		m_parent = parent;
	}

	public LevelNode getFirstChildNode()
	{
		return (LevelNode) getFirstChild();
	}

	/**
	 * @return the model of the chain, held by the range node.
	 */
	GroupingModel getModel()
	{
		LevelNode node = this;
		// Only the root of the chain, the range node, holds the model.
		while (node.getParentNode() != null)
			node = node.getParentNode();
		return ((GroupNode) node).getRangeModel();
	}

	/**
	 * True when the internal name (the name the level is bound to) is name.
	 */
	protected boolean equalsInternalName(String name)
	{
		return getInternalName().equals(name);
	}

	protected String getInternalName()
	{
		return getName();
	}

	/**
	 * Visits this node, then outward (toward the range) or inward (toward the rows).
	 */
	protected abstract boolean visit(Visitor visitor, GroupingModel.Group.EPosition position);

	protected abstract LevelNode findGroup(String groupName);

	protected abstract LevelNode findGroupInternal(String internalName);

	abstract RowNode getRowNode();

	public abstract boolean isGroupInfoSupported();

	public abstract GroupInfoModifier getGroupInfoModifier();

	public abstract boolean isSortingModelInfoSupported();

	public abstract SortingModelInfoModifier getSortingModelInfoModifier();

	public boolean isDetailRow()
	{
		return false;
	}

	/**
	 * The levels from the range in to the rows and back out to the range: each group once on the
	 * way in (its header) and once on the way out (its footer), the rows once.
	 */
	public Iterator getRoundTripIterator()
	{
		List nodes = new ArrayList();
		LevelNode node = this;
		while (node != null)
		{
			nodes.add(node);
			node = node.getFirstChildNode();
		}
		// The walk back starts at size - 2, so the innermost level appears once. For example,
		// Range, G1, Row gives Range, G1, Row, G1, Range.
		for (int i = nodes.size() - 2; i >= 0; i--)
			nodes.add(nodes.get(i));
		return nodes.iterator();
	}

	/*-------------------------------------------------------------------------
	 *	GroupingModel.Group
	 *-----------------------------------------------------------------------*/

	public boolean isInsertGroupEnabled(GroupingModel.Group.EPosition position)
	{
		return true;
	}

	/**
	 * Checks that a group may be inserted here; the node where it goes makes it.
	 */
	public GroupingModel.Group insertGroup(GroupingModelInfo.GroupInfo groupInfo, GroupingModel.Group.EPosition position)
		throws F1Exception
	{
		if (!isInsertGroupEnabled(position) || groupInfo == null)
			throw new F1Exception((short) 106);
		// A name already used anywhere in the model is refused. The check is skipped when the
		// chain has no model. The base only checks and returns null; the node that inserts builds
		// the group.
		GroupingModel model = getModel();
		if (model != null && model.findGroup(groupInfo.getName()) != null)
			throw new F1Exception((short) 57);
		return null;
	}

	public boolean isMoveSupported()
	{
		return true;
	}

	/**
	 * A group moves by trading places with the group next to it in that direction.
	 */
	public boolean isMoveEnabled(GroupingModel.Group.EPosition position)
	{
		if (!isMoveSupported())
			return false;
		// The neighbour outward is the parent and inward the first child. It must support moving
		// too, so a move stops at a level that does not.
		LevelNode other = position.isOuter() ? (LevelNode) getParentNode() : getFirstChildNode();
		return other != null && other.isMoveSupported();
	}

	public void move(GroupingModel.Group.EPosition position) throws F1Exception
	{
		if (!isMoveEnabled(position))
			throw new F1Exception((short) 106);
		// Both nodes must be group nodes; isMoveEnabled guarantees a movable neighbour on that
		// side.
		GroupNode self = (GroupNode) this;
		GroupNode other = (GroupNode) (position.isOuter() ? getParentNode() : getFirstChildNode());
		GroupNode outer = position.isOuter() ? other : self;
		GroupNode inner = position.isOuter() ? self : other;
		// The nodes above and below the pair are taken before any link changes. For example, with
		// Range→A→B→Row, A.move(Inner) gives Range→B→A→Row.
		GroupNode top = outer.getParentNode();
		LevelNode bottom = inner.getFirstChildNode();
		top.setChild(inner);
		inner.setParentNode(top);
		inner.setChild(outer);
		outer.setParentNode(inner);
		outer.setChild(bottom);
		bottom.setParentNode(outer);
		GroupingModel model = getModel();
		if (model != null)
			model.fireGroupMoved(this, position);
	}

	public boolean isDeleteSupported()
	{
		return true;
	}

	/**
	 * Takes the group out of the chain; its child moves up to its parent.
	 */
	public void delete() throws F1Exception
	{
		if (!isDeleteSupported())
			throw new F1Exception((short) 106);
		// The model is found before unlinking, since getModel() walks the parents this method
		// cuts.
		GroupingModel model = getModel();
		GroupNode parent = getParentNode();
		LevelNode child = getFirstChildNode();
		parent.setChild(child);
		child.setParentNode(parent);
		if (model != null)
			model.fireGroupDeleted(this);
		// The parent is cleared only after the listeners were told, so they still see where the
		// node was.
		setParentNode(null);
	}
}
