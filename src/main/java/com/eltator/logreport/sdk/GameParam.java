/*
 * Builds the common game and device parameters attached to reports, keyed by ActionParam.Key
 * names. The map is filled once, in the constructor, from TwBaseInfo and DeviceParam, and
 * getGameParams hands out that same map.
 */
package com.eltator.logreport.sdk;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.reportbus.ActionParam;
import com.eltator.reportbus.DeviceParam;
import com.eltator.reportbus.IGameParam;

import java.util.HashMap;

/**
 * 上报的公共参数：游戏与设备信息，键为 ActionParam.Key（需在 ReportBus.init 之后创建）
 */
public class GameParam implements IGameParam {
	/**
	 * Filled only in the constructor; getGameParams returns this map itself, so changes made by
	 * callers show up in later reads.
	 */
	private final HashMap<String, String> gameParams = new HashMap<>();

	public GameParam() {
		// Read at construction: TwBaseInfo ids still empty at that moment stay empty in this
		// object.
		gameParams.put(ActionParam.Key.APP_ID, TwBaseInfo.gAppId);
		gameParams.put(ActionParam.Key.AGENT_ID, TwBaseInfo.gChannelId);
		gameParams.put(ActionParam.Key.OS, DeviceParam.getOs());
		gameParams.put(ActionParam.Key.SYSTERM_VERSION, DeviceParam.getSystemVersion());
		gameParams.put(ActionParam.Key.DEVICEBRAND, DeviceParam.getDeviceBrand());
		gameParams.put(ActionParam.Key.MODEL, DeviceParam.getDeviceModel());
		gameParams.put(ActionParam.Key.RESOLUTION, DeviceParam.getResolution());
		gameParams.put(ActionParam.Key.UUID, DeviceParam.getUUID());
		gameParams.put(ActionParam.Key.APP_VERSION, DeviceParam.getAppVersionName());
		gameParams.put(ActionParam.Key.APP_VERSION_CODE, DeviceParam.getAppVersionCode());
		// Network type, free memory and free disk are snapshots taken here and are never
		// refreshed.
		gameParams.put(ActionParam.Key.MTYPE, DeviceParam.getNetWordType());
		gameParams.put(ActionParam.Key.MEMORY, DeviceParam.getMemoy());
		gameParams.put(ActionParam.Key.REMAIN_MEMORY, DeviceParam.getRemainMemory());
		gameParams.put(ActionParam.Key.DISK_SIZE, DeviceParam.getDiskSize());
		gameParams.put(ActionParam.Key.REMAIN_DISK_SIZE, DeviceParam.getRemainDiskSize());
		// The CPU count is turned into text because every value in the map is a String.
		gameParams.put(ActionParam.Key.CPU_COUNT, String.valueOf(DeviceParam.getCpuCount()));
		gameParams.put(ActionParam.Key.CPU_NAME, DeviceParam.getCpuHardWare());
		gameParams.put(ActionParam.Key.CPU_MAX_FREQUENCY, DeviceParam.getCpuMaxFrequency());
	}

	@Override
	public HashMap<String, String> getGameParams() {
		return gameParams;
	}
}
