package com.f1j.swing.tools;

import com.f1j.util.Group;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A number field with up and down arrows that step the value by the increment within the
 * minimum and maximum. Listeners hear an action event for each step.
 */
public class NumberWheel extends JPanel implements ActionListener
{
	private final NumberTextField m_field;
	private final BasicArrowButton m_btnUp;
	private final BasicArrowButton m_btnDown;
	private final double m_dMin;
	private final double m_dMax;
	private final double m_dIncrement;
	private Vector m_vctListeners;

	public NumberWheel(Group group, double dValue, double dMin, double dMax, double dIncrement)
	{
		super(new BorderLayout());
		// Bounds given in the wrong order are swapped.
		m_dMin = Math.min(dMin, dMax);
		m_dMax = Math.max(dMin, dMax);
		// A zero increment becomes 1. The sign is dropped because the arrows give the direction.
		m_dIncrement = dIncrement == 0 ? 1 : Math.abs(dIncrement);
		// Fractions are typed only when the increment has one; an increment of 0.5 allows 2.5.
		m_field = new NumberTextField(group, m_dIncrement == Math.rint(m_dIncrement));
		m_field.setRange(m_dMin, m_dMax);
		// The width is the digit count of the maximum's whole part, at least 3, plus one. A
		// maximum of 1000 gives 5 columns.
		m_field.setColumns(Math.max(Long.toString((long) m_dMax).length(), 3) + 1);
		m_btnUp = new BasicArrowButton(SwingConstants.NORTH);
		m_btnDown = new BasicArrowButton(SwingConstants.SOUTH);
		m_btnUp.addActionListener(this);
		m_btnDown.addActionListener(this);
		JPanel arrows = new JPanel(new GridLayout(2, 1));
		arrows.add(m_btnUp);
		arrows.add(m_btnDown);
		arrows.setPreferredSize(new Dimension(16, 0));
		add(m_field, BorderLayout.CENTER);
		add(arrows, BorderLayout.EAST);
		m_field.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_UP)
					step(1);
				else if (e.getKeyCode() == KeyEvent.VK_DOWN)
					step(-1);
			}
		});
		// The initial value is clamped into the range.
		setValue(clamp(dValue));
	}

	public NumberTextField getTextField()
	{
		return m_field;
	}

	private double clamp(double d)
	{
		return Math.max(m_dMin, Math.min(m_dMax, d));
	}

	void step(int nDirection)
	{
		double d;
		// Stepping an empty field shows the minimum without applying the increment.
		if (isEmpty())
			d = m_dMin;
		else
		{
			try
			{
				// Both ',' and '.' count as the decimal separator here in any locale. Unreadable
				// text steps from the minimum.
				d = Double.parseDouble(m_field.getText().trim().replace(',', '.'));
			}
			catch (NumberFormatException e)
			{
				d = m_dMin;
			}
			// BigDecimal avoids binary drift, so 0.1 + 0.2 gives 0.3. BigDecimal.valueOf rejects
			// NaN and infinity, so those add as plain doubles.
			d = clamp(Double.isNaN(d) || Double.isInfinite(d) ? d + nDirection * m_dIncrement
				: BigDecimal.valueOf(d).add(BigDecimal.valueOf(nDirection * m_dIncrement)).doubleValue());
		}
		setValue(d);
		// Listeners hear every step, even one clamped to an unchanged value.
		fireAction();
	}

	public void actionPerformed(ActionEvent e)
	{
		if (!isEnabled())
			return;
		step(e.getSource() == m_btnUp ? 1 : -1);
	}

	public void addActionListener(ActionListener l)
	{
		if (m_vctListeners == null)
			m_vctListeners = new Vector();
		m_vctListeners.addElement(l);
		// Listeners also join the text field, so Enter there reaches them with the field as the
		// source.
		m_field.addActionListener(l);
	}

	public void removeActionListener(ActionListener l)
	{
		if (m_vctListeners != null)
			m_vctListeners.removeElement(l);
		m_field.removeActionListener(l);
	}

	private void fireAction()
	{
		if (m_vctListeners == null)
			return;
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
		// A copy is walked, so listeners may add or remove listeners while being told.
		Vector v = (Vector) m_vctListeners.clone();
		for (int i = 0; i < v.size(); i++)
			((ActionListener) v.elementAt(i)).actionPerformed(e);
	}

	/** Returns the value; an empty or unreadable field gives the minimum. */
	public double getValue()
	{
		try
		{
			// getDouble throws for out-of-range or non-whole text. The fallback clamps the raw
			// number instead, so 150 with a maximum of 100 gives 100.
			return isEmpty() ? m_dMin : clamp(m_field.getDouble());
		}
		catch (DialogDataException e)
		{
			try
			{
				return clamp(Double.parseDouble(m_field.getText().trim().replace(',', '.')));
			}
			catch (NumberFormatException ex)
			{
				return m_dMin;
			}
		}
	}

	public void setValue(double d)
	{
		m_field.setValue(d);
	}

	public String getText()
	{
		return m_field.getText();
	}

	public void setText(String text)
	{
		m_field.setText(text);
	}

	public boolean isEmpty()
	{
		return m_field.isEmpty();
	}

	public void setEmpty()
	{
		m_field.setText("");
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_field.setEnabled(enabled);
		m_btnUp.setEnabled(enabled);
		m_btnDown.setEnabled(enabled);
	}

	public void setFont(java.awt.Font font)
	{
		super.setFont(font);
		// This may run from the JPanel constructor, before m_field is set.
		if (m_field != null)
			m_field.setFont(font);
	}

	public void requestFocus()
	{
		m_field.requestFocus();
	}
}
