package app.tree.node;

/**
 * Sends a row to one of its children by the value of one attribute. Children are compared by
 * identity, and every slot holds a node: a slot no row reaches holds an empty LeafNode.
 */
public class SplitNode extends TreeNode {

	/**
	 * The attribute the node splits on; -1 while it is not split yet.
	 */
	public int attribute = -1;
	public double threshold;
	public TreeNode[] children = new TreeNode[0];

	public TreeNode getChild(int index) {
		return children[index];
	}

	/**
	 * Slots past the end are added, so a numeric split of two branches also gets its slot for
	 * missing values.
	 */
	public void setChild(int index, TreeNode child) {
		if(index >= children.length) {
			TreeNode[] grown = new TreeNode[index + 1];
			System.arraycopy(children, 0, grown, 0, children.length);
			for(int i = children.length; i < index; i++)
				grown[i] = new LeafNode();
			children = grown;
		}
		children[index] = child;
	}

	public void setBranchCount(int count) {
		children = new TreeNode[count];
		for(int i = 0; i < count; i++)
			children[i] = new LeafNode();
	}
}
