package com.f1j.drawing;

/**
 * The drawing layer of a client view.
 */
public class DrawingModelImpl
{
	public DrawingModelImpl(ClientView clientView)
	{
	}
}
