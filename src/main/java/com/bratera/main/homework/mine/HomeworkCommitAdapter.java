/*
 * Shows up to nine answer files as square tiles in a three-column grid, each with a thumbnail or
 * file-type icon, a name and a close button, and adds one trailing add tile while fewer than nine
 * answers are held. Positions 0 to size-1 map to the answers list, and the position equal to size
 * is the add tile, so getItemCount, getItemViewType and getAnswer must agree on that layout. Taps
 * on tiles, close buttons and the add tile go to the CommitItemListener when one is set, and it
 * decides whether to call addAnswer or removeAnswer. Those two methods send per-item notifications
 * so the grid animates instead of fully reloading. The upload checks read flags and URLs that
 * callers set on the answer objects.
 */
package com.bratera.main.homework.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.bean.MyHomeworkCommitBean;
import app.util.ImageLoader;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class HomeworkCommitAdapter extends RecyclerView.Adapter {
    /**
     * Cap on held answers. At nine the add tile disappears, and getMaxCount exposes the cap so
     * pickers use the same limit.
     */
    private static final int MAX_COUNT = 9;
    /**
     * Static, so every adapter instance shares it. The first constructor computes it, and later
     * constructors keep that value while it is nonzero. It sets both the tile size and the
     * thumbnail resize target.
     */
    private static int itemSize;
    /**
     * setAnswers copies references into this list, so later changes to the caller's list do not
     * reach the adapter.
     */
    private List<MyHomeworkCommitBean.CommitAnswer> answers = new ArrayList<>();
    private Context context;
    /**
     * TYPE_ADD marks the trailing add tile and TYPE_ITEM marks answer tiles; getItemViewType
     * chooses between them by position.
     */
    private final int TYPE_ADD = 0;
    private final int TYPE_ITEM = 1;
    private CommitItemListener listener;

    public HomeworkCommitAdapter(Context context) {
        this.context = context;
        if (itemSize == 0) {
            // Example: on a 1080 px short side, if dpToPx(15) gives 45, each tile is (1080 - 45) /
            // 3 = 345 px square.
            itemSize = (AppConfig.screenShortSide - AppUtils.dpToPx(15)) / 3;
        }
    }

    public void setListener(CommitItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument just empties the list. Either way the whole grid is refreshed, because
     * positions may have changed arbitrarily.
     */
    public void setAnswers(List<MyHomeworkCommitBean.CommitAnswer> answers) {
        this.answers.clear();
        if (answers != null) {
            this.answers.addAll(answers);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 4 answers, position 4 is the add tile. With 9 answers, no position equals
        // the count inside the range, so every tile is an answer.
        int count = answers.size();
        if (count < MAX_COUNT && position == count)
            return TYPE_ADD;
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The activity enables stable ids, so each answer's id comes from its hashCode. The add
        // tile has no answer and gets id 0.
        MyHomeworkCommitBean.CommitAnswer answer = getAnswer(position);
        return answer == null ? 0 : answer.hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any unexpected view type falls back to a file tile.
        switch (viewType) {
            case TYPE_ADD:
                return new AddViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_my_homework_commit_item_add, parent, false));
            case TYPE_ITEM:
                return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_my_homework_commit_item_img, parent, false));
            default:
                return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.kk_my_homework_commit_item_img, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add tile is skipped here because its click listener is set once in its constructor
        // and it shows no per-answer data.
        if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).bind(getAnswer(position));
        }
    }

    public MyHomeworkCommitBean.CommitAnswer getAnswer(int position) {
        // Returns null for the add tile position or for anything out of range; callers rely on
        // this to skip the add tile.
        if (position >= 0 && position < answers.size())
            return answers.get(position);
        return null;
    }

    public List<MyHomeworkCommitBean.CommitAnswer> copyAnswers() {
        // Returns a new list that callers can size or submit without touching the adapter's own
        // list. The answer objects themselves are shared.
        List<MyHomeworkCommitBean.CommitAnswer> ans = new ArrayList<>();
        ans.addAll(answers);
        return ans;
    }

    public List<LocalMedia> getLocalMedias() {
        // Only answers picked from the device carry a LocalMedia; answers without one are skipped
        // here.
        List<LocalMedia> ret = new ArrayList<>();
        for (MyHomeworkCommitBean.CommitAnswer answer : answers) {
            if (answer.getLocalMedia() != null) {
                ret.add(answer.getLocalMedia());
            }
        }
        return ret;
    }

    public boolean allUploaded() {
        // Returns true for an empty list.
        for (MyHomeworkCommitBean.CommitAnswer answer : answers) {
            if (!answer.isUploadFinished()) {
                return false;
            }
        }
        return true;
    }

    public boolean allHaveUrls() {
        // TextUtils.isEmpty treats null and "" alike. Returns true for an empty list.
        for (MyHomeworkCommitBean.CommitAnswer answer : answers) {
            if (TextUtils.isEmpty(answer.getUrl())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        // Example: 3 answers give 4 items (3 plus the add tile), 9 answers give 9, and an empty
        // list gives 1, the add tile alone.
        int count = answers.size();
        if (count < MAX_COUNT)
            count += 1;
        return count;
    }

    public void removeAnswer(MyHomeworkCommitBean.CommitAnswer answer) {
        // indexOf matches by equals. The range change after the removal rebinds the tiles that
        // shifted left. Example: removing index 2 of 9 leaves 8 answers, and the add tile comes
        // back at position 8.
        int index = answers.indexOf(answer);
        answers.remove(index);
        notifyItemRemoved(index);
        // Dropping below the maximum brings the add tile back at the end.
        if (answers.size() == MAX_COUNT - 1)
            notifyItemInserted(answers.size());
        notifyItemRangeChanged(index, getItemCount());
    }

    public void addAnswer(MyHomeworkCommitBean.CommitAnswer answer) {
        // An answer that equals one already held is ignored.
        if (answers.contains(answer))
            return;
        // Appending at the end pushes the add tile down by one position.
        int index = answers.size();
        answers.add(index, answer);
        // Example: with 8 answers, the new one goes in at 8, shifting the add tile to 9. The count
        // then reaches 9, so the tile at position 9 is reported removed.
        notifyItemInserted(index);
        // Reaching the maximum takes the add tile away.
        if (answers.size() == MAX_COUNT)
            notifyItemRemoved(MAX_COUNT);
        notifyItemRangeChanged(index, getItemCount());
    }

    public static int getMaxCount() {
        return MAX_COUNT;
    }

    /**
     * Square answer tile, sized from itemSize, with the preview image, a close button and the file
     * name.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private ImageView closeView;
        private TextView fileNameView;

        public FileViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            closeView = itemView.findViewById(R.id.close);
            fileNameView = itemView.findViewById(R.id.file_name);
            // The layout was inflated with its parent, so it already has layout params to resize
            // here.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;
            itemView.setLayoutParams(lp);
        }

        public void bind(MyHomeworkCommitBean.CommitAnswer answer) {
            // Listeners are reset on every bind so the lambdas capture the answer now shown in
            // this reused holder.
            itemView.setOnClickListener(v -> {
                onItemClicked(answer, v);
            });
            closeView.setOnClickListener(v -> {
                onCloseClicked(answer, v);
            });

            // 9 is the fallback type when no file type is known; type 5 files are shown as pictures
            int type = 9;
            // The remote URL decides the type first. The local path is tried only when the URL is
            // absent or still yields the fallback type, and the winning source also picks the
            // icon.
            String fileUrl = "";
            if (!TextUtils.isEmpty(answer.getUrl())) {
                type = HomeworkFileAdapter.getFileType(answer.getUrl());
                fileUrl = answer.getUrl();
            }
            if (type == 9 && answer.getLocalMedia() != null && !TextUtils.isEmpty(answer.getLocalMedia().getPath())) {
                type = HomeworkFileAdapter.getFileType(answer.getLocalMedia().getPath());
                fileUrl = answer.getLocalMedia().getPath();
            }
            if (type == 5) {
                // Picture tiles prefer the local file when one exists and use the remote URL
                // otherwise; both are resized to the tile size.
                if (answer.getLocalMedia() != null && !TextUtils.isEmpty(answer.getLocalMedia().getPath())) {
                    ImageLoader.loadPosterResized(context, answer.getLocalMedia().getPath(), itemSize, itemSize, imageView);
                } else {
                    ImageLoader.loadPosterResized(context, answer.getUrl(), itemSize, itemSize, imageView);
                }
            } else {
                // Non-picture tiles show a static icon chosen from the extension of whichever
                // source decided the type.
                ImageLoader.loadDrawable(context, fileIconFor(fileUrl), imageView);
            }
            fileNameView.setText(answer.getResourceName());
        }

        private void onItemClicked(MyHomeworkCommitBean.CommitAnswer answer, View view) {
            if (listener != null) {
                listener.onItemSelected(answer);
            }
        }

        private void onCloseClicked(MyHomeworkCommitBean.CommitAnswer answer, View view) {
            if (listener != null) {
                listener.onItemRemoved(answer);
            }
        }

        private int fileIconFor(String url) {
            // Each extension is compared with equals, so only the exact spellings listed match;
            // anything else gets the unknown-file icon.
            String ext = AppUtils.getFileExtension(url);
            if (ext.equals("xlsx") || ext.equals("xls") || ext.equals("xml")) {
                return R.drawable.kk_excel2;
            }
            if (ext.equals("docx") || ext.equals("doc")) {
                return R.drawable.kk_word2;
            }
            if (ext.equals("ppt") || ext.equals("pptx")) {
                return R.drawable.kk_ppt2;
            }
            if (ext.equals("txt")) {
                return R.drawable.kk_txt2;
            }
            if (ext.equals("pdf")) {
                return R.drawable.kk_pdf2;
            }
            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
                return R.drawable.kk_jpg2;
            }
            if (ext.equals("mp4")) {
                return R.drawable.kk_video2;
            }
            if (ext.equals("mp3")) {
                return R.drawable.kk_voice2;
            }
            if (ext.equals("zip") || ext.equals("rar")) {
                return R.drawable.kk_zip2;
            }
            return R.drawable.kk_unknow2;
        }
    }

    /**
     * Add tile: same square size as answer tiles, with a click handler fixed at construction
     * because it carries no per-position data.
     */
    class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = itemSize;
            lp.height = itemSize;
            itemView.setLayoutParams(lp);
            itemView.setOnClickListener(v -> {
                onAddClicked(v);
            });
        }

        private void onAddClicked(View view) {
            if (listener != null) {
                listener.onAddRequested();
            }
        }
    }

    /**
     * The adapter never changes its own list from these callbacks; the listener must call
     * addAnswer or removeAnswer itself.
     */
    interface CommitItemListener {
        void onItemSelected(MyHomeworkCommitBean.CommitAnswer answer);

        void onItemRemoved(MyHomeworkCommitBean.CommitAnswer answer);

        void onAddRequested();
    }
}
