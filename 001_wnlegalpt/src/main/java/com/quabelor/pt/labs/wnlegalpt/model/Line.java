/*
 * A plain mutable bean for one line of a sales document, tied to its invoice only by the
 * invoice_id value, with no reference back to the Invoice object. In every test row a line has
 * either a debit or a credit amount, with the other left at zero, and quantity times unitPrice
 * gives that amount. The tax fields hold a type, a region, a code and a percentage such as 23.00,
 * and the last three fields link the line to other documents.
 */
package com.quabelor.pt.labs.wnlegalpt.model;

import java.util.Date;

/**
 * One line of an Invoice; the optional fields stay null unless the source gives them.
 */
public class Line {

	/**
	 * Holds the owning Invoice's id, e.g. 100100000001, which becomes the invoice_id column of
	 * saft_line.
	 */
	private long invoice_id;
	/**
	 * Numbered from 1 within each invoice in the tests' rows.
	 */
	private int lineNumber;
	private String productCode;
	private String productType;
	private String productGroup;
	private String productDescription;
	private String productNumberCode;
	/**
	 * Quantity times unitPrice gives the line's amount: 3 × 4.6667 ≈ 14.00, and 2 × 5.00 = 10.00.
	 */
	private double quantity;
	private String unitOfMeasure;
	/**
	 * Net of tax: a Douglas line priced at 24.60 with 23% VAT is stored as 20.00, since 20.00 ×
	 * 1.23 = 24.60.
	 */
	private double unitPrice;
	private Date taxPointDate;
	private String description;
	/**
	 * In each test row only one of debitAmount and creditAmount is nonzero. The XML sums them
	 * separately, e.g. to a TotalDebit of 4 and a TotalCredit of 16.8 in the Main test.
	 */
	private double debitAmount;
	private double creditAmount;
	private String taxType;
	private String taxCountryRegion;
	private String taxCode;
	/**
	 * A percentage, not a fraction: 23.00 means 23%, so the tax on a 14.00 credit is 14.00 × 0.23
	 * = 3.22.
	 */
	private double taxPercentage;
	private double taxAmount;
	/**
	 * A discount on the line: 1.23 for the Douglas sale 1002, and the sum 1.00 + 0.50 when a
	 * Douglas position carries two discount entries.
	 */
	private double settlementAmount;
	/**
	 * In the tests it is filled only on a zero-rate line, such as the exempt 15.00 line.
	 */
	private String taxExemptionReason;
	/**
	 * originatingOn, orderDate and reference stay null on an ordinary sale. A credit note's line
	 * names the invoice it refers to in reference, and a reversal's line names the sale in
	 * originatingOn, with that sale's date in orderDate.
	 */
	private String originatingOn;
	private Date orderDate;
	private String reference;

	public void setInvoice_id(long _invoice_id) {
		this.invoice_id = _invoice_id;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int _lineNumber) {
		this.lineNumber = _lineNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String _productCode) {
		this.productCode = _productCode;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String _productType) {
		this.productType = _productType;
	}

	public void setProductGroup(String _productGroup) {
		this.productGroup = _productGroup;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String _productDescription) {
		this.productDescription = _productDescription;
	}

	public String getProductNumberCode() {
		return productNumberCode;
	}

	public void setProductNumberCode(String _productNumberCode) {
		this.productNumberCode = _productNumberCode;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double _quantity) {
		this.quantity = _quantity;
	}

	public String getUnitOfMeasure() {
		return unitOfMeasure;
	}

	public void setUnitOfMeasure(String _unitOfMeasure) {
		this.unitOfMeasure = _unitOfMeasure;
	}

	public double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(double _unitPrice) {
		this.unitPrice = _unitPrice;
	}

	public Date getTaxPointDate() {
		return taxPointDate;
	}

	public void setTaxPointDate(Date _taxPointDate) {
		this.taxPointDate = _taxPointDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		this.description = _description;
	}

	public double getDebitAmount() {
		return debitAmount;
	}

	public void setDebitAmount(double _debitAmount) {
		this.debitAmount = _debitAmount;
	}

	public double getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(double _creditAmount) {
		this.creditAmount = _creditAmount;
	}

	public String getTaxType() {
		return taxType;
	}

	public void setTaxType(String _taxType) {
		this.taxType = _taxType;
	}

	public String getTaxCountryRegion() {
		return taxCountryRegion;
	}

	public void setTaxCountryRegion(String _taxCountryRegion) {
		this.taxCountryRegion = _taxCountryRegion;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String _taxCode) {
		this.taxCode = _taxCode;
	}

	public double getTaxPercentage() {
		return taxPercentage;
	}

	public void setTaxPercentage(double _taxPercentage) {
		this.taxPercentage = _taxPercentage;
	}

	public double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(double _taxAmount) {
		this.taxAmount = _taxAmount;
	}

	public double getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(double _settlementAmount) {
		this.settlementAmount = _settlementAmount;
	}

	public String getTaxExemptionReason() {
		return taxExemptionReason;
	}

	public void setTaxExemptionReason(String _taxExemptionReason) {
		this.taxExemptionReason = _taxExemptionReason;
	}

	public String getOriginatingOn() {
		return originatingOn;
	}

	public void setOriginatingOn(String _originatingOn) {
		this.originatingOn = _originatingOn;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date _orderDate) {
		this.orderDate = _orderDate;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String _reference) {
		this.reference = _reference;
	}
}
