/*
 * Checks that failed requests end in one alert kept in Main.alert, with no progress dialog left
 * showing. First the base URL points at a local port that was bound and then released, so
 * connections fail and the connection message shows. Then it points at an unknown path on the stub
 * server, and the count request gives the general failure message.
 */
package nl.alnerio.netwerkhoorn;

import android.app.Dialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import nl.alnerio.netwerkhoorn.activity.CalendarActivity;
import nl.alnerio.netwerkhoorn.api.VolleyApi;
import nl.alnerio.netwerkhoorn.helper.Main;
import stubs.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FailedRequestTest {

    /**
     * Counts dialogs currently showing, either only progress dialogs or only the others.
     */
    private static long showing(boolean progress) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && (d instanceof ProgressDialog) == progress).count();
    }

    private static void expectOneAlert(String message) throws InterruptedException {
        AppRun.waitFor(() -> showing(true) == 0 && Main.alert != null && Main.alert.isShowing());
        // Exactly one non-progress dialog: repeated failures reuse the one alert instead of
        // stacking new ones.
        assertEquals(1, showing(false));
        assertEquals(message, shadowOf(Main.alert).getMessage());
    }

    @Test
    public void failedRequestsShowOneSharedAlertAndCloseTheProgress() throws Exception {
        ApiServer server = AppRun.server();
        // Closing the socket on leaving the try leaves nothing listening on that port.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            VolleyApi.base_url = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        }
        // The screen asks twice, on create and on resume: both fail, one alert shows.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        expectOneAlert("Het ophalen van de gegevens is mislukt. Controleer uw internetverbindingen probeer het later nog eens.");

        // Dismissed first, so the wait below can only pass on a newly shown alert.
        Main.alert.dismiss();
        // The prefix turns every endpoint path into one the stub does not know.
        VolleyApi.base_url = server.url() + "unknown_";
        calendar.requestCounts();
        expectOneAlert("Het ophalen van de gegevens is mislukt. Probeer het later nog eens.");
    }
}
