/*
 * Observable view of an engine source type that holds the job types registered under it. The
 * backing list is created in onAdd, so add and remove calls must come after it. getJobTypes
 * returns a read-only view that reflects later additions and removals.
 */
package oracle.dbtools.raptor.metrics.console;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.listener.SourceTypeChange;

public class SourceTypeView extends ViewObject<SourceTypeChange> {

	private ObservableList<JobTypeView> jobTypesProperty;
	private ObservableList<JobTypeView> unmodifiableJobTypesProperty;
	
	public ObservableList<JobTypeView> getJobTypes() {
		return unmodifiableJobTypesProperty;
	}
	
	@Override
	public String toString() {
		// Shows the raw id URI, unlike ViewObject's default toString, which shows the derived
		// path.
		return idProperty().get().toString();
	}
	
	SourceTypeView() { }
	
	@Override
	void onAdd(Context context, SourceTypeChange stc) {
		
		super.onAdd(context, stc);
		
		jobTypesProperty = FXCollections.observableArrayList();
		unmodifiableJobTypesProperty = FXCollections.unmodifiableObservableList(jobTypesProperty);
	}

	void addJobTypeView(JobTypeView view) {
		jobTypesProperty.add(view);
	}
	
	void removeJobTypeView(JobTypeView view) {
		jobTypesProperty.remove(view);
	}
}
