package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.ui.widget.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartRemarkTest {

    /** O10: a tapped remark tag is added to the typed remark; the order is submitted with the default remark first. */
    @Test
    public void remarkTagsAreAddedToTheOrdersRemark() {
        MainActivity main = OrderingStart.freeTestMain();
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        FileUtils.saveDefaultRemarkTags(new ArrayList<>(Arrays.asList("No ice", "Less sugar")));
        CommonUtils.setDefaultRemarks("Takeaway");
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum("F6");
        OrderingStart.addDish(202, 2);
        ShoppingCartActivity cart = OrderingStart.openCart(main);

        OrderingStart.click(cart.findViewById(R.id.btn_remarks));
        Dialog remarks = ShadowDialog.getLatestDialog();
        EditText text = remarks.findViewById(R.id.edtText_remark_content);
        text.setText("Two straws");
        TagFlowLayout tags = remarks.findViewById(R.id.tfl_keyword);
        assertEquals(2, tags.getChildCount());
        tags.getChildAt(1).performClick();
        assertEquals("Two straws, Less sugar", text.getText().toString());
        remarks.findViewById(R.id.btn_remarks_ok).performClick();

        AlertDialog done = OrderingStart.commit(cart);
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        assertEquals("Takeaway\nTwo straws, Less sugar", OrderingStart.orders().get(0).getRemark());
    }
}
