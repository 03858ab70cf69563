/*
 * Runs as a storage task that encrypts the given string through encryptValue on the held manager
 * and passes the resulting bytes to saveBytes under key 22.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendStringParam22 extends StorageTask {

  final ReportManager manager;
  final String value;

  SendStringParam22(ReportManager manager, String value) {
    this.manager = manager;
    this.value = value;
  }

  @Override
  public void execute() {
    ReportManager.saveBytes(ReportManager.getInstance(), database, 22, ReportManager.encryptValue(this.manager, this.value));
  }
}
