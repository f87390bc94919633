package oracle.javatools.parser.plsql;

/** The token codes of the SQL lexers (the SPARQL lexers use their own numbers). */
public interface SqlTokens {
}
