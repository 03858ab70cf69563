/*
 * Stores the boolean captured at construction as the text "true" or "false" by passing it to
 * saveString under key 40 when the task executes.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendBooleanFlag40 extends StorageTask {

  final boolean flag;
  final ReportManager manager;

  SendBooleanFlag40(ReportManager manager, boolean flag) {
    this.manager = manager;
    this.flag = flag;
  }

  @Override
  public void execute() {
    ReportManager.saveString(ReportManager.getInstance(), database, 40, String.valueOf(this.flag));
  }
}
