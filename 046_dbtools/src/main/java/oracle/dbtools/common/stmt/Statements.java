package oracle.dbtools.common.stmt;

/**
 * Makes statements: their text, with parameters written {@code :name}, and the parameters'
 * types and access.
 */
public interface Statements {
	Statement.Builder query();

	Statement.Builder call();
}
