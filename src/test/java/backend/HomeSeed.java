/*
 * Reaches into the running BackendServer's store to leave notices and blocks for the home tests,
 * and stops the server and starts it again on the same port.
 */
package backend;

/** Test access to the backend replacement for the home tests: notices and a restart on the same port. */
public final class HomeSeed {
    private HomeSeed() {
    }

    /** A notice for the user, as the actor's like of the user's post would leave it. */
    public static void notice(String userId, String actorId) {
        BackendServer.store().notice(userId, actorId, "liked your post", "lolita://work/5001");
    }

    /** The user blocks the other one. */
    public static void block(String userId, String otherId) {
        BackendServer.store().users.get(userId).blocked.add(otherId);
    }

    /** Stops the server (the app's calls fail) until {@link #restart} starts it again on the same port. */
    public static int stop() {
        String base = System.getProperty(BackendServer.BASE_URL_PROPERTY);
        BackendServer.stop();
        // the app keeps calling this machine (refused), not its configured host
        System.setProperty(BackendServer.BASE_URL_PROPERTY, base);
        return Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1"));
    }

    public static void restart(int port) throws java.io.IOException {
        BackendServer.start(port);
    }
}
