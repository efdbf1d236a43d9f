/*
 * Turns strings into lowercase hex digests and reads the app's version name. The two MD5 methods
 * differ in charset and in failure result. md5Utf8 hashes UTF-8 bytes and hands back its input on
 * null, empty or any error. md5 uses the platform default charset and returns an empty string if
 * MD5 is unavailable, and sha1 also uses the default charset.
 */
package com.valvivo.read.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valvivo.read.common.AppContext;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    /**
     * 对字符串按UTF-8编码做MD5，返回小写16进制字符串；null或空串原样返回
     * 
     * @param text
     *            要加密的字符串
     * @return 加密结果
     */
    public static String md5Utf8(String text) {

        if (null != text && !text.equals("")) {
            MessageDigest messageDigest;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                // Each digest byte becomes two characters: masking with 0xff gives 0..255,
                // division by 16 picks the high nibble and the remainder the low one, so byte -1
                // gives 255 and "ff", and byte 10 gives "0a".
                char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
                        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
                byte[] strTemp = text.getBytes("UTF8");
                messageDigest.update(strTemp);
                byte[] md = messageDigest.digest();

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < md.length; i++) {
                    sb.append(hexDigits[(md[i] & 0xff) / 16]);
                    sb.append(hexDigits[(md[i] & 0xff) % 16]);
                }
                // text is reassigned only after the whole hex string is built, so an exception
                // leaves the input to be returned.
                text = sb.toString();
            } catch (NoSuchAlgorithmException e) {
            } catch (Exception e) {
            }
        }

        return text;
    }

    /**
     * 对字符串SHA-1加密
     * 
     * @param inStr
     * @return
     */
    public static String sha1(String inStr) {
        MessageDigest md = null;
        String outStr = null;
        StringBuffer sb = new StringBuffer();
        try {
            md = MessageDigest.getInstance("SHA-1"); // 选择SHA-1，也可以选择MD5
            md.update(inStr.getBytes());
            byte[] b = md.digest(); // 返回的是byte[]，要转化为String存储比较方便
            String hex;
            for (int i = 0; i < b.length; i++) {
                hex = Integer.toHexString(0xFF & b[i]);
                // toHexString drops the leading zero, so 0x05 comes back as "5" and is padded to
                // "05", keeping 40 characters for the 20 SHA-1 bytes.
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            outStr = sb.toString();
            return outStr;
        } catch (NoSuchAlgorithmException nsae) {
            // This exception comes from getInstance, before anything is appended, so the result is
            // an empty string.
            return sb.toString();
        }
    }

    /**
     * Md5 加密
     * 
     * @param s
     * @return
     */
    public static String md5(String s) {
        String resultString = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // A byte widens with its sign, so -16 stays -16 and adding 256 restores 240,
                // written as "f0".
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            resultString = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return resultString;
    }

    /**
     * 获取版本号
     * 
     * @Title getAppVersionName
     * @return
     **/
    public static String getAppVersionName() {
        String versionName = "";
        PackageInfo packageInfo = null;
        try {

            // Asks the package manager for this app's own package, with no extra flags.
            packageInfo = AppContext
                    .getInstance()
                    .getPackageManager()
                    .getPackageInfo(AppContext.getInstance().getPackageName(),
                            0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionName = packageInfo.versionName;
        return versionName;
    }
}
