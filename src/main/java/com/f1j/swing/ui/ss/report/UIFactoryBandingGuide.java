/*
 * Turns mouse actions and menu commands on a report range's banding guide into edits of the
 * selected banding group. Every handler reads the group, model and report range through the view's
 * banding-guide selection, so each call acts on whatever is selected at that moment. A right-click
 * opens a context menu chosen by group kind, a double-click opens a properties dialog, and
 * onCommand runs the chosen menu command. updateCommandUI sets the enabled, visible and text state
 * of those same commands from the group's capability checks. Band and group edits run inside
 * undoable-edit wrappers, while an accepted properties dialog clears the undo list instead.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.GroupInfoModifier;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.ss.UndoableEdit;
import com.f1j.ss.report.Band;
import com.f1j.ss.report.BandingGuideMouser;
import com.f1j.ss.report.BandingGuideSelection;
import com.f1j.ss.report.BandingModel;
import com.f1j.ss.report.GroupingModel;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.View;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandUI;
import com.f1j.ui.UIEvent;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;

import java.awt.Component;

import javax.swing.event.PopupMenuEvent;

public class UIFactoryBandingGuide extends com.f1j.swing.tools.UIFactory {
   public UIFactoryBandingGuide(JBook book) {
      // Resources are looked up for the adapter's group before delegating, because a this() call
      // must be the first statement of the constructor.
      this(book, Resources.lockAndGetResources(book.getAdapter().getGroup()));
   }

   private UIFactoryBandingGuide(JBook book, RscBase resources) {
      super(book, resources);
   }

   public void actionPerformed(UIEvent event) {
      // Only banding-guide events are handled; an event from any other context does nothing.
      if(event.getContext() == com.f1j.ss.report.UIEvent.eContextBandingGuide) {
         BandingModel.Group group = this.getSelectedBandingModelGroup();
         int popupMenuId;
         if(event.isActionRBtnDown()) {
            // The menu depends on the group kind: a row group gets the detail menu, a range group
            // gets the range menu, and any other group gets the group menu.
            if(group.isRowGroup()) {
               popupMenuId = Resources.rscContextMenuBandingGuideDetail;
            } else if(group.isRangeGroup()) {
               popupMenuId = Resources.rscContextMenuBandingGuideRange;
            } else {
               popupMenuId = Resources.rscContextMenuBandingGuideGroup;
            }

            this.doPopupMenu(popupMenuId, Resources.rscContextMenuBandingGuideText, event.getX(), event.getY());
         } else if(event.isActionDblClick()) {
            // A double-click opens the first dialog the group supports, tested in this order:
            // group info, then sorting, then range. A group that supports none of them does
            // nothing.
            if(group.isGroupInfoSupported()) {
               this.showGroupPropertiesDlg(group.getGroupInfoModifier(), this.getOuterGroupName(group), this.getInnerGroupName(group));
            } else if(group.isSortingModelInfoSupported()) {
               this.showSortPropertiesDlg();
            } else if(group.isRangeGroup()) {
               this.showRangePropertiesDlg();
            }
         }
      }

   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
      // Highlighting stays off while the popup is shown and is turned back on in
      // popupMenuWillBecomeInvisible. The lock is released in finally even if the mouser call
      // throws.
      super.popupMenuWillBecomeVisible(event);
      this.getLock();

      try {
         this.getBandingGuideMouser().setHighlightEnabled(false);
      } finally {
         this.releaseLock();
      }

   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
      this.getLock();

      try {
         this.getBandingGuideMouser().setHighlightEnabled(true);
      } finally {
         this.releaseLock();
      }

      // The superclass is notified only after highlighting is restored, the reverse of the order
      // used when the menu is shown.
      super.popupMenuWillBecomeInvisible(event);
   }

   @Override
   public UndoableEdit createUndoableEdit(int commandId) {
      // Returns a sheet edit on the book's view, labelled by the command's short presentation
      // string. It returns null when wantsUndoableEdit is false, so the wrappers below then
      // receive null.
      return this.wantsUndoableEdit()?UndoableEdit.getSheetEdit(this.getJBook().getSSView(), this.m_rscImpl.getShortPresentationString(commandId)):null;
   }

   public boolean onCommand(int commandId, int flags, Component component) {
      // Runs one command on the selected group while holding the lock. Any Throwable, including a
      // failed edit, is reported through showError rather than passed on. The method returns true
      // whether or not the id matched a case.
      this.getLock();

      try {
         BandingModel.Group group = this.getSelectedBandingModelGroup();
         switch(commandId) {
            // The outer and detail new-group commands both insert at the Outer position; the inner
            // and range commands both insert at the Inner position.
            case Resources.cmdNewGroupOuter:
            case Resources.cmdNewGroupDetail:
               this.insertGroup(commandId, group, GroupingModel.Group.EPosition.Outer);
               break;
            case Resources.cmdNewGroupInner:
            case Resources.cmdNewGroupRange:
               this.insertGroup(commandId, group, GroupingModel.Group.EPosition.Inner);
               break;
            case Resources.cmdInsertHeader:
               this.insertBand(commandId, group, Band.EType.EHeader);
               break;
            case Resources.cmdInsertFooter:
               this.insertBand(commandId, group, Band.EType.EFooter);
               break;
            case Resources.cmdDeleteHeader:
               this.deleteBand(commandId, group, Band.EType.EHeader);
               break;
            case Resources.cmdDeleteFooter:
               this.deleteBand(commandId, group, Band.EType.EFooter);
               break;
            case Resources.cmdDeleteGroup:
               this.deleteGroup(commandId, group);
               break;
            case Resources.cmdMoveGroupOut:
               this.moveGroup(commandId, group, GroupingModel.Group.EPosition.Outer);
               break;
            case Resources.cmdMoveGroupIn:
               this.moveGroup(commandId, group, GroupingModel.Group.EPosition.Inner);
               break;
            case Resources.cmdGroupProperties:
               // Unlike the double-click path, this case does not test isGroupInfoSupported;
               // updateCommandUI hides and disables this item when group info is unsupported.
               this.showGroupPropertiesDlg(group.getGroupInfoModifier(), this.getOuterGroupName(group), this.getInnerGroupName(group));
               break;
            case Resources.cmdRangeProperties:
               this.showRangePropertiesDlg();
               break;
            case Resources.cmdInsertBand:
               this.insertBand(commandId, group, Band.EType.EDetail);
               break;
            case Resources.cmdDeleteBand:
               this.deleteBand(commandId, group, Band.EType.EDetail);
               break;
            case Resources.cmdSortProperties:
               this.showSortPropertiesDlg();
         }
      } catch (Throwable e) {
         this.showError(e);
      } finally {
         this.releaseLock();
      }

      return true;
   }

   /**
    * Inserts a group by opening the group properties dialog with a modifier of its own. That
    * modifier starts from a fresh GroupInfoImpl, and when the dialog applies it, it calls
    * group.insertGroup at the given position instead of changing the selected group. No
    * undoable-edit wrapper is used here; the dialog clears undo edits when it is accepted.
    */
   private void insertGroup(int commandId, final BandingModel.Group group, final GroupingModel.Group.EPosition position) {
      GroupInfoModifier groupInfoModifier = new GroupInfoModifier() {
         GroupingModelInfo.GroupInfo m_groupInfo;

         @Override
         public GroupingModelInfo.GroupInfo getGroupInfo() {
            // The info is created on the first request and then reused, so every later call on
            // this modifier returns the same object.
            if(this.m_groupInfo == null) {
               this.m_groupInfo = new GroupingModelInfoImpl.GroupInfoImpl();
            }

            return this.m_groupInfo;
         }

         @Override
         public void setGroupInfo(GroupingModelInfo.GroupInfo groupInfo) throws F1Exception {
            group.insertGroup(groupInfo, position);
         }

         @Override
         public boolean isDataBindingValid(GroupingModelInfo.GroupInfo groupInfo) {
            // Binding validity is delegated to the selected group's own modifier.
            return group.getGroupInfoModifier().isDataBindingValid(groupInfo);
         }
      };
      String outerGroupName;
      String innerGroupName;
      // The neighbour names show where the new group will sit. For groups A, B, C with B selected,
      // Inner gives outer B and inner C, while Outer gives outer A and inner B.
      if(position.isInner()) {
         outerGroupName = group.getName();
         innerGroupName = this.getInnerGroupName(group);
      } else {
         outerGroupName = this.getOuterGroupName(group);
         innerGroupName = group.getName();
      }

      this.showGroupPropertiesDlg(groupInfoModifier, outerGroupName, innerGroupName);
   }

   /**
    * Runs group.insertBand inside an UndoableEditWrapper built from this command's edit.
    * deleteBand, moveGroup and deleteGroup follow the same pattern, and each lets failures
    * propagate to onCommand's catch.
    */
   private void insertBand(int commandId, final BandingModel.Group group, final Band.EType bandType) throws Throwable {
      (new com.f1j.swing.tools.UIFactory.UndoableEditWrapper(this.createUndoableEdit(commandId)) {
         protected void doUndoableEdit() throws F1Exception {
            group.insertBand(bandType);
         }
      }).invoke();
   }

   private void deleteBand(int commandId, final BandingModel.Group group, final Band.EType bandType) throws Throwable {
      (new com.f1j.swing.tools.UIFactory.UndoableEditWrapper(this.createUndoableEdit(commandId)) {
         protected void doUndoableEdit() throws F1Exception {
            group.deleteBand(bandType);
         }
      }).invoke();
   }

   private void moveGroup(int commandId, final BandingModel.Group group, final GroupingModel.Group.EPosition position) throws Throwable {
      (new com.f1j.swing.tools.UIFactory.UndoableEditWrapper(this.createUndoableEdit(commandId)) {
         protected void doUndoableEdit() throws F1Exception {
            group.move(position);
         }
      }).invoke();
   }

   private void deleteGroup(int commandId, final BandingModel.Group group) throws Throwable {
      (new com.f1j.swing.tools.UIFactory.UndoableEditWrapper(this.createUndoableEdit(commandId)) {
         protected void doUndoableEdit() throws F1Exception {
            group.delete();
         }
      }).invoke();
   }

   /**
    * After setVisible returns, the undo edits are cleared only if the dialog was not canceled; the
    * sort and range dialogs below do the same.
    */
   private void showGroupPropertiesDlg(GroupInfoModifier modifier, String outerGroupName, String innerGroupName) {

      GroupPropertiesDialog dialog = new GroupPropertiesDialog(this.getJBook(), this.getJBook().getAdapter(), this.getSelectedReportRange(), modifier, outerGroupName, innerGroupName);
      dialog.setVisible(true);
      if(!dialog.wasCanceled()) {
         this.clearUndoableEdits();
      }

   }

   private void showSortPropertiesDlg() {
      DetailSortingDialog dialog = new DetailSortingDialog(this.getJBook(), this.getSelectedReportRange());
      dialog.setVisible(true);
      if(!dialog.wasCanceled()) {
         this.clearUndoableEdits();
      }

   }

   private void showRangePropertiesDlg() {
      ReportRangePropertiesDialog dialog = new ReportRangePropertiesDialog(this.getJBook(), this.getJBook(), null, this.getSelectedReportRange());
      dialog.setVisible(true);
      if(!dialog.wasCanceled()) {
         this.clearUndoableEdits();
      }

   }

   @Override
   public boolean updateCommandUI(CommandUI ui, Component component) {
      this.getLock();

      try {
         BandingModel.Group group = this.getSelectedBandingModelGroup();
         switch(ui.m_nID) {
            case Resources.cmdNewGroupOuter:
            case Resources.cmdNewGroupDetail:
               ui.m_bEnabled = group.isInsertGroupEnabled(GroupingModel.Group.EPosition.Outer);
               break;
            case Resources.cmdNewGroupInner:
            case Resources.cmdNewGroupRange:
               ui.m_bEnabled = group.isInsertGroupEnabled(GroupingModel.Group.EPosition.Inner);
               break;
            case Resources.cmdInsertHeader:
               ui.m_bEnabled = group.isInsertBandEnabled(Band.EType.EHeader);
               break;
            case Resources.cmdInsertFooter:
               ui.m_bEnabled = group.isInsertBandEnabled(Band.EType.EFooter);
               break;
            case Resources.cmdDeleteHeader:
               ui.m_bEnabled = group.isDeleteBandEnabled(Band.EType.EHeader);
               break;
            case Resources.cmdDeleteFooter:
               ui.m_bEnabled = group.isDeleteBandEnabled(Band.EType.EFooter);
               break;
            case Resources.cmdDeleteGroup:
               // Delete group, group properties and sort properties are hidden as well as disabled
               // when unsupported; the other commands change only their enabled state.
               ui.m_bVisible = ui.m_bEnabled = group.isDeleteSupported();
               break;
            case Resources.cmdMoveGroupOut:
               ui.m_bEnabled = group.isMoveEnabled(GroupingModel.Group.EPosition.Outer);
               break;
            case Resources.cmdMoveGroupIn:
               ui.m_bEnabled = group.isMoveEnabled(GroupingModel.Group.EPosition.Inner);
               break;
            case Resources.cmdGroupProperties:
               ui.m_bVisible = ui.m_bEnabled = group.isGroupInfoSupported();
               // The item's current text is passed through formatString with the group's name, so
               // the label can carry the selected group's name.
               ui.m_strText = Resources.formatString(ui.m_strText, group.getName());
               break;
            case Resources.cmdRangeProperties:
               // Range properties is enabled for every group kind.
               ui.m_bEnabled = true;
               break;
            case Resources.cmdInsertBand:
               ui.m_bEnabled = group.isInsertBandEnabled(Band.EType.EDetail);
               break;
            case Resources.cmdDeleteBand:
               ui.m_bEnabled = group.isDeleteBandEnabled(Band.EType.EDetail);
               break;
            case Resources.cmdSortProperties:
               ui.m_bVisible = ui.m_bEnabled = group.isSortingModelInfoSupported();
               ui.m_strText = Resources.formatString(ui.m_strText, group.getName());
         }
      } finally {
         this.releaseLock();
      }

      return true;
   }

   public void updateCommandUIInfo() throws Throwable {
   }

   private BandingGuideSelection getBandingGuideSelection() {
      return this.getReportRangeView().getBandingGuideSelection();
   }

   private View getReportRangeView() {
      return this.getJBook().getSSView().getReportRangeView();
   }

   private BandingGuideMouser getBandingGuideMouser() {
      return this.getReportRangeView().getRRController().getBandingGuideMouser();
   }

   /**
    * Finds the group's index with equals and returns the group one index lower, which is the outer
    * neighbour. For [A, B, C], B gives A. The first group, or a group not in the model, gives
    * null.
    */
   private BandingModel.Group getOuterGroup(BandingModel.Group group) {
      BandingModel model = this.getSelectedBandingModel();
      int groupCount = model.getGroupCount();

      for(int i = 0; i < groupCount; ++i) {
         if(model.getGroup(i).equals(group)) {
            return i > 0?model.getGroup(i - 1):null;
         }
      }

      return null;
   }

   private String getOuterGroupName(BandingModel.Group group) {
      BandingModel.Group outerGroup = this.getOuterGroup(group);
      // A missing outer group is passed on as an empty string rather than null.
      return outerGroup == null?"":outerGroup.getName();
   }

   /**
    * The mirror of getOuterGroup: the group one index higher is the inner neighbour. For [A, B,
    * C], B gives C and C gives null.
    */
   private BandingModel.Group getInnerGroup(BandingModel.Group group) {
      BandingModel model = this.getSelectedBandingModel();
      int groupCount = model.getGroupCount();

      for(int i = 0; i < groupCount; ++i) {
         if(model.getGroup(i).equals(group)) {
            return i < groupCount - 1?model.getGroup(i + 1):null;
         }
      }

      return null;
   }

   private String getInnerGroupName(BandingModel.Group group) {
      BandingModel.Group innerGroup = this.getInnerGroup(group);
      return innerGroup == null?"":innerGroup.getName();
   }

   private BandingModel getSelectedBandingModel() {
      // This getter and the next two each re-read the view's banding-guide selection, so their
      // results reflect the selection at the time of the call.
      return this.getBandingGuideSelection().getBandingModel();
   }

   private BandingModel.Group getSelectedBandingModelGroup() {
      return this.getBandingGuideSelection().getBandingModelGroup();
   }

   private ReportRange getSelectedReportRange() {
      return this.getBandingGuideSelection().getReportRange();
   }

   private JBook getJBook() {
      return (JBook)this.m_jPanel;
   }
}
