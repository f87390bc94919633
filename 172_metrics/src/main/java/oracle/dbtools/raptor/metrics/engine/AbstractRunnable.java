/*
 * Base builder for job and operation types that holds a list of parameters and a link to the
 * source that contains it. The source sets that link when the builder is added to its content
 * list, and library references in text are resolved through the source. Initialization adds the
 * parameter types after the path set by the parent builder.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class AbstractRunnable<R extends RunnableType, S extends SourceType, J extends JobType, O extends OperationType, L extends Library>
        extends AbstractAggregatedTypeBuilder<R>
        implements SourceContentObject<R, S, J, O, L> {

// runnable.parameters property
//
    private final ObservableList<Parameter> parameters = FXCollections.observableArrayList();

    public ObservableList<Parameter> getParameters() {
        return parameters;
    }

    /**
     * Delegates to the containing source, so it only works after the builder has been added to a
     * source.
     */
    protected String resolveLibraryRefs(String text, LibraryTextResolver<L> resolver) {
        return source.resolveLibraryRefs(text, resolver);
    }

// runnable.initializeTypeObject(ClassLoader,R)
//
    @Override
    protected void initializeTypeObject(ClassLoader loader, R dxObject) {
        // The parent call sets the path before the parameter types are attached.
        super.initializeTypeObject(loader, dxObject);
        dxObject.setParameterTypes(createParameterTypes());
    }

// runnable.containingSource implementation
//
    private AbstractSource<S, J, O, L> source;

    @Override
    public void setContainingSource(AbstractSource<S, J, O, L> source) {
        this.source = source;
    }

    protected <A extends AbstractSource<S, J, O, L>> A getSource() {
        // Unchecked cast to whatever source subtype the caller expects; a wrong type fails only
        // where the result is used.
        return (A) source;
    }

// runnable.createParameterTypes()
//
    ParameterTypes createParameterTypes() {
        // Parameter types are collected in a HashSet, so duplicates by equals collapse into one
        // and list order is not kept.
        Set<ParameterType> result = new HashSet<>();
        for (Parameter p : parameters) {
            result.add(p.createTypeObject());
        }

        return new ParameterTypes(result);
    }

}
