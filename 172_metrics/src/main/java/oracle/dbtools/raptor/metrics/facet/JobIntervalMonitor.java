/*
 * Lets the user choose how often a job runs through a linked ChoiceAction. On start, the choice
 * box is filled from the comma-separated intervals text. The job's current minimumInterval is then
 * fetched from DXService and used to preselect the closest choice. Later selections are written
 * back to the job, with -1 meaning off, and the button asks for an immediate run. The context
 * saved in onLoad is what initializeUI uses to find the control.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.ChoiceBox;
import javafx.util.Duration;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.control.ChoiceAction;
import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.panel.ConnectionNameAttribute;
import oracle.dbtools.raptor.metrics.panel.Context;
import oracle.dbtools.raptor.metrics.panel.InstanceListener;

public class JobIntervalMonitor implements Monitor {
	private Context context;
	
	protected class Listener implements InstanceListener {
		@Override
		public void onLoad(Context context) {
			JobIntervalMonitor.this.context = context;
		}

		@Override
		public void onStart(Context context, DXListenerList listenerList) {
			// The items must be filled before the selection, since initializeSelection picks from
			// them.
			initializeUI();
			initializeSelectionUsingJobProperty(context);
		}		
	}
	
	public JobIntervalMonitor() {
		init(new Listener());
	}

	private final StringProperty jobPathProperty = new SimpleStringProperty();
	public String getJobPath() { return jobPathProperty.get(); }
	public void setJobPath(String jobPath) { jobPathProperty.set(jobPath); }
	public StringProperty jobPathProperty() { return jobPathProperty; }
	private final StringProperty connectionTypeNameProperty = new SimpleStringProperty();
	public String getConnectionTypeName() { return connectionTypeNameProperty.get(); }
	public void setConnectionTypeName(String connectionTypeName) { connectionTypeNameProperty.set(connectionTypeName); }
	public StringProperty connectionTypeNameProperty() { return connectionTypeNameProperty; }
	private final StringProperty intervalsProperty = new SimpleStringProperty();
	public String getIntervals() { return intervalsProperty.get(); }
	public void setIntervals(String intervals) { intervalsProperty.set(intervals); }
	public StringProperty intervalsProperty() { return intervalsProperty; }
	
	@Override
	public Class<?> getBindToClass() {
		return ChoiceAction.class;
	}
	
	private void initializeUI() {
		ChoiceAction choiceAction = context.getLinkedTarget(ChoiceAction.class, this);
		
		String intervalsProperty = getIntervals();
		// Commas with surrounding spaces split the text, so "1s, 5s ,off" gives "1s", "5s" and
		// "off".
		String[] intervals = intervalsProperty.split("\\s*,\\s*");
		
		List<Duration> durations = new ArrayList<>();
		for (String interval : intervals) {
			Duration duration;
			if (interval.equalsIgnoreCase("off")) {
				duration = Duration.INDEFINITE;
			}
			else {
				// Duration.valueOf expects a number followed by a unit such as ms, s, m or h, and
				// throws IllegalArgumentException otherwise.
				duration = Duration.valueOf(interval);
			}
		
			durations.add(new FormattedDuration(duration));
		}
		
		// Sorted ascending, so the indefinite "off" entry, whose millis are infinite, ends up
		// last.
		Collections.sort(durations);
		
		choiceAction.getChoiceBox().getItems().addAll(durations);				
	}

	/**
	 * Only changes how a duration is labelled in the choice box; the value and ordering are those
	 * of Duration.
	 */
	private class FormattedDuration extends Duration {
		FormattedDuration(Duration value) {
			super(value.toMillis());
		}
		
		@Override
		public String toString() {
			double millis = toMillis();
			
			if (millis == Double.POSITIVE_INFINITY) {
				return MetricsResources.getString("METRICS_JOB_INTERVAL_OFF");
			}
			else if (millis >= 60000) {
				return toMinutes() + " m";
			}
			else if (millis >= 1000) {
				return toSeconds() + " s";
			}
			else {
				return millis + " ms";
			}
		}
	}
	
	private void initializeSelectionUsingJobProperty(final Context context) {
		URI id = DXIds.newId(getConnectionTypeName(), ConnectionNameAttribute.get(context), getJobPath());
		
		// Both the request and its result handling are queued on the JavaFX application thread, so
		// the choice box is touched only there.
		Platform.runLater(() -> {
			DXService.getProperty(id, Double.class, "minimumInterval", (DXError error, Double interval) -> {
				Platform.runLater(() -> {
					if (interval != null) {
						initializeSelection(context, interval);
					}
					else {
						// the job has not reported its interval yet, so ask again
						initializeSelectionUsingJobProperty(context);	
					}
				});
			});
		});
	}
	
	private void initializeSelection(final Context context, final double interval) {
		final ChoiceAction choiceAction = context.getLinkedTarget(ChoiceAction.class, this);
		final ChoiceBox<Duration> choiceBox = choiceAction.getChoiceBox();

		boolean found = false;
		// The job reports seconds; the first sorted item at least that long is chosen, so 7 with
		// items 5s, 10s and off selects 10s, and 60 selects off because infinity compares greater
		// than any finite duration.
		if (interval > 0) {
			Duration duration = Duration.seconds(interval);
		
			for (Duration item : choiceBox.getItems()) {
				if (duration.compareTo(item) <= 0) {
					choiceBox.setValue(item);
					found = true;
					break;					
				}
			}
		}
		else {
			for (Duration item : choiceBox.getItems()) {
				if (item.toMillis() == Double.POSITIVE_INFINITY) {
					choiceBox.setValue(item);
					found = true;
					break;
				}
			}			
		}

		// Falls back to the last, longest choice.
		if (!found) {
			choiceBox.setValue(choiceBox.getItems().get(choiceBox.getItems().size() - 1));
		}
		
		// Added after the initial setValue, so the selection taken from the job is not sent back
		// to it.
		choiceBox.getSelectionModel().selectedItemProperty().addListener((final Observable ob) -> {
			Duration duration = choiceBox.getSelectionModel().selectedItemProperty().get();
				
			final double value;
			if (duration.toMillis() == Double.POSITIVE_INFINITY) {
				// Off is sent as -1, matching how a non-positive interval is read as off above.
				value = -1;
			}
			else {
				value = duration.toSeconds();
			}
			
			DXService.setProperty(DXIds.newId(getConnectionTypeName(), ConnectionNameAttribute.get(context), getJobPath()), Double.class, "minimumInterval", value, (error) -> {
				if (error.getException() != null) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, "unable to reset interval", error.getException());
				}
			});	
		});

		// The button requests one run of the job at once, independent of the chosen interval.
		choiceAction.getButton().setOnAction((ActionEvent event) -> {
			DXService.requestJobRun(DXIds.newId(getConnectionTypeName(), ConnectionNameAttribute.get(context), getJobPath()), (DXError error) -> {
				if (error.getException() != null) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, "unable to request job refresh", error.getException());
				}
			});						
		});
	}
}
