/* Stand-in for the IDE platform's database model listener of objects a provider adds or removes. */
package oracle.javatools.db.event;

import oracle.javatools.db.Schema;
import oracle.javatools.db.SystemObject;

public interface DBObjectProviderListener {
  void objectsAdded(Schema schema, SystemObject[] objects);

  void objectsRemoved(Schema schema, SystemObject[] objects);
}
