/*
 * Builds an SWT tree of stage objects from a flat list of JSON nodes, creating child items only
 * when an item is expanded, and fills the property table and status bar for a selected item.
 * buildStageTreeHeader creates the top item and opens it. buildExpandedTree then finds the list
 * node behind an expanded item, and setExpandedTree adds an item for each of its child nodes, with
 * setTreeNodePicture choosing the icon and placeholder. The node list, the item array
 * sTreeChildNode and the counters sNodeSize and sNodeCount are static and shared by all instances,
 * and each node stores its item's array slot through setTreeNode. buildStageTable and
 * autoExpandTreeById work on items built this way, so the header must be built first.
 */
package com.mediatek.pcui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeTools {

	private DebugUI dui = new DebugUI();
	private UiTools sUiTools = new UiTools();

	/**
	 * Scratch list used only inside setExpandedTree to hold children that contain an mId key until
	 * the others have been added; it is cleared before and after each use.
	 */
	private ArrayList<Node<JSONObject>> mTreeBufferList = new ArrayList<Node<JSONObject>>();
	/**
	 * Static, and replaced by the list passed to the latest build call, so every instance reads
	 * the same nodes.
	 */
	private static ArrayList<Node<JSONObject>> mTreeAllNodeList = new ArrayList<Node<JSONObject>>();

	/**
	 * sNodeSize is the list size taken at header build time and bounds the loops over the list;
	 * sNodeCount is the next free slot in sTreeChildNode.
	 */
	protected static int sNodeSize, sNodeCount;
	/**
	 * Every created tree item, indexed by the slot number stored in its node; slot 0 is the top
	 * item.
	 */
	protected static TreeItem[] sTreeChildNode;

	// build the top item whose parent is the given stage object
	public void buildStageTreeHeader(String value, ArrayList<Node<JSONObject>> NodeList) {
		long startTime = System.currentTimeMillis();

		mTreeAllNodeList = NodeList;

		// Clearing both widgets and resetting sNodeCount discards earlier items, so slot numbering
		// restarts at 0.
		DebugUI.sStageTable.removeAll();
		DebugUI.sStageTree.removeAll();

		int treeitemcount = 0;
		sNodeCount = 0;
		try {
			JSONObject mUIjsonObj = new JSONObject(value);

			sNodeSize = mTreeAllNodeList.size();
			if (sNodeSize > 0) {
				// One slot per node, because each created item takes the next slot.
				sTreeChildNode = new TreeItem[sNodeSize];

				for (int i = 0; i < sNodeSize; i++) {

					// Head parent node
					if (mTreeAllNodeList.get(i).getParentsObject().toString().equals(mUIjsonObj.toString())) {

						if (sNodeCount <= sNodeSize) {
							treeitemcount = DebugUI.sStageTree.getItemCount();
							mTreeAllNodeList.get(i).setTreeNode(sNodeCount);

							// Inserting at the current item count appends after any existing
							// top-level items.
							sTreeChildNode[sNodeCount] = new TreeItem(DebugUI.sStageTree, SWT.NONE, treeitemcount);
							sTreeChildNode[sNodeCount].setText(mTreeAllNodeList.get(i).getSelfName());
							sTreeChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_OBJ));
							// A single placeholder child gives the item an expand arrow before its
							// real children exist; buildExpandedTree removes it when the item is
							// opened.
							sTreeChildNode[sNodeCount].setItemCount(1);

							if (mTreeAllNodeList.get(i).getSelfObject() != null) {
								sTreeChildNode[sNodeCount].setData(mTreeAllNodeList.get(i).getSelfObject());
							}
							sNodeCount++;

							// show the stage object and property counts in the status bar
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									int[] num = getStageObjectSize();
									DebugUI.sStatusTree.setText("");
									DebugUI.sStatusProperties.setText("");

									DebugUI.sStatusTree
											.setText(mTreeAllNodeList.get(0).getSelfName()
													+ " -> Object :" + num[0] + "  Properties :" + num[1]);
								}
							});
							// Only the first node whose parent matches the stage value becomes a
							// top item.
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The top item is opened at once, so its first level of children is built without a user
		// click.
		if (!sTreeChildNode[0].getExpanded()) {
			sTreeChildNode[0].setExpanded(true);
			buildExpandedTree(sTreeChildNode[0], mTreeAllNodeList);
		}

		long processTime = System.currentTimeMillis() - startTime;
		System.out.println("\n~buildTreeFirstHeader() time is : " + processTime + " !\n");
	}

	// build the children of an expanded tree item
	public void buildExpandedTree(TreeItem ti, ArrayList<Node<JSONObject>> NodeList) {
		long startTime = System.currentTimeMillis();
		// itemGParentName stays null for an item that sits directly under a top item.
		String itemName = "", itemParentName = "", itemGParentName = null;

		mTreeAllNodeList = NodeList;

		// open top parent node
		if (ti.getParentItem() == null) {
			itemName = ti.getText();

			for (int i = 0; i < sNodeSize; i++) {
				if (mTreeAllNodeList.get(i).getSelfName().equals(itemName)) {
					if (!mTreeAllNodeList.get(i).getIsTreeExpaned()) {
						// removeAll drops the placeholder child before the real children are
						// added.
						ti.removeAll();
						setExpandedTree(i);
						// The expanded flag stops a later expand event from building the same
						// children again.
						mTreeAllNodeList.get(i).setIsTreeExpaned(true);
						break;
					}
				}
			}
		}
		// open sub node
		else if (ti.getParentItem() != null) {
			itemName = ti.getText();
			itemParentName = ti.getParentItem().getText();

			if (ti.getParentItem().getParentItem() != null) {
				itemGParentName = ti.getParentItem().getParentItem().getText();
			}

			for (int i = 0; i < sNodeSize; i++) {

				// A sub item is matched by its own name, its parent's name and its grandparent's
				// name, so that equal names under different parents can be told apart.
				if (!mTreeAllNodeList.get(i).getIsTreeExpaned()
						&& mTreeAllNodeList.get(i).getSelfName().equals(itemName)
						&& mTreeAllNodeList.get(i).getParentName().equals(itemParentName)
						&& mTreeAllNodeList.get(i).getGParentName() == itemGParentName) {

					ti.removeAll();
					setExpandedTree(i);
					mTreeAllNodeList.get(i).setIsTreeExpaned(true);
					break;
				}
			}
		}
		long processTime = System.currentTimeMillis() - startTime;
		System.out.println("\n~buildTreeExpanded() time is : " + processTime + " !\n");
	}

	/**
	 * Adds an item under node number's item for each child node that has its own JSON object,
	 * placing children that contain an mId key after the others; children a (no mId), b (mId), c
	 * (no mId) appear as a, c, b.
	 */
	private void setExpandedTree(int number) {

		if (!mTreeBufferList.isEmpty()) {
			mTreeBufferList.clear();
		}

		int selfObjectLenght;
		String checkName;
		int treeitemcount = 0;
		// The parent item is found through the slot number stored when that node's own item was
		// created.
		TreeItem parentItem = sTreeChildNode[mTreeAllNodeList.get(number).getTreeNode()];
		JsonParser jsonPar = new JsonParser();

		for (int j = 0; j < sNodeSize; j++) {

			// The same SelfObject
			if (mTreeAllNodeList.get(j).getParentsObject() == mTreeAllNodeList.get(number).getSelfObject()) {

				// != null (not ended node)
				if (mTreeAllNodeList.get(j).getSelfObject() != null) {
					boolean has_mId = false;
					selfObjectLenght = mTreeAllNodeList.get(j).getSelfObject().length();
					List<String> checkActorList = jsonPar.getSubKeyName(mTreeAllNodeList.get(j).getSelfObject());

					// check the ObjectLenght if has mId, don't set child node
					for (int m = 0; m < selfObjectLenght; m++) {
						checkName = checkActorList.get(m);
						if (checkName.equals("mId")) {
							has_mId = true;
							break;
						} else {
							has_mId = false;
						}
					}

					// Without mId , set child node
					if (!has_mId) {

						mTreeAllNodeList.get(j).setTreeNode(sNodeCount);
						treeitemcount = sTreeChildNode[mTreeAllNodeList.get(number).getTreeNode()].getItemCount();

						sTreeChildNode[sNodeCount] = new TreeItem(parentItem, SWT.NONE, treeitemcount);
						// setTreeNodePicture styles sTreeChildNode[sNodeCount], so it must run
						// after the item is created and before sNodeCount is incremented.
						setTreeNodePicture(j);

						sTreeChildNode[sNodeCount].setText(mTreeAllNodeList.get(j).getSelfName());
						sTreeChildNode[sNodeCount].setData(mTreeAllNodeList.get(j).getSelfObject());

						sNodeCount++;

					} else {
						mTreeBufferList.add(mTreeAllNodeList.get(j));
					}
				}
			}
		}

		// Add the buffered child nodes that have 'mId' after the others
		if (mTreeBufferList != null) {
			
			for (int n = 0; n < mTreeBufferList.size(); n++) {
				
				// Each buffered node is located again in the full list so that its slot number is
				// stored on the list entry; the first entry matching by name, object and parent is
				// used.
				for (int h = 0; h < sNodeSize; h++) {

					if (mTreeBufferList.get(n).getSelfName() == mTreeAllNodeList.get(h).getSelfName()
							&& mTreeBufferList.get(n).getSelfObject() == mTreeAllNodeList.get(h).getSelfObject()
							&& mTreeBufferList.get(n).getParentsObject() == mTreeAllNodeList.get(h).getParentsObject()) {

						mTreeAllNodeList.get(h).setTreeNode(sNodeCount);
						treeitemcount = sTreeChildNode[mTreeAllNodeList.get(number).getTreeNode()].getItemCount();

						sTreeChildNode[sNodeCount] = new TreeItem(parentItem, SWT.NONE, treeitemcount);
						setTreeNodePicture(h);

						sTreeChildNode[sNodeCount].setText(mTreeAllNodeList.get(h).getSelfName());
						sTreeChildNode[sNodeCount].setData(mTreeAllNodeList.get(h).getSelfObject());

						sNodeCount++;
						break;
					}
				}
			}
		}

		if (!mTreeBufferList.isEmpty()) {
			mTreeBufferList.clear();
		}

	}

	/**
	 * Styles the item in slot sNodeCount by priority: mAnimation equal to 1 gives the animation
	 * icon and sets the node's animation flag; otherwise an mId key gives the object icon;
	 * otherwise a nested-object key gives the object icon and a placeholder child; otherwise the
	 * properties icon.
	 */
	private void setTreeNodePicture(int nodeNum) {
		int nodeNumLength;
		String nodename = null, value = null;
		JsonParser jsonPar = new JsonParser();
		JSONObject jsonObject;
		
		boolean hasmId = false, hasmAnimation = false;
		nodeNumLength = mTreeAllNodeList.get(nodeNum).getSelfObject().length();
		List<String> jslist = jsonPar.getSubKeyName(mTreeAllNodeList.get(nodeNum).getSelfObject());
		
		jsonObject = mTreeAllNodeList.get(nodeNum).getSelfObject();
		
		for (int k = 0; k < nodeNumLength; k++) {
			nodename = jslist.get(k);

			if (nodename.equals("mAnimation")) {
				try {
					value = jsonObject.getJSONValue(nodename);
					if (Integer.valueOf(value) == 1) {
						mTreeAllNodeList.get(nodeNum).setAnimation(1);
						sTreeChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_ANIMATION));
						hasmAnimation = true;

						// The placeholder child is added only when the node has no key-value list.
						if (mTreeAllNodeList.get(nodeNum).getKeyValueList() == null) {
							sTreeChildNode[sNodeCount].setItemCount(1);
						}
						break;
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		if (!hasmAnimation) {

			for (int l = 0; l < nodeNumLength; l++) {
				nodename = jslist.get(l);

				if (nodename.equals("mId")) {
					
					hasmId = true;
					sTreeChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_OBJ));
					if (mTreeAllNodeList.get(nodeNum).getKeyValueList() == null) {
						sTreeChildNode[sNodeCount].setItemCount(1);
					}
					break;
				}
			}
			if (!hasmId) {
				// When no key holds a nested object, each pass sets the properties icon; an object
				// with no keys gets no icon.
				for (int m = 0; m < nodeNumLength; m++) {
					nodename = jslist.get(m);

					if (jsonObject.isJSONObject(nodename)) {
						sTreeChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_OBJ));
						sTreeChildNode[sNodeCount].setItemCount(1);
						break;
					} else {
						sTreeChildNode[sNodeCount].setImage(sUiTools.getImage(DebugUI.IMG_URL_PROPERTIES));
					}
				}
			}
		}
	}

	/**
	 * Shows one table row for each key whose value is not a nested object, with arrays shown as
	 * their JSON text; each row's data is the whole object.
	 */
	private void buildJsonProperties(TreeItem treeitem) {
		int subvaluesize = 0, propertiescount = 0;
		JsonParser jsonPar = new JsonParser();
		TableItem[] propertieschildnode;

		JSONObject jsonObject = (JSONObject) treeitem.getData();
		DebugUI.sStageTable.removeAll();

		if (jsonObject != null) {
			List<String> jslist = jsonPar.getSubKeyName(jsonObject);

			subvaluesize = jsonObject.length();
			// Sized to all keys, so skipped object keys leave unused slots and the row counter
			// cannot pass the end.
			propertieschildnode = new TableItem[subvaluesize];

			for (int i = 0; i < jsonObject.length(); i++) {
				String nodename = null, value = null;
				nodename = jslist.get(i);

				if (!jsonObject.isJSONObject(nodename)) {

					if (!jsonObject.isJSONArray(nodename)) {

						try {
							value = jsonObject.getJSONValue(nodename);
							propertieschildnode[propertiescount] = new TableItem(DebugUI.sStageTable, SWT.NONE);
							propertieschildnode[propertiescount].setText(new String[] { nodename, value });
							propertieschildnode[propertiescount].setData(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						propertiescount++;

					} else if (jsonObject.isJSONArray(nodename)) {
						// different properties to build JSONArray
						try {
							JSONArray jsonArr = jsonObject.getJSONArray(nodename);
							propertieschildnode[propertiescount] = new TableItem(DebugUI.sStageTable, SWT.NONE);
							propertieschildnode[propertiescount].setText(new String[] { nodename,
									String.valueOf(jsonArr) });

							propertieschildnode[propertiescount].setData(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						propertiescount++;
					}
				}

			}
		}

	}

	/**
	 * Returns {nested-object keys, all other keys}; for {"a":{},"b":1,"c":[2]} it returns {1, 2},
	 * because arrays count as properties.
	 */
	private int[] getActorObjectSize(JSONObject jsonObject) {
		String nodename = null;
		JsonParser jsonPar = new JsonParser();
		int[] allnum = new int[2];

		List<String> jslist = jsonPar.getSubKeyName(jsonObject);
		for (int i = 0; i < jslist.size(); i++) {
			nodename = jslist.get(i);
			if (jsonObject.isJSONObject(nodename)) {
				allnum[0] += 1;
			} else {
				allnum[1] += 1;
			}
		}
		return allnum;
	}

	/**
	 * Makes the same count for the first node's object, used for the whole-stage status text.
	 */
	public int[] getStageObjectSize() {
		int[] allnum = new int[2];
		String nodename = null;
		JsonParser jsonPar = new JsonParser();

		JSONObject jsonObject;

		List<String> jslist = jsonPar.getSubKeyName(mTreeAllNodeList.get(0).getSelfObject());
		jsonObject = mTreeAllNodeList.get(0).getSelfObject();
		for (int i = 0; i < jslist.size(); i++) {
			nodename = jslist.get(i);
			if (jsonObject.isJSONObject(nodename)) {
				allnum[0] += 1;
			} else {
				allnum[1] += 1;
			}
		}
		return allnum;
	}

	/**
	 * Queues the table fill, the status text and the animation request to run on the UI thread.
	 */
	public void buildStageTable(TreeItem ti) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				buildJsonProperties(ti);

				// The properties status is cleared for the item named like the first node; other
				// items show their own counts.
				if (ti.getText().equals(mTreeAllNodeList.get(0).getSelfName())) {
					DebugUI.sStatusProperties.setText("");
				} else {
					int[] num = getActorObjectSize((JSONObject) ti.getData());
					DebugUI.sStatusProperties.setText("");
					DebugUI.sStatusProperties.setText(ti.getText() + " -> Object :" + num[0] + "  Properties :" + num[1]);
				}

				// Send the command to get Animation
				String animationName = null, nodename = null, value = null;
				int animationId, id = 0;
				animationName = ti.getText();
				JsonParser jsonPar = new JsonParser();

				// The first node whose name is == to the item text and whose animation flag is 1
				// (set by setTreeNodePicture) has its mId sent as "get animation <id>"; id stays 0
				// if there is no mId key.
				for (int i = 0; i < mTreeAllNodeList.size(); i++) {
					animationId = mTreeAllNodeList.get(i).getAnimation();

					if ((mTreeAllNodeList.get(i).getSelfName() == animationName) && (animationId == 1)) {
						List<String> jslist = jsonPar.getSubKeyName(mTreeAllNodeList.get(i).getSelfObject());
						for (int k = 0; k < mTreeAllNodeList.get(i).getSelfObject().length(); k++) {
							nodename = jslist.get(k);
							if (nodename.equals("mId")) {
								JSONObject jsonObject = mTreeAllNodeList.get(i).getSelfObject();
								try {
									value = jsonObject.getJSONValue(nodename);
									id = Integer.valueOf(value);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								break;
							}
						}
						dui.msgCmd(DebugUI.sClientThread, "get animation " + id);
						break;
					}
				}

			}
		});
	}
	
	/**
	 * Looks for a node named mId whose key value equals idNumber, opens the top item if it is
	 * closed, and then calls autoExpand; returns true on the first such node and false when none
	 * matches.
	 */
	public boolean autoExpandTreeById(String idNumber){
		for (int i = 0; i < mTreeAllNodeList.size(); i++) {
			if (mTreeAllNodeList.get(i).getSelfName().equals("mId")
					&& mTreeAllNodeList.get(i).getKeyValue().equals(idNumber)) {
				if (!sTreeChildNode[0].getExpanded()) {
					sTreeChildNode[0].setExpanded(true);
					buildExpandedTree(sTreeChildNode[0], mTreeAllNodeList);
					autoExpand(idNumber);
					return true;
				} else if (sTreeChildNode[0].getExpanded()) {
					System.out.println("~autoExpandTreeById~");
					autoExpand(idNumber);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Opens, from slot 1 on, the first closed item whose data text contains the id pattern, then
	 * recurses so the items just built are searched too; an ancestor matches because its text
	 * includes the nested target.
	 */
	public void autoExpand(String idNumber) {
		String saerchName;
		for (int i = 1; i < sTreeChildNode.length; i++) {
			if (sTreeChildNode[i] != null) {
				saerchName = sTreeChildNode[i].getData().toString();
				// The comma is part of the pattern, so for id 7 the text "mId":7, gives two or
				// more tokens while "mId":70, does not.
				String[] tokens = saerchName.split("\"mId\":" + idNumber + ",");
				if (tokens.length > 1) {
					if (!sTreeChildNode[i].getExpanded()) {
						sTreeChildNode[i].setExpanded(true);
						buildExpandedTree(sTreeChildNode[i], mTreeAllNodeList);
						autoExpand(idNumber);
						break;
					} else if (sTreeChildNode[i].getExpanded()) {
						System.out.println("~autoExpend~");
					}
				}
			}
		}
	}
}
