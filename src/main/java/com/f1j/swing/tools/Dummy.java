/*
 * Holds a null RulerUI field and creates a BasicRulerUI per instance.
 */
package com.f1j.swing.tools;

public class Dummy {

    RulerUI         rulerUI = null;

    BasicRulerUI    basicRulerUI = new BasicRulerUI();
}
