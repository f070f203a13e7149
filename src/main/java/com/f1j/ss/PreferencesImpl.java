package com.f1j.ss;

import com.f1j.util.Group;
import com.f1j.util.GroupLocal;
import com.f1j.util.LockableImpl;

public class PreferencesImpl extends LockableImpl {
	/**
	 * False until set.
	 */
	private boolean m_bProtectReportPreviewMode=false;
	
	/**
	 * Private, so instances come only from s_factory.
	 */
	private PreferencesImpl(Group group) {
		super(group);
	}

	/**
	 * Sets whether the report preview is protected.
	 * @param value true to protect the report preview
	 */
	public void setReportPreviewProtected(boolean value){
		this.m_bProtectReportPreviewMode=value;
	}
	
	/**
	 * Returns true if the report preview is protected.
	 * @return whether the report preview is protected
	 */
	public boolean isReportPreviewProtected(){
		return this.m_bProtectReportPreviewMode;
	}

	/** Creates the group local instance of the Preferences object. */
	private static GroupLocal s_factory = new GroupLocal() {
		protected Object initialValue(Group group) {
			return new PreferencesImpl(group);
		}
	};

	/** Returns a group local Preferences instance associated with the given group. */
	public static PreferencesImpl getPreferences(Group group) {
		// A null group is rejected before the lookup.
		if (group == null)
			throw new IllegalArgumentException();

		return (PreferencesImpl)s_factory.get(group);
	}

	/** reference to the API interface for this instance */
	private API m_api;

	/** Returns the API interface corresponding to this implementation */
	protected Preferences getAPI() {
		// Built on first use and then reused, so every call on one instance returns the same
		// wrapper.
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	private class API extends LockableImpl.API implements Preferences {
		public boolean isReportPreviewProtected() {
			// The lock is taken before the try, so finally releases it only once it is held, even
			// if the call throws.
			getLock();
			try {
				return PreferencesImpl.this.isReportPreviewProtected();
			} finally {
				releaseLock();
			}
		}
		public void setReportPreviewProtected(boolean value) {
			getLock();
			try {
				PreferencesImpl.this.setReportPreviewProtected(value);
			} finally {
				releaseLock();
			}
		}
	}
}
