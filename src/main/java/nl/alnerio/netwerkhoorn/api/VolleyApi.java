/*
 * Sends form-encoded POST requests through a Volley queue and turns any failure into one on-screen
 * alert. Each instance builds its own request queue from the context it is given. Both getData
 * overloads end in the five-argument one, which passes the caller's success listener straight to
 * Volley and wraps failures. A failure picks a message by error kind, shows it through the shared
 * Main.alert only when no alert is visible, dismisses the progress dialog, and only then hands the
 * error to the optional extra listener.
 */
package nl.alnerio.netwerkhoorn.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import nl.alnerio.netwerkhoorn.helper.Main;

public class VolleyApi {


    /**
     * Built once per instance by Volley.newRequestQueue, which starts its own worker threads, so
     * each new VolleyApi adds another queue and another set of threads.
     */
    private RequestQueue requestQueue;

    private Context context;
    public static String base_url = "https://service.example/api/";

    public VolleyApi(Context ctx) {
        this.context = ctx;
        this.requestQueue = Volley.newRequestQueue(context);
    }

    public void getData(final String URL, final Map<String, String> params,
                        Response.Listener<String> listener,
                        final ProgressDialog progressDialog) {
        // Passes no extra error listener; a failure still raises the alert and closes the progress
        // dialog.
        getData(URL, params, listener, progressDialog, null);
    }

    /**
     * As above; a given error listener hears of a failure too, after the alert.
     */
    public void getData(final String URL, final Map<String, String> params,
                        Response.Listener<String> listener,
                        final ProgressDialog progressDialog, final Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(Request.Method.POST, URL, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers this callback on the main thread, which is what lets it build a
                // dialog here. Connection, server and timeout errors each get their own branch,
                // and every other error falls through to the last one.
                if (error instanceof NoConnectionError) {
                    // Every branch checks this before alerting, so several requests failing
                    // together show one dialog instead of a stack; the static Main.alert is shared
                    // with every other screen.
                    if (Main.alert == null || !Main.alert.isShowing())
                        Main.alert = Main.createAlert(context, "Fout", "Het ophalen van de gegevens is mislukt. Controleer uw internetverbindingen probeer het later nog eens.");
                } else if (error instanceof ServerError) {
                    if (Main.alert == null || !Main.alert.isShowing())
                        Main.alert = Main.createAlert(context, "Fout", "Het ophalen van de gegevens is mislukt. Probeer het later nog eens.");
                } else if (error instanceof TimeoutError) {
                    if (Main.alert == null || !Main.alert.isShowing())
                        Main.alert = Main.createAlert(context, "Fout", "Het ophalen van de gegevens duurt te lang. Probeer het later nog eens.");
                } else {
                    if (Main.alert == null || !Main.alert.isShowing())
                        Main.alert = Main.createAlert(context, "Fout", "Het ophalen van de gegevens is mislukt. Probeer het later nog eens.");
                }
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Called last, so the caller's listener runs after the alert is up and the
                // progress dialog is gone.
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map becomes the form-encoded POST body.
                return params;
            }
        };
        // 5000 ms timeout with one retry; Volley adds the timeout times the 1.0 multiplier on each
        // retry, so the second attempt may wait up to 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        request.setTag("SERVER_REQUEST");
        requestQueue.add(request);
    }
}
