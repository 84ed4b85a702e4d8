package com.ixvevel.daren;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsMainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void splashReachesHomeWithUserBalanceAndMenus() throws Exception {
        UpsMainActivity home = startHome();
        assertEquals(3000, home.getIntent().getIntExtra("ups_main_type", 0));
        assertEquals("DR10001", ((TextView) home.findViewById(R.id.ups_tv_main_uic)).getText().toString());
        assertEquals("12.50", ((TextView) home.findViewById(R.id.ups_tv_now_balance)).getText().toString());
        waitFor("total earnings to count up", () -> "35.80".equals(
                ((TextView) home.findViewById(R.id.ups_tv_main_total_points)).getText().toString()));
        GridView menu = (GridView) home.findViewById(R.id.gv_ups_main);
        assertEquals(4, menu.getAdapter().getCount());
        String[] titles = {"每日签到", "赚钱任务", "更多任务", "邀请好友"};
        for (int i = 0; i < titles.length; i++) {
            TextView cell = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.ups_tv_grid_title);
            assertEquals(titles[i], cell.getText().toString());
        }
    }
}
