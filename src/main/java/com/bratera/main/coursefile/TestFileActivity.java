/*
 * Test screen for opening a local file with the QbSdk file reader. onCreate starts the X5
 * environment with this activity as its init callback and reads the path given to start. The test
 * button then calls openFile, and the reader reports back through onReceiveValue, which logs the
 * result. The scan helpers ask QbSdk, one path at a time, whether it can open each file in a
 * folder and collect the ones it can.
 */
package com.bratera.main.coursefile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.base.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented

public class TestFileActivity extends BaseActivity implements QbSdk.PreInitCallback, ValueCallback
{
    private static final String KEY_FILE_PATH = "key_file_path";

    public String extraPath = null;
    private ListView listView = null;

    //扫描支持的文件集合
    private ArrayList<String> supportedFiles = new ArrayList<String>();
    private CourseFileAdapter adapter = null;
    private String filePath;

    /**
     * The reader's result is treated as a String and only logged.
     */
    @Override
    public void onReceiveValue(Object result)
    {
        logReceivedValue((String)result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_file);
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        QbSdk.initX5Environment(this, this);
        // Null when the activity was not started through start.
        filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        findViewById(R.id.test_bt).setOnClickListener(v -> onUpgradeClick(v));

    }
    private void onUpgradeClick(View v)
    {
        openFile(this, filePath);
    }

    @Override
    public void onCoreInitFinished()
    {
        Log.d("test", "onCoreInitFinished");
    }

    @Override
    public void onViewInitFinished(boolean b)
    {
        Log.d("test", "onViewInitFinished,"+"isX5Core ="+b);
    }

    public void logReceivedValue(String val)
    {
        Log.d("test", "onReceiveValue,"+"val ="+val);
    }
    /**
     * 扫描fpath路径下的文件，都加入到supportedFiles集合中
     * @param fpath
     */
    private void scanFiles(String fpath) {
        File dir = new File(fpath);
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            String filepath = file.getPath();

            checkFileSupported(filepath);
        }

    }

    /**
     * 逐个检查文件是否支持，如果支持则加入到supportedFiles集合中
     * @param path
     */
    private void checkFileSupported(final String path) {
        // canOpenFile answers through this callback: a true answer adds the path to
        // supportedFiles, and a false answer is only logged.
        ValueCallback<Boolean> cb = new ValueCallback<Boolean>() {

            @Override
            public void onReceiveValue(Boolean value) {
                this.handleSupported(value);
            }

            public void handleSupported(Boolean value) {
                if (value) {
                    supportedFiles.add(path);
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d("test", "unsupported file:" + path);
                }
            }
        };

        QbSdk.canOpenFile(this, path, cb);
    }

    /**
     * The reader gets "local" set to "true" and a JSON menuData object carrying this app's package
     * name. A JSONException is only printed, which leaves menuData as "{}".
     */
    public void openFile(Context context,String path) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("local", "true");
        JSONObject json = new JSONObject();
        try {
            json.put("pkgName", context.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("menuData", json.toString());

        QbSdk.getMiniQBVersion(context);
        QbSdk.openFileReader(context, path, params, this);
    }

    /**
     * The path travels as an Intent extra and is opened only when the test button is tapped.
     */
    public static void start(Context context, String path)
    {
        Intent intent = new Intent(context, TestFileActivity.class);
        intent.putExtra(KEY_FILE_PATH, path);
        context.startActivity(intent);
    }
}
