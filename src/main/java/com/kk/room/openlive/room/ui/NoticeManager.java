package com.kk.room.openlive.room.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import ui.adapter.BaseAdapter2;
import ui.adapter.BaseViewHolder;
import app.dialog2.NoticeDialog;
import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.bean.NoticeListBack;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;
import dialog.NoticePop;
import popup.PopupManager;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告管理
 */
public class NoticeManager {
    private Context context;
    private ViewStub noticeStub;
    private int roomId;
    private View noticeView;
    private View iconArea;
    private TextView unreadText;
    private View closeButton;

    private View listArea;
    private View rootView;
    private RecyclerView noticeList;
    private PopupManager popupHost;
    private NoticePop noticeDetailPopup;

    private NoticeDialog noticeDialog;
    private List<Notice> notices;
    private NoticeAdapter adapter;
    private int unreadCount = 0;

    public NoticeManager(Context context, View rootView, int roomId) {
        this.context = context;
        noticeStub = rootView.findViewById(R.id.stub_notice);

        this.rootView = rootView;
        this.roomId = roomId;
        loadNotices();
    }

    private class NoticeAdapter extends BaseAdapter2<Notice>{
        private final int topGapHeight;
        private final int bottomGapHeight;
        private final int gapHeight;
        private View.OnClickListener itemClickListener = v-> onItemClick(v);
        public NoticeAdapter(Context context) {
            super(context);
            topGapHeight = AppUtils.dpToPx(10f);
            bottomGapHeight = AppUtils.dpToPx(15f);
            gapHeight = AppUtils.dpToPx(5f);
        }

        private void onItemClick(View v) {
            Object tag = v.getTag();
            if(tag instanceof Notice){
                Notice notice = (Notice) tag;
                openNoticeDetail(notice);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.op_notice_item;
        }

        @Override
        protected void bindData(BaseViewHolder holder, Notice item, int position) {
            holder.getItemView().setTag(item);
            holder.getItemView().setOnClickListener(itemClickListener);
            TextView contentView = holder.getView(R.id.tv_content);
            if(!TextUtils.isEmpty(item.desc)) {
                contentView.setText(Html.fromHtml(item.desc));
            }else {
                contentView.setText("");
            }
            holder.setText(R.id.tv_time,AppUtils.formatDateTime(item.addTime));
            View topGapView = holder.getView(R.id.top_gap);
            View bottomGapView = holder.getView(R.id.bottom_gap);
            if(position==0){
                // 第一条visibility = visible
                ViewGroup.LayoutParams layoutParams = topGapView.getLayoutParams();
                layoutParams.height = topGapHeight;
                topGapView.setLayoutParams(layoutParams);
                topGapView.setVisibility(View.VISIBLE);
                bottomGapView.setVisibility(View.VISIBLE);
            }else {
                topGapView.setVisibility(View.GONE);
            }


            // 最后一条bottom more
            ViewGroup.LayoutParams layoutParams = bottomGapView.getLayoutParams();
            if(position ==  items.size()-1){
                layoutParams.height = bottomGapHeight;
            }else {
                layoutParams.height = gapHeight;
            }
            bottomGapView.setLayoutParams(layoutParams);

            TextView typeView = holder.getView(R.id.tv_notice_type);
            TextView startView = holder.getView(R.id.tv_start);
            typeView.setText(item.subject);
            startView.setText(R.string.op_check);
        }


    }

    /**
     * load
     */
    private void loadNotices() {
        ApiManager.getInstance().getNoticeList(roomId, new HttpCallback<NoticeListBack>() {
            @Override
            public void onSuccess(NoticeListBack result) {
                if(result!=null&&result.list!=null&&result.list.size()>0) {
                    notices = result.list;
                    for (Notice notice:notices){
                        if(notice.addTime>result.lastReplyTime){
                            unreadCount++;
                        }
                    }

                    initNoticeView();
                }
            }

            @Override
            public void onFailure(String error, String errMsg) {

            }
        });
    }

    /**
     * 更新最后读取的时间
     */
    private void markNoticesRead(){
        ApiManager.getInstance().queryNotice(roomId, 0, new HttpCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(String error, String errMsg) {

            }
        });
    }

    private void loadSampleNotices(){
        notices = new ArrayList<>();
        for (int i =0;i<3;i++){
            Notice notice = new Notice();
            notice.subject = "标题"+i;
            notice.desc = "内容"+i;
            notice.addTime = System.currentTimeMillis()+1000;
            notices.add(notice);
        }
        unreadCount = notices.size();
        initNoticeView();
        adapter.setItems(notices);
    }

    private void initNoticeView() {
        if(noticeView==null){
            noticeView = noticeStub.inflate();
            iconArea = noticeView.findViewById(R.id.icon_area);
            unreadText = noticeView.findViewById(R.id.tv_unread);
            closeButton = noticeView.findViewById(R.id.im_close);
            if(unreadCount>0){
                unreadText.setText(""+unreadCount);
                unreadText.setVisibility(View.VISIBLE);
            }else {
                unreadText.setVisibility(View.GONE);
            }
            noticeList = noticeView.findViewById(R.id.notice_list);
            listArea = noticeView.findViewById(R.id.list_area);
            closeButton.setOnClickListener(v-> onCollapseClick(v));
            iconArea.setOnClickListener(v-> onExpandClick(v));

            LinearLayoutManager manager = new LinearLayoutManager(context);
            noticeList.setLayoutManager(manager);
            adapter = new NoticeAdapter(context);
            noticeList.setAdapter(adapter);

            adapter.setItems(notices);
        }
    }

    /**
     * 收起通知
     */
    private void onCollapseClick(View v) {
        listArea.setVisibility(View.GONE);
        iconArea.setVisibility(View.VISIBLE);
    }

    /**
     * 展开通知
     */
    private void onExpandClick(View v) {
        listArea.setVisibility(View.VISIBLE);
        iconArea.setVisibility(View.GONE);

        // 标记为已经读过
        markNoticesRead();
        unreadCount = 0;
        unreadText.setVisibility(View.GONE);
    }

    private void showNoticeDialog(Notice notice){
        if(notice==null) {
            return;
        }

        noticeDialog = new NoticeDialog(context,notice);
        noticeDialog.setConfirmCallback(n->onNoticeConfirmed(notice,n));
        noticeDialog.show();
    }

    private void onNoticeConfirmed(Notice notice, Notice n) {
        // 打开
        openNoticeDetail(notice);
    }

    private void openNoticeDetail(Notice notice) {
        if(popupHost==null){
            popupHost = new PopupManager(rootView, (Activity) context);
        }
        noticeDetailPopup = new NoticePop(popupHost,context);
        noticeDetailPopup.showNotice(notice,roomId);
        noticeDetailPopup.showAtGravity(Gravity.BOTTOM);

    }

    /**
     * 添加通知
     */
    public void addNotice(Notice notice){
        if(notice==null) {
            return;
        }

        if(notices ==null) {
            notices = new ArrayList<>();
        }

        // 保存到通知列表
        notices.add(0,notice);
        if(noticeView==null){
            initNoticeView();
        }else {
            if(adapter!=null) {
                adapter.setItems(notices);
            }
        }

        showNoticeDialog(notice);
    }

    /**
     * 关闭等通知
     */
    public void dismissPopups() {
        if(noticeDialog!=null){
            noticeDialog.dismiss();
        }

        if(noticeDetailPopup!=null){
            noticeDetailPopup.dismiss();
        }
    }

    /**
     * 通知列表
     */
    public void setNoticeVisible(boolean show){
        if(noticeView !=null){
            if(show) {
                noticeView.setVisibility(View.GONE);
            }else if(notices!=null&&notices.size()>0){
                noticeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
