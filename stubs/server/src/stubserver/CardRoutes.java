// Part of the server stand-in (see StubServer).
package stubserver;

public class CardRoutes {

    static void register(StubServer s) {
    }
}
