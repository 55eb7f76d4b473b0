package com.brinotro.chocolateime.util2;

import android.content.Context;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.DeviceInfo;
import com.brinotro.chocolateime.broadcastreceiver.NetworkConnectChangedReceiver.WifiStateCallback;
import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util.StoragePaths;

import java.io.File;

/**
 * 存取设备id相关助手
 *
 */
public class DeviceIdHelper {
	/**
	 * 填充完DeviceInfo的model, brand信息后，写入sp, 并生成本地拷贝
	 */
	public static DeviceInfo fillDeviceInfo (DeviceInfo deviceInfo) {
		// Only an empty or null model or brand is filled in; values already set are kept. The same
		// built string goes to AppSettings and to the public DeviceInfo file, so the file can stand
		// in when the setting is gone.
		String model = deviceInfo.getModel();
		String brand = deviceInfo.getBrand();
		//imei作为model， 不要修改
		if (model == null || model.length() == 0)
			deviceInfo.setModel(UiUtils.getImei(ChocolateIME.appContext));
		if (brand == null || brand.length() == 0)
			deviceInfo.setBrand(UiUtils.getWifiMacAddress(ChocolateIME.appContext));
		AppSettings.putString("device_id", deviceInfo.buildDeviceInfo());
		FileUtils.writeStringToFile(StoragePaths.getPublicStoragePath() + "DeviceInfo", deviceInfo.buildDeviceInfo());
		return deviceInfo;
	}
	
	/**
	 * 从Settings2读取设备id，没有则尝试从本地文件读取，仍没有则生成并保存
	 */
	public static DeviceInfo loadDeviceInfo(DeviceInfo deviceInfo, Context context, WifiStateCallback callback) {
		// Lookup order is AppSettings, then the DeviceInfo file, then a fresh build. When the
		// setting is found, it is applied to deviceInfo before returning.
		String devicesId = AppSettings.getString("device_id", "");
		if ((devicesId).length() == 0) {
			//尝试从本地文件读取，如果有值，applyInfo
			String deviceInfoFilePath = StoragePaths.getPublicStoragePath() + "DeviceInfo";
			if (new File(deviceInfoFilePath).exists()) {
				try {
					// The file contents become devicesId, so a non-empty file skips the rebuild
					// below. On any failure the id is cleared and the file deleted, which forces
					// the rebuild.
					deviceInfo.applyInfo((devicesId = FileUtils.readFile(deviceInfoFilePath)));
					Logger.info("devicesId", "Get device from file");
				} catch (Exception e) {
					devicesId = "";
					e.printStackTrace();
					new File(deviceInfoFilePath).delete();
				}
			}
			if (devicesId.length() == 0) {
				deviceInfo.setModel(UiUtils.getImei(context));
				deviceInfo.setBrand(UiUtils.getMacAddressOrRegister(context, callback));
				String logInfo = deviceInfo.buildDeviceInfo();
				AppSettings.putString("device_id", logInfo);
				FileUtils.writeStringToFile(StoragePaths.getPublicStoragePath() + "DeviceInfo", logInfo);
			}
		} else {
			try {
				deviceInfo.applyInfo(devicesId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.info("devicesId", "Get device from SharedPreference");
		}
		return deviceInfo;
	}
	
	/**
	 * 生成3段式字符串
	 */
	public static String joinParts (String deviceId, String model, String brand) {
		StringBuffer stringBuffer = new StringBuffer();
		// The result always has two underscores. A null or empty part becomes empty; for example
		// joinParts("a", null, "c") gives "a__c".
		stringBuffer.append((deviceId == null || deviceId.length() <= 0) ? "" : deviceId)
					.append("_")
					.append(model == null ? "" : model)
					.append("_")
					.append(brand == null ? "" : brand);
		return stringBuffer.toString();
	}
	
	/**
	 * 由3段式字符串 解析出相关信息
	 */
	public static DeviceInfo splitParts (DeviceInfo deviceInfo, String joinParts) {
		// split keeps leading empty strings but drops trailing ones. For example "a__c" gives
		// ["a","","c"], "a_b_" gives ["a","b"], and "_m_b" gives ["","m","b"], which takes the
		// three-part branch. A null joinParts throws.
		String[] strs = joinParts.split("_");
		// This happens only when the string is all underscores, such as "__"; deviceInfo is then
		// left unchanged.
		if (strs.length == 0) {
			
		} else if (strs.length == 1) {
			// "a__" also ends here, because both trailing empty parts are dropped.
			deviceInfo.setDeviceId(strs[0]);
		} else if (strs.length == 2) {
			//分为3种情况，1，无deviceId 2，无imei 3，无 mac地址
			if (joinParts.charAt(0) == '_' && joinParts.charAt(joinParts.length() - 1) != '_') {
				//无deviceId
				deviceInfo.setModel(strs[0]);
				deviceInfo.setBrand(strs[1]);
			} else if (joinParts.charAt(joinParts.length() - 1) == '_') {
				//无mac地址
				deviceInfo.setModel(strs[1]);
				deviceInfo.setDeviceId(strs[0]);
			} else {
				//无imei 默认按2段式处理
				deviceInfo.setBrand(strs[1]);
				deviceInfo.setDeviceId(strs[0]);
			}
		} else {
			//按3段式处理
			// The id is set last in each branch: setDeviceId stores the joined string, so the
			// model and brand must already be in place or the stored string loses them.
			deviceInfo.setModel(strs[1]);
			deviceInfo.setBrand(strs[2]);
			deviceInfo.setDeviceId(strs[0]);
		}
		return deviceInfo;
	}
}
