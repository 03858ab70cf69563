/*
 * Stores deviceInfo encrypted directly by EncryptUtils under key 1, then key20Value encrypted
 * through the held manager's encryptValue under key 20, and calls PushStateUtils.onDeviceInfoSaved
 * only after both writes have been handed on; unlike SendInitReport it does not write key 2.
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;
import com.igexin.push.util.EncryptUtils;
import com.igexin.push.util.PushStateUtils;

class SendEncryptedDeviceInfo extends StorageTask {

  final ReportManager manager;

  SendEncryptedDeviceInfo(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveBytes(ReportManager.getInstance(), database, 1, EncryptUtils.getBytesEncrypted(String.valueOf(CoreState.deviceInfo).getBytes()));
    ReportManager.saveBytes(ReportManager.getInstance(), database, 20, ReportManager.encryptValue(this.manager, CoreState.key20Value));
    PushStateUtils.onDeviceInfoSaved();
  }
}
