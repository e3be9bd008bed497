/*
 * Provides a non-cancelable dialog where the user types doodle text and picks its color from a
 * horizontal color list. The show call sets the case: showNew for fresh text and showWithItem for
 * an existing DoodleElement, with save reporting back through TextInputListener as onSaveText or
 * onSaveItem. On create it requests focus and, after 600 ms, clicks the edit box and toggles the
 * keyboard, while a handler loop logs the focused view every second until a cancel, or a save with
 * a listener set, removes its callbacks.
 */
package com.bratera.main.homework.teacher.doodle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.hzw.doodle.DoodleColor;

import com.bratera.eiduo.dfkt.R;
import com.bratera.main.homework.teacher.doodle.src.DoodleElement;
import com.kk.common.AppUtils;
import com.kk.common.Logger;
import com.kk.common.widget.BaseDialog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TextInputDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "TextInputDialog";

    private RecyclerView colorList;
    private TextView cancelButton;
    private TextView saveButton;
    private EditText editText;

    private TextInputListener listener;

    private ColorPickerAdapter colorAdapter;

    /**
     * Bound to the looper of the thread that builds the dialog; it runs the focus-logging loop,
     * and removeCallbacksAndMessages(null) clears everything posted to it.
     */
    private Handler handler = new Handler();

    public TextInputDialog(@NonNull Context context) {
        super(context, R.style.Theme_DialogBottomIn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        cancelButton = findViewById(R.id.cancel);
        saveButton = findViewById(R.id.save);
        editText = findViewById(R.id.edit);
        colorList = findViewById(R.id.color_sclector);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        colorAdapter = new ColorPickerAdapter(context, this::applyTextColor);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorList.setLayoutManager(layoutManager);
        colorList.setAdapter(colorAdapter);
        colorAdapter.selectDefaultColor();

        editText.requestFocus();
        // toggleKeyboardApp runs on every focus change, whether focus is gained or lost.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.info(TAG, "onFocusChange " + hasFocus);
                AppUtils.toggleKeyboardApp(context);
            }
        });
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "postDelayed run");
                editText.requestFocus();
                editText.performClick(); // 代码中触发一次点击事件
                AppUtils.toggleKeyboardApp(context);
            }
        }, 600);
        // A tap on the content view itself asks to hide the keyboard for the edit box.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(context, editText);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "getCurrentFocus:" + getCurrentFocus());
                // Re-posts itself, so this logging repeats every second until
                // removeCallbacksAndMessages(null) runs in onClick.
                handler.postDelayed(this, 1000);
            }
        });
    }

    // 应用选定的颜色到当前编辑框
    private void applyTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                editText.setText("");
                if (listener != null) {
                    listener.onCancel();
                }
                handler.removeCallbacksAndMessages(null);
                break;
            case R.id.save:
                if (listener != null) {
                    // A non-null editingItem means showWithItem opened the dialog, so the element
                    // is updated in place with the new text and a DoodleColor of the selected
                    // color before being handed back; otherwise the text goes out as a new entry.
                    if(editingItem != null) {
                        String text = editText.getText().toString();
                        editingItem.setText(text);
                        editingItem.setColor(new DoodleColor(colorAdapter.getSelectedColor()));
                        listener.onSaveItem(editingItem, colorAdapter.getSelectedColor());
                    } else {
                        listener.onSaveText(editText.getText().toString(), colorAdapter.getSelectedColor());
                    }
                    handler.removeCallbacksAndMessages(null);
                }
                // The text is cleared on both paths so the next showNew starts empty; with no
                // listener set the entered text is simply discarded.
                editText.setText("");
                dismiss();
                break;
        }
    }

    private DoodleElement editingItem;
    /**
     * editText is assigned in onCreate, so this needs the dialog to have been created already; the
     * cursor is placed after the last character.
     */
    public void showWithItem(DoodleElement item) {
        editingItem = item;
        editText.setText(item.getText());
        editText.setSelection(item.getText().length());
        show();
    }

    public void showNew() {
        editingItem = null;
        show();
    }

    @Override
    public void show() {
        super.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void setFullWidth() {
        // Width and height both fill the window, and SOFT_INPUT_ADJUST_NOTHING keeps the window
        // from resizing or panning when the keyboard opens.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setAttributes(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_doodle_text_input_dialog;
    }


    public interface TextInputListener {

        void onSaveText(String text, int color);
        void onSaveItem(DoodleElement item, int color);

        void onCancel();
    }
}
