/*
 * Shows course files as RecyclerView rows and opens a file when its row is tapped. The base
 * load-more adapter owns the item list and may supply its own holders; all other rows are
 * FileViewHolders. Bind stores the CourseFile as the row's tag, fills in name, size, time, lesson
 * and a type icon, and colors a search keyword chosen by showType and the key index fields. A tap
 * reads the tag back. Image files open in a swipeable browser built from every image in the list,
 * which also caches each loaded bitmap as a JPEG. Other files open locally if already saved, or go
 * to the download screen.
 */
package com.bratera.main.coursefile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.LoadMoreAdapter;
import listener.OnImageClickListener;
import listener.OnImageLongClickListener;
import listener.OnPageChangeListener;
import app.util.Md5Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bratera.EventTracker;
import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppConfig;
import com.kk.common.AppUtils;
import com.kk.common.bean.CourseFile;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserListener;

import java.io.File;
import java.util.ArrayList;

public class CourseFileAdapter extends LoadMoreAdapter<CourseFile>
{
    /**
     * Read by each FileViewHolder when it is created; when false the lesson line is hidden, and
     * bind never shows it again. The one-argument constructor leaves it false.
     */
    private boolean showFrom;

    public CourseFileAdapter(Context context)
    {
        super(context);
    }

    public CourseFileAdapter(Context context, boolean showFrom)
    {
        super(context);
        this.showFrom = showFrom;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The base adapter gets the first chance to create a holder, and any non-null holder it
        // returns is used as is. Only a null result leads to a file row being inflated.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null)
        {
            return holder;
        }
        View view = inflater.inflate(R.layout.kk_file_item, parent, false);

        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The base adapter binds every position first; only file rows then look up their
        // CourseFile at the same position in items.
        super.onBindViewHolder(holder, position);
        if (holder instanceof FileViewHolder)
        {
            CourseFile courseFile = items.get(position);
            ((FileViewHolder) holder).bind(courseFile);
        }
    }

    @Override
    public int getLoadMoreViewType()
    {
        return 1;
    }

    @Override
    public int getLoadedCount()
    {
        return 0;
    }

    /**
     * The row's CourseFile travels from bind to the click handler through the itemView tag, not
     * through a field.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder
    {
        private TextView nameView;
        private TextView sizeView;
        private TextView fromView;
        private TextView timeView;
        private ImageView typeIcon;

        public FileViewHolder(@NonNull View itemView)
        {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            sizeView = itemView.findViewById(R.id.tv_size);
            fromView = itemView.findViewById(R.id.tv_from);
            timeView = itemView.findViewById(R.id.tv_time);
            typeIcon = itemView.findViewById(R.id.im_file_type);
            // clickListener is a field initializer, and Java runs those after super(itemView) but
            // before the rest of this constructor body, so it is already non-null here even though
            // it is declared below.
            itemView.setOnClickListener(clickListener);
            if (!showFrom)
            {
                fromView.setVisibility(View.GONE);
            }
        }

        private View.OnClickListener clickListener = v -> onItemClick(v);

        private void onItemClick(View v)
        {
            // Only bind sets the tag, so a row never bound with a non-null file has no CourseFile
            // tag and the tap is ignored.
            Object tagObj = v.getTag();
            if (tagObj instanceof CourseFile)
            {
                EventTracker.trackEvent("file_click");
                CourseFile file = (CourseFile) tagObj;
                // type 5: image files are shown in the image browser
                if( file.getType() == 5)
                {
                    // Collects the URLs of all image files in list order so the browser can swipe
                    // across them; selPosition becomes the clicked file's index in that sub-list.
                    // Example: items [doc, image A, pdf, image B] and a tap on B give imageList
                    // [A, B] and selPosition 1.
                    ArrayList<String> imageList = new ArrayList<>();
                    int selPosition = 0;
                    for (int i = 0; i < items.size(); i++)
                    {
                        CourseFile thisFile = items.get(i);
                        if (thisFile.getType() == 5)
                        {
                            imageList.add(thisFile.fileUrl);
                            if (file.equals(thisFile))
                            {
                                selPosition = imageList.indexOf(thisFile.fileUrl);
                            }
                        }
                    }
                    ImageBrowser.with(context)
                            .setImageList(imageList)
                            .setPosition(selPosition)
                            .setShowIndicator(true)
                            .setProgressLayout(R.layout.kk_circle_progress_layout)
                            .setImageLoader(new ImageBrowserListener()
                            {
                                @Override
                                public void loadImage(Context context1, String url, ImageView imageView, final View progressView, final LoadCallback callback)
                                {
                                    // Each page loads its URL through Glide as a Bitmap. The
                                    // listener only hides the progress view and reports to the
                                    // browser's callback. Returning false from either method lets
                                    // Glide go on with its own handling, so on success the bitmap
                                    // is still set into imageView.
                                    Glide.with(context1).asBitmap().load(url).listener(new RequestListener<Bitmap>()
                                    {
                                        @Override
                                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean b)
                                        {
                                            return onBitmapReady( bitmap,  o,  target,  dataSource,  b);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b)
                                        {
                                            if (progressView != null)
                                            {
                                                progressView.setVisibility(View.GONE);
                                            }
                                            if (callback != null)
                                            {
                                                callback.onFail();
                                            }
                                            return false;
                                        }
                                        // Also keeps a copy of the image. The file name is
                                        // md5Middle16 of the URL plus ".jpg" inside the course
                                        // directory, so each URL maps to one file. An existing
                                        // file is not rewritten, and a new one is saved as JPEG at
                                        // quality 100.
                                        public boolean onBitmapReady(Bitmap bitmap, Object o, Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean b)
                                        {
                                            if (progressView != null)
                                            {
                                                progressView.setVisibility(View.GONE);
                                            }
                                            if (callback != null)
                                            {
                                                callback.onSuccess();
                                            }
                                            if (bitmap != null)
                                            {
                                                String filePath = AppConfig.courseDir + Md5Utils.md5Middle16(url) + ".jpg";
                                                File saveFile = new File(filePath);
                                                if (!saveFile.exists())
                                                {
                                                    AppUtils.saveBitmap(bitmap,AppConfig.courseDir + Md5Utils.md5Middle16(url) + ".jpg", Bitmap.CompressFormat.JPEG, 100);
                                                }
                                            }
                                            return false;
                                        }
                                    }).into(imageView);
                                }
                            })
                            .setOnImageLongClickListener(new OnImageLongClickListener()
                            {
                                @Override
                                public void onLongClick(Activity activity, ImageView imageView, int position, String url)
                                {

                                }
                            })
                            .setOnImageClickListener(new OnImageClickListener()
                            {
                                @Override
                                public void onClick(Activity activity, ImageView imageView, int position, String url)
                                {

                                }
                            })
                            .setOnPageChangeListener(new OnPageChangeListener()
                            {
                                @Override
                                public void onPageSelected(int position)
                                {
                                }
                            })
                            .setTransitionEnabled(false)
                            .show(v);
                }
                else
                {
                    // A file without a URL can neither be found locally nor downloaded, so the tap
                    // does nothing.
                    if (TextUtils.isEmpty(file.fileUrl))
                    {
                        return;
                    }
                    // The local copy is looked up under the course directory by the name
                    // FileDownloadActivity.buildFileName derives from the URL, so only a file
                    // stored under that same name is found.
                    String filename = FileDownloadActivity.buildFileName(file.fileUrl);
                    File courseFile = new File(AppConfig.courseDir, filename);
                    // A saved file opens in the preview screen when supportPreview allows it, or
                    // otherwise in the screen for files that cannot be displayed. A file not yet
                    // saved goes to the download screen.
                    if (courseFile.exists())
                    {
                        if (file.supportPreview())
                        {
                            FileDisplayActivity.start(context, courseFile.getPath(), file.fileName);
                        }
                        else
                        {
                            FileCantDisplayActivity.start(context, file, courseFile.getPath());
                        }
                    }
                    else
                    {
                        FileDownloadActivity.start(context, file);
                    }
                }
            }
        }
        public void bind(CourseFile file)
        {
            if (file == null)
            {
                return;
            }
            itemView.setTag(file);
            timeView.setText(AppUtils.formatDateSmart(file.uploadDate));
            sizeView.setText(AppUtils.formatFileSize(file.fileSize));

            // Plain name and lesson text are set first, so rows with a showType other than 1 or 2,
            // including recycled rows, never keep an older highlight. The switch below replaces
            // one of them with a colored version.
            nameView.setText(file.fileName);
            fromView.setText(AppUtils.getStringById(R.string.kk_from) + file.lessonName);
            switch (file.showType)
            {
                case 1:
                    SpannableString name = new SpannableString(file.fileName);
                    // keyStartIndex and keyLastIndex are character offsets into fileName, end
                    // exclusive. For "week3 notes.pdf" with keyword "notes" the search screen
                    // stores 6 and 11, which colors exactly "notes".
                    name.setSpan(new ForegroundColorSpan(AppUtils.getColorById(R.color.kk_2FABFF)), file.keyStartIndex, file.keyLastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    nameView.setText(name);
                    break;
                case 2:
                    String fromPrefix = AppUtils.getStringById(R.string.kk_from);
                    String fromStr = fromPrefix + file.lessonName;
                    SpannableString from = new SpannableString(fromStr);
                    // The offsets were measured inside lessonName, so both are shifted by the
                    // length of the prefix in front of it. With a 5-character prefix and offsets 2
                    // and 4, the span runs from 7 to 9 of the joined text, end exclusive.
                    from.setSpan(new ForegroundColorSpan(AppUtils.getColorById(R.color.kk_2FABFF)), fromPrefix.length() + file.keyStartIndex, fromPrefix.length() + file.keyLastIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    fromView.setText(from);
                    break;
            }
            // Types that have no case here, including any outside 0 to 8, keep the unknown-file
            // icon.
            int typeId = R.drawable.kk_unknow;
            switch (file.getType())
            {
                case 0:
                    typeId = R.drawable.kk_excel;
                    break;
                case 1:
                    typeId = R.drawable.kk_word;
                    break;
                case 2:
                    typeId = R.drawable.kk_ppt;
                    break;
                case 3:
                    typeId = R.drawable.kk_txt;
                    break;
                case 4:
                    typeId = R.drawable.kk_pdf;
                    break;
                case 5:
                    typeId = R.drawable.kk_jpg;
                    break;
                case 6:
                    typeId = R.drawable.kk_video;
                    break;
                case 7:
                    typeId = R.drawable.kk_voice;
                    break;
                case 8:
                    typeId = R.drawable.kk_zip;
                    break;
            }
            typeIcon.setImageResource(typeId);
        }
    }
}
