/*
 * Drives GameActivity through a whole session under Robolectric, printing each step. It starts
 * SdkServers, puts manifest meta-data in place and builds the Activity. It then answers the SDK's
 * agreement, permission and update dialogs, signs in through the one-key page and makes the game
 * page finish loading. Last, it buys one item and logs out. Every wait goes through await, which
 * drains the main looper every 20 ms for up to 10 s, so work posted to the main thread gets run.
 * view, text and click find an SDK dialog by its fragment tag and a view in it by resource id
 * name.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.permissioncheck.twpermissions.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.SdkServers;

/** Runs GameActivity on Robolectric against the stand-in servers, playing the player's part, printing each step. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private ActivityController<GameActivity> game;

    @Test
    public void run() throws Exception {
        // Saved before the Activity is built so it can be restored when the run ends.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        SdkServers.start();
        Bundle meta = new Bundle(); // the game's manifest meta-data
        meta.putString("ELTATOR_ONELOGIN_APPID", "onelogin-game");
        // Written into the app's package info before setup(), so the meta-data is already there
        // when onCreate starts the SDK.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        game = Robolectric.buildActivity(GameActivity.class).setup();

        print("init", "agreement: " + text("TwTemporaryAgreementDialog", "eltator_tv_dialog_content") + " -> agree");
        click("TwTemporaryAgreementDialog", "eltator_tv_dialog_right");
        // Each permission tip dialog is tagged with the name of its permission.
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE, phone = Manifest.permission.READ_PHONE_STATE;
        print("init", "permission tip: " + text(storage, "eltator_tv_dialog_title") + " -> agree, granted");
        click(storage, "eltator_tv_dialog_right");
        // The storage grant runs through a Permissions.RequestFragment added to the Activity,
        // which must exist before its result can be delivered.
        await(() -> permissionRequest() != null);
        String[] asked = {storage, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric shows no system prompt, so the shadow app is granted both permissions and
        // the result is delivered by hand. Both entries are 0, which is PERMISSION_GRANTED.
        permissionRequest().onRequestPermissionsResult(42, asked, new int[]{0, 0});
        print("init", "permission tip: " + text(phone, "eltator_tv_dialog_title") + " -> refuse");
        click(phone, "eltator_tv_dialog_lift");
        String update = text("VersionUpdateDialog", "eltator_tv_version_upgrade");
        print("init", "init answer saved (privacy url " + InitBean.obj(game.get()).getUserPrivacyUrl()
                + "), update prompt: " + update + " -> close");
        click("VersionUpdateDialog", "eltator_iv_close_dia");

        game.get().login();
        idle();
        ArrayList<View> login = new ArrayList<>();
        // Matches the latest dialog's views by that exact label text; get(0) throws if nothing
        // matched.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(login, "本机号码一键登录", View.FIND_VIEWS_WITH_TEXT);
        print("login", "one-key sign-in page -> " + ((TextView) login.get(0)).getText());
        login.get(0).performClick();
        await(() -> TWSDK.getInstance().getUser() != null);
        print("login", "signed in as " + TWSDK.getInstance().getUser().getUsername() + ", float ball showing: "
                + TwFloatViewManager.getInstance().mFlaotView.isShowing());
        String gameUrl = shadowOf(game.get().gameView).getLastLoadedUrl();
        // Robolectric records the load but runs no client callbacks, so onPageFinished is called
        // directly. gameShown is printed next to show whether the view's load callback fired.
        shadowOf(game.get().gameView).getWebViewClient().onPageFinished(game.get().gameView, gameUrl); // as a WebView would
        print("game", "H5 game loaded: " + gameUrl + ", load callback heard: " + game.get().gameShown);

        // Clears earlier started intents so the wait below reacts only to the pay page.
        shadowOf(game.get()).clearNextStartedActivities();
        game.get().buy("gem6", 6);
        await(() -> shadowOf(game.get()).peekNextStartedActivity() != null);
        print("pay", "pay page: " + shadowOf(game.get()).getNextStartedActivity().getStringExtra("url"));
        // The pause and resume play the return from the pay page; payResult is only waited for
        // after that.
        game.pause().resume();
        await(() -> game.get().payResult != null);
        print("pay", "back in the game: order " + game.get().payResult);

        game.get().logout();
        idle();
        print("logout", "user: " + TWSDK.getInstance().getUser() + ", float ball showing: "
                + TwFloatViewManager.getInstance().mFlaotView.isShowing()
                + ", game view: " + shadowOf(game.get().gameView).getLastLoadedUrl());
        // Takes the Activity through to destroy so that onDestroy reaches the SDK.
        game.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler); // Bugly's handler would end the JVM
    }

    private static void print(String step, String what) {
        System.out.println("[" + step + "] " + what);
    }

    /**
     * Returns the first RequestFragment, or null while none is attached.
     */
    private Fragment permissionRequest() {
        return game.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Permissions.RequestFragment).findFirst().orElse(null);
    }

    /**
     * Waits up to 10 s for the tagged dialog fragment. The id name is then turned into a resource
     * id through TwUtils.addRInfo.
     */
    private View view(String dialogTag, String id) throws InterruptedException {
        await(() -> game.get().getFragmentManager().findFragmentByTag(dialogTag) != null);
        DialogFragment dialog = (DialogFragment) game.get().getFragmentManager().findFragmentByTag(dialogTag);
        return dialog.getDialog().findViewById(TwUtils.addRInfo("id", id));
    }

    private String text(String dialogTag, String id) throws InterruptedException {
        // String.valueOf turns null text into "null" instead of throwing.
        return String.valueOf(((TextView) view(dialogTag, id)).getText());
    }

    private void click(String dialogTag, String id) throws InterruptedException {
        view(dialogTag, id).performClick();
        // Runs the work the click posted before the caller moves on.
        idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep. For example, a condition that first holds on
        // the third check returns after about 40 ms. Once 10 s have passed without it holding, the
        // run fails with an AssertionError.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }

    private static void idle() {
        // Runs the tasks on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
