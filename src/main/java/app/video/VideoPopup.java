/*
 * Shows a dimmed, full-width popup 375 dp tall that lists the videos of one lesson, and opens a
 * tapped video's page using its name and URL. Each showAtGravity call rebuilds the list and its
 * adapter, then requests the videos for lessonId, so setLessonId must be called first. On success
 * the callback fills the adapter; on failure it shows the error message as a toast.
 */
package app.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bratera.main.play.VideoListAdapter;

import popup.BasePopup;
import popup.PopupManager;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.kk.common.AppUtils;
import com.kk.common.bean.VideoInfo;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import java.util.List;

public class VideoPopup extends BasePopup {
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Read only when the request is sent; it stays 0 if setLessonId was never called.
     */
    private int lessonId;
    public VideoPopup(PopupManager manager, Context context) {
        super(manager,context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_php_video_pop;
    }

    @Override
    public boolean isDimBehind() {
        return true;
    }

    @Override
    protected void initView() {
        recyclerView  = findViewById(R.id.recycler_view);
        //初始化
        adapter = new VideoListAdapter(context, recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // A tapped replay opens its page.
        adapter.setSelectListener(video -> H5Activity.startWithTitleAndUrl(context, video.name, video.url));
        loadVideos();
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return AppUtils.dpToPx(375.0F);
    }

    public void setLessonId(int id) {
        lessonId = id;
    }

    @Override
    public void showAtGravity(int gravity) {
        // Runs before the base show, so the list is built and the fetch starts with the current
        // lessonId. A fresh adapter replaces the old one on every show.
        initView();
        super.showAtGravity(gravity);
    }

    private void loadVideos() {
        CommonApi.initRetrofit().getVideoList(lessonId, new ResponseCallback<List<VideoInfo>>() {
            @Override
            public void onSuccess(@NonNull List<VideoInfo> data) {
                // A null or empty result leaves the new adapter with no items, so the list shows
                // nothing.
                if (null != data && data.size() > 0) {
                    //赋值给适配器
                    adapter.setItems(data);
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                AppUtils.showToast(errMsg);
            }
        });
    }

    @Override
    public void release() {

    }
}
