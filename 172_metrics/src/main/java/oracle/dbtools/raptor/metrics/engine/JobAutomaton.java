/*
 * Drives one metrics job through a state machine of pinned or unpinned, enabled or disabled,
 * queued and running states, with each state a JobActions object whose methods perform side
 * effects and return the next state. The create* factories wrap a call on whatever state is
 * current when the event is processed, so one event can lead to different transitions depending on
 * the state. Transitions report to the job's source automaton by adding pinned, unpinned,
 * activated, inactivated, queue and cancel-queue events to the shared ExecutionService. In QUEUED,
 * startRun submits a load task that loads each partition and enqueues commands feeding
 * partitionLoadCompleted and runCompleted events back into the running states. All states share
 * pinnedItemCount, intervalTimerFuture and immediateRunPending, and executionService stays null
 * until start has run.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.MetricsResources;

class JobAutomaton extends RunnableAutomaton<JobAutomatonActions> {

    private final JobInstance job;

    private ExecutionService executionService;

    /**
     * Number of currently pinned items across all partitions, shared by every state; pinned states
     * move to their unpinned counterparts when it falls back to zero.
     */
    private int pinnedItemCount;

    /**
     * Pending minimum-interval timer, set only by RUNNING_PINNED.runCompleted and cleared by
     * PINNED through cancelIntervalTimer.
     */
    private Future<?> intervalTimerFuture;

    /**
     * Records a run request that arrived while RUNNING_PINNED, so runCompleted requeues at once
     * instead of starting the interval timer; disabling or unpinning clears it.
     */
    private boolean immediateRunPending;

    JobAutomaton(JobInstance job) {
        this.job = job;
    }

    @Override
    void start() {
        super.start();
        // The state objects call executionService in almost every transition, so events must not
        // be dispatched before this assignment.
        executionService = getContext().getExecutionService();
    }

    @Override
    JobAutomatonActions getInitialState() {
        // pinnedItemCount starts at zero, so only the two unpinned idle states are candidates; the
        // choice follows the job's disabled property.
        return job.getDisabled().get().booleanValue() ? UNPINNED_DISABLED : UNPINNED;
    }

    @Override
    JobInstance getFocusObject() {
        return job;
    }

    /**
     * The returned event calls itemPinned on the state current at dispatch time; getName only
     * labels the event.
     */
    InputEvent createItemPinned(final ItemInstance item) {
        return new AutomatonInputEvent() {
            @Override
            JobAutomatonActions callResponse(JobAutomatonActions actions) {
                return actions.itemPinned(item);
            }

            @Override
            String getName() {
                return "itemPinned";
            }
        };
    }

    InputEvent createItemUnpinned(final ItemInstance item) {
        return new AutomatonInputEvent() {
            @Override
            JobAutomatonActions callResponse(JobAutomatonActions actions) {
                return actions.itemUnpinned(item);
            }

            @Override
            String getName() {
                return "itemUnpinned";
            }
        };
    }

    InputEvent createEnable() {
        return new AutomatonInputEvent() {
            @Override
            JobAutomatonActions callResponse(JobAutomatonActions actions) {
                return actions.enable();
            }

            @Override
            String getName() {
                return "enable";
            }
        };
    }

    InputEvent createDisable() {
        return new AutomatonInputEvent() {
            @Override
            JobAutomatonActions callResponse(JobAutomatonActions actions) {
                return actions.disable();
            }

            @Override
            String getName() {
                return "disable";
            }
        };
    }

    /**
     * Unlike the other factories this returns a RunEvent bound to this automaton; it is raised for
     * follow-up runs and when the interval timer expires.
     */
    RunEvent createRequestRun() {
        return new RunEvent(this);
    }

    InputEvent createCancelTimer() {
        return new AutomatonInputEvent() {
            @Override
            JobAutomatonActions callResponse(JobAutomatonActions actions) {
                return actions.cancelTimer();
            }

            @Override
            String getName() {
                return "cancelTimer";
            }
        };
    }

    /**
     * Carries one partition's loaded, possibly transformed, data map from the load task back into
     * the running state, which applies it through updateItems.
     */
    InputEvent createPartitionLoadCompleted(final JobPartition partition, final DataMap dataMap) {
        return new AutomatonInputEvent() {
            @Override
            JobAutomatonActions callResponse(JobAutomatonActions actions) {
                return actions.partitionLoadCompleted(partition, dataMap);
            }

            @Override
            String getName() {
                return "partitionLoadCompleted";
            }
        };
    }

    /**
     * Base class of every state, holding the helpers shared by the four running states.
     */
    private abstract class JobActions extends JobAutomatonActions {

        JobActions(String name) {
            super(name);
        }

        @Override
        void logStateEventError() {
            // A fresh IllegalStateException is attached only so the log records the stack of the
            // code that sent the unexpected event.
            getContext().getLogger().log(Level.SEVERE,
                    "unexpected state machine event whilst in state '" + getState().getName() + "' for job '" + job.getId() + "'",
                    new IllegalStateException());  // to pick up stack trace
        }

        /**
         * Applies one partition's data to each of its items, then schedules a single notification
         * that runs every collected change notifier together.
         */
        void updateItems(JobPartition partition, DataMap dataMap) {
            ValueConverter valueConverter = partition.getJob().getSource().getValueConverter();
            for (ItemInstance itemInstance : partition.getItems()) {
                // A RuntimeException from one item is logged, with its top stack frame as the
                // message, and does not stop the remaining items from updating.
                try {
                    itemInstance.update(valueConverter, dataMap);
                } catch (RuntimeException e) {
                    getContext().getLogger().log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
            // The partition counts as run even when some of its items failed; updateFollowingLoad
            // relies on this flag to decide whether another run is needed.
            partition.setRunAtLeastOnce(true);

            // Notifiers are gathered only after every item has been updated, so listeners never
            // see a partition half applied; a null notifier means that item has nothing to report.
            final List<Runnable> itemChangeNotifiers = new ArrayList<>();
            for (ItemInstance itemInstance : partition.getItems()) {
                Runnable itemChangeNotifier = itemInstance.createChangeNotifier();
                if (itemChangeNotifier != null) {
                    itemChangeNotifiers.add(itemChangeNotifier);
                }
            }
            executionService.addNotification(new Notification() {
                @Override
                void execute() {
                    for (Runnable itemChangeNotifier : itemChangeNotifiers) {
                        itemChangeNotifier.run();
                    }
                }
            });
        }

        /**
         * Finishes a run in three ways: a load error is only logged; a cancel without an error is
         * logged and the job is disabled; success logs the duration, fires triggers and may
         * request another run.
         */
        void updateFollowingLoad(long realTime, long cpuTime, boolean runCanceled, DXException loadError) {
            // The source automaton is told the run completed before any outcome-specific handling,
            // whatever that outcome is.
            executionService.addEvent(job.getSource().getAutomaton().createRunCompleted(loadError));
            if (runCanceled || loadError != null) {
                if (loadError != null) {
                    getContext().getLogger().log(Level.WARNING, "job run failure for '" + job.getId() + "'", loadError);
                } else {
                    getContext().getLogger().log(Level.WARNING, "job run canceled for ''{0}''", job.getId());
                    // The auto-disable is enqueued as a command rather than applied inside this
                    // transition; it sets the job's disabled property to true.
                    executionService.enqueueCommand(new Command() {
                        @Override
                        URI getId() {
                            return job.getId();
                        }
                        @Override
                        String getName() {
                            return "autoDisableJob";
                        }
                        @Override
                        void execute() {
                            job.getDisabled().set(true, false);
                        }
                    });
                }
            } else {
                // realTime is in nanoseconds, so 2500000000 is logged as 2.5 seconds.
                getContext().getLogger().log(Level.INFO, "job run complete ''{0}'' in {1} seconds", new Object[] {
                        job.getId(), (double) realTime / (double) 1000000000});
                getContext().getObjectManager().invokeTriggers(job);
                // A partition that did not take part in this run, for example one that is not
                // among the partitions the task was submitted with, still has its flag unset and
                // causes another run request.
                boolean allPartitionsRun = true;
                for (JobPartition partition : job.getPartitions()) {
                    if (!partition.hasRunAtLeastOnce()) {
                        allPartitionsRun = false;
                        break;
                    }
                }
                if (!allPartitionsRun) {
                    // some partition has not been loaded yet, so run again
                    executionService.addEvent(createRequestRun());
                }
            }
        }

    }

    /**
     * States in which at least one item is pinned; itemUnpinned hands over to onJobUnpinned once
     * the count reaches zero.
     */
    private abstract class AbstractPinnedActions extends JobActions {

        AbstractPinnedActions(String name) {
            super(name);
        }

        @Override
        JobActions itemPinned(ItemInstance item) {
            item.getJobPartition().onItemPinned();
            ++pinnedItemCount;
            return this;
        }

        @Override
        JobActions itemUnpinned(ItemInstance item) {
            item.getJobPartition().onItemUnpinned();
            --pinnedItemCount;
            // With two pinned items, the first unpin leaves the count at 1 and keeps this state;
            // the second brings it to 0 and calls onJobUnpinned.
            return pinnedItemCount == 0 ? onJobUnpinned() : this;
        }

        abstract JobActions onJobUnpinned();

    }

    /**
     * States with no pinned items; the first pin raises the count to 1 and moves to the pinned
     * counterpart through onJobPinned.
     */
    private abstract class AbstractUnpinnedActions extends JobActions {

        AbstractUnpinnedActions(String name) {
            super(name);
        }

        @Override
        JobActions itemPinned(ItemInstance item) {
            item.getJobPartition().onItemPinned();
            ++pinnedItemCount;
            return onJobPinned();
        }

        @Override
        JobActions itemUnpinned(ItemInstance item) {
            // Nothing should be pinned here, so the event is logged and both the count and the
            // partition are left unchanged.
            getContext().getLogger().log(Level.SEVERE, "unexpected state machine event ''{0}''", job.getId());
            return this;
        }

        abstract JobActions onJobPinned();

    }

    /**
     * One instance of each state per automaton; transitions return these fields, so state identity
     * is compared by reference within one job.
     */
    private final JobActions UNPINNED = new UnpinnedActions();
    private final JobActions PINNED = new PinnedActions();
    private final JobActions UNPINNED_DISABLED = new UnpinnedDisabledActions();
    private final JobActions PINNED_DISABLED = new PinnedDisabledActions();
    private final JobActions QUEUED = new QueuedActions();
    private final JobActions RUNNING_UNPINNED = new RunningUnpinnedActions();
    private final JobActions RUNNING_PINNED = new RunningPinnedActions();
    private final JobActions RUNNING_UNPINNED_DISABLED = new RunningUnpinnedDisabledActions();
    private final JobActions RUNNING_PINNED_DISABLED = new RunningPinnedDisabledActions();
    /**
     * Returned by remove(), making the next state null.
     */
    private final JobActions REMOVED = null;

    private class UnpinnedActions extends AbstractUnpinnedActions {

        UnpinnedActions() {
            super("UNPINNED");
        }

        @Override
        boolean isDisabled() {
            return false;
        }

        @Override
        boolean isPinned() {
            return false;
        }

        @Override
        boolean isRunning() {
            return false;
        }

        @Override
        JobActions disable() {
            return UNPINNED_DISABLED;
        }

        @Override
        JobActions remove() {
            // Among the states shown, remove is overridden only in the two idle unpinned states;
            // the others fall back to the base class behaviour.
            job.remove();
            return REMOVED;
        }

        @Override
        JobActions onJobPinned() {
            // The source is told in order that the job is pinned, active and queued, and the job
            // waits in QUEUED until startRun.
            SourceInstance source = job.getSource();
            executionService.addEvent(source.getAutomaton().createRunnablePinned());
            executionService.addEvent(source.getAutomaton().createRunnableActivated());
            executionService.addEvent(source.getAutomaton().createQueueRunnable(job));
            return QUEUED;
        }

    }

    private class PinnedActions extends AbstractPinnedActions {

        PinnedActions() {
            super("PINNED");
        }

        @Override
        boolean isDisabled() {
            return false;
        }

        @Override
        boolean isPinned() {
            return true;
        }

        @Override
        boolean isRunning() {
            return false;
        }

        @Override
        JobActions disable() {
            // The timer is cancelled so that it cannot raise a run request for a job that is now
            // disabled.
            cancelIntervalTimer();
            executionService.addEvent(job.getSource().getAutomaton().createRunnableInactivated());
            return PINNED_DISABLED;
        }

        @Override
        JobAutomatonActions requestRun() {
            // A run is being queued now, so a still pending timer would otherwise request a second
            // run later.
            cancelIntervalTimer();
            executionService.addEvent(job.getSource().getAutomaton().createQueueRunnable(job));
            return QUEUED;
        }

        @Override
        JobAutomatonActions cancelTimer() {
            cancelIntervalTimer();
            return this;
        }

        @Override
        JobActions onJobUnpinned() {
            // Unpinning an idle job stops its timer and tells the source it is inactive before it
            // is unpinned.
            cancelIntervalTimer();
            SourceInstance source = job.getSource();
            executionService.addEvent(source.getAutomaton().createRunnableInactivated());
            executionService.addEvent(source.getAutomaton().createRunnableUnpinned());
            return UNPINNED;
        }

        /**
         * cancel(false) does not interrupt a command that has already started; the field is
         * cleared whether or not the future had finished.
         */
        private void cancelIntervalTimer() {
            if (intervalTimerFuture != null) {
                if (!intervalTimerFuture.isDone()) {
                    intervalTimerFuture.cancel(false);
                }
                intervalTimerFuture = null;
            }
        }

    }

    private class UnpinnedDisabledActions extends AbstractUnpinnedActions {

        UnpinnedDisabledActions() {
            super("UNPINNED_DISABLED");
        }

        @Override
        boolean isDisabled() {
            return true;
        }

        @Override
        boolean isPinned() {
            return false;
        }

        @Override
        boolean isRunning() {
            return false;
        }

        @Override
        JobActions enable() {
            return UNPINNED;
        }

        @Override
        JobActions remove() {
            job.remove();
            return REMOVED;
        }

        @Override
        JobActions onJobPinned() {
            // While disabled, pinning only notifies the source; activation and queueing wait for
            // enable.
            executionService.addEvent(job.getSource().getAutomaton().createRunnablePinned());
            return PINNED_DISABLED;
        }

    }

    private class PinnedDisabledActions extends AbstractPinnedActions {

        PinnedDisabledActions() {
            super("PINNED_DISABLED");
        }

        @Override
        boolean isDisabled() {
            return true;
        }

        @Override
        boolean isPinned() {
            return true;
        }

        @Override
        boolean isRunning() {
            return false;
        }

        @Override
        JobActions enable() {
            // Re-enabling a pinned job activates it with the source and queues a run straight away
            // instead of waiting for a timer.
            SourceInstance source = job.getSource();
            executionService.addEvent(source.getAutomaton().createRunnableActivated());
            executionService.addEvent(source.getAutomaton().createQueueRunnable(job));
            return QUEUED;
        }

        @Override
        JobActions onJobUnpinned() {
            executionService.addEvent(job.getSource().getAutomaton().createRunnableUnpinned());
            return UNPINNED_DISABLED;
        }

    }

    private class QueuedActions extends AbstractPinnedActions {

        QueuedActions() {
            super("QUEUED");
        }

        @Override
        boolean isDisabled() {
            return false;     
        }

        @Override
        boolean isPinned() {
            return true;
        }

        @Override
        boolean isRunning() {
            return false;
        }

        @Override
        JobActions disable() {
            // The queued entry is withdrawn from the source before the job is reported inactive.
            SourceInstance source = job.getSource();
            executionService.addEvent(source.getAutomaton().createCancelQueueRunnable(job));
            executionService.addEvent(source.getAutomaton().createRunnableInactivated());
            return PINNED_DISABLED;
        }

        @Override
        JobActions startRun() {
            getContext().getLogger().log(Level.INFO, "job run submit ''{0}''", new Object[] {job.getId()});
            submitLoad();
            return RUNNING_PINNED;
        }

        @Override
        JobActions onJobUnpinned() {
            SourceInstance source = job.getSource();
            // Unpinning while queued undoes each step onJobPinned took: cancels the queue entry,
            // inactivates, then unpins.
            executionService.addEvent(source.getAutomaton().createCancelQueueRunnable(job));
            executionService.addEvent(source.getAutomaton().createRunnableInactivated());
            executionService.addEvent(source.getAutomaton().createRunnableUnpinned());
            return UNPINNED;
        }

        /**
         * Converts each partition's parameters to raw values on the automaton side, so the task
         * works from that snapshot; the HashMap leaves the order in which partitions are loaded
         * unspecified.
         */
        private void submitLoad() {
            final Map<JobPartition, Map<String, Object>> partitionMap = new HashMap<>();
            ValueConverter valueConverter = job.getSource().getValueConverter();
            ParameterTypes parameterTypes = job.getRunnableType().getParameterTypes();
            for (JobPartition partition : job.getPartitions()) {
                partitionMap.put(partition, parameterTypes.convertToRaw(valueConverter, partition.getParameters()));
            }
            executionService.submitTask(new Task() {

                @Override
                URI getId() {
                    return job.getId();
                }

                @Override
                String getLabel() {
                    return MetricsResources.format("METRICS_LABEL_RUNNING_JOB", job.getRunLabel());
                }

                @Override
                void execute() {
                    callLoad(partitionMap);
                }

                // Asks the job to cancel its run and reports whether the cancel took effect.
                @Override
                boolean cancel() {
                    job.cancelRun();
                    return job.isRunCanceled();
                }

                @Override
                String getName() {
                    return "load";
                }

            });
        }

        /**
         * Runs inside the submitted task, loading each partition and timing the whole run in
         * wall-clock and thread CPU time. Results are not applied here; each is enqueued as a
         * command that raises partitionLoadCompleted, and a runCompleted command is always
         * enqueued at the end, including after errors or a cancel.
         */
        private void callLoad(Map<JobPartition, Map<String, Object>> partitionMap) {
            DXException loadError = null;
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            final long cpuStartTimeNs = threadMXBean.getCurrentThreadCpuTime();
            final long startTimeNs = System.nanoTime();
            boolean runCanceled = false;
            try {
                DataTransformer transformer = job.getRunnableType().getTransformer();
                DataTransformer.Context context = null;
                // A transformer context is created only when the runnable type has a transformer,
                // and it exposes just the source's version string.
                if (transformer != null) {
                    context = new DataTransformer.Context() {
                        @Override
                        public String getVersionString() {
                            return job.getSource().getVersionString();
                        }
                    };
                }
                for (final JobPartition partition : partitionMap.keySet()) {
                    final DataMap dataMap = job.load(partitionMap.get(partition));
                    // A null data map means the load was cancelled; the remaining partitions are
                    // skipped and the run is reported as cancelled.
                    if (dataMap == null) {
                        // load was canceled, just exit:
                        runCanceled = true;
                        break;
                    }
                    final DataMap finalDataMap;
                    if (transformer != null) {
                        finalDataMap = transformer.transform(dataMap, context);
                    } else {
                        finalDataMap = dataMap;
                    }

                    executionService.enqueueCommand(new Command() {

                        @Override
                        URI getId() {
                            return job.getId();
                        }

                        @Override
                        String getName() {
                            return "partitionLoadCompleted";
                        }

                        @Override
                        void execute() {
                            executionService.addEvent(createPartitionLoadCompleted(partition, finalDataMap));
                        }

                    });
                }
            } catch (DXException e) {
                loadError = e;
            } catch (RuntimeException e) {
                // report unexpected runtime failures of the load as load errors
                loadError = new DXException(e);
            }
            final long realTime = System.nanoTime() - startTimeNs;
            // ThreadMXBean returns -1 when thread CPU time measurement is unavailable; then
            // cpuTime is -1 instead of a difference involving -1.
            final long cpuTime = cpuStartTimeNs >= 0 ? threadMXBean.getCurrentThreadCpuTime() - cpuStartTimeNs : -1;
            final boolean finalRunCanceled = runCanceled;
            final DXException finalLoadError = loadError;
            executionService.enqueueCommand(new Command() {
                @Override
                URI getId() {
                    return job.getId();
                }
                @Override
                String getName() {
                    return "runCompleted";
                }
                @Override
                void execute() {
                    executionService.addEvent(createRunCompleted(realTime, cpuTime, finalRunCanceled, finalLoadError));
                }
            });
        }

    }

    private class RunningUnpinnedActions extends AbstractUnpinnedActions {

        RunningUnpinnedActions() {
            super("RUNNING_UNPINNED");
        }

        @Override
        boolean isDisabled() {
            return false;
        }

        @Override
        boolean isPinned() {
            return false;
        }

        @Override
        boolean isRunning() {
            return true;
        }

        @Override
        JobActions disable() {
            return RUNNING_UNPINNED_DISABLED;
        }

        /**
         * Each running state applies partition results, even if the job was unpinned or disabled
         * after the run started.
         */
        @Override
        JobAutomatonActions partitionLoadCompleted(JobPartition partition, DataMap dataMap) {
            updateItems(partition, dataMap);
            return this;
        }

        @Override
        JobActions runCompleted(long realTime, long cpuTime, boolean runCanceled, DXException loadError) {
            updateFollowingLoad(realTime, cpuTime, runCanceled, loadError);
            // If the job has no partitions left, a remove event is queued; the returned UNPINNED
            // state is one that handles remove.
            if (job.getPartitions().isEmpty()) {
                executionService.addEvent(createRemove());
            }
            return UNPINNED;
        }

        @Override
        JobActions onJobPinned() {
            // The run already in progress continues, so the job is pinned and activated with the
            // source but not queued again.
            SourceInstance source = job.getSource();
            executionService.addEvent(source.getAutomaton().createRunnablePinned());
            executionService.addEvent(source.getAutomaton().createRunnableActivated());
            return RUNNING_PINNED;
        }

    }

    private class RunningPinnedActions extends AbstractPinnedActions {

        RunningPinnedActions() {
            super("RUNNING_PINNED");
        }

        @Override
        boolean isDisabled() {
            return false;
        }

        @Override
        boolean isPinned() {
            return true;
        }

        @Override
        boolean isRunning() {
            return true;
        }

        @Override
        JobActions disable() {
            executionService.addEvent(job.getSource().getAutomaton().createRunnableInactivated());
            // Dropping the pending request keeps a disabled job from being requeued when the
            // current run completes.
            immediateRunPending = false;
            return RUNNING_PINNED_DISABLED;
        }

        @Override
        JobAutomatonActions requestRun() {
            // Any number of requests during one run collapse into a single immediate rerun.
            immediateRunPending = true;
            return this;
        }

        @Override
        JobAutomatonActions partitionLoadCompleted(JobPartition partition, DataMap dataMap) {
            updateItems(partition, dataMap);
            return this;
        }

        @Override
        JobActions runCompleted(long realTime, long cpuTime, boolean runCanceled, DXException loadError) {
            updateFollowingLoad(realTime, cpuTime, runCanceled, loadError);
            // A pending request requeues the job and skips the interval timer entirely.
            if (immediateRunPending) {
                immediateRunPending = false;
                executionService.addEvent(job.getSource().getAutomaton().createQueueRunnable(job));
                return QUEUED;
            }
            InstanceProperty minimumInterval = job.getMinimumInterval();
            // The interval is multiplied by 1000 before scheduling, so 2.5 becomes 2500; a null or
            // negative interval schedules nothing and the job stays PINNED until some other run
            // request arrives.
            if (minimumInterval != null && ((Double) minimumInterval.get()).doubleValue() >= 0) {
                intervalTimerFuture = executionService.scheduleCommand(
                        (long) (job.getMinimumInterval().get().doubleValue() * 1000),
                        new Command() {
                            @Override
                            void execute() {
                                // On expiry a run request is raised; if the job is still PINNED,
                                // requestRun queues the next run.
                                executionService.addEvent(createRequestRun());
                            }

                            @Override
                            URI getId() {
                                return job.getId();
                            }

                            @Override
                            String getName() {
                                return "intervalTimerExpired";
                            }

                        });
            }
            return PINNED;
        }

        @Override
        JobActions onJobUnpinned() {
            SourceInstance source = job.getSource();
            executionService.addEvent(source.getAutomaton().createRunnableInactivated());
            executionService.addEvent(source.getAutomaton().createRunnableUnpinned());
            // An unpinned job must not restart on its own, so any pending immediate rerun is
            // discarded.
            immediateRunPending = false;
            return RUNNING_UNPINNED;
        }

    }

    private class RunningUnpinnedDisabledActions extends AbstractUnpinnedActions {

        RunningUnpinnedDisabledActions() {
            super("RUNNING_UNPINNED_DISABLED");
        }

        @Override
        boolean isDisabled() {
            return true;
        }

        @Override
        boolean isPinned() {
            return false;
        }

        @Override
        boolean isRunning() {
            return true;
        }

        @Override
        JobActions enable() {
            return RUNNING_UNPINNED;
        }

        @Override
        JobAutomatonActions partitionLoadCompleted(JobPartition partition, DataMap dataMap) {
            updateItems(partition, dataMap);
            return this;
        }

        @Override
        JobActions runCompleted(long realTime, long cpuTime, boolean runCanceled, DXException loadError) {
            // A disabled job returns to idle with no requeue and no timer, whatever the run's
            // outcome.
            updateFollowingLoad(realTime, cpuTime, runCanceled, loadError);
            return UNPINNED_DISABLED;
        }

        @Override
        JobActions onJobPinned() {
            executionService.addEvent(job.getSource().getAutomaton().createRunnablePinned());
            return RUNNING_PINNED_DISABLED;
        }

    }

    private class RunningPinnedDisabledActions extends AbstractPinnedActions {

        RunningPinnedDisabledActions() {
            super("RUNNING_PINNED_DISABLED");
        }

        @Override
        boolean isDisabled() {
            return true;
        }

        @Override
        boolean isPinned() {
            return true;
        }

        @Override
        boolean isRunning() {
            return true;
        }

        @Override
        JobActions enable() {
            // Re-enabling during a run only reactivates the job with the source; the next run is
            // decided when RUNNING_PINNED handles runCompleted.
            executionService.addEvent(job.getSource().getAutomaton().createRunnableActivated());
            return RUNNING_PINNED;
        }

        @Override
        JobAutomatonActions partitionLoadCompleted(JobPartition partition, DataMap dataMap) {
            updateItems(partition, dataMap);
            return this;
        }

        @Override
        JobActions runCompleted(long realTime, long cpuTime, boolean runCanceled, DXException loadError) {
            // As in the unpinned variant, completion while disabled returns to the idle pinned
            // disabled state without scheduling anything.
            updateFollowingLoad(realTime, cpuTime, runCanceled, loadError);
            return PINNED_DISABLED;
        }

        @Override
        JobActions onJobUnpinned() {
            executionService.addEvent(job.getSource().getAutomaton().createRunnableUnpinned());
            return RUNNING_UNPINNED_DISABLED;
        }

    }

}
