/* Part of the backend replacement (see Backend). */
package server;

class Groups {
    static void register() {
    }
}
