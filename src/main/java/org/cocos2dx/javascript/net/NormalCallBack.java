/*
 * Receives one result string, such as a request's JSON answer.
 */
package org.cocos2dx.javascript.net;

public interface NormalCallBack {
    void callback(String msg);
}
