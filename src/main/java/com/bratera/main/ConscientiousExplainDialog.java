/*
 * A dialog that supplies its layout id to BaseDialog and, once created, closes itself when the
 * view with id ok is clicked; no other view in the layout is wired here.
 */
package com.bratera.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.widget.BaseDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ConscientiousExplainDialog extends BaseDialog {

  public static final String TAG = "ConscientiousExplainDialog";

  public ConscientiousExplainDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the layout has no view with id ok, findViewById returns null and this call throws.
    findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
      }
    });
  }

  @Override
  protected int getLayoutId() {
    return R.layout.kk_conscientious_explain_dialog;
  }
}
