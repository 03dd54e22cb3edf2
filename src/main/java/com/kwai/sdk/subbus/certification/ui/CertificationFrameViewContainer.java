/*
 * Hosts the certification screens for an activity in one full-screen, semi-transparent overlay.
 * newInstance builds a container, attaches its root FrameLayout to the activity through
 * ViewManager and records it in a static map keyed by a weak reference to the activity; getCurrent
 * finds it again by comparing the referenced activity. addFrame pushes a UserCertificationView
 * onto a stack and shows the top one in the overlay. removeAll detaches every frame, empties and
 * detaches the overlay, and drops the container from the map.
 */
package com.kwai.sdk.subbus.certification.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.sdk.combus.log.Logger;
import com.kwai.sdk.combus.view.ViewManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertificationFrameViewContainer {


    /**
     * Keyed by the WeakReference object itself, which compares by identity, so lookups scan the
     * entries and removal must pass the same mWeakAct instance, as release does.
     */
    private static Map<WeakReference<Activity>, CertificationFrameViewContainer> mCurrent = new ConcurrentHashMap<>();
    private WeakReference<Activity> mWeakAct;
    private List<UserCertificationView> frames = new ArrayList<>();
    private final FrameLayout mRootView;

    /**
     * ARGB with alpha 0x88, which is black at about 53% opacity.
     */
    private static final String BACKGROUND_COLOR = "#88000000";

    private static final String TAG = "CertificationFrameViewC";


    /**
     * True while any container is in the map, whether or not its activity is still alive; within
     * this class newInstance is the only adder and release the only remover.
     */
    public static boolean hasCerificationView(){

        return mCurrent.size() > 0;

    }

    public static CertificationFrameViewContainer newInstance(Activity act){
        CertificationFrameViewContainer container = new CertificationFrameViewContainer(act);
        mCurrent.put(container.mWeakAct,container);
        return container;
    }

    public static CertificationFrameViewContainer getCurrent(Activity act){

        for(Map.Entry<WeakReference<Activity>,CertificationFrameViewContainer> entry : mCurrent.entrySet()){
            // Skips entries whose activity has been collected and returns null when no live entry
            // matches; act must not be null.
            if(entry != null && entry.getKey() != null && entry.getKey().get() != null && act.equals(entry.getKey().get())){
                return entry.getValue();
            }

        }
        return null;
    }

    /**
     * Returns the live map, not a copy, so changes by callers affect hasCerificationView and
     * lookups.
     */
    public static Map<WeakReference<Activity>,CertificationFrameViewContainer> getCurrent(){

        return mCurrent;
    }

    /**
     * A container created directly here is attached to the activity but not recorded in mCurrent;
     * newInstance does both.
     */
    public CertificationFrameViewContainer(Activity act){

        mWeakAct = new WeakReference<>(act);

        final FrameLayout frameLayout = new FrameLayout(act);

        mRootView = frameLayout;
        frameLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        // Consumes taps on the overlay so they do not reach the activity's views beneath;
        // emptyListener is already set because field initializers run before this body.
        frameLayout.setOnClickListener(emptyListener);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        // Hidden until showTopView has a frame to display.
        frameLayout.setVisibility(View.GONE);

        attachActivity();

    }

    private void release(){

        detachedActivity();
        // Errors from the removal are logged and swallowed, after the overlay has already been
        // detached.
        try {
            mCurrent.remove(mWeakAct);
        }catch(Exception e){
            Logger.error(TAG, "release exception");
        }

    }

    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };


    private FrameLayout.LayoutParams getCenterLayoutParams(){
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public void attachActivity(){
        ViewManager.getInstance().attachActivity(mWeakAct.get(),mRootView);

    }

    public void detachedActivity(){

        ViewManager.getInstance().detachedActivity(mWeakAct.get(),mRootView);

    }

    public void addFrame(UserCertificationView frame){

        // Remove-then-add moves a frame that is already in the stack to the top instead of holding
        // it twice.
        frames.remove(frame);

        frames.add(frame);

        // Makes the overlay visible and adds the top frame's view; views of earlier frames stay in
        // the overlay, so the new one is stacked above them.
        showTopView();
        frame.attachActivity(mWeakAct.get());

    }


    public void showTopView(){

        if(frames.size() > 0){
            mRootView.setVisibility(View.VISIBLE);
            // The last element is the top of the stack; with frames [a, b], b's view is added.
            // FrameLayout.addView throws if that view already has a parent.
            final UserCertificationView userCertificationView = frames.get(frames.size() - 1 );
            if(userCertificationView != null) {
                final View contentView = userCertificationView.getView();
                mRootView.addView(contentView, getCenterLayoutParams());
            }
        }

    }

    public UserCertificationView getTopFrame(){

        return  frames.size() > 0 ? frames.get(frames.size() - 1) : null;

    }

    public void removeAll(){
        // Order: each frame detaches from the activity, the overlay loses its children, the
        // overlay is detached and unregistered, and then the stack is emptied.
        for(UserCertificationView frame : frames){
            frame.detachedActivity();
        }
        mRootView.removeAllViews();

        release();
        frames.clear();
    }

    public FrameLayout getRootView(){
        return mRootView;
    }


}
