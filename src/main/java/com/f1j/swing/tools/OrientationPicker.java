package com.f1j.swing.tools;

import com.f1j.paint.AlignFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Chooses the orientation of text: none, stacked top to bottom, turned counterclockwise or
 * clockwise. Each button shows the direction the text runs; a choice is written to the format.
 */
public class OrientationPicker extends JPanel implements ActionListener
{
	/**
	 * The array index is the button index and the case in OrientationButton.paintComponent.
	 * Reordering the array means reordering those cases.
	 */
	private static final AlignFormat.EOrientation[] s_orientations = {AlignFormat.eOrientationNone,
			AlignFormat.eOrientationTopToBottom, AlignFormat.eOrientationCounterClockwise,
			AlignFormat.eOrientationClockwise};

	private final AlignFormat m_format;
	private final JToggleButton[] m_buttons = new JToggleButton[s_orientations.length];

	public OrientationPicker(AlignFormat format)
	{
		super(new GridLayout(1, s_orientations.length, 4, 0));
		m_format = format;
		// The group keeps at most one button selected.
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < s_orientations.length; i++)
		{
			m_buttons[i] = new OrientationButton(i);
			m_buttons[i].addActionListener(this);
			group.add(m_buttons[i]);
			add(m_buttons[i]);
		}
		update();
	}

	/** Shows the orientation of the format. */
	public void update()
	{
		AlignFormat.EOrientation o = m_format.getOrientation();
		for (int i = 0; i < s_orientations.length; i++)
			m_buttons[i].setSelected(o != null && o.getValue() == s_orientations[i].getValue());
	}

	public void actionPerformed(ActionEvent e)
	{
		// The pressed button's orientation is written to the format at once.
		for (int i = 0; i < m_buttons.length; i++)
			if (e.getSource() == m_buttons[i])
				m_format.setOrientation(s_orientations[i]);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (int i = 0; i < m_buttons.length; i++)
			m_buttons[i].setEnabled(enabled);
	}

	/** A button that draws the run of text for its orientation as a line of dots. */
	private static class OrientationButton extends JToggleButton
	{
		private final int m_nIndex;

		OrientationButton(int nIndex)
		{
			m_nIndex = nIndex;
			setPreferredSize(new Dimension(32, 32));
			setFocusPainted(false);
		}

		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			g.setColor(isEnabled() ? Color.black : Color.gray);
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			// The 5 dots lie 4 pixels apart, at offsets -8 to 8 from the centre.
			int n = 5;
			for (int i = 0; i < n; i++)
			{
				int d = (i - n / 2) * 4;
				int x, y;
				switch (m_nIndex)
				{
				case 1: // stacked: top to bottom
					x = cx;
					y = cy + d;
					break;
				case 2: // counterclockwise: bottom to top
					x = cx;
					y = cy - d;
					break;
				case 3: // clockwise: top to bottom, turned
					x = cx + 1;
					y = cy + d;
					break;
				default: // none: left to right
					x = cx + d;
					y = cy;
					break;
				}
				// Each dot is a 3 by 3 square centred on its point.
				g.fillRect(x - 1, y - 1, 3, 3);
			}
			// The first character is marked larger, so the direction shows.
			int first = -(n / 2) * 4;
			// With first = -8, the large mark is drawn 8 pixels before the centre in the run's
			// direction: left for none, bottom for counterclockwise, top otherwise. It is drawn at
			// cx even for clockwise.
			int fx = m_nIndex == 0 ? cx + first : cx;
			int fy = m_nIndex == 0 ? cy : (m_nIndex == 2 ? cy - first : cy + first);
			g.fillRect(fx - 2, fy - 2, 5, 5);
		}
	}
}
