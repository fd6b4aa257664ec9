/*
 * Reads and writes the row of a SimpleDataset chosen by the owner's index field, looking the row
 * up again on every call, so it always follows the owner's current position rather than keeping a
 * fixed row.
 */
package app.data;

class CursorImpl implements Cursor2 {

	final SimpleDataset owner;

	CursorImpl(SimpleDataset owner) {
		this.owner = owner;
	}

	@Override
	public void setIndices(int[] indices) {
		
	}

	@Override
	public double[] getValues() {
		return owner.doubleData[owner.index];
	}

	@Override
	public int[] getIntValues() {
		// When the dataset was built without intData this indexes a null array and throws
		// NullPointerException.
		return owner.intData[owner.index];
	}

	@Override
	public Dataset getParent() {
		return owner.self;
	}

	@Override
	public void setValue(int index, double value) {
		owner.doubleData[owner.index][index] = value;
	}

	@Override
	public void setValues(double[] values) {
		// Swaps in the given array as the row, without copying its values.
		owner.doubleData[owner.index] = values;

	}

	@Override
	public int getIndex() {
		return owner.index;
	}

	@Override
	public double getValue(int index) {
		return owner.doubleData[owner.index][index];
	}


}
