/*
 * Background parser for dictionary text, parsed from the "dictionary" symbol and evaluated with
 * dictCodeLens.arbori. Its label() maps category nodes to fixed group headings such as "Tables" or
 * "Views", and labels object, object-name and user-name nodes with their first token.
 */
package oracle.dbtools.lsp;

import java.io.IOException;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.dictionary.DictionaryEarley;

/**
 * Parser for .dict files
 */
class BackgroundDictParser extends BackgroundParser {
  public BackgroundDictParser(String input, String url, LanguageServer languageServer) throws IOException {
    super(input, DictionaryEarley.getInstance(), "dictionary", url, languageServer);
  }

  @Override
  String label(ParseNode node) {
    String label = src.get(node.from).content;

    // The checks run in order and the first match wins, so a node that carries both a category
    // symbol and "object" gets the category heading.
    if (node.contains("table_node")) {
      return "Tables";
    }

    if (node.contains("view_node")) {
      return "Views";
    }

    if (node.contains("package_node")) {
      return "Packages";
    }

    if (node.contains("procedure_node")) {
      return "Procedures";
    }

    if (node.contains("function_node")) {
      return "Functions";
    }

    if (node.contains("trigger_node")) {
      return "Triggers";
    }

    if (node.contains("other_users_node")) {
      return "Other Users";
    }

    if (node.contains("object")) {
      return label;
    }

    if (node.contains("object_name")) {
      return label;
    }

    if (node.contains("user_name")) {
      return label;
    }

    // Returning null keeps the node out of the outline, and filter() attaches its children's
    // symbols to the parent instead.
    return null;
  }

  @Override
  String codeLensFile() {
    return "dictCodeLens.arbori";
  }
}
