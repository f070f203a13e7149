package com.f1j.ss.pivot;

import com.f1j.util.ChangeListener;
import com.f1j.util.Group;
import com.f1j.util.Lockable;

/**
 * The pivot range preferences of a group: whether the field list shows and whether pivot
 * selections are made. Listeners hear of each change.
 */
public interface Preferences extends Lockable
{
	/**
	 * Hands out the preferences of a group.
	 */
	public static final class Factory
	{
		private Factory()
		{
		}

		public static Preferences getPreferences(Group group)
		{
			// Every call for one group returns the same wrapper, because the group holds one
			// PreferencesImpl and that object keeps its API.
			return PreferencesImpl.getPreferences(group).getAPI();
		}
	}

	boolean isShowingFieldList();

	void setIsShowingFieldList(boolean showing);

	boolean isSelectionEnabled();

	void setSelectionEnabled(boolean enabled);

	void addListener(ChangeListener listener);
}
