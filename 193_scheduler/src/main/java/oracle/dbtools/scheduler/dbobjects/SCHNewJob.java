/*
 * Schema object for a scheduler job; getType returns the shared TYPE string.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

public class SCHNewJob extends AbstractSchemaObject {
     public static String TYPE = "SCHNEWJOB";

     public SCHNewJob() {
         super();
     }

     public String getType() {
         return (TYPE);
     }

}
