/*
 * Represents one file to transfer: its path, its source and target locations, its target
 * directory, its cached length and digest, and the chunks it is split into. Chunks are built
 * lazily from the file length, and each gets a unique suffixed name. Progress listeners are stored
 * here and passed on to the progress monitor once one is attached, whether they were added before
 * or after. The class can also render itself with its chunks as CSV or JSON.
 */
package oracle.dbtools.transfer.file;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.task.TransferTaskProgressListener;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.MD5;
import oracle.dbtools.util.Logger;

@JsonAutoDetect(
		fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY)
public class FileInfo
{
	private Path path;
	
	@JsonIgnore
	private Location sourceLocation;

	@JsonIgnore
	private Location targetLocation;

	private String targetDir; // Target directory under targetLocation

	@JsonManagedReference
	private List<FileChunk> fileChunks;

	/**
	 * Default chunk size of 10 MiB (10485760 bytes), used by getFileChunks; it is public and
	 * static, so changing it affects every file that builds its chunks afterward.
	 */
	private static long TEN_MB = 10*1024*1024;
	public static long CHUNK_SIZE = TEN_MB;

	private MD5 md5;

	private boolean transferred;

	private long length;

	private FileInfo(){};

	public FileInfo(Path path, Location sourceLocation, Location targetLocation, String targetDir)
	{
		Logger.info(getClass(), path.toString()+", "+targetLocation);
		this.path=path;
		this.sourceLocation=sourceLocation;
		this.targetLocation=targetLocation;
		this.targetDir = targetDir;
		fileChunks=new ArrayList<FileChunk>();
		md5=new MD5();
	}

	public Path getPath()
	{
		return path;
	}
	public Location getSourceLocation()
	{
		return sourceLocation;
	}
	public Location getTargetLocation()
	{
		return targetLocation;
	}

	public String getTargetDir()
	{
		return targetDir;
	}
	public long getLength()
	{
		// A length of 0 is treated as not yet read, so a zero-length file is queried from disk on
		// every call.
		if (0 == length)
		{
			length=path.toFile().length();
		}
		return length;
	}
	/**
	 * Chunks are created on first access. A zero-length file gets no chunks, so the list stays
	 * empty.
	 */
	public List<FileChunk> getFileChunks()
	{
		if (fileChunks.isEmpty())
		{
			initFileChunks(CHUNK_SIZE);
		}
		return fileChunks;
	}
	/**
	 * Adds to the existing list without clearing it, so calling this after chunks exist appends a
	 * second set.
	 */
	public void initFileChunks(long chunkSize)
	{
		long length = getLength();
		// A negative size asks for one chunk covering the whole file; the max with 1 keeps the
		// divisor nonzero for an empty file.
		if (chunkSize < 0 )
		{
			chunkSize = Math.max(length, 1);
		}
		// Ceiling division. Example: a 25 MiB file with 10 MiB chunks gives 2 full chunks plus 1
		// for the remainder, at offsets 0, 10 and 20 MiB, with the last one 5 MiB long.
		int chunkCount = (int)(length / chunkSize);
		if (length % chunkSize != 0)
		{
			chunkCount++;
		}

		String prefix = path.getFileName().toString();

		for (int i=0; i<chunkCount; i++)
		{
			String name = prefix + getSuffix(i);
			long offset = chunkSize*i;
			long size = 0;
			if (i < chunkCount-1)
			{
				size = chunkSize;
			} else
			{
				size = length - offset;
			}
			fileChunks.add(new FileChunk(this, name, targetDir, offset, size));
		}
	}

	public final static char SUFFIX_SEPARATOR = '-';
	/*
	 * Computes a unique suffix per file chunk, e.g. "-aab".
	 */
	private String getSuffix(int i)
	{
		// Encodes i in base 25 with letters from 'a' upward, the last character being the least
		// significant. Example: i=27 gives 27%25=2 → 'c', then 1 → 'b', then 0 → 'a', so the
		// suffix is "-abc".
		assert i < 25*25*25;
		char[] charSeq = new char[4];
		charSeq[0]=SUFFIX_SEPARATOR;
		charSeq[3] = (char)(i%25 + 97);
		i /= 25;
		charSeq[2] = (char)(i % 25 + 97);
		i /= 25;
		charSeq[1] = (char)(i % 25 + 97);
		return new String(charSeq);
	}

	private static DecimalFormat df = new DecimalFormat("#0.0000");
	/**
	 * The digest is calculated from the whole file only once, but the elapsed time is logged on
	 * every call.
	 */
	public String getMd5()
	{
		long start = System.nanoTime();
		if (md5.getValue() == null)
		{
			md5.calculate( getPath().toString() );
		}
		double elapsed = (System.nanoTime() - start) /1000000000.0d;
		oracle.dbtools.util.Logger.info(getClass(), df.format(elapsed)+" seconds");
		return md5.getValue();
	}

	public boolean isTransferred()
	{
		return transferred;
	}

	public void setTransferred(boolean transferred)
	{
		this.transferred = transferred;
	}
	
	public static String csvHeader()
	{
		return "Name,Path,md5";
	}
	public String csvRow()
	{
		return
				'"'
				+path.getFileName().toString()
				+"\",\""+path.toString()
				+"\",\""+getMd5()
				+'"';
	}

	public String asJson()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{')
			.append("\"name\":\"").append(jsonEscape(path.getFileName().toString())).append('"')
			.append(',')
			.append("\"path\":\"").append(jsonEscape(path.toString())).append('"')
			.append(',')
			.append("\"targetDir\":\"").append(jsonEscape(targetDir)).append('"')
			.append(',')
			.append("\"transferred\":").append(transferred)
			.append(',')
			.append("\"md5\":\"").append(getMd5()).append('"')
			.append("\n,")
			.append("\"fileChunks\":[\n")
		;
		// The first chunk's lines are indented with four spaces and later chunks begin with "
		// ,", which puts the separating comma at the start of each later chunk.
		String prefix = "    ";
		for (FileChunk chunk : getFileChunks())
		{
			String[] lines = chunk.asJson().split("\n");
			for (String line : lines)
			{
				sb.append(prefix).append(line).append('\n');
			}
			prefix = "   ,";
		}
		sb.append("]}");
		return sb.toString();
	}
	static String jsonEscape(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
		{
			if (c == '"' || c == '\\')
			{
				sb.append('\\').append(c);
			} else if (c < 0x20)
			{
				sb.append(String.format("\\u%04x", (int)c));
			} else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	public InputStream asInputStream() throws FileNotFoundException
	{
		return new BufferedInputStream(new FileInputStream(path.toString()), 13);
	}

	/**
	 * Listeners are kept here even when no monitor is attached, so they can be handed on later.
	 */
	private List<TransferTaskProgressListener> listeners = new ArrayList<TransferTaskProgressListener>();
	private TransferTaskProgressMonitor progressMonitor;
	/**
	 * Adds a {@link TransferTaskProgressListener} to the list of the actively attached listeners.
	 * @param listener the transfer task progress listener to add.
	 * @see #removeListener(TransferTaskProgressListener)
	 */
	public void addListener(TransferTaskProgressListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
		if (null != progressMonitor)
		{
			progressMonitor.addListener(listener); 
		}
	}
	/**
	 * Removes a {@link TransferTaskProgressListener} from the the list of the actively attached listeners.
	 * @param listener the transfer task progress listener to remove.
	 * @see #addListener(TransferTaskProgressListener)
	 */
	public void removeListener(TransferTaskProgressListener listener)
	{
		listeners.remove(listener);
		if (null != progressMonitor)
		{
			progressMonitor.removeListener(listener);
		}
	}

	/**
	 * @return the {@link TransferTaskProgressMonitor} to which the current task 
	 * FileInfo is associated or <code>null</code> if none was attached, yet.
	 */
	public TransferTaskProgressMonitor getProgressMonitor()
	{
		return progressMonitor;
	}
	/**
	 * Every stored listener is added to the new monitor. Setting null detaches the monitor but
	 * keeps the stored listeners.
	 */
	public void setProgressMonitor(TransferTaskProgressMonitor progressMonitor)
	{
		this.progressMonitor=progressMonitor;
		// Dispatch pending listeners (which were added before, when not attached to a progress monitor.)
		if (null != progressMonitor)
		{
			for (TransferTaskProgressListener listener : listeners)
			{
				progressMonitor.addListener(listener);
			}
		}
	}

}
