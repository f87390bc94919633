/* Stand-in for the IDE platform's SmartIndentProvider: a part of a language support (none is used by this host's editor). */
package oracle.javatools.editor.language;

public interface SmartIndentProvider {
}
