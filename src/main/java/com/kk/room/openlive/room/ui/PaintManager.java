/*
 * Controls the paint button and its color swatch: a click opens a new color picker popup whose
 * color and size choices update the swatch and are forwarded to the ColorListener. Paint
 * permission arrives through updatePaintState, which records the current user's state and shows or
 * hides the button, and setPaintVisible acts only while that state is 1. Like the hand button, the
 * icon can be moved between its layout position and a fixed corner.
 */
package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratera.eiduo.dfkt.R;
import dialog.ColorSelectPop;
import ui.popup.PopupManager;
import app.util2.AppUtils;
import app.util2.UserSession;

public class PaintManager {
    private View paintIcon;
    private ImageView colorIndicator;
    private RelativeLayout.LayoutParams originalParams;
    private RelativeLayout.LayoutParams floatingParams;
    private ColorSelectPop colorPicker;
    private ColorListener colorListener;
    private BaseRoomUI host;
    /**
     * Last permission value received for the current user: 1 shows the button, 0 hides it; it
     * starts at 0.
     */
    private int paintState;

    public void setColorListener(ColorListener colorListener){
        this.colorListener = colorListener;
    }
    public PaintManager(Context context,View owner,BaseRoomUI host){
        this.host = host;
        colorIndicator = owner.findViewById(R.id.select_color);
        paintIcon = owner.findViewById(R.id.paint_icon);

        paintIcon.setOnClickListener(v-> onPaintClick(context,v));

        // Saved so that restoreLayout can undo applyFloatingLayout.
        originalParams = (RelativeLayout.LayoutParams) paintIcon.getLayoutParams();
    }

    private void onPaintClick(Context context, View v) {
        showColorPicker(context);
        // Only a RoomUiManager host in portrait has its loading view hidden when the picker opens.
        if(host instanceof RoomUiManager){
            RoomUiManager ui = (RoomUiManager) host;
            if(!ui.isLandscape()) {
                ui.hideLoading();
            }
        }
    }

    private void showColorPicker(Context context) {
        // A new popup is built on every click and replaces the stored reference that releasePicker
        // later releases.
        colorPicker = new ColorSelectPop(context);
        colorPicker.setListener(new ColorSelectPop.ColorSelectListener() {
            @Override
            public void onColorChanged(int color, String colorRes) {
                colorIndicator.setBackgroundColor(color);
                if(colorListener!=null){
                    colorListener.onColorChanged(color);
                }
            }

            @Override
            public void onPaintSizeChanged(int which) {

                if(colorListener!=null){
                    // Size changes are forwarded through onColorPickerClosed, passing the picker's
                    // index unchanged.
                    colorListener.onColorPickerClosed(which);
                }
            }

        });
        // The context must be an Activity for this cast to succeed.
        PopupManager.attach((Activity) context).show(colorPicker, Gravity.BOTTOM);
    }

    /**
     * 设置画笔状态
     */
    public void updatePaintState(int uid, int i) {
        // 判断是否自己的权限改变了
        if(uid ==UserSession.getInstance().getUserId()){
            paintState = i;
            // Granting permission also resets the swatch to a fixed default color and notifies the
            // listener; values other than 0 and 1 are stored without touching the view.
            if(i==1){
                paintIcon.setVisibility(View.VISIBLE);
                paintIcon.setEnabled(true);

                int color = Color.parseColor("#FF0000");
                colorIndicator.setBackgroundColor(color);
                if(colorListener!=null){
                    colorListener.onColorChanged(color);
                }
            }else if(i==0){
                // 取消画笔权限后，隐藏画笔按钮
                paintIcon.setVisibility(View.GONE);
            }
        }
    }

    public void applyFloatingLayout(){
        if (floatingParams == null) {
            // The same 51 dp square at the bottom-right corner as the hand button's corner layout.
            floatingParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(51f), AppUtils.dpToPx(51f));
            floatingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            floatingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            floatingParams.bottomMargin = AppUtils.dpToPx(10f);
            floatingParams.rightMargin = AppUtils.dpToPx(51f);
        }

        paintIcon.setLayoutParams(floatingParams);

    }

    public void restoreLayout() {
        paintIcon.setLayoutParams(originalParams);
    }
    public void setPaintVisible(boolean visible){

        if(paintState ==1){
            if(visible){
                paintIcon.setVisibility(View.VISIBLE);
            }else {
                paintIcon.setVisibility(View.GONE);
            }
        }

    }
    /**
     * 是否可点击
     */
    public void setPaintEnabled(boolean b){
        paintIcon.setEnabled(b);
    }

    public void releasePicker(){
        if(colorPicker!=null){
            colorPicker.release();
            colorPicker = null;
        }
    }

    public interface ColorListener{
        void onColorChanged(int color);
        void onColorPickerClosed(int which);
    }
}
