/*
 * Lays out components with GridBagLayout and hooks one event listener to each component, choosing
 * the listener interface by the component's type. insert copies its arguments into a shared
 * constraints object, puts the layout on the container, adds the component and then calls
 * addListener; remove undoes this through removeListener, which has the same type checks in the
 * same order. removeAll walks a container tree depth first and removes each child, unhooking the
 * listener found by getEventListener, which is the nearest enclosing Tab or Dialog. The listener
 * must implement every interface the component's branch casts it to, or a ClassCastException is
 * thrown.
 */
package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

public class GridManager
{
	/**
	 * One layout object is set on every container passed to insert; it keeps its own constraints
	 * for each component.
	 */
	private GridBagLayout gridbag = new GridBagLayout();
	/**
	 * Reused by every insert call; this works because GridBagLayout.setConstraints stores a copy,
	 * not this object.
	 */
	private GridBagConstraints gbc = new GridBagConstraints();


	public void insert(java.util.EventListener el, java.awt.Container c, Component comp, int x, int y, int w, int h, int weightx, int weighty, int ipadx, int ipady, Insets insets, int fill, int anchor)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.weightx = weightx;		
		gbc.weighty = weighty;		
		gbc.ipadx = ipadx;
		gbc.ipady = ipady;
		gbc.insets = insets;
		gbc.fill = fill;
		gbc.anchor = anchor;

		gridbag.setConstraints(comp, gbc);
		c.setLayout(gridbag);
		c.add(comp);
		
		// A KeyListener is added to the component only when addListener recognised its type;
		// JLabel, TitleFrame and unknown types get no listener at all.
		if(addListener(el, comp) && el instanceof java.awt.event.KeyListener)
			comp.addKeyListener((java.awt.event.KeyListener)el);
	}
	
	public void remove(java.util.EventListener el, java.awt.Container c, Component comp)
	{
		c.remove(comp);
		
		if(removeListener(el, comp) && el instanceof java.awt.event.KeyListener)
			comp.removeKeyListener((java.awt.event.KeyListener)el);
	}

	/**
	 * Places a single cell with no weight, padding, insets or fill, anchored to the west side of
	 * the cell.
	 */
	public void insertWest(java.util.EventListener el, java.awt.Container c, Component comp, int x, int y) { insert(el, c, comp, x, y, 1, 1, 0, 0, 0, 0, new Insets(0,0,0,0), GridBagConstraints.NONE, GridBagConstraints.WEST); }

	protected void removeAll(java.awt.Container comp)
	{
		// Goes from the last index down, so removing a child does not shift the indexes still to
		// be visited.
		for(int i=comp.getComponentCount(); i-- > 0; )
		{
			Component comp3 = comp.getComponent(i);
			if(comp3 == null) continue;
			// Nested containers are emptied before the container itself is removed from its
			// parent.
			if(comp3 instanceof java.awt.Container) removeAll((java.awt.Container)comp3);
			// The listener search starts at the child itself, so a Tab or Dialog child is unhooked
			// from itself.
			remove(getEventListener(comp3), comp, comp3);
		}
	}
	
	/**
	 * Returns true only when a listener was attached. Branch order matters: JLabel and TitleFrame
	 * are rejected before the later checks, and a combo box also hooks its editor's text field
	 * when one is found.
	 */
	public static boolean addListener(java.util.EventListener el, Component comp)
	{
		Object tI = comp;

    if(tI instanceof AbstractButton)
      ((AbstractButton)tI).addActionListener((java.awt.event.ActionListener)el);
    else if(tI instanceof javax.swing.JTextField)
    {
      ((javax.swing.JTextField)tI).addFocusListener((java.awt.event.FocusListener)el);
      ((javax.swing.JTextField)tI).getDocument().addDocumentListener((javax.swing.event.DocumentListener)el);
	  }
		else if(comp instanceof javax.swing.JLabel) return false;
		else if(comp instanceof TitleFrame) return false;
    else if(tI instanceof javax.swing.JComboBox)
    {
			JComboBox jcb = (JComboBox)tI;
			jcb.addActionListener((java.awt.event.ActionListener)el);
			
      javax.swing.JTextField jTI = Dialog.getJTextField(jcb);
      if(jTI != null)
      {
        jTI.addFocusListener((java.awt.event.FocusListener)el);
        jTI.getDocument().addDocumentListener((javax.swing.event.DocumentListener)el);
        if(el instanceof java.awt.event.KeyListener) jTI.addKeyListener((java.awt.event.KeyListener)el);
      }
    }
    else if(tI instanceof ScrollList) ((ScrollList)tI).addListSelectionListener((javax.swing.event.ListSelectionListener)el);
    else if(tI instanceof ScrollListCheckBox) ((ScrollListCheckBox)tI).addActionListener((java.awt.event.ActionListener)el);
    else if(tI instanceof ScrollText)
    {
			((ScrollText)tI).getTextArea().addFocusListener((java.awt.event.FocusListener)el);
			((ScrollText)tI).addDocumentListener(el);
    }
    else if(tI instanceof NumberWheel) ((NumberWheel)tI).addActionListener((java.awt.event.ActionListener)el);
    else if(tI instanceof Container) ((Container)tI).addListener(el);
		else if(tI instanceof JTabbedPane) ((JTabbedPane)tI).addChangeListener((javax.swing.event.ChangeListener)el);
    else if(tI instanceof javax.swing.JSlider) ((javax.swing.JSlider)tI).addChangeListener((javax.swing.event.ChangeListener)el);
		else if(tI instanceof Picker) ((Picker)tI).addActionListener((ActionListener)el);
		else if(tI instanceof ColorPicker) ((ColorPicker)tI).addActionListener((ActionListener)el);
		else return false;
		return true;
	}
	
	/**
	 * Mirrors addListener branch for branch and returns the same boolean, so remove() knows
	 * whether a KeyListener was attached.
	 */
	public static boolean removeListener(java.util.EventListener el, Component comp)
	{
		Object tI = comp;

    if(tI instanceof AbstractButton)
      ((AbstractButton)tI).removeActionListener((java.awt.event.ActionListener)el);
    else if(tI instanceof javax.swing.JTextField)
    {
      ((javax.swing.JTextField)tI).removeFocusListener((java.awt.event.FocusListener)el);
      ((javax.swing.JTextField)tI).getDocument().removeDocumentListener((javax.swing.event.DocumentListener)el);
	  }
		else if(comp instanceof javax.swing.JLabel) return false;
		else if(comp instanceof TitleFrame) return false;
    else if(tI instanceof javax.swing.JComboBox)
    {
			JComboBox jcb = (JComboBox)tI;
			jcb.removeActionListener((java.awt.event.ActionListener)el);
			
      javax.swing.JTextField jTI = Dialog.getJTextField(jcb);
      if(jTI != null)
      {
        jTI.removeFocusListener((java.awt.event.FocusListener)el);
        jTI.getDocument().removeDocumentListener((javax.swing.event.DocumentListener)el);
        if(el instanceof java.awt.event.KeyListener) jTI.removeKeyListener((java.awt.event.KeyListener)el);
      }
		}
    else if(tI instanceof ScrollList) ((ScrollList)tI).removeListSelectionListener((javax.swing.event.ListSelectionListener)el);
    else if(tI instanceof ScrollListCheckBox) ((ScrollListCheckBox)tI).removeActionListener((java.awt.event.ActionListener)el);
    else if(tI instanceof ScrollText)
    {
			((ScrollText)tI).getTextArea().removeFocusListener((java.awt.event.FocusListener)el);
			((ScrollText)tI).removeDocumentListener(el);
    }
    else if(tI instanceof NumberWheel) ((NumberWheel)tI).removeActionListener((java.awt.event.ActionListener)el);
    else if(tI instanceof Container) ((Container)tI).removeListener(el);
		else if(tI instanceof JTabbedPane) ((JTabbedPane)tI).removeChangeListener((javax.swing.event.ChangeListener)el);
    else if(tI instanceof javax.swing.JSlider) ((javax.swing.JSlider)tI).removeChangeListener((javax.swing.event.ChangeListener)el);
		else if(tI instanceof Picker) ((Picker)tI).removeActionListener((ActionListener)el);
		else if(tI instanceof ColorPicker) ((ColorPicker)tI).removeActionListener((ActionListener)el);
		else return false;
		return true;
	}

  // nearest enclosing Tab or Dialog, or null
  protected java.util.EventListener getEventListener(Component comp)
  {
    // Starts at comp itself and climbs parents; returns null when no Tab or Dialog encloses it,
    // and the cast expects the one it finds to be an EventListener.
    while(comp != null && !(comp instanceof Tab) && !(comp instanceof Dialog))
    	comp = comp.getParent();
    return (java.util.EventListener)comp;
  }
}
