package oracle.ewt.lwAWT;

import java.awt.Component;
import java.awt.Image;

/**
 * A singleton default double buffer.
 * getOffscreenBuffer will always return null.
 */
public class NullDoubleBuffer
    implements DoubleBuffer2
{
    public static DoubleBuffer2 getDoubleBuffer()
    {
        // Lazy creation is not synchronized, so concurrent first calls could each build an
        // instance; the instance holds no state, so either works.
        if (_sInstance == null)
            _sInstance = new NullDoubleBuffer();

        return _sInstance;
    }

    /** Always returns null; no offscreen buffer is provided.
     */
    public synchronized
        Image getOffscreenBuffer(
        Component component)
    {
        // A null buffer tells callers to paint directly without an offscreen image.
        return null;
    }


    /** Always returns null; no offscreen buffer is provided
     * for any size.
     */
    public synchronized Image getOffscreenBuffer(
	Component component, int width, int height)
    {
        return null;
    }

    /** Release an offscreen buffer. Does nothing.
     */
    public synchronized void releaseOffscreenBuffer(
        Image buffer)
    {

    }

    /** Do nothing.
     */
    public synchronized void flush()
    {
    }

    private NullDoubleBuffer()
    {
    }

    private static NullDoubleBuffer _sInstance = null;
}
