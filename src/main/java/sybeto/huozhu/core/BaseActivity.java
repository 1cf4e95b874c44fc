package sybeto.huozhu.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedList;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Screen with a title bar above the layout of getResId(). It binds the views, takes pictures from
 * the camera or the album (square cropped on request) and hands each to chooseSuccess.
 */
public abstract class BaseActivity extends Activity {
    private static final int CAMERA = 1, ALBUM = 2, CROP = 3;

    protected Context context;
    protected BasePresenter presenter;
    private Unbinder unbinder;
    private ImageView left_img;
    private ProgressDialog progressDialog;

    private boolean crop;
    private int max;
    private File cameraFile;
    /** Outputs of the crops under way, in the order asked. */
    private final LinkedList<File> cropFiles = new LinkedList<>();

    public abstract int getResId();

    public abstract BasePresenter initPresenter();

    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The title bar: a blue strip, its left image a white square.
        int bar = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        left_img = new ImageView(this);
        left_img.setPadding(bar / 4, bar / 4, bar / 4, bar / 4);
        left_img.setImageDrawable(new ColorDrawable(Color.WHITE));
        titleBar.addView(left_img, bar, bar);
        root.addView(titleBar, LinearLayout.LayoutParams.MATCH_PARENT, bar);
        getLayoutInflater().inflate(getResId(), root);
        setContentView(root);
        unbinder = ButterKnife.bind(this);
        presenter = initPresenter();
        initView();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    /** The title bar's left image, shown or hidden. */
    public ImageView getLeft_img(boolean show) {
        left_img.setVisibility(show ? View.VISIBLE : View.GONE);
        return left_img;
    }

    public void onProgressStart() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, "请稍候…");
        }
    }

    public void onProgressEnd() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** Takes a picture with the camera app into a file of this app's. */
    protected void ChoosePicFromCamera(boolean crop) {
        this.crop = crop;
        cameraFile = newPicFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cameraFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA);
    }

    /** Picks up to max pictures from the album. */
    protected void ChoosePicFromLocal(boolean crop, int max) {
        this.crop = crop;
        this.max = max;
        Intent intent = new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        startActivityForResult(intent, ALBUM);
    }

    /** Called with each picture taken or picked, after its crop when one was asked for. */
    protected void chooseSuccess(File file) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File cropped = requestCode == CROP ? cropFiles.poll() : null;
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CAMERA) {
            chosen(cameraFile);
        } else if (requestCode == CROP) {
            chooseSuccess(cropped);
        } else if (requestCode == ALBUM) {
            ClipData clip = data.getClipData();
            if (clip == null) {
                chosen(copy(data.getData()));
            } else {
                for (int i = 0; i < clip.getItemCount() && i < max; i++) {
                    chosen(copy(clip.getItemAt(i).getUri()));
                }
            }
        }
    }

    private void chosen(File file) {
        if (file == null) {
            return;
        }
        if (!crop) {
            chooseSuccess(file);
            return;
        }
        File out = newPicFile();
        cropFiles.add(out);
        // The output uri goes in the clip data too, so that the write grant covers it.
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(uriOf(file), "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(out))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri(null, uriOf(out)));
        startActivityForResult(intent, CROP);
    }

    /** A picked picture as a file of this app's, or null when it can't be read. */
    private File copy(Uri uri) {
        File file = newPicFile();
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, file.toPath());
            return file;
        } catch (IOException e) {
            Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private File newPicFile() {
        return new File(getFilesDir(), "pic_" + System.nanoTime() + ".jpg");
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }
}
