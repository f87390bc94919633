/*
 * Scores a servlet request in three steps. It asks a loader for the candidate dispatchables for
 * that request, lets a DispatchableChooser pick among them, and returns the chosen candidate's
 * score. Each scoring pass is timed under a fine-grained timing point. The second constructor
 * wraps a fixed candidate set in a loader that ignores the request.
 */
package oracle.dbtools.rest.resource.modules;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.dispatch.ChosenDispatcher;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.dispatch.DispatchableChooser;
import oracle.dbtools.plugin.api.logging.Log;

public class ModulesChooser implements Dispatchable<ServletRequest> {

	private final ResourceModuleLoader loader;
	private final Log log;
	private final ExecutionTimer timer;

	public ModulesChooser(final Log log, final ExecutionTimers timers, final ResourceModuleLoader loader) {
		this.log = log;
		this.loader = loader;
		timer = timers.timer(CHOOSE);
	}
	
	/**
	 * Chooses among a fixed set of candidates, the same for every request.
	 */
	public ModulesChooser(final Log log, final ExecutionTimers timers, final Iterable<? extends Dispatchable<ServletRequest>> candidates) {
		this(log, timers, request -> candidates);
	}

	@Override
	public DispatchScore canDispatch( final ServletRequest request) {

		// Timing starts before the candidates are loaded and stops in finally, so failed passes
		// are timed as well.
		final ExecutionTiming timing = timer.start();
		try{
			final Iterable<? extends Dispatchable<ServletRequest>> metadata = loader.candidates(request);
			// The raw cast adapts the wildcard-typed candidates to the chooser's constructor.
			final DispatchableChooser<ServletRequest> chooser = new DispatchableChooser<>(log, (Iterable) metadata);
			final ChosenDispatcher<ServletRequest> chosen = chooser.choose(request);
			final DispatchScore score = chosen.score();
			return score;
		}finally{
			timing.stop();
		}

	}

	/**
	 * Timing point shared by every instance, each of which gets its own timer for it in the
	 * constructor.
	 */
	private static final TimingPoint CHOOSE = new TimingPoint(TimingPoint.FINE_TIMING, "Choose JDBC Resource");


}
