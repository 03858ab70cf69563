/*
 * Converts CoreState.key15Value to text with String.valueOf when executed and passes it to
 * saveString under key 15 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue15 extends StorageTask {

  final ReportManager manager;

  SendValue15(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 15, String.valueOf(CoreState.key15Value));
  }
}
