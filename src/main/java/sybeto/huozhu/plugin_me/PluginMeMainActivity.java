/*
 * Shows the profile returned by the person-info endpoint, lets the user replace the avatar, and
 * saves a changed name when leaving the screen. initView wires the avatar tap to a bottom popup
 * offering camera or gallery, then calls getData, which posts to the profile endpoint and fills
 * the views from the returned MeModel. When chooseSuccess receives a file, it chains a token
 * request, an upload through UploadFileUtil and a profile edit, then shows and stores the url from
 * the edit reply. onBackPressed compares the name on screen with lastName, which getData records,
 * and posts the name only when the two differ.
 */
package sybeto.huozhu.plugin_me;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.apkfuns.logutils.LogUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import sybeto.huozhu.core.BaseActivity;
import sybeto.huozhu.core.BasePresenter;
import sybeto.huozhu.core.net.AesCallBack;
import sybeto.huozhu.core.net.Api;
import sybeto.huozhu.core.utils.SharedPreferencesUtil;
import sybeto.huozhu.core.utils.StringUtils;
import sybeto.huozhu.plugin_me.model.MeModel;

public class PluginMeMainActivity extends BaseActivity {
    /**
     * Root of the popup layout; rebuilt on each initPopupWindow call and also used as the anchor
     * for showAtLocation.
     */
    private View upView;
    /**
     * Recreated on every avatar tap; the popup's listeners dismiss whichever instance this field
     * holds when they are clicked.
     */
    private PopupWindow popupWindow;

    /**
     * Layout for this screen; it must contain every id bound below, because the binding class
     * looks each one up as required.
     */
    @Override
    public int getResId() {
        return R.layout.plugin_me_activity_main;
    }

    /**
     * Filled by PluginMeMainActivity_ViewBinding and set back to null by its unbind, so these
     * views are usable only between those two calls.
     */
    @BindView(R.id.me_main_head_img)
    ImageView head_img;
    @BindView(R.id.me_main_name)
    TextView name;
    @BindView(R.id.me_main_phone)
    TextView phone;
    @BindView(R.id.me_main_company_name)
    TextView company;
    @BindView(R.id.me_main_department)
    TextView department;
    @BindView(R.id.me_main_gonghao)
    TextView gonghao;

    @Override
    public void initView() {
        head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open keyboard before the bottom popup appears.
                PluginMeMainActivity.hideSoftKeyboard(PluginMeMainActivity.this);

                // A new popup is built on every tap, and building it also dims the window before
                // it is shown.
                initPopupWindow();
                popupWindow.showAtLocation(upView, Gravity.BOTTOM, 0, 0);
            }
        });
        // Sending this click through onBackPressed gives it the same name check and save as the
        // system back key.
        getLeft_img(true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginMeMainActivity.this.onBackPressed();
            }
        });
        // The views keep their layout defaults until this response arrives.
        getData();

    }

    /**
     * Last profile response; set only in getData's success callback and null before it runs.
     */
    private MeModel model;

    /**
     * Posts with no parameters and handles only success; failures go to AesCallBack's own onError.
     */
    private void getData() {
        OkGo.<MeModel>post(MeApi.URL_GET_PERSON_INFO)
                .execute(new AesCallBack<MeModel>(context, false) {
                    @Override
                    public void onSuccess(Response response) {
                        onProgressEnd();
                        model = (MeModel) response.body();

                        // An empty name shows a prompt hint instead of text; TextView displays a
                        // hint only while its text is empty.
                        if (StringUtils.isEmpty(model.getName())) {
                            name.setHint("请输入姓名");
                        }else {
                            name.setText(model.getName());
                        }

                        if (StringUtils.isEmpty(model.getMobile())) {
                            phone.setHint("请输入手机号");
                        }else {
                            phone.setText(model.getMobile());
                        }

                        // The remaining three fields are set as returned, with no hint for empty
                        // values.
                        company.setText(model.getEnterprise_name());

                        department.setText(model.getDepartment_name());

                        gonghao.setText(model.getJob_number());

                        // The avatar loads only when a url is present; otherwise the layout's
                        // image stays.
                        if (!StringUtils.isEmpty(model.getHead_img())) {
                            Glide.with(context).load(model.getHead_img()).into(head_img);
                        }

                        // Baseline that onBackPressed compares with the trimmed on-screen name.
                        lastName=model.getName();
                    }
                });
    }


    /**
     * Inflates the three-option sheet, dims the window to 0.4 alpha and creates a full-width
     * popup; the dismiss listener restores alpha 1, so every way of closing it, including cancel,
     * undoes the dimming.
     */
    private void initPopupWindow() {
        upView = View.inflate(this, R.layout.plugin_me_upload_layout, null);
        TextView camera = upView.findViewById(R.id.up_camera);
        TextView xiangce = upView.findViewById(R.id.up_xiangce);
        TextView cancel = upView.findViewById(R.id.up_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoosePicFromCamera(true);
                popupWindow.dismiss();
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChoosePicFromLocal(true,1);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dimming happens here, before showAtLocation, and only the dismiss listener below undoes
        // it.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow = new PopupWindow(upView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input, so the back key closes it before onBackPressed runs.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.plugin_me_MyDialogBottom);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Chain: fetch an STS token, put the file on OSS, then send the resulting address as head_img.
     * onProgressEnd runs when the token request or the upload fails, or when the edit request finishes.
     */
    @Override
    protected void chooseSuccess(final File file) {
        super.chooseSuccess(file);
        onProgressStart();

        OkGo.<UploadFileUtil.UploadParam>post(Api.BaseUrl + "getStsToken")
                .execute(new AesCallBack<UploadFileUtil.UploadParam>(context, false) {
                    @Override
                    public void onSuccess(Response<UploadFileUtil.UploadParam> response) {
                        super.onSuccess(response);
                        // UploadFileUtil reports back on the UI thread, so the nested request and
                        // the view updates below can run directly.
                        new UploadFileUtil(context).upload(file, response.body(), new UploadFileUtil.CallBack() {
                            @Override
                            public void success(String path) {
                                // Sends the uploaded address as head_img with an empty name; the
                                // url shown and saved comes from the server's reply, not from
                                // path.
                                OkGo.<Head>post(MeApi.URL_PersonInfoEdit)
                                        .params("name", "")
                                        .params("head_img", path)
                                        .execute(new AesCallBack<Head>(context) {
                                            @Override
                                            public void onSuccess(Response<Head> response) {
                                                onProgressEnd();
                                                Glide.with(context).load(response.body().url).into(head_img);
                                                // Kept under the head_img key in SharedPreferences
                                                // for later reads.
                                                SharedPreferencesUtil.saveData(context, "head_img", response.body().url);
                                            }

                                            @Override
                                            public void onError(Response<Head> response) {
                                                super.onError(response);
                                                onProgressEnd();
                                            }
                                        });
                                // Logged right after the edit request is queued, before its reply
                                // arrives.
                                LogUtils.e("UPLOAD-SUCCESS " + path);
                            }

                            @Override
                            public void fail(String errorMsg) {
                                onProgressEnd();
                                LogUtils.e("UPLOAD-FAIL" + errorMsg);
                            }

                            // Upload progress is not shown; only the indicator started above
                            // signals activity.
                            @Override
                            public void progress(int progress) {

                            }
                        });


                    }

                    @Override
                    public void onError(Response<UploadFileUtil.UploadParam> response) {
                        super.onError(response);
                        onProgressEnd();
                    }
                });
    }

    /**
     * Reply body of the edit request; only url is read.
     */
    private class Head implements Serializable {
        String url;
    }

    /**
     * Name shown when the profile loaded, set in getData.
     */
    String lastName;
    /**
     * Name read from the view on each back press; it is used only inside onBackPressed.
     */
    String nowName;

    @Override
    public void onBackPressed() {
        // Trimming means spaces alone are not a change: lastName "Li" and a view showing "Li "
        // give nowName "Li", so the screen just closes.
        nowName=name.getText().toString().trim();
        // lastName stays null until the profile has loaded or when no name is set
        if (lastName == null ? nowName.isEmpty() : lastName.equals(nowName)) {
            super.onBackPressed();
        }else {
            // The screen starts closing before the request is sent, so its reply is never shown
            // here.
            super.onBackPressed();
            // Sends only the name, with head_img empty; for example lastName null and a view
            // showing "Wang" post name "Wang".
            OkGo.<List<String>>post(MeApi.URL_PersonInfoEdit)
                    .params("name", name.getText().toString().trim())
                    .params("head_img", "")
                    .execute(new AesCallBack<List<String>>(context, false) {
                        // No action on success, since the screen is already closing.
                        @Override
                        public void onSuccess(Response response) {

                        }
                        @Override
                        public void onError(Response<List<String>> response) {
                            super.onError(response);
                            onProgressEnd();
                        }
                    });
        }
    }

    @Override
    public BasePresenter initPresenter() {
        // No presenter; this activity makes its network calls directly.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard for whichever view holds focus and does nothing when no view is
     * focused.
     */
    public static void hideSoftKeyboard(Activity activity) {

        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
