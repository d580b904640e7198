/*
 * Loads video lists and camera settings for activities and keeps each in a short-lived static
 * in-memory cache. loadVideoList builds name/value pairs, posts them through HttpHelper.sendPost
 * and parses the reply with XmlResponseParser. Each non-empty list is cached under a key built
 * from its arguments for 60 seconds. loadCameras fetches the stream list, fills each camera's
 * cursor and sorter from its category's detection rules, and caches the whole list for 5 seconds
 * under the key true.
 */
package app.http;

import app.api.InvidyoApi;
import app.model.Results;
import app.model.ScoreRange;
import app.model.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import tr.com.obbetec.invidyo.activity.BaseActivity;
import tr.com.obbetec.invidyo.activity.WatchCameraActivity;

public final class CameraRepository {
    public static final AtomicLong sessionCounter = new AtomicLong(0);
    public static final AtomicLong cameraCacheTime = new AtomicLong(0);
    public static final AtomicLong requestCounter = new AtomicLong(0);
    public static final AtomicLong retryCounter = new AtomicLong(0);
    public static final AtomicLong videoListCacheTime = new AtomicLong(0);
    public static final HashMap<Boolean, List<Settings>> cameraCache = new HashMap<Boolean, List<Settings>>();
    public static final HashMap<String, List<Results>> videoListCache = new HashMap<String, List<Results>>();
    /**
     * Per-key store times. A list counts as cached only while its key also has a time here.
     */
    private static final HashMap<String, Long> videoListCacheTimes = new HashMap<String, Long>();


    public static List<Results> loadVideoList(int limit, Boolean summaryClip, Long ts, String camera, final BaseActivity baseActivity) {

        // The key concatenates all four arguments, and nulls print as "null": limit 20,
        // summaryClip null, ts null, camera "A" gives "20nullnullA".
        String cacheKey = String.valueOf(limit)+summaryClip+ts+camera;
        // LoginFragment sets videoListCacheTime to 0 to drop every cached list.
        if (videoListCacheTime.get() == 0) {
            // Clearing only the times is enough, because the hit check below also needs a time for
            // the key.
            videoListCacheTimes.clear();
        }
        // Each key keeps its own timestamp, so storing one list does not refresh the age of others.
        if (videoListCache.get(cacheKey) != null && videoListCacheTimes.get(cacheKey) != null && videoListCacheTimes.get(cacheKey) > System.currentTimeMillis() - 60 * 1000) {
            return videoListCache.get(cacheKey);

        }
        // Entries alternate name and value, which is the layout sendRequest encodes. page is
        // always "0", and the optional filters are added only when non-null.
        ArrayList<String> params = new ArrayList<String>(10);
        params.add("page");
        params.add("0");
        params.add("size");
        params.add(Integer.toString(limit));
        if (summaryClip != null) {
            params.add("summaryClip");
            params.add(Boolean.toString(summaryClip.booleanValue()));
        }
        if (ts != null) {
            params.add("to_ts");
            params.add(String.valueOf(ts));
        }
        if (camera != null) {
            params.add("serial");
            params.add(camera);
        }
        String[] paramArray = params.toArray(new String[params.size()]);
        List<Results> list = null;
        String response = HttpHelper.sendPost(baseActivity, "https://video-service.example/vms/mobile/videolist", null, null, paramArray);
        if (response != null) {
            list = XmlResponseParser.parse(4, response, baseActivity);
        }
        // Failed or empty replies are not cached, and the caller gets a fresh empty list, never
        // null.
        if (list != null && list.size() > 0) {
            // Also makes the global time non-zero, so the next call does not wipe the per-key
            // times.
            videoListCacheTime.set(System.currentTimeMillis());
            videoListCacheTimes.put(cacheKey, videoListCacheTime.get());
            videoListCache.put(cacheKey, list);
        } else {
            list = new ArrayList<Results>();
        }
        return list;
    }

    public static List<Settings> loadCameras(final boolean isUpdate, final WatchCameraActivity activity) {

        if (!isUpdate && cameraCache != null) {
            // The cache is used only when isUpdate is false and the last stored list is under 5000
            // ms old. While nothing has been stored the time is 0, so the check fails.
            if (cameraCacheTime.get() > System.currentTimeMillis() - 5000) {
                return cameraCache.get(true);
            }
        }
        List<Settings> cameras = InvidyoApi.getStreamList(true, true, true, true, true, activity);
        if (cameras == null) {
            cameras = new ArrayList<Settings>();
        }
        if (cameras.size() > 0) {

            for (Settings camera : cameras) {

                // Only cameras without a cursor get their rules fetched. A level-2 rule becomes
                // the cursor and a level-3 rule becomes the sorter, and a later rule of the same
                // level overwrites an earlier one.
                if (camera.cursor == null) {
                    ArrayList<ScoreRange> rules = InvidyoApi.getDetectionRules(camera.category, activity);

                    if (rules != null) {
                        for (ScoreRange rule : rules) {
                            if (rule.level == 2) {
                                camera.cursor = rule;

                            } else if (rule.level == 3) {

                                camera.sorter = rule;

                            }
                        }
                    }
                }

            }
            // An empty list is not cached, so the next call fetches again.
            cameraCacheTime.set(System.currentTimeMillis());
            cameraCache.put(true, cameras);


        }
        return cameras;
    }

}
