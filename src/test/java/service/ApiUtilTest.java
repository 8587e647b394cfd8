/*
 * Checks, against a Backend reset on local port 8080 with one account, that logging in changes the
 * token DemoApplication.getToken gives. Before the login, getUserinfo answers anything but 10008.
 * The login itself answers 10005, and after it the same getUserinfo call answers 10008.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import backend.Backend;

import com.wq.cycling.DemoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilTest {

    @Test
    public void theTokenALoginReplyCarriesIsSentOnTheNextCall() throws Exception {
        Backend backend = Backend.start(8080);
        backend.reset();
        backend.addAccount("13800000000", "secret");
        assertNotEquals("10008", ApiUtil.getApiService().getUserinfo(DemoApplication.getToken()).execute().body().getCode());
        assertEquals("10005", ApiUtil.getApiService().login("13800000000", "secret").execute().body().getCode());
        assertEquals("10008", ApiUtil.getApiService().getUserinfo(DemoApplication.getToken()).execute().body().getCode());
    }
}
