package com.f1j.mvc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.CopyStrategy;
import com.f1j.util.Group;
import com.f1j.util.SharedObj;

/**
 * Base of the models: a model belongs to a group, whose lock guards it and its views.
 */
public abstract class ModelImpl extends SharedObj implements ModelPvt
{
	private Group m_modelGroup;
	private int m_nCopyHint;

	protected ModelImpl()
	{
	}

	protected ModelImpl(ModelImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Group getGroup()
	{
		return m_modelGroup;
	}

	/** Moves the model to the group. */
	public void setGroup(Group group)
	{
		m_modelGroup = group;
	}

	/** Joins the group; with none given, the model starts a group of its own. */
	public void joinGroup(Group group)
	{
		// Null starts a new group, so after joinGroup the model always has a lock.
		setGroup(group != null ? group : new Group());
	}

	public void quitGroup()
	{
		// With no group, getLock and releaseLock do nothing.
		setGroup(null);
	}

	public void getLock()
	{
		Group group = getGroup();
		if (group != null)
			group.getLock();
	}

	public void releaseLock()
	{
		Group group = getGroup();
		if (group != null)
			group.releaseLock();
	}

	/** The hint (see CopyInfo.getHint) the next copies of the model are made with. */
	public void setCopyHint(int nHint)
	{
		m_nCopyHint = nHint;
	}

	public int getCopyHint()
	{
		return m_nCopyHint;
	}

	/** Lets go of memory the model can make again; nothing at this level. */
	public void shrink()
	{
	}

	/**
	 * Copies the model's own state by the strategy; at this level only the group, on a copy into a
	 * model of no group: a model of a group stays in it, whose lock guards its writes.
	 */
	protected void copyEx(Const original, CopyInfo info, CopyStrategy strategy)
	{
		// Only a copy strategy takes over a group, and only into a model that has none yet; the
		// copy then shares the same Group object, and so the same lock, as the original.
		if (strategy.isCopy() && original instanceof ModelImpl && m_modelGroup == null)
			m_modelGroup = ((ModelImpl) original).m_modelGroup;
	}
}
