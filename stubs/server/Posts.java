/* Part of the backend replacement (see Backend). */
package server;

class Posts {
    static void register() {
    }
}
