/*
 * Sends one sleep log update. A "-2" result triggers a login with the stored credentials and then
 * one more attempt.
 */
package tr.com.obbetec.invidyo.notification;

import app.model.Session;

import app.api.InvidyoApi;

import tr.com.obbetec.invidyo.InvidyoApplication;

/**
 * Sends a sleep log update
 */
public final class SleepLogRunnable implements Runnable {

    public final Session session;

    public SleepLogRunnable(Session session) {
        this.session = session;
    }

    @Override
    public final void run() {
        // This initial value is always overwritten by the first call.
        String resultPair = "";

        resultPair = InvidyoApi.updateSleepLog(null, session);

        // on "-2", log in again and retry once
        if ("-2".equals(resultPair)) {
            // The login result replaces the update result and decides whether the retry happens.
            resultPair = InvidyoApi.login(InvidyoApplication.getUsername(), InvidyoApplication.getPassword(), null);
            if ("success".equals(resultPair)) {
                // The retry's result is ignored, so there is at most one retry.
                InvidyoApi.updateSleepLog(null, session);
            }
        }
    }
}
