package oracle.jdevimpl.vcs.git;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ide.extension.ExtensionHook;

/**
 * The git-history-hook: the link providers of commit messages that extensions register, tried in
 * their order.
 */
public class GITCommitHistoryHook extends ExtensionHook {
  private final List<GITHistoryLink> _providers = new ArrayList<GITHistoryLink>();

  public synchronized Collection<GITHistoryLink> getProviders() {
    return new ArrayList<GITHistoryLink>(_providers);
  }
}
