-- The saft_* tables that the importers fill (DataPersisterBaseImpl) and SaftXMLWriterImpl reads,
-- for PostgreSQL. InvoiceDate and TaxPointDate are dates, so a date range counts both its ends in.
-- The line amounts that the writer sums are numeric, so the totals are exact decimals.

create table saft_header (
	AuditFileVersion varchar(10),
	CompanyID varchar(50),
	TaxRegistrationNumber integer,
	TaxAccountingBasis varchar(1),
	CompanyName varchar(100),
	AddressDetail varchar(100),
	City varchar(50),
	PostalCode varchar(20),
	Country varchar(2),
	FiscalYear integer,
	StartDate date,
	EndDate date,
	CurrencyCode varchar(3),
	DateCreated date,
	TaxEntity varchar(20),
	ProductCompanyTaxID varchar(20),
	SoftwareCertificateNumber varchar(20),
	ProductID varchar(255),
	ProductVersion varchar(30),
	Telephone varchar(20),
	Fax varchar(20),
	Email varchar(60),
	Website varchar(60)
);

create table saft_invoice (
	id bigint primary key,
	TaxRegistrationNumber integer,
	InvoiceNo varchar(60) not null,
	InvoiceStatus varchar(1) not null,
	InvoiceStatusDate date,
	Hash varchar(172),
	HashControl varchar(40),
	InvoiceDate date not null,
	InvoiceType varchar(2),
	SelfBillingIndicator integer,
	SystemEntryDate timestamp,
	CustomerID varchar(30),
	AccountID varchar(30),
	CustomerTaxID varchar(20),
	CompanyName varchar(100),
	AddressDetail varchar(100),
	City varchar(50),
	PostalCode varchar(20),
	Country varchar(20),
	TaxPayable numeric(15,2),
	NetTotal numeric(15,2),
	GrossTotal numeric(15,2),
	Telephone varchar(20),
	Fax varchar(20),
	Email varchar(60)
);

create table saft_line (
	invoice_id bigint not null references saft_invoice(id),
	LineNumber integer not null,
	ProductCode varchar(30),
	ProductType varchar(1),
	ProductDescription varchar(200),
	ProductNumberCode varchar(50),
	Quantity numeric(12,3),
	UnitOfMeasure varchar(20),
	UnitPrice double precision,
	TaxPointDate date not null,
	Description varchar(200),
	DebitAmount numeric(15,4),
	CreditAmount numeric(15,4),
	TaxType varchar(3),
	TaxCountryRegion varchar(5),
	TaxCode varchar(10),
	TaxPercentage numeric(5,2),
	TaxAmount double precision,
	SettlementAmount double precision,
	TaxExemptionReason varchar(60),
	originatingOn varchar(60),
	orderDate date,
	reference varchar(60)
);

create table saft_tax (
	TaxType varchar(3) not null,
	TaxCountryRegion varchar(5) not null,
	TaxCode varchar(10) not null,
	Description varchar(255) not null,
	TaxExpirationDate date,
	TaxPercentage numeric(5,2),
	TaxAmount numeric(15,2)
);

-- Portuguese VAT: mainland, Azores and Madeira.
insert into saft_tax (TaxType, TaxCountryRegion, TaxCode, Description, TaxPercentage) values
	('IVA', 'PT', 'NOR', 'Taxa normal', 23),
	('IVA', 'PT', 'INT', 'Taxa intermédia', 13),
	('IVA', 'PT', 'RED', 'Taxa reduzida', 6),
	('IVA', 'PT', 'ISE', 'Isento', 0),
	('IVA', 'PT-AC', 'NOR', 'Taxa normal', 16),
	('IVA', 'PT-AC', 'INT', 'Taxa intermédia', 9),
	('IVA', 'PT-AC', 'RED', 'Taxa reduzida', 4),
	('IVA', 'PT-AC', 'ISE', 'Isento', 0),
	('IVA', 'PT-MA', 'NOR', 'Taxa normal', 22),
	('IVA', 'PT-MA', 'INT', 'Taxa intermédia', 12),
	('IVA', 'PT-MA', 'RED', 'Taxa reduzida', 4),
	('IVA', 'PT-MA', 'ISE', 'Isento', 0);

-- The code of the rate in force on a line's tax point date in its region.
create function saft_getTaxCode(_taxpointdate date, _region varchar, _percentage numeric)
returns varchar as $$
	select TaxCode from saft_tax
	where TaxCountryRegion = _region and TaxPercentage = _percentage
		and (TaxExpirationDate is null or TaxExpirationDate >= _taxpointdate)
	order by TaxExpirationDate nulls last
	limit 1
$$ language sql stable;
