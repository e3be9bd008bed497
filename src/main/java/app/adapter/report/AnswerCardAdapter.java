/*
 * Fills the answer card grid from a list of Answer items: the base ItemAdapter inflates the layout
 * named by getLayoutId for each cell and calls bindItem, which writes the question number and
 * tints it by status.
 */
package app.adapter.report;

import android.content.Context;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.bean.Answer;

/**
 * The answer card of a study report: one cell a question, its number on the colour of its status
 * (right, wrong, not answered).
 */
public class AnswerCardAdapter extends ItemAdapter<Answer> {

    public AnswerCardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, Answer answer, int position) {
        holder.setText(R.id.tv_answer_num, String.valueOf(answer.number));
        // Starts from the default colour, so any status other than right or wrong, such as not
        // answered or an unexpected value, keeps it.
        int color = R.color.kk_96A1BD;
        if (answer.status == Answer.STATUS_RIGHT) {
            color = R.color.kk_2FABFF;
        } else if (answer.status == Answer.STATUS_WRONG) {
            color = R.color.kk_FF4D79;
        }
        holder.setBackgroundColor(R.id.tv_answer_num, AppUtils.getColorById(color));
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain tv_answer_num, the only view bindItem touches.
        return R.layout.kk_answer_card_item;
    }
}
