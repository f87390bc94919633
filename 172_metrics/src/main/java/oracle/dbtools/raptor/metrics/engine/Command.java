/*
 * Engine work item, identified by URI and name and run through execute.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

abstract class Command {

  abstract URI getId();

  abstract String getName();

// Execution service

  abstract void execute();

}
