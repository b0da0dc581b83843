package com.selnetra.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.ImageDownloadManager;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载工具类, e.g 获取正在下载的文件路径
 */
public class DownloadUtils {

    /**
     * Message codes for the handler. This class sends DOWNLOAD_ITEM_RSC_COMPLETED whenever the
     * item step ends without queuing a download.
     */
    public static final int DOWNLOAD_ITEM_RSC_COMPLETED = 8001;
    public static final int DOWNLOAD_SKIN_RSC_COMPLETED = 8002;

    // The prefer file to save this flag.
    private static final String PREF_FILE_REGISTRATION = "register";

    // The key for this flag is in the prefer file above.
    private static final String PREF_KEY_REGISTRATION = "isReg";

    // The prefer file to save the current version string of slot.
    private static final String PREF_FILE_CURRENT_RSC_VER = "verSion";

    // The key for the current item resource version string.
    private static final String PREF_KEY_CURRENT_ITEM_VER = "verSion";

    // The key for the current skin resource version string.
    private static final String PREF_KEY_CURRENT_SKIN_VER = "newestSkinVerSion";

    // The prefer file to save versions for resourceifles which is being downloading.
    private static final String PREF_FILE_DOWNLOADING_RSC = "downloading_rsc";

    // The key for file path of the downloading resource for item.
    private static final String PREF_KEY_DOWNLOADING_ITEM_PATH = "item_url";

    // The key for file path of the downloading resource for skin.
    private static final String PREF_KEY_DOWNLOADING_SKIN_PATH = "skin_url";

    // The key for version of downloading item resource.
    private static final String PREF_KEY_DOWNLOADING_ITEM_VER = "item_ver";

    // The key for version of downloading skin resource.
    private static final String PREF_KEY_DOWNLOADING_SKIN_VER = "skin_ver";

    // The key for image file list of downloading skin resource.
    private static final String PREF_KEY_DOWNLOADING_IMAGES = "imageList";

    /**
     * Download item resource for a slot.
     * @param context The context of activity.
     * @param version The version code of item.
     * @param itemFilePath The file path of item resource.
     * @param downloadManager The download manager.
     * @param handler The handler to deal with file downloading completion.
     * @param skipConfirmDlg Whether to start downloading directly without asking the user.
     */
    public static void downloadItemRsc(Context context, String version, String itemFilePath,
                                       BBDownloadManager downloadManager, Handler handler,
                                       boolean skipConfirmDlg) {
        // Convert to complete URL address.
        String fullDownloadPath = validateDownloadPath(ConstantsValue.CLOUD_SERVER_URL +
                itemFilePath);

        // With no version or path there is nothing to fetch. The downloading record is cleared,
        // and the handler still gets the completion message so that whatever waits on it can move
        // on.
        if (StrUtils.isEmptyStr(version) || StrUtils.isEmptyStr(itemFilePath)) {
            // There is no item file to download.
            saveDownloadingItemRscInfo("", "");
            UIUtils.showToast(context, R.string.no_cymi_resource);
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_ITEM_RSC_COMPLETED));
        }
        else if (DownloadUtils.getCurrentItemRscVer().equals(version)) {
            // Without updated resource file.
            saveDownloadingItemRscInfo("", "");
            UIUtils.showToast(context, R.string.newest_cymi_ver);
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_ITEM_RSC_COMPLETED));
        }
        else {
            if (!skipConfirmDlg) {
                AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(context);
                builder.setMessage(R.string.tip_item_rsc_download);
                // Back and outside touches do not dismiss the dialog, so the user must pick one of
                // the two buttons.
                builder.setCancelable(false);
                // Cancelling sends the same completion message as the no-download branches above.
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Cancel the downloading, do not start it.
                    saveDownloadingItemRscInfo("", "");
                    handler.sendMessage(handler.obtainMessage(DOWNLOAD_ITEM_RSC_COMPLETED));
                });
                // Confirming only queues the URL; no completion message is sent from here.
                builder.setPositiveButton(R.string.confirm, (dialog, which) ->
                        downloadManager.addHandler(fullDownloadPath));
                UIUtils.decorateAlertDialog(builder.show());
            }
            else {
                downloadManager.addHandler(fullDownloadPath);
            }
        }
    }

    /**
     * Check if we should download the skin resource of a slot.
     * @param context The context of activity.
     * @param version The version code of the skin.
     * @param skinFilePath The file path of skin resource.
     * @return True for yes, false for no.
     */
    public static boolean shouldDownloadSkinRsc(Context context, String version, String skinFilePath) {
        // Unlike downloadItemRsc, this only decides: it starts nothing and sends no message. The
        // skin record is cleared whenever the answer is false.
        if (StrUtils.isEmptyStr(version) || StrUtils.isEmptyStr(skinFilePath)) {
            // There is no skin file.
            saveDownloadingSkinRscInfo("", "");
            UIUtils.showToast(context, R.string.no_skin_resource);
            return false;
        }

        if (DownloadUtils.getCurrentSkinRscVer().equals(version)) {
            // Without skin resource update.
            saveDownloadingSkinRscInfo("", "");
            UIUtils.showToast(context, R.string.newest_skin_ver);
            return false;
        }
        return true;
    }

    /**
     * Validate file path to use the local file server.
     * @param fullPath The full file path with complete URL.
     * @return The corresponding path in the local file server, if the update server is local.
     * It will be the fullPath if the server setting is cloud.
     */
    public static String validateDownloadPath(String fullPath) {
        // The URL is rewritten only when the local file server is off and local update is on. If
        // no server IP is stored, the URL is kept as is.
        if (!CommonUtils.isLocalFileServerEnabled() && CommonUtils.isLocalUpdateEnabled()) {
            String serverIP = CommonUtils.getFileServerIP();
            if (serverIP.length() == 0) {
                return fullPath;
            }
            // Download the file by name from the local server's download service on port 7080.
            fullPath = "http://" + serverIP + ":7080/download/" + (new File(fullPath)).getName();
        }
        return fullPath;
    }

    /**
     * Get the version of the item resource file which is being downloaded.
     * @return The item resource version, empty if none.
     */
    public static String getDownloadingItemRscVer() {
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC,
                Context.MODE_PRIVATE).getString(PREF_KEY_DOWNLOADING_ITEM_VER, "");
    }

    /**
     * Get the file path for the resource file of a slot type (plant/animal)
     * which is being downloaded, for the item file.
     * @return The item file absolute path.
     */
    public static String getDownloadingItemRscPath() {
        // The stored value is appended to ConstantsValue.CLOUD_SERVER_URL by
        // getDownloadingRscPath.
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC,
                Context.MODE_PRIVATE).getString(PREF_KEY_DOWNLOADING_ITEM_PATH, "");
    }

    /**
     * Get the version of the skin resource file which is being downloaded.
     * @return The skin resource version, empty if none.
     */
    public static String getDownloadingSkinRscVer() {
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC,
                Context.MODE_PRIVATE).getString(PREF_KEY_DOWNLOADING_SKIN_VER, "");
    }

    /**
     * Get the file path for the resource file of a slot type (plant/animal)
     * which is being downloaded, for the skin file.
     * @return The skin file absolute path.
     */
    public static String getDownloadingSkinRscPath() {
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC,
                Context.MODE_PRIVATE).getString(PREF_KEY_DOWNLOADING_SKIN_PATH, "");
    }

    /**
     * Save the version and file path of the downloading item resource which is about to be downloaded.
     * Always be an empty string after finishing the downloading job for either success or failure.
     * Likely to clear the skin resource information from downloading it.
     * @param version The version code of item file.
     * @param path The file path of item.
     */
    public static void saveDownloadingItemRscInfo(String version, String path) {
        SharedPreferences.Editor editor = getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_VER, version);
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_PATH, path);
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // reads right after this call already see the new values.
        editor.apply();
    }

    /**
     * Save the version and file path of the downloading skin resource which is about to be downloaded.
     * Always be an empty string after finishing the downloading job for either success or failure.
     * Likely to clear the item resource information from downloading it.
     * @param version The version code of skin file.
     * @param path The file path of skin.
     */
    public static void saveDownloadingSkinRscInfo(String version, String path) {
        SharedPreferences.Editor editor = getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_VER, version);
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_PATH, path);
        editor.apply();
    }

    /**
     * Clear the information of downloading file from preferences.
     */
    public static void clearDownloadingInfo() {
        // The four keys are blanked instead of removed, so reads get "" either way. The image file
        // set is left as it is.
        SharedPreferences.Editor editor = getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_VER, "");
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_PATH, "");
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_VER, "");
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_PATH, "");
        editor.apply();
    }

    /**
     * Get the image file list for the downloading skin.
     * It will be empty if there is no such a file.
     * @return The image file name set.
     */
    public static Set<String> getDownloadingImageFiles() {
        // Android asks callers not to modify the set it returns; copy it before changing it.
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE)
                .getStringSet(PREF_KEY_DOWNLOADING_IMAGES, new HashSet<String>());
    }

    /**
     * Set the image file list for downloading skin resource.
     * @param files The image file set of the skin.
     */
    public static void setDownloadingImageFiles(Set<String> files) {
        SharedPreferences.Editor editor = getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC,
                Context.MODE_PRIVATE).edit();
        // Pass a fresh set, not one returned by getDownloadingImageFiles and then edited.
        editor.putStringSet(PREF_KEY_DOWNLOADING_IMAGES, files);
        editor.apply();
    }

    /**
     * Save the current version of resource code for the slot(plant/animal).
     * @param ver The version string.
     */
    public static void saveCurrentItemRscVer(String ver) {
        // The file name and the key are both "verSion". Renaming either one makes earlier saved
        // versions unreadable, and the next check then sees any version as new.
        SharedPreferences.Editor editor = getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER,
                Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_CURRENT_ITEM_VER, ver);
        editor.apply();
    }

    /**
     * Return the current later version of an item resource.
     * @return The version code string.
     */
    public static String getCurrentItemRscVer() {
        return getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER,
                Context.MODE_PRIVATE).getString(PREF_KEY_CURRENT_ITEM_VER, "");
    }

    /**
     * Save the current resource version of a slot(plant/animal),
     * prepared for detecting whether the resource is newest or not.
     * @param ver The version string to save.
     */
    public static void saveCurrentSkinRscVer(String ver) {
        SharedPreferences.Editor editor = getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER,
                Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_CURRENT_SKIN_VER, ver);
        editor.apply();
    }

    /**
     * Return the current newest version of a skin resource.
     * @return The version code string.
     */
    public static String getCurrentSkinRscVer() {
        return getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER,
                Context.MODE_PRIVATE).getString(PREF_KEY_CURRENT_SKIN_VER, "");
    }

    /**
     * Check whether the account is activated or not.
     * @return True for yes, false for no.
     */
    public static boolean isAccountActive() {
        EncryptedPreferences prefs = EncryptedPreferences.getSingletonInstance();
        // Once the encrypted store holds the flag, the plain preference is no longer read.
        if (prefs.contains(PREF_KEY_REGISTRATION)) {
            return CipherUtils.getEncryptedBoolean(PREF_KEY_REGISTRATION, false);
        }
        else {
            // Move the flag from plain preferences into encrypted preferences.
            boolean isRegistered = getApplication().getSharedPreferences(PREF_FILE_REGISTRATION, Context.MODE_PRIVATE)
                    .getBoolean(PREF_KEY_REGISTRATION, false);
            // The plain copy is removed, and the value is re-saved through setAccountActive even
            // when false. When neither store has the flag, the account reads as inactive.
            getApplication().getSharedPreferences(PREF_FILE_REGISTRATION, Context.MODE_PRIVATE)
                    .edit().remove(PREF_KEY_REGISTRATION).apply();// remove it from Preferences.
            setAccountActive(isRegistered);
            return isRegistered;
        }
    }

    /**
     * Set the account activated state to local preferences.
     * @param isActive True for active, false otherwise.
     */
    public static void setAccountActive(boolean isActive) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_REGISTRATION, isActive);
    }

    /**
     * Delete all settings which are related to current slot, including:
     * 1. Delete the resource version preference files.
     * 2. Reset the account state and unregister the device.
     * 3. Delete all files in the cache directory.
     */
    public static void clearDevice() {
        // Image downloads are stopped before the cache directory is emptied below.
        ImageDownloadManager.getInstance().stopDownload();
        // Delete preference files.
        getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER, Context.MODE_PRIVATE).edit().clear().apply();
        getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit().clear().apply();

        setAccountActive(false);
        CommonUtils.unregisterDevice();
        // Delete cached files.
        File dirFile = new File(ConstantsValue.CACHE_SAVE_PATH);
        // Only the directory's contents are deleted; the directory itself stays.
        if (dirFile.exists()) {
            FileUtils.deleteFilesInDirectory(dirFile);
        }
    }

    /**
     * The method is used to get the application instance.
     * @return The application instance.
     */
    private static Application getApplication() {
        return EasyOrder.getInstance();
    }

    /**
     * Check whether there is any files which is being downloaded or not.
     * @return True for yes, false for no.
     */
    public static boolean isDownloadingFile() {
        // A download counts as running when either stored path is non-empty; versions are not
        // checked.
        return !StrUtils.isEmptyStr(getDownloadingItemRscPath())
                || !StrUtils.isEmptyStr(getDownloadingSkinRscPath());
    }

    /**
     * Return the path(complete URL) of the item file, or else the skin file,
     * which is being downloaded.
     * @return The file path of item or skin file, empty if none.
     */
    public static String getDownloadingRscPath() {
        String path = getDownloadingItemRscPath();
        // The item file takes priority; the skin path is returned only when no item path is
        // stored. Both get the same URL prefix and local-server rewrite as downloadItemRsc.
        if (!StrUtils.isEmptyStr(path)) {
            return validateDownloadPath(ConstantsValue.CLOUD_SERVER_URL + path);
        }
        else {
            path = getDownloadingSkinRscPath();
            if (!StrUtils.isEmptyStr(path)) {
                return validateDownloadPath(ConstantsValue.CLOUD_SERVER_URL + path);
            }
        }
        return "";
    }

    public static String getFileName(String downloadUrl) {
        // Returns the last path segment, e.g. "item_2.zip". An empty path gives "".
        return new File(downloadUrl).getName();
    }

    /**
     * Return the file name of item file which is being downloaded.
     * @return The file name, empty if none.
     */
    public static String getDownloadingItemFileName() {
        return getFileName(getDownloadingItemRscPath());
    }

    /**
     * Return the file name of skin file which is being downloaded.
     * @return The file name, empty if none.
     */
    public static String getDownloadingSkinFileName() {
        return getFileName(getDownloadingSkinRscPath());
    }

    /**
     * Delete the temporary ".download" files in the cache directory.
     */
    public static void deleteTempDownloadFile() {
        File dirFile = new File(ConstantsValue.CACHE_SAVE_PATH);
        FilenameFilter fileFilter = (dir, name) -> name.endsWith(".download");
        // listFiles returns null when the directory is missing or cannot be read, hence the check
        // below.
        File[] files = dirFile.listFiles(fileFilter);
        if (files != null) {
            for (File cacheFile : files) {
                FileUtils.delete(cacheFile);
            }
        }
    }
}
