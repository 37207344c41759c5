// Part of the server stand-in (see StubServer).
package stubserver;

public class VisitorRoutes {

    static void register(StubServer s) {
    }
}
