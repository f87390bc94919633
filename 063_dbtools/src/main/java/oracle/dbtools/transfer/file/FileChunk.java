/*
 * Describes one byte range of a source file to transfer, along with its name, target directory,
 * MD5 digest and transfer flags. When the range covers the whole file, naming, digest and stream
 * all come from the owning FileInfo. Otherwise they are requested from the source Location with
 * this chunk's offset and size.
 */
package oracle.dbtools.transfer.file;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.transfer.utility.MD5;
import oracle.dbtools.util.Logger;

@JsonAutoDetect(
		fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY)
public class FileChunk
{
	/**
	 * Marks the link back to the owning file, so Jackson can serialize the file's chunk list
	 * without looping back through each chunk.
	 */
	@JsonBackReference
	private FileInfo fileInfo;
	private String name; // Name for the transferred chunk (<fileName><suffix>)
	String targetDir;
	private long offset;
	private long size;
	private MD5 md5;
	private boolean transferred;
	private boolean chunkCheckRequested;
	
	/**
	 * Joins targetDir and getName() with no separator between them.
	 */
	@JsonIgnore
	public String getTargetPath()
	{
		return targetDir+getName();
	}
	
	/**
	 * Private no-argument constructor for Jackson, which fills the fields directly because field
	 * visibility is ANY.
	 */
	private FileChunk(){};
	
	public FileChunk(FileInfo fileInfo, String name, String targetDir, long offset, long size)
	{
		Logger.fine(getClass(), fileInfo+", "+name+", "+offset+", "+size);
		this.fileInfo=fileInfo;
		this.name=name;
		this.targetDir = targetDir;
		this.offset=offset;
		this.size=size;
		this.md5=null;
	}
	
	/**
	 * A chunk spanning the whole file keeps the file's own name; a partial chunk uses its suffixed
	 * name, such as "data.bin-aab".
	 */
	public String getName()
	{
		return (isCompleteFile() ? fileInfo.getPath().getFileName().toString() : name);
	}
	
	public String getMd5()
	{
		return (null==md5 ? null : md5.getValue());
	}

	/**
	 * Computes only once. A whole-file chunk reuses the file's digest, which FileInfo.getMd5 may
	 * calculate on this call; a partial chunk asks the source location to digest only its own
	 * range.
	 */
	public void calculateMd5()
	{
		if (null==md5)
		{
			if (isCompleteFile())
			{
				md5=new MD5(fileInfo.getMd5());
			} else
			{
				md5 = fileInfo.getSourceLocation().getMd5(fileInfo.getPath(), offset, size);
			}
		}
	}
	public boolean isTransferred()
	{
		return transferred;
	}
	public void setTransferred(boolean transferred)
	{
		this.transferred = transferred;
	}

	public InputStream asInputStream() throws IOException
	{
		if (isCompleteFile())
		{
			return fileInfo.asInputStream();
		} else
		{
			return fileInfo.getSourceLocation().asInputStream(fileInfo.getPath(), offset, size);
		}
	}
	public static String csvHeader()
	{
		return "Name,Offset,Size,md5";
	}
	/**
	 * Uses the raw name field, not getName(). Before calculateMd5 the digest column holds the text
	 * null inside quotes.
	 */
	public String csvRow()
	{
		return
				'"'
				+name
				+"\","+offset
				+","+size
				+",\""+(null==md5 ? null : md5.getValue())
				+'"';
	}
	/**
	 * Before calculateMd5 the md5 value is an empty string rather than null.
	 */
	public String asJson()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{')
			.append("\"name\":\"").append(FileInfo.jsonEscape(name)).append('"')
			.append(',')
			.append("\"offset\":").append(offset)
			.append(',')
			.append("\"size\":").append(size)
			.append(',')
			.append("\"md5\":\"").append(null==md5 ? "" : md5.getValue()).append('"')
			.append('}');
		return sb.toString();
	}
	public long getSize()
	{
		return size;
	}

	/**
	 * Example: a 5 MB file in one chunk has offset 0 and size equal to its length, so it counts as
	 * complete.
	 */
	private boolean isCompleteFile()
	{
		return offset == 0 && size == fileInfo.getLength();
	}

	public FileInfo getFileInfo()
	{
		return fileInfo;
	}
	public void setChunkCheckRequested(boolean flag)
	{
		chunkCheckRequested = flag;
	}
	public boolean isChunkCheckRequested()
	{
		return chunkCheckRequested;
	}

}
