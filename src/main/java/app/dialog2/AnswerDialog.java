/*
 * Shows a bottom-anchored question dialog that is either a multiple-choice grid of lettered
 * options or a right/wrong judge pair, and reports the answer as a JSON array string. The dialog
 * is shown first, with show(int) storing the mode before onCreate builds the views and adapter.
 * setQuestion then fills in the question and switches between the option grid and the judge
 * layout. Taps update selection state, which enables the submit button. submit() collects the
 * chosen indices, passes them to AnswerCallback and cancels the dialog. The mode, singleChoice and
 * options fields are shared by the outer class and OptionAdapter.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import ui.adapter.BaseAdapter2;
import ui.adapter.BaseViewHolder;
import app.util2.AppUtils;
import app.util2.Logger;

import com.kk.opencommon.widget.BaseFullScreenDialog;
import com.kk.opencommon.widget.GridDividerDecoration;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Desc 回答题目对话框
 */
@NBSInstrumented
public class AnswerDialog extends BaseFullScreenDialog {
    public static final String TAG = "AnswerDialog";
    protected RecyclerView optionList;
    protected View submitButton;//提交按钮
    private TextView titleView;
    private OptionAdapter optionAdapter;


    public AnswerDialog(@NonNull Context context) {
        super(context, R.style.Theme_KKFullScreenDialog_OP_NODIM);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_pop_layout;
    }

    /**
     * Default submit lookup, the same commit view used outside judge mode; subclasses can override
     * it to supply a different button for judge questions.
     */
    protected View findCommitView() {
        return findViewById(R.id.commit);
    }

    //为2时按判断题处理
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With back-press and outside taps disabled, the shown code closes the dialog only through
        // cancel() in submit(), once an answer exists.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Runs from onCreate, which happens inside the first show(). isJudgeMode() here therefore only
     * sees a mode that was set before showing, which is what show(int) arranges. The submit button
     * starts disabled until a selection is made.
     */
    protected void initViews() {
        answer_area = findViewById(R.id.answer_area);
        optionList = findViewById(R.id.answer_recy);
        if (isJudgeMode()) {
            submitButton = findCommitView();
        } else {
            submitButton = findViewById(R.id.commit);
        }
        submitButton.setEnabled(false);
        titleView = findViewById(R.id.title);

        optionAdapter = new OptionAdapter(context);
        setupRecycler();
        optionList.setAdapter(optionAdapter);

        judgeLayout = findViewById(R.id.judge_layout);
        optionRight = findViewById(R.id.option_right);
        optionWrong = findViewById(R.id.option_wrong);

        // Method references keep the click handlers private while still sharing the selection
        // state with submit().
        optionRight.setOnClickListener(this::onJudgeRightClick);
        optionWrong.setOnClickListener(this::onJudgeWrongClick);
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Makes the judge pair behave like radio buttons: the clicked view is selected and the other
     * is cleared. Because the clicked view is selected just before the check, the check always
     * takes the enabling branch here.
     */
    private void onJudgeRightClick(View view) {
        view.setSelected(true);
        optionWrong.setSelected(false);
        if (!optionRight.isSelected() && !optionWrong.isSelected()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void onJudgeWrongClick(View view) {
        view.setSelected(true);
        optionRight.setSelected(false);
        if (!optionRight.isSelected() && !optionWrong.isSelected()) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    private void onSubmitClick(View view) {
        submit();
    }

    /**
     * In judge mode the answer is a one-element array, 1 for right and 0 for wrong. Otherwise it
     * holds the 0-based indices of the selected options. Nothing happens while no selection
     * exists, so the dialog stays open.
     */
    protected void submit() {
        JSONArray answer = null;
        if (isJudgeMode()) {
            if ((optionRight.isSelected() || optionWrong.isSelected())) {
                int select = 0;
                if (optionRight.isSelected()) {
                    select = 1;
                }
                else {
                    select = 0;
                }
                // Example: with the right option selected, the callback receives "[1]".
                answer = new JSONArray();
                answer.put(select);
                if (callback != null) {
                    callback.onAnswer(NBSJSONArrayInstrumentation.toString(answer));
                }
                cancel();
            }
        } else {
            List<Option> selectedOptions = optionAdapter.getSelectedOptions();
            // options is set only by the non-judge branch of setQuestion, so a multiple-choice
            // submit needs that call to have happened first.
            if (selectedOptions != null
                    && selectedOptions.size() > 0
                    && options != null) {
                answer = new JSONArray();
                // Indices follow adapter order, so selecting B and D gives "[1,3]".
                for (Option option : selectedOptions) {
                    answer.put(option.index);
                }
                if (callback != null) {
                    callback.onAnswer(NBSJSONArrayInstrumentation.toString(answer));
                }
                cancel();
            }
        }
    }

    /**
     * Four-column grid with 12dp vertical and 13dp horizontal gaps, drawn transparent and left off
     * the outer edges. Subclasses may replace the layout manager.
     */
    protected void setupRecycler() {
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        optionList.setLayoutManager(manager);
        GridDividerDecoration gridDividerDecoration = new GridDividerDecoration.Builder(context)
                .setVerticalSpacing(AppUtils.dpToPx(12))
                .setHorizontalSpacing(AppUtils.dpToPx(13))
                .setColorRes(R.color.transparent)
                .setIncludeEdge(false)
                .build();
        optionList.addItemDecoration(gridDividerDecoration);
    }

    /**
     * Stores the mode before show() so that initViews, on the first show, picks the matching
     * submit view.
     */
    public void show(int mode) {
        this.mode = mode;
        show();
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are applied after super.show(), once the window has been shown.
        applyWindowLayout();
    }

    /**
     * 窗口宽度铺满，显示在底部
     */
    @Override
    protected void applyWindowLayout() {
        // Full width with wrap-content height, pinned to the bottom of the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    /**
     * 锚点视图在屏幕上的 y 坐标
     */
    private int screenY;

    /**
     * @param type 题型，只处理 type == 1
     * @param answerCount 选项个数
     * @param options 答案选项，数量为1时为单选
     * @param mode 为2时显示判断题
     */
    public void setQuestion(int type, int answerCount, List<Integer> options, int mode) {
        // The adapter exists only after onCreate, so this must follow the first show(). Before
        // that it logs an error and returns, though mode has already been stored. Only type 1
        // changes the views.
        this.mode = mode;
        if (optionAdapter == null) {
            Logger.logError(TAG, "adapter not init!!!");
            return;
        }
        if (type == 1) {
            if (isJudgeMode()) {
                optionList.setVisibility(View.GONE);
                judgeLayout.setVisibility(View.VISIBLE);
                titleView.setText(R.string.op_judge_question);
            } else if (options != null) {
                this.options = options;
                // singleChoice depends on the size of options, not on answerCount. A one-element
                // list gives the single-choice title and exclusive selection.
                optionCount = options.size();
                singleChoice = (optionCount == 1);
                String title = singleChoice?context.getString(R.string.kk_single_option):context.getString(R.string.kk_multiple_option);
                // answerCount sets how many lettered options appear; for example 4 gives A–D.
                optionAdapter.loadOptions(answerCount);
                titleView.setText(title);
                answer_area.setVisibility(View.VISIBLE);
                optionList.setVisibility(View.VISIBLE);
                judgeLayout.setVisibility(View.GONE);
            }
        }
    }

    protected int getItemLayoutId() {
        return R.layout.op_answer_item;
    }

    private boolean isJudgeMode() {
        return mode == 2;
    }

    /**
     * Stores the y coordinate of the view's top-left corner in screen pixels. A null view leaves
     * the previous value.
     */
    public void recordScreenY(View view) {
        if (view == null) return;
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        screenY = location[1];
    }

    /**
     * Builds lettered Option items, toggles their selection on tap and keeps the submit button's
     * enabled state in step with the selection during each bind.
     */
    class OptionAdapter extends BaseAdapter2<Option> {

        public OptionAdapter(Context context) {
            super(context);
        }

        private View.OnClickListener clickListener = this::onOptionClick;

        /**
         * Toggles the tapped option found through the view tag set in bindData. In single-choice
         * mode it then clears the other selected option. Every tap keeps at most one option
         * selected, so stopping at the first match is enough. notifyDataSetChanged rebinds all
         * rows so their selected state and the submit button update.
         */
        private void onOptionClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Option) {
                Option option = (Option) tag;
                if (option.selected) {
                    option.selected = false;
                } else {
                    option.selected = true;
                }
                if (singleChoice) {
                    //去除其他选项
                    for (Option option1 : items) {
                        if (option1.selected && !option1.equals(option)) {
                            option1.selected = false;
                            break;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Replaces all items with count fresh, unselected options. For example, 3 gives labels A,
         * B, C with indices 0, 1, 2. A count of zero or less leaves the current items as they are.
         */
        public void loadOptions(int count) {
            if (count <= 0) return;
            List<Option> options = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                char label = (char) ('A' + i);
                Option option = new Option();
                option.label = String.valueOf(label);
                option.index = i;
                options.add(option);
                // Only A–H have images. Later labels keep textResId 0, so bindData sets no image
                // for them.
                switch (label) {
                    case 'A':
                        option.textResId = R.drawable.op_option_a;
                        break;
                    case 'B':
                        option.textResId = R.drawable.op_option_b;
                        break;
                    case 'C':
                        option.textResId = R.drawable.op_option_c;
                        break;
                    case 'D':
                        option.textResId = R.drawable.op_option_d;
                        break;
                    case 'E':
                        option.textResId = R.drawable.op_option_e;
                        break;
                    case 'F':
                        option.textResId = R.drawable.op_option_f;
                        break;
                    case 'G':
                        option.textResId = R.drawable.op_option_g;
                        break;
                    case 'H':
                        option.textResId = R.drawable.op_option_h;
                        break;
                }
            }
            setItems(options);
        }

        public List<Option> getSelectedOptions() {
            List<Option> selected = new ArrayList<>();
            for (Option item : items) {
                if (item.selected) {
                    selected.add(item);
                }
            }
            return selected;
        }

        @Override
        protected int getLayoutId() {
            return AnswerDialog.this.getItemLayoutId();
        }

        @Override
        protected void bindData(BaseViewHolder holder, Option option, final int position) {
            if (option == null) return;
            ImageView imageView = holder.getView(R.id.im_option);
            holder.itemView.setTag(option);
            holder.itemView.setOnClickListener(clickListener);
            if (option.textResId > 0)
                imageView.setImageResource(option.textResId);
            if (option.selected) {
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            // Submit is enabled while at least one option is selected. This is recomputed on every
            // row bind, so the full rebind after a tap keeps it current.
            List<Option> selectOptions = getSelectedOptions();
            if (selectOptions != null && selectOptions.size() > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }


    }
    private View answer_area;//选择题区域
    private int optionCount;//答案数量
    private boolean singleChoice;//是否单选
    private View judgeLayout;//判断题布局
    private View optionRight, optionWrong;//判断题选择按钮
    private List<Integer> options;//答案选项
    private AnswerCallback callback;
    public interface AnswerCallback {
        void onAnswer(String answer);
    }
    public void setCallback(AnswerCallback callback) {
        this.callback = callback;
    }

    /**
     * index is the 0-based position sent in the answer. textResId 0 means no image, and selected
     * is changed by taps.
     */
    private class Option {
        String label;
        int index;
        int textResId;
        boolean selected;
    }
}
