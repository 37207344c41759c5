// Part of the server stand-in (see StubServer).
package stubserver;

public class LibraryRoutes {

    static void register(StubServer s) {
    }
}
