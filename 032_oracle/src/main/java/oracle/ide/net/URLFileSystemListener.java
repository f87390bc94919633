package oracle.ide.net;

/**
 * Told of changes under a URL that URLFileSystem made (files created, changed, deleted).
 */
public interface URLFileSystemListener {
  void notifyEvent(URLFileSystemEvent event);
}
