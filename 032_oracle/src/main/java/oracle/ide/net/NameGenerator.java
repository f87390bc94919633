package oracle.ide.net;

/**
 * Yields candidate file names, one per call, for URLFactory.newUniqueURL.
 */
public interface NameGenerator {
  String nextName();
}
