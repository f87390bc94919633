/*
 * Operation runnable type, reported under the category name "Operation", with no type-level
 * properties of its own. newOperation asks the source to create the instance and starts it with
 * instance properties built for it. findInstance resolves a handle to its enclosing source and
 * then looks up the operation by the handle's path.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.listener.ChangeType;
import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;
import oracle.dbtools.raptor.metrics.listener.OperationTypeChange;
import oracle.dbtools.raptor.metrics.listener.PropertyValue;

public abstract class OperationType extends RunnableType
{
    protected OperationType()
    {
    }

    @Override
    public String getCategoryName()
    {
        return "Operation";
    }

    @Override
    protected void enumerateProperties(List<TypeProperty<?>> properties)
    {
    }

    OperationInstance newOperation(SourceInstance source, String path,
            Map<String, String> parameters, DXOperationCallback callback)
    {
        // The source may return null; in that case nothing is started and null is passed back to
        // the caller.
        OperationInstance operationInstance = source.newOperation(path, parameters, callback);
        if (operationInstance != null)
            operationInstance.start(getContext(), createInstanceProperties(operationInstance));
        return operationInstance;
    }

    @Override
    OperationInstance findInstance(ObjectManager objectManager, Handle handle)
    {
        SourceInstance sourceInstance = objectManager.getEnclosingSourceInstance(handle);
        // With no enclosing source there is nothing to search, so the result is null.
        if (sourceInstance != null)
            return sourceInstance.getOperation(handle.getPath());
        return null;
    }

    @Override
    protected OperationTypeChange createChangeObject(ChangeType changeType, List<PropertyValue<?>> propertyValues)
    {
        return new OperationTypeChange(changeType, getTypeId(), getSourceType().getTypeId(),
                propertyValues);
    }
}
