package standin.backend;

/** Tests only: what a completed payment or a sold corporate code would leave on the backend stand-in. */
public final class Payments {

    private Payments() {
    }

    /** The user's plan ("Lite" or "Premium"), as a completed payment would set it. */
    public static void setPackage(BackendServer server, String userId, String packageName) {
        synchronized (server) {
            server.users.get(userId).packageName = packageName;
        }
    }

    /** A corporate code the server accepts once. */
    public static void addCode(BackendServer server, String code) {
        synchronized (server) {
            server.codes.add(code);
        }
    }
}
