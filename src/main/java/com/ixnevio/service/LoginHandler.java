/*
 * Sets OnlineService.islogin from a login reply: true only for the code "0", false for another
 * code or none.
 */
package com.ixnevio.service;

import com.ixnevio.android.service.OnlineService;
import com.ixnevio.pushNotice.PushNoticeClient;

/**
 * Login result "1|&lt;0 ok, else failure&gt;".
 */
public class LoginHandler implements PushNoticeClient.PacketHandler {
    @Override
    public void handle(PushNoticeClient client, String[] fields) {
        OnlineService.islogin = fields.length > 1 && "0".equals(fields[1]);
    }
}
