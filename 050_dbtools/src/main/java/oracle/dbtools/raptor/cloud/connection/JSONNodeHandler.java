package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;
import java.util.Iterator;

import oracle.dbtools.rt.json.JSONEvent;
import oracle.dbtools.rt.json.JSONNode;
import oracle.dbtools.rt.json.JSONReader;

/**
 * A {@link JSONHandler} that reads the whole response document into memory and hands its top-level
 * object or array to {@link #build(JSONNode)}.
 */
public abstract class JSONNodeHandler<V> extends JSONHandler<V> {

  @Override
  protected final V build(Iterator<JSONEvent> iter) throws IOException {
    return build(JSONReader.build(iter));
  }

  protected abstract V build(JSONNode root) throws IOException;
}
