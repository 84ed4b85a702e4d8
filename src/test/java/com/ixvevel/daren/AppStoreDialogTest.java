/*
 * Checks with Robolectric that AppStoreDialog renders the smiley in its body as an image span, and
 * that its two buttons behave differently.
 */
package com.ixvevel.daren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.utils.view.AppStoreDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStoreDialogTest extends AppTestBase {
    @Test
    public void bodyShowsTheSmileyAsImageAndButtonsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] confirmed = {0};
        // The confirm callback only counts clicks, so the test can see how often the dialog calls
        // it.
        AppStoreDialog dialog = new AppStoreDialog(activity, v -> confirmed[0]++, R.style.ups_task_dialog);
        dialog.show();
        Spanned body = (Spanned) ((TextView) dialog.findViewById(R.id.tv_dialog_body)).getText();
        ImageSpan[] smileys = body.getSpans(0, body.length(), ImageSpan.class);
        assertEquals(1, smileys.length);
        // The span must cover exactly the bracketed token text, and its drawable must come from
        // the smiley resource.
        assertEquals("[微笑]", body.subSequence(body.getSpanStart(smileys[0]), body.getSpanEnd(smileys[0])).toString());
        assertEquals(R.drawable.ups_smiley_smile, shadowOf(smileys[0].getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.btn_dialog_sure).performClick();
        assertEquals(1, confirmed[0]);
        // Confirming runs the callback but leaves the dialog open; only cancel dismisses it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
