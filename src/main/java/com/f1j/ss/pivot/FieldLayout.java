package com.f1j.ss.pivot;

import com.f1j.util.Lockable;

/**
 * Interface for representing a set of objects that work together to display and
 * format a subset of the total items in a field.  This interface manages task 
 * such as the wrapping of items within a page and the placement of items 
 * with respect to subtotals. It provides additional layout properties related to 
 * page breaks and blank lines.
 */
public interface FieldLayout extends Lockable
{
  /**
   * Enumeration class for representing a display form.
   * @see com.f1j.util.Enum
   */
  public static final class EDisplayForm extends com.f1j.util.Enum
  {
    /**
     * A tabular form in which the field's labels are all in separate columns 
     * and items appear in the same column in which the labels are located. 
     */
    public static final EDisplayForm eTabular = new EDisplayForm();
    /**
     * An outline form in which field labels are placed together in a single 
     * column, items are placed in a second column, and subtotals and the grand 
     * total are each placed in separate columns. 
     */
    public static final EDisplayForm eOutline = new EDisplayForm();
  }
  /**
   * Retrieves the form used to arrange items.  The different pivot table 
   * forms determine the number of columns used, their arrangement, and whether 
   * labels are repeated.  Pivot tables can be arranged as tabular or outline.
   * @return EDisplayForm
   */
  public EDisplayForm getDisplayForm();
  /**
   * Specifies the form used to arrange items.  The different pivot table 
   * forms determine the number of columns used, their arrangement, and whether 
   * labels are repeated.  Pivot tables display items in a tabular or an outline 
   * form.
   * @param option EDisplayForm, indicating a display form.
   */
  public void setDisplayForm(EDisplayForm option);
  /**
   * Specifies whether or not to place a page break in the pivot table after 
   * each item in the field.  Remember information that is set here affects
   * only the display and printing of the data and does not effect the actual 
   * internal structure of the underlying data cache.
   * @param b boolean, true if a page break is to be placed after each item. 
   */
  public void setWantPageBreaks(boolean b);
  /**
   * Specifies whether or not to insert a blank line in the pivot table after 
   * each item in the field.  Remember information that is set here affects
   * only the display and printing of the data and does not effect the actual 
   * internal structure of the underlying data cache.
   * @param b boolean, true if a blank line is to be placed after each item. 
   */
  public void setWantBlankLines(boolean b);
  /**
   * Specifies if subtotals are placed at the top of each group in the field.
   * @param b boolean, true if subtotals are to be placed at the top of each group.
   */
  public void setWantTopSubtotals(boolean b);
  /**
   * Indicates whether or not to place the page break in the pivot table after 
   * each item in the field.
   * @return boolean, indicating true if there is a page break is to be placed 
   * after each item.
   */
  public boolean wantPageBreaks();
  /**
   * Indicates whether or not to insert a blank line in the pivot table after 
   * each item in the field
   * @return boolean, indicating true if a blank line is to be placed after each 
   * item.
   */
  public boolean wantBlankLines();
  /**
   * Indicates whether or not subtotals are to placed at the top of each group 
   * in the field.
   * @return boolean, indicating true if there are subtotals at the top of each group. 
   */
  public boolean wantTopSubtotals();
}
