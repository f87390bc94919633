/*
 * Finds a project's root folder on disk from the place a class was loaded. The class's code source
 * location is turned into a File, and the code climbs two parent folders from there and returns
 * the folder it reaches. If there is no code source, or the path is too short to climb that far,
 * it throws an UnrecoverableException. If build.xml is missing at the result, it only logs a
 * warning.
 */
package oracle.dbtools.common.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.UnrecoverableException;

public abstract class Projects
{
  private Projects() {
  }

  /**
   * Locates the project folder two levels above the class source location.
   * If it cannot be determined an {@link UnrecoverableException} is thrown.
   * 
   * @param type
   *          the class type
   * 
   * @return the project folder
   */
  public static File project(final Class<?> type) {
    // A null code source leaves no location to start from, so it is checked before use.
    final CodeSource codeSource = type.getProtectionDomain().getCodeSource();
    if( codeSource == null ) {
      throw UnrecoverableException.unrecoverable(new TranslatableMessage(CommonMessages.class, "Projects.0", "Cannot determine code source for: ", type.getName()));
    }
    
    // classesFolder keeps the starting point for the error message while parent climbs; e.g. a
    // location of /p/build/classes yields /p.
    File parent, classesFolder = parent = file(codeSource.getLocation());
    for( int i = 0; i < CLASSES_FOLDER_DEPTH; i++ ) {
      parent = parent.getParentFile();
      if( parent == null ) {
        throw UnrecoverableException.unrecoverable( new TranslatableMessage( CommonMessages.class, "Projects.1", "Cannot locate project relative to: ", classesFolder.getAbsolutePath() ) );
      }
    }

    // The existence check runs only when warnings would be logged, so no file access happens
    // otherwise.
    if( LOG.isLoggable(Log.WARNING) ) {      
      final File expected = Files.file(parent, EXPECTED_FILE);
      if( !expected.exists() ) {
        LOG.warning( "Cannot verify : " + expected.getAbsolutePath() + " is a project root, file: " + EXPECTED_FILE + " was not found" );
      }
    }

    return parent;
  }

  /**
   * URLs that are not valid URIs fall back to their raw URL path.
   */
  private static File file(final URL url) {
    File f = null;
    try {
      f = new File(url.toURI());
    }
    catch(final URISyntaxException ex) {
      f = Files.file(url.getPath());
    }
    return f;
  }

  private static final int CLASSES_FOLDER_DEPTH = 2;
  private static final String EXPECTED_FILE = "build.xml";
  private static final Log LOG = Log.get(Projects.class);
}
