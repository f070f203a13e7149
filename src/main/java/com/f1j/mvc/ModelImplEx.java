package com.f1j.mvc;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.CopyStrategy;
import com.f1j.util.Mutable;

/**
 * A model that copies itself by strategy: each step of a copy (the new instance, then the copy of
 * the contents) goes through copyEx with the strategy of that step, so the model lists its members
 * once and each strategy says how each kind of member is treated.
 */
public abstract class ModelImplEx extends ModelImpl
{
	protected ModelImplEx()
	{
	}

	protected ModelImplEx(ModelImplEx src, CopyInfo info)
	{
		super(src, info);
	}

	/** A new, empty model of the same kind for the copy. */
	protected abstract Mutable newInstanceEx(CopyInfo info);

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		ModelImplEx m = (ModelImplEx) newInstanceEx(info);
		// The new instance first gets the members the new-instance strategy gives it; the contents
		// are copied afterward by sharedCopy.
		m.copyEx(this, info, CopyStrategy.getNewInstanceMethodStrategy());
		return m;
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		// This class's members are copied by strategy before the base class's copy runs.
		copyEx(src, info, CopyStrategy.getCopyMethodStrategy());
		super.sharedCopy(src, info);
	}
}
