package app.model;

import java.io.Serializable;

/**
 * The camera image the crib is marked on, as get_crib returns it beside the marked cells, and
 * whether that image showed no motion.
 */
public final class CribMark implements Serializable {

    private final static long serialVersionUID = 1L;

    public String imageName;
    public boolean isClear;

    public final String getImageName() {
        return imageName;
    }
}
