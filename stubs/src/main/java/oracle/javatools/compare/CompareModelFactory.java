/* Stand-in for the IDE platform's CompareModelFactory: a three-way merge of two texts over their
   common ancestor, line by line through JGit's merge algorithm. */
package oracle.javatools.compare;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;
import org.eclipse.jgit.merge.MergeAlgorithm;
import org.eclipse.jgit.merge.MergeChunk;
import org.eclipse.jgit.merge.MergeResult;

public final class CompareModelFactory {
  private CompareModelFactory() {
  }

  public static CompareModel createMergeModel(CompareContributor first, CompareContributor second, CompareContributor ancestor)
      throws IOException {
    MergeResult<RawText> result = new MergeAlgorithm().merge(RawTextComparator.DEFAULT, text(ancestor), text(first), text(second));
    int conflicts = 0;
    for (MergeChunk chunk : result) {
      if (chunk.getConflictState() == MergeChunk.ConflictState.FIRST_CONFLICTING_RANGE) {
        conflicts++;
      }
    }
    final int count = conflicts;
    return () -> count;
  }

  private static RawText text(CompareContributor c) throws IOException {
    return new RawText(c.getText().getBytes(StandardCharsets.UTF_8));
  }
}
