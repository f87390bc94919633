/*
 * Joins axis-aligned cells that share a whole edge. Cells are given as a flat list of four values
 * each, which the comparisons treat as x1, y1, x2, y2. The SQL overload reads an ordinate array
 * over the in-database default connection, merges it and returns an `MDSYS.SDO_ORDINATE_ARRAY`.
 * `main` runs the merge on a fixed set of unit cells and prints one line per result cell. Passes
 * repeat until a pass makes no merge.
 */
package oracle.spatial.util;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.jdbc.OracleConnection;

public class ClipPcFlatCells {

    public static Array mergeCells(Array cells) throws SQLException {
        OracleConnection conn = (OracleConnection) DriverManager.getConnection("jdbc:default:connection:");
        // The cast assumes the array elements come back as `BigDecimal`.
        final BigDecimal[] box = (BigDecimal[]) cells.getArray();
        return conn.createARRAY("MDSYS.SDO_ORDINATE_ARRAY", mergeCells(box));
    }

    // An array is passed in, containing MBRs.
    // Merges MBRs if they are adjacent.
    public static Double[] mergeCells(final BigDecimal[] box) {
        final Double[] mbr = new Double[box.length];
        int numCells;
        boolean mergeDone = false;

        for (int i = 0; i < mbr.length; i++) {
            mbr[i] = box[i].doubleValue();
        }

        // Integer division ignores trailing values: 10 values give 2 cells, and the last 2 values
        // are not returned.
        numCells = mbr.length / 4;

        // Another pass is needed because a grown cell can become adjacent to one already checked.
        do {
            mergeDone = false;

            for (int i = 0; i < numCells; i++) {
                for (int j = i + 1; j < numCells; j++) {
                    // Uses `Double.equals`, so edges must match exactly, with no tolerance; 0.0
                    // and -0.0 do not match.
                    if (mbr[4 * i + 1].equals(mbr[4 * j + 1])
                            && mbr[4 * i + 3].equals(mbr[4 * j + 3])) {

                        // Cells (2,2,4,4) and (4,2,6,4) share y1 and y2, and 4 equals 4, so cell i
                        // becomes (2,2,6,4) and j is removed.
                        if (mbr[4 * i + 2].equals(mbr[4 * j + 0])) {
                            // i's x2 and j's x1 are same
                            // both have same y1 and y2
                            mbr[4 * i + 2] = mbr[4 * j + 2];
                            deleteMBR(mbr, j, numCells);
                            // `deleteMBR` moved the last cell into slot j, so j is stepped back to
                            // check that cell too; the count shrinks by one.
                            j--;
                            numCells--;
                            mergeDone = true;
                        } else if (mbr[4 * i + 0].equals(mbr[4 * j + 2])) {
                            // i's x1 and j's x2 are same
                            // both have same y1 and y2
                            mbr[4 * i + 0] = mbr[4 * j + 0];
                            deleteMBR(mbr, j, numCells);
                            j--;
                            numCells--;
                            mergeDone = true;
                        }
                    } else if (mbr[4 * i + 0].equals(mbr[4 * j + 0])
                            && mbr[4 * i + 2].equals(mbr[4 * j + 2])) {

                        // Cells (2,2,4,4) and (2,4,4,6) have 4 equal to 4, so i becomes (2,2,4,6).
                        if (mbr[4 * i + 3].equals(mbr[4 * j + 1])) {
                            // i's y2 and j's y1 are same
                            // both have same x1 and x2
                            mbr[4 * i + 3] = mbr[4 * j + 3];
                            deleteMBR(mbr, j, numCells);
                            j--;
                            numCells--;
                            mergeDone = true;
                        } else if (mbr[4 * i + 1].equals(mbr[4 * j + 3])) {
                            // i's y1 and j's y2 are same
                            // both have same x1 and x2
                            mbr[4 * i + 1] = mbr[4 * j + 1];
                            deleteMBR(mbr, j, numCells);
                            j--;
                            numCells--;
                            mergeDone = true;
                        }
                    }
                }
            }
        } while (mergeDone);

        // Only the first `numCells` cells are kept; their order can differ from the input because
        // removal moves the last cell.
        return Arrays.copyOf(mbr, numCells * 4);
    }

    // Deletes the i-th MBR by overwriting it with the last of the numCells MBRs.
    private static void deleteMBR(final Double[] mbr, final int i, final int numCells) {
        // When i is the last cell this copies it onto itself; the caller's count decrement is what
        // removes it.
        mbr[4 * i + 0] = mbr[4 * (numCells - 1) + 0];
        mbr[4 * i + 1] = mbr[4 * (numCells - 1) + 1];
        mbr[4 * i + 2] = mbr[4 * (numCells - 1) + 2];
        mbr[4 * i + 3] = mbr[4 * (numCells - 1) + 3];
    }

    public static void main(final String[] args) {
        double[] input = {2.0, 2.0, 4.0, 4.0, 4.0, 2.0, 6.0, 4.0, 2.0, 4.0, 4.0, 6.0, 4.0, 4.0, 6.0, 6.0, 2.0, 0.0, 3.0, 1.0,
                3.0, 0.0, 4.0, 1.0, 4.0, 0.0, 5.0, 1.0, 5.0, 0.0, 6.0, 1.0, 3.0, -1.0, 4.0, 0.0, 1.0, 1.0, 2.0, 2.0, 2.0, 1.0,
                3.0, 2.0, 3.0, 1.0, 4.0, 2.0, 4.0, 1.0, 5.0, 2.0, 5.0, 1.0, 6.0, 2.0, 6.0, 1.0, 7.0, 2.0, 0.0, 2.0, 1.0, 3.0,
                1.0, 2.0, 2.0, 3.0, 6.0, 2.0, 7.0, 3.0, 7.0, 2.0, 8.0, 3.0, 0.0, 3.0, 1.0, 4.0, 1.0, 3.0, 2.0, 4.0, 6.0, 3.0,
                7.0, 4.0, 7.0, 3.0, 8.0, 4.0, 8.0, 3.0, 9.0, 4.0, -1.0, 4.0, 0.0, 5.0, 0.0, 4.0, 1.0, 5.0, 1.0, 4.0, 2.0, 5.0,
                6.0, 4.0, 7.0, 5.0, 7.0, 4.0, 8.0, 5.0, 0.0, 5.0, 1.0, 6.0, 1.0, 5.0, 2.0, 6.0, 6.0, 5.0, 7.0, 6.0, 7.0, 5.0,
                8.0, 6.0, 1.0, 6.0, 2.0, 7.0, 2.0, 6.0, 3.0, 7.0, 3.0, 6.0, 4.0, 7.0, 4.0, 6.0, 5.0, 7.0, 5.0, 6.0, 6.0, 7.0,
                6.0, 6.0, 7.0, 7.0, 2.0, 7.0, 3.0, 8.0, 3.0, 7.0, 4.0, 8.0, 4.0, 7.0, 5.0, 8.0, 5.0, 7.0, 6.0, 8.0, 4.0, 8.0,
                5.0, 9.0};

        BigDecimal[] result = toBigDecimalArray(input);

        Double[] doubleResult = mergeCells(result);

        // Prints each merged cell as four comma-separated values.
        for (int i = 0; i < doubleResult.length / 4; i++) {
            System.out.println(doubleResult[i * 4 + 0] + ", " + doubleResult[i * 4 + 1] + ", " + doubleResult[i * 4 + 2] + ", "
                    + doubleResult[i * 4 + 3] + ",");
        }
    }

    private static BigDecimal[] toBigDecimalArray(double[] ordinates) {
        final BigDecimal[] bigDecimal = new BigDecimal[ordinates.length];
        for (int i = 0; i < bigDecimal.length; i++) {
            // `BigDecimal.valueOf` goes through `Double.toString`, so values such as 2.0 convert
            // back to the same double.
            bigDecimal[i] = BigDecimal.valueOf(ordinates[i]);
        }
        return bigDecimal;
    }
}
