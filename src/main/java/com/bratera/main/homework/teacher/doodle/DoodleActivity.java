/*
 * Hosts a paged doodling screen where a teacher marks up each student answer before scoring. The
 * pages come from a DoodlePagerAdapter built over the answer bean from the intent. Each page
 * reports touch events back through the DoodleListener field, which fades the title bar, tool bar,
 * recall button and colour row out or in by posting one of two Runnables. The pen and text tools,
 * the colour row and the recall button all act on whichever page is current. Finishing the last
 * page, or tapping the right-hand text, releases the pages and hands the answer bean to
 * CorrectWorkScoreActivity.
 */
package com.bratera.main.homework.teacher.doodle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.teacher.CorrectWorkScoreActivity;
import com.bratera.main.homework.teacher.doodle.src.DoodleElement;
import com.bratera.widget.NoScrollViewPager;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 老师端涂鸦Activity
 */
@NBSInstrumented
public class DoodleActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent key for the CorrectWorkCommitBean to mark up. DoodleEditActivity also returns the
     * bean to its caller under this key.
     */
    public static final String EXTRA_ANSWERS = "answers";

    protected DoodlePagerAdapter pagerAdapter;
    protected CorrectWorkCommitBean answerBean;

    protected TextView titleText;
    protected TextView rightTextView;
    protected TextView nextText;
    private View penButton;
    private View textButton;
    private View toolsView;
    private View recallButton;
    private View titleBar;
    private NoScrollViewPager viewPager;
    private RecyclerView colorRecycler;
    private ColorPickerAdapter colorAdapter;
    private TextInputDialog textDialog;

    private DoodleNewerGuide newerTips;

    /**
     * Both tasks are built at the end of onCreate, so they are null before then. Despite their
     * names, showToolsTask fades the bars out and hideToolsTask fades them back in.
     */
    private Runnable showToolsTask;
    private Runnable hideToolsTask;
    /**
     * A single 150 ms fade in each direction, built lazily and shared by every view that fades.
     */
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;

    /**
     * Callbacks from the pages. Each event first removes both pending tasks so that only the
     * latest request runs.
     */
    DoodleListener listener = new DoodleListener() {
        @Override
        public void onDrawBegin() {
            recallButton.setEnabled(true);
            handler.removeCallbacks(showToolsTask);
            handler.removeCallbacks(hideToolsTask);
            handler.postDelayed(showToolsTask, 0);
        }

        @Override
        public void onDrawCancel() {
            handler.removeCallbacks(showToolsTask);
            handler.removeCallbacks(hideToolsTask);
            handler.postDelayed(hideToolsTask, 0);
        }

        @Override
        public void onSingleTap() {
            Logger.info(tag, "onSingleTap");
            handler.removeCallbacks(showToolsTask);
            handler.removeCallbacks(hideToolsTask);
            handler.post(titleBar.isShown() ? showToolsTask : hideToolsTask);
        }

        @Override
        public int getDrawColor() {
            return colorAdapter.getSelectedColor();
        }

        @Override
        public void onItemAdded(DoodleElement element) {
            textDialog.showWithItem(element);
        }

        @Override
        public void onDrawEnd() {
            handler.removeCallbacks(showToolsTask);
            handler.removeCallbacks(hideToolsTask);
            handler.postDelayed(showToolsTask, 0);
        }

        @Override
        public void onDrawReset() {
            handler.removeCallbacks(showToolsTask);
            handler.removeCallbacks(hideToolsTask);
            handler.postDelayed(hideToolsTask, 0);
        }

        @Override
        public void onPenRestore() {
            if (penButton.isSelected()) {
                colorRecycler.setVisibility(View.VISIBLE);
                colorAdapter.selectDefaultColor();
                pagerAdapter.undoFragment(viewPager.getCurrentItem());
                pagerAdapter.setFragmentSize(viewPager.getCurrentItem(), colorAdapter.getSelectedColor());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_teacher_doodle);
        hideTitleBar();

        answerBean = getIntent().getParcelableExtra(EXTRA_ANSWERS);
        // Without an answer bean the method stops before initViews. The views stay unbound and
        // both tool tasks stay null.
        if (answerBean == null) {
            return;
        }
        initViews();
        // With no pages to mark, the screen goes straight to scoring. Because finish does not
        // return, the rest of onCreate still runs.
        if (pagerAdapter.getCount() == 0) {
            Intent intent = new Intent(this, CorrectWorkScoreActivity.class);
            intent.putExtra("data", answerBean);
            startActivity(intent);
            finish();
        }
        updateTitle();

        // Fades each bar out. Views that are already gone are skipped inside onTokenDialogConfirm.
        showToolsTask = new Runnable() {
            @Override
            public void run() {
                onTokenDialogConfirm(titleBar);
                onTokenDialogConfirm(toolsView);
                onTokenDialogConfirm(recallButton);
                onTokenDialogConfirm(colorRecycler);
            }
        };
        // Fades the bars back in. The colour row returns only while the pen tool is selected,
        // because it is hidden whenever the pen is off.
        hideToolsTask = new Runnable() {
            @Override
            public void run() {
                onUpgradeClick(titleBar);
                onUpgradeClick(toolsView);
                onUpgradeClick(recallButton);
                if (penButton.isSelected()) {
                    onUpgradeClick(colorRecycler);
                }
            }
        };
    }

    protected void updateTitle() {
        // Starts at page one, for example "1/4" for four answers. onPageSelected keeps the counter
        // current after that.
        titleText.setText("1/" + pagerAdapter.getCount());
    }

    protected void initViews() {
        titleText = findViewById(R.id.doodle_title);
        rightTextView = findViewById(R.id.right_txt);
        nextText = findViewById(R.id.next);
        penButton = findViewById(R.id.tool_pen);
        textButton = findViewById(R.id.tool_text);
        toolsView = findViewById(R.id.tools_view);
        colorRecycler = findViewById(R.id.color_sclector);
        recallButton = findViewById(R.id.recall);
        titleBar = findViewById(R.id.title_view);

        // All of these clicks are dispatched by view id in this activity's onClick.
        findViewById(R.id.back).setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        recallButton.setOnClickListener(this);
        // Recall starts disabled. It is enabled by the first stroke, or by canRedoFragment when
        // the page changes.
        recallButton.setEnabled(false);
        nextText.setOnClickListener(this);
        penButton.setOnClickListener(this);
        textButton.setOnClickListener(this);

        viewPager = findViewById(R.id.viewpager);
        // Every page shares this activity's listener, so page events drive the bar fades above.
        pagerAdapter = new DoodlePagerAdapter(getSupportFragmentManager(), answerBean, listener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // With 3 pages, position 2 shows "3/3" and the next button switches to the
                // complete label.
                titleText.setText((position + 1) + "/" + pagerAdapter.getCount());
                nextText.setText(position == pagerAdapter.getCount() - 1 ? R.string.kk_t_homework_complete :
                        R.string.kk_t_homework_doodle_next);
                // The recall state is read again for the newly shown page.
                recallButton.setEnabled(pagerAdapter.canRedoFragment(position));
                // If the pen stays on across a page change, the new page gets the same setup as
                // tapping the pen.
                if (penButton.isSelected()) {
                    colorRecycler.setVisibility(View.VISIBLE);
                    colorAdapter.selectDefaultColor();
                    pagerAdapter.undoFragment(viewPager.getCurrentItem());
                    pagerAdapter.setFragmentSize(viewPager.getCurrentItem(), colorAdapter.getSelectedColor());
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

        // Every colour change, including the default pick, reaches the current page through
        // setWindowContentView.
        colorAdapter = new ColorPickerAdapter(this, new ColorPickerAdapter.ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                setWindowContentView(color);
            }
        });
        // A horizontal layout keeps the swatches in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(layoutManager);
        colorRecycler.setAdapter(colorAdapter);

        // With a single answer the first page is also the last, so the button reads complete from
        // the start.
        nextText.setText(pagerAdapter.getCount() == 1 ? R.string.kk_t_homework_complete : R.string.kk_t_homework_doodle_next);

        // The guide is inflated from a ViewStub and shown once the other views are ready.
        newerTips = new DoodleNewerGuide((ViewStub) findViewById(R.id.newer_tips));
        newerTips.showNewerGuide();
    }

    /**
     * Forwards the colour to the current page's setFragmentSize.
     */
    private void setWindowContentView(int color) {
        pagerAdapter.setFragmentSize(viewPager.getCurrentItem(), color);
    }

    /**
     * Builds a fresh adapter over the given answers, then resets the title and the next label to
     * match its page count.
     */
    protected void reloadAnswers(CorrectWorkCommitBean answers) {
        pagerAdapter = new DoodlePagerAdapter(getSupportFragmentManager(), answers, listener);
        viewPager.setAdapter(pagerAdapter);
        updateTitle();
        nextText.setText(pagerAdapter.getCount() == 1 ? R.string.kk_t_homework_complete : R.string.kk_t_homework_doodle_next);
    }

    /**
     * Fades the view in and makes it visible. A view that is already visible is left alone, so the
     * fade does not replay.
     */
    private void onUpgradeClick(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0, 1);
            showAnimation.setDuration(150);
        }
        // Clears any running fade first, so a quick toggle replaces the old fade instead of
        // stacking on it.
        view.clearAnimation();
        view.startAnimation(showAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the view out and removes it from layout with GONE. Views that are already hidden are
     * skipped.
     */
    private void onTokenDialogConfirm(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (hideAnimation == null) {
            hideAnimation = new AlphaAnimation(1, 0);
            hideAnimation.setDuration(150);
        }
        view.clearAnimation();
        view.startAnimation(hideAnimation);
        view.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * On the first page, back asks for confirmation; on any other page it moves back one page. It
     * always returns true, so leaving the screen from here happens only through the confirm
     * button.
     */
    protected boolean handleBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            AppUtils.buildConfirmDialogSeq(this, getString(R.string.kk_t_homework_back_tips), null,
                AppUtils.getStringById(R.string.kk_t_homework_back), view -> onBackConfirmed(view),
                AppUtils.getStringById(R.string.kk_cancel), null, true, true);
            return true;
        }
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        return true;
    }

    /**
     * Calls the base class back handling, skipping this class's override so the confirmation does
     * not appear again.
     */
    private void onBackConfirmed(View view) {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.next:
                // Only the last page leads on to scoring; earlier pages advance one step.
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    // The pages are released before the bean is passed to the score screen.
                    pagerAdapter.releaseAll();
                    Intent intent = new Intent(this, CorrectWorkScoreActivity.class);
                    intent.putExtra("data", answerBean);
                    startActivity(intent);
                    finish();
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
                break;
            // Goes to scoring from any page, even if some pages were never visited.
            case R.id.right_txt:
                pagerAdapter.releaseAll();
                Intent intent = new Intent(this, CorrectWorkScoreActivity.class);
                intent.putExtra("data", answerBean);
                startActivity(intent);
                finish();
                break;
            case R.id.recall:
                // Asks the current page to step back, then keeps recall enabled only while
                // canRedoFragment still reports true.
                pagerAdapter.canUndoFragment(viewPager.getCurrentItem());
                recallButton.setEnabled(pagerAdapter.canRedoFragment(viewPager.getCurrentItem()));
                break;
            case R.id.tool_pen:
                // Turning the pen on shows the colour row, ensures a default colour and hands that
                // colour to the page. Turning it off hides the row and calls redoFragment.
                if (!penButton.isSelected()) {
                    penButton.setSelected(true);
                    colorRecycler.setVisibility(View.VISIBLE);
                    colorAdapter.selectDefaultColor();
                    pagerAdapter.undoFragment(viewPager.getCurrentItem());
                    pagerAdapter.setFragmentSize(viewPager.getCurrentItem(), colorAdapter.getSelectedColor());
                } else {
                    penButton.setSelected(false);
                    colorRecycler.setVisibility(View.GONE);
                    pagerAdapter.redoFragment(viewPager.getCurrentItem());
                }
                break;
            case R.id.tool_text:
                // The dialog and its listener are created on first use and reused after that.
                if (textDialog == null) {
                    textDialog = new TextInputDialog(this);
                    textDialog.setListener(new TextInputDialog.TextInputListener() {
                        @Override
                        public void onSaveText(String text, int color) {
                            // Saved text goes to the current page in the dialog's colour, and then
                            // the text guide is offered.
                            pagerAdapter.setFragmentText(viewPager.getCurrentItem(), text, color);
                            newerTips.showNewerTextGuide();
                        }

                        @Override
                        public void onSaveItem(DoodleElement element, int color) {
                            pagerAdapter.setFragmentItem(viewPager.getCurrentItem(), element, color);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                textDialog.showNew();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Events that a page sends to the activity, plus getDrawColor, which a page calls to read the
     * chosen colour.
     */
    interface DoodleListener {
        void onDrawBegin();

        void onDrawEnd();

        void onDrawCancel();

        void onDrawReset();

        void onSingleTap();

        int getDrawColor();

        void onItemAdded(DoodleElement element);

        void onPenRestore();
    }
}
