/*
 * Implements the Size tab of a drawing format dialog, which edits height, width, scale
 * percentages, rotation, aspect-ratio lock and scale-relative-to-original for the selected shapes.
 * init copies each defined PlacementFormat property into its control and stores baseline sizes in
 * shared fields. focusLost and actionPerformed then keep size, scale and aspect fields consistent
 * through updateSize, using those baselines. set writes the control values back into the format.
 * Sizes go through Units, while percentages and rotation go through StringParser, and all work
 * runs between getLock and releaseLock.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.PlacementFormat;
import com.f1j.drawing.ShapeRange;
import com.f1j.drawing.ShapeTypes;
import com.f1j.stdgui.tools.Units;
import com.f1j.swing.tools.CheckBox;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.JButton;
import com.f1j.swing.tools.Label;
import com.f1j.util.CharBuffer;
import com.f1j.util.CharToken;
import com.f1j.util.Group;
import com.f1j.util.StringParser;
import com.f1j.util.WeightTable;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

class TabSize extends Tab {

	CheckBox m_chkLockAspectRatio;
	CheckBox m_chkRelativeToOrigPic;
	JButton m_btnReset;
	JComboBox m_cboUnits;
	Label m_lblOriginalHeight;
	Label m_lblOriginalWidth;
	Label m_lblRotation;
	JTextField m_txtHeight;
	JTextField m_txtRotation;
	JTextField m_txtScaleHeight;
	JTextField m_txtScaleWidth;
	JTextField m_txtWidth;

	/**
	 * Height the shapes had when the tab opened. It stays -1.0 until init finds a defined height,
	 * and it is the base for percentages when the relative-to-original box is cleared.
	 */
	double m_dBeginningHeight;
	double m_dBeginningWidth;
	/**
	 * Original picture height, loaded only when every selected shape is a picture. It is the
	 * percentage base when the relative box is checked, and the Reset button restores it.
	 */
	double m_dOriginalPictureHeight;
	double m_dOriginalPictureWidth;

	/**
	 * Last height and scale values that updateSize acted on. A newly parsed value is recomputed
	 * only when it differs from these, so leaving a field unchanged does not rewrite its partners.
	 */
	double m_dCurrentHeight;
	double m_dCurrentWidth;
	int m_iCurrentScaleHeight;
	int m_iCurrentScaleWidth;

	/**
	 * Height as parsed back from its own formatted text. set compares against it so that a value
	 * only rounded for display is not written back as a change.
	 */
	double m_dOriginalRoundedHeight;
	double m_dOriginalRoundedWidth;

	/**
	 * Cleared when the size or scale for that axis is undefined across the selection, so that
	 * derived values are not pushed into that size field.
	 */
	boolean m_bUpdateScaleHeight;
	boolean m_bUpdateScaleWidth;

	private PlacementFormat m_format;

	// formatting & parsing utilities
	private Units m_units;
	/**
	 * Current unit code; the units combo box index is always this value minus one.
	 */
	private short m_eUnits;
	private WeightTable m_wt;
	private StringParser m_parser;
	private CharToken m_ctDecimal;
	private Group m_group;


	/**
	 * Every size and scale starts at a negative sentinel until init reads defined values. Units is
	 * set to two decimal places, and the parser shares the group's weight table and decimal
	 * separator.
	 */
	TabSize(TabDialog parent, PlacementFormat format) {
		super(parent, R.id.drd_tab_size);

		m_dBeginningHeight		   = -1.0;
		m_dBeginningWidth		   = -1.0;

		m_dOriginalPictureHeight   = -1.0;
		m_dOriginalPictureWidth	   = -1.0;

		m_dCurrentHeight		   = -1.0;
		m_dCurrentWidth			   = -1.0;
		m_iCurrentScaleHeight	   = -1;
		m_iCurrentScaleWidth	   = -1;

		m_dOriginalRoundedHeight = -1.0;
		m_dOriginalRoundedWidth	 = -1.0;

		m_format = format;

		m_group = parent.getGroup();
		m_units = new Units(m_group);
		m_units.setDecimalPlaces(2);
		m_wt = WeightTable.getWeightTable(m_group);
		m_ctDecimal = m_group.getBasicLocaleInfo().m_ctDecimalSeparator;
		m_parser = new StringParser(m_wt);		
	}


	/**
	 * Binds the fields to their resource controls. The rotation field and its label are hidden,
	 * yet init and set still read and write them.
	 */
	protected void initLayout() {
		super.initLayout();

		m_chkLockAspectRatio    = getCheckBox(R.id.drd_chkLockAspectRatio);
		m_chkRelativeToOrigPic  = getCheckBox(R.id.drd_chkRelativeToOrigPic);
		m_btnReset				= getJButton(R.id.drd_btnReset);
		m_cboUnits				= getJComboBox(R.id.drd_cboUnits);
		m_lblOriginalHeight		= getLabel(R.id.drd_lblOriginalHeight);
		m_lblOriginalWidth		= getLabel(R.id.drd_lblOriginalWidth);
		m_lblRotation			= getLabel(R.id.drd_lblRotation);
		m_txtHeight				= getJTextField(R.id.drd_txtHeight);
		m_txtRotation			= getJTextField(R.id.drd_txtRotation);
		m_txtRotation.setVisible(false);
		m_lblRotation.setVisible(false);
		m_txtScaleHeight		= getJTextField(R.id.drd_txtScaleHeight);
		m_txtScaleWidth			= getJTextField(R.id.drd_txtScaleWidth);
		m_txtWidth				= getJTextField(R.id.drd_txtWidth);
	}

	/**
	 * Loads the format into the controls under the lock, starting with both update flags true and
	 * the default units.
	 */
	public void init() throws Throwable {

		getLock();
		try {
			m_eUnits = m_units.getDefaultUnits();
			m_bUpdateScaleHeight = true;
			m_bUpdateScaleWidth = true;

			ShapeRange sel = ((FormatObjectDlg)getDialog()).m_sel;

			// Determine if the selection only consists of pictures
			boolean bOnlyPictures = true;
			// A single non-picture shape turns off the picture-only controls. An empty selection
			// leaves the flag true.
			for (int i = 0 ; i < sel.getShapeCount() ; i++) {
				if (sel.getShape(i).getType() != ShapeTypes.ePicture) {
					bOnlyPictures = false;
					break;
				}
			} // end for

			// Set the values of their corresponding controls
			if (m_format.isUndefined(PlacementFormat.eLockAspectRatio)) {
				// State 2 marks a checkbox whose value differs across the selection. set maps it
				// back to an undefined property.
				m_chkLockAspectRatio.setState(2);
			} else {
				m_chkLockAspectRatio.setSelected(m_format.isLockAspectRatio());
			}

			if (m_format.isUndefined(PlacementFormat.eHeight)) {
				m_txtHeight.setText("");
				m_bUpdateScaleHeight = false;
			} else {
				// The height is formatted and then parsed back, so the current and rounded
				// baselines match the text exactly as shown.
				m_txtHeight.setText(m_units.format(m_dBeginningHeight = m_format.getHeight(), m_eUnits, (short) 4));
				m_dCurrentHeight = m_dOriginalRoundedHeight = parseAndValidate(m_txtHeight, (short) 4);
			}

			if (m_format.isUndefined(PlacementFormat.eRotation)) {
				m_txtRotation.setText("");
			} else {
				m_txtRotation.setText(appendDegree(m_format.getRotation()));
			}

			if (m_format.isUndefined(PlacementFormat.eWidth)) {
				m_txtWidth.setText("");
				m_bUpdateScaleWidth = false;
			} else {
				m_txtWidth.setText(m_units.format(m_dBeginningWidth = m_format.getWidth(), m_eUnits, (short) 4));
				m_dCurrentWidth = m_dOriginalRoundedWidth = parseAndValidate(m_txtWidth, (short) 4);
			}

			// An undefined scale also disables derived height updates, because no percentage can
			// be related to the size.
			if (m_format.isUndefined(PlacementFormat.eScaleHeight)) {
				m_txtScaleHeight.setText("");
				m_bUpdateScaleHeight = false;
			} else {
				m_txtScaleHeight.setText(appendPercent(m_iCurrentScaleHeight = m_format.getScaleHeight()));
			}

			if (m_format.isUndefined(PlacementFormat.eScaleWidth)) {
				m_txtScaleWidth.setText("");
				m_bUpdateScaleWidth = false;
			} else {
				m_txtScaleWidth.setText(appendPercent(m_iCurrentScaleWidth = m_format.getScaleWidth()));
			}

			// These items only apply if ALL the objects are pictures
			m_chkRelativeToOrigPic.setEnabled(bOnlyPictures);
			m_btnReset.setEnabled(bOnlyPictures);
			// Without an original size there is no base for the scale, so the scale text is
			// cleared even if it was defined.
			if (bOnlyPictures) {
				if (m_format.isUndefined(PlacementFormat.eOriginalHeight)) {
					m_lblOriginalHeight.setText("");
					m_txtScaleHeight.setText("");
				} else {
					m_lblOriginalHeight.setText(m_units.format(m_dOriginalPictureHeight = m_format.getOriginalHeight(), m_eUnits, (short) 4));
				}

				if (m_format.isUndefined(PlacementFormat.eOriginalWidth)) {
					m_lblOriginalWidth.setText("");
					m_txtScaleWidth.setText("");
				} else {
					m_lblOriginalWidth.setText(m_units.format(m_dOriginalPictureWidth = m_format.getOriginalWidth(), m_eUnits, (short) 4));
				}

				if (m_format.isUndefined(PlacementFormat.eScaleRelativeToOriginalSize)) {
					m_chkRelativeToOrigPic.setState(2);
				} else {
					m_chkRelativeToOrigPic.setSelected(m_format.isScaleRelativeToOriginalSize());
				}
			}

			// Select the units in the combo box
			m_cboUnits.setSelectedIndex((int)m_eUnits - 1);
			
		} finally {
			releaseLock();
		}
	}

	/**
	 * Writes the controls back into the format under the lock. updateSize runs first on the
	 * focused control so that a pending edit fills in its related fields before they are read.
	 */
	public void set() throws Throwable {

		getLock();
		try {
			updateSize(getFocusControl());

			if (m_chkLockAspectRatio.getState() == 2) {
				m_format.setUndefined(PlacementFormat.eLockAspectRatio);
			} else {
				m_format.setLockAspectRatio(m_chkLockAspectRatio.isSelected());
			}

			if (m_chkRelativeToOrigPic.getState() == 2) {
				m_format.setUndefined(PlacementFormat.eScaleRelativeToOriginalSize);
			} else {
				m_format.setScaleRelativeToOriginalSize(m_chkRelativeToOrigPic.isSelected());
			}

			double rMeasured;
			// An empty height leaves height undefined and applies any typed scale instead. The
			// cast truncates, so 150.7 becomes 150.
			if (m_txtHeight.getText().trim().length() == 0) {
				//if no height has been inputed, and scaleHeight has been inputed, so reset
				//the scaleHeight of the shapes, let height be undefined
				m_format.setUndefined(PlacementFormat.eHeight);
				if (m_txtScaleHeight.getText().trim().length() != 0) {
					//parse scaleHeight
					rMeasured = parseNumAndValidate(m_txtScaleHeight);
					m_format.setScaleHeight((int)rMeasured);
				}
			} else {
				// Invalid height text throws DialogDataException, which ends set before width is
				// examined.
				rMeasured = parseAndValidate(m_txtHeight, (short) 4);
				//if the height value has changed, set the height
				if (rMeasured != m_dOriginalRoundedHeight)
					m_format.setHeight(rMeasured);
			}

			if (m_txtRotation.getText().trim().length() == 0) {
				m_format.setUndefined(PlacementFormat.eRotation);
			} else {
				rMeasured = parseNumAndValidate(m_txtRotation);
				m_format.setRotation((int)rMeasured);
			}

			if (m_txtWidth.getText().trim().length() == 0) {
				//if no width has been inputed, and scaleWidth has been inputed, so reset
				//the scaleWidth of the shapes, let width be undefined
				m_format.setUndefined(PlacementFormat.eWidth);
				if (m_txtScaleWidth.getText().trim().length() != 0) {
					//parse scaleWidth
					rMeasured = parseNumAndValidate(m_txtScaleWidth);
					m_format.setScaleWidth((int)rMeasured);
				}
			} else {
				rMeasured = parseAndValidate(m_txtWidth, (short) 4);
				//if the width value has changed, set the width
				if (rMeasured != m_dOriginalRoundedWidth)
					m_format.setWidth(rMeasured);
			}
			// Set the Default to the chosen units
			m_units.setMetric(m_eUnits);

		} finally {
			releaseLock();
		}
	}

	/**
	 * Returns Units.m_rResult from a successful parse. On failure it builds and throws the dialog
	 * data exception for that control.
	 */
	private double parseAndValidate(JTextField ctrlText, short unitMask) throws DialogDataException {
		if (!parseAndCheckValid(ctrlText, unitMask)) {
			super.createDialogDataException();
			throwDialogDataException(ctrlText);
		}
		return m_units.m_rResult;
	}

	/**
	 * Parses text in the current units with the given unit mask, then checks the result against
	 * the per-control limits from getMin and getMax.
	 */
	private boolean parseAndCheckValid(JTextField ctrlText, short unitMask) {
		// Does it parse
		if (!m_units.parseInput(ctrlText.getText(), m_eUnits, unitMask))
			return false;

		// Is it within the min/max range
		if (m_units.m_rResult < getMin(ctrlText) || m_units.m_rResult > getMax(ctrlText))
			return false;

		return true;
	}

	/**
	 * Leaving a field commits its value into the dependent fields.
	 */
	public void focusLost(FocusEvent evt) {
		// Always call super
		super.focusLost(evt);
		updateSize(evt.getSource());
	}

	/**
	 * Handles three sources: the relative-to-original checkbox, the Reset button and the units
	 * combo box.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Always call super
		super.actionPerformed(evt);

		getLock();
		try {
			if (evt.getSource() == m_chkRelativeToOrigPic) {
				//update the scale value based upon the height & width values
				try {
					if (m_chkRelativeToOrigPic.isSelected()) {
						// Recomputes scale against the newly chosen base, rounding half up. For
						// example, height 3.0 over base 2.0 gives 100*3/2+0.5 = 150.5, which
						// truncates to 150%. If either size fails to parse, both scale fields are
						// blanked.
						m_txtScaleHeight.setText(appendPercent((int)(100 * parseAndValidate(m_txtHeight, (short) 4) / m_dOriginalPictureHeight + 0.5)));
						m_txtScaleWidth.setText(appendPercent((int)(100 * parseAndValidate(m_txtWidth, (short) 4) / m_dOriginalPictureWidth + 0.5)));
					} else {
						m_txtScaleHeight.setText(appendPercent((int)(100 * parseAndValidate(m_txtHeight, (short) 4) / m_dBeginningHeight + 0.5)));
						m_txtScaleWidth.setText(appendPercent((int)(100 * parseAndValidate(m_txtWidth, (short) 4) / m_dBeginningWidth + 0.5)));
					}
				} catch (Throwable t) {
					m_txtScaleHeight.setText("");
					m_txtScaleWidth.setText("");
				}
			}
			else if (evt.getSource() == m_btnReset) {
				try {
					// Reset restores the original picture sizes at 100% scale. Any failure is
					// ignored.
					m_txtHeight.setText(m_units.format(m_dOriginalPictureHeight, m_eUnits, (short) 4));
					m_txtWidth.setText(m_units.format(m_dOriginalPictureWidth, m_eUnits, (short) 4));
					m_txtScaleHeight.setText(appendPercent(100.0));
					m_txtScaleWidth.setText(appendPercent(100.0));
				} catch (Throwable t) { }
			}
			else if (evt.getSource() == m_cboUnits) {
				// Texts are converted from the old units to the new ones before m_eUnits is
				// updated, because convertText needs both codes.
				short iNewUnits = (short)(m_cboUnits.getSelectedIndex() + 1);
				m_txtHeight.setText(m_units.convertText(m_txtHeight.getText(), m_eUnits, iNewUnits));
				m_txtWidth.setText(m_units.convertText(m_txtWidth.getText(), m_eUnits, iNewUnits));
				// Empty original-size labels, as with a mixed selection, are left unconverted.
				if (m_lblOriginalHeight.getText() != null && !m_lblOriginalHeight.getText().equals(""))
					m_lblOriginalHeight.setText(m_units.convertText(m_lblOriginalHeight.getText(), m_eUnits, iNewUnits));
				if (m_lblOriginalWidth.getText() != null && !m_lblOriginalWidth.getText().equals(""))
					m_lblOriginalWidth.setText(m_units.convertText(m_lblOriginalWidth.getText(), m_eUnits, iNewUnits));
				m_eUnits = iNewUnits;
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Base size for percentages: the original picture size when the relative box is checked,
	 * otherwise the size when the tab opened.
	 */
	private double getOriginalHeight() {
		return m_chkRelativeToOrigPic.isSelected() ? m_dOriginalPictureHeight : m_dBeginningHeight;
	}

	private double getOriginalWidth() {
		return m_chkRelativeToOrigPic.isSelected() ? m_dOriginalPictureWidth : m_dBeginningWidth;
	}

	/**
	 * Upper limits per control. Any other control is unbounded at Integer.MAX_VALUE.
	 */
	private int getMax(JTextField ctrlText) {
		if (ctrlText == m_txtHeight)			return 169056;
		if (ctrlText == m_txtRotation)			return 3600;
		if (ctrlText == m_txtScaleHeight)		return 10675;
		if (ctrlText == m_txtScaleWidth)		return 10675;
		if (ctrlText == m_txtWidth)				return 169056;

		return Integer.MAX_VALUE;
	}

	/**
	 * Lower limits per control. Rotation may be negative; size and scale fields must not be.
	 */
	private int getMin(JTextField ctrlText) {
		if (ctrlText == m_txtHeight)			return 0;
		if (ctrlText == m_txtRotation)			return -3600;
		if (ctrlText == m_txtScaleHeight)		return 0;
		if (ctrlText == m_txtScaleWidth)		return 0;
		if (ctrlText == m_txtWidth)				return 0;

		return Integer.MIN_VALUE;
	}

	/**
	 * Propagates one field's value into the related fields. Parsed sizes are compared against the
	 * current baselines, so only real changes recompute.
	 */
	private void updateSize(Object oCtrl) {
		getLock();
		try {
			if (oCtrl == m_txtHeight) {
				//the user has inputed a value into the height textbox
				if (parseAndCheckValid(m_txtHeight, (short) 4)) {
					//if height changed, set the scaleHeight (and with locked aspect ratio the width values)
					try {
						// Example: height 4 against base 2 gives i = (int)(200 + 0.5) = 200. With
						// the lock set, the width scale becomes 200% and the width becomes 200 *
						// base width / 100.
						if (m_bUpdateScaleHeight && m_units.m_rResult != m_dCurrentHeight) {
							//calulate the appropriate scale percentage
							int i = (int)(100 * m_units.m_rResult / getOriginalHeight() + 0.5);
							m_txtScaleHeight.setText(appendPercent(i));
							if (m_chkLockAspectRatio.isSelected()) {
								m_txtScaleWidth.setText(appendPercent(i));
								if (m_bUpdateScaleWidth)
									m_txtWidth.setText(m_units.format(i * getOriginalWidth() / 100.0, m_eUnits, (short) 4));
							}
							// Records the accepted height so the same value on the next focus loss
							// does nothing.
							m_dCurrentHeight = m_units.m_rResult;
						}
					} catch (Throwable t) { }
				} else {
					//make sure that there is a value, otherwise ignore
					if (m_txtHeight.getText().trim().length() != 0) {
						//set scale width & height to blank
						m_txtScaleHeight.setText("");
						if (m_chkLockAspectRatio.isSelected()) {
							m_txtScaleWidth.setText("");
							m_txtWidth.setText(m_units.format( 0.0, m_eUnits, (short) 4));
						}
					}
				}
			}
			else if (oCtrl == m_txtWidth) {
				//the user has inputted a value into the width textbox
				if (parseAndCheckValid(m_txtWidth, (short) 4)) {
					//if width changed, set the scaleWidth (and with locked aspect ratio the height values)
					try {
						// Mirror of the height branch, with width as the driver.
						if (m_bUpdateScaleWidth && m_units.m_rResult != m_dCurrentWidth) {
							//calulate the appropriate scale percentage
							int i = (int)(100 * m_units.m_rResult / getOriginalWidth() + 0.5);
							m_txtScaleWidth.setText(appendPercent(i));
							if (m_chkLockAspectRatio.isSelected()) {
								m_txtScaleHeight.setText(appendPercent(i));
								if (m_bUpdateScaleHeight)
									m_txtHeight.setText(m_units.format(i * getOriginalHeight() / 100.0, m_eUnits, (short) 4));
							}
							m_dCurrentWidth = m_units.m_rResult;
						}
					} catch (Throwable t) { }
				} else {
					//make sure that there is a value, otherwise ignore
					if (m_txtWidth.getText().trim().length() != 0) {
						//set scale width & height to blank
						m_txtScaleWidth.setText("");
						if (m_chkLockAspectRatio.isSelected()){
							m_txtScaleHeight.setText("");
							m_txtHeight.setText(m_units.format(0.0, m_eUnits, (short) 4));
						}
					}
				}
			}
			else if (oCtrl == m_txtScaleHeight) {
				// the user has inputed a percentage
				if (parseNumAndCheckValid(m_txtScaleHeight)) {
					try {
						//if scaleHeight has changed
						if (m_parser.m_nDouble != m_iCurrentScaleHeight) {
							int i = (int)m_parser.m_nDouble;
							// Size is derived from scale times the base, for example 50% of a base
							// of 4 gives 2, and is only written when that axis allows updates.
							if (m_bUpdateScaleHeight)
								m_txtHeight.setText(m_units.format(i * getOriginalHeight() / 100.0, m_eUnits, (short) 4));
							if (m_chkLockAspectRatio.isSelected()) {
								m_txtScaleWidth.setText(appendPercent(i));
								if (m_bUpdateScaleWidth)
									m_txtWidth.setText(m_units.format( i * getOriginalWidth() / 100.0, m_eUnits, (short) 4));
							}
							m_iCurrentScaleHeight = (int) m_parser.m_nDouble;
						}
					} catch (Throwable t) { }
				} else {
					//make sure that there is a value, otherwise ignore
					if (m_txtScaleHeight.getText().trim().length() != 0) {
						//set width and height to blank
						m_txtHeight.setText("");
						if (m_chkLockAspectRatio.isSelected()){
							m_txtScaleWidth.setText("");
							m_txtWidth.setText("");
						}
					}
				}
			}
			else if (oCtrl == m_txtScaleWidth) {
				// the user has inputed a percentage
				if (parseNumAndCheckValid(m_txtScaleWidth)) {
					try {
						//if scaleWidth has changed
						if (m_parser.m_nDouble != m_iCurrentScaleWidth) {
							int i = (int)m_parser.m_nDouble;
							if (m_bUpdateScaleWidth)
								m_txtWidth.setText(m_units.format(i * getOriginalWidth() / 100.0, m_eUnits, (short) 4));
							if (m_chkLockAspectRatio.isSelected()) {
								m_txtScaleHeight.setText(appendPercent(i));
								if (m_bUpdateScaleHeight)
									m_txtHeight.setText(m_units.format(i * getOriginalHeight() / 100.0, m_eUnits, (short) 4));
							}
							m_iCurrentScaleWidth = (int) m_parser.m_nDouble;
						}
					} catch (Throwable t) { }
				} else {
					//make sure that there is a value, otherwise ignore
					if (m_txtScaleWidth.getText().trim().length() != 0) {
						//set width & height to blank
						m_txtWidth.setText("");
						if (m_chkLockAspectRatio.isSelected()){
							m_txtScaleHeight.setText("");
							m_txtHeight.setText("");
						}
					}
				}
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Formats the number through Group.append with the locale decimal separator, then adds a
	 * degree sign.
	 */
	private String appendDegree(double d) {
		CharBuffer cbUnit;
		cbUnit = new CharBuffer();
		m_group.append(d, 4, cbUnit, m_ctDecimal);
		cbUnit.append('\u00b0');
		return cbUnit.toString();
	}

	/**
	 * Same formatting as appendDegree, followed by a percent sign.
	 */
	private String appendPercent(double d) {
		CharBuffer cbUnit;
		cbUnit = new CharBuffer();
		m_group.append(d, 4, cbUnit, m_ctDecimal);
		cbUnit.append('%');
		return cbUnit.toString();
	}

	/**
	 * Returns StringParser.m_nDouble from a successful parse. On failure it builds and throws the
	 * dialog data exception for that control.
	 */
	private double parseNumAndValidate(JTextField ctrlText) throws DialogDataException {
		if (!parseNumAndCheckValid(ctrlText)) {
			super.createDialogDataException();
			throwDialogDataException(ctrlText);
		}		
		return m_parser.m_nDouble;
	}

	/**
	 * The shared parser is reset on the text each call, so m_nDouble always belongs to the latest
	 * field parsed. Leading whitespace is skipped, and a number using the locale decimal separator
	 * must follow.
	 */
	private boolean parseNumAndCheckValid(JTextField ctrlText) {
		// Transfer the text to a CharBuffer
		CharBuffer cb = new CharBuffer(ctrlText.getText());
		m_parser.init(cb);
		m_parser.clipWhiteSpace();

		// Does it parse
		if (!m_parser.clipDouble(m_ctDecimal))
			return false;

		// Is it within the min/max range
		if (m_parser.m_nDouble < getMin(ctrlText) || m_parser.m_nDouble > getMax(ctrlText))
			return false;

		return true;
	}
}
