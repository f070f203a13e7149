/*
 * StyleCollection gathers the distinct non-default cell formats of a template into styles named
 * S1, S2 and so on, in the order they are first met. The constructor walks every cell with the
 * template's visitor and keeps a format only if it sets one of the six "use" flags and the same
 * object is not already kept. getStyleForFormat looks a style up by the same identity test. So a
 * format that is equal in value but is a different object finds no style.
 */
package com.f1j.ss.report;

import com.f1j.ss.Book;
import com.f1j.ss.Cell;
import com.f1j.ss.Format;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public class StyleCollection {
  private Vector m_styles;
  private TemplateModel m_template;

  StyleCollection(TemplateModel template) {
    m_styles = new Vector();

    final Vector formats = new Vector();

    template.visit(new CellVisitor() {
      public boolean onStartRow(int r) {
        return true;
      }//onStartRow

      public boolean onEndRow(int r) {
        return true;
      }//onEndRow

      public boolean onCell(int r, int c, Cell cl) {
        Format fmt;
        if (cl != null) {
          fmt = cl.m_format;
          // Formats are compared by identity, so two equal but separate format objects both become
          // styles.
          if (formatDiffersFromDefault(fmt) && !StyleCollection.contains(formats, fmt)) {
            formats.add(fmt);
          }
        }//if

        return true;
      }//onCell
    });

    // Numbering starts at 1: the third kept format is named "S3".
    int i = 1;
    Enumeration e = formats.elements();
    while (e.hasMoreElements()) {
      Format f = (Format) e.nextElement();

      Book book = template.getBook();
      // Every style receives the same book-wide group and palette.
      m_styles.add(new Style("S" + Integer.toString(i++), f, book.getGroup(),
          book.getPalette()));
    }//while

    m_template = template;
  }//StyleCollection

  public DocumentFragment toXml(Document p_doc) {
    DocumentFragment docFrag = p_doc.createDocumentFragment();
    Enumeration e = m_styles.elements();
    while (e.hasMoreElements()) {
      Style s = (Style) e.nextElement();
      docFrag.appendChild(s.toXml(p_doc));
    }//while
    return docFrag;
  }//toXml
  /**
   * Returns the first style whose format is this exact object, or null if there is none or
   * p_format is null.
   */
  public Style getStyleForFormat(Format p_format) {
    Style ret = null;
    Style s = null;
    Enumeration e = m_styles.elements();
    while (e.hasMoreElements()) {
      s = (Style) e.nextElement();
      if (p_format == s.getFormat()) {
        ret = s;
        break;
      }//if
    }//while
    return ret;
  }//getStyleForFormat
  public Enumeration styles() {
    return m_styles.elements();
  }
  public TemplateModel getTemplate() {
    return m_template;
  }
  /**
   * True when any of the six format areas is in use. A format with none of them set is treated as
   * default and gets no style.
   */
  private static boolean formatDiffersFromDefault(Format p_format) {
    return p_format.isUseAlignmentAndWrap()
        || p_format.isUseBorder()
        || p_format.isUseFont()
        || p_format.isUseFormat()
        || p_format.isUseLockedAndHidden()
        || p_format.isUsePattern();
  }//formatDiffersFromDefault
  private static boolean contains(Vector p_v, Object p_objectToContain) {
    Object obj;
    boolean contains = false;
    Enumeration e = p_v.elements();
    while (e.hasMoreElements()) {
      obj = e.nextElement();
      if (p_objectToContain == obj) {
        contains = true;
        break;
      }//if
    }//while
    return contains;
  }//contains
}
