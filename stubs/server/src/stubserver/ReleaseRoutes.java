// Part of the server stand-in (see StubServer).
package stubserver;

public class ReleaseRoutes {

    static void register(StubServer s) {
    }
}
