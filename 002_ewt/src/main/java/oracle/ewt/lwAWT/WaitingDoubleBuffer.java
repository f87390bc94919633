package oracle.ewt.lwAWT;

import java.awt.Component;
import java.awt.Image;

/** 
 * An implementation of a DoubleBuffer2 which waits for an Image
 * to become available.  A waiting thread will wait a maximum of five
 * seconds before failing.
 * @see BalkingDoubleBuffer
 */
public class WaitingDoubleBuffer implements DoubleBuffer2
{
    // Synchronized so that a single WaitingDoubleBuffer object can be
    // shared by multiple threads.
    public synchronized Image getOffscreenBuffer(Component peer)
    {
        // Let a thread have multiple Image's by not waiting
        // if the thread is the owner.
        if (_owningThread == Thread.currentThread())
            return null;

        // Ask the pool without blocking first; only a null result makes this thread wait.
        Image buffer = _buffer.getOffscreenBuffer(peer);
        if (buffer == null)
        {
            // No Images available -- wait until we're notified or for
            // the specified wait time
            try
            {
                // wait releases this object's monitor, so a release call from another thread can
                // run and notify; the wait ends after at most 5000 ms even without a notify.
                wait(_WAIT_TIME);
            }
            catch (InterruptedException ie) {}
            // A single retry after waking; if another thread took the freed Image first, this
            // still returns null rather than waiting again.
            buffer = _buffer.getOffscreenBuffer(peer);
        }

        // Thread has an Image -- save it off so we know if the thread has
        // one the next time it requests it.
        if (buffer != null)
            _owningThread = Thread.currentThread();

        return buffer;
    }

    // Synchronized so that a single WaitingDoubleBuffer object can be
    // shared by multiple threads.
    public synchronized Image getOffscreenBuffer(Component peer, 
        int width, int height)
    {
        // Let a thread have multiple Image's by not waiting
        // if the thread is the owner.
        if (_owningThread == Thread.currentThread())
            return null;

        Image buffer = _buffer.getOffscreenBuffer(peer, width, height);
        if (buffer == null)
        {
            // No Images available -- wait until we're notified or for
            // the specified wait time
            try
            {
                wait(_WAIT_TIME);
            }
            catch (InterruptedException ie) {}
            buffer = _buffer.getOffscreenBuffer(peer, width, height);
        }

        // Thread has an Image -- save it off so we know if the thread has
        // one the next time it requests it.
        if (buffer != null)
            _owningThread = Thread.currentThread();

        return buffer;
    }

    // Synchronized so that a single WaitingDoubleBuffer object can be
    // shared by multiple threads; wakes up any waiting threads.
    public synchronized void releaseOffscreenBuffer(Image image)
    {
        if (image != null)
        {
            _buffer.releaseOffscreenBuffer(image);
            // Clearing the owner lets the releasing thread wait again on its next request instead
            // of getting null at once.
            _owningThread = null;
            // notifyAll rather than notify, since waiters may ask with different sizes and any of
            // them might now succeed.
            notifyAll();
        }
    }

    public void flush()
    {
        _buffer.flush();
    }

    /**
     * Maximum wait in milliseconds before a request gives up and returns null.
     */
    private static final long         _WAIT_TIME = 5000;
    private BalkingDoubleBuffer   _buffer       = new BalkingDoubleBuffer();
    private Thread                _owningThread; // Owner of current image, if any
}
