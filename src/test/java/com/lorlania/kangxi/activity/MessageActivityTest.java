/*
 * Checks the message screen: a title without content is refused, a send that gets no answer stores
 * nothing and closes its dialog, and a successful send stores exactly one entry in the stub
 * server's message store for the logged-in user's uid.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Test
    public void emptyMessageIsRefusedAndASentOneIsConfirmedAndStored() throws Exception {
        String uid = TestSupport.loginNewUser().getString("uid");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals("留言", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        ((TextView) screen.findViewById(R.id.tv_msg_title_text)).setText("预约");
        // Only the title is filled in, so the missing content is what gets refused.
        screen.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入留言", ShadowToast.getTextOfLatestToast());
        assertTrue(Store.of("message", uid).isEmpty());

        ((TextView) screen.findViewById(R.id.tv_record_remark)).setText(" 想预约体检 ");
        // a lost network stores nothing and does not leave the dialog up
        TestSupport.failing("message.do?method=writeMessage", () -> {
            screen.findViewById(R.id.tv_save).performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertTrue(Store.of("message", uid).isEmpty());
        // The retry after the failed attempt goes through; the failed one left nothing behind.
        screen.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> "留言提交成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> stored = Store.of("message", uid);
        assertEquals(1, stored.size());
        // The stored text is the title, then ";content:", then the content with its surrounding
        // spaces trimmed, so " 想预约体检 " is stored as 想预约体检.
        assertEquals("预约;content:想预约体检", stored.get(0).getString("msg"));
    }
}
