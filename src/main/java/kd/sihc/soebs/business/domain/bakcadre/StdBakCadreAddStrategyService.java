/*
 * Decides, for each incoming backup cadre record, whether to add a version to an existing cadre
 * file or create a new one. It collects every person's index id for one bulk lookup, then builds
 * one result per input in input order. Matches become ADDVERSION results carrying the existing
 * file, and the rest become NEW results without one.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.service.bakcadre.BakCadreAddStrategyBO;
import kd.sdk.sihc.soebs.business.service.bakcadre.IBakCadreAddStrategyService;
import kd.sdk.sihc.soecadm.enums.AddStrategy;

/**
 * @description: 提供获取后备干部入库操作的新增方式的标准实现:
 * 1.传入的于库内已存在数据的后备干部,以新增版本方式进行
 * 2.传入的不存在于库内的后备干部,直接新增
 */
public class StdBakCadreAddStrategyService implements IBakCadreAddStrategyService {
    @Override
    public List<BakCadreAddStrategyBO> calculateAddStrategy(List<DynamicObject> bakCadres) {
        // The first pass gathers the person index ids for a single query; a record without a
        // person throws NullPointerException here.
        List<Long> pids = new ArrayList<>(bakCadres.size());
        bakCadres.stream().forEach(bakCadre-> pids.add(bakCadre.getDynamicObject("person").getLong("personindexid")));

        Map<Long, DynamicObject> existedBakCadres = BakCadreFileService.queryBakCadreFileByPids(pids);
        List<BakCadreAddStrategyBO> result = new ArrayList<>();
        bakCadres.forEach(bakCadre -> {
            long pid = bakCadre.getDynamicObject("person").getLong("personindexid");
            long personId = bakCadre.getDynamicObject("person").getLong("id");
            // The lookup key is the person index id, but the result stores the person's own id.
            // Two inputs with the same index id both get ADDVERSION pointing to the same existing
            // file.
            if (existedBakCadres.containsKey(pid)) {
                BakCadreAddStrategyBO bcmbo = new BakCadreAddStrategyBO();

                bcmbo.setCadre(existedBakCadres.get(pid));
                bcmbo.setStrategy(AddStrategy.ADDVERSION);
                bcmbo.setPersonId(personId);
                result.add(bcmbo);
            } else {
                BakCadreAddStrategyBO bcmbo = new BakCadreAddStrategyBO();
                bcmbo.setStrategy(AddStrategy.NEW);
                bcmbo.setPersonId(personId);
                result.add(bcmbo);
            }
        });
        return result;
    }
}
