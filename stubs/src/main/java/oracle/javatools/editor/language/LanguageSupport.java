/* Stand-in for the IDE platform's LanguageSupport: what an editor knows of its content's language. */
package oracle.javatools.editor.language;

public interface LanguageSupport {
}
