package com.mediatek.pcui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the animation TreeView and its property table from the Node list made by JsonParser. Tree
 * items live in sAnimationChildNode, and each node's tree-node number is the slot of its item
 * there.
 */
public class AnimationTools {
	private UiTools sUiTools = new UiTools();
	// Here save all the nodes of TreeView which is an ArrayList
	private static ArrayList<Node<JSONObject>> mAnimationNodeList = new ArrayList<Node<JSONObject>>();
	// Count for all total node
	protected static int sNodeSize = 0;
	// Count for TreeView's TreeItem
	protected static int sNodeCount = 0;
	// Used to build TreeView path
	protected TreeItem[] sAnimationChildNode;

	// Build animation tree's all first header
	public void buildAnimationTreeHeader(String value,
			ArrayList<Node<JSONObject>> NodeList) {

		long startTime = System.currentTimeMillis();

		// The passed list replaces the stored one. Later expansion calls index into it with the
		// sizes set here.
		mAnimationNodeList = NodeList;
		// Both widgets are emptied first, so a rebuild never keeps items from the previous data.
		DebugUI.sAnimationTable.removeAll();
		DebugUI.sAnimationTree.removeAll();
		int treeitemcount = 0;
		sNodeCount = 0;
		try {
			// The root is parsed again from text, so top-level nodes are found by comparing
			// serialized text rather than object identity.
			JSONObject mUIjsonObj = new JSONObject(value);
			sNodeSize = mAnimationNodeList.size();
			if (sNodeSize > 0) { // If node size is not zero then do below
									// sentences
				// Initialize the TreeNode
				sAnimationChildNode = new TreeItem[sNodeSize];

				for (int i = 0; i < sNodeSize; i++) {
					// Only nodes whose parent object prints the same as the root become
					// first-level items.
					if (mAnimationNodeList.get(i).getParentsObject().toString()
							.equals(mUIjsonObj.toString())
							&& sNodeCount <= sNodeSize) {
						treeitemcount = DebugUI.sAnimationTable.getItemCount();
						// Set which TreeNode that node corresponds to
						mAnimationNodeList.get(i).setTreeNode(sNodeCount);
						sAnimationChildNode[sNodeCount] = new TreeItem(
								DebugUI.sAnimationTree, SWT.NONE, treeitemcount);
						sAnimationChildNode[sNodeCount].setText(mAnimationNodeList
								.get(i).getSelfName());
						sAnimationChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_OBJ));
						// Set JSONObject to TreeItem
						if (mAnimationNodeList.get(i).getSelfObject() != null) {
							sAnimationChildNode[sNodeCount]
									.setData(mAnimationNodeList.get(i)
											.getSelfObject());
							sAnimationChildNode[sNodeCount].setItemCount(1);
						}
						sNodeCount++;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long processTime = System.currentTimeMillis() - startTime;
		System.out.println("\n~buildTreeFirstHeader() time is : "
				+ processTime + " !\n");
	}

	// Build animation tree's expanded tree
	public void buildExpandedTree(TreeItem ti,
			ArrayList<Node<JSONObject>> NodeList) {

		long startTime = System.currentTimeMillis();
		mAnimationNodeList = NodeList;
		// Top-level items are matched by name among the nodes without a parent. Nested items also
		// need the parent name, because the same key can appear under different parents.
		if (ti.getParentItem() == null) { 
			String itemName = ti.getText();
			for (int i = 0; i < sNodeSize; i++) {
				// The expanded flag means a node's children are built once only. Expanding it
				// again adds nothing.
				if (mAnimationNodeList.get(i).getSelfName().equals(itemName)
						&& mAnimationNodeList.get(i).getParentName() == null
						&& !mAnimationNodeList.get(i).getIsTreeExpaned()) {
					// The item's current children are dropped, so only the items added next remain
					// under it.
					ti.removeAll();
					setAnimationExpandedTree(i);
					mAnimationNodeList.get(i).setIsTreeExpaned(true);
				}
			}
		} else if (ti.getParentItem() != null) { 
			String itemName = ti.getText();
			String itemParentName = ti.getParentItem().getText();
			for (int i = 0; i < sNodeSize; i++) {
				if (mAnimationNodeList.get(i).getSelfName().equals(itemName)
						&& !mAnimationNodeList.get(i).getIsTreeExpaned()
						&& mAnimationNodeList.get(i).getParentName()
								.equals(itemParentName)) {
					ti.removeAll();
					setAnimationExpandedTree(i);
					mAnimationNodeList.get(i).setIsTreeExpaned(true);
				}
			}
		}
		long processTime = System.currentTimeMillis() - startTime;
		System.out.println("\n~buildTreeExpanded() time is : " + processTime
				+ " !\n");
	}

	private void setAnimationExpandedTree(int nodePosition) {

		int treeItemCount = 0;
		int selfObjectLength = 0;
		int treeNodeNumber = 0;
		// This is the slot of the parent item that the new children are attached under.
		treeNodeNumber = mAnimationNodeList.get(nodePosition).getTreeNode();
		JsonParser jsonPar = new JsonParser();

		for (int j = 0; j < sNodeSize; j++) {
			// Children are nodes whose parent object is the very same instance as this node's
			// object, because the comparison uses ==. Value nodes match neither branch below, so
			// they get no tree item and appear only in the table.
			if (mAnimationNodeList.get(j).getParentsObject() == mAnimationNodeList
					.get(nodePosition).getSelfObject()) {

				// 1. Node holds a JSONObject
				if (mAnimationNodeList.get(j).getSelfObject() != null) {
					// Set which TreeNode that node corresponds to
					mAnimationNodeList.get(j).setTreeNode(sNodeCount);
					treeItemCount = sAnimationChildNode[treeNodeNumber]
							.getItemCount();
					// Inserting at the parent's current item count appends the child after its
					// existing siblings.
					sAnimationChildNode[sNodeCount] = new TreeItem(
							sAnimationChildNode[treeNodeNumber], SWT.NONE,
							treeItemCount);

					String nodename = null;
					String value = null;
					boolean hasmId = false;
					boolean hasmAnimation = false;
					selfObjectLength = mAnimationNodeList.get(j)
							.getSelfObject().length();
					List<String> jslist = jsonPar
							.getSubKeyName(mAnimationNodeList.get(j)
									.getSelfObject());

					// Animation icon if the object has mAnimation == 1
					for (int k = 0; k < selfObjectLength; k++) {
						nodename = jslist.get(k);
						if (nodename.equals("mAnimation")) {
							try {
								JSONObject jsonObject = mAnimationNodeList
										.get(j).getSelfObject();
								value = jsonObject.getJSONValue(nodename);

								// A value that is not integer text throws NumberFormatException,
								// which is caught as a JSONException is.
								if (Integer.valueOf(value).intValue() == 1) {
									mAnimationNodeList.get(j).setAnimation(1);
									sAnimationChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_ANIMATION));
									hasmAnimation = true;
									break;
								}
							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					// Otherwise OBJ icon if it has mId, else PROPERTIES icon
					if (hasmAnimation == false){
						for (int k = 0; k < selfObjectLength; k++) {
							nodename = jslist.get(k);
							if (nodename.equals("mId")) {
								sAnimationChildNode[sNodeCount]
										.setImage(sUiTools.getImage(DebugUI.IMG_URL_OBJ));
								hasmId = true;
								break;
							}
						}
						if (hasmId == false) {
							sAnimationChildNode[sNodeCount]
									.setImage(sUiTools.getImage(DebugUI.IMG_URL_PROPERTIES));
						}
					}

					sAnimationChildNode[sNodeCount].setText(mAnimationNodeList
							.get(j).getSelfName());
					sAnimationChildNode[sNodeCount].setData(mAnimationNodeList
							.get(j).getSelfObject());
					sAnimationChildNode[sNodeCount].setItemCount(1);
					sNodeCount++;
				}
				// 2. Node holds an array value list
				else if (mAnimationNodeList.get(j).getKeyValueList() != null) {
					// Set which TreeNode that node corresponds to
					mAnimationNodeList.get(j).setTreeNode(sNodeCount);
					// For array nodes getSelfObject is null, so the item carries no data. That
					// null steers buildAnimationTable into its array branch.
					treeItemCount = sAnimationChildNode[treeNodeNumber]
							.getItemCount();
					sAnimationChildNode[sNodeCount] = new TreeItem(
							sAnimationChildNode[treeNodeNumber], SWT.NONE,
							treeItemCount);
					sAnimationChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_ARRAY));
					sAnimationChildNode[sNodeCount].setText(mAnimationNodeList
							.get(j).getSelfName());
					sAnimationChildNode[sNodeCount].setData(mAnimationNodeList
							.get(j).getSelfObject());
					sNodeCount++;
				}
			}
		}
	}

	// Build animation table
	public void buildAnimationTable(TreeItem ti) {
		// Data is null for array items, and the parent item then supplies the owning object.
		JSONObject jsonObject = (JSONObject) ti.getData();
		String tiName = ti.getText();

		DebugUI.sAnimationTable.removeAll();
		String nodename = null;
		String value = null;
		int propertiescount = 0;
		int subvaluesize = 0;
		JSONArray jsonArr;
		JsonParser jsonPar = new JsonParser();

		if (jsonObject != null) {
			List<String> jslist = jsonPar.getSubKeyName(jsonObject);
			subvaluesize = jsonObject.length();
			TableItem[] propertieschildnode;
			// The array is sized for every key, but only scalar keys fill it, so propertiescount
			// and i diverge.
			propertieschildnode = new TableItem[subvaluesize];

			for (int i = 0; i < jsonObject.length(); i++) {
				nodename = jslist.get(i);

				// 1. Check whether the key that TreeItem get is JSONObject
				if (jsonObject.isJSONObject(nodename) != true) {
					// 2. Check whether the key that TreeItem get is
					// JSONArray
					if (jsonObject.isJSONArray(nodename) != true) {
						try {
							value = jsonObject.getJSONValue(nodename);
							propertieschildnode[propertiescount] = new TableItem(
									DebugUI.sAnimationTable, SWT.NONE);
							propertieschildnode[propertiescount]
									.setText(new String[] { nodename, value });
							propertieschildnode[propertiescount]
									.setData(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The count advances even when reading the value failed, leaving that slot
						// empty.
						propertiescount++;
					}
				}
			}
		} else if (jsonObject == null && ti.getParentItem() != null) {
			// The parent item's object holds the array under this item's name. A top-level item
			// without an object has no parent item, and its table stays empty.
			JSONObject jsonObjectforArray = (JSONObject) ti.getParentItem()
					.getData();
			List<String> jslist = jsonPar.getSubKeyName(jsonObjectforArray);
			boolean hasId = false;
			// Check if the node has mId, if it has mId ,hasId becomes true
			for (int k = 0; k < jsonObjectforArray.length(); k++) {
				String strId = null;
				strId = jslist.get(k);
				if (strId.equals("mId")) {
					hasId = true;
				}
			}

			for (int i = 0; i < jsonObjectforArray.length(); i++) {
				nodename = jslist.get(i);

				if (jsonObjectforArray.isJSONArray(nodename)) {
					if (tiName.equals(nodename)) {
						try {
							jsonArr = jsonObjectforArray.getJSONArray(nodename);
							TableItem[] propertieschildnode;
							subvaluesize = jsonArr.length();
							propertieschildnode = new TableItem[subvaluesize];
							for (int j = 0; j < jsonArr.length(); j++) {
								propertieschildnode[propertiescount] = new TableItem(
										DebugUI.sAnimationTable, SWT.NONE);
								// Each element shows as its index and float value. For example,
								// element 2 with value 2.5 shows "[2]" and "2.5"; a string shows
								// as itself.
								propertieschildnode[propertiescount]
										.setText(new String[] {
												"[" + j + "]",
												jsonPar.getArrayValue(jsonArr, j) });
								// The row points to the parent's object when that object has mId or
								// is top-level, otherwise to the object one level further up.
								if (hasId == true || ti.getParentItem().getParentItem() == null) {
									propertieschildnode[propertiescount]
											.setData(ti
													.getParentItem().getData());
								} else {
									propertieschildnode[propertiescount]
											.setData(ti
													.getParentItem()
													.getParentItem().getData());
								}
								propertiescount++;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}
}
