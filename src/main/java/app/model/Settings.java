/*
 * Holds playback, display, stream and account values on top of MediaSource, almost all as public
 * fields written from outside. The boxed Boolean getters for muted, auto-rotate and HD turn null
 * into false. getQualityLabels compares the bitrate implied by quality against maxWidth. It reads
 * the label text from InvidyoApplication's resources. equals and hashCode extend the inherited
 * versions with only three of this class's fields: fullscreen, pip and playing.
 */
package app.model;

import java.math.BigDecimal;

import tr.com.obbetec.invidyo.InvidyoApplication;
import tr.com.obbetec.invidyo.R;

public final class Settings extends MediaSource {

    private static final long serialVersionUID = 1L;

    public String theme;
    public Long lastSeen2;
    public Long expires;
    public Boolean dark;
    public Boolean proxy;
    public Boolean notify;
    public String language2;
    public String region;
    public Boolean verbose;
    public Integer dimension = null;
    public Integer maxWidth;
    public Integer height2;
    public int bufferSize;
    public int level;
    /** The camera is turned off (closestream), as streamlist says. */
    public boolean fullscreen;
    public boolean pip;
    public Boolean hd;
    public int speed;
    public Long startMs;
    public Long endMs;
    public ScoreRange sorter;
    public ScoreRange cursor;
    public BigDecimal ratio;
    public Long cacheSize;
    public Long cacheLimit;
    public boolean looping = false;
    public boolean playing;
    public boolean ended = false;
    public boolean paused = false;
    public boolean drained = false;
    public boolean stalled = false;
    public boolean seekable = false;
    public boolean cached = false;
    public boolean live = false;
    public boolean buffering = false;
    public boolean rotated = false;
    public boolean scaled = false;
    public boolean tracked = false;
    public boolean sync;

    public Boolean autoRotate;
    public Boolean muted2;
    public String model;
    public int quality;
    public boolean isTrial;
    public boolean autoSleepEnabled;
    public boolean enabled;
    public String firmwareInfo;
    public int flipMode;
    public int videoQuality;
    public int historyHours;
    public Integer analysisHours;
    public boolean offlineHelpHidden;
    public boolean streamClosed;
    public boolean suspended;
    public boolean pastDue;
    public boolean shared;

    public final boolean isTrial() {
        return isTrial;
    }

    public final boolean isShared() {
        return shared;
    }

    public final Boolean getDark() {
        return dark;
    }

    /**
     * A null muted2 reads as false, so this never returns null; the two getters below follow the
     * same rule.
     */
    public final Boolean getMuted() {
        return muted2 != null && muted2;
    }

    public final Boolean getAutoRotate() {
        return autoRotate != null && autoRotate;
    }

    public final Boolean getHd() {
        return hd != null && hd;
    }

    /**
     * Only a height2 of exactly 720 counts. A null height2 gives false instead of throwing on
     * unboxing.
     */
    public final boolean is720p() {
        return (height2 != null) && (height2 == 720);
    }

    // Returns {available label, selected label} when the selected quality exceeds the allowed maximum, else null.
    public final String[] getQualityLabels() {

        // With no maxWidth there is nothing to compare against. Every later path needs
        // InvidyoApplication.instance to be set, because it reads the label strings.
        if (maxWidth == null) {
            return null;
        }
        // Any quality outside 0 to 3 keeps these defaults: a bitrate of 350 with the high1080
        // label.
        int maxBitrate = 350;
        String maxLabel = InvidyoApplication.instance.getResources().getString(R.string.high1080);
        switch (quality) {
            case 0: {
                maxBitrate = 0;
                maxLabel = InvidyoApplication.instance.getResources().getString(R.string.low);

                break;
            }
            case 1: {
                maxBitrate = 350;
                maxLabel = InvidyoApplication.instance.getResources().getString(R.string.medium);

                break;
            }
            case 2: {
                maxBitrate = 750;
                maxLabel = InvidyoApplication.instance.getResources().getString(R.string.high);

                break;
            }
            case 3: {
                maxBitrate = 1500;
                maxLabel = InvidyoApplication.instance.getResources().getString(R.string.high1080);

                break;
            }
        }
        // Example: quality 3 with maxWidth 800 gives 1500 > 800, so minLabel becomes high (800 <
        // 1500) and the result is {high, high1080}. Quality 2 with maxWidth 1000 gives 750 ≤ 1000,
        // so the result is null.
        if (maxBitrate > maxWidth) {
            String minLabel = InvidyoApplication.instance.getResources().getString(R.string.low);
            // Maps maxWidth onto tiers: below 350 is low, 350 to 749 is medium, and 750 to 1499 is
            // high.
            if (maxWidth < 350) {
                minLabel = InvidyoApplication.instance.getResources().getString(R.string.low);
            } else if (maxWidth < 750) {
                minLabel = InvidyoApplication.instance.getResources().getString(R.string.medium);
            } else if (maxWidth < 1500) {
                minLabel = InvidyoApplication.instance.getResources().getString(R.string.high);
            }
            return new String[]{minLabel, maxLabel};
        } else {
            return null;
        }

    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        // The inherited comparison runs first. The exact-class check then guards the cast below.
        if (!super.equals(o)) return false;
        if (Settings.class != o.getClass()) return false;

        Settings settings = (Settings) o;

        if (fullscreen != settings.fullscreen) return false;
        if (pip != settings.pip) return false;
        return playing == settings.playing;

    }

    @Override
    public final int hashCode() {
        // Starts from the inherited hash and folds in the three booleans that equals compares. It
        // uses 1231 for true and 1237 for false, as Boolean.hashCode does, so equal objects hash
        // alike.
        int result = super.hashCode();
        result = 31 * result + (fullscreen ? 1231 : 1237);
        result = 31 * result + (pip ? 1231 : 1237);
        result = 31 * result + (playing ? 1231 : 1237);
        return result;
    }

    /**
     * Returns a fixed literal that does not depend on any field.
     */
    @Override
    public final String getImageUrl() {
        return "s";
    }

}
