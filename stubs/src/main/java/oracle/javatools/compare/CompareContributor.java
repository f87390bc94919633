/* Stand-in for the IDE platform's compare contributor: one side of a compare, its text. */
package oracle.javatools.compare;

import java.io.IOException;

public interface CompareContributor {
  String getText() throws IOException;
}
