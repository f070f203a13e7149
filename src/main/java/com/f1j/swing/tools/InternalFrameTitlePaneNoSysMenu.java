/*
 * Title bar for internal frames that has the minimize, maximize and close buttons but no system
 * menu. installTitlePane builds it from the defaults, actions and buttons, and the layout comes
 * from LocalTitlePaneLayout. paintComponent fills the background in the selected or unselected
 * color, then draws the title left of the first button, cut to fit by getTitle. The menu hooks and
 * enableActions are left empty.
 */
package com.f1j.swing.tools;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

public class InternalFrameTitlePaneNoSysMenu extends BasicInternalFrameTitlePane {

    public InternalFrameTitlePaneNoSysMenu(JInternalFrame w) {
        super(w);
    }

    /**
     * Skips the superclass listener and system menu setup; the defaults, the title buttons with
     * their actions and the local layout are installed.
     */
    protected void installTitlePane() {
        installDefaults();
        createActions();
        setLayout(this.createLayout());
        createButtons();
        add(iconButton);
        add(maxButton);
        add(closeButton);
    }

    protected void addSystemMenuItems(javax.swing.JMenu systemMenu) {
        // No system menu items.
        return;
    }

    protected void showSystemMenu() {
        // No system menu.
        return;
    }

    public void paintComponent(Graphics g) {
        paintTitleBackground(g);

        // With no title only the background is painted.
        if (frame.getTitle() != null) {
            boolean isSelected = frame.isSelected();
            Font f = g.getFont();
            g.setFont(getFont());
            if (isSelected) {
                g.setColor(selectedTextColor);
            } else {
                g.setColor(notSelectedTextColor);
            }

            // Center text vertically.
            FontMetrics fm = g.getFontMetrics();
            // This centers the text box vertically; e.g. height 20, ascent 12, leading 0, descent
            // 3 gives a baseline of (20 + 12 - 0 - 3) / 2 = 14.
            int baseline = (getHeight() + fm.getAscent() - fm.getLeading() - fm.getDescent()) / 2;
            int titleX;
            int titleW;

            Rectangle rect = new Rectangle(0, 0, 0, 0);
            // The title's right limit is the bounds of the first button the frame allows, checked
            // in icon, maximize, close order; with none the rectangle stays at x 0.
            if (frame.isIconifiable()) {
                rect = iconButton.getBounds();
            } else if (frame.isMaximizable()) {
                rect = maxButton.getBounds();
            } else if (frame.isClosable()) {
                rect = closeButton.getBounds();
            }

            String title = frame.getTitle();

            // An x of 0 means no button limits the title, so it may run to the frame's inner right
            // edge.
            if (rect.x == 0) {
                rect.x = frame.getWidth() - frame.getInsets().right;
            }

            titleX = 2;
            // This leaves a 3-pixel gap before the limit; e.g. a limit at x 100 gives 100 - 2 - 3
            // = 95 pixels for the text.
            titleW = rect.x - titleX - 3;

            g.drawString(this.getTitle(frame.getTitle(), fm, titleW), titleX, baseline);
            // Restoring the caller's font keeps the font change local to this paint.
            g.setFont(f);
        }
    }

    protected LayoutManager createLayout() {
        return new LocalTitlePaneLayout(this);
    }

    // No actions to enable.
    protected void enableActions() {
        return;
    }

    protected javax.swing.JButton getCloseButton() {
        return closeButton;
    }

    protected JInternalFrame getFrame() {
        return frame;
    }

    protected javax.swing.JButton getIconButton() {
        return iconButton;
    }

    protected javax.swing.JButton getMaxButton() {
        return maxButton;
    }

    protected void paintTitleBackground(Graphics g) {
        if (frame.isSelected()) {
            g.setColor(selectedTitleColor);
        } else {
            g.setColor(notSelectedTitleColor);
        }
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * This adds character widths after the ellipsis width until the sum goes past the space, then
     * keeps only the characters before that one; e.g. space 50, ellipsis 9, characters 8 each:
     * after 5 characters the sum is 49, the sixth makes 57, so 5 characters plus "..." are drawn.
     * A null or empty title gives "".
     */
    protected String getTitle(String title, FontMetrics fm, int availableWidth) {
        if (title != null && ! title.equals("")) {
            int titleW = SwingUtilities.computeStringWidth(fm, title);
            final String ellipsis = "...";

            if (titleW > availableWidth) {
                int ellipsisW = SwingUtilities.computeStringWidth(fm, ellipsis);
                int totalWidth = ellipsisW;
                int nChars;

                for (nChars = 0; nChars < title.length(); nChars++) {
                    totalWidth += fm.charWidth(title.charAt(nChars));
                    if (totalWidth > availableWidth) {
                        break;
                    }
                }
                title = title.substring(0, nChars) + ellipsis;
            }

            return title;
        } else {
            return "";
        }
    }

}
