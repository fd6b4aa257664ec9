/*
 * Grows random decision trees level by level from a Dataset. Each pending split node picks a
 * random attribute not already used as a nominal split on its path. It then partitions its row
 * indices by category code or by a randomly chosen threshold and queues the larger partitions for
 * the next round. Small partitions become leaves holding a class distribution, a mean target or
 * per-column hit rates over the trailing lookahead columns, as strategy selects. pendingNodes and
 * pendingIndices are parallel queues, and nodeOwners records each queued node's parent so it can
 * later be swapped for a leaf in place. Call setDataset, then setLookahead, then setRounds before
 * buildTrees.
 */
package app.tree;

import app.data.Cursor2;
import app.data.Dataset;
import app.tree.node.LeafNode;
import app.tree.node.SplitNode;
import app.tree.node.TreeNode;
import app.util.SortUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class TreeBuilder {
	
	/**
	 * buildLeaf maps 0 to leafMean, 1 to leafLinear and 2 to leafCount.
	 */
	public static final byte STRATEGY_FIRST = 0x00;
	public static final byte STRATEGY_MEAN = 0x01;
	public static final byte STRATEGY_COUNT = 0x02;
	
	/**
	 * Maximum number of expansion passes, one depth level each; capped by setRounds.
	 */
	private int rounds;
	private int minLeafSize;
	private Dataset dataset;
	
	/**
	 * The k-th entry of pendingIndices holds the dataset rows that reach the k-th entry of
	 * pendingNodes.
	 */
	private List pendingNodes;
	private List pendingIndices;
	/**
	 * Maps a queued node to its parent SplitNode; the root has no entry.
	 */
	private Map nodeOwners;
	private Random random;
	private byte strategy;
	/**
	 * Number of trailing columns treated as targets; only the columns before them are split
	 * attributes.
	 */
	private int lookahead;
	
	public TreeBuilder(long seed, byte strategy) {
		random = new Random(seed);
		this.strategy = strategy;
		lookahead = 1;
	}
	
	private int findSplit(SplitNode node, SplitNode root, Cursor2 cursor) {
		int[] sizes = dataset.getSizes();
		// With 5 columns and lookahead 1, attributes 0 to 3 are candidates.
		int n = dataset.getSampleCount() - lookahead;
		int start = random.nextInt(n);
		Set set = new HashSet();
		TreeNode current = root;
		// Walk down to the sample's position, collecting nominal attributes already used
		while(current instanceof SplitNode) {
			SplitNode split = (SplitNode)current;
			// The walk ends at a non-split child or at a split with attribute -1, as set on
			// re-queued nodes.
			if(split.attribute == -1) break;
			// Only nominal attributes (positive size) are barred from reuse; a numeric one may be
			// split again at another threshold.
			if(sizes[split.attribute] > 0) {
				set.add(Integer.valueOf(split.attribute));
				current = split.getChild((int)cursor.getValue(split.attribute));
			} else {
				// Numeric branches: 0 = missing, 1 = <= threshold, 2 = > threshold
				double value = cursor.getValue(split.attribute);
				if(value == Double.MAX_VALUE)
					current = split.getChild(0);
				else if(value <= split.threshold)
					current = split.getChild(1);
				else if(value > split.threshold)
					current = split.getChild(2);
			}
		}
		boolean containsAllAttributes = false;
		// Probes cyclically from the random start: with n=3, start 1 and used {1,2} it tests 1, 2,
		// then 0 and returns 0; if the probe wraps back to start, -1 is returned.
		int attribute = start;
		while(set.contains(attribute)) {
			attribute++;
			attribute %= n;
			if(attribute == start) {
				containsAllAttributes = true;
				break;
			}
		}
		return containsAllAttributes?-1:attribute;
	}
	
	/**
	 * Any strategy other than 0, 1 or 2 yields null.
	 */
	private LeafNode buildLeaf(TreeNode node, int[] indices) {
		LeafNode leaf = null;
		switch(strategy) {
			case 0:
				leaf = leafMean(node, indices);
				break;
			case 1:
				leaf = leafLinear(node, indices);
				break;
			case 2:
				leaf = leafCount(node, indices);
				break;
			default:
		}
		return leaf;
	}
	
	/**
	 * Expands every pending node by one level and replaces the queues with the children it
	 * created.
	 */
	private void expandNodes(TreeNode root) {
		int[] sizes = dataset.getSizes();
		List nextNodes = new LinkedList();
		List nextIndices = new LinkedList();
		Iterator indexIter = pendingIndices.iterator();
		Iterator nodeIter = pendingNodes.iterator();
		TreeNode start = root;
		while(nodeIter.hasNext()) {
			TreeNode pending = (TreeNode)nodeIter.next();
			SplitNode node = (SplitNode)pending;
			int[] indices = (int[])indexIter.next();
			// Too few rows: swaps this node for a leaf in its parent's children, found by equals.
			if(indices.length <= minLeafSize) {
				SplitNode owner = (SplitNode)nodeOwners.get(pending);
				for(int i = 0; i < owner.children.length; i++) {
					if(owner.children[i].equals(pending)) {
						owner.children[i] = buildLeaf(node, indices);
						nodeOwners.remove(pending);
						break;
					} 
				}
				node.clear();
				continue;
			}
			// All rows at a node followed the same path from the root, so the first row's values
			// are enough for findSplit to retrace it.
			int split = findSplit(node, (SplitNode)start, dataset.getCursor(indices[0]));
			// No attribute is left on this path, so the node becomes a leaf.
			if(split == -1) {
				SplitNode owner = (SplitNode)nodeOwners.get(pending);
				for(int i = 0; i < owner.children.length; i++) {
					if(pending.equals(owner.children[i])) {
						owner.children[i] = buildLeaf(node, indices);
						nodeOwners.remove(pending);
						break;
					} 
				}
				node.clear();
				continue;
			}
			node.attribute = split;
			// A positive size marks a nominal attribute whose category codes index the children.
			if(sizes[split] > 0) {
				node.setBranchCount(sizes[split]);
				int buf[] = new int[indices.length];
				for(int i = 0; i < indices.length; i++)
					buf[i] = (int)dataset.getCursor(indices[i]).getValue(split);
				// Sorts the codes and permutes indices alongside, so rows with equal codes become
				// contiguous.
				SortUtil.sortIntsWithIndices(buf, indices);
				List boundaries = new ArrayList();
				double current = buf[0];
				// Codes [2,0,2,1] sort to [0,1,2,2], giving boundaries 1, 2 and then 4, so runs
				// [0,1), [1,2) and [2,4) go to children 0, 1 and 2.
				for(int i = 0; i < buf.length; i++) {
					if(buf[i] != current) {
						current = buf[i];
						boundaries.add(Integer.valueOf(i));
					}
				}
				boundaries.add(Integer.valueOf(buf.length));
				int begin = 0;
				for(Iterator iter = boundaries.iterator(); iter.hasNext();) {
					int b = ((Integer)iter.next()).intValue();
					int buffer[] = new int[b - begin];
					System.arraycopy(indices, begin, buffer, 0, b - begin);
					if(buffer.length <= minLeafSize) {
						LeafNode leaf = new LeafNode();
						// The leaf builders fill a passed LeafNode in place, so the return value
						// is not needed.
						buildLeaf(leaf, buffer);
						// The child slot is the run's category code.
						node.setChild(buf[b - 1], leaf);
					} else {
						SplitNode nextNode = new SplitNode();
						node.setChild(buf[b - 1], nextNode);
						nextNodes.add(nextNode);
						nextIndices.add(buffer);
						nodeOwners.put(nextNode, pending);
					}
					begin = b;
				}
				node.clear();
			} else {
				// Numeric attribute: child 0 holds missing values, child 1 values at or below the
				// threshold, child 2 values above it.
				node.setBranchCount(2);
				double values[] = new double[indices.length];
				int nullCount = 0;
				Set set = new HashSet();
				for(int i = 0; i < indices.length; i++) {
					double d = dataset.getCursor(indices[i]).getValue(split);
					// Double.MAX_VALUE marks a missing value
					if(d == Double.MAX_VALUE)
						nullCount++;
					values[i] = d;
					set.add(Double.valueOf(d));
				}
				// All rows share one value (missing included): the node is re-queued unchanged
				// with attribute -1, so the next round picks an attribute afresh.
				if(set.size() == 1) {
					if(indices.length <= minLeafSize) {
						SplitNode owner = (SplitNode)nodeOwners.get(pending);
						if(owner != null) {
							for(int i = 0; i < owner.children.length; i++) {
								if(owner.children[i].equals(pending)) {
									owner.children[i] = buildLeaf(node, indices);
									nodeOwners.remove(pending);
									break;
								} 
							}
						} else start = buildLeaf(node, indices);
						node.clear();
						continue;
					} else {
						node.attribute = -1;
						nextNodes.add(node);
						nextIndices.add(indices);
						continue;
					}
				}
				// Distinct values sorted ascending; the missing marker MAX_VALUE sorts last. With
				// two distinct values the lower one is used; otherwise a random one that excludes
				// the smallest and largest, so [1,3,5,9] gives 3 or 5. The threshold is therefore
				// never the largest distinct value.
				List mean = new ArrayList(set);
				Collections.sort(mean);
				if(set.size() <= 2) {
					node.threshold = ((Double)mean.get(0)).doubleValue(); 
				} else {
					node.threshold = ((Double)mean.get(random.nextInt(mean.size() - 2) + 1)).doubleValue();
				}
				SortUtil.sortDoublesWithIndices(values, indices);
				// The threshold is one of the values, so binarySearch finds one of its copies.
				// Because a larger value always follows, index+1 stays in range while the loop
				// moves to the last copy.
				int index = Arrays.binarySearch(values, node.threshold);
				// Move to the last position holding the threshold value
				while(index < (values.length)) {
					if(values[index] == values[index + 1])
						index++;
					else break;
				}
				// Child 1 takes the sorted rows up to and including index.
				int buf[] = new int[index + 1];
				System.arraycopy(indices, 0, buf, 0, index + 1);
				if(buf.length <= minLeafSize) {
					LeafNode leaf = new LeafNode();
					buildLeaf(leaf, buf);
					node.setChild(1, leaf);
				} else {
					SplitNode nextNode = new SplitNode();
					node.setChild(1, nextNode);
					nextNodes.add(nextNode);
					nextIndices.add(buf);
					nodeOwners.put(nextNode, pending);
				}
				// Rows above the threshold, with missing ones excluded since they sort last. For
				// [1,3,3,7,MAX] and threshold 3, index is 2, child 1 gets 3 rows, count is 5-1-2-1
				// = 1 for child 2, and child 0 gets the missing row.
				int count = values.length - nullCount - index - 1;
				if(count > 0) {
					buf = new int[count];
					System.arraycopy(indices, index + 1, buf, 0, buf.length);
					if(buf.length <= minLeafSize) {
						LeafNode leaf = new LeafNode();
						buildLeaf(leaf, buf);
						node.setChild(2, leaf);
					} else {
					SplitNode nextNode = new SplitNode();
					node.setChild(2, nextNode);
					nextNodes.add(nextNode);
					nextIndices.add(buf);
					nodeOwners.put(nextNode, pending);
					}
				}
				if(nullCount > 0) {
					buf = new int[nullCount];
					System.arraycopy(indices, values.length - nullCount, buf, 0, buf.length);
					if(buf.length <= minLeafSize) {
						LeafNode leaf = new LeafNode();
						buildLeaf(leaf, buf);
						node.setChild(0, leaf);
					} else {
						SplitNode nextNode = new SplitNode();
						node.setChild(0, nextNode);
						nextNodes.add(nextNode);
						nextIndices.add(buf);
						nodeOwners.put(nextNode, pending);
					}
				}
				node.clear();
			}
			// The node is now expanded, so its parent link is no longer needed.
			nodeOwners.remove(pending);
		}
		pendingNodes = nextNodes;
		pendingIndices = nextIndices;
	}
	
	/**
	 * Builds one tree from a fresh queue holding a root split over every row.
	 */
	private TreeNode buildTree() {
		init();
		// No tree is built when rounds is 1 or the dataset has no more rows than minLeafSize.
		if(rounds == 1 || dataset.size() <= minLeafSize) return null;
		SplitNode root = new SplitNode();
		int indices[] = new int[dataset.size()];
		for(int i = 0; i < dataset.size(); i++)
			indices[i] = i;
		pendingNodes.add(root);
		pendingIndices.add(indices);
		// Each pass expands one depth level; the loop stops early once nothing is pending.
		for(int i = 0; i < rounds; i++) {
			expandNodes(root);
			if(pendingNodes.isEmpty()) break;
		}
		// Nodes still pending after the last round become leaves in their owner; a root still
		// pending has none and becomes the tree's one leaf.
		Iterator indexIter = pendingIndices.iterator();
		for(Iterator iter = pendingNodes.iterator(); iter.hasNext();) {
			TreeNode pending = (TreeNode)iter.next();
			int[] pendingSamples = (int[])indexIter.next();
			SplitNode owner = (SplitNode)nodeOwners.get(pending);
			if(owner == null) return buildLeaf(pending, pendingSamples);
			for(int i = 0; i < owner.children.length; i++) {
				if(pending.equals(owner.children[i])) {
					owner.children[i] = buildLeaf(pending, pendingSamples);
					nodeOwners.remove(pending);
					break;
				} 
			}
		}
		return root;
	}
	
	/**
	 * Tallies the category codes of the target columns into the leaf's counts and divides each
	 * entry by the row count.
	 */
	private LeafNode leafMean(TreeNode node, int[] indices) {
		LeafNode leaf;
		if(node instanceof LeafNode)
			leaf = (LeafNode)node;
		else leaf = new LeafNode();
		// The class count comes from the size of the first target column.
		int classCount = dataset.getSizes()[dataset.getSampleCount() - lookahead];
		leaf.initCounts(classCount);
		for(int i = 0; i < indices.length; i++) {
			int index = indices[i];
			// Each row adds one tally per target column, so with lookahead 2 each row counts twice
			// before the division.
			for(int j = 0; j < lookahead; j++) {
				leaf.increment((int)dataset.getCursor(index).getValue(dataset.getSampleCount() - lookahead + j));
			}
		}
		leaf.clear();
		// For example, a tally of 3 over 4 rows becomes 0.75.
		for(int i = 0; i < leaf.distribution.length; i++)
			leaf.distribution[i] = leaf.distribution[i] / indices.length;
		leaf.size = indices.length;
		return leaf;
	}
	
	/**
	 * Feeds the first target column of every row to addValue, then divides the leaf's value by the
	 * row count.
	 */
	private LeafNode leafLinear(TreeNode node, int[] indices) {
		LeafNode leaf;
		if(node instanceof LeafNode)
			leaf = (LeafNode)node;
		else leaf = new LeafNode();
		for(int i = 0; i < indices.length; i++) {
			leaf.addValue(dataset.getCursor(indices[i]).getValue(dataset.getSampleCount() - lookahead));
		}
		leaf.clear();
		leaf.value = leaf.value / indices.length;
		leaf.size = indices.length;
		return leaf;
	}
	
	/**
	 * Slot j ends as the fraction of rows whose target column j equals 1, and value as the mean
	 * number of such columns per row. With lookahead 3, a row [1,0,1] increments slots 0 and 2 and
	 * adds 2.
	 */
	private LeafNode leafCount(TreeNode node, int[] indices) {
		LeafNode leaf;
		if(node instanceof LeafNode)
			leaf = (LeafNode)node;
		else leaf = new LeafNode();
		leaf.initCounts(lookahead);
		for(int i = 0; i < indices.length; i++) {
			int index = indices[i];
			int count = 0;
			for(int j = 0; j < lookahead; j++) {
				if(dataset.getCursor(index).getValue(dataset.getSampleCount() - lookahead + j) == 1)
				{
					leaf.increment(j);
					count++;
				}
			}
			leaf.addValue(count);
		}
		leaf.clear();
		for(int i = 0; i < leaf.distribution.length; i++)
			leaf.distribution[i] = leaf.distribution[i] / indices.length;
		leaf.value = leaf.value / indices.length;
		leaf.size = indices.length;
		return leaf;
	}
	
	/**
	 * Replaces the generator; the same seed, dataset and settings reproduce the same trees.
	 */
	public void setSeed(long seed) {
		random = new Random(seed);
	}
	
	public Dataset getDataset() {
		return dataset;
	}

	public int getRounds() {
		return rounds;
	}

	public int getMinLeafSize() {
		return minLeafSize;
	}
	
	public int getLookahead() {
		return lookahead;
	}

	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}
	
	/**
	 * Drops the working queues; buildTree calls init again before using them.
	 */
	public void clear() {
		pendingNodes = null;
		pendingIndices = null;
		nodeOwners = null;
	}
	
	public void init() {
		pendingNodes = new LinkedList();
		pendingIndices = new LinkedList();
		nodeOwners = new HashMap();
	}
	
	public void setLookahead(int lookahead) {
		this.lookahead = lookahead;
	}

	public void setRounds(int rounds) {
		// Reads dataset and lookahead, so call it after both are set; with 5 columns and lookahead
		// 1 the cap is 5.
		this.rounds = rounds >= dataset.getSampleCount() - lookahead + 1? dataset.getSampleCount() - lookahead + 1 : rounds;
	}

	public void setMinLeafSize(int minLeafSize) {
		this.minLeafSize = minLeafSize;
	}
	
	/**
	 * The trees draw from one shared random stream, so they differ; the working state is cleared
	 * afterwards.
	 */
	public TreeNode[] buildTrees(int size) {
		TreeNode[] trees = new TreeNode[size];
		for(int i = 0; i < trees.length; i++)
			trees[i] = buildTree();
		clear();
		return trees;
	}
}
