// Stand-in for the Zendesk SDK's messaging Engine (zendesk.classic.messaging, not served by any registry): only the members this app calls.
package zendesk.classic.messaging;

/** A conversation engine the help-center screen can offer. */
public interface Engine {
}
