package oracle.dbtools.common.util;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/** 
 * This class can be used to track resource allocations and their
 * associated deallocations. For example:
 * 
 * ResourceTracker.track( stream );
 * ...
 * ...
 * ResourceTracker.release( stream );
 * 
 * Keep in mind that the tracker is thread local.
 * Resources created in one thread do not get tracked when released in another.
 */
public abstract class ResourceTracker
{
  /**
   * Dumps the number of leaked resources and the stacks associated with their
   * allocation events. The close(s) on each leaked resource association is invoked.
   * 
   * @throws IOException
   * If an I/O error occurs.
   */
  public static void dumpLeaks()
    throws IOException 
  {
    dumpLeaks( System.err );
  }
  
  /**
   * Dumps the number of leaked resources and the stacks associated with their
   * allocation events. The close(s) on each leaked resource association is invoked.
   * 
   * @param s
   * The print stream where info should be written to.
   * 
   * @throws IOException
   * If an I/O error occurs.
   */
  public static void dumpLeaks(final PrintStream s)
    throws IOException
  {
    // Only resources tracked by the calling thread are reported.
    if( !RESOURCES.get().isEmpty() ) 
    {
      s.println( RESOURCES.get().size() + " resources not closed in thread: " + Thread.currentThread() );
      // Iterates over a copy because closing a resource may release it from this same map. Entries
      // are not removed by the dump itself.
      final Set<Map.Entry<Object,Resources.Resource>> entries = new HashSet<Map.Entry<Object, Resources.Resource>>( RESOURCES.get().entrySet() );
      for( final Map.Entry<Object, Resources.Resource> resource : entries ) 
      {
        final Object r = resource.getKey();
        s.print("Resource:\n\t");
        
        try {
          // A resource's toString may throw. The fallback prints the same class@hash form as
          // Object.toString.
          s.println(r);
        }
        catch( final Exception e ) {
          s.println( r.getClass().getName() + "@" + Integer.toHexString( r.hashCode() ) );
        }
        
        s.println("Id:\n\t" + resource.getValue().first());
        s.println("Created at:\n");
        for( final StackTraceElement e: resource.getValue().second() ) {
          s.print("\t");
          s.println(e);
        }
        
        // The raw tracked resource is closed, not any tracking wrapper around it.
        Closeables.close(r);
      }      
    }
  }
  
  /**
   * @param in
   * The object to return the id for.
   * 
   * @return
   * The id of the specified object or -1 if the object is not 
   * being tracked.
   */
  public static long id(final Object in)
  {
    // Wrappers report the id of the stream they wrap, because that inner stream is the key in the
    // map.
    if( in instanceof TrackedResource ) {
      return ((TrackedResource)in).id();
    } else {
      return RESOURCES.get().id(in);
    }    
  }

  /**
   * Stops tracking the specified resource.
   * 
   * @param resource
   * The resource to release.
   */
  public static void release(final Object resource)
  {
    if( resource != null ) 
    {
      // Releasing an untracked object, or one tracked on another thread, has no effect.
      RESOURCES.get().remove(resource);
    }
  }  
  
  /** 
   * Resets the tracker, discarding all tracked resources of the current thread.
   */
  public static void reset()
  {
    RESOURCES.get().clear();
  }
  
  /** 
   * Returns a new tracked InputStream instance.
   * 
   * @param in
   * The stream to track.
   * 
   * @return
   * A new TrackedInputStream instance wrapping the specified instance.
   */
  public static InputStream track(final InputStream in)
  {
    return new TrackedInputStream( in );
  }
  
  /**
   * Starts tracking the specified resource.
   * 
   * @param resource
   *          the resource to track.
   */
  public static void track(final Object resource)
  {
    // Tracking an object again replaces its entry with a new id and the current stack.
    RESOURCES.get().put( resource, Thread.currentThread().getStackTrace() );
  }
  
  /** 
   * Returns a new tracked OutputStream instance.
   * 
   * @param out
   * The stream to track.
   * 
   * @return
   * A new TrackedOuputStream instance wrapping the specified instance.
   */
  public static OutputStream track(final OutputStream out)
  {
    return new TrackedOuputStream( out );
  }
  
  static final class Resources 
  {    
    public void clear()
    {
      resources.clear();
    }
    
    public Set<Map.Entry<Object,Resource>> entrySet()
    {
      return resources.entrySet();
    }
    
    public long id(final Object in)
    {
      final Resource r = resources.get(in);
      return r == null ? -1 : r.first();
    }
    
    public boolean isEmpty()
    {
      return size() == 0;
    }
    
    public void remove(final Object resource)
    {
      resources.remove(resource);
    }
    
    public int size()
    {
      return resources.size();
    }
    
    void put( final Object resource, final StackTraceElement[] stack )
    {
      // Ids are per thread, start at 1 and are never reused; -1 is reserved for untracked objects.
      resources.put( resource, new Resource( id += 1, stack ) );
    }
    
    private long id = 0;
    
    /**
     * Keyed by reference, so distinct but equal resources are tracked separately and their equals
     * and hashCode are never called.
     */
    private final Map<Object,Resource> resources = new IdentityHashMap<Object,Resource>();
    
    static final class Resource 
      extends Pair<Long,StackTraceElement[]>
    {
      Resource( final long id, final StackTraceElement[] stack ) {
        super( id, stack );
      }
    }
  }
  
  private static class TrackedInputStream 
    extends FilterInputStream
    implements TrackedResource
  {
    protected TrackedInputStream(final InputStream in)
    {
      super( in );
      // The cast selects track(Object). Without it, track(InputStream) would build another wrapper
      // and recurse without end. The inner stream is tracked, not this wrapper.
      ResourceTracker.track((Object) in);
    }
    
    @Override
    public void close()
      throws IOException
    {
      // The entry is released before closing, so it is dropped even if close throws.
      ResourceTracker.release(in);
      super.close();
    }
    
    @Override
    public long id()
    {
      return ResourceTracker.id(in);
    }
  }
  
  private static class TrackedOuputStream
    extends FilterOutputStream
    implements TrackedResource
  {
    TrackedOuputStream(final OutputStream out)
    {
      super( out );
      // The cast selects track(Object) so that the wrapped stream is registered instead of
      // creating a new wrapper.
      ResourceTracker.track((Object) out);
    }    
    
    @Override
    public void close()
      throws IOException
    {
      ResourceTracker.release(out);
      super.close();      
    }
    
    @Override
    public long id()
    {
      return ResourceTracker.id(out);
    }
  }
  
  public interface TrackedResource
  {
    long id();    
  }
  
  /**
   * Each thread lazily gets its own registry, so tracking and release must happen on the same
   * thread.
   */
  private static final ThreadLocal<Resources> RESOURCES = new ThreadLocal<Resources>()
  {
    @Override
    protected Resources initialValue()
    {
      return new Resources();
    }    
  };
}
