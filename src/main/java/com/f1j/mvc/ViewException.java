package com.f1j.mvc;

import com.f1j.util.F1Exception;

/**
 * Thrown when a view cannot do what is asked, for example scroll a pane that is not shown.
 */
public class ViewException extends F1Exception
{
	/**
	 * Uses the invalid-request message of Resources; there is no text of its own for panes.
	 */
	public static final F1Exception.EType ePaneNotVisible = new F1Exception.EType(com.f1j.util.Resources.class, com.f1j.util.Resources.rscErrorInvalidRequest);

	public ViewException(F1Exception.EType eType)
	{
		super(eType);
	}
}
