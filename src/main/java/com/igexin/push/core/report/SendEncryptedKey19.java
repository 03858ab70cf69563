/*
 * Encrypts the platform-default byte encoding of CoreState.key19Value with
 * EncryptUtils.getBytesEncrypted, not the manager's encryptValue, and passes the resulting bytes
 * to saveBytes under key 19.
 */
package com.igexin.push.core.report;

import com.igexin.push.core.CoreState;
import com.igexin.push.storage.StorageTask;
import com.igexin.push.util.EncryptUtils;

class SendEncryptedKey19 extends StorageTask {

  final ReportManager manager;

  SendEncryptedKey19(ReportManager manager) {
    this.manager = manager;
  }

  @Override
  public void execute() {
    ReportManager.saveBytes(ReportManager.getInstance(), database, 19, EncryptUtils.getBytesEncrypted(CoreState.key19Value.getBytes()));
  }
}
