/*
 * Contract for fetching a view configuration, either the default one or one chosen by id.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import kd.sihc.soebs.common.constants.dto.response.viewconf.ViewConfResDTO;

public interface IViewConfService {

	ViewConfResDTO getViewConf();

	ViewConfResDTO getViewConfById(Long viewConfId);
}
