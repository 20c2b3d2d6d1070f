/*
 * Runs the startup screen: it checks a stored consent flag and the storage and location
 * permissions, then hands off to WelcomeSecondActivity. On first run (aggree is 0) a consent
 * dialog must be accepted. Accepting stores the flag, seeds the language preference from the
 * system locale if it is unset, and requests permissions; declining closes the screen. A separate
 * chain, startInit then init, starts an update check and a heartbeat request to the camera at the
 * same time. Their callbacks share mConnect, canUpdate and mProgressDialog to decide between
 * opening the live video and showing a prompt to connect to the camera Wi-Fi first.
 */
package com.zalvelor.sportdv.dv;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.zalvelor.sportdv.R;
import com.zalvelor.sportdv.activity.BaseActivity;
import com.zalvelor.sportdv.activity.CarDvMallActivity;
import com.zalvelor.sportdv.application.CarDvApplication;
import com.zalvelor.sportdv.dv.entity.SettingKey;
import com.zalvelor.sportdv.dv.utils.SPUtil;
import com.zalvelor.sportdv.dv.view.CommonDialog;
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

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.AudioServiceController;
import org.videolan.vlc.gui.video.VideoPlayerActivity;
import org.xmlpull.v1.XmlPullParser;

public class WelcomeActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy; the language writes inside the consent dialog
     * callback go through it.
     */
    public static Activity mContext;
    /**
     * Read only by ConnectionChangeReceiver, which opens the mall page once when this is true and
     * a network is connected, then resets it.
     */
    private boolean needOpen = false;
    /**
     * Becomes true after a successful heartbeat chain or a Status of "0", and false on a failed
     * heartbeat, Wi-Fi disabled or a socket error; enterToCarDv uses it to choose between live
     * video and the connect prompt.
     */
    private boolean mConnect = false;
    /**
     * True while an update is offered, which keeps enterToCarDv from stacking its connect prompt
     * on the update dialog; choosing "later" resets it.
     */
    private boolean canUpdate = false;
    private String TAG = "WelcomeActivity";
    /**
     * Created only in init; getVersion, doPullData, wifiReconnect and the receivers call show,
     * hide or dismiss on it, so they rely on init having run first.
     */
    private ProgressDialog mProgressDialog;
    private ConnectionChangeReceiver mConnReceiver;
    /**
     * Stored consent flag; 0, the default when nothing is saved, means the user has not agreed
     * yet.
     */
    private Integer aggree;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All four permissions are requested together, although verifyStoragePermissions checks only
     * the write permission to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mContext = this;

        // With no stored value the default 0 routes to the consent dialog, so a fresh install
        // always sees it.
        aggree = (Integer) SPUtil.get(this, SettingKey.aggree, 0);
        if (aggree == 0) {
            initDialog();
        } else {
            // 100 is a sentinel meaning no language is stored yet; it is then set to 1 for a
            // Chinese locale and 0 otherwise. Elsewhere 0 selects hard-coded English text and any
            // other value selects string resources.
            Integer lan = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 100);
            if (lan == 100) {
                if (isZh()) {
                    SPUtil.putAndApply(mContext, SettingKey.device_luaguage, 1);
                } else {
                    SPUtil.putAndApply(mContext, SettingKey.device_luaguage, 0);
                }
            }
            // Consent was given on an earlier run, so the flow goes straight to the permission
            // step.
            verifyStoragePermissions(WelcomeActivity.this);
        }
    }


    /**
     * Builds the consent dialog from the notice text; only a positive click with the agree box
     * checked moves the flow on to the language and permission steps.
     */
    private void initDialog() {
        String privacyText = "  亲爱的用户,欢迎使用MateCamAPP!您可使用本应用实现管理运动DV,WiFi连接查看实时画面,录像回放等功能。\n"
                + "  我们将严格遵守相关法律法规和隐私政策以保护您的个人信息,为提供基于硬件设备的基本服务,需要联网以及调用您的如下权限,以收集必要的个人信息:";
        String privacyItem = "  1、基于您的明示授权,我们可能会获取您的位置(为您提供相机定位服务)、可访问照片和媒体(存储相机照片和视频)、设备号信息(您可连接上后对记录仪进行操作设置)。我们将在首次调用时询问您是否允许使用该权限,您有权拒绝或取消授权。\n"
                + "  2、我们采取业界先进的安全措施保护您的信息安全。\n"
                + "  3、未经您同意,我们不会从第三方处获取、共享或向其提供您的信息。";
        String privacyTitle = "温馨提示";
        String privacyNoticeText = "  在您使用本软件前请阅读并同意《隐私政策》和《用户协议》,在您同意并接受这些条款后方可使用本软件,谢谢!";
        // Declared final so the anonymous click listener can read isAgree and dismiss this same
        // dialog.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(privacyText + "\n" + privacyItem
                + "\n" + privacyNoticeText).setTitle(privacyTitle).setSingle(false)
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        // Without the agree box checked the positive button does nothing and the
                        // dialog stays open, so the flag is never stored unchecked.
                        if (dialog.isAgree()) {
                            // Stored before continuing so later launches skip the dialog and take
                            // the else branch in onCreate.
                            SPUtil.putAndApply(WelcomeActivity.this, SettingKey.aggree, 1);
                            dialog.dismiss();
                            // Same seeding as in onCreate: for example, with no stored value and a
                            // "zh" locale, device_luaguage becomes 1.
                            Integer lan = (Integer) SPUtil.get(WelcomeActivity.this, SettingKey.device_luaguage, 100);
                            if (lan == 100) {
                                if (isZh()) {
                                    SPUtil.putAndApply(mContext, SettingKey.device_luaguage, 1);
                                } else {
                                    SPUtil.putAndApply(mContext, SettingKey.device_luaguage, 0);
                                }
                            }
                            verifyStoragePermissions(WelcomeActivity.this);
                        }
                    }

                    @Override
                    public void onNegtiveClick() {
                        // Declining ends the activity without storing consent, so the dialog
                        // appears again on the next launch.
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Either asks for the permissions, which later leads to onRequestPermissionsResult, or, if
     * write access is already granted, moves on to WelcomeSecondActivity after a delay.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            // The two-second sleep runs on a worker thread, so the splash layout stays on screen
            // without blocking the UI thread before WelcomeSecondActivity starts and this screen
            // finishes.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(2000);
                        startActivity(new Intent(WelcomeActivity.this, WelcomeSecondActivity.class));
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any non-empty result moves on to WelcomeSecondActivity whether the entries are granted
        // or denied; an empty array, which Android delivers when the request is interrupted,
        // leaves the screen in place.
        if (grantResults.length > 0) {
            startActivity(new Intent(this, WelcomeSecondActivity.class));
            finish();
        }
    }

    /**
     * Compares the locale's language code; for example "zh" gives true and "en" gives false.
     */
    final Boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls init first so mProgressDialog exists before any callback touches it, then registers
     * updateAdvReceiver for the custom action and opens a notification link if the launch intent
     * carries one.
     */
    private void startInit() {
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.willscar.cardv.update.adv");
        mConnReceiver = new ConnectionChangeReceiver();
        registerReceiver(updateAdvReceiver, filter);
        CarDvApplication.instance.setCloseAllActivity(false);
        showNotification();
    }

    // 检查更新
    private void getVersion() {
        try {
            // The request is asynchronous; its JSON reply comes back in run, and any exception
            // thrown while starting the request is swallowed by the outer catch.
            NetworkGet.outNetword(this, Const.versionCheck, new JsonSuccess() {
                @Override
                public void run(final JSONObject response) {
                    LogUtils.i("===Welcome检查更新=" + response);
                    if (response != null) {
                        try {
                            // The "update" field arrives as a string; "0" means no update, and any
                            // other number sets canUpdate and shows the update dialog.
                            int update = Integer.parseInt(response.getString("update"));
                            if (update != 0) {
                                canUpdate = true;
                                String tip;
                                String msg;
                                String later;
                                String updateNow;
                                // Language 0 uses the hard-coded English wording; any other stored
                                // value uses the localized string resources.
                                if ((int) SPUtil.get(WelcomeActivity.this, SettingKey.device_luaguage, 0) == 0) {
                                    tip = "Version Update";
                                    msg = "There is a new version, whether to download?";
                                    later = "Later on";
                                    updateNow = "update now";
                                } else {
                                    tip = getResources().getString(R.string.update_title);
                                    msg = getResources().getString(R.string.update_content);
                                    later = getResources().getString(R.string.update_negative);
                                    updateNow = getResources().getString(R.string.update_positive);
                                }
                                ViewUtil.showAlertDialog(WelcomeActivity.this, 0, tip,
                                        msg, later, updateNow, new MyDialogInterface() {
                                            @Override
                                            public void onPositiveButtonClick() {
                                                try {
                                                    // The APK is downloaded only when external storage
                                                    // is mounted; otherwise a toast about storage space
                                                    // is shown and nothing is enqueued.
                                                    if (Environment.MEDIA_MOUNTED.equals(Environment
                                                            .getExternalStorageState())) {
                                                        // Shown for the length of the download; the
                                                        // completion receiver hides it.
                                                        mProgressDialog.show();
                                                        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                                        String apkUrl = response.getString("url");
                                                        DownloadManager.Request request = new DownloadManager.Request(
                                                                Uri.parse(apkUrl));
                                                        request.setNotificationVisibility(
                                                                DownloadManager.Request.VISIBILITY_VISIBLE);
                                                        request.setVisibleInDownloadsUi(true);
                                                        request.setTitle(getString(R.string.app_name));
                                                        // The file lands in the public external directory
                                                        // "metro" under the name metro.apk.
                                                        request.setDestinationInExternalPublicDir(
                                                                "metro", "metro.apk");
                                                        // The enqueue id is kept so the completion broadcast
                                                        // can be matched to this download only.
                                                        final long downloadId = downloadManager
                                                                .enqueue(request);
                                                        IntentFilter filter = new IntentFilter(
                                                                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                                        // A new receiver is created and registered on each
                                                        // positive click and stays registered after the
                                                        // download completes.
                                                        BroadcastReceiver receiver = new BroadcastReceiver() {
                                                            @Override
                                                            public void onReceive(Context context,
                                                                                  Intent intent) {
                                                                mProgressDialog.hide();
                                                                // The dialog is hidden for every completion
                                                                // broadcast, but only one carrying this downloadId
                                                                // leads on to the install step; other downloads are
                                                                // ignored.
                                                                long reference = intent.getLongExtra(
                                                                        DownloadManager.EXTRA_DOWNLOAD_ID,
                                                                        -1);
                                                                if (reference == downloadId) {
                                                                    Uri downloadFileUri = downloadManager
                                                                            .getUriForDownloadedFile(
                                                                                    downloadId);
                                                                    // A null URI from DownloadManager means the file is
                                                                    // not available, so the user is told to retry later.
                                                                    if (downloadFileUri == null) {
                                                                        ToastUtils.show(WelcomeActivity.this,
                                                                                "下载失败，稍后重试");
                                                                    } else {
                                                                        ToastUtils.show(WelcomeActivity.this, "下载完成");
                                                                        // Opens the system installer on the downloaded file
                                                                        // using the APK MIME type; NEW_TASK is added because
                                                                        // the start goes through the receiver's context.
                                                                        Intent install = new Intent(
                                                                                Intent.ACTION_VIEW);
                                                                        install.setDataAndType(
                                                                                downloadFileUri,
                                                                                "application/vnd.android.package-archive");
                                                                        install.addFlags(
                                                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        context.startActivity(
                                                                                install);
                                                                    }
                                                                }
                                                            }
                                                        };
                                                        registerReceiver(receiver, filter);
                                                    } else {
                                                        ToastUtils.show(WelcomeActivity.this,
                                                                "存储空间不够");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onNegativeButtonClick() {
                                                // "Later" clears canUpdate so the connect prompt may
                                                // show again, puts the progress dialog back up and
                                                // repeats the heartbeat chain.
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

    // 初始化
    private void init() {
        String titleTxt;
        // Same language rule as elsewhere: 0 uses the English "loading", any other value uses the
        // localized resource.
        if ((int) SPUtil.get(this, SettingKey.device_luaguage, 0) == 0) {
            titleTxt = "loading";
        } else {
            titleTxt = getResources().getString(R.string.wait_along);
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(titleTxt);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog, but touches outside it cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // Both requests start at once and finish in any order, which is why canUpdate guards the
        // connect prompt against appearing over the update dialog.
        getVersion();
        doPullData();
    }

    /**
     * Marks the camera as unreachable and shows the connect prompt through enterToCarDv, unless an
     * update is being offered.
     */
    public void wifiReconnectFalse() {
        mConnect = false;
        enterToCarDv();
        mProgressDialog.dismiss();
    }

    // 心跳检测设备连接
    private void doPullData() {
        // Chained requests: a non-empty heartbeat syncs the device time, then queryCurrent runs,
        // then videoModeChange; a non-empty final reply calls wifiReconnect to open the live view.
        NetworkGet.netword(this, Const.heartBeat, new Success() {
            @Override
            public void run(String response) {
                LogUtils.i("===Welcome心跳返回=" + response);
                if (!TextUtils.isEmpty(response)) {
                    Utils.synchronizeDataTime(CarDvApplication.getInstance().main_context);
                    // 查询当前设置
                    NetworkGet.netword(CarDvApplication.instance, Const.queryCurrent,
                            new Success() {
                                @Override
                                public void run(String response) {
                                    NetworkGet.netword(CarDvApplication.instance,
                                            Const.videoModeChange, new Success() {
                                                @Override
                                                public void run(String response) {
                                                    // An empty final reply leaves mConnect unchanged and
                                                    // only removes the progress dialog.
                                                    if (!response.equals("")) {
                                                        wifiReconnect();
                                                    }
                                                    mProgressDialog.dismiss();
                                                }
                                            });
                                }
                            });
                } else {
                    // An empty or null heartbeat reply counts as not connected.
                    wifiReconnectFalse();
                }
            }
        });
    }

    /**
     * Wraps the framework method for mConnReceiver, so ConnectionChangeReceiver can remove itself
     * after its one action.
     */
    private void unregisterReceiver() {
        unregisterReceiver(mConnReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers runs where init never executed, such as the consent and permission
        // path.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Clears the static reference so it does not keep pointing at a destroyed activity.
        mContext = null;
    }

    /**
     * Registered in startInit for the custom update action; its onReceive does nothing.
     */
    private final BroadcastReceiver updateAdvReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    // 打开通知携带的链接
    private void showNotification() {
        // 弹窗内容跳转请求相关参数
        Bundle bundle = getIntent().getBundleExtra("notification_data");
        // Only a launch intent carrying the bundle opens the mall page; an empty or missing URL
        // falls back to the default link.
        if (bundle != null) {
            String url = bundle.getString("noticifation_url");
            Intent mallIntent = new Intent(WelcomeActivity.this, CarDvMallActivity.class);
            if (TextUtils.isEmpty(url)) {
                url = Const.defaultLink();
            }
            mallIntent.putExtra("adWebUrl", url);
            startActivity(mallIntent);
        }
    }

    /**
     * Subscribes mWifiBroadcastReceiver to Wi-Fi on and off changes.
     */
    private void registerWifiState() {
        // 监听软件Wi-Fi状态改变广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mWifiBroadcastReceiver, iFilter);
    }

    private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if (!TextUtils.isEmpty(actionString)) {
                if (actionString.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_UNKNOWN);
                    // Disabled clears mConnect, enabled triggers a fresh status query, and the
                    // enabling, disabling and unknown states are ignored.
                    if (WifiManager.WIFI_STATE_DISABLED == state) {
                        mConnect = false;
                    } else if (WifiManager.WIFI_STATE_ENABLED == state) {
                        queryConnectStatus();
                        Log.d(TAG, "WIFI_STATE_ENABLED");
                    }
                }
            }
        }
    };

    // 已连接则打开实时画面，否则提示先连接相机WiFi
    private void enterToCarDv() {
        // When connected, opens the live stream at the device's live address and then opens the
        // control socket.
        if (mConnect) {
            VideoPlayerActivity.start(CarDvApplication.getInstance(), DeviceSingleton.getSingleton().livingAddress(), null, 0, true);
            CarDvApplication.getInstance().connectSocket();
        } else {
            // While an update is offered, no connect prompt is shown, so the two dialogs never
            // overlap.
            if(!canUpdate) {
                String tip;
                String msg;
                String confirm;
                if ((int) SPUtil.get(this, SettingKey.device_luaguage, 0) == 0) {
                    tip = "prompt";
                    msg = "Pls turn on Matecam-X1 camera wifi firstly ,  set the WIFI connection successfully, then open  the APP.";
                    confirm = "Confirm";
                } else {
                    tip = getResources().getString(R.string.title_tip);
                    msg = getResources().getString(R.string.select_connect_content);
                    confirm = "确定";
                    getResources().getString(R.string.select_local_files);
                }
                final CustomerDialog dia = new CustomerDialog(this);
                dia.builder().setTitle(tip).setMsg(msg).setCancelable(true).setPositiveButton(confirm,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dia.hide();
                            }
                        }).show();
            }
        }
    }

    /**
     * Styles linked text in red with no underline; a click only logs the clicked view's text.
     */
    public class ComponentClickableSpan extends ClickableSpan {
        private Context context;

        public ComponentClickableSpan(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            Log.i("info", ((TextView) widget).getText().toString());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#FF0000"));
            ds.setUnderlineText(false);// 设置无下划线
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the audio service on every pause; the matching bind is in onResumeInit.
        AudioServiceController.getInstance().unbindAudioService(this);
    }

    /**
     * 查询设备连接状态
     */
    private void queryConnectStatus() {
        // Sends a heartbeat; on a non-empty reply it opens the socket, reads the Status tag from
        // the XML reply and, when the value is "0", marks the camera connected and runs the
        // post-connect steps.
        NetworkGet.netword(this, Const.heartBeat, new Success() {
            @Override
            public void run(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // 设置Socket链接
                    CarDvApplication.getInstance().connectSocket();
                    String status = "";
                    ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
                            response.getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    try {
                        parser.setInput(tInputStringStream, "UTF-8");
                        // 如果xml没有结束，则进行往下执行
                        // 获取事件类型
                        int event = parser.getEventType();
                        // Each pass moves the parser forward one event; for a Status start tag
                        // nextText reads the text and leaves the parser on the end tag, and the
                        // next call steps past it. For example, "<Status>0</Status>" sets status
                        // to "0", and if several Status tags appear the last one wins.
                        while (event != XmlPullParser.END_DOCUMENT) {
                            switch (event) {
                                case XmlPullParser.END_TAG:
                                    parser.next();
                                    break;
                                case XmlPullParser.START_TAG:
                                    String tagName = parser.getName();
                                    if ("Status".equals(tagName)) {
                                        status = parser.nextText();
                                    }
                                    parser.next();
                                    break;
                                default:
                                    parser.next();
                                    break;
                            }
                            event = parser.getEventType();
                        }
                    } catch (Exception e) {
                        // A parse error keeps whatever status was read before it, or the empty
                        // string, so the connected branch below is skipped unless a "0" was
                        // already seen.
                        e.printStackTrace();
                    }
                    // After the post-connect preparation, recording starts only if that step
                    // returned a non-empty reply; the recording reply is ignored.
                    if ("0".equals(status)) {
                        mConnect = true;
                        Utils.perpareJobAfterConnect(new Success() {
                            @Override
                            public void run(String response) {
                                if (!TextUtils.isEmpty(response)) {
                                    NetworkGet.begainRecording(new Success() {
                                        @Override
                                        public void run(String response) {
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result extra socketErrorInfo set to true marks the camera as disconnected; a missing
        // extra counts as false.
        if (data != null) {
            boolean disConnect = data.getBooleanExtra("socketErrorInfo", false);
            if (disConnect) {
                socketDisconnect();
            }
        }
    }

    // socket断开了
    public void socketDisconnect(){
        mConnect = false;
    }

    //重新连接WIFI
    public void wifiReconnect() {
        // Sets the connected flag before enterToCarDv so it takes the live-video branch, then
        // removes the progress dialog.
        mConnect = true;
        enterToCarDv();
        mProgressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds the audio service; onPause does the matching unbind.
     */
    private void onResumeInit() {
        AudioServiceController.getInstance().bindAudioService(this);
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Either a mobile or a Wi-Fi connection is enough; nothing happens unless needOpen is
            // also true.
            if (mobNetInfo.isConnected() || wifiNetInfo.isConnected()) {
                if (needOpen) {
                    mProgressDialog.hide();
                    Intent intenMall = new Intent(context, CarDvMallActivity.class);
                    intenMall.putExtra("adWebUrl", Const.defaultLink());
                    startActivity(intenMall);
                    needOpen = false;
                    // Unregisters after the first time the page opens, so the mall page opens at
                    // most once per registration.
                    unregisterReceiver();
                }
            }
        }
    }
}
