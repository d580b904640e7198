// Stand-in for the Zendesk SDK's ErrorResponse (com.zendesk.service, not served by any registry): only the members this app calls.
package com.zendesk.service;

/** Why a support-service call failed. */
public interface ErrorResponse {

    String getReason();
}
