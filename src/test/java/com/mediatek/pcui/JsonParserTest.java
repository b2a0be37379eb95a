/*
 * Checks that JsonParser.doJsonParse turns a nested JSON document into a flat list of Node
 * objects, one per key in the order the keys appear, descending into nested objects. Each node
 * carries the names of up to three enclosing keys and the mId of the object it sits in. Array keys
 * get their own node, and keys that come after an array are still listed.
 */
package com.mediatek.pcui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class JsonParserTest {

    /**
     * Three objects carry an mId (Stage 0, box 7, lamp 8), position has none, and point mixes
     * integers with a decimal.
     */
    static final String STAGE = "{\"Stage\":{\"mId\":0,\"name\":\"stage\","
            + "\"box\":{\"mId\":7,\"visible\":true,\"position\":{\"isNormalized\":false,\"point\":[1,2.5,3]},"
            + "\"lamp\":{\"mId\":8,\"name\":\"lamp\"}}}}";

    @Test
    public void stageDocumentFlattensToOneNodePerKey() {
        JsonParser parser = new JsonParser();
        ArrayList<Node<JSONObject>> nodes = parser.doJsonParse(STAGE);

        List<String> names = new ArrayList<String>();
        // Repeated keys such as mId and name keep only their last node here, so the lookups below
        // use unique keys.
        Map<String, Node<JSONObject>> byName = new HashMap<String, Node<JSONObject>>();
        for (Node<JSONObject> node : nodes) {
            names.add(node.getSelfName());
            byName.put(node.getSelfName(), node);
        }
        assertEquals(List.of("Stage", "mId", "name", "box", "mId", "visible", "position",
                "isNormalized", "point", "lamp", "mId", "name"), names);
        // jsonObj is filled by the doJsonParse call above, so this check has to come after it.
        assertEquals("Stage", parser.getMainKeyName(parser.jsonObj));

        Node<JSONObject> point = byName.get("point");
        assertEquals("position", point.getParentName());
        assertEquals("box", point.getGParentName());
        assertEquals("Stage", point.getGGParentName());
        assertTrue(point.getIsArrayNode());
        assertNull(point.getSelfObject());
        // The list value is the array's last element written as a double, so [1,2.5,3] gives
        // "3.0".
        assertEquals("3.0", point.getKeyValueList());
        // The parent object is the same JSONObject instance that the position node holds, not a
        // copy.
        assertSame(byName.get("position").getSelfObject(), point.getParentsObject());

        // Each node takes the mId of the object it sits in; the position object has none of its own.
        assertEquals(0, byName.get("box").getNodeId());
        assertEquals(7, byName.get("visible").getNodeId());
        assertEquals(7, byName.get("lamp").getNodeId());
        // Index 11 is the last of the twelve nodes, the lamp's name.
        assertEquals(8, nodes.get(11).getNodeId());
        assertEquals(-1, point.getNodeId());
        assertEquals("true", byName.get("visible").getKeyValue());
        assertTrue(byName.get("lamp").getIsObjectNode());
    }

    @Test
    public void arrayOfTextKeepsTheKeysAfterIt() {
        ArrayList<Node<JSONObject>> nodes = new JsonParser().doJsonParse(
                "{\"Animation\":{\"easing\":[\"in\",\"out\"],\"duration\":500}}");
        assertEquals("easing", nodes.get(1).getSelfName());
        // The text array [in,out] also reports its last element, and index 2 shows that duration
        // still gets its own node after the array.
        assertEquals("out", nodes.get(1).getKeyValueList());
        assertEquals("500", nodes.get(2).getKeyValue());
    }
}
