/*
 * Creates each ChartDataSourceDlg and ChartLocationDlg constructor variant, plus a UIFactory, with
 * null arguments and keeps them in fields.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.FcChartImpl;
import com.f1j.swing.ui.chart.wizard.WizardInfo;

public class Dummy
{
    ChartDataSourceDlg sourceDlgFromChart;

    ChartDataSourceDlg sourceDlgFromWizard;

    ChartLocationDlg locationDlgFromChart;

    ChartLocationDlg locationDlgFromWizard;

    UIFactory uiFactory;

    public Dummy()
    {
        // Casting null picks which constructor overload runs: FcChartImpl here, WizardInfo on the
        // next line.
        sourceDlgFromChart = new ChartDataSourceDlg(null, (FcChartImpl)null);
        sourceDlgFromWizard = new ChartDataSourceDlg(null, (WizardInfo)null);
        locationDlgFromChart = new ChartLocationDlg(null, (FcChartImpl)null);
        locationDlgFromWizard = new ChartLocationDlg(null, (WizardInfo)null);

        uiFactory = new UIFactory(null);
    }
}
