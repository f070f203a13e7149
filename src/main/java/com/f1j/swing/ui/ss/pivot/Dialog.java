package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.Constants;
import com.f1j.ss.UndoableEdit;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidDataException;
import com.f1j.util.Locale;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowEvent;

/**
 * A simple root for all Pivot Table related <b>Dialog</b> - derived classes.
 */
public abstract class Dialog extends com.f1j.swing.tools.Dialog implements Constants
  {
    //
    // Construction
    //

    /**
     * Creates an instance of dialog (Master parent).
     * 
     * @param anOwner Dialog owner
     * @param wantHelp @b true - force help
     * @param nID dialog resource ID
     */
    public Dialog(JBook anOwner, boolean wantHelp, int nID)
      {
        this(anOwner, anOwner, wantHelp, nID);
      }

    /**
     * Creates an instance of dialog for specified parent.
     * 
     * @param parent Dialog parent
     * @param anOwner Dialog owner
     * @param wantHelp @b true - force help
     * @param nID dialog resource ID
     */
    public Dialog(Component parent, JBook anOwner, boolean wantHelp, int nID)
      {
        this(parent, anOwner, wantHelp, nID, nID);
      }

    /**
     * Creates an instance of dialog (Master parent).
     * 
     * @param anOwner Dialog owner
     * @param wantHelp @b true - force help
     * @param nID dialog resource ID
     * @param idHelp help resource ID (if any)
     */
    public Dialog(JBook anOwner, boolean wantHelp, int nID, int idHelp)
      {
        this(anOwner, anOwner, wantHelp, nID, idHelp);
      }

    /**
     * Creates an instance of dialog for specified parent.
     * 
     * @param parent Dialog parent
     * @param anOwner Dialog owner
     * @param wantHelp @b true - force help
     * @param nID dialog resource ID
     * @param idHelp help resource ID (if any)
     */
    public Dialog(Component parent, JBook anOwner, boolean wantHelp, int nID, int idHelp)
      {
        // The superclass constructor runs first, so Resources.lockAndGetResources is evaluated
        // from anOwner before any field of this class is set; a null anOwner fails here.
        super(parent, anOwner.getAdapter(), Resources.lockAndGetResources(anOwner.getBook()
                                                                                 .getGroup()), wantHelp, nID, idHelp);

        // The owner is stored before childIsActive runs, since that call does nothing while the
        // owner is null.
        m_jBook = anOwner;

        childIsActive();
      }


    //
    // WindowListener
    //

    /**
     * Invoked when the Window is set to be the active Window. Overriden for internal purpose.
     */
    public void windowActivated(WindowEvent anEvent)
      {
        // Each activation re-registers this dialog with the owning book, under the dialog lock.
        childIsActive();
      }

    /**
     * Invoked when a window has been closed as the result of calling dispose on the window. Overriden for internal purpose.
     */
    public void windowClosed(WindowEvent anEvent)
      {
        super.windowClosed(anEvent);

        // Dropping these references after close lets the book, model and definition be collected;
        // any later getJBook returns null and getPivotModel would throw.
        m_jBook = null;
        m_pivotModel = null;
        m_definition = null;
      }

    // --- HELPERS ---

    void checkAtLeastOneSelection() throws F1Exception
      {
        // Make sure we have any selection at all.

        if (m_jBook.getSelectionCount() == 0)
          throwException((short) 35);
      }

    /**
     * Zero selections and multiple selections both fail here with the same error code.
     */
    void check4OnlyOneSelection() throws F1Exception
      {
        // Make sure we have only one selection.
  
        if (m_jBook.getSelectionCount() != 1)
          throwException((short) 14);
      }

    void checkSheetProtected() throws F1Exception
      {
        if (m_jBook.isSheetProtected())
          throwException((short) 29);
      }

    void throwException(short error) throws F1Exception
      {
        throw new F1Exception(error);
      }

    /**
     * Creates an undoable edit for the action specified as parameter.
     * 
     * @return <code>UndoableEdit</code>
     */
    UndoableEdit createUndoablePivotRangeEdit(String actionName)
      {
        // Stays null when wantsUndoableEdit is false, so callers must accept a null edit.
        UndoableEdit result = null;

        if (wantsUndoableEdit())
          {
            // The lock is released in finally so a throwing getSheetEdit cannot leave it held.
            getLock();
            try
              {
                result = UndoableEdit.getSheetEdit(m_jBook.getSSView(), actionName);
              }
            finally
              {
                releaseLock();
              }
          }

        return result;
      }

    /**
     * Creates a sample book with a fixed-width default font and a protected first sheet.
     * 
     * @return the sample book, or <code>null</code> if it could not be set up
     */
    JBook createSampleJBook()
      {
        int maxRows = 50;
        int maxCols = 100;

        // Create a ssbook

        JBook jSample = new JBook();
        JBook result = jSample;

        jSample.getLock();

        try
          {
            jSample.setShowEditBar(false);
            jSample.setShowEditBarCellRef(false);
            jSample.setShowTabs((short) 0);
            jSample.setShowTypeMarkers(false);
            jSample.setShowRowHeading(false); 
            jSample.setAllowEditHeaders(false);

            // Set some max values.

            jSample.setMaxRow(maxRows);
            jSample.setMaxCol(maxCols);

            // Give every column a blank header text.

            for (int col = 0; col < maxCols; col++)
              jSample.setColText(col, "");

            // Do some preferred size calcs based on the screen DPI.

            int dpi = getToolkit().getScreenResolution();

            // 300 by 150 hundredths of the DPI, so at 96 DPI the sample is 288 by 144 pixels.
            Dimension prefSize = new Dimension(dpi * 300 / 100, dpi * 150 / 100);

            jSample.setPreferredSize(prefSize);
            jSample.setDefaultFont(Locale.getFixedCharWidthFont(jSample.getBook().getGroup().getUILocale()), 200);

            // Set the column width size.

            jSample.setColWidthAuto(0, 0, maxCols, maxRows, true);
            // Column widths are sized before the first sheet is protected.
            jSample.getBook().getSheet(0).setEnableProtection(true);

            jSample.setVisible(true);
          }
        catch (F1Exception ignored)
          {
            // Any setup failure returns null, but the lock taken above is still released in
            // finally.
            result = null;
          }
        finally
          {
            jSample.releaseLock();
          }

        return result;
      }


    //
    // Helpers
    //

    /**
     * Child becomes a controlled window.
     */
    private void childIsActive()
      {
        if (m_jBook != null)
          {
            getLock();
            try
              {
                m_jBook.childIsActive();
              }
            finally
              {
                releaseLock();
              }
          }
      }


    //
    // Attritutes
    //

    /**
     * Gets the book that owns this dialog.
     * 
     * @return the owning book
     */
    protected final JBook getJBook()
      {
        return m_jBook;
      }

    /**
     * Gets PivotRangeModel interface of JBook's PivotRange implementation.
     * 
     * @return PivotRangeModel interface
     */
    protected final PivotRangeModel getPivotModel()
      {
        // The model is fetched once and cached until the window closes.
        if (m_pivotModel == null)
          m_pivotModel = m_jBook.getPivotRangeModel();

        return m_pivotModel;
      }

    /**
     * Gets memento object that contains information for re-inserting the pivot table into the sheet.
     * 
     * @return {@link PivotRangeDef}
     */
    protected final PivotRangeDef getPivotRangeDef()
      {
        // The definition is cached, so edits made through it accumulate until applyPivotRangeDef.
        if (m_definition == null)
          m_definition = getPivotModel().getPivotRangeDef();

        return m_definition;
      }

    /**
     * Pass changes into the PivotRangeDef and then apply these definitions to the shared resource.
     */
    protected final void applyPivotRangeDef() throws F1Exception, InvalidDataException
      {
        // Applies the cached definition, which holds every change made since it was first fetched.
        getPivotModel().applyPivotRangeDef(getPivotRangeDef());
      }


    //
    // Data
    //
    private JBook m_jBook;

    private PivotRangeModel m_pivotModel;

    private PivotRangeDef m_definition;
  }
