/*
 * Properties tab for drawing objects that shows the selected shape's name, its placement style
 * (move and size, move only, or free floating) and its print flag. initLayout looks up the
 * controls and enableComponents enables the name panel only when exactly one shape is selected.
 * init fills the controls and set writes them back: the name goes straight to the shape, while
 * placement and printing go into the shared ShapePropertiesFormat.
 */
package com.f1j.swing.ui.ss;

import com.f1j.drawing.Shape;
import com.f1j.drawing.ShapeRange;
import com.f1j.ss.ShapeAnchor;
import com.f1j.ss.ShapePropertiesFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.CheckBox;
import com.f1j.swing.tools.ContainerImpl;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Drawing object properties tab.
 */
class TabObjProperties extends com.f1j.swing.ui.drawing.Tab {
   private CheckBox m_chkPrintObject;
   private JRadioButton m_rdoMoveAndSize;
   private JRadioButton m_rdoMoveDontSize;
   private JRadioButton m_rdoDontMoveOrSize;
   private JTextField m_txtName;
   private ShapePropertiesFormat m_format;

   TabObjProperties(com.f1j.swing.ui.drawing.TabDialog p_dialog,
                    ShapePropertiesFormat p_format) {
      super(p_dialog, Resources.lockAndGetResources(p_dialog.getGroup()),
         Resources.rscTabObjProperties, Resources.rscTabObjProperties);
      m_format = p_format;
   }

   protected void initLayout() {
      super.initLayout();
      m_chkPrintObject   = getCheckBox     (Resources.ctlPrintObject);
      m_rdoMoveAndSize   = getJRadioButton (Resources.ctlMoveAndSize);
      m_rdoMoveDontSize  = getJRadioButton (Resources.ctlMoveDontSize);
      m_rdoDontMoveOrSize= getJRadioButton (Resources.ctlDontMoveOrSize);
      m_txtName          = getJTextField   (1073873054);
   }

   protected void enableComponents() {
      ContainerImpl.enablePanel(getJPanel(Resources.ctlNamePanel),
         getSingleSelectedShape() != null);
   }

   public void init() throws java.lang.Throwable {
      Shape drawing = getSingleSelectedShape();
      // With no shape or several shapes selected there is no single name to show, so the field is
      // cleared.
      m_txtName.setText((drawing != null) ? drawing.getName() : "");

      // When the placement is undefined, or is a style other than these three, init selects no
      // radio button.
      if (!m_format.isUndefined(ShapePropertiesFormat.ePlacement)) {
         ShapeAnchor.EPlacement placementStyle = m_format.getPlacementStyle();
         if (placementStyle == ShapeAnchor.eMoveAndSize) {
            m_rdoMoveAndSize.setSelected(true);
         } else if (placementStyle == ShapeAnchor.eMove) {
            m_rdoMoveDontSize.setSelected(true);
         } else if (placementStyle == ShapeAnchor.eFreeFloating) {
            m_rdoDontMoveOrSize.setSelected(true);
         }
      }

      // state 2 marks an undefined (mixed) value
      if (m_format.isUndefined(ShapePropertiesFormat.ePrintObject)) {
         m_chkPrintObject.setState(2);
      } else {
         m_chkPrintObject.setSelected(m_format.isPrintObject());
      }
   }

   public void set() throws java.lang.Throwable {
      // objects properties
      Shape  singleDrawing = getSingleSelectedShape();
      if (singleDrawing != null) {
         singleDrawing.setName(m_txtName.getText());
      }

      // If no radio button is selected, the placement in the format is left as it was.
      if (m_rdoMoveAndSize.isSelected()) {
         m_format.setPlacementStyle(ShapeAnchor.eMoveAndSize);
      } else if (m_rdoMoveDontSize.isSelected()) {
         m_format.setPlacementStyle(ShapeAnchor.eMove);
      } else if (m_rdoDontMoveOrSize.isSelected()) {
         m_format.setPlacementStyle (ShapeAnchor.eFreeFloating);
      }

      // set properties option
      if (m_chkPrintObject.getState() == 2) {
         // A checkbox still in the mixed state writes back an undefined print flag instead of true
         // or false.
         m_format.setUndefined(ShapePropertiesFormat.ePrintObject);
      } else {
         m_format.setPrintObject(m_chkPrintObject.isSelected());
      }
   }

   /**
    * Returns the only selected shape, or null when the selection is empty, holds more than one
    * shape, or throws while being read; a selection count of 2, for example, gives null.
    */
   private Shape getSingleSelectedShape(){
      try{
         ShapeRange drawings = getTabDialog().m_dg.getSelectedShapes();
         return drawings.getShapeCount() == 1 ? drawings.getShape(0) : null;
      }catch (Exception ex){
         return null;
      }
   }
}
