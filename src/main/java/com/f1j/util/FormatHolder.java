package com.f1j.util;

/*
 * An interface that provides access to an enclosing Group
 */
public interface FormatHolder
extends SharedConst
{
	/**
	 * FormatBaseImpl.getGroup forwards to this method with no null check.
	 */
	public Group getGroup();
}
