/*
 * Reads and edits Oracle network configuration text, held as a list of top-level name/value trees.
 * getEntries joins physical lines into balanced "NAME=value" entries, and parseLine turns each
 * entry into a Node tree with one child for each parenthesised group. Lookups, updates and
 * removals work on those trees, and toString renders them back for write and the equality helpers.
 * getNode lets the last matching entry win, while getAllMatchingNodes keeps file order.
 */
package oracle.dbtools.extension.rcv.models.ora;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.FileLocker;

public class OraConfig {
  private List<Node<String>> entries;

  public OraConfig() {
    entries = new ArrayList<>();
  }

  public OraConfig(List<Node<String>> entries) {
    this.entries = entries;
  }

  public static OraConfig load(String filePath) {
    return new OraConfig(getEntries(filePath));
  }

  /**
   * Comment lines are dropped, all whitespace is removed, and lines are joined until the running
   * parenthesis count is zero and the text so far matches NAME=value. For example
   * "NAMES.DIRECTORY_PATH = (TNSNAMES, EZCONNECT)" becomes
   * "NAMES.DIRECTORY_PATH=(TNSNAMES,EZCONNECT)". A missing file yields an empty list.
   */
  public static List<Node<String>> getEntries(String filePath) {
    List<String> data = new ArrayList<>();
    String currentEntry = "";
    int leftParentheses = 0;
    Pattern p = Pattern.compile("^([^\\s\\(\\)]+)\\s*=\\s*(\\S+)$");
    Pattern commentP = Pattern.compile("^#\\s*\\S+");
    File file = new File(filePath);
    try (Scanner sqlnetReader = new Scanner(file);) {
      while (sqlnetReader.hasNextLine()) {
        String line = sqlnetReader.nextLine().strip();
        Matcher commentM = commentP.matcher(line);
        if (commentM.find()) {
          continue;
        }

        line = line.replaceAll("\\s", "");
        currentEntry = currentEntry + line;
        for (char c : line.toCharArray()) {
          if (c == '(') {
            leftParentheses++;
          } else if (c == ')') {
            leftParentheses--;
          }
        }
        // A balanced text that is not yet NAME=value is kept and joined with the next line, so a
        // name and its value may sit on separate lines.
        if (leftParentheses == 0) {
          Matcher m = p.matcher(currentEntry);
          if (m.find()) {
            data.add(currentEntry);
            currentEntry = "";
          }
        }
      }
    } catch (FileNotFoundException e) {
      return new ArrayList<>();
    }
    return parseLines(data);
  }

  static List<Node<String>> parseLines(List<String> lines) {
    List<Node<String>> data = new ArrayList<>();
    for (String line : lines) {
      data.add(parseLine(line));
    }
    return data;
  }

  /**
   * Three shapes are tried in turn. A plain value becomes one leaf child, and a single group with
   * no inner parentheses or '=' stays one leaf with its parentheses. Anything else is split into
   * top-level groups, and the inside of each group is parsed recursively. A line that matches none
   * of these returns null.
   */
  static Node<String> parseLine(String line) {
    Pattern p1 = Pattern.compile("^([^\\s\\(\\)]+)\\s*=\\s*([^\\s\\(\\)=]+)$");
    Pattern p2 = Pattern.compile("^([^\\s\\(\\)]+)\\s*=\\s*(\\([^\\(\\)=]+\\))$");
    Pattern p3 = Pattern.compile("^([^\\s\\(\\)]+)\\s*=\\s*(\\(\\S+\\))$");
    Matcher m = p1.matcher(line);
    if (m.find()) {
      return new Node<>(m.group(1)).addChild(new Node<>(m.group(2)));
    }
    m = p2.matcher(line);
    if (m.find()) {
      return new Node<>(m.group(1)).addChild(new Node<>(m.group(2)));
    }
    m = p3.matcher(line);
    if (!m.find()) {
      return null;
    }

    int leftParentheses = 0;
    int leftParenthesisIndex = line.indexOf("(");
    Node<String> node = new Node<>(m.group(1));
    // Trace "W=(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=/w)))": the one top-level group yields
    // the child SOURCE. Its two groups yield METHOD with the leaf FILE, and METHOD_DATA with a
    // child DIRECTORY that holds the leaf /w. A group that does not parse adds a null child, which
    // toString skips.
    for (int i = leftParenthesisIndex; i < line.length(); i++) {
      char c = line.charAt(i);
      if (c == '(') {
        leftParentheses++;
        if (leftParenthesisIndex == -1) {
          leftParenthesisIndex = i;
        }
      } else if (c == ')') {
        leftParentheses--;
      }

      if (leftParenthesisIndex != -1 && leftParentheses == 0) {
        Node<String> child = parseLine(line.substring(leftParenthesisIndex + 1, i));
        node.addChild(child);
        leftParenthesisIndex = -1;
      }
    }
    return node;
  }

  public List<Node<String>> getEntries() {
    return entries;
  }

  public Node<String> getNode(String parameter) {
    for (int i = entries.size() - 1; i >= 0; i--) {
      Node<String> n = entries.get(i);
      Node<String> result = n.getNode(parameter);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  public List<Node<String>> getAllMatchingNodes(String parameter) {
    List<Node<String>> results = new ArrayList<>();
    for (Node<String> entry : entries) {
      results.addAll(entry.getAllNodes(parameter));
    }
    return results;
  }

  /**
   * A leaf renders as itself. A node with one child renders as that child's text, and a node with
   * several children renders as each child's text wrapped in parentheses and joined. Null, or a
   * non-leaf with no children, gives an empty string.
   */
  public String getParameterValue(Node<String> node) {
    if (node == null) {
      return "";
    }

    /* Return node if it is a leaf. Otherwise, node's value must be a field name
     * since this class treats all nodes except leaves as entry fields. */
    if (node.isLeaf()) {
      return toString(node, 0);
    }
    List<Node<String>> nodeChildren = node.getChildren();
    if (!nodeChildren.isEmpty()) {
      if (nodeChildren.size() == 1) {
        return toString(node.getChildren().get(0), 0);
      } else {
        StringBuilder sb = new StringBuilder();
        for (Node<String> child : node.getChildren()) {
          sb.append("(").append(toString(child, 0)).append(")");
        }
        return sb.toString();
      }
    }
    return "";
  }

  public String getParameterValue(String parameter) {
    Node<String> node = getNode(parameter);
    return getParameterValue(node);
  }

  /**
   * Each result is the whole rendered node with its name, such as "IFILE = /a/b.ora", not just its
   * value.
   */
  public List<String> getAllMatchingParameter(String parameter) {
    List<String> values = new ArrayList<>();
    List<Node<String>> matchedNodes = getAllMatchingNodes(parameter);
    for (Node<String> n : matchedNodes) {
      values.add(toString(n, 0));
    }
    return values;
  }

  /**
   * An empty value leaves the node unchanged. After whitespace is removed, a value that does not
   * start with '(' replaces the children with one leaf. A parenthesised value is parsed as
   * name=value and its children are taken; if that parse fails, the old children remain.
   */
  public synchronized Node<String> updateParameter(Node<String> node, String value) {
    if (!value.isEmpty()) {
      value = value.replaceAll("[\\n\\s]", "");
      if (value.charAt(0) != '(') {
        node.setChildren(List.of(new Node<String>(value)));
      } else {
        Node<String> newEntry = parseLine(node.getValue() + "=" + value);
        if (newEntry != null) {
          node.setChildren(newEntry.getChildren());
        }
      }
    }
    return node;
  }

  public synchronized Node<String> updateParameter(String parameter, String value) {
    Node<String> node = getNode(parameter);
    // A new top-level entry starts with no children, so an empty value leaves a bare name that
    // toString prints on its own.
    if (node == null) {
      // Add the new parameter to main entries
      node = new Node<>(parameter);
      entries.add(node);
    }
    return updateParameter(node, value);
  }

  public List<String> getIfiles() {
    List<String> ifiles = new ArrayList<>();
    List<Node<String>> ifileEntries = getAllMatchingNodes("IFILE");
    for (Node<String> ifileEntry : ifileEntries) {
      if (!ifileEntry.getChildren().isEmpty()) {
        ifiles.add(toString(ifileEntry.getChildren().get(0), 0));
      }
    }
    return ifiles;
  }

  /**
   * Duplicates are found by comparing the exact given string with the rendered first child of each
   * IFILE node, at any depth.
   */
  public boolean addIfile(String ifile) {
    List<String> currentIfiles = getIfiles();
    for (String currentIfile : currentIfiles) {
      if (currentIfile.equals(ifile)) {
        return false; // already included
      }
    }
    entries.add(new Node<String>("IFILE").addChild(new Node<String>(ifile)));
    return true;
  }

  public boolean removeIfile(String ifile) {
    boolean removed = false;
    List<Node<String>> ifileEntries = getAllMatchingNodes("IFILE");
    for (Node<String> ifileEntry : ifileEntries) {
      if (!ifileEntry.getChildren().isEmpty()
          && ifileEntry.getChildren().get(0).getValue().equals(ifile)) {
        entries.remove(ifileEntry);
        removed = true;
      }
    }
    return removed;
  }

  /**
   * Leaf children follow "NAME = " on the same line. Other children go on a new line, indented two
   * spaces per depth and wrapped in parentheses. A NAMES.DIRECTORY_PATH node with the leaf
   * "(TNSNAMES,EZCONNECT)" prints as "NAMES.DIRECTORY_PATH = (TNSNAMES,EZCONNECT)".
   */
  public static String toString(Node<String> node, int depth) {
    if (node == null) {
      return "";
    }
    StringBuilder s = new StringBuilder();
    List<Node<String>> children = node.getChildren();
    if (children.isEmpty()) {
      return node.getValue();
    }
    s.append(node.getValue()).append(" = ");
    for (Node<String> child : children) {
      if (child == null) {
        continue;
      }
      if (child.isLeaf()) {
        s.append(toString(child, depth + 1));
      } else {
        s.append("\n")
            .append("  ".repeat(depth))
            .append("(")
            .append(toString(child, depth + 1))
            .append(")");
      }
    }
    return s.toString();
  }

  /**
   * @return String splits each entry with a new line
   */
  public synchronized String toString() {
    StringBuilder s = new StringBuilder();
    for (Node<String> entry : entries) {
      s.append(toString(entry, 0)).append("\n\n");
    }
    return s.toString();
  }

  /**
   * Remove the specified parameter
   *
   * @param parameter: The string value of the parameter to remove
   */
  public synchronized void removeParameter(String parameter) {
    // Only the first match is removed, and each entry's own name is checked before its subtree.
    // Returning right after the remove keeps the for-each loop from iterating over the changed
    // list.
    for (Node<String> entry : entries) {
      if (entry.getValue().equals(parameter)) {
        entries.remove(entry);
        return;
      }
      Node<String> removed = entry.remove(parameter);
      if (removed != null) {
        return;
      }
    }
  }

  public synchronized void write(String filePath) throws IOException {
    // The file is overwritten with the text of every entry while a lock is held on a sibling
    // ".lock" file, and parent directories are created first. The OutputStreamWriter here uses the
    // platform default charset.
    FileLocker fl = new FileLocker(filePath + ".lock", 10);
    fl.execute(
        () -> {
          Utils.createParentDirectoryForFile(filePath);
          try (FileOutputStream fileStream = new FileOutputStream(filePath);
              OutputStreamWriter fileWriter = new OutputStreamWriter(fileStream); ) {

            fileWriter.write(this + "\n");
          }
          return null;
        });
  }

  /**
   * This overloads rather than overrides equals(Object), so it is chosen only when the argument's
   * static type is OraConfig. Two configs are equal when they render to the same text.
   */
  public boolean equals(OraConfig other) {
    return this.toString().equals(other.toString());
  }

  public static boolean entryEquals(Node<String> entry1, Node<String> entry2) {
    return OraConfig.toString(entry1, 0).equals(OraConfig.toString(entry2, 0));
  }

  /**
   * All whitespace and newlines are ignored on both sides, so "A = (B)" equals "A=(B)".
   */
  public static boolean entryEquals(Node<String> entry1, String value) {
    String trimmedValue = OraConfig.toString(entry1, 0).replaceAll("[\\n\\s]", "");
    return trimmedValue.equals(value.replaceAll("[\\n\\s]", ""));
  }
}
