/*
 * A progress bar with two overlaid fills and star markers. After inflation a layout is inflated
 * into this frame. The two setters size the middle and top fill images as a percentage of the bar
 * width, tint them red, blue or green, and move a star to each fill's end. The bar width starts as
 * an estimate, the screen's short side minus 90dp, and becomes the bottom bar's measured width
 * once it has laid out. Setters called before then use the estimate.
 */
package com.bratera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;

public class StudyProgressView extends FrameLayout {

    public static final String TAG = "StudyProgressView";

    /**
     * Color codes for the setters; any other value keeps the blue drawables.
     */
    public static final int COLOR_RED = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_GREEN = 3;

    private ImageView midProgress;
    private ImageView topProgress;
    private ImageView leftStar;
    private ImageView middleStar;
    private ImageView rightStar;

    private static final int STAR_SIZE = AppUtils.dpToPx(12);

    private LayoutInflater inflater;
    private int barWidth;

    public StudyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        barWidth = AppConfig.screenShortSide - AppUtils.dpToPx(90);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated without attaching and then added, so the child views exist before the lookups
        // below.
        View view = inflater.inflate(R.layout.kk_cal_progress_view, this, false);
        addView(view);

        midProgress = findViewById(R.id.im_mid_progress);
        topProgress = findViewById(R.id.im_top_progress);
        leftStar= findViewById(R.id.im_left_star);
        middleStar = findViewById(R.id.im_middle_star);
        rightStar = findViewById(R.id.im_right_star);
        View bottomProgress = findViewById(R.id.im_bottom_progress);

        // Posted so the width is read after layout; before layout it would be 0.
        bottomProgress.post(() -> measureBarWidth(bottomProgress));
    }

    private void measureBarWidth(View bottomProgress) {
        barWidth = bottomProgress.getWidth();
        Logger.debug(TAG, "bottomProgress wide => " + barWidth);
    }

    //0-100
    public void setMidProgress(float percent, int color) {

        // percent runs 0 to 100; for example, a 900px bar at 40 gives a 360px fill. Values outside
        // that range are not clamped.
        int midWide = (int) (barWidth * (percent / 100));

        ViewGroup.LayoutParams layoutParams = midProgress.getLayoutParams();
        layoutParams.width = midWide;
        midProgress.setLayoutParams(layoutParams);

        int startIcon = R.drawable.kk_blue_star;
        int bgRid = R.drawable.kk_blu_6_gradient;

        // Blue is preset, so COLOR_BLUE and unknown codes both keep the blue fill and star.
        switch (color) {
            case COLOR_RED:
                bgRid = R.drawable.kk_red_6_gradient;
                startIcon = R.drawable.kk_red_star;
                break;
            case COLOR_BLUE:

                break;
            case COLOR_GREEN:
                bgRid = R.drawable.kk_green_6_gradient;
                startIcon = R.drawable.kk_green_star;
                break;
        }
        midProgress.setBackgroundResource(bgRid);

        MarginLayoutParams midStarLp = (MarginLayoutParams) middleStar.getLayoutParams();
        // The star's left edge sits 10dp before the fill's end. A negative result is raised to 0
        // so a short fill keeps the star at the start.
        int margin = midWide - AppUtils.dpToPx(10);
        midStarLp.leftMargin = margin > 0 ? margin : 0;

        middleStar.setBackgroundResource(startIcon);
        middleStar.setLayoutParams(midStarLp);

    }

    //0-100
    public void setTopProgress(float percent, int color) {

        int topWide = (int) (barWidth * (percent / 100));

        Logger.debug(TAG, "top Wide => " + topWide + "，mWide => " + barWidth);

        ViewGroup.LayoutParams layoutParams = topProgress.getLayoutParams();
        layoutParams.width = topWide;
        topProgress.setLayoutParams(layoutParams);

        int startIcon = R.drawable.kk_blue_star;
        int bgRid = R.drawable.kk_blu_6_gradient;

        switch (color) {
            case COLOR_RED:
                bgRid = R.drawable.kk_red_6_gradient;
                startIcon = R.drawable.kk_red_star;
                break;
            case COLOR_BLUE:

                break;
            case COLOR_GREEN:
                bgRid = R.drawable.kk_green_6_gradient;
                startIcon = R.drawable.kk_green_star;
                break;
        }
        topProgress.setBackgroundResource(bgRid);

        MarginLayoutParams rightStarLp = (MarginLayoutParams) rightStar.getLayoutParams();
        // Uses the same 10dp offset from the end of the top fill to place the right star.
        int rightMargin = topWide - AppUtils.dpToPx(10);
        rightStarLp.leftMargin = rightMargin;
        rightStar.setBackgroundResource(startIcon);
        rightStar.setLayoutParams(rightStarLp);

    }

    /**
     * Only counts 3 and 2 change the left star; any other count leaves its current image.
     */
    public void setLeftStar(int starCount) {
        if (starCount == 3) {
            leftStar.setBackgroundResource(R.drawable.kk_green_light_star);
        } else if (starCount == 2) {
            leftStar.setBackgroundResource(R.drawable.kk_blue_light_star);
        }
    }
}
