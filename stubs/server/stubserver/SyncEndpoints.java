package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the vendor's sync endpoints, which cannot be had: the day's source data the app pulled
 * from the watch (synchrolabel!*uploadSourceData.do: steps, goal, heart rates of a "yyyy-MM-dd")
 * and the day's sport records (synchrolabel!*uploadLabelDetails.do). Days are kept per account
 * (a later upload of a day replaces it); records join the account's sport records that
 * SportEndpoints answers from, a record uploaded again replacing the one with its uuid.
 */
public final class SyncEndpoints {
    /** The key of an account's days in ServerState.Account.records. */
    public static final String DAYS = "syncedDays";

    /** One synced day as the server keeps it; heartRates holds {happenDate (s), times (bpm)} items. */
    public static final class Day {
        public int stepCount;
        public int goal;
        public JsonArray heartRates;
    }

    private static final Gson GSON = new Gson();

    private SyncEndpoints() {
    }

    public static void register(VendorServer server) {
        server.on("synchrolabel!*uploadSourceData.do", SyncEndpoints::uploadSourceData);
        server.on("synchrolabel!*uploadLabelDetails.do", SyncEndpoints::uploadLabelDetails);
    }

    /** The account's synced days by date (a live map). */
    @SuppressWarnings("unchecked")
    public static Map<String, Day> days(ServerState.Account account) {
        return (Map<String, Day>) account.records.computeIfAbsent(DAYS, k -> new ConcurrentHashMap<String, Day>());
    }

    private static Object uploadSourceData(VendorServer.Request request) {
        ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "invalid access token");
        }
        String date = request.params.get("happenDate");
        String data = request.params.get("sourceData");
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || data == null) {
            return VendorServer.fail(1002, "happenDate and sourceData are required");
        }
        Day day = GSON.fromJson(data, Day.class);
        days(account).put(date, day);
        return VendorServer.ok();
    }

    private static Object uploadLabelDetails(VendorServer.Request request) {
        ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "invalid access token");
        }
        String details = request.params.get("labelDetails");
        if (details == null) {
            return VendorServer.fail(1002, "labelDetails is required");
        }
        List<SportEndpoints.Record> records = SportEndpoints.records(account);
        for (JsonElement element : new JsonParser().parse(details).getAsJsonArray()) {
            JsonObject label = element.getAsJsonObject();
            SportEndpoints.Record record = GSON.fromJson(label, SportEndpoints.Record.class);
            records.removeIf(old -> old.uuid != null && old.uuid.equals(record.uuid));
            records.add(record);
        }
        return VendorServer.ok();
    }
}
