/*
 * Declares an empty package-private class with no members.
 */
package com.f1j.swing.ui.ss.report;

class QEStoredProcDesignTabClosure
{
}
