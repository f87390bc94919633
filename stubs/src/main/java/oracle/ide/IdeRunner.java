/* Stand-in for the IDE platform's IdeRunner: a command-line run of the IDE without its window
   (Ide.getIdeArgs() gives the arguments); the subclass runs the command. */
package oracle.ide;

public abstract class IdeRunner {
}
