package com.f1j.ss.report;

import com.f1j.data.BifReader;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcIdentifierSourceImpl;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.StringToken;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * The grouping of a report: a chain of levels from the range node, through one group node per
 * group (outermost first), to the row node of the detail rows. Groups are inserted, moved,
 * changed and deleted through the GroupingModel.Group operations of the nodes; the listeners
 * hear of each change.
 */
public class GroupingModel extends SharedObj
{
	/**
	 * A level of the grouping as the designer works on it.
	 */
	public static interface Group
	{
		/**
		 * Where, relative to a group, another goes: outside it (toward the range) or inside it
		 * (toward the rows).
		 */
		public static final class EPosition extends com.f1j.util.Enum
		{
			private EPosition(short value)
			{
				super(value);
			}

			public static final EPosition Outer = new EPosition((short) 0);
			public static final EPosition Inner = new EPosition((short) 1);

			public boolean isOuter()
			{
				return this == Outer;
			}

			public boolean isInner()
			{
				return this == Inner;
			}
		}

		String getName();

		boolean isRangeGroup();

		boolean isRowGroup();

		boolean isGroupInfoSupported();

		com.f1j.data.query.GroupInfoModifier getGroupInfoModifier();

		boolean isSortingModelInfoSupported();

		com.f1j.data.query.SortingModelInfoModifier getSortingModelInfoModifier();

		boolean isInsertGroupEnabled(EPosition position);

		Group insertGroup(GroupingModelInfo.GroupInfo groupInfo, EPosition position) throws F1Exception;

		boolean isMoveSupported();

		boolean isMoveEnabled(EPosition position);

		void move(EPosition position) throws F1Exception;

		boolean isDeleteSupported();

		void delete() throws F1Exception;
	}

	/**
	 * Told of the changes of the grouping.
	 */
	public static interface Listener extends EventListener
	{
		void onGroupInserted(GroupingModel groupModel, Group groupNode);

		void onGroupDeleted(GroupingModel groupModel, Group groupNode);

		void onGroupMoved(GroupingModel groupModel, Group groupNode, Group.EPosition where);

		void onGroupChanged(GroupingModel groupModel, Group groupNode, GroupingModelInfo.GroupInfo groupInfo);
	}

	/**
	 * The listeners of a model.
	 */
	public static class ListenerList
	{
		private final List m_listeners = new ArrayList();

		public void addListener(Listener listener)
		{
			if (!m_listeners.contains(listener))
				m_listeners.add(listener);
		}

		public void removeListener(Listener listener)
		{
			m_listeners.remove(listener);
		}

		Listener[] get()
		{
			return (Listener[]) m_listeners.toArray(new Listener[m_listeners.size()]);
		}
	}

	/**
	 * The identifiers (GroupingLevel.getCalcIdentifier()) of the levels of an enumeration of
	 * grouping levels.
	 */
	public static class Enumeration implements java.util.Enumeration
	{
		private final java.util.Enumeration m_levels;

		public Enumeration(java.util.Enumeration levels)
		{
			m_levels = levels;
		}

		public boolean hasMoreElements()
		{
			return m_levels.hasMoreElements();
		}

		public Object nextElement()
		{
			return ((GroupingLevel) m_levels.nextElement()).getCalcIdentifier();
		}
	}

	private static final String kRangeName = "Range";
	private static final String kRowName = "Row";

	private GroupNode m_range;
	private ResultSetModel m_namespace;
	private final transient ListenerList m_listeners = new ListenerList();

	private GroupingModel(com.f1j.util.Group group, boolean makeChain)
	{
		m_group = group;
		if (makeChain)
		{
			// Only the range node is built with the model. Every node finds the model by walking
			// up to the range.
			m_range = new GroupNode(this, new StringToken(group, kRangeName));
			RowNode row = new RowNode(new StringToken(group, kRowName), m_range);
			m_range.setChild(row);
		}
	}

	private final com.f1j.util.Group m_group;

	/**
	 * A grouping with the groups of the info, outermost first, and its detail sorting.
	 */
	public GroupingModel(com.f1j.util.Group group, GroupingModelInfo info)
	{
		this(group, true);
		try
		{
			applyGroupingModelInfo(info);
		}
		catch (F1Exception e)
		{
			// an info never holds two groups of one name
		}
	}

	/**
	 * A grouping on the given names (StringToken or String), outermost first; the names are
	 * also the key fields.
	 */
	public GroupingModel(com.f1j.util.Group group, List groupNames, ResultSetModel namespace, GroupingModelInfo detail)
	{
		this(group, true);
		m_namespace = namespace;
		GroupNode parent = m_range;
		// With no names, the model holds only the range and the rows.
		for (int i = 0; groupNames != null && i < groupNames.size(); i++)
		{
			// toString gives the name for a StringToken or a String alike.
			String name = groupNames.get(i).toString();
			GroupingModelInfoImpl.GroupInfoImpl info = new GroupingModelInfoImpl.GroupInfoImpl(name, name, null, null);
			// Each group goes inside the one before it, so the list order is outermost first. For
			// example, ["Region", "City"] gives Range, Region, City, Row.
			parent = appendGroup(parent, info);
		}
		if (detail != null)
			applyDetailSortingModelInfo(detail.getDetailSortingModelInfo());
	}

	/**
	 * A grouping on the given names, outermost first. The localized-names flag is kept for the
	 * names of the range and rows, which this model does not translate.
	 */
	public GroupingModel(com.f1j.util.Group group, List groupNames, boolean useLocalizedNameConstants)
	{
		// No namespace is given, so no key is checked against fields.
		this(group, groupNames, null, null);
	}

	/**
	 * Reads a grouping written by write(); sort types come from the query's grouping when it
	 * has the same groups.
	 */
	public GroupingModel(ResultSetModel namespace, boolean useLocalizedNameConstants, BifReader reader, CalcEngine engine,
		GroupingModelInfo queryInfo) throws java.io.IOException, F1Exception
	{
		this(namespace.getGroup(), true);
		m_namespace = namespace;
		BifBookReader in = reader.getBifBookReader();
		int count = in.getInt();
		GroupNode parent = m_range;
		for (int i = 0; i < count; i++)
		{
			String name = in.readString();
			String keyName = in.readString();
			String label = in.readString();
			com.f1j.data.query.ESortType sortType = null;
			// Sort types are matched by position only. If three groups were written and the query
			// has two, the third group gets no sort type.
			if (queryInfo != null && i < queryInfo.getGroupCount())
				sortType = queryInfo.getGroupInfo(i).getSortInfo().getSortType();
			parent = appendGroup(parent, new GroupingModelInfoImpl.GroupInfoImpl(keyName, name, label, sortType));
		}
		if (queryInfo != null)
			applyDetailSortingModelInfo(queryInfo.getDetailSortingModelInfo());
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		// The new model has no chain yet; sharedCopy clones it from the source.
		return new GroupingModel(m_group, false);
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		GroupingModel model = (GroupingModel) src;
		super.sharedCopy(src, copyInfo);
		// The cloned range must point back to this model, or getModel() on the copied nodes would
		// not reach this copy.
		m_range = Helpers.clone(model.m_range, copyInfo);
		if (m_range != null)
			m_range.setRangeModel(this);
		m_namespace = (ResultSetModel) Helpers.getDstCopy(model.m_namespace, copyInfo);
	}

	/**
	 * Puts a new group inside parent, right above the rows.
	 */
	private GroupNode appendGroup(GroupNode parent, GroupingModelInfo.GroupInfo info)
	{
		// The child is taken before setChild replaces it, so the new node can be linked above it.
		// For example, Range→Row becomes Range→Region→Row.
		LevelNode child = parent.getFirstChildNode();
		GroupNode node = new GroupNode(new StringToken(m_group, info.getName()), parent, info);
		parent.setChild(node);
		node.setChild(child);
		child.setParentNode(node);
		return node;
	}

	com.f1j.util.Group getGroup()
	{
		return m_group;
	}

	public ListenerList getListenerList()
	{
		return m_listeners;
	}

	public void setNamespace(ResultSetModel namespace)
	{
		m_namespace = namespace;
	}

	public LevelNode getRangeNode()
	{
		return m_range;
	}

	public RowNode getRowNode()
	{
		return m_range.getRowNode();
	}

	LevelNode findGroup(String name)
	{
		// A null name matches no group.
		return name == null ? null : m_range.findGroup(name);
	}

	/**
	 * A group's key must name a field of the result set, when the model knows its fields.
	 */
	boolean isDataBindingValid(GroupingModelInfo.GroupInfo info)
	{
		// Without a namespace or a key name, any group passes.
		return m_namespace == null || info.getKeyName() == null || m_namespace.getFieldIndex(info.getKeyName()) >= 0;
	}

	/**
	 * The levels from the range to the rows.
	 */
	public Array createGroupArray()
	{
		Array array = new Array(LevelNode.class);
		for (LevelNode node = m_range; node != null; node = node.getFirstChildNode())
			array.add(node);
		return array;
	}

	/**
	 * The names of the groups, outermost first; with the range and rows when asked.
	 */
	public StringToken[] getGroupNameTokens(boolean withRangeAndRows)
	{
		List names = new ArrayList();
		for (LevelNode node = m_range; node != null; node = node.getFirstChildNode())
			if (withRangeAndRows || (!node.isRangeGroup() && !node.isRowGroup()))
				names.add(node.getNameToken());
		return (StringToken[]) names.toArray(new StringToken[names.size()]);
	}

	/**
	 * The groups (outermost first) and the detail sorting, as an info.
	 */
	public GroupingModelInfo getGroupingModelInfo()
	{
		GroupingModelInfoImpl info = new GroupingModelInfoImpl();
		// The walk starts below the range and stops at the rows, so every node in it is a
		// GroupNode.
		for (LevelNode node = m_range.getFirstChildNode(); node != null && !node.isRowGroup(); node = node.getFirstChildNode())
		{
			GroupingModelInfo.GroupInfo group = ((GroupNode) node).getGroupInfo();
			try
			{
				info.add(group.getKeyName(), group.getName(), group.getLabel(), group.getSortInfo().getSortType());
			}
			catch (F1Exception e)
			{
				// the model never holds two groups on one key
			}
		}
		RowNode row = getRowNode();
		if (row != null)
			info.applyDetailSortingModelInfo(row.getSortingModelInfoModifier().getSortingModelInfo());
		return info;
	}

	/**
	 * Replaces the groups with those of the info; the range and rows stay.
	 */
	public void applyGroupingModelInfo(GroupingModelInfo info) throws F1Exception
	{
		// Linking the range straight to the rows drops every group before the new ones go in. A
		// null info leaves only the range and rows and keeps the detail sorting. No listener is
		// told.
		RowNode row = getRowNode();
		m_range.setChild(row);
		row.setParentNode(m_range);
		GroupNode parent = m_range;
		for (int i = 0; info != null && i < info.getGroupCount(); i++)
			parent = appendGroup(parent, info.getGroupInfo(i));
		if (info != null)
			applyDetailSortingModelInfo(info.getDetailSortingModelInfo());
	}

	public void applyDetailSortingModelInfo(SortingModelInfo info)
	{
		RowNode row = getRowNode();
		if (row != null && info != null)
		{
			try
			{
				row.getSortingModelInfoModifier().applySortingModelInfo(info);
			}
			catch (F1Exception e)
			{
				// the rows take any sorting
			}
		}
	}

	/**
	 * The source of the levels' identifiers for formulas.
	 */
	public CalcIdentifierSource createCalcGroupingSource()
	{
		return new GroupingSource();
	}

	private class GroupingSource extends CalcIdentifierSourceImpl
	{
		protected java.util.Enumeration getElements()
		{
			// Unlike getGroupNameTokens(false), this includes the range and the rows.
			java.util.Vector levels = new java.util.Vector();
			for (LevelNode node = m_range; node != null; node = node.getFirstChildNode())
				levels.add(node);
			return new Enumeration(levels.elements());
		}

		private GroupingModel getModel()
		{
			return GroupingModel.this;
		}

		/**
		 * Two sources are equal when they serve one model, whichever instance they are.
		 */
		public boolean equals(Const value)
		{
			return value instanceof GroupingSource && ((GroupingSource) value).getModel() == getModel();
		}
	}

	/**
	 * Writes the groups: their count, then name, key and label of each, outermost first.
	 */
	public void write(BifBookWriter out) throws Exception
	{
		List groups = new ArrayList();
		// Only the groups are written; the reading constructor builds the range and rows itself.
		// Sort types are not written: on reading they come from the query's info.
		for (LevelNode node = m_range.getFirstChildNode(); node != null && !node.isRowGroup(); node = node.getFirstChildNode())
			groups.add(((GroupNode) node).getGroupInfo());
		out.putInt(groups.size());
		for (int i = 0; i < groups.size(); i++)
		{
			GroupingModelInfo.GroupInfo info = (GroupingModelInfo.GroupInfo) groups.get(i);
			out.putString(info.getName());
			out.putString(info.getKeyName());
			out.putString(info.getLabel());
		}
	}

	/*-------------------------------------------------------------------------
	 *	Events
	 *-----------------------------------------------------------------------*/

	void fireGroupInserted(Group group)
	{
		// Each fire method calls listeners on a snapshot array, so a listener may remove itself
		// while being told.
		Listener[] listeners = m_listeners.get();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].onGroupInserted(this, group);
	}

	void fireGroupDeleted(Group group)
	{
		Listener[] listeners = m_listeners.get();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].onGroupDeleted(this, group);
	}

	void fireGroupMoved(Group group, Group.EPosition where)
	{
		Listener[] listeners = m_listeners.get();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].onGroupMoved(this, group, where);
	}

	/**
	 * The listeners get the group's previous info, so they can tell a rename.
	 */
	void fireGroupChanged(Group group, GroupingModelInfo.GroupInfo oldInfo)
	{
		Listener[] listeners = m_listeners.get();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].onGroupChanged(this, group, oldInfo);
	}
}
