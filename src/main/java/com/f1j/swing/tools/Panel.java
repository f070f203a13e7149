package com.f1j.swing.tools;

import java.awt.Container;
import java.awt.Dimension;

/**
 * A layout panel whose width may be bounded and whose children may live in an inner container.
 */
public interface Panel
{
	void setMinimumWidth(int n);

	void setMaximumWidth(int n);

	Dimension getAdjustedSize(Dimension sz);

	Container getContainer();

	void setContainer(Container container);
}
