/*
 * Runs the drawing-layer commands of a designer frame: drawing-mode toggles for lines, rectangles,
 * ovals and text boxes, picture and chart insertion, grouping, z-ordering, flipping, changing
 * shape type and deleting selected shapes. onCommand dispatches on the command id. Most branches
 * build an undoable edit before changing the drawing and fire it afterward, so the edit captures
 * the state from before the change. updateCommandUIInfo caches selection and permission flags in
 * fields. updateCommandUI reads only those cached fields, so the enabled and checked states it
 * reports are as current as the last updateCommandUIInfo call.
 */
package com.f1j.swing.designer;

import com.f1j.chart.ChartModel;
import com.f1j.drawing.AutoShapeTypes;
import com.f1j.drawing.DrawingImpl;
import com.f1j.drawing.Helpers;
import com.f1j.drawing.Shape;
import com.f1j.drawing.ShapeConstants;
import com.f1j.drawing.ShapeRange;
import com.f1j.drawing.UndoableEdit;
import com.f1j.drawing.View;
import com.f1j.ss.ClientAnchorImpl;
import com.f1j.ss.Controller;
import com.f1j.ss.DrawingModel;
import com.f1j.ss.FcChartImpl;
import com.f1j.ss.FormControlConstants;
import com.f1j.ss.ShapeAnchorImpl;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.ui.chart.wizard.WizardDlg;
import com.f1j.swing.ui.chart.wizard.WizardInfo;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;

public class CommandDrawing
	extends CommandBase
	implements ShapeConstants, FormControlConstants
{
	CommandDrawing(ChildFrame f)
	{
		super(f);
	}

	// command from menu/toolbar was invoked
	boolean onCommand(int cmd, int code, Component source) throws java.lang.Throwable
	{
		// Stays null when wantsUndoableEdit is false, because every create helper returns null in
		// that case; fireUndoableEdit is then passed null.
		UndoableEdit edit = null;
		boolean handled = true;

		switch (cmd) {

			case Resources.cmdAutoShapeLine:
				// These short codes must match the m_eDrawingModeShape values tested in
				// updateCommandUI (2 line, 0 rectangle, 1 oval, 3 text box), or the checked state
				// of each button will not follow the active mode.
				toggleDrawShape((short) 2);
				break;

			case Resources.cmdAutoShapeRectangle:
				toggleDrawShape((short) 0);
				break;

			case Resources.cmdAutoShapeOval:
				toggleDrawShape((short) 1);
				break;

			case Resources.cmdAutoShapeTextBox:
				toggleDrawShape((short) 3);
				break;

			case Resources.cmdInsertPicture:
				{
					File file = designer().m_fileHelper.getPictureFile();
					// A null file skips the insert, and no edit is created.
					if (file != null) {
						try {
							FileInputStream in = new FileInputStream(file);
							ClientAnchorImpl anchor = new ClientAnchorImpl();
							anchor.m_bDontSize = true;
							int r = activeRow();
							int c1 = activeCol();
							// Traced with active row 5 and column 3, this calls set(5, 3, 4, 2).
							anchor.set(r, c1, r - 1, c1 - 1);
							// The edit is created before addPicture so it records the drawing
							// without the new picture.
							edit = createUndoableInsDelEdit(Resources.rscInsertPictureTitle);
							Shape shape = drawing().addPicture(in, new ShapeAnchorImpl(anchor, jBook().getSSView().getSheetImpl()));
							drawing().clearSelection();
							drawing().setSelection(shape);
							fireUndoableEdit(edit);
						}
						catch (Throwable t) {
							// Any Throwable from opening the file, building the anchor or adding
							// the picture lands here and is reported only as a read error naming
							// the file path; the edit created earlier is not fired.
							designer().showMessage(resources().formatString(Resources.rscMsgReadPictureError, file.getPath()));
						}
					}
				}
				break;

			case Resources.cmdChangeAutoShapeRectangle:
				// Changing the type of all selected shapes uses a properties edit, the same kind
				// used for flipping.
				edit = createPropertiesEdit(cmd);
				drawing().getSelectedShapes().setAutoShapeType(AutoShapeTypes.eShapeRectangle);
				fireUndoableEdit(edit);
				break;

			case Resources.cmdChangeAutoShapeOval:
				edit = createPropertiesEdit(cmd);
				drawing().getSelectedShapes().setAutoShapeType(AutoShapeTypes.eShapeOval);
				fireUndoableEdit(edit);
				break;

			case Resources.cmdShapeGroup:
				{
					// Group, ungroup and regroup act on the whole current selection and are
					// recorded as drawing edits.
					edit = createDrawingEdit(cmd);
					DrawingModel drawing = drawing();
					drawing.groupShapes(drawing.getSelectedShapes());
					fireUndoableEdit(edit);
				}
				break;

			case Resources.cmdShapeUngroup:
				{
					edit = createDrawingEdit(cmd);
					DrawingModel drawing = drawing();
					drawing.ungroupShapes(drawing.getSelectedShapes());
					fireUndoableEdit(edit);
				}
				break;

			case Resources.cmdShapeRegroup:
				{
					edit = createDrawingEdit(cmd);
					DrawingModel drawing = drawing();
					drawing.regroupShapes(drawing.getSelectedShapes());
					fireUndoableEdit(edit);
				}
				break;

			case Resources.cmdOrderBringToFront:
				// All four ordering commands share the order-shapes edit kind and act on the
				// selection as one range.
				edit = createOrderShapesEdit(cmd);
				drawing().getSelectedShapes().bringToFront();
				fireUndoableEdit(edit);
				break;

			case Resources.cmdOrderSendToBack:
				edit = createOrderShapesEdit(cmd);
				drawing().getSelectedShapes().sendToBack();
				fireUndoableEdit(edit);
				break;

			case Resources.cmdOrderBringForward:
				edit = createOrderShapesEdit(cmd);
				drawing().getSelectedShapes().bringForward();
				fireUndoableEdit(edit);
				break;

			case Resources.cmdOrderSendBackward:
				edit = createOrderShapesEdit(cmd);
				drawing().getSelectedShapes().sendBackward();
				fireUndoableEdit(edit);
				break;

			case Resources.cmdFlipHorizontal:
				edit = createPropertiesEdit(cmd);
				drawing().getSelectedShapes().flipHorizontal();
				fireUndoableEdit(edit);
				break;

			case Resources.cmdFlipVertical:
				edit = createPropertiesEdit(cmd);
				drawing().getSelectedShapes().flipVertical();
				fireUndoableEdit(edit);
				break;

			case Resources.cmdEditClearAll:
				// When no shapes are selected the command is reported as unhandled instead of
				// doing nothing, so the caller sees false.
				if (m_iShapeCount > 0) {
					edit = createUndoableInsDelEdit(cmd);
					getDrawingView().deleteSelection();
					fireUndoableEdit(edit);
				}
				else {
					handled = false;
				}
				break;

			case Resources.cmdInsertChart: // chart wizard
				// The chart is built off the drawing with the default chart anchor and the current
				// cell selection as its data, before the wizard runs, so the wizard edits this
				// chart's model.
				FcChartImpl chart = new FcChartImpl(sheet(),ssView().getDefaultFCChartClientAnchor());
				chart.setDefaults();
				chart.parseSelection(ssView().getSelection());

				ChartModel chartModel = chart.getChartModel();
                
                WizardDlg dlg = new WizardDlg(jBook(), chartModel);
                showDialog(dlg);

				WizardInfo info = dlg.getInfo();

				// A cancelled wizard discards the chart: it was never added to a drawing and no
				// edit is fired.
				if (info.isCancel() == false) {

					// A changed location takes a spreadsheet-wide edit; otherwise the insert is
					// recorded as a shape insert. The edit is made before addShape so it captures
					// the drawing without the chart.
					com.f1j.mvc.UndoableEdit chartEdit = info.isLocationChanged() ? createSSGlobalEdit(cmd) : createUndoableInsDelEdit(cmd);

					DrawingImpl drawingImpl = sheet().getDrawingImpl();

					chart.initProperties();

					drawingImpl.addShape(chart);
					// The object layout is invalidated after adding the chart.
					drawingImpl.invalidateObjLayout();
					
					drawing().setSelection(chart.getAPI());

					if (info.isLocationChanged()) {
						// The chart is first added to the current sheet's drawing and selected,
						// and only then moved to the location picked in the wizard.
						bookModel().setChartLocation(chart,
													 info.getLocationNewSheetIndex(),
													 info.isLocationChartSheet(),
													 info.getLocationChartSheetName());
					}

					fireUndoableEdit(chartEdit);
				}

				break;

			default:
				handled = false;
				break;
		}

		return handled;
	}

	// update command UI
	boolean updateCommandUI(CommandUI ui, Component owner)
	{
		boolean handled = true;

		switch (ui.m_nID) {

			case Resources.cmdAutoShapeLine:
				ui.m_bEnabled = m_bAllowNewShapes;
				// A type value of 1 matches the Helpers.getEShape((short) 1) test in
				// toggleDrawShape, so the button shows as checked only while that shape is being
				// drawn.
				ui.m_bChecked = m_eDrawingModeType == 1 && m_eDrawingModeShape == 2;
				break;

			case Resources.cmdAutoShapeRectangle:
				ui.m_bEnabled = m_bAllowNewShapes;
				ui.m_bChecked = m_eDrawingModeType == 1 && m_eDrawingModeShape == 0;
				break;

			case Resources.cmdAutoShapeOval:
				ui.m_bEnabled = m_bAllowNewShapes;
				ui.m_bChecked = m_eDrawingModeType == 1 && m_eDrawingModeShape == 1;
				break;

			case Resources.cmdAutoShapeTextBox:
				ui.m_bEnabled = m_bAllowNewShapes;
				ui.m_bChecked = m_eDrawingModeType == 1 && m_eDrawingModeShape == 3;
				break;

			case Resources.cmdInsertPicture:
				ui.m_bEnabled = m_bAllowNewShapes;
				break;

			case Resources.cmdChangeAutoShapeRectangle:
			case Resources.cmdChangeAutoShapeOval:
				ui.m_bEnabled = m_bCanChangeType;
				break;

			case Resources.cmdShapeGroup:
				ui.m_bEnabled = m_bCanGroup;
				break;

			case Resources.cmdShapeUngroup:
				ui.m_bEnabled = m_bCanUngroup;
				break;

			case Resources.cmdShapeRegroup:
				ui.m_bEnabled = m_bCanRegroup;
				break;

			case Resources.cmdOrderBringToFront:
			case Resources.cmdOrderSendToBack:
			case Resources.cmdOrderBringForward:
			case Resources.cmdOrderSendBackward:
				// The ordering commands need a non-empty selection that permits changes.
				ui.m_bEnabled = m_bAllowChanges && m_iShapeCount > 0;
				break;

			case Resources.cmdFlipHorizontal:
			case Resources.cmdFlipVertical:
				ui.m_bEnabled = m_bCanFlip;
				break;

			case Resources.cmdEditClearAll:
				// Unlike ordering, clear-all is enabled for any non-empty selection, whether or
				// not changes are allowed.
				ui.m_bEnabled = m_iShapeCount > 0;
				break;

			case Resources.cmdInsertChart:
				// Charts additionally need at least one selected cell area to take their data
				// from.
				ui.m_bEnabled = m_bAllowNewShapes && m_bSSSel;
				break;

			default:
				handled = false;
				break;
		}

		// Returns true only for an id handled here whose item ends up enabled and visible;
		// m_bVisible is not set in this method, so its prior value decides. Unknown ids leave ui
		// untouched and return false.
		return handled && ui.m_bEnabled && ui.m_bVisible;
	}

	///////////////////////////////////////////////////////////////////////

	private short m_eDrawingModeType  = -1;
	/**
	 * Both fields hold -1 when no drawing mode or drawing shape is active.
	 */
	private short m_eDrawingModeShape = -1;

	/**
	 * The fields below are recomputed by updateCommandUIInfo and read by onCommand and
	 * updateCommandUI.
	 */
	private boolean m_bAllowNewShapes;
	private boolean m_bChartSheet;
	private boolean m_bAllowChanges;
	private int m_iShapeCount;
	private boolean m_bCanGroup;
	private boolean m_bCanUngroup;
	private boolean m_bCanRegroup;
	private boolean m_bCanFlip;
	private boolean m_bCanChangeType;
	private boolean m_bIsEditing;
	private boolean m_bSSSel;

	void updateCommandUIInfo() throws java.lang.Throwable
	{
		boolean hasDrawing = jBook().hasDrawing();

        m_bChartSheet = isChartSheet();
		// The chart command reads this flag.
		m_bSSSel = selection().getAreaCount() > 0;
		// Cell editing counts only when edit info exists and the controller reports it is editing.
		m_bIsEditing = ssView().getEditInfo() != null && ((Controller) ssView().getController()).isEditing();
		m_bAllowNewShapes = !m_bIsEditing && !m_bChartSheet && jBook().isAllowNewShapes();
		// With no drawing both references stay null; the later mode reads guard on hasDrawing
		// before dereferencing drawing.
		DrawingModel drawing = hasDrawing ? drawing() : null;
		ShapeRange shapes = hasDrawing ? drawing.getSelectedShapes() : null;

		if (shapes != null) {
			// On a chart sheet changes are never allowed, so every flag that depends on
			// m_bAllowChanges also ends up false.
			m_bAllowChanges = (m_bChartSheet ?
						       false : shapes.isAllowChanges());
			m_iShapeCount = shapes.getShapeCount();
			// Grouping needs two or more selected shapes: a selection of 1 gives false.
			m_bCanGroup = (m_bAllowChanges ?
						   m_iShapeCount > 1 : false);
			m_bCanUngroup = (m_bAllowChanges ?
							 shapes.canUngroup() : false);
			m_bCanRegroup = (m_bAllowChanges ?
							 shapes.canRegroup() : false);
			m_bCanFlip = (m_bAllowChanges ?
						  shapes.canFlip() : false);
			// Changing shape type is additionally blocked while a cell is being edited.
			m_bCanChangeType = (m_bAllowChanges && !m_bIsEditing
								? shapes.canChangeType() : false);
		}
		else {
			// Without a selection range all flags reset, so stale values from an earlier call
			// cannot keep items enabled.
			m_bAllowChanges = false;
			m_iShapeCount = 0;
			m_bCanGroup = false;
			m_bCanUngroup = false;
			m_bCanRegroup = false;
			m_bCanFlip = false;
			m_bCanChangeType = false;
		}

		// The type is taken only when drawing mode is on; the shape is read whenever it is
		// non-null, independently of the mode.
		m_eDrawingModeType = (hasDrawing && drawing.isDrawingMode() ?
							  drawing.getDrawingModeType().getValue() : (short) -1);
		m_eDrawingModeShape = (hasDrawing && drawing.getDrawingModeShape() != null ?
							   drawing.getDrawingModeShape().getValue() : (short) -1);
	}

	private void toggleDrawShape(short shape)
		throws AccessDeniedException,
			   F1Exception
	{
		DrawingModel drawing = drawing();
		// If it's currently set to draw then cancel otherwise draw!
		if (drawing.getDrawingModeType() == Helpers.getEShape((short) 1) && drawing.getDrawingModeShape() == Helpers.getEAutoShape(shape)) {
			drawing.cancelDrawingMode();
		}
		else {
			drawing().drawShape(Helpers.getEAutoShape(shape));
		}
	}

	// create UndoableEdit for spreadsheet global change
	private com.f1j.ss.UndoableEdit createSSGlobalEdit(int cmd)
	{
		// Returns null when undo recording is not wanted, like the other create helpers.
		com.f1j.ss.UndoableEdit edit = null;
		if (wantsUndoableEdit()) {
			edit = com.f1j.ss.UndoableEdit.getGlobalEdit(ssView(), getRscString(cmd));
		}
		return edit;
	}

	// create UndoableEdit for adding or deleting selected shapes
	private UndoableEdit createUndoableInsDelEdit(int cmd)
	{
		UndoableEdit edit = null;
		if (wantsUndoableEdit()) {
			edit = UndoableEdit.getInsDelShapeEdit(getDrawingView(), getRscString(cmd));
		}
		return edit;
	}

	// create UndoableEdit for drawing operations upon selected shapes
	private UndoableEdit createDrawingEdit(int cmd)
	{
		UndoableEdit edit = null;
		if (wantsUndoableEdit()) {
			edit = UndoableEdit.getDrawingEdit(getDrawingView(), getRscString(cmd));
		}
		return edit;
	}

	// create UndoableEdit for ordering of selected shapes
	private UndoableEdit createOrderShapesEdit(int cmd)
	{
		UndoableEdit edit = null;
		if (wantsUndoableEdit()) {
			edit = UndoableEdit.getOrderShapesEdit(getDrawingView(), getRscString(cmd));
		}
		return edit;
	}

	// create UndoableEdit for drawing property changes of selected shapes
	private UndoableEdit createPropertiesEdit(int cmd)
	{
		UndoableEdit edit = null;
		if (wantsUndoableEdit()) {
			edit = UndoableEdit.getPropertiesEdit(getDrawingView(), getRscString(cmd));
		}
		return edit;
	}

    private View getDrawingView() {
        // Every drawing edit and clear-all deletion goes through the view of the current drawing
        // model, so it is fetched fresh on each call.
        return drawing().getDrawingModelImpl().getView();
    }
}
