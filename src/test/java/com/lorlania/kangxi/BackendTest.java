package com.lorlania.kangxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.utils.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private JSONObject postThroughAQuery(String url, Map<String, String> params) {
        final JSONObject[] answer = new JSONObject[1];
        new AQuery(RuntimeEnvironment.getApplication()).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                answer[0] = json;
            }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void registeredAccountLogsInWithASessionAndAWrongPasswordIsRefused() throws Exception {
        TestSupport.startServer();
        String mobile = "137" + (System.nanoTime() % 100000000L + 100000000L);
        mobile = mobile.substring(0, 11);
        Map<String, String> reg = new HashMap<String, String>();
        reg.put("emailOrMob", mobile);
        reg.put("password", "secret1");
        assertEquals("1", postThroughAQuery(Common.urlStringRegister(), reg).optString("code"));
        assertEquals("0", postThroughAQuery(Common.urlStringRegister(), reg).optString("code"));

        Map<String, String> login = new HashMap<String, String>();
        login.put("username", mobile);
        login.put("password", "secret1");
        JSONObject ok = postThroughAQuery(Common.urlStringLogin(), login);
        assertEquals("1", ok.optString("code"));
        assertFalse(ok.getJSONObject("data").optString("login_session").isEmpty());
        assertEquals(mobile, ok.getJSONObject("data").optString("mobile"));

        login.put("password", "wrong11");
        JSONObject refused = postThroughAQuery(Common.urlStringLogin(), login);
        assertEquals("0", refused.optString("code"));
        assertEquals("用户名或密码错误", refused.optString("msg"));
    }
}
