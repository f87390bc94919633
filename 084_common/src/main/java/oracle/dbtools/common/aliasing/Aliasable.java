package oracle.dbtools.common.aliasing;

/**
 * Something with a name that is given an alias: the aliasing is the text the alias is made from.
 */
public interface Aliasable {

	String name();

	String aliasing();
}
