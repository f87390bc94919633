/*
 * Observable view of an engine source, built from SourceChange events. onAdd resolves the source
 * type through the context's lookup by type id and creates the job set. onUpdate refreshes the
 * connection display name and connected flag. Until then they hold "" and false. Jobs are added
 * and removed through package methods, and outside callers see only an unmodifiable view of the
 * set, which follows those changes.
 */
package oracle.dbtools.raptor.metrics.console;

import java.util.HashSet;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableObjectValue;
import javafx.beans.value.ObservableStringValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.SourceChange;

@SuppressWarnings("restriction")
public class SourceView extends ViewObject<SourceChange> {

	private ObjectProperty<SourceTypeView> sourceTypeProperty;
	private ObservableSet<JobView> jobsProperty;
	private ObservableSet<JobView> unmodifiableJobsProperty;
	
	public SourceTypeView getSourceType() {
		return sourceTypeProperty().get();
	}

	public ObservableObjectValue<SourceTypeView> sourceTypeProperty() {
		return sourceTypeProperty;
	}

	public ObservableSet<JobView> getJobs() {
		return unmodifiableJobsProperty;
	}
	
	public String getConnectionDisplayName() {
		return connectionDisplayNameProperty.get();
	}
	
	public ObservableStringValue connectionDisplayNameProperty() {
		return connectionDisplayNameProperty;
	}
	
	public boolean isConnected() {
		return connectedProperty.get();
	}
	
	public ObservableBooleanValue connectedProperty() {
		return connectedProperty;
	}
	
	/**
	 * The label is the connection display name. When the id yields connection parameters, they are
	 * appended after an "&", and a null result leaves the name alone.
	 */
	@Override
	public String toString() {
		
		String displayName = getConnectionDisplayName();
		String connectionParameters = DXIds.getConnectionParametersAsString(getId());
		
		if(connectionParameters != null) {
			displayName += "&" + connectionParameters;
		}
		
		return displayName;
	}
	
	SourceView() { }
	
	private final StringProperty connectionDisplayNameProperty =
			new SimpleStringProperty(this, "connectionDisplayName", "");
	
	private final BooleanProperty connectedProperty =
			new SimpleBooleanProperty(this, "connected", false);
	
	@Override
	void onAdd(Context context, SourceChange sc) {
		
		super.onAdd(context, sc);
		
		// The source type is resolved once, when the source is added. onUpdate never changes it.
		sourceTypeProperty = new SimpleObjectProperty<>(
				this,
				"sourceType",
				context.lookupObject(SourceTypeView.class, sc.getTypeId()));
		
		// A HashSet backs the jobs, so adding a job already present leaves the set unchanged.
		jobsProperty = FXCollections.observableSet(new HashSet<>());
		unmodifiableJobsProperty = FXCollections.unmodifiableObservableSet(jobsProperty);
	}

	@Override
	void onUpdate(SourceChange sc) {
		
		super.onUpdate(sc);
		
		connectionDisplayNameProperty.set(sc.getConnectionDisplayName());
		connectedProperty.set(sc.isConnected());
	}

	void addJobView(JobView view) {
		jobsProperty.add(view);
	}
	
	void removeJobView(JobView view) {
		jobsProperty.remove(view);
	}
}
