/*
 * Schema object for a scheduler schedule; getType returns the shared TYPE string.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

public class SCHSchedule extends AbstractSchemaObject {
     public static String TYPE = "SCHSCHEDULE";

     public SCHSchedule() {
         super();
     }

     public String getType() {
         return (TYPE);
     }

}
