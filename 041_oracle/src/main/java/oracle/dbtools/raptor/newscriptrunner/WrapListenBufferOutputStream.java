package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Writes everything to a list of buffered output streams, so the main stream
 * can be replaced (e.g. when spooling starts or stops) while the other streams
 * in the list keep receiving the output.
 */
public class WrapListenBufferOutputStream extends BufferedOutputStream {
    /**
     * The current main stream; it is also kept in m_alout, which receives every write.
     */
    private BufferedOutputStream m_out = null;
    private ArrayList<BufferedOutputStream> m_alout = new ArrayList<BufferedOutputStream>();
    private File m_fileOutput = null;
    private boolean m_removeForcePrint = false;
    private ScriptRunnerContext ctx = null;
    private ByteArrayOutputStream blankStore = null;
	private BufferedOutputStream blankBuff = null;

   	/**
   	 * Text passed through trimming is decoded and re-encoded in this encoding.
   	 */
   	private static String ENCODING = "UTF-8";
   	/**
   	 * False while spaces or tabs are held back; trimming then has to carry on for later writes, so
   	 * spaces split across writes are not lost.
   	 */
   	private boolean bufferEmpty = true;
   	/**
   	 * Trailing bytes of a multi-byte character not yet complete; decoded with the next write.
   	 */
   	private byte[] pendingBytes = new byte[0];
    
	public WrapListenBufferOutputStream(OutputStream out) {
		super(new BufferedOutputStream(new ByteArrayOutputStream()));
		assert out instanceof BufferedOutputStream;
		m_out = (BufferedOutputStream)out;
		addToList((BufferedOutputStream)out);		
	}

	public WrapListenBufferOutputStream(OutputStream out, int size) {
		super(new BufferedOutputStream(new ByteArrayOutputStream()), size);
		assert out instanceof BufferedOutputStream;
		m_out = (BufferedOutputStream)out;
		addToList((BufferedOutputStream)out);		
	}

    public WrapListenBufferOutputStream(OutputStream out, ScriptRunnerContext ctx) {
		super(new BufferedOutputStream(new ByteArrayOutputStream()));
		assert out instanceof BufferedOutputStream;
		m_out = (BufferedOutputStream)out;
		addToList((BufferedOutputStream)out);
        this.ctx = ctx;
	}
    
	public BufferedOutputStream getMainStream() {
		return m_out;
	}
    /*
     * When output is suppressed in a nested script, only the spool buffer
     * (or a stream that is the spool buffer) is written to.
     */
    private boolean doIWrite(BufferedOutputStream str) {
    	// Inside a nested script with output suppressed, only the spool buffer still receives
    	// output.
    	if (ctx!=null && !ctx.getTopLevel() && ctx.isOutputSupressed()) {
    		BufferedOutputStream bs = (BufferedOutputStream)ctx.getProperty("Spool.out.buffer");
    		return bs!=null && (this.equals(bs)||str.equals(bs));
    	}
    	return true;
    }
	public void replaceMainStream(BufferedOutputStream out) throws IOException {
		if (m_out.equals(out)) {
			return;
		} else {
			// Pending output is flushed to the old stream before it leaves the list, so it still
			// reaches that stream.
			flush();
			removeFromList(m_out);			
			addToList(out);
			m_out = out;
		}
	}
	    
	public void addToList(BufferedOutputStream out) {
		m_alout.add(out);
	}
	
	public boolean removeFromList(BufferedOutputStream out) {
		return m_alout.remove(out);
	}
	
	@Override
	public void flush() throws IOException {
		// Every stream is flushed even if one fails; only the last failure is rethrown.
		IOException except = null;

		for (BufferedOutputStream out : m_alout) {
			try {
				out.flush();
			} catch (IOException ioe) {
				except = ioe;
			}	
		}

		if (except != null) {
			throw except;
		}
	}
	
	
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException { 
	      if (length == 0) {
	    	  // nothing to write
	    	  return;
	      }

	      // now we need to strip out the trailing spaces (only for the spool file)
		if (ctx != null && ctx.getProperty("script.runner.settrimspool") != null 
			&& Boolean.valueOf(ctx.getProperty("script.runner.settrimspool").equals(Boolean.TRUE)) &&
				ctx.getProperty("Spool.out.buffer")!= null && 
				ctx.getProperty("Spool.out.buffer").equals(this) || !bufferEmpty) {
			if (blankStore == null) blankStore = new ByteArrayOutputStream();
			if (blankBuff == null) blankBuff = new  BufferedOutputStream(blankStore);

			String ch;
			StringBuffer realout = new StringBuffer("");
			// Bytes of an incomplete trailing character are kept back and decoded with the next write.
			byte[] writeBuff = new byte[pendingBytes.length + length];
			System.arraycopy( pendingBytes, 0, writeBuff, 0, pendingBytes.length );
			System.arraycopy( buffer, offset, writeBuff, pendingBytes.length, length );

			CharsetDecoder decoder = Charset.forName(ENCODING).newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
			ByteBuffer inBytes = ByteBuffer.wrap(writeBuff);
			CharBuffer chars = CharBuffer.allocate(writeBuff.length);
			decoder.decode(inBytes, chars, false);
			pendingBytes = Arrays.copyOfRange(writeBuff, inBytes.position(), writeBuff.length);
			chars.flip();
			String bufferstr = chars.toString();
			int charPos = 0;
			while (charPos < bufferstr.length() ) {
				ch = bufferstr.substring(charPos,charPos+1); 
				switch(ch) {
				case " ":
				case "\t":
					bufferEmpty = false;
					blankStore.write(ch.getBytes(Charset.forName(ENCODING)));
					break;
				case "\r":
				case "\n":
					// throw away what is in the blankbuffer..
				    blankStore = new ByteArrayOutputStream();
					blankBuff = new  BufferedOutputStream(blankStore);

					realout.append(ch);
					bufferEmpty = true;
					break;
				default:
					// Any other character first releases the held spaces, so blanks inside a line
					// are kept.
					blankBuff.flush();
					byte[] outbytes = blankStore.toByteArray();
					blankStore = new ByteArrayOutputStream();
					blankBuff = new  BufferedOutputStream(blankStore);
					
					// if something written that is not space/tab/newline or return pickup what's in the blank buffer
					bufferEmpty = true;
					// move the spaces ...
					if (outbytes.length>0) realout.append(new String(outbytes,ENCODING));
					realout.append(ch);
					break;
				}
				charPos++;
			}
			
			// put input subset...
			if (realout.length() > 0) {
				byte[] outbytes = realout.toString().getBytes(Charset.forName(ENCODING));
				reallywrite(outbytes,0,outbytes.length);
			}
		} else {
			reallywrite(buffer,offset,length);			
		}
	}
	
	public void reallywrite(byte[] buffer, int offset, int length) throws IOException {
		// The first failing stream stops the loop, so the streams after it do not get this write.
		for (BufferedOutputStream out : m_alout) {
			IOException except = null;
	
			try {
				if (doIWrite(out)) out.write(buffer, offset, length);
			} catch (IOException ioe) {
				except = ioe;
			}
	
			if (except != null) {
				throw except;
			}
		}

	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] {(byte)b},0,1);
	}
	
	@Override
	public void close() throws IOException {
		IOException except = null;

		for (BufferedOutputStream out : m_alout) {
			try {
				out.close();
			} catch (IOException ioe) {
				except = ioe;
			}	
		}

		if (except != null) {
			throw except;
		}
	}
	
	@Override
	public void write(byte[] buffer) throws IOException {
		// Only this overload checks for a user interrupt in command-line mode.
		checkForExit();

		if (ctx != null && ctx.getProperty("script.runner.settrimspool") != null 
				&& Boolean.valueOf(ctx.getProperty("script.runner.settrimspool").equals(Boolean.TRUE)) &&
					ctx.getProperty("Spool.out.buffer")!= null && 
					ctx.getProperty("Spool.out.buffer").equals(this) || !bufferEmpty) {
			
			// When set, the force-print marker buffers are dropped and not written.
			if (!m_removeForcePrint || (!Arrays.equals("force_print".getBytes("UTF8"), buffer) &&
					!Arrays.equals(ScriptRunner.FORCE_PRINT_BYTES, buffer))) {
					write(buffer,0,buffer.length);
			}
		} else {
			for (BufferedOutputStream out : m_alout) {
			IOException except = null;		

			try {			// Take out strings we put in to force printing so that we can strip out the empty lines
				if ((!m_removeForcePrint || (!Arrays.equals("force_print".getBytes("UTF8"), buffer) && !Arrays.equals(ScriptRunner.FORCE_PRINT_BYTES, buffer))) && doIWrite(out))									
					out.write(buffer);
				} catch (IOException ioe) {
					except = ioe;
				}
		
				if (except != null) {
					throw except;
				}
			}
		}	
	}
	
	/**
	 * Check to see if we are in command line mode and ctx was interrupted by user.
	 * 
	 * @throws IOException
	 */
	private void checkForExit() throws IOException {
		if (ctx != null && ctx.isCommandLine() && ctx.isInterrupted()) {
			throw new InterruptedIOException();
		}
	}

	
	public File getFileOutput() {
		return m_fileOutput;
	}

	public void setFileOutput(File fileOutput) {
		this.m_fileOutput = fileOutput;
	}

	public boolean isRemoveForcePrint() {
		return m_removeForcePrint;
	}

	public void setRemoveForcePrint(boolean removeForcePrint) {
		this.m_removeForcePrint = removeForcePrint;
	}

}
