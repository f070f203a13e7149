/*
 * Shows a tabbed dialog for editing a fill format on a clone, so the caller's format changes only
 * through afterSetTabs. The constructor clones the given format into m_format, adds the pages
 * chosen by a bit mask, and disables OK. Pages edit m_format and call updateSample to repaint the
 * preview. afterSetTabs copies the clone back into m_originalFormat. The preview panel holds the
 * adapter lock while it reads m_format and paints a square with no fill, a solid fill, or a brush
 * built from the format's properties.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.Brush;
import com.f1j.drawing.FillFormat;
import com.f1j.drawing.FillFormatImpl;
import com.f1j.drawing.PropertyContainer;
import com.f1j.mvc.UndoableEdit;
import com.f1j.paint.DC;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.swing.tools.JPanel;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

// ================================================================
// FillEffectsDlg
// ================================================================
public class FillEffectsDlg extends com.f1j.swing.ui.drawing.TabDialog {

	// page ids
	public static final int kAllPages = 0xFFFF;
	/**
	 * Bit tested by addPages; kAllPages (0xFFFF) includes it, so the format-only constructor gets
	 * the pattern page.
	 */
	public static final int kPatternsPage = 0x1;

	// ----------------------------------------------------------------
	// defaultIndex -- the index of the tabbed page that is chosen by
	//  default when viewing this dialog
	// ----------------------------------------------------------------
	static int s_nDefaultIndex = 0;

	// ----------------------------------------------------------------
	// dialog structure
	// ----------------------------------------------------------------
	public FillFormat m_originalFormat;
	/**
	 * Working copy cloned from m_originalFormat; pages and the sample panel read and change it,
	 * and afterSetTabs writes it back.
	 */
	public FillFormat m_format;
	/**
	 * Stays null until the resource layout asks createCustomControl for the sample control, and
	 * updateSample dereferences it, so repaint requests must come after the layout is built.
	 */
	private SampleFrame m_sample;

	// ----------------------------------------------------------------
	// FillEffectsDlg()
	// ----------------------------------------------------------------
	public FillEffectsDlg(DrawingClient client, FormatBase format) {
		// Requests every page by passing kAllPages.
		this(client, kAllPages, format);
	}

	// ----------------------------------------------------------------
	// FillEffectsDlg(pageMask)
	// ----------------------------------------------------------------
	public FillEffectsDlg(DrawingClient client, int pageMask, FormatBase format) {
		// m_dg, used by the clone below, comes from the superclass, so it can be read only after
		// this call returns.
		super(client, true, 1073872955, Resources.rscFillEffectsDlg,
				Resources.rscFillEffectsDlg);
		// The cast requires format to be a FillFormat; any other FormatBase throws
		// ClassCastException here.
		m_originalFormat = (FillFormat) format;
		// The clone uses the drawing group's null copy info, and afterSetTabs uses the same info
		// when copying back.
		m_format = (FillFormat) m_originalFormat
				.clone(m_dg.getDrawingModelImpl().m_dgg.getNullCopyInfo());
		// Pages are added after m_format is set, so a page built with this dialog can already
		// reach the working copy.
		addPages(pageMask);
		// OK starts disabled, and no code in this class enables it again.
		getOkButton().setEnabled(false);
	}

	// ----------------------------------------------------------------
	// addPages
	// ----------------------------------------------------------------
	protected void addPages(int pageMask) {
		// Only the pattern page is known here; other bits in the mask add nothing.
		if ((pageMask & kPatternsPage) != 0)
			addTab(new TabPattern(this));
	}

	// ----------------------------------------------------------------
	// afterSetTabs
	// ----------------------------------------------------------------
	protected void afterSetTabs() {
		// Copies into the caller's existing object rather than replacing the reference, so anyone
		// holding m_originalFormat sees the edits.
		m_originalFormat.copy((Const) m_format, m_dg.getDrawingModelImpl().m_dgg
				.getNullCopyInfo());
	}

	// ----------------------------------------------------------------
	// getDefaultIndex
	// ----------------------------------------------------------------
	protected int getDefaultIndex() {
		// The index is static, so the tab last chosen in any instance becomes the default for the
		// next one.
		return s_nDefaultIndex;
	}

	// ----------------------------------------------------------------
	// setDefaultIndex
	// ----------------------------------------------------------------
	protected void setDefaultIndex(int nIndex) {
		// Updates the shared static index for all later dialogs of this class.
		s_nDefaultIndex = nIndex;
	}

	// ----------------------------------------------------------------
	// createUndoableEdit
	// ----------------------------------------------------------------
	protected UndoableEdit createUndoableEdit() throws F1Exception {
		// Resources come from the client's group and supply the localized label for the undo
		// entry.
		Resources resources = Resources
				.lockAndGetResources(m_client.getAdapter().getGroup());
		// The edit is built from the drawing view and carries the same command label that
		// FormatObjectDlg uses.
		return com.f1j.drawing.UndoableEdit.getPropertiesEdit(m_dg.getDrawingModelImpl().getView(), resources
				.getString(Resources.cmdFormatObject));
	}

	// ----------------------------------------------------------------
	// createCustomControl -- creates controls and sets variables
	// ----------------------------------------------------------------
	public JComponent createCustomControl(RscDialog rdlg) {
		// Only the sample control is built here; every other resource id goes to the superclass.
		switch (rdlg.m_nID) {
		case 1073872961:
			m_sample = new SampleFrame(this);
			return m_sample;
		default:
			return super.createCustomControl(rdlg);
		}
	}

	// ----------------------------------------------------------------
	// updateSample
	// ----------------------------------------------------------------
	public void updateSample() {
		// Repainting runs SampleFrame.paint, which rereads m_format, so the preview shows the
		// working copy's latest state.
		m_sample.repaint();
	}

	// ================================================================
	// SampleFrame
	// ================================================================
	public static class SampleFrame extends JPanel {
		/**
		 * Gives paint access to the dialog's working format and adapter.
		 */
		private final FillEffectsDlg m_owner;
		/**
		 * Reused on every paint for non-solid fills instead of building a new brush each time.
		 */
		private Brush m_drawingBrush;
		/**
		 * Reused scratch container, refilled from the format on each non-solid paint.
		 */
		private PropertyContainer m_props;

		// ----------------------------------------------------------------
		// SampleFrame
		// ----------------------------------------------------------------
		public SampleFrame(FillEffectsDlg owner) {
			m_owner = owner;
			m_drawingBrush = new Brush();
			m_props = new PropertyContainer();
			// Preferred and minimum sizes are both 75x75, so layout never shrinks the preview
			// below that.
			setMinSize(75, 75);

		}

		// ----------------------------------------------------------------
		// setMinSize
		// ----------------------------------------------------------------
		private void setMinSize(int nWidth, int nHeight) {
			Dimension dim = new Dimension(nWidth, nHeight);
			setPreferredSize(dim);
			setMinimumSize(dim);
		}

		// ----------------------------------------------------------------
		// paint
		// ----------------------------------------------------------------
		public void paint(Graphics g) {
			// The base painting runs first and the fill square is drawn over it.
			super.paint(g);
			Adapter adapter = m_owner.getAdapter();
			// The lock covers the whole drawing; finally releases it even if reading the format or
			// drawing throws.
			adapter.getLock();
			try {
				DC dc = adapter.getDC(this, g, m_owner.getAdapter(), false);   
				Dimension dim = getSize();
				// Side of the largest square that fits: a 120x80 panel gives n = 80.
				int n = dim.width < dim.height ? dim.width : dim.height;

				// An invisible fill draws the square with no fill, a solid one uses setFill(1, 2,
				// 2), and anything else needs a brush.
				if (!m_owner.m_format.isVisible()) {
					dc.setNullFill();
				} else if (m_owner.m_format.isSolid()) {
					dc.setFill(1, 2, 2);
				} else {
					// The cast requires the working format to be a FillFormatImpl whenever the
					// fill is visible and not solid.
					FillFormatImpl fillFormat = (FillFormatImpl) m_owner.m_format;
					// Loads the format's current properties into the reused container before the
					// two overrides below.
					fillFormat.getProperties(m_props, true);
					// Sets property 386 to 1.0 in the container only; the format itself is left
					// unchanged.
					m_props
							.putDouble(
									(short) 386,
									1.0);
					// Sets property 388 to 1.0 in the container, again without touching the
					// format.
					m_props
							.putDouble(
									(short) 388,
									1.0);
					// The format updates the container's color entries before the brush reads
					// them.
					m_owner.m_format.updateMSOColors(m_props);
					// The brush is built from the container, so the overrides above apply to the
					// preview only.
					m_drawingBrush.set(fillFormat.getDrawingGroup(), m_props);
					dc.setFill(m_drawingBrush);
				}
				// Draws the n by n square from the top-left corner, so it fills the full height of
				// a wide panel and the full width of a tall one.
				dc.rectangle(0, 0, n, n);
				// The DC is released before the lock, while the adapter is still held.
				adapter.release(dc);
			} finally {
				adapter.releaseLock();
			}
		}
	}

}
