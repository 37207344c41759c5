// Part of the server stand-in (see StubServer): the verification code and the login.
package stubserver;

import java.util.Random;

public class LoginRoutes {

    static void register(StubServer s) {
        Store store = s.store;
        s.route("/Api/Login/sendVerifyMsg", req -> {
            String phone = req.get("phone");
            String code = String.format("%06d", new Random().nextInt(1000000));
            store.codes.put(phone, code);
            // In place of the SMS: the code is printed on the server's console.
            System.out.println("verification code for " + phone + ": " + code);
            return StubServer.answer(1, "验证码已发送", null);
        });
        s.route("/Api3/Login/register", req -> {
            String phone = req.get("phone");
            String code = store.codes.get(phone);
            if (code == null || !code.equals(req.get("verifyCode"))) {
                return StubServer.answer(0, "验证码错误", null);
            }
            store.codes.remove(phone);
            return StubServer.answer(1, "登录成功", store.userByPhone(phone));
        });
    }
}
