/*
 * Declares one callback that receives printer response data as ResponseData.
 */
package com.galvedex.print.status;

import com.galvedex.print.serial.ResponseData;

public interface DataListener {
    void onDataReceived(ResponseData data);
}
