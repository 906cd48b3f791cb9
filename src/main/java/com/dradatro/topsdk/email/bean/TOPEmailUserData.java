/*
 * Response bean adding an email user-info payload to the base result fields.
 */
package com.dradatro.topsdk.email.bean;

import com.dradatro.topsdk.core.bean.TOPBaseResults;

public class TOPEmailUserData extends TOPBaseResults {

  private TOPEmailUserInfo data;

  public TOPEmailUserInfo getData() {
    return data;
  }

  public void setData(TOPEmailUserInfo data) {
    this.data = data;
  }
}
