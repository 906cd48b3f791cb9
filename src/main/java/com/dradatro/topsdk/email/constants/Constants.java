/*
 * Two string constants for use by the email module.
 */
package com.dradatro.topsdk.email.constants;

public class Constants {

  public static final String EMAIL_REG_LOGIN = "email_reg_login";

  public static final String EMAIL_CLOSE = "email_close";
}
