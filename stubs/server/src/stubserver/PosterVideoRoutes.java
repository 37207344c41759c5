// Part of the server stand-in (see StubServer).
package stubserver;

public class PosterVideoRoutes {

    static void register(StubServer s) {
    }
}
