package app.model;

/**
 * Plain data holder with a text, a kind, a timestamp, a note and two flags.
 */
public final class Annotation {

    public String text;
    public int kind;
    /**
     * timestamp, note and enabled start at 0, "" and false. text and highlighted start null.
     */
    public Long timestamp = 0L;
    public String note = "";
    public Boolean enabled = false;
    public Boolean highlighted;
}
