// Part of the server stand-in (see StubServer).
package stubserver;

public class MyRoutes {

    static void register(StubServer s) {
    }
}
