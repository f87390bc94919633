package oracle.dbtools.raptor.navigator.plsql;

import java.net.URL;

import oracle.dbtools.raptor.navigator.impl.RunnableSourceNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;

/**
 * A PL/SQL source document (a file whose first words name a PL/SQL unit, or a PL/SQL object of a
 * database, by its database URL), with the background parser of its text.
 */
public class PlSqlNode extends RunnableSourceNode {
  private BackgroundParser m_parser;

  public PlSqlNode() {
  }

  public PlSqlNode(URL url) {
    super(url);
  }

  /** The parser of the node's text (the same one for every editor of the node). */
  public synchronized BackgroundParser getParser() {
    if (m_parser == null) {
      m_parser = new BackgroundParser();
    }
    return m_parser;
  }

  private java.util.List<Member> m_members;
  private oracle.dbtools.raptor.navigator.db.model.DBObjectInstance m_instance;

  /** The object the node stands for, as its connection's navigator gives it. */
  public void setNodeInstance(oracle.dbtools.raptor.navigator.db.model.DBObjectInstance instance) {
    m_instance = instance;
  }

  /** Whether the unit is a body (PACKAGE BODY, TYPE BODY): by its object type, else by its text. */
  public boolean isBody() {
    String type = getURL() == null ? null : oracle.dbtools.raptor.navigator.net.DBURLFormatHelper.getBaseType(getURL());
    if (type != null) {
      return type.toUpperCase().endsWith(" BODY"); //$NON-NLS-1$
    }
    java.util.List<oracle.dbtools.parser.LexerToken> toks = oracle.dbtools.parser.LexerToken.parse(getText());
    for (int i = 0; i + 1 < toks.size() && i < 8; i++) {
      if ("BODY".equalsIgnoreCase(toks.get(i + 1).content) //$NON-NLS-1$
          && ("PACKAGE".equalsIgnoreCase(toks.get(i).content) || "TYPE".equalsIgnoreCase(toks.get(i).content))) { //$NON-NLS-1$ //$NON-NLS-2$
        return true;
      }
    }
    return false;
  }

  /** Reads the members the unit declares from its text again. */
  public synchronized void initMembers() {
    java.util.List<Member> members = new java.util.ArrayList<Member>();
    String text = getText();
    java.util.List<oracle.dbtools.parser.LexerToken> toks = oracle.dbtools.parser.LexerToken.parse(text);
    for (int i = 0; i + 1 < toks.size(); i++) {
      String kw = toks.get(i).content.toUpperCase();
      boolean declaration = "PROCEDURE".equals(kw) || "FUNCTION".equals(kw) //$NON-NLS-1$ //$NON-NLS-2$
          || ("TYPE".equals(kw) || "SUBTYPE".equals(kw)) && i > 0; //$NON-NLS-1$ //$NON-NLS-2$
      if (declaration && toks.get(i + 1).type == oracle.dbtools.parser.Token.IDENTIFIER
          && !"BODY".equalsIgnoreCase(toks.get(i + 1).content)) { //$NON-NLS-1$
        oracle.dbtools.parser.LexerToken name = toks.get(i + 1);
        int end = text.indexOf(';', name.end);
        String decl = text.substring(toks.get(i).begin, end < 0 ? text.length() : end);
        members.add(new Member(name.content, kw, name.begin, decl.replaceAll("\\s+", " "))); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    m_members = members;
  }

  /** Adds the members the unit declares to the list. */
  public synchronized void addMembersTo(java.util.List<Member> list) {
    if (m_members == null) {
      initMembers();
    }
    list.addAll(m_members);
  }

  /** The member of that name (any case), or null. */
  public synchronized Member getMember(String name) {
    if (m_members == null) {
      initMembers();
    }
    for (Member m : m_members) {
      if (m.name.equalsIgnoreCase(name)) {
        return m;
      }
    }
    return null;
  }

  /** The unit's text (read when the node is opened), or "". */
  private String getText() {
    oracle.javatools.buffer.TextBuffer b = acquireTextBuffer();
    return b == null ? "" : b.getString(); //$NON-NLS-1$
  }

  /** The connection of a database object's node, or null for a file. */
  public String getConnectionName() {
    return (String) getProperty("ConnectionName"); //$NON-NLS-1$
  }
}
