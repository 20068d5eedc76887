/*
 * Asks an update server whether a newer build exists and, if so, offers it through a blocking
 * dialog or a tappable banner, then opens an app store or the browser. check sends the installed
 * version code. A body of null or any failure runs the next action at once. A JSON answer is
 * parsed on the UI thread into the url, forced flag, change text and a brace-wrapped store list,
 * all kept in fields for the later steps. The next action also runs after the user accepts, or
 * declines a non-forced update, while declining a forced update finishes the activity.
 */
package com.calrarex.androidLib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VersionManger {
    /**
     * Base address of the update service; a system property can override it, and checkapk.php is
     * appended in check.
     */
    private String m_Server = System.getProperty("calrarex.update.server", "https://update.example/v/1/");

    Activity activity;
    String url;
    String markets;
    String changelist;
    boolean bforce;
    public VersionManger(Activity activity,INextAction next){
        this.activity=activity;
        this.action=next;
    }
    INextAction action;
    public interface INextAction{
        void exec();

    }
    public interface IWeakUpdateListener{
        void beginWeakUpdate();
    }
    public void check(IWeakUpdateListener wul){
        weakUpdateListener=wul;
        String server = m_Server + "checkapk.php";
        long cell_ver=AppUtil.getAppVersionCode(activity);
        HttpUrl httpUrl = Objects.requireNonNull(HttpUrl.parse(server)).newBuilder()
                .addQueryParameter("cell_ver",String.valueOf(cell_ver))
                .build();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request req = new Request.Builder().url(httpUrl).build();
        Call call = okHttpClient.newCall(req);
        // The call completes on an OkHttp worker thread, so askUpdate is posted to the UI thread,
        // while execNext is called directly from this thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                execNext();
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                Log.d("HTTP返回代码", String.valueOf(code));
                // A non-200 status is only logged; the body is still read and handled like any
                // other answer.
                if (code != 200)
                    Log.e("HTTP连接提示", "http连接失败");

                try {
                    String responseBody = response.body().string();
                    response.close();
                    // The literal body null, after trimming, means no update is offered.
                    if (responseBody.trim().compareTo("null")==0){
                        execNext();
                    }
                    else
                        activity.runOnUiThread(() -> {
                            askUpdate(responseBody);
                        });

                } catch (IOException e) {
                    execNext();
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Runs the follow-up action if one was given; it can be reached from the network thread or the
     * UI thread.
     */
    private void execNext(){
        if (action!=null)
            action.exec();
    }
    IWeakUpdateListener weakUpdateListener;
    TextView weak_text;
    private void weakUpdate() {
        if (weakUpdateListener!=null)
            weakUpdateListener.beginWeakUpdate();
        // Shows at most the first ten characters of the change text plus an ellipsis; shorter text
        // makes substring throw, and the catch then shows it whole, so "abc" stays "abc".
        if(changelist!=null && !changelist.isEmpty()) {
            weak_text = activity.findViewById(R.id.version_msg);
            String weak_str = null;
            try {
                weak_str = changelist.substring(0, 10);
                weak_str = weak_str + "...";
            } catch (Exception ee) {
                weak_str = changelist;
            }

            weak_text.setText(weak_str);
        }
        // Tapping the banner hides it and opens the full dialog; the weak-update listener was told
        // first, so the host can react before the banner appears.
        LinearLayout update_layout = activity.findViewById(R.id.update_weak);
        update_layout.setOnClickListener(view -> {
            Log.e(getClass().getSimpleName(), "setOnClickListener");
            update_layout.setVisibility(View.INVISIBLE) ;
            StrongUpdate();
        });
        update_layout.setVisibility(View.VISIBLE);
        update_layout.requestFocus();
    }

    /**
     * Accepting opens a store and then continues; refusing a forced update finishes the activity,
     * and refusing an optional one closes the dialog and continues.
     */
    private void StrongUpdate() {
        VersionDialog dlg = new VersionDialog(activity, bforce, changelist);
        dlg.setupListener(
                view -> {
                    openMarket2(url);
                    execNext();
                },
                view -> {
                    if (bforce) {
                        activity.finish();
                    } else {
                        dlg.dismiss();
                        execNext();
                    }
                }

        );
        dlg.show();
    }

    /**
     * Cuts the span from the first '{' through the first '}' out as the store list and returns the
     * rest as change text; "Fixes{a;b}" gives "Fixes" and "{a;b}". With no '{', indexOf yields -1,
     * substring throws, and both results are null.
     */
    private String[] filterMarket(String message) {
        String changelist = null;
        String markets = null;
        try {
            int begin = message.indexOf('{');
            int end = message.indexOf('}');
            markets = message.substring(begin, end + 1);
            changelist = message.replace(markets, "");
        } catch (Exception e) {
            changelist = null;
            markets = null;
        }
        return new String[]{changelist, markets};
    }

    private String[] getMarkets(String str){
        try {
            String[] list=str.split(";");
            return list;
        }
        catch (Exception e){

        }
        return null;
    }


    private void askUpdate(String new_version_info) {
        try {
            JSONObject json = new JSONObject(new_version_info);
            url = json.getString("url");
            // Only the text true, ignoring surrounding spaces, forces the update; a missing url or
            // bforce key throws and ends in the outer catch.
            bforce = (json.getString("bforce").trim().compareTo("true") == 0);
            changelist = null;
            // A missing or unreadable msg leaves changelist null, and the update is still offered.
            try {
                String rawmsg = json.getString("msg");
                String[] changelist_markets = filterMarket(rawmsg);
                changelist = changelist_markets[0];
                markets = changelist_markets[1];
            } catch (Exception ee) {
            }

            if (bforce) {
                StrongUpdate();
            } else {
               weakUpdate();
            }
        } catch (Exception e) {
            // An answer that is not the expected JSON offers no update, so startup continues.
            execNext();
            e.printStackTrace();
        }
    }

    private void gotoBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * An empty package name returns without opening anything. A failure to start the store is
     * rethrown, so openMarket2 can try the next store, and success finishes this activity.
     */
    public void launchAppDetail(String pkg, String marketPackage)
            throws Exception {
        try {
            if (TextUtils.isEmpty(pkg))
                return;

            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage))
                intent.setPackage(marketPackage);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void openMarket2(String url) {
        try {
            // Drops the first character and the last two of the stored list, splits the rest on
            // semicolons, and tries each store package in order, stopping at the first one that
            // opens.
            String marketList=markets.substring(1,markets.length()-2);
            String[] list= getMarkets(marketList);
            String packagename=activity.getPackageName();
            for (int i=0;i<list.length;i++) {
                try {
                    launchAppDetail(packagename, list[i]);
                    return;
                } catch (Exception e) {

                }
            }
           throw new Exception("No Market Available");
        } catch (Exception e) {

            // Any failure, including no stored list or every store failing, falls back to the
            // browser when the server gave a non-empty url.
            if (!url.isEmpty())
                gotoBrowser(url);
        }

    }

    /**
     * Opens the first installed store named in the server's list, or the browser when none matches
     * or opening fails.
     */
    private void openMarket(String url) {
        String mkt;
        String packagename;
        try {
            mkt = getLocalMarkets();
            if (mkt != null) {
                packagename=activity.getPackageName();
                launchAppDetail(packagename, mkt);
            }
            else {
                if (!url.isEmpty())
                    gotoBrowser(url);
            }
        } catch (Exception e) {
            if (!url.isEmpty())
                gotoBrowser(url);
        }
    }

    /**
     * 判断当前设备是否安装了应用市场
     */
    String getLocalMarkets() {
        // Collects components that answer a market details link for this package in the app-market
        // category, then returns the first one whose package name appears anywhere in the list
        // string, so matching is by substring. Returns null when there is no list or no match.
        if(markets==null) return null;
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent,
                PackageManager.MATCH_UNINSTALLED_PACKAGES);
        infos.addAll(pm.queryBroadcastReceivers(intent,
                PackageManager.MATCH_UNINSTALLED_PACKAGES));
        infos.addAll(pm.queryIntentServices(intent,
                PackageManager.MATCH_UNINSTALLED_PACKAGES));

        int size = infos.size();
        for (int i = 0; i < size; i++) {
            ComponentInfo ci = infos.get(i).activityInfo;
            String mkt = ci.packageName;
            if (markets.contains(mkt)) {
                return mkt;
            }
        }
        return null;
    }
}
