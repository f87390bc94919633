package oracle.spatial.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a shapefile: the main file (.shp) with its header (shape type, extent in x, y, z and
 * measure) and its records, found through the index file (.shx). Header and index numbers are
 * big-endian, shape contents little-endian.
 */
public class ShapefileReaderJGeom implements AutoCloseable
{
  /** Measure values below this are "no data". */
  static final double NO_DATA = -1.0E38;

  private final RandomAccessFile shp;
  private final RandomAccessFile shx;
  private final int shpFileType;
  private final double minX, minY, maxX, maxY, minZ, maxZ, minMeasure, maxMeasure;
  private final int numRecords;

  /**
   * Opens name.shp and name.shx; the name may be given with or without the .shp extension.
   */
  public ShapefileReaderJGeom(String shapefileName) throws IOException
  {
    String base = shapefileName.endsWith(".shp") ? shapefileName.substring(0, shapefileName.length() - 4) : shapefileName;
    RandomAccessFile shpFile = new RandomAccessFile(base + ".shp", "r");
    RandomAccessFile shxFile;
    try {
      shxFile = new RandomAccessFile(base + ".shx", "r");
    } catch (IOException ex) {
      shpFile.close();
      throw ex;
    }
    shp = shpFile;
    shx = shxFile;
    byte[] header = new byte[100];
    try {
      shp.readFully(header);
    } catch (IOException ex) {
      try {
        close();
      } catch (IOException c) {
        ex.addSuppressed(c);
      }
      throw ex;
    }
    ByteBuffer h = ByteBuffer.wrap(header);
    if (h.getInt(0) != 9994) {
      close();
      throw new IOException(base + ".shp is no shapefile");
    }
    h.order(ByteOrder.LITTLE_ENDIAN);
    shpFileType = h.getInt(32);
    minX = h.getDouble(36);
    minY = h.getDouble(44);
    maxX = h.getDouble(52);
    maxY = h.getDouble(60);
    minZ = h.getDouble(68);
    maxZ = h.getDouble(76);
    minMeasure = h.getDouble(84);
    maxMeasure = h.getDouble(92);
    numRecords = (int) ((shx.length() - 100) / 8);
  }

  /** Reverses the byte order of len bytes at offset, in place. */
  public static void swapBytes(byte[] buf, int offset, int len)
  {
    for (int i = 0, j = len - 1; i < j; i++, j--) {
      byte b = buf[offset + i];
      buf[offset + i] = buf[offset + j];
      buf[offset + j] = b;
    }
  }

  /**
   * Number of ordinates per point the geometries get: 2 for plain shapes, 3 for measured (M)
   * shapes, and for shapes with Z 3, or 4 when they carry measures (maxMeasure not NaN and
   * above the no-data bound).
   */
  public static int getShpDims(int shpFileType, double maxMeasure)
  {
    switch (shpFileType) {
      case 11: case 13: case 15: case 18: case 31:
        return (Double.isNaN(maxMeasure) || maxMeasure <= NO_DATA) ? 3 : 4;
      case 21: case 23: case 25: case 28:
        return 3;
      default:
        return 2;
    }
  }

  public int getShpFileType() { return shpFileType; }
  public double getMinX() { return minX; }
  public double getMaxX() { return maxX; }
  public double getMinY() { return minY; }
  public double getMaxY() { return maxY; }
  public double getMinZ() { return minZ; }
  public double getMaxZ() { return maxZ; }
  public double getMinMeasure() { return minMeasure; }
  public double getMaxMeasure() { return maxMeasure; }

  public int numRecords() { return numRecords; }

  /** The content of record i (0-based): its shape type, then the shape, little-endian. */
  public byte[] getGeometryBytes(int i) throws IOException
  {
    byte[] entry = new byte[8];
    shx.seek(100 + 8L * i);
    shx.readFully(entry);
    ByteBuffer e = ByteBuffer.wrap(entry);
    long offset = 2L * e.getInt(0);
    int length = 2 * e.getInt(4);
    byte[] content = new byte[length];
    shp.seek(offset + 8);
    shp.readFully(content);
    return content;
  }

  @Override
  public void close() throws IOException
  {
    try {
      shp.close();
    } finally {
      shx.close();
    }
  }
}
