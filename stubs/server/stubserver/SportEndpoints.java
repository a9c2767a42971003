package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands for the vendor's sport statistics endpoints and the partner's banner server, which cannot
 * be had. It keeps each account's sport records (added by addRecord, by the sync upload, or by the
 * seed command given a file) and the banners (added by addBanner), and computes the career totals
 * (count!getUserCareerDate.do), the records of a mode in a period (count!getLabelsByMode.do) and
 * the banners of a group (getbanner.html) from them.
 */
public final class SportEndpoints {
    /** The key of an account's record list in ServerState.Account.records. */
    public static final String RECORDS = "sportRecords";
    /** The sport modes the app shows: running (8 counts as running too), riding, swimming, anaerobic. */
    private static final int[] MODES = {4, 9, 10, 12};
    private static final List<Banner> BANNERS = new CopyOnWriteArrayList<Banner>();

    /** One sport record as the server keeps it: times in epoch seconds, distance in metres. */
    public static final class Record {
        public String uuid;
        public int mode;
        public long startTimeInSecond;
        public long endTimeInSecond;
        public int durationInSecond;
        public int distanceInMeter;
        /** Training time without pauses (0 when unknown) and anaerobic groups. */
        public int trainingTime;
        public int groupCount;
        /** The raw data the watch recorded, as uploaded. */
        public String sourceData;
        /** The mobile number of the account, used by the seed file only. */
        public String mobile;
    }

    /** One banner of a group, optionally of a type. */
    public static final class Banner {
        public String groupid;
        public String type;
        public String id;
        public String imgurl;
        public String url;
        public String thirdurl;
    }

    private SportEndpoints() {
    }

    public static void register(VendorServer server) {
        server.on("count!getUserCareerDate.do", SportEndpoints::career);
        server.on("count!getLabelsByMode.do", SportEndpoints::labelsByMode);
        server.on("getbanner.html", SportEndpoints::banners);
    }

    /** The account's records, in the order they were added (a live list). */
    @SuppressWarnings("unchecked")
    public static List<Record> records(ServerState.Account account) {
        return (List<Record>) account.records.computeIfAbsent(RECORDS, k -> new CopyOnWriteArrayList<Record>());
    }

    public static void addRecord(ServerState.Account account, Record record) {
        records(account).add(record);
    }

    public static void addBanner(Banner banner) {
        BANNERS.add(banner);
    }

    public static void clearBanners() {
        BANNERS.clear();
    }

    private static int modeOf(Record record) {
        return record.mode == 8 ? 4 : record.mode;
    }

    private static int timeOf(Record record) {
        return record.trainingTime != 0 ? record.trainingTime : record.durationInSecond;
    }

    /** Per mode: count, distance, time, seconds per km and groups; nothing for a user without records. */
    private static Object career(VendorServer.Request request) {
        ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "accessToken is invalid");
        }
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        List<Record> records = records(account);
        for (int mode : MODES) {
            if (records.isEmpty()) {
                break;
            }
            int count = 0;
            long distance = 0;
            int time = 0;
            int groups = 0;
            for (Record record : records) {
                if (modeOf(record) == mode) {
                    count++;
                    distance += record.distanceInMeter;
                    time += timeOf(record);
                    groups += record.groupCount;
                }
            }
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("mode", mode);
            entry.put("count", count);
            entry.put("distance", distance);
            entry.put("time", time);
            entry.put("speedAverageInKm", distance == 0 ? 0 : (int) (time * 1000L / distance));
            entry.put("groupCount", groups);
            dataList.add(entry);
        }
        Map<String, Object> answer = VendorServer.ok();
        answer.put("dataList", dataList);
        return answer;
    }

    /** The records of labelMode starting in indexCount months from startDate (dateLevel 3), oldest first. */
    private static Object labelsByMode(VendorServer.Request request) throws Exception {
        ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "accessToken is invalid");
        }
        Map<String, String> p = request.params;
        if (!"3".equals(p.get("dateLevel"))) {
            return VendorServer.fail(2, "only dateLevel 3 (month) is kept");
        }
        Calendar from = Calendar.getInstance();
        from.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(p.get("startDate") != null ? p.get("startDate") : p.get("startdate")));
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, Integer.parseInt(p.get("indexCount")));
        int mode = Integer.parseInt(p.get("labelMode"));
        List<Record> found = new ArrayList<Record>();
        for (Record record : records(account)) {
            long start = record.startTimeInSecond * 1000L;
            if (modeOf(record) == mode && start >= from.getTimeInMillis() && start < to.getTimeInMillis()) {
                found.add(record);
            }
        }
        Collections.sort(found, Comparator.comparingLong(r -> r.startTimeInSecond));
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        for (Record record : found) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("uuid", record.uuid);
            item.put("mode", record.mode);
            item.put("startTimeInSecond", record.startTimeInSecond);
            item.put("endTimeInSecond", record.endTimeInSecond);
            item.put("durationInSecond", record.durationInSecond);
            item.put("distanceInMeter", record.distanceInMeter);
            Map<String, Object> extension = new LinkedHashMap<String, Object>();
            extension.put("trainingTime", record.trainingTime);
            extension.put("groupCount", record.groupCount);
            item.put("extension", extension);
            dataList.add(item);
        }
        Map<String, Object> answer = VendorServer.ok();
        answer.put("dataList", dataList);
        return answer;
    }

    /** The banners of the asked group (and type, when one is asked). */
    private static Object banners(VendorServer.Request request) {
        String group = request.params.get("groupid");
        String type = request.params.get("type");
        List<Banner> data = new ArrayList<Banner>();
        for (Banner banner : BANNERS) {
            if (banner.groupid.equals(group) && (type == null || type.equals(banner.type))) {
                data.add(banner);
            }
        }
        Map<String, Object> answer = VendorServer.ok();
        answer.put("data", data);
        return answer;
    }

    /**
     * The seed command: starts the server and adds the records of a JSON file, an array of records
     * each naming its account's mobile number (the account must be registered, or is registered
     * with the password given after the file).
     */
    public static void main(String[] args) throws Exception {
        VendorServer.start();
        Record[] seed = new Gson().fromJson(new String(Files.readAllBytes(new File(args[0]).toPath()),
                StandardCharsets.UTF_8), Record[].class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (Record record : seed) {
            ServerState.Account account = ServerState.register(record.mobile, args.length > 1 ? args[1] : null, today);
            addRecord(account, record);
        }
        System.out.println("VendorServer listening, " + seed.length + " sport records added from " + args[0]);
        Thread.currentThread().join();
    }
}
