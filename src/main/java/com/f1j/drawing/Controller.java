package com.f1j.drawing;

/**
 * Turns the user's mouse input on shapes into changes of the drawing.
 */
public class Controller
{
}
