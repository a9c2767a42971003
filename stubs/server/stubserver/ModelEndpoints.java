package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the vendor's endpoints behind the app's models, which cannot be had: the app's dynamic
 * configuration, the user's profile and registration date, the daily goal-completion rates (from
 * the days SyncEndpoints keeps), the sport targets (from the profile's step goal) and the user's
 * messages (kept per account; a friend-request message is type "14").
 */
public final class ModelEndpoints {
    /** The key of an account's messages in ServerState.Account.records. */
    public static final String MESSAGES = "messages";

    /** The configuration the server hands out; a test may change it. */
    public static final JsonObject CONFIG = new JsonObject();

    static {
        putConfig("ridingConnInterval", 5);
        putConfig("ridingConnTimeout", 60);
        putConfig("ridingCalcSpeedLoctionCount", 5);
        putConfig("ridingNoLocationTimeout", 30);
        putConfig("isUseGaussianFilter", 0);
        putConfig("nightTimeOfRunRiseSetEary", 30);
        putConfig("isShowPoseType", 0);
    }

    private ModelEndpoints() {
    }

    /** Sets one configuration value, the same on every platform. */
    public static synchronized void putConfig(String name, int value) {
        JsonObject item = new JsonObject();
        item.addProperty("android", value);
        item.addProperty("ios", value);
        CONFIG.add(name, item);
    }

    public static void register(VendorServer server) {
        server.on("config!getAppConfig.do", request -> {
            synchronized (ModelEndpoints.class) {
                return CONFIG.deepCopy();
            }
        });
        server.on("userAction!myHomePage.do", request -> withAccount(request, ModelEndpoints::profile));
        server.on("loginAction!getRegDateByToken.do", request -> withAccount(request, account -> {
            Map<String, Object> answer = VendorServer.ok();
            answer.put("regDate", account.regDate);
            return answer;
        }));
        server.on("synchrolabel!*reachStandardPoint.do", request -> withAccount(request, account -> standardRate(request, account)));
        server.on("count!getSportsTargets.do", request -> withAccount(request, account -> {
            Map<String, Object> target = new LinkedHashMap<String, Object>();
            target.put("type", "step");
            target.put("targetValue", account.stepGoal);
            List<Object> dataList = new ArrayList<Object>();
            dataList.add(target);
            Map<String, Object> answer = VendorServer.ok();
            answer.put("dataList", dataList);
            return answer;
        }));
        server.on("messageAction!getMessage.do", request -> withAccount(request, account -> {
            Map<String, Object> answer = VendorServer.ok();
            answer.put("msgList", messages(account));
            return answer;
        }));
        server.on("friendAction!clearFriendRequest.do", request -> withAccount(request, account -> {
            messages(account).removeIf(message -> "14".equals(message.get("msgType")));
            return VendorServer.ok();
        }));
    }

    /** The account's messages (a live list of {msgId, msgType, msgContent, msgCreateTime}). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> messages(ServerState.Account account) {
        return (List<Map<String, Object>>) account.records.computeIfAbsent(MESSAGES,
                k -> new CopyOnWriteArrayList<Map<String, Object>>());
    }

    /** Adds a message to the account, as the server's other users or the vendor would. */
    public static void addMessage(ServerState.Account account, String type, String content, String createTime) {
        Map<String, Object> message = new LinkedHashMap<String, Object>();
        message.put("msgId", String.valueOf(messages(account).size() + 1));
        message.put("msgType", type);
        message.put("msgContent", content);
        message.put("msgCreateTime", createTime);
        messages(account).add(message);
    }

    private interface AccountAnswer {
        Object answer(ServerState.Account account);
    }

    private static Object withAccount(VendorServer.Request request, AccountAnswer answer) {
        ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
        return account == null ? VendorServer.fail(1019, "invalid access token") : answer.answer(account);
    }

    private static Object profile(ServerState.Account account) {
        return LoginEndpoints.userData(account, null);
    }

    /** One rate a day (steps * 100 / goal of the synced day, 0 for a day not synced), ending at happenDate. */
    private static Object standardRate(VendorServer.Request request, ServerState.Account account) {
        LocalDate last;
        int dayCount;
        try {
            last = LocalDate.parse(request.params.get("happenDate"));
            dayCount = Integer.parseInt(request.params.get("dayCount"));
        } catch (DateTimeParseException | NumberFormatException | NullPointerException e) {
            return VendorServer.fail(1002, "happenDate and dayCount are required");
        }
        Map<String, SyncEndpoints.Day> days = SyncEndpoints.days(account);
        int[] rates = new int[Math.max(dayCount, 0)];
        for (int i = 0; i < rates.length; i++) {
            SyncEndpoints.Day day = days.get(last.minusDays(rates.length - 1 - i).toString());
            rates[i] = day == null || day.goal <= 0 ? 0 : day.stepCount * 100 / day.goal;
        }
        Map<String, Object> answer = VendorServer.ok();
        answer.put("standardRate", rates);
        return answer;
    }
}
