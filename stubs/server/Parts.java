/* Part of the backend replacement (see Backend): the parts of the API, each registering its paths. */
package server;

class Parts {
    static void registerAll() {
        Files.register();
        Accounts.register();
        Social.register();
        Posts.register();
        Groups.register();
        ImRelay.register();
        Tasks.register();
        Game.register();
    }
}
