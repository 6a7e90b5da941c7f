package entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Bill of a contract for one period (yyyyMM). Type R, A or O bills are entered elsewhere; E
 * (electricity) and W (water) bills are metered, and their due amount follows the readings and the
 * price. Setters fire property changes so that the bound table shows every change at once.
 */
@Entity
public class Bill {

	@Transient
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	@JoinColumn(name = "contractNo")
	@ManyToOne
	private Contract contractNo;
	private String period;
	private Character billType;
	private Double previousReading;
	@Temporal(TemporalType.DATE)
	private Date previousReadingDate;
	private Double currentReading;
	@Temporal(TemporalType.DATE)
	private Date currentReadingDate;
	private double price;
	private Double dueAmount;
	private Double paidAmount;
	private Integer daysLate;
	private Double penalty;
	@OneToMany(mappedBy = "billID")
	private List<Payment> paymentList = new ArrayList<>();

	public Contract getContractNo() {
		return contractNo;
	}

	public void setContractNo(Contract contractNo) {
		Contract oldContractNo = this.contractNo;
		this.contractNo = contractNo;
		changeSupport.firePropertyChange("contractNo", oldContractNo, contractNo);
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		String oldPeriod = this.period;
		this.period = period;
		changeSupport.firePropertyChange("period", oldPeriod, period);
	}

	public Character getBillType() {
		return billType;
	}

	public void setBillType(Character billType) {
		Character oldBillType = this.billType;
		this.billType = billType;
		changeSupport.firePropertyChange("billType", oldBillType, billType);
	}

	public Double getPreviousReading() {
		return previousReading;
	}

	public void setPreviousReading(Double previousReading) {
		Double oldPreviousReading = this.previousReading;
		this.previousReading = previousReading;
		changeSupport.firePropertyChange("previousReading", oldPreviousReading, previousReading);
		computeDueAmount();
	}

	public Date getPreviousReadingDate() {
		return previousReadingDate;
	}

	public void setPreviousReadingDate(Date previousReadingDate) {
		Date oldPreviousReadingDate = this.previousReadingDate;
		this.previousReadingDate = previousReadingDate;
		changeSupport.firePropertyChange("previousReadingDate", oldPreviousReadingDate,
				previousReadingDate);
	}

	public Double getCurrentReading() {
		return currentReading;
	}

	public void setCurrentReading(Double currentReading) {
		Double oldCurrentReading = this.currentReading;
		this.currentReading = currentReading;
		changeSupport.firePropertyChange("currentReading", oldCurrentReading, currentReading);
		computeDueAmount();
	}

	public Date getCurrentReadingDate() {
		return currentReadingDate;
	}

	public void setCurrentReadingDate(Date currentReadingDate) {
		Date oldCurrentReadingDate = this.currentReadingDate;
		this.currentReadingDate = currentReadingDate;
		changeSupport.firePropertyChange("currentReadingDate", oldCurrentReadingDate,
				currentReadingDate);
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		double oldPrice = this.price;
		this.price = price;
		changeSupport.firePropertyChange("price", oldPrice, price);
		computeDueAmount();
	}

	public Double getDueAmount() {
		return dueAmount;
	}

	public void setDueAmount(Double dueAmount) {
		Double oldDueAmount = this.dueAmount;
		this.dueAmount = dueAmount;
		changeSupport.firePropertyChange("dueAmount", oldDueAmount, dueAmount);
	}

	public Double getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(Double paidAmount) {
		Double oldPaidAmount = this.paidAmount;
		this.paidAmount = paidAmount;
		changeSupport.firePropertyChange("paidAmount", oldPaidAmount, paidAmount);
	}

	public Integer getDaysLate() {
		return daysLate;
	}

	public void setDaysLate(Integer daysLate) {
		Integer oldDaysLate = this.daysLate;
		this.daysLate = daysLate;
		changeSupport.firePropertyChange("daysLate", oldDaysLate, daysLate);
	}

	public Double getPenalty() {
		return penalty;
	}

	public void setPenalty(Double penalty) {
		Double oldPenalty = this.penalty;
		this.penalty = penalty;
		changeSupport.firePropertyChange("penalty", oldPenalty, penalty);
	}

	public List<Payment> getPaymentList() {
		return paymentList;
	}

	/**
	 * Current reading of the first meter in the contract's latest period with a reading of that
	 * type, or 0 where there is none.
	 */
	public double getLatestReading(char type) {
		List<Bill> bills = getLatestReadBills(type);
		return bills.isEmpty() ? 0 : bills.get(0).currentReading;
	}

	/**
	 * Current reading of the second meter where that period has two readings of the type, else the
	 * same value as getLatestReading.
	 */
	public double getLatestReading2(char type) {
		List<Bill> bills = getLatestReadBills(type);
		return bills.size() < 2 ? getLatestReading(type) : bills.get(1).currentReading;
	}

	/**
	 * Current reading date of the contract's latest period with a reading of that type.
	 */
	public Date getLastReadingDate(char type) {
		List<Bill> bills = getLatestReadBills(type);
		return bills.isEmpty() ? null : bills.get(0).currentReadingDate;
	}

	/**
	 * The contract's bills of the type that have a current reading, those of the latest period
	 * only, in the contract's bill order (by id).
	 */
	private List<Bill> getLatestReadBills(char type) {
		List<Bill> bills = new ArrayList<>();
		for (Bill bill : contractNo.getBillList()) {
			if (bill.billType == type && bill.currentReading != null) {
				int order = bills.isEmpty() ? 1 : bill.period.compareTo(bills.get(0).period);
				if (order > 0) {
					bills.clear();
				}
				if (order >= 0) {
					bills.add(bill);
				}
			}
		}
		return bills;
	}

	/**
	 * What getSaveError returns for a bill that may be saved.
	 */
	public String msgNoError() {
		return "";
	}

	/**
	 * An E or W bill needs a current reading, not below the previous one, and its date.
	 */
	public String getSaveError() {
		if (isMetered()) {
			if (currentReading == null) {
				return "Current reading is required.";
			}
			if (previousReading != null && currentReading < previousReading) {
				return "Current reading is below the previous reading.";
			}
			if (currentReadingDate == null) {
				return "Current reading date is required.";
			}
		}
		return msgNoError();
	}

	/**
	 * Keeps the due amount of an E or W bill at (current - previous reading) x price.
	 */
	private void computeDueAmount() {
		if (isMetered() && currentReading != null && previousReading != null) {
			setDueAmount((currentReading - previousReading) * price);
		}
	}

	private boolean isMetered() {
		return billType != null && (billType == 'E' || billType == 'W');
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

}
