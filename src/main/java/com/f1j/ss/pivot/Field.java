package com.f1j.ss.pivot;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.Lockable;

/**
 * Public interface of a pivot field. PivotField implements it through its API class.
 */
public interface Field extends Lockable
{
	/**
	 * Each ...Local method pairs with the method of the same name without the suffix.
	 */
	Item addCalculatedItem(String sItemName, String sFormula) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;
	Item addCalculatedItemLocal(String sItemName, String sFormula) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;
	void applyFieldGroupDef(FieldGroupDef fieldGroupDef) throws InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception;
	boolean canAddToArea(Area area);
	/**
	 * The check methods return nothing. They throw when the action is not allowed for this field.
	 */
	void checkCanAddCalculatedItem() throws DataConflictException, InvalidPivotRangeException;
	void checkCanShowDateGroupDialog() throws InvalidPivotRangeException;
	void checkCanShowFieldSettings() throws InvalidPivotRangeException;
	void checkCanShowItemFilterDlg() throws InvalidPivotRangeException;
	void checkCanShowNumericGroupDialog() throws InvalidPivotRangeException;
	FieldGroupDef createFieldGroupDef() throws InvalidPivotRangeException;
	void deleteCalculatedItem(String itemName) throws InvalidPivotRangeException, F1Exception;
	int getCalculatedItemCount();
	Item getCalculatedItem(int itemIndex);
	boolean hasCalculatedItem();
	RowColumnFieldSettings getDataFieldSettings();
	FieldGroupDef getFieldGroupDef();
	String getFormula();
	String getFormulaLocal();
	FieldSettings getFieldSettings();
	/**
	 * Throws InvalidIndexException for an index outside 0 to getItemCount()-1.
	 */
	Item getItem(int itemIndex) throws InvalidIndexException;
	Item getItem(String sItemName);
	int getItemCount();
	String getName();
	PivotRange.EArea getOrientation();
	int getPosition();
	String getSourceName();
	Field getSummary(int itemIndex) throws DataConflictException, InvalidIndexException;
	int getSummaryCount();
	SummaryFieldSettings getSummaryFieldSettings();
	void hide() throws AccessDeniedException, InvalidPivotRangeException, SelectionException, F1Exception;
	boolean isCalculated();
	boolean isDataField();
	boolean isDeleted();
	boolean isGrouped();
	boolean isInner();
	boolean isNumeric();
	boolean isSummary();
	void setDataFieldSettings(RowColumnFieldSettings dataSettings) throws DataConflictException, InvalidPivotRangeException, F1Exception;
	void setFieldSettings(FieldSettings fieldSettings) throws DataConflictException, InvalidPivotRangeException, F1Exception;
	void setFormula(String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;
	void setFormulaLocal(String formula) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;
	void setName(String name) throws InvalidPivotRangeException, DuplicateNameException, InvalidNameException, F1Exception;
	void setSummaryFieldSettings(SummaryFieldSettings summarySettings) throws InvalidPivotRangeException, F1Exception;
	Item getPage() throws DataConflictException;
	/**
	 * The page item can be given by name or as an Item.
	 */
	void setPage(String pageItemName) throws InvalidPivotRangeException, DataConflictException, F1Exception;
	void setPage(Item pPageItem) throws InvalidPivotRangeException, DataConflictException, F1Exception;
	Item[] getPageItems() throws DataConflictException;
	void setPosition(int position) throws AccessDeniedException, InvalidPivotRangeException, DataConflictException, SelectionException, F1Exception;
	void ungroup() throws F1Exception;
}
