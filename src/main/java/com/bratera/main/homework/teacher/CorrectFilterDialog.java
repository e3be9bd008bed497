/*
 * Shows a full-screen filter dialog that lists classes grouped by school and section, and lets the
 * user pick several of them. Class data is fetched in onCreate and fed to an outer adapter whose
 * rows each own a three-column inner grid of classes. Taps toggle ids in a pending list.
 * Confirming copies that list to the confirmed list, joins the ids with commas and passes the
 * string to every registered OnFilterListener. Each show() restarts the pending list from the
 * confirmed one, so choices that are dismissed without confirming are dropped.
 */
package com.bratera.main.homework.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.bean.CorrectFilterClassBean;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;
import com.kk.common.widget.BaseDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ItemAdapter;
import app.adapter.ItemViewHolder;

public class CorrectFilterDialog extends BaseDialog {

    public static final String TAG = "CorrectFilterDialog";

    public interface OnFilterListener {
        void onFilter(String ids);
    }

    /**
     * Ids applied by the last confirm; they survive dismissal and seed the pending list on each
     * show().
     */
    private List<Integer> confirmedClassIds = new ArrayList<>();
    /**
     * Ids being edited while the dialog is open; class cells read this list to draw their selected
     * state.
     */
    private List<Integer> pendingClassIds = new ArrayList<>();
    private List<OnFilterListener> listeners = new ArrayList<>();
    /**
     * A listener already in the list (by equals) is skipped, so registering the same page twice
     * still gives it one onFilter call per confirm.
     */
    public void addFilterListener(OnFilterListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    private void notifyListeners(String filterIds){
        for(OnFilterListener listener:listeners) {
            listener.onFilter(filterIds);
        }
    }
    private RecyclerView recyclerView;
    private View resetView;
    private View sureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = findViewById(R.id.recycler_view);
        resetView = findViewById(R.id.reset);
        sureView = findViewById(R.id.sure);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Tapping the content view closes the dialog without applying anything; the pending edits
        // are discarded the next time show() copies the confirmed ids back.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The adapter is created here, so show() can only use it after super.show() has run
        // onCreate.
        recyclerView.setAdapter(adapter = new SchoolAdapter(context));
        loadClasses();
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Reset clears the confirmed ids as well but notifies no listener, so pages keep
                // their current filter until the next confirm sends an empty or new list.
                confirmedClassIds.clear();
                pendingClassIds.clear();
                adapter.notifyDataSetChanged();
                resetView.setEnabled(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                confirmedClassIds.clear();
                confirmedClassIds.addAll(pendingClassIds);
                // Builds a comma-separated string with no trailing comma, e.g. confirmed ids [12,
                // 7] give "12,7"; with nothing selected the string is empty, which the listening
                // pages treat as no filter.
                StringBuilder filterIds = new StringBuilder();
                for(Integer classId:confirmedClassIds){
                    if(filterIds.length()==0) {
                        filterIds.append(String.valueOf(classId));
                    }else{
                        filterIds.append("," + classId);
                    }
                }
                notifyListeners(filterIds.toString());
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void loadClasses() {
        CommonApi.initRetrofit().getCorrectFilterClasses(schoolId, new ResponseCallback<List<CorrectFilterClassBean>>() {
            @Override
            public void onSuccess(@NonNull List<CorrectFilterClassBean> obj) {
                adapter.setItems(obj);
            }

            @Override
            public void onFailure(String error, String msg) {
                AppUtils.showToast(msg);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // super.show() must come first because on the first show it runs onCreate, which creates
        // the adapter used below; pending is then reset from the confirmed ids so each session
        // starts from the applied filter.
        pendingClassIds.clear();
        pendingClassIds.addAll(confirmedClassIds);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setFullWidth() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_filter_dialog;
    }

    private SchoolAdapter adapter;
    private long schoolId;

    public CorrectFilterDialog(@NonNull Context context, long assignmentId) {
        super(context, R.style.Theme_DialogRightIn);
        this.schoolId = assignmentId;
    }


    /**
     * Outer list with one row per school-and-section bean, each row holding its own grid of
     * classes.
     */
    private class SchoolAdapter extends ItemAdapter {

        public SchoolAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_correct_filter_school;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row holder gets its own nested RecyclerView with a three-column grid and a
            // ClassAdapter, created once here so that bindSchool only swaps the items when the
            // holder is reused.
            ItemViewHolder holder = super.createItemViewHolder(parent, viewType);
            RecyclerView recyclerView = holder.findView(R.id.class_recyclerl);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new ClassAdapter(context));
            return holder;
        }

        protected void bindSchool(ItemViewHolder holder, CorrectFilterClassBean item, int position) {
            TextView titleView = holder.findView(com.yalantis.ucrop.R.id.title);
            titleView.setText(item.getSchoolName() + "-" + item.getSectionName());
            // The cast relies on onCreateViewHolder having installed a ClassAdapter on this
            // holder's grid.
            RecyclerView recyclerView = holder.findView(R.id.class_recyclerl);
            ((ClassAdapter) recyclerView.getAdapter()).setItems(item.getClassList());
        }

        @Override
        protected void bindItem(ItemViewHolder holder, Object item, int position) {
            bindSchool(holder, (CorrectFilterClassBean) item, position);
        }

        /**
         * Inner grid adapter with one cell per class; a cell is selected when its id is in the
         * pending list.
         */
        private class ClassAdapter extends ItemAdapter {

            public ClassAdapter(Context context) {
                super(context);
            }

            @Override
            protected int getLayoutId() {
                return R.layout.kk_correct_filter_class;
            }

            @NonNull
            @Override
            public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ItemViewHolder holder = super.createItemViewHolder(parent, viewType);
                // The integer math multiplies before dividing, e.g. a 1080 px short side and 39 px
                // for 13 dp give 1080*313/375 = 901, then 901 - 39 = 862, then 862 / 3 = 287 px
                // per cell.
                ViewGroup.LayoutParams lp = holder.getView().getLayoutParams();
                // 每行三个班级平分宽度
                lp.width = (AppConfig.screenShortSide * 313 / 375 - AppUtils.dpToPx(13.0F)) / 3;
                holder.getView().setLayoutParams(lp);
                return holder;
            }

            protected void bindClass(ItemViewHolder holder, CorrectFilterClassBean.ClassListBean classBean, int position) {
                View classView = holder.findView(R.id.class_view);
                // A new click listener is set on every bind so that it always toggles the bean now
                // shown in this recycled cell.
                classView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (pendingClassIds.contains(classBean.getClassId())) {
                            // The cast makes this remove the id value rather than the element at
                            // that position.
                            pendingClassIds.remove((Integer) classBean.getClassId());
                        }else{
                            pendingClassIds.add(classBean.getClassId());
                        }
                        // Refreshing the whole outer adapter rebinds every school row, which
                        // resets each grid's items and redraws the selected state of all cells.
                        adapter.notifyDataSetChanged();
                        // Reset stays enabled only while at least one class is pending.
                        resetView.setEnabled(pendingClassIds.size()>0);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                classView.setSelected(pendingClassIds.indexOf(classBean.getClassId())!=-1);
                TextView tvName = holder.findView(R.id.classname);
                tvName.setText(classBean.getClassName());
            }

            @Override
            protected void bindItem(ItemViewHolder holder, Object item, int position) {
                bindClass(holder, (CorrectFilterClassBean.ClassListBean) item, position);
            }
        }
    }
}
