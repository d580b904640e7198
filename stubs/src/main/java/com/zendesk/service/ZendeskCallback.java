// Stand-in for the Zendesk SDK's ZendeskCallback (com.zendesk.service, not served by any registry): only the members this app calls.
package com.zendesk.service;

/** Receives the result of a support-service call: onSuccess with the value, or onError. */
public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
