/* Part of the backend replacement (see Backend). */
package server;

class Files {
    static void register() {
    }
}
