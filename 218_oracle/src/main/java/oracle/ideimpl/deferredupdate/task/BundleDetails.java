package oracle.ideimpl.deferredupdate.task;

import java.io.File;

/** An OSGi bundle an update installed: its symbolic name, version and jar. */
class BundleDetails {
  private final String _symbolicName;
  private final String _version;
  private final File _jar;

  BundleDetails(String symbolicName, String version, File jar) {
    _symbolicName = symbolicName;
    _version = version;
    _jar = jar;
  }

  String getSymbolicName() {
    return _symbolicName;
  }

  /** Its bundles info line: symbolic name, version, jar, start level, started. */
  String toBundlesInfoEntry() {
    return _symbolicName + "," + _version + "," + _jar.getAbsolutePath() + ",4,false";
  }
}
