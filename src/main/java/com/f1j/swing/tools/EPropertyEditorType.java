/*
 * Maps a report parameter to one of twenty editor kinds, and lets each kind build its own Swing
 * input component and check a string against that component. getEditorType picks a constant from
 * the parameter's password flag, control type and data type, while getEditorTypeForParameterType
 * picks a text-field kind from a bare integer code. Each constant is an anonymous subclass that
 * overrides getEditorComponent; the numeric, date, time, currency and formula kinds also override
 * validate, which builds a throwaway component from the value and calls its parsing getter. The
 * editable typed combo kinds reuse the matching text-field kind's component as their edit field.
 */
package com.f1j.swing.tools;

import com.f1j.ss.BookModel;
import com.f1j.ss.report.ReportParameter;
import com.f1j.swing.engine.ss.RefEdit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The only instances are the static constants below, since the constructor is private, so callers
 * compare kinds with == as the is... methods do.
 */
public class EPropertyEditorType extends com.f1j.util.Enum {

	//------------------------------------------------------------------
	// Private constructor. See the static values below for valid types.
	//------------------------------------------------------------------

	private EPropertyEditorType(short nValue) {
		// Each constant passes its own short code, 0 through 19, with no two alike.
		super(nValue);
	}

	//------------------------------------------------------------------
	// Static getEditorType method, returns the correct editor type object
	// for the given parameter control
	//------------------------------------------------------------------

	public static EPropertyEditorType getEditorType(ReportParameter p) {
		// Checks run in a fixed order: the password flag wins over everything, then plain combo,
		// check box and radio controls return whatever the data type is, and only text fields and
		// editable combos reach the data-type branches. p must be non-null, and so must
		// p.getType() once those branches are reached.
		ReportParameter.EControlType controlType;

		if (p.isPassword()) {
			return EPassword;
		}

		controlType = p.getControlType();

		// A missing control type and an enabled dynamic value list are both handled as a text
		// field, so such a parameter gets a typed text-field kind, or null when its data type fits
		// no branch.
		if ((controlType == null) || p.isDynamicValueListEnabled()) {
			controlType = ReportParameter.EControlType.ETextField;
		} else if (controlType.isComboBox()) {
			return EComboBox;
		} else if (controlType.isCheckBox()) {
			return ECheckBox;
		} else if (controlType.isRadioButtons()) {
			return ERadioButton;
		}

		// The data-type tests run top to bottom and the first true one decides, so date and time
		// are tried before the combined date-or-time test. For example, an integer parameter with
		// an editable combo control returns EComboBoxEditableInteger, and a decimal parameter
		// shares the double kinds.
		ReportParameter.EType parameterType = p.getType();

		if (parameterType.isString()) {
			if (controlType.isTextField()) {
				return ETextFieldString;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableString;
			}
		} else if (parameterType.isInteger()) {
			if (controlType.isTextField()) {
				return ETextFieldInteger;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableInteger;
			}
		} else if (parameterType.isDouble() || parameterType.isDecimal()) {
			if (controlType.isTextField()) {
				return ETextFieldDouble;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableDouble;
			}
		} else if (parameterType.isDate()) {
			if (controlType.isTextField()) {
				return ETextFieldDate;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableDate;
			}
		} else if (parameterType.isTime()) {
			if (controlType.isTextField()) {
				return ETextFieldTime;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableTime;
			}
		} else if (parameterType.isDateOrTime()) {
			if (controlType.isTextField()) {
				return ETextFieldDateTime;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableDateTime;
			}
		} else if (parameterType.isCurrency()) {
			if (controlType.isTextField()) {
				return ETextFieldCurrency;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableCurrency;
			}
		} else if (parameterType.isFormula()) {
			if (controlType.isTextField()) {
				return ETextFieldFormula;
			} else if (controlType.isEditableComboBox()) {
				return EComboBoxEditableFormula;
			}
		}

		// Reached when the data type fits no branch, or when the control type is neither a text
		// field nor an editable combo; callers must handle null.
		return null;
	}

	public static EPropertyEditorType getEditorTypeForParameterType(int type) {
		// Each pair of case values selects the same text-field kind, and any other code, including
		// 0 or a negative number, yields null. Only text-field kinds come back, and no code leads
		// to the date-only or time-only field.
		switch (type) {
			case 1:
			case 16385:
				return ETextFieldString;
			case 2:
			case 16386:
				return ETextFieldInteger;
			case 3:
			case 16387:
				return ETextFieldDouble;
			case 4:
			case 16388:
				return ETextFieldDateTime;
			case 5:
			case 16389:
				return ETextFieldCurrency;
			case 6:
			case 16390:
				return ETextFieldFormula;
		}

		return null;
	}

	//------------------------------------------------------------------
	// Public methods to test the particular type of this editor
	//------------------------------------------------------------------

	public boolean isTextField()       { return this == ETextFieldString;    }
	public boolean isIntegerTextField(){ return this == ETextFieldInteger;   }
	public boolean isDoubleTextField() { return this == ETextFieldDouble;    }
	public boolean isCheckBox()        { return this == ECheckBox;           }
	public boolean isComboBox()        { return this == EComboBox;           }
	/**
	 * True only for the string variant; the typed editable combos such as EComboBoxEditableInteger
	 * answer false here, and in the same way isTextField above answers true only for
	 * ETextFieldString.
	 */
	public boolean isComboBoxEditable(){ return this == EComboBoxEditableString; }
	public boolean isRadioButton()     { return this == ERadioButton;        }
    
    public boolean isDateTextField()      { return this == ETextFieldDate;      }
	public boolean isTimeTextField ()     { return this == ETextFieldTime;      }
	/**
	 * Matches only the combined date-time field; the date-only and time-only kinds have their own
	 * tests above.
	 */
	public boolean isDataTimeTextField()  { return this == ETextFieldDateTime;  }
	public boolean isCurrencyTextField()  { return this == ETextFieldCurrency;  }
	public boolean isFormulaTextField()   { return this == ETextFieldFormula;   }


	//------------------------------------------------------------------
	// These methods are overridden by the editor types to provide
	// real implementations
	//------------------------------------------------------------------

	public JComponent getEditorComponent(BookModel b, String initialValue,
			String[] itemList) {
		// Every constant below overrides this, so none of them returns this null.
		return null;
	}

	/**
	 * Kinds that do not override this (string field, check box, radio buttons, plain and string
	 * combos, password) accept any value, null included.
	 */
	public boolean validate(BookModel b, String value)
			throws DialogDataException {
		return true; // input considered valid unless subclass overrides
	}

	//------------------------------------------------------------------
	// The static types used by the above get method
	//------------------------------------------------------------------

	// Ordinary text-field
	public static final EPropertyEditorType ETextFieldString = new EPropertyEditorType(
			(short) 0) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			return new JTextField(initialValue);
		}
	};

	// Integer-only text-field
	public static final EPropertyEditorType ETextFieldInteger = new EPropertyEditorType(
			(short) 1) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			// The true flag is the only difference from the double kind, which passes false. Both
			// read the workbook group through b, so b must be non-null even when only validating.
			NumberTextField ntf = new NumberTextField(b.getBook().getGroup(),
					true);
			ntf.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			// A null initial value leaves the field's default text in place.
			if (initialValue != null) {
				ntf.setText(initialValue);
			}
			return ntf;
		}

		public boolean validate(BookModel b, String value)
				throws DialogDataException {
			// Validation builds a fresh component holding the value and parses it; the component
			// is never shown or kept, so a true return only means the parse succeeded.
			JComponent c = getEditorComponent(b, value, null);
			NumberTextField ntf = (NumberTextField) c;
			ntf.getInt(); // throws if invalid
			return true;
		}
	};

	// Double-only text-field
	public static final EPropertyEditorType ETextFieldDouble = new EPropertyEditorType(
			(short) 2) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			NumberTextField ntf = new NumberTextField(b.getBook().getGroup(),
					false);
			ntf.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
			if (initialValue != null) {
				ntf.setText(initialValue);
			}
			return ntf;
		}

		// Decimal parameters are checked here too, since getEditorType routes them to this kind.
		public boolean validate(BookModel b, String value)
				throws DialogDataException {
			JComponent c = getEditorComponent(b, value, null);
			NumberTextField ntf = (NumberTextField) c;
			ntf.getDouble(); // throws if invalid
			return true;
		}
	};

	// Date-only text-field
    public static final EPropertyEditorType ETextFieldDate = new EPropertyEditorType((short)3)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            // The date, time and date-time kinds differ only in the EDateTimeType they pass; all
            // take the workbook group and the same second argument.
            DateTimeTextField ntf = new DateTimeTextField(b.getBook().getGroup(), 10, DateTimeTextField.EDateTimeType.EDateOnly);
            if (initialValue != null) ntf.setText(initialValue);
            return ntf;
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            DateTimeTextField ntf = (DateTimeTextField) c;
            ntf.getValue(); // throws if invalid
            return true;
        }
    };

    // Time-only text-field
    public static final EPropertyEditorType ETextFieldTime = new EPropertyEditorType((short)4)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            DateTimeTextField ntf = new DateTimeTextField(b.getBook().getGroup(), 10, DateTimeTextField.EDateTimeType.ETimeOnly);
            if (initialValue != null) ntf.setText(initialValue);
            return ntf;
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            DateTimeTextField ntf = (DateTimeTextField) c;
            ntf.getValue(); // throws if invalid
            return true;
        }
    };

    // Date-Time text-field
    public static final EPropertyEditorType ETextFieldDateTime = new EPropertyEditorType((short)5)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            DateTimeTextField ntf = new DateTimeTextField(b.getBook().getGroup(), 10, DateTimeTextField.EDateTimeType.EDateTime);

            // Unlike the date and time kinds, a null initial value is replaced by an empty string,
            // so setText always runs.
            ntf.setText(initialValue == null ? "" : initialValue);

            return ntf;
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            DateTimeTextField ntf = (DateTimeTextField) c;
            ntf.getValue(); // throws if invalid
            return true;
        }
    };

    // Currency text-field
    public static final EPropertyEditorType ETextFieldCurrency = new EPropertyEditorType((short)6)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            CurrencyTextField ntf = new CurrencyTextField(b.getBook().getGroup(), 10);
            if (initialValue != null) ntf.setText(initialValue);
            return ntf;
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            CurrencyTextField ntf = (CurrencyTextField)c;
            ntf.getValue(); // throws if invalid
            return true;
        }
    };

    // Formula text-field
    public static final EPropertyEditorType ETextFieldFormula = new EPropertyEditorType((short)7)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            // Unlike the other fields, this one is given the whole BookModel rather than its
            // group.
            RefEdit ntf = new RefEdit(b, 1074792455, 10);
            if (initialValue != null) ntf.setText(initialValue);
            return ntf;
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            RefEdit ntf = (RefEdit)c;
            ntf.getFormulaString(); // throws if invalid
            return true;
        }
    };

    // Check-box
	public static final EPropertyEditorType ECheckBox = new EPropertyEditorType(
			(short) 8) {
		// Turns a stored value into a check state: null gives false, "true" in any letter case
		// gives true, then a nonzero int, then a nonzero double. For example "TRUE" and "0.5" give
		// true, while "0", "0.0", "yes" and "" give false.
		private boolean getBoolean(String value) {
			if (value == null) {
				return false;
			}

			if (value.equalsIgnoreCase("true")) {
				return true;
			}

			// try if int
			try {
				// An int that parses as zero does not return false here; it falls through to the
				// double test, which also sees zero and so ends at false.
				int i = Integer.parseInt(value);
				if (i != 0) {
					return true;
				}
			} catch (NumberFormatException nfe) {
			}

			// try if double
			try {
				double d = Double.parseDouble(value);
				if (d != 0.0) {
					return true;
				}
			} catch (NumberFormatException nfe) {
			}

			return false;
		}

		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			// No label text and no icon; only the selected state comes from initialValue.
			return new JCheckBox(null, null, getBoolean(initialValue));
		}
	};

	// Radio-button
	public static final EPropertyEditorType ERadioButton = new EPropertyEditorType(
			(short) 9) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			// A null itemList gives an empty panel, and setSelectedItem then has no buttons to
			// touch.
			RadioButtons rbl = new RadioButtons(itemList);
			// On this new panel a null or unmatched initialValue leaves every button unselected.
			rbl.setSelectedItem(initialValue);
			return rbl;
		}
	};

	// (Non-editable) Combo-box
	public static final EPropertyEditorType EComboBox = new EPropertyEditorType(
			(short) 10) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			// A null list gives an empty combo; otherwise Swing starts with the first entry
			// selected.
			JComboBox combo = itemList == null ? new JComboBox() : new JComboBox(
					itemList);
			// On a non-editable combo Swing ignores a value that is not in the list, so the first
			// entry stays selected.
			if (initialValue != null) {
				combo.setSelectedItem(initialValue);
			}
			return combo;
		}
	};

	// (Editable) Combo-box
	public static final EPropertyEditorType EComboBoxEditableString = new EPropertyEditorType(
			(short) 11) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			JComboBox combo = itemList == null ? new JComboBox() : new JComboBox(
					itemList);
			// Editable mode lets setSelectedItem show text that is not in the list; null becomes
			// an empty string so the editor starts blank.
			combo.setEditable(true);
			combo.setSelectedItem(initialValue == null ? "" : initialValue);
			return combo;
		}
	};

	// Editable (integer) combo-box
	public static final EPropertyEditorType EComboBoxEditableInteger = new EPropertyEditorType(
			(short) 12) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			// Reuses the integer text field as the combo's edit field, so the cast requires
			// ETextFieldInteger to return a javax.swing.JTextField subclass. initialValue is set
			// on that field and also handed to ComboBox.
			javax.swing.JTextField field = (javax.swing.JTextField) (ETextFieldInteger
					.getEditorComponent(b, initialValue, itemList));
			return new ComboBox(field, initialValue, itemList);
		}

		public boolean validate(BookModel b, String value)
				throws DialogDataException {
			// validate passes a null item list, so only the typed value is checked, not whether it
			// is one of the list's entries.
			JComponent c = getEditorComponent(b, value, null);
			ComboBox combo = (ComboBox) c;
			combo.getValue(); // throws if invalid
			return true;
		}
	};

	// Editable (double) combo-box
	public static final EPropertyEditorType EComboBoxEditableDouble = new EPropertyEditorType(
			(short) 13) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			javax.swing.JTextField field = (javax.swing.JTextField) (ETextFieldDouble
					.getEditorComponent(b, initialValue, itemList));
			return new ComboBox(field, initialValue, itemList);
		}

		public boolean validate(BookModel b, String value)
				throws DialogDataException {
			JComponent c = getEditorComponent(b, value, null);
			ComboBox combo = (ComboBox) c;
			combo.getValue(); // throws if invalid
			return true;
		}
	};

	// Editable (date) combo-box
	public static final EPropertyEditorType EComboBoxEditableDate = new EPropertyEditorType(
			(short) 14) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			javax.swing.JTextField field = (javax.swing.JTextField) (ETextFieldDate
					.getEditorComponent(b, initialValue, itemList));
			return new ComboBox(field, initialValue, itemList);
		}

		public boolean validate(BookModel b, String value)
				throws DialogDataException {
			JComponent c = getEditorComponent(b, value, null);
			ComboBox combo = (ComboBox) c;
			combo.getValue(); // throws if invalid
			return true;
		}
	};

    // Editable (time) combo-box
    public static final EPropertyEditorType EComboBoxEditableTime = new EPropertyEditorType((short)15)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            javax.swing.JTextField field = (javax.swing.JTextField)(ETextFieldTime.getEditorComponent(b, initialValue, itemList));
            return new ComboBox(field, initialValue, itemList);
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            ComboBox combo = (ComboBox) c;
            combo.getValue(); // throws if invalid
            return true;
        }
    };

    // Editable (date-time) combo-box
     public static final EPropertyEditorType EComboBoxEditableDateTime = new EPropertyEditorType((short)16)
     {
         public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
         {
             // The date-time field blanks a null value itself, so this field starts empty while
             // ComboBox still receives null.
             javax.swing.JTextField field = (javax.swing.JTextField)(ETextFieldDateTime.getEditorComponent(b, initialValue, itemList));
             return new ComboBox(field, initialValue, itemList);
         }
     
         public boolean validate(BookModel b, String value) throws DialogDataException
         {
             JComponent c = getEditorComponent(b, value, null);
             ComboBox combo = (ComboBox) c;
             combo.getValue(); // throws if invalid
             return true;
         }
     };

    // Editable (currency) combo-box
    public static final EPropertyEditorType EComboBoxEditableCurrency = new EPropertyEditorType((short)17)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            javax.swing.JTextField field = (javax.swing.JTextField)(ETextFieldCurrency.getEditorComponent(b, initialValue, itemList));
            return new ComboBox(field, initialValue, itemList);
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            ComboBox combo = (ComboBox) c;
            combo.getValue(); // throws if invalid
            return true;
        }
    };


    // Editable (formula) combo-box
    public static final EPropertyEditorType EComboBoxEditableFormula = new EPropertyEditorType((short)18)
    {
        public JComponent getEditorComponent(BookModel b, String initialValue, String[] itemList)
        {
            // The edit field here is a RefEdit, so this cast requires RefEdit to be a
            // javax.swing.JTextField subclass.
            javax.swing.JTextField field = (javax.swing.JTextField)(ETextFieldFormula.getEditorComponent(b, initialValue, itemList));
            return new ComboBox(field, initialValue, itemList);
        }
    
        public boolean validate(BookModel b, String value) throws DialogDataException
        {
            JComponent c = getEditorComponent(b, value, null);
            ComboBox combo = (ComboBox) c;
            combo.getValue(); // throws if invalid
            return true;
        }
    };

	// Password text-field
	public static final EPropertyEditorType EPassword = new EPropertyEditorType(
			(short) 19) {
		public JComponent getEditorComponent(BookModel b, String initialValue,
				String[] itemList) {
			return new JPasswordField(initialValue, 10);
		}
	};

	//---------------------------------------------------------------------------
	// Nested class to represent a list of radio-buttons for "radio-button" type
	//---------------------------------------------------------------------------
	public static class RadioButtons extends javax.swing.JPanel {
		/**
		 * Private, so these panels come only from ERadioButton's editor. GridBagLayout is set
		 * before setItems so the constraints it passes take effect.
		 */
		private RadioButtons(String[] items) {
			setLayout(new GridBagLayout());
			setItems(items);
		}

		public void setItems(String[] items) {
			// Clearing first makes a repeat call replace the buttons. Listeners added earlier
			// through addActionListener go away with the old buttons, so add them after the last
			// setItems.
			removeAll();
			if (items != null) {
				// One ButtonGroup per call keeps at most one button selected. Each button sits in
				// column 0 on row i, pinned to the top-left and not stretched.
				ButtonGroup buttonGroup = new ButtonGroup();
				for (int i = 0; i < items.length; i++) {
					add(new JRadioButton(items[i]), new GridBagConstraints(0,
							i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
							0));
					// getRadioButton(i) finds the button just added, because it is the panel's
					// i-th child; this also requires that button class to be a
					// javax.swing.JRadioButton.
					buttonGroup.add(getRadioButton(i));
				}
			}
		}

		public int getCount() {
			return getComponentCount();
		}

		public javax.swing.JRadioButton getRadioButton(int i) {
			// Every child is a button added by setItems, so the cast holds as long as nothing else
			// is added to the panel.
			return (javax.swing.JRadioButton) getComponent(i);
		}

		public int getSelectedIndex() {
			for (int i = 0; i < getCount(); i++) {
				if (getRadioButton(i).isSelected()) {
					return i;
				}
			}
			// -1 means no button is selected, including when the panel is empty.
			return -1;
		}

		public void setSelectedItem(String item) {
			for (int i = 0; i < getCount(); i++) {
				String txt = getRadioButton(i).getText();
				// Each button is set by exact, case-sensitive text match, and a null item matches
				// none.
				getRadioButton(i).setSelected(txt.equals(item));
			}
		}

		public void addActionListener(ActionListener listen) {
			for (int i = 0; i < getCount(); i++) {
				getRadioButton(i).addActionListener(listen);
			}
		}

		public void removeActionListener(ActionListener listen) {
			for (int i = 0; i < getCount(); i++) {
				getRadioButton(i).removeActionListener(listen);
			}
		}

		public String getSelectedItem() {
			int i = getSelectedIndex();
			// Null when nothing is selected, matching the -1 case above.
			return i < 0 ? null : getRadioButton(i).getText();
		}
	};
}
