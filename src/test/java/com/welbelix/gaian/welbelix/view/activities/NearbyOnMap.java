package com.welbelix.gaian.welbelix.view.activities;

import android.content.Context;
import android.content.Intent;

import com.welbelix.gaian.welbelix.Device;
import com.welbelix.gaian.welbelix.model.Presentations;
import com.welbelix.gaian.welbelix.service.HomeFragmentService;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the home map is given to draw: starts HomeFragmentService as HomeFragment does (own mobile and
 * the device's fix) and reads its broadcast of the nearby affiliates/volunteers and of the family.
 */
final class NearbyOnMap {

    /** Names of the nearby people the map marks as volunteers (only volunteer, or both). */
    static List<String> volunteers(Device device) {
        List<String> names = new ArrayList<>();
        for (Presentations p : nearby(device)) if (p.getVolunteer()) names.add(p.getName());
        return names;
    }

    /** Names of the nearby people the map marks as affiliates (only affiliate, or both). */
    static List<String> affiliates(Device device) {
        List<String> names = new ArrayList<>();
        for (Presentations p : nearby(device)) if (p.getAffiliate()) names.add(p.getName());
        return names;
    }

    /** Mobile numbers of the family members pinned on mobile's home map. */
    static List<String> family(Device device, String mobile) throws JSONException {
        JSONArray data = new JSONArray(broadcast(device, mobile, HomeFragmentService.RES_FAMILY).getStringExtra(HomeFragmentService.RES_FAMILY));
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) numbers.add(data.getJSONObject(i).getString("mobileNumber"));
        return numbers;
    }

    @SuppressWarnings("unchecked")
    private static List<Presentations> nearby(Device device) {
        return (List<Presentations>) broadcast(device, device.app.getSharedPreferences("INCOISDATA", Context.MODE_PRIVATE)
                .getString("mobile", ""), HomeFragmentService.RES_AFFILIATE)
                .getSerializableExtra(HomeFragmentService.RES_AFFILIATE);
    }

    private static Intent broadcast(Device device, String mobile, String extra) {
        // Let the screens' own runs of the service (HomeFragment's, for the signed-in user) finish first.
        long[] quietSince = {System.currentTimeMillis()};
        int[] count = {shadowOf(device.app).getBroadcastIntents().size()};
        device.runUntil(() -> {
            int now = shadowOf(device.app).getBroadcastIntents().size();
            if (now != count[0]) {
                count[0] = now;
                quietSince[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quietSince[0] > 1500;
        }, 20000);
        int before = shadowOf(device.app).getBroadcastIntents().size();
        device.app.startService(new Intent(device.app, HomeFragmentService.class)
                .putExtra(HomeFragmentService.EXT_MOBILE, mobile)
                .putExtra(HomeFragmentService.EXT_LAT, String.valueOf(Device.latitude))
                .putExtra(HomeFragmentService.EXT_LONG, String.valueOf(Device.longitude)));
        Intent[] found = new Intent[1];
        device.runUntil(() -> {
            List<Intent> now = shadowOf(device.app).getBroadcastIntents();
            for (int i = before; i < now.size(); i++) if (now.get(i).hasExtra(extra)) found[0] = now.get(i);
            return found[0] != null;
        }, 10000);
        if (found[0] == null) throw new AssertionError("HomeFragmentService broadcast no " + extra);
        return found[0];
    }
}
