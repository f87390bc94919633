/*
 * Schema object for a scheduler program; getType returns the shared TYPE string.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

public class SCHProgram extends AbstractSchemaObject {
     public static String TYPE = "SCHPROGRAM";

     public SCHProgram() {
         super();
     }

     public String getType() {
         return (TYPE);
     }

}
