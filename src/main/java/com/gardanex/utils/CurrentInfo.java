/*
 * Reads version names and signing-certificate fingerprints of installed packages through the
 * PackageManager taken at construction. getAppSignature passes the first signature's bytes to
 * parseSignature, which decodes them as an X.509 certificate. formatCertificate hashes the
 * certificate's encoded form with MD5, and HexFormatter turns it into uppercase hex, which
 * parseSignature splits into colon-separated pairs. Lookup and parsing failures print a stack
 * trace and give null.
 */
package com.gardanex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CurrentInfo {
	private PackageManager pManager;
	private Context context;

	public CurrentInfo(Context context) {
		this.context = context;

		pManager = context.getPackageManager();
	}

	/**
	 * 返回指定包的版本信息
	 * */
	public String getAppVersion(String packageName) {
		// Stays null when the package is not installed.
		String versionName = null;
		try {
			PackageInfo packageInfo = pManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取应用签名
	 * */
	public String getAppSignature(String packageName) {
		// Only the first signature is read. A missing package or any other exception leaves null.
		String signature = null;
		try {
			Signature signatrues = pManager.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES).signatures[0];
			signature = parseSignature(signatrues.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signature;
	}

	/**
	 * 签名解析
	 * */
	public String parseSignature(byte[] signature) {

		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			String pubKey = new String(
					formatCertificate((X509Certificate) cert));
			StringBuffer buffer = new StringBuffer();
			// A colon follows each odd index except the last. The 32 hex digits of an MD5 digest
			// therefore become 16 pairs with 15 colons, e.g. "AB12" becomes "AB:12".
			for (int i = 0; i < pubKey.length(); i++) {
				buffer.append(pubKey.charAt(i));
				if (i > 0 && i % 2 == 1 && i < pubKey.length() - 1) {
					buffer.append(":");
				}
			}

			return buffer.toString();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把证书格式化转换成MD5 格式
	 * */
	static String formatCertificate(X509Certificate cert)
			throws CertificateEncodingException, NoSuchAlgorithmException {
		byte[] encoding = cert.getEncoded();
		byte[] md5encoding = md5(encoding);
		return HexFormatter.toHex(md5encoding);
	}

	/**
	 * MD5摘要算法
	 * */
	static byte[] md5(byte[] bytesToEncode) throws NoSuchAlgorithmException {
		// Compute message digest.
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(bytesToEncode);
		return messageDigest.digest();
	}

	/**
	 * 十六进制格式
	 * */
	static class HexFormatter {
		private HexFormatter() {
		}

		private static final char[] hexChars = { '0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

		public static String toHex(byte[] byteArray) {
			// Capacity is two characters per byte, one for each nibble.
			StringBuilder hexidecemal = new StringBuilder(byteArray.length * 2);
			for (int eachByte = 0; eachByte < byteArray.length; eachByte++) {
				// Masking with 0xF0 before the shift also drops the sign-extended bits of a
				// negative byte: (byte)0xA5 yields index 10 then 5, giving "A5".
				hexidecemal.append(hexChars[(byteArray[eachByte] & 0xF0) >> 4]);
				hexidecemal.append(hexChars[byteArray[eachByte] & 0x0F]);
			}
			return hexidecemal.toString();
		}
	}
}
