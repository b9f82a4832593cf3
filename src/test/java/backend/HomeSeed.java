package backend;

/** Test access to the backend replacement for the home tests: notices and a restart on the same port. */
public final class HomeSeed {
    private HomeSeed() {
    }

    /** A notice for the user, as the actor's like of the user's post would leave it. */
    public static void notice(String userId, String actorId) {
        BackendServer.store().notice(userId, actorId, "liked your post", "lolita://work/5001");
    }

    /** Stops the server (the app's calls fail) until {@link #restart} starts it again on the same port. */
    public static int stop() {
        int port = Integer.parseInt(System.getProperty(BackendServer.BASE_URL_PROPERTY).replaceAll(".*:(\\d+)/$", "$1"));
        BackendServer.stop();
        return port;
    }

    public static void restart(int port) throws java.io.IOException {
        BackendServer.start(port);
    }
}
