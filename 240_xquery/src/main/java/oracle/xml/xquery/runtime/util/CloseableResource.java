package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQueryException;

/** Something a query holds open (a buffer, a store, a stream) that is closed when its scope ends. */
public interface CloseableResource
{
  void close() throws XQueryException;
}
