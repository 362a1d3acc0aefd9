/* Part of the backend replacement (see Backend). */
package server;

class Tasks {
    static void register() {
    }
}
