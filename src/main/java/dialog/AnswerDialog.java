/*
 * Shows a quiz answer popup in one of two modes chosen by the type field: a right/wrong pair of
 * buttons when type is 2, or a four-column grid of lettered option buttons otherwise. bindQuestion
 * sets the mode, rebuilds the views through initView and fills the grid. Tapping an option updates
 * its selection flag in OptionAdapter, and the adapter's binding then enables or disables the
 * submit view. submit encodes the choice as a JSON array string, hands it to the CommitListener
 * and dismisses the popup.
 */
package dialog;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AppUtils;
import app.util2.Logger;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.widget.GridDividerDecoration;

import popup.BasePopup;
import popup.PopupManager;
import ui.adapter.BaseAdapter2;
import ui.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 答题弹窗
 */
public class AnswerDialog extends BasePopup {

    public static final String TAG = "AnswerDialog";
    protected View submitView;
    protected RecyclerView answerRecycler;
    private TextView titleView;
    private View answerArea;
    private CommitListener listener;
    private OptionAdapter optionAdapter;
    private View judgeLayout;
    private View optionRight, optionWrong;
    private int type;// 2为判断题
    private int anchorY;
    private int optionCount;
    /**
     * Set only by bindQuestion, and only when its list is non-null; while this is null, submit in
     * grid mode sends nothing and does not dismiss.
     */
    private List<Integer> correctAnswers;
    /**
     * True when exactly one correct answer was bound; it makes OptionAdapter clear another
     * selected option when one is tapped.
     */
    private boolean singleChoice;

    public AnswerDialog(PopupManager popupManager, Context context) {
        super(popupManager, context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_answer_pop_layout;
    }

    /**
     * Protected hook returning the commit view; initView calls it only in judge mode, so an
     * override changes the submit view only there.
     */
    protected View findSubmit() {
        return findViewById(R.id.commit);
    }

    public void setCommitListener(CommitListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView() {
        answerArea = findViewById(R.id.answer_area);
        answerRecycler = findViewById(R.id.answer_recy);
        if (isJudge()) {
            submitView = findSubmit();
        } else {
            submitView = findViewById(R.id.commit);
        }
        // Starts disabled until something is selected; the right/wrong handlers and
        // OptionAdapter.bindData switch it back on.
        submitView.setEnabled(false);
        titleView = findViewById(R.id.title);

        // A new adapter is created on every initView call, so earlier options and selections are
        // dropped.
        optionAdapter = new OptionAdapter(context);

        initRecycler();
        answerRecycler.setAdapter(optionAdapter);

        judgeLayout = findViewById(R.id.judge_layout);
        optionRight = findViewById(R.id.option_right);
        optionWrong = findViewById(R.id.option_wrong);

        optionRight.setOnClickListener(this::selectRight);
        optionWrong.setOnClickListener(this::selectWrong);

        submitView.setOnClickListener(this::onSubmit);
    }

    private void selectRight(View v) {
        // Right and wrong exclude each other: marking this view selected clears the other one.
        v.setSelected(true);
        optionWrong.setSelected(false);
        if (optionRight.isSelected() || optionWrong.isSelected()) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    private void selectWrong(View v) {
        v.setSelected(true);
        optionRight.setSelected(false);
        if (optionRight.isSelected() || optionWrong.isSelected()) {
            submitView.setEnabled(true);
        } else {
            submitView.setEnabled(false);
        }
    }

    private void onSubmit(View view) {
        submit();
    }

    /**
     * Judge mode sends [1] for right or [0] for wrong. Grid mode sends the zero-based indices of
     * the selected options in list order, so A and C selected gives [0,2]. With no selection,
     * nothing is sent and the popup stays open.
     */
    protected void submit() {
        if (isJudge()) {
            if (optionRight.isSelected() || optionWrong.isSelected()) {
                int answer = optionRight.isSelected() ? 1 : 0;
                JSONArray answerJson = new JSONArray();
                answerJson.put(answer);
                if (listener != null) {
                    listener.commit(answerJson.toString());
                }
                dismiss();
            }
        } else {
            List<OptionItem> selectedItems = optionAdapter.getSelectedItems();
            // correctAnswers is only checked for null here and is never compared with the
            // selection; grading is left to the listener.
            if (selectedItems != null && selectedItems.size() > 0 && correctAnswers != null) {
                JSONArray answerJson = new JSONArray();
                for (OptionItem item : selectedItems) {
                    answerJson.put(item.index);
                }
                if (listener != null) {
                    listener.commit(answerJson.toString());
                }
                dismiss();
            }
        }
    }

    protected void initRecycler() {
        // Four option buttons per row, with a transparent divider so only the spacing shows
        // between them.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        answerRecycler.setLayoutManager(layoutManager);

        GridDividerDecoration divider = new GridDividerDecoration.Builder(context)
                .setVerticalSpacing(AppUtils.dpToPx(12))
                .setHorizontalSpacing(AppUtils.dpToPx(13))
                .setColorRes(R.color.transparent)
                .setIncludeEdge(false).build();
        answerRecycler.addItemDecoration(divider);
    }

    /**
     * Stores the first argument as the mode (2 means judge) and shows the popup at the gravity
     * given by the second argument.
     */
    public void setType(int optionGravity, int questionType) {
        this.type = optionGravity;
        showAtGravity(questionType);
    }

    /**
     * Sets the mode first and then calls initView, which finds the views and creates the adapter,
     * so it must run before the popup is used. Only questionType 1 changes the content; any other
     * value leaves the views as laid out.
     */
    public void bindQuestion(int questionType, int optionCount, List<Integer> correctAnswers, int optionGravity) {
        type = optionGravity;
        initView();
        if (optionAdapter == null) {
            Logger.logError(TAG, "adapter not init!!!");
            return;
        }
        if (questionType == 1) {
            if (isJudge()) {
                answerRecycler.setVisibility(View.GONE);
                judgeLayout.setVisibility(View.VISIBLE);

                titleView.setText(R.string.op_judge_question);
            } else {
                // When correctAnswers is null, the grid, title and visibility are left unchanged.
                if (correctAnswers != null) {
                    this.correctAnswers = correctAnswers;
                    // Single versus multiple choice depends on how many correct answers there are:
                    // [2] gives single choice and [0,3] gives multiple. The number of buttons
                    // comes from the optionCount argument.
                    this.optionCount = correctAnswers.size();
                    singleChoice = this.optionCount == 1;
                    String title = singleChoice ? context.getString(R.string.kk_single_option)
                            : context.getString(R.string.kk_multiple_option);

                    optionAdapter.buildOptions(optionCount);
                    titleView.setText(title);

                    answerArea.setVisibility(View.VISIBLE);
                    answerRecycler.setVisibility(View.VISIBLE);
                    judgeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private boolean isJudge() {
        return type == 2;
    }

    /**
     * Records the anchor's top Y coordinate on screen; a null anchor keeps the previous value.
     */
    public void saveAnchor(View anchor) {
        if (anchor == null) return;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        anchorY = location[1];
    }

    class OptionAdapter extends BaseAdapter2<OptionItem> {

        private View.OnClickListener clickListener;

        public OptionAdapter(Context context) {
            super(context);

            clickListener = this::onItemClick;
        }

        /**
         * Toggles the tapped item. In single-choice mode the first other selected item is cleared,
         * so at most one stays selected. OptionItem does not override equals, so the check
         * compares identity. notifyDataSetChanged rebinds every row, which also refreshes the
         * submit state.
         */
        private void onItemClick(View view) {
            Object item = view.getTag();
            if (item instanceof OptionItem) {
                OptionItem optionItem = (OptionItem) item;
                if (optionItem.selected) {
                    optionItem.selected = false;
                } else {
                    optionItem.selected = true;
                }
                if (singleChoice) {
                    for (OptionItem other : items) {
                        if (other.selected && !other.equals(optionItem)) {
                            other.selected = false;
                            break;
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Creates options lettered upward from 'A' (char 65), with index 0, 1 and so on; a count
         * of 3 gives A, B and C. Only A to H get an icon, and later letters keep imageRes 0. A
         * count of zero or less keeps the current items.
         */
        public void buildOptions(int optionCount) {
            if (optionCount <= 0) return;
            List<OptionItem> optionItems = new ArrayList<>();
            for (int i = 0; i < optionCount; i++) {
                int value = 65 + i;
                char word = (char) value;
                OptionItem item = new OptionItem();
                item.text = String.valueOf(word);
                item.index = i;
                optionItems.add(item);

                switch (word) {
                    case 'A':
                        item.imageRes = R.drawable.op_option_a;
                        break;
                    case 'B':
                        item.imageRes = R.drawable.op_option_b;
                        break;
                    case 'C':
                        item.imageRes = R.drawable.op_option_c;
                        break;
                    case 'D':
                        item.imageRes = R.drawable.op_option_d;
                        break;
                    case 'E':
                        item.imageRes = R.drawable.op_option_e;
                        break;
                    case 'F':
                        item.imageRes = R.drawable.op_option_f;
                        break;
                    case 'G':
                        item.imageRes = R.drawable.op_option_g;
                        break;
                    case 'H':
                        item.imageRes = R.drawable.op_option_h;
                        break;
                }
            }
            setItems(optionItems);
        }

        /**
         * 获取当前选择的选项
         */
        public List<OptionItem> getSelectedItems() {
            List<OptionItem> result = new ArrayList<>();
            for (OptionItem item : items) {
                if (item.selected) {
                    result.add(item);
                }
            }
            return result;
        }

        @Override
        protected int getLayoutId() {
            return getItemLayoutId();
        }

        @Override
        protected void bindData(BaseViewHolder holder, OptionItem item, int position) {
            if (item == null) return;
            ImageView optionIcon = holder.getView(R.id.im_option);
            // Stores the item as the row's tag so the shared click listener can tell which option
            // was tapped.
            holder.getItemView().setTag(item);
            holder.getItemView().setOnClickListener(clickListener);
            // The icon is set only when buildOptions assigned a drawable.
            if (item.imageRes > 0) {
                optionIcon.setImageResource(item.imageRes);
            }
            if (item.selected) {
                holder.getItemView().setSelected(true);
            } else {
                holder.getItemView().setSelected(false);
            }
            // Each bind rescans all items, so the submit view is enabled exactly when at least one
            // option is selected.
            List<OptionItem> selectedItems = getSelectedItems();
            if (selectedItems != null && selectedItems.size() > 0) {
                submitView.setEnabled(true);
            } else {
                submitView.setEnabled(false);
            }
        }
    }

    /**
     * Protected so the row layout can be replaced by overriding; OptionAdapter.getLayoutId
     * delegates here.
     */
    protected int getItemLayoutId() {
        return R.layout.op_answer_item;
    }

    /**
     * Receives the answer as a JSON array string such as [1] or [0,2].
     */
    public interface CommitListener {
        void commit(String answerJson);
    }

    /**
     * One grid option: text is its letter, index is the zero-based position sent on submit, and
     * imageRes is its icon or 0.
     */
    private class OptionItem {
        String text;
        int index;
        boolean selected;// default false
        int imageRes;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public void release() {

    }
}
