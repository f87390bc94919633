/*
 * Base state for the source automaton. Each event method returns the state to move to, and by
 * default returns the current state, so the event is ignored. Most defaults also log a state-event
 * error, while requestKeepAlive and requestAdjust stay silent. Concrete states override the events
 * they accept and must supply isConnected and the four runnable pin and activation transitions.
 */
package oracle.dbtools.raptor.metrics.engine;

abstract class SourceAutomatonActions 
  extends AutomatonActions<SourceAutomatonActions> 
{
  SourceAutomatonActions(String name) {
    super(name);
  }

  /**
   * Lets the generic base class return the concrete state type without a cast.
   */
  @Override
  SourceAutomatonActions self() {
    return this;
  }

  abstract boolean isConnected();
  
  abstract SourceAutomatonActions runnablePinned();
  
  abstract SourceAutomatonActions runnableUnpinned();
  
  abstract SourceAutomatonActions runnableActivated();
  
  abstract SourceAutomatonActions runnableInactivated();
  
  SourceAutomatonActions queueRunnable(RunnableInstance runnable) {
    logStateEventError();

    return self();
  }
  
  SourceAutomatonActions cancelQueueRunnable(RunnableInstance job) {
    // Ignore event.
    logStateEventError();
    
    return self();
  }

  SourceAutomatonActions runCompleted(DXException exception) {
    // Ignore event.
    logStateEventError();

    return self();
  }

  SourceAutomatonActions requestKeepAlive() {
    // Ignore event.
    return self();
  }

  SourceAutomatonActions connectCompleted(DXException exception) {
    // Ignore event.
    logStateEventError();
    
    return self();
  }

  SourceAutomatonActions requestAdjust(int expectedCount) {
    // Ignore event.
    return self();
  }

  SourceAutomatonActions adjustCompleted(DXException exception) {
    // Ignore event.
    logStateEventError();

    return self();
  }

  SourceAutomatonActions checkCompleted(DXException exception) {
    // Ignore event.
    logStateEventError();

    return self();
  }

  SourceAutomatonActions disconnectCompleted() {
    // Ignore event.
    logStateEventError();
    
    return self();
  }
}
