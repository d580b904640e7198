package adapter;

/**
 * Holder handed to NotifyAndClearColorRunnable: it gives it the panels and the adapter of the
 * player it updates.
 */
public final class PlayerStateTwo {
    public final PlayerPanels owner;

    public PlayerStateTwo(PlayerPanels owner) {
        this.owner = owner;
    }
}
