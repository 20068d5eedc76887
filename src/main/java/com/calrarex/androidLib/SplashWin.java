/*
 * Puts a splash layout on an activity, hosts the main view inside that layout's container, and
 * later makes the main view the activity's whole content, optionally not before a deadline.
 * ShowSplash must run before addView, because the container is looked up from the splash layout.
 * DelaySplash only counts if it runs before ClearSplash, which reads delayedStamp.
 */
package com.calrarex.androidLib;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SplashWin{
    private static final String TAG=SplashWin.class.getSimpleName();
    Activity activity;
    View mainView;
    FrameLayout mainContainer;
    /**
     * Wall-clock deadline in milliseconds before which clearing is put off; zero or a past time
     * clears at once.
     */
    long delayedStamp=0;

    public SplashWin(Activity activity){
        this.activity=activity;
    }
    public void ShowSplash(){
        activity.setContentView(R.layout.main_with_plash2);
    }
    public void addView(View mainView) {
        Log.e(TAG,"addView");
        this.mainView=mainView;
        // The container belongs to the splash layout, so ShowSplash must already have set it as
        // the content.
        mainContainer=activity.findViewById(R.id.mainContainer);
        mainContainer.addView(mainView);
        mainView.requestFocus();

    }
    public  void ClearSplash(){
        Log.e(TAG,"ClearSplash delayedStamp "+delayedStamp+" current "+System.currentTimeMillis());
        if (delayedStamp > System.currentTimeMillis()){
            // Timer runs the task on a background thread, which is why doClear hops to the UI
            // thread; the one-shot task ends the timer's thread once it has run.
            Timer timer = new Timer();
            TimerTask t = new TimerTask(){
                @Override
                public void run() {
                    doClear();
                    timer.cancel();
                }
            };
            // Only the remaining time is waited out; a deadline 2500 ms ahead schedules the clear
            // after 2500 ms.
            timer.schedule(t,(delayedStamp - System.currentTimeMillis()));

        }else{
            doClear();
        }
    }
    private void doClear(){
        activity.runOnUiThread(()->{
            Log.e(TAG,"ClearSplash");
            // The view is detached from the splash container first, because a view that still has
            // a parent cannot be made the activity's content.
            mainContainer.removeView(mainView);
            activity.setContentView(mainView);
            mainView.requestFocus();
        });
    }
    public void DelaySplash(long second){
        // Zero keeps any earlier deadline; otherwise seconds become milliseconds, so 3 sets the
        // deadline 3000 ms from now.
        if (second==0) return;
        delayedStamp=System.currentTimeMillis()+second*1000;
        Log.e(TAG,"DelaySplash "+second+" delayedStamp "+delayedStamp);
    }
}
