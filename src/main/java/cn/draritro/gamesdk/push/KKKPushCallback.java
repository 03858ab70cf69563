package cn.draritro.gamesdk.push;

public interface KKKPushCallback {
	/**
	 * 绑定或解绑标签回调
	 * @param isSuccess 是否绑定或解绑成功
	 * @param msg 绑定或解绑结果
	 */
	void finish(boolean isSuccess, String msg);
}
