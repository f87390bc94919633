/*
 * Report formats; HTML is used when none is given or the given one is unknown.
 */
package oracle.dbtools.extension.awrash.command;

public enum Mode {
  HTML,
  TEXT
}
