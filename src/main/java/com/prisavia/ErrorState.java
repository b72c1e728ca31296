/*
 * Holds the stage, message and response code of a billing failure. toString renders them as JSON,
 * which BillingStore forwards to Lua.
 */
package com.prisavia;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorState {
  /**
   * The value reported until setBillingStageAndErrorMsg supplies a real code; it is exposed
   * through getDefaultBillingResponseCode for comparison.
   */
  private static final int DEFAULT_BILLING_RESPONSE_CODE = -100;
  private BillingStage billingStage;
  private String errorMsg = "";
  private int billingResponseCode = DEFAULT_BILLING_RESPONSE_CODE;

  public enum BillingStage {
    NONE,
    BILLING_FLOW,
    PROCESS_PURCHASE
  }

  public ErrorState() {
    billingStage = BillingStage.NONE;
  }

  /**
   * Replaces all three fields together.
   */
  public void setBillingStageAndErrorMsg(BillingStage billingStage, String errorMsg, int billingResponseCode) {
    this.billingStage = billingStage;
    this.errorMsg = errorMsg;
    this.billingResponseCode = billingResponseCode;
  }

  public BillingStage getBillingStage() {
    return billingStage;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public int getBillingResponseCode() {
    return billingResponseCode;
  }

  @Override
  public String toString() {
    // Produces, for example,
    // {"billingStage":"BILLING_FLOW","errorMsg":"...","billingResponseCode":1}. putOpt leaves out
    // a key whose value is null.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.putOpt("billingStage",billingStage.toString());
      jsonObject.putOpt("errorMsg",errorMsg);
      jsonObject.putOpt("billingResponseCode",billingResponseCode);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  public static int getDefaultBillingResponseCode() {
    return DEFAULT_BILLING_RESPONSE_CODE;
  }
}
