/*
 * Shows one answer image in a doodle view so it can be marked with brush strokes and movable text,
 * then saves the marked image and records it on the answer. setAnswerResource must run before
 * initData; with no params, initData only binds views. A remote image is preloaded with Glide and
 * cached under courseDir; a local one goes straight to initDoodle. initDoodle builds the view, its
 * save listener and the selection controller, and until it has run doodle, doodleView and
 * itemController stay null. The host drives tools through the public methods and gets events back
 * through callback; doodleParams, penSizes and editMode are shared by all of these parts.
 */
package com.bratera.main.homework.teacher.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.date.ResourceUtil;

import app.util.Md5Utils;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleItemListener;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleShape;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.teacher.doodle.src.DoodleElement;
import com.bratera.main.homework.teacher.doodle.src.DoodleSelectionController;
import com.bratera.main.homework.teacher.doodle.src.DoodleTouchDetector;
import com.bratera.main.homework.teacher.doodle.src.DoodleView;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseFragment;
import com.kk.common.bean.CorrectWorkCommitBean;

import io.BitmapLoader;
import io.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 涂鸦的编辑fragment
 */

public class HomeworkDoodleFragment extends BaseFragment {
    /**
     * Updated by saveDoodle, which sets the corrected flag and the corrected image path on the
     * student's answer.
     */
    private CorrectWorkCommitBean.AnswerResourceVOSBean answerResource;

    /**
     * Null until setAnswerResource runs; initDoodle and the listeners read and change it from then
     * on.
     */
    private DoodleParams doodleParams;
    /**
     * Keeps the path first taken from the answer resource, while doodleParams.mImagePath may later
     * be replaced by the local cache path.
     */
    private String imagePath;
    private FrameLayout doodleContainer;
    /**
     * After initDoodle, doodle and doodleView point to the same TrackingDoodleView; before that
     * both are null.
     */
    private IDoodle doodle;

    public static final String EXTRA_BEAN = "bean";
    /**
     * Holds the last size used with each pen. onReady fills it, and TrackingDoodleView.setPen
     * updates it whenever the pen changes while nothing is selected.
     */
    private Map<IDoodlePen, Float> penSizes = new HashMap<>();
    /**
     * These scales are multiplied by the view's unit size in onReady to give each pen's starting
     * size.
     */
    public static final int COPY_SCALE = 20;
    public static final int TEXT_SCALE = 18;
    public static final int MOSAIC_SCALE = 20;
    public static final int BITMAP_SCALE = 80;
    private ProgressBar progressBar;
    /**
     * Set by the host and may stay null, so every use below checks it first.
     */
    private DoodleActivity.DoodleListener callback;
    /**
     * 是否为编辑模式
     */
    private boolean editMode;
    private DoodleView doodleView;
    private DoodleSelectionController itemController;
    /**
     * This bar and its label act as the delete zone that appears while a selected item is being
     * dragged.
     */
    private View deleteView;
    private TextView deleteText;
    private DoodleTouchDetector touchDetector;

    /**
     * Takes no arguments, so the host must call setAnswerResource before the view is initialised,
     * or initData leaves the editor empty.
     */
    public static HomeworkDoodleFragment newInstance() {
        return new HomeworkDoodleFragment();
    }

    /**
     * Builds a fresh DoodleParams on every call with a paint unit size of 3, red paint and item
     * scaling turned on. The save path is filled in later by initDoodle.
     */
    public void setAnswerResource(CorrectWorkCommitBean.AnswerResourceVOSBean answerResource) {
        this.answerResource = answerResource;
        doodleParams = new DoodleParams();
        String resourcePath = DoodlePagerAdapter.getResourcePath(answerResource);
        imagePath = resourcePath;
        doodleParams.mImagePath = imagePath;
        doodleParams.mPaintUnitSize = 3.0F;
        doodleParams.mPaintColor = Color.RED;
        doodleParams.mSupportScaleItem = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_doodle_fragment;
    }

    @Override
    protected void initData() {
        doodleContainer = findView(R.id.doodle_container);
        progressBar = findView(R.id.progress);
        deleteView = findView(R.id.del_view);
        deleteText = findView(R.id.del_txt);
        if (null == doodleParams) return;
        // The "http" prefix check also matches https URLs.
        if (!TextUtils.isEmpty(doodleParams.mImagePath) && doodleParams.mImagePath.startsWith("http")) {
            progressBar.setVisibility(View.VISIBLE);
            RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    if (null != resource) {
						boolean isDirExist = false;
						// The cache name is the md5Middle16 of the remote URL plus ".jpg", so the
						// same URL always maps to one file in courseDir and an existing copy is
						// reused instead of being written again.
						File file = new File(AppConfig.courseDir + Md5Utils.md5Middle16(doodleParams.mImagePath) + ".jpg");
						if (file.exists()) {
							isDirExist = true;
						}
						if (!isDirExist) {
							AppUtils.saveBitmap(resource,
									AppConfig.courseDir + Md5Utils.md5Middle16(doodleParams.mImagePath) + ".jpg",
									Bitmap.CompressFormat.JPEG, 100);
						}
						// doodleParams.mImagePath is switched to the local cache path. createSavePath then
						// builds the save name from a courseDir file, which is what
						// getRestoredPath maps back to.
						doodleParams.mImagePath = AppConfig.courseDir + Md5Utils.md5Middle16(doodleParams.mImagePath)
								+ ".jpg";
                        initDoodle(doodleParams.mImagePath);
                    }
                    // Returning true tells Glide this listener has handled the resource. On
                    // failure, false is returned and initDoodle never runs, so doodle stays null.
                    return true;
                }
            };
            // preload only fetches and decodes the bitmap; the bitmap is used solely through
            // onResourceReady above.
            Glide.with(getContext()).asBitmap().load(doodleParams.mImagePath).listener(listener).preload();
        } else {
            progressBar.setVisibility(View.GONE);
            // An empty or missing path also takes this branch and is handed to BitmapLoader
            // unchanged.
            initDoodle(doodleParams.mImagePath);
        }
    }

    public void setCallback(DoodleActivity.DoodleListener callback) {
        this.callback = callback;
    }

    /**
     * Returns the original resource path, not the local cache path that may have replaced it in
     * doodleParams.
     */
    public String getImagePath() {
        return imagePath;
    }


    public void saveDoodle() {
        // Once corrected is true it stays true; an answer that is not yet corrected becomes
        // corrected only if at least one item exists.
        if (!answerResource.getStudentAnswerResourceVO().isCorrected()) {
            answerResource.getStudentAnswerResourceVO().setCorrected(doodle.getAllItem().size() > 0);
        }
        if (doodle.getAllItem().size() > 0) {
            // The corrected path is recorded only when there is at least one item, and it points
            // at the file that the onSaved handler built in initDoodle writes.
            answerResource.getStudentAnswerResourceVO().setCorrectedPath(doodleParams.mSavePath);
        }
        doodle.save();
    }

    public void clearDoodle() {
        // TrackingDoodleView.clear also clears the selection after the items are removed.
        doodle.clear();
    }

    public boolean undoLastBrush() {
        // Walks the list from the end and removes only the newest BRUSH item, leaving text
        // untouched. For example, with [BRUSH a, TEXT b, BRUSH c], only c is removed.
        final List<IDoodleItem> allItem = doodle.getAllItem();
        if (allItem.size() == 0) {
            return false;
        }
        // With no brush anywhere in the list, the search below would have no brush item to stop
        // at. This check makes sure one exists.
        if (!hasBrushItem()) {
            return false;
        }
        for (int i = allItem.size() - 1; i >= 0; i--) {
            IDoodleItem iDoodleItem = allItem.get(i);
            if (iDoodleItem.getPen() == DoodlePen.BRUSH) {
                // The selection is cleared before removal so the controller never keeps hold of an
                // item that has left the doodle.
                itemController.setSelectedItem((IDoodleSelectableItem) null);
                doodle.removeItem(iDoodleItem);
                return true;
            }
        }
        return false;
    }

    /**
     * 撤销最后一个输入文字
     */
    public boolean undoLastText() {
        // Despite its name, this removes the currently selected text element, not the last text
        // that was added.
        List<IDoodleItem> allItem = doodle.getAllItem();
        if (allItem.size() == 0) {
            return false;
        }
        // Removal happens only when the selected item is TEXT and is still in the list. Otherwise
        // nothing changes and false is returned.
        IDoodleSelectableItem selectedItem = itemController.getSelectedItem();
        if (selectedItem != null && selectedItem.getPen() == DoodlePen.TEXT && allItem.contains(selectedItem)) {
            itemController.setSelectedItem((IDoodleSelectableItem) null);
            doodle.removeItem(selectedItem);
            return true;
        }
        return false;
    }

    /**
     * Checks for null first, so it returns false before initDoodle has run and is the only public
     * check here that does not need the view.
     */
    public boolean hasBrushItem() {
        if (doodle != null) {
            List<IDoodleItem> allItem = doodle.getAllItem();
            for (IDoodleItem iDoodleItem : allItem) {
                if (iDoodleItem.getPen() == DoodlePen.BRUSH) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Leaving the view's edit mode restores the drawable-outside setting and clears the selection
     * in TrackingDoodleView.setEditMode. Clearing editMode then turns off pen drawing through
     * isPenEnabled.
     */
    public void exitEditMode() {
        if (doodleView.isEditMode()) {
            doodleView.setEditMode(false);
        }
        editMode = false;
    }

    /**
     * Setting editMode to true allows pen strokes through isPenEnabled and lets editModeResume
     * return to brush mode after item edits. Through TrackingDoodleView.setPen, the brush's
     * remembered size comes back.
     */
    public void enterBrushMode() {
        if (doodleView.isEditMode()) {
            doodleView.setEditMode(false);
        }
        editMode = true;
        doodle.setPen(DoodlePen.BRUSH);
    }

    public void setPenColor(int color) {
        // Storing the colour in doodleParams keeps it for later setColor calls. The setColor
        // override also recolours any selected item.
        doodleParams.mPaintColor = color;
        doodle.setColor(new DoodleColor(doodleParams.mPaintColor));
    }

    public void addText(String text, int color) {
        // The text is placed at half the centre size divided by the total scale. For example, a
        // centre width of 1000 at scale 2 gives x = 250.
        float inputX = doodleView.getCenterWidth() / 2 / doodleView.getAllScale();
        float inputY = doodleView.getCenterHeight() / 2 / doodleView.getAllScale();
        Logger.info(this.simpleName, "inputText:" + inputX + "," + inputY);
        // When nothing is selected, switching to TEXT loads the remembered text size, so
        // doodle.getSize() below returns the text pen's size.
        doodle.setPen(DoodlePen.TEXT);
        doodleParams.mPaintColor = color;
        doodle.setColor(new DoodleColor(doodleParams.mPaintColor));
        // The element gets its own copy of the colour, so later colour changes made for other
        // items do not recolour it.
        DoodleElement doodleElement = new DoodleElement(doodle, text, doodle.getSize(), doodle.getColor().copy(), inputX, inputY);
        doodle.addItem(doodleElement);
        itemController.setSelectedItem(doodleElement);
        doodle.refresh();
    }

    public void editText(DoodleElement doodleText, int color) {
        // The element is selected first, so when the text is empty, undoLastText removes this very
        // element. A null element just clears the selection, and nothing is removed.
        itemController.setSelectedItem(doodleText);
        if (null != doodleText && !TextUtils.isEmpty(doodleText.getText())) {
            doodleParams.mPaintColor = color;
            doodle.setPen(DoodlePen.TEXT);
            doodle.setColor(new DoodleColor(doodleParams.mPaintColor));
            doodle.refresh();
        } else {
            undoLastText();
        }
    }

    private String createSavePath(String path) {
        // A path already inside correctDir is an earlier saved correction, so it is first mapped
        // back to its courseDir source and timestamp prefixes do not pile up.
        if (!TextUtils.isEmpty(path) && path.contains(AppConfig.correctDir)) {
            path = getRestoredPath(path);
            Logger.info(simpleName, "edit img set to ori:" + path);
        }
        // The file name is the current milliseconds followed by the source file name. For example,
        // courseDir/abc.jpg becomes correctDir/<millis>abc.jpg.
        final String DEFAULT_BITMAP_NAME = System.currentTimeMillis() + new File(path).getName();
        return AppConfig.correctDir + DEFAULT_BITMAP_NAME;
    }

    public static String getRestoredPath(String path) {
        // Strips as many leading characters as the current milliseconds value has digits. This
        // works only while that count matches the prefix that createSavePath added; for example,
        // <13 digits>abc.jpg maps to courseDir + "abc.jpg".
        String sub = new File(path).getName().substring(String.valueOf(System.currentTimeMillis()).length());
        path = AppConfig.courseDir + sub;
        return path;
    }

    private void initDoodle(String imagePath) {
        Bitmap bitmap = null;
        Logger.info(this.simpleName, ">>initDoodle");
        try {
            // If decoding runs out of memory, the method returns early and leaves doodle and
            // itemController null.
            bitmap = BitmapLoader.load(imagePath, context);
        } catch (OutOfMemoryError e) {
            return;
        }
        // The save path must be set before the view exists, because the save callback reads
        // doodleParams.mSavePath when it runs.
        doodleParams.mSavePath = createSavePath(imagePath);
        Logger.info(this.simpleName, "mSavePath:" + doodleParams.mSavePath);
        // With this set to false, onSaved takes its single-file branch and writes exactly to
        // mSavePath.
        doodleParams.mSavePathIsDir = false;
        // doodleParams.mOptimizeDrawing is passed as the view's cacheBitmap flag.
        doodle = doodleView = new TrackingDoodleView(context, bitmap, doodleParams.mOptimizeDrawing, new IDoodleListener() {

            @Override
            public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
                Logger.info(simpleName, ">>onSave");
                String savePath = doodleParams.mSavePath;
                boolean savePathIsDir = doodleParams.mSavePathIsDir;
                File file = null;
                File dir = null;
                // With no save path, a timestamped file in DCIM/Doodle on external storage is
                // chosen; a directory path gets a timestamped file inside it.
                if (TextUtils.isEmpty(savePath)) {
                    File sdCard = Environment.getExternalStorageDirectory();
                    File dcim = new File(sdCard, "DCIM");
                    dir = new File(dcim, "Doodle");
                    file = new File(dir, System.currentTimeMillis() + ".jpg");
                } else if (savePathIsDir) {
                    dir = new File(savePath);
                    file = new File(dir, System.currentTimeMillis() + ".jpg");
                } else {
                    file = new File(savePath);
                    // An existing file at the save path is deleted first, so an earlier save of
                    // the same correction is replaced.
                    if (file.exists()) {
                        boolean delRes = file.delete();
                        Logger.info(simpleName, "delRes:" + delRes);
                    }
                    dir = file.getParentFile();
                }
                // The folder is created here and the result is ignored; a write that still fails
                // is caught below and reported through onError.
                dir.mkdirs();
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    if (!AppUtils.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG, 100)) {
                        // A half-written file must not be uploaded as the correction; with no file
                        // the upload counts as failed.
                        file.delete();
                        onError(-2, "save failed: " + savePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(-2, e.getMessage());
                } finally {
                    StreamUtils.closeQuietly(outputStream);
                }
            }

            // Only logs; no error is shown to the user or passed to callback.
            public void onError(int i, String msg) {
                Logger.info(simpleName, ">>onError:" + i + "," + msg);
            }

            @Override
            public void onReady(IDoodle readyDoodle) {
                Logger.info(simpleName, ">>onReady");
                float brushSize = 0;
                // Brush size is chosen in this order: doodleParams.mPaintUnitSize times the unit size, else
                // doodleParams.mPaintPixelSize, else the view's current size. With i = 3.0 and a unit size of
                // 2.5 the brush is 7.5.
                if (doodleParams.mPaintUnitSize > 0) {
                    brushSize = doodleParams.mPaintUnitSize * doodle.getUnitSize();
                }
                if (brushSize <= 0) {

                    if (doodleParams.mPaintPixelSize > 0) {
                        brushSize = doodleParams.mPaintPixelSize;
                    } else {
                        brushSize = doodle.getSize();
                    }
                }
                doodle.setSize(brushSize);
                // On this first pen change penSizes has no BRUSH entry yet, so the override keeps
                // the size chosen above instead of replacing it.
                doodle.setPen(DoodlePen.BRUSH);
                doodle.setShape(DoodleShape.HAND_WRITE);
                doodle.setColor(new DoodleColor(doodleParams.mPaintColor));
                doodle.setZoomerScale(doodleParams.mZoomerScale);
                itemController.setSupportScaleItem(doodleParams.mSupportScaleItem);
                // BRUSH and ERASER both start at the brush size worked out above.
                penSizes.put(DoodlePen.BRUSH, doodle.getSize());
                penSizes.put(DoodlePen.MOSAIC, doodle.getUnitSize() * MOSAIC_SCALE);
                penSizes.put(DoodlePen.COPY, doodle.getUnitSize() * COPY_SCALE);
                penSizes.put(DoodlePen.ERASER, doodle.getSize());
                penSizes.put(DoodlePen.TEXT, doodle.getUnitSize() * TEXT_SCALE);
                penSizes.put(DoodlePen.BITMAP, doodle.getUnitSize() * BITMAP_SCALE);
            }
        });

        // Selecting or touching an item puts the view into edit mode and restarts a one-shot
        // timer. When the timer fires, editModeResume leaves edit mode, returns to brush mode if
        // it was active, and reapplies the host's colour.
        itemController = new DoodleSelectionController(doodleView, new DoodleSelectionController.SelectionListener() {

            // Each interaction with the selected item pushes the return from edit mode 1700 ms
            // further away.
            public int delayMillis = 1700;
            public Runnable editModeResume = new Runnable() {
                @Override
                public void run() {
                    Logger.info(simpleName, "editModeResume >>run");
                    // Does nothing if edit mode has already ended by another route.
                    if (doodleView.isEditMode()) {
                        doodleView.setEditMode(false);
                        if (editMode) {
                            enterBrushMode();
                        }
                        if (callback != null) {
                            setPenColor(callback.getDrawColor());
                        }
                    }
                }
            };
            // Attached only while an item is selected, and it only logs property changes.
            IDoodleItemListener propertyListener = new IDoodleItemListener() {
                @Override
                public void onPropertyChanged(int property) {
                    Logger.info(simpleName, "onPropertyChanged:" + property);
                }
            };

            @Override
            public void onSelectedItem(IDoodle doodle, final IDoodleSelectableItem item, boolean isSelected) {
                Logger.info(simpleName, "onSelectedItem:" + isSelected);
                if (isSelected) {
                    doodleView.setEditMode(true);
                    doodleView.removeCallbacks(editModeResume);
                    doodleView.postDelayed(editModeResume, delayMillis);
                    item.addItemListener(propertyListener);
                } else {
                    item.removeItemListener(propertyListener);
                    if (itemController.getSelectedItem() == null) {
                        doodleView.removeCallbacks(editModeResume);
                        doodleView.post(editModeResume);
                    }
                }
            }

            @Override
            public void onSelectedItemMoved(IDoodleSelectableItem item) {
                Logger.info(simpleName, "onSelectedItemMoved:" + item.getLocation().x + "," + item.getLocation().y);
                doodleView.removeCallbacks(editModeResume);
                Logger.info(simpleName, "getCentreTranY  = " + doodleView.getCentreTranY());
                Logger.info(simpleName, "dip2px 80  = " + AppUtils.dpToPx(80.0F));
                float dY = AppUtils.dpToPx(80.0F) - doodleView.getCentreTranY();
                Logger.info(simpleName, "dY   = " + dY);
                int h = item.getBounds().height();
                Logger.info(simpleName, "iDoodleSelectableItem h = " + h);
                Logger.info(simpleName, "getAllScale = " + doodleView.getAllScale());
                // The threshold is in image units: (centre height minus 80dp plus the centre Y
                // offset) divided by the scale, minus the item height. For example, 1600 centre
                // height, 240 px for 80dp, offset 0, scale 2 and height 50 give (1600 − 240) / 2 −
                // 50 = 630.
                float touchY = (doodleView.getCenterHeight() - dY) / doodleView.getAllScale() - h ;
                Logger.info(simpleName, "touchY:" + touchY);

                // Dragged into the delete area at the bottom of the view
                if (item.getLocation().y >= touchY) {
                    if(item instanceof DoodleElement) {
                        DoodleElement doodleElement = (DoodleElement) item;
                        doodleElement.setReadyToDelete(true);
                    }
                    deleteView.setBackgroundColor(ResourceUtil.getColor(R.color.kk_ee5a5b_90));
                    deleteText.setText(R.string.kk_t_homework_del);
                } else {
                    if(item instanceof DoodleElement) {
                        DoodleElement doodleElement = (DoodleElement) item;
                        doodleElement.setReadyToDelete(false);
                    }
                    // The delete bar is made visible here, when the item is outside the zone.
                    deleteView.setVisibility(View.VISIBLE);
                    deleteView.setBackgroundColor(ResourceUtil.getColor(R.color.kk_3a3a3a_90));
                    deleteText.setText(R.string.kk_t_homework_to_del);
                }
                if (callback != null) {
                    callback.onDrawEnd();
                }
            }

            @Override
            public void onSelectedItemDown(IDoodleSelectableItem item) {
                doodleView.removeCallbacks(editModeResume);
                doodleView.postDelayed(editModeResume, delayMillis);
            }

            @Override
            public void onSelectedItemMoveEnd(IDoodleSelectableItem item) {
                doodleView.removeCallbacks(editModeResume);
                doodleView.postDelayed(editModeResume, delayMillis);
                deleteView.setVisibility(View.GONE);
                if (!(item instanceof DoodleElement)) return;
                DoodleElement doodleText = (DoodleElement) item;
                if (doodleText.isReadyToDelete()) {
                    // undoLastText only removes this element when it is the selected one.
                    undoLastText();
                }
                if(callback != null){
                    callback.onDrawReset();
                }
            }

            @Override
            public void onSelectedItemScaled(IDoodleSelectableItem item) {
                doodleView.removeCallbacks(editModeResume);
                doodleView.postDelayed(editModeResume, delayMillis);
            }

            @Override
            public void onSelectedItemDoubleClick(IDoodleSelectableItem item) {
                Logger.info(simpleName, ">>onSelectedItemDoubleClick:" + item);
                if (item.getPen() == DoodlePen.TEXT) {
                    if (callback != null) {
                        doodleView.removeCallbacks(editModeResume);
                        callback.onItemAdded((DoodleElement) item);
                    }
                }
            }
        });
        // Passes the pen's lifecycle and taps on to the host. isPenEnabled returns editMode, so
        // strokes are drawn only after enterBrushMode.
        itemController.setTouchListener(new DoodleSelectionController.TouchListener() {
            @Override
            public void onPenStart() {
                Logger.info(simpleName, ">>onPenStart");
                if(callback != null){
                    callback.onDrawBegin();
                }
            }

            @Override
            public void onPenEnd() {
                if(callback != null){
                    callback.onDrawCancel();
                }
            }

            @Override
            public void onSingleTap() {
                Logger.info(simpleName, ">>onSingleTap");
                if(callback != null){
                    callback.onSingleTap();
                }
            }

            @Override
            public boolean isPenEnabled() {
                return editMode;
            }
        });

        touchDetector = new DoodleTouchDetector(context, itemController);
        doodleView.setDefaultTouchDetector(touchDetector);
        // Applied after the view exists; TrackingDoodleView.setEditMode reads this value and
        // restores it each time edit mode ends.
        doodle.setIsDrawableOutside(doodleParams.mIsDrawableOutside);

        // The view fills the container, and only a successful initDoodle adds it.
        doodleContainer.addView(doodleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        doodle.setDoodleMinScale(doodleParams.mMinScale);
        doodle.setDoodleMaxScale(doodleParams.mMaxScale);
        // Signals the host that the editor is built, so it can reapply its tool state.
        if(callback != null){
            callback.onPenRestore();
        }
    }

    /**
     * A DoodleView that keeps the selected item and the per-pen sizes in step with pen, size and
     * colour changes. It also makes undo, clear and edit-mode exit drop the selection.
     */
    private class TrackingDoodleView extends DoodleView {
        /**
         * Null until edit mode is first entered; it holds the drawable-outside value to restore
         * when edit mode ends.
         */
        Boolean savedDrawableOutside = null;

        public TrackingDoodleView(Context context, Bitmap bitmap, boolean cacheBitmap, IDoodleListener onDoodleListener) {
            super(context, bitmap, cacheBitmap, onDoodleListener);
        }

        @Override
        public void setPen(IDoodlePen pen) {
            Logger.info("DoodleView", "setPen:" + pen);
            IDoodlePen oldPen = getPen();
            super.setPen(pen);

            if (itemController.getSelectedItem() == null) {
                penSizes.put(oldPen, getSize());
                Float pensize = penSizes.get(pen);
                if (pensize != null) {
                    doodle.setSize(pensize);
                }
            }
        }

        @Override
        public void setShape(IDoodleShape shape) {
            Logger.info("DoodleView", "setShape:" + shape);
            super.setShape(shape);
        }

        @Override
        public void setSize(float size) {
            Logger.info("DoodleView", "setSize:" + size);
            super.setSize(size);
            if (itemController.getSelectedItem() != null) {
                itemController.getSelectedItem().setSize(getSize());
            }
        }

        @Override
        public void setColor(IDoodleColor color) {
            Logger.info("DoodleView", "setColor:" + color);
            IDoodlePen pen = getPen();
            super.setColor(color);
            DoodleColor colorUI = color instanceof DoodleColor ? (DoodleColor) color : null;

            if (colorUI != null) {
                if (itemController.getSelectedItem() != null) {
                    // A colour change is passed on to the selected item only when the colour is a
                    // DoodleColor.
                    itemController.getSelectedItem().setColor(getColor().copy());
                }
            }
        }

        @Override
        public boolean undo() {
            Logger.info("DoodleView", ">>undo");
            itemController.setSelectedItem((IDoodleSelectableItem) null);
            return super.undo();
        }

        @Override
        public void clear() {
            Logger.info("DoodleView", ">>clear");
            super.clear();
            itemController.setSelectedItem((IDoodleSelectableItem) null);
        }

        @Override
        public void addItem(IDoodleItem item) {
            Logger.info("DoodleView", ">>addItem:" + item);
            super.addItem(item);
        }

        @Override
        public void setEditMode(boolean editMode) {
            Logger.info("DoodleView", ">>setEditMode:" + editMode);
            if (editMode == isEditMode()) return;
            super.setEditMode(editMode);
            if (editMode) {
                savedDrawableOutside = doodle.isDrawableOutside();
                doodle.setIsDrawableOutside(true);
            } else {
                if (savedDrawableOutside != null) {
                    doodle.setIsDrawableOutside(savedDrawableOutside);
                }
                itemController.finishEdit();
                if (itemController.getSelectedItem() == null) {
                    // Re-applies the current pen so its size bookkeeping runs again now that
                    // nothing is selected.
                    setPen(getPen());
                }
                itemController.setSelectedItem((IDoodleSelectableItem) null);
            }
        }
    }
}
