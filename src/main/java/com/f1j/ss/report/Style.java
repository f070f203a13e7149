/*
 * Style holds a style name together with a cell format and the group and palette used to read that
 * format. It writes all of them out as a single XML "style" element.
 */
package com.f1j.ss.report;

import com.f1j.data.XML2Format;
import com.f1j.paint.Palette;
import com.f1j.ss.Format;
import com.f1j.util.Group;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public final class Style  {
  private String m_name;
  private Format m_format;
  private Group m_group;
  private Palette m_palette;

  public Style(String p_name, Format p_format, Group p_group, Palette p_palette) {
    m_name = p_name;
    m_format = p_format;
    m_group = p_group;
    m_palette = p_palette;
  }
  public String getName() {
    return m_name;
  }
  public Format getFormat() {
    return m_format;
  }
  public Group getGroup() {
    return m_group;
  }
  public Palette getPalette() {
    return m_palette;
  }
  /**
   * Returns a fragment holding one "style" element. Its name attribute comes from m_name, and
   * XML2Format fills in the format using the group and palette.
   */
  public DocumentFragment toXml(Document p_doc) {
    DocumentFragment docFrag = p_doc.createDocumentFragment();
    Element elStyle = p_doc.createElement("style");
    docFrag.appendChild(elStyle);
    elStyle.setAttribute("name", m_name);
    XML2Format.toXml(m_group, m_format, elStyle, m_palette);
    return docFrag;
  }
}
