/*
 * Dialog for editing a chart's 3D view settings: elevation, rotation, perspective distance, height
 * ratio, right-angle axes and auto scaling, with a small live preview chart. init() copies the
 * edited model into the text fields and checkboxes, then pushes them to the preview. Each change
 * first clamps the fields through checkBounds and then calls updateSample, which runs the same
 * set(ChartModel) routine against the preview; set() runs it against the real model. Holding a
 * plus or minus button starts a worker thread that repeats one step every 200 ms until the mouse
 * is released; the two threads share m_btnSourceIncrement and m_bIsIncrementRun.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModel3D;
import com.f1j.chart.DataSource;
import com.f1j.chart.Format;
import com.f1j.chart.Helpers;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.swing.engine.chart.JChart;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;
import com.f1j.util.Value;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form for entering chart ChartModel3D settings.
 * 
 * Charts with axes take the rotation from the 3D model; other charts
 * take it from the "start angle" property.
 */
public class View3DDlg extends Dialog
    implements Runnable, MouseListener
{
    private JCheckBox m_chkRightAngle;
    private JCheckBox m_chkAutoScaling;
    private JTextField m_txtHeightRatio;
    private JTextField m_txtElevation;
    private JTextField m_txtRotation;
    private JTextField m_txtDistance;
    private JButton m_btnElevationPlus;
    private JButton m_btnElevationMinus;
    private JButton m_btnRotationPlus;
    private JButton m_btnRotationMinus;
    private JButton m_btnPerspectivePlus;
    private JButton m_btnPerspectiveMinus;
    private JButton m_btnDefault;
    private JButton m_btnAnimate;
    
    private JPanel m_pnlHeightRatio;
    private JPanel m_pnlPerspective;
    
	// sample chart
    private JChart m_sampleJChart;

    /**
     * Step sizes for one pass of the hold-to-repeat loop in run(); holding rotation plus for about
     * one second gives five passes, or roughly 50 degrees.
     */
    private static final int kRotationIncrement = 10;
    private static final int kElevationIncrement = 5;
    private static final int kDistanceIncrement = 5;

    /**
     * True while the worker thread is looping; mousePressed reads it so that a second press cannot
     * start another thread.
     */
    private boolean m_bIsIncrementRun;
    /**
     * The increment button currently held down, or null when none is; mouseReleased sets it to
     * null, which ends the loop in run().
     */
    private Object m_btnSourceIncrement;
    private boolean m_bIsAnimate;
    private boolean m_bRotatePlus = true;
    private boolean m_bElevatePlus = true;


    

/**
 * constructor
 * @param form Panel
 * @param chartModel ChartModel
 */
public View3DDlg(Panel form, ChartModel chartModel )
{
    // call base constructor	
    super(form, chartModel, true, 1073741929 );
	// create sample
	m_sampleJChart = createSample();
}

/**
 * Looks up each control by its resource id after the base layout has run, so every control field
 * the other methods use is assigned here.
 */
protected void initLayout()
{
    super.initLayout();
    m_chkRightAngle    = getJCheckBox(Resources.ctlRightAngle);
    m_chkAutoScaling   = getJCheckBox(Resources.ctlAutoScaling);
    m_txtHeightRatio  = getJTextField(Resources.ctlHeightRatio);
    m_txtElevation     = getJTextField(Resources.ctlElevation);
    m_txtRotation      = getJTextField(Resources.ctlRotation);
    m_txtDistance      = getJTextField(Resources.ctlPerspective);
    m_btnElevationPlus  = getJButton(Resources.ctlElevationPlus);
    m_btnElevationMinus = getJButton(Resources.ctlElevationMinus);
    m_btnRotationPlus   = getJButton(Resources.ctlRotationPlus);
    m_btnRotationMinus  = getJButton(Resources.ctlRotationMinus);
    m_btnPerspectivePlus  = getJButton(Resources.ctlPerspectivePlus);
    m_btnPerspectiveMinus = getJButton(Resources.ctlPerspectiveMinus);
    m_btnDefault        = getJButton(Resources.ctlDefault);
    m_pnlHeightRatio   = getJPanel(Resources.ctlPanelHeightRatio);
    m_pnlPerspective   = getJPanel(Resources.ctlPanelPerspective);
    
    // relabel the cancel button
    getCancelButton().setText(getImplString(Resources.rscCloseButtonText));
    
    // hide animate button
    m_btnAnimate = getJButton(Resources.ctlAnimate);
    m_btnAnimate.setVisible(false);
    
    // init the increment buttons
    initIncrementButtons();
}

/**
 * Puts the preview chart built in the constructor into the ctlSample slot; every other custom
 * control id goes to the base dialog.
 */
public JComponent createCustomControl(RscDialog desc)
{
    int id = desc.m_nID;

    if ( id == Resources.ctlSample ) {
        return m_sampleJChart;
    }

    return super.createCustomControl(desc);
}

public void actionPerformed(ActionEvent evt)
{
    Object obj = evt.getSource();

    // Toggling either checkbox re-clamps the fields, because the rotation bounds depend on the
    // right-angle state, then refreshes the preview and the enabled state of the controls.
    if ( obj == m_chkAutoScaling ) {
        checkBounds();
        updateSample();
        enableComponents();
    }
    else if ( obj == m_chkRightAngle ) {
        checkBounds();
        updateSample();
        enableComponents();
    }
    else if ( obj == m_btnDefault ) {
        // setDefaults resets only the preview's 3D model and reloads the fields from it;
        // updateSample then pushes those fields back into the preview.
        setDefaults();
        updateSample();
        enableComponents();
    }
    else if ( obj == m_btnAnimate ) {
        toggleAnimate();
    }

    // Runs after whichever branch was taken, so the base dialog still sees every action event.
    super.actionPerformed( evt );
}


public void mouseClicked(MouseEvent e) {} 

public void mouseEntered(MouseEvent e) {}

public void mouseExited(MouseEvent e) {}

public void mousePressed(MouseEvent e) {
    Object obj = e.getSource();

    // A press starts a worker only when no worker is running and no button is recorded, so
    // overlapping presses do not stack threads.
    if ( !m_bIsIncrementRun && m_btnSourceIncrement == null ) {
        stopAnimate();
        m_btnSourceIncrement = obj;
        // spawn a thread to run the increment as long as the button is held
        Thread thr = new Thread( this );
        thr.setPriority( Thread.MAX_PRIORITY );
        thr.start();
    }
}

/**
 * The worker tests this field only at the top of each pass, so a release stops the repeat after
 * the current step and its 200 ms sleep have finished.
 */
public void mouseReleased(MouseEvent e) {
    m_btnSourceIncrement = null;
}

/**
 * Each pass applies one step for the held button, clamps all fields, refreshes the preview and
 * sleeps 200 ms. A source that matches none of the six buttons ends the loop at once.
 */
public void run() {
    m_bIsIncrementRun = true;
    while ( m_btnSourceIncrement != null ) {
        try {
            if ( m_btnSourceIncrement == m_btnElevationPlus ) {
                incrementElevation( true, kElevationIncrement );
            }
            else if ( m_btnSourceIncrement == m_btnElevationMinus ) {
                incrementElevation( false, kElevationIncrement );
            }
            else if ( m_btnSourceIncrement == m_btnRotationPlus ) {
                incrementRotation( true, kRotationIncrement );
            }
            else if ( m_btnSourceIncrement == m_btnRotationMinus ) {
                incrementRotation( false, kRotationIncrement );
            }
            else if ( m_btnSourceIncrement == m_btnPerspectivePlus ) {
                incrementDistance( true, kDistanceIncrement );
            }
            else if ( m_btnSourceIncrement == m_btnPerspectiveMinus ) {
                incrementDistance( false, kDistanceIncrement );
            }
            else {
                break;
            }
            checkBounds();
            updateSample();
            Thread.sleep( 200 );
        }
        catch ( Exception e ) {
            // An exception inside a pass is reported through the assertion helper and the loop
            // goes on to the next pass.
            Obj.acassert( false );
        }
    }
    // Clearing the flag after the loop lets the next press start a new worker.
    m_bIsIncrementRun = false;
    checkAnimate();
}

public void windowClosed(WindowEvent evt) {
    stopAnimate();
    super.windowClosed(evt);
}


/**
 * Uses the edited model's capabilities, not the preview's. nopersp is true when right angle is
 * checked or the chart has no perspective. For example, a perspective chart with right angle
 * unchecked gives nopersp false, which disables auto scaling, enables the height-ratio panel and
 * shows the perspective panel.
 */
protected void enableComponents()
{
    ChartModel3D chartModel3D = m_chartModel.getChartModel3D();
    boolean autoscaling = m_chkAutoScaling.isSelected();
    boolean rightangle  = m_chkRightAngle.isSelected();
    boolean perspective = chartModel3D.usesPerspective();
    boolean canAutoscl  = chartModel3D.usesAutoScaling();

    // check perspective
    boolean nopersp = (!rightangle && perspective) ? 
        false : true;

    m_chkRightAngle.setEnabled(perspective);
    m_chkAutoScaling.setEnabled(canAutoscl && nopersp);

    // turn off height ratio if autoscale is on and perspective is off
    com.f1j.swing.tools.Dialog.enablePanel(m_pnlHeightRatio, !canAutoscl || 
                    !autoscaling || !nopersp);
    // hide perspective if we don't have some
    m_pnlPerspective.setVisible( nopersp == false );
}

/**
 * Loads the fields from the edited model, then copies them to the preview so that both start in
 * step.
 */
public void init()
{
    get(m_chartModel);
    updateSample();
}

/**
 * Writes the fields into the edited model; a field outside its range makes this throw a
 * DialogDataException.
 */
public void set() throws Throwable
{
    set(m_chartModel);
}

 
/**
 * Each input parser falls back to a default when its text is not a number, so after this call
 * every field holds a clamped integer.
 */
private void checkBounds()
{
    checkElevation(getElevationInput());
    checkRotation(getRotationInput());
    checkDistance(getDistanceInput());
    checkHeightRatio(getHeightRatioInput());
}

private void checkDistance(int dist)
{
    dist = Helpers.checkDistanceBounds(dist);

    m_txtDistance.setText( Integer.toString(dist) );
}

private void checkElevation(int elev)
{
    elev = Helpers.checkElevationBounds
        (elev, m_chartModel.getChartType());

    m_txtElevation.setText( Integer.toString(elev) );
}

private void checkHeightRatio(int ratio)
{
    ratio = Helpers.checkHeightRatioBounds(ratio);

    m_txtHeightRatio.setText( Integer.toString(ratio) );
}

/**
 * The rotation limits depend on the chart type and on perspective, which is on when right angle is
 * unchecked.
 */
private void checkRotation(int rot)
{
    rot = Helpers.checkRotationBounds
        (rot, m_chartModel.getChartType(), 
            !m_chkRightAngle.isSelected());

    m_txtRotation.setText( Integer.toString(rot) );
}

/**
 * create the sample chart for the 3D preview
 */
private JChart createSample()
{
    JChart chart = new JChart();
    // The lock is held for all of the setup and is released in finally even when a call fails.
    chart.getLock();
    try 
    {
    	// get resolution to figure out size
        int screenRes = chart.getToolkit().getScreenResolution();
        // The preview is 1.25 inches square; at 96 dpi that gives 96*125/100 = 120 pixels on each
        // side.
        Dimension rc = new Dimension(screenRes*125/100, screenRes*125/100 );

        // set size of sample control
        chart.setPreferredSize( rc );
        chart.setSize( rc );
        
        ChartModel model = chart.getChartModel();
        ChartModel3D model3D = model.getChartModel3D();
        DataSource data = model.getDataSource();

        // Matching the edited chart's type lets the preview show the same rotation and elevation
        // limits.
        model.setChartType(m_chartModel.getChartType());

        // create data
        data.setSeriesCount( 1 );
        data.setDataPointCount( 0, 3 );
        data.setDataPointValue( 0, 0, 0, newValue(3.0) );
        data.setDataPointValue( 0, 1, 0, newValue(2.0) );
        data.setDataPointValue( 0, 2, 0, newValue(1.0) );

        // set formatting
        model.setAllowSelections( false );
        model.set3Dimensional( true );
        model.setAxisVisible( (short) 1, 0, false );
        model.setAxisVisible( (short) 0, 0, false );
        model.setMajorGridVisible( (short) 1, 0, false );
        // With the automatic settings off, the scale for axis type 1 stays fixed at 0 to 4 in
        // steps of 1, so the largest point, 3, fits and the scale does not shift as the view
        // changes.
        model.setAxisScaleAutoMinimum( (short) 1, 0, false );
        model.setAxisScaleAutoMaximum( (short) 1, 0, false );
        model.setAxisScaleAutoMajorUnit( (short) 1, 0, false );
        model.setAxisScaleAutoMinorUnit( (short) 1, 0, false );
        model.setAxisScaleValueRange( (short) 1, 0, 0.0, 4.0 );
        model.setAxisScaleMajorUnit( (short) 1, 0, 1.0 );
        model.setAxisScaleMinorUnit( (short) 1, 0, 1.0 );

        // get default formatting
        Format format = model.createFormat();
        
        // set the floor pattern
        format.setPatternAuto( false );
        format.setPattern( (short) 0 );
        model3D.setFloorFormat( format );

        // The same Format object is reused: after the floor takes pattern 0, it is switched to
        // pattern 1 with white foreground and background for the series.
        format.setPattern( (short) 1 );
        format.setPatternFG( 0x00ffffff );
        format.setPatternBG( 0x00ffffff );
        model.setSeriesFormat( 0, format);
    }
    catch ( F1Exception e ) 
    {
    }
    finally
    {
        chart.releaseLock();
    }

    return chart;
}

/**
 * The right-angle checkbox shows the inverse of the model's perspective flag. Whether rotation or
 * start angle is read is decided by the edited model's usesAxes, even when the argument is the
 * preview model.
 */
private void get(ChartModel chartModel)
{
    ChartModel3D model = chartModel.getChartModel3D();

    m_chkRightAngle.setSelected( !model.isPerspective() );
    m_chkAutoScaling.setSelected( model.isAutoScaling() );
    m_txtElevation.setText( Integer.toString
        ( model.getElevation() ) );

    // if it uses axes, get rotation from model; otherwise
    // get it from the "start angle" property
    m_txtRotation.setText( Integer.toString
        ( m_chartModel.usesAxes() ? model.getRotation() : 
            chartModel.getStartAngle() ) );

    m_txtDistance.setText( Integer.toString
        ( model.getDistance() ) );
    m_txtHeightRatio.setText( Integer.toString
        ( model.getHeightRatio() ) );
}

/**
 * Text that cannot be parsed, including an empty field, gives 30; the same fallback pattern gives
 * 15 for elevation, 100 for height ratio and 20 for rotation below.
 */
private int getDistanceInput()
{
    int dist;

    try
    {
        dist = text2Int( m_txtDistance );
    }
    catch(Throwable e)
    {
        dist = 30;
    }

    return dist;
}

private int getElevationInput()
{
    int elev;

    try
    {
        elev = text2Int( m_txtElevation );
    }
    catch(Throwable e)
    {
        elev = 15;
    }

    return elev;
}

private int getHeightRatioInput()
{
    int ratio;

    try
    {
        ratio = text2Int( m_txtHeightRatio );
    }
    catch(Throwable e)
    {
        ratio = 100;
    }

    return ratio;
}

private int getRotationInput()
{
    int rot;

    try
    {
        rot = text2Int( m_txtRotation );
    }
    catch(Throwable e)
    {
        rot = 20;
    }

    return rot;
}

/**
 * The boolean chooses between adding and subtracting inc; checkDistance then clamps the result and
 * writes it back to the field.
 */
private void incrementDistance(boolean kindaMagicalButtonsHuhAreYouUsingThem,
                                int inc )
{
    int dist = getDistanceInput();
    
    if ( kindaMagicalButtonsHuhAreYouUsingThem )
    {
        dist = dist + inc;
    }
    else
    {
        dist = dist - inc;
    }

    checkDistance(dist);
}

private void incrementElevation(boolean kindaMagicalButtonsHuhAreYouUsingThem,
                                int inc )
{
    int elev = getElevationInput();

    if ( kindaMagicalButtonsHuhAreYouUsingThem )
    {
        elev = elev + inc;
    }
    else
    {
        elev = elev - inc;
    }
    checkElevation(elev);
}

/**
 * For example, 355 + 10 = 365 wraps to 5, and 5 - 10 = -5 wraps to 355. 350 + 10 = 360 is left as
 * 360 because only values above 360 wrap. For type 4 the value is not wrapped and checkRotation
 * clamps it.
 */
private void incrementRotation(boolean kindaMagicalButtonsHuhAreYouUsingThem,
                                int inc )
{
    // rotation wraps around for every chart type except 4
    boolean loops = 
        m_chartModel.getChartType() != 4;

    int rot = getRotationInput();

    if ( kindaMagicalButtonsHuhAreYouUsingThem )
    {
        rot = rot + inc;
        if ( loops && rot > 360 )
        {
            rot = rot - 360;
        }
    }
    else
    {
        rot = rot - inc;
        if ( loops && rot < 0 )
        {
            rot = rot + 360;
        }
    }
    checkRotation(rot);
}

/**
 * All six step buttons get an icon built from their background color and zero margins. They are
 * registered with this dialog as mouse listener, so press and release drive the repeat thread.
 */
private void initIncrementButtons()
{
    Insets margin  = new Insets(0,0,0,0);
    RscBase base  = getResources();

    m_btnElevationPlus.setIcon(
        RscImageFactory.getImageIcon(base, Resources.rscChartView3DElePlus,
        m_btnElevationPlus.getBackground() ));
    m_btnElevationPlus.setMargin(margin);
    m_btnElevationPlus.addMouseListener(this);
    
    m_btnElevationMinus.setIcon(
        RscImageFactory.getImageIcon(base, Resources.rscChartView3DEleMinus,
        m_btnElevationMinus.getBackground() ));
    m_btnElevationMinus.setMargin(margin);
    m_btnElevationMinus.addMouseListener(this);

    m_btnRotationPlus.setIcon(
        RscImageFactory.getImageIcon(base, Resources.rscChartView3DRotPlus,
        m_btnRotationPlus.getBackground() ));
    m_btnRotationPlus.setMargin(margin);
    m_btnRotationPlus.addMouseListener(this);

    m_btnRotationMinus.setIcon(
        RscImageFactory.getImageIcon(base, Resources.rscChartView3DRotMinus,
        m_btnRotationMinus.getBackground() ));
    m_btnRotationMinus.setMargin(margin);
    m_btnRotationMinus.addMouseListener(this);

    m_btnPerspectivePlus.setIcon(
        RscImageFactory.getImageIcon(base, Resources.rscChartView3DPerPlus,
        m_btnPerspectivePlus.getBackground() ));
    m_btnPerspectivePlus.setMargin(margin);
    m_btnPerspectivePlus.addMouseListener(this);
    
    m_btnPerspectiveMinus.setIcon(
        RscImageFactory.getImageIcon(base, Resources.rscChartView3DPerMinus,
        m_btnPerspectiveMinus.getBackground() ));
    m_btnPerspectiveMinus.setMargin(margin);
    m_btnPerspectiveMinus.addMouseListener(this);
}

private Value newValue(double value)
{
    Value dp = new Value();
    dp.setValue(value);
    return dp;
}

/**
 * Perspective is set first because the rotation limits are computed from the new perspective
 * state.
 */
private void set(ChartModel chartModel) throws Throwable
{
    chartModel.getLock();
    try 
    {
        ChartModel3D chartModel3D = chartModel.getChartModel3D();

        // set chart 3D properties
        short chartType = chartModel.getChartType();

        // try the elevation under perspective
        // (get current state)
        boolean oldUsesPersp = chartModel3D.isPerspective();

        // set new state
        boolean newUsesPersp = !(m_chkRightAngle.isSelected());
        chartModel3D.setPerspective(newUsesPersp);

        // for each property, try, if exception fail
        DialogDataException e = createDialogDataException();

        try
        {
            // elevation
            int lo = Helpers.get3DElevationLimit(true, chartType);
            int hi = Helpers.get3DElevationLimit(false, chartType);

            e.init(this, m_txtElevation, lo, hi);
            chartModel3D.setElevation( text2Int( m_txtElevation ) );

            // rotation
            lo = Helpers.get3DRotationLimit
                        (true, chartType, newUsesPersp);
            hi = Helpers.get3DRotationLimit
                        (false, chartType, newUsesPersp);
            // The lower limit being above the upper one means this chart type has no valid
            // rotation range.
            if ( lo > hi )
            {
                // there is no rotation control on this chart, 
                // so use the "not applicable" message
                e.init(m_txtRotation, Resources.class, 
                    Resources.rscErrRotationRightAngle );
            }
            else
            {
                e.init(this, m_txtRotation, lo, hi);
            }

            int rotation = text2Int( m_txtRotation );

            // charts with axes take the rotation; others take the start angle
            if ( m_chartModel.usesAxes() )
            {
                chartModel3D.setRotation( rotation );
            }
            else
            {
                chartModel.setStartAngle( rotation );
            }

            // perspective distance
            e.init(this, m_txtDistance, 
                    20, 
                    2000);
            chartModel3D.setDistance( text2Int( m_txtDistance ) );

            // height ratio
            e.init(this, m_txtHeightRatio,
                    5, 
                    500);
            chartModel3D.setHeightRatio(
                        text2Int( m_txtHeightRatio ) );
        }
        catch(F1Exception ex)
        {
            // Perspective goes back to its old value, but properties stored before the failing
            // field stay set, and auto scaling is not applied.
            chartModel3D.setPerspective(oldUsesPersp);
            throw(e);
        }
            
        // auto scaling
        chartModel3D.setAutoScaling( 
            m_chkAutoScaling.isSelected() );
    }
    finally
    {
        chartModel.releaseLock();
    }
}

/**
 * Only the preview is reset; the edited model changes only when set() runs.
 */
private void setDefaults()
{
    ChartModel chartModel = m_sampleJChart.getChartModel();
    ChartModel3D chartModel3D = 
        chartModel.getChartModel3D();

    chartModel3D.toDefaults();

    get( chartModel );
}

/**
 * Errors are swallowed, so a field that is out of range leaves the preview with the properties
 * stored before it.
 */
private void updateSample()
{
    try 
    {
        set(m_sampleJChart.getChartModel());
    }
    catch(Throwable e) 
    {
    }
}

private void toggleAnimate()
{
}
 
private void checkAnimate()
{
}

private void startAnimate()
{
}

private void stopAnimate()
{
}

}
