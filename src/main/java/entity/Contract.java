package entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

/**
 * Tenant's contract. Status 'A' on electricity or water makes Generate Bills create bills of that
 * type.
 */
@Entity
public class Contract {

	@Id
	private Integer contractNo;
	private String customerName;
	private Character electricityStatus;
	private Character waterStatus;
	@OneToMany(mappedBy = "contractNo")
	private List<Unitcontract> unitcontractList;
	// Ordered by id, so the first bill of a period is the first meter's.
	@OneToMany(mappedBy = "contractNo")
	@OrderBy("id")
	private List<Bill> billList;

	public Character getElectricityStatus() {
		return electricityStatus;
	}

	public Character getWaterStatus() {
		return waterStatus;
	}

	public List<Unitcontract> getUnitcontractList() {
		return unitcontractList;
	}

	public List<Bill> getBillList() {
		return billList;
	}

	/**
	 * The Customer column shows the contract by its customer's name.
	 */
	@Override
	public String toString() {
		return customerName;
	}

}
