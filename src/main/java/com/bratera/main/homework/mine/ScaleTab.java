/*
 * Single-line, centred text tab that reports selection at full scale in selectedColor and
 * deselection at minScale in normalColor, blending scale and colour as the pager scrolls. The
 * onScrolledIn and onScrolledOut offsets drive a linear scale between minScale and 1. The
 * getContent methods give the text's box so a PagerTab host can place its indicator. They use the
 * unscaled paint, so the current scale does not change them.
 */
package com.bratera.main.homework.mine;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

import color.ColorEvaluator;
import tab.PagerTab;

public class ScaleTab extends AppCompatTextView implements PagerTab {
    /**
     * Both colours are 0, which is fully transparent, until their setters are called.
     */
    protected int selectedColor;
    protected int normalColor;
    /**
     * About 0.933, so the 15 sp text looks about 14 sp when deselected.
     */
    private float minScale = 28.0f / 30;

    public ScaleTab(Context context) {
        super(context, null);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(15);
        setSingleLine();
    }

    @Override
    public void onSelected(int position, int selectedPosition) {
        setTextColor(selectedColor);
        setScaleX(1f);
        setScaleY(1f);
    }

    @Override
    public void onDeselected(int position, int selectedPosition) {
        setTextColor(normalColor);
        setScaleX(minScale);
        setScaleY(minScale);
    }

    @Override
    public void onScrolledIn(int position, int selectedPosition, float offset1, boolean antiAnim) {
        // offset1 = 0 gives full size and 1 gives minScale. Example: 0.5 gives (0.933 - 1) * 0.5 +
        // 1 ≈ 0.967.
        setScaleX((minScale - 1.0f) * offset1 + 1.0f);
        setScaleY((minScale - 1.0f) * offset1 + 1.0f);
        setTextColor(ColorEvaluator.evaluate(offset1, selectedColor, normalColor));
    }

    @Override
    public void onScrolledOut(int position, int selectedPosition, float absOffset, boolean antiAnim) {
        // Runs the other way from onScrolledIn: absOffset = 0 gives minScale and 1 gives full
        // size.
        setScaleX(minScale + (1.0f - minScale) * absOffset);
        setScaleY(minScale + (1.0f - minScale) * absOffset);
        setTextColor(ColorEvaluator.evaluate(absOffset, normalColor, selectedColor));
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public int getContentLeft() {
        // The text width comes from glyph bounds and is centred on the view's middle, in parent
        // coordinates through getLeft. Example: left 100, width 200 and text 60 give 100 + 100 -
        // 30 = 170.
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        int textWidth = bound.width();
        return getLeft() + getWidth() / 2 - textWidth / 2;
    }

    @Override
    public int getContentTop() {
        // The text height spans font metrics top to bottom and is centred in the view's own
        // coordinates, with no getTop added. Example: height 40 and text 20 give 10.
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        return (int) (this.getHeight() / 2 - textHeight / 2f);
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bound);
        int textWidth = bound.width();
        return getLeft() + getWidth() / 2 + textWidth / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        return (int) (this.getHeight() / 2 + textHeight / 2f);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }
}
