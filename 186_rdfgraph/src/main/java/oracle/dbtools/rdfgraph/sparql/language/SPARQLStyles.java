/*
 * Defines the SPARQL style names and resolves them to BaseStyle objects in an editor
 * StyleRegistry. The constructor calls reloadStyles, which sets the public static style fields.
 * Every instance and every reload therefore overwrites the same shared values. Each style is
 * looked up first and created only when absent, derived from the base style named in the call.
 * SPARQLBlockRenderer picks its style names from the constants here.
 */
package oracle.dbtools.rdfgraph.sparql.language;

import java.awt.Color;

import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.BuiltInStyles;
import oracle.javatools.editor.language.StyleRegistry;

public class SPARQLStyles
{
  public static final String SPARQL_COMMENT_STYLE = "sparql-comment-style";
  public static final String SPARQL_KEYWORD_STYLE = "sparql-keyword-style";
  public static final String SPARQL_IDENTIFIER_STYLE = "sparql-identifier-style";
  public static final String SPARQL_STRING_STYLE = "sparql-string-style";
  public static final String SPARQL_NUMBER_STYLE = "sparql-number-style";
  public static final String SPARQL_BRACE_STYLE = "sparql-brace-style";
  public static final String SPARQL_OPERATOR_STYLE =
    "sparql-operator-style";
  /**
   * The error, warning and fatal highlight names are not in STYLE_NAMES, and reloadStyles creates
   * no style for them.
   */
  public static final String SPARQL_ERROR_HIGHLIGHT_STYLE =
    "sparql-error-highlight-style";
  public static final String SPARQL_WARNING_HIGHLIGHT_STYLE =
    "sparql-warning-highlight-style";
  public static final String SPARQL_FATAL_HIGHLIGHT_STYLE =
    "sparql-fatal-highlight-style";
  
  public static final String SPARQL_BIND_VAR_STYLE = "sparql-bind-var-highlight-style";
  public static final String SPARQL_IRI_REF_STYLE = "sparql-iri-ref-highlight-style";
  
   
   /**
    * Package-private, unlike the other names, yet listed in STYLE_NAMES.
    */
   static final String SPARQL_LEXICAL_ERROR_STYLE = "sparql-lexical-error";

  /**
   * Ten names, matching the styles reloadStyles resolves apart from the plain style.
   */
  public static final String[] STYLE_NAMES =
    new String[] { SPARQL_COMMENT_STYLE,
                   SPARQL_KEYWORD_STYLE,
                   SPARQL_IDENTIFIER_STYLE,
                   SPARQL_STRING_STYLE,
                   SPARQL_NUMBER_STYLE,
                   SPARQL_BRACE_STYLE,
                   SPARQL_OPERATOR_STYLE,
                   SPARQL_BIND_VAR_STYLE,
                   SPARQL_IRI_REF_STYLE,
                   SPARQL_LEXICAL_ERROR_STYLE };

  /**
   * Static, so they hold whatever the latest reloadStyles call stored and are null until one runs.
   */
  public static BaseStyle sparqlPlainStyle;
  public static BaseStyle sparqlCommentStyle;
  public static BaseStyle sparqlKeywordStyle;
  public static BaseStyle sparqlIdentifierStyle;
  public static BaseStyle sparqlStringStyle;
  public static BaseStyle sparqlNumberStyle;
  public static BaseStyle sparqlBraceStyle;
  public static BaseStyle sparqlOperatorStyle;
  public static BaseStyle sparqlBindVarStyle;
  public static BaseStyle sparqlIRIRefVarStyle;
  public static BaseStyle sparqlLexicalError;

  public SPARQLStyles(StyleRegistry styleRegistry)
  {
    super();
    reloadStyles(styleRegistry);
  }

  public void reloadStyles(StyleRegistry styleRegistry)
  {
    // The plain style comes from the registry's built-in set rather than from a lookup by a SPARQL
    // name.
    sparqlPlainStyle = new BuiltInStyles(styleRegistry).plainStyle;
    // Looking up before creating means a style already in the registry, such as one made by an
    // earlier reload, is reused and not created again; the constant is passed as both of
    // createStyle's first two arguments.
    sparqlCommentStyle =
      styleRegistry.lookupStyle(SPARQL_COMMENT_STYLE);
    if (sparqlCommentStyle == null) {
      sparqlCommentStyle =
        styleRegistry.createStyle(SPARQL_COMMENT_STYLE, SPARQL_COMMENT_STYLE,
                                  "base-comment-style");
    }
    sparqlStringStyle =
      styleRegistry.lookupStyle(SPARQL_STRING_STYLE);
    if (sparqlStringStyle == null) {
      sparqlStringStyle =
        styleRegistry.createStyle(SPARQL_STRING_STYLE, SPARQL_STRING_STYLE,
                                  "base-string-style");
    }
    sparqlKeywordStyle =
      styleRegistry.lookupStyle(SPARQL_KEYWORD_STYLE);
    if (sparqlKeywordStyle == null) {
      sparqlKeywordStyle =
        styleRegistry.createStyle(SPARQL_KEYWORD_STYLE, SPARQL_KEYWORD_STYLE,
                                  "base-keyword-style");
    }
    sparqlIdentifierStyle =
      styleRegistry.lookupStyle(SPARQL_IDENTIFIER_STYLE);
    if (sparqlIdentifierStyle == null) {
      sparqlIdentifierStyle =
        styleRegistry.createStyle(SPARQL_IDENTIFIER_STYLE, SPARQL_IDENTIFIER_STYLE,
                                  "base-identifier-style");
    }
    sparqlNumberStyle =
      styleRegistry.lookupStyle(SPARQL_NUMBER_STYLE);
    if (sparqlNumberStyle == null) {
      sparqlNumberStyle =
        styleRegistry.createStyle(SPARQL_NUMBER_STYLE, SPARQL_NUMBER_STYLE,
                                  "base-number-style");
    }
    sparqlBraceStyle =
      styleRegistry.lookupStyle(SPARQL_BRACE_STYLE);
    if (sparqlBraceStyle == null) {
      sparqlBraceStyle =
        styleRegistry.createStyle(SPARQL_BRACE_STYLE, SPARQL_BRACE_STYLE,
                                  "base-brace-style");
    }
    sparqlOperatorStyle =
      styleRegistry.lookupStyle(SPARQL_OPERATOR_STYLE);
    if (sparqlOperatorStyle == null) {
      sparqlOperatorStyle =
        styleRegistry.createStyle(SPARQL_OPERATOR_STYLE, SPARQL_OPERATOR_STYLE,
                                  "base-operator-style");
    }
    // Bind variables and IRI references derive from base-plain-style with one extra argument each:
    // 1 here and Color.MAGENTA for IRIs.
    sparqlBindVarStyle =
            styleRegistry.lookupStyle(SPARQL_BIND_VAR_STYLE);
          if (sparqlBindVarStyle == null) {
        	  sparqlBindVarStyle =
            styleRegistry.createStyle(SPARQL_BIND_VAR_STYLE, SPARQL_BIND_VAR_STYLE,
                                      "base-plain-style", 1);
          }
          sparqlIRIRefVarStyle =
                  styleRegistry.lookupStyle(SPARQL_IRI_REF_STYLE);
                if (sparqlIRIRefVarStyle == null) {
                	sparqlIRIRefVarStyle=
                  styleRegistry.createStyle(SPARQL_IRI_REF_STYLE, SPARQL_IRI_REF_STYLE,
                                            "base-plain-style", Color.MAGENTA);
                }
                // The lexical-error style also derives from base-plain-style but takes no extra
                // argument; SPARQLBlockRenderer uses it for token code 8, which BaseSPARQLLexer
                // emits for lexical errors.
                sparqlLexicalError =
                styleRegistry.lookupStyle(SPARQL_LEXICAL_ERROR_STYLE);
              if (sparqlLexicalError == null) {
            	  sparqlLexicalError =
                styleRegistry.createStyle(SPARQL_LEXICAL_ERROR_STYLE, SPARQL_LEXICAL_ERROR_STYLE,
                                          "base-plain-style");
              }
  }

}
