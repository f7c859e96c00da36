package com.iap.common.apiHelper;

/**
 * A store product's details as the billing client hands them out.
 */
public interface ISkuDetails {
}
