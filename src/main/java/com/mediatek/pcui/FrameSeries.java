/*
 * Plots one value per frame as a line chart inside an SWT composite, with the count of values
 * added so far as the x value. The constructor builds the chart around a single XY series and
 * embeds it in an AWT frame bridged into the composite. setFrameData then appends each value to
 * that series.
 */
package com.mediatek.pcui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;

import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class FrameSeries {

	/**
	 * Next x position. It starts at 0, so the first value lands at x 0 and the second at x 1.
	 */
	int i;
	private XYSeries mXYSeries;
	XYSeriesCollection data;
	JFreeChart freeChart;

	public void setFrameData(double data) {
		mXYSeries.add(i++, data);
	}

	public FrameSeries(String lineName, String title, Composite subComposite, FormToolkit formToolkit) {
		mXYSeries = new XYSeries(lineName);
		final XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(mXYSeries);

		freeChart = ChartFactory.createXYLineChart(title, null, null, dataset, PlotOrientation.VERTICAL, true, true, false);
		ChartPanel chartPanel = new ChartPanel(freeChart);
		XYPlot xyplot = freeChart.getXYPlot();

		ValueAxis axis = xyplot.getRangeAxis();
		axis.setRange(0.0, 125.0);

		axis = xyplot.getDomainAxis();
		axis.setAutoRange(true);
		// The x axis follows only the last 300 points. After 500 values, for example, it shows x
		// 199 to 499.
		axis.setFixedAutoRange(300.0);

		XYLineAndShapeRenderer xylinerenderer = (XYLineAndShapeRenderer) xyplot.getRenderer();
		xylinerenderer.setSeriesStroke(0, new BasicStroke(2.3F));

		compositeAdapt(subComposite, formToolkit);
		Frame frame = SWT_AWT.new_Frame(subComposite);
		Panel panel = new Panel();
		frame.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		panel.add(chartPanel);

	}

	private void compositeAdapt(Composite subComposite,
			FormToolkit formToolkit) {
		formToolkit.adapt(subComposite);
		formToolkit.paintBordersFor(subComposite);
	}
}
