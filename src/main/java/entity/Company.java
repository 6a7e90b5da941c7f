package entity;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Company that owns buildings. Bills are previewed per company.
 */
@Entity
public class Company {

	@Id
	private String companyCode;
	private String companyName;

	public String getCompanyCode() {
		return companyCode;
	}

	/**
	 * The company lookup shows the name.
	 */
	@Override
	public String toString() {
		return companyName;
	}

}
