/* Stand-in for the IDE platform's StyledFragmentsList: runs of text with the name of their style. */
package oracle.javatools.editor.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps style-named text runs in the order added, without sorting or merging.
 */
public class StyledFragmentsList {
  public static final class Fragment {
    public final String style;
    public final int start;
    public final int end;

    Fragment(String style, int start, int end) {
      this.style = style;
      this.start = start;
      this.end = end;
    }
  }

  private final List<Fragment> fragments = new ArrayList<>();

  public void add(String style, int start, int end) {
    fragments.add(new Fragment(style, start, end));
  }

  public int size() {
    return fragments.size();
  }

  public Fragment get(int i) {
    return fragments.get(i);
  }

  public void clear() {
    fragments.clear();
  }
}
