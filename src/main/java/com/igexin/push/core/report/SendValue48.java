/*
 * Passes CoreState.key48Value as is, with no String.valueOf or encryption, to saveString under key
 * 48 when the task executes.
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;

class SendValue48 extends StorageTask {

  final ReportManager manager;

  SendValue48(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 48, CoreState.key48Value);
  }
}
