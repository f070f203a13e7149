package com.f1j.drawing;

/**
 * Makes the client's form controls.
 */
public interface FormControlFactory
{
	/**
	 * Makes a new control placed at the given anchor.
	 */
	public FormControl createFormControl(ClientAnchor clientAnchor);
}
