/*
 * Stand-in for the maker's connection pool library (not served by any registry): the states of a pool's life.
 */
package oracle.ucp;

public enum UniversalConnectionPoolLifeCycleState {
    LIFE_CYCLE_STOPPED, LIFE_CYCLE_STARTING, LIFE_CYCLE_RUNNING, LIFE_CYCLE_STOPPING, LIFE_CYCLE_FAILED
}
