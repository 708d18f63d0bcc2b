// Stand-in for the AppLog analytics SDK (com.bytedance.applog): only what the SDK's calls need; it only logs.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
