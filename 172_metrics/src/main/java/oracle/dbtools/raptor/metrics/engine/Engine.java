/*
 * Holds the single metrics engine, built when the class loads, and creates the Command objects
 * that callers pass to enqueueCommand. Each factory method captures its arguments. When the
 * command later runs on the metrics thread, it turns URIs into handles through the ObjectManager
 * and calls the ObjectService or ObjectManager. Commands built on CallbackCommand or AccessCommand
 * receive a caller's callback, while plain Commands do not. Listener additions are wrapped in
 * ListenerEntry objects, which only act when a register or unregister command executes them.
 * Commands aimed at one object report its URI from getId; the rest return null.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.DXAccessCallback;
import oracle.dbtools.raptor.metrics.listener.DXActivityListener;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

/**
 * Holder for a singleton instance of the metrics engine.
 */
class Engine {
    /**
     * Returns the instance created during class initialization, which the JVM performs once, so no
     * locking is needed here.
     */
    static Engine getInstance() {
        return theInstance;
    }

    /**
     * Initialized eagerly when Engine is first loaded; the constructor creates the Context and
     * logs startup.
     */
    private static final Engine theInstance = new Engine();

    private final Context context;
    /**
     * Cached from the context because most commands resolve URIs to handles through it.
     */
    private final ObjectManager objectManager;

    /**
     * Private so the static field is the only instance. The object manager comes from the newly
     * created context, and an INFO record marks engine start.
     */
    private Engine() {
        this.context = Context.createContext();
        this.objectManager = context.getObjectManager();
        context.getLogger().log(Level.INFO, "metrics engine started");
    }

    Context getContext() {
        return context;
    }

    <V> ListenerEntry createItemListenerEntry(final URI itemId, final Class<V> changeClass,
                                              final DXItemListener<V> itemListener) {
        // The object service is looked up once, when the entry is created. The handle for itemId
        // is built afresh on each add and remove call.
        final ObjectService objectService = context.getObjectService();
        return new ListenerEntry() {
            @Override
            void addListener() {
                // changeClass goes to the object service along with the listener on add; removal
                // passes only the handle and the listener.
                objectService.addItemListener(
                        objectManager.createHandle(itemId), changeClass, itemListener);
            }

            @Override
            void removeListener() {
                objectService.removeItemListener(
                        objectManager.createHandle(itemId), itemListener);
            }
        };
    }

    /**
     * Wraps an activity listener so it can sit in the same ListenerEntry lists as item listeners
     * and be added or removed by the same commands.
     */
    ListenerEntry createActivityListenerEntry(final DXActivityListener activityListener) {
        final ActivityListenerService activityListenerService = context.getActivityListenerService();
        return new ListenerEntry() {
            @Override
            void addListener() {
                activityListenerService.addActivityListener(activityListener);
            }

            @Override
            void removeListener() {
                activityListenerService.removeActivityListener(activityListener);
            }
        };
    }

    /**
     * Queues the command on the execution service's single-threaded executor. It runs later on the
     * metrics thread, not on the caller's thread.
     */
    void enqueueCommand(Command command) {
        context.getExecutionService().enqueueCommand(command);
    }

    /**
     * The list reference is captured, not copied, and is iterated only when the command executes.
     * Changes made to the list before then are therefore seen.
     */
    Command createRegisterListenersCommand(final List<ListenerEntry> listenerEntries) {
        return new Command() {
            @Override
            void execute() {
                registerListeners(listenerEntries);
            }

            @Override
            URI getId() {
                // No single object applies, so tracing records a null id for this command.
                return null;
            }

            @Override
            String getName() {
                return "registerListeners";
            }
        };
    }

    /**
     * Counterpart of the register command; it calls removeListener on each entry in list order.
     */
    Command createUnregisterListenersCommand(final List<ListenerEntry> listenerEntries) {
        return new Command() {
            @Override
            void execute() {
                unregisterListeners(listenerEntries);
            }

            @Override
            URI getId() {
                return null;
            }

            @Override
            String getName() {
                return "unregisterListeners";
            }
        };
    }

    Command createRequestSourceKeepAliveCommand(final URI sourceId, final DXOperationCallback callback) {
        // The context and callback go to CallbackCommand; executeImpl only issues the keep-alive
        // request for the handle of sourceId.
        return new CallbackCommand(context, callback) {
            @Override
            void executeImpl() {
                context.getObjectService().requestSourceKeepAlive(
                        objectManager.createHandle(sourceId));
            }

            @Override
            URI getId() {
                return null;
            }

            @Override
            String getName() {
                return "requestSourceKeepAlive";
            }
        };
    }

    Command createRequestJobRunCommand(final URI jobId, final DXOperationCallback callback) {
        return new CallbackCommand(context, callback) {
            @Override
            void executeImpl() {
                // Asks the object service to run the job whose id is resolved to a handle at
                // execution time, not at creation.
                context.getObjectService().requestJobRun(objectManager.createHandle(jobId));
            }

            @Override
            URI getId() {
                return null;
            }

            @Override
            String getName() {
                return "requestJobRun";
            }
        };
    }

    Command createUseMergeSetCommand(final ClassLoader classLoader, final String resourcePath,
                                     final DXOperationCallback callback) {
        return new CallbackCommand(context, callback) {
            @Override
            void executeImpl() {
                // useMergeSet and releaseMergeSet both take the same class loader and resource
                // path pair and pass them unchanged to the object manager.
                objectManager.useMergeSet(classLoader, resourcePath);
            }

            @Override
            URI getId() {
                return null;
            }

            @Override
            String getName() {
                return "useMergeSet";
            }
        };
    }

    Command createReleaseMergeSetCommand(final ClassLoader classLoader, final String resourcePath,
                                         final DXOperationCallback callback) {
        return new CallbackCommand(context, callback) {
            @Override
            void executeImpl() {
                objectManager.releaseMergeSet(classLoader, resourcePath);
            }

            @Override
            URI getId() {
                return null;
            }

            @Override
            String getName() {
                return "releaseMergeSet";
            }
        };
    }

    /**
     * When full is true, the report also lists the registered source, job and item types. The
     * listener section is written either way.
     */
    Command createDiagnosticsCommand(final boolean full) {
        return new Command() {
            @Override
            void execute() {
                diagnostics(full);
            }

            @Override
            URI getId() {
                return null;
            }

            @Override
            String getName() {
                return "diagnostics";
            }
        };
    }

    //  -----------------------------------------------------------------------
    //  EngineObjectProperty serial access
    //  -----------------------------------------------------------------------
    <T> Command createGetPropertyCommand(final URI id, final Class<T> type, final String propertyName,
                                         final DXAccessCallback<T> callback) {
        // AccessCommand receives the value that executeImpl returns. getId reports the property's
        // object id, so traces show which object was read.
        return new AccessCommand<T>(context, callback) {
            @Override
            T executeImpl() {
                return context.getObjectService().getProperty(
                        objectManager.createHandle(id), type, propertyName);
            }

            @Override
            URI getId() {
                return id;
            }

            @Override
            String getName() {
                return "get";
            }
        };
    }

    <T> Command createSetPropertyCommand(final URI id, final Class<T> type, final String propertyName,
                                         final T value, final DXOperationCallback callback) {
        return new CallbackCommand(context, callback) {
            @Override
            void executeImpl() {
                // Runs on the metrics thread like every command, so commands enqueued after this
                // one see the new value.
                context.getObjectService().setProperty(
                        objectManager.createHandle(id), type, propertyName, value, true);
            }

            @Override
            URI getId() {
                return id;
            }

            @Override
            String getName() {
                return "setProperty";
            }
        };
    }

    <T> Command createUseDefaultPropertyCommand(final URI id, final Class<T> type, final String propertyName,
                                                final DXOperationCallback callback) {
        return new CallbackCommand(context, callback) {
            @Override
            void executeImpl() {
                // Reverts the named property to its default through the object service, passing
                // true as the final argument as setProperty does.
                context.getObjectService().useDefaultProperty(
                        objectManager.createHandle(id), type, propertyName, true);
            }

            @Override
            URI getId() {
                return id;
            }

            @Override
            String getName() {
                return "useDefaultProperty";
            }
        };
    }

    //  -----------------------------------------------------------------------
    //  Operation serial access (the handler is called in the metrics thread)
    //  -----------------------------------------------------------------------
    Command createInvokeOperationCommand(final URI operationId, final DXOperationCallback callback) {
        // A plain Command: the callback is handed straight to invokeOperation instead of being
        // wrapped in a CallbackCommand.
        return new Command() {
            @Override
            void execute() {
                context.getObjectService().invokeOperation(
                        objectManager.createHandle(operationId), callback);
            }

            @Override
            URI getId() {
                return operationId;
            }

            @Override
            String getName() {
                return "invokeOperation";
            }
        };
    }

    //  -----------------------------------------------------------------------
    //  internal implementation methods
    //  -----------------------------------------------------------------------
    private void registerListeners(final List<ListenerEntry> listenerEntries) {
        // Entries are added in list order. If one entry throws, the loop stops and later entries
        // are not added; ExecutionService then logs the exception.
        for (ListenerEntry listenerEntry : listenerEntries) {
            listenerEntry.addListener();
        }
    }

    private void unregisterListeners(final List<ListenerEntry> listenerEntries) {
        for (ListenerEntry listenerEntry : listenerEntries) {
            listenerEntry.removeListener();
        }
    }

    /**
     * Builds one multi-line report, indented two spaces per nesting level, and logs it at SEVERE
     * as a single record.
     */
    private void diagnostics(final boolean full) {
        StringBuilder sb = new StringBuilder()
                .append("------> DIAGNOSTICS ------>");

        if (full) {
            sb.append("\nSOURCE TYPES");
            // The flag lets an empty type list print "-- none --" instead of nothing under the
            // heading.
            boolean sourceTypeFound = false;
            for (SourceType sourceType : objectManager.getSourceTypes()) {
                sourceTypeFound = true;
                sb.append("\n  ").append(sourceType.getTypeId());
                for (JobType jobType : sourceType.jobTypeMap().values()) {
                    sb.append("\n    ").append(jobType.getTypeId());
                    for (ItemType itemType : jobType.itemTypeMap().values()) {
                        sb.append("\n      ").append(itemType.getTypeId());
                    }
                }
            }
            if (!sourceTypeFound) {
                sb.append("\n -- none --");
            }
        }

        sb.append("\nLISTENERS");

        boolean sourceFound = false;
        for (SourceInstance sourceInstance : objectManager.getSources()) {
            sourceFound = true;
            sb.append("\n  ").append(sourceInstance.getId())
                    .append(" ").append(sourceInstance.getAutomaton().getCurrentStateName());
            // Only faulted jobs are reported for each source, with the items in each partition and
            // the listener classes attached to each item.
            for (JobInstance jobInstance : sourceInstance.getFaultedJobs()) {
                sb.append("\n    ").append(jobInstance.getId())
                        .append(" ").append(jobInstance.getAutomaton().getCurrentStateName());
                for (JobPartition partition : jobInstance.getPartitions()) {
                    for (ItemInstance itemInstance : partition.getItems()) {
                        sb.append("\n      ").append(itemInstance.getId().toString());
                        for (DXItemListener itemListener : itemInstance.getItemListeners()) {
                            sb.append("\n        ").append(itemListener.getClass());
                        }
                    }
                }
            }
        }
        if (!sourceFound) {
            sb.append("\n -- none --");
        }

        context.getLogger().log(Level.SEVERE, sb.toString());
    }
}
