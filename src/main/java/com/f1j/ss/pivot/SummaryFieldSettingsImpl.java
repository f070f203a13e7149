package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.F1NumberFormatException;
import com.f1j.util.FormatHolder;
import com.f1j.util.Group;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.InvalidStateException;
import com.f1j.util.NumberFormat;
import com.f1j.util.NumberFormatImpl;
import com.f1j.util.SharedObj;
import com.f1j.util.ValueFormat;

/**
 * Edits the settings of one pivot summary field. put() loads them from a Summary and get() writes
 * them back. Every public accessor runs under the group lock.
 */
public class SummaryFieldSettingsImpl extends SharedObj implements SummaryFieldSettings, FormatHolder {
	private final Group				m_group;

	private final PivotField.Array	m_fields;

	private final String			m_baseItemPrevious;
	private final String			m_baseItemNext;

	/**
	 * Scratch buffer reused for name lookups. Calls that use it hold the lock, so they do not
	 * share it at the same time.
	 */
	private final CharBuffer		m_tempCB;

	/**
	 * Base item lists start with two fixed entries, "previous" at index 0 and "next" at index 1.
	 * The real items of the base field follow them, so list index 2 maps to field item 0.
	 */
	private static final int		kNumExtraBaseFieldItems	= 2;
	private static final int		kBaseFieldItemPrevious	= 0;
	private static final int		kBaseFieldItemNext		= 1;

	private String					m_name;
	private EFunctionType			m_function;
	private boolean					m_isPreviousBaseItem;
	private boolean					m_isNextBaseItem;

	private ECalculationType		m_calculation;
	private FieldImpl				m_baseField;
	private ItemImpl				m_item;

	private NumberFormatImpl		m_format;

	SummaryFieldSettingsImpl(Group group) {
		m_group = group;

		m_baseItemPrevious = Resources.getResources(getGroup()).getString(Resources.rscBaseItemPrevious);

		m_baseItemNext = Resources.getResources(getGroup()).getString(Resources.rscBaseItemNext);

		// A new settings object starts with the sum function. The calculation, base field and
		// format stay null until put() runs.
		m_function = EFunctionType.eSum;

		m_fields = new PivotField.Array();
		m_tempCB = new CharBuffer();
	}

	@Override
	public void getLock() {
		m_group.getLock();
	}

	@Override
	public void releaseLock() {
		m_group.releaseLock();
	}

	/**
	 * @return The Group associated with this Object
	 * @hidden
	 */
	@Override
	public Group getGroup() {
		return m_group;
	}

	/**
	 * Returns the name of the summary field.
	 */
	@Override
	public String getName() {
		getLock();
		try {
			return this.m_name;
		} finally {
			releaseLock();
		}
	}

	/**
	 * Uses m_name rather than a parameter. A field may keep its own name, but a name held by any
	 * other field of the range is rejected.
	 */
	private void checkName(PivotField field) throws DuplicateNameException {
		// Reject the name if another field of the pivot range already uses it
		final PivotField existing = field.getPivotRange().findFieldNamed(m_tempCB.init(m_name));
		if (existing != null && existing != field) {
			throw new DuplicateNameException(DuplicateNameException.eDuplicateFieldName);
		}
	}

	/**
	 * Sets the name of the summary field. The summary field name cannot match the name of any existing fields in the
	 * pivot table.
	 */
	@Override
	public void setName(String name) throws InvalidNameException {
		getLock();
		try {
			// Check if the given name is valid
			if (name != null && name.length() != 0) {
				this.m_name = name;
			} else {
				throw new InvalidNameException(InvalidNameException.eInvalidFieldName);
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Returns the function of the summary field. Specifies how the data in this summary field is calculated.
	 */
	@Override
	public EFunctionType getFunction() {
		getLock();
		try {
			return this.m_function;
		} finally {
			releaseLock();
		}
	}

	/**
	 * Sets the function of the summary field. Specifies how the data in this summary field is calculated.
	 */
	@Override
	public void setFunction(EFunctionType function) throws InvalidIndexException {
		getLock();
		try {
			this.m_function = function;
		} finally {
			releaseLock();
		}
	}

	// #==========================================================================
	// # SummaryFieldSettings implementation
	// #

	/**
	 * Returns the calculation of this summary field.
	 * 
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#getCalculation()
	 */
	@Override
	public ECalculationType getCalculation() {
		getLock();
		try {
			return this.m_calculation;
		} finally {
			releaseLock();
		}
	}

	/**
	 * Codes 2, 3, 5, 6 and 7 are the percent-of and percent-difference calculations, as listed in
	 * getCalculationType.
	 */
	private static boolean isPercentage(int calculationIn) {
		switch (calculationIn) {
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Sets the calculation for this summary field.
	 * 
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#setCalculation(com.f1j.ss.pivot.SummaryFieldSettings.ECalculationType)
	 */
	@Override
	public void setCalculation(ECalculationType calculation) throws F1NumberFormatException, InvalidIndexException {
		getLock();
		try {
			// The number format changes only when the calculation moves into or out of the
			// percentage group. A move between two percentage types keeps a custom format. Needs
			// m_calculation and m_format set, as put() does.
			if (isPercentage(calculation.getValue()) == true) {
				if (isPercentage(m_calculation.getValue()) == false) {
					m_format.setCustomFormat("0.00%"); //$NON-NLS-1$
				}
			} else {
				if (isPercentage(m_calculation.getValue()) == true) {
					m_format.setCustomFormat("General"); //$NON-NLS-1$
				}
			}

			this.m_calculation = calculation;
		} finally {
			releaseLock();
		}
	}

	/**
	 * Returns true if a base field can be set for the summary field.
	 */
	@Override
	public boolean allowBaseFields() {
		getLock();
		try {
			// Normal, percent of row, column or total, and index take no base field.
			switch (m_calculation.getValue()) {
			case 0:
			case 5:
			case 6:
			case 7:
			case 8:
				return false;
			}
			return true;
		} finally {
			releaseLock();
		}
	}

	/**
	 * Returns the currently selected base field for the summary field.
	 */
	@Override
	public String getCurrentBaseField() {
		getLock();
		try {
			// Null when no base field is selected.
			return m_baseField == null ? null : m_baseField.getName().toString();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Gets the name of the specified base field. The base field list includes the fields in the field area collection
	 * that can be used to determine how the summary is calculated.
	 */
	@Override
	public String getBaseField(int index) throws InvalidIndexException {
		getLock();
		try {
			final int numBaseFields = getBaseFieldCount();
			if (index >= 0 && index < numBaseFields) {
				final PivotField field = m_fields.get(index);
				return field.getName().toString();
			}

			throw new InvalidIndexException();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Returns the number of base fields in the list.
	 * 
	 * @return The number of base fields.
	 */
	@Override
	public int getBaseFieldCount() {
		getLock();
		try {
			return m_fields.getSize();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Sets the currently selected base field for the summary field.
	 * 
	 * @param baseField
	 *            The base field is specified by name.
	 */
	@Override
	public void setCurrentBaseField(String baseField) {
		getLock();
		try {
			final int index = m_fields.find(m_tempCB.init(baseField));
			final FieldImpl oldBaseField = m_baseField;
			// A name that is not in the field list clears the selection. Any change of field also
			// clears the base item, so no item is left without its field.
			m_baseField = index == -1 ? null : (FieldImpl) m_fields.get(index);
			if (m_baseField != oldBaseField) {
				m_isNextBaseItem = false;
				m_isPreviousBaseItem = false;
				m_item = null;
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#allowBaseItems()
	 * @hidden
	 */
	@Override
	public boolean allowBaseItems() {
		getLock();
		try {
			// Same as allowBaseFields, except that running total also has no base item: it takes a
			// field but no item.
			switch (m_calculation.getValue()) {
			case 0:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return false;
			}
			return true;
		} finally {
			releaseLock();
		}
	}

	/**
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#getCurrentBaseItem()
	 * @hidden
	 */
	@Override
	public String getCurrentBaseItem() {
		getLock();
		try {
			// The special previous and next entries have no item, so they are given back as their
			// resource strings.
			if (m_item == null) {
				if (m_isPreviousBaseItem) {
					return m_baseItemPrevious;
				} else if (m_isNextBaseItem) {
					return m_baseItemNext;
				} else {
					return (null);
				}
			} else {
				return m_item.getName().toString();
			}
		} finally {
			releaseLock();
		}

	}

	/**
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#getBaseItem(int)
	 * @hidden
	 */
	@Override
	public String getBaseItem(int index) throws InvalidIndexException {
		getLock();
		try {
			final int numBaseItems = getBaseItemCount();
			// Out-of-range values, or any index when no base field is set, are rejected here.
			if (index < 0 || index >= numBaseItems) {
				throw new InvalidIndexException();
			}

			switch (index) {
			case kBaseFieldItemPrevious:
				return m_baseItemPrevious;
			case kBaseFieldItemNext:
				return m_baseItemNext;
			default:
				// Shifts past the two fixed entries. For example, list index 5 reads field item 3.
				final ItemImpl item = m_baseField.getItem(index - kNumExtraBaseFieldItems);
				return item.getName().toString();
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#getBaseItemCount()
	 * @hidden
	 */
	@Override
	public int getBaseItemCount() {
		getLock();
		try {
			if (m_baseField != null) {
				// A base field that is in no area may have no items loaded yet, so it is filled
				// before counting.
				if (m_baseField.getArea() == null && m_baseField.getNumItems() == 0) {
					m_baseField.updateItems(true, false);
				}
				// Subtotal items are excluded from the count. For example, 10 items with 2
				// subtotals give 2 + 10 - 2 = 10 entries.
				return kNumExtraBaseFieldItems + m_baseField.getNumItems() - m_baseField.getSubtotalCount();
			}
		} catch (final DataConflictException ex) {
			// items could not be updated; report none
		} finally {
			releaseLock();
		}
		return 0;
	}

	/**
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#setCurrentBaseItem(java.lang.String)
	 * @hidden
	 */
	@Override
	public void setCurrentBaseItem(String item) throws InvalidArgumentException, InvalidStateException {
		getLock();
		try {
			if (item == null) {
				throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
			}

			if (m_baseField != null) {
				// A real item with a matching name takes priority over the previous and next
				// labels. Those labels are matched case-insensitively.
				final int itemIndex = m_baseField.findItem(new CharBuffer(item));
				if (itemIndex == -1) {
					if (getGroup().equalsIgnoreCase(item, m_baseItemPrevious)) {
						m_isPreviousBaseItem = true;
						m_isNextBaseItem = false;
						m_item = null;
					} else if (getGroup().equalsIgnoreCase(item, m_baseItemNext)) {
						m_isPreviousBaseItem = false;
						m_isNextBaseItem = true;
						m_item = null;
					} else {
						throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
					}
				} else {
					m_isPreviousBaseItem = false;
					m_isNextBaseItem = false;
					m_item = m_baseField.getItem(itemIndex);
				}
			} else {
				// A base item can only be chosen after a base field has been set.
				throw new InvalidStateException();
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * @see com.f1j.ss.pivot.SummaryFieldSettings#setNumberFormat(NumberFormat)
	 */
	@Override
	public void setNumberFormat(NumberFormat nf) throws com.f1j.util.InvalidArgumentException {
		getLock();
		try {
			if (nf == null) {
				throw new com.f1j.util.InvalidArgumentException();
			}
			// Stores the caller's object itself. Later setCalculation changes go to that same
			// object.
			m_format = (NumberFormatImpl) nf;
		} finally {
			releaseLock();
		}
	}

	/**
	 * Returns the format of this summary field.
	 */
	@Override
	public NumberFormat getNumberFormat() {
		getLock();
		try {
			return m_format;
		} finally {
			releaseLock();
		}
	}

	// #==========================================================================
	// # Helper methods
	// #
	protected void get(Summary summary) throws F1Exception {
		final PivotRangeImpl pivotRange = summary.getPivotRange();
		// The name is checked before anything is written, so a duplicate name throws and leaves
		// the summary untouched.
		checkName(summary);
		summary.setName(new CharBuffer(m_name));
		summary.setType(m_function.getValue());
		summary.setCalculationType(m_calculation.getValue());
		summary.setValueFormat(pivotRange.getBook().newValueFormat(m_format.getValueFormatObject()));

		summary.setDisplayField(m_baseField);
		// The summary encodes previous as item index -1 and next as -2. put() reads the same
		// codes.
		if (m_isPreviousBaseItem) {
			summary.setDisplayItemIndex(-1);
		} else if (m_isNextBaseItem) {
			summary.setDisplayItemIndex(-2);
		} else {
			summary.setDisplayItem(m_item);
		}
	}

	private static ECalculationType getCalculationType(int calculationType) {
		switch (calculationType) {
		case 0:
			return ECalculationType.eNormal;
		case 1:
			return ECalculationType.eDifferenceFrom;
		case 2:
			return ECalculationType.ePercentOf;
		case 3:
			return ECalculationType.ePercentDifferenceFrom;
		case 4:
			return ECalculationType.eRunningTotalIn;
		case 5:
			return ECalculationType.ePercentOfRow;
		case 6:
			return ECalculationType.ePercentOfColumn;
		case 7:
			return ECalculationType.ePercentOfTotal;
		case 8:
			return ECalculationType.eIndex;

		default:
			// Unknown calculation codes fall back to normal.
			return ECalculationType.eNormal;
		}
	}

	private static EFunctionType getFunction(int enumVal) {
		// No range check is made here. The summary type must be a valid index into s_functions.
		return s_functions[enumVal];
	}

	protected void put(Summary summary) {
		final PivotRangeImpl pivotRange = summary.getPivotRange();

		// Get the simple bits and pieces
		m_name = summary.getName(true).toString();
		m_function = getFunction(summary.getType());

		// Calculation
		m_calculation = getCalculationType(summary.getCalculationType());

		// Only these calculations keep a base field. Running total keeps a field but no item, as
		// the next block shows.
		if (m_calculation == ECalculationType.eDifferenceFrom || m_calculation == ECalculationType.ePercentDifferenceFrom
				|| m_calculation == ECalculationType.ePercentOf || m_calculation == ECalculationType.eRunningTotalIn) {
			// Setup the base field properly
			m_baseField = pivotRange.getField(summary.getDisplayField().getCacheField().getLegacyNewIndex());
		} else {
			m_baseField = null;
		}

		if (m_calculation == ECalculationType.eDifferenceFrom || m_calculation == ECalculationType.ePercentDifferenceFrom
				|| m_calculation == ECalculationType.ePercentOf) {
			// Same again for the base item
			m_isPreviousBaseItem = false;
			m_isNextBaseItem = false;
			m_item = null;
			if (summary.getDisplayItemIndex() == -2) {
				m_isNextBaseItem = true;
			} else if (summary.getDisplayItemIndex() == -1) {
				m_isPreviousBaseItem = true;
			} else {
				m_item = summary.getDisplayItem();
			}
		} else {
			m_item = null;
		}

		final int numFields = pivotRange.getFieldCount();
		m_fields.clear();
		for (int i = 0; i < numFields; i++) {
			final FieldImpl field = pivotRange.getField(i);
			m_fields.add(field);
		}

		final BookImpl book = pivotRange.getBook();

		// Clones the summary's format, so edits made here do not reach the summary until get()
		// runs.
		m_format = new NumberFormatImpl(this);
		m_format.setValueFormatObject((ValueFormat) summary.getValueFormat().clone(book.getNullCopyInfo()));
	}

}
