/*
 * Colours one block of SPARQL text. The LexerBlockRenderer superclass runs a fresh SPARQLLexer
 * made by createLexer, and mapTokenToStyleName turns each token code into a SPARQLStyles name.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.LexerBlockRenderer;
import oracle.javatools.parser.Lexer;

public class SPARQLBlockRenderer
  extends LexerBlockRenderer
{
  SPARQLBlockRenderer(TextBuffer textBuffer)
  {
    super(textBuffer);
  }

  protected Lexer createLexer()
  {
    SPARQLLexer result = new SPARQLLexer();
    result.setSkipComments(false);
    return result;
  }

  protected String mapTokenToStyleName(int token)
  {
    String result = null;
    // Explicit cases win over the ranges below, so 78 or 91 take the brace style even though they
    // lie in 65..98.
    switch (token)
    {
    case 5:
    case 48:
    case 49:
      result = SPARQLStyles.SPARQL_COMMENT_STYLE;
      break;
    case 8:
      result = SPARQLStyles.SPARQL_LEXICAL_ERROR_STYLE;
      break;
    case 16:
    case 17:
      result = SPARQLStyles.SPARQL_KEYWORD_STYLE;
      break;
    case 18:
      result = SPARQLStyles.SPARQL_BIND_VAR_STYLE;
      break;
    case 32:
      result = SPARQLStyles.SPARQL_NUMBER_STYLE;
      break;
    case 33:
      result = SPARQLStyles.SPARQL_STRING_STYLE;
      break;
    case 78:
    case 80:
    case 82:
    case 91:
    case 92:
    case 93:
      result = SPARQLStyles.SPARQL_BRACE_STYLE;
      break;
    case 123:
    case 141:
      result = SPARQLStyles.SPARQL_IRI_REF_STYLE;
      break;
    default:
      // Example: 70 maps to the operator style, 2000 exceeds SPARQLLexer.KW_base (1024) and maps
      // to keyword, and 50 falls through to the identifier style.
      if (token > 64
          && token < 99)
      {
        result = SPARQLStyles.SPARQL_OPERATOR_STYLE;
      }
      else if (token > SPARQLLexer.KW_base) {
        result = SPARQLStyles.SPARQL_KEYWORD_STYLE;
      }
      else {
        result = getDefaultStyleName();
      }
      break;
    }
    return result;
  }

  protected String getDefaultStyleName()
  {
    // Unmapped tokens, including BaseSPARQLLexer's default code 16 only when not caught above,
    // fall back to the identifier style.
    return SPARQLStyles.SPARQL_IDENTIFIER_STYLE;
  }
}
