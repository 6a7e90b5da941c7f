package entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Unit rented under a contract. A contract may hold several units.
 */
@Entity
public class Unitcontract {

	@Id
	private Integer id;
	@JoinColumn(name = "contractNo")
	@ManyToOne
	private Contract contractNo;
	@JoinColumn(name = "unitID")
	@ManyToOne
	private Unit unitID;

	public Unit getUnitID() {
		return unitID;
	}

}
