/*
 * Base for the drawing tabbed dialogs: it keeps the drawing client and its drawing model for the
 * tabs. Each constructor looks up the title in the resource set for the client adapter's group and
 * passes it to the tools dialog. It then tells the client, under the dialog lock, that a child is
 * active, and repeats this each time the window is activated. Closing the window clears both
 * references, so later activations skip that notice.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.DrawingModel;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.engine.drawing.DrawingClient;

import java.awt.event.WindowEvent;

public abstract class TabDialog extends com.f1j.swing.tools.TabDialog {
   public DrawingClient m_client;
   public DrawingModel m_dg;

   public TabDialog(DrawingClient client, boolean modal, int titleRscID) {
      this(client, modal, titleRscID, false);
   }

   public TabDialog(DrawingClient client, boolean modal, int titleRscID, boolean bResizable) {
      super(client.getComponent(), client.getAdapter(), modal,
            Resources.lockAndGetResources(client.getAdapter().getGroup()).getString(titleRscID), bResizable);
      m_client = client;
      m_dg = client.getDrawingDrawing();

      // Runs after m_client is assigned, because childIsActive does nothing while m_client is
      // null.
      childIsActive();
   }

   public TabDialog(DrawingClient client, boolean modal, int titleRscID, int dialogRscID, int beginHelpRsc) {
      super(client.getComponent(), client.getAdapter(), modal,
            Resources.lockAndGetResources(client.getAdapter().getGroup()), titleRscID, dialogRscID, beginHelpRsc);
      m_client = client;
      m_dg = client.getDrawingDrawing();

      childIsActive();
   }

   protected void afterInitLayout() {
      super.afterInitLayout();
   }

   public void windowActivated(WindowEvent e) {
      childIsActive();
   }

   public void windowClosed(WindowEvent e) {
      super.windowClosed(e);

      // Once these are null, childIsActive no longer reaches the client.
      m_client = null;
      m_dg = null;
   }

   /**
    * The finally block releases the lock even if the client call throws.
    */
   private void childIsActive() {
      if (m_client != null) {
         getLock();
         try {
            m_client.childIsActive();
         } finally {
            releaseLock();
         }
      }
   }
}
