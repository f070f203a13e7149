/*
 * Lets the user choose an XSLT stylesheet for a book, either as a file path or as inline text. It
 * edits the XSLTDocument it is given, or a new one created for the book when none is passed. init
 * picks a radio button from the document's source type, enableComponents enables only the controls
 * for the chosen option, and set validates the entry and writes it back to the document that
 * getXSLTDocument returns. A path under the book file's directory is stored relative to that
 * directory.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.XSLTDocument;
import com.f1j.data.XSLTDocumentImpl;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.RscBase;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class XSLTFileDlg extends Dialog {
   private JTextField m_txtXSLTFilename;
   private JRadioButton m_rdoPath;
   private JRadioButton m_rdoDocument;
   private JButton m_btnBrowse;
   private ScrollText m_txtXSLTDocument;
   private XSLTDocument m_xsltDocument;
   /**
    * True when the constructor built a new document because none was given; init then defaults to
    * the path option.
    */
   private boolean m_bCreating = false;

   XSLTFileDlg(JBook book, XSLTDocument xsltDocument) {
      super(book, 1073741905);
      if(xsltDocument == null) {
         this.m_bCreating = true;
         this.m_xsltDocument = new XSLTDocumentImpl((BookImpl)book.getBook());
      } else {
         this.m_xsltDocument = xsltDocument;
      }

   }

   protected void initLayout() {
      super.initLayout();
      this.m_txtXSLTFilename = this.getJTextField(1073872933);
      this.m_btnBrowse = this.getJButton(Resources.ctlBrowse);
      this.m_txtXSLTDocument = this.getScrollText(1073872937);
      this.m_rdoPath = this.getJRadioButton(1073872932);
      this.m_rdoDocument = this.getJRadioButton(Resources.ctlXSLTTypeTextOption);
   }

   public void actionPerformed(ActionEvent event) {
      if(event.getSource() == this.m_btnBrowse) {
         // Browse offers an XSL/XSLT filter and an all-files filter, with a null entry between
         // them.
         FileFilter[] filters = new FileFilter[]{Dialog.createFilter(new String[]{"xsl", "xslt"}, this.getResources().getString(1073742046), (short)0), null, Dialog.createFilter("*", this.getResources().getString(Resources.rscFilterAllFiles), (short)1)};
         String path = this.browse(this.m_txtXSLTFilename.getText(), filters, 0);
         // A chosen file inside the book's directory is shown relative to it. For example, with
         // the book in /r/ and /r/x/a.xsl chosen, the field gets x/a.xsl.
         if(isRelativePath(this.getJBook(), path)) {
            path = getRelativePath(this.getJBook(), path);
         }

         this.m_txtXSLTFilename.setText(path);
         this.m_txtXSLTFilename.requestFocus();
      } else {
         // Any other action, such as a radio change, first re-syncs which controls are enabled and
         // then goes to the base dialog.
         this.enableComponents();
         super.actionPerformed(event);
      }

   }

   protected void enableComponents() {
      boolean pathSelected = this.m_rdoPath.isSelected();
      com.f1j.swing.tools.Dialog.enableControls(this.m_txtXSLTFilename, this.m_btnBrowse, pathSelected);
      this.m_txtXSLTDocument.setEnabled(!pathSelected);
   }

   public void init() {
      if(this.m_bCreating) {
         this.m_rdoPath.setSelected(true);
      } else {
         // Source types 0 and 3 select the path option with an empty field, 1 loads the inline
         // text, and 2 loads the stored path. Any other type selects no radio button.
         switch(this.m_xsltDocument.getSourceType()) {
            case 0:
            case 3:
               this.m_rdoPath.setSelected(true);
               break;
            case 1:
               StringBuffer document = this.m_xsltDocument.getDocument();
               if(document != null) {
                  this.m_txtXSLTDocument.setText(document.toString());
               }

               this.m_rdoDocument.setSelected(true);
               break;
            case 2:
               this.m_txtXSLTFilename.setText(this.m_xsltDocument.getDocumentPath());
               this.m_rdoPath.setSelected(true);
         }
      }

      // Runs last so the enabled states match the radio button chosen above.
      this.enableComponents();
   }

   public void set() throws Throwable {
      if(this.m_rdoPath.isSelected()) {
         String path = this.m_txtXSLTFilename.getText().trim();
         // fullPath is checked on disk and path is stored. Inside the book's directory, the stored
         // path is made relative while the check uses the typed path. A typed relative path is
         // stored as is and is checked after being joined to the book's directory.
         String fullPath = path;
         if(isRelativePath(this.getJBook(), path)) {
            path = getRelativePath(this.getJBook(), path);
         } else if(isRelativePath(path)) {
            fullPath = createPath(this.getJBook(), path);
         }

         // A blank path or a file that does not exist is rejected, and focus is sent back to the path field.
         if(path.length() == 0 || !(new File(fullPath)).exists()) {
            throw new DialogDataException(this.m_txtXSLTFilename, new Throwable(RscBase.formatString(this.getImplString(Resources.rscXSLTFileDoesNotExist), path)));
         }

         this.m_xsltDocument.setDocumentPath(path);
      } else if(this.m_rdoDocument.isSelected()) {
         // Text that toNullIfPossible reduces to null is rejected; otherwise the text is stored as
         // the document.
         String document = StringHelpers.toNullIfPossible(this.m_txtXSLTDocument.getText(), true);
         if(document == null) {
            throw new DialogDataException(this.m_txtXSLTDocument, new Throwable(this.getImplString(Resources.rscXSLTDocumentEmpty)));
         }

         this.m_xsltDocument.setDocument(document);
      }

   }

   XSLTDocument getXSLTDocument() {
      return this.m_xsltDocument;
   }

   private static boolean isRelativePath(String path) {
      // A null path is never relative; otherwise, relative means that java.io.File does not find
      // the trimmed path absolute.
      return path == null?false:!(new File(path.trim())).isAbsolute();
   }

   // Directory part of the canonical path, ending with the separator.
   private static String getPath(String fileName) {
      // Any failure, such as getCanonicalPath throwing, returns null, which the callers below
      // treat as having no base directory. A name without a separator yields an empty string.
      try {
         String canonicalPath = (new File(fileName)).getCanonicalPath();
         int index = canonicalPath.lastIndexOf(File.separator);
         return index < 0?"":canonicalPath.substring(0, index + File.separator.length());
      } catch (Throwable e) {
         return null;
      }
   }

   private static String createPath(String basePath, String relativePath) {
      // Joins the two parts with exactly one separator at the seam. For example, base /r/ with
      // /x.xsl gives /r/x.xsl, and base /r with x.xsl also gives /r/x.xsl. A null base returns the
      // trimmed relative part, and a null relative part returns the trimmed base.
      if(basePath == null) {
         return relativePath == null?null:relativePath.trim();
      } else {
         basePath = basePath.trim();
         if(relativePath == null) {
            return basePath;
         } else {
            relativePath = relativePath.trim();
            if(basePath.endsWith(File.separator)) {
               if(relativePath.startsWith(File.separator)) {
                  relativePath = relativePath.substring(File.separator.length());
               }
            } else if(!relativePath.startsWith(File.separator)) {
               basePath = basePath + File.separator;
            }

            return basePath + relativePath;
         }
      }
   }

   private static String getRelativePath(String basePath, String path) {
      // Strips the base by its trimmed length and then one leading separator. It returns null when
      // the path is null or not under the base; with a null base, it returns the trimmed path
      // unchanged.
      if(path == null) {
         return null;
      } else if(!isRelativePath(basePath, path)) {
         return null;
      } else {
         String relativePath = path.trim();
         if(basePath != null) {
            relativePath = relativePath.substring(basePath.trim().length()).trim();
         }

         if(relativePath.startsWith(File.separator)) {
            relativePath = relativePath.substring(File.separator.length());
         }

         return relativePath;
      }
   }

   private static boolean isRelativePath(String basePath, String path) {
      // With a base, the test is a plain string-prefix check after trimming; for example,
      // /r/x/a.xsl is under /r/. With no base, it falls back to the not-absolute test.
      if(path == null) {
         return false;
      } else {
         path = path.trim();
         return basePath == null?isRelativePath(path):path.startsWith(basePath.trim());
      }
   }

   private static boolean isRelativePath(BookModel model, String path) {
      // These three BookModel overloads take the base directory from the book's name through
      // getPath.
      return isRelativePath(getPath(model.getBook().getName()), path);
   }

   private static String getRelativePath(BookModel model, String path) {
      return getRelativePath(getPath(model.getBook().getName()), path);
   }

   private static String createPath(BookModel model, String path) {
      return createPath(getPath(model.getBook().getName()), path);
   }
}
