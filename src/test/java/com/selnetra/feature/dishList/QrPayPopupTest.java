package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.dishList.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrPayPopupTest {

    /** O16: with QR pay on and both QR images in the skin, the home pay button offers both; Alipay shows its image. */
    @Test
    public void homePayButtonShowsChosenQrImage() {
        CommonUtils.setQRCodePayEnabled(true);
        MainActivity main = OrderingStart.activatedMain("alipay_qr.jpg", "weixin_qr.jpg");
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_pay).getVisibility());

        main.findViewById(R.id.btn_pay).performClick();
        OrderingStart.idle();
        PopupWindow chooser = latestPopup();
        assertTrue(chooser.isShowing());
        assertEquals(View.VISIBLE, chooser.getContentView().findViewById(R.id.layout_wechat).getVisibility());
        chooser.getContentView().findViewById(R.id.layout_alipay).performClick();
        OrderingStart.idle();

        PopupWindow detail = latestPopup();
        assertTrue(detail.isShowing());
        View content = detail.getContentView();
        assertEquals(main.getString(R.string.btn_alipay), ((TextView) content.findViewById(R.id.tv_pay_detail_name)).getText().toString());
        ViewPager pager = content.findViewById(R.id.vp_pay_detail_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View page = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_alipay_icon).getVisibility());
        assertNotNull(((ImageView) page.findViewById(R.id.iv_pay_item_content)).getDrawable());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
