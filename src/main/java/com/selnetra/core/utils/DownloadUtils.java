/*
 * Keeps resource-update state in two preference files: one holds the version and relative path of
 * the item and skin packages being downloaded, plus a set of pending image file names; the other
 * holds the versions currently installed. downloadItemRsc and shouldDownloadSkinRsc compare an
 * offered version with the installed one, and clear the pending entry when there is nothing to
 * fetch. getDownloadingRscPath later turns a pending path into a URL, preferring the item package
 * over the skin. Every URL passes through validateDownloadPath, which may swap the host for a
 * local update server. clearDevice wipes both files, the activation flag and the cache directory.
 */
package com.selnetra.core.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.ImageDownloadManager;
import com.pddstudio.preferences.encrypted.EncryptedPreferences;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

public class DownloadUtils {
    /**
     * Preference file and keys for the download in progress; an empty string marks an entry as not
     * pending, which isDownloadingFile relies on.
     */
    private static final String PREF_FILE_DOWNLOADING_RSC = "downloading_rsc";
    private static final String PREF_KEY_DOWNLOADING_ITEM_VER = "item_ver";
    private static final String PREF_KEY_DOWNLOADING_ITEM_PATH = "item_url";
    private static final String PREF_KEY_DOWNLOADING_SKIN_VER = "skin_ver";
    private static final String PREF_KEY_DOWNLOADING_SKIN_PATH = "skin_url";
    private static final String PREF_KEY_DOWNLOADING_IMAGES = "imageList";
    /**
     * The installed-version file name and its item key are the same string; keys are looked up
     * inside the file, so the two do not clash.
     */
    private static final String PREF_FILE_CURRENT_RSC_VER = "verSion";
    private static final String PREF_KEY_CURRENT_ITEM_VER = "verSion";
    private static final String PREF_KEY_CURRENT_SKIN_VER = "newestSkinVerSion";
    /**
     * Plain preference file that isAccountActive migrates the flag out of; the same key name is
     * reused in encrypted preferences.
     */
    private static final String PREF_FILE_REGISTRATION = "register";
    private static final String PREF_KEY_REGISTRATION = "isReg";

    /**
     * Message what-codes sent to the caller's handler; of the two, only the item code is sent from
     * this class.
     */
    public static final int DOWNLOAD_ITEM_RSC_COMPLETED = 8001;
    public static final int DOWNLOAD_SKIN_RSC_COMPLETED = 8002;

    /**
     * Download item resource, asking the user for confirmation unless forced.
     *
     * @param context       Context descriptor
     * @param handler       Handler which will be passed the status of download processed.
     * @param newItmVer     New version of item resource going to be downloaded
     * @param newItmUrl     Url of new item resource going to be downloaded
     * @param forceDownload true, if download will be performed without confirmation from user
     */
    public static void downloadItemRsc(Context context, String newItmVer, String newItmUrl,
                                       BBDownloadManager downloadManager, Handler handler,
                                       boolean forceDownload) {

        // Joins the cloud server base with the relative path, then lets validateDownloadPath
        // redirect it; both the forced and the confirmed branches below queue this same URL.
        String strUrl = validateDownloadPath(ConstantsValue.CLOUD_SERVER_URL + newItmUrl);
        // Nothing offered: clear the pending item entry so isDownloadingFile stops reporting it,
        // tell the user, and still send the completed message so the caller's flow moves on.
        if (StrUtils.isEmptyStr(newItmVer) || StrUtils.isEmptyStr(newItmUrl)) {
            saveDownloadingItemRscInfo("", "");
            UIUtils.showToast(context, R.string.no_cymi_resource);
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_ITEM_RSC_COMPLETED));
            return;
        }

        // Exact string equality decides whether the package is current, so "1.0" and "1.00" count
        // as different versions and trigger a download.
        String currItemVer = getCurrentItemRscVer();
        if (currItemVer.equals(newItmVer)) {
            saveDownloadingItemRscInfo("", "");
            UIUtils.showToast(context, R.string.newest_cymi_ver);
            handler.sendMessage(handler.obtainMessage(DOWNLOAD_ITEM_RSC_COMPLETED));
            return;
        }
        // A forced download skips the dialog; otherwise the dialog cannot be dismissed without a
        // button, and only the confirm button queues the URL.
        if (forceDownload)
            downloadManager.addHandler(strUrl);
        else {
            AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(context);

            builder.setMessage(R.string.tip_item_rsc_download);
            builder.setCancelable(false);
            // Cancel behaves like the no-update cases above: clears the pending item info and
            // signals completion.
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                saveDownloadingItemRscInfo("", "");
                handler.sendMessage(handler.obtainMessage(DOWNLOAD_ITEM_RSC_COMPLETED));
            });
            builder.setPositiveButton(R.string.confirm, (dialog, which) ->
                    downloadManager.addHandler(strUrl));
            UIUtils.decorateAlertDialog(builder.show());
        }
    }

    /**
     * Return whether downloading skin resource should be performed
     *
     * @param context   Context descriptor
     * @param newSkinVer New version of skin resource going to be downloaded
     * @param newSkinUrl Url of new skin resource going to be downloaded
     * @return true, if downloading skin resource will be performed automatically.
     */
    public static boolean shouldDownloadSkinRsc(Context context, String newSkinVer, String newSkinUrl) {
        // Starts nothing itself; it only clears the pending skin entry and returns false when
        // nothing new is offered, leaving the caller to start the download when it returns true.
        if (StrUtils.isEmptyStr(newSkinVer) || StrUtils.isEmptyStr(newSkinUrl)) {
            saveDownloadingSkinRscInfo("", "");
            UIUtils.showToast(context, R.string.no_skin_resource);
            return false;
        } else {
            String currSkinVer = getCurrentSkinRscVer();
            if (currSkinVer.equals(newSkinVer)) {
                saveDownloadingSkinRscInfo("", "");
                UIUtils.showToast(context, R.string.newest_skin_ver);
                return false;
            }
        }

        return true;
    }


    public static String validateDownloadPath(String filePath) {
        String path = filePath;

        if (!CommonUtils.isLocalFileServerEnabled()) {
            if (CommonUtils.isLocalUpdateEnabled()) {
                String ip = CommonUtils.getFileServerIP();

                if (!ip.isEmpty()) {
                    // getName keeps only the text after the last '/', dropping the scheme, host
                    // and directories of the cloud URL.
                    String file = new File(path).getName();
                    path = "http://" + ip + ":7080/download/" + file;
                }
            }
        }

        return path;
    }

    /**
     * Get host downloading item resource version.
     *
     * @return Item resource version.
     */
    public static String getDownloadingItemRscVer() {
        // Returns "" when nothing was recorded; the other pending getters below use the same
        // default.
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE)
                .getString(PREF_KEY_DOWNLOADING_ITEM_VER, "");
    }

    /**
     * Get relative path of downloading item resource.
     *
     * @return Url path of item resource.
     */
    public static String getDownloadingItemRscPath() {
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE)
                .getString(PREF_KEY_DOWNLOADING_ITEM_PATH, "");
    }

    /**
     * Get skin resource version which is be downloading now.
     *
     * @return Skin resource version.
     */
    public static String getDownloadingSkinRscVer() {
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE)
                .getString(PREF_KEY_DOWNLOADING_SKIN_VER, "");
    }

    /**
     * Get relative path of downloading skin resource.
     *
     * @return Url path of skin resource.
     */
    public static String getDownloadingSkinRscPath() {
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE)
                .getString(PREF_KEY_DOWNLOADING_SKIN_PATH, "");
    }

    /**
     * Passing two empty strings marks the item as not pending; apply writes to disk
     * asynchronously, but reads in this process see the new values at once.
     */
    public static void saveDownloadingItemRscInfo(String itemVer, String itemUrl) {
        SharedPreferences.Editor editor =
                getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_VER, itemVer);
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_PATH, itemUrl);
        editor.apply();
    }

    /**
     * Same contract as the item variant, for the skin package.
     */
    public static void saveDownloadingSkinRscInfo(String skinVer, String skinUrl) {
        SharedPreferences.Editor editor =
                getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_VER, skinVer);
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_PATH, skinUrl);
        editor.apply();
    }

    /**
     * Resets both pending entries but leaves the pending image set untouched; clearDevice clears
     * the whole file instead.
     */
    public static void clearDownloadingInfo() {
        SharedPreferences.Editor editor =
                getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_VER, "");
        editor.putString(PREF_KEY_DOWNLOADING_SKIN_PATH, "");
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_VER, "");
        editor.putString(PREF_KEY_DOWNLOADING_ITEM_PATH, "");
        editor.apply();
    }

    /**
     * The returned set must not be changed in place, as SharedPreferences requires; build a new
     * set and pass it to setDownloadingImageFiles.
     */
    public static Set<String> getDownloadingImageFiles() {
        return getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE)
                .getStringSet(PREF_KEY_DOWNLOADING_IMAGES, new HashSet<>());
    }

    public static void setDownloadingImageFiles(Set<String> imageFiles) {
        SharedPreferences.Editor editor =
                getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE).edit();
        editor.putStringSet(PREF_KEY_DOWNLOADING_IMAGES, imageFiles);
        editor.apply();
    }

    /**
     * Stores the installed item version that downloadItemRsc compares against.
     */
    public static void saveCurrentItemRscVer(String currItemVer) {
        SharedPreferences.Editor editor =
                getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_CURRENT_ITEM_VER, currItemVer);
        editor.apply();
    }

    /**
     * Get host current item resource version
     *
     * @return Item resource version.
     */
    public static String getCurrentItemRscVer() {
        // "" when none is saved, so any non-empty offered version counts as new.
        return getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER, Context.MODE_PRIVATE)
                .getString(PREF_KEY_CURRENT_ITEM_VER, "");
    }

    public static void saveCurrentSkinRscVer(String currSkinVer) {
        SharedPreferences.Editor editor =
                getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_KEY_CURRENT_SKIN_VER, currSkinVer);
        editor.apply();
    }

    /**
     * Get host current skin resource version
     *
     * @return Skin resource version which is be used.
     */
    public static String getCurrentSkinRscVer() {
        return getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER, Context.MODE_PRIVATE)
                .getString(PREF_KEY_CURRENT_SKIN_VER, "");
    }

    /**
     * Once the fallback branch has written the flag to encrypted storage, contains is true and the
     * branch never runs again; a flag absent from both stores yields false and stores false.
     */
    public static boolean isAccountActive() {
        // Read the encrypted activation state; otherwise migrate it from the plain preference file.
        if (EncryptedPreferences.getSingletonInstance()
                .contains(PREF_KEY_REGISTRATION))
            return CipherUtils.getEncryptedBoolean(PREF_KEY_REGISTRATION, false);
        else {
            boolean bValid = getApplication().getSharedPreferences(PREF_FILE_REGISTRATION, Context.MODE_PRIVATE)
                    .getBoolean(PREF_KEY_REGISTRATION, false);

            getApplication().getSharedPreferences(PREF_FILE_REGISTRATION, Context.MODE_PRIVATE)
                    .edit()
                    .remove(PREF_KEY_REGISTRATION)
                    .apply();
            setAccountActive(bValid);

            return bValid;
        }
    }

    public static void setAccountActive(boolean active) {
        CipherUtils.setEncryptedBoolean(PREF_KEY_REGISTRATION, active);
    }

    /**
     * Stops image downloads first, then clears installed versions, pending downloads and the
     * activation flag, unregisters the device and empties the cache directory.
     */
    public static void clearDevice() {
        ImageDownloadManager.getInstance().stopDownload();
        // Clear current version which saved in file.
        getApplication().getSharedPreferences(PREF_FILE_CURRENT_RSC_VER, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();

        // Clear temporary downloading resource url paths.
        getApplication().getSharedPreferences(PREF_FILE_DOWNLOADING_RSC, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();

        // Clear registration information.
        setAccountActive(false);

        // Unregister the device.
        CommonUtils.unregisterDevice();

        // Only the directory's contents are deleted; the existence check skips the call when the
        // directory was never created.
        File downloadDir = new File(ConstantsValue.CACHE_SAVE_PATH);
        if (downloadDir.exists())
            FileUtils.deleteFilesInDirectory(downloadDir);
    }

    /**
     * Every preference access goes through the application singleton, so these methods need no
     * Context but require that instance to exist.
     */
    private static Application getApplication() {
        return EasyOrder.getInstance();
    }

    /**
     * True if either pending path is non-empty; the pending versions are not checked.
     */
    public static boolean isDownloadingFile() {
        return !StrUtils.isEmptyStr(getDownloadingItemRscPath())
                || !StrUtils.isEmptyStr(getDownloadingSkinRscPath());
    }

    /**
     * The item package takes priority: with both pending, the skin URL is returned only after the
     * item path has been cleared. Returns "" when nothing is pending.
     */
    public static String getDownloadingRscPath() {
        String itemPath = getDownloadingItemRscPath();

        if (!StrUtils.isEmptyStr(itemPath))
            return validateDownloadPath((ConstantsValue.CLOUD_SERVER_URL + itemPath));

        String skinPath = getDownloadingSkinRscPath();
        if (!StrUtils.isEmptyStr(skinPath))
            return validateDownloadPath((ConstantsValue.CLOUD_SERVER_URL + skinPath));

        return "";
    }

    /**
     * Last path segment, e.g. "rsc/items.zip" gives "items.zip"; an empty path gives "".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String getDownloadingItemFileName() {
        return getFileName(getDownloadingItemRscPath());
    }

    public static String getDownloadingSkinFileName() {
        return getFileName(getDownloadingSkinRscPath());
    }

    /**
     * Removes partial files ending in ".download" from the cache directory; listFiles returns null
     * when the directory is missing or unreadable, hence the check.
     */
    public static void deleteTempDownloadFile() {
        FilenameFilter filter = (dir, name) -> name.endsWith(".download");
        File[] files = new File(ConstantsValue.CACHE_SAVE_PATH).listFiles(filter);
        if (files != null) {
            for (File file : files)
                FileUtils.delete(file);
        }
    }
}
