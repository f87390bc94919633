/*
 * Loads points from a LAS file into a point-cloud block table over JDBC. main parses ten
 * positional arguments, opens a connection with auto-commit off and calls loadLasIntoBlockTable.
 * That method pulls points one at a time from Las2SqlLdr.PointData, packs them into a reused
 * buffer of 32 bytes per point, and inserts one row per block holding its bounding rectangle and a
 * BLOB of the packed points. A block is closed when it is full, when no points remain, or when the
 * Hilbert values jump, and each block takes its id from a sequence. The second overload runs the
 * same load over the default in-database connection.
 */
package oracle.spatial.util;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Las2SqlLdrIndep {

  public static void main(String[] args) throws SQLException {
    // Arguments are positional and their count is not checked, so fewer than ten throws
    // ArrayIndexOutOfBoundsException; the numeric ones are parsed later with Integer.parseInt,
    // which throws NumberFormatException on bad text.
    String objId = args[0];
    String tableName = args[1];
    String sequenceName = args[2];
    String lasFileName = args[3];
    String pointsPerBlock = args[4];
    String url = args[5];
    String user = args[6];
    String password = args[7];
    String readBufferSize = args[8];
    String commitInterval = args[9];

    System.out.printf("Connecting to %s...\n", url);
    Connection conn = DriverManager.getConnection(url, user, password);
    // Auto-commit is off so that loadLasIntoBlockTable decides when to commit, by its block
    // interval and by a final commit.
    conn.setAutoCommit(false);

    System.out.println(
      "Commit Interval: "
        + commitInterval + " blocks, "
        + pointsPerBlock + " points each");

    long t0 = System.currentTimeMillis();

    loadLasIntoBlockTable(
      Integer.parseInt(objId),
      tableName,
      sequenceName,
      lasFileName,
      Integer.parseInt(pointsPerBlock),
      Integer.parseInt(readBufferSize),
      conn,
      Integer.parseInt(commitInterval));

    long t1 = System.currentTimeMillis();

    System.out.printf("Time elapsed......................... %,8.3f s\n", (t1 - t0) / 1000.0);
  }

  private static PreparedStatement prepareInsertStm(Connection conn, String tableName)
    throws SQLException
  {
    // Bind order is 1 obj_id, 2 blk_id, 3 to 6 the min X, min Y, max X and max Y corners of an
    // optimized rectangle (element info 1, 1003, 3), 7 num_points, 8 num_unsorted_points and 9 the
    // points BLOB; blk_domain and pt_sort_dim are null, and both resolutions are fixed at 1.
    return
      conn.prepareStatement(
        "  insert into " + Util.enquoteNameSQLName(conn, tableName) + " ("                     + "\n" +
        "    obj_id,"                                                                          + "\n" +
        "    blk_id,"                                                                          + "\n" +
        "    blk_extent,"                                                                      + "\n" +
        "    blk_domain,"                                                                      + "\n" +
        "    pcblk_min_res,"                                                                   + "\n" +
        "    pcblk_max_res,"                                                                   + "\n" +
        "    num_points,"                                                                      + "\n" +
        "    num_unsorted_points,"                                                             + "\n" +
        "    pt_sort_dim,"                                                                     + "\n" +
        "    points)"                                                                          + "\n" +
        "  values ("                                                                           + "\n" +
        "    ?,"                                                                               + "\n" +
        "    ?,"                                                                               + "\n" +
        "    sdo_geometry("                                                                    + "\n" +
        "      2003,"                                                                          + "\n" +
        "      null,"                                                                          + "\n" +
        "      null,"                                                                          + "\n" +
        "      sdo_elem_info_array(1, 1003, 3),"                                               + "\n" +
        "      sdo_ordinate_array(?, ?, ?, ?)),"                                               + "\n" +
        "    null,"                                                                            + "\n" +
        "    1,"                                                                               + "\n" +
        "    1,"                                                                               + "\n" +
        "    ?,"                                                                               + "\n" +
        "    ?,"                                                                               + "\n" +
        "    null,"                                                                            + "\n" +
        "    ?)");
  }

  public static void loadLasIntoBlockTable(
    int objId,
    String tableName,
    String sequenceName,
    String lasFileName,
    int pointsPerBlock,
    int readBufferSize,
    Connection conn,
    int commitInterval)
  {
    try (PreparedStatement stmPreRead = conn.prepareStatement("select " + Util.enquoteNameSQLName(conn, sequenceName) + ".NEXTVAL from dual");
         PreparedStatement stmInsert = prepareInsertStm(conn, tableName)) {
      boolean splitBlock = false;
      int blkId = 0;
      // 32 bytes per point: x, y, z as doubles, block id and point number as ints
      byte[] writeArray = new byte[pointsPerBlock * 32];
      Las2SqlLdr.PointData.MBR MBR = new Las2SqlLdr.PointData.MBR();
      Las2SqlLdr.PointData points = new Las2SqlLdr.PointData(readBufferSize, lasFileName);

      // minHilbert holds the first Hilbert value of the current block and prevHilbert holds that
      // of the point before the current one; -1 marks that there is none yet.
      long minHilbert = -1,
              maxHilbert = -1,
              prevHilbert = -1;

      // how long does it take to write a block to the Orace table?
      long t0 = System.currentTimeMillis();
      long totalWritingTime = 0;
      Las2SqlLdr.PointData.SinglePoint secondArray = new Las2SqlLdr.PointData.SinglePoint();
      // i is the zero-based slot of the current point within the current block; after a flush it
      // is set to -1, and the increment at the loop end brings it back to 0.
      int numBlocks = 0, totalPoints = 0, i = 0;
      while (points.getNumPointsRemaining() > 0) {
        // prevHilbert must be read before the next point overwrites secondArray.
        prevHilbert = secondArray.m_hilbert;
        points.subtractPointWithLowestHilbert(secondArray);
        if (i == 0) {
          MBR.initMBR(secondArray);
          minHilbert = secondArray.m_hilbert;
          prevHilbert = -1; //avoid checking for hilbert gaps in first point
          // Each new block takes its id from the sequence; numBlocks counts only blocks whose
          // query returned a row, and it drives the commit interval.
          ResultSet pre_rs = stmPreRead.executeQuery();
          if (pre_rs.next()) {
            blkId = pre_rs.getInt(1);
            numBlocks++;
          }
        } else {
          MBR.updateMBR(secondArray);
        }
        // The stored point number is i + 1, so points are numbered from 1 within each block.
        writePointToByteArray(
          writeArray, i * 32,
          secondArray.m_x, secondArray.m_y, secondArray.m_z,
          blkId, i + 1);

        // Example: with pointsPerBlock 1000, i must exceed 100; with minHilbert 500, prevHilbert
        // 600 and a current value of 1000, 500 exceeds 4 * 100, so the block splits. The current
        // point is already in writeArray, so it ends the block being flushed rather than starting
        // the next one. Requiring prevHilbert above minHilbert skips the test while the previous
        // distance is zero.
        if ((i > pointsPerBlock / 10)
          && (prevHilbert - minHilbert > 0)
          && (secondArray.m_hilbert - minHilbert) > ((prevHilbert - minHilbert) * 4))
        {
          // there seems to be a gap of at least factor 4 already - split block if at
          // least 10% full
          splitBlock = true;
        }

        // A block is written when i has reached the last slot, when the source reports no
        // remaining points, or when a split was flagged.
        if ((i == (pointsPerBlock - 1))
          || (points.getNumPointsRemaining() == 0)
          || splitBlock)
        {
          // block is full, split or last
          stmInsert.setInt(1, objId);
          stmInsert.setInt(2, blkId);
          stmInsert.setDouble(3, MBR.m_minX);
          stmInsert.setDouble(4, MBR.m_minY);
          stmInsert.setDouble(5, MBR.m_maxX);
          stmInsert.setDouble(6, MBR.m_maxY);
          stmInsert.setInt(7, i+1);
          stmInsert.setInt(8, i+1);
          stmInsert.setBlob(9, new ByteArrayInputStream(writeArray), 32 * (i + 1));
          stmInsert.execute();

          // With commitInterval 10, commits follow blocks 10, 20 and so on, and the commit after
          // the loop covers the rest; a commitInterval of 0 throws ArithmeticException here.
          if (numBlocks % commitInterval == 0) {
            conn.commit();
          }

          // write array has already been written to the table, so it can now be overwritten
          // Note: MBR is re-initialized in the next iteration
          i = -1; // will be incremented to 0 further down
          splitBlock = false;

          // More is loaded from the LAS file only when the file still has data and the buffer
          // holds fewer points than a block; the writing timer is stopped around the load, so
          // reading time is not counted as writing time.
          if (points.m_morePointsToReadFromLasFile) {
            if (points.getNumPointsRemaining() < pointsPerBlock) {
              // finish writing for the current LAS file
              long t1 = System.currentTimeMillis();
              totalWritingTime += (t1 - t0);
              System.out.printf(" Writing: %,8.3f s\n", (t1 - t0) / 1000.0);

              points.loadMoreFromLas();

              // continue writing to next LAS file
              t0 = System.currentTimeMillis();
            }
          }
        }

        totalPoints++;
        i++;
      }

      conn.commit();

      long t1 = System.currentTimeMillis();
      totalWritingTime += (t1 - t0);
      System.out.printf(" Writing: %,8.3f s\n", (t1 - t0) / 1000.0);
      System.out.printf("------------------------------------------------------------------------------------------\n");
      System.out.printf("Read    %,19d points...", totalPoints);
      System.out.printf(" %,8.3f s. ", points.m_lasFileStream.m_totalReadingTime / 1000.0);
      System.out.printf("Sorting:");
      System.out.printf(" %,8.3f s.", points.m_totalSortingTime / 1000.0);

      System.out.printf(" Writing: %,8.3f s\n", totalWritingTime / 1000.0);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs the same load through the jdbc:default:connection: URL, the server-side connection for
   * Java running inside an Oracle database; a failure to obtain it becomes a RuntimeException.
   */
  public static void loadLasIntoBlockTable(
    int objId,
    String tableName,
    String sequenceName,
    String lasFileName,
    int pointsPerBlock,
    int readBufferSize,
    int commitInterval)
  {
    try {
      loadLasIntoBlockTable(
        objId,
        tableName,
        sequenceName,
        lasFileName,
        pointsPerBlock,
        readBufferSize,
        DriverManager.getConnection("jdbc:default:connection:"),
        commitInterval);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Each 32-byte point holds x, y and z as 8-byte doubles at offsets 0, 8 and 16, then the block
   * id at 24 and the point number at 28, all big-endian.
   */
  private static void writePointToByteArray(
    byte[] a, int offset,
    double x, double y, double z,
    int blkId, int node)
  {
    Las2SqlLdrIndep.writeDoubleToByteArray(a, offset + 0, x);
    Las2SqlLdrIndep.writeDoubleToByteArray(a, offset + 8, y);
    Las2SqlLdrIndep.writeDoubleToByteArray(a, offset + 16, z);
    Las2SqlLdrIndep.writeIntToByteArray(a, offset + 24, blkId);
    Las2SqlLdrIndep.writeIntToByteArray(a, offset + 28, node);
  }

  /**
   * Writes the IEEE 754 bits most significant byte first; for example, 1.0 has bits
   * 0x3FF0000000000000 and becomes 3F F0 00 00 00 00 00 00.
   */
  protected static void writeDoubleToByteArray(byte[] a, int offset, double d) {
    long i = Double.doubleToLongBits(d);
    a[offset + 7] = (byte) (i);
    a[offset + 6] = (byte) (i >>> 8);
    a[offset + 5] = (byte) (i >>> 16);
    a[offset + 4] = (byte) (i >>> 24);
    a[offset + 3] = (byte) (i >>> 32);
    a[offset + 2] = (byte) (i >>> 40);
    a[offset + 1] = (byte) (i >>> 48);
    a[offset + 0] = (byte) (i >>> 56);
  }

  /**
   * Big-endian: 1 becomes 00 00 00 01 and -1 becomes FF FF FF FF; the byte cast keeps only the low
   * eight bits of each shift.
   */
  private static void writeIntToByteArray(byte[] a, int offset, int i) {
    a[offset + 3] = (byte) i;
    a[offset + 2] = (byte) (i >>> 8);
    a[offset + 1] = (byte) (i >>> 16);
    a[offset + 0] = (byte) (i >>> 24);
  }

}
