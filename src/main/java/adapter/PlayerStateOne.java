package adapter;

/**
 * Holder handed to the panel runnables: it gives them the panels and the adapter
 * of the player they update.
 */
public final class PlayerStateOne {
    public final PlayerPanels owner;

    public PlayerStateOne(PlayerPanels owner) {
        this.owner = owner;
    }
}
