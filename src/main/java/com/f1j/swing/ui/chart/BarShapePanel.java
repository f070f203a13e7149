package com.f1j.swing.ui.chart;

import com.f1j.swing.tools.ContainerImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The four shapes of the bars of a 3-D bar or column chart, as pictures to choose from: box,
 * pyramid, cylinder and cone. A pyramid has its top drawn to a point, a cylinder many sides.
 */
class BarShapePanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private static final int kBox = 0;
	private static final int kPyramid = 1;
	private static final int kCylinder = 2;
	private static final int kCone = 3;

	private final ContainerImpl m_tab;
	/**
	 * The index of a button equals its shape constant, since button i gets ShapeIcon(i).
	 */
	private final JToggleButton[] m_buttons = new JToggleButton[4];

	BarShapePanel(ContainerImpl tab)
	{
		super(new GridLayout(1, 4, 6, 0));
		m_tab = tab;
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < m_buttons.length; i++)
		{
			m_buttons[i] = new JToggleButton(new ShapeIcon(i));
			m_buttons[i].setFocusPainted(true);
			m_buttons[i].addActionListener(this);
			group.add(m_buttons[i]);
			add(m_buttons[i]);
		}
		// The group keeps exactly one button selected. Box is the start, meaning neither pyramid
		// nor cylinder.
		m_buttons[kBox].setSelected(true);
	}

	/** Selects the shape of the given kind. */
	void select(boolean bPyramid, boolean bCylinder)
	{
		// A cone is pyramid and cylinder together: (true, true) selects 3, (false, true) selects
		// 2, (false, false) selects the box.
		int i = bPyramid ? (bCylinder ? kCone : kPyramid) : (bCylinder ? kCylinder : kBox);
		m_buttons[i].setSelected(true);
	}

	boolean isPyramid()
	{
		// The cone counts here and in isCylinder(), so the two flags restore it through select().
		return m_buttons[kPyramid].isSelected() || m_buttons[kCone].isSelected();
	}

	boolean isCylinder()
	{
		return m_buttons[kCylinder].isSelected() || m_buttons[kCone].isSelected();
	}

	public void actionPerformed(ActionEvent e)
	{
		m_tab.setModified(true);
	}

	/** A picture of a bar shape. */
	private static class ShapeIcon implements Icon
	{
		private static final int kW = 28, kH = 40;
		private final int m_nShape;

		ShapeIcon(int nShape)
		{
			m_nShape = nShape;
		}

		public int getIconWidth()
		{
			return kW;
		}

		public int getIconHeight()
		{
			return kH;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color fill = c.isEnabled() ? new Color(0x6f, 0x8f, 0xcf) : Color.lightGray;
			Color edge = c.isEnabled() ? Color.darkGray : Color.gray;
			// Keep a 4-pixel margin: in the 28×40 icon the shape spans 20×32, and mid is x + 14.
			int left = x + 4, right = x + kW - 4, top = y + 4, bottom = y + kH - 4;
			int mid = (left + right) / 2;
			int e = 6; // height of the ellipses of round shapes
			switch (m_nShape)
			{
			case kBox:
				g.setColor(fill);
				g.fillRect(left, top, right - left, bottom - top);
				g.setColor(edge);
				g.drawRect(left, top, right - left, bottom - top);
				break;
			case kPyramid:
			{
				int[] xs = { mid, right, left };
				int[] ys = { top, bottom, bottom };
				g.setColor(fill);
				g.fillPolygon(xs, ys, 3);
				g.setColor(edge);
				g.drawPolygon(xs, ys, 3);
				g.drawLine(mid, top, mid + 2, bottom);
				break;
			}
			case kCylinder:
				g.setColor(fill);
				// The body runs from half an ellipse below top to half above bottom, so the two
				// ellipses cap it.
				g.fillRect(left, top + e / 2, right - left, bottom - top - e);
				g.fillOval(left, bottom - e, right - left, e);
				g.setColor(fill.brighter());
				g.fillOval(left, top, right - left, e);
				g.setColor(edge);
				g.drawOval(left, top, right - left, e);
				g.drawLine(left, top + e / 2, left, bottom - e / 2);
				g.drawLine(right, top + e / 2, right, bottom - e / 2);
				// Angles 180 to 360 draw only the lower half of the base ellipse, the front edge.
				g.drawArc(left, bottom - e, right - left, e, 180, 180);
				break;
			default: // cone
			{
				int[] xs = { mid, right, left };
				int[] ys = { top, bottom - e / 2, bottom - e / 2 };
				g.setColor(fill);
				g.fillPolygon(xs, ys, 3);
				g.fillOval(left, bottom - e, right - left, e);
				g.setColor(edge);
				g.drawLine(mid, top, right, bottom - e / 2);
				g.drawLine(mid, top, left, bottom - e / 2);
				g.drawArc(left, bottom - e, right - left, e, 180, 180);
			}
			}
		}
	}
}
