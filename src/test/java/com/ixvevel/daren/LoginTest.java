/*
 * Tests drive the login and password-reset screens against the stub server and check the toast
 * that ends each step. submitLogin fills phone and password and clicks login; click first clears
 * toasts and then waits for the expected text, so an older identical toast cannot pass the check.
 * A successful login caches the user ids and starts the home with type 3001, which then reloads
 * from the server. The reset tests read the issued code from the stub and log in with the new
 * password afterwards.
 */
package com.ixvevel.daren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.ui.UpsBrowserActivity;
import com.daldarix.upsdk.ui.UpsLoginActivity;
import com.daldarix.upsdk.ui.UpsPasswordActivity;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.view.BinderDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {
    private static final String PHONE = "13800138000";

    @Test
    public void loginSavesIdsAndReopensTheHomeWhichReloads() throws Exception {
        UpsLoginActivity login = Robolectric.setupActivity(UpsLoginActivity.class);
        // The login succeeds with the stub's seeded password 123456.
        submitLogin(login, PHONE, "123456", str(R.string.ups_login_succeed));
        Intent home = started(UpsMainActivity.class);
        assertEquals(3001, home.getIntExtra("ups_main_type", 0));
        // The login reply's ids are stored in the cache that the home reads.
        assertEquals("u10001", Proxy_Common_CacheManager.getCache(login, "ups_uid", ""));
        assertEquals("10001", Proxy_Common_CacheManager.getCache(login, "ups_user_id", ""));
        UpsMainActivity main = Robolectric.buildActivity(UpsMainActivity.class, home).setup().get();
        TextView uic = (TextView) main.findViewById(R.id.ups_tv_main_uic);
        // The home opened after login loads its data itself, so the test waits for the user code.
        waitFor("the home to reload", () -> "DR10001".equals(uic.getText().toString()));
    }

    @Test
    public void loginRefusesBadInputAndShowsServerAndNetworkErrors() throws Exception {
        UpsLoginActivity login = Robolectric.setupActivity(UpsLoginActivity.class);
        // An empty phone and an empty password both give the ups_login_phone_empty text.
        submitLogin(login, "", "123456", str(R.string.ups_login_phone_empty));
        submitLogin(login, PHONE, "", str(R.string.ups_login_phone_empty));
        // A ten-digit phone is refused locally with ups_login_phone_right.
        submitLogin(login, "1380013800", "123456", str(R.string.ups_login_phone_right));
        // A wrong password reaches the server, and its error message is shown as the toast.
        submitLogin(login, PHONE, "654321", "密码错误");
        mServer.stop();
        // A stopped server gives ups_net_data_exception, and none of the failures opened an
        // activity.
        submitLogin(login, PHONE, "123456", str(R.string.ups_net_data_exception));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unboundAccountConfirmFinishesAndLinksOpenResetAndHelp() {
        // An unbound account makes the login screen open BinderDialog as soon as it is created.
        Proxy_Common_CacheManager.saveCache(RuntimeEnvironment.getApplication(), "user_binded", 0, -1L);
        UpsLoginActivity unbound = Robolectric.setupActivity(UpsLoginActivity.class);
        Dialog binder = ShadowDialog.getLatestDialog();
        assertTrue(binder instanceof BinderDialog && binder.isShowing());
        // Confirming dismisses the dialog and finishes the login screen.
        binder.findViewById(R.id.btn_dialog_sure).performClick();
        assertFalse(binder.isShowing());
        assertTrue(unbound.isFinishing());

        Proxy_Common_CacheManager.saveCache(RuntimeEnvironment.getApplication(), "user_binded", 1, -1L);
        UpsLoginActivity login = Robolectric.setupActivity(UpsLoginActivity.class);
        // When bound, no new dialog appears, so the binder dialog shown earlier is still the only
        // one recorded.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        login.findViewById(R.id.ups_tv_login_forget).performClick();
        assertEquals(UpsPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.ups_tv_login_onekey_register).performClick();
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals(UpsBrowserActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(str(R.string.ups_title_question), help.getStringExtra("title"));
        // The help link is a fixed URL, not one taken from the stub's reply.
        assertEquals("http://www.sample-rewards.example/user/login/help", help.getStringExtra("url"));
    }

    @Test
    public void passwordResetWithTheIssuedCodeLetsTheNextLoginUseTheNewPassword() throws Exception {
        UpsPasswordActivity reset = Robolectric.setupActivity(UpsPasswordActivity.class);
        type(reset, R.id.ups_et_password_phone, PHONE);
        click(reset, R.id.ups_btn_password_code, str(R.string.ups_password_code_sent));
        // The stub records the code it issued for the phone, so the test types the real code.
        type(reset, R.id.ups_et_password_code, mServer.passwordCode(PHONE));
        type(reset, R.id.ups_et_password_new, "abc789");
        click(reset, R.id.ups_btn_password_submit, str(R.string.ups_password_succeed));
        assertTrue(reset.isFinishing());
        // The new password is stored at the stub, so a fresh login with abc789 succeeds.
        submitLogin(Robolectric.setupActivity(UpsLoginActivity.class), PHONE, "abc789", str(R.string.ups_login_succeed));
    }

    @Test
    public void passwordResetRefusesBadInputAndAWrongCode() throws Exception {
        UpsPasswordActivity reset = Robolectric.setupActivity(UpsPasswordActivity.class);
        // Requesting a code with no phone gives ups_login_phone_empty.
        click(reset, R.id.ups_btn_password_code, str(R.string.ups_login_phone_empty));
        // An 11-digit number that does not start with 1 is refused with ups_login_phone_right,
        // both when asking for a code and when submitting.
        type(reset, R.id.ups_et_password_phone, "23800138000");
        click(reset, R.id.ups_btn_password_code, str(R.string.ups_login_phone_right));
        type(reset, R.id.ups_et_password_code, "123456");
        type(reset, R.id.ups_et_password_new, "abc789");
        click(reset, R.id.ups_btn_password_submit, str(R.string.ups_login_phone_right));
        type(reset, R.id.ups_et_password_phone, PHONE);
        // An empty new password gives the ups_login_phone_empty text again.
        type(reset, R.id.ups_et_password_new, "");
        click(reset, R.id.ups_btn_password_submit, str(R.string.ups_login_phone_empty));
        type(reset, R.id.ups_et_password_new, "abc789");
        // A code the stub never issued is refused by the server. The screen stays open and the
        // stored password stays 123456.
        click(reset, R.id.ups_btn_password_submit, "验证码错误");
        assertFalse(reset.isFinishing());
        assertEquals("123456", mServer.user(PHONE).optString("password"));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and waits for the toast it leads to. */
    private static void click(Activity a, int id, String toast) throws InterruptedException {
        // Clearing first stops an identical toast from an earlier step from satisfying the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Types both fields and then clicks login, so the values from earlier calls are always
     * overwritten, even with "".
     */
    private static void submitLogin(Activity login, String phone, String password, String toast) throws InterruptedException {
        type(login, R.id.ups_et_login_phone, phone);
        type(login, R.id.ups_et_login_password, password);
        click(login, R.id.ups_btn_login_login, toast);
    }
}
