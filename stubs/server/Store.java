/*
 * Part of the backend replacement (see Backend): the user accounts that every part reads.
 * A user record (a JsonObject made by Accounts at registration) holds:
 *   myAuraId, id (both the account id), account and mobile (the phone number), pwd,
 *   screenName, small and big (avatar URL), gender ("1" male, "2" female), age ("0"),
 *   birthday (long ms, 0 = none), sigunature, occupation, industry, tags (array of strings),
 *   (level, vlevel and vipLeave are not stored: vipLeave(user) gives "V<n>" from exp),
 *   drLevel (int, -1 = no VIP card, 0-4), activeTime (long ms, the VIP card's end),
 *   doulaoId, isverify, isShop, sign (booleans), MaxDist, ifRealAuth (int, -1 = none),
 *   exp (int), lls (double, flow stones), cash and smallCash (double, yuan),
 *   ll ("lat,lng" of the last login), lastActiveTime (long ms), devices (array of "uuid|mei").
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Store {
    /** User records by myAuraId, with the fields of the app's LoginUser. */
    static final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    static JsonObject user(String id) {
        return users.get(id);
    }

    /** The user whose phone number is mobile, or null. */
    static JsonObject byMobile(String mobile) {
        for (JsonObject u : users.values()) {
            if (str(u, "mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** A field of a user record as text ("" when missing). */
    static String str(JsonObject u, String key) {
        JsonElement e = u == null ? null : u.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int integer(JsonObject u, String key) {
        JsonElement e = u == null ? null : u.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject u, String key) {
        JsonElement e = u == null ? null : u.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** A time field of a user record (long ms), 0 when missing. */
    static long time(JsonObject u, String key) {
        JsonElement e = u == null ? null : u.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** The experience level, 0-20, from the user's exp: level n needs 10*n*n exp. */
    static int vLevel(JsonObject u) {
        int exp = integer(u, "exp");
        int n = 0;
        while (n < 20 && exp >= 10 * (n + 1) * (n + 1)) {
            n++;
        }
        return n;
    }

    /** The experience level as the app shows it: "V3". */
    static String vipLeave(JsonObject u) {
        return "V" + vLevel(u);
    }

    /** The user's VIP card level, -1 when there is none or it has run out (activeTime not ahead). */
    static int drLevel(JsonObject u) {
        int level = u == null || !u.has("drLevel") ? -1 : integer(u, "drLevel");
        long end = time(u, "activeTime");
        return level >= 0 && end > System.currentTimeMillis() ? level : -1;
    }

    /** A phone number as shown to other users: 138****1234. */
    static String maskMobile(String mobile) {
        return mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** Adds amount to a user's exp (negative to take). */
    static synchronized void addExp(JsonObject u, int amount) {
        u.addProperty("exp", integer(u, "exp") + amount);
    }

    /** Distance in metres between two "lat,lng" points, or 0 when either is missing. */
    static int distance(String ll1, String ll2) {
        try {
            String[] a = ll1.split(","), b = ll2.split(",");
            double lat1 = Math.toRadians(Double.parseDouble(a[0].trim()));
            double lat2 = Math.toRadians(Double.parseDouble(b[0].trim()));
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(Double.parseDouble(b[1].trim()) - Double.parseDouble(a[1].trim()));
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
