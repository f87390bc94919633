package oracle.arbori.util;

/**
 * Text and packed-pair helpers: the arbori library's name for the engine's
 * {@link oracle.dbtools.util.Service}.
 */
public class Service extends oracle.dbtools.util.Service {
}
