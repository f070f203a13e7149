package com.f1j.ss.report;

import com.f1j.ss.TArea;
import com.f1j.util.F1Exception;

/**
 * The groups of a report range as the banding guide shows them: the range first (outermost),
 * then the groups, then the rows (innermost), each with the bands it owns.
 */
public interface BandingModel
{
	/**
	 * A level of the grouping together with its bands (header and footer, or the detail band for
	 * the rows).
	 */
	public static interface Group extends GroupingModel.Group
	{
		/** Whether any band of this group is on the sheet. */
		boolean hasVisibleBand();

		/** Whether this group owns the detail band and that band is on the sheet. */
		boolean hasDetail();

		/** The rows of the visible bands this group owns, or null when none is visible. */
		TArea getRange();

		boolean isInsertBandEnabled(Band.EType type);

		/**
		 * Can fail with an F1Exception; the matching is...Enabled query comes first.
		 */
		void insertBand(Band.EType type) throws F1Exception;

		boolean isDeleteBandEnabled(Band.EType type);

		void deleteBand(Band.EType type) throws F1Exception;
	}

	/**
	 * The painter walks the indexes from 0 (the range) to getGroupCount() - 1 (the rows).
	 */
	int getGroupCount();

	/** The group at an index; 0 is the range, the last is the rows. */
	Group getGroup(int index);

	/**
	 * The rows from the group's first visible band to its last one, inner groups included, or
	 * null when the group itself has no visible band.
	 */
	TArea getRange(Group group);
}
