/*
 * Handles the report commands of a designer child frame: deploying, parameters, the data manager,
 * the report-range wizard, switching between design and data views, ROP export, field-name
 * insertion, and growing or shrinking report data ranges. updateCommandUIInfo snapshots the sheet,
 * selection and report state into fields under the book lock. updateCommandUI then derives each
 * command's enabled state, icon and text only from that snapshot, so it must run first. onCommand
 * dispatches the chosen command; data refreshes go through refreshAllDataSources, which posts a
 * RefreshData task to the Swing event queue. The field-name popup list reports picks back through
 * valueChanged, which writes a bracketed field reference into the active cell or the open cell
 * editor.
 */
package com.f1j.swing.designer;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeCollectionImpl;
import com.f1j.data.DataSourceCollection;
import com.f1j.ss.AccessDeniedException;
import com.f1j.ss.BookModel;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.Constants;
import com.f1j.ss.DataConflictException;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.CommandComboBox;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.FileChooser;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.RscImageFactory;
import com.f1j.swing.tools.ScrollList;
import com.f1j.swing.ui.ss.report.DataManagerDlg;
import com.f1j.swing.ui.ss.report.DeployReportDlg;
import com.f1j.swing.ui.ss.report.DeployReportTool;
import com.f1j.swing.ui.ss.report.ParameterDlg;
import com.f1j.swing.ui.ss.report.RRWizard;
import com.f1j.swing.ui.ss.report.RunReportDialog;
import com.f1j.swing.ui.ss.report.UIFactory;
import com.f1j.ui.MFTextArea;
import com.f1j.util.F1Exception;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Also listens to selection in the field-name popup list; only events from m_lstFieldNames or its
 * inner list are acted on.
 */
public class CommandReport extends CommandBase implements Constants, ListSelectionListener {
   //---- Fields ------------------------------------------------------------------------------------------
   private ImageIcon m_icnDesignView = null;
   /**
    * Icons for the view toggle, loaded on first use: the sheet icon is shown while in design mode,
    * the design icon otherwise.
    */
   private ImageIcon m_icnSheetView = null;
   /**
    * Active cell captured by updateCommandUIInfo; valueChanged writes into this cell, so it
    * reflects the last UI refresh rather than the live cursor.
    */
   private int m_nActiveRow;
   private int m_nActiveCol;
   private boolean m_bNotProtected;
   /**
    * Bit set of permitted sheet actions; isAllowedSheetAction requires every bit of the requested
    * action to be present.
    */
   private int m_sheetProtectionFlags;
   private boolean m_bIsEditing;
   private boolean m_bHasCellSelection;
   /**
    * True when the selection has exactly one area, which may still span many cells; chart sheets
    * count as zero areas.
    */
   private boolean m_bHasOneCellSelected;
   /**
    * Each of the next flags implies the one before it: a report range requires a data range, a
    * template requires a report range, and data fields require a template.
    */
   private boolean m_bHasDataRange;
   private boolean m_bHasReportRange;
   private boolean m_bHasReportRangeWithTemplate;
   private boolean m_bHasDataFields;
   private boolean m_bIsDesignMode;
   /**
    * Set only in design mode, with one selected area whose active cell lies in a report range that
    * has a template; gates the add and remove row and column commands.
    */
   private boolean m_bIsInReportRange;
   /**
    * Whether the selection overlaps an existing data range; when true, the report-range wizard is
    * disabled.
    */
   private boolean m_bDataRangeIntersectsSel;
   private boolean m_bIsChartSheet;
   //---- Support for edit panel --------
   private ScrollList m_lstFieldNames;
   /**
    * View-mode labels shared by all instances, tokenized once from a resource string the first
    * time a combo box needs filling.
    */
   private static String[] m_strViewModes = null;
   //------------------------------------------------------------------------------------------------------

   CommandReport(ChildFrame frame) {
      super(frame);
   }

   /**
    * Runs the command id and returns true; returns false for ids this class does not handle, so
    * the caller can tell. component is the control that issued the command.
    */
   boolean onCommand(int id, int data, Component component) throws Throwable {
      boolean ret_val = true;  // default return value
      switch (id) {
        case Resources.cmdDeployReport: // deploy report
        case Resources.cmdDeployReportDetails:
            // The deploy session spans the dialog: it is activated for the book's group before the
            // dialog is shown and released once showDialog returns.
            DeployReportTool.activateSession(jBook().getBook().getGroup());
            showDialog(DeployReportDlg.class);
            DeployReportTool.releaseSession();
            break;
         case Resources.cmdInsertParam: // enter report parameters
            showDialog(ParameterDlg.class);
            break;

         case Resources.cmdDataManager: // data manager
            DataManagerDlg dlg = new DataManagerDlg(jBook());
            dlg.setDefaultFilePath(Designer.getPreferences().getDefaultFileLocation());
            // Undo history is cleared first. The refresh-all preference is copied into the dialog
            // and read back after it closes, so a change made in the dialog persists.
            clearUndos();
            dlg.m_nRefreshAllMode = Designer.getPreferences().getRefreshAllMode();
            showDialog(dlg);
            Designer.getPreferences().setRefreshAllMode(dlg.m_nRefreshAllMode);
            break;

         case Resources.cmdCreateReportRange: // report wizard
            showDialog(new RRWizard(jBook(), Designer.getPreferences().getDefaultFileLocation()));
            break;

         case Resources.cmdReportRangeView: // toggle report mode
            // Leaving design mode goes through a data refresh, which switches to mode 0 later on
            // the event thread; otherwise mode 1 is set at once, using the cached-query
            // preference.
            if (bookModel().isReportModeDesign()) {
               refreshAllDataSources(false);
            }
            else {
               clearUndos();  // clear undo before switching the report mode
               bookModel().setReportMode((short) 1,Designer.getPreferences().isCacheQuery());
            }
            break;

         case Resources.cmdViewMode: // report mode combo box
            if (component instanceof CommandComboBox) {
               CommandComboBox cbo = (CommandComboBox)component;
               // Index 1 is the entry shown while design mode is active (see updateCommandUI).
               // Each branch acts only when the book is not already in the chosen view, so
               // reselecting the current entry does nothing.
               switch (cbo.getSelectedIndex()) {
                 case 0:
                    if (bookModel().isReportModeDesign()) {
                       refreshAllDataSources(false);
                    }
                    break;
                 case 1:
                    if (bookModel().isReportModePreview()) {
                       clearUndos();  // clear undo before switching the report mode
                       bookModel().setReportMode((short) 1,Designer.getPreferences().isCacheQuery());
                    }
                    break;
               }
            }
            break;

         case Resources.cmdRunReport: // force refresh
            // A forced refresh ignores cached query data and always prompts for parameters when
            // prompting is enabled.
            refreshAllDataSources(true);
            break;

         case Resources.cmdExportRop: // export ROP
            exportROP((short) 8);
            break;

         case Resources.cmdFieldName: // field name popup
            if (component instanceof JToggleButton) {
               showFieldNamePopup((JToggleButton)component);
            }
            break;

         case Resources.cmdAddRowBefore:
            // Each add or remove command fires an undoable sheet edit tagged with the command id,
            // then passes its type code and remove flag through addRemoveToDataRange to UIFactory
            // for the current selection.
            fireUndoableSheetEdit(id);
            addRemoveToDataRange((short) 82, false);
            break;

         case Resources.cmdAddRowAfter:
            fireUndoableSheetEdit(id);
            addRemoveToDataRange((short) 98, false);
            break;

         case Resources.cmdAddColBefore:
            fireUndoableSheetEdit(id);
            addRemoveToDataRange((short) 81, false);
            break;

         case Resources.cmdAddColAfter:
            fireUndoableSheetEdit(id);
            addRemoveToDataRange((short) 97, false);
            break;

         case Resources.cmdRemoveRow:
            fireUndoableSheetEdit(id);
            addRemoveToDataRange((short) 2, true);
            break;

         case Resources.cmdRemoveCol:
            fireUndoableSheetEdit(id);
            addRemoveToDataRange((short) 1, true);
            break;

         default:
            ret_val = false;
            break;
      }
      return ret_val;
   }

   /** Lazy load a view icon for display checkbox in the toolbar
    * @return   design view icon */
   private ImageIcon getDesignViewIcon() {
      if (m_icnDesignView == null)
         m_icnDesignView = RscImageFactory.getImageIcon(resources(), Resources.cmdTemplateView);
      return m_icnDesignView;
   }

   /** Lazy load a view icon for display checkbox in the toolbar
    * @return   sheet view icon */
   private ImageIcon getSheetViewIcon() {
      if (m_icnSheetView == null)
         m_icnSheetView = RscImageFactory.getImageIcon(resources(), Resources.cmdSheetView);
      return m_icnSheetView;
   }

   private boolean isAllowedSheetAction(int action) {
      // True only if all bits of action are allowed: with flags 96, action 64 gives 96 & 64 = 64,
      // so it is allowed; action 512 gives 0, so it is not.
      return (m_sheetProtectionFlags & action) == action;
   }

   /**
    * Updates the enabled state, icon and text of the report commands.
    */
   boolean updateCommandUI(CommandUI ui, Component component) {
      // Reads only the fields cached by updateCommandUIInfo; returns false for ids this class does
      // not handle.
      boolean ret_val = true;  // default return value
      switch (ui.m_nID) {
         case Resources.cmdCreateReportRange:
            // Needs exactly one selected area that touches no existing data range, on an
            // unprotected non-chart sheet, with no cell edit in progress.
            ui.m_bEnabled = m_bNotProtected && m_bHasOneCellSelected &&
                   !m_bDataRangeIntersectsSel && !m_bIsChartSheet && !m_bIsEditing;
            break;

         case Resources.cmdDataManager:
            ui.m_bEnabled = m_bNotProtected && !m_bIsEditing && !m_bIsChartSheet;
            break;

         case Resources.cmdInsertParam:
            ui.m_bEnabled = m_bNotProtected && m_bHasCellSelection && m_bNotProtected && !m_bIsEditing;
            break;

         case Resources.cmdExportRop:
         case Resources.cmdDeployReport:
         case Resources.cmdDeployReportDetails:
             ui.m_bEnabled = !m_bIsEditing;
            break;

         case Resources.cmdRunReport:
             ui.m_bEnabled = !m_bIsEditing;
            break;

         case Resources.cmdReportRangeView:
             ui.m_bEnabled = !m_bIsEditing;
             // get icon based on book view mode
             ui.m_icon = (m_bIsDesignMode) ? getSheetViewIcon() : getDesignViewIcon();
             ui.m_strText = (ui.m_multiText != null)
                     ? ui.m_multiText[(m_bIsDesignMode) ? 0 : 1] : ui.m_strText;
             break;

         case Resources.cmdViewMode:

             if (component instanceof CommandComboBox) {
               CommandComboBox cbo = (CommandComboBox) component;
               // The combo box is filled only while it is still empty; the labels are loaded on
               // first use and reused by every instance.
               if (cbo.getItemCount() == 0) {
                  if (m_strViewModes == null) {
                     m_strViewModes = DialogResourceManager.tokenize(getRscString(Resources.rscViewModes));
                  }
                  for (int i=0;i < m_strViewModes.length; i++) {
                     cbo.addItem(m_strViewModes[i]);
                  }
               }
             }

             ui.m_bEnabled = !m_bIsEditing;
             // Selects index 1 in design mode and 0 otherwise, and uses that label as the text;
             // m_strViewModes must already be loaded at this point.
             ui.m_nIndex =  (m_bIsDesignMode) ? 1 : 0;
             ui.m_strText = m_strViewModes[ui.m_nIndex];
            break;

         case Resources.cmdAddRowBefore:
            // Row and column changes are enabled only inside a templated report range in design
            // mode, and each also needs its own permission bits from the sheet protection flags.
            ui.m_bEnabled = m_bIsInReportRange && isAllowedSheetAction(64) && !m_bIsEditing;
            break;
            
         case Resources.cmdAddRowAfter:
            ui.m_bEnabled = m_bIsInReportRange && isAllowedSheetAction(64) && !m_bIsEditing;
            break;

         case Resources.cmdAddColBefore:
            ui.m_bEnabled = m_bIsInReportRange && isAllowedSheetAction(32) && !m_bIsEditing;
            break;

         case Resources.cmdAddColAfter:
            ui.m_bEnabled = m_bIsInReportRange && isAllowedSheetAction(32) && !m_bIsEditing;
            break;

         case Resources.cmdRemoveRow:
            ui.m_bEnabled = m_bIsInReportRange && isAllowedSheetAction(512) && !m_bIsEditing;
            break;

         case Resources.cmdRemoveCol:
            ui.m_bEnabled = m_bIsInReportRange && isAllowedSheetAction(256) && !m_bIsEditing;
            break;

         case Resources.cmdFieldName:
            // Enabled only in design mode on an unprotected sheet whose active cell lies in a
            // report range with a template and at least one field.
            ui.m_bEnabled = m_bNotProtected && (m_bHasReportRange && (m_bHasDataFields && m_bIsDesignMode));
            break;
            
         default:
            ret_val = false;
            break;
      }
      return ret_val;
   }

   void updateCommandUIInfo() throws Throwable {
      // Every read happens under the book lock, and the lock is released in finally even if a read
      // throws.
      book().getLock();
      try {
         m_nActiveRow = ssView().getActiveRow();
         m_nActiveCol = ssView().getActiveCol();
         m_bNotProtected = !jBook().isAnySelectedSheetProtected();
         m_sheetProtectionFlags = jBook().getSelectedSheetProtectionFlags();
         m_bIsEditing = controller().isEditing();
         // On a chart sheet the selection is not queried and counts as zero areas, which turns off
         // every selection-based flag.
         m_bIsChartSheet = (ssView().getSheet().getSheetType() == 1);
         int nAreas = m_bIsChartSheet ? 0 : selection().getAreaCount();

         m_bHasCellSelection = (nAreas > 0);
         m_bHasOneCellSelected = (nAreas == 1);

         m_bHasDataRange = book().hasDataRange();
         // The flags chain, so each later check runs only when the earlier one holds;
         // hasDataFields is reached only when a templated report range exists in the book.
         m_bHasReportRange = m_bHasDataRange && book().hasReportRange();
         m_bHasReportRangeWithTemplate = m_bHasReportRange && book().hasReportRangeTemplate();
         m_bHasDataFields = m_bHasReportRangeWithTemplate && hasDataFields();

         if (m_bHasCellSelection && m_bHasDataRange) {
            // With one area, only the active cell is looked up; with several areas, the whole
            // selection area is tested for intersection.
            DataRangeCollectionImpl drc =((DataRangeCollectionImpl)sheet().getDataRangeCollection());
            m_bDataRangeIntersectsSel = m_bHasOneCellSelected
               ? (drc.find(m_nActiveRow, m_nActiveCol) != null) : drc.intersects(selection().getArea());
         }
         else {
            m_bDataRangeIntersectsSel = false;
         }

         m_bIsDesignMode = bookModel().isReportModeDesign();
         // isInReportRangeWithTemplate takes the book lock again while it is already held here.
         m_bIsInReportRange =  m_bHasReportRangeWithTemplate && m_bIsDesignMode &&
                               m_bHasOneCellSelected && isInReportRangeWithTemplate();
      }
      finally {
          book().releaseLock();
      }
   }

   // --- File IO ---------------------------------------------------------------------------------------------------------------
   /*
   *  ROP file export
   */
   private void exportROP(short format) {
      // Prompts for a target file and writes the book's parameters in the given format. Write
      // errors are reported through the designer with the file name; cancelling, or getting no
      // file, writes nothing.
      Designer designer = designer();

      FileChooser fc = new FileChooser(resources().m_lcidUI, null, true);
      FileFilter filt = new FileFilter("rop", getRscString(1073741895));
      fc.setDialogTitle(getRscString(Resources.rscExportROPFile));
      fc.invalidate();
      fc.setCurrentDirectory(designer().getCurrentDirectory());
      fc.addFilter(filt);
      fc.setFileFilter(filt);

      // Seeds the chooser with the book's file name minus its extension: a book named
      // /reports/sales.vts gives sales.vts, then sales; names without a dot are kept whole.
      String fName = new File(book().getName()).getName();
      int nDot = fName.lastIndexOf(".");  // strip the extension from the book name
      if (nDot > -1) {
         fName = fName.substring(0, fName.lastIndexOf("."));
      }
      fc.setSelectedFileAndCheckExtension(new File(fName));
      fc.rescanCurrentDirectory();

      if (fc.showSaveDialog(m_frame) == JFileChooser.APPROVE_OPTION) {
         File file = fc.getSelectedFileWithExtension();
         if (file != null) {
            try {
               FileOutputStream outputStream = new FileOutputStream(file);
               try {
                  jBook().writeParametersFile(outputStream, format);
               }
               finally {
                  // Closing in finally releases the file even when writing fails; the exception
                  // still reaches the catch below.
                  outputStream.close();
               }
            }
            catch(Exception e) {
               designer.showMessageAndError(resources().formatString(Resources.rscMsgWriteError, file.getName()), e);
            }
         }
      }
   }

   /*============================================= EDIT PANEL DROP DOWN ================= */
   private ScrollList getFieldNameList() {
      // Builds a fresh list of the active report range's field names each time the popup opens,
      // carrying over the previous pick.
      String current = null;
      if (m_lstFieldNames != null) {
         current = m_lstFieldNames.getSelectedItem();
         // The listener is detached before the old list is cleared and attached again only after
         // the new list is filled, so neither clearing nor restoring the selection inserts a
         // field.
         m_lstFieldNames.removeListSelectionListener(this);
         m_lstFieldNames.removeAllItems();
      }
      m_lstFieldNames = new ScrollList();
      m_lstFieldNames.setBorder(null);

      String [] fields = getDataFields();
      // Shows at most 20 rows: 35 fields give 20 visible rows with scrolling, and 5 fields give 5.
      m_lstFieldNames.getList().setVisibleRowCount(Math.min(fields.length, 20));
      for(int i = 0; i < fields.length; i++) {
         m_lstFieldNames.addItem(fields[i]);
      }

      if (current != null) {
         m_lstFieldNames.setSelectedItem(current);
         //Do not highlight selection if list is opened after a field was selected.
         m_lstFieldNames.getList().clearSelection();
      }

      m_lstFieldNames.addListSelectionListener(this);
      return m_lstFieldNames;
   }
   /*=========================================================================== */
   private void showFieldNamePopup(JToggleButton popBtn) throws Throwable {
      // The popup opens only when the toggle becomes selected; deselecting it adds nothing.
      if (popBtn.isSelected()) {
         createPopup().add(getFieldNameList());
         showPopup(popBtn);
      }
   }

   private String[] getDataFields() {
      book().getDataSourceCollection();
      // Casts the data range at the active cell to ReportRange, so the active cell must lie in a
      // report range; the field-name command is enabled only when hasDataFields found one.
      ReportRange   rrange = (ReportRange)(sheet().getDataRangeCollection()).find(activeRow(),activeCol());
      return rrange.getFieldNames();
   }

   private boolean hasDataFields() {
      // False unless the book has data sources and the active cell's data range is a report range
      // with at least one field.
      if (book().getDataSourceCollection() != null) {
         DataRangeCollection drc = sheet().getDataRangeCollection();
         if (drc != null) {
            DataRange dr = drc.find(activeRow(), activeCol());
            if (dr != null && dr.isReportRange()) {
               return(((ReportRange)dr).getFieldCount() > 0);
            }
         }
      }
      return false;
   }

   private boolean isInReportRangeWithTemplate() {
      // Also requires design mode and a data source collection; every early return still releases
      // the lock in finally.
      book().getLock();
      try {
         if (!book().isReportModeDesign() || book().getDataSourceCollection() == null) {
            return false;
         }
         DataRangeCollection drc = sheet().getDataRangeCollection();
         if (drc == null) {
            return false;
         }
         DataRange dataRange = drc.find(activeRow(), activeCol());
         return dataRange != null && dataRange.isReportRange() && ((ReportRange)dataRange).hasTemplate();
      }
      finally {
         book().releaseLock();
      }
   }

   private void refreshAllDataSources(boolean bForce) throws Exception {
      // The lock and wait cursor are held only while parameters are prepared. The data itself is
      // loaded later by RefreshData on the event queue, which takes the lock again after this
      // method has released it.
      book().getLock();
      try {
         designer().beginWaitCursor();
         DataSourceCollection dsc = book().getDataSourceCollection();
         // Without data sources there is nothing to refresh; finally still ends the wait cursor
         // and releases the lock.
         if (dsc == null) {
            return;
         }
         // cached query data will be ignored when forcing a refresh of the report
         boolean bValidCachedData = bForce ? false : ((BookModelImpl)bookModel().getBookModelImpl()).hasCachedQueryData();
         //(1) refresh the data source parameters
         dsc.refreshParameters();
         //(2) prompt for runtime parameter values if Prompt for Parameters is set
         if (book().getPromptForReportParameters()) {
            // A non-forced refresh prompts only if there is no cached query data and the current
            // parameter values are not valid; a forced refresh always prompts. Cancelling stops
            // before undos are cleared or any data is touched.
            if (bForce || (!bValidCachedData && !book().getReportParameterCollection().hasValidValues())) {
               RunReportDialog dlg = new RunReportDialog(jBook());
               showDialog(dlg);
               if (dlg.wasCanceled()) {
                  return;
               }
            }
         }
         //(3) refresh the report data
         clearUndos();  // clear undo before refresh data
         // Caching is reinitialized only on a forced refresh, matching the cached data ignored
         // above.
         if (bForce) {
            dsc.initCaching();
         }
         // Posted rather than run here, so this method finishes and releases its lock before the
         // mode switch runs on the event thread.
         SwingUtilities.invokeLater(new RefreshData(designer(), m_frame, bookModel()));
      }
      finally {
         designer().endWaitCursor();
         book().releaseLock();
      }
   }

   /**
    * Switches the book to mode 0 on the event thread, which refreshes the report data, and shows
    * any failure on the frame instead of throwing it.
    */
   private static class RefreshData implements Runnable {
      private RefreshData(Designer designer, ChildFrame frame, BookModel bookModel) {
         m_designer = designer;
         m_frame = frame;
         m_bookModel = bookModel;
      }
      private Designer m_designer;
      private ChildFrame m_frame;
      private BookModel m_bookModel;

      public void run() {
          m_bookModel.getLock();
          try {
             m_designer.beginWaitCursor();
             m_frame.clearMessages();
             m_bookModel.setReportMode((short) 0, Designer.getPreferences().isCacheQuery());
          }
          catch (Throwable thw) {
             // Out-of-memory errors are wrapped in F1Exception, and reflective failures are
             // unwrapped to their cause before showError.
             if (thw instanceof OutOfMemoryError) {
                thw = new F1Exception(thw);
             }
             else if (thw instanceof InvocationTargetException) {
                thw = ((InvocationTargetException)thw).getTargetException();
             }
             m_frame.showError(thw);
          }
          finally {
             m_designer.endWaitCursor();
             m_bookModel.releaseLock();
          }
      }

   }

   /** Adds the current selection to a data range or removes it from one
    * @param nAddType   kind of data range change
    * @param bRemove  passed on to UIFactory.addRemoveToDataRange
    * @throws AccessDeniedException
    * @throws DataConflictException
    * @throws InvalidArgumentException
    * @throws F1Exception
    */
   private final void addRemoveToDataRange(short nAddType, boolean bRemove) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
      UIFactory.addRemoveToDataRange(nAddType, bRemove, selection(), sheet(), controller());
   }

   public void valueChanged(ListSelectionEvent evt) {
      // Events can come from the ScrollList or its inner list; any other source is ignored.
      if (evt.getSource() != m_lstFieldNames && evt.getSource() != m_lstFieldNames.getList()) {
         return;
      }
      // The chosen field is wrapped in brackets: picking Sales gives [Sales].
      String value = "[" + m_lstFieldNames.getSelectedItem() + "]";
      getPopup().setVisible(false);

      getLock();
      try {
         MFTextArea cellEditor = controller().getCellEditMFTextArea();
         // Without an open cell editor, the active cell is cleared and set to a formula, =[Sales]
         // in that example, as one undoable edit. With an editor open, the text replaces its
         // selection and the edit stays open.
         if (cellEditor == null) {
            // No edit in progress, write the field reference into the active cell
            fireUndoableSheetEdit(getRscString(Resources.cmdFieldName));
            jBook().clearRange(m_nActiveRow, m_nActiveCol, m_nActiveRow, m_nActiveCol, (short) 6);
            jBook().setEntry("=" + value);
         }
         else {
            cellEditor.replaceSelection(value);
         }
         // The cell contents changed, so the cached command state is marked stale.
         designer().invalidateCommandUIInfo();
      }
      catch(Throwable thw) {
         m_frame.showError(thw);
      }
      finally {
         releaseLock();
      }
   }

   void updateDataSources() {
      // Refreshes only in preview mode. Failures are shown on the frame rather than thrown, and
      // command state is invalidated afterwards even after an error.
      if (bookModel().isReportModePreview()) {
         getLock();
         try {
            refreshAllDataSources(false);
         }
         catch (OutOfMemoryError e) {
            // Out-of-memory becomes an F1Exception, and F1Exception code 76 gets the extended
            // error display.
            m_frame.showError(new F1Exception((short) 3));
         }
         catch (InvocationTargetException e) {
            m_frame.showError(e.getTargetException());
         }
         catch (F1Exception e) {
            if (e.getError() == 76) {
               m_frame.showExtendedError(e);
            }
            else {
               m_frame.showError(e);
            }
         }
         catch (Throwable thw) {
            m_frame.showError(thw);
         }
         finally {
            releaseLock();
         }
         m_frame.invalidateCommandUIInfo();
      }
   }
}
