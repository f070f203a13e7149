package com.f1j.swing.tools;

import com.obvivio.util.Version;
import com.f1j.util.Debug;
import com.f1j.util.RscBase;
import com.f1j.util.RscConstants;
import com.f1j.util.RscDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * Creates dialog controls from a dialog resource layout and arranges them
 * with a GridManager.
 */
public class DialogResourceManager implements RscConstants{
	private int m_nIDLayout;
	private int m_nIDText;
	private RscBase m_rsc;
	private RscDialog m_rscDialog;
	private DialogResourceContainer m_container;

	// dialog properties
	private Font m_font;
	private Dimension m_dlgBaseUnits;
	private GridManager m_gm;

	// dialog items
	public class DlgItem implements RscConstants {
		public short m_eType;
		public int m_nFlags;
		public int m_nID;
		public int m_nIDParent;
		public JComponent m_ctl;
		public javax.swing.JPanel m_innerPanel;
		public DlgItem m_next;

	    // Used when the item has children.
        public int m_nSpacingX, m_nSpacingY;
	    public int m_nMaxX, m_nMaxY;
	    public boolean m_bWeightX, m_bWeightY; // For children
	    public boolean m_bRequestFocusDisabled;
	}
	private DlgItem m_first;

	public DialogResourceManager(DialogResourceContainer container, int nIDLayout,
			int nIDText) {
		m_nIDLayout = nIDLayout;
		m_nIDText = nIDText;
		m_container = container;
		m_dlgBaseUnits = container.getDlgBaseUnits();
		m_font = container.getFont();
		m_first = null;
	}

    /**
     * Returns the component that can receive focus given a container.
     */
	private JComponent getFocusControl(JComponent component) {
	    // Containers are searched depth first. The first enabled child that can take focus is
	    // followed, even if nothing inside it can, in which case null is returned.
	    if (component instanceof javax.swing.JPanel || component instanceof JTabbedPane || component instanceof JScrollPane ||
	            component instanceof JViewport)
	    {
	        // A depth-first search must be performed to find a suitable container.
	        int count_ = component.getComponentCount();
	        for (int k = 0; k < count_; k++) {
	            Component component_ = component.getComponent(k);
	            // JTabbedPane can contain non-JComponents (Component).
	            if (component_ instanceof JComponent) {
		            JComponent component__ = (JComponent) component_;
		            if (component__.isRequestFocusEnabled() && component__.isEnabled()) {
				        return getFocusControl(component__);
			        }
		        }
		    }
	        return null;
	    }
	    else if (component instanceof JTable) {
	        // Tables do not receive the focus.
	        return null;
	    }
	    return component;
	}

	public JComponent getFocusControl() {
		DlgItem item = m_first;
		while (item != null) {
			if (!item.m_bRequestFocusDisabled && item.m_ctl.isRequestFocusEnabled() &&
			        item.m_ctl.isEnabled())
			{
			    JComponent component = getFocusControl(item.m_ctl);
			    if (component != null) {
			        return component;
			    }
			}
			item = item.m_next;
		}
		// When no item can take focus, this falls back to the first control, which may be a label
		// or panel, or null for an empty list.
		return (m_first == null) ? null : m_first.m_ctl;
	}

	/**
	 * Find an ID in the list of dialog ctrl's.
	 */
	protected DlgItem getItem(int id) {
		DlgItem item = m_first;
		while (item != null) {
			if (item.m_nID == id)
				return item;
			item = item.m_next;
		}
		return null;
	}

	/**
	 * Get the ctrl corresponding to the id.
	 */
	public JComponent getCtl(int id) {
		DlgItem item = m_first;
		while (item != null) {
			// getCtl matches with matchID, but getItem uses plain equality.
			if (m_rsc.matchID(id, item.m_nID))
				return item.m_ctl;
			item = item.m_next;
		}
		return null;
	}

	/**
	 * Get the selected radio button from the group.
	 * Returns -1 if no radio button selected.
	 */
	public int getRadioGroupSelection(int id) {
	    int res;
		int n;

		// find the first item in the group
		DlgItem item = m_first;
		while (item != null && !m_rsc.matchID(id, item.m_nID))
			item = item.m_next;

		// look through item group to find selection, if any
		for (n = 0, res = -1; item!= null; n++) {
			// flag 2 starts a new group
			if (n > 0 && (item.m_nFlags & 2) != 0)
				break;
			// type 8 is a radio button
			if (item.m_eType == 8 && ((JRadioButton)item.m_ctl).isSelected()) {
				res = n;
				break;
			}
			item = item.m_next;
		}

		return res;
	}

	/**
	 * Initializes the dialog with the default border insets.
	 */
	public void init() {
		Insets inset = new Insets(0, 0, 0, 0);
		// Default border insets are nonzero only on Java 1.4 and later.
		if (Version.isJava1dot4orBetter()) {
		    inset.top = 3;
		    inset.left = 2;
		    inset.bottom = 3;
	        inset.right = 1;
		}
        init(inset);
	}

    protected void doPanelArgs(DlgItem item) {
        // Args 0 and 1 are child spacing, defaulting to 4. The maximum width (arg 3) is read only
        // when a minimum width (arg 2) is also defined.
        item.m_nSpacingX = m_rscDialog.getArgWithDefault(0, 4); // Default spacing = 4.
        item.m_nSpacingY = m_rscDialog.getArgWithDefault(1, 4);
        if (m_rscDialog.isArgDefined(2)) { // minimum width is defined
            ((Panel)item.m_ctl).setMinimumWidth(m_rscDialog.getArg(2));
            if (m_rscDialog.isArgDefined(3)) { // maximum width is defined
                ((Panel)item.m_ctl).setMaximumWidth(m_rscDialog.getArg(3));
            }
        }
    }

	/**
	 * Create the controls from the dialog resource and add them into the content pane.
	 */
	public void init(Insets bdrInset) {
		DlgItem pItem;
		DlgItem pPrevItem = null;

		m_rsc = m_container.getResources();
		m_rscDialog = m_rsc.getDialog(m_nIDLayout, m_nIDText);
		ButtonGroup pButtonGroup = null;
		Label pPrevEdit = null;
		CheckBox pCheckBox;

		Debug.verify(m_rscDialog.init());

		if (!m_rscDialog.m_bOldStyle) {
			// Dialog-unit layouts override the caller's insets with uniform margins of 4 or 7
			// dialog units, so the insets passed to init() apply only to old-style layouts.
			int nUniformMargins = (m_rscDialog.m_bSmallMargins ? 4 : 7);
			bdrInset.top = bdrInset.bottom = bdrInset.right = bdrInset.left = nUniformMargins;
			m_container.setInsets(DlgUnits.dlusToPixels(m_dlgBaseUnits, bdrInset));
		}

		String strCaption = m_rscDialog.m_strDlgCaption;
		if (strCaption == null || strCaption.length() == 0) {
		    strCaption = getRscString(m_nIDLayout);
		}
		if (strCaption != null && strCaption.length() != 0) {
			m_container.setTitle(strCaption);
		}


		m_gm = new GridManager();

		// Prepare inset used by frames.
		Insets frameInset = null;
		// Old-style title frames get this fixed pixel inset. In the other style the zero inset
		// converts to zero pixels.
		if (m_rscDialog.m_bOldStyle) {
			frameInset = new Insets(-3, 0, 3, 0);
		}
		else {
			frameInset = new Insets(0, 0, 0, 0);
			DlgUnits.dlusToPixels(m_dlgBaseUnits, frameInset);
		}

		// Iterate through all the items in dialog layout.
		while (m_rscDialog.next()) {
			pItem = new DlgItem();
			pItem.m_eType = m_rscDialog.m_eType;
			pItem.m_nFlags = m_rscDialog.m_nFlags;
			pItem.m_nID = m_rscDialog.m_nID;
			pItem.m_nIDParent = m_rscDialog.m_nIDParent;

			// Items are kept as a singly linked list in layout order. getItem, radio groups and
			// focus search all walk it from m_first.
			if (pPrevItem == null)
				m_first = pItem;
			else
				pPrevItem.m_next = pItem;

			switch (m_rscDialog.m_eType) {
			case 1: // button
				pItem.m_ctl = new JButton(m_rscDialog.m_strText);
				if (m_rscDialog.isArgDefined(0))
					((JButton)pItem.m_ctl).setStandardWidth(
						m_rscDialog.getArg(0));
				if (m_rscDialog.m_chMnemonic != 0)
					((JButton)pItem.m_ctl).setMnemonic(m_rscDialog.m_chMnemonic);
				else if (pPrevEdit != null)
					pPrevEdit.setLabelFor(pItem.m_ctl);
				pPrevEdit = null;
				break;

            case 2: // cancel button
				pItem.m_ctl = m_container.getCancelButton();
				if (m_rscDialog.m_strText != null && m_rscDialog.m_strText.length() > 0) {
					((JButton)pItem.m_ctl).setText(m_rscDialog.m_strText);
				}
				pPrevEdit = null;
				break;

			case 3: // check box
				pCheckBox = new CheckBox(m_rscDialog.m_strText);
				if (m_rscDialog.m_chMnemonic != 0)
					pCheckBox.setMnemonic(m_rscDialog.m_chMnemonic);
				else if (pPrevEdit != null)
					pPrevEdit.setLabelFor(pCheckBox);
				pPrevEdit = null;
				pItem.m_ctl = pCheckBox;
				break;

			case 4: // custom control
				pItem.m_ctl = m_container.createCustomControl(m_rscDialog);
				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pItem.m_ctl);
					pPrevEdit = null;
				}
				break;

			case 5: // combo box
				ComboBox pComboBox = new ComboBox();
				boolean bIsEditable = (m_rscDialog.m_nFlags & 0x80) != 0;
				pComboBox.setEditable(bIsEditable);
				if (bIsEditable) {
					// Editable combo boxes need a text cursor.
					javax.swing.JTextField pTextField = Dialog.getJTextField(pComboBox);
					pTextField.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				}

                if (m_rscDialog.isArgDefined(0)) { // Combo box string.
                    addComboBoxItems(pComboBox, getRscString(
                        m_rscDialog.getIDArg(0)));
                }
                if (m_rscDialog.isArgDefined(1)) { // Combo box width.
			        int w = m_rscDialog.getArg(1);
			        if (!m_rscDialog.m_bOldStyle)
			            w = DlgUnits.xDlusToPixels(m_dlgBaseUnits, w);
				    pComboBox.setWidth(w);
				}
				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pComboBox);
					pPrevEdit = null;
				}
				pItem.m_ctl = pComboBox;
				break;

			case 6: // OK button
                pItem.m_ctl = m_container.getOkButton();
				if (m_rscDialog.m_strText != null && m_rscDialog.m_strText.length() > 0) {
					((JButton)pItem.m_ctl).setText(m_rscDialog.m_strText);
				}
				pPrevEdit = null;
				break;

			case 7: // title frame
				pItem.m_ctl = new TitleFrame(m_rscDialog.m_strText, m_rscDialog.m_bOldStyle);
				doPanelArgs(pItem);
				pItem.m_innerPanel = new javax.swing.JPanel();
			    pItem.m_bRequestFocusDisabled = true;
				break;

			case 8: // radio button
				JRadioButton pRadioButton = new JRadioButton(m_rscDialog.m_strText);
				if (m_rscDialog.m_chMnemonic != 0)
					pRadioButton.setMnemonic(m_rscDialog.m_chMnemonic);
				else if (pPrevEdit != null)
					pPrevEdit.setLabelFor(pRadioButton);
				pPrevEdit = null;
				pItem.m_ctl = pRadioButton;
				// flag 2 starts a new group
				if ((m_rscDialog.m_nFlags & 2) != 0 || pButtonGroup == null) {
					pButtonGroup = new ButtonGroup();
				}
				pButtonGroup.add(pRadioButton);
				break;

			case 9:
			case 15: // static text
				Label pTextLabel = new Label(m_container.getGroup(), m_rscDialog.m_strText,
				    SwingConstants.LEFT);
				pTextLabel.setLines(m_rscDialog.getArgWithDefault(0, 1));
				if (m_rscDialog.m_chMnemonic != 0) {
					pTextLabel.setDisplayedMnemonic(m_rscDialog.m_chMnemonic);
					// Only a label with a mnemonic is remembered, so the next focusable control
					// becomes its labelFor target. Controls that set their own mnemonic clear it.
					pPrevEdit = pTextLabel;
				}
				pItem.m_ctl = pTextLabel;
			    pItem.m_bRequestFocusDisabled = true;
				break;

			case 10: // text field or field list
				// With fewer than two args this is a plain text field whose column count is arg 0.
				// Otherwise it is a field list keyed by the container class name plus arg 1, with
				// a character limit clamped to 0 or more.
				if (m_rscDialog.getArgCount() < 2)
					pItem.m_ctl = new com.f1j.swing.tools.JTextField(m_rscDialog.getArgWithDefault(0, 1));
				else {
					int cchLimit = (m_rscDialog.isArgDefined(0)) ? m_rscDialog.getArg(0) : 0;
					if (cchLimit < 0)
					    cchLimit = 0;

					String strClassName = m_container.getClass().getName() + "." +
					    m_rscDialog.getArg(1);

					pItem.m_ctl = new JTextFieldList(strClassName, cchLimit);
				}

			    // Text components show a text cursor.
                pItem.m_ctl.setCursor(Cursor.getPredefinedCursor(
                    Cursor.TEXT_CURSOR));

				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pItem.m_ctl);
					pPrevEdit = null;
				}
				break;

			case 11: // scrolling text
				ScrollText pScrollText = new ScrollText(m_rscDialog.getArgWithDefault(0, 1),
					m_rscDialog.getArgWithDefault(1, 1));
				// Text components show a text cursor.
				pScrollText.getTextArea().setCursor(Cursor.getPredefinedCursor(
					Cursor.TEXT_CURSOR));
				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pScrollText);
					pPrevEdit = null;
				}
				pItem.m_ctl = pScrollText;
				break;

			case 12: // slider
				JSlider pSlider = null;
				// The arg count picks the JSlider constructor; four or more args use only the
				// first four.
				switch (m_rscDialog.getArgCount()) {
				case 0:
					pSlider = new JSlider();
					break;
				case 1:
					pSlider = new JSlider(
						m_rscDialog.getArg(0));
					break;
				case 2:
					pSlider = new JSlider(
						m_rscDialog.getArg(0),
						m_rscDialog.getArg(1));
					break;
				case 3:
					pSlider = new JSlider(
						m_rscDialog.getArg(0),
						m_rscDialog.getArg(1),
						m_rscDialog.getArg(2));
					break;
				default:
					pSlider = new JSlider(
						m_rscDialog.getArg(0),
						m_rscDialog.getArg(1),
						m_rscDialog.getArg(2),
						m_rscDialog.getArg(3));
				}

				// Add "Show Filled Track" support.
				pSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);

				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pSlider);
					pPrevEdit = null;
				}
				pItem.m_ctl = pSlider;
				break;

			case 13: // number field
				NumberTextField pNumberTextField;
				if (m_rscDialog.getArgCount() < 2) {
					pNumberTextField = new NumberTextField(m_container.getGroup());
				}
				else {
					pNumberTextField =
						new NumberTextField(m_container.getGroup(),
						m_rscDialog.getArg(0),
						m_rscDialog.getArg(1));
				}

				// Text components show a text cursor.
				pNumberTextField.setCursor(Cursor.getPredefinedCursor(
					Cursor.TEXT_CURSOR));

				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pNumberTextField);
					pPrevEdit = null;
				}
				pItem.m_ctl = pNumberTextField;
				break;

			case 14: // list box
				ScrollList pScrollList = new ScrollList();
				switch (m_rscDialog.getArgCount()) {
				case 3:
					String strText = getRscString(m_rscDialog.getIDArg(2));
					// Fall-through is intended: three args also apply the width and row count, and
					// two args also apply the row count.
					if (strText != null && strText.length() > 0) {
						addScrollListItems(pScrollList, strText);
					}
				// Old-style layouts give the width in pixels; the others give it in dialog units
				// and are converted here.
				case 2:
				    int w = m_rscDialog.getArg(1);
				    if (!m_rscDialog.m_bOldStyle)
				        w = DlgUnits.xDlusToPixels(m_dlgBaseUnits, w);
					pScrollList.getList().setFixedCellWidth(w);
				case 1:
					pScrollList.getList().setVisibleRowCount(
						m_rscDialog.getArg(0));
				}
				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pScrollList);
					pPrevEdit = null;
				}
				pItem.m_ctl = pScrollList;
				break;

			case 16:
			case 21: // panel or title panel
			    if (m_rscDialog.m_eType == 21) {
				    pItem.m_ctl = new TitlePanel(m_rscDialog.m_strText);
			    }
			    else {
			        pItem.m_ctl = new JPanel();
				}
				doPanelArgs(pItem);
				pItem.m_innerPanel = new javax.swing.JPanel();
			    pItem.m_bRequestFocusDisabled = true;
				break;

			case 17: // apply button
                pItem.m_ctl = m_container.getApplyButton();
				if (m_rscDialog.m_strText != null && m_rscDialog.m_strText.length() > 0) {
					((JButton)pItem.m_ctl).setText(m_rscDialog.m_strText);
				}
				pPrevEdit = null;
				break;

			case 19: // number wheel
				double dIncrement;
				if (m_rscDialog.getArgCount() >= 4) {
					// The increment is arg2 * 10^arg3. For example, 5 and -1 give 0.5.
					dIncrement = m_rscDialog.getArg(2) *
						Math.pow(10, m_rscDialog.getArg(3));
				}
				else {
					dIncrement = m_rscDialog.getArgWithDefault(2, 1);
				}
				// Arg 0 is passed twice, as the first and second values; arg 1 is the third.
				NumberWheel pNumberWheel = new NumberWheel(m_container.getGroup(),
					m_rscDialog.getArg(0),
					m_rscDialog.getArg(0), m_rscDialog.getArg(1),
					dIncrement);
				if (pPrevEdit != null) {
					pPrevEdit.setLabelFor(pNumberWheel);
					pPrevEdit = null;
				}
				pItem.m_ctl = pNumberWheel;
				break;

			case 20: // picture
				JLabel pLabel = new JLabel();
				if (m_rscDialog.getArgCount() > 0) {
					// Setup image
					pLabel.setIcon(new ImageIcon(
						com.f1j.swing.common.RscImageFactory.getImage(m_rsc,
						m_rscDialog.getIDArg(0), pLabel.getBackground())));
				}
				pItem.m_ctl = pLabel;
			    pItem.m_bRequestFocusDisabled = true;
				break;

			case 22: // line, flag 0x20 makes it vertical
			    pItem.m_ctl = new LineCtl((m_rscDialog.m_nFlags & 0x20) != 0);
			    pItem.m_bRequestFocusDisabled = true;
			    break;

			default:
				pItem.m_ctl = null;
                break;
			}

			// Attempt to set all components to uniform font.
			if (pItem.m_ctl != null)
				pItem.m_ctl.setFont(m_font);

			// iterate to the next item
			pPrevItem = pItem;
		}
		// This throws if the layout has no items, because pPrevItem is then still null.
		pPrevItem.m_next = null;

		// add controls to the group, then add the group to the dialog.
		java.awt.Container contentPane = m_container.getContentPane();
		javax.swing.JPanel rootpanel = new javax.swing.JPanel();

		// Extent of the top-level items.
		int nDlgGroupMaxX = 0;
		int nDlgGroupMaxY = 0;

		// Whether any top-level item has a weight.
		boolean bDlgGroupWeightX = false;
		boolean bDlgGroupWeightY = false;

	    // Collect extents and weights of the children of each group.
	    m_rscDialog.init();
	    // This second pass over the layout must finish before placement, because the right and
	    // bottom edge checks below compare each item against the extents of all its siblings. The
	    // parent must also appear earlier than its children, or getItem returns null.
	    while (m_rscDialog.next()) {
		    if (m_rscDialog.m_nIDParent >= 0) {
		        // child
                pItem = getItem(m_rscDialog.m_nIDParent);
                // m_nMaxX and m_nMaxY are the far cell edges used by the children of this parent.
                // For example, a child at x=2 with cx=3 raises the parent's m_nMaxX to 5.
                pItem.m_nMaxX = Math.max(pItem.m_nMaxX, m_rscDialog.m_nX + m_rscDialog.m_nCX);
                pItem.m_nMaxY = Math.max(pItem.m_nMaxY, m_rscDialog.m_nY + m_rscDialog.m_nCY);
			    pItem.m_bWeightX |= (m_rscDialog.m_nWX > 0);
		        pItem.m_bWeightY |= (m_rscDialog.m_nWY > 0);
		    }
		    else {
		        // Used by rootpanel.
                nDlgGroupMaxX = Math.max(nDlgGroupMaxX, m_rscDialog.m_nX + m_rscDialog.m_nCX);
                nDlgGroupMaxY = Math.max(nDlgGroupMaxY, m_rscDialog.m_nY + m_rscDialog.m_nCY);
                bDlgGroupWeightX |= (m_rscDialog.m_nWX > 0);
                bDlgGroupWeightY |= (m_rscDialog.m_nWY > 0);
            }
	    }

		// Dialogs are either in the old pixel style or in dialog units,
		// which are converted to pixels.
        m_rscDialog.init();
		while (m_rscDialog.next()) {
			pItem = getItem(m_rscDialog.m_nID);
			JComponent c = pItem.m_ctl;

	        // Fill code from the horizontal justification flags.
		    int alignment = 0;
		    // Only bits 0x04 and 0x20 matter here; neither bit leaves the fill at 0.
		    switch (m_rscDialog.m_nFlags & 0x24) {
		    case 4:
		        alignment = 2;
		        break;
		    case 32:
		        alignment = 3;
		        break;
		    case 36:
		        alignment = 1;
		        break;
		    }

	        // Anchor code from the vertical justification and tab stop flags.
	        // Lines keep the default anchor.
	        int anchor = 10;
			if (m_rscDialog.m_eType != 22) {
		        if (m_rscDialog.m_bOldStyle) {
		            switch (m_rscDialog.m_nFlags & 0x59) {
                    case 1:
                        anchor = 13;
                        break;
                    case 8:
                        anchor = 11;
                        break;
                    case 9:
                        anchor = 12;
                        break;
                    case 16:
                        anchor = 15;
                        break;
                    case 17:
                        anchor = 14;
                        break;
                    case 64:
                        anchor = 17;
                        break;
                    case 72:
                        anchor = 18;
                        break;
                    case 80:
                        anchor = 16;
                        break;
                    }
		        }
		        else {
		            // In the new style, bit 0x100 selects the alternative anchors, and any
		            // unlisted combination falls back to 17.
		            switch (m_rscDialog.m_nFlags & 0x159) {
		            case 1:
		                anchor = 13;
		                break;
		            case 8:
		            case 72:
		                anchor = 18;
		                break;
		            case 9:
		                anchor = 12;
		                break;
		            case 16:
		            case 80:
		                anchor = 16;
		                break;
		            case 17:
		                anchor = 14;
		                break;
		            case 256:
		                break;
		            case 264:
		                anchor = 11;
		                break;
		            case 272:
		                anchor = 15;
		                break;
		            default:
        	            anchor = 17;
		                break;
		            }
		        }
		    }

	    	int fillin= 0;

	    	JComponent cparent;
	    	int nParentFill;
			if (m_rscDialog.m_nIDParent >= 0) {
				DlgItem pParentItem = getItem(m_rscDialog.m_nIDParent);

		        // Child means parent does not react to focus messages.
		        pParentItem.m_bRequestFocusDisabled = true;

				// Children are placed in the inner panel when there is one (frames and panels),
				// otherwise directly in the parent control.
				cparent = (pParentItem.m_innerPanel == null) ?
				    pParentItem.m_ctl : pParentItem.m_innerPanel;

				// Have to take the spacing values of the parent into
				// account when obtaining insets.
				if (!m_rscDialog.m_bOldStyle) {
				    DlgUnits.dlusToPixels(m_dlgBaseUnits,
				        m_rscDialog.initInsets(pParentItem.m_nSpacingX, pParentItem.m_nSpacingY));

				    // Detect insets on right and bottom edges.
				    if (m_rscDialog.m_nX + m_rscDialog.m_nCX == pParentItem.m_nMaxX) {
				        if (m_rscDialog.m_bAddRightInset) {
				            // This item has a fillin. Subtract spacing.
				            m_rscDialog.m_insets.right -= pParentItem.m_nSpacingX;
				        }
				        else if (!m_rscDialog.m_bAbsoluteRightInset) {
				            // If value explicitly set, use that instead.
				            m_rscDialog.m_insets.right = 0;
                        }
				    }
				    if (m_rscDialog.m_nY + m_rscDialog.m_nCY == pParentItem.m_nMaxY) {
				        if (m_rscDialog.m_bAddBottomInset) {
    			            m_rscDialog.m_insets.bottom -= pParentItem.m_nSpacingY;
    			        }
    			        else if (!m_rscDialog.m_bAbsoluteBottomInset) {
    			            m_rscDialog.m_insets.bottom = 0;
    			        }
    			    }
				}
				// nParentFill is the right edge a title panel is compared against below to decide
				// whether it needs a right margin.
				nParentFill = pParentItem.m_nMaxX;
			} else {
				cparent = rootpanel;

                if (!m_rscDialog.m_bOldStyle) {
                    // Global dialog default spacing value.
                    DlgUnits.dlusToPixels(m_dlgBaseUnits, m_rscDialog.initInsets(7, 7));

                    // Detect insets on right and bottom edges
                    if (m_rscDialog.m_nX + m_rscDialog.m_nCX == nDlgGroupMaxX) {
                        if (m_rscDialog.m_bAddRightInset) {
                            // This item has a fillin. Subtract spacing.
                            m_rscDialog.m_insets.right -= 7; // Dialog default margin spacing
                        }
                        else if (!m_rscDialog.m_bAbsoluteRightInset) {
                            // If value explicitly set, use that instead.
                            m_rscDialog.m_insets.right = 0;
                        }
                    }
                    if (m_rscDialog.m_nY + m_rscDialog.m_nCY == nDlgGroupMaxY) {
                        if (m_rscDialog.m_bAddBottomInset) {
                            // This item has a fillin. Subtract spacing.
                            m_rscDialog.m_insets.bottom -= 7; // Dialog default margin spacing
                        }
                        else if (!m_rscDialog.m_bAbsoluteBottomInset) {
                            // If value explicitly set, use that instead.
                            m_rscDialog.m_insets.bottom = 0;
                        }
                    }
                }
				nParentFill = nDlgGroupMaxX;
			}

	        // A title panel that does not reach the right edge gets a right margin.
	        if (m_rscDialog.m_eType == 21) {
	            if (m_rscDialog.m_nX + m_rscDialog.m_nCX < nParentFill) {
             	    ((TitlePanel)c).m_bWantsRightMargin = true;
             	}
            }

	        if (m_rscDialog.m_bOldStyle) {
	            switch (m_rscDialog.m_eType) {
	            case 7 :
	                // Extra vertical padding for title frames.
	                m_rscDialog.m_nPY++;
	                break;
                }
		    }
		    else {
		        // Padding is stored in dialog units for new-style layouts and must be converted
		        // before it is handed to GridManager.
		        m_rscDialog.m_nPX = DlgUnits.xDlusToPixels(m_dlgBaseUnits, m_rscDialog.m_nPX);
		        m_rscDialog.m_nPY = DlgUnits.yDlusToPixels(m_dlgBaseUnits, m_rscDialog.m_nPY);
		    }

			// this is the panel (if any) to be filled in
			if (pItem.m_innerPanel != null) {
				// The inner panel fills the frame or panel. Its fill code comes from whether any
				// child carries a weight: 1 means both axes, 2 horizontal, 3 vertical, 0 none.
				m_gm.insert(m_container.getListener(), pItem.m_ctl, pItem.m_innerPanel,
				    0, 0, 1, 1, 100, 100, 0, 0,
					(m_rscDialog.m_bOldStyle && m_rscDialog.m_eType == 7 ?
					    frameInset : new Insets(0, 0, 0, 0)),
				    (pItem.m_bWeightX ? (pItem.m_bWeightY ? 1 :
				        2) : (pItem.m_bWeightY ?
				        3 : 0)), 18);

				if (pItem.m_ctl instanceof Panel) {
					((Panel)pItem.m_ctl).setContainer(pItem.m_innerPanel);
				}
			}

			// Define the group and insert the member
			if (m_rscDialog.m_bOldStyle) {
		    	m_gm.insert(m_container.getListener(),
	    			cparent,
    				c,
				    m_rscDialog.m_nX,
				    m_rscDialog.m_nY,
				    m_rscDialog.m_nCX,
				    m_rscDialog.m_nCY,
				    m_rscDialog.m_nWX,
				    m_rscDialog.m_nWY,
				    m_rscDialog.m_nPX,
				    m_rscDialog.m_nPY,
				    m_rscDialog.m_insets,
				    alignment,
    				anchor
	    		);
			}
			else {
		    	m_gm.insert(m_container.getListener(),
	    			cparent,
    				c,
				    m_rscDialog.m_nX,
				    m_rscDialog.m_nY,
				    m_rscDialog.m_nCX,
				    m_rscDialog.m_nCY,
				    m_rscDialog.m_nWX,
				    m_rscDialog.m_nWY,
				    m_rscDialog.m_nPX,
				    m_rscDialog.m_nPY,
				    m_rscDialog.m_insets,
				    alignment,
    				anchor
	    		);
            }
		}

		// Insert the group mother panel into the dialog.
		m_gm.insert(m_container.getListener(), contentPane, rootpanel, 0, 0, 1, 1, 100, 100, 0, 0,
		    (m_rscDialog.m_bOldStyle ?
		        bdrInset :
		        new Insets(0, 0, 0, 0)),
		    (bDlgGroupWeightX ? (bDlgGroupWeightY ?
		        1 :
		        2) :
		        (bDlgGroupWeightY ?
		            3 :
		            0)),
		    18);
	}

	/**
	 * Set the radio button selection.
	 */
	public void setRadioGroupSelection(int id, int n) {
		DlgItem item = m_first;
		int nj;

		// find the first item in the group
		while (item != null && !m_rsc.matchID(id, item.m_nID))
			item = item.m_next;

		// get pointer to the item to be selected
		for (nj = 0; item != null && nj < n; nj++)
			item = item.m_next;
		if (item != null)
			((JRadioButton) item.m_ctl).setSelected(true);
	}

	//-----------------------------------------------------------------
	// Methods for accessing controls
	//-----------------------------------------
	// Another way to access dialog items.
	// Make sure the objects you are receiving are what you expect.

	/**
	 * Get the check box state.
	 */
	public boolean getCheck(int id) {
		return ((CheckBox) getCtl(id)).isSelected();
	}

	/**
	 * Set the check box state.
	 */
	public void setCheck(int id, boolean bCheck) {
		((CheckBox) getCtl(id)).setSelected(bCheck);
	}

	/**
	 * Add strings to a scrollable list box.
	 * The resource string consists of a series of substrings separated
	 * by semi-colons.
	 */
	public void addScrollListItems(int id, int idrsc) {
		addScrollListItems(id, getRscString(idrsc));
	}

    /**
     * Adds a tokenized string to the Scroll List.
     * @param id resource id
     * @param string string
     */
	public void addScrollListItems(int id, String string) {
	    ScrollList pScrollList = (ScrollList) getCtl(id);
    	addScrollListItems(pScrollList, string);
	}

	public void addScrollListItems(ScrollList pScrollList, int idrsc) {
	    addScrollListItems(pScrollList, getRscString(idrsc));
	}

	public void addScrollListItems(ScrollList pScrollList, String string) {
		// use this method to add entries to the scroll list
		// string consists of strings separated by ';'
		// to include ';' in a string, use a double ';'
		String[] strings = tokenize(string);

		// set scroll list strings
		addScrollListItems(pScrollList, strings);
	}

	public void addScrollListItems(ScrollList pScrollList, String[] strings) {
		pScrollList.setItems(strings);
	}

	/**
	 * Add items to a combo box.
	 * The resource string consists of a series of substrings separated
	 * by semi-colons.
	 */
	public void addComboBoxItems(int idCombo, int idrsc) {
		addComboBoxItems(idCombo, getRscString(idrsc));
	}

	public void addComboBoxItems(int idCombo, String string) {
		JComboBox pJComboBox = getJComboBox(idCombo);
		addComboBoxItems(pJComboBox, string);
	}

	public void addComboBoxItems(JComboBox pJComboBox, int idrsc) {
		addComboBoxItems(pJComboBox, getRscString(idrsc));
	}

	public void addComboBoxItems(JComboBox pJComboBox, String string) {
		// use this method to add entries to the combo box
		// string consists of strings separated by ';'
		// to include ';' in a string, use a double ';'
		String[] strings = tokenize(string);

		// set combo box strings
		addComboBoxItems(pJComboBox, strings);
	}

	public void addComboBoxItems(JComboBox pJComboBox, String[] strings) {
		pJComboBox.setModel(new DefaultComboBoxModel(strings));
	}

    protected String getRscString(int id_) {
        return m_rsc.getString(id_);
    }

	/**
	 * Hide the control.
	 */
	public void hideControl(int id) {
		getCtl(id).setVisible(false);
	}

	// The following methods provide for type-safe access of dialog
	// controls.
	public JButton getJButton(int id) {
		return (JButton) getCtl(id);
	}
	public CheckBox getJCheckBox(int id) {
		return (CheckBox) getCtl(id);
	}
	public CheckBox getCheckBox(int id) {
		return (CheckBox) getCtl(id);
	}
	public JComboBox getJComboBox(int id) {
		return (JComboBox) getCtl(id);
	}
	public Label getLabel(int id) {
		return (Label) getCtl(id);
	}
    public javax.swing.JPanel getJPanel(int id) {
		return (javax.swing.JPanel) getCtl(id);
    }
    public Panel getPanel(int id) {
        return (Panel) getCtl(id);
    }
	public JRadioButton getJRadioButton(int id) {
		return (JRadioButton) getCtl(id);
	}
    public JSlider getJSlider(int id) {
        return (JSlider)getCtl(id);
    }
    public javax.swing.JTextField getJTextField(int id) {
        return (javax.swing.JTextField) getCtl(id);
    }
    public JTextFieldList getJTextFieldList(int id) {
        return (JTextFieldList) getCtl(id);
    }
	public NumberWheel	getNumberWheel(int id) {
		return (NumberWheel) getCtl(id);
	}
	public ScrollList	getScrollList(int id) {
		return (ScrollList) getCtl(id);
	}
    public ScrollText getScrollText(int id) {
        return (ScrollText) getCtl(id);
    }
    public TitleFrame getTitleFrame(int id) {
        return (TitleFrame) getCtl(id);
    }
    public TitlePanel getTitlePanel(int id) {
        return (TitlePanel) getCtl(id);
    }
    public LineCtl getLine(int id) {
        return (LineCtl) getCtl(id);
    }

    //-------------------------------------------------------------------------
    // Static procedures for tokenizing strings
    //------------------------------------------

    /**
     * Takes a string, and returns a tokenized string array of sub-strings.
     * Escaped semicolons in the supplied string are replaced with literal
     * semicolons in the resulting array of sub-strings.
     * @param string string
     * @return sub-strings array
     */
    public static String[] tokenize(String string) {
        if (string != null) {
            // Two passes over the same string: the first sizes the array from the divider count,
            // the second fills it. Both passes must group separators the same way, or itok will
            // overrun the array.
            String[] array = getTokens(string, true, null);
                        array = getTokens(string, false, array);
                        return array;
        }
        else {
            // Null input gives an empty array, while "" gives one empty token.
            return (new String[0]);
        }
    }

    /**
     * Splits a string at semicolons. With bCount set, returns an array
     * of empty strings sized for the tokens; otherwise fills the given
     * array. Double semicolons stand for a single semicolon.
     */
    private static String[] getTokens(String string, boolean bCount, String[] array) {

        // Character array to work on.
        char[] carray = string.toCharArray();

        // Loop control variables.
        final char SEPARATOR = ';';

        int k, m, n;   // Loop counter temporaries.

        // Tracking string index and token array index.
        int istr = 0;
        int itok = 0;

        // Loop from first to last character, doing a substring
        // every time we encounter a single instance of the
        // SEPARATOR character that is not part of a group
        // of SEPARATOR characters. A group which contains an
        // even number of separators results in half that
        // number of SEPARATOR characters being added to the
        // current token.
           for (int index=0; index<carray.length; index++) {
               if (carray[index] == SEPARATOR) {
                // Determine the size of this group of separators.
               n = 1;
            for (k=index+1; k<carray.length && carray[k]==SEPARATOR;
                   k++, n++);

               // If the group size is odd, one separator
               // identifies a divider, the others are escaped in pairs.
               // An even group size represents only escaped separators.
               int ndiv = (n % 2 == 1 ? 1 : 0);
               int nsep = n / 2;

               if (bCount) {
                if (ndiv == 1) {
                   itok++; // Count tokens.
                }
                // Skipping 2*nsep lands the index on the last separator of the group, so the
                // loop's own increment steps past the whole group.
                index += 2*nsep;
            }
            else {
                   // Create nsep separators.
                       String sep = "";
                   for (m=0; m<nsep; m++) {
                     sep += SEPARATOR;
                       }

                // Create a token if odd number of separators.
                       if (ndiv == 1) {
                    // A single divider closes the current token with the text since the last
                    // divider, then starts the next token with any escaped separators from the
                    // same group. For "a;;;b" the group of three gives one divider and one literal
                    // ';', so the tokens are "a" and ";b".
                    array[itok] += string.substring(istr, index);
                    itok++;
                    array[itok] = sep;
                   }
                // Even number of separators.
                   else {
                    array[itok] += string.substring(istr, index) + sep;
                   }
                   index += n - 1;
                  // The next token's text starts right after the group. Text before the group has
                  // already been appended.
                  istr = index + 1;
                }
            }
           }

        if (bCount) {
            // Create token array of string type.
         itok++; // Total number of tokens.
         String[] tarray = new String[itok];

         for (k=0; k<itok; k++) {
             // Slots start as "" rather than null because the fill pass appends to them with +=.
             tarray[k] = "";
         }
         return (tarray);
        }
        else {
            // Remaining characters create a token.
         array[itok] += string.substring(istr, carray.length);
            return (array);
        }
    }
    //---------------------------------------------------

	/**
	 * Load FieldLists managed by this object.
	 */
	public void loadFieldLists() {
		DlgItem item = m_first;
		while (item != null) {
			if (item.m_ctl instanceof JTextFieldList)
				((JTextFieldList) item.m_ctl).load();
			item = item.m_next;
		}
	}

	/**
	 * Save FieldLists managed by this object.
	 */
	public void saveFieldLists() {
		DlgItem item = m_first;
		while (item != null) {
			if (item.m_ctl instanceof JTextFieldList)
				((JTextFieldList) item.m_ctl).save();
			item = item.m_next;
		}
	}

	public interface DlgItemVisitor {

		/**
		 * Return true to continue visiting, false to stop.
		 * @param item
		 * @return true/false
		 */
        public boolean visit(DlgItem item);
	}

	public void visitItems(DlgItemVisitor visitor) {
		DlgItem item = m_first;
		while (item != null) {
		    // The visitor stops the walk by returning false.
		    if (!visitor.visit(item)) {
		        break;
		    }
			item = item.m_next;
		}
	}
}
