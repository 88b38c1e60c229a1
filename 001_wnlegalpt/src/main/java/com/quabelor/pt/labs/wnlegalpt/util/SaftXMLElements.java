/*
 * XML element names for the SAF-T audit file, each read with getName(). They run from the
 * AuditFile root through the header, master files, tax table and sales invoice elements.
 */
package com.quabelor.pt.labs.wnlegalpt.util;

/**
 * 
 * Enumerador de elementos XML
 * 
 * 
 */
public enum SaftXMLElements {

	/**
	 * Each string equals its constant's own name, so name() and getName() return the same text,
	 * except for OriginatingOn, whose string is "OriginatingON". The header-field constants match
	 * the suffixes of the Keys.SAFT_HEADER_ entries. Keys also has Telephone, Fax, Email and
	 * Website, which have no element here.
	 */
	AuditFile("AuditFile"), AuditFileVersion("AuditFileVersion"), CompanyID(
			"CompanyID"), TaxRegistrationNumber("TaxRegistrationNumber"), TaxAccountingBasis(
			"TaxAccountingBasis"), CompanyName("CompanyName"), CompanyAddress(
			"CompanyAddress"), AddressDetail("AddressDetail"), City("City"), PostalCode(
			"PostalCode"), Country("Country"), FiscalYear("FiscalYear"), StartDate(
			"StartDate"), EndDate("EndDate"), CurrencyCode("CurrencyCode"), DateCreated(
			"DateCreated"), TaxEntity("TaxEntity"), ProductCompanyTaxID(
			"ProductCompanyTaxID"), SoftwareCertificateNumber(
			"SoftwareCertificateNumber"), ProductID("ProductID"), ProductVersion(
			"ProductVersion"), Header("Header"), MasterFiles("MasterFiles"), Customer(
			"Customer"), CustomerID("CustomerID"), AccountID("AccountID"), CustomerTaxID(
			"CustomerTaxID"), BillingAddress("BillingAddress"), SelfBillingIndicator(
			"SelfBillingIndicator"), Product("Product"), ProductType(
			"ProductType"), ProductCode("ProductCode"), ProductDescription(
			"ProductDescription"), ProductNumberCode("ProductNumberCode"), TaxTable(
			"TaxTable"), TaxTableEntry("TaxTableEntry"), TaxType("TaxType"), TaxCountryRegion(
			"TaxCountryRegion"), TaxCode("TaxCode"), Description("Description"), TaxPercentage(
			"TaxPercentage"), SourceDocuments("SourceDocuments"), SalesInvoices(
			"SalesInvoices"), NumberOfEntries("NumberOfEntries"), TotalDebit(
			"TotalDebit"), TotalCredit("TotalCredit"), Invoice("Invoice"), InvoiceNo(
			"InvoiceNo"), InvoiceStatus("InvoiceStatus"), Hash("Hash"), HashControl(
			"HashControl"), InvoiceDate("InvoiceDate"), InvoiceType(
			"InvoiceType"), SystemEntryDate("SystemEntryDate"), Line("Line"), LineNumber(
			"LineNumber"), Lines("Lines"), Quantity("Quantity"), UnitOfMeasure(
			"UnitOfMeasure"), UnitPrice("UnitPrice"), TaxPointDate(
			"TaxPointDate"), DebitAmount("DebitAmount"), CreditAmount(
			"CreditAmount"), DocumentTotals("DocumentTotals"), TaxPayable(
			"TaxPayable"), NetTotal("NetTotal"), GrossTotal("GrossTotal"), Tax(
			"Tax"), SettlementAmount("SettlementAmount"), TaxAmount(
			"TaxAmount"), TaxExemptionReason("TaxExemptionReason"), TaxExpirationDate(
			"TaxExpirationDate"), OriginatingOn("OriginatingON"), OrderDate(
			"OrderDate"), OrderReferences("OrderReferences"), References(
			"References"), CreditNote("CreditNote"), Reference("Reference");

	/**
	 * Holds the element spelling exactly as written, case included.
	 */
	private String name;

	/**
	 * Constructor
	 * 
	 * @param _name
	 */
	private SaftXMLElements(String _name) {
		name = _name;
	}

	/**
	 * obtem o valor
	 * 
	 * 
	 */
	public String getName() {
		// Returns the stored spelling. For OriginatingOn this differs in case from name(), and
		// because XML element names are case-sensitive, the two would name different elements.
		return name;
	}

}
