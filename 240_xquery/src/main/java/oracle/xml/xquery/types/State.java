package oracle.xml.xquery.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A state in a type automaton.
 *
 */
final class State implements Serializable {
  /**
   * {@inheritDoc}
   * @return 'State(&lt;hashcode&gt;)[@|X]' where '@' indicate that the 
   * state is an accepting state and 'X' indicate that the state is 
   * 'dead'
   */
  public String toString() {
    // The suffix is '@' for accepting, 'X' for dead, and empty for a non-accepting live state.
    return "State(" + hashCode() + ')' +
      (m_state == STATE_ACCEPTING ? "@" : (m_state == STATE_DEAD ? "X" : ""));
  }

  /**
   * Constructor.
   *
   */
  State() {
  }

  /**
   * Convenience constructor.
   *
   * @param   typeNFA             the type NFA that the state is part of
   *
   * @see     {@link #State()}
   * @see     {@link XQueryTypeNFA#addState(State)}
   *
   */
  State(final XQueryTypeNFA typeNFA) {
    this();
    typeNFA.addState(this);
  }

  /**
   * Adds a transition to this state.
   *
   * @param   transition          the transition
   *
   * @pre     <i>transition</i> != null
   *
   */
  void addTransition(final Transition transition) {
    assert transition != null;
    // Only a transition not already in the set invalidates the cached type map.
    if (m_transitions.add(transition)) {
      invalidateCache();
    }
  }

  /**
   * Adds transitions to this state for node types present in {@code types}
   * which neither exist as transition for this state nor are subtypes of
   * such a transition's type. Transitions go to the 'dead' state,
   * {@code eof} if non-{@code null} or a newly created dead state.
   *
   * @param   types               a set of {@code XQueryTypeNode}
   * @param   eof                 the 'dead' state
   *
   * @post    for every type t in <i>types</i> not covered by an existing
   *          transition; this node has a transition to the 'dead' state
   *
   * @return  {@code eof} if non-{@code null}, otherwise the newly created
   *          dead state if one was needed, else {@code null}
   *
   */
  State addTransitionsToDeadState(final Set types, final State eof) {
    State result = eof;
    Set current = typeStateMap().keySet();
    Iterator typeIt = types.iterator();
    while (typeIt.hasNext()) {
      XQueryTypeNode type = (XQueryTypeNode) typeIt.next();
      // An exact type match already covers this type, so the subtype scan is skipped.
      if (!current.contains(type)) {
        boolean foundSuperType = false;
        {
          Iterator currentIt = current.iterator();
          while (currentIt.hasNext()) {
            XQueryTypeNode currentType = (XQueryTypeNode) currentIt.next();
            // A type covered by a supertype transition gets no extra dead transition.
            if (type.isSubtypeOf(currentType)) {
              foundSuperType = true;
              break;
            }
          }
        }

        if (!foundSuperType) {
          // A single dead state is shared by all missing types; it is created lazily, so null is
          // returned when nothing was missing and eof was null.
          if (result == null) {
            result = new State();
            result.setDead();
          }
          // The Transition constructor is relied on to register itself with this state; its return
          // value is unused.
          new Transition(this, type, result);
        }
      }
    }
    return result;
  }

  /**
   * Returns true if this state can reach the state {@code target}.
   * We don't do reverse states so this is an expensive route.
   * The current state is visited, so a Set has to be populated for
   * looking up cycles - this can get expensive too.
   *
   * @param   target              a target node
   *
   * @param   visited             a Set of {@code State} used for detecting
   *                              cycles
   *
   * @return  {@code true} if this state can reach node {@code target}
   *
   * @pre     <i>target</i> != null
   *
   */
  boolean canReach(final State target, final Set visited) {
    assert target != null;
    // Checked before the visited test, so a target already in visited is still found.
    if (this == target) {
      return true;
    } else if (visited.add(this)) {
      Iterator transitionIt = transitions().iterator();
      while (transitionIt.hasNext()) {
        State toState = ((Transition) transitionIt.next()).toState();
        if (toState.canReach(target, visited)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns {@code true} if this state can reach a target accepting state.
   *
   * @param   visited             a Set of {@code State} used for detecting
   *                              cycles
   *
   * @return  {@code true} if this state can reach a target accepting state
   *
   */
  boolean canReachAccepting(final Set visited) {
    if (isAccepting()) {
      return true;
    } else if (visited.add(this)) {
      Iterator transitionIt = transitions().iterator();
      while (transitionIt.hasNext()) {
        State toState = ((Transition) transitionIt.next()).toState();
        if (toState.canReachAccepting(visited)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Calculates the <i>e-closure</i> of this state: every non-dead state
   * reachable through {@code EMPTY_SEQ} transitions is added to
   * {@code visited}.
   *
   * @param   visited             the set of visited normal states
   *
   * @pre     <i>visited</i> != null
   *
   */
  void eClose(final Set visited) {
    // A live state already in visited returns at once. A dead state skips this check and is never
    // added to visited itself, though its EMPTY_SEQ successors still are.
    if (!isDead() && !visited.add(this)) {
      return;
    }

    Set currentSet = new HashSet();
    Set oldSet = new HashSet();
    currentSet.add(this);
  
    while (!currentSet.isEmpty()) {
      // Two sets are swapped each round, so the breadth-first frontier reuses storage instead of
      // allocating a new set per level.
      Set tmp = oldSet;
      oldSet = currentSet;
      currentSet = tmp;

      Iterator stateIt = oldSet.iterator();
      while (stateIt.hasNext()) {
        Iterator transitionIt = ((State) stateIt.next()).transitions().iterator();
        while (transitionIt.hasNext()) {
          Transition transition = (Transition) transitionIt.next();
          // Only EMPTY_SEQ edges into non-dead states extend the closure.
          if (!transition.toState().isDead() && transition.type() == XQueryTypeNode.EMPTY_SEQ) {
            if (visited.add(transition.toState())) {
              currentSet.add(transition.toState());
            }
          }
        }
      }
      // Emptied so it can serve as the next frontier after the swap.
      oldSet.clear();
    }
  }

  /**
   * Returns {@code true} if the state is an accepting state.
   *
   * @return  {@code true} if the state is an accepting state
   *
   */
  boolean isAccepting() {
    return (m_state == STATE_ACCEPTING);
  }

  /**
   * Returns true if this state and the other state are either both
   * accepting or both non-accepting.
   *
   * @param   other               some other state
   *
   * @return  {@code true} if both states agree on being accepting
   *
   */
  boolean isAcceptingAs(final State other) {
    // Dead states count as non-accepting here.
    return (isAccepting() ? other.isAccepting() : !other.isAccepting());
  }

  /**
   * Returns true if this is a dead state.
   *
   * @return  {@code true} if this is a dead state
   *
   */
  boolean isDead() {
    return (m_state == STATE_DEAD);
  }

  /**
   * Checks if <i>this</i> and <i>other</i> states are distinguishable.
   * The method assumes the arguments to be non-{@code null}.
   *
   * @param   other               another {@code State}
   *
   * @param   samePairs           the pairs already under comparison
   *
   * @param   differentPairs      the pairs already found not to be
   *                              distinguishable
   *
   * @return  {@code true} if this state is distinguishable from
   *          {@code other}
   *
   * @pre     <i>other</i> != null
   *
   */
  boolean isDistinguishableFrom(final State other, 
                                final Set samePairs,
                                final Set differentPairs) {
    if (!isAcceptingAs(other)) {
      return true;
    }

    // A different transition count is treated as distinguishable without comparing targets.
    if (transitions().size() != other.transitions().size()) {
      return true;
    }
      
    Pair pair = new Pair(this, other);
    // A pair already proven indistinguishable is answered from the memo.
    if (differentPairs.contains(pair)) {
      return false;
    }

    Map otherMap = other.typeStateMap();
    Iterator typeStateIt = typeStateMap().entrySet().iterator();
    while (typeStateIt.hasNext()) {
      Map.Entry entry = (Map.Entry) typeStateIt.next();
      // Only the first target for each type is compared, so this assumes deterministic
      // transitions.
      State thisState = (State) ((Set) entry.getValue()).iterator().next();
      State otherState = null;
      Set s = (Set) otherMap.get(entry.getKey());
      if (s != null) {
        otherState = (State) s.iterator().next();
      }
 
      // A pair already in samePairs is under comparison higher up the recursion; it is assumed
      // indistinguishable, which breaks cycles.
      if ((otherState == null) ||
          (samePairs.add(new Pair(thisState, otherState)) &&
           thisState.isDistinguishableFrom(otherState,
                                           samePairs,
                                           differentPairs))) {
        return true;
      }
    }

    // Memoized only after every type has matched.
    differentPairs.add(pair);
    return false;
  }

  /**
   * Sets the state as accepting or rejecting.
   *
   * @param   accept              {@code true} if the state should be accepting,
   *                              {@code false} if it should be rejecting
   *
   * @see     {@link #isAccepting()}
   * @see     {@link #setDead()} 
   *
   */
  void setAccepting(final boolean accept) {
    // Leaves a dead state unchanged when accept is false, because a dead state already reads as
    // non-accepting.
    if (accept != isAccepting()) {
      m_state = (accept ? STATE_ACCEPTING : STATE_NONACCEPTING);
    }
  }

  /**
   * Marks this state as a dead state.
   *
   */
  void setDead() {
    m_state = STATE_DEAD;
  }

  /**
   * Returns a set of transitions starting from this state.
   *
   * @return  a set of transitions
   *
   * @post    <i>result</i> != null
   *
   * @see     {@link Transition}
   *
   */
  Set transitions() {
    return m_transitions;
  }

  /**
   * Returns this state's transitions mapped by type.
   *
   * @return  map from {@code XQueryTypeNode} to next {@code State}
   *
   * @post    <i>result</i> != null && <i>result</i>.contains(key) ==>
   *          <i>result</i>.get(key) is nonempty 
   *
   */
  synchronized Map<XQueryTypeNode, Set<State>> typeStateMap() {
    // built lazily; invalidated whenever a transition is added
    if (m_typeStateMap == null) {
      // The field is assigned before the map is filled; the method is synchronized so no other
      // caller sees it half built.
      Map map = m_typeStateMap = new HashMap();
      Iterator transitionIt = transitions().iterator();
      while (transitionIt.hasNext()) {
        Transition transition = (Transition) transitionIt.next();
        XQueryTypeNode type = transition.type();
        Set statesForType = (Set) map.get(type);
        if (statesForType == null) {
          statesForType = new HashSet(1);
          map.put(type, statesForType);
        }
          
        statesForType.add(transition.toState());
      }
    }
    return m_typeStateMap;
  }

  /**
   * Constants used for state description:
   * <ul>
   * <li>{@code STATE_NONACCEPTING} = a nonaccepting state
   * <li>{@code STATE_ACCEPTING} = an accepting state
   * <li>{@code STATE_DEAD} = a dead state for the item
   * </ul>
   *
   */
  private static final int STATE_DEAD = -1;
  private static final int STATE_NONACCEPTING = 0x00;
  private static final int STATE_ACCEPTING = 0x01;

  static final class Pair extends oracle.xml.xquery.util.Pair {
    /**
     * The pair is used as a set key, so changing its members would corrupt samePairs and
     * differentPairs.
     */
    public void setFirst(Object first) {
      throw new UnsupportedOperationException();
    }
  
    public void setSecond(Object second) {
      throw new UnsupportedOperationException();
    }

    Pair(State s1, State s2) {
      // Operands are ordered by hashCode, so Pair(a,b) and Pair(b,a) compare equal; with equal
      // hashes the argument order is kept.
      super(min(s1, s2), max(s1, s2));
    }

    boolean isAccepting() {
      return s1().isAccepting() && s2().isAccepting();
    }

    State s1() {
      return (State) first();
    }

    State s2() {
      return (State) second();
    }

    private static State max(State s1, State s2) {
      return (s1.hashCode() > s2.hashCode() ? s1 : s2);
    }
 
    private static State min(State s1, State s2) {
      return (s1.hashCode() <= s2.hashCode() ? s1 : s2);
    }
  }

  private static final long serialVersionUID = 2508109720066926880L;

  private int m_state = STATE_NONACCEPTING;
  private Set m_transitions = new HashSet();
  /**
   * Transient and rebuilt on demand, because it is derived entirely from m_transitions.
   */
  private transient Map<XQueryTypeNode, Set<State>> m_typeStateMap;

  // invalidate caches
  private void invalidateCache() {
    m_typeStateMap = null;
  }
}
