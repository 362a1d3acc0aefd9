/* Part of the backend replacement (see Backend). */
package server;

class ImRelay {
    static void register() {
    }
}
