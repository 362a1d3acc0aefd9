/* Part of the backend replacement (see Backend). */
package server;

class Game {
    static void register() {
    }
}
