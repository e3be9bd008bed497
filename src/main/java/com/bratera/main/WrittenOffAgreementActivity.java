/*
 * Shows the write-off agreement on a titled screen; the agree button starts WrittenOffActivity.
 */
package com.bratera.main;

import android.os.Bundle;

import com.bratera.eiduo.dfkt.R;
import com.kk.common.AppUtils;
import com.kk.common.base.BaseTitleActivity;

/**
 * 注销须知: the agreement shown before the account is written off; agreeing goes on to the
 * write-off screen.
 */
public class WrittenOffAgreementActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_written_off);
        setContentView(R.layout.kk_activity_writtenoff_agreement);
        findViewById(R.id.agree).setOnClickListener(v -> {
            AppUtils.startActivityOfClass(this, WrittenOffActivity.class);
            // Finishing takes the agreement off the back stack, so going back from the next screen
            // does not return here.
            finish();
        });
    }
}
