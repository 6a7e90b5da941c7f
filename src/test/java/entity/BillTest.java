/*
 * Unit tests for Bill's latest-reading lookups, its due-amount computation and its save checks.
 * Bills are built only through the setters, so property changes and computeDueAmount run on every
 * value. The reading test puts a bill list into a Contract by reflection, since Contract has no
 * setter for it, and then queries through a separate bill of that contract.
 */
package entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class BillTest {

	/**
	 * The type is set before the readings because computeDueAmount does nothing until the type is
	 * E or W. The price stays 0 here, so a metered bill's due amount is 0 until setPrice is
	 * called.
	 */
	private static Bill bill(char type, String period, Double previous, Double current,
			Date currentDate) {
		Bill bill = new Bill();
		bill.setBillType(type);
		bill.setPeriod(period);
		bill.setPreviousReading(previous);
		bill.setCurrentReading(current);
		bill.setCurrentReadingDate(currentDate);
		return bill;
	}

	@Test
	void latestReadingsComeFromTheLatestReadPeriod() throws Exception {
		Date october = new Date(1000);
		// Two E bills share the later read period, and the newest E bill has no current reading,
		// so it is skipped. The latest period is therefore the one with two meters, taken in list
		// order: 1150 first, then 2080.
		List<Bill> bills = List.of(bill('E', "202609", 0.0, 900.0, new Date(0)),
				bill('E', "202610", 900.0, 1150.0, october),
				bill('E', "202610", 2000.0, 2080.0, october),
				bill('W', "202610", 100.0, 118.0, october),
				bill('E', "202611", 1150.0, null, null));
		Contract contract = new Contract();
		Field billList = Contract.class.getDeclaredField("billList");
		billList.setAccessible(true);
		billList.set(contract, bills);
		Bill bill = new Bill();
		bill.setContractNo(contract);
		assertEquals(1150.0, bill.getLatestReading('E'));
		assertEquals(2080.0, bill.getLatestReading2('E'));
		assertEquals(october, bill.getLastReadingDate('E'));
		// W has a single bill in its latest period, so getLatestReading2 falls back to
		// getLatestReading.
		assertEquals(118.0, bill.getLatestReading2('W'));
		// No R bill exists, so the reading falls back to 0 and the date to null.
		assertEquals(0.0, bill.getLatestReading('R'));
		assertNull(bill.getLastReadingDate('R'));
	}

	@Test
	void dueAmountFollowsReadingsAndPriceOfMeteredBills() {
		// The due amount is (current - previous) x price: (150 - 100) x 12.5 = 625, then (150 -
		// 120) x 12.5 = 375, then (130 - 120) x 12.5 = 125.
		Bill bill = bill('W', "202611", 100.0, 150.0, null);
		bill.setPrice(12.5);
		assertEquals(625.0, bill.getDueAmount());
		bill.setPreviousReading(120.0);
		assertEquals(375.0, bill.getDueAmount());
		bill.setCurrentReading(130.0);
		assertEquals(125.0, bill.getDueAmount());
		// R is not metered, so changing the price leaves the due amount null.
		Bill rent = bill('R', "202611", 100.0, 150.0, null);
		rent.setPrice(12.5);
		assertNull(rent.getDueAmount());
	}

	@Test
	void saveErrorsOfMeteredBills() {
		// The checks run in order: missing reading, reading below the previous one, missing date.
		// A reading of 100, equal to the previous, passes the second check.
		Bill bill = bill('E', "202611", 100.0, null, null);
		assertEquals("Current reading is required.", bill.getSaveError());
		bill.setCurrentReading(99.0);
		assertEquals("Current reading is below the previous reading.", bill.getSaveError());
		bill.setCurrentReading(100.0);
		assertEquals("Current reading date is required.", bill.getSaveError());
		bill.setCurrentReadingDate(new Date());
		assertEquals(bill.msgNoError(), bill.getSaveError());
		assertEquals(bill.msgNoError(), bill('R', "202611", null, null, null).getSaveError());
	}

}
