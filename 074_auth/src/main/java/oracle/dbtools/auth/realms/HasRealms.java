package oracle.dbtools.auth.realms;

/**
 * Supplies clients the realms contributed by plugins...
 *  
 */
public interface HasRealms extends Realms {

}
