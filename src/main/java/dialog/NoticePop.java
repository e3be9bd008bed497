/*
 * Displays a full-screen, undimmed notice with a title and an H5 page loaded into a WebView
 * through WebViewController. The popup takes a PopupManager and builds its views in the
 * constructor through initView, so showNotice can be called before the popup is shown. showNotice
 * fills the user placeholders in the notice URL, loads it, then sends a queryNotice request for
 * the room. release tears down the web controller.
 */
package dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.util2.UserSession;
import app.util2.WebViewController;

import com.bratera.eiduo.dfkt.R;
import com.kk.opencommon.bean.Notice;
import com.kk.opencommon.http.ApiManager;
import com.kk.opencommon.http.HttpCallback;

import java.util.regex.Matcher;

import popup.BasePopup;
import popup.PopupManager;

public class NoticePop extends BasePopup {

    public static final String TAG = "AnswerDialog";

    /**
     * Regex patterns for replaceAll; the escaped braces make them match the literal tokens
     * {userId} and {nickName}.
     */
    private static final String USER_ID_PLACEHOLDER = "\\{userId\\}";
    private static final String NICK_NAME_PLACEHOLDER = "\\{nickName\\}";

    private View closeView;
    private WebView webView;

    private TextView titleView;

    private WebViewController webHelper;

    public NoticePop(PopupManager manager, Context context) {
        super(manager, context);
        // Views are looked up at construction so showNotice can use them at once.
        this.initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.op_notice_pop_layout;
    }

    @Override
    protected void initView() {
        closeView = findViewById(R.id.im_close);
        closeView.setOnClickListener(this::onCloseClick);

        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        webHelper = new WebViewController(context, webView);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void showNotice(Notice notice, int roomId) {
        // A null notice changes nothing and sends no request.
        if (notice == null) {
            return;
        }
        titleView.setText(notice.subject);
        if (!TextUtils.isEmpty(notice.urlH5)) {
            // For example, "...id={userId}" with user id 42 becomes "...id=42". Concatenation
            // turns the id into a string.
            String url = notice.urlH5.replaceAll(USER_ID_PLACEHOLDER, UserSession.getInstance().getUserId() + "");
            // quoteReplacement keeps any $ or \ in the nickname literal instead of letting them be
            // read as group references.
            url = url.replaceAll(NICK_NAME_PLACEHOLDER, Matcher.quoteReplacement(UserSession.getInstance().getUsername()));
            webHelper.loadUrl(url);
        }
        // The request goes out for every non-null notice, whether or not a URL was loaded.
        ApiManager.getInstance().queryNotice(roomId, 0, new HttpCallback<Object>() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(String servCode, String errMsg) {

            }
        });
    }

    @Override
    public void showAtGravity(int gravity) {
        super.showAtGravity(gravity);
    }

    @Override
    public void release() {
        // Frees the controller's web resources, so no page should be loaded through this popup
        // afterwards.
        if (webHelper != null) {
            webHelper.onDestroy();
        }
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isDimBehind() {
        return false;
    }
}
