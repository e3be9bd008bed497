/*
 * Binds KCUser items to rows showing an avatar, a name and either a star count or a role badge.
 * Each refresh sorts the shared items list by role before the base adapter redraws. Students get
 * the star area, and teachers and assistants get a badge image.
 */
package com.kk.room.openlive.room.pad;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AppUtils;
import app.webtools.GlideUtil;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.KCUser;

import java.util.Collections;
import java.util.Comparator;

import ui.adapter.BaseAdapter2;
import ui.adapter.BaseViewHolder;

public class OnlineUserAdapter extends BaseAdapter2<KCUser> {

    public OnlineUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_online_item_layout;
    }

    @Override
    public void refresh() {

        // Sorts in place before the base refresh, so the redraw uses the role order.
        // Collections.sort is stable, so users of the same role keep their earlier relative order.
        // For example, [student A, teacher, assistant, student B] becomes [teacher, assistant,
        // student A, student B].
        Collections.sort(items, userComparator);

        super.refresh();

    }

    // Orders teachers first, then assistants, then students
    private Comparator<KCUser> userComparator = new Comparator<KCUser>() {

        @Override
        public int compare(KCUser arg0, KCUser arg1) {
            return compareByRole(arg0, arg1);
        }

        // A teacher as user1 gives 0 against a teacher and -1 otherwise. An assistant ranks after
        // teachers, level with assistants, and before everyone else. Any other user1 gives 0
        // against users who are neither teacher nor assistant and 1 otherwise.
        public int compareByRole(KCUser user1, KCUser user2){
            // The starting value of 1 remains only when user1 is neither teacher nor assistant and
            // user2 is one of those roles, which places user1 after user2.
            int result = 1;
            if (user1.isTeacher()) {
                result = user2.isTeacher() ? 0 : -1;
            } else if (user1.isAssist()) {
                if (user2.isTeacher()) {
                    result = 1;
                } else if (user2.isAssist()) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                if (!user2.isTeacher() && !user2.isAssist()) {
                    result = 0;
                }
            }
            return result;
        }
    };

    @Override
    protected void bindData(BaseViewHolder vh, KCUser weaningUser, int position) {

        ImageView imageView = vh.getView(R.id.avatar);
        ImageView iv_identity = vh.getView(R.id.iv_identity);
        TextView tvName = vh.getView(R.id.name);
        TextView tvStar = vh.getView(R.id.star_num);
        View vStar = vh.getView(R.id.star_area);

        // A null item leaves the row's views as they were.
        if (weaningUser != null) {

            GlideUtil.loadHeadImage(context, weaningUser.portrait, weaningUser.identity, AppUtils.dpToPx(30.0F), imageView);
            tvName.setText(weaningUser.nickname);

            // Student role is checked first, so a student shows the star total and no badge.
            if (weaningUser.isStudent()) {

                vStar.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns the numeric total into text for
                // setText.
                tvStar.setText("" + weaningUser.total);

                iv_identity.setVisibility(View.GONE);

            } else if (weaningUser.isAssist() || weaningUser.isTeacher()) {
                vStar.setVisibility(View.GONE);
                iv_identity.setVisibility(View.VISIBLE);

                // Teacher is checked before assistant, so a user flagged as both gets the teacher
                // badge.
                if (weaningUser.isTeacher()) {
                    iv_identity.setImageResource(R.drawable.kk_identity_teacher);
                } else if (weaningUser.isAssist()) {
                    iv_identity.setImageResource(R.drawable.kk_identity_assist);
                }

            } else {
                iv_identity.setVisibility(View.GONE);
            }
        }
    }
}
