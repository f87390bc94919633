/* Stand-in for the IDE platform's patch support: the base of what a version control system tells
   the patch applier about its patches. The platform's patch applier is not in the tree, so nothing
   asks it anything. */
package oracle.javatools.patch;

public abstract class PatchAssistance {
  protected PatchAssistance() {
  }
}
