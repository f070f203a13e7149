package com.f1j.mvc;

import com.f1j.util.CopyInfo;

/**
 * A model that copies itself by strategy (see copyEx).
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
}
