// Stand-in for the Kingdee Cosmic platform: operation log service.
package kd.bos.log.api;

public interface ILogService {

    void addLog(OpLogAppInfo logInfo);
}
