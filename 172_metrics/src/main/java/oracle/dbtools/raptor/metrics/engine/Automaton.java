/*
 * State machine bound to a focus instance object. The current state is an actions object; each
 * input event calls one of its actions, which returns the next state. start() must run before
 * events have effect, and a null state, shown as "REMOVED", makes the automaton ignore all further
 * events. When tracing is enabled each transition is traced with the event name and the states
 * before and after.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

abstract class Automaton<A extends AutomatonActions<A>> {

    private A state;

    Context getContext() {
        return getFocusObject().getContext();
    }

    abstract ContainerInstanceObject getFocusObject();

    abstract A getInitialState();

    String getCurrentStateName() {
        // A null state is reported as "REMOVED".
        return state != null ? state.getName() : "REMOVED";
    }

    void start() {
        // Until this runs the state is null and dispatched events are ignored.
        state = getInitialState();
    }

    A getState() {
        return state;
    }

    void dispatchEvent(InputEventResponder<A> event) {
        // Events arriving with no state are dropped without tracing.
        if (state != null) {
            // Taken before the response so the trace can show both ends of the transition.
            String fromStateName = getCurrentStateName();

            // The action returns the next state; it may return itself to stay or null to end the
            // automaton.
            state = event.callResponse(state);

            TracingService tracingService = getContext().getTracingService();
            if (tracingService.isTracingEnabled()) {
                URI focusObjectId = getFocusObject().getId();
                String toStateName = getCurrentStateName();
                tracingService.traceEvent(focusObjectId, event.getName(), fromStateName, toStateName);
            }
        }
    }

    /**
     * Input event whose dispatch routes back through this automaton's dispatchEvent.
     */
    abstract class AutomatonInputEvent extends InputEventResponder<A> {

        @Override
        void dispatch() {
            dispatchEvent(this);
        }

    }

    /**
     * Calls remove on the current state; with the default action this logs an error and keeps the
     * state unless a subclass overrides remove.
     */
    InputEvent createRemove() {
        return new AutomatonInputEvent() {
            @Override
            A callResponse(A responder) {
                return responder.remove();
            }

            @Override
            String getName() {
                return "remove";
            }
        };
    }

}
