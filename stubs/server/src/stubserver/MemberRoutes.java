// Part of the server stand-in (see StubServer).
package stubserver;

public class MemberRoutes {

    static void register(StubServer s) {
    }
}
