/*
 * Converts CoreState.key16Value to text with String.valueOf when executed and passes it to
 * saveString under key 16 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue16 extends StorageTask {

  final ReportManager manager;

  SendValue16(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 16, String.valueOf(CoreState.key16Value));
  }
}
