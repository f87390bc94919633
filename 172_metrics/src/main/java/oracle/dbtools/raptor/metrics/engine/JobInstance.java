/*
 * Runs a job for one source, keeping partitions keyed by parameter maps and driving a JobAutomaton
 * with events posted to the context's execution service. start must run before partitions are
 * requested: it resolves the minimumInterval and disabled properties, captures the execution
 * service, attaches listeners that turn their changes into automaton events, then starts the
 * automaton. Adding a partition posts a run request, and dropping the last one while idle posts a
 * removal.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.JobChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class JobInstance extends RunnableInstance {

	private final JobAutomaton automaton = new JobAutomaton(this);
	private ExecutionService executionService;

	/**
	 * Keyed by map equality, so parameter maps with equal entries share one partition.
	 */
	private final Map<Map<String, String>, JobPartition> jobPartitionMap = new HashMap<>();

	private InstanceProperty<Double> minimumIntervalProperty;
	private InstanceProperty<Boolean> disabledProperty;

	protected JobInstance(JobType job, SourceInstance source) {
		super(job, source, null);
	}

	@Override
	public abstract JobType getRunnableType();

	Collection<JobPartition> getPartitions() {
		return jobPartitionMap.values();
	}

	/**
	 * Returns the stored partition or has the job type create one; only a non-null new partition
	 * is stored and followed by a run request so that it gets loaded.
	 */
	JobPartition getPartition(Map<String, String> parameters) {
		JobPartition partition = jobPartitionMap.get(parameters);
		if (partition == null) {
			partition = getRunnableType().newPartition(this, parameters);
			if (partition != null) {
				jobPartitionMap.put(parameters, partition);
				executionService.addEvent(automaton.createRequestRun());
			}
		}
		return partition;
	}

	@Override
	JobAutomaton getAutomaton() {
		return automaton;
	}

	void removePartition(Map<String, String> parameters) {
		jobPartitionMap.remove(parameters);
		// Removal is posted only when no partitions remain and no run is in progress.
		if (jobPartitionMap.isEmpty() && !getAutomaton().getState().isRunning()) {
			executionService.addEvent(getAutomaton().createRemove());
		}
	}

	@Override
	void start(Context context, List<InstanceProperty<?>> properties) {
		super.start(context, properties);

		// The type defines this property only when its hard default was non-negative, so otherwise
		// it stays null and no listener is attached.
		if (getRunnableType().getMinimumInterval() != null) {
			minimumIntervalProperty = findProperty("minimumInterval", properties);
		}
		disabledProperty = findProperty("disabled", properties);

		executionService = context.getExecutionService();

		if (minimumIntervalProperty != null) {
			minimumIntervalProperty.getObservable().addListener((observable, oldValue, newValue) -> {
				// A negative interval turns timed runs off: going from -1.0 to 5.0 requests a run,
				// going from 5.0 to -1.0 cancels the timer, and changes that keep the sign post
				// nothing.
				if (oldValue < 0.0 && newValue >= 0.0) {
					executionService.addEvent(getAutomaton().createRequestRun());
				} else if (oldValue >= 0.0 && newValue < 0.0) {
					executionService.addEvent(getAutomaton().createCancelTimer());
				}
			});
		}

		disabledProperty.getObservable().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				executionService.addEvent(getAutomaton().createDisable());
			} else {
				executionService.addEvent(getAutomaton().createEnable());
			}
		});

		getAutomaton().start();
	}

	InstanceProperty<Double> getMinimumInterval() {
		return minimumIntervalProperty;
	}

	InstanceProperty<Boolean> getDisabled() {
		return disabledProperty;
	}

	protected abstract DataMap load(Map<String, Object> parameters);

	boolean isDisabled() {
		JobAutomatonActions state = getAutomaton().getState();
		// With no automaton state yet, the job counts as disabled and pinned.
		return (state != null) ? state.isDisabled() : true;
	}

	boolean isPinned() {
		JobAutomatonActions state = getAutomaton().getState();
		return (state != null) ? state.isPinned() : true;
	}

	@Override
	void remove() {
		super.remove();

		getSource().removeJob(getPath());
		getContext().getActivityListenerService().addEngineObjectChange(this, ChangeType.REMOVE);
	}

	@Override
	protected JobChange createChangeObject(ChangeType type, List<PropertyValue<?>> values) {
		return new JobChange(type, getId(), getRunnableType().getTypeId(), getSource().getId(), isRunning(),
				getLastRunElapsedTime(), getLastRunCPUTime(), getLastRunException(), values);
	}

}
