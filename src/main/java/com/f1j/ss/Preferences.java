package com.f1j.ss;

import com.f1j.util.Group;
import com.f1j.util.Lockable;

public interface Preferences extends Lockable {
	/**
	 * Sets whether the report preview is protected.
	 * @param value true to protect the report preview
	 */
	public void setReportPreviewProtected(boolean value);
	/**
	 * Returns true if the report preview is protected.
	 * @return whether the report preview is protected
	 */
	public boolean isReportPreviewProtected();

	/** Used to obtain a Preferences instance */
	class Factory {
		/** Returns a group local Preferences associated with the given group. */
		public static Preferences getPreferences(Group group) {
			// Returns the locking wrapper. A null group throws IllegalArgumentException.
			return PreferencesImpl.getPreferences(group).getAPI();
		}
	}
}
