package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.exceptions.XQueryException;

/** Work to do when a scope of a query ends, before the scope's resources are closed. */
public interface QuerySynchronization
{
  void onClose() throws XQueryException;
}
