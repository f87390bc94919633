/*
 * Turns a JSON request body into a one-node tree that holds a single entity. read creates an empty
 * entity through newEntity, parses the body as a JSON object, and passes each top-level property,
 * by its local name, to processProperty so the subclass can apply it to that entity. The static
 * array and string helpers convert property values for those subclasses.
 */
package oracle.dbtools.rt.home;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Tree;
import oracle.dbtools.common.util.TreeBuilder;
import oracle.dbtools.common.util.TreeReader;
import oracle.dbtools.rt.json.JSONArray;
import oracle.dbtools.rt.json.JSONEvent;
import oracle.dbtools.rt.json.JSONNode;
import oracle.dbtools.rt.json.JSONObject;
import oracle.dbtools.rt.json.JSONProperty;
import oracle.dbtools.rt.json.JSONReader;
import oracle.dbtools.rt.json.JSONValue;
import oracle.dbtools.rt.web.WebException;

public abstract class EntityReaderBase<ST, T extends ST> implements TreeReader<ST> {

    @Override
    public Tree<ST> read(final CompoundPrincipal principal, final InputStream content) throws IOException {
        TreeBuilder<ST> tree = new TreeBuilder<>();
        T entity = newEntity();

        Iterator<JSONEvent> json = null;
        try {
            json = JSONReader.read(content);
            // Class.cast throws ClassCastException when the top-level JSON value is not an object.
            JSONObject root = JSONObject.class.cast(JSONReader.build(json));
            for (JSONProperty prop : root.properties()) {
                String name = prop.name().getLocalPart();
                processProperty(principal, entity, name, prop);
            }

        }
        catch (IOException e) {
            // Read failures become an internal-error WebException rather than an IOException for
            // the caller.
            throw WebException.internalError(e);
        }
        finally {
            // The event iterator is closed whether parsing succeeded or failed.
            Closeables.close(json);
        }

        // The entity becomes the only node of the tree and has no children.
        tree.enter(entity).exit();
        Tree<ST> t = tree.build();
        return t;
    }

    protected abstract T newEntity();

    protected abstract void processProperty(CompoundPrincipal principal, T entity, String name, JSONProperty prop);

    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected static <T> Iterable<T> array(final JSONProperty prop, final Class<T> elementType) {
        List<T> elements = new ArrayList<>();
        JSONValue<?> value = prop.value();
        // A JSON array gives one converted element per entry, for example [1,2] read as Integer
        // gives 1 and 2; a non-array node gives an empty list; a scalar gives a one-element list.
        if (value.type() == JSONValue.Type.NODE) {
            JSONNode node = (JSONNode) value.value();
            if (node instanceof JSONArray) {
                JSONArray array = (JSONArray) node;
                for (JSONValue element : array.values()) {
                    T v = (T) PrimitiveTypes.valueOf(element.value(), elementType);
                    elements.add(v);
                }
            }
        }
        else {
            T v = (T) PrimitiveTypes.valueOf(value.value(), elementType);
            elements.add(v);
        }
        return elements;
    }

    protected static String string(final JSONProperty prop) {
        Object value = prop.value().value();
        // A JSON null gives a Java null rather than the text "null".
        if (value == null) {
            return null;
        }
        return value.toString();
    }
}
