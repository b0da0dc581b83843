/*
 * Builds a full-screen popup that shows stored QR-code pictures for Alipay and WeChat payment. The
 * constructor sets bit flags in m_QRCodeType for each QR image that exists, and getPaymentView
 * uses that mask to pick the first screen. With exactly one code it goes straight to the detail
 * pager; otherwise it shows a chooser whose entries swap the popup content for the detail pager
 * and show it again centered. The pager's adapter reads the same mask, plus the m_Total stored by
 * show(), when each page is instantiated, to decide page count, icons, arrows and tip text.
 */
package com.selnetra.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.anim.ViewPagerAnim2;

@SuppressLint("InflateParams")
public class PayPopupWindow {
    /**
     * Payment type values double as pager positions when both codes exist: Alipay is page 0 and
     * WeChat is page 1.
     */
    private static final int PAYMENT_TYPE_ALIPAY = 0;
    private static final int PAYMENT_TYPE_WECHAT = 1;
    /**
     * QR flags are bits combined with OR: WeChat 1 and Alipay 16 give 17 (1|16) for both, and
     * masking an unset bit gives QR_CODE_NONE.
     */
    private static final int QR_CODE_NONE = 0;
    private static final int QR_CODE_WECHAT = 1;
    private static final int QR_CODE_ALIPAY = 16;
    private static final int QR_CODE_BOTH = 17;
    /**
     * Placement modes accepted by show(); any other value falls to the default branch and nothing
     * is shown.
     */
    public static final int BELOW = 0;
    public static final int LEFT = 1;
    public static final int ABOVE = 2;
    public static final int RIGHT = 3;
    public static final int CENTER = 4;

    /**
     * Bitmask of the QR images found at construction; only the constructor writes it, and every
     * view builder and the adapter read it.
     */
    private int m_QRCodeType = 0;
    private final PopupWindow m_PayPop;
    /**
     * -1 means no amount has been passed in yet; pages then show the WeChat tip instead of a
     * total.
     */
    private float m_Total = -1;

    /**
     * Points at the title of the most recently built detail view, because each getPayViewDetail
     * call replaces it before initTitle writes to it.
     */
    private TextView m_Title;


    public PayPopupWindow(final Context context) {
        if (CommonUtils.isWechatQRCodeExist()) {
            // The flag is set by the OR assignment inside the log argument, so deleting this log
            // line would also drop the WeChat bit.
            Log.d("QRCodeType after wechat", String.valueOf(m_QRCodeType |= QR_CODE_WECHAT));
        }
        if (CommonUtils.isAlipayQRCodeExist()) {
            Log.d("QRCodeType after alipay", String.valueOf(m_QRCodeType |= QR_CODE_ALIPAY));
        }

        // Must run after both flag checks, because the layout chosen depends on the finished mask.
        final View contentView = getPaymentView(context);

        // 声明一个PopupWindow
        m_PayPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置一个透明的背景,不设置就没有办法点击外围或者按返回键消失
        m_PayPop.setBackgroundDrawable(new BitmapDrawable());

        // 设置动画效果
        m_PayPop.setAnimationStyle(R.style.PopupWindowAnimStyleFadeIn);
    }

    /**
     * Used by the chooser entries to replace the chooser with a detail view before showing the
     * popup again.
     */
    public void setContentView(View view) {
        m_PayPop.setContentView(view);
    }

    /**
     * Calls to dismiss are skipped when the popup is not showing, so the background listeners and
     * chooser clicks can call it freely.
     */
    public void dismiss(){
        if (m_PayPop != null && m_PayPop.isShowing()){
            m_PayPop.dismiss();
        }
    }


    /**
     * LEFT and ABOVE subtract the popup's configured width or height from the anchor's screen
     * position, RIGHT adds the anchor's width, and CENTER ignores the position. The total is
     * stored before showing so pages instantiated afterwards can display it.
     */
    public void show(View anchor, int mode, float total) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        this.m_Total = total;

        switch (mode){
            case BELOW:
                PopupWindowManager.showAsDropDown(m_PayPop, anchor);
                break;
            case LEFT:
                PopupWindowManager.showAtLocation(m_PayPop, anchor, Gravity.NO_GRAVITY, location[0]-m_PayPop.getWidth(), location[1]);
                break;
            case ABOVE:
                PopupWindowManager.showAtLocation(m_PayPop, anchor, Gravity.NO_GRAVITY, location[0], location[1]-m_PayPop.getHeight());
                break;
            case RIGHT:
                PopupWindowManager.showAtLocation(m_PayPop, anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(), location[1]);
                break;
            case CENTER:
                PopupWindowManager.showAtLocation(m_PayPop, anchor, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }

    }


    /**
     * Mask 16 or 1 skips the chooser; 17 and 0 both get the chooser, and with 0 initPaymentView
     * hides both entries, leaving only the background.
     */
    private View getPaymentView(Context context) {
        if (m_QRCodeType == QR_CODE_ALIPAY){
            return getPayViewDetail(context, PAYMENT_TYPE_ALIPAY);
        }else if (m_QRCodeType == QR_CODE_WECHAT){
            return getPayViewDetail(context, PAYMENT_TYPE_WECHAT);
        }else{
            final View paymentView = LayoutInflater.from(context).inflate(R.layout.pop_pay, null);
            // Tapping the area around the content dismisses the popup.
            paymentView.findViewById(R.id.layout_background).setOnClickListener( v -> dismiss());

            initPaymentView(paymentView, context);

            return paymentView;
        }
    }

    /**
     * Each entry is wired only when its bit is set and is hidden otherwise. A click dismisses,
     * swaps in the detail view, and shows it centered with the chooser view as anchor, passing the
     * stored total back in unchanged.
     */
    private void initPaymentView(final View paymentView, final Context context){
        final LinearLayout alipayLayout = paymentView.findViewById(R.id.layout_alipay);
        final LinearLayout wechatLayout = paymentView.findViewById(R.id.layout_wechat);

        //alipay
        if ((m_QRCodeType & QR_CODE_ALIPAY) != QR_CODE_NONE) {
            alipayLayout.setOnClickListener( v -> {
                dismiss();
                setContentView(getPayViewDetail(context, PAYMENT_TYPE_ALIPAY));
                show(paymentView, CENTER, m_Total);
            });
        }else{
            alipayLayout.setVisibility(View.GONE);
        }

        //Wechat
        if ((m_QRCodeType & QR_CODE_WECHAT) != QR_CODE_NONE) {
            wechatLayout.setOnClickListener( v -> {
                dismiss();
                setContentView(getPayViewDetail(context, PAYMENT_TYPE_WECHAT));
                show(paymentView, CENTER, m_Total);
            });
        }else{
            wechatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * item is a PAYMENT_TYPE value; it picks the title and the page the pager starts on.
     */
    private View getPayViewDetail(final Context context, int item) {

        View payViewDetail = LayoutInflater.from(context).inflate(R.layout.pop_pay_detail, null);


        m_Title = payViewDetail.findViewById(R.id.tv_pay_detail_name);
        ViewPager viewPager = payViewDetail.findViewById(R.id.vp_pay_detail_content);

        // m_Title must be assigned from this view first, since initTitle writes to the field.
        initTitle(context, item);
        initViewPager(viewPager,item, context);

        viewPager.setPageTransformer(true, new ViewPagerAnim2(3));

        payViewDetail.findViewById(R.id.layout_background).setOnClickListener( v -> dismiss());


        return payViewDetail;

    }

    /**
     * Any item other than PAYMENT_TYPE_WECHAT gets the Alipay title.
     */
    private void initTitle(Context context, int item) {
        String title = context.getResources().getString(R.string.btn_alipay);
        if (item == PAYMENT_TYPE_WECHAT) {
            title = context.getResources().getString(R.string.btn_wechat_pay);
        }
        m_Title.setText(title);
    }


    /**
     * Page count follows the mask: 17 gives 2 pages, 1 or 16 gives 1, and anything else gives 0.
     */
    private void initViewPager(final ViewPager viewPager, int currentItem, final Context context) {

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                if (m_QRCodeType == QR_CODE_BOTH){
                    return 2;
                }else if (m_QRCodeType == QR_CODE_ALIPAY || m_QRCodeType == QR_CODE_WECHAT){
                    Log.d("QRType", "only 1");
                    return 1;
                }else{
                    return 0;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View displayView = LayoutInflater.from(context).inflate(R.layout.pop_pay_detail_item, null);
                TextView tv_tip = displayView.findViewById(R.id.tv_pay_item_tip);
                ImageView iv_wechat_icon = displayView.findViewById(R.id.iv_wechat_icon);
                ImageView iv_alipay_icon = displayView.findViewById(R.id.iv_alipay_icon);
                ImageView iv_content = displayView.findViewById(R.id.iv_pay_item_content);
                ImageView ib_leftControl = displayView.findViewById(R.id.iv_pay_item_left);
                ImageView ib_rightControl = displayView.findViewById(R.id.iv_pay_item_right);

                // Arrows move one page either way, but they are hidden below unless both codes
                // exist.
                ib_leftControl.setOnClickListener( v -> viewPager.setCurrentItem(position-1));

                ib_rightControl.setOnClickListener( v -> viewPager.setCurrentItem(position+1));

                // With no total, only the page isShow matches to WeChat gets the WeChat tip; with
                // a total, every page shows the total-price label followed by the amount at 24sp.
                if (m_Total == -1) {
                    if (isShow(position,PAYMENT_TYPE_WECHAT,QR_CODE_WECHAT)) {
                        tv_tip.setText(context.getString(R.string.pay_tip_wechat));
                    }
                } else {
                    tv_tip.setText(context.getString(R.string.total_price)  + m_Total);
                    tv_tip.setTextSize(24);

                }

                // Everything is hidden first, so a page shows only what isShow selects for it.
                iv_wechat_icon.setVisibility(View.GONE);
                iv_alipay_icon.setVisibility(View.GONE);
                ib_rightControl.setVisibility(View.GONE);
                ib_leftControl.setVisibility(View.GONE);

                // Image files are looked up in the skin directory; if the image is gone, a
                // placeholder drawable is shown instead.
                String dir = EasyOrder.getInstance().getSkinDir();
                if (isShow(position, PAYMENT_TYPE_ALIPAY,QR_CODE_ALIPAY)) {
                    iv_alipay_icon.setVisibility(View.VISIBLE);
                    if (CommonUtils.isAlipayQRCodeExist()){
                        FileUtils.loadPayPic(iv_content, dir + "alipay_qr.jpg");
                    }else{
                        iv_content.setImageResource(R.drawable.no_dish_image_s);
                    }

                    // On the two-page pager the Alipay page, position 0, only has a right arrow
                    // and the WeChat page only a left one.
                    if (m_QRCodeType == QR_CODE_BOTH) {
                        ib_rightControl.setVisibility(View.VISIBLE);
                    }
                }

                if (isShow(position, PAYMENT_TYPE_WECHAT,QR_CODE_WECHAT)) {
                    iv_wechat_icon.setVisibility(View.VISIBLE);
                    if (CommonUtils.isWechatQRCodeExist()){
                        FileUtils.loadPayPic(iv_content, dir + "weixin_qr.jpg");
                    }else{
                        iv_content.setImageResource(R.drawable.no_dish_image_s);
                    }

                    if (m_QRCodeType == QR_CODE_BOTH) {
                        ib_leftControl.setVisibility(View.VISIBLE);
                    }
                }

                // The view must be added to the container here; destroyItem removes it when the
                // page is released.
                container.addView(displayView);
                return displayView;
            }

            // With both codes the page must be at that type's position, e.g. position 1 matches
            // WeChat only. With a single code, the position is ignored and only the bit decides,
            // e.g. mask 1, position 0 and WECHAT gives true.
            private boolean isShow(int position, int paymentType, int qrCodeType) {
                if (m_QRCodeType == QR_CODE_BOTH) {
                    return position == paymentType;
                } else {
                    return (m_QRCodeType & qrCodeType) != QR_CODE_NONE;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity works because instantiateItem returns the page view itself as the key.
                return view == object;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page position is passed as a payment type, so page 0 titles Alipay and page
                // 1 titles WeChat.
                initTitle(context, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Starts on the requested type's page; with a single code only position 0 exists.
        viewPager.setCurrentItem(currentItem);
    }
}
