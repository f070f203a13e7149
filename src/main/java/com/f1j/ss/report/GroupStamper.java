package com.f1j.ss.report;

import com.f1j.util.F1Exception;

/**
 * Stamps the bands of one level while a report runs: the header when a group of the level
 * begins, the row band for each row, and the footer when the group ends. The tracker of the
 * level's virtual names hears the same begin and end, around the stamping.
 */
public class GroupStamper implements GroupingLevel.Listener
{
	private final LevelNode m_level;
	private final GroupingLevel.Listener m_tracker;
	private BandStamper m_header;
	private BandStamper m_row;
	private BandStamper m_footer;

	/**
	 * The stamper listens to the level from now on.
	 */
	public GroupStamper(LevelNode level, GroupingLevel.Listener tracker)
	{
		m_level = level;
		m_tracker = tracker;
		// A null level is never listened to.
		if (level != null)
			level.addListener(this);
	}

	public void setHeader(BandStamper header)
	{
		m_header = header;
	}

	public void setRow(BandStamper row)
	{
		m_row = row;
	}

	public void setFooter(BandStamper footer)
	{
		m_footer = footer;
	}

	public LevelNode getLevel()
	{
		return m_level;
	}

	/**
	 * Stops listening to the level.
	 */
	public void detach()
	{
		if (m_level != null)
			m_level.removeListener(this);
	}

	public void onBeginGroup() throws F1Exception
	{
		// The tracker begins before the header is stamped, so the header's cells fall in the new
		// group.
		if (m_tracker != null)
			m_tracker.onBeginGroup();
		if (m_header != null)
			m_header.stamp();
	}

	public void onEndGroup() throws F1Exception
	{
		// The row band is stamped at the end. For the row level each row begins and ends at once.
		if (m_row != null)
			m_row.stamp();
		if (m_footer != null)
			m_footer.stamp();
		// The tracker ends last, so the footer's cells still count in the group.
		if (m_tracker != null)
			m_tracker.onEndGroup();
	}
}
