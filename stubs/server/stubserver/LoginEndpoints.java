package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands for the vendor's sign-in endpoints, which cannot be had: captcha pictures (a random code,
 * remembered by the picture's file name), SMS verify codes (remembered per number and action, and
 * handed back in the answer as the SMS would bring them), password and code login, register,
 * password reset, the token check, logout, third-party login and phone/open-id binding. Accounts
 * and tokens live in ServerState; credentials arrive in EncryptUtil's scheme (AES-128/CBC, the
 * per-request key sent as appKey), which this server undoes.
 */
public final class LoginEndpoints {

    /** Server codes the app reads: 1029 not registered, 3009 wrong or used picture code. */
    public static final int NOT_REGISTERED = 1029;
    public static final int WRONG_CAPTCHA = 3009;
    public static final int WRONG_PASSWORD = 1002;
    public static final int WRONG_CHECK_CODE = 1006;
    public static final int ALREADY_REGISTERED = 1004;

    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The official app's key-store digest, which the vendor keeps to itself. This stand-in has none
     * to give out, so it holds a random one that no build here matches.
     */
    private static final String OFFICIAL_KEY_STORE = new UUID(RANDOM.nextLong(), RANDOM.nextLong()).toString();

    /** Captcha file name -> {device info, code}. */
    private static final Map<String, String[]> CAPTCHAS = new ConcurrentHashMap<String, String[]>();
    /** "mobile|actionType" -> SMS code. */
    private static final Map<String, String> CHECK_CODES = new ConcurrentHashMap<String, String>();
    /** "loginType|openId" -> account. */
    private static final Map<String, ServerState.Account> OPEN_IDS = new ConcurrentHashMap<String, ServerState.Account>();

    private LoginEndpoints() {
    }

    public static void register(VendorServer server) {
        server.on("loginAction!getRandomCode.do", LoginEndpoints::randomCode);
        server.on("loginAction!getVerifyCode2.do", LoginEndpoints::verifyCode);
        server.on("loginAction!login.do", LoginEndpoints::login);
        server.on("loginAction!userRegister.do", LoginEndpoints::userRegister);
        server.on("loginAction!resetPwd.do", LoginEndpoints::resetPwd);
        server.on("userAction!tokenIsValid.do", LoginEndpoints::tokenIsValid);
        server.on("loginAction!logout.do", LoginEndpoints::logout);
        server.on("loginAction!thirdLogin.do", LoginEndpoints::thirdLogin);
        server.on("loginAction!accountBindMobile.do", LoginEndpoints::accountBindMobile);
        server.on("loginAction!changePhoneNumber.do", LoginEndpoints::changePhoneNumber);
        server.on("loginAction!accountBindOpenId.do", LoginEndpoints::accountBindOpenId);
    }

    /** The code drawn in the last captcha picture sent to this device (what its user reads off it). */
    public static String captchaShownTo(String deviceInfo) {
        String code = null;
        for (String[] captcha : CAPTCHAS.values()) {
            if (captcha[0].equals(deviceInfo)) {
                code = captcha[1];
            }
        }
        return code;
    }

    private static Object randomCode(VendorServer.Request request) throws IOException {
        String deviceInfo = request.params.get("deviceInfo");
        String code = String.format("%04d", RANDOM.nextInt(10000));
        String fileName = UUID.randomUUID().toString().replace("-", "") + ".png";
        // Only the newest picture of a device counts.
        CAPTCHAS.values().removeIf(captcha -> captcha[0].equals(deviceInfo));
        CAPTCHAS.put(fileName, new String[]{deviceInfo == null ? "" : deviceInfo, code});
        return new VendorServer.FileAnswer(fileName, "image/png", drawDigits(code));
    }

    private static Object verifyCode(VendorServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        String key = p.get("appKey");
        String mobile = decrypt(p.get("mobile"), key);
        String typed = decrypt(p.get("randomCode"), key);
        String type = p.get("actionType");
        String[] captcha = p.get("uuid") == null ? null : CAPTCHAS.remove(p.get("uuid"));
        if (captcha == null || !captcha[0].equals(p.get("deviceInfo")) || !captcha[1].equals(typed)) {
            return VendorServer.fail(WRONG_CAPTCHA, "wrong picture code, please get a new one");
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return VendorServer.fail(1003, "invalid mobile number");
        }
        ServerState.Account account = ServerState.account(mobile);
        if ("1".equals(type) && account != null) {
            return VendorServer.fail(ALREADY_REGISTERED, "this number is already registered");
        }
        if (("2".equals(type) || "4".equals(type)) && account == null) {
            return VendorServer.fail(NOT_REGISTERED, "this number is not registered");
        }
        if ("3".equals(type) && ServerState.byToken(p.get("accessToken")) == null) {
            return VendorServer.fail(1019, "invalid access token");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CHECK_CODES.put(mobile + "|" + type, code);
        Map<String, Object> answer = VendorServer.ok();
        answer.put("verifyCode", code);
        return answer;
    }

    private static Object login(VendorServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        String key = p.get("appKey");
        String mobile = decrypt(p.get("account"), key);
        ServerState.Account account = ServerState.account(mobile);
        if (p.containsKey("checkCode")) {
            if (!takeCheckCode(mobile, "4", p.get("checkCode"))) {
                return VendorServer.fail(WRONG_CHECK_CODE, "wrong SMS code");
            }
            if (account == null) {
                return VendorServer.fail(NOT_REGISTERED, "this number is not registered");
            }
        } else {
            if (account == null) {
                return VendorServer.fail(NOT_REGISTERED, "this number is not registered");
            }
            if (!passwordMatches(account, decrypt(p.get("pwd"), key))) {
                return VendorServer.fail(WRONG_PASSWORD, "wrong password");
            }
        }
        return userData(account, ServerState.issueToken(account));
    }

    private static Object userRegister(VendorServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        String key = p.get("appKey");
        String mobile = decrypt(p.get("account"), key);
        String pwd = decrypt(p.get("pwd"), key);
        if (ServerState.account(mobile) != null) {
            return VendorServer.fail(ALREADY_REGISTERED, "this number is already registered");
        }
        if (!takeCheckCode(mobile, "1", p.get("checkCode"))) {
            return VendorServer.fail(WRONG_CHECK_CODE, "wrong SMS code");
        }
        if (pwd == null || pwd.length() < 6) {
            return VendorServer.fail(1003, "the password is too short");
        }
        ServerState.Account account = ServerState.register(mobile, pwd, today());
        return userData(account, ServerState.issueToken(account));
    }

    private static Object resetPwd(VendorServer.Request request) throws Exception {
        Map<String, String> p = request.params;
        String key = p.get("appKey");
        String mobile = decrypt(p.get("account"), key);
        ServerState.Account account = ServerState.account(mobile);
        if (account == null) {
            return VendorServer.fail(NOT_REGISTERED, "this number is not registered");
        }
        if (!takeCheckCode(mobile, "2", p.get("checkCode"))) {
            return VendorServer.fail(WRONG_CHECK_CODE, "wrong SMS code");
        }
        account.password = decrypt(p.get("pwd"), key);
        account.records.remove("pwdHash");
        return userData(account, ServerState.issueToken(account));
    }

    /**
     * Whether the token is valid, and the key-store check: the hash of the official key store and
     * the server time, which only the official app can reproduce.
     */
    private static Object tokenIsValid(VendorServer.Request request) {
        ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
        String timeStamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> answer = VendorServer.ok();
        answer.put("tokenIsValid", account != null ? "Y" : "N");
        answer.put("timeStamp", timeStamp);
        answer.put("appKeyStore", md5(OFFICIAL_KEY_STORE + timeStamp));
        answer.put("yfFlag", account != null ? yfFlag(account) : "");
        return answer;
    }

    private static Object logout(VendorServer.Request request) {
        String token = request.params.get("accessToken");
        if (ServerState.byToken(token) == null) {
            return VendorServer.fail(1019, "invalid access token");
        }
        ServerState.revokeToken(token);
        return VendorServer.ok();
    }

    /** Signs in with a third-party open id, making its account on the first visit. */
    private static Object thirdLogin(VendorServer.Request request) {
        Map<String, String> p = request.params;
        String openId = p.get("openId");
        if (openId == null || openId.isEmpty()) {
            return VendorServer.fail(1003, "openId is required");
        }
        ServerState.Account account = OPEN_IDS.computeIfAbsent(p.get("loginType") + "|" + openId, k -> {
            ServerState.Account made = ServerState.register("open:" + k, null, today());
            made.nickname = p.get("thirdNickName");
            return made;
        });
        return userData(account, ServerState.issueToken(account));
    }

    /** Binds a phone (with its SMS code) and a password (its 32-digit MD5) to the signed-in account. */
    private static Object accountBindMobile(VendorServer.Request request) {
        Map<String, String> p = request.params;
        ServerState.Account account = ServerState.byToken(p.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "invalid access token");
        }
        String mobile = p.get("mobile");
        if (ServerState.account(mobile) != null) {
            return VendorServer.fail(ALREADY_REGISTERED, "this number is already registered");
        }
        if (!takeCheckCode(mobile, "3", p.get("checkCode"))) {
            return VendorServer.fail(WRONG_CHECK_CODE, "wrong SMS code");
        }
        account.records.put("pwdHash", p.get("pwd"));
        bindMobile(account, mobile);
        return userData(account, null);
    }

    private static Object changePhoneNumber(VendorServer.Request request) {
        Map<String, String> p = request.params;
        ServerState.Account account = ServerState.byToken(p.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "invalid access token");
        }
        String mobile = p.get("mobile");
        if (ServerState.account(mobile) != null) {
            return VendorServer.fail(ALREADY_REGISTERED, "this number is already registered");
        }
        if (!takeCheckCode(mobile, "3", p.get("checkCode"))) {
            return VendorServer.fail(WRONG_CHECK_CODE, "wrong SMS code");
        }
        bindMobile(account, mobile);
        return userData(account, null);
    }

    private static Object accountBindOpenId(VendorServer.Request request) {
        Map<String, String> p = request.params;
        ServerState.Account account = ServerState.byToken(p.get("accessToken"));
        if (account == null) {
            return VendorServer.fail(1019, "invalid access token");
        }
        String key = p.get("loginType") + "|" + p.get("openId");
        if (OPEN_IDS.putIfAbsent(key, account) != null && OPEN_IDS.get(key) != account) {
            return VendorServer.fail(ALREADY_REGISTERED, "this account is bound to another user");
        }
        return userData(account, null);
    }

    private static void bindMobile(ServerState.Account account, String mobile) {
        account.records.put("mobile", mobile);
        ServerState.bindMobile(mobile, account);
    }

    /** A code is good once. */
    private static boolean takeCheckCode(String mobile, String type, String code) {
        return code != null && CHECK_CODES.remove(mobile + "|" + type, code);
    }

    private static boolean passwordMatches(ServerState.Account account, String pwd) {
        if (pwd == null) {
            return false;
        }
        if (account.password != null) {
            return account.password.equals(pwd);
        }
        return md5(pwd).equals(account.records.get("pwdHash"));
    }

    /** The account as the login answer carries it; a null token sends none. */
    static Map<String, Object> userData(ServerState.Account account, String token) {
        Map<String, Object> answer = VendorServer.ok();
        if (token != null) {
            answer.put("accessToken", token);
        }
        answer.put("userId", account.userId);
        answer.put("mobile", account.records.containsKey("mobile") ? account.records.get("mobile") : account.mobile);
        answer.put("regDate", account.regDate);
        answer.put("yfFlag", yfFlag(account));
        answer.put("nickname", account.nickname);
        answer.put("sex", account.sex);
        answer.put("birthday", account.birthday);
        answer.put("stature", account.stature);
        answer.put("weight", account.weight);
        answer.put("calorieValue", account.stepGoal);
        answer.put("headPicAddress", account.headPicUrl);
        return answer;
    }

    /** "1" once the profile is filled in, else "0". */
    private static String yfFlag(ServerState.Account account) {
        return account.nickname != null && !account.nickname.isEmpty() ? "1" : "0";
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** EncryptUtil's scheme undone: Base64(IV + AES-128/CBC/PKCS5 cipher text), the key in hex. */
    static String decrypt(String cipherText, String hexKey) throws Exception {
        if (cipherText == null || hexKey == null) {
            return null;
        }
        byte[] data = Base64.getDecoder().decode(cipherText);
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Segments a-g of each digit 0-9, as bits 0-6. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** The digits drawn as seven-segment figures, dark on light, in a grey-scale PNG. */
    private static byte[] drawDigits(String digits) throws IOException {
        int scale = 3;
        int cellW = 8, cellH = 13;
        int width = (digits.length() * (cellW + 2) + 2) * scale;
        int height = (cellH + 4) * scale;
        byte[][] pixels = new byte[height][width];
        for (byte[] row : pixels) {
            java.util.Arrays.fill(row, (byte) 0xF0);
        }
        for (int d = 0; d < digits.length(); d++) {
            int bits = SEGMENTS[digits.charAt(d) - '0'];
            int x0 = 2 + d * (cellW + 2);
            int y0 = 2;
            int mid = y0 + cellH / 2;
            int[][] segments = {
                    {x0, y0, cellW, 1}, {x0 + cellW - 1, y0, 1, cellH / 2 + 1},
                    {x0 + cellW - 1, mid, 1, cellH - cellH / 2}, {x0, y0 + cellH - 1, cellW, 1},
                    {x0, mid, 1, cellH - cellH / 2}, {x0, y0, 1, cellH / 2 + 1}, {x0, mid, cellW, 1}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    int[] r = segments[s];
                    for (int y = r[1] * scale; y < (r[1] + r[3]) * scale; y++) {
                        for (int x = r[0] * scale; x < (r[0] + r[2]) * scale; x++) {
                            pixels[y][x] = 0x20;
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (byte[] row : pixels) {
                z.write(0);
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
