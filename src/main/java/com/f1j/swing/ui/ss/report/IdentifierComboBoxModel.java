package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Identifier;

/**
 * A combo box model holding a list of identifiers and the selected identifier.
 * The selection can be accessed as identifier or as index.
 */
class IdentifierComboBoxModel extends AbstractDataTableComboBoxModel {
  /** Item identifiers. */
  private Identifier[] m_ids;
  /** Selected item */
  private Identifier m_id;

  /**
   * Create a combo box model with an initial set of items.
   * @param ids Identifiers of items to display.
   * @param initially The item to select initially; may be <code>null</code>,
   *    in which case the empty identifier is selected.
   */
  public IdentifierComboBoxModel(Identifier[] ids, Identifier initially) {
    set(ids, initially);
    // The constructor's own set call is not reported as a pending update.
    setUpdated(false);
  }

  /**
   * Reset the list of items maintained by this model.
   */
  public void set(Identifier[] ids, Identifier initially) {
    setUpdated(true);
    m_ids = ids;
    // A null initial selection becomes the empty identifier; null is kept only for an out-of-range
    // index.
    m_id = (initially == null) ? Identifier.EMPTY_IDENTIFIER : initially;
  }

  /**
   * Set the selected item from an identifier, an index or another model.
   */
  public void setSelectedItem(Object item) {
    if (item == null)
      m_id = Identifier.EMPTY_IDENTIFIER;
    else if (item instanceof Identifier)
      m_id = (Identifier)item;
    else if (item instanceof Number) {
      int n = ((Number)item).intValue();
      // An index outside the list selects nothing (null), and getSelectedIndex then returns -1.
      m_id = (n >= 0 && n < m_ids.length) ? m_ids[n] : null;
    }
    else if (item instanceof IdentifierComboBoxModel)
      m_id = ((IdentifierComboBoxModel)item).getSelectedId();
  }

  /**
   * Return the identifier of the currently selected item,
   * or <code>null</code> if no item is selected.
   */
  public Identifier getSelectedId() {
    return m_id;
  }

  /**
   * Return the index of the currently selected item, or -1 if not found.
   */
  public int getSelectedIndex() {
    if ((m_id == null) || (m_ids == null))
      return -1;

    for (int i = 0; i < m_ids.length; i++)
      if (m_id.equals(m_ids[i]))
        return i;

    return -1;
  }

  /**
   * Set the currently selected item index.
   */
  public void setSelectedIndex(int index) {
    // No range check: an invalid index throws ArrayIndexOutOfBoundsException.
    m_id = m_ids[index];
  }

  /**
   * String representation.
   */
  public String toString() {
    // Throws NullPointerException when no item is selected.
    return m_id.toString();
  }

} // end class IdentifierComboBoxModel
