package com.pelneren.statem;

import android.os.Message;

public interface IState {
    /**
     * 当进入这个状态时调用。
     */
    void enter();

    /**
     * Called when leaving this state, before the next state's enter.
     */
    void exit();

    /**
     * 状态机处理消息的接口。
     *
     * @param msg 处理的消息
     */
    void processMessage(Message msg);

}
