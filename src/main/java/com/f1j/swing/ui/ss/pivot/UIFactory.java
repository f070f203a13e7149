package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.Book;
import com.f1j.ss.Sheet;
import com.f1j.ss.UndoableEdit;
import com.f1j.ss.View;
import com.f1j.ss.pivot.DecisionListener;
import com.f1j.ss.pivot.ErrorListener;
import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldGroupDef;
import com.f1j.ss.pivot.Item;
import com.f1j.ss.pivot.PivotGroup;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.pivot.PivotRangeOptions;
import com.f1j.ss.pivot.Range;
import com.f1j.ss.pivot.SelectionException;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.ui.ss.FormatCellsDlg;
import com.f1j.ui.UIEvent;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;
import com.f1j.util.Tools;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UIFactory extends com.f1j.swing.tools.UIFactory implements DecisionListener, ErrorListener {

	/**
	 * The JBook component of the UI.
	 */
	private final JBook m_jBook;
	
	/**
	 * The SS helper.
	 */
	private com.f1j.swing.ui.ss.UIHelper m_ssHelper;
	
	/**
	 * The Pivot helper.
	 */
	private UIHelper m_helper;
	
	/**
	 * The string to show when an undoable edit of the move type occurs.
	 */
	private String m_undoMoveStr;
	
	/**
	 * Whether the decision and error listeners still have to be added to the pivot group.
	 */
	private boolean m_needListeners;

	/**
	 * The resources.
	 */
	private final Resources m_localResources;

	/**
	 * Creates a new UIFactory object.
	 */
	static public UIFactory create(Panel jPanel) {
		return new UIFactory(jPanel);
	}
	
	/**
	 * Creates a new UIFactory object.
	 */
	protected UIFactory(Panel jPanel, RscBase rscImpl) {
		super(jPanel, rscImpl);
		// The panel passed to the constructor must be a JBook, or this cast throws
		// ClassCastException.
		m_jBook = (JBook) m_jPanel;
		// The resources are locked again here, separately from the rscImpl passed to the
		// superclass, and are kept for the decision and error messages.
		m_localResources = Resources.lockAndGetResources(jPanel.getAdapter().getGroup());
		m_needListeners = true;
	}
	
	/**
	 * Creates a new UIFactory object using the panel's resources.
	 */
	private UIFactory(Panel jPanel) {
		this(jPanel, Resources.lockAndGetResources(jPanel.getAdapter().getGroup()));
	}
	
	/**
	 * Gets the PivotRangeModel
	 */
	private PivotRangeModel getPivotModel() {
		return m_jBook.getPivotRangeModel();
	}
	
	/**
	 * Gets the SSHelper object associated with this UIFactory.
	 * 
	 * @return the SSHelper object
	 */
	public final com.f1j.swing.ui.ss.UIHelper getSSHelper() {
		if (m_ssHelper == null) {
			m_ssHelper = new com.f1j.swing.ui.ss.UIHelper(m_jBook);
		}
		return m_ssHelper;
	}
	
	/**
	 * Gets the <code>UIHelper</code> object associated with this <code>UIFactory</code>
	 * 
	 * @return the <code>UIHelper</code> object
	 */
	public final UIHelper getHelper() {
		// The listeners are registered here, lazily, because the book may not yet have a pivot
		// group when the factory is built. The flag stays set, and this check repeats on every
		// call, until a pivot group exists. After that the listeners are added exactly once.
		if (m_needListeners) {
			Book book = m_jBook.getBook();
			if (book.hasPivotGroup()) {
				PivotGroup pivotGroup = book.getPivotGroup();
				pivotGroup.addDecisionListener(this);
				pivotGroup.addErrorListener(this);
				m_needListeners = false;
			}
		}
		if (m_helper == null) {
			m_helper = new UIHelper(m_jBook);
		}
		return m_helper;
	}
	
	/**
	 * Display the group dialog for the specified field.
	 */
	private void showGroupDialog(Field field) throws F1Exception {
		FieldGroupDef fieldGroupDef = field.getFieldGroupDef(); 
		if (fieldGroupDef == null) {
			fieldGroupDef = field.createFieldGroupDef();
		}
		
		// createFieldGroupDef may still return null for a field whose values cannot be grouped,
		// and that case is reported as a grouping failure.
		if (fieldGroupDef == null) {
			throw new SelectionException(SelectionException.eCannotGroup);
		}
				
		// Only date and numeric group definitions open a dialog. Any other type returns without an
		// error and without grouping.
		if (fieldGroupDef.getType() == FieldGroupDef.EType.eDate) {
			field.checkCanShowDateGroupDialog();
			showDialog(new DateGroupDlg(m_jBook, field, fieldGroupDef));
		}
		else if (fieldGroupDef.getType() == FieldGroupDef.EType.eNumeric) {
			field.checkCanShowNumericGroupDialog();
			showDialog(new NumericGroupDlg(m_jBook, field, fieldGroupDef));
		}
	}
	
	/**
	 * Attempts to group the currently selected field.
	 */
	public void groupSelection(int groupID) throws F1Exception {
		Field field = getHelper().getActiveField();
		if (field == null || field.isDataField() || field.isSummary() || 
				field.getOrientation() == PivotRange.EArea.page || field.getItemCount() < 1) {
			
			throw new SelectionException(SelectionException.eCannotGroup);
		}
		
		// When items are not always displayed and the data area holds no fields, the pivot has
		// nothing to group on, so grouping is refused.
		if (!getHelper().getOptions().alwaysDisplayItems() && getHelper().getPivotRange().getArea(
				PivotRange.EArea.data).getFieldCount() == 0) {
			
			throw new SelectionException(SelectionException.eCannotGroup);
		}
		
		Range range = getHelper().getRange();
		
		boolean fieldTitle = getHelper().rangeContainsFieldTitle(); 
		if (!fieldTitle && !range.containsDataLine()) {
			throw new SelectionException(SelectionException.eCannotGroup);
		}
		
		Item items[] = null;

		try {
			// When the field title is selected the items are left null, so the checks below treat
			// the whole field as the target instead of individual items.
			items = fieldTitle ? null : range.getItems(field);
		}
		catch (F1Exception e) {
			throw new SelectionException(SelectionException.eCannotGroup);
		}

		if ((items != null && items.length > 1) || !field.isNumeric()) {
			// Reached when more than one item is selected or the field is not numeric: the group
			// dialog opens only if the field already has a group definition, or if it is an
			// ungrouped numeric field with at most one selected item. Since this branch already
			// excludes a numeric field with one item or none, the second clause can hold here only
			// for a non-numeric field, which it rules out, so in practice the dialog opens only
			// for an existing group definition. Otherwise execution falls through and the selected
			// items are grouped directly.
			if (field.getFieldGroupDef() != null || (!field.isGrouped() && field.isNumeric() && (items == null || items.length <= 1))) {
				showGroupDialog(field);
				return;
			}
		}
		else {
			// A numeric field with at most one selected item, or with only the field title
			// selected (items is null), always goes to the group dialog rather than grouping the
			// items directly.
			showGroupDialog(field);
			return;
		}
		

		// Grouping is not recorded as an undoable edit, so the earlier undo history is dropped
		// before the range changes.
		clearUndoableEdits();
		range.group(field);
	}
	
	/**
	 * Attempts to ungroup the currently selected field
	 */
	public void ungroup(int groupID) throws SelectionException, F1Exception {
		Field field = getHelper().getActiveField();
		if (field == null) {
			throw new SelectionException(SelectionException.eCannotUngroup);
		}
		
		Range range = getHelper().getRange();
		
		//if the entire table is selected and the field is grouped, do nothing
		if (getHelper().rangeContainsFieldTitle() && range.containsDataLine()) {
			return ;
		}
		
		if (!field.isGrouped()) {
			//no adjustment needed if not grouped
			return ;
		}
		
		PivotRange.EArea area = getHelper().getFieldOrientation();
		if (area != PivotRange.EArea.row && area != PivotRange.EArea.column) {
			throw new SelectionException(SelectionException.eCannotUngroup);
		}
		
		// Ungrouping is not undoable either, so the undo history is cleared first.
		clearUndoableEdits();
		range.ungroup(field);
	}
	
	/**
	 * Toggles showing always displaying items.
	 */
	public void toggleAlwaysDisplayItems(final int resID) throws F1Exception, Throwable {
		PivotRange pivotRange = getHelper().getPivotRange();
		if (pivotRange != null) {
			pivotRange.checkIsValidPivotRange();
		}
		//-----------------------------------------  Generate the UndoableEdit
		UndoableEditWrapper wrapper = new UndoableEditWrapper(createUndoablePivotRangeEdit(resID)) {
			// The definition is read before the option is toggled and is then applied again, so
			// the toggled option takes effect through the model.
			protected void doUndoableEdit() throws F1Exception {
				PivotRangeDef def = getHelper().getDefinition();
				PivotRangeOptions options = getHelper().getOptions();
				options.setAlwaysDisplayItems(!options.alwaysDisplayItems());
				getPivotModel().applyPivotRangeDef(def);
			}
		};
		wrapper.invoke();
	}
	
	/**
	 * Returns <code>true</code> if the always display items option may be toggled; <code>false</code> otherwise.
	 */
	public boolean allowAlwaysDisplayItems() {
		return allowUsePivotRanges() && getHelper().hasSelectedPivotRange();
	}
	
	/**
	 * Returns <code>true</code> if always displaying items; <code>false</code> otherwise.
	 */
	public boolean alwaysDisplayingItems() {
		return getHelper().getOptions().alwaysDisplayItems();
	}
	
	/**
	 * Returns <code>true</code> if a Show Detail operation may be carried out on the pivot range selection; <code>false</code> otherwise
	 */
	public boolean allowShowHideDetail() {
		Field field = getHelper().getActiveField();
		if (field == null) {
			return false;
		}
		
		View view = m_jBook.getSSView();
		boolean allowed = getHelper().getRange().canShowHideDetail(view.getActiveRow(), view.getActiveCol()) && allowUsePivotRanges() && field != null && !field.isDataField();
		if (allowed) {
			PivotRange.EArea area = getHelper().getFieldOrientation();
			allowed = (area == PivotRange.EArea.row || area == PivotRange.EArea.column);
			if (allowed) {
				allowed = !field.isSummary();
			}
			else {
				allowed = (area == PivotRange.EArea.data && getHelper().getPivotRange().isDrillDownEnabled());
			}
		}
		return allowed;
	}
	
	/**
	 * Shows detail for the active cell in the pivot range
	 */
	public void showDetail(final int resID) throws F1Exception, Throwable {
		Field field = getHelper().getActiveField();
		if (field == null) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}
		
		Range range = getHelper().getRange();
		// For an inner field, the dialog is given every field that lies outside the active field's
		// area. Only the first j entries of fields are filled, and the rest of the array stays
		// null.
		if (field.isInner()) {
			PivotRange pivotRange = getHelper().getPivotRange();
			
			PivotRange.EArea area = getHelper().getFieldOrientation();
			Field fields[] = new Field[pivotRange.getFieldCount()];
			int j = 0;
			for (int i = 0; i < fields.length; ++i) {
				Field candidate = pivotRange.getField(i);
				if (candidate.getOrientation() != area) {
					fields[j++] = candidate;
				}
			}
			
			// Every field sits in the same area as the active one, so there is nothing to expand
			// by, and the user only hears a beep.
			if (j == 0) {
				//no fields in other areas, just beep
				Tools.beep();
				return ;
			}
			
			if (range.containsBlankLine() || range.containsSubtotal() || range.containsGrandTotal()) {
				throw new SelectionException(SelectionException.eCannotShowHideDetail);
			}
				
			showDialog(new ShowDetailDlg(m_jBook, field, range, fields));
		}
		else {
			//-----------------------------------------  Generate the UndoableEdit
			UndoableEditWrapper wrapper = new UndoableEditWrapper(createUndoablePivotRangeEdit(resID)) {
				protected void doUndoableEdit() throws F1Exception {
					View view = m_jBook.getSSView();
					Sheet origSheet = view.getSheet();
					
					Sheet sheet = range.showDetail(view.getActiveRow(), view.getActiveCol());
					// Drilling down into a data cell can produce a new sheet. In that case the
					// view switches to it, its used cells are selected, and its columns are
					// auto-sized.
					if (origSheet != sheet) {
						m_jBook.getSSView().setSheet(sheet);
						m_jBook.setSelection(0, 0, sheet.getLastRow(), sheet.getLastCol());
						m_jBook.setColWidthAuto(0, 0, sheet.getLastRow(), sheet.getLastCol(), false);
					}
				}
			};
			wrapper.invoke();
		}
	}
	
	/**
	 * Hides the detail for the selected field
	 */
	public void hideDetail(final int resID) throws SelectionException, F1Exception, Throwable {
		final Field field = getHelper().getActiveField();
		if (field == null) {
			throw new SelectionException(SelectionException.eCannotShowHideDetail);
		}
		
		PivotRange.EArea area = getHelper().getFieldOrientation();
		if (area != PivotRange.EArea.row && area != PivotRange.EArea.column) {
			return;
		}
		final Range range = getHelper().getRange();
		//-----------------------------------------  Generate the UndoableEdit
		UndoableEditWrapper wrapper = new UndoableEditWrapper(createUndoablePivotRangeEdit(resID)) {
			protected void doUndoableEdit() throws F1Exception {
				range.hideDetail(field);
			}
		};
		wrapper.invoke();
	}
	
	/**
	 * Toggles the show/hide detail 
	 */
	private void toggleShowHideDetail() throws F1Exception, Throwable {
		Field field = getHelper().getActiveField();
		Range range = getHelper().getRange();
		
		// Only the first selected item decides the direction, so a mixed selection of expanded and
		// collapsed items gets a single action. Both a null field and an empty item array make
		// this line throw.
		if (range.getItems(field)[0].isShowingDetail()) {
			// These IDs match the show and hide detail command IDs that onCommand dispatches, so
			// the undo label is the same one the menu command would use.
			hideDetail(Resources.cmdHideDetail);
		}
		else {
			showDetail(Resources.cmdShowDetail);
		}
	}
	
	/**
	 * Displays the field settings dialog for the active field
	 */
	public void showFieldSettingsDlg() throws F1Exception {
		
		Field field = getHelper().getActiveField();
		field.checkCanShowFieldSettings();
		
		if (field.isSummary()) {
			showDialog(new SummaryFieldSettingsDlg(m_jBook, field));
		}
		else {
			showDialog(new FieldSettingsDlg(m_jBook, field));
		}
	}
	
	/**
	 * Shows the Options dialog for the active pivot range
	 */
	public void showTableOptionsDlg() {
		showDialog(new PivotRangeOptionsDlg(m_jBook));
	}
	
	/**
	 * Shows the Settings dialog for settings associated with sorting and showing the top k items
	 */
	public void showSortAndTopTenDlg() {
		Field field = getHelper().getActiveField();
		showDialog(new AdvancedFieldSettingsDlg(m_jBook, field));
	}
	
	/**
	 * Displays the context menu for a pivot range 
	 */
	public void showContextMenu(UIEvent evt) {
		doPopupMenu(Resources.rscContextMenu, Resources.rscContextMenuText, evt.getX(), evt.getY());
	}
	
	/**
	 * Generic action handler for UIEvents. 
	 */
	public void actionPerformed(UIEvent evt) {
		try {
			UIEvent.EContext context = evt.getContext();
			if (context == com.f1j.ss.UIEvent.eContextPivotRange) {
				if (evt.isActionRBtnDown()) {
					showContextMenu(evt);
				}
				else if (evt.getAction() == com.f1j.ss.UIEvent.eActionDblClick) {
					Field field = getHelper().getActiveField();
					if (field != null) {
						if (getPivotModel().isFieldLabelActive()) {
							showFieldSettingsDlg();
						}
						else {
							PivotRange.EArea area = getHelper().getFieldOrientation();
							// Double-clicking a field outside the row and column areas, or an
							// inner field, always opens show-detail. Outer row and column fields
							// toggle between showing and hiding detail.
							if ((area != PivotRange.EArea.row && area != PivotRange.EArea.column) || field.isInner()) {
								showDetail(Resources.cmdShowDetail);
							}
							else {
								toggleShowHideDetail();
							}
						}
					}
				}
			}
			else if (context == com.f1j.ss.UIEvent.eContextPivotRangeFilter) {
				// The cast depends on filter-context events always being the pivot subclass of
				// UIEvent.
				showFieldItemFilterDlg((com.f1j.ss.pivot.UIEvent) evt);
			}
		}
		catch (Throwable t) {
			showError(t);
		}
	}
	
	/**
	 * Displays the item filter dialog below the filter button of a field
	 */
	private void showFieldItemFilterDlg(com.f1j.ss.pivot.UIEvent evt) throws F1Exception {
		//--------------------------------------- Get the necessary info
		Rectangle rect = evt.getSelectionRect();
		Field field = evt.getField();

		//--------------------------------------- Check and show the dialog
		field.checkCanShowItemFilterDlg();
		boolean isPageField = (field.getOrientation() == PivotRange.EArea.page);
		Dialog dlg;
		if (isPageField) {
			dlg = new PageFilterDlg(m_jBook, evt.getField());
		}
		else {
			dlg = new RowColumnFilterDlg(m_jBook, evt.getField());
		}
		// The dialog is anchored just below the filter button, at the left edge and bottom of its
		// rectangle.
		dlg.setTopLeftPosition(rect.x, rect.y + rect.height);
		dlg.setTitle(null);
		showDialog(dlg);
	}
	
	/**
	 * Returns true if calculated field can be applied to the active pivot range; false otherwise
	 */
	public boolean allowCalcField() {
		return allowUsePivotRanges() && getHelper().hasSelectedPivotRange();
	}
	
	/**
	 * Returns true if a calculated item can be added to a field in a pivot range
	 */
	public boolean allowCalcItem() {
		Field field = getHelper().getActiveField();
		return allowUsePivotRanges() && field != null && !field.isDataField() && !field.isSummary();
	}
	
	/**
	 * Returns true if a solve order is available for a pivot table.
	 */
	public boolean allowSolveOrder() {
		return allowUsePivotRanges() && getHelper().hasSelectedPivotRange();
	}
	
	/**
	 * Returns true if a pivot range may list calculated field and item formulas.
	 */
	public boolean allowListFormulas() {
		return allowUsePivotRanges() && getHelper().hasSelectedPivotRange();
	}
	
	/**
	 * Displays the dialog for adding a calculated field
	 */
	public void showCalcField() throws F1Exception {
		PivotRange pivotRange = getHelper().getPivotRange();
		if (pivotRange != null) {
			pivotRange.checkCanAddCalculatedField();
			showDialog(new InsertCalcDlg(m_jBook, pivotRange, null));
		}
	}
	/**
	 * Displays the dialog for adding a calculated item
	 */
	public void showCalcItem() throws F1Exception {
		Field field = getHelper().getActiveField();
		field.checkCanAddCalculatedItem();
		showDialog(new InsertCalcDlg(m_jBook, getHelper().getPivotRange(), field));
	}
	
	/**
	 * Displays the dialog for managing the solve order for the active pivot table.
	 */
	public void showSolveOrder() {
		PivotRange pivotRange = getHelper().getPivotRange();
		showDialog(new SolveOrderDlg(m_jBook, pivotRange));
	}
	
	/**
	 * Lists formulas for a pivot range and then displays them in the active Sheet
	 */
	public void listFormulas() throws F1Exception {
		clearUndoableEdits();
		
		PivotRange pivotRange = getHelper().getPivotRange();
		Sheet sheet = pivotRange.listFormulas();
		m_jBook.getSSView().setSheet(sheet);
	}
	
	/**
	 * Displays the dialog for formatting cells
	 */
	public void formatCells() throws Throwable {
		showDialog(new FormatCellsDlg(m_jBook));
	}
	
	/**
	 * Displays the auto format dialog for the active pivot range
	 */
	public void showAutoFormatDlg() throws Throwable {
		showDialog(new AutoFormatDlg(m_jBook, getHelper().getPivotRange()));
	}
	
	/**
	 * Displays the pivot range wizard
	 */
	public void showWizard(String range) throws Throwable {
		showDialog(new Wizard(m_jBook, range));
	}
	
	/**
	 * refresh the current pivot range.
	 */
	public void refresh() throws F1Exception {
		clearUndoableEdits();
		getPivotModel().refresh(getHelper().getPivotRange());
	}
	
	/**
	 * Hides the selected field.
	 */
	public void hide(final int resID) throws SelectionException, F1Exception, Throwable {
		UndoableEditWrapper wrapper = new UndoableEditWrapper(createUndoablePivotRangeEdit(resID)) {
			protected void doUndoableEdit() throws F1Exception {
				getHelper().getRange().hide();
			}
		};
		
		wrapper.invoke();
	}
	
    private class UndoableMoveWrapper extends UndoableEditWrapper {

		Range.EMoveType m_moveType;
		UndoableMoveWrapper(UndoableEdit undoableEdit, Range.EMoveType moveType) {
			super(undoableEdit);
			m_moveType = moveType;
		}
		
		protected void doUndoableEdit() throws F1Exception {
			Range range = getHelper().getRange();
			Field field = getHelper().getActiveField();
			range.move(m_moveType, field);
		}
    }
    
	/**
	 * Moves the active field to the beginning of the field's area.
	 */
	public void moveToBeginning(final int resID) throws SelectionException, F1Exception, Throwable {
		UndoableMoveWrapper wrapper = new UndoableMoveWrapper(createUndoablePivotRangeEdit(resID), 
				Range.EMoveType.eToBeginning);
		
		wrapper.invoke();
	}
	
	/**
	 * Moves currently selected field back one item
	 */
	public void moveToPrevious(final int resID1, final int resID2) throws SelectionException, F1Exception, Throwable {
		// The undo label comes from m_undoMoveStr, which only setMoveTitle sets, so the resID
		// arguments are ignored. If no command UI update has run first, the label is null.
		UndoableMoveWrapper wrapper = new UndoableMoveWrapper(createUndoablePivotRangeEdit(m_undoMoveStr), 
				Range.EMoveType.eToPrevious);
		
		wrapper.invoke();
	}
	
	/**
	 * Moves currently selected field forward one item
	 */
	public void moveToNext(final int resID1, final int resID2) throws SelectionException, F1Exception, Throwable {
		UndoableMoveWrapper wrapper = new UndoableMoveWrapper(createUndoablePivotRangeEdit(m_undoMoveStr), 
				Range.EMoveType.eToNext);
		
		wrapper.invoke();
	}
	
	/**
	 * Moves the active field to the end of the field's area.
	 */
	public void moveToEnd(final int resID) throws SelectionException, F1Exception, Throwable {
		UndoableMoveWrapper wrapper = new UndoableMoveWrapper(createUndoablePivotRangeEdit(resID), 
				Range.EMoveType.eToEnd);
		
		wrapper.invoke();
	}
	
    /**
     * create an UndoablePivotRangeEdit (which consists of a sheet edit).
     * @param s undo string
     * @return an undoable edit if wanted, otherwise <code>null</code>
     */
    public UndoableEdit createUndoablePivotRangeEdit(String s) {
    	// When no undoable edit is wanted this returns null, which the wrappers receive as their
    	// edit.
    	if (wantsUndoableEdit()) {
    		return UndoableEdit.getSheetEdit(m_jBook.getSSView(), s);
    	}
    	return null;
    }
    
    /**
     * create an UndoablePivotRangeEdit (which consists of a sheet edit).
     * @param resID RscBase id
     * @return an undoable edit if wanted, otherwise <code>null</code>
     */
    public UndoableEdit createUndoablePivotRangeEdit(int resID) {
    	if (wantsUndoableEdit()) {
    		return UndoableEdit.getSheetEdit(m_jBook.getSSView(),
					m_rscImpl.getShortPresentationString(resID));
    	}
    	return null;
    }
	
	/**
	 * Execute the behavior for a given command.
	 */
	public boolean onCommand(int id, int nCode, Component component ) {
		Panel panel = m_jPanel;
		// The panel lock is held for the entire command and is released in finally even when the
		// command throws. Every failure is shown to the user rather than propagated, and the
		// method always reports the command as handled.
		panel.getLock();
		try {
			switch (id) {
				case Resources.cmdShowDetail:
					showDetail(id);
					break;
				case Resources.cmdHideDetail:
					hideDetail(id);
					break;
				case Resources.cmdGroup:
					groupSelection(id);
					break;
				case Resources.cmdUngroup:
					ungroup(id);
					break;
				case Resources.cmdMoveToBeginning:
					moveToBeginning(id);
					break;
				case Resources.cmdMoveToPrevious:
					// The previous and next moves pass a pair of title resource IDs, matching
					// those used by setMoveTitle in updateCommandUI.
					moveToPrevious(Resources.cmdMoveDown, Resources.cmdMoveRight);
					break;
				case Resources.cmdMoveToNext:
					moveToNext(Resources.cmdMoveDown, Resources.cmdMoveRight);
					break;
				case Resources.cmdMoveToEnd:
					moveToEnd(id);
					break;
				case Resources.cmdHide:
					hide(id);
					break;
				case Resources.cmdWizard:
					// The wizard is started with an empty range string.
					showWizard("");
					break;
				case Resources.cmdRefreshData:
					refresh();
					break;
				case Resources.cmdTableOptions:
					showTableOptionsDlg();
					break;
				case Resources.cmdFieldSettings:
					showFieldSettingsDlg();
					break;
				case Resources.cmdFormatCells:
					formatCells();
					break;
				default:
					break;
			}
		} catch (Throwable t) {
			showError(t);
		} finally {
			panel.releaseLock();
		}
		return true;
	}
	
	/**
	 * Sets the title on a CommandUI for move commands.
	 */
	public void setMoveTitle(CommandUI cmdUI, int itemResID, int summaryResID) {
		cmdUI.m_strText = m_rscImpl.getShortPresentationString(itemResID);	//default move item title
		cmdUI.m_chMnemonic = m_rscImpl.getChar(itemResID);

		m_undoMoveStr = m_rscImpl.getShortPresentationString(itemResID);
		Field field = getHelper().getActiveField();
		if (field != null && field.isSummary()) {
			// A summary field is moved as the pivot's data field, so its orientation is what picks
			// the title.
			field = getHelper().getPivotRange().getDataField();
		}
		if (field != null) {
			PivotRange.EArea area = field.getOrientation();
			// Whenever the field title is selected, or the field is not in the row area, including
			// a summary field replaced by the data field, the move commands switch to the summary
			// title and undo label.
			if (getHelper().rangeContainsFieldTitle() || 
				(area != PivotRange.EArea.row)) {
				cmdUI.m_strText = m_rscImpl.getShortPresentationString(summaryResID);	 
				cmdUI.m_chMnemonic = m_rscImpl.getChar(summaryResID);
				
				m_undoMoveStr = m_rscImpl.getShortPresentationString(summaryResID);							
			}				
		}
	}
		
	/**
	 * Returns true if any of the pivot range operations should be allowed.	 
	 */
	public boolean allowUsePivotRanges() {
		Sheet sheet = m_jBook.getSSView().getSheet();
		return  sheet.isAllowed(8192);
	}
	
	/**
	 * Returns <code>true</code> if a given field can be moved one item forward; returns <code>false</code> otherwise
	 * 
	 * @param forward <code>true</code> to check for a forward move, <code>false</code> for a backward	
	 */
	public boolean allowMove(boolean forward) {
		Range range = getHelper().getRange();
		Field field = getHelper().getActiveField();
		com.f1j.ss.Range selection = getHelper().getSSRange();
		boolean allowed = field != null && selection.getAreaCount() == 1;
		if (allowed) {
			try {
				//only allow single cells
				com.f1j.ss.Range selArea = selection.getArea(0);
				// Moves are only offered when the selection is a single cell, meaning one area
				// whose first and last row and column are equal.
				allowed = selArea.getRow1() == selArea.getRow2() && selArea.getCol1() == selArea.getCol2();
			}
			catch (F1Exception e) {
				allowed = false;
			}
			
			if (allowed) {
				Range.EMoveType moveType =  forward ? Range.EMoveType.eToNext : Range.EMoveType.eToPrevious;
				try {
					allowed = range.canMove(moveType, field);
				}
				catch (F1Exception e) {
					allowed = false;
				}
			}
	    }   	    
	    return allowed;
	}
	
	/**
	 * Returns true if the AutoFormat command should be enabled.
	 */
	public boolean allowAutoFormat() {
		return allowUsePivotRanges() && getHelper().hasSelectedPivotRange();
	}
	
	/**
	 * Returns true if the Wizard command should be enabled.
	 */
	public boolean allowCreateWizard() {
		return !m_jBook.isReportModePreview() && !m_jBook.getSSView().getSheet().isProtected() && !getSSHelper().m_bChartSheet;
	}
	
	/**
	 * Returns <code>true</code> if the Hide command should be enabled.
	 */
	public boolean allowHide() {
		return allowUsePivotRanges() && getHelper().hasActiveField();
	}
	
	/**
	 * Returns true if the FieldSettings command should be enabled.
	 */
	public boolean allowFieldSettings() {
		return allowUsePivotRanges() && getHelper().hasActiveField();
	}
	
	/**
	 * Returns <code>true</code> if the Format cells command should be enabled.
	 */
	public boolean allowFormatCells() {
	    return getSSHelper().isCellFormatUsed();
	}
	
	/**
	 * Returns <code>true</code> if the group commands should be enabled.
	 */
	public boolean allowGroup() {
		return allowUsePivotRanges() && getHelper().hasActiveField();
	}
	
	/**
	 * Returns true if the Wizard command should be enabled.
	 */
	public boolean allowWizard() {
		return allowUsePivotRanges() && (getHelper().getPivotRange() != null);
	}
	
	/**
	 * Returns true if the Refresh command should be enabled.
	 */
	public boolean allowRefresh() {
		return allowUsePivotRanges() && (getHelper().getPivotRange() != null);
	}
	
	/**
	 * Returns true if the TableOptions command should be enabled.
	 */
	public boolean allowTableOptions() {
		return allowUsePivotRanges() && (getHelper().getPivotRange() != null);
	}
	
	/**
	 * Returns true if the selection is a part of a pivot table.
	 */
	public boolean isPivotSelection() {
		return getHelper().getPivotRange() != null && getHelper().getRange().isPivotSelection();
	}
	
	/**
	 * Returns true if the selection includes the label of a pivot table.
	 */
	public boolean isPivotLabelSelection() {
		return getHelper().getPivotRange() != null && getHelper().getRange().isPivotLabelSelection();
	}
	
	/**
	 * Returns true if the selection includes the data of a pivot table.
	 */
	public boolean isPivotDataSelection() {
		return getHelper().getPivotRange() != null && getHelper().getRange().isPivotDataSelection();
	}
	
	/**
	 * 
	 * @return <code>true</code> if only the pivot table label is selected and no data; <code>false</code> otherwise
	 */
	public boolean isLabelSelected() {
		return getHelper().getPivotRange() != null && getHelper().getRange().isPivotLabelSelection() && 
				!getHelper().getRange().isPivotDataSelection();
	}
	
	/**
	 * 
	 * @return <code>true</code> if only the pivot table data is selected and no label; <code>false</code> otherwise
	 */
	public boolean isDataSelected() {
		return getHelper().getPivotRange() != null && !getHelper().getRange().isPivotLabelSelection() && 
				getHelper().getRange().isPivotDataSelection();
	}
	
	/**
	 * 
	 * @return <code>true</code> if both the pivot table label and data are selected; <code>false</code> otherwise
	 */
	public boolean isLabelAndDataSelected() {
		return getHelper().getPivotRange() != null && getHelper().getRange().isPivotLabelSelection() && 
				getHelper().getRange().isPivotDataSelection();
	}
	
	/**
	 * 
	 * @return <code>true</code> if either the pivot table label or data is selected; <code>false</code> otherwise
	 */
	public boolean canSelectLabelOrData() {
		return getHelper().getPivotRange() != null && (getHelper().getRange().isPivotLabelSelection() || 
				getHelper().getRange().isPivotDataSelection());
	}
	
	/**
	 * Selects only the label of a pivot table (ie the label but not the data)
	 */
	public void selectLabel() throws F1Exception {
		Range range = getHelper().getRange();
		range.setPivotSelectionType(true, false);
		getPivotModel().setSelection(range);
	}
	
	/**
	 * Selects only the data of a pivot table (ie the data but not the label)
	 */
	public void selectData() throws F1Exception {
		Range range = getHelper().getRange();
		range.setPivotSelectionType(false, true);
		getPivotModel().setSelection(range);
	}
	
	/**
	 * Selects both the label and data of a pivot table
	 */
	public void selectLabelAndData() throws F1Exception {
		Range range = getHelper().getRange();
		range.setPivotSelectionType(true, true);
		getPivotModel().setSelection(range);
	}
	
	/**
	 * Returns <code>true</code> if entire pivot table may be selected; <code>false</code> otherwise
	 */
	public boolean allowSelectEntireTable() {
		return getHelper().getPivotRange() != null;
	}
	
	
	/**
	 * Update the CommandUI object.
	 */
	public boolean updateCommandUI(CommandUI cmdUI, Component component) {
		Panel panel = m_jPanel;
		panel.getLock();
		try {
			switch (cmdUI.m_nID) {
				case Resources.cmdGroup:
				case Resources.cmdUngroup:
					cmdUI.m_bEnabled = allowGroup();
					break;
				case Resources.cmdShowDetail:
				case Resources.cmdHideDetail:
					cmdUI.m_bEnabled = allowShowHideDetail();
					break;
				case Resources.cmdMoveToNext:
					// Next and previous first refresh their title, then fall through to share the
					// enable check of moving to the end and to the beginning respectively.
					setMoveTitle(cmdUI, Resources.cmdMoveDown, Resources.cmdMoveRight);
					// fall through
				case Resources.cmdMoveToEnd:
					cmdUI.m_bEnabled = allowMove(true);
					break;
				case Resources.cmdMoveToPrevious:
					setMoveTitle(cmdUI, Resources.cmdMoveDown, Resources.cmdMoveRight);
					// fall through
				case Resources.cmdMoveToBeginning:
					cmdUI.m_bEnabled = allowMove(false);
					break;
				case Resources.cmdHide:
					cmdUI.m_bEnabled = allowHide();
					break;
				case Resources.cmdWizard:
					cmdUI.m_bEnabled = allowWizard();
					break;
				case Resources.cmdRefreshData:
					cmdUI.m_bEnabled = allowRefresh();
					break;
				case Resources.cmdTableOptions:
					cmdUI.m_bEnabled = allowTableOptions();
					break;
				case Resources.cmdFieldSettings:
					cmdUI.m_bEnabled = allowFieldSettings();
					break;
				case Resources.cmdFormatCells:
				    cmdUI.m_bEnabled = allowFormatCells();
				    break;
				default:
					// Returning from inside the try still releases the lock, through finally.
					return true;
			}
		} finally {
			panel.releaseLock();
		}
		return true;
	}
	
	/**
	 * Enables/Disables commands and sets the text and captions of commands.
	 */
	public void updateCommandUIInfo() throws Throwable {
		getSSHelper().updateCommandUIInfo();
		getHelper().updateCommandUIInfo();
	}
	
	/**
	 * Shows a decision dialog/message box (if running in the AWT event thread).
	 * 
	 * @param message the displayed message
	 * @return <code>true</code> if yes is chosen, false if No is chosen
	 */
	private boolean showDecisionDialog(String message) {
		// Off the event dispatch thread no dialog can be shown, so every decision is taken as a
		// yes.
		if (!SwingUtilities.isEventDispatchThread()) {
			//assume that continuing is the desired response
			return true;
		}
		
		int response = OptionPane.showConfirmDialog(m_jBook, 
				message, 
				m_jBook.getApplicationName(), 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE);
		return response == JOptionPane.YES_OPTION;
	}
	
	/**
	 * Invoked when attempting to change a page items' name(s).  
	 * 
	 * @param oldName the previous item name
	 * @param newName the new item name
	 * @return <code>true</code> to proceed with the page item name change, <code>false</code> otherwise.
	 */
	public boolean onPageItemRename(String oldName, String newName) {
		String key = RscBase.formatString(m_localResources.getString(Resources.rscAllowPageItemRename), oldName, newName);
		return showDecisionDialog(key);
	}
	
	/**
	 * Invoked when a pivot table would become too large.
	 * 
	 * @return <code>true</code> if the resize should be allowed, <code>false</code> otherwise
	 */
	public boolean onPivotRangeTooLarge() {
		String key = m_localResources.getString(Resources.rscPivotRangeTooLarge);
		return showDecisionDialog(key);
	}
	
	/**
	 * Invoked when an operation would overwrite existing cell values.
	 * 
	 * @return <code>true</code> if the overwrite should be allowed, <code>false</code> otherwise
	 */
	public boolean onValueOverwrite() {
		String key = m_localResources.getString(Resources.rscAllowValueOverwrite);
		return showDecisionDialog(key);
	}
	
	/**
	 * shows a message dialog if running in the event thread.
	 * 
	 * @param s the displayed message
	 */
	private void showMessageDialog(String s) {
		// Off the event dispatch thread the error message is dropped without being reported.
		if (!SwingUtilities.isEventDispatchThread()) {
			//no action taken
			return;
		}
		
		OptionPane.showMessageDialog(m_jBook, s, m_jBook.getApplicationName(), JOptionPane.ERROR_MESSAGE);		
	}
	
	/**
	 * invoked when an error is thrown from a pivot group.
	 * @param eType the type of the error
	 */
	public void onError(ErrorListener.EType eType) {
		String key;
		// A circular reference has its own message, and every other error type shares one generic
		// message.
		if (eType == ErrorListener.EType.eCircularReference) {
			key = m_localResources.getString(Resources.rscCircularRefError);
		}
		else {
			key = m_localResources.getString(Resources.rscGenericError);
		}
		showMessageDialog(key);
	}

}
