/*
 * Supplies the editor's brace matching for SPARQL. The three bracket pairs in BRACES feed one
 * shared BraceHelper, getLexer gives a fresh SPARQLBraceLexer on each call, and isBraceToken
 * accepts the codes that lexer returns.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.AbstractBraceProvider;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.generic.BraceHelper;
import oracle.javatools.parser.plsql.PlsqlTokens;

public class SPARQLBraceProvider
  extends AbstractBraceProvider
  implements PlsqlTokens
{
  private static final String[][] BRACES = { {"(", ")"},
                                             {"{", "}"},
                                             {"[", "]"} };
  private static final String BRACE_CHARACTERS = "(){}[]";
  protected static final BraceHelper braceHelper =
    new BraceHelper(BRACES);

  protected TextBuffer textBuffer;

  public SPARQLBraceProvider(LanguageSupport support) {
    // The text buffer is captured once, from the support's document, at construction.
    textBuffer = support.getDocument().getTextBuffer();
  }

  protected TextBuffer getTextBuffer()
  {
    return textBuffer;
  }

  protected BraceHelper getBraceHelper()
  {
    return braceHelper;
  }

  protected Lexer getLexer()
  {
    return new SPARQLBraceLexer();
  }

  protected boolean isBraceToken(int token)
  {
    // These six codes are the ones SPARQLBlockRenderer draws in the brace style.
    switch (token) {
    case 78:
    case 80:
    case 82:
    case 91:
    case 92:
    case 93:
      return true;
    default:
      return false;
    }
  }

  protected String getBraceCharacters()
  {
    return BRACE_CHARACTERS;
  }
}
