package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoModifier;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfoModifier;
import com.f1j.ss.TArea;
import com.f1j.util.F1Exception;

/**
 * The banding model of a template: a snapshot of its levels, read through to the band list for
 * the bands, so it stays right as long as no group is inserted, moved or deleted.
 */
class BandingModelImpl implements BandingModel
{
	private final TemplateModel m_template;
	private final GroupImpl[] m_groups;

	private BandingModelImpl(TemplateModel template)
	{
		m_template = template;
		// The levels are read once here. The bands are looked up by group name on each call, so
		// band visibility changes show up but a group inserted, moved or deleted later does not.
		com.f1j.util.Array levels = template.createGroupArray();
		int n = levels.getSize();
		m_groups = new GroupImpl[n];
		for (int i = 0; i < n; i++)
			m_groups[i] = new GroupImpl((LevelNode) levels.getObject(i));
	}

	static BandingModel create(TemplateModel template)
	{
		return new BandingModelImpl(template);
	}

	public int getGroupCount()
	{
		return m_groups.length;
	}

	public Group getGroup(int index)
	{
		return m_groups[index];
	}

	public TArea getRange(Group group)
	{
		// A group with no visible band has no range. A non-GroupImpl group would fail the cast
		// below, so it must come from a model of this class.
		if (group == null || !group.hasVisibleBand())
			return null;
		LevelNode node = ((GroupImpl) group).m_node;
		BandList bands = getBandList();
		if (bands == null)
			return null;
		int first;
		int last;
		// A row group has only a detail band. Any other group spans from its header to its footer,
		// taking in every visible band listed between them.
		if (node.isRowGroup())
		{
			first = last = bands.findBand(bands.getBand(node.getName(), Band.EType.EDetail));
		}
		else
		{
			first = bands.findBand(bands.getBand(node.getName(), Band.EType.EHeader));
			last = bands.findBand(bands.getBand(node.getName(), Band.EType.EFooter));
		}
		// A negative index means the band is not in the list.
		if (first < 0 || last < 0)
			return null;
		return union(bands, first, last);
	}

	/** The area covering the visible bands with indexes first through last. */
	private static TArea union(final BandList bands, final int first, final int last)
	{
		final TArea[] answer = new TArea[1];
		final int[] index = new int[1];
		bands.visit(new BandList.SimpleBandVisitor()
		{
			public boolean onBand(Band band)
			{
				// The index counts every band, hidden ones too, so first and last are positions in
				// the whole list.
				int i = index[0]++;
				// Example: visible bands in rows 2-3 and 8-9 give rows 2-9, with the smallest
				// first column and the largest last column.
				if (i >= first && i <= last && band.isVisible())
				{
					TArea r = band.getRange();
					if (answer[0] == null)
						answer[0] = new TArea(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2());
					else
						answer[0] = new TArea(Math.min(answer[0].getRow1(), r.getRow1()),
							Math.min(answer[0].getCol1(), r.getCol1()),
							Math.max(answer[0].getRow2(), r.getRow2()),
							Math.max(answer[0].getCol2(), r.getCol2()));
				}
				// Returning false stops the visit once the band at last has been seen.
				return i < last;
			}
		});
		return answer[0];
	}

	private BandList getBandList()
	{
		return m_template.getBandList();
	}

	/** The number of bands on the sheet. */
	private int getVisibleBandCount()
	{
		final int[] count = new int[1];
		BandList bands = getBandList();
		if (bands != null)
			bands.visitVisibleBands(new BandList.SimpleBandVisitor()
			{
				public boolean onBand(Band band)
				{
					count[0]++;
					return true;
				}
			});
		return count[0];
	}

	private class GroupImpl implements Group
	{
		final LevelNode m_node;

		GroupImpl(LevelNode node)
		{
			m_node = node;
		}

		/** The band of this group of a type, or null when it has none of that type. */
		private Band getBand(Band.EType type)
		{
			// Only a row group has a detail band, and only other groups have a header and footer.
			// A type of the wrong kind gives null, as does a null type.
			if (type == null || type.isDetail() != m_node.isRowGroup())
				return null;
			BandList bands = getBandList();
			return bands == null ? null : bands.getBand(m_node.getName(), type);
		}

		private Band[] getOwnBands()
		{
			return m_node.isRowGroup()
				? new Band[] { getBand(Band.EType.EDetail) }
				: new Band[] { getBand(Band.EType.EHeader), getBand(Band.EType.EFooter) };
		}

		public boolean hasVisibleBand()
		{
			Band[] own = getOwnBands();
			for (int i = 0; i < own.length; i++)
				if (own[i] != null && own[i].isVisible())
					return true;
			return false;
		}

		public boolean hasDetail()
		{
			Band detail = getBand(Band.EType.EDetail);
			return detail != null && detail.isVisible();
		}

		public TArea getRange()
		{
			TArea answer = null;
			Band[] own = getOwnBands();
			for (int i = 0; i < own.length; i++)
			{
				if (own[i] == null || !own[i].isVisible())
					continue;
				TArea r = own[i].getRange();
				answer = answer == null ? new TArea(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2())
					: new TArea(Math.min(answer.getRow1(), r.getRow1()), Math.min(answer.getCol1(), r.getCol1()),
						Math.max(answer.getRow2(), r.getRow2()), Math.max(answer.getCol2(), r.getCol2()));
			}
			return answer;
		}

		public boolean isInsertBandEnabled(Band.EType type)
		{
			Band band = getBand(type);
			// Inserting only shows a band of the group that is hidden. No band is created.
			return band != null && !band.isVisible();
		}

		public void insertBand(Band.EType type) throws F1Exception
		{
			if (!isInsertBandEnabled(type))
				throw new F1Exception((short) 106);
			getBand(type).setVisible(true);
		}

		/** A band may go when it is on the sheet and is not the last band there. */
		public boolean isDeleteBandEnabled(Band.EType type)
		{
			Band band = getBand(type);
			// At least one band stays visible on the sheet.
			return band != null && band.isVisible() && getVisibleBandCount() > 1;
		}

		public void deleteBand(Band.EType type) throws F1Exception
		{
			if (!isDeleteBandEnabled(type))
				throw new F1Exception((short) 106);
			getBand(type).setVisible(false);
		}

		public String getName()
		{
			return m_node.getName();
		}

		public boolean isRangeGroup()
		{
			return m_node.isRangeGroup();
		}

		public boolean isRowGroup()
		{
			return m_node.isRowGroup();
		}

		public boolean isGroupInfoSupported()
		{
			return m_node.isGroupInfoSupported();
		}

		public GroupInfoModifier getGroupInfoModifier()
		{
			return m_node.getGroupInfoModifier();
		}

		public boolean isSortingModelInfoSupported()
		{
			return m_node.isSortingModelInfoSupported();
		}

		public SortingModelInfoModifier getSortingModelInfoModifier()
		{
			return m_node.getSortingModelInfoModifier();
		}

		public boolean isInsertGroupEnabled(GroupingModel.Group.EPosition position)
		{
			return m_node.isInsertGroupEnabled(position);
		}

		public GroupingModel.Group insertGroup(GroupingModelInfo.GroupInfo groupInfo, GroupingModel.Group.EPosition position)
			throws F1Exception
		{
			return m_node.insertGroup(groupInfo, position);
		}

		public boolean isMoveSupported()
		{
			return m_node.isMoveSupported();
		}

		public boolean isMoveEnabled(GroupingModel.Group.EPosition position)
		{
			return m_node.isMoveEnabled(position);
		}

		public void move(GroupingModel.Group.EPosition position) throws F1Exception
		{
			m_node.move(position);
		}

		public boolean isDeleteSupported()
		{
			return m_node.isDeleteSupported();
		}

		public void delete() throws F1Exception
		{
			m_node.delete();
		}

		/** Two groups are equal when they stand for the same level, even from different models. */
		public boolean equals(Object other)
		{
			// Comparing nodes by identity ties equality to the level and not to this model's
			// snapshot.
			return other instanceof GroupImpl && ((GroupImpl) other).m_node == m_node;
		}

		public int hashCode()
		{
			// Identity hash of the node, to agree with equals.
			return System.identityHashCode(m_node);
		}
	}
}
