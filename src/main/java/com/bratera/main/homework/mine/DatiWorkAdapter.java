/*
 * Shows a paged list of DatiCard entries in a RecyclerView: the LoadMoreAdapter base class
 * supplies the load-more footer and holds the items, and WorkViewHolder draws each card row.
 * onCreateViewHolder and onBindViewHolder let the base class act first and only build or bind a
 * card row for what it leaves over. Binding a row picks labels, colours and visible buttons from
 * the card's status, and wires those buttons to an H5 detail page, a delete confirmation that
 * reports to the OnWorkDeleteListener, or commitDati. commitDati opens the H5 answer page, first
 * fetching and showing a summary dialog when the card is a first attempt. removeCard takes a card
 * out of the list and tells the RecyclerView which rows moved.
 */
package com.bratera.main.homework.mine;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.UserSession;
import com.kk.common.bean.DatiCard;
import com.kk.common.bean.DatiDetailDialogInfo;
import com.kk.common.http.CommonApi;
import com.kk.common.http.EnvConfig;
import com.kk.common.http.ResponseCallback;
import app.adapter.LoadMoreAdapter;
import app.date.DateUtils;
import app.date.ResourceUtil;
import app.util.ImageLoader;

import java.util.List;

public class DatiWorkAdapter extends LoadMoreAdapter<DatiCard> {

    /**
     * Called only after the user confirms the delete dialog; the adapter does not remove the card
     * itself, so the listener must do that, for example through removeCard.
     */
    public interface OnWorkDeleteListener {
        void onDelete(DatiCard card);
    }

    private Fragment fragment;

    private OnWorkDeleteListener deleteListener;

    public void setOnWorkDeleteListener(OnWorkDeleteListener listener) {
        deleteListener = listener;
    }

    public DatiWorkAdapter(Fragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    /**
     * Returns null rather than throwing when the position is outside items, e.g. position 5 when
     * items holds 5 cards.
     */
    @Nullable
    private DatiCard getCard(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * View type 1 is the type reported to the base class for the load-more footer.
     */
    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getLoadedCount() {
        return 0;
    }

    /**
     * A non-null holder from the base class is returned unchanged; any other view type becomes a
     * card row inflated without attaching to the parent, since RecyclerView attaches it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        View itemView = inflater.inflate(R.layout.kk_my_dati_work_item, parent, false);
        return new WorkViewHolder(itemView);
    }

    /**
     * The base call runs for every position; only card rows are bound here, so the footer keeps
     * whatever the base class drew.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof WorkViewHolder) {
            ((WorkViewHolder) holder).bind(getCard(position));
        }
    }

    /**
     * Inner rather than static so it can read the adapter's context and deleteListener.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder {

        public View contentView;

        public TextView statusText;

        public TextView workTypeText;

        private ImageView iconView;

        public TextView titleText;

        public TextView timeText;

        public TextView answerText;

        public TextView deleteButton;

        public TextView commitButton;

        public TextView detailButton;

        private TextView subjectText;

        public TextView cancelByText;

        /**
         * All child views are looked up once here, so bind can reuse them each time the row is
         * recycled.
         */
        public WorkViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content);
            statusText = itemView.findViewById(R.id.status);
            workTypeText = itemView.findViewById(R.id.work_type);
            iconView = itemView.findViewById(R.id.work_icon);
            titleText = itemView.findViewById(R.id.work_title);
            timeText = itemView.findViewById(R.id.start_end_time);
            answerText = itemView.findViewById(R.id.answer_res);
            deleteButton = itemView.findViewById(R.id.work_delete);
            commitButton = itemView.findViewById(R.id.work_commit);
            detailButton = itemView.findViewById(R.id.work_detail);
            subjectText = itemView.findViewById(R.id.subject_info);
            cancelByText = itemView.findViewById(R.id.cancel_by);
        }

        /**
         * Rows are recycled, so bind resets cancelByText and the visibility of all three buttons
         * on every call, and it replaces the click listeners so they act on the current card, not
         * on one bound earlier.
         */
        public void bind(DatiCard card) {
            Logger.info("apply", card.toString());
            ImageLoader.loadResized(context, card.getSubjectIconUrl(), AppUtils.dpToPx(18.0F), AppUtils.dpToPx(18.0F), iconView);
            if (card.getQuestionType() >= 0) {
                // The type label is looked up by resource name, e.g. type 7 gives the key
                // kk_my_homework_dati_type_7; a missing key falls back to the default label, and a
                // negative type uses that default directly.
                String key = "kk_my_homework_dati_type_" + card.getQuestionType();
                String s = ResourceUtil.getStringOrDefault(key, ResourceUtil.getString(R.string.kk_my_homework_dati_type_def));
                workTypeText.setText(s);
            } else {
                workTypeText.setText(R.string.kk_my_homework_dati_type_def);
            }
            titleText.setText(card.getQuestionTitle());
            // Fills the summary with the total score (trailing zeros trimmed by trimZeros), the
            // question count and the answer time, in that order.
            subjectText.setText(ResourceUtil.getFormattedString(R.string.kk_my_homework_dati_info,
                    AppUtils.trimZeros(String.valueOf(card.getScoreSum())),
                    String.valueOf(card.getQuestionNum()),
                    String.valueOf(card.getAnswerTime())));
            // Hidden by default; only status 2 or 3 with a non-empty status explanation shows it
            // again below.
            cancelByText.setVisibility(View.GONE);

            // Status 0 shows only the commit button; 1 shows delete and detail; 2 and 3 share one
            // label, colour and delete button, with detail only for 3; any other value hides all
            // three buttons.
            switch (card.getQuestionStatus()) {
                case 0:
                    statusText.setText(R.string.kk_my_homework_dati_status_0);
                    statusText.setTextColor(context.getResources().getColor(R.color.kk_FF6C0A));
                    deleteButton.setVisibility(View.GONE);
                    detailButton.setVisibility(View.GONE);
                    commitButton.setVisibility(View.VISIBLE);
                    commitButton.setText(R.string.kk_my_homework_dati_comit);
                    break;
                case 1:
                    statusText.setText(R.string.kk_my_homework_dati_status_1);
                    statusText.setTextColor(context.getResources().getColor(R.color.kk_00CD30));
                    deleteButton.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.VISIBLE);
                    commitButton.setVisibility(View.GONE);
                    break;
                case 2:
                case 3:
                    statusText.setText(R.string.kk_my_homework_dati_status_2);
                    statusText.setTextColor(context.getResources().getColor(R.color.kk_FF1919));
                    deleteButton.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(card.getQuestionStatus() == 3 ? View.VISIBLE : View.GONE);
                    commitButton.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(card.getQuestionStatusExplain())) {
                        cancelByText.setVisibility(View.VISIBLE);
                        cancelByText.setText(card.getQuestionStatusExplain());
                    }
                    break;
                default:
                    deleteButton.setVisibility(View.GONE);
                    detailButton.setVisibility(View.GONE);
                    commitButton.setVisibility(View.GONE);
                    break;
            }
            detailButton.setOnClickListener(view -> {
                openDetail(card, view);
            });
            deleteButton.setOnClickListener(view -> {
                confirmDelete(card, view);
            });
            commitButton.setOnClickListener(view -> {
                commitWork(card, view);
            });

            // Type 7 shows the start as a full date-time and the end as hour and minute through
            // the kk_my_homework_dati_time format; other types use formatHomeworkCommitTime.
            if (card.getQuestionType() == 7) {
                timeText.setText(context.getString(R.string.kk_my_homework_dati_time, DateUtils.formatDateTime(card.getStartTime()), DateUtils.formatHourMinute(card.getEndTime())));
            } else {
                timeText.setText(DateUtils.formatHomeworkCommitTime(card.getStartTime(), card.getEndTime()));
            }
            // A negative score means no result yet and shows the res_none text.
            if (card.getScore() >= 0) {
                String scoreText = AppUtils.trimZeros(String.valueOf(card.getScore()));
                String local = context.getString(R.string.kk_my_homework_dati_res, scoreText);
                SpannableString spannableString = new SpannableString(local);
                // The first three characters of the formatted text keep the default colour and the
                // rest, from index 3 to the end, is coloured #fa541c.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fa541c")), 3, local.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                answerText.setText(spannableString);
            } else {
                answerText.setText(R.string.kk_my_homework_dati_res_none);
            }

        }

        private void openDetail(DatiCard card, View view) {
            // Fills the DATI_DETAIL template with question id, user id, sign and user type in that
            // order, which differs from the commit template, where user type comes before sign;
            // request code 21.
            String url = String.format(EnvConfig.ServerUrl.DATI_DETAIL.getUrl(), card.getQuestionIdStr(), card.getUserId(), card.getSign(), card.getUserType());
            H5Activity.startWithUrlForResult(context, url, 21);
        }

        /**
         * Nothing is deleted until the confirm button is pressed; the cancel button has a null
         * listener and only closes the dialog.
         */
        private void confirmDelete(DatiCard card, View view) {
            AppUtils.buildConfirmDialogDefault(
                    context,
                    context.getString(R.string.kk_my_homework_dati_delete_tips),
                    null,
                    AppUtils.getStringById(R.string.kk_my_homework_delete),
                    delView -> {
                        deleteCard(card, delView);
                    },
                    AppUtils.getStringById(R.string.kk_cancel),
                    null,
                    true,
                    true);
        }

        /**
         * Only forwards to the listener, so with no listener set, a confirmed delete has no
         * effect.
         */
        private void deleteCard(DatiCard card, View view) {
            if (deleteListener != null) {
                deleteListener.onDelete(card);
            }
        }

        private void commitWork(DatiCard card, View view) {
            // Passes the card's fields to the static commitDati, so other screens can open the
            // same answer flow without a card.
            commitDati(context, card.isFirst(), card.getQuestionIdStr(), card.getUserId(), card.getUserType(), card.getSign());
        }
    }

    // On the first attempt a summary dialog is shown before the answer page opens
    public static void commitDati(Context context, boolean isFirst, final String questionId, final int userId, final int userType, final String sign) {
        // A card that is not a first attempt skips the summary request and opens the answer page
        // at once.
        if (isFirst) {
            // On a first attempt the summary is fetched first; on success the dialog's go button
            // opens the page, and on failure the page opens directly, so a failed fetch never
            // blocks answering.
            CommonApi.initRetrofit().getDatiDetail(questionId, userId, userType, sign, new ResponseCallback<DatiDetailDialogInfo>() {

                @Override
                public void onSuccess(@NonNull DatiDetailDialogInfo detail) {
                    // Dialog text uses the total score with trailing zeros trimmed, the question
                    // count and the answer time.
                    String message = AppUtils.getStringFormatted(R.string.kk_my_dati_dialog_msg,
                            AppUtils.trimZeros(String.valueOf(detail.getScoreSum())),
                            detail.getQuestionNum(),
                            detail.getAnswerTime());
                    AppUtils.buildConfirmDialogDefault(context, AppUtils.getStringById(R.string.kk_my_dati_dialog_title), message,
                            AppUtils.getStringById(R.string.kk_my_dati_dialog_go), v -> {
                                openCommitPage(context, questionId, userId, userType, sign, v);
                            }, AppUtils.getStringById(R.string.kk_my_dati_dialog_cancel), null,
                            true, true);
                }

                // Builds the same DATI_COMMIT URL as the failure branch and the non-first branch:
                // question id, user id, user type, sign, then the session's person name, with
                // request code 20; all three places must change together.
                private void openCommitPage(Context context, String questionId, int userId, int userType, String sign, View v) {
                    String url = String.format(EnvConfig.ServerUrl.DATI_COMMIT.getUrl(),
                            questionId, userId, userType, sign, UserSession.getInstance().getPersonName());
                    H5Activity.startWithUrlForResultBack(context, url, 20, true);
                }

                @Override
                public void onFailure(String code, String message) {
                    String url = String.format(EnvConfig.ServerUrl.DATI_COMMIT.getUrl(),
                            questionId, userId, userType, sign, UserSession.getInstance().getPersonName());
                    H5Activity.startWithUrlForResultBack(context, url, 20, true);
                }
            });
        } else {
            String url = String.format(EnvConfig.ServerUrl.DATI_COMMIT.getUrl(),
                    questionId, userId, userType, sign, UserSession.getInstance().getPersonName());
            H5Activity.startWithUrlForResultBack(context, url, 20, true);
        }
    }

    /**
     * indexOf matches by equals, so a card that is not in the list does nothing.
     */
    public void removeCard(DatiCard card) {
        int index = items.indexOf(card);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
            // Rebinds the rows from the removed index onward, because bind reads each card by its
            // adapter position, which has now shifted down by one.
            notifyItemRangeChanged(index, getItemCount());
        }
    }

    /**
     * Joins with commas and no spaces, e.g. [a, b, c] gives a,b,c, and an empty list gives an
     * empty string.
     */
    public static String joinStrings(List<String> segList) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String s : segList) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append(s);
            } else {
                stringBuilder.append("," + s);
            }
        }
        return stringBuilder.toString();
    }
}
