/* Stand-in for the IDE platform's FSM: a wizard's states (each a step), the state it starts in,
   and where each state goes: by the transition its page names on leaving, else by its default. */
package oracle.ide.wizard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FSM {
  static final class State {
    final String name;
    final Step step;
    final String defaultNext;
    final boolean isFinal;
    final Map<Object, String> transitions = new LinkedHashMap<>();

    State(String name, Step step, String defaultNext, boolean isFinal) {
      this.name = name;
      this.step = step;
      this.defaultNext = defaultNext;
      this.isFinal = isFinal;
    }
  }

  private final Map<String, State> states;
  private final State start;

  FSM(Map<String, State> states, State start) {
    this.states = states;
    this.start = start;
  }

  State getStart() {
    return start;
  }

  List<State> getStates() {
    return new ArrayList<>(states.values());
  }

  /** The state after from: the one transition names, else the default; null for none. */
  State next(State from, Object transition) {
    String target = transition == null ? null : from.transitions.get(transition);
    if (target == null) {
      target = from.defaultNext;
    }
    return target == null ? null : states.get(target);
  }
}
