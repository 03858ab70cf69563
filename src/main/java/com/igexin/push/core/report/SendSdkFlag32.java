/*
 * Converts CoreState.sdkFlag to text with String.valueOf when executed and passes it to saveString
 * under key 32 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendSdkFlag32 extends StorageTask {

  final ReportManager manager;

  SendSdkFlag32(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 32, String.valueOf(CoreState.sdkFlag));
  }
}
