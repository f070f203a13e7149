/*
 * A Swing check box that can switch into a three-state mode cycling unchecked, checked and
 * undefined. In that mode it listens to its own action events and keeps its own state in m_iState
 * alongside the superclass selection, which setState keeps in step. The undefined state paints the
 * normal selected look and then overlays a dithered, lightened copy of the box. That copy is built
 * from the pixels of an off-screen check box on the first undefined paint and cached. When hidden,
 * the sizing methods report zero; otherwise height is pinned to a minimum taken from a standard
 * size in dialog units.
 */
package com.f1j.swing.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class CheckBox extends JCheckBox implements ActionListener {
	public static final int eUnchecked = 0;
	public static final int eChecked = 1;
	public static final int eUndefined= 2;

	/**
	 * When false, getState, isSelected and isDefined ignore m_iState and read the superclass
	 * selection only.
	 */
	private boolean m_b3State = false;
	private int m_iState = eUnchecked;
	private ImageIcon m_icnGray = null;
	/**
	 * Pixel offset of the box found by getGrayIcon; paint draws the gray icon there.
	 */
	private int m_iStartX, m_iStartY;
	
	/**
	 * Created lazily by checkStandardSize.
	 */
	Dimension m_standardSize;

	public CheckBox() {
		this(null, null, false);
	}

	public CheckBox(String p_strText) {
		this(p_strText, null, false);
	}

	public CheckBox(Icon p_icn) {
		this(null, p_icn, false);
	}

	public CheckBox(String p_strText, boolean p_b) {
		this(p_strText, null, p_b);
	}

	public CheckBox(Icon p_icn, boolean p_b) {
		this(null, p_icn, p_b);
	}

	/**
	 * These constructors leave the box in two-state mode, so setState only mirrors the boolean
	 * into the superclass selection.
	 */
	public CheckBox(String p_strText, Icon p_icn, boolean p_b) {
		super(p_strText, p_icn, p_b);
		set3State(false);
		setState(p_b ? eChecked : eUnchecked);
	}

	public CheckBox(int p_iState) {
		this(null, null, p_iState);
	}

	public CheckBox(String p_strText, int p_iState) {
		this(p_strText, null, p_iState);
	}

	public CheckBox(Icon p_icn, int p_iState) {
		this(null, p_icn, p_iState);
	}

	/**
	 * setState runs before set3State(true), so for eUndefined it already switches to three-state
	 * mode itself; the later call then does nothing.
	 */
	public CheckBox(String p_strText, Icon p_icn, int p_iState) {
		super(p_strText, p_icn, p_iState == eChecked);
		setState(p_iState);
		set3State(true);
	}

	/**
	 * Advances 0 to 1 to 2 and wraps back to 0. setState then overwrites whatever selection the
	 * click left in the superclass, so eUndefined always shows as selected.
	 */
	public void actionPerformed(ActionEvent p_ae) {
		if (m_b3State) {
			int iState = m_iState + 1;
			if (iState > eUndefined) {
				iState = eUnchecked;
			}
			setState(iState);
		}
	}

	/**
	 * Turning the mode on seeds m_iState from the current superclass selection. Turning it off
	 * keeps m_iState, but getState no longer reads it.
	 */
	public void set3State(boolean p_bSet) {
		if (p_bSet != m_b3State) {
			if (p_bSet) {
				addActionListener(this);
				m_iState = super.isSelected() ? eChecked : eUnchecked;
			} else {
				removeActionListener(this);
			}
			m_b3State = p_bSet;
		}
	}

	public void setState(int p_iState) {
		if (getState() != p_iState) {
			m_iState = p_iState;
			switch (m_iState) {
				case eChecked:
					super.setSelected(true);
					break;
				case eUnchecked:
					super.setSelected(false);
					break;
				case eUndefined:
					set3State(true);
					super.setSelected(true);
					// Restored because set3State(true) just overwrote m_iState from the superclass
					// selection when switching modes.
					m_iState = eUndefined;
					break;
			}
			repaint();
		}
	}

	public int getState() {
		return m_b3State ? m_iState : (super.isSelected() ? eChecked : eUnchecked);
	}

	public boolean isSelected() {
		// In three-state mode, undefined reports false even though the underlying button is
		// selected.
		return m_b3State ? (m_iState == eChecked) : super.isSelected();
	}
	
	public boolean isDefined() {
		return m_b3State ? (m_iState != eUndefined) : true;
	}

	public boolean is3State() {
		return m_b3State;
	}

	/**
	 * Lightens a color for the overlay: darkGray to gray, gray to lightGray, lightGray to white,
	 * white back to lightGray, anything else brighter().
	 */
	private Color getClr(Color p_clr) {
		if (p_clr.equals(Color.darkGray))
			return Color.gray;
		if (p_clr.equals(Color.gray))
			return Color.lightGray;
		if (p_clr.equals(Color.lightGray))
			return Color.white;
		if (p_clr.equals(Color.white))
			return Color.lightGray;
		return p_clr.brighter();
	}

	/**
	 * Unpacks a 0xRRGGBB pixel. Foreground pixels become a darker background and all others are
	 * lightened. The result is repacked with alpha 255.
	 */
	private int getClr(int p_rgb) {
		Color clr =
			new Color(
				(p_rgb >> 16) & 255,
				(p_rgb >> 8) & 255,
				p_rgb & 255);
		if (clr.equals(getForeground()))
			clr = getBackground().darker();
		else
			clr = getClr(clr);
		return
			(255 << 24)
				| (clr.getRed() << 16)
				| (clr.getGreen() << 8)
				| (clr.getBlue());
	}

	private int getRGB(int[] p_rgbArray, int p_iWidth, int p_x, int p_y) {
		int iPos = p_y * p_iWidth + p_x;
		return p_rgbArray[iPos];
	}

	/**
	 * Uses an unchecked " " check box as a reference image to locate the box, then repaints it
	 * checked and copies that region with a checkerboard of lightened fill pixels.
	 */
	private void getGrayIcon() {
		try {
			CheckBox chk = new CheckBox(" ", false);
			int iIcnWidth = chk.getPreferredSize().width;
			int iIcnHeight = chk.getPreferredSize().height;
			Image img = createImage(iIcnWidth, iIcnHeight);
			Graphics gr = img.getGraphics();
			chk.setBounds(0, 0, iIcnWidth, iIcnHeight);
			chk.paint(gr);
			PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
			if (!pg.grabPixels()) {
				return;
			}
			int iWidth = pg.getWidth();
			int iHeight = pg.getHeight();
			int[] rgba = (int[]) pg.getPixels();
			//pick background color
			int iBckClr = getRGB(rgba, iWidth, iWidth - 1, iHeight - 1);
			//spot box on the image
			int iStartX, iStartY, iEndX, iEndY;
			// -1 marks that no non-background pixel has been seen yet.
			iStartX = iStartY = iEndX = iEndY = -1;
			for (int y = 0; y < iHeight; y++) {
				for (int x = 0; x < iWidth; x++) {
					if (getRGB(rgba, iWidth, x, y) != iBckClr) {
						if (iStartX == -1 || x < iStartX)
							iStartX = x;
						if (iEndX == -1 || x > iEndX)
							iEndX = x;
						if (iStartY == -1 || y < iStartY)
							iStartY = y;
						if (iEndY == -1 || y > iEndY)
							iEndY = y;
					}
				}
			}
			//define center of the spotted box
			int iCenterX, iCenterY;
			// For example, a box spanning x 2 to 14 gives a center x of 8; the pixel at the center
			// is taken as the box fill color.
			iCenterX = (iEndX + iStartX) / 2;
			iCenterY = (iEndY + iStartY) / 2;
			//determine cross color
			int iCrossClr = getRGB(rgba, iWidth, iCenterX, iCenterY);
			//search left limit of the box
			int x = iCenterX - 1;
			// Each scan walks outward from the center while the fill color continues. The first
			// differing pixel is a border, so the limit is set one step back inside it.
			while (getRGB(rgba, iWidth, x, iCenterY) == iCrossClr)
				x--;
			iStartX = x + 1;
			//search right limit of the box
			x = iCenterX + 1;
			while (getRGB(rgba, iWidth, x, iCenterY) == iCrossClr)
				x++;
			iEndX = x - 1;
			//search upper limit of the box
			int y = iCenterY - 1;
			while (getRGB(rgba, iWidth, iCenterX, y) == iCrossClr)
				y--;
			iStartY = y + 1;
			//search lower limit of the box
			y = iCenterY + 1;
			while (getRGB(rgba, iWidth, iCenterX, y) == iCrossClr)
				y++;
			iEndY = y - 1;
			//save offset
			m_iStartX = iStartX;
			m_iStartY = iStartY;
			//paint the box checked
			chk.setSelected(true);
			chk.paint(gr);
			pg = new PixelGrabber(img, 0, 0, -1, -1, true);
			if (!pg.grabPixels()) {
				return;
			}
			rgba = (int[]) pg.getPixels();
			int iGrayClr = getClr(iCrossClr);
			//populate new raster, dithering the box background
			int iNewWidth = iEndX - iStartX + 1;
			int iNewHeight = iEndY - iStartY + 1;
			int[] newRgba = new int[iNewWidth * iNewHeight + iNewWidth];
			int iCnt;
			// iCnt flips on every pixel and restarts at 1 on each row, while iTmp flips on every
			// row. On row 0, columns 0, 2, 4 get gray; on row 1, columns 1, 3 do, giving a
			// checkerboard.
			int iTmp = 1;
			for (y = iStartY; y <= iEndY; y++) {
				iCnt = 1;
				for (x = iStartX; x <= iEndX; x++) {
					int iClr = getRGB(rgba, iWidth, x, y);
					if (iClr == iCrossClr) {
						newRgba[(y - iStartY) * iNewWidth + (x - iStartX)] =
							iCnt == iTmp ? iGrayClr : iCrossClr;
					} else {
						// Pixels that differ from the fill, such as the check mark and border, are
						// lightened through getClr.
						newRgba[(y - iStartY) * iNewWidth + (x - iStartX)] =
							getClr(iClr);
					}
					iCnt = iCnt == 0 ? 1 : 0;
				}
				iTmp = iTmp == 0 ? 1 : 0;
			}
			//image from array
			Image newImg =
				createImage(
					new MemoryImageSource(
						iNewWidth,
						iNewHeight,
						newRgba,
						0,
						iNewWidth));
			//Icon
			m_icnGray = new ImageIcon(newImg);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * super.paint draws the selected look, since eUndefined keeps the superclass selected, and the
	 * gray box is drawn over it.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (m_b3State && m_iState == eUndefined) {
			if (m_icnGray == null)
				getGrayIcon();
			m_icnGray.paintIcon(this, g, m_iStartX, m_iStartY);
		}
	}
	
	/**
	 * Runs once: the 10 by 10 dialog-unit size is converted through DlgUnits.dlusToPixels for this
	 * component, and margins are cleared.
	 */
	void checkStandardSize() {
		if (m_standardSize == null) {
			m_standardSize = new Dimension(10, 10);
			DlgUnits.dlusToPixels(this, m_standardSize);
			setMargin(new Insets(0, 0, 0, 0));
		}
	}
	
	public Dimension getMinimumSize() {
		if (!isVisible()) {
			return new Dimension(0, 0);
		}
		
		checkStandardSize();
		
		// Icon-less boxes take the standard height and the larger of the standard and superclass
		// widths; for example, a standard width of 15 and a superclass width of 60 give 60.
		if (m_standardSize != null  &&  getIcon() == null) {
			Dimension p = new Dimension(m_standardSize);
			int width = super.getMinimumSize().width;
			if (width > p.width) {
				p.width = width;
			}
			return p;
		}
		
		return super.getMinimumSize();
	}	
	
	public Dimension getPreferredSize() {
		// Width comes from the superclass, but height is pinned to the minimum height so the box
		// does not grow taller.
		return isVisible() ? new Dimension(super.getPreferredSize().width, getMinimumSize().height) : new Dimension(0, 0);
	}
	
	public Dimension getMaximumSize() {
		return isVisible() ? new Dimension(super.getMaximumSize().width, getMinimumSize().height) : new Dimension(0, 0);
	}

}
