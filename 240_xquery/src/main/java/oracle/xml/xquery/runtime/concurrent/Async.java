/*
 * Runs the first sub-iterator on a separately scheduled task that fills a bounded blocking queue,
 * while fetchNext takes tokens from that queue on the caller's thread. open reads the optional
 * second sub-iterator as the queue capacity, builds the FillBuffer and hands it to the context's
 * task executor; when no task comes back, it falls back to pulling the first sub-iterator
 * directly. The producer ends its stream with one of two private sentinel tokens, EOS for a normal
 * end or ERR for a failure whose Throwable it stores. consumeToken turns these into end of
 * sequence or a thrown exception. close and die stop the producer, and close also waits for the
 * task to finish.
 */
package oracle.xml.xquery.runtime.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Async extends FirstOrderIterator implements Mortal {
  private static final int SLEEP_TO_TEST = 0;

  /**
   * Sentinels that consumeToken compares by reference and never returns to callers; EOS marks a
   * normal end of the producer's stream, ERR a failure stored in FillBuffer.m_error.
   */
  private static final Token EOS = new FakeToken("EOS");
  private static final Token ERR = new FakeToken("ERR");
  private static Logger LOGGER;
  private FillBuffer m_filler;
  private Task m_fillTask;
  /**
   * One of ST_DONE, ST_CONSUME or ST_SYNC once open has run; before that it is 0, so fetchNext
   * falls into the default branch and throws IllegalStateException.
   */
  private int m_state;

  private static final int ST_DONE = 1;
  private static final int ST_CONSUME = 2;
  private static final int ST_SYNC = 3;

  static {
    if (XQRL.DEBUG_RUNTIME) {
      LOGGER = Logger.getLogger(Async.class.getName());
      LOGGER.setLevel(Level.FINE);
    } else {
      LOGGER = null;
    }
  }

  public Async(Context staticCtx, Context runtimeCtx, TokenIterator[] iters) {
    super(staticCtx, runtimeCtx, iters);
    if (XQRL.DEBUG_RUNTIME) {
      LOGGER.fine("create");
    }
  }

  /**
   * Only raises the stop flag, which the producer checks before its next pull; a put already
   * blocked on a full queue stays blocked until a token is taken or the buffer is cleared.
   */
  public synchronized void die(XQueryException xqe) {
    if (m_filler != null) {
      m_filler.stop();
    }
  }

  public void open() throws XQueryException {
    genericOpen();
    if (XQRL.DEBUG_RUNTIME) {
      assertArity(1, 2);
    }

    // A capacity below 1 makes the ArrayBlockingQueue constructor throw IllegalArgumentException
    // before anything is scheduled.
    int cap = getCapacity();

    if (XQRL.DEBUG_RUNTIME) {
      LOGGER.fine("create buffer of size " + cap);
    }

    FillBuffer filler = new FillBuffer(m_subIters[0], cap);
    try {
        m_fillTask = ((BasicExtension)m_context.getProductExtension())
        .getThreadManagementProvider().getTaskExecutor().scheduleTask(filler, 100, m_context);
    } catch (InterruptedException e) {
        throw XQuerySystemException.RT_INTERRUPT.create(e, new Object[0]);
    }
    
    if (m_fillTask != null) {
      m_state = ST_CONSUME;
      if (XQRL.DEBUG_RUNTIME) {
      }
      // Registered with the context's resource closer as a CloseableResource, whose close stops
      // the producer and clears the queue; close() here deregisters it before stopping the
      // producer itself.
      m_context.getResourceCloser().registerResource(filler);
    } else {
      // With m_filler left null, close and die skip all producer handling in synchronous mode.
      filler = null;
      // no task was scheduled: iterate synchronously
      m_state = ST_SYNC;
      m_subIters[0].open();
    }

    m_filler = filler;
  }

  protected final Token fetchNext() throws XQueryException {
    switch (m_state) {
      case ST_DONE:
        return null;
      case ST_CONSUME:
        return consumeToken();
      case ST_SYNC:
        Token retval = m_subIters[0].next();
        if (retval == null) {
          // The sub-iterator is closed as soon as it runs dry and the state moves to ST_DONE, so
          // close() closes it again only when iteration stopped early in ST_SYNC.
          m_subIters[0].close();
          m_state = ST_DONE;
        }
        return retval;
      default:
        throw new IllegalStateException(String.valueOf(m_state));
    }
  }

  public final void close() throws XQueryException {
    genericClose();

    if (m_state == ST_SYNC) {
      m_subIters[0].close();
    }

    if (m_filler != null) {
      // stop the filler and drain a few tokens so that a producer blocked
      // on a full buffer can finish
      try {
        m_context.getResourceCloser().deregisterResource(m_filler);
        m_filler.stop();
        // Skipped once EOS or ERR has been consumed, since the queue then holds nothing more. Up
        // to two tokens are taken: one frees the slot a blocked put is waiting on, and one more
        // lets the EOS, which the producer puts after leaving its loop, also fit. Each take may
        // wait while the producer computes its next token, and an ERR taken here is thrown after
        // the finally block has run.
        if (m_state != ST_DONE) {
          for (int i = 0; i < 2; i++) {
            Token token = consumeToken();
            if (token == null) {
              break;
            }
          }
        }
      } finally {
        // wait until the task is gone
        m_fillTask.getResult();
        m_fillTask=null;
        m_filler = null;
      }
    }
  }

  // ---------------------------------------------------------------------------
  // private
  // ---------------------------------------------------------------------------

  private Token consumeToken() throws XQueryException {
    Token retval;
    try {
      retval = m_filler.take();
    } catch (InterruptedException e) {
      throw XQuerySystemException.RT_INTERRUPT.create(e,new Object[0]);
    }
    if (retval == EOS) {
      m_state = ST_DONE;
      return null;
    } else if (retval == ERR) {
      m_state = ST_DONE;
      Throwable t = m_filler.getError();
      if (t instanceof XQueryException) {
        throw (XQueryException) t;
      } else {
        // A failure that is not an XQueryException, such as a RuntimeException or Error, is
        // rethrown as UNEXPECTED created from it.
        throw XQuerySystemException.UNEXPECTED.create(t, new Object[0]);
      }
    } else {
      if (XQRL.DEBUG_RUNTIME) {
        LOGGER.fine(retval.toString());
      }
      return retval;
    }
  }

  private int getCapacity() throws XQueryException {

    if (m_subIters.length > 1) {
      TokenIterator it2 = m_subIters[1];
      // the size
      it2.open();
      // Exactly one integer item is expected; in debug runtime mode a second item raises
      // IllegalArgumentException, otherwise extra items are ignored.
      int cap = CompilerTools.intValueExact((IntegerToken)it2.next());
      if (XQRL.DEBUG_RUNTIME && it2.hasNext()) {
        throw new IllegalArgumentException();
      }
      it2.close();

      return cap;
    } else {
      return 16;
    }
  }

  // ---------------------------------------------------------------------------
  // pseudo tokens
  // ---------------------------------------------------------------------------

  private static class FakeToken implements Token {
    private final String _name;
    public FakeToken(String name) { _name = name; }
    public short getKind() { return 0; }
    public QNameToken getTypeQName() { return null; }
    public XQueryTypeProfile getTypeProfile() { return null; }
    public Token materialize() { return this; }
    public String toString() { return "[ Async {" + _name + "}]"; }
  }

  // ---------------------------------------------------------------------------
  // fill buffer
  // ---------------------------------------------------------------------------

  private static final class FillBuffer implements Callable, CloseableResource {
    private TokenIterator m_iter;
    private BlockingQueue<Token> m_buffer;
    /**
     * Volatile because they are written on the producer's thread, or by stop from the closing
     * thread, and read on the consumer's.
     */
    private volatile boolean m_stop;
    private volatile Throwable m_error;
    private static Logger LOGGER;

    static {
      if (XQRL.DEBUG_RUNTIME) {
        LOGGER = Logger.getLogger(FillBuffer.class.getName());
        LOGGER.setLevel(Level.FINE);
      } else {
        LOGGER = null;
      }
    }

    FillBuffer(TokenIterator iter, int cap) {
      m_iter = iter;
      m_buffer = new ArrayBlockingQueue<Token>(cap);
      m_stop = false;
      if (XQRL.DEBUG_RUNTIME) {
        LOGGER.fine("create");
      }
    }

    void stop() {
        if (XQRL.DEBUG_RUNTIME) {
          LOGGER.fine("stop");
        }
        m_stop = true;
    }

    boolean stopped() {
      return m_stop;
    }

    Throwable getError() {
      return m_error;
    }

    private void setError(Throwable t) {
      m_error = t;
    }

    /**
     * Polls in one-second steps instead of blocking for good, so a failure recorded by setError is
     * noticed even before ERR is in the queue; with no token and no error it keeps waiting, and a
     * stop request alone does not end the wait.
     */
    Token take() throws InterruptedException {
      while (true) {
        Token retVal = m_buffer.poll(1, TimeUnit.SECONDS);
        if (retVal != null) {
          return retVal;
        }
        if (getError() != null) {
          return ERR;
        }
      }
    } 

    public Object call() throws XQueryException {
      boolean closed = false;
      try {
        m_iter.open();
        Token tok;
        // stopped() is checked before each pull, so after stop at most one more token is queued
        // before EOS.
        while (!stopped() && (tok = m_iter.next()) != null) {
          if (XQRL.DEBUG_RUNTIME) {
            LOGGER.fine("put " + tok);
          }
          // Tokens are queued in materialized form because the sub-iterator may reuse a mutable
          // token for its next result while the consumer still holds the previous one.
          m_buffer.put(tok.materialize());
        }
        if (XQRL.DEBUG_RUNTIME) {
          if (stopped()) {
            LOGGER.fine("execution stopped");
          }
        }
        m_iter.close();
        // Marks the iterator closed so that a failing put of EOS does not make the catch block
        // close it a second time.
        closed = true;
        m_buffer.put(EOS);
        return null;
      } catch (Throwable t) {
        // The error is stored before ERR is queued, so a consumer timing out in take already sees
        // it; the Throwable is returned as the task result rather than thrown.
        setError(t);
        if (!closed) {
          try {
            m_iter.close();
          } catch (Throwable ignored) {
          }
        }
        try {
          m_buffer.put(ERR);
        } catch (InterruptedException e) {
          throw XQuerySystemException.RT_INTERRUPT.create(e,new Object[0]);
        }
        return t;
      }
    }

    /**
     * Stops the producer and empties the queue, which lets a put blocked on a full queue go
     * through, after which the loop exits on the stop flag.
     */
    public void close() throws XQueryException {
       stop();
       m_buffer.clear();
    }
  }
}
