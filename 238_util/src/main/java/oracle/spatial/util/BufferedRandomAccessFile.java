package oracle.spatial.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Cached ({@link BufferedInputStream Buffered}) implementation of Java platform's
 * {@link RandomAccessFile} class, which can be used either as a replacement of
 * {@link RandomAccessFile} or to define another implementation of a
 * {@link BufferedInputStream}.
 * <PR>
 * {@code BufferedRandomAccessFile} uses {@link RandomAccessFile} internally to
 * support seek operations, while buffer use from {@link BufferedInputStream} is
 * not used directly for read/skip operations, but rather as the buffer to
 * cache the data provided from {@link RandomAccessFile}.
 * <PR>
 * It can be used either directly as a the {@code BufferedRandomAccessFile} class
 * (replacing the use of an {@link InputStream}), replacing the use of
 * {@link RandomAccessFile} (which provides seek operations), or to implement a
 * different (Caching/Buffering) implementation of {@link DataInput} for the data
 * stored inside an actual file.
 *
 * @see RandomAccessFile
 * @see BufferedInputStream
 */
public class BufferedRandomAccessFile extends BufferedInputStream
{
	/** The default buffer size to be used if one is not provided */
	public static final int  DEFAULT_BUFFER_SIZE_BYTES = 8192;

	/** The {@code randomAccessFile} open mode that is used for this class */
	private static final String  READ_ONLY_MODE = "r";

	/**
	 * The instance of {@link RandomAccessFile} that is used by this class to
	 * support the seek operations that this class uses internally to provide a
	 * stream API that contains positioning (seek) operations
	 */
	private final RandomAccessFile  randomAccessFile;

	/** Contains the size of the {link {@link #buf} */
	private final int  bufferSize;

	/** Contains the last position referred to by a seek, read or skip operation */
	private long  lastPosition;

	/** Contains the value of {@link #lastPosition} when {@link #mark(int)} was last called */
	private long  markedPosition;


	/**
	 * Creates a new {@code BufferedRandomAccessFile} based on the pathname
	 * provided, that will use the default buffer size
	 * {@value #DEFAULT_BUFFER_SIZE_BYTES}.
	 * If the specified file exists but it is a directory rather than a regular
	 * file, does not exist, or cannot be opened for any other reason then a
	 * {@link FileNotFoundException} is thrown.
	 *
	 * @param  filePath  the path of the file to read
	 *
	 * @throws IOException  if the file does not exist, is a directory rather
	 *                      than a regular file, or for some other reason cannot
	 *                      be opened for reading
	 *
	 * @throws IllegalArgumentException  if {@code filePath} is null.
	 *
	 * @see   RandomAccessFile#RandomAccessFile(File, String)
	 */
	public BufferedRandomAccessFile(final String  filePath) throws IOException
	{
		// A null path is passed on as a null File so that validateParams reports it as an
		// IllegalArgumentException, instead of new File throwing a NullPointerException.
		this((filePath != null) ? (new File(filePath)) : null, DEFAULT_BUFFER_SIZE_BYTES);
	}

	/**
	 * Creates a new {@code BufferedRandomAccessFile} based on the pathname
	 * provided, that will use a buffer with the size provided.
	 * If the specified file exists but it is a directory rather than a regular
	 * file, does not exist, or cannot be opened for any other reason then a
	 * {@link FileNotFoundException}  is thrown.
	 *
	 * @param  filePath  the path of the file to read
     *
	 * @param  bufferSize  the size of the  buffer to be generated
	 *
	 * @throws IOException  if the file does not exist, is a directory rather
	 *                      than a regular file, or for some other reason cannot
	 *                      be opened for reading
	 *
	 * @throws IllegalArgumentException  if {@code filePath} is null, or if
	 *                                   {@code bufferSize} isn't positive.
	 *
	 * @see   RandomAccessFile#RandomAccessFile(File, String)
	 */
	public BufferedRandomAccessFile(final String  filePath,
	                                final int     bufferSize)
	                         throws IOException
	{
		this((filePath != null) ? (new File(filePath)) : null, bufferSize);
	}

	/**
	 * Creates a new {@code BufferedRandomAccessFile} based on the file
	 * provided, that will use the default buffer size
	 * {@value #DEFAULT_BUFFER_SIZE_BYTES}.
	 * If the specified file exists but it is a directory rather than a regular
	 * file, does not exist, or cannot be opened for any other reason then a
	 * {@link FileNotFoundException} is thrown.
	 *
	 * @param  file  the file to read
	 *
	 * @throws IOException  if the file does not exist, is a directory rather
	 *                      than a regular file, or for some other reason cannot
	 *                      be opened for reading
	 *
	 * @throws IllegalArgumentException  if {@code file} is null.
	 *
	 * @see   RandomAccessFile#RandomAccessFile(File, String)
	 */
	public BufferedRandomAccessFile(final File  file) throws IOException
	{
		this(file, DEFAULT_BUFFER_SIZE_BYTES);
	}

	/**
	 * Creates a new {@code BufferedRandomAccessFile} based on the file
	 * provided, that will use a buffer with the size provided.
	 * If the specified file exists but it is a directory rather than a regular
	 * file, does not exist, or cannot be opened for any other reason then a
	 * {@link FileNotFoundException} is thrown.
	 *
	 * @param  file  the file to read
	 *
	 * @param  bufferSize  the size of the  buffer to be generated
	 *
	 * @throws IOException  if the file does not exist, is a directory rather
	 *                      than a regular file, or for some other reason cannot
	 *                      be opened for reading
	 *
	 * @throws IllegalArgumentException  if {@code file} is null, or if
	 *                                   {@code bufferSize} isn't positive.
	 *
	 * @see   RandomAccessFile#RandomAccessFile(File, String)
	 */
	public BufferedRandomAccessFile(final File  file,
	                                final int   bufferSize)
	                         throws IOException
	{
		this(file, bufferSize, null);
	}

	/**
	 * Internal version of {@link #BufferedRandomAccessFile(File, int)}, which
	 * validates the parameters and then opens the {@code file}; the
	 * {@code randomAccessFile} parameter only holds the newly opened instance
	 * while the super constructor is being called
	 */
	private BufferedRandomAccessFile(final File              file,
	                                 final int               bufferSize,
	                                 RandomAccessFile        randomAccessFile)
	                          throws IOException
	{
		// The super call must come first, so all setup happens inside its arguments, which Java
		// evaluates left to right. validateParams runs before the file is opened, so bad arguments
		// never open a file. The newly opened RandomAccessFile is stored in the parameter so it
		// can be kept in the final field once super returns.
		super(openFileAsInputStream(validateParams(file, bufferSize),
		                            randomAccessFile = new RandomAccessFile(file, READ_ONLY_MODE)),
		      bufferSize);
		// This is the same RandomAccessFile whose descriptor feeds the buffered stream, so seeking
		// it moves the position the stream reads from.
		this.randomAccessFile = randomAccessFile;
		this.bufferSize       = bufferSize;
		this.lastPosition     = 0;

		// Starts with an empty buffer, so the first read fills it from offset 0.
		resetBufferPositions();
	}

	/**
	 * Validates the parameters to be provided to this class' constructor
	 *
	 * @throws IllegalArgumentException  if {@code file} is null, or if
	 *                                   {@code bufferSize} isn't positive.
	 */
	private static Object validateParams(final File  file,
	                                     final int   bufferSize)
	{
		// Both checks throw before any file is opened, so a rejected argument leaves no descriptor
		// behind.
		if (file == null)
			throw new IllegalArgumentException("'file' cannot be null.");
		if (bufferSize <= 0)
			throw new IllegalArgumentException("'bufferSize' must be greater than zero.");
		// The return value carries nothing; it exists only so this call can sit in the super
		// argument list.
		return null;
	}

	/**
	 * The validation argument is ignored. Taking it forces validateParams to be evaluated before
	 * the RandomAccessFile is created.
	 */
	private static InputStream openFileAsInputStream(final Object              validation,
	                                                 final RandomAccessFile  file)
	                                       throws IOException
	{
		try
		{
			// The FileInputStream shares the RandomAccessFile's descriptor, and with it the file
			// position. This is what lets seek() redirect later buffered reads.
			return new FileInputStream(file.getFD());
		}
		catch (final Exception e)
		{
			// The constructor cannot complete, so no caller will ever close the RandomAccessFile.
			// It is closed here, and any close failure is attached as suppressed to the thrown
			// exception.
			final IOException ioe = new IOException("Error when creating FileInputStream from RandomAccessFile", e);
			// closes the file, keeping track of any exception
			try
			{
				file.close();
			}
			catch (final IOException eClose)
			{
				ioe.addSuppressed(eClose);
			}
			throw ioe;
		}
	}

	/**
	 * Closes this BufferedRandomAccessFile instance, finalizing operations in
	 * both the Stream provided by {@link BufferedInputStream} and also in the
	 * {@link RandomAccessFile} instance used internally
	 * <PR>
	 * If any error happens while closing both the finalization control exception
	 * instance will add the other exception(s) as suppressed
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException
	{
		// Both resources are always closed. The first failure becomes the thrown exception, and a
		// second failure is added to it as suppressed.
		IOException exceptionClosingStream = null;
		try
		{
			// Closes the FileInputStream built on the shared descriptor.
			super.close();
		}
		catch (final Exception e)
		{
			exceptionClosingStream = new IOException(e);
		}
		try
		{
			this.randomAccessFile.close();
		}
		catch (final Exception e)
		{
			if (exceptionClosingStream == null)
				exceptionClosingStream = new IOException(e);
			else
				exceptionClosingStream.addSuppressed(e);
		}
		if (exceptionClosingStream != null)
			throw exceptionClosingStream;
	}

	/**
	 * Returns the current offset in this file.
	 *
	 * @return     the offset from the beginning of the file, in bytes,
	 *             at which the next read occurs.
	 */
	public long getFilePointer() throws IOException
	{
		// The RandomAccessFile's own pointer runs ahead by the bytes buffered but not yet
		// consumed. For example, after one read() it may be at 8192 while this returns 1. So the
		// logical position is tracked separately.
		return this.lastPosition;
	}

	public FileDescriptor getFD() throws IOException
	{
		return this.randomAccessFile.getFD();
	}

	/**
	 * Returns the length of this file.
	 *
	 * @return     the length of this file, measured in bytes.
	 */
	public long length() throws IOException
	{
		return this.randomAccessFile.length();
	}

	/**
	 * Sets the file-pointer offset, measured from the beginning of this
	 * file, at which the next read occurs. Nothing is done if the offset
	 * is the same as the last known position.
	 *
	 * @param      position   the offset position, measured in bytes from the
	 *                   beginning of the file, at which to set the file
	 *                   pointer.
	 */
	public void seek(final long  position) throws IOException
	{
		// When the position is unchanged, the buffered bytes still match it, so they are kept.
		if (this.lastPosition == position)
			return;
	    // Seeking the RandomAccessFile first means that if the seek throws, the buffer and
	    // lastPosition are left unchanged.
	    this.randomAccessFile.seek(position);
		// Buffered bytes belong to the old offset, so they are discarded and the next read refills
		// from the new one.
		resetBufferPositions();
	    this.lastPosition = position;
	}

	/**
	 * Resets the internal Buffer on {@link BufferedInputStream} so that the
	 * stream returns data from the new pointer
	 */
	public void resetBufferPositions()
	{
		// pos == count marks the buffer as empty, so the next read calls fill() at the
		// descriptor's current position.
		this.pos   = 0;
		this.count = 0;
	}

	/**
	 * Gets the size defined for the {@link BufferedInputStream internal buffer}
	 * use when creating this instance
	 **/
	public int bufferSize()
	{
		return this.bufferSize;
	}

	/**
	 * See the general contract of the <code>read</code>
	 * method of <code>BufferedInputStream</code>.
	 *
	 * @return     the next byte of data, or <code>-1</code> if the end of the
	 *             stream is reached.
	 * @exception  IOException  if an I/O error occurs.
	 * @see        FilterInputStream#in
	 */
	@Override
	public synchronized int read() throws IOException
	{
		final int b = super.read();
		// End of file (-1) does not advance the position.
		if (b != -1)
			this.lastPosition++;
		return b;
	}

	/**
	 * Reads up to {@code bb.length} bytes into {@code bb}
	 */
	@Override
	public int read(final byte[] bb) throws IOException
	{
		// super.read(byte[]) delegates to read(byte[], int, int), which already updates lastPosition
		final int result = super.read(bb);
		return result;
	}

	/**
	 * Reads up to {@code len} bytes from the file into an array of bytes,
	 * keeping track of the current position.
	 *
	 * @param  buffer       the array of bytes to be populated
	 * @param  startIdx     starting offset in the buffer
	 * @param  len          number of bytes to be read
	 * @throws IOException  if an I/O error occurs.
	 * @return the total number of bytes read into the buffer, or
	 *         <code>-1</code> if there is no more data because the end of
	 *         the file has been reached.
	 */
	@Override
	public synchronized int read(final byte[]  buffer,
	                             final int     startIdx,
	                             final int     len)
	                      throws IOException
	{
		final int result = super.read(buffer, startIdx, len);
		// A -1 at end of file must not be added; a result of 0 adds nothing.
		if (result != -1)
			this.lastPosition += result;
		return result;
	}

	@Override
	public synchronized long skip(final long toSkip) throws IOException
	{
		// The superclass may skip fewer bytes than requested, so the position advances by the
		// actual count only.
		final long result = super.skip(toSkip);
		if (result > 0)
			this.lastPosition += result;

		return result;
	}

	@Override
	public synchronized void mark(final int readlimit)
	{
		super.mark(readlimit);
		this.markedPosition = this.lastPosition;
	}

	@Override
	public synchronized void reset() throws IOException
	{
		super.reset();
		this.lastPosition = this.markedPosition;
	}


	/**
	 * Reads four bytes, big-endian. For example, 00 00 01 02 gives 258.
	 */
	public int readInt() throws IOException
    {
        final int ch1 = read();
        final int ch2 = read();
        final int ch3 = read();
        final int ch4 = read();
        // read() returns -1 at end of file, so the OR is negative if any of the four reads hit the
        // end. Bytes read before that point have already advanced the position.
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4);
    }

}
