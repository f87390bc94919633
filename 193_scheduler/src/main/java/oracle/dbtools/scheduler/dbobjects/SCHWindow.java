/*
 * Schema object for a scheduler window; getType returns the shared TYPE string.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractSchemaObject;

public class SCHWindow extends AbstractSchemaObject {
     public static String TYPE = "SCHWINDOW";

     public SCHWindow() {
         super();
     }

     public String getType() {
         return (TYPE);
     }

}
