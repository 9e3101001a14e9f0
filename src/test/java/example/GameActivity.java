/*
 * Hosts the H5 game in the SDK's caching web view and connects it to the SDK's sign-in and pay
 * results. onCreate builds the view, starts the SDK and registers one report listener. From then
 * on, a sign-in report loads the current user's game URL, a sign-out report blanks the view, and a
 * pay report records the order in payResult. login, buy and logout only hand the Activity to the
 * SDK, and this class sees their outcome only through that listener. Each lifecycle callback is
 * passed on to the SDK singleton.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.webview.inter.WebViewLoadProcess;
import com.eltator.gamesdk.webview.webview.H5CacheWebview;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.util.UrlUtil;
import com.eltator.report.base.AbstractReport;

/** A game's Activity doing only the host's part: start the SDK, sign in, show the H5 game, pay, log out. */
public class GameActivity extends Activity {
    H5CacheWebview gameView;
    /**
     * Null until the first pay report. For order A1 it becomes "A1 paid" when isSuccess is true
     * and "A1 unpaid" otherwise.
     */
    String payResult;
    /**
     * Set only by the view's load-finished callback and never reset.
     */
    boolean gameShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new H5CacheWebview(this);
        gameView.setCallback(new WebViewLoadProcess() { // the SDK's client: its resource cache and this load callback
            @Override
            public void onLoadFinish() {
                gameShown = true;
            }
        });
        setContentView(gameView);
        TWSDK.getInstance().init(this, "1001");
        LogReportUtils.getDefault().addReport(new AbstractReport() { // hears the SDK's sign-in, sign-out and pay result
            @Override
            public void onLoginReport(String userName, String userId) {
                // The URL comes from the SDK's current user; the reported name and id are not
                // used.
                gameView.loadwebUrl(UrlUtil.getUrl(TWSDK.getInstance().getUser()));
            }

            @Override
            public void onLogoutResult() {
                gameView.loadBlank();
            }

            @Override
            public void onPayReport(TWPayParams params, String orderId, boolean isSuccess) {
                payResult = orderId + (isSuccess ? " paid" : " unpaid");
            }
        });
    }

    void login() {
        TwAPI.getInstance().login(this);
    }

    void buy(String productId, int price) {
        TWPayParams params = new TWPayParams();
        params.setProductId(productId);
        params.setPrice(price);
        // The quantity is always one, so price is the whole amount of the order.
        params.setBuyNum(1);
        TwAPI.getInstance().pay(this, params);
    }

    void logout() {
        TwAPI.getInstance().logout(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TWSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        TWSDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TWSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
