package adapter;

import android.view.View;

/**
 * A player's three state panels (shown one at a time by the panel runnables) and the adapter
 * whose player layout carries the blue line and the title.
 */
public final class PlayerPanels {
    public final View panelOne;
    public final View panelTwo;
    public final View panelThree;
    public final PlayerLineAdapter adapter;

    public PlayerPanels(View panelOne, View panelTwo, View panelThree, PlayerLineAdapter adapter) {
        this.panelOne = panelOne;
        this.panelTwo = panelTwo;
        this.panelThree = panelThree;
        this.adapter = adapter;
    }
}
