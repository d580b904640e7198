// Stand-in for the Zendesk SDK's SupportEngine (zendesk.support, not served by any registry): only the members this app calls.
package zendesk.support;

import zendesk.classic.messaging.Engine;

/** The engine that opens support requests. */
public class SupportEngine implements Engine {

    private SupportEngine() {
    }

    public static Engine engine() {
        return new SupportEngine();
    }
}
