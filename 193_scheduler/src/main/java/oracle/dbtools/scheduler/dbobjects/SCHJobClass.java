/*
 * Schema object for a scheduler job class; getType returns the shared TYPE string.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

public class SCHJobClass extends AbstractSchemaObject {
     public static String TYPE = "SCHJOBCLASS";

     public SCHJobClass() {
         super();
     }

     public String getType() {
         return (TYPE);
     }

}
