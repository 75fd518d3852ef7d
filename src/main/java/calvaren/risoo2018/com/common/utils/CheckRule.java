package calvaren.risoo2018.com.common.utils;

import java.util.regex.Pattern;

/**
 * Input rules of the login, register, reset and address screens.
 */
public class CheckRule {

    /** 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
    private static final Pattern TELEPHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 8 to 16 letters or digits. */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{8,16}$");
    /** The SMS code is 6 digits. */
    private static final Pattern VERIFICATION_CODE = Pattern.compile("^\\d{6}$");

    public static boolean checkTelephone(String tel) {
        return tel != null && TELEPHONE.matcher(tel).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkVerificationCode(String code) {
        return code != null && VERIFICATION_CODE.matcher(code).matches();
    }
}
