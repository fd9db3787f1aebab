/*
 * Each read of mmkv opens the multi-process MMKV store "vshow" through mmkvWithID.
 */
package app.storage

import com.tencent.mmkv.MMKV

class VideoShowStore {

  companion object {
    val mmkv:MMKV
    get() = MMKV.mmkvWithID("vshow", MMKV.MULTI_PROCESS_MODE)
  }
}
