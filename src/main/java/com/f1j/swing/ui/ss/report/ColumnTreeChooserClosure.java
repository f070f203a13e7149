/*
 * Empty package-private class with no members or behaviour.
 */
package com.f1j.swing.ui.ss.report;

class ColumnTreeChooserClosure {}
