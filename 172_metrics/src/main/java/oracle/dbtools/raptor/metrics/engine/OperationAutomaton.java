/*
 * Moves one operation through the states QUEUED, RUNNING and COMPLETE, then to a null state once
 * it is removed. invoke posts events that pin and activate the operation's source automaton and
 * queue the operation on it. A startRun event in QUEUED submits a Task that converts the
 * normalized query parameters to raw values and calls operation.invoke, timing wall-clock and
 * thread CPU time. The result comes back as a Command that posts runCompleted, which in RUNNING
 * logs the outcome, releases the source, posts a remove event and a callback notification, and
 * enters COMPLETE. start must run before invoke, because executionService is only assigned there.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.URI;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

class OperationAutomaton extends RunnableAutomaton<OperationAutomatonActions>
{
    private final OperationInstance operation;
    private final DXOperationCallback callback;
    /**
     * Null until start runs; invoke, callInvoke and runCompleted all dereference it.
     */
    private ExecutionService executionService;

    OperationAutomaton(OperationInstance operation, DXOperationCallback callback)
    {
        this.operation = operation;
        this.callback = callback;
    }

    @Override
    void start()
    {
        super.start();
        // Read after super.start, since it comes from the context and is shared by every later
        // event post.
        executionService = getContext().getExecutionService();
    }

    void invoke()
    {
        // The three events go to the source automaton in this order: pinned, activated, then
        // queued. runCompleted later posts the matching completion, inactivated and unpinned
        // events.
        SourceAutomaton automaton = operation.getSource().getAutomaton();
        executionService.addEvent(automaton.createRunnablePinned());
        executionService.addEvent(automaton.createRunnableActivated());
        executionService.addEvent(automaton.createQueueRunnable(operation));
    }

    @Override
    OperationAutomatonActions getInitialState()
    {
        return QUEUED;
    }

    @Override
    OperationInstance getFocusObject()
    {
        return operation;
    }

    /**
     * Shared base for the three states, giving each a display name and one common report for
     * events the state does not accept.
     */
    private abstract class OperationActions extends OperationAutomatonActions
    {
        OperationActions(String name)
        {
            super(name);
        }

        @Override
        void logStateEventError()
        {
            // The IllegalStateException is never thrown; it only carries the stack trace of the
            // place where the unexpected event arrived.
            getContext().getLogger().log(Level.SEVERE,
                    "unexpected state machine event whilst in state '" +
                    getState().getName() + "' for operation '" + operation.getId() +
                    "'", new IllegalStateException());
        }
    }

    private class QueuedActions extends OperationActions
    {
        QueuedActions()
        {
            super("QUEUED");
        }

        @Override
        boolean isRunning()
        {
            return false;
        }

        @Override
        OperationAutomatonActions startRun()
        {
            getContext().getLogger().log(Level.INFO, "operation run submit ''{0}''",
                    new Object[] { operation.getId() });
            // If submitInvoke throws, the exception propagates before RUNNING is returned, so the
            // state does not advance.
            submitInvoke();
            return RUNNING;
        }

        void submitInvoke()
        {
            // The handle is rebuilt from the operation id. Its path is used only in the error
            // message, and its normalized query parameters supply the values to convert.
            Handle handle = getContext().getObjectManager().createHandle(operation.getId());
            String path = handle.getPath();
            Map<String, String> normalizedQueryParameters = handle.getNormalizedQueryParameters();
            OperationType runnableType = operation.getRunnableType();
            // A null runnable type means the operation cannot be invoked, so a DXException naming
            // the path and id is thrown instead of submitting a task.
            if (runnableType != null)
            {
                // Conversion runs now, before the task is queued. The map holds one entry per
                // declared parameter and may contain null values where no value or default exists.
                final Map<String, Object> rawParameters = runnableType.getParameterTypes().convertToRaw(
                        operation.getSource().getValueConverter(), normalizedQueryParameters);
                getContext().getExecutionService().submitTask(new Task()
                {
                    @Override
                    void execute()
                    {
                        callInvoke(rawParameters);
                    }

                    @Override
                    boolean cancel()
                    {
                        // Asks the operation to cancel, then reports the flag that cancelRun
                        // stored from the subclass's cancel result.
                        operation.cancelRun();
                        return operation.isRunCanceled();
                    }

                    @Override
                    String getLabel()
                    {
                        return MetricsResources.format("METRICS_LABEL_RUNNING_JOB",
                                operation.getRunLabel());
                    }

                    @Override
                    URI getId()
                    {
                        return operation.getId();
                    }

                    @Override
                    String getName()
                    {
                        return "invoke";
                    }
                });
            }
            else
                throw new DXException("unable to invoke '" + path +
                        "' for '" + operation.getId() + "' because source does not exist");
        }

        /**
         * Runs inside the submitted task. It never lets a DXException or RuntimeException escape,
         * so every such outcome, including failure, reaches runCompleted.
         */
        void callInvoke(Map<String, Object> rawParameters)
        {
            DXException invokeError = null;
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            long currentThreadCpuTime = threadMXBean.getCurrentThreadCpuTime();
            long nanoTime = System.nanoTime();
            try
            {
                operation.invoke(rawParameters);
            }
            catch (DXException ex)
            {
                invokeError = ex;
            }
            catch (RuntimeException rex)
            {
                // Other runtime failures are wrapped so the rest of the engine sees one exception
                // type. Errors are not caught.
                invokeError = new DXException(rex);
            }
            // Wall-clock time is kept in nanoseconds; for example, 2500000000 ns is later logged
            // as 2.5 seconds.
            final long elapsedTime = System.nanoTime() - nanoTime;
            // CPU time is -1 when thread CPU time measurement is unavailable
            final long CPUTime = currentThreadCpuTime >= 0L ?
                    threadMXBean.getCurrentThreadCpuTime() - currentThreadCpuTime : -1L;
            // The cancel flag and the exception are captured here so the command carries a fixed
            // snapshot of this run.
            final boolean jobCanceled = operation.isRunCanceled();
            final DXException invokeError1 = invokeError;
            // The completion event is not added from the task directly. It is wrapped in a Command
            // given to the execution service, which executes it later.
            executionService.enqueueCommand(new Command()
            {
                @Override
                void execute()
                {
                    executionService.addEvent(createRunCompleted(elapsedTime, CPUTime, jobCanceled, invokeError1));
                }

                @Override
                URI getId()
                {
                    return operation.getId();
                }

                @Override
                String getName()
                {
                    return "runCompleted";
                }
            });
        }
    }

    /**
     * The state while a task is outstanding. It accepts only runCompleted, and the default
     * startRun handler logs an error if a second start arrives.
     */
    private class RunningActions extends OperationActions
    {
        RunningActions()
        {
            super("RUNNING");
        }

        @Override
        boolean isRunning()
        {
            return true;
        }

        @Override
        OperationActions runCompleted(long elapsedTime, long CPUTime, boolean canceled,
                DXException exception)
        {
            // Triggers fire only on clean success. When a run was both canceled and failed, the
            // exception branch is taken and it is logged as a failure.
            if (!(canceled || exception != null))
            {
                getContext().getLogger().log(Level.INFO,
                        "operation run complete ''{0}'' in {1} seconds",
                        new Object[] { operation.getId(), elapsedTime / 1.E9 });
                getContext().getObjectManager().invokeTriggers(operation);
            }
            else if (exception != null)
                getContext().getLogger().log(Level.WARNING,
                        "job run failure for '" + operation.getId() + "'", exception);
            else
                getContext().getLogger().log(Level.WARNING, "job run canceled for ''{0}''",
                        operation.getId());
            // Undoes the source bookkeeping from invoke in reverse order, after first reporting
            // completion with the exception, which is null on success or plain cancellation.
            SourceAutomaton automaton = operation.getSource().getAutomaton();
            executionService.addEvent(automaton.createRunCompleted(exception));
            executionService.addEvent(automaton.createRunnableInactivated());
            executionService.addEvent(automaton.createRunnableUnpinned());
            // The remove event is queued for this automaton and is handled by the COMPLETE state
            // returned below.
            executionService.addEvent(createRemove());
            // The callback runs as a notification, not inline. Its DXError holds the id and the
            // exception, which is null unless the run failed.
            executionService.addNotification(new Notification()
            {
                @Override
                void execute()
                {
                    callback.onComplete(new DXError(operation.getId(), exception));
                }
            });
            // COMPLETE must be current by the time the queued remove event is handled, because
            // only CompleteActions accepts it.
            return COMPLETE;
        }
    }

    private class CompleteActions extends OperationActions
    {
        CompleteActions()
        {
            super("COMPLETE");
        }

        @Override
        boolean isRunning()
        {
            return false;
        }

        @Override
        OperationAutomatonActions remove()
        {
            // Detaches the operation from its source, releases its properties and reports a REMOVE
            // change.
            operation.remove();
            return REMOVED;
        }
    }

    /**
     * The states are inner-class instances of each automaton, because their handlers read this
     * automaton's operation, callback and executionService.
     */
    private final OperationActions QUEUED = new QueuedActions();
    private final OperationActions RUNNING = new RunningActions();
    private final OperationActions COMPLETE = new CompleteActions();
    /**
     * After removal the state is null, and RunnableInstance.isRunning reports false for a null
     * state.
     */
    private final OperationActions REMOVED = null;
}
