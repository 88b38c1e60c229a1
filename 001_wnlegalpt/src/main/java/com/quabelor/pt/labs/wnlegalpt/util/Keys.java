/*
 * Key names for the SAF-T engine's settings: the implementation choice, the date range, the source
 * folder, the text encoding, database key prefixes and the audit file header fields.
 */
package com.quabelor.pt.labs.wnlegalpt.util;

public enum Keys {

	/**
	 * SaftEngineFactory reads the IMPLEMENTATION string from the context to choose the engine
	 * class. IMPLEMENTATION through TEXT_FILE_ENCODING repeat the exact strings of the Property
	 * enum, so a change made in only one of the two enums leaves them out of step. The three RDBMS
	 * prefixes are the only values ending in a dot. Each SAFT_HEADER_ key is "saft.header."
	 * followed by the constant's suffix with underscores turned into dots, for example
	 * SAFT_HEADER_CompanyAddress_City becomes "saft.header.CompanyAddress.City".
	 */
	DATE("Date"), DATE_LIST("DateList"), IMPLEMENTATION(
			"saftengine.implementation"), FROM_DATE("saftengine.date.from"), TO_DATE(
			"saftengine.date.to"), SOURCE_FOLDER("saftengine.source.folder"), TEXT_FILE_ENCODING(
			"saftengine.textfile.encoding"), SAFT_RDBMS_KEY_PREFIX(
			"saft.rdbms."), SOURCE_RDBMS_KEY_PREFIX("src.rdbms."), RDBMS_KEY_PREFIX(
			"rdbms."), SAFT_HEADER_AuditFileVersion(
			"saft.header.AuditFileVersion"), SAFT_HEADER_CompanyID(
			"saft.header.CompanyID"), SAFT_HEADER_TaxRegistrationNumber(
			"saft.header.TaxRegistrationNumber"), SAFT_HEADER_TaxAccountingBasis(
			"saft.header.TaxAccountingBasis"), SAFT_HEADER_CompanyName(
			"saft.header.CompanyName"), SAFT_HEADER_CompanyAddress(
			"saft.header.CompanyAddress"), SAFT_HEADER_CompanyAddress_AddressDetail(
			"saft.header.CompanyAddress.AddressDetail"), SAFT_HEADER_CompanyAddress_City(
			"saft.header.CompanyAddress.City"), SAFT_HEADER_CompanyAddress_PostalCode(
			"saft.header.CompanyAddress.PostalCode"), SAFT_HEADER_CompanyAddress_Country(
			"saft.header.CompanyAddress.Country"), SAFT_HEADER_FiscalYear(
			"saft.header.FiscalYear"), SAFT_HEADER_StartDate(
			"saft.header.StartDate"), SAFT_HEADER_EndDate(
			"saft.header.EndDate"), SAFT_HEADER_CurrencyCode(
			"saft.header.CurrencyCode"), SAFT_HEADER_DateCreated(
			"saft.header.DateCreated"), SAFT_HEADER_TaxEntity(
			"saft.header.TaxEntity"), SAFT_HEADER_ProductCompanyTaxID(
			"saft.header.ProductCompanyTaxID"), SAFT_HEADER_SoftwareCertificateNumber(
			"saft.header.SoftwareCertificateNumber"), SAFT_HEADER_ProductID(
			"saft.header.ProductID"), SAFT_HEADER_ProductVersion(
			"saft.header.ProductVersion"), SAFT_HEADER_Telephone(
			"saft.header.Telephone"), SAFT_HEADER_Fax("saft.header.Fax"), SAFT_HEADER_Email(
			"saft.header.Email"), SAFT_HEADER_Website("saft.header.Website");

	/**
	 * Set once by the constructor and never reassigned.
	 */
	private String name;

	/**
	 * Constructor
	 * 
	 * @param _name
	 */
	private Keys(String _name) {
		name = _name;
	}

	/**
	 * obter o valor do campo
	 * 
	 * 
	 */
	public String getName() {
		return name;
	}

}
