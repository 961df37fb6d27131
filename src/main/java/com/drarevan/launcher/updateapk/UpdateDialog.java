/*
 * Checks a server for a newer launcher build and, if there is one, fills this dialog with the
 * change-log lines of every version between the installed one and the latest, then shows it.
 * checkVersion drives the flow: getLatestVersion reads a version XML, getCurrentVersion reads the
 * installed versionCode, and getChangeLogs fetches one XML per missing version, falling back to
 * the "US" log. The constructor must run first, because it sets serverUrl and binds container,
 * which checkVersion fills. checkVersion does blocking network reads, while show() is posted to
 * the main looper.
 */
package com.drarevan.launcher.updateapk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateDialog extends Dialog
{
    // the update server: the setting "updateServerUrl" of the launcher's settings, or this address
    private final static String DEFAULT_URL = "http://update.example/launcher/";
    /**
     * File names are appended straight onto this value, so it must end with a separator, as the
     * default does.
     */
    private final String serverUrl;
    private final static String[] REMIND_OPTIONS = { "next time", "one day", "one month" };

    /**
     * Holds one TextView per change-log line; checkVersion reads its child count to decide whether
     * to show the dialog.
     */
    private LinearLayout container;

    public UpdateDialog(Context context, int theme){
        super(context, theme);
        serverUrl = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("updateServerUrl", DEFAULT_URL);
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null );
        setContentView(view);
        container = (LinearLayout) findViewById(R.id.updatecontainer);
        Button updatecon = (Button)findViewById(R.id.updateconfirm);
        updatecon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The confirm button opens the app's store listing in whichever app handles the
				 // link.
				 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.drarevan.launcher&feature=search_result"));
				    // NEW_TASK lets the intent start from a context that may not be an Activity.
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    // A failed launch, such as no app handling the link, is ignored so the dialog
				    // still closes.
				    try{
				        getContext().startActivity(intent);
				    }catch(Exception e){
				    }
				    cancel();
            }
        });
        Button updatecanc = (Button)findViewById(R.id.updatecancel);
        updatecanc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Yields 0 when the package lookup fails, so any positive server version then counts as newer.
     */
    private static int getCurrentVersion(Context context){
        int version = 0;
        try{
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.drarevan.launcher", 0);
            version = packageInfo.versionCode;
        }catch(Exception e){

        }
        return version;
    }

    /**
     * Returns the number in the "str" attribute of the first version element; any network, parse
     * or number failure yields 0, which never exceeds a current version of 0 or more, so no update
     * is reported.
     */
    private int getLatestVersion(){
        InputStream is = null;
        try{
            String reqUrl = serverUrl + "launcher_latest_version.xml";
            URL url = new URL(reqUrl);
            URLConnection connection = url.openConnection();
            is = connection.getInputStream();

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");

            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT){
                switch(eventType){
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    if("version".equals(tagName)){
                        String versionStr = parser.getAttributeValue(null, "str");
                        // The early return skips the close further down, so the stream is closed
                        // here.
                        is.close();
                        // A missing or non-numeric attribute throws NumberFormatException, which
                        // the catch turns into 0.
                        return Integer.valueOf(versionStr);
                    }

                    break;

                default:

                    break;
                }

                eventType = parser.next();
            }

            // Reached only when the document has no version element; the method then returns 0.
            is.close();
        }catch(Exception e){

        }

        return 0;
    }

    /**
     * Returns the locale's country code, e.g. "US" for en_US, used as the change-log file suffix;
     * it can be empty for a locale without a country.
     */
    private String getLanguage(Context context){

        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Returns true only when a newer version exists and at least one log line was added. For
     * example, installed 5 and latest 7 fetch the logs for 6 and then 7, appended in that order.
     */
    public boolean checkVersion(Context context){
        int latestVersion = getLatestVersion();
        int currentVersion = getCurrentVersion(context);
        String strLanguage = getLanguage(context);

        if(latestVersion > currentVersion){
            for(int i = currentVersion + 1; i <= latestVersion; i++){
                try{
                    // getChangeLogs builds the whole list before returning, so a failure for one
                    // version adds none of its lines.
                    ArrayList<String> changeList = getChangeLogs(i, strLanguage);
                    if(changeList != null && changeList.size() > 0){
                        int size = changeList.size();
                        for(int index = 0; index < size; index++){
                            String changeLog = changeList.get(index);
                            TextView tvLog = new TextView(context);
                            tvLog.setText(changeLog);
                            tvLog.setPadding(10, 2, 10, 2);
                            tvLog.setTextColor(Color.rgb(255, 255, 255));
                            tvLog.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                                    android.widget.LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                            container.addView(tvLog);
                        }
                    }
                }catch(Exception e){
                    // fall back to the US change log when the localized one is unavailable
                    if(!strLanguage.equals("US")){
                        try{
                            ArrayList<String> changeList = getChangeLogs(i, "US");
                            if(changeList != null && changeList.size() > 0){
                                int size = changeList.size();
                                for(int index = 0; index < size; index++){
                                    String changeLog = changeList.get(index);
                                    TextView tvLog = new TextView(context);
                                    tvLog.setText(changeLog);
                                    tvLog.setPadding(10, 2, 10, 2);
                                    // Lines from the fallback log are drawn at size 15, unlike the
                                    // localized ones.
                                    tvLog.setTextSize(15);
                                    tvLog.setTextColor(Color.rgb(255, 255, 255));
                                    tvLog.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                                            android.widget.LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                                    container.addView(tvLog);
                                }
                            }
                        }catch(Exception ee){

                        }
                    }
                }
            }

            // If no line loaded for any version, the dialog stays hidden even though an update
            // exists.
            if(container.getChildCount() > 0){
                // the versions are fetched off the UI thread; the dialog shows on it
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }

    /**
     * Fetches a file named like launcher_changelog_6_US.xml and collects the "str" attribute of
     * each log element in document order; network and parse errors propagate to checkVersion.
     */
    private ArrayList<String> getChangeLogs(int version, String language)
            throws IOException, XmlPullParserException{
        ArrayList<String> changeList = new ArrayList<String>();
        InputStream is = null;

        String reqUrl = serverUrl + "launcher_changelog_" + version + "_" + language + ".xml";
        URL url = new URL(reqUrl);
        URLConnection connection = url.openConnection();
        is = connection.getInputStream();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "utf-8");

        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
            case XmlPullParser.START_TAG:
                String tagName = parser.getName();
                if("log".equals(tagName)){
                    String log = parser.getAttributeValue(null, "str");
                    changeList.add(log);
                }

                break;

            default:

                break;
            }

            eventType = parser.next();
        }

        is.close();
        return changeList;
    }
}
