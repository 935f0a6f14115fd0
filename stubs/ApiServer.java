/*
 * Stand-in for the app's web API (VolleyApi.base_url), which can't be had here: a small HTTP server
 * on a free loopback port that answers the three names the app calls (POST, form parameters) with
 * JSON computed from its data (stubs/data.json unless given) and the request. Dates in the data are
 * day offsets from the day the server starts, with a time. Image URLs point at stubs/image.png,
 * which it serves itself. An unknown name answers HTTP 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ApiServer {

    /**
     * The parameters of every request received, each with its name under "name", oldest first.
     */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    private final JSONObject data;
    private final LocalDate today = LocalDate.now();
    private final HttpServer server;

    public ApiServer(JSONObject data) throws Exception {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start() throws Exception {
        return new ApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "data.json")), StandardCharsets.UTF_8)));
    }

    /**
     * The parameters of the requests received for one name, oldest first.
     */
    public List<Map<String, String>> requests(String name) {
        return requests.stream().filter(request -> name.equals(request.get("name"))).collect(Collectors.toList());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = form(exchange.getRequestBody());
            params.put("name", name);
            requests.add(params);

            byte[] body = null;
            String type = "application/json; charset=utf-8";
            switch (name) {
                case "get_filters":
                    JSONObject filters = new JSONObject();
                    for (String key : new String[]{"age_categories", "categories", "organisations"})
                        filters.put(key, data.getJSONArray(key));
                    body = filters.toString().getBytes(StandardCharsets.UTF_8);
                    break;
                case "get_activities":
                    List<JSONObject> rows = rows(params);
                    int start = Math.min(rows.size(), Integer.parseInt(params.getOrDefault("start", "0")));
                    int end = params.containsKey("limit") ? Math.min(rows.size(), start + Integer.parseInt(params.get("limit"))) : rows.size();
                    body = new JSONArray(rows.subList(start, end)).toString().getBytes(StandardCharsets.UTF_8);
                    break;
                case "get_activities_period_count":
                    body = counts(rows(params)).toString().getBytes(StandardCharsets.UTF_8);
                    break;
                case "image.png":
                    body = Files.readAllBytes(Paths.get("stubs", "image.png"));
                    type = "image/png";
                    break;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
        exchange.close();
    }

    private static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /**
     * The ids sent as key[0], key[1], ...; empty when none are sent.
     */
    private static List<Integer> indexed(Map<String, String> params, String key) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; params.containsKey(key + "[" + i + "]"); i++)
            ids.add(Integer.parseInt(params.get(key + "[" + i + "]")));
        return ids;
    }

    private static boolean anyOf(JSONArray ids, List<Integer> wanted) throws Exception {
        if (wanted.isEmpty())
            return true;
        for (int i = 0; i < ids.length(); i++)
            if (wanted.contains(ids.getInt(i)))
                return true;
        return false;
    }

    /**
     * The activities that pass the filters and keywords: one row per date inside start_date ..
     * end_date when either is given, else one row per activity with its first date; sorted by sort.
     */
    private List<JSONObject> rows(Map<String, String> params) throws Exception {
        String from = params.get("start_date");
        String to = params.get("end_date");
        String keywords = params.getOrDefault("keywords", "").toLowerCase();
        List<Integer> ageCategories = indexed(params, "age_categories");
        List<Integer> categories = indexed(params, "categories");

        List<JSONObject> rows = new ArrayList<>();
        JSONArray activities = data.getJSONArray("activities");
        for (int i = 0; i < activities.length(); i++) {
            JSONObject a = activities.getJSONObject(i);
            if (!anyOf(a.getJSONArray("age_categories"), ageCategories) || !anyOf(a.getJSONArray("categories"), categories)
                    || !(a.getString("title").toLowerCase().contains(keywords) || a.getString("description").toLowerCase().contains(keywords)))
                continue;

            List<JSONObject> dates = new ArrayList<>();
            JSONArray given = a.getJSONArray("dates");
            for (int d = 0; d < given.length(); d++) {
                JSONObject date = given.getJSONObject(d);
                String day = today.plusDays(date.getInt("day")).toString();
                dates.add(new JSONObject().put("start_date", day + " " + date.getString("start") + ":00")
                        .put("end_date", day + " " + date.getString("end") + ":00"));
            }
            dates.sort(Comparator.comparing(date -> date.optString("start_date")));

            for (JSONObject date : dates) {
                String day = date.getString("start_date").substring(0, 10);
                if ((from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0))
                    rows.add(row(a, date, dates));
                if (from == null && to == null)
                    break;
            }
        }

        if ("activity.title".equals(params.get("sort")))
            rows.sort(Comparator.comparing(row -> row.optString("activity_title")));
        else if ("activity_date.start_date".equals(params.get("sort")))
            rows.sort(Comparator.comparing(row -> row.optString("activity_date_start_date")));
        return rows;
    }

    private JSONObject row(JSONObject a, JSONObject date, List<JSONObject> dates) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"id", "title", "description", "contact_name", "email", "phone_number", "address", "zip_code", "website", "organisation_id"})
            row.put("activity_" + key, a.get(key));
        row.put("activity_image_url", url().replace("/api/", "/image.png"));
        row.put("activity_date_start_date", date.getString("start_date"));
        row.put("activity_date_end_date", date.getString("end_date"));
        row.put("age_categories", ids(a.getJSONArray("age_categories"), "age_category_id"));
        row.put("categories", ids(a.getJSONArray("categories"), "category_id"));
        row.put("activity_dates", new JSONArray(dates));
        return row;
    }

    private static JSONArray ids(JSONArray ids, String key) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++)
            list.put(new JSONObject().put(key, ids.getInt(i)));
        return list;
    }

    /**
     * {"year": {"month": {"day": [{"counter": "n"}, ...]}}}, unpadded, with one entry per activity
     * on that day counting its rows there.
     */
    private static JSONObject counts(List<JSONObject> rows) throws Exception {
        Map<String, Integer> perActivityDay = new LinkedHashMap<>();
        for (JSONObject row : rows)
            perActivityDay.merge(row.getString("activity_date_start_date").substring(0, 10) + "/" + row.getInt("activity_id"), 1, Integer::sum);

        JSONObject years = new JSONObject();
        for (Map.Entry<String, Integer> entry : perActivityDay.entrySet()) {
            LocalDate day = LocalDate.parse(entry.getKey().substring(0, 10));
            JSONObject months = years.optJSONObject("" + day.getYear());
            if (months == null)
                years.put("" + day.getYear(), months = new JSONObject());
            JSONObject days = months.optJSONObject("" + day.getMonthValue());
            if (days == null)
                months.put("" + day.getMonthValue(), days = new JSONObject());
            JSONArray counters = days.optJSONArray("" + day.getDayOfMonth());
            if (counters == null)
                days.put("" + day.getDayOfMonth(), counters = new JSONArray());
            counters.put(new JSONObject().put("counter", "" + entry.getValue()));
        }
        return years;
    }
}
