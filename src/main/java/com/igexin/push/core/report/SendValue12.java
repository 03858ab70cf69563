/*
 * Converts CoreState.key12Value to text with String.valueOf when executed and passes it to
 * saveString under key 12 on ReportManager.getInstance().
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue12 extends StorageTask {

  final ReportManager manager;

  SendValue12(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 12, String.valueOf(CoreState.key12Value));
  }
}
