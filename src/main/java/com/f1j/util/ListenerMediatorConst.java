package com.f1j.util;

/**
 * What may be asked of a ListenerMediator without changing it.
 */
public interface ListenerMediatorConst extends Const
{
	public java.util.EventListener getListener();

	public EventSource getSource();

	/**
	 * In ListenerMediator, true exactly when getSource is not null.
	 */
	public boolean hasSource();
}
