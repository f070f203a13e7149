/*
 * Routes chart UI events and menu or toolbar commands to chart editing actions. actionPerformed
 * takes the chart model and its UIHelper from a chart-context event. It then either opens a
 * properties dialog picked by the current selection type or shows a popup menu. onCommand and
 * updateCommandUI read those two fields later, so they rely on a chart event having arrived first.
 * Both command methods hold the panel lock around their switch, and updateCommandUI sets each
 * item's visibility, enabled state and, for one id, its text from UIHelper queries.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.UIHelper;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.ui.chart.wizard.WizardDlg;
import com.f1j.ui.UIEvent;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.RscBase;

import java.awt.Component;

/**
 * Simple instance of UIFactory, supports the command UIs needed for editing
 * charts.
 *
 * @see UIHelper
 * @see com.f1j.swing.tools.UIFactory
 * @see com.f1j.swing.common.Panel
 *
 **/
public class UIFactory extends com.f1j.swing.tools.UIFactory implements Constants {
    //------------------------------------------------------
    public UIHelper m_uiHelper;
    /**
     * Set only in actionPerformed, together with m_uiHelper, and replaced on every chart-context
     * event; null until the first one, yet every dialog opened here is built with it.
     */
    public ChartModel m_chartModel;
    //------------------------------------------------------
    Resources m_rsc;
    //------------------------------------------------------
    public UIFactory(Panel parent) {
        // Fetches resources for the panel adapter's group and hands them to the protected
        // constructor, which passes them on to the superclass.
        this(parent, Resources.lockAndGetResources(
                parent.getAdapter().getGroup()));
    }
    //------------------------------------------------------
    protected UIFactory(Panel parent, RscBase resources) {
        super(parent, resources);
        // Fetched again with the UI locale id of the given resources, so the confirmation message
        // and the menu names used below come from that locale.
        m_rsc = Resources.lockAndGetResources(
                parent.getAdapter().getGroup(), resources.m_lcidUI);
    }
    //------------------------------------------------------
    /**
     * Shows a properties dialog on double click or a popup menu on right
     * button down for chart events.
     *
     * @param   event           an event that determines which popup menu to be
     *                          shown.
     * @see UIEvent
     */
    public void actionPerformed(
            UIEvent event){
        // Events from any other context are ignored and leave both fields as they were.
        if (event.getContext() == com.f1j.chart.UIEvent.eContextChart) {
            // The source must be a ChartModel for a chart-context event, or this cast throws.
            m_chartModel = (ChartModel)event.getSource();
            m_uiHelper = m_chartModel.getUIHelper();

            // showSelectionDialog throws F1Exception when the selection type has no case, and it
            // is caught here, so a double click on such a selection opens nothing.
            try {
                if (event.isActionDblClick()) {
                    // show a properties dialog
                    showSelectionDialog();
                } else if (event.isActionRBtnDown()) {
                    // show a popup menu of common Commands
                    doPopupMenu(getMenuLayoutID(), getMenuTextID(),
                            event.getX(), event.getY());
                }
            } catch(F1Exception ex) { // selection is not valid
            }
        }
    }
    //------------------------------------------------------
    public int getMenuLayoutID() {
        // Fixed resource id, used by actionPerformed for both the popup layout and its text.
        return 1073742015;
    }
    //------------------------------------------------------
    public int getMenuTextID() {
        // Returns the layout id, so a subclass that overrides only getMenuLayoutID changes the
        // text id as well.
        return getMenuLayoutID();
    }
    //------------------------------------------------------
    private static String m_xmlFileName = "c:\\chart.xml";
    //------------------------------------------------------
    public boolean onCommand(int nID, int nNotifyCode, Component wndCtl) {
        // Never set to false, so every id, including an unknown one or one whose action threw, is
        // reported as handled.
        boolean bHandled = true;
        Panel parent = m_jPanel;
        // Taken before the try so that the finally block releases it on every path, including a
        // caught exception.
        parent.getLock();

        try {
            switch (nID) {
                case 1073742001:
                    new WizardDlg(
                            parent, m_chartModel).setVisible(true);
                    break;

                case 1073742002:
                    new ChartTypeDlg(parent, m_chartModel).setVisible(true);
                    break;


                case 1073742003:
                    new ChartOptionsDlg(parent, m_chartModel).setVisible(true);
                    break;


                case 1073742004:
                    new View3DDlg(parent, m_chartModel).setVisible(true);
                    break;


                case 1073742005:
                {
                    // The trend line is added before the dialog opens, so the dialog edits the new
                    // line. Undo is disabled inside the dialog because cancelling is handled below
                    // by removing that line, which returns the chart to its prior state.
                    m_uiHelper.addTrendLine();
                    TrendLineDlg tldlg = new TrendLineDlg(
                        parent, m_chartModel);
                    // Opens the dialog on its second tab, since tab indexes start at 0.
                    tldlg.setDefaultTabIndex(1);
                    tldlg.disableUndo();
                    tldlg.setVisible(true);

                    // if canceled, undo
                    if (tldlg.wasCanceled()) {
                        m_uiHelper.removeTrendLine();
                    }
                }
                break;


                case 1073742006:
                    m_uiHelper.unexplode();
                    break;


                case 1073742007:
                    m_uiHelper.moveDataPoint();
                    break;


                case 1073742008:
                    // Only a result of 0 from the confirmation goes on to reset; any other answer
                    // leaves the chart unchanged.
                    if(showConfirm(
                            m_rsc.getString(Resources.rscMsgReset))==0){
                        m_uiHelper.reset();
                    }
                    break;


                case 1073742009:
                    m_uiHelper.autoLayout();
                    break;


                case 1073742010:
                    new PageSetupDlg(parent, m_chartModel).setVisible(true);
                    break;


                case 1073742011:
                    m_uiHelper.print(false);
                    break;


                // updateCommandUI makes this id and the next one both invisible and disabled.
                case 1073742012:
                    // do nothing, use CommandUI to hide button and menu item
                    break;


                case 1073742013:
                    // do nothing, use CommandUI to hide button and menu item
                    break;


                case 1073742014:
                    m_uiHelper.delete();
                    break;


                // An unlisted id opens the properties dialog for the current selection. If the
                // selection type is invalid, the F1Exception is absorbed by the Throwable handler
                // below.
                default:
                    // call properties dialog if list is not handled
                    showSelectionDialog();
                    break;
            }
        } catch (Throwable ex) { // don't bring down the world
        } finally {
            parent.releaseLock();
        }

        return bHandled;
    }


    //------------------------------------------------------
    public boolean updateCommandUI(CommandUI ui, Component wndCtl) {
        // Never set to false, so every id is reported as handled, even one with no case, whose
        // CommandUI is left untouched.
        boolean bHandled = true;
        Panel parent = m_jPanel;
        parent.getLock();

        try {
            switch (ui.m_nID) {
                // This is the only id whose text changes. m_strText is used as a format pattern,
                // and the localized name looked up from getTopMenuID is filled into it.
                case 1073742000:
                    boolean bSupportsFormat =
                            m_uiHelper.isFormatSupported();
                    ui.m_bEnabled = bSupportsFormat;
                    ui.m_bVisible = bSupportsFormat;

                    // The text is formatted only while the item is supported. Otherwise it stays
                    // unformatted but hidden and disabled.
                    if (bSupportsFormat) {
                        // get the top-most menu item name and plug it in
                        ui.m_strText = Resources.formatString(
                                ui.m_strText,
                                m_rsc.getString(getTopMenuID()));
                    }
                    break;


                case 1073742001:
                    ui.m_bVisible = ui.m_bEnabled =
                            m_uiHelper.isWizardSupported();
                    break;


                case 1073742002:
                    ui.m_bVisible = ui.m_bEnabled =
                            m_uiHelper.isChartTypeSupported();
                    break;
                case 1073742003:
                    ui.m_bVisible = ui.m_bEnabled =
                            m_uiHelper.isOptionsSupported();
                    break;
                case 1073742004:
                    ui.m_bVisible = ui.m_bEnabled =
                            m_uiHelper.isOptions3DSupported();
                    break;
                case 1073742005:
                    // Visibility and enabled state come from separate queries, so the item can be
                    // shown yet greyed out.
                    ui.m_bVisible = m_uiHelper.isAddTrendLineSupported();
                    ui.m_bEnabled = m_uiHelper.isAddTrendLineEnabled();
                    break;
                case 1073742006:
                    ui.m_bVisible = m_uiHelper.isUnExplodeSupported();
                    ui.m_bEnabled = m_uiHelper.isUnExplodeEnabled();
                    break;
                case 1073742007:
                    ui.m_bVisible = ui.m_bEnabled =
                            m_uiHelper.isMoveDataPointSupported();
                    break;
                case 1073742008:
                    ui.m_bVisible = ui.m_bEnabled =
                            m_uiHelper.isResetSupported();
                    break;
                case 1073742009:
                    ui.m_bVisible = ui.m_bEnabled =
                            m_uiHelper.isAutoLayoutSupported();
                    break;
                // Both ids share one rule: they are shown and enabled only when printing is
                // supported and the helper reports the chart or the plot as selected.
                case 1073742010:
                case 1073742011:
                    ui.m_bVisible = ui.m_bEnabled =
                        m_uiHelper.isPrintSupported() &&
                        (m_uiHelper.m_bSelChart || m_uiHelper.m_bSelPlot);
                    break;
                case 1073742012:
                case 1073742013:
                    // No zoom on charts
                    ui.m_bEnabled = false;
                    ui.m_bVisible = false;
                    break;
                case 1073742014:
                    // Both conditions must hold; if either is false, the item is hidden as well as
                    // disabled.
                    ui.m_bVisible = ui.m_bEnabled =
                        m_uiHelper.isDeleteSupported() &&
                        m_uiHelper.isDeleteEnabled();
                    break;
            }
        } catch (Throwable ex) { // don't bring down the world
        } finally {
            parent.releaseLock();
        }

        return bHandled;
    }
    //------------------------------------------------------
    /** 
     * To update the state of UI commands
     */
    public void updateCommandUIInfo() throws Throwable {
        // Unlike the other methods, no lock is taken here, and any failure from validate
        // propagates to the caller.
        m_uiHelper.validate();
    }
    //------------------------------------------------------
    // show the appropriate properties dialog for the selection
    private void showSelectionDialog() throws F1Exception {
        Panel parent = m_jPanel;
        // Several selection types share a dialog. For example, types 7, 8 and 13 to 16 all open
        // LineDlg, and types 17, 18, 20 and 21 all open AreaDlg.
        switch (m_uiHelper.getSelection().getType()) {
            case 1:
                new ChartDlg(parent, m_chartModel).setVisible(true);
                break;

            case 2:
            case 6:
                new TitleDlg(parent, m_chartModel).setVisible(true);
                break;

            case 3:
                new PlotDlg(parent, m_chartModel).setVisible(true);
                break;

            case 4:
                new LegendDlg(parent, m_chartModel).setVisible(true);
                break;

            case 5:
                new AxisDlg(parent, m_chartModel).setVisible(true);
                break;

            case 7:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
                new LineDlg(parent, m_chartModel).setVisible(true);
                break;

            case 9:
                new SeriesDlg(parent, m_chartModel).setVisible(true);
                break;

            case 10:
            case 12:
                new DataLabelDlg(parent, m_chartModel).setVisible(true);
                break;

            case 11:
                new DataPointDlg(parent, m_chartModel).setVisible(true);
                break;

            case 19:
                new TrendLineDlg(parent, m_chartModel).setVisible(true);
                break;

            case 23:
                new ErrorBarsDlg(parent, m_chartModel).setVisible(true);
                break;

            case 17:
            case 18:
            case 20:
            case 21:
                new AreaDlg(parent, m_chartModel).setVisible(true);
                break;

            case 22:
                new LegendItemDlg(parent, m_chartModel).setVisible(true);
                break;

            // Any type without a case ends in an F1Exception. actionPerformed catches that type
            // directly, and onCommand catches it through its Throwable handler.
            default:
                 // a valid selection type was not found
                 Obj.throwF1InvalidSelection();
                break;
        }
    }

    //------------------------------------------------------
    // get resource id of the majority object of the current selection
    private int getTopMenuID()  {
        // Stays -1000 for any selection type without a case, and updateCommandUI then passes it
        // unchanged to m_rsc.getString.
        int nID = -1000;

        // This mapping is finer than the one in showSelectionDialog. Types 2 and 6 share TitleDlg
        // but get different ids here, and types 13 to 16 each get their own id while 7 and 8 share
        // one.
        switch (m_uiHelper.getSelection().getType()) {
            case 1:
                nID = 1073742016;
                break;

            case 2:
                nID = 1073742025;
                break;

            case 3:
                nID = 1073742017;
                break;

            case 4:
                nID = 1073742023;
                break;

            case 22:
                nID = 1073742024;
                break;

            case 5:
                nID = 1073742019;
                break;

            case 6:
                nID = 1073742020;
                break;

            case 7:
            case 8:
                nID = 1073742018;
                break;

            case 13:
                nID = 1073742028;
                break;

            case 14:
                nID = 1073742030;
                break;

            case 15:
                nID = 1073742022;
                break;

            case 9:
                nID = 1073742021;
                break;

            case 10:
            case 12:
                nID = 1073742027;
                break;

            case 11:
                nID = 1073742026;
                break;

            case 20:
                nID = 1073742035;
                break;

            case 21:
                nID = 1073742036;
                break;

            case 16:
                nID = 1073742029;
                break;

            case 17:
                nID = 1073742031;
                break;

            case 18:
                nID = 1073742032;
                break;

            case 19:
                nID = 1073742033;
                break;

            case 23:
                nID = 1073742034;
                break;
        }

        return nID;
    }
}
