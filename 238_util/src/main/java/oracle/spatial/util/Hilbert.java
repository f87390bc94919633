package oracle.spatial.util;

/**
 * Distance of a grid cell along the Hilbert curve, the order in which the point-cloud tools sort
 * and block their points.
 */
public class Hilbert {

  /** Maps (x, y) on an n x n grid (n a power of two) to its distance along the curve. */
  public static long hilbert_xy2d(long n, long x, long y) {
    return PcBlockSortByLrs.BlockedPoint.hilbert_xy2d(n, x, y);
  }
}
