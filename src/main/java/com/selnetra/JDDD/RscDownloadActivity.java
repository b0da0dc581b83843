/*
 * Runs the resource update screen. It asks the cloud server for the current item and skin package
 * versions, hands the item package to DownloadUtils.downloadItemRsc, and queues the skin package
 * on the shared BBDownloadManager when it is needed. Each package is unzipped on a worker thread,
 * and then control returns to MainActivity. Progress arrives through the IBBDownload callbacks,
 * while m_DownloadState (0 to 3) decides what the download button does and how it looks. The unzip
 * threads return to the UI thread and post 8001 or 8002 to m_Handler, which starts the skin
 * download after the item package and calls didCompleteDownload after the skin package. onResume
 * offers to start or resume unless a download, unzip, pending message or dialog is active, as
 * tracked by the three boolean flags.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnetra.bean.RspVerObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.http.server.ServerManager;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.utils.BBDownLoadCallback;
import com.selnetra.utils.BBDownloadManager;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.DownloadUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.IBBDownload;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.UIUtils;
import com.selnetra.utils.ZipUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Locale;

public class RscDownloadActivity extends JDDDActivity implements View.OnClickListener, IBBDownload {
    private BBDownloadManager m_DownloadManager;
    /**
     * Holds the state codes listed in initView; it is written through updateDownloadState, except
     * in cancelDownload(false), which overwrites it directly.
     */
    private int m_DownloadState;
    private Dialog m_DialogLoading;
    private Button m_ButtonDownload;
    private TextView m_TextViewProgress;
    private ProgressBar m_ProgressBar;
    private TextView m_TextViewFileDownloading;
    /**
     * Full URL of the package being transferred, used as the key for every pause, continue, add
     * and delete call on m_DownloadManager, and shown as the file name label in onDownloadStart.
     */
    private String m_DownloadPath;

    /**
     * True from the start of an unzip worker until its onFinish runs on the UI thread, so
     * checkContinueDownload does not prompt during unpacking.
     */
    private boolean m_IsUnzipping = false;
    /**
     * Set right after an 8001/8002 message is posted and cleared once m_Handler has handled it.
     * Both happen on the main thread, so the message cannot be handled before the flag is set.
     */
    private boolean m_IsSendingHandlerMsg = false;
    /**
     * True while a prompt owned by this activity is showing, so onResume does not stack a second
     * prompt on top of it.
     */
    private boolean m_IsShowingDialog = false;

    // 8001: item resource unpacked, 8002: skin resource unpacked
    private final Handler m_Handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 8001: {
                    String downloadingSkinPath = DownloadUtils.getDownloadingSkinRscPath();
                    String newSkinRscVer = DownloadUtils.getDownloadingSkinRscVer();

                    // The skin step is skipped when no skin URL was saved, when the saved skin
                    // version already matches the installed one, or when
                    // DownloadUtils.shouldDownloadSkinRsc declines; in each of these cases the
                    // update ends here.
                    if (downloadingSkinPath.equals("")
                            || DownloadUtils.getCurrentSkinRscVer().equals(newSkinRscVer)
                            || !DownloadUtils.shouldDownloadSkinRsc(RscDownloadActivity.this, newSkinRscVer, downloadingSkinPath)) {
                        didCompleteDownload();
                    } else {
                        m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + downloadingSkinPath;
                        m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
                        // Queues the skin zip; when it arrives, onDownloadSuccess sends it to the
                        // skin branch because its name matches the saved skin file name.
                        m_DownloadManager.addHandler(m_DownloadPath);
                    }
                    break;
                }
                case 8002:
                    didCompleteDownload();
                    break;

                default:
                    break;
            }
            // Cleared for every message, including unknown codes, so a stray message cannot leave
            // onResume's prompt blocked.
            m_IsSendingHandlerMsg = false;
            // Returning false lets Handler.handleMessage run as well, which is a no-op for a plain
            // Handler.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rsc_dl);

        initView();
    }

    private void initView() {
        m_ButtonDownload = (Button) findViewById(R.id.btn_download);
        m_TextViewProgress = (TextView) findViewById(R.id.tv_download_progress);
        m_ProgressBar = (ProgressBar) findViewById(R.id.proBar_download);
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        m_TextViewFileDownloading = (TextView) findViewById(R.id.tv_download_file);
        m_DialogLoading = UIUtils.createLoadingDialog(this);

        m_TextViewProgress.setText("0%");
        m_ProgressBar.setProgress(0);
        tvVersion.setText("V" + CommonUtils.getVersionName());

        m_ButtonDownload.setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_sign_out).setOnClickListener(this);

        // The manager is shared and stores its files under CACHE_SAVE_PATH, the same directory the
        // unzip code reads from and cleans up.
        m_DownloadManager = BBDownloadManager.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH);
        m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(this));

        // States: 0 none, 1 busy/complete, 2 downloading, 3 paused
        updateDownloadState(0);
    }

    @Override
    public void onDownloadSuccess(String absolutePath) {
        String fileName = DownloadUtils.getFileName(absolutePath);
        String downloadingItemName = DownloadUtils.getDownloadingItemFileName();
        String downloadingSkinName = DownloadUtils.getDownloadingSkinFileName();

        // The finished file must match one of the two file names saved by the version request or
        // the 8001 branch; any other file is deleted and ignored.
        if (!fileName.equals(downloadingItemName) && !fileName.equals(downloadingSkinName)) {
            Log.e("onDownloadSuccess", "Unknown downloaded file: " + absolutePath);
            FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
            return;
        }

        // A file that fails FileUtils.isValidFile is reported without a retry option, because
        // retrying would resume the same bad file.
        if (!FileUtils.isValidFile(ConstantsValue.CACHE_SAVE_PATH + fileName)) {
            showDownloadFailureDialog(false);
            FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
            return;
        }

        // State 1 locks the button while the package is unpacked.
        updateDownloadState(1);
        m_TextViewProgress.setText("");
        m_ProgressBar.setProgress(100);

        // Names are compared against the item package first, so if both saved names are equal the
        // item branch wins.
        if (fileName.equals(downloadingItemName))
            onDownloadItemRscSuccess(fileName);
        else
            onDownloadSkinRscSuccess(fileName);
    }

    @Override
    public void onDownloading(String absolutePath, long totalLength, long downloadLength, long timeInterval) {
        // Without a positive total no percentage can be computed, and the division below would be
        // by zero.
        if (totalLength <= 0) {
            Log.e("onDownloading", "Total size <= 0");
            return;
        }

        // The product is taken in long arithmetic before the cast, so large files do not overflow.
        // For example, 1023 of 2048 bytes gives 102300 / 2048 = 49.95, shown as "50.0%" while the
        // bar is set to the truncated 49.
        float downloadPrecent = (float) (downloadLength * 100) / totalLength;
        // Skips updates until at least some bytes have arrived, so the initial "0%" text is not
        // rewritten.
        if (downloadPrecent == 0) return;

        final String downloadPrecentStr = String.format(Locale.ENGLISH, "%.1f%%", downloadPrecent);
        m_TextViewProgress.setText(downloadPrecentStr);
        m_ProgressBar.setProgress((int) downloadPrecent);
    }

    @Override
    public void onDownloadFailure(String absolutePath, String errString) {
        Log.e("onDownloadFailure", "onFailure:" + errString);
        // A transfer failure offers a retry, unlike an invalid finished file in onDownloadSuccess.
        showDownloadFailureDialog(true);
    }

    private void showDownloadFailureDialog(boolean hasRetry) {
        AlertDialog dialogDownloadFailed;

        // "Retry later" deletes the transfer handler but keeps the saved download info, so a later
        // click can resume; "cancel download" clears the info and the temp file.
        if (hasRetry) {
            dialogDownloadFailed = UIUtils.createAlertDialogBuilder(RscDownloadActivity.this)
                    .setTitle(getString(R.string.load_failed))
                    .setPositiveButton(getResources().getString(R.string.button_retry_later),
                            (dialog, which) -> cancelDownload(false))
                    .setNegativeButton(getResources().getString(R.string.button_cancel_download),
                            (dialog, which) -> cancelDownload(true))
                    .setCancelable(false)
                    .create();
        } else {
            dialogDownloadFailed = UIUtils.createAlertDialogBuilder(RscDownloadActivity.this)
                    .setTitle(getString(R.string.load_failed))
                    .setPositiveButton(getResources().getString(R.string.button_cancel_download),
                            (dialog, which) -> cancelDownload(true))
                    .setCancelable(false)
                    .create();
        }

        dialogDownloadFailed.show();
        UIUtils.decorateAlertDialog(dialogDownloadFailed);
    }

    @Override
    public void onDownloadStart(String absolutePath, long totalSize) {
        // The manager may report a start more than once per run; only the first one switches to
        // state 2 and sets the file label.
        if (m_DownloadState != 2) {
            Log.d("onDownloadStart", "onStart~~~~~~~~");
            updateDownloadState(2);
            m_TextViewFileDownloading.setText(DownloadUtils.getFileName(m_DownloadPath));
        }
    }

    @Override
    public void onDownloadFinish(String absolutePath) {
        Log.d("onDownloadFinish", "onFinish~~~~~~~~" + absolutePath);
    }

    @Override
    public void onClick(View v) {
        // UIUtils.allowClick gates rapid repeated clicks before any button is handled.
        if (!UIUtils.allowClick()) return;

        if (v.getId() == R.id.btn_download) {
            onClickDownloadButton();
        } else if (v.getId() == R.id.btn_settings) {
            // The transfer is paused before leaving the screen; onResume later offers to resume
            // it.
            pauseDownload();
            Intent intent = new Intent(this, SettingRscUpdateActivity.class);
            intent.putExtra("fromSettings", false);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if (v.getId() == R.id.btn_sign_out) {
            // Pausing first keeps the transfer from progressing while the sign-out confirmation is
            // open.
            pauseDownload();
            AlertDialog.Builder builderClear = UIUtils.createAlertDialogBuilder(RscDownloadActivity.this);
            builderClear.setMessage(getResources().getString(R.string.sure_clear));
            builderClear.setPositiveButton(getResources().getString(R.string.confirm),
                    (dialog, which) -> {
                        // Signing out discards all saved download info and the temp file before
                        // unregistering and opening SettingActivity.
                        cancelDownload(true);
                        CommonUtils.startUnregister();
                        startActivity(new Intent(RscDownloadActivity.this, SettingActivity.class));
                        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
                    });
            builderClear.setNegativeButton(getResources().getString(R.string.cancel),
                    (dialog, which) -> m_IsShowingDialog = false);
            builderClear.setOnCancelListener(dialog -> m_IsShowingDialog = false);
            UIUtils.decorateAlertDialog(builderClear.show(), true);
            // The flag stops onResume from prompting while this dialog is up. It is cleared by
            // the cancel button or when the dialog is cancelled.
            m_IsShowingDialog = true;
        }
    }

    private void onClickDownloadButton() {
        // Downloads need external storage; without it the click only shows a toast and the state
        // is left unchanged.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        // State 1 (busy) falls through to the default branch, so clicks during a version request
        // or unzip do nothing.
        switch (m_DownloadState) {
            case 0:
                // With nothing pending, a fresh version request starts. Otherwise the saved
                // transfer at m_DownloadPath, which checkContinueDownload set from DownloadUtils,
                // is resumed and re-added to the manager.
                if (!DownloadUtils.isDownloadingFile()) {
                    requestResourceVersion();
                } else {
                    updateDownloadState(1);
                    m_DownloadManager.continueHandler(m_DownloadPath);
                    m_DownloadManager.addHandler(m_DownloadPath);
                }
                break;

            case 2:
                Log.d("onClickDownloadButton", "下载暂停~~~~~~" + m_DownloadPath);
                // In state 2 the button acts as pause, moving to state 3.
                pauseDownload();
                break;

            case 3:
                Log.d("onClickDownloadButton", "下载继续~~~~~~" + m_DownloadPath);
                // In state 3 the same handler is continued instead of being re-added.
                m_DownloadManager.continueHandler(m_DownloadPath);
                updateDownloadState(2);
                break;

            default:
                break;
        }
    }

    /*
       请求资源包版本
     */
    private void requestResourceVersion() {
        // The loading dialog is dismissed in onFinish, which the async client calls after either
        // onSuccess or onFailure.
        DialogManager.show(m_DialogLoading);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String commKey = CommonUtils.getDeviceToken();
        // The server time is passed to CipherUtils.encryptByRSA together with the device token,
        // and the result is sent as the "data" parameter.
        params.put("data", CipherUtils.encryptByRSA(DateUtils.getServerTime(), commKey));
        params.put("vercode", 1313);

        final String cmdURL = ConstantsValue.CLOUD_SERVER_URL + "GetVerServlet";
        Log.d("requestResourceVersion", cmdURL);
        client.get(cmdURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.d("requestResourceVersion", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body leaves receiveStr null, and a decoding error turns it into "". Both
                // are given to the parser, whose null result is reported as a network error below.
                String receiveStr = null;
                if (responseBody != null) {
                    try {
                        receiveStr = new String(responseBody, getCharset());
                    } catch (Exception e) {
                        Log.e("requestResourceVersion", e.toString());
                        receiveStr = "";
                    }
                }

                Log.e("requestResourceVersion", "Receives = " + receiveStr);

                RspVerObj rspObj = NetworkResponseParser.parseVerObj(receiveStr);
                if (rspObj == null) {
                    UIUtils.showToast(RscDownloadActivity.this, R.string.net_exception);
                    updateDownloadState(0);
                } else {
                    final int rspCode = rspObj.getResult();
                    // Only result code 1 starts a download. Any other code shows the server's
                    // message and returns to state 0.
                    if (rspCode == 1) {
                        updateDownloadState(1);
                        // Both item and skin targets are saved before the transfer starts, so the
                        // 8001 branch and onDownloadSuccess can later match file names and
                        // versions against them.
                        DownloadUtils.saveDownloadingItemRscInfo(rspObj.getItemRscVer(),
                                rspObj.getItemRscUrl());
                        DownloadUtils.saveDownloadingSkinRscInfo(rspObj.getSkinRscVer(),
                                rspObj.getSkinRscUrl());
                        // m_DownloadPath must name the item package here, because the manager
                        // callbacks and pause/continue calls all use it as their key.
                        m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + rspObj.getItemRscUrl();
                        m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
                        DownloadUtils.downloadItemRsc(RscDownloadActivity.this, rspObj.getItemRscVer(), rspObj.getItemRscUrl(),
                                m_DownloadManager, m_Handler, true);
                    } else {
                        final String rspMsg = rspObj.getMessage();
                        UIUtils.showToast(RscDownloadActivity.this, rspMsg);
                        updateDownloadState(0);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("requestResourceVersion", "onFailure");
                UIUtils.showToast(RscDownloadActivity.this, R.string.net_exception);
                updateDownloadState(0);
            }

            @Override
            public void onFinish() {
                Log.d("requestResourceVersion", "onFinish");
                super.onFinish();

                DialogManager.dismiss(m_DialogLoading);
            }
        });
    }

    /*
        解压资源包
    */
    private void onDownloadItemRscSuccess(final String fileName) {
        Log.d("downloadItemRscSuccess", "资源包下载完毕");
        m_TextViewProgress.setText(R.string.unzipping);
        // Keeps the button locked while the worker thread unpacks the archive.
        updateDownloadState(1);

        final Dialog loadingDialog = UIUtils.createLoadingDialog(this, getString(R.string.unzipping));
        loadingDialog.show();
        m_IsUnzipping = true;
        // Unzipping runs off the main thread. Every result is sent back through runOnUiThread, so
        // dialogs, views and the flags are touched only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentRscVer = DownloadUtils.getCurrentItemRscVer();
                String newRscVer = DownloadUtils.getDownloadingItemRscVer();

                // An empty or unchanged version skips unpacking, but onSuccess still posts 8001 so
                // the skin check runs.
                if (newRscVer.equals("") || newRscVer.equals(currentRscVer)) {
                    onSuccess();
                } else {
                    // Removes any leftovers from an earlier attempt at the same version, so the
                    // unzip starts from a clean directory.
                    FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + newRscVer);
                    FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + "data_" + newRscVer);

                    ZipUtils zipUtils = new ZipUtils();
                    if (!zipUtils.unzip(ConstantsValue.CACHE_SAVE_PATH + fileName, ConstantsValue.CACHE_SAVE_PATH)) {
                        onError(RscDownloadActivity.this.getString(R.string.unzip_fail));
                        return;
                    }

                    // A "data_<version>" directory after unzipping marks a partial package. For
                    // example, with current "v1" and new "v2", CACHE/v1 is renamed to CACHE/v2,
                    // each file in CACHE/data_v2 replaces its namesake there, and data_v2 is then
                    // deleted.
                    File dataFile = new File(ConstantsValue.CACHE_SAVE_PATH, "data_" + DownloadUtils.getDownloadingItemRscVer());
                    if (dataFile.exists()) {
                        File oldFile = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getCurrentItemRscVer());
                        File newFile = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getDownloadingItemRscVer());

                        // 重命名失败，直接返回
                        if (!FileUtils.renameFile(oldFile, newFile)) {
                            FileUtils.delete(dataFile);
                            onError(String.format(RscDownloadActivity.this.getString(R.string.prompt_rename_file_failure),
                                    DownloadUtils.getCurrentItemRscVer()));
                            return;
                        }

                        // 用新文件覆盖
                        File[] fileArr = dataFile.listFiles();
                        // listFiles returns null when the path is not a readable directory, in
                        // which case nothing is replaced.
                        if (fileArr != null) {
                            for (File itemFile : fileArr) {
                                boolean isSuccess = FileUtils.replaceFile(itemFile, new File(newFile, itemFile.getName()));
                                if (!isSuccess) {
                                    FileUtils.delete(dataFile);
                                    onError(String.format(RscDownloadActivity.this.getString(R.string.prompt_replace_file_failure), itemFile.getName()));
                                    return;
                                }
                            }
                        }
                        FileUtils.delete(dataFile);
                    }

                    // For a full package this removes the old version directory. After a partial
                    // update it has already been renamed, so the old path is gone.
                    if (!currentRscVer.equals("")) FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + currentRscVer);
                    // The new version is recorded only after all file operations succeed; every
                    // error path returns before this line.
                    DownloadUtils.saveCurrentItemRscVer(newRscVer);

                    // With delayed image download on, only images that differ for the new version
                    // are queued; otherwise any running image download is stopped.
                    if (AppInfoManager.isDelayDownloadImage()) {
                        // Download image files
                        ImageDownloadManager.getInstance().addDownloadImageFileList(DishInfoManager.diffImageFilesFromVersion(newRscVer));
                    } else {
                        ImageDownloadManager.getInstance().stopDownload();
                    }

                    onSuccess();
                }
            }

            // Posting 8001 continues with the skin step. onFinish runs in the same UI-thread task
            // as the post, before the message is handled.
            private void onSuccess() {
                RscDownloadActivity.this.runOnUiThread(() -> {
                    m_Handler.sendEmptyMessage(8001);
                    m_IsSendingHandlerMsg = true;
                    UIUtils.showToast(RscDownloadActivity.this, R.string.item_rsc_completed_download);
                    onFinish();
                });
            }

            // On any failure the zip and all saved downloading info are discarded, so the next
            // attempt starts with a new version request.
            private void onError(String promptMsg) {
                RscDownloadActivity.this.runOnUiThread(() -> {
                    Log.e("downloadItemRscSuccess", promptMsg);
                    showConfirmDialog(promptMsg);
                    FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
                    DownloadUtils.clearDownloadingInfo();
                    onFinish();
                });
            }

            // Clearing the saved item info keeps a finished or failed item package from being
            // offered again on resume.
            private void onFinish() {
                DownloadUtils.saveDownloadingItemRscInfo("", "");
                updateDownloadState(0);
                loadingDialog.dismiss();
                m_IsUnzipping = false;
            }
        }).start();
    }

    private void onDownloadSkinRscSuccess(final String fileName) {
        Log.d("downloadSkinRscSuccess", "皮肤包下载完毕");
        m_TextViewProgress.setText(R.string.unzipping);
        updateDownloadState(1);

        final Dialog loadingDialog = UIUtils.createLoadingDialog(this, getString(R.string.unzipping));
        loadingDialog.show();
        m_IsUnzipping = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentRscVer = DownloadUtils.getCurrentSkinRscVer();
                String newRscVer = DownloadUtils.getDownloadingSkinRscVer();

                // Same skip rule as the item package; onSuccess still posts 8002, which ends the
                // update.
                if (newRscVer.equals("") || newRscVer.equals(currentRscVer)) {
                    onSuccess();
                } else {
                    FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + newRscVer);

                    ZipUtils zipUtils = new ZipUtils();
                    // Skin packages have no partial form: the archive is unzipped in full and then
                    // the old skin directory is deleted.
                    if (zipUtils.unzip(ConstantsValue.CACHE_SAVE_PATH + fileName, ConstantsValue.CACHE_SAVE_PATH)) {
                        if (!currentRscVer.equals(""))
                            FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + currentRscVer);

                        DownloadUtils.saveCurrentSkinRscVer(newRscVer);
                        // The security code is refreshed only after a new skin is installed, and
                        // the slideshow is turned off when the new skin brings no slides.
                        AppInfoManager.updateSecurityCode();

                        if (!SlideManager.hasSlide()) CommonUtils.setSlideOn(false);

                        onSuccess();
                    } else {
                        onFailure();
                    }
                }
            }

            private void onSuccess() {
                RscDownloadActivity.this.runOnUiThread(() -> {
                    m_Handler.sendEmptyMessage(8002);
                    m_IsSendingHandlerMsg = true;
                    UIUtils.showToast(RscDownloadActivity.this, R.string.skin_rsc_completed_download);
                    onFinish();
                });
            }

            private void onFailure() {
                RscDownloadActivity.this.runOnUiThread(() -> {
                    Log.d("downloadSkinRscSuccess", "解压失败~~~~~~~~~");
                    FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
                    // Unlike the success path, failure resets the state here, because no 8002
                    // message will follow.
                    updateDownloadState(0);
                    showConfirmDialog(getString(R.string.unzip_fail));
                    onFinish();
                });
            }

            // Unlike the item worker's onFinish, this one leaves m_DownloadState alone; after
            // success the 8002 message hands control to didCompleteDownload.
            private void onFinish() {
                DownloadUtils.saveDownloadingSkinRscInfo("", "");
                loadingDialog.dismiss();
                m_IsUnzipping = false;
            }
        }).start();
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses a running transfer, so onResume sees state 3 and skips its
        // prompt.
        pauseDownload();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return, such as coming back from settings.
        checkContinueDownload();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * State 1 only disables the button and keeps its current image, while states 0 and 3 both show
     * the download image. State 0 also clears the progress text and bar.
     */
    private void updateDownloadState(int newState) {
        m_DownloadState = newState;

        switch (newState) {
            case 0:
                m_ButtonDownload.setBackgroundResource(R.drawable.btn_download);
                m_TextViewProgress.setText("");
                m_ProgressBar.setProgress(0);
                m_ButtonDownload.setClickable(true);
                break;

            case 2:
                m_TextViewProgress.setVisibility(View.VISIBLE);
                m_ButtonDownload.setBackgroundResource(R.drawable.download_pause);
                m_ButtonDownload.setClickable(true);
                break;

            case 3:
                m_ButtonDownload.setBackgroundResource(R.drawable.btn_download);
                m_ButtonDownload.setClickable(true);
                break;

            case 1:
                m_ButtonDownload.setClickable(false);
                break;

            default:
                break;
        }
    }

    /**
     * When the local file server is enabled, the resources are packaged before quitting; otherwise
     * the update ends immediately.
     */
    private void didCompleteDownload() {
        if (CommonUtils.isLocalFileServerEnabled()) {
            packageResource();
        } else {
            clearUpAndQuit();
        }
    }

    /**
     * Clears both saved download targets, so a new launch will not report an unfinished download,
     * then reopens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and closes this screen.
     */
    private void clearUpAndQuit() {
        FileUtils.clearUpAfterUpdate();
        DownloadUtils.saveDownloadingSkinRscInfo("", "");
        DownloadUtils.saveDownloadingItemRscInfo("", "");

        EasyOrder.getInstance().update(RscDownloadActivity.this);
        Intent intent = new Intent(RscDownloadActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 4);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        finish();
    }

    /**
     * Empty body: the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void pauseDownload() {
        // Only a running transfer can be paused. Other states are left alone, so this is safe to
        // call from onPause and before navigation.
        if (m_DownloadState == 2) {
            m_DownloadManager.pauseHandler(m_DownloadPath);
            updateDownloadState(3);
        }
    }

    private void cancelDownload(boolean needClearInfo) {
        // The handler is always removed. needClearInfo decides whether the saved targets and temp
        // file go too, or stay so the download can resume.
        m_DownloadManager.deleteHandler(m_DownloadPath);

        if (needClearInfo) {
            m_DownloadPath = "";
            DownloadUtils.saveDownloadingSkinRscInfo("", "");
            DownloadUtils.saveDownloadingItemRscInfo("", "");
            DownloadUtils.deleteTempDownloadFile();
            updateDownloadState(0);
        } else {
            // The button is shown in its download look, but the stored state becomes 0. The next
            // click therefore takes the idle branch and, if DownloadUtils still reports a pending
            // file, resumes it.
            updateDownloadState(3);
            m_DownloadState = 0;
        }
    }

    private void checkContinueDownload() {
        // Prompts only when idle and when no unzip, pending handler message or own dialog is
        // active.
        if (m_DownloadState != 0 || m_IsUnzipping
                || m_IsSendingHandlerMsg || m_IsShowingDialog) return;

        String content;
        if (DownloadUtils.isDownloadingFile()) {
            // The saved path is loaded here so the resume branch of onClickDownloadButton has a
            // key for the manager.
            m_DownloadPath = DownloadUtils.getDownloadingRscPath();
            content = getString(R.string.has_uncompleted_download);
            // The resume prompt cannot be dismissed; the user must either resume through the
            // download button logic or discard the pending download.
            AlertDialog dialog = UIUtils.createAlertDialogBuilder(this)
                    .setTitle(content)
                    .setPositiveButton(getResources().getString(R.string.confirm),
                            (dlg, which) -> {
                                onClickDownloadButton();
                                m_IsShowingDialog = false;
                            })
                    .setNegativeButton(getResources().getString(R.string.cancel),
                            (dlg, which) -> {
                                cancelDownload(true);
                                m_IsShowingDialog = false;
                            })
                    .setCancelable(false)
                    .create();
            dialog.show();
            UIUtils.decorateAlertDialog(dialog);
        } else {
            content = getString(R.string.prompt_start_download_rsc);
            UIUtils.showConfirmDialog(this, content,
                    (dialog, which) -> {
                        onClickDownloadButton();
                        m_IsShowingDialog = false;
                    });
        }
        // Set after either dialog is created; each dialog's buttons clear it again.
        m_IsShowingDialog = true;
    }

    private void packageResource() {
        Dialog dialog = UIUtils.createLoadingDialog(this, getString(R.string.prompt_packaging_files));
        dialog.show();
        // Packaging runs on a worker thread behind a loading dialog. The result is handled on the
        // UI thread, and the screen quits whether packaging succeeded or not.
        new Thread(() -> {
            boolean isSuccess = FileUtils.packageResource();

            runOnUiThread(() -> {
                dialog.dismiss();
                // On failure the local file server setting is turned off, and the server is
                // stopped unless the local server setting is still on.
                if (!isSuccess) {
                    CommonUtils.setLocalFileServerEnabled(false);
                    if (!CommonUtils.isLocalServerEnabled()) ServerManager.getInstance().stopServer();
                }

                clearUpAndQuit();
            });
        }).start();
    }

    private void showConfirmDialog(String message) {
        // The flag holds off onResume's prompt until the user presses the dialog's button.
        m_IsShowingDialog = true;
        UIUtils.showConfirmDialog(this, message,
                (dialog, which) -> m_IsShowingDialog = false);
    }
}
