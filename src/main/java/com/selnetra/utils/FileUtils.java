/*
 * Static helpers that move the ordering app's data between disk, assets, views and zip archives.
 * The parse methods read the whole text through getLocalData or getAssetsData, hand it to Gson and
 * return null on any failure. Settings load and save pairs go through loadObject and saveObject,
 * each bound to one fixed ConstantsValue path, and several loaders turn a missing file into an
 * empty or default list. Video saving copies a content Uri to disk, grabs its first frame and
 * writes a preview PNG and a smaller thumbnail. initResource unpacks a bundled archive once,
 * packageResource zips the current versions and clearUpAfterUpdate prunes old archives.
 */
package com.selnetra.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.DishSupplyObj;
import com.selnetra.bean.ItemSalesCount;
import com.selnetra.bean.KWObj;
import com.selnetra.bean.RO_CategoryGroup;
import com.selnetra.bean.RO_CategoryGroupInfo;
import com.selnetra.bean.RO_DishGroup;
import com.selnetra.bean.RO_SkinSetting;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unchecked warnings are silenced because loadObject returns a plain Object that the typed loaders
 * cast to generic maps and lists; a stored object of the right collection type but wrong element
 * types only fails when its entries are used.
 */
@SuppressWarnings("unchecked")
public class FileUtils {

    /**
     * 解析分类分组和对应的分类记录，sourceType为解析获取来源：local表示本地，否则为assets
     */
    public static List<RO_CategoryGroupInfo> parseCategoryGroupInfo(String sourceType, Context context, String filePath) {
        // Stays null if reading throws, such as for a missing asset, and also when getLocalData
        // finds no file.
        String srcStr = null;
        List<RO_CategoryGroupInfo> list;
        try {
            // Any value other than exactly "local", null included, reads from assets, because
            // equals is called on the literal.
            if ("local".equals(sourceType))
                srcStr = getLocalData(filePath);
            else
                srcStr = getAssetsData(context, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null here means the file was absent or reading failed, so parsing is skipped.
        if (srcStr == null)
            return null;

        try {
            //解析非空识别数据
            JSONObject jsonObject = new JSONObject(srcStr);
            // TypeToken keeps the generic element type so Gson builds RO_CategoryGroupInfo objects
            // rather than untyped maps.
            Type type = new TypeToken<List<RO_CategoryGroupInfo>>(){}.getType();
            // Only the cymg_lst member of the top-level object is used, turned back into text for
            // Gson; {"cymg_lst":[{...},{...}]} yields a two-element list, while a missing key
            // makes get throw JSONException and the method return null.
            list = new Gson().fromJson(jsonObject.get("cymg_lst").toString(), type);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * 解析分类数据，sourceType为解析获取来源：local表示本地，否则为assets
     */
    public static RO_CategoryGroup parseCategoryGroup(String sourceType, Context context, String filePath) {
        // A read failure is logged but not returned early; srcStr stays null and Gson's fromJson
        // returns null for null text, so the result is still null.
        String srcStr = null;
        try {
            if ("local".equals(sourceType))
                srcStr = getLocalData(filePath);
            else
                srcStr = getAssetsData(context, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RO_CategoryGroup obj;
        // Empty text also gives null from Gson, and text that does not fit RO_CategoryGroup throws
        // and becomes null.
        try {
            //解析分类数据
            obj = new Gson().fromJson(srcStr, RO_CategoryGroup.class);
        } catch (Exception e) {
            obj = null;
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 解析口味数据，sourceType为解析获取来源：local表示本地，否则为assets
     */
    public static List<KWObj> parseTasteObject(String sourceType, Context context, String filePath) {
        String srcStr = null;
        try {
            if ("local".equals(sourceType))
                srcStr = getLocalData(filePath);
            else
                srcStr = getAssetsData(context, filePath);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns at once on a read error; a missing local file, though, yields null text that
            // reaches Gson, which returns null.
            return null;
        }

        // The text must be a top-level JSON array; [{...},{...}] becomes a list of two KWObj.
        Type type = new TypeToken<List<KWObj>>(){}.getType();
        List<KWObj> modelList;

        try {
            modelList = new Gson().fromJson(srcStr, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return modelList;
    }

    /**
     * 解析皮肤数据，sourceType为解析获取来源：local表示本地，否则为assets
     */
    public static RO_SkinSetting parseSkinSetting(String sourceType, Context context, String filePath) {
        String srcStr = null;
        try {
            if ("local".equals(sourceType))
                srcStr = getLocalData(filePath);
            else
                srcStr = getAssetsData(context, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RO_SkinSetting obj;
        // Same null-tolerant pattern as parseCategoryGroup: null or empty text gives null,
        // malformed JSON is logged and gives null.
        try {
            //解析皮肤数据
            obj = new Gson().fromJson(srcStr, RO_SkinSetting.class);
        } catch (Exception e) {
            obj = null;
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 解析菜品数据，sourceType为解析获取来源：local表示本地，否则为assets
     */
    public static RO_DishGroup parseDishGroup(String sourceType, Context context, String filePath) {
        String srcStr = null;
        try {
            if ("local".equals(sourceType))
                srcStr = getLocalData(filePath);
            else
                srcStr = getAssetsData(context, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RO_DishGroup obj;
        // Null or empty text gives null; JSON that does not match RO_DishGroup is logged and gives
        // null.
        try {
            //解析菜品数据
            obj = new Gson().fromJson(srcStr, RO_DishGroup.class);
        } catch (Exception e) {
            obj = null;
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 加载缩略图
     */
    public static void loadThumbnailImage(ImageView dishIV, String thumbnailPath) {
        // Bounds decoding at 100x80 for list thumbnails; the bitmap returned by loadLocalImage is
        // discarded here.
        loadLocalImage(dishIV, thumbnailPath, 100, 80);
    }

    /**
     * 加载本地图片，支持超大图通过缩放加载
     * imageMaxWidth 设置图片最大宽度
     * imageMaxHeight 设置图片最大高度
     */
    public static Bitmap loadLocalImage(ImageView dishIV, String imagePath, int imageMaxWidth, int imageMaxHeight) {
        // The path is not checked for existence; a missing file goes to the decoder, and the
        // placeholder is shown whenever the decoder returns null.
        File imageFile = new File(imagePath);
        // A directory cannot be an image, so the placeholder is set and null tells the caller
        // nothing was loaded.
        if (imageFile.isDirectory()) { //路径为目录，不是图片文件
            dishIV.setImageResource(R.drawable.no_dish_image_s);
            return null;
        } else {
            // The max width and height are passed on to ImageUtils; the caller receives the same
            // bitmap the view shows, or null when the placeholder was used.
            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(imagePath, imageMaxWidth, imageMaxHeight);
            if (bitmap == null) {
                dishIV.setImageResource(R.drawable.no_dish_image_s);
            } else {
                dishIV.setImageBitmap(bitmap);
            }
            return bitmap;
        }
    }

    /**
     * 获取文件内容，null表示没有该文件
     */
    private static String getLocalData(String filePath) throws Exception {
        // Null only when the file does not exist; an existing empty file gives "", and read errors
        // propagate to the caller.
        String srcStr = null;
        File file = new File(filePath);
        if (file.exists()){
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are joined with no separator, so line breaks vanish: lines {"a": and 1} become
            // {"a":1}, which JSON tolerates between tokens, but a string value spread over lines
            // loses its newlines.
            String str = bufferedReader.readLine();
            while(str != null) {
                stringBuilder.append(str);
                str = bufferedReader.readLine();
            }
            bufferedReader.close();
            srcStr = stringBuilder.toString();
        }
        return srcStr;
    }

    /**
     * 获取assets目录下的文件内容
     */
    private static String getAssetsData(Context context, String filePath) throws Exception {
        // AssetManager.open throws IOException for a missing asset, so unlike getLocalData this
        // never returns null; callers get the exception.
        InputStream inputStream = context.getAssets().open(filePath);
        // Decodes as UTF-8 explicitly and, like getLocalData, drops the line breaks.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        StringBuilder stringBuilder = new StringBuilder();
        String str = bufferedReader.readLine();
        while(str != null) {
            stringBuilder.append(str);
            str = bufferedReader.readLine();
        }
        bufferedReader.close();
        return stringBuilder.toString();
    }

    /**
     * 将资源目录下的zip压缩文件复制到SD上
     */
    public static void copyBigDataToSD(Context context, String tarPath) throws IOException {
        // The target is opened, created or truncated, before the asset, so a missing asset still
        // leaves an empty file at tarPath; a missing parent directory throws
        // FileNotFoundException.
        OutputStream myOutput = new FileOutputStream(tarPath);
        InputStream myInput = null;
        try {
            // Always copies the same bundled asset whatever the caller; only the destination
            // varies.
            myInput = context.getAssets().open("0.5.zip");
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; 0 only comes from a
            // zero-length buffer, which 1024 is not.
            int length = myInput.read(buffer);
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }

            myOutput.flush();
            // On success the streams are closed here first; the finally block covers the exception
            // path.
            myInput.close();
            myOutput.close();
        } finally {
            closeQuietly(myInput);
            closeQuietly(myOutput);
        }
    }

    /**
     * 加载菜品的预设置，若未设置则返回null
     */
    public static Map<String, DishSupplyObj> loadDishSupplyObjMap() {
        // Null when no file exists or it cannot be deserialized; callers must check.
        return (Map<String, DishSupplyObj>)loadObject(ConstantsValue.ITEM_SETTINGS_PATH);
    }

    /**
     * 保存菜品的预设置
     */
    public static void saveDishSupplyObjMap(Map<String, DishSupplyObj> map) {
        // The config-time update runs whatever saveObject returned, including when map is null and
        // nothing is written.
        saveObject(map, ConstantsValue.ITEM_SETTINGS_PATH);
        AppInfoManager.getInstance().updateLastUpdateItemConfigTime();
    }

    /**
     * 加载菜品设置数据，若未设置则返回空列表
     */
    public static List<SettingsGroup<String, DishSupplyObj>> loadDishSettings() {
        // Grouped settings live in a file separate from the per-dish map; a missing or unreadable
        // file becomes a new empty list, so callers never get null.
        List<SettingsGroup<String, DishSupplyObj>> list = (List<SettingsGroup<String, DishSupplyObj>>)loadObject(ConstantsValue.ITEM_SETTINGS_GROUP_PATH);
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    /**
     * 保存菜品设置数据
     */
    public static boolean saveDishSettings(List<SettingsGroup<String, DishSupplyObj>> list) {
        // False when list is null or serialization fails.
        return saveObject(list, ConstantsValue.ITEM_SETTINGS_GROUP_PATH);
    }

    /**
     * 加载分类的预设置，若未设置则返回null
     */
    public static Map<Integer, CategorySettingObj> loadCategorySettingObjMap() {
        // Null when absent or unreadable, like the dish preset map.
        return (Map<Integer, CategorySettingObj>)loadObject(ConstantsValue.CATEGORY_SETTINGS_PATH);
    }

    /**
     * 保存菜品分类的预设置
     */
    public static void saveCategorySettingObjMap(Map<Integer, CategorySettingObj> map) {
        // Like the dish preset save, bumps the last item-config update time without checking the
        // save result.
        saveObject(map, ConstantsValue.CATEGORY_SETTINGS_PATH);
        AppInfoManager.getInstance().updateLastUpdateItemConfigTime();
    }

    /**
     * 加载分类设置数据，若未设置则返回空列表
     */
    public static List<SettingsGroup<Integer, CategorySettingObj>> loadCategorySettings() {
        // A missing or unreadable file becomes an empty list rather than null.
        List<SettingsGroup<Integer, CategorySettingObj>> list = (List<SettingsGroup<Integer, CategorySettingObj>>)loadObject(ConstantsValue.CATEGORY_SETTINGS_GROUP_PATH);
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    /**
     * 保存分类设置数据
     */
    public static boolean saveCategorySettings(List<SettingsGroup<Integer, CategorySettingObj>> list) {
        // False when list is null or writing fails.
        return saveObject(list, ConstantsValue.CATEGORY_SETTINGS_GROUP_PATH);
    }

    /**
     * 加载分类的显示设置，若未设置则返回null
     */
    public static Map<Integer, CategoryDisplaySettingObj> loadCategoryDisplaySettingObjMap() {
        return (Map<Integer, CategoryDisplaySettingObj>)loadObject(ConstantsValue.CATEGORY_DISPLAY_SETTINGS_PATH);
    }

    /**
     * 保存分类的显示设置
     */
    public static void saveCategoryDisplaySettingObjMap(Map<Integer, CategoryDisplaySettingObj> map) {
        // Unlike the item and category preset saves, this does not touch the last item-config
        // update time.
        saveObject(map, ConstantsValue.CATEGORY_DISPLAY_SETTINGS_PATH);
    }

    /**
     * 加载桌号的默认设置，若未设置则返回只含默认桌号的列表
     */
    public static List<String> loadDefaultTables() {
        // The fallback list is built in memory only and not saved, so it is rebuilt on each load
        // until saveDefaultTables runs.
        List<String> list = (List<String>)loadObject(ConstantsValue.DEFAULT_TABLE_PATH);
        if (list == null) {
            list = new ArrayList<>();
            String defaultTableNo = CommonUtils.getDefaultTableNo();
            // An empty default table number from CommonUtils is replaced by the localized default
            // name, read through the EasyOrder instance's resources.
            if (defaultTableNo.isEmpty())
                defaultTableNo = EasyOrder.getInstance().getResources().getString(R.string.setting_table_default_name);
            list.add(defaultTableNo);
        }
        return list;
    }

    /**
     * 保存桌号的默认设置
     */
    public static void saveDefaultTables(List<String> list) {
        saveObject(list, ConstantsValue.DEFAULT_TABLE_PATH);
    }

    /**
     * 加载默认搜索关键字，若未设置则返回空列表
     */
    public static List<String> loadDefaultSearchKeywords() {
        // Missing or unreadable file gives an empty, mutable list.
        List<String> list = (List<String>)loadObject(ConstantsValue.DEFAULT_SEARCH_KEYWORD_PATH);
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    /**
     * 保存默认搜索关键字
     */
    public static void saveDefaultSearchKeywords(List<String> list) {
        saveObject(list, ConstantsValue.DEFAULT_SEARCH_KEYWORD_PATH);
    }

    /**
     * 加载默认备注标签，若未设置则返回空列表
     */
    public static List<String> loadDefaultRemarkTags() {
        // Missing or unreadable file gives an empty, mutable list.
        List<String> list = (List<String>)loadObject(ConstantsValue.DEFAULT_REMARK_TAG_PATH);
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    /**
     * 保存默认备注标签
     */
    public static void saveDefaultRemarkTags(List<String> list) {
        saveObject(list, ConstantsValue.DEFAULT_REMARK_TAG_PATH);
    }

    /**
     * 加载菜品销量统计，若未设置则返回null
     */
    public static List<ItemSalesCount> loadItemSalesCountList() {
        // Returns null rather than an empty list when nothing is stored, so callers must check.
        return (List<ItemSalesCount>)loadObject(ConstantsValue.ITEM_SALES_COUNT);
    }

    /**
     * 保存菜品销量统计
     */
    public static void saveItemSalesCountList(List<ItemSalesCount> list) {
        saveObject(list, ConstantsValue.ITEM_SALES_COUNT);
    }

    /**
     * 删除菜品销量统计
     */
    public static void deleteItemSalesCountList() {
        // Goes through delete(String), which ignores a missing path; afterwards
        // loadItemSalesCountList returns null.
        delete(ConstantsValue.ITEM_SALES_COUNT);
    }

    /**
     * 载入缓存的对象，可能返回null
     */
    private static Object loadObject(String dirPath) {
        // dirPath names a single file; an absent file returns null without logging.
        File cacheDirFile = new File(dirPath);
        if (!cacheDirFile.exists())
            return null;
        Object obj = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(cacheDirFile);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // Rebuilds whatever saveObject wrote; any IO, corruption or missing-class failure is
            // logged and leaves obj null, so a broken file looks the same as a missing one to
            // callers.
            obj = objectInputStream.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Runs after a failed read too, so the file handle is released either way.
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
                if (objectInputStream != null)
                    objectInputStream.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 保存缓存的对象
     */
    private static boolean saveObject(Object obj, String dirPath) {
        // A null object is rejected before touching disk, so any existing file keeps its previous
        // contents.
        if(obj == null) {
            return false;
        }
        boolean res = true;
        File cacheDirFile = new File(dirPath);
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // FileOutputStream then truncates the file, so the previous object is replaced
            // entirely; missing parent directories are not created and make this return false.
            if (!cacheDirFile.exists())
                cacheDirFile.createNewFile();
            fileOutputStream = new FileOutputStream(cacheDirFile);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // obj and everything it references must be Serializable; otherwise
            // NotSerializableException, an IOException, is caught and false returned.
            objectOutputStream.writeObject(obj);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = false;
        } catch (IOException e) {
            e.printStackTrace();
            res = false;
        } finally {
            try {
                if(fileOutputStream != null)
                    fileOutputStream.close();
                if(objectOutputStream != null)
                    objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Decodes the whole image with default options and no sampling; a missing or undecodable file
     * makes decodeFile return null, which clears the view.
     */
    public static void loadPayPic(ImageView iv, String paypicPath){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(paypicPath, opt);
        iv.setImageBitmap(bitmap);
    }

    /**
     * Once the cache directory exists, the bundled images count as unpacked and true is returned
     * without looking at the contents.
     */
    public static boolean initResource(Context context) {
        File file = new File(ConstantsValue.CACHE_DIR_PATH);
        if (file.exists()) {
            // 若图片已经解压，则不再解压
            return true;
        }

        boolean res = false;
        try {
            // The asset archive is copied to a real file first because unzip is given file paths.
            copyBigDataToSD(context, ConstantsValue.CACHE_ZIP_PATH);
            ZipUtils zipUtils = new ZipUtils();
            Log.d("StartPageActivity", "begin do zip");
            // res stays false if the copy throws; otherwise unzip's own result decides.
            res = zipUtils.unzip(ConstantsValue.CACHE_ZIP_PATH, ConstantsValue.CACHE_SAVE_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            // The temporary archive is removed whether unzipping worked or not.
            deleteZipFile(ConstantsValue.CACHE_ZIP_PATH);
        }
        return res;
    }

    /**
     * 删除文件夹中所有的文件
     */
    public static void deleteFilesInDirectory(File dir) {
        // dir itself is kept; a non-directory or a null listing from an IO error is ignored.
        if (!dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files)
            delete(file);
    }

    /**
     * 删除一个文件或目录
     */
    public static void delete(File file) {
        // Plain files are deleted directly; failure is logged, never thrown.
        if (file.isFile()) {
            if (!file.delete())
                onDeleteFailure(file);
            return;
        }
        // Children are deleted depth-first before the directory itself, since File.delete fails on
        // a non-empty directory; a path that is neither a file nor a directory, such as a missing
        // one, is ignored.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File deleteFile : files)
                    delete(deleteFile);
            }
            if (!file.delete())
                onDeleteFailure(file);
            return;
        }
    }

    /**
     * 删除一个文件或目录
     */
    public static void delete(String path) {
        // Null, empty and nonexistent paths return quietly, so this can be called for optional
        // files.
        if (path == null || path.equals(""))
            return;
        File deleteFile = new File(path);
        if (!deleteFile.exists()) {
            return;
        }
        delete(deleteFile);
    }

    public static void deleteZipFile(String path) {
        File deleteFile = new File(path);
        // Retries delete back to back, with no pause or count, and ends once a delete succeeds or
        // the file is gone by other means.
        while (deleteFile.exists()) {
            if (deleteFile.delete()) {
                break;
            }

        }
    }

    /**
     * Delete failures are only logged under a fixed tag; callers are not told.
     */
    private static void onDeleteFailure(File file) {
        Log.e("FileUtils.java", "Failed to delete file:" + file.getPath());
    }

    /**
     * 复制一个文件
     */
    public static boolean copyFile(File sourceFile, File destinationFile) {
        // True only after every byte was copied; an IOException, including a missing source or
        // unwritable destination, gives false without logging.
        boolean res = false;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, ending the loop; the destination was created or
            // truncated when opened.
            while((len = inputStream.read(buffer)) > 0){
                outputStream.write(buffer, 0, len);
            }
            res = true;
        } catch (IOException e) {
            res = false;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                // A close failure after a full copy is logged but leaves res true.
                Log.e("FileUtils.java", "Failed to close the file stream!");
            }
        }
        return res;
    }

    /**
     * 替换一个文件到指定位置，将覆盖目标文件
     */
    public static boolean replaceFile(File filePath, File targetPath) {
        // Deleting first lets a directory at targetPath, which FileOutputStream could not open, be
        // removed recursively; a plain file is simply replaced.
        if (targetPath.exists())
            delete(targetPath);
        return copyFile(filePath, targetPath);
    }

    /**
     * 重命名一个文件
     */
    public static boolean renameFile(File sourceFile, File destinationFile) {
        // Checks the source and its parent exist before renameTo, so a path with no parent
        // component gives false at once; otherwise renameTo's result decides, and it can fail
        // across file systems.
        return  sourceFile.getParentFile() != null &&
                sourceFile.getParentFile().exists() &&
                sourceFile.exists() &&
                sourceFile.renameTo(destinationFile);
    }

    /**
     * 保存菜品预览视频及预览图到本地
     */
    public static boolean saveItemVideoToLocal(Uri uri, Context context, int itemId) {
        // Paths come per dish from DishInfoManager; this overload passes false, so the preview is
        // scaled to 800x600.
        return saveVideoToLocal(uri, context, DishInfoManager.getVideoPath(itemId),
                DishInfoManager.getVideoPreviewPath(itemId), DishInfoManager.getVideoThumbnailPath(itemId));
    }

    /**
     * 保存右滑页菜品预览视频及预览图到本地
     */
    public static boolean saveSlideVideoToLocal(Uri uri, Context context) {
        // Fixed slide paths with the non-fullscreen 800x600 preview.
        return saveVideoToLocal(uri, context, ConstantsValue.VIDEO_SLIDE_PATH,
                ConstantsValue.VIDEO_SLIDE_PREVIEW_PATH, ConstantsValue.VIDEO_SLIDE_PREVIEW_THUMB_PATH);
    }

    /**
     * 保存加载页面视频及预览图到本地
     */
    public static boolean saveLaunchVideoToLocal(Uri uri, Context context) {
        // Fixed launch-page paths with the non-fullscreen 800x600 preview.
        return saveVideoToLocal(uri, context, ConstantsValue.VIDEO_LAUNCH_PATH,
                ConstantsValue.VIDEO_LAUNCH_PREVIEW_PATH, ConstantsValue.VIDEO_LAUNCH_PREVIEW_THUMB_PATH);
    }

    /**
     * 保存主页背景视频及预览图到本地
     */
    public static boolean saveMainBGVideoToLocal(Uri uri, Context context) {
        // Passes true so the preview is fitted to the screen size instead of 800x600.
        return saveVideoToLocal(uri, context, ConstantsValue.VIDEO_BACKGROUND_PATH,
                ConstantsValue.VIDEO_BACKGROUND_PREVIEW_PATH, ConstantsValue.VIDEO_BACKGROUND_PREVIEW_THUMB_PATH, true);
    }

    /**
     * 保存菜单背景视频及预览图到本地
     */
    public static boolean saveMenuBGVideoToLocal(Uri uri, Context context) {
        // Passes true so the menu background preview is fitted to the screen size.
        return saveVideoToLocal(uri, context, ConstantsValue.VIDEO_MENU_PATH,
                ConstantsValue.VIDEO_MENU_PREVIEW_PATH, ConstantsValue.VIDEO_MENU_PREVIEW_THUMB_PATH, true);
    }

    /**
     * Steps run in order and stop at the first failure with false: open the Uri, copy it to
     * videoPath, read the first frame, build the preview, write it as PNG, then scale to 320x240
     * and write the thumbnail. Files written by earlier steps remain if a later step fails.
     */
    public static boolean saveVideoToLocal(Uri uri, Context context, String videoPath, String previewPath,
                                           String previewThumbPath, boolean isFullScreenPicture) {
        ContentResolver resolver = context.getContentResolver();
        InputStream inputStream;
        try {
            // openInputStream throws FileNotFoundException for an unknown Uri; a provider may also
            // return null, checked next.
            inputStream = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e("openInputStream", e.getMessage());
            return false;
        }
        if (inputStream == null) {
            Log.e("saveVideoToLocal", "The inputStream is null!");
            return false;
        }

        // Creates the shared video directory, not the parent of videoPath; its result is ignored
        // and a write failure is caught just below.
        createDirectory(ConstantsValue.VIDEO_DIR_PATH);
        // writeInputStreamToLocal closes the stream whether or not it succeeds.
        if (!writeInputStreamToLocal(inputStream, videoPath)) {
            Log.e("saveVideoToLocal", "Failed to save the video file!");
            return false;
        }

        //获取视频第一帧
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for an unusable path; the retriever is
            // released before returning false.
            media.setDataSource(videoPath);
        } catch (IllegalArgumentException e) {
            Log.e("setDataSource", e.getMessage());
            try {
                media.release();
            } catch (IOException ex) {
                Log.e("retriever.release", ex.getMessage());
            }
            return false;
        }
        // Requests the frame nearest time zero; this can be null for a stream that cannot be
        // decoded.
        Bitmap videoFrame = media.getFrameAtTime(0L);
        try {
            // Released as soon as the frame is taken, since the bitmap no longer needs the
            // retriever.
            media.release();
        } catch (IOException e) {
            Log.e("retriever.release", e.getMessage());
        }
        Bitmap bitmap;
        if (isFullScreenPicture) {
            // Screen dimensions come from AppInfoManager and are passed to both the crop and the
            // scale step.
            int screenWidth = AppInfoManager.getInstance().getScreenWidth(),
                    screenHeight = AppInfoManager.getInstance().getScreenHeight();
            bitmap = ImageUtils.createCroppedBitmap(videoFrame, screenWidth, screenHeight);
            bitmap = ImageUtils.createScaledBitmap(bitmap, screenWidth, screenHeight);
        } else {
            // Non-fullscreen previews are scaled to 800x600.
            bitmap = ImageUtils.createScaledBitmap(videoFrame, 800, 600);
        }
        if (!saveBitmapImageAsPNG(bitmap, previewPath)) {
            Log.e("saveVideoToLocal", "Failed to save the video preview image!");
            return false;
        }

        // The thumbnail is scaled from the preview bitmap, not the original frame, so it shares
        // the preview's framing.
        bitmap = ImageUtils.createScaledBitmap(bitmap, 320, 240);
        if (!saveBitmapImageAsPNG(bitmap, previewThumbPath)) {
            Log.e("saveVideoToLocal", "Failed to save the video preview thumbnail!");
            return false;
        }

        return true;
    }

    public static boolean saveVideoToLocal(Uri uri, Context context, String videoPath, String previewPath,
                                           String previewThumbPath) {
        // Defaults to the non-fullscreen 800x600 preview.
        return saveVideoToLocal(uri, context, videoPath, previewPath, previewThumbPath, false);
    }

    /**
     * Copies the bytes only, with no decoding or thumbnails.
     */
    public static boolean saveImageToLocal(Uri uri, Context context, String imagePath) {
        ContentResolver resolver = context.getContentResolver();
        InputStream inputStream;
        try {
            inputStream = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e("openInputStream", e.getMessage());
            return false;
        }
        if (inputStream == null) {
            Log.e("saveImageToLocal", "The inputStream is null!");
            return false;
        }

        // Creates the fixed item-detail image directory, whatever directory imagePath itself
        // names; its result is ignored.
        createDirectory(ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH);
        if (!writeInputStreamToLocal(inputStream, imagePath)) {
            Log.e("saveImageToLocal", "Failed to save the image file!");
            return false;
        }
        return true;
    }

    public static boolean saveBitmapImageAsJPEG(Bitmap bitmap, String localPath) {
        // Any existing file or directory at localPath is removed first.
        delete(new File(localPath));
        boolean res = true;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(localPath);
            // 100 is the top JPEG quality; an exception from opening or compressing sets res
            // false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch(Exception e){
            e.printStackTrace();
            res = false;
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    // Flush and close run whether or not compress threw; a close failure is logged
                    // and leaves res unchanged.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    public static boolean saveBitmapImageAsPNG(Bitmap bitmap, String localPath) {
        // Clears any existing file or directory at localPath before writing.
        delete(new File(localPath));
        boolean res = true;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(localPath);
            // PNG is lossless, so the quality value 100 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Takes ownership of inputStream, closing it on every path past the null check; true only when
     * the copy reaches end of stream and both streams close without error.
     */
    private static boolean writeInputStreamToLocal(InputStream inputStream, String outputPath){
        boolean res = false;
        if (inputStream == null) {
            Log.e("writeInputStreamToLocal", "The inputStream is null!");
            return res;
        }
        // Clears any old file or directory at outputPath.
        delete(new File(outputPath));
        FileOutputStream fileOutputStream = null;
        try{
            fileOutputStream = new FileOutputStream(outputPath);
            int len;
            byte[] buffer = new byte[1024];
            // Reads until -1 and flushes after every 1024-byte chunk. Both streams are closed
            // whether or not the copy succeeds.
            while ((len = inputStream.read(buffer)) != -1) {
                // buffer字节
                fileOutputStream.write(buffer, 0, len);
                // 刷新缓存
                fileOutputStream.flush();
            }
            // Closed here so a close error counts as failure; the finally calls handle the
            // exception path.
            inputStream.close();
            fileOutputStream.close();
            res = true;
        } catch (Exception e) {
            Log.e("writeInputStreamToLocal", e.getMessage());
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
        }
        return res;
    }

    /**
     * True when the path already exists or mkdirs created it with any missing parents; an existing
     * plain file at dirPath also counts as success.
     */
    public static boolean createDirectory(String dirPath) {
        File file = new File(dirPath);
        if(!file.exists() && !file.mkdirs()) {
            Log.e("createDirectory failure", dirPath);
            return false;
        }
        return true;
    }

    /**
     * Builds three archives in the cache save directory: dish resources, skin, and the .txt data
     * files. Each is named from the current version and skipped if already present, so repeat
     * calls only zip what is missing. A missing source or failed step returns false at once,
     * leaving earlier archives in place.
     */
    public static boolean packageResource() {
        // 压缩菜品资源
        File dirFile = new File(EasyOrder.getInstance().getItemRscDir());
        if (!dirFile.exists())
            return false;
        // If getCurrentItemRscVer returned 12, the archive is CACHE_SAVE_PATH + "12.zip".
        String zipPath = ConstantsValue.CACHE_SAVE_PATH + DownloadUtils.getCurrentItemRscVer() + ".zip";
        File zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            ZipUtils zipUtils = new ZipUtils();
            if (!zipUtils.doZip(EasyOrder.getInstance().getItemRscDir(), zipPath))
                return false;
        }

        // 压缩皮肤
        dirFile = new File(EasyOrder.getInstance().getSkinDir());
        if (!dirFile.exists())
            return false;
        // Skin archives use the skin version, so skin 3 gives "3.zip" in the same folder.
        zipPath = ConstantsValue.CACHE_SAVE_PATH + DownloadUtils.getCurrentSkinRscVer() + ".zip";
        zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            ZipUtils zipUtils = new ZipUtils();
            if (!zipUtils.doZip(EasyOrder.getInstance().getSkinDir(), zipPath))
                return false;
        }

        // 压缩配置文件数据
        zipPath = ConstantsValue.CACHE_SAVE_PATH + "data_" + DownloadUtils.getCurrentItemRscVer() + ".zip";
        // The data archive reuses the item version with a data_ prefix: item 12 gives data_12.zip,
        // built from the .txt files in the unpacked folder named 12.
        zipFile = new File(zipPath);
        if (!zipFile.exists()) {
            File resDir = new File(ConstantsValue.CACHE_SAVE_PATH + DownloadUtils.getCurrentItemRscVer());
            String tempDirPath = ConstantsValue.CACHE_SAVE_PATH + "data_" + DownloadUtils.getCurrentItemRscVer();
            if (!resDir.exists())
                return false;
            // A staging folder holds copies of only the .txt files so the archive contains nothing
            // else.
            if (!createDirectory(tempDirPath))
                return false;
            // The same filter is passed to doZip; endsWith is case-sensitive, so .TXT names are
            // skipped.
            FilenameFilter fileNameFilter = (dir, name) -> name.endsWith(".txt");
            File[] txtFiles = resDir.listFiles(fileNameFilter);
            // listFiles gives null on an IO error; an empty array just skips the copy loop.
            if (txtFiles == null)
                return false;
            for (File txtFile : txtFiles) {
                if (!copyFile(txtFile, new File(tempDirPath, txtFile.getName())))
                    return false;
            }
            ZipUtils zipUtils = new ZipUtils();
            boolean res = zipUtils.doZip(tempDirPath, zipPath, true, fileNameFilter);
            // The staging folder is removed whether or not zipping worked, and doZip's result is
            // returned.
            delete(tempDirPath);
            return res;
        }

        return true;
    }

    /**
     * Matches names against those packageResource builds from the current versions.
     */
    public static void clearUpAfterUpdate() {
        String itemRscVer = DownloadUtils.getCurrentItemRscVer() + ".zip";
        String skinRscVer = DownloadUtils.getCurrentSkinRscVer() + ".zip";
        String dataDirName = "data_" + DownloadUtils.getCurrentItemRscVer();
        String dataZipName = dataDirName + ".zip";

        FilenameFilter fileNameFilter = (dir, name) -> {
            // 启用本地文件服务器时保留当前版本的压缩包，其余压缩包及数据临时目录均删除
            if (name.endsWith(".zip")) {
                // With the local file server off, every .zip goes; with it on, only the current
                // item, skin and data archives stay, e.g. item 12 and skin 3 keep 12.zip, 3.zip
                // and data_12.zip.
                if (!CommonUtils.isLocalFileServerEnabled())
                    return true;
                return !name.equals(itemRscVer) && !name.equals(skinRscVer) && !name.equals(dataZipName);
            }
            // dir is the folder being listed, so isDirectory tests CACHE_SAVE_PATH, not the entry;
            // the match rests on the name data_ plus the item version.
            return dir.isDirectory() && name.equals(dataDirName);
        };

        File[] files = new File(ConstantsValue.CACHE_SAVE_PATH).listFiles(fileNameFilter);
        // null means the folder is missing or unreadable, in which case nothing is deleted.
        if (files != null && files.length != 0)
            for (File file : files)
                delete(file);
    }

    /**
     * null is ignored and close errors are only logged, so finally blocks can call this
     * unconditionally.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Takes the last path segment without touching disk, e.g. /a/b/c.mp4 gives c.mp4.
     */
    public static String getFileName(String path) {
        return (new File(path)).getName();
    }

    /**
     * A zero-length file is invalid; length is also 0 for a missing path, and a directory's length
     * is unspecified.
     */
    public static boolean isValidFile(String path) {
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

}
