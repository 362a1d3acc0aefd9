/* Part of the backend replacement (see Backend). */
package server;

class Accounts {
    static void register() {
    }
}
