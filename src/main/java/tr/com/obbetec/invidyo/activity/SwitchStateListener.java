/*
 * Saves each state change of the switch under playAudioInBackground, the same preference key that
 * AccountActivity reads for the switch's starting position.
 */
package tr.com.obbetec.invidyo.activity;

import android.preference.PreferenceManager;

import com.sevenheaven.iosswitch.ShSwitchView;

import tr.com.obbetec.invidyo.InvidyoApplication;

public final class SwitchStateListener implements ShSwitchView.OnSwitchStateChangeListener {

    @Override
    public final void onSwitchStateChange(boolean state) {
        PreferenceManager.getDefaultSharedPreferences(InvidyoApplication.instance).edit()
                .putBoolean("playAudioInBackground", state).apply();
    }
}
