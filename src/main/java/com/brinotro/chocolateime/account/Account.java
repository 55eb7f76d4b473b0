/*
 * Keeps one process-wide account (uid, name, password, device id, token, score) as a JSON object
 * in a private app file, with a second copy path on public storage. getInstance loads lazily from
 * the private file, copying the public one in first when the private file is missing. Saving
 * writes the private file and then deletes the public copy. setToken saves at once, so loading a
 * file also rewrites it. deleteAccount clears the cache and removes both files.
 */
package com.brinotro.chocolateime.account;

import android.text.TextUtils;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util.IoUtils;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Account {
	private static final String LOCAL_FILE_PATH = ChocolateIME.appContext
			.getFilesDir().getAbsolutePath()
			+ File.separator + ".lu";
	private static final String DEVICE_FILE_NAME = StoragePaths
			.getPublicStoragePath() + ".lu";
	private String deviceId;
	private String token;
	private String name;
	private String passwd;
	private String uid;
	private boolean active;
	private int status;
	private long totalScore = 0;
	private Account(String uid, String name, String passwd, String deviceId) {
		this.uid = uid;
		this.name = name;
		this.passwd = passwd;
		this.deviceId = deviceId;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(long totalScore) {
		this.totalScore = totalScore;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		// Every token change rewrites the private file through save, so it also persists any other
		// fields changed earlier on this object.
		Account.save(this);
	}

	public boolean hasToken() {
		return !TextUtils.isEmpty(token);
	}

	private static Account instance;

	/**
	 * If no file can be read, loadFromFile returns null; nothing is cached, so the next call tries
	 * the disk again.
	 */
	public static Account getInstance() {
		if (instance == null) {
			instance = loadFromFile();
		}
		return instance;
	}

	public static void setInstance(Account inst) {
		instance = inst;
		save(instance);
		copyDeviceFile();
	}

	public static void copyDeviceFile() {
		File df = new File(DEVICE_FILE_NAME);
		if(df.exists()){
			FileUtils.copyFile(DEVICE_FILE_NAME, LOCAL_FILE_PATH);
		}
	}

	public static void deleteAccount() {
		instance = null;
		File inner = new File(LOCAL_FILE_PATH);
		if (inner.exists()) {
			inner.delete();
		}
		File ext = new File(DEVICE_FILE_NAME);
		if (ext.exists()) {
			ext.delete();
		}
	}

	/**
	 * With a cached instance, all four arguments are ignored. Otherwise the new account is not
	 * cached, so a caller must pass it to setInstance to make it current.
	 */
	public static Account getOrCreate(String uid, String name, String passwd,
			String deviceId) {
		if (instance != null) {
			return instance;
		} else {
			return new Account(uid, name, passwd, deviceId);
		}
	}

	public static void save(Account account) {
		if (account != null) {
			JSONStringer obj = new JSONStringer();
			FileOutputStream fos = null;
			try {
				// active and status are not written, so they are lost after a reload.
				String fileContent = obj.object().key("uid")
						.value(account.getUid()).key("name")
						.value(account.getName()).key("passwd")
						.value(account.getPasswd()).key("deviceId")
						.value(account.getDeviceId()).key("token")
						.value(account.getToken()).key("totalScore")
						.value(account.getTotalScore()).endObject().toString();
				File inFile = new File(LOCAL_FILE_PATH);
				fos = new FileOutputStream(inFile);
				fos.write(fileContent.getBytes("UTF-8"));
				// Reached only after the write succeeded; any exception above skips it and leaves
				// the public copy in place.
				new File(DEVICE_FILE_NAME).delete();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(fos);
			}
		}
	}

	private static Account loadFromFile() {
		File inFile = new File(LOCAL_FILE_PATH);
		if (!inFile.exists()) {
			File devFile = new File(DEVICE_FILE_NAME);
			if (devFile.exists()) {
				FileUtils.copyFile(DEVICE_FILE_NAME, LOCAL_FILE_PATH);
				inFile = new File(LOCAL_FILE_PATH);
			} else {
				return null;
			}
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inFile);
			int len = (int) inFile.length();
			byte[] buf = new byte[len];
			fis.read(buf, 0, len);
			String content = new String(buf, "UTF-8");
			JSONObject obj = new JSONObject(content);
			// If an instance is already cached, getOrCreate returns it, so the stored uid, name,
			// password and device id are dropped and only score and token are applied to it.
			Account account = Account.getOrCreate(obj.optString("uid"),
					obj.optString("name", ""), obj.optString("passwd"),
					obj.optString("deviceId"));
			long score = obj.optInt("totalScore", 0);
			// A stored 0 or a missing key leaves the current score untouched, which matters when
			// getOrCreate returned an existing instance.
			if(score!=0){
				account.setTotalScore(score);
			}
			// setToken calls save, so a successful load rewrites the private file and deletes the
			// public copy.
			account.setToken(obj.optString("token", ""));
			return account;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fis);
		}
		// Read and JSON errors are only printed, and the caller gets null just as when no file
		// exists.
		return null;
	}
}
