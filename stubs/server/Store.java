/* Part of the backend replacement (see Backend): the user accounts that every part reads. */
package server;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Store {
    /** User records by myAuraId, with the fields of the app's LoginUser. */
    static final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    static JsonObject user(String id) {
        return users.get(id);
    }
}
