package com.f1j.mvc;

/**
 * A document shown by views.
 */
public interface Model
{
	/** The group whose lock guards the model. */
	public com.f1j.util.Group getGroup();
}
