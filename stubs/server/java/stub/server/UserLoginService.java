// Part of the stand-in backend (stub SOAP server): UserLogin.asmx (key exchange, login, current user,
// password change, logout).
package stub.server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class UserLoginService implements Handler {
	static final String[] USER_INFO = { "aspnetUserId", "UserName", "AccountType", "StaffID", "StaffName", "StaffPosition",
			"ClientID", "ClientName", "ClientType", "RTClassify", "PromotorID", "PromotorName", "OrganizeCity",
			"LocationAuthentication", "OfficialCityName" };
	private static final SecureRandom RANDOM = new SecureRandom();
	private final Store store;

	public UserLoginService(Store store) {
		this.store = store;
	}

	@Override
	public Reply handle(Call c, Session s) throws Exception {
		if (!c.service.equals("UserLogin"))
			return null;
		switch (c.method) {
		case "ApplyAESEncryptKey": {
			PublicKey key;
			try {
				key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
						new BigInteger(1, b64(c.get("Modulus"))), new BigInteger(1, b64(c.get("Exponent")))));
			} catch (Exception e) {
				return new Reply("-1").add("Message", "公钥无效");
			}
			String aesKey = randomText(16), aesIv = randomText(16);
			store.aesKeys.put(String.valueOf(c.get("DeviceCode")), new String[] { aesKey, aesIv });
			return new Reply("0").add("CryptAESKey", rsa(key, aesKey)).add("CryptAESIV", rsa(key, aesIv));
		}
		case "Login1": {
			JsonObject u = store.user(c.get("UserName") == null ? "" : c.get("UserName").trim());
			if (u == null || !Store.str(u, "Password").equals(c.get("Password")))
				return new Reply("-2").add("Message", "用户名或密码错误"); // the app maps -2 to that text
			return new Reply("0").add("AuthKey", store.login(Store.str(u, "UserName")).authKey);
		}
		case "Login_GetCurrentUserJson": {
			JsonObject info = Store.pick(s.user, USER_INFO);
			JsonObject client = store.client(s.clientId());
			if (client != null)
				info.addProperty("ClientName", Store.str(client, "FullName"));
			return new Reply(Reply.json(info));
		}
		case "Login_GetNewMsg":
			return new Reply("0");
		case "ChangePassword": {
			String oldPw = c.get("OldPassword"), newPw = c.get("NewPassword");
			if (!Store.str(s.user, "Password").equals(oldPw))
				return new Reply("-2").add("Message", "原密码错误");
			if (newPw == null || newPw.trim().isEmpty() || newPw.length() < 6 || newPw.length() > 32)
				return new Reply("-1").add("Message", "新密码须为6-32位");
			s.user.addProperty("Password", newPw);
			return new Reply("0").add("Message", "密码修改成功");
		}
		case "Logout":
			store.sessions.remove(s.authKey);
			return new Reply("0");
		default:
			return null;
		}
	}

	private static byte[] b64(String text) {
		return Base64.getMimeDecoder().decode(text == null ? "" : text.trim());
	}

	private static String rsa(PublicKey key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	private static String randomText(int n) {
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++)
			sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
		return sb.toString();
	}
}
