/*
 * Carries a join check's outcome flag, message and code.
 */
package com.kk.common.bean;

import android.support.annotation.Keep;

@Keep
public class AuditionResult {

  public boolean joinResult;
  public String checkMsg;
  public String checkCode;

}
