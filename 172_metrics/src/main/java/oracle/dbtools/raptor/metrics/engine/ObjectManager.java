/*
 * Keeps the engine's registry of type objects merged from definition files, the live source
 * instances, and the triggers grouped by the type they watch. Each lookup resolves a Handle
 * through m_typeObjectMap: by its id for type handles and by its type id for instance handles,
 * which are then found with the type's findInstance. Sources are created on demand when an item or
 * operation is first requested, and they are registered only if that item or operation could be
 * built. Removing sources and demerging definition files are queued as purge actions and only
 * applied when purgeRemovedObjects runs. setContext must be called before any method that logs,
 * traces or reports changes.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

class ObjectManager {
    private Context m_context;
    /**
     * Merge sets keyed by the resource URL they were loaded from, so a second useMergeSet for the
     * same URL only counts another use and does not merge again.
     */
    private final Map<URL, MergeSet> m_mergeSetMap = new HashMap<URL, MergeSet>();
    /**
     * Every merged type object (source, job, item and operation types) keyed by its type id; both
     * type lookups and instance lookups go through this map.
     */
    private final Map<URI,AbstractTypeObject> m_typeObjectMap
        = new HashMap<URI,AbstractTypeObject>();
    /**
     * Source types in the engine; one is added only when its id was not yet registered, and it is
     * removed by a purge action once it has no jobs, operations or live sources.
     */
    private final Set<SourceType> m_sourceTypes = new HashSet<SourceType>();
    /**
     * Live source instances keyed by source id; the engine counts as active while this map is
     * non-empty.
     */
    private final Map<URI,SourceInstance> m_sourceMap = new HashMap<URI,SourceInstance>();
    /**
     * Triggers grouped by the id of the runnable type whose runs fire them; demerging removes
     * triggers from a list but leaves the key and the list in place.
     */
    private final Map<URI,List<TriggerType>> m_triggerTypeMap = new HashMap<URI,List<TriggerType>>();
    /**
     * Deferred removals, run in insertion order by purgeRemovedObjects; an action may append more
     * actions while they are being run.
     */
    private final List<Runnable> m_purgeActions = new ArrayList<Runnable>();
    
    void setContext(final Context context) {
        m_context = context;
    }
    
    /**
     * Returns a Handle whose source path and normalized parameters are worked out on first use and
     * then cached for the life of that handle object.
     */
    Handle createHandle(final URI id) {
        return new Handle(id) {
            private boolean m_loadedConnectionParameters;
            private Map<String,String> m_normalizedConnectionParameters;
            private boolean m_loadedQueryParameters;
            private Map<String,String> m_normalizedQueryParameters;
            private String m_enclosingSourcePath;
            
            @Override
            String getEnclosingSourcePath() {
                if (m_enclosingSourcePath == null) {
                    m_enclosingSourcePath = getCanonicalTypeObject(SourceType.class, this).getPath();
                }
                return m_enclosingSourcePath;
            }
            
            @Override
            Map<String,String> getNormalizedConnectionParameters() {
                // A separate loaded flag, rather than a null check, caches a null result too, so
                // an id without connection parameters is parsed only once.
                if (!m_loadedConnectionParameters) {
                    Map<String,String> connectionParameters = DXIds.getConnectionParameters(id);
                    if (connectionParameters != null) {
                        SourceType sourceType = getCanonicalTypeObject(SourceType.class, this);
                        ParameterTypes parameterTypes = sourceType.getParameterTypes();
                        // Connection parameters are normalized against the parameter types of the
                        // handle's enclosing source type.
                        m_normalizedConnectionParameters = parameterTypes.normalize(connectionParameters);
                    }
                    m_loadedConnectionParameters = true;
                }
                return m_normalizedConnectionParameters;
            }
            
            @Override
            Map<String,String> getNormalizedQueryParameters() {
                if (!m_loadedQueryParameters) {
                    Map<String,String> queryParameters = DXIds.getQueryParameters(id);
                    // Query parameters stay null unless the id carries them and there is an
                    // enclosing runnable type that defines parameter types.
                    if (queryParameters != null) {
                        RunnableType runnableType = getCanonicalTypeObject(RunnableType.class, this);
                        if (runnableType != null) {
                            ParameterTypes parameterTypes = runnableType.getParameterTypes();
                            if (parameterTypes != null) {
                                m_normalizedQueryParameters = parameterTypes.normalize(queryParameters);
                            }
                        }
                    }
                    m_loadedQueryParameters = true;
                }
                return m_normalizedQueryParameters;
            }
        };
    }
    
    boolean isEngineActive() {
        // The first source registered by getOrCreateItem or createOperation makes this true, and
        // only that first registration traces onEngineActivated.
        return !m_sourceMap.isEmpty();
    }
    
    Collection<SourceType> getSourceTypes() {
        return m_sourceTypes;
    }
    
    Collection<SourceInstance> getSources() {
        return m_sourceMap.values();
    }
    
    <T> EngineObjectProperty<T> getProperty(final Handle handle, final Class<T> type, final String name) {
        // Type handles read a property of the type object itself; instance handles ask their type
        // object for the property of the instance with this id.
        if (handle.isType()) {
            return m_typeObjectMap.get(handle.getId()).getProperty(type, name);
        }
        else {
            return m_typeObjectMap.get(handle.getTypeId()).getInstanceProperty(handle.getId(), type, name);
        }
    }
    
    <T extends AbstractTypeObject> T getCanonicalTypeObject(final Class<T> type, final Handle handle) {
        AbstractTypeObject typeObject;
        // Starts from the handle's own type object, or the type of an instance handle, and asks it
        // for the enclosing type of the requested class; the cast to T is unchecked.
        if (handle.isType()) {
            typeObject = m_typeObjectMap.get(handle.getId());
        }
        else {
            typeObject = m_typeObjectMap.get(handle.getTypeId());
        }
        return (T) typeObject.getEnclosingType(type);
    }
    
    SourceInstance getEnclosingSourceInstance(final Handle handle) {
        // The enclosing source id comes from the handle, so any job, item or operation handle
        // finds its live source here; null if no source is registered for it.
        URI id = handle.getEnclosingSourceId();
        return m_sourceMap.get(id);
    }
    
    SourceType getSourceType(final Handle handle) {
        // The handle's id must name a source type; any other kind of type object makes the cast
        // fail.
        SourceType sourceType = (SourceType)m_typeObjectMap.get(handle.getId());
        return sourceType;
    }
    
    SourceInstance getSource(final Handle handle) {
        return m_sourceMap.get(handle.getId());
    }

    JobType getJobType(final Handle handle) {
        JobType jobType = (JobType)m_typeObjectMap.get(handle.getId());
        return jobType;
    }
    
    JobInstance getJob(final Handle handle) {
        // Like the other instance getters, this returns null when the type is unknown or the type
        // has no matching instance; it never creates one.
        JobInstance job = null;
        JobType jobType = (JobType)m_typeObjectMap.get(handle.getTypeId());
        if (jobType != null) {
            job = jobType.findInstance(this, handle);
        }
        return job;
    }
    
    ItemType getItemType(final Handle handle) {
        ItemType itemType = (ItemType)m_typeObjectMap.get(handle.getId());
        return itemType;
    }
    
    ItemInstance getItem(final Handle handle) {
        ItemInstance item = null;
        ItemType itemType = (ItemType)m_typeObjectMap.get(handle.getTypeId());
        if (itemType != null) {
            item = itemType.findInstance(this, handle);
        }
        return item;
    }
    
    OperationType getOperationType(final Handle handle) {
        OperationType operationType = (OperationType)m_typeObjectMap.get(handle.getId());
        return operationType;
    }
    
    OperationInstance getOperation(final Handle handle) {
        OperationInstance operation = null;
        OperationType operationType = (OperationType)m_typeObjectMap.get(handle.getTypeId());
        if (operationType != null) {
            operation = operationType.findInstance(this, handle);
        }
        return operation;
    }
    
    RunnableType getRunnableType(final Handle handle) {
        RunnableType runnableType = (RunnableType)m_typeObjectMap.get(handle.getId());
        return runnableType;
    }
    
    RunnableInstance getRunnable(final Handle handle) {
        RunnableInstance runnable = null;
        RunnableType runnableType = (RunnableType)m_typeObjectMap.get(handle.getTypeId());
        if (runnableType != null) {
            runnable = runnableType.findInstance(this, handle);
        }
        return runnable;
    }
    
    String getCategoryName(final Handle handle) {
        AbstractTypeObject typeObject;
        // Uses the type id, so it is meant for instance handles; null when that type is not
        // registered.
        typeObject = m_typeObjectMap.get(handle.getTypeId());
        if (typeObject != null) {
            return typeObject.getCategoryName();
        }
        else {
            return null;
        }
    }
    
    /**
     * Returns the existing item, or creates it inside the enclosing source, creating that source
     * first if needed. Returns null when the item type is unknown or the source declines to create
     * the item.
     */
    ItemInstance getOrCreateItem(final Handle handle, final Class<?> valueClass) {
        ItemInstance item = null;
        ItemType itemType = (ItemType)m_typeObjectMap.get(handle.getTypeId());
        if (itemType != null) {
            item = itemType.findInstance(this, handle);
            if (item == null) {
                // A fresh handle for the enclosing source id supplies the source's type id,
                // connection name and normalized connection parameters.
                final Handle sourceHandle = createHandle(handle.getEnclosingSourceId());
                boolean addSource = false;
                SourceInstance source = getSource(sourceHandle);
                if (source == null) {
                    final SourceType sourceType = (SourceType)m_typeObjectMap.get(sourceHandle.getTypeId());
                    source = sourceType.newSource(sourceHandle.getConnectionName(), sourceHandle.getNormalizedConnectionParameters());
                    addSource = true;
                }
                ItemInstance newItem = null;
                if (source != null) {
                    newItem = source.getOrCreateItem(handle.getPath(), handle.getNormalizedQueryParameters(), valueClass);
                }
                // The new source is registered only when the item was created, so a refused item
                // does not leave a source in m_sourceMap and keep the engine active.
                if (newItem != null) {
                    if (addSource) {
                        final TracingService tracingService = m_context.getTracingService();
                        // The emptiness check must come before the put, because an empty map at
                        // this point means this is the first source and the engine is becoming
                        // active.
                        if (m_sourceMap.isEmpty() &&
                            tracingService.isTracingEnabled()) 
                        {
                            tracingService.traceEngineEvent("onEngineActivated");
                        }
                        m_sourceMap.put(sourceHandle.getId(), source);
                    }
                    item = newItem;
                }
            }
        }
        return item;
    }
    
    /**
     * At most one instance per operation handle: if one already exists the callback receives a
     * DXError and null is returned. Otherwise the source is found or created as in getOrCreateItem
     * and registered only if the operation was created.
     */
    OperationInstance createOperation(final Handle handle, final DXOperationCallback callback) {
        OperationInstance operation = null;
        OperationType operationType = (OperationType)m_typeObjectMap.get(handle.getTypeId());
        if (operationType != null) {
            operation = operationType.findInstance(this, handle);
            if (operation != null) {
                callback.onComplete(new DXError(handle.getId(), new DXException("operation is already running")));
                operation = null;
            }
            else {
                final Handle sourceHandle = createHandle(handle.getEnclosingSourceId());
                boolean addSource = false;
                SourceInstance source = getSource(sourceHandle);
                if (source == null) {
                    final SourceType sourceType = (SourceType)m_typeObjectMap.get(sourceHandle.getTypeId());
                    source = sourceType.newSource(sourceHandle.getConnectionName(), sourceHandle.getNormalizedConnectionParameters());
                    addSource = true;
                }
                OperationInstance newOperation = null;
                if (source != null) {
                    newOperation = source.createOperation(handle.getPath(), handle.getNormalizedQueryParameters(), callback);
                }
                if (newOperation != null) {
                    if (addSource) {
                        final TracingService tracingService = m_context.getTracingService();
                        if (m_sourceMap.isEmpty() &&
                            tracingService.isTracingEnabled()) 
                        {
                            tracingService.traceEngineEvent("onEngineActivated");
                        }
                        m_sourceMap.put(sourceHandle.getId(), source);
                    }
                    operation = newOperation;
                }
            }
        }
        return operation;
    }
    
    void removeSource(final SourceInstance instance) {
        // Removal is deferred to purgeRemovedObjects; when it runs, the source leaves m_sourceMap
        // and its source type is checked for removal.
        addPurgeAction(new Runnable() {
            @Override
            public void run() {
                final URI id = instance.getId();
                if (m_sourceMap.remove(id) != null) {
                    final SourceType sourceType = instance.getSourceType();
                    checkRemoveSourceType(sourceType);
                }
                else {
                    // Reached when removeSource was called twice for one source before a purge:
                    // both actions run, and the second finds nothing to remove.
                    m_context.getLogger().log(Level.WARNING, "Source not known: {0}", id);
                }
            }
        });
    }
    
    void purgeRemovedObjects() {
        // An index loop re-reads size() each pass, so actions appended while running, such as
        // those queued by checkRemoveSourceType, run in the same purge; an iterator would throw
        // ConcurrentModificationException. The list is cleared only after all of them have run.
        for (int i=0; i<m_purgeActions.size(); i++) {
            m_purgeActions.get(i).run();
        }
        m_purgeActions.clear();
    }
    
    void invokeTriggers(final RunnableInstance runnableInstance) {
        // Triggers are looked up by the runnable's type id; for each one, the job at the trigger's
        // job path on the same connection is asked to run.
        final URI typeId = runnableInstance.getRunnableType().getTypeId();
        List<TriggerType> list = m_triggerTypeMap.get(typeId);
        if (list != null) {
            final URI id = runnableInstance.getId();
            final String connectionTypeName = DXIds.getConnectionTypeName(id);
            final String connectionName = DXIds.getConnectionName(id);
            final ExecutionService executionService = m_context.getExecutionService();
            for (int i=0; i<list.size(); i++) {
                TriggerType triggerType = list.get(i);
                // The job id reuses the runnable's connection type and connection name, so the
                // triggered job runs against the same connection; jobs with no live instance are
                // skipped.
                final Handle handle = createHandle(DXIds.newId(
                    connectionTypeName,
                    connectionName,
                    triggerType.getJobPath()
                ));
                final JobInstance job = getJob(handle);
                if (job != null) {
                    RunEvent runEvent = job.getAutomaton().createRequestRun();
                    executionService.addEvent(runEvent);
                }
            }
        }
    }
    
    void useMergeSet(final ClassLoader classLoader, final String path) {
        // A path without a leading '/' throws from getMergeSetURL before the try block, so it
        // reaches the caller, while RuntimeExceptions from merging, such as an invalid or
        // duplicate id, are only logged.
        URL url = getMergeSetURL(classLoader, path);
        if (url != null) {
            MergeSet mergeSet = m_mergeSetMap.get(url);
            if (mergeSet != null) {
                mergeSet.addUse();
            }
            else {
	            try {
	                mergeTypes(new MergeSet(classLoader, url));
	            }
	            catch(RuntimeException e) {
	                m_context.getLogger().log(Level.SEVERE, "unable to merge definition file '" + path + "'", e);
	            }
            }
        }
        else {
            m_context.getLogger().log(Level.SEVERE, "merge set definition file not found: ''{0}''", path);
        }
    }

    void releaseMergeSet(final ClassLoader classLoader, final String path) {
        URL url = getMergeSetURL(classLoader, path);
        if (url != null) {
            MergeSet mergeSet = m_mergeSetMap.get(url);
            if (mergeSet != null) {
                // MergeSet.releaseUse decides whether the callback runs; even then the types are
                // not removed at once but queued for the next purge.
                mergeSet.releaseUse(new Runnable() {
                    @Override
                    public void run() {
                        deferDemergeTypes(mergeSet);
                    }
                });
            }
        }
    }
    
    void releaseMergeSetRunnable(final RunnableInstance runnable) {
        // Runnable types without a merge set are ignored; otherwise the merge set decides, as in
        // releaseMergeSet, whether demerging is queued.
        final MergeSet mergeSet = runnable.getRunnableType().getMergeSet();
        if (mergeSet != null) {
            mergeSet.releaseRunnable(new Runnable() {
                @Override
                public void run() {
                    deferDemergeTypes(mergeSet);                    
                }
            });
        }
    }
    
    private URL getMergeSetURL(final ClassLoader classLoader, final String path) {
        String resourcePath;
        // Only absolute paths are accepted, and the leading '/' is stripped because
        // ClassLoader.getResource takes names without one: "/a/jobs.xml" becomes "a/jobs.xml". An
        // empty or relative path throws IllegalArgumentException.
        if (path.length() == 0 || path.charAt(0) != '/') {
            throw new IllegalArgumentException("invalid resource path"); //$NON-NLS-1$
        }
        else {
            resourcePath = path.substring(1);
        }
        URL url = classLoader.getResource(resourcePath);
        return url;
    }
    
    private void addPurgeAction(final Runnable action) {
        m_purgeActions.add(action);
    }
    
    private void deferDemergeTypes(final MergeSet mergeSet) {
        addPurgeAction(new Runnable() {
            @Override
            public void run() {
                demergeTypes(mergeSet);
            }
        });
    }
    
    /**
     * Merges the types of one definition file, either as a new source type or into an existing one
     * with the same id. All ids are checked with verifyObjectID, and m_typeObjectMap receives the
     * new types only after every check has passed.
     */
    private void mergeTypes(final MergeSet mergeSet) {
        final SourceType mergeSourceType = mergeSet.getSourceType();
        mergeSourceType.onMerge(m_context, mergeSet);
        URI mergeSourceID = mergeSourceType.getTypeId();
        SourceType sourceType = (SourceType) m_typeObjectMap.get(mergeSourceID);
        Map<URI,AbstractTypeObject> newTypeMap = new HashMap<URI,AbstractTypeObject>();
        Set<URI> uniqueIDSet = new HashSet<URI>();
        // A new source type is validated and registered along with its children; for an existing
        // one, its own id and all its current child ids are put into uniqueIDSet, so a merged
        // child that reuses one of them is reported as a duplicate.
        if (sourceType == null) {
            verifyObjectID(m_typeObjectMap, uniqueIDSet, mergeSourceID);
            newTypeMap.put(mergeSourceID, mergeSourceType);
        }
        else {
            // An existing source type can only take merges from a definition of exactly the same
            // class.
            if (mergeSourceType.getClass() != sourceType.getClass()) {
                throw new IllegalArgumentException("Merge type conflict: " + mergeSourceID); //$NON-NLS-1$
            }
            uniqueIDSet.add(mergeSourceID);
            for (JobType jobType : sourceType.jobTypeMap().values()) {
                uniqueIDSet.add(jobType.getTypeId());
                for (ItemType itemType : jobType.itemTypeMap().values()) {
                    uniqueIDSet.add(itemType.getTypeId());
                }
            }
            for (OperationType operationType : sourceType.operationTypeMap().values()) {
                uniqueIDSet.add(operationType.getTypeId());
            }
        }
        if (sourceType == null) {
            m_context.getActivityListenerService().addEngineObjectChange(
                mergeSourceType, ChangeType.ADD);
        }
        for (JobType jobType : mergeSourceType.jobTypeMap().values()) {
            jobType.onMerge(m_context, mergeSet);
            URI jobID = jobType.getTypeId();
            verifyObjectID(m_typeObjectMap, uniqueIDSet, jobID);
            newTypeMap.put(jobID, jobType);
            m_context.getActivityListenerService().addEngineObjectChange(
                jobType, ChangeType.ADD);
            for (ItemType itemType : jobType.itemTypeMap().values()) {
                URI itemID = itemType.getTypeId();
                verifyObjectID(m_typeObjectMap, uniqueIDSet, itemID);
                newTypeMap.put(itemID, itemType);
                m_context.getActivityListenerService().addEngineObjectChange(
                    itemType, ChangeType.ADD);
            }
        }
        for (OperationType operationType : mergeSourceType.operationTypeMap().values()) {
            operationType.onMerge(m_context, mergeSet);
            URI operationID = operationType.getTypeId();
            verifyObjectID(m_typeObjectMap, uniqueIDSet, operationID);
            newTypeMap.put(operationID, operationType);
            m_context.getActivityListenerService().addEngineObjectChange(
                operationType, ChangeType.ADD);
        }
        // Each trigger is appended to the list of the type it watches, and the list is created on
        // first use; invokeTriggers reads these lists.
        for (TriggerType triggerType : mergeSourceType.getTriggerTypes()) {
            final URI triggerObjectTypeID = triggerType.getTriggerObjectTypeId();
            List<TriggerType> triggerTypeList = m_triggerTypeMap.get(triggerObjectTypeID);
            if (triggerTypeList == null) {
                triggerTypeList = new ArrayList<TriggerType>();
                m_triggerTypeMap.put(triggerObjectTypeID, triggerTypeList);
            }
            triggerTypeList.add(triggerType);
            m_context.getActivityListenerService().addEngineObjectChange(triggerType, ChangeType.ADD);
        }
        // Job, item and operation types are registered as themselves, even when their source type
        // is merged into an existing one.
        m_typeObjectMap.putAll(newTypeMap);
        if (sourceType == null) {
            m_sourceTypes.add(mergeSourceType);
        }
        else {
            // When a source type with this id already exists, it absorbs the merge set, and the
            // merged source type object is not registered.
            sourceType.merge(mergeSet);
        }
        // Recording the merge set by URL lets later useMergeSet calls count uses instead of
        // merging again.
        m_mergeSetMap.put(mergeSet.getURL(), mergeSet);
        m_context.getLogger().log(Level.INFO, "merged jobs from ''{0}''", mergeSet.getURL().toString());
    }
    
    /**
     * Undoes mergeTypes for one merge set: removes the job, item and operation types of its source
     * type, takes its triggers out of their lists, then demerges from the registered source type,
     * which may be a different object that absorbed this set.
     */
    private void demergeTypes(final MergeSet mergeSet) {
        final SourceType sourceType = mergeSet.getSourceType();
        URI sourceTypeId = sourceType.getTypeId();
        for (JobType jobType : sourceType.jobTypeMap().values()) {
            m_typeObjectMap.remove(jobType.getTypeId());
            for (ItemType itemType : jobType.itemTypeMap().values()) {
                m_typeObjectMap.remove(itemType.getTypeId());
                m_context.getActivityListenerService().addEngineObjectChange(
                    itemType, ChangeType.REMOVE);
            }
            m_context.getActivityListenerService().addEngineObjectChange(
                jobType, ChangeType.REMOVE);
        }
        for (OperationType operationType : sourceType.operationTypeMap().values()) {
            m_typeObjectMap.remove(operationType.getTypeId());
            m_context.getActivityListenerService().addEngineObjectChange(
                operationType, ChangeType.REMOVE);
        }
        for (TriggerType triggerType : sourceType.getTriggerTypes()) {
            URI triggerObjectTypeId = triggerType.getTriggerObjectTypeId();
            List<TriggerType> triggerTypeList = m_triggerTypeMap.get(triggerObjectTypeId);
            triggerTypeList.remove(triggerType);
            m_context.getActivityListenerService().addEngineObjectChange(triggerType, ChangeType.REMOVE);
        }
        // Looked up by id because the registered source type may be an earlier one that this merge
        // set was merged into.
        SourceType engineSourceType = (SourceType) m_typeObjectMap.get(sourceTypeId);
        if (engineSourceType != null) {
            engineSourceType.demerge(mergeSet);
            checkRemoveSourceType(engineSourceType);
        }
        m_mergeSetMap.remove(mergeSet.getURL());
        m_context.getLogger().log(Level.INFO, "demerged jobs from ''{0}''", mergeSet.getURL().toString());
    }
    
    /**
     * Removes a source type only when it has no job or operation types and no live source refers
     * to it; the REMOVE change is reported now, but the maps change only in a purge action.
     */
    private void checkRemoveSourceType(final SourceType engineSourceType) {
        if (engineSourceType.jobTypeMap().isEmpty() &&
            engineSourceType.operationTypeMap().isEmpty())
        {
            boolean retainSourceType = false;
            for (SourceInstance sourceInstance : m_sourceMap.values()) {
                // Sources match by identity, so only sources created from this exact source type
                // object keep it.
                if (sourceInstance.getSourceType() == engineSourceType) {
                    retainSourceType = true;
                }
            }
            if (!retainSourceType) {
                m_context.getActivityListenerService().addEngineObjectChange(
                    engineSourceType, ChangeType.REMOVE);
                addPurgeAction(new Runnable() {
                    @Override
                    public void run() {
                        m_typeObjectMap.remove(engineSourceType.getTypeId());
                        m_sourceTypes.remove(engineSourceType);
                    }
                });
            }
        }
    }
    
    private void verifyObjectID(final Map<URI, ?> map, final Set<URI> uniqueIDSet, final URI id) {
        final String path = DXIds.getPath(id);
        // Each path segment must start with a letter and hold only letters and digits, with
        // segments split by single slashes: "jobs/cpu1" passes, while "jobs/1cpu", "jobs//cpu" and
        // "" fail.
        if (!path.matches("([A-Za-z][A-Za-z0-9]*)(/[A-Za-z][A-Za-z0-9]*)*")) {
            throw new IllegalArgumentException(
                "Invalid path name '" + path + 
                "': names must match '([A-Za-z][A-Za-z0-9]*)(/[A-Za-z][A-Za-z0-9]*)*'");
        }
        // An id is a duplicate if it already appeared in this merge or is already registered in
        // the engine; either case throws.
        if (!uniqueIDSet.add(id) || map.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate ID: " + id); //$NON-NLS-1$
        }
    }
}
