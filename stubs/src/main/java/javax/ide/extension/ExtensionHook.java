/* Stand-in for the IDE extension API's ExtensionHook: the data extensions hand in under one
   element name. */
package javax.ide.extension;

public abstract class ExtensionHook {
}
