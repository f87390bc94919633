/*
 * Drives the connection lifecycle of one SourceInstance as a state machine whose states are the
 * SourceActions objects held below. Each input event from a create* method calls the matching
 * handler on the current state, and that handler returns the next state. The pinned, active and
 * running counts pick which of three variants of a phase applies. Connect, adjust, check and
 * disconnect run as ExecutionService tasks that catch their own failure and post a completion
 * event back through a Command. Runnables start up to the source's connection count and queue
 * beyond it, and a scheduled keep-alive probes an idle connection.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.Future;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.ChangeType;

/**
 * Each state is a shared inner SourceActions object, so per-source data lives in the fields of
 * this outer class. All states read and write the same counters, queue and pending adjustment.
 */
class SourceAutomaton extends Automaton<SourceAutomatonActions> {

    private final SourceInstance source;

    /**
     * Taken from the context in start() and null before then, so no handler that submits tasks,
     * events or notifications may run earlier.
     */
    private ExecutionService executionService;

    /**
     * Number of runnables pinned to this source; it is zero in the NO_RUNNABLES_PINNED variants,
     * and the active family will not drop it below one.
     */
    private int pinnedCount;
    /**
     * Raised on activation in the no-active and active states; reaching zero on inactivation moves
     * an active state to its NO_RUNNABLES_ACTIVE variant or out of CONNECTED/UNCONNECTED.
     */
    private int activeCount; // running or waiting in connection queue
    /**
     * Raised when a runnable is sent createStartRun and lowered on runCompleted unless the slot
     * passes straight to a queued runnable; it must be zero when a connect, adjust or check
     * completes.
     */
    private int runningCount;  // active but not waiting in connection queue
    /**
     * Runnables waiting for a connection slot, in arrival order; drained from the head when a
     * connection task succeeds or a run completes.
     */
    private final Deque<RunnableInstance> runnableQueue;
    /**
     * Handle of the scheduled keep-alive command, or null when none is scheduled; the transitions
     * out of CONNECTED and UNCONNECTED call cancelKeepAlive before moving on.
     */
    private Future<?> connectKeepAliveFuture;
    /**
     * Holds the boolean the source returned from the last cancel() of a submitted task; volatile
     * so a value written by one thread is seen by isTaskCanceled on another.
     */
    private volatile boolean taskCanceled;
    /**
     * Connection count passed by a requestAdjust that arrived while the source was busy; null
     * means none is pending. A newer request overwrites an older one, and it is applied once
     * running work drains or the current connection task succeeds.
     */
    private Integer connectionCountPendingAdjustment;

    /**
     * One instance per state, created with this automaton so they can reach its fields;
     * transitions compare and return these references.
     */
    private final SourceActions NO_RUNNABLES_PINNED = new NoRunnablesPinnedActions();
    private final SourceActions RUNNABLES_PINNED = new RunnablesPinnedActions();
    private final SourceActions CONNECTED = new ConnectedActions();
    private final SourceActions UNCONNECTED = new UnconnectedActions();
    private final SourceActions RUNNING = new RunningActions();
    private final SourceActions RUNNING_NO_RUNNABLES_ACTIVE = new RunningNoRunnablesActiveActions();
    private final SourceActions RUNNING_NO_RUNNABLES_PINNED = new RunningNoRunnablesPinnedActions();
    private final SourceActions CONNECTING = new ConnectingActions();
    private final SourceActions CONNECTING_NO_RUNNABLES_ACTIVE = new ConnectingNoRunnablesActiveActions();
    private final SourceActions CONNECTING_NO_RUNNABLES_PINNED = new ConnectingNoRunnablesPinnedActions();
    private final SourceActions ADJUSTING = new AdjustingActions();
    private final SourceActions ADJUSTING_NO_RUNNABLES_ACTIVE = new AdjustingNoRunnablesActiveActions();
    private final SourceActions ADJUSTING_NO_RUNNABLES_PINNED = new AdjustingNoRunnablesPinnedActions();
    private final SourceActions CHECKING = new CheckingActions();
    private final SourceActions CHECKING_NO_RUNNABLES_ACTIVE = new CheckingNoRunnablesActiveActions();
    private final SourceActions CHECKING_NO_RUNNABLES_PINNED = new CheckingNoRunnablesPinnedActions();
    private final SourceActions DISCONNECTING = new DisconnectingActions();
    private final SourceActions DISCONNECTING_NO_RUNNABLES_ACTIVE = new DisconnectingNoRunnablesActiveActions();
    private final SourceActions DISCONNECTING_NO_RUNNABLES_PINNED = new DisconnectingNoRunnablesPinnedActions();
    /**
     * REMOVED is null, so NoRunnablesPinnedActions.remove() hands back a null state after closing
     * the source.
     */
    private final SourceActions REMOVED = null;

    /**
     * Only stores the source and creates an empty queue; the execution service is bound later in
     * start().
     */
    SourceAutomaton(SourceInstance source) {
        this.source = source;
        runnableQueue = new LinkedList<RunnableInstance>();
    }

    @Override
    void start() {
        super.start();
        executionService = getContext().getExecutionService();
    }

    @Override
    SourceAutomatonActions getInitialState() {
        return NO_RUNNABLES_PINNED;
    }

    @Override
    SourceInstance getFocusObject() {
        return source;
    }

    /**
     * Returns the result of the last cancel() made on a task submitted by this automaton; false
     * until one is made.
     */
    boolean isTaskCanceled() {
        return taskCanceled;
    }

    /**
     * Each create* factory wraps one handler call in an AutomatonInputEvent: callResponse invokes
     * that handler on the state passed in and returns what it returns, and getName gives the
     * event's label.
     */
    InputEvent createRunnablePinned() {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.runnablePinned();
            }

            @Override
            String getName() {
                return "runnablePinned";
            }
        };
    }

    /**
     * The active and no-active families accept this; in a NO_RUNNABLES_PINNED state it is logged
     * as unexpected.
     */
    InputEvent createRunnableUnpinned() {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.runnableUnpinned();
            }

            @Override
            String getName() {
                return "runnableUnpinned";
            }
        };
    }

    /**
     * From a NO_RUNNABLES_ACTIVE state this moves to the matching active state, or from
     * RUNNABLES_PINNED starts a connect.
     */
    InputEvent createRunnableActivated() {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.runnableActivated();
            }

            @Override
            String getName() {
                return "runnableActivated";
            }
        };
    }

    /**
     * Lowers activeCount in the active family; at zero the state drops to its NO_RUNNABLES_ACTIVE
     * variant, closing or abandoning the connection as that variant decides.
     */
    InputEvent createRunnableInactivated() {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.runnableInactivated();
            }

            @Override
            String getName() {
                return "runnableInactivated";
            }
        };
    }

    /**
     * The captured runnable asks for a connection slot; whether it starts now or waits in
     * runnableQueue depends on the state and runningCount.
     */
    InputEvent createQueueRunnable(final RunnableInstance runnable) {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.queueRunnable(runnable);
            }

            @Override
            String getName() {
                return "queueRunnable";
            }
        };
    }

    /**
     * Withdraws a runnable still waiting in runnableQueue; one not found there is logged as
     * unexpected.
     */
    InputEvent createCancelQueueRunnable(final RunnableInstance runnable) {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.cancelQueueRunnable(runnable);
            }

            @Override
            String getName() {
                return "cancelQueueRunnable";
            }
        };
    }

    /**
     * Carries the run's failure, or null on success, to runCompleted, which frees or reuses the
     * runnable's connection slot.
     */
    InputEvent createRunCompleted(final DXException exception) {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.runCompleted(exception);
            }

            @Override
            String getName() {
                return "runCompleted";
            }
        };
    }

    /**
     * Builds a KeepAliveRequestedEvent bound to this automaton; it is posted by the scheduled
     * keep-alive command and straight after a failed check.
     */
    KeepAliveRequestedEvent createRequestKeepAlive() {
        return new KeepAliveRequestedEvent(this);
    }

    /**
     * currentConnectionCount is the count the source holds now; handlers pair it with the
     * configured count when submitting an adjust task, or store it in
     * connectionCountPendingAdjustment while busy.
     */
    InputEvent createAdjust(final int currentConnectionCount) {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                return state.requestAdjust(currentConnectionCount);
            }

            @Override
            String getName() {
                return "adjust";
            }
        };
    }

    /**
     * On success the connect notification is sent before the state handler runs, whatever the
     * current state; a failed connect sends nothing here.
     */
    InputEvent createConnectCompleted(final DXException exception) {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                if (exception == null) {
                    notifyConnect(true);
                }
                return state.connectCompleted(exception);
            }

            @Override
            String getName() {
                return "connectCompleted";
            }
        };
    }

    /**
     * Adjust notifies only on failure, telling items the source is disconnected; a successful
     * adjust sends no notification.
     */
    InputEvent createAdjustCompleted(final DXException exception) {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                if (exception != null) {
                    notifyConnect(false);
                }
                return state.adjustCompleted(exception);
            }

            @Override
            String getName() {
                return "adjustCompleted";
            }
        };
    }

    /**
     * Same rule as adjust: only a failed check notifies items that the source is disconnected.
     */
    InputEvent createCheckCompleted(final DXException exception) {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                if (exception != null) {
                    notifyConnect(false);
                }
                return state.checkCompleted(exception);
            }

            @Override
            String getName() {
                return "checkCompleted";
            }
        };
    }

    /**
     * Always reports the source as disconnected, since callDisconnect posts this event whether or
     * not source.disconnect() threw.
     */
    InputEvent createDisconnectCompleted() {
        return new AutomatonInputEvent() {
            @Override
            SourceAutomatonActions callResponse(SourceAutomatonActions state) {
                notifyConnect(false);
                return state.disconnectCompleted();
            }

            @Override
            String getName() {
                return "disconnectCompleted";
            }
        };
    }

    /**
     * Records an UPDATE change for the source at once but defers the per-item work to a
     * Notification run by the execution service, which passes the connected flag to every item of
     * every partition of each faulted job.
     */
    void notifyConnect(final boolean connected) {
        getContext().getActivityListenerService().addEngineObjectChange(getFocusObject(), ChangeType.UPDATE);
        executionService.addNotification(new Notification() {
            @Override
            void execute() {
                for (JobInstance job : source.getFaultedJobs()) {
                    // getPartitions() is walked with a raw Iterator, so each element is cast to
                    // JobPartition.
                    Iterator iterator = job.getPartitions().iterator();
                    while (iterator.hasNext()) {
                        JobPartition partition = (JobPartition) iterator.next();
                        for (ItemInstance item : partition.getItems()) {
                            item.notifyConnectEvent(connected);
                        }
                    }
                }
            }
        });
    }

    /**
     * Base for all states: adds the logging for rejected events and the helpers that submit the
     * four connection tasks, turn their results into events, tear the source down and stop
     * keep-alive.
     */
    private abstract class SourceActions extends SourceAutomatonActions {
        SourceActions(String name) {
            super(name);
        }

        @Override
        void logStateEventError() {
            getContext().getLogger().log(Level.SEVERE, "unexpected state machine event whilst in state '" +
                    getState().getName() + "' for source '" + source.getId() + "'", new IllegalStateException());
        }

        /**
         * Queues remove events for every faulted job and operation of the source, then one for
         * this automaton, and returns NO_RUNNABLES_PINNED, whose remove() closes the source.
         */
        SourceActions removeSource() {
            for (JobInstance job : source.getFaultedJobs()) {
                executionService.addEvent(job.getAutomaton().createRemove());
            }

            for (OperationInstance operation : source.getFaultedOperations()) {
                executionService.addEvent(operation.getAutomaton().createRemove());
            }

            executionService.addEvent(createRemove());

            return NO_RUNNABLES_PINNED;
        }

        /**
         * The Task's execute() calls callConnect, its cancel() forwards to source.cancelConnect()
         * and records the result in taskCanceled, and its id ties it to this source.
         */
        void submitConnectTask(final int connectionCount) {
            executionService.submitTask(new Task() {
                @Override
                void execute() {
                    callConnect(connectionCount);
                }

                @Override
                boolean cancel() {
                    taskCanceled = source.cancelConnect();
                    return taskCanceled;
                }

                @Override
                String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_CONNECTING_SOURCE", source.getConnectionDisplayName());
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "connect";
                }
            });
        }

        /**
         * Same shape as the connect task; e.g. (2, 4) calls source.adjust(2, 4), and cancel goes
         * to source.cancelAdjustConnectionCount().
         */
        void submitAdjustTask(final int currentConnectionCount, final int connectionCount) {
            executionService.submitTask(new Task() {
                @Override
                void execute() {
                    callAdjust(currentConnectionCount, connectionCount);
                }

                @Override
                boolean cancel() {
                    taskCanceled = source.cancelAdjustConnectionCount();
                    return taskCanceled;
                }

                @Override
                String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_ADJUSTING_SOURCE", source.getConnectionDisplayName());
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "adjustConnectionCount";
                }
            });
        }

        /**
         * Check task for an open connection; cancel goes to source.cancelCheck().
         */
        void submitCheckTask() {
            executionService.submitTask(new Task() {
                @Override
                void execute() {
                    callCheck();
                }

                @Override
                boolean cancel() {
                    taskCanceled = source.cancelCheck();
                    return taskCanceled;
                }

                @Override
                String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_CHECKING_SOURCE", source.getConnectionDisplayName());
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "check";
                }
            });
        }

        /**
         * Disconnect task; cancel goes to source.cancelDisconnect().
         */
        void submitDisconnectTask() {
            executionService.submitTask(new Task() {
                @Override
                void execute() {
                    callDisconnect();
                }

                @Override
                boolean cancel() {
                    taskCanceled = source.cancelDisconnect();
                    return taskCanceled;
                }

                @Override
                String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_DISCONNECTING_SOURCE", source.getConnectionDisplayName());
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "disconnect";
                }
            });
        }

        /**
         * Turns any DXException or RuntimeException into the error carried by the completion
         * event. The event is posted through a Command rather than changing state here, so the
         * state current when it arrives handles it, which may differ from the state that submitted
         * the task.
         */
        void callConnect(int connectionCount) {
            DXException connectError = null;
            try {
                source.connect(connectionCount);
            } catch (DXException ex) {
                connectError = ex;
            } catch (RuntimeException ex) {
                connectError = new DXException(ex);
            }

            // A final copy is needed for the anonymous Command to capture the error.
            final DXException connectError1 = connectError;
            executionService.enqueueCommand(new Command() {
                @Override
                void execute() {
                    executionService.addEvent(createConnectCompleted(connectError1));
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "connectCompleted";
                }
            });
        }

        /**
         * Same pattern as callConnect; the event reaches adjustCompleted of whichever ADJUSTING
         * variant is current then.
         */
        void callAdjust(int currentConnectionCount, int connectionCount) {
            DXException connectError = null;
            try {
                source.adjust(currentConnectionCount, connectionCount);
            } catch (DXException ex) {
                connectError = ex;
            } catch (RuntimeException ex) {
                connectError = new DXException(ex);
            }

            final DXException connectError1 = connectError;
            executionService.enqueueCommand(new Command() {
                @Override
                void execute() {
                    executionService.addEvent(createAdjustCompleted(connectError1));
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "adjustCompleted";
                }
            });
        }

        /**
         * Same pattern again; the event reaches checkCompleted of the current CHECKING variant.
         */
        void callCheck() {
            DXException connectError = null;
            try {
                source.check();
            } catch (DXException ex) {
                connectError = ex;
            } catch (RuntimeException ex) {
                connectError = new DXException(ex);
            }

            final DXException connectError1 = connectError;
            executionService.enqueueCommand(new Command() {
                @Override
                void execute() {
                    executionService.addEvent(createCheckCompleted(connectError1));
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "checkCompleted";
                }
            });
        }

        /**
         * Only RuntimeException is caught here; it is logged at WARNING and the completion event
         * is still posted, so a failed close still moves the state on.
         */
        void callDisconnect() {
            DXException e = null;
            try {
                source.disconnect();
            } catch (RuntimeException ex) {
                e = new DXException(ex);
            }

            if (e != null) {
                getContext().getLogger().log(Level.WARNING, "Error attempting to close metrics source connection", e);
            }

            executionService.enqueueCommand(new Command() {
                @Override
                void execute() {
                    executionService.addEvent(createDisconnectCompleted());
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "disconnectCompleted";
                }
            });
        }

        /**
         * cancel(false) lets a keep-alive command that is already executing finish; clearing the
         * field makes a second call a no-op.
         */
        void cancelKeepAlive() {
            if (connectKeepAliveFuture != null) {
                connectKeepAliveFuture.cancel(false);
                connectKeepAliveFuture = null;
            }
        }
    }

    /**
     * States with nothing pinned: runnablePinned is the only expected count event, and the
     * subclass decides where the first pin leads.
     */
    private abstract class AbstractNoRunnablesPinnedActions extends SourceActions {
        AbstractNoRunnablesPinnedActions(String name) {
            super(name);
        }

        abstract SourceActions onPinnedRunnables();

        @Override
        SourceActions runnablePinned() {
            ++pinnedCount;
            return onPinnedRunnables();
        }

        /**
         * Unpin, activate and inactivate cannot occur with nothing pinned, so they are logged and
         * ignored.
         */
        @Override
        SourceActions runnableUnpinned() {
            logStateEventError();
            return this;
        }

        @Override
        SourceActions runnableActivated() {
            logStateEventError();
            return this;
        }

        @Override
        SourceActions runnableInactivated() {
            logStateEventError();
            return this;
        }
    }

    /**
     * States with runnables pinned but none active: pins only change the count until the last
     * unpin or the first activation, each of which hands off to a subclass hook.
     */
    private abstract class AbstractNoRunnablesActiveActions extends SourceActions {
        AbstractNoRunnablesActiveActions(String name) {
            super(name);
        }

        abstract SourceActions onNoPinnedRunnables();
        abstract SourceActions onActiveRunnables();

        @Override
        SourceActions runnablePinned() {
            ++pinnedCount;
            return this;
        }

        /**
         * Example: pinnedCount 2, unpin, 1 and stay; unpin again, 0, and onNoPinnedRunnables picks
         * the next state.
         */
        @Override
        SourceActions runnableUnpinned() {
            --pinnedCount;
            if (pinnedCount == 0) {
                return onNoPinnedRunnables();
            }
            else {
                return this;
            }
        }

        @Override
        SourceActions runnableActivated() {
            ++activeCount;
            return onActiveRunnables();
        }

        /**
         * With activeCount at zero there is nothing to inactivate.
         */
        @Override
        SourceActions runnableInactivated() {
            logStateEventError();
            return this;
        }
    }

    /**
     * States with at least one active runnable: they own the run queue and the shared completion
     * logic for connect, adjust and check.
     */
    private abstract class AbstractRunnablesActiveActions extends SourceActions {
        AbstractRunnablesActiveActions(String name) {
            super(name);
        }

        abstract SourceActions onNoActiveRunnables();

        @Override
        SourceActions runnablePinned() {
            ++pinnedCount;
            return this;
        }

        /**
         * The last pin cannot be dropped while runnables are active, so an unpin at pinnedCount 1
         * is logged and the count stays at 1.
         */
        @Override
        SourceActions runnableUnpinned() {
            if (pinnedCount > 1) {
                --pinnedCount;
            }
            else {
                logStateEventError();
            }
            return this;
        }

        @Override
        SourceActions runnableActivated() {
            ++activeCount;
            return this;
        }

        /**
         * Example: activeCount 1 to 0 calls onNoActiveRunnables, which moves to the
         * NO_RUNNABLES_ACTIVE variant or, for CONNECTED and UNCONNECTED, closes or drops the
         * connection.
         */
        @Override
        SourceActions runnableInactivated() {
            --activeCount;
            if (activeCount == 0) {
                return onNoActiveRunnables();
            }
            else {
                return this;
            }
        }

        /**
         * Default for the transitional states, where the runnable just waits at the tail;
         * CONNECTED and RUNNING override this to start runnables. A duplicate is reported before
         * being appended.
         */
        @Override
        SourceActions queueRunnable(final RunnableInstance runnable) {
            if (runnableQueue.contains(runnable)) {
                logStateEventError();
            }

            runnableQueue.addLast(runnable);
            return this;
        }

        @Override
        SourceActions cancelQueueRunnable(final RunnableInstance runnable) {
            if (!runnableQueue.remove(runnable)) {
                logStateEventError();
            }
            return this;
        }

        /**
         * Shared by CONNECTING, ADJUSTING and CHECKING when their task ends; with runningCount
         * above zero the event is logged and the state kept.
         */
        SourceActions onConnectionTaskCompleted(DXException connectError) {
            if (runningCount != 0) {
                getContext().getLogger().log(Level.SEVERE, "unexpected condition in state ''{0}'' for source ''{1}'' = running count > 0", new Object[] {getState().getName(), source.getId()});
                return this;
            }

            SourceActions nextState;
            if (connectError == null) {
                // Only when self() is CONNECTING are the source's faulted jobs asked to run again;
                // adjust and check successes skip this.
                if (self() == CONNECTING) {
                    for (JobInstance job : source.getFaultedJobs()) {
                        executionService.addEvent(job.getAutomaton().createRequestRun());
                    }
                }

                // A pending adjustment wins over queued runnables: it is applied first, and the
                // runnables keep waiting until that adjust completes and this method runs again.
                if (connectionCountPendingAdjustment != null) {
                    submitAdjustTask(connectionCountPendingAdjustment, source.getConnectionCount().get());
                    connectionCountPendingAdjustment = null;
                    nextState = ADJUSTING;
                }
                else {
                    // Fills slots from the queue head up to the configured count. Example: count 3
                    // with 5 queued starts 3, leaving runningCount 3 and 2 queued; count 3 with 1
                    // queued starts 1.
                    RunnableInstance runnable = removeFirstQueuedRunnable();
                    if (runnable != null) {
                        runningCount = 1;
                        executionService.addEvent(runnable.getAutomaton().createStartRun());
                        while (runningCount < source.getConnectionCount().get()) {
                            runnable = removeFirstQueuedRunnable();
                            if (runnable == null) {
                                break;
                            }
                            ++runningCount;
                            executionService.addEvent(runnable.getAutomaton().createStartRun());
                        }

                        nextState = RUNNING;
                    }
                    else {
                        // Nothing queued, so the connection sits idle; connectError is null on
                        // this path, so setupKeepAlive schedules rather than firing at once.
                        setupKeepAlive(self() == CHECKING, connectError);
                        nextState = CONNECTED;
                    }
                }
            }
            else {
                // On failure the source goes UNCONNECTED; after a failed check a keep-alive is
                // requested at once, which reconnects from UNCONNECTED, otherwise it waits one
                // interval.
                getContext().getLogger().log(Level.WARNING, "connection failure for source '" + source.getId() + "'", connectError);
                setupKeepAlive(self() == CHECKING, connectError);
                nextState = UNCONNECTED;
            }

            return nextState;
        }

        /**
         * check is true when called from CHECKING; only a failed check skips the delay.
         */
        void setupKeepAlive(boolean check, DXException connectError) {
            if (check && connectError != null) {
                executionService.addEvent(createRequestKeepAlive());
            }
            else {
                scheduleKeepAlive();
            }
        }

        void scheduleKeepAlive() {
            // minimumInterval is multiplied by 1000 and truncated to a long delay; e.g. 2.5 gives
            // 2500 and 0.0004 gives 0.
            long d = (long) (1000.0 * source.getMinimumInterval().get());
            // The returned Future is kept so cancelKeepAlive can stop it.
            connectKeepAliveFuture = executionService.scheduleCommand(d, new Command() {
                @Override
                void execute() {
                    executionService.addEvent(createRequestKeepAlive());
                }

                @Override
                URI getId() {
                    return source.getId();
                }

                @Override
                String getName() {
                    return "requestKeepAlive";
                }
            });
        }

        /**
         * Returns null rather than throwing when the queue is empty, unlike Deque.removeFirst().
         */
        RunnableInstance removeFirstQueuedRunnable() {
            RunnableInstance runnable = null;
            if (runnableQueue.size() > 0) {
                runnable = runnableQueue.removeFirst();
            }
            return runnable;
        }
    }

    /**
     * Initial state and the state before removal: nothing pinned and no connection.
     */
    private class NoRunnablesPinnedActions extends AbstractNoRunnablesPinnedActions {
        NoRunnablesPinnedActions() {
            super("NO_RUNNABLES_PINNED");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onPinnedRunnables() {
            return RUNNABLES_PINNED;
        }

        /**
         * Closes the source and logs at INFO; the returned REMOVED is null.
         */
        @Override
        SourceActions remove() {
            source.remove();
            getContext().getLogger().log(Level.INFO, "source ''{0}'' closed", new Object[] {source.getId()});
            return REMOVED;
        }
    }

    /**
     * Pinned but idle with no connection: the first activation opens one, and the last unpin tears
     * the source down.
     */
    private class RunnablesPinnedActions extends AbstractNoRunnablesActiveActions {
        RunnablesPinnedActions() {
            super("RUNNABLES_PINNED");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onNoPinnedRunnables() {
            return removeSource();
        }

        @Override
        SourceActions onActiveRunnables() {
            // Connects with the configured count read at the moment of activation.
            submitConnectTask(source.getConnectionCount().get());
            return CONNECTING;
        }
    }

    /**
     * Connection open with nothing running; keep-alive is scheduled in this state and every exit
     * cancels it first.
     */
    private class ConnectedActions extends AbstractRunnablesActiveActions {
        ConnectedActions() {
            super("CONNECTED");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        /**
         * Last runnable inactivated: stop keep-alive and close the connection.
         */
        @Override
        SourceActions onNoActiveRunnables() {
            cancelKeepAlive();
            submitDisconnectTask();
            return DISCONNECTING_NO_RUNNABLES_ACTIVE;
        }

        /**
         * runningCount is zero here, so the runnable starts at once without checking the
         * connection count and the count becomes 1.
         */
        @Override
        SourceActions queueRunnable(RunnableInstance runnable) {
            cancelKeepAlive();

            executionService.addEvent(runnable.getAutomaton().createStartRun());
            ++runningCount;
            return RUNNING;
        }

        /**
         * Adjusts immediately since no run holds a connection; currentConnectionCount is the
         * from-count and the configured count the target.
         */
        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            cancelKeepAlive();
            submitAdjustTask(currentConnectionCount, source.getConnectionCount().get());
            return ADJUSTING;
        }

        /**
         * Keep-alive timer fired: probe the idle connection with a check.
         */
        @Override
        SourceActions requestKeepAlive() {
            cancelKeepAlive();
            submitCheckTask();
            return CHECKING;
        }
    }

    /**
     * Runnables active but the last connect, adjust or check failed; a keep-alive here means
     * retrying the connect.
     */
    private class UnconnectedActions extends AbstractRunnablesActiveActions {
        UnconnectedActions() {
            super("UNCONNECTED");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        /**
         * There is no connection to close, so it only stops the retry timer.
         */
        @Override
        SourceActions onNoActiveRunnables() {
            cancelKeepAlive();
            return RUNNABLES_PINNED;
        }

        @Override
        SourceActions requestKeepAlive() {
            cancelKeepAlive();
            submitConnectTask(source.getConnectionCount().get());
            return CONNECTING;
        }
    }

    /**
     * Connection open with runningCount runs holding slots and possibly more waiting in
     * runnableQueue.
     */
    private class RunningActions extends AbstractRunnablesActiveActions {
        RunningActions() {
            super("RUNNING");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        /**
         * Runs already started keep going; this only records that no runnable is active any more.
         */
        @Override
        SourceActions onNoActiveRunnables() {
            return RUNNING_NO_RUNNABLES_ACTIVE;
        }

        /**
         * A pending adjustment makes every new runnable wait so the running count can drain to
         * zero. Example with count 2: runningCount 1 starts it and becomes 2; the next request
         * queues.
         */
        @Override
        SourceActions queueRunnable(RunnableInstance runnable) {
            if (connectionCountPendingAdjustment == null) {
                if (runningCount < source.getConnectionCount().get()) {
                    ++runningCount;
                    executionService.addEvent(runnable.getAutomaton().createStartRun());
                }
                else {
                    runnableQueue.addLast(runnable);
                }
            }
            else {
                runnableQueue.addLast(runnable);
            }

            return this;
        }

        @Override
        SourceActions runCompleted(final DXException exception) {
            SourceActions nextState;

            if (exception == null) {
                // On success with an adjustment pending the slot is released; at zero running the
                // adjust starts, and queued runnables wait for its completion.
                if (connectionCountPendingAdjustment != null) {
                    --runningCount;
                    if (runningCount == 0) {
                        submitAdjustTask(connectionCountPendingAdjustment, source.getConnectionCount().get());
                        connectionCountPendingAdjustment = null;
                        nextState = ADJUSTING;
                    }
                    else {
                        nextState = RUNNING;
                    }
                }
                else {
                    // Otherwise the freed slot passes straight to the next queued runnable,
                    // leaving runningCount unchanged; only an empty queue lowers the count, and at
                    // zero the connection goes idle with keep-alive.
                    RunnableInstance runnable = removeFirstQueuedRunnable();
                    if (runnable != null) {
                        executionService.addEvent(runnable.getAutomaton().createStartRun());
                        nextState = RUNNING;
                    }
                    else {
                        --runningCount;
                        if (runningCount == 0) {
                            nextState = CONNECTED;
                            scheduleKeepAlive();
                        }
                        else {
                            nextState = RUNNING;
                        }
                    }
                }
            }
            else {
                // A failed run releases its slot without starting queued work; once all runs have
                // ended a check tests the connection before anything else runs.
                --runningCount;
                if (runningCount == 0) {
                    submitCheckTask();
                    nextState = CHECKING;
                }
                else {
                    nextState = RUNNING;
                }
            }

            return nextState;
        }

        /**
         * Deferred while runs hold connections; runCompleted applies it once the count reaches
         * zero.
         */
        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Runs still in progress but no runnable active; the connection closes once they all finish.
     */
    private class RunningNoRunnablesActiveActions extends AbstractNoRunnablesActiveActions {
        RunningNoRunnablesActiveActions() {
            super("RUNNING_NO_RUNNABLES_ACTIVE");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onNoPinnedRunnables() {
            return RUNNING_NO_RUNNABLES_PINNED;
        }

        @Override
        SourceActions onActiveRunnables() {
            return RUNNING;
        }

        /**
         * The exception is not examined: each completion releases a slot, and the last one drops
         * any pending adjustment and disconnects.
         */
        @Override
        SourceActions runCompleted(final DXException exception) {
            SourceActions nextState;

            --runningCount;
            if (runningCount == 0) {
                connectionCountPendingAdjustment = null;
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_ACTIVE;
            }
            else {
                nextState = this;
            }

            return nextState;
        }

        /**
         * Kept only if a runnable becomes active again and RUNNING handles the remaining
         * completions; otherwise the last runCompleted clears it.
         */
        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Runs in progress with nothing pinned; the last completion disconnects, after which the
     * source is removed.
     */
    private class RunningNoRunnablesPinnedActions extends AbstractNoRunnablesPinnedActions {
        RunningNoRunnablesPinnedActions() {
            super("RUNNING_NO_RUNNABLES_PINNED");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onPinnedRunnables() {
            return RUNNING_NO_RUNNABLES_ACTIVE;
        }

        @Override
        SourceActions runCompleted(final DXException exception) {
            SourceActions nextState;

            --runningCount;
            if (runningCount == 0) {
                connectionCountPendingAdjustment = null;
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_PINNED;
            }
            else {
                nextState = this;
            }

            return nextState;
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Connect task in flight with runnables active; its completion goes through
     * onConnectionTaskCompleted.
     */
    private class ConnectingActions extends AbstractRunnablesActiveActions {
        ConnectingActions() {
            super("CONNECTING");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onNoActiveRunnables() {
            return CONNECTING_NO_RUNNABLES_ACTIVE;
        }

        @Override
        SourceActions connectCompleted(final DXException exception) {
            return onConnectionTaskCompleted(exception);
        }

        /**
         * Stored until the connect succeeds, when onConnectionTaskCompleted turns it into an
         * adjust task.
         */
        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Connect in flight but no runnable active any more.
     */
    private class ConnectingNoRunnablesActiveActions extends AbstractNoRunnablesActiveActions {
        ConnectingNoRunnablesActiveActions() {
            super("CONNECTING_NO_RUNNABLES_ACTIVE");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onNoPinnedRunnables() {
            return CONNECTING_NO_RUNNABLES_PINNED;
        }

        @Override
        SourceActions onActiveRunnables() {
            return CONNECTING;
        }

        /**
         * A connection that did open is closed again, a failed one needs no disconnect, and the
         * pending adjustment is dropped either way.
         */
        @Override
        SourceActions connectCompleted(final DXException exception) {
            SourceActions nextState;
            connectionCountPendingAdjustment = null;

            if (exception == null) {
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_ACTIVE;
            }
            else {
                nextState = RUNNABLES_PINNED;
            }

            return nextState;
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Connect in flight with nothing pinned: on failure the source is removed directly, on success
     * it is first disconnected.
     */
    private class ConnectingNoRunnablesPinnedActions extends AbstractNoRunnablesPinnedActions {
        ConnectingNoRunnablesPinnedActions() {
            super("CONNECTING_NO_RUNNABLES_PINNED");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onPinnedRunnables() {
            return CONNECTING_NO_RUNNABLES_ACTIVE;
        }

        @Override
        SourceActions connectCompleted(final DXException exception) {
            SourceActions nextState;
            connectionCountPendingAdjustment = null;

            if (exception == null) {
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_PINNED;
            }
            else {
                nextState = removeSource();
            }

            return nextState;
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Adjust task in flight with runnables active; a newer requestAdjust is kept for after this
     * one completes.
     */
    private class AdjustingActions extends AbstractRunnablesActiveActions {
        AdjustingActions() {
            super("ADJUSTING");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onNoActiveRunnables() {
            return ADJUSTING_NO_RUNNABLES_ACTIVE;
        }

        @Override
        SourceActions adjustCompleted(final DXException exception) {
            return onConnectionTaskCompleted(exception);
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Adjust in flight but no runnable active any more.
     */
    private class AdjustingNoRunnablesActiveActions extends AbstractNoRunnablesActiveActions {
        AdjustingNoRunnablesActiveActions() {
            super("ADJUSTING_NO_RUNNABLES_ACTIVE");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onNoPinnedRunnables() {
            return ADJUSTING_NO_RUNNABLES_PINNED;
        }

        @Override
        SourceActions onActiveRunnables() {
            return ADJUSTING;
        }

        /**
         * As with connect: a successful adjust is followed by a disconnect, a failed one leaves
         * nothing to close.
         */
        @Override
        SourceActions adjustCompleted(final DXException exception) {
            SourceActions nextState;
            connectionCountPendingAdjustment = null;

            if (exception == null) {
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_ACTIVE;
            }
            else {
                nextState = RUNNABLES_PINNED;
            }

            return nextState;
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Adjust in flight with nothing pinned; failure removes the source at once.
     */
    private class AdjustingNoRunnablesPinnedActions extends AbstractNoRunnablesPinnedActions {
        AdjustingNoRunnablesPinnedActions() {
            super("ADJUSTING_NO_RUNNABLES_PINNED");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onPinnedRunnables() {
            return ADJUSTING_NO_RUNNABLES_ACTIVE;
        }

        @Override
        SourceActions adjustCompleted(final DXException exception) {
            SourceActions nextState;
            connectionCountPendingAdjustment = null;

            if (exception == null) {
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_PINNED;
            }
            else {
                nextState = removeSource();
            }

            return nextState;
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Check task in flight, started by keep-alive or after a failed run.
     */
    private class CheckingActions extends AbstractRunnablesActiveActions {
        CheckingActions() {
            super("CHECKING");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onNoActiveRunnables() {
            return CHECKING_NO_RUNNABLES_ACTIVE;
        }

        /**
         * A failed check makes onConnectionTaskCompleted request an immediate keep-alive, which
         * from UNCONNECTED reconnects.
         */
        @Override
        SourceActions checkCompleted(final DXException exception) {
            return onConnectionTaskCompleted(exception);
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Check in flight but no runnable active any more.
     */
    private class CheckingNoRunnablesActiveActions extends AbstractNoRunnablesActiveActions {
        CheckingNoRunnablesActiveActions() {
            super("CHECKING_NO_RUNNABLES_ACTIVE");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onNoPinnedRunnables() {
            return CHECKING_NO_RUNNABLES_PINNED;
        }

        @Override
        SourceActions onActiveRunnables() {
            return CHECKING;
        }

        /**
         * A passed check still ends in a disconnect, because nothing is active to use the
         * connection.
         */
        @Override
        SourceActions checkCompleted(final DXException exception) {
            SourceActions nextState;
            connectionCountPendingAdjustment = null;

            if (exception == null) {
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_ACTIVE;
            }
            else {
                nextState = RUNNABLES_PINNED;
            }

            return nextState;
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Check in flight with nothing pinned; failure removes the source at once.
     */
    private class CheckingNoRunnablesPinnedActions extends AbstractNoRunnablesPinnedActions {
        CheckingNoRunnablesPinnedActions() {
            super("CHECKING_NO_RUNNABLES_PINNED");
        }

        @Override
        boolean isConnected() {
            return true;
        }

        @Override
        SourceActions onPinnedRunnables() {
            return CHECKING_NO_RUNNABLES_ACTIVE;
        }

        @Override
        SourceActions checkCompleted(final DXException exception) {
            SourceActions nextState;
            connectionCountPendingAdjustment = null;

            if (exception == null) {
                submitDisconnectTask();
                nextState = DISCONNECTING_NO_RUNNABLES_PINNED;
            }
            else {
                nextState = removeSource();
            }

            return nextState;
        }

        @Override
        SourceActions requestAdjust(final int currentConnectionCount) {
            connectionCountPendingAdjustment = currentConnectionCount;
            return this;
        }
    }

    /**
     * Disconnect in flight, but runnables became active again meanwhile.
     */
    private class DisconnectingActions extends AbstractRunnablesActiveActions {
        DisconnectingActions() {
            super("DISCONNECTING");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onNoActiveRunnables() {
            return DISCONNECTING_NO_RUNNABLES_ACTIVE;
        }

        /**
         * Once the old connection is closed a new one is opened for the active runnables.
         */
        @Override
        SourceActions disconnectCompleted() {
            submitConnectTask(source.getConnectionCount().get());
            return CONNECTING;
        }
    }

    /**
     * Disconnect in flight with runnables pinned but none active.
     */
    private class DisconnectingNoRunnablesActiveActions extends AbstractNoRunnablesActiveActions {
        DisconnectingNoRunnablesActiveActions() {
            super("DISCONNECTING_NO_RUNNABLES_ACTIVE");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onNoPinnedRunnables() {
            return DISCONNECTING_NO_RUNNABLES_PINNED;
        }

        @Override
        SourceActions onActiveRunnables() {
            return DISCONNECTING;
        }

        /**
         * Closed with runnables still pinned: wait idle for the next activation.
         */
        @Override
        SourceActions disconnectCompleted() {
            return RUNNABLES_PINNED;
        }
    }

    /**
     * Disconnect in flight with nothing pinned.
     */
    private class DisconnectingNoRunnablesPinnedActions extends AbstractNoRunnablesPinnedActions {
        DisconnectingNoRunnablesPinnedActions() {
            super("DISCONNECTING_NO_RUNNABLES_PINNED");
        }

        @Override
        boolean isConnected() {
            return false;
        }

        @Override
        SourceActions onPinnedRunnables() {
            return DISCONNECTING_NO_RUNNABLES_ACTIVE;
        }

        /**
         * Closed with nothing pinned: remove the source.
         */
        @Override
        SourceActions disconnectCompleted() {
            return removeSource();
        }
    }
}
