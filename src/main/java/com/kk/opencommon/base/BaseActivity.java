/*
 * Base activity that keeps the popups it opens in a list used as a stack, so the back key closes
 * the newest popup before the activity itself. showDialog pushes each PopupManager and registers a
 * dismiss listener that removes it, and dismissTopDialog works on the last entry.
 */
package com.kk.opencommon.base;

import android.support.v7.app.AppCompatActivity;

import app.util.GestureBoostHelper;

import ui.popup.Popup;
import ui.popup.PopupManager;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created lazily by showDialog; while it is null, dismissTopDialog reports that nothing was
     * closed.
     */
    private List<PopupManager> dialogs;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GestureBoostHelper.disableGestureBoost(this);
    }

    public PopupManager showDialog(Popup popup, int gravity) {
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        PopupManager popupManager = PopupManager.attach(this)
                .setOnDismissListener(dialog -> removeDialog(dialog))
                .show(popup, gravity);
        dialogs.add(popupManager);
        return popupManager;
    }

    private void removeDialog(PopupManager dialog) {
        dialogs.remove(dialog);
    }

    public boolean dismissTopDialog() {
        if (dialogs != null && dialogs.size() > 0) {
            PopupManager dialog = dialogs.get(dialogs.size() - 1);
            // If the popup refuses to close, it stays on the stack, yet true is still returned so
            // the back press is consumed.
            if (!dialog.tryDismiss()) {
                return true;
            }
            dialogs.remove(dialog);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (dismissTopDialog()) return;

        super.onBackPressed();
    }
}
