package oracle.dbtools.auth.principal;

/**
 * What kind of party a principal stands for.
 */
public enum PartyType {
	ANONYMOUS, END_USER, ROLE
}
