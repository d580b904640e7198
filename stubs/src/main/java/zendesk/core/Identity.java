// Stand-in for the Zendesk SDK's Identity (zendesk.core, not served by any registry): only the members this app calls.
package zendesk.core;

/** The user the support service is used as. */
public interface Identity {
}
