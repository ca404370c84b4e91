package net.fendevo.models;

/**
 * Registration payload. The field names are the JSON keys; the email is the login. The birthday
 * is "yyyy-MM-dd" or null when not given.
 */
public class UserRegister {
  public String first_name;
  public String last_name;
  public String spiritual_name;
  public String email;
  public String password;
  public String country;
  public String city;
  public String birthday;
}
