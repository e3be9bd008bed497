/*
 * Searches course files by keyword as the user types and lists the matches with the keyword
 * highlighted. If start was given a resource list, its entries are converted once into CourseFile
 * objects and every search filters them locally; otherwise each keyword goes to the server through
 * CommonApi. Both paths end in the same callback. It keeps files whose name, or failing that whose
 * lesson name, contains the keyword, and records the match in showType and the key index fields
 * for CourseFileAdapter to color. A sequence number lets only the latest search change the screen.
 */
package com.bratera.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.H5Activity;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.CommonApi;
import com.kk.common.http.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class FileSearchActivity extends BaseActivity 
{
    private static final String EXTRA_FILE_LIST = "file_list";

    private View noCourseView;

    protected RecyclerView recyclerView;
    protected CourseFileAdapter adapter;
    private EditText searchEdit;
    private View clearButton;
    private View cancelView;

    private ArrayList<CourseFile> allFiles = new ArrayList<>();

    /**
     * Each search captures the incremented value, and its callbacks return early unless it is
     * still the latest. Example: typing "a" then "ab" starts searches 1 and 2, so a late reply to
     * search 1 finds 1 != 2 and is dropped.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.kk_file_search_activity);
        noCourseView = findViewById(R.id.linear_no_course);
        TextView noDataView = findViewById(R.id.tv_no_data);
        noDataView.setText(getString(R.string.kk_no_file));
        initViews();
    }

    /**
     * A null list adds no extra, which leaves allFiles empty and sends every search to the server.
     */
    public static void start(Context context, ArrayList<CourseResourceBean> files)
    {
        Intent intent = new Intent(context, FileSearchActivity.class);
        if (files != null)
        {
            intent.putParcelableArrayListExtra(EXTRA_FILE_LIST, files);
        }
        context.startActivity(intent);
    }

    private void initViews()
    {
        recyclerView = findViewById(R.id.recycler_view);
        // true keeps the lesson line visible, since a match may be highlighted there.
        adapter = new CourseFileAdapter(this, true);
        LinearLayoutManager firstLayoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(firstLayoutManager);
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(view -> onTokenDialogConfirm(view));

        clearButton = findViewById(R.id.im_clear);
        clearButton.setOnClickListener(v -> onUpgradeClick(v));

        searchEdit = findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every edit with untrimmed text, so the list follows the field as it is
                // typed. Emptying the field hides the clear button and, through search, empties
                // the list.
                String keyword = s.toString();
                if (TextUtils.isEmpty(keyword))
                {

                    clearButton.setVisibility(View.GONE);

                }
                else
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
                search(keyword);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String keyword = searchEdit.getText().toString().trim();

                    if (TextUtils.isEmpty(keyword))
                    {
                        return true;
                    }
                    if (keyword.startsWith("http://") || keyword.startsWith("https://"))
                    {
                        H5Activity.startWithUrl(FileSearchActivity.this, keyword);
                        return true;
                    }
                    search(keyword);
                    return true;
                }
                return false;
            }
        });
        // Only name, size, lesson, date and URL are copied from each resource. allFiles is cleared
        // first so it holds exactly the passed entries.
        ArrayList<CourseResourceBean> classmates = getIntent().getParcelableArrayListExtra(EXTRA_FILE_LIST);
        if (classmates != null)
        {
            classmates = getIntent().getParcelableArrayListExtra(EXTRA_FILE_LIST);
            allFiles.clear();
            for (CourseResourceBean classmate : classmates)
            {
                CourseFile teacher = new CourseFile();
                teacher.fileName = classmate.getResourceName();
                teacher.fileSize = classmate.getFileSize();
                teacher.lessonName = classmate.getLessonName();
                teacher.uploadDate = classmate.getGmtModified();
                teacher.fileUrl = classmate.getUrl();
                allFiles.add(teacher);
            }
        }
    }

    private void onTokenDialogConfirm(View v)
    {
        finish();
    }
    /**
     * Setting empty text fires afterTextChanged, which hides this button and runs an empty search
     * that shows the empty view; the list is then cleared once more here.
     */
    private void onUpgradeClick(View v)
    {
        searchEdit.setText("");
        adapter.clearItems();
    }
    private void search(final String keyword)
    {
        // The counter is raised before the empty check, so clearing the field also invalidates any
        // search still waiting for a reply.
        final int seq = ++searchSeq;
        if (TextUtils.isEmpty(keyword)) {
            adapter.clearItems();
            noCourseView.setVisibility(View.VISIBLE);
            return;
        }
        ResponseCallback<ListBack<CourseFile>> responseCallback = new ResponseCallback<ListBack<CourseFile>>() {
            @Override
            public void onSuccess(@NonNull ListBack<CourseFile> listBack)
            {
                if (seq != searchSeq)
                {
                    return;
                }
                List<CourseFile> courseFiles = listBack != null ? listBack.list : null;
                if (courseFiles != null && courseFiles.size() > 0)
                {
                    noCourseView.setVisibility(View.GONE);
                    List<CourseFile> resultFiles = new ArrayList<>();
                    for (CourseFile courseFile : courseFiles)
                    {
                        // Matching uses String.indexOf, so it is case-sensitive and only the first
                        // occurrence is marked. The name is tried first, so a file matching in
                        // both name and lesson is highlighted only in its name.
                        int index = -1;
                        if (!TextUtils.isEmpty(courseFile.fileName))
                        {
                            index = courseFile.fileName.indexOf(keyword);
                            if (index >= 0)
                            {
                                // highlight in the file name
                                courseFile.showType = 1;
                                courseFile.keyStartIndex = index;
                                courseFile.keyLastIndex = index + keyword.length();
                                resultFiles.add(courseFile);
                                continue;
                            }
                        }
                        if (!TextUtils.isEmpty(courseFile.lessonName))
                        {
                            index = courseFile.lessonName.indexOf(keyword);
                            if (index >= 0)
                            {
                                // highlight in the lesson name
                                courseFile.showType = 2;
                                courseFile.keyStartIndex = index;
                                courseFile.keyLastIndex = index + keyword.length();
                                resultFiles.add(courseFile);
                                continue;
                            }
                        }
                        // Files matching nowhere are reset and left out of the results. With a
                        // local list the same objects are reused by every search, so this keeps
                        // old indices from lingering on them.
                        courseFile.showType = 0;
                        courseFile.keyStartIndex = 0;
                        courseFile.keyLastIndex = 0;
                    }
                    if (resultFiles.size() == 0)
                    {
                        adapter.clearItems();
                        noCourseView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        adapter.setLoadMoreData(resultFiles, resultFiles.size());
                    }
                } else
                {
                    adapter.clearItems();
                    noCourseView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg)
            {
                if (seq != searchSeq)
                {
                    return;
                }
                // A failed request shows the server message and the empty view, but the current
                // list items stay in place.
                AppUtils.showToast(errorMsg);
                noCourseView.setVisibility(View.VISIBLE);
            }
        };

        // With a local list the callback is called directly and synchronously, so all files pass
        // through the same filtering as a server reply and the keyword is never sent. An empty
        // passed list counts as no list.
        if (allFiles.size() > 0 )
        {
            ListBack<CourseFile> courseFiles = new ListBack<>();
            courseFiles.list = allFiles;
            courseFiles.total = allFiles.size();
            responseCallback.onSuccess(courseFiles);
        }
        else
        {
            CommonApi.initRetrofit().searchCourseFiles(keyword, 0, 40, responseCallback);
        }
    }
}
