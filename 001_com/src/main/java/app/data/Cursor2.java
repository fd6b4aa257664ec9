/*
 * Access to one dataset row at a time: read or write its double values by column, read its int
 * values, and report the row index and owning dataset.
 */
package app.data;

public interface Cursor2 {
	public void setIndices(int[] indices);
	public double[] getValues();
	public int[] getIntValues();
	public Dataset getParent();
	public void setValue(int index, double value);
	public void setValues(double[] values);
	public int getIndex();
	public double getValue(int index);
}
