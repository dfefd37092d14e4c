/*
 * Per-type hooks run before, during and after a message batch.
 */
package com.calrelor.ginger.model.message.ext;

import com.calrelor.ginger.model.dao.Message;

public interface MessageExt {

    void preHandleMessages();
    void onGetMessage(Message message);
    void postHandleMessages();
}
