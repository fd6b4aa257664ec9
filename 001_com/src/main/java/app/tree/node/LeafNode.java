package app.tree.node;

/**
 * A leaf gathers counts with initCounts/increment and a sum with addValue; clear() moves them
 * into distribution and value, which TreeBuilder then divides by size.
 */
public class LeafNode extends TreeNode {

	public double[] distribution;
	public double value;
	public int size;

	private double[] counts;
	private double sum;

	public void initCounts(int count) {
		counts = new double[count];
	}

	public void increment(int index) {
		counts[index]++;
	}

	public void addValue(double value) {
		sum += value;
	}

	@Override
	public void clear() {
		if(counts != null)
			distribution = counts;
		value = sum;
		counts = null;
		sum = 0;
	}
}
