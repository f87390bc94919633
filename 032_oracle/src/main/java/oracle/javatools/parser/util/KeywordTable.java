package oracle.javatools.parser.util;

/** The keywords of a language a lexer knows, by their codes (the SPARQL lexers pass none). */
public class KeywordTable {
}
