/*
 * Drives the raise-hand button: a click either withdraws a raised hand or, after the host's role
 * check, asks the listener to raise one, and raiseHand plays an animation whose end callback
 * withdraws a request that was granted meanwhile. The handRaised flag changes only through
 * uid-matched mark calls and resetHand, and two layout-parameter sets let callers move the button
 * between its layout position and a fixed corner.
 */
package com.kk.room.openlive.room.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.widget.HandView;
import app.util2.AppUtils;
import app.util2.UserSession;

public class HandManager {
    private HandView handView;
    private RelativeLayout.LayoutParams originalParams;
    private RelativeLayout.LayoutParams handParams;
    /**
     * Set only when a mark call carried the current user's id; it selects the click branch and
     * gates the animation callback.
     */
    private boolean handRaised;
    private HandUpListener listener;

    public void setListener(HandUpListener handUpListener){
        listener = handUpListener;
    }

    public HandManager(View owner, BaseRoomUI host){
        handView= owner.findViewById(R.id.hand_view);
        // Captured before any layout swap so restoreLayout can return the view to the position its
        // layout gave it.
        originalParams = (RelativeLayout.LayoutParams) handView.getLayoutParams();
        handView.setOnClickListener(v-> onHandClick(host,v));
        if(UserSession.getInstance().isTeacher()){
            handView.setVisibility(View.GONE);
        }


    }

    private void onHandClick(BaseRoomUI host, View v) {
        if(handRaised){
            listener.handUp(false);
            displayHand();
        }else {
            if (!host.isRoleTeacher()) {
                AppUtils.showShortToast(R.string.op_handup_tip);
                return;
            }
            listener.handUp(true);
        }
    }

    public void raiseHand(){
        AppUtils.showShortToast("已申请上台，等待老师同意！");

        if(handView!=null) {
            // When the animation completes, onHandCancelled sends handUp(false) only if the raise
            // was marked in the meantime.
            handView.startAnimation(() -> onHandCancelled());
        }
    }

    /**
     * 制止上麦
     */
    private void onHandCancelled(){
        if(handRaised){
            listener.handUp(false);
        }
    }

    public void restoreLayout() {
        if(originalParams!=null){
            handView.setLayoutParams(originalParams);
        }
    }

    public void applyHandLayout(){
        if(handParams==null){
            // Built once and reused: a 51 dp square pinned to the parent's bottom-right corner, 10
            // dp up and 51 dp in from the right edge.
            handParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(51f),AppUtils.dpToPx(51f));
            handParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            handParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            handParams.bottomMargin = AppUtils.dpToPx(10f);
            handParams.rightMargin = AppUtils.dpToPx(51f);
        }

        handView.setLayoutParams(handParams);
    }

    public void hideHand() {
        handView.setVisibility(View.GONE);
    }

    public void displayHand() {
        handView.setVisibility(View.VISIBLE);
        handView.stopAnimation();

    }

    public void markHandRaised(int linkUid){
        if(linkUid==UserSession.getInstance().getUserId()){
            handRaised = true;
        }
    }

    public void markHandLowered(int linkUid){
        if(linkUid == UserSession.getInstance().getUserId()){
            handRaised = false;
        }
    }

    public void resetHand(){
        // Does nothing unless a hand is marked raised; otherwise it clears the flag and shows the
        // idle, non-animated button.
        if(handRaised){
            handRaised = false;
            displayHand();
        }
    }

    public interface HandUpListener{
        void handUp(boolean isUpHand);
    }
}
