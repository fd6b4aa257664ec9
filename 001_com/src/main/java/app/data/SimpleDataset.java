/*
 * Stores a table as double and int row arrays plus per-column sizes, and exposes it through a
 * single shared cursor and a single shared iterator. Both read the row held in index. getCursor
 * and the iterator move that same position, so a cursor obtained earlier reads whichever row was
 * selected last.
 */
package app.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Iterator;

public class SimpleDataset implements Dataset {

	private static final long serialVersionUID = 8836910060167142716L;

	double weight;

	/**
	 * Lets the cursor return its owning dataset from getParent.
	 */
	Dataset self = this;

	boolean hasCounts;

	int[] sizes;
	int[][] intData;
	double[][] doubleData;
	String name;

	/**
	 * -1 means before the first row; iterator() resets to it.
	 */
	int index;

	/**
	 * Not serialized, so readObject rebuilds it and the iterator against the restored instance.
	 */
	transient Cursor2 cursor;

	transient Iterator iterator;

	public SimpleDataset(int[] sizes, double[][] doubleData, int[][] intData, String name) {
		// Fixed at construction from whether intData was given; setData leaves it unchanged.
		if(intData == null) {
			hasCounts = false;
		} else {
			hasCounts = true;
		}
		this.sizes = sizes;
		this.intData = intData;
		this.doubleData = doubleData;
		this.name = name;
		index = -1;
		cursor = new CursorImpl(this);
		iterator = new DatasetIterator(this);
	}

	@Override
	public void setData(int[][] intData, double[][] doubleData) {
		this.intData = intData;
		this.doubleData = doubleData;
	}

	@Override
	public int[] getSizes() {
		return sizes;
	}

	@Override
	public int getSampleCount() {
		// Counts entries in sizes, one per column, not rows; size() gives the row count.
		return sizes.length;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasCounts() {
		return hasCounts;
	}

	@Override
	public int[][] getIntData() {
		return intData;
	}

	@Override
	public double[][] getDoubleData() {
		return doubleData;
	}

	@Override
	public Iterator iterator() {
		index = -1;
		return iterator;
	}

	@Override
	public void setWeight(double weight) {
		this.weight = weight;
	}

	@Override
	public Cursor2 getCursor(int index) {
		this.index = index;
		return cursor;
	}

	@Override
	public int size() {
		return doubleData.length;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cursor = new CursorImpl(this);
		iterator = new DatasetIterator(this);
	}

}
