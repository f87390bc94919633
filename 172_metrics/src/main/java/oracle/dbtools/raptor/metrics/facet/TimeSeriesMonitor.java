/*
 * Drives a live XYChart<Number,Number> from numeric sources supplied by a subclass. onLoad finds
 * the chart and the axis properties for its x and y axes; onOpen combines the availability flags
 * of all data objects and, when that combined flag turns true, starts sampling. Sampling binds the
 * chart's data to a private series list, then a Timeline calls onSamplingIntervalExpired every
 * sampling interval to advance the time axis, drop old points, append one point per source and
 * rescale the value axis. Series and legend nodes get CSS style classes derived from series names;
 * onClose stops the timeline and releases the bindings.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.List;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ListChangeListener.Change;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.StackedAreaChart;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Label;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.DataObject;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public abstract class TimeSeriesMonitor extends ChartMonitor
{
	///////////////////////////////////////////////////////////////////////////
	// nested class: SeriesSource
	///////////////////////////////////////////////////////////////////////////

	protected static class SeriesSource
	{
		///////////////////////////////////////////////////////////////////////////
		// private fields
		///////////////////////////////////////////////////////////////////////////

		private final String seriesName;
		private final ObservableValue<? extends Number> value;

		///////////////////////////////////////////////////////////////////////////
		// protected constructors
		///////////////////////////////////////////////////////////////////////////

		protected SeriesSource(String seriesName, ObservableValue<? extends Number> value)
		{
			this.seriesName = seriesName;
			this.value = value;
		}

		///////////////////////////////////////////////////////////////////////////
		// public getters
		///////////////////////////////////////////////////////////////////////////

		public String getSeriesName()
		{
			return seriesName;
		}

		public Number getValue()
		{
			return value.getValue();
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// nested class: Listener
	///////////////////////////////////////////////////////////////////////////

	protected class Listener implements InstanceListener
	{
		// Called by the Context when the visual controls have been loaded.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onLoad(Context context)
		{
			XYChart chart = context.getLinkedTarget(XYChart.class, TimeSeriesMonitor.this);
			// A missing chart or an axis that is not a NumberAxis ends in
			// IllegalArgumentException, since every point uses Number coordinates.
			if (chart != null && chart.getXAxis() instanceof NumberAxis && chart.getYAxis() instanceof NumberAxis)
			{
				TimeSeriesMonitor.this.chart = chart;

				// The x axis is driven by SeriesAxisProperties and the y axis by
				// PointAxisProperties; sampling checks each for null before use.
				timeAxisProperties = findAndInitializeAxisProperties(SeriesAxisProperties.class, context, (NumberAxis)TimeSeriesMonitor.this.chart.getXAxis());
				valueAxisProperties = findAndInitializeAxisProperties(PointAxisProperties.class, context, (NumberAxis)TimeSeriesMonitor.this.chart.getYAxis());
			}
			else
				throw new IllegalArgumentException("ChartData can only be associated with XYChart<Number,Number>");
		}

		// Called by the Context when the panel is opened.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onOpen(Context context)
		{
			// Installed before any series is created, so the series beginSampling adds reach the
			// style listener.
			monitorSeriesStyles();

			// Reset on every open; with no data objects it stays null and sampling never starts.
			// Three items a, b, c give and(and(a, b), c).
			seriesAvailable = null;
			for (DataObject<?> item : getDataObjects(context))
				if (seriesAvailable == null)
					seriesAvailable = item.availableProperty();
				else
					seriesAvailable = Bindings.and(seriesAvailable, item.availableProperty());

			if (seriesAvailable != null)
			{
				// Sampling only starts when the flag reads true; a later change back to true
				// restarts sampling with fresh series.
				seriesAvailableListener = observable ->
				{
					if (((ObservableBooleanValue)observable).get())
						beginSampling(getSeriesSources());
				};
				seriesAvailable.addListener(seriesAvailableListener);
			}
		}

		// Called by the Context when the panel is closed.
		@Override
		public void onClose(Context context)
		{
			// Unbinding leaves the chart holding the last sampled series list.
			if (chart.dataProperty().isBound())
				chart.dataProperty().unbind();

			if (timeline != null && timeline.getStatus() == Animation.Status.RUNNING)
				timeline.stop();

			// With timeline null, isRunning() is false, so a queued tick or the pending runLater
			// in beginSampling does nothing.
			timeline = null;
			seriesSources = null;

			if (seriesAvailable != null && seriesAvailableListener != null)
				seriesAvailable.removeListener(seriesAvailableListener);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// public field: samplingInterval
	///////////////////////////////////////////////////////////////////////////

	private final ObjectProperty<Duration> samplingIntervalProperty = new SimpleObjectProperty<Duration>(this, "samplingInterval", Duration.seconds(10));

	public Duration getSamplingInterval()
	{
		return samplingIntervalProperty.get();
	}

	public void setSamplingInterval(Duration value)
	{
		samplingIntervalProperty.set(value);
	}

	public ObjectProperty<Duration> samplingIntervalProperty()
	{
		return samplingIntervalProperty;
	}

	///////////////////////////////////////////////////////////////////////////
	// private fields
	///////////////////////////////////////////////////////////////////////////

	private XYChart<Number, Number> chart;
	/**
	 * Series list bound to the chart while sampling; it is reused across openings, cleared and
	 * refilled by beginSampling, and watched by the style listener.
	 */
	private final ObjectProperty<ObservableList<Series<Number, Number>>> data = new SimpleObjectProperty<ObservableList<Series<Number, Number>>>(FXCollections.observableArrayList());
	private SeriesAxisProperties timeAxisProperties;
	private PointAxisProperties valueAxisProperties;
	private Timeline timeline;
	/**
	 * Set just before the timeline starts so the next sample seeds each series with two starting
	 * points.
	 */
	private boolean firstSample;
	private List<SeriesSource> seriesSources;
	private ObservableBooleanValue seriesAvailable;
	private InvalidationListener seriesAvailableListener;
	private ListChangeListener<Series<Number, Number>> seriesStyleListener;

	///////////////////////////////////////////////////////////////////////////
	// public methods
	///////////////////////////////////////////////////////////////////////////

	public boolean isRunning()
	{
		// True from beginSampling until onClose, even before the FX thread has started the
		// timeline.
		return timeline != null;
	}

	///////////////////////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////////////////////

	protected abstract List<SeriesSource> getSeriesSources();

	///////////////////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////////////////

	private void beginSampling(List<SeriesSource> seriesSources)
	{
		this.seriesSources = seriesSources;

		ObservableList<Series<Number, Number>> dataList = data.get();
		// Series are added in seriesSources order, so series i always pairs with source i in the
		// sampling loops.
		dataList.clear();

		chart.dataProperty().bind(data);

		for (SeriesSource seriesSource : seriesSources)
		{
			Series<Number, Number> series = new Series<Number, Number>();
			series.setName(seriesSource.getSeriesName());
			dataList.add(series);
		}

		// Stops the previous timeline so a restart never leaves two timelines sampling.
		if (timeline != null)
			timeline.stop();

		// The interval is read once here, so a later change takes effect only when sampling
		// restarts.
		KeyFrame keyFrame = new KeyFrame(getSamplingInterval(), event -> onSamplingIntervalExpired());
		timeline = new Timeline(keyFrame);
		timeline.setCycleCount(Animation.INDEFINITE);

		// Start the timeline on the FX thread unless it is already running,
		// and take the first sample straight away.
		Platform.runLater(() ->
		{
			// onClose may have cleared the timeline before this runs on the FX thread.
			if (timeline != null && timeline.getStatus() != Animation.Status.RUNNING)
			{
				firstSample = true;
				timeline.playFromStart();

				// Samples immediately rather than waiting one full interval for the first tick.
				onSamplingIntervalExpired();
			}
		});
	}

	private void onSamplingIntervalExpired()
	{
		// The timeline has been stopped.
		if (!isRunning())
			return;

		// Advance the time axis
		double min;
		double max;

		if (timeAxisProperties != null)
		{
			// The returned pair is the new x range; max doubles as the x position of this sample.
			double[] seriesAxis = timeAxisProperties.update();
			min = seriesAxis[0];
			max = seriesAxis[1];
		}
		else
		{
			min = 0;
			max = 0;
		}

		int itemCount = seriesSources.size();
		if (itemCount > 0)
		{
			ObservableList<Series<Number, Number>> seriesList = data.get();

			// On the first sample, seed each series with a point one sampling
			// interval back and one at the current time.
			if (firstSample)
			{
				firstSample = false;

				for (int i = 0; i < itemCount; i++)
				{
					Number value = getItemValue(i);
					Series<Number, Number> series = seriesList.get(i);

					// With max 100000 and a 10 s interval, the seeds sit at 90000 and 100000 with
					// the same value, so a flat segment is visible at once; the regular sample
					// below then adds another point at 100000.
					series.getData().add(new Data<Number, Number>(max - getSamplingInterval().toMillis(), value));
					series.getData().add(new Data<Number, Number>(max, value));
				}
			}

			// Remove samples older than the minimum x value
			Series<Number, Number> series = seriesList.get(0);
			// Points are added and removed in lockstep across series, so the first series' length
			// and x values stand for all of them.
			List<Data<Number, Number>> seriesData = series.getData();

			// Keeps at least two points and drops the oldest while the second is left of min, so
			// one point stays past the left edge and the line reaches it: x values 0, 10000,
			// 20000, 30000 with min 15000 lose only the 0.
			while (seriesData.size() > 2 && seriesData.get(1).getXValue().doubleValue() < min)
			{
				for (int i = 0; i < itemCount; i++)
				{
					seriesList.get(i).getData().remove(0);
				}
			}

			// Add the current sample to each series
			for (int i = 0; i < itemCount; i++)
			{
				seriesList.get(i).getData().add(new Data<Number, Number>(max, getItemValue(i)));
			}

			// -Double.MAX_VALUE is the most negative double, so any sample can become maxY.
			double minY = Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;

			// Stacked areas sum vertically: the lowest point comes from the bottom series alone
			// and the highest from the largest per-index sum; series A [1, 3] and B [2, 2] give
			// minY 1 and maxY 5.
			if (chart instanceof StackedAreaChart)
			{
				for (Data<Number, Number> data : seriesList.get(0).getData())
				{
					double y = data.getYValue().doubleValue();
					if (y < minY)
						minY = y;
				}

				// Counts are equal while series stay in lockstep, so this is the shared point
				// count used to index every series.
				int minSeries = -1;
				for (Series<Number, Number> s : seriesList)
				{
					int count = s.getData().size();
					if (count > minSeries)
						minSeries = count;
				}

				for (int i = 0; i < minSeries; i++)
				{
					double maxYAtX = 0;
					for (Series<Number, Number> s : seriesList)
					{
						maxYAtX += s.getData().get(i).getYValue().doubleValue();
					}

					if (maxYAtX > maxY)
						maxY = maxYAtX;
				}
			}
			else
			{
				// Other charts scale to the smallest and largest value of any point in any series.
				for (Series<Number, Number> s : seriesList)
				{
					for (Data<Number, Number> data : s.getData())
					{
						double y = data.getYValue().doubleValue();

						if (y < minY)
							minY = y;
						if (y > maxY)
							maxY = y;
					}
				}
			}

			// The value axis is left alone when no PointAxisProperties was found.
			if (valueAxisProperties != null)
				valueAxisProperties.update(minY, maxY);
		}
	}

	private Number getItemValue(int index)
	{
		Number value = seriesSources.get(index).getValue();
		// A missing reading is plotted as 0.0 rather than breaking the series.
		return (value != null ? value : 0.0);
	}

	/**
	 * Removing the old listener first keeps repeated openings from stacking listeners on the
	 * shared data list.
	 */
	private void monitorSeriesStyles()
	{
		// Monitor when a series is added
		if (seriesStyleListener != null)
			data.get().removeListener(seriesStyleListener);
		seriesStyleListener = (Change<? extends Series<Number, Number>> change) ->
		{
			// Add the style of the series to the series and legend
			while (change.next())
				for (Series<Number, Number> series : change.getAddedSubList())
				{
					// The chart may not have built the series node yet; in that case styling waits
					// for the node property to change.
					if (series.getNode() != null)
					{
						addSeriesStyle(series.getNode(), series.getName());
						addLegendStyle(chart);
						monitorDataStyles(series);
					}
					else
					{
						@SuppressWarnings("unchecked")
						ChangeListener<Node> nodeListener = (ChangeListener<Node>)(ChangeListener<?>)(ObservableValue<? extends Node> observable, Node oldValue, Node newValue) ->
						{
							addSeriesStyle(newValue, series.getName());
							addLegendStyle(chart);
							monitorDataStyles(series);
						};
						series.nodeProperty().addListener(nodeListener);
					}
				}
		};
		data.get().addListener(seriesStyleListener);
	}

	private void monitorDataStyles(Series<Number, Number> series)
	{
		// Each added data point gets the series style on its node, now or when the node appears.
		series.dataProperty().get().addListener((Change<? extends Data<Number, Number>> change) ->
		{
			// Add the style of the series to the data
			while (change.next())
				for (Data<Number, Number> data : change.getAddedSubList())
				{
					if (data.getNode() != null)
					{
						addSeriesStyle(data.getNode(), series.getName());
					}
					else
					{
						@SuppressWarnings("unchecked")
						ChangeListener<Node> nodeListener = (ChangeListener<Node>)(ChangeListener<?>)(ObservableValue<? extends Node> observable, Node oldValue, Node newValue) ->
						{
							addSeriesStyle(data.getNode(), series.getName());
						};
						data.nodeProperty().addListener(nodeListener);
					}
				}
		});
	}

	private void addLegendStyle(XYChart<Number, Number> chart)
	{
		// Run the styling changes on the FX thread
		Platform.runLater(() ->
		{
			// Legend items are Labels whose graphic is the colour symbol; each symbol gets the
			// style class derived from its label text, matching the class put on that series'
			// nodes.
			Set<Node> legendItems = chart.lookupAll(".chart-legend-item");
			for (Node node : legendItems)
			{
				Label legend = (Label)node;
				Node symbol = legend.getGraphic();
				String style = getStyleName(legend.getText());

				if (style != null && !symbol.getStyleClass().contains(style))
					symbol.getStyleClass().add(style);
			}
		});
	}

	/**
	 * Children receive the converted name, which converts to itself again: "Redo Log" gives
	 * "redo-log" both times.
	 */
	private void addSeriesStyle(Node series, String seriesName)
	{
		String style = getStyleName(seriesName);
		if (style == null)
			return;

		// Add the style recursively
		if (series instanceof Parent)
		{
			for (Node node : ((Parent)series).getChildrenUnmodifiable())
				addSeriesStyle(node, style);
		}

		// The listener below re-adds the class whenever the node's style classes change without
		// it, so chart restyling cannot drop it.
		final ObservableList<String> styleClass = series.getStyleClass();

		// Add the style
		styleClass.add(style);

		// Listen for additional changes on styles
		styleClass.addListener((Change<? extends String> change) ->
		{
			if (!styleClass.contains(style))
				styleClass.add(style);
		});
	}

	/**
	 * Null or empty names give no style; "Reads/s Total" becomes "readss-total".
	 */
	private String getStyleName(String name)
	{
		// Spaces become dashes and forward slashes are dropped
		if (name == null || name.isEmpty())
			return null;
		else
			return name.replace(" ", "-").replace("/", "").toLowerCase();
	}
}
