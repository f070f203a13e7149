package com.f1j.swing.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.paint.Palette;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.junit.Test;

/** The colour picker of the format toolbars and tabs, driven by the keyboard. */
public class ColorPickerTest
{
	private static void press(ColorPicker picker, int keyCode)
	{
		// the key listener of the picker, as the focused picker gets the key from the focus manager
		KeyEvent e = new KeyEvent(picker, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				keyCode, KeyEvent.CHAR_UNDEFINED);
		KeyListener[] listeners = picker.getKeyListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].keyPressed(e);
	}

	@Test
	public void choosingASwatchGivesItsPaletteIndexAndTellsTheListener()
	{
		ColorPicker picker = new ColorPicker(null, new Palette(), 0, 0, false);
		final List<String> commands = new ArrayList<String>();
		picker.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				commands.add(e.getActionCommand());
			}
		}, "\033" + 42);

		// the keyboard starts on the automatic button: down to the first swatch, right, choose
		press(picker, KeyEvent.VK_DOWN);
		press(picker, KeyEvent.VK_RIGHT);
		press(picker, KeyEvent.VK_ENTER);

		assertEquals(9, picker.getColorIndex());
		assertFalse(picker.isExtendedColor());
		assertEquals(1, commands.size());
		assertEquals("\033" + 42, commands.get(0));
	}

	@Test
	public void theExtendedButtonIsAChoiceWithoutPaletteIndex()
	{
		ColorPicker picker = new ColorPicker(null, new Palette(), 0, -1, false);
		picker.setColorIndex(12);

		press(picker, KeyEvent.VK_UP);
		press(picker, KeyEvent.VK_SPACE);

		assertTrue(picker.isExtendedColor());
		assertTrue(picker.isColorDefined());
		assertEquals(ColorPicker.kUndefined, picker.getColorIndex());
	}

	@Test
	public void aSimplePatternPopupHoldsTheShortPatternGrid()
	{
		assertEquals(17, new PatternChooserPopup(null, true).getChooser().getNumItems());
		assertEquals(48, new PatternChooserPopup(null, false).getChooser().getNumItems());
	}

	@Test
	public void theTitleOfAnInternalFrameWithButtonsWithoutSystemMenuPaints()
	{
		JInternalFrame frame = new JInternalFrame("Sheet1", true, true, true, true);
		frame.setUI(new InternalFrameNoSysUI(frame));
		frame.setSize(200, 100);
		JComponent pane = ((BasicInternalFrameUI) frame.getUI()).getNorthPane();
		pane.setSize(200, 20);
		Graphics g = new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB).getGraphics();
		pane.paint(g);
		g.dispose();
		assertEquals(3, pane.getComponentCount());
	}

	@Test
	public void aColumnInsertedWithoutAColumnModelTakesItsPlaceInTheModel()
	{
		InsertableTableModel model = new InsertableTableModel();
		model.addColumn("a", new Object[] { "a0" });
		model.addColumn("b", new Object[] { "b0" });

		assertEquals(1, model.insertColumn(1, "x", new Object[] { "x0" }));
		assertEquals("a x b", model.getColumnName(0) + " " + model.getColumnName(1) + " " + model.getColumnName(2));
		assertEquals("x0", model.getValueAt(0, 1));
	}
}
