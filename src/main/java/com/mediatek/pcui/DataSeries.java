/*
 * Draws live values as a scrolling time chart inside an SWT composite. A constructor creates one
 * or two named time series in the shared collection, builds a chart over it and embeds the chart
 * panel in an AWT frame bridged into the composite. After that, setOneData or setTwoData stamp
 * each value with the current millisecond, and the chart redraws from the collection. setTwoData
 * needs the two-series constructor, because the single-series one adds no series at index 1.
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
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class DataSeries {

	/**
	 * The order in which series are added here sets the indexes that setOneData, setTwoData and
	 * the stroke settings use: the first name is index 0 and the second is index 1.
	 */
	private TimeSeriesCollection datasets = new TimeSeriesCollection();

	public DataSeries(String title, String firstName, String secondName, Composite subComposite, FormToolkit formToolkit) {
		TimeSeries mTimeSeriesFirst = new TimeSeries(firstName);
		TimeSeries mTimeSeriesSecond = new TimeSeries(secondName);
		datasets.addSeries(mTimeSeriesFirst);
		datasets.addSeries(mTimeSeriesSecond);

		JFreeChart freeChart = createChart(title, datasets);
		ChartPanel chartPanel = new ChartPanel(freeChart);
		XYPlot xyplot = freeChart.getXYPlot();
		XYLineAndShapeRenderer xylinerenderer = (XYLineAndShapeRenderer) xyplot.getRenderer();
		xylinerenderer.setSeriesStroke(0, new BasicStroke(3F));
		xylinerenderer.setSeriesStroke(1, new BasicStroke(3F));

		// The composite is adapted to the form toolkit before the AWT frame is placed in it.
		// SWT_AWT.new_Frame needs a composite created with the SWT.EMBEDDED style.
		compositeAdapt(subComposite,formToolkit);
		Frame frame = SWT_AWT.new_Frame(subComposite);
		Panel panel = new Panel();
		frame.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		panel.add(chartPanel);
	}

	/**
	 * Single-series variant whose value axis spans begin to end, for example 0 to 60, instead of
	 * the fixed 0 to 100.
	 */
	public DataSeries(String title, String firstName, int begin, int end, Composite subComposite, FormToolkit formToolkit) {
		TimeSeries mTimeSeriesFirst = new TimeSeries(firstName);
		datasets.addSeries(mTimeSeriesFirst);

		JFreeChart freeChart = createRangeChart(title, datasets, begin, end);
		ChartPanel chartPanel = new ChartPanel(freeChart);
		XYPlot xyplot = freeChart.getXYPlot();
		XYLineAndShapeRenderer xylinerenderer = (XYLineAndShapeRenderer) xyplot.getRenderer();
		xylinerenderer.setSeriesStroke(0, new BasicStroke(2.5F));
		
		compositeAdapt(subComposite, formToolkit);
		Frame frame = SWT_AWT.new_Frame(subComposite);
		Panel panel = new Panel();
		frame.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		panel.add(chartPanel);
	}

	public void setOneData(double dFrist) {
		Millisecond now = new Millisecond();
		// addOrUpdate keys on the millisecond, so a second value in the same millisecond replaces
		// the first instead of adding a point.
		datasets.getSeries(0).addOrUpdate(now, dFrist);
	}

	public void setTwoData(double dFrist, double dSecond) {
		Millisecond now = new Millisecond();

		// As in setOneData, two calls within one millisecond replace the first values.
		datasets.getSeries(0).addOrUpdate(now, dFrist);
		datasets.getSeries(1).addOrUpdate(now, dSecond);
	}

	private JFreeChart createChart(String title, XYDataset dataset) {

		JFreeChart result = ChartFactory.createTimeSeriesChart(title, null, null, dataset, true, true, false);
		final XYPlot plot = result.getXYPlot();
		ValueAxis axis = plot.getDomainAxis();
		axis.setAutoRange(true);
		// The time axis always shows the latest 60000 ms, which is the last 60 seconds of data,
		// and scrolls as new points arrive.
		axis.setFixedAutoRange(60000.0);
		axis = plot.getRangeAxis();
		// Values are plotted on a fixed 0 to 100 scale, so anything outside it falls off the
		// visible area.
		axis.setRange(0.0, 100.0);

		return result;
	}

	private JFreeChart createRangeChart(String title, XYDataset dataset, int begin, int end) {
		JFreeChart result = ChartFactory.createTimeSeriesChart(title, null, null, dataset, true, true, false);
		final XYPlot plot = result.getXYPlot();

		ValueAxis axis = plot.getDomainAxis();
		axis.setAutoRange(true);
		axis.setFixedAutoRange(60000.0);

		axis = plot.getRangeAxis();
		axis.setRange(begin, end);

		return result;
	}
	
	private void compositeAdapt(Composite subComposite, FormToolkit formToolkit){
		formToolkit.adapt(subComposite);
		formToolkit.paintBordersFor(subComposite);
	}
}
