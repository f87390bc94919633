/*
 * Schema object for a scheduler window group; getType returns the shared TYPE string.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

public class SCHWindowGroup extends AbstractSchemaObject {
     public static String TYPE = "SCHWINDOWGROUP";

     public SCHWindowGroup() {
         super();
     }

     public String getType() {
         return (TYPE);
     }

}
