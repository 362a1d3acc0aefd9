/* Part of the backend replacement (see Backend). */
package server;

class ImRelay {
    static void register() {
    }

    /** Relays a text message from the server (or a user) to a user or to every member of a group. */
    static void message(String from, String to, String text, String userData) {
    }

    /** Tells toUser that a group was dismissed ("dismiss") or that member was removed ("remove"). */
    static void groupNotice(String groupId, String toUser, String type, String member) {
    }
}
