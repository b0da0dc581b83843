/*
 * Names the JSON keys of a configuration file and converts enum-like integer settings between the
 * program's internal values and the integers stored in JSON. The class is all static constants and
 * static methods and keeps no state. Converters come in pairs: a getJSONValueFrom... method used
 * when writing and a get...FromJSONValue method used when reading. Each converter is a single
 * switch, and any input outside its known cases goes to a fixed default instead of failing. Most
 * pairs give back the same number. The slide-effect pair reorders values, the category-list pair
 * folds four values into one, and the hot-sale pair turns record counts into codes and back.
 */
package com.selnetra.http.constant;

/**
 * 标准配置常量类
 *
 * 标准配置以JSON格式文件为配置文件，本类定义其中各配置项的键名，
 * 以及程序内部取值与JSON取值之间的转换，
 * 枚举类型的配置值在JSON中使用整数表示
 */
public class SyncConfigConst {

    //共用的键名常量
    public final static String KEY_TABLE_LIST = "tableList";              //餐桌列表
    /**
     * The string values, not the constant names, are the keys that appear in the file. Renaming a
     * constant is harmless. Changing a string means a key saved under the old spelling will no
     * longer be matched.
     */
    public final static String KEY_SCREEN_ORIENTATION = "screenOrientation"; //屏幕方向
    public final static String KEY_BADGE_BG_COLOR = "badgeBGColor";       //标签背景色
    public final static String KEY_BADGE_TEXT_COLOR = "badgeTextColor";   //标签文字色
    public final static String KEY_DEFAULT_ORDER_REMARK = "orderRemark";  //默认点餐附言
    public final static String KEY_CURRENCY_SYMBOL = "currencySymbol";    //默认的货币符号
    /**
     * The Chinese comments give each key's meaning. The type of each value is decided by whatever
     * code reads or writes the key.
     */
    public final static String KEY_SYMBOL_AFTER_AMT = "symbolAfterAmt";   //货币符号在金额之后
    public final static String KEY_IMAGE_STYLE = "imageStyle";            //图片的缩放模式
    public final static String KEY_LOGO_VISIBLE = "logoVisible";          //logo显示
    public final static String KEY_LIST_STYLE = "listStyle";              //列表样式
    public final static String KEY_TRANSLUCENT_BG = "translucentBG";      //主菜单是否有透明背景
    public final static String KEY_DEFAULT_BUTTON_SKIN = "defaultButtonSkin";  //默认按钮样式
    public final static String KEY_DEFAULT_BADGE_SKIN = "defaultBadgeSkin";    //默认标签样式
    public final static String KEY_STRETCH_BG_IMAGE = "stretchBGImage";   //背景图片拉伸


    //扩展配置项
    public final static String KEY_MULTI_TASTE = "multiTaste";        //是否允许为每个餐品点多种口味
    /**
     * Extension items share the same flat key space as the common keys above, so a new key string
     * must not repeat any key used in the same JSON object.
     */
    public final static String KEY_MAX_ITEMS_PER_ROW = "maxItemsPerRow";  //一排最多显示几个餐品
    public final static String KEY_FORCE_SELECT_APP_START = "forceSelectAppStart"; //应用启动时强制选择
    public final static String KEY_FORCE_SELECT_SLIDE_END = "forceSelectSlideEnd"; //轮播结束时强制选择
    public final static String KEY_FORCE_SELECT_SUBMIT_ORDER = "forceSelectSubmitOrder"; //提交订单时强制选择
    public final static String KEY_INFINITE_SCROLL = "infiniteScroll";  //是否无缝滚动
    public final static String KEY_CATEGORY_LIST = "categoryList";    //分类列表
    public final static String KEY_ITEM_LIST = "itemList";            //餐品列表
    public final static String KEY_SEARCH_ITEM = "searchItem"; //是否允许搜索
    public final static String KEY_REPORT_VISIBLE = "reportVisible"; //是否显示报表入口
    /**
     * "keyword" is a different key from "searchKeywords" further down, so the two constants cannot
     * be swapped.
     */
    public final static String KEY_SEARCH_KEYWORD = "keyword"; //搜索餐品关键字
    public final static String KEY_ITEM_SAVE_FILE_LIST = "itemSaveFileList";  //餐品保存的素材列表
    public final static String KEY_CATEGORY_SAVE_FILE_LIST = "categorySaveFileList";  //分类保存的素材列表
    public final static String KEY_ORDER_REMARK_TAGS = "orderRemarkTags";     //点餐备注语列表
    public final static String KEY_COOLDOWN_TIME = "cooldownTime";   //冷却时间
    public final static String KEY_LINKED_ITEM_LIST= "linkedItemList";  //联动餐品列表
    public final static String KEY_PAY_IN_CART = "payInCart";  //是否购物车内直接付款
    public final static String KEY_MAX_QUANTITY_PER_ORDER = "maxQuantityPerOrder";  //每次下单最大数量
    public final static String KEY_PAY_WHEN_SUBMIT = "payWhenSubmit";  //是否点餐时直接付款
    /**
     * The stored key is "maxSumbitQuantity", spelled differently from the constant name. Files
     * carry this exact string, so reading and writing must both use it unchanged.
     */
    public final static String KEY_MAX_SUBMIT_QUANTITY = "maxSumbitQuantity"; //最大提交数量
    public final static String KEY_SKIP_MAIN_PAGE = "skipMainPage"; //跳过主页
    public final static String KEY_ORDER_HISTORY_VIEW_ONLY = "orderHistoryViewOnly"; //历史订单只读
    public final static String KEY_QUICK_ADD = "quickAdd"; //快速加入购物车
    public final static String KEY_MENU_CELL_SIZE_SCALE = "menuCellSizeScale"; //主菜单格子缩放比例
    /**
     * Landscape and portrait menu cell scales are kept under two keys, "menuCellSizeScale" and
     * "menuCellSizeScalePortrait", so each orientation can be set separately.
     */
    public final static String KEY_MENU_CELL_SIZE_PORTRAIT = "menuCellSizeScalePortrait"; //主菜单格子缩放比例(竖屏)
    public final static String KEY_CENTER_LAST_ROW = "centerLastRow"; //最后一排剩下的居中摆放
    /**
     * Palette keys start with "color" in the file, while the constant names end in COLOR. Search
     * by the string when matching against a saved file.
     */
    public final static String KEY_CATEGORY_CELL_COLOR = "colorCategoryCell";  //色板值 分类列表格子色
    public final static String KEY_THEME_COLOR = "colorTheme";                 //色板值 主色调
    public final static String KEY_PRICE_COLOR = "colorPrice";                 //色板值 餐品价格字体颜色
    public final static String KEY_DISCOUNT_PRICE_COLOR = "colorDiscount";    //色板值 折扣价颜色
    public final static String KEY_MENU_NAME_COLOR = "colorMenuName";          //色板值 分类名称颜色
    public final static String KEY_ITEM_NAME_COLOR = "colorItemName";          //色板值 餐品名称颜色
    public final static String KEY_ITEM_DESC_COLOR = "colorItemDesc";          //色板值 餐品描述颜色
    public final static String KEY_CATEGORY_USE_THEME_COLOR = "categoryUseThemeColor";  //各个分类的底色是否使用主题色
    public final static String KEY_ALL_PRICE_VISIBLE = "allPriceVisible";    //餐品价格都显示
    /**
     * "priceVisible" and "allPriceVisible" are separate keys, and each is read on its own.
     */
    public final static String KEY_PRICE_VISIBLE = "priceVisible";            //价格显示
    public final static String KEY_SPEC_ON = "specOn";                            //餐品打开规格设置
    public final static String KEY_DESC_VISIBLE= "descVisible";               //餐品显示描述
    public final static String KEY_DETAIL_NAME_VISIBLE = "detailNameVisible";  //详情页名称显示
    public final static String KEY_DISPLAY_NAME = "displayName";              //显示名称
    public final static String KEY_DISPLAY_DESC = "displayDesc";              //显示描述
    public final static String KEY_TOTAL_VISIBLE = "totalVisible";            //总价显示
    public final static String KEY_SALES_VISIBLE = "salesVisible";            //销售显示
    public final static String KEY_ALL_LINKED_ITEMS_VISIBLE = "allLinkedItemsVisible"; //餐品关联信息显示
    public final static String KEY_DISCOUNT_ON = "discountOn";   //餐品折扣是否打开
    public final static String KEY_DISCOUNT_PRICE = "discountPrice";   //折扣价
    public final static String KEY_HOT_SALE_ON = "hotSaleOn"; //排行分类是否启用
    public final static String KEY_HOT_SALE_ITEM_COUNT = "hotSaleItemCount";  //排行榜中显示餐品数量
    public final static String KEY_HOT_SALE_SHOW_SALES_COUNT = "hotSaleShowSalesCount";  //排行榜中是否显示餐品销量
    public final static String KEY_CATEGORY_DESC_VISIBLE = "categoryDescVisible"; //首页分类描述显示
    public final static String KEY_BTN_TEXT_VISIBLE = "btnTextVisible"; //按钮上的文字显示
    /**
     * The stored keys here and for the tag position and tag layout use the spelling "caetgory",
     * while the neighbouring list keys use "category". Each string must be kept exactly as
     * written, or files using it won't match.
     */
    public final static String KEY_CATEGORY_LIST_WIDTH_MODE = "caetgoryListWidthMode";      //一级分类列表宽度模式
    public final static String KEY_CATEGORY_LIST_POS = "caetgoryListPos";                         //一级分类列表位置
    public final static String KEY_CATEGORY_LIST_STYLE = "categoryListStyle";             //一级分类列表样式
    public final static String KEY_CATEGORY_LIST_STYLES = "categoryListStyles";           //一级分类组合样式
    public final static String KEY_CATEGORY_LIST_ROUNDED = "categoryListRounded";         //一级分类列表圆角
    public final static String KEY_CATEGORY_MENU_CELL_SIZE = "categoryMenuCellSize";      //一级分类按钮大小
    /**
     * As with the menu cells, the first-level category button size has a landscape key and a
     * "Portrait" key.
     */
    public final static String KEY_CATEGORY_MENU_CELL_SIZE_PORTRAIT = "categoryMenuCellSizePortrait";      //一级分类按钮大小(竖屏)
    public final static String KEY_CATEGORY_TAG_POS = "caetgoryTagPos";                           //一级分类标签位置
    public final static String KEY_CATEGORY_TAG_LAYOUT = "caetgoryTagLayout";             //一级分类标签布局
    public final static String KEY_CATEGORY_COLUMN = "categoryColumn";                    //一级分类排列几列
    public final static String KEY_CATEGORY_HORIZONTAL_LIST_POS = "categoryHorizontalListPos";          //水平分类列表位置
    public final static String KEY_CATEGORY_BADGE_VISIBLE = "categoryBadgeVisible";        //显示分类标签
    /**
     * The constant is named for a tag badge, but the key it writes is "categoryTagVisible".
     */
    public final static String KEY_TAG_BADGE_VISIBLE = "categoryTagVisible";              //显示分类标记
    public final static String KEY_TAG_ALL_VISIBLE = "tagAllVisible";                     //显示全部标签
    public final static String KEY_CATEGORY_IMAGE_VISIBLE = "categoryImageVisible";       //图片显示
    public final static String KEY_CATEGORY_IMAGE_CIRCULAR = "categoryImageCircular";    //圆形显示
    public final static String KEY_CATEGORY_STYLE = "categoryStyle";                      //一级分类样式
    public final static String KEY_ITEM_STYLE = "itemStyle";        //餐品样式
    public final static String KEY_CATEGORY_ITEM_STYLES = "categoryItemStyles";   //菜谱页内图片列表样式
    public final static String KEY_ITEM_VIDEO_SHOW_PREVIEW = "itemVideoShowPreview";      //餐品详情页中退出视频时是否需要展示预览图
    public final static String KEY_ITEM_VIDEO_SHOW_LAST = "itemVideoShowLast";      //餐品详情页中退出视频后是否展示最后一帧
    public final static String KEY_ITEM_VIDEO_LOOP = "itemVideoLoopPlay";      //餐品详情页中视频是否循环播放
    public final static String KEY_ITEM_SWIPE_ANIM = "itemSwipeAnim";  //是否使用切换动画
    /**
     * The stored key is "fixedTable", in a different word order from the constant name.
     */
    public final static String KEY_TABLE_FIXED = "fixedTable";                    //是否为固定餐桌
    public final static String KEY_SAVE_LAST_TABLE = "saveLastTable";             //记住上次餐桌
    public final static String KEY_HIGH_RESOLUTION = "highResolution";      //高清化处理
    public final static String KEY_PLACE_ORDER = "placeOrder";                    //扫码点餐
    public final static String KEY_DARK_MODE = "darkMode";                      //黑暗模式
    public final static String KEY_DARK_THEME_COLOR = "colorDarkTheme";                 //色板值 暗色主题色
    public final static String KEY_LOAD_IMAGE_IN_DARK_MODE = "loadImageInDarkMode";    //在黑暗模式下加载图片
    public final static String KEY_SWIPE_NEXT_CATEGORY = "swipeNextCategory";     //分类页滑动到最后一页继续滑动到下一个分类
    public final static String KEY_SWIPE_NEXT_ITEM = "swipeNextItem";             //详情页滑动到最后一页继续滑动到下一个餐品
    public final static String KEY_SWIPE_NEXT_IMAGE = "swipeNextImage";             //滑动切换到下一张图片
    public final static String KEY_PRICE_EDITABLE = "priceEditable";                    //价格可编辑
    public final static String KEY_PRICE_EDITABLE_NAME = "priceEditableName";                //可编辑价格的名称
    public final static String KEY_PRICE_TYPE_VISIBLE = "priceTypeVisible";                    //价格类型显示
    public final static String KEY_DEBUG_MODE = "debugMode";                      //调试模式

    //订单项结构json属性
    public final static String KEY_ITEM_ID = "itemId";
    /**
     * These two keys belong to the order-item JSON structure rather than the settings file.
     */
    public final static String KEY_ADD_ON_ORDER = "addOn";

    //规格组
    public final static String KEY_SPEC_GROUP_LIST = "specGrpList";
    /**
     * Spec-group keys are used inside each object of the "specGrpList" array. Short generic keys
     * such as "seq", "enabled" and "required" only have this meaning inside that object.
     */
    public final static String KEY_SPEC_GROUP_NAME = "specGrpName";
    public final static String KEY_SPEC_GROUP_SEQ = "seq";
    public final static String KEY_SPEC_GROUP_ENABLED = "enabled";
    public final static String KEY_SPEC_GROUP_REQUIRED = "required";
    public final static String KEY_SPEC_GROUP_MULTI_SELECT = "multiSelect";
    public final static String KEY_SPEC_GROUP_MAX_SELECT = "maxSelect";
    public final static String KEY_SPEC_LIST = "specList";
    /**
     * Spec entries sit in the "specList" array inside a spec group. "selectable" and "selected"
     * are two separate flags.
     */
    public final static String KEY_SPEC_ID = "specId";
    public final static String KEY_SPEC_SELECTABLE = "selectable";
    public final static String KEY_SPEC_SELECTED = "selected";  //选中状态

    //附加费
    public final static String KEY_SURCHARGE_LIST = "surchargeList";
    /**
     * Surcharge keys are read inside each object of the "surchargeList" array.
     */
    public final static String KEY_SURCHARGE_NAME = "surchargeName";
    public final static String KEY_SURCHARGE_ON = "surchargeOn";
    public final static String KEY_SURCHARGE_TYPE = "surchargeType";
    public final static String KEY_SURCHARGE_VALUE = "surchargeValue";

    //样式常量
    public final static int IMAGE_STYLE_DEFAULT = 0;      //原始大小
    /**
     * The internal image-style values 0 to 2 are the same numbers stored in JSON.
     */
    public final static int IMAGE_STYLE_ASPECT_FIT = 1;   //缩放以填满，有空白
    public final static int IMAGE_STYLE_ASPECT_FILL = 2;  //缩放以填充，有剪切

    /**
     * Item-list styles 0 to 5 also use the same number internally and in JSON.
     */
    public final static int ITEM_LIST_STYLE_DEFAULT = 0;  //常规样式
    public final static int ITEM_LIST_STYLE_LIST = 1;     //列表样式
    public final static int ITEM_LIST_STYLE_DENSER = 2;   //密集列表
    public final static int ITEM_LIST_STYLE_DENSER_1 = 3; //密集列表1
    public final static int ITEM_LIST_STYLE_CONCISE_1 = 4; //精简列表1
    public final static int ITEM_LIST_STYLE_DENSER_2 = 5; //密集列表2

    //分类样式
    public final static int CATEGORY_STYLE_CENTER_LIGHT = 0;  //中间文字（明亮）
    /**
     * These are declared out of numeric order: invisible is 3, white circle is 4, black circle is
     * 5. The converters switch on the names, so order does not matter. The values must stay
     * distinct, because Java rejects duplicate case labels in one switch.
     */
    public final static int CATEGORY_STYLE_BOTTOM_LIGHT = 1;  //底部文字（明亮）
    public final static int CATEGORY_STYLE_BOTTOM_DARK = 2;   //底部文字（深色）
    public final static int CATEGORY_STYLE_CIRCLE_BLACK = 5;   //圆形（黑色）
    public final static int CATEGORY_STYLE_CIRCLE_WHITE = 4;   //圆形（白色）
    public final static int CATEGORY_STYLE_INVISIBLE = 3;     //隐藏按钮
    public final static int CATEGORY_STYLE_CIRCLE_GREY = 6;   //圆形（灰色）
    public final static int CATEGORY_STYLE_ROUNDED_WHITE = 7; //圆角（白色）

    //一级分类列表常量
    private final static int CATEGORY_LIST_HIDDEN = 0;                 //隐藏
    /**
     * These are private. Outside callers pass raw ints 0 to 5 to the category-list converters
     * instead of these names.
     */
    private final static int CATEGORY_LIST_HORIZONTAL = 1;             //水平列表
    private final static int CATEGORY_LIST_VERTICAL = 2;               //竖直列表(左)
    private final static int CATEGORY_LIST_VERTICAL_NARROW = 3;        //窄竖直列表(左)
    private final static int CATEGORY_LIST_VERTICAL_RIGHT = 4;         //竖直列表(右)
    private final static int CATEGORY_LIST_VERTICAL_NARROW_RIGHT = 5;  //窄竖直列表(右)

    //过渡效果的JSON值
    private final static int SLIDE_EFFECT_JSON_CROSS_DISSOLVE = 0;       //交叉淡入淡出
    /**
     * These are the slide-effect numbers stored in JSON. The internal effect numbers appear only
     * as literals in the two slide-effect converters and follow a different order.
     */
    private final static int SLIDE_EFFECT_JSON_TRANS_RIGHT = 1;   //平移切换
    private final static int SLIDE_EFFECT_JSON_RANDOM = 2;
    private final static int SLIDE_EFFECT_JSON_FREE_FALL = 3;
    private final static int SLIDE_EFFECT_JSON_3D_ROTATE_RIGHT = 4;  //3D效果
    private final static int SLIDE_EFFECT_JSON_3D_ROTATE_UP = 5;
    private final static int SLIDE_EFFECT_JSON_TAKE_A_SHOT = 6;      //快照效果

    //打印机类型（0：局域网 1：蓝牙）
    public final static int PRINTER_TYPE_LAN = 0;
    /**
     * Printer-type values are the same internally and in JSON.
     */
    public final static int PRINTER_TYPE_BLUETOOTH = 1;

    //打印机模式（0 58mm 1 80mm 2 58mm大字体模式，同 PrinterSetting）
    public final static int PRINTER_MODE_80MM = 1;
    /**
     * Internally 58mm is 0, 80mm is 1 and the larger 58mm font mode is 2. These are the same three
     * numbers stored in JSON.
     */
    public final static int PRINTER_MODE_58MM = 0;      //58mm正常模式
    public final static int PRINTER_MODE_58MM_LARGER = 2; //大字体模式

    //热销前N餐品数量（1：10件 2：20件 3：全部 4：30件 5：40件 6：50件）
    public final static int HOT_SALE_RECORD_COUNT_10 = 1;
    public final static int HOT_SALE_RECORD_COUNT_20 = 2;
    public final static int HOT_SALE_RECORD_COUNT_ALL = 3;
    public final static int HOT_SALE_RECORD_COUNT_30 = 4;
    public final static int HOT_SALE_RECORD_COUNT_40 = 5;
    public final static int HOT_SALE_RECORD_COUNT_50 = 6;

    //餐品详情交互布局0:默认 1:上下 2:左右 3:自适应
    public final static int ITEM_DETAIL_STYLE_DEFAULT = 0;
    public final static int ITEM_DETAIL_STYLE_UP_DOWN = 1;
    public final static int ITEM_DETAIL_STYLE_LEFT_RIGHT = 2;
    public final static int ITEM_DETAIL_STYLE_AUTO_ADAPT = 3;


    //转换函数：程序内部取值与JSON取值之间的相互转换

    /**
     * 餐品列表（图片列表）样式
     * @param style 餐品列表样式
     * @return JSON值 0-5，未知样式为0
     */
    public static int getJSONValueFromItemListStyle(int style) {
        // The case labels are the named constants, but the JSON results are literals. Changing a
        // constant changes which internal value maps to a given JSON number, while the JSON side
        // stays the same. ITEM_LIST_STYLE_DEFAULT has no case and, like any unknown or negative
        // value, reaches the final return 0. For example, 4 gives 4 and 8 gives 0.
        switch (style) {
            case ITEM_LIST_STYLE_LIST:
                return 1;
            case ITEM_LIST_STYLE_DENSER:
                return 2;
            case ITEM_LIST_STYLE_DENSER_1:
                return 3;
            case ITEM_LIST_STYLE_CONCISE_1:
                return 4;
            case ITEM_LIST_STYLE_DENSER_2:
                return 5;
        }
        return 0;
    }

    /**
     * 图片缩放模式
     * @param style 0（原始大小）1（缩放以填满，有空白）2（缩放以填充，有剪切）
     * @return 0（原始大小）1（缩放以填满，有空白）2（缩放以填充，有剪切）
     */
    public static int getJSONValueFromImageStyle(int style) {
        // Zero has no case and reaches return 0 together with every unknown value. For example, 2
        // gives 2 and -1 gives 0.
        switch (style) {
            case IMAGE_STYLE_ASPECT_FIT:
                return 1;
            case IMAGE_STYLE_ASPECT_FILL:
                return 2;
        }
        return 0;
    }

    /**
     * 餐品详情布局模式
     * @param style
     * @return 0-默认 1-上下 2-左右 3-自适应
     */
    public static int getJSONValueFromItemDetailStyle(int style) {
        // Unlike the other writers, which fall back to 0, this default returns
        // ITEM_DETAIL_STYLE_LEFT_RIGHT, which is 2. For example, 9 is written as 2. The reader
        // also sends unknown values to 2, so both directions agree on that fallback.
        switch (style) {
            case ITEM_DETAIL_STYLE_DEFAULT:
                return 0;
            case ITEM_DETAIL_STYLE_UP_DOWN:
                return 1;
            case ITEM_DETAIL_STYLE_LEFT_RIGHT:
                return 2;
            case ITEM_DETAIL_STYLE_AUTO_ADAPT:
                return 3;
            default:
                return ITEM_DETAIL_STYLE_LEFT_RIGHT;
        }
    }

    /**
     * 分类样式
     * @param style 分类样式 0-7
     * @return JSON值 0-7，未知样式为0
     */
    public static int getJSONValueFromCategoryStyle(int style) {
        // Because each case uses a constant's name, the out-of-order declarations above still
        // produce matching numbers. For example, CATEGORY_STYLE_CIRCLE_BLACK (5) gives 5.
        // CENTER_LIGHT and unknown values reach return 0.
        switch (style) {
            case CATEGORY_STYLE_BOTTOM_LIGHT:
                return 1;
            case CATEGORY_STYLE_BOTTOM_DARK:
                return 2;
            case CATEGORY_STYLE_INVISIBLE:
                return 3;
            case CATEGORY_STYLE_CIRCLE_WHITE:
                return 4;
            case CATEGORY_STYLE_CIRCLE_BLACK:
                return 5;
            case CATEGORY_STYLE_CIRCLE_GREY:
                return 6;
            case CATEGORY_STYLE_ROUNDED_WHITE:
                return 7;
        }
        return 0;
    }

    /**
     * 一级分类列表样式
     * @param style 0-隐藏 1-水平列表 2~5-各种竖直列表
     * @return 0-隐藏 1-水平列表 2-竖直列表
     */
    public static int getJSONValueFromCategoryListStyle(int style) {
        // The four vertical variants are all written as 2, so the narrow and right-side choices
        // are not stored. For example, internal 4 (vertical right) is written as 2 and read back
        // as 2 (vertical left). Hidden and any unknown value give 0.
        switch (style) {
            case CATEGORY_LIST_HORIZONTAL:
                return 1;
            case CATEGORY_LIST_VERTICAL:
            case CATEGORY_LIST_VERTICAL_NARROW:
            case CATEGORY_LIST_VERTICAL_RIGHT:
            case CATEGORY_LIST_VERTICAL_NARROW_RIGHT:
                return 2;
            case CATEGORY_LIST_HIDDEN:
            default:
                return 0;
        }
    }

    /**
     * 滚动到另一个分类里时的过渡动画
     * @param effect 0-交叉淡入淡出 1-平移切换 2-自由落体 3-3D效果(向右) 4-3D效果(向上) 5-快照效果 6-随机效果
     * @return 0-交叉淡入淡出 1-平移切换 2-随机效果 3-自由落体效果 4-3D效果(向右) 5-3D效果(向上) 6-快照效果
     */
    public static int getJSONValueFromSlideEffect(int effect) {

        // Internal and JSON numbering differ here. Internal 2 (free fall) becomes 3, 3 becomes 4,
        // 4 becomes 5, 5 becomes 6, and 6 (random) becomes 2. Only 1 keeps its number. Zero and
        // any other value give cross-dissolve, which is 0. For example, internal 3 is written as
        // 4, and getSlideEffectFromJSONValue maps 4 back to 3.
        switch (effect) {
            case 1:
                return SLIDE_EFFECT_JSON_TRANS_RIGHT;
            case 2:
                return SLIDE_EFFECT_JSON_FREE_FALL;
            case 3:
                return SLIDE_EFFECT_JSON_3D_ROTATE_RIGHT;
            case 4:
                return SLIDE_EFFECT_JSON_3D_ROTATE_UP;
            case 5:
                return SLIDE_EFFECT_JSON_TAKE_A_SHOT;
            case 6:
                return SLIDE_EFFECT_JSON_RANDOM;
            default:
                return SLIDE_EFFECT_JSON_CROSS_DISSOLVE;
        }
    }

    /**
     * 打印机类型（0：局域网 1：蓝牙）
     * @param type 打印机类型 0-局域网 1：蓝牙
     * @return 打印机类型（0：局域网 1：蓝牙）
     */
    public static int getJSONValueFromPrinterType(int type) {
        // Only 1 is written as Bluetooth. Zero, negative and any other value are written as LAN,
        // which is 0.
        switch (type) {
            case PRINTER_TYPE_BLUETOOTH:
                return 1;
            case PRINTER_TYPE_LAN:
            default:
                return 0;
        }
    }

    /**
     * 打印机模式
     * @param mode 打印机模式 0-80mm 1：58mm 2：大字体模式
     * @return JSON值（0 58mm 1 80mm 2大字体模式）
     */
    public static int getJSONValueFromPrinterMode(int mode) {
        // Internal 1 (80mm) becomes JSON 1, and internal 0 (58mm) becomes JSON 0. 2 stays 2.
        // Unknown modes are written as 1, i.e. 80mm.
        switch (mode) {
            // The cases use the PRINTER_MODE constants while the results are literals, so the
            // stored numbers stay 0, 1 and 2 even if a constant's value changes.
            case PRINTER_MODE_58MM:
                return 0;
            case PRINTER_MODE_58MM_LARGER:
                return 2;
            case PRINTER_MODE_80MM:
            default:
                return 1;
        }
    }

    /**
     * 热销前N餐品数量
     * @param count 数量 10、20、30、40，其他按50件处理
     * @return 1-10件 2-20件 4-30件 5-40件 6-50件
     */
    public static int getJSONValueFromSalesCountRecords(int count) {
        // The input is an actual record count, not a code. 10, 20, 30 and 40 become codes 1, 2, 4
        // and 5. Every other count, including 50, 0, 25 and negatives, becomes code 6.
        // HOT_SALE_RECORD_COUNT_ALL, code 3, is never returned here. For example, 25 is written as
        // 6, which reads back as 50.
        switch (count) {
            case 10:
                return HOT_SALE_RECORD_COUNT_10;
            case 20:
                return HOT_SALE_RECORD_COUNT_20;
            case 30:
                return HOT_SALE_RECORD_COUNT_30;
            case 40:
                return HOT_SALE_RECORD_COUNT_40;
            default:
                return HOT_SALE_RECORD_COUNT_50;
        }
    }

    /**
     * 餐品列表（图片列表）样式
     * @param jsonValue JSON值 0-5
     * @return 餐品列表样式，未知值为默认样式
     */
    public static int getItemListStyleFromJSONValue(int jsonValue) {
        // This is the inverse of getJSONValueFromItemListStyle. JSON 1 to 5 give the style with
        // the same number, and 0 or any unknown value gives the default style. For example, 7
        // reads as 0.
        switch (jsonValue) {
            case 1: return ITEM_LIST_STYLE_LIST;
            case 2: return ITEM_LIST_STYLE_DENSER;
            case 3: return ITEM_LIST_STYLE_DENSER_1;
            case 4: return ITEM_LIST_STYLE_CONCISE_1;
            case 5: return ITEM_LIST_STYLE_DENSER_2;
            default: return ITEM_LIST_STYLE_DEFAULT;
        }
    }

    /**
     * 图片缩放模式
     * @param jsonValue 0（原始大小）1（缩放以填满，有空白）2（缩放以填充，有剪切）
     * @return 0（原始大小）1（缩放以填满，有空白）2（缩放以填充，有剪切）
     */
    public static int getImageStyleFromJSONValue(int jsonValue) {
        // JSON 1 and 2 give the aspect-fit and aspect-fill styles. Zero and anything else give the
        // original-size style.
        switch (jsonValue) {
            case 1: return IMAGE_STYLE_ASPECT_FIT;
            case 2: return IMAGE_STYLE_ASPECT_FILL;
            default: return IMAGE_STYLE_DEFAULT;
        }
    }

    /**
     * Reads a detail layout. JSON 0, 1 and 3 give the same-numbered layout, and 2 and every
     * unknown value give left-right. For example, JSON 5 reads as 2, the same fallback the writer
     * uses.
     */
    public static int getItemDetailStyleFromJSONValue(int jsonValue) {
        switch (jsonValue) {
            case 0: return ITEM_DETAIL_STYLE_DEFAULT;
            case 1: return ITEM_DETAIL_STYLE_UP_DOWN;
            case 3: return ITEM_DETAIL_STYLE_AUTO_ADAPT;
            case 2:
            default: return ITEM_DETAIL_STYLE_LEFT_RIGHT;
        }
    }

    /**
     * 分类样式
     * @param jsonValue JSON值 0-7
     * @return 分类样式，未知值为中间文字（明亮）
     */
    public static int getCategoryStyleFromJSONValue(int jsonValue) {
        // This is the inverse of getJSONValueFromCategoryStyle. For example, JSON 4 gives
        // CATEGORY_STYLE_CIRCLE_WHITE (4) and JSON 6 gives the grey circle (6). JSON 0 and any
        // value outside 1 to 7 give center-light text, which is 0.
        switch (jsonValue) {
            case 1: return CATEGORY_STYLE_BOTTOM_LIGHT;
            case 2: return CATEGORY_STYLE_BOTTOM_DARK;
            case 3: return CATEGORY_STYLE_INVISIBLE;
            case 4: return CATEGORY_STYLE_CIRCLE_WHITE;
            case 5: return CATEGORY_STYLE_CIRCLE_BLACK;
	        case 6: return CATEGORY_STYLE_CIRCLE_GREY;
            case 7: return CATEGORY_STYLE_ROUNDED_WHITE;
            case 0:
            default: return CATEGORY_STYLE_CENTER_LIGHT;
        }
    }

    /**
     * 一级分类列表样式
     * @param jsonValue 0-隐藏 1-水平列表 2~5-竖直列表
     * @return 0-隐藏 1-水平列表 2-竖直列表
     */
    public static int getCategoryListStyleFromJSONValue(int jsonValue) {
        // JSON 2 to 5 all read as vertical list 2. A file holding 3, 4 or 5 is read as 2, and
        // writing it back with getJSONValueFromCategoryListStyle stores 2. So one read-write cycle
        // turns a stored 5 into 2. Unknown values read as hidden, which is 0.
        switch (jsonValue) {
            case 2:
            case 3:
            case 4:
            case 5: return CATEGORY_LIST_VERTICAL;
            case 1: return CATEGORY_LIST_HORIZONTAL;
            case 0:
            default: return CATEGORY_LIST_HIDDEN;
        }
    }

    /**
     * 滚动到另一个分类里时的过渡动画
     * @param jsonValue 0-交叉淡入淡出 1-平移切换 2-随机效果 3-自由落体效果 4-3D效果(向右) 5-3D效果(向上) 6-快照效果
     * @return 0-交叉淡入淡出 1-平移切换 2-自由落体 3-3D效果(向右) 4-3D效果(向上) 5-快照效果 6-随机效果
     */
    public static int getSlideEffectFromJSONValue(int jsonValue) {
        // This undoes the slide-effect writer. JSON 2 (random) gives internal 6, and JSON 3 (free
        // fall) gives internal 2. Each internal value 0 to 6 written and read again comes back
        // unchanged. For example, internal 6 becomes JSON 2 and reads back as 6. Unknown JSON
        // values read as cross-dissolve, which is 0.
        switch (jsonValue) {
            case SLIDE_EFFECT_JSON_TRANS_RIGHT: return 1;
            case SLIDE_EFFECT_JSON_RANDOM: return 6;
            case SLIDE_EFFECT_JSON_FREE_FALL: return 2;
            case SLIDE_EFFECT_JSON_3D_ROTATE_RIGHT: return 3;
            case SLIDE_EFFECT_JSON_3D_ROTATE_UP: return 4;
            case SLIDE_EFFECT_JSON_TAKE_A_SHOT: return 5;
            case SLIDE_EFFECT_JSON_CROSS_DISSOLVE:
            default: return 0;
        }
    }

    /**
     * 打印机类型（0：局域网 1：蓝牙）
     * @param jsonValue 打印机类型 0-局域网 1：蓝牙
     * @return 打印机类型（0：局域网 1：蓝牙）
     */
    public static int getPrinterTypeFromJSONValue(int jsonValue) {
        // Only JSON 1 reads as Bluetooth. Every other value reads as LAN.
        switch (jsonValue) {
            case 1: return PRINTER_TYPE_BLUETOOTH;
            case 0:
            default: return PRINTER_TYPE_LAN;
        }
    }

    /**
     * 打印机模式
     * @param jsonValue JSON值 0-58mm 1-80mm 2-大字体模式
     * @return 打印机模式（0 80mm 1 58mm 2大字体模式）
     */
    public static int getPrinterModeFromJSONValue(int jsonValue) {
        // JSON 0 is 58mm and becomes internal 0, and JSON 2 stays 2. JSON 1 and unknown values
        // become internal 1 (80mm).
        switch (jsonValue) {
            // Together with getJSONValueFromPrinterMode, modes 0, 1 and 2 each survive a read and
            // write unchanged.
            case 0: return PRINTER_MODE_58MM;
            case 2: return PRINTER_MODE_58MM_LARGER;
            case 1:
            default: return PRINTER_MODE_80MM;
        }
    }

    /**
     * 热销前N餐品数量
     * @param jsonValue 1-10件 2-20件 4-30件 5-40件，其他按50件处理
     * @return 数量 10、20、30、40、50
     */
    public static int getSalesCountRecordsFromJSONValue(int jsonValue) {
        // This turns codes back into counts. Codes 1, 2, 4 and 5 give 10, 20, 30 and 40. Code 3
        // (all), code 6, zero and anything unknown give 50 through the default. For example, count
        // 30 becomes code 4 and reads back as 30.
        switch (jsonValue) {
            case HOT_SALE_RECORD_COUNT_10: return 10;
            case HOT_SALE_RECORD_COUNT_20: return 20;
            case HOT_SALE_RECORD_COUNT_30: return 30;
            case HOT_SALE_RECORD_COUNT_40: return 40;
            default: return 50;
        }
    }
    //常用属性
    public final static String KEY_TABLE_STATE = "tableState";
    /**
     * These property keys are used across many objects. Two of them carry an "is" prefix in the
     * file ("isHidden", "isAvailable") that the constant names leave out.
     */
    public final static String KEY_TABLE_ID = "tableId";
    public final static String KEY_CATEGORY_ID = "categoryId";
    public final static String KEY_HIDDEN = "isHidden";
    public final static String KEY_AVAILABLE = "isAvailable";
    public final static String KEY_ORDER_REMARK_TAG = "orderRemarkTag";
    public final static String KEY_FILE_CREATED_TIME = "fileCreatedTime";
    /**
     * File entries are described by several keys that share the "file" prefix: name, sequence,
     * created time, selectable flag and unsupported-language mask.
     */
    public final static String KEY_FILE_NAME = "fileName";
    public final static String KEY_FILE_SEQ = "fileSeq";
    public final static String KEY_FILE_SELECTABLE = "fileSelectable";
    public final static String KEY_FILE_UNSUPPORTED_LANG_MASK = "fileUnsupportedLangMask";
    /**
     * "defaultAddOn" and the later "cloudDefaultAddOn" are two separate keys, so setting one does
     * not set the other.
     */
    public final static String KEY_DEFAULT_ADD_ON = "defaultAddOn";  //子规格组默认选定

    //系统常量
    public final static String KEY_SYNC_ALL_ORDER = "syncAllOrder";           //同步所有订单
    /**
     * These slide settings are stored as separate keys. Their values are read and written by code
     * outside this class.
     */
    public final static String KEY_SLIDE_ON = "slideOn";                         //是否开启轮播
    public final static String KEY_SLIDE_IDLE = "slideIdle";                     //进入轮播前的空闲时间
    public final static String KEY_SLIDE_DURATION = "slideDuration";             //每张素材的轮播停留时间
    public final static String KEY_SLIDE_EFFECT= "slideEffect";                 //过渡效果
    public final static String KEY_SLIDE_VIDEO_SCALE_FILL = "slideVideoScaleFill";  //轮播视频缩放填充
    public final static String KEY_CLOUD_DEFAULT_ADD_ON = "cloudDefaultAddOn";   //子规格默认勾选项

    //打印机配置项
    public final static String KEY_PRINTER = "printer";
    /**
     * Printer settings use their own keys. The on/off flag is stored under the generic key "isOn",
     * not a printer-prefixed name.
     */
    public final static String KEY_PRINTER_NAME = "printerName";
    public final static String KEY_PRINTER_IP = "printerIP";
    public final static String KEY_PRINTER_ON = "isOn";
    public final static String KEY_PRINTER_PRINT_NEW = "printNew";
    public final static String KEY_PRINTER_PRINT_UPDATE = "printUpdate";
    public final static String KEY_PRINTER_PRINT_APPEND = "printAppend";
    public final static String KEY_PRINTER_PRINT_CANCEL = "printCancel";

    /**
     * Each print-content switch has its own key. For example, the subtotal flag is stored as
     * "printSubtotal" without the "Item" that appears in the constant name.
     */
    public final static String KEY_PRINTER_PRINT_CATEGORY_NAME = "printCategoryName";
    public final static String KEY_PRINTER_PRINT_ITEM_PRICE = "printItemPrice";
    public final static String KEY_PRINTER_PRINT_ITEM_SUBTOTAL = "printSubtotal";
    public final static String KEY_PRINTER_PRINT_SHOP_NAME = "printShopName";
    public final static String KEY_PRINTER_PRINT_TOTAL = "printTotal";
    public final static String KEY_PRINTER_PRINT_UPDATE_SUMMARY = "printUpdateSummary";
    public final static String KEY_PRINTER_PRINT_APPEND_SUMMARY = "printAppendSummary";
    public final static String KEY_PRINTER_PRINT_MERGE = "printMerge";
    public final static String KEY_PRINTER_BOTTOM_BLANK_ROWS = "printerBottomBlankRows";

    public final static String KEY_PRINTER_LINE_SPACING = "printerLineSpacing";
    /**
     * The larger spacing key "largerLineSpacing" has no "printer" prefix, unlike
     * "printerLineSpacing" just above it.
     */
    public final static String KEY_PRINTER_LARGER_LINE_SPACING = "largerLineSpacing";
    public final static String KEY_PRINTER_FOOTER = "printerFooter";
    public final static String KEY_PRINTER_PRINT_DEVICE_NAME = "printDeviceName";

    public final static String KEY_PRINTER_HEADER = "printerHeader";
    /**
     * The header and footer image sizes and their print flags are four separate keys, so each
     * image can be turned on and sized on its own.
     */
    public final static String KEY_PRINTER_HEADER_IMAGE_SIZE = "headerImageSize"; // 头部图片尺寸
    public final static String KEY_PRINTER_FOOTER_IMAGE_SIZE = "footerImageSize"; // 底部图片尺寸
    public final static String KEY_PRINTER_PRINT_HEADER_IMAGE = "printHeaderImage"; // 打印头部图片
    public final static String KEY_PRINTER_PRINT_FOOTER_IMAGE = "printFooterImage"; // 打印底部图片
    public final static String KEY_PRINTER_FOOTER_DESC = "footerImageDesc";  // 底部图片描述
    public final static String KEY_PRINTER_ITEM_SORT_BY_NAME = "itemSortByName";
    public final static String KEY_PRINTER_NON_PRINTABLE_CATEGORY = "nonPrintableCategory";

    public final static String KEY_PRINTER_TYPE = "printerType";
    /**
     * The stored type and mode values are the integers produced by getJSONValueFromPrinterType and
     * getJSONValueFromPrinterMode above.
     */
    public final static String KEY_PRINTER_MODE = "printerMode";
    public final static String KEY_PRINTER_TEXT_ENCODING = "printerTextEncoding";
    /**
     * The UTF-8 encoding setting has its own key, separate from "printerTextEncoding".
     */
    public final static String KEY_PRINTER_TEXT_UTF8_ENCODING = "printerTextUTF8Encoding";

    public final static String KEY_PRINTER_SMART_TEXT_WRAP = "smartTextWrap"; // 智能识别单词不跨行
    public final static String KEY_PRINTER_FIXED_LINE_HEIGHT = "fixedLineHeight"; // 固定行距
    public final static String KEY_PRINTER_ENLARGE_SHOP_NAME = "enlargeShopName"; // 商家名称放大
    public final static String KEY_PRINTER_ENLARGE_TOTAL = "enlargeTotal"; // 合计放大
    public final static String KEY_PRINTER_ENLARGE_ITEM_ROW = "enlargeItemRow"; // 餐品行放大

    public final static String KEY_PRINTER_CASHIER = "cashier";
    public final static String KEY_PRINTER_ONE_ITEM_PER_SHEET = "oneItemPerSheet";
    public final static String KEY_PRINTER_ONE_TASTE_PER_ROW = "oneTastePerRow";
    public final static String KEY_PRINTER_PRINT_REMARK = "printRemark";
    public final static String KEY_PRINTER_SAVE_MODE = "saveMode";
    /**
     * The constant is named for a table number, but the key it writes is "enlargeShopNum".
     */
    public final static String KEY_PRINTER_ENLARGE_TABLE_NUM = "enlargeShopNum";
    public final static String KEY_PRINTER_LEFT_RIGHT_ALIGNED = "leftRightAligned";

    //付款方式
    public static final String KEY_PAY_ON = "payOn";
    /**
     * Payment keys: "payMethods" holds the method entries, and each entry uses the type, name,
     * on/off and QR-code keys that follow.
     */
    public static final String KEY_PAY_METHODS = "payMethods";
    public static final String KEY_PAY_METHOD_TYPE = "payMethodType";
    public static final String KEY_PAY_METHOD_NAME = "payMethodName";
    public static final String KEY_PAY_METHOD_ON = "payMethodOn";
    public static final String KEY_PAY_QR_CODE = "payQrCode";

    //搜索
    public static final String KEY_SEARCH_DESC = "searchDesc";
    /**
     * The search settings keys.
     */
    public static final String KEY_SEARCH_ORDER = "searchOrder";
    public static final String KEY_SEARCH_KEYWORDS = "searchKeywords";

}
