package entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Building of a company, with the rates that Generate Bills puts on E and W bills.
 */
@Entity
public class Building {

	@Id
	private String buildingCode;
	private String buildingName;
	@JoinColumn(name = "companyCode")
	@ManyToOne
	private Company companyCode;
	private Double electricityRate;
	private Double waterRate;

	public String getBuildingCode() {
		return buildingCode;
	}

	public Company getCompanyCode() {
		return companyCode;
	}

	public Double getElectricityRate() {
		return electricityRate;
	}

	public Double getWaterRate() {
		return waterRate;
	}

	/**
	 * The building lookup shows the name.
	 */
	@Override
	public String toString() {
		return buildingName;
	}

}
