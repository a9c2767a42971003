package stubserver;

import java.util.Map;

/**
 * Stands for the vendor's download of a sport record's raw data (synchrolabel!*downloadSourceData.do),
 * which cannot be had. It answers from the account's sport records that SportEndpoints keeps
 * (uploaded by a sync, seeded, or added by a test): the record with the asked uuid, or for an old
 * record without one the record that started at the asked second, and hands back its sourceData
 * unchanged as "data".
 */
public final class SourceDataEndpoints {
    private SourceDataEndpoints() {
    }

    public static void register(VendorServer server) {
        server.on("synchrolabel!*downloadSourceData.do", SourceDataEndpoints::download);
    }

    private static Object download(VendorServer.Request request) {
        ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "accessToken is invalid");
        }
        String uuid = request.params.get("uuid");
        String startTime = request.params.get("startTime");
        if ((uuid == null || uuid.isEmpty()) && startTime == null) {
            return VendorServer.fail(1002, "uuid or startTime is required");
        }
        for (SportEndpoints.Record record : SportEndpoints.records(account)) {
            boolean match = uuid != null && !uuid.isEmpty() ? uuid.equals(record.uuid)
                    : String.valueOf(record.startTimeInSecond).equals(startTime);
            if (match && record.sourceData != null) {
                Map<String, Object> answer = VendorServer.ok();
                answer.put("data", record.sourceData);
                return answer;
            }
        }
        return VendorServer.fail(2004, "no source data for this record");
    }
}
