/*
 * Static file helpers for the app: reading text and bytes, writing bytes to content URIs, keeping
 * settings and lists as Java-serialized objects at fixed ConstantsValue paths, importing images
 * and videos from content URIs, zipping resource folders and deleting trees. Every typed load/save
 * pair goes through loadObject and saveObject, so the stored classes must stay readable by Java
 * serialization between app versions. Importing a video copies the stream to a local file, takes a
 * frame from it with MediaMetadataRetriever, and writes a large and a small preview PNG from that
 * frame, in that order. The only shared value is BUFFER_SIZE; the class keeps no other state
 * between calls.
 */
package com.selnetra.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.ItemSalesCount;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ErrorLogManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FileUtils {
    /**
     * Chunk size in bytes (4 KiB) for every stream copy loop in this class; writeBytesToUri also
     * splits its array into chunks of this size.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * 加载本地图片并设置给ImageView
     *
     * @param imageView      要设置图片的ImageView
     * @param imagePath      图片文件路径
     * @param reqWidth       请求的宽度
     * @param reqHeight      请求的高度
     * @return 返回加载的Bitmap对象（如果加载失败则返回null）
     */
    public static Bitmap loadLocalImage(ImageView imageView,
                                        String imagePath,
                                        int reqWidth,
                                        int reqHeight)
    {
        // 检查文件是否存在
        File file = new File(imagePath);
        // Only a directory is rejected here; a missing file is left to the decode step below. Both
        // failure paths show the same placeholder drawable and return null.
        if (file.isDirectory()) {
            imageView.setImageResource(R.drawable.no_dish_image_s);
            return null;
        }

        // 加载并压缩图片
        Bitmap imgThumb = ImageUtils.decodeSampledBitmapFromFile(
                imagePath,
                reqWidth,
                reqHeight
        );
        // A null bitmap from ImageUtils means the decode failed, so the view gets the placeholder
        // rather than being left with an older image.
        if (imgThumb == null) {
            imageView.setImageResource(R.drawable.no_dish_image_s);
            return null;
        }

        // 设置到ImageView
        imageView.setImageBitmap(imgThumb);
        return imgThumb;
    }

    /**
     * 读取文件内容为字符串
     *
     * @param filePath 文件路径
     * @return 文件内容字符串，读取失败返回null
     */
    public static String readFileContent(String filePath) {
        return readFileContent(new File(filePath));
    }

    /**
     * 读取文件内容为字符串
     *
     * @param file 目标文件
     * @return 文件内容字符串，读取失败返回null
     */
    public static String readFileContent(File file) {
        if(!file.exists()) {
            return null;
        }

        // readLine drops the line terminators and nothing is put back between lines, so a file
        // holding "a\nb\n" comes back as "ab" and an empty file as "". FileReader decodes with the
        // platform default charset.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            return content.toString();
        } catch (IOException e) {
            Log.e("FileUtils", "读取文件失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 从Uri读取文件内容到byte数组
     *
     * @param context 应用上下文
     * @param uri     目标文件的Uri
     * @return 文件内容的byte数组
     * @throws IOException 读取失败时抛出
     */
    public static byte[] readBytesFromUri(Context context, Uri uri) throws IOException {
        // The whole source is buffered in memory before returning, so a large source needs
        // matching heap. Read errors are thrown to the caller, unlike writeBytesToUri, which logs
        // them and returns false.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * 将byte数组写入到Uri指定的文件中
     *
     * @param context 应用上下文
     * @param uri     目标文件的Uri
     * @param data    要写入的byte数组
     * @return 是否写入完成
     */
    public static boolean writeBytesToUri(Context context, Uri uri, byte[] data) {
        // If the resolver returns a null stream, the method falls through to false without
        // logging. A null data array throws NullPointerException, which is not caught here.
        try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
            if (outputStream != null) {
                int length = data.length;
                int offset = 0;
                while (offset < length) {
                    // Worked example: 10000 bytes are written as 4096, 4096 and then 1808, after
                    // which offset equals length and the loop ends.
                    int writeSize = Math.min(BUFFER_SIZE, length - offset);
                    outputStream.write(data, offset, writeSize);
                    offset += writeSize;
                }
                outputStream.flush();
                return true;
            }
        } catch (IOException e) {
            Log.e("FileUtils", "写入文件失败: " + e.getMessage());
            ErrorLogManager.logSystemError(e.getMessage());
        }
        // Reached when the output stream was null or an IOException was caught. A failure while
        // closing the stream is also caught, so it turns an earlier true into false.
        return false;
    }

    /**
     * 从Assets复制大文件到SD卡
     *
     * @param context   应用上下文
     * @param savePath  保存路径
     */
    public static void copyBigDataToSD(Context context, String savePath) throws IOException {
        // Copies the fixed asset "0.5.zip" byte for byte to savePath, replacing any file already
        // there. The loop ends when read returns 0 or -1. Any IOException goes to the caller.
        try (OutputStream myOutput = new FileOutputStream(savePath);
             InputStream myInput = context.getAssets().open("0.5.zip")) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read = myInput.read(buffer);
            while (read > 0) {
                myOutput.write(buffer, 0, read);
                read = myInput.read(buffer);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();
        }
    }

    /**
     * 读取类别设置Map
     *
     * @return 类别设置Map的副本
     */
    @SuppressWarnings("unchecked")
    public static Map<Integer, CategorySettingObj> loadCategorySettingObjMap() {
        // Null when the file is missing or cannot be deserialized. The cast checks only that the
        // object is a Map; key and value types are unchecked, so a mismatch shows up as a
        // ClassCastException where entries are used.
        return (Map<Integer, CategorySettingObj>) loadObject(ConstantsValue.CATEGORY_SETTINGS_PATH);
    }

    /**
     * 保存类别设置Map
     *
     * @param map 类别设置Map
     */
    public static void saveCategorySettingObjMap(Map<Integer, CategorySettingObj> map) {
        // The saveObject result is ignored, so the item-config update time is recorded even when
        // the write failed or the map was null.
        saveObject(map, ConstantsValue.CATEGORY_SETTINGS_PATH);

        // 更新类别及菜品修改时间
        AppInfoManager.getInstance().updateLastUpdateItemConfigTime();
    }

    /**
     * 读取类别设置组
     *
     * @return 类别设置组的副本
     */
    @SuppressWarnings("unchecked")
    public static List<SettingsGroup<Integer, CategorySettingObj>> loadCategorySettings() {
        List<SettingsGroup<Integer, CategorySettingObj>> groups =
                (List<SettingsGroup<Integer, CategorySettingObj>>) loadObject(ConstantsValue.CATEGORY_SETTINGS_GROUP_PATH);
        // A missing or unreadable file yields a new empty list so callers can iterate at once;
        // that empty list is not written back.
        return groups != null ? groups : new ArrayList<>();
    }

    /**
     * 保存类别设置组
     *
     * @param data 要保存的数据 - 类别组 List
     */
    public static boolean saveCategorySettings(List<SettingsGroup<Integer, CategorySettingObj>> data) {
        return saveObject(data, ConstantsValue.CATEGORY_SETTINGS_GROUP_PATH);
    }

    /**
     * 读取类别展示设置Map
     *
     * @return 类别展示设置Map的副本
     */
    @SuppressWarnings("unchecked")
    public static Map<Integer, CategoryDisplaySettingObj> loadCategoryDisplaySettingObjMap() {
        return (Map<Integer, CategoryDisplaySettingObj>) loadObject(ConstantsValue.CATEGORY_DISPLAY_SETTINGS_PATH);
    }

    /**
     * 保存类别展示设置Map
     *
     * @param map 类别设置Map
     */
    public static void saveCategoryDisplaySettingObjMap(Map<Integer, CategoryDisplaySettingObj> map) {
        // Unlike saveCategorySettingObjMap, this does not touch the item-config update time.
        saveObject(map, ConstantsValue.CATEGORY_DISPLAY_SETTINGS_PATH);
    }

    /**
     * 读取默认 - 本地自定义默认桌位列表
     *
     * @return 桌位List
     */
    @SuppressWarnings("unchecked")
    public static List<String> loadDefaultTables() {
        List<String> list = (List<String>) loadObject(ConstantsValue.DEFAULT_TABLE_PATH);
        // With no saved list, a one-entry fallback is built and returned without being saved. It
        // holds CommonUtils.getDefaultTableNo() when that is non-empty, otherwise the localized
        // default table name. A null from getDefaultTableNo would throw at isEmpty.
        if (list == null) {
            list = new ArrayList<>();

            String defaultTableNo = CommonUtils.getDefaultTableNo();
            list.add(defaultTableNo.isEmpty() ? AppInfoManager.getString(R.string.setting_table_default_name) : defaultTableNo);
        }
        return list;
    }

    /**
     * 保存默认 - 本地自定义默认桌位列表
     *
     * @param list 桌位List
     */
    public static void saveDefaultTables(List<String> list) {
        saveObject(list, ConstantsValue.DEFAULT_TABLE_PATH);
    }

    /**
     * 读取默认 - 本地自定义默认桌位状态列表
     *
     * @return 桌位状态List
     */
    @SuppressWarnings("unchecked")
    public static List<Boolean> loadDefaultTableStateList() {
        // May return null when nothing is stored, unlike the table, keyword and remark-tag
        // loaders, which fall back to a list.
        return (List<Boolean>) loadObject(ConstantsValue.DEFAULT_TABLE_STATE_PATH);
    }

    /**
     * 保存默认 - 本地自定义默认桌位状态列表
     *
     * @param list 桌位状态List
     */
    public static void saveDefaultTableStateList(List<Boolean> list) {
        saveObject(list, ConstantsValue.DEFAULT_TABLE_STATE_PATH);
    }

    /**
     * 读取默认 - 本地自定义默认搜索关键词列表
     *
     * @return 搜索关键词List
     */
    @SuppressWarnings("unchecked")
    public static List<String> loadDefaultSearchKeywords() {
        List<String> list = (List<String>) loadObject(ConstantsValue.DEFAULT_SEARCH_KEYWORD_PATH);
        // A null result becomes a new empty list, which is not saved.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * 保存默认 - 本地自定义默认搜索关键词列表
     *
     * @param list 搜索关键词List
     */
    public static void saveDefaultSearchKeywords(List<String> list) {
        saveObject(list, ConstantsValue.DEFAULT_SEARCH_KEYWORD_PATH);
    }

    /**
     * 读取默认 - 本地自定义备注标签列表
     *
     * @return 备注标签List
     */
    @SuppressWarnings("unchecked")
    public static List<String> loadDefaultRemarkTags() {
        List<String> list = (List<String>) loadObject(ConstantsValue.DEFAULT_REMARK_TAG_PATH);
        // A null result becomes a new empty list, which is not saved.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * 保存默认 - 本地自定义备注标签列表
     *
     * @param list 备注标签List
     */
    public static void saveDefaultRemarkTags(List<String> list) {
        saveObject(list, ConstantsValue.DEFAULT_REMARK_TAG_PATH);
    }

    /**
     * 读取item销售信息
     *
     * @return ItemSalesCount列表
     */
    @SuppressWarnings("unchecked")
    public static List<ItemSalesCount> loadItemSalesCountList() {
        // May return null when nothing is stored or the file cannot be read; callers must check.
        return (List<ItemSalesCount>) loadObject(ConstantsValue.ITEM_SALES_COUNT);
    }

    /**
     * 保存item销售信息
     *
     * @param list ItemSalesCount列表
     */
    public static void saveItemSalesCountList(List<ItemSalesCount> list) {
        saveObject(list, ConstantsValue.ITEM_SALES_COUNT);
    }

    public static void deleteItemSalesCountList() {
        // Goes through delete(String), so a missing file is ignored without a log entry.
        delete(ConstantsValue.ITEM_SALES_COUNT);
    }

    /**
     * 对象反序列化
     *
     * @param file 目标文件
     * @return 反序列对象内容
     */
    public static Object loadObject(File file) {
        Object result = null;
        // A null or missing file skips deserialization entirely and only logs a warning.
        if (file != null && file.exists()) {
            // FileInputStream throws FileNotFoundException when the path exists but cannot be
            // opened, for example when it is a directory. Both streams are closed by
            // try-with-resources.
            try (FileInputStream fileIn = new FileInputStream(file);
                    ObjectInputStream objectIn = new ObjectInputStream(fileIn)) {

                // Returns whatever single object was written. An InvalidClassException from a
                // changed serialVersionUID is an IOException, so it lands in the IOException
                // branch and the method returns null.
                result = objectIn.readObject();

            } catch (FileNotFoundException e) {
                Log.e("Serialization", "File not found: " + file, e);
            } catch (IOException e) {
                Log.e("Serialization", "IO error reading file: " + file, e);
            } catch (ClassNotFoundException e) {
                // Thrown when the file names a class that cannot be loaded; logged and treated
                // like any other read failure.
                Log.e("Serialization", "Class not found during deserialization", e);
            }

            return result;
        } else {
            if (file == null) {
                Log.w("Serialization", "File not found: null");
            } else {
                Log.w("Serialization", "File not found: " + file);
            }
            return null;
        }
    }

    /**
     * 对象反序列化
     *
     * @param filePath 目标文件路径
     * @return 反序列对象内容
     */
    public static Object loadObject(String filePath) {
        return loadObject(new File(filePath));
    }

    /**
     * 保存对象到本地
     *
     * @param obj  需要保存的对象
     * @param path 保存的本地路径
     */
    public static boolean saveObject(Object obj, String path) {
        // A null object is refused, so null is never serialized and any existing file at path is
        // left as it was.
        if (obj == null) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        boolean result = false;
        try {
            File file = new File(path);
            // If the parent directory is missing, createNewFile throws IOException and the method
            // returns false. The boolean it returns is ignored because FileOutputStream creates
            // the file anyway.
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(obj);
            result = true;
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
            }
        }
        return result;
    }

    public static void loadPayPic(ImageView imageView, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full resolution with default options. Whatever decodeFile returns, null
        // included, is passed straight to the view.
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bmp);
    }

    public static boolean initResource(Context context) {
        File cacheDir = new File(ConstantsValue.CACHE_DIR_PATH);
        // An existing cache directory is taken to mean the resources were already unpacked, so
        // nothing is copied or unzipped.
        if (cacheDir.exists()) {
            return true;
        }
        try {
            // The asset zip is first copied to CACHE_ZIP_PATH and then unzipped into
            // CACHE_SAVE_PATH. The method returns true only if the unzip reports success.
            copyBigDataToSD(context, ConstantsValue.CACHE_ZIP_PATH);
            ZipUtils zipUtils = new ZipUtils();
            Log.d("StartPageActivity", "begin do zip");
            if (zipUtils.unzip(ConstantsValue.CACHE_ZIP_PATH, ConstantsValue.CACHE_SAVE_PATH)) {
                return true;
            }
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } finally {
            // Runs on success, failure and early return alike, so the temporary zip never remains
            // after this call.
            deleteZipFile(ConstantsValue.CACHE_ZIP_PATH);
        }
        return false;
    }

    public static void deleteFilesInDirectory(File directory) {
        // Removes everything inside the directory but keeps the directory itself. A non-directory
        // or missing path is ignored.
        if (!directory.isDirectory()) {
            return;
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    /**
     * Depth-first: children are removed before their parent because File.delete only removes empty
     * directories. Failures are logged, not reported to the caller. A path that is neither a file
     * nor a directory, such as a missing one, is skipped.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            if (!file.delete()) {
                FileUtils.onDeleteFailure(file);
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    FileUtils.delete(subFile);
                }
            }

            if (!file.delete()) {
                FileUtils.onDeleteFailure(file);
            }
        }
    }

    public static void delete(String filePath) {
        // Null, empty and non-existent paths are ignored quietly.
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists()) {
                FileUtils.delete(file);
            }
        }
    }

    public static void deleteZipFile(String zipPath) {
        File zipFile = new File(zipPath);
        // Retries delete until the file is gone, so the method returns only once zipPath no longer
        // exists.
        while (zipFile.exists()) {
            if (zipFile.delete()) {
                break;
            }
        }
    }

    private static void onDeleteFailure(File file) {
        Log.e("FileUtils.java", "Failed to delete file:" + file.getPath());
    }

    public static boolean copyFile(File sourceFile, File destFile) {
        InputStream in = null;
        OutputStream out = null;
        boolean result = false;
        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // Stops on a read of 0 or less, which covers end of stream (-1).
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Set before the streams are closed; a close failure is only logged and does not
            // change the result.
            result = true;
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("IOException", "Failed to close the file stream!");
            }
        }
        return result;
    }

    public static boolean replaceFile(File sourceFile, File destFile) {
        // A directory at destFile is removed recursively first. If the copy then fails, the old
        // destination is already gone.
        if (destFile.exists()) {
            delete(destFile);
        }
        return copyFile(sourceFile, destFile);
    }

    public static boolean renameFile(File oldFile, File newFile) {
        // A bare relative name such as "a.txt" has no parent File, so it is refused. The parent of
        // newFile is not checked, and renameTo may fail, for example across file systems.
        if (oldFile.getParentFile() == null
                || !oldFile.getParentFile().exists()
                || !oldFile.exists()) {
            return false;
        }
        return oldFile.renameTo(newFile);
    }

    /**
     * 将菜品视频保存到本地
     *
     * @param uri 视频文件Uri
     * @return true:保存视频到本地成功，false:保存失败
     */
    public static boolean saveItemVideoToLocal(Uri uri, Context context, int itemId) {
        // Per-item paths come from DishInfoManager; non-background mode, so the preview uses the
        // 800x600 scaling branch.
        return saveVideoToLocal(
                uri,
                context,
                DishInfoManager.getVideoPath(itemId),
                DishInfoManager.getVideoPreviewPath(itemId),
                DishInfoManager.getVideoThumbnailPath(itemId)
        );
    }

    /**
     * 将轮播视频保存到本地
     *
     * @param uri 视频文件Uri
     * @return true:保存视频到本地成功，false:保存失败
     */
    public static boolean saveSlideVideoToLocal(Uri uri, Context context) {
        return saveVideoToLocal(
                uri,
                context,
                ConstantsValue.VIDEO_SLIDE_PATH,
                ConstantsValue.VIDEO_SLIDE_PREVIEW_PATH,
                ConstantsValue.VIDEO_SLIDE_PREVIEW_THUMB_PATH
        );
    }

    /**
     * 将开机视频保存到本地
     *
     * @param uri 视频文件Uri
     * @return true:保存视频到本地成功，false:保存失败
     */
    public static boolean saveLaunchVideoToLocal(Uri uri, Context context) {
        return saveVideoToLocal(
                uri,
                context,
                ConstantsValue.VIDEO_LAUNCH_PATH,
                ConstantsValue.VIDEO_LAUNCH_PREVIEW_PATH,
                ConstantsValue.VIDEO_LAUNCH_PREVIEW_THUMB_PATH
        );
    }

    /**
     * 将主界面视频保存到本地
     *
     * @param uri 视频文件Uri
     * @return true:保存视频到本地成功，false:保存失败
     */
    public static boolean saveMainBGVideoToLocal(Uri uri, Context context) {
        // Background mode: the preview frame is fitted to the screen size before the thumbnail is
        // made.
        return saveVideoToLocal(
                uri,
                context,
                ConstantsValue.VIDEO_BACKGROUND_PATH,
                ConstantsValue.VIDEO_BACKGROUND_PREVIEW_PATH,
                ConstantsValue.VIDEO_BACKGROUND_PREVIEW_THUMB_PATH,
                true
        );
    }

    /**
     * 将菜单界面视频保存到本地
     *
     * @param uri 视频文件Uri
     * @return true:保存视频到本地成功，false:保存失败
     */
    public static boolean saveMenuBGVideoToLocal(Uri uri, Context context) {
        return saveVideoToLocal(
                uri, context,
                ConstantsValue.VIDEO_MENU_PATH,
                ConstantsValue.VIDEO_MENU_PREVIEW_PATH,
                ConstantsValue.VIDEO_MENU_PREVIEW_THUMB_PATH,
                true
        );
    }

    /**
     * 将视频保存到本地
     *
     * @param uri                 视频文件Uri
     * @param videoLocalPath      视频本地保存路径
     * @param previewLocalPath    视频预览图本地保存路径
     * @param previewSmallPath    视频预览图缩略图本地保存路径
     * @param displayAsBackground 是否作为背景显示
     * @return true:保存视频到本地成功，false:保存失败
     */
    public static boolean saveVideoToLocal(Uri uri,
                                           Context context,
                                           String videoLocalPath,
                                           String previewLocalPath,
                                           String previewSmallPath,
                                           boolean displayAsBackground) {
        // From here on, every path that gets a non-null stream hands it to
        // writeInputStreamToLocal, which closes it.
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream;
        try {
            inputStream = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e("openInputStream", e.getMessage());
            return false;
        }
        if (inputStream == null) {
            Log.e("saveVideoToLocal", "The inputStream is null!");
            return false;
        }

        // 将视频流保存到本地
        createDirectory(ConstantsValue.VIDEO_DIR_PATH);
        boolean writeRet = writeInputStreamToLocal(inputStream, videoLocalPath);
        if (!writeRet) {
            Log.e("saveVideoToLocal", "Failed to save the video file!");
            return false;
        }

        // 生成缩略图
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource(String) throws IllegalArgumentException for a path it cannot use. The
            // retriever is released before returning, and the copied video file stays on disk.
            retriever.setDataSource(videoLocalPath);
        } catch (IllegalArgumentException e) {
            Log.e("setDataSource", e.getMessage());
            try {
                retriever.release();
            } catch (IOException ex) {
                Log.e("retriever.release", ex.getMessage());
            }
            return false;
        }
        // Time is in microseconds, so 0 asks for the frame at the start of the video. Null means
        // no frame could be taken, and the method fails with the video file left in place.
        Bitmap ThumbBitmap = retriever.getFrameAtTime(0);
        try {
            retriever.release();
        } catch (IOException e) {
            Log.e("retriever.release", e.getMessage());
        }
        if (ThumbBitmap == null) {
            Log.e("saveVideoToLocal", "Failed to get the video frame!");
            return false;
        }

        // 将缩略图保存到本地
        Bitmap previewBitmap;
        if (displayAsBackground) {
            // 背景显示，预览图宽高与设备了屏幕相同
            int screenWidth = AppInfoManager.getInstance().getScreenWidth();
            int screenHeight = AppInfoManager.getInstance().getScreenHeight();
            // Both ImageUtils calls get the screen width and height as their targets: first
            // createCroppedBitmap on the raw frame, then createScaledBitmap on the cropped result.
            previewBitmap = ImageUtils.createCroppedBitmap(ThumbBitmap, screenWidth, screenHeight);
            previewBitmap = ImageUtils.createScaledBitmap(previewBitmap, screenWidth, screenHeight);
        } else {
            // 非背景显示，预览图最大宽高为800x600
            previewBitmap = ImageUtils.createScaledBitmap(ThumbBitmap, 800, 600);
        }
        boolean saveRet = FileUtils.saveBitmapImageAsPNG(
                previewBitmap,
                previewLocalPath
        );
        if (!saveRet) {
            Log.e("saveVideoToLocal", "Failed to save the video preview image!");
            return false;
        }

        // The small thumbnail is scaled from the preview bitmap rather than the raw frame, with
        // 320 and 240 as targets. Its failure also returns false after the large preview has
        // already been written.
        Bitmap smallPreviewBitmap = ImageUtils.createScaledBitmap(previewBitmap, 320, 240);
        saveRet = FileUtils.saveBitmapImageAsPNG(
                smallPreviewBitmap,
                previewSmallPath
        );
        if (!saveRet) {
            Log.e("saveVideoToLocal", "Failed to save the video preview thumbnail!");
            return false;
        }
        return true;
    }

    /**
     * 将视频保存到本地
     *
     * @param uri              视频文件Uri
     * @param videoLocalPath   视频本地保存路径
     * @param previewLocalPath 视频预览图本地保存路径
     * @param previewSmallPath 视频预览图缩略图本地保存路径
     * @return true:保存视频到本地成功，false:保存失败
     */
    public static boolean saveVideoToLocal(Uri uri,
                                           Context context,
                                           String videoLocalPath,
                                           String previewLocalPath,
                                           String previewSmallPath) {
        // Defaults to non-background display, so callers get the 800x600 preview branch.
        return saveVideoToLocal(
                uri,
                context,
                videoLocalPath,
                previewLocalPath,
                previewSmallPath,
                false
        );
    }

    /**
     * 将图片保存到本地
     *
     * @param uri            图片文件Uri
     * @param imageLocalPath 图片本地保存路径
     * @return true:保存图片到本地成功，false:保存失败
     */
    public static boolean saveImageToLocal(Uri uri, Context context, String imageLocalPath) {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream;
        try {
            inputStream = contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e("openInputStream", e.getMessage());
            return false;
        }
        if (inputStream == null) {
            Log.e("saveImageToLocal", "The inputStream is null!");
            return false;
        }

        // 将图片流保存到本地
        createDirectory(ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH);
        boolean writeRet = writeInputStreamToLocal(inputStream, imageLocalPath);
        if (!writeRet) {
            Log.e("saveImageToLocal", "Failed to save the image file!");
            return false;
        }
        return true;
    }

    /**
     * 把bitmap位图保存成jpeg格式文件到本地
     *
     * @param bmp      原始位图
     * @param jpegPath jpeg保存路径
     * @return true:创建jpeg成功，false:创建失败
     */
    public static boolean saveBitmapImageAsJPEG(Bitmap bmp, String jpegPath) {
        // Any existing file, or a directory tree, at jpegPath is removed first, so a failed
        // compress leaves no old image behind.
        delete(new File(jpegPath));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(jpegPath);
            // JPEG at quality 100, the highest quality. The compress result is returned, but the
            // finally block still flushes and closes the stream first; a close failure is only
            // logged.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
            }
        }
        return false;
    }

    /**
     * 把bitmap位图保存成png格式文件到本地
     *
     * @param bmp     原始位图
     * @param pngPath png保存路径
     * @return true:创建png成功，false:创建失败
     */
    public static boolean saveBitmapImageAsPNG(Bitmap bmp, String pngPath) {
        // Any existing file or directory at pngPath is removed before writing, so the old image is
        // gone even if compress fails.
        delete(new File(pngPath));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pngPath);
            // PNG is lossless, so Android ignores the quality argument of 100. The value from
            // compress is returned after finally closes the stream.
            return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
            }
        }
        return false;
    }

    /**
     * 将输入流保存到本地
     *
     * @param inputStream   图片或视频的输入流
     * @param localFilePath 本地文件保存路径
     * @return true:保存输入流到本地成功，false:保存失败
     */
    private static boolean writeInputStreamToLocal(InputStream inputStream,
                                                   String localFilePath) {
        // A null stream is refused before the target is touched, so an existing file at
        // localFilePath survives.
        if (inputStream == null) {
            Log.e("writeInputStreamToLocal", "The inputStream is null!");
            return false;
        }

        // The target is deleted before writing. If the copy then fails, the file keeps whatever
        // was written so far.
        delete(new File(localFilePath));
        // 将输入流保存到本地
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(localFilePath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                // Flushes after every chunk, so the bytes copied so far reach the file even if a
                // later read fails.
                outputStream.flush();
            }
            inputStream.close();
            outputStream.close();
            // True only after the copy and both close calls succeed; any exception leads to false.
            return true;
        } catch (Exception e) {
            Log.e("writeInputStreamToLocal", e.getMessage());
        } finally {
            // Closes again on every path, so both streams are closed even after an exception. A
            // stream that is already closed is closed again here, and any error is only logged.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * 创建指定路径的文件夹
     *
     * @param dirPath 文件夹路径
     * @return true:创建文件夹成功，false:创建失败
     */
    public static boolean createDirectory(String dirPath) {
        File file = new File(dirPath);
        // A path that already exists counts as success even when it is a regular file rather than
        // a directory.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ErrorLogManager.logSystemError("createDirectory failure:" + dirPath);
                Log.e("createDirectory failure", dirPath);
                return false;
            }
        }
        return true;
    }

    public static boolean createParentDirectory(String parentDir, String fileName) {
        return createParentDirectory(new File(parentDir, fileName));
    }

    public static boolean createParentDirectory(File file) {
        File parentFile = file.getParentFile();
        // A bare file name has no parent and counts as success. Only the parent directory is
        // created, never the file itself.
        if (parentFile == null) {
            return true;
        }

        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                Log.e("createDirectory failure", file.getPath());
                return false;
            }
        }
        return true;
    }

    public static boolean packageResource() {
        File itemRscDir = new File(EasyOrder.getInstance().getItemRscDir());
        // Each missing source directory, failed copy or failed zip returns false at once, so later
        // archives are not attempted.
        if (!itemRscDir.exists()) {
            return false;
        }

        // Version strings are appended directly to CACHE_SAVE_PATH. For example, an item version
        // "12" gives "<CACHE_SAVE_PATH>12.zip" here and "<CACHE_SAVE_PATH>data_12.zip" below. Each
        // zip is built only when missing, so an existing archive for the current version is reused
        // unchanged.
        String itemRscZipPath = ConstantsValue.CACHE_SAVE_PATH
                + DownloadUtils.getCurrentItemRscVer() + ".zip";
        File itemRscZipFile = new File(itemRscZipPath);
        if (!itemRscZipFile.exists()) {
            ZipUtils zipUtils = new ZipUtils();
            if (!zipUtils.doZip(EasyOrder.getInstance().getItemRscDir(), itemRscZipPath)) {
                return false;
            }
        }

        File skinRscDir = new File(EasyOrder.getInstance().getSkinDir());
        if (!skinRscDir.exists()) {
            return false;
        }

        String skinRscZipPath = ConstantsValue.CACHE_SAVE_PATH
                + DownloadUtils.getCurrentSkinRscVer() + ".zip";
        File skinRscZipFile = new File(skinRscZipPath);
        if (!skinRscZipFile.exists()) {
            ZipUtils zipUtils = new ZipUtils();
            if (!zipUtils.doZip(EasyOrder.getInstance().getSkinDir(), skinRscZipPath)) {
                return false;
            }
        }

        String dataRscZipPath = ConstantsValue.CACHE_SAVE_PATH
                + "data_" + DownloadUtils.getCurrentItemRscVer() + ".zip";
        File dataRscZipFile = new File(dataRscZipPath);
        // The data archive holds only the .txt files from CACHE_SAVE_PATH/<itemVer>. They are
        // copied into a temporary data_<itemVer> directory, zipped from there, and then the
        // directory is removed.
        if (!dataRscZipFile.exists()) {
            File srcDir = new File(
                    ConstantsValue.CACHE_SAVE_PATH
                            + DownloadUtils.getCurrentItemRscVer()
            );
            String tmpDir = ConstantsValue.CACHE_SAVE_PATH
                    + "data_" + DownloadUtils.getCurrentItemRscVer();
            if (!srcDir.exists()) {
                return false;
            }
            if (!createDirectory(tmpDir)) {
                return false;
            }

            FilenameFilter filter = (dir, name) -> name.endsWith(".txt");
            File[] files = srcDir.listFiles(filter);
            if (files == null) {
                return false;
            }
            for (File srcFile : files) {
                File dstFile = new File(tmpDir, srcFile.getName());
                if (!FileUtils.copyFile(srcFile, dstFile)) {
                    return false;
                }
            }

            ZipUtils zipUtils = new ZipUtils();
            boolean ret = zipUtils.doZip(tmpDir, dataRscZipPath, true, filter);
            // The temporary directory is deleted before the zip result is checked, so it is
            // removed whether zipping worked or not.
            FileUtils.delete(tmpDir);
            if (!ret) {
                return false;
            }
        }

        return true;
    }

    public static void clearUpAfterUpdate() {
        final String itemRscZipName = DownloadUtils.getCurrentItemRscVer() + ".zip";
        final String skinRscZipName = DownloadUtils.getCurrentSkinRscVer() + ".zip";
        final String dataRscName = "data_" + DownloadUtils.getCurrentItemRscVer();
        final String dataRscZipName = dataRscName + ".zip";

        // With the local file server disabled, every .zip in CACHE_SAVE_PATH is deleted. With it
        // enabled, the three current-version archives are kept. For example, item version "3" and
        // skin version "7" keep "3.zip", "7.zip" and "data_3.zip" but delete "2.zip".
        FilenameFilter filter = (dir, name) -> {
            if (name.endsWith(".zip")) {
                if (!CommonUtils.isLocalFileServerEnabled()) {
                    return true;
                }
                return !name.equals(itemRscZipName)
                        && !name.equals(skinRscZipName)
                        && !name.equals(dataRscZipName);
            } else if (dir.isDirectory()) {
                return name.equals(dataRscName);
            }
            return false;
        };
        File dirFile = new File(ConstantsValue.CACHE_SAVE_PATH);
        File[] files = dirFile.listFiles(filter);
        // Null when CACHE_SAVE_PATH is missing or cannot be listed; nothing is deleted then.
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is ignored and close failures are only logged, so this can be called in finally
        // blocks without masking another exception.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static String getFileName(String filePath) {
        File file = new File(filePath);
        return file.getName();
    }

    public static boolean isValidFile(String filePath) {
        // An empty path, as judged by StrUtils.isEmptyStr, is rejected before any File is made.
        if (StrUtils.isEmptyStr(filePath)) {
            return false;
        }
        return isValidFile(new File(filePath));
    }

    public static boolean isValidFile(File file) {
        // Valid means an existing regular file with at least one byte; a zero-length file or a
        // directory fails.
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    public static List<File> listFiles(String dirPath, boolean sort, boolean reversed) {
        List<File> result = new ArrayList<>();

        File dir = new File(dirPath);
        // A missing path or a non-directory gives an empty list rather than null.
        if (!dir.exists() || !dir.isDirectory()) {
            return result;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }

        Collections.addAll(result, files);
        // Unsorted results keep whatever order File.listFiles returns.
        if (!sort) {
            return result;
        }

        // 按最后修改时间排序，reversed为true时倒序
        Collections.sort(result, (f1, f2) -> {
            // The timestamps are subtracted as long and the difference is mapped to -1, 0 or 1,
            // which avoids int overflow. For example, 100 and 250 give -150, so -1 and older
            // first; with reversed they give 1, so newest first. Collections.sort is stable, so
            // equal times keep the listing order.
            long diff = f1.lastModified() - f2.lastModified();
            if (reversed) {
                diff = -diff;
            }

            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });
        return result;
    }

    public static List<File> listFiles(String dirPath) {
        // Unsorted listing; same empty-list rules as the three-argument overload.
        return listFiles(dirPath, false, false);
    }
}
