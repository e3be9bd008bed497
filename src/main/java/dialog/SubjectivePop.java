/*
 * Runs a timed answer screen with an mm:ss countdown, a can't-answer option and a choose-picture
 * option that swaps in an embedded upload page. onShow reads remainingMillis, so
 * setRemainingMillis must be called before showing. setRoomId must come before the first
 * choose-picture tap, which builds the upload URL. The web controller is created on first use and
 * then reused, and the host has to forward onActivityResult to it. When the countdown ends the
 * popup dismisses without calling the listener, and onDismissed stops the timer and destroys the
 * web controller.
 */
package dialog;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.AppEnvironment;
import app.util2.Logger;
import app.util2.UserSession;
import app.util2.WebViewController;


import com.bratera.eiduo.dfkt.R;
import com.kk.common.http.EnvConfig;
import com.kk.opencommon.http.ServerConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import ui.popup.BasePopup;

public class SubjectivePop extends BasePopup {

    public static final String TAG = "AnswerDialog";

    /**
     * Three minutes (180000 ms), used when setRemainingMillis is not called.
     */
    public static final long COUNTDOWN_MILLIS = 3 * 60 * 1000;

    private SubjectiveListener listener;

    private TextView timeView;

    private CountDownTimer timer;

    /**
     * Formats a millisecond count as minutes and seconds. The UTC zone makes it read as a plain
     * duration, so 125000 gives "02:05", and minutes wrap past 59.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.US);

    {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private View cantAnswerView;
    private View choosePicView;
    private long remainingMillis = COUNTDOWN_MILLIS;

    private ImageView backView;
    private WebView webView;

    private View webArea;
    private View linearArea;

    private int roomId;

    private WebViewController webHelper;

    public SubjectivePop(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // isLandscape returns false here, so only a subclass that overrides it gets the horizontal
        // layout.
        if (isLandscape()) {
            return R.layout.op_subjective_pop_hori_layout;
        }
        return R.layout.op_subjective_pop_layout;
    }

    protected boolean isLandscape() {
        return false;
    }

    public void setListener(SubjectiveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onShow() {
        cantAnswerView = findView(R.id.tv_cant_answer);
        choosePicView = findView(R.id.tv_choose_pic);
        cantAnswerView.setOnClickListener((view) -> onCantAnswerClick(view));
        choosePicView.setOnClickListener((view) -> onChoosePicClick(view));
        timeView = findView(R.id.tv_time);
        // Shows the starting time right away, before the timer runs.
        timeView.setText(formatTime(remainingMillis));
        // Counts down from remainingMillis, so a caller can pass less than three minutes.
        timer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeView.setText(formatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Set explicitly because the ticks stop before reaching zero.
                timeView.setText("00:00");
                dismiss();
            }
        };
        timer.start();

        linearArea = findView(R.id.linear_area);
        webArea = findView(R.id.web_area);

        ViewGroup.LayoutParams layoutParams = webArea.getLayoutParams();
        // The web area is fixed at 80% of the screen height; for example, 2000 px gives 1600.
        layoutParams.height = (int) (AppEnvironment.screenHeight * 0.8f);
        webArea.setLayoutParams(layoutParams);

        webView = findView(R.id.webview);
        backView = findView(R.id.im_back);
        backView.setOnClickListener((v) ->SubjectivePop.this.onBackClick(v));
    }

    private void onCantAnswerClick(View view) {
        // The popup is dismissed before the listener is told.
        dismiss();
        if (listener != null) {
            listener.onCantAnswer();
        }
    }

    private void onChoosePicClick(View view) {
        webArea.setVisibility(View.VISIBLE);
        linearArea.setVisibility(View.GONE);
        // The page is created and loaded only once. Later taps just swap visibility, which keeps
        // the page's state.
        if (webHelper == null) {
            webHelper = new WebViewController(context, webView);
            // The URL carries the server environment name, the room id and the user id, so roomId
            // has to be set before the first tap.
            String url = EnvConfig.localUrl("https://w.school.example/upload.html?client=android&mode=" + ServerConfig.getEnvironmentName() +
                    "&roomId=" + roomId
                    + "&userId=" + UserSession.getInstance().getUserId());
            // The token is appended after logging so it never reaches the log
            Logger.logInfo("dev", "url => " + url);
            webHelper.loadUrl(url + "&token=" + UserSession.getInstance().getUserToken());
        }
    }

    /**
     * Hides the page without destroying it, so reopening shows the same page.
     */
    private void onBackClick(View view) {
        webArea.setVisibility(View.GONE);
        linearArea.setVisibility(View.VISIBLE);
    }

    public void setRemainingMillis(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public interface SubjectiveListener {
        void onCantAnswer();

        void onBack();
    }


    /**
     * Activity results reach the web controller only after the upload page has been opened.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (webHelper != null) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDismissed() {
        super.onDismissed();
        if (timer != null) {
            timer.cancel();
        }
        if (webHelper != null) {
            webHelper.onDestroy();
        }
    }

    private String formatTime(long millis) {
        return timeFormat.format(millis);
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
    public boolean canDismiss() {
        return false;
    }
}
