/*
 * A popup that shows the config dialog layout over a dimmed backdrop and takes every other default
 * from BasePopup.
 */
package ui.popup;

import android.content.Context;
import com.bratera.eiduo.dfkt.R;


/**
 * 配置弹框
 *
 */
public class ConfigPopup extends BasePopup {


    public ConfigPopup(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.op_config_dialog;
    }

    @Override
    protected void onShow() {

    }

    @Override
    public boolean isDimBackground() {
        return true;
    }
}
