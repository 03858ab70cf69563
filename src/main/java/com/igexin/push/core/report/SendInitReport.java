/*
 * Writes three entries in one task run: key2Value as plain text under key 2, then deviceInfo and
 * key20Value encrypted through the held manager under keys 1 and 20, and only after all three
 * calls onInitSaved on that manager.
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendInitReport extends StorageTask {

  final ReportManager manager;

  SendInitReport(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager instance = ReportManager.getInstance();
    ReportManager.saveString(instance, database, 2, CoreState.key2Value);
    ReportManager.saveBytes(instance, database, 1, ReportManager.encryptValue(this.manager, String.valueOf(CoreState.deviceInfo)));
    ReportManager.saveBytes(instance, database, 20, ReportManager.encryptValue(this.manager, CoreState.key20Value));
    this.manager.onInitSaved();
  }
}
