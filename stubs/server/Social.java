/* Part of the backend replacement (see Backend). */
package server;

class Social {
    static void register() {
    }
}
