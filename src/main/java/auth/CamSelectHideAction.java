package auth;

/**
 * End action of the camera selector's closing animation. The caller hands it nothing: the selector
 * has already shrunk to zero height and the title's toggle listener is put back by the caller, so
 * there is nothing left for it to do.
 */
public final class CamSelectHideAction implements Runnable {
    @Override
    public final void run() {
    }
}
