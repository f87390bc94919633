/*
 * Collects source file paths under one source Location and turns them into FileInfo objects for a
 * given target. The FileInfo list is built once, sorted from smallest to largest file, and reused
 * on later calls. The total size is also summed once and kept. asJson renders only FileInfo
 * objects already built by getFileInfos.
 */
package oracle.dbtools.transfer.file;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import oracle.dbtools.transfer.location.Location;

@JsonAutoDetect(fieldVisibility = com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility.ANY)
public class FileSet
{
	public FileSet()
	{
	}

	/**
	 * Each string is turned into a Path in iteration order; duplicates are kept.
	 */
	public FileSet(Location location, Collection<String> files)
	{
		setLocation(location);
		for (String file : files)
		{
			add(file);
		}
	}

	private List<Path> paths = new ArrayList<Path>();
	
	@JsonIgnore
	private Location location;
	private long totalSize;

	public void add(String path)
	{
		paths.add(Paths.get(path));
	}

	public List<Path> getPaths()
	{
		return paths;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	/**
	 * The sum is kept in totalSize, with 0 meaning not computed, so paths added after a nonzero
	 * total are not counted.
	 */
	public long getTotalSize()
	{
		if (0 == totalSize)
		{
			for (Path path : getPaths())
			{
				totalSize += path.toFile().length();
			}
		}
		return totalSize;
	}

	/**
	 *  Comparator to sort files from smallest to largest length.
	 */
	private static Comparator<FileInfo> fileInfoSizeComparator = new Comparator<FileInfo>()
	{
		public int compare(FileInfo o1, FileInfo o2)
		{
			if (o1.getLength() < o2.getLength())
			{
				return -1;
			} else if (o1.getLength() > o2.getLength())
			{
				return 1;
			} else
			{
				return 0;
			}
		}
	};

	private List<FileInfo> fileInfos = new ArrayList<FileInfo>(); // Cached file infos for all paths.

	/**
	 * Exposes the files denoted by paths, sorted by length.<br>
	 * @param targetLocation location the files are transferred to.
	 * @param targetDir target directory under the target location.
	 * @return list of files denoted by paths.
	 */
	public List<FileInfo> getFileInfos(Location targetLocation, String targetDir)
	{
		// Compute and cache all file infos.
		if (fileInfos.isEmpty())
		{
			// Runs only while the cache is empty, so later calls ignore their targetLocation and
			// targetDir arguments and return the first list.
			for (Path path : getPaths())
			{
				FileInfo fileInfo = new FileInfo(path, getLocation(), targetLocation, targetDir);
				fileInfos.add(fileInfo);
			}
			// Sorts a copy as an array, then refills the same list object, so any caller already
			// holding this list sees the sorted order.
			FileInfo[] array = fileInfos.toArray(new FileInfo[]{});
			Arrays.sort(array, fileInfoSizeComparator);
			fileInfos.clear();
			fileInfos.addAll(Arrays.asList(array));
		} 
		return fileInfos;
	}
	
	public String asJson()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{')
		.append("\"fileInfos\":[\n")
		;
		String indent = "   ";
		boolean firstInfo = true;
		// Reads only the cached list, so before getFileInfos has been called this renders an empty
		// array.
		for (FileInfo info : fileInfos)
		{
			// Only the first line of each later FileInfo gets a leading comma; every other line
			// gets a space in its place.
			char pfx = (firstInfo ? ' ' : ',');
			String[] lines = info.asJson().split("\n");
			for (String line : lines)
			{
				sb.append(indent).append(pfx).append(line).append('\n');
				pfx = ' ';
			}
			firstInfo=false;
		}
		sb.append("]}");
		return sb.toString();
	}
}
