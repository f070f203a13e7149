/*
 * Lays out, paints and hit-tests one group's entry in the banding guide drawn by a
 * BandingGuidePainter. Each instance holds three shapes: a group item placed in a column counted
 * from the right, a detail item stretching from the guide's left edge to that column, and a main
 * outline built from the points of the other two. layout() must run group, then detail, then main,
 * because the detail step reads the x that the group step leaves in the painter's m_iLastGroupXPos
 * and the outline copies both items' points. init() must come first, since every other method
 * reads the painter or group it sets.
 */
package com.f1j.ss.report;

import com.f1j.data.query.GroupInfoModifier;
import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rect;
import com.f1j.ss.TArea;
import com.f1j.util.Obj;

public class BandingGuideBand extends Obj{
    /**
     * Shape for the group's column; select() tests it before the detail item.
     */
    BandingGuideItem m_itemGroup = new BandingGuideItem(this);
    BandingGuideItem m_itemBand1 = new BandingGuideItem(this);
    /**
     * Outline filled by layoutMain from the other two items; painted, but never returned by
     * select().
     */
    BandingGuideItem m_itemMain = new BandingGuideItem(this);

    BandingModel.Group m_group;
    BandingGuidePainter m_painter;

    //--init
    void init(BandingGuidePainter selector, BandingModel.Group group){
        m_painter = selector;
        m_group = group;
    }

    //--get data;
    BandingModel getBandingModel(){
        return m_painter.getBandingModel();
    }

    int getGroupWidth(){
        // The width comes from the painter, with one value for groups that have a visible band and
        // another for groups that do not.
        return (hasVisibleBand() ? m_painter.m_iVisibleGroupWidth :
                m_painter.m_iHiddenGroupWidth);
    }

    int getIndex(){
        return m_painter.find(this);
    }


    String getText(){
        return m_group.getName();
    }

    int getTextWidth(DC dc){
        // Measured in the font selectFont picks from the data binding state; hidden or unnamed
        // groups measure 0.
        if(hasVisibleBand()){
            String s = getText();

            if(s != null){
                selectFont(dc);
                return dc.getTextWidth(s);
            }
        }

        return 0;
    }

    boolean hasVisibleBand(){
        return m_group.hasVisibleBand();
    }

    void layout(DC dc){
        layoutGroup(dc);
        layoutBands(dc);
        layoutMain(m_itemMain);
    }

    void layoutGroup(DC dc){
        BandingModel bandingModel = getBandingModel();
        Rect rcBounds = m_painter.getRect();
        Rect rcGroup = m_painter.getTmpRect();
        TArea area = bandingModel.getRange(m_group);

        if(area == null){
            //--no range for this group so use the range of the next
            //--outer group that has a visible band.
            area = bandingModel.getRange(getNextOuterVisibleGroup());
        }

        m_painter.rangeToPos(area, rcGroup);

        int iGroupWidth = getGroupWidth();
        int x = 0;

        // The range group anchors at the right edge; every other group sits one group width left
        // of the x stored by the previous layoutGroup call, so positions depend on the order
        // groups are laid out.
        if(m_group.isRangeGroup()){
            //--layout along right
            x = (rcBounds.right - iGroupWidth);
        } else{
            x = (m_painter.m_iLastGroupXPos - iGroupWidth);

            if(getIndex() == m_painter.m_iLastVisibleIndex + 1){
                //--group right after the last visible one: back off by the text area width.
                x -= m_painter.m_iTextAreaWidth;
            }
        }

        // Stored for the next group's layout and for layoutBands, which uses it as the right edge
        // of this group's detail item.
        m_painter.m_iLastGroupXPos = x;
        int top = rcGroup.top;
        int bottom = rcGroup.getHeight();

        m_itemGroup.layoutGroup(x, top, iGroupWidth, bottom);
    }

    void layoutBands(DC dc){
        // Groups without detail get an empty item, which layoutMain then checks with isPaintable
        // to choose the outline shape.
        if(m_group.hasDetail()){
            Rect rcBounds = m_painter.getRect();
            Rect rcDetails = m_painter.getTmpRect();

            m_painter.rangeToPos(m_group.getRange(), rcDetails);

            int left = rcBounds.left;
            int top = rcDetails.top;
            int right = m_painter.m_iLastGroupXPos;
            int bottom = rcDetails.getHeight();

            m_itemBand1.layoutDetail(left, top, (right - left), bottom);
        } else{
            m_itemBand1.layoutEmpty();
        }
    }

    void layoutMain(Polygon poly){
        boolean bDetailPaintable = m_itemBand1.isPaintable();

        // Resetting npoints reuses the polygon instead of appending to the previous layout's
        // points.
        poly.npoints = 0;

        // With paintable detail the outline has five points, the detail item's first, fourth and
        // fifth and the group item's second and third; otherwise it is the group item's four
        // points.
        if(bDetailPaintable){
            poly.addPoint(m_itemBand1.xpoints[0], m_itemBand1.ypoints[0]);
            poly.addPoint(m_itemGroup.xpoints[1], m_itemGroup.ypoints[1]);
            poly.addPoint(m_itemGroup.xpoints[2], m_itemGroup.ypoints[2]);
            poly.addPoint(m_itemBand1.xpoints[3], m_itemBand1.ypoints[3]);
            poly.addPoint(m_itemBand1.xpoints[4], m_itemBand1.ypoints[4]);
        } else{
            poly.addPoint(m_itemGroup.xpoints[0], m_itemGroup.ypoints[0]);
            poly.addPoint(m_itemGroup.xpoints[1], m_itemGroup.ypoints[1]);
            poly.addPoint(m_itemGroup.xpoints[2], m_itemGroup.ypoints[2]);
            poly.addPoint(m_itemGroup.xpoints[3], m_itemGroup.ypoints[3]);
        }
    }

    void paint(DC dc){
        // The outline is painted first so both text labels land on top of it.
        m_itemMain.paint(dc);

        // Group text is drawn only for groups with a visible band.
        if(hasVisibleBand()){
            m_itemGroup.paintText(dc, true);
        }

        m_itemBand1.paintText(dc, false);
    }

    BandingGuideSelection select(int x, int y){
        // A point inside both items selects the group item; null means neither item contains the
        // point.
        if(m_itemGroup.contains(x, y)){
            return m_itemGroup;
        }

        if(m_itemBand1.contains(x, y)){
            return m_itemBand1;
        }

        return null;
    }

    void selectFont(DC dc){
        m_painter.selectFont(dc, isDataBindingValid());
    }

    private boolean isDataBindingValid(){
        GroupInfoModifier modifier = m_group.getGroupInfoModifier();
        // A group with no modifier counts as validly bound.
        return ((modifier == null) ||
                modifier.isDataBindingValid(modifier.getGroupInfo()));
    }

    private BandingModel.Group getNextOuterVisibleGroup(){
        int i = getIndex();

        // Scans toward index 0, nearest outer group first; null when no earlier group has a
        // visible band.
        while(--i >= 0){
            BandingModel.Group group = getBandingModel().getGroup(i);

            if(group.hasVisibleBand()){
                return group;
            }
        }

        return null;
    }
}
