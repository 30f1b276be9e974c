/*
 * Mutable, serializable value holder that gathers what one initialization record needs: a
 * mid-table row id, plain name, number and date values, a flag, and a set of referenced records
 * kept as DynamicObject instances. Callers fill it through the setters and read it back through
 * the getters. No method validates or links the fields, so any object reference may be null until
 * it is set. toString summarizes the object references by their id values instead of printing
 * whole objects.
 */
package kd.sihc.soebs.business.init.bo;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class CadreFileInitBO implements Serializable {

	/**
	 * Fixed at 1; Java serialization rejects a stream whose stored value differs, so changing it
	 * stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so it is null until set, and toString then prints "null".
	 */
	private Long midTableId;

	private String name;

	private Date workStartDate;

	private String number;


	/**
	 * Primitive boolean, so it reads false until setExistEmpPosOrg is called; "not set" cannot be
	 * told apart from false.
	 */
	private boolean existEmpPosOrg;

	/**
	 * Referenced records are held whole, but toString reads only their "id" property.
	 */
	private DynamicObject personDO;

	private DynamicObject employeeDO;

	private DynamicObject depempDO;

	private DynamicObject companyDO;

	private DynamicObject adminOrgDO;

	private DynamicObject aPositionTypeDO;

	private DynamicObject positionDO;

	private DynamicObject stdPositionDO;

	private DynamicObject jobDO;

	private DynamicObject laborrelTypeDO;

	private DynamicObject laborrelStatusDO;

	private DynamicObject orgDO;

	private DynamicObject cadreTypeDO;

	private DynamicObject manageOrgDO;

	/**
	 * The getter and setter hand over the same Date instance without copying it, so a caller that
	 * mutates the Date changes the value held here.
	 */
	private Date validDate;

	private DynamicObject jobLevelDO;


	/**
	 * Like jobLevelDO, aPositionTypeDO and stdPositionDO, this field is left out of the toString
	 * output.
	 */
	private DynamicObject jobGradeDO;



	public DynamicObject getJobLevelDO() {
		return jobLevelDO;
	}

	public void setJobLevelDO(DynamicObject jobLevelDO) {
		this.jobLevelDO = jobLevelDO;
	}

	public DynamicObject getJobGradeDO() {
		return jobGradeDO;
	}

	public void setJobGradeDO(DynamicObject jobGradeDO) {
		this.jobGradeDO = jobGradeDO;
	}



	public Date getWorkStartDate() {
		return workStartDate;
	}

	public void setWorkStartDate(Date workStartDate) {
		this.workStartDate = workStartDate;
	}

	public boolean isExistEmpPosOrg() {
		return existEmpPosOrg;
	}

	public void setExistEmpPosOrg(boolean existEmpPosOrg) {
		this.existEmpPosOrg = existEmpPosOrg;
	}

	public Long getMidTableId() {
		return midTableId;
	}

	public void setMidTableId(Long midTableId) {
		this.midTableId = midTableId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}


	public DynamicObject getCompanyDO() {
		return companyDO;
	}

	public void setCompanyDO(DynamicObject companyDO) {
		this.companyDO = companyDO;
	}

	public DynamicObject getAdminOrgDO() {
		return adminOrgDO;
	}

	public void setAdminOrgDO(DynamicObject adminOrgDO) {
		this.adminOrgDO = adminOrgDO;
	}

	/**
	 * The lower-case "a" keeps the bean property name equal to the field: introspection of
	 * getaPositionTypeDO yields "aPositionTypeDO", while getAPositionTypeDO would yield
	 * "APositionTypeDO".
	 */
	public DynamicObject getaPositionTypeDO() {
		return aPositionTypeDO;
	}

	public void setaPositionTypeDO(DynamicObject aPositionTypeDO) {
		this.aPositionTypeDO = aPositionTypeDO;
	}

	public DynamicObject getPositionDO() {
		return positionDO;
	}

	public void setPositionDO(DynamicObject positionDO) {
		this.positionDO = positionDO;
	}

	public DynamicObject getStdPositionDO() { return stdPositionDO; }

	public void setStdPositionDO(DynamicObject stdPositionDO) { this.stdPositionDO = stdPositionDO; }

	public DynamicObject getJobDO() {
		return jobDO;
	}

	public void setJobDO(DynamicObject jobDO) {
		this.jobDO = jobDO;
	}

	public DynamicObject getLaborrelTypeDO() {
		return laborrelTypeDO;
	}

	public void setLaborrelTypeDO(DynamicObject laborrelTypeDO) {
		this.laborrelTypeDO = laborrelTypeDO;
	}

	public DynamicObject getLaborrelStatusDO() {
		return laborrelStatusDO;
	}

	public void setLaborrelStatusDO(DynamicObject laborrelStatusDO) {
		this.laborrelStatusDO = laborrelStatusDO;
	}

	public DynamicObject getOrgDO() {
		return orgDO;
	}

	public void setOrgDO(DynamicObject orgDO) {
		this.orgDO = orgDO;
	}

	public DynamicObject getCadreTypeDO() {
		return cadreTypeDO;
	}

	public void setCadreTypeDO(DynamicObject cadreTypeDO) {
		this.cadreTypeDO = cadreTypeDO;
	}

	public DynamicObject getManageOrgDO() {
		return manageOrgDO;
	}

	public void setManageOrgDO(DynamicObject manageOrgDO) {
		this.manageOrgDO = manageOrgDO;
	}

	public Date getValidDate() {
		return validDate;
	}

	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	public DynamicObject getPersonDO() {
		return personDO;
	}

	public void setPersonDO(DynamicObject personDO) {
		this.personDO = personDO;
	}

	public DynamicObject getEmployeeDO() {
		return employeeDO;
	}

	public void setEmployeeDO(DynamicObject employeeDO) {
		this.employeeDO = employeeDO;
	}

	public DynamicObject getDepempDO() {
		return depempDO;
	}

	public void setDepempDO(DynamicObject depempDO) {
		this.depempDO = depempDO;
	}


	/**
	 * Each listed reference prints its "id" via getLong, or 0 when the reference is null; for
	 * example, a null personDO gives "personDO=0", the same output as a record whose id is 0.
	 */
	@Override
	public String toString() {
		return "CadreFileInitBO{" +
				"midTableId=" + midTableId +
				", name='" + name + '\'' +
				", number='" + number + '\'' +
				", workStartDate=" + workStartDate +
				", isExistEmpPosOrg=" + existEmpPosOrg +
				", personDO=" + (Objects.isNull(personDO) ? 0l : personDO.getLong("id")) +
				", employeeDO=" + (Objects.isNull(employeeDO) ? 0l : employeeDO.getLong("id")) +
				", depempDO=" + (Objects.isNull(depempDO) ? 0l : depempDO.getLong("id")) +
				", companyDO=" + (Objects.isNull(companyDO) ? 0l : companyDO.getLong("id")) +
				", adminOrgDO=" + (Objects.isNull(adminOrgDO) ? 0l : adminOrgDO.getLong("id")) +
				", positionDO=" + (Objects.isNull(positionDO) ? 0l : positionDO.getLong("id")) +
				", jobDO=" + (Objects.isNull(jobDO) ? 0l : jobDO.getLong("id")) +
				", laborrelTypeDO=" + (Objects.isNull(laborrelTypeDO) ? 0l : laborrelTypeDO.getLong("id")) +
				", laborrelStatusDO=" + (Objects.isNull(laborrelStatusDO) ? 0l : laborrelStatusDO.getLong("id")) +
				", orgDO=" + (Objects.isNull(orgDO) ? 0l : orgDO.getLong("id")) +
				", cadreTypeDO=" + (Objects.isNull(cadreTypeDO) ? 0l : cadreTypeDO.getLong("id")) +
				", manageOrgDO=" + (Objects.isNull(manageOrgDO) ? 0l : manageOrgDO.getLong("id")) +
				", validDate=" + validDate +
				'}';
	}
}
