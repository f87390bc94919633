package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

/*
 * The abstract parent class of task classes.
 */
abstract class Task {
  abstract void execute();

  abstract boolean cancel();

  abstract String getLabel();

  abstract URI getId();

  abstract String getName();
}
