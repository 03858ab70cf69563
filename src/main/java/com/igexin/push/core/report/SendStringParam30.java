/*
 * Runs as a storage task that encrypts the given string through encryptValue on the held manager
 * and passes the resulting bytes to saveBytes under key 30.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendStringParam30 extends StorageTask {

  final String value;
  final ReportManager manager;

  SendStringParam30(ReportManager manager, String value) {
    this.manager = manager;
    this.value = value;
  }

  @Override
  public void execute() {
    ReportManager.saveBytes(ReportManager.getInstance(), database, 30, ReportManager.encryptValue(this.manager, this.value));
  }
}
