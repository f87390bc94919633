package oracle.javatools.parser.plsql;

/** The token codes of the PL/SQL lexers (the SPARQL renderers use their own numbers). */
public interface PlsqlTokens {
}
