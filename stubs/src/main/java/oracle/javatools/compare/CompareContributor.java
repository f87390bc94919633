/* Stand-in for the IDE platform's compare contributor: one side of a compare, its name and text. */
package oracle.javatools.compare;

import java.io.IOException;

public interface CompareContributor {
  String getName();

  String getText() throws IOException;
}
