/*
 * RowNode is the detail-row leaf of a grouping level tree. It has no child, and name lookups match
 * only itself. Its own sorting settings are read and replaced through a modifier object. A visit
 * calls the visitor on this node and then walks up through the parent unless the position is
 * inner. Inserting a group is allowed only at outer positions and is passed on to the parent as an
 * inner insert.
 */
package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoModifier;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.SortingModelInfoImpl;
import com.f1j.data.query.SortingModelInfoModifier;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.StringToken;

class RowNode extends LevelNode {
	/**
	 * The sort settings this node owns. They are filled by sharedCopy and otherwise change only
	 * through the modifier's applySortingModelInfo.
	 */
	private final SortingModelInfo m_sortingModelInfo = new SortingModelInfoImpl();

	protected RowNode(RowNode p_rhs, CopyInfo copyinfo) {
		super(p_rhs, copyinfo);
	}

	public RowNode(StringToken p_name, GroupNode p_parent) {
		super(p_name, p_parent);
	}

	public Mutable sharedNewInstance(CopyInfo copyinfo) {
		return new RowNode(this, copyinfo);
	}

	public void sharedCopy(Const p_rhs, CopyInfo copyinfo) {
		RowNode c = (RowNode) p_rhs;

		// The source's sort settings go into this node's own instance first, then the superclass
		// copies the remaining state.
		m_sortingModelInfo.copy(c.m_sortingModelInfo, copyinfo);

		super.sharedCopy(p_rhs, copyinfo);
	}

	public boolean isRowGroup() {
		return true;
	}

	public GroupingLevel getFirstChild() {
		return null;
	}

	public boolean isFirstGroup() {
		// A detail row counts as the first group only when its parent is a range group.
		return getParent().isRangeGroup();
	}

	protected boolean visit(final Visitor p_visitor, GroupingModel.Group.EPosition p_position) {
		boolean shouldContinue = p_visitor.onVisit(this);

		// A false from the visitor ends the walk without touching the parent. For an inner
		// position the walk stops here with true. Otherwise the parent node is visited with the
		// same position, and its answer is returned.
		if (shouldContinue)
			shouldContinue = p_position.isInner() ? true : getParentNode().visit(p_visitor, p_position);
		return shouldContinue;
	}

	protected LevelNode findGroup(String p_groupName) {
		return getName().equals(p_groupName) ? this : null;
	}

	protected LevelNode findGroupInternal(String p_internalName) {
		return equalsInternalName(p_internalName) ? this : null;
	}

	@Override
	public boolean isGroupInfoSupported() {
		return false;
	}

	@Override
	public GroupInfoModifier getGroupInfoModifier() {
		return null;
	}

	@Override
	public boolean isSortingModelInfoSupported() {
		return true;
	}

	@Override
	public SortingModelInfoModifier getSortingModelInfoModifier() {
		return new SortingModelInfoModifier() {
			@Override
			public SortingModelInfo getSortingModelInfo() {
				// Callers get a new instance built from the stored settings. Edits to it reach
				// this node only when passed back through applySortingModelInfo.
				return new SortingModelInfoImpl(m_sortingModelInfo);
			}

			@Override
			public void applySortingModelInfo(SortingModelInfo p_info) {
				m_sortingModelInfo.set(p_info);
			}
		};
	}

	@Override
	RowNode getRowNode() {
		return this;
	}

	public boolean isDetailRow() {
		return true;
	}
	
	//operations
	
	public boolean isMoveSupported() {
		return false;
	}
	
	public boolean isInsertGroupEnabled(GroupingModel.Group.EPosition p_position) {
		// Only outer positions qualify, and then only if the superclass also allows the insert.
		return p_position.isOuter() && super.isInsertGroupEnabled(p_position);
	}
	
	public GroupingModel.Group insertGroup(GroupingModelInfo.GroupInfo p_groupInfo, GroupingModel.Group.EPosition p_position) throws F1Exception {
		// The superclass result is not returned. The caller gets the group that the parent inserts
		// at the inner position.
		super.insertGroup(p_groupInfo, p_position);
		return getParent().insertGroup(p_groupInfo, GroupingModel.Group.EPosition.Inner);
	}

	public boolean isDeleteSupported() {
		return false;
	}
	
}
