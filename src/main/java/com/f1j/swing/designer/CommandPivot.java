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

	private final UIFactory m_ui;
	private com.f1j.ss.pivot.Preferences m_preferences;

	CommandPivot(ChildFrame frame) {
		super(frame);
		// The pivot UI built here is registered with the spreadsheet UI factory of the same book,
		// and the pivot preferences come from the book's group.
		com.f1j.swing.ui.ss.UIFactory uiFactory = com.f1j.swing.ui.ss.UIFactory.getUIFactory(jBook());
		m_ui = new UIFactory(jBook());
		uiFactory.setPivotRangeUI(m_ui);
		m_preferences = com.f1j.ss.pivot.Preferences.Factory.getPreferences(jBook().getBook().getGroup());
	}

	private com.f1j.ss.pivot.Preferences getPreferences() {
		return m_preferences;
	}

	/**
	 * Returns false for ids not listed, so the caller can offer the command to other handlers.
	 */
	boolean onCommand(int commandId, int arg, Component component) throws Throwable {
		boolean ret = true;
		switch (commandId) {
			case 1073741829:
				m_ui.hideToolbar();
				break;
			case 1073741831:
				m_ui.showAutoFormatDlg();
				break;
			case 1073741832:
				m_ui.hideDetail(commandId);
				break;
			case 1073741833:
				m_ui.showDetail(commandId);
				break;
			case 1073741834:
				m_ui.refresh();
				break;
			case 1073741835:
				m_ui.toggleAlwaysDisplayItems(commandId);
				break;
			case 1073741836:
				m_ui.showFieldSettingsDlg();
				break;
			case 1073741837:
				m_ui.showHideFieldList();
				break;
			case 1073741839:
				m_ui.hide(commandId);
				break;
			case 1073741840:
				m_ui.groupSelection(commandId);
				break;
			case 1073741841:
				m_ui.ungroup(commandId);
				break;
			case 1073741842:
				m_ui.moveToBeginning(commandId);
				break;
			case 1073741843:
				m_ui.moveToEnd(commandId);
				break;
			case 1073741848:
				m_ui.showHideSubtotals();
				break;
			case 1073741850:
				m_ui.showWizard(Designer.getPreferences().getDefaultFileLocation());
				break;
			case 1073741853:
				m_ui.showCalcField();
				break;
			case 1073741854:
				m_ui.showCalcItem();
				break;
			case 1073741855:
				m_ui.showSolveOrder();
				break;
			case 1073741856:
				m_ui.listFormulas();
				break;
			case 1073741858:
				m_ui.moveToPrevious(1073741846, 1073741844);
				break;
			case 1073741859:
				m_ui.moveToNext(1073741847, 1073741845);
				break;
			case 1073741860:
				m_ui.showSortAndTopTenDlg();
				break;
			case 1073741861:
				m_ui.showTableOptionsDlg();
				break;
			case 1073741864:
				m_ui.selectLabel();
				break;
			case 1073741865:
				m_ui.selectData();
				break;
			case 1073741866:
				m_ui.selectLabelAndData();
				break;
			case 1073741867:
				jBook().setSelection(m_ui.getHelper().getPivotRange().getBounds());
				break;
			case 1073741868:
				m_ui.toggleAllowPivotSelections();
				break;
			case 1073741994:
				m_ui.showHideToolbar();
				break;
			case 1073742176:
				m_ui.hideFieldList();
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	/**
	 * Returns false for ids not listed; otherwise sets the enabled, checked or visible state of
	 * the item.
	 */
	boolean updateCommandUI(CommandUI ui, Component component) {
		boolean ret = true;
		switch (ui.m_nID) {
			case 1073741829:
				ui.m_bVisible = m_ui.isShowingToolbar();
				break;
			case 1073741831:
				// Pivot commands are disabled while a cell is being edited; most cases below
				// repeat this check.
				ui.m_bEnabled = m_ui.allowAutoFormat() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741832:
			case 1073741833:
				ui.m_bEnabled = m_ui.allowShowHideDetail() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741834:
				ui.m_bEnabled = m_ui.allowRefresh() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741835:
				ui.m_bEnabled = m_ui.allowAlwaysDisplayItems() && !m_ui.getSSHelper().m_bIsEditingCell;
				// The item is shown checked only when it is also enabled, so a disabled item never
				// appears ticked.
				ui.m_bChecked = ui.m_bEnabled && m_ui.alwaysDisplayingItems();
				break;
			case 1073741836:
				ui.m_bEnabled = m_ui.allowFieldSettings() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741837:
				ui.m_bEnabled = m_ui.allowUsePivotRanges() && m_ui.getHelper().hasSelectedPivotRange() && !m_ui.getSSHelper().m_bIsEditingCell;
				ui.m_bChecked = m_ui.isShowingFieldList();
				break;
			case 1073741839:
				ui.m_bEnabled = m_ui.allowHide() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741840:
			case 1073741841:
				ui.m_bEnabled = m_ui.allowGroup() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			// Falls through on purpose: the move-previous item first gets its title set, then
			// shares the move-to-beginning enable rule, allowMove(false).
			case 1073741858:
				m_ui.setMoveTitle(ui, 1073742206, 1073742204);
			case 1073741842:
				ui.m_bEnabled = m_ui.allowMove(false);
				break;
			// Falls through on purpose into the move-to-end enable rule, allowMove(true), after
			// the title is set.
			case 1073741859:
				m_ui.setMoveTitle(ui, 1073742207, 1073742205);
			case 1073741843:
				ui.m_bEnabled = m_ui.allowMove(true);
				break;
			case 1073741848:
				ui.m_bEnabled = m_ui.allowShowHideSubtotals() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741850:
				ui.m_bEnabled = m_ui.allowCreateWizard() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741853:
				ui.m_bEnabled = m_ui.allowCalcField() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741854:
				ui.m_bEnabled = m_ui.allowCalcItem() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741855:
				ui.m_bEnabled = m_ui.allowSolveOrder() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741856:
				ui.m_bEnabled = m_ui.allowListFormulas() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741860:
				ui.m_bEnabled = m_ui.allowSortAndTopTen() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741861:
				ui.m_bEnabled = m_ui.allowTableOptions() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741864:
				ui.m_bChecked = m_ui.isLabelSelected();
				ui.m_bEnabled = m_ui.canSelectLabelOrData() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741865:
				ui.m_bChecked = m_ui.isDataSelected();
				ui.m_bEnabled = m_ui.canSelectLabelOrData() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741866:
				ui.m_bChecked = m_ui.isLabelAndDataSelected();
				ui.m_bEnabled = m_ui.canSelectLabelOrData() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741867:
				ui.m_bEnabled = m_ui.allowSelectEntireTable() && !m_ui.getSSHelper().m_bIsEditingCell;
				break;
			case 1073741868:
				ui.m_bEnabled = m_ui.allowSelectEntireTable() && !m_ui.getSSHelper().m_bIsEditingCell;
				ui.m_bChecked = m_ui.allowPivotSelections();
				break;
			case 1073741994:
				ui.m_bEnabled = !m_ui.getSSHelper().m_bIsEditingCell;
				ui.m_bChecked = m_ui.isShowingToolbar();
				break;
			case 1073742176:
				ui.m_bEnabled = m_ui.allowUsePivotRanges() && !m_ui.getSSHelper().m_bIsEditingCell;
				ui.m_bVisible = m_ui.getHelper().hasSelectedPivotRange() && m_ui.isShowingFieldList();
				break;
			default:
				ret = false;
				break;
		}
		return ret;
	}

	void updateCommandUIInfo() throws Throwable {
		m_ui.getHelper().updateCommandUIInfo();
		m_ui.getSSHelper().updateCommandUIInfo();
	}

	public class UIFactory extends com.f1j.swing.ui.ss.pivot.UIFactory {
		/**
		 * Field initializers run after the superclass constructor, so getGroup() is already usable
		 * here, as in the constructor body.
		 */
		final String m_showToolbar = Resources.lockAndGetResources(getGroup()).getString(1073742182);
		final String m_hideToolbar;
		final String m_showFieldList;
		final String m_hideFieldList;

		public UIFactory(Panel jpanel) {
			super(jpanel, Resources.lockAndGetResources(jpanel.getAdapter().getGroup()));
			m_hideToolbar = Resources.lockAndGetResources(getGroup()).getString(1073742183);
			m_showFieldList = Resources.lockAndGetResources(getGroup()).getString(1073742180);
			m_hideFieldList = Resources.lockAndGetResources(getGroup()).getString(1073742181);
		}

		public void showContextMenu(UIEvent uievent) {
			doPopupMenu(1073742201, 1073742203, uievent.getX(), uievent.getY());
		}

		/**
		 * Enabled only for an active field in the row, column or page area that is neither a
		 * summary nor a data field; a null active field disables it.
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
		 * Same rules as allowShowHideSubtotals, except that page-area fields are excluded and only
		 * row and column fields qualify.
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
		 * The always-show preference wins; the show-if-any preference counts only when the sheet
		 * has pivot ranges.
		 */
		protected boolean isShowingToolbar() {
			boolean bShowing = Designer.getPreferences().isAlwaysShowPivotToolbar();
			if (!bShowing && getHelper().sheetHasPivotRanges())
				bShowing = Designer.getPreferences().isShowPivotToolbarIfAny();
			return bShowing;
		}

		protected boolean isShowingFieldList() {
			return CommandPivot.this.getPreferences().isShowingFieldList() && allowUsePivotRanges();
		}

		protected void showHideSubtotals() throws Throwable {
			final FieldSettings fset = getHelper().getFieldSettings();
			// Only eNone switches to eAutomatic; any other subtotal type switches to eNone.
			boolean bNoSubtotals = fset.getSubtotalType() == com.f1j.ss.pivot.FieldSettings.ESubtotalType.eNone;
			if (bNoSubtotals)
				fset.setSubtotalType(com.f1j.ss.pivot.FieldSettings.ESubtotalType.eAutomatic);
			else
				fset.setSubtotalType(com.f1j.ss.pivot.FieldSettings.ESubtotalType.eNone);
			(new com.f1j.swing.tools.UIFactory.UndoableEditWrapper(createUndoablePivotRangeEdit(1073741848)) {
				protected void doUndoableEdit() throws F1Exception {
					UIFactory.this.getHelper().getActiveField().setFieldSettings(fset);
				}
			}
			).invoke();
		}

		protected void showHideToolbar() {
			// When the toolbar is hidden, the value stored depends on whether the sheet has pivot
			// ranges; hideToolbar stores 0.
			if (isShowingToolbar())
				hideToolbar();
			else
				Designer.getPreferences().setShowPivotToolbar(getHelper().sheetHasPivotRanges() ? 1 : 2);
		}

		protected void showHideFieldList() {
			// The current state includes allowUsePivotRanges, so when ranges are not allowed the
			// toggle always stores true.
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

		protected void toggleAllowPivotSelections() {
			boolean bEnabled = !CommandPivot.this.getPreferences().isSelectionEnabled();
			CommandPivot.this.getPreferences().setSelectionEnabled(bEnabled);
		}

		/**
		 * Holds the panel lock for the whole dispatch and always returns true, even for ids it
		 * does not handle.
		 */
		public boolean onCommand(int commandId, int arg, Component component) {
			Panel jpanel = m_jPanel;
			jpanel.getLock();
			try {
				switch (commandId) {
					case 1073742058:
						formatCells();
						break;
					case 1073742184:
						showWizard(Designer.getPreferences().getDefaultFileLocation());
						break;
					case 1073742185:
						refresh();
						break;
					case 1073742186:
						hide(commandId);
						break;
					case 1073742188:
						hideDetail(commandId);
						break;
					case 1073742189:
						showDetail(commandId);
						break;
					case 1073742190:
						groupSelection(commandId);
						break;
					case 1073742191:
						ungroup(commandId);
						break;
					case 1073742193:
						moveToBeginning(commandId);
						break;
					case 1073742194:
						moveToPrevious(1073742206, 1073742204);
						break;
					case 1073742195:
						moveToNext(1073742207, 1073742205);
						break;
					case 1073742196:
						moveToEnd(commandId);
						break;
					case 1073742197:
						showFieldSettingsDlg();
						break;
					case 1073742198:
						showTableOptionsDlg();
						break;
					case 1073742199:
						showHideToolbar();
						break;
					case 1073742200:
						showHideFieldList();
						break;
				}
			}
			catch (Throwable throwable) {
				// Failures are reported to the user and not rethrown, so the lock is still
				// released in finally.
				showError(throwable);
			}
			finally {
				jpanel.releaseLock();
			}
			return true;
		}

		/**
		 * Holds the panel lock while reading state; every case returns from inside try, so finally
		 * releases the lock on each path. Unlisted ids also report true.
		 */
		public boolean updateCommandUI(CommandUI commandui, Component component) {
			Panel jpanel = m_jPanel;
			jpanel.getLock();
			boolean bHandled;
			try {
				switch (commandui.m_nID) {
					case 1073742058:
						commandui.m_bEnabled = allowFormatCells();
						bHandled = true;
						return bHandled;
					case 1073742184:
						commandui.m_bEnabled = allowWizard();
						bHandled = true;
						return bHandled;
					case 1073742185:
						commandui.m_bEnabled = allowRefresh();
						bHandled = true;
						return bHandled;
					case 1073742186:
						commandui.m_bEnabled = allowHide();
						bHandled = true;
						return bHandled;
					case 1073742188:
					case 1073742189:
						commandui.m_bEnabled = allowShowHideDetail();
						bHandled = true;
						return bHandled;
					case 1073742190:
					case 1073742191:
						commandui.m_bEnabled = allowGroup();
						bHandled = true;
						return bHandled;
					case 1073742193:
						commandui.m_bEnabled = allowMove(false);
						bHandled = true;
						return bHandled;
					case 1073742194:
						setMoveTitle(commandui, 1073742206, 1073742204);
						commandui.m_bEnabled = allowMove(false);
						bHandled = true;
						return bHandled;
					// Falls through on purpose to share the allowMove(true) rule with move-to-end,
					// as in the outer class.
					case 1073742195:
						setMoveTitle(commandui, 1073742207, 1073742205);
					case 1073742196:
						commandui.m_bEnabled = allowMove(true);
						bHandled = true;
						return bHandled;
					case 1073742197:
						commandui.m_bEnabled = allowFieldSettings();
						bHandled = true;
						return bHandled;
					case 1073742198:
						commandui.m_bEnabled = allowTableOptions();
						bHandled = true;
						return bHandled;
					case 1073742199:
						commandui.m_bEnabled = getHelper().sheetHasPivotRanges();
						commandui.m_bChecked = isShowingToolbar();
						// The menu text follows the checked state: "hide" while the toolbar shows,
						// "show" otherwise.
						if (commandui.m_bChecked)
							commandui.m_strText = m_hideToolbar;
						else
							commandui.m_strText = m_showToolbar;
						bHandled = true;
						return bHandled;
					case 1073742200:
						commandui.m_bEnabled = getHelper().hasSelectedPivotRange();
						commandui.m_bChecked = isShowingFieldList();
						// Same text swap for the field list, based on whether it is currently
						// showing.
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
