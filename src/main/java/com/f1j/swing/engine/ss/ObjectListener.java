package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * A listener for the drawing objects of a book, registered with JBook.addObjectListener.
 */
public interface ObjectListener extends EventListener
{
}
