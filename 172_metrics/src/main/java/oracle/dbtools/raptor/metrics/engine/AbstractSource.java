/*
 * Builds a source type from a list of content objects, such as triggers, jobs and operations, and
 * a list of libraries. Every content object added to the list gets this source as its containing
 * source, which lets it resolve library references through resolveLibraryRefs. Type objects for a
 * given kind of content are created by filtering the list by class. Library text is spliced into
 * strings wherever an "&name" reference appears.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

@DefaultProperty("sourceContentObjects")
public abstract class AbstractSource<S extends SourceType, J extends JobType, O extends OperationType, L extends Library>
        extends AbstractTypeBuilder<S> {

// source.libraries property
//
    private final ObservableList<L> libraries = FXCollections.observableArrayList();

    public ObservableList<L> getLibraries() {
        return libraries;
    }

// source.sourceContentObjects property
//
    private final ObservableList<SourceContentObject<?, S, J, O, L>> sourceContentObjects
            = FXCollections.observableArrayList();

    public ObservableList<SourceContentObject<?, S, J, O, L>> getSourceContentObjects() {
        return sourceContentObjects;
    }

    /**
     * The listener only handles added elements; removed content objects keep their link to this
     * source.
     */
    public AbstractSource() {
        sourceContentObjects.addListener(
                (ListChangeListener.Change<? extends SourceContentObject<?, S, J, O, L>> e) -> {
                    while (e.next()) {
                        for (SourceContentObject<?, S, J, O, L> sc : e.getAddedSubList()) {
                            sc.setContainingSource(this);
                        }
                    }
                });
    }

    public abstract S createTypeObject(ClassLoader loader);

// source.initializeTypeObject(ClassLoader,S)
//
    @Override
    protected void initializeTypeObject(ClassLoader loader, S dxObject) {
        // Only content objects that are Triggers are turned into trigger types here; other kinds
        // are handled elsewhere.
        dxObject.setTriggerTypes(createTypeObjects(Trigger.class, loader, dxObject));
    }

// sourceContentObject management
//
    @SuppressWarnings("unchecked")
    protected <T extends AbstractTypeObject, C extends SourceContentObject<T, S, J, O, L>> List<C>
            filterSourceContentObjects(Class<C> desiredClass) {
        // Selects content objects whose runtime class is the desired class or a subclass of it,
        // keeping list order.
        return sourceContentObjects
                .stream()
                .filter((SourceContentObject<?, S, J, O, L> o) -> {
                    return desiredClass.isAssignableFrom(o.getClass());
                })
                .map((SourceContentObject<?, S, J, O, L> o) -> (C) o)
                .collect(Collectors.toList());
    }

    /**
     * Each matching content object creates its own type object with this source type as parent; no
     * match gives an empty list.
     */
    protected <T extends AbstractTypeObject, C extends SourceContentObject<T, S, J, O, L>> List<T>
            createTypeObjects(Class<C> desiredClass, ClassLoader loader, S sourceType) {
        List<T> result = new ArrayList<>();
        for (C c : filterSourceContentObjects(desiredClass)) {
            result.add(c.createTypeObject(loader, sourceType));
        }
        return result;
    }

// library resolution
//
    private Map<String, L> libraryMap;

    /**
     * A backslash copies the next character literally, "&" starts a library reference, and all
     * else is copied unchanged. For example, with library "x" resolving to "Q", "a\&b&x c" becomes
     * "a&b" + "Q" + " c". A backslash as the last character makes charAt throw.
     */
    protected String resolveLibraryRefs(String text, LibraryTextResolver<L> resolver) {
        StringBuilder result = new StringBuilder();
        int index = 0;
        while (index < text.length()) {
            char next = text.charAt(index);
            switch (next) {
                case '\\':
                    result.append(text.charAt(index + 1));
                    index += 2;
                break;

                case '&':
                    // Continues at the index of the first character after the reference name, as
                    // returned by processLibraryRef.
                    index = processLibraryRef(result, text, index + 1, resolver);
                break;

                default:
                    result.append(text.charAt(index));
                    index++;
                break;
            }
        }

        return result.toString();
    }

    /**
     * Reads the reference name, then appends the resolver's text for the matching library and
     * returns the index where the name ended.
     */
    private int processLibraryRef(StringBuilder result, String text, int index, LibraryTextResolver<L> resolver) {
        StringBuilder refBuffer = new StringBuilder();

        while (index < text.length()) {
            char next = text.charAt(index);
            // Names consist of letters, digits, "_" and "/"; the first other character ends the
            // name and is not consumed.
            if (Character.isAlphabetic(next) || Character.isDigit(next) || next == '_' || next == '/') {
                refBuffer.append(next);
                index++;
            }
            else {
                break;
            }
        }

        if (libraryMap == null) {
            libraryMap = new HashMap<>();
            for (L l : libraries) {
                // When two libraries share a name, the later one in the list wins.
                libraryMap.put(l.getName(), l);
            }
        }

        // An unknown name gives null from the map, and that null is passed to the resolver.
        result.append(resolver.getLibraryText(libraryMap.get(refBuffer.toString())));

        return index;
    }

}
