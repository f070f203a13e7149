package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;
import com.f1j.util.InvalidIndexException;

/**
 * Represents commonly used, row and column, pivot table field settings.  Allows
 * programmatic access to much of the same formatting that can be done via the pivot 
 * table field dialog.  The following example relates some of the methods in this
 * class with their respective name in the dialogue.
 * 
 * @see BaseFieldSettings
 * <table border="1" width="100%">
 * <tr>
 * <td valign="top" width="50%">Method:</td>
 * <td valign="top" width="50%">Dialog Feature:</td>
 * </tr>
 * <tr>
 * <td>FieldSettings.setNumAutoShowItems()</td>
 * <td>Hide item detail.</td>
 * </tr>
 * <tr>
 * <td>BaseFieldSetting.setVisible()</td>
 * <td>Do not print item labels.</td>
 * </tr>
 * <tr>
 * <td>BaseFieldSetttings.setSubtotalEnabled()</td>
 * <td>Subtotals Check Box</td>
 * </tr>
 * </table>
 */

public interface FieldSettings extends RowColumnFieldSettings 
{
  /**
   * Enumeration class for representing the various types of custom subtotals
   * that can be displayed.
   */
  public static final class ESubtotalType extends com.f1j.util.Enum
  {
    /**
     * Subtotals are displayed based on how many subtotals can be inserted
     * without making the report overwhelmingly large.
     */
    public static final ESubtotalType eAutomatic = new ESubtotalType();
    /**
     * Subtotals are displayed as custom-specified
     * @see FieldSettings#setSubtotalEnabled(BaseFieldSettings.EFunctionType, boolean)
     */
    public static final ESubtotalType eCustom = new ESubtotalType();
    /**
     * No subtotals will be displayed
     */
    public static final ESubtotalType eNone = new ESubtotalType();
  }
  /**
   * Enumeration class for representing the various sort orders, related
   * to the {@link #setAutoSortOption(com.f1j.ss.pivot.FieldSettings.EAutoSortOption) setAutoSortOption()} method.
   * @see FieldSettings#setAutoSortOption(EAutoSortOption)
   * @see FieldSettings#setAutoSortField(String)
   * @see com.f1j.util.Enum
   */
  public static final class EAutoSortOption extends com.f1j.util.Enum
  {
    /**
     * A sort in which items can be manually arranged.
     */
    public static final EAutoSortOption eManual = new EAutoSortOption();
    /**
     * A sort in which items are sorted in ascending order.
     */
    public static final EAutoSortOption eAscending = new EAutoSortOption();
    /**
     * A sort in which items are sorted in descending order.
     */
    public static final EAutoSortOption eDescending = new EAutoSortOption();
    /**
     * A sort in which items are sorted in the order they appear in the external
     * data source.
     */
    public static final EAutoSortOption eDataSourceOrder = new EAutoSortOption();
  }
  /**
   * Retrieves field autoSorting option value.
   * @return EAutoSortOption autoSorting option's value.
   * @see #setAutoSortOption
   */
  public EAutoSortOption getAutoSortOption();
  /**
   * Retrieves FieldLayout config.
   * @return FieldLayout config.
   * @see FieldLayout
   */
  public FieldLayout getFieldLayout();
  /**
   * Retrieves CustomSubtotal list length.
   * @return Number of elements in list.
   */
  public int getCustomSubtotalCount();
  /**
   * Retrieves Subtotal Type.
   * @return ESubtotalType Subtotal Type.
   * @see #setSubtotalType
   */
  public ESubtotalType getSubtotalType();
  /**
   * Retrieves the name of the field whose values are being used to auto-show items.
   * @return String containing auto-show field's name.
   * @see #setAutoShowField(java.lang.String)
   */
  public String getAutoShowField();
  /**
   * Retrieves list of field auto-show options values
   * @return String array containing auto-show options available for the field.
   * An empty string result indicates that the list is empty.
   * @see #setAutoShowField(String)
   */
  public String[] getAutoShowFields();
  /**
   * Retrieves the name of the value field that AutoSort items on.
   * @return String name if the value field. 
   * @see #setAutoSortField(String)
   */
  public String getAutoSortField();
  /**
   * Retrieves list of auto-sort options values for the field
   * @return String array containing auto-sort options available for 
   * the field. An empty string result if the list is empty.
   * @see #setAutoSortField(String)
   * @see #setAutoSortOption(EAutoSortOption)
   */
  public String[] getAutoSortFields();
  /**
   * Retrieves the maximum number of top or bottom items to display.
   * @return int effected only when AutoItemFilter type is set to
   * ShowTopItem ot ShowBottomItem. Minimum is 1, maximum is 2147483647 items.
   * @see #setAutoShowingTopItems(boolean)
   */
  public int getAutoShowItemCount();
  /**
   * Ascertains the maximum number of sort criteria that can be entered as the 
   * number of subfields in that field.     
   * @return Number of entries for this field.
   */
  public int getAutoSortFieldCount();
  /**
   * Ascertains the maximum number of item filter criteria that can be entered 
   * as the number of subfields in that field.
   * @return Number of entries for this field.
   */
  public int getAutoShowFieldCount();  
  /** 
   * Tests if items with a list of top or bottom values are displayed.
   * @return boolean true, specifying that the hidden state of the items is 
   * determined by whether the items in the list are top or bottom values. 
   * @see #setAutoShowingTopItems(boolean)
   */
  public boolean isAutoShowingTopItems();
  /**
   * Tests if all data items are displayed.
   * @return boolean, true if showing all data items. 
   * @see #setShowAllItems(boolean)
   */
  public boolean isShowingAllItems();
  /**
   * Specifies if autoFilter is turned on for the field.
   * @return A true or false value.
   * @see #setAutoShowEnabled(boolean)
   */
  public boolean isAutoShowEnabled();
  /**
   * Retrieves enabled status of subtotal function. Applies to all kinds of subtotals:
   * automatic, custom or none.   
   * @param function EFunctionType    desired function type.
   * @return boolean Enabled status.
   * @see #setSubtotalEnabled(BaseFieldSettings.EFunctionType, boolean)
   */
  public boolean isSubtotalEnabled(BaseFieldSettings.EFunctionType function) throws InvalidIndexException, F1Exception;

  /**
   * Specifies whether the table should be sorted by the values of <field/>.   
   * @param field java String value field name.   
   * @see #setAutoShowEnabled(boolean)  
   */
  public void setAutoSortField(String field) throws InvalidArgumentException, F1Exception;
  /**
   * Applies the sort order to the sort field
   * @param option EAutoSortOption
   * @see #getAutoSortField()
   */
  public void setAutoSortOption(EAutoSortOption option);
  /**
   * Specifies FieldLayout config.
   * @param fieldLayout FieldLayout config
   * @see FieldLayout
   */
  public void setFieldLayout(FieldLayout fieldLayout);
  /**
   * Sets subtotal format enum. Applies to all kinds of subtotals:
   * automatic, custom or none.   
   * @param subtotalType defines subtotal format: Automatic, Custom or None.
   * @see #getSubtotalType
   * @see #setSubtotalEnabled(BaseFieldSettings.EFunctionType, boolean)  
   */
  public void setSubtotalType(ESubtotalType subtotalType);
  /**
   * Specifies whether automatic item filtering is to be turned on or off.
   * @param autoItemFilter A true or false value.
   */
  public void setAutoShowEnabled(boolean autoItemFilter);
  /**
   * Specifies the name of the field whose values are being used to auto-show items.
   * @param field String containing auto-show field's name.
   */
  public void setAutoShowField(String field) throws InvalidArgumentException, F1Exception;
  /**
   * Specifies whether top or bottom item values are being displayed.
   * @param top boolean true, specifying that the hidden state of the items is 
   * determined by whether the items in the list are top or bottom values.
   */
  public void setAutoShowingTopItems(boolean top);
  /**
   * Specifies if all items are displayed. If this field contains data items, then all of the 
   * items of the selected data field are shown. 
   * @param showAll boolean, true if showing all items.
   */
  public void setShowAllItems(boolean showAll);
  /**
   * Sets number of items in AutoItemFilter
   * @param numAutoShowItems Minimum is 1, maximum is 2147483647.
   * @see #getAutoShowItemCount()
   */
  public void setNumAutoShowItems(int numAutoShowItems);
  /**
   * Enables subtotal function. Applies to all kinds of subtotals:
   * automatic, custom or none.
   * @param function EFunctionType    desired function type.
   * @param enabled boolean Enabled status.
   * @see #isSubtotalEnabled(BaseFieldSettings.EFunctionType)
   */
  public void setSubtotalEnabled(BaseFieldSettings.EFunctionType function, boolean enabled) throws InvalidIndexException, F1Exception;
}
