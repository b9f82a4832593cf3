/*
 * Starts the SDK and logs in a fresh uid, checks that KwaiSignalManager is able to send and
 * reports that uid as its user id, then logs out so later tests in the same process start logged
 * out.
 */
package com.kwai.imsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.chat.sdk.signal.KwaiSignalManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImLoginTest {

    @Test
    public void initAndLoginMakeTheLinkUsable() {
        ImTestSupport.start();
        long uid = ImTestSupport.newUid();
        ImTestSupport.login(uid);
        assertTrue(KwaiSignalManager.getInstance().isSendAvailableState());
        assertEquals(String.valueOf(uid), KwaiSignalManager.getInstance().getClientUserInfo().getUserId());
        ImTestSupport.logout();
    }
}
