/*
 * Background parser for Arbori program text: it parses from the "program" symbol with the Arbori
 * grammar, shows only statements in the outline, and runs arboriCodeLens.arbori after each parse.
 */
package oracle.dbtools.lsp;

import java.io.IOException;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.ParseNode;

/**
 * Parser for .arbori files
 */
class BackgroundArboriParser extends BackgroundParser {
  public BackgroundArboriParser(String input, String url, LanguageServer languageServer) throws IOException {
    super(input, Program.getArboriParser(), "program", url, languageServer);
  }

  @Override
  String label(ParseNode node) {
    // A node that contains "statement" is labeled with its first token. Every other node returns
    // null, so filter() lifts its children into the parent.
    String label = src.get(node.from).content;
    if (node.contains("statement")) {
      return label;
    }
    return null;
  }

  @Override
  String codeLensFile() {
    return "arboriCodeLens.arbori";
  }
}
