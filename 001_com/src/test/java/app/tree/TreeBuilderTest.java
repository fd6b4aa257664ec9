/*
 * Builds small sets of trees on a fixed synthetic dataset and checks their shape. Every row must
 * end in exactly one leaf, and leaf values must fit the chosen strategy. The nominal attribute may
 * split at most once per root-to-leaf path, an unsplittable root must become a leaf, and too few
 * rows must give a null tree. The dataset and builder helpers set shared parameters, and
 * collectLeaves and assertNoNominalRepeat walk the built nodes recursively.
 */
package app.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.data.SimpleDataset;
import app.tree.node.LeafNode;
import app.tree.node.SplitNode;
import app.tree.node.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class TreeBuilderTest {

	/** Columns: a nominal attribute of 3 values, a numeric one, a 0/1 target. */
	private static SimpleDataset dataset(int rows, boolean withMissing) {
		// A fixed seed makes the numeric column, and so each target, the same on every run.
		Random random = new Random(7);
		double[][] data = new double[rows][];
		for(int i = 0; i < rows; i++) {
			// When withMissing is set, every fifth row (0, 5, 10, …) gets Double.MAX_VALUE here;
			// being above 9, its target is 1.
			double numeric = withMissing && i % 5 == 0 ? Double.MAX_VALUE : random.nextInt(20);
			data[i] = new double[] {i % 3, numeric, numeric > 9 ? 1 : 0};
		}
		return new SimpleDataset(new int[] {3, 0, 2}, data, null, "test");
	}

	private static TreeBuilder builder(SimpleDataset dataset, byte strategy) {
		TreeBuilder builder = new TreeBuilder(42, strategy);
		builder.setDataset(dataset);
		builder.setLookahead(1);
		builder.setRounds(3);
		builder.setMinLeafSize(2);
		return builder;
	}

	private static void collectLeaves(TreeNode node, List<LeafNode> leaves) {
		if(node instanceof LeafNode) {
			leaves.add((LeafNode)node);
			return;
		}
		// Anything not a LeafNode is taken to be a SplitNode.
		for(TreeNode child : ((SplitNode)node).children)
			collectLeaves(child, leaves);
	}

	@Test
	public void buildsTreesWhoseLeavesCoverTheRowsForEachStrategy() {
		byte[] strategies = {TreeBuilder.STRATEGY_FIRST, TreeBuilder.STRATEGY_MEAN, TreeBuilder.STRATEGY_COUNT};
		for(byte strategy : strategies) {
			SimpleDataset dataset = dataset(60, true);
			TreeNode[] trees = builder(dataset, strategy).buildTrees(4);
			assertEquals(4, trees.length);
			for(TreeNode tree : trees) {
				assertTrue(tree instanceof SplitNode);
				List<LeafNode> leaves = new ArrayList<LeafNode>();
				collectLeaves(tree, leaves);
				int rows = 0;
				for(LeafNode leaf : leaves) {
					// Sizes are summed over all leaves, empty ones included, and must total the 60
					// rows.
					rows += leaf.size;
					if(leaf.size == 0) continue;
					if(strategy == TreeBuilder.STRATEGY_MEAN) {
						// The targets are 0 or 1, so a mean leaf value lies between them.
						assertTrue(leaf.value >= 0 && leaf.value <= 1);
					} else if(strategy == TreeBuilder.STRATEGY_COUNT) {
						assertEquals(leaf.value, leaf.distribution[0], 1e-9);
					} else {
						double sum = 0;
						for(double share : leaf.distribution) sum += share;
						assertEquals(1.0, sum, 1e-9);
					}
				}
				assertEquals(60, rows);
			}
		}
	}

	/** Missing values go to child 0 of a numeric split, and the walk of findSplit follows them. */
	@Test
	public void aNominalAttributeIsUsedOncePerPath() {
		TreeBuilder builder = builder(dataset(200, true), TreeBuilder.STRATEGY_FIRST);
		builder.setRounds(5);
		for(TreeNode tree : builder.buildTrees(20))
			assertNoNominalRepeat(tree, false);
	}

	private static void assertNoNominalRepeat(TreeNode node, boolean nominalUsed) {
		if(!(node instanceof SplitNode)) return;
		SplitNode split = (SplitNode)node;
		// Attribute 0 is the nominal column of dataset.
		if(split.attribute == 0) {
			assertTrue("nominal attribute split twice on one path", !nominalUsed);
			nominalUsed = true;
		}
		// The flag is passed by value, so a split on one branch doesn't mark its siblings.
		for(TreeNode child : split.children)
			assertNoNominalRepeat(child, nominalUsed);
	}

	/** A numeric column with one value splits nothing: the root is the tree's one leaf, counting each target. */
	@Test
	public void anUnsplittableRootIsALeafCountingEveryTargetColumn() {
		// Column 0 is 5 in every row, so it offers no split point.
		double[][] rows = {{5, 0, 1}, {5, 0, 1}, {5, 1, 1}, {5, 1, 1}};
		TreeBuilder builder = new TreeBuilder(42, TreeBuilder.STRATEGY_FIRST);
		builder.setDataset(new SimpleDataset(new int[] {0, 2, 2}, rows, null, "test"));
		builder.setLookahead(2);
		builder.setRounds(3);
		builder.setMinLeafSize(1);
		LeafNode leaf = (LeafNode)builder.buildTrees(1)[0];
		assertEquals(4, leaf.size);
		assertEquals(0.5, leaf.distribution[0], 1e-9);
		assertEquals(1.5, leaf.distribution[1], 1e-9);
	}

	@Test
	public void tooFewRowsGiveNoTree() {
		// Two rows against a minimum leaf size of 2: the array still has one slot, holding null.
		TreeNode[] trees = builder(dataset(2, false), TreeBuilder.STRATEGY_FIRST).buildTrees(1);
		assertEquals(1, trees.length);
		assertEquals(null, trees[0]);
	}
}
