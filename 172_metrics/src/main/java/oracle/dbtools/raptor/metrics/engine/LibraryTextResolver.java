/*
 * Supplies the text of a library of type L.
 */
package oracle.dbtools.raptor.metrics.engine;

public interface LibraryTextResolver<L extends Library> {

	String getLibraryText(L library);

}
