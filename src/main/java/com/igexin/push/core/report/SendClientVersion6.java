/*
 * Converts CoreState.clientVersion to text with String.valueOf when the task executes and passes
 * it to saveString under key 6 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendClientVersion6 extends StorageTask {

  final ReportManager manager;

  SendClientVersion6(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 6, String.valueOf(CoreState.clientVersion));
  }
}
