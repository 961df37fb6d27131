/*
 * Orders launcher items by a fixed rank looked up from each item's activity name, so that sorting
 * puts known apps in a set sequence.
 */
package com.drarevan.launcher;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppsComparator implements Comparator<ItemData> {

    /**
     * Maps an activity name to its rank, and lower numbers sort first. The LinkedHashMap keeps
     * insertion order, but compare only reads the values.
     */
    private static Map<String, Integer> sequenceMap = new LinkedHashMap<String, Integer>() {
        private static final long serialVersionUID = 1L;

        {
            put("com.google.android.gm.ConversationListActivityGmail", 1);
            put("com.google.android.talk.SigningInActivity", 2);
            put("com.facebook.katana.LoginActivity", 3);
            put("com.whatsapp.Main", 4);
            put("jp.naver.line.android.activity.SplashActivity", 5);
            put("com.android.vending.AssetBrowserActivity", 6);
            put("com.google.android.maps.MapsActivity", 7);
            put("com.facebook.orca.auth.StartScreenActivity", 8);
            put("com.google.android.apps.plus.phone.HomeActivity", 9);
            put("com.drarevan.browser", 10);
            put("com.tencent.mm.ui.LauncherUI", 11);
            put("com.viber.voip.WelcomeActivity", 12);
            put("com.skype.raider.Main", 13);
            put("com.drarevan.music", 14);
            put("com.google.android.youtube.app.honeycomb.Shell$HomeActivity", 15);
            put("com.instagram.android.activity.MainTabActivity", 16);
            put("com.system.settings", 17);
            put("com.drarevan.settings", 18);
        }
    };

    @Override
    public int compare(ItemData left, ItemData right) {

        // Both items' activityName values must be keys here, because a missing name yields a null
        // Integer and compareTo then throws. For example, a Gmail item (1) against a WhatsApp item
        // (4) returns a negative value, so Gmail sorts first.
        return sequenceMap.get(left.activityName).compareTo(sequenceMap.get(right.activityName));

    }

}
