package panel;

import javax.swing.JPanel;

/**
 * Plain panel that the forms create as a holder for their entities.
 */
public class EntityContainer extends JPanel {
}
