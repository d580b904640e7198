/*
 * Mutable holder for one grouped notification's id, latest text and eight per-kind event counters;
 * InvidyoApplication keeps these in its timerEntries list. The counters start at zero, the setters
 * store any int without checks, and reset zeroes them all at once.
 */
package timer;

/**
 * One grouped notification: the notification id it is shown under (streamId), its latest text and
 * detail, and how many events of each kind it has collected.
 */
public final class TimerEntry {
    /**
     * A boxed Long, so it is null until setStreamId is called.
     */
    private Long streamId;
    private String name;
    private String detail;
    /**
     * All eight counters are plain ints that start at zero; the class only stores them, and
     * nothing here increments them.
     */
    private int motionCount;
    private int audioCount;
    private int audioImpulseCount;
    private int coughingCount;
    private int faceCount;
    private int sensorCount;
    private int smileCount;
    private int cryCount;

    public Long getStreamId() {
        return streamId;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getMotionCount() {
        return motionCount;
    }

    public void setMotionCount(int motionCount) {
        this.motionCount = motionCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(int audioCount) {
        this.audioCount = audioCount;
    }

    public int getAudioImpulseCount() {
        return audioImpulseCount;
    }

    public void setAudioImpulseCount(int audioImpulseCount) {
        this.audioImpulseCount = audioImpulseCount;
    }

    public int getCoughingCount() {
        return coughingCount;
    }

    public void setCoughingCount(int coughingCount) {
        this.coughingCount = coughingCount;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public void setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
    }

    public int getSmileCount() {
        return smileCount;
    }

    public void setSmileCount(int smileCount) {
        this.smileCount = smileCount;
    }

    public int getCryCount() {
        return cryCount;
    }

    public void setCryCount(int cryCount) {
        this.cryCount = cryCount;
    }

    /** Clears every counter. */
    public void reset() {
        // Only the counters are cleared; streamId, name and detail keep their values, so the entry
        // keeps showing under the same notification id while its counts start over.
        motionCount = 0;
        audioCount = 0;
        audioImpulseCount = 0;
        coughingCount = 0;
        faceCount = 0;
        sensorCount = 0;
        smileCount = 0;
        cryCount = 0;
    }
}
