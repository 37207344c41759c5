// Part of the server stand-in (see StubServer).
package stubserver;

public class WriteRoutes {

    static void register(StubServer s) {
    }
}
