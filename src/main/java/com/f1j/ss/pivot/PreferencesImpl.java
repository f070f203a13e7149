package com.f1j.ss.pivot;

import com.f1j.util.ChangeListener;
import com.f1j.util.ChangeListenerList;
import com.f1j.util.Group;
import com.f1j.util.GroupLocal;
import com.f1j.util.LockableImpl;

/**
 * One instance per Group. The field list shows and pivot selections are enabled by default.
 */
public class PreferencesImpl extends LockableImpl
{
	/**
	 * Both settings start true. The setters fire only on a real change, so setting a value to its
	 * default tells no one.
	 */
	private boolean m_bShowingFieldList = true;
	private boolean m_bSelectionEnabled = true;
	private ChangeListenerList m_listeners;
	private API m_api;

	private PreferencesImpl(Group group)
	{
		super(group);
	}

	/**
	 * GroupLocal creates the instance on first request for each group.
	 */
	private static GroupLocal s_factory = new GroupLocal()
	{
		protected Object initialValue(Group group)
		{
			return new PreferencesImpl(group);
		}
	};

	public static PreferencesImpl getPreferences(Group group)
	{
		return (PreferencesImpl) s_factory.get(group);
	}

	public boolean isShowingFieldList()
	{
		return m_bShowingFieldList;
	}

	/**
	 * Listeners are told only when the setting changes.
	 */
	public void setIsShowingFieldList(boolean showing)
	{
		if (m_bShowingFieldList != showing)
		{
			m_bShowingFieldList = showing;
			changed();
		}
	}

	public boolean isSelectionEnabled()
	{
		return m_bSelectionEnabled;
	}

	public void setSelectionEnabled(boolean enabled)
	{
		if (m_bSelectionEnabled != enabled)
		{
			m_bSelectionEnabled = enabled;
			changed();
		}
	}

	/**
	 * The events are sourced from the API object, which is what listeners were handed.
	 */
	private ChangeListenerList getListeners()
	{
		if (m_listeners == null)
			m_listeners = new ChangeListenerList(getAPI());
		return m_listeners;
	}

	public void addListener(ChangeListener listener)
	{
		getListeners().addListener(listener);
	}

	/**
	 * The setting stands when a listener fails; its failure is not the setter's.
	 */
	private void changed()
	{
		try
		{
			// With no list, no listener was ever added and there is no one to tell. The list is
			// not created here.
			if (m_listeners != null)
				m_listeners.changed(this);
		}
		catch (com.f1j.util.F1Exception e)
		{
		}
	}

	/**
	 * Created on first use and the same wrapper is returned afterwards.
	 */
	public Preferences getAPI()
	{
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	/**
	 * Each call holds the group lock for its duration.
	 */
	private class API extends LockableImpl.API implements Preferences
	{
		private PreferencesImpl getImpl()
		{
			return PreferencesImpl.this;
		}

		public boolean isShowingFieldList()
		{
			// getLock comes before the try, so releaseLock runs only once the lock has been taken.
			getLock();
			try
			{
				return getImpl().isShowingFieldList();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setIsShowingFieldList(boolean showing)
		{
			getLock();
			try
			{
				getImpl().setIsShowingFieldList(showing);
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isSelectionEnabled()
		{
			getLock();
			try
			{
				return getImpl().isSelectionEnabled();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setSelectionEnabled(boolean enabled)
		{
			getLock();
			try
			{
				getImpl().setSelectionEnabled(enabled);
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * The listener list is created under the same lock that the setters run under when called
		 * through the API.
		 */
		public void addListener(ChangeListener listener)
		{
			getLock();
			try
			{
				getImpl().addListener(listener);
			}
			finally
			{
				releaseLock();
			}
		}
	}
}
