// Stand-in for the Kingdee Cosmic platform: validation results of an operation (empty: no validator runs here).
package kd.bos.entity.validate;

public class ValidateResultCollection {
}
