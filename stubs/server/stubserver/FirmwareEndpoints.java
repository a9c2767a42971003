package stubserver;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's firmware service: the version query (firmware!queryVersion.do) and the
 * download (Index/httpdownloadversion). It keeps the newest firmware published for each device
 * type (publish) and answers a query with whether it is newer than the watch's version, with its
 * size and MD5; the download sends that firmware's bytes.
 */
public final class FirmwareEndpoints {

    private static final class Release {
        final String version;
        final byte[] bytes;
        final boolean mustUpgrade;
        final boolean silent;

        Release(String version, byte[] bytes, boolean mustUpgrade, boolean silent) {
            this.version = version;
            this.bytes = bytes;
            this.mustUpgrade = mustUpgrade;
            this.silent = silent;
        }
    }

    private static final Map<String, Release> RELEASES = new ConcurrentHashMap<String, Release>();

    private FirmwareEndpoints() {
    }

    /** Publishes the newest firmware of a device type (DeviceType name). */
    public static void publish(String deviceType, String version, byte[] bytes, boolean mustUpgrade, boolean silent) {
        RELEASES.put(deviceType, new Release(version, bytes, mustUpgrade, silent));
    }

    public static void clear() {
        RELEASES.clear();
    }

    public static void register(VendorServer server) {
        server.on("firmware!queryVersion.do", request -> {
            Release release = RELEASES.get(String.valueOf(request.params.get("deviceType")));
            Map<String, Object> answer = VendorServer.ok();
            answer.put("hasNewVersion", release != null
                    && compare(release.version, request.params.get("firmwareVersion")) > 0);
            if (release != null) {
                answer.put("version", release.version);
                answer.put("mustUpgrade", release.mustUpgrade);
                answer.put("silent", release.silent);
                answer.put("fileSize", release.bytes.length);
                answer.put("md5", md5(release.bytes));
            }
            return answer;
        });
        server.on("httpdownloadversion", request -> {
            Release release = RELEASES.get(String.valueOf(request.params.get("deviceType")));
            if (release == null || !release.version.equals(request.params.get("version"))) {
                return VendorServer.fail(404, "no such firmware");
            }
            return new VendorServer.FileAnswer("firmware_" + release.version + ".bin", "application/octet-stream", release.bytes);
        });
    }

    /** Compares dotted versions part by part as numbers; a missing version is the oldest. */
    static int compare(String a, String b) {
        if (b == null || b.isEmpty()) {
            return 1;
        }
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder text = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            text.append(String.format(Locale.US, "%02x", b));
        }
        return text.toString();
    }
}
