/*
 * Base for job automaton states: each reports its disabled and pinned status and returns the next
 * state for each event, and the defaults here stay in the current state.
 */
package oracle.dbtools.raptor.metrics.engine;

abstract class JobAutomatonActions extends RunnableAutomatonActions<JobAutomatonActions> {

	JobAutomatonActions(String name) {
		super(name);
	}

	@Override
	JobAutomatonActions self() {
		return this;
	}

	abstract boolean isDisabled();

	abstract boolean isPinned();

	abstract JobAutomatonActions itemPinned(ItemInstance itemInstance);

	abstract JobAutomatonActions itemUnpinned(ItemInstance itemInstance);

	JobAutomatonActions enable() {
		return this;
	}

	JobAutomatonActions disable() {
		return this;
	}

	JobAutomatonActions requestRun() {
		return this;
	}

	JobAutomatonActions cancelTimer() {
		return this;
	}

	/**
	 * A state that does not override this logs the event as unexpected and stays put.
	 */
	JobAutomatonActions partitionLoadCompleted(JobPartition partition, DataMap dataMap) {
		logStateEventError();
		return this;
	}

}
