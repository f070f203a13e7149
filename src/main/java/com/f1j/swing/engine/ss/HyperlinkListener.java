package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Told when a hyperlink is clicked; returns true when it followed the link itself.
 */
public interface HyperlinkListener extends EventListener
{
	/**
	 * A false return means this listener did not follow the link.
	 */
	boolean hyperlinkClicked(HyperlinkEvent e);
}
