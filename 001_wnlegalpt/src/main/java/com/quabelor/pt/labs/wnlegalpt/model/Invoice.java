/*
 * A plain mutable bean for one sales document: a grabber fills it through the setters, and the
 * persister writes one saft_invoice row from its header, customer and total fields and one
 * saft_line row for each entry of its line list. No setter checks its value, so the totals are
 * kept consistent with the lines only by whoever sets them. The line list starts out empty rather
 * than null, and its getter hands out the list itself, so lines can be added straight to it.
 */
package com.quabelor.pt.labs.wnlegalpt.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One sales document with its lines, as a grabber reads it and DataPersisterBaseImpl writes it
 * to saft_invoice and saft_line.
 */
public class Invoice {

	/**
	 * Kept as long because imported ids such as 100100000001 go past the int limit of 2147483647;
	 * each Line carries this value as its invoice_id.
	 */
	private long id;
	/**
	 * An int holds any nine-digit number, e.g. 500000000, since 999999999 is below 2147483647.
	 */
	private int taxRegistrationNumber;
	private String invoiceNo;
	/**
	 * The tests' rows hold N, A or F here. An A document is left out of NumberOfEntries and the
	 * debit total of the written XML, which is why the Douglas test counts 3 of its 4 documents.
	 */
	private String invoiceStatus;
	/**
	 * Stored apart from invoiceDate: a status set on 2015-03-09 for a document dated 2015-03-07
	 * keeps both dates.
	 */
	private Date invoiceStatusDate;
	private String hash;
	private String hashControl;
	private int period;
	private Date invoiceDate;
	/**
	 * Values seen in the tests are FT, VD, TV and TD.
	 */
	private String invoiceType;
	private int selfBillingIndicator;
	private Date systemEntryDate;
	/**
	 * CustomerID and customerTaxID can differ: a TP Linux sale has CustomerID 999999990 with tax
	 * id 987654321.
	 */
	private String customerID;
	private String accountID;
	private String customerTaxID;
	private String companyName;
	private String addressDetail;
	private String city;
	private String postalCode;
	private String country;
	/**
	 * In every test row grossTotal equals netTotal plus taxPayable, e.g. 29.00 + 3.22 = 32.22. The
	 * setters don't enforce this, and as doubles the sums carry binary rounding.
	 */
	private double taxPayable;
	private double netTotal;
	private double grossTotal;
	private String telephone;
	private String fax;
	private String email;
	/**
	 * Starts as an empty list, so getLines returns an empty list, not null, until setLines
	 * replaces it.
	 */
	private List<Line> lines = new ArrayList<Line>();

	public long getId() {
		return id;
	}

	public void setId(long _id) {
		this.id = _id;
	}

	public int getTaxRegistrationNumber() {
		return taxRegistrationNumber;
	}

	public void setTaxRegistrationNumber(int _taxRegistrationNumber) {
		this.taxRegistrationNumber = _taxRegistrationNumber;
	}

	public String getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(String _invoiceNo) {
		this.invoiceNo = _invoiceNo;
	}

	public String getInvoiceStatus() {
		return invoiceStatus;
	}

	public void setInvoiceStatus(String _invoiceStatus) {
		this.invoiceStatus = _invoiceStatus;
	}

	public Date getInvoiceStatusDate() {
		return invoiceStatusDate;
	}

	public void setInvoiceStatusDate(Date _invoiceStatusDate) {
		this.invoiceStatusDate = _invoiceStatusDate;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String _hash) {
		this.hash = _hash;
	}

	public String getHashControl() {
		return hashControl;
	}

	public void setHashControl(String _hashControl) {
		this.hashControl = _hashControl;
	}

	public void setPeriod(int _period) {
		this.period = _period;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date _invoiceDate) {
		this.invoiceDate = _invoiceDate;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String _invoiceType) {
		this.invoiceType = _invoiceType;
	}

	public int getSelfBillingIndicator() {
		return selfBillingIndicator;
	}

	public void setSelfBillingIndicator(int _selfBillingIndicator) {
		this.selfBillingIndicator = _selfBillingIndicator;
	}

	public Date getSystemEntryDate() {
		return systemEntryDate;
	}

	public void setSystemEntryDate(Date _systemEntryDate) {
		this.systemEntryDate = _systemEntryDate;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String _customerID) {
		this.customerID = _customerID;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String _accountID) {
		this.accountID = _accountID;
	}

	public String getCustomerTaxID() {
		return customerTaxID;
	}

	public void setCustomerTaxID(String _customerTaxID) {
		this.customerTaxID = _customerTaxID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String _companyName) {
		this.companyName = _companyName;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String _addressDetail) {
		this.addressDetail = _addressDetail;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String _city) {
		this.city = _city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String _postalCode) {
		this.postalCode = _postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String _country) {
		this.country = _country;
	}

	public double getTaxPayable() {
		return taxPayable;
	}

	public void setTaxPayable(double _taxPayable) {
		this.taxPayable = _taxPayable;
	}

	public double getNetTotal() {
		return netTotal;
	}

	public void setNetTotal(double _netTotal) {
		this.netTotal = _netTotal;
	}

	public double getGrossTotal() {
		return grossTotal;
	}

	public void setGrossTotal(double _grossTotal) {
		this.grossTotal = _grossTotal;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String _telephone) {
		this.telephone = _telephone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String _fax) {
		this.fax = _fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String _email) {
		this.email = _email;
	}

	public List<Line> getLines() {
		// Returns the stored list itself, not a copy, so adding to it changes this invoice.
		return lines;
	}

	public void setLines(List<Line> _lines) {
		// Keeps the given reference; passing null makes getLines return null.
		this.lines = _lines;
	}
}
