/*
 * Declares a paint-package subclass of the util Helpers class that adds no members.
 */
package com.f1j.paint;

public class Helpers extends com.f1j.util.Helpers {
}
