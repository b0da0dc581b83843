/*
 * Drives the download and install of two resource packages: an item package and then, when needed,
 * a skin package. A click or the resume prompt calls requestResourceVersion, which gets the
 * versions and URLs from the cloud server, saves them through DownloadUtils and starts the item
 * download. Progress, success and failure come back through the IBBDownload callbacks. Each
 * verified package is unzipped on a worker thread, which then posts to m_Handler; the handler
 * queues the skin package or finishes by packaging resources if needed and opening MainActivity.
 * m_DownloadState sets what the button does, and three flags keep onResume from prompting again
 * while work or a dialog is pending.
 */
package com.selnetra.feature.launch.ui;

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

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.BBDownLoadCallback;
import com.selnetra.core.utils.BBDownloadManager;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.IBBDownload;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.core.utils.ZipUtils;
import com.selnetra.data.remote.response.RspVerObj;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingRscUpdateActivity;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.ui.base.JDDDActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Locale;

/**
 * The activity is also the download listener: BBDownLoadCallback wraps this instance, and
 * BBDownloadManager events arrive through the IBBDownload methods below.
 */
public class RscDownloadActivity extends JDDDActivity implements
		View.OnClickListener, IBBDownload {

	private TextView m_TextViewProgress;
	private TextView m_TextViewFileDownloading;
	private ProgressBar m_ProgressBar;
	private Button m_ButtonDownload;
	private Dialog m_DialogLoading;
	/**
	 * Holds one of the ConstantsValue.DOWNLOAD_STATE_* values and is normally set through
	 * updateDownloadState. cancelDownload(false) is the exception: it overwrites the value
	 * directly after the UI has been updated.
	 */
	private int m_DownloadState;
	/**
	 * Full URL of the package being fetched: the cloud server URL plus the relative package path,
	 * passed through validateDownloadPath. It is the key for pause, continue and delete calls on
	 * the download manager, and cancelDownload empties it.
	 */
	private String m_DownloadPath;
	/**
	 * True from the start of an unzip thread until that thread's onFinish runs on the UI thread;
	 * it blocks the onResume prompt meanwhile.
	 */
	private boolean m_IsUnzipping = false;
	/**
	 * Set right after a completion message is posted to m_Handler and cleared when the handler
	 * runs, so onResume does not prompt in between.
	 */
	private boolean m_IsSendingHandlerMsg = false;
	/**
	 * True while one of this activity's confirm or cancel dialogs is open; button handlers clear
	 * it.
	 */
	private boolean m_IsShowingDialog = false;

	private BBDownloadManager m_DownloadManager;

	/**
	 * Timeouts in milliseconds, used only for the version request: 300 s for the response and 15 s
	 * to connect.
	 */
	private static final int REQUEST_RESPONSE_TIMEOUT = 300 * 1000;
	private static final int REQUEST_CONNECTION_TIMEOUT = 15 * 1000;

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
		TextView textViewVersion = (TextView) findViewById(R.id.tv_version);
		m_TextViewFileDownloading = (TextView) findViewById(R.id.tv_download_file);
		m_DialogLoading = UIUtils.createLoadingDialog(this);
		m_TextViewProgress.setText("0%");
		m_ProgressBar.setProgress(0);
		String version = "V" + CommonUtils.getVersionName();
		textViewVersion.setText(version);
		m_ButtonDownload.setOnClickListener(this);
		findViewById(R.id.btn_settings).setOnClickListener(this);
		findViewById(R.id.btn_sign_out).setOnClickListener(this);
		// The manager is shared and keyed on the cache path; every initView installs a new
		// callback that points at this instance.
		m_DownloadManager = BBDownloadManager
				.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH);
		m_DownloadManager.setDownloadCallback(new BBDownLoadCallback(this));
		// Starting in STOP makes the first click either request versions or continue a saved
		// download.
		updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);

		// Window-size fitting is skipped once the inherited m_IsViewInitialized flag is already
		// set.
		if (!m_IsViewInitialized) {
			UIUtils.fitsWindowSize(findViewById(R.id.layout_buttons), 3);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_bottom), 13);
		}

		super.didInitializeView();
	}

	@Override
	public void onClick(View v) {
		// Repeated clicks that UIUtils.allowClick rejects are dropped before any branch runs.
		if (!UIUtils.allowClick()) {
			return;
		}

		if (v.getId() == R.id.btn_download) {
			onClickDownloadButton();
		} else if (v.getId() == R.id.btn_settings) {
			// pauseDownload acts only in the LOADING state, so an idle or preparing download is
			// left unchanged.
			pauseDownload();
			Intent intent = new Intent(this, SettingRscUpdateActivity.class);
			intent.putExtra("fromSettings", false);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if (v.getId() == R.id.btn_sign_out) {
			pauseDownload();
			// Sign-out first asks for confirmation. Confirming drops the handler, the temp file
			// and the saved version info, unregisters and opens SettingActivity.
			AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
			builder.setMessage(getResources().getString(R.string.sure_clear))
					.setPositiveButton(getResources().getString(R.string.confirm),
							(dialog, which) -> {
								cancelDownload(true);
                                CommonUtils.startUnregister();
								startActivity(new Intent(this, SettingActivity.class));
								overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
							})
					.setNegativeButton(getResources().getString(R.string.cancel),
							(dialog, which) -> m_IsShowingDialog = false);
			AlertDialog alertDialog = builder.show();
			UIUtils.decorateAlertDialog(alertDialog, true);
			// Setting the flag keeps checkContinueDownload from opening a second prompt over this
			// one.
			m_IsShowingDialog = true;
		}
	}

	private void onClickDownloadButton() {
		// An SD card is required before any download can start.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}

		switch (m_DownloadState) {
			case ConstantsValue.DOWNLOAD_STATE_STOP:
				// In STOP, a download that DownloadUtils reports as unfinished is continued from
				// m_DownloadPath instead of asking for versions again. PREPARE keeps the button
				// disabled until onDownloadStart switches it to LOADING.
				if (!DownloadUtils.isDownloadingFile()) {
					requestResourceVersion();
				} else {
					updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);
					m_DownloadManager.continueHandler(m_DownloadPath);
					m_DownloadManager.addHandler(m_DownloadPath);
				}
				break;
			// LOADING pauses and PAUSE resumes. PREPARE matches no case, so clicks during
			// preparation or unzipping do nothing.
			case ConstantsValue.DOWNLOAD_STATE_LOADING:
				Log.d("onClickDownloadButton", "下载暂停~~~~~~" + m_DownloadPath);
				pauseDownload();
				break;
			case ConstantsValue.DOWNLOAD_STATE_PAUSE:
				resumeDownload();
				break;
		}
	}

	private void resumeDownload() {
		String downloadingPath = DownloadUtils.getDownloadingRscPath();
		// When the saved path differs from the in-memory one, the current handler and temp file
		// are dropped while the saved version info is kept (clearVerInfo false). The saved path is
		// then adopted.
		if (!downloadingPath.equals(m_DownloadPath)) {
			// 本地保存的下载信息对应的路径,因为某些原因与当前路径不匹配
			cancelDownload(true, false);
			m_DownloadPath = downloadingPath;
		}
		Log.d("onClickDownloadButton", "下载继续~~~~~~" + m_DownloadPath);
		m_DownloadManager.continueHandler(m_DownloadPath);
		m_DownloadManager.addHandler(m_DownloadPath);
		// The state goes straight to LOADING here, so the onDownloadStart that follows returns
		// early.
		updateDownloadState(ConstantsValue.DOWNLOAD_STATE_LOADING);
	}

	private void requestResourceVersion() {
		// Shown on every request; onFinish dismisses it after either onSuccess or onFailure.
		DialogManager.show(m_DialogLoading);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setConnectTimeout(REQUEST_CONNECTION_TIMEOUT);
		client.setResponseTimeout(REQUEST_RESPONSE_TIMEOUT);
		RequestParams params = new RequestParams();
		String uniqueId = CommonUtils.getDeviceToken();
		String serverTime = DateUtils.getServerTime();
		// The "data" parameter is CipherUtils.encryptByRSA applied to the server time and the
		// device token.
		String infoEncrypted = CipherUtils.encryptByRSA(serverTime, uniqueId);
		params.put("data", infoEncrypted);
		params.put("vercode", 1313);
		String url = ConstantsValue.CLOUD_SERVER_URL + "GetVerServlet";
		Log.d("requestResourceVersion", url);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d("requestResourceVersion", "onStart");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String response;
				// The body is decoded with the handler's charset. A null body gives null and a
				// decode error gives "". Both reach parseVerObj, and a null parse result shows the
				// network-error toast.
				try {
					response = responseBody == null ? null : new String(
							responseBody, getCharset());
				} catch (Exception e) {
					response = "";
					Log.e("requestResourceVersion", e.toString());
				}
				RspVerObj rspVerObj = NetworkResponseParser.parseVerObj(response);
				if (rspVerObj == null) {
					UIUtils.showToast(RscDownloadActivity.this, R.string.net_exception);
					updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
					return;
				}

				// Result 1 means proceed. The item and skin versions and URLs are saved first, so
				// m_Handler can read the skin entry once the item package is installed.
				if (rspVerObj.getResult() == 1) {
					updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);
					DownloadUtils.saveDownloadingItemRscInfo(rspVerObj.getItemRscVer(), rspVerObj.getItemRscUrl());
					DownloadUtils.saveDownloadingSkinRscInfo(rspVerObj.getSkinRscVer(), rspVerObj.getSkinRscUrl());
					// The item package URL becomes m_DownloadPath; m_Handler is handed to
					// downloadItemRsc along with the manager.
					m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + rspVerObj.getItemRscUrl();
					m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
					DownloadUtils.downloadItemRsc(RscDownloadActivity.this, rspVerObj.getItemRscVer(),
							rspVerObj.getItemRscUrl(), m_DownloadManager, m_Handler, true);
				} else {
					// Any other result shows the server's message and returns to STOP.
					UIUtils.showToast(RscDownloadActivity.this, rspVerObj.getMessage());
					updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				Log.d("requestResourceVersion", "onFailure");
				UIUtils.showToast(RscDownloadActivity.this, R.string.net_exception);
				updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
			}

			@Override
			public void onFinish() {
				Log.d("requestResourceVersion", "onFinish");
				super.onFinish();
				DialogManager.dismiss(m_DialogLoading);
			}
		});
	}

	@Override
	public void onDownloadStart(String savePath, long totalSize) {
		// When the state is already LOADING, as after resumeDownload, the start event is ignored
		// and the file-name label is not rewritten.
		if (m_DownloadState == ConstantsValue.DOWNLOAD_STATE_LOADING) {
			return;
		}

		Log.d("onDownloadStart", "onStart~~~~~~~~");
		updateDownloadState(ConstantsValue.DOWNLOAD_STATE_LOADING);
		m_TextViewFileDownloading.setText(DownloadUtils.getFileName(m_DownloadPath));
	}

	@Override
	public void onDownloadSuccess(String absolutePath) {
		// Only a file whose name matches the saved item or skin file name is accepted. Any other
		// file is deleted from the cache and ignored.
		String fileName = DownloadUtils.getFileName(absolutePath);
		String downloadingItemRscFileName = DownloadUtils.getDownloadingItemFileName();
		String downloadingSkinRscFileName = DownloadUtils.getDownloadingSkinFileName();
		if (!fileName.equals(downloadingItemRscFileName) && !fileName.equals(downloadingSkinRscFileName)) {
			Log.e("onDownloadSuccess", "Unknown downloaded file: " + absolutePath);
			FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
			return;
		}

		// A corrupt package gets the cancel-only failure dialog and is deleted.
		if (!FileUtils.isValidFile(ConstantsValue.CACHE_SAVE_PATH + fileName)) {
			showDownloadFailureDialog(false);
			FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
			return;
		}

		// PREPARE disables the button while the package is unzipped.
		updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE);
		m_TextViewProgress.setText("");
		m_ProgressBar.setProgress(100);

		// The item name is checked first, so if both saved names are equal the item path wins.
		if (fileName.equals(downloadingItemRscFileName)) {
			onDownloadItemRscSuccess(fileName);
		} else {
			onDownloadSkinRscSuccess(fileName);
		}
	}

	@Override
	public void onDownloadFinish(String filePath) {
		Log.d("onDownloadFinish", "onFinish~~~~~~~~" + filePath);
	}

	@Override
	public void onDownloadFailure(String errorString, String desc) {
		Log.e("onDownloadFailure", "onFailure:" + desc);
		showDownloadFailureDialog(true);
	}

	@Override
	public void onDownloading(String downloadPath, long totalSize, long fileOffset, long speed) {
		// A non-positive total is skipped, which avoids dividing by zero.
		if (totalSize <= 0) {
			Log.e("onDownloading", "Total size <= 0");
			return;
		}

		// 100 * fileOffset is a long product divided as a float. For example, 2,500,000 of
		// 10,000,000 bytes gives 25.0, shown as "25.0%" with the bar at 25.
		float percentage = (float) (100 * fileOffset) / totalSize;
		// A zero percentage is not drawn, so the label is not set to "0.0%".
		if (percentage == 0) {
			return;
		}

		String cacheSize = String.format(Locale.ENGLISH, "%.1f%%", percentage);
		m_TextViewProgress.setText(cacheSize);
		m_ProgressBar.setProgress((int) percentage);
	}

	private void showDownloadFailureDialog(boolean isNetworkError) {
		AlertDialog alertDialog;
		// For network errors, "retry later" keeps the partial file through cancelDownload(false)
		// and "cancel" deletes it. Any other failure offers only cancel. Neither dialog can be
		// dismissed without a choice.
		if (isNetworkError) {
			alertDialog = UIUtils.createAlertDialogBuilder(this)
					.setTitle(getString(R.string.load_failed))
					.setPositiveButton(getResources().getString(R.string.button_retry_later),
							(dialog, which) -> cancelDownload(false))
					.setNegativeButton(getResources().getString(R.string.button_cancel_download),
							(dialog, which) -> cancelDownload(true))
					.setCancelable(false).create();
		} else {
			alertDialog = UIUtils.createAlertDialogBuilder(this)
					.setTitle(getString(R.string.load_failed))
					.setPositiveButton(getResources().getString(R.string.button_cancel_download),
							(dialog, which) -> cancelDownload(true))
					.setCancelable(false).create();
		}
		alertDialog.show();
		UIUtils.decorateAlertDialog(alertDialog);
	}

	/**
	 * 下载完成
	 */
	private void onDownloadItemRscSuccess(final String fileName) {
		Log.d("downloadItemRscSuccess", "资源包下载完毕");
		m_TextViewProgress.setText(R.string.unzipping);
		updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE); // 设置为不能点击
		final Dialog dialog = UIUtils.createLoadingDialog(this, getString(R.string.unzipping));
		dialog.show();
		m_IsUnzipping = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When the pending item version is empty or equals the installed one, the unzip is
				// skipped and the success path runs.
				String currentItemRscVer = DownloadUtils.getCurrentItemRscVer();
				String downloadingItemRscVer = DownloadUtils.getDownloadingItemRscVer();
				if (downloadingItemRscVer.isEmpty() || downloadingItemRscVer.equals(currentItemRscVer)) {
					onSuccess(); // 无需解压缩
				} else {
					// Leftover folders named after the new version and "data_" plus the new
					// version are removed before unzipping into the cache directory.
					FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + downloadingItemRscVer);
					FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + "data_" + downloadingItemRscVer);
					ZipUtils zipUtils = new ZipUtils();
					if (!zipUtils.unzip(ConstantsValue.CACHE_SAVE_PATH + fileName,
							ConstantsValue.CACHE_SAVE_PATH)) {
						onError(getString(R.string.unzip_fail));
						return;
					}

					// 重命名文件夹
					File newFolder = new File(ConstantsValue.CACHE_SAVE_PATH, "data_" + DownloadUtils.getDownloadingItemRscVer());
					if (newFolder.exists()) {
						File oldFolder = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getCurrentItemRscVer());
						File targetFolder = new File(ConstantsValue.CACHE_SAVE_PATH, DownloadUtils.getDownloadingItemRscVer());
						// A failed rename removes data_<new> and reports the old version name.
						if (!FileUtils.renameFile(oldFolder, targetFolder)) {
							FileUtils.delete(newFolder);
							String prompt = String.format(getString(R.string.prompt_rename_file_failure),
									DownloadUtils.getCurrentItemRscVer());
							onError(prompt);
							return;
						}

						// 替换文件
						File[] list = newFolder.listFiles();
						if (list != null) {
							for (File file : list) {
								File targetFile = new File(targetFolder, file.getName());
								// The first file that cannot be replaced stops the copy;
								// data_<new> is deleted and the file name is reported.
								if (!FileUtils.replaceFile(file, targetFile)) {
									FileUtils.delete(newFolder);
									String prompt = String.format(getString(R.string.prompt_replace_file_failure),
											targetFile.getName());
									onError(prompt);
									return;
								}
							}
						}
						FileUtils.delete(newFolder);
					}
					// The folder for the old version is deleted only when an old version was
					// recorded.
					if (!currentItemRscVer.isEmpty()) {
						FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + currentItemRscVer);
					}

					// The new version is recorded. Images that differ from it are then queued when
					// delayed image download is on; otherwise the image downloader is stopped.
					DownloadUtils.saveCurrentItemRscVer(downloadingItemRscVer);
					if (AppInfoManager.isDelayDownloadImage()) {
						ImageDownloadManager.getInstance().addDownloadImageFileList(
								DishInfoManager.diffImageFilesFromVersion(downloadingItemRscVer));
					} else {
						ImageDownloadManager.getInstance().stopDownload();
					}
					onSuccess();
				}
			}

			// Runs on the UI thread. The completion message is handled by m_Handler only after
			// this runnable returns, and the flag covers that gap.
			private void onSuccess() {
				runOnUiThread(() -> {
					m_Handler.sendEmptyMessage(DownloadUtils.DOWNLOAD_ITEM_RSC_COMPLETED);
					m_IsSendingHandlerMsg = true;
					UIUtils.showToast(RscDownloadActivity.this, R.string.item_rsc_completed_download);
					onFinish();
				});
			}

			// On failure the zip and all saved downloading info are cleared, so the next attempt
			// starts with a fresh version request.
			private void onError(String prompt) {
				runOnUiThread(() -> {
					Log.e("downloadItemRscSuccess", prompt);
					showConfirmDialog(prompt);
					FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
					DownloadUtils.clearDownloadingInfo();
					onFinish();
				});
			}

			// Called only from inside the runOnUiThread lambdas, so its view updates run on the
			// main thread. It clears only the item entry and leaves the skin entry for m_Handler.
			private void onFinish() {
				DownloadUtils.saveDownloadingItemRscInfo("", "");
				updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
				dialog.dismiss();
				m_IsUnzipping = false;
			}
		}).start();
	}

	/**
	 * 皮肤下载完成
	 */
	private void onDownloadSkinRscSuccess(final String fileName) {
		Log.d("downloadSkinRscSuccess", "皮肤包下载完毕");
		m_TextViewProgress.setText(R.string.unzipping);
		updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PREPARE); // 设置为不能点击
		final Dialog dialog = UIUtils.createLoadingDialog(this, getString(R.string.unzipping));
		dialog.show();
		m_IsUnzipping = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String currentSkinRscVer = DownloadUtils.getCurrentSkinRscVer();
				String downloadingSkinRscVer = DownloadUtils.getDownloadingSkinRscVer();
				// When the pending skin version is empty or already installed, the unzip is
				// skipped.
				if (downloadingSkinRscVer.isEmpty() || downloadingSkinRscVer.equals(currentSkinRscVer)) {
					onSuccess(); // 无需解压
				} else {
					// The folder named after the new skin version is removed before unzipping. On
					// success the old skin folder is deleted and the new version recorded.
					FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + downloadingSkinRscVer);
					ZipUtils zipUtils = new ZipUtils();
					if (!zipUtils.unzip(ConstantsValue.CACHE_SAVE_PATH + fileName,
							ConstantsValue.CACHE_SAVE_PATH)) {
						onFailure();
					} else {
						if (!currentSkinRscVer.isEmpty()) {
							FileUtils.delete(ConstantsValue.CACHE_SAVE_PATH + currentSkinRscVer);
						}
						DownloadUtils.saveCurrentSkinRscVer(downloadingSkinRscVer);
						// After the skin changes, the security code is refreshed and the slideshow
						// is switched off when no slide is available.
						AppInfoManager.updateSecurityCode();
						if (!SlideManager.hasSlide()) {
							CommonUtils.setSlideOn(false);
						}
						onSuccess();
					}
				}
			}

			// On failure the zip is deleted, the state returns to STOP and a confirm dialog opens.
			private void onFailure() {
				runOnUiThread(() -> {
					Log.d("downloadSkinRscSuccess", "解压失败~~~~~~~~~");
					FileUtils.deleteZipFile(ConstantsValue.CACHE_SAVE_PATH + fileName);
					updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
					showConfirmDialog(getString(R.string.unzip_fail));
					onFinish();
				});
			}

			private void onSuccess() {
				runOnUiThread(() -> {
					m_Handler.sendEmptyMessage(DownloadUtils.DOWNLOAD_SKIN_RSC_COMPLETED);
					m_IsSendingHandlerMsg = true;
					UIUtils.showToast(RscDownloadActivity.this, R.string.skin_rsc_completed_download);
					onFinish();
				});
			}

			// The download state is not changed here. After success it stays PREPARE until
			// m_Handler completes, and onFailure has already set STOP.
			private void onFinish() {
                DownloadUtils.saveDownloadingSkinRscInfo("", "");
				dialog.dismiss();
				m_IsUnzipping = false;
			}
		}).start();
	}

	/**
	 * The back key is ignored, so the screen can be left only through settings, sign-out or a
	 * finished download.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity.
	 */
	private final Handler m_Handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case DownloadUtils.DOWNLOAD_ITEM_RSC_COMPLETED:
					// The skin package is skipped when its URL is empty, its version is already
					// installed or shouldDownloadSkinRsc declines it. Otherwise its URL is queued,
					// and onDownloadStart moves the state from STOP to LOADING.
					String skinRscUrl = DownloadUtils.getDownloadingSkinRscPath();
					String skinRscVer = DownloadUtils.getDownloadingSkinRscVer();
					if (skinRscUrl.isEmpty() || DownloadUtils.getCurrentSkinRscVer().equals(skinRscVer)
							|| !DownloadUtils.shouldDownloadSkinRsc(RscDownloadActivity.this, skinRscVer, skinRscUrl)) {
						didCompleteDownload(); // 无需下载皮肤包
					} else {
						m_DownloadPath = ConstantsValue.CLOUD_SERVER_URL + skinRscUrl;
						m_DownloadPath = DownloadUtils.validateDownloadPath(m_DownloadPath);
						m_DownloadManager.addHandler(m_DownloadPath);
					}
					break;

				case DownloadUtils.DOWNLOAD_SKIN_RSC_COMPLETED:
					didCompleteDownload();
					break;
			}

			// Cleared for every message, and false is returned.
			m_IsSendingHandlerMsg = false;
			return false;
		}
	});

	/**
	 * STOP resets the label, the bar and the icon. LOADING shows progress with the pause icon.
	 * PAUSE restores the download icon but keeps the progress. PREPARE only disables clicks.
	 */
	private void updateDownloadState(int downloadState) {
		m_DownloadState = downloadState;
		switch (downloadState) {
			case ConstantsValue.DOWNLOAD_STATE_STOP:
				m_ButtonDownload.setBackgroundResource(R.drawable.btn_download);
				m_TextViewProgress.setText("");
				m_ProgressBar.setProgress(0);
				m_ButtonDownload.setClickable(true);
				break;
			case ConstantsValue.DOWNLOAD_STATE_LOADING:
				m_TextViewProgress.setVisibility(View.VISIBLE);
				m_ButtonDownload
						.setBackgroundResource(R.drawable.download_pause);
				m_ButtonDownload.setClickable(true);
				break;
			case ConstantsValue.DOWNLOAD_STATE_PAUSE:
				m_ButtonDownload.setBackgroundResource(R.drawable.btn_download);
				m_ButtonDownload.setClickable(true);
				break;
			case ConstantsValue.DOWNLOAD_STATE_PREPARE:
				m_ButtonDownload.setClickable(false);
				break;
		}
	}

	/**
	 * When the local file server is enabled, resources are packaged before the screen quits.
	 */
	private void didCompleteDownload() {
		if (CommonUtils.isLocalFileServerEnabled()) {
			packageResource();
		} else {
			clearUpAndQuit();
		}
	}

	/**
	 * Both saved downloading entries are cleared. The app is updated, then MainActivity opens with
	 * CLEAR_TOP and this activity finishes.
	 */
	private void clearUpAndQuit() {
		FileUtils.clearUpAfterUpdate();
		DownloadUtils.saveDownloadingSkinRscInfo("", "");
		DownloadUtils.saveDownloadingItemRscInfo("", "");
		EasyOrder.getInstance().update();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, ConstantsValue.CODE_START_PAGE, this);
		overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		finish();
	}

	@Override
	protected void onPause() {
		// Any running download is paused when the screen is left; onResume may then offer to
		// continue it.
		pauseDownload();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	private void pauseDownload() {
		if (m_DownloadState == ConstantsValue.DOWNLOAD_STATE_LOADING) {
			m_DownloadManager.pauseHandler(m_DownloadPath);
			updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PAUSE);
		}
	}

	private void cancelDownload(boolean isRemoveDownloadingFile) {
		cancelDownload(isRemoveDownloadingFile, true);
	}

	/**
	 * The manager handler is always dropped. With removal, the path and temp file are cleared, the
	 * version info is cleared when clearVerInfo is set, and the state becomes STOP.
	 */
	private void cancelDownload(boolean isRemoveDownloadingFile, boolean clearVerInfo) {
		m_DownloadManager.deleteHandler(m_DownloadPath);
		if (isRemoveDownloadingFile) {
			if (clearVerInfo) {
				DownloadUtils.saveDownloadingSkinRscInfo("", "");
				DownloadUtils.saveDownloadingItemRscInfo("", "");
			}
			m_DownloadPath = "";
			DownloadUtils.deleteTempDownloadFile();
			updateDownloadState(ConstantsValue.DOWNLOAD_STATE_STOP);
		} else {
			// Without removal, the paused look is shown but the state is forced to STOP. The next
			// click then goes through the STOP branch and continues the saved download.
			updateDownloadState(ConstantsValue.DOWNLOAD_STATE_PAUSE);
			m_DownloadState = ConstantsValue.DOWNLOAD_STATE_STOP;
		}
	}

	private void checkContinueDownload() {
		// A prompt opens only when the screen is idle and no unzip, pending handler message or
		// dialog is in progress.
		if (m_DownloadState == ConstantsValue.DOWNLOAD_STATE_STOP && !m_IsUnzipping
				&& !m_IsSendingHandlerMsg && !m_IsShowingDialog) {
			if (DownloadUtils.isDownloadingFile()) {
				// For an unfinished download the saved path is adopted. Confirming then continues
				// it through the STOP branch, and cancelling deletes it with its version info.
				m_DownloadPath = DownloadUtils.getDownloadingRscPath();
				String hint = getString(R.string.has_uncompleted_download);
				AlertDialog alertDialog = UIUtils.createAlertDialogBuilder(this)
						.setTitle(hint)
						.setPositiveButton(getResources().getString(R.string.confirm),
								(dialog, which) -> {
									onClickDownloadButton();
									m_IsShowingDialog = false;
								})
						.setNegativeButton(getResources().getString(R.string.cancel),
								(dialog, which) -> {
									cancelDownload(true);
									m_IsShowingDialog = false;
								})
						.setCancelable(false).create();
				alertDialog.show();
				UIUtils.decorateAlertDialog(alertDialog);
			} else {
				// With nothing pending, confirming starts a fresh version request.
				UIUtils.showConfirmDialog(this, getString(R.string.prompt_start_download_rsc),
						(dialog, which) -> {
							onClickDownloadButton();
							m_IsShowingDialog = false;
						});
			}
			m_IsShowingDialog = true;
		}
	}

	private void packageResource() {
		Dialog dialog = UIUtils.createLoadingDialog(this, getString(R.string.prompt_packaging_files));
		dialog.show();
		// Packaging runs on a worker thread. If it fails, the local file server is disabled and
		// stopped, and the screen quits either way.
		new Thread(() -> {
			boolean success = FileUtils.packageResource();
			runOnUiThread(() -> {
				dialog.dismiss();
				if (!success) {
					CommonUtils.setLocalFileServerEnabled(false);
					ServerManager.getInstance().safeStopServer();
				}
				clearUpAndQuit();
			});
		}).start();
	}

	private void showConfirmDialog(String message) {
		// The flag stays set until the dialog's button is pressed.
		m_IsShowingDialog = true;
		UIUtils.showConfirmDialog(this, message, (dialog, which) -> m_IsShowingDialog = false);
	}
}
