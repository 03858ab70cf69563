/*
 * Converts CoreState.deviceIdInfo to text with String.valueOf when the task executes and passes it
 * to saveString under key 8 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendDeviceIdInfo8 extends StorageTask {

  final ReportManager manager;

  SendDeviceIdInfo8(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 8, String.valueOf(CoreState.deviceIdInfo));
  }
}
