/*
 * Returns a new CadreMsgRes on each call without any setter being called, so the caller sees only
 * its default values.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

public class BakCadreInfoCadmRemConsumer {

    private static final Log LOG = LogFactory.getLog(CadreInfoCadmRemConsumer.class);

    public static CadreMsgRes cadmRemConsumer(long recordId, Map<String, Object> fourDataMap){
        CadreMsgRes msgRes = new CadreMsgRes();
        return msgRes;
    }
}
