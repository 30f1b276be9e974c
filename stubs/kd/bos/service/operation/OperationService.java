// Stand-in for the Kingdee Cosmic platform: the BOS remote operation service, named by its simple class name.
package kd.bos.service.operation;

/** Remote calls addressed to "OperationService" are served by kd.bos.mservice.OperationMService. */
public interface OperationService {
}
