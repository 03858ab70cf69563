package cn.draritro.gamesdk.push;

public interface KKKRegisterCallback {
	/**
	 * 注册推送服务回调
	 * @param deviceId 设备ID
	 */
	void onReceiveDeviceId(String deviceId);
}
