package app.tree.node;

/**
 * A node of a decision tree built by TreeBuilder: a SplitNode or a LeafNode.
 */
public abstract class TreeNode {

	/**
	 * Drops what was only needed while building the node; what the tree holds stays.
	 */
	public void clear() {
	}
}
