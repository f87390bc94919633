package oracle.spatial.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Reading side of the LAS loaders (Las2SqlLdrIndep): the points of a LAS file, taken a buffer at a
 * time and handed out in ascending Hilbert order of their (x, y) position.
 */
public class Las2SqlLdr {

  /**
   * The point records of one LAS file (public header block, then fixed-length records whose first
   * three fields are the scaled integer X, Y and Z, all little-endian).
   */
  public static class LasFileStream {
    /** Milliseconds spent reading records. */
    public long m_totalReadingTime;

    private final RandomAccessFile m_file;
    private final int m_recordLength;
    private final long m_numPoints;
    private long m_pointsRead;
    private final double m_scaleX, m_scaleY, m_scaleZ;
    private final double m_offsetX, m_offsetY, m_offsetZ;
    final long m_rawMinX, m_rawMinY;

    public LasFileStream(String lasFileName) throws IOException {
      m_file = new RandomAccessFile(lasFileName, "r");
      byte[] header = new byte[227];
      try {
        m_file.readFully(header);
      } catch (IOException e) {
        m_file.close();
        throw e;
      }
      ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
      if (h.get(0) != 'L' || h.get(1) != 'A' || h.get(2) != 'S' || h.get(3) != 'F') {
        m_file.close();
        throw new IOException(lasFileName + " is no LAS file");
      }
      long pointOffset = h.getInt(96) & 0xFFFFFFFFL;
      m_recordLength = h.getShort(105) & 0xFFFF;
      m_numPoints = h.getInt(107) & 0xFFFFFFFFL;
      m_scaleX = h.getDouble(131);
      m_scaleY = h.getDouble(139);
      m_scaleZ = h.getDouble(147);
      m_offsetX = h.getDouble(155);
      m_offsetY = h.getDouble(163);
      m_offsetZ = h.getDouble(171);
      m_rawMinX = Math.round((h.getDouble(187) - m_offsetX) / m_scaleX);
      m_rawMinY = Math.round((h.getDouble(203) - m_offsetY) / m_scaleY);
      m_file.seek(pointOffset);
    }

    public long getNumPointsRemaining() {
      return m_numPoints - m_pointsRead;
    }

    /** Reads up to max records into new points; fewer at the end of the file. */
    PointData.SinglePoint[] read(int max) throws IOException {
      long t0 = System.currentTimeMillis();
      int n = (int) Math.min(max, getNumPointsRemaining());
      byte[] records = new byte[n * m_recordLength];
      m_file.readFully(records);
      ByteBuffer b = ByteBuffer.wrap(records).order(ByteOrder.LITTLE_ENDIAN);
      PointData.SinglePoint[] points = new PointData.SinglePoint[n];
      for (int i = 0; i < n; i++) {
        int at = i * m_recordLength;
        int x = b.getInt(at), y = b.getInt(at + 4), z = b.getInt(at + 8);
        PointData.SinglePoint p = new PointData.SinglePoint();
        p.m_x = x * m_scaleX + m_offsetX;
        p.m_y = y * m_scaleY + m_offsetY;
        p.m_z = z * m_scaleZ + m_offsetZ;
        p.m_hilbert = Hilbert.hilbert_xy2d(1L << 31, x - m_rawMinX, y - m_rawMinY);
        points[i] = p;
      }
      m_pointsRead += n;
      if (getNumPointsRemaining() == 0) {
        m_file.close();
      }
      m_totalReadingTime += System.currentTimeMillis() - t0;
      return points;
    }
  }

  /**
   * The buffered points of a LAS file, sorted by Hilbert value; each load keeps the points not yet
   * taken and adds up to a buffer's worth from the file.
   */
  public static class PointData {
    /** One point: its coordinates and its Hilbert value. */
    public static class SinglePoint {
      public double m_x, m_y, m_z;
      public long m_hilbert;

      void copyTo(SinglePoint p) {
        p.m_x = m_x;
        p.m_y = m_y;
        p.m_z = m_z;
        p.m_hilbert = m_hilbert;
      }
    }

    /** The extent (minimum bounding rectangle) of the points of a block. */
    public static class MBR {
      public double m_minX, m_minY, m_maxX, m_maxY;

      public void initMBR(SinglePoint p) {
        m_minX = m_maxX = p.m_x;
        m_minY = m_maxY = p.m_y;
      }

      public void updateMBR(SinglePoint p) {
        m_minX = Math.min(m_minX, p.m_x);
        m_minY = Math.min(m_minY, p.m_y);
        m_maxX = Math.max(m_maxX, p.m_x);
        m_maxY = Math.max(m_maxY, p.m_y);
      }
    }

    public final LasFileStream m_lasFileStream;
    public boolean m_morePointsToReadFromLasFile;
    /** Milliseconds spent sorting. */
    public long m_totalSortingTime;

    private final int m_readBufferSize;
    private SinglePoint[] m_points = new SinglePoint[0];
    private int m_next;

    public PointData(int readBufferSize, String lasFileName) throws IOException {
      m_readBufferSize = readBufferSize;
      m_lasFileStream = new LasFileStream(lasFileName);
      loadMoreFromLas();
    }

    public int getNumPointsRemaining() {
      return m_points.length - m_next;
    }

    /** Takes the remaining point with the lowest Hilbert value into p. */
    public void subtractPointWithLowestHilbert(SinglePoint p) {
      m_points[m_next++].copyTo(p);
    }

    public void loadMoreFromLas() throws IOException {
      SinglePoint[] read = m_lasFileStream.read(m_readBufferSize);
      SinglePoint[] all = Arrays.copyOfRange(m_points, m_next, m_points.length + read.length);
      System.arraycopy(read, 0, all, m_points.length - m_next, read.length);
      long t0 = System.currentTimeMillis();
      Arrays.sort(all, Comparator.comparingLong((SinglePoint p) -> p.m_hilbert));
      m_totalSortingTime += System.currentTimeMillis() - t0;
      m_points = all;
      m_next = 0;
      m_morePointsToReadFromLasFile = m_lasFileStream.getNumPointsRemaining() > 0;
    }
  }
}
