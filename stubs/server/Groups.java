/* Part of the backend replacement (see Backend). */
package server;

import java.util.List;

class Groups {
    static void register() {
    }

    /** Member ids of a group, or null when there is no such group. */
    static List<String> members(String groupId) {
        return null;
    }
}
