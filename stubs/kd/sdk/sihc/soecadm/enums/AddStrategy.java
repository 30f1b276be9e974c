// Stand-in for the soecadm (cadre appointment) app SDK: how a reserve-cadre file is added.
package kd.sdk.sihc.soecadm.enums;

public enum AddStrategy {
    NEW,
    ADDVERSION
}
