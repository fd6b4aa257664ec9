/*
 * Sorts a keyed pair of arrays together: ints go through a double copy and back, and for doubles
 * Arrays.sort puts the positions in order, after which both arrays are rewritten from clones.
 */
package app.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts values ascending in place and moves the entries of indices along with them.
 */
public class SortUtil {

	public static void sortIntsWithIndices(int[] values, int[] indices) {
		double[] buffer = new double[values.length];
		for(int i = 0; i < values.length; i++)
			buffer[i] = values[i];
		sortDoublesWithIndices(buffer, indices);
		for(int i = 0; i < values.length; i++)
			values[i] = (int)buffer[i];
	}

	public static void sortDoublesWithIndices(final double[] values, int[] indices) {
		Integer[] order = new Integer[values.length];
		for(int i = 0; i < order.length; i++)
			order[i] = i;
		// Sorting objects is stable, so equal values keep their first order; Double.compare puts
		// NaN last.
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Double.compare(values[a], values[b]);
			}
		});
		double[] sortedValues = values.clone();
		int[] sortedIndices = indices.clone();
		for(int i = 0; i < order.length; i++) {
			values[i] = sortedValues[order[i]];
			indices[i] = sortedIndices[order[i]];
		}
	}
}
