/*
 * Stand-in (stubs/): the start command of the README. Robolectric is the app's host here, so the
 * app is started inside it, with the stand-in server as the proxy of every http:// request and the
 * device stores registered: FlashActivity opened as the launcher opens it, the agreement agreed,
 * MainActivity's page and the connection of CoreService printed. It is not one of the tests (its
 * name is left out of the test run) and is run by name.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elridor.yzx.api.UCSService;
import com.elridor.yzx.listenerInterface.ConnectionListener;
import com.reason.UcsReason;
import com.uu.FlashActivity;
import com.uu.MainActivity;
import com.uu.service.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void print(String line) {
        System.out.println("[app] " + line);
    }

    /** The texts a person sees on a screen, in order. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return "「" + ((TextView) view).getText() + "」";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        server.useAsProxy();
        DeviceStores.register();
        print("stand-in server on 127.0.0.1:" + server.httpPort() + " (the proxy of every http:// request)");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        print("launcher opens " + launcher.getComponent().getClassName());
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
        print("splash: " + texts(flash.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        print("dialog: " + shadowOf(dialog).getTitle() + " " + texts(dialog.getWindow().getDecorView()));
        print("tap 「同意并继续」");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(flash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        print("web shell " + next.getComponent().getClassName() + " loads "
                + shadowOf((WebView) main.findViewById(100)).getLastLoadedUrl());

        CountDownLatch outcome = new CountDownLatch(1);
        ConnectionListener listener = new ConnectionListener() {
            public void onConnectionSuccessful() {
                print("CoreService: connected");
                outcome.countDown();
            }

            public void onConnectionFailed(UcsReason reason) {
                print("CoreService: connection refused, reason " + reason.getReason() + " " + reason.getMsg()
                        + " (no client saved yet: the page's directCall saves one)");
                outcome.countDown();
            }
        };
        Intent service = shadowOf(main).getNextStartedService();
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class, service).create();
        UCSService.addConnectionListener(listener);
        print("CoreService started; it connects 2 s later");
        for (int i = 0; i < 200 && outcome.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            outcome.await(50, TimeUnit.MILLISECONDS);
        }
        UCSService.removeConnectionListener(listener);
        core.destroy();
        server.stop();
    }
}
