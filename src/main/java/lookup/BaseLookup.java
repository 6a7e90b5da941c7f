package lookup;

import java.util.Vector;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Lets the user pick one entity of the lookup type from the database, or none (the blank first
 * item).
 */
public class BaseLookup extends JComboBox<Object> {

	/**
	 * Each name is the name of the entity that the lookup lists.
	 */
	public enum LookupType {
		Building, Company
	}

	public void setLookupType(LookupType lookupType) {
		EntityManagerFactory factory = Persistence.createEntityManagerFactory("PU");
		Vector<Object> entities = new Vector<>(factory.createEntityManager()
				.createQuery("SELECT e FROM " + lookupType + " e").getResultList());
		factory.close();
		entities.add(0, null);
		setModel(new DefaultComboBoxModel<>(entities));
	}

	/**
	 * The picked entity, or null for none.
	 */
	public Object getEntity() {
		return getSelectedItem();
	}

}
