/* Stand-in for the IDE platform's IdeStarter: what started the IDE for a command-line run. This
   host starts no IDE for a command line, so it holds nothing. */
package oracle.ide;

public class IdeStarter {
}
