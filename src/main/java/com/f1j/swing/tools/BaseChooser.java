package com.f1j.swing.tools;

import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Base of the choosers (font, number format) that show their choice in a sample: the sample is
 * the custom control of the sample id and is painted by the chooser.
 */
public abstract class BaseChooser extends ContainerImpl
{
	/** The control id of the sample in the chooser layouts. */
	private static final int kSampleID = com.f1j.stdgui.tools.Resources.ctlSample;

	/**
	 * Created with the chooser, before the layout asks for it, so getSample never returns null.
	 */
	private final Sample m_sample = new Sample();

	public BaseChooser(Container parent, int nIDLayout, int nIDText)
	{
		super(parent, com.f1j.stdgui.tools.Resources.lockAndGetResources(parent.getGroup()),
				nIDLayout, nIDText);
	}

	public Sample getSample()
	{
		return m_sample;
	}

	public JComponent createCustomControl(RscDialog rscControl)
	{
		// Only the sample id is served here; every other id goes to the base class.
		if (rscControl.m_nID == kSampleID)
			return m_sample;
		return super.createCustomControl(rscControl);
	}

	/** Draws the sample of the current choice. */
	protected abstract void paintSample(Graphics g);

	/** Shows the current choice in the sample. */
	protected void updateCtrls()
	{
		m_sample.repaint();
	}

	/** The sample area of a chooser. */
	public class Sample extends JComponent
	{
		/**
		 * Used until setSampleDimensions is called.
		 */
		private Dimension m_size = new Dimension(100, 60);

		Sample()
		{
			setBorder(BorderFactory.createLoweredBevelBorder());
			setOpaque(true);
		}

		/** Sets the preferred size in pixels. */
		public void setSampleDimensions(int width, int height)
		{
			m_size = new Dimension(width, height);
			// The layout must be redone for a new preferred size to take effect.
			revalidate();
		}

		public Dimension getPreferredSize()
		{
			// Returns a copy, so callers cannot change the stored size.
			return new Dimension(m_size);
		}

		public Dimension getMinimumSize()
		{
			// Minimum equals preferred, so layouts do not shrink the sample.
			return getPreferredSize();
		}

		protected void paintComponent(Graphics g)
		{
			// Filled first because the component is opaque and must paint its whole area;
			// paintSample then draws over it.
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			paintSample(g);
		}
	}
}
