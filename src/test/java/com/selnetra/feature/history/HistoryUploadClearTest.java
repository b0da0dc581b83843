package com.selnetra.feature.history;

import static com.selnetra.feature.history.HistoryOrderDetailActivityTest.*;
import static com.selnetra.feature.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.manager.AppInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

/** Order history kept on the tablet, from the settings hub: upload to the maker's cloud (gate) and clearing. */
@RunWith(RobolectricTestRunner.class)
public class HistoryUploadClearTest {

    /**
     * On a licensed tablet the upload packs the unsynced orders and posts them to the cloud, which can't be
     * reached: the code's own failure (network error), the orders stay unsynced. Clearing the history then asks for
     * the admin password: a wrong one keeps the orders, the right one drops them.
     */
    @Test
    public void uploadRefusedThenClearWithAdminPassword() {
        MainActivity main = startFreeTest();
        placeOrder("U1", 101, 1);
        placePaidOrder("U2", 201, 1);
        // a registered tablet (gate passed): no test mode, the admin password its licence brought
        AppInfoManager.getInstance().setTestMode(false);
        AppInfoManager.getInstance().setAdminPassword("9999");
        int version = CommonUtils.getSyncVersion();
        click(main.findViewById(R.id.btn_settings));
        SettingActivity settings = open(main, SettingActivity.class);

        click(settings.findViewById(R.id.btn_sync));
        awaitUpTo(30, () -> settings.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
        assertTrue(DBManager.getInstance().isNeedSync());
        assertEquals(2, DBManager.getInstance().getNonSyncOrderList(true).size());
        assertEquals(version, CommonUtils.getSyncVersion());

        click(settings.findViewById(R.id.btn_clear_orders));
        confirm(ShadowAlertDialog.getLatestAlertDialog());       // "clear history" rather than sync first
        enterPassword("1234");
        assertEquals(settings.getString(R.string.input_pwd_again), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DBManager.getInstance().getNumOrders(0));

        click(settings.findViewById(R.id.btn_clear_orders));
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        enterPassword("9999");
        assertEquals(0, DBManager.getInstance().getNumOrders(0));
        assertFalse(DBManager.getInstance().isNeedSync());
    }
}
