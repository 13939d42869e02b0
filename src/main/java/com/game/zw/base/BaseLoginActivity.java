/*
 * Runs an account and password login screen that subclasses complete through onLoginCreate and
 * startToApp. Text watchers copy both fields into mAccountTxt and mPassWordTxt. Pressing login, or
 * the debug auto-login, builds a form body with a JSON payload and gives it to SendRequestHelper
 * along with mHandler, whose callback dismisses the loading dialog and branches on the message
 * code. On the success code the remember settings go to the "longin_info" preferences, the
 * returned version is checked against the installed one, and the user data is packed into an
 * Intent for startToApp.
 */
package com.game.zw.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.zw.ads.XuanleAdManager;
import com.game.zw.common.R;

import java.net.URLEncoder;

import org.json.JSONObject;

public abstract class BaseLoginActivity extends Activity {

    private EditText mAccount;
    private EditText mPassWord;
    private Button mLoginBtn;
    private ImageButton mClearZHBtn;
    private ImageButton mClearMMBtn;
    private ImageButton mSeeBtn;
    private ImageButton mRememberBtn;
    private ImageView mRememberImg;

    private Handler mHandler;

    private AlertDialog loading;

    private String mAccountTxt = "";
    private String mPassWordTxt = "";
    /**
     * Holds the password value last sent; saveData stores it, so onLogin must have set it before
     * the success code arrives.
     */
    private String mPassWordMd5 = "";

    private boolean mIsRemember;
    private boolean mIsSeePw;

    private static String TAG = "BaseLoginActivity";
    private static String action = "gameLogin";

    private static String urlPath = "https://login.example/hx/ServiceServlet";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAccount = findViewById(R.id.zhanghao_input);
        mPassWord = findViewById(R.id.mima_input);
        mLoginBtn = findViewById(R.id.login_btn);
        mRememberBtn = findViewById(R.id.jizhu_btn);
        mRememberImg = findViewById(R.id.jizhu_img);
        mClearZHBtn = findViewById(R.id.clear_zhanghao);
        mClearMMBtn = findViewById(R.id.clear_mima);
        mSeeBtn = findViewById(R.id.see_mima);

        // Starts false to match the masked state the field is shown in.
        mIsSeePw = false;

        // Listeners are attached before initRemember so that restoring saved text fires the
        // watchers and fills mAccountTxt and mPassWordTxt; the handler exists before debugLogin
        // because onLogin passes mHandler.
        initListener();
        initRemember();
        initHandler();
        updateClearBtn();

        // The subclass hook runs after all views are wired and before any automatic login.
        onLoginCreate();
        debugLogin();
    }

    /**
     * In debug mode logs in at once with a randomly chosen test account, without showing the
     * loading dialog.
     */
    private void debugLogin() {
        if (XuanleAdManager.ISDEBUG) {
            int max = 5;
            // Math.random() lies in [0,1), so temp is 0 to 4; e.g. 0.73 * 5 = 3.65 gives index 3.
            int temp = (int) (Math.random() * 5);
            if (temp < 0) temp = 0;
            if (temp >= max) temp = max - 1;
            String[] accs = {"10000000001","10000000002","10000000003","10000000004","10000000005","10000000006","10000000007","10000000008"};
            String[] pwds = {"TEST_PASSWORD_1","TEST_PASSWORD_2","TEST_PASSWORD_2","TEST_PASSWORD_2","TEST_PASSWORD_2"};
            // Sets the mirrored fields directly rather than the EditTexts, so the inputs on screen
            // keep whatever initRemember restored.
            mAccountTxt =accs[temp];
            mPassWordTxt =pwds[temp];
            onLogin();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The screen is finished whenever it leaves the foreground, so coming back always builds a
        // fresh one through onCreate.
        finish();
    }

    private void initRemember() {
        // A missing key reads as an empty string, so remember defaults to off.
        mIsRemember = "1".equals(getLocalValue("isRemember"));
        updateRememberBtn();
        mAccount.setText(getLocalValue("account"));
        if (mIsRemember) {
            // The restored value is the stored MD5, not the typed password; onLogin recognises it
            // and sends it unchanged.
            mPassWordTxt = getLocalValue("password");
            mPassWord.setText(mPassWordTxt);
        }
    }

    /**
     * Built without a Looper, the Handler binds to the thread running onCreate, the UI thread, so
     * the callback can touch dialogs.
     */
    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The loading dialog is dismissed first, whatever the outcome.
                hideLoading();
                String jsonString = (String) msg.obj;
                Log.e(TAG, jsonString);
                switch (msg.what) {
                    // 4353 saves the settings and starts the game, 4354 and 4356 show the returned
                    // text in a dialog, and any other code shows a generic error.
                    case 4353:
                        saveData();
                        startGame(jsonString);
                        break;
                    case 4354:
                        showAlertDialog(jsonString,0);
                        break;
                    case 4356:
                        showAlertDialog(jsonString,0);
                        break;
                    default:
                        showAlertDialog("系统错误",0);
                        break;
                }
                // Returning false lets the Handler's own handleMessage run next, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    private void initListener() {
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mAccountTxt = s.toString();
                // Keeps the cursor at the end, including after text is set programmatically.
                mAccount.setSelection(mAccountTxt.length());
                updateClearBtn();
            }
        });
        mPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPassWordTxt = s.toString();
                mPassWord.setSelection(mPassWordTxt.length());
                updateClearBtn();
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before onLogin, which dismisses it again itself when
                // input is empty.
                showLoading();
                onLogin();
            }
        });
        mClearZHBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccount.setText("");
            }
        });
        mClearMMBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPassWord.setText("");
            }
        });
        mRememberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsRemember = !mIsRemember;
                updateRememberBtn();
            }
        });
        mSeeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSeePw = !mIsSeePw;
                if (mIsSeePw) {
                    mSeeBtn.setBackgroundResource(R.mipmap.login_public_password_icon);
                    mPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mSeeBtn.setBackgroundResource(R.mipmap.login_hide_password_icon);
                    mPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end after the masking change; mPassWordTxt matches
                // the field's length because the watcher keeps it current.
                mPassWord.setSelection(mPassWordTxt.length());
            }
        });
    }

    /**
     * 更新清除按钮的显示
     */
    private void updateClearBtn() {
        if (!TextUtils.isEmpty(mPassWordTxt) && mPassWordTxt.length() > 0) {
            mClearMMBtn.setVisibility(View.VISIBLE);
        } else {
            mClearMMBtn.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mAccountTxt) && mAccountTxt.length() > 0) {
            mClearZHBtn.setVisibility(View.VISIBLE);
        } else {
            mClearZHBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新记住密码按钮的显示
     */
    private void updateRememberBtn() {
        if (mIsRemember) {
            mRememberImg.setImageResource(R.mipmap.login_btn_selected);
        } else {
            mRememberImg.setImageResource(R.mipmap.login_is_nomal_icon);
        }
    }

    private void onLogin() {
        // If either value is empty, only a toast appears and no request is made.
        if (TextUtils.isEmpty(mAccountTxt) || TextUtils.isEmpty(mPassWordTxt)) {
            showToast("账号或密码不能为空，请重新输入");
            hideLoading();
            return;
        }
        Log.e("账号", mAccountTxt);

        JSONObject json = new JSONObject();
        try {
            json.put("loginName", mAccountTxt);
            // 记住密码只保存密码的MD5，不保存明文；输入框里仍是记住的MD5时原样发送
            String saved = getLocalValue("password");
            mPassWordMd5 = mPassWordTxt.equals(saved) ? saved : MD5Utils.md5(mPassWordTxt);
            json.put("password", mPassWordMd5);
            // Taken from XuanleAdManager's static gameId, which stays 0 unless its
            // initWithApplication ran.
            json.put("gameId", "" + XuanleAdManager.gameId);
            String cls = "com.xguanjia.client.action.zw.GameLoginAction$gameLogin";
            String para = json.toString();
            // Both values are URL-encoded as UTF-8 so the JSON quotes and braces survive the form
            // encoding.
            String val = "actionName=" + URLEncoder.encode(cls, "UTF-8") + "&parameters=" + URLEncoder.encode(para, "UTF-8");
            // mHandler is handed to the helper; the reply codes are handled in initHandler's
            // callback.
            SendRequestHelper helper = new SendRequestHelper(urlPath, action, val, mHandler);
            helper.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startGame(String jsonString) {
        try {
            // Every getString here throws JSONException when its key is missing, which ends in the
            // catch and its error dialog; only sign and timeStamp are optional and default to
            // empty.
            JSONObject jsonObj = new JSONObject(jsonString);
            JSONObject data = jsonObj.getJSONObject("data");
            String userId = data.getString("UserId");
            String name = data.getString("Name");
            String score = data.getString("Score");
            String gameId = data.getString("gameId");
            String vipGrade = data.getString("VipLevel");
            String userIcon = data.getString("Icon");
            String local = data.getString("Local");
            String userLocalId = data.getString("UserChannel");
            String userSex = data.getString("Sex");
            String userGrade = data.getString("Level");
            String sign = "";
            if (data.has("sign")) {
                sign = data.getString("sign");
            }
            String timeStamp = "";
            if (data.has("timeStamp")) {
                timeStamp = data.getString("timeStamp");
            }
            String version = data.getString("version");

            // An exact string comparison, e.g. "1.2" from the server against an installed "1.2.0"
            // counts as a mismatch and shows the quit-only dialog.
            if (!getVersionName().equals(version)) {
                showAlertDialog("请到玄乐app升级游戏",1);
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("user_id", userId);
            intent.putExtra("user_name", name);
            intent.putExtra("user_grade", userGrade);
            intent.putExtra("score", score);
            intent.putExtra("game_id", gameId);
            intent.putExtra("vip_grade", vipGrade);
            intent.putExtra("user_icon", userIcon);
            // The key is spelled "loacl"; code reading this Intent must use the same spelling.
            intent.putExtra("loacl", local);
            intent.putExtra("local_id", userLocalId);
            intent.putExtra("user_sex", userSex);
            intent.putExtra("game_hall_id", "TestHallId");
            intent.putExtra("game_rank", "TestRank");
            intent.putExtra("loginname", mAccountTxt);
            intent.putExtra("sign", sign);
            intent.putExtra("timeStamp", timeStamp);
            // The Intent carries only extras and no target, so the subclass decides what to launch
            // with it.
            startToApp(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showAlertDialog("服务器返回的数据有误",0);
        }
    }

    private void showToast(final String _content) {
        // Posted to the UI thread so showToast can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseLoginActivity.this, _content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAlertDialog(String msg,int tp) {
        // Not cancelable, so back and outside taps don't close it; a button must be pressed.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        TextView contentTip = view.findViewById(R.id.content_tip);
        contentTip.setText(msg);
        // Type 0 shows two buttons, where OK exits and cancel only dismisses; any other type shows
        // a single button that exits.
        if (tp == 0) {
            view.findViewById(R.id.quit_layout).setVisibility(View.GONE);
            view.findViewById(R.id.yes_no_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // finish() closes the screen, then System.exit ends the whole process.
                    finish();
                    System.exit(0);
                }
            });

            view.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            view.findViewById(R.id.quit_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.yes_no_layout).setVisibility(View.GONE);
            view.findViewById(R.id.know_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    System.exit(0);
                }
            });
        }
        // The custom view is set on the window after show(), replacing the dialog's default
        // content.
        dialog.show();
        Window window = dialog.getWindow();

        // 设置窗口的内容页面为自定义的 view
        window.setContentView(view);
    }

    private void showLoading() {
        // One loading dialog is created once and reused; a fresh layout is inflated on each show.
        if (loading == null) {
            loading = new AlertDialog.Builder(this).setCancelable(false).create();
        }
        View view = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
        loading.show();
        Window window = loading.getWindow();
        // 设置窗口的内容页面为自定义的 view
        window.setContentView(view);
    }

    /**
     * Does nothing if showLoading has never run.
     */
    private void hideLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * Declares Exception because getPackageInfo can throw; startGame catches it and shows its
     * error dialog.
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，0表示不附加额外标志
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    private void saveLocalValue(String key, String value) {
        // apply() writes in the background and does not report failures.
        getSharedPreferences("longin_info", MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private String getLocalValue(String key) {
        return getSharedPreferences("longin_info", MODE_PRIVATE).getString(key, "");
    }

    private void saveData() {
        // Runs only on the success code; the hash is written only when remember is on. Turning
        // remember off leaves any older hash in the file, but the "0" flag keeps initRemember from
        // loading it.
        saveLocalValue("isRemember", mIsRemember ? "1" : "0");
        saveLocalValue("account", mAccountTxt);
        if (mIsRemember) {
            saveLocalValue("password", mPassWordMd5);
        }
    }

    /**
     * Subclass hook called at the end of onCreate's setup, before the debug auto-login.
     */
    public abstract void onLoginCreate();

    /**
     * Receives the filled Intent on a successful, version-matched login; the subclass launches the
     * game with it.
     */
    public abstract void startToApp(Intent _in);
}
