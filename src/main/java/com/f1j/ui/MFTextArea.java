/*
 * Wraps a multi-format text editor and an optional scroll component as one text area: geometry and
 * focus calls go to the scroll component when there is one, and text, selection and style calls go
 * to the editor. The instance registers itself as a listener on the editor and on every synced
 * text area. Each edit reported to update is mirrored into the editor and all synced areas, and a
 * re-entry flag stops those mirrored edits from echoing back. When auto-size is on, resize
 * measures the formatted text, applies the minimum and maximum bounds, the alignment and the
 * optional sizer, and then sets the bounds.
 */
package com.f1j.ui;

import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.FontFormatImpl;
import com.f1j.paint.MFText;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;

import java.awt.Dimension;
import java.util.Vector;

/**
 * Text area that adds support for multi-format text (also known as
 * rich text format or RTF).
 */
public class MFTextArea
    implements TextArea, TextAreaListener
{
    /**
     * Receives every text, selection and style call; it is also the default target for geometry
     * when no scroll component was given.
     */
    private MFTextAreaIF m_edt;
    /**
     * Optional wrapper around the editor; when it is not null, bounds, preferred size and focus
     * are taken from it instead of the editor.
     */
    private Component m_scroll;
    private boolean m_bAutoSize = false;
    /**
     * Minimum and maximum areas for auto-size, stored as x, y, width and height; null means no
     * limit on that side.
     */
    private Rectangle m_rctMin;
    private Rectangle m_rctMax;
    /**
     * Provides the lock and takes back device contexts obtained from the editor during measuring.
     */
    private Adapter m_Adapter;
    /**
     * Only used if component has sizer specified.
     */
    private MFTextAreaSizerIF m_Sizer = null;
    /**
     * Only used if component has sizer specified.
     */
    private Rectangle m_rctSizer;


    /**
     * The scroll component may be null; registering as a listener here routes the editor's own
     * edits through update so synced areas follow them.
     */
    public MFTextArea(Adapter adapter, MFTextAreaIF e, Component s) {
        m_Adapter = adapter;
        m_edt = e;
        m_scroll = s;
        m_edt.addListener(this);
    }


    /**
     * Delegates to the adapter; each call should be paired with releaseLock.
     */
    public void getLock() {
        m_Adapter.getLock();
    }


    public void releaseLock() {
        m_Adapter.releaseLock();
    }


    public char charAt(int index) {
        return m_edt.charAt(index);
    }


    public void setSizer(MFTextAreaSizerIF sizer) {
        m_Sizer = sizer;
    }


    public void destroy() {
        m_edt.destroy();
    }


    public void setScale(int s) {
        m_edt.setScale(s);
    }


    public void getBounds(Rectangle r) {
        if (m_scroll == null)
            m_edt.getBounds(r);
        else
            m_scroll.getBounds(r);
    }


    public void setBounds(int x, int y, int w, int h) {
        if (m_scroll == null)
            m_edt.setBounds(x, y, w, h);
        else
            m_scroll.setBounds(x, y, w, h);
    }


    /**
     * Offers the measured rectangle to the sizer and copies the sizer's answer back into
     * rctNewSize when it accepts. The last rectangle offered is cached, so offering the same left,
     * top, width and height again returns false without calling the sizer.
     */
    private boolean sizer(Rect rctNewSize) {
        if (m_Sizer != null) {

            // The first call creates the cache and skips the comparison, so the sizer is always
            // consulted at least once.
            if (m_rctSizer == null)
                m_rctSizer = new Rectangle();
            else if (rctNewSize.left == m_rctSizer.x &&
                     rctNewSize.top == m_rctSizer.y &&
                     rctNewSize.getWidth() == m_rctSizer.width &&
                     rctNewSize.getHeight() == m_rctSizer.height)
                return false;

            m_rctSizer.setBounds(rctNewSize.left, rctNewSize.top,
                                 rctNewSize.getWidth(), rctNewSize.getHeight());

            // The sizer works on the cached Rectangle (x, y, width, height); an accepted result is
            // converted back to Rect edges, so x 10, width 50 becomes left 10, right 60.
            if (m_Sizer.sizeTextArea(m_rctSizer)) {
                rctNewSize.set(m_rctSizer.x, m_rctSizer.y,
                               m_rctSizer.x + m_rctSizer.width,
                               m_rctSizer.y + m_rctSizer.height);
                return true;
            }

            // When the sizer declines, the cache is reset to the offered rectangle so that the
            // next comparison is against what was offered, not against any edits the sizer made.
            m_rctSizer.setBounds(rctNewSize.left, rctNewSize.top,
                                 rctNewSize.getWidth(), rctNewSize.getHeight());
        }

        return false;
    }


    public int getSelectionEnd() {
        return m_edt.getSelectionEnd();
    }


    public int getSelectionStart() {
        return m_edt.getSelectionStart();
    }


    public final String getSelectedText() {
        return m_edt.getSelectedText();
    }


    public void setCaretPosition(int c) {
        m_edt.setCaretPosition(c);
    }


    public Dimension getPreferredSize() {
        return (m_scroll == null ? m_edt.getPreferredSize() : m_scroll.getPreferredSize());
    }


    public void requestFocus() {
        if (m_scroll == null)
            m_edt.requestFocus();
        else
            m_scroll.requestFocus();
    }


    public void setVisible(boolean v) {
        m_edt.setVisible(v);
    }


    public boolean isShowing() {
        return m_edt.isShowing();
    }


    public void select(int iStart, int iEnd) {
        m_edt.select(iStart, iEnd);
    }


    /**
     * Searches the editor's full text as returned by getText, not only the selection.
     */
    public int indexOf(char c) {
        return getText().indexOf(c);
    }


    public boolean isFocus() {
        return m_edt.isFocus();
    }


    public void replaceSelection(String s) {
        m_edt.replaceSelection(s);
    }


    public void setBoundsWithClip(int x, int y, int w, int h,
                                  int cX, int cY, int cW, int cH) {
        if (m_scroll == null)
            m_edt.setBoundsWithClip(x, y, w, h, cX, cY, cW, cH);
        else
            m_scroll.setBoundsWithClip(x, y, w, h, cX, cY, cW, cH);
    }


    public boolean setText(String t) {
        return m_edt.setTxt(t, null);
    }


    public boolean setText(String t, Font f) {
        return m_edt.setTxt(t, f);
    }


    public boolean addText(String t) {
        return m_edt.addTxt(t, null);
    }


    public boolean addText(String t, Font f) {
        return m_edt.addTxt(t, f);
    }


    public boolean insertText(String t, int iPos) {
        return m_edt.insertTxt(t, iPos, null);
    }


    public boolean insertText(String t, int iPos, Font f) {
        return m_edt.insertTxt(t, iPos, f);
    }


    public boolean setFont(Font f, int iStart, int iLength) {
        return m_edt.setFnt(f, iStart, iLength);
    }


    public boolean setHorizontalAlignment(int a) {
        return m_edt.setHorzAlign(a);
    }


    public void setWantsMouseEvents(boolean w) {
        m_edt.setWantsMouseEvents(w);
    }


    public boolean wantsMouseEvents() {
        return m_edt.wantsMouseEvents();
    }


    public String getText() {
        return m_edt.getTxt();
    }


    public void setViewData(Object viewData) {
        m_edt.setViewData(viewData);
    }


    public Object getViewData() {
        return (m_edt.getViewData());
    }


    /**
     * Kept only in this class; the editor is never told about it. Resize and the top margin use it
     * to place the text vertically.
     */
    private int m_iVertAlign = 0;


    /**
     * The default vertical alignment is 0 (top); 1 centers and 2
     * aligns to the bottom.
     * @param a the new vertical alignment
     * @return Whether or not the vertical alignment was changed.
     */
    public boolean setVerticalAlignment(int a) {

        // Only a real change triggers resize, and resize does nothing unless auto-size is on.
        if (m_iVertAlign != a) {
            m_iVertAlign = a;
            resize();
            return true;
        }

        return false;
    }


    /**
     * Applies the alignments and fonts of the style.
     * @return Whether or not anything was changed.
     */
    public boolean set(MFTextStyle s) {

        // Auto-size is switched off while the alignments and fonts are applied, so their
        // individual changes cause no resizing; one resize follows at the end if anything changed.
        boolean b = m_bAutoSize;
        m_bAutoSize = false;
        boolean c = setHorizontalAlignment(s.getHorizontalAlignment());

        if (setVerticalAlignment(s.getVerticalAlignment()))
            c = true;

        int iNum = s.getNumFonts();
        int iStart;
        int iEnd;

        for (int i = 0; i < iNum; i++) {
            // Font i covers the text from its own position up to the next font's position, and the
            // last font runs to the end of the text. For positions 0 and 5 on 12 characters, the
            // fonts cover lengths 5 and 7.
            iEnd = (i < iNum - 1
                    ? s.getFontPos(i + 1)
                    : getText().length());
            iStart = s.getFontPos(i);

            if (setFont(s.getFont(i), iStart, iEnd - iStart))
                c = true;
        }

        m_bAutoSize = b;

        if (c)
            resize();

        return c;
    }


    public boolean set(MFText m) {

        // As in set(MFTextStyle), auto-size is suspended so the text and style changes cause a
        // single resize afterwards.
        boolean b = m_bAutoSize;
        m_bAutoSize = false;
        // The style is applied whether or not setText reports a change.
        boolean c = setText(m.getText().toString()) | set(m.getStyle());
        m_bAutoSize = b;

        if (c)
            resize();

        return c;
    }


    public void get(MFTextStyle s) {
        // Horizontal alignment and font runs come from the editor, while the vertical alignment
        // comes from this object's own field.
        s.setHorizontalAlignment(m_edt.getHorzAlign());
        int a = m_iVertAlign;
        s.setVerticalAlignment(a);
        s.setRuns(m_edt.getRuns());
    }


    public MFTextRuns getRuns() {
        return (m_edt.getRuns());
    }


    public MFTextStyle getMultiFontStyle() {
        MFTextStyle s = new MFTextStyle();
        get(s);
        return s;
    }


    public void get(MFText m) {
        m.setText(getText());
        get(m.getStyle());
    }


    public MFText getMultiFontText() {
        MFText m = new MFText();
        get(m);
        return m;
    }


    /**
     * Skips setText when the text is unchanged, so no change event is produced for identical text.
     */
    public void setCheckedText(String t) {
        if (!t.equals(getText()))
            setText(t);
    }


    /**
     * Other text areas kept in step with this one; null when there are none, and update's
     * font-change bookkeeping depends on that.
     */
    private Vector m_vctSyncs;


    public void addSync(TextArea a) {

        if (m_vctSyncs == null)
            m_vctSyncs = new Vector();

        // Listening to the added area means its edits also arrive at update and are copied into
        // the editor and every other sync.
        a.addListener(this);
        m_vctSyncs.addElement(a);
    }


    public void removeSync(TextArea a) {

        if (m_vctSyncs != null) {
            m_vctSyncs.removeElement(a);
            a.removeListener(this);

            // The vector is dropped once it is empty, so the null check in update treats this area
            // as unsynced again.
            if (m_vctSyncs.size() == 0)
                m_vctSyncs = null;
        }
    }


    public void removeAllSyncs() {

        if (m_vctSyncs != null) {
            for (int i = 0; i < m_vctSyncs.size(); i++)
                ((TextArea)m_vctSyncs.elementAt(i)).removeListener(this);

            m_vctSyncs.removeAllElements();
            m_vctSyncs = null;
        }
    }


    /**
     * Also detaches from the editor, after which none of its edits reach update.
     */
    public void removeAllListeners() {
        removeAllSyncs();
        m_edt.removeListener(this);
    }


    /**
     * A font-change range that could not be selected because a target's text was still too short;
     * -1 means nothing is pending. It is retried after a later text event.
     */
    private int m_iSaveStart = -1;
    private int m_iSaveLength = -1;
    private boolean m_bFontChanged = false;


    private void setFontChange(int iStart, int iLength) {

        // Records a change only when the editor holds more than one font run; a single-font text
        // never sets the flag.
        if (!m_bFontChanged &&
            m_edt.getRuns().getNumFonts() > 1)
            m_bFontChanged = true;
    }


    /**
     * Reads and clears the flag, so a second call returns false until another qualifying font
     * change occurs.
     */
    public boolean isFontChanged() {
        boolean b = m_bFontChanged;
        m_bFontChanged = false;
        return b;
    }


    /**
     * Applies one event from source to target. The source already holds the change, so it is
     * skipped as a target. Event 3 removes the range, event 2 copies the inserted range out of the
     * source, and event 1 reconciles the whole text.
     */
    private void update(TextArea source, TextArea target, int iEvent,
                        int iStart, int iLength) {

        if (source != target) {
	        String sTarget = target.getText();

            // Event 4: font change
            if (iEvent == 4) {
                // For example, start 3 and length 4 give end 7; on a 5-character target that is
                // out of range, so the range is saved instead of selected.
                int iSize = sTarget.length();
                int iEnd = iStart + iLength;

                // If these values aren't out of range, then select.
                if (iStart > iSize || iEnd > iSize) {
                    m_iSaveStart = iStart;
                    m_iSaveLength = iLength;
                } else {
                    m_iSaveStart = -1;
                    m_iSaveLength = -1;

		            target.select(iStart, iEnd);
        		    setFontChange(iStart, iEnd);
                }
            } else {
                String sSource = source.getText();

                // The reference comparison is a quick check before equals; when the texts already
                // match, nothing is edited.
                if (sSource != sTarget && !sSource.equals(sTarget)) {
                    switch (iEvent) {
                        case 3:
                            target.remove(iStart, iLength);
                            break;

                        case 2:
                            target.insert(iStart, sSource.substring(iStart,
                                                  iStart + iLength));
                            break;

                        case 1:

                            // Editor targets get a minimal edit instead of a full replacement: the
                            // common prefix and suffix are kept, and only the differing middle is
                            // removed and inserted.
                            if (target instanceof MFTextAreaIF) {
			            		int iTargetLen = sTarget.length();
            				    int iSourceLen = sSource.length();

                                if (iTargetLen < 1)
                                    target.insert(0, sSource);
                                else {
                                    // i ends at the length of the common prefix of the two texts.
                                    int i = 0;
                                    while (i < iTargetLen && i < iSourceLen &&
                                           sTarget.charAt(i) == sSource.charAt(i))
                                        i++;

                                    // The target is a prefix of the source, so the rest of the
                                    // source is appended; if the source is a prefix of the target,
                                    // the extra tail is removed instead.
                                    if (i >= iTargetLen)
                                        target.insert(iTargetLen,
                                                      sSource.substring(iTargetLen));
                                    else if (i >= iSourceLen)
                                        target.remove(iSourceLen, iTargetLen - iSourceLen);
                                    else {
                                        // Scans from both ends for a common suffix, never going
                                        // back past the prefix. For target "abcXYef" and source
                                        // "abcZef", i is 3, the scan stops at target 4 and source
                                        // 3, "XY" is removed at 3, and "Z" is inserted.
                                        int iTarget = iTargetLen - 1;
                                        int iSource = iSourceLen - 1;

                                        while (iTarget > i && iSource > i &&
                                               sSource.charAt(iSource) == sTarget.charAt(iTarget)) {
                                            iSource--;
                                            iTarget--;
                                        }

                                        if (iTarget >= i)
                                            target.remove(i, iTarget - i + 1);

                                        target.insert(i, sSource.substring(i, iSource + 1));
                                    }
                                }
                            } else
                                target.setCheckedText(sSource);

                            break;
                    }
                }

                // A text change may have made the target long enough for a font-change range that
                // was saved earlier; if it now fits, it is selected and then cleared.
                if (m_iSaveStart != -1) {
                    int iSize = target.getText().length();

                    if (m_iSaveStart <= iSize &&
                        m_iSaveStart + m_iSaveLength <= iSize) {
                        target.select(m_iSaveStart, m_iSaveStart + m_iSaveLength);
                        setFontChange(m_iSaveStart, m_iSaveStart + m_iSaveLength);

                        m_iSaveStart = -1;
                        m_iSaveLength = -1;
                    }
                }
            }
        } else if (m_vctSyncs == null &&
                   iEvent == 4)
            setFontChange(0, 0);
    }


    /**
     * Set while an event is being propagated; a listener call that arrives meanwhile, including
     * one caused by our own edits to targets, is ignored.
     */
    private boolean m_bInUpdate = false;
    private MFText m_txtModel;
    private Rectangle m_rctOldSize;
    /**
     * Scratch objects reused by each resize to avoid allocation; m_rctNewSize also carries the
     * final bounds into sizer and setBounds.
     */
    private Rect m_rctNewSize;


    public void update(TextArea source, int iEvent, int iStart, int iLength) {

        if (!m_bInUpdate) {

            m_bInUpdate = true;
            // The editor is updated first, then each synced area in the order it was added.
            update(source, m_edt, iEvent, iStart, iLength);

            if (m_vctSyncs != null)
                for (int i = 0; i < m_vctSyncs.size(); i++) {
                    update(source, (TextArea)m_vctSyncs.elementAt(i),
                           iEvent, iStart, iLength);
                }

            // Font-change events (4) never resize, while every other event resizes when auto-size
            // is on.
            if (m_bAutoSize && iEvent != 4) {
                resize();
            }

            m_bInUpdate = false;
        }
    }


    /**
     * Size from the previous resize, with -1 before any; together with the current bounds it
     * decides whether a shrink or a height change is applied.
     */
    private int m_iOldWidth = -1;
    private int m_iOldHeight = -1;


    private void resize() {

        if (m_bAutoSize) {
            if (m_rctOldSize == null)
                m_rctOldSize = new Rectangle();

            // A width or height of zero or less means the component has no usable bounds yet, so
            // nothing is sized.
            getBounds(m_rctOldSize);

            if (m_rctOldSize.width <= 0 || m_rctOldSize.height <= 0)
                return;

            if (m_txtModel == null)
                m_txtModel = new MFText();

            get(m_txtModel);
            // Word and character wrapping are forced on the measuring copy so that the text fits
            // inside the maximum width.
            m_txtModel.setWordWrap(true);
            m_txtModel.setCharacterWrap(true);

            if (m_rctNewSize == null)
                m_rctNewSize = new Rect();

            // Measure the text within the largest allowed area
            DC c = m_edt.getDC();
	        // The text is measured in the largest allowed area, and drawText leaves the measured
	        // extent in m_rctNewSize; border margins are added after that.
	        m_rctNewSize.set(0, 0, getMaxWidth(), getMaxHeight());
            c.drawText(m_txtModel, m_rctNewSize, 0x200 | 0x800);
            m_Adapter.release(c);

	        int iExtraWidth = (getBorderMargin().left + getBorderMargin().right);
	        int iExtraHeight = (getBorderMargin().top + getBorderMargin().bottom);
            int iNewWidth = m_rctNewSize.getWidth() + iExtraWidth;
            int iNewHeight = m_rctNewSize.getHeight() + iExtraHeight;

            boolean bClampedHorz = false;
            boolean bClampedVert = false;

            // Loops at most a few times: each clamp sets its flag and measures again, and a flag
            // that is set blocks that clamp from running a second time.
            while (true) {
                // When both minimums are set and the text fits inside them, the bounds stay as
                // they are and only the top margin moves. For a minimum height of 40 and text
                // height 20, the margin is 10 when centered and 20 when bottom-aligned.
                if (getMinWidth() > 0 && iNewWidth <= getMinWidth() &&
                    getMinHeight() > 0 && iNewHeight <= getMinHeight()) {
                    int iDiff = getMinHeight() - iNewHeight;

		            switch (m_iVertAlign) {
        	            case 1:
    	                    setTopMargin(iDiff/2);
			                break;

            	        case 2:
                	        setTopMargin(iDiff);
	                        break;

                	    default:
    			            setTopMargin(0);
    			            break;
    		        }

                    m_iOldWidth = iNewWidth;
                    m_iOldHeight = iNewHeight;
                    return;
                }

                if (getMaxWidth() > 0 && iNewWidth > getMaxWidth()) {
                    iNewWidth = getMaxWidth();
                }

                if (getMaxHeight() > 0 && iNewHeight > getMaxHeight()) {
                    iNewHeight = getMaxHeight();
                }

                // When the clamped size equals the current bounds, nothing needs changing.
                if (iNewWidth == m_rctOldSize.width &&
                    iNewHeight == m_rctOldSize.height)
                    return;

                boolean bLeft = false;
                boolean bTop = false;
                boolean bRight = false;
                boolean bBottom = false;

                // The new rectangle starts as the current bounds, and only the edges chosen below
                // move.
                m_rctNewSize.set(m_rctOldSize.x, m_rctOldSize.y,
                                 m_rctOldSize.x + m_rctOldSize.width,
                                 m_rctOldSize.y + m_rctOldSize.height);

                // Width is applied when growing, or when shrinking below the size set last time.
                // Alignment 2 spreads the change over both sides, so old 100 and new 140 move left
                // by 20; alignment 3 moves only the left edge, and any other value keeps the left
                // edge.
                if (iNewWidth > m_rctOldSize.width ||
                    iNewWidth < m_iOldWidth) {
                    switch (m_txtModel.getStyle().getHorizontalAlignment()) {
                        case 2:
                            m_rctNewSize.left -= ((iNewWidth - m_rctOldSize.width) / 2);
                            bRight = true;
                            bLeft = true;
                            break;

                        case 3:
                            m_rctNewSize.left -= (iNewWidth - m_rctOldSize.width);
                            bLeft = true;
                            break;

                        default:
                            bRight = true;
                            break;
                    }

                    m_rctNewSize.right = m_rctNewSize.left + iNewWidth;
                }

                // Height follows the same rule with the vertical alignment: 1 splits the change
                // between top and bottom, 2 moves only the top, and any other value moves only the
                // bottom.
                if (iNewHeight != m_rctOldSize.height &&
                    iNewHeight != m_iOldHeight) {
                    switch (m_iVertAlign) {
                        case 1:
                            m_rctNewSize.top -= ((iNewHeight - m_rctOldSize.height) / 2);
                            m_rctNewSize.bottom = m_rctNewSize.top + iNewHeight;
                            bTop = true;
                            bBottom = true;
                            break;

                        case 2:
                            m_rctNewSize.top -= (iNewHeight - m_rctOldSize.height);
                            bTop = true;
                            break;

                        default:
                            m_rctNewSize.bottom = m_rctNewSize.top + iNewHeight;
                            bBottom = true;
                            break;
                    }
                }

                // Without a maximum rectangle there is nothing to clamp against, so the computed
                // rectangle is used as it is.
                if (m_rctMax == null)
                    break;

                if (!bClampedHorz && (bLeft || bRight)) {
                    // The allowed span is the maximum rectangle widened to include the current
                    // bounds, so an area already outside it is not pulled inward.
                    int iLeft = Math.min(getMaxLeft(), m_rctOldSize.x);
                    int iRight = Math.max(getMaxRight(), m_rctOldSize.x + m_rctOldSize.width);

                    if (bLeft && m_rctNewSize.left < iLeft) {
                        bClampedHorz = true;

                        // When both edges moved, the right edge is shifted by the same amount so
                        // the width is kept, unless it already lies beyond the limit.
                        if (bRight) {
                            if (m_rctNewSize.right > iRight)
                                m_rctNewSize.right = iRight;
                            else
                                m_rctNewSize.right -= (iLeft - m_rctNewSize.left);
                        }

                        m_rctNewSize.left = iLeft;
                    } else if (bRight && m_rctNewSize.right > iRight) {
                        bClampedHorz = true;

                        if (bLeft)
                            m_rctNewSize.left += (m_rctNewSize.right - iRight);

                        m_rctNewSize.right = iRight;
                    }

                    // After a horizontal clamp, the text is measured again at the clamped width
                    // minus margins, and the loop rechecks minimums, maximums and height with the
                    // result.
                    if (bClampedHorz) {
                        m_rctNewSize.set(0, 0, m_rctNewSize.getWidth() - iExtraWidth,
                                         getMaxHeight());
                        c = m_edt.getDC();
                        c.drawText(m_txtModel, m_rctNewSize, 32768);
                        m_Adapter.release(c);
                        iNewWidth = m_rctNewSize.getWidth() + iExtraWidth;
                        iNewHeight = m_rctNewSize.getHeight() + iExtraHeight;
                        continue;
                    }
                }

                if (!bClampedVert && (bTop || bBottom)) {
                    int iTop = Math.min(getMaxTop(), m_rctOldSize.y);
                    int iBottom = Math.max(getMaxBottom(), m_rctOldSize.y + m_rctOldSize.height);

                    if (bTop && m_rctNewSize.top < iTop) {
                        bClampedVert = true;

                        if (bBottom) {
                            if (m_rctNewSize.bottom > iBottom)
                                m_rctNewSize.bottom = iBottom;
                            else
                                m_rctNewSize.bottom -= (iTop - m_rctNewSize.top);
                        }

                        m_rctNewSize.top = iTop;
                    } else if (bBottom && m_rctNewSize.bottom > iBottom) {
                        bClampedVert = true;

                        if (bTop)
                            m_rctNewSize.top += (m_rctNewSize.bottom - iBottom);

                        m_rctNewSize.bottom = iBottom;
                    }

                    // A vertical clamp measures again only when no horizontal clamp happened,
                    // keeping the number of passes bounded.
                    if (bClampedVert && !bClampedHorz) {
                        m_rctNewSize.set(0, 0,  getMaxWidth(),
                                         m_rctNewSize.getHeight() - iExtraHeight);
                        c = m_edt.getDC();
                        c.drawText(m_txtModel, m_rctNewSize, 8192);
                        m_Adapter.release(c);
                        iNewWidth = m_rctNewSize.getWidth() + iExtraWidth;
                        iNewHeight = m_rctNewSize.getHeight() + iExtraHeight;
                        continue;
                    }
                }

                break;
            }

            sizer(m_rctNewSize);

            // When the final box is taller than the text, the extra space becomes the top margin
            // according to the vertical alignment; otherwise the margin is reset to 0.
            if (iNewHeight < m_rctNewSize.getHeight()) {
                int iDiff = m_rctNewSize.getHeight() - iNewHeight;

	            switch (m_iVertAlign) {
        	        case 1:
    	                setTopMargin(iDiff/2);
			            break;

            	    case 2:
                	    setTopMargin(iDiff);
	                    break;

                	default:
    				    setTopMargin(0);
    				    break;

    		    }
            } else
    		    setTopMargin(0);

            setBounds(m_rctNewSize.left, m_rctNewSize.top,
                      m_rctNewSize.getWidth(), m_rctNewSize.getHeight());

            // Saved for the shrink and height checks of the next resize.
            m_iOldWidth = iNewWidth;
            m_iOldHeight = iNewHeight;
        }
    }


    /**
     * Whenever a non-fontchange event occurs, resize to preferred size.
     * Setting this to true immediately sets the bounds.
     */
    public void setAutoSize(boolean b) {
        // Turning it on sizes the component immediately; turning it off leaves the current bounds
        // unchanged.
        m_bAutoSize = b;
        resize();
    }


    public boolean isAutoSize() {
        return m_bAutoSize;
    }


    public void setMinSize(int iMinLeft, int iMinTop, int iMinRight, int iMinBottom) {

        if (m_rctMin == null)
            m_rctMin = new Rectangle();

        // Takes edges and stores them as origin and size, so (10, 20, 110, 70) becomes width 100
        // and height 50; nothing is resized until the next resize.
        m_rctMin.setBounds(iMinLeft, iMinTop, iMinRight - iMinLeft,
                           iMinBottom - iMinTop);
    }


    public void setMaxSize(int iMaxLeft, int iMaxTop, int iMaxRight, int iMaxBottom) {

        if (m_rctMax == null)
            m_rctMax = new Rectangle();

        m_rctMax.setBounds(iMaxLeft, iMaxTop, iMaxRight - iMaxLeft,
                           iMaxBottom - iMaxTop);
    }


    /**
     * 0 means no minimum, and resize applies a minimum only when both the width and the height are
     * positive.
     */
    private int getMinWidth() {
        return (m_rctMin == null ? 0 : m_rctMin.width);
    }


    private int getMinHeight() {
        return (m_rctMin == null ? 0 : m_rctMin.height);
    }


    private int getMaxWidth() {
        // A missing maximum or a width of 0 means unbounded; half of Integer.MAX_VALUE acts as no
        // limit while leaving room for margins to be added in int arithmetic.
        return ((m_rctMax == null || m_rctMax.width == 0)
                ? Integer.MAX_VALUE / 2
                : m_rctMax.width);
    }


    private int getMaxHeight() {
        return ((m_rctMax == null || m_rctMax.height == 0)
                ? Integer.MAX_VALUE / 2
                : m_rctMax.height);
    }


    private int getMaxLeft() {
        // Only read by resize after it has checked that the maximum rectangle exists.
        return (m_rctMax == null ? 0 : m_rctMax.x);
    }


    private int getMaxTop() {
        return (m_rctMax == null ? 0 : m_rctMax.y);
    }


    private int getMaxRight() {
        return ((m_rctMax == null || m_rctMax.width == 0)
                ? Integer.MAX_VALUE / 2
                : m_rctMax.x + m_rctMax.width);
    }


    private int getMaxBottom() {
        return ((m_rctMax == null || m_rctMax.height == 0)
                ? Integer.MAX_VALUE / 2
                : m_rctMax.y + m_rctMax.height);
    }


    public void addListener(TextAreaListener t) {
        m_edt.addListener(t);
    }


    public void removeListener(TextAreaListener t) {
        m_edt.removeListener(t);
    }


    public void insert(int index, String s) {
        m_edt.insert(index, s);
    }


    public void cut(Object data) {
        m_edt.cut(data);
    }


    public void copy(Object data) {
        m_edt.copy(data);
    }


    public void paste(Object data) {
        m_edt.paste(data);
    }


    public void remove(int index, int length) {
        m_edt.remove(index, length);
    }


    public TextArea getNativeTextArea() {
        return m_edt;
    }


    /**
     * This method will return the native component.
     */
    public Component getNativeComponent() {
        // Returns the outermost native piece, which is the scroll component when one was given.
        return (m_scroll == null ? m_edt : m_scroll);
    }


    public void getTopMargins() {
        m_edt.getTopMargin();
    }


    public void setTopMargin(int iMargin) {
        m_edt.setTopMargin(iMargin);
    }


    public Rect getBorderMargin() {
        return m_edt.getBorderMargin();
    }


    public void setEmptyBorder() {
        m_edt.setEmptyBorder();
    }


    /**
     * Fills f with the fonts under the selection. An empty selection, or one starting at or past
     * the end of the text, reports the editor's input font.
     */
    public void getFontFormat(FontFormatImpl f) {
        int iStart = getSelectionStart();
        int iEnd = getSelectionEnd();

        // If no selection, return input style
        if (iStart == iEnd)
            f.set(m_edt.getInputFont());
        else {
            int iSize = m_edt.getTxt().length();

            if (iStart < iSize && iSize > 0) {
                MFTextRuns r = m_edt.getRuns();

                // A single run gives one font; a selection covering the whole text merges every
                // run's font; otherwise the font at each position from start to end minus one is
                // added in turn.
                if (r.getNumFonts() == 1)
                    f.set(r.getFont(0));
                else if (iStart <= 0 && iEnd >= iSize) {
                    f.set(r.getFont(0));

                    for (int i = 1; i < r.getNumFonts(); i++)
                        f.add(r.getFont(i));
                } else {
                    f.set(r.getFont(r.findFontForPos(iStart)));

                    for (int i = iStart + 1; i < iEnd; i++)
                        f.add(r.getFont(r.findFontForPos(i)));
                }
            } else
                f.set(m_edt.getInputFont());
        }
    }


    /**
     * @param f FontFormatImpl to set
     */
    public void setFontFormat(FontFormatImpl f) {

        // An unused format leaves the input font unchanged; otherwise a new Font is built from the
        // format's group, filled from the format, and set as the editor's input font, which
        // getFontFormat reports for an empty selection.
        if (f.isUsed()) {
            Font fin = new Font(f.getGroup());
            f.get(fin);
            m_edt.setInputFont(fin);
        }
    }
}
