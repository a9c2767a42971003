package stubserver;

import java.util.Map;

/**
 * Stands for the vendor's profile upload, which cannot be had: `userAction!accountInfo.do` takes the
 * account form (and a multipart head picture) into the token's account; the picture is then served
 * at the address the answer gives (`headPicUrl`), under the path the request came to.
 */
public final class AccountInfoEndpoints {

    private AccountInfoEndpoints() {
    }

    public static void register(VendorServer server) {
        server.on("userAction!accountInfo.do", request -> {
            ServerState.Account account = ServerState.byToken(request.params.get("accessToken"));
            if (account == null) {
                return VendorServer.fail(1019, "invalid access token");
            }
            try {
                account.stature = Integer.parseInt(request.params.get("stature"));
                account.weight = Integer.parseInt(request.params.get("weight"));
                account.stepGoal = Integer.parseInt(request.params.get("calorieValue"));
                account.sex = Integer.parseInt(request.params.get("sex"));
            } catch (NumberFormatException e) {
                return VendorServer.fail(1002, "sex, stature, weight and calorieValue must be numbers");
            }
            account.nickname = request.params.get("nickname");
            account.birthday = request.params.get("birthday");
            byte[] picture = request.files.get("headPic");
            if (picture != null) {
                String name = "head_" + account.userId + "_" + System.currentTimeMillis() + ".jpg";
                server.on(name, r -> new VendorServer.FileAnswer(name, "image/jpeg", picture));
                account.headPicUrl = "http://" + request.headers.getFirst("Host")
                        + request.path.substring(0, request.path.lastIndexOf('/') + 1) + name;
            }
            Map<String, Object> answer = VendorServer.ok();
            answer.put("headPicUrl", account.headPicUrl);
            return answer;
        });
    }
}
