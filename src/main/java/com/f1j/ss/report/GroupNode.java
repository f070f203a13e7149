package com.f1j.ss.report;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupInfoModifier;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.SortingModelInfoModifier;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.StringToken;

/**
 * A group of a report's grouping (rows with the same value of the group's key field), or the
 * range itself: the outermost node, which holds the model and takes no group info.
 */
public class GroupNode extends LevelNode
{
	private LevelNode m_child;
	private GroupingModelInfoImpl.GroupInfoImpl m_groupInfo;
	private final boolean m_isRange;
	private transient GroupingModel m_model;

	/**
	 * The range node of a model.
	 */
	GroupNode(GroupingModel model, StringToken name)
	{
		// The range has no parent and no group info.
		super(name, null);
		m_model = model;
		m_isRange = true;
	}

	/**
	 * A group of the given info under parent.
	 */
	GroupNode(StringToken name, GroupNode parent, GroupingModelInfo.GroupInfo groupInfo)
	{
		super(name, parent);
		m_isRange = false;
		m_groupInfo = new GroupingModelInfoImpl.GroupInfoImpl(groupInfo);
	}

	protected GroupNode(GroupNode src, CopyInfo copyInfo)
	{
		// Only the range flag is copied here. Everything else comes from sharedCopy.
		super(src, copyInfo);
		m_isRange = src.m_isRange;
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new GroupNode(this, copyInfo);
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		GroupNode node = (GroupNode) src;
		// The group info is copied, not shared, so editing the copy leaves the source alone.
		m_groupInfo = node.m_groupInfo == null ? null : new GroupingModelInfoImpl.GroupInfoImpl(node.m_groupInfo);
		super.sharedCopy(src, copyInfo);
		// Cloning with the same copy info copies the whole chain below this node.
		m_child = Helpers.clone(node.m_child, copyInfo);
		// The model becomes its copy in the same copy info.
		m_model = (GroupingModel) Helpers.getDstCopy(node.m_model, copyInfo);
	}

	GroupingModel getRangeModel()
	{
		return m_model;
	}

	void setRangeModel(GroupingModel model)
	{
		m_model = model;
	}

	void setChild(LevelNode child)
	{
		m_child = child;
	}

	public GroupingLevel getFirstChild()
	{
		return m_child;
	}

	public boolean isRangeGroup()
	{
		return m_isRange;
	}

	/**
	 * The group info of a group (null for the range).
	 */
	GroupingModelInfo.GroupInfo getGroupInfo()
	{
		return m_groupInfo;
	}

	protected String getInternalName()
	{
		// The internal name is the key name when there is one, else the display name.
		return m_groupInfo != null && m_groupInfo.getKeyName() != null ? m_groupInfo.getKeyName() : getName();
	}

	protected boolean visit(Visitor visitor, GroupingModel.Group.EPosition position)
	{
		if (!visitor.onVisit(this))
			return false;
		// Inner positions walk down through the children and outer ones up through the parents.
		// The walk ends at the chain's end or when the visitor returns false.
		LevelNode next = position.isInner() ? getFirstChildNode() : (LevelNode) getParentNode();
		return next == null || next.visit(visitor, position);
	}

	protected LevelNode findGroup(String groupName)
	{
		if (getName().equals(groupName))
			return this;
		return m_child == null ? null : m_child.findGroup(groupName);
	}

	protected LevelNode findGroupInternal(String internalName)
	{
		if (equalsInternalName(internalName))
			return this;
		return m_child == null ? null : m_child.findGroupInternal(internalName);
	}

	RowNode getRowNode()
	{
		return m_child == null ? null : m_child.getRowNode();
	}

	public boolean isGroupInfoSupported()
	{
		return !m_isRange;
	}

	/**
	 * Gives the group info as a copy; setting one renames the group and tells the model.
	 */
	public GroupInfoModifier getGroupInfoModifier()
	{
		if (m_isRange)
			return null;
		return new GroupInfoModifier()
		{
			public GroupingModelInfo.GroupInfo getGroupInfo()
			{
				// A copy, so edits reach the group only through setGroupInfo.
				return new GroupingModelInfoImpl.GroupInfoImpl(m_groupInfo);
			}

			public void setGroupInfo(GroupingModelInfo.GroupInfo groupInfo) throws F1Exception
			{
				GroupingModel model = getModel();
				LevelNode same = model == null ? null : model.findGroup(groupInfo.getName());
				// Group names are unique in a model. Giving this group another group's name fails.
				if (same != null && same != GroupNode.this)
					throw new F1Exception((short) 57);
				// The old info goes to the listeners with the change.
				GroupingModelInfoImpl.GroupInfoImpl old = m_groupInfo;
				m_groupInfo = new GroupingModelInfoImpl.GroupInfoImpl(groupInfo);
				setNameToken(new StringToken(model == null ? null : model.getGroup(), groupInfo.getName()));
				if (model != null)
					model.fireGroupChanged(GroupNode.this, old);
			}

			public boolean isDataBindingValid(GroupingModelInfo.GroupInfo groupInfo)
			{
				GroupingModel model = getModel();
				return model == null || model.isDataBindingValid(groupInfo);
			}
		};
	}

	public boolean isSortingModelInfoSupported()
	{
		return false;
	}

	public SortingModelInfoModifier getSortingModelInfoModifier()
	{
		return null;
	}

	public boolean isMoveSupported()
	{
		return !m_isRange;
	}

	public boolean isDeleteSupported()
	{
		return !m_isRange;
	}

	/**
	 * The range takes new groups only inside it.
	 */
	public boolean isInsertGroupEnabled(GroupingModel.Group.EPosition position)
	{
		// Nothing can go outside the range.
		return !m_isRange || position.isInner();
	}

	/**
	 * Inserts a new group inside (between this node and its child) or outside (between its
	 * parent and this node).
	 */
	public GroupingModel.Group insertGroup(GroupingModelInfo.GroupInfo groupInfo, GroupingModel.Group.EPosition position)
		throws F1Exception
	{
		super.insertGroup(groupInfo, position);
		GroupingModel model = getModel();
		// Example: for A above B, inner on A and outer on B both give A, new group, B.
		GroupNode parent = position.isInner() ? this : getParentNode();
		LevelNode child = position.isInner() ? m_child : this;
		GroupNode group = new GroupNode(new StringToken(model == null ? null : model.getGroup(), groupInfo.getName()), parent, groupInfo);
		// The parent points down to the new group, the new group to the child, and the child back
		// up to the new group.
		parent.setChild(group);
		group.setChild(child);
		child.setParentNode(group);
		if (model != null)
			model.fireGroupInserted(group);
		return group;
	}

	ESortType getSortType()
	{
		// Null for the range, which has no group info.
		return m_groupInfo == null ? null : m_groupInfo.getSortInfo().getSortType();
	}
}
