package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in backend's shared memory of users: accounts by mobile number and the access tokens
 * handed out for them. Every endpoint reads and changes it; all methods are thread-safe.
 */
public final class ServerState {

    /** One account: its credentials and the profile the app uploads and reads back. */
    public static final class Account {
        public final String mobile;
        public final long userId;
        public final String regDate;
        public volatile String password;
        public volatile String nickname;
        public volatile int sex;
        public volatile String birthday;
        public volatile int stature;
        public volatile int weight;
        public volatile int stepGoal;
        public volatile String headPicUrl;
        /** Extra per-account records an endpoint keeps (by its own key). */
        public final Map<String, Object> records = new ConcurrentHashMap<String, Object>();

        Account(String mobile, long userId, String regDate) {
            this.mobile = mobile;
            this.userId = userId;
            this.regDate = regDate;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();
    private static final Map<String, Account> TOKENS = new ConcurrentHashMap<String, Account>();
    private static final AtomicLong NEXT_USER_ID = new AtomicLong(10001);

    private ServerState() {
    }

    /** The account of this mobile number, or null when none was registered. */
    public static Account account(String mobile) {
        return mobile == null ? null : ACCOUNTS.get(mobile);
    }

    /** Registers an account (regDate "yyyy-MM-dd"); an existing one is returned unchanged. */
    public static Account register(String mobile, String password, String regDate) {
        Account account = ACCOUNTS.computeIfAbsent(mobile,
                m -> new Account(m, NEXT_USER_ID.getAndIncrement(), regDate));
        if (account.password == null) {
            account.password = password;
        }
        return account;
    }

    /** Makes the account found under another mobile number too (a phone bound or changed later). */
    public static void bindMobile(String mobile, Account account) {
        ACCOUNTS.put(mobile, account);
    }

    /** Hands out a new access token for the account. */
    public static String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, account);
        return token;
    }

    /** The account a token was issued for, or null for an unknown or revoked token. */
    public static Account byToken(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    public static void revokeToken(String token) {
        if (token != null) {
            TOKENS.remove(token);
        }
    }

    /** Forgets every account and token (a fresh server). */
    public static void reset() {
        TOKENS.clear();
        ACCOUNTS.clear();
    }
}
