/*
 * Runs URLConnection work on threads from a shared cached pool while the calling thread waits in
 * one-second slices, so the caller can be interrupted and can answer authentication prompts raised
 * by the worker. invokeInterruptibly opens a connection, runs a closure on it off-thread and then
 * closes the connection's streams. openInterruptibleInputStream leaves the connection open and, by
 * default, wraps its stream so each stream call goes back through the same waiting loop. Password
 * requests travel between worker and caller over two one-slot queues owned by a per-call callback,
 * which is registered on the worker thread only while the task runs.
 */
package oracle.ide.net;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ideimpl.net.AuthenticatorHelper;
import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.javatools.util.Executors;

/**
 * MultiThreadURLFileSystemHelper is an implementation of URLFileSystemHelper which
 * dispatches URLConnection operations the given work dispatcher which may be a multi-threaded
 * approach.
 * @treatAsPrivate
 */
public class MultiThreadURLFileSystemHelper extends URLFileSystemHelper
{
  /**
   * A cached pool creates threads on demand and reuses idle ones, so a blocking call does not wait
   * for a free worker.
   */
  @CodeSharingSafe("StaticField")
  private static final Executor IO_EXECUTORS =
    java.util.concurrent.Executors.newCachedThreadPool(Executors.namedThreadFactory("MultiThreadURLFileSystemHelper"));
  
  private static final Logger LOG = Logger.getLogger(MultiThreadURLFileSystemHelper.class.getName());

  protected URLConnection openConnection(URL url)
    throws IOException
  {
    URLConnection connection =url.openConnection();
    return connection;
  }
  
  /**
   * Does nothing here; subclasses can override it, and it runs before the stream closes whenever
   * the close flag is set.
   */
  protected void closeConnection( URLConnection connection )
    throws IOException 
  {
    
  }

  public <R, C extends URLConnection> R invokeInterruptibly(final URL url, final InterruptibleClosure<R, C> callable) throws IOException {
    return invokeInterruptiblyImpl(url, callable, true);
  }
  
  /**
   * With close false the connection and its streams stay open after the closure returns, which
   * openInterruptibleInputStream needs because it hands the stream back to its caller.
   */
  private <R, C extends URLConnection> R invokeInterruptiblyImpl(final URL url, final InterruptibleClosure<R, C> callable, final boolean close)
    throws IOException
  {
    return invokeInterruptiblyImpl(
      new Callable<R>()
      {
        @SuppressWarnings("unchecked")
        public R call()
          throws IOException
        {
          URLConnection connection = openConnection(url);
          try
          {
              // C is not checked against the real connection type, so a mismatch surfaces as a
              // ClassCastException in the worker and reaches the caller wrapped in a
              // RuntimeException.
              return callable.call((C)connection);
          }
          finally
          {
            // Each close step has its own try, so an IOException in one step is ignored and the
            // remaining steps still run.
            if (close)
            {
              try
              {
                closeConnection(connection);
              }
              catch (IOException io)
                {              }
              try
              {
                connection.getInputStream().close();
              }
              catch (IOException io)
                {                }
              try
              {
                connection.getOutputStream().close();
              }
              catch (IOException io)
              {              }
            }
          }
        }
      });
  }

  private <R>  R invokeInterruptiblyImpl(final Callable<R> callable) throws IOException {

    // The Throwable records the stack of the caller on the event dispatch thread; the call still
    // goes ahead and blocks that thread.
    if (EventQueue.isDispatchThread()) {
      LOG.log(Level.WARNING, "invokeInterrruptibly invoked from EDT possible deadlock, is a http URL being accessed from the event queue", new Throwable() );
    }
    // The worker thread puts the Authenticator on toProcess and blocks on result until the waiting
    // thread answers; one-slot queues allow at most one outstanding request per call.
    class OffThread implements AuthenticatorHelper.AuthenticatorCallback {
      public final BlockingQueue<Authenticator> toProcess = new ArrayBlockingQueue<Authenticator>(1);
      public final BlockingQueue<PasswordAuthentication> result = new ArrayBlockingQueue<PasswordAuthentication>(1);
      /**
       * Stands in for a null answer, since a BlockingQueue rejects null; the identity check turns
       * it back into null for the worker.
       */
      public final PasswordAuthentication NULL = new PasswordAuthentication("",new char[0]);

      public PasswordAuthentication getPasswordAuthentication(Authenticator auth) {
        
        try {
          toProcess.put(auth);
          PasswordAuthentication pa = result.take();
          return pa != NULL ? pa : null;
        } catch (InterruptedException interrupted) {
          Thread.currentThread().interrupt();
          return null;
        }
      }
    }
    final OffThread cb = new OffThread();
    // The callback is set on the pooled thread before the task runs and cleared in finally, so a
    // later task reusing that thread does not inherit it.
    FutureTask<R> future = new FutureTask<R>(callable) {
        public void run()  {
          try {
                AuthenticatorHelper.setAuthenticatorCallback(cb);
                super.run();
              } finally {
                AuthenticatorHelper.clearAuthenticatorCallback();
              }
        }
    };
    IO_EXECUTORS.execute(future);
    try {
      for (;;) {
        try {
          // Each one-second timeout gives this loop a chance to serve authentication requests; an
          // interrupt of the caller during get lands in the outer catch.
          R result = future.get(1,TimeUnit.SECONDS);
          return result;
        } catch (TimeoutException timeout) {
          
          // Check to see if an authenticator is needed
          Authenticator a;
          // Drains pending requests without waiting; the answer is always put in finally, so the
          // worker is never left blocked in result.take, even when the reflective call fails.
          do {
            a = cb.toProcess.poll(0,TimeUnit.SECONDS);
            if (a != null) {
              // Sorry about this, but we'll be very surprised if Authenticator
              // doesn't have a method called getPasswordAuthentication
              PasswordAuthentication pa = cb.NULL;
              try {
                // getPasswordAuthentication is protected in Authenticator, so it is made
                // accessible and invoked on the calling thread, where the Authenticator's prompt
                // runs.
                Method getPasswordAuthenticationMethod = Authenticator.class.getDeclaredMethod("getPasswordAuthentication");
                getPasswordAuthenticationMethod.setAccessible(true);
                PasswordAuthentication paResult = (PasswordAuthentication)getPasswordAuthenticationMethod.invoke(a);    
                if (paResult != null) {
                  pa = paResult;
                }
              } catch (NoSuchMethodException f) {
                LOG.log(Level.SEVERE, "The JDK appears to have changed", f);
              } catch (IllegalAccessException f) {
                  LOG.log(Level.SEVERE, "The security manager appears to have changed", f);         
              } catch (InvocationTargetException f) {
                  Throwable cause = f.getCause();
                  throw new RuntimeException(cause == null ? f : cause);    
              } finally {
                  cb.result.put(pa);
              }
            } 
          } while (a != null);
        } 
      
      }
    } catch (InterruptedException interrupted) {
      // Cancels the worker with interruption, restores the caller's interrupt flag and reports the
      // interruption as an InterruptedIOException carrying the original cause.
      future.cancel(true);
      Thread.currentThread().interrupt();
      InterruptedIOException iioe = new InterruptedIOException("Request interrupted");
      iioe.initCause(interrupted);
      throw iioe;
    } catch (ExecutionException ee) {
      // An IOException thrown by the task is rethrown unchanged; any other cause is wrapped in a
      // RuntimeException.
      Throwable cause = ee.getCause();
      if (cause instanceof IOException) throw (IOException)cause;
      throw new RuntimeException(cause == null ? ee : cause);
    } finally {
      // Covers exits other than a normal result, such as a RuntimeException from the reflective
      // branch, so no task is left running.
      if (!future.isDone() && !future.isCancelled()) {
        future.cancel(true);
      }
    }
  }
  
    
  private <R> R reThrow(Exception e) {
    Throwable cause = e.getCause();
    throw new RuntimeException(cause == null ? e : cause);
  }
  
  /**
   * Only IOException is turned into defaultValue; RuntimeExceptions still propagate, and the
   * connection is closed as in invokeInterruptibly.
   */
  protected <T> T invokeInterruptiblyNoThrowIO(URL url, InterruptibleClosure<T,?> callable, T defaultValue ){
    try {
      return invokeInterruptibly(url, callable);
    } catch (IOException ex) {
      return defaultValue;
    }
  }

  protected InputStream openInterruptibleInputStream( URL url )
  throws IOException
  {
    InterruptibleClosure<InputStream, URLConnection> getInputStream = new InterruptibleClosure<InputStream, URLConnection>() {
      public InputStream call(URLConnection connection) throws IOException {
        return connection.getInputStream();
      }
    };
    // When this system property is true, the raw stream is returned and its reads run directly on
    // the caller's thread without dispatching.
    if ( Boolean.getBoolean(
      "oracle.ide.net.URLFileSystemHelper.useSimplerUninteruptableInputStream") )
    {
      return invokeInterruptiblyImpl(url,getInputStream, false);
    } else
    {
      final InputStream is = invokeInterruptiblyImpl(url,getInputStream, false);
      // Every call except markSupported is dispatched through the waiting loop, so a blocked read
      // can be abandoned when the caller is interrupted, at the cost of one pool hand-off per
      // call.
      return new InputStream() {
  
        @Override
        public int read() throws IOException {
          return invokeInterruptiblyImpl(new Callable<Integer>() {
            
            public Integer call() throws IOException {
              return is.read();
            }
          });
        }
  
        @Override
        public int available() throws IOException {
          return invokeInterruptiblyImpl(new Callable<Integer>() {
            
            public Integer call() throws IOException {
              return is.available();
            }
          });
        }
  
        @Override
        public void close() throws IOException {
          invokeInterruptiblyImpl(new Callable<Void>() {
  
            public Void call() throws IOException {
              is.close();
              return null;
            }
          });
        }
  
        @Override
        public synchronized void mark(final int readlimit) {
          // mark cannot throw IOException, so support is checked first and any IOException from
          // the dispatch is rethrown as a RuntimeException.
          if (!is.markSupported()) {
            throw new UnsupportedOperationException(
              "Mark not supported on the delegated stream");
          }
          try {
            invokeInterruptiblyImpl(new Callable<Void>() {
              
              public Void call() throws IOException {
                is.mark(readlimit);
                return null;
              }
            });
          } catch (IOException ioe) {
            Throwable cause = ioe.getCause();
            throw new RuntimeException(cause == null ? ioe : cause);
          }
        }
  
        @Override
        public boolean markSupported() {
          // Answered directly from the delegate, since it does not block.
          return is.markSupported();
        }
  
        @Override
        public int read(final byte[] b) throws IOException {
          return invokeInterruptiblyImpl(new Callable<Integer>() {
            
            public Integer call() throws IOException {
              return is.read(b);
            }
          });
        }
  
        @Override
        public int read(final byte[] b, final int off, final int len)
                throws IOException {
          return invokeInterruptiblyImpl(new Callable<Integer>() {
            
            public Integer call() throws IOException {
              return is.read(b, off, len);
            }
          });
        }
  
        @Override
        public synchronized void reset() throws IOException {
          invokeInterruptiblyImpl(new Callable<Void>() {
  
            
            public Void call() throws IOException {
              is.reset();
              return null;
            }
          });
        }
  
        @Override
        public long skip(final long n) throws IOException {
          // The boxed Long result is unboxed for the long return type.
          return invokeInterruptiblyImpl(new Callable<Long>() {
            
            public Long call() throws IOException {
              return is.skip(n);
            }
          }).longValue();
        }
  
      };
    }
  }
  
  /**
   * Work performed on an already opened connection on the worker thread; C lets callers receive a
   * specific connection subtype through the unchecked cast.
   */
  public interface InterruptibleClosure<R, C extends URLConnection>  {
    public R call(C connection) throws IOException;
  }
  
}
