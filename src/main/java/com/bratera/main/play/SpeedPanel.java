/*
 * Shows a horizontal strip of playback speeds inside the speed_root view and reports the one the
 * user taps. The panel starts hidden, and toggleVisibility and hide change only that root view.
 * SpeedAdapter binds the five fixed rates, marks the chosen one as selected and calls the
 * SpeedListener on each change. 1x is selected at the start.
 */
package com.bratera.main.play;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;
import util.SystemUtils;

import com.bratera.eiduo.dfkt.R;
import com.bratera.widget.SpaceItemDecoration;

import java.util.Arrays;

public class SpeedPanel {

    private Activity activity;
    private RecyclerView recyclerView;
    private View rootView;
    private SpeedListener listener;

    public SpeedPanel(Activity activity, View view) {
        this.activity = activity;
        rootView = view.findViewById(R.id.speed_root);
        rootView.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.speed_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation( LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Items are spaced 20 dp apart horizontally.
        recyclerView.addItemDecoration( new SpaceItemDecoration( SystemUtils.dpToPx( 20), 0));
        recyclerView.setAdapter(new SpeedAdapter(activity));
    }

    public void toggleVisibility() {
        if ( rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void setListener(SpeedListener listener) {
        this.listener = listener;
    }

    public interface SpeedListener {
        void onSpeed(float speed);
    }

    private class SpeedAdapter extends ItemAdapter<Float> {

        /**
         * The view currently shown as selected; tapping it again does nothing.
         */
        private View selectedView;
        private float currentSpeed = 1;

        public SpeedAdapter(Context context) {
            super(context);
            // Speeds are multiples of the normal rate, from 0.75 to 2.
            setItems(Arrays.asList( 0.75f, 1f, 1.25f, 1.5f, 2f));
        }

        @Override
        protected void bindItem( ItemViewHolder holder, final Float item, final int position) {
            TextView textView = holder.findView( R.id.tv_speed);
            if (textView != null) {
                // The label uses Float's string form, so 1f shows as 1.0X and 1.25f as 1.25X.
                textView.setText(item + "X");
                textView.setOnClickListener(  v-> selectSpeed( position, item, v));
                // The Float is unboxed for this comparison, so after a rebind the view for the
                // current speed is marked as selected again.
                if (item == currentSpeed) {
                    textView.setSelected(true);
                    selectedView = textView;
                } else {
                    textView.setSelected(false);
                }
            }
        }

        private void selectSpeed( int position, Float item, View v) {
            // Only a change of view clears the old selection, notifies the listener and records
            // the new speed.
            if (v != selectedView) {
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                v.setSelected(true);
                selectedView = v;
                if (listener != null) {
                    // The listener receives the rate at the clicked position, which is the same
                    // value as item.
                    listener.onSpeed( items.get( position));
                }
                currentSpeed = item;
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_speed_item;
        }
    }

}
