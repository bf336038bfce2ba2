// Part of the stand-in backend (see StubServer): what users have stored, and the site content.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored items by kind ("record", "card"...), each a JSONObject with the owner's "uid" and its
 * photos' URLs in "images"; ids counted from 1 across all kinds.
 */
public class Store {

    private static final Map<String, List<JSONObject>> ITEMS = new HashMap<String, List<JSONObject>>();
    private static int lastId;
    private static JSONObject content;

    public static synchronized List<JSONObject> items(String kind) {
        List<JSONObject> list = ITEMS.get(kind);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            ITEMS.put(kind, list);
        }
        return list;
    }

    public static synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The items of one kind that belong to uid, newest first. */
    public static synchronized List<JSONObject> of(String kind, String uid) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        List<JSONObject> all = items(kind);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).optString("uid").equals(uid)) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    /** The item of that kind whose idKey is id, or null. */
    public static synchronized JSONObject find(String kind, String idKey, String id) {
        for (JSONObject item : items(kind)) {
            if (item.optString(idKey).equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Drops a photo URL from every item that holds it; true when one did. */
    public static synchronized boolean removeImage(String url) throws Exception {
        boolean found = false;
        for (List<JSONObject> list : ITEMS.values()) {
            for (JSONObject item : list) {
                JSONArray images = item.optJSONArray("images");
                for (int i = images == null ? -1 : images.length() - 1; i >= 0; i--) {
                    if (images.getString(i).equals(url)) {
                        images.remove(i);
                        found = true;
                    }
                }
            }
        }
        return found;
    }

    /** The site content the app only reads, from content.json beside the server. */
    public static synchronized JSONObject content() throws Exception {
        if (content == null) {
            File file = new File("stubs/server/content.json");
            content = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return content;
    }
}
