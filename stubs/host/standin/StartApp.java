/*
 * Stand-in for the Android host, which can't be had here: starts the app under Robolectric as a
 * launcher would (MeApp and the manifest's launcher activity), with the API and OSS stand-ins on
 * loopback, plays the steps of the system property "steps" and prints what the screen shows. The
 * camera, album and crop apps are stand-ins too: a plain 64x48 picture, and a real square crop.
 * Run with: mvn -q test -Dtest=StartApp -Dsteps="name=New Name,back"
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.lzy.okgo.OkGo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;
import sybeto.huozhu.plugin_me.R;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static StandIns standIns;

    /** Starts the stand-ins once (port 0: a free one), and points the app's api.url at them. */
    public static synchronized StandIns standIns(File dir, int port) throws IOException {
        if (standIns == null) {
            standIns = new StandIns(port, dir);
            System.setProperty("api.url", standIns.url());
        }
        return standIns;
    }

    /** Starts the manifest's launcher activity, as a launcher would, and lets it load. */
    public static BaseActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        BaseActivity activity = (BaseActivity) Robolectric.buildActivity(type, intent).setup().get();
        settle(activity);
        return activity;
    }

    /** The popup shown last, or null. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view named by a step: head, camera, album or cancel. */
    public static void tap(Activity activity, String step) throws Exception {
        PopupWindow popup = popup();
        View root = popup != null && popup.isShowing() ? popup.getContentView() : activity.getWindow().getDecorView();
        root.findViewById(switch (step) {
            case "head" -> R.id.me_main_head_img;
            case "camera" -> R.id.up_camera;
            case "album" -> R.id.up_xiangce;
            default -> R.id.up_cancel;
        }).performClick();
        settle(activity);
    }

    /**
     * Runs the main looper, and answers the camera, album and crop, until no request, upload,
     * progress dialog or image load is under way.
     */
    public static void settle(Activity activity) throws Exception {
        ShadowActivity host = shadowOf(activity);
        for (int round = 0; round < 1000; round++) {
            int calls = OkGo.client.dispatcher().runningCallsCount();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult asked = host.getNextStartedActivityForResult();
            if (asked != null) {
                host.receiveResult(asked.intent, Activity.RESULT_OK, answer(asked.intent));
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            Object load = activity.findViewById(R.id.me_main_head_img).getTag();
            boolean loading = load instanceof Request && ((Request) load).isRunning();
            if (calls == 0 && (dialog == null || !dialog.isShowing()) && !loading) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not settle");
    }

    /** What the camera, album or crop app gives back. */
    private static Intent answer(Intent asked) throws IOException {
        BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(10, 10, 0xFF0000);
        if (Intent.ACTION_PICK.equals(asked.getAction())) {
            File file = File.createTempFile("album", ".png");
            ImageIO.write(picture, "png", file);
            return new Intent().setData(Uri.fromFile(file));
        }
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(asked.getData())) {
                picture = ImageIO.read(in);
            }
            int side = Math.min(picture.getWidth(), picture.getHeight());
            picture = picture.getSubimage(0, 0, side, side);
        }
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            ImageIO.write(picture, "png", out);
        }
        return new Intent();
    }

    /** What the screen shows: each visible text (a hint in brackets) and image, then the popup. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), out);
        PopupWindow popup = popup();
        if (popup != null && popup.isShowing()) {
            out.append("-- popup --\n");
            print(popup.getContentView(), out);
        }
        return out.append("window alpha ").append(activity.getWindow().getAttributes().alpha)
                .append(activity.isFinishing() ? ", closing" : "").toString();
    }

    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        } else if (view instanceof ImageView) {
            out.append(((ImageView) view).getDrawable() == null ? "(no image)\n" : "(image)\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        standIns(new File("target/standin"), URI.create(Api.BaseUrl).getPort());
        BaseActivity activity = launch();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.startsWith("name=")) {
                ((TextView) activity.findViewById(R.id.me_main_name)).setText(step.substring(5));
            } else if (step.equals("back")) {
                activity.getLeft_img(true).performClick();
                settle(activity);
            } else if (!step.isEmpty()) {
                tap(activity, step);
            }
        }
        System.out.println(screen(activity));
        System.out.println("saved head_img: " + SharedPreferencesUtil.getData(activity, "head_img", ""));
    }
}
