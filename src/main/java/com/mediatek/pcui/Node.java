package com.mediatek.pcui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Tree node holding a payload of type T and an optional child list, created on the first add.
 * Names and flags are set by the caller.
 */
public class Node<T> {

    private T selfObject;

    private boolean mIsTree;

	// the parent node name
	private String parentName;

	// the grand-parent node name
	private String gParentName;

	// the great grand-parent node name
	private String gGParentName;

    // the self node name
    private String keyName;

    private String keyValue;

    /**
     * -1 means no id has been assigned.
     */
    private int mNodeId = -1;

	// true: expansion, false: not expansion (by default)
	private boolean isTreeExpaned;

	private int mAmination = 0;

	private JSONObject parentsObject;

	private List<Node<T>> children;

	// the num of the tree node
	private int treeNodeNum;

	private String mKeyValueArray;

	private boolean mIsObjectNode;

	private boolean mIsArrayNode;

	private boolean mIsValueNode;

	public Node() {
		super();
	}

	// we create a constructor allowing the data attributes to be assigned at
	// construction
	public Node(T data) {
		this();
		setSelfObject(data);
	}

	/**
	 * The empty list returned for a childless node is not stored. Adding to it does not attach a
	 * child; use addChild.
	 */
	public List<Node<T>> getChildren() {
		// without children a new empty list is returned
		if (children == null) {
			return new ArrayList<Node<T>>();
		}
		return children;
	}

	public void setChildren(List<Node<T>> children) {
		this.children = children;
	}

	public int getNumberOfChildren() {
		if (children == null) {
			return 0;
		}
		return children.size();
	}

	public void addChild(Node<T> child) {
		if (children == null) {
			children = new ArrayList<Node<T>>();
		}
		children.add(child);
	}

	public void insertChildAt(int index, Node<T> child)
			throws IndexOutOfBoundsException {
		// An index equal to the child count appends. This also covers index 0 on a node with no
		// children.
		if (index == getNumberOfChildren()) {
			// this is really an append
			addChild(child);
			return;
		} else {
			// get throws IndexOutOfBoundsException for any index outside 0..size-1, before add can
			// change the list; getChildren gives an empty list before the first child.
			getChildren().get(index); // just to throw the exception, and stop here
			children.add(index, child);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..size-1.
	 */
	public void removeChildAt(int index) throws IndexOutOfBoundsException {
		children.remove(index);
	}

	public T getSelfObject() {
		return selfObject;
	}

	public void setSelfObject(T data) {
		this.selfObject = data;
    }

    public boolean getIsTree() {
        return mIsTree;
    }

    public void setIsTree(boolean tree) {
        mIsTree = tree;
    }

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String data) {
		this.parentName = data;
	}

	public String getGParentName() {
		return gParentName;
	}

	public void setGParentName(String data) {
		this.gParentName = data;
	}

	public String getGGParentName() {
		return gGParentName;
	}

	public void setGGParentName(String data) {
		this.gGParentName = data;
	}

	public String getSelfName() {
		return keyName;
	}

	public void setSelfName(String data) {
		this.keyName = data;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String data) {
		this.keyValue = data;
	}

	public JSONObject getParentsObject() {
		return parentsObject;
	}

	public void setParentsObject(JSONObject pObject) {
		this.parentsObject = pObject;
	}

	public int getTreeNode() {
		return treeNodeNum;
	}

	public void setTreeNode(int data) {
		this.treeNodeNum = data;
	}

	public String getKeyValueList() {
		return mKeyValueArray;
	}

	public void setKeyValueList(String data) {
		this.mKeyValueArray = data;
	}

	public void setIsObjectNode(boolean bool) {
		this.mIsObjectNode = bool;
	}

	public boolean getIsObjectNode() {
		return mIsObjectNode;
	}

	public void setIsArrayNode(boolean bool) {
		this.mIsArrayNode = bool;
	}

	public boolean getIsArrayNode() {
		return mIsArrayNode;
	}

	public void setIsValueNode(boolean bool) {
		this.mIsValueNode = bool;
	}

	public boolean getIsValueNode() {
		return mIsValueNode;
	}

	public void setIsTreeExpaned(boolean bool) {
		isTreeExpaned = bool;
	}

	public boolean getIsTreeExpaned() {
		return isTreeExpaned;
	}

	public void setNodeId(int num) {
		this.mNodeId = num;
	}

	public int getNodeId() {
		return mNodeId;
	}

	public void setAnimation(int num) {
		this.mAmination = num;
	}

	public int getAnimation() {
		return mAmination;
	}

	// converting the node and its direct children into string representation
    @Override
	public String toString() {
		// Lists only direct children, e.g. "{root,[a,b]}". This node's payload and each child's
		// payload must be non-null.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(getSelfObject().toString()).append(",[");
		int i = 0;
		for (Node<T> e : getChildren()) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(e.getSelfObject().toString());
			i++;
		}
		sb.append("]").append("}");
		return sb.toString();
	}

}
