package com.f1j.swing.tools;

import javax.swing.plaf.ComponentUI;

/**
 * The look of a column ruler.
 */
public abstract class RulerUI extends ComponentUI
{
}
