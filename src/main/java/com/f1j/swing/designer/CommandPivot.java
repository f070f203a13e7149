/*
 * Routes the designer's pivot-range commands to a nested UIFactory subclass and reports their menu
 * and toolbar state. The constructor builds that factory for this frame's book and registers it
 * with the book's swing UIFactory as its pivot-range UI. onCommand maps a command id to an action,
 * and updateCommandUI fills the enabled, checked and visible flags for the same ids; both return
 * false for any id they do not list. Toolbar visibility is kept in Designer preferences, while
 * field-list visibility and pivot selection are kept in pivot Preferences looked up once for the
 * book's group. The nested factory also handles a second, generic set of command ids, holding the
 * panel lock while it does so.
 */
package com.f1j.swing.designer;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.CommandUI;
import com.f1j.ui.UIEvent;
import com.f1j.util.F1Exception;

import java.awt.Component;

public class CommandPivot extends CommandBase {

	/**
	 * Pivot UI bound to this frame's book; every action and state query in this class goes through
	 * it.
	 */
	private final UIFactory m_ui;
	/**
	 * Fetched once in the constructor from the book's group; the nested factory reads and flips
	 * field-list and selection settings here.
	 */
	private com.f1j.ss.pivot.Preferences m_preferences;

	/**
	 * m_ui must exist before setPivotRangeUI is called, since that call hands it to the book's
	 * swing UIFactory.
	 */
	CommandPivot(ChildFrame frame) {
		super(frame);
		com.f1j.swing.ui.ss.UIFactory uiFactory = com.f1j.swing.ui.ss.UIFactory.getUIFactory(jBook());
		m_ui = new UIFactory(jBook());
		uiFactory.setPivotRangeUI(m_ui);
		m_preferences = com.f1j.ss.pivot.Preferences.Factory.getPreferences(jBook().getBook().getGroup());
	}

	private com.f1j.ss.pivot.Preferences getPreferences() {
		return m_preferences;
	}

	/**
	 * Returns true for each listed id and false through the default branch. The two rsc ids only
	 * hide things: the toolbar and the field list. Move-to-previous and move-to-next pass both
	 * directional ids to the factory rather than commandId.
	 */
	boolean onCommand(int commandId, int arg, Component component) throws Throwable {
		boolean ret = true;
		switch (commandId) {
			case Resources.rscPivotRangeToolbar:
				m_ui.hideToolbar();
				break;
			case Resources.cmdPivotRangeFormatReport:
				m_ui.showAutoFormatDlg();
				break;
			case Resources.cmdPivotRangeHideDetail:
				m_ui.hideDetail(commandId);
				break;
			case Resources.cmdPivotRangeShowDetail:
				m_ui.showDetail(commandId);
				break;
			case Resources.cmdPivotRangeRefreshData:
				m_ui.refresh();
				break;
			case Resources.cmdPivotRangeAlwaysDisplayItems:
				m_ui.toggleAlwaysDisplayItems(commandId);
				break;
			case Resources.cmdPivotRangeFieldSettings:
				m_ui.showFieldSettingsDlg();
				break;
			case Resources.cmdPivotRangeFieldList:
				m_ui.showHideFieldList();
				break;
			case Resources.cmdPivotRangeHide:
				m_ui.hide(commandId);
				break;
			case Resources.cmdPivotRangeGroup:
				m_ui.groupSelection(commandId);
				break;
			case Resources.cmdPivotRangeUngroup:
				m_ui.ungroup(commandId);
				break;
			case Resources.cmdPivotRangeMoveToBeginning:
				m_ui.moveToBeginning(commandId);
				break;
			case Resources.cmdPivotRangeMoveToEnd:
				m_ui.moveToEnd(commandId);
				break;
			case Resources.cmdPivotRangeSubtotals:
				m_ui.showHideSubtotals();
				break;
			case Resources.cmdPivotRangeWizard:
				m_ui.showWizard(Designer.getPreferences().getDefaultFileLocation());
				break;
			case Resources.cmdPivotRangeCalculatedField:
				m_ui.showCalcField();
				break;
			case Resources.cmdPivotRangeCalculatedItem:
				m_ui.showCalcItem();
				break;
			case Resources.cmdPivotRangeSolveOrder:
				m_ui.showSolveOrder();
				break;
			case Resources.cmdPivotRangeListFormulas:
				m_ui.listFormulas();
				break;
			case Resources.cmdPivotRangeMoveToPrevious:
				m_ui.moveToPrevious(Resources.cmdPivotRangeMoveUp, Resources.cmdPivotRangeMoveLeft);
				break;
			case Resources.cmdPivotRangeMoveToNext:
				m_ui.moveToNext(Resources.cmdPivotRangeMoveDown, Resources.cmdPivotRangeMoveRight);
				break;
			case Resources.cmdPivotRangeSortAndTop10:
				m_ui.showSortAndTopTenDlg();
				break;
			case Resources.cmdPivotRangeOptions:
				m_ui.showTableOptionsDlg();
				break;
			case Resources.cmdPivotRangeSelectLabel:
				m_ui.selectLabel();
				break;
			case Resources.cmdPivotRangeSelectData:
				m_ui.selectData();
				break;
			case Resources.cmdPivotRangeSelectLabelAndData:
				m_ui.selectLabelAndData();
				break;
			case Resources.cmdPivotRangeSelectEntireTable:
				// Sets the book selection to the full bounds of the helper's current pivot range.
				jBook().setSelection(m_ui.getHelper().getPivotRange().getBounds());
				break;
			case Resources.cmdPivotRangeEnableSelection:
				m_ui.toggleAllowPivotSelections();
				break;
			case Resources.cmdViewPivotRange:
				m_ui.showHideToolbar();
				break;
			case Resources.rscPivotRangeFieldList:
				m_ui.hideFieldList();
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	/**
	 * Nearly every enabled test below also needs m_bIsEditingCell to be false. The exceptions are
	 * the four move commands, which never check it, and rscPivotRangeToolbar, which sets only
	 * visibility.
	 */
	boolean updateCommandUI(CommandUI ui, Component component) {
		boolean ret = true;
		switch (ui.m_nID) {
			case Resources.rscPivotRangeToolbar:
				ui.m_bVisible = m_ui.isShowingToolbar();
				break;
			case Resources.cmdPivotRangeFormatReport:
				ui.m_bEnabled = m_ui.allowAutoFormat() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeHideDetail:
			case Resources.cmdPivotRangeShowDetail:
				ui.m_bEnabled = m_ui.allowShowHideDetail() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeRefreshData:
				ui.m_bEnabled = m_ui.allowRefresh() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeAlwaysDisplayItems:
				ui.m_bEnabled = m_ui.allowAlwaysDisplayItems() && !m_ui.getSSHelper().m_bIsEditingCell;
				// Checked is forced to false whenever the command is disabled, even if items are
				// being always displayed.
				ui.m_bChecked = ui.m_bEnabled && m_ui.alwaysDisplayingItems();
				break;
			case Resources.cmdPivotRangeFieldSettings:
				ui.m_bEnabled = m_ui.allowFieldSettings() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeFieldList:
				// Enabling also needs a selected pivot range. The checked state, however, follows
				// isShowingFieldList alone.
				ui.m_bEnabled = m_ui.allowUsePivotRanges() && m_ui.getHelper().hasSelectedPivotRange() && !m_ui.getSSHelper().m_bIsEditingCell;
				ui.m_bChecked = m_ui.isShowingFieldList();
				break;
			case Resources.cmdPivotRangeHide:
				ui.m_bEnabled = m_ui.allowHide() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeGroup:
			case Resources.cmdPivotRangeUngroup:
				ui.m_bEnabled = m_ui.allowGroup() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			// Falls through on purpose. Move-to-previous sets its title from the up/left ids, then
			// shares the allowMove(false) test with move-to-beginning; the next/end pair below
			// does the same with allowMove(true).
			case Resources.cmdPivotRangeMoveToPrevious:
				m_ui.setMoveTitle(ui, Resources.cmdMoveUp, Resources.cmdMoveLeft);
			case Resources.cmdPivotRangeMoveToBeginning:
				ui.m_bEnabled = m_ui.allowMove(false);
				break;
			case Resources.cmdPivotRangeMoveToNext:
				m_ui.setMoveTitle(ui, Resources.cmdMoveDown, Resources.cmdMoveRight);
			case Resources.cmdPivotRangeMoveToEnd:
				ui.m_bEnabled = m_ui.allowMove(true);
				break;
			case Resources.cmdPivotRangeSubtotals:
				ui.m_bEnabled = m_ui.allowShowHideSubtotals() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeWizard:
				ui.m_bEnabled = m_ui.allowCreateWizard() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeCalculatedField:
				ui.m_bEnabled = m_ui.allowCalcField() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeCalculatedItem:
				ui.m_bEnabled = m_ui.allowCalcItem() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeSolveOrder:
				ui.m_bEnabled = m_ui.allowSolveOrder() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeListFormulas:
				ui.m_bEnabled = m_ui.allowListFormulas() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeSortAndTop10:
				ui.m_bEnabled = m_ui.allowSortAndTopTen() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeOptions:
				ui.m_bEnabled = m_ui.allowTableOptions() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeSelectLabel:
				ui.m_bChecked = m_ui.isLabelSelected();
				ui.m_bEnabled = m_ui.canSelectLabelOrData() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeSelectData:
				ui.m_bChecked = m_ui.isDataSelected();
				ui.m_bEnabled = m_ui.canSelectLabelOrData() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeSelectLabelAndData:
				ui.m_bChecked = m_ui.isLabelAndDataSelected();
				ui.m_bEnabled = m_ui.canSelectLabelOrData() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeSelectEntireTable:
				ui.m_bEnabled = m_ui.allowSelectEntireTable() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case Resources.cmdPivotRangeEnableSelection:
				// Shares the select-entire-table enabled test; the check mark shows the stored
				// selection-enabled preference.
				ui.m_bEnabled = m_ui.allowSelectEntireTable() && !m_ui.getSSHelper().m_bIsEditingCell;
				ui.m_bChecked = m_ui.allowPivotSelections();
				break;
			case Resources.cmdViewPivotRange:
				ui.m_bEnabled = !m_ui.getSSHelper().m_bIsEditingCell;
				ui.m_bChecked = m_ui.isShowingToolbar();
				break;
			case Resources.rscPivotRangeFieldList:
				ui.m_bEnabled = m_ui.allowUsePivotRanges() && !m_ui.getSSHelper().m_bIsEditingCell;
				// The field-list window is visible only when a pivot range is selected and the
				// field list is showing.
				ui.m_bVisible = m_ui.getHelper().hasSelectedPivotRange() && m_ui.isShowingFieldList();
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	/**
	 * Refreshes cached command info on the pivot helper first, then on the spreadsheet helper.
	 */
	void updateCommandUIInfo() throws Throwable {
		m_ui.getHelper().updateCommandUIInfo();
		m_ui.getSSHelper().updateCommandUIInfo();
	}

	/**
	 * An inner, not static, class, so it can reach CommandPivot.this.getPreferences(). The four
	 * strings are the show/hide labels swapped into the toolbar and field-list menu text.
	 */
	public class UIFactory extends com.f1j.swing.ui.ss.pivot.UIFactory {
		/**
		 * Field initializers run after the superclass constructor, so getGroup() is usable here,
		 * just as in the constructor body below.
		 */
		final String m_showToolbar = Resources.lockAndGetResources(getGroup()).getString(Resources.rscPivotRangeShowToolbar);
		final String m_hideToolbar;
		final String m_showFieldList;
		final String m_hideFieldList;

		public UIFactory(Panel jpanel) {
			super(jpanel, Resources.lockAndGetResources(jpanel.getAdapter().getGroup()));
			m_hideToolbar = Resources.lockAndGetResources(getGroup()).getString(Resources.rscPivotRangeHideToolbar);
			m_showFieldList = Resources.lockAndGetResources(getGroup()).getString(Resources.rscPivotRangeShowFieldList);
			m_hideFieldList = Resources.lockAndGetResources(getGroup()).getString(Resources.rscPivotRangeHideFieldList);
		}

		/**
		 * Opens the pivot-range context menu at the event's x and y.
		 */
		public void showContextMenu(UIEvent uievent) {
			doPopupMenu(Resources.rscPivotRangeContextMenu, Resources.rscPivotRangeContextMenuText, uievent.getX(), uievent.getY());
		}

		/**
		 * Each test runs only if the one before passed: pivot ranges allowed, a range selected, a
		 * non-null active field, not a summary or data field, and oriented to row, column or page.
		 */
		protected boolean allowShowHideSubtotals() {
			boolean bAllowed = allowUsePivotRanges() && getHelper().hasSelectedPivotRange();
			if (bAllowed) {
				Field field = getHelper().getActiveField();
				bAllowed = field != null;
				if (bAllowed) {
					bAllowed = !field.isSummary() && !field.isDataField();
					if (bAllowed) {
						com.f1j.ss.pivot.PivotRange.EArea earea = field.getOrientation();
						bAllowed = earea == com.f1j.ss.pivot.PivotRange.EArea.row || earea == com.f1j.ss.pivot.PivotRange.EArea.column || earea == com.f1j.ss.pivot.PivotRange.EArea.page;
					}
				}
			}
			return bAllowed;
		}

		/**
		 * Same chain as allowShowHideSubtotals, except that a page-oriented field is rejected.
		 */
		protected boolean allowSortAndTopTen() {
			boolean bAllowed = allowUsePivotRanges() && getHelper().hasSelectedPivotRange();
			if (bAllowed) {
				Field field = getHelper().getActiveField();
				bAllowed = field != null;
				if (bAllowed) {
					bAllowed = !field.isSummary() && !field.isDataField();
					if (bAllowed) {
						com.f1j.ss.pivot.PivotRange.EArea earea = field.getOrientation();
						bAllowed = earea == com.f1j.ss.pivot.PivotRange.EArea.row || earea == com.f1j.ss.pivot.PivotRange.EArea.column;
					}
				}
			}
			return bAllowed;
		}

		/**
		 * Always-show wins. Otherwise the show-if-any preference applies only when the sheet has
		 * pivot ranges. For example, with always-show false and no pivot ranges the result is
		 * false whatever show-if-any holds.
		 */
		protected boolean isShowingToolbar() {
			boolean bShowing = Designer.getPreferences().isAlwaysShowPivotToolbar();
			if (!bShowing && getHelper().sheetHasPivotRanges())
				bShowing = Designer.getPreferences().isShowPivotToolbarIfAny();
			return bShowing;
		}

		/**
		 * Also false whenever allowUsePivotRanges is false, whatever the stored preference says.
		 */
		protected boolean isShowingFieldList() {
			return CommandPivot.this.getPreferences().isShowingFieldList() && allowUsePivotRanges();
		}

		/**
		 * A subtotal type of eNone becomes eAutomatic, and any other type becomes eNone. The
		 * settings object is changed first, then applied to the active field inside an undoable
		 * edit tagged cmdPivotRangeSubtotals; it is final so the anonymous class can capture it.
		 */
		protected void showHideSubtotals() throws Throwable {
			final FieldSettings fset = getHelper().getFieldSettings();
			boolean bNoSubtotals = fset.getSubtotalType() == com.f1j.ss.pivot.FieldSettings.ESubtotalType.eNone;
			if (bNoSubtotals)
				fset.setSubtotalType(com.f1j.ss.pivot.FieldSettings.ESubtotalType.eAutomatic);
			else
				fset.setSubtotalType(com.f1j.ss.pivot.FieldSettings.ESubtotalType.eNone);
			(new com.f1j.swing.tools.UIFactory.UndoableEditWrapper(createUndoablePivotRangeEdit(Resources.cmdPivotRangeSubtotals)) {
				// Looks up the active field again when the edit runs, not when the settings were
				// read.
				protected void doUndoableEdit() throws F1Exception {
					UIFactory.this.getHelper().getActiveField().setFieldSettings(fset);
				}
			}
			).invoke();
		}

		/**
		 * When hidden, stores 1 if the sheet has pivot ranges and 2 if not; when showing,
		 * hideToolbar stores 0.
		 */
		protected void showHideToolbar() {
			if (isShowingToolbar())
				hideToolbar();
			else
				Designer.getPreferences().setShowPivotToolbar(getHelper().sheetHasPivotRanges() ? 1 : 2);
		}

		/**
		 * Toggles from the effective state, not the stored one. If the preference is true but
		 * pivot ranges are not allowed, the effective state is false, so true is stored again.
		 */
		protected void showHideFieldList() {
			boolean bShow = !isShowingFieldList();
			CommandPivot.this.getPreferences().setIsShowingFieldList(bShow);
		}

		protected void hideToolbar() {
			Designer.getPreferences().setShowPivotToolbar(0);
		}

		protected void hideFieldList() {
			CommandPivot.this.getPreferences().setIsShowingFieldList(false);
		}

		protected boolean allowPivotSelections() {
			return CommandPivot.this.getPreferences().isSelectionEnabled();
		}

		/**
		 * Flips the stored selection-enabled preference, which allowPivotSelections reads back.
		 */
		protected void toggleAllowPivotSelections() {
			boolean bEnabled = !CommandPivot.this.getPreferences().isSelectionEnabled();
			CommandPivot.this.getPreferences().setSelectionEnabled(bEnabled);
		}

		/**
		 * Holds the panel lock for the whole dispatch and releases it in finally, even on failure.
		 * Any Throwable is passed to showError rather than thrown. Returns true for every id,
		 * including ones not listed. The hide-toolbar and hide-field-list ids toggle rather than
		 * only hide.
		 */
		public boolean onCommand(int commandId, int arg, Component component) {
			Panel jpanel = m_jPanel;
			jpanel.getLock();
			try {
				switch (commandId) {
					case Resources.cmdFormatCells:
						formatCells();
						break;
					case Resources.cmdWizard:
						showWizard(Designer.getPreferences().getDefaultFileLocation());
						break;
					case Resources.cmdRefreshData:
						refresh();
						break;
					case Resources.cmdHide:
						hide(commandId);
						break;
					case Resources.cmdHideDetail:
						hideDetail(commandId);
						break;
					case Resources.cmdShowDetail:
						showDetail(commandId);
						break;
					case Resources.cmdGroup:
						groupSelection(commandId);
						break;
					case Resources.cmdUngroup:
						ungroup(commandId);
						break;
					case Resources.cmdMoveToBeginning:
						moveToBeginning(commandId);
						break;
					case Resources.cmdMoveToPrevious:
						moveToPrevious(Resources.cmdMoveUp, Resources.cmdMoveLeft);
						break;
					case Resources.cmdMoveToNext:
						moveToNext(Resources.cmdMoveDown, Resources.cmdMoveRight);
						break;
					case Resources.cmdMoveToEnd:
						moveToEnd(commandId);
						break;
					case Resources.cmdFieldSettings:
						showFieldSettingsDlg();
						break;
					case Resources.cmdTableOptions:
						showTableOptionsDlg();
						break;
					case Resources.cmdHideToolbar:
						showHideToolbar();
						break;
					case Resources.cmdHideFieldList:
						showHideFieldList();
						break;
				}
			}
			catch (Throwable throwable) {
				showError(throwable);
			}
			finally {
				jpanel.releaseLock();
			}
			return true;
		}

		/**
		 * Every case returns from inside the try, so finally always releases the lock. The default
		 * case also reports true, so this method always returns true. Unlike the outer
		 * updateCommandUI, none of these checks looks at cell editing.
		 */
		public boolean updateCommandUI(CommandUI commandui, Component component) {
			Panel jpanel = m_jPanel;
			jpanel.getLock();
			boolean bHandled;
			try {
				switch (commandui.m_nID) {
					case Resources.cmdFormatCells:
						commandui.m_bEnabled = allowFormatCells();
						bHandled = true;
						return bHandled;
					case Resources.cmdWizard:
						commandui.m_bEnabled = allowWizard();
						bHandled = true;
						return bHandled;
					case Resources.cmdRefreshData:
						commandui.m_bEnabled = allowRefresh();
						bHandled = true;
						return bHandled;
					case Resources.cmdHide:
						commandui.m_bEnabled = allowHide();
						bHandled = true;
						return bHandled;
					case Resources.cmdHideDetail:
					case Resources.cmdShowDetail:
						commandui.m_bEnabled = allowShowHideDetail();
						bHandled = true;
						return bHandled;
					case Resources.cmdGroup:
					case Resources.cmdUngroup:
						commandui.m_bEnabled = allowGroup();
						bHandled = true;
						return bHandled;
					case Resources.cmdMoveToBeginning:
						commandui.m_bEnabled = allowMove(false);
						bHandled = true;
						return bHandled;
					case Resources.cmdMoveToPrevious:
						setMoveTitle(commandui, Resources.cmdMoveUp, Resources.cmdMoveLeft);
						commandui.m_bEnabled = allowMove(false);
						bHandled = true;
						return bHandled;
					case Resources.cmdMoveToNext:
						// Falls through into the move-to-end case after setting the title, so it
						// shares the allowMove(true) test.
						setMoveTitle(commandui, Resources.cmdMoveDown, Resources.cmdMoveRight);
					case Resources.cmdMoveToEnd:
						commandui.m_bEnabled = allowMove(true);
						bHandled = true;
						return bHandled;
					case Resources.cmdFieldSettings:
						commandui.m_bEnabled = allowFieldSettings();
						bHandled = true;
						return bHandled;
					case Resources.cmdTableOptions:
						commandui.m_bEnabled = allowTableOptions();
						bHandled = true;
						return bHandled;
					case Resources.cmdHideToolbar:
						// Enabled only when the sheet has pivot ranges. The text shows the hide
						// label while the toolbar is showing and the show label otherwise.
						commandui.m_bEnabled = getHelper().sheetHasPivotRanges();
						commandui.m_bChecked = isShowingToolbar();
						if (commandui.m_bChecked)
							commandui.m_strText = m_hideToolbar;
						else
							commandui.m_strText = m_showToolbar;
						bHandled = true;
						return bHandled;
					case Resources.cmdHideFieldList:
						// Enabled only with a selected pivot range; the text is swapped between
						// the hide and show labels by the checked state.
						commandui.m_bEnabled = getHelper().hasSelectedPivotRange();
						commandui.m_bChecked = isShowingFieldList();
						if (commandui.m_bChecked)
							commandui.m_strText = m_hideFieldList;
						else
							commandui.m_strText = m_showFieldList;
						bHandled = true;
						return bHandled;
					default:
						bHandled = true;
						break;
				}
			}
			finally {
				jpanel.releaseLock();
			}
			return bHandled;
		}
	}

}
