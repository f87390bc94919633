/*
 * Plots live numeric samples as a scrolling time series on an XYChart whose axes are both
 * NumberAxis instances. onInit captures the chart, sets up the time and value axis helpers, and
 * joins the availability of every data object into one condition; each time that condition is
 * invalidated, beginSampling rebuilds one series per source from getSeriesSources and restarts an
 * endless Timeline. Each tick of onSamplingIntervalExpired appends one point to every series,
 * drops points that scrolled off the time axis, and rescales the value axis. onClose unbinds the
 * chart, removes the availability listener and stops the timeline.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.List;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedAreaChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Label;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;

public abstract class TimeSeriesMonitor extends ChartMonitor {

	/**
	 * Read when sampling begins, so a change takes effect only at the next restart; defaults to
	 * ten seconds.
	 */
	private final ObjectProperty<Duration>                                                                samplingIntervalProperty = new SimpleObjectProperty<Duration>(this,"samplingInterval",Duration.seconds(10));
	private       XYChart<Number, Number>                                                                 chart;
	/**
	 * Bound as the chart's data during sampling; series at the same index correspond to the source
	 * at that index in seriesSources.
	 */
	private final ObjectProperty<ObservableList<XYChart.Series<Number, Number>>>                          data                     = new SimpleObjectProperty<>(FXCollections.<XYChart.Series<Number, Number>>observableArrayList());
	private       SeriesAxisProperties                                                                    timeAxisProperties;
	private       PointAxisProperties                                                                     valueAxisProperties;
	private       Timeline                                                                                timeline;
	/**
	 * Set just before the timeline starts, so the first tick seeds each series with two points
	 * instead of one.
	 */
	private       boolean                                                                                 firstSample;
	private       List<SeriesSource>                                                                      seriesSources;
	private       BooleanExpression                                                                       seriesAvailable;
	private       InvalidationListener                                                                    availabilityListener;

	public Duration getSamplingInterval() {
		return samplingIntervalProperty.get();
	}

	public void setSamplingInterval(Duration samplingInterval) {
		samplingIntervalProperty.set(samplingInterval);
	}

	public ObjectProperty<Duration> samplingIntervalProperty() {
		return samplingIntervalProperty;
	}

	/**
	 * True from beginSampling until onClose, even before the deferred playFromStart has run.
	 */
	public boolean isRunning() { return timeline != null; }

	protected abstract List<SeriesSource> getSeriesSources();

	@Override
	protected void onInit(Context context) {
		final Object container = context.getContainer(XYChart.class);

		// Both axes must be NumberAxis because the time and value helpers are built on them; any
		// other container raises IllegalArgumentException.
		if ((container != null) && (container instanceof XYChart) && ((XYChart) container).getXAxis() instanceof NumberAxis && ((XYChart) container).getYAxis() instanceof NumberAxis) {
			chart = (XYChart<Number, Number>)container;
			timeAxisProperties = findAndInitializeAxisProperties(SeriesAxisProperties.class, context, (NumberAxis)chart.getXAxis(), TimeSeriesAxisProperties::new);
			valueAxisProperties = findAndInitializeAxisProperties(PointAxisProperties.class, context, (NumberAxis)chart.getYAxis(), NumberAxisProperties::new);
			monitorSeriesStyles();
		} else {
			throw new IllegalArgumentException("ChartData can only be associated with XYChart<Number,Number>");
		}

		seriesAvailable = null;
		// Builds an AND of every data object's availability; with no data objects it stays null
		// and sampling is never started.
		for (DataObject dataObject : getDataObjects(context)) {
			if (seriesAvailable == null) {
				seriesAvailable = dataObject.getAvailable();
			} else {
				seriesAvailable = seriesAvailable.and(dataObject.getAvailable());
			}
		}

		if (seriesAvailable != null) {
			// Any invalidation, whether availability turns on or off, restarts sampling with a
			// fresh list from getSeriesSources.
			availabilityListener = invalidation -> beginSampling(getSeriesSources());
			seriesAvailable.addListener(availabilityListener);
		}

	}

	@Override
	protected void onClose(Context context) {
		if (chart.dataProperty().isBound()) {
			chart.dataProperty().unbind();
		}

		if ((seriesAvailable != null) && (availabilityListener != null)) {
			seriesAvailable.removeListener(availabilityListener);
		}

		if ((timeline != null) && (timeline.getStatus() == Animation.Status.RUNNING)) {
			timeline.stop();
		}

		timeline = null;
		seriesSources = null;
	}

	/**
	 * Clears the existing series and creates one named series per source in list order, so index i
	 * of the chart data always matches source i.
	 */
	private void beginSampling(List<SeriesSource> seriesSources) {
		this.seriesSources = seriesSources;

		final ObservableList<XYChart.Series<Number, Number>> chartData = data.get();
		chartData.clear();
		chart.dataProperty().bind(data);
		
		for (SeriesSource seriesSource : seriesSources) {
			final XYChart.Series<Number, Number> series = new XYChart.Series<>();
			series.setName(seriesSource.getSeriesName());
			chartData.add(series);
		}

		// Stops the previous timeline so a restart never leaves two timelines ticking.
		if (timeline != null) {
			timeline.stop();
		}

		final KeyFrame timeKeyFrame = new KeyFrame(getSamplingInterval(), (ActionEvent) -> {
			onSamplingIntervalExpired();
		});
		timeline = new Timeline(timeKeyFrame);
		timeline.setCycleCount(Animation.INDEFINITE);

		// Deferred to the FX thread; the immediate onSamplingIntervalExpired call draws the first
		// point without waiting a whole interval, and the status check skips starting if onClose
		// already cleared the timeline.
		Platform.runLater(() -> {
			if ((timeline != null) && (timeline.getStatus() != Animation.Status.RUNNING)) {
				firstSample = true;
				timeline.playFromStart();
				onSamplingIntervalExpired();
			}
		});
	}

	private void onSamplingIntervalExpired() {
		if (!isRunning()) {
			return;
		}

		// The time helper returns the visible range as [low, high] with high taken as the current
		// sample time.
		final double[] timeAxisRange = timeAxisProperties.update();
		final double timeRangeLow = timeAxisRange[0];
		final double timeRangeHigh = timeAxisRange[1];

		final int countSeries = seriesSources.size();
		final ObservableList<XYChart.Series<Number, Number>> chartData = data.get();

		if (firstSample) {
			firstSample = false;

			// Seeds each series one interval behind now so the area has width at once; with a 10 s
			// interval the points fall at high - 10000 and high, and the tick below adds a third
			// point at high.
			for (int indexSeries = 0; indexSeries < countSeries; indexSeries++) {
				final Number value = getItemValue(indexSeries);
				final XYChart.Series<Number, Number> series = chartData.get(indexSeries);
				series.getData().add(new XYChart.Data<>(timeRangeHigh - getSamplingInterval().toMillis(), value));
				series.getData().add(new XYChart.Data<>(timeRangeHigh, value));
			}
		}

		final List<XYChart.Data<Number, Number>> seriesData = chartData.get(0).getData();
		// Series 0 stands for all series because every tick adds one point to each; one point left
		// of low is kept so the plot reaches the axis edge. With low 1000 and x values 500, 800,
		// 1200, only 500 is removed.
		while ((seriesData.size() > 2) && (seriesData.get(1).getXValue().doubleValue() < timeRangeLow)) {
			for (int indexSeries = 0; indexSeries < countSeries; indexSeries++) {
				chartData.get(indexSeries).getData().remove(0);
			}
		}

		for (int indexSeries = 0; indexSeries < countSeries; indexSeries++) {
			chartData.get(indexSeries).getData().add(new XYChart.Data<>(timeRangeHigh, getItemValue(indexSeries)));
		}

		double actualLowValue = Double.MAX_VALUE;
		// -Double.MAX_VALUE is the most negative double, so any sampled value can become the high
		// value.
		double actualHighValue = -Double.MAX_VALUE;
		// For a stacked chart the top is the largest column sum: values 3 and 4 at the same index
		// give a high of 7.
		if (chart instanceof StackedAreaChart) {
			// The value range is the minimum value of anything in the first series and
			//    the maximum stacked value of anything in the serieses.
			for (XYChart.Data<Number, Number> point : chartData.get(0).getData()) {
				double yValue = point.getYValue().doubleValue();
				if (yValue < actualLowValue) {
					actualLowValue = yValue;
				}
			}

			int seriesMaxLen = -1;
			for (XYChart.Series<Number, Number> series : chartData) {
				int len = series.getData().size();
				if (len > seriesMaxLen) {
					seriesMaxLen = len;
				}
			}

			for (int i = 0; i < seriesMaxLen; i++) {
				double stackedValue = 0.0;
				for (XYChart.Series<Number, Number> series : chartData) {
					stackedValue += series.getData().get(i).getYValue().doubleValue();
				}

				if (stackedValue > actualHighValue) {
					actualHighValue = stackedValue;
				}
			}
		} else {
			// The value range is the minimum and maximum values of anything in any of the serieses.
			for (XYChart.Series<Number, Number> series : chartData) {
				for (XYChart.Data<Number, Number> point : series.getData()) {
					double yValue = point.getYValue().doubleValue();
					if (yValue < actualLowValue) {
						actualLowValue = yValue;
					}
					if (yValue > actualHighValue) {
						actualHighValue = yValue;
					}
				}
			}
		}

		// Passes the observed minimum and maximum to the value axis helper, which decides the
		// final axis bounds.
		valueAxisProperties.update(actualLowValue, actualHighValue);
	}

	private Number getItemValue(int indexSeries) {
		// A source whose observable holds null is plotted as 0.0 so every series keeps the same
		// number of points.
		Number value = seriesSources.get(indexSeries).getValue();
		if (value == null) {
			value = 0.0;
		}
		return value;
	}

	/**
	 * Series nodes are created by the chart only once it lays them out, so styling waits on
	 * nodeProperty when no node exists yet.
	 */
	private void monitorSeriesStyles() {
		final ObservableList<XYChart.Series<Number, Number>> chartData = data.get();
		chartData.addListener((ListChangeListener<XYChart.Series<Number, Number>>) seriesChange -> {
			while(seriesChange.next()) {
				for (final XYChart.Series<Number, Number> series : seriesChange.getAddedSubList()) {
					if (series.getNode() != null) {
						addSeriesStyle(series.getNode(), series.getName());
						addLegendStyle(chart);
						monitorDataStyles(series);
					} else {
						series.nodeProperty().addListener((observable, oldValue, newValue) -> {
							addSeriesStyle(newValue, series.getName());
							addLegendStyle(chart);
							monitorDataStyles(series);
						});
					}
				}
			}
		});
	}

	/**
	 * Applies the series style class to each added data point's node, now or once the node
	 * appears.
	 */
	private void monitorDataStyles(XYChart.Series<Number, Number> series) {
		final ObservableList<XYChart.Data<Number, Number>> chartData = series.dataProperty().get();
		chartData.addListener((ListChangeListener<XYChart.Data<Number, Number>>) dataChange -> {
			while ((dataChange.next())) {
				for (final XYChart.Data<Number, Number> data : dataChange.getAddedSubList()) {
					if (data.getNode() != null) {
						addSeriesStyle(data.getNode(), series.getName());
					} else {
						data.nodeProperty().addListener((observable, oldValue, newValue) -> addSeriesStyle(data.getNode(), series.getName()));
					}
				}
			}
		});
	}

	/**
	 * Legend items are looked up after the current pulse so they exist; the style class is added
	 * to each symbol only if absent.
	 */
	private void addLegendStyle(XYChart<Number, Number> chart) {
		Platform.runLater(() -> {
			for (Node node : chart.lookupAll(".chart-legend-item")) {
				final Label legendItem = (Label)node;
				final Node symbol = legendItem.getGraphic();
				final String styleName = getStyleName(legendItem.getText());
				if ((styleName != null) && !symbol.getStyleClass().contains(styleName)) {
					symbol.getStyleClass().add(styleName);
				}
			}
		});
	}

	/**
	 * Adds the style class to the node and all its children, and re-adds it whenever the chart
	 * rewrites the node's style class list without it.
	 */
	private void addSeriesStyle(Node seriesNode, String seriesName) {
		final String styleName = getStyleName(seriesName);

		if (styleName == null) {
			return;
		}

		if (seriesNode instanceof Parent) {
			for (Node node : ((Parent)seriesNode).getChildrenUnmodifiable()) {
				addSeriesStyle(node, styleName);
			}
		}

		final ObservableList<String> styleClass = seriesNode.getStyleClass();
		styleClass.add(styleName);
		styleClass.addListener((InvalidationListener)(invalidation) -> {
			if (!styleClass.contains(styleName)) {
				styleClass.add(styleName);
			}
		});
	}

	/**
	 * Turns a series name into a CSS class name: "Read / Write" becomes "read--write"; null or
	 * empty names give null, which means no styling.
	 */
	private String getStyleName(String value) {
		String styleName = null;

		if ((value != null) && !value.isEmpty()) {
			styleName = value.replace(" ", "-").replace("/", "").toLowerCase();
		}

		return styleName;
	}

	/**
	 * Pairs a series name with the observable value read on every sampling tick.
	 */
	protected static class SeriesSource {
		private final String seriesName;
		private final ObservableValue<? extends Number> value;

		protected SeriesSource(String seriesName, ObservableValue<? extends Number> value) {
			this.seriesName = seriesName;
			this.value = value;
		}

		public String getSeriesName() {
			return seriesName;
		}

		public Number getValue() {
			return value.getValue();
		}
	}
}
