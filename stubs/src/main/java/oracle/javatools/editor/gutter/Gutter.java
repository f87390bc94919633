/* Stand-in for the IDE platform's Gutter: the strip beside an editor pane (its line numbers). */
package oracle.javatools.editor.gutter;

public interface Gutter {
}
