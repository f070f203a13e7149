/*
 * Declares an empty package-private class with no members.
 */
package com.f1j.swing.tools;

class DockablePanelClosure {}
