package oracle.dbtools.common.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a tree as lines of text, each child under its parent with branch marks:
 * <pre>
 * .
 * ├── folder
 * │   └── conn1
 * └── conn2
 * </pre>
 */
public final class TreePrinter {
    private static final String RESET = "\u001B[0m";

    /** A node of the tree to draw. */
    public interface TreeNode {
        String getLabel();

        List<TreeNode> getChildren();
    }

    /** How the tree is drawn: the branch marks, and whether colours are kept. */
    public static final class Options {
        private String branch = "├── ";
        private String last = "└── ";
        private String pipe = "│   ";
        private String space = "    ";
        private boolean color = true;

        private Options() {
        }

        /** Plain ASCII marks (|-- `-- |). */
        public Options ascii() {
            branch = "|-- ";
            last = "`-- ";
            pipe = "|   ";
            return this;
        }

    }

    private TreePrinter() {
    }

    public static Options options() {
        return new Options();
    }

    /** The text in the ANSI colour, reset after it. */
    public static String applyColor(String text, String ansiColor) {
        return ansiColor + text + RESET;
    }

    /** The lines of the tree, the root's label first. */
    public static List<String> renderLines(TreeNode root, Options options) {
        List<String> lines = new ArrayList<>();
        lines.add(label(root, options));
        render(root, "", options, lines);
        return lines;
    }

    private static void render(TreeNode node, String prefix, Options options, List<String> lines) {
        List<TreeNode> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            boolean last = i == children.size() - 1;
            TreeNode child = children.get(i);
            lines.add(prefix + (last ? options.last : options.branch) + label(child, options));
            render(child, prefix + (last ? options.space : options.pipe), options, lines);
        }
    }

    private static String label(TreeNode node, Options options) {
        String label = node.getLabel();
        return options.color || label == null ? label : label.replaceAll("\u001B\\[[0-9;]*m", "");
    }
}
