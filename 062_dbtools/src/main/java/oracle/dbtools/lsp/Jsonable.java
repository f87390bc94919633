package oracle.dbtools.lsp;

/**
 * An LSP structure written as JSON text.
 */
public interface Jsonable {
	String toJson();
}
