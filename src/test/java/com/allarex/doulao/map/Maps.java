package com.allarex.doulao.map;

import static com.allarex.doulao.TestSupport.await;
import static com.allarex.doulao.TestSupport.backend;
import static com.allarex.doulao.TestSupport.idle;
import static com.allarex.doulao.TestSupport.next;
import static com.allarex.doulao.TestSupport.onTop;
import static com.allarex.doulao.TestSupport.start;
import static com.allarex.doulao.TestSupport.tap;
import static com.allarex.doulao.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.allarex.doulao.R;
import com.allarex.doulao.TestSupport;
import com.allarex.doulao.ui.MainTabActivity;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers of the map and discover tests: the tabs, taps and drags on the map, dialogs. */
final class Maps {
    /**
     * The user's position in these tests: the location button recentres the map here, and the
     * backend is queried around it.
     */
    static final double LAT = 30.552147, LNG = 104.07338;
    /**
     * Bar buttons by tab index: 0 home, 1 map, 2 discover, 3 me.
     */
    private static final int[] bar = {R.id.rdbt_tab_home_view, R.id.rdbt_tab_map_view, R.id.rdbt_tab_find_view, R.id.rdbt_tab_me_view};
    /** The main screen opened last by openTab. */
    static MainTabActivity tabs;

    private Maps() {
    }

    /** Opens a bottom tab (1 map, 2 discover) of a new main screen, as its bar button does. */
    static Activity openTab(int index) {
        tabs = start(MainTabActivity.class);
        // Not idled yet: what was posted while the tab opened (a location fix ...) comes later.
        tabs.findViewById(bar[index]).performClick();
        Activity a = tabs.getLocalActivityManager().getCurrentActivity();
        onTop(a.getClass());
        return a;
    }

    /** The screens started since the last call, the latest last. */
    static List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Putting each intent in front reverses the order in which getNextStartedActivity
            // hands them out.
            list.add(0, i);
        }
        // The queue is emptied by this call, so the next call returns only later starts.
        return list;
    }

    /** Where today's treasures lie: rid -> {lat, lng}, as the backend lists them around the start. */
    static double[] treasure(String userId, String rid) throws Exception {
        // The list sits under data.data and covers 10 around LAT, LNG; an id missing from it fails
        // the test.
        JSONArray a = new JSONObject(backend("/AuraMesh_New/NewRed/nearAll", "ll", LAT + "," + LNG,
                "myAuraId", userId, "dist", "10")).getJSONObject("data").getJSONArray("data");
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("rid").equals(rid)) {
                JSONObject geo = a.getJSONObject(i).getJSONObject("geo");
                return new double[]{geo.getDouble("lat"), geo.getDouble("lng")};
            }
        }
        throw new AssertionError("no treasure " + rid);
    }

    private static MapView view(Activity map) {
        return (MapView) map.findViewById(R.id.bmapView);
    }

    static MapStatus status(Activity map) {
        return view(map).getMap().getMapStatus();
    }

    /** Pixels from the map's centre to a point, at the current zoom. */
    private static float[] offset(Activity map, double[] p) {
        MapStatus s = status(map);
        // The world's width in pixels at this zoom: at zoom 17 that is 256 × 131072 = 33,554,432.
        double size = 256 * Math.pow(2, s.zoom);
        return new float[]{(float) ((x(p[1]) - x(s.target.longitude)) * size),
                (float) ((y(p[0]) - y(s.target.latitude)) * size)};
    }

    private static double x(double lng) {
        // Longitude as a fraction of the world's width: 104.07338 gives 284.07338 / 360 ≈ 0.78909.
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        // Mercator latitude as a fraction of the height: 0 gives 0.5, and points further north get
        // smaller values, since screen y grows downward.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Whether a marker is drawn at the point. */
    static boolean markerAt(Activity map, double[] p) throws Exception {
        // The map keeps its markers in a private field named markers, read here by reflection; the
        // test fails if that field is renamed.
        Field f = view(map).getMap().getClass().getDeclaredField("markers");
        f.setAccessible(true);
        // Iterates over a copy, because markers may be added or removed while the check runs.
        for (Object m : new ArrayList<>((List<?>) f.get(view(map).getMap()))) {
            Field pos = m.getClass().getDeclaredField("position");
            pos.setAccessible(true);
            com.baidu.mapapi.model.LatLng ll = (com.baidu.mapapi.model.LatLng) pos.get(m);
            // Markers match the backend's points within 1e-6 degrees.
            if (Math.abs(ll.latitude - p[0]) < 1e-6 && Math.abs(ll.longitude - p[1]) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** Opens the map tab, waits for the pile's marker and taps it: its grab screen opens. */
    static RodRadPacket openPile(String userId, String rid) throws Exception {
        final Activity map = openTab(1);
        final double[] p = treasure(userId, rid);
        await(() -> markerAt(map, p));
        // Drains earlier starts, so the grab screen is the next one started.
        started();
        tapAt(map, p);
        return next(RodRadPacket.class);
    }

    /** A finger tap on the map at the point. */
    static void tapAt(Activity map, double[] p) {
        float[] d = offset(map, p);
        // A tap is a down and an up at the same point.
        touch(map, d[0], d[1], d[0], d[1]);
    }

    /** A finger drag across the map by dx, dy pixels. */
    static void drag(Activity map, float dx, float dy) {
        // A drag starts at the centre of the map.
        touch(map, 0, 0, dx, dy);
    }

    private static void touch(Activity map, float x0, float y0, float x1, float y1) {
        MapView v = view(map);
        // Offsets are taken from the view's centre, which is where the map's target is drawn.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + x0, cy + y0, 0));
        // The up comes 100 ms after the down; idling afterwards runs what the gesture posted.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx + x1, cy + y1, 0));
        idle(0);
    }

    /** Shows another tab of the main screen opened last, as its bar button does. */
    static Activity switchTab(int index) {
        tap(tabs, bar[index]);
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** The dialog shown last, if still showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed counts as none, so waits on this end only when a dialog is
        // actually showing.
        return d != null && d.isShowing() ? d : null;
    }

    /** The row of a list (its header rows left out) whose texts hold the text. */
    static View rowWith(ListView list, String text) {
        // getView is called with no view to reuse, so each row is built fresh from the adapter.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        return null;
    }

    /** Registers an account on the backend and logs it in on another device at ll; returns its id. */
    static String register(String name, String gender, String ll) throws Exception {
        String phone = TestSupport.register(name, gender);
        // uuid and mei come from the phone number, so every account logs in as a different device.
        return new JSONObject(backend("/AuraMesh_New/Login/UserLogin_New", "mobile", phone, "password", "123456",
                "uuid", "u" + phone, "mei", "m" + phone, "ll", ll)).getString("myAuraId");
    }
}
