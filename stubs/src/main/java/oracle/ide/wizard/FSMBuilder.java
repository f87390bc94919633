/* Stand-in for the IDE platform's FSMBuilder: declares a wizard's states one after the other; the
   transitions added after a state are that state's. */
package oracle.ide.wizard;

import java.util.LinkedHashMap;
import java.util.Map;

public class FSMBuilder {
  private static final String START = "FSM.start";
  private final Map<String, FSM.State> states = new LinkedHashMap<>();
  private FSM.State start;
  private FSM.State last;

  public FSMBuilder() {
  }

  /** A wizard that goes through the steps in their order and finishes at the last. */
  public FSMBuilder(Step[] steps) {
    for (int i = 0; i < steps.length; i++) {
      String next = i + 1 < steps.length ? "step" + (i + 1) : null;
      if (i == 0) {
        newStartState(steps[i], next);
      } else if (next != null) {
        newState("step" + i, steps[i], next);
      } else {
        newFinalState("step" + i, steps[i]);
      }
    }
  }

  /** The first state; defaultNext is the state Next goes to when the page names no transition. */
  public void newStartState(Step step, String defaultNext) {
    start = add(new FSM.State(START, step, defaultNext, false));
  }

  public void newState(String name, Step step, String defaultNext) {
    newState(name, step, defaultNext, false);
  }

  /** A state; isFinal lets the wizard finish in it. */
  public void newState(String name, Step step, String defaultNext, boolean isFinal) {
    add(new FSM.State(name, step, defaultNext, isFinal));
  }

  /** A state the wizard may finish in. */
  public void newFinalState(String name, Step step) {
    add(new FSM.State(name, step, null, true));
  }

  /** The same, with states named by any objects: a name is told by its text. */
  public void newStartState(Step step, Object defaultNext) {
    newStartState(step, String.valueOf(defaultNext));
  }

  public void newState(Object name, Step step, Object defaultNext) {
    newState(String.valueOf(name), step, String.valueOf(defaultNext));
  }

  public void newFinalState(Object name, Step step) {
    newFinalState(String.valueOf(name), step);
  }

  /** Leaving the last declared state by transition goes to the state named target. */
  public void addStateTrans(Object transition, String target) {
    if (last == null) {
      throw new IllegalStateException("no state to add a transition to");
    }
    last.transitions.put(transition, target);
  }

  public FSM getFSM() throws FSMInvalidException {
    if (start == null) {
      throw new FSMInvalidException("no start state");
    }
    boolean hasFinal = false;
    for (FSM.State s : states.values()) {
      hasFinal |= s.isFinal;
      check(s, s.defaultNext);
      for (String target : s.transitions.values()) {
        check(s, target);
      }
    }
    if (!hasFinal) {
      throw new FSMInvalidException("no final state");
    }
    return new FSM(new LinkedHashMap<>(states), start);
  }

  private void check(FSM.State from, String target) throws FSMInvalidException {
    if (target != null && !states.containsKey(target)) {
      throw new FSMInvalidException("state " + from.name + " leads to undeclared state " + target);
    }
  }

  private FSM.State add(FSM.State s) {
    states.put(s.name, s);
    last = s;
    return s;
  }
}
