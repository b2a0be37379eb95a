package com.mediatek.pcui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens a JSON document into a Node list with one node per key at every depth. A parent is
 * always listed before its children.
 */
public class JsonParser {

    public ArrayList<Node<JSONObject>> nodeList = new ArrayList<Node<JSONObject>>();
    public JSONObject jsonObj;
    private String mStrMainkey; // Root's SubKey ,eg:"Project"
    private String mNodeName;

    // Based on JSONObject-Array structural characteristics to define this
    // function, recursive
    private void getJsonDataRecursive(JSONObject jsonObj, String pname,
            String gpname, String ggpname) {
        // The name chain shifts one level per recursion. For example, keys inside "View" under
        // "Project" get parent "View", grandparent "Project" and great-grandparent null.
        try {
            if (jsonObj.length() != 0) {
                List<String> jslist = getSubKeyName(jsonObj);
                for (int i = 0; i < jsonObj.length(); i++) {
                    // Initialize node and its' parent
                    Node<JSONObject> node = new Node<>();

                    // Get the node's keyname
                    mNodeName = jslist.get(i);
                    node.setSelfName(mNodeName);

                    // Set node's parent and its' grandparent and grandgrantparent
                    node.setParentsObject(jsonObj);
                    node.setParentName(pname);
                    node.setGParentName(gpname);
                    node.setGGParentName(ggpname);

                    // A node is either an object node with selfObject set, a value node with
                    // keyValue text, or an array node. Array elements are stored as float text, so
                    // [1, 2] becomes "1.0" and "2.0", and other elements such as strings as text.
                    if (jsonObj.isJSONObject(mNodeName)) {
                        node.setSelfObject(jsonObj.getJSONObject(mNodeName));
                        node.setIsObjectNode(true);
                    }

                    else {
                        // A null selfObject marks non-object nodes, and AnimationTools relies on
                        // that.
                        node.setSelfObject(null);
                        if (jsonObj.isJSONArray(mNodeName) != true) {
                            // Get every node KEY's value such as [mId] : 0,
                            node.setKeyValue(jsonObj.getJSONValue(mNodeName));
                            node.setIsValueNode(true);
                        }
                        else if (jsonObj.isJSONArray(mNodeName)) {
                            JSONArray json_arr = jsonObj.getJSONArray(mNodeName);
                            for (int j = 0; j < json_arr.length(); j++) {
                                node.setKeyValueList(getArrayValue(json_arr, j));
                            }
                            node.setIsArrayNode(true);
                        }
                    }

                    // Add every node into arraylist
                    nodeList.add(node);

                    // Recursive parse the Json file to add Key:Value
                    if (jsonObj.isJSONObject(mNodeName)) {
                        JSONObject jsonSubObject = jsonObj.getJSONObject(mNodeName);
                        getJsonDataRecursive(jsonSubObject, mNodeName, pname, gpname);
                    }
                }
            }

        } catch (JSONException e) {
            // The catch wraps the whole loop, so one failing key skips the remaining keys of this
            // object.
            e.printStackTrace();
        }
    }

    // Do Json parse and return arrayList and send to other classes
    public ArrayList<Node<JSONObject>> doJsonParse(String parseData) {

        long startTime = System.currentTimeMillis();
        try {
            // nodeList is a field, so repeated calls on one instance append to the same list.
            jsonObj = new JSONObject(parseData);
            getJsonDataRecursive(jsonObj, null, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Give every node the ID of the mId/Id key in the same parent object
        for (int i = 0; i < nodeList.size(); i++) {
            if (nodeList.get(i).getSelfName().equals("mId")
                    || nodeList.get(i).getSelfName().equals("Id")) {
                nodeList.get(i).setNodeId(Integer.valueOf(nodeList.get(i).getKeyValue()));

                for (int j = 0; j < nodeList.size(); j++) {
                    if (nodeList.get(i).getParentsObject() == nodeList.get(j).getParentsObject()) {
                        nodeList.get(j).setNodeId(Integer.valueOf(nodeList.get(i).getKeyValue()));
                    }
                }
            }
        }

        // Get time for data parse
        long processTime = System.currentTimeMillis() - startTime;
        System.out.println("\n~doJsonParse() time is : " + processTime + " !\n");

        return nodeList;
    }

    /**
     * An array element as float text, "2.0" for 2; an element that is no number, such as a
     * string, as its own text.
     */
    public String getArrayValue(JSONArray jsonArr, int index) {
        try {
            return String.valueOf(jsonArr.getFloat(index));
        } catch (JSONException e) {
            return jsonArr.getString(index);
        }
    }

    /**
     * This returns the first key from the iterator. A null argument returns the name cached by the
     * previous call.
     */
    public String getMainKeyName(JSONObject jsonObject) {
        if (jsonObject != null) {
            Iterator<?> iterator = jsonObject.keys();
            mStrMainkey = iterator.next().toString();
        }
        return mStrMainkey;
    }

    /**
     * The list order follows names(). Callers index it alongside length(), so the two must
     * describe the same object.
     */
    public List<String> getSubKeyName(JSONObject jsonObject) {

        List<String> list = new ArrayList<String>();

        JSONArray jsonarr = jsonObject.names();
        for (int i = 0; i < jsonarr.length(); i++) {
            try {
                list.add(jsonarr.getString(i));
                System.out.print(list.get(i) + " ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

}
