/*
 * Encrypts the given string through the held manager's encryptValue and hands the bytes to
 * saveBytes, picking the key from the flag: 50 when it is true, 49 when it is false.
 */
package com.igexin.push.core.report;

import com.igexin.push.storage.StorageTask;

class SendConditionalString49 extends StorageTask {

  final boolean flag;
  final String value;
  final ReportManager manager;

  SendConditionalString49(ReportManager manager, boolean flag, String value) {
    this.manager = manager;
    this.flag = flag;
    this.value = value;
  }

  @Override
  public void execute() {
    ReportManager.saveBytes(ReportManager.getInstance(), database, this.flag ? 50 : 49, ReportManager.encryptValue(this.manager, this.value));
  }
}
