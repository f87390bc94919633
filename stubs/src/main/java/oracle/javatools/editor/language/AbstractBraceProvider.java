/* Stand-in for the IDE platform's AbstractBraceProvider: a language's brace provider over a lexer
   (this host's editor matches brackets by their characters, BraceMatchingPlugin). */
package oracle.javatools.editor.language;

public abstract class AbstractBraceProvider implements BraceProvider {
}
