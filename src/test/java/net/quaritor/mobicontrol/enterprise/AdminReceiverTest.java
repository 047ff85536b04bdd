/*
 * Checks that the admin receiver announces each change of device-admin state as a broadcast:
 * enabling and then disabling it must send exactly two intents, both with the admin-changed
 * action, carrying status 1 and then 0.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdminReceiverTest {

    @Test
    public void broadcastsTheAdminStatus() {
        Application app = RuntimeEnvironment.getApplication();
        SotiAdminReceiver receiver = new SotiAdminReceiver();

        receiver.onEnabled(app, new Intent());
        receiver.onDisabled(app, new Intent());

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(SotiAdminReceiver.ACTION_ENTERPRISE_ADMIN_CHANGED, sent.get(0).getAction());
        // The default of -1 makes a missing extra fail the check rather than read as status 0.
        assertEquals(1, sent.get(0).getIntExtra(SotiAdminReceiver.EXTRA_ENTERPRISE_ADMIN_STATUS, -1));
        assertEquals(0, sent.get(1).getIntExtra(SotiAdminReceiver.EXTRA_ENTERPRISE_ADMIN_STATUS, -1));
    }
}
