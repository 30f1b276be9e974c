/*
 * Forwards a remote microservice call to DispatchServiceHelper.invokeBizService, taking the cloud,
 * app, service and method from an InvokeParam and logging the target first. The class holds no
 * call state and is reached only through getInstance.
 */
package kd.sihc.soebs.common.constants.appointeditor;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 远程微服务调用
 */
public class InvokeHandler {

    private static final Log LOG = LogFactory.getLog(InvokeHandler.class);

    private static final InvokeHandler INSTANCE = new InvokeHandler();

    private InvokeHandler() {
    }

    public static InvokeHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 按参数调用微服务
     *
     * @param param 调用参数
     * @param args  方法参数
     * @return 微服务返回值
     */
    public Object invokeService(InvokeParam param, Object[] args) {
        // Logs the target through InvokeParam.toString, in the form cloud/app/service#method,
        // before the call, so a call that fails is still recorded; args are passed on unchanged.
        LOG.info("InvokeHandler invokeService {}", param);
        return DispatchServiceHelper.invokeBizService(param.getCloudId(), param.getAppId(),
                param.getServiceName(), param.getMethodName(), args);
    }
}
