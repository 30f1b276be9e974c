/*
 * Immutable wrapper for a bill-mapping result: an ordered list pairing each target bill key with
 * the unsaved bills produced for it. The list is returned without a copy.
 */
package kd.sihc.soebs.common.constants.dto.response;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据映射结果:目标单据标识 -> 生成的(未保存)目标单据
 */
public class MapRelHandleResVal {

    private final List<Pair<String, List<DynamicObject>>> tgtObjs;

    public MapRelHandleResVal(List<Pair<String, List<DynamicObject>>> tgtObjs) {
        this.tgtObjs = tgtObjs;
    }

    public List<Pair<String, List<DynamicObject>>> getTgtObjs() {
        return tgtObjs;
    }
}
