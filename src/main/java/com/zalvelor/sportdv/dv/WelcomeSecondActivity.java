/*
 * Runs a welcome screen that starts a camera connection and an app update check. home() and my()
 * switch between two panels by swapping the bottom buttons' icons and colours. connect() binds the
 * audio service and calls startInit(), which shows a shared progress dialog and starts both a
 * version check and a heartbeat request to the camera. A non-empty heartbeat leads through three
 * chained requests to the live video player and a socket connection. An empty heartbeat leads to a
 * Wi-Fi prompt. The canUpdate flag, set from the version response, suppresses that prompt while an
 * update is still being offered.
 */
package com.zalvelor.sportdv.dv;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.zalvelor.sportdv.R;
import com.zalvelor.sportdv.activity.BaseActivity;
import com.zalvelor.sportdv.activity.CarDvMallActivity;
import com.zalvelor.sportdv.activity.WebviewActivity;
import com.zalvelor.sportdv.activity.WelcomeAboutUsActivity;
import com.zalvelor.sportdv.application.CarDvApplication;
import com.zalvelor.sportdv.dv.entity.SettingKey;
import com.zalvelor.sportdv.dv.utils.SPUtil;
import com.zalvelor.sportdv.myinterface.JsonSuccess;
import com.zalvelor.sportdv.myinterface.Success;
import com.zalvelor.sportdv.utils.Const;
import com.zalvelor.sportdv.utils.DeviceSingleton;
import com.zalvelor.sportdv.utils.NetworkGet;
import com.zalvelor.sportdv.utils.ToastUtils;
import com.zalvelor.sportdv.utils.Utils;
import com.zalvelor.sportdv.utils.ViewUtil;
import com.zalvelor.sportdv.view.CustomerDialog;
import com.zalvelor.sportdv.view.MyDialogInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.gui.video.VideoPlayerActivity;

public class WelcomeSecondActivity extends BaseActivity implements View.OnClickListener {

    private TextView about;
    private RelativeLayout rl_home;
    private LinearLayout ll_my;
    private TextView yhxy;
    private TextView yszc;
    /**
     * Static reference to the running instance, set in onCreate and reset to null in onDestroy, so
     * readers must expect null once the screen is gone.
     */
    public static Activity mContext;
    /**
     * Set by wifiReconnect or wifiReconnectFalse just before enterToCarDv reads it to choose
     * between starting the player and showing the Wi-Fi prompt.
     */
    private boolean mConnect = false;
    /**
     * Created anew by each init() call. The version and heartbeat callbacks share it, and so do
     * the update download and its completion receiver, which show, hide or dismiss it.
     */
    private ProgressDialog mProgressDialog;//ProgressDialog加载框

    //以下为广告更新操作
    private final BroadcastReceiver updateAdvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    /**
     * Created in startInit; unregisterReceiver() passes it to the framework after the connectivity
     * receiver has opened the mall page.
     */
    private ConnectionChangeReceiver mConnReceiver;
    /**
     * When true, the next connectivity broadcast that finds mobile or Wi-Fi connected opens the
     * mall page once and resets this flag.
     */
    private boolean needOpen = false;
    /**
     * True once the server reports an update and false again when the user declines it; while
     * true, enterToCarDv shows no Wi-Fi prompt.
     */
    private boolean canUpdate = false;//是否可以更新
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_second);
        mContext = this;
        about = findViewById(R.id.about);
        rl_home = findViewById(R.id.rl_home);
        ll_my = findViewById(R.id.ll_my);
        about.setOnClickListener(this);
        yhxy = findViewById(R.id.yhxy);
        yhxy.setOnClickListener(this);
        yszc = findViewById(R.id.yszc);
        yszc.setOnClickListener(this);
    }

    /**
     * Order matters: init() first builds and shows mProgressDialog, which the network callbacks
     * and receivers use later. showNotification() runs last, so a mall page it opens is started
     * after the dialog.
     */
    private void startInit() {
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.willscar.cardv.update.adv");
        mConnReceiver = new ConnectionChangeReceiver();
        registerReceiver(updateAdvReceiver, filter);
        // Resets the application-wide close-all flag to false, so this screen starts its session
        // with that flag cleared.
        CarDvApplication.getInstance().setCloseAllActivity(false);
        showNotification();
    }

    @Override
    public void onClick(View v) {

        // Each of the three registered views has its own case; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.about:
                startActivity(new Intent(this, WelcomeAboutUsActivity.class));
                break;
            case R.id.yhxy:
                Intent intent2 = new Intent(this, WebviewActivity.class);
                // WebviewActivity gets a bundled asset page and a title through the "url" and
                // "title" extras; the yszc case below does the same with a different page.
                intent2.putExtra("url", "file:///android_asset/useragreement.html");
                intent2.putExtra("title", "《用户协议》");
                startActivity(intent2);
                break;
            case R.id.yszc:
                Intent intent = new Intent(this, WebviewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacypolicy.html");
                intent.putExtra("title", "《隐私政策》");
                startActivity(intent);
                break;
        }
    }

    //底部菜单点击主页
    public void home(View view) {
        // setCompoundDrawables draws nothing unless the drawable has bounds, so each icon is given
        // bounds from its minimum size before it is set as the top drawable.
        Drawable drawableTop1 = getResources().getDrawable(R.drawable.logo_home_selected);
        drawableTop1.setBounds(0, 0, drawableTop1.getMinimumWidth(), drawableTop1.getMinimumHeight());
        ((Button) findViewById(R.id.btn_home)).setCompoundDrawables(null, drawableTop1, null, null);
        ((Button) findViewById(R.id.btn_home)).setTextColor(getResources().getColor(R.color.homeselcet));
        Drawable drawableTop2 = getResources().getDrawable(R.drawable.logo_my_normal);
        drawableTop2.setBounds(0, 0, drawableTop2.getMinimumWidth(), drawableTop2.getMinimumHeight());
        ((Button) findViewById(R.id.btn_my)).setCompoundDrawables(null, drawableTop2, null, null);
        ((Button) findViewById(R.id.btn_my)).setTextColor(getResources().getColor(R.color.homenormal));
        //令主界面显示
        rl_home.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space; my() applies the
        // reverse.
        ll_my.setVisibility(View.GONE);
    }

    //底部菜单点击我的
    public void my(View view) {
        // Mirror of home(): the home button gets its normal icon and colour, the my button its
        // selected ones, and the two panels swap visibility.
        Drawable drawableTop1 = getResources().getDrawable(R.drawable.logo_home_normal);

        drawableTop1.setBounds(0, 0, drawableTop1.getMinimumWidth(), drawableTop1.getMinimumHeight());
        ((Button) findViewById(R.id.btn_home)).setCompoundDrawables(null, drawableTop1, null, null);
        ((Button) findViewById(R.id.btn_home)).setTextColor(getResources().getColor(R.color.homenormal));
        Drawable drawableTop2 = getResources().getDrawable(R.drawable.logo_my_selected);
        drawableTop2.setBounds(0, 0, drawableTop2.getMinimumWidth(), drawableTop2.getMinimumHeight());
        ((Button) findViewById(R.id.btn_my)).setCompoundDrawables(null, drawableTop2, null, null);
        ((Button) findViewById(R.id.btn_my)).setTextColor(getResources().getColor(R.color.homeselcet));

        //令我的界面显示
        rl_home.setVisibility(View.GONE);
        ll_my.setVisibility(View.VISIBLE);

    }
    /**
     * Overload with no arguments that hands mConnReceiver to the framework's
     * unregisterReceiver(BroadcastReceiver).
     */
    private void unregisterReceiver() {
        unregisterReceiver(mConnReceiver);
    }

    //显示加载框，检查版本并连接相机
    private void init() {
        String tip;
        // A language setting of 0, which is also the default when nothing is stored, selects a
        // hard-coded English text. Any other value reads the localized resource. The same test
        // picks dialog texts in getVersion and enterToCarDv.
        if ((int) SPUtil.get(this, SettingKey.device_luaguage, 0) == 0) {
            tip = "loading";
        } else {
            tip = getResources().getString(R.string.wait_along);
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(tip);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but a touch outside it cannot, so only a deliberate action
        // leaves the wait.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        //检测版本更新
        getVersion();
        doPullData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only in startInit, so if connect() never ran the framework
        // throws IllegalArgumentException, which is swallowed here.
        try {
            unregisterReceiver(updateAdvReceiver);
        } catch (IllegalArgumentException e) {
            //未注册（未点击连接）
        }
        // The dialog exists only after init() has run, hence the null check.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mContext = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the audio service on every resume; connect() binds it again before startInit.
        onResumeInit();
    }

    private void onResumeInit() {
        AudioServiceController.getInstance().bindAudioService(this);
    }

    private void showNotification() {
        // Acts only when the launching intent carries a "notification_data" bundle. An empty or
        // missing "noticifation_url" falls back to Const.defaultLink() before the mall page opens.
        Bundle bundle = getIntent().getBundleExtra("notification_data");
        if (bundle != null) {
            String url = bundle.getString("noticifation_url");
            Intent intent = new Intent(this, CarDvMallActivity.class);
            if (TextUtils.isEmpty(url)) {
                url = Const.defaultLink();
            }
            intent.putExtra("adWebUrl", url);
            startActivity(intent);
        }
    }
    /**
     * Reacts to connectivity broadcasts; nothing happens unless a network is connected and
     * needOpen is set.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Either transport is enough; for example, Wi-Fi alone being connected passes this
            // test.
            if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
                if (needOpen) {
                    mProgressDialog.hide();
                    Intent intenMall = new Intent(context, CarDvMallActivity.class);
                    intenMall.putExtra("adWebUrl", Const.defaultLink());
                    startActivity(intenMall);
                    needOpen = false;
                    // needOpen is cleared and the receiver unregistered, so the mall page opens at
                    // most once per registration.
                    unregisterReceiver();
                }
            }

        }
    }
    /**
     * Asks the server whether an update exists and, if it does, offers a download dialog.
     * Accepting enqueues an APK download and installs it when it completes. Declining restarts the
     * camera pull.
     */
    private void getVersion() {
        try {
            NetworkGet.outNetword(this, Const.versionCheck, new JsonSuccess() {
                @Override
                public void run(final JSONObject response) {
                    LogUtils.i("===Welcome检查更新="+response);
                    if (response != null) {
                        try {
                            // The "update" field arrives as a string and is parsed as an int. "0"
                            // means no update and nothing happens; "1", or any other nonzero
                            // value, shows the dialog.
                            int need = Integer.parseInt(response.getString("update"));
                            if (need != 0) {
                                //需要更新
                                canUpdate = true;
                                String tip;
                                String msg;
                                String later;
                                String updateNow;
                                //升级版本
                                if ((int) SPUtil.get(WelcomeSecondActivity.this, SettingKey.device_luaguage, 0) == 0) {
                                    tip = "Version Update";
                                    msg = "There is a new version, whether to download?";
                                    later = "Later on";
                                    updateNow = "update now";
                                } else {
                                    tip = WelcomeSecondActivity.this.getResources().getString(R.string.update_title);
                                    msg = WelcomeSecondActivity.this.getResources().getString(R.string.update_content);
                                    later = WelcomeSecondActivity.this.getResources().getString(R.string.update_negative);
                                    updateNow = WelcomeSecondActivity.this.getResources().getString(R.string.update_positive);
                                }
                                ViewUtil.showAlertDialog(WelcomeSecondActivity.this, 0, tip, msg, later, updateNow,
                                        new MyDialogInterface() {
                                            @Override
                                            public void onPositiveButtonClick() {
                                                try {
                                                    // The download goes to public external storage, so
                                                    // it is attempted only when that storage is mounted;
                                                    // otherwise a toast is shown.
                                                    if (Environment.MEDIA_MOUNTED.equals(Environment
                                                            .getExternalStorageState())) {
                                                        // The dialog is shown again for the length of the
                                                        // download; the completion receiver hides it.
                                                        mProgressDialog.show();
                                                        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                                        String url = response.getString("url");
                                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                                        request.setVisibleInDownloadsUi(true);
                                                        request.setTitle(getString(R.string.app_name));
                                                        // Saves the file as metro.apk in the "metro" folder
                                                        // of public external storage.
                                                        request.setDestinationInExternalPublicDir("metro", "metro.apk");
                                                        // The id returned by enqueue is kept so the
                                                        // completion receiver can tell this download apart
                                                        // from others.
                                                        final long downloadId = downloadManager.enqueue(request);
                                                        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                                        final BroadcastReceiver receiver = new BroadcastReceiver() {
                                                            @Override
                                                            public void onReceive(Context context, Intent intent) {
                                                                // Hides the dialog on any completion broadcast,
                                                                // before the id is compared.
                                                                mProgressDialog.hide();
                                                                long id = intent.getLongExtra(
                                                                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                                                                // Only the matching id unregisters the receiver and
                                                                // goes on to the install step; other downloads'
                                                                // broadcasts leave it registered.
                                                                if (id == downloadId) {
                                                                    unregisterReceiver(this);
                                                                    Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
                                                                    // A null URI from the download manager means no file
                                                                    // is available, so a failure toast is shown instead
                                                                    // of an install.
                                                                    if (downloadFileUri == null) {
                                                                        ToastUtils.show(WelcomeSecondActivity.this, "下载失败，稍后重试");
                                                                    } else {
                                                                        ToastUtils.show(WelcomeSecondActivity.this, "下载完成");
                                                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                                                        // The APK MIME type routes the VIEW intent to the
                                                                        // package installer; FLAG_ACTIVITY_NEW_TASK lets it
                                                                        // start from the receiver's context.
                                                                        install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
                                                                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        context.startActivity(install);
                                                                    }
                                                                }

                                                            }
                                                        };
                                                        registerReceiver(receiver, filter);
                                                    } else {
                                                        //内存不足
                                                        ToastUtils.show(WelcomeSecondActivity.this, "存储空间不够");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();

                                                }
                                            }

                                            // Declining clears canUpdate and reruns the pull with
                                            // the dialog shown, so a failed heartbeat can now
                                            // reach the Wi-Fi prompt.
                                            @Override
                                            public void onNegativeButtonClick() {
                                                //不升级版本
                                                canUpdate = false;
                                                mProgressDialog.show();
                                                doPullData();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Chains requests to the camera: heartbeat, then queryCurrent, then videoModeChange, each
     * started inside the previous callback. Only the heartbeat and the last result decide the
     * outcome.
     */
    private void doPullData() {
        NetworkGet.netword(this, Const.heartBeat, new Success() {
            @Override
            public void run(String result) {
                LogUtils.i("===Welcome心跳返回="+result);
                // An empty heartbeat result is taken as no camera connection and goes to
                // wifiReconnectFalse.
                if (!TextUtils.isEmpty(result)) {
                    // Camera time is synchronized through the application's main_context before
                    // the further queries.
                    Utils.synchronizeDataTime(CarDvApplication.getInstance().main_context);
                    //同步相机时间
                    NetworkGet.netword(CarDvApplication.getInstance(), Const.queryCurrent, new Success() {
                        @Override
                        public void run(String result) {
                            // The queryCurrent result is not inspected; it only gates the start of
                            // the videoModeChange request.
                            NetworkGet.netword(CarDvApplication.getInstance(), Const.videoModeChange, new Success() {
                                @Override
                                public void run(String result) {
                                    // Only a non-empty reply starts the player. The dialog is
                                    // dismissed after either outcome, so an empty reply just ends
                                    // the wait with no further action.
                                    if (!result.equals("")) {
                                        wifiReconnect();
                                    }
                                    mProgressDialog.dismiss();
                                }
                            });
                        }
                    });

                } else {
                    wifiReconnectFalse();
                }
            }
        });
    }

    /**
     * Marks the camera as connected and enters the player; the dismiss also covers a dialog still
     * open at this point.
     */
    public void wifiReconnect() {
        mConnect = true;
        enterToCarDv();
        mProgressDialog.dismiss();
    }

    /**
     * Marks the camera as unreachable; enterToCarDv then shows the Wi-Fi prompt unless an update
     * is pending.
     */
    public void wifiReconnectFalse() {
        mConnect = false;
        enterToCarDv();
        mProgressDialog.dismiss();
    }

    private void enterToCarDv() {
        if (mConnect) {
            // Starts the player with the device's live address through the application context,
            // then opens the application's socket connection.
            VideoPlayerActivity.start(CarDvApplication.getInstance(), DeviceSingleton.getSingleton().livingAddress(), null,
                    0, true);
            CarDvApplication.getInstance().connectSocket();
        } else if (!canUpdate) {
            // 提示去连接WIFI
            String tip;
            String msg;
            String confirm;
            // The same language rule as init() picks English literals or localized resources for
            // the prompt.
            if ((int) SPUtil.get(this, SettingKey.device_luaguage, 0) == 0) {
                tip = "prompt";
                msg = "Pls turn on Matecam-X1 camera wifi firstly ,  set the WIFI connection successfully, then open  the APP.";
                confirm = "Confirm";
            } else {
                tip = this.getResources().getString(R.string.title_tip);
                msg = this.getResources().getString(R.string.select_connect_content);
                confirm = "确定";
                this.getResources().getString(R.string.select_local_files);
            }
            // The prompt is cancelable and its single button only hides it; the user has to
            // connect again after joining the camera's Wi-Fi.
            final CustomerDialog dia = new CustomerDialog(this);
            dia.builder()
                    .setTitle(tip)
                    .setMsg(msg)
                    .setCancelable(true)
                    .setPositiveButton(confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dia.hide();
                        }
                    }).show();
        }
    }

    /**
     * Entry point for the whole connection flow; it binds the audio service before startInit so
     * the binding is in place when the player may start.
     */
    public void connect(View view) {
        onResumeInit();
        startInit();
    }
}
