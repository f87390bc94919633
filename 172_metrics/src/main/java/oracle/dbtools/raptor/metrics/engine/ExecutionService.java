/*
 * Runs engine commands one at a time on a single daemon thread and hands tasks to a WorkerService.
 * Each command executes, then queued input events are dispatched, removed objects are purged, a
 * change from active to inactive is traced, and queued notifications run. Commands fill the event
 * and notification lists through addEvent and addNotification. setContext must be called before
 * any command or task runs, because execution reads the tracing service, object manager and logger
 * from the context.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Provides the execution engine for the metrics system.
 */
class ExecutionService {
    private Context context;
    /**
     * A single-thread executor, so enqueued and scheduled commands never run concurrently with one
     * another.
     */
    private final ScheduledExecutorService executorService =
                               Executors.newSingleThreadScheduledExecutor( createThreadFactory() );
    private final List<InputEvent> events;
    private final List<Notification> notifications;
    private final WorkerService workerService;

    /**
     * Assigned by the thread factory and volatile, so other threads see the thread once it has
     * been created.
     */
    private volatile Thread metricsThread;
    /**
     * Set only while callNotifications runs, so addNotification can detect a notification adding
     * another notification.
     */
    private boolean inCallNotifications;

    ExecutionService() {
        this.workerService = new WorkerService();
        this.events = new ArrayList<>();
        this.notifications = new ArrayList<>();
    }

    void setContext(Context context) {
        this.context = context;
    }

    /**
     * Enqueues a command for execution by the engine.
     *
     * @param command engine command
     */
    void enqueueCommand(final Command command) {
        executorService.execute( () -> executeCommand(command) );
    }

    /**
     * Executes a command after a delay.
     *
     * @param duration delay
     * @param command engine command
     * @return The future representing the callback. It can be used to cancel the execution if the callback has not
     *   yet been reached.
     */
    Future<?> scheduleCommand(final long duration, final Command command) {
        // The delay is in milliseconds. For example, a duration of 500 runs the command about half
        // a second later unless the returned future is cancelled first.
        return executorService.schedule(
                () -> { executeCommand(command); }, duration, TimeUnit.MILLISECONDS );
    }

    private void executeCommand(Command command) {
        TracingService tracingService = context.getTracingService();
        ObjectManager objectManager = context.getObjectManager();

        if (tracingService.isTracingEnabled()) {
            tracingService.traceCommand(command.getId(), command.getName());
        }

        try {
            // Active state is sampled before execution, so a change from active to inactive caused
            // by this command can be traced.
            boolean engineActive = objectManager.isEngineActive();
            command.execute();
            // Events raised while the command ran are dispatched before removed objects are purged
            // and before notifications run.
            callEvents();
            objectManager.purgeRemovedObjects();

            if (engineActive && !objectManager.isEngineActive()) {
                if (tracingService.isTracingEnabled()) {
                    tracingService.traceEngineEvent("onEngineDeactivated");
                }
            }

            callNotifications();
        } catch (RuntimeException e) {
            context.getLogger().log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } catch (Error e) {
            context.getLogger().log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
            throw e;
        }
    }

    /**
     * Executes a worker task.
     *
     * @param task task to execute
     */
    void submitTask(final Task task) {
        workerService.submit(new Worker() {
            @Override
            public void call() {
                TracingService tracingService = context.getTracingService();
                if (tracingService.isTracingEnabled()) {
                    tracingService.traceTask(task.getId(), task.getName());
                }

                try {
                    task.execute();
                } catch (RuntimeException e) {
                    context.getLogger().log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } catch (Error e) {
                    context.getLogger().log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                    throw e;
                }
            }

            @Override
            public boolean cancelCall() {
                // If cancel throws a RuntimeException, it is logged and the method reports false,
                // so a throwing cancel counts as not cancelled.
                boolean cancelled = false;
                try {
                    cancelled = task.cancel();
                } catch (RuntimeException e) {
                    context.getLogger().log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                } catch (Error e) {
                    context.getLogger().log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                    throw e;
                }
                return cancelled;
            }

            @Override
            public String getDisplayName() {
                return task.getLabel();
            }
        });
    }

    // -----------------------------------------------------------------------
    // events
    // -----------------------------------------------------------------------
    void addEvent(InputEvent event) {
        this.events.add(event);
    }

    void callEvents() {
        int i = 0;
        try {
            // The size is read again on each pass, so events added during dispatch run in the same
            // loop. For example, with three events where the second throws, i is 1, so the first
            // two are cleared and the third stays queued.
            for (; i < events.size(); i++) {
                events.get(i).dispatch();
            }
        } finally {
            // Events that have run are removed; if a dispatch throws, the events after it stay
            // queued for the next call.
            events.subList(0, Math.min(i + 1, events.size())).clear();
        }
    }

    // -----------------------------------------------------------------------
    // notifications
    // -----------------------------------------------------------------------
    void addNotification(Notification notification) {
        // Logged rather than thrown; the notification is still added and runs in the same pass.
        if (inCallNotifications) {
            context.getLogger().log(Level.SEVERE, "a notification must not add a notification",
                    new IllegalStateException());
        }
        this.notifications.add(notification);
    }

    void callNotifications() {
        inCallNotifications = true;
        int i = 0;
        try {
            for (; i < notifications.size(); i++) {
                notifications.get(i).execute();
            }
        } finally {
            // As with events, notifications that have run are removed even if one throws.
            notifications.subList(0, Math.min(i + 1, notifications.size())).clear();
            // Reset in finally so that a throwing notification does not leave the flag set, which
            // would cause false errors on later additions.
            inCallNotifications = false;
        }
    }

    // -----------------------------------------------------------------------
    // implementation
    // -----------------------------------------------------------------------
    private ThreadFactory createThreadFactory() {
        // Each new thread is recorded in metricsThread, named, made a daemon so it does not keep
        // the JVM alive, and given normal priority.
        return runnable -> {
            metricsThread = new Thread(runnable);
            metricsThread.setName("Raptor Metrics Engine Thread");
            metricsThread.setDaemon(true);
            metricsThread.setPriority(Thread.NORM_PRIORITY);
            return metricsThread;
        };
    }
}
