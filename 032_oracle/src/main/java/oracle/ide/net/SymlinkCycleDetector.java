package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.util.NullArgumentException;
import oracle.javatools.util.PlatformUtils;

/**
 * Class for detecting and preventing infinite data structures - ie cycles, in local filesystems
 * which can occur in traversing symlinks. It is safe but expensive for general, non-cyclic
 * directory structures.
 * It is active only on Linux systems, and can be disabled there with the argument
 * <code>-Dide.disable.symlink.cycle.detection=true</code>.
 * <p>
 * The algorithm involves storing a record of each directory visited in a collection, identifying
 * the directory by its URL and a hash of the FileInfo descriptions of its contents. When
 * a directory is about to be visited its hash is computed and checked against the collection; if
 * it is not matched, the directory is added and traversal continues, otherwise a cycle is
 * reported.
 * 
 */
public final class SymlinkCycleDetector
{
  /**
   * The mechanism will be non-operational except on Linux platforms.
   */
  @CodeSharingSafe("StaticField")
  private static final boolean ENABLED =
    PlatformUtils.isLinux() &&
    !Boolean.getBoolean( "ide.disable.symlink.cycle.detection" );

  /**
   * Creates an instance of this class for use in traversing the dir structure identified by
   *  the argument URL.
   * @param root The root of the directory structure to be traversed.
   * @return An instance of this class.
   */
  public static SymlinkCycleDetector getInstance( URL root )
  {
    if ( root == null )
    {
      throw new NullArgumentException( "null root URL" );
    }
    return new SymlinkCycleDetector( root );
  }

  /**
   * Detection is active only when the global flag is on and the root uses the file protocol. When
   * inactive, visited stays null.
   */
  private SymlinkCycleDetector( URL root )
  {
    // The mechanism will only be operational when dealing with local filsystems.
    enabled = ENABLED &&
      "file".equals( root.getProtocol() );

    // If the mechanism is not enabled, don't waste time creating a collection.
    visited = enabled ? new ArrayList<VisitedDirectory>() : null;
  }

  /**
   * Determines whether or not the traversal of the directory identified by the first argument
   *  represents a cycle.
   * @param dir The URL of the directory which is about to be traversed.
   * @param infos A array of FileInfo objects describing the contents of that directory.
   * @return Whether or not the argument directory represents a cycle.
   */
  public boolean isSymlinkCycle( URL dir,
                                 URLFileSystem.FileInfo[] infos )
  {
    // When disabled, visited is null and is never touched, and the result is always false.
    if ( enabled )
    {
      VisitedDirectory current = new VisitedDirectory( dir, infos );

      // Linear scan, so each call costs one comparison per directory already visited.
      for ( VisitedDirectory v : visited )
      {
        if ( v.equals( current ) )
        {
          return true;
        }
      }
      // A directory is recorded only when it matched nothing, so duplicates are never stored.
      visited.add( current );
    }
    return false;
  }

  /**
   * Computes a hash for the array of FileInfo objects.
   * @param infos The array of FileInfo objects to be hashed.
   * @return The hashcode.
   */
  private static int getHashCode( URLFileSystem.FileInfo[] infos )
  {
    // A null array and an empty array both hash to 17.
    int hash = 17;

    if ( infos != null )
    {
      for ( URLFileSystem.FileInfo info : infos )
      {
        hash = 31 * hash + getHashCode( info );
      }
    }
    return hash;
  }

  /**
   * Computes a hash for the FileInfo object.
   * @param info The FileInfo object to be hashed.
   * @return The hashcode.
   */
  private static int getHashCode( URLFileSystem.FileInfo info )
  {
    // Name, modification time, size and flags all feed the hash. A directory whose contents change
    // between visits will not match its earlier record.
    int hash = 17;

    // Include the file/directory name
    hash = 31 * hash +
      URLFileSystem.getFileName( info.getURL() ).hashCode();
    // Include the time at which the file/directory was last modified
    hash = 31 * hash +
      getHashCode( info.lastModified() );
    // Include the size of the file/directory
    hash = 31 * hash +
      getHashCode( info.length() );
    // Include whether or not the file is a directory
    hash = 31 * hash +
      getHashCode( info.isDirectory() );
    // Include whether or not this is a file
    hash = 31 * hash +
      getHashCode( info.isFile() );
    // Include whether or not this is a hidden file/directory
    hash = 31 * hash +
      getHashCode( info.isHidden() );

    return hash;
  }

  /**
   * Computes a hash for a long.
   * @param l The long to be hashed.
   * @return The hashcode.
   */
  private static int getHashCode( long l )
  {
    // Folds the high 32 bits into the low 32 bits, the same way Long.hashCode does.
    return (int)(l ^ (l >>> 32));
  }

  /**
   * Computes a hash for a boolean.
   * @param b The boolean to be hashed.
   * @return The hashcode.
   */
  private static int getHashCode( boolean b )
  {
    return b ? 1 : 0;
  }

  /**
   * Two records are equal only when their content hashes match and their directories resolve to
   * the same canonical file. hashCode uses the same hash, so the two stay consistent.
   */
  private static class VisitedDirectory
  {
    /**
     * The URL of the directory
     */
    private final URL url;
    /**
     * A hash of the URLFileSystem.FileInfo[] describing the contents of that directory
     */
    private final int hash;

    public VisitedDirectory( URL url,
                             URLFileSystem.FileInfo[] infos )
    {
      this.url = url;
      this.hash = getHashCode( infos );
    }

    public int hashCode()
    {
      return hash;
    }

    public boolean equals( Object o )
    {
      if ( o == this )
      {
        return true;
      }
      // If the other object is not of the same type...
      if ( !(o instanceof VisitedDirectory) )
      {
        return false;
      }

      VisitedDirectory other = (VisitedDirectory)o;

      // If the hash codes do not match, they can't be equal.
      if ( hash == other.hash )
      {
        // getCanonicalFile resolves symlinks, so a link back to an ancestor compares equal to that
        // ancestor.
        try
        {
          // If we have possible matches, compare the canonical representations of the
          //  two directories.
          File file =
            FileURLFileSystemHelper.url2File( url ).getCanonicalFile();
          File otherFile =
            FileURLFileSystemHelper.url2File( other.url ).getCanonicalFile();

          return file.equals( otherFile );
        }
        catch ( IOException ioex )
        {
        }
      }
      // Different hashes, or a failed canonical lookup, count as not equal, so no cycle is
      // reported.
      return false;
    }

  }

  /**
   * Determines whether or not the instance is functional. It will only be so if we are running
   * on the Linux platform, the detection has not been disabled, and the root is a file URL.
   */
  private final boolean enabled;

  /**
   * A collection of the directories which have already been visited in this traversal
   */
  private final Collection<VisitedDirectory> visited;
}
