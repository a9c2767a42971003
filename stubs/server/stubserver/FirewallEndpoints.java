package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the harassing-number query (open_query.php) and the vendor's call-harassment records.
 * The query answers from the marks it keeps (a test marks a number through markHarassing); the
 * records are kept per account, as the app uploads them, and read back by getCallHarassRecord.
 */
public final class FirewallEndpoints {
    private static final String RECORDS = "callHarass";
    /** number -> {tag, how many users marked it} */
    private static final Map<String, Object[]> MARKS = new ConcurrentHashMap<String, Object[]>();

    private FirewallEndpoints() {
    }

    /** One more user marks the number as harassing, under this tag. */
    public static void markHarassing(String number, String tag) {
        MARKS.merge(number, new Object[]{tag, 1}, (old, mark) -> new Object[]{tag, (Integer) old[1] + 1});
    }

    public static void register(VendorServer server) {
        server.on("open_query.php", request -> {
            String number = request.params.get("number");
            Object[] mark = number == null ? null : MARKS.get(number);
            Map<String, Object> answer = VendorServer.ok();
            answer.put("number", number);
            answer.put("tag", mark == null ? "" : mark[0]);
            answer.put("count", mark == null ? 0 : mark[1]);
            return answer;
        });
        server.on("rateAndCall!*uploadCallHarass.do", request -> {
            ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
            if (account == null) {
                return VendorServer.fail(1019, "access token invalid");
            }
            List<Map<String, Object>> records = new Gson().fromJson(request.params.get("records"),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
            if (records == null) {
                return VendorServer.fail(1, "no records");
            }
            records(account).addAll(records);
            Map<String, Object> answer = VendorServer.ok();
            answer.put("count", records.size());
            return answer;
        });
        server.on("rateAndCall!*getCallHarassRecord.do", request -> {
            ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
            if (account == null) {
                return VendorServer.fail(1019, "access token invalid");
            }
            Map<String, Object> answer = VendorServer.ok();
            answer.put("records", new ArrayList<Map<String, Object>>(records(account)));
            return answer;
        });
    }

    /** The records the app uploaded for this account, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> records(ServerState.Account account) {
        return (List<Map<String, Object>>) account.records.computeIfAbsent(RECORDS,
                key -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
    }
}
