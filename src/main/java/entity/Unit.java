/*
 * Persistent unit entity, linked many-to-one to its building through the buildingCode join column,
 * which the getter returns.
 */
package entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Rented unit of a building.
 */
@Entity
public class Unit {

	@Id
	private Integer unitID;
	@JoinColumn(name = "buildingCode")
	@ManyToOne
	private Building buildingCode;

	public Building getBuildingCode() {
		return buildingCode;
	}

}
