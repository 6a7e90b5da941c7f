-- Sample data. It stands in for the program's other screens, which enter the companies,
-- buildings, units, contracts, rent bills and payments that Billing Entry works on. The tables
-- are made when the program first starts; loading this file again replaces the data.
DELETE FROM PAYMENT;
DELETE FROM BILL;
DELETE FROM UNITCONTRACT;
DELETE FROM CONTRACT;
DELETE FROM UNIT;
DELETE FROM BUILDING;
DELETE FROM COMPANY;
INSERT INTO COMPANY (COMPANYCODE, COMPANYNAME) VALUES ('NR', 'North Realty'),
	('SE', 'South Estates');
INSERT INTO BUILDING (BUILDINGCODE, BUILDINGNAME, COMPANYCODE, ELECTRICITYRATE, WATERRATE)
	VALUES ('NT', 'North Tower', 'NR', 12.5, 30), ('SP', 'South Plaza', 'SE', 11, 28);
INSERT INTO UNIT (UNITID, BUILDINGCODE) VALUES (1, 'NT'), (2, 'NT'), (3, 'NT'), (4, 'SP');
-- Ben Reyes has no active water service.
INSERT INTO CONTRACT (CONTRACTNO, CUSTOMERNAME, ELECTRICITYSTATUS, WATERSTATUS)
	VALUES (1, 'Ana Cruz', 'A', 'A'), (2, 'Ben Reyes', 'A', 'I'), (3, 'Carla Diaz', 'A', 'A');
-- Ana Cruz rents two units, each with its own electricity meter.
INSERT INTO UNITCONTRACT (ID, CONTRACTNO, UNITID) VALUES (1, 1, 1), (2, 1, 2), (3, 2, 3),
	(4, 3, 4);
-- Rent for October and November 2026.
INSERT INTO BILL (CONTRACTNO, PERIOD, BILLTYPE, PRICE, DUEAMOUNT, PAIDAMOUNT) VALUES
	(1, '202610', 'R', 15000, 15000, 15000), (2, '202610', 'R', 9000, 9000, 9000),
	(3, '202610', 'R', 12000, 12000, 12000), (1, '202611', 'R', 15000, 15000, 0),
	(2, '202611', 'R', 9000, 9000, 0), (3, '202611', 'R', 12000, 12000, 0);
-- Readings for October 2026: two electricity meters for Ana Cruz.
INSERT INTO BILL (CONTRACTNO, PERIOD, BILLTYPE, PREVIOUSREADING, PREVIOUSREADINGDATE,
	CURRENTREADING, CURRENTREADINGDATE, PRICE, DUEAMOUNT, PAIDAMOUNT) VALUES
	(1, '202610', 'E', 1000, '2026-09-25', 1150, '2026-10-25', 12.5, 1875, 0),
	(1, '202610', 'E', 2000, '2026-09-25', 2080, '2026-10-25', 12.5, 1000, 0),
	(1, '202610', 'W', 100, '2026-09-25', 118, '2026-10-25', 30, 540, 0),
	(2, '202610', 'E', 500, '2026-09-26', 560, '2026-10-26', 12.5, 750, 0),
	(3, '202610', 'E', 3000, '2026-09-27', 3200, '2026-10-27', 11, 2200, 2200),
	(3, '202610', 'W', 200, '2026-09-27', 212, '2026-10-27', 28, 336, 0);
-- Carla Diaz paid her October electricity.
INSERT INTO PAYMENT (ID, BILLID) SELECT 1, ID FROM BILL WHERE CONTRACTNO = 3 AND BILLTYPE = 'E';
