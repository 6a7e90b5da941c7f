package entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Payment made on a bill. A bill with payments cannot be removed.
 */
@Entity
public class Payment {

	@Id
	private Integer id;
	@JoinColumn(name = "billID")
	@ManyToOne
	private Bill billID;

}
