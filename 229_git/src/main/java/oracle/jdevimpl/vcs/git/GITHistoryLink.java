package oracle.jdevimpl.vcs.git;

import java.net.URL;

/**
 * A link found in commit messages: the pattern of its text (an issue number, ...) and the provider
 * that names it and opens it for the repository.
 */
public class GITHistoryLink {
  /** Names the links of one kind and opens them. */
  public interface Provider {
    String getLabel();

    void executeHyperlink(URL root, String text);
  }

  private final String _pattern;
  private final Provider _provider;

  public GITHistoryLink(String pattern, Provider provider) {
    _pattern = pattern;
    _provider = provider;
  }

  public String getPattern() {
    return _pattern;
  }

  public Provider getProvider() {
    return _provider;
  }
}
