package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldGroupDef;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * Abstract base class for dialogs that set the starting and ending values of a field grouping.
 */
public abstract class GroupDlg extends Dialog
  {
    //
    // Construction
    //

    /**
     * Creates a new instance.
     * 
     * @param book JBook window parent
     * @param resID the resource used for dialog viewer
     * @param field the field to configure
     * @param definition Pivot Range grouping definitions
     */
    public GroupDlg(JBook book, int resID, Field field, FieldGroupDef definition)
      {
        // Help is always enabled; resID picks the concrete group dialog layout.
        super(book, true, resID);

        m_field = field;

        m_definition = definition;
      }

    protected com.f1j.ss.pivot.Field getField()
      {
        return m_field;
      }

    protected FieldGroupDef getDefinition()
      {
        return m_definition;
      }


    //
    // Overrides
    // 

    /**
     * Invoked when an action occurs, such as toggling a default-value checkbox, and handles it.
     */
    public void actionPerformed(ActionEvent anEvent)
      {
        Object source = anEvent.getSource();

        if (source == m_cbxStarting)
          {
            onStarting();
          }
        else if (source == m_cbxEnding)
          {
            onEnding();
          }
        else
          {
            super.actionPerformed(anEvent);
          }
      }

    /**
     * Dialog layout.
     */
    protected void initLayout()
      {
        super.initLayout();

        // Get what we need.

        m_cbxStarting = getJCheckBox(Resources.cbxStarting);
        m_cbxEnding = getJCheckBox(Resources.cbxEnding);

        m_txtStarting = getJTextField(Resources.txtStarting);
        m_txtEnding = getJTextField(Resources.txtEnding);
      }

    /**
     * Initialize data.
     */
    public void init()
      {
        // Boxes and text are loaded from the definition each time init runs.
        m_cbxStarting.setSelected(m_definition.wantsDefaultInitialValue());
        m_cbxEnding.setSelected(m_definition.wantsDefaultFinalValue());

        m_txtStarting.setText(m_definition.getInitialValueAsString());
        m_txtEnding.setText(m_definition.getFinalValueAsString());
      }

    /**
     * Handles changes for default ending.
     */
    void onEnding()
      {
        boolean wantsDefaultFinalValue = m_cbxEnding.isSelected();

        // Unchecking keeps the current text; only checking reloads the default final value.
        m_definition.setWantsDefaultFinalValue(wantsDefaultFinalValue);

        // If we want the default final value as the final value, put it in the text box.

        if (wantsDefaultFinalValue)
          m_txtEnding.setText(m_definition.getFinalValueAsString());
      }

    /**
     * Handles changes for default starting.
     */
    void onStarting()
      {
        boolean wantsDefaultInitialValue = m_cbxStarting.isSelected();

        // Unchecking keeps the current text; only checking reloads the default initial value.
        m_definition.setWantsDefaultInitialValue(wantsDefaultInitialValue);

        // If we want the default initial value as the initial value, put it in the text box.

        if (wantsDefaultInitialValue)
          m_txtStarting.setText(m_definition.getInitialValueAsString());
      }

    /**
     * Update the group and sets the initial/final value.
     * 
     * @exception Throwable
     */
    public void set() throws Throwable
      {
        // Both texts are written even when default boxes are checked, so the shown defaults are
        // sent back as values.
        m_definition.setInitialValue(m_txtStarting.getText());
        m_definition.setFinalValue(m_txtEnding.getText());
      }

    /** 
     * The user has entered a value into a text field. The checkbutton for a default value should therefore be turned off.
     */
    public void textUpdated()
      {
        // The edited box is found by focus; text changed by code while another control has focus
        // clears nothing.
        Component focus = getFocusOwner();

        if (focus == m_txtStarting)
          {
            // Typing a starting value turns off its default flag in the definition and the box.
            m_definition.setWantsDefaultInitialValue(false);

            m_cbxStarting.setSelected(false);
          }
        else if (focus == m_txtEnding)
          {
            m_definition.setWantsDefaultFinalValue(false);

            m_cbxEnding.setSelected(false);
          }
      }


    //
    // Data
    //
    private final Field m_field;
    private final FieldGroupDef m_definition;

    private JCheckBox m_cbxStarting;
    private JCheckBox m_cbxEnding;
    private JTextField m_txtStarting;
    private JTextField m_txtEnding;
  }
