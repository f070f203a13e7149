/*
 * Keeps the screen-side state of one drawing shape: its screen rectangle, hit and repaint
 * rectangles, sizer and rotator handles, and the transforms used when the shape is flipped,
 * rotated or inside a group. init binds a view to a shape and painter and marks it invalid.
 * validateView then lazily recomputes all geometry from the shape before hit testing, painting or
 * sizing rely on it. Mouse hits are mapped back through the inverse transform and passed to the
 * shape adapter, while calcScale and scale turn a sizer drag into a new document anchor. Views are
 * also linked into two doubly linked lists (painter order and shape order); every add or remove
 * returns the list head, which the caller must keep.
 */
package com.f1j.drawing;

import com.f1j.mvc.MouseConstants;
import com.f1j.paint.LRect;
import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Transform;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.Debug;

public class ShapeView implements ShapeConstants, MouseConstants
{
private ShapeImpl        m_sp;          // shape implementation
private Painter          m_painter;     // the painter object
private ShapePainter     m_shapePainter;// the shape's painter subclass
private LRect            m_lrc = new LRect();         // loc rect
private Rect             m_rc = new Rect();           // screen rect
private Rect             m_rcHit = new Rect();        // screen rect thickened
private Rect             m_rcInvalidate = new Rect(); // area invalidated on repaint
private Rect             m_clientPainterRC = new Rect();
private ShapeAdapter     m_sa;
private Point            m_tmpPoint;
/**
 * Only slots 1..8 are allocated by the constructor; slot 0 stays null, so every loop over the
 * sizers starts at 1.
 */
private Point[]          m_sizers = new Point[9];// control points in normal dims
private Point            m_rotator = new Point();// the rotation control point
private boolean          m_bSelected;
/**
 * Starts true so the first validateView call computes everything; validateView does nothing while
 * this is false.
 */
private boolean          m_bInvalidView = true;
private ShapeView        m_svPainterPrev; // points in opposite direction to iterator
private ShapeView        m_svPainterNext;  // points in direction of iterator
private ShapeView        m_svShapePrev; // points in opposite direction to iterator
private ShapeView        m_svShapeNext;  // points in direction of iterator
/**
 * Needed whenever the shape is not top level, because adjustTransformForGroup reads the parent's
 * coordinate space, rectangle and transforms.
 */
private GroupShapeView   m_svgrParent;
/**
 * Null when the shape needs no flip, rotation or group mapping; all other code then uses screen
 * coordinates unchanged.
 */
private Transform        m_transform;
private Transform        m_clientPainterTransform;
/**
 * Maps screen points back into the shape's unrotated space; hit uses it through
 * transformHitCoords.
 */
private Transform        m_invTransform;
private Transform        m_tmpTransform;
// Fields for transform-related calculations. Avoid allocating them each time
// the transform is needed to avoid garbage collection.
private double[]         m_tmpPoints = new double[8];
/**
 * Index 0 holds the horizontal flip flag and index 1 the vertical one, matching what scale
 * toggles.
 */
private boolean[]        m_tmpFlip = new boolean[2];
private boolean          m_bFlipH;
private boolean          m_bFlipV;
private double           m_fRotation;
boolean                  m_bHit; // true if hit during marquee
// control point indices
public final static int kScalePtAnchor      = 0;
/**
 * These indices match the layout of the point array scale works on: anchor at 0-1, top-left at
 * 2-3, bottom-right at 4-5, centre at 6-7.
 */
public final static int kScalePtTopLeft     = 2;
public final static int kScalePtBottomRight = 4;
public final static int kScalePtCenter      = 6;
//-------------------------------------------------------------------------
//  ShapeView
//-------------------------------------------------------------------------
public ShapeView()
{
    for(int i = 1; i < 9; i++)
        m_sizers[i] = new Point();
}
public Painter       getPainter()   { return m_painter; }
public ShapePainter  getShapePainter() { return m_shapePainter; }
public LRect      getLRC()       { return m_lrc; }
public Rect       getRC()        { return m_rc; }
public Rect       getRCHit()     { return m_rcHit; }
public Rect       getRCInvalidate(){return m_rcInvalidate;}
public ShapeImpl     getShape()     { return m_sp; }
public ShapeAdapter   getShapeAdapter(){return m_sa;}
/**
 * Returns the live array, so callers see the handle positions that validateView updates in place.
 */
public Point[]    getSizers()     { return m_sizers; }
public Point      getRotator()    { return m_rotator; }
public ShapeView  getPrevPainter()  { return m_svPainterPrev; }
public ShapeView  getNextPainter()  { return m_svPainterNext; }
public ShapeView  getPrevShape()     { return m_svShapePrev; }
public void    setPrevShape(ShapeView sv) { this.m_svShapePrev = sv; }
public ShapeView  getNextShape()     { return m_svShapeNext; }
public void    setNextShape(ShapeView sv) { this.m_svShapeNext = sv; }
public boolean isGroupView()     { return false; }

public boolean isSelected()   { return m_bSelected; }
public Transform  getTransform()  { return m_transform; }
/**
 * Used for child shapes that are inside a group shape with a transform.
 */
Transform  getClientPainterTransform()  { return m_clientPainterTransform; }
protected Transform  getInvTransform()  { return m_invTransform; }
Transform  getTmpTransform() { return m_tmpTransform; }
protected boolean   isFlipH()        { return m_bFlipH; }
protected boolean   isFlipV()        { return m_bFlipV; }
protected double    getRotation()    { return m_fRotation; }
/** Checks to see if the temporary point exists, and allocates it if not. */
protected final void checkTmpPoint()
{
    // Allocated lazily and then reused, so repeated hit tests create no garbage.
    if(m_tmpPoint == null)
        m_tmpPoint = new Point();
}
/**
 * Transforms mouse hit coordinates into the coordinates used by
 * the shape adapter for processing.
 * @param x x coordinate for hit in document cv.
 * @param y y coordinate for hit in document cv.
 * @return the transformed coordinates.
 */
protected Point transformHitCoords(int x, int y)
{
    // The result is the shared m_tmpPoint, which the next call overwrites, so callers must copy x
    // and y at once, as hit does.
    checkTmpPoint();
    m_tmpPoint.set(x, y);
    m_invTransform.transform(m_tmpPoint);
    return m_tmpPoint;
}
public boolean hit(int x, int y)
{
    // The clip test uses raw screen coordinates, before any mapping into the shape's own space.
    if(m_painter.getClipRect().contains(x, y))
    {
        if(needsTransform())
        {
            Point point = transformHitCoords(x, y);
            x = point.x;
            y = point.y;
        }
        // m_rcHit is m_rc grown by 3 pixels, so a click up to 3 pixels outside the box still
        // reaches the adapter.
        if(m_rcHit.contains(x, y))
        {
            final boolean bHitTestAsFilled = m_sp.isHitTestAsFilled();
            if(bHitTestAsFilled)
            {
                // For filled hit testing, the adapter's bounds grow by 3 pixels on each side and
                // are restored right after the call. Example: a 100x50 shape tests against
                // (-3,-3,106,56).
                m_sa.set(-3, -3, m_rc.getWidth()+6, m_rc.getHeight()+6);
            }
            // The adapter works relative to the shape's top-left corner. Example: m_rc at (10,20)
            // and a click at (12,22) gives (2,2).
            boolean b = m_sa.hit(x - m_rc.left, y - m_rc.top, bHitTestAsFilled);
            if(bHitTestAsFilled)
            {
                m_sa.set(0, 0, m_rc.getWidth(), m_rc.getHeight());
            }
            return(b);
        }
    }
    return(false);
}

    /**
     * @return true if needs full transform
     */
    final boolean needsTransform()
    {
        // A group child always needs the full transform, even unrotated, because its group's
        // coordinate space is scaled onto the group's rectangle.
        return(
            m_bFlipH ||
            m_bFlipV ||
            m_fRotation != 0 ||
            !m_sp.isTopLevel());
    }
public short hitSizers(int x, int y)
{
    // Sizers are numbered 1..8; 0 means no sizer was hit. Slot 0 of m_sizers is never allocated.
    // A sizer on its locked point (the middle of a line's zero-height or zero-width box) sizes
    // nothing, so a drag there moves the shape.
    if(m_bSelected && !isPrivateState())
    {
        // (i+3)%8+1 pairs each sizer with the one four places on: 1 with 5, 2 with 6, 3 with 7, 4
        // with 8. When handles overlap, the lowest index wins.
        for(int i = 1; i < 9; i++)
            if(hitHandle(m_sizers[i], x, y) && !m_sizers[i].equals(m_sizers[(i+3)%8+1].x, m_sizers[(i+3)%8+1].y))
                return((short)i);
        return((short)0);
    }
    else
        return((short)0);
}
public short getLogicalCursor(short eDrawingCursor)
{
    // af is the rotation counted in whole eighths of a turn, truncated. Example: π/2 gives 2, so
    // drawing cursor 1 maps to (1+7-2)%8+1 = 7; 30 degrees gives 0 and changes nothing.
    double af = m_fRotation * 8.0 / (Math.PI * 2.0);
    return((short)(((eDrawingCursor + 7 - (int)af) % 8 ) + 1));
}
public short getPhysicalCursor(short eLogicalCursor)
{
    // Reverses getLogicalCursor for rotations in [0, 2π). Example: with π/2, af is 2 and cursor 7
    // maps back to (7-1+2)%8+1 = 1.
    double df = m_fRotation * 8.0 / (Math.PI * 2.0);
    int af = (int) df;
    return((short)((eLogicalCursor - 1 + af) % 8 + 1));
}
public Adapter getDrawingAdapter()
{
    return((Adapter) m_painter.m_view.getAdapter());
}
public GroupShapeView   getParentView() { return m_svgrParent; }

/**
 * This class reports no rotator hit, so these views never start a rotation from the mouse.
 */
public boolean    hitRotator(int x, int y) { return(false); }
//-------------------------------------------------------------------------
//  hitHandle
//-------------------------------------------------------------------------
protected final boolean hitHandle(Point pt, int x, int y)
{
    // A handle is a 7x7 pixel square centred on its point, with inclusive edges.
    return(x>=pt.x-3 && x<=pt.x+3 && y>=pt.y-3 && y<=pt.y+3);
}
//-------------------------------------------------------------------------
//  init  this will cause a validate view
//-------------------------------------------------------------------------
public void init(ShapeImpl sp, boolean bSelected, Painter utp, GroupShapeView svgrParentView)
{
    // m_tmpTransform must exist before invertScaleOutline runs, and it is created only here.
    m_transform = utp.m_view.getAdapter().createTransform();
    m_tmpTransform = utp.m_view.getAdapter().createTransform();
    m_bSelected = bSelected;
    m_painter = utp;
    m_svgrParent = svgrParentView;
    m_bInvalidView = true;      // leaves with this true
    m_sp = sp;
    // Registers this view with the shape; uninit reverses this with remove.
    m_sp.add(this);
}
public void invalidate()
{
    // invalidates only a rect for the shape that is slightly bigger than m_rc
    m_painter.m_view.invalidate(m_rcInvalidate);
}
public void invalidateView()
{
    m_bInvalidView=true;
}

double[] getTmpPoints() { return m_tmpPoints; }
boolean[] getTmpFlip() { return m_tmpFlip; }

void invertMoveOutline(DC dc, Point delta, Transform transform)
{
    // Draws the outline at the client painter rectangle shifted by delta, so group children are
    // drawn at their mapped position.
    final Rect rect = getClientPainterRect();
    getShapePainter().invertOutline(
        dc,
        rect.left+delta.x,
        rect.top +delta.y,
        rect.getWidth(),
        rect.getHeight(),
        getShape().m_eType,
        getShape().m_eShape,
        true,
        transform);
}
void invertScaleOutline(DC dc, short eDrawingCursor, double[] drawingScale, Point sizerPoint)
{
    // Scale the client painter rect into m_tmpPoints/m_tmpFlip, then draw
    // the outline through m_tmpTransform, which is reset afterwards.
    final Rect rect = getClientPainterRect();
    // Index 0-1 is the dragged sizer point used as the anchor, 2-5 are the rectangle corners and
    // 6-7 its centre, truncated by integer division.
    m_tmpPoints[0] = sizerPoint.x;
    m_tmpPoints[1] = sizerPoint.y;
    m_tmpPoints[2] = rect.left;
    m_tmpPoints[3] = rect.top;
    m_tmpPoints[4] = rect.right;
    m_tmpPoints[5] = rect.bottom;
    m_tmpPoints[6] = rect.left + rect.getWidth()/2;
    m_tmpPoints[7] = rect.top + rect.getHeight()/2;
    m_tmpFlip[0] = isFlipH();
    m_tmpFlip[1] = isFlipV();

    // scale rewrites m_tmpPoints in place and may swap corners and toggle m_tmpFlip when the drag
    // passes the anchor.
    scale(eDrawingCursor, drawingScale, m_tmpPoints, m_tmpFlip);

    // Rebuilds the outline transform from the scaled rectangle with the new flips and the
    // unchanged rotation.
    initTransform(
        m_tmpTransform,
        (int)getTmpPoints()[2],
        (int)getTmpPoints()[3],
        (int)(getTmpPoints()[4] - getTmpPoints()[2]),
        (int)(getTmpPoints()[5] - getTmpPoints()[3]),
        m_tmpFlip[0], m_tmpFlip[1],
        getRotation());

    try {
        getShapePainter().invertOutline(
            dc,
            (int)m_tmpPoints[2],
            (int)m_tmpPoints[3],
            (int)(m_tmpPoints[4] - m_tmpPoints[2]),
            (int)(m_tmpPoints[5] - m_tmpPoints[3]),
            getShape().m_eType,
            getShape().m_eShape,
            true,
            m_tmpTransform);
    }
    finally {
        // initTransform adds to whatever the transform already holds, so this reset keeps the next
        // outline from compounding on this one.
        m_tmpTransform.setToIdentity();
    }
}
void invertRotateOutline(DC dc, double rotation, Transform transform)
{
    final Rect rect = getClientPainterRect();
    // Draws the outline of the unmoved client painter rectangle through the caller's transform.
    getShapePainter().invertOutline(
        dc,
        rect.left,
        rect.top ,
        rect.getWidth(),
        rect.getHeight(),
        getShape().m_eType,
        getShape().m_eShape,
        true,
        transform);
}
//-------------------------------------------------------------------------
//  initTransform: rotates and flips about the center of the rectangle
//-------------------------------------------------------------------------
public static void initTransform(
    Transform transform,
    int left,
    int top,
    int width,
    int height,
    boolean bFlipH,
    boolean bFlipV,
    double fRotation)
{
    // Integer division truncates the centre. Example: left 10 and width 100 give 60, so a
    // horizontal flip maps x=10 to 110.
    final int xCenter = left + width/2;
    final int yCenter = top  + height/2;
    // Translating to the centre, rotating and flipping, then translating back makes both act about
    // the centre and not the origin.
    transform.translate(xCenter, yCenter);
    if(fRotation != 0)
        transform.rotate(fRotation);
    // When both flips are set, one scale(-1,-1) handles them together.
    if(bFlipH)
        transform.scale(-1.0, bFlipV ? -1.0 : 1.0);
    else
        if(bFlipV)
            transform.scale(1.0, -1.0);
    transform.translate(-xCenter, -yCenter);
    }
public static void initTransform(
    Transform transform,
    int left,
    int top,
    int width,
    int height,
    boolean bFlipH,
    boolean bFlipV,
    double fRotation,
    Rect rcSrc,
    Rect rcDst)
    {
    // Scales from the group's coordinate space (rcSrc) to its drawing
    // rectangle (rcDst), then applies the shape's own rotation and flipping.
    transform.translate(-left, -top);

    // a space with no width or height (a group of lines on one row or column) maps by a factor of 1
    final double fxFactor  = rcSrc.getWidth() == 0 ? 1. : (double)rcDst.getWidth()  / (double)rcSrc.getWidth();
    final double fyFactor = rcSrc.getHeight() == 0 ? 1. : (double)rcDst.getHeight() / (double)rcSrc.getHeight();
    transform.scale(fxFactor, fyFactor);
    // The offsets are divided by the factor because they are applied after the scale; the int
    // casts drop any fraction.
    transform.translate((int)(left  / fxFactor), (int)(top / fyFactor));
    transform.translate((int)(rcDst.left / fxFactor), (int)(rcDst.top / fyFactor));
    // The plain rotate and flip about the shape's centre are applied on top of the group mapping.
    initTransform(transform, left, top, width, height, bFlipH, bFlipV, fRotation);
    }
public void initMoveTransform(Transform tlc, Point pt)
{
    // Same rotation and flip as the shape, but about m_rc moved by pt, for drawing the outline
    // during a move; no group scaling is applied.
    initTransform(
        tlc,
        m_rc.left+pt.x,
        m_rc.top +pt.y,
        m_rc.getWidth(),
        m_rc.getHeight(),
        m_bFlipH,
        m_bFlipV,
        m_fRotation);
}

public void validateView()
{
    if(!m_bInvalidView)
        return;
    // The painter is chosen again on each validation, so a change of shape kind is picked up here.
    m_shapePainter = m_painter.m_view. getShapePainter(m_sp);
    getRect(m_lrc);// get the shape's loc dims
    // Converts the document rectangle to whole screen pixels.
    m_rc.truncate(m_lrc);// revalidate the truncated rc

    // For top-level shapes this stays equal to m_rc; adjustTransformForGroup replaces it with the
    // mapped bounds for group children.
    m_clientPainterRC.copy(m_rc);
    // getView returns null in this class, so this runs only for views that supply a control view.
    if(isFormControl() && getView() != null)
        ((FormControl.Adapter)getView().getAdapter()).setRect(m_rc);

    m_rcHit.copy(m_rc);
    // The 3-pixel margin matches the ±3 reach of hitHandle.
    m_rcHit.inflate(3, 3); // handle size
    m_rcInvalidate.copy(m_rc);
    m_rcInvalidate.inflate(24, 24);

    // Handles are placed from the unrotated m_rc here; the rotation is applied to them further
    // down.
    m_shapePainter.initHandles(this);
            // cause shape to reinit anything dependent on m_rc

    m_bFlipH = m_sp.m_bFlipH;
    m_bFlipV = m_sp.m_bFlipV;
    m_fRotation = m_sp.getRotation();

    // The adapter is bound to the new m_rc so hit gets bounds that match the current size.
    m_sa = getDrawingAdapter().getShapeAdapter(m_sp, m_rc);

    if(isFormControl())
    {
        // Form controls get only a translation to their top-left corner, after any group mapping,
        // and their handles are never rotated here.
        m_transform = m_painter.m_view.getAdapter().createTransform();

        if(m_transform != null)
        {
            if(!m_sp.isTopLevel())
                adjustTransformForGroup();

            m_transform.translate(m_rc.left, m_rc.top);
        }

        final com.f1j.mvc.View view = getView();
        // The control's layout is marked stale and then rebuilt at once against the new rectangle.
        view.invalidateLayout();
        view.checkLayout();
    }
    else
    {
        if(needsTransform())
        {
            m_transform = m_painter.m_view.getAdapter().createTransform();
            if(m_transform != null)
            {
                if(m_sp.isTopLevel())
                {
                    // Top-level shapes don't require scaling for group
                    // coordinate space; just flips and rotation:
                    initTransform(
                        m_transform,
                        m_rc.left,
                        m_rc.top,
                        m_rc.getWidth(),
                        m_rc.getHeight(),
                        m_bFlipH,
                        m_bFlipV,
                        m_fRotation);
                    m_invTransform = m_transform.createInverse();
                }
                else
                    adjustTransformForGroup();
            }

            // Center point of the shape rectangle
            final int xc = m_rc.left + m_rc.getWidth()/2;
            final int yc = m_rc.top + m_rc.getHeight()/2;

            // A half turn keeps the same bounding box, so only other positive rotations enlarge
            // the repaint area.
            if(m_fRotation > 0 && m_fRotation != Math.PI)
            {
                // Enlarge the invalidate rect to a square around the center
                // that covers the rotated rectangle.
                final int rotatedWidth = m_rcInvalidate.getWidth();
                final int rotatedHeight = m_rcInvalidate.getHeight();
                // The side is the diagonal of the inflated rectangle. Example: 148x98 gives
                // sqrt(31508), truncated to 177, as a square around the centre.
                int invalidateSide = (int)Math.sqrt(rotatedWidth*rotatedWidth +
                                                    rotatedHeight*rotatedHeight);
                m_rcInvalidate.set(
                    xc - invalidateSide/2,
                    yc - invalidateSide/2,
                    xc + invalidateSide/2,
                    yc + invalidateSide/2);
            }
        }
        else
        {
            // Clearing all three makes hit skip the inverse mapping and draw code use m_rc
            // unchanged.
            m_clientPainterTransform = null;
            m_invTransform = null;
            m_transform = null;
        }

        if(m_transform != null)
        {
            // Apply the transform on the rotator handle
            m_transform.transform(m_rotator);

            // Apply the rotation to the handles; they are not flipped
            final Transform transform = m_painter.m_view.getAdapter().createTransform();
            // Sizers are rotated about the centre of m_rc with no group scaling, unlike the
            // rotator, which gets the full m_transform.
            initTransform(
                transform,
                m_rc.left,
                m_rc.top ,
                m_rc.getWidth(),
                m_rc.getHeight(),
                false,
                false,
                m_fRotation);
            for(int i = 1; i < 9; i++)
                transform.transform(m_sizers[i]);
        }
    }
    if(m_sp.hasClientTextbox())
    {
        // Set only when the DC is borrowed from the view, so only that DC is released; the
        // painter's own DC and the default-info DC are never released here.
        boolean bReleaseDc = false;
        DC dc = m_painter.m_dc;
        if(dc == null)
        {
            dc = (DC)m_painter.m_view.getDC();
            if(dc != null)
            {
                bReleaseDc = true;
            }
            else
            {
                // With no device context at all, a default-info DC built from the view's group
                // lets text measurement go on.
                dc = new DCDefaultInfo(m_painter.m_view.getGroup());
            }
        }
        // Text rectangle placement needs a DC, which is why one is found above before this call.
        m_shapePainter.getClientTextRect(dc, this);
        if(bReleaseDc)
        {
            m_painter.m_view.release(dc);
        }

        ClientController cc = m_painter.m_view.getClientController();
        // If this text box is being edited, the editor is moved to the new text rectangle.
        if(cc.isEditTextbox(m_sp.m_ct))
        {
            cc.setEditTextboxBounds(m_rcTextRect);
        }
        initTextFrameRects();
    }
    else
    {
        // Without a text box there are no frame strips, so hitTextFrame always returns false.
        m_textFrameRects = null;
    }
    // Repaints using the new m_rcInvalidate; the flag is cleared last, after all geometry is
    // consistent.
    invalidate();
    m_bInvalidView = false;
}
private void adjustTransformForGroup()
{
    //Scale it if inside a group shape with the group's transform applied
    m_clientPainterTransform = m_painter.m_view.getAdapter().createTransform();

    // m_transform gets the full group mapping plus the shape's rotation and flips; callers create
    // it fresh, so it starts as identity.
    initTransform(
        m_transform,
        m_rc.left,
        m_rc.top,
        m_rc.getWidth(),
        m_rc.getHeight(),
        m_bFlipH,
        m_bFlipV,
        m_fRotation,
        ((GroupShapeImpl)getParentView().getShape()).getCoordinateSpaceReadOnly(),
        getParentView().getRC());

    //same again, but without the rotation.
    initTransform(
        m_clientPainterTransform,
        m_rc.left,
        m_rc.top,
        m_rc.getWidth(),
        m_rc.getHeight(),
        m_bFlipH,
        m_bFlipV,
        0,
        ((GroupShapeImpl)getParentView().getShape()).getCoordinateSpaceReadOnly(),
        getParentView().getRC());

    //get the parent
    //concatenate the parent to this transform
    final Transform parentsParent = getParentView().getClientPainterTransform();
    if(parentsParent != null)
    {
        m_clientPainterTransform.preConcatenate(parentsParent);
    }

    checkTmpPoint();
    //transform the rect.
    m_tmpPoint.set(m_clientPainterRC.left, m_clientPainterRC.top);
    // Only two corners are mapped, so the result is the mapped box of the unrotated rectangle.
    m_clientPainterTransform.transform(m_tmpPoint);
    m_clientPainterRC.left = m_tmpPoint.x;
    m_clientPainterRC.top = m_tmpPoint.y;
    m_tmpPoint.set(m_clientPainterRC.right, m_clientPainterRC.bottom);
    m_clientPainterTransform.transform(m_tmpPoint);
    m_clientPainterRC.right = m_tmpPoint.x;
    m_clientPainterRC.bottom = m_tmpPoint.y;

    //normalize the rect
    m_clientPainterRC.set(
        Math.min(m_clientPainterRC.left, m_clientPainterRC.right),
        Math.min(m_clientPainterRC.top,  m_clientPainterRC.bottom),
        Math.max(m_clientPainterRC.left, m_clientPainterRC.right),
        Math.max(m_clientPainterRC.top,  m_clientPainterRC.bottom));

    // Group children repaint around their mapped bounds, replacing the 24-pixel margin around m_rc
    // set earlier.
    m_rcInvalidate.copy(m_clientPainterRC);
    m_rcInvalidate.inflate(24, 24);

    //create the inverse which will be used for mouse hits.
    final Transform internalInverse = m_painter.m_view.getAdapter().createTransform();

    internalInverse.copy(m_transform);

    //concatenate the parent's inverse.
    final Transform parentTransform = getParentView().getInvTransform();

    if(parentTransform != null)
        internalInverse.preConcatenate(parentTransform.createInverse());

    m_invTransform = internalInverse.createInverse();
}
protected void getRect(LRect rc)
{
    // stores the document rectangle of the shape into rc.

    if(getShape().isTopLevel())
        m_painter.getClientPainter().getRect(m_sp.getClientAnchorReadOnly(), rc);
    else
    {
        final Rect grc = m_sp.getParentGroupShape().getCoordinateSpaceReadOnly();
        final Rect rc1 = m_sp.getChildAnchorReadOnly();
        // Child anchors are offset by the group's coordinate-space origin. Example: group left
        // 1000 and child left 1200 give 200.
        rc.set(rc1.left - grc.left,
             rc1.top  - grc.top,
             rc1.right  - grc.left,
            rc1.bottom - grc.top);
    }
}
public Rect getClientPainterRect()
{
    return m_clientPainterRC;
}
public void setSelected(boolean bState)
{
    // Repaints only when the state really changes.
    if(m_bSelected != bState)
    {
        m_bSelected = bState;
        invalidate();
    }
}
public void uninit()
{
    m_sa = null;

    // isFormControl reads m_sp, so this check must run before m_sp is cleared below.
    if(isFormControl())
    {
        getView().destroy(); // disassociate shape from control
    }
    if(m_sp != null)
        m_sp.remove(this);
    m_sp = null;
    m_invTransform = null;
    m_transform = null;
    // Marked invalid so that, if init is called again, the next validateView rebuilds everything.
    m_bInvalidView = true;
}
public final boolean isFormControl() { return m_sp.m_eType == 2; }

/**
 * Defaults for this class; the same methods can return other values in subclasses.
 */
public boolean    isPaintOnBottom()   { return false; }
public boolean    isPaintOnTop()      { return false; }
public void    clearPrivateState() {}
public boolean isPrivateState()   { return false; }
public void    updatePrivateState(){}
public Object  getAPIObject(Object api) { return null; }
public com.f1j.mvc.Controller getController()   { return null; }
public com.f1j.mvc.View       getView()         { return null; }
public void userMove(int x, int y)
{
    final Controller cn = (Controller)m_painter.m_view.getController();
    // Moving goes through the drawing controller, not directly through this view.
    cn.userMove (this, x, y);
}
public void viewScaleChanged()
{
}
public void calcScale(short logicalCursor, Point pt1, Point pt2, double[] scaleFactors)
{
    // The cursor is mapped before the locked sizer is chosen. To lock the same sizer, pass the
    // 2-argument scale the same cursor value given here.
    final short eDrawingCursor = getLogicalCursor(logicalCursor);
    final Transform transform = m_painter.m_view.getAdapter().createTransform();
    final Point    ptLock  = m_sizers[ ( (eDrawingCursor+3) % 8) + 1]; // point, locked

    // Clones keep the caller's points unchanged while they are mapped.
    final Point pt1Ori = (Point)pt1.clone();
    final Point pt2Ori = (Point)pt2.clone();
    // express both points relative to the locked point, without rotation
    transform.setToRotation(-m_fRotation);
    transform.translate(-ptLock.x, -ptLock.y);
    transform.transform(pt1Ori);
    transform.transform(pt2Ori);
    switch(eDrawingCursor )
    {
        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
        // Cursors 1 and 5 fall to the default and scale only y; cursors 3 and 7 scale only x; all
        // others scale both.
        case 8:
            // Ratio of the new to the original distance from the locked point along x; 1 where pt1
            // lies on the locked point's x axis (a box with no width, as a vertical line's).
            scaleFactors[0] = pt1Ori.x == 0 ? 1. : (double)pt2Ori.x/pt1Ori.x;
            break;
        default:
            scaleFactors[0] = 1.;
            break; // no xscaleFactor factor
    }
    switch(eDrawingCursor )
    {
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
        case 8:
            scaleFactors[1] = pt1Ori.y == 0 ? 1. : (double)pt2Ori.y/pt1Ori.y;
            break;
        default:
            scaleFactors[1] = 1.;
            break; // no yscaleFactor factor
    }
}
public void scale(short eDrawingCursor, double[] scaleFactors, double[] ds, boolean[] adirty)
{
    // in: rotation, ds[0] -> ds[5]  modified points
    // in  ds[6], ds[7] ==> center in absolute coordinates
    final Transform transform = m_painter.m_view.getAdapter().createTransform();
    // First turns the stored corners into their real rotated screen positions about the centre.
    transform.setToRotation(
        m_fRotation,
        (long)(ds[6] + 0.5),
        (long)(ds[7] + 0.5));
    transform.transform(ds, 2,ds, 2, 2);

    transform.setToRotation(-m_fRotation);
    // Then expresses the corners and centre relative to the anchor in unrotated space, so the
    // scale acts away from the locked point.
    transform.translate(-(long)ds[0], -(long)ds[1]);  // anchor
    transform.transform(ds, 2,ds, 2, 3);  // tlc, brc

    // snap values close to zero to zero
    for(int i = 0; i < 6; i++)
    {
        // Values within 2 units of the anchor become 0, so edges lying on the locked point stay
        // exactly there after scaling.
        if(ds[2+i] > -2 && ds[2+i] < 2)
        {
            ds[2+i] = 0;
        }
    }
    // transformation sequence
    transform.setToTranslation((long)(ds[0] + .5), (long)(ds[1] + .5));
    transform.rotate(m_fRotation);
    transform.scale(scaleFactors[0], scaleFactors[1]);
    transform.transform(ds, 2,ds, 2, 3);
    // Finally turns the two corners back into unrotated form about the new centre, which is how
    // the rectangle is stored.
    transform.setToRotation(-m_fRotation, (long)(ds[6] +.5), (long)(ds[7] + .5));
    transform.transform(ds, 2,ds, 2, 2);
    // check the flipping conditions
    if(ds[2] > ds[4])
    {
        final double temp = ds[2];
        ds[2] = ds[4];
        ds[4] = temp;
        adirty[0] = !adirty[0];
    }
    if(ds[3] > ds[5])
    {
        final double temp = ds[3];
        ds[3] = ds[5];
        ds[5] = temp;
        adirty[1] = !adirty[1];
    }
}
public void scale(short eDrawingCursor, double[] scaleFactors)
    throws AccessDeniedException
{
    // in: scaleFactors
    final double[] ds    = new double[8];
    final boolean[] adirty = new boolean[2];

    // The anchor is the sizer opposite the dragged one, found the same way as in calcScale.
    Point pt = m_sizers[ ( (getLogicalCursor(eDrawingCursor) + 3) % 8) + 1]; // point, locked

    // in coordinate space of object ...
    ds[0] = pt.x;
    ds[1] = pt.y;
    ds[2] = m_rc.left;
    ds[3] = m_rc.top;
    ds[4] = m_rc.right;
    ds[5] = m_rc.bottom;
    ds[6] = m_rc.left + m_rc.getWidth()/2;
    ds[7] = m_rc.top  + m_rc.getHeight()/2;
    adirty[0] = m_bFlipH;
    adirty[1] = m_bFlipV;

    scale(eDrawingCursor, scaleFactors, ds, adirty);

    // Flips are stored only when the shape allows transforms; the new anchor is applied either
    // way.
    if(m_sp.isAllowTransform())
    {
        m_sp.m_bFlipH = adirty[0];
        m_sp.m_bFlipV = adirty[1];
    }

    // Corners are rounded to whole units before the client painter builds the new anchor.
    final ClientAnchor ca = m_painter.getClientPainter().getClientAnchor(
        m_sp.getClientAnchorReadOnly(),
        (long)(ds[2]+ 0.5), (long)(ds[3]+ 0.5),
        (long)(ds[4]+ 0.5), (long)(ds[5]+ 0.5));

    // change the shape's document coordinates
    m_sp.setClientAnchorDirect(ca);
    // The drawing is marked modified so the change is saved.
    m_sp.m_dg.setModified();
}
public double  addRotation(double fOldRotation, boolean cs)
{
    double fNewRotation;
    // Adds the current and extra rotation in degrees; the +0.5 with the int cast rounds to the
    // nearest degree for a non-negative sum, so i lies in 0..359.
    fNewRotation = (m_fRotation + fOldRotation)*180./Math.PI+0.5;
    int i = (int)fNewRotation%360;

    // snap to nearby right angles
    if(cs)
    {
        // Example: a sum of 89.0 degrees gives i=89, which snaps to 90 and returns π/2; without cs
        // it stays at 89 degrees.
        if(i < 2 || i > 358)
            fNewRotation = 0;
        else
            if(i > 88 && i < 92)
                fNewRotation = 90;
            else
                if(i > 178 && i < 182)
                    fNewRotation = 180;
                else
                    if(i > 268 && i < 272)
                        fNewRotation = 270;
                    else
                        fNewRotation = (double)i;
    }
    else
    {
        fNewRotation = i;
    }

    // The result is returned in radians and not stored, so the caller must apply it to the shape.
    fNewRotation = fNewRotation * Math.PI/180.;
    return(fNewRotation);
}
public void assertValidPainterList(ShapeView dd)
{
    if(dd != null)
    {
        // The head must have no previous link, and each next link must point back to its node.
        Debug.acassert(dd.m_svPainterPrev == null);
        for(; dd != null; dd = dd.m_svPainterNext)
        {
            if(dd.m_svPainterNext != null)
                Debug.acassert(dd.m_svPainterNext.m_svPainterPrev == dd);
        }
    }
}
public boolean isInPainterList(ShapeView dd)
{
    for(; dd != null; dd = dd.m_svPainterNext)
        if(dd == this)
            return(true);
    return(false);
}
public ShapeView addToPainterList(ShapeView head, ShapeView dd)
{
    // A null dd inserts at the front and makes this view the new head; otherwise it is placed
    // right after dd and the head is unchanged.
    if(dd == null)
    {
        m_svPainterNext = head;

        if(m_svPainterNext != null)
            m_svPainterNext.m_svPainterPrev = this;
        head = this;
    }
    else
    {
        m_svPainterPrev = dd;
        m_svPainterNext = dd.m_svPainterNext;
        dd.m_svPainterNext = this;
        if(  m_svPainterNext != null)
            m_svPainterNext.m_svPainterPrev = this;
    }

    return(head);
}
public ShapeView removeFromPainterList(ShapeView head)
{
    // Removing the head moves the head to the next view; the caller must store the returned value.
    if(this == head)
    {
        head = m_svPainterNext;
    }

    if(m_svPainterPrev != null)
        m_svPainterPrev.m_svPainterNext = m_svPainterNext;
    if(m_svPainterNext != null)
        m_svPainterNext.m_svPainterPrev = m_svPainterPrev;

    // Clearing both links lets the view be added again later without leftover neighbours.
    m_svPainterNext = null;
    m_svPainterPrev = null;
    return(head);
}
public static ShapeView    findInPainterList(ShapeView dd, ShapeImpl sp)
{
    while(dd != null)
    {
        // Matches by shape identity and returns the first view found.
        if(sp == dd.m_sp)
            return(dd);
        dd = dd.m_svPainterNext;
    }
    return(null);
}
/**
 * Find a shapeView in a painter list, expanding all group shapes.
 */
public static ShapeView    findInNestedPainterList(ShapeView dd, ShapeImpl sp)
{
    while(dd != null)
    {
        if(sp == dd.m_sp)
            return(dd);
        if(dd.isGroupView())
        {
            // Searches each group's children depth first; on a hit, dd becomes the child, whose
            // shape matches, so the next pass returns it.
            final ShapeView ddChild = findInNestedPainterList(((GroupShapeView)dd).getFirstShapeView(), sp);
            if(ddChild == null)
                dd = dd.m_svPainterNext;//Expand group, but if it's not in group, just go to the painter's next.
            else
                dd = ddChild;
        }
        else
            dd = dd.m_svPainterNext;
    }
    return(null);
}
/**
 * Checks the shape links by the same rules as assertValidPainterList.
 */
public void assertValidShapeList(ShapeView dd)
{
    if(dd != null)
    {
        Debug.acassert(dd.m_svShapePrev == null);
        for(; dd != null; dd = dd.m_svShapeNext)
        {
            if(dd.m_svShapeNext != null)
                Debug.acassert(dd.m_svShapeNext.m_svShapePrev == dd);
        }
    }
}
public boolean isInShapeList(ShapeView dd)
{
    for(; dd != null; dd = dd.m_svShapeNext)
        if(dd == this)
            return(true);
    return(false);
}
/**
 * Same insert rules as addToPainterList, but on the shape links.
 */
public ShapeView addToShapeList(ShapeView head, ShapeView dd)
{
    if(dd == null)
    {
        m_svShapeNext = head;
        if(m_svShapeNext != null)
            m_svShapeNext.m_svShapePrev = this;
        head = this;
    }
    else
    {
        m_svShapePrev = dd;
        m_svShapeNext = dd.m_svShapeNext;
        dd.m_svShapeNext = this;
        if(  m_svShapeNext != null)
            m_svShapeNext.m_svShapePrev = this;
    }
    return(head);
}
/**
 * Same unlink rules as removeFromPainterList, but on the shape links.
 */
public ShapeView removeFromShapeList(ShapeView head)
{
    if(this == head)
    {
        head = m_svShapeNext;
    }

    if(m_svShapePrev != null)
        m_svShapePrev.m_svShapeNext = m_svShapeNext;
    if(m_svShapeNext != null)
        m_svShapeNext.m_svShapePrev = m_svShapePrev;

    m_svShapeNext = null;
    m_svShapePrev = null;
    return(head);
}
public static ShapeView    findInShapeList(ShapeView dd, ShapeImpl sp)
{
    while(dd != null)
    {
        if(sp == dd.m_sp)
            return(dd);
        dd = dd.m_svShapeNext;
    }
    return(null);
}

/**
 * Filled for text box shapes during validateView and used as the editing bounds.
 */
public Rect       m_rcTextRect = new Rect();         // loc rect
/**
 * Null for shapes without a text box.
 */
public Rectangle[] m_textFrameRects;  // frame rectangles around m_rc

    public void endEditTextbox() throws AccessDeniedException
    {
        if(m_sp.hasClientTextbox())
        {
            ClientController cc = m_painter.m_view.getClientController();
            // Ends editing with true; a selected shape is then selected again with state 0.
            cc.endEditTextbox(true);    // update data

            if(m_bSelected)
            {
                m_painter.m_view.getSelection().setSelection(m_sp, (short)0);
            }
        }
    }
    public void startEditTextbox() throws AccessDeniedException
    {
        if(m_sp.hasClientTextbox())
        {
            // The selection state is set before editing starts at m_rcTextRect.
            m_painter.m_view.getSelection().setSelection(m_sp, (short)5);
            ClientController cc = m_painter.m_view.getClientController();
            cc.startEditTextbox(m_sp.m_ct, m_rcTextRect);
        }
    }
        /**
         * Returns true if this object is selected and hit within its text frame.
         * @return true if this object is hit.
         * @param x x coordinate.
         * @param y y coordinate.
         */
        boolean hitTextFrame(int x, int y)
        {
            // Only a selected shape with frame strips can be hit this way.
            if(m_bSelected && m_textFrameRects != null)
            {
                for(int i = 0; i < m_textFrameRects.length; i++)
                {
                    if(m_textFrameRects[i].contains(x, y))
                        return(true);
                }
                return(false);
            }
            else
            {
                return(false);
            }
        }
        /**
         * Stores sizer handle rect into given rectangle.
         * @return given rectangle.
         * @param rc destination rectangle.
         */
        Rect getSizerHandleRect(Rect rc)
        {
            rc.copy(m_rc);
            // Text box shapes get 4 extra pixels on each side for their handles.
            if(m_sp.hasClientTextbox())
                rc.inflate(4, 4);
            return(rc);
        }
        private void initTextFrameRects()
        {
            final boolean hasTop = m_shapePainter.isMidHandleVert(m_rc);
            final boolean hasLeft = m_shapePainter.isMidHandleHorz(m_rc);
            // Four strips, one per side, plus two more for each side split around a middle handle.
            int count = 4;
            if(hasTop)
                count += 2;
            if(hasLeft)
                count += 2;
            // The array is reused while the strip count stays the same.
            if(m_textFrameRects == null || m_textFrameRects.length != count)
            {
                m_textFrameRects = new Rectangle[count];
                for(int i = 0; i < count; i++)
                    m_textFrameRects[i] = new Rectangle();
            }
            int index = 0;
            if(hasTop)
            {
                int yMid = m_rc.top + m_rc.getHeight() / 2;
                int xLeft  = m_rc.left  - 8 + 1;
                int xRight = m_rc.right + 1;
                int y = m_rc.top;
                int width = 7;
                // Each split side leaves a 7-pixel gap around its middle handle, matching
                // hitHandle's ±3. Example: top 0 and bottom 100 give yMid 50, an upper strip from
                // 0 to 46 and a lower one from 54 to 100.
                int height = yMid - y - 3;
                m_textFrameRects[index++].setBounds(xLeft , y, width, height);
                m_textFrameRects[index++].setBounds(xRight, y, width, height);
                y = yMid + 4;
                height = m_rc.bottom - y + 1;
                m_textFrameRects[index++].setBounds(xLeft , y, width, height);
                m_textFrameRects[index++].setBounds(xRight, y, width, height);
            }
            else
            {
                // Unsplit, each side is one 7-pixel-wide strip just outside the left or right
                // edge, covering the full height.
                m_textFrameRects[index++].setBounds(m_rc.left - 8 + 1, m_rc.top, 7, m_rc.getHeight() + 1);
                m_textFrameRects[index++].setBounds(m_rc.right + 1   , m_rc.top, 7, m_rc.getHeight() + 1);
            }
            if(hasLeft)
            {
                int x = m_rc.left;
                int xMid = m_rc.left + m_rc.getWidth() / 2;
                int yTop    = m_rc.top - 7;
                int yBottom = m_rc.bottom + 1;
                // The gap rule is the same as for the vertical strips, centred on xMid.
                int width   = xMid - x - 3;
                int height = 7;
                m_textFrameRects[index++].setBounds(x, yTop, width, height);
                m_textFrameRects[index++].setBounds(x, yBottom, width, height);
                x = xMid + 4;
                width = m_rc.right - x + 1;
                m_textFrameRects[index++].setBounds(x, yTop, width, height);
                m_textFrameRects[index++].setBounds(x, yBottom, width, height);
            }
            else
            {
                // Unsplit, the top and bottom strips are 7 pixels tall, just above and below the
                // rectangle.
                m_textFrameRects[index++].setBounds(m_rc.left, m_rc.top - 7, m_rc.getWidth() + 1, 7);
                m_textFrameRects[index++].setBounds(m_rc.left, m_rc.bottom + 1, m_rc.getWidth() + 1, 7);
            }
        }
}
