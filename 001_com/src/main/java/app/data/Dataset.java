/*
 * Contract for a table of rows held as double and int arrays with per-column sizes, read row by
 * row through a cursor positioned by row index or through an iterator.
 */
package app.data;

import java.io.Serializable;
import java.util.Iterator;

public interface Dataset extends Serializable {
	public void setData(int[][] intData, double[][] doubleData);
	public int[] getSizes();
	public int getSampleCount();
	public String getName();
	public boolean hasCounts();
	public int [][] getIntData();
	public double [][] getDoubleData();
	public Iterator iterator();
	public void setWeight(double weight);
	public Cursor2 getCursor(int index);
	public int size();
}
