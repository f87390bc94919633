/*
 * Sorted-array helpers for int and long: a binary-search slot lookup, insert and delete that keep
 * an ascending array free of duplicates, a merge of two ascending arrays into their union, and an
 * odometer-style counter step. insert and delete find the slot with the private recursive indexOf,
 * then build a new array, or return the input unchanged when the value is already present or
 * absent. main times one merge of a 500,000-element even array with an odd one.
 */
package oracle.dbtools.util;

public class Array {

	public static void main(String[] args) throws Exception {
		int size = 1000000;
		int[] a = new int[size / 2];
		int[] b = new int[size / 2];
		for (int i = 0; i < a.length; i++) {
			a[i] = 2 * i;
		}
		for (int i = 0; i < b.length; i++) {
			b[i] = 2 * i + 1;
		}
		long time = System.nanoTime();
		merge(a, b);
		System.out.println(System.nanoTime() - time);
		
	}

	public static int indexOf(int[] a, int value) {
		// Searches only up to the last index, so for a non-empty array the result never goes past
		// it; insert and delete pass a.length instead, so the end slot can be returned.
		return indexOf(a, 0, a.length - 1, value);
	}

	public static int indexOf(long[] a, long value) {
		return indexOf(a, 0, a.length - 1, value);
	}

	private static int indexOf(int[] a, int from, int to, int value) {
		// Halves [from,to] until the ends are equal or adjacent, then returns to if a[from] is
		// below value, else from; a must be ascending. For a={1,3,5} and value 4, the range goes
		// from (0,3) to (1,3) to (1,2), and a[1]=3<4 gives 2.
		if (from + 1 == to || from == to) {
			return (a[from] < value) ? to : from;
		}
		int m = (from + to) / 2;
		if (value < a[m]) {
			return indexOf(a, from, m, value);
		} else {
			return indexOf(a, m, to, value);
		}
	}

	private static int indexOf(long[] a, int from, int to, long value) {
		if (from + 1 == to || from == to) {
			return (a[from] < value) ? to : from;
		}
		int m = (from + to) / 2;
		if (value < a[m]) {
			return indexOf(a, from, m, value);
		} else {
			return indexOf(a, m, to, value);
		}
	}

	public static int[] insert(int[] a, int value) {
		if (a == null || a.length == 0) {
			int[] newArray = new int[1];
			newArray[0] = value;
			return newArray;
		}
		int idx = indexOf(a, 0, a.length, value);
		// The value is already present, so the same array comes back and callers cannot count on a
		// fresh copy.
		if (idx < a.length && a[idx] == value) {
			return a;
		}
		int[] ret = new int[a.length + 1];
		for (int i = 0; i < idx; i++) {
			ret[i] = a[i];
		}
		ret[idx] = value;
		for (int i = idx + 1; i < ret.length; i++) {
			ret[i] = a[i - 1];
		}
		return ret;
	}

	public static long[] insert(long[] a, long value) {
		if (a == null || a.length == 0) {
			long[] newArray = new long[1];
			newArray[0] = value;
			return newArray;
		}
		int idx = indexOf(a, 0, a.length, value);
		if (idx < a.length && a[idx] == value) {
			return a;
		}
		long[] ret = new long[a.length + 1];
		for (int i = 0; i < idx; i++) {
			ret[i] = a[i];
		}
		ret[idx] = value;
		for (int i = idx + 1; i < ret.length; i++) {
			ret[i] = a[i - 1];
		}
		return ret;
	}

	public static int[] delete(int[] a, int value) {
		if (a.length == 0) {
			return a;
		}
		int idx = indexOf(a, 0, a.length, value);
		if (idx == a.length || a[idx] != value) {
			return a;
		}
		int[] ret = new int[a.length - 1];
		for (int i = 0; i < idx; i++) {
			ret[i] = a[i];
		}
		for (int i = idx; i < ret.length; i++) {
			ret[i] = a[i + 1];
		}
		return ret;
	}

	public static int[] merge(int[] a, int[] b) {
		if (a == null) { return b; } 
		if (b == null) { return a; }
		int la = a.length;
		int lb = b.length;
		int[] c = new int[la + lb];
		int i = 0, j = 0, k = 0;
		while (i < la && j < lb) {
			// Equal heads are written once and both sides advance, so a value found in both arrays
			// appears once, while repeats within one array are kept. For {1,3} and {3,4}, c gets
			// 1,3,4 and k ends at 3.
			if (a[i] == b[j]) {
				c[k++] = a[i++];
				j++;
			} else if (a[i] < b[j]) {
				c[k++] = a[i++];
			} else {
				c[k++] = b[j++];
			}
		} 
		if (i < la) {
			for (int l = i; l < la; l++) {
				c[k++] = a[l];
			}
		} else {
			for (int l = j; l < lb; l++) {
				c[k++] = b[l];
			}
		}
		// c was sized as if there were no overlap; copying the first k entries drops the unused
		// tail.
		int[] ret = new int[k];
		for (int l = 0; l < k; l++) {
			ret[l] = c[l];
		}
		return ret;
	}

	public static long[] merge(long[] a, long[] b) {
		if (a == null) { return b; } 
		if (b == null) { return a; }
		int la = a.length;
		int lb = b.length;
		long[] c = new long[la + lb];
		int i = 0, j = 0, k = 0;
		while (i < la && j < lb) {
			if (a[i] == b[j]) {
				c[k++] = a[i++];
				j++;
			} else if (a[i] < b[j]) {
				c[k++] = a[i++];
			} else {
				c[k++] = b[j++];
			}
		} 
		if (i < la) {
			for (int l = i; l < la; l++) {
				c[k++] = a[l];
			}
		} else {
			for (int l = j; l < lb; l++) {
				c[k++] = b[l];
			}
		}
		long[] ret = new long[k];
		for (int l = 0; l < k; l++) {
			ret[l] = c[l];
		}
		return ret;		
	}

	public static boolean next(int[] a, int[] max) {
		return next(a, max, 0);
	}

	/**
	 * Advances a like an odometer with a[0] fastest: each digit runs from min to max[i]-1, then
	 * wraps to min. With a={1,0}, max={2,3} and min 0, a becomes {0,1} and the call returns true;
	 * false means every digit wrapped back to min.
	 */
	public static boolean next(int[] a, int[] max, int min) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] < max[i] - 1) {
				a[i]++;
				return true;
			}
			a[i] = min;
		}
		return false;
	}
	
}
