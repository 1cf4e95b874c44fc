/*
 * Drives the plugin's launcher activity under Robolectric against StartApp's loopback server,
 * whose profile.json acts as the stored profile and whose oss folder acts as the picture store.
 * Before each test, reset starts that server once, removes profile.json so the next API call
 * copies a fresh one, and clears FileProvider's cache. Each test then acts through launch, tap and
 * settle, which run the looper and answer camera, album and crop requests until nothing is
 * pending. It checks screen texts, window dim, the progress dialog, toasts and the profile file
 * the server kept.
 */
package sybeto.huozhu.plugin_me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static standin.StartApp.launch;
import static standin.StartApp.popup;
import static standin.StartApp.settle;
import static standin.StartApp.tap;

import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StartApp;
import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.net.AesCallBack;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class PluginMeMainActivityTest {
    static final File DIR = new File("target/standin-test");
    /**
     * The very file the server keeps the profile in, so writing it seeds the next getPersonInfo
     * answer and reading it shows what PersonInfoEdit stored.
     */
    static final File PROFILE = new File(DIR, "profile.json");

    @Before
    public void reset() throws Exception {
        // Port 0 takes a free port; later calls reuse the first server, and this must run before
        // Api is loaded, since BaseUrl reads api.url only once.
        StartApp.standIns(DIR, 0);
        // With the file gone, the next API call copies stubs/profile.json again, so every test
        // starts from the same profile.
        PROFILE.delete();
        // Robolectric gives each test a new files folder; FileProvider caches the first.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Returns "hint " plus the hint when the text is empty, so a blank field can be told apart
     * from one holding the same words.
     */
    static String text(BaseActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.length() > 0 ? view.getText().toString() : "hint " + view.getHint();
    }

    /**
     * Throws if no API call has created the file since reset.
     */
    static String stored() throws Exception {
        return new String(Files.readAllBytes(PROFILE.toPath()), "UTF-8");
    }

    @Test
    public void startShowsProfileAndLeftImageGoesBack() throws Exception {
        BaseActivity activity = launch();
        assertEquals("李雷", text(activity, R.id.me_main_name));
        assertEquals("13800138000", text(activity, R.id.me_main_phone));
        assertEquals("货主物流有限公司", text(activity, R.id.me_main_company_name));
        assertEquals("调度部", text(activity, R.id.me_main_department));
        assertEquals("A0042", text(activity, R.id.me_main_gonghao));
        // The screen is expected to finish on this click.
        activity.getLeft_img(true).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNameAndPhoneShowHints() throws Exception {
        // Written before launch, so getPersonInfo answers empty name and mobile; the other keys
        // are absent and stay null in MeModel.
        Files.write(PROFILE.toPath(), "{\"name\":\"\",\"mobile\":\"\"}".getBytes());
        BaseActivity activity = launch();
        assertEquals("hint 请输入姓名", text(activity, R.id.me_main_name));
        assertEquals("hint 请输入手机号", text(activity, R.id.me_main_phone));
    }

    @Test
    public void editedNameIsSavedTrimmedOnBack() throws Exception {
        BaseActivity activity = launch();
        ((TextView) activity.findViewById(R.id.me_main_name)).setText("  韩梅梅 ");
        activity.getLeft_img(true).performClick();
        // Waits for the edit request and its progress dialog to end before the profile is read
        // back.
        settle(activity);
        assertTrue(activity.isFinishing());
        // A new launch asks getPersonInfo again, so this checks what the server stored, not the
        // edited view.
        assertEquals("韩梅梅", text(launch(), R.id.me_main_name));
    }

    @Test
    public void onlySpacesAddedSendsNothing() throws Exception {
        BaseActivity activity = launch();
        // Changed behind the screen, so any edit sending a name would overwrite this marker.
        Files.write(PROFILE.toPath(), "{\"name\":\"changed elsewhere\"}".getBytes());
        ((TextView) activity.findViewById(R.id.me_main_name)).setText(" 李雷  ");
        activity.getLeft_img(true).performClick();
        settle(activity);
        assertTrue(activity.isFinishing());
        assertTrue(stored().contains("changed elsewhere"));
    }

    @Test
    public void failingCodeAndBrokenAnswerGoToOnError() throws Exception {
        BaseActivity activity = launch();
        Throwable[] error = new Throwable[1];
        // The server answers code 404 with "no such api: noSuchApi" for unknown names, which
        // convertResponse throws as an IOException, and that reaches onError.
        OkGo.<String>post(Api.BaseUrl + "noSuchApi").execute(new AesCallBack<String>(activity) {
            @Override
            public void onError(Response<String> response) {
                // Calling super keeps the toast that the second assertion checks.
                super.onError(response);
                error[0] = response.getException();
            }
        });
        settle(activity);
        assertEquals("no such api: noSuchApi", error[0].getMessage());
        assertEquals("no such api: noSuchApi", ShadowToast.getTextOfLatestToast());

        // A 200 answer with plain text, not Base64 of AES output, so decoding or decryption fails
        // before any JSON is read.
        okhttp3.Response broken = new okhttp3.Response.Builder().request(new Request.Builder().url(Api.BaseUrl).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("text/plain"), "not encrypted")).build();
        // AesCallBack is abstract, hence the empty anonymous subclass, which also supplies the
        // String type argument convertResponse reads.
        assertThrows(Throwable.class, () -> new AesCallBack<String>(activity) {
        }.convertResponse(broken));
    }

    @Test
    public void headImageOpensMenuAndCancelUndoesDim() throws Exception {
        BaseActivity activity = launch();
        tap(activity, "head");
        assertTrue(popup().isShowing());
        // The screen dims its window to 0.4 while the menu is open; cancel must restore 1.
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0);
        tap(activity, "cancel");
        assertFalse(popup().isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void cameraPictureIsCroppedUploadedAndShown() throws Exception {
        uploads("camera");
    }

    @Test
    public void albumPictureIsCroppedUploadedAndShown() throws Exception {
        uploads("album");
    }

    private void uploads(String source) throws Exception {
        BaseActivity activity = launch();
        // The object key must start with this id, as the pattern's 42_ requires.
        SharedPreferencesUtil.saveData(activity, "id", "42");
        tap(activity, "head");
        // settle answers the camera or album request, then the crop, and waits until requests, the
        // dialog and the head image load are done.
        tap(activity, source);
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        // Group 1 is the key after the bucket, for example head/42_5_pic_7.jpg.
        Matcher url = Pattern.compile("http://[^\"]+/plugin-me/(head/42_\\d+_pic_\\d+\\.jpg)").matcher(stored());
        assertTrue(url.find());
        assertEquals(url.group(), SharedPreferencesUtil.getData(activity, "head_img", ""));
        // A PUT to /plugin-me/head/... lands in this folder, so this reads exactly the uploaded
        // bytes.
        BufferedImage picture = ImageIO.read(new File(DIR, "oss/plugin-me/" + url.group(1)));
        assertEquals(picture.getWidth(), picture.getHeight());
        assertNotNull(((ImageView) activity.findViewById(R.id.me_main_head_img)).getDrawable());
    }

    @Test
    public void failedUploadEndsProgress() throws Exception {
        // The cast lets the call reach PluginMeMainActivity's chooseSuccess, which this package
        // can see.
        PluginMeMainActivity activity = (PluginMeMainActivity) launch();
        // A missing file makes the upload fail, to check that the dialog it opened still closes.
        activity.chooseSuccess(new File("missing.jpg"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No URL was saved: head_img in the stored profile is still empty.
        assertTrue(stored().contains("\"head_img\":\"\""));

        // Not JSON, so the server fails on its next API call; the dialog must close on that path
        // too.
        Files.write(PROFILE.toPath(), "broken".getBytes());
        activity.chooseSuccess(new File("missing.jpg"));
        settle(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
